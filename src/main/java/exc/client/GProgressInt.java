package exc.client;

/*
 * Interface for callback to notify listener on the progress of a download.
 *
 */
public interface GProgressInt
{

	//
	// ------ F U N C T I O N S ------
	//
    
    /**
     * @param totalBytes the total number of bytes to be transferred.
     * @param byteCount the number of bytes transferred so far
     * 
     * @return true if the transfer should continue; false if it should cancel
     */
    public boolean progress(int totalBytes, int byteCount);
    
}
