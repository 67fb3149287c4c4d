package exc.tea;

import exc.com.GRow;
import exc.com.GUtil;
import exc.fe.FeProfile;
import exc.gx.G;
import exc.gx.GVarFilter;

import java.awt.Color;

public class TccExp {

/*
    Name:           TccExp
    Function:       This object provides definition of an expense object.
*/
    protected int index = -1; // index in list
    public String
            code_ = null,     // code of object
            text_ = null;     // text description of object

    protected String
            tip_ = null;      // tool tip
    protected Color
            tipfc_ = null,    // tool tip foreground color
            tipbc_ = null;    // tool tip background color
    protected boolean
            tipa_ = false;    // allow tooltip override

    private String
            ledger_ = null,   // ledger
            object_ = null;   // object of transaction

    protected String
            image_ = null;    // image file name

    // payment master controls
    protected boolean
            paydeff_;         // pay method default found
    protected String
            paydef_ = null;    // default payment method
    protected String[]
            paylist_ = null;   // payment method list
    protected String
            payname_ = null;   // payment method list name

    // category master controls
    protected boolean
            catdeff_;         // category default found
    protected String
            catdef_ = null;    // default category
    protected String[]
            catlist_ = null;   // category list
    protected String
            catname_ = null;   // category list name

    // reference master controls
    protected boolean
            redeff_;          // reference default found
    protected String
            redef_ = null;    // default reference
    protected String[]
            relist_ = null;   // reference list
    protected String
            rename_ = null;   // reference name

    // work area filled by doList
    private boolean
            wkdeff_;          // default found
    private String
            wkdef_ = null;     // default entry
    private String[]
            wklist_ = null;    // list entries
    private String
            wkname_ = null;    // list name

    // recent date
    private double[]
            recDate_ = null;   // recent date

    // vendor master controls
    protected String
            venname_ = null,   // vendor name
            vendorText_ = null;// vendor text

    private boolean
            allowNegC_ = false,
            allowNegE_ = false,
            stop_ = false;
    protected boolean
            delete_ = false,  // true if object has been deleted
            total_ = true,
            vis_ = true,
            pop_ = false;     // pop up
    protected char
            rec_ = ' ';       // recurring flag
    protected boolean[]
            itemize_ = null,
            itemizeop_ = null;//....disable/enable items
    protected boolean
            itemforce_ = false;

    protected boolean[]
            pitemize_ = null,
            pitemizeop_ = null;
    protected boolean
            pitemforce_ = false;

    protected boolean
            poprec_ = true;

    protected boolean
            irec_ = false;
    protected boolean
            icat_ = false;    // using detail categories
    protected boolean
            child_ = false;

    // attributes definition
    protected TccExpAttr
            attr_[] = null;

    // template prefixes
    private String
            stempre_ = null,
            stemprex_ = null;

    protected GVarFilter
            filter_ = null;  // master var filter

    private String
            perdiemcode_ = null;
    private double
            perdiemreduce_ = -1.0;
    private boolean
            perdiemprotect_ = false;


