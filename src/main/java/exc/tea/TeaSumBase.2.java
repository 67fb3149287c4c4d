/*
 * Builds an abstract summary panel that totals a claim's expense rows and shows them as a list of
 * up to fifteen main lines, plus a detail box for the selected line. onOpen runs calcTotalExpense,
 * which zeroes the shared totals array t_, counts deleted card entries, then walks every expense
 * row and its nested detail rows to fill per-line slot arrays and fold them into t_, calling the
 * subclass hooks totalStart, totalExp and totalEnd along the way. While creating, the same pass
 * rebuilds the per-card rows in "CRD" and writes totals, dates and the due amount into the "CLM"
 * row. reload then takes summary and detail rows from the subclass through getSummary and
 * getDetail, appends card-deletion and spouse lines, fills the fixed widgets made in onStart, and
 * sends command 7000 to show the first line that has details. onStart must run before onOpen,
 * because reload and displayMsg index the widget arrays it allocates.
 */
package exc.tea;

import exc.com.GRow;
import exc.com.GUtil;
import exc.com.GVector;
import exc.com.WCDate;
import exc.fe.FePDA;
import exc.fe.FeProfile;
import exc.gx.G;
import exc.gx.GButton;
import exc.gx.GCombo;
import exc.gx.GGroupbox;
import exc.gx.GNumber;
import exc.gx.GPanel;
import exc.gx.GPicture;
import exc.gx.GText;
import exc.gx.GXItem;
import exc.pd.TccPerDiem;

import java.awt.Color;
import java.awt.Font;

/**
 * Subclasses plug in through the abstract hooks below and reuse the protected helpers; the widget
 * layout, the totals array and the card-row bookkeeping are kept in this class.
 */
abstract class TeaSumBase extends GPanel
{
	// amount type flags filled by getTypes()
	private static final int	REM = 0, CARD = 1, CPAY = 2, ISEXP = 3, CASH = 4, CADV = 5, MADV = 6, PADV = 7;
	/**
	 * Length of the flag array that getTypes fills, so it must stay one past the highest flag
	 * index (PADV, 7).
	 */
	private static final int	END_TYPES = 8;

	// columns of a summary / detail line
	protected static final int	LN_LABEL = 0, LN_VALUE = 1, LN_COLOR = 2, LN_BOLD = 3, LN_BUTTON = 4, LN_BUTTONMSG = 5;

	/**
	 * Set in the constructor from the SPOUSE variable: SP_EXPENSE when the text starts with
	 * "EXPENSE", SP_TOTAL when it equals "TOTAL", SP_NONE otherwise.
	 */
	protected static final int	SP_NONE = 0,
								SP_EXPENSE = 1,
								SP_TOTAL = 2;

	/**
	 * reload indexes the main-line arrays by summary row number, so getSummaryEx must never return
	 * more than MAINROWS rows; the detail box fills at most DETROWS rows and silently drops the
	 * rest.
	 */
	private static final int	DETROWS = 60, MAINROWS = 15;

	/**
	 * Background box of each main line; its tip is 8000+i, the same command range onChange treats
	 * as choosing main line i.
	 */
	private GText[]			tback = null;
	/**
	 * Label and right-justified value of each main line; the label text is also the key shown in
	 * view_ for that line.
	 */
	private GText[]			tlabels = null, tvalues = null;
	/**
	 * Per-line button, shown only when the summary row's LN_BUTTON text is non-empty; its message
	 * is taken from LN_BUTTONMSG.
	 */
	private GButton[]		tbuts = null;
	/**
	 * Label and value pairs of the detail box, filled from the selected line's detail rows by
	 * command 7000.
	 */
	private GText[]			dlabels = null, dvalues = null;
	/**
	 * Frames the detail rows; command 7000 resizes it to 5+4+14*count, so three detail rows give a
	 * height of 51.
	 */
	private GGroupbox		grp_ = null;
	/**
	 * grDetail_ holds one outer row per summary line (number 0 is the line index, row 1 its detail
	 * rows), so its row i always matches main line i; grMain_ is the last summary, kept so fonts
	 * can be restored when the selection moves.
	 */
	private GRow			grDetail_ = null, grMain_ = null;
	/**
	 * Main line currently highlighted; -1 means none and -10 means cleared by a null selection.
	 * Command 7000 acts only when the new index differs from this.
	 */
	private int				lastIndex_ = -1;

	/**
	 * The "CLM" row; the spouse field is bound to its number 23 and calcTotalExpenseEx writes
	 * totals into it while creating.
	 */
	protected GRow			grGen_ = null;
	/**
	 * Counts rows and detail rows whose column 16 and column 17 are both YES, plus receipts whose
	 * column 1 is YES; hasReceipts tests it against zero.
	 */
	protected int			recsub_;
	/**
	 * Numeric field over "CLM" number 23, sending message 800; created at 0,0 and moved beside the
	 * spouse line whenever that line is shown.
	 */
	private GNumber			fSpouseNum1 = null;
	protected int			spouseOption_ = SP_NONE;

	/**
	 * True when SUMDEL is "Y"; gates both the count of deleted card entries and the extra summary
	 * line for them.
	 */
	private boolean			fCard_;
	/**
	 * Strings of the form date^description^amount built by addUnAllow; a new vector is made on
	 * each calculation only when TccPerDiem.on_ is set.
	 */
	protected GVector		unallowList_ = null;
	protected String[]		sumText2_ = new String[] { cl(G.gs("UA1"))};
	private GButton			bUnAllow_ = null;
	private GText[]			tots2_ = null, tots2Label_ = null;
	private GText			fVat_ = null;
	/**
	 * Totals indexed by the TOT constants; calcTotalExpense refills it in place, and getDue,
	 * getTotal, shouldAdjust and the spouse check read it.
	 */
	private double[]		t_ = null;

	/**
	 * Bold is used for summary rows whose LN_BOLD column is not blank and for the selected value,
	 * normal for the rest.
	 */
	private Font			fontb_ = null, fontn_ = null;

	/**
	 * Lists only the summary lines that have detail rows; choosing one sends message 7000 with
	 * that line's outer row.
	 */
	private GCombo			view_ = null;
	/**
	 * Position of the appended deleted-card line in the summary, or -1 when it was not added;
	 * getDetailEx swaps that line's details.
	 */
	private int				cardindex_ = -1;
	/**
	 * Summary index of the spouse line when the spouse field is shown, -1 otherwise; used to place
	 * the field and restyle it with the value.
	 */
	private int				spouseindex_ = -1;

	/**
	 * Slots of the per-row lineTot and per-detail detTot arrays in calcTotalExpenseEx; AMT and
	 * AMTUSD take columns 3 and 4, and the type flags choose which other slot receives AMTUSD.
	 * OPEN1 to OPEN15 are not set in this class.
	 */
	protected static final int	AMT =		0;	// detail index
	protected static final int	AMTUSD =	1;
	protected static final int	CRDREM =	2;
	protected static final int	CRDCRTREM =	3;
	protected static final int	CASREM =	4;
	protected static final int	CASCRTREM =	5;
	protected static final int	CPDREM =	6;
	protected static final int	CPDCRTREM =	7;
	protected static final int	CRDNRE =	8;
	protected static final int	CRDCRTNRE =	9;
	protected static final int	CASNRE =	10;
	protected static final int	CASCRTNRE =	11;
	protected static final int	CPDNRE =	12;
	protected static final int	CPDCRTNRE =	13;
	protected static final int	CADVCLR =	14;
	protected static final int	CADVXFR =	15;
	protected static final int	CADVREM =	16;
	protected static final int	CADVNRE =	17;
	protected static final int	CADVCRTREM =	18;
	protected static final int	CADVCRTNRE =	19;
	protected static final int	MADVCLR =	20;
	protected static final int	MADVXFR =	21;
	protected static final int	MADVREM =	22;
	protected static final int	MADVNRE =	23;
	protected static final int	MADVCRTREM =	24;
	protected static final int	MADVCRTNRE =	25;
	protected static final int	PADVCLR =	26;
	protected static final int	PADVXFR =	27;
	protected static final int	PADVREM =	28;
	protected static final int	PADVNRE =	29;
	protected static final int	PADVCRTREM =	30;
	protected static final int	PADVCRTNRE =	31;
	protected static final int	CRDADVCRY = 32;
	protected static final int	CASADV = 33;
	protected static final int	SPO = 34;
	protected static final int	SPOUSD = 35;
	protected static final int	OPEN1 = 36;
	protected static final int	OPEN2 = 37;
	protected static final int	OPEN3 = 38;
	protected static final int	OPEN4 = 39;
	protected static final int	OPEN5 = 40;
	protected static final int	OPEN6 = 41;
	protected static final int	OPEN7 = 42;
	protected static final int	OPEN8 = 43;
	protected static final int	OPEN9 = 44;
	protected static final int	OPEN10 = 45;
	protected static final int	OPEN11 = 46;
	protected static final int	OPEN12 = 47;
	protected static final int	OPEN13 = 48;
	protected static final int	OPEN14 = 49;
	protected static final int	OPEN15 = 50;
	/**
	 * Length of lineTot and detTot, so any new slot must sit below it.
	 */
	protected static final int	END_EXP = OPEN15+1;

