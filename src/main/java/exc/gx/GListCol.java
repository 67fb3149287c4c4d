/*
 * Holds the settings of one list column (widths, alignment, index, header, tooltip, color, images
 * and two flags) and can be built directly or read back from a WCBufferedStream. toStream writes
 * the fields in a fixed order and fromStream reads them in that same order, so the two must be
 * changed together. Images and the fit and resize flags are never written, so a column built from
 * a stream has no images, fit false and resize true.
 */
package exc.gx;

import exc.com.WCBufferException;
import exc.com.WCBufferedStream;

import java.awt.Color;
import java.awt.Image;

public class GListCol {
    protected int width_;
    protected int owidth_; // original width
    protected int align_;
    protected int index_; // column index
    protected Color color_;
    protected String head_;
    /**
     * Starts empty rather than null because toStream reads its length.
     */
    protected String tip_ = "";
    protected Image[] ims_;
    protected boolean fit_;
    protected boolean resize_ = true;

    //--------------------------------------------
    public GListCol( int index, int width, String head, int align,
                      Color color, Image[] ims, boolean fit ) {
        // width_ and owidth_ both start from the given width.
        width_ = width;
        owidth_ = width;
        head_ = head;
        align_ = align;
        color_ = color;
        index_ = index;
        ims_ = ims;
        fit_ = fit;
    }
    //--------------------------------------------
    public GListCol setTipText( String tip ) {
        // A null tip is ignored and the previous text kept, so tip_ stays usable by toStream;
        // returns this so calls can be chained.
        if ( tip != null )
            tip_ = tip;
        return this;
    }
    //--------------------------------------------
    public GListCol setResize( boolean r ) {
        resize_ = r;
        return this;
    }
    //-----------------------------------------------
    public GListCol( WCBufferedStream wcs ) {
        // Any failure while reading, including the corrupted-data exception from fromStream,
        // becomes an unchecked RuntimeException carrying the message.
        try {
            fromStream( wcs );
        } catch( Exception e ) {
            throw new RuntimeException( 
                "Corrupted form data. msg=" + e.getMessage() );
        }
    }
    //-----------------------------------------------
    public final WCBufferedStream toStream() {
        // Initial capacity is a fixed 33 plus the header and tooltip lengths; head_ must not be
        // null here, since its length is read.
        WCBufferedStream wcs = new WCBufferedStream( 
                33 + head_.length() + tip_.length() );
        // Written as 0 and skipped by fromStream, keeping both sides aligned.
        wcs.bufferInt( 0 ); // reserved for later use
        wcs.bufferInt( width_ );
        wcs.bufferInt( owidth_ );
        wcs.bufferInt( align_ );
        wcs.bufferInt( index_ );
        wcs.bufferString( head_ );
        wcs.bufferString( tip_ );
        // The flag tells the reader whether three RGB ints follow; alpha is not stored, so a
        // read-back color is opaque.
        boolean hasColor = color_ != null;
        wcs.bufferBoolean( hasColor );
        if ( hasColor ) {
            wcs.bufferInt( color_.getRed() );
            wcs.bufferInt( color_.getGreen() );
            wcs.bufferInt( color_.getBlue() );
        }
        // ims not buffered
        return wcs;
    }
    //-----------------------------------------------
    protected final void fromStream( WCBufferedStream wcs ) 
                throws java.lang.Exception, WCBufferException {
        try {
            wcs.unbufferInt(); // reserved
            width_ = wcs.unbufferInt();
            owidth_ = wcs.unbufferInt();
            align_ = wcs.unbufferInt();
            index_ = wcs.unbufferInt();
            head_ = wcs.unbufferString();
            tip_ = wcs.unbufferString();
            boolean hasColor = wcs.unbufferBoolean();
            // Color and images are cleared first so a stream without color leaves none behind.
            color_ = null;
            ims_ = null;
            if ( hasColor ) {
                int r = wcs.unbufferInt();
                int g = wcs.unbufferInt();
                int b = wcs.unbufferInt();
                color_ = new Color( r, g, b );
            }
        } catch( WCBufferException e ) {
            throw new java.lang.Exception( "Corrupted GListCol" );
        }
    }
}
