/*
 * Loads the employee's advances from TccBase.adv for a chosen number of days and builds a tree
 * from them: a hidden root, a main node, one node per advance and one child per expense row
 * applied to it. Nodes that are checked are flattened into a multi-column GList, and the selected
 * advance's details are shown in a group box below the list. Toolbar buttons, the list, the entry
 * field and the buttons each send a numbered message that onChange handles. Host work is split
 * into two steps with postMessage (600→601→602, 800→801), so the status text is set before the
 * host call runs. loadInfo fills the detail fields and passes the node on to an optional
 * TccAdvListInt child, which can also choose the date column. onStart must run before onOpen,
 * because onStart creates every control that onOpen and onChange use.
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
 * Overrides the GPanel hooks onStart, onOpen, onChange and onClose, and is registered with the
 * list as its colour source through getListColor.
 */
public class TccAdvListFE extends GPanel
{
    /**
     * Panel width and height in pixels; PAN_X also sets the toolbar width and the width left for
     * the description column.
     */
    private static final int PAN_X=900;
    private static final int PAN_Y=500;

    /**
     * Vertical step between detail rows; onStart fills line[] with positions this many pixels
     * apart.
     */
    private static final int YDELTA =19;
    /**
     * Slot positions in the String[] row that loadList passes to lst.add; L_MAX is the array
     * length.
     */
    private static final int L_DATE 	= 0;
    private static final int L_DESC		= 1;
    private static final int L_AMT 		= 2;
    private static final int L_AMTH		= 3;
    private static final int L_USED		= 4;
    private static final int L_REMAIN	= 5;
    private static final int L_XFR		= 6;
    private static final int L_ADVKEY	= 7;
    private static final int L_MAX		= 8;
    
    protected static final int COL1M=150;			// offset of left column of fields
    protected static final int COL2M=580;			// offset of right column of fields
    protected static       int col1 = 0;
    protected static       int col2 = 0;
    protected static       int col2LineIndx=0;
    private static final String XFER 	= "0";
    private static final String XFRD 	= "1";
    private static final String N_CLOSE = "0";
    private static final String N_OPEN 	= "1";    
    private static final String CHKOFF	= "0";
    private static final String CHKON 	= "1";
    /**
     * These values 0 to 3 match the positions of the folder images in im2.
     */
    private static final String FLDP 	= "0";
    private static final String FLDM 	= "1";
  	private static final String FLDE 	= "2";
  	private static final String FLDB 	= "3";
  	
    private GMessage apop_ = null;

    /**
     * The toolbar fields are static, so every instance of this panel shares them, and onStart of
     * the latest panel overwrites them.
     */
    private static GToolbar tBar = null;
    private static GToolButton tExpand = null;		
    private static GToolButton tCollapse = null;
    private static GToolButton tClose = null;		
    private static GToolButton tPrint = null;		
    private static GToolButton tPrintPreview = null;		
    private static GToolButton tXfer = null;
    
	// commands
    private GButton bExpand = null;
    private GButton bCollapse = null;
    private GNumber aView = null;
    private GButton aRefresh = null;
    private GText aStatus = null;	
    private GText aEmpTxt = null;		// static text of employee_id and its value
    private GEntry aEmpId = null;
    private GButton aLookUp = null;
    
    // list of advances
    private GList lst = null;

    // advance detail fields
    private GGroupbox grpAdv = null;
    private GPicture pAdv = null;
  
    protected GText aDate = null;
    private GText aDescr = null;
    private GText aAmtExp = null;
    private GText aAmtExpExc = null;
    private GText aAmtExpUSD = null;
    private GText aAmtRemain = null;
    private GText aVendor = null;
    private GText aLocation = null;   
    private GText aCountry = null;
    private GText aCreditCardNo = null;   
    private GText aReference = null;
    private GText aTransferTo = null;
    private GText aTransferFrom = null;
    private GPicture pXfer = null;

    private boolean fNoSelect_=false;		// handle the onChange() of lst control
    
    /**
     * Hidden root of the tree built by loadNodes; case 500 redraws the list from it with loadList,
     * with no new host call.
     */
    private GRow allList_;
    private GRow advRow_;
    private GRow advExp_;
    private GRow advPro_;
    private GRow advLine;
    private GRow appAdv;
    private GRow expRow;
    private GRow expLine;
    private GRow mainNode;
    private GRow mainRow;						// row to save sel/desel of main node
    private GRow xfrAccum;
    
    private String ser_ = "";
    private String infoTxt_ = "";
    private String advCode = "";
    private String advKey = "";
    private String advRef = "";
    private String advText = "";
    private String advVen = "";		
    private String advXfer = "";					// transfer indicator of the advance
    private String nodeSel = "";
    private String expText = "";
    private String excRate = "";			// exchange rate
    private String anchNode = "";
    private String xfrToId = "";
    private String xfrFromId = "";
 
    /**
     * Y positions of the 12 detail rows, filled by onStart from the group box top; static, so they
     * are shared across panel instances.
     */
    protected static int[] line = new int[12];
    /**
     * Checkbox images, chosen by whether the classic UI style is active.
     */
    private static Image im1[] = {
    		G.getImage(G.isUI(G.UI_CLASSIC) ? "chkitoff.gif" :"chkitoffS.gif"),
    		G.getImage(G.isUI(G.UI_CLASSIC) ? "chkiton3.gif"  :"chkitonS.gif")};
    /**
     * Handed to the first list column; the backquoted digit that loadList puts in front of the
     * date picks one of these four images.
     */
    private static Image im2[] = {
    		G.getImage("fld1P.gif"),
    		G.getImage("fld1M.gif"),
    		G.getImage("fld1E.gif"),
    		G.getImage("fld1B.gif")};
    /**
     * Handed to the transfer column; loadList writes `0` for rows marked "Y" and `1` for the
     * others.
     */
    private static Image im3[] = {
    		G.getImage("minixfer-r.gif"),
    		G.getImage("minixfer-g.gif")};
    
