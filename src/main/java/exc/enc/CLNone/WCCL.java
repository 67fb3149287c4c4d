package exc.enc.CLNone;

import exc.enc.WCCipher;

/**
 * This class is the pass-through (no encryption) implementation of WCCipher 
 */
public class WCCL 
        implements WCCipher
{        
    /**
     * Reports 0, distinct from the 1 and 2 the keyed implementation reports after init.
     */
    public int getCipher()
    {
        return 0;
    }
    
    /**
     * No key is needed, so nothing is set up
     */ 
    public void init(boolean encrypt, byte[] key)
            throws Exception
    {
    }    
    
    /**
     * No encryption is done, so this method does nothing
     */
    public void crypt(byte[] data, int srcOffset, int srcLen,
                            byte[] res, int resOffset )
    {
    }
    
    /**
     * Any data size is accepted
     * @param dataLen the size of the block
     * @return always true
     */
    public boolean fulfillDataCriteria(int dataLen)
    {
        // With no block size, no length needs padding.
        return true;
    }
    
    /**
     * This method returns the number of valid bytes in the last block
     * @param count the size of the data
     * @return always 0
     */
    
    public int getValidBytesInLastBlock(int count)
    {        
        // No partial block can exist, since every length is accepted.
        return 0; 
    }
    
    /**
     * This method returns the next full block based on the size given
     * @param count the size of the data
     * @return the size given
     */
    public int getNextFullBlock(int count)
    {
        // Lengths pass through unchanged, so no padding is added.
        return count; 
    }
    
    /**
     * This method returns the previous full block based on the size given
     * @param count the size of the data
     * @return the size given
     */
    public int getPreviousFullBlock(int count)
    {        
        // Lengths pass through unchanged, so nothing is trimmed.
        return count;
    }
   
} // end of class
