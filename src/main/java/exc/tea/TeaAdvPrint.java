/*
 * Prints an advance report. It gathers advances and the expenses applied to each into a node tree,
 * then flattens that tree into an indented list. Each listed advance or expense becomes a one-row
 * table, and those tables are drawn under a shared page heading, column header and footing.
 * PrintIt drives the whole sequence and must run first, since it sets up the print graphics,
 * header text and list that the later steps read. loadNodes builds the tree, loadList walks it
 * depth-first into lst, createAdvanceDetail builds the tables from lst, and print draws them in
 * order.
 */
package exc.tea;

import exc.com.GRow;
import exc.com.GUtil;
import exc.com.WCDate;
import exc.fe.FeProfile;
import exc.gx.G;
import exc.gx.GList;
import exc.gx.GNumber;
import exc.gx.GPanel;
import exc.gx.GYesNo;
import exc.prt.FormPrint;
import exc.prt.GPrint;
import exc.prt.GTable;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Window;
import java.util.Hashtable;

/**
 * Advance Information Report program
 */

public class TeaAdvPrint implements FormPrint {
  /**
   * Print job created anew by each PrintIt call; calcLineDepth and print both use it, so they
   * depend on PrintIt having assigned it first.
   */
  private GPrint PrintJob;
   //standard fonts...
  private Font font10P_ = GTable.getFont("Serif", Font.PLAIN, 10); 
  private Font font10PI_ = GTable.getFont("Serif", Font.ITALIC, 10); 
  private Font font10B_ = GTable.getFont("Serif", Font.BOLD, 10); 
  private Font font10BI_ = GTable.getFont("Serif", Font.BOLD | Font.ITALIC, 10); 
  private Font font12P_ = GTable.getFont("Serif", Font.PLAIN, 12); 
  private Font font12PI_ = GTable.getFont("Serif", Font.ITALIC, 12); 
  private Font font12B_ = GTable.getFont("Serif", Font.BOLD, 12); 
  private Font font12BI_ = GTable.getFont("Serif", Font.BOLD | Font.ITALIC, 12); 
  private Font font14P_ = GTable.getFont("Serif", Font.PLAIN, 14);  
  private Font font14PI_ = GTable.getFont("Serif", Font.ITALIC, 14); 
  private Font font14B_ = GTable.getFont("Serif", Font.BOLD, 14); 
  private Font font14BI_ = GTable.getFont("Serif", Font.BOLD | Font.ITALIC, 14);
  private Font font16P_ = GTable.getFont("Serif", Font.PLAIN, 16); 
  private Font font16PI_ = GTable.getFont("Serif", Font.ITALIC, 16);
  private Font font16B_ = GTable.getFont("Serif", Font.BOLD, 16); 
  private Font font16BI_ = GTable.getFont("Serif", Font.BOLD | Font.ITALIC, 16);
  //standard tables...  
  private GTable       heading            = null;
  private GTable       blank              = null;
  private GTable       footing            = null;
  private GTable       sprFoot            = null;
  private GTable       expFoot            = null;            
  private GTable       advRecHdr            = null;            
  private GTable[]	advRecs              = null;
  private GRow gx = null;
  private GRow claim_ = null;
  private GRow profile_ = null;
  private GRow allforms_ = null;
  private GRow theExp_ = null;
  private GRow theAdv_ = null;
  private static final Hashtable expObj_ = new Hashtable();
  private TccPrintInt theObj_ = null;
  private Graphics pG = null;
  private   final Color	COLOR_WHITE	 = Color.white;
  private   final Color	COLOR_LTBLU	 = new Color(230,230,255);

  /**
   * Takes its value from font12B_ during construction, so this declaration has to stay below the
   * font fields; placed above them it would be null.
   */
  private final Font HDR_FONT = font12B_;
  
  private FontMetrics fontMetric_;
  
