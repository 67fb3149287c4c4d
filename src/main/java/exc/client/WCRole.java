package exc.client;

import exc.com.WCBufferException;
import exc.com.WCBufferedStream;
import exc.com.WCObjectStream;

/**
 * The role a logon returns: a mask of the GBase role bits the user holds.
 */
public class WCRole implements WCObjectStream
{
	private int auth_ = 0;

	public WCRole()
	{
	}

	public WCRole(int auth)
	{
		auth_ = auth;
	}

	/**
	 * @return the role bits
	 */
	public int getAuth()
	{
		return auth_;
	}

	public void fromStream(WCBufferedStream pBuff) throws WCBufferException
	{
		// toStream writes the class name ahead of the bits, so it is read past first.
		pBuff.unbufferClassName();
		auth_ = pBuff.unbufferInt();
	}

	public WCBufferedStream toStream()
	{
		// Field order here must match fromStream.
		WCBufferedStream str = new WCBufferedStream(32);
		str.bufferClassName(this);
		str.bufferInt(auth_);
		return str;
	}
}
