package standin;

import exc.client.WCProcletRequest;
import exc.client.WCProcletResponse;
import exc.com.GRow;

/**
 * Stand-in for the expense server: the requests of the expense report window's accounting and
 * saving (account check, pool reassignment).
 */
class ReportRequests implements Requests.Handler
{
	/** columns of an account row (ACT): its fields start at column 2 (field seq 1), chart at 22 */
	static final int A_OPEN1 = 2, A_COA = 22;

	final Requests base_;
	final Store store_;

	ReportRequests(Requests base)
	{
		base_ = base;
		store_ = base.store_;
	}

	public boolean handle(String name, WCProcletRequest q, Call c, WCProcletResponse r) throws Exception
	{
		switch (name)
		{
			case "acctcheck": acctCheck((GRow) q.get("parm"), r); return true;
			case "reassign": reassign(q, c); return true;
			default: return false;
		}
	}

	/**
	 * Checks the accounts sent (parm row 1) against the codes of accounts.tbl
	 * (chart~field seq~code): a field whose chart and seq have codes there must hold one of them.
	 * Fails with 5001 and a row [field seq, account index] for the first bad account.
	 */
	void acctCheck(GRow parm, WCProcletResponse r)
	{
		GRow accts = parm.getRow(1);
		java.util.List<String> codes = store_.lines("accounts.tbl");
		for (int i = 0; i < accts.count(); i++)
		{
			GRow a = accts.getRow(i);
			String coa = a.getText(A_COA);
			for (int seq = 1; seq < A_COA - A_OPEN1; seq++)
			{
				String prefix = coa + "~" + seq + "~";
				boolean known = false, ok = false;
				for (String line : codes)
					if (line.startsWith(prefix))
					{
						known = true;
						ok |= line.substring(prefix.length()).equalsIgnoreCase(a.getText(A_OPEN1 + seq - 1).trim());
					}
				if (known && !ok)
				{
					GRow err = new GRow(2);
					err.setNumber(0, seq);
					err.setNumber(1, i);
					GRow out = new GRow();
					out.addRow(err);
					r.setResult(5001);
					r.setMessage("Account " + a.getText(1) + ": unknown code " + a.getText(A_OPEN1 + seq - 1));
					r.add("result", out);
					return;
				}
			}
		}
	}

	/**
	 * A processor saves a report into a pool: the item gets the data sent and goes into the pool
	 * named (toworker), which its work list rows show (W_POOLID).
	 */
	void reassign(WCProcletRequest q, Call c) throws Exception
	{
		GRow it = base_.item(q);
		it.setBytes(Store.I_DATA, (byte[]) q.get("data"));
		pool(store_, it.getText(Store.I_ID));
		Store.find(store_.kept("pools"), 0, it.getText(Store.I_ID)).setText(1, Requests.text(q, "toworker"));
		store_.step(it, "RASN", c.user_);
	}

	/**
	 * @return the pool an item is in ("" for none): kept in "pools", rows [work id, pool id],
	 * which a fresh stand-in takes from pools.tbl (work id~pool id)
	 */
	static String pool(Store store, String id)
	{
		GRow k = store.kept("pools");
		if (k.count() == 0)
			for (String line : store.lines("pools.tbl"))
			{
				String[] t = line.split("~", -1);
				GRow p = new GRow(2);
				p.setText(0, t[0]);
				p.setText(1, t[1]);
				k.addRow(p);
			}
		GRow p = Store.find(k, 0, id);
		if (p == null)
		{
			p = new GRow(2);
			p.setText(0, id);
			k.addRow(p);
		}
		return p.getText(1);
	}
}
