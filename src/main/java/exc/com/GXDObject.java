/*
 * Wraps an arbitrary object that is never serialised: the stream constructor ignores its argument,
 * fromStream does nothing and toStream returns null.
 */
package exc.com;

public class GXDObject extends GXDAdapter implements GField {

    public GXDObject(WCBufferedStream ws) {
        super();
    }

    public GXDObject(Object obj) {
        obj_ = obj;
    }

    public GXDObject() {
        super();
    }

    private final static byte type_ = 8;

    protected Object obj_ = null;

    protected final void fromStream(WCBufferedStream p) {
    }

    public final int getType() {
        return type_;
    }

    public final WCBufferedStream toStream() {
        return null;
    }

    public final GField copy() {
        GXDObject m = new GXDObject();
        m.load(this);
        return m;
    }

    public final void load(GField v) {
        // Only the reference is copied, so a copy and its source share the same object.
        obj_ = ((GXDObject) v).obj_;
    }
}