	/**
	 * Indices into t_; TOTREM is first accumulated per row and later rewritten as TOTRPT minus
	 * TOTADJ.
	 */
	protected static final int	TOTRPT = 0;
	protected static final int	TOTADJ = 1;
	protected static final int	TOTNRE = 2;
	protected static final int	TOTCPD = 3;
	protected static final int	TOTREM = 4;
	protected static final int	TOTEXP = 6;
	protected static final int	TOTCRT = 7;
	protected static final int	TOTDUE = 8;
	protected static final int	TOTPCD = 9;
	protected static final int	TOTCRDADJ =	10;
	protected static final int	TOTCAS =	11;
	protected static final int	TOTCASREM =	12;
	protected static final int	TOTCASNRE =	13;
	protected static final int	TOTCASCRT =	14;
	protected static final int	TOTCASCRTREM =	15;
	protected static final int	TOTCASCRTNRE =	16;
	protected static final int	TOTCRD =	17;
	protected static final int	TOTCRDREM =	18;
	protected static final int	TOTCRDNRE =	19;
	protected static final int	TOTCRDCRT =	20;
	protected static final int	TOTCRDCRTREM =	21;
	protected static final int	TOTCRDCRTNRE =	22;
	protected static final int	TOTADVCLR =	23;
	protected static final int	TOTCADVCLR =	24;
	protected static final int	TOTCADVXFR =	25;
	protected static final int	TOTCADV =	26;
	protected static final int	TOTCADVREM =	27;
	protected static final int	TOTCADVNRE =	28;
	protected static final int	TOTCADVCRT =	29;
	protected static final int	TOTCADVCRTREM =	30;
	protected static final int	TOTCADVCRTNRE =	31;
	protected static final int	TOTMADVCLR =	32;
	protected static final int	TOTMADVXFR =	33;
	protected static final int	TOTMADV =	34;
	protected static final int	TOTMADVREM =	35;
	protected static final int	TOTMADVNRE =	36;
	protected static final int	TOTMADVCRT =	37;
	protected static final int	TOTMADVCRTREM =	38;
	protected static final int	TOTMADVCRTNRE =	39;
	protected static final int	TOTPADVCLR =	40;
	protected static final int	TOTPADVXFR =	41;
	protected static final int	TOTPADV =	42;
	protected static final int	TOTPADVREM =	43;
	protected static final int	TOTPADVNRE =	44;
	protected static final int	TOTPADVCRT =	45;
	protected static final int	TOTPADVCRTREM =	46;
	protected static final int	TOTPADVCRTNRE =	47;
	/**
	 * Start and end dates stored as numbers; set only while creating, from "_WEEK" when it has
	 * rows, else from the smallest and largest column 2 seen, else today.
	 */
	protected static final int	TOTSDATE =	48;
	protected static final int	TOTEDATE =	49;
	/**
	 * Filled by countCardDel with the count and summed amount of deleted card entries.
	 */
	protected static final int	TOTCDELNUM =	50;
	protected static final int	TOTCDELAMTUSD =	51;
	protected static final int	TOTCRDADVCRY = 52;
	protected static final int	TOTCASADV = 53;
	protected static final int	TOTSPO = 54;
	protected static final int	TOTSPOUSD = 55;
	protected static final int	TOTOPEN1 = 56;
	protected static final int	TOTOPEN2 = 57;
	protected static final int	TOTOPEN3 = 58;
	protected static final int	TOTOPEN4 = 59;
	protected static final int	TOTOPEN5 = 60;
	protected static final int	TOTOPEN6 = 61;
	protected static final int	TOTOPEN7 = 62;
	protected static final int	TOTOPEN8 = 63;
	protected static final int	TOTOPEN9 = 64;
	protected static final int	TOTOPEN10 = 65;
	protected static final int	TOTOPEN11 = 66;
	protected static final int	TOTOPEN12 = 67;
	protected static final int	TOTOPEN13 = 68;
	protected static final int	TOTOPEN14 = 69;
	protected static final int	TOTOPEN15 = 70;
	/**
	 * Length of t_.
	 */
	private static final int	END_TOT = TOTOPEN15+1;

	/**
	 * When false, sendOut drops lines whose value is exactly zero.
	 */
	private boolean			showZeros_ = false;
	/**
	 * Read from the CARDUPD variable; fAdjust_ feeds canAdjust, fLower_ is passed to TccAdjust and
	 * loosens shouldAdjust.
	 */
	private boolean			fLower_ = false, fAdjust_ = false;
	/**
	 * Widgets that displayMsg added last time, kept so the next call can remove them before
	 * drawing again.
	 */
	private GVector			msgTxt_ = null;
	/**
	 * Decimal places used for every format and round in this class.
	 */
	private int				dec_;
	/**
	 * True while the spouse field is shown beside the spouse line; layoutItem uses it to re-anchor
	 * the field.
	 */
	private boolean			spousetot_ = false;

	public TeaSumBase()
	{
		// Read once, so later changes to the decimal setting do not reach this panel.
		dec_ = G.exr.dec();
		
		grDetail_ = new GRow();
				
		// Allocated once and zeroed in place by calcTotalExpense, so a caller holding the array
		// sees fresh values after each recalculation.
		t_ = new double[END_TOT];
		
		grGen_ = G.data.getRow("CLM");
		
		// Example: "EXPENSE" or any text starting with it gives SP_EXPENSE; only the exact "TOTAL"
		// gives SP_TOTAL.
		String	spo = G.vars.getText("SPOUSE");
		spouseOption_ = SP_NONE;
		if (spo.startsWith("EXPENSE")) spouseOption_ = SP_EXPENSE;
		else if (spo.equals("TOTAL")) spouseOption_ = SP_TOTAL;

		fCard_ = G.vars.getText("SUMDEL").equals("Y");

		// CARDUPD is split on '~': the first token sets fAdjust_ and an optional second sets
		// fLower_, so "Y~N" enables adjusting but not lowering, and an empty value leaves both
		// false.
		String tk = G.vars.getText("CARDUPD");
		if (tk.length() > 0)
		{
			String[] ss = GUtil.getTokens(tk, '~');
			fAdjust_ = ss[0].equals("Y");
			if (ss.length > 1) fLower_ = ss[1].equals("Y");
		}
	}

	/**
	 * Rounded to dec_ and negative when TOTREM is smaller than TOTPCD plus TOTMADVCLR; valid only
	 * after a calculation has run.
	 */
	protected double getDue()
	{
		return t_[TOTDUE];
	}

	/**
	 * Totals are computed before reload because the subclass builds summary rows from t_, and
	 * displayMsg runs last because it places text below the rows reload just filled. Clearing
	 * lastIndex_ makes reload's selection always repaint.
	 */
	public boolean onOpen()
	{
		lastIndex_ = -1;
		calcTotalExpense();
		reload();
		displayMsg();

		Tea.setStatus(G.vars.getText("INST_SUM"));
		
		return true;
	}

