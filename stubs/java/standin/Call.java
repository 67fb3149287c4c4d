package standin;

import exc.client.WCMessagePacket;
import exc.com.GRow;

/**
 * Stand-in for the expense server: who is calling, from the packet the client sent.
 */
class Call
{
	final String userid_;
	final String password_;
	final String logonAs_;
	final GRow user_;
	/** the session the packet came with */
	final String sent_;
	String session_;

	Call(WCMessagePacket p, Store store)
	{
		userid_ = p.getUserid().trim();
		password_ = p.getPassword();
		logonAs_ = p.getLogonAsUserid();
		user_ = store.user(userid_);
		sent_ = p.getSessionId();
		session_ = null;
	}

	/** @return true when the caller is a known user with the right password (compared ignoring case) */
	boolean signedOn()
	{
		return user_ != null && user_.getText(Store.U_PASS).equalsIgnoreCase(password_);
	}
}
