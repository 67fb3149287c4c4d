package exc.client;

/** This class represents an exception thrown by the remote procedure call
 *  framework. 
*/

public class WCRemoteProcletException extends Exception
{
	private int						result_;
	private WCProcletResponse			resp_;

	///////////////////////////////////////////////////////////////////////////
	public WCRemoteProcletException()
	{
		super();
		result_		= -1;
	}
	///////////////////////////////////////////////////////////////////////////
	public WCRemoteProcletException(String message)
	{
		super(message);
		result_		= -1;
	}
	///////////////////////////////////////////////////////////////////////////
	public WCRemoteProcletException(String message, int result)
	{
		super(message);
		result_		= result;
	}
	///////////////////////////////////////////////////////////////////////////
	public WCRemoteProcletException(String message, int result, WCProcletResponse resp)
	{
		super(message);
		result_		= result;
		// Only this constructor sets the response. With the others, getResponse() returns null.
		resp_		= resp;
	}
	/** Gets the result code from the remote procedure call. 
	 * @return int - result code. <CR>
	 */
	///////////////////////////////////////////////////////////////////////////
	public int getResultCode()
	{
		return result_;
	}
	/** Gets the response object if there is one. 
	 * @return WCProcletResponse or null. <CR>
	 */
	///////////////////////////////////////////////////////////////////////////
	public WCProcletResponse getResponse()
	{
		return resp_;
	}
}
