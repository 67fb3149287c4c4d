/*
 * Runs an expense-entry panel that fills derived columns of expense rows and keeps the form's
 * fields, labels and buttons in step with the current expense. When the panel opens, onOpen
 * replays queued rows or card keys from stacked_ into the spread, reloads expenses if reload_ is
 * set, and refreshes the receipt, rate and field visibility. Before a row is added, completeFields
 * fills its ledger, employee, payment, reimbursement, vendor, euro-rate and VAT columns. type_
 * selects the mode: 0 casts the spread to TccSpread and handles card cursors, and 2 is itemizing,
 * where card status and advance checks come from the parent row.
 */
package exc.tea;

import exc.com.GRow;
import exc.com.GUtil;
import exc.com.GVector;
import exc.fe.FePDA;
import exc.fe.FeProfile;
import exc.gx.G;
import exc.gx.GButton;
import exc.gx.GCombo;
import exc.gx.GComboMenu;
import exc.gx.GDate;
import exc.gx.GExr;
import exc.gx.GNumCalc;
import exc.gx.GNumber;
import exc.gx.GPanel;
import exc.gx.GPicture;
import exc.gx.GSpreadInt;
import exc.gx.GText;
import exc.gx.GXItem;
import exc.gx.GYesNo;

public class TccExpense extends GPanel {
	private GVector commonFields_ = null;
	protected GRow drExp = null;
	private boolean fAddTrans_ = true;
	protected GComboMenu fExp = null;
	private GPicture fCardPic = null;
	protected GDate fDate = null;
	protected GNumber fAmt = null;
	protected GNumCalc fVat = null;
	protected GCombo fPay = null;
	protected GYesNo fRec = null;
	protected GCombo fReim = null;
	protected GCombo fAcct = null;
	protected GNumber fRate = null;
	protected GText fRateText = null;
	protected GButton fEnter = null;
	protected GButton fAdd = null;
	private GButton fNote = null;
	protected GButton fCancel = null;
	protected GButton fDelete = null;
	private GPicture fPic = null;
		private GSpreadInt spread;
	private TeaExpBase opexp = null;
	protected TccExp currExpense_ = null;
	private TccExp lastExp_ = null;
	private boolean lastType_ = false;
	protected int type_ = 0;
	private GRow stackExp_ = null;
	private GVector stacked_ = new GVector();
	private String lastExpense_ = null;
	private GRow reim_;
	protected boolean reload_;
	private String empid_;
	private boolean fldvis_ = true;
	private String homecur_ = null;
	protected String homecurc_ = null;
	private boolean fCreating_;
	private GRow theExp_ = null;
	public static boolean fItemShow_;
	private static boolean fRate6_;
	private boolean canUpdate_;
	protected boolean fAdvance_ = false;
	/**
	 * Resets the rate text, then, when an exchange entry is given, stores its country ISO in
	 * column 32 of the row and sets low/high bounds divided by homerate_. It rounds to 6 decimals
	 * if fRate6_ is set, else 4; for example, low 1.2 with homerate_ 2 gives 0.6.
	 */
	private void setCurrency(GExr gx, GRow gr) {
		fRateText.setText(G.gss("EA122", G.formatC(1.0, 0)));
		if (gx == null) return;
		int decimal = fRate6_ ? 6 : 4;
		double[] dd = gx.getLowHigh();
		if (gr != null) gr.setText(32, gx.getCountryISO());
		setLowHigh(GUtil.round(dd[0] / homerate_, decimal), 
		           GUtil.round(dd[1] / homerate_, decimal), gx);
	}
	
	/**
	 * Delete, Cancel and Note show when the panel is unprotected or type_ is 1. When protected,
	 * Enter is hidden only in the listed accounting or list cases; otherwise its visibility is
	 * left as it was.
	 */
	private void setButtons() {
		boolean b = !isProtected() || type_ == 1;
		if (fDelete != null) fDelete.setVisible(b);
		if (fCancel != null) fCancel.setVisible(b);
		if (fNote != null) fNote.setVisible(b);
		if (fEnter != null) {
			if (b) {
				fEnter.setVisible(b);
			} else if (type_ != 3 && !TccBase.getAccounting("EXPENSE") || 
			type_ == 3 && list_) {
				fEnter.setVisible(false);
			}
		}
	}
	