  private String defHeading = G.gs("EA39");
  /**
   * Report title from the stored PRTHEADER text; PrintIt falls back to defHeading when that text
   * is empty.
   */
  private String prtHeading = G.vars.getText("PRTHEADER");
  private String uscode = G.exr.getPCurrency().getCode();
  private String payCode = "";
  private int trAddrSumCnt_ = 0;
  private int countP_ = 0;
  private int trrCount = 0;
  private int trxCount = 0;
  private int advCount = 0;
  private int[] trrIndex;
  private int[][] advIndex;

  //heights 	  
  private final double    HDR_DEPTH        = 1;

  /**
   * Column type codes; printRecDataLine chooses how to align and format a cell by the code stored
   * for that column.
   */
  private static final int    ALPHA            = 0;  
  private static final int    NUMBER           = 1;
  private static final int    DESCR            = 2;
  private static final int    DATE             = 3;
  private static final int    TAX              = 4;
  private static final int    CURRENCY         = 5;
  private static final int    ACCT             = 6;
  private static final int    YESNO            = 7;  
  private static final int    ALPHANUMBER      = 8;  
  private static final int    ALPHADATE        = 9;  


  private static final int    pageRowCnt_ = 50;

  /**
   * Field positions within a flattened list entry, in the order the caret-separated node text
   * supplies them; L_MAX is their count, 6.
   */
  private static final int L_DATE           = 0;
  private static final int L_DESC           = 1;
  private static final int L_AMT            = 2;
  private static final int L_AMTH           = 3;
  private static final int L_USED           = 4;
  private static final int L_REMAIN         = 5;
  private static final int L_MAX            = L_REMAIN +1;
  
  private static final String XFER  = "0";
  private static final String XFRD  = "1";
  /**
   * Node selection and open marks; N_OPEN and CHKON are both "1", the value loadList tests before
   * descending into a node's children.
   */
  private static final String N_CLOSE  = "0";
  private static final String N_OPEN  = "1";
  private static final String CHKOFF = "0";
  private static final String CHKON = "1";
  private static final String FLDP = "0";
  private static final String FLDM = "1";
  private static final String FLDE = "2";
  private static final String FLDB = "3";
  private GRow advListRow = null;
  private GRow allList_;
  private String advCode = "";
  private String advKey = "";
  private String advRef = "";
  private String advText = "";
  private String advVen = "";
  private String advXfer = "";
  private String nodeSel = "";
  private String expText = "";
  private String excRate = "";
  private String anchNode = "";
  private String xfrToId = "";
  private String xfrFromId = "";
  private GRow advRow_;
  private GRow advExp_;
  private GRow advPro_;
  private GRow advLine;
  private GRow appAdv;
  private GRow expRow;
  private GRow expLine;
  private GRow mainNode;
  private GRow mainRow;
  private GRow xfrAccum;
  private GList lst = null;
  private GNumber aView = null;
  private String[] s = null;
  private String userName_ = "";
  private String headerTxt_ = "";
  
  /**
   *  Builds and prints the advance report.
   */
  public void PrintIt(boolean fPrint, GPanel parent) {
		// The parent window is disabled while the GPrint job is constructed and re-enabled right
		// after, so it takes no input while the job is set up.
		Window w = G.getWindow(parent.getPanel());
		w.setEnabled(false);
	 PrintJob = new GPrint(fPrint, (GPanel) parent, this, 0);
		w.setEnabled(true);
    pG = PrintJob.getPrintGraphics();
    // Without a graphics context the report ends here and nothing is built.
    if (pG == null) 
			return;
    fontMetric_ = pG.getFontMetrics();
    profile_ = G.data.getRow("PROFILE");
    userName_ = FeProfile.getFullName(G.data.getRow("PROFILE"));
    // The header text must be set before createHeadingFooter, which puts it in the footing, and
    // before createAdvanceDetail, which uses it as the column header's first cell.
    headerTxt_ = G.gss("ADV089",userName_);
    allforms_ = FeProfile.getPart(profile_,1);
    payCode = G.exr.getPCurrency().getSymbol();
    prtHeading  = (!prtHeading.equals(""))?prtHeading:defHeading;
    theExp_ = G.data.getRow("EXP");
    countP_ = theExp_.count();
		// Fresh list for this run; loadList fills it and createAdvanceDetail reads it, so
		// getAdvanceData has to run before createAdvanceDetail.
		lst = new GList();    
    createHeadingFooter();
    getAdvanceData();
    createAdvanceDetail();
    
    print();
  }

