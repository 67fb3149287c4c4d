/*
 * A GField holding an array of strings, with type code 5. It is serialized as the type byte, an
 * int item count, then each string. toStream skips null entries, so a round trip through the
 * stream removes them from the array. copy and load clone the array and then notify refs.
 */
package exc.com;

public class GXDArray extends GXDAdapter implements GField {

	private static final byte type_ = 5;
	private static final int basecount_ = 18;
	protected String[] sa_ = null;

	public GXDArray() {
	}

	public GXDArray(WCBufferedStream buff) throws Exception, WCBufferException {
		fromStream(buff);
	}

	public GXDArray(String[] sa) {
		sa_ = sa;	
	}
					
    /**
     * A buffer underflow or bad read is rethrown as a plain Exception. sa_ is set only after every
     * string is read, so a failed read leaves it unchanged.
     */
    protected final void fromStream(WCBufferedStream buff) throws Exception, WCBufferException {
    	try {
        	buff.unbuffer(1); // type
        	int innercount = buff.unbufferInt(); // item count
        	
        	String[] sa = new String[innercount];
        	
        	for (int i = 0; i < innercount; i++) {
        		sa[i] = buff.unbufferString();
        	}
        	sa_ = sa;
    	} catch (WCBufferException w) {
    		throw new Exception("Corrupted data GField");
    	}		
    }

	public final	int	getType() { return type_;}

	public final	WCBufferedStream	toStream() {
		int count = 0;
		int len = 0;
		
		// null entries are skipped
		for (int i = 0; i < sa_.length; i++) {
			if (sa_[i] != null) {
				len += sa_[i].length();
				count++;
			}
		}
		

		// The capacity is 18 plus the total string length plus 4 per string. For {"ab", null,
		// "cde"}, count is 2 and len is 5, giving 18 + 5 + 8 = 31.
		WCBufferedStream buff = new WCBufferedStream(basecount_ + (len + (count * 4)));

    	buff.buffer(type_);
		buff.bufferInt(count);

		for (int i = 0; i < sa_.length; i++) {
			if (sa_[i] != null) buff.bufferString(sa_[i]);	
		}

		return buff;

	}

	public final	GField copy() {
		GXDArray t = new GXDArray();
		t.load(this);
		return t;
	}

	public final void load(GField g) {
		String[] src = ((GXDArray)g).sa_;
		// The clone is shallow; only the array is new, and the strings are shared. A null source
		// array is copied as null.
		sa_ = (src == null) ? null : (String[])src.clone();
		super.checkRef();
	}
}
