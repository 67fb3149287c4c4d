package exc.client;

import exc.com.GRow;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.util.zip.CRC32;

public class WCRemoteFileManager {
	private WCFileTransfer ft_ = null;
	private GRow context_ = null;
	
	private File tempFile_ = null;

	private String homedir_ = null;
	private String pathSeparator_ = null;

	private int rc_ = 0;
	private String message_ = "";
	
	private int currentChunk_ = -1;
	private int totalChunks_ = 0;

	private final int  NOOP             =  0;
	private final int  OPENFILE         =  1;
	private final int  CREATEFILE       =  2;
	private final int  LISTFILES        =  4;
	private final int  READFILE         =  8;
	private final int  WRITEFILE        = 16;
	private final int  CLOSEFILE        = 32;
	private final int  DELETEFILE       = 64;
	private final int  GETHISTORY       = 128;
	private int lastOp_ = NOOP;

	private long PUTFILE_BLOCKSIZE = 1000000;


	private BufferedInputStream  userReadStream_  = null;
	private BufferedOutputStream userWriteStream_ = null;

	public static final String  CONTEXT_HIERARCHY = "|ALL|";
	
	// GRow building blocks
	public static final int ENTRY_TYPE = 0;
	public static final int PRODUCT_TYPE = 0;
	public static final int FOLDER_TYPE = 1;
	public static final int FILE_TYPE = 2;

	public static final int PRODUCT_NAME = 1;
	public static final int FOLDER_LIST = 2;

	public static final int FOLDER_NAME = 1;
	public static final int FILE_LIST = 2;

	public static final int DISPLAY_NAME = 1;
	public static final int LOCATOR = 2;
	public static final int STATUS = 3;
	public static final int CREATE_DATE = 4;
	public static final int FILE_SIZE = 5;
	public static final int DOWNLOAD_DATE = 6;
	
	// Positioning inside a file history row
	public static final String FL_EXPORT = "E";
	public static final String FL_IMPORT = "I";
	public static final String FL_DELETE = "D";
	public static final int FL_SEQNO = 0;
	public static final int FL_USERID = 1;
	public static final int FL_COMPID = 2;
	public static final int FL_TIMESTAMP = 3;
	public static final int FL_FILENAME = 4;
	public static final int FL_DIRECTORY = 5;
	public static final int FL_PRODUCT = 6;
	public static final int FL_FILESIZE = 7;
	public static final int FL_ACTION = 8;
	public static final int FL_LAST_USERID = 9;
	public static final int FL_LAST_TS = 10;

    // Result codes
	public static final int FILETRAN_FILE_EXISTS = -100;


	
	// Constructor
	public WCRemoteFileManager(URL codeBase, String serverProgram) {
		ft_ = new WCFileTransfer(codeBase, serverProgram);
		lastOp_ = NOOP;
		init();
	}
	
	
	public WCRemoteFileManager(String server, int port) {
		ft_ = new WCFileTransfer(server, port);
		lastOp_ = NOOP;
		init();
	}
	
	
	public WCRemoteFileManager(WCRemoteProcletCall host) {
		ft_ = new WCFileTransfer(host);
		lastOp_ = NOOP;
		init();
	}

	
	private void init() {
		rc_ = 0;
		clearMessage();
		// Context here is the packet sent to the server to
		// specify the requested product and folder.
		context_ = new GRow();
		// init adds only one entry, so the folder slot is missing until setContext or getFileList
		// with arguments fills it.
		context_.addText("");

		homedir_ = System.getProperty("user.home");
    	pathSeparator_ = System.getProperty("file.separator");

    	// Make sure the home directory ends with a path separator.
    	if ( !homedir_.endsWith(pathSeparator_) ) {
    		homedir_ += pathSeparator_;
    	}

	}
	

	public void setPutBlockSize(long newBlockSize) {
		// Sizes outside the open range from 511 to 4,000,000 are ignored without any notice, and
		// the previous block size stays in effect.
		if ( newBlockSize > 511 && newBlockSize < 4000000 ) {
			PUTFILE_BLOCKSIZE = newBlockSize;
		}
	}


	/**
	 * Set the context (product and folder) for file transfer.
	 */
	public void setContext(GRow context) {
		context_ = context;
	}

