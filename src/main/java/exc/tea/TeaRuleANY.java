package exc.tea;

import exc.com.GRow;

/**
* Raises a general exception when any expense or any of its
* itemizations uses one of the codes listed in the rule.
*/
public class TeaRuleANY extends TccRule
{
    /**
     * A match on either a top level code or any itemization code raises one general exception for
     * the whole claim.
     */
    public void run( GRow grExps, GRow grExp, GRow grPar)
    {
        // accepts text d:rule.nn:0 expense codes to be checked.
        boolean b = false;
        String codes = getText(0);
        // The loop condition stops on the first match, so remaining expenses are not read.
        for( int i = grExps.count() - 1; i >= 0 && !b; i--)
        {
            GRow gra = grExps.getRow( i);
            // Check top level code.
            b = (codes.indexOf( gra.getText(0)) != -1);
            if( !b)
            {
                // Check the itemizations.
                GRow grExpExp = gra.getRow( 46);
                // Field 46 holds the itemization rows of this expense.
                for( int j = grExpExp.count() - 1; j >= 0 && !b; j--)
                {
                    GRow grb = grExpExp.getRow( j);
                    b = (codes.indexOf( grb.getText(0)) != -1);
                }
            }
        }
        if( b)
            setGenException();
    }
}
