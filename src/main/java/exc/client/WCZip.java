package exc.client;

import exc.com.WCBufferedStream;

import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

/**	WCZip contains a set of methods to compress and decompress
 *  data.
 */
public class WCZip {
	/**
	 * zipBuf_, unzipBuf_ and stream_ are reused by every call, which is why each public method is
	 * synchronized.
	 */
	private static final int BUF_SIZE = 64 * 1024;
	
	private byte[] zipBuf_ = new byte[BUF_SIZE];
	
	private byte[] unzipBuf_ = new byte[BUF_SIZE];
	
	private WCBufferedStream stream_ = new WCBufferedStream(BUF_SIZE);
	
	/**
	 * Compresses the given uncompressed data.
	 * @param uncompressed The data to compress.
	 * @return The given data compressed.
	 */
	public synchronized byte[] zip(byte[] uncompressed)
	{
		return zip(uncompressed, 0, uncompressed.length);
	}
	
	/**
	 * Compresses the given uncompressed data.
	 * @param uncompressed The data to compress.
	 * @param offset The offset to start.
	 * @param length The length to compress.
	 * @return The given data compressed.
	 */
	public synchronized byte[] zip(byte[] uncompressed, int offset, int length)
	{
		// Starts with a buffer at least as long as the input.
		if(length > zipBuf_.length)
			zipBuf_ = new byte[length];
		
		// BEST_SPEED trades compression ratio for speed. The output is zlib format, as the default
		// Inflater in unzip expects.
		Deflater compresser = new Deflater(Deflater.BEST_SPEED);
		compresser.setInput(uncompressed, offset, length);
		compresser.finish();
		int compSize = 0;
		while(!compresser.finished())
		{
			// The buffer is full but the deflater has more output, so it doubles and keeps the
			// first compSize bytes. For example, 64 KiB becomes 128 KiB.
			if(compSize == zipBuf_.length)
			{
				byte[] bigger = new byte[zipBuf_.length * 2];
				System.arraycopy(zipBuf_, 0, bigger, 0, compSize);
				zipBuf_ = bigger;
			}
			compSize += compresser.deflate(zipBuf_, compSize, zipBuf_.length - compSize);
		}
		// Releases the deflater's native memory. A new Deflater is made on every call.
		compresser.end();

		// Create an appropriate sizes byte array.
		byte[] compressed = new byte[compSize];
		// Copies out exactly compSize bytes because zipBuf_ is larger and is reused by the next
		// call.
		System.arraycopy(zipBuf_, 0, compressed, 0, compSize);
		
		return compressed;
	}

	/**
	 * Uncompresses the given compressed data.
	 * @param compressed The data to uncompress.
	 * @return The given data uncompressed.
	 * @exception DataFormatException Thrown when unable to uncompress
	 *                                the given data.
	 */
	public synchronized byte[] unzip(byte[] compressed)
		throws DataFormatException
	{
		Inflater decompresser = new Inflater();
		// Clears output left by the previous call on the shared stream.
		stream_.reset();
		
		// Decompress the buffer
		decompresser.setInput(compressed);
		try
		{
			while(!decompresser.finished())
			{
				// Zero bytes before finishing means the inflater needs more input or a preset
				// dictionary. Truncated data therefore throws instead of looping forever.
				int bytes = decompresser.inflate(unzipBuf_);
				// If the number of bytes returned was <= 0, we were unable to
				// decompress the given data.
				if(bytes <= 0)
					throw new DataFormatException("Unable to uncompress data.");
				// Add the uncompress data to the buffer.
				stream_.buffer(unzipBuf_, 0, bytes);
			}
		}
		finally
		{
		decompresser.end();
		}
		
		return stream_.toBytes();		
	}
	
	/**
	 * Uncompresses the given compressed data.
	 * @param compressed The data to uncompress.
	 * @param uncompressedLength The length to uncompress the data
	 * @return The given data uncompressed.
	 * @exception DataFormatException Thrown when unable to uncompress
	 *                                the given data.
	 */
	public synchronized byte[] unzip(byte[] compressed, 
										  int uncompressedLength)
		throws DataFormatException
	{
		// Uses the whole array as input.
		return unzip(compressed, 0, compressed.length, uncompressedLength);
	}
	
	/**
	 * Uncompresses the given compressed data.
	 * @param compressed The data to uncompress.
	 * @param offset The offset to start uncompressing.
	 * @param length The length to uncompress
	 * @param uncompressedLength The length of uncompressed data required
	 * @return The given data uncompressed.
	 * @exception DataFormatException Thrown when unable to uncompress
	 *                                the given data.
	 */
	public synchronized byte[] unzip(byte[] compressed,
											int offset,
										  	int length,
										  	int uncompressedLength)
		throws DataFormatException
	{
		Inflater decompresser = new Inflater();
		byte[] uncomp = new byte[uncompressedLength];
				
		// Decompress the buffer
		decompresser.setInput(compressed, offset, length);
		try
		{
			// Makes a single inflate call. Output past uncompressedLength is not returned, and if
			// less data comes out, the rest of uncomp stays zero.
			decompresser.inflate(uncomp, 0, uncomp.length);
		}
		finally
		{
		decompresser.end();
		}
		
		return uncomp;		
	}
}
