package standin;

import exc.client.WCProcletRequest;
import exc.client.WCProcletResponse;
import exc.com.GRow;
import exc.com.GXHash;
import exc.com.WCDate;

/**
 * Stand-in for the expense server: the requests of the work list jobs (FeList).
 */
class ListRequests implements Requests.Handler
{
	final Requests base_;
	final Store store_;

	ListRequests(Requests base)
	{
		base_ = base;
		store_ = base.store_;
		seedItems();
	}

	/**
	 * Gives a fresh stand-in the work items of worklist.tbl, lines
	 * id~owner~name~status~age in days~approver~remark, each with its routing history.
	 */
	void seedItems()
	{
		GRow k = store_.kept("list");
		if (k.getText(0).length() > 0)
			return;
		k.setText(0, "seeded");
		for (String line : store_.lines("worklist.tbl"))
		{
			String[] t = line.split("~", -1);
			GRow owner = store_.user(t[1]), appr = store_.user(t[5]);
			GRow it = new GRow(11);
			it.setText(Store.I_ID, t[0]);
			it.setText(Store.I_TYPE, t[0].substring(0, 3));
			it.setText(Store.I_OWNER, owner.getText(Store.U_ID).toUpperCase());
			GRow desc = new GRow(3);
			desc.setText(0, t[2]);
			it.setRow(Store.I_DESC, desc);
			it.setText(Store.I_STATUS, t[3]);
			it.setDate(Store.I_DATE, WCDate.addDays(WCDate.today(), -Integer.parseInt(t[4])));
			it.setText(Store.I_APPR, t[5]);
			it.setBytes(Store.I_DATA, formData(t[0], t[2], owner, t[3].equals("REJC") ? t[6] : null, appr));
			it.setRow(Store.I_HIST, new GRow());
			it.setText(Store.I_EXTRA, t[6]);
			store_.step(it, "DRFT", owner);
			if (!t[3].equals("DRFT"))
				store_.step(it, "SUBM", owner);
			if (t[3].equals("APPR") || t[3].equals("REJC"))
				store_.step(it, t[3], appr);
			store_.items_.addRow(it);
			store_.lastId(it.getText(Store.I_TYPE));
		}
		for (String line : store_.lines("accum.tbl"))
		{
			String[] t = line.split("~", -1);
			GRow a = store_.accum_.getRow(t[0].toUpperCase());
			a.addRow(t.length > 8 ? transfer(t) : advance(t, store_.user(t[0])));
		}
	}

	/**
	 * @return a transfer of an advance the employee's report asked for, from an accum.tbl line
	 * with a ninth column, the receiver: ADVXFER, the amount transferred as used, 29 the receiver,
	 * reference row 1 the receiver [first, middle, last, userid, empno, -, date]
	 */
	GRow transfer(String[] t)
	{
		GRow to = store_.user(t[8]);
		GRow x = advance(t, to);
		x.setText(0, "ADVXFER");
		x.setNumber(5, x.getNumber(3));
		x.setText(29, to.getText(Store.U_ID));
		x.getRow(9).getRow(1).setDate(6, x.getDate(2));
		return x;
	}

	/**
	 * workaccum SET: adds the rows sent to the user's accumulators, each in place of a kept row of
	 * the same type, key and report key. A posting transferred from another user (ADVPOST, 29 the
	 * giver) completes the giver's transfer of that advance: its ADVXFER rows become ADVXFERD.
	 */
	static void setAccum(Store store, String user, GRow rows)
	{
		GRow kept = store.accum_.getRow(user);
		for (int i = 0; i < rows.count(); i++)
		{
			GRow r = rows.getRow(i);
			int k = kept.count() - 1;
			while (k >= 0 && !(same(kept.getRow(k), r, 0) && same(kept.getRow(k), r, 1) && same(kept.getRow(k), r, 26)))
				k--;
			if (k < 0)
				kept.addRow(r);
			else
				kept.setRow(k, r);
			String from = r.getText(29);
			if (!r.getText(0).equals("ADVPOST") || from.length() == 0 || from.equalsIgnoreCase(user))
				continue;
			GRow given = store.accum_.getRow(from.toUpperCase());
			for (int g = 0; g < given.count(); g++)
				if (given.getRow(g).getText(0).equals("ADVXFER") && same(given.getRow(g), r, 1))
					given.getRow(g).setText(0, "ADVXFERD");
		}
	}

