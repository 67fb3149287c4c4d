package exc.client;

import exc.com.WCBufferException;
import exc.com.WCBufferedStream;
import exc.com.WCObjectStream;

/**
 * The response to a request.
 * <br><br>
 * This class is derived from the class WCProcletData.  Therefore, it may send and receive data using name/value
 * pairs.  This object however has additional methods to extract return codes
 * and error message Strings that are particular to the request.
 *
 * @see exc.client.WCProcletData
 */
public class WCProcletResponse extends WCProcletData implements WCObjectStream {
  protected int rc_ = 0;
  /**
   * Starts at -1, while reset sets it to 0. A reset response differs from a new one here.
   */
  protected int rc2_ = -1;
  protected String msg_ = "";

/**
 * Initialize this object from buffered data. This method is called internally when the
 * data needs to be buffered into a WCProcletResponse object.
 * <p> Note that this is an internal method that is not intended to be called by user application
 * classes.
 * @exception WCBufferException If an error occurred unbuffering the sting.</br>
 * @see exc.com.WCBufferedStream
 * @see exc.com.WCObjectStream
 */
  public void fromStream(WCBufferedStream stream) throws WCBufferException {
    // Read order (class name, rc, rc2, message, then pairs) must match toStream.
    stream.unbufferClassName();
    rc_ = stream.unbufferInt();
    rc2_ = stream.unbufferInt();
    msg_ = stream.unbufferString();
    // The name-value pairs come last, as one nested block.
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
    // The initial buffer size is 32768.
    WCBufferedStream stream = new WCBufferedStream(32768);
    stream.bufferClassName(this);
    stream.bufferInt(rc_);
    stream.bufferInt(rc2_);
    stream.bufferString(msg_);
    // The base-class pairs are nested as one block after the result codes and message.
    stream.buffer((super.toStream().toBytes()));
    return stream;
  }

  /**
    * Returns the result code set by the request.
    * @return The result code associated with this request.
    */
    public int getResultCode()
    {
        return rc_;
    }

  /**
    * Returns the secondary result code set by the request.
    * @return The secondary result code associated with this request.
    */
    public int getSecondaryResultCode()
    {
        return rc2_;
    }

  /**
    * Returns a message, if any, set by the request.
    * @return A String message associated with the request.  If no message is set, this method will return
    * an empty String.
    */
    public String getMessage()
    {
        return msg_;
    }


    /**
    * Returns <I>true</I> if the request has set a zero result code.
    * @return <I>true</I> if the result code is zero, <I>false</I> otherwise.
    */
    public boolean isSuccessful()
    {
        boolean ret = false;
        // Only the primary code is checked. A nonzero secondary code still counts as success.
        if (rc_ == 0)
        {
            ret = true;
        }
        return ret;
    }


  /**
    * Sets both result codes to zero and the message to an empty String.  This also
    * clears all name/value pairs (WCNameValue objects) that have been added to this object.
    */
    public void reset()
    {
        this.rc_ = 0;
        this.rc2_ = 0;
        this.msg_ = "";
        // Truncating the vector drops every name-value pair.
        this.setSize(0);
    }

  /**
    * Sets the result code associated with this object to <I>result</I>.
    * @param result The value used to set the result code.
    */
    public void setResult(int result)
    {
        this.rc_ = result;
    }

  /**
    * Sets the secondary result code associated with this object to <I>secondaryResult</I>.
    * @param secondaryResult The value used to set the secondary result code.
    */
    public void setSecondaryResult(int secondaryResult)
    {
        this.rc2_ = secondaryResult;
    }

  /**
    * Sets the message associated with the result.
    * @param message The String used to set the message.
    */
    public void setMessage(String message)
    {
        this.msg_ = message;
    }



}
