/*
 * Requests a receipt with the rule text for each expense, except a child row that has the same
 * code as its parent.
 */
package exc.tea;

import exc.com.GRow;

public class TeaRuleRECEIPT extends TccRule
{
   public void run(GRow grExps, GRow grExp, GRow grPar)
   {
      if(grPar != null && grPar.getText(0).equals(grExp.getText(0))) return;
      setReceipt(true, new String[]{ text, "" });
   }
}
