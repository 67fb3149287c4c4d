package exc.enc;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 ** This filter implements the BufferedOutputStream and only writes out and 
 ** encrypts a block of data of specific size.  This is represented by usually 
 ** by some byte value n*8 but will vary depending on the algorithm used.  Data
 ** is encrypted and written when the buffer is flushed.  The close() method
 ** pads the last block and writes the number of valid bytes in it.
 ** 
 ** The total size of the buffer will be the size of the input buffer 
 ** since the available buffer will be filled and then flushed out
 ** to disk.
 **/
public class WCEncryptedOutputStream extends BufferedOutputStream 
{
    /** The encrypted stream */
    private OutputStream os_;

    /** The encryption cipher */
    private WCCipher cl_;

    /** The stream buffer size */
    private int size_;

    /**
     ** Constructor
     **
     ** @param os The base encrypted output stream
     ** @param key The key that will be used in the algorithm
     ** It will determine the block size for encryption.
     **
     ** @exception Exception  If constructor of the cipher 
     **            cannot be initialized
     **/
    public WCEncryptedOutputStream(OutputStream os, byte[] key)
        throws Exception 
    {
        super(os, 512);
        init(os, key);
    }

    /**
     ** Constructor
     **
     ** @param os The base encrypted output stream
     ** @param size The size of the buffer
     ** @param key The key that will be used in the algorithm
     ** It will determine the block size for encryption.
     **
     ** @exception Exception  If constructor of the cipher 
     **            cannot be initialized
     **/
    public WCEncryptedOutputStream(OutputStream os, int size, byte[] key)
        throws Exception 
    {
        super(os, size);
        init(os, key);
    }

    /** 
     ** This method overrides BufferedOutputStream's write method by
     ** simply adding a check to see if the buffer is full when adding
     ** a character.  If it is full, the buffer will be flushed out
     ** to disk.
     **
     ** @param b The byte to write
     **
     ** @exception IOException If the write or encryption operations failed
     **/
    public synchronized void write(int b)
        throws IOException
    {
        // If buffer full, write it out and reset the count
        if(count >= buf.length)
        {
            // Flush only empties the buffer when fulfillDataCriteria accepts a full buffer, so the
            // buffer size must be one it accepts; otherwise the store below runs past the array
            // end.
            flush();
        }

        buf[count++] = (byte)b;
    }

    /** 
     ** This method overrides BufferedOutputStream's write method by
     ** simply adding a check to see if anything needs to be written.
     **
     ** @param b The buffer that will be appended to the encrypted buffer
     ** @param off The offset in the byte buffer to start writing from
     ** @param len The max number of bytes from param b to write
     **
     ** @exception IOException If the write or encryption operations failed
     **/
    public synchronized void write(byte b[], int off, int len)
        throws IOException
    {
        if(len <= 0)
        {
            return;
        }

        // Byte by byte so every full buffer goes through the block check; copying stops at the end
        // of b even if len reaches past it.
        int x = off;
        while(x < Math.min(b.length, off + len))
        {
            write(b[x]);
            x++;
        }
    }

    /** 
     ** This method overrides BufferedOutputStream's flush method by
     ** simply adding a check to see if the buffer is filled to the brim
     ** before flushed and if not, discard the flush until it can be
     ** verified by the check.  If the 'brimfullness' check is fulfilled,
     ** the buffer can be encrypted and flushed out.
     **
     ** @exception IOException if an I/O error occurs.
     **/
    public synchronized void flush()
        throws IOException
    {
        // If encryption is necessary
        if(cl_.getCipher() != WCCipherType.ENC_NONE)
        {
            // see if enough data is present to encrypt
            if(!cl_.fulfillDataCriteria(count))
            {
                // A partial block stays buffered; an outside flush() then writes nothing, and the
                // bytes go out with later writes or at close.
                return;
            }

            // attempt to encrypt
            try
            {
                encrypt();
            }
            catch(Exception e)
            {
                throw new IOException("Unable to encrypt");
            }
        }

        // Writes the encrypted bytes and sets count to 0, so the same bytes are never encrypted
        // twice.
        super.flush();
    }

    /** 
     ** Pads the last block, flushes the buffer and, when encrypting, writes
     ** the number of valid bytes in the last block before closing the stream.
     **
     ** @exception IOException An IOException
     **
     **/
    public void close()
        throws IOException
    {
        int numOfValidBytesInLastBlock = 0;

        // If encryption is necessary
        if(cl_.getCipher() != WCCipherType.ENC_NONE)
        {
            // When the data already ends on a block boundary, numOfValidBytesInLastBlock stays 0,
            // which the reader takes as a full block of 8.
            if(!cl_.fulfillDataCriteria(count))
            {
                numOfValidBytesInLastBlock = 
                    cl_.getValidBytesInLastBlock(count);
                // Padding bytes are whatever the buffer holds past the old count.
                count = cl_.getNextFullBlock(count);
            }
        }

        flush();

        // If encryption is necessary
        if(cl_.getCipher() != WCCipherType.ENC_NONE)
        {
            // Written straight to os_ after flush has sent the last block, so the count byte is
            // the final byte of the stream, outside any block.
            os_.write(numOfValidBytesInLastBlock);
        }

        super.flush();
        super.close();
    }

    /** 
     ** Helper method to perform constructor related functions
     ** @param os An output stream
     ** @param key A key word to initialize a cipher
     ** @exception Exception An exception if configuration is not complete
     **/
    private void init(OutputStream os, byte[] key)
        throws Exception
    {
        os_ = os;
        cl_ = WCCipherType.getCipher(key.length);
    
        // Set the cipher to encrypt mode with a key
        cl_.init(WCCipher.WC_ENCRYPT, key);
    }

    /**
     ** Encrypts the data in the internal buffer in place.  This method 
     ** is called from flush().
     **/
    private void encrypt()
        throws Exception
    {
        // Count is on a block boundary here, since flush only calls this after fulfillDataCriteria
        // holds.
        cl_.crypt(buf, 0, count, buf, 0);
    }
}
