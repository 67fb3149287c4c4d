/*
 * Shows card transactions in a sortable list above an embedded TccExpense editor, and lets the
 * user apply them as expenses, remove them again, or mark them deleted or disputed. getCardData
 * runs once per instance, from onStart or getCredits. It merges the stored card rows with prefill
 * and device-list rows into drCard; each card row carries its expense row in FLD_EXPREF, and field
 * 15 of that expense row is the reference used for every lookup. After onStart has built the
 * layout and filled lst1, the list and buttons drive everything through onChange message codes:
 * 200 loads the selected card into the editor, 800 pushes each selected blank card through the
 * editor into the expense list, and processExp applies or removes a single card. lastLoaded_,
 * saveData_, applied_ and the reference lists grApplied_ and grUnApplied_ are shared state that
 * these paths must keep in step with the list.
 */
package exc.tea;

import exc.com.GField;
import exc.com.GRow;
import exc.com.GUtil;
import exc.com.GVector;
import exc.com.GXDDate;
import exc.com.WCDate;
import exc.fe.FeList;
import exc.fe.FePDA;
import exc.fe.FeProfile;
import exc.gx.G;
import exc.gx.GButton;
import exc.gx.GExr;
import exc.gx.GList;
import exc.gx.GPanel;
import exc.gx.GPicture;
import exc.gx.GSpreadInt;
import exc.gx.GText;
import exc.gx.GXItem;

import java.awt.Color;
import java.awt.Image;

