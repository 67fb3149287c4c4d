/*
 * Builds and prints a claim report of bar-coded transaction, summary and detail pages as GTable
 * grids. PrintIt opens a GPrint job and loads the claim, profile and expense rows. It then calls
 * createHeadingFooter and getExpenseData, and then the builders for the sections that runType
 * selects; print() draws every table that was built, in page order. getExpenseData must run before
 * the builders, because it fills the shared fields they read: the receipt and advance indexes,
 * item count, tax flags, subtotal setup and detail rows. The static expObj_ cache keeps one loaded
 * TeaExpBase helper per expense code for all instances.
 */
package exc.tea;

import exc.com.GRow;
import exc.com.GUtil;
import exc.com.GVector;
import exc.com.WCDate;
import exc.fe.FeList;
import exc.fe.FeProfile;
import exc.gx.G;
import exc.gx.GPanel;
import exc.gx.GYesNo;
import exc.prt.FormPrint;
import exc.prt.GPrint;
import exc.prt.GTable;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.util.Hashtable;

/**
Calculates and creates the Bar Coded Report
**/

public class TeaPrint implements FormPrint {

	/**
	 * Created in PrintIt; every draw, page break and indent goes through this job, and
	 * calcLineDepth reads its character width, so no table can be measured before PrintIt has set
	 * it.
	 */
	private GPrint PrintJob;

	/**
	 * Serif fonts at sizes 10, 12, 14 and 16 in plain, italic, bold and bold italic, built once
	 * per instance and shared by all tables; HDR_FONT below is the 12-point bold one.
	 */
	private Font font10P_	= GTable.getFont("Serif",Font.PLAIN,10);
	private Font font10PI_	= GTable.getFont("Serif",Font.ITALIC,10);
	private Font font10B_	= GTable.getFont("Serif",Font.BOLD,10);
	private Font font10BI_	= GTable.getFont("Serif",Font.BOLD | Font.ITALIC,10);

	private Font font12P_	= GTable.getFont("Serif",Font.PLAIN,12);
	private Font font12PI_	= GTable.getFont("Serif",Font.ITALIC,12);
	private Font font12B_	= GTable.getFont("Serif",Font.BOLD,12);
	private Font font12BI_	= GTable.getFont("Serif",Font.BOLD | Font.ITALIC,12);

	private Font font14P_	= GTable.getFont("Serif",Font.PLAIN,14);
	private Font font14PI_	= GTable.getFont("Serif",Font.ITALIC,14);
	private Font font14B_	= GTable.getFont("Serif",Font.BOLD,14);
	private Font font14BI_	= GTable.getFont("Serif",Font.BOLD | Font.ITALIC,14);

	private Font font16P_	= GTable.getFont("Serif",Font.PLAIN,16);
	private Font font16PI_	= GTable.getFont("Serif",Font.ITALIC,16);
	private Font font16B_	= GTable.getFont("Serif",Font.BOLD,16);
	private Font font16BI_	= GTable.getFont("Serif",Font.BOLD | Font.ITALIC,16);

	/**
	 * A single-cell table reused for all three sections; print() rewrites its text before each
	 * section starts.
	 */
	private GTable	heading	= null;				// Always on each page
	private GTable	blank	= null;				// Blank line
	private GTable	footing	= null;				// Always on each page
	private GTable	sprFoot = null;
	private GTable	expFoot = null;

	private GTable	trBar	= null;				// Bar Code
	private GTable	trBarT	= null;				// Bar Code Text
	private GTable	trAddr	= null;				// Transactions address
	private GTable	trSumm	= null;				// Transactions summary
	private GTable	trDirHdr= null;				// Transactions directions header
	/**
	 * One single-row table per direction line, so that each line gets its own depth from
	 * calcLineDepth.
	 */
	private GTable	trDirs[]= null;				// Transactions directions array
	private GTable	trRecHdr1=null;
	private GTable	trRecHdr2=null;
	private GTable	smGen	= null;				// Summary general
	private GTable	smTot	= null;				// Summary totals
	private GTable	trRec	= null;				// Transactions receipts header
	/**
	 * Sized to the total receipt count; entries for advance lines that never get filled stay null,
	 * and print() skips them.
	 */
	private GTable	trRecs[]= null;				// Transactions receipts array
	private GTable	smExp1	= null;				// Summary expenses header
	private GTable	smExp1s[]	= null;			// Summary expenses rows
	private GTable	smTax1	= null;				// Summary taxes header
	private GTable	smTax1s[]	= null;			// Summary taxes rows
	private GTable	smInfs[]= null;				// Summary info tables
	private GTable	dtExp1	= null;				// Detail expenses header
	private GTable	dtExp1s[]	= null;			// Detail expenses rows
	private GTable	dtExps[]= null;				// Detail expense descriptions
	private GTable	dtInfs[]= null;				// Detail info tables
	private GTable	subTots	= null;				// Sub-totals
	private GTable	subt = null;

	/**
	 * Scratch row: createTransReceipts first holds the receipts list here and then replaces it
	 * with the full expense list.
	 */
	private GRow gx			 = null;			// General use
	private GRow claim_		 = null;			// Claim Info (Read Only)
	private GRow profile_	 = null;			// Profile (Read Only)
	private GRow allforms_	 = null;			// Allforms (Read Only)

	// Expense Data

	private GRow theExp_ 	 = null;			// All Expense Data (Read Only)
	private GRow theItms_ 	 = null;

	private GRow theItm_ 	 = null;
	private GRow theDet_ 	 = null;
	private GRow theAdv_ 	 = null;
	private GRow theAtt_ 	 = null;
	private GRow theCar_ 	 = null;
	private GRow theCmt_ 	 = null;

	private GRow exp_		 = null;
	private GRow expItm_	 = null;
	private GRow expItmRow_	 = null;

	private GRow expPrt_	 = null;
	private GRow expDetail_	 = null;

	private GRow vatRow_	 = null;

	/**
	 * Static, so it is shared by every TeaPrint: it maps an expense code to its loaded TeaExpBase
	 * helper, so each helper class is loaded once and then reused by later reports.
	 */
	private static final Hashtable expObj_ = new Hashtable();

	private TeaExpBase teEB = null;

	private TccPrintInt theObj_ = null;

	private TeaSum teSUM_ = null;
	
	private Graphics pG = null;

	private final Color COLOR_WHITE 	= Color.white;
	/**
	 * Light blue is used only as the outline of odd printed rows when fPrint_ is true; light gray
	 * shades odd rows and header cells when fPrint_ is false.
	 */
	private final Color COLOR_LTBLU 	= new Color(230,230,255);
	private final Color COLOR_LTGRAY 	= new Color(238,238,220);

	private final Font  HDR_FONT	 = font12B_;
	private FontMetrics fontMetric_;

	private String expCodeP_	= "";
	private String expCodeC_	= "";
	private String fAccounting	= "";
	/**
	 * Account text that ACCT columns show in place of an empty account field.
	 */
	private String defAcctTxt	= G.vars.getText("ACCT_SHOWDEF");
	private String defHeading	= G.gs("EA39");
	private String prtHeading	= G.vars.getText("PRTHEADER");
	private String pfax			= G.vars.getText("PRTFAXNUM");

	/**
	 * Read here and again in PrintIt; an empty value or one containing M selects the mailing
	 * address, and one containing F selects the fax layout.
	 */
	private String subRecType_  = G.vars.getText("D:SUBRECTYPE");
	private String faxNum_		= "";
	private String uscode		= G.vars.getText("CTYID");
	private String nonReim		= G.gs("FNRE");
	private String dueDesc		= "";

	/**
	 * Holds the last result of loadAndRun, filled before each info category is added.
	 */
	private String pgmDetails[][];
	private String printDetail_[][];
	/**
	 * Trimmed [depth, label, value] rows for the transaction summary (ts), general summary (sg)
	 * and summary totals (st).
	 */
	private String ts[][],sg[][],st[][];

	private String payCode      = "";

	/**
	 * Read once when the object is built; fJointVen and fNonDed only add tags to the bar code
	 * caption.
	 */
	private boolean fSpouse		= TccBase.getSpouse();
	private boolean fForeign	= TccBase.getForeign();
	private boolean fJointVen	= TccBase.getOP2();
	private boolean fNonDed		= TccBase.getOP4();
	/**
	 * Set by getExpenseData when any expense has a non-empty country in field 32 that differs from
	 * uscode; fInterNat is then fForeign && fInter.
	 */
	private boolean fInter		= false;
	private boolean fInterNat	= false;

	private boolean haveDet_  	= false;
	/**
	 * True when claim number 16 is non-zero; it adds the DUE tag and selects the company address.
	 */
	private boolean dueComp_ 	= false;

	private int printOpt		= 0;
	private int expItmCnt_		= 0;
	/**
	 * Address rows without the header and blank rows: 8 normally, 11 when a printer fax or fax
	 * number is present.
	 */
	private int trAddrCnt_		= 0;
	private int trSummCnt_		= 0;
	/**
	 * Row count shared by the address and transaction summary tables so that they line up side by
	 * side.
	 */
	private int trAddrSumCnt_	= 0;
	private int genCnt			= 0;
	/**
	 * smGenCnt_ and smExpCnt_ count the trimmed general and totals rows; smTotCnt_ is the larger
	 * of the two plus 2.
	 */
	private int smGenCnt_		= 0;
	private int smExpCnt_		= 0;
	private int smTotCnt_		= 0;

	private int countP_			= 0;
	private int countC_			= 0;
	/**
	 * Number of expenses flagged YES in text 16; their positions are stored in the first trrCount
	 * slots of trrIndex.
	 */
	private int trrCount		= 0;
	private int itmCount		= 0; // Count of expense item rows
	private int trxCount		= 0;
	/**
	 * Number of items flagged YES under advance or ADC expenses, found while building advIndex.
	 */
	private int advCount		= 0;
	private int sel				= 0;
	private int trSumCnt		= 0;

	private final int EXPDESC	= 0;
	private final int EXPDETAIL = 1;

	/**
	 * Sized to the expense count; only the first trrCount entries are meaningful.
	 */
	private int trrIndex[];
	/**
	 * One entry per expense: null for ordinary expenses, {-1} for a flagged receipt expense, and
	 * for an advance {expense index, then per item its own index or -1}.
	 */
	private int advIndex[][];

	private final double HDR_DEPTH = 1.0;		// Heading Row depth

	/**
	 * Set by loadExpSubTotals when PRTDETSUBTOT lists codes; catSubExp, catSubDesc and catSubTots
	 * are parallel arrays indexed the same way.
	 */
	private boolean gotSubTots 		= false;
	private boolean gotTax			= false;
	private String catSubExp[]		= null;
	private String catSubDesc[]		= null;
	private double catSubTots[]		= null;
	/**
	 * Filled by add2taxes with the keys DOM and INT, each at most once, so it never holds more
	 * than two entries.
	 */
	private GVector taxes_			= new GVector();

	// Columns data types
	private static final int ALPHA		=0;
	/**
	 * Column kinds matched against the types array in printRecDataLine and printExpDataLine; ALPHA
	 * and any unmatched kind fall through to trimmed text.
	 */
	private static final int NUMBER		=1;
	private static final int DESCR		=2;
	private static final int DATE		=3;
	private static final int TAX		=4;
	private static final int CURRENCY	=5;
	private static final int ACCT		=6;
	private static final int YESNO		=7;

	/**
	 * Info tables are split into chunks of at most 50 data rows; for example 120 rows make tables
	 * of 50, 50 and 20.
	 */
	private static final int pageRowCnt_ = 50; // # of rows allowed in page printing

	/**
	 * Copied from fPrnView in PrintIt; when it is false, odd rows and header cells are shaded
	 * light gray.
	 */
	private boolean fPrint_ = true;

	/**
	Draw All Auditable Tables
	@param fPrnView	Printing Window V Print To Printer
	@param plForm	Panel the print is started from
	@param runType	Report Selection (1=Trans, 2=Trans+Summary, 3=Trans+Summary+Detail, 4=Summary, 5=Summary+Detail)
	*/

