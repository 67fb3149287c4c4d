/*
 * Requests a receipt with the rule text whenever TccBase.getSpouse() returns true.
 */
package exc.tea;

import exc.com.GRow;

public class TeaRuleSPOREC extends TccRule
{
   public void run(GRow grExps, GRow grExp, GRow grPar)
   {
      if(TccBase.getSpouse()) setReceipt(true, new String[]{ text, "" });
   }
}
