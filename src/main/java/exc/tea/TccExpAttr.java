/*
 * Holds visibility and required flags for 26 attribute slots, all starting true. When an owning
 * object is attached through setObject, isVis and isReq pass it the stored flag and return its
 * answer.
 */
package exc.tea;

public class TccExpAttr {

/*
    Name:           TccExpAttr
    Function:       This object provides definition of an expense attribute object.
*/
    private boolean[] vis_ = null;
    private boolean[] req_ = null;
    protected String[][] str_ = null;
    private TccExpBase obj_ = null;

    public TccExpAttr() {
        // Must match count(); any kk outside 0 to 25 makes the array access throw.
        int cnt = 26;
        vis_ = new boolean[ cnt ];
        set( vis_ );
        req_ = new boolean[ cnt ];
        set( req_ );

        str_ = new String[ cnt ][2];
    }

    private void set( boolean[] array ) {
        for ( int ii = 0; ii < array.length; ii++ )
            array[ii] = true;
    }

    protected boolean isVis( int kk ) {

        boolean vis = vis_[kk];

        // With no owner attached, the stored flag is returned unchanged.
        if ( obj_ != null )
            vis = obj_.isVis( kk, vis );

        return vis;
    }

    protected void setVis( int kk, boolean vis ) {
        vis_[kk] = vis;
    }

    protected boolean isReq( int kk ) {
        boolean req = req_[kk];

        if ( obj_ != null )
            req = obj_.isReq( kk, req );

        return req;
    }

    protected void setReq( int kk, boolean req ) {
        req_[kk] = req;
    }

    protected int count() {
        return 26;
    }


    protected void setObject( TccExpBase obj ) {
        obj_ = obj;
    }
}
// end-class