	public void PrintIt(boolean fPrnView, GPanel plForm, int runType) {

		// runType 1 to 5 picks the sections, as listed in the doc comment; the same value is
		// tested again in print().
		printOpt	= runType;
		fPrint_ = fPrnView;

		pfax           = G.vars.getText("PRTFAXNUM");
		subRecType_    = G.vars.getText("D:SUBRECTYPE");
		// A sub-record type containing F drops the printer fax text and shows the fax number from
		// FeList with its country, or the UNK text when it is empty.
		if (subRecType_.indexOf("F") >= 0) {
			pfax = "";
			FeList feList = (FeList)G.getObject("exc.fe.FeList");
			faxNum_ = (feList.getFaxNum().length() == 0)
				? G.gs_("UNK")
				: feList.getFaxNum()+" ("+TccBase.vat.getCty(feList.getFaxCty())+")";
		}

		// The window stays disabled only while the GPrint job is being built and is re-enabled
		// right after.
		Component wn = G.getWindow(plForm.getPanel());
  		wn.setEnabled(false);
		PrintJob = new GPrint(fPrnView,plForm,this,0);
  		wn.setEnabled(true);
  		pG = PrintJob.getPrintGraphics();

  		// No graphics means nothing can be measured or drawn, so the method returns before any
  		// table is built and print() is never reached.
  		if (pG == null){ // error loading Graphics
  			return;
  		}

		fontMetric_ = pG.getFontMetrics();

		// The claim totals are calculated before any table reads data.
		teSUM_ = (TeaSum)G.createObject("exc.tea.TeaSum");
		teSUM_.calcTotalExpense();

		profile_	= G.data.getRow("PROFILE");
		claim_		= G.data.getRow("CLM");

		// A non-zero claim number 16 marks the amount as due to the company (CMP text) rather than
		// the employee; createTransAddress compares against this text to choose the address.
		dueComp_ = (claim_.getNumber(16) != 0.0);
		dueDesc = (claim_.getNumber(16) == 0.0)
			? G.gs("EMP") : G.gs("CMP");

		allforms_	= FeProfile.getPart(profile_,1);

		fAccounting = claim_.getText(35);
		payCode = G.exr.getPCurrency().getSymbol();

		// An empty PRTHEADER falls back to the default heading text.
		prtHeading = prtHeading.equals("") ? defHeading : prtHeading;

		theExp_		= G.data.getRow("EXP");
		countP_		= theExp_.count();

		// Both index arrays are sized by the expense count before getExpenseData fills them.
		trrIndex	= new int  [countP_];
		advIndex 	= new int[countP_][];

		// Must follow the claim load, because the footing reads the claim id from claim_ text 0.
		createHeadingFooter();

		// Has to run before any builder: it sets gotTax, taxes_, fInterNat, trrIndex, advIndex,
		// itmCount, expPrt_ and the subtotal arrays.
		getExpenseData();

		// For example runType 3 builds all three sections, while 4 builds only the summary.
		if (printOpt == 1 || printOpt == 2 || printOpt == 3) createTrans();
		if (printOpt == 2 || printOpt == 3 || printOpt == 4 || printOpt == 5) createSummary();
		if (printOpt == 3 || printOpt == 5) createDetail();

   		print();
	}

	/**
	Draw heading & footer
	*/

	private void createHeadingFooter() {

		//===========! Heading

		heading = new GTable(1,1);
		// The heading text stays empty here; print() fills it for each section.
		heading.setOutlineColor(Color.black);
		heading.setBackground(!fPrint_
											?COLOR_LTGRAY
											:COLOR_WHITE);
		heading.setColWidth    (new double[] {94});
		heading.setRowDepth    (new double[] {3});
		heading.setShadow(10);
		heading.setFont(font16B_);
		heading.setAlign(2,2);
		heading.cellRef(1,1,1,1);

		//===========! Blank Line
		blank = new GTable(1,1);
		blank.setColWidth    (new double[] {94});
		blank.setRowDepth    (new double[] {1});
		blank.setOutline(0);
		blank.cellRef(1,1,1,1);

		//===========! Footing

		footing = new GTable(1,3);

		footing.setColWidth    (new double[] {46,10,46});
		footing.setRowDepth    (new double[] {1});
		footing.setOutline(0);
		// The whole footing row is styled first; each later font and alignment change is followed
		// by a cellRef for the single cell it is meant for.
		footing.cellRef(1,1,1,3);
		footing.setFont(font12P_);
		footing.setAlign(2,2);
		footing.cellRef(1,2);														// page number
		// The centre cell is the PG1 text followed by a \PAGE\ marker in the string.
		footing.cellData(1,2, new StringBuffer().append(G.gs("PG1")).append(" \\PAGE\\").toString());
		footing.setAlign(1,2);
		footing.setFont(font12PI_);
		footing.cellRef(1,3);
		// The right cell shows the PON text formatted with today's date in MDY form.
		footing.cellData(1,3,G.gss("PON",WCDate.getMDY(WCDate.today()))  );			// Prepared On
		footing.setAlign(0,2);
		footing.cellRef(1,1);
		// The left cell shows the RF1 text formatted with the claim id.
		footing.cellData(1,1,G.gss("RF1",claim_.getText(0))                    );	// Report for claim
	}

	/**
	Creates the transaction section tables
	*/
	private void createTrans() {

		// PRTTRNSUM rows are parsed by Tea.getTransSum, and trimArray drops any row whose depth
		// column is "0".
		ts = (trimArray(Tea.getTransSum(G.vars.getText("PRTTRNSUM"))));
		trSumCnt	 = ts.length;
		
		// With no fax text of either kind the address takes 8 rows, otherwise 11.
		trAddrCnt_	 = (pfax.equals("") && faxNum_.equals("")) ? 8 : 11;
		// Two extra rows hold the title and a blank line; for example 5 summary rows and no fax
		// give max(5,8)+2 = 10.
		trAddrSumCnt_= Math.max(trSumCnt,trAddrCnt_)+2; 
		
		createTransBar();
		createTransAddress();
		createTransSummary();
		createTransDirections();
		createTransReceipts();
	}
	/**
	Creates the summary section tables
	*/
	private void createSummary() {

		// The general and totals rows both go through Tea.getSummGen, from PRTSUMGEN and
		// PRTSUMTOT.
		sg = (trimArray(Tea.getSummGen(G.vars.getText("PRTSUMGEN"))));
		smGenCnt_  = sg.length;
		st = (trimArray(Tea.getSummGen(G.vars.getText("PRTSUMTOT"))));
		smExpCnt_  = st.length;

		// Both summary tables share this row count, so they line up when print() places them at
		// indents 1 and 49.
		smTotCnt_    = Math.max(smGenCnt_,smExpCnt_)+2;

		createSummaryGen();
		createSummaryTot();
		createSummaryExp();
		createSummaryTax();
		createSummarySubt();
		createSummaryInfo();
	}
	/**
	Creates the detail section tables
	*/
	private void createDetail() {

		// Cleared here; each detail builder that makes a table sets it again, and print() skips
		// the detail section when it stays false.
		haveDet_ = false;

		createDetailExp();
		createDetailExpense();
		createDetailInfo();
	}
	/**
	Process barcode
	*/

	private void createTransBar() {
		// Readable caption: every character of the claim id followed by a space, so "AB1" becomes
		// "A B 1 ".
		String bartest = "";
		char[] bar = claim_.getText(0).toCharArray();
		for(int ix=0; ix<bar.length;ix++) {
			bartest = new StringBuffer()
				.append(bartest).append(bar[ix]).append(" ").toString();
		}
		// Tags are added only when one of these four flags is set, so JV and NON appear only
		// together with DUE, INT, SPO or a tax tag.
		if (fInterNat || fSpouse || gotTax || dueComp_) {
			bartest = new StringBuffer().append(bartest).append(" (").toString();
			if (dueComp_) bartest = new StringBuffer().append(bartest).append("DUE ").toString();
			if (fInterNat)  bartest = new StringBuffer().append(bartest).append("INT ").toString();
			if (fSpouse)    bartest = new StringBuffer().append(bartest).append("SPO ").toString();
			if (fJointVen)  bartest = new StringBuffer().append(bartest).append("JV ").toString();
			if (fNonDed)    bartest = new StringBuffer().append(bartest).append("NON ").toString();
			if (gotTax) {
				// taxes_ is walked from last to first, so the insertion order [DOM, INT] prints as
				// "TAXINT TAXDOM".
				for(int tix=taxes_.size()-1; tix>=0; tix--) {
					bartest = new StringBuffer().append(bartest).append("TAX").append((String)taxes_.elementAt(tix)).append(" ").toString();
				}
			}

			// trim drops the trailing space before the closing bracket; for example "A B 1 " with
			// dueComp_ and fSpouse gives "A B 1  (DUE SPO)".
			bartest = new StringBuffer().append(bartest.trim()).append(")").toString();
		}

		// Bar code text --------
		trBarT = new GTable(1,1);
		trBarT.setColWidth    (new double[] {94});
		trBarT.setRowDepth    (new double[] {1.5});
		trBarT.cellRef(1,1,1,1);
   	   	trBarT.setOutline(0);
		trBarT.setAlign(0,3);
		trBarT.setFont(font14P_);
		trBarT.cellRef(1,1,1,1);
		trBarT.cellData(1,1,bartest);

		// Bar code --------
		trBar = new GTable(1,1);
		trBar.setColWidth    (new double[] {94});
		trBar.setRowDepth    (new double[] {2});
   	   	trBar.setOutline(0);
		trBar.setAlign(0,3);
		trBar.setFont(font14P_);
		// This cell is switched to barcode output and gets the raw claim id, not the spaced
		// caption.
		trBar.setBarcode(true,false);
		trBar.cellRef(1,1,1,1);
		trBar.cellData(1,1,claim_.getText(0));
	}
	/**
	Transactions address template
	*/

	private void createTransAddress() {
		
		// The address array comes from TccBase.getAddr with 'C' when the amount is due to the
		// company and 'E' otherwise; indexes 0 to 6 are read below.
		String addr[] = TccBase.getAddr(dueDesc.equals(G.gs("CMP")) ? 'C':'E');

		// 10 depths match 8+2 rows and 13 match 11+2, the two values of trAddrSumCnt_ when the
		// summary is no longer than the address.
		double S2[] =  {1,1,1,1,1,1,1,1,1,1};
		double S2a[] =  {1,1,1,1,1,1,1,1,1,1,1,1,1};

		String[] phone		= null;

		trAddr = new GTable(trAddrSumCnt_,2);

		trAddr.setColWidth    (new double[] {5,41});
		trAddr.setRowDepth    (pfax.equals("") && faxNum_.equals("") ? S2 : S2a);
		trAddr.setBackground(!fPrint_
											?COLOR_LTGRAY
											:COLOR_WHITE);
		trAddr.setAlign(2,2);
		trAddr.setFont(HDR_FONT);
		trAddr.cellWD(1,1,-99,1);
		trAddr.cellRef(1,1,1,1);

		// Even rows stay white and odd rows are shaded; the bold 14-point rows fall on the first
		// line of each block, as rowNo below shows.
		for (int i=2; i<=trAddrSumCnt_; i++) {									// Address array
			colorPrintLine(trAddr,i%2==0,i,i,1,2);
			if (! faxNum_.equals(""))
				trAddr.setFont(i == 3||i==6||i==9 ? font14B_ : font14P_);
			else
				trAddr.setFont(i == 3||i==6||i==12 ? font14B_ : font14P_);
			trAddr.setAlign(0,3);
			trAddr.cellRef(i,i,1,2);
		}

		// The title is EA41 for an empty or M type, otherwise FX02.
		if(subRecType_.length() == 0 || subRecType_.indexOf("M") >= 0)
			trAddr.cellData(1,1, G.gs("EA41") );						// Address
		else // if type = F
			trAddr.cellData(1,1, G.gs("FX02") );
			
		// Row 2 is left blank; the fax block takes rows 3 and 4 and then moves rowNo to 6.
		int rowNo = 3;
		if (! faxNum_.equals("") ) {
			trAddr.cellData(rowNo,2, G.gs("FX01") );
			trAddr.cellData(rowNo+1,2, faxNum_ );                        	// fax number
			rowNo += 3;
		} 
		
		if(subRecType_.length() == 0 || subRecType_.indexOf("M") >= 0) {
			trAddr.cellData(rowNo++,2, addr[5]  );      							// department
			trAddr.cellData(rowNo++,2, addr[6].toUpperCase()  );               		// name
			rowNo++;
			trAddr.cellData(rowNo++,2, addr[0]         );      							// line 1
			trAddr.cellData(rowNo++,2, addr[1].toUpperCase());                        	// line 2
			trAddr.cellData(rowNo++,2, addr[2].toUpperCase()    );                    	// line 3
			trAddr.cellData(rowNo++,2, addr[3].toUpperCase()    );                        	// line 4
			trAddr.cellData(rowNo++,2, addr[4].toUpperCase()    );                     		// line 5
			if (! pfax.equals("") ) {
				rowNo++;
				// The printer fax text is split on '^', and only the first two tokens are printed.
				phone = GUtil.getTokens(pfax, '^');
				trAddr.cellData(rowNo++,2, phone[0] );   		// line 1
				trAddr.cellData(rowNo++,2, phone[1] );   		// line 2
			}
		} 
	}
	/**
	Transactions summary template
	*/

