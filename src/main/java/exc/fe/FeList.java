/*
 * Drives the main form-list window: getMenuBar builds the menus and sets user_, userid_, profile_
 * and hasMany_, then onStart builds the toolbar, two tabs, view combo and list and fills drData
 * from the work list, archive results and disk drafts. loadList filters drData into lst1 by tab,
 * status filter and age limit, and setButtonsEnabled gates actions on the selected line. Each
 * action becomes an onChange message id, and ids chain: opening a server form runs 201, 203, 1302,
 * 1305, and the launched form calls back 1303 and 1304. Menu items and user data set by getMenuBar
 * are read later, so it must run before onStart.
 */
package exc.fe;

import com.ms.security.PermissionID;
import com.ms.security.PolicyEngine;

import exc.client.GHost;
import exc.com.GRow;
import exc.com.GUtil;
import exc.com.GVector;
import exc.com.WCBufferedStream;
import exc.com.WCDate;
import exc.gx.G;
import exc.gx.GCombo;
import exc.gx.GList;
import exc.gx.GMessage;
import exc.gx.GPanel;
import exc.gx.GTabs;
import exc.gx.GToolButton;
import exc.gx.GToolbar;
import exc.gx.GVar;
import exc.gx.GXFrame;
import exc.gx.GXItem;
import exc.tea.TccBase;

import java.awt.Color;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.MenuShortcut;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.io.IOException;
import java.net.URL;

import netscape.security.PrivilegeManager;

public class FeList extends GPanel {

	private static final int NONE = 0;
	private static final int DISK = 1;
	private static final int SERVER = 2;

	/**
	 * Field indexes of the list rows held in drData, as filled by work2List; L_OPENED is filled
	 * later by loadList and setNew, and L_WORKREF keeps the source work-list row so case 551 can
	 * replace it after a cancel.
	 */
	public static final int L_DATE = 0;
	public static final int L_NAME = 1;
	public static final int L_STATUS = 2;
	public static final int L_OWNER = 3;
	public static final int L_FORMABBRV = 4;
	public static final int L_FORMID = 5;
	public static final int L_EMPID = 6;
	public static final int L_WHO = 7;
	public static final int L_ACCESS = 8;
	public static final int L_EXTRADATA = 9;
	public static final int L_WORKREF = 10;
	public static final int L_OPENED = 11;
	public static final int L_WHOE = 12;
	public static final int L_CMT = 13;
	public static final int L_POOLID = 14;
	public static final int L_STATUSCODE = 15;

	/**
	 * Field indexes of work-list and CONTROL rows; W_CUSTOM holds a nested row whose fields use
	 * the WC_ indexes below.
	 */
	public static final int W_FORMID = 0;
	public static final int W_EMPID = 1;
	public static final int W_DATE = 2;
	public static final int W_CUSTOM = 3;

	public static final int WC_NAME = 0;
	public static final int WC_WHOE = 1;
	public static final int WC_CMT = 2;

	public static final int W_STATUS = 4;
	public static final int W_FORMTYPE = 5;

	public static final int W_FIRST = 6;
	public static final int W_MIDDLE = 7;
	public static final int W_LAST = 8;
	public static final int W_ACCESS = 9;
	public static final int W_WHO = 10;
	public static final int W_EXTRADATA = 11;
	public static final int W_POOLID = 14;
	public static final int W_PREPID = 15;
	public static final int W_SUBID = 16;
	public static final int W_DEID = 17;

	public static final int C_NAME = 0;
	public static final int C_PURPOSE = 1;
	public static final int C_FORMTYPE = 2;

	public static final int C_FIRST = 3;
	public static final int C_MIDDLE = 4;
	public static final int C_LAST = 5;

	/**
	 * Passed as obj3 to onChange case 550, which turns them into host operation 5 (delete) or 4
	 * (cancel).
	 */
	static private final int ACT_DELETE = 0;
	static private final int ACT_CANCEL = 1;

	private GList lst1 = null;
	static private final int cyCell = 18;

	private GRow drData = null;
	private GRow grOpen = null;
	private GRow prep = null;

	/**
	 * Reused by getListColor for every line; only index 5, the status column, is ever written, so
	 * the other cells stay null.
	 */
	private Color[] sa;
	/**
	 * Both arrays are indexed by tab number 0 or 1; -1 means no sort recorded yet, and sortOnLast
	 * then sorts column 0 with false.
	 */
	private int[] lastSort_ = { -1, -1 };
	private boolean[] lastOrder_ = { false, false };

	private String ALL = G.gs_("ALL");
	private String userid_ = null;
	private GRow user_ = null;
	private GRow profile_ = null;

	private GToolButton fOpen = null;
	private GToolButton fStatus = null;
	private GToolButton fNew = null;

	private GToolButton fPrepFor = null;
	private GToolButton fSubFor = null;
	private GToolButton fPrint = null;

	private String repname_ = null;
	private String prep_ = "P";
	private GMessage mm;

	/**
	 * Status label that loadList compares with L_STATUS; null (chosen by the ALL entry) shows
	 * every status of the tab.
	 */
	private String filter_ = null;
	private boolean fDoSort_ = true;
	private boolean fNew_ = false;
	/**
	 * Reply stored by case 555 and read right after a modal pop returns, as in promptFor and cases
	 * 297, 700, 1301 and 1320.
	 */
	private String fAns_ = null;

	private FeDe fede_ = null;
	private int who_ = 0;
	private FeForms feForms_ = null;

	private int sesop_;
	private boolean fDiskForm_;

	private GHost host_ = null;
	/**
	 * rc_, err_, text1_ and text2_ carry the outcome and message texts from case 550 to case 551,
	 * because a server request runs only after the progress popup posts 551.
	 */
	private int rc_;
	private String err_ = null;
	private String text1_ = null;
	private String text2_ = null;
	private GMessage apop_ = null;

	private MenuItem meNotify_ = null;
	private MenuItem meCancel_ = null;
	private MenuItem meDelete_ = null;
	private MenuItem mePrint_ = null;
	private MenuItem meStatus_ = null;
	private MenuItem meOpen_ = null;
	private MenuItem meNew_ = null;
	private MenuItem meOptions_ = null;
	private MenuItem meLists_ = null;
	private MenuItem meReset_ = null;
	private MenuItem meLog_ = null;
	private MenuItem meExport_ = null;
	private MenuItem meEView_ = null;
	private MenuItem meAdv_ = null;
	private MenuItem meCard_ = null;

	/**
	 * Filled by regMenu; setButtonsEnabled enables every registered item only when a line is
	 * selected. getMenuBar registers at most seven items, within the ten slots.
	 */
	private MenuItem[] me1_ = new MenuItem[10];
	private int me1Count;

	private GPanel fearq_ = null;
	private GRow arqlist_ = null;

	private String org_ = null;
	private String launch_ = null;
	private Frame frame_ = null;

	private GCombo cview_ = null;
	private boolean fGetPrefill_ = false;

	public static String CANC = null;
	public static String DELT = null;

	/**
	 * viewsids_, views_, viewsf_ and viewsc_ are parallel and share one index. An empty id hides
	 * the view from setPage and the View menu. viewsf_ names the tab a status belongs to: 0 or 1,
	 * 2 for either tab depending on ownership (see showItem), and -1 only for the ALL entry.
	 */
	private String[] viewsids_ = { "~~~", "ACTV", "APPR", "ARCH", "AUDS",
			"CANC", "COMP", "COPY", "DRFT", "PAID", "PREP", "REJC", "SUBM" };
	private String[] views_ = { ALL, GUtil.ACTV, GUtil.APPR, GUtil.ARCH,
			GUtil.AUDS, GUtil.CANC, GUtil.COMP, GUtil.COPY, GUtil.DRFT,
			GUtil.PAID, GUtil.PREP, GUtil.REJC, GUtil.SUBM } ;
	private int[] viewsf_ = { -1, 1, 1, 2, 1, 0, 2, 1, 0, 0, 0, 2, 0 };
	private Color[] viewsc_ = {
		null,
		Color.red,
		Color.blue.darker(),
		null, 
		null, 
		null, 
		Color.green.darker().darker(), 
		null,
		Color.magenta.darker().darker(),
		null, 
		null,
		Color.orange.darker(),
		Color.darkGray };
	/**
	 * Maximum age in days for each view index, read by loadList; -1 means no limit and the whole
	 * array is null when SYS@FLD_LIFE is empty.
	 */
	private int[] statf_ = new int[views_.length];

	private String[][] forms = null;

	/**
	 * Status labels joined into one string; canCancel and canDelete test a line's label with
	 * indexOf, so any label found inside the joined text passes.
	 */
	static private final String OK2CANCEL =
		GUtil.ACTV
			+ GUtil.APPR
			+ GUtil.PREP
			+ GUtil.REJC
			+ GUtil.SUBM;
	static private final String OK2DELETE =
		GUtil.ACTV
			+ GUtil.APPR
			+ GUtil.CANC
			+ GUtil.COMP
			+ GUtil.PAID
			+ GUtil.DRFT
			+ GUtil.PREP
			+ GUtil.REJC;
	static private final String OK2STATUS = GUtil.DRFT;

	/**
	 * Set by confirmClose; case 1304 reloads the work list once when it is set and the session is
	 * online, then clears it.
	 */
	static private boolean refresh_ = false;
	static private boolean print_ = false;

	private GRow local_ = null;
	private GRow open_ = null;
	private static Image[] im1={G.getImage("formc.gif"),G.getImage("formo.gif")};
	private static Image[] im2={G.getImage("ex2.gif")};
	private static Image[] im3={G.getImage("note3.gif")};
	private static String lastpid_=null;

	/**
	 * Maps a list column index to the drData field sortList sorts on. Columns are date, opened,
	 * L_WHOE, comment, name, status, owner, optional type and reference; without the type column
	 * onStart copies entry 8 into 7, so column 7, the reference, sorts by L_FORMID.
	 */
	private int[] FLDS_ =
		{ 0, L_OPENED, L_WHOE, L_CMT, L_NAME, L_STATUS, L_OWNER, L_FORMABBRV,
		L_FORMID };
	private GTabs tbs_=null;
	private int tabno_=0;
	private String[] tabLabs_={G.gs_("MFM"),G.gs_("WFD")};
	private String formName_=null;
	private String formStatus_=null;
	private String formKey_=null;
	private FeFormInt launcher_=null;
	private static boolean accum_=true;
	private boolean hasMany_=false;

	private static boolean need2reg_ = false;
	private static GToolButton fAdvance_ = null;
	private static GToolButton fCard_ = null;

	private static boolean advMonIsActive=false;
	private static boolean cardActive=false;
	private static String cardPic = "";
	private static int    CARD_DIGITS = 4 ;
	private boolean prepOn_=false;
	private boolean fBlock_=false;
	private boolean fBlock2_=false;

	private GToolButton fPDA_=null;
	private MenuItem mPDA_=null;
	private boolean pdaActive=true;

	public static boolean pdaOn=false;

	/**
	 * Stays Double.MAX_VALUE unless FAXACTDATE parses to a valid date in the constructor.
	 */
	private double faxActDate_=Double.MAX_VALUE;
	private String subRecType_ = "";
	private String faxDefCty_ = "";
	private String faxNum_ = "";
	private String faxCty_ = "";

	private GRow grSaveUData_ = null;
	private boolean isHelper_ = false ;
	private Frame hdFrame_ = null ;

	private String exprPath_ = null ;
	private String exprFile_ = null ;
	private GRow hdUser_ = null ;

	/**
	 * Constructor for FeList.
	 */
	public FeList() {
		super();
		setSize(0, 0);
		sa = new Color[9];

		for (int i = 0; i < statf_.length; i++) statf_[i] = -1;
		// SYS@FLD_LIFE holds label^days pairs separated by '~'; a pair such as X^30, where X is a
		// view label, sets statf_ at the index of X to 30. Pairs without exactly two parts, or
		// with an unknown label, are ignored.
		String[] tokens = GUtil.getTokens(G.vars.getText("SYS@FLD_LIFE"), '~');
		if (tokens[0].length() > 0) {
			for (int i = 0; i < tokens.length; i++) {
				String[] tokens1 = GUtil.getTokens(tokens[i], '^');
				if (tokens1.length == 2) {
					int k = findStat(tokens1[0]);
					if (k != -1) statf_[k] = (int)GUtil.str2num(tokens1[1]);
				}
			}
		}
		else {
			// An empty first token means no age limits, and loadList then skips its age test
			// entirely.
			statf_ = null;
		}

		// Each '~' separated status code in SYS@BLOCKSTATUS blanks the matching viewsids_ entry,
		// which hides that view from the combo and the View menu; unknown codes are ignored.
		String sr = G.vars.getText("SYS@BLOCKSTATUS");
		if (sr.length() > 0) {
			String[] tokens1 = GUtil.getTokens(sr,'~');
			for (int i = 0; i < tokens1.length;i++){
				int idx = GUtil.find(viewsids_, tokens1[i]);
				if (idx != -1) viewsids_[idx] = "";
			}
		}
		// The static toolbar buttons are cleared so a new instance does not see buttons from an
		// earlier one before onStart creates its own.
		fAdvance_=null;
		fCard_=null;
		fPDA_=null;
		G.clearObjects("exc.fe.FeForms");

		advMonIsActive = TccBase.advMonActive();
		cardActive = !G.vars.getText("CARD_WLIST").equals("N");
		faxActDate_=Double.MAX_VALUE;
		// FAXACTDATE must be exactly eight characters, four for the year, two for the month and
		// two for the day; any other length or an invalid date leaves faxActDate_ at MAX_VALUE.
		String datstr = G.vars.getText("FAXACTDATE").trim();
		if (datstr.length() == 8) {
			int y = GUtil.str2int(datstr.substring(0,4)) ;
			int m = GUtil.str2int(datstr.substring(4,6)) ;
			int d = GUtil.str2int(datstr.substring(6)) ;
			if (WCDate.isValidDate(y,m,d)) {
				faxActDate_=WCDate.getDate(y, m, d);
			}
		}
		subRecType_ = G.vars.getText("D:SUBRECTYPE").trim();
		faxDefCty_ = G.vars.getText("D:FAXDEFCTY").trim();
	}

