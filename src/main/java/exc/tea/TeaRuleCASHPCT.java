package exc.tea;

import exc.com.GRow;
import exc.gx.G;

/**
* Raises a general exception when the cash part of the claim
* exceeds the given percentage of the net amount and the net
* amount is above the given minimum.
*/
public class TeaRuleCASHPCT extends TccRule
{
    /**
     * Percentages are on a 0 to 100 scale.
     */
    public void run( GRow grExps, GRow grExp, GRow grPar)
    {
        // d:rule.nn:0 cash percent, 1 minimum cash amount needed to trigger the check.
        GRow grClm = G.data.getRow( "CLM");
        double dNet = grClm.getNumber( 12);
        double dCard = grClm.getNumber( 13);
        
        double pct = getNumber( 0);
        double min = getCurrency( 1);
        
        // Card over net would give negative cash, so it is clamped to zero.
        double dCash = Math.max( (double) 0, dNet - dCard);
        // With a zero net the ratio is NaN and the comparison is false, so no exception.
        if( dCash / dNet * 100 > pct)
        {
            // Check if total amount is greater than accepted minimum.
            if( dNet > min)
                setGenException();
        }
    }
}