	private void createTransSummary() {

		// Without summary rows trSumm stays null and print() skips it.
		if (trSumCnt == 0) return;  // No summary data

		int idx = 2;
		// Arrays are sized to the shared row count; rows past trSumCnt+2 keep depth 0 and null
		// text.
		double[] depth = new double[trAddrSumCnt_];
		String desc[]	=  new String[trAddrSumCnt_];
		String type[]	=  new String[trAddrSumCnt_];
		depth[0] = 1;
		desc[0] = G.gs("EA42");
		type[0] = " ";
		depth[1] = 1;
		desc[1] = "";
		type[1] = "";

		for(int i=0; i<trSumCnt; i++) {
			// Each trimmed row gives its depth from column 0, its label from column 1 and its
			// value from column 2.
			depth[i+idx] = GUtil.str2num(ts[i][0]);
			desc[i+idx] = ts[i][1];
			type[i+idx] = ts[i][2];
		}

		// Three columns: right-aligned bold label, a narrow gap, and a left-aligned plain value.
		trSumm = new GTable(trAddrSumCnt_,3);
		trSumm.setColWidth    (new double[] {24,2,20});
		trSumm.setRowDepth    (depth);
		trSumm.setBackground(!fPrint_
											?COLOR_LTGRAY
											:COLOR_WHITE);
		trSumm.setAlign(2,2);
		trSumm.setFont(HDR_FONT);
		trSumm.cellWD(1,1,-99,1);
		trSumm.cellRef(1,1,1,1);

		for (int i=2; i<=trAddrSumCnt_; i++) {
			colorPrintLine(trSumm,i%2==0,i,i,1,3);
			trSumm.setAlign(1,3);				// right
			trSumm.setFont(font12B_);
			trSumm.cellRef(i,i,1,1);
			trSumm.setFont(font12P_);
			trSumm.setAlign(0,3);
			trSumm.cellRef(i,i,3,3);
		}
		// Columns 1 and 3 are filled from the arrays in one call each, row 1 being the title.
		trSumm.cellData(1,trAddrSumCnt_,1,1,desc);
		trSumm.cellData(1,trAddrSumCnt_,3,3,type);
	 }
	/**
	Transactions Directions template
	*/

	private void createTransDirections(){

		int dirCnt = 0;
		double dirWidth = 89;
		double S1 =  0;
		double S2 =  0;
		Font dirFont = font12P_;
		String[] directions = null;

		// PRTTRNDIR is used for an empty type or M without a fax number, PRTTRNDIRFM for M with a
		// fax number, and PRTTRNDIRF for any other case.
		if (subRecType_.length() == 0 || (subRecType_.indexOf("M") >= 0 && faxNum_.equals(""))) {
			directions = G.vars.getArray("PRTTRNDIR");
		}
		else if(!faxNum_.equals("") && subRecType_.indexOf("M") >= 0) {
			directions = G.vars.getArray("PRTTRNDIRFM");
		}
		else {
			directions = G.vars.getArray("PRTTRNDIRF");
		}
		
		dirCnt = directions.length;

		// With no directions, trDirHdr and trDirs stay null and print() skips them.
		if (dirCnt == 0) return;

		trDirHdr = new GTable(1,1);

		trDirHdr.setColWidth    (new double[] { 94});
		trDirHdr.setRowDepth    (new double[] {1});
		trDirHdr.setBackground(!fPrint_
											?COLOR_LTGRAY
											:COLOR_WHITE);
		trDirHdr.setAlign(2,2);
		trDirHdr.setFont(HDR_FONT);
		trDirHdr.cellWD(1,1,-99,1);
		trDirHdr.cellRef(1,1,1,1);
		trDirHdr.cellData (1,1, G.gs("DF2"));

		trDirs = new GTable[dirCnt];
		for (int i=0; i<directions.length; i++) {
			trDirs[i] = new GTable(1,2);

			trDirs[i].setColWidth    (new double[] {5,dirWidth});
			// colorPrintLine shades when its flag is false, so directions with an even index (the
			// first, third and so on) are shaded.
			colorPrintLine(trDirs[i],i%2!=0,1,1,1,2);
			trDirs[i].setAlign(0,2);
			trDirs[i].setFont(dirFont);
			trDirs[i].cellRef(1,1,2,2);
			// The depth is the number of wrapped lines the text needs in the 89-wide column.
			double rd=calcLineDepth(dirFont,trDirs[i],dirWidth,directions[i]);
			trDirs[i].setRowDepth (new double[] {rd});
			trDirs[i].cellData(1,2,directions[i]);
		}
	}
	/**
	Transactions receipts template
	*/

	private void createTransReceipts(){

		gx = TccBase.getReceipts();
		trxCount = gx.count();

		// Local copies of the counts that getExpenseData built.
		int trrCount = this.trrCount;
		int advCount = this.advCount;
		int advTrCnt = 0;

		GRow allExp = G.data.getRow("EXP");
		int countT	= allExp.count();
		GRow expCat;
		GRow exp;
		int allCount;

		// count the advance receipts of each expense and of its items
		for(int i=0; i<countT; i++){
			exp = allExp.getRow(i);
			expCat = exp.getRow(46);
			allCount = expCat.count();

			advTrCnt += (exp.getRow(106)).count();

			for(int c=0; c<allCount; c++) {
				advTrCnt += (expCat.getRow(c).getRow(106)).count();
			}
		}

		// Receipts, flagged expenses, flagged advance items and advance receipts each take one
		// table.
		int recTotal = trrCount+advCount+trxCount+advTrCnt;

		if (recTotal == 0) return;

		String noteS = "";
		double[] row;
		// fct and nct are the widths used to measure the description and notes text for the row
		// depth.
		double fct = 28;													// width of column 5
		double nct = 37;													// width of column 9
		double dct = 0;
		double tct = 0;
		int colTwo = 2;
		int colAll = 9;
		Font recData;

		recData = font12P_;
		row = new double[recTotal];

		// headers and widths have one more entry than there are columns, because index 0 is the
		// title that createTableHeader keeps out of the column widths.
		double[] widths = new double[colAll+1];
		String[] headers = new String[colAll+1];
		int[] fields = new int[colAll];
		int[] types = new int[colAll];

		headers[0] = G.gs("EA43");
		headers[1] = G.gs("EA44");
		headers[2] = "";
		headers[3] = G.gs("DTE");
		headers[4] = "";
		headers[5] = G.gs("EA45");
		headers[6] = "";
		headers[7] = G.gs("AMT");
		headers[8] = "";
		headers[9] = G.gs("EA46");

		widths[0] = -99;
		widths[1] = 5;
		widths[2] = 1;
		widths[3] = 7 ;
		widths[4] = 1;
		widths[5] = fct;
		widths[6] = 1;
		widths[7] = 13;
		widths[8] = 1;
		widths[9] = nct;

		// Two rows: the title and the column headings.
		trRec = new GTable(2,colAll);						//									   [Table Heading]
		double[] prtWidths  = (double[])createTableHeader(trRec,headers,widths,font10B_);
		int cols = prtWidths.length;

		trRecs = new GTable[recTotal];

		// fields -99 makes the row-number column and fields 0 a blank spacer; receipt rows read
		// the date from field 3, the text from 6 and the notes from 8.
		types[0] = ALPHA;
		fields[0] = -99;
		types[1] = ALPHA;
		fields[1] = 0;
		types[2] = DATE;
		fields[2] = 3;
		types[3] = ALPHA;
		fields[3] = 0;
		types[4] = ALPHA;
		fields[4] = 6;
		types[5] = ALPHA;
		fields[5] = 0;
		types[6] = ALPHA;
		fields[6] = 0;
		types[7] = ALPHA;
		fields[7] = 0;
		types[8] = ALPHA;
		fields[8] = 8;

		int rec;
		for (rec=0; rec<trxCount; rec++) {
			double rdc = 0.0;
			double rd=0.0;
			GRow  line = gx.getRow(rec);
			noteS = line.getText(6);
			
			trRecs[rec] = new GTable(1,cols);
			trRecs[rec].setColWidth    (prtWidths);
			// The row depth is the larger of the description depth and, when text 1 equals
			// GUtil.NO, the depth of the notes in text 8.
			rd=calcLineDepth(font12P_,trRecs[rec],fct,noteS);		// set row1 depth

			if (line.getText(1).equalsIgnoreCase(GUtil.NO)){
				noteS = line.getText(8);
				rdc=calcLineDepth(font12P_,trRecs[rec],nct,noteS);
			}

			trRecs[rec].setRowDepth (new double[] {HDR_DEPTH});
			trRecs[rec].setRowDepth (new double[] {Math.max(rd, rdc)});
			
			// The amount column is shown only for a RECDUE type or a row named DUE; because types
			// and fields are shared, they are reset on every row.
			if(line.getText(0).equals("RECDUE")	|| 
			    line.getName().equals("DUE")) {
			  	types[6] = CURRENCY;
		      	fields[6] = 4;
			}
			else { // just a blank 
			  	types[6] = ALPHA;
		    	fields[6] = 0; 
			}
			
			// acCol 5 makes CURRENCY cells read their currency code from text 5 of the receipt.
			printRecDataLine(rec,trRecs[rec],fields,types,line,recData,5);
		}

		gx		= TccBase.getExpenseAll(G.data.getRow("EXP"));

		// Advance receipts follow the plain receipts; rec moves on by each expense's count so that
		// rec+k keeps counting up.
		if(advTrCnt > 0) {
			countT	= gx.count();
			for(int i=0; i<countT; i++){
				exp = gx.getRow(i).getRow(106); // advance receipts
				allCount = exp.count();
				for(int k=0; k<allCount; k++){
					double rdc = 0.0;
					double rd=0.0;
					GRow  line = exp.getRow(k);
					noteS = line.getText(6);
					
					trRecs[rec+k] = new GTable(1,cols);
					trRecs[rec+k].setColWidth    (prtWidths);
					rd=calcLineDepth(font12P_,trRecs[rec+k],fct,noteS);

					if (line.getText(1).equalsIgnoreCase(GUtil.NO)){
						noteS = line.getText(8);
						rdc=calcLineDepth(font12P_,trRecs[rec+k],nct,noteS);
					}

					trRecs[rec+k].setRowDepth (new double[] {HDR_DEPTH});
					trRecs[rec+k].setRowDepth (new double[] {Math.max(rd, rdc)});
					printRecDataLine(rec+k,trRecs[rec+k],fields,types,line,recData,5);
				}
				rec += allCount;
			}
		}

		// Rewired for expense rows: date from field 2, text from 1, amount from 3, notes from 41.
		types[0] = ALPHA;
		fields[0] = -99;
		types[1] = ALPHA;
		fields[1] = 0;
		types[2] = DATE;
		fields[2] = 2;
		types[3] = ALPHA;
		fields[3] = 0;
		types[4] = ALPHA;
		fields[4] = 1;
		types[5] = ALPHA;
		fields[5] = 0;
		types[6] = CURRENCY;
		fields[6] = 3;
		types[7] = ALPHA;
		fields[7] = 0;
		types[8] = ALPHA;
		fields[8] = 41;

		// expenses flagged as receipts
		for(int i=0; i<trrCount; i++){
			double rdc = 0.0;
			double rd=0.0;
			GRow  line = theExp_.getRow(trrIndex[i]);
			noteS = line.getText(1);
			trRecs[i+rec] = new GTable(1,cols);
			trRecs[i+rec].setColWidth    (prtWidths);
			rd=calcLineDepth(font12P_,trRecs[i+rec],fct,noteS);

			if (line.getText(17).equalsIgnoreCase(GUtil.NO)){
				noteS = line.getText(41);
				rdc=calcLineDepth(font12P_,trRecs[i+rec],nct,noteS);
			}

			trRecs[i+rec].setRowDepth (new double[] {Math.max(rd, rdc)});
			// acCol 25 reads the currency code from text 25 of the expense.
			printRecDataLine(i+rec,trRecs[i+rec],fields,types,line,recData,25);
		}
		rec += trrCount;

		// flagged items of advance expenses
		for(int i=0; i<advIndex.length; i++) {
			if(advIndex[i] == null) continue;
			double rdc = 0.0;
			double rd=0.0;
			int[] adv = advIndex[i];
			if(adv[0] == -1) continue;

			GRow  advExp = theExp_.getRow(adv[0]);
			GRow line = advExp.getRow(46);
			for(int z=1; z<adv.length; z++) {
				if( adv[z] == -1) continue;
				GRow itm = line.getRow(adv[z]);
				noteS = itm.getText(1);
				trRecs[rec] = new GTable(1,cols);
				trRecs[rec].setColWidth    (prtWidths);
				rd=calcLineDepth(font12P_,trRecs[rec],fct,noteS);

				if (itm.getText(17).equalsIgnoreCase(GUtil.NO)){
					noteS = itm.getText(41);
					rdc=calcLineDepth(font12P_,trRecs[rec],nct,noteS);
				}

				trRecs[rec].setRowDepth (new double[] {Math.max(rd, rdc)});
				printRecDataLine(rec,trRecs[rec],fields,types,itm,recData,25);
				rec++;
			}
		}
	}

