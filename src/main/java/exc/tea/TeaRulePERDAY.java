/*
 * Raises an expense exception when the amount in field 4 divided by the day count in field 56
 * exceeds rule currency 0, reporting the daily amount and the limit.
 */
package exc.tea;

import exc.com.GRow;
import exc.gx.G;

public class TeaRulePERDAY extends TccRule
{
   public void run(GRow grExps, GRow grExp, GRow grPar)
   {
      int      days = (int)grExp.getNumber(56);
      double   amt = grExp.getNumber(4);
      double   limit = getCurrency(0);
      // A zero day count returns before the division; for example 300 over 2 days against a limit
      // of 100 gives 150 and is flagged.
      if(days == 0) return;
      if(amt / days > limit)
      {
         String[]   sa = new String[2];
         sa[0] = G.formatC(amt / days);
         sa[1] = G.formatC(limit);
         setExpException(sa);
      }
   }
}
