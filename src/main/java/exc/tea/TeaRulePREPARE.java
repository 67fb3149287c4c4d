/*
 * Raises a general exception carrying the first text of the shared "WRK" data row, but only when
 * that text is not empty.
 */
package exc.tea;

import exc.com.GRow;
import exc.gx.G;

public class TeaRulePREPARE extends TccRule
{
   public void run(GRow grExps, GRow grExp, GRow grPar)
   {
      String    s = G.data.getRow("WRK").getText(0);
      if(s.length() > 0) setGenException(new String[]{ s });
   }
}