	public void setProtect( boolean fprot ){
		//ignore setProtect
	}

	/**
	 * @see exc.gx.GPanel#onStart()
	 */
	public void onStart() {
		boolean fc = G.isUI(G.UI_CLASSIC);

		if (!fc) {
			setBackground(G.COLOR_DIALOG_BACKGROUND);
		}

		// A configured picture in the non-classic UI loses its ".gif" and gains "24.gif" unless it
		// already ends in "24": "card.gif" becomes "card", then "card24.gif", while "card24" stays
		// as it is with no extension.
		cardPic = setCardPic();
		if ( (cardPic == null) || cardPic.equals("") ) {
			cardPic = fc ? "card5.gif" : "card524.gif";
		}
		else {
			if (!fc) {
				int dot = cardPic.indexOf(".gif");
				if (dot >= 0) {
					cardPic = cardPic.substring(0,dot);
				}
				cardPic = cardPic.trim().endsWith("24") ? cardPic : cardPic + "24.gif";
			}
		}

		String dig = G.vars.getText("CARD_DIGITS") ;
		// Reset to 4 on every start, so a missing or non-positive CARD_DIGITS value never keeps an
		// earlier instance's count.
		CARD_DIGITS = 4 ;
		if ( (dig != null) &&  (GUtil.str2int(dig) > 0) ) {
			CARD_DIGITS = GUtil.str2int(dig) ;
		}


		// Slot 4 of local.pro is the flag that loadList sets to "Y" once tab 1 has had entries; it
		// is cleared here so each start decides again. Row 1 is the list of opened form ids used
		// for the L_OPENED column.
		local_ = GRow.loadFile("local.pro");
		local_.setText(4, "");
		open_ = local_.getRow(1);

		frame_ = G.getFrame(getPanel());
		host_ = G.getHost();
		apop_ = new GMessage(OMP, 4096);
		apop_.setPopClose(false);

		who_ = GUtil.getUWho();
		GToolbar tb1 = new GToolbar();

		// The New button posts 297 when who_ has bit 16 and 299 otherwise, the same choice
		// handleAction makes for the NEW menu command.
		int img = 297;
		if (isUser(16))
			img = 297;
		else
			img = 299;

		GToolButton bt = tb1.add(G.gs_("NEW"), img, G.gs_("NFM"),null, "new6_.gif");
		fNew = bt;
		// isUser(96) is true when who_ has bit 32 or bit 64, so those users, who value 0 and users
		// without the "U" right get a disabled New button.
		if (isUser(96) || GUtil.getUWho() == 0 || !G.hasRights("U"))
			bt.setEnabled(false);
		if ( fc ) {
			tb1.addSeparator();
		}
		fOpen =	tb1.add(G.gs_("OPN"), 201, G.gs_("OFM"),null, "open3_.gif");
		fPrint = tb1.add(G.gs_("PRT"),1600,G.gs_("PFM"),null, "print2_.gif");
		fStatus =
			tb1.add(G.gs_("STA"), 610, G.gs_("DFS"),null, "stat2_.gif");


		// fP records whether any PREP row has "P" or "S" in field 4, using the index of that text
		// in "PS" (0 or 1).
		boolean[] fP = new boolean[2];
		GRow prep = G.data.getRow("PREP").getRow(1);
		int imax = prep.count();
		if ( (imax > 0 && G.hasRights("U"))
			|| who_ == 4 || who_ == 16384) {
			for (int i = 0; i < imax; i++) {
				int k = "PS".indexOf(prep.getRow(i).getText(4));
				if (k != -1) fP[k] = true;
			}

			String sa = G.vars.getText("SYS@PREPARE");
			boolean toSep = true ;
			// The prepare button needs "P" in SYS@PREPARE and a matching PREP row, or who_ equal
			// to 4; for who 4 it posts 297, otherwise 700 with "P" as obj3, which case 700 reads
			// into prep_. toSep keeps the classic UI from getting two separators in a row.
			if ((sa.indexOf("P") != -1 && fP[0]) || who_ == 4) {
				if ( fc ) {
					tb1.addSeparator();
					toSep = false ;
				}
				fPrepFor =tb1.add(G.gs_("PRE"),who_==4?297:700, G.gs_("PFF"),"P", "prep2_.gif");
			}
			if ((sa.indexOf("S") != -1 && fP[1]) || who_ == 16384) {
				if (toSep && fc) {
					tb1.addSeparator();
				}
				fSubFor =tb1.add(G.gs_("SUF"), who_==16384?297:700, G.gs_("SFF"),"S", "sub2_.gif");
			}
		}

		if ( fc ) {
			tb1.addSeparator();
		}
		if (advMonIsActive) {
			fAdvance_ =
				tb1.add(G.gs("ADV047"), 888,
					G.gs("ADV077"),null, "miniadv.gif");
		}
		if (cardActive) {
			fCard_ = tb1.add(G.gs("CDA"), 889, G.gs("CDV"), null, cardPic);
		}

		if (pdaOn) {
			fPDA_ = tb1.add(G.gs("PDI"), 890, G.gs("PDT"), null, fc ? "minipda.gif" : "pda.gif");
		}
		bt = tb1.add(G.gs_("PRF"), 600, G.gs_("DPI"),null, "prof3_.gif");
		// The profile button is disabled offline and for users with the "R" right.
		if ((!GUtil.getOnline() || G.hasRights("R")))
			bt.setEnabled(false);

		tb1.add(G.gs_("HLP"),1500,G.gs_("HLP"),null, "help2_.gif");

		tbs_ = new GTabs();
		tbs_.setTabable(false);

		if (fc) {
			add(0,5,cx-4,0,tb1);

			int ty = tb1.bottom()+5;
			add(1,ty,cx-4,cy-ty-2-5,tbs_);
		}
		else {
			add(0,0,cx,0,tb1);
			int ty = tb1.bottom()+3;
			add(3,ty,cx-7,cy-ty-3,tbs_);
		}
		tbs_.add(tabLabs_[0], 450, 451,null, fc?"myform":null);
		tbs_.add(tabLabs_[1],450,452,null, fc?"minimag2" : null);
		int cx1;
		int ty;

		lst1 = new GList();
		lst1.setResize(65);
		lst1.setSort(true);
		lst1.setListColor(this);
		lst1.setBorder(fc? Color.black : G.COLOR_HILITE_BACK);
		lst1.saveAs(this, "FLIST", 4);

		cx1 = fc ? 70 : 60;
		lst1.addColumn(cx1, G.gs_("CRT"), 4).setTipText(G.gs_("DFW"));
		cx1=20;
		lst1.addColumn(15, G.gs_("LTO"), im1, false).setTipText(G.gs_("PP1"));
		cx1=20;
		lst1.addColumn(15, G.gs_("LTE"), im2, false).setTipText(G.gs_("FHE"));
		cx1=20;
		lst1.addColumn(15, G.gs_("LTC"), im3, false).setTipText(G.gs_("FHC"));
		lst1.addColumn(210, G.gs_("NM1")).setTipText(G.gs_("FN1"));

		cx1 = fc ? 70 : 60;
		lst1.addColumn(cx1, G.gs_("STA")).setTipText(G.gs_("FST"));
		lst1.addColumn(150, G.gs_("OWN")).setTipText(G.gs_("FOW"));
		cx1 = 100;
		// hasMany_ was set by getMenuBar from the form count, so the type column and the B_TY sort
		// exist only with more than one form.
		if (hasMany_) {
			lst1.addColumn(cx1, G.gs_("TYP")).setTipText(G.gs_("FTY"));
		}
		else {
			FLDS_[7] = FLDS_[8];
		}
		lst1.addColumn(cx1,G.gs_("REF")).setTipText(G.gs_("UFI"));
		// drData is filled in two steps, work-list rows (plus any archive rows) and then disk
		// drafts, before the list is shown.
		drData = new GRow();
		loadListData();
		loadDiskDrafts();

		// Selection and delete events from the list arrive as onChange cases 200 and 205.
		lst1.setMessage(200);
		lst1.setDeleteMessage(205);
		lst1.setVisible(false);
		if (fc) {
			ty = tb1.bottom()+31;
			add(8,ty,cx-18,cy-ty-9-5,lst1);
		}
		else {
			ty = tb1.bottom()+37;
			add(6,ty,cx-8,cy-ty-6,lst1);
		}

		GCombo cview = new GCombo();
		cview_=cview;
		cview.setResize(8);
		cview.forceTop();
		cview.setLabelc(G.gs_("VIE"));
		cview.setMessage(850, 850);
		cview.setEntry(false);

		if (fc) {
			add(cx - 105 - 30, tb1.top() + 3, 120, tb1.cy - 10, cview);
		}
		else {
			add(cx - 105 - 30, tb1.top() + 12, 120, 0, cview);
		}
		tb1.setIntObj(cview);
		// USER is registered from user_, and PROFILE from the copy of user_ made in getMenuBar.
		G.data.getRow("WRK").setRowType(false, true, false);
		G.data.setRow("USER", user_).setRowType(true, false, false);
		G.data.setRow("PROFILE", profile_).setRowType(false, true, false);
		// Seeding lastpid_ with the user's id means the first getPrefillAccum fetches prefill only
		// when fGetPrefill_ is set or the profile id differs.
		lastpid_=userid_;
		int ncnt=drData.count();
		// fAdvance_ is non-null here because the toolbar created it under the same advMonIsActive
		// test above.
		if (advMonIsActive) {
			if (isUser(1))resetForm(1, 1);
			getPrefillAccum();
			TccBase.reloadAdvMon();
			advMonIsActive=TccBase.advMonActive(profile_);
			fAdvance_.setVisible(advMonIsActive);
		}
		// The start tab is 1 when any row's status code occurs in "/ACTV/AUDS/" or who_ has bit 32
		// or 64; with no such row and neither bit, the scan ends with idx equal to ncnt and tab 0
		// is used.
		String sa = "/ACTV/AUDS/";
		int idx;
		for(idx=0;idx<ncnt;idx++) {
			if (sa.indexOf(drData.getRow(idx).getText(L_STATUSCODE)) != -1){
				break;
			}
		}
		fDoSort_ =false;
		tabno_=(idx==ncnt&&!isUser(32)&&!isUser(64))?0:1;
		// Tab 1 starts with a recorded sort that sortOnLast applies, using L_FORMID as the column
		// index and true as the direction.
		if (tabno_==1){
			lastSort_[1]=L_FORMID;
			lastOrder_[1]= true;
		}
		tbs_.setTab(tabno_, true);

		lst1.setVisible(true);
		if (need2reg_)postMessage(600);
	}
	/**
	 * Rebuilds the View combo for tab i: ALL, then every unblocked view whose viewsf_ is i or 2.
	 * For tab 0 that is ARCH, CANC, COMP, DRFT, PAID, PREP, REJC and SUBM; for tab 1 it is ACTV,
	 * APPR, ARCH, AUDS, COMP, COPY and REJC. The combo is reset to ALL.
	 */
	private void setPage(int i){
		GCombo cmb = cview_;
		cmb.removeAll();
		cmb.add(views_[0]);
		for(int j=0;j<viewsf_.length;j++){
			int k = viewsf_[j];
			if ((k==i||k==2)&&viewsids_[j].length()>0){
				cmb.add(views_[j]);
			}
		}
		cmb.setRows(cmb.count());
		cmb.setText(views_[0]);
	}

	/**
	 * Converts a work-list or CONTROL row into a list row. L_STATUS gets the display label and
	 * L_STATUSCODE the raw code. L_WHOE is "0" when the WC_WHOE bits overlap W_WHO, e.g. 4 and 5
	 * give 4, so "0"; otherwise it is empty. L_CMT keeps only the value "0".
	 */
	public GRow work2List(GRow r) {
		GRow d = new GRow();
		GRow prof = r.getRow(W_CUSTOM);
		d.setDate(L_DATE, r.getDate(W_DATE));
		d.setText(L_NAME, prof.getText(WC_NAME));
		String sa = r.getText(W_STATUS);
		d.setText(L_STATUS, GUtil.getFormStatus(sa));
		d.setText(L_STATUSCODE, sa);
		d.setText(L_OWNER, FeProfile.getFullName(r, W_FIRST));
		d.setText(L_FORMABBRV, FeControl.getFormA(r.getText(W_FORMTYPE)));
		d.setText(L_FORMID, r.getText(W_FORMID));
		d.setText(L_EMPID, r.getText(W_EMPID));
		double acc = r.getNumber(W_WHO);
		d.setNumber(L_WHO, acc);
		d.setNumber(L_ACCESS, r.getNumber(W_ACCESS));
		d.setText(L_EXTRADATA, r.getText(W_EXTRADATA));
		d.setText(L_WHOE,
			((int) prof.getNumber(WC_WHOE) & (int) acc) >0?"0":"");
		sa = prof.getText(WC_CMT);
		if (!sa.equals("0")) sa = "";
		d.setText(L_CMT, sa);
		d.setRow(L_WORKREF, r);
		d.setText(L_POOLID, r.getText(W_POOLID));
		return d;
	}

