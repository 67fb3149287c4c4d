/*
 * Raises an expense exception on every call, with no condition.
 */
package exc.tea;

import exc.com.GRow;

public class TeaRuleREVIEW extends TccRule
{
   public void run(GRow grExps, GRow grExp, GRow grPar)
   {
      setExpException();
   }
}
