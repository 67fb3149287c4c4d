/*
 * Shows a user's advances and the expenses booked against them as an expandable tree in a list,
 * with a detail box under it for the selected advance. onStart builds every widget once, and
 * onOpen either loads the current user's advances or, for users allowed to transfer or test, waits
 * for an employee lookup. Row data flows in this order: loadNodes fetches rows from TccBase.adv
 * into a tree (allList_ → mainNode → advances → expenses), loadList flattens the open branches
 * into the list, and loadInfo fills the detail box and passes the row on to an optional child
 * view. onChange routes the numbered messages posted by buttons and the list, and runs the lookup
 * (800→801) and transfer (600→601→602) steps as chains of posted messages that share xfrToId,
 * xfrFromId and xfrAccum.
 */
package exc.tea;

import exc.com.GRow;
import exc.com.GUtil;
import exc.com.WCDate;
import exc.gx.G;
import exc.gx.GButton;
import exc.gx.GEntry;
import exc.gx.GGroupbox;
import exc.gx.GList;
import exc.gx.GMessage;
import exc.gx.GNumber;
import exc.gx.GPanel;
import exc.gx.GPicture;
import exc.gx.GText;
import exc.gx.GToolButton;
import exc.gx.GToolbar;

import java.awt.Color;
import java.awt.Image;

/**
 * Panel whose layout is fixed at PAN_X by PAN_Y pixels; every widget is positioned in absolute
 * pixels in onStart.
 */
public class TccAdvListFE extends GPanel
{
	//-----------------------------------------------------LIST
	private static final int PAN_X 			  = 900;
	/**
	 * Panel height; the list takes PAN_Y-220 of it and the advance group box fills what is left
	 * below the list.
	 */
	private static final int PAN_Y 			  = 500;
	/**
	 * Vertical pitch of the detail lines in line[]; each detail field is YDELTA-1 high, leaving a
	 * one-pixel gap between fields.
	 */
	private static final int YDELTA 		  = 19;

	/**
	 * Local copies of TccBase.adv's list-cell indexes, so each String[] that loadList hands to the
	 * list has L_MAX cells.
	 */
	private static final int L_DATE		      = TccBase.adv.L_DATE		    ;	
	private static final int L_DESC       	  = TccBase.adv.L_DESC       	;
	private static final int L_AMT       	  = TccBase.adv.L_AMT       	;    
	private static final int L_AMTH       	  = TccBase.adv.L_AMTH       	;    
	private static final int L_USED       	  = TccBase.adv.L_USED       	;    
	private static final int L_REMAIN         = TccBase.adv.L_REMAIN      	;
	private static final int L_XFR            = TccBase.adv.L_XFR       	;    
	private static final int L_ADVKEY         = TccBase.adv.L_ADVKEY      	;       
	private static final int L_MAX 	  		  = TccBase.adv.L_MAX		    ;