	/**
	General summary table
	*/

	private void createSummaryGen() {

		int fld = 2;
		// With no general rows smGen stays null and print() skips it.
		if(smGenCnt_ == 0) return;

		int idx = 2;
		// Sized to smTotCnt_ so that this table and the totals table have the same rows.
		double[] depth	  = new double[smTotCnt_];
		String[] desc	  = new String[smTotCnt_];
		String[] type	  = new String[smTotCnt_];
		depth[0] = 1;
		desc[0] = G.gs("EA47");
		type[0] = " ";
		depth[1] = 1;
		desc[1] = "";
		type[1] = "";

		for(int i=0; i<smGenCnt_; i++) {
			depth[i+idx] = GUtil.str2num(sg[i][0]);
			desc[i+idx]  = sg[i][1];
			type[i+idx]	 = sg[i][2];
		}

		smGen = new GTable(smTotCnt_,3);
		smGen.setColWidth    (new double[] {22,2,22});
		smGen.setRowDepth    (depth);
		smGen.setBackground(!fPrint_
											?COLOR_LTGRAY
											:COLOR_WHITE);
		smGen.setAlign(2,2);
		smGen.setFont(HDR_FONT);
		smGen.cellWD(1,1,-99,1);
		smGen.cellRef(1,1,1,1);

		for (int i=2; i<=smTotCnt_; i++) {
			colorPrintLine(smGen,i%2==0,i,i,1,3);
			smGen.setAlign(1,3);				// right
			smGen.setFont(font10B_);
			smGen.cellRef(i,i,1,1);
			smGen.setFont(font10P_);
			smGen.setAlign(0,3);
			smGen.cellRef(i,i,3,3);
		}
		smGen.cellData(1,smTotCnt_,1,1,desc);
		smGen.cellData(1,smTotCnt_,3,3,type);
	}
	/**
	Summary totals table
	*/

	private void createSummaryTot() {
		boolean bi = false; // bi = bold italic
		// Labels starting with the CRD text followed by " (" mark credit lines, which are printed
		// in italic.
		String crd = G.gs("CRD")+" (";
		int fld = 2;

		if (smExpCnt_ == 0) return;

		int idx = 2;
		double[] depth = new double[smTotCnt_];
		String[] desc	=  new String[smTotCnt_];
		String[] type	=  new String[smTotCnt_];

		depth[0] = 1;
		desc[0] = G.gs("EA48");
		type[0] = " ";
		depth[1] = 1;
		desc[1] = "";
		type[1] = "";

		for(int i=0; i<smExpCnt_; i++) {
			depth[i+idx] = GUtil.str2num(st[i][0]);
			desc[i+idx]  = st[i][1];
			type[i+idx]	 = st[i][2];
		}

		smTot = new GTable(smTotCnt_,3);

		smTot.setColWidth    (new double[] {22,2,22});
		smTot.setRowDepth    (depth);
		smTot.setBackground(!fPrint_
											?COLOR_LTGRAY
											:COLOR_WHITE);
		smTot.setAlign(2,2);
		smTot.setFont(HDR_FONT);
		smTot.cellWD(1,1,-99,1);
		smTot.cellRef(1,1,1,1);

		for (int i=2; i<=smTotCnt_; i++) {
			colorPrintLine(smTot,i%2==0,i,i,1,3);
			smTot.setAlign(1,3);
			smTot.setFont(bi ? font10BI_ : font10B_);
			smTot.cellRef(i,i,1,1);
			smTot.setFont(bi ? font10PI_ : font10P_);
			smTot.setAlign(0,3);
			smTot.cellRef(i,i,3,3);
			bi = false;
			// desc is 0-based while table rows are 1-based, so desc[i] is the label of table row
			// i+1; for example a credit label in desc[3] makes row 4 italic.
			if(i != smTotCnt_) { // the next row is printed italic when it is a credit line
				// Unfilled rows past smExpCnt_+2 hold null and are set to "" before startsWith is
				// called.
				if(desc[i] == null)	desc[i] = "";
				if(i<desc.length && desc[i].startsWith(crd)) bi = true;
			}
		}
		smTot.cellData(1,smTotCnt_,1,1,desc);
		smTot.cellData(1,smTotCnt_,3,3,type);
	}
	/**
	Summary expenses table
	*/
	private void createSummaryExp() {
		// Each expense and each item gets its own single-row table.
		int total = countP_+itmCount;
		if(total == 0) return;

		double def = 25.0;
		double dct = 17;
		double rd=0.0;
		double rdc=0.0;

		int colTwo = 2;
		int colAll = 15;
		int w = 1;
		Font rowFont;

		double[] row = new double[itmCount+colTwo];
		row[0] = 1;
		row[1] = 1;

		double[] widths = new double[colAll+1];
		String[] headers = new String[colAll+1];
		int[] fields = new int[colAll];
		int[] types = new int[colAll];

		// Type 2 is DESCR and 5 is CURRENCY: description from field 1 and amount from field 3;
		// then fields 20, 26, 27 (numeric), 24 (account) and 4 (numeric) fill the later columns.
		types[0] = DATE; 	fields[0] = 2;
		types[1] = ALPHA;	fields[1] = 0;
		types[2] = 2; 		fields[2] = 1;
		types[3] = ALPHA;	fields[3] = 0;
		types[4] = 5; 		fields[4] = 3;
		types[5] = ALPHA;	fields[5] = 0;
		types[6] = ALPHA; 	fields[6] = 20;
		types[7] = ALPHA;	fields[7] = 0;
		types[8] = ALPHA; 	fields[8] = 26;
		types[9] = ALPHA;	fields[9] = 0;
		types[10] = NUMBER; fields[10] = 27;
		types[11] = ALPHA;	fields[11] = 0;
		types[12] = ACCT; 	fields[12] = 24;
		types[13] = ALPHA;	fields[13] = 0;
		types[14] = NUMBER; fields[14] = 4;

		headers[0] = G.gs("EA49");
		headers[1] = G.gs("DTE");
		headers[2] = "";
		headers[3] = G.gs("EA50");
		headers[4] = "";
		headers[5] = G.gs("AMT");
		headers[6] = "";
		headers[7] = G.gs("EA51");
		headers[8] = "";
		headers[9] = G.gs("CTY");
		headers[10] = "";
		headers[11] = G.gs("ERT");
		headers[12] = "";
		headers[13] = G.gs("CTO");
		headers[14] = "";
		headers[15] = payCode;

		widths[0] = -99;
		widths[1] = 6;
		widths[2] = 1;
		widths[3] = 21;
		widths[4] = 1;
		widths[5] = 8;
		widths[6] = 1;
		widths[7] = 10;
		widths[8] = 1;
		widths[9] = 14;						// Country
		widths[10] = 1;
		widths[11] = 8;						// Exchange rate
		widths[12] = 1;
		widths[13] = 12;
		widths[14] = 1;
		widths[15] = 8;

		smExp1 = new GTable(2,colAll);
		double[] prtWidths  = (double[])createTableHeader(smExp1,headers,widths,font10B_);

		int cols = prtWidths.length;
		smExp1s = new GTable[total];

		// A running index over expenses and items; each expense uses 1 + its item count slots, so
		// c ends exactly at total.
		int c = 0; // table row count
		for (int i=0; i<countP_; i++) {
			exp_ = theExp_.getRow(i);
			theItm_ = exp_.getRow(46);

			expItmCnt_ = theItm_.count();

			// A parent with no items, or coded HTL, adds to the subtotals itself; items add
			// themselves in the loop below; rows whose text 12 equals nonReim are left out.
			if ((expItmCnt_ == 0 || exp_.getText(0).equals("HTL"))
				&& gotSubTots
				&& ! exp_.getText(12).equalsIgnoreCase(nonReim)){
				calcSubTotals(exp_);
			}

			smExp1s[c] = new GTable(1,cols);
			smExp1s[c].setColWidth    (prtWidths);
			smExp1s[c].setRowDepth    (new double[] {1});
			// Parents with items print in bold, and their items in italic with an indented
			// description.
			rowFont = expItmCnt_ == 0 ? font10P_ : font10B_;
			printExpDataLine(c,smExp1s[c],fields,types,exp_,rowFont);           	// print all available data

        	if (expItmCnt_ != 0) {

            	for (w=0;w< expItmCnt_;w++) {
                	expItm_ = theItm_.getRow(w);
                	if (gotSubTots &&! 
                		expItm_.getText(12).equalsIgnoreCase(nonReim)){
                		calcSubTotals(expItm_);
                	}
					c++;
					smExp1s[c] = new GTable(1,cols);
					smExp1s[c].setColWidth    (prtWidths);
					smExp1s[c].setRowDepth (new double[] {1.0});

					printExpDataLine(c,smExp1s[c],fields,types,expItm_,font10PI_,true);
				}
				c++;
			} else {
				 c++;
			}
		}

	}
	/**
	Summary taxes table
	*/
	private void createSummaryTax() {
		int total = countP_+itmCount;
		// The table is built only when getExpenseData found tax rows.
		if(total == 0 || !gotTax) return;

		double def = 25.0;
		double dct = 17;
		double rd=0.0;
		double rdc=0.0;

		int colTwo = 2;
		int colAll = 11;
		int w = 0;
		int c = 0;
		Font rowFont;

		double[] row = new double[itmCount+colTwo];
		row[0] = 1;
		row[1] = 1;

		double[] widths = new double[colAll+1];
		String[] headers = new String[colAll+1];
		int[] fields = new int[colAll];
		int[] types = new int[colAll];

		types[0] = DATE; 	fields[0] = 2;
		types[1] = ALPHA;	fields[1] = 0;
		types[2] = 2; 		fields[2] = 1;
		types[3] = ALPHA;	fields[3] = 0;
		types[4] = 5; 		fields[4] = 3;
		types[5] = ALPHA;	fields[5] = 0;
		// Three TAX columns all read field 103; printExpDataLine fills them all on the first TAX
		// column, at columns 7, 9 and 11 for the first three tax rows.
		types[6] = TAX; 	fields[6] = 103;
		types[7] = ALPHA;	fields[7] = 0;
		types[8] = TAX; 	fields[8] = 103;
		types[9] = ALPHA;	fields[9] = 0;
		types[10] = TAX; 	fields[10] = 103;

		headers[0] = "EXPENSE TAX SUMMARY";
		headers[1] = G.gs("DTE");
		headers[2] = "";
		headers[3] = G.gs("EA50");
		headers[4] = "";
		headers[5] = G.gs("AMT");
		headers[6] = "";
		headers[7] = "TAX 1";
		headers[8] = "";
		headers[9] = "TAX 2";
		headers[10] = "";
		headers[11] = "TAX 3";

		widths[0] = -99;
		widths[1] = 5;
		widths[2] = 1;
		widths[3] = 22;
		widths[4] = 1;
		widths[5] = 11;
		widths[6] = 1;
		widths[7] = 17;
		widths[8] = 1;
		widths[9] = 17;
		widths[10] = 1;
		widths[11] = 17;

		smTax1 = new GTable(2,colAll);
		double[] prtWidths  = (double[])createTableHeader(smTax1,headers,widths,font10B_);

		int cols = prtWidths.length;
		smTax1s = new GTable[total];

		for (int i=0; i<countP_; i++) {
			exp_ = theExp_.getRow(i);
			GRow taxList1 = exp_.getRow(103);
			theItm_ = exp_.getRow(46);

			expItmCnt_ = theItm_.count();

			// A parent row is drawn when it has tax rows or a non-zero field 85; otherwise its
			// slot stays null, but c still moves on.
			if (taxList1.count() > 0 || exp_.getNumber(85) != 0.0) {
				smTax1s[c] = new GTable(1,cols);
				smTax1s[c].setColWidth    (prtWidths);
				smTax1s[c].setRowDepth    (new double[] {1});
				// Plain only for a taxed expense without items; otherwise bold.
				rowFont = taxList1.count() > 0 && expItmCnt_ == 0
					? font10P_ : font10B_;
				printExpDataLine(c,smTax1s[c],fields,types,exp_,rowFont);  // print all available data
			}
        	if (expItmCnt_ != 0) {
            	for (w=0;w< expItmCnt_;w++) {
                	expItm_ = theItm_.getRow(w);
                	taxList1 = expItm_.getRow(103);

					// Only taxed items get a row, so untaxed items leave no slot; print() skips
					// the null slots.
					if (taxList1.count() > 0) {
						c++;
						smTax1s[c] = new GTable(1,cols);
						smTax1s[c].setColWidth    (prtWidths);
						smTax1s[c].setRowDepth (new double[] {1.0});

						printExpDataLine(c,smTax1s[c],fields,types,expItm_,font10PI_,true);
					}
				}
				c++;
			} else {
				c++;
			}
		}
	}
	/**
	Summary info tables, loaded from the programs listed in PRTSUMINF
	*/
	private void createSummaryInfo() {
		int catCount = 0;

		GRow info = new GRow("SUMMARYINFO");
		GRow detLn ;
		// Each PRTSUMINF entry holds a class name and a heading separated by '~'; the class is
		// loaded from exc.tea by loadAndRun.
		String[] data = G.vars.getArray("PRTSUMINF");

		String[] tokens;
		for(int i=0; i<data.length; i++) {
			tokens = GUtil.getTokens(data[i],'~');

			pgmDetails = loadAndRun(tokens[0]);

			// Classes that fail to load or return no rows are left out.
			if (pgmDetails == null || pgmDetails.length == 0) continue;

			detLn = new GRow();
			detLn.setText(0,tokens[1]);
			detLn.setObject(1,pgmDetails);
			info.addRow(detLn);
		}
		catCount = info.count();
		if (catCount == 0) return;

		// one table per page of rows
		int pageCnt = 0;
		// One table per chunk: the sum of ceil(rows/50) over the categories.
		for(int j=0; j<catCount; j++) {
			pageCnt += Math.ceil(((String[][])info.getRow(j).getObject(1)).length / (double)pageRowCnt_ );
		}
		int atI = 0;
		smInfs = new GTable[pageCnt];

		double dct1 = 1;
		double dct2 = 1;
		double dct3 = 1;
		double pageWidth = 94.0;
		String headerN = "";

		for(int i=0; i<catCount; i++) {
			GRow line = info.getRow(i);
			headerN = line.getText(0);
			printDetail_ = (String[][])line.getObject(1);
			int ln = printDetail_.length;
			// For 120 rows k runs 0, 1, 2 with dc 50, 50 and 20 and delta 0, 50 and 100.
			for (int k=0; k<Math.ceil(ln/(double)pageRowCnt_); k++ ) {
				int delta = k*pageRowCnt_;
				int dc = Math.min(pageRowCnt_,(ln-(k*pageRowCnt_)));
				// One extra row for the category heading.
				int xcnt = dc+1;
				double depth1[] =  new double[xcnt];
				String desc1[]	=  new String[xcnt];
				String data1[]	=  new String[xcnt];
				depth1[0] = 1;
				desc1[0] = headerN;
				data1[0] = " ";

				for (int j=0; j<dc; j++) {
					depth1[j+1] = 1;
					// Non-blank labels get a trailing colon, and blank labels stay empty.
					desc1[j+1] = (printDetail_[j+delta][0].trim().equals(""))
								?""
								:printDetail_[j+delta][0]+":";
					data1[j+1] = printDetail_[j+delta][1];
				}

				smInfs[atI] = new GTable(xcnt,3);
				smInfs[atI].setColWidth    (new double[] {dct1,dct2,dct3});

				// ======== Right Align First Column ===============
				for (int j=1; j<xcnt; j++) {
					// The label column starts at 7 and grows until each label fits on one line;
					// dct1 is declared outside the loops, so it only grows across all chunks; for
					// a widest fit of 15, dct3 = 94-(15+1) = 78.
					int dc1 = 7;
					while (calcLineDepth(font12P_,smInfs[atI],dc1,desc1[j]) != 1) dc1++;
					dct1 = Math.max(dct1, dc1);
					dct3 = pageWidth-(dct1+dct2);
				}
				for (int j=1; j<xcnt; j++) {
					// Data rows are measured at the final value column width, at least depth 1.
					depth1[j] = Math.max(calcLineDepth(font12P_,smInfs[atI],(dct3),data1[j]),depth1[j]);
				}

				// The widths are applied again once measuring has set dct1 and dct3.
				smInfs[atI].setColWidth    (new double[] {dct1,dct2,dct3});
				smInfs[atI].setRowDepth    (depth1);

				smInfs[atI].setBackground(!fPrint_
											?COLOR_LTGRAY
											:COLOR_WHITE);
				smInfs[atI].setAlign(2,2);
				smInfs[atI].setFont(HDR_FONT);
				smInfs[atI].cellWD(1,1,-99,1);
				smInfs[atI].cellRef(1,1,1,1);

				for (int j=2; j<=xcnt; j++) {
					colorPrintLine(smInfs[atI],j%2==0,j,j,1,3);
					smInfs[atI].setAlign(1,3);
					smInfs[atI].setFont(font10B_);
					smInfs[atI].cellRef(j,j,1,1);
					smInfs[atI].setFont(font10P_);
					smInfs[atI].setAlign(0,3);
					smInfs[atI].cellRef(j,j,3,3);
				}
				smInfs[atI].cellData(1,xcnt,1,1,desc1);
				smInfs[atI].cellData(1,xcnt,3,3,data1);
				atI++;
			}
		}
	}