  private void createHeadingFooter() {
     //create heading table
     heading = new GTable(1,1);
     heading.setOutlineColor(G.COLOR_PANEL_BACKGROUND);
     heading.setBackground(G.COLOR_PANEL_BACKGROUND);
     // Width 94 equals the sum of the detail column widths, 8+1+25+1+14+1+14+1+14+1+14, so the
     // heading spans the same width as the rows; its text is filled in print.
     heading.setColWidth(new double[] {94,});
     heading.setRowDepth(new double[] {3,});
     heading.setShadow(10);
     heading.setFont(font16B_);
     heading.setAlign(2,2);
     heading.cellRef(1,1,1,1); 
     
     //create blank table (soley to skip a line)
     blank = new GTable(1,1);
     blank.setColWidth(new double[] {94,});
     blank.setRowDepth(new double[] {1,});
     blank.setOutline(0);
     blank.cellRef(1,1,1,1);
    
     //create footing table
     footing = new GTable(1,3);
     // Three cells: header text on the left, the page label in the narrow middle cell, and the
     // printed-on text with today's date on the right.
     footing.setColWidth(new double[] {46,10,46});
     footing.setRowDepth(new double[] {1,});
     footing.setOutline(0);
     footing.cellRef(1,1,1,3);

     footing.setFont(font12P_);         //page # row    
     footing.setAlign(2,2);    
     footing.cellRef(1,2);
     footing.cellData(1,2,G.gs("PG1")+" \\PAGE\\");
     footing.setAlign(1,2);    
     footing.setFont(font12PI_);
     footing.cellRef(1,3);
     footing.cellData(1,3,G.gss("PON",WCDate.getMDY(WCDate.today())));
     footing.setAlign(0,2);    
     footing.cellRef(1,1);
     footing.cellData(1,1,headerTxt_);
  }

