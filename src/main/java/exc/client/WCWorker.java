package exc.client;

import exc.com.WCBufferException;
import exc.com.WCBufferedStream;
import exc.com.WCObjectStream;

/**
 * A worker is identified by its user id. Its stream starts with a version byte so older layouts
 * can still be read.
 */
public class WCWorker implements WCObjectStream {
	/**
	 * Version 2 added empNo_ and emailAddress_ to the end of the stream. Version 1 streams lack
	 * them.
	 */
	private static final byte VERSION = 2;
	private String userId_;
	private String lastName_ = "";
	private String firstName_ = "";
	private String middleInitial_ = "";
	private String emailAddress_ = "";
	private String empNo_ = "";
	private String uid_ = "";
	
	private int role_;
	private boolean resolved_ = false;
	private int level_ = 0;

	/**
	 * Holds the version read by fromStream. toStream always writes VERSION, so a worker read from
	 * a version 1 stream is written back as version 2 with its current empNo_ and emailAddress_.
	 */
	private byte version_;

	/**
	 	Default Constructor
	 */

	public WCWorker () {
		
	}

	/**
		Simple constructor
		@param	pUserId	The user Id.
		@param	pRole	The role of this worker. Has not yet been resolved.
	 */

	public	WCWorker (String pUserId, int pRole) {
		// resolved_ stays false and the name fields stay "".
		userId_ = pUserId;
		role_ = pRole;
	}

	/**
		Complete constructor for creating a worker.
		@param  pUserId	 			Userid
		@param  pRole	 			Role.
		@param  pFirstName			First name.
		@param	pMiddleInitial		Middle initial.
		@param	pLastName			Last name.
		@param	pEmpNo			Employee Number.
		@param	pUid			UID.
		@param	pEmailAddress		Email address.
	 */

	public	WCWorker (
		String pUserId, 
		int pRole, 
		String pFirstName, 
		String pMiddleInitial, 
		String pLastName,
		String pEmpNo,
		String pUid,
		String pEmailAddress) {

	  	userId_ = pUserId;
	  	role_ = pRole;
	  	firstName_ = pFirstName;
	  	middleInitial_ = pMiddleInitial;
	  	lastName_ = pLastName;
		empNo_ = pEmpNo;
		uid_ = pUid;
		emailAddress_ = pEmailAddress;
		// Only this constructor marks the worker resolved.
		resolved_ = true;
	}

	/**
		Uses the buffered stream to set the object values.
		@param	buff	The buffered stream
		@exception	WCBufferException If error parsing the stream.
	 */

	public WCWorker (WCBufferedStream buff) throws WCBufferException {
		fromStream (buff);
	}

	/**
		Uses the buffered stream to set the object values.
		@param pBuff The buffered stream
		@exception WCBufferException If error parsing the stream.
	 */

	public void fromStream (WCBufferedStream pBuff) throws WCBufferException {
		
		// Fields are read in exactly the order toStream writes them. Reordering either side breaks
		// the other.
		pBuff.unbufferClassName ();
		version_ = pBuff.unbuffer ();
		userId_ = pBuff.unbufferString ();
		role_ = pBuff.unbufferInt ();
		level_ = pBuff.unbufferInt ();
		resolved_ = pBuff.unbufferBoolean ();
		uid_ = pBuff.unbufferString ();
		lastName_ = pBuff.unbufferString ();
		firstName_ = pBuff.unbufferString ();
		middleInitial_ = pBuff.unbufferString ();

		// Version is used to support older version of this class being passed into the server.
		// The reason was that we added 2 fields.
		if (version_ > (byte) 1)
		{
			empNo_ = pBuff.unbufferString ();
			emailAddress_ = pBuff.unbufferString ();
		}

	}

	/**
		Converts the object to a buffered stream.
		@return	The object as a buffered stream.
	 */

