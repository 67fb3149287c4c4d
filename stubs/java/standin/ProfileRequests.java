package standin;

import exc.client.WCProcletRequest;
import exc.client.WCProcletResponse;
import exc.com.GRow;

import java.util.ArrayList;
import java.util.List;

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
			case "saveprof": saveProfile(q, c); return true;
			case "savedir": saveDir((GRow) q.get("parm")); return true;
			case "saveprep": savePrep((GRow) q.get("prep"), c); return true;
			case "changepw": changePassword(Requests.text(q, "password"), c, r); return true;
			case "register": r.add("result", register((GRow) q.get("parm"))); return true;
			case "sendidpw": mail(base_.need(Requests.text(q, "userid")), "IDPW"); return true;
			case "proffill": profFill((GRow) q.get("parm"), r); return true;
			default: return false;
		}
	}

	/**
	 * Keeps the profile sent in the user's row (column 20), which getprof then answers; a profile
	 * whose flag bit 1 is clear ends the user's forced registration (flag R).
	 */
	void saveProfile(WCProcletRequest q, Call c) throws Exception
	{
		String id = Requests.text(q, "userid");
		GRow u = base_.need(id.length() > 0 ? id : c.userid_);
		GRow p = (GRow) q.get("parm");
		u.setRow(20, p);
		if (((int) p.getNumber(25) & 1) == 0)
			u.setText(Store.U_FLAGS, u.getText(Store.U_FLAGS).replace("R", ""));
	}

	/**
	 * The directory entry of the profile's user: e-mail, employee number, names, approver,
	 * language and country.
	 */
	void saveDir(GRow p) throws Exception
	{
		GRow u = base_.need(p.getText(3));
		u.setText(Store.U_EMAIL, p.getText(0));
		u.setText(Store.U_EMPNO, p.getText(1));
		u.setText(Store.U_FIRST, p.getText(4));
		u.setText(Store.U_MIDDLE, p.getText(5));
		u.setText(Store.U_LAST, p.getText(6));
		u.setText(Store.U_APPR, p.getText(7));
		u.setText(Store.U_LANG, p.getText(17));
		u.setText(Store.U_CTY, p.getText(18));
	}

	/**
	 * Keeps the changes to who may prepare (P) or submit (S) for the caller: rows named A (add)
	 * or D (delete), each [userid, first, middle, last, type], as kept rows [preparer, for, type]
	 * with the same names.
	 */
	void savePrep(GRow changes, Call c)
	{
		GRow kept = store_.kept("PREP");
		for (int i = 0; i < changes.count(); i++)
		{
			GRow ch = changes.getRow(i);
			GRow k = new GRow(ch.getName(), 3);
			k.setText(0, ch.getText(0).toUpperCase());
			k.setText(1, c.userid_.toUpperCase());
			k.setText(2, ch.getText(4));
			kept.addRow(k);
		}
	}

	/**
	 * @return the preparer lines preparer~for~type: prep.tbl's with the kept changes applied
	 */
	static List<String> preparers(Store store)
	{
		List<String> out = new ArrayList<String>(store.lines("prep.tbl"));
		GRow kept = store.kept("PREP");
		for (int i = 0; i < kept.count(); i++)
		{
			GRow k = kept.getRow(i);
			String line = k.getText(0) + "~" + k.getText(1) + "~" + k.getText(2);
			for (int j = out.size() - 1; j >= 0; j--)
				if (out.get(j).equalsIgnoreCase(line))
					out.remove(j);
			if (k.getName().equals("A"))
				out.add(line);
		}
		return out;
	}

	/** a new password for the caller, who signs on with the old one; it is no longer expired */
	void changePassword(String password, Call c, WCProcletResponse r)
	{
		if (!c.signedOn())
		{
			r.setResult(1114);
			r.setMessage("Invalid user id or password.");
			return;
		}
		c.user_.setText(Store.U_PASS, password);
		c.user_.setText(Store.U_FLAGS, c.user_.getText(Store.U_FLAGS).replace("E", ""));
	}

	/**
	 * Creates the user of a registration profile, with a password of its own that it mails to
	 * the user (REGISTER).
	 * @return [user id]
	 */
	GRow register(GRow p) throws Exception
	{
		String id = p.getText(3).trim();
		if (id.length() == 0 || store_.user(id) != null)
			throw new Exception("User id " + id + " is not free");
		GRow u = new GRow(id.toUpperCase(), 14);
		for (int i = 0; i < 14; i++)
			u.setText(i, "");
		u.setText(Store.U_ID, id);
		u.setText(Store.U_PASS, Long.toString(System.nanoTime() % 1000000000L, 36));
		u.setText(Store.U_ROLES, "0");
		store_.users_.addRow(u);
		saveDir(p);
		p.setNumber(25, 0);
		u.setRow(20, p);
		mail(u, "REGISTER");
		GRow out = new GRow(1);
		out.setText(0, id);
		return out;
	}

	/**
	 * Records the mail the server would send a user with the user's id and password: [to,
	 * subject, body, note].
	 */
	void mail(GRow u, String note)
	{
		GRow m = new GRow(4);
		m.setText(0, u.getText(Store.U_EMAIL));
		m.setText(1, note);
		m.setArray(2, new String[] {u.getText(Store.U_ID), u.getText(Store.U_PASS)});
		m.setText(3, note);
		store_.mail_.addRow(m);
	}

	/**
	 * proffill: the profile of an employee who registers, from employees.tbl
	 * (empno~last~first~middle~email~company~country~userid~approver), found by employee number,
	 * last name and company; with the configuration as config answers it.
	 * @param parm [empno, last name, company, country]
	 */
	void profFill(GRow parm, WCProcletResponse r)
	{
		for (String line : store_.lines("employees.tbl"))
		{
			String[] t = line.split("~", -1);
			if (!t[0].equalsIgnoreCase(parm.getText(0).trim()) || !t[1].equalsIgnoreCase(parm.getText(1).trim())
				|| parm.getText(2).length() > 0 && !t[5].equalsIgnoreCase(parm.getText(2)))
				continue;
			GRow p = new GRow(26);
			p.setText(0, t[4]);
			p.setText(1, t[0]);
			p.setText(3, t[7]);
			p.setText(4, t[2]);
			p.setText(5, t[3]);
			p.setText(6, t[1]);
			GRow a = store_.user(t[8]);
			if (a != null)
			{
				p.setText(7, a.getText(Store.U_ID));
				p.setText(8, a.getText(Store.U_FIRST));
				p.setText(9, a.getText(Store.U_MIDDLE));
				p.setText(10, a.getText(Store.U_LAST));
			}
			p.setText(17, Requests.LANG);
			p.setText(18, parm.getText(3).length() > 0 ? parm.getText(3) : t[6]);
			WCProcletResponse cfg = new WCProcletResponse();
			base_.config("", cfg);
			r.add("result", p);
			r.add("config", cfg.get("result"));
			r.add("profiles", cfg.get("profiles"));
			r.add("lang", cfg.get("lang"));
			return;
		}
		r.setResult(5004);
		r.setMessage("No employee " + parm.getText(0) + " " + parm.getText(1) + ".");
	}
}
