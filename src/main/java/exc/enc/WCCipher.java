package exc.enc;

/**
 **  This is the base interface for the encryption subsystem.  It can be implemented
 ** to provide additional encryption algorithms for use with the encrypted stream.
 **
 **/
public interface WCCipher
{
    /** The encrypt flag for the init method */
    public boolean WC_ENCRYPT = true;

    /** The decrypt flag for the init method */
    public boolean WC_DECRYPT = false;

    /**
     ** Returns the cipher type of this implementation.
     **
     ** @return The cipher type defined in WCCipherType
     **/
    public int getCipher();

    /**
     ** Called when the class cipher is initialized. 
     **
     ** @param encrypt Initialize for encryption or decryption.
     ** @param key The key to be used to construct the cipher algorithm
     **
     ** @exception Exception If a security exception occurs.
     **
     **/
    public void init(boolean encrypt, byte[] key) throws Exception;

    /**
     ** Called to crypt a passed in buffer.  This method will be called internally
     ** when the stream is being read from or written to.
     **
     ** @param inBuf The input buffer that will contain the information to crypt
     ** @param inOff The offset in the input buffer to begin reading / crypting
     ** @param numToRead The number of bytes that will be read and crypted in
     ** @param outBuf The output buffer that the crypted information will be written into
     ** @param outOff The offset in the output buffer to begin writing to
     **
     **/
    public void crypt(byte[] inBuf, int inOff, int numToRead, byte[] outBuf, int outOff);

    /**
     ** Will be called to verify that the buffer will contain enough data
     ** to crypt on a full block boundary.  If not, the process of padding the data
     ** will be started.
     **
     ** @param numBytes The number of actual bytes in the buffer that will be crypted.  This is not
     **                 necessarily the size of the buffer.  It could be just a portion.
     **
     ** @return true if the data can be crypted on a full block boundary
     **
     **/
    public boolean fulfillDataCriteria(int numBytes);

    /**
     ** When the stream is closed, this method will be called to compute the number
     ** of valid bytes in the last block in order to send this information to the decryption
     ** algorithm.
     **
     ** @param numBytes The number of bytes in the buffer to check
     **
     ** @return int number of valid bytes in the last block
     **
     **/
    public int getValidBytesInLastBlock(int numBytes);

    /**
     ** Returns the next full block size
     **
     ** @param numBytes The number of bytes in the buffer to check
     **
     ** @return int the next number at the next bound
     **/
    public int getNextFullBlock(int numBytes);

    /**
     ** Returns the previous full block size
     **
     ** @param numBytes The number of bytes in the buffer to check
     **
     ** @return int the number at the previous bound
     **/
    public int getPreviousFullBlock(int numBytes);
}