	/**
	 * The local who_ here is a mask, not the field: who 16, 32 or 64 is used as it is, any other
	 * value becomes 16399, whose bits are 1, 2, 4, 8 and 16384. A work-list row is kept when its
	 * W_WHO bits overlap the mask.
	 */
	private void loadListData() {
		GRow wl = G.data.getRow("WORKLIST");
		int cnt=wl.count();
		int who = GUtil.getUWho();
		int who_=0;
		switch (who){
			case 16:
			case 32:
			case 64:
				who_=who;
				break;
			default:
				who_=16399;
				break;
		}

		for (int i = 0; i < cnt; i++) {
			GRow d = wl.getRow(i);
			if ((who_&(int)d.getNumber(W_WHO))>0)
				drData.add(work2List(d));
		}
		// Archive rows from case 901 are added without the mask test; arqlist_ is null until an
		// archive search has run.
		if (arqlist_ == null) return;
		for (int i = 0, mx = arqlist_.count(); i < mx; i++) {
			drData.add(work2List(arqlist_.getRow(i)));
		}
	}
	/**
	 * Removes the selected line from drData by object identity and from the list, so the two stay
	 * in step.
	 */
	public void deleteOpen() {
		int k = lst1.getSelectedIndex();
		if (k != -1) {
			int l = drData.find((GRow) lst1.getSelectedObject());
			if (l != -1) {
				drData.delete(l);
			}
			lst1.delete(k);
		}
	}
	/**
	 * Rebuilds the list from drData for the current tab and returns per-tab counts. Each row is
	 * dropped by the age limit, sent to the other tab (r 1), hidden by the status filter (r 2) or
	 * shown (r 0); only r 0 and r 1 are counted, so the counts ignore the filter.
	 */
	private int[] loadList(boolean fSort) {
		int[] cnt = new int[2];
		cnt[0] = 0;
		cnt[1] = 0;
		int dcnt = drData.count();
		lst1.removeAll();
		String sfil = filter_;
		double td = G.today();
		GRow ids = new GRow();
		for (int i = 0; i < dcnt; i++) {
			GRow rd = drData.getRow(i);
			String id = rd.getText(L_FORMID);
			ids.addText(id);
			int r;
			String sa = rd.getText(L_STATUS);
			if (statf_ != null) {
				int k = findStat(sa);
				if (k != -1 && statf_[k] != -1) {
					double idt = Math.floor(rd.getNumber(L_DATE));
					// Rows at or past their status age limit are skipped and counted on neither
					// tab; with a 30 day limit, a row dated 30 days before today gives 30 >= 30
					// and is dropped.
					if (td - idt >= statf_[k]) {
						continue;
					}
				}
			}
			r = 0;
			int idx = tabno_;
			if (!showItem(rd))
				r = 1;
			else if (sfil != null && !sfil.equals(sa))
				r = 2;
			if (r == 1){
				idx=(idx==0?1:0);
			}
				if (r < 2)
					cnt[idx]++;
				if (r > 0)
					continue;
			// A row shows as opened when its form id is in open_.
			rd.setText(L_OPENED, findText(open_, id) == -1 ? "0" : "1");
			lst1.add(formatLine(rd), rd);
		}
		if (fSort) {
			sortOnLast();
		}

		// Tab 1 is removed while it has no rows unless the local flag says it once had rows or
		// who_ is 32 or 64; once it has rows the tab is re-added and the flag set to "Y". For who
		// 32 or 64 tab 0 is removed whenever both tabs exist.
		boolean fprep=(who_==32||who_==64);
		boolean fadd = local_.getText(4).equals("Y");
		if (cnt[1] == 0) {
			if (!fadd && !fprep) {
				tbs_.delete(1);
			}
		}
		else {
			if (tbs_.count() == 1) {
				tbs_.add(tabLabs_[1],450,452,null,"minimag2");
				tbs_.repaint();
			}
			local_.setText(4, "Y");
		}
		if (tbs_.count() == 2 && fprep){
			tbs_.delete(0);
		}
		return cnt;
	}

	/**
	 * Decides whether a row belongs to the current tab from viewsf_ of its status; for value 2 the
	 * row goes to tab 0 when its L_EMPID equals the user's field 3, ignoring case, and to tab 1
	 * otherwise. An unknown status belongs to neither tab.
	 */
	private boolean showItem(GRow rd) {
		boolean r = false;
		int idx = tabno_;
		int l = findStat(rd.getText(L_STATUS));
		if (l != -1) {
			int s = viewsf_[l];
			if (s == idx)
				r = true;
			else if (s == 2) {
				boolean amU = rd.getText(L_EMPID).equalsIgnoreCase(user_.getText(3));
				r = (amU&&idx==0)||(!amU&&idx==1);
			}
		}
		return r;
	}

	/**
	 * Prunes open_ to form ids still in drData and drops repeats, walking from the end so
	 * deletions do not shift unvisited entries. With A and B in drData, [A, B, A] keeps A at index
	 * 2 and B at 1, then deletes the A at 0, leaving [B, A].
	 */
	private void cleanUp() {
		int cnt = drData.count();
		GRow ids = new GRow();
		for (int i = 0; i < cnt; i++)
			ids.addText(drData.getRow(i).getText(L_FORMID));
		int ocnt = 0;
		int mx = open_.count();
		String[] fs = new String[mx];
		for (int i = mx - 1; i >= 0; i--) {
			String id = open_.getText(i);
			if (findText(ids, id) != -1) {
				int k = 0;
				for (; k < ocnt; k++) {
					if (fs[k].equals(id)) {
						open_.delete(i);
						break;
					}
				}
				if (k == ocnt) {
					fs[ocnt++] = id;
				}
			}
			else
				open_.delete(i);
		}
	}
	/**
	 * Returns the last index whose text equals key, or -1.
	 */
	private int findText(GRow d, String key) {
		for(int i = d.count()-1; i >= 0; i--) {
			if (d.getText(i).equals(key)) return i;
		}
		return -1;
	}

	/**
	 * @see exc.gx.GXItem#onOpen()
	 */
	public boolean onOpen() {
		// Sorting is deferred to the first open when fDoSort_ is set; FeForms is created lazily
		// here, before checkSelect and setButtonsEnabled run.
		TccBase.reloadAdvMon();
		if (fDoSort_) {
			sortOnLast();
			fDoSort_ = false;
			lst1.setVisible(true);
		}
		setCursor(lst1);
		if (feForms_==null)
			feForms_=(FeForms)G.createObject("exc.fe.FeForms");
		checkSelect();
		setButtonsEnabled();
		// On a first install the offline dialog of case 705 is shown.
		if (FeLogon.isFirstInstall()) {
			onChange(705);
		}
		return true;
	}
	private void checkSelect() {
		if (lst1.count() > 0 && lst1.getSelectedIndex() == -1) {
			lst1.select(0);
		}
	}
	public void addDraft(String path, GRow draft) {
		GRow dets = work2List(draft);
		setNew(dets,true);
	}
	/**
	 * Builds the CONTROL row for a new draft saved at path and stores it in the data. The name
	 * gets a leading "*"; the pool, prep and DE ids hold userid_ only when the who value is 4,
	 * 16384 or 16, else empty. launcher_ must already be set by case 1305.
	 */
	public GRow storeControl(String path) {
		String s1 = (GUtil.getWho()==4?userid_:"");
		String s2 = (GUtil.getWho()==16384?userid_:"");
		String s3 = (GUtil.getWho()==16?userid_:"");
		GRow p=G.data.getRow("PROFILE");
		GRow d = new GRow();
		GRow fi = d.getRow(W_CUSTOM);
		d.setDate(W_DATE, G.today());

		fi.setText(WC_NAME, "*"+launcher_.getFormName());
		d.setText(W_STATUS,"DRFT");
		d.setText(W_FIRST,p.getText(4));
		d.setText(W_MIDDLE,p.getText(5));
		d.setText(W_LAST,p.getText(6));

		d.setText(W_FORMTYPE,GUtil.getFormType());
		d.setText(W_FORMID, path);
		d.setText(W_EMPID, p.getText(3));
		d.setText(W_POOLID, s1);
		d.setText(W_PREPID, s2);
		d.setText(W_DEID, s3);
		d.setNumber(W_WHO,1);
		d.setNumber(W_ACCESS,1);
		G.data.setRow("CONTROL", d);
		return d;
	}
	private void loadDiskDrafts() {
		// Disk drafts are read only by users with the "U" right and a non-zero who value.
		if (!G.hasRights("U") || GUtil.getUWho() == 0) return;
		String[] files = G.listFiles("drf");
		if (files.length == 0) return;

		String uid=userid_;
		GRow dr;
		for (int i = 0; i < files.length; i++) {
			// Each draft file is loaded into the shared data after clearing it, and the data is
			// cleared again after the loop so no draft stays loaded.
			G.data.clear();
			G.data.load(files[i]);
			dr = G.data.getRow("CONTROL");

			// A draft is listed when: a non-16 user is its employee and no DE id is set; a who-16
			// user is its DE id; or a non-16 user is its pool or prep id. All comparisons ignore
			// case.
			if ((
				!isUser(16)
				&&	uid.equalsIgnoreCase(dr.getText(W_EMPID))
				&&	dr.getText(W_DEID).trim().length()==0)
					||
					(	isUser(16)
						&& uid.equalsIgnoreCase(dr.getText(W_DEID)))
					||
					(!isUser(16)
						&& uid.equalsIgnoreCase(dr.getText(W_POOLID)))
					||
					(!isUser(16)
						&& uid.equalsIgnoreCase(dr.getText(W_PREPID)))) {
				// The form id is replaced by the file name, which starts with "drf", so case 201
				// and case 550 treat the line as a disk draft.
				dr.setText(W_FORMID, files[i]);
				drData.add(work2List(dr));
			}
		}
		G.data.clear();
	}
	public void setNewFromWorkList(GRow wlr, boolean toSave) {
		GRow dets = work2List(wlr);
		setNew(dets,toSave);
	}
	/**
	 * Stores a changed or new form line keyed by L_FORMID. A new form (no match) or an empty
	 * selection rebuilds the whole list; otherwise only the selected line's cells are replaced, so
	 * the caller's form is expected to be the selected one.
	 */
	public void setNew(GRow dets, boolean fsav)	{
		int l=drData.findRowEqual(dets,L_FORMID,L_FORMID);
		dets.setText(L_OPENED,fsav?"1":"0");
		drData.setRow(l,dets);
		if (l == -1 || lst1.getSelectedIndex() == -1) {
			loadList(true);
			checkSelect();
			setButtonsEnabled();
		}
		else {
			lst1.replace(formatLine(dets), dets);
		}
	}

	/**
	 * Method setButtonsEnabled.
	 */
	private void setButtonsEnabled() {
		// mePrint_ and meOpen_ are used without a null test, so getMenuBar must have created them.
		GRow dets = (GRow) lst1.getSelectedObject();
		boolean fb = (dets != null);
		fOpen.setEnabled(fb);
		fPrint.setEnabled(fb);
		mePrint_.setEnabled(fb);
		meOpen_.setEnabled(fb);
		meDelete_.setEnabled(fb && G.hasRights("U"));
		fStatus.setEnabled(fb && canStatus(dets));
		if (meReset_ != null) {
			meReset_.setEnabled(isHelper_);
		}
		if (meLog_ != null ) {
			meLog_.setEnabled(isHelper_);
		}
		if (meExport_ != null ) {
			meExport_.setEnabled(fb && isHelper_ && canExport(dets));
		}
		for (int i = 0; i < me1Count; i++) {
			me1_[i].setEnabled(fb);
		}
		if (fb) {
			// The registered items were just enabled for any selection; these checks then turn off
			// the ones the selected line's owner and status do not allow.
			if (!canCancel(dets) && meCancel_ != null) meCancel_.setEnabled(false);
			if (!canDelete(dets) && meDelete_ != null) meDelete_.setEnabled(false);
			if (!canNotify(dets) && meNotify_ != null) meNotify_.setEnabled(false);
			if (!canStatus(dets) && meStatus_ != null) meStatus_.setEnabled(false);
		}
		if (advMonIsActive) setAdvButton();
		if (cardActive) {
			int who = GUtil.getUWho();
			// The card button is off for who 32, 64, 16 or 0; with a selected line it also needs a
			// non-empty prefill entry for userid_ under SYS@PREFILL.
			boolean topSw = !( (who == 32) || (who == 64) || (who == 16) || (who == 0) );
			if (fb) {
				GRow wc = (GRow) G.vars.getVar("SYS@PREFILL");
				topSw = topSw && (wc.getRow(userid_).getRow(0).count() > 0) ;
			}
			fCard_.setEnabled(topSw);
			if (meCard_ != null) {
				meCard_.setEnabled(topSw);
			}
		}
		if (!pdaOn) return ;
		// PDA access depends on a non-empty PDAAPP entry in row 6 of part 0 of the USER data, and
		// is off for who 32, 64 and 16.
		GRow ut = G.data.getRow("USER") ;
		ut = FeProfile.getPart(ut,0) ;
		ut = ut.getRow(6).getRow("PDAAPP") ;
		pdaActive = ut.getText(0).length() > 0 ;
		int who = GUtil.getUWho();
		if ( pdaActive && (who != 32) && (who != 64) && (who != 16) ) {
			fPDA_.setEnabled(true);
			if (mPDA_ != null) {
				mPDA_.setEnabled(true);
			}
		}
		else {
			fPDA_.setEnabled(false);
			if (mPDA_ != null) {
				mPDA_.setEnabled(false);
			}
		}
	}
	/**
	 * The advance button is on when a transfer is available to a user with bit 32 of the adv
	 * object, or when monitoring is active, who is neither 64 nor 16 and the adv row has entries.
	 */
	public void setAdvButton() {
		GRow rrow = TccBase.adv.getAdvRow(null);
		boolean ol=TccBase.gotAdvXfr && TccBase.adv.isUser(32);
		int who = GUtil.getUWho();
		boolean fst=!( (who == 64) || (who == 16) );
		if (fAdvance_ != null) {
			fAdvance_.setEnabled((ol || (advMonIsActive && fst && (rrow != null) && (rrow.count() > 0))));
			if (meAdv_ != null) {
				meAdv_.setEnabled((ol || (advMonIsActive && fst && (rrow != null) && (rrow.count() > 0))));
			}
		}
	}
	/**
	 * Fetches prefill and accumulators for the profile in PROFILE, only online while creating. ga
	 * holds whenever the id is non-empty, and gp also needs fGetPrefill_ or a change of profile
	 * id. Results are read by position: with both, prefill is result 0 and accum result 1; with
	 * accum only it is result 0. Returns false after showing the host error.
	 */
	private boolean getPrefillAccum() {
		profile_=G.data.getRow("PROFILE");
		String pid=profile_.getText(3);
		boolean ok=true;
		if (GUtil.getOnline() && GUtil.isCreating()) {
			boolean gp=  ((fGetPrefill_||!lastpid_.equalsIgnoreCase(pid)) && pid.length()>0);
			boolean ga=(pid.length()>0);
			if (gp||ga) {
				host_.startBatch();
				if (gp) host_.getPrefill(pid);
				if (ga) host_.getAccum(pid,null);
				if (host_.invokeBatch() != 0) {
					if (mm != null) mm.close();
					errorBox(host_.getText());
					ok=false;
				}
				else {
					if(gp) {
						GRow fl = (GRow) host_.getResult(0);
						((GRow) G.vars.getVar("SYS@PREFILL")).setRow(pid, fl);
						fGetPrefill_ = false;
						lastpid_ = pid;
					}
					if(ga)
					{
						GRow fl =
							(GRow) host_.getResult(gp ? 1 : 0);

						FeProfile.setAccum(profile_, fl);
						if (advMonIsActive) {
							TccBase.reloadAdvMon();
							advMonIsActive=TccBase.advMonActive(profile_);
						}
						accum_=false;
					}
				}
			}
		}
		return ok;
	}
	/**
	 * Method setRefresh.
	 * @param refresh The refresh to set
	 */
	public static void setRefresh(boolean refresh) {
		refresh_ = refresh;
	}

