/*
 * Holds a number with its own decimal count. It formats the number through GUtil for display and
 * writes it to a stream as a type byte, the decimal count and the value. A new instance takes its
 * decimal count from GUtil.getDecimal(), while one built from a stream takes it from the stream.
 */
package exc.com;

public class GXDNumber extends GXDAdapter implements GField {
    private int dec_ = 2;

    private double d_ = 0;

    private final static int basecount_ = 8 + 5 + 2 + 14;

    private final static byte type_ = 2;

    /**
     * This path never calls GUtil.getDecimal(), so dec_ starts at 2 until the stream overwrites
     * it.
     */
    public GXDNumber(WCBufferedStream ws) throws Exception, WCBufferException {
        fromStream(ws);
    }
    public GXDNumber() {
        this(0);
    }
    public GXDNumber(double d) {
        d_ = d;
        dec_ = GUtil.getDecimal(); // set current decimal precision
    }
    public final void fromStream(WCBufferedStream ws) throws Exception, WCBufferException {
        try {
            ws.unbuffer(1);
            dec_ = ws.unbufferInt();
            d_ = ws.unbufferDouble();
        } catch (WCBufferException e) {
            // Read failures are rethrown as a plain Exception, so callers see no
            // WCBufferException.
            throw new Exception("Corrupted data GXDNumber");
        }
    }
    public final void clear() {
        d_ = 0;
        checkRef();
    }
    public final int getType() {
        return type_;
    }
    public final void setNumber(double d) {
        d_ = d;
        checkRef();
    }
    public int getDecimal() {
        return dec_;
    }
    public void setDecimal(int dec) {
        // This changes only how getText formats; the stored value is not rounded.
        dec_ = dec;
    }
    public final void setText(String s) {
        setText(s, null);
    }
    public final void setText(String s, Object o) {
        d_ = GUtil.str2num(s);
    }
    public final double getNumber() {
        return d_;
    }
    public final String getText() {
        return GUtil.format(d_, dec_);
    }
    public final Object getDataAsObject(Object o) {
        return new Double(d_);
    }
    public final GField copy() {
        GXDNumber v = new GXDNumber();
        v.load(this);
        return v;
    }
    public final boolean isEqual(GField v) {
        try {
            GXDNumber vv = (GXDNumber) v;
            // Only the values are compared, so two numbers with equal values but different decimal
            // counts are equal.
            return d_ == vv.d_;
        } catch (Exception e) {
            return false;
        }
    }
    public final void load(GField v) {
        // The cast means loading any other GField type throws ClassCastException. The decimal
        // count is copied along with the value.
        GXDNumber vv = (GXDNumber) v;
        this.dec_ = vv.dec_;
        this.d_ = vv.d_;
        checkRef();
    }

    public final WCBufferedStream toStream() {
        WCBufferedStream ws = new WCBufferedStream(basecount_);
        ws.buffer(type_);
        ws.bufferInt(dec_);
        ws.bufferDouble(d_);
        return ws;
    }

    public boolean isBlank() {
        return d_ == 0;
    }
}
