package exc.client;

import exc.com.GRow;

/*
 * Interface for callback to notify listener on the progress of a download.
 *
 */
public interface GNotifyInt
{
    /**
     * Values for the type argument of notify; the type decides whether the third info element is a
     * total count (BROADCAST) or an error message text (ERROR).
     */
    public static final int ERROR = 0;
    public static final int BROADCAST = 1;
    
    //
    // ------ F U N C T I O N S ------
    //
    
    /**
     * If this method is called with a type of BROADCAST,
     * The info elements in the GRow are as follows:
     * 1-number (integer), a unique session ID
     * 2-number (integer), the number of bytes/blocks sent
     * 3-number (integer), the total number of bytes/blocks
     * If this method is called with a type of ERROR,
     * The info elements in the GRow are as follows:
     * 1-number (integer), a unique session ID
     * 2-number (integer), the result code
     * 3-text, an error message.
     * @param info the GRow containing the sAMid and progress info
     */
    public void notify(int type, GRow info);
    
}
