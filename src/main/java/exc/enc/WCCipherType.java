/*
 * Maps a key length to a cipher implementation loaded by reflection, and defines the cipher type
 * codes, their labels and the preamble that the file streams write and check. getCipher divides
 * the key length by 8: a positive quotient loads the DES-level class, zero loads the no-encryption
 * class, and anything else throws.
 */
package exc.enc;

import exc.enc.CL.DES.WCCL;

/**
 ** This class defines the algorithms and cipher types for the 
 ** stream encryption.
 **/
public class WCCipherType
{
    /** No encryption algorithm to use */
    public static final int ENC_NONE = 0;
    public static final int ENC_128_3DES = 1;
    public static final int ENC_56_DES = 2;

    public static final String ENC_T_NONE = "No encryption";
    public static final String ENC_T_128_3DES = "128-bit 3DES";
    public static final String ENC_T_56_DES = "56-bit DES";

    private static final String ENC_C_NONE = "exc.enc.CLNone.WCCL";
    private static final String ENC_C_DES = "exc.enc.CL.DES.WCCL";

    /**
     * Written at the start of an encrypted file, followed by one byte holding the cipher type
     * code.
     */
    protected static final String PREAMBLE = "kw8cj39";
    
    /**
    ** This method will create a new instance of the cipher level
    **/
    public static WCCipher getCipher(int keyLength)
        throws Exception
    {
        Class clazz = null;
        WCCipher wcCipher = null;
        // Integer division truncates, so a 7-byte key gives 0 and selects the no-encryption class,
        // while 8 or 24 bytes give 1 or 3 and both select the DES-level class.
        int multiEight = keyLength / 8;

        if(multiEight > 0)
        {
            clazz = Class.forName(ENC_C_DES);
            wcCipher = (WCCL)clazz.newInstance();
        }
        else if(multiEight == 0)
        {
            clazz = Class.forName(ENC_C_NONE);
            wcCipher = (exc.enc.CLNone.WCCL)clazz.newInstance();
        }
        else
        {
            throw new Exception("Please provide a key with an appropriate length");
        }
        
        return wcCipher;
    }

    public static boolean isCipherSupported(int cipher)
    {
        // The file input stream closes the file and throws when the preamble's type byte fails
        // this check.
        return cipher == ENC_NONE || cipher == ENC_128_3DES ||
               cipher == ENC_56_DES;
    }

    private WCCipherType()
    {
    }
}
