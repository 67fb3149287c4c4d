/*
 * Raises a general exception carrying the first two texts of the shared "REJECT" data row whenever
 * that row has any entries.
 */
package exc.tea;

import exc.com.GRow;
import exc.gx.G;

public class TeaRuleREJECT extends TccRule
{
   public void run(GRow grExps, GRow grExp, GRow grPar)
   {
      GRow     gr = G.data.getRow("REJECT");
      if(gr.count() > 0) setGenException(new String[]{ gr.getText(0), gr.getText(1) });
   }
}