	public GRow refreshFileList() {
		GRow fileList = null;

		rc_ = getFileList();
		// This returns null on any non-zero code; the failure detail is left in getResultCode and
		// getMessage.
		if ( rc_ == 0 ) fileList = (GRow)ft_.getResult();

		return fileList;
	}
	
	
	/**
	 * Look up a list of files in a specific product and folder
	 * (determined by current working context). Get the current downloaded file
	 * list from the result object.
	 */
	public int getFileList() {
		
		rc_ = 0;
		clearMessage();
		lastOp_ = LISTFILES;

		return ft_.getFileList(context_);
	}

	
	/**
	 * Look up a list of files in a specific product; folder is set to root.
	 */
	public int getFileList(String product) {
		// These calls overwrite context_ in place, including a GRow that was passed to setContext.
		// Entry 0 is the product and entry 1 is the folder.
		context_.setText(PRODUCT_TYPE,product);
		context_.setText(FOLDER_TYPE,"");
		return getFileList();
	}

	
	/**
	 * Look up a list of files in a specific product and folder
	 * (determined by current working context). Get the current downloaded file
	 * list from the result object.
	 */
	public int getFileList(String product, String folder) {

		context_.setText(PRODUCT_TYPE, product);
		context_.setText(FOLDER_TYPE, folder);
		return getFileList();
	}

	
	/**
	 * getFile - transfer file from the server to the client.
	 */
	public int getFile(String name, String id ) {

		int blockCount = -1;
		GRow resultRow = null;
		String tempSaveFilename = null;
		long serverCRC    = 0L;
		CRC32 filecrc     = null;

		
		lastOp_ = READFILE;

		rc_ = 0;
		clearMessage();

		BufferedOutputStream outStream = null;
		
		// Find length of requested file in blocks.
		rc_ = ft_.getBlockCount( id, context_ );
		if ( rc_ == 0 ) {
			// The block count and the "crc" value arrive as decimal strings. A missing or
			// non-numeric value throws an unchecked exception out of getFile.
			blockCount = (new Integer((String)ft_.getResult())).intValue();

			// In addition to block-count, this routine also returns the CRC
			// checksum computed on the server.
			serverCRC = (new Long((String)ft_.getResult("crc"))).longValue();
			
			
		    filecrc = new CRC32();

			// Temporary file in the user's home directory that receives
			// the streamed download.
		    tempSaveFilename = homedir_ + (new File(name)).getName() + ".___";
			
			try {			
				outStream = new BufferedOutputStream( new FileOutputStream(tempSaveFilename) );
				// tempFile_ is set only after the stream opens successfully. It keeps pointing at
				// the last download even if that download later failed, so saveFile relies on
				// exists() to detect the delete done by the CRC check.
				tempFile_ = new File(tempSaveFilename);
			}
			catch (IOException ioe) {
				rc_ = -1;
				message_ = "Error: Could not create file in user's home directory.";
		   		return rc_;					
			}
			
			// Loop around the requested number of blocks, download them and
			// write the content to the temporary file.
			for (int block = 0; block < blockCount && rc_==0; block++) {

				rc_ = ft_.getFileBlock( id, block, context_ );
				if ( rc_ == 0 ) {
					resultRow = (GRow)ft_.getResult();
					
					// Each entry of the result row holds one chunk of the block.
					totalChunks_ = resultRow.count();
					for (int chunk = 0; chunk < totalChunks_ && rc_==0; chunk++) {
						byte[] chunkBuf = resultRow.getBytes(chunk);
						if ( chunkBuf!=null ) {
							try {
								outStream.write(chunkBuf);								
								outStream.flush();
							}
							catch (IOException ioe) {
								rc_ = -1;
								message_ = "Error: Writing file in user's home directory.";
							}
						}
					}
				}
				else {
			   		message_ = "Error: Transferring file from server.";
				}

			}

			
		}
		else {
			return rc_;
		}

		// Close saved data file.
		try {
			// outStream is never null at this point, since a failed open has already returned.
			// This close also runs after a failed block transfer, which keeps the partial
			// temporary file on disk.
			outStream.close();
		}
		catch (IOException ioe) {
			rc_ = -1;
			message_ = "Error: Saving File to User's Home Directory";
		}
		
		// Compare CRC of the saved file to server CRC to verify what we received.
		if (serverCRC!=0 && getCRC(tempSaveFilename) != serverCRC ) {
			rc_ = -1;
			message_ = "Error: Received file failed consistency check.";
			
			deleteLocalFile(new File(tempSaveFilename));
		}
		
		return rc_;
	}

	

