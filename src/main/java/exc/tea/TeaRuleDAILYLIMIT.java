package exc.tea;

import exc.com.GRow;

/**
* Checks the listed expense codes against a daily limit.
*/
public class TeaRuleDAILYLIMIT extends TccRuleDAILYBase
{
    public void run( GRow grExps, GRow grExp, GRow grPar)
    {
        // d:rule.nn:0 defines the limit to check for.
        // d:rule.nn:1 contains limit expense codes to be checked.

        double amt = getCurrency( 0);
        // Get expense codes.
        String codes = getText(1);
        // Without codes the rule only logs and returns.
        if( codes.length() == 0)
        {
            System.out.println( rule + ruleid + " has no expense codes in d:rule.nn:6");   // No action.
            return;
        }
        
        // The flag and amount choose a per day limit check in the base class.
        checkCodes( codes, grExps, label, true, amt);
    }
}