	/**
	 * Builds every widget once; the rows are only shown, hidden and refilled afterwards.
	 */
	public void onStart()
	{
		boolean classic = G.isUI(G.UI_CLASSIC); 
		
		if (!classic)
		{
			backColor_ = G.COLOR_DIALOG_BACKGROUND;
		}
		
		msgTxt_ = new GVector();

		int x, y;
		
		// Height of a main line; row i's top is 45+22*i.
		int cyButton = 22;

		int widthButton = 280;

		
		// Classic UI uses a bold TimesRoman face for emphasis, the other UIs the shared bold font.
		fontb_ = (classic) ? G.getFont("TimesRoman", Font.BOLD, 13) : G.FONT_BOLD;
		fontn_ = G.DEFAULT_FONT;

		add(5, 5, new GPicture("sum2.gif"));

		GXItem item;

		item = new GText(G.gs("SUM"));
		item.setForeground(TccSub.COLOR_HEAD);
		item.setFont(TccSub.FONT_HEAD);
		add(TccSub.XHEAD, 8, item);

		x = 320;
		y = 45;

		{ // create view_
			// The combo sits at the top of the right column; the detail group starts one main-line
			// height below it.
			view_ = new GCombo();
			view_.setEntry(false);
			view_.setMessage(7000);
			add(x-1, y-1, (widthButton-30)+1, 18, view_);
			view_.setProtectPanel(false);
		}

		int main;

		main = MAINROWS;
		tback = new GText[main];
		tlabels = new GText[main];
		tvalues = new GText[main];

		tbuts = new GButton[main];

		dlabels = new GText[DETROWS];
		dvalues = new GText[DETROWS];

		x = TccSub.XBODY;
		y = 45;

		// Each main line stacks a bordered background, a label, a value 95 pixels from the right
		// edge and a button 10 pixels left of the value, then steps down one cyButton.
		for (int i = 0; i < main; i++)
		{
			GText back;
			tback[i] = back = new GText();
			back.setBorder((classic)? Color.black: G.COLOR_ENTRY_BORDER);
			if (!classic) back.setBackground(G.COLOR_DISABLED_BACK);
			back.setTip(8000+i);
			add(x, y, widthButton, cyButton+1, back);

			GText input;
			tlabels[i] = input = new GText();
			add(x+10, y, 80, cyButton, input);

			tvalues[i] = input = new GText();
			input.setJustify(3);
			add(x+widthButton-95, y, 80, cyButton, input);

			GButton button;
			tbuts[i] = button = new GButton();
			if (classic)
				button.setBorder(Color.black);
			button.setTabable(false);
			add(input.left()-10, y+3, (classic)? 40: 50, cyButton-6, button);

			y += cyButton;
		}
		
		// Positioned later by getSummaryEx and layoutItem, once the spouse line's index is known.
		fSpouseNum1 = new GNumber(grGen_.defineNumber(23));
		fSpouseNum1.setKeyMessage(800);
		fSpouseNum1.setMessage(800);
		add(0, 0, 80, cyButton-2, fSpouseNum1);

		// detail group on the right
		x = 320;
		y = 45 + cyButton;
		GGroupbox group;
		grp_ = group = new GGroupbox();
		group.setForeground(TccSub.COLOR_HEAD);
		add(x, y, widthButton-30, 900, group);
		// Detail rows start 4 or 6 pixels inside the group and are 14 pixels apart, matching the
		// 14*count height set by command 7000.
		int yy = y + (classic? 4: 6);
		int cyDetail = 14;
		for (int i = 0; i < DETROWS; i++)
		{
			GText label;
			dlabels[i] = label = new GText();
			label.setTrim(false);
			add(x+12, yy, 80, cyDetail, label);

			GText value;
			dvalues[i] = value = new GText();
			value.setJustify(3);
			add(x+widthButton-120, yy, 80, cyDetail, value);

			yy += cyDetail;
		}
	}

	/**
	 * Draws getMessage's text as wrapped lines beside a picture, below whichever is lower of the
	 * last main label and the detail group. If the summary is still missing or empty, the position
	 * lookup throws and the catch leaves no message shown.
	 */
	private void displayMsg()
	{
		try
		{
			int x, y;

			String s = getMessage(t_);
			GVector vect = msgTxt_;
			// Removing the old widgets first keeps repeated calls from stacking messages.
			for (int i = vect.size()-1; i >= 0; i--)
				remove((GXItem)vect.elementAt(i));

			if (s.length() > 0)
			{
				// Wrap width leaves 5 pixels of margin plus the 37-pixel picture column that x
				// skips below.
				String[] tokens = G.wordWrap(this, s, cx-5-37);

				int yinc = 13;
				x = 5;
				y = Math.max(tlabels[grMain_.count()-1].bottom() + 10, grp_.bottom() + 10);

				int yy = y - 5;
				GPicture pict = new GPicture("hand2.gif");
				add(x, yy, pict);
				vect.addElement(pict);

				x += 37;
				for (int i = 0; i < tokens.length; i++)
				{
					GText text = new GText(tokens[i]);
					add(x, y, text);
					vect.addElement(text);
					y += yinc;
				}
			}
		}
		catch (Exception exc) { }
	}

	/**
	 * Re-anchors the spouse field and re-wraps the message because both depend on the panel's
	 * current size.
	 */
	public void layoutItem(int x, int y, int cx, int cy)
	{
		super.layoutItem(x, y, cx, cy);
	
		if (this.spousetot_ && fSpouseNum1 != null)
			fSpouseNum1.moveTo(tvalues[spouseindex_].left()+40, tvalues[spouseindex_].top()+1);

		displayMsg();
	}

	/**
	 * Fills the main lines from the summary, rebuilds the per-line details and the combo, then
	 * selects the first line that has details.
	 */
	protected void reload()
	{
		GRow summ;
		summ = grMain_ = getSummaryEx(t_);
		int count = summ.count();
		int i;
		for (i = 0; i < count; i++)
		{
			GRow gr = summ.getRow(i);
			// A blank LN_COLOR column gives a white background; any text there gives the panel or
			// disabled colour.
			tback[i].setBackground((gr.isBlank(2))? Color.white: (G.isUI(G.UI_CLASSIC))? G.COLOR_PANEL_BACKGROUND: G.COLOR_DISABLED_BACK);

			tlabels[i].setText(gr.getText(LN_LABEL));
			tlabels[i].setFont(gr.isBlank(LN_BOLD)? fontn_: fontb_);
			tlabels[i].setVisible(true);
			tback[i].setVisible(true);

			tvalues[i].setVisible(true);
			tvalues[i].setText(gr.getText(LN_VALUE));
			tvalues[i].setFont(gr.isBlank(LN_BOLD)? fontn_: fontb_);

			String s = gr.getText(LN_BUTTON);
			boolean fvis = s.length() > 0;
			tbuts[i].setVisible(fvis);
			if (fvis)
			{
				tbuts[i].setText(s);
				tbuts[i].setMessage((int)gr.getNumber(LN_BUTTONMSG));
			}
		}
		// Lines beyond the summary count are hidden, not cleared, so their widgets can be reused
		// on the next reload.
		for (; i < MAINROWS; i++)
		{
			tbuts[i].setVisible(false);
			tback[i].setVisible(false);
			tlabels[i].setVisible(false);
			tvalues[i].setVisible(false);
		}

		// Every summary line gets an outer row, even with no details, so grDetail_ row i stays
		// aligned with main line i for the 8000+i commands.
		grDetail_.deleteAll();
		GRow details = grDetail_;

		view_.removeAll();
		String def = null;
		GRow firstdet = null;
		for (i = 0; i < count; i++)
		{
			GRow gr = getDetailEx(t_, i);
			int deltas = gr.count();
			GRow outer = new GRow();
			outer.setNumber(0, i);
			outer.setRow(1, gr);
			details.addRow(outer);

			// Lines without detail rows are left out of the combo; the first line that has details
			// becomes the default selection.
			if (deltas > 0)
			{
				String s = tlabels[i].getText();
				if (def == null)
				{
					def = s;
					firstdet = outer;
				}
				view_.add(s, outer);
			}
		}

		// With no detail lines, def and firstdet stay null, and command 7000 then clears the
		// highlight and hides the group.
		boolean	vis = view_.count() > 0;
		view_.setVisible(vis);
		if (vis) view_.setText(def);
		onChange(7000, def, null, firstdet);
	}
	
	/**
	 * Zeroing must come before countCardDel, because that call writes its counts into the same
	 * array.
	 */
	protected void calcTotalExpense()
	{
		double[] tot = t_;
		zero(tot);
		countCardDel(tot);
		calcTotalExpenseEx(G.data.getRow("EXP"), tot);
	}
	
	protected void zero(double[] tot)
	{
		for (int i = 0; i < tot.length; i++)
			tot[i] = 0;
	}

	/**
	 * getSummary returns rows with LN columns; getDetail returns label and value rows for one
	 * line; totalStart runs before the row loop, totalExp once per detail (with its parent row) or
	 * once per row without details (parent null), and totalEnd after the derived totals are set.
	 * deductPay decides how a negative due is stored, and getMessage supplies the text for
	 * displayMsg, where empty means no message.
	 */
	abstract GRow getSummary(double[] tot);
	abstract GRow getDetail(double[] tot, int index);
	abstract void totalStart();
	abstract void totalExp(GRow gr, GRow summ, double[] tot);
	abstract void totalEnd(double[] tot);
	abstract boolean deductPay();
	abstract String getMessage(double[] tot);
	protected boolean hasReceipts()
	{
		return recsub_ > 0;
	}