    /**
     * Set by message 700 when the employee entry holds non-blank text; setButtons uses it to
     * enable the lookup button.
     */
    private boolean gotEmpNo = false;
    /**
     * True only when the host supports transfers and isUser(32) holds; the lookup field, the
     * transfer button and messages 600 to 602 depend on it.
     */
    private boolean canXfr = false;
    private boolean gotXfr = false;
    private boolean isDE=false;
    protected boolean showLev1 = false;
    protected boolean showLev2 = false;
    private boolean detailVisible = false;
    private boolean isCardAdv=false;		// corp credit card or pers card
    private boolean isCashAdv=false;
    /**
     * Level of the node last passed to loadInfo, or -1 for null; static, so it is shared by all
     * instances.
     */
    private static int nodeLevel = -1;
	/**
	 * Number of days to view; the constructor takes the default from TccBase.adv, and each
	 * loadNodes reads it again from the aView field.
	 */
	private double dvDays = -1;
	private String[] ctl_ = null;			// contains array of cntl values
	
	 // supports child dialog     
    protected TccAdvListInt child_ = null;		// call-back object for child

	/**
	 * Sizes the panel and takes the default view days. The controls are built later, in onStart.
	 */
	public TccAdvListFE()
	{
        super();

		setSize(PAN_X,PAN_Y);		
		dvDays = TccBase.adv.getViewDays();
	}
	
    /**
     * Optional callback; once it is set, loadInfo passes the current node to it and getAdvDate
     * asks it for the date column.
     */
    protected void setChild(TccAdvListInt c)
    {
    	child_ = c;
    }

