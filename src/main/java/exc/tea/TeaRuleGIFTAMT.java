package exc.tea;

import exc.com.GRow;
import exc.com.GUtil;

/**
* Add this rule to verify that the recipient amounts of a
* gift add up to the expense amount.
*/
public class TeaRuleGIFTAMT extends TccRule
{
    public static final int RECIPIENTS = 43;
    /**
     * Itemizations are skipped unless their parent is ADV.
     */
    public void run( GRow grExps, GRow grExp, GRow grPar)
    {
        // do not accept text.
        if( grPar != null && !grPar.getText(0).equals( "ADV"))
            // Apply to single and ADV.
            return;
        
        double d1 = grExp.getNumber( 3);
        double d2 = 0;
        
        GRow dr = grExp.getRow( RECIPIENTS);    // E:recipients
        int cnt = dr.count();
        int dec = grExp.number( 3).getDecimal();
        // Each recipient amount is rounded to the expense's decimals before adding, so rounded
        // values are compared.
        for( int i = 0; i < cnt; i++)
            d2 += GUtil.round( dr.getRow( i).getNumber( 4), dec);    // E:recipients.amount.
        d2 = GUtil.round( d2, dec);   
        
        // Both sides are rounded to the same decimals, so exact equality is used.
        boolean b = (d1 == d2);
        
        if( !b)
        {
            // The recipients total comes first, then the expense amount.
            String[] sa = new String[ 2];
            sa[0] = GUtil.format( d2, dec);
            sa[1] = GUtil.format( d1, dec);
            setExpException( sa);
        }
    }
}