	/**
	 * @see exc.gx.GPanel#onChange(int, Object, Object, Object)
	 */
	public boolean onChange(int id, Object obj1,Object obj2,Object obj3) {
		// Every action of the window ends up here by id; some cases call onChange again with the
		// next id, and modal pops report back through case 555.
		boolean ok=false;
		String ans = GPanel.getText(obj1);
		int k;
		GRow line;
		switch (id) {
			// A selection change only updates the buttons; with a non-null second argument it
			// falls through to open the line.
			case 200 :
				setButtonsEnabled();
				if (obj2 == null) break;
			case 201 :
				// Case 1600 passes "P" as obj1, which turns this open into a print.
				print_ = GPanel.getText(obj1).equals("P");
				fNew_ = false;
				grOpen = (GRow) lst1.getSelectedObject();
				String path = grOpen.getText(L_FORMID);
				// Disk drafts load from the file and open only for who-16 users or when the
				// profile, pool or prep id matches the user; server forms first show a progress
				// message whose reply 203 does the fetch.
				if (path.startsWith("drf")) {
					G.data.load(path);
					GRow prof=G.data.getRow("PROFILE");
					GRow ctl=G.data.getRow("CONTROL");
					if (isUser(16)||
							prof.getText(3).equalsIgnoreCase(userid_)||
							ctl.getText(W_POOLID).equalsIgnoreCase(userid_)||
							ctl.getText(W_PREPID).equalsIgnoreCase(userid_)
						) {
						GRow ctrl = ctl.getRow(W_CUSTOM);
						reloadFormIni(prof);
						if (!feForms_.setForm(
										ctrl.getText(WC_NAME),
										ctl.getText(W_FORMTYPE)))
							errorBox(G.gs_("CNO"), G.gs_("TFI"));
						else {
							profile_=prof;
							onChange(399);
						}
					}
					else
						errorBox(G.gs_("CNO"),G.gs_("YAN"));
				}
				else {
					frame_.setEnabled(false);
					mm = new GMessage(grOpen.getText(L_NAME),4096);
					mm.setPopClose(false);
					apop(mm, getOpenText(), 203);
				}
				break;

			case 203 :
				host_.startBatch();
				// archget is used when the status label occurs inside the text "ArchiveAudit";
				// other forms fetch their work data. When a fax number is needed it is requested
				// in the same batch and becomes result 1.
				if ("ArchiveAudit".indexOf(grOpen.getText(L_STATUS))!=-1){
					GRow arow=new GRow();
					arow.setText(0,grOpen.getText(L_FORMID));
					host_.exec("archget",arow);
				}
				else host_.getWorkData(grOpen.getText(L_EMPID),grOpen.getText(L_FORMID));
				if (needFaxNum()) {
					GRow faxArg = new GRow() ;
					faxArg.setNumber(0,1);
					faxArg.setText(1,getFaxDefCty());
					host_.exec("getfaxnum",faxArg);
				}
				if (host_.invokeBatch() != 0) {
					frame_.setEnabled(true);
					mm.close();
					errorBox(host_.getText());
					break;
				}
				byte[] data = (byte[]) host_.getResult(0);

				WCBufferedStream instr = new WCBufferedStream();
				instr.setBuffer(data);
				G.data.setData(data);
				formKey_ = grOpen.getText(L_FORMID);
				add2Open(grOpen);
				String status = grOpen.getText(L_STATUS);
				if (needFaxNum()) { setFaxNum((GRow) host_.getResult(1)); }

				// Who value, status and access come from the selected line; a helper gets access 0
				// unless they have the "D" right and the form is a draft.
				GUtil.setWho((int) grOpen.getNumber(L_WHO));
				GUtil.setStatus(status);
				G.data.setRow("USER", user_)
					.setRowType(true, false, false);
				GUtil.setAccess((int) grOpen.getNumber(L_ACCESS));
				if(isHelper_ && (!G.hasRights("D") || !grOpen.getText(L_STATUSCODE).equals("DRFT"))){
					GUtil.setAccess(0);
				}
				// Rejected forms show the rejection reasons first; that popup replies with 502,
				// which continues to 1302 only on OK.
				if (grOpen.getText(L_STATUS).equals(GUtil.REJC)) {
					mm.close();
					FeRejRes fe = (FeRejRes)G.createObject("exc.fe.FeRejRes");
					fe.onChange(500,grOpen.getText(L_NAME),null,null);
					pop(fe, G.gss_("FRB",new String[] { GUtil.REJC,grOpen.getText(L_EXTRADATA)}),502);
					break;
				}
				onChange(1302);
				break;
			case 205:
				GRow d = (GRow)lst1.getSelectedObject();
				// Deleting through the list needs a line the user may delete and whose employee id
				// is the user's own.
				if (d==null||!canDelete(d)) break;
				if (!d.getText(L_EMPID).equalsIgnoreCase(userid_)) {
					errorBox(G.gs_("YCO"));
					break;
				}
				promptFor(G.gs_("DEL"));
				break;
			case 297 :
				print_ = false;
				// The FeDe panel and its company and country data are built once and reused on
				// later calls.
				if (fede_ == null) {
					int rc=0;
					fede_ = new FeDe();
					GRow req = new GRow();
					rc = host_.exec("getcompcty", req);
					if (rc != 0) {
						errorBox(host_.getText());
						break;
					}
					GRow fdd = (GRow) host_.getResult();
					fede_.setData(fdd);
				}
				G.setProtect(false);
				frame_.setEnabled(false);
				pop(fede_,"",555);
				// After the modal pop, ans takes the reply stored by case 555, and the case falls
				// through to 298.
				ans=fAns_;
				// continue on with 298
			case 298 :
				frame_.setEnabled(true);
				// On OK the new form starts with who 4 or 16384 when who_ has that value, keeping
				// prepOn_ set; for any other who_ it uses 16 and clears prepOn_.
				int who = 16;
				if (ans.equals(GPanel.OK)) {
					profile_=fede_.getProfile();
					G.data.clear();
					prepOn_ = true;
					if (who_ == 4) {
						who = 4;
					}
					else if (who_ == 16384) {
						who = 16384;
					}
					else {
						prepOn_ = false;
					}
					resetForm(who, 1);
					setOptions(profile_);
					onChange(1320);
				}
				break;

			// A new form for the user: the profile becomes a copy of user_ before the data is
			// cleared and case 1320 picks the form.
			case 299 :
				print_ = false;
				profile_ = (GRow) user_.copy();
				profile_.setRowType(false, true, false);
				FeProfile.setInstances(profile_);
				G.data.setRow("PROFILE", profile_);
				G.data.clear();

				resetForm(1, 1);
				setOptions(profile_);
				G.setProtect(false);
				onChange(1320);
				break;


			case 399:
				GRow ctl=G.data.getRow("CONTROL");
				// The who value for an opened disk draft comes from the CONTROL ids; later tests
				// win, so a DE match beats a prep match, which beats a pool match, and none gives
				// 1.
				who=1;
				if (ctl.getText(W_POOLID).equalsIgnoreCase(userid_)) {
					who = 4;
				}
				if (ctl.getText(W_PREPID).equalsIgnoreCase(userid_)) {
					who = 16384;
				}
				if (ctl.getText(W_DEID).equalsIgnoreCase(userid_)) {
					who = 16;
				}
				resetForm(who, 1);
				setOptions(profile_);
				G.setProtect(false);
				GUtil.setStatus(GUtil.DRFT);

				int sesnum = -1 ;
				if (needFaxNum()) {
					GRow faxArg = new GRow() ;
					faxArg.setNumber(0,1);
					faxArg.setText(1,getFaxDefCty());
					sesnum = host_.exec("getfaxnum",faxArg);
				}
				// sesnum stays -1 when no fax request was sent, so setFaxNum runs only after a
				// successful request.
				if (sesnum == 0) { setFaxNum((GRow) host_.getResult()); }
				onChange(1390);
				break;

			case 450:
				// obj1 carries the new tab index; the View combo is rebuilt for it and the list
				// reloaded.
				k = ((Integer) obj1).intValue();
				setPage(tabno_ =k);
				loadList(true);
				checkSelect();
				setButtonsEnabled();
				break;

			case 451 :
				showTipText(G.gss_("TMF",
					FeProfile.getFullName(user_)));
				break;
			case 452 :
				showTipText(G.gs_("WFT"));
				break;

			case 500:
				onChange(550,  null, null,  new Integer(ACT_DELETE));
				break;

			case 501:
				onChange(550,  null, null,  new Integer(ACT_CANCEL));
				break;

			case 502:
				// On OK, while creating, the prefill of the form's profile is fetched when it
				// belongs to someone else; a cancel re-enables the main frame and forgets
				// formKey_.
				if (ans.equals(GPanel.OK)) {
					String poolid =
						G
							.data
							.getRow("PROFILE")
							.getText(3);
					if (GUtil.isCreating()) {
						if (!userid_.equalsIgnoreCase(poolid)
							&& poolid.length() > 0) {
							if (host_.getPrefill(poolid)!=0) {
								errorBox(host_.getText());
								break;
							}
							((GRow) G.vars.getVar("SYS@PREFILL")).setRow(poolid, (GRow) host_.getResult());
						}
					}
					onChange(1302);
				}
				else {
					frame_.setEnabled(true);
					formKey_=null;
				}
				break;

			// Prepares a delete or cancel of the selected line. Disk drafts are deleted from disk
			// here and cannot be cancelled (false is returned); server forms get a progress popup
			// whose reply 551 sends the request.
			case 550:
				int iact = ((Integer) obj3).intValue();
				line  = (GRow) lst1.getSelectedObject();
				sesop_=0;
				path=line.getText(L_FORMID);
				fDiskForm_=path.startsWith("drf");
				rc_ =0;
				switch (iact) {
					case ACT_DELETE :
						sesop_ = 5;
						text1_ = G.gs_("DEL");
						text2_ = G.gs_("DED");
						if (fDiskForm_)	{
							rc_ = GUtil.deleteFile(path);
							if (rc_ != 0)
								err_ = G.gss_("CND",path);
						}
					break;
					case ACT_CANCEL :
						if (fDiskForm_)	return false;
						sesop_ = 4;
						text1_ = GPanel.CANCEL;
						text2_ = G.gs_("CAD");
						break;
				}
				if (!fDiskForm_) {
					apop(apop_, GPanel.PRQ, 551);
				}
				else {
					onChange (551);
				}
				break;

			// Sends operation sesop_ for server forms, then updates drData. fGetPrefill_ is set
			// when the line's status label occurs in REJC+SUBM (+DRFT on delete), so the next
			// getPrefillAccum refetches prefill. A delete removes the row; a cancel stores the
			// host's returned row and rebuilds the list line from it.
			case 551:
				if (!fDiskForm_) {
					line  = (GRow) lst1.getSelectedObject();
					rc_ =
						host_.sendRequest(
							sesop_,
							null,
							line.getText(L_FORMID),
							null,
							null,
							null);
					if (rc_ != 0)
						err_ = host_.getText();
					apop_.close();
				}

				if (rc_ != 0) {
					errorBox(err_);
					return false;
				}

				line  = (GRow) lst1.getSelectedObject();
				k=		drData.findRowEqual(line,L_FORMID,L_FORMID);
				if (k != -1) {
					if (sesop_==5||sesop_==4) {
						String uid= line.getText(L_EMPID);
						String parms=
							sesop_==5
							? GUtil.REJC + GUtil.SUBM + GUtil.DRFT
							: GUtil.REJC + GUtil.SUBM;
						fGetPrefill_ = fGetPrefill_ || parms.indexOf(line.getText(L_STATUS)) != -1;
					}
					if (sesop_==5) {
						drData.delete(k);
						loadList(true);
						checkSelect();
						setButtonsEnabled();
					}
					else if (sesop_ == 4) {
						line = (GRow) host_.getResult();
						drData.getRow(k).setRow(L_WORKREF, line);
						drData.setRow(k, work2List(line));
						loadList(true);
						checkSelect();
						setButtonsEnabled();
						infoBox(G.gss_("SU3",text1_),G.gss_("FS1",text2_));
					}
				}
				if (sesop_==5) {
					sortOnLast();
					setButtonsEnabled();
				}
				return true;

			case 555 :
				// Stores the reply of a modal pop for the caller that opened it.
				fAns_ = ans;
				break;

			case 600 :
				if (GUtil.getOnline()) {
					apop(apop_, GPanel.PRQ, 601);
					break;
				}
				// offline: continue with the case below
			case 601:
				// In helper mode the profile is shown protected, with the user id prefixed by "*"
				// during the pop and restored afterwards.
				if (isHelper_ && GUtil.getOnline()) {
					apop_.close();
					G.clearObjects("exc.fe.FeProfile");
					String uid = user_.getText(3);
					user_.setText(3,
						new StringBuffer().append("*").append(uid).toString());
					FeProfile fep=	(FeProfile)G.createObject("exc.fe.FeProfile");
					FeProfile.setMode(1);
					fep.setProtect(true);
					fep.setData(G.data.getRow("PROFILE"));
					pop(fep, G.gs("PRI"));
					user_.setText(3,uid);
					break;
				}
				FeProfile fe;
				int acc = 0;
				// Online, accumulators are refreshed before the profile opens; a host error stops
				// the case.
				if (GUtil.getOnline()) {
					acc = host_.getAccum(userid_,null);
					apop_.close();
					if (acc != 0){
						apop_.close();
						errorBox(host_.getText());
						break;
					}
					FeProfile.setAccum(user_, (GRow) host_.getResult());
					TccBase.reloadAdvMon();
					advMonIsActive=TccBase.advMonActive(user_);
				}
				reloadFormIni(user_);
				G.setProtect(false);
				G.clearObjects("exc.fe.FeProfile");
				G.clearObjects("exc.tea.TccPref");

				fe =(FeProfile)G.createObject("exc.fe.FeProfile");

				fe.setData(user_);
				FeProfile.setMode(need2reg_?32:1);
				FeProfile.addListener(this);
				pop(fe, G.gs_("PRI"));
				String gst = getClose();
				// A "SHUT" close, or a cancel while registration is still needed, ends the
				// program.
				if (gst.equals("SHUT")||(gst.equals(GPanel.CANCEL)&&need2reg_)){
					shutdown();
				}
				setReg(false);
				Frame main = G.getFrame(getPanel());
				setFrameTitle(main, user_);
				setButtonsEnabled();
				break;

			case 603:
				int rc=host_.saveProfile(userid_, user_);
				apop_.close();
				if (rc!= 0){
					errorBox(host_.getText());
				}
				else {
					setButtonsEnabled();
					infoBox(G.gs_("US1"), G.gs_("YOH"));
				}
				break;

			// Form Status
			case 610:
				apop(apop_, G.gs_("BAS9"), 611);
				break;

			case 611:
				doFormS();
				break;

			case 700:
				print_ = false;
				// obj3 is "P" or "S" from the toolbar button; "P" gives who 4 and "S" who 16384
				// for the new form.
				prep_ = (String) obj3 ;
				prepOn_ = true;
				if (prep_.equals("P")) {
					who= 4;
				}
				else {
					who= 16384;
				}
				G.setProtect(false);
				G.clearObjects("exc.fe.FePrep");
				FePrep fep =(FePrep)G.createObject("exc.fe.FePrep");
				fep.setPrep(prep_);
				pop(fep,"",555);
				if (!fAns_.equals(GPanel.OK))break;
				fep =	(FePrep) G.getObject("exc.fe.FePrep");
				profile_ = fep.getProfile();
				G.data.clear();
				resetForm(who, 1);
				setOptions(profile_);
				G.setProtect(false);
				onChange(1320);
				break;

			case 705:
				pop((FeOffline)G.createObject("exc.fe.FeOffline"),G.gs_("WF2"));
				break;

			case 801:
				FeControl.clearForms();
				G.clearObjects("exc.fe.FeArq");
				G.clearObjects("exc.fe.FeAud");
				G.setProtect(false);
				// The audit panel is used when who has bit 0x40, the archive panel otherwise; its
				// reply is case 901.
				fearq_ = (GPanel)G.createObject((GUtil.getUWho()&0x40)==0?"exc.fe.FeArq":"exc.fe.FeAud");
				pop(fearq_,"",901);
				break;

			case 802:
				FeControl.clearForms();
				G.setProtect(false);
				FeHDSelect fehs = new FeHDSelect();
				pop(fehs,"",-1);
				String rcf = getClose();
				if (rcf.equals(GPanel.OK)) {
					user2emp(fehs.getData());
				}
				else if (!rcf.equals(GPanel.CANCEL)) {
					errorBox(rcf);
				}
				break;

			case 803:
				emp2user();
				break;

			case 804:
				apop_.close();
				GRow req = new GRow() ;
				req.setText(0,"GET");
				req.setText(1,user_.getText(3));
				if (host_.exec("userlog",req) != 0) {
					errorBox(host_.getText());
					break;
				}
				if (hdFrame_ != null) {
					hdFrame_.dispose();
				}
				FeHDLog fehdl = new FeHDLog() ;
				fehdl.setData((GRow) host_.getResult());
				Frame frm = G.getFrame(getPanel()) ;
				Point cp = frm.getLocationOnScreen();
				cp.translate(25,25);
				hdFrame_ = open(fehdl,cp) ;
				// Posting 806 brings the log window to the front once the current event has
				// finished.
				postMessage(806);
				break;

			case 806:
				hdFrame_.toFront();
				break;

			case 807:
				Frame frame = G.getFrame(getPanel());
				FileDialog dlg = new FileDialog(frame);
				dlg.setMode(FileDialog.SAVE);
				dlg.setTitle(G.gs_("BAS42"));
				dlg.setVisible(true);
				exprPath_ = dlg.getDirectory();
				exprFile_ = dlg.getFile() ;
				// Export needs a chosen directory; the fetch and save run in case 808 behind a
				// progress popup.
				if (exprPath_ != null) {
					apop(apop_, GPanel.PRQ, 808);
				}
				break;

			case 808:
				line  = (GRow) lst1.getSelectedObject();
				if (line == null) break ;
				if (host_.getWorkData(line.getText(L_EMPID),line.getText(L_FORMID))!=0){
					apop_.close();
					errorBox(host_.getText());
					break;
				}
				byte[] data2 = (byte[]) host_.getResult();

				WCBufferedStream inst2 = new WCBufferedStream();
				inst2.setBuffer(data2);
				G.data.setData(data2);

				// GUtil.homedir_ is pointed at the chosen directory only for the save and restored
				// on both the failure and success paths.
				String homedir = GUtil.homedir_ ;
				GUtil.homedir_ = exprPath_ ;
				if (!GUtil.isApplet()) {
					exprFile_ = exprPath_ + exprFile_ ;
				}
				if (!G.data.save(exprFile_)) {
					apop_.close();
					errorBox(G.gs_("BAS42"),"Export of file failed.") ;
					GUtil.homedir_ = homedir ;
					break ;
				}
				GUtil.homedir_ = homedir ;
				apop_.close();
				infoBox(G.gs_("BAS42"),G.gs_("BAS43")) ;
				break;

			case 811:
				apop(apop_, GPanel.PRQ, 804);
				break;

			case 850 :
				// The combo's text is the view label; ALL clears the filter.
				filter_ = ans.equals(ALL) ? null : ans;
				loadList(true);
				checkSelect();
				setButtonsEnabled();
				break;

			case 888:
				GPanel adv ;
				G.setProtect(false) ;
				// The profile is replaced by a copy of user_ so prefill and accumulators are
				// fetched for the user before the advance panel is created.
				G.clearObjects("exc.tea." + TccBase.advListFE) ;
				G.data.setRow("PROFILE", (GRow) user_.copy());
				getPrefillAccum();
				adv = (GPanel)G.createObject("exc.tea." + TccBase.advListFE) ;
				pop(adv,"",-1) ;
				break;

			case 889:
				GPanel card ;
				card = (GPanel)G.createObject("exc.tea.TccCardW") ;
				pop(card,G.gs("OCR"),-1) ;
				break;

			case 890:
				G.clearObjects("exc.fe.FePDA") ;
				FePDA pda = (FePDA)G.createObject("exc.fe.FePDA") ;
				pda.setUserid(userid_);
				pop(pda,G.gs("PDI"),-1) ;
				break;

			case 901 :
				// Archive search results replace arqlist_ and the whole list is rebuilt, including
				// disk drafts unless GUtil.de is set, and tab 1 is shown.
				if (!GPanel.getText(obj1).equals(GPanel.OK))	break;
				GRow[] arqs = new GRow[1];
				fearq_.onChange(1000,arqs, null, null);
				arqlist_ = arqs[0];
				drData.deleteAll();
				loadListData();
				if (!GUtil.de)loadDiskDrafts();
				loadList(true);
				checkSelect();
				setButtonsEnabled();
				tbs_.setTab(1, true);

				break;

			case 1000:
				user_ = G.data.getRow("USER");
				reloadFormIni(user_);
				feForms_.reset();
				break;

			case 1301 :
				// Runs only after an OK reply; the chosen form's name becomes repname_ and the fax
				// number is fetched when needed before case 1390.
				if (!fAns_.equals(GPanel.OK)) break ;
				repname_ = feForms_.getName();
				sesnum = -1 ;
				if (needFaxNum()) {
					GRow faxArg = new GRow() ;
					faxArg.setNumber(0,1);
					faxArg.setText(1,getFaxDefCty());
					sesnum = host_.exec("getfaxnum",faxArg);
				}
				if (sesnum == 0) { setFaxNum((GRow) host_.getResult()); }
				onChange(1390);
				break;

			case 1302 :
				reloadFormIni(G.data.getRow("PROFILE"));
				// The form type passed to setForm is the first three characters of the form id.
				feForms_.setForm(
					grOpen.getText(L_NAME),
					grOpen.getText(L_FORMID).substring(0,3));
				onChange(1305);
				break;

			// Hides the main frame when the launched form takes over; the progress message closes
			// before hiding on OS 3 or Java 2 and after hiding otherwise.
			case 1303 :
				frame_ = G.getFrame(getPanel());
				if (G.isOS(3) || G.isJava2()) {
					if (mm != null) mm.close();
				}

				frame_.setVisible(false);
				frame_.setEnabled(false);
				if (!G.isOS(3) && !G.isJava2()) {
					if (mm != null) mm.close();
				}
				break;

			case 1304 :
				frame_ = G.getFrame(getPanel());
				frame_.setVisible(true);
				frame_.setEnabled(true);
				checkSelect();
				setButtonsEnabled();
				// If the launched form answers true to message 4000, the program shuts down.
				if (G.createObject(launch_).onChange(4000)) {
					G.shutdown();
					break;
				}
				// The reload here and case 1306 are joined through fBlock_, fBlock2_ and
				// wait/notifyAll on this panel: case 1306 waits while fBlock_ is set, this code
				// clears it after reloadFormIni and notifies, and case 1306 then closes the popup,
				// clears fBlock2_ and notifies the refresh wait below.
				if ( ( !fNew_ || GUtil.de || prepOn_) && GUtil.getUWho()!=0 ) {
					fBlock_ = true ;
					fBlock2_ = true ;
					apop(apop_, "", 1306) ;
					reloadFormIni(user_);
					fBlock_ = false ;
					GUtil.sleep(1000) ;
					synchronized (this) {
						notifyAll();
					}
					if (isHelper_) {
						G.data.setRow("USER", hdUser_)
							.setRowType(true, false, false);
						G.data.setRow("PROFILE", hdUser_)
							.setRowType(true, false, false);
					}
					if (prepOn_) {
						feForms_ = null ;
						G.clearObjects("exc.fe.FeForms");
						feForms_=(FeForms)G.createObject("exc.fe.FeForms");
					}
				}
				prepOn_ = false ;
				if (fNew_ && tabno_ == 1) {
					tbs_.setTab(0, true);
				}
				// When the form was for the user's own profile, its changed data is copied back
				// into user_.
				if (profile_.getText(3).equalsIgnoreCase(userid_)) {
					updateUserData(user_,profile_);
				}
				// With GUtil.de set, finishing a new form starts the next one through case 297.
				if (GUtil.de && fNew_) {
					postMessage(297);
					break;
				}
				if ( refresh_ && GUtil.getOnline()) {
					refresh_ = false ;
					synchronized (this) {
						try {
							if (fBlock2_) wait();
						}	catch (InterruptedException ie) {
						}
					}
					apop(apop_, G.gs_("RL1"), 1400);
					break;
				}
				setCursor(lst1) ;
				break;

			case 1305 :
				// Steps: fetch prefill and accumulators, get the launch class, set protection by
				// who value, check profile instances, then either print or launch the form frame
				// with callbacks 1304 and 1303.
				if (!getPrefillAccum()) break;
				fDoSort_ = false;
				String[] as=new String[1];
				String err=feForms_.getLaunch(as);
				if (err!=null) {
					mm.close();
					errorBox(err);
					break;
				}
				launch_=as[0];
				String gst2 = GUtil.getFormType()+"INI";
				profile_ = G.data.getRow("PROFILE");
				G.vars.setForm(GUtil.getFormType());
				if (feForms_.count() > 1){
					G.loadLists(profile_);
				}
				FeControl.clearForms();
				switch (GUtil.getWho()) {
					case 1:
						G.setProtect(GUtil.isRead()) ;
						break;
					case 4:
					case 16384:
					// For who 4 or 16384 opening someone else's form while creating, the form
					// owner's profile is fetched and its instances compared with PROFILE; a
					// mismatch shows an error and reloads the user's form setup.
					if ( GUtil.isCreating() && (!fNew_) && (profile_.getText(3).length() > 0) && !userid_.equalsIgnoreCase(profile_.getText(3)) ) {
							GHost host = G.getHost() ;
							if (host.getProfile(profile_.getText(3)) != 0) {
								errorBox(host.getText()) ;
								break ;
							}
							GRow wProf = FeProfile.getInstances((GRow) host.getResult(0)) ;
							GRow pProf = FeProfile.getInstances((GRow) profile_) ;
							ok = compareInstance(wProf.getArray(0),pProf.getArray(0));
							if ( !ok ) {
							 errorBox("Form is invalid","Your profile has changed.| |You can Print the form.") ;
							reloadFormIni(user_);
							}
						}
						break;
					case 16:
						break;
					default:
						G.setProtect(true);
				}
				launcher_=(FeFormInt) G.createObject(launch_);

				// When creating the user's own existing form, profile fields 7 to 10 and part 0
				// are refreshed from user_ before the launch class validates it with message 1001;
				// a differing non-empty field 15, or different instances when not printing, stops
				// the launch.
				if ( GUtil.isCreating() && (!fNew_ ) && (userid_.equalsIgnoreCase(profile_.getText(3))) ) {
					profile_.setText(7, user_.getText(7));
					profile_.setText(8, user_.getText(8));
					profile_.setText(9, user_.getText(9));
					profile_.setText(10,user_.getText(10));
					FeProfile.setPart(profile_, 0, FeProfile.getPart(user_, 0));
					setOptions(profile_);
					updateUserData(profile_,user_);
					if (!G.createObject(launch_).onChange(1001,as, null, null)) {
						errorBox(as[0]);
						mm.close();
						break ;
					}
					String fID1 = user_.getText(15);
					String fID2 = profile_.getText(15);
					if ( !fID1.equals(fID2) && (fID2.length() > 0) && (fID1.length() > 0) ) {
						errorBox(G.gs_("FIC"));
						mm.close();
						break ;
					}
					GRow wProf = FeProfile.getInstances((GRow) profile_) ;
					GRow pProf = FeProfile.getInstances((GRow) user_) ;
					ok = compareInstance(wProf.getArray(0),pProf.getArray(0));
					if ( !ok && !print_) {
						mm.close() ;
						errorBox(G.gs_("BAS8"));
						reloadFormIni(user_);
						break ;
					}
				}

				if (formKey_!=null){
					launcher_.setFormKey(formKey_);
					formKey_=null;
				}
				// Printing asks the form object for a print panel through message 1002 and pops it
				// instead of launching the frame.
				if (print_) {
					mm.close();
					GXItem f = (GXItem) G.createObject(launch_);
					GPanel[] pl = new GPanel[1];
					f.onChange(1002,pl, null, null);
					if (pl[0] != null){
						pop(pl[0],G.gs_("PRT")+ " "+ grOpen.getText(L_NAME),-1);
					}
					if ( !ok && GUtil.getUWho()!=0 ) {
						fBlock_ = true ;
						apop(apop_, "", 1306) ;
						reloadFormIni(user_);
						fBlock_ = false ;
						GUtil.sleep(1000) ;
						synchronized (this) {
							notifyAll();
						}
					}
					break;
				}
				print_ = false;
				boolean fLaunch = G.popFrame(launch_,this,1304,1303);
				if (!fLaunch) {
					errorBox(G.gs_("FUN"),G.gss_("CN1",feForms_.getName()));
					mm.close();
				}
				break;

			case 1306:
				// Waits for the reload in case 1304 or 1305 when fBlock_ is set, or just sleeps a
				// second, then closes the popup and wakes a thread waiting on fBlock2_.
				synchronized (this) {
					try {
						if (fBlock_) wait() ;
						else GUtil.sleep(1000);
					}	catch (InterruptedException ie) {
					}
					apop_.close();
					fBlock2_ = false ;
					GUtil.sleep(1000) ;
					notifyAll();
				}
				break;

			case 1320 :
				fNew_ = true;
				GUtil.setStatus(null);
				reloadFormIni(G.data.getRow("PROFILE"));

				// A profile without an id gets its field 15 and 18 values from PCUR and CTYID.
				if (profile_.getText(3).length() == 0) {
					profile_.setText(15, G.vars.getText("PCUR"));
					profile_.setText(18, G.vars.getText("CTYID"));
				}

				feForms_.reset();
				fAns_ = GPanel.OK;
				// The form chooser pops only with more than one form; fAns_ is preset to OK so a
				// single form continues straight to 1301.
				if (feForms_.count() > 1) {
					pop(feForms_, null, 555);
					feForms_.getLaunch(new String[1]);
					G.vars.setForm(GUtil.getFormType());
					G.loadLists(profile_);
				}
				onChange(1301);
				break;

			case 1390 :
				frame_.setEnabled(false);
				mm = new GMessage(feForms_.getName(), 4096);
				mm.setPopClose(false);
				apop(mm, getOpenText(), 1305);
				break;

			case 1400 :
				// Fetches a fresh work list and rebuilds drData, prefill data and the list from
				// it; the progress popup closes on both outcomes.
				if (host_.getWorkList(userid_) != 0) {
					errorBox(host_.getText());
				}
				else {
					G.data
						.setRow("WORKLIST", (GRow) host_.getResult())
						.setRowType(true, false, false);

					drData.deleteAll();
					loadListData();
					getPrefillAccum();
					if (!GUtil.de) loadDiskDrafts();
					loadList(true);
					checkSelect();
					setButtonsEnabled();
					setCursor(lst1);
				}
				apop_.close();
				break;

			case 1500 :
				String badhelp = showHelp();
				if (badhelp != null) {
					errorBox(G.gs_("EDH"), badhelp);
				}
				break;

			case 1600:
				onChange(201, "P", null, null);
				break;
		}
		return true;
	}
	/**
	 * Opens the help pages and returns null, or a message describing why it could not. Applets ask
	 * for network permission and show a URL; Java Web Start and desktop runs build a location from
	 * the online help URL, the offline help path, the code base or the working directory, then
	 * start a browser.
	 */
	public static String showHelp() {
		String ans = null;
		String helpurl = G.vars.getText("SYS@HELPURL").trim();

		if (GUtil.isApplet()) {
			try {
				if (GUtil.ie) {
					PolicyEngine.assertPermission(
							PermissionID.NETIO);
				}
				else if (GUtil.ns) {
					PrivilegeManager.enablePrivilege(
							 "UniversalConnect" );
				}
			} catch (Throwable t) {
				ans = "Permission denied.";
				return ans;
			}
			try {
				URL url;
				// Offline help needs OFFLINE to start with "Y"; the installer path or the home
				// directory supplies the file.
				if (!GUtil.getOnline()) {
					if (!G.vars.getText("OFFLINE").startsWith("Y")) {
						return G.gs_("HNA");
					}
					if (GUtil.ersInstaller()) {
						url =
							new URL(
								"file:\\\\"
								+ GUtil.installdir_
								+ G.vars.getText("SYS@HLPOFF"));
					} else {
						url =
							new URL("file:\\\\"+ GUtil.homedir_+ "hlp/default.html");
					}
				} else if (helpurl.trim().length() > 0) {
					url = new URL("http://" + helpurl);
				} else {
					url = new URL(GUtil.url_, "hlp/default.html");
				}
				GUtil.getAppletContext().showDocument(url, "_blank");
			} catch (Exception e) {
				ans = G.gs_("CNL");
			}
			return ans;
		}

		String loc;
		String start;
		String osname=System.getProperty("os.name").toUpperCase();
		boolean nt = osname.equals("WINDOWS NT");
			nt = nt||osname.equals("WINDOWS XP");

			boolean linux = osname.equals("LINUX");
		if (GUtil.isJavaWebStart()) {
			if (!GUtil.getOnline()) {
				if (!G.vars.getText("OFFLINE").startsWith("Y")) {
					return G.gs_("HNA");
				}
				String helpoff=G.vars.getText("SYS@HLPOFF");
				if (helpoff.length()==0) helpoff= "hlp/default.html";
				if (GUtil.ersInstaller()) {
					loc = "file://"+GUtil.installdir_+ helpoff;
				} else {
					loc = "file://"+GUtil.homedir_+ helpoff;
				}
			}
			else if (helpurl.trim().length()>0) {
				loc = "http://" + helpurl;
			}
			else {
				String codebase = G.vars.getText("SYS@CODEBASE") ;
				if (codebase.length() <= 0) {
					return G.gs("HNV") ;
				}
				loc = codebase + "/hlp" ;
				if (!nt) loc = loc + "/default.html";
			}
		}

		else if (helpurl.trim().length()>0 && GUtil.getOnline()) {
			loc = "http://" + helpurl;
		}
		else if (GUtil.ersInstaller()) {
			loc = GUtil.installdir_+ "\\hlp" + "\\mehelp\\default.htm";
		} else if (linux) {
			loc = System.getProperty("user.dir") + "/hlp/default.html";
		} else {
			loc = System.getProperty("user.dir")+ "\\hlp" + "\\default.htm";
		}
		// The location is passed as an extra argument, so the shell sees it as $1 rather than as
		// command text; each browser is tried in turn until one exits with 0.
		if (linux) {
			try {
					Process p = Runtime.getRuntime().exec(
					new String[]
					{
						"sh",
						"-c",
						"netscape \"$1\" || mozilla \"$1\" || opera \"$1\"",
						"sh",
						loc} );
				try {
					p.waitFor();
				} catch (InterruptedException e1) {
				}

				if (p.exitValue() != 0) {
					throw (new IOException(G.gss("UDU", loc)));
				}
			} catch (IOException err) {
				ans = err.getMessage();
			}
			return ans;
		}
		int cnt = 0;
		if (nt) {
			start = "rundll32 url.dll,FileProtocolHandler ";
		} else {
			start = "start ";
		}
		try {
			start = start + loc;
			// Retries while exit is -1. First it appends "l" to the command (".htm" becomes
			// ".html"), then it tries rundll32. A command that can not be started counts as -1.
			// NT/XP fails at once.
			while (true) {
				Process p = null;
				try {
					p = Runtime.getRuntime().exec(start);
					p.waitFor();
				} catch (InterruptedException e1) {
				} catch (IOException e1) {
				}

				// p is null when exec threw, and such a start counts like an exit value of -1.
				if (p == null || p.exitValue() == -1) {
					if (nt) {
						throw (new IOException(
							"Unable to start your Web Browser."));
					}
					if (cnt == 0) {
						cnt = 1;
						start = start + "l";
					}
					else if (cnt == 1) {
						cnt = 2;
						start = "rundll32 url.dll,FileProtocolHandler " + loc;
					}
					else {
						throw (new IOException(
							"Cannot start your Web Browser."
						+ "^Your browser program must be "
						+ "associated with the HTML file type."
						+ "^^Please establish this association and retry."));
					}
				}
				else{
					break;
				}
			}
		} catch (IOException err) {
			ans = err.getMessage();
		}
		return ans;
	}
	/**
	 * Copies data from d into s: row 0 of part 1, and every named row of part 2 except OPTIONS.
	 * LASTS rows first lose, in d itself, entries whose number field 1 is 0. Unnamed rows are then
	 * removed from s's part 2.
	 */
	public static void updateUserData(GRow s,GRow d){
			// retain dynamic data
			GRow sdt=FeProfile.getPart(d,1).getRow(0);
			FeProfile.getPart(s,1).setRow(0,sdt);
			// retain var data
			sdt = FeProfile.getPart(d,2);
			GRow vt=FeProfile.getPart(s,2);
			int cnt=sdt.count();
			for (int i=0;i<cnt;i++){
				GRow r=sdt.getRow(i);
				String id=r.getName();
				if (id.length()<=0) continue;
				if (id.equals("OPTIONS")) continue;
				if (id.equals("LASTS")){
					for(int idx=r.count()-1;idx>=0;idx--){
						GRow t=r.getRow(idx);
						if (t.getNumber(1)==0) r.delete(idx);
					}
				}
				vt.setRow(id,r);
			}
			for (int i=vt.count()-1;i>=0;i--){
				if (vt.getRow(i).getName().length()==0) vt.delete(i);
			}
	}
	/**
	 * Reloads form settings for a profile; instances are stored back only when the reload reports
	 * a change. Any exception shows an error and shuts down, and FeControl.loadForms runs
	 * afterwards in both cases.
	 */
	public void reloadFormIni(GRow prof){
		try {
			String userid=prof.getText(3);
			if (G.vars.reload(prof,FeProfile.getInstances(prof),userid)) {
				FeProfile.setInstances(prof);
			}

			G.openForm(prof);
		}
		catch (Exception e) {
			errorBox("Error",G.gss("ETE",e.getMessage()));
			shutdown();
		}
		FeControl.loadForms();
	}
	/**
	 * An empty part 0 is given empty fields 0, 1 and 4 before being applied.
	 */
	private void setOptions(GRow pd){
		GRow p=FeProfile.getPart(pd,0);
		if (p.count()==0) {
			p.setText(0, "");
			p.setText(1, "");
			p.setText(4,"");
		}
		G.setOptions(p);
		GRow r=FeProfile.getPart(pd,2).getRow("OPTIONS");
		if (r.count()==0){
		}
	}
	/**
	 * USER and PROFILE are registered before the who and access values are set, so both rows are
	 * current when the form reads them.
	 */
	private void resetForm(int who,int access){
		G.data.setRow("USER", user_).setRowType(true, false, false);
		G.data.setRow("PROFILE",profile_).setRowType(false, true, false);
		GUtil.setWho(who);
		GUtil.setAccess(access);
	}
	private void setFrameTitle(Frame f,GRow user){
		String s = FeProfile.getFullName(user);
		if (!GUtil.getOnline()){
			s += " ["+G.gs_("WF1")+"]";
		}
		// In helper mode the title set by user2emp is kept.
		if(!isHelper()) f.setTitle(s);
	}

