/*
 * Builds a summary panel that totals the report's expense rows into the shared array t_ and shows
 * up to MAINROWS summary lines, a detail list for the chosen line, and wrapped message text below
 * them. onOpen drives the flow. calcTotalExpense zeroes t_, counts deleted card entries, then
 * walks each EXP row and any itemized sub-rows. It sorts every amount by payment type,
 * reimbursable flag and sign, feeds the subclass hooks, updates the CRD card rows, and writes
 * totals into the CLM row while creating. reload then asks the subclass for summary and detail
 * rows, and onChange(7000) highlights a line and fills the detail box. t_ must be filled before
 * reload runs, and reload relies on the widget arrays that onStart creates.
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

abstract class TeaSumBase extends GPanel {
	/**
	 * Indexes into the flag array filled by getTypes: REM marks a reimbursable row, ISEXP a
	 * non-negative USD amount, and the others mark the single payment type; END_TYPES sizes the
	 * array.
	 */
	private static final int REM=0;
	private static final int CARD=1;
	private static final int CPAY=2;
	private static final int ISEXP=3;
	private static final int CASH=4;
	private static final int CADV=5;
	private static final int MADV=6;
	private static final int PADV=7;
	private static final int END_TYPES=8;
	/**
	 * Column layout of a summary row, written by sendOut and read by reload: a non-blank LN_COLOR
	 * gives the line a grey back instead of white, a non-blank LN_BOLD makes it bold, and
	 * LN_BUTTON text shows a button that sends the LN_BUTTONMSG number.
	 */
	protected static final int LN_LABEL=0;
	protected static final int LN_VALUE=1;
	protected static final int LN_COLOR=2;
	protected static final int LN_BOLD=3;
	protected static final int LN_BUTTON=4;
	protected static final int LN_BUTTONMSG=5;
	/**
	 * Widget arrays are created at these sizes, so getSummary may return at most MAINROWS lines
	 * and only the first DETROWS detail lines are shown.
	 */
	private static final int MAINROWS=15;
	private static final int DETROWS=25+35;
	private GText[] tback_=null;
	private GText[] tlabels_=null;
	private GText[] tvalues_=null;
	private GButton[] tbuts_=null;
	private GText[] dlabels_=null;
	private GText[] dvalues_=null;
	private GGroupbox grp_=null;
	private GRow grDetail_=null;
	private GRow grMain_=null;
	/**
	 * Summary index currently drawn in blue bold, -1 for none; onChange(7000) compares against it
	 * to restore the old line and skip a repeat selection.
	 */
	private int lastIndex_=-1;
	protected GRow grGen_=null;
	/**
	 * Count of submitted receipts, rebuilt on each calcTotalExpenseEx pass and read by
	 * hasReceipts.
	 */
	protected int recsub_;
	/**
	 * Entry bound to column 23 of the CLM row; it is only shown beside the spouse summary line
	 * when SPOUSE is TOTAL, and message 800 validates it.
	 */
	private GNumber fSpouseNum1 = null;
	protected int spouseOption_ = 0;
	protected static final int SP_NONE = 0;
	protected static final int SP_EXPENSE = 1;
	protected static final int SP_TOTAL = 2;
	/**
	 * Set when SUMDEL is "Y"; enables counting deleted card entries and the extra summary line for
	 * them.
	 */
	private boolean fCard_;
	protected GVector unallowList_ = null;
	protected String[] sumText2_ = { cl(G.gs("UA1")) };
	private GButton bUnAllow_ = null;
	private GText[] tots2_ = null;
	private GText[] tots2Label_ = null;
	private GText fVat_ = null;
	/**
	 * Running totals indexed by the TOT constants; calcTotalExpenseEx fills it, and getSummary,
	 * getMessage and getDetail read it.
	 */
	private double[] t_=null;
	private Font fontb_=null;
	private Font fontn_=null;
	private GCombo view_=null;
	/**
	 * Summary index of the deleted-card line, or -1 when getSummaryEx did not add one; getDetailEx
	 * replaces that line's detail with its own two rows.
	 */
	private int cardindex_=-1;
	private int spouseindex_ = -1;
	/**
	 * Slots of the per-expense arrays tote and toti: REM slots get reimbursable amounts and NRE
	 * slots the others, while CRT slots get negative USD amounts, per type (card, cash,
	 * company-paid CPD and the three advance kinds).
	 */
	protected static final int AMT=0;
	protected static final int AMTUSD=1;
	protected static final int CRDREM=2;	// Credit card out-of-pocket amt
	protected static final int CRDCRTREM=3;
	protected static final int CASREM=4;
	protected static final int CASCRTREM=5;
	protected static final int CPDREM=6;
	protected static final int CPDCRTREM=7;
	protected static final int CRDNRE=8;
	protected static final int CRDCRTNRE=9;
	protected static final int CASNRE=10;
	protected static final int CASCRTNRE=11;
	protected static final int CPDNRE=12;
	protected static final int CPDCRTNRE=13;
	protected static final int CADVCLR=14;
	protected static final int CADVXFR=15;
	protected static final int CADVREM=16;
	protected static final int CADVNRE=17;
	protected static final int CADVCRTREM=18;
	protected static final int CADVCRTNRE=19;
	protected static final int MADVCLR=20;
	protected static final int MADVXFR=21;
	protected static final int MADVREM=22;
	protected static final int MADVNRE=23;
	protected static final int MADVCRTREM=24;
	protected static final int MADVCRTNRE=25;
	protected static final int PADVCLR=26;
	protected static final int PADVXFR=27;
	protected static final int PADVREM=28;
	protected static final int PADVNRE=29;
	protected static final int PADVCRTREM=30;
	protected static final int PADVCRTNRE=31;
	protected static final int CRDADVCRY = 32;
	protected static final int CASADV = 33;
	protected static final int SPO = 34;
	protected static final int SPOUSD = 35;
	protected static final int OPEN1 = 36;
	protected static final int OPEN2 = 37;
	protected static final int OPEN3 = 38;
	protected static final int OPEN4 = 39;
	protected static final int OPEN5 = 40;
	protected static final int OPEN6 = 41;
	protected static final int OPEN7 = 42;
	protected static final int OPEN8 = 43;
	protected static final int OPEN9 = 44;
	protected static final int OPEN10 = 45;
	protected static final int OPEN11 = 46;
	protected static final int OPEN12 = 47;
	protected static final int OPEN13 = 48;
	protected static final int OPEN14 = 49;
	protected static final int OPEN15 = 50;
	protected static final int END_EXP=51;
	/**
	 * Slots of t_; most are sums of the matching expense slots over all rows, while TOTRPT,
	 * TOTADJ, TOTREM and TOTDUE are derived at the end of calcTotalExpenseEx.
	 */
	protected static final int TOTRPT=0;
	protected static final int TOTADJ=1;
	protected static final int TOTNRE=2;
	protected static final int TOTCPD=3;
	protected static final int TOTREM=4;
	protected static final int TOTEXP=6;
	protected static final int TOTCRT=7;
	protected static final int TOTDUE=8;
	protected static final int TOTPCD=9;
	protected static final int TOTCRDADJ=10;
	protected static final int TOTCAS=11;
	protected static final int TOTCASREM=12;
	protected static final int TOTCASNRE=13;
	protected static final int TOTCASCRT=14;
	protected static final int TOTCASCRTREM=15;
	protected static final int TOTCASCRTNRE=16;
	protected static final int TOTCRD=17;
	protected static final int TOTCRDREM=18;
	protected static final int TOTCRDNRE=19;
	protected static final int TOTCRDCRT=20;
	protected static final int TOTCRDCRTREM=21;
	protected static final int TOTCRDCRTNRE=22;
	protected static final int TOTADVCLR=23;
	protected static final int TOTCADVCLR=24;
	protected static final int TOTCADVXFR=25;
	protected static final int TOTCADV=26;
	protected static final int TOTCADVREM=27;
	protected static final int TOTCADVNRE=28;
	protected static final int TOTCADVCRT=29;
	protected static final int TOTCADVCRTREM=30;
	protected static final int TOTCADVCRTNRE=31;
	protected static final int TOTMADVCLR=32;
	protected static final int TOTMADVXFR=33;
	protected static final int TOTMADV=34;
	protected static final int TOTMADVREM=35;
	protected static final int TOTMADVNRE=36;
	protected static final int TOTMADVCRT=37;
	protected static final int TOTMADVCRTREM=38;
	protected static final int TOTMADVCRTNRE=39;
	protected static final int TOTPADVCLR=40;
	protected static final int TOTPADVXFR=41;
	protected static final int TOTPADV=42;
	protected static final int TOTPADVREM=43;
	protected static final int TOTPADVNRE=44;
	protected static final int TOTPADVCRT=45;
	protected static final int TOTPADVCRTREM=46;
	protected static final int TOTPADVCRTNRE=47;
	protected static final int TOTSDATE=48;
	protected static final int TOTEDATE=49;
	protected static final int TOTCDELNUM=50;
	protected static final int TOTCDELAMTUSD=51;
	protected static final int TOTCRDADVCRY = 52;
	protected static final int TOTCASADV = 53;
	protected static final int TOTSPO = 54;
	protected static final int TOTSPOUSD = 55;
	protected static final int TOTOPEN1 = 56;
	protected static final int TOTOPEN2 = 57;
	protected static final int TOTOPEN3 = 58;
	protected static final int TOTOPEN4 = 59;
	protected static final int TOTOPEN5 = 60;
	protected static final int TOTOPEN6 = 61;
	protected static final int TOTOPEN7 = 62;
	protected static final int TOTOPEN8 = 63;
	protected static final int TOTOPEN9 = 64;
	protected static final int TOTOPEN10 = 65;
	protected static final int TOTOPEN11 = 66;
	protected static final int TOTOPEN12 = 67;
	protected static final int TOTOPEN13 = 68;
	protected static final int TOTOPEN14 = 69;
	protected static final int TOTOPEN15 = 70;
	private static final int END_TOT=71;
	/**
	 * When false, sendOut drops lines whose amount is exactly zero.
	 */
	private boolean showZeros_ = false;
	/**
	 * fLower_ and fAdjust_ come from the CARDUPD setting and steer shouldAdjust, canAdjust and the
	 * adjust dialog.
	 */
	private boolean fLower_ = false;
	private boolean fAdjust_ = false;
	/**
	 * Items that displayMsg added last time, kept so the next call can remove them before placing
	 * new ones.
	 */
	private GVector msgTxt_ = null;
	private int dec_;
	private boolean spousetot_ = false;


	/**
	 * Reads the decimal places, the CLM row and the SPOUSE, SUMDEL and CARDUPD settings once, so
	 * later changes to those settings are not seen by this panel.
	 */
	public TeaSumBase() {
		super();
		dec_ = G.exr.dec();
		grDetail_ = new GRow();
		t_ = new double[END_TOT];
		grGen_ = G.data.getRow("CLM");

		String s = G.vars.getText("SPOUSE");
		spouseOption_ = SP_NONE;
		// A value starting with EXPENSE selects SP_EXPENSE, exactly TOTAL selects SP_TOTAL, and
		// anything else stays SP_NONE.
		if (s.startsWith("EXPENSE"))
			spouseOption_ = SP_EXPENSE;
		else if (s.equals("TOTAL"))
			spouseOption_ = SP_TOTAL;
			
		fCard_ = G.vars.getText("SUMDEL").equals("Y");
		
		// CARDUPD holds '~'-separated flags: for "Y~N", fAdjust_ is true and fLower_ false; an
		// empty value leaves both false.
		s = G.vars.getText("CARDUPD");
		if (s.length() > 0) {
			String[] sa = GUtil.getTokens(s, '~');
			fAdjust_ = sa[0].equals("Y");
			if (sa.length > 1) fLower_ = sa[1].equals("Y");
		}
	}

	/**
	 * Valid only after calcTotalExpense; a negative value means the amount runs the other way, as
	 * handled at the end of calcTotalExpenseEx.
	 */
	protected double getDue() { return t_[TOTDUE]; }
	
	/**
	 * lastIndex_ is cleared first so the onChange(7000) call inside reload never returns early and
	 * always refills the detail box; totals are computed before reload because getSummary reads
	 * t_, and displayMsg comes last because it reads grMain_.
	 */
	public boolean onOpen() {
		lastIndex_ = -1;
		calcTotalExpense();
		reload();
		displayMsg();
		Tea.setStatus(G.vars.getText("INST_SUM"));
		return true;
	}
			
	/**
	 * Creates every fixed widget once: MAINROWS summary lines of height 22 and width 280 on the
	 * left, and the combo and group box with DETROWS detail lines of height 14 at x 320.
	 */
	public void onStart() {	
		boolean classic = G.isUI(G.UI_CLASSIC);
		if (!classic) backColor_ = G.COLOR_DIALOG_BACKGROUND;
		msgTxt_ = new GVector();
		
		int cyy, cxx, xx, yy, i, aa=22; cxx=280;
		fontb_ = classic ? G.getFont("TimesRoman", Font.BOLD, 13) : G.FONT_BOLD;
		fontn_ = G.DEFAULT_FONT;
		
		GPicture img = new GPicture("sum2.gif");
		add(5,5,img);
		
		GText txt = new GText(G.gs("SUM"));
		txt.setForeground(TccSub.COLOR_HEAD);
		txt.setFont(TccSub.FONT_HEAD);
		add(TccSub.XHEAD,8, txt);
		
		xx = 320;
		yy = 45;
		view_ = new GCombo();
		view_.setEntry(false);
		view_.setMessage(7000);
		add(xx-1,yy-1,cxx-30+1, 18, view_);
		view_.setProtectPanel(false);
		
		int MAXROWS = MAINROWS;
		tback_ = new GText[MAXROWS];
		tlabels_ = new GText[MAXROWS];
		tvalues_ = new GText[MAXROWS];
		tbuts_ = new GButton[MAXROWS];
		dlabels_ = new GText[DETROWS];
		dvalues_ = new GText[DETROWS];
		
		xx = TccSub.XBODY;
		yy = 45;
		// Each summary line stacks a bordered background, a label, a right-justified value and a
		// hidden button; the background's tip id 8000+i matches the range that onChange maps back
		// to line i.
		for (i=0; i<MAXROWS; i++) {
			tback_[i] = txt = new GText();
			txt.setBorder(classic ? Color.black : G.COLOR_ENTRY_BORDER);
			if (!classic) txt.setBackground(G.COLOR_DISABLED_BACK);
			txt.setTip(8000+i);
			add(xx, yy, cxx, aa+1, txt);
			
			tlabels_[i] = txt = new GText();
			add(xx+10, yy, 80, aa, txt);
			
			tvalues_[i] = txt = new GText();
			txt.setJustify(3);
			add(xx+cxx-95, yy, 80, aa, txt);
			
			GButton but;
			tbuts_[i] = but = new GButton();
			if (classic) but.setBorder(Color.black);
			but.setTabable(false);
			// txt now refers to the value text, so the button sits just left of the value.
			add(txt.left()-10,yy+3, (classic ? 40 : 50), aa-6, but);
			
			yy += aa;
		}
		// Placed at 0,0 for now; getSummaryEx and layoutItem move it next to the spouse line once
		// its position is known.
		fSpouseNum1 = new GNumber(grGen_.defineNumber(23));
		fSpouseNum1.setKeyMessage(800);
		fSpouseNum1.setMessage(800);
		add(0,0,80,aa-2,fSpouseNum1);
		
		xx = 320;
		yy = 45+aa;
		GGroupbox grp;
		grp_ = grp = new GGroupbox();
		grp.setForeground(TccSub.COLOR_HEAD);
		// The group box starts tall, and onChange(7000) shrinks it to fit the detail rows shown.
		cyy = 900;
		add(xx,yy,cxx-30, cyy, grp);
		
		yy += (classic ? 4 : 6);
		aa = 14;
		for (i=0; i<DETROWS; i++) {
			dlabels_[i] = txt = new GText();
			txt.setTrim(false);
			add(xx+12, yy, 80, aa, txt);
			
			dvalues_[i] = txt = new GText();
			txt.setJustify(3);
			add(xx+cxx-120, yy, 80, aa, txt);
			
			yy += aa;
		}
	}
	
	/**
	 * Removes the previous message items in reverse order, then wraps the subclass message to the
	 * panel width less 42 pixels for the margin and icon. It places the text 10 pixels below
	 * whichever is lower, the last summary line or the group box, with 13 pixels per line. Any
	 * exception, such as grMain_ still being null before the first reload, is caught, and the old
	 * items have been removed by then.
	 */
	private void displayMsg() {
		try {
			String msg = getMessage(t_);
			GVector v = msgTxt_;
			GXItem txt;
			for (int i=v.size()-1; i>=0; i--) {
				txt = (GXItem) v.elementAt(i);
				remove(txt);
			}
			if (msg.length() > 0) {
				int cxx = cx-5-37;
				String[] sa = G.wordWrap(this,msg, cxx);
				int cyy = 13;
				int y = tlabels_[grMain_.count()-1].bottom()+10;
				y = Math.max(y, grp_.bottom()+10);
				int x = 5;
				GPicture pic = new GPicture("hand2.gif");
				v.addElement(pic);
				add(x,y-5,pic);
				x += 37;
				for (int i=0; i<sa.length; i++) {
					txt = new GText(sa[i]); add(x,y,txt); v.addElement(txt);
					y += cyy;
				}
			}
		} catch (Exception e) {
		}
	}
	
	/**
	 * The wrap width and the spouse line position can change with size, so both the spouse entry
	 * and the message are placed again after the default layout.
	 */
	public void layoutItem(int ncx, int ncy, int ocx, int ocy) {
		super.layoutItem(ncx,ncy,ocx,ocy);
		if (spousetot_&&fSpouseNum1!=null) {
			fSpouseNum1.moveTo(tvalues_[spouseindex_].left()+40,tvalues_[spouseindex_].top()+1);
		}
		displayMsg();
	}
	
	/**
	 * Shows the subclass summary in the fixed line widgets and hides the unused ones. It then
	 * stores one grDetail_ entry per summary line, holding the line index in column 0 and its
	 * detail rows in column 1. Only lines with detail rows enter the combo, and the first of these
	 * is selected; when there are none, onChange gets a null row and hides the box.
	 */
	protected void reload() {
		int i,cnt,cnta;
		GRow grb,gra,gr;
		GRow grFirst = null;

		gr = grMain_ = getSummaryEx(t_);
		cnt = gr.count();
		for (i=0; i<cnt; i++) {
			gra = gr.getRow(i);
			// A blank colour column gives a white background; otherwise the UI's panel or disabled
			// colour is used.
			tback_[i].setBackground(gra.isBlank(2) ? Color.white : 
				(G.isUI(G.UI_CLASSIC) ? G.COLOR_PANEL_BACKGROUND : G.COLOR_DISABLED_BACK));
			tlabels_[i].setText(gra.getText(0));
			Font fn;
			// The value uses the same font as its label, so bold lines are bold across.
			tlabels_[i].setFont(fn = (gra.isBlank(3) ? fontn_ : fontb_));
			tlabels_[i].setVisible(true);
			tback_[i].setVisible(true);
			tvalues_[i].setVisible(true);
			tvalues_[i].setText(gra.getText(1));
			tvalues_[i].setFont(fn);
			// The button is shown only when column 4 has text; its message number comes from
			// column 5.
			String s = gra.getText(4);
			boolean b = s.length() > 0;
			tbuts_[i].setVisible(b);
			if (b) {
				tbuts_[i].setText(s);
				tbuts_[i].setMessage((int)gra.getNumber(5));
			}			
		}
		int MAXROWS=MAINROWS;
		for (; i<MAXROWS; i++) {
			tbuts_[i].setVisible(false);
			tback_[i].setVisible(false);
			tlabels_[i].setVisible(false);
			tvalues_[i].setVisible(false);
		}

		grDetail_.deleteAll();
		gr = grDetail_;
		view_.removeAll();
		String sFirst = null;
		for (i=0; i<cnt; i++) {
			gra = getDetailEx(t_, i);
			cnta = gra.count();

			grb = new GRow();
			// One entry is added even for lines without detail, so grDetail_.getRow(i) in onChange
			// stays aligned with summary line i.
			grb.setNumber(0, i);
			grb.setRow(1,gra);
			gr.addRow(grb);
			
			if (cnta > 0)  {
				String s = tlabels_[i].getText();
				if (sFirst == null) {
					sFirst = s;
					grFirst = grb;
				}
				view_.add(s, grb);
			}
		}
		boolean b = view_.count() > 0;
		view_.setVisible(b);
		if (b) view_.setText(sFirst);
		onChange(7000, sFirst, null, grFirst);		
	}
	
	/**
	 * calcTotalExpenseEx only adds with +=, so the totals must be zeroed first; countCardDel then
	 * sets its two slots directly.
	 */
	protected void calcTotalExpense() {
		double[] tot = t_;
		
		zero(tot);

		countCardDel(tot);
		calcTotalExpenseEx(G.data.getRow("EXP"), tot);
	}

	protected void zero(double[] da) { for (int i=0; i<da.length; i++) da[i]=0.0; }
	abstract GRow getSummary(double[] tot);
	abstract GRow getDetail(double[] tot, int index);
	abstract void totalStart();
	abstract void totalExp(GRow item, GRow parent, double[] tots);
	abstract void totalEnd(double[] tot);
	abstract boolean deductPay();
	abstract String getMessage(double[] tot);

	/**
	 * Uses the count from the latest calcTotalExpenseEx pass.
	 */
	protected boolean hasReceipts() { return recsub_ > 0; }

	/**
	 * For the deleted-card line, the subclass detail is discarded and replaced by two rows: the
	 * deleted amount and the count formatted with no decimals.
	 */
	private GRow getDetailEx(double[] tot, int index) {
		GRow out = getDetail(tot, index);
		if (index == cardindex_) {
			GRow gr;
			out.deleteAll();

			gr = new GRow(); gr.setText(0, G.gs("CCD"));
			gr.setText(1, GUtil.format(tot[TOTCDELAMTUSD], dec_));
			out.addRow(gr);
			
			gr = new GRow(); gr.setText(0, G.gs("EA26"));
			gr.setText(1, GUtil.format(tot[TOTCDELNUM], 0));
			out.addRow(gr);
		}
		return out;
	}
	
	/**
	 * Appends two optional lines to the subclass summary. The deleted-card line is added only when
	 * SUMDEL is on and at least one entry was counted. The spouse line is added when the CLM
	 * question flags in column 32 have 'X' at the GENSPO position. The entry is shown only when
	 * SPOUSE is also TOTAL, and then spouse line is the last one added, so its index is count-1.
	 */
	private GRow getSummaryEx(double[] tot) {
		cardindex_ = -1;
		GRow out = getSummary(tot);
		GRow gr;
		if (fCard_ && tot[TOTCDELNUM]>0) {
			gr = new GRow(); gr.setText(0, G.gs("CCD"));
			gr.setText(1, GUtil.format(tot[TOTCDELAMTUSD], dec_));
			gr.setText(2,""); gr.setText(3, "");
			cardindex_ = out.count(); out.addRow(gr);
		}

		spouseindex_ = -1;
		spousetot_ = false;
		// Neither added line sets columns 2 and 3, so they are drawn with a white background and
		// normal font.
		String s = TccBase.ensureQuesSize(grGen_.getText(32));
		boolean b = 'X'==s.charAt(TccBase.findGenIndex("GENSPO"));
		if (b) {
			gr = new GRow();
			gr.setText(0, G.gs("SPR"));
			gr.setText(1, GUtil.format(tot[TOTSPOUSD], dec_));
			out.addRow(gr);	
		}
		
		b &= G.vars.getText("SPOUSE").equals("TOTAL");
		fSpouseNum1.setVisible(b);
		if (b) {
			int k = spouseindex_ = out.count()-1;
			spousetot_ = true;
			fSpouseNum1.moveTo(tvalues_[k].left()+40,tvalues_[k].top()+1);
		}
 		return out;  
	}
	
	public boolean onChange(int msg, Object o1, Object o2, Object o3) {
		// A click on summary background i sends 8000+i; it is turned into the same 7000 selection
		// the combo sends, using that line's grDetail_ entry and label.
		if (msg >= 8000 && msg < 8000+MAINROWS) {
			int i = msg-8000;
			GRow grb = grDetail_.getRow(i);
			String s = tlabels_[i].getText();
			view_.setText(s);
			onChange(7000, (Object) s, null, (Object) grb);
		}

		getText(o1);
		GRow gr;
		switch (msg) {
		// Opens the adjust dialog with the fLower_ setting; the totals and lines are rebuilt only
		// if it closes with OK.
		case 100:
			TccAdjust aj;
			aj = (TccAdjust) G.createObject("exc.tea.TccAdjust");
			aj.setLower(fLower_);
			pop(aj,"",101,100,100);
			if (getClose().equals(OK)) {
				calcTotalExpense();
				reload();
			}
			break;
		// Shows the unallowed entries gathered by addUnAllow during the last totals pass.
		case 102:
			TeaSumLists sl;
			sl = (TeaSumLists) G.createObject("exc.tea.TeaSumLists");
			sl.setList(unallowList_);
			pop(sl, G.gs("UA2"));
			break;
		// Checks the spouse amount against the reported total TOTRPT: with TOTRPT 100, an entry of
		// -5 fails on sign (SP4), 120 fails as too large (ACN), and 80 passes. Returning false
		// rejects the entry.
		case 800:
			if (spouseOption_ == SP_TOTAL) {
				double d = fSpouseNum1.getNumber();
				double a = t_[TOTRPT];
				if ((a > 0 && d < 0) || (a < 0 && d > 0)) {
					error(fSpouseNum1, G.gs(a > 0 ? "SP4" : "SP2"));
					return false;
				}
				if ((a >= 0 && a < d) || (a < 0 && a > d)) {
					error(fSpouseNum1, G.gss("ACN", GUtil.format(t_[TOTRPT], dec_)));
					return false;
				}
			}
			break;
		// The caller's string array o3 gets "0" and "N" in its first two slots, and the method
		// returns at once.
		case 1000:
			String[] sa = (String[]) o3;
			sa[0] = "0";
			sa[1] = "N";
			return true;
		case 1800:
			String[] sa1 = (String[]) o1;			
			sa1[0] = G.gs("SUM");
			break;
		// o3 is a grDetail_ entry, or null, which leaves the index at -10 and the count at 0 so
		// the box is hidden. Selecting the same line again returns early; otherwise the old line
		// goes back to black in its own weight and the new line becomes blue bold, along with the
		// spouse entry when either is the spouse line.
		case 7000:
			gr = (GRow) o3;
			int cnt = 0;
			int index = -10;
			if (gr != null) {
				index = (int) gr.getNumber(0);
				gr = gr.getRow(1); 
				cnt = gr.count();
			}
				
			if (lastIndex_ == index) return true;
			if (lastIndex_ >= 0) {
				GText txt = tvalues_[lastIndex_];
				txt.setForeground(Color.black);
				Font f = grMain_.getRow(lastIndex_).isBlank(3) ? fontn_ : fontb_;
				txt.setFont(f);
				if (lastIndex_ == spouseindex_) {
					fSpouseNum1.setFont(f);
					fSpouseNum1.setForeground(Color.black);
				}
				txt.repaint();
			}
			
			if (index >= 0) {
				GText txt = tvalues_[index];
				txt.setForeground(Color.blue);
				txt.setFont(fontb_);
				if (index == spouseindex_) {
					fSpouseNum1.setFont(fontb_);
					fSpouseNum1.setForeground(Color.blue);
				}
				txt.repaint();
			}
			lastIndex_ = index;
		
			// The box height is 9 plus 14 per detail row, so 3 rows give 51; displayMsg runs after
			// the resize because it places the message below the box.
			grp_.sizeTo(grp_.cx, 9+14*cnt);
			displayMsg();
			grp_.setVisible(cnt > 0);
			
			int i;
			for (i=0; i<cnt && i<DETROWS; i++) {
				GRow gra = gr.getRow(i);
				dlabels_[i].setVisible(true);
				dlabels_[i].setText(gra.getText(0));
				dvalues_[i].setVisible(true);
				dvalues_[i].setText(gra.getText(1));
			}
			for (; i<DETROWS; i++) {
				dlabels_[i].setVisible(false);
				dvalues_[i].setVisible(false);
			}
			repaint();
			break;
		}
		return true;
	}	
	
	/**
	 * Returns two sums: the positive reimbursable amounts for cash, card, cash advance and MADV,
	 * and the magnitude of their negative counterparts; company-paid and PADV amounts are left
	 * out.
	 */
	protected double[] getTotal() {
		double[] da = new double[2];
		da[0] = t_[TOTCASREM] + t_[TOTCRDREM] + t_[TOTCADVREM] + t_[TOTMADVREM];
		da[1] = Math.abs(t_[TOTCASCRTREM] + t_[TOTCRDCRTREM] 
			+ t_[TOTCADVCRTREM] + t_[TOTMADVCRTREM]);
		return da;
	}	
	
	/**
	 * Column 78 holds the unallowed amount; a non-zero value is added to tots[0] and recorded as
	 * "date^description^amount" for the list shown by message 102.
	 */
	protected void addUnAllow(GRow dr, GVector v, double[] tots) {
		if (dr.getNumber(78) != 0) {
			tots[0] += dr.getNumber(78);
			
			StringBuffer sb = new StringBuffer();
			sb.append(WCDate.getMDY(dr.getDate(2)));
			sb.append('^');
			sb.append(dr.getText(1));
			sb.append('^');
			sb.append(GUtil.format(dr.getNumber(78), dec_));
			v.addElement(new String(sb));
		}
	}

	/**
	 * Sums one column over all card rows; for example, column 2 gives TOTCRDADJ and column 1 gives
	 * TOTPCD.
	 */
	protected double cardSum(GRow crd, int index) {
		int i;
		GRow gr;
		double d = 0.0;
		for (i=crd.count()-1; i>=0; i--) {
			gr = crd.getRow(i);
			d += gr.getNumber(index);
		}
		return d;
	}
	
	/**
	 * Runs only while creating. A negative column 1 amount moves to column 2 as a positive value
	 * and the row is flagged "Y" in column 7, so a row at -25 becomes 25 in column 2; cardZero
	 * undoes this on the next pass.
	 */
	private void cardAdjustNegs(GRow crd) {
		if (!GUtil.isCreating()) return;
		int i;
		GRow gr;
		for (i=crd.count()-1; i>=0; i--) {
			gr = crd.getRow(i);
			double d = gr.getNumber(1);
			if (d < 0) {
				gr.setNumber(2, d*-1.0);
				gr.clear(1);
				gr.setText(7, "Y");
			}
		}
	}

	/**
	 * Runs only while creating, before expenses are added, so repeated passes do not double count.
	 * Flagged rows first drop the adjustment that cardAdjustNegs made. Each row's column 1 then
	 * restarts from its column 2 adjustment, and columns 4 and 5 are cleared.
	 */
	protected void cardZero(GRow crd) {
		if (!GUtil.isCreating()) return;
		int i;
		GRow gr;
		int colAmt = 1;
		int colClr1 = 4;
		int colClr2 = 5;
		int colFlag = 7;
		for (i=crd.count()-1; i>=0; i--) {
			gr = crd.getRow(i);
			if (gr.getText(colFlag).equals("Y")) {
				gr.setNumber(2,0.0);
				gr.clear(colFlag);
			}
			gr.setNumber(colAmt, gr.getNumber(2));
			gr.clear(colClr1); gr.clear(colClr2);
		}
	}

	/**
	 * Returns the profile's multi-card setting even when not creating, but changes rows only while
	 * creating. In single-card mode it keeps at most one row, and refills an empty list from the
	 * profile's card number when that number is not blank. In multi-card mode it adds a row for
	 * each non-blank profile card not yet present and keeps existing rows.
	 */
	protected boolean cardReset(GRow crd) {
		boolean multi = FeProfile.multiCard();
		if (!GUtil.isCreating()) return multi;
		if (!multi) {
			if (crd.count() > 1) crd.deleteAll();
			if (crd.count() == 0 && FeProfile.gotCards()) {
				GRow grd = new GRow();
				FeProfile.updateCardNo(grd, 0, "");
				if (!grd.getText(0).trim().equals("")) crd.add(grd);
			}
		}
		else {
			GRow grd = FeProfile.getPart(G.data.getRow("PROFILE"), 7).getRow("CARDS");
			GRow gra, grb, grc;
			String s;
			int i;
			for (i=grd.count()-1; i>=0; i--) {
				gra = grd.getRow(i);
				s = gra.getText(1);
				if (!s.trim().equals("")) {
					grb = crd.findRow(0, s);
					if (grb == null) { 
						grc = new GRow();
						grc.setText(0, s);
						crd.add(grc);
					}
				}
			}
		}
		return multi;
	}
	
	/**
	 * Adds the amount to columns 1 and 4 of the card row matched by the expense's column 83.
	 * Single-card mode uses row 0 and relabels it; multi-card mode finds the row by column 0 or
	 * appends a new one.
	 */
	private void cardAdd(boolean multi, GRow crd, GRow exp, double dAmtUsd) {
		if (!GUtil.isCreating()) return;
		String s = exp.getText(83);
		double d;
		GRow gr;
		if (!multi) {
			gr = crd.getRow(0);
			gr.setText(0, s);
		}
		else {
			gr = crd.findRow(0, s);
			if (gr == null) {
				gr = new GRow();
				gr.setText(0, s);
				crd.add(gr);
			}
		}
		d = gr.getNumber(1) + dAmtUsd; 
		gr.setNumber(1, d);
		d = gr.getNumber(4) + dAmtUsd; 
		gr.setNumber(4, d);
	}

	/**
	 * Runs only while creating. It takes d from the column 1 amounts row by row, never below zero,
	 * and records what each row gave in column 5. For rows of 30 and 50 with d of 60, row 0 ends
	 * at 0 with 30 taken and row 1 at 20 with 30 taken. A d of zero or less changes nothing.
	 */
	protected void cardSub(GRow crd, double d) {
		if (!GUtil.isCreating()) return;
		int i,cnt;
		GRow gr;
		double d0, d1, d2;
		double left = d;
		for (i=0,cnt=crd.count(); i<cnt && left > 0; i++) {
			gr = crd.getRow(i);
			d0 = gr.getNumber(1); d1 = Math.max(0.0, d0 - left);
			gr.setNumber(1, d1); d2 = d0 - d1;
			gr.setNumber(5, d2);
			left -= d2;
		}
	}
	
	/**
	 * Counts Z card entries whose column 0 is "Deleted" and whose nested row 6 column 15 does not
	 * start with the PDA prefix, summing nested column 4. Both slots are always written, and both
	 * are zero when SUMDEL is off.
	 */
	private void countCardDel(double[] tot) {
		GRow gr = TccBase.getZCard();
		int i,count=gr.count();
		double delamt=0.0;
		int delcount=0;
		if (count>0 && fCard_) {
			GRow gra;
			String del="Deleted";
			for (i=0; i<count; i++) {
				gra = gr.getRow(i);
				if (gra.getText(0).equals(del) &&
					gra.getRow(6).getText(15).startsWith(FePDA.pdaPref_)==false) {
					delamt+=gra.getRow(6).getNumber(4);
					delcount++;
				}		
			}
		}
		tot[TOTCDELNUM]=delcount;
		tot[TOTCDELAMTUSD]=delamt;
	}	
	
	protected void calcTotalExpenseEx(GRow theExp, double[] tot) {
		double[] toti;
		double[] tote;
		GRow dr, drItem,drItemList;
		String code,codei,user;
		int i,j,count,count1,cnt;
		boolean[] ba = new boolean[END_TYPES];
		boolean fItemize,fCreating,fItemSpouse,spCalc;
		double dd, recreq, startdate, enddate;
		boolean multi;
		boolean addCADV;
		
		// Card rows are reset and zeroed before any expense adds into them, since cardAdd
		// accumulates.
		GRow crd = G.data.getRow("CRD");
		fCreating = GUtil.isCreating();
		TccBase.checkBlankPaycode();
		multi = cardReset(crd);
		if (TccPerDiem.on_) unallowList_ = new GVector();
		cardZero(crd);

		// spCalc starts true in SP_EXPENSE mode and also turns true when a reimbursable item's
		// code starts with SPO; it decides whether column 23 of CLM receives the spouse total.
		spCalc = fItemSpouse = (spouseOption_ == SP_EXPENSE);
		user = G.data.getRow("USER").getText(3);
		recsub_ = 0;
		recreq = 0.0;
		// Sentinels chosen so the first real date replaces both; startdate still at 99999 later
		// means no dates were seen.
		startdate = 99999.0;
		enddate = -99999.0;
		// dTots2[0] gathers the unallowed amounts handed to TccPerDiem.addExcess at the end.
		double[] dTots2 = new double[1];
		toti = new double[END_EXP];
		tote = new double[END_EXP];
		totalStart();
		for (i=0,count=theExp.count(); i<count; i++) {
			zero(tote);
			dr = theExp.getRow(i);
			// ADVCLR rows are marked non-reimbursable before getTypes reads column 13, so a
			// non-itemized ADVCLR row never takes a REM bucket.
			if (dr.getText(0).equals("ADVCLR")) {
				dr.setText(13, "NORE");
				dr.setText(12, G.gs("FNRE"));
			}
			code = dr.getText(0);
			if (dr.getText(16).equals(GPanel.YES)) {
				recreq += 1.0;
				if (dr.getText(17).equals(GPanel.YES))
					recsub_++;
			}
			drItemList = dr.getRow(46);
			count1 = drItemList.count();
			fItemize = (count1 > 0);

			addCADV = true;
			// For advance codes, column 56 goes to CRDNRE when column 66 is NORE and to CRDADVCRY
			// otherwise, before the type buckets are filled.
			if (TccBase.isAdvance(code)) {
				dd = dr.getNumber(56);
				if (dr.getText(66).equals("NORE"))
					tote[CRDNRE] = dd;
				else
					tote[CRDADVCRY] = dd;
			}
			
			// Non-itemized row: exactly one payment flag is set, so one bucket gets the USD
			// amount, a REM or NRE slot, or its CRT form when the amount is negative. For example,
			// a reimbursable card row of -40 sets CRDCRTREM to -40, which later adds to
			// TOTCRDCRTREM, TOTCRT and TOTREM.
			if (!fItemize) {
				getTypes(dr, ba);
				
				tote[AMT] = dr.getNumber(3);
				tote[AMTUSD] = dr.getNumber(4);
				if (ba[REM]) {
					tote[SPO] = dr.getNumber(7);
					tote[SPOUSD] = dr.getNumber(8);
					if (ba[CADV]) {
						if (ba[ISEXP]) {
							// Clearing and transfer rows on a cash advance also fill the CADVCLR
							// or CADVXFR slot, and they are kept out of the card rows by addCADV.
							if (code.equals("ADVCLR")) {
								tote[CADVCLR] = tote[AMTUSD];
								addCADV = false;
							} else if (code.equals("ADVXFR")) {
								tote[CADVXFR] = tote[AMTUSD];
								addCADV = false;
							}
							tote[CADVREM] = tote[AMTUSD];
						} else
							tote[CADVCRTREM] = tote[AMTUSD];
					} else if (ba[MADV]) {
						if (ba[ISEXP]) {
							if (code.equals("ADVCLR"))
								tote[MADVCLR] = tote[AMTUSD];
							else if (code.equals("ADVXFR"))
								tote[MADVXFR] = tote[AMTUSD];
							tote[MADVREM] = tote[AMTUSD];
						} else
							tote[MADVCRTREM] = tote[AMTUSD];
					} else if (ba[PADV]) {
						if (ba[ISEXP]) {
							if (code.equals("ADVCLR"))
								tote[PADVCLR] = tote[AMTUSD];
							if (code.equals("ADVXFR"))
								tote[PADVXFR] = tote[AMTUSD];
							tote[PADVREM] = tote[AMTUSD];
						} else
							tote[PADVCRTREM] = tote[AMTUSD];
					} else if (ba[CARD]) {
						if (ba[ISEXP])
							tote[CRDREM] = tote[AMTUSD];
						else
							tote[CRDCRTREM] = tote[AMTUSD];
					} else if (ba[CASH]) {
						if (ba[ISEXP])
							tote[CASREM] = tote[AMTUSD];
						else
							tote[CASCRTREM] = tote[AMTUSD];
					} else if (ba[CPAY]) {
						if (ba[ISEXP])
							tote[CPDREM] = tote[AMTUSD];
						else
							tote[CPDCRTREM] = tote[AMTUSD];
					}
					// Unallowed amounts are gathered only from reimbursable rows.
					addUnAllow(dr, unallowList_, dTots2);
					// SPO codes add their full amount to the spouse slots on top of the spouse
					// columns 7 and 8 already read.
					if (code.startsWith("SPO")) {
						tote[SPO]+=tote[AMT];
						tote[SPOUSD]+=tote[AMTUSD];
						spCalc = true;
					}
				} else if (ba[CADV]) {
					if (ba[ISEXP]) {
						if (code.equals("ADVCLR"))
							tote[CADVCLR] = tote[AMTUSD];
						tote[CADVNRE] = tote[AMTUSD];
					} else
						tote[CADVCRTNRE] = tote[AMTUSD];
				} else if (ba[MADV]) {
					if (ba[ISEXP]) {
						if (code.equals("ADVCLR"))
							tote[MADVCLR] = tote[AMTUSD];
						tote[MADVNRE] = tote[AMTUSD];
					} else
						tote[MADVCRTNRE] = tote[AMTUSD];
				} else if (ba[PADV]) {
					if (ba[ISEXP]) {
						tote[PADVNRE] = tote[AMTUSD];
					} else
						tote[PADVCRTNRE] = tote[AMTUSD];
				} else if (ba[CARD]) {
					if (ba[ISEXP])
						tote[CRDNRE] = tote[AMTUSD];
					else
						tote[CRDCRTNRE] = tote[AMTUSD];
				} else if (ba[CASH]) {
					if (ba[ISEXP])
						tote[CASNRE] = tote[AMTUSD];
					else
						tote[CASCRTNRE] = tote[AMTUSD];
				} else if (ba[CPAY]) {
					if (ba[ISEXP])
						tote[CPDNRE] = tote[AMTUSD];
					else
						tote[CPDCRTNRE] = tote[AMTUSD];
				}
				// The subclass hook sees the row's filled slots; the null parent marks a row that
				// is not an item.
				totalExp(dr, null, tote);
				// Card rows receive the card-paid amounts; cash-advance amounts also go to them
				// unless they are ADVCLR or ADVXFR.
				if (ba[CARD]) 
					cardAdd(multi, crd, dr, ba[ISEXP] ? tote[CRDREM] : tote[CRDCRTREM]);
				if (ba[CADV] && addCADV)
					cardAdd(multi, crd, dr, ba[ISEXP] ? tote[CADVREM] : tote[CADVCRTREM]);
			} else {
				// Itemized row: each item is sorted on its own flags into toti and summed into
				// tote. The ADVCLR and ADVXFR tests still use the parent's code, while the SPO
				// test uses the item's code.
				for (j = 0; j < count1; j++) {
					zero(toti);
					drItem = drItemList.getRow(j);
					codei = drItem.getText(0);

					getTypes(drItem, ba);
					toti[AMT] = drItem.getNumber(3);
					toti[AMTUSD] = drItem.getNumber(4);
					addCADV = true;
					if (ba[REM]) {
						toti[SPO] = drItem.getNumber(7);
						toti[SPOUSD] = drItem.getNumber(8);
						if (ba[CADV]) {
							if (ba[ISEXP]) {
								if (code.equals("ADVCLR")) {
									toti[CADVCLR] = toti[AMTUSD];
									addCADV = false;
								} else if (code.equals("ADVXFR")) {
									toti[CADVXFR] = toti[AMTUSD];
									addCADV = false;
								}
								toti[CADVREM] = toti[AMTUSD];
							} else
								toti[CADVCRTREM] = toti[AMTUSD];
						} else if (ba[MADV]) {
							if (ba[ISEXP]) {
								if (code.equals("ADVCLR"))
									toti[MADVCLR] = toti[AMTUSD];
								else if (code.equals("ADVXFR"))
									toti[MADVXFR] = toti[AMTUSD];
								toti[MADVREM] = toti[AMTUSD];
							} else
								toti[MADVCRTREM] = toti[AMTUSD];
						} else if (ba[PADV]) {
							if (ba[ISEXP]) {
								if (code.equals("ADVCLR"))
									toti[PADVCLR] = toti[AMTUSD];
								if (code.equals("ADVXFR"))
									toti[PADVXFR] = toti[AMTUSD];
								toti[PADVREM] = toti[AMTUSD];
							} else
								toti[PADVCRTREM] = toti[AMTUSD];
						} else if (ba[CARD]) {
							if (ba[ISEXP])
								toti[CRDREM] = toti[AMTUSD];
							else
								toti[CRDCRTREM] = toti[AMTUSD];
						} else if (ba[CASH]) {
							if (ba[ISEXP])
								toti[CASREM] = toti[AMTUSD];
							else
								toti[CASCRTREM] = toti[AMTUSD];
						} else if (ba[CPAY]) {
							if (ba[ISEXP])
								toti[CPDREM] = toti[AMTUSD];
							else
								toti[CPDCRTREM] = toti[AMTUSD];
						}
						addUnAllow(drItem, unallowList_, dTots2);
						if (codei.startsWith("SPO")) {
							toti[SPO]+=toti[AMT];
							toti[SPOUSD]+=toti[AMTUSD];
							spCalc = true;
						}
					} else if (ba[CADV]) {
						if (ba[ISEXP])
							toti[CADVNRE] = toti[AMTUSD];
						else
							toti[CADVCRTNRE] = toti[AMTUSD];
					} else if (ba[MADV]) {
						if (ba[ISEXP]) {
							if (code.equals("ADVCLR"))
								toti[MADVCLR] = toti[AMTUSD];
							toti[MADVNRE] = toti[AMTUSD];
						} else
							toti[MADVCRTNRE] = toti[AMTUSD];
					} else if (ba[PADV]) {
						if (ba[ISEXP])
							toti[PADVNRE] = toti[AMTUSD];
						else
							toti[PADVCRTNRE] = toti[AMTUSD];
					} else if (ba[CARD]) {
						if (ba[ISEXP])
							toti[CRDNRE] = toti[AMTUSD];
						else
							toti[CRDCRTNRE] = toti[AMTUSD];
					} else if (ba[CASH]) {
						if (ba[ISEXP])
							toti[CASNRE] = toti[AMTUSD];
						else
							toti[CASCRTNRE] = toti[AMTUSD];
					} else if (ba[CPAY]) {
						if (ba[ISEXP])
							toti[CPDNRE] = toti[AMTUSD];
						else
							toti[CPDCRTNRE] = toti[AMTUSD];
					}
					// The item hook gets the parent row, so subclasses can tell items from plain
					// rows.
					totalExp(drItem, dr, toti);
					tote[AMT] += toti[AMT];
					tote[AMTUSD] += toti[AMTUSD];
					tote[SPO] += toti[SPO];
					tote[SPOUSD] += toti[SPOUSD];
					tote[CADVCLR] += toti[CADVCLR];
					tote[CADVXFR] += toti[CADVXFR];
					tote[CADVREM] += toti[CADVREM];
					tote[CADVCRTREM] += toti[CADVCRTREM];
					tote[MADVCLR] += toti[MADVCLR];
					tote[MADVREM] += toti[MADVREM];
					tote[MADVCRTREM] += toti[MADVCRTREM];
					tote[MADVXFR] += toti[MADVXFR];
					tote[PADVCLR] += toti[PADVCLR];
					tote[PADVXFR] += toti[PADVXFR];
					tote[PADVREM] += toti[PADVREM];
					tote[PADVCRTREM] += toti[PADVCRTREM];
					tote[CRDREM] += toti[CRDREM];
					tote[CRDCRTREM] += toti[CRDCRTREM];
					tote[CASREM] += toti[CASREM];
					tote[CASCRTREM] += toti[CASCRTREM];
					tote[CPDREM] += toti[CPDREM];
					tote[CPDCRTREM] += toti[CPDCRTREM];
					tote[CADVNRE] += toti[CADVNRE];
					tote[CADVCRTNRE] += toti[CADVCRTNRE];
					tote[MADVNRE] += toti[MADVNRE];
					tote[MADVCRTNRE] += toti[MADVCRTNRE];
					tote[PADVNRE] += toti[PADVNRE];
					tote[PADVCRTNRE] += toti[PADVCRTNRE];
					tote[CRDNRE] += toti[CRDNRE];
					tote[CRDCRTNRE] += toti[CRDCRTNRE];
					tote[CASNRE] += toti[CASNRE];
					tote[CASCRTNRE] += toti[CASCRTNRE];
					tote[CPDNRE] += toti[CPDNRE];
					tote[CPDCRTNRE] += toti[CPDCRTNRE];
					if (ba[CARD]) 
						cardAdd(multi, crd, drItem, ba[ISEXP] ? toti[CRDREM] : toti[CRDCRTREM]);
					if (ba[CADV] && addCADV)
						cardAdd(multi, crd, drItem, ba[ISEXP] ? toti[CADVREM] : toti[CADVCRTREM]);
						
					tote[CASADV]+=toti[CASADV];
					tote[CRDADVCRY] += toti[CRDADVCRY];
					// Item receipts are counted only under advance or ADC parents; the parent
					// row's own flags were already counted above.
					if ((TccBase.isAdvance(code) || code.equals("ADC"))
						&& drItem.getText(16).equals(GPanel.YES)) {
						recreq += 1.0;
						if (drItem.getText(17).equals(GPanel.YES))
							recsub_++;
					}						
					// While creating, each item gets its original amounts stamped, and its date
					// widens the report range.
					if (fCreating) {
						setOrig(drItem, toti, user);
						
						double date = drItem.getNumber(2);
						if (date < startdate) 
							startdate = date;
						if (date > enddate) 
							enddate = date;
					}
				}
			}

			// For an ADC row, the whole USD amount counts as a cash advance.
			if (code.equals("ADC")) tote[CASADV]=tote[AMTUSD];
			// Rolls this row's slots into t_. Each combined type total is REM plus NRE, and the
			// negative CRT amounts are summed separately.
			tot[TOTCADVCLR] += tote[CADVCLR];
			tot[TOTCADVXFR] += tote[CADVXFR];
			tot[TOTCADVREM] += tote[CADVREM];
			tot[TOTCADVNRE] += tote[CADVNRE];
			tot[TOTCADV] += tote[CADVREM] + tote[CADVNRE];
			tot[TOTMADVCLR] += tote[MADVCLR];
			tot[TOTMADVXFR] += tote[MADVXFR];
			tot[TOTMADVREM] += tote[MADVREM];
			tot[TOTMADVNRE] += tote[MADVNRE];
			tot[TOTMADV] += tote[MADVREM] + tote[MADVNRE];
			tot[TOTPADVCLR] += tote[PADVCLR];
			tot[TOTPADVXFR] += tote[PADVXFR];
			tot[TOTPADVREM] += tote[PADVREM];
			tot[TOTPADVNRE] += tote[PADVNRE];
			tot[TOTPADV] += tote[PADVREM] + tote[PADVNRE];
			tot[TOTCADVCRTREM] += tote[CADVCRTREM];
			tot[TOTCADVCRTNRE] += tote[CADVCRTNRE];
			tot[TOTCADVCRT] += tote[CADVCRTREM] + tote[CADVCRTNRE];
			tot[TOTMADVCRTREM] += tote[MADVCRTREM];
			tot[TOTMADVCRTNRE] += tote[MADVCRTNRE];
			tot[TOTMADVCRT] += tote[MADVCRTREM] + tote[MADVCRTNRE];
			tot[TOTPADVCRTREM] += tote[PADVCRTREM];
			tot[TOTPADVCRTNRE] += tote[PADVCRTNRE];
			tot[TOTPADVCRT] += tote[PADVCRTREM] + tote[PADVCRTNRE];
			tot[TOTCASREM] += tote[CASREM];
			tot[TOTCASNRE] += tote[CASNRE];
			tot[TOTCAS] += tote[CASREM] + tote[CASNRE];
			tot[TOTCASCRTREM] += tote[CASCRTREM];
			tot[TOTCASCRTNRE] += tote[CASCRTNRE];
			tot[TOTCASCRT] += tote[CASCRTREM] + tote[CASCRTNRE];
			tot[TOTCRDREM] += tote[CRDREM];
			tot[TOTCRDNRE] += tote[CRDNRE];
			tot[TOTCRD] += tote[CRDREM] + tote[CRDNRE];
			tot[TOTCRDCRTREM] += tote[CRDCRTREM];
			tot[TOTCRDCRTNRE] += tote[CRDCRTNRE];
			tot[TOTCRDCRT] += tote[CRDCRTREM] + tote[CRDCRTNRE];
			// TOTREM and TOTNRE include both signs across all types; TOTEXP holds the non-negative
			// part and TOTCRT the negative part.
			tot[TOTREM] += tote[CRDREM] + tote[CRDCRTREM]
				+ tote[CASREM] + tote[CASCRTREM] + tote[CPDREM] + tote[CPDCRTREM]
				+ tote[CADVREM] + tote[CADVCRTREM] + tote[MADVREM]
				+ tote[MADVCRTREM] + tote[PADVREM] + tote[PADVCRTREM];
			tot[TOTNRE] += tote[CRDNRE] + tote[CRDCRTNRE]
				+ tote[CASNRE] + tote[CASCRTNRE] + tote[CPDNRE] + tote[CPDCRTNRE]
				+ tote[CADVNRE] + tote[CADVCRTNRE] + tote[MADVNRE]
				+ tote[MADVCRTNRE] + tote[PADVNRE] + tote[PADVCRTNRE];
			tot[TOTCPD] += tote[CPDREM] + tote[CPDCRTREM]
				+ tote[CPDNRE] + tote[CPDCRTNRE];
			tot[TOTEXP] += tote[CRDREM] + tote[CRDNRE] + tote[CASREM]
				+ tote[CASNRE] + tote[CPDREM] + tote[CPDNRE] + tote[CADVREM]
				+ tote[CADVNRE] + tote[MADVREM] + tote[MADVNRE] + tote[PADVREM] + tote[PADVNRE];
			tot[TOTCRT] += tote[CRDCRTREM] + tote[CRDCRTNRE] + tote[CASCRTREM]
				+ tote[CASCRTNRE] + tote[CPDCRTREM] + tote[CPDCRTNRE] + tote[CADVCRTREM]
				+ tote[CADVCRTNRE] + tote[MADVCRTREM] + tote[MADVCRTNRE]
				+ tote[PADVCRTREM] + tote[PADVCRTNRE];
			tot[TOTADVCLR] += tote[CADVCLR] + tote[MADVCLR] + tote[PADVCLR];
			tot[TOTCASADV] += tote[CASADV];
			tot[TOTCRDADVCRY] += tote[CRDADVCRY];
			tot[TOTSPO] += tote[SPO];
			tot[TOTSPOUSD] += tote[SPOUSD];
			if (fCreating) {
				setOrig(dr, tote, user);
				double date = dr.getNumber(2);
				if (date < startdate) 
					startdate = date;
				if (date > enddate) 
					enddate = date;
				
				// The spouse columns are cleared after being read, so they count in this pass but
				// not in later ones, unless spouse amounts are entered per expense.
				if (!fItemSpouse) {
					dr.setNumber(7, 0.0);
					dr.setNumber(8, 0.0);
				}
			}
		}
		// The reported total is every bucketed amount, reimbursable or not, rounded to the
		// currency decimals.
		tot[TOTRPT] = tot[TOTREM] + tot[TOTNRE];
		tot[TOTRPT] = GUtil.round(tot[TOTRPT], dec_);

		GRow theAdv_ = G.data.getRow("ADV");
		count = theAdv_.count();
		// Column 1 of each ADV row joins the ADC amounts, and then the MADV and PADV totals are
		// added too.
		for (i=0; i<count; i++) 
			tot[TOTCASADV] += theAdv_.getRow(i).getNumber(1);
		tot[TOTCASADV] = tot[TOTCASADV] + tot[TOTMADV] + tot[TOTPADV];
		// TOTREM becomes the net amount: for TOTRPT 500, TOTNRE 100, TOTCPD 0 and TOTCASADV 150,
		// TOTADJ is 250 and TOTREM is 250.
		tot[TOTADJ] = tot[TOTCASADV] + tot[TOTNRE] + tot[TOTCPD];
		tot[TOTREM] = tot[TOTRPT] - tot[TOTADJ];
		// With NEGBILL set to E, negative card balances are moved into the adjustment column
		// before both card sums are taken.
		if (G.vars.getText("NEGBILL").equals("E"))
			cardAdjustNegs(crd);
		tot[TOTCRDADJ] = cardSum(crd, 2);
		tot[TOTPCD] = cardSum(crd, 1);
		
		// The due amount is the net minus the card-paid amounts and the MADV clearings: with
		// TOTREM 250, TOTPCD 80 and TOTMADVCLR 0, TOTDUE is 170.
		double due = tot[TOTREM] - tot[TOTPCD] - tot[TOTMADVCLR];
		tot[TOTDUE] = GUtil.round(due, dec_);
		// When _WEEK has values, its first and last values set the range instead of the expense
		// dates; with no dates and no _WEEK values, today is used for both.
		if (fCreating) {
			GRow gr = G.data.getRow("_WEEK");
			count = gr.count();
			if (count > 0) {
				startdate = gr.getNumber(0);
				enddate = gr.getNumber(count-1);
			}
			else if (startdate == 99999) 
				startdate = enddate = G.today();
				
			tot[TOTSDATE] = startdate;
			tot[TOTEDATE] = enddate;
		}
		// The subclass sees the final totals and dates before the CLM row is written.
		totalEnd(tot);

		if (fCreating) {
			// A blank column 29 is filled from GUtil.getWho: 4 gives P, 16384 gives S, 16 gives D,
			// and any other value gives E.
			if (grGen_.getText(29).trim().length() == 0) {
				String s = "E";
				int who =GUtil.getWho();
				if (who==4)
					s="P";
				else if (who==16384)
					s="S";
				else if (who==16)
					s="D";
				grGen_.setText(29, s);
			}
			
			grGen_.setNumber(14, tot[TOTCADVXFR]);
			grGen_.setNumber(26, tot[TOTEXP]);
			grGen_.setNumber(27, tot[TOTCRT]);
			grGen_.setDate(5, tot[TOTSDATE]);
			grGen_.setDate(6, tot[TOTEDATE]);
			grGen_.setNumber(8, tot[TOTRPT]);
			// Column 9 receives the reported total unless getWho returns 32.
			if (GUtil.getWho()!=32)
				grGen_.setNumber(9, tot[TOTRPT]);
			grGen_.setNumber(24, tot[TOTCPD]);
			grGen_.setNumber(10, tot[TOTCASADV]);
			grGen_.setNumber(11, tot[TOTNRE]);
			grGen_.setNumber(12, tot[TOTREM]);
			grGen_.setNumber(13, tot[TOTPCD]);
			grGen_.setNumber(28, tot[TOTCRDADJ]);
			grGen_.setNumber(22, tot[TOTADVCLR] + tot[TOTCADVCLR]);
			if (spCalc)
				grGen_.setNumber(23, tot[TOTSPOUSD]);
		}
		// A due amount of zero or more is stored in column 15 and the DUE receipt is removed, even
		// when not creating.
		if (tot[TOTDUE] >=0) {
			if (fCreating) {
				grGen_.setNumber(15, tot[TOTDUE]);
				grGen_.setNumber(16, 0.0);
			}
			TccBase.deleteReceipt("DUE", null);
			
		} else if (fCreating) {
			// When deductPay is false, a negative due is stored as a positive amount in column 16
			// with a DUE receipt line: a due of -30 with 2 decimals stores 30 and shows "30.00".
			// Otherwise the negative due stays in column 15.
			if (!deductPay()) {
				grGen_.setNumber(16, Math.abs(tot[TOTDUE]));
				grGen_.setNumber(15, 0.0);
				TccBase.setReceipt("DUE", 
					new String[] { G.gs("CPT"), GUtil.format(-1 * tot[TOTDUE], dec_) }, true, null);
			} else {
				grGen_.setNumber(15, tot[TOTDUE]);
				grGen_.setNumber(16, 0.0);
			}
		}
		if (TccPerDiem.on_)TccPerDiem.addExcess(unallowList_, dTots2);

		int x;
		// Every receipt counts as required, and those flagged YES in column 1 are added to the
		// submitted count.
		GRow rec = TccBase.getReceipts();
		cnt = rec.count();
		for (x=0; x<cnt; x++) 
			if (rec.getRow(x).getText(1).equals(GPanel.YES)) recsub_++;
		
		grGen_.setNumber(30, recreq + cnt);
		grGen_.setNumber(31, recsub_);
	}	

	/**
	 * Clears every flag, then sets REM when column 13 is REIM and one payment flag from column 21.
	 * Any unrecognized or blank type counts as CASH, and ISEXP is set when column 4 is zero or
	 * more, so a zero amount counts as an expense.
	 */
	private void getTypes(GRow gr, boolean[] ba) {
		for (int i=0; i<ba.length; i++) ba[i] = false;
		ba[REM] = gr.getText(13).equals("REIM");
		String s = gr.getText(21);
		if (s.equals("CARD")) ba[CARD] = true;
		else if (s.equals("CPAID")) ba[CPAY] = true;
		else if (s.equals("CADV")) ba[CADV] = true;
		else if (s.equals("MADV")) ba[MADV] = true;
		else if (s.equals("PADV")) ba[PADV] = true;
		else ba[CASH] = true;
		ba[ISEXP] = gr.getNumber(4) >= 0;
	}
	/**
	 * A null colour or bold argument leaves that column blank, giving a white, normal-weight line.
	 */
	protected void sendOut(GRow out, String lab, double amt) {
		sendOut(out, lab, amt, null, null, null, 0);
	}
	protected void sendOut(GRow out, String lab, double amt, 
		String cyn, String byn) {
		sendOut(out, lab, amt, cyn, byn, null, 0);
	}
	/**
	 * Zero amounts are dropped unless showZeros is on; the value is formatted to the currency
	 * decimals.
	 */
	protected void sendOut(GRow out, String lab, double amt, 
		String cyn, String byn, String btext, int bmsg) {
		if (amt == 0 && showZeros_ == false) return;
		GRow gr = new GRow();
		gr.setText(LN_LABEL, lab);
		gr.setText(LN_VALUE, GUtil.format(amt, dec_));
		if (cyn != null) gr.setText(LN_COLOR, cyn);
		if (byn != null) gr.setText(LN_BOLD, byn);
		if (btext != null) { gr.setText(LN_BUTTON, btext); gr.setNumber(LN_BUTTONMSG, bmsg); }
		out.addRow(gr);
	}
	protected void showZeros(boolean v) {
		showZeros_ = v;
	}
	protected boolean canAdjust() { return fAdjust_ && GUtil.isCreating(); }
	/**
	 * Returns false when there are no card rows. Otherwise it compares the card-paid total with
	 * the net reimbursable total after rounding both. It returns true when the card total is
	 * lower, or when they are equal and either fLower_ is set or some card row has an adjustment.
	 * With TOTPCD 80 and TOTREM 250, it returns true.
	 */
	protected boolean shouldAdjust() {
		if (G.data.getRow("CRD").count() == 0) return false;
		return 
			(GUtil.round(t_[TOTPCD], dec_) < GUtil.round(t_[TOTREM], dec_) ||
			GUtil.round(t_[TOTPCD], dec_) == GUtil.round(t_[TOTREM], dec_) && fLower_)
			|| (GUtil.round(t_[TOTPCD], dec_) == GUtil.round(t_[TOTREM], dec_) && 
				cardSum(G.data.getRow("CRD"),2) > 0);
	}
	/**
	 * For getWho 1, 16384 or 16, it copies the computed amounts into columns 5 and 6. For any
	 * other value, it stamps the user into column 11 when column 3 differs from column 5.
	 */
	private void setOrig(GRow gr, double[] tot, String user) {
		int who = GUtil.getWho(); 
		double amt=gr.getNumber(5);
		double amtusd=gr.getNumber(6);
				
		if (who == 1 || who == 16384 || who == 16) {
			gr.setNumber(5, tot[AMT]);
			gr.setNumber(6, tot[AMTUSD]);
		} else {
			if (!(gr.getNumber(3) == gr.getNumber(5)))  
				gr.setText(11, user);
		}
	}
}
