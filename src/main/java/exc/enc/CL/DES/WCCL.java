package exc.enc.CL.DES;

import exc.enc.WCCipher;

/**
 * This class is the CL implementation of WCCipher 
 */
public class WCCL 
        implements WCCipher
{    
    private CL cl_;
    private boolean encrypt_;
    private int[] desKey_;
    private int cipher_ = 0;
    
    /**
     * Constructor creates the CL
     */
    public WCCL()
    {
        cl_ = new CL();
    }
    
    /**
     * Returns 0 until init succeeds, then 1 after a key of 24 or more bytes, or 2 after a key of 8
     * to 23 bytes.
     */
    public int getCipher()
    {
        return cipher_;
    }
    
    /**
     * Method that sets up the initial key
     */ 
    public void init(boolean encrypt, byte[] key)
            throws Exception
    {
        // Short keys are rejected before any field changes, so a failed init keeps the previous
        // key, direction and cipher value.
        if (key.length < 8)
        {
            throw new Exception(
                    "Key is invalid. It must be >8 bytes");
        }
        
        byte[] rawKey_ = null;
        // Only the first 24 or the first 8 bytes are used; any further bytes are ignored, so a
        // 16-byte key acts as its first 8 bytes.
        if (key.length >= 24)
        {
            cipher_ = 1;
            rawKey_ = new byte[24];
            System.arraycopy(key, 0, rawKey_, 0, 24);
        }
        else
        {
            cipher_ = 2;
            rawKey_ = new byte[8];
            System.arraycopy(key, 0, rawKey_, 0, 8);    
        }
        // init may be called again; each call replaces the key schedule and the direction.
        cl_ = new CL();
        encrypt_ = encrypt;
        desKey_ = CL.t(encrypt_, rawKey_, 0, rawKey_.length);
    }    
    
    /**
     * This method performs the encrypt/decrypt
     */
    public void crypt(byte[] data, int srcOffset, int srcLen,
                            byte[] res, int resOffset )
    {
        // Direction and key come from the most recent init.
        CL.v(encrypt_, desKey_, null, data, srcOffset, srcLen, res,
                    resOffset);     
    }
    
    /**
     * This method returns true if there are no 
     *  dangling bytes in the block
     * @param dataLen the size of the block
     * @return true if the size is a multiple of 8
     */
    public boolean fulfillDataCriteria(int dataLen)
    {
        if( (dataLen % 8) == 0 )
        {
            return true;
        }
        
        return false;
    }
    
    /**
     * This method returns the number of valid bytes in the last block
     * @param count the size of the data
     * @return the valid bytes in the last block
     */
    
    public int getValidBytesInLastBlock(int count)
    {        
        // Example: 13 gives 5; exact multiples of 8 give 0.
        return count % 8;
    }
    
    /**
     * This method returns the next full block based on the size given
     * @param count the size of the data
     * @return the size of the next full block
     */
    public int getNextFullBlock(int count)
    {
        // Always adds a whole block, even on a block boundary: 13 gives 16, and 16 gives 24.
        return (( (1 + (count / 8 )) * 8));
    }
    
    /**
     * This method returns the previous full block based on the size given
     * @param count the size of the data
     * @return the size of the previous full block
     */
    public int getPreviousFullBlock(int count)
    {        
        // Example: 13 gives 0, and 16 gives 8.
        return ( ((count / 8) - 1) * 8);                 
    }
   
} // end of class