	static boolean same(GRow a, GRow b, int col)
	{
		return a.getText(col).equals(b.getText(col));
	}

	/**
	 * @return a posted advance, from an accum.tbl line
	 * userid~key~code CADV|MADV~age in days~amount~currency~description~reference: the accumulator
	 * row [0 ADVPOST, 1 key, 2 date, 3 amount, 4 home amount, 5 used, 6 rate, 8 code,
	 * 9 [expense row, owner], 10 currency, 12 reference]
	 */
	GRow advance(String[] t, GRow u)
	{
		double date = WCDate.addDays(WCDate.today(), -Integer.parseInt(t[3]));
		double amt = Double.parseDouble(t[4]);
		GRow exp = new GRow(75);
		exp.setText(0, "ADVPOST");
		exp.setText(1, t[6]);
		exp.setDate(2, date);
		exp.setNumber(3, amt);
		exp.setNumber(4, amt);
		exp.setText(15, t[1]);
		exp.setText(25, t[5]);
		exp.setNumber(27, 1);
		exp.setText(74, t[7]);
		GRow who = new GRow(6);
		who.setText(0, u.getText(Store.U_FIRST));
		who.setText(1, u.getText(Store.U_MIDDLE));
		who.setText(2, u.getText(Store.U_LAST));
		who.setText(3, u.getText(Store.U_ID));
		who.setText(4, u.getText(Store.U_EMPNO));
		GRow ref = new GRow();
		ref.addRow(exp);
		ref.addRow(who);
		GRow a = new GRow(38);
		a.setText(0, "ADVPOST");
		a.setText(1, t[1]);
		a.setDate(2, date);
		a.setNumber(3, amt);
		a.setNumber(4, amt);
		a.setNumber(5, 0);
		a.setNumber(6, 1);
		a.setText(8, t[2]);
		a.setRow(9, ref);
		a.setText(10, t[5]);
		a.setText(12, t[7]);
		return a;
	}

	/**
	 * @return form data for a form the stand-in did not get from the client, whole as the client
	 * saves one: the owner's profile, the form's CLM row [0 id, 1 type, 3 name, 5-6 first and last
	 * day, totals: 8-9 reported, 12 reimbursable, 15 due, 26 expenses], its expense lines (lines.tbl,
	 * EXP rows, all reimbursable and in cash) and, when rejected, the REJECT row [reason, the
	 * rejecter's name]
	 */
	byte[] formData(String id, String name, GRow owner, String rejected, GRow by)
	{
		GXHash data = new GXHash();
		GRow clm = new GRow("CLM", 4);
		clm.setText(0, id);
		clm.setText(1, id.substring(0, 3));
		clm.setText(3, name);
		data.put("CLM", clm);
		GRow exp = new GRow("EXP");
		double total = 0;
		for (String line : store_.lines("lines.tbl"))
		{
			String[] t = line.split("~", -1);
			if (!t[0].equals(id))
				continue;
			GRow e = expense(t, owner);
			exp.addRow(e);
			total += e.getNumber(4);
			if (clm.getDate(5) == 0 || e.getDate(2) < clm.getDate(5))
				clm.setDate(5, e.getDate(2));
			clm.setDate(6, Math.max(clm.getDate(6), e.getDate(2)));
		}
		for (int i : new int[] {8, 9, 12, 15, 26})
			clm.setNumber(i, total);
		data.put("EXP", exp);
		if (rejected != null)
		{
			GRow rej = new GRow("REJECT", 2);
			rej.setText(0, rejected);
			rej.setText(1, by.getText(Store.U_FIRST) + " " + by.getText(Store.U_MIDDLE) + " " + by.getText(Store.U_LAST));
			data.put("REJECT", rej);
		}
		GRow prof = base_.profile(owner);
		prof.setName("PROFILE");
		data.put("PROFILE", prof);
		return data.toStream().toBytes();
	}