	/**
	Detail expenses table
	*/
	private void createDetailExp() {
		// Same row layout as the summary table: one slot per expense and per item.
		int total = countP_+itmCount;

		if(total == 0) return;
		haveDet_ = true;

		double def = 25.0;
		double dct = 17;
		double rd=0.0;
		double rdc=0.0;
		int colTwo = 2;
		int colAll = 13;

		int c = 0;
		Font rowFont;

		double[] row = new double[itmCount+colTwo];

		row[0] = 1;
		row[1] = 1;

		double[] widths = new double[colAll+1];
		String[] headers = new String[colAll+1];
		int[] fields = new int[colAll];
		int[] types = new int[colAll];

		// Description and amount as before, then text fields 12, 34 and 33, and field 16 shown
		// through GYesNo.translateOut.
		types[0] = DATE; 	fields[0] = 2;
		types[1] = ALPHA;	fields[1] = 0;
		types[2] = 2; 		fields[2] = 1;
		types[3] = ALPHA;	fields[3] = 0;
		types[4] = 5; 		fields[4] = 3;
		types[5] = ALPHA;	fields[5] = 0;

		types[6] = ALPHA;   fields[6] = 12;
		types[7] = ALPHA;	fields[7] = 0;
		types[8] = ALPHA;   fields[8] = 34;
		types[9] = ALPHA;	fields[9] = 0;
		types[10] = ALPHA;  fields[10] = 33;
		types[11] = ALPHA;	fields[11] = 0;
		types[12] = YESNO;  fields[12] = 16;

		headers[0] = G.gs("EA106");
		headers[1] = G.gs("DTE");
		headers[2] = "";
		headers[3] = G.gs("EA50");
		headers[4] = "";
		headers[5] = G.gs("AMT");
		headers[6] = "";
		headers[7] = G.gs("EA104");
		headers[8] = "";
		headers[9] = G.gs("PUR");
		headers[10] = "";
		headers[11] = G.gs("FCAT");
		headers[12] = "";
		headers[13] = G.gs("EA105");

		widths[0] = -99;
		widths[1] = 6;
		widths[2] = 1;
		widths[3] = 21;
		widths[4] = 1;
		widths[5] = 8;
		widths[6] = 1;
		widths[7] = 11;
		widths[8] = 1;
		widths[9] = 18;
		widths[10] = 1;
		widths[11] = 12;
		widths[12] = 1;
		widths[13] = 12;

		dtExp1 = new GTable(2,colAll);
		double[] prtWidths  = (double[])createTableHeader(dtExp1,headers,widths,font10B_);

		int cols = prtWidths.length;

		int w = 0;
		dtExp1s = new GTable[total];

		for (int i=0; i<countP_; i++) {

			exp_ = theExp_.getRow(i);
			theItm_ = exp_.getRow(46);

			expItmCnt_ = theItm_.count();

			dtExp1s[c] = new GTable(1,cols);
			dtExp1s[c].setColWidth    (prtWidths);
			dtExp1s[c].setRowDepth    (new double[] {1});
			rowFont = expItmCnt_ == 0 ? font10P_ : font10B_;

			printExpDataLine(c,dtExp1s[c],fields,types,exp_,rowFont);  // print all available data

        	if (expItmCnt_ != 0) {

            	for (w=0;w< expItmCnt_;w++) {
                	expItm_ = theItm_.getRow(w);

					c++;
					dtExp1s[c] = new GTable(1,cols);
					dtExp1s[c].setColWidth    (prtWidths);
					dtExp1s[c].setRowDepth (new double[] {1.0});

					printExpDataLine(c,dtExp1s[c],fields,types,expItm_,font10PI_,true);
				}
				c++;
			} else {
				c++;
			}
		}
	}
	/**
	Creates expense-description tables
	*/