	/**
	 * saveFile - store a file transfered from the server (prepared for
	 * download in getFile) to a local folder.  File is buffered in during
	 * download and stored in the user's home directory on the client.
	 * Here we move the data from the temp-file to the desired location
	 * the user requests to save in.
	 */
	public int saveFile(String localName) {
		File newFile = new File(localName);
		return saveFile(newFile);
	}


	public int saveFile(File newFile) {

		lastOp_ = WRITEFILE;
		
		rc_ = 0;
		clearMessage();
		
		if ( tempFile_==null ) {
			rc_ = -1;
			message_ = "saveFile: A new file must be downloaded before it can be saved.";
			return rc_;
		}

		if ( !tempFile_.exists() ) {
			rc_ = -1;
			message_ = "saveFile: An error occurred downloading the file, it cannot be saved.";
			return rc_;
		}

		return moveLocalFile(tempFile_,newFile);
	}

	

	/**
	 * delFile - delete a file from the server.
	 */
	public int delFile(String remoteId) {

		rc_ = 0;
		clearMessage();
		lastOp_ = DELETEFILE;
		
		rc_ = ft_.deleteFile(remoteId);
		message_ = ft_.getResponseMessage();
		
		return rc_;
	}
	

	/**
	 * putFile: move local file in 'localFilename' to the server on product
	 * 'product' and folder 'serverFolder'.
	 */
	public int putFile(String product, String serverFolder, String localFilename ) {
		File localFile = new File(localFilename);
		return putFile(product, serverFolder, localFile, false);
	}


	
	/**
	 * Helper method to put a file but with an explicit flag for allowing
	 * overwrite without prompting if so desired by the calling application.
	 */
	public int putFile(String product, String serverFolder, String localFilename, boolean overwrite ) {
		File localFile = new File(localFilename);
		return putFile(product, serverFolder, localFile, overwrite);
	}

	
	/**
	 * Main call is the one where the File object is used to describe the source,
	 * together with product and server folder target. If the destination file
	 * exists on the server, the file is not saved and FILETRAN_FILE_EXISTS will
	 * be returned.
	 */
	public int putFile(String product, String serverFolder, File localFile) {
		return putFile(product, serverFolder, localFile, false);
	}
	
	
	/**
	 * Main file upload routine.  API accepts an explicit override flag that
	 * can be used to save the uploaded file even if the file exists at the target.
	 */
	public int putFile(String product, String serverFolder, File localFile, boolean overwrite) {

		byte[] buffer = null;
		CRC32 filecrc = new CRC32(); 
		
		lastOp_ = CREATEFILE;
		rc_ = 0;
		clearMessage();
		
		// Ensure the specified file exists.
		if ( !localFile.exists() ) {
			rc_ = -1;
			message_ = "Local file does not exist: " + localFile.getAbsolutePath();
			return rc_;
		}
		
		// Open the local file for input.
		long localFileLength = localFile.length();
		long bytesSent    = 0;
		long chunkSize    = PUTFILE_BLOCKSIZE;
		
		// Always one more block than the floor: a 2,500,000-byte file with 1,000,000-byte blocks
		// gives 3 blocks of 1,000,000, 1,000,000 and 500,000 bytes. An exact multiple, such as
		// 2,000,000 bytes, gives 3 blocks whose last one is zero bytes, and an empty file gives
		// one zero-byte block.
		int  totalBlocks  = (int)(localFileLength / chunkSize )+1;
		
		BufferedInputStream bis = null;
		
		try {
			bis = new BufferedInputStream( new FileInputStream( localFile ) );
		}
		catch (FileNotFoundException fnfe) {
			rc_ = -1;
			message_ = "File Not Found: when trying to open: " + localFile.getAbsolutePath();
			return rc_;
		}
		catch (IOException ioe) {
			rc_ = -1;
			message_ = "putFile: I/O Error Opening " + localFile.getAbsolutePath();
			return rc_;
		}
		
		GRow putContext = new GRow();
		putContext.addText(product);
		putContext.addText(serverFolder);
		String remoteId = ft_.prepareNewFile( putContext, localFile.getName(), overwrite );
		if ( remoteId==null ) {
			// The remoteId returns as null when the server could not prepare
			// the transfer; response code 1500 means the destination file
			// already exists on the server.
			String respCode = (String)ft_.getResult("rc");
			// A null result from getResult("rc") would throw here. Code 1500 is kept apart so
			// callers can ask the user and then retry with overwrite set to true.
			if ( respCode.equals("1500") ) {
				rc_ = FILETRAN_FILE_EXISTS;  // Special handling of specific existing file instance.
				message_ = "putFile: File Exists, Need Overwrite Confirmation.";
			}
			else {
				rc_ = -1;
				message_ = "putFile: Error preparing server for receive.";
			}
			// The input stream opened above must be closed on this early return, because the main
			// path's close is never reached from here.
			try { bis.close(); } catch (IOException ignored) { }
			return rc_;
		}
		
		if ( rc_==0 ) {
			for (int blockCnt = 0; blockCnt < totalBlocks && rc_==0; blockCnt++) {
				long bytesLeft = localFileLength - bytesSent;
				if ( bytesLeft < chunkSize ) {
					// chunkSize only shrinks here and stays shrunk, so the final block takes the
					// remaining bytes, and any extra blocks after it would be zero length.
					chunkSize = bytesLeft;
				}
				buffer = new byte[(int)chunkSize];
				try {
					// A single read may return fewer bytes than asked for even before end of file.
					// Any short read ends the upload with rc -1 and the upload is then cancelled.
					if ( bis.read(buffer)==chunkSize ) {
						// The CRC is computed over exactly the bytes handed to putFileBlock and in
						// the same order. The server checks it on commit, and a response code of
						// 1518 means the checksums differ.
						filecrc.update(buffer, 0, (int)chunkSize);
						rc_ = ft_.putFileBlock( localFile.getName(), remoteId, blockCnt, buffer, putContext );
						bytesSent += chunkSize;
					}
					else {
						rc_ = -1;
						message_ = "putFile: Unexpected Read Length.";
					}
				}
				catch (IOException ioe) {
					rc_ = -1;
					message_ = "putFile: I/O Error Reading Local File.";
				}
			}
			try { bis.close(); } catch (IOException ignored) { }

			// Now if all parts were sent, we commit the file to the
			// server.
			if ( rc_==0 ) { 
				ft_.setCRC(filecrc);
				rc_ = ft_.commitUpload( localFile.getName(), remoteId, putContext );
				if ( rc_==0 ) {
					// Check the response code from the server.
					String respCode = (String)ft_.getResult("rc");
					if ( respCode.equals("1518") ) {
						rc_ = -1;
						message_ = "putFile: transferred file failed consistency check.";
					}
					else {
						message_ = ft_.getResponseMessage();
					}
				}
				else {
					message_ = ft_.getResponseMessage();
				}
			}
			else {
				// Any failure during the block loop cancels the prepared upload on the server, so
				// no partial file is committed.
				ft_.cancelUpload( localFile.getName(), remoteId, putContext );
			}
		}
		else {
			message_ = ft_.getResponseMessage();
		}
		return rc_;
	}