  private void createAdvanceDetail() {
    // One GTable is built per listed advance or expense. The widths returned by createTableHeader
    // are reused for every row so the columns line up. Level-0 entries are skipped, advances
    // (level 1) use bold and deeper expense lines italic, and row colors alternate by the output
    // index b rather than the list index.
    int totCount = lst.count();
    // With an empty list no header or rows are built; advRecHdr and advRecs stay null and print
    // skips them.
    if (totCount == 0)
      return;
    String s = "";

    //depths...
    double infoWD = 25;
    double reasWD = 37;
    double dDesc = 0;
    double dReas = 0;
    
    //size...
    int h = 2;
    int c = 11;

    //indexes
    int x = 0;
    int y = 0;
    int z = 0;
    int i = 0;
    int e = 0;
    int mod = 0;
    int colCnt = 0;
    
    
    //objects
    GRow gg = null;
    GRow av = null;
    GRow ai = null;

    int allLines = totCount;

    double[] numL = new double[allLines];
    double[] numCWD = new double[c+1];
    String[] colHDR = new String[c+1];

    int[] expDAT = new int[ (c)];
    int[] expTYPE=new int[c];
     
    colHDR[0] = headerTxt_;
    colHDR[1]= G.gs("DTE");
    colHDR[2]= "";
    colHDR[3]= G.gs("ADV019");
    colHDR[4]= "";
    colHDR[5]= G.gs("ADV020");
    colHDR[6]= "";
    colHDR[7]= G.gs("ADV022");
    colHDR[8]= "";
    colHDR[9]= G.gs("ADV024");
    colHDR[10]= "";
    colHDR[11]= G.gs("ADV026");
    

    // Index 0 is the width of the title cell in the header's first row; indexes 1 to 11 are the
    // column widths, where the 1-wide even columns are spacers between labeled columns.
    numCWD[0]=-99;
    numCWD[1]=8;
    numCWD[2]=1;
    numCWD[3]=infoWD;
    numCWD[4]=1;
    numCWD[5]=14;
    numCWD[6]=1;
    numCWD[7]=14;
    numCWD[8]=1;
    numCWD[9]=14;
    numCWD[10]=1;
    numCWD[11]=14;

    advRecHdr = new GTable(h,c);
    double[] colCWD = createTableHeader(advRecHdr,(String[])colHDR,numCWD,font10B_);
    colCnt=colCWD.length;

    // Holds one table per printed entry; the level-0 main node in the list is not printed, so one
    // slot fewer than the list length is allotted.
    advRecs = new GTable[(totCount-1)];

      //Setup for the detail line
    expTYPE[0]=ALPHADATE;
    expDAT[0]=L_DATE;
    expTYPE[1]=ALPHA;
    expDAT[1]=-1;
    expTYPE[2]=ALPHA;
    expDAT[2]=L_DESC;
    expTYPE[3]=ALPHA;
    expDAT[3]=-1;
    expTYPE[4]=ALPHANUMBER;
    expDAT[4]=L_AMT;
    expTYPE[5]=ALPHA;
    expDAT[5]=-1;
    expTYPE[6]=ALPHANUMBER;
    expDAT[6]=L_AMTH;
    expTYPE[7]=ALPHA;
    expDAT[7]=-1;
    expTYPE[8]=ALPHANUMBER;
    expDAT[8]=L_USED;
    expTYPE[9]=ALPHA;
    expDAT[9]=-1;
    expTYPE[10]=ALPHANUMBER;
    expDAT[10]=L_REMAIN;

    int b=0;
		for (y=0;y<totCount;y++) {
      dDesc = 0;
      dReas = 0;
      GRow adv = (GRow)lst.getObject(y);
      // Level from field 7 of the stored node: 0 for the main node, 1 for an advance, 2 for an
      // applied expense.
      int lvl = (int)adv.getNumber(7);
			if (lvl != 0) {
        GRow advLine = extractLine(y);
        if (advLine == null)
          continue;

        s = advLine.getText(L_DESC);

        // Column index 2 holds the description, so its width, 25, decides how many lines the row
        // needs.
        advRecs[b] = new GTable(1,colCnt);
        advRecs[b].setColWidth(colCWD);
        // Depth is the rendered text width divided by the usable column width, rounded up, with a
        // minimum of 1. dReas stays 0 here, so the row depth is always dDesc.
        dDesc = calcLineDepth(font12P_,advRecs[b],(double)colCWD[2],(String)s); //called to calculate the depth of the table

        //sets the row depth for table before cell data is added
        advRecs[b].setRowDepth(new double[] {Math.max(dDesc,dReas)});
      
        // Expense lines (level above 1) print in italic, advance lines in bold.
        printRecDataLine(b, advRecs[b], expDAT, expTYPE, advLine, (lvl>1)?font10PI_:font10B_);
        b++;
			}
		} //totCount for loop
   }

  /**
   * Copies the list entry at index into a new row of L_MAX trimmed texts; the trim also drops the
   * indent spaces loadList put in front of the date.
   */
  private GRow extractLine(int index) {
    GRow line = new GRow(L_MAX);
		for (int i = 0; i < L_MAX; i++) {
      line.setText(i,lst.getText(index,i).trim());
    }
    return line;
  }
   
  private void getAdvanceData() {
     loadNodes();
  }
   
  private void loadNodes() {
     loadNodes("","");
  }
  
