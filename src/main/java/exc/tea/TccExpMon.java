/*
 * Holds the set of expense types for a report and the flags that control how they are shown. load
 * builds one TccExp per EXP variable and stores it both by code in a hash and by position in a
 * vector. Each expense's index equals its vector position, so every boolean array sized by count()
 * lines up with the expenses. initItemize must run after load to fill each expense's itemize
 * masks. The enable methods switch expenses on or off through delete_ and reload the expense and
 * spread screens, and getCard and getCList answer card and field-attribute questions.
 */
package exc.tea;

import exc.com.GRow;
import exc.com.GUtil;
import exc.com.GVector;
import exc.gx.G;
import exc.gx.GVar;
import exc.gx.GVarFilter;

import java.util.Hashtable;

/**
 * The index-based lookups, get(int), getVisible and the itemize masks all depend on the order load
 * adds expenses to expObjects_.
 */
public class TccExpMon {
	//class monitors which expense are being using right now for a given report
	protected static final String RECSTOP = "%^%";

	private GVector expObjects_ = null;
	private Hashtable expHash_ = null;
	private int expCount_ = 0;
	protected static final String[] exp_ =
			{"exc.tea.TccExpense", "exc.tea.TccExpense1", "exc.tea.TccExpense2"};

	protected String lastItemizeCode_ = "";
	private TccExp lastItemizeTe_ = null;

	private String bitems_ = null;
	private boolean blankit_;

	/**
	 * Caches the result of getCList under the list name it was asked for, and load resets it.
	 */
	private Hashtable clist_ = null;

	//=============================
	protected void load() {
		clist_ = new Hashtable(40);

		// When POP_CLREXP is empty, blankit_ stays true and bitems_ stays null. For a value like
		// "N~AB", blankit_ becomes false and bitems_ becomes "AB".
		blankit_ = true;
		bitems_ = null;
		String clrexp = G.vars.getText("POP_CLREXP");
		if (clrexp.length() > 0) {
			blankit_ = clrexp.charAt(0) == 'Y';
			int ch = clrexp.indexOf('~');
			if (ch != -1) {
				bitems_ = clrexp.substring(ch + 1);
			}
		}

		lastItemizeCode_ = "";
		GVar vars[] = G.vars.getVars("EXP");
		String vl = G.vars.getText("VLABELS");
		String vlt[] = GUtil.getTokens(vl, '~');
		// VLABELS is split twice: "~" separates the groups and "^" separates the labels inside
		// each group, giving a ragged array.
		String vlabel[][] = new String[vlt.length][];
		for (int ii = 0; ii < vlabel.length; ii++) {
			vlabel[ii] = GUtil.getTokens(vlt[ii],'^');
		}

		expObjects_ = new GVector(vars.length + 10);
		expObjects_.removeAllElements();
		// reuse the existing table if there is one, but always clear it
		if (expHash_ == null) {
			expHash_ = new Hashtable<String, TccExp>(vars.length + 10);
		}
		expHash_.clear();
		expCount_ = 0;
		TccExp exObj = null;
		String exparray[] = null;
		GVarFilter filter = null;
		G.vars.getText("DEPAY");
		StringBuffer dep = new StringBuffer();
		int ii = 0;
		try {
			for (ii = 0; ii < vars.length; ii++) {
				// Each EXP value is '~'-separated and its first token is the code. That code picks
				// the CAT variable, and a non-empty CAT value marks the expense as a category.
				exparray = GUtil.getTokens((String) vars[ii].getValue(), '~');
				String fcat = G.vars.getText("CAT" + exparray[0]);
				filter = vars[ii].getFilter();
				exObj = new TccExp(filter, vars[ii].getKey(), exparray, vlabel, fcat.length() > 0);
				// The index is set from the running count before the add, so it always equals the
				// expense's position in expObjects_.
				exObj.index = expCount_;
				expObjects_.addElement(exObj);
				// If two EXP variables give the same code, both stay in the vector, but the hash
				// keeps only the later one.
				expHash_.put(exObj.code_, exObj);
				expCount_++;
				if (exObj.icat_) {
					// Each category's child list is appended with a trailing '/', so "A/B" and "C"
					// give "A/B/C/". The final pass splits on '/' and skips empty tokens.
					dep.append(fcat);
					dep.append('/');
				}
			}
		} catch (Exception e) {
			GUtil.abort("Can not create expense=" + exparray[0]);
			return;
		}
		//final pass to mark the expenses listed in categories as children
		if (dep.length() > 0) {
			exparray = GUtil.getTokens(dep.toString(), '/');
			for (ii = 0; ii < exparray.length; ii++) {
				if (exparray[ii].length() > 0) {
					exObj = this.get(exparray[ii]);
					if (exObj != null) {
						exObj.child_ = true;
					}
				}
			}
		}
	}

