package exc.com;

/**
 * This is an interface that defines two methods toStream/fromStream.
 */

public interface WCObjectStream {
	/**
	 * Must read the fields in the same order that toStream writes them.
	 */
	void fromStream(WCBufferedStream stream) throws WCBufferException;

	WCBufferedStream toStream();
}
