/*
 * Shows a tree list of advance rows from the ADVMOD data, each with the expense lines that carry
 * its key, and a detail box for the advance the user picks. onStart builds the toolbar, list and
 * detail fields once, and onOpen then loads the tree with the detail box hidden. loadNodes builds
 * a GRow tree through TccBase.adv.addNode, and loadList flattens its open branches into the list.
 * onChange turns toolbar, refresh and list messages into rebuilds; it toggles open and payment
 * marks on the tree nodes and also on their data rows' texts 33 and 34, which loadNodes reads
 * back. loadInfo fills the detail box and passes a copy of the node to an optional child.
 */
package exc.tea;

import exc.com.GRow;
import exc.com.GUtil;
import exc.com.WCDate;
import exc.gx.G;
import exc.gx.GButton;
import exc.gx.GButtonGroup;
import exc.gx.GGroupbox;
import exc.gx.GList;
import exc.gx.GNumber;
import exc.gx.GPanel;
import exc.gx.GPicture;
import exc.gx.GText;
import exc.gx.GToolButton;
import exc.gx.GToolbar;

import java.awt.Color;
import java.awt.Image;

public class TccAdvList extends GPanel
{
    /**
     * Panel width and height in pixels; YDELTA is the vertical spacing between detail rows in the
     * group box.
     */
    private static final int   PAN_X         = 900;
    private static final int   PAN_Y         = 500;
    private static final int   YDELTA        = 19;

    /**
     * Positions in the String[] row that loadList hands to lst.add; they follow the order of the
     * columns added in onStart.
     */
    private static final int   L_DATE        = 0;
    private static final int   L_DESC        = 1;
    private static final int   L_AMT         = 2;
    private static final int   L_AMTH        = 3;
    private static final int   L_USED        = 4;
    private static final int   L_REMAIN      = 5;
    private static final int   L_SEL         = 6;
    private static final int   L_ADVKEY      = 7;
    /**
     * Size of each list row array, which matches the eight columns added in onStart, the last
     * being the 1-pixel key column.
     */
    private static final int   L_MAX         = 8;

    /**
     * Offsets from the group box's left edge for the two detail columns; onStart adds
     * grpAdv.left() to get col1 and col2.
     */
    protected static final int COL1M         = 150;
    protected static final int COL2M         = 580;
    /**
     * Static, so every instance shares these positions and the last onStart to run sets them.
     */
    protected static int       col1          = 0;
    protected static int       col2          = 0;
    /**
     * Next free row in the second detail column; loadInfo restarts it at 0 and advances it only
     * for fields it shows, so hidden fields leave no gap.
     */
    protected static int       col2LineIndx  = 0;

    // Node states.
    private static final String N_CLOSE      = "0";
    /**
     * Open state of a node: the value of node text 0 and of data row text 33.
     */
    private static final String N_OPEN       = "1";

    // Checked states.
    private static final String CHKOFF       = "0";
    /**
     * Payment check marks written into the select column; "0" and "1" are also the indexes into
     * im1 for the unchecked and checked images.
     */
    private static final String CHKON        = "1";

    // Tree column image indexes.
    private static final String FLDP         = "0";
    /**
     * Indexes into im2 for the tree column: FLDP and FLDM for closed and open nodes with children,
     * FLDE for a level-1 leaf, FLDB for any other leaf.
     */
    private static final String FLDM         = "1";
    private static final String FLDE         = "2";
    private static final String FLDB         = "3";

    private TccSpread spread = null;

    /**
     * Toolbar and its buttons are static, so a second panel's onStart replaces the references held
     * here.
     */
    private static GToolbar    tBar = null;
    private static GToolButton tExpand = null;
    private static GToolButton tCollapse = null;
    private static GToolButton tSelect = null;
    private static GToolButton tDSelect = null;
    private static GToolButton tClose = null;

    private GNumber            aView          = null;
    private GButton            aRefresh       = null;
    private GText              aStatus        = null;
    private GButton            bExpand        = null;
    private GButton            bCollapse      = null;
    private GButton            bSelect        = null;
    private GButton            bDSelect       = null;

    private GList              lst            = null;

    private GGroupbox          grpAdv         = null;
    private GPicture           pAdv           = null;
    protected GText            aDate          = null;
    private GText              aDescr         = null;
    private GText              aAmtExp        = null;
    private GText              aAmtExpExc     = null;
    private GText              aAmtExpUSD     = null;
    private GText              aAmtExpPrior   = null;
    private GText              aAmtExpRpt     = null;
    private GText              aAmtRemain     = null;
    private GText              aReference     = null;

    private GText              aVendor        = null;
    private GText              aLocation      = null;
    private GText              aCountry       = null;
    private GText              aCreditCardNo  = null;

