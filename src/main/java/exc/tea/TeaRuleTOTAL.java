/*
 * Flags the claim when the total in number 8 of the shared "CLM" row exceeds the configured
 * maximum.
 */
package exc.tea;

import exc.com.GRow;
import exc.gx.G;

public class TeaRuleTOTAL extends TccRule
{
   public void run(GRow grExps, GRow grExp, GRow grPar)
   {
      GRow     grClm = G.data.getRow("CLM");
      double   d = grClm.getNumber(8);
      // Rule currency 1 is used when getForeign() returns true, 0 otherwise; a maximum of zero
      // turns the check off.
      double   max = getCurrency(TccBase.getForeign() ? 1 : 0);
      if(d > max && max > 0) setGenException(new String[]{ G.formatC(d), G.formatC(max) });
   }
}