	/**
	 * Builds the toolbar, the refresh and view-days controls, the status text, the optional
	 * employee lookup, the list and the detail group box. It also reads the role flags that decide
	 * which of these exist.
	 */
	public void onStart()
	{
        boolean classic = G.isUI(G.UI_CLASSIC);

    	 // get drop downs
        String o = G.vars.getText("OPTADV");
        // When OPTADV is empty, ctl_ stays null; type() then hits an exception and returns false,
        // so the reference field is never shown.
        if ( o.length()>0)
        {                    		
        	ctl_ = GUtil.getTokens(o,'~');		// 0 contains who can xfer right
        }
        
        // user roles
        isDE = TccBase.adv.isUser(16);
		
		// -----------------------------------------
		//	check if host supports append and xfer
		//------------------------------------------
        gotXfr = TccBase.gotAdvXfr;
   		// The transfer button, the lookup and messages 600 to 602 all need canXfr, and tXfer is
   		// created only when it is true.
   		canXfr = gotXfr && TccBase.adv.isUser(32);				// user can xfer

   		// assign regular windows message popup handler
   		apop_ = new GMessage(GPanel.OMP,4096);
   			            
		// -------------------------------------------
		// Add commands to toolbar
		//--------------------------------------------        
        tBar = new GToolbar();
        // The number passed to add is the message that onChange receives: 150 expand, 200
        // collapse, 900 print, 901 preview, 600 transfer, 50 close.
        GToolButton tb = tBar.add(G.gs("ADV009"), 150, G.gs("ADV010"), null, "fld2E.gif");
        tExpand = tb;
        tb = tBar.add(G.gs("ADV011"), 200, G.gs("ADV012"), null, "fld2C.gif");
        tCollapse = tb;  
      tb = tBar.add (G.gs_("PRT"), 900, null, null, "print2_.gif"); 
      tPrint = tb; 
      tb = tBar.add (G.gs("PPV"), 901, null, null, "print2_.gif");
      tPrintPreview = tb; 
      if ( classic) tBar.addSeparator();
      // tXfer exists only in this branch, so every later use of it is guarded by canXfr.
      if ( canXfr)
      {
      	tb = tBar.add(G.gs("ADV048"), 600, G.gs("ADV049"), null, "minixfer-r.gif");
      	tXfer = tb;                           	
      	if ( classic)tBar.addSeparator();
      }
        tb = tBar.add(GPanel.CLOSE, 50, G.gs("ADV017"),null,"exit24.gif");
        tClose = tb;    
        if ( classic)tBar.addSeparator();
        // Height 0 is passed here; the bars below are placed from tBar.top(), tBar.cy and
        // tBar.bottom().
        add(5,5,PAN_X-10,0,tBar);        
        
        
        // -------------------------------------------
		//	Refresh and view fields
		// -------------------------------------------
        int butLen = (classic ? 80 : 120);                    
        // The Refresh button sends message 850, which reloads the list from the host.
        aRefresh = new GButton(G.gs("RFL"));
        aRefresh.setMessage(850);                                                  	            
      if ( classic)
      	add(PAN_X-5-butLen,tBar.top()+3,butLen-5,tBar.cy-10,aRefresh);                       	                		
      else
      	add(PAN_X-5-butLen,tBar.top()+12,butLen-5,tBar.cy-28,aRefresh);                       	                		
        // view days
      int fldLen = 50;
        // Whole-number field, seeded by onOpen from dvDays and read back by loadNodes as the
        // number of days to fetch.
        GNumber view = aView = new GNumber();
        view.setDecimal(0);
        view.setResize(8);
        view.setLabelc(G.gs_("VIE"));
        if ( classic)
        	add(aRefresh.left()-10-fldLen,tBar.top()+3,fldLen,tBar.cy-10, view);                        	                		
        else
        	add(aRefresh.left()-10-fldLen,tBar.top()+12,fldLen,tBar.cy-28, view);                        	                		
        
		// -----------------------------------------
		//	Status bar
		// -----------------------------------------        
        infoTxt_ = "";
        aStatus = new GText();
        aStatus.setForeground(Color.blue.darker());
        aStatus.setFont(G.FONT_BOLD);;
        add(5,tBar.bottom()+2,PAN_X/6,18,aStatus);
		
		// -----------------------------------------
		//	lookup button - only for users who can xfr or DE
		// -----------------------------------------
      if ( canXfr || isDE)
      {                                    		  	                        
      	// Prefers the SYS@DRF_EMPNO label and falls back to SYS@EMPNO when it is empty; ser_ also
      	// becomes the label of the entry field.
      	ser_ = G.vars.getText("SYS@DRF_EMPNO");
      	if ( ser_.length()==0) ser_ = G.vars.getText("SYS@EMPNO");
      	// Status text shown after a successful lookup or refresh, and again whenever setButtons
      	// finds an employee number entered.
      	infoTxt_ = G.gss_("ETC",ser_);	             	        	
      	
       	butLen = 80;
        aLookUp = new GButton(G.gs_("LUP"));
        // Sends message 800, which clears the list and posts 801 to do the host lookup.
        aLookUp.setMessage(800);
	    add(PAN_X-5-butLen,tBar.bottom()+2,butLen,GPanel.CYBUTTON,aLookUp);	        
        
		// -----------------------------------------
		//	Id entry
		// -----------------------------------------
        fldLen = 150;
        aEmpId = new GEntry();  
        // Each key press sends message 700, which updates gotEmpNo and the state of the lookup
        // button.
        aEmpId.setKeyMessage(700);        
        aEmpId.setLabelc(ser_);
        // Same fallback as the label: the DRF mask first, then the general mask; no mask is set
        // when both are empty.
        o = G.vars.getText("SYS@DRF_EMPNOMASK");
        if ( o.length()==0) o = G.vars.getText("SYS@EMPNOMASK");
        if ( o.length()>0)
        {                    		
        	aEmpId.setMask(o);        
        }
        add(aLookUp.left()-10-fldLen,tBar.bottom()+2, fldLen,18,aEmpId);
      }
            
        // -------------------------------------------
        //	Main part of panel 
        // -------------------------------------------
        
        int buttW= 44;
        int treeW = 120;  			// width of tree/check column
        int loccW = 120;  			// width of local currency column 
        int homcW = 120;  			// width of home currency column
        int usedW = 120;  			// width of amount used column
        int rbalW = 120;  			// width of unxferred balance column
        int xferW = 60;     			// width of xfer column
        // With the widths above: 900 - (5*120 + 60 + 30) = 210 pixels for the description column.
        int adviW = PAN_X - (treeW+loccW+homcW+usedW+rbalW+xferW+30);		// width of description column
        
        // Without host transfer support the transfer column is left out, and its 60 pixels go to
        // the description column (270).
        if ( !gotXfr) adviW+=xferW;
        
	    lst = new GList();
	    lst.setMessage(500);				// doubleclick of lst makes it msg 500
	    lst.setSort(false);
	    lst.setBorder(Color.black);
	    lst.setListColor(this);
	    lst.setAdjust(false);
	    // Tree and checkbox column; its image array im2 is chosen by the backquoted digit in each
	    // date cell.
	    lst.addColumn(treeW," ",im2).setTipText(G.gs("ADV018"));
	    lst.addColumn(adviW,G.gs("ADV019"));		
	    lst.addColumn(loccW,G.gs("ADV020"),3).setTipText(G.gs("ADV021"));		
	    lst.addColumn(homcW,G.gs("ADV022"),3).setTipText(G.gs("ADV023"));		
	    lst.addColumn(usedW,G.gs("ADV024"),3).setTipText(G.gs("ADV025"));		
	    lst.addColumn(rbalW,G.gs("ADV026"),3).setTipText(G.gs("ADV027"));		
	    if ( gotXfr) lst.addColumn(xferW,G.gs("ADV048"),im3).setTipText(G.gs("ADV050"));
	    // One-pixel final column.
	    lst.addColumn(1,"");		
	    add(5,60,PAN_X-10,280,lst);		

        // -------------------------------------------
        //	Details of a node
        // -------------------------------------------
        
        int lstBot = lst.bottom()+( classic ? 10 : 13);
        
        grpAdv = new GGroupbox();
        grpAdv.setBackground(classic ? Color.lightGray : G.COLOR_DIALOG_BACKGROUND);
        grpAdv.setBorder(classic ? Color.black : G.COLOR_DIALOG_BACKGROUND.darker());
        grpAdv.setText(G.gs("ADV030"));
        grpAdv.setFont(G.FONT_BOLD);
        grpAdv.setForeground(Color.blue.darker());
        add(5,lstBot,PAN_X-10,PAN_Y-lstBot,grpAdv);                             
        
		// -------------------------------------------
		//	line positions and icon on left 
        // -------------------------------------------
        int idx = 0;
        // X positions of the two detail columns; loadInfo moves the right-column fields back to
        // col2 whenever it stacks them.
        col1 = grpAdv.left()+(COL1M);
        col2 = grpAdv.left()+(COL2M);
        int cum = grpAdv.top()+15;
        int top = cum;
        // Example: if the group box top is 350, line[0]=365, line[1]=384, and so on up to
        // line[11]=574.
        for ( int i=0; i< line.length; i++)
        {
        	line[i] = cum;
        	cum +=YDELTA;
        }                 
        
        // icon to lhs of fields
        pAdv = new GPicture("advance.gif");
        add(grpAdv.left()+15,top,pAdv); 

		// -------------------------------------------
        //	col1 - date, description and amounts 
        // -------------------------------------------

        aDate = new GText();	                                  									// date
        aDate.setLabelc(G.gs("DTE"));
        aDate.setTipText(G.gs("ADV031"));
        aDate.setForeground(Color.blue.darker());
        add(col1,line[idx], 120,18,aDate);
        idx++;
        
        aDescr = new GText();                           												// desc
        aDescr.setLabelc(G.gs("DSN"));
        aDescr.setTipText(G.gs("ADV032"));
        aDescr.setForeground(Color.blue.darker());
        add(col1,line[idx], 120,18,aDescr);
        idx++;

        aAmtExpExc = new GText();                            											// excrate
        aAmtExpExc.setLabelc(G.gs("ADV033"));
        aAmtExpExc.setTipText(G.gs("ADV034"));
        add(col1,line[idx],120,18,aAmtExpExc);
        idx++;

        aAmtExp = new GText();                            												// amount
        aAmtExp.setLabelc(G.gs("ADV035"));
        aAmtExp.setTipText(G.gs("ADV036"));
        aAmtExp.setForeground(Color.green.darker().darker());
        aAmtExp.setJustify(3);
        add(col1,line[idx],80,18,aAmtExp);
        idx++;

        aAmtExpUSD = new GText();                        													// usd amount
        aAmtExpUSD.setLabelc(G.gs("ADV037"));
        aAmtExpUSD.setTipText(G.gs("ADV038"));
        aAmtExpUSD.setForeground(Color.green.darker().darker());
        aAmtExpUSD.setJustify(3);
        add(col1,line[idx],80,18,aAmtExpUSD);
        idx++;

        aAmtRemain = new GText();                            	
        aAmtRemain.setLabelc(G.gs("ADV043"));
        aAmtRemain.setTipText(G.gs("ADV044"));
        aAmtRemain.setForeground(Color.blue.darker());
        aAmtRemain.setJustify(3);
        add(col1,line[idx],80,18,aAmtRemain);
        idx++;

        
		// -------------------------------------------
        //	col2 - vendor, location, credit card no, reference and transfer 
        // -------------------------------------------
        idx = 0;
        
        aVendor = new GText();                            
        aVendor.setLabelc(G.gs("VEN"));
        aVendor.setTipText("");
        aVendor.setForeground(Color.blue.darker());
        add(col2,line[idx], 120,18,aVendor);
        idx++;
        
        aLocation = new GText();                            
        aLocation.setLabelc(G.gs("ADV045"));
        aLocation.setTipText("");
        aLocation.setForeground(Color.blue.darker());
        add(col2,line[idx], 120,18,aLocation);
        idx++;
        
        aCreditCardNo = new GText();                            
        aCreditCardNo.setLabelc(G.gs("ADV046"));
        aCreditCardNo.setTipText("");
        aCreditCardNo.setForeground(Color.blue.darker());
        add(col2,line[idx], 120,18,aCreditCardNo);
        idx++;
        
      aReference = new GText();
      aReference.setLabelc (G.gs("ADV006"));
      aReference.setTipText("");
      aReference.setForeground(Color.blue.darker());
      add(col2,line[idx], 120,18,aReference);   
      idx++;
      
      // xfer to node
      aTransferTo = new GText();                            
      // Added with zero width at the first free right-column row; loadInfo sets its label and text
      // and moves it when a transfer is shown.
      aTransferTo.setTipText("");
      aTransferTo.setForeground(Color.blue.darker());
      add(col2,line[idx], 0,18,aTransferTo);
      // The from and to transfer details share one control, so only one of them is on screen at a
      // time.
      aTransferFrom = aTransferTo;		// start from same location
      
      // green/red XFER picture
      pXfer = new GPicture();
      // Transfer icon to the right of the transfer text; loadInfo moves it to 10 pixels past the
      // text's right edge.
      add(aTransferTo.right(),line[idx], pXfer);
      idx++;
      
      // Holds the main node's checked state in field 33; loadNodes reads it as mainSel and passes
      // mainRow to addNode for the main node.
      mainRow = new GRow();
      mainRow.setText(33,"1");		// all trees default as selected
	          
    }
	