	/**
	 * Builds the menu bar and loads user_, userid_, profile_, who_ and hasMany_ that onStart
	 * relies on. Every menu sends its commands to the frame, which hands them to handleAction;
	 * items passed through regMenu are the ones setButtonsEnabled ties to the selection.
	 */
	public MenuBar getMenuBar(GXFrame f){
/** create menu bar */
		feForms_=(FeForms)G.createObject("exc.fe.FeForms");
		FeControl.loadForms();
		hasMany_= (feForms_.count()>1);
		me1Count=0;
		f.setIconImage(G.getImage("minical7.gif"));

		who_=GUtil.getUWho();
		user_ = G.data.getRow("USER");
		userid_ = user_.getText(3);
		profile_ = (GRow) user_.copy();
		profile_.setRowType(false, true, false);
		boolean online=GUtil.getOnline();

		setFrameTitle(f, user_);

		MenuBar mb = new MenuBar();

/** create file menu */
		Menu fm = new Menu(G.gs_("FIL"), true);
		fm.addActionListener(f);
		mb.add(fm);

		if ( G.hasRights("U") && !isUser(96) && GUtil.getUWho()!=0)
			fm.add(meNew_ =mkMenu(G.gs_("NEW")+"...", "NEW", 'N'));
		fm.add(meOpen_ =mkMenu(G.gs_("OPN")+"...", "OPN", 'O'));
		fm.addSeparator();
		fm.add(mePrint_ =mkMenu(G.gs_("PRT")+"...", "PRT", 'P'));
		fm.addSeparator();
		fm.add(mkMenu(G.gs_("EXT"), "EXT"));

// create edit menu
		Menu sm = new Menu(G.gs_("EDT"), true);
		sm.addActionListener(f);
		mb.add(sm);
		if (online)
			sm.add(meCancel_ = regMenu(mkMenu(G.gs_("CF1")+"...", "CAN")));
		sm.add(meDelete_ = regMenu(mkMenu(G.gs_("DF1")+"...", "DEL", 'D')));
		if (online) {
			sm.add(meStatus_ = regMenu(mkMenu(G.gs_("FS2")+"...", "STA")));
			if (!G.vars.getText("SYS@FL_RA").equals("N")){
				sm.add(meNotify_ =regMenu(mkMenu(G.gs_("RNA"), "RNA")));
			}
			sm.add(mkMenu(G.gs_("RFL"), "RFL"));
			sm.addSeparator();
			if ((GUtil.getUWho()&0x40)==0)
				sm.add(mkMenu(G.gs_("FAR")+"...", "FAR"));
			else
				sm.add(mkMenu(G.gs_("FAE")+"...","FAR"));
		}
		sm.addSeparator();
		if (!G.hasRights("R"))
			sm.add(mkMenu(G.gs_("PRF")+"...", "PRF"));
		if (!isUser(96)){
			if (online&&!G.hasRights("R")) {
				sm.add(meOptions_ = mkMenu(G.gs_("OPT")+"...", "OPT"));
			}
			if (G.vars.getText("SYS@SLIST").equals("Y")
				&& G.hasRights("U")
				&& GUtil.getOnline()){
					sm.add(meLists_ = mkMenu(G.gs_("LSS")+ "...", "LSS"));
			}
		}
		if (advMonIsActive) {
			sm.add(meAdv_ = regMenu(mkMenu(G.gs("ADV047")+"...","ADV047")));
		}
		if (cardActive) {
			sm.add(meCard_ = regMenu(mkMenu(G.gs("CDA")+"...","CDA"))) ;
		}
		if (pdaOn) {
			sm.add(mPDA_ = regMenu(mkMenu(G.gs("PDI")+"...","PDA"))) ;
		}
		if (online && G.hasRights("H")) {
			sm.addSeparator();
			sm.add(mkMenu(G.gs_("BAS44")+"...", "EMP",'E')) ;
			sm.add(meReset_ = mkMenu(G.gs_("BAS45")+"...", "EMR"));
			sm.add(meLog_ = mkMenu(G.gs_("BAS46")+"...", "EVL"));
			sm.add(meExport_ = mkMenu(G.gs_("BAS47")+"...", "EXP"));
		}

/** create view menu */
		Menu vm = new Menu(G.gs_("VIE"), true);
		vm.addActionListener(f);
		mb.add(vm);
		if (G.vars.getText("D:LOGONMSG").length()>0){
			vm.add(mkMenu(G.gs_q("C_1")+"...", "LOG"));
			vm.addSeparator();
		}

		// View items have no action command of their own, so AWT reports their label, which
		// handleAction matches against views_; a separator follows ALL.
		for (int i=0;i<views_.length;i++){
			if (viewsids_[i].length()>0)
				vm.add(views_[i]);
			if (i==0) vm.addSeparator();
		}

/** create sort menu */
		Menu lm = new Menu(G.gs_("SRT"), true);
		lm.addActionListener(f);
		mb.add(lm);

		lm.add(mkMenu(G.gs_("BCR"), "B_CR"));
		lm.add(mkMenu(G.gs_("BNM"), "B_NM"));
		lm.add(mkMenu(G.gs_("BST"), "B_ST"));
		lm.add(mkMenu(G.gs_("BOW"), "B_OW"));
		if (hasMany_) lm.add(mkMenu(G.gs_("BTY"), "B_TY"));

/** create help menu */
		Menu hm = new Menu(G.gs_("HLP"), true);
		hm.addActionListener(f);
		mb.add(hm);
		hm.add(mkMenu(G.gs_("HLT")+"...", "HLP"));
		boolean fjws=false;
		if (GUtil.isApplet()) fjws=true;
		if (GUtil.isJavaWebStart()) {
			fjws = G.vars.getText("OFFLINE").startsWith("Y");
		}
		if (fjws){
			hm.add(mkMenu(G.gs_("WF2")+"...", "WRK"));
		}
		if (G.vars.getText("D:CONTACT").length()>0){
			hm.add(mkMenu(G.gs_("BAS21")+"...","SCT"));
		}
		hm.add(mkMenu(G.gs("AIE")+"...", "AIE"));
		mb.setHelpMenu(hm);
		return mb;
	}
	/**
	 * A space as shortcut means no keyboard shortcut.
	 */
	public static MenuItem mkMenu(String label, String action) {
		return mkMenu(label,action,' ');
	}
	public static MenuItem mkMenu(String label,String action,char ch){
		MenuItem mi= new MenuItem(label);
		if (ch!=' ') mi.setShortcut(new MenuShortcut(ch));
		mi.setActionCommand(action);
		return mi;
	}
	public boolean onClose(Object obj1) {
		shutdown();
		return true;
	}
	public GRow getLocal(){
		return local_;
	}
	/**
	 * cleanUp runs before local.pro is written, so the file keeps only opened ids still in the
	 * list.
	 */
	private void shutdown(){
		cleanUp();
		local_.saveFile("local.pro",true);
		G.shutdown();
	}
	private MenuItem regMenu(MenuItem mi){
		me1_[me1Count++]=mi;
		return mi;
	}
	/**
	 * Builds the cells of one list line in column order; the type cell exists only when hasMany_
	 * is set, so a line has 8 or 9 cells.
	 */
	private String[] formatLine(GRow line) {
		String[] ss = new String[hasMany_ ? 9 : 8];
		int j = 0;
		ss[j++] = WCDate.getMDY(line.getDate(L_DATE));
		ss[j++] = line.getText(L_OPENED);
		ss[j++] = line.getText(L_WHOE);
		ss[j++] = line.getText(L_CMT);
		ss[j++] = line.getText(L_NAME);
		ss[j++] = line.getText(L_STATUS);
		ss[j++] = line.getText(L_OWNER);
		if (hasMany_)
			ss[j++] = line.getText(L_FORMABBRV);
		ss[j] = line.getText(L_FORMID);
		return ss;
	}
	/**
	 * Colours a line by its status cell, index 5: the view colour of that status label, or null
	 * for unknown labels and views without a colour.
	 */
	public Color[] getListColor(String[] fields) {
		int k=5;
		String code=fields[k];
		Color cc = null;
		int idx=findStat(code);
		if (idx!=-1)cc=viewsc_[idx];
		sa[k]=cc;
		return sa;
	}
	/**
	 * Searches the view labels, not the ids, so callers pass display labels.
	 */
	private int findStat(String code){
		return GUtil.find(views_,code);
	}
	/**
	 * Asks for confirmation on the selected line; a YES reply runs case 500 when text is the
	 * delete label and 501 otherwise.
	 */
	private void promptFor(String text) {
		int k=lst1.getSelectedIndex();
		if (k==-1) return;
		GRow line = (GRow)lst1.getSelectedObject();
		String[] parms = new String[] {text,line.getText(L_NAME)};
		messageBox(
			G.gss_("PCN",text),
			G.gss_("PRM", parms),
			531,
			555);
			String ans = fAns_;
		if (ans.equals(GPanel.YES)) 			onChange(text.equals(G.gs_("DEL"))?500:501);
	}
	public void handleAction(ActionEvent event) {
		String cmd = event.getActionCommand();
		int k;
		if (cmd.equals("EXT")) {
			shutdown();
		}
		else if (cmd.equals("NEW")){
			onChange(isUser(16) ? 297:299
			);
		}
		else if(cmd.equals("HLP")){
			onChange(1500);
			}
		else if (cmd.equals("WRK"))	{
			onChange(705);
			}
		else if (cmd.equals("OPN")){
			onChange(201);
			}
		else if (cmd.equals("PRT"))	{
			onChange(1600);
			}
		else if (cmd.equals("PRF")){
			onChange(600);
			}
		else if (cmd.equals("ADV047")) {
			onChange(888) ;
		}
		else if (cmd.equals("CDA")) {
			onChange(889) ;
		}
		else if (cmd.equals("PDA")) {
			onChange(890) ;
		}
		else if (cmd.equals("DEL")){
			promptFor(G.gs_("DEL"));
			return;
		}
		else if (cmd.equals("FAR")){
			onChange(801);
			return;
		}
		else if (cmd.equals("EMP")) {
			onChange(802);
			return;
		}
		else if (cmd.equals("EMR")) {
			onChange(803);
			return;
		}
		else if (cmd.equals("EVL")){
			onChange(811);
			return;
		}
		else if (cmd.equals("EXP")){
			onChange(807);
			return;
		}
		else if (cmd.equals("STA"))		{
			onChange(610);
			}
		else if (cmd.equals("RNA")){
			GRow r = (GRow) lst1.getSelectedObject();
			if (r!=null){
				int k1 = 0;
				GHost h = G.getHost();
				k1 = h.sendRequest(7, null,r.getText(L_FORMID), null, null, null);
				if (k1!=0)
					errorBox(h.getText());
				else
					infoBox(G.gs_("RNA"),
						G.gs_("AHB"));
			}
		}
		else if (cmd.equals("RFL")){
			apop(apop_, G.gs_("RL1"), 1400);
		}
		else if (cmd.equals("CAN")){
			GRow line=(GRow)lst1.getSelectedObject();
			if (line!=null) promptFor(GPanel.CANCEL);
		}
		else if (cmd.equals("LOG")){
			infoBox(G.gs_q("C_1"),G.vars.getText("D:LOGONMSG"));
		}
		else if (cmd.equals("OPT")) {
			if (G.vars.getText("SYS@PREPARE").length()==0&&(!G.hasRights("U")))
				return;
			G.setProtect(false);
			FePref fee = new FePref();
			GRow old=(GRow)user_.copy();
			setOptions(user_);
			fee.setData(user_);
			reloadFormIni(user_);
			pop(fee,G.gs_("OPT"),-1);
			if (GUtil.getOnline()&& !user_.isEqual(old)) {
				apop(apop_, G.gs_("UOP"), 603);
			}
		}
		else if (cmd.equals("LSS")) {
			reloadFormIni(user_);
			G.setProtect(false);
			FeSLEdit fes  = (FeSLEdit)G.createObject("exc.fe.FeSLEdit");
			FeSLEdit.setData(user_);
			pop(fes,G.gs_("ELT"),-1);
			user_ = FeSLEdit.getData();
			if (profile_.getText(3).equalsIgnoreCase(userid_)){
				profile_ = (GRow)user_.copy();
				updateUserData(user_,profile_);
				resetForm(1, 1);
			}
		}
		else if (cmd.equals("AIE")) {
			pop(G.createObject("exc.fe.FeAbout"),"",-1);
		}
		else if (cmd.equals("SCT")){
			infoBox(G.gs_("BAS21"),G.vars.getText("D:CONTACT"));
		}
		else if(cmd.startsWith("B_"))		{
			// Sort commands map to list columns 0, 4, 5, 6 or 7; choosing the column last recorded
			// for the tab sorts it with false, any other with true.
			k=0;
			String sa = cmd;
			if (sa.equals("B_CR"))
				k=0;
			else if (sa.equals("B_NM"))
				k=4;
			else if (sa.equals("B_ST"))
				k=5;
			else if (sa.equals("B_OW"))
				k=6;
			else if (sa.equals("B_TY"))
				k=7;
			else return;
			boolean order = (lastSort_[tabno_]==k);
			lst1.sort(k,!order);
			lst1.repaint();
			return;
		}
		else if ( (k=GUtil.startsWith(views_,cmd)) != -1) {
			filter_ = cmd.equals(ALL) ? null : cmd;
			loadList(true);
			checkSelect();
			setButtonsEnabled();
			cview_.setText(cmd);
			return;
		}
	}
	/**
	 * True when who_ shares any bit with who; isUser(96) is true for bit 32 or bit 64.
	 */
	private boolean isUser(int who){
		return (who_&who)>0;
	}
	/**
	 * A line is the user's own for who-16 users or when its employee id matches, ignoring case; it
	 * also needs the "U" right and not helper mode.
	 */
	private boolean ownForm(GRow s){
		boolean frm=isUser(16)||s.getText(L_EMPID).equalsIgnoreCase(userid_);

		return frm&&G.hasRights("U")&&!isHelper_;
	}
	private boolean checkStatus(GRow s,String comps){
		return s.getText(L_STATUS).equals(comps);
	}