    /**
     * Set just before onChange reselects the row after a rebuild; the next message 500 then only
     * clears it, so a select that raises 500 is not handled as a user click.
     */
    private boolean            fNoSelect_			= false;

    /**
     * Invisible root of the tree (level -1) that loadNodes rebuilds; onChange redraws the list
     * from it without reloading data.
     */
    private GRow               allList_             = null;
    private GRow               advMOD               = null;
    private GRow               advRow_              = null;
    private GRow               advExp_              = null;
    private GRow               advPro_              = null;
    private GRow               advLine              = null;
    private GRow               appAdv               = null;
    private GRow               expRow               = null;
    private GRow               expLine              = null;
    private GRow               expItem              = null;
    private GRow               expWork              = null;
    private GRow			   mainNode             = null;
    private GRow			   mainRow              = null;

    private String             advCode              = "";
    private String             advKey               = "";
    private String             advRef               = "";
    private String             advText              = "";
    private String             advVen               = "";
    private String             advSel               = "";
    private String             nodeSel              = "";
    private String             expText              = "";
    private String             excRate              = "";
    private String             anchNode             = "";

    /**
     * Y positions of the detail rows, filled in onStart; 12 entries, of which col1 uses the first
     * eight.
     */
    protected static int[]     line               = new int[12];

    private static Image       im1[];
    private static Image       im2[];

    static {
        // Check images for the select column; the classic UI takes other files, and index 0 is
        // off, 1 is on.
        im1 = new Image[] { G.getImage(G.isUI(G.UI_CLASSIC) ? "chkitoff.gif" : "chkitoffS.gif"),
                            G.getImage(G.isUI(G.UI_CLASSIC) ? "chkiton3.gif"  : "chkitonS.gif")};
        // Tree column images, in the index order given by FLDP, FLDM, FLDE and FLDB.
        im2 = new Image[] { G.getImage("fld1P.gif"), G.getImage("fld1M.gif"),
                            G.getImage("fld1E.gif"), G.getImage("fld1B.gif")};
    }

    protected boolean showLev1           = false;
    protected boolean showLev2           = false;
    private   boolean detailVisible      = false;
    private   boolean isCardAdv          = false;
    private   boolean isCashAdv          = false;
    /**
     * Level of the node last passed to loadInfo; static, so it is shared across instances and read
     * by getNodeLevel.
     */
    private   static int  nodeLevel            = -1;

    /**
     * Days of history to list; -1 marks it as unset until the constructor asks TccBase.adv, and
     * loadNodes later takes it from aView.
     */
    private double dvDays = -1;

    private String infoTxt_ = "";
    /**
     * Tokens of the OPTADV variable split on '~'; stays null when that variable is empty, and type
     * reads only its first token.
     */
    private String[] ctl_ = null;

    /**
     * Optional receiver that loadInfo feeds and getAdvDate consults; set through setChild.
     */
    protected TccAdvListInt child_ = null;

    public TccAdvList() {
		setSize(PAN_X, PAN_Y);
		// dvDays always starts at -1, so each new panel takes the default day count from
		// TccBase.adv.
		if (dvDays == -1) dvDays = TccBase.adv.getViewDays();
		if (GUtil.isWrite()) this.setProtect(false);
    }

    protected void setChild(TccAdvListInt child) {
	    child_ = child;
    }
            