  /**
   * Builds the tree. A root node (level -1) holds a main node (level 0) labeled with ADV047. Under
   * it sits one level-1 child per advance from getAdvListFE(999), in field-2 sort order, and under
   * each advance one level-2 child per applied expense from its row 35. Each node's display text
   * is a caret-joined string, and loadList then flattens the tree into lst. A non-empty exp_col
   * overwrites field 33 of every advance row.
   */
  private void loadNodes(String exp_col,String sel_dsel) {
     mainRow = new GRow();
     mainRow.setText(33, N_OPEN);
     GRow advListRow = null;
     int level = 0;


     double amtRem = 0;
     // mainRow field 33 was set to N_OPEN just above, so this is true here and each advance node
     // gets CHKON.
     boolean usesDist = mainRow.getText(33).equals(N_OPEN);      

     allList_ = new GRow();
     mainNode = new GRow();

     String xfrInd = "";
     String xfrText = "";

     String xfrReq = G.gs("ADV054");
     String xfrComp = G.gs("ADV055");
     
     advListRow = TccBase.adv.getAdvListFE(999);  
     advListRow.sort(2,true);

     allList_ = TccBase.adv.addNode(N_OPEN,-1,"ADVROWFE", null,"");
     mainNode = TccBase.adv.addNode(CHKON,0,G.gs("ADV047"), mainRow,"");
     level++;

     for (int i = 0; i < advListRow.count(); i++) {
      advLine = advListRow.getRow(i);
      if (!exp_col.equals(""))
        advLine.setText(33,exp_col);
      appAdv = advLine.getRow(35);
      advCode = advLine.getText(8);
      advKey = advLine.getText(1);
      advRef = advLine.getText(12);
      advXfer = advLine.getText(34);
      nodeSel = usesDist?CHKON:CHKOFF;
      amtRem = advLine.getNumber(32);
      // The caret splits the text into the six display fields in L_* order: date, description,
      // amount in its own currency, two further amounts, and the remaining amount; then a blank
      // and the advance key, which addNode reads as the eighth field.
      advText = WCDate.getMDY(advLine.getDate(2))+"^"+
          advLine.getText(36)+"^"+
          G.formatC(advLine.getNumber(3),advLine.getText(10),true)+"^"+
          G.formatC(advLine.getNumber(4))+"^"+
          G.formatC(advLine.getNumber(5))+"^"+
          G.formatC(advLine.getNumber(32))+"^ ^"+advKey;
      //addNode(select, level, "Header",row with object to pass);
      GRow gr1 = TccBase.adv.addNode(nodeSel,level,advText,advLine,advXfer);
      for (int e = 0; e < appAdv.count(); e++)
      {
        expLine = appAdv.getRow(e);
        xfrInd = expLine.getText(34);
        // Note appended to the expense description: none when field 34 is empty, the ADV054 text
        // for "Y", and the ADV055 text for any other value.
        xfrText = xfrInd.equals("")?"":" "+(xfrInd.equals("Y")?xfrReq:xfrComp);
        // Split on carets this gives date, description, two blanks, the formatted field-5 amount
        // in the L_USED position, and blanks after it; loadList blanks the remaining amount for
        // non-advance levels anyway.
        expText = WCDate.getMDY(expLine.getDate(28))+"^"+
            expLine.getText(26)+
            xfrText + "^" +
            " "+"^"+
            " "+"^"+
            G.formatC(expLine.getNumber(5))+"^"+
            " ^ ^ ";
        // Expenses are added at level 2 with CHKON and attached to their advance; the advance
        // joins mainNode only after all its children.
        GRow gr2 = TccBase.adv.addNode(CHKON,level+1,expText,expLine,"");
        gr1.addRow(gr2);
      } //child expenses

      //add adv to root node
      mainNode.addRow(gr1);

     }  //loop
     allList_.addRow(mainNode);
     loadList(allList_,true);
  }