	/**
	 * For the deleted-card line, the subclass's detail rows are replaced with two rows: the summed
	 * amount and the entry count.
	 */
	private GRow getDetailEx(double[] tot, int index)
	{
		GRow det = getDetail(tot, index);
		if (index == cardindex_)
		{
			det.deleteAll();

			GRow gr;
			gr = new GRow();
			gr.setText(0, G.gs("CCD"));
			gr.setText(1, GUtil.format(tot[TOTCDELAMTUSD], dec_));
			det.addRow(gr);
			gr = new GRow();
			gr.setText(0, G.gs("EA26"));
			gr.setText(1, GUtil.format(tot[TOTCDELNUM], 0));
			det.addRow(gr);
		}

		return det;
	}
	/**
	 * Appends the optional deleted-card line and spouse line after the subclass summary, recording
	 * their indices.
	 */
	private GRow getSummaryEx(double[] tot)
	{
		cardindex_ = -1;
		GRow summ = getSummary(tot);
		
		if (fCard_ && tot[TOTCDELNUM] > 0)
		{
			GRow gr = new GRow();
			gr.setText(0, G.gs("CCD"));
			gr.setText(1, GUtil.format(tot[TOTCDELAMTUSD], dec_));
			gr.setText(2, "");
			gr.setText(3, "");
			// Index taken before the add, so it equals the new row's position.
			cardindex_ = summ.count();
			summ.addRow(gr);
		}

		spouseindex_ = -1;
		this.spousetot_ = false;
		// The spouse line appears when the character at the GENSPO position of "CLM" text 32,
		// after TccBase.ensureQuesSize, is 'X'.
		boolean spo = ('X' == TccBase.ensureQuesSize(grGen_.getText(32)).charAt(TccBase.findGenIndex("GENSPO")));
		if (spo)
		{
			GRow gr = new GRow();
			gr.setText(0, G.gs("SPR"));
			gr.setText(1, GUtil.format(tot[TOTSPOUSD], dec_));
			summ.addRow(gr);
		}

		// The editable field is shown only when SPOUSE is exactly "TOTAL"; count-1 is the spouse
		// line because it was appended last.
		spo &= G.vars.getText("SPOUSE").equals("TOTAL");
		fSpouseNum1.setVisible(spo);
		if (spo)
		{
			spouseindex_ = summ.count()-1;
			this.spousetot_ = true;
			fSpouseNum1.moveTo(tvalues[spouseindex_].left()+40, tvalues[spouseindex_].top()+1);
		}

		return summ;
	}

	/**
	 * Handles panel commands; returns false only when the spouse amount is rejected.
	 */
	public boolean onChange(int cmd, Object tar, Object src, Object xtra)
	{
		String s;
		GRow  gr;

		// A main-line command reuses the combo path: it picks grDetail_ row index, shows its label
		// in the combo and sends 7000. The switch below then hits the default case.
		if (cmd >= 8000 && cmd < 8000+MAINROWS)
		{
			int index = cmd - 8000;
			gr = grDetail_.getRow(index);
			view_.setText(s = tlabels[index].getText());
			onChange(7000, s, null, gr);
		}

		s = GPanel.getText(tar);
		switch (cmd)
		{
		// With SP_TOTAL, the spouse amount must share TOTRPT's sign and not exceed it in size.
		// Example: TOTRPT 100 and 150 fails with ACN, -5 fails with SP4; TOTRPT -50 and -60 fails
		// because -50 > -60.
		case 800: // spouse
			if (spouseOption_ == SP_TOTAL)
			{
				double d = fSpouseNum1.getNumber();
				double exp = t_[TOTRPT];
				boolean f = false;
				if (exp > 0 && d < 0 || exp < 0 && d > 0)
				{
					s = G.gs((exp > 0)? "SP4": "SP2");
					f = true;
				}
				else if (exp >= 0 && exp < d || exp < 0 && exp > d)
				{
					s = G.gss("ACN", GUtil.format(t_[TOTRPT], dec_));
					f = true;
				}
				if (f) { error(fSpouseNum1, s); return false; }
			}
			break;

		// After the adjust dialog closes with OK, totals are recomputed; the null 7000 sets
		// lastIndex_ to -10, so reload's selection is seen as a change even when it is the same
		// line as before.
		case 100:
			{
				TccAdjust adj = (TccAdjust)G.createObject("exc.tea.TccAdjust");
				adj.setLower(fLower_);
				pop(adj, "", 101, 100, 100);
				if (getClose().equals(GPanel.OK))
				{
					calcTotalExpense();
					onChange(7000, null, null, null);
					reload();
				}
			}
			break;
		case 102:
			{
				TeaSumLists slist = (TeaSumLists)G.createObject("exc.tea.TeaSumLists");
				slist.setList(unallowList_);
				pop(slist, G.gs("UA2"));
			}
			break;
		// Fills the caller's array and returns at once, skipping the shared return.
		case 1000:
			{
				String[] item = (String[])xtra;
				item[0] = "0";
				item[1] = "N";
				return true;
			}
		case 1800:
			{
				String[] ss = (String[])tar;
				ss[0] = G.gs("SUM");
			}
			break;

		// xtra is an outer row from grDetail_; null gives index -10 and no detail rows. Nothing
		// happens when the index equals lastIndex_, so choosing the same line again does not
		// refresh the box.
		case 7000:
			{
				int index;
				gr = (GRow)xtra; 
				GRow details;
				index = -10;
				int count = 0;
					
				if (gr != null)
				{
					index = (int)gr.getNumber(0);
					details = gr.getRow(1);
					count = details.count();
				}
				else details = null;
				
				if (lastIndex_ != index)
				{
					GText text;
					Font font;
					
					// The previous value gets back black text and the font its LN_BOLD column asks
					// for; the spouse field follows when it belongs to that line.
					if (lastIndex_ >= 0)
					{
						text = tvalues[lastIndex_];
						text.setForeground(Color.black);
						font = grMain_.getRow(lastIndex_).isBlank(LN_BOLD)? fontn_: fontb_;
						text.setFont(font);
						if (lastIndex_ == this.spouseindex_)
						{
							fSpouseNum1.setFont(font);
							fSpouseNum1.setForeground(Color.black);
						}
						
						text.repaint();
					}
					
					if (index >= 0)
					{
						text = tvalues[index];
						text.setForeground(Color.blue);
						font = fontb_;
						text.setFont(font);
						if (index == this.spouseindex_)
						{
							fSpouseNum1.setFont(font);
							fSpouseNum1.setForeground(Color.blue);
						}
						
						text.repaint();
					}
					
					lastIndex_ = index;
					
					// The group is resized before displayMsg because the message is placed below
					// the group's new bottom.
					grp_.sizeTo(grp_.cx, 5+4+14*count);
					displayMsg();
					grp_.setVisible(count > 0);
					
					int i;
					for (i = 0; i < count && i < DETROWS; i++)
					{
						gr = details.getRow(i);
						dlabels[i].setVisible(true);
						dlabels[i].setText(gr.getText(0));
						dvalues[i].setVisible(true);
						dvalues[i].setText(gr.getText(1));
					}
					
					for (; i < DETROWS; i++)
					{
						dlabels[i].setVisible(false);
						dvalues[i].setVisible(false);
					}
					
					repaint();
				}
			}
			
			break;
			
		default:
			break;
		}
		return true;
	}

	/**
	 * dd[0] sums the cash, card, CADV and MADV REM totals; dd[1] is the absolute value of the
	 * matching CRT REM totals.
	 */
	protected double[] getTotal()
	{
		double[] dd = new double[2];
		
		dd[0] = t_[TOTCASREM] + t_[TOTCRDREM] + t_[TOTCADVREM] + t_[TOTMADVREM];
		dd[1] = Math.abs(t_[TOTCASCRTREM] + t_[TOTCRDCRTREM] + t_[TOTCADVCRTREM] + t_[TOTMADVCRTREM]);
		
		return dd;
	}

	/**
	 * A row with a non-zero column 78 adds that amount to totals[0] and appends one
	 * date^description^amount string built from columns 2, 1 and 78.
	 */
	protected void addUnAllow(GRow gr, GVector xcept, double[] totals)
	{
		if (gr.getNumber(78) != 0)
		{
			totals[0] += gr.getNumber(78);
			
			// date ^ description ^ amount
			StringBuffer sb = new StringBuffer();
			sb.append(WCDate.getMDY(gr.getDate(2)));
			sb.append('^');
			sb.append(gr.getText(1));
			sb.append('^');
			sb.append(GUtil.format(gr.getNumber(78), dec_));
			
			xcept.addElement(new String(sb));
		}
	}

	/**
	 * Sums one number column over all card rows: column 1 gives TOTPCD and column 2 gives
	 * TOTCRDADJ.
	 */
	protected double cardSum(GRow zcard, int index)
	{
		double amt = 0;
		for (int i = zcard.count() - 1; i >= 0; i--)
			amt += zcard.getRow(i).getNumber(index);
		return amt;
	}
	
	/**
	 * Only while creating: a negative column 1 becomes a positive column 2 and column 7 is set to
	 * "Y". Example: -20 leaves column 1 cleared, column 2 at 20 and the flag set, which cardZero
	 * undoes on the next calculation.
	 */
	private void cardAdjustNegs(GRow zcard)
	{
		if (!GUtil.isCreating()) return;
		
		for (int i = zcard.count() - 1; i >= 0; i--)
		{
			GRow crd = zcard.getRow(i);
			double d = crd.getNumber(1);
			if (d < 0.0)
			{
				crd.setNumber(2, -1.0 * d);
				crd.clear(1);
				crd.setText(7, "Y");
			}
		}
	}
	
