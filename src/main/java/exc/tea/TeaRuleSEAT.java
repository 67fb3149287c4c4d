/*
 * Flags reimbursable expenses whose field 69 code appears in the rule's code text, "F" when none
 * is given, skipping a child row that has its parent's code.
 */
package exc.tea;

import exc.com.GRow;

public class TeaRuleSEAT extends TccRule
{
   public void run(GRow grExps, GRow grExp, GRow grPar)
   {
      String   codes = getText(0);
      if(codes.length() == 0) codes = "F"; // default code when none is given

      if(grPar != null && grPar.getText(0).equals(grExp.getText(0))) return;
      if( !grExp.getText(13).equals("REIM")) return; // only REIM rows
      String actcode = grExp.getText(69);
      // indexOf matches substrings, so codes "FJ" match "F", "J" or "FJ"; an empty code is
      // excluded first because indexOf("") returns 0.
      if(actcode.length() > 0 && codes.indexOf(actcode) != -1) setExpException();
   }
}
