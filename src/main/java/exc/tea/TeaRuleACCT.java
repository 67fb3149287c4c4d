/*
 * Raises an expense exception when the expense's column 24 text is non-empty and differs from the
 * ACCT_SHOWDEF setting.
 */
package exc.tea;

import exc.com.GRow;
import exc.gx.G;

public class TeaRuleACCT extends TccRule {
	private String showdef_ = G.vars.getText("ACCT_SHOWDEF");

	public void run(GRow grExps, GRow grExp, GRow grPar) {
		String s = grExp.getText(24);
		if (s.length() > 0 && !s.equals(showdef_))
			setExpException();
	}
}