	/**
	 * Only while creating, each card row is reset before accumulation: flagged rows first lose
	 * column 2, then column 1 restarts from column 2 and columns 4 and 5 are cleared. Example:
	 * column 2 at 30 and no flag makes column 1 start at 30.
	 */
	protected void cardZero(GRow zcard)
	{
		if (!GUtil.isCreating()) return;

		int remit = 1, nre = 4, nre2 = 5, ins = 7;

		for (int i = zcard.count() - 1; i >= 0; i--)
		{
			GRow crd = zcard.getRow(i);
			if (crd.getText(ins).equals("Y"))
			{
				crd.setNumber(2, 0.0);
				crd.clear(ins);
			}

			crd.setNumber(remit, crd.getNumber(2));
			crd.clear(nre);

			crd.clear(nre2);
		}
	}
	
	/**
	 * Returns FeProfile.multiCard() whether or not creating. In multi-card mode, each non-blank
	 * profile card number missing from column 0 gets a row; otherwise the list is cut to at most
	 * one row, built from the profile when empty. cardAdd in single mode writes to row 0, so it
	 * relies on that row being here.
	 */
	protected boolean cardReset(GRow zcard)
	{
		boolean ret = FeProfile.multiCard();
		
		if (!GUtil.isCreating()) return ret;
		
		if (ret)
		{
			GRow list = FeProfile.getPart(G.data.getRow("PROFILE"), 7).getRow("CARDS");
			for (int index = list.count() - 1; index >= 0; index--)
			{
				String num = list.getRow(index).getText(1);
				if (num.trim().equals("")) continue;
				if (zcard.findRow(0, num) == null)
				{
					GRow gr = new GRow();
					gr.setText(0, num);
					zcard.add(gr);
				}
			}
		}
		else
		{
			if (zcard.count() > 1) zcard.deleteAll();
			
			if (zcard.count() == 0)
			{
				if (FeProfile.gotCards())
				{
					GRow gr = new GRow();
					FeProfile.updateCardNo(gr, 0, "");
					if (!gr.getText(0).trim().equals(""))
						zcard.add(gr);
				}
			}
		}
		return ret;
	}
	
	// note: do not add card to profile card list.
	private void cardAdd(boolean multiCard, GRow zcard, GRow det, double amt)
	{
		// Only while creating: the card number comes from column 83; single mode overwrites row
		// 0's number, multi mode finds or appends the matching row. amt is added to columns 1 and
		// 4. Example: column 1 at 30 from cardZero plus amt 45 gives 75, and column 4 gives 45.
		if (!GUtil.isCreating()) return;
		
		String num = det.getText(83);
		GRow crd;
		
		if (!multiCard)
		{
			crd = zcard.getRow(0);
			crd.setText(0, num);
		}
		else
		{
			crd = zcard.findRow(0, num);
			if (crd == null)
			{
				crd = new GRow();
				crd.setText(0, num);
				zcard.add(crd);
			}
		}

		int remit = 1, nre = 4;

		double d = crd.getNumber(remit) + amt;
		crd.setNumber(remit, d);
		d = crd.getNumber(nre) + amt;
		crd.setNumber(nre, d);
	}

	/**
	 * Only while creating: takes amtTotal from the card rows in order, lowering column 1 no
	 * further than zero and writing the amount taken into column 5. Example: columns of 40 and 25
	 * with 50 gives 0 and 40 taken, then 15 and 10 taken.
	 */
	protected void cardSub(GRow zcard, double amtTotal)
	{
		if (!GUtil.isCreating()) return;
		
		int count = zcard.count();
		final int remit = 1, nre2 = 5;
		for (int i = 0; amtTotal > 0.0 && i < count; i++)
		{
			GRow crd = zcard.getRow(i);
			double remain = crd.getNumber(remit);
			double lower = Math.max(0.0, remain - amtTotal);
			crd.setNumber(remit, lower);
			amtTotal -= remain - lower;

			double nreval = remain - lower;
			crd.setNumber(nre2, nreval);
		}
	}

	/**
	 * Both results are zero when SUMDEL is off or no entries exist; otherwise the count and the
	 * sum of nested row 6 number 4 over entries whose column 0 is "Deleted".
	 */
	private void countCardDel(double[] tot)
	{
		GRow dcd = TccBase.getZCard();
		int count = dcd.count();
		int deleted = 0;
		double d = 0;
		if (count > 0 && fCard_)
		{
			String s = "Deleted";
			for (int i = 0; i < count; i++)
			{
				GRow entry = dcd.getRow(i);
				// deleted card entries, except those coming from the PDA
				if (entry.getText(0).equals(s) && !entry.getRow(6).getText(15).startsWith(FePDA.pdaPref_))
				{
					d += entry.getRow(6).getNumber(4);
					deleted++;
				}
			}
		}
		tot[TOTCDELNUM] = deleted;
		tot[TOTCDELAMTUSD] = d;
	}
	