    public void onStart() {
		String o = G.vars.getText("OPTADV");
		// An empty OPTADV leaves ctl_ null, and type then returns false through its catch.
		if (o.length() > 0) ctl_ = GUtil.getTokens(o, '~');
		
		boolean classic = G.isUI(G.UI_CLASSIC);
        GToolButton tool;
        tBar = new GToolbar();
        // The second argument is the message id that reaches onChange: 150 expand all, 200
        // collapse all, 300 select all, 400 deselect all, with 50 for close.
        tool = tBar.add(G.gs("ADV009"), 150, G.gs("ADV010"), null, "fld2E.gif"); tExpand = tool;
        tool = tBar.add(G.gs("ADV011"), 200, G.gs("ADV012"), null, "fld2C.gif"); tCollapse = tool;
        if (classic) tBar.addSeparator();
        tool = tBar.add(G.gs("ADV013"), 300, G.gs("ADV014"), null, "chkitonL.gif"); tSelect = tool;
        tool = tBar.add(G.gs("ADV015"), 400, G.gs("ADV016"), null, "chkitoffL.gif"); tDSelect = tool;
        if (classic) tBar.addSeparator();
        tool = tBar.add(GPanel.CLOSE, 50, G.gs("ADV017"), null, "done.gif"); tClose = tool;
        tBar.addSeparator();
        add(5, 5, PAN_X-10, 0, tBar);

		GButtonGroup buttons = new GButtonGroup(); add(buttons);
		int butLen = !classic? 120 : 80;
		aRefresh = new GButton(G.gs("RFL"));
		aRefresh.setMessage(850);
		// The else governs only the add call; buttons.add(aRefresh) after it runs in both UI
		// modes.
		if (classic) add((PAN_X-5)-butLen, tBar.top()+3, butLen-5, tBar.cy-10, aRefresh);
		else add((PAN_X-5)-butLen, tBar.top()+12, butLen-5, tBar.cy-28, aRefresh); buttons.add(aRefresh);
		buttons.setDefault(aRefresh);
		int fldLen = 50;
		GNumber view = aView = new GNumber();
		// Whole-number field that holds the day count loadNodes reads; onOpen hides it but it
		// keeps its value.
		view.setDecimal(0); view.setResize(8); view.setLabelc(G.gs_("VIE"));
		if (classic) add(aRefresh.left()-10-fldLen, tBar.top()+3, fldLen, tBar.cy-10, view);
		else add(aRefresh.left()-10-fldLen, tBar.top()+12, fldLen, tBar.cy-28, view);

		infoTxt_ = "";
		aStatus = new GText();
		aStatus.setForeground(Color.blue.darker()); aStatus.setFont(G.FONT_BOLD);
		add(5, tBar.bottom()+2, 150, 18, aStatus);

		int buttW = 44;
		int treeW = 120;
		int loccW = 120;
		int homcW = 120;
		int usedW = 120;
		int rbalW = 120;
		int dispW =  60;
		// Description column takes the width left over: 900 - (5*120 + 60 + 30) = 210 pixels.
		int adviW = PAN_X-(treeW+loccW+homcW+usedW+rbalW+dispW+30);
		lst = new GList();
        lst.setMessage(500);
        lst.setSort(false);
		lst.setBorder(Color.black);  lst.setListColor(this);lst.setAdjust(false);
        // Tree column draws im2 images from the `n` markers that loadList puts in front of the
        // date text.
        lst.addColumn(treeW,         " ", im2).setTipText(G.gs("ADV018"));
        lst.addColumn(adviW,         G.gs("ADV019"));
        lst.addColumn(loccW,         G.gs("ADV020"), 3).setTipText(G.gs("ADV021"));
        lst.addColumn(homcW,         G.gs("ADV022"), 3).setTipText(G.gs("ADV023"));
        lst.addColumn(usedW,         G.gs("ADV024"), 3).setTipText(G.gs("ADV025"));
        lst.addColumn(rbalW,         G.gs("ADV026"), 3).setTipText(G.gs("ADV027"));
        // Select column draws the im1 check image named by the `0` or `1` marker that loadList
        // writes.
        lst.addColumn(dispW,         G.gs("ADV028"), im1).setTipText(G.gs("ADV029"));
        // 1-pixel column that holds the advance key (L_ADVKEY) without showing it.
        lst.addColumn(        1,        "");
		add(5, 60, (PAN_X-10), 250, lst);
		
		int lstBot = lst.bottom()+10;
		grpAdv = new GGroupbox();
        grpAdv.setBackground(G.isUI(G.UI_CLASSIC) ? Color.lightGray : G.COLOR_DISABLED_BACK);
		grpAdv.setBorder(G.isUI(G.UI_CLASSIC) ? Color.black : G.COLOR_ENTRY_BORDER);
		grpAdv.setText(G.gs("ADV030"));
		grpAdv.setFont(G.FONT_BOLD);grpAdv.setForeground(Color.blue.darker());
		add(5, G.isUI(G.UI_CLASSIC) ? lstBot : lstBot+10, (PAN_X-10), PAN_Y-lstBot, grpAdv);
		
		int idx = 0;
        col1 = grpAdv.left()+COL1M;
        col2 = grpAdv.left()+COL2M;
        int cum = grpAdv.top()+15; int top = cum;
        // Row i sits at grpAdv.top()+15+19*i; with a top of 320, rows fall at 335, 354, 373 and so
        // on.
        for (int i = 0; i < line.length; i++) { line[i] = cum; cum += YDELTA; } 
		pAdv = new GPicture("advance.gif"); add(grpAdv.left()+15, top, pAdv);
		aDate = new GText(); aDate.setLabelc(G.gs("DTE"));
        aDate.setTipText(G.gs("ADV031")); aDate.setForeground(Color.blue.darker()); 
        add(col1, line[idx], 120, 18, aDate);
		idx++;
		aDescr = new GText(); aDescr.setLabelc(G.gs("DSN"));
        aDescr.setTipText(G.gs("ADV032")); aDescr.setForeground(Color.blue.darker());
		add(col1, line[idx], 120, 18, aDescr);
		idx++;
		aAmtExpExc = new GText(); aAmtExpExc.setLabelc(G.gs("ADV033"));
        aAmtExpExc.setTipText(G.gs("ADV034")); 
        add(col1, line[idx], 120, 18, aAmtExpExc);
		idx++;
		aAmtExp = new GText(); aAmtExp.setLabelc(G.gs("ADV035"));
        aAmtExp.setTipText(G.gs("ADV036")); 
        aAmtExp.setForeground(Color.green.darker().darker()); aAmtExp.setJustify(3);
		add(col1, line[idx], 80, 18, aAmtExp);
		idx++;
		aAmtExpUSD = new GText(); aAmtExpUSD.setLabelc(G.gs("ADV037"));
        aAmtExpUSD.setTipText(G.gs("ADV038")); 
        aAmtExpUSD.setForeground(Color.green.darker().darker()); aAmtExpUSD.setJustify(3);
		add(col1, line[idx], 80, 18, aAmtExpUSD);
		idx++;
		aAmtExpPrior = new GText(); aAmtExpPrior.setLabelc(G.gs("ADV039"));
        aAmtExpPrior.setTipText(G.gs("ADV040")); 
        aAmtExpPrior.setForeground(Color.green.darker().darker()); aAmtExpPrior.setJustify(3);
		add(col1, line[idx], 80, 18, aAmtExpPrior);
		idx++;
		aAmtExpRpt = new GText(); aAmtExpRpt.setLabelc(G.gs("ADV041"));
        aAmtExpRpt.setTipText(G.gs("ADV042")); 
        aAmtExpRpt.setForeground(Color.green.darker().darker()); aAmtExpRpt.setJustify(3);
		add(col1, line[idx], 80, 18, aAmtExpRpt);
		idx++;
		aAmtRemain = new GText(); aAmtRemain.setLabelc(G.gs("ADV043"));
        aAmtRemain.setTipText(G.gs("ADV044")); aAmtRemain.setForeground(Color.blue.darker()); aAmtRemain.setJustify(3);
		add(col1, line[idx], 80, 18, aAmtRemain);
		idx++;

		// The second column reuses the row positions from the top; loadInfo later moves these four
		// fields to pack them.
		idx = 0;
		aVendor = new GText(); aVendor.setLabelc(G.gs("VEN"));
        aVendor.setTipText(""); aVendor.setForeground(Color.blue.darker()); 
		add(col2, line[idx], 120, 18, aVendor);
		idx++;
		aLocation = new GText(); aLocation.setLabelc(G.gs("ADV045"));
        aLocation.setTipText(""); aLocation.setForeground(Color.blue.darker()); 
		add(col2, line[idx], 120, 18, aLocation);
		idx++;
		aCreditCardNo = new GText(); aCreditCardNo.setLabelc(G.gs("ADV046"));
        aCreditCardNo.setTipText(""); aCreditCardNo.setForeground(Color.blue.darker()); 
		add(col2, line[idx], 120, 18, aCreditCardNo);
		idx++;
		aReference = new GText(); aReference.setLabelc(G.gs("ADV006"));
        aReference.setTipText(""); aReference.setForeground(Color.blue.darker()); 
		add(col2, line[idx], 120, 18, aReference);
		idx++;

		mainRow = new GRow();
		// Open state of the main node kept between reloads; loadNodes reads text 33 from here
		// unless expand or collapse all forces it.
		mainRow.setText(33, TccAdvList.N_OPEN);
		
		spread = (TccSpread)G.createObject("exc.tea.TccSpread");
    }
        
