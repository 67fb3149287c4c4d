package exc.enc;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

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
public class WCEncryptedBufferedFileOutputStream extends OutputStream
{
    private FileOutputStream fos_;
    private WCEncryptedOutputStream eos_;

    public WCEncryptedBufferedFileOutputStream(String filename, byte[] key)
        throws Exception
    {
        fos_ = new FileOutputStream(filename);
        eos_ = new WCEncryptedOutputStream(fos_, key);
        // The preamble goes to fos_ directly, so it lands ahead of everything eos_ buffers;
        // nothing has been written through eos_ yet.
        writeCipherType(key.length);
    }

    public WCEncryptedBufferedFileOutputStream(File file, byte[] key)
        throws Exception
    {
        fos_ = new FileOutputStream(file);
        eos_ = new WCEncryptedOutputStream(fos_, key);
        writeCipherType(key.length);
    }

    public WCEncryptedBufferedFileOutputStream(FileDescriptor fd, byte[] key)
        throws Exception
    {
        fos_ = new FileOutputStream(fd);
        eos_ = new WCEncryptedOutputStream(fos_, key);
        writeCipherType(key.length);
    }

    public WCEncryptedBufferedFileOutputStream(String filename, boolean append, byte[] key)
        throws Exception
    {
        // Encrypted data ends in a padded block and a count byte, so nothing can follow it:
        // what the file holds is read back and written again ahead of the appended bytes.
        ByteArrayOutputStream old = new ByteArrayOutputStream();
        if(append && new File(filename).length() > 0)
        {
            // The old content is decoded with the same key and held fully in memory.
            WCEncryptedBufferedFileInputStream in = new WCEncryptedBufferedFileInputStream(filename, key);
            int b;
            while((b = in.read()) != -1)
            {
                old.write(b);
            }
            in.close();
        }
        // Opening without append truncates the file, which is why the reader above must be
        // finished and closed first.
        fos_ = new FileOutputStream(filename);
        eos_ = new WCEncryptedOutputStream(fos_, key);
        writeCipherType(key.length);
        // The old bytes pass through eos_ like new writes, so they are encrypted after the new
        // preamble.
        old.writeTo(eos_);
    }

    public void write(int oneByte)
        throws IOException
    {
        eos_.write(oneByte);
    }

    public void write(byte buffer[])
        throws IOException
    {
        eos_.write(buffer);
    }

    public void write(byte buffer[], int offset, int count)
        throws IOException
    {
        eos_.write(buffer, offset, count);
    }

    public FileDescriptor getFD()
        throws IOException
    {
        return fos_.getFD();
    }

    public void close()
        throws IOException
    {
        // Closing eos_ pads and writes the last block and the count byte, then closes fos_ beneath
        // it.
        eos_.close();
        super.close();
    }

    private void writeCipherType(int keyLength)
        throws Exception
    {
        int cipher = WCCipherType.ENC_NONE;
        // Key length in bytes: 24 or more records 3DES, 8 to 23 records DES, under 8 records none.
        // Both DES types get the same class from WCCipherType.getCipher; only the preamble byte
        // differs.
        int multiEight = keyLength / 8;

        // 56 bit DES or 128-bit 3DES
        if(multiEight >= 3)
        {
            cipher = WCCipherType.ENC_128_3DES;
        }
        else if(multiEight >= 1)
        {
            cipher = WCCipherType.ENC_56_DES;
        }
        else if(multiEight == 0)
        {
            cipher = WCCipherType.ENC_NONE;
        }
        else
        {
            throw new Exception("Unable to write the cipher type. " +
                                "Please provide a key with an appropriate length");
        }
            
        // The preamble and the cipher type are written at the
        // beginning of the file. No encryption writes nothing.
        if(WCCipherType.ENC_NONE != cipher)
        {
            fos_.write(WCCipherType.PREAMBLE.getBytes());
            fos_.write(cipher);
            fos_.flush();
        }
    }
}