	/**
	 * Walks each expense row once, choosing one slot per amount from its type flags, folding the
	 * slots into tot, then deriving the report, adjustment, remaining and due totals. Per-card
	 * rows, dates and the "CLM" columns are written only while creating.
	 */
	protected void calcTotalExpenseEx(GRow exp, double[] tot)
	{
		int count = exp.count();
		final boolean adding = GUtil.isCreating();
		
		TccBase.checkBlankPaycode();

		// Card rows are reset and then rebuilt by cardAdd within this same pass, so their column 1
		// reflects only the current expense lines.
		GRow zcard = G.data.getRow("CRD");
		boolean multicard = cardReset(zcard);
		
		// When per diem is off, the previous list is kept, and addUnAllow appends to it.
		if (TccPerDiem.on_)	
			unallowList_ = new GVector();
		
		cardZero(zcard);

		boolean spouseExpense = spouseOption_ == SP_EXPENSE;
		boolean spousy = spouseExpense;
		
		// User text 3, stamped into column 11 by setOrig when an amount was changed.
		String who = G.data.getRow("USER").getText(3);
		
		recsub_ = 0;
		
		// Counts rows and advance or ADC details with column 16 YES; with the receipt count it
		// becomes "CLM" number 30.
		double acc = 0.0;
		double d;
		// Sentinels replaced by the first seen column 2; if none is seen and "_WEEK" is empty,
		// both dates become today.
		double mind = 99999.0, maxd = -99999.0;
		double[] unallowTot = new double[1];
		double[] lineTot = new double[END_EXP];
		double[] detTot = new double[END_EXP];
		boolean[] types = new boolean[END_TYPES];
		
		totalStart();
		for (int i = 0; i < count; i++)
		{
			zero(lineTot);
			GRow det = exp.getRow(i);
			
			// Column 13 is set before getTypes reads it, so a detail-less ADVCLR row never takes
			// the REM branch.
			if (det.getText(0).equals("ADVCLR"))
			{
				// advance clearings are always non-reimbursable
				det.setText(13, "NORE");
				det.setText(12, G.gs("FNRE"));
			}
			
			String type = det.getText(0);
			if (det.getText(16).equals(GPanel.YES))
			{
				acc += 1;
				if (det.getText(17).equals(GPanel.YES)) recsub_++;
			}
			
			GRow det2 = det.getRow(46);
			int count2 = det2.count();
			boolean hasDetails = count2 > 0;
			boolean addRem = true;

			// Advance rows put column 56 into CRDNRE when column 66 is "NORE", else into
			// CRDADVCRY, before any detail amounts are added.
			if (TccBase.isAdvance(type))
			{
				d = det.getNumber(56);
				if (det.getText(66).equals("NORE"))
					lineTot[CRDNRE] = d;
				else
					lineTot[CRDADVCRY] = d;
			}
			
			if (hasDetails)
			{
				for (int j = 0; j < count2; j++)
				{
					zero(detTot);
					
					GRow ed = det2.getRow(j);
					String cat = ed.getText(0);
					getTypes(ed, types);

					// getTypes sets exactly one of the six kind flags, so each detail fills a
					// single slot. Example: a REM card detail of 45 goes to CRDREM, one of -10
					// goes to CRDCRTREM because the ISEXP flag is false.
					detTot[AMT] = ed.getNumber(3);
					detTot[AMTUSD] = ed.getNumber(4);
					boolean addDetRem = true;

					if (types[REM])
					{
						detTot[SPO] = ed.getNumber(7);
						detTot[SPOUSD] = ed.getNumber(8);
						
						if (types[CADV])
						{
							if (types[ISEXP])
							{
								// ADVCLR and ADVXFR CADV details also fill CADVREM but clear
								// addDetRem, so no card row is credited for them.
								if (type.equals("ADVCLR"))
								{
									detTot[CADVCLR] = detTot[AMTUSD];
									addDetRem = false;
								}
								else if (type.equals("ADVXFR"))
								{
									detTot[CADVXFR] = detTot[AMTUSD];
									addDetRem = false;
								}
								detTot[CADVREM] = detTot[AMTUSD];
							}
							else
								detTot[CADVCRTREM] = detTot[AMTUSD];
						}
						else if (types[MADV])
						{
							if (types[ISEXP])
							{
								if (type.equals("ADVCLR"))
									detTot[MADVCLR] = detTot[AMTUSD];
								else if (type.equals("ADVXFR"))
									detTot[MADVXFR] = detTot[AMTUSD];
								detTot[MADVREM] = detTot[AMTUSD];
							}
							else
								detTot[MADVCRTREM] = detTot[AMTUSD];
						}
						else if (types[PADV])
						{
							if (types[ISEXP])
							{
								if (type.equals("ADVCLR"))
									detTot[PADVCLR] = detTot[AMTUSD];
								if (type.equals("ADVXFR"))
									detTot[PADVXFR] = detTot[AMTUSD];
								detTot[PADVREM] = detTot[AMTUSD];
							}
							else
								detTot[PADVCRTREM] = detTot[AMTUSD];
						}
						else if (types[CARD])
						{
							if (types[ISEXP]) detTot[CRDREM] = detTot[AMTUSD];
							else detTot[CRDCRTREM] = detTot[AMTUSD];
						}
						else if (types[CASH])
						{
							if (types[ISEXP]) detTot[CASREM] = detTot[AMTUSD];
							else detTot[CASCRTREM] = detTot[AMTUSD];
						}
						else if (types[CPAY])
						{
							if (types[ISEXP]) detTot[CPDREM] = detTot[AMTUSD];
							else detTot[CPDCRTREM] = detTot[AMTUSD];
						}
						
						// Each reimbursable detail adds its own unallowed amount.
						addUnAllow(ed, unallowList_, unallowTot);
						
						// A category starting with "SPO" adds the whole amount to the spouse slots
						// on top of columns 7 and 8, and marks that the spouse total should be
						// written.
						if (cat.startsWith("SPO"))
						{
							detTot[SPO] += detTot[AMT];
							detTot[SPOUSD] += detTot[AMTUSD];
							spousy = true;
						}
					}
					else if (types[CADV])
					{
						if (types[ISEXP]) detTot[CADVNRE] = detTot[AMTUSD];
						else detTot[CADVCRTNRE] = detTot[AMTUSD];
					}
					else if (types[MADV])
					{
						if (types[ISEXP])
						{
							if (type.equals("ADVCLR"))
								detTot[MADVCLR] = detTot[AMTUSD];
							detTot[MADVNRE] = detTot[AMTUSD];
						}
						else
							detTot[MADVCRTNRE] = detTot[AMTUSD];
					}
					else if (types[PADV])
					{
						if (types[ISEXP]) detTot[PADVNRE] = detTot[AMTUSD];
						else detTot[PADVCRTNRE] = detTot[AMTUSD];
					}
					else if (types[CARD])
					{
						if (types[ISEXP]) detTot[CRDNRE] = detTot[AMTUSD];
						else detTot[CRDCRTNRE] = detTot[AMTUSD];
					}
					else if (types[CASH])
					{
						if (types[ISEXP]) detTot[CASNRE] = detTot[AMTUSD];
						else detTot[CASCRTNRE] = detTot[AMTUSD];
					}
					else if (types[CPAY])
					{
						if (types[ISEXP]) detTot[CPDNRE] = detTot[AMTUSD];
						else detTot[CPDCRTNRE] = detTot[AMTUSD];
					}

					// The hook sees the filled detTot; CASADV and CRDADVCRY are summed after it,
					// so values it leaves there reach lineTot.
					totalExp(ed, det, detTot);

					lineTot[AMT] += detTot[AMT];
					lineTot[AMTUSD] += detTot[AMTUSD];
					lineTot[SPO] += detTot[SPO];
					lineTot[SPOUSD] += detTot[SPOUSD];
					lineTot[CADVCLR] += detTot[CADVCLR];
					lineTot[CADVXFR] += detTot[CADVXFR];
					lineTot[CADVREM] += detTot[CADVREM];
					lineTot[CADVCRTREM] += detTot[CADVCRTREM];
					lineTot[MADVCLR] += detTot[MADVCLR];
					lineTot[MADVREM] += detTot[MADVREM];
					lineTot[MADVCRTREM] += detTot[MADVCRTREM];
					lineTot[MADVXFR] += detTot[MADVXFR];
					lineTot[PADVCLR] += detTot[PADVCLR];
					lineTot[PADVXFR] += detTot[PADVXFR];
					lineTot[PADVREM] += detTot[PADVREM];
					lineTot[PADVCRTREM] += detTot[PADVCRTREM];
					lineTot[CRDREM] += detTot[CRDREM];
					lineTot[CRDCRTREM] += detTot[CRDCRTREM];
					lineTot[CASREM] += detTot[CASREM];
					lineTot[CASCRTREM] += detTot[CASCRTREM];
					lineTot[CPDREM] += detTot[CPDREM];
					lineTot[CPDCRTREM] += detTot[CPDCRTREM];
					lineTot[CADVNRE] += detTot[CADVNRE];
					lineTot[CADVCRTNRE] += detTot[CADVCRTNRE];
					lineTot[MADVNRE] += detTot[MADVNRE];
					lineTot[MADVCRTNRE] += detTot[MADVCRTNRE];
					lineTot[PADVNRE] += detTot[PADVNRE];
					lineTot[PADVCRTNRE] += detTot[PADVCRTNRE];
					lineTot[CRDNRE] += detTot[CRDNRE];
					lineTot[CRDCRTNRE] += detTot[CRDCRTNRE];
					lineTot[CASNRE] += detTot[CASNRE];
					lineTot[CASCRTNRE] += detTot[CASCRTNRE];
					lineTot[CPDNRE] += detTot[CPDNRE];
					lineTot[CPDCRTNRE] += detTot[CPDCRTNRE];

					// The signed slot is passed, so a negative detail lowers the card row's
					// columns 1 and 4.
					if (types[CARD])
						cardAdd(multicard, zcard, ed, types[ISEXP]? detTot[CRDREM]: detTot[CRDCRTREM]);
					if (types[CADV] && addDetRem)
						cardAdd(multicard, zcard, ed, types[ISEXP]? detTot[CADVREM]: detTot[CADVCRTREM]);

					lineTot[CASADV] += detTot[CASADV];
					lineTot[CRDADVCRY] += detTot[CRDADVCRY];
					
					// Advance and ADC details count toward acc and recsub_ on their own columns 16
					// and 17, on top of the parent row.
					if ((TccBase.isAdvance(type) || type.equals("ADC"))
						&& ed.getText(16).equals(GPanel.YES))
					{
						acc += 1;
						if (ed.getText(17).equals(GPanel.YES))
							recsub_++;
					}
					
					// Detail rows get their original amounts and date range updated just like
					// top-level rows.
					if (adding)
					{
						setOrig(ed, detTot, who);
						
						d = ed.getNumber(2);
						if (d < mind) mind = d;
						if (d > maxd) maxd = d;
					}
				}
			}
			else // no details
			{
				// Same slot choice as the detail branch, applied to the row itself; totalExp then
				// gets a null parent.
				getTypes(det, types);
				lineTot[AMT] = det.getNumber(3);
				lineTot[AMTUSD] = det.getNumber(4);

				if (types[REM])
				{
					lineTot[SPO] = det.getNumber(7);
					lineTot[SPOUSD] = det.getNumber(8);
					
					if (types[CADV])
					{
						if (types[ISEXP])
						{
							if (type.equals("ADVCLR"))
							{
								lineTot[CADVCLR] = lineTot[AMTUSD];
								addRem = false;
							}
							else if (type.equals("ADVXFR"))
							{
								lineTot[CADVXFR] = lineTot[AMTUSD];
								addRem = false;
							}
							lineTot[CADVREM] = lineTot[AMTUSD];
						}
						else
							lineTot[CADVCRTREM] = lineTot[AMTUSD];
					}
					else if (types[MADV])
					{
						if (types[ISEXP])
						{
							if (type.equals("ADVCLR"))
								lineTot[MADVCLR] = lineTot[AMTUSD];
							else if (type.equals("ADVXFR"))
								lineTot[MADVXFR] = lineTot[AMTUSD];
							lineTot[MADVREM] = lineTot[AMTUSD];
						}
						else
							lineTot[MADVCRTREM] = lineTot[AMTUSD];
					}
					else if (types[PADV])
					{
						if (types[ISEXP])
						{
							if (type.equals("ADVCLR"))
								lineTot[PADVCLR] = lineTot[AMTUSD];
							if (type.equals("ADVXFR"))
								lineTot[PADVXFR] = lineTot[AMTUSD];
							lineTot[PADVREM] = lineTot[AMTUSD];
						}
						else
							lineTot[PADVCRTREM] = lineTot[AMTUSD];
					}
					else if (types[CARD])
					{
						if (types[ISEXP]) lineTot[CRDREM] = lineTot[AMTUSD];
						else lineTot[CRDCRTREM] = lineTot[AMTUSD];
					}
					else if (types[CASH])
					{
						if (types[ISEXP]) lineTot[CASREM] = lineTot[AMTUSD];
						else lineTot[CASCRTREM] = lineTot[AMTUSD];
					}
					else if (types[CPAY])
					{
						if (types[ISEXP]) lineTot[CPDREM] = lineTot[AMTUSD];
						else lineTot[CPDCRTREM] = lineTot[AMTUSD];
					}

					addUnAllow(det, unallowList_, unallowTot);

					if (type.startsWith("SPO"))
					{
						lineTot[SPO] += lineTot[AMT];
						lineTot[SPOUSD] += lineTot[AMTUSD];
						spousy = true;
					}
				}
				else if (types[CADV])
				{
					if (types[ISEXP])
					{
						if (type.equals("ADVCLR"))
							lineTot[CADVCLR] = lineTot[AMTUSD];
						lineTot[CADVNRE] = lineTot[AMTUSD];
					}
					else
						lineTot[CADVCRTNRE] = lineTot[AMTUSD];
				}
				else if (types[MADV])
				{
					if (types[ISEXP])
					{
						if (type.equals("ADVCLR"))
							lineTot[MADVCLR] = lineTot[AMTUSD];
						lineTot[MADVNRE] = lineTot[AMTUSD];
					}
					else
						lineTot[MADVCRTNRE] = lineTot[AMTUSD];
				}
				else if (types[PADV])
				{
					if (types[ISEXP]) lineTot[PADVNRE] = lineTot[AMTUSD];
					else lineTot[PADVCRTNRE] = lineTot[AMTUSD];
				}
				else if (types[CARD])
				{
					if (types[ISEXP]) lineTot[CRDNRE] = lineTot[AMTUSD];
					else lineTot[CRDCRTNRE] = lineTot[AMTUSD];
				}
				else if (types[CASH])
				{
					if (types[ISEXP]) lineTot[CASNRE] = lineTot[AMTUSD];
					else lineTot[CASCRTNRE] = lineTot[AMTUSD];
				}
				else if (types[CPAY])
				{
					if (types[ISEXP]) lineTot[CPDNRE] = lineTot[AMTUSD];
					else lineTot[CPDCRTNRE] = lineTot[AMTUSD];
				}

				totalExp(det, null, lineTot);
				if (types[CARD]) 
					cardAdd(multicard, zcard, det, types[ISEXP]? lineTot[CRDREM]: lineTot[CRDCRTREM]);
				if (types[CADV] && addRem) 
					cardAdd(multicard, zcard, det, types[ISEXP]? lineTot[CADVREM]: lineTot[CADVCRTREM]);
			}

			// Overwrites any CASADV value the hook left for ADC rows.
			if (type.equals("ADC"))
				lineTot[CASADV] = lineTot[AMTUSD];
			
			// Folds the row into tot: each kind gets a REM, NRE and combined total; TOTREM,
			// TOTNRE, TOTEXP and TOTCRT sum across kinds. Example: CRDREM 45 and CASCRTREM -10 add
			// 35 to TOTREM, 45 to TOTEXP and -10 to TOTCRT.
			tot[TOTCADVCLR] += lineTot[CADVCLR];
			tot[TOTCADVXFR] += lineTot[CADVXFR];
			tot[TOTCADVREM] += lineTot[CADVREM];
			tot[TOTCADVNRE] += lineTot[CADVNRE];
			tot[TOTCADV] += lineTot[CADVREM] + lineTot[CADVNRE];
			tot[TOTMADVCLR] += lineTot[MADVCLR];
			tot[TOTMADVXFR] += lineTot[MADVXFR];
			tot[TOTMADVREM] += lineTot[MADVREM];
			tot[TOTMADVNRE] += lineTot[MADVNRE];
			tot[TOTMADV] += lineTot[MADVREM] + lineTot[MADVNRE];
			tot[TOTPADVCLR] += lineTot[PADVCLR];
			tot[TOTPADVXFR] += lineTot[PADVXFR];
			tot[TOTPADVREM] += lineTot[PADVREM];
			tot[TOTPADVNRE] += lineTot[PADVNRE];
			tot[TOTPADV] += lineTot[PADVREM] + lineTot[PADVNRE];
			tot[TOTCADVCRTREM] += lineTot[CADVCRTREM];
			tot[TOTCADVCRTNRE] += lineTot[CADVCRTNRE];
			tot[TOTCADVCRT] += lineTot[CADVCRTREM] + lineTot[CADVCRTNRE];
			tot[TOTMADVCRTREM] += lineTot[MADVCRTREM];
			tot[TOTMADVCRTNRE] += lineTot[MADVCRTNRE];
			tot[TOTMADVCRT] += lineTot[MADVCRTREM] + lineTot[MADVCRTNRE];
			tot[TOTPADVCRTREM] += lineTot[PADVCRTREM];
			tot[TOTPADVCRTNRE] += lineTot[PADVCRTNRE];
			tot[TOTPADVCRT] += lineTot[PADVCRTREM] + lineTot[PADVCRTNRE];
			tot[TOTCASREM] += lineTot[CASREM];
			tot[TOTCASNRE] += lineTot[CASNRE];
			tot[TOTCAS] += lineTot[CASREM] + lineTot[CASNRE];
			tot[TOTCASCRTREM] += lineTot[CASCRTREM];
			tot[TOTCASCRTNRE] += lineTot[CASCRTNRE];
			tot[TOTCASCRT] += lineTot[CASCRTREM] + lineTot[CASCRTNRE];
			tot[TOTCRDREM] += lineTot[CRDREM];
			tot[TOTCRDNRE] += lineTot[CRDNRE];
			tot[TOTCRD] += lineTot[CRDREM] + lineTot[CRDNRE];
			tot[TOTCRDCRTREM] += lineTot[CRDCRTREM];
			tot[TOTCRDCRTNRE] += lineTot[CRDCRTNRE];
			tot[TOTCRDCRT] += lineTot[CRDCRTREM] + lineTot[CRDCRTNRE];
			tot[TOTREM] += lineTot[CRDREM] + lineTot[CRDCRTREM] + lineTot[CASREM] + lineTot[CASCRTREM]
					+ lineTot[CPDREM] + lineTot[CPDCRTREM] + lineTot[CADVREM] + lineTot[CADVCRTREM]
					+ lineTot[MADVREM] + lineTot[MADVCRTREM] + lineTot[PADVREM] + lineTot[PADVCRTREM];
			tot[TOTNRE] += lineTot[CRDNRE] + lineTot[CRDCRTNRE] + lineTot[CASNRE] + lineTot[CASCRTNRE]
					+ lineTot[CPDNRE] + lineTot[CPDCRTNRE] + lineTot[CADVNRE] + lineTot[CADVCRTNRE]
					+ lineTot[MADVNRE] + lineTot[MADVCRTNRE] + lineTot[PADVNRE] + lineTot[PADVCRTNRE];
			tot[TOTCPD] += lineTot[CPDREM] + lineTot[CPDCRTREM] + lineTot[CPDNRE] + lineTot[CPDCRTNRE];
			tot[TOTEXP] += lineTot[CRDREM] + lineTot[CRDNRE] + lineTot[CASREM] + lineTot[CASNRE]
					+ lineTot[CPDREM] + lineTot[CPDNRE] + lineTot[CADVREM] + lineTot[CADVNRE]
					+ lineTot[MADVREM] + lineTot[MADVNRE] + lineTot[PADVREM] + lineTot[PADVNRE];
			tot[TOTCRT] += lineTot[CRDCRTREM] + lineTot[CRDCRTNRE] + lineTot[CASCRTREM] + lineTot[CASCRTNRE]
					+ lineTot[CPDCRTREM] + lineTot[CPDCRTNRE] + lineTot[CADVCRTREM] + lineTot[CADVCRTNRE]
					+ lineTot[MADVCRTREM] + lineTot[MADVCRTNRE] + lineTot[PADVCRTREM] + lineTot[PADVCRTNRE];
			tot[TOTADVCLR] += lineTot[CADVCLR] + lineTot[MADVCLR] + lineTot[PADVCLR];
			tot[TOTCASADV] += lineTot[CASADV];
			tot[TOTCRDADVCRY] += lineTot[CRDADVCRY];
			tot[TOTSPO] += lineTot[SPO];
			tot[TOTSPOUSD] += lineTot[SPOUSD];

			if (adding)
			{
				setOrig(det, lineTot, who);
				d = det.getNumber(2);
				if (d < mind) mind = d;
				if (d > maxd) maxd = d;
			
				// Unless SP_EXPENSE is active, each row's columns 7 and 8 are cleared after being
				// counted, so later passes start them at zero.
				if (!spouseExpense)
				{
					det.setNumber(7, 0.0);
					det.setNumber(8, 0.0);
				}
			}
		}

		// Example: TOTREM 300 and TOTNRE 50 give TOTRPT 350, rounded to dec_.
		tot[TOTRPT] = tot[TOTREM] + tot[TOTNRE];
		tot[TOTRPT] = GUtil.round(tot[TOTRPT], dec_);

		GRow advs = G.data.getRow("ADV");
		count = advs.count();
		for (int j = 0; j < count; j++)
			tot[TOTCASADV] += advs.getRow(j).getNumber(1);
		
		// Every "ADV" row's column 1 plus the MADV and PADV totals become part of TOTCASADV.
		tot[TOTCASADV] = tot[TOTCASADV] + tot[TOTMADV] + tot[TOTPADV];
		// Example: TOTCASADV 100, TOTNRE 50 and TOTCPD 20 give TOTADJ 170, so TOTREM becomes
		// 350-170 = 180.
		tot[TOTADJ] = tot[TOTCASADV] + tot[TOTNRE] + tot[TOTCPD];
		tot[TOTREM] = tot[TOTRPT] - tot[TOTADJ];

		// Runs before the card sums, so negative amounts moved to column 2 count in TOTCRDADJ
		// instead of TOTPCD.
		if (G.vars.getText("NEGBILL").equals("E"))
			cardAdjustNegs(zcard);

		tot[TOTCRDADJ] = cardSum(zcard, 2);
		tot[TOTPCD] = cardSum(zcard, 1);
		// Example: TOTREM 180, TOTPCD 75 and TOTMADVCLR 0 give a due of 105.
		tot[TOTDUE] = GUtil.round(tot[TOTREM] - tot[TOTPCD] - tot[TOTMADVCLR], dec_);

		if (adding)
		{
			GRow week = G.data.getRow("_WEEK");
			int cweek = week.count();
			if (cweek > 0)
			{
				mind = week.getNumber(0);
				maxd = week.getNumber(cweek - 1);
			}
			else if (mind == 99999.0)
			{
				mind = maxd = G.today();
			}
			tot[TOTSDATE] = mind;
			tot[TOTEDATE] = maxd;
		}

		totalEnd(tot);

		if (adding) 
		{
			GRow gen = grGen_;			
			// The origin letter is set only once, when "CLM" text 29 is blank, from
			// GUtil.getWho(): 4, 16384 and 16 map to P, S and D, anything else to E.
			if (gen.getText(29).trim().length() == 0)
			{
				// origin of the claim, by caller
				String s = "E";
				int whoi = GUtil.getWho();
				if (whoi == 4) s = "P";
				else if (whoi == 16384) s = "S";
				else if (whoi == 16) s = "D";
				
				gen.setText(29, s);
			}
			gen.setNumber(14, tot[TOTCADVXFR]);
			gen.setNumber(26, tot[TOTEXP]);
			gen.setNumber(27, tot[TOTCRT]);
			gen.setDate(5, tot[TOTSDATE]);
			gen.setDate(6, tot[TOTEDATE]);
			gen.setNumber(8, tot[TOTRPT]);
			// Number 9 is left unchanged when the who code is 32.
			if (GUtil.getWho() != 32)
			     gen.setNumber(9, tot[TOTRPT]);
			gen.setNumber(24, tot[TOTCPD]);
			gen.setNumber(10, tot[TOTCASADV]);
			gen.setNumber(11, tot[TOTNRE]);
			gen.setNumber(12, tot[TOTREM]);
			gen.setNumber(13, tot[TOTPCD]);
			gen.setNumber(28, tot[TOTCRDADJ]);
			gen.setNumber(22, tot[TOTADVCLR] + tot[TOTCADVCLR]);
			// The spouse total is written only when SP_EXPENSE is active or a spouse item was
			// found.
			if (spousy) gen.setNumber(23, tot[TOTSPOUSD]);
		}
		
		// A non-negative due removes the "DUE" receipt. A negative one, when deductPay is false,
		// is stored as a positive number 16 with a "DUE" receipt; example: -25 stores 25. When
		// deductPay is true, the negative value goes into number 15.
		if (tot[TOTDUE] >= 0)
		{
			if (adding) 
			{
				grGen_.setNumber(15, tot[TOTDUE]);
				grGen_.setNumber(16, 0);
			}
			TccBase.deleteReceipt("DUE", null);
		}
		else
		{
			if (adding)
			{
				if (!deductPay())
				{
					grGen_.setNumber(16, Math.abs(tot[TOTDUE]));
					grGen_.setNumber(15, 0);
					TccBase.setReceipt("DUE", new String[]{G.gs("CPT"), GUtil.format(-1.0 * tot[TOTDUE], dec_)}, true, null);
				}
				else
				{
					grGen_.setNumber(15, tot[TOTDUE]);
					grGen_.setNumber(16, 0);
				}
			}
		}
		
		if (TccPerDiem.on_)
			TccPerDiem.addExcess(unallowList_, unallowTot);
		
		// Receipts with column 1 YES add to recsub_; all receipts add to the count written as
		// number 30.
		GRow receipts = TccBase.getReceipts();
		count = receipts.count();
		for (int j = 0; j < count; j++)
		{
			if (receipts.getRow(j).getText(1).equals(GPanel.YES)) 
				recsub_++;
		}
		
		grGen_.setNumber(30, (acc+count));
		grGen_.setNumber(31, recsub_);
	}
	
