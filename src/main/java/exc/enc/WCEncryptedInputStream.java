package exc.enc;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

/** 
 ** This filter is analagous to the BufferedInputStream, except it will keep 
 ** track of unencrypted bytes of data and encrypted bytes data and
 ** know exactly when to decrypt a full block
 **/
public class WCEncryptedInputStream extends BufferedInputStream 
{
    /** The encrypted stream */
    private InputStream is_;

    /** The encryption cipher */
    private WCCipher cl_;

    /** The encryption stream buffer size */
    private int size_;

    /** The encryption mark in the buffer */
    private int encMark_;

    /**
     ** Constructor
     **
     ** @param is The base encrypted input stream
     ** @param key The key that will be used in the algorithm
     ** It will determine the block size for encryption.
     **
     ** @exception Exception  If constructor of the cipher 
     **            cannot be initialized
     **/
    public WCEncryptedInputStream(InputStream is, byte[] key)
        throws Exception 
    {
        super(is, 512);
        init(is, key);
    }

    /**
     ** Constructor
     **
     ** @param is The base encrypted input stream
     ** @param size The size of the buffer
     ** @param key The key that will be used in the algorithm
     ** It will determine the block size for encryption.
     **
     ** @exception Exception  If constructor of the cipher 
     **            cannot be initialized
     **/
    public WCEncryptedInputStream(InputStream is, int size, byte[] key)
        throws Exception 
    {
        super(is, size);
        init(is, key);
    }

    /**
     ** This overrides the default BufferedInputStream method.
     **
     ** @return number of bytes left in the buffer plus the bytes
     **         available in the underlying stream
     **/
    public synchronized int available() 
        throws IOException 
    {
        // Underlying bytes are counted raw, padding and the trailing count byte included.
        return count - pos + is_.available();
    }

    /**
     ** This overrides the default BufferedInputStream method in order
     ** to call the fill method that will perform the read.
     **
     ** @return the next byte read
     **/
    public synchronized int read() 
        throws IOException 
    {
        if (pos >= count) 
        {
            fill();
            if (pos >= count)
            {
                return -1;
            }
        }
        // Masked so a 0xFF byte is returned as 255 rather than -1.
        return buf[pos++] & 0xff;  
    }

    /**
     ** This overrides the default BufferedInputStream method in order
     ** to call the fill method that will perform the read.  It will populate
     ** the buffer with the bytes read and return  the number of bytes
     ** read.
     **
     ** @return number of bytes read
     **/
    public synchronized int read(byte b[], int off, int len) 
        throws IOException 
    {
        int avail = count - pos;
        if (avail <= 0) 
        {
            fill();
            avail = count - pos;
            if (avail <= 0)
            {
                return -1;
            }
        }

        // Returns only what is buffered, so a read can be shorter than len without the end being
        // reached.
        int cnt = (avail < len) ? avail : len;
        System.arraycopy(buf, pos, b, off, cnt);
        pos += cnt;
        return cnt;
    }

    /**
     ** This overrides the default BufferedInputStream method to 
     ** do nothing since this object is not resetable
     **/
    public synchronized void mark(int readlimit) 
    {
    }

    /**
     ** This overrides the default BufferedInputStream method return false
     **
     ** @return always false since mark and reset are not supported
     **/
    public boolean markSupported() 
    {
        return false;
    }

    /**
     ** This overrides the default BufferedInputStream method to 
     ** just throw an exception to show it's not implemented 
     **/
    public synchronized void reset() 
        throws IOException 
    {
        throw new IOException();
    }

    /**
     ** Pushes bytes back into the buffer.  Throws an exception if it
     ** fails.  <b>Note:</b>This method should be used when reading a
     ** non-encrypted file that does not have the preamble.
     **
     ** @param buffer The buffer of bytes to push back into the object
     ** @param offset The index in the byte buffer to push the bytes back
     **
     ** @exception IOException If the buffer is too small to hold the bytes
     **/
    protected final synchronized void unread(byte[] buffer, int offset)
        throws IOException
    {
        if(buf.length < (offset + buffer.length))
        {
            throw new IOException("Unable to push back read bytes");
        }

        int c = 0;
        for(int x = offset; x < offset + buffer.length; x++)
        {
            buf[x] = buffer[c++];
        }

        // Assumes count equals offset, as right after construction with offset 0, so the buffered
        // content ends exactly after the pushed bytes.
        pos = offset;
        count += buffer.length;
    }

    /** 
     ** This method does all the work for decrypting the bytes from the stream.
     ** It grows the buffer when it is full, reads more bytes from the
     ** underlying stream and decrypts them.  When the end of the data is
     ** reached, the trailing byte holding the number of valid bytes in the
     ** last block is used to trim the count.
     **/
    private void fill() 
        throws IOException 
    {
        /* Reuse buffer once all of it has been consumed */
        if (pos >= buf.length) 
        {
            // Reached only when the whole buffer is consumed; otherwise new bytes are appended
            // after pos, where pos equals count.
            pos = 0;
            count = 0;
        }

        /* if end of stream reached */
        int n = is_.read(buf, pos, buf.length - pos);
        // At end of stream count stays as it is, so the caller sees pos >= count and returns -1.
        if (n == -1) 
        {
        } 
        else 
        {
            count = (n <= 0) ? pos : n + pos;

            // decryption necessary
            if(WCCipherType.ENC_NONE != cl_.getCipher())
            {
                boolean separate = is_.available() == 1;
                // Any read shorter than the free space is taken as the end of the data, with the
                // count byte as its last byte. A full read with exactly one byte left means that
                // byte is the count byte.
                if((n != buf.length - pos) || 
                   separate)
                {
                    int numOfValidBytes = separate ? 
                        is_.read() : (int)buf[count-1];

                    // A count of 0 stands for a full last block of 8 bytes, matching the writer,
                    // which keeps 0 when the data ends on a block boundary.
                    if(numOfValidBytes == 0)
                    {
                        count = cl_.getPreviousFullBlock(count) +
                            8;
                    }
                    else
                    {
                        count = cl_.getPreviousFullBlock(count) +
                            numOfValidBytes;
                    }
                    // The count byte was read into buf, so it is left out of what is decrypted.
                    if(!separate)
                    {
                        n--;
                    }
                }

                try
                {
                    // Decrypts all n bytes, padding included; trimming count only hides the
                    // padding from readers.
                    decrypt(n);
                }
                catch(Exception ee)
                {
                    throw new IOException("Unable to decrypt");
                }
            }
        }
    }

    /** 
    ** Helper method to perform constructor related functions
    ** @param is An input stream
    ** @param key A key word to initialize a cipher
    ** @exception Exception An exception if configuration is not complete
    **/
    private void init(InputStream is, byte[] key)
        throws Exception
    {
        is_ = is;
        encMark_ = 0;
        cl_ = WCCipherType.getCipher(key.length);
        cl_.init(WCCipher.WC_DECRYPT, key);
    }

    /**
    ** Will perform the actual decryption on the buffer.
    **
    ** @param len The number of bytes to actually be decrypted
    **/
    private void decrypt(int len)
        throws Exception
    {
        // Decrypts in place from pos, where the bytes of this fill start.
        cl_.crypt(buf, pos, len, buf, pos);
    }
}
