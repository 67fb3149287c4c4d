/*
 * When TccBase.getSpouse() returns true, raises a general exception carrying the formatted number
 * 23 of the shared "CLM" row.
 */
package exc.tea;

import exc.com.GRow;
import exc.gx.G;

public class TeaRuleSPOUSE extends TccRule
{
   public void run(GRow grExps, GRow grExp, GRow grPar)
   {
      if(TccBase.getSpouse()) setGenException(new String[]{ G.format(G.data.getRow("CLM").getNumber(23)) });
   }
}