  /**
   * Depth-first walk that turns each node into a six-field entry in lst; a node's children are its
   * rows from index 11 onward. Only the top call clears the list. The remaining amount is kept for
   * level 1 only. Levels 1 and 2 both get a 6-space indent, since level 2 maps to 1; level 3 would
   * get 18. The root (-1) is never added, level 0 only when it has children, and children are
   * visited only when field 0 is "1".
   */
  private void loadList(GRow node, boolean first) {
    if (first) {
      lst.removeAll();
    }
    int level = (int)node.getNumber(7);
    int level2 = 0;
		String xfrMark = node.getText(9);
		String selMark = node.getText(0);
    boolean isXfer = xfrMark.equals("Y");
    
    s = new String[L_MAX];
    s[L_DATE] = node.getText(1);
    s[L_DESC] = node.getText(2);
    s[L_AMT]  = node.getText(3);
    s[L_AMTH] = node.getText(4);
    s[L_USED] = node.getText(5);
    GRow obj = (GRow)node.getObject(8);
    
    // The indent is cut from this string, so level2*6 must stay within its length.
    String blanks = "                                                                                                ";
    if (level == 1)
      s[L_REMAIN] = node.getText(6);
    else
      s[L_REMAIN] = "";

    boolean hasNodes = false;
    // More than 11 entries means at least one child row follows the node's own fields; both
    // branches leave the date field unchanged.
    if (node.count() > 11) {
      hasNodes = true;
      s[L_DATE] = s[0];
    }
    else {
      hasNodes = false;
      s[L_DATE] = s[0];
    }
    if (level > 0) {
      level2 = (level == 2?1:level);
      s[L_DATE] = blanks.substring(0,level2*6)+s[0];
    }
    if (level==0)
      anchNode = s[L_DATE];
    if (level >= 0 && ((level == 0 && hasNodes) || level > 0))
      lst.add(s,node);
    
		if (node.getText(0).equals("1")) {
			for (int i = 11; i < node.count(); i++)
				loadList(node.getRow(i), false);
		}
  }


  /**
   * Linear search of dr's direct child rows for the first whose field 1 equals s; returns null
   * when none matches.
   */
  private GRow find(GRow dr, String s) {
		GRow dr2 = null;
		for (int i = 0; i < dr.count(); i++) {
			dr2 = dr.getRow(i);
			if (dr2.getText(1).equals(s))
				return dr2;
		}
		return null;
	}
	
  
  /**
   * Overload with item false, so DESCR cells get no leading indent.
   */
  private void printRecDataLine(int z, GTable tbLine, int[] expDAT, int[] expTYPE, GRow exp,Font expFont) {
    printRecDataLine(z,tbLine,expDAT,expTYPE,exp,expFont,false);
  }
  
  /**
   * Fills one row table. Background and outline are white for even z and light blue for odd z.
   * Each column whose expDAT entry is not -1 is filled by its type code, and a -99 entry prints
   * the 1-based number, so z=0 gives "1)". ALPHANUMBER text is not trimmed, unlike the default
   * branch.
   */
  private void printRecDataLine(int z, GTable tbLine, int[] expDAT, int[] expTYPE, GRow exp,Font expFont, boolean item) {
    //colors each row in each table
     int colCnt = expDAT.length;
     tbLine.setOutlineColor(z % 2==0?COLOR_WHITE:COLOR_LTBLU);
     tbLine.setOutline(0);
     tbLine.setBackground(z %2==0?COLOR_WHITE:COLOR_LTBLU);

     tbLine.setFont(expFont);
     tbLine.setWordWrap(true);
     // Selecting the whole row after setting colors, font and wrap applies them to all its cells;
     // each column then selects its own cell for alignment and data.
     tbLine.cellRef(1,1,1,colCnt);
     
     for (int cl=0; cl<colCnt; cl++) {
       if (expDAT[cl]!=-1) {
          if (expDAT[cl]==-99) {
            tbLine.setAlign(1,2);
            tbLine.cellRef(1,1,cl+1,cl+1);
            tbLine.cellData(1,cl+1,GUtil.format((z+1),0)+")");
          } else
          if (expTYPE[cl]==DATE) {
            String dte = WCDate.getMDY(exp.getNumber(expDAT[cl]));
            tbLine.setAlign(0,2);
            tbLine.cellRef(1,1,cl+1,cl+1);
            tbLine.cellData(1,cl+1,dte);
          } else
          if (expTYPE[cl]==ALPHADATE) {
            tbLine.setAlign(2,2);
            tbLine.cellRef(1,1,cl+1,cl+1);
            tbLine.cellData(1,cl+1,exp.getText(expDAT[cl]));
          } else
          if (expTYPE[cl]==NUMBER) {
            tbLine.setAlign(1,2);
            tbLine.cellRef(1,1,cl+1,cl+1);
            tbLine.cellData(1,cl+1, G.format(exp.getNumber(expDAT[cl])));
          } else
          if (expTYPE[cl]==ALPHANUMBER) {
            tbLine.setAlign(1,2);
            tbLine.cellRef(1,1,cl+1,cl+1);
            tbLine.cellData(1,cl+1, exp.getText(expDAT[cl]));
          } else
          if (expTYPE[cl]==DESCR) {
            String desc = (item?"   ":"")+exp.getText(expDAT[cl]).trim();
            tbLine.setAlign(0,2);
            tbLine.cellRef(1,1,cl+1,cl+1);
            tbLine.cellData(1,cl+1,desc);
          } else
          if (expTYPE[cl]==YESNO) {
            tbLine.setAlign(0,2);
            tbLine.cellRef(1,1,cl+1,cl+1);
            tbLine.cellData(1,cl+1, GYesNo.translateOut(exp.getText(expDAT[cl]).trim()));
          } else 
          {
            tbLine.setAlign(0,2);
            tbLine.cellRef(1,1,cl+1,cl+1);
            tbLine.cellData(1,cl+1, exp.getText(expDAT[cl]).trim());
          }
       }
     }
  }
  