    /**
     * Sets the title and view days, then either loads the user's own advances straight away or,
     * for users with lookup, starts with an empty list and hidden details.
     */
    public boolean onOpen()
    {           	        	        	
    	setTitle(G.gs("ADV047"));
    	
    	// load advance nodes
    	aView.setNumber(dvDays);
    	// Starts as an empty row, so loadInfo(mainNode) in the next branch sees a node that is not
    	// level 1 and hides the details.
    	mainNode = new GRow();
    	super.onOpen();
        // Only users without transfer or DE rights see their own list at once; the others must
        // look up an employee first (800/801).
        if (!canXfr && !isDE)            
        {
           aStatus.setText("");                            
           loadNodes();
           loadInfo(mainNode);
        }
        else
        {
           aStatus.setText(infoTxt_);
           aEmpId.setText("");
           lst.removeAll();
           loadInfo(null);
        }
        setButtons();
        return true;
    }
	
    /**
     * Dispatches each message number to its action; returns false when a transfer cannot start or
     * the host rejects it, and passes unknown numbers to GPanel.
     */
    public boolean onChange(int msg, Object o1, Object o2, Object o3)
    {        boolean rc = true;
        
		 int rc1 = 0;
		 boolean paySelected = false;
		 boolean nodeSelected = false;
		 boolean reload = false;
		 GRow nodeRow = null;
		 GRow advObj = null;
		 GRow xfrRow = null;
		 String paySel = "";
		 int selIndex = 0;
		 int colIndex = 0;
		 String text1 = GPanel.getText(o1);
   	     
         switch (msg)                                                                                                                   
		 {  
	 		case 50: 			// close
            {              
              close();
	          break;
			}			        
	 		case 150:			// expand all			  
	 		case 200:			// collapse all
	 		{
	 			loadNodesEC(msg ==150 ? "1" : "0");
	 			break;
	 		}
	 		case 300:			// select all
	 		case 400:			// deselect all
	 		{
	 			loadNodesSD( msg ==300 ? "1" : "0");
	 			break;
	 		}
	 		case 500: 			// doubleclick/dblkey on list (selects on doubleclick)
	 		{                  
                // Set just before the list reselects its row after a rebuild; the next 500 message
                // is used up here without action, and the flag is cleared.
                if ( fNoSelect_)
                {
                	fNoSelect_ = false;
                	break;
                }
                // Row fields used below: text 0 is the checked flag ("1"), text 9 the transfer
                // mark ("Y" allows a transfer), object 8 the source row.
                nodeRow = (GRow)lst.getSelectedObject();
                colIndex = lst.getColumnIndex();
                paySel = lst.getSelectedItem(colIndex);
                selIndex = lst.getSelectedIndex();
                paySelected = nodeRow.getText(9).equals("Y");
                nodeSelected = nodeRow.getText(0).equals("1");
                advObj = (GRow)nodeRow.getObject(8);								// a JOURNAL node (cf lst row)
                
                // A double click toggles the checked flag, which decides whether loadList shows
                // the node's children. The source row's field 33 is toggled too, because loadNodes
                // reads it back as the node state.
                if ( GPanel.getText(o2).equals("DCLICK"))
                {                          
                	nodeRow.setText(0,nodeSelected ? "0" : "1");
                    if ( advObj!=null)
                    {
                    	advObj.setText(33,nodeSelected ? "0" : "1");
                    }
                	lst.replace(nodeRow.getText(2), nodeRow);
                }                                       

                // Rebuilds the list from allList_, then restores the selected index and scroll
                // position so the view does not jump.
                int y = lst.getYStart();
                loadList( allList_, true);
                fNoSelect_  = true;
                lst.select(selIndex);
                lst.setYStart(y);
                lst.repaint();
                
                // The transfer button follows the mark of the row just chosen.
                if ( canXfr)
                {
                	tXfer.setEnabled(nodeRow.getText(9).equals("Y"));
                }        
                loadInfo( nodeRow);
                if ( child_!=null) child_.loadInfo(nodeRow);
                break;
	 		}
	 		case 600:			// xfer accumulation
	 		{                   
                // A transfer needs a selected row whose mark is "Y"; otherwise a message is shown
                // and the method returns false.
                xfrRow = (GRow)lst.getSelectedObject();                
                if ( xfrRow==null || !xfrRow.getText(9).equals("Y"))
                {
                    aStatus.setText(G.gs("ADV051"));
                	rc = false;
                	break;
                }  
                // Target id from the selected row, plus an accumulated transfer row built from it;
                // a null result ends the action here.
                xfrToId = TccBase.adv.getXferToId(xfrRow);
   				xfrAccum = TccBase.adv.createAdvAccumXfer(xfrRow);
                // Posting 601 moves the host call to a later onChange pass, after the "in
                // progress" text has been set.
                if ( xfrAccum!=null)
                {
                	aStatus.setText(GPanel.PRQ + " ...");
                	postMessage(601);
                }
                break;
	 		}
	 		case 601:		
	 		{                   
                xfrRow = (GRow)lst.getSelectedObject();                
				
				// -----------------------------------------
            	// transfer to node account
             	// -----------------------------------------
   				int rcAccum = 0;
   				// Sends the accumulated row using xfrFromId, which the last successful 801 lookup
   				// set.
   				rcAccum = TccBase.adv.setHostAccum(xfrToId, xfrFromId, xfrAccum);
   				
   			 	// Return code 0 means success and posts 602 to reload; any other code shows the
   			 	// host text in red and returns false.
   			 	if ( rcAccum==0)
   			 	{            
   			 		aStatus.setText(G.gs_("RL1") + " ...");
   			 		postMessage(602);		
   			 	}
                else
                {
                	// The red colour stays until setButtons sets the status back to blue, which
                	// happens only while an employee number is entered.
                	aStatus.setForeground(Color.red);
                	aStatus.setText(TccBase.adv.getHostString());
                	rc = false;
                }
	 			break;
	 		}
            case 602:
            {
                // Reloads from the host while keeping the selected index, so the same position is
                // shown with the new balances.
                selIndex = lst.getSelectedIndex();
                loadNodes();
                lst.select(selIndex);
                xfrRow = (GRow)lst.getSelectedObject();
                loadInfo( xfrRow);
                setButtons();           
		     	break;		
            }
	 		case 700:		// emp no entered
	 		{              	           	                    
	 			// Whitespace alone does not count as an employee number.
	 			gotEmpNo = text1.trim().length()>0;
	            setButtons();
	 			break;
	 		}
	 		case 800:		// lookup 
	 		{                              
	            // Clears the list before posting 801, so the old employee's rows are gone while
	            // the host call runs.
	            aStatus.setText(G.gs("ADV052")+" ...");
	            lst.removeAll();
			 	postMessage( 801);		
	 			break;
	 		}
	 		case 801:		
	 		{                              
                // get employee info
                String empno = aEmpId.getText().trim();
                // Turns the typed employee number into the host id, which is kept in xfrFromId for
                // later transfers.
                xfrFromId =  TccBase.adv.getHostEmpId(empno);
                // Errors come back as "ERROR^text", and the text after the first '^' is shown.
                if ( xfrFromId.startsWith("ERROR^"))
                {
                   String[] errorTxt = GUtil.getTokens(xfrFromId,'^');
                   errorBox(errorTxt[1]);
                   break;
                }            
                // got emp id okay.  Fetch advance list from host
                rc1 = TccBase.adv.getHostAccum(xfrFromId, true);			// host call
                if ( rc1 == 0)
                {
                    loadNodes();            														// load all advances
                	// selIndex is still its default of 0 in this case, so the first row is
                	// selected and its details are shown.
                	lst.select(selIndex);
                    xfrRow = (GRow)lst.getSelectedObject();
                    loadInfo(xfrRow);		
                    aStatus.setText(infoTxt_);                    
                }
                else
                {
                	// On failure the details are hidden and the status shows ADV053 followed by
                	// the employee label.
                	loadInfo(null);
                	aStatus.setForeground(Color.red);
                    aStatus.setText(G.gs("ADV053") + " " + ser_);
                }
                break;
	 		}
	 		case 850:		// refresh list with info from host
	 		{                              
	            aStatus.setText(G.gs_("RL1")+" ...");
                lst.removeAll();
                loadNodes();
                // As in 801, selIndex is 0 here, so the first row becomes the selected and
                // detailed one after a refresh.
                lst.select(selIndex);
                xfrRow = (GRow)lst.getSelectedObject();
                loadInfo( xfrRow);
                aStatus.setText(infoTxt_);
                break;
	 		}
	        case 900:
	        case 901:
	        {
	        	// 900 passes true and 901 passes false to PrintIt, together with this panel.
	        	boolean b = (msg==900 ? true : false);
	        	TeaAdvPrint t = new TeaAdvPrint();
	        	t.PrintIt(b,this);
	        	break;
	        }
            default:
				// Other message numbers go to GPanel, and its result is returned.
				rc = super.onChange(msg,o1,o2,o3);
                break;

			}
			return rc;
    }
    