	/**
	 * REM is set when column 13 is "REIM"; column 21 picks one kind, with CASH as the fallback for
	 * any other text, blank included. ISEXP holds for column 4 >= 0, so a zero amount counts as an
	 * expense.
	 */
	private void getTypes(GRow det, boolean[] types)
	{
		for (int i = 0; i < types.length; i++)
			types[i] = false;

		types[REM] = det.getText(13).equals("REIM");
		
		String at = det.getText(21);
		if (at.equals("CARD")) types[CARD] = true;
		else if (at.equals("CPAID")) types[CPAY] = true;
		else if (at.equals("CADV")) types[CADV] = true;
		else if (at.equals("MADV")) types[MADV] = true;
		else if (at.equals("PADV")) types[PADV] = true;
		else types[CASH] = true;				
		
		types[ISEXP] = det.getNumber(4) >= 0;
	}
	
	protected void sendOut(GRow outer, String right, double var)
	{
		sendOut(outer, right, var, null, null, null, 0);
	}
	
	protected void sendOut(GRow outer, String right, double var, String mid, String right2)
	{
		sendOut(outer, right, var, mid, right2, null, 0);
	}
	
	/**
	 * Lines with a value of exactly zero are skipped unless showZeros_ is set. mid fills column 2
	 * (LN_COLOR) and right2 fills column 3 (LN_BOLD), which reload reads as the background and
	 * bold flags.
	 */
	protected void sendOut(GRow outer, String right, double var, String mid, String right2, String buts, int butm)
	{
		if (var == 0.0 && !showZeros_) return;
		
		GRow det = new GRow();
		det.setText(0, right);
		det.setText(1, GUtil.format(var, dec_));
		
		if (mid != null) det.setText(2, mid);
		if (right2 != null) det.setText(3, right2);
		
		if (buts != null)
		{
			det.setText(LN_BUTTON, buts);
			det.setNumber(LN_BUTTONMSG, butm);
		}
		
		outer.addRow(det);
	}
	