	private boolean canNotify(GRow s) {
		boolean fOK = true;
		if (!ownForm(s))
			fOK = false;
		else if (!(checkStatus(s,GUtil.SUBM)||checkStatus(s,GUtil.COPY))) fOK = false;
		return fOK;
	}
	private boolean canCancel(GRow s) {
		boolean fOK = true;
		if (!ownForm(s))
			fOK = false;
		else if (OK2CANCEL.indexOf(s.getText(L_STATUS)) == -1)
			fOK = false;
		return fOK;
	}
	private boolean canDelete(GRow s) {
		boolean fOK = true;
		if (!ownForm(s))
			fOK = false;
		else if (OK2DELETE.indexOf(s.getText(L_STATUS)) == -1)
			fOK = false;
		return fOK;
	}
	/**
	 * Allowed for any status except the draft label, and only online.
	 */
	private boolean canStatus(GRow s) {
		return OK2STATUS.indexOf(s.getText(L_STATUS)) == -1 && GUtil.getOnline();
	}
	public boolean isPrepFor() {
		return "P".equals(prep_);
	}
	public boolean handleKeyEvent(KeyEvent evt) {
		lst1.handleKeyEvent(evt);
		return true;
	}

	/**
	 * In helper mode the status request carries userid_; a host error shows in a box, otherwise
	 * the status panel pops.
	 */
	private void doFormS() {
		GRow line =(GRow) lst1.getSelectedObject();
		if (line == null) return;
		GHost host = G.getHost();

		int rc = host.getWorkStatus(
			(isHelper_?userid_:null),
			line.getText(L_FORMID));
		apop_.close();
		if (rc != 0) {
			errorBox(G.gs_("FSE"), host.getText());
		}
		else {
			GRow d = (GRow) host.getResult();
			FeStatus fes = (FeStatus)G.createObject("exc.fe.FeStatus");
			fes.setRow(d);
			pop(fes,"",-1);
		}
	}
	private void sortOnLast(){
		int sort=0;
		boolean order=false;
		if (lastSort_[tabno_]!=-1) {
			sort=lastSort_[tabno_];
			order=lastOrder_[tabno_];
		}
		lst1.sort(sort,order);
	}
	/**
	 * Sorts by the drData field that FLDS_ assigns to the column and records column and direction
	 * for the current tab.
	 */
	public boolean sortList(GVector un, int col, boolean ascending){
		GUtil.sortList(un, ascending, FLDS_[col]);
		lastSort_[tabno_]=col;
		lastOrder_[tabno_]=ascending;
		return true;
	}
	public int getWhoE(){
		int k=0;
		if (!fNew_){
			GRow line = (GRow) lst1.getSelectedObject();
			if (line!=null) k=(int)line.getNumber(L_WHOE);
		}
		return k;
	}
	/**
	 * Drafts are never recorded as opened; other forms are added to open_ and their line redrawn
	 * with the opened mark.
	 */
	private void add2Open(GRow line) {
		if (line.getText(L_STATUS).equals(GUtil.DRFT))
			return;
		open_.addText(line.getText(L_FORMID));
		line.setText(L_OPENED, "1");
		lst1.replace(formatLine(line), line);
	}
	private String getOpenText() {
		return print_ ? G.gs_("PTP") : G.gs_("OF1");
	}
	/**
	 * Asks how to save a form being closed. For an online who-32 user with a selection, the line's
	 * pool id is offered unless the profile is the user's own. The prompt is SCT with a pool, else
	 * SFC or SFS by access. YES sets refresh_ unless already set, and a chosen pool returns "P:"
	 * and the pool id.
	 */
	public String confirmClose(GPanel pnl,char poolid,int access){
		boolean did = false;
		String pool = "", code;
		if (GUtil.getOnline() && GUtil.getUWho() == 32 && lst1.getSelectedIndex()!=-1){
			GRow l=(GRow)lst1.getSelectedObject();
			pool=l.getText(L_POOLID);
			did = profile_.getText(3).equalsIgnoreCase(userid_);
		}
		boolean ok = pool.length() > 0;
		code = "SCT";
		if (!ok){
			if (access == 1)
				code = "SFC";
			else if (access == 2)
				code = "SFS";
		}
		FeSave save = new FeSave(G.gs(code),535,"save2.gif",0,(ok&&!did));
		G.pop(pnl, save,G.gs("SC1"),-1,0,0);
		String ans = pnl.getClose() ;

		if ( (!refresh_) && GUtil.getOnline()) {
			setRefresh(ans.equals(GUtil.YES)) ;
		}
		if (ans.equals(GUtil.YES)) {
			if (save.isPool() && (!did)) {
				ans = "P:"+pool ;
			}
		}
		return ans ;
	}
	/**
	 * Method setAccum.
	 */
	public static void setAccum() {
		accum_=true;
	}

