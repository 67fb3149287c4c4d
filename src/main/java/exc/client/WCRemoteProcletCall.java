package exc.client;

import com.ms.security.PermissionID;
import com.ms.security.PolicyEngine;

import exc.com.GRow;
import exc.com.GUtil;
import exc.com.WCBufferException;
import exc.com.WCBufferedStream;

import java.io.IOException;
import java.net.URL;

import netscape.security.PrivilegeManager;

/** This class provides methods for calling remote procedures.
 */
public class WCRemoteProcletCall
{
	static	final	boolean	debug	= false;
	
	// Server Requests
	public static final String BATCH_REQUEST = "$batch$";

	protected			boolean					batchMode_;
	protected			WCVector				batchCalls_;
	protected			String					userid_;

	protected 			String					password_;
	protected			WCCommunication			comm_;

	protected			WCRemoteProcletException	lastException_;
	protected			WCProcletResponse			lastResponse_;
	protected			WCVector					lastBatchResponse_;
	
	private 			String					name_;
	private 			int						auth_;
	private 			int						packetSize_;
	private 			int						passwordAttempts_;
	private				GProgressInt			progress_;
	private				GNotifyInt				notify_;
	private				String					logonAsUserid_;
	private				String					langCode_;
	private				String					session_;
	private				int						companyId_;
		
