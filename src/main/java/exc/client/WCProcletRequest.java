package exc.client;

import exc.com.WCBufferException;
import exc.com.WCBufferedStream;
import exc.com.WCObjectStream;

/**
 * Encapsulates a named request together with its name-value pairs.
 * <br>
 * This class is derived from the class WCProcletData.  Therefore, it may send and receive data using name/value 
 * pairs.
 *
 * @see exc.client.WCProcletData
 */
public class WCProcletRequest extends WCProcletData implements WCObjectStream
{
    /**
     * This stays null after the no-argument constructor. reset sets it to "".
     */
    protected String request_;
    
  /**
    * Creates an instance with a null request name and no name-value pairs.
    */
    public WCProcletRequest()
    {
    }
    
  /**
    * Creates an instance with the name <I>requestName</I> and no name-value pairs.
    */    
    public WCProcletRequest(String requestName)
    {
        this.request_ = requestName;
    }
    
  /**
    * Clears all name-value pairs and sets the request name to <I>requestName</I>.
    *
    * @param requestName The name used to identify the request by the server.
    */
    public void setRequest(String requestName)
    {
        // Must run before the name is set, because reset overwrites request_ with "".
        this.reset();
        this.request_ = requestName;
    }
    
  /**
    * Returns the name used to identify this request.
    *
    * @return The name used to identify this request.
    * @see exc.client.WCProcletRequest#updateRequest(java.lang.String requestName)
    */
    public String getRequest()
    {
        return this.request_;
    }

  /**
    * Sets the request name to the supplied String without clearing the name-value pairs.
    */
    public void updateRequest(String requestName)
    {
        this.request_ = requestName;
    }

/**
 * Initialize this object from buffered data. This method is called internally when the
 * data needs to be buffered into a WCProcletRequest object.
 * <p> Note that this is an internal method that is not intended to be called by user application
 * classes.
 * @exception WCBufferException If an error occurred unbuffering the sting.</br>
 * @see exc.com.WCBufferedStream
 * @see exc.com.WCObjectStream
 */
  public void fromStream(WCBufferedStream stream) throws WCBufferException {
    // This order (class name, request name, then the base data) must match toStream.
    stream.unbufferClassName();
    request_ = stream.unbufferString();
    // Reads the base-class bytes that toStream appended after the request name.
    super.fromStream(stream);
  }

/**
 * Return this object as a buffered stream.
 * <p> Note that this is an internal method that is not intended to be called by user application
 * classes.
 * @see exc.com.WCBufferedStream
 * @see exc.com.WCObjectStream
 * @return A WCBufferedStream reference representing this object.
 */
  public WCBufferedStream toStream() {
    WCBufferedStream stream = new WCBufferedStream();
    stream.bufferClassName(this);
    stream.bufferString(request_);
    // The base-class pairs are nested as one block after the request name.
    stream.buffer((super.toStream().toBytes()));
    return stream;
  }

  /**
    * Clears all name-value pairs and sets the request name to an empty String.
    */    
    public void reset()
    {
        this.request_ = "";
        // Truncating the vector drops every name-value pair.
        this.setSize(0);
    }

}