  /**
   * Applies a white background and outline when sw is true, light blue otherwise, to the given
   * cell range.
   */
  private void colorPrintLine(GTable prtTbl,boolean sw,int startLine,int endLine,int startCol,int endCol) {
    prtTbl.setBackground(sw?COLOR_WHITE:COLOR_LTBLU);
    prtTbl.setOutlineColor(sw?COLOR_WHITE:COLOR_LTBLU);
    prtTbl.setOutline(0);
    prtTbl.cellRef(startLine,endLine,startCol,endCol); 
  }
  
  /**
   * Overload that uses HDR_FONT for the labels.
   */
  private double[] createTableHeader(GTable tmpTBL,String[] tmpHDR, double[] tmpCWD) {
    return createTableHeader(tmpTBL, tmpHDR, tmpCWD,HDR_FONT);
  }
 
  /**
   * Lays out a two-row header. Row 1, cell 1 gets tmpHDR[0] at width tmpCWD[0]. In row 2, odd
   * columns are labeled on the panel background with outline 15 and widened by 1, except the last.
   * Even columns are white with no outline. It returns tmpCWD[1..] as the column widths, so 12
   * headers give 11 widths. Row 1 always uses HDR_FONT and row 2 uses tmpFont.
   */
  private double[] createTableHeader(GTable tmpTBL,String[] tmpHDR, double[] tmpCWD,Font tmpFont) {
    int colCount = tmpHDR.length;
    int mod = 0;
    double addOne = 0;
    double[] colWD = new double[colCount-1];
    for(int c=1;c<colCount;c++)
      colWD[(c-1)] = tmpCWD[c];

    tmpTBL.setColWidth(colWD);
    tmpTBL.setBackground(G.COLOR_PANEL_BACKGROUND);
    tmpTBL.setAlign(2,2);
    tmpTBL.setFont(HDR_FONT);
    tmpTBL.cellWD(1,1,tmpCWD[0],HDR_DEPTH);
    tmpTBL.cellRef(1,1,1,1);    
    tmpTBL.cellData(1,1,tmpHDR[0]); 
        
    for (int c=1; c<colCount; c++) {
        addOne=(c!=(colCount-1)?1:0);
        mod=c%2;
        switch (mod) {
          case 0:
          tmpTBL.setBackground(Color.white);
          tmpTBL.setOutline(0);
          tmpTBL.setFont(tmpFont);
          tmpTBL.cellRef(2,2,c,c);  
          tmpTBL.cellData(2,c,tmpHDR[c]);  
          break;
        
          default:
          tmpTBL.setBackground(G.COLOR_PANEL_BACKGROUND);
          tmpTBL.setOutline(15);
          tmpTBL.setFont(tmpFont);
          tmpTBL.cellWD(2,c,tmpCWD[c]+addOne,HDR_DEPTH);  
          tmpTBL.cellRef(2,2,c,c);  
          tmpTBL.cellData(2,c,tmpHDR[c]);  
        }
    }
    // Resets background, outline and underline so later cell settings on this table do not inherit
    // the header styling.
    tmpTBL.setBackground(Color.white);
    tmpTBL.setOutline(0);
    tmpTBL.setUnderline(false);

    return colWD;
  }
  
