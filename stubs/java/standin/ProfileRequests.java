package standin;

import exc.client.WCProcletRequest;
import exc.client.WCProcletResponse;

/**
 * Stand-in for the expense server: the requests of profile, options, preparers, smart lists, password, registration, forgotten id.
 */
class ProfileRequests implements Requests.Handler
{
	final Requests base_;
	final Store store_;

	ProfileRequests(Requests base)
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