public class TccCard extends GPanel
							implements GSpreadInt {

	/**
	 * Localized labels for the list and for the editor buttons. The plain strings below are what
	 * FLD_STATUS actually stores, and convertStatus maps each stored value to its label.
	 */
	protected static final String
										NLSREAPPLY = G.gs("RAY"),
										NLSAPPLIED = G.gs("AP2"),
										NLSAPPLY = G.gs("AP1"),
										NLSDELETED = G.gs("DE1");
	private static final String
										NLSDELETE = G.gs("DEL");
	protected static final String
										NLSREMOVE = G.gs("REM");
	private static final String
										NLSUNDELETE = G.gs("UDL"),
										NLSDISPUTE = G.gs("EA107"),
										NLSUNDISPUTE = G.gs("EA108");

	/**
	 * Values stored in FLD_STATUS of a card row; an empty status means the card is not applied
	 * yet. getCardData turns REAPPLY into APPLIED on the rows it keeps.
	 */
	protected static final String
										REAPPLY = "ReApply",
										APPLIED = "Applied",
										APPLY = "Apply",
										DELETED = "Deleted",
										REMOVE = "Remove";
	private static final String
										DISPUTE = "Dispute";

	/**
	 * Field indexes into a card row. FLD_EXPREF holds the expense row itself. FLD_SVDESCR keeps
	 * the description the card was built with, so a removed card can get it back. FLD_OVER and
	 * FLD_CCIMG hold image indexes as text for the two picture columns.
	 */
	protected static final int
										FLD_STATUS = 0;
	public static final int
										FLD_CODE = 1;
	protected static final int
										FLD_DATE = 2;
	public static final int
										FLD_DESCR = 3;
	protected static final int
										FLD_VENDOR = 4,
										FLD_AMTEXP = 5;
	public static final int
										FLD_EXPREF = 6;

	private static final int
										FLD_CURCODE = 7,
										FLD_CURRENCY = 8;
	protected static final int
										FLD_SVDESCR = 9,
										FLD_FLAG = 10;
	private static final int
										FLD_CARD = 11,
										FLD_OVER = 12,
										FLD_CCIMG = 13;


	/**
	 * Used both for the header picture and as the only image of the overdue column.
	 */
	private static final String OVERIMAGE = "ex2.gif";

	/**
	 * Maps each visible list column to the card field it shows. onStart fills it in the same order
	 * that formatLine fills its columns, and sortList reads it. It is static, so each onStart
	 * rebuilds it for every instance.
	 */
	private static int [] FLDS_ = null;

	/**
	 * Expense row last loaded into the editor or applied; message 800 checks its code to decide
	 * whether to reload.
	 */
	private GRow expData = null;
	/**
	 * The objects attached to the list entries are the card rows of drCard themselves, so edits
	 * through getObject change the data. Indexes passed to lst1 are list positions.
	 */
	private GList lst1 = null;
	/**
	 * All card rows, built lazily by getCardData and stored back with TccBase.setZCard.
	 */
	private GRow drCard = null;

	/**
	 * Embedded expense editor. Its drExp, fEnter, fDelete and wasRemoved_ are read and set from
	 * this panel.
	 */
	private TccExpense child_ = null;

	private static final Color COLOR_APPLIED = Color.green.darker(),
											COLOR_REMOVED = Color.red.brighter(),
											COLOR_DISPUTE = new Color(192, 192, 0);
	/**
	 * List position of the card currently in the editor, or -1 for none. checkApply, addExpense
	 * and deleteExpense act on this row, so it is set to -1 before message 200 is re-sent to force
	 * a fresh load without the unsaved-change prompt.
	 */
	private int lastLoaded_ = -1;

	private GButton fApplyBut_ = null;
	private GText fApply_ = null;
	private GText fSelected_ = null;

	/**
	 * Count of applied rows shown in fApply_. setStats recounts it, and processExp and
	 * resetExpense add or subtract one.
	 */
	private int applied_ = 0;

	private GRow fare_ = null;

	/**
	 * Fallback descriptions for prefill codes that have no visible expense type. getCardData uses
	 * them only when a POP<code> variable exists for that code.
	 */
	private String spec_ [][] = {
											{"AUT", G.gs("MAU")},
											{"MEA", G.gs("MEL")},
											{"OTX", G.gs("OTX")},
											{"CAR", G.gs("XCAR")},
											{"HTL", G.gs("XHTL")},
											{"AIR", G.gs("XAIR")},
											{"GRN", G.gs("XGRN")},
											{"PHO", G.gs("XPOO")},
											{"FEE", G.gs("XFEE")},
										};

	/**
	 * 0 hides the card columns, 1 adds the card-number column, 2 also adds the card-image column.
	 * It is parsed from SHOWCARD in onStart.
	 */
	private int showCard_ = 0;
	/**
	 * Threshold from SHOWOVER, compared with today minus the date in expense field 107. Zero turns
	 * the overdue column off.
	 */
	private double over_;
	private GPicture fOverPic_;
	private GText fOverTxt_;
	/**
	 * Set by getCardData when any row passes the over_ threshold; onOpen then shows the notice and
	 * beeps.
	 */
	private boolean fOver_ = false;

	/**
	 * References of cards already applied when the data was loaded. When one of these is removed,
	 * it is added back to grUnApplied_.
	 */
	private GVector grApplied_ = null;
	/**
	 * Shared ZUNAPPLY row of references. A removed card from grApplied_ is added here, and
	 * applying a card deletes its reference again.
	 */
	private GRow grUnApplied_ = null;
	private boolean classic_ = G.isUI(G.UI_CLASSIC);

	/**
	 * Vertical allowance under the list: 48 when G.isOS(3) holds, otherwise 33.
	 */
	private static int fudge_ = G.isOS(3) ? 48 : 33;

	/**
	 * Answer from the yes/no box, stored by message 211 and read by checkApply right after
	 * yesNoBox returns.
	 */
	private boolean fYes_ = true;
	/**
	 * Copy of the editor row taken when a card is loaded. checkApply compares against it to detect
	 * unapplied edits, and null means there is nothing to compare.
	 */
	private GRow saveData_ = null;
	/**
	 * Set when checkApply reselects lastLoaded_ after a failed apply, so the selection message
	 * that follows is swallowed once.
	 */
	private boolean ignore_ = false;
	/**
	 * Template with an '&' placeholder that setChildVis fills with the selected count.
	 */
	private static String sel_ = G.gs("NSL");
	/**
	 * Expense rows in drCard order as they were in onStart. Message 200 uses it after a Remove to
	 * put the original expense row back on the card.
	 */
	private GRow drCardSave_ = null;

	/**
	 * Panel class name from the DISPUTE variable. When it is empty, there is no dispute button and
	 * no dispute tracking.
	 */
	private String dispute_ = null;
	private GButton fDispute_ = null;
	private String pcur_ = null;
	private int cardcount_ = 0;
	/**
	 * True while the apply-selected loop runs; processExp posts message 800 again after each apply
	 * while it is set.
	 */
	private boolean applySel_ = false;

	/**
	 * References of disputed cards, taken from row 3 of the local profile. Message 750 adds to it,
	 * and onStart prunes entries that match no card.
	 */
	private GRow grDispute_ = null;

	/**
	 * True when the selection holds at least one row with blank status; it drives whether the
	 * apply button is enabled.
	 */
	private boolean appSelect_ = false;
	private GText fBox_ = null;
	private GText fBox2_ = null;

	private GText fGroup_ = null;

	/**
	 * References of cards coded ADV that were applied at load. onOpen shows an error while any are
	 * left, and isAdvApplied(guid, true) removes them one at a time.
	 */
	private GVector grAdvApplied_ = null;

	/**
	 * Fetches the shared ZUNAPPLY row before onStart, so resetExpense can use it even when the
	 * list was never built.
	 */
	public TccCard() {
		grUnApplied_ = (GRow) G.data.getRow("ZUNAPPLY");
		grUnApplied_.setRowType(false,true,false);
	}  // TccCard

	/**
	 * These interface methods have no work to do for card rows.
	 */
	public boolean isNormal() { return true; }
	public void calcTotals() { }
	public void forceCellVisible() { }
	public void lockDates(GRow drExp) { }

	/**
	 * Fits the list into the space above the editor, whose height is child_.getCalcCY(); it must
	 * run after onStart has created the parts. Example, classic layout: with cy 500 and an editor
	 * height of 200, the list gets 500-200-33 = 267. In the other layout, top is 297, fBox_ gets
	 * 292, the list gets 297-33-10 = 254, and fGroup_ moves to y 297 with height 200.
	 */
	public void resizeSpread() {
		if(classic_) {
			lst1.sizeTo(lst1.cx, cy - child_.getCalcCY() - fudge_);
		} else {
			int top = cy - child_.getCalcCY() - 3;
			fBox_.sizeTo(fBox_.cx, top - 5);
			fBox2_.sizeTo(fBox2_.cx, top - fudge_ - 10);

			lst1.sizeTo(lst1.cx, top - fudge_ - 10);

			fGroup_.moveTo(fGroup_.x, top);
			fGroup_.sizeTo(fGroup_.cx, child_.getCalcCY());
		}
	}  // resizeSpread

	// Status is normally blank, but if we have a dispute, it should
	// be shown as disputed.
	protected void clearStatus(GRow drExp) {
		drExp.clear(FLD_STATUS);
		if(grDispute_ != null) {
			// Looks up the expense reference (field 15) in the dispute list, so a removed card
			// goes back to Dispute instead of blank.
			String ref = drExp.getRow(FLD_EXPREF).getText(15);
			if(findText(grDispute_, ref) != -1) {
				drExp.setText(FLD_STATUS, DISPUTE);
			}
		}
	}  // clearStatus

	// Status is normally blank, but if it's been disputed, it will be
	// shown as Dispute.
	private boolean isStatusBlank(GRow drExp) {
		String status = drExp.getText(FLD_STATUS);
		// Disputed rows count as blank here, so getSelected, setChildVis and saveOnDone treat them
		// like unapplied cards.
		return status.length() == 0 || status.equals(DISPUTE);
	} // isStatusBlank

	/**
	 * Builds the header, the list columns and the buttons, then loads the card data, shows the
	 * totals, fills the list and prunes the dispute list, and finally inserts the editor. FLDS_
	 * must be complete before formatLine is first called in the row loop.
	 */
	public void onStart() {

		if(!classic_) {
			setBackground(G.COLOR_PANEL_BACKGROUND);
		}

		GXItem F;

		String V = G.vars.getText("SHOWCARD");

		// A value starting with Y turns the card column on; a three-character value whose third
		// character is Y also adds the card image.
		if(V.startsWith("Y")) {
			showCard_ = 1;
			if(V.length() == 3 && V.charAt(2) == 'Y') {
				showCard_ = 2;
			}
		}

		over_ = G.vars.getNumber("SHOWOVER");

		// Five fixed columns (status, date, description, vendor, amount), plus one for each
		// optional column. Example: showCard_ 2 and a non-zero over_ give 8 columns, and HW
		// becomes {124, 124}.
		int fieldCount = 5;
		int HW[] = { 160, 160 };

		child_ = new TccExpense("exc.tea.TccExpense1", this, 1);
		child_.setBackground(classic_ ? G.COLOR_PANEL_BACKGROUND : G.COLOR_DIALOG_BACKGROUND);
		child_.setBorder(classic_ ? Color.black : G.COLOR_DIALOG_BACKGROUND.darker());

		expData = new GRow();

		int bottom = 0;

		if(!classic_) {

			// In the non-classic layout, bottom is the top edge of the editor and the height of
			// the frame box.
			bottom = cy - child_.getCalcCY() - 3;

			fBox_ = new GText();
			fBox_.setBorderStyle(6);
			fBox_.setBorder(G.COLOR_DIALOG_BACKGROUND.darker());
			fBox_.setBackground(G.COLOR_DIALOG_BACKGROUND);
			add(3, 0, cx - 4, bottom, fBox_);
		}

		F = new GText( G.gs("SC2") );
		F.setForeground( classic_ ? Color.black : G.COLOR_INST);
		F.setFont(classic_ ? G.FONT_BOLD : G.INST_FONT_BOLD);
		add(8, classic_ ? 6 : 3, F);

		fOverPic_ = new GPicture(OVERIMAGE);
		fOverPic_.setResize(0);
		if(classic_) {
			add(F.right()+30, 8, fOverPic_);
		} else {
			add(F.right() + 50, 5, fOverPic_);
		}

		fOverTxt_ = new GText(G.gs("IPI"));
		fOverTxt_.setResize(0);
		if(classic_) {
			add(fOverPic_.right() + 12, 6, fOverTxt_);
		} else {
			fOverTxt_.setForeground(G.COLOR_INST);
			fOverTxt_.setFont(G.INST_FONT);
			add(fOverPic_.right() + 1, 3, fOverTxt_);
		}

		int listLeft = 10;
		int listTop = TccBase.toolbar_ ? 30 : 32;
		if(classic_) {
			listLeft += 18;
			listTop = TccBase.toolbar_ ? 28 : 30;
		}
		lst1 = new GList();
		lst1.setType(1);
		lst1.setResize(65);
		lst1.setSort(true);
		lst1.setBorder( classic_ ? Color.black : G.COLOR_ENTRY_BORDER);

		cardcount_ = TccBase.cardCount();
		if(showCard_ > 0) {
			++fieldCount;
			HW[0] = HW[1] = 140;
			if(showCard_ > 1) {
				++fieldCount;
				HW[1] = HW[1] - 16;
			}
		}

		if(over_ != 0.0) {
			HW[0] -= 16;
			++fieldCount;
		}

		// Filled by the ix++ sequence below, which must use exactly fieldCount slots and follow
		// the same order as formatLine.
		FLDS_ = new int [fieldCount];

		int ix = 0;

		FLDS_[ix++] = FLD_STATUS;
		lst1.addColumn(60, G.gs("STA"), 4);

		FLDS_[ix++] = FLD_DATE;
		lst1.addColumn(54, G.gs("DTE"), 4);

		if(over_ != 0.0) {
			FLDS_[ix++] = FLD_OVER;
			Image [] over = new Image[1];
			over[0] = G.getImage(OVERIMAGE);
			// Single-image column; getCardData writes "0" into FLD_OVER for overdue rows.
			lst1.addColumn(16, " ", over, false).setTipText(G.gs("ODC"));
		}

		FLDS_[ix++] = FLD_DESCR;
		lst1.addColumn(HW[0], G.gs("EXP"));

		FLDS_[ix++] = FLD_VENDOR;
		String str = G.gs("VEC");
		// Falls back to the VEN label when VEC has no text.
		if(str == null) {
			str = G.gs("VEN");
		}
		lst1.addColumn(HW[1], str);

		if(showCard_ > 0) {
			FLDS_[ix++] = FLD_CARD;
			lst1.addColumn(40, G.gs("CRD"), 4);
			if(showCard_ > 1) {
				FLDS_[ix++] = FLD_CCIMG;
				// Image column fed from TccBase.getCards(); FLD_CCIMG holds an index into that
				// array as text.
				lst1.addColumn(16, " ", TccBase.getCards(), false);
			}
		}

		FLDS_[ix++] = FLD_AMTEXP;
		lst1.addColumn(60, G.gs("AMT"), 3);

		// Kept hidden until onOpen has sorted it. Selecting, deselecting and deleting come back to
		// onChange as messages 200, 201 and 205; 201 reaches the default case.
		lst1.setVisible(false);
		lst1.setMessage(200);
		lst1.setDeselectMessage(201);
		lst1.setDeleteMessage(205);

		int bottomForMessage = 0;
		int buttonLeft;
		int buttonTop;
		if(classic_) {
			// In the classic layout, the selected and applied counters sit right of the list, and
			// bottomForMessage places the buttons under them.
			add(listLeft, listTop, 0, cy - child_.getCalcCY() - 33, lst1);

			buttonLeft = lst1.right() + 5;
			buttonTop = lst1.top();

			fSelected_ = new GText();
			fSelected_.setJustify(4);
			fSelected_.setBackground(G.COLOR_SELECTED);
			fSelected_.setForeground(Color.white);
			fSelected_.setBorder(Color.black);
			fSelected_.setBorderStyle(3);
			add(buttonLeft, buttonTop, 70, 0, fSelected_);

			fApply_ = new GText();
			fApply_.setJustify(4);
			fApply_.setBackground(COLOR_APPLIED);
			fApply_.setBorder(Color.black);
			fApply_.setBorderStyle(3);
			add(buttonLeft, fSelected_.bottom() + 8, 70, 0, fApply_);
			bottomForMessage = fApply_.bottom() + 20;
		} else {
			add(listLeft, listTop, 0, bottom - 50, lst1);

			fBox2_ = new GText();
			fBox2_.setBorderStyle(6);
			fBox2_.setBorder(G.COLOR_ENTRY_BORDER);
			fBox2_.setBackground(G.COLOR_DISABLED_BACK);
			add(lst1.right(), lst1.top(), cx - 4 - lst1.right(), 5, fBox2_);

			buttonLeft = lst1.right() + 8;
			buttonTop = lst1.top() + 5;
		}

		// Set Selected Add Button
		if(G.vars.getText("POP_SALL").equals("Y")) {
			F = new GButton(G.gs("SAL"));
			F.setMessage(801);
			if(classic_) {
				add(buttonLeft, bottomForMessage, 80, 20, F);
			} else {
				add(buttonLeft, buttonTop, 90, 0, F);
			}
			bottomForMessage = F.bottom() + 8;
		}

		// Apply-selected button sending message 800. Its enabled state is set from appSelect_ in
		// setButtons and onOpen, and by message 801.
		F = fApplyBut_ = new GButton( G.gs("AS1"));
		F.setMessage(800);
		if(classic_) {
			add(buttonLeft, bottomForMessage, 80, 20, F);
		} else {
			add(buttonLeft, bottomForMessage + 3, 90, 0, F);
		}

		dispute_ = G.vars.getText("DISPUTE");
		// The dispute button exists only when DISPUTE names a panel class.
		if(dispute_.length() > 0) {
			bottomForMessage = fApplyBut_.bottom() + 8;
			F = fDispute_ = new GButton( G.gs("DSP"));
			F.setMessage(750);
			if(classic_) {
				add(buttonLeft, bottomForMessage, 80, 20, F);
			} else {
				add(buttonLeft, bottomForMessage, 90, 0, F);
			}
		}

		if(!classic_) {
			// F is the last button created (the dispute button when present, otherwise the apply
			// button), so the counters go right under it.
			bottomForMessage = F.bottom() + 8;

			fSelected_ = new GText();
			fSelected_.setJustify(4);
			fSelected_.setForeground(G.COLOR_SELECTED_BACK);
			fSelected_.setFont(G.FONT_BOLD);
			add(buttonLeft, bottomForMessage, fSelected_);
			fSelected_.setResize(16);

			fApply_ = new GText();
			fApply_.setJustify(4);
			fApply_.setForeground(COLOR_APPLIED);
			fApply_.setFont(G.FONT_BOLD);
			fApply_.setResize(16);
			add(buttonLeft, fSelected_.bottom() - 6, fApply_);
		}

		// getCredits may already have built the data; it is built only once.
		if(drCard == null) {
			drCard = getCardData();
		}

		int cc = drCard.count();

		double td = 0.0;
		double tp = 0.0;

		double pendingTotal = 0.0;
		int dec = G.exr.dec();
		// Splits the total of expense field 4 by reference: rows starting with FePDA.pdaPref_ go
		// to tp, the rest to td, rounding to the base decimals at each step. Example: amounts 12.5
		// and 7.25 on ordinary cards give td = 19.75 and tp = 0.
		for(int i = 0;i < drCard.count();i++) {
			GRow drCard = this.drCard.getRow(i);
			double ta = drCard.getRow(FLD_EXPREF).getNumber(4);
			if(drCard.getRow(FLD_EXPREF).getText(15).startsWith(FePDA.pdaPref_)) {
				tp = GUtil.round(tp+ta, dec);
			} else {
				td = GUtil.round(td+ta, dec);
			}
		}

		// Both totals are shown only when FeList.pdaOn is set.
		if(FeList.pdaOn) {
			GXItem tot = new GText(
											G.gs("TCD") + ": " + GUtil.format(td, dec));
			GXItem totc = new GText(
											G.gs("TPD") + ": " + GUtil.format(tp, dec));

			if(classic_) {
				add(fApplyBut_.left(), fApplyBut_.bottom() + 20, tot);
				add(fApplyBut_.left(), fApplyBut_.bottom() + 40, totc);
			} else {
				tot.setForeground(G.COLOR_INST);
				totc.setForeground(G.COLOR_INST);
				tot.setFont(G.TIP_FONT);
				totc.setFont(G.TIP_FONT);
				add(buttonLeft, fApply_.bottom() + 5, tot);
				add(buttonLeft, tot.bottom() - 6, totc);
			}

			if(classic_) {
				tot.setForeground(Color.blue.brighter());
				totc.setForeground(Color.blue.brighter());
				tot.setFont(G.FONT_BOLD);
				totc.setFont(G.FONT_BOLD);
			}
		}

		// Holds each card's original expense row in drCard order for the Remove handling in
		// message 200.
		drCardSave_ = new GRow();

		GRow drDispute = null;
		boolean [] dispMap = null;
		// dispMap marks which entries of the dispute list still match a card, so unmatched entries
		// can be pruned below.
		if(dispute_.length() > 0) {
			FeList fes = (FeList) G.getObject("exc.fe.FeList");
			drDispute = fes.getLocal();
			grDispute_ = drDispute.getRow(3);
			dispMap = new boolean [grDispute_.count()];
		}


		for(int i = 0;i < cc;i++) {

			GRow drCard = this.drCard.getRow(i);

			drCardSave_.addRow(drCard.getRow(FLD_EXPREF));

			String status = drCard.getText(FLD_STATUS);
			Color clr = null;

			// check dispute list (which may be updated next time around)
			if(status.length() == 0 && grDispute_ != null && grDispute_.count() > 0 ) {
				String ref = drCard.getRow(FLD_EXPREF).getText(15);
				int ndx = findText(grDispute_, ref);
				// Writes Dispute into the row itself, so later status checks see it too; only rows
				// with an empty status are checked.
				if(ndx != -1) {
					status = DISPUTE;
					drCard.setText(FLD_STATUS, DISPUTE);
					dispMap[ndx] = true;
				}
			}

			// The card row is attached as the entry's object, so getObject later returns this same
			// row.
			lst1.add(formatLine(drCard), drCard);

			if( status.length() > 0 ) {
				if(status.equals(APPLIED)) {
					clr = COLOR_APPLIED;
				} else if(status.equals(DELETED)) {
					clr = COLOR_REMOVED;
				} else if(status.equals(DISPUTE)) {
					clr = COLOR_DISPUTE;
				}
			}

			if(clr != null) {
				// Colors by the loop index, which is the position the row was just added at.
				lst1.setColor(i, null, clr);
			}
		}

		if(drDispute != null) {
			int icount = grDispute_.count();

			// Walks the list from the end, so a delete does not shift indexes still to be visited.
			// Example: 3 entries with only index 1 matched; entries 2 and 0 are deleted, the count
			// drops from 3 to 1, and the profile is saved.
			for(int i = icount;--i >= 0;) {
				if(dispMap[i] ) {
					continue;
				}
				grDispute_.delete(i);
			}	// for i = icount ...

			if(icount != grDispute_.count()) {
				drDispute.saveFile("local.pro", true);
			}

		}	// if drDispute

		final int H = lst1.y + lst1.cy;
		// The editor and, in the non-classic layout, fGroup_ share one rectangle at insert
		// position 0; setChildVis shows one or the other.
		if(classic_) {
			insert(5, getOrigCY() - child_.getCalcCY(), getOrigCX() - 10,
											child_.getCalcCY(), child_, 0) ;
		} else {
			final int Y = 3;
			insert(Y, bottom, getOrigCX() - 5, child_.getCalcCY(), child_, 0) ;
			fGroup_ = new GText();
			fGroup_.setBorder(G.COLOR_DIALOG_BACKGROUND.darker());
			fGroup_.setBorderStyle(1);
			fGroup_.setBackground(G.COLOR_DIALOG_BACKGROUND);
			insert(Y, bottom, getOrigCX() - 5, child_.getCalcCY(), fGroup_,
											0);
		}
	}  // onStart

	// This is a stub so it can be overriden by one that does itemize.
	public void popItemize(GRow drExp) {

	}  // popItemize

	public boolean updated() {
		return true;
	}

	public boolean onOpen() {
		// Each opening starts with no card loaded and no selection, so checkApply has nothing to
		// compare until a card is chosen.
		lastLoaded_ = -1;
		lst1.selectNone();
		saveData_ = null;
		resizeSpread();
		applySel_ = false;
		showPanel(child_, true);
		child_.setForeign(true);
		child_.setVis(true);
		// Sorts by column 1, which is the date column in every layout.
		lst1.sort(1, true);
		lst1.setVisible(true);
		setChildVis();
		// Recounts applied_ from the list, because other panels may have changed statuses while
		// this one was closed.
		setStats();

		boolean onlyOverGot = fOver_;
		fOverPic_.setVisible(onlyOverGot);
		fOverTxt_.setVisible(onlyOverGot);

		fApplyBut_.setEnabled(appSelect_);

		if(fOver_) {
			beep();
		}

		Tea.setStatus(G.vars.getText("INST_CARD"));

		// Shown on each opening while grAdvApplied_ still holds references.
		if(grAdvApplied_ != null && grAdvApplied_.size() > 0) {
			errorBox("Card Advance Error", "This form contains advance(s) applied in the previous version of e-Expenses.||In order to submit this form you must first remove/delete any previously applied advances in the form. For a more detailed explanation|on how to apply these advances in this new release of e-Expenses, please click on the Help button on your e-Expense toolbar.");
		}

		return true;
	} // onOpen

	// Returns the selected indices whose status is blank (or disputed).
	private int [] getSelected() {
		// Keeps only rows whose status is blank or Dispute, in the order lst1.getSelectedIndices
		// returns, then trims the array to the number kept.
		int [] select = lst1.getSelectedIndices();
		int [] ret = new int [select.length];

		int is = 0;
		int ir = 0;
		for(int i = 0;i < select.length;i++) {
			GRow dr =(GRow) lst1.getObject(select[i]);
			if(isStatusBlank(dr)) {
				ret[ir++] = select[i];
			}
		}
		int [] ret2 = new int [ir];
		System.arraycopy(ret, 0, ret2, 0, ir);
		return ret2;
	}

	/**
	 * Shows the editor when exactly one selected row is blank, or when rows are selected but none
	 * is blank, so an applied or deleted row can be viewed. Example: two blank rows selected gives
	 * nsel 2, so the editor hides and fGroup_ shows instead. The counter text uses the blank-row
	 * count.
	 */
	private void setChildVis() {

		int slen= getSelected().length;

		int []sel = lst1.getSelectedIndices();
		int nsel = 0;
		for(int i = 0;i < sel.length;i++) {
			GRow dr =(GRow) lst1.getObject(sel[i]);
			if(isStatusBlank(dr)) {
				++nsel;
			}
		}

		boolean v = ( nsel == 1 || (nsel == 0 && sel.length > 0)) ;

		child_.setVisible(v);
		if(!classic_) {
			fGroup_.setVisible(!v);
		}

		fSelected_.setText(GUtil.parseText(sel_, new String[]{f(slen)}, '&') );
		if( fDispute_ != null) {
			String btnName = NLSDISPUTE;
			// The dispute button reads undispute when the selected row is disputed. Any exception,
			// such as no selected row, leaves the plain dispute label.
			try {
				GRow drExp = (GRow) lst1.getSelectedObject();
				if( drExp.getText(FLD_STATUS).equals(DISPUTE) ) {
					btnName = NLSUNDISPUTE;
				}
			} catch(Exception Ex) {
				btnName = NLSDISPUTE;
			}

			fDispute_.setText(btnName);
		}
	}  // setChildVis

	/**
	 * Recounts applied rows only when the list has 500 rows or fewer. Above that, applied_ is set
	 * to 0 and the label keeps its old text.
	 */
	private void setStats() {

		int cc = lst1.count();
		boolean best = cc <= 500 ;

		applied_ = 0;

		if(best) {
			for(int i = 0;i < cc;i++) {
				GRow dr = (GRow) lst1.getObject(i);
				if(dr.getText(FLD_STATUS).equals(APPLIED)) {
					++applied_;
				}
			}
			fApply_.setText(applied_ + " " + NLSAPPLIED);
		}
	}

	public boolean onClose( Object o) {
		// Closing is refused when a pending apply fails.
		if( ! checkApply() ) {
			return false;
		}

		// Reports whether old advances are still applied, but only when advance handling is on.
		if(TccBase.gotAdvMon) {
			TccBase.adv.setOldAdvApplied(grAdvApplied_ != null && grAdvApplied_.size() > 0);
		}

		return true;
	}

	/**
	 * Prompts when the card loaded at lastLoaded_ was edited since loading, the editor still
	 * offers Apply, and field 3 is non-zero. On yes it applies through the editor with message
	 * 11000. When that fails, it reselects lastLoaded_ with ignore_ set and returns false. In
	 * every other case it returns true.
	 */
	private boolean checkApply() {

		boolean ok = true;
		if(lastLoaded_ != -1 && saveData_ != null) {
			GRow drExp = child_.drExp;

			if(!drExp.isEqual(saveData_)) {
				if(child_.fEnter.getText().equals(NLSAPPLY)) {
					double amt = drExp.getNumber(3);
					if(amt != 0.0) {
						String [] args = {drExp.getText(1),
																	G.format(amt)};
						yesNoBox(G.gs("AC1"), G.gss("DYW", args), 211);
						if(fYes_) {
							ok = child_.onChange(11000, "CARD", null, null);
							if(!ok) {
								ignore_ = true;
								lst1.select(lastLoaded_);
							}
						}
					}	// if amt not 0
				}
			}
		}

		return ok;
	}

	/**
	 * Dispatches list, button and panel messages by code. Unknown codes return true.
	 */
	public boolean onChange(int msg, Object o, Object oo, Object ooo) {

		switch(msg) {

			// Toggles dispute on the selected row. A disputed row is cleared and redrawn.
			// Otherwise the dispute panel gets the row through message 1000, and only on OK is the
			// reference stored and the row marked.
			case 750: {
				GPanel panel = (GPanel) G.createObject(dispute_);

				GRow drExp = (GRow) lst1.getSelectedObject();
				int ndx = lst1.getSelectedIndex();
				if( drExp.getText(FLD_STATUS).equals(DISPUTE) ) {
					drExp.clear(FLD_STATUS);
					lst1.setColor(ndx, null, null);
					lst1.replace(ndx, formatLine(drExp), drExp);
					setChildVis();
					setButtons(drExp, ndx);
				} else {
					panel.onChange(1000, drExp, null, null);
					pop(panel);
					if(getClose().equals(GPanel.OK)) {
						String ref = drExp.getRow(FLD_EXPREF).getText(15);
						int i = findText(grDispute_, ref);
						// A reference not already listed is appended at the end; one already
						// listed is written over its own entry.
						grDispute_.setText( i == -1 ? grDispute_.count() : i, ref);
						drExp.setText(FLD_STATUS, DISPUTE);
						lst1.setColor(ndx, null, COLOR_DISPUTE);

						lst1.replace(ndx, formatLine(drExp), drExp);
						setChildVis();
						setButtons(drExp, ndx);
					}
				}
				break;
			}

			case 801:
				// Selects every row and enables the apply button, even if some selected rows are
				// not blank.
				lst1.selectAll();
				fApplyBut_.setEnabled(true);
				setChildVis();
				break;

			case 888:
				// Waits one second, then aborts with the text passed in o.
				GUtil.sleep(1000L);  // Give Tea a sec to finish updating
				GUtil.abort((String) o);
				break;

			// Selection: o carries the list position as an Integer (possibly -1), and ooo the
			// selected card row.
			case 200: {
				applySel_ = false;

				if(ignore_) {
					ignore_ = false;
					break;
				}

				if(child_ != null && ooo != null) {

					GRow lrow = (GRow) ooo;
					expData = lrow.getRow(FLD_EXPREF);

					int ndx = ((Integer) o).intValue();
					// wasRemoved_ is set after a Remove, and by resetExpense around its reselect.
					if(child_.wasRemoved_ != false) {

// After a Remove the expense row may have been replaced, so point the card
// row back at the saved expense row.
						String uniq = expData.getText(15);
						// Labeled loop, so a match in the inner loop ends both. It finds the saved
						// expense row for this reference, then the drCard row with the same
						// reference, and puts the saved row back on that card.
						search:
						for(int i = drCardSave_.count();--i >= 0;) {
							GRow dr = drCardSave_.getRow(i);
							if(dr.getText(15).equals(uniq)) {
								for(int j = drCard.count();--j >= 0;) {
									GRow drCard = this.drCard.getRow(j);
									if(drCard.getRow(FLD_EXPREF).getText(
																	15).equals(uniq)) {
										lrow = drCard;
										drCard.setRow(FLD_EXPREF, dr);
										expData = dr;
										if(ndx != -1) {
											// Clears lastLoaded_ so checkApply does not compare
											// the replaced row against stale saveData_.
											lastLoaded_ = -1;
										}
										break search;
									}  // If Guid Matches
								}  // For Match Card Data (j)
							}  // If Guid Matches
						} // For Match Save Data (i)
					}

					// Settles unapplied edits of the previous card before loading the new one; if
					// that fails, the editor stays on the old card.
					if( ! checkApply() ) {
						break;
					}

					if(ndx != -1) {
						lastLoaded_ = ndx;
					}

					// Chooses the expense code and description and the editor's entry permissions
					// before the row is loaded.
					transferCardToExpense(lrow, expData);

					child_.setCellData(expData, null, null, 0.0, true);
					child_.setItemizeButton();
					child_.setUSAmount();

					// VAT is recalculated only for unapplied cards, so applied amounts are left as
					// they are.
					if(isStatusBlank(lrow)) {
						child_.calcVat();
					}

					setChild(expData);

					// Snapshot that checkApply compares against later.
					saveData_ = (GRow) child_.drExp.copy();

					setButtons(lrow, lastLoaded_);

					setChildVis();

					break;
				}
				break;
			}

			case 205:
				// Deletion happens only when the editor allows deleting its current row; it is
				// then passed on as message 23000.
				if(child_.canDelete(child_.drExp)) {
					child_.onChange(23000);
					break;
				}
				break;

			case 211:
				// Stores the yes/no answer for checkApply.
				fYes_ = GPanel.getText(o).equals(GPanel.YES);
				break;

			// Applies each selected blank row in turn. Each row is loaded into the editor,
			// validated by message 40000, and handed to addExpenseFromCard. The loop stops at the
			// first row that fails validation and leaves that row in the editor. It returns true
			// only when every selected row was processed.
			case 800: {
				int selx[] = getSelected();
				if(selx.length == 0) {
					break;
				}

				TccExpense child = (TccExpense) G.getObject(
												"exc.tea.TccExpense");

				// Without the expense list panel, nothing is applied and false is returned.
				if(child == null) {
					return false;
				}

				applySel_ = true;
				int ndx = -1;
				child_.setVisible(true);
				child_.setVis(true);

				int ix = 0;
				for(;ix < selx.length;ix++) {

					ndx = selx[ix];

					GRow drCard = (GRow) lst1.getObject(ndx);
					// Reloads a row unless it is the one already in the editor; with advance
					// handling on, an ADVMOD row in expData forces the reload.
					if(lastLoaded_ != ndx || (TccBase.gotAdvMon && expData.getText(0).equals("ADVMOD") ) ) {
						GRow drRef = drCard.getRow(FLD_EXPREF);

						transferCardToExpense(drCard, drRef);
						child_.setCellData(drRef, null, null, 0.0, true);
						setButtons(drCard, ndx);
					} else {
						expData = (GRow) child_.drExp.copy();
					}

					lastLoaded_ = ndx;

					// Validation by the editor; expData and saveData_ are then refreshed from the
					// editor row.
					boolean ok = child_.onChange(40000);

					expData = (GRow) child_.drExp.copy();
					saveData_ = (GRow) child_.drExp.copy();

					if(!ok) {
						break;
					}

					TccBase.exp.get(expData.getText(0));

					String Err = child.addExpenseFromCard(expData);

					// For most codes, an error means the row is skipped and stays blank. For
					// ADVMOD under advance handling, the error text is kept in field 115 and the
					// row is still marked applied.
					if(!( TccBase.gotAdvMon && expData.getText(0).equals("ADVMOD"))) {
						if(Err != null) {
							continue;
						}
					} else {
						expData.setText(115, Err);
					}

					// Attaches the applied expense row to the card and marks it, so redraws and
					// later removals use this row.
					drCard.setRow(FLD_EXPREF, expData);

					drCard.setText(FLD_STATUS, APPLIED);
					drCard.setText(FLD_DESCR, expData.getText(1));

					++applied_;

// Remove it from the vector of expenses to be applied now
					int len = grUnApplied_.count();

					String ref = expData.getText(15);
					// Only the first matching reference is deleted from the unapplied list.
					for(int i = 0;i < len;i++) {
						if(grUnApplied_.getText(i).equals(ref)) {
							grUnApplied_.delete(i);
							break;
						}
					}

					lst1.setColor(ndx, null, COLOR_APPLIED);
					lst1.replace(ndx, formatLine(drCard), drCard);

					setButtons(drCard, ndx);
					lastLoaded_ = ndx;
				}

				// ix reaches the end only when no row failed validation.
				if(ix == selx.length) {
					if(ndx != -1) {
						lastLoaded_ = ndx;
					}
					resetStats();
					applySel_ = false;
					return true;
				}

				// Leaves the failed row visible and loaded in the editor.
				setCursor(child_);
				setChild(expData);

				lst1.forceVisible(ndx);
				resetStats();

				lastLoaded_ = ndx;
				return false;
			}

			case 1000: {
				// Fills the caller's argument array in place.
				String [] args = (String []) ooo;
				args[0] = "P";
				args[1] = "Y";
				return true;
			}

			case 1800:
				((String []) o)[0] = G.gs("CDA");
				break;

			default:
				break;
			}

			return true;

	}

	/**
	 * Forwards to the three-argument form, which decides between apply and remove from the
	 * editor's enter-button label.
	 */
	public final void addExpense(GRow drExp, boolean bChild) {
		addExpense(drExp, true, bChild);
	}

	/**
	 * Returns the expense row of the card with this reference, or null when no list row has it.
	 */
	public GRow getExpense(String guid) {
		int ndx = indexOf(guid);
		if(ndx == -1) {
			return null;
		}

		GRow dr = (GRow) lst1.getObject(ndx);
		return dr.getRow( FLD_EXPREF );
	}

	/**
	 * Linear scan of the list for the first card whose expense field 15 equals guid; returns its
	 * list position or -1.
	 */
	private int indexOf(String guid) {
		int cc = lst1.count();
		GRow dr = null;
		GRow drRef = null;
		for(int i = 0;i < cc;i++) {
			dr = (GRow) lst1.getObject(i);
			drRef = dr.getRow(FLD_EXPREF);
			if(drRef.getText(15).equals(guid)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Applies an expense row supplied from outside to the card with this reference. An already
	 * applied card is first removed without a reset. processExp runs with bTransfer false, so this
	 * method redraws and recolors the row itself.
	 */
	public void applyExpense(String guid, GRow drExp ) {
		int cc = lst1.count();
		int ndx = indexOf(guid);
		if(ndx == -1) {
			return;
		}

		GRow drExpRef = (GRow) lst1.getObject(ndx);
		if(drExpRef.getText(FLD_STATUS).equals(APPLIED)) {
			removeCard(guid, false);
		}
		String code = drExp.getText(0);
		TccBase.exp.get(code);
		processExp(drExp, true, drExpRef, false);
		drExpRef.setText(FLD_STATUS, APPLIED);
		lst1.replace(ndx, formatLine(drExpRef), drExpRef);
		lst1.setColor(ndx, null, COLOR_APPLIED);
	}


	protected void removeCard(String guid) {
		removeCard(guid, true);
	}

	/**
	 * Drops the card key from the spread panel if it is started, removes the expense through the
	 * expense list panel, and deletes the first EXP data row whose field 15 matches. With reset,
	 * resetExpense then restores the card row.
	 */
	private void removeCard(String guid, boolean reset) {
		TccSpread spd= (TccSpread) G.createObject(
											"exc.tea.TccSpread");
		if(spd.isStarted( )) {
			spd.deleteCardKey(guid);
		}

		TccExpense child= (TccExpense) G.getObject(
											"exc.tea.TccExpense");
		GRow drExp = getExpense(guid);
		child.deleteExpenseFromCard(drExp);

		GRow drAll= G.data.getRow("EXP");
		GRow drFound = drAll.findRow(15, guid);
		if(drFound != null) {
			drAll.delete(drAll.find(drFound));
		}
		if(reset) {
			resetExpense(guid);
		}
	}

	/**
	 * Works on the card at lastLoaded_. Applying or removing follows the editor's enter label, and
	 * the last two parameters are not consulted.
	 */
	public boolean addExpense(GRow drExp, boolean apply, boolean first) {
		String chg= child_.fEnter.getText();
		boolean applying= chg.equals(NLSAPPLY);
		GRow dr= (GRow) lst1.getObject(lastLoaded_);
		boolean ok= processExp(drExp, applying, dr, true);

		return ok;
	}

	/**
	 * Applies (bApply) or removes one card. It returns false when the expense list panel or the
	 * list row is missing, when an apply error occurs, or when the delete is refused. With
	 * bTransfer, it also refreshes the editor and the list line at lastLoaded_ and continues the
	 * apply-selected loop.
	 */
	private boolean processExp(GRow drExp, boolean bApply,
											GRow drLst, boolean bTransfer) {


		TccExpense child= (TccExpense) G.getObject(
											"exc.tea.TccExpense");

		if(child == null) {
			return false;
		}

		if(drLst == null) {
			return false;
		}

		// Set to 1 only by a removal; after a removal it makes the editor reload the card through
		// message 200.
		int line = 0;

		if(bApply) {
			// With advance handling, an ADVCRD card is first applied to its advance and then
			// relabelled with that type's text on both rows.
			if(TccBase.gotAdvMon && drExp.getText(0).equals("ADVCRD")) {
				child.applyExpToAdvance(drExp, false, true);
				drLst.setText(FLD_CODE, "ADVCRD");
				String t = TccBase.exp.get("ADVCRD").text_ ;
				drLst.setText(FLD_DESCR, t);
				drLst.setText(FLD_SVDESCR, t);
				drExp.setText(0, drLst.getText(FLD_CODE));
				drExp.setText(1, t);
			}

			String Err= child.addExpenseFromCard(drExp);
			// For ADVMOD, the error text is stored in field 115 instead of stopping the apply.
			if(TccBase.gotAdvMon && drExp.getText(0).equals("ADVMOD")) {
				drExp.setText(115, Err);
			} else if(Err != null) {
				// On failure an ADVCRD card is taken off its advance again, and the card stays
				// unapplied.
				errorBox(Err);
				if(TccBase.gotAdvMon && drExp.getText(0).equals("ADVCRD")) {
					TccBase.adv.removeExpAdv(drExp);
				}
				return false;
			}

			drLst.setRow(FLD_EXPREF, drExp);
			drLst.setText(FLD_DESCR, drExp.getText(1));
			String stat= APPLIED;

			++applied_;

// Remove it from the vector of expenses to be applied now
			int len= grUnApplied_.count();

			String ref= drExp.getText(15);
			for(int i= 0;i < len;i++) {
				if(grUnApplied_.getText(i).equals(ref)) {
					grUnApplied_.delete(i);
					break;
				}
			}

			drLst.setText(FLD_STATUS, stat);

		} else {
			applySel_ = false;
			// Removal stops with false when the expense list panel refuses to delete the row.
			if(!child.deleteExpenseFromCard(drExp)) {
				return false;
			}

			// Restores the card's currency fields, which the editor may have changed.
			drExp.setText(25, drLst.getText(FLD_CURCODE));
			drExp.setText(26, drLst.getText(FLD_CURRENCY));

			// With flag C the item rows are kept but their fields 0 and 1 are cleared; otherwise
			// the items row is dropped.
			if(TccExpense.hasFlag(drExp, 'C')) {
				GRow itm = drExp.getRow(46);
				for(int i = itm.count();--i >= 0;) {
					GRow drItm = itm.getRow(i);
					drItm.clear(0);
					drItm.clear(1);
				}
			} else {
				drExp.setRow(46, null);
			}

			drExp.setRow(44, null);

			resetAdvance(drExp, false);

			String t = "";

			// An ADV card that was applied at load is recoded ADVMOD; isAdvApplied with del also
			// drops it from grAdvApplied_.
			if(TccBase.gotAdvMon && drLst.getText(FLD_CODE).equals("ADV")) {
				if(isAdvApplied(drExp.getText(15), true)) {
					drLst.setText(FLD_CODE, "ADVMOD");
					String t2 = TccBase.exp.get("ADVMOD").text_;
					drLst.setText(FLD_DESCR, t2);
					drLst.setText(FLD_SVDESCR, t2);
					drExp.setText(0, drLst.getText(FLD_CODE));
					drExp.setText(1, t2);
					child_.wasRemoved_ = false;
				}
			}
			if(TccBase.gotAdvMon && drLst.getText(FLD_CODE).equals("ADVCRD")) {
				drLst.setText(FLD_CODE, "ADVCRD");
				String t2 = TccBase.exp.get("ADVCRD").text_;
				drLst.setText(FLD_DESCR, t2);
				drLst.setText(FLD_SVDESCR, t2);
				drExp.setText(0, drLst.getText(FLD_CODE));
				drExp.setText(1, t2);
				child_.wasRemoved_ = false;
			}

			if(bTransfer) {
				child_.drExp.load(drExp);
				child_.setItemizeButton();
			}
			drLst.setRow(FLD_EXPREF, drExp);

// Restore the saved description if it was changed.
			String str= drLst.getText(FLD_SVDESCR);
			if( ! str.equals(drLst.getText(FLD_DESCR)) ) {
				drLst.setText(FLD_DESCR, str);
				drExp.setText(0, drLst.getText(FLD_CODE));
				drExp.setText(1, str);
				child.resetExpenseItems(drExp, TccBase.exp.get(
												drExp.getText(0) ));
			}

			line = 1;
			t = "";

			// After decrementing, the reference goes back to grUnApplied_ only if the card was
			// applied at load.
			--applied_;
			str= drExp.getText(15);

			int len = grApplied_.size();
			for(int i = 0;i < len;i++) {
				if(((String) grApplied_.elementAt(i)).equals(str)) {
					grUnApplied_.addText(str);
					break;
				}
			}

			clearStatus(drLst);
			// For an ADVMOD row, also removes the linked advance credit card.
			resetAdvanceCreditExp(drExp);
		}

		((TeaStart) getGPanel()).
											enableAfter("exc.tea.TccSpread", false);

		resetStats();

		if(bTransfer) {
			if(child_ != null && child_.fCtry != null) {
				// The country field is protected when the card carries its own currency text.
				child_.fCtry.setProtect( ! drLst.isBlank(FLD_CURRENCY) );
			}

			lst1.replace(lastLoaded_, formatLine(drLst), drLst);
			setButtons(drLst, lastLoaded_);

			setChildVis();

			// Reloads the removed card through message 200 with lastLoaded_ cleared, so checkApply
			// is skipped and the editor shows the restored row.
			if(line != 0) {
				int which = lastLoaded_;
				lastLoaded_ = -1;
				onChange(200, new Integer(which), null, drLst);
			}  // if line != 0

			// Continues the apply-selected loop after each apply.
			if(applySel_ && bApply) {
				postMessage(800);
			}

		}

		child = null;
		return true;
	}  // processExp

	/**
	 * Only for ADVMOD rows. It finds the first ADVCRD card whose field 74 equals this row's field
	 * 115, clears its fields 20 and 21, and removes it through processExp without transfer. That
	 * nested removal of an ADVCRD row returns straight out of this method, so the recursion stops
	 * after one level.
	 */
	private void resetAdvanceCreditExp(GRow drExp) {

		if( ! drExp.getText(0).equals("ADVMOD")) {
			return;
		}

		String guid = drExp.getText(15);
		String advPost = drExp.getText(115);

		int icount = lst1.count();

		String id = "XX";

		for(int i = 0;i < icount;i++) {
			GRow drLst = (GRow) lst1.getObject(i);
			GRow drCredit = drLst.getRow(FLD_EXPREF);
			if(drCredit.getText(0).equals("ADVCRD")) {
				if(drCredit.getText(74).equals(advPost) ) {
					drCredit.setText(20, "");
					drCredit.setText(21, "");
					processExp(drCredit, false, drLst, false);
					lst1.replace(i, formatLine(drLst), drLst);
					lst1.setColor(i, null, null);
					return;
				}
			}
		}
	}

	/**
	 * Refreshes the label from applied_ without recounting.
	 */
	private void resetStats() {
		fApply_.setText(applied_ + " " + NLSAPPLIED);

	}

	/**
	 * Maps the column index to its field through FLDS_. Example: with no optional columns, column
	 * 2 maps to FLD_DESCR.
	 */
	public boolean sortList(GVector data, int cc, boolean ascend) {
		int fld= FLDS_[cc];
		if(fld == -1) {
			return false;
		}

		GUtil.sortList(data, ascend, fld);

		return true;
	}  // sortList

	public void positionRow(String value, boolean checkVar) {

	}

	public void positionCol(double vpos) {


	}

	public void deleteCardKey(String key) { }

	public void deleteExpense() {

		// Toggles Deleted on the row at lastLoaded_ according to the editor's delete label. A
		// delete drops saveData_, so checkApply will not prompt for that row.
		GRow drExp = (GRow) lst1.getObject(lastLoaded_);
		boolean isDelete = child_.fDelete.getText().equals(GPanel.DELETE);

		drExp.setText(FLD_STATUS, isDelete ? DELETED : "");
		if(isDelete) {
			saveData_ = null;
		}

		lst1.replace(formatLine(drExp), drExp);
		setButtons(drExp, lastLoaded_);

		// An undelete reloads the selected row through message 200 with lastLoaded_ cleared.
		if(!isDelete) {
			lastLoaded_ = -1;
			onChange(200, new Integer(lst1.getSelectedIndex()), null, drExp);
		}
	}

	public boolean saveOnDone() {

		GRow sel = (GRow) lst1.getSelectedObject();
		return isStatusBlank(sel);
	}  // saveOnDone


	public void resetExpense(String guid) {
		resetExpense(guid, false);
	}

	/**
	 * Returns a card to the unapplied state by reference. When the list was never built, it edits
	 * the stored card rows directly: it adds the reference to grUnApplied_, restores currency and
	 * description, drops the items, and clears the status. Otherwise it updates each matching list
	 * row and reselects it. With bReset, while creating and when GUtil.getWho() is not 4, a card
	 * applied at load goes back to grUnApplied_.
	 */
	public void resetExpense(String guid, boolean bReset) {

		if(lst1 == null) {
			GRow drCard = TccBase.getZCard();

			int len = drCard.count();

			for(int i = 0;i < len;i++) {

				GRow drLst = drCard.getRow(i);
				GRow drExp = drLst.getRow(FLD_EXPREF);
				if(!drExp.getText(15).equals(guid)) {
					continue;
				}

				grUnApplied_.addText(guid);
				drExp.setText(25, drLst.getText(FLD_CURCODE));
				drExp.setText(26, drLst.getText(FLD_CURRENCY));
				drExp.setRow(46, null);
				String t= drLst.getText(FLD_SVDESCR);
				if(!t.equals(drLst.getText(FLD_DESCR))) {
					drLst.setText(FLD_DESCR, t);
					drExp.setText(0, drLst.getText(FLD_CODE));
					drExp.setText(1, t);
				}
				clearStatus(drLst);
				break;
			}
			return;
		}

		boolean bResetAdv = true;
		int len = lst1.count();
		for(int i = 0;i < len;i++) {
			GRow drLst= (GRow) lst1.getObject(i);
			GRow drExp= drLst.getRow(FLD_EXPREF);
			if(drExp.getText(15).equals(guid)) {

				clearStatus(drLst);

				String T= drLst.getText(FLD_SVDESCR);
				drLst.setText(FLD_DESCR, T);

				if(TccBase.gotAdvMon && drLst.getText(FLD_CODE).equals("ADV")) {
					if(isAdvApplied(guid, true)) {
						// With bMore true, resetAdvance works on the card's FLD_EXPREF expense
						// row.
						resetAdvance(drLst, true);
						drLst.setText(FLD_CODE, "ADVMOD");
						T= TccBase.exp.get("ADVMOD").text_ ;
						drLst.setText(FLD_DESCR, T);
						drLst.setText(FLD_SVDESCR, T);
						bResetAdv = false;
					}
				}
				drExp.setText(0, drLst.getText(FLD_CODE));
				drExp.setText(1, T);
				resetAdvance(drLst, true);

				--applied_;
				resetStats();

				lastLoaded_ = -1;

				// wasRemoved_ is held only across the reselect, so message 200 puts the saved
				// expense row back on the card; it stays off when the card was just recoded
				// ADVMOD.
				child_.wasRemoved_ = bResetAdv;
				lst1.select(i);
				child_.wasRemoved_ = false;

				lst1.replace(formatLine(drLst), drLst);

				setButtons(drLst, i);
			}	// id.equals
		}	// for

		if(bReset && GUtil.isCreating() && GUtil.getWho() != 4) {
			int cnt = grApplied_.size();
			for(int i = 0;i < cnt;i++) {
				if(((String) grApplied_.elementAt(i)).equals(guid)) {
					grUnApplied_.addText(guid);
					break;
				}
			}
		}
	}  // resetExpense

	/**
	 * Sets the editor buttons and the row color from the status. Applied: only Remove is enabled.
	 * Deleted: only Undelete is enabled. Dispute: only the dispute button is enabled, and
	 * apply-selected is off. Blank: everything is enabled. Delete additionally needs the editor's
	 * canDelete on the expense row.
	 */
	private void setButtons(GRow drExp, int ndx) {

		String status = drExp.getText(FLD_STATUS);

		String enter = null, delete = null;
		Color clr = null;
		boolean fEnter, fAdd, fDelete, fDisp;

		appSelect_ = getSelected().length > 0;

		if(status.equals(APPLIED)) {
			enter = NLSREMOVE;
			delete = NLSDELETE;
			fEnter = true;
			fAdd = false;
			fDelete = false;
			fDisp = false;
			clr = COLOR_APPLIED;
		} else if(status.equals(DELETED)) {
			enter = NLSAPPLY;
			delete = NLSUNDELETE;
			fEnter = false;
			fAdd = false;
			fDelete = true;
			fDisp = false;
			clr = COLOR_REMOVED;
		} else if(status.equals(DISPUTE) ) {
			clr = COLOR_DISPUTE;
			enter = NLSAPPLY;
			delete = NLSDELETE;
			fEnter = false;
			fAdd = false;
			fDelete = false;
			fDisp = true;


			appSelect_ = false;
		} else {
			enter = NLSAPPLY;
			delete = NLSDELETE;
			fEnter = true;
			fAdd = true;
			fDelete = true;
			fDisp = true;

		}

		if(fDispute_ != null) {
			fDispute_.setEnabled(fDisp);
		}

		fApplyBut_.setEnabled(appSelect_);

		child_.fEnter.setText(enter);
		child_.fEnter.setEnabled(fEnter);

		child_.fAdd.setEnabled(fAdd);
		child_.fDelete.setEnabled(fDelete && child_.canDelete(drExp.getRow(FLD_EXPREF)));

		child_.fDelete.setText(delete);

		lst1.setColor(ndx, null, clr);
	}  // setButtons

	private String [] formatLine(GRow drCard) {
		// One string per column, in the same order as FLDS_. The amount always goes last in the
		// final slot, formatted in the card currency, or in pcur_ when the card has none.
		String dsc[] = new String [FLDS_.length];

		int ix = 0;
		dsc[ix++] = convertStatus(drCard.getText(FLD_STATUS));

		dsc[ix++] = WCDate.getMDY(drCard.getDate(FLD_DATE));
		if(over_ != 0.0) {
			dsc[ix++] = drCard.getText(FLD_OVER);
		}
		dsc[ix++] = drCard.getText(FLD_DESCR);
		dsc[ix++] = drCard.getText(FLD_VENDOR);

		if(showCard_ > 0) {
			dsc[ix++] = drCard.getText(FLD_CARD);

			if(showCard_ > 1) {
				dsc[ix++] = drCard.getText(FLD_CCIMG);
			}
		}

		double d = drCard.getNumber(FLD_AMTEXP);
		String currency = drCard.getText(FLD_CURCODE);
		if(currency.length() == 0) {
			currency = pcur_;
		}
		dsc[ix] = G.formatC(d, currency, false);
		return dsc;
	}  // formatLine

	private String convertStatus(String status) {
		// Unknown values, such as blank or ReApply, are returned unchanged.
		if(status.equals(APPLIED)) {
			status = NLSAPPLIED;
		} else if(status.equals(DELETED)) {
			status = NLSDELETED;
		} else if(status.equals(DISPUTE)) {
			status = NLSDISPUTE;
		}
		return status;
	}  // convertStatus

	/**
	 * Writes the expense code and description into dest. An applied card keeps dest's own values.
	 * Otherwise TccBase.exp.getCard may rewrite ids[0] and ids[1], starting from the card code and
	 * description, dest's current values and the saved description. The editor allows entry only
	 * when a type was found and the card is blank or disputed.
	 */
	private void transferCardToExpense(GRow src, GRow dest) {

		if(src == null) {
			return;
		}

		GRow drExp = src.getRow(FLD_EXPREF);

		String [] ids = new String[5];

		ids[0] = src.getText(FLD_CODE);
		ids[1] = src.getText(FLD_DESCR);

		ids[2] = dest.getText(0);
		ids[3] = dest.getText(1);
		ids[4] = src.getText(FLD_SVDESCR);

		boolean found= false;
		int bix = 0;

		boolean bAppl= src.getText(FLD_STATUS).equals(APPLIED);
		if(bAppl) {
			found = true;
			ids[0] = ids[2];
			ids[1] = ids[3];
		} else {
			found = TccBase.exp.getCard(ids, child_.ExpSelect);
		}

		dest.setText(0, ids[0]);
		dest.setText(1, ids[1]);

		boolean bAdmin= found;
		bAdmin = bAdmin && isStatusBlank(src);
		child_.allowExpenseEntry(bAdmin);
		if(bAdmin) {
			child_.fReim.setProtect(false);
		}

		if(found) {
			child_.loadExpenses(true, ! bAppl);
		}
	}

	protected static boolean checkReapply() {

		GRow drCard= TccBase.getZCard();
		int cc= drCard.count();

		for(int i= 0;i < cc;i++) {
			GRow dr= (GRow) drCard.getRow(i);
			String status= dr.getText(FLD_STATUS);
			if(status.equals(REAPPLY)) {
				return true;
			}
		}
		return false;
	}

	protected void replaceItem(GRow drExp) {

		GRow drCard= TccBase.getZCard();
// Replace it in zCard data ...

		String guid= drExp.getText(15);
		int cc= drCard.count();

		for(int i= 0;i < cc;i++) {
			GRow drCard2= (GRow) drCard.getRow(i);
			GRow drExp2= drCard2.getRow(FLD_EXPREF);
			if(!drExp2.getText(15).equals(guid)) {
				continue;
			}
			drCard2.setRow(FLD_EXPREF, drExp);

			if(isStarted()) {
				int len= lst1.count();
				for(int j= 0;j < len;j++) {
					if(lst1.getObject(j) == drCard2) {
						lst1.replace(j, formatLine(drCard2), drCard2);
						if(j == lastLoaded_) {
							lastLoaded_ = -1;
							onChange(200, new Integer(j), null, drCard2);
						}
						break;
					}
				}  // for j
			}  // If isStarted

			break;
		}  // for i

	}  // replaceItem


	/**
	 * Builds the card rows in three passes. First it keeps stored cards that are applied or
	 * reapplied, or still present in the prefill or device feed. Then it adds new prefill rows
	 * that pass the type filters, filling their payment, rate, vendor, currency and item fields.
	 * Finally it adds every device-list row. The result is stored with setZCard.
	 */
	protected GRow getCardData() {

		int type= 1;

		GRow groupAIR= (GRow) G.getList("AIR");
		GRow groupCAR= (GRow) G.getList("CAR");
		GRow groupHTL= (GRow) G.getList("HTL");

		GRow drCard= new GRow();
		GRow drCard2= TccBase.getZCard();

		int cc= drCard2.count();

// Work on a copy, the prefill rows are modified below.
		GRow drExpPre= (GRow) TccBase.getPrefill(0).copy();

		// The device list is keyed by user field 3 and copied before being edited.
		GRow drPDA= (GRow) G.vars.getVar("SYS@PDALIST");
		GRow drUser= (GRow) G.data.getRow("USER");
		drPDA = drPDA.getRow(drUser.getText(3));
		drPDA = (GRow) drPDA.getRow(FePDA.PDA_EXP_ROW).copy();

		int cc2= drExpPre.count();
		int cp= drPDA.count();

		GRow drItem = null;

		grApplied_ = new GVector();
		grAdvApplied_ = new GVector();
		TccExpense child = (TccExpense) G.getObject("exc.tea.TccExpense");

		for(int i= 0;i < cc;i++) {

			GRow drCard3= (GRow) drCard2.getRow(i);
			GRow drExp3= drCard3.getRow(FLD_EXPREF);

			String guid= drExp3.getText(15);
			String statExp= drCard3.getText(FLD_STATUS);

			boolean bExpense= false;

			GRow drX = drExpPre;
			int cc3 = cc2;

			if(guid.startsWith(FePDA.pdaPref_)) {
				drX= drPDA;
				cc3= cp;
			}

			// Blanks field 15 of the matching feed row, so the second pass treats it as already
			// stored and skips it.
			for(int j = 0;j < cc3;j++) {
				GRow drRow = drX.getRow(j);
				if(drRow.getText(15).equals(guid)) {
					drRow.clear(15);
					bExpense= true;
					break;
				}
			}  // for j
			// Applied cards are kept, except ADVMOD cards whose advance is already posted. Their
			// references go to grApplied_, and they are added to the expense list when EXP data
			// lacks them.
			if(statExp.equals(APPLIED)) {
				if( (drCard3.getText(FLD_CODE ).equals("ADVMOD") &&  TccBase.adv.isAdvPOSTed(drCard3.getRow(FLD_EXPREF).getText(115))  )) {
					continue;
				}
				grApplied_.addElement(guid);
				if(!isApplied(guid)) {
					child.addExpenseFromCard(drCard3.getRow(FLD_EXPREF));
				}
				if(drCard3.getText(FLD_CODE).equals("ADV")) {
					grAdvApplied_.addElement(guid);
				}
			} else if(statExp.equals(REAPPLY)) {
					// ReApply becomes Applied, except ADVMOD or OTX cards whose advance is posted,
					// which are dropped.
					if((drCard3.getText(FLD_CODE).equals("ADVMOD") || drCard3.getText(FLD_CODE).equals("OTX")) && TccBase.adv.isAdvPOSTed(drCard3.getRow(FLD_EXPREF).getText(115))) {
						continue;
					} else {
						drCard3.setText(FLD_STATUS, APPLIED);
						if(!isApplied(guid)) {
							child.addExpenseFromCard(drCard3.getRow(FLD_EXPREF));
						}
						if(drCard3.getText(FLD_CODE).equals("ADV")) {
							grAdvApplied_.addElement(guid);
						}
					}
			} else if( ! bExpense) {
				continue;
			}

			String code = drExp3.getText(0);
			// An ADV card not listed in grAdvApplied_ at this point is recoded ADVMOD; only
			// earlier rows of this loop have filled that list.
			if(TccBase.gotAdvMon && code.equals("ADV")) {
				if(!isAdvApplied(guid, false)) {
					code = "ADVMOD";
					drExp3.setText(0, code);
					drCard3.setText(FLD_CODE, code);
					drCard3.setText(FLD_SVDESCR, TccBase.exp.get(code).text_);
				}
			}
			TccExp drType = TccBase.exp.get(code);
			if(drType != null) {
				String str = drType.text_;
				drExp3.setText(1, str);
				drCard3.setText(FLD_DESCR, str);
			}
			drCard.addRow(drCard3);
		}

		boolean ccode= G.vars.getText("POP_CUR").equals("I");
		GExr Cur = (GExr) G.exr.getPCurrency();
		String T = Cur.getText();
		String s = Cur.getCode(ccode);
		pcur_ = s;

		double nd = G.today();

		GRow drRate = (GRow) G.getList("SYS_REIM");
		GRow drPay = (GRow) G.getList("SYS_NPAY");

		int ncards= drPay.count();

		GRow drSeat = (GRow) G.getList("SEAT");
		int sc= drSeat.count();

		GRow drJ=	(GRow) G.getList("CCLASS");
		int jc= drJ.count();

		StringBuffer sb = new StringBuffer(100);
		int exps= TccBase.exp.count();

		// Codes joined as /A/B/ so a code can be matched whole by searching for /CODE/. Example:
		// types AIR and HTL give "/AIR/HTL/".
		sb.append('/');

// Format Expense list
		for(int i = 0;i < exps;i++) {
			TccExp exp = TccBase.exp.get(i);
			if(exp == null) {
				continue;
			}
			sb.append(exp.code_);
			sb.append('/');
		}

		String sExp= new String(sb);

		String sType= null;

		String sMapIn= G.vars.getText("POPMAP");
		String [] absIn= null, absOut= null;
		boolean bMapping= sMapIn.length() > 0;

		// POPMAP holds ~-separated in^out pairs; pairs with fewer than two parts are skipped.
		// Example: "A^B~C^D" gives absIn {A, C} and absOut {B, D}. Slots left unfilled stay null
		// and never equal a code.
		if(bMapping) {
			String [] TT = GUtil.getTokens(sMapIn, '~');
			int nmap = TT.length;
			absIn= new String [nmap];
			absOut= new String [nmap];
			int ixs= 0;
			for(int i= 0;i < nmap;i++) {
				String [] TT2= GUtil.getTokens(TT[i], '^');
				if(TT2.length >= 2) {
					absIn[ixs]= TT2[0];
					absOut[ixs++]= TT2[1];
				}
			}	// For
		}

		double [] AC = new double [2];

		int dec;

		int default_dec= G.exr.dec();

		boolean bMapAIR = TccRule.hasRuleName("VENDORCUR", "AIR");
		boolean bMapHTL = TccRule.hasRuleName("VENDORCUR", "HTL");
		boolean bMapCAR = TccRule.hasRuleName("VENDORCAR");

// Add to global Expense List
		for(int i= 0;i < cc2;i++) {

			GRow drExp= null;
			drExp= drExpPre.getRow(i);

			// Rows already matched by a stored card in the first pass are skipped.
			if(drExp.isBlank(15)) {
				continue;
			}

			String sL = drExp.getText(0);
			int indexDefVendor = -1;
			// With advance handling, prefill ADV rows become ADVMOD.
			if(TccBase.gotAdvMon) {
				if(sL.equals("ADV")) {
					if(drExp.getText(47).equals("Y")) {
						G.gs("EA29");
					}
					sL = "ADVMOD";
					drExp.setText(0, sL);
				}
			}

			String desc = drExp.getText(1);

			if(bMapping) {
				// A CRD suffix is cut to the first three characters before mapping, for example
				// HTLCRD becomes HTL; ADVCRD keeps its code.
				if(sL.endsWith("CRD") && !sL.equals("ADVCRD")) {
					sL = sL.substring(0, 3);
				}
				for(int i2 = 0;i2 < absIn.length;i2++) {
					if(sL.equals(absIn[i2])) {
						sL = absOut[i2];
						drExp.setText(0, sL);
					}
				}
			}

			TccExp drDefMatch = TccBase.exp.get(sL);

			// When no visible type matches, the shortened code is tried, and it is written back
			// only if it exists.
			if(drDefMatch == null || ! drDefMatch.vis_ ) {
				if(sL.endsWith("CRD") && !sL.equals("ADVCRD") ) {
					sL = sL.substring(0, 3);
					drDefMatch = TccBase.exp.get(sL);
					if(drDefMatch != null) {
						drExp.setText(0, sL);
					}
				}
			}	// If no matching code

			// A POP<code> variable lists allowed type codes separated by /. The row is kept when
			// any listed code exists in sExp. Example: "AIR/XYZ" with sExp "/AIR/HTL/" keeps the
			// row. An empty variable means no filter.
			String ss = G.vars.getText("POP" + sL);
			if(ss.length() > 0 ) {
				String []SS = GUtil.getTokens(ss, '/');
				int ix = 0;
				while(ix < SS.length) {
					if(SS[ix].length() > 0 && sExp.indexOf("/" + SS[ix] + "/") != -1) {
						break;
					}
					++ix;
				}
// If it had an entry and it's not here, skip it.
				if(ix == SS.length) {
					continue;
				}
			}

			boolean bXpSet = true;
			if(drDefMatch != null) {
				// Credits are skipped unless the expense type allows negatives
				if(drExp.getNumber(4) < 0.0 && !drDefMatch.getNegative('C')) {
					continue;
				}
				desc = drDefMatch.text_;
			} else {
				// Codes without a type get a spec_ description only when they have a POP variable;
				// otherwise bXpSet stays false and the row is dropped.
				bXpSet = false;
				for(int i2 = 0;i2 < spec_.length;i2++) {
					if(spec_[i2][0].equals(sL)) {
						if( ss.length() > 0 ) {
							desc = spec_[i2][1];
							bXpSet = true;
						}
						break;
					}
				}
			}

			if(bXpSet) {

				// A date in field 19 replaces the date in field 2 when it is not after today;
				// field 19 is then cleared either way.
				GField dr2 = drExp.field(19);
				if(dr2 != null && dr2.getType() == 3) {
					double nd2 = ((GXDDate) dr2).getDate();
					if(nd2 <= nd) {
						drExp.setDate(2, nd2);
					}
					drExp.setRow(19, null);
				}

				// For advances, flag 47 set to Y selects the EA29 description, and field 33 is
				// cleared.
				if(TccBase.isAdvance(sL)) {
					if(drExp.getText(47).equals("Y")) {
						desc = G.gs("EA29");
					}
					drExp.clear(33);
				}

				drExp.setText(1, desc);
				sType = drExp.getText(21);

				// Payment type 21 is looked up in SYS_NPAY. For CARD, the profile description of
				// card number 83 is used instead of the list text.
				for(int room = 0;room < ncards;room++) {
					GRow drPayRow = drPay.getRow(room);
					if(drPayRow.getText(0).equals(sType)) {
						String cardType;
						if(sType.equals("CARD")) {
							cardType = FeProfile.getCardDesc(drExp.getText(83), false);
						} else {
							cardType = drPayRow.getText(1);
						}
						drExp.setText(20, cardType);
						break;
					}
				}

				// Rate code from the type, or from the first SYS_REIM row; field 13 gets the code
				// of the rate row whose column 1 equals it.
				String S = drDefMatch != null ? drDefMatch.redef_ : drRate.getRow(0).getText(1);
				drExp.setText(12, S);

				drExp.setText(13, drRate.findRow(1, S).getText(0));
				String IAT = null;
				// For CAR, the first character of field 65 is matched against CCLASS column 0;
				// both the class text and the code are stored.
				if(sL.equals("CAR")) {
					IAT = drExp.getText(65);
					if( IAT.length() > 0 ) {
						char ch = IAT.charAt(0);
						for(int j = 0;j < jc;j++) {
							GRow drClass = drJ.getRow(j);
							if(ch == drClass.getText(0).charAt(0)) {
								drExp.setText(65, drClass.getText(1));
								drExp.setText(67, drClass.getText(0));
								break;
							}
						}	// For j
					}  // If IAT not blank
				}

				// The vendor code is filled for CAR, AIR and HTL when blank. When no list entry
				// matches and a vendor rule exists for the type, the name is marked with a "* "
				// prefix.
				if("/CAR/AIR/HTL/".indexOf(sL) != -1 && drExp.isBlank(23)) {

					GRow groupLST= null;
					IAT= drExp.getText(22);

					boolean bCached= false;
					if(sL.equals("AIR")) {
						groupLST= groupAIR;
						bCached= bMapAIR;
					} else if( sL.equals("CAR") ) {
						groupLST= groupCAR;
						bCached= bMapCAR;
					} else if(sL.equals("HTL")) {
						groupLST = groupHTL;
						bCached= bMapHTL;
					}

					String V= getVendorCode(sL, groupLST, IAT);
					if(V != null) {
						drExp.setText(23, V);
					} else if(bCached) {
						drExp.setText(22, "* " + IAT);
					}
				}

				// The AIR seat code is turned into its SEAT text, and the raw code kept in field
				// 69. A 13-character field 66 is padded with 0 on both ends to 15 characters.
				if(sL.equals("AIR")) {
					IAT= drExp.getText(67);
					if( IAT.length() > 0 ) {
						drExp.setText(67, G.getListText("SEAT", IAT));
						drExp.setText(69, IAT);
					}

					IAT= drExp.getText(66);
					if(IAT.length() == 13) {
						drExp.setText(66, "0" + IAT + "0");
					}
				}

				setPFCur(drExp, Cur);

				GRow drNew = new GRow();
				drNew.setText(FLD_STATUS, "");

				drNew.setText(FLD_CODE, sL);
				drNew.setText(FLD_DESCR, desc );
				drNew.setText(FLD_SVDESCR, desc);
				drNew.setDate(FLD_DATE, drExp.getDate(2));

				// Overdue when field 107 holds a date and today minus it exceeds over_. Example:
				// with over_ 30 and 45 days apart, the row gets "0" and fOver_ is set.
				if(over_ != 0.0) {
					double odt = drExp.getDate(107);
					if(odt > 0.0 && (nd - odt) > over_) {
						drNew.setText(FLD_OVER, "0");
						fOver_ = true;
					}

				}

				if(cardcount_ > 0) {
					// Image index from the first three characters of the reference; left blank
					// when cardIndex returns -1.
					int ndx = TccBase.cardIndex(
												drExp.getText(15).substring(0, 3));
					IAT = "";
					if(ndx != -1) {
						IAT = IAT + ndx;
					}
					drNew.setText(FLD_CCIMG, "" + IAT);
				}

				drNew.setText(FLD_VENDOR, drExp.getText(22) );
				drNew.setNumber(FLD_AMTEXP, drExp.getNumber(3));

				drNew.setText(FLD_CURCODE, drExp.getText(25));
				drNew.setText(FLD_CURRENCY, drExp.getText(26));
				if(showCard_ > 0) {
					try {
						// Shows the last FeList.getCardDigits() characters of card number 83; any
						// exception, such as a number that is too short, leaves the column empty.
						drNew.setText(FLD_CARD,drExp.getText(83).substring((drExp.getText(83)).length() - FeList.getCardDigits()));
					} catch(Exception ex) {  }
				}

				GRow drItems= drExp.getRow(46);

				int ic= drItems.count();

				// dec holds the base decimals; dec2 holds the decimals of the row's currency when
				// that currency is known.
				dec= G.exr.dec();
				int dec2= dec;
				GExr dr3= (GExr) G.exr.get(drExp.getText(25));
				if(dr3 != null) {
					dec2= dr3.getDecimal();
				}

				boolean bAdvance = TccBase.isAdvance(drExp.getText(0));

				for(int i2= 0;i2 < ic;i2++) {
					drItem= drItems.getRow(i2);

					// For advance items, field 14 gets the type's E amount, and field 16 says
					// whether field 4 reaches it.
					if(bAdvance) {
						double amt = TccBase.exp.get(drItem.getText(0)).getAmt('E');
						boolean b = drItem.getNumber(4) >= amt;
						drItem.setNumber(14, amt);
						drItem.setText(16, b ? GPanel.YES : GPanel.NO);
						drItem.setText(17, GUtil.YES);
						drItem.setText(65, G.gs("ADV"));// Set Default Description
						drExp.setText(16, GUtil.YES);
						drExp.setText(17, GUtil.YES);
					}

					String C = drItem.getText(13);
					// Items without a rate code default to REIM.
					if(C.length() == 0) {
						C = "REIM";
					}
					drItem.setText(12, drRate.findRow(0, C).getText(1));
					drItem.setText(13, C);

					drItem.setText(20, drExp.getText(20));
					drItem.setText(21, drExp.getText(21));

					TccExp drDefMatch2 = TccBase.exp.get(drItem.getText(0));
					if(drDefMatch2 != null) {
						drItem.setText(1, drDefMatch2.text_);
						drItem.setText(18, drDefMatch2.getLedger());
					}

					if(drItem.getText(0).equals("OTX") && drItem.getText(65).trim().length() == 0) {
						drItem.setText(65, G.gs("EA32"));
					}

					// Field 3 is rounded to the currency's decimals and field 4 to the base
					// decimals.
					if(dec2 > -1) {
						round2Dec(drItem, 3, dec2);
					}
					round2Dec(drItem, 4, dec);
				}  // For

				drNew.setRow(FLD_EXPREF, drExp);
				drCard.addRow(drNew);
			}
		}	// For



		cc2= drPDA.count();

// Add to pda Expenses
		for(int i= 0;i < cc2;i++) {
			GRow drExp= null;
			drExp= drPDA.getRow(i);

			String code = drExp.getText(0);
			if(GUtil.isBlank(code)) {
				code = "OTX";
			}
			drExp.setText(0, code);

			if(GUtil.isBlank(drExp.getText(25))) {
				drExp.setText(25, s);
			}
			if(GUtil.round(drExp.getNumber(27), 6) == 0.0 && drExp.getText(25).equals(s)) {
				drExp.setNumber(27, 1.0);
				round2Dec(drExp, 27, 6);
			}
			setPFCur(drExp, Cur);

			sType= drExp.getText(21);

			for(int room = 0;;room++) {
				if(room == ncards) {
					break;
				}
				if(drPay.getRow(room).getText(0).equals(sType)) {
					String cardName = "";
					if(sType.equals("CARD")) {
						cardName = FeProfile.getCardDesc(
																	(drExp.getText(83)), false);
					} else {
						cardName = drPay.getRow(room).getText(1);
					}
					drExp.setText(20, cardName);
					break;
				}
			}

			String ref = drExp.getText(13);
			if(ref.length() == 0) {
				ref = "REIM";
			}

			drExp.setText(12, drRate.findRow(0, ref).getText(1));
			drExp.setText(13, ref);

			GRow drNew = new GRow();
			drNew.setText(FLD_STATUS, "");
			drNew.setText(FLD_CODE, code );
			drNew.setText(FLD_DESCR, drExp.getText(1));
			drNew.setText(FLD_SVDESCR, drExp.getText(1));
			drNew.setDate(FLD_DATE, drExp.getDate(2));

			// The last image in the card array marks device rows.
			drNew.setText(FLD_CCIMG, "" + (TccBase.getCards().length - 1));  // Selects PDA Icon

			drNew.setText(FLD_VENDOR, drExp.getText(22));
			// When the vendor is blank, field 65 is shown instead.
			if(drNew.getText(FLD_VENDOR).equals("")) {
				drNew.setText(FLD_VENDOR, drExp.getText(65));
			}

			drNew.setNumber(FLD_AMTEXP, drExp.getNumber(3));

			drNew.setText(FLD_CURCODE, drExp.getText(25));
			drNew.setText(FLD_CARD, FePDA.pdaPref_);
			drNew.setRow(FLD_EXPREF, drExp);

			drCard.addRow(drNew);
		}

		drCard.setRowType(false, true, false);
		TccBase.setZCard(drCard);

		return drCard;
	}  // GetCardData

	/**
	 * Fills currency and country fields of an expense row for the given primary currency. It first
	 * rewrites three currency codes to replacements. It then picks the country among those using
	 * the currency: the valid country in field 32 when set, otherwise CTYID. Finally it rounds the
	 * amounts and converts the low and high limits into the primary currency.
	 */
	public static void setPFCur(GRow drExp, GExr curDef) {

		double rate = curDef.getRate();

		int pdec= G.exr.dec();
		int dec= -1;
		double [] AC= new double [2];

// Remap certain currency codes
		String s= drExp.getText(25);
		if(s.equals("280")) {
			s= "276";
			drExp.setText(25, s);
		}
		if(s.equals("810")) {
			s= "643";
			drExp.setText(25, s);
		}
		if(s.equals("975")) {
			s= "100";
			drExp.setText(25, s);
		}

		String iso2 = "";
		String V = drExp.getText(32).trim();
		if(V.length() > 0 && !G.exr.curValid(V, s)) {
			V= "";
		}

		GRow drCountry = G.exr.getMCC(s);

		int cc = drCountry.count();

		// With several countries, vendor and iso2 stay empty when none matches, so field 26 is
		// cleared and field 32 is left as it was.
		if(cc > 1) {
			G.exr.getContents();
			String defISO= G.vars.getText("CTYID");
			String sNext= "";
			String iso= G.vars.getText("PCUR");

			String vendor= "";

			boolean bISOStart = V.length() > 0;
			GExr dr;
			for(int i = 0;i < cc;i++) {
				dr = (GExr) drCountry.getObject(i);
				sNext = dr.getCountryISO();

				String S3 = dr.getCode(true);
				if(bISOStart) {
					if(V.equals(sNext)) {
						vendor = dr.getText();
						iso2 = dr.getCountry();
						break;
					}
				} else {
					if(defISO.equals(sNext) ) {
						vendor = dr.getText();
						iso2 = dr.getCountry();
						break;
					}
				}
			}
			drExp.setText(26, vendor);
			if(vendor.length() > 0 ) {
				drExp.setText(32, sNext);
			}
		} else if(drCountry.count() == 1) {
			drExp.setText(32, V);
			V= ((GExr) drCountry.getObject(0)).getText();
			drExp.setText(26, V);
			iso2 = ((GExr) drCountry.getObject(0)).getCountry();
		} else {
			drExp.setText(32, "");
		}
		String V2 = drExp.getText(32).trim();
		// When the row's country differs from the primary currency's country and field 30 has
		// text, that text gets iso2 and a comma prepended.
		if(V2.length() > 0 && !V2.equals(curDef.getCountryISO())) {
			if(drExp.getText(30).trim().length() > 0) {
				drExp.setText(30, iso2 + "," + drExp.getText(30));
			}
		}

		GExr dr = (GExr) G.exr.get(s);
		// An unknown currency gets the UNK label with its code in field 26.
		if(dr == null) {
			drExp.setText(25, s);
			drExp.setText(26, G.gs_("UNK") + " (" + s + ")");
		} else {
			double [] lowHigh = dr.getLowHigh(AC);
			round2Dec(drExp, 3, dr.getDecimal());
			// Limits are divided by the primary rate and rounded to 6 places. Example: low 0.9 and
			// high 1.1 at rate 2 give 0.45 and 0.55.
			drExp.setNumber(28, GUtil.round(lowHigh[0]/rate, 6));
			drExp.setNumber(29, GUtil.round(lowHigh[1]/rate, 6));
		}
		round2Dec(drExp, 4, pdec);
	}  // setPFCur

	/**
	 * Case-insensitive search for a list entry whose name appears inside iat, scanning from the
	 * end, and returns that entry's tag. The first column is skipped when it holds a date. An
	 * empty list gives "OTH:", and no match gives null.
	 */
	private String getVendorCode(String sType, GRow groupLST, String iat) {

		iat = iat.toUpperCase();
		int len = groupLST.count();

		if(len == 0) {
			return "OTH:";
		}

		int ix = groupLST.getRow(0).field(0) instanceof GXDDate ? 1 : 0;
		String vendor = null;

		for(int i = groupLST.count();--i >=0; ) {
			vendor = groupLST.getRow(i).getText(ix);
			if(iat.indexOf(vendor.toUpperCase())  != -1) {
				return G.getListTag(sType, vendor);
			}
		}
		return null;
	}  // getVendorCode

	/**
	 * True when guid is in grAdvApplied_; with del, that first occurrence is removed as well.
	 */
	private boolean isAdvApplied(String guid, boolean del) {
		boolean bRet = false;
		if(grAdvApplied_ == null) {
			return bRet;
		}

		int len = grAdvApplied_.size();
		for(int i = 0;i < len;i++) {
			if( !((String) grAdvApplied_.elementAt(i)).equals(guid) ) {
				continue;
			}
			bRet = true;
			if(del) {
				grAdvApplied_.removeElementAt(i);
			}
			break;
		}
		return bRet;
	}

	/**
	 * Rounds the number and also sets the field's decimal count, so display follows the rounding.
	 */
	private static void round2Dec(GRow drItem, int field, int decimal) {

		drItem.setNumber(field, GUtil.round(drItem.getNumber(field), decimal));
		drItem.number(field).setDecimal(decimal);
	}

	private void setChild(GRow drExp) {

		// The vendor field is protected once the row has a vendor.
		child_.fVen.setProtect( ! child_.isVenBlank(drExp));

		// The city is protected when it is set, locProt_ holds and the currency maps to at most
		// one country. It is always protected when the card is applied.
		boolean city = !child_.isCityBlank(drExp);
		city = city && TccExpBase.locProt_;

		int mcc = G.exr.getMCC(drExp.getText(25)).count();
		city &= mcc <= 1;

		boolean bFound = isApplied(drExp);
		city |= bFound;
		child_.fCity.setProtect(city);


	}  // setChild

	/**
	 * Copies amounts 3, 4, 55 and 56, texts 65 and 66 and the items from drExpTEA onto a copy of
	 * the matching card's expense row, and then attaches the copy. Only the first match changes;
	 * nothing happens before the list exists.
	 */
	public void setAdvanceBalance(GRow drExpTEA) {

		if(lst1 == null) {
		return;
		}

		int len= lst1.count();

		GRow dr2 = null;
		GRow drCard = null;
		GRow drCard2 = null;

		String guid = drExpTEA.getText(15);

		for(int i = 0;i < len;i++) {
			drCard = (GRow) lst1.getObject(i);
			dr2 = drCard.getRow(FLD_EXPREF);
			if(!guid.equals(dr2.getText(15))) {
				continue;
			}

			drCard2 = (GRow) dr2.copy();

			drCard2.setNumber(3, drExpTEA.getNumber(3));
			drCard2.setNumber(4, drExpTEA.getNumber(4));

			drCard2.setNumber(55, drExpTEA.getNumber(55));
			drCard2.setNumber(56, drExpTEA.getNumber(56));

			drCard2.setText(65, drExpTEA.getText(65));
			drCard2.setText(66, drExpTEA.getText(66));

			drCard2.setRow(46, drExpTEA.getRow(46));
			drCard.setRow(FLD_EXPREF, drCard2);
			break;
		}	// for
	}  // setAdvanceBalance

	public void setBlock(boolean ask) { }
	public void setBlock(boolean ask, boolean create) { }


	/**
	 * Status of the first list card with the same reference; false when the list was never built
	 * or no card matches.
	 */
	public boolean isApplied(GRow dr) {

		boolean bRet = false;

		if(lst1 == null) {
			return bRet;
		}

		int len = lst1.count();
		String ref = dr.getText(15);

		GRow dr2 = null;
		for(int i = 0;i < len;i++) {
			dr2 = (GRow) lst1.getObject(i);
			if(! dr2.getRow(FLD_EXPREF).getText(
														15).equals(ref)) {
				continue;
			}

			bRet = dr2.getText(FLD_STATUS).equals(APPLIED);
			break;
		}
		return bRet;
	}	// isApplied

	/**
	 * True when any EXP data row has this reference, whatever the card status.
	 */
	protected static boolean isApplied(String guid) {

		boolean bRet = false;
		GRow drExp = (GRow) G.data.getRow("EXP");
		int len = drExp.count();
		for(int i = 0;i < len;i++) {
			String ref = drExp.getRow(i).getText(15);
			if(ref.length() < 0) {
				continue;
			}
			if(ref.equals(guid)) {
				return (bRet = true);
			}
		}
		return bRet;
	} // static isApplied


	/**
	 * Returns the selected card row, not its expense row, or null when nothing is selected.
	 */
	public GRow getCurrent()	{
		GRow drExp = null;

		Object obj = lst1.getSelectedObject();
		if(obj instanceof GRow) {
			drExp = (GRow) obj;
		}
		return drExp;
	}

	/**
	 * For advance codes, moves fields 57 and 58 back into 3 and 4, zeroes 55 to 58, and clears
	 * texts 65 and 66 and the items. With bMore true, it works on the card's FLD_EXPREF row.
	 */
	private void resetAdvance(GRow drExp, boolean bMore) {

		GRow drT = bMore ? drExp.getRow(FLD_EXPREF) :drExp;

		String code = drT.getText(0);

		if(TccBase.isAdvance(code)) {
			drT.setNumber(3, drT.getNumber(57));
			drT.setNumber(4, drT.getNumber(58));
			drT.setNumber(55, 0.0);
			drT.setNumber(56, 0.0);
			drT.setNumber(57, 0.0);
			drT.setNumber(58, 0.0);
			drT.setText(65, "");
			drT.setText(66, "");
			drT.setRow(46, null);
		}
	}  // resetAdvance

	public void refresh() {
	}

	// True while the selected cards are being applied.
	public boolean applyingMore() {
		return applySel_;
	}

	/**
	 * Builds the card data if needed and returns copies of the cards whose amount is negative.
	 */
	protected GRow getCredits() {
		if(drCard == null) {
			drCard = getCardData();
		}

		int cc = drCard.count();
		GRow drC = new GRow();

		for(int i = 0;i < cc;i++) {
			GRow dr = drCard.getRow(i);
			if(dr.getNumber(FLD_AMTEXP) < 0.0) {
				drC.addRow((GRow) dr.copy());
			}
		}
		return drC;
	}  // getCredits

	/**
	 * Scans from the end, so the index of the last matching entry is returned, or -1.
	 */
	private int findText(GRow dr, String test) {
		for(int i = dr.count()-1;i >= 0;--i){
			if(dr.getText(i).equals(test)) {
				return i;
			}
		}
		return -1;
	}  // findText

	public static String getExpDesc(String code) {
		// Looks up the type by code and returns its description.
		return TccBase.exp.get(code).getDescription();
	}  // getExpDesc

}  // class TccCard