	///////////////////////////////////////////////////////////////////////////
	protected WCRemoteProcletCall(URL codeBase, String serverProgram)
	{
		name_			= this.getClass().getName();
		auth_			= 0;
		packetSize_		= 0;
		progress_		= null;							// defaults to no notification
		notify_			= null;
		langCode_		= "";
		companyId_		= -1;
		
		comm_			= new WCUrlCommunication(codeBase, serverProgram);
		userid_			= "";
		password_		= "";
		batchMode_		= false;
		batchCalls_		= null;

		lastResponse_		= null;
		lastException_		= null;

		lastBatchResponse_	= null;
		logonAsUserid_		= "";
	}
	///////////////////////////////////////////////////////////////////////////
	protected WCRemoteProcletCall(String server, int port)
	{
		name_			= this.getClass().getName();
		auth_			= 0;
		packetSize_		= 0;
		progress_		= null;							// defaults to no notification
		notify_			= null;
		langCode_		= "";
		companyId_		= -1;
		
		comm_			= new WCSocketCommunication(server, port);
		userid_			= "";
		password_		= "";
		batchMode_		= false;
		batchCalls_		= null;

		lastResponse_		= null;
		lastException_		= null;

		lastBatchResponse_	= null;
		logonAsUserid_		= "";
	}
	/** Checks to see if the session has particular privs.
	 * @param auth privs to check <CR>
	 * @return true if sender has privs, else false.
	 */
	///////////////////////////////////////////////////////////////////////////
	public boolean amI(int auth)
	{
		// Both sides are bit masks, so this is true when any one requested bit is set, not all of
		// them; amI(0) is always false.
		return (auth & auth_) != 0;
	}
	/** Returns the host we are connected to or blank if none.
	 * @return String - host name <CR>
	 */
	///////////////////////////////////////////////////////////////////////////
	public String getHost()
	{
		return comm_ != null ? comm_.getHost() : "";		
	}
	/** Invokes the remote procedure.
	 * @param request request describing the remote service to invoke <CR>
	 * @return int - result code. Value inspected to determine whether 
	 * 		  remote procedure was invoked successfully.  
	 * 		  <CR> <CR>
	 * 		  Typical return values are: <CR> <CR>
	 * 	      0     Success                                            <CR>
	 * 		  1     Cancelled by user                                  <CR>
	 * 		  2     Unable to connect to server                        <CR>
	 * 		  1250  Network error                                      <CR>
	 * 		If the return value is non-zero then the following methods give more 
	 * 		information about the remote procedure failure:<CR>
	 * 		  getException()  -  returns a WCRemoteProcletException Object <CR>
	 *        getText()           -  returns the error message                 <CR>
	 *        getResult()         -  returns the actual result (if any)        <CR>
	 */
	///////////////////////////////////////////////////////////////////////////
	public int invoke(WCProcletRequest request)
	{
		return invoke(request, batchMode_);
	}
	///////////////////////////////////////////////////////////////////////////
	public int invoke(WCProcletRequest request, boolean  batchMode)
	{
		int		rc;

		rc = 0;

		try
		{
			// The batchMode argument decides whether to queue or send, but the catch block below
			// tests the batchMode_ field instead. invokeBatch passes false while batchMode_ is
			// still true, so a failed batch send is handled on the batch branch.
			if (batchMode == false)
			{
				clearResponses();
				
				lastResponse_ = call(request, false);
			}
			else
			{
				// Queues the request without sending it, so rc stays 0. This needs a prior
				// startBatch(), because batchCalls_ is null until then.
				batchCalls_.addElement(request);
			}
		}
		catch(WCRemoteProcletException ex)
		{
			if (batchMode_ == false)
			{
				lastResponse_		= ex.getResponse();
			}
			else
			{
				if (ex.getResponse() != null)
				{
					// On a failed call in batch mode, the per-call responses are pulled from the
					// "result" entry of the reply, if the exception carried one.
					lastBatchResponse_	= (WCVector) ex.getResponse().get("result");
				}
			}
			rc					= ex.getResultCode();					
			lastException_		= ex;		
		}

		return rc;
	}
	///////////////////////////////////////////////////////////////////////////
	public int invokeBatch()
	{
		int		rc;		

		rc = 0;

		try
		{
			WCProcletRequest request;

			// All queued requests go to the server in one "$batch$" request, under the key
			// "batch".
			request	= new WCProcletRequest(BATCH_REQUEST);

			request.add("batch", batchCalls_);
		
			rc = invoke(request, false);

			// A zero rc only means the batch request itself succeeded. The loop below sets rc to
			// -1 on the first call in the batch that failed, so the caller cannot tell which call
			// failed from rc alone.
			if (rc == 0)
			{
				lastBatchResponse_	= (WCVector) lastResponse_.get("result");
				
				dbg("lastBatchResponse Vector size=" + String.valueOf(lastBatchResponse_.size()));
				
				// examine vector and determine return code
				for (int i=0; i < lastBatchResponse_.size(); i++)
				{
					WCProcletResponse r2;
					
					r2 = (WCProcletResponse) lastBatchResponse_.elementAt(i);
					
					if (r2.isSuccessful() == false)
					{
						rc = -1;
						break;
					}
				}
			}
		}
		finally
		{
			// Batch mode is always switched off here, even if sending throws, so the next invoke()
			// runs unbatched unless startBatch() is called again.
			batchMode_		= false;			
		}

		return rc;
	}
	///////////////////////////////////////////////////////////////////////////
	public void startBatch()
	{
		batchMode_		= true;

		// Each batch starts with an empty queue, and any earlier results are cleared.
		batchCalls_		= new WCVector();
		
		clearResponses();
	}
	/** Returns the password.
	 * @return String - password <CR>
	 */
	///////////////////////////////////////////////////////////////////////////
	public String getPassword()
	{
		return password_;
	}
	/** Returns the userid.
	 * @return String - userid <CR>
	 */
	///////////////////////////////////////////////////////////////////////////
	public String getUserid()
	{
		return userid_;
	}
	/** Returns the last exception generated.
	 * @return WCRemoteProcletException or null if none<CR>
	 */
	///////////////////////////////////////////////////////////////////////////
	public WCRemoteProcletException getException()
	{
		return lastException_;
	}
	/** Returns the language code.
	 * @return String - language code <CR>
	 */
	///////////////////////////////////////////////////////////////////////////
	public String getLangCode()
	{
		return langCode_;
	}
	/** Sets the language code.
	 * @param langCode language code<CR>
	 */
	///////////////////////////////////////////////////////////////////////////
	public void setLangCode(String langCode)
	{
		// The field is tested, not the argument. After a reply sets langCode_ to null, later calls
		// here do nothing.
		if (langCode_ != null)		// if null means disabled
		{
			langCode_ = langCode;
		}
	}
	/** Returns the exception text if there was one.
	 * @return String - text <CR>
	 */
	///////////////////////////////////////////////////////////////////////////
	public String getText()
	{
		String	s;
		
		if (lastException_ != null)
		{
			s = lastException_.getMessage();
			
			// A message that already holds '~' is taken as wrapped already. Otherwise it is broken
			// into lines of at most 60 characters, joined by '~'.
			if ((s != null) && (s.indexOf('~') < 0))
			{
				s = wordWrap(0, s, 60);
			}
		}
		else
		{
			s = "";
		}

		return s;		
	}
	/** Returns the results.
	 * @return Object - data result set or object returned by the remote procedure <CR>
	 */
	///////////////////////////////////////////////////////////////////////////
	public Object getResult()
	{
		return getResult("result");		
	}
	///////////////////////////////////////////////////////////////////////////
	public Object getResult(String isomeKey)
	{
		if (lastResponse_ != null)
		{
			return lastResponse_.get(isomeKey);
		}
		else
		{
			// With no single response, this falls back to the first entry of the batch responses.
			return getResult(0, isomeKey);		// look in batch response zero
		}
	}
	///////////////////////////////////////////////////////////////////////////
	public Object getResult(int isomeIndex)
	{
		return getResult(isomeIndex, "result");		
	}
	/** Returns the result set returned by the last batch call.
	 * @param isomeIndex the index into the batch results <CR>
	 * @return Object - result set <CR>
	 */
	///////////////////////////////////////////////////////////////////////////
	public Object getResult(int isomeIndex, String isomeKey)
	{
		Object retVal;

		retVal = null;

		if (lastBatchResponse_ != null)
		{
			WCProcletResponse resp;

			// Throws if isomeIndex is outside 0 to getLastBatchIndex().
			resp = (WCProcletResponse) lastBatchResponse_.elementAt(isomeIndex);

			retVal = resp.get(isomeKey);
		}
		else
		{
			// Only index 0 maps onto a single unbatched response.
			if ((isomeIndex == 0) && (lastResponse_ != null))
			{
				retVal = getResult(isomeKey);
			}
		}

		return retVal;
	}
	/** Returns the secondary result code from remote. This is a secondary value which
		sometimes accompanies the primary result code.
	 * @return int - secondary result code, or -1 if there is no response <CR>
	 */
	///////////////////////////////////////////////////////////////////////////
	public int getSecondaryResultCode()
	{
		int retVal;

		retVal = -1;

		if (lastResponse_ != null)
		{
			retVal = lastResponse_.getSecondaryResultCode();
		}

		return retVal;
	}
	/** Returns the last result set that was returned in the batch.
	 * @return int - last index <CR>
	 */
	///////////////////////////////////////////////////////////////////////////
	public int getLastBatchIndex()
	{
		int retVal;

		retVal = -1;

		if (lastBatchResponse_ != null)
		{
			retVal = lastBatchResponse_.size() - 1;
		}

		return retVal;
	}
	/** Returns the client session id.
	 * @return a string representing the id <CR>
	 */
	///////////////////////////////////////////////////////////////////////////
	public String getClientSession()
	{
		String retVal;
		
		retVal = null;
		
		if (session_ != null)
		{
			String components[],i[];
			
			// session_ holds '^'-separated entries of the form KEY~value, and the value of the
			// CLIENT entry is returned. For example, "CLIENT~abc^X~1" gives "abc".
			components = GUtil.getTokens(session_, '^');
            
			for (int j=0; j<components.length; j++)
            {
                i = GUtil.getTokens(components[j], '~');

				if ((i.length > 0) && (i[0].equals("CLIENT") == true))
				{
					retVal = i[1];
					break;
				}
            }
		}
		
		return retVal;
	}
	/** Sets the client session id attached to the request (optional).
	 * @param id session id created by calling client <CR>
	 */
	///////////////////////////////////////////////////////////////////////////
	public void setClientSession(String id)
	{
		if (id != null)		
		{
			// This replaces the whole session string, so any other entries sent back by the server
			// are dropped.
			session_ = "CLIENT~" + id;
		}
	}
	/** Sets the company id attached to the request (optional).
	 * @param companyId company id<CR>
	 */
	///////////////////////////////////////////////////////////////////////////
	public void setCompanyId(int companyId)
	{
		companyId_ = companyId;		
	}
	/** Sets the packet size and the GProgressInt that is told about the
	 * 	progress of the packet being received.
	 * @param	isomePacketSize - packet size sent with the request*
	 * @param   isomeProgress - a class which handles progress of the packet being received*
	  <CR>*/
	///////////////////////////////////////////////////////////////////////////
	public void setProgress(int isomePacketSize, GProgressInt isomeProgress)
	{
		// A negative size is ignored, and so is the progress handler passed with it. The handler
		// is reset after every call.
		if (isomePacketSize >= 0)			// must be a sane value
		{
			progress_ 			= isomeProgress;
			packetSize_			= isomePacketSize;
		}
	}
	/** Specifies a callback interface to call with notification messages
	 *  @param	isomeNotify message callback class*
	  <CR>*/
	///////////////////////////////////////////////////////////////////////////
	public void setNotify(GNotifyInt isomeNotify)
	{
		notify_ = isomeNotify;
	}
	/** Sets the password that will be used for validation during a remote call.
	 * @param password Password to use. <CR> 
	 */
	///////////////////////////////////////////////////////////////////////////
	public void setPassword(String password)
	{
		if (password != null)
		{
			password_			= password;			
		}
		else
		{
			password_			= "";			
		}
	}
	/** Sets the userid that will be used for validation during a remote call.
	 * @param userid User id to use. <CR> 
	 */
	///////////////////////////////////////////////////////////////////////////
	public void setUserid(String userid)
	{
		if (userid != null)
		{
			userid_				= userid;			
		}
		else
		{
			userid_				= "";			
		}
	}
	/** Sets the userid that the userid set by the setUserid() call
	 *  logs on as at the server. The password set by setPassword() is sent with this call.<CR>
	 * @param logonAsUserid Logon as id to use. <CR> 
	 */
	///////////////////////////////////////////////////////////////////////////
	protected void setLogonAsUserid(String logonAsUserid)
	{
		if (logonAsUserid != null)
		{
			logonAsUserid_	= logonAsUserid;			
		}
		else
		{
			logonAsUserid_	= "";
		}
	}
	/** Calls method remote procedure with the given inputs.
	 * The password and userid should have previously been set. <CR>
	 * @param request request to send. <CR>
	 * @param fStayConnected true to keep the connection open after the call. <CR>
	 * @return WCProcletResponse <CR>
	 * @exception WCRemoteProcletException 
	 */
	///////////////////////////////////////////////////////////////////////////				
	protected WCProcletResponse call(WCProcletRequest request, boolean fStayConnected) throws WCRemoteProcletException
	{
		WCProcletResponse response;
		response = null;
		
		// When GUtil.ns is set, calls from all instances of the same class run one at a time,
		// because they lock on the class object.
		if(GUtil.ns == true)
		{
			synchronized(this.getClass())
			{
				response = callSync(request, fStayConnected);
			}
		}
		else
		{
			response = callSync(request, fStayConnected);
		}

		return response;
	}
	///////////////////////////////////////////////////////////////////////////
	protected WCProcletResponse callSync(WCProcletRequest request, boolean fStayConnected) throws WCRemoteProcletException
	{
		WCProcletResponse	response;
		WCMessagePacket		packet;
		
		byte[]					data;		

		response			= null;
		packet				= new WCMessagePacket();
		
		packet.setUserid(userid_);
		packet.setPassword(password_);
		packet.setLogonAsUserid(logonAsUserid_);
		packet.setSessionId(((session_ == null)?"":session_));
		packet.setCompanyId(companyId_);
		packet.setObject(request);
		
		packet.setCommMethod(comm_);		
		
		packet.setAuth(auth_);
		packet.setPasswordAttempts(passwordAttempts_);
		packet.setPacketSize(packetSize_);
		packet.setLangCode(langCode_);			

		data = packet.toBytes();

		try
		{
			// Before connecting, the browser's network permission is requested through
			// PolicyEngine when GUtil.ie is set, or PrivilegeManager when GUtil.ns is set. Any
			// failure there becomes a plain exception with result code -1.
			if (!comm_.isConnected())
			{
				try
				{
					if(GUtil.ie == true)
						PolicyEngine.assertPermission(PermissionID.NETIO);
					else if(GUtil.ns == true)
						PrivilegeManager.enablePrivilege("UniversalConnect");
				
				}
				catch(Throwable t)
				{	
					throw new WCRemoteProcletException(name_ + " call: Priviledge not granted.");
				}
				comm_.connect();
			}

			comm_.write(data);

			data = comm_.read(progress_);

			WCBufferedStream us = new WCBufferedStream();			
			if (data != null)
			{
				us.setBuffer(data);
			}
			else
			{
				throw new WCRemoteProcletException(name_ + " call: no data returned.");	
			}

			packet.fromStream(us);
			
			response = (WCProcletResponse)packet.getObject();
			
			// result code 3 means the logon failed; keep the current session state
			if(response.getResultCode() != 3)
			{
				session_			= packet.getSessionId();
				passwordAttempts_	= packet.getPasswordAttempts();
				companyId_			= packet.getCompanyId();

				if (userid_.length() == 0)
				{
					userid_ = packet.getUserid();
				}

				if (packet.getAuth() != 0)
				{
					auth_ = packet.getAuth();
				}

				langCode_ = packet.getLangCode();
			}
			
			// Unsuccessful responses are thrown, carrying the response itself so that invoke() can
			// still expose it.
			if (response.isSuccessful() == false)
			{
				throw new WCRemoteProcletException(response.getMessage(), response.getResultCode(), response);
			}			
			
		}
		catch (WCBufferException ex)
		{
			throw new WCRemoteProcletException(ex.getMessage());
		}
		catch(IOException ex)
		{
			String message;

			// The connection is dropped before the error is classified, so the next call
			// reconnects.
			comm_.disconnect();

			message = ex.getMessage();
			
			if (message == null)
			{
				message = ex.toString();
			}

			// An IOException with the message "CANCEL" becomes result code 1, without a
			// notification.
			if (message.equals("CANCEL"))
			{
				throw new WCRemoteProcletException("CANCEL", 1);
			}
			
			if (notify_ != null)
			{
				GRow	d;

				d = new GRow();
				
				d.setText(0,message);

				notify_.notify(0, d);
			}

			// Messages starting with "Connection refused" or "<null>" (case ignored) map to code
			// 2. Every other I/O error maps to 1250.
			if ((message.toUpperCase().startsWith("CONNECTION REFUSED") == true) ||
				(message.toUpperCase().startsWith("<NULL>") == true))
			{
				throw new WCRemoteProcletException("Connection refused", 2);
			}
			else
			{
				throw new WCRemoteProcletException("Unable to connect.  Network error: " + message, 1250);				
			}
		}
		finally
		{
			// Progress reporting lasts for one call only; the packet size goes back to 0.
			setProgress(0,null);
			
			if (fStayConnected == false)
			{			
				comm_.disconnect();
			}
		}

		return response;
	}
	///////////////////////////////////////////////////////////////////////////
	private void clearResponses()
	{
		lastResponse_		= null;
		lastBatchResponse_	= null;
	}
	///////////////////////////////////////////////////////////////////////////
	public String wordWrap(int offset, String isomeMessage, int isomeLineLength)
	{
		String	retVal;
		
		retVal = "";
		
		if (isomeMessage != null)
		{
			if (isomeMessage.length() > isomeLineLength)
			{
				int j;

				// Searches back from index lineLength-1 for a space; index 0 is never taken as a
				// break. Each break is done by recursion on the rest of the text. Example: with
				// length 10, "aaaa bbbb cccc" becomes "aaaa bbbb~cccc".
				for (j=isomeLineLength-1; j>0; j--)
				{
					if (isomeMessage.charAt(j) == ' ')
					{
						break;
					}
				}

				if (j > 0)
				{
					StringBuffer t;
					
					t = new StringBuffer();
					
					t.append(isomeMessage.substring(0,j));
					t.append('~');
					t.append(wordWrap(offset + j, isomeMessage.substring(j+1), isomeLineLength));

					retVal = t.toString();
				}
				else
				{
					// If there is no space to break at, the long text is returned whole.
					retVal = isomeMessage;
				}
			}
			else
			{
				retVal = isomeMessage;
			}
		}

		return retVal;
	}
	///////////////////////////////////////////////////////////////////////////
	private void dbg(String s)
	{	
	}
}
