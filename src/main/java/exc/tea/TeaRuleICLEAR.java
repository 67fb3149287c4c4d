package exc.tea;

import exc.com.GRow;
import exc.com.GUtil;
import exc.gx.G;

/**
* Requests a receipt when an expense, itemization or accounting
* summary line uses the first account whose code is listed in
* the TEAICLEAR table.
*/
public class TeaRuleICLEAR extends TccRule
{
    /**
     * The whole rule is skipped unless expense or total accounting is on.
     */
    public void run( GRow grExps, GRow grExp, GRow grPar)
    {
        // do not accept text.
        // If not auditing expense or total items then nothing to do.
        boolean ve = TccBase.getAccounting( "EXPENSE");
        boolean vt = TccBase.getAccounting( "TOTAL");
        if( !ve && !vt)
            return;
        
        GRow act = G.data.getRow( "ACT");   // As in B:act.
        int count = act.count();
        
        StringBuffer sb = new StringBuffer();
        String actname = null;
        // The account code is made of 20 segment fields starting at field 2, joined with no
        // separator.
        int open = 2;   // Offset to b:act.code.nn value.
        
        // Get the clearable account codes.
        String[] sa = G.vars.getTable( "TEAICLEAR");
        // A missing or empty table means no account is clearable.
        if( sa == null || sa.length == 0)
            return; // No clearable codes.

        int i = 0;
        // Find a matching account.
        for( ; i < count; i++)
        {
            GRow gra = act.getRow( i);
            sb.setLength( 0);
            for( int k = 0; k < 20; k++)
                sb.append( gra.getText( open + k));
            String s = new String( sb);
            if( GUtil.find( sa, s) != -1)
            {
                actname = gra.getText(1);
                break;
            }
        }
        if( actname == null)    // Not a clearable item.
            return;
            
        boolean found = false;
        // An expense with itemizations is matched only by its itemizations' account field 24; its
        // own field is checked only when it has none.
        if( ve)
        {
            // Look through EXP for accounting code.
            count = grExps.count();
            for( int k = 0; k < count; k++)
            {
                // This reuses the grExp parameter for the loop and overwrites it.
                grExp = grExps.getRow( k);
                GRow grExpi = grExp.getRow( 46);
                int count1 = grExpi.count();
                if( count1 > 0)
                {
                    for( int m = 0; m < count1; m++)
                    {
                        GRow grItm = grExpi.getRow( m);
                        if( grItm.getText( 24).equals( actname))
                        {
                            found = true;
                            // This break leaves only the itemization loop, so later expenses are
                            // still scanned.
                            break;
                        }
                    }
                }
                else if( grExp.getText( 24).equals( actname))
                {
                    found = true;
                    break;
                }
            }
        }

        if( vt)
        {
            // Look through AAL for accounting summary.
            GRow gra = G.data.getRow( "AAL");
            // The summary is scanned even when an expense match was already found.
            for( i = gra.count() - 1; i >= 0; i--)
            {
                GRow grb = gra.getRow( i);
                if( grb.getText( T.AAL_ACTNAME).equals( actname))
                {
                    found = true;
                    break;
                }
            }
        }
        
        // One receipt request is made however many lines use the account.
        if( found)
            // Account was used.
            setReceipt( true, new String[ ] { text, ""});
    }
}