	/**
	 * Closing is always allowed.
	 */
	public boolean onClose()
	{                           
          return true;
	}

  /**
   * "1" or "0" is forced onto the main node and every advance, so they all expand or all collapse.
   */
  private void loadNodesEC( String exp_col)                        // expand collapse 
  {            
    loadNodes(exp_col,"");
  }

	/**
	 * Passes the flag as the second argument to loadNodes.
	 */
	private void loadNodesSD(String sel_dsel)                        	// select deselect all
	{            
		loadNodes("",sel_dsel);
	}

	/**
	 * Reload that keeps each node's own expanded state.
	 */
	private void loadNodes()
	{            
		loadNodes("","");
	}

	/**
	 * Fetches the advances for the current view days, sorts them on field 2, and builds the tree:
	 * root at level -1, main node at 0, advances at 1 and applied rows at 2. It then redraws the
	 * list. exp_col, when not empty, overrides every node's expanded flag.
	 */
	private void loadNodes( String exp_col, String sel_dsel)             			// expand collapse or select deselect all
	{       GRow advListRow = null;
            int level = 0;
            double amtRem = 0.00;
            String advCode = "";
            // Kept so a plain reload keeps the main node's state; when exp_col is given, the main
            // node is forced to "1", so even collapse-all still lists the advances.
            String mainSel = mainRow.getText(33);
            
            allList_  = new GRow();
            mainNode = new GRow();
            String xfrInd = "";
            String xfrText = "";
            String xfrReq = G.gs("ADV054");
            String xfrComp = G.gs("ADV055");
            
            // The user may have changed the view days since the last load.
            dvDays = aView.getNumber();
            advListRow = TccBase.adv.getAdvListFE(dvDays);
            advListRow.sort(2,true);

            // The root is always "1", so loadList always goes into the main node; being level -1,
            // the root itself is never listed.
            allList_ = TccBase.adv.addNode("1",-1 ,"ADVROWFE",null,"");					// always default sel as selected (all others)
            mainNode = TccBase.adv.addNode(!exp_col.equals("") ? "1" : mainSel, 0 ,G.gs("ADV047"), mainRow, "");		// node of main tree   
            level++;
                          
			for (int i=0;i<advListRow.count();i++)
			{                            	
				                                           	
				advLine = advListRow.getRow(i);
				// Writing the flag into the source row lets later reloads keep the forced state,
				// because nodeSel is read from field 33 just below.
				if (!exp_col.equals("")) advLine.setText(33, exp_col);	        // expand / collapse all
				appAdv = advLine.getRow(35); 
				advCode = advLine.getText(8);
				advKey = advLine.getText(1);
				advRef = advLine.getText(12);
				advXfer = advLine.getText(34);
				nodeSel = advLine.getText(33);
	               amtRem = advLine.getNumber(32);
	            // date, desc, amounts, advance no
	            advText = WCDate.getMDY(advLine.getDate(2)) + "^"            
	            + advLine.getText(36) + "^"
	            + G.formatC(advLine.getNumber(3),advLine.getText(10),true) + "^"
	            + G.formatC(advLine.getNumber(4)) + "^"
	            + G.formatC(advLine.getNumber(5)) + "^"
				+ G.formatC(advLine.getNumber(32)) + "^"
				+ " " + "^"
				+ advLine.getText(1);
								
	            // advText holds eight ^-separated parts in column order: date, description, amount
	            // with its currency (fields 3 and 10), home amount, used, remaining, a blank for
	            // the transfer column, and the advance key.
	            GRow gr1 = TccBase.adv.addNode(nodeSel, level, advText, advLine, advXfer);             
	            for (int e = 0; e < appAdv.count();e++)
	            {                       
	            	expLine = appAdv.getRow(e);
		            // date, description with xfer status, amount
	            	xfrInd = expLine.getText(34);            	
	            	// An empty mark adds nothing; "Y" adds the ADV054 text and any other value
	            	// adds ADV055, so the status shows in the description.
	            	xfrText = xfrInd.equals("") ? "" : " " + (xfrInd.equals("Y") ? xfrReq  : xfrComp);	 			
	            	expText = WCDate.getMDY(expLine.getDate(28)) + "^"
	            	+ (expLine.getText(26) + xfrText) +"^"
	            	+ " " + "^"
	            	+ " " + "^"
	            	+ G.formatC(expLine.getNumber(5)) + "^"
					+ " " + "^"
					+ " " + "^" 
	            	+ " ";
	            	
	                // Applied rows start unchecked one level below their advance, and are listed
	                // only while the advance is checked.
	                GRow gr2 = TccBase.adv.addNode("0",  level + 1, expText, expLine, "");	
	                gr1.addRow(gr2);
	            }
	            mainNode.addRow(gr1);
	        }
	        // The main node becomes a child of the root; loadList then clears the list and walks
	        // the tree from the root.
	        allList_.addRow( mainNode);	        
	        loadList( allList_, true);
}   
    
    
/**
 * Adds node to lst when it should be shown and recurses into children (rows 11 and up) only while
 * its flag 0 is "1". Passing true clears the list first; the recursive calls pass false.
 */
private void loadList( GRow node, boolean b)
{                           	
        if ( b) lst.removeAll();                          	
        // Number 7 is the level; text 1 to 6 are the column texts, text 9 the transfer mark, text
        // 10 the advance key.
        int level = (int)node.getNumber(7);                                    
        int level2 = 0;
        String xfrMark = node.getText(9);
        String nodeSel = node.getText(0);		// check or uncheck 
        boolean xfrInd = xfrMark.equals("Y");		// horizontal line or green shield
        
        // multiple item
        String[] s = new String[L_MAX];
        s[L_DATE] = node.getText(1);
        s[L_DESC] = node.getText(2);
        s[L_AMT] = node.getText(3);
        s[L_AMTH] = node.getText(4);
        s[L_USED] = node.getText(5);
        s[L_ADVKEY] = node.getText(10);
        GRow obj = (GRow)node.getObject(8);				// a JOURNAL node (cf lst row)
        // Source of the indent spaces; its length limits how deep the indent can go.
        String blanks  = "                                                                                                ";

        // Only advances (level 1) show a remaining balance and a transfer icon; mark "Z" leaves
        // the transfer cell empty.
        if ( level==1)
        {
        	s[L_REMAIN] = node.getText(6); 	
	       	if ( xfrMark.equals("Z"))
      		{
      			s[L_XFR] = "";
      		}
      		else
      		{     			     		
      			s[L_XFR] = "       `" + (xfrInd ? "0" : "1") + "`";	        	
      		}
        	s[L_ADVKEY] = node.getText(10);
        }
        else s[L_XFR] = "";
        
        // shield down, chk up, chk down, uncheck, uncheck, up arrow from other nodes  
        boolean hasNodes = false;                                         

        // More than 11 entries means the node has children (they start at row 11): it gets a
        // checked/unchecked folder image. Leaves get image 2 at level 1 and 3 at deeper levels.
        if ( node.count()>11)
        {
        	hasNodes = true;
			s[L_DATE] = "`" + (nodeSel.equals("1") ? "1" : "0") + "` " + s[L_DATE];      
        }
        else
        {
			s[L_DATE] = (level == 1 ? "`" : "`" ) + (level == 1 ? "2" : "3") + "` " + s[L_DATE];      
        }
                
        // Indent is 6 spaces per level, but level 2 counts as 1: level 1 gets 6 spaces, level 2
        // gets 6, level 3 gets 18.
        if ( level>0)
        {
        	level2 = (level==2)? 1 : level; 
			s[L_DATE] = blanks.substring( 0, ( level2 * 6)) + s[L_DATE];
		}
                        
         if ( level ==0)
         {
             // The main node's date cell, kept in anchNode.
             anchNode = s[L_DATE];
         }        
                 
        // The root (-1) is never listed; the main node is listed only when it has advances; every
        // deeper node is listed.
        if ( level>=0 && ((level==0 && hasNodes) || level>0))
        {
            lst.add(s,node);                            		
        }     
        // An unchecked node hides its whole subtree, however its children are flagged.
        if ( node.getText(0).equals("1"))				// entering node requires it to be checked
        {
        	for ( int i=11; i<node.count();i++)
        	{       				                            		
        		loadList( node.getRow(i), false);
        	}				
        }
        
        // unlock for others
        TccBase.adv.reloadPayList();
}


