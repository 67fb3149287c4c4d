package exc.client;

import java.io.IOException;

/**
 * Interface for basic communication functions with the the server.
 * The main purpose of using this interface is to enable sending and
 * receiving using different sockets/protocols.
 *
 */
public interface WCCommunication
{
    /**
     * Open the I/O pipe to the server
     */
    public void connect() throws IOException;
    
    /**
     * Close the I/O pipe to the server
     */
    public void disconnect();
    
    /**
     * Read a packet from the server.
     * 
     * @return a byte array containing the data
     */
    public byte[] read() throws IOException;
    
    /**
     * Read a packet from the server.
     * @param inter progress callback, may be null
     * 
     * @return a byte array containing the data
     */
    public byte[] read(GProgressInt inter) throws IOException;
    
    /**
     * Write a packet to the server
     * @param data the packet to send
     * @throws IOException if the packet cannot be written to the access library
     */
    public void write(byte[] data) throws IOException;
    
    /**
     * Returns true if the communication object has a socket connection to the server.
     * 
     * @return boolean true if I/O objects are setup and a connection is established.
     */
    public boolean isConnected();
    
    /**
     * Returns the name of the host server that is fulfulling requests.
     * 
     * @return String
     */
    public String getHost();
    
}