    public boolean onOpen() {
        // dvDays goes into aView before the load because loadNodes reads the day count back from
        // aView.
        setTitle(G.gs("ADV047")); aView.setNumber(dvDays);
		mainNode = new GRow();
        // loadNodes replaces mainNode with the level-0 node, so loadInfo hides the detail box at
        // first.
        super.onOpen(); aStatus.setText(""); loadNodes(); loadInfo(mainNode);
		aView.setVisible(false); aRefresh.setVisible(false); aStatus.setVisible(false);
        return true;
    }

    /**
     * Routes toolbar, list and refresh messages; anything else goes to GPanel.onChange and its
     * result is returned.
     */
    public boolean onChange(int msg, Object o1, Object o2, Object o3)
    {
        boolean    rc           = true;
        boolean  paySelected = false;
        boolean nodeSelected = false;
        boolean reload = false;
        GRow advNode = null;
        GRow advObj = null;
        String paySel = "";
        int y = 0;
        int selIndex = 0;
        int colIndex = 0;
        switch(msg) {
        	case 50:
        	    close();
        	    break;
        	case 150:
        	case 200:
        		// Expand or collapse all advances by rebuilding from data with every row's open
        		// state overwritten.
        		loadNodesEC( msg == 150 ? N_OPEN : N_CLOSE );
        		break;
        	case 300:
        	case 400:
        		// Select or deselect all advances for payment, again by a full rebuild from data.
        		loadNodesSD( msg == 300 ? CHKON  : CHKOFF );
        		break;
        	case 500:
        		// Skips the selection event that the reselect below can raise after a rebuild, and
        		// clears the flag for the next click.
        		if (this.fNoSelect_) { this.fNoSelect_ = false; break; }
       			advNode = (GRow)lst.getSelectedObject(); colIndex = lst.getColumnIndex();
       			paySel = lst.getSelectedItem(colIndex);
       			selIndex = lst.getSelectedIndex();
       			// Node text 9 holds the payment mark: "Y" selected, "N" not, "X" for an advance
       			// with nothing remaining, which has no check box.
       			paySelected = advNode.getText(9).equals("Y");
       			nodeSelected = advNode.getText(0).equals(N_OPEN);

       			// Object 8 is the data row behind the node; marks are written to it too so that
       			// the next loadNodes keeps them.
       			advObj = (GRow)advNode.getObject(8);
       			// A click in the select column of a level-1 node flips the payment mark, unless
       			// the mark is "X".
       			if (colIndex == L_SEL && advNode.getNumber(7) == 1 && !advNode.getText(9).equals("X")) {
        			advNode.setText(9, paySelected ? "N" : "Y");
        			advObj.setText(34, paySelected ? "N" : "Y");
        			lst.replace(advNode.getText(2),advNode);
       				if (reload) loadNodes();
       			} else if (GPanel.getText(o2).equals("DCLICK")) {
			        advNode.setText(0, nodeSelected ? N_CLOSE : N_OPEN);
			        if (advObj != null) advObj.setText(33, nodeSelected ? N_CLOSE : N_OPEN);
        			lst.replace(advNode.getText(2),advNode);
        		}
        		
			// Reload list with new selection state.
        		y = lst.getYStart();
				// Rebuilds only the visible list from the existing tree, which keeps the marks
				// just changed without going back to the data.
				loadList(allList_, true); this.fNoSelect_ = true;
				
				// Restore selected state.
	            lst.select(selIndex); lst.setYStart(y); lst.repaint();
				loadInfo(advNode);
				break;
        	case 850:	// Reload list.
				// Refresh rebuilds from data with the current day count and keeps each row's
				// stored open and payment state.
				aStatus.setText(G.gs_("RL1")+" ..."); lst.removeAll(); loadNodes(); aStatus.setText(infoTxt_);
				break;

            default:
                rc = super.onChange(msg,o1,o2,o3);
                break;
        }
        return rc;
    }
    
