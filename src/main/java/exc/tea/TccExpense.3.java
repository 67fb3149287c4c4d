package exc.tea;

import exc.com.GRow;
import exc.com.GUtil;
import exc.com.GVector;
import exc.gx.G;
import exc.gx.GButton;
import exc.gx.GButtonGroup;
import exc.gx.GCombo;
import exc.gx.GComboMenu;
import exc.gx.GDate;
import exc.gx.GEntry;
import exc.gx.GExr;
import exc.gx.GNumCalc;
import exc.gx.GNumber;
import exc.gx.GPanel;
import exc.gx.GPicture;
import exc.gx.GText;
import exc.gx.GXItem;
import exc.gx.GYesNo;
import exc.pd.TccPerDiem;

import java.awt.Color;

public class TccExpense extends GPanel
{

	// column where left fields start
	public static int col1 = 87;

	// column where right fields start
	public static int col2 = 356;

	// number of rows for status bar
	private static int STROWS = 0;



	private GVector commonFields_ = null;
	protected GVector commonFieldsTL_ = null;
	protected GVector commonFieldsTR_ = null;
	protected GVector commonFieldsBL_ = null;
	protected GVector commonFieldsBR_ = null;

	protected GRow drExp = null;

	protected GComboMenu fExp = null;
	private GPicture fCardPic = null;

	protected GDate fDate = null;
	private GText fDateText = null;
	protected GNumber fAmt = null;
	protected GText fUSAmt = null;
	protected GNumCalc fVat = null;
	protected GText fVatReset = null;
	protected GCombo fVatPct = null;
	protected GText fMultTax = null;
	protected GCombo fPay = null;
	protected GCombo fVen = null;
	protected TccCity fCity = null;
	private GNumber fSpouse = null;
	private GText fUSSpouse = null;
	protected GYesNo fRec = null;
	protected GEntry fRecWhy = null;
	protected GYesNo fVatRec = null;
	protected GEntry fVatNum = null;
	protected GCombo fReim = null;
	protected GCombo fAcct = null;
	protected GButton fAcctBut = null;
	protected GCombo fCat = null;
	protected GEntry fPurpose = null;
	protected GCombo fCtry = null;
	protected GNumber fRate = null;
	protected GText fRateText = null;

	protected GButton fEnter = null;
	protected GButton fAdd = null;
	private GButton fNote = null;
	protected GButton fCancel = null;
	protected GButton fDelete = null;
	protected GButton fNew = null;

	private GPicture fPic = null;

	protected int type_ = 0;
	protected static int[] line = new int[20];

	private double stackDate_ = -1.0D;

	private static boolean fSpouseItem_ = false;
	protected boolean reload_;
	private String homecur_ = null;


	private boolean fCreating_;
	private static boolean fRate6_;
	private boolean fRateLock_;
	private boolean canUpdate_;

	private String[][] FLD_ATT = null;


	/**
	 * Holds 26 slots: 0..20 filled in order in onStart, 21..25 set by fixed index.
	 */
	private GXItem[] FIELDS = new GXItem[26];

	protected boolean list_ = false;

	private GButton fRev = null;
	private boolean newtrg_ = true;
	private GText fStatus = null;
	private String namecat_ = null;
	private static Color[] statc_ = null;

	// exchange rate
	private GExr homeexr_ = null;

	private boolean popdel_ = true;
	private String popexc_ = null;