	/**
	 * Method setReg.
	 * @param need2reg The need2reg to set
	 */
	public static void setReg(boolean need2reg) {
		need2reg_ = need2reg;
	}
	private void dumpProf(String t1,String uid1,GRow p1,String uid2,GRow p2){
		String s1="";
		String s2="";
		String[] as1=FeProfile.getInstances((GRow)p1).getArray(0);
		String[] as2=FeProfile.getInstances((GRow)p2).getArray(0);
		for (int i=0;i<as1.length;i++) s1=as1[i]+" "+s1;
		for (int i=0;i<as2.length;i++) s2=as2[i]+" "+s2;
		System.out.println(s1+" ("+uid1+") "+t1);
		System.out.println(s2+" ("+uid2+") "+t1);
		System.out.println(" ");
	}
	/**
	 * True when both arrays have the same length and each entry of f1 occurs somewhere in f2;
	 * order is ignored and repeats are not counted, so [a, a] and [a, b] match.
	 */
	public static boolean compareInstance(String[] f1, String[] f2) {
		boolean ok = false;
		if (f1.length==f2.length){
			ok = true;
			for (int i=0;i<f1.length&&ok;i++) {
				int j=0;
				for(;j<f2.length;j++){
					if (f1[i].equals(f2[j])) break;
				}
				ok = j<f2.length;
			}
		}
		return ok;
	}
	public static int getCardDigits() {
		return CARD_DIGITS ;
	}
	public static String getCardPic() {
		return cardPic ;
	}
	/**
	 * True when prefill must be fetched again: the flag is set or the USER id differs from
	 * lastpid_.
	 */
	public boolean getPreFlag(){
		String uid=G.data.getRow("USER").getText(3);
		return  (fGetPrefill_ || !lastpid_.equals(uid));
	}
	public void setPreFlag(boolean fgp,String uid){
		fGetPrefill_ = fgp;
		lastpid_=uid;
	}
	/**
	 * Returns the picture of the MAIN variable keyed POP: the D:MAIN.POP:0 text, or its fifth '~'
	 * token when that text is empty; null when no POP variable exists.
	 */
	private String setCardPic() {
		GVar[] form= G.vars.getVars("MAIN");
		String arg = null ;
		for (int i=0;i<form.length;i++){
			String key = form[i].getKey();
			if (key.equals("POP")) {
				String sa = (String) form[i].getValue();
				String[]ss=GUtil.getTokens(sa,'~');
				arg = G.vars.getText("D:MAIN."+key+":0");
				if ( arg.length() == 0 && ss.length > 4) arg = ss[4];
				break;
			}
		}
		return arg ;
	}
	public double getFaxDate() {
		return faxActDate_ ;
	}
	public String getSubRecType() {
		return subRecType_ ;
	}
	public String getFaxDefCty() {
		return faxDefCty_ ;
	}
	public String getFaxNum() {
		return faxNum_ ;
	}
	public String getFaxCty() {
		return faxCty_ ;
	}
	/**
	 * A fax number is requested only online, when the sub record type contains "F" and none is
	 * known yet, so it is fetched once per run.
	 */
	public boolean needFaxNum() {
		return GUtil.getOnline() && (getSubRecType().indexOf("F") >= 0) && (getFaxNum().length() == 0) ;
	}
	public void setFaxNum(GRow rw) {
		faxCty_ = rw.getText(0) ;
		faxNum_ = rw.getText(1) ;
	}
	/**
	 * Switches to helper mode for another user. Only the first switch saves the real user, work
	 * list, prefill and button states in grSaveUData_; a switch while already a helper keeps that
	 * saved user. Sorting is reset, who becomes 1, tab 0 is selected, and the new-form and option
	 * controls are disabled.
	 */
	private void user2emp(GRow emp) {
		Frame frm = G.getFrame(getPanel()) ;
		GRow cur = null ;

		if ( !isHelper_ ) {
			cur = G.data.getRow("USER");
			GRow wLV = G.data.getRow("WORKLIST");
			GRow prefill =(GRow)G.vars.getVar("SYS@PREFILL");
			grSaveUData_ = new GRow() ;
			grSaveUData_.setRow(0,cur) ;
			grSaveUData_.setRow(1,wLV) ;
			grSaveUData_.setRow(2,prefill) ;
			GRow saveIt = new GRow() ;
			grSaveUData_.setRow(3,saveIt) ;
			saveIt.setText(0,meNew_ != null && meNew_.isEnabled() ? "Y" : "N") ;
			saveIt.setText(1,fNew != null && fNew.isEnabled() ? "Y" : "N") ;
			saveIt.setText(2,fPrepFor != null && fPrepFor.isEnabled() ? "Y" : "N") ;
			saveIt.setText(3,fSubFor != null && fSubFor.isEnabled() ? "Y" : "N") ;
			saveIt.setText(4,meOptions_ != null && meOptions_.isEnabled() ? "Y" : "N") ;
			saveIt.setText(5,meLists_ != null && meLists_.isEnabled() ? "Y" : "N") ;
			saveIt.setNumber(6,GUtil.getUWho()) ;
			saveIt.setNumber(7,tabno_) ;
			saveIt.setNumber(8,lastSort_[0]) ;
			saveIt.setNumber(9,lastSort_[1]) ;
			saveIt.setNumber(10,lastOrder_[0] ? 1 : 0) ;
			saveIt.setNumber(11,lastOrder_[1] ? 1 : 0) ;
		}
		else
			cur = grSaveUData_.getRow(0) ;
		lastOrder_[1]=lastOrder_[0]=false;
		lastSort_[1]=lastSort_[0]=-1;
		GRow user = emp.getRow(0) ;
		GRow prof = emp.getRow(1) ;
		GRow lston = emp.getRow(2) ;

		isHelper_ = true ;
		who_ = 1 ;
		GUtil.setUWho(who_) ;
		tabno_ = 0;
		switchUser( user,prof,lston) ;

String msg = FeProfile.getFullName(user_)+" - "
+user_.getText(3)+" / "+user_.getText(1);
frm.setTitle(FeProfile.getFullName(cur)+" [ "+G.gss_("BAS48",new String[]{msg})+" ]");

		if (meNew_ != null) meNew_.setEnabled(false) ;
		if (fNew != null) fNew.setEnabled(false) ;
		if (fPrepFor != null) fPrepFor.setEnabled(false) ;
		if (fSubFor != null) fSubFor.setEnabled(false) ;
		if (meOptions_ != null) meOptions_.setEnabled(false) ;
		if (meLists_ != null) meLists_.setEnabled(false) ;
		return ;
	}