    public TccExp(GVarFilter flt, String key, String[] data, String[][] vendorlist, boolean icat) {
        String wk[];

        // setup constraints
        this.filter_ = flt;
        code_ = data[0];  //....obj code
        icat_ = icat;

        // templates
        stempre_ = "D:EXP." + key + ":";
        stemprex_ = "D:EXPX." + key + ":";

        // get defaults..these can be modified by templates and setting
        wk = GUtil.getTokens( data[1], '^' );
        try {   // description
            // Template text wins, and the description token is used only when the template is
            // empty. Any failure, including a missing token, leaves an empty description.
            text_ = G.vars.getText( stempre_ + '8' );
            if ( text_.length() == 0 )
                text_ = wk[0];

        } catch ( Exception eee ) {
            text_ = "";

        }
        try {
            tip_  = G.vars.getText( stempre_ + '7' );
            if ( tip_.length() == 0 )
                tip_ = wk[1];

        } catch ( Exception eee ) {
            tip_ = "";
        }
        try {
            String rgb[];
            int r, g, b;
            // wk is reused here and is replaced by the three '~' fields of the variable named in
            // description slot 3. A parse failure leaves any colour not yet built as null and
            // tipa_ false.
            wk = GUtil.getTokens( G.vars.getText( wk[2] ), '~' ); // foreground, background, allow override
            rgb = GUtil.getTokens( wk[0], '^' );
            r = GUtil.str2int( rgb[0] );
            g = GUtil.str2int( rgb[1] );
            b = GUtil.str2int( rgb[2] );
            tipfc_ = new Color( r, g, b );
            rgb = GUtil.getTokens( wk[1], '^' );
            r = GUtil.str2int( rgb[0] );
            g = GUtil.str2int( rgb[1] );
            b = GUtil.str2int( rgb[2] );
            tipbc_ = new Color( r, g, b );
            tipa_ = wk[2].equals( "Y" );

        } catch( Exception unused ) {

        }

        //....parse common control from slot 2
        try {
            // Each flag is read in its own try block, so a short control string still sets the
            // leading flags and leaves the rest at their field defaults.
            allowNegC_ = data[2].charAt( 0 ) == 'Y';
        } catch( Exception unused ){}
        try {
            stop_ = data[2].charAt( 1 ) == 'Y';
        } catch( Exception unused ){}
        try {
            total_ = data[2].charAt( 2 ) == 'Y';
        } catch( Exception unused ){}
        try {
            vis_ = data[2].charAt( 3 ) == 'Y';
        } catch( Exception unused ){}
        try {
            rec_ = data[2].charAt( 4 );
        } catch( Exception unused ){}
        try {
            pop_ = data[2].charAt( 5 ) == 'Y';
        } catch( Exception unused ){}
        try {
            // If slot 2 is shorter than 7 characters, expenses take the credit setting. That only
            // works because allowNegC_ is parsed earlier.
            allowNegE_ = data[2].charAt( 6 ) == 'Y';
        } catch( Exception unused ){
            allowNegE_ = allowNegC_;
        }

        //....custom override for recurring process
        String override = getOverride( "10", "" );
        // An empty override keeps the recurring flag from slot 2. Any override other than 'Y' or
        // 'N' clears the flag to a blank.
        if ( override.length() > 0 ) {
            rec_ = override.charAt( 0 );
            if ( rec_ != 'Y' && rec_ != 'N' )
                rec_ = ' ';

        }

        // transaction object
        object_ = data[3];

        // set image
        image_ = data[4] + ".gif";

       	// Get attribute
        data[5] = getOverride( "6", data[5] ); // attribute parameter
        if ( data[5].length() > 0 )
            attr_ = TccBase.exp.getCList( data[5] );

        //....save reference name
        data[6] = getOverride( "9", data[6] ); // REFERENCE
        // doList writes to the shared wk* fields, so each result must be copied out before the
        // next doList call overwrites them.
        doList( data[6] );
        redeff_ = wkdeff_;
        redef_ = wkdef_;
        relist_ = wklist_;
        rename_ = wkname_;

        //....save category name
        data[7] = getOverride( "11", data[7] ); // CATEGORIES
        doList( data[7] );
        catdeff_ = wkdeff_;
        catdef_ = wkdef_;
        catlist_ = wklist_;
        catname_ = wkname_;

        //....save pay method
        data[8] = getOverride( "12", data[8] ); //UPAYMET
        // The profile adjustment runs on the already overridden pay list, before it is expanded
        // into entries.
        data[8] = FeProfile.adjustPay( data[8] );
        doList( data[8] );
        paydeff_ = wkdeff_;
        paydef_ = wkdef_;
        paylist_ = wklist_;
        payname_ = wkname_;

        //....vendor stuff
        if ( data.length > 9 ) {
            wk = GUtil.getTokens( data[9], '^' );
            venname_ = wk[0];
            // With only a vendor name, the text comes from the first vendorlist row whose key
            // matches. An explicit second token takes precedence.
            if ( wk.length <= 1 ) {
                for ( int kk = 0; kk < vendorlist.length; kk++ )
                    if ( vendorlist[kk][0].equals( venname_ ) ) {
                        vendorText_ = vendorlist[kk][1];
                        break;
                    }
                    //end-if
                //end-for
            } else
                vendorText_ = wk[1];
            //end-if
        } else
            venname_ = "";
        //end-if
        if ( vendorText_ == null )
            vendorText_ = "";
        //end-if

        //....perdiem stuff
        if ( data.length > 11 ) {

            wk = GUtil.getTokens( data[11], '^' );
            perdiemcode_ = wk[0];
            // Per diem options apply only to codes "L" and "M". The reduction is read only with
            // more than three tokens, otherwise it stays -1.0.
            if ( perdiemcode_.equals( "L" ) || perdiemcode_.equals( "M" ) ) {
                perdiemprotect_ = wk[1].charAt( 0 ) == 'Y';
                if ( wk.length > 3 )
                    perdiemreduce_ = GUtil.str2num( wk[2] );
            }
            //end if
        }
    }

