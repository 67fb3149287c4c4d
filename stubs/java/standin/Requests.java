package standin;

import exc.client.WCProcletRequest;
import exc.client.WCProcletResponse;
import exc.client.WCRole;
import exc.com.GRow;
import exc.com.WCDate;

import java.util.List;

/**
 * Stand-in for the expense server: the work of each request, on the Store's data.
 */
class Requests
{
	static final String LANG = "en_US";
	static final String INSTANCE = "SYS001";

	/**
	 * The requests of one area of work, in a class of their own.
	 */
	interface Handler
	{
		/** @return false when the request is not one of this handler's */
		boolean handle(String name, WCProcletRequest q, Call c, WCProcletResponse r) throws Exception;
	}

	final Store store_;
	final java.util.Vector more_ = new java.util.Vector();

	Requests(Store store)
	{
		store_ = store;
		more_.addElement(new ListRequests(this));
		more_.addElement(new ReportRequests(this));
		more_.addElement(new WorkflowRequests(this));
		more_.addElement(new ProfileRequests(this));
		more_.addElement(new SessionRequests(this));
	}

	void handle(String name, WCProcletRequest q, Call c, WCProcletResponse r) throws Exception
	{
		switch (name)
		{
			case "gettablist": langTables(text(q, "parm"), (GRow) q.get("index"), r); return;
			case "logon": logon(q, c, r); return;
			case "getprof": r.add("result", profile(need(text(q, "userid")))); return;
			case "worklist": r.add("result", workList(need(text(q, "parm")))); return;
			case "getprefill": r.add("result", prefill(text(q, "userid"))); return;
			case "getprep": r.add("result", prep(c)); return;
			case "config": config(text(q, "langcode"), r); return;
			case "configtbl": r.add("result", configTables((GRow) q.get("parm"))); return;
			case "workaccum": accum(q, c, r); return;
			case "savedraft": saveDraft(q, c, r); return;
			case "workdata": r.add("result", item(q).getBytes(Store.I_DATA)); return;
			case "dirsearch": r.add("rows", dirSearch(q)); return;
		}
		for (Object h : more_)
			if (((Handler) h).handle(name, q, c, r))
				return;
		r.setResult(9998);
		r.setMessage("Request not supported: " + name);
	}

	static String text(WCProcletRequest q, String name)
	{
		Object o = q.get(name);
		return o instanceof String ? (String) o : "";
	}

	GRow need(String userid) throws Exception
	{
		GRow u = store_.user(userid);
		if (u == null)
			throw new Exception("Unknown user " + userid);
		return u;
	}

	/**
	 * The language tables: every key the client looks up, its text the key itself, but for the
	 * keys whose shape the client parses (lang.tbl gives those as KEY~text).
	 */
	void langTables(String id, GRow index, WCProcletResponse r)
	{
		List<String> keys = store_.lines("lang.tbl");
		String[] sa = new String[keys.size()];
		for (int i = 0; i < sa.length; i++)
			sa[i] = keys.get(i).indexOf('~') < 0 ? keys.get(i) + "~" + keys.get(i) : keys.get(i);
		String version = String.valueOf(keys.hashCode());
		GRow out = new GRow();
		String[] names = {"NLSBASE_", "NLSFORM_"};
		for (int i = 0; i < names.length; i++)
		{
			String n = names[i] + id.toUpperCase();
			if (index != null && version.equals(versionOf(index, n)))
				continue;
			GRow t = new GRow(n, 2);
			t.setArray(0, sa);
			t.setText(1, version);
			out.addRow(t);
		}
		r.add("result", out);
	}

	private static String versionOf(GRow index, String name)
	{
		String[] names = index.getArray(0), versions = index.getArray(1);
		for (int i = 0; i < names.length && i < versions.length; i++)
			if (names[i].equalsIgnoreCase(name))
				return versions[i];
		return null;
	}

	void logon(WCProcletRequest q, Call c, WCProcletResponse r)
	{
		String rights = SessionRequests.rights(store_, c);
		if (rights == null)
		{
			r.setResult(1114);
			r.setMessage("Invalid user id or password.");
			return;
		}
		if (c.user_.getText(Store.U_FLAGS).indexOf('E') >= 0)
		{
			r.setResult(1123);
			r.setMessage("Your password has expired.");
			return;
		}
		SessionRequests.open(store_, c);
		int roles = (int) c.user_.getNumber(Store.U_ROLES);
		if (roles != 0)
			r.add("result", new WCRole(roles));
		r.add("logonas", rights);
		String privs = c.user_.getText(Store.U_PRIVS);
		if (privs.length() > 0)
		{
			GRow list = new GRow();
			for (String p : privs.split("\\^"))
			{
				GRow pr = new GRow(4);
				pr.setText(3, p);
				list.addRow(pr);
			}
			GRow groups = new GRow();
			GRow company = new GRow();
			company.addRow(list);
			groups.addRow(company);
			r.add("groups", groups);
		}
	}