	/**
	 * Offsets of the two detail columns from the group box's left edge; onStart adds them to
	 * grpAdv.left() to get col1 and col2.
	 */
	protected static final int COL1M		 = 150;
	protected static final int COL2M		 = 580;
	/**
	 * Static, so the most recent onStart sets these for every instance; loadInfo moves the
	 * right-column fields to col2.
	 */
	protected static 	  int col1		= 0;
	protected static 	  int col2		= 0;
	/**
	 * Next free slot of line[] in the right detail column; loadInfo resets it to 0 and advances it
	 * once per field it shows.
	 */
	protected static 	  int col2LineIndx = 0;
	/**
	 * Written between backticks into transfer-column cells; "0" and "1" match positions in im3,
	 * which has two images.
	 */
	private static final String XFER 		  = "0";
	private static final String XFRD 		  = "1";
	/**
	 * Markers written into the first cell of a node that has children, chosen from the node's open
	 * flag; both match positions in im2.
	 */
	private static final String N_CLOSE 	  = "0";
	private static final String N_OPEN 		  = "1";
	private static final String CHKOFF 		  = "0";
	private static final String CHKON 		  = "1";
	/**
	 * Leaf markers for the first cell: FLDE for level-1 rows and FLDB for deeper rows; the four
	 * values 0–3 match the four images in im2.
	 */
	private static final String FLDP 		  = "0";
	private static final String FLDM      	  = "1";
	private static final String FLDE 		  = "2";
	private static final String FLDB 		  = "3";
	//-----------------------------------------------------MESSAGES
	private GMessage                apop_       = null;
	//-----------------------------------------------------TOOLBAR
	private static GToolbar         tBar		  = null;	
	/**
	 * Toolbar buttons are static, so each onStart replaces them; tXfer stays null unless canXfr.
	 */
	private static GToolButton 	    tExpand     = null;
	private static GToolButton 	    tCollapse   = null;
	private static GToolButton      tClose      = null;
	private static GToolButton      tPrint      = null;
	private static GToolButton      tPrintPreview= null;	
	private static GToolButton      tXfer       = null;	
	//-----------------------------------------------------VIEW
	private        GButton          bExpand     = null;
	private        GButton          bCollapse   = null;
	/**
	 * Number of days to view; loadNodes reads it on every rebuild, so a new value takes effect on
	 * the next refresh, expand or collapse.
	 */
	private        GNumber          aView       = null;
	private        GButton          aRefresh    = null;
	private        GText            aStatus     = null;
	private        GText            aEmpTxt     = null;
	/**
	 * Employee entry and lookup button exist only when canXfr or isDE is true; in every other case
	 * they stay null.
	 */
	private        GEntry           aEmpId      = null;
	private        GButton          aLookUp     = null;
	//-----------------------------------------------------LIST
	private        GList            lst         = null;
	//-----------------------------------------------------ADVANCE
	private        GGroupbox        grpAdv      = null;
	/**
	 * Advance picture and detail fields; loadInfo shows all of them only for a level-1 row.
	 */
	private        GPicture         pAdv        = null; 
	protected      GText            aDate       = null;
	private        GText            aDescr      = null;
	private        GText            aAmtExp     = null;
	private        GText            aAmtExpExc  = null;
	private        GText            aAmtExpUSD  = null;
	private        GText            aAmtRemain  = null;
	private        GText            aVendor     = null;
	private        GText            aLocation   = null;
	private        GText            aCountry    = null;
	private        GText            aCreditCardNo = null;
	private        GText            aReference  = null;
	/**
	 * onStart points aTransferFrom at the same widget as aTransferTo, so the two names refer to
	 * one field.
	 */
	private        GText            aTransferTo  = null;
	private        GText            aTransferFrom = null;
	private        GPicture         pXfer        = null;
	/**
	 * Set just before the 500 handler calls lst.select itself, so the next 500 message returns at
	 * once and clears the flag.
	 */
	private        boolean          fNoSelect_   = false;
	//-----------------------------------------------------DATA BLOCKS
	private        GRow             allList_     = null;
	/**
	 * Underlying advance row and its expense-ref entries (EXP_EXP and EXP_XFR) for the selected
	 * level-1 row; loadInfo resets them to null on each call, and the getters return them.
	 */
	private        GRow             advRow_      = null;
	private        GRow			    advExp_      = null;
	private        GRow			    advPro_      = null;
	/**
	 * Scratch rows loadNodes overwrites on each iteration; they hold nothing between calls.
	 */
	private        GRow				advLine      = null;
	private        GRow				appAdv       = null;
	private        GRow				expRow       = null;
	private        GRow				expLine      = null;
	private        GRow				mainNode     = null;
	private        GRow				mainRow      = null;
	/**
	 * Accumulator built by message 600 from the selected row and sent to the host by message 601.
	 */
	private        GRow             xfrAccum     = null;
	//-----------------------------------------------------FIELDS
	private        String           ser_ 	= "";	
	/**
	 * Status text shown after a successful load; set from the employee label when the lookup
	 * controls exist, otherwise empty.
	 */
	private        String           infoTxt_ = "";
	/**
	 * Written by loadNodes for each advance, so it holds the type of the last advance walked;
	 * loadInfo uses a local of the same name and leaves this field unchanged.
	 */
	private        String           advCode  = "";
	private        String           advKey   = "";
	private        String           advRef   = "";
	private        String           advText  = "";
	private        String           advVen   = "";
	private        String           advXfer  = "";
	private        String           nodeSel  = "";
	private        String           expText  = "";
	private        String           excRate  = "";
	private        String           anchNode = "";
	/**
	 * xfrToId is derived from the selected row in message 600; xfrFromId comes from the employee
	 * lookup in 801; message 601 passes both to setHostAccum.
	 */
	private        String			xfrToId	= "";
	private        String			xfrFromId= "";
	//-----------------------------------------------------LINES AND IMAGES
	protected static        int[]     line            = new int[12];
	/**
	 * Two check images; the UI style picks the file names.
	 */
	private static          Image[]   im1             = {G.getImage(G.isUI(G.UI_CLASSIC)?"chkitoff.gif" :"chkitoffS.gif"), 
														 G.getImage(G.isUI(G.UI_CLASSIC)?"chkiton3.gif" :"chkitonS.gif"  )};
	/**
	 * Four folder images for the first list column, indexed by the FLDP/FLDM/FLDE/FLDB and
	 * N_CLOSE/N_OPEN markers.
	 */
	private static          Image[]   im2             = {G.getImage("fld1P.gif"), G.getImage("fld1M.gif"),  G.getImage("fld1E.gif"), 
														 G.getImage("fld1B.gif")};
	/**
	 * Two transfer images for the transfer column, indexed by XFER and XFRD.
	 */
	private static          Image[]   im3             = {G.getImage("minixfer-r.gif"), G.getImage("minixfer-g.gif")};
	//-----------------------------------------------------
	private		   boolean           gotEmpNo    = false;
	/**
	 * Transfer rights need both the transfer feature flag and the user check in onStart.
	 */
	private		   boolean           canXfr      = false;
	private		   boolean           gotXfr      = false;
	/**
	 * Test-user flag; like canXfr, it switches the panel into employee-lookup mode.
	 */
	private		   boolean           isDE        = false;	
	/**
	 * Only level-1 rows set showLev1; loadInfo always sets showLev2 false, so details show for
	 * advances and never for expenses.
	 */
	protected      boolean           showLev1    = false;
	protected      boolean           showLev2    = false;
	private		   boolean           detailVisible= false;
	private		   boolean           isCardAdv   = false;
	private		   boolean           isCashAdv   = false;
	/**
	 * Static level of the row last passed to loadInfo, or -1 when it was null; returned by
	 * getNodeLevel.
	 */
	private        static int        nodeLevel   = -1;
	/**
	 * -1 until the constructor reads the default view days; loadNodes replaces it with aView's
	 * value.
	 */
	private        double            dvDays      = -1;
	/**
	 * Tokens of the OPTADV text split on '~'; only the first token is read, by type().
	 */
	private        String[]          ctl_        = null;
	//-----------------------------------------------------
	protected 	   TccAdvListInt     child_      = null;
	//-----------------------------------------------------
	protected void setChild(TccAdvListInt child){
		child_ = child;
	}	
	/**
	 * Only sizes the panel and reads the default view days; no widgets exist until onStart runs.
	 */
	public TccAdvListFE()
	{
		setSize(PAN_X, PAN_Y); 
		dvDays = TccBase.adv.getViewDays();
	}
	/**
	 * Builds the toolbar first because the refresh button, view field and status are placed
	 * relative to it; the list sits at y=60, the group box goes below the list, and line[] must be
	 * filled from the box top before any detail field is added.
	 */
	public void onStart() 
	{
        boolean  isClassic   = G.isUI(G.UI_CLASSIC);
	    //-----------------------------------------------------
	    String lit       = G.vars.getText("OPTADV");
	    // When OPTADV is empty ctl_ stays null; type() then ends in its catch and returns false,
	    // so the reference line never shows.
	    if(lit.length()>0) ctl_         =  GUtil.getTokens(lit, '~'); 
	    //-----------------------------------------------------            
        isDE     = TccBase.adv.isUser(TccBase.adv.DISTEST );
	    gotXfr      = TccBase.gotAdvXfr;
	    // Both conditions must hold; the transfer button and the transfer list column depend on
	    // this flag and on gotXfr.
	    canXfr      = (gotXfr && TccBase.adv.isUser(32));
        //-----------------------------------------------------MESSAGE
		apop_       = new GMessage(OMP, 1<<12);
		//-----------------------------------------------------TOOLBOX
	    tBar              = new GToolbar();
	    // The numbers passed here are the message ids onChange handles: 150 expand all, 200
	    // collapse all, 900 print, 901 preview, 600 transfer, 50 close.
	    tExpand           = tBar.add(G.gs("ADV009"), 150, G.gs("ADV010"), null, "fld2E.gif");
	    tCollapse         = tBar.add(G.gs("ADV011"), 200, G.gs("ADV012"), null, "fld2C.gif");
	    tPrint            = tBar.add(G.gs_("PRT"),   900, null,           null, "print2_.gif");	    
	    tPrintPreview     = tBar.add(G.gs("PPV"),    901, null,           null, "print2_.gif"); 	    
	    //-----------------------------------------------------
	    if(isClassic)tBar.addSeparator();	
	    //-----------------------------------------------------
	    if(canXfr)
	    {
	    	// Created only under canXfr, which is why setButtons and the 500 handler touch tXfer
	    	// only when canXfr is true.
	    	tXfer     = tBar.add(G.gs("ADV048"),600, G.gs("ADV049"), null, "minixfer-r.gif"); 
	    	if(isClassic)tBar.addSeparator(); 	    		    	
	    }
	    //-----------------------------------------------------
	    tClose      = tBar.add(CLOSE,    50, G.gs("ADV017"), null, "exit24.gif");
	    if(isClassic)tBar.addSeparator(); 
	    add(5,  5, PAN_X-10, 0, tBar );
	    //-----------------------------------------------------VIEW
	    int wx1 = 0;
	    // Refresh posts 850 and sits at the right edge: in classic UI x = 900-5-80 = 815 with
	    // width 75.
	    aRefresh = new GButton(G.gs("RFL"));
        aRefresh.setMessage(850);
        wx1 = isClassic?80:120;
        if(isClassic)add(PAN_X-5-wx1, tBar.top()+3, wx1-5, tBar.cy-10, aRefresh);
        else         add(PAN_X-5-wx1, tBar.top()+12, wx1-5, tBar.cy-28, aRefresh);        
        //-----------------------------------------------------
        wx1 = 50;
		aView = new GNumber();
		aView.setDecimal(0);
		aView.setResize(8);
		aView.setLabelc(G.gs_("VIE"));
	    if(isClassic)add(aRefresh.left()-10-wx1, tBar.top()+3, wx1, tBar.cy-10, aView);
	    else         add(aRefresh.left()-10-wx1, tBar.top()+12, wx1, tBar.cy-28, aView);	    
		//-----------------------------------------------------
		infoTxt_ = "";
		aStatus = new GText();
		aStatus.setForeground(Color.blue.darker());
		aStatus.setFont(G.FONT_BOLD);
		// One row just under the toolbar, shared by the status text and the employee controls.
		int y = tBar.bottom()+2;
		add(5, y, 150,    18, aStatus);
		//-----------------------------------------------------
		if(canXfr || isDE)
		{
		   // Employee label: the DRF variable is used when set, with the plain variable as
		   // fallback; the same fallback applies to the mask below.
		   ser_ = G.vars.getText("SYS@DRF_EMPNO");
	       if(ser_.length()==0) ser_ = G.vars.getText("SYS@EMPNO");		
		   //--------------------------------EMP 
		   infoTxt_ = G.gss_("ETC", ser_);
		   // Laid out right to left from x=895: lookup at 815 (width 80), then the entry at
		   // 815-10-150 = 655 (width 150).
		   int x = PAN_X-5;
	       int w = 80;
	       x -= w;
		   aLookUp = new GButton(G.gs_("LUP"));
		   aLookUp.setMessage(800);
		   add(x, y, w, GPanel.CYBUTTON, aLookUp);				   
		   x -= 10; w = 150;
		   x -= w;
	       aEmpId = new GEntry();
	       // Every keystroke posts 700, which recomputes gotEmpNo and the lookup button state.
	       aEmpId.setKeyMessage(700);
	       aEmpId.setLabelc(ser_);
	       String mask = G.vars.getText("SYS@DRF_EMPNOMASK");
	       if(mask.length()==0) mask = G.vars.getText("SYS@EMPNOMASK");
	       // A mask is set only when one of the two variables is non-empty.
	       if(mask.length()>0) aEmpId.setMask(mask);
	       add(x, y, w, 18, aEmpId);
		}
		//-----------------------------------------------------
		//-----------------------------------------------------
        int inc   = 44;
        int wa2   = 120;
        int wa1   = 120;
        int wamtH = 120;
        int wu    = 120;
        int wr    = 120;
        int wx    = 60;
        // Fixed width of every column except description: 5×120 + 60 + 30 = 690, leaving 900-690 =
        // 210 for description.
        int wi    = wa1 + wa2 + wamtH + wu + wr + wx +30;
        int wdesc = PAN_X-wi;
        // Without transfers the transfer column is not added, so description also gets its 60 px:
        // 270 in all.
        if(!gotXfr)wdesc += wx;
		lst = new GList();
		// Selection posts 500; sorting is off so the list keeps the tree order that loadList adds
		// rows in.
		lst.setMessage(500);
		lst.setSort(false);
		lst.setBorder(Color.black);
		lst.setListColor(this);
		lst.setAdjust(false);
		// First column shows the im2 folder images from the markers loadList writes into the date
		// cell.
		lst.addColumn( wa1  ,  " " , im2).setTipText(G.gs("ADV018")); 	
		lst.addColumn( wdesc, G.gs("ADV019"));
		lst.addColumn( wa2  , G.gs("ADV020"), 3).setTipText(G.gs("ADV021"));
		lst.addColumn(wamtH , G.gs("ADV022"), 3).setTipText(G.gs("ADV023"));		
		lst.addColumn( wu   , G.gs("ADV024"), 3).setTipText(G.gs("ADV025"));
		lst.addColumn( wr   , G.gs("ADV026"), 3).setTipText(G.gs("ADV027"));

		
		// Transfer column, only when transfers exist; its cells carry the XFER/XFRD markers.
		if(gotXfr)lst.addColumn( wx  , G.gs("ADV048"),im3 ).setTipText(G.gs("ADV050")); 		
		//-----------------------------------------------------		
		lst.addColumn( 1, "");	
		// List spans y=60 with height PAN_Y-220 = 280; the group box position is computed from its
		// bottom.
		add(5, 60, PAN_X-10, PAN_Y-220, lst);
	    //-----------------------------------------------------
		int ym = lst.bottom()+(isClassic?10:13);
		grpAdv = new GGroupbox(); 
		grpAdv.setBackground(isClassic?Color.lightGray:G.COLOR_DIALOG_BACKGROUND);
		grpAdv.setBorder(isClassic?Color.black:G.COLOR_DIALOG_BACKGROUND.darker()); 
		grpAdv.setText(G.gs("ADV030"));
		grpAdv.setFont(G.FONT_BOLD);
		grpAdv.setForeground(Color.blue.darker());
	    // Group box fills the panel from ym down to PAN_Y.
	    add(5, ym, PAN_X-10, PAN_Y-ym, grpAdv);

		int k = 0;
		// With a group box left edge of 5 these become 155 and 585.
		TccAdvListFE.col1 = grpAdv.left()+TccAdvListFE.COL1M;  
		TccAdvListFE.col2 = grpAdv.left()+TccAdvListFE.COL2M;
		 
		y =  grpAdv.top()+15;
		int y1 = y;
	    // Fills all twelve slots, YDELTA apart.
	    for(k=0; k<line.length; k++)
		{   line[k] = y; 
	        y += YDELTA; 
		}
		//-----------------------------------------------------
		int ip = 0;
		pAdv   = new GPicture("advance.gif");	
	    add(grpAdv.left()+15, y1, pAdv);
	    //-----------------------------------------------------
	    //-----------------------------------------------------
	    aDate        = new GText();
		aDate.setLabelc(G.gs("DTE") );
		aDate.setTipText(G.gs("ADV031")); 
		aDate.setForeground(Color.blue.darker());
	    add(col1, line[ip], 120, YDELTA-1, aDate);
	    ip++;
	    //-----------------------------------------------------
	    aDescr    = new GText();
		aDescr.setLabelc(G.gs("DSN") );
		aDescr.setTipText(G.gs("ADV032"));  
		aDescr.setForeground(Color.blue.darker());
	    add(col1, line[ip], 120, YDELTA-1, aDescr);
	    ip++;
	    //-----------------------------------------------------
	    aAmtExpExc = new GText();
		aAmtExpExc.setLabelc(G.gs("ADV033"));
		aAmtExpExc.setTipText(G.gs("ADV034")); 
	    add(col1, line[ip], 120, YDELTA-1, aAmtExpExc);
	    ip++;
	    //-----------------------------------------------------
	    aAmtExp = new GText();
		aAmtExp.setLabelc(G.gs("ADV035") );
		aAmtExp.setTipText(G.gs("ADV036")); 
		aAmtExp.setForeground(Color.green.darker().darker());
		aAmtExp.setJustify(3);
	    add(col1, line[ip], 80, YDELTA-1, aAmtExp);
	    ip++;
	    //-----------------------------------------------------
	    aAmtExpUSD = new GText();
		aAmtExpUSD.setLabelc(G.gs("ADV037") );
		aAmtExpUSD.setTipText(G.gs("ADV038")); 
		aAmtExpUSD.setForeground(Color.green.darker().darker());
		aAmtExpUSD.setJustify(3);
	    add(col1, line[ip], 80, YDELTA-1, aAmtExpUSD);
	    ip++;
	    //-----------------------------------------------------
	    aAmtRemain = new GText();
		aAmtRemain.setLabelc(G.gs("ADV043") );
		aAmtRemain.setTipText(G.gs("ADV044")); 
		aAmtRemain.setForeground(Color.blue.darker());
		aAmtRemain.setJustify(3);
	    add(col1, line[ip], 80, YDELTA-1, aAmtRemain);
	    ip++;
	    //-----------------------------------------------------	    
	    ip = 0;
	    //-----------------------------------------------------
	    aVendor = new GText(); 
		aVendor.setLabelc(G.gs("VEN"));
		aVendor.setTipText(""); 
		aVendor.setForeground(Color.blue.darker());
	    add(col2, line[ip], 120, YDELTA-1, aVendor);
	    ip++;
	    //-----------------------------------------------------
	    aLocation = new GText(); 
		aLocation.setLabelc(G.gs("ADV045"));
		aLocation.setTipText(""); 
		aLocation.setForeground(Color.blue.darker());
	    add(col2, line[ip], 120, YDELTA-1, aLocation);
	    ip++;
	    //-----------------------------------------------------
	    aCreditCardNo = new GText(); 
		aCreditCardNo.setLabelc(G.gs("ADV046"));
		aCreditCardNo.setTipText(""); 
		aCreditCardNo.setForeground(Color.blue.darker());
	    add(col2, line[ip], 120, YDELTA-1, aCreditCardNo);
	    ip++;
	    //-----------------------------------------------------
	    aReference  = new GText(); 
		aReference.setLabelc(G.gs("ADV006"));
		aReference.setTipText(""); 
		aReference.setForeground(Color.blue.darker());
	    add(col2, line[ip], 120, YDELTA-1, aReference);
	    ip++;
	    //-----------------------------------------------------transfer text and picture
	    aTransferTo = new GText();
	    aTransferTo.setTipText(""); 
		aTransferTo.setForeground(Color.blue.darker());	    
	    add(col2, line[ip],  0, YDELTA-1, aTransferTo);
	    // One widget serves both transfer directions; loadInfo sets its label for each case.
	    aTransferFrom = aTransferTo;
	    pXfer = new GPicture();
	    add(aTransferTo.right(), line[ip],  pXfer);	    
	    ip++;
	    //-----------------------------------------------------
	    mainRow = new GRow();
	    mainRow.setText(TccBase.adv.ADVVIEW,TccBase.adv.ADVNODE_1);
	    //-----------------------------------------------------
	}
	/**
	 * mainNode is reset before super.onOpen; lookup mode clears the list and hides details until
	 * an employee is found, and any other mode loads the user's own advances at once.
	 */
	public boolean onOpen()
    {
	   setTitle(G.gs("ADV047"));
	   aView.setNumber(dvDays);
	   mainNode = new GRow();	   
	   super.onOpen();
	   //-----------------------------------------------------
	   if(canXfr || isDE)
	   {
		   aStatus.setText(infoTxt_);
		   aEmpId.setText("");
		   lst.removeAll(); 
		   loadInfo(null);		   
	   }
	   else
	   {
		   // Without lookup controls there is no info text, so the status is blank.
		   aStatus.setText("");
		   loadNodes();
		   loadInfo(mainNode);
	   }
	   setButtons();
	   return true;
	}
	/**
	 * Dispatches by message id and returns status, which is false when a transfer step fails; ids
	 * it does not handle go to the superclass.
	 */
	@SuppressWarnings("deprecation")
	public boolean onChange(int id, Object detail, Object item, Object text) 
	{
        boolean      status     = true;
        GRow         row        = null;
        GRow         advRow     = null;   
        int          ok         = 0;
        int          r          = 0;
        int          c          = 0;
        int          x          = 0;
        String       url        = "";
        GRow tROW = null;
	    // Text of the detail argument; only message 700 uses it, as the entry's current content.
	    String text1 = GPanel.getText(detail);
	    switch(id)
	    {
            case      50: // close
        	{
                close();
        		break; 
       	    }
            // Expand all: loadNodes writes "1" into every advance's view flag and opens the root.
            case      150: // expand - collapse
        	    loadNodesEC("1");
        	    break; 
            // Collapse all: writes "0" into every advance's view flag; the root stays open because
            // ecNodes is non-empty.
            case      200: // expand - collapse
        	    loadNodesEC("0");
        	    break;        	    
            case      300: // show - hide date
        	    loadNodesSD("1");
        	    break; 
            case      400: // show - hide date
        	    loadNodesSD("0");
        	    break;
        	    
            // List selection: toggles a node on double click, rebuilds the list from allList_
            // without a host reload, then updates the details.
            case      500:
                // Swallows the selection event that the lst.select call further down produces.
                if(fNoSelect_ == true) 
        		{  
        			fNoSelect_ = false; 
        			break; 
        		}	        	    
        		row     = (GRow)lst.getSelectedObject();
        		c       = lst.getColumnIndex();
        		lst.getSelectedItem(c);
        		int i = lst.getSelectedIndex();

        		row.getText(TccBase.adv.L_XFRFLAG).equals("Y");
        		// Cell 0 of a node row holds its open flag, "1" or "0".
        		boolean isSel        = (row.getText(       0     ).equals("1"));
                advRow      = (GRow)row.getObject(TccBase.adv.ADVROW);	                
        		String text2 = GPanel.getText(item);
        		// Double click flips the open flag on both the list row and the underlying advance
        		// row, so the next loadNodes keeps the new state.
        		if(text2.equals("DCLICK"))
        		{
        		    row.setText(0, isSel?"0":"1");	
        		    if(advRow != null)advRow.setText(TccBase.adv.ADVVIEW, isSel?TccBase.adv.ADVNODE_0:TccBase.adv.ADVNODE_1);
        		    lst.replace(row.getText(2), row);           
        		}
		        // Keeps the scroll position and selection index across the rebuild; e.g. opening
		        // row 4 adds its children at 5, 6 and 7, and row 4 stays at index 4.
		        c = lst.getYStart();
		        loadList(allList_, true);
		        fNoSelect_ = true;
        		lst.select(i);
        		lst.setYStart(c); 
        		lst.repaint();
        		// Transfer is allowed only for a row whose transfer flag is "Y".
        		if(canXfr)
         		{
         	         tXfer.setEnabled(row.getText(TccBase.adv.L_XFRFLAG).equals("Y"));
         		}
        		// Details update first, then the child view receives the original row here.
        		loadInfo(row);
        		//-----------------------------
        		if(child_ != null)
        		{ 
        		    child_.loadInfo(row);
        		}
	        	// Returns directly instead of going through status.
	        	return true; 
            // First transfer step: checks the selected row, derives the target id and accumulator,
            // then posts 601.
            case     600: // transfer adv 
        	{
        		row = (GRow)lst.getSelectedObject();
            	status = (row != null && row.getText(TccBase.adv.L_XFRFLAG).equals("Y"));
            	if(status == false)
            	{
                	aStatus.setText(G.gs("ADV051")); 
                	status = false; 
            		break; 
            	}
            	xfrToId    = TccBase.adv.getXferToId(row);
            	xfrAccum   = TccBase.adv.createAdvAccumXfer(row);
    		    // When no accumulator is built, nothing is posted and the status stays as it was.
    		    if(xfrAccum != null)
    		    {
    		    		aStatus.setText(PRQ + " ...");
    		            postMessage(601);     // enquire RL1      
    		    }
                break; 
        	}
            case     601: // enquire RL1 to xfer adv 
        	{
        		row = (GRow)lst.getSelectedObject();
	    		// Sends the transfer; 0 means success, and any other value shows the host's
	    		// message in red and returns false.
	    		ok = TccBase.adv.setHostAccum(xfrToId,xfrFromId,xfrAccum); 
	    		if(ok == 0)
	    		{
	    			aStatus.setText(G.gs_("RL1")+" ...");
	    			postMessage(602);     // refresh the maintenance list
	    		}
	    		else
	    		{
	    			aStatus.setForeground(Color.red);
	    			aStatus.setText(TccBase.adv.getHostString());
	    			status = false;
	    		}	    		
                break; 
        	}
            case     602: // reload all after posting 
        	{
        		// After a successful transfer, reloads from the host and reselects the same index.
        		i = lst.getSelectedIndex();
        		loadNodes();
        		lst.select(i);
        		loadInfo((GRow)lst.getSelectedObject());
                setButtons();	    			
	    		break;
        	}
            case 	 700: // emp input; see if we should enable, set, or reset lookup button
        		// Any non-blank entry text enables lookup; whitespace alone does not.
        		gotEmpNo = (text1.trim().length()>0);
        		setButtons();
        		break;    
            case 	 800: // lookup
        		//-------------------------------
        		aStatus.setText(G.gs("ADV052")+" ...");
        		//-------------------------------
        		lst.removeAll(); 
        		// The status text is set and the list cleared first, and only then is the lookup
        		// posted as a separate message.
        		postMessage(801);  // enquire for emp no. and load the list
        		break;
            case 	 801: // look up the employee and load its advances
        	{	
        		//-------------------------------
	            String ser  = aEmpId.getText().trim();
	    		// Host returns either an employee id or a string starting with "ERROR~"; the error
	    		// text is the second '^' token, e.g. "ERROR~9^Not found" shows "Not found".
	    		xfrFromId   = TccBase.adv.getHostEmpId(ser);
	    		if(xfrFromId.startsWith("ERROR~"))
	    		{
	    		    errorBox(GUtil.getTokens(xfrFromId, '^')[1]);
	    			break;
	    		}		    
	    		//-------------------------------
	    		if( TccBase.adv.getHostAccum(xfrFromId, true) == 0)
	    		{
	        		// Loaded: selects the first row and shows its details; when the host
	        		// accumulator call fails instead, details are hidden and the status turns red.
	        		loadNodes();
	        		lst.select(0);
	        		loadInfo((GRow)lst.getSelectedObject());
	        		aStatus.setText(infoTxt_);
	        		//-------------------------------	    			
	    		}
	    		else
	    		{
	    			loadInfo(null);
	    			aStatus.setForeground(Color.red);
	    			aStatus.setText(G.gs("ADV053")+" "+ser_);
	    		}
	    		//-------------------------------
        		break; 
        	}
            // Refresh reloads from the host, selects the first row and restores the info text.
            case     850: // refresh
        		aStatus.setText(G.gs_("RL1")+" ...");
        		lst.removeAll();
        		loadNodes();
        		lst.select(0);
        		loadInfo((GRow)lst.getSelectedObject());
        		aStatus.setText(infoTxt_);
	    			break;
            // Both ids build a report; PrintIt gets true for 900 and false for 901.
            case     900:         
            case     901: // Print         	
        		TeaAdvPrint rpt = new TeaAdvPrint(); 
        		rpt.PrintIt(id==900, this);
        		break; 
		    //--------------------------------------------------------
            default: 
                status = super.onChange(id, detail, item, text);
                break;
		}
        return status;
    }
	/**
	 * Always allows the panel to close.
	 */
	public boolean onClose()
	{
		return true;
	}
	/**
	 * Passes an expand ("1") or collapse ("0") value that overrides each advance's view flag.
	 */
	private void loadNodesEC(String s0)
	{
       loadNodes(s0, "");
	}
	/**
	 * Passes only the show-date argument, with no view override.
	 */
	private void loadNodesSD(String s0)
	{
       loadNodes("", s0);
	}
	/**
	 * Plain rebuild that keeps each advance's current view flag.
	 */
	private void loadNodes()
	{
       loadNodes("", "");
	}
	/**
	 * Rebuilds the whole tree from the host rows: root under allList_, each advance at the first
	 * level, and its expenses one level deeper; then it flattens the tree into the list.
	 */
	private void loadNodes(String ecNodes, String showDate)
	{
		boolean	   award       = false;		
		GRow      advList     = null;
		int        level       = 0;
		int        r           = 0;
		int        e           = 0;
		double     vz          = 0;  
		GRow       row         = null;
        GRow       nRow        = null;
		GRow       eRow        = null;
        // Root open flag kept in mainRow, used when ecNodes is empty.
        String     nodeView    = mainRow.getText(TccBase.adv.ADVVIEW);
		allList_    = new GRow();
		mainNode    = new GRow();
		String nn       = G.gs("ADV054");
		String ns       = G.gs("ADV055");
		// Reads the view days from the field, so the list covers the value typed in.
		dvDays      = aView.getNumber();
		advList     = TccBase.adv.getAdvListFE(dvDays);
		advList.sort(TccBase.adv.ADVDTE, true); 
		allList_    = TccBase.adv.addNode(TccBase.adv.ADVNODE_1, TccBase.adv.ALL_ADVANCES, "ADVROWFE",null,""); 
		// With an expand/collapse request the root is always open ("1"); otherwise it takes
		// mainRow's flag.
		mainNode    = TccBase.adv.addNode(ecNodes.equals("")?nodeView:"1",       TccBase.adv.ADVNODE_SELF, G.gs("ADV047"), mainRow, "");
		level = TccBase.adv.ADVNODE_FIRST_LEVEL;
		for(r=0; r<advList.count(); r++ )
		{
			 advLine    = advList.getRow(r);
			 // An expand/collapse request overwrites the advance row's own view flag, which later
			 // rebuilds read as nodeSel.
			 if(ecNodes.equals("") == false) advLine.setText(TccBase.adv.ADVVIEW, ecNodes);      
			 appAdv     = advLine.getRow(TccBase.adv.ADVPRO);
			 advCode    = advLine.getText(TccBase.adv.ADVTYPE);
			 advKey     = advLine.getText(TccBase.adv.ADVUNIQ);
			 advRef     = advLine.getText(TccBase.adv.ADVXREF);
			 advXfer    = advLine.getText(34);
			 nodeSel    = advLine.getText(TccBase.adv.ADVVIEW);
			 // Any nonzero award number counts as an award.
			 award      = advLine.getNumber(TccBase.adv.ADVAWD) != 0;
			 //-----------
			 advText    = WCDate.getMDY( advLine.getDate(TccBase.adv.ADVDTE)) + "^" + 
					      advLine.getText(TccBase.adv.ADVREFRNC)              + "^" +  
			              G.formatC(advLine.getNumber(TccBase.adv.ADVAMOUNT),advLine.getText(TccBase.adv.ADVCUR),true) + "^" +
			              G.formatC(advLine.getNumber(TccBase.adv.ADVAMTH) )           + "^" +
			              G.formatC(advLine.getNumber(TccBase.adv.ADVUSED) )           + "^" +
			              G.formatC(advLine.getNumber(TccBase.adv.ADVREMAINING) )      + "^" +              
			              " "                                                          + "^" +			  
			              advLine.getText(TccBase.adv.ADVUNIQ );
			 // advText joins eight '^'-separated cells in list order: date, reference, amount with
			 // currency, home amount, used, remaining, a blank, and the unique key.
			 row        = TccBase.adv.addNode(nodeSel, level,   advText, advLine, advXfer);
			 for(e = 0; e<appAdv.count(); e++)
			 {
				 expLine    = appAdv.getRow(e);
                 // Suffix is empty when the origin flag is blank, nn after a space when it is "Y",
                 // and ns after a space for any other value.
                 expText    = expLine.getText(TccBase.adv.ADVXPORIG).equals("")?"":(" " + 
                		 (expLine.getText(TccBase.adv.ADVXPORIG).equals("Y")?nn:ns));

				 
				 //-----------
				 expText    = WCDate.getMDY( expLine.getDate(TccBase.adv.ADVXTDTE)) + "^" + 
                                expLine.getText( TccBase.adv.ADVXTYPE) + expText                + "^" +
		                         " "                                                          + "^" +
		                         " "                                                          + "^" +
			                     G.formatC(expLine.getNumber(TccBase.adv.ADVXAMOUNT)) + "^" +
  				                " "                                                          + "^" +			  
				                " "                                                          + "^" +
				                " ";		   
				 // Expense nodes always start closed, one level below their advance, with no
				 // transfer text.
				 eRow       = TccBase.adv.addNode("0", level+1, expText, expLine, "");
				 row.addRow(eRow);
			 }
			 mainNode.addRow(row);
		}
        // Root goes under allList_, which loadList and the 500 handler use as the starting point.
        allList_.addRow(mainNode);
        loadList(allList_, true);
	}
	/**
	 * Recursively turns one node into a list row and then descends into its children; only the top
	 * call clears the list.
	 */
	private void loadList(GRow outList, boolean clear)
	{

		if(clear)lst.removeAll();
		int         k       = 0;
		GRow        row     = null;
		GRow        advRow  = null;
		int         level   = 0;
		boolean     newRow  = false;
		String      lev     = ""; 
		// Run of spaces used for indentation, taken six characters per level.
		String prompt  = "                                                                                                ";
		String      check   = "";
		
		level   = (int)outList.getNumber(TccBase.adv.ADVLEVEL);
		check   = outList.getText(TccBase.adv.L_XFRFLAG);	
		lev     = outList.getText(0);
		// Only "Y" picks the XFER marker; any other flag except "Z" picks XFRD.
		newRow  = check.equals("Y");
		String [] s  = new String[L_MAX];
		s[TccBase.adv.L_DATE]     = outList.getText(1);
		s[TccBase.adv.L_DESC]     = outList.getText(2);
		s[TccBase.adv.L_AMT]      = outList.getText(3);
		s[TccBase.adv.L_AMTH]     = outList.getText(4);
		s[TccBase.adv.L_USED]     = outList.getText(5);
		s[TccBase.adv.L_ADVKEY]   = outList.getText(10);
		advRow = (GRow)outList.getObject(TccBase.adv.ADVROW);
		boolean hasMark = false;
		if(level == 1)
		{
		    // Remaining amount and transfer marker appear only on advance rows; e.g. flag "Y"
		    // gives "       `0`", and flag "Z" leaves the cell empty.
		    s[TccBase.adv.L_REMAIN] = outList.getText(6);
			if(check.equals("Z") == true) s[TccBase.adv.L_XFR] = "";
			else s[TccBase.adv.L_XFR] = "       `" + (newRow?XFER:XFRD) + "`";                        					
			s[TccBase.adv.L_ADVKEY] = outList.getText(10);                        					
		}
		else s[TccBase.adv.L_XFR] = "";
		//-----------
		if(outList.count() > TccBase.adv.ADVROWSIZE )
		{

		    // More than ADVROWSIZE cells means the node has child rows, so it gets an open/closed
		    // marker from cell 0; e.g. an open advance with expenses gets "`1` ".
		    hasMark = true;
		    s[TccBase.adv.L_DATE] = "`" + (lev.equals("1")?N_OPEN:N_CLOSE) + "` " + s[0];
		}
		else
		{
		    // Leaf rows get FLDE at level 1 and FLDB at any other level.
		    s[TccBase.adv.L_DATE] = (level==1?"`":"`")+(level==1?FLDE:FLDB) + "` " + s[0];
		}
		if(level > TccBase.adv.ADVNODE_SELF)
		{
			// Indent is six spaces per level, except that level 2 uses the level-1 indent; e.g.
			// level 3 gets 18 spaces.
			int i = level;
			if(level == 2) i = 1; // level two is indented like level one
	        s[TccBase.adv.L_DATE] = prompt.substring(0, 6*i)+ s[0];

		}        		           
		// Date cell of the root node is stored in anchNode.
		if(level == TccBase.adv.ADVNODE_SELF) this.anchNode = s[TccBase.adv.L_DATE];               // root node: set anchor node
		if(level >= TccBase.adv.ADVNODE_SELF )
		{
			// A level-0 node is listed only when it has child rows; higher levels are always
			// listed.
			if( (level==0 && hasMark) || (level > 0) )  lst.add(s, outList);                            
		}
        // Children (cells from ADVROWSIZE on) are visited only when the node's ADVCOL flag is "1".
        if(outList.getText(TccBase.adv.ADVCOL).equals("1")) // skip if collapsed
        {                            
        	for(k = TccBase.adv.ADVROWSIZE; k<outList.count(); k++) loadList(outList.getRow(k), false);
        }
        // Runs once for each node visited, including the recursive calls.
        TccBase.adv.reloadPayList();
	}
	/**
	 * Fills the detail box for a level-1 row and hides it for any other row or null, then passes a
	 * copy of the row (or null) to the child view.
	 */
	private void loadInfo(GRow advRow)
	{
		GRow pro       = G.data.getRow("PROFILE");
		String card    = pro.getText(3);
		String vendRef = "";
		String advVend = "";
		String creditCardNo="";
		String advReference=""; 
		String location = "";
		String country = "";
		String expedia = "";
        String gdsHost = "";
        advRow_ = null;
        advExp_ = null;
        advPro_ = null;
        //-----------
		int level = (advRow==null)?-1:(int)advRow.getNumber(TccBase.adv.ADVLEVEL);
		nodeLevel = level;
		showLev1 = (level==1);
		showLev2    = false;
		detailVisible = (showLev1 || showLev2);
		double  remain  = 0;
		pAdv.setVisible(detailVisible);
		aDate.setVisible(detailVisible);        
		aDescr.setVisible(detailVisible);
		aAmtExp.setVisible(detailVisible);        
		aAmtExpExc.setVisible(detailVisible);        
		aAmtExpUSD.setVisible(detailVisible);        
		aAmtRemain.setVisible(detailVisible); 
		aVendor.setVisible(detailVisible); 
		aLocation.setVisible(detailVisible);
		aCreditCardNo.setVisible(detailVisible);
		aReference.setVisible(detailVisible); 
		aTransferTo.setVisible(detailVisible);
		aTransferFrom.setVisible(detailVisible);
		pXfer.setVisible(detailVisible);
		if(detailVisible)
		{
			// The node's ADVROW object is the underlying advance; its expense-ref rows supply the
			// expense (EXP_EXP) and transfer (EXP_XFR) entries.
			advRow_      = (GRow)advRow.getObject(TccBase.adv.ADVROW);  
		   	advExp_      = TccBase.adv.getEXPREFRow(advRow_.getRow(TccBase.adv.ADVEXPREF), TccBase.adv.EXP_EXP);
    	    advPro_      = TccBase.adv.getEXPREFRow(advRow_.getRow(TccBase.adv.ADVEXPREF), TccBase.adv.EXP_XFR);	
		    String gotXfer = advRow.getText(TccBase.adv.L_XFRFLAG);
		    String vendor = advExp_.getText(TccBase.adv.EXPPLA).trim();
		    String env    = advExp_.getText(TccBase.adv.EXPCRD).trim();
		    country = env.equals("")?"":TccBase.adv.getCty(env); 
		    creditCardNo   = advExp_.getText(TccBase.adv.EXPCCN).trim();
		    advVend     = advExp_.getText(TccBase.adv.EXPDESC);
		    String advDesc = advExp_.getText(TccBase.adv.EXPNAME);	
		    advReference = advRow_.getText(TccBase.adv.ADVXREF).trim();
		    excRate     = advRow_.getText(TccBase.adv.ADVCFR).trim();    
		    String advCode = advRow_.getText(TccBase.adv.ADVTYPE);
		    remain      = advRow_.getNumber(TccBase.adv.ADVREMAINING);
		    // CADV and PADV count as card advances, MADV as cash; any other code is neither, which
		    // hides vendor, location, card and reference.
		    isCardAdv   = (advCode.equals("CADV") || advCode.equals("PADV"));
		    isCashAdv   = advCode.equals("MADV");
		    aDate.setText(WCDate.getMDY( advRow_.getDate(TccBase.adv.ADVDTE)));
		    aDescr.setText(advDesc);
		    aAmtExp.setText(G.formatC(advRow_.getNumber(TccBase.adv.ADVAMOUNT),advRow_.getText(TccBase.adv.ADVCUR),true));        
		    aAmtExpExc.setText(excRate);        
		    aAmtExpUSD.setText(G.formatC(advRow_.getNumber(TccBase.adv.ADVAMTH)));
		    aAmtRemain.setText(G.formatC(remain));
		    // Remaining is red while nonzero and green once it reaches zero.
		    aAmtRemain.setForeground(remain!=0?Color.red.darker():Color.green.darker().darker());
            // Location is "vendor, country" when both are set, otherwise whichever one is set, and
            // stays empty when neither is; e.g. vendor "Hotel" and country "France" give "Hotel,
            // France".
            if(location.equals("") && vendor.equals("")==false && country.equals("")==false) location = vendor + ", " + country;		    
            if(location.equals("") && vendor.equals("")==false && country.equals(""))       location = vendor;
            if(location.equals("") && vendor.equals("")        && country.equals("")==false) location = country;            
            //-------------------
            if(creditCardNo.equals("")==false)
            {
            	// Only the last four characters of the card number are shown.
            	int es = creditCardNo.length();
            	creditCardNo = creditCardNo.substring(es-4); 
            }
            //-------------------
	 		col2LineIndx = 0;
	 		aVendor.setText(advVend);
	 		aVendor.setVisible(isCardAdv && !advVend.equals(""));
	 		aVendor.moveTo(col2, line[col2LineIndx]);   
			if(isCardAdv && !advVend.equals("")) col2LineIndx++;		    	
			aLocation.setText(location);
			aLocation.setVisible(isCardAdv && !location.equals(""));
			aLocation.moveTo(col2, line[col2LineIndx]);   
			if(isCardAdv && !location.equals(""))   col2LineIndx++;
			aCreditCardNo.setText(creditCardNo);
			aCreditCardNo.setVisible(isCardAdv && !creditCardNo.equals(""));
			aCreditCardNo.moveTo(col2, line[col2LineIndx]);   
			if(isCardAdv && !creditCardNo.equals("")) col2LineIndx++;
			aReference.setText(advReference);
			// Reference shows only when type("R") finds "R" in the first OPTADV token, the advance
			// is cash, and the reference is non-blank.
			aReference.setVisible(   type("R") 
				                  && isCashAdv 
				                  && !advReference.equals(""));
			aReference.moveTo(col2, line[col2LineIndx]);   
		    if(   type("R") 
		    	&& isCashAdv 
		    	&& !advReference.equals("")) col2LineIndx++;
	 		//+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
			if(gotXfer.equals("Y") || gotXfer.equals("XT"))
			{
	    		// For "Y" or "XT" it scans the node's children for ADVXFER/ADVXFERD entries; since
	    		// one widget is used, a later match replaces the earlier text, but each match
	    		// still takes a line.
	    		aTransferTo.setVisible(false);
	    		pXfer.setVisible(false);
               for(int a = TccBase.adv.ADVROWSIZE; a < advRow.count(); a++)
               {
				   GRow advLine     = advRow.getRow(a);
				   GRow appAdv      = (GRow)advLine.getObject(TccBase.adv.ADVROW);
				   // Cell 0 of the child's underlying row names the entry kind.
				   gdsHost      = appAdv.getText(0);
				   if(gdsHost.equals("ADVXFER") || gdsHost.equals("ADVXFERD"))
				   {
					   GRow expRow   = TccBase.adv.getEXPREFRow(appAdv.getRow(TccBase.adv.ADVEXPREF), TccBase.adv.EXP_XFR);
                	   boolean xferTo = advRow.getText(TccBase.adv.L_XFRFLAG).equals("Y");
                	   // Label: ADV056 when the flag is "Y", ADV057 for "XT".
                	   String  xftxt  = gotXfer.equals("Y")?G.gs("ADV056"):G.gs("ADV057");
                	   // Transfer text is cells 0–2 of the transfer entry joined by spaces,
                	   // followed by the MDY date from cell 6.
                	   String expText = (expRow.getText(0).trim() + " " + expRow.getText(1).trim() + " " + expRow.getText(2).trim()) + 
				   	                 " - " + WCDate.getMDY( expRow.getDate(6));
                	   aTransferTo.setLabelc(xftxt);
                	   aTransferTo.setText(expText.trim());
                	   aTransferTo.setVisible(true);
                	   aTransferTo.moveTo(col2, line[col2LineIndx]);
                	   // ADVXFER shows the red transfer image and ADVXFERD the green one.
                	   pXfer.setPicture((gdsHost.equals("ADVXFER"))?"minixfer-r.gif":"minixfer-g.gif");
                	   pXfer.setVisible(true);
                	   pXfer.moveTo(aTransferTo.right()+10, line[col2LineIndx]);
                	   col2LineIndx++;
                   }
               }			
			}
			else if(gotXfer.equals("XF"))
			{
        	   // "XF" shows the transfer entry of the selected advance itself, labelled ADV058,
        	   // with the green image.
        	   String expText = (advPro_.getText(0).trim()+ " " + advPro_.getText(1).trim() + " "+advPro_.getText(2).trim()) + 
                		 " - " + WCDate.getMDY( advPro_.getDate(6));                       
        	   aTransferFrom.setLabelc( G.gs("ADV058"));
        	   aTransferFrom.setText(expText.trim());
        	   aTransferFrom.setVisible(true);
        	   aTransferFrom.moveTo(col2, line[col2LineIndx]);
        	   pXfer.setPicture("minixfer-g.gif");
        	   pXfer.setVisible(true);
        	   pXfer.moveTo(aTransferFrom.right()+10, line[col2LineIndx]);
        	   col2LineIndx++;                			
			}
			else
			{
	    		// Any other flag hides the transfer line.
	    		aTransferTo.setVisible(false);
	    		pXfer.setVisible(false);
			}
		}
        // The child view gets a copy, so changes it makes do not reach the list row.
        if(child_ != null)child_.loadInfo(advRow==null?advRow:(GRow)advRow.copy());
	}
	//-----------------------------------------------------------------------------
	private void setButtons()
	{
		
		// Does nothing outside lookup mode; the selected row drives the transfer button.
		GRow         advRow     = (GRow)lst.getSelectedObject();
		
	    // Entering an employee number resets the status colour to blue, which undoes the red left
	    // by a failed lookup or transfer.
	    if(canXfr || isDE)
		{
		   //-----------------------------------------------------
		   if(gotEmpNo)
		   {
			   aStatus.setForeground(Color.blue.darker());
			   aStatus.setText(infoTxt_);
		   }
	       //-----------------------------------------------------
		   aLookUp.setEnabled(gotEmpNo);
	       //-----------------------------------------------------
	       if(canXfr)
    	   {
    		   tXfer.setVisible(true);
    		   // Transfer button is enabled only for a selected row whose flag is "Y".
    		   tXfer.setEnabled(advRow!=null?advRow.getText(TccBase.adv.L_XFRFLAG).equals("Y"):false);   
    	   }
		}
	}
	//-----------------------------------------------------------------------------
	public GRow getAdvRow()
	{
	    return(advRow_);

	}
	public GRow getAdvExpRow()
	{
	    return(advExp_);

	}  
	public GRow getAdvPro()
	{
	    return(this.advPro_);
	} 
	public String getAdvCode()
	{
	    // Type of the last advance loadNodes walked, not necessarily the selected one.
	    return(advCode);
	} 
	public int getNodeLevel()
	{
	    // Static value, so it reflects the last loadInfo call on any instance.
	    return(nodeLevel);
	} 
	public boolean isCardAdv()
	{
		return(isCardAdv);
	}
	public boolean isCashAdv()
	{
		return(isCashAdv);
	}
	public boolean isDetailVisible()
	{
		return(detailVisible);
	}
	//----------------------------------------------------------------
	protected boolean type(String text)
	{
		// True when any character of text appears in the first OPTADV token; e.g. with token "AR",
		// type("R") is true; a null ctl_ or any other exception gives false.
		try
		{ 
          String subs = ""; 
          boolean  just = false;
          // Stops at the first character found.
          for(int i = 0; i<text.length() && just == false; i++ ) 
          {
        	  subs = text.substring(i,i+1);
        	  just = (ctl_[0].indexOf(subs)!=-1);
        	  
          }
		  return(just);
		}	
		catch (Exception e)
		{
			return(false);
		}
	}
	//----------------------------------------------------------------
	public Color[] getListColor(String[] cols)
	{
		// Row colours come from TccBase.adv.setListColors for this list and the row's cells.
		return(TccBase.adv.setListColors(lst, cols));
	}

	public int getAdvDate()
	{
		
		// Starts from the default date; the child view's value replaces it when a child is set.
		int date = TccBase.adv.DEFAULT_ALIVE_DATE;
		if(child_ != null)date = (int)child_.getAdvDate();
  		// A child value equal to ALL_ADVANCES maps back to the default date.
  		if(date == TccBase.adv.ALL_ADVANCES) date = TccBase.adv.DEFAULT_ALIVE_DATE;
		return(date);
	}
	//----------------------------------------------------------------
	
}
