/*
 * When field 15 is blank, flags an expense whose field 27 value lies outside the low bound in
 * field 28 or the high bound in field 29.
 */
package exc.tea;

import exc.com.GRow;

public class TeaRuleRANGE extends TccRule
{
   public void run(GRow grExps, GRow grExp, GRow grPar)
   {
      if( !grExp.isBlank(15)) return;
      double    low = grExp.getNumber(28), high = grExp.getNumber(29);
      // A zero bound switches that side off; with low 0 and high 100, only values above 100 are
      // flagged.
      if((low != 0 && grExp.getNumber(27) < low) || (high != 0 && grExp.getNumber(27) > high))
      {
         setExpException();
      }
   }
}
