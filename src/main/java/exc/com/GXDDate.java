/*
 * Holds a date as one double, with zero meaning blank, and moves it between display text, other
 * fields and a byte stream. setText parses text into the stored number and sets the static dateOk_
 * flag, which setTextChk reads back.
 */
package exc.com;

import exc.gx.G;

public class GXDDate extends GXDAdapter implements GField {
    private double d_ = 0;
    private final static int basecount_ = 8 + 5 + 5 + 5;
    private final static byte type_ = 3;
    /**
     * This field is static, so all instances share it; setTextChk resets it, calls setText and
     * then reads it, which holds only if no other setText runs in between.
     */
    private static boolean dateOk_ = false;
    public GXDDate() {
        super();
    }
    public GXDDate(WCBufferedStream ws) throws WCBufferException {
        super();
        fromStream(ws);
    }
    public void fromStream(WCBufferedStream ws) throws WCBufferException {
        try {
            // toStream writes the type byte before the double, so it is read past first. If a read
            // fails, d_ keeps its earlier value instead of throwing.
            ws.unbuffer(1);
            d_ = ws.unbufferDouble();
        } catch (WCBufferException e) {
            // keep the default value
        }
    }
    public final void clear() {
        d_ = 0;
        checkRef();
    }

    public final void setData(double d) {
        d_ = d;
        checkRef();
    }

    public final void setNumber(double d) {
        d_ = d;
        checkRef();
    }
    public final void setDate(double d) {
        d_ = d;
        checkRef();
    }

    public final double getNumber() {
        return d_;
    }

    public final double getDate() {
        return d_;
    }

    public final String getText() {
        // Zero or negative values give empty text, and any positive value is formatted by
        // WCDate.getMDY.
        if (d_ > 0)
            return WCDate.getMDY(d_,false);
        else
            return "";
    }
    public final Object getDataAsObject(Object o) {
        return new Double(d_);
    }
    public String setTextChk(String s) {
        String em = null;
        dateOk_ = false;
        setText(s);
        if (!dateOk_)
            em = G.gs_("DIN");
        return em;
    }
    public final void setText(String s) {
        setText(s, null);
    }
    public final void setText(String s, Object o) {
        // A null s throws inside the try and is swallowed, so d_ and dateOk_ stay as they were.
        try {
            int[] dd = new int[3];
            if (s.length() > 0) {
                GUtil.lang.parseDateRaw(s, dd);
                // The parsed parts go to WCDate in reverse array order. When they are invalid, d_
                // is left unchanged.
                dateOk_ = WCDate.isValidDate(dd[2], dd[1], dd[0]);
                if (dateOk_)
                    setNumber(WCDate.getDate(dd[2], dd[1], dd[0]));
            } else {
                setNumber(0);
                dateOk_ = true; // by default blank is ok
            }
        } catch (Exception e) {
        }
    }
    public final int getType() {
        return type_;
    }
    public final GField copy() {
        GXDDate v = new GXDDate();
        v.load(this);
        return v;
    }
    public final boolean isEqual(GField v) {
        try {
            GXDDate vv = (GXDDate) v;
            return d_ == vv.d_;
        } catch (Exception e) {
            return false;
        }
    }
    public final void load(GField v) {
        // It reads through getNumber, so any GField can be loaded, not only another date.
        d_ = v.getNumber();
        checkRef();
    }
    public final WCBufferedStream toStream() {
        WCBufferedStream ws = new WCBufferedStream(basecount_);
        ws.buffer(type_);
        ws.bufferDouble(d_);
        return ws;
    }

    public boolean isBlank() {
        return d_ == 0;
    }
}
