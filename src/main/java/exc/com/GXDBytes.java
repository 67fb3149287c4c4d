/*
 * A GField holding a raw byte array, with type code 7. It is serialized as the type byte, an int
 * length, then the bytes themselves. copy and load give the target its own clone of the array and
 * then notify refs.
 */
package exc.com;

public class GXDBytes extends GXDAdapter implements GField {

	private static final byte type_ = 7;
	private static final int basecount_ = 8;
	protected byte[] ba_ = null;

	public GXDBytes() {
	}

	public GXDBytes(WCBufferedStream buff) throws Exception, WCBufferException {
		fromStream(buff);
	}

	public GXDBytes(byte[] ba) {
		ba_ = ba;	
	}
					
    protected final void fromStream(WCBufferedStream buff) throws Exception, WCBufferException {
    	try {
        	buff.unbuffer(1); // type
        	int innercount = buff.unbufferInt(); // byte count
        	
        	// Reads exactly innercount bytes as the new value.
        	ba_ = buff.unbuffer(innercount);
		} catch (WCBufferException w) {
    		throw new Exception("Corrupted data GField");
    	}		
    }

	public final	int	getType() { return type_;}

	public final	WCBufferedStream	toStream() {
		int len = ba_.length;

		// The capacity is 8 plus the payload length; for example, a 3-byte array gives 11.
		WCBufferedStream buff = new WCBufferedStream(basecount_ + len);
       	buff.buffer(type_);
		buff.bufferInt(len);

		for (int i = 0; i < len; i++) {
			buff.buffer(ba_[i]);	
		}

		return buff;

	}

	public final	GField copy() {
		GXDBytes t = new GXDBytes();
		t.load(this);
		return t;
	}

	public final void load(GField g) {
		// Cloning means the two fields never share one array, so a later change to one does not
		// reach the other.
		ba_ = (byte[])((((GXDBytes)g).ba_).clone());
		super.checkRef();
	}
}
