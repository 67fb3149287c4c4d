package exc.client;

import java.io.IOException;
import java.net.Socket;

/**
 *	Handles reading and writing of messages over a socket to the server.
 *	Each message travels in the blocks of WCMessageOutputStream / WCMessageInputStream.
 */
public class WCSocketCommunication implements WCCommunication {
	protected String host_;
	protected int port_;
	protected Socket socket_;
	protected WCMessageInputStream in_;
	protected WCMessageOutputStream out_;

	/**
	 *	Constructor; does not connect yet.
	 *	@param host The server's host name.
	 *	@param port The server's port.
	 */
	public WCSocketCommunication (String host, int port) {
		host_ = host;
		port_ = port;
	}

	/**
	 *	Connects to the server.
	 */
	public void connect () throws IOException {
		// Call connect before read or write: in_ and out_ are only set here.
		socket_ = new Socket (host_, port_);
		in_ = new WCMessageInputStream (socket_.getInputStream ());
		out_ = new WCMessageOutputStream (socket_.getOutputStream ());
	}

	/**
	 *	Drops the connection.
	 */
	public void disconnect () {
		try {
			if (socket_ != null)
				socket_.close ();
		}
		catch (IOException e) {
		}
		// Cleared even when close fails, so isConnected reports false afterwards.
		socket_ = null;
	}

	public byte[] read () throws IOException {
		return read (null);
	}

	/**
	 *	Reads one message, calling back the progress for each block.
	 */
	public byte[] read (GProgressInt progress) throws IOException {
		in_.receive (progress);
		return in_.getBuffer ();
	}

	public void write (byte[] data) throws IOException {
		out_.send (data, 0);
	}

	public boolean isConnected () {
		// Once connected, a socket still reports isConnected true after close, so isClosed is
		// checked as well.
		return socket_ != null && socket_.isConnected () && !socket_.isClosed ();
	}

	public String getHost () {
		return host_;
	}
}
