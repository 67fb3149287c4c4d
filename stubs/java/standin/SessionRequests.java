package standin;

import exc.client.WCProcletRequest;
import exc.client.WCProcletResponse;

/**
 * Stand-in for the expense server: the requests of logon as another user, sessions, help desk, offline, updates.
 */
class SessionRequests implements Requests.Handler
{
	final Requests base_;
	final Store store_;

	SessionRequests(Requests base)
	{
		base_ = base;
		store_ = base.store_;
	}

	public boolean handle(String name, WCProcletRequest q, Call c, WCProcletResponse r) throws Exception
	{
		switch (name)
		{
			default: return false;
		}
	}
}