	public void onStart() {
		if (!G.isUI(G.UI_CLASSIC)) setBackground(G.COLOR_DIALOG_BACKGROUND);

		// save name for category
		namecat_ = G.data.getRow("CLM").getText(53);

		if ((type_ == 1) || (type_ == 3)) setPrompt(false);

		// define data row
		drExp = new GRow(140);
		drExp.setText(0);

		int LINE_SIZE = 19;
		int POS_START = 3;

		int pos = POS_START;
		// The row table is static and filled only once, while line[0] is still 0; the first
		// panel's VAT setting fixes the layout for all later panels. With VAT, rows 0..2 sit at 3,
		// 22, 41 and row 3 starts at 79, leaving row 41+19=60 for the VAT field.
		if (line[0] == 0) {
			for (int i1 = 0; i1 < 3; i1++) {
				line[i1] = pos;
				pos += LINE_SIZE;
			}
			// Skips one extra row so the VAT amount field can sit under the amount at line[2] +
			// LINE_SIZE.
			if (TccBase.vat.needVat() > 0) pos += LINE_SIZE;
			for (int i2 = 3; i2 < line.length; i2++) {
				line[i2] = pos;
				pos += LINE_SIZE;
			}
		}


		int POS = 0;

		// combo menu


		FIELDS[POS++] = fExp = new GComboMenu(drExp.defineText(1));



		// date item


		FIELDS[POS++] = fDate = new GDate(drExp.defineDate(2));

		// number item (allows keyboard calculations)

		boolean fNumCalc = G.vars.getText("NUMCALC").equals("Y");

		if (fNumCalc) {
			FIELDS[POS++] = fAmt = new GNumCalc(drExp.defineNumber(3));
		} else
			FIELDS[POS++] = fAmt = new GNumber(drExp.defineNumber(3));


		// yes/no item


		FIELDS[POS++] = fRec = new GYesNo(drExp.defineText(17, YES));


		FIELDS[POS++] = fCat = new GCombo(drExp.defineText(33));
		FIELDS[POS++] = fPurpose = new GEntry(drExp.defineText(34));


		// combo item

		FIELDS[POS++] = fPay = new GCombo(drExp.defineText(20));

		FIELDS[POS++] = fVen = new GCombo(drExp.defineText(22));

		FIELDS[POS++] = fCity = new TccCity(drExp.defineText(30));

		FIELDS[POS++] = fAcct = new GCombo(drExp.defineText(24));


		FIELDS[POS++] = fCtry = new GCombo(drExp.defineText(26, homecur_));


		FIELDS[POS++] = fRate = new GNumber(drExp.defineNumber(27));

		if (fNumCalc) {
			FIELDS[POS++] = fSpouse = new GNumCalc(drExp.defineNumber(7));
		} else
			FIELDS[POS++] = fSpouse = new GNumber(drExp.defineNumber(7));

		// US equivalent amount

		FIELDS[POS++] = fUSSpouse = new GText();

		FIELDS[POS++] = fRecWhy = new GEntry(drExp.defineText(41, ""));

		FIELDS[POS++] = fReim = new GCombo(drExp.defineText(12, ""));


		// button
		FIELDS[POS++] = fAcctBut = new GButton();



		FIELDS[POS++] = fRateText = new GText();
		FIELDS[POS++] = fDateText = new GText();

		// US equivalent amount
		FIELDS[POS++] = fUSAmt = new GText();

		FIELDS[POS++] = fVat = new GNumCalc(drExp.defineNumber(85));

		// These fixed slots 21..25 sit after the sequential ones; the sequential fill ends at
		// index 20, so adding a sequential field before here would overwrite fVatRec.
		FIELDS[23] = fVatReset = new GText();
		FIELDS[24] = fMultTax = new GText();
		FIELDS[25] = fVatPct = new GCombo(drExp.defineText(121));

		FIELDS[21] = fVatRec = new GYesNo(drExp.defineText(114, YES));
		FIELDS[22] = fVatNum = new GEntry(drExp.defineText(117, ""));

		drExp.setText(16, YES);

		// Bottom block starts four rows (plus any status rows) above the panel bottom; with STROWS
		// 0 that is cy - 3 - 76.
		int POS_BL = cy - 3 - LINE_SIZE * (4 + STROWS);

		// col1 and col2 are static, so this choice also moves fields of every other panel laid out
		// after this one.
		if (isPop() && (!G.isUI(G.UI_CLASSIC))) {
			col1 = 137;
			col2 = 456;
		} else {
			col1 = 87;
			col2 = 356;
		}

		fRec.setLabelc(FLD_ATT[3][0]);
		fRec.setTipText(FLD_ATT[3][1]);
		fRec.setMessage(10060);
		add(col1, POS_BL, 57, 18, fRec);
		addBottom(fRec);

		fRecWhy.setLabelc(FLD_ATT[14][0]);
		add(fRec.right() + 30, POS_BL, 135, 18, fRecWhy);
		addBottom(fRecWhy);

		// VAT receipt
		if (FLD_ATT.length > 21) {
			fVatRec.setLabelc(FLD_ATT[21][0]);
			fVatRec.setMessage(10061);
			add(fRec.right() + 81, POS_BL, 57, 18, fVatRec);
			addBottom(fVatRec);
		}

		if (type_ == 1) {
			fRec.setVisible(false);
		}

		if ((type_ == 0) || (type_ == 3) || (type_ == 1)) {
			fCat.setLabelc(FLD_ATT[4][0]);
			fCat.setTipText(FLD_ATT[4][1]);
			fCat.setEntry(false);
			fCat.setMessage(10100);
			fCat.setSearch(true);
			fCat.setRows(15);
			add(col1, POS_BL + LINE_SIZE, 180, 18, fCat);
			addBottom(fCat);
		}

		if ((type_ == 0) || (type_ == 3) || (type_ == 1)) {
			fPurpose.setLabelc(FLD_ATT[5][0]);
			fPurpose.setTipText(FLD_ATT[5][1]);
			add(col1, POS_BL + 2 * LINE_SIZE, 180, 18, fPurpose);
			addBottom(fPurpose);
			setPurpose(TccBase.getPurpose());
		}

		fReim.setLabelc(FLD_ATT[15][0]);
		fReim.setTipText(FLD_ATT[15][1]);
		fReim.setEntry(false);
		fReim.setMessage(10150);
		add(col1, POS_BL + 3 * LINE_SIZE, 180, 18, fReim);
		addBottom(fReim);

		// Each block is built alone, copied out, then cleared with removeAll(false), so the four
		// groups can be re-added in a chosen order further on.
		commonFieldsBL_ = getItems().copy();
		removeAll(false);

		fSpouse.setLabelc(FLD_ATT[12][0]);
		fSpouse.setTipText(FLD_ATT[12][1]);
		fSpouse.setMessage(10130);
		fSpouse.setKeyMessage(10130);
		// The spouse amount takes the row below the amount; with VAT that row holds the VAT field,
		// so it moves to the right column.
		if (fSpouseItem_) {
			add((TccBase.vat.needVat() > 0) ? col2 : col1, line[2] + LINE_SIZE,
					120, 18, fSpouse);
			addBottom(fSpouse);
		}

		// Field 8 is defined with no widget so the row still has a slot for it.
		drExp.defineNumber(8);

		fUSSpouse.setVisible(false);
		if (fSpouseItem_) {
			add((TccBase.vat.needVat() > 0) ? col2 + 120 + 2 : col1 + 120 + 2,
					line[2] + LINE_SIZE + 1, 60, 16, fUSSpouse);
			addBottom(fUSSpouse);
		}

		if (FLD_ATT.length > 22) {
			fVatNum.setLabelc(FLD_ATT[22][0]);
			fVatNum.setMaxLength(24);
			fVatNum.setTipText(FLD_ATT[22][1]);
			add(col2, POS_BL, 180, 18, fVatNum);
			addBottom(fVatNum);
		}


		fAcct.setLabelc(FLD_ATT[9][0]);
		fAcct.setTipText(FLD_ATT[9][1]);
		fAcct.setSearch(true);
		fAcct.setRows(6);
		fAcct.setMessage(10070);
		fAcct.setKeyMessage(10070);
		add(col2, POS_BL + LINE_SIZE, 159, 18, fAcct);
		addBottom(fAcct);

		if (!GUtil.isRead() && canUpdate_) {
			fAcct.setProtectPanel(false);
		}

		fAcctBut.setTabable(false);
		fAcctBut.setPicture("minidet2.gif");
		fAcctBut.setMessage(900);
		if (G.isUI(G.UI_CLASSIC)) {
			fAcctBut.setBorder(Color.black);
			add(col2 + fAcct.cx, POS_BL + LINE_SIZE + 1, 21, 15, fAcctBut);
		} else {
			fAcctBut.setBackground(G.COLOR_BUTTON);
			fAcctBut.setLineColor(G.COLOR_ENTRY_BORDER);
			fAcctBut.setEntryButton();
			add(col2 + fAcct.cx, POS_BL + LINE_SIZE, G.getDrawObj().getEntButCX(), 18, fAcctBut);
		}
		addBottom(fAcctBut);

		fCtry.forceTop();
		fCtry.setLabelc(FLD_ATT[10][0]);

		fCtry.setTipText(FLD_ATT[10][1]);
		if (type_ != 0) fCtry.setProtect(true);
		if ((type_ == 0) || (type_ == 1)) {
			fCtry.setEntry(false);
			fCtry.setRows(20);
			fCtry.setMessage(10080);
			populateCtry(drExp);
		}

		add(col2, POS_BL + 2 * LINE_SIZE, 180, 18, fCtry);
		addBottom(fCtry);

		fRate.setLabelc(FLD_ATT[11][0]);
		fRate.setTipText(FLD_ATT[11][1]);
		// fRate6_ picks 6 decimals instead of 4 for the rate.
		fRate.setDecimal(fRate6_ ? 6 : 4);
		fRate.setNumber(1.0D);
		fRate.setPositive(true);
		setLowHigh(1.0D, 1.0D, homeexr_);
		if ((type_ == 0) && (!fRateLock_)) {
			fRate.setMessage(10090);
			fRate.setKeyMessage(10091);
		} else
			fRate.setProtect(true);

		// The classic UI passes width 0 here.
		add(col2, POS_BL + 3 * LINE_SIZE, (G.isUI(G.UI_CLASSIC)) ? 0 : 120, 18, fRate);
		addBottom(fRate);

		// The rate text is placed right after the rate field, so the rate field must be added
		// first to give it a size.
		add(col2 + fRate.getSize().width + 5, POS_BL + 3 * LINE_SIZE, 40, 18, fRateText);
		addBottom(fRateText);

		setForeign(TccBase.getForeign());

		// buttons: Enter, Delete, New, Add or Close/Cancel/Note, Detail
		// isize : image+text
		int isize = (G.isUI(G.UI_CLASSIC)) ? 60 : 70;

		GButtonGroup bg = new GButtonGroup();
		add(bg);

		int BUT_Y = 32;
		int BUT_TOP = 15;
		int BUT_EDGE = 22;

		// calculate x position
		POS_BL = col2 + 180;

		// Centres the button column between the end of the right fields and the panel edge.
		POS_BL = POS_BL + (getSize().width - POS_BL - isize) / 2;

		String str1 = ENTER;
		int mess1 = 11000;
		if (type_ == 1) {
			str1 = G.gs("AP1");
		} else if (type_ == 3) {
			str1 = OK;
			mess1 = 11001;
		}

		// Enter button
		fEnter = new GButton(str1);
		fEnter.setMessage(mess1);

		if (!G.isUI(G.UI_CLASSIC)) POS_BL += 5;

		// For type 3 the confirm button goes to the bottom and BUT_TOP is not used for it.
		if (type_ != 3)
			add(POS_BL, BUT_TOP, isize, BUT_EDGE, fEnter);
		else
			add(POS_BL - 5, cy - 18 - BUT_EDGE - 10, isize, BUT_EDGE, fEnter);


		// In list mode Enter is hidden and an Edit button takes its place and default role, only
		// when not read-only; BUT_TOP is not advanced, so Delete takes Enter's slot.
		if (list_ == true) {
			fEnter.setVisible(false);
			if (!GUtil.isRead()) {
				// EDIT GButton
				GButton fEdit = new GButton(G.gs("EDT"));
				fEdit.setMessage(21003);
				add(POS_BL, BUT_TOP, isize, BUT_EDGE, fEdit);
				bg.add(fEdit);
				bg.setDefault(fEdit);
			}
		} else {
			bg.add(fEnter);
			bg.setDefault(fEnter);
			BUT_TOP += BUT_Y;
		}

		// check if pop ups allowed
		String expopt = G.vars.getText("POP_DEL");
		// Any POP_DEL value not starting with "N", including an empty one, allows pop-up deletes.
		popdel_ = !expopt.startsWith("N");
		popexc_ = expopt;

		// DEL button
		if (type_ != 3) {
			fDelete = new GButton(DELETE);
			fDelete.setMessage(23000);
			fDelete.setEnabled(false);


			// For type 1 the Delete button is only shown if pop-up deletes are allowed or POP_DEL
			// is non-empty.
			if ((type_ != 1) || (popdel_) || (popexc_.length() > 0)) {
				add(POS_BL, BUT_TOP, isize, BUT_EDGE, fDelete);
				bg.add(fDelete);
				BUT_TOP += BUT_Y;
			}
		}

		// optional New button, configured by NEWBUT
		if ((type_ == 0) && (fCreating_)) {
			newtrg_ = true;
			boolean newbut = false;
			String str3 = G.gs("NEW");
			// NEWBUT is "Y~label~trigger": a first char of Y turns the button on, a non-empty
			// second token replaces the label, and a third token starting with N clears newtrg_.
			// An empty value leaves the button off.
			String val = G.vars.getText("NEWBUT");
			if (val.length() > 0) {
				newbut = val.charAt(0) == 'Y';
				if (newbut) {
					String sp[] = GUtil.getTokens(val, '~');
					if ((sp.length > 1) && (sp[1].length() > 0)) str3 = sp[1];
					if ((sp.length > 2) && (sp[2].length() > 0))
						newtrg_ = sp[2].charAt(0) == 'N' ? false : true;
				}
			}
			if (newbut) {
				fNew = new GButton(str3);
				fNew.setMessage(10999);
				fNew.setEnabled(false);
				add(POS_BL, BUT_TOP, isize, BUT_EDGE, fNew);
				BUT_TOP += BUT_Y;
			}
		}

		// ADD Button
		// ----------
		boolean fPOP = GUtil.startsWith((String[]) G.vars.getArray("MAIN"), "POP") >= 0;

		switch (type_) {
			case 0 :
			case 1 :
			case 3 : // Add Button
				str1 = G.gs("ITZ");
				mess1 = 21000;

				fAdd = new GButton(str1);
				fAdd.setMessage(mess1);
				fAdd.setVisible(false);
				add(POS_BL, BUT_TOP, isize, BUT_EDGE, fAdd);
				bg.add(fAdd);
				break;
			case 2 : // Close + Cancel + Note Button

				// Close GButton
				 {
					fAdd = new GButton(CLOSE);
					fAdd.setMessage(22000);
					add(POS_BL, BUT_TOP, isize, BUT_EDGE, fAdd);
					bg.add(fAdd);
					BUT_TOP += BUT_Y;

					// Cancel GButton 
					fCancel = new GButton(CANCEL);
					fCancel.setMessage(24000);
					add(POS_BL, BUT_TOP, isize, BUT_EDGE, fCancel);
					bg.add(fCancel);

					BUT_TOP += BUT_Y;

					/*  NOTE GButton */
					fNote = new GButton(G.gs("NTS"));
					fNote.setMessage(22100);
					add(POS_BL, BUT_TOP, isize, BUT_EDGE, fNote);
					bg.add(fNote);
				}
				break;
		}

		fStatus = new GText();

		if (G.isUI(G.UI_CLASSIC))
			fStatus.setBorderStyle(5);
		else {
			fStatus.setBorderStyle(1);
			fStatus.setBorder(G.COLOR_DISABLEDTEXT_BACK);
		}
		fStatus.setJustify(4);
		fStatus.setFont(G.FONT_BOLD);
		fStatus.setBackground(statc_[1]);
		// The status bar is only shown when STROWS is positive; it is 0 here, so fStatus is built
		// but never added.
		if (STROWS > 0) {
			add(4, cy - 18 - 2, cx - 8, 16, fStatus);
			addBottom(fStatus);
		}

		// REV button


		fRev = new GButton();
		fRev.setPicture("detail1_.gif", 2);
		fRev.setText(G.gs("DTL"));
		// Detail is left out only for a type 3 panel that is not in list mode.
		if ((type_ != 3) || (list_ == true)) {
			fRev.setTipText(G.gs("DEQ"));
			fRev.setMessage(40100);
			add(POS_BL, cy - 29 - LINE_SIZE * STROWS, isize, BUT_EDGE, fRev);
			bg.add(fRev);
		}

		commonFieldsBR_ = (GVector) getItems().clone();
		removeAll(false);

		fExp.forceTop();
		fExp.setLabelc(FLD_ATT[0][0]);
		fExp.setTipText(FLD_ATT[0][1]);
		if (type_ == 1) {
			fExp.setProtect(true);
		} else
			fExp.setSearch(true);

		fExp.setEntry(false);
		fExp.setMessage(10000, 10001);
		reload_ = true;
		add(col1, line[0], 180, 18, fExp);

		fDate.setLabelc(FLD_ATT[1][0]);
		fDate.setTipText(FLD_ATT[1][1]);
		double date = G.today();
		stackDate_ = TccPerDiem.getStack();
		fDate.setMessage(10010);
		fDate.setKeyMessage(10011);

		// Date defaults and limits are only set when per-diem mode is off. The stacked date is
		// used if one is set (-1 means none), else today with a one-year window; a non-empty _WEEK
		// row narrows the range to its first and last date and starts on the first day.
		if (!TccPerDiem.on_) {
			fDate.setDate((stackDate_ == -1.0D) ? date : stackDate_);
			double min = date - 365.0D;
			double max = date;
			GRow drWeek = G.data.getRow("_WEEK");
			int siz = drWeek.count();
			if (siz > 0) {
				min = drWeek.getNumber(0);
				max = drWeek.getNumber(siz - 1);
				fDate.setDate(min);
				// With a week range the expense type starts blank for new entries.
				if (type_ == 0) fExp.setText("");
			} else {
				double[] drng = TccBase.getDateRange();
				min = drng[0];
				max = drng[1];
			}
			fDate.setDateRange(min, max);
		}
		add(col1, line[1], 120, 18, fDate);
		if (type_ == 1) fDate.setProtect(true);

		add(fDate.right() + 1, line[1] + 1, 40, 18, fDateText);

		fAmt.setLabelc(FLD_ATT[2][0]);
		fAmt.setTipText(FLD_ATT[2][1]);
		fAmt.setMessage(10020);
		fAmt.setKeyMessage(10021);

		add(col1, line[2], 120, 18, fAmt);
		if (type_ == 1) fAmt.setProtect(true);

		if (TccBase.vat.needVat() > 0) {
			fVat.setMessage(7010);
			fVat.setKeyMessage(7020);
			add(col1, line[2] + LINE_SIZE, 120, 18, fVat);

			fVatReset.setText("[ <L>7000/" + G.gs("VRT") + "</L> ]");
			add(fVat.right() + 1, line[2] + LINE_SIZE, fVatReset);

			fMultTax.setText("[ <L>703/" + G.gs("VTX") + "</L> ]");
			add(col1, line[2] + LINE_SIZE - 2, fMultTax);

			fVatPct.setMessage(7040);
			add(fVat.right() + 18, line[2] + LINE_SIZE, 42, 18, fVatPct);
		}

		// amount converted to the home currency
		drExp.defineNumber(4);
		fUSAmt.setVisible(false);
		add(col1 + 120 + 2, line[2] + 1, 60, 16, fUSAmt);

		// Top-left block: expense, date, amount, VAT and converted amount.
		commonFieldsTL_ = (GVector) getItems().clone();
		removeAll(false);

		fPay.setLabelc(FLD_ATT[6][0]);
		fPay.setTipText(FLD_ATT[6][1]);
		if (type_ == 2) fPay.setMessage(10031);
		if (type_ != 0) {
			fPay.setProtect(true);
		} else {
			fPay.setEntry(false);
			fPay.setSearch(true);
			fPay.setMessage(10030);
		}
		add(col2, line[0], 180, 18, fPay);

		fVen.setLabelc(FLD_ATT[7][0]);
		fVen.setTipText(FLD_ATT[7][1]);
		fVen.setEntry(true);
		fVen.setSearch(true);
		fVen.setSave(true);
		fVen.setMessage(10040);
		if (type_ != 0) fVen.setProtect(true);

		add(col2, line[1], 180, 18, fVen);

		fCity.setLabelc(FLD_ATT[8][0]);
		fCity.setTipText(FLD_ATT[8][1]);
		fCity.setEntry(true);
		fCity.setSearch(true);
		fCity.setSave(true);
		fCity.setMessage(10050);
		fCity.setRows(40);
		fCity.setPopUp(true);

		GRow drCit = G.getList("LOC");
		// When hasLocEx() is true the city list is cleared instead of loaded into the combo.
		if (!TccExpBase.hasLocEx()) {
			int siz = drCit.count();
			for (int i = 0; i < siz; i++)
				fCity.add(drCit.getRow(i).getText(1));
		} else
			drCit.deleteAll();
		if (type_ != 0) {
			fCity.setProtect(true);
		}
		add(col2, line[2], 180, 18, fCity);

		fPic = new GPicture();
		fPic.setResize(48);
		add(8, line[1] + 9 - 16 - 1, fPic);

		fCardPic = new GPicture();
		add(18, fPic.top() + 34, fCardPic);

		// Top-right block: payment, vendor, city and the two pictures.
		commonFieldsTR_ = (GVector) getItems().clone();
		removeAll(false);

		// add all items
		add(commonFieldsTL_);
		add(commonFieldsBL_);
		add(commonFieldsTR_);
		add(commonFieldsBR_);

		commonFields_ = (GVector) getItems().clone();

		setButtons();

		setSpouse(TccBase.getSpouse());
		// On a new type 0 entry, SPR_DEFCUR chooses a starting currency; an unknown code is
		// ignored.
		if ((type_ == 0) && (fCreating_)) {
			String defcur = G.vars.getText("SPR_DEFCUR");
			if (defcur.length() > 0) {
				GExr r = (GExr) G.exr.get(defcur);
				if (r != null) {
					fCtry.setText(r.getText());
					setCurrency(r, null);
					setForeign(true);
				}
			}
		}
	}

}