	/**
	 * @return the user's saved profile, or one made from the user's line and cards.tbl
	 */
	GRow profile(GRow u)
	{
		if (u.hasField(20))
			return u.getRow(20);
		GRow p = new GRow(26);
		p.setText(0, u.getText(Store.U_EMAIL));
		p.setText(1, u.getText(Store.U_EMPNO));
		p.setText(3, u.getText(Store.U_ID));
		p.setText(4, u.getText(Store.U_FIRST));
		p.setText(5, u.getText(Store.U_MIDDLE));
		p.setText(6, u.getText(Store.U_LAST));
		GRow a = store_.user(u.getText(Store.U_APPR));
		if (a != null)
		{
			p.setText(7, a.getText(Store.U_ID));
			p.setText(8, a.getText(Store.U_FIRST));
			p.setText(9, a.getText(Store.U_MIDDLE));
			p.setText(10, a.getText(Store.U_LAST));
		}
		p.setNumber(12, u.getNumber(Store.U_ROLES));
		p.setText(17, u.getText(Store.U_LANG));
		p.setText(18, u.getText(Store.U_CTY));
		p.setNumber(25, u.getText(Store.U_FLAGS).indexOf('R') >= 0 ? 1 : 0);
		if (u.getText(Store.U_FLAGS).indexOf('C') >= 0)
			p.getRow(20).getRow(1).setText(1, "Yes");     // flag C: company car (part ALLFORMS, TeaProfile)
		for (String line : store_.lines("cards.tbl"))     // corporate cards: type, number (part APPCOM)
		{
			String[] t = line.split("~", -1);
			if (!t[0].equalsIgnoreCase(u.getText(Store.U_ID)))
				continue;
			GRow card = new GRow(2);
			card.setText(0, t[1]);
			card.setText(1, t[2]);
			p.getRow(20).getRow(7).getRow("CARDS").addRow(card);
		}
		return p;
	}

	/**
	 * @return the work list row (W layout) of an item as the viewer sees it, or null when the
	 * viewer has no part in it
	 */
	GRow workRow(GRow it, GRow viewer)
	{
		String v = viewer.getText(Store.U_ID);
		String status = it.getText(Store.I_STATUS);
		int who, access;
		if (it.getText(Store.I_OWNER).equalsIgnoreCase(v))
		{
			who = 1;
			access = status.equals("DRFT") || status.equals("REJC") || status.equals("PREP") ? 1 : 0;
		}
		else if (it.getText(Store.I_APPR).equalsIgnoreCase(v) && (status.equals("SUBM") || status.equals("APPR")))
		{
			who = 2;
			access = status.equals("SUBM") ? 1 : 0;
			if (status.equals("SUBM"))
				status = "ACTV";
		}
		else if (WorkflowRequests.entry(store_, it, v) != null && !status.equals("DRFT"))
		{
			// in the route (WorkflowRequests): a copy, or an approver or processor who has acted
			who = (int) WorkflowRequests.entry(store_, it, v).getNumber(1);
			access = 0;
			status = who == 8 ? "COPY" : status.equals("SUBM") ? "APPR" : status;
		}
		else if (status.equals("APPR") && ((int) viewer.getNumber(Store.U_ROLES) & 32) != 0)
		{
			who = 32;
			access = 1;
			status = "ACTV";
		}
		else if (it.getText(Store.I_PREP).equalsIgnoreCase(v))
		{
			who = 4;
			access = 0;
		}
		else
			return null;
		GRow owner = store_.user(it.getText(Store.I_OWNER));
		GRow w = new GRow(18);
		w.setText(0, it.getText(Store.I_ID));
		w.setText(1, it.getText(Store.I_OWNER));
		w.setDate(2, it.getDate(Store.I_DATE));
		w.setRow(3, it.getRow(Store.I_DESC));
		w.setText(4, status);
		w.setText(5, it.getText(Store.I_TYPE));
		w.setText(6, owner.getText(Store.U_FIRST));
		w.setText(7, owner.getText(Store.U_MIDDLE));
		w.setText(8, owner.getText(Store.U_LAST));
		w.setNumber(9, access);
		w.setNumber(10, who);
		w.setText(11, it.getText(Store.I_EXTRA));
		w.setText(14, ReportRequests.pool(store_, it.getText(Store.I_ID)));
		return w;
	}