	/**
	 * Leaves helper mode: restores who, tab, sort state and control states saved by user2emp,
	 * reloads the form setup, and fetches a fresh work list through case 1400.
	 */
	private void emp2user() {
		if ( !isHelper_ || grSaveUData_ == null ) return ;

		Frame frm = G.getFrame(getPanel()) ;
		GRow user = grSaveUData_.getRow(0) ;
		GRow work = grSaveUData_.getRow(1) ;
		GRow inst = grSaveUData_.getRow(2) ;
		GRow saved = grSaveUData_.getRow(3) ;
		GUtil.setUWho(who_ = (int)saved.getNumber(6)) ;
		isHelper_ = false ;
		grSaveUData_ = null ;
		tabno_ = (int)saved.getNumber(7) ;
		lastSort_[0] = (int)saved.getNumber(8) ;
		lastSort_[1] = (int)saved.getNumber(9) ;
		lastOrder_[0] = saved.getNumber(10) == 1 ;
		lastOrder_[1] = saved.getNumber(11) == 1 ;
		switchUser( user,work,inst) ;
		setFrameTitle(frm,user);
		if (meNew_ != null) meNew_.setEnabled(saved.getText(0).equals("Y")) ;
		if (fNew != null) fNew.setEnabled(saved.getText(1).equals("Y")) ;
		if (fPrepFor != null) fPrepFor.setEnabled(saved.getText(2).equals("Y")) ;
		if (fSubFor != null) fSubFor.setEnabled(saved.getText(3).equals("Y")) ;
		if (meOptions_ != null) meOptions_.setEnabled(saved.getText(4).equals("Y")) ;
		if (meLists_ != null) meLists_.setEnabled(saved.getText(5).equals("Y")) ;

		reloadFormIni(user_);
		onChange(1400);
		if (hdFrame_ != null) {
			hdFrame_.dispose() ;
		}
		return ;
	}

	/**
	 * Installs a user with its work list and prefill: USER and PROFILE both become the user row,
	 * the tabs are rebuilt and drData is refilled from the work list, dropping archive rows.
	 */
	private void switchUser(GRow user,GRow wLV,GRow inst) {
												// reload USER etc.
		user_ = user ;
		local_.setText(4,"") ;
		G.data.setRow("USER", user_)
			.setRowType(true, false, false);
		lastpid_=userid_= user_.getText(3);
		G.data.setRow("PROFILE", user_)
			.setRowType(true, false, false);
		G.data.setRow("WORKLIST", wLV)
			.setRowType(true, false, false);

		G.vars.setVar("SYS@PREFILL",inst) ;

		if (advMonIsActive) {
			TccBase.reloadAdvMon();
			TccBase.advMonActive();
		}
												    // reload List data
		drData.deleteAll();
		arqlist_ = null ;
		tbs_.deleteAll();
		boolean fc = G.isUI(G.UI_CLASSIC);
		tbs_.add(tabLabs_[0], 450, 451,null, fc?"myform":null);
		tbs_.add(tabLabs_[1],450,452,null, fc?"minimag2" : null);
		loadListData() ;
		tbs_.setTab(tabno_, true);
		return ;
	}
	public boolean isHelper() {
		return isHelper_ ;
	}
	/**
	 * Only valid in helper mode, when grSaveUData_ holds the saved user.
	 */
	public GRow getHelper() {
		return grSaveUData_.getRow(0) ;
	}
	public GRow getSelected() {
		return (GRow) lst1.getSelectedObject();
	}
	public String getUserID() {
		GRow ruser = isHelper() ? getHelper() : user_;
		return ruser.getText(3);
	}
	private boolean canExport(GRow line) {
		return true ;
	}
}
