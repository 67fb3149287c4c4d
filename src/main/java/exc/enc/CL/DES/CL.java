package exc.enc.CL.DES;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * DES / triple-DES (EDE) block cipher core behind WCCL, in ECB mode,
 * handing the work on to the JDK's javax.crypto.
 */
public class CL
{
	public CL()
	{
	}

	/**
	 * Makes the key schedule for a key of 8 bytes (DES) or 24 bytes (triple DES).
	 * The schedule keeps the key bytes; javax.crypto expands them.
	 */
	public static int[] t(boolean encrypt, byte[] key, int off, int len) throws Exception
	{
		// The key length also picks the algorithm in v.
		if (len != 8 && len != 24)
			throw new Exception("Key must be 8 or 24 bytes");
		int[] sched = new int[len];
		for (int i = 0; i < len; i++)
			sched[i] = key[off + i] & 0xff;
		return sched;
	}

	/**
	 * Encrypts or decrypts len bytes (a multiple of 8) in ECB mode; in and out may be the same.
	 * The iv is not used (ECB).
	 */
	public static void v(boolean encrypt, int[] sched, Object iv, byte[] in, int inOff, int len, byte[] out, int outOff)
	{
		byte[] key = new byte[sched.length];
		for (int i = 0; i < key.length; i++)
			key[i] = (byte)sched[i];
		// 8 key bytes select single DES; 24 select DESede (encrypt-decrypt-encrypt).
		String alg = key.length == 8 ? "DES" : "DESede";
		try
		{
			Cipher c = Cipher.getInstance(alg + "/ECB/NoPadding");
			c.init(encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, new SecretKeySpec(key, alg));
			// With NoPadding, a len that is not a multiple of 8 throws, and that exception is
			// rethrown unchecked.
			c.doFinal(in, inOff, len, out, outOff);
		}
		catch (Exception e)
		{
			throw new RuntimeException(e.toString());
		}
	}
}
