/*
 * Raises an expense exception when the amount in field 4 divided by the attendee count exceeds
 * rule currency 0, reporting that limit.
 */
package exc.tea;

import exc.com.GRow;
import exc.gx.G;

public class TeaRulePERATT extends TccRule
{
   public void run(GRow grExps, GRow grExp, GRow grPar)
   {
      double   per = getCurrency(0); // limit per attendee
      GRow     gra = grExp.getRow(43);
      int      people = gra.count();
      // With no attendee rows, the count in field 55 is used; a count of zero skips the check, so
      // there is no division by zero.
      if(people == 0) people = (int)grExp.getNumber(55);
      if(people > 0 && grExp.getNumber(4) / people > per)
      {
         String[] sa = new String[1];
         sa[0] = G.formatC(per);
         setExpException(sa);
      }
   }
}