	/**
	 * @return an expense line of lines.tbl as the client keeps it (EXP row): [0 code, 1 name,
	 * 2 date, 3 amount, 4 home amount, 11 owner, 12-13 reimbursable, 20-21 cash, 23 vendor,
	 * 25 currency, 26 its name, 27-29 rates, 30 city, 32 country, 34 purpose, 77 113 116 118 the
	 * flags the client sets on every line], then the type's own text columns the line gives
	 */
	static GRow expense(String[] t, GRow owner)
	{
		String[] cur = t[5].split("\\^", -1);
		GRow e = new GRow(35);
		e.setText(0, t[1]);
		e.setText(1, t[2]);
		e.setDate(2, WCDate.addDays(WCDate.today(), -Integer.parseInt(t[3])));
		e.setNumber(3, Double.parseDouble(t[4]));
		e.setNumber(4, Double.parseDouble(t[4]));
		e.setText(11, owner.getText(Store.U_ID));
		e.setText(12, "Reimbursable");
		e.setText(13, "REIM");
		e.setText(20, "Cash");
		e.setText(21, "CASH");
		e.setText(23, "OTH:");
		e.setText(25, cur[0]);
		e.setText(26, cur[1]);
		for (int i = 27; i <= 29; i++)
			e.setNumber(i, 1);
		e.setText(30, t[6]);
		e.setText(32, owner.getText(Store.U_CTY));
		e.setText(34, t[7]);
		e.setText(77, "N");
		e.setText(113, "No");
		e.setText(116, "No");
		e.setText(118, "N");
		for (int i = 8; i < t.length; i++)
			e.setText(Integer.parseInt(t[i].substring(0, t[i].indexOf('='))), t[i].substring(t[i].indexOf('=') + 1));
		return e;
	}

	public boolean handle(String name, WCProcletRequest q, Call c, WCProcletResponse r) throws Exception
	{
		switch (name)
		{
			case "delete": delete(q, c); return true;
			case "cancel": r.add("result", cancel(q, c)); return true;
			case "workstatus": r.add("result", status(base_.item(q))); return true;
			case "remind": remind(q, c); return true;
			case "archlist": r.add("result", archList((GRow) q.get("parm"))); return true;
			case "archget": r.add("result", archGet(((GRow) q.get("parm")).getText(0))); return true;
			case "auditlist": r.add("result", auditList((GRow) q.get("parm"))); return true;
			case "getcompcty": r.add("result", companies()); return true;
			default: return false;
		}
	}

	/** the owner's own item, or an exception */
	GRow owned(WCProcletRequest q, Call c) throws Exception
	{
		GRow it = base_.item(q);
		if (!it.getText(Store.I_OWNER).equalsIgnoreCase(c.userid_))
			throw new Exception("Only the owner may change form " + it.getText(Store.I_ID));
		return it;
	}

	void delete(WCProcletRequest q, Call c) throws Exception
	{
		GRow it = owned(q, c);
		if ("SUBM".equals(it.getText(Store.I_STATUS)))
			throw new Exception("Form " + it.getText(Store.I_ID) + " is with its approver");
		store_.items_.delete(store_.items_.find(it));
	}

	/** withdraws an item from the workflow: status CANC */
	GRow cancel(WCProcletRequest q, Call c) throws Exception
	{
		GRow it = owned(q, c);
		if ("/ACTV/APPR/PREP/REJC/SUBM/".indexOf("/" + it.getText(Store.I_STATUS) + "/") < 0)
			throw new Exception("Form " + it.getText(Store.I_ID) + " can not be cancelled");
		it.setText(Store.I_STATUS, "CANC");
		store_.step(it, "CANC", c.user_);
		return base_.workRow(it, c.user_);
	}

	/**
	 * @return [formid, status, desc, owner first, middle, last, routing history]
	 */
	GRow status(GRow it)
	{
		GRow owner = store_.user(it.getText(Store.I_OWNER));
		GRow s = new GRow(7);
		s.setText(0, it.getText(Store.I_ID));
		s.setText(1, it.getText(Store.I_STATUS));
		s.setRow(2, it.getRow(Store.I_DESC));
		s.setText(3, owner.getText(Store.U_FIRST));
		s.setText(4, owner.getText(Store.U_MIDDLE));
		s.setText(5, owner.getText(Store.U_LAST));
		s.setRow(6, it.getRow(Store.I_HIST));
		return s;
	}

