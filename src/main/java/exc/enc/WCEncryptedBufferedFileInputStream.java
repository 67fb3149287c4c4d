package exc.enc;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 ** This class provides the information required in order to process
 ** a block of data in a stream.  It is crucial to know when valid data has been
 ** reached to aid in the conversion of the byte blocks back into human readable data
 ** again.  A preamble is added in order to determine the cipher used in case 
 ** cipher extensions are added.
 ** 
 ** The preamble is WCCipherType.PREAMBLE followed by one byte holding the
 ** cipher type.
 **/
public class WCEncryptedBufferedFileInputStream extends InputStream 
{
    private FileInputStream fis_;
    private WCEncryptedInputStream eis_;
    private byte[] preamble_;

    public WCEncryptedBufferedFileInputStream(String filename, byte[] key)
        throws Exception
    {
        fis_ = new FileInputStream(filename);
        preamble_ = 
            new byte[WCCipherType.PREAMBLE.length() + 1];
        init(key);
    }

    public WCEncryptedBufferedFileInputStream(File file, byte[] key)
        throws Exception
    {
        fis_ = new FileInputStream(file);
        preamble_ = 
            new byte[WCCipherType.PREAMBLE.length() + 1];
        init(key);
    }
    
    public WCEncryptedBufferedFileInputStream(FileDescriptor fd, byte[] key)
        throws Exception
    {
        fis_ = new FileInputStream(fd);
        preamble_ = 
            new byte[WCCipherType.PREAMBLE.length() + 1];
        init(key);
    }

    public void close()
        throws IOException
    {
        fis_.close();
        super.close();
    }

    public synchronized int available()
        throws IOException
    {
        return eis_.available();
    }
    
    public int read()
        throws IOException
    {
        return eis_.read();
    }

    public int read(byte buffer[])
        throws IOException
    {
        return eis_.read(buffer, 0, buffer.length);
    }
    
    public int read(byte[] buffer, int offset, int count)
        throws IOException
    {
        return eis_.read(buffer, offset, count);
    }

    public FileDescriptor getFD()
        throws IOException
    {
        return fis_.getFD();
    }

    public long skip(long count)
        throws IOException
    {
        // The bytes are read through, as the decrypted stream can not skip its blocks.
        long n = 0;
        while(n < count && eis_.read() != -1)
        {
            n++;
        }
        return n;
    }

    private int checkCipher()
        throws Exception
    {
        // A single read of preamble length; a shorter result, including -1 for an empty file, is
        // taken as a plain file.
        int numRead = fis_.read(preamble_);
        if(numRead != preamble_.length)
        {
            // Keep only the bytes actually read so they can be pushed back
            byte[] readBytes = new byte[Math.max(numRead, 0)];
            System.arraycopy(preamble_, 0, readBytes, 0, readBytes.length);
            preamble_ = readBytes;
            return WCCipherType.ENC_NONE;
        }
        else
        {
            // A full read without the PREAMBLE prefix also means a plain file, and all the bytes
            // read stay in preamble_ for push-back.
            if(!(new String(preamble_)).startsWith(
                 WCCipherType.PREAMBLE))
            {
                return WCCipherType.ENC_NONE;
            }
        }

        int cipher = 0;
        // The byte after the prefix is the cipher type, masked to 0 to 255.
        cipher = preamble_[WCCipherType.PREAMBLE.length()] & 0xFF;
        
        if(!WCCipherType.isCipherSupported(cipher))
        {
            // The constructor fails here, so the file is closed now; the caller never gets a
            // stream to close.
            fis_.close();
            throw 
                new Exception("Cipher [" + cipher + "] + " + "is not supported.");
        }

        return cipher;
    }
	
    private void init(byte[] key)
        throws Exception
    {
        int cipher = checkCipher();

        // If no encryption used, set the key to a 0 sized array
        // This is required to generate a None type cipher instance
        if(cipher == WCCipherType.ENC_NONE)
        {
            key = new byte[0];
        }

        // Built only after checkCipher, so it reads from just past the preamble. The key length,
        // not the cipher type byte, selects the cipher class.
        eis_ = new WCEncryptedInputStream(fis_, key);

        // If no encryption used, push data recently read back into stream 
        if(cipher == WCCipherType.ENC_NONE)
        {
            // Restores the bytes consumed while probing, at most PREAMBLE length plus one, into
            // the still empty 512-byte buffer.
            eis_.unread(preamble_, 0);
        }
    }
}