	/**
	 * Returns the expense even when delete_ is set. Only get(int) filters out deleted entries.
	 */
	protected TccExp get(String okey) {
		return (TccExp) expHash_.get(okey);
	}

	/**
	 * visible is indexed by the expense's position, so it must have count() entries. A null array
	 * means no visibility check.
	 */
	protected int indexOf(String okey, boolean[] visible) {
		TccExp te = this.get(okey);
		if (te != null && (visible == null || visible[te.index])) {
			return te.index;
		}
		return -1;
	}

	protected int indexOf(String okey) {
		TccExp te = this.get(okey);
		if (te != null) {
			return te.index;
		}
		return -1;
	}

	protected int count() {
		return expCount_;
	}

	/**
	 * Returns null both for a deleted expense and for an index outside the vector, because the
	 * exception is swallowed.
	 */
	protected TccExp get(int ii) {
		TccExp exObj = null;
		try {
			exObj = (TccExp) expObjects_.elementAt(ii);
			if (!exObj.delete_) {
				return exObj;
			}
		} catch (Exception e) {
		}
		return null;
	}

	protected TccExp get(String okey, boolean[] visible) {
		TccExp te = this.get(okey);
		if (te != null && (visible == null || visible[te.index])) {
			return te;
		}
		return null;
	}

	/**
	 * visible is read without a null check whenever the code is known, so callers must pass a full
	 * array. An unknown code gives null.
	 */
	protected TccExp getCard(String okey, boolean[] visible) {
		TccExp te = this.get(okey);
		boolean doit = te != null;
		if (doit && visible[te.index]) {
			//if spread or original EXP record is visible, ok to use it
			return te;
		} else {
			//If not visible, it is OK to use only if it has a POP for it
			if (doit && !te.pop_) {
				te = null;
			}
		}
		return te;
	}

	//---
	protected boolean[] getVisible() {
		// The array copies vis_ for every position, deleted expenses included.
		boolean[] out = new boolean[expCount_];
		for (int ii = 0; ii < out.length; ii++) {
			out[ii] = ((TccExp) expObjects_.elementAt(ii)).vis_;
		}
		return out;
	}

	//---
	protected void enable(GVarFilter f) {
		this.expOp(f, null, true);
	}

	protected void enable(String k, boolean f) {
		this.expOp(null, k, f);
	}

	/**
	 * With a filter, each expense's enable state comes from whether its filter applies, and k is
	 * ignored. Without one, only codes starting with k change, all to tf. An empty k matches every
	 * code.
	 */
	private void expOp(GVarFilter f, String k, boolean tf) {
		int ii;
		boolean match = false, inchange = false;
		TccExpense exp[] = new TccExpense[exp_.length];
		for (ii = 0; ii < exp_.length; ii++) {
			exp[ii] = (TccExpense) G.getObject(exp_[ii]);
		}
		TccSpread sprobj = (TccSpread) G.getObject("exc.tea.TccSpread");
		TccCard acard = (TccCard) G.getObject("exc.tea.TccCard");

		TccExp acct;
		int nobj = expObjects_.size();

		for (ii = 0; ii < nobj; ii++) {
			match = false;
			acct = (TccExp) expObjects_.elementAt(ii);
			if (f != null) {
				tf = acct.filter_.applies(f);
				match = true;
			} else if (acct.code_.startsWith(k)) {
				match = true;
			}
			if (match) {
				// delete_ == tf is true exactly when setting delete_ to !tf flips it. Screens are
				// reloaded only if at least one expense actually changed.
				inchange |= acct.delete_ == tf;
				acct.delete_ = !tf;
			}
		}
		if (inchange) {
			for (ii = 0; ii < exp.length; ii++) {
				if (exp[ii] != null) {
					// Expense screens that have not started are only flagged with reload_, so the
					// work waits until they are used.
					if (exp[ii].isStarted()) {
						exp[ii].loadExpenses();
					} else {
						exp[ii].reload_ = true; //force load when next used
					}
				}
			}
			if (sprobj != null && sprobj.isStarted()) {
				sprobj.loadExpenses();
			}
		}
	}
	//===============================

