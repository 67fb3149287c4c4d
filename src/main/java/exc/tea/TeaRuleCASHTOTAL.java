package exc.tea;

import exc.com.GRow;
import exc.gx.G;

/**
* Raises a general exception when the cash part of the claim
* (net minus card) exceeds the given amount.
*/
public class TeaRuleCASHTOTAL extends TccRule
{
    /**
     * Cash is net minus card, clamped at zero; net 500 and card 300 give 200.
     */
    public void run( GRow grExps, GRow grExp, GRow grPar)
    {
        // d:rule.nn:0 cash amount limit.
        GRow grClm = G.data.getRow( "CLM");
        double dNet = grClm.getNumber( 12);
        double dCard = grClm.getNumber( 13);
        
        double amt = getCurrency( 0);
        
        double dCash = Math.max( (double) 0, dNet - dCard);
        // The formatted cash amount is passed as the exception parameter.
        if( dCash > amt)
            setGenException( new String[ ] {G.formatC( dCash)});
    }
}