    private void loadNodesEC(String exp_col) {
        loadNodes(exp_col, "");
    }

    private void loadNodesSD(String sel_dsel) {
        loadNodes("", sel_dsel);
    }

    private void loadNodes() {
        loadNodes("", "");
    }

    private void loadNodes(String exp_col, String sel_dsel) {
		// aView is re-read on each load; with 30 days the list date is G.today() - 30.
		dvDays  = aView.getNumber(); // No days to display.
   	    double tDate = G.today() - dvDays;
   	    TccBase.adv.setListDate(tDate);
		GRow wrkRow = null;
        int level = 0;
        double amtRem = 0;
        String advCode = "";
        // Open state of the main node from the last reload or double click.
        String mainSel = mainRow.getText(33);

        allList_ = new GRow();
        mainNode = new GRow();

        // Get advance data.
        advMOD = G.data.getRow("ADVMOD"); advMOD.sort(2,true);
        // Get expense data.
        expRow = G.data.getRow("EXP");

		// All the lists.
		allList_ = TccBase.adv.addNode("1",-1,"ADVROW",null,"");
		// Main node is opened when expanding all.
		mainNode = TccBase.adv.addNode(!exp_col.equals("") ? "1" : mainSel,0,G.gs("ADV047"), mainRow,"");
		// Advances are added at level 1 and their expenses at level 2; level is not changed again
		// in the loop.
		level++;

		int e, x;
        GRow gr1, gr2;
        for (int i = 0; i < advMOD.count(); i++) {
        	advLine = advMOD.getRow(i);
        	// Text 33 stores each advance's open state and is overwritten only for expand or
        	// collapse all.
        	if (!exp_col.equals(""))
        	    advLine.setText(33,									 exp_col); // Open/close advance code.
        	// sel_dsel holds CHKON or CHKOFF, and since CHKON equals N_OPEN ("1") this maps select
        	// all to "Y" and deselect all to "N".
        	if (!sel_dsel.equals(""))
        	    advLine.setText(34,										 sel_dsel.equals(N_OPEN) ? "Y" : "N"); // Select/deselect for payment.
			// Related row for the advance, found from its row 9; it supplies the vendor text 22
			// and the currency text 25 used below.
			appAdv = TccBase.adv.getEXPREFRow(advLine.getRow(9),0);
			advCode = advLine.getText(8);
			advKey = advLine.getText(1);
			advRef = advLine.getText(12);
			advSel = advLine.getText(34);
			nodeSel = advLine.getText(33);
			amtRem = advLine.getNumber(32);

			advVen = appAdv.getText(22); // Advance vendor/person.						
			// Card advances show the vendor in brackets after the description, and MADV advances
			// show their reference instead.
			if (advCode.equals("CADV") && !advVen.equals("")) 
			    advVen = " ("+advVen+")";
			if (advCode.equals("MADV") && !advRef.equals("")) 
			    advVen = " ("+advLine.getText(12)+")";
			// Build entry.
			advText = (
				    WCDate.getMDY(advLine.getDate(2)) + "^" + 
				    advLine.getText(36) + advVen + "^" + 
				    G.formatC(advLine.getNumber(3), appAdv.getText(25), true) + "^" + 
				    G.formatC(advLine.getNumber(4)) + "^" +
				    G.formatC(advLine.getNumber(5)) + "^" + 
				    G.formatC(amtRem) + "^" + " " + "^" + 
				    advLine.getText(1)
		    	);
			
			// A zero remaining amount gives the node the mark "X", so no check box is drawn and a
			// click cannot select it.
			gr1 = TccBase.adv.addNode(nodeSel,level,advText,advLine,amtRem != 0 ? advSel : "X");

        	// Load expense entries related to this advance.
			for (e = 0; e < expRow.count(); e++) {
				// Each expense may keep item lines in row 46; if it has any, the items are
				// matched, otherwise the expense row itself is.
				expWork = expRow.getRow(e); expItem = expWork.getRow(46);
				// Any item whose text 115 equals this advance's key (text 1) becomes a closed
				// level-2 child of the advance node.
				if (expItem.count() > 0) {
					for (x = 0; x < expItem.count(); x++) {
						expLine = expItem.getRow(x);
			        	if (expLine.getText(115).equals(advKey)) {
							expText = buildExpText(expLine);
							gr2 = TccBase.adv.addNode(N_CLOSE,level+1,expText,expLine,"");
							gr1.addRow(gr2);
			        	}
					}
				} else {
					// An expense with no items is matched on its own text 115.
					expLine = expWork;
		        	if (expLine.getText(115).equals(advKey)) {
						expText = buildExpText(expLine);
						gr2 = TccBase.adv.addNode(N_CLOSE,level+1,expText,expLine,"");
						gr1.addRow(gr2);
		        	}
				}
        	}
			mainNode.addRow(gr1);
        }
        // The main node goes under the root only after all advances are added, and then the list
        // is redrawn from the root.
        allList_.addRow(mainNode);
        loadList(allList_, true);
    }

