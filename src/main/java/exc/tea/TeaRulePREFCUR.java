/*
 * For top-level expenses only, flags one whose field 26 text begins with the string G.gs_ returns
 * for "UNK", reporting the field 25 currency code.
 */
package exc.tea;

import exc.com.GRow;
import exc.gx.G;

public class TeaRulePREFCUR extends TccRule
{
   public void run(GRow grExps, GRow grExp, GRow grPar)
   {
      if(grPar != null) return; // bypass: parent only

      if(grExp.getText(26).startsWith(G.gs_("UNK")))
      {
         String[]    sa = new String[1];
         sa[0] = grExp.getText(25);
         setExpException(sa);
      }
   }
}
