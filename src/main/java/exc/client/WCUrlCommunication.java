package exc.client;

import exc.com.WCBufferedStream;

import java.io.BufferedInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;

/**
 *	Handles reading and writing of a URL using a POST request.
 */


public class WCUrlCommunication implements WCCommunication {
	/**
	 * connect() builds this by resolving serverProgram_ against codeBase_. It stays null until
	 * then, so read and write need connect first.
	 */
	protected URL codeBase_;
	protected String serverProgram_;
	protected URLConnection conn_;

	
	static final boolean debug = false;
	/**
	 * Marker that starts the useful part of a response. read drops every byte before it and keeps
	 * it and all bytes after it.
	 */
	static private final byte TUNNELED[] = {'T', 'U', 'N', '='};
	private String name_ = this.getClass().getName();

	
	/**
	 *	Constructor.
	 *	@param codeBase The URL (programs) must be relative to (i.e., the codebase).
	 *	@param serverProgram The server program, relative to the codebase.
	 */
	public WCUrlCommunication (URL codeBase, String serverProgram) {
		super();
		
		//	Validate the parameters.
		if (codeBase == null)
			throw new IllegalArgumentException ("Code base is null.");
		if (serverProgram == null)
			throw new IllegalArgumentException ("Server program is null.");
		
		codeBase_ = codeBase;
		serverProgram_ = serverProgram;
		conn_ = null;
	}


	/**
	 *	Connects to the server.
	 */
	public void connect () throws IOException {
		URL serverProg = new URL (codeBase_, serverProgram_);
		// openConnection only creates the connection object. The request goes out when write or
		// read first asks for a stream.
		conn_ = serverProg.openConnection ();
	}
	
	
	/** 
	 * Drops the connection.
	 */
	public void disconnect () {
		// Only the reference is dropped. The input stream is closed at the end of read.
		conn_ = null;
	}
	
	
	/**
	 *	Gets the host.
	 *	@return The host.
	 */
	public String getHost () {
		// Returns the whole codebase URL, not only the host name.
		return codeBase_.toString();
	}


	/** 
	 * Always returns false.
	 *
	 * @return False.
	 */
	public boolean isConnected() {
		return false;
	}


/**
	 *	Reads bytes from the connection.
	 */
	public byte[] read(GProgressInt progress) throws IOException {
		// The progress argument is ignored.
		return read();
	}


	/**
	 *	Reads bytes from the connection.
	 */
	public byte[] read() throws IOException {
		int c;
		byte b;

		WCBufferedStream inStream = new WCBufferedStream();
		
		//	If we see the tunneled string in the stream, then throw the rest of the data into the buffer.
		boolean tunneled = false;
		int tunnelIndex = 0;
		

		dbg("Waiting to receive response.");
		// Call write before read. Once the input stream is requested the request is sent, and no
		// more output can be added.
		BufferedInputStream in = new BufferedInputStream (conn_.getInputStream());
		
		//	Continue reading bytes while we've got something to read.
		for (c = 0; c != -1; ) {
			c = in.read();
		
			if (c != -1) {
				b = (byte) c;

				//	If marked as tunneled then no longer worry about stripping it off.
				if (tunneled) {
					inStream.buffer(b);
				}

				//	If we are not yet tunneled, and have found a part of the tunnel string, then note that.
				else if (TUNNELED[tunnelIndex] == b) {
					tunnelIndex++;

					//	If the complete tunneled sequence was found, note that, and keep the sequence.
					if (tunnelIndex > TUNNELED.length-1) {
						tunneled = true;
						inStream.buffer(TUNNELED);
					}
				}

				//	If we don't have a full tunneled sequence and found a non-tunneled character, then
				//	start the search over and drop the character.
				else {
					tunnelIndex = 0;
				}
			}				
		}
		
		in.close();
		dbg("Closed connection.");
		dbg("Received " + inStream.size() + " bytes.");
		
		return inStream.toBytes();
	}


	/**
	 *	Writes byte array to the connection.
	 *	@param data The byte array to be written.
	 */
	public void write(byte[] data) throws IOException {
		// doOutput must be set before the connection is made, or URLConnection throws
		// IllegalStateException. For HTTP it also turns the request into a POST.
		conn_.setDoOutput(true);
		conn_.setUseCaches(false);
        DataOutputStream out = new DataOutputStream(conn_.getOutputStream());

        dbg("Sending the data. Length=" + data.length);
		// The output stream is left open. Asking for the input stream in read completes the
		// request.
		out.write(data, 0, data.length);
		out.flush();
		dbg("Flushed the data.");
	}

	
	/**
	 *	Helper function for debug messages.
	 *	@param message The message to send.
	 */
	private void dbg (String message) {
		if (debug)
			System.out.println (name_ + "->" + message);
	}


}