  /**
   * Null text gives depth 1; empty text measures 0 and is raised to 1. The shared font metrics are
   * replaced by those of pFont.
   */
  private double calcLineDepth(Font pFont, GTable gTable, double colWidth, String lineText) {
    double charw = PrintJob.getCharWidth();
    int pixLen = 0;
    int charLen = 0;
    int k = 0;
    int sk = 0;
    String temp = " ";
    String temp2 = " ";
    fontMetric_ = GUtil.getFontMetrics(pFont);
    double depth = 1;
    boolean wrapped = false;

    if (lineText == null)
      return depth;
    
    pixLen = fontMetric_.stringWidth(lineText);
    charw = PrintJob.getCharWidth() * ((colWidth - 2) * gTable.zoom_);
    pixLen = fontMetric_.stringWidth(lineText);
    // Example: text 300 pixels wide in a column allowing 120 pixels gives 2.5. The
    // round-up-then-format-then-parse chain turns that into a whole number of lines.
    depth = GUtil.str2num(GUtil.format((int) Math.ceil(pixLen / charw),0));
    return ((depth==0)?++depth:depth);
  }
  
  /**
   * Instantiates exc.tea.<pgmHdr> through TccBase.loadObject and returns its getPrintData result,
   * keeping the object in theObj_. It returns null, with a message on standard output, when
   * loading yields null or the class is not a TccPrintInt.
   */
  private String[][] loadAndRun(String pgmHdr) {
    String[][] pDet = null;
    try {
      theObj_ = (TccPrintInt) TccBase.loadObject("exc.tea."+pgmHdr);
      if (theObj_ == null) {
        System.out.println("TeaAdvPrint: Unable to load Object ("+pgmHdr+")");
      }else
        pDet = theObj_.getPrintData();
    } catch (ClassCastException e) {
      System.out.println("TeaAdvPrint: TccAdvPrintInt Interface not implemented in ("+pgmHdr+")");
    }
    return pDet;
  }

  /**
   * Works in two passes: count the rows whose first entry is not "0", then copy references to
   * those rows in their original order. For first entries "0","2","0","5" the result has 2 rows.
   * The inner arrays are shared with chkArr, not copied.
   */
  private String[][] trimArray(String[][] chkArr) {
    int y = 0;
    for (int i = 0;i < chkArr.length; i++) {
      if(!chkArr[i][0].equals("0"))          
        y++;
    }
    String[][] newArr = new String[y][3];
    y=0;
    for (int i = 0;i < chkArr.length; i++) {
      if(!chkArr[i][0].equals("0")) {
        newArr[y] = chkArr[i];
        y++;
      }
    }
    return newArr;
  }

  // PRINT************************************
  public void print() {
		int maxLen = 0;
    int startBar = 3;
    int startHdr = startBar + 4;
    int startPrt = startHdr + 3;
    int startDir = startHdr + trAddrSumCnt_ + 1;
    boolean newPage = false;

    PrintJob.setPageDepth(60);
    PrintJob.setTopMargin(0);
    PrintJob.setBottomMargin(0);

    PrintJob.setHeading(heading);
    PrintJob.setFooting(footing);
    PrintJob.skipLines(-99);  //make sure we are at top of page (-99 is a magic value)

    PrintJob.setHeading(heading);
    // Heading text is the print title and the ADV047 text joined by "|".
    heading.cellData(1, 1, 1, 1, new String[] {prtHeading+"|"+G.gs("ADV047")});
    PrintJob.indent(1);

    //blank line
    blank.draw();
    
    if (advRecHdr != null)
      advRecHdr.draw();

    PrintJob.skipLines(0);
    if (advRecs != null)
      for (int i = 0; i < advRecs.length; i++)
        if (advRecs[i] != null) {
          advRecs[i].draw();
          PrintJob.skipLines(0);
        }
    newPage =true;
    // Finishes the job; nothing is drawn after this call.
    PrintJob.end();
  }
}