	protected boolean canItemize(String code, boolean popcode) {
		TccExp te;
		te = this.get(code);
		if (te == null) {
			return false;
		}
		boolean[] bitem = popcode ? te.pitemize_ : te.itemize_;
		return bitem != null; //no itemize cases
	}

	protected void getItemize(String code, boolean vis[], boolean popcode, TccExpBase ebase, GRow row) {
		// If the base handles the selection itself, vis is left as it set it and the cache is not
		// updated.
		if (ebase.itemizeSelect(row, expObjects_, vis)) {
			return;
		}
		TccExp te;
		// Reuses the expense from the previous call when the code repeats, which saves a hash
		// lookup.
		if (lastItemizeCode_.equals(code)) {
			te = lastItemizeTe_;
		} else {
			te = this.get(code);
		}
		if (te == null) {
			return;
		}

		boolean[] bitem = popcode ? te.pitemize_ : te.itemize_;
		if (bitem == null) {
			for (int ii = 0; ii < vis.length; ii++) {
				vis[ii] = true;
			}
		} else {
			// Copies only vis.length entries, so vis must be no longer than count() was when
			// initItemize built the mask.
			System.arraycopy(bitem, 0, vis, 0, vis.length);
		}
		lastItemizeCode_ = code;
		lastItemizeTe_ = te;
	}

	protected boolean getStop(String code) {
		TccExp te = this.get(code);
		if (te != null) {
			return te.getStop();
		}
		// Unknown codes stop only when they are the RECSTOP marker.
		return code.equals(RECSTOP);
	}

	protected void initItemize() {
		String itemDefault = G.vars.getText("ITEMXXX");
		int ifx = itemDefault.indexOf("/XXX/");
		String itemParts[] = null;
		if (ifx != -1) {
			itemParts = new String[2];
			itemParts[0] = itemDefault.substring(0, ifx);
			// Cutting at ifx + 4 keeps the closing '/' in the second part. For "Y/XXX/A/" the
			// parts are "Y" and "/A/", and expense B later gets "Y/B/A/".
			itemParts[1] = itemDefault.substring(ifx + 4);
		}
		String pitemDefault = G.vars.getText("PITEMXXX");
		ifx = pitemDefault.indexOf("/XXX/");
		String pitemParts[] = null;
		if (ifx != -1) {
			pitemParts = new String[2];
			pitemParts[0] = pitemDefault.substring(0, ifx);
			pitemParts[1] = pitemDefault.substring(ifx + 4);
		}

		Object var;
		String s;
		int nobj = this.count();
		int ii = 0;
		boolean vis[] = null;
		boolean allowed[] = null;
		TccExp exp;
		for (ii = 0; ii < nobj; ii++) {
			exp = this.get(ii);
			if (exp != null) {
				var = G.vars.getVar("ITEM" + exp.code_);
				s = null;
				// A missing ITEM variable falls back to the default, while a present but empty one
				// leaves the expense with no itemize mask.
				if (var == null) {
					if (itemParts == null) {
						s = itemDefault;
					} else {
						s = itemParts[0] + "/" + exp.code_ + itemParts[1];
					}
				} else {
					s = (String) var;
					if (s.length() == 0) {
						s = null;
					}
				}

				if (s != null) {
					vis = new boolean[nobj];
					allowed = new boolean[nobj];
					this.getItemInfo(s, vis, allowed);
					exp.itemize_ = vis;
					exp.itemizeop_ = allowed;
					// A leading 'Y' forces itemizing for this expense; forceItemize can change it
					// later.
					exp.itemforce_ = s.charAt(0) == 'Y';
				}

				var = G.vars.getVar("PITEM" + exp.code_);
				s = null;
				if (var == null) {
					if (pitemParts == null) {
						s = pitemDefault;
					} else {
						s = pitemParts[0] + "/" + exp.code_ + pitemParts[1];
					}
				} else {
					s = (String) var;
					if (s.length() == 0) {
						s = null;
					}
				}
				if (s != null) {
					vis = new boolean[nobj];
					allowed = new boolean[nobj];
					this.getItemInfo(s, vis, allowed);
					exp.pitemize_ = vis;
					exp.pitemizeop_ = allowed;
					exp.pitemforce_ = s.charAt(0) == 'Y';
				}
			}
		}

		s = G.vars.getText("POPREC");
		if (s.length() != 0) {
			// The first character sets the default for every live expense, and any code listed
			// between slashes gets the opposite. For "Y/A/", A gets false and all others get true.
			boolean ftf = s.charAt(0) == 'Y';
			for (ii = 0; ii < nobj; ii++) {
				exp = this.get(ii);
				if (exp != null) {
					boolean ntf = ftf;
					if (s.indexOf("/" + exp.code_ + "/") != -1) {
						ntf = !ntf;
					}
					exp.poprec_ = ntf;
				}
			}
		}
		s = G.vars.getText("INTERREC");
		if (s.length() != 0) {
			boolean ftf = s.charAt(0) == 'Y';
			for (ii = 0; ii < nobj; ii++) {
				exp = this.get(ii);
				if (exp != null) {
					boolean ntf = ftf;
					if (s.indexOf("/" + exp.code_ + "/") != -1) {
						ntf = !ntf;
					}
					exp.irec_ = ntf;
				}
			}
		}
	}