	public WCBufferedStream toStream () {

		WCBufferedStream str = new WCBufferedStream (128);
		
		str.bufferClassName (this);
		// Record version
		str.buffer (VERSION);
		// userId_ is trimmed only when written. A worker from the default constructor that never
		// ran fromStream has a null userId_, which throws NullPointerException here.
		str.bufferString (userId_.trim ());
		str.bufferInt (role_);
		str.bufferInt (level_);
		str.bufferBoolean (resolved_);
		str.bufferString (uid_);
		str.bufferString (lastName_);
		str.bufferString (firstName_);
		str.bufferString (middleInitial_);

		str.bufferString (empNo_);
		str.bufferString (emailAddress_);
		

		return (str);
	}

	//	////////////////////////////////////////////////////////////////////////////////////////
	//	//////////////////////////////// PUBLIC METHODS //////////////////////////////////////// 
	//	////////////////////////////////////////////////////////////////////////////////////////

	public boolean equals (Object pWCWorker) {
		if (pWCWorker instanceof WCWorker) {
			WCWorker worker = (WCWorker) pWCWorker;

			// Compares only the user id, ignoring case, so "ABC" equals "abc". Every other field
			// is ignored.
			return userId_.equalsIgnoreCase (worker.getUserId ());
		}
		
		return false;
	}

	/**
		Gets the employee Number
		@return the Number
	*/

	final public String getEmpNo () {
		return (empNo_);
	}
	
	/**
		Gets the Email Address
		@return the Email Address
	*/

	final public String getEmailAddress () {
		return (emailAddress_);
	}

	/**
		Gets the userId
		@return the userId.
	 */

	final public String getUserId () {
		return (userId_);
	}

	/**
		Gets the first name
		@return the first name.
	 */

	final public String getFirstName () {
		return (firstName_);
	}

	/**
		Gets the full name
		@return the full name.
	 */

	final public String getFullName () {
		// An empty middle initial leaves two spaces: "Ann", "", "Lee" gives "Ann  Lee".
		StringBuffer b = new StringBuffer(64);
		b.append (firstName_);
		b.append (" ");
		b.append (middleInitial_);
		b.append (" ");
		b.append (lastName_);
		return (b.toString ());
	}

	/**
		Gets the middle initial
		@return the middle initial.
	 */

	final public String getMiddleInitial () {
		return (middleInitial_);
	}

	/**
		Gets the last name
		@return the last name.
	 */

	final public String getLastName () {
		return (lastName_);
	}

	/**
		Gets the role
		@return the role.
	 */

	final public int getRole () {
		return (role_);
	}

	/**
		Gets the uid
		@return the uid.
	 */

	final public String getUID () {
		return (uid_);
	}

	/**
		Gets the resolved status
		@return resolved status.
	 */

	final public boolean isResolved () {
		return (resolved_);
	}
	
	/**
	 * A null argument keeps the previous value. The email is trimmed, but setEmpNo stores its
	 * value untrimmed.
	 */
	final public void setEmailAddress (String emailAddress) {
		if( emailAddress != null )
			emailAddress_ = emailAddress.trim();
	}

	final public void setEmpNo (String empNo) {
		if( empNo != null )
			empNo_ = empNo;
	}

	/**
		Sets the first name
	 */

	final public void setFirstName (String pFirstName) {
		if (pFirstName != null) {
			firstName_ = pFirstName.trim ();
		}
	}
	
	/**
		Sets the last name
	 */

	final public void setLastName (String pLastName) {
		if (pLastName != null) {
			lastName_ = pLastName.trim ();
		}
	}

	/**
		Sets the middle initial
	 */

	final public void setMiddleInitial (String pMiddleInitial) {
		if (pMiddleInitial != null) {
			middleInitial_ = pMiddleInitial.trim ();
		}
	}
	
	/**
		Set the resolved status
	 */

	final public void setResolved (boolean pResolved) {
		resolved_ = pResolved;
	}

	/**
		Set the uid
	 */

	final public void setUID (String pUID) {
		// Unlike the other setters, this accepts null and does not trim.
		uid_ = pUID;
	}

}