    /**
     * Builds the eight caret-separated fields of an expense node in the same order as an
     * advance's, with the last four blank so its used, remaining, select and key columns stay
     * empty.
     */
    private String buildExpText(GRow expLine) {
		String expText = (
			    WCDate.getMDY(expLine.getDate(2)) + "^" + 
			    expLine.getText(1) + "^" + 
			    G.formatC(expLine.getNumber(3), expLine.getText(25), true) + "^" + 
			    G.formatC(expLine.getNumber(4)) + "^" + 
			    " " + "^" + " " + "^" + " " + "^" + " "
		    	);
    	return expText;
    }

    /**
     * Adds node and, while it is open, its children depth first, so closed branches drop out of
     * the list; b clears the list only on the top call.
     */
    private void loadList(GRow node, boolean b) {
    	if (b) lst.removeAll();
    	// Node number 7 is the level: -1 root, 0 main node, 1 advance, 2 expense.
    	int level = (int)node.getNumber(7);
    	int level2 = 0;
    	String payMark = node.getText(9);
    	boolean payInd = payMark.equals("Y");
    	String[] s = new String[L_MAX];
    	s[L_DATE] = node.getText(1);
    	s[L_DESC] = node.getText(2);
    	s[L_AMT]  = node.getText(3);
    	s[L_AMTH] = node.getText(4);
    	s[L_ADVKEY] = node.getText(10);
		GRow obj = (GRow)node.getObject(8);
    	String blanks = "                                                                                                ";
		// Only advances show used and remaining amounts and a payment check box; other levels
		// leave the select column blank.
		if (level == 1) {
        	s[L_USED] = node.getText(5);
        	s[L_REMAIN] = node.getText(6);
        	// Mark "X" leaves the select cell empty, so the list draws no check image for it.
        	if (payMark.equals("X"))
        		s[L_SEL]  = "";
        	else
        		s[L_SEL]  = "       `"+(payInd ? CHKON : CHKOFF)+"`"; // Payment selection.
        	s[L_ADVKEY] = node.getText(10);
		} else
        	s[L_SEL]  = "";
    	boolean hasNodes;
        // Child nodes are held from row index 11 on, so a count above 11 means the node has
        // children; the loop below starts at 11 for the same reason.
        if (node.count() > 11) {
        	hasNodes = true;
        	s[L_DATE] = "`"+(node.getText(0).equals(N_OPEN) ? FLDM : FLDP)+"` "+s[0]; // Expand/collapse icon.
        } else { 
        	hasNodes = false;
        	s[L_DATE] = "`"+(level == 1 ? FLDE : FLDB)+"` "+s[0]; // Entry icon.
        }
        // Levels 1 and 2 both get a 6-space indent (level2 is 1 for both), while the main node at
        // level 0 gets none.
        if (level > 0) {
        	level2 = (level == 2 ? 1 : level);
        	s[L_DATE] = blanks.substring(0,level2 * 6)+s[0];
        }
        if (level == 0) anchNode = s[L_DATE];

    	// The root is never listed, and the main node is listed only if it has at least one
    	// advance under it.
    	if (level < 0) {
    	} else if ((level == 0 && hasNodes) ||level > 0) {
			lst.add(s, node);
    	}
		// Only open nodes show their children; a closed advance hides its expense lines.
		if (node.getText(0).equals(N_OPEN)) {
			for (int i = 11; i < node.count(); i++) {
				loadList(node.getRow(i), false);
        	}
    	}
        // Runs for every node visited, since it sits in the recursive method and not just the top
        // call.
        TccBase.adv.reloadPayList();
    }