	/**
	 * Fills the detail box for a level-1 node and hides it for anything else, including null. It
	 * also sets the state read by the accessors and passes a copy of the node, or null, to the
	 * child.
	 */
	private void loadInfo( GRow node)
	{
        GRow host = G.data.getRow("PROFILE");
        String g0 = host.getText(3);
        
 		// -----------------------------------------
 		// populate
  		// -----------------------------------------
		String s1 = "";
		String s2 = "";
		String s3 = "";
		String descr = "";
		String vendor = "";
		String location = "";
		String ccnum = "";
		String refnum = "";
		advCode="";
		String xferType = "";						// y/n xfr to. note yn defined as xferind in list
		advRow_ = null; advExp_ = null; advPro_ = null;
		GRow wrkRow1 = null;
      	GRow wrkRow2 = null;
      	// -1 for null; only level 1 turns on the details, since showLev2 is never set to true
      	// here.
      	nodeLevel = node==null ? -1 : (int) node.getNumber(7);
		showLev1 = nodeLevel==1;
        showLev2 = false;
		boolean xfr = false;
		double amtRemain = 0;
		
		
		// Every detail control is first shown or hidden as a group; the card, reference and
		// transfer fields are then adjusted one by one below.
		detailVisible = showLev1 || showLev2; 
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

        aTransferTo.setVisible(detailVisible);						// make xfer box and text visible now - override below
        aTransferFrom.setVisible(detailVisible);					// if appropriate. Note same field is used
        pXfer.setVisible(detailVisible);	

		if (detailVisible)
        {			  			
      		
      		// -----------------------------------------
      		// print detail in right hand pane
       		// -----------------------------------------
			advRow_ = (GRow)node.getObject(8);
			// Object 8 is the source advance row; getEXPREFRow on its row 9 gives the expense part
			// with 0 and the profile part with 1, and advPro_ supplies the "transferred from"
			// text.
			advExp_ = TccBase.adv.getEXPREFRow(advRow_.getRow(9),0);
			advPro_ = TccBase.adv.getEXPREFRow(advRow_.getRow(9),1);
			xferType = node.getText(9);
			s1 = advExp_.getText(30).trim();
			s2 = advExp_.getText(32).trim();
			s2 = (!s2.equals("") ? TccBase.adv.getCty( s2) : "");
			ccnum = advExp_.getText(83).trim();
			vendor = advExp_.getText(22);
			descr = advExp_.getText(1);
			refnum = advRow_.getText(12).trim();
			excRate = advRow_.getText(6).trim();
			advCode = advRow_.getText(8);
			amtRemain = advRow_.getNumber(32);
		    // Codes CADV and PADV count as card advances, which show vendor, location and card
		    // number; MADV counts as a cash advance, which can show a reference.
		    isCardAdv = advCode.equals("CADV") || advCode.equals("PADV");
		    isCashAdv = advCode.equals("MADV");
			
			aDate.setText(WCDate.getMDY( advRow_.getDate(2)));							// advance date
			aDescr.setText(descr);	
			aAmtExp.setText(G.formatC(advRow_.getNumber(3),advRow_.getText(10),true));
			aAmtExpExc.setText(excRate);
			aAmtExpUSD.setText(G.formatC((advRow_.getNumber(4))));
			aAmtRemain.setText(G.formatC(amtRemain));                        			// open balances -> 0
			// A balance other than zero is shown in dark red; zero is shown in dark green.
			aAmtRemain.setForeground(amtRemain!=0 ? Color.red.darker() : Color.green.darker().darker());
			// Joins text 30 with the country name looked up from text 32: both give "A, B", and
			// with one empty only the other is shown.
			if ( !s1.equals("") && !s2.equals("")) location = s1 + ", " + s2;
			if ( !s1.equals("") && s2.equals("")) location = s1;
			if ( s1.equals("") && !s2.equals("")) location = s2;
					
			// show last 4 digits of card number
			if ( !ccnum.equals("")) ccnum = ccnum.substring(ccnum.length()-4);
			
			col2LineIndx = 0;
			aVendor.setText(vendor);
			aVendor.setVisible(isCardAdv && !vendor.equals(""));					
     		aVendor.moveTo(col2,line[col2LineIndx]);	
			if (isCardAdv && !vendor.equals("")) col2LineIndx++;
			
			aLocation.setText(location);
			aLocation.setVisible(isCardAdv && !location.equals(""));					
     		aLocation.moveTo(col2,line[col2LineIndx]);	
			if (isCardAdv && !location.equals("")) col2LineIndx++;
                                   
 			aCreditCardNo.setText(ccnum);
			aCreditCardNo.setVisible(isCardAdv && !ccnum.equals(""));					
     		aCreditCardNo.moveTo(col2,line[col2LineIndx]);	
			if (isCardAdv && !ccnum.equals("")) col2LineIndx++;
 			
 			aReference.setText(refnum);    
			// The reference needs a cash advance, a non-empty value and an "R" in the first OPTADV
			// token (type).
			aReference.setVisible(type("R") && isCashAdv && !refnum.equals(""));					
     		aReference.moveTo(col2,line[col2LineIndx]);	
			if ( type("R") && isCashAdv && !refnum.equals("")) col2LineIndx++;
			
			
			// Marks "Y" and "XT" take the transfer-to text from child rows whose source code is
			// ADVXFER or ADVXFERD. Each match fills the shared field at the next free line, with
			// the ADV056 label for "Y" and ADV057 otherwise.
			if ( xferType.equals( "Y") ||  xferType.equals( "XT"))
			{
				aTransferTo.setVisible(false);
				pXfer.setVisible(false);
				 // get xfer to detail from child txn
				for ( int i=11; i<node.count();i++)
				{
					// Child rows start at index 11, the same layout loadList uses.
					wrkRow1 = (GRow)node.getRow(i).getObject(8);
					s1 = wrkRow1.getText(0);
					if ( s1.equals("ADVXFER") || s1.equals("ADVXFERD"))
					{
						wrkRow2 = TccBase.adv.getEXPREFRow(wrkRow1.getRow(9),1);
				    	xfr = node.getText(9).equals("Y");
				    	s2 = xferType.equals( "Y") ? G.gs("ADV056") : G.gs("ADV057");
						s3 = wrkRow2.getText(0).trim() + " " + wrkRow2.getText(1).trim() + " " + wrkRow2.getText(2).trim();
						s3 = s3 + " - " + WCDate.getMDY(wrkRow2.getDate(6));
						aTransferTo.setLabelc(s2);
						aTransferTo.setText(s3.trim());
						aTransferTo.setVisible(true);					
			     		aTransferTo.moveTo(col2,line[col2LineIndx]);	
			     		// ADVXFER shows the red icon and ADVXFERD the green one.
			     		pXfer.setPicture((s1.equals("ADVXFER") ? "minixfer-r.gif" :  "minixfer-g.gif"));
		 				pXfer.setVisible(true);	
			     		pXfer.moveTo(aTransferTo.right()+10,line[col2LineIndx]);	
						col2LineIndx++;	
					}
				}				
			}
			else if ( xferType.equals( "XF"))
			{
                // Mark "XF" shows where the advance came from, using the profile row's first three
                // fields and its date 6, with the green icon.
                s2 = advPro_.getText(0).trim() + " " + advPro_.getText(1).trim() + " " + advPro_.getText(2).trim();
    			s2 = s2 + " - " + WCDate.getMDY(advPro_.getDate(6));
				aTransferFrom.setLabelc(G.gs("ADV058"));
				aTransferFrom.setText(s2.trim());
				aTransferFrom.setVisible(true);					
	     		aTransferFrom.moveTo(col2,line[col2LineIndx]);	
	     		pXfer.setPicture("minixfer-g.gif");
 				pXfer.setVisible(true);	
	     		pXfer.moveTo(aTransferFrom.right()+10,line[col2LineIndx]);	
				col2LineIndx++;	
			}
			else
			{
				aTransferTo.setVisible(false);					
				pXfer.setVisible(false);
			}
        } 				
		// A null node is passed as null; otherwise the child gets node.copy().
		if ( child_!=null)
		{
        	 child_.loadInfo( node==null? node : (GRow)node.copy());
		}
	}
	