	private void getItemInfo(String s, boolean[] bvis, boolean[] bop) {
		int fi, stradj;
		// A '!' anywhere in the string flips the meaning: listed codes are hidden and all others
		// shown.
		boolean nott = s.indexOf('!') != -1;
		int nobj = this.count();
		TccExp exp;
		for (fi = 0; fi < nobj; fi++) {
			exp = this.get(fi);
			stradj = -1;
			bop[fi] = true;
			if (exp != null) {
				if (exp.child_ && nott) { //with '!', category children are never itemized
					bvis[fi] = false;
					continue;
				}
				stradj = s.indexOf("/" + exp.code_ + "/");
			}
			// Deleted expenses keep stradj at -1, so they are treated as unlisted.
			bvis[fi] = (stradj == -1) ? nott : !nott;
			if (bvis[fi]) {
				// A visible entry is marked not allowed when a '-' sits just before the slash that
				// opens its code. In "Y/A/-/B/", B is shown but not allowed, and A is allowed.
				bop[fi] = stradj > 0 && s.charAt(stradj - 1) == '-' ? false : true;
			}
		}
	}

	//=============
	protected boolean getCard(String fxfx[], boolean[] bcard) {
		String s = null;
		boolean val = false;
		int elem = 0;
		int nobj = 0;
		TccExp exp = null;
		TccExp first = null;
		boolean blank = false;

		String code = null;
		boolean foundit = false;
		// fxfx[0] names the POP list, fxfx[2] and fxfx[3] hold the current code and text, and
		// fxfx[4] is compared with fxfx[1]. The chosen code and text are written back into fxfx[0]
		// and fxfx[1].
		s = G.vars.getText("POP" + fxfx[0]);
		if (s.length() > 0) {
			boolean exclusive = s.charAt(0) == '!';

			nobj = this.count();
			int nmatches = 0;
			for (int ie = 0; ie < nobj; ie++) {
				exp = this.get(ie);
				if (exp != null) {
					code = exp.code_;
					foundit |= fxfx[2].equals(code);
					bcard[ie] = exp != null && (exp.vis_ || exp.pop_);
					boolean unlisted = -1 == s.indexOf("/" + code + "/");
					// Without '!', only listed codes stay; with '!', only unlisted ones stay.
					// Entries for deleted expenses are left as the caller set them.
					bcard[ie] &= exclusive == unlisted;

					if (bcard[ie]) {
						if (first == null) {
							first = exp;
						}
						nmatches++;

					}

					val |= bcard[ie];
				}
			}
			// With exactly one match, a category expense blanks the choice, and any other expense
			// is chosen outright.
			if (nmatches == 1 && first.icat_) {
				fxfx[1] = "";
				fxfx[0] = "";
				val = true;
			} else if (nmatches == 1 && !first.icat_) {
				fxfx[0] = first.code_;
				fxfx[1] = first.text_;
			} else if (val) {
				blank = false;
				if (!foundit) {
					blank = true;
				} else {
					// bitems_ is searched as a plain substring, so a code inside a longer item
					// string also counts as listed.
					boolean inlist = bitems_ == null || bitems_.indexOf(fxfx[2]) != -1;
					if (fxfx[4].equals(fxfx[1])) {
						if (blankit_ && inlist) {
							blank = true;
						}
						if (!blankit_ && !inlist && bitems_ != null) {
							blank = true;
						}
					}
				}

				if (blank) {
					fxfx[1] = "";
					fxfx[0] = "";
				} else {
					fxfx[0] = fxfx[2];
					fxfx[1] = fxfx[3];
				}
			}
		} else {
			// An empty POP list enables every card entry but still returns false, and fxfx is not
			// changed.
			for (elem = 0; elem < bcard.length; elem++) {
				bcard[elem] = true;
			}
		}

		return val;
	}