	public boolean onOpen() {
		boolean b = false;

		// The advance flag is only computed in itemize mode, from the parent expense's code.
		if (type_ == 2) {
			TccItemize ti = (TccItemize)spread;
			b = TccBase.isAdvance(ti.te_.code_) || ti.te_.code_.equals("ADC");
		}
		fAdvance_ = b;

		setAccounting(TccBase.getAccounting("EXPENSE"));

		boolean fSet = false;
		boolean ondisp = true;

		// process any stacked objects
		int count = stacked_.size();
		// Spread updates stay blocked while the stack is replayed and are unblocked after the
		// loop.
		spread.setBlock(true, true);
		if (count > 0) {
			boolean f = false;
			for (int i=0;i<count;i++) {
				Object o = stacked_.elementAt(i);
				if (o instanceof GRow) {
					GRow gr = (GRow)o;
					String pre = gr.getText(15);
					// Rows whose card key in column 15 is already applied are skipped.
					if (!TccCard.isApplied(pre)) {
						completeFields(gr, false);
						// f records whether any replayed row's country (column 32) differs from
						// the CTYID variable; foreign mode is then switched on once, after the
						// loop.
						f |= !gr.getText(32).equals(G.vars.getText("CTYID"));
						GRow gra = gr.getRow(46);
						int counta = gra.count();
						// With item display on, each itemized child is added on its own and tagged
						// with the parent's card key in column 81; otherwise the parent row itself
						// is added.
						if (counta > 0 && fItemShow_) {
							for (int j=0;j<counta;j++) {
								GRow grb = gra.getRow(j);
								completeFields(grb, false);
								grb.setText(81, pre);
								addExpense(grb, true, false, false);
							}
							// Replaces the entry that find returns for gr with gr itself.
							theExp_.setRow(theExp_.find(gr), gr); // update reference
						} else {
							addExpense(gr, true, true, false);
						}
					}
				} else {
					// Entries that are not rows are card key strings, whose rows are removed from
					// the spread.
					spread.deleteCardKey((String)o);
				}
			}
			if (f) {
				TccBase.setForeign(true);
				((TccGeneral)G.createObject("exc.tea.TccGeneral")).lockChecks(false);
			}
			stacked_.setSize(0);
			stackExp_ = null;
			clearExpense();
			if (theExp_.count() == 0) fSet = false;
		} else if (stackExp_ != null) {
			fSet = true;
		}
		spread.setBlock(false);

		if (fSet) {
			ondisp = false;
			setCellData(stackExp_, null, null, 0, true);
		}
		stackExp_ = null;

		if (reload_) {
			loadExpenses();
			reload_ = false;
		}
		
		setReceipt();
		setReceiptWhy(false);
		setRate();

		if (ondisp) expOnDisplay();
		
		// fSet now means nothing was shown and the expense combo is blank, so fields stay hidden
		// and the list opens if there are no expenses.
		fSet = !fSet && fExp.isBlank();
		setVis(!fSet);
		if (fSet && theExp_.count() == 0) {
			fExp.showList(true);
			setCursor(fExp);
		}

		fCreating_ = GUtil.isCreating();

		// Every mode other than 1 and 3 starts with an empty form.
		if (type_ != 3 && type_ != 1) clearExpense();

		saveExp(null);
		if (!GUtil.isRead() && canUpdate_) fAcct.setProtectPanel(false);

		return true;
	}

	private String[][] FLD_ATT = null;
	private GXItem[] FIELDS = new GXItem[26];
	private boolean[] FLDVIS = new boolean[26];
	protected boolean list_ = false;
	private boolean[] fAttChg_ = new boolean[2];
	private boolean[][] attchg_ = new boolean[2][26];
	private double homerate_;
	private double euro_;
	private int msg_ = 0;
	private GButton fRev = null;
	private GText fStatus = null;
	private double amtrec_ = 0.0;
	private double amtrecvat_ = 0.0;