	/**
	 * Return a reference to the result of the requested download or
	 * list operation.
	 */
	public Object getResult() {
		return ft_.getResult();
	}
	
	/**
	 * Return the result of the last operation, 0 indicates success.
	 */
	public int getResultCode() { return rc_; }

	/**
	 * Return the text message describing the result of the last 
	 * operation.
	 */
	public String getMessage() { return message_; }
	private void clearMessage() { setMessage(""); }
	public void setMessage(String msg) {
		if (msg == null) message_ = "";
		else message_ = msg;
	}

	
	private boolean deleteLocalFile( File file ) {

		// A null or already missing file counts as deleted. false comes only from a failed delete
		// of an existing file.
		if ( file == null ) return true;
		
		if ( !file.exists() ) {
			return true;
		}
		
		return file.delete();
	}

	
	/**
	 * deleteFile: delete current file from server
	 */
	public int deleteFile(String remoteFilename) {
		rc_ = 0;
		clearMessage();
		lastOp_ = DELETEFILE;

		rc_ = ft_.deleteFile( remoteFilename );
		message_ = ft_.getResponseMessage();

		return rc_;
	}
	

	/**
	 * getHistory: download file transfer history for the given parameters.
	 */
	public int getHistory(GRow historyParms) {
		rc_ = 0;
		clearMessage();
		lastOp_ = GETHISTORY;
		rc_ = ft_.getHistory(historyParms);
		message_ = ft_.getResponseMessage();
		return rc_;
	}

	
	/**
	 * Move a downloaded/temporary file from the module's internal
	 * cache to a saved location.
	 */
	private int moveLocalFile( File srcFile, File dstFile ) {
		BufferedInputStream bis = null;
		BufferedOutputStream bos = null;
		// A failed directory creation sets rc and the message but does not return. The copy is
		// still attempted, and the later open of the output file normally fails and replaces the
		// message.
		if ( !prepareDestination( dstFile.getAbsoluteFile().getParentFile() ) ) {
			rc_ = -1;
			message_ = "moveLocalFile: Could not create path to destination: "
			          + dstFile.getPath();
		}

		try {
			bis = new BufferedInputStream( new FileInputStream(srcFile) );
		}
		catch (IOException ioe) {
			rc_ = -1;
			message_ = "moveLocalFile: Could not read source file: "
		          + srcFile.getPath();
			// The temporary download is deleted on every failure path here. After a failed save
			// the file has to be downloaded again before saveFile can succeed.
			deleteLocalFile( srcFile );
			return rc_;
		}


		try {
			bos = new BufferedOutputStream( new FileOutputStream( dstFile ) );
		}
		catch (IOException ioe) {
			rc_ = -1;
			message_ = "moveLocalFile: Could not create output file "
			          + dstFile.getPath();
			try { bis.close(); } catch (IOException ignored3) { }

			deleteLocalFile( srcFile );
			return rc_;
		}
		
		// Get input byte
		int ch;
		
	    try {
	      while ((ch = bis.read()) != -1) {

	        bos.write(ch);
	      }
	      bos.flush();
	    }
	    catch (IOException ioe) {
			rc_ = -1;
			message_ = "moveLocalFile: I/O Error moving file to "
		          + dstFile.getAbsolutePath();
			// Both streams are closed, and the temporary file and the partial destination are each
			// deleted in a finally block, so no partial copy is left behind.
			try { bis.close(); } catch (IOException ignored3) { } finally { deleteLocalFile( srcFile ); }
			try { bos.close(); } catch (IOException ignored2) { } finally { deleteLocalFile( dstFile ); }
			return rc_;
	    }

		try {
			bis.close();
		}
		catch (IOException ioe) {
			// This isn't fatal.
			message_ = "moveLocalFile: I/O Exception closing temporary file.";
		}
		finally {
			// The temporary file is deleted even when closing it fails. That makes this a move,
			// and a second saveFile without a new download will fail.
			if ( !deleteLocalFile( srcFile ) ) {
				// This isn't fatal.
				message_ = "moveLocalFile: Failed to delete temporary file.";
			}			
		}

		// The output is closed only after the source has been deleted. If this close fails, the
		// destination is removed too and the data survives in neither place.
		try {
			bos.close();
		}
		catch (IOException ioe) {
			rc_ = -1;
			message_ = "moveLocalFile: Error saving output file: "
		          + dstFile.getPath();
			deleteLocalFile( dstFile );
		}
		
		return rc_;
	}


	
	/**
	 * Set up path and any other infrastructure required for an open stream.
	 */
	protected boolean prepareDestination( File folder ) {
		if ( !folder.exists() ) {
			return folder.mkdirs();
		}
		return true;
	}


	/**
	 * Open and read errors are swallowed. The checksum of the bytes read so far is returned, which
	 * is 0 for a missing file, so a CRC mismatch reports these cases.
	 */
	protected long getCRC(String filename) {
		   FileInputStream fis;
		   BufferedInputStream bis;

		   CRC32 checksum = new CRC32();

		   try {
		      File fileObject = new File(filename);
		      long filesize = fileObject.length();

		      fis = new FileInputStream(filename);
		      bis = new BufferedInputStream(fis);

		      byte[] buffer = new byte[4096];
		      int bytesRead = (-1);

		      while ((bytesRead = bis.read(buffer)) != -1) {
		         checksum.update(buffer, 0, bytesRead);
		      }

		      bis.close();
		   }
		   catch (FileNotFoundException e) {
		      // Do nothing
		   }
		   catch (IOException e) {
		      // Do nothing
		   }

		   return checksum.getValue();
	}


	
	
}