	GRow workList(GRow viewer)
	{
		GRow out = new GRow();
		for (int i = 0; i < store_.items_.count(); i++)
		{
			GRow w = workRow(store_.items_.getRow(i), viewer);
			if (w != null)
				out.addRow(w);
		}
		return out;
	}

	/**
	 * @return the user's prefill: row 0 holds the card transactions of prefill.tbl
	 * (userid~key~expense code~age in days~amount~currency~vendor~location~card number, for
	 * airfare then ~ticket number~fare code~flight segments), each [0 code, 2 date, 3 amount,
	 * 4 amount, 15 key, 21 payment code CARD, 22 vendor, 25 currency, 27 rate, 30 location,
	 * 66 ticket, 67 fare, 82 segments (TccSeg: origin, destination, their cities, date, fare,
	 * carrier), 83 card]
	 */
	GRow prefill(String userid)
	{
		GRow cards = new GRow();
		for (String line : store_.lines("prefill.tbl"))
		{
			String[] t = line.split("~", -1);
			if (!t[0].equalsIgnoreCase(userid))
				continue;
			GRow p = new GRow(84);
			p.setText(0, t[2]);
			p.setDate(2, WCDate.addDays(WCDate.today(), -Integer.parseInt(t[3])));
			p.setNumber(3, Double.parseDouble(t[4]));
			p.setNumber(4, Double.parseDouble(t[4]));
			p.setText(15, t[1]);
			p.setText(21, "CARD");     // paid by the card
			p.setText(22, t[6]);
			p.setText(25, t[5]);
			p.setNumber(27, 1);     // rate: the amount is in the home currency
			p.setText(30, t[7]);
			p.setText(83, t[8]);
			if (t.length > 9)     // airfare: ~ticket number~fare code~segment~segment...
			{
				p.setText(66, t[9]);
				p.setText(67, t[10]);
				GRow segs = new GRow();
				for (int i = 11; i < t.length; i++)     // from^to^from city^to city^age^fare^carrier
				{
					String[] s = t[i].split("\\^", -1);
					GRow g = new GRow(7);
					for (int k = 0; k < 7; k++)
						if (k == 4)
							g.setDate(k, WCDate.addDays(WCDate.today(), -Integer.parseInt(s[k])));
						else
							g.setText(k, s[k]);
					segs.addRow(g);
				}
				p.setRow(82, segs);
			}
			cards.addRow(p);
		}
		GRow out = new GRow();
		out.addRow(cards);
		return out;
	}

	/**
	 * @return row 0: who may prepare for the caller, row 1: whom the caller prepares for;
	 * each [userid, first, middle, last, type P|S], from prep.tbl (preparer~for~type) with the
	 * changes saveprep kept
	 */
	GRow prep(Call c)
	{
		GRow mine = new GRow(), theirs = new GRow();
		for (String line : ProfileRequests.preparers(store_))
		{
			String[] t = line.split("~", -1);
			if (t[1].equalsIgnoreCase(c.userid_))
				mine.addRow(person(store_.user(t[0]), t[2]));
			if (t[0].equalsIgnoreCase(c.userid_))
				theirs.addRow(person(store_.user(t[1]), t[2]));
		}
		GRow out = new GRow();
		out.addRow(mine);
		out.addRow(theirs);
		return out;
	}

	static GRow person(GRow u, String type)
	{
		GRow p = new GRow(5);
		p.setText(0, u.getText(Store.U_ID));
		p.setText(1, u.getText(Store.U_FIRST));
		p.setText(2, u.getText(Store.U_MIDDLE));
		p.setText(3, u.getText(Store.U_LAST));
		p.setText(4, type);
		return p;
	}

	/**
	 * The configuration: config/P_name.tbl and D_name.tbl are the profiles, T_name.tbl the
	 * tables of instance SYS001, in the language the client asks for.
	 */
	void config(String lang, WCProcletResponse r)
	{
		GRow cfg = new GRow();
		java.util.TreeSet<String> profiles = new java.util.TreeSet<String>();
		for (String f : store_.list("config"))
		{
			if (!f.endsWith(".tbl") || f.indexOf('+') >= 0)
				continue;
			String n = f.substring(2, f.length() - 4);
			cfg.addRow(configRow(f.substring(0, 1) + ":" + n, f.startsWith("T_") ? INSTANCE : "", f, lang));
			if (!f.startsWith("T_"))
				profiles.add(n);
		}
		GRow p = new GRow();
		p.setArray(0, profiles.toArray(new String[0]));
		r.add("result", cfg);
		r.add("profiles", p);
		r.add("lang", LANG);
	}