	/**
	 * Shows advance details only for a level-1 node and hides the box for the main node or an
	 * expense; node must carry its level in number 7.
	 */
	private void loadInfo(GRow node) {
		String s1 = "";
		String s2 = "";
		String descr = "";
		String vendor = "";
		String location = "";
		String ccnum = "";
		String refnum = "";
		advCode = "";
		GRow wrkRow = null;
		advRow_ = null; advExp_ = null; advPro_ = null;
		// Stored in the static nodeLevel so that getNodeLevel reports the level last shown.
		nodeLevel = (int)node.getNumber(7);

		this.showLev1 = (nodeLevel == 1);
		this.showLev2 = false;
		
		double amtRemain = 0.0;

		// showLev2 is always false here, so detailVisible is true only for level 1.
		detailVisible = showLev1 || showLev2;

	    pAdv.setVisible(detailVisible);
		aDate.setVisible(detailVisible); aDescr.setVisible(detailVisible);
		aAmtExp.setVisible(detailVisible); aAmtExpExc.setVisible(detailVisible); aAmtExpUSD.setVisible(detailVisible);
		aAmtExpPrior.setVisible(detailVisible); aAmtExpRpt.setVisible(detailVisible); aAmtRemain.setVisible(detailVisible);
		aVendor.setVisible(detailVisible); aLocation.setVisible(detailVisible);
		aCreditCardNo.setVisible(detailVisible); aReference.setVisible(detailVisible);

		if (detailVisible) {
			// Object 8 of an advance node is its ADVMOD row; entries 0 and 1 from its row 9 feed
			// the expense and other detail getters.
			advRow_ = (GRow)node.getObject(8); advExp_ = TccBase.adv.getEXPREFRow(advRow_.getRow(9),0);
			advPro_ = TccBase.adv.getEXPREFRow(advRow_.getRow(9),1);
			s1 = advExp_.getText(30).trim();
			s2 = advExp_.getText(32).trim();
			// Text 32 is turned into a country text by getCty; an empty value stays empty.
			s2 = !s2.equals("")? TccBase.adv.getCty(s2) : "";
			ccnum = advExp_.getText(83).trim();
			vendor = advExp_.getText(22);
			descr = advExp_.getText(1);
			refnum = advRow_.getText(12).trim();
			excRate = advRow_.getText(6).trim();
			advCode = advRow_.getText(8);
			amtRemain = advRow_.getNumber(32);
			isCardAdv = (advCode.equals("CADV") || advCode.equals("PADV"));
			isCashAdv = advCode.equals("MADV");
			// Header info.
			aDate.setText(WCDate.getMDY(advRow_.getDate(2)));
			aDescr.setText(descr);
			aAmtExp.setText(G.formatC(advRow_.getNumber(3), advRow_.getText(10), true));
		    aAmtExpExc.setText(excRate);
		    aAmtExpUSD.setText(G.formatC(advRow_.getNumber(4)));
			aAmtExpPrior.setText(G.formatC(advRow_.getNumber(31)));
			aAmtExpRpt.setText(G.formatC(advRow_.getNumber(5)));
			// Remaining amount shows in red while any is left and in green when it is zero.
			aAmtRemain.setText(G.formatC(amtRemain)); aAmtRemain.setForeground(amtRemain != 0 ? Color.red.darker() : Color.green.darker().darker());
			// Location is "city, country" when both parts exist, otherwise whichever part is
			// present; e.g. s1 "Lyon" with a country gives "Lyon, " followed by that country.
			if (location.equals("") && !s1.equals("") && s2 != null && !s2.equals(""))
			       location = s1+", "+s2;
			if (location.equals("") && !s1.equals("") && (s2 == null || s2.equals("")))
			       location = s1;
			if (location.equals("") && s1.equals("") && s2 != null)
			       location = s2;
			// Only the last four characters of the card number are shown.
			if (!ccnum.equals("")) ccnum = ccnum.substring(ccnum.length()-4);
			// Packs the second column: with a vendor and card number but no location, the vendor
			// takes row 0 and the card number row 1.
			col2LineIndx = 0;
			aVendor.setText(vendor);
			aVendor.setVisible(isCardAdv && !vendor.equals(""));
			aVendor.moveTo(col2,    line[col2LineIndx]); if (isCardAdv && !vendor.equals(""))   col2LineIndx++;
			aLocation.setText(location);
			aLocation.setVisible(isCardAdv && !location.equals(""));
			aLocation.moveTo(col2,  line[col2LineIndx]); if (isCardAdv && !location.equals("")) col2LineIndx++;
			aCreditCardNo.setText(ccnum);
			aCreditCardNo.setVisible(isCardAdv && !ccnum.equals(""));
			aCreditCardNo.moveTo(col2, line[col2LineIndx]); if (isCardAdv && !ccnum.equals(""))  col2LineIndx++;
			aReference.setText(refnum);
			// The reference shows only for a cash advance with a reference and when an OPTADV
			// token allows "R".
			aReference.setVisible(type("R") && this.isCashAdv && !refnum.equals(""));
			aReference.moveTo(col2, line[col2LineIndx]); if (type("R") && this.isCashAdv && !refnum.equals(""))  col2LineIndx++;
		}
		
		// The child gets a copy, so its changes do not reach the tree node shown in the list.
		if (child_ != null) {
			child_.loadInfo((GRow)node.copy());
		}
	}

