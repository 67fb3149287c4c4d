package exc.client;

import java.util.Base64;

/**
 * Base64 encoding of byte arrays, used to tunnel packets over HTTP.
 */
public class WCBase64
{
	/**
	 * Encodes bytes as Base64 text bytes.
	 */
	public static byte[] encode(byte[] data)
	{
		// Padding '=' is added as needed, so the output length is always a multiple of 4.
		return Base64.getEncoder().encode(data);
	}

	/**
	 * Decodes Base64 text bytes; line breaks and white space are skipped.
	 * @throws WCBase64Exception if the text is not Base64
	 */
	public static byte[] decode(byte[] data) throws WCBase64Exception
	{
		try
		{
			// The MIME decoder ignores characters outside the Base64 alphabet, so wrapped text
			// with line breaks still decodes.
			return Base64.getMimeDecoder().decode(data);
		}
		catch (IllegalArgumentException e)
		{
			// Callers handle the checked WCBase64Exception instead of the unchecked
			// IllegalArgumentException.
			throw new WCBase64Exception(e.getMessage());
		}
	}
}
