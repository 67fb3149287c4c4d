package exc.client;

/** 
 * APPLET2 Specific exception for exceptions encountered decoding and
 * encoding Base64 strings.
 * 
 **/

public class WCBase64Exception extends Exception
{
    /**
     * Stays -1 unless the (message, result_code) constructor sets it, so getResultCode returns -1
     * when no code was supplied; an explicit -1 looks the same.
     */
    int result_ = -1;
    
    //
    // ------ C O N S T R U C T O R S ------
    //
    
    /**
     * Constructor with no message or return code.
     */
    public WCBase64Exception()
    {
        super();
    }
    
    /**
     * Create a new exception with a message string.
     * @param message A message that further describes the reason the Exception was thrown.
     */
    public WCBase64Exception(String message)
    {
        super (message);
    }
    
    /**
     * Create a new exception with specified return code and message.
     * 
     * @param message A message that further describes the reason the Exception was thrown.
     * @param result_code A specific result_code associated with the message.
     */
    public WCBase64Exception(String message, int result_code)
    {
        super(message);
        result_ = result_code;
    }
    
    /**
     * @return the result code associated with this exception.
     */
    public int getResultCode()
    {
        return result_;
    }
}
