package standin;

import exc.client.WCProcletRequest;
import exc.client.WCProcletResponse;
import exc.client.WCVector;
import exc.client.WCWorker;
import exc.com.GRow;
import exc.com.GXHash;
import exc.com.WCBufferedStream;
import exc.com.WCDate;

/**
 * Stand-in for the expense server: the requests of submit, approve, reject, unlock and post-audit.
 * Each item's route is kept in the collection "route", a row named by the work id with rows
 * [userid, role (2 approver, 8 copy, 32 processor), "Y" once the person has acted]. A submitted
 * item (SUBM) waits for its approver (I_APPR), the route's approvers in turn; once the last one
 * approves it is APPR and waits for a processor (a user with role 32), who completes it (COMP).
 * Card transactions applied to a report are kept in "cards", rows [key, work id].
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
			case "submit": submit(q, c, r, "SUBM"); return true;
			case "prepare": submit(q, c, r, "PREP"); return true;
			case "approve": r.add("result", approve(q, c)); return true;
			case "reject": r.add("result", reject(q, c)); return true;
			case "passcheck": passCheck((GRow) q.get("parm"), c, r); return true;
			case "postaudit": postAudit(q, c); return true;
			case "sendmail": store_.mail_.addRow((GRow) q.get("parm")); return true;
			case "imageauth": r.add("result", imageAuth((GRow) q.get("parm"), c)); return true;
			default: return false;
		}
	}

	/** @return the item's route, created empty */
	static GRow route(Store store, GRow it)
	{
		return store.kept("route").getRow(it.getText(Store.I_ID));
	}

	/** @return the user's entry in the item's route, or null */
	static GRow entry(Store store, GRow it, String userid)
	{
		int i = store.kept("route").findByName(it.getText(Store.I_ID));
		return i < 0 ? null : Store.find(store.kept("route").getRow(i), 0, userid);
	}

	/**
	 * Submits (SUBM) or prepares (PREP) a new item or a draft, rejected or prepared one: routed to
	 * the approvers among the workers sent, else to the owner's profile approver; a prepared item
	 * goes to its employee (the role-1 worker) with the caller as preparer.
	 */
	void submit(WCProcletRequest q, Call c, WCProcletResponse r, String status) throws Exception
	{
		String id = Requests.text(q, "workid");
		GRow it = id.length() == 0 ? null : base_.item(q);
		if (it != null && "/DRFT/REJC/PREP/".indexOf("/" + it.getText(Store.I_STATUS) + "/") < 0)
			throw new Exception("Form " + id + " is already " + it.getText(Store.I_STATUS));
		WCVector workers = (WCVector) q.get("workers");
		GRow route = new GRow();
		String owner = Requests.text(q, "submitfor").length() > 0 ? Requests.text(q, "submitfor") : c.userid_;
		for (int i = 0; workers != null && i < workers.size(); i++)
		{
			WCWorker w = (WCWorker) workers.elementAt(i);
			base_.need(w.getUserId());
			if (w.getRole() == 1)
				owner = w.getUserId();
			else
				addTo(route, w);
		}
		GRow ownerRow = base_.need(it != null ? it.getText(Store.I_OWNER) : owner);
		String appr = "";
		for (int i = 0; i < route.count() && appr.length() == 0; i++)
			if (route.getRow(i).getNumber(1) == 2)
				appr = route.getRow(i).getText(0);
		if (appr.length() == 0)
			appr = base_.profile(ownerRow).getText(7);
		if (status.equals("SUBM") && store_.user(appr) == null)
			throw new Exception("No approver for " + ownerRow.getText(Store.U_ID));
		GRow cards = (GRow) q.get("prefill");
		String[] applied = cards == null ? null : cards.getArray(0);
		GRow errors = new GRow();
		for (int i = 0; applied != null && i < applied.length; i++)
		{
			GRow used = Store.find(store_.kept("cards"), 0, applied[i]);
			if (used != null && !(it != null && used.getText(1).equals(it.getText(Store.I_ID))))
			{
				GRow e = new GRow(2);
				e.setText(0, applied[i]);
				e.setText(1, "Already applied to " + used.getText(1));
				errors.addRow(e);
			}
		}
		if (errors.count() > 0)
		{
			r.setResult(3511);
			r.setMessage("Card transactions already applied to other reports");
			r.add("result", errors);
			return;
		}
		if (it == null)
			it = store_.newItem(Requests.text(q, "formtype"), ownerRow.getText(Store.U_ID));
		for (int i = 0; applied != null && i < applied.length; i++)
			if (Store.find(store_.kept("cards"), 0, applied[i]) == null)
			{
				GRow u = new GRow(2);
				u.setText(0, applied[i]);
				u.setText(1, it.getText(Store.I_ID));
				store_.kept("cards").addRow(u);
			}
		it.setRow(Store.I_DESC, (GRow) q.get("desc"));
		it.setBytes(Store.I_DATA, (byte[]) q.get("data"));
		it.setText(Store.I_STATUS, status);
		it.setText(Store.I_APPR, status.equals("SUBM") ? appr.toUpperCase() : "");
		it.setText(Store.I_EXTRA, "");
		if (status.equals("PREP"))
			it.setText(Store.I_PREP, c.userid_.toUpperCase());
		store_.kept("route").setRow(it.getText(Store.I_ID), route);
		store_.step(it, status, c.user_);
		r.add("result", base_.workRow(it, c.user_));
	}

	/** adds a worker (approver or copy) to a route unless the route has the person */
	private void addTo(GRow route, WCWorker w) throws Exception
	{
		base_.need(w.getUserId());
		if (Store.find(route, 0, w.getUserId()) != null)
			return;
		GRow e = new GRow(3);
		e.setText(0, w.getUserId().toUpperCase());
		e.setNumber(1, w.getRole());
		route.addRow(e);
	}

	/**
	 * The approver's approval passes the item to the next approver of its route (with the
	 * approvers and copies the approver added), or makes it APPR; a processor's approval of an
	 * APPR item completes it (COMP).
	 */
	GRow approve(WCProcletRequest q, Call c) throws Exception
	{
		GRow it = base_.item(q);
		String status = it.getText(Store.I_STATUS);
		if (status.equals("SUBM") && it.getText(Store.I_APPR).equalsIgnoreCase(c.userid_))
		{
			acted(it, c, 2);
			String next = "";
			GRow route = route(store_, it);
			WCVector workers = (WCVector) q.get("workers");
			for (int i = 0; workers != null && i < workers.size(); i++)
				addTo(route, (WCWorker) workers.elementAt(i));
			for (int i = 0; i < route.count() && next.length() == 0; i++)
				if (route.getRow(i).getNumber(1) == 2 && route.getRow(i).getText(2).length() == 0)
					next = route.getRow(i).getText(0);
			if (next.length() > 0)
				it.setText(Store.I_APPR, next);
			else
				it.setText(Store.I_STATUS, "APPR");
		}
		else if (status.equals("APPR") && processor(c))
		{
			acted(it, c, 32);
			it.setText(Store.I_STATUS, "COMP");
		}
		else
			throw new Exception("Form " + it.getText(Store.I_ID) + " is not waiting for your approval");
		if (q.get("data") != null)
			it.setBytes(Store.I_DATA, (byte[]) q.get("data"));
		store_.step(it, "APPR", c.user_);
		return base_.workRow(it, c.user_);
	}

	/**
	 * The approver or processor sends the item back to its owner (REJC), with the reason the
	 * data's REJECT row holds.
	 */
	GRow reject(WCProcletRequest q, Call c) throws Exception
	{
		GRow it = base_.item(q);
		String status = it.getText(Store.I_STATUS);
		if (status.equals("SUBM") && it.getText(Store.I_APPR).equalsIgnoreCase(c.userid_))
			acted(it, c, 2);
		else if (status.equals("APPR") && processor(c))
			acted(it, c, 32);
		else
			throw new Exception("Form " + it.getText(Store.I_ID) + " is not waiting for your approval");
		byte[] data = (byte[]) q.get("data");
		WCBufferedStream s = new WCBufferedStream();
		s.setBuffer(data);
		GRow reason = (GRow) new GXHash(s).get("REJECT");
		it.setBytes(Store.I_DATA, data);
		it.setText(Store.I_STATUS, "REJC");
		it.setText(Store.I_EXTRA, reason == null ? "" : reason.getText(0));
		store_.step(it, "REJC", c.user_);
		return base_.workRow(it, c.user_);
	}

	private static boolean processor(Call c)
	{
		return ((int) c.user_.getNumber(Store.U_ROLES) & 32) != 0;
	}

	/** marks the caller's route entry as acted on, adding it when missing */
	private void acted(GRow it, Call c, int role)
	{
		GRow e = entry(store_, it, c.userid_);
		if (e == null)
		{
			e = new GRow(3);
			e.setText(0, c.userid_.toUpperCase());
			e.setNumber(1, role);
			route(store_, it).addRow(e);
		}
		e.setText(2, "Y");
	}

	/** parm [password, userid]: rc 1114 unless the password is the caller's (ignoring case) */
	void passCheck(GRow parm, Call c, WCProcletResponse r)
	{
		if (!c.user_.getText(Store.U_PASS).equalsIgnoreCase(parm.getText(0)))
		{
			r.setResult(1114);
			r.setMessage("Invalid password.");
		}
	}

	/**
	 * Keeps a post-audit in "audits": a row named by the work id, [auditor, date, data, comments];
	 * an item of the work list gets an AUDS step.
	 */
	void postAudit(WCProcletRequest q, Call c)
	{
		String id = Requests.text(q, "workid");
		GRow a = new GRow(4);
		a.setText(0, c.userid_.toUpperCase());
		a.setDate(1, WCDate.today());
		a.setBytes(2, (byte[]) q.get("data"));
		a.setRow(3, (GRow) q.get("cmt"));
		store_.kept("audits").setRow(id, a);
		GRow it = store_.item(id);
		if (it != null)
			store_.step(it, "AUDS", c.user_);
	}

	/**
	 * parm [-, "IMAGE_RECEIPT", "GET", -, form key]: a key for the fax servlet to show the form's
	 * receipt images, kept in "imageauth" as [key, form key, userid]
	 * @return the query text the client appends to the servlet URL
	 */
	String imageAuth(GRow parm, Call c) throws Exception
	{
		String id = parm.getText(4);
		if (store_.item(id) == null)
			throw new Exception("No such form " + id);
		String key = Long.toHexString(System.nanoTime()).toUpperCase();
		GRow k = new GRow(3);
		k.setText(0, key);
		k.setText(1, id);
		k.setText(2, c.userid_.toUpperCase());
		store_.kept("imageauth").addRow(k);
		return "KEY=" + key;
	}
}