	private void createDetailExpense() {

		// expPrt_ holds one row per expense or item whose helper returned print data, with a
		// heading in text 0 and rows in object 1.
		int total = expPrt_.count();
		if(total == 0) return;

		dtExps = new GTable[total];
		haveDet_ = true;
		double dct1 = 1;
		double dct2 = 1;
		double dct3 = 1;
		double pageWidth = 94.0;
		String headerN = "";
		int rowCnt;

		// Label widths carry over from one table to the next, since dct1 is declared outside this
		// loop; each table has one heading row plus its data rows.
		for(int i=0; i<total; i++) {
			expDetail_ = expPrt_.getRow(i);
			headerN = expDetail_.getText(0);
			printDetail_ = (String[][])expDetail_.getObject(1);
			int ln = printDetail_.length;
			rowCnt = ln+1;
			double depth1[] =  new double[rowCnt];
			String desc1[]	=  new String[rowCnt];
			String data1[]	=  new String[rowCnt];
			depth1[0] = 1;
			desc1[0] = headerN;
			data1[0] = " ";

			for (int j=0; j<ln; j++) {
				depth1[j+1] = 1;
				desc1[j+1] = (printDetail_[j][0].trim().equals(""))
								?""
								:printDetail_[j][0]+":";
				data1[j+1] = printDetail_[j][1];
			}

			dtExps[i] = new GTable(rowCnt,3);
			dtExps[i].setColWidth    (new double[] {dct1,dct2,dct3});

			// ======== Right Align First Column ===============
			for (int j=1; j<rowCnt; j++) {
				// Widening by one unit at a time stops at the first width where calcLineDepth
				// returns 1; an empty label stops at once.
				int dc = 7;
				while (calcLineDepth(font12P_,dtExps[i],dc,desc1[j]) != 1) dc++;
				dct1 = Math.max(dct1, dc);
				dct3 = pageWidth-(dct1+dct2);
			}
			for (int j=1; j<rowCnt; j++) {
				depth1[j] = Math.max(calcLineDepth(font12P_,dtExps[i],(dct3),data1[j]),depth1[j]);
			}

			dtExps[i].setColWidth    (new double[] {dct1,dct2,dct3});
			dtExps[i].setRowDepth    (depth1);

			dtExps[i].setBackground(!fPrint_
											?COLOR_LTGRAY
											:COLOR_WHITE);
			dtExps[i].setAlign(2,2);
			dtExps[i].setFont(HDR_FONT);
			dtExps[i].cellWD(1,1,-99,1);
			dtExps[i].cellRef(1,1,1,1);

			for (int j=2; j<=rowCnt; j++) {
				colorPrintLine(dtExps[i],j%2==0,j,j,1,3);
				dtExps[i].setAlign(1,3);
				dtExps[i].setFont(font10B_);
				dtExps[i].cellRef(j,j,1,1);
				dtExps[i].setFont(font10P_);
				dtExps[i].setAlign(0,3);
				dtExps[i].cellRef(j,j,3,3);
			}
			dtExps[i].cellData(1,rowCnt,1,1,desc1);
			dtExps[i].cellData(1,rowCnt,3,3,data1);
		}
	}
	/**
	Detail info tables, loaded from the programs listed in PRTDETINF
	*/
	private void createDetailInfo() {

		GRow info = new GRow("DETAILINFO");
		GRow detLn ;
		// Works like createSummaryInfo but reads PRTDETINF, and also sets haveDet_ when any table
		// is made.
		String[] data = G.vars.getArray("PRTDETINF");

		String[] tokens;
		for(int i=0; i<data.length; i++) {
			tokens = GUtil.getTokens(data[i],'~');

			pgmDetails = loadAndRun(tokens[0]);

			if (pgmDetails == null || pgmDetails.length == 0) continue;

			detLn = new GRow();
			detLn.setText(0,tokens[1]);
			detLn.setObject(1,pgmDetails);
			info.addRow(detLn);
		}

		int catCount = info.count();
		if(catCount == 0) return;

		// one table per page of rows
		int pageCnt = 0;
		for(int j=0; j<catCount; j++) {
			pageCnt += Math.ceil(((String[][])info.getRow(j).getObject(1)).length / (double)pageRowCnt_ );
		}

		int atI = 0;

		dtInfs = new GTable[pageCnt];
		haveDet_ = true;
		double dct1 = 1;
		double dct2 = 1;
		double dct3 = 1;
		double pageWidth = 94.0;
		String headerN = "";

		for(int i=0; i<catCount; i++) {
			GRow line = info.getRow(i);
			headerN = line.getText(0);
			printDetail_ = (String[][])line.getObject(1);
			int ln = printDetail_.length;

			// The same 50-row chunking as the summary info tables.
			for (int k=0; k<Math.ceil(ln/(double)pageRowCnt_ ); k++ ) {
				int delta = k*pageRowCnt_;
				int dc = Math.min(pageRowCnt_,(ln-(k*pageRowCnt_)));
				int xcnt = dc+1;

				double depth1[] =  new double[xcnt];
				String desc1[]	=  new String[xcnt];
				String data1[]	=  new String[xcnt];
				depth1[0] = 1;
				desc1[0] = headerN;
				data1[0] = " ";

				// =============! Copy desc & data into own array !===============
				for (int j=0; j<dc; j++) {

					depth1[j+1] = 1;
					desc1[j+1] = (printDetail_[j+delta][0].trim().equals(""))
									?""
									:printDetail_[j+delta][0]+":";
					data1[j+1] = printDetail_[j+delta][1];
				}

				dtInfs[atI] = new GTable(xcnt,3);
				dtInfs[atI].setColWidth    (new double[] {dct1,dct2,dct3});

				// ======== Right Align First Column ===============
				for (int j=1; j<xcnt; j++) {
					int dc1 = 7;
					while (calcLineDepth(font12P_,dtInfs[atI],dc1,desc1[j]) != 1) dc1++;
					dct1 = Math.max(dct1, dc1);
					dct3 = pageWidth-(dct1+dct2);
				}
				for (int j=1; j<xcnt; j++) {
					depth1[j] = Math.max(calcLineDepth(font12P_,dtInfs[atI],(dct3),data1[j]),depth1[j]);
				}

				dtInfs[atI].setColWidth    (new double[] {dct1,dct2,dct3});
				dtInfs[atI].setRowDepth    (depth1);

				dtInfs[atI].setBackground(!fPrint_
											?COLOR_LTGRAY
											:COLOR_WHITE);
				dtInfs[atI].setAlign(2,2);
				dtInfs[atI].setFont(HDR_FONT);
				dtInfs[atI].cellWD(1,1,-99,1);
				dtInfs[atI].cellRef(1,1,1,1);

				for (int j=2; j<=xcnt; j++) {
					colorPrintLine(dtInfs[atI],j%2==0,j,j,1,3);
					dtInfs[atI].setAlign(1,3);
					dtInfs[atI].setFont(font10B_);
					dtInfs[atI].cellRef(j,j,1,1);
					dtInfs[atI].setFont(font10P_);
					dtInfs[atI].setAlign(0,3);
					dtInfs[atI].cellRef(j,j,3,3);
				}
				dtInfs[atI].cellData(1,xcnt,1,1,desc1);
				dtInfs[atI].cellData(1,xcnt,3,3,data1);
				atI++;
			}
		}
	}
	/**
	Sub-totals table
	*/
	private void createSummarySubt() {
		if (!gotSubTots) return;

		double col1 = 1;
		double col2 = 1;
		double col3 = 1;
		double pageWidth=94.0;
		int z=1;
		int c=0; // count
		int catCount = 0;

		// Codes whose total is still 0.0 are left out of the table.
		for(int i=0; i<catSubExp.length; i++) {
			if(catSubTots[i] != 0.0) catCount++;
		}
		if (catCount == 0)return;

		// z=1 keeps row 0 for the EA94 title.
		int rowCnt = catCount+z;
		double depth1[] =  new double[rowCnt];
		String desc1[]	=  new String[rowCnt];
		String data1[]	=  new String[rowCnt];
		depth1[0] = 1;
		desc1[0] = G.gs("EA94");
		data1[0] = " ";

		for (int i=0; i<catSubExp.length; i++) {
			if(catSubTots[i] != 0.0) {
				depth1[c+z] = 1;
				desc1[c+z] = catSubDesc[i];
				data1[c+z] = G.format(catSubTots[i]);
				c++;
			}
		}

		subTots = new GTable(rowCnt,3);
		subTots.setColWidth    (new double[] {col1,col2,col3});
		// The same label column widening as the info tables, starting at 7.
		for (int i=z; i<rowCnt; i++) {
			int dc = 7;
			while (calcLineDepth(font12P_,subTots,dc,desc1[i]) != 1) dc++;
			col1 = Math.max(col1, dc);
			col3 = pageWidth-(col1+col2);
		}
		for (int i=z; i<rowCnt; i++) { 									// set height of data rows
			depth1[i] = Math.max(calcLineDepth(font12P_,subTots,(col3),data1[i]),depth1[i]);
		}

		subTots.setColWidth    (new double[] {col1,col2,col3});
		subTots.setRowDepth    (depth1);
		subTots.setBackground(!fPrint_
											?COLOR_LTGRAY
											:COLOR_WHITE);
		subTots.setAlign(2,2);
		subTots.setFont(HDR_FONT);
		subTots.cellWD(1,1,-99,1);
		subTots.cellRef(1,1,1,1);

		// Shading starts at row 2 so the title row keeps its header style.
		for (int i=z+1; i<=rowCnt; i++) {
			colorPrintLine(subTots,i%2==0,i,i,1,3);
			subTots.setAlign(1,3);
			subTots.setFont(font10B_);
			subTots.cellRef(i,i,1,1);
			subTots.setFont(font10P_);
			subTots.setAlign(0,3);
			subTots.cellRef(i,i,3,3);
		}
		subTots.cellData(1,rowCnt,1,1,desc1);
		subTots.cellData(1,rowCnt,3,3,data1);
	}

	/**
	 * Returns the first child whose text 1 equals element, or null when there is none.
	 */
	private GRow find(GRow row, String element) {
		GRow expen = null;
		for(int i=0; i<row.count(); i++) {
			expen = row.getRow(i);
			if(expen.getText(1).equals(element))  return expen;
		}
		return null;
	}

	/**
	Looks up the value of a meal code in the MF2 list
	*/

	public static double getMeal(String code) {
		// MF2 rows hold a code and a value; the first matching code's value is parsed, and -1.0 is
		// returned when no code matches, which tells it apart from a real 0.
		GRow r = G.getList("MF2");
		int c = r.count();
		for (int i=0; i<c; i++) {
			// code|value
			GRow t = r.getRow(i);
			if (t.getText(0).equals(code)) return GUtil.str2num(t.getText(1));
		}
		return -1.0;
	}
	/**
	Loads the expense codes to sub-total
	*/

	public void loadExpSubTotals ()  {
		int y = 0;
		int subCnt = 0;
		// PRTDETSUBTOT lists the expense codes to subtotal, separated by '~'.
		catSubExp = GUtil.getTokens(G.vars.getText("PRTDETSUBTOT"),'~');

		subCnt =  catSubExp.length;
		// With no codes gotSubTots stays false and the subtotal arrays stay null.
		if(subCnt == 0) return;

		gotSubTots = true;
		catSubDesc = new String[subCnt];
		catSubTots = new double[subCnt];

		for(int i=0; i<subCnt; i++) {
			TccExp teSTE = (TccExp)TccBase.exp.get(catSubExp[i]);
			// An unknown code leaves its description null, but its total still accumulates.
			if (teSTE != null) catSubDesc[i] = teSTE.getDescription();
			catSubTots[i] = 0.0;
		}
	}

	/**
	 * Needs loadExpSubTotals to have run, since it reads catSubExp; the amount in field 3 is added
	 * to every slot whose code matches, so a code listed twice is counted in both slots.
	 */
	public void calcSubTotals(GRow exp) {
		int subCnt = 0;
		int row = 0;
		String expCode = exp.getText(0);
		for(int i=0; i<catSubExp.length; i++) {
			if(expCode.equals(catSubExp[i])) catSubTots[i] += exp.getNumber(3);
		}
	}