    /**
     * Updates the lookup button, the status and the transfer button from gotEmpNo and the selected
     * row. Users without transfer or DE rights have neither control, so nothing changes for them.
     */
    private void setButtons()
    {
        GRow advNode = (GRow)lst.getSelectedObject();
  		if ( canXfr || isDE)
          {
    			if ( gotEmpNo)
    			{
    				aStatus.setForeground(Color.blue.darker());
    				aStatus.setText(infoTxt_);
    			}            			
    			aLookUp.setEnabled(gotEmpNo);            			
      		if ( canXfr)
    			{
    				tXfer.setVisible(true);
    				tXfer.setEnabled(advNode!=null ? advNode.getText(9).equals("Y") :  false);
    			}
          }
    }
    
    /**
     * The accessors return what the last loadInfo set: advRow_, advExp_ and advPro_ are null and
     * advCode is empty unless a level-1 node was shown.
     */
    public GRow getAdvRow()
    {
    	return advRow_;
    }

    public GRow getAdvExpRow()
    {
    	return advExp_;
    }
    
    public GRow getAdvPro()
    {
    	return advPro_;
    }
    
    public String getAdvCode()
    {
    	return advCode;
    }
    
    /**
     * -1 after loadInfo(null); otherwise the level stored as number 7 of the node.
     */
    public int getNodeLevel()
    {
    	return nodeLevel;
    }
    