	protected void forceItemize(String code, boolean itemize, String eds) {
		TccExp exp = this.get(code);
		if (exp != null) {
			int len = eds.length();
			// An empty eds sets both flags; otherwise 'E' selects the expense flag and 'C' the POP
			// flag.
			if (len == 0 || eds.indexOf('E') != -1) {
				exp.itemforce_ = itemize;
			}
			if (len == 0 || eds.indexOf('C') != -1) {
				exp.pitemforce_ = itemize;
			}
		}
	}

	protected TccExpAttr[] getCList(String name) {
		TccExpAttr[] cl = (TccExpAttr[]) clist_.get(name);
		if (cl != null) {
			return cl;
		}
		// The name is split on '^'. The first list fills entry 0 and the second fills entry 1.
		String[] nlist = GUtil.getTokens(name, '^');
		cl = new TccExpAttr[2];
		TccExpAttr copy = null;

		int ll, rr;
		for (ll = 0; ll < nlist.length; ll++) {
			GRow list = G.getList(nlist[ll]);
			int n = list.count();
			if (n != 0) {
				copy = new TccExpAttr();
				for (rr = 0; rr < n; rr++) {
					GRow row = list.getRow(rr);
					int field = (int) row.getNumber(0);
					String s = row.getText(1);
					copy.setVis(field, true);
					try {
						// A missing flag character throws inside the try, so the field keeps the
						// true set just above. Only an explicit 'N' hides the field or drops the
						// requirement.
						copy.setVis(field, s.charAt(0) != 'N');
					} catch (Exception e) {
					}
					copy.setReq(field, true);
					try {
						copy.setReq(field, s.charAt(1) != 'N');
					} catch (Exception e) {
					}
					if (!copy.isVis(field)) { //required but not visible IS NON-SENSICAL
						copy.setReq(field, false);
					}

					int nr = row.count();
					if (nr > 2) {
						s = row.getText(2);
						if (s.length() > 0) {
							copy.str_[field][0] = s;
						}
						if (nr > 3) {
							s = row.getText(3);
							if (s.length() > 0) {
								copy.str_[field][1] = s;
							}
						}
					}
					// Field 16 always takes the visibility of field 9.
					if (field == 9) {
						copy.setVis(16, copy.isVis(field));
					}
				}
				// A list with no rows leaves its entry null.
				cl[ll] = copy;
			}
		}
		if (ll == 1) { //only one list given: use it for both entries
			// copy is null when that single list had no rows, so both entries stay null.
			cl[1] = copy;
		}
		clist_.put(name, cl);
		return cl;
	}

}
