/*
 * Holds a text value and writes it to a stream as a type byte followed by the string; every read
 * and write of the value goes through the private gs and ss helpers. getNumber converts the text
 * with GUtil.str2num, and load copies the display text of any GField.
 */
package exc.com;

public class GXDText extends GXDAdapter implements GField {
    private final static byte type_ = 1;

    private final static int basecount_ = 8 + 5 + 5;

    private String s_ = "";

    public GXDText() {
    }

    public GXDText(WCBufferedStream ws) throws Exception, WCBufferException {
        fromStream(ws);
    }

    public GXDText(String s) {
        ss(s);
    }

    /**
     * Reads past the type byte that toStream writes first, then reads the string.
     */
    protected final void fromStream(WCBufferedStream ws) throws Exception, WCBufferException {
        try {
            ws.unbuffer(1);
            s_ = ws.unbufferString();
        } catch (WCBufferException e) {
            throw new Exception("Corrupted data GField");
        }
    }

    public final void clear() {
        ss("");
        checkRef();
    }

    public final int getType() {
        return type_;
    }

    public final void setData(String s) {
        ss(s);
        checkRef();
    }

    private String gs() {
        return gs((Object) null);
    }

    /**
     * The argument is ignored, so getText(Object) and getDataAsObject return the same string as
     * getText().
     */
    private String gs(Object o) {
        return s_;
    }

    private void ss(String s) {
        s_ = s;
    }

    public final String getText() {
        return gs();
    }

    public final String getText(Object o) {
        return gs(o);
    }

    public final double getNumber() {
        return GUtil.str2num(gs());
    }

    public final Object getDataAsObject(Object o) {
        return gs(o);
    }

    public final void setText(String s) {
        setText(s, null);
    }

    public final void setText(String s, Object o) {
        ss(s);
        checkRef();
    }

    public final GField copy() {
        GXDText v = new GXDText();
        v.load(this);
        return v;
    }

    public final boolean isEqual(GField v) {
        try {
            GXDText vv = (GXDText) v;
            // Any exception, such as a non-text argument, counts as not equal.
            return s_.equals(vv.s_);
        } catch (Exception e) {
            return false;
        }
    }

    public final void load(GField v) {
        ss(v.getText());
        checkRef();
    }

    public final WCBufferedStream toStream() {
        // The size is the fixed part plus the string's char count.
        WCBufferedStream ws = new WCBufferedStream(basecount_ + s_.length());
        ws.buffer(type_);
        ws.bufferString(s_);
        return ws;
    }

    public boolean isBlank() {
        // Text made only of whitespace counts as blank.
        return getText().trim().length() == 0;
    }
}