	/** a reminder mail to the approver of a submitted form: [to, subject, body, note] */
	void remind(WCProcletRequest q, Call c) throws Exception
	{
		GRow it = owned(q, c);
		if (!"SUBM".equals(it.getText(Store.I_STATUS)))
			throw new Exception("Form " + it.getText(Store.I_ID) + " is not waiting for approval");
		GRow m = new GRow(4);
		m.setText(0, it.getText(Store.I_APPR));
		m.setText(1, "REMIND");
		m.setArray(2, new String[] {it.getText(Store.I_ID), c.userid_});
		m.setText(3, "REMIND");
		store_.mail_.addRow(m);
	}

	/**
	 * @return the archived forms, archive.tbl lines id~owner~name~age in days~approver, as
	 * work list rows
	 */
	GRow archived(String status, int who)
	{
		GRow out = new GRow();
		for (String line : store_.lines("archive.tbl"))
		{
			String[] t = line.split("~", -1);
			GRow owner = store_.user(t[1]);
			GRow w = new GRow(18);
			w.setText(0, t[0]);
			w.setText(1, owner.getText(Store.U_ID));
			w.setDate(2, WCDate.addDays(WCDate.today(), -Integer.parseInt(t[3])));
			GRow desc = new GRow(3);
			desc.setText(0, t[2]);
			w.setRow(3, desc);
			w.setText(4, status);
			w.setText(5, t[0].substring(0, 3));
			w.setText(6, owner.getText(Store.U_FIRST));
			w.setText(7, owner.getText(Store.U_MIDDLE));
			w.setText(8, owner.getText(Store.U_LAST));
			w.setNumber(9, who == 64 ? 1 : 0);
			w.setNumber(10, who);
			w.setText(11, t[4]);
			out.addRow(w);
		}
		return out;
	}

	/**
	 * @param parm ["", S (my forms) or A (forms I acted on), from, to, userid]
	 */
	GRow archList(GRow parm)
	{
		GRow all = archived("ARCH", 1), out = new GRow();
		String user = parm.getText(4);
		boolean mine = !"A".equals(parm.getText(1));
		for (int i = 0; i < all.count(); i++)
		{
			GRow w = all.getRow(i);
			String who = mine ? w.getText(1) : w.getText(11);
			double d = w.getDate(2);
			if (who.equalsIgnoreCase(user) && d >= parm.getDate(2) && d <= parm.getDate(3))
			{
				w.setNumber(10, mine ? 1 : 2);
				w.setText(11, "");
				out.addRow(w);
			}
		}
		return out;
	}

	/**
	 * @param parm rows [empno, form id]: the forms asked for by id or by their owner's number
	 * @return the archived forms asked for, to be post-audited (status AUDS, who 64)
	 */
	GRow auditList(GRow parm)
	{
		GRow all = archived("AUDS", 64), out = new GRow();
		for (int i = 0; i < all.count(); i++)
		{
			GRow w = all.getRow(i);
			String empno = store_.user(w.getText(1)).getText(Store.U_EMPNO);
			for (int k = 0; k < parm.count(); k++)
				if (parm.getRow(k).getText(1).equalsIgnoreCase(w.getText(0))
					|| parm.getRow(k).getText(0).length() > 0 && parm.getRow(k).getText(0).equalsIgnoreCase(empno))
				{
					w.setText(11, "");
					out.addRow(w);
					break;
				}
		}
		return out;
	}

	/**
	 * @return the form data of an archived form
	 */
	byte[] archGet(String id) throws Exception
	{
		GRow all = archived("ARCH", 1);
		for (int i = 0; i < all.count(); i++)
		{
			GRow w = all.getRow(i);
			if (w.getText(0).equalsIgnoreCase(id))
				return formData(id, w.getRow(3).getText(0), store_.user(w.getText(1)), null, null);
		}
		throw new Exception("No archived form " + id);
	}

	/**
	 * @return the companies of companies.tbl (id~name~country id^name~...): [id, name, countries]
	 */
	GRow companies()
	{
		GRow out = new GRow();
		for (String line : store_.lines("companies.tbl"))
		{
			String[] t = line.split("~", -1);
			GRow co = new GRow(3), ctys = new GRow();
			co.setText(0, t[0]);
			co.setText(1, t[1]);
			for (int i = 2; i < t.length; i++)
			{
				String[] ct = t[i].split("\\^", -1);
				GRow cty = new GRow(2);
				cty.setText(0, ct[0]);
				cty.setText(1, ct[1]);
				ctys.addRow(cty);
			}
			co.setRow(2, ctys);
			out.addRow(co);
		}
		return out;
	}
}