	/**
	Draws all created tables
	*/
	public void print()  {

		int t = 0;
		int t1tbl = t;
		// t1tbl=0 puts the bar code first; t2tbl=7 places the address and summary; t2ac places the
		// directions below them, for example 7+10+1 = 18.
		int t2tbl = t1tbl+7;
		int t2sum = t2tbl+3;
		int t2ac = t2tbl+trAddrSumCnt_+1;
		int pageSkip = 0;

		// A 60-line page with no top or bottom margin.
		PrintJob.setPageDepth(60);
		PrintJob.setTopMargin(0);
		PrintJob.setBottomMargin(0);
		PrintJob.setHeading(heading);
		PrintJob.setFooting(footing);

		if (printOpt == 1 || printOpt == 2 || printOpt == 3) {

			PrintJob.skipLines(-99);
			PrintJob.setHeading(heading);
			// The heading cell gets prtHeading and the section title joined by "|"; the summary
			// and detail sections below rewrite it the same way.
			heading.cellData(1,1,1,1
				,new String[] {new StringBuffer()
					.append(prtHeading)
					.append("|")
					.append(G.gs("TP1")).toString()});
			PrintJob.skipLines(1);
			blank.draw();
			PrintJob.indent(7);

			PrintJob.skipLines(-99);
			PrintJob.skipLines(t1tbl);
			trBarT.draw(); 
			trBar.draw(); 
			PrintJob.indent(2);

			PrintJob.skipLines(-99);
			// The same -99 then t2tbl sequence comes before both trAddr and trSumm, with indents 2
			// and 49, so the two tables share a top line.
			PrintJob.skipLines(t2tbl);
			trAddr.draw(); 

			PrintJob.skipLines(-99);
			PrintJob.skipLines(t2tbl);
			PrintJob.indent(49);
			if (trSumm != null) trSumm.draw();

			PrintJob.skipLines(-99);
			PrintJob.skipLines(t2ac);													
			PrintJob.indent(1);
			if (trDirHdr != null) trDirHdr.draw();
			PrintJob.skipLines(1);
			if (trDirs != null) {
				for(int i=0; i<trDirs.length; i++) {
					trDirs[i].draw();
					PrintJob.skipLines(0);
				}
			}
			
			PrintJob.skipLines(1);
			if (trRec != null) trRec.draw(); //Transaction table

			PrintJob.skipLines(0);
			if (trRecs != null) {
				for(int j=0; j<trRecs.length; j++) { // may contain unfilled entries
					if(trRecs[j] == null) continue;
					trRecs[j].draw();
					PrintJob.skipLines(0);
				}
			}
			// Marks that a section was printed, so the next section begins on a new page.
			pageSkip = 1;
		}

		if (printOpt == 2 || printOpt == 3 || printOpt == 4 || printOpt == 5) {
			PrintJob.skipLines(-99);
			PrintJob.setHeading(heading);
			heading.cellData(1,1,1,1
				,new String[] {new StringBuffer()
					.append(prtHeading)
					.append("|")
					.append(G.gs("EA65")).toString()});
			// A failed page break is ignored and printing continues on the current page.
			try {
				if (pageSkip != 0) PrintJob.newPage();
			} catch(Exception X) { };

			PrintJob.indent(1);
			if (smGen != null) smGen.draw();
			// smGen at indent 1 and smTot at indent 49 share their top line.
			PrintJob.skipLines(-99);
			PrintJob.indent(49);
			if (smTot != null) smTot.draw();
			PrintJob.indent(1);
			PrintJob.skipLines(1);

			if (smExp1 != null) smExp1.draw();
			PrintJob.skipLines(0);

			if (smExp1s != null) {
				for(int j=0; j<smExp1s.length; j++) {
					// No null check is needed here, because createSummaryExp fills every slot.
					smExp1s[j].draw();
					PrintJob.skipLines(0);
				}
			}
			if (smTax1 != null) {
				PrintJob.skipLines(1);
				smTax1.draw();
			}
			PrintJob.skipLines(0);
			if (smTax1s != null) {
				for(int j=0; j<smTax1s.length; j++) {
					if(smTax1s[j] == null) continue;
					smTax1s[j].draw();
					PrintJob.skipLines(0);
				}
			}

			if (subTots != null) {
				PrintJob.skipLines(1);
				subTots.draw();
			}
			if (smInfs != null) {
				PrintJob.skipLines(1);
				for(int j=0; j<smInfs.length; j++) {
					smInfs[j].draw();
					PrintJob.skipLines(1);
				}
			}
			pageSkip = 1;
		}

		// The detail section needs both a detail runType and at least one detail table.
		if (haveDet_ && (printOpt == 3 || printOpt == 5)) {
			PrintJob.skipLines(-99);
			PrintJob.setHeading(heading);
			heading.cellData(1,1,1,1
				,new String[] {new StringBuffer()
					.append(prtHeading)
					.append("|")
					.append(G.gs("EA66")).toString()});
			try {
				if (pageSkip != 0) PrintJob.newPage();
			} catch(Exception X) { };

			if (dtExp1 != null) dtExp1.draw();
			PrintJob.skipLines(0);

			if (dtExp1s != null) {
				for(int j=0; j<dtExp1s.length; j++) {
					dtExp1s[j].draw();
					PrintJob.skipLines(0);
				}
				PrintJob.skipLines(1);
			}

			if (dtExps != null) {
				for(int j=0; j<dtExps.length; j++) {
					dtExps[j].draw();
					PrintJob.skipLines(1);
				}
			}
			if (dtInfs != null) {
				for(int j=0; j<dtInfs.length; j++) {
					dtInfs[j].draw();
					PrintJob.skipLines(1);
				}
			}
		}
		// Ends the print job after the last section.
		PrintJob.end();    
	}
	/**
	Collects the expense data used by the tables
	*/

	private void getExpenseData() {
		// Runs first so that createSummaryExp can test gotSubTots.
		loadExpSubTotals();

		int y = 0;
		expPrt_ = new GRow("PRTDETAIL");
		// Sorted before any index is stored, so trrIndex and advIndex point to the sorted
		// positions that later builders read.
		theExp_.sort(2,true);
		sprFoot = new GTable(1,1);
		sprFoot.setColWidth(new double[] {50});
		sprFoot.setFont(font12BI_);
		sprFoot.setOutline(0);
		sprFoot.cellRef(1,1);
		sprFoot.cellData(1,1,G.gs("NCD"));

		for (int i=0; i<countP_; i++) {
			exp_ = theExp_.getRow(i);
			// Any tax row on the expense sets gotTax and records DOM or INT in taxes_.
			vatRow_ = exp_.getRow(103);
			if (vatRow_.count() > 0) {
				gotTax = true;
				add2taxes(taxes_,exp_);
			}
			String df = exp_.getText(32).trim();

			// A non-blank country that differs from the home country id marks the claim as having
			// foreign expenses.
			fInter |= (df.length() > 0
				&& ! exp_.getText(32).equals(uscode));

			// Index receipt expenses and flagged advance items for the receipts table

			if(exp_.getText(16).equalsIgnoreCase(GUtil.YES)) {
				// A flagged expense is listed directly and marked {-1}, so the advance loop later
				// passes over it.
				trrIndex[trrCount] = i;
				advIndex[i] = new int[1];
				advIndex[i][0] = -1;
				trrCount++;
			}
			else if(TccBase.isAdvance(exp_.getText(0)) ||
			   	exp_.getText(0).equals("ADC")) { // ADC - cash advances exp
				// For an advance or ADC expense, slot 0 keeps the expense index and slot j+1 holds
				// item j when that item is flagged YES, or -1 when it is not.
				int x = 0;
				int j = 0;
				GRow adv = exp_.getRow(46);
				int cnt = adv.count();

				advIndex[i] = new int[cnt+1];
				advIndex[i][0]= i;
				for(j=0; j<cnt; j++) {
					if(adv.getRow(j).getText(16).equals(GUtil.YES)) {
						advIndex[i][j+1] = j;
						x++;
						advCount++;
					}
					else  {
						advIndex[i][j+1] = -1;
						x++;
					}
				}
			}

			expCodeP_ = exp_.getText(0);
			// The helper is looked up in the cache first, then loaded as exc.tea plus the object
			// name from TccBase.exp and cached when it loads.
			teEB = (TeaExpBase)expObj_.get(expCodeP_);

			if (teEB == null) {
				TccExp tce = (TccExp)TccBase.exp.get(expCodeP_);
				if(tce != null) {
					String tc = tce.getObject();
					teEB = (TeaExpBase)TccBase.loadObject(new StringBuffer()
														  .append("exc.tea.").append(tc).toString());
					if (teEB != null) expObj_.put(expCodeP_,teEB);
				}
			}

			if (teEB != null) {
				// A null result means the expense adds no detail table; otherwise its heading is
				// the expense text 1.
				printDetail_ = teEB.getPrintData(exp_);

				if(printDetail_ != null) {
					expDetail_ = new GRow();
					expDetail_.setText(0,exp_.getText(1));
					expDetail_.setObject(1,printDetail_);
					expPrt_.addRow(expDetail_);
				}
			}

			expItm_ = exp_.getRow(46);
			countC_ = expItm_.count();

			if(countC_ > 0) {
				// Adds to itmCount, which sizes the summary and detail expense tables.
				itmCount += countC_;

				for (int j=0; j<countC_; j++) {
					expItmRow_ = expItm_.getRow(j);
					vatRow_ = expItmRow_.getRow(103);
					if (vatRow_.count() > 0) {
						gotTax = true;
						add2taxes(taxes_,expItmRow_);
					}

					expCodeC_ = expItmRow_.getText(0);
 					teEB = (TeaExpBase)expObj_.get(expCodeC_);

					if (teEB == null) {
						TccExp tce = (TccExp)TccBase.exp.get(expCodeC_);
						if(tce != null) {
							String tc = tce.getObject();
							teEB = (TeaExpBase)TccBase.loadObject(new StringBuffer()
								.append("exc.tea.").append(tc).toString());
							if (teEB != null) expObj_.put(expCodeC_,teEB);
						}
					}

					if (teEB != null) {
						printDetail_ = teEB.getPrintData(expItmRow_);

						if(printDetail_ != null) {
							// The item heading is EA67 formatted with the item's text 1, passed
							// twice.
							String r[] = new String[] {expItmRow_.getText(1),expItmRow_.getText(1)};

							expDetail_ = new GRow();
							expDetail_.setText(0,G.gss("EA67",r));
							expDetail_.setObject(1,printDetail_);
							expPrt_.addRow(expDetail_);
						}
					}

				}
			}

		}
		// The international flag needs both the foreign setting and a foreign expense.
		fInterNat = (fForeign && fInter);
	}

	/**
	Prints Table Data - Transactions
	@param line	Current row to print
	@param type	Column field numbers
	@param field	Column data types
	@param row	Data
	@param font Font to use
	*/

	private void printRecDataLine(int line, GTable tab, int[] type, int[] field, GRow row, Font font, int acCol) {
  		// Same as the full form with no indent.
  		printRecDataLine(line,tab,type,field,row,font,false,acCol);
	}

	/**
	 * Callers pass field numbers into type and column kinds into field: type[i] picks the row
	 * field, and field[i] decides how it is formatted.
	 */
	private void printRecDataLine(int line, GTable tab, int[] type, int[] field, GRow row, Font font,boolean indent, int acCol) {
		String out = "";
		int cols2 = type.length;
		// Even lines have a white outline and background; odd lines get a gray background when
		// fPrint_ is false and a light blue outline when it is true.
		tab.setOutlineColor(line%2 == 0
								? COLOR_WHITE
								: fPrint_
										?COLOR_LTGRAY
										:COLOR_LTBLU);
		tab.setOutline(0);
		tab.setBackground(line%2 == 0
								? COLOR_WHITE 
								: !fPrint_
											?COLOR_LTGRAY
											:COLOR_WHITE);
		tab.setFont(font);
		tab.setWordWrap(true);
		tab.cellRef(1,1,1,cols2);

		for (int i=0; i<cols2; i++) {
			// Field number 0 leaves a blank spacer column.
			if (type[i] == 0){
				// blank column
			}
			else if (type[i] == -99){
				tab.setAlign(1,3);
				tab.cellRef(1,1,i+1,i+1);
				tab.cellData(1,i+1,new StringBuffer()
					.append(GUtil.format(line+1,0)).append(")").toString());
			}
			else if (field[i] == DATE) {
				out =  WCDate.getMDY(row.getNumber(type[i]));
				tab.setAlign(0,3);
				tab.cellRef(1,1,i+1,i+1);
				tab.cellData(1,i+1,out);
			}
			else if (field[i] == NUMBER) {
				out =  G.format(row.getNumber(type[i]));
				tab.setAlign(1,3);
				tab.cellRef(1,1,i+1,i+1);
				tab.cellData(1,i+1,out);
			}
			else if (field[i] == CURRENCY) {
				// The currency code comes from text acCol of the row: 5 for receipts, 25 for
				// expenses.
				out =  G.formatC(row.getNumber(type[i]),row.getText(acCol),true);
				tab.setAlign(1,3);
				tab.cellRef(1,1,i+1,i+1);
				tab.cellData(1,i+1,out);
			}
			else if (field[i] == DESCR) {
				out =  (indent) ? "   "+row.getText(type[i]).trim()
								: row.getText(type[i]).trim();
				tab.setAlign(0,3);
				tab.cellRef(1,1,i+1,i+1);
				tab.cellData(1,i+1,out);
			}
			else if (field[i] == YESNO) {
				tab.setAlign(0,3);
				tab.cellRef(1,1,i+1,i+1);
				tab.cellData(1,i+1,GYesNo.translateOut(row.getText(type[i]).trim()));
			}
			else {
				out =  row.getText(type[i]).trim();
				tab.setAlign(0,3);
				tab.cellRef(1,1,i+1,i+1);
				tab.cellData(1,i+1,out);
			}
		}
	}