	protected void showZeros(boolean f)
	{
		showZeros_ = f;
	}
	
	/**
	 * True only while creating and when the first CARDUPD token is "Y".
	 */
	protected boolean canAdjust()
	{
		return fAdjust_ && GUtil.isCreating();
	}
	
	/**
	 * Compares the rounded totals. Without card rows the result is false; otherwise true when
	 * TOTPCD is below TOTREM, or when they are equal and either fLower_ is set or the card rows'
	 * column 2 sums above zero. Example: 100.004 and 100.001 with two decimals are equal.
	 */
	protected boolean shouldAdjust()
	{
		GRow crd = G.data.getRow("CRD");
		if (crd.count() == 0) return false;

		// if paid by card and remitted are equal, adjust as well when lowering is allowed
		return 	
			   GUtil.round(t_[TOTPCD], dec_) < GUtil.round(t_[TOTREM], dec_)
			|| (GUtil.round(t_[TOTPCD], dec_) == GUtil.round(t_[TOTREM], dec_) && fLower_)
			|| (GUtil.round(t_[TOTPCD], dec_) == GUtil.round(t_[TOTREM], dec_) && cardSum(G.data.getRow("CRD"), 2) > 0);
	}
	
	/**
	 * For who codes other than 1, 16384 and 16, a row whose column 3 differs from column 5 gets
	 * the user stamped into column 11. For those three codes, columns 5 and 6 are overwritten with
	 * the AMT and AMTUSD slots of tot.
	 */
	private void setOrig(GRow det, double[] tot, String who)
	{
		int whoi = GUtil.getWho();
		double origAmt = det.getNumber(5);
		double origAmtUsd = det.getNumber(6);
		if (whoi != 1 && whoi != 16384 && whoi != 16)
		{
			if (det.getNumber(3) != det.getNumber(5))
				det.setText(11, who);
		}
		else
		{
			det.setNumber(5, tot[0]);
			det.setNumber(6, tot[1]);
		}
	}
}