    /**
     * These getters return what the last loadInfo stored; for a node that is not level 1 the three
     * rows are null.
     */
    public GRow getAdvRow() {
    	return this.advRow_;
    }
    public GRow getAdvExpRow() {
    	return this.advExp_;
    }
    public GRow getAdvPro() {
    	return this.advPro_;
    }
    public String getAdvCode() {
    	return this.advCode;
    }
    public int getNodeLevel() {
    	return nodeLevel;
    }
    public boolean isCardAdv() {
    	return this.isCardAdv;
    }
    public boolean isCashAdv() {
    	return this.isCashAdv;
    }
    public boolean isDetailVisible() {
    	return this.detailVisible;
    }
	/**
	 * True once any character of t occurs in the first OPTADV token; e.g. token "RX" with t "R"
	 * gives true, and a null ctl_ gives false.
	 */
	protected boolean type(String t) {
		try {
			String s = ""; boolean b = false;
			for (int i = 0; i < t.length() && !b; i++) {
				s = t.substring(i, i+1);
				b = s.indexOf(ctl_[0]) != -1;
				// Only this test counts, since it replaces the value set on the line above.
				b = ctl_[0].indexOf(s) != -1;
			}
			return b;
		} catch (Exception e) { return false; }
	}
	/**
	 * Delegates row colouring to TccAdvMon for the list that onStart gave this panel through
	 * setListColor.
	 */
	public Color[] getListColor(String[] text) {
		return TccAdvMon.setListColors(lst, text);
	}
	/**
	 * Date index defaults to 2; a child's answer replaces it, except that -1 also falls back to 2.
	 */
	public int getAdvDate() {
        int dateIndx = 2;
        if (child_ != null) dateIndx = child_.getAdvDate();
        if (dateIndx == -1) dateIndx = 2;
		return dateIndx;
	}
}