	/** @return the configuration row of a file, in the language asked for (else the stand-in's own) */
	GRow configRow(String key, String instance, String file, String lang)
	{
		GRow row = new GRow(5);
		row.setText(0, key);
		row.setNumber(1, 1);
		row.setText(2, lang.length() > 0 ? lang : LANG);
		row.setText(3, instance);
		row.setArray(4, store_.lines("config/" + file).toArray(new String[0]));
		return row;
	}

	/**
	 * @return the asked tables [table, lang, instances], those that exist
	 */
	GRow configTables(GRow parm)
	{
		GRow out = new GRow();
		for (int i = 0; i < parm.count(); i++)
		{
			String t = parm.getRow(i).getText(0).toUpperCase();
			if (store_.lines("config/T_" + t + ".tbl").size() > 0)
				out.addRow(configRow("T:" + t, INSTANCE, "T_" + t + ".tbl", parm.getRow(i).getText(1)));
		}
		return out;
	}

	/**
	 * Accumulators: GET answers the user's rows, SET adds the rows sent (ListRequests.setAccum).
	 */
	void accum(WCProcletRequest q, Call c, WCProcletResponse r)
	{
		String user = text(q, "userid").toUpperCase();
		if (text(q, "action").equals("SET"))
		{
			GRow a = (GRow) q.get("accum");
			ListRequests.setAccum(store_, user, a == null ? new GRow() : a);
			return;
		}
		GRow a = store_.accum_.getRow(user);
		r.add("result", a == null ? new GRow() : a);
	}

	GRow item(WCProcletRequest q) throws Exception
	{
		GRow it = store_.item(text(q, "workid"));
		if (it == null)
			throw new Exception("No such form " + text(q, "workid"));
		return it;
	}

	/**
	 * Keeps a draft: a new work item when workid is empty (its id starts with the form type),
	 * else the item's new data and description; answers the item's work list row for the caller.
	 * A logon as another user with read rights only (SessionRequests.rights) keeps nothing: rc 5003,
	 * a code for which the client offers no local save.
	 */
	void saveDraft(WCProcletRequest q, Call c, WCProcletResponse r) throws Exception
	{
		String rights = SessionRequests.rights(store_, c);
		if (rights != null && rights.indexOf('U') < 0)
		{
			r.setResult(5003);
			r.setMessage("You may only read the forms of " + c.logonAs_.trim() + ": the form was not saved.");
			return;
		}
		String id = text(q, "workid");
		GRow it = id.length() == 0 ? null : store_.item(id);
		if (it == null)
		{
			it = store_.newItem(text(q, "formtype"), c.userid_);
			it.setText(Store.I_STATUS, "DRFT");
			store_.step(it, "DRFT", c.user_);
		}
		it.setRow(Store.I_DESC, (GRow) q.get("desc"));
		it.setBytes(Store.I_DATA, (byte[]) q.get("data"));
		r.add("result", workRow(it, c.user_));
	}

	static final String[] ATTRS = {"userid", "-", "email", "empno", "firstname", "middleinit", "lastname", "-", "-", "-", "ctyid"};

	/**
	 * Looks users up by an attribute (lastname, firstname, userid, empno, email) starting with
	 * the value given.
	 * @return rows whose columns follow the attributes asked for
	 */
	GRow dirSearch(WCProcletRequest q)
	{
		GRow req = (GRow) q.get("req");
		GRow attrs = (GRow) q.get("attrs");
		int col = java.util.Arrays.asList(ATTRS).indexOf(req.getText(0).toLowerCase());
		String value = req.getText(1).toLowerCase();
		int limit = (int) req.getNumber(2);
		GRow out = new GRow();
		for (int i = 0; i < store_.users_.count() && (limit <= 0 || out.count() < limit); i++)
		{
			GRow u = store_.users_.getRow(i);
			if (col < 0 || !u.getText(col).toLowerCase().startsWith(value))
				continue;
			GRow row = new GRow();
			for (int a = 0; attrs != null && a < attrs.count(); a++)
			{
				int k = java.util.Arrays.asList(ATTRS).indexOf(attrs.getText(a).toLowerCase());
				row.setText(a, k < 0 ? "" : u.getText(k));
			}
			out.addRow(row);
		}
		return out;
	}
}
