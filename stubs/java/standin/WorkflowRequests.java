package standin;

import exc.client.WCProcletRequest;
import exc.client.WCProcletResponse;

/**
 * Stand-in for the expense server: the requests of submit, approve, reject, unlock and post-audit.
 */
class WorkflowRequests implements Requests.Handler
{
	final Requests base_;
	final Store store_;

	WorkflowRequests(Requests base)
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