	/**
	 * Acts only when the current expense or its card status changed. It first restores labels
	 * (index 0) and tips (index 1) changed for the previous expense, unless the new attributes
	 * override them. It then sets the vendor label on field 7 and applies the new attribute texts,
	 * marking them in attchg_ so they can be restored next time.
	 */
	public void expOnDisplay() {
		if (opexp != null) {
			TccExp te = currExpense_;
			boolean b = isCard(drExp);
			if (te != null && (te != lastExp_ || lastType_ != b)) {
				lastExp_ = te;
				lastType_ = b;
				TccExpAttr a = getAttr(te);
				for (int k=0;k<2;k++) {
					if (fAttChg_[k]) {
						for (int i=0;i<26;i++) {
							if (attchg_[k][i]) {
								if (k == 0) {
									if (a == null || a.str_[i][0] == null) {
										FIELDS[i].setLabelc(FLD_ATT[i][k]);
									}
								} else {
									if (a == null || a.str_[i][1] == null) {
										FIELDS[i].setTipText(FLD_ATT[i][k]);
									}
								}
								attchg_[k][i] = false;
							}
						}
						fAttChg_[k] = false;
					}
				}
				String s = te.vendorText_;
				FIELDS[7].setLabelc(s.length() > 0 ? s : FLD_ATT[7][0]);
				if (a != null) {
					StringBuffer sb = new StringBuffer(80);
					for (int j=0;j<26;j++) {
						if (a.str_[j][0] != null) {
							sb.setLength(0);
							sb.append(a.str_[j][0]);
							FIELDS[j].setLabelc(new String(sb));
							attchg_[0][j] = true;
							fAttChg_[0] = true;
						}
						if (a.str_[j][1] != null) {
							FIELDS[j].setTipText(a.str_[j][1]);
							attchg_[1][j] = true;
							fAttChg_[1] = true;
						}
					}
				}
			}
			opexp.onDisplayEx(drExp);
		}
	}
	
	public boolean send2Child() {
		// Data entry goes to the child when not in the de state and the CLM row's column 29 is not
		// "D", or when the child accepts data entry.
		return (!GUtil.de && 
		        !G.data.getRow("CLM").getText(29).equals("D")) ||
			   opexp.onDataEntry();
	}
	
	protected void clearExpense() {
		// Restores the field list from a clone of commonFields_, so later changes to the items do
		// not touch the stored copy.
		setItems((GVector)commonFields_.clone());

		fExp.clear();
		fExp.setProtect(false);

		fAmt.setVisible(true);
		fDate.setVisible(true);

		setFreeze(false);

		fAmt.clear();
		fVat.clear();

		drExp.setText(118, "N");
		drExp.clear(119);
		drExp.clear(120);

		// Forced so the fields hide even if fldvis_ already says hidden.
		setVis(false, true);

		fAddTrans_ = true;

		setEnterKey(true);

		lastExpense_ = null;

		fReim.clear();

		opexp = null;
		nullRows(drExp);

		if (type_ == 0) {
			setItemizeButton();
			fAdd.setVisible(false);
		}

		fStatus.clear();
		fStatus.repaint();

		if (type_ == 0) ((TccSpread)spread).setCursor(-1, -1);

		fRec.setVisible(false);
		// Both receipt amounts are reset to Double.MAX_VALUE.
		amtrec_ = Double.MAX_VALUE;
		amtrecvat_ = Double.MAX_VALUE;
	}

	protected void setVis(boolean v) {
		setVis(v, false);
	}

	/**
	 * When hiding from a visible state, each field's current visibility is saved in FLDVIS, so
	 * showing again only reshows fields that were visible and still present in the panel's items.
	 * Index 0 is never touched.
	 */
	private void setVis(boolean v, boolean force) {
		if (v == fldvis_ && !force) return;

		if (!v && fldvis_) {
			for (int i=1;i<FIELDS.length;i++) {
				FLDVIS[i] = FIELDS[i].isVisible();
			}
		}
		for (int i=1;i<FIELDS.length;i++) {
			if (FLDVIS[i] && findItem(FIELDS[i]) != -1) FIELDS[i].setVisible(v);
		}
		fldvis_ = v;
		fPic.setVisible(v);
		if (!v) {
			fCardPic.setVisible(false);
			fRev.setVisible(false);
			fExp.setProtect(false);
		}
	}

	public boolean isCard(GRow gr) {
		if (gr == null) return false;
		// In itemize mode the card status is taken from the parent row.
		if (type_ == 2) gr = getParent();
		// A card row has a non-empty key in column 15 that does not start with the PDA prefix.
		return gr.getText(15).length() > 0 &&
		      !gr.getText(15).startsWith(FePDA.pdaPref_);
	}

	public boolean isItemize() {
		return type_ == 2;
	}

	public void resetCard(GRow gr) {
		if (type_ == 0) {
			String key  = gr.getText(15);
			if (key.length() > 0) {
				Object o = G.getObject("exc.tea.TccCard");
				if (o != null) ((TccCard)o).resetExpense(key, true);
			}
		}
	}

	public boolean onKey(int key) {
		// Only key 2 is handled, and it is forwarded as onChange(2) to the owning panel.
		boolean rc = key == 2;
		if (rc) getGPanel().onChange(2);
		return rc;
	}
	