    /**
     * Expands "listname^defaultIndex" into the named list's entries. For example, "X^2" gives the
     * list's rows and uses row 2 as the default.
     */
    private void doList ( String data ) {
        wklist_ = null;
        wkdef_ = null;
        wkdeff_ = false;

        //....check if empty
        if ( data.length() == 0 ) {
            wkname_ = data;
            return;
        }

        //....extract default
        int df = -1;
        String wk[] = GUtil.getTokens( data, '^' );
        // Without an index, df stays -1 and matches no row, so no default is marked.
        if ( wk.length > 1 && wk[1].length() > 0 )
            df = (int)GUtil.str2num( wk[1] );

        //....save list
        wkname_ = wk[0];
        GRow list = G.getList( wk[0] );
        int nn = list.count();
        wklist_ = new String[ nn ];
        for ( int ii = 0; ii < nn; ii++ ) {
            GRow trow = list.getRow( ii );
            wklist_[ii] = trow.getText( 0 );
            if ( df == ii )
                wkdef_ = wklist_[ii];
        }
        // An index past the end of the list also ends up as an empty default with the found flag
        // false.
        if ( wkdef_ == null )
            wkdef_ = "";
        else
            wkdeff_ = true;
    }

    protected double getAmt( char type, double date ) {
        // unlimited (Double.MAX_VALUE) if the item has no amount set up
        double amt;

        // The type picks the template slot by its position in "EAXU": 'E' reads slot 1, 'A' slot
        // 2, 'X' slot 3 and 'U' slot 4. Any other type makes indexOf return -1, so charAt throws.
        String code = stempre_ + "1234".charAt( "EAXU".indexOf( type ) );
        if ( !G.vars.exists( code ) )
            amt = -1;
        else {
            // A date of -1.0 gives a null filter, so the amount is read without a date
            // restriction.
            amt = G.vars.getCurrency( code, getDateFilter( date ) );
        }

        // A missing amount (-1) or any negative amount counts as no limit, so callers can compare
        // against Double.MAX_VALUE instead of checking for a sign.
        if ( amt < 0 )
            amt = Double.MAX_VALUE;

        return amt;
    }

    protected double getAmt( char type ) {
        return getAmt( type, -1.0 );
    }


    private GVarFilter getDateFilter( double date ) {

        //....check if date
        if ( date == -1.0 )
            return null;

        //....set up filter for this event
        GVarFilter filter = G.vars.getFilterInstance();
        filter.setDate( date );
        return filter;
    }

    protected final String getLedger() {

        String text;
        text = G.vars.getText( stempre_ + '0' );
        return text;
    }

    public boolean getStop() {

        String text;
        text = G.vars.getText( stempre_ + '5' );

        // An empty template falls back to the stop flag from control slot 2. Otherwise only "Y"
        // means stop.
        return text.length() == 0 ? stop_ : text.equals( "Y" );
    }

    protected final String getObject() {

        return object_;
    }

    protected final String getDescription() {

        return text_;
    }

    protected final boolean getNegative( char type ) {
        // Every type other than 'C' uses the expense setting.
        return type == 'C' ? allowNegC_ : allowNegE_;
    }

    public final String getPDCode() {
        return perdiemcode_;
    }

    public final double getPDReduce() {
        return perdiemreduce_;
    }

    public final boolean getPDProtect() {
        return perdiemprotect_;
    }


    /**
     * Returns the attribute at index 0 when modifying and index 1 otherwise. Returns null if no
     * attribute parameter was set.
     */
    protected TccExpAttr getAttr( boolean modify ) {
        if ( attr_ == null )
            return null;

        return attr_[modify ? 0 : 1];
    }

    private String getOverridex( String key, String data ) {
        return getOverride( stemprex_, key, data );
    }

    private String getOverride( String key, String data ) {
        return getOverride( stempre_, key, data );
    }

    /**
     * Without a specific or wildcard template, the data passed in is returned unchanged, so it
     * acts as the default.
     */
    private String getOverride( String pre, String key, String data ) {
        // the specific template always uses stempre_, then falls back to the wildcard template
        String templ = stempre_ + key;
        if ( G.vars.exists( templ ) )
            data = G.vars.getText( templ );
        else {
            // The "*" key is shared by every expense and applies only when this expense has no
            // template of its own.
            templ = "D:EXP.*:" + key;
            if ( G.vars.exists( templ ) )
                data = G.vars.getText( templ );
        }

        return data;
    }
}
// end-class
