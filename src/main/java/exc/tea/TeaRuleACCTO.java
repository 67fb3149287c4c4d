/*
 * Scans all expenses from last to first and stops at the first one whose column 24 text is
 * non-empty and differs from ACCT_SHOWDEF. If it finds one, it raises a general exception.
 */
package exc.tea;

import exc.com.GRow;
import exc.gx.G;

public class TeaRuleACCTO extends TccRule {
	private String showdef_ = G.vars.getText("ACCT_SHOWDEF");

	public void run(GRow grExps, GRow grExp, GRow grPar) {
		String s = "";
		boolean b = false;
		for (int i=grExps.count()-1;i>=0 && !b;i--) {
			s = grExps.getRow(i).getText(24);
			if (s.length() > 0 && !s.equals(showdef_))
				b = true;
		}
		if (b)
			setGenException();
	}
}