    /**
     * Changed only when loadInfo shows an advance, so after loadInfo(null) it keeps its last
     * value.
     */
    public boolean isCardAdv()
    {
    	return isCardAdv;
    }
    
    public boolean isCashAdv()
    {
    	return isCashAdv;
    }
    
    public boolean isDetailVisible()
    {
    	return detailVisible;
    }
    
   /**
    * Returns true as soon as any character of t is found in ctl_[0], the first OPTADV token; for
    * example, type("R") is true when that token contains R. Any exception, such as ctl_ still
    * null, gives false.
    */
   protected boolean type( String t)
   {
      try
      {
         String s = "";
         boolean b = false;
         int i = 0;
            // Checks one character per pass and stops at the first match.
            while ( i<t.length() && !b)
          {
              s = t.substring(i, i+1);
              b = s.indexOf(ctl_[0]) != -1;
              b = ctl_[0].indexOf(s) != -1;
              i++;
            }
          return b;
      }
        catch(Exception e)
      {
       return false;
      }
   }
   
    
    /**
     * Colours come from TccAdvMon.setListColors for this panel's list.
     */
    public Color[] getListColor( String[] text)
    {
    	return (TccAdvMon.setListColors( lst, text));
    }	
    
    /**
     * Column 2 by default; a child can choose another column, and a reply of -1 falls back to 2.
     */
    public int getAdvDate()
    {
      int dateIndx = 2;              // default date column
      if ( child_!=null)
      {
        dateIndx = child_.getAdvDate();
      }
      if ( dateIndx==-1) dateIndx = 2;
      return dateIndx;
    }

}