	/**
	 * A true flag gives white; false gives light gray when fPrint_ is false, and white otherwise.
	 */
	private void colorPrintLine(GTable tab, boolean line, int start, int end, int col1, int col2) {
		tab.setBackground(line ? COLOR_WHITE : !fPrint_
											?COLOR_LTGRAY
											:COLOR_WHITE);
		tab.setOutlineColor(line ? COLOR_WHITE : !fPrint_
											?COLOR_LTGRAY
											:COLOR_WHITE);
		tab.setOutline(0);
		tab.cellRef(start,end,col1,col2);
	}
	/**
	Prints Table Data
	*/
	private void printExpDataLine(int line, GTable tab, int[] type, int[] field, GRow row, Font font) {
  		printExpDataLine(line,tab,type,field,row,font,false);
	}

	/**
	 * The toggles make each tax type print once per row, even though three TAX columns call this
	 * branch.
	 */
	private void printExpDataLine(int line, GTable tab, int[] type, int[] field, GRow row, Font font, boolean indent) {
		String out = "";
		String name = "";
		int cols2 = type.length;

    	boolean vatToggle	= false;
    	boolean gstToggle	= false;
    	boolean hstToggle	= false;
    	boolean pstToggle	= false;
    	boolean gsxToggle	= false;
    	boolean qstToggle	= false;
    	boolean invToggle	= false;
    	boolean rowFilled	= false;
		tab.setOutlineColor(line%2 == 0 ? COLOR_WHITE  
								: fPrint_
										?COLOR_LTGRAY
										:COLOR_LTBLU);
		tab.setOutline(0);
		tab.setBackground(line%2 == 0 ? COLOR_WHITE 
								: !fPrint_
											?COLOR_LTGRAY
											:COLOR_WHITE);
		tab.setFont(font);
		// Word wrap is off here, unlike receipt lines, so expense rows stay at depth 1.
		tab.setWordWrap(false);
		tab.cellRef(1,1,1,cols2);

		for (int i=0; i<cols2; i++) {
				int cn = 0;
			if (type[i] == 0){
			}
			else if(field[i] == TAX) {
				GRow tax = row.getRow(103);
				int taxCnt = tax.count();

				boolean taxFilled = false;
				// no tax rows: show the expense tax total once
				if (taxCnt == 0 && rowFilled == false) {
					// With no tax rows a single TOT row holding field 85 is made, and rowFilled
					// stops later TAX columns from writing it again.
					tax = new GRow();
					tax.addRow(new GRow());
					tax.getRow(0).setText(0,"TOT");
					tax.getRow(0).setText(1,"");
					tax.getRow(0).setNumber(8,row.getNumber(85));
					taxCnt++;
					rowFilled = true;
    	    		taxFilled = true;
				}

				for(int j=0; j<taxCnt; j++) {
					GRow taxRow = tax.getRow(j);

					String taxType = taxRow.getText(0);
					if(taxType.equalsIgnoreCase("VAT") &&
				   	vatToggle == false) {
						vatToggle = true;	taxFilled = true;
					}
					if(taxType.equalsIgnoreCase("GST") &&
				   	gstToggle == false) {
						gstToggle = true;	taxFilled = true;
					}
					if(taxType.equalsIgnoreCase("HST") &&
			   		hstToggle == false) {
						hstToggle = true;	taxFilled = true;
					}
					if(taxType.equalsIgnoreCase("PST") &&
				   	pstToggle == false) {
						pstToggle = true;	taxFilled = true;
					}
					if(taxType.equalsIgnoreCase("GSX") &&
				   	gsxToggle == false) {
						gsxToggle = true;	taxFilled = true;
					}
					if(taxType.equalsIgnoreCase("QST") &&
				   	qstToggle == false) {
						qstToggle = true;	taxFilled = true;
					}
					if(taxType.equalsIgnoreCase("INV") &&
			   		invToggle == false) {
						invToggle = true;	taxFilled = true;
					}

					// Unknown tax types never set taxFilled and are not printed; a repeated type
					// is skipped and leaves its column empty.
					if(taxFilled) {
	    	    		taxFilled = false;
	    	    		name = taxRow.getText(1);
	    	    		String area = row.getText(25);
						// A tax with a name is shown as "(name) amount", formatted with the area
						// in text 25.
						if(taxRow.getText(1).equals("")) {
	 	    	    		out =  G.formatC(taxRow.getNumber(8),area);
						}
						else {
							StringBuffer tt = new StringBuffer().append("(")
							.append(taxRow.getText(1)).append(") ")
							.append(G.formatC(taxRow.getNumber(8),area));
							out = tt.toString();
						}

						tab.setAlign(1,3);
						// Tax j goes to column i+2j+1; for the first TAX column (i=6) that is 7, 9
						// and 11, skipping the spacers.
						cn = i+(2*j)+1;
						tab.cellRef(1,1,cn,cn);
						tab.cellData(1,cn,out);
					}
				}
    		}
			else if (field[i] == DATE) {
				out =	WCDate.getMDY(row.getNumber(type[i]));
				tab.setAlign(0,3);
				tab.cellRef(1,1,i+1,i+1);
				tab.cellData(1,i+1,out);
			}
			else if (field[i] == CURRENCY) {
				out =	G.formatC(row.getNumber(type[i]),row.getText(25));
				tab.setAlign(1,3);
				tab.cellRef(1,1,i+1,i+1);
				tab.cellData(1,i+1,out);
			}
			else if (field[i] == NUMBER) {
				out =	G.format(row.getNumber(type[i]));
				tab.setAlign(1,3);
				tab.cellRef(1,1,i+1,i+1);
				tab.cellData(1,i+1,out);
			}
			else if (field[i] == DESCR) {
				out = (indent) ? "     "+row.getText(type[i]).trim()
							   : row.getText(type[i]).trim();
				tab.setAlign(0,3);
				tab.cellRef(1,1,i+1,i+1);
				tab.cellData(1,i+1,out);
			}
			else if(field[i] == ACCT) {
				// Rules apply in order: the default text fills an empty account, text 13 of NORE
				// blanks it, and any accounting mode other than EXPENSE blanks it too.
				String st = row.getText(13);
				out = row.getText(type[i]);

				if(out.equals("") && !defAcctTxt.equals(""))  out = defAcctTxt;
				if(st.equals("NORE")) out = "";
				if(!fAccounting.equals("EXPENSE")) out = "";
				tab.setAlign(0,3);
				tab.cellRef(1,1,i+1,i+1);
				tab.cellData(1,i+1,out);
			}
			else if (field[i] == YESNO) {
				tab.setAlign(0,3);
				tab.cellRef(1,1,i+1,i+1);
				tab.cellData(1,i+1,GYesNo.translateOut(row.getText(type[i]).trim()));
			} else {
				out =	row.getText(type[i]).trim();
				tab.setAlign(0,3);
				tab.cellRef(1,1,i+1,i+1);
				tab.cellData(1,i+1,out);
			}
		}
	}

	//=============================! Private Routines !===============================
	/**
	Prints headers
	@param headers	Headers to use
	@param depths	Column widths
	*/

	private double[] createTableHeader(GTable tab, String[] headers, double[] depths) {
		return createTableHeader(tab,headers,depths,HDR_FONT);
	}

	private double[] createTableHeader(GTable tab, String[] headers, double[] depths,Font font) {
		//							 number of columns (minus the header col)
        int hdrs = headers.length;
		// Column widths are depths without index 0; the 10 receipt widths give 9 columns.
		double[] tot = new double[hdrs-1];

		for(int i=1; i<hdrs; i++) {
			tot[i-1] = depths[i];
		}

		tab.setColWidth(tot);
		tab.setBackground(!fPrint_
											?COLOR_LTGRAY
											:COLOR_WHITE);
		tab.setAlign(2,2);
		tab.setFont(HDR_FONT);
		tab.cellWD (1,1,depths[0],1);
		tab.cellRef(1,1,1,1);
		tab.cellData (1,1,headers[0]);

		int n=0;
		// Even columns are white spacers with no outline; odd columns are shaded, outlined and
		// widened by 1, except the last one.
		for (int i=1; i<hdrs; i++) {
			double w = (i == hdrs-1) ? 0 : 1;
			switch (i%2) {
				case 0 :
					tab.setBackground(Color.white);
					tab.setOutline(0);
					tab.setFont(font);
					tab.cellRef (2,2,i,i);
					tab.cellData (2,i,headers[i]);
					break;
				default:
					tab.setBackground(!fPrint_
											?COLOR_LTGRAY
											:COLOR_WHITE);
					tab.setOutline(15);
					tab.setFont(font);
					tab.cellWD (2,i,depths[i]+(w),1);
					tab.cellRef (2,2,i,i);
					tab.cellData (2,i,headers[i]);
					break;
			}
		}
		// The defaults are reset so that later cells on this table start white and unoutlined.
		tab.setBackground(Color.white);
		tab.setOutline(0);
		tab.setUnderline(false);
		return(tot);
	}
	/**
	@param f	Font
	@param t	Table
	@param space Maximum table space
	@param str	String to measure
	@return 	Lines needed for depth
	*/
	private double calcLineDepth(Font f, GTable t, double space, String str) {
		// The measure is the string's pixel width from the font metrics, divided by (space-2)
		// times the zoom times the job's character width, rounded up; for width 300, char width 6,
		// space 27 and zoom 1, that is 300/150 = 2 lines.
		double maxCharWidth	= PrintJob.getCharWidth();
		double maxWidth		= 0;
		double maxWidth2 	= 0;
		double lineMax		= 0;
		int i 				= 0;
		String medWord		= " ";
		String lgWord   	= " ";
		fontMetric_			= GUtil.getFontMetrics(f);
		double depth		= 1; // Default
		double rem			= 0;

		// A null string counts as one line.
		if(str == null) return depth;

		maxWidth = fontMetric_.stringWidth(str);

		lineMax = (space-2)*t.zoom_;
		maxWidth2 = maxCharWidth*lineMax;
		int lines = (int)Math.ceil(maxWidth/maxWidth2);
		depth = GUtil.str2num(GUtil.format(lines,0));
		// An empty string gives 0 lines, which is raised to 1 so that no row gets zero depth.
		if( depth == 0) depth += 1;
		return depth;
	}
	/**
	loads and runs object.
	@param	className	Object to load
	@return	rows for detailed table
	*/
	private String[][] loadAndRun(String className) {
		// Loads exc.tea plus className as a TccPrintInt and returns its print rows; a load failure
		// or a wrong type is written to standard output, and null is returned, which callers skip.
		String[][] data = null;
		try {
			theObj_ = (TccPrintInt)TccBase.loadObject(new StringBuffer()
				.append("exc.tea.").append(className).toString());

			if (theObj_ == null) {
 				System.out.println(new StringBuffer().append("TeaPrint: Unable to load Object (").append(className).append(")").toString());
    		} else data = theObj_.getPrintData();
		} catch (java.lang.ClassCastException e) {
  			System.out.println(new StringBuffer()
  				.append("TeaPrint: TccPrintInt Interface not implemented in (")
				.append(className).append(")").toString());
		}
		return data;
	}
	/**
	Cycles through an array and removes the 0 rows
	@param	arr	Array to strip
	@return	Stripped array
	*/
	private String[][] trimArray(String[][] arr) {
		// Keeps, in order, the rows whose first cell is not "0", copying row references; for
		// depths {"1","0","2"} two rows remain.
		int s = 0;
		String expType = "";
		int ln = arr.length;
		for(int i=0; i<ln;i++) {
			if(!arr[i][0].equals("0"))	s++;
		}

		String[][] reduced = new String[s][3];

		s=0;
		for(int i=0; i<ln;i++) {
			if(!arr[i][0].equals("0")) reduced[s++] = arr[i];
		}
		return reduced;
	}
	/**
	 * An empty country or one equal to CTYID counts as DOM, any other as INT; each key is added
	 * only once, and its insertion order sets the order of the bar code tags.
	 */
	private void add2taxes(GVector vat, GRow exp) {
		int y = 0;
   		String co = exp.getText(32);
    	boolean isDom = (co.length() > 0)
    		? (co.equals(G.vars.getText("CTYID")) ? true : false)
    		: true;

		String key = isDom?"DOM":"INT";
		boolean found = false;

		for(int i=vat.size()-1; i>=0 && !found; i--) {
			if (key.equals( (String) vat.elementAt(i)) ) {
				found = true;
			}
		}
		if (!found) vat.addElement(key);
	}
}
