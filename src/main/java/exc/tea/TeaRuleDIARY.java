package exc.tea;

import exc.com.GRow;
import exc.com.GUtil;
import exc.gx.G;

/**
* Counts the consecutive days with RMR or RMT itemizations
* under hotel (HTL) expenses and requests a receipt when the
* count reaches the given number of days.
*/
public class TeaRuleDIARY extends TccRule
{
    /**
     * Reads all claim expenses from EXP, not the grExps argument.
     */
    public void run( GRow grExps, GRow grExp, GRow grPar)
    {
        // d:rule.nn:0 defines the days limit.
        GRow gr = G.data.getRow( "EXP");
        // If there are no expenses then nothing to check.
        int count = gr.count();
        if( count == 0)
            return;
        
        GRow dates = new GRow();
        int i = 0;
        // Get lodging charges.
        for( ; i < count; i++)
        {
            GRow gra = gr.getRow( i);
            if( gra.getText( 0).equals( "HTL"))
            {
                GRow grb = gra.getRow( 46);
                int countb = grb.count();
                for( int j = 0; j < countb; j++)
                {
                    GRow grc = grb.getRow( j);
                    // Slashes around the code keep a partial code from matching.
                    String n = "/" + grc.getText( 0) + "/";
                    if( "/RMR/RMT/".indexOf( n) != -1)
                    {
                        // Have RMR or RMT so add its date to dates.
                        GRow dt = new GRow();
                        dt.setDate( 0, grc.getDate( 2));
                        dates.addRow( dt);
                    }
                }
            }   // End of if HTL.
        }   // End of main for statement.
        
        count = dates.count();
        if( count == 0)
            return;
        
        // Dates must be ascending before the run is counted.
        dates.sort( 0, true);
        
        // Count the consecutive days.
        double lastd = -1;
        int consec = 0;
        int longest = 0;
        // Counts the longest run of dates; repeated dates are skipped, and a gap
        // starts a new run.
        for( i = 0; i < count; i++)
        {
            double d1 = dates.getRow( i).getDate(0);
            if( d1 != lastd)
            {
                // Unique date.
                if( lastd == -1 || d1 == lastd + 1)
                {
                    // Dates 10, 11, 11, 12, 14 give a run of 3.
                    consec++;   // Consecutive so increment this.
                    lastd = d1;
                }
                else
                {
                    consec = 1;  // Not consecutive so start a new run.
                    lastd = d1;
                }
                if( consec > longest)
                    longest = consec;
            }   
        }
        
        // The day limit is truncated to a whole number and replaces & in the text.
        int days = (int) getNumber( 0);
        if( longest >= days)
            // Have diary violation.
            setReceipt( true, new String[ ] { GUtil.parseText( text, new String[ ] {GUtil.format( days, 0)}, '&'), ""});
    }
}
