/*
 * When there is no parent row or its code differs from the expense's, asks for a receipt with the
 * rule's text and raises an expense exception.
 */
package exc.tea;

import exc.com.GRow;
import exc.gx.G;

public class TeaRuleADVXFRREQ extends TccRule {
	
	public void run(GRow grExps, GRow grExp, GRow grPar) {
		String text1 = G.gs(getText(0));
		if (grPar == null || !grPar.getText(0).equals(grExp.getText(0))) {
			setReceipt(true,new String[] { text1,"" });
			setExpException();
		}
 	}
}