	/**
	 * Leaves card rows untouched and writes the pay code to column 21. CARD copies the card number
	 * from column 20 into 83, and CASH clears 83. If the selected pay object matches exactly one
	 * advance whose currency (column 10) differs from homecurc_, foreign mode is switched on.
	 */
	private void updatePayInfo(GRow gr)  {
		if (isCard(gr)) return;
		String t = getPayCode(gr);
		gr.setText(21, t);
		if (t.equals("CARD")) {
			FeProfile.updateCardNo(gr, 83, gr.getText(20));
		} else if (t.equals("CASH")) {
			gr.setText(83, "");
		}
		String payObj = (String)fPay.getSelectedObject();
		GRow advRows = null;
		GRow advRow = null;
		boolean showForeign = false;
		if (payObj != null && !payObj.equals("")) {
			if (TccBase.gotAdvMon) {
				advRows = TccBase.adv.findAdvKey(payObj);
			}
			if (advRows != null && advRows.count() == 1) {
				advRow = advRows.getRow(0); // assumes there is exactly one advance
				showForeign = !advRow.getText(10).equals(homecurc_);
			}
			setRate();
		}
		if (!isCard(drExp) && !TccBase.getForeign() && showForeign) {
			setForeign(true);
			TccBase.setForeign(true);
			((TccGeneral)G.createObject("exc.tea.TccGeneral")).lockChecks(false);
		}
	}

	private void completeFields(GRow gr) {
		completeFields(gr, true);
	}

	private void completeFields(GRow gr, boolean doVat) {
		TccExp te = TccBase.exp.get(getCode(gr));
		// An unknown expense code leaves the row unchanged, and mode 3 only gets the ledger and
		// employee columns.
		if (te == null) return;
		gr.setText(18, te.getLedger());
		gr.setText(11, empid_);
		if (type_ != 3) {
			boolean card = isCard(gr);
			String payObj = (String)fPay.getSelectedObject();
			boolean adv = TccBase.gotAdvMon && TccBase.adv.gotAdv() && payObj != null && !payObj.equals("");
			if (type_ == 0 || adv) {
				updatePayInfo(gr);
			}
			String t = gr.getText(12);
			// A blank reimbursement code defaults to the expense type's value; column 13 then gets
			// column 0 of the reim_ row whose column 1 matches.
			if (t.length() == 0) {
				t = te.redef_;
				gr.setText(12, t);
			}
			gr.setText(13, reim_.findRow(1, t).getText(0));
			gr.setText(77, "N");
			G.text2tag(te.catname_, gr, 104, 33);
			if (type_ == 0 ||
							type_ == 1 ||
						   (type_ == 2 && TccBase.isAdvance(getCode(getParent())))) {
				boolean doit = true;
				// On a card row that already has vendor text, an entry found in the vendor list
				// gets an "OTH:" prefix if it lacks one, and vendor tagging is skipped.
				if (card) {
					String s = gr.getText(23);
					if (s.length() > 0) {
						if (!s.startsWith("OTH:") && s.equals(G.getListText(te.venname_, s))) {
							gr.setText(23, "OTH:" + s);
						}
						doit = false;
					}
				}
				if (doit) G.text2tag(te.venname_, gr, 23, 22, "OTH:");
			}
			if (doVat) {
				setEuro(gr);
				doVat(1, gr, getParent(), card, opexp);
			}
		}
	}

	/**
	 * Sets column 27 to the currency's euro rate divided by euro_, for example 2.0 / 4.0 = 0.5.
	 * Returns false when the euro rule does not apply or no rate exists (-1).
	 */
	private boolean setEuro(GRow gr) {
		if (!euroApply(gr)) return false;
		GExr e = (GExr)G.exr.get(gr.getText(25));
		double d = -1;
		if (e != null) d = e.getEuroRate();
		if (d == -1) return false;
		gr.setNumber(27, d / euro_);
		return true;
	}

	private boolean isEuro(GRow gr) {
		boolean b = false;
		if (euroApply(gr)) {
			GExr e = (GExr)G.exr.get(gr.getText(25));
			if (e != null) b = -1 != e.getEuroRate();
		}
		return b;
	}

	/**
	 * The euro rule applies only when euro_ is set (not -1), type_ is 0, the rate field is
	 * visible, and the row's currency in column 26 differs from homecur_.
	 */
	private boolean euroApply(GRow gr) {
		return euro_ != -1 && type_ == 0 && fRate.isVisible() && !gr.getText(26).equals(homecur_);
	}

	protected int getMsg() {
		return msg_;
	}
}
