/*
 * Builds a printed or previewed expense-claim report from the global data rows and sends it to a
 * GPrint job. PrintIt reads configuration and the claim rows, then getExpenseData indexes the
 * expenses, their items, advances, tax markers and per-expense detail. Next, depending on the
 * selection number, the cover (trans), summary and detail create methods turn that data into
 * GTable objects, and print() draws those tables in page order. All of these steps share state
 * through instance fields: create methods fill table fields and counters that print() reads later,
 * and they depend on what getExpenseData set. Every width calculation goes through PrintJob, so
 * nothing can be built before GPrint exists.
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
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Window;
import java.util.Hashtable;

/**
 * Passed to GPrint as itself in PrintIt. Per-run state lives in instance fields, and the counters
 * itmCount, trrCount and advCount are only ever added to here.
 */
public class TeaPrint implements FormPrint {
	/**
	 * Created in PrintIt. calcLineDepth reads its character width, and print() sets page geometry
	 * on it and hands it the heading and footing.
	 */
	private GPrint PrintJob;
	/**
	 * Style numbers follow java.awt.Font: 0 plain, 1 bold, 2 italic, 3 bold italic. The suffix
	 * letters P, I, B and BI match those styles.
	 */
	private Font
		font10P_	= GTable.getFont("Serif", 0, 10),
		font10PI_	= GTable.getFont("Serif", 2, 10),
		font10B_	= GTable.getFont("Serif", 1, 10),
		font10BI_	= GTable.getFont("Serif", 3, 10),
		font12P_	= GTable.getFont("Serif", 0, 12),
		font12PI_	= GTable.getFont("Serif", 2, 12),
		font12B_	= GTable.getFont("Serif", 1, 12),
		font12BI_	= GTable.getFont("Serif", 3, 12),
		font14P_	= GTable.getFont("Serif", 0, 14),
		font14PI_	= GTable.getFont("Serif", 2, 14),
		font14B_	= GTable.getFont("Serif", 1, 14),
		font14BI_	= GTable.getFont("Serif", 3, 14),
		font16P_	= GTable.getFont("Serif", 0, 16),
		font16PI_	= GTable.getFont("Serif", 2, 16),
		font16B_	= GTable.getFont("Serif", 1, 16),
		font16BI_	= GTable.getFont("Serif", 3, 16);
	/**
	 * Each table is built by a create method and stays null when its section was not built or had
	 * no data; print() checks for null before drawing. The array fields hold one single-row table
	 * per printed line or per information block.
	 */
	private GTable heading		=	null,
								blank			=	null,
								footing			=	null,
								sprFoot			=	null,
								expFoot			=	null,
								trBar			=	null,
								trBarT			=	null,
								trAddr			=	null,
								trSumm			=	null,
								trDirHdr		=	null,
								trDirs[]		=	null,
								trRecHdr1		=	null,
								trRecHdr2		=	null,
								smGen			=	null,
								smTot			=	null,
								trRec			=	null,
								trRecs[]		=	null,
								smExp1			=	null,
								smExp1s[]		=	null,
								smTax1			=	null,
								smTax1s[]		=	null,
								smInfs[]		=	null,
								dtExp1			=	null,
								dtExp1s[]		=	null,
								dtExps[]		=	null,
								dtInfs[]		=	null,
								subTots			=	null,
								subt			=	null
								;
	/**
	 * Several of these (exp_, theItm_, expItm_, expItmRow_, vatRow_, expDetail_) are scratch
	 * references that loops in different methods overwrite, so after a call they hold whatever row
	 * that call's loop touched last.
	 */
	private GRow
	 	gx				=	null,
	 	claim_			=	null,
	 	profile_		=	null,
	 	allforms_		=	null,
	 	theExp_			=	null,
	 	theItms_		=	null,
	 	theItm_			=	null,
	 	theDet_			=	null,
	 	theAdv_			=	null,
	 	theAtt_			=	null,
	 	theCar_			=	null,
	 	theCmt_			=	null,
	 	exp_			=	null,
		expItm_			=	null,
		expItmRow_		=	null,
		expPrt_			=	null,
		expDetail_		=	null,
		vatRow_			=	null
		;
	/**
	 * Static, so the TeaExpBase loaded for an expense code in getExpenseData is reused by every
	 * instance and every later run; a code whose load returned null is not stored and is retried.
	 */
	private static final Hashtable expObj_	= new Hashtable();
	private TeaExpBase		teEB	=	null;
	private TccPrintInt		theObj_	=	null;
	private TeaSum			teSUM_	=	null;
	private Graphics		pG		=	null;

	/**
	 * When fPrint_ is false, alternating rows and header cells use the light gray; on paper the
	 * same places stay white.
	 */
	private final Color COLOR_WHITE		= Color.white;
	private final Color COLOR_LTBLU		= new java.awt.Color( 230, 230, 255);
	private final Color COLOR_LTGRAY	= new java.awt.Color( 238, 238, 220);

	private final Font HDR_FONT	= font12B_;
	private FontMetrics fontMetric_;
	private String expCodeP_ = "";
	private String expCodeC_ = "";
	private String fAccounting = "";
	/**
	 * These are read once at construction; PrintIt reads pfax and subRecType_ again so each run
	 * sees the current values.
	 */
	private String defAcctTxt = G.vars.getText("ACCT_SHOWDEF");
	private String defHeading = G.gs("EA39");
	private String prtHeading = G.vars.getText("PRTHEADER");
	private String pfax = G.vars.getText("PRTFAXNUM");
	private String subRecType_ = G.vars.getText("D:SUBRECTYPE");
	private String faxNum_ = "";
	private String uscode = G.vars.getText("CTYID");
	private String nonReim = G.gs("FNRE");
	private String dueDesc = "";
	/**
	 * ts, sg and st hold rows of {depth, label, text} from trimArray; pgmDetails and printDetail_
	 * hold {label, value} rows for information and detail tables.
	 */
	private String pgmDetails[][], printDetail_[][], ts[][], sg[][], st[][], payCode = "";
	/**
	 * Taken from TccBase when the instance is created, not on each PrintIt call.
	 */
	private boolean fSpouse=TccBase.getSpouse();
	private boolean fForeign=TccBase.getForeign();
	private boolean fJointVen=TccBase.getOP2();
	private boolean fNonDed=TccBase.getOP4();
	/**
	 * getExpenseData sets fInter when any expense has a non-blank country that differs from
	 * uscode; fInterNat is then fForeign && fInter.
	 */
	private boolean fInter=false;
	private boolean fInterNat=false;
	private boolean haveDet_=false;
	private boolean dueComp_=false;
	/**
	 * Selection passed to PrintIt: 1 cover only, 2 cover and summary, 3 all three sections, 4
	 * summary only, 5 summary and detail.
	 */
	private int printOpt=0;
	private int expItmCnt_ = 0;
	private int trAddrCnt_ = 0;
	private int trSummCnt_ = 0;
	private int trAddrSumCnt_ = 0;
	private int genCnt = 0;
	private int smGenCnt_ = 0;
	private int smExpCnt_ = 0;
	private int smTotCnt_ = 0;
	private int countP_=0, countC_=0;
	private int trrCount=0,itmCount=0,trxCount=0,advCount=0,sel=0,trSumCnt=0;
	private final int EXPDESC=0, EXPDETAIL=1;
	/**
	 * trrIndex lists, in sorted order, the positions of expenses whose field 16 is YES. advIndex
	 * has one slot per expense: null for ordinary expenses, {-1} for flagged ones, or {expense
	 * index, item index or -1 per item} for advances.
	 */
	private int[] trrIndex;
	private int[][] advIndex;
	private final double HDR_DEPTH = 1;
	/**
	 * gotSubTots is set by loadExpSubTotals; the three arrays run parallel, one slot per
	 * configured subtotal expense code.
	 */
	private boolean gotSubTots=false;
	private boolean gotTax=false;
	private String[] catSubExp=null;
	private String[] catSubDesc=null;
	private double[] catSubTots=null;
	/**
	 * Holds "DOM" and "INT" markers added by add2taxes, each at most once, in the order they first
	 * occur.
	 */
	private GVector taxes_=new GVector();

	/**
	 * Column type codes used by printRecDataLine and printExpDataLine to choose how a field is
	 * formatted; a column whose expDAT entry is 0 is a spacer and is skipped whatever its type.
	 */
	private static final int
			ALPHA		= 0,
			NUMBER		= 1,
			DESCR		= 2,
			DATE		= 3,
			TAX			= 4,
			CURRENCY	= 5,
			ACCT 		= 6,
			YESNO 		= 7
			;
	/**
	 * Example: an information block with 120 rows is split into ceil(120/50) = 3 tables of 50, 50
	 * and 20 rows.
	 */
	private static final int	pageRowCnt_		= 50; //maximum rows per information table
	private boolean fPrint_	= true;
	/** Builds and prints the selected report sections. */
	public void PrintIt(boolean fPrint, GPanel parent, int sel) {
		printOpt = sel;
		fPrint_  = fPrint;
		pfax  			=  G.vars.getText("PRTFAXNUM");
		subRecType_		=  G.vars.getText("D:SUBRECTYPE");
		// Fax mode: the printed fax text is dropped and faxNum_ comes from FeList instead, shown
		// as the number plus its country, or as the UNK text when FeList has no number.
		if (subRecType_.indexOf("F") >= 0) {
			pfax="";
			FeList fl = (FeList)G.getObject("exc.fe.FeList");
			faxNum_ = fl.getFaxNum().length()==0?G.gs_("UNK"):
				fl.getFaxNum()+" ("+TccBase.vat.getCty(fl.getFaxCty())+")";
		}
		// The parent window takes no input while the GPrint constructor runs and is enabled again
		// as soon as it returns.
		Window w = G.getWindow(parent.getPanel());
		w.setEnabled(false);
		PrintJob = new GPrint(fPrint, parent, this, 0);
		w.setEnabled(true);
		pG = PrintJob.getPrintGraphics();

		// Without a Graphics no table is built and print() is never reached.
		if (pG == null)
			return;
			
		// Only a starting value; calcLineDepth replaces fontMetric_ with the metrics of the font
		// it is given.
		fontMetric_ = pG.getFontMetrics();
		teSUM_	= (TeaSum)G.createObject("exc.tea.TeaSum");
		teSUM_.calcTotalExpense();

		//Initial variable settings
		profile_	= G.data.getRow("PROFILE");
		claim_		= G.data.getRow("CLM");
		// Claim number 16 selects company or employee; dueDesc carries the same choice as text,
		// and createTransAddress compares it with the CMP text to pick the 'C' or 'E' address.
		dueComp_	= claim_.getNumber(16)!=0;
		dueDesc		= claim_.getNumber(16)==0?G.gs("EMP"):G.gs("CMP");
		allforms_	= FeProfile.getPart(profile_, 1);
		fAccounting	= claim_.getText(35);
		payCode		= G.exr.getPCurrency().getSymbol();
		// An empty PRTHEADER setting falls back to the default heading text.
		prtHeading	= prtHeading.equals("") ? defHeading : prtHeading;
		theExp_		= G.data.getRow("EXP");
		countP_		= theExp_.count();
		// Both arrays are sized to the expense count and have to exist before getExpenseData fills
		// them.
		trrIndex	= new int[countP_];
		advIndex	= new int[countP_][];
		// The footing uses claim_, so it is built after the claim row is read; getExpenseData runs
		// next because every create method relies on the counts and flags it sets.
		createHeadingFooter();
		getExpenseData();

		//Now create each section if requested
		if (printOpt==1 || printOpt==2 || printOpt==3) createTrans();
		if (printOpt==2 || printOpt==3 || printOpt==4 || printOpt==5) createSummary();
		if (printOpt==3 || printOpt==5) createDetail();
		print();
	}

	private void createHeadingFooter() {
		// A single 94-wide, 3-deep shaded cell; print() fills its text with the section title
		// before each section.
		heading = new GTable(1,1);
		heading.setOutlineColor(Color.black);
		heading.setBackground(!fPrint_ ? COLOR_LTGRAY : COLOR_WHITE);	
		heading.setColWidth(new double[] { 94 });
		heading.setRowDepth(new double[] { 3 });
		heading.setShadow(10);
		heading.setFont(font16B_);
		heading.setAlign(2,2);
		heading.cellRef(1,1,1,1);

		//Blank needed for heading background
		blank = new GTable(1,1);
		blank.setColWidth(new double[] { 94 });
		blank.setRowDepth(new double[] { 1 });
		blank.setOutline(0);
		blank.cellRef(1,1,1,1);

		// Three cells 46, 10 and 46 wide: claim reference on the left, page label in the middle,
		// today's date in month-day-year form on the right. Throughout this class the style
		// setters are called before the cellRef that names the cells they are meant for.
		footing = new GTable(1,3);
		footing.setColWidth(new double[] { 46, 10, 46 });
		footing.setRowDepth(new double[] { 1 });
		footing.setOutline(0);
		//Page#
		footing.cellRef(1,1,1,3);
		footing.setFont(font12P_);
		footing.setAlign(2,2);
		footing.cellRef(1,2);
		footing.cellData(1,2,G.gs("PG1") +" \\PAGE\\");
		footing.setAlign(1,2);
		footing.setFont(font12PI_);
		footing.cellRef(1,3);
		footing.cellData(1,3,G.gss("PON",WCDate.getMDY(WCDate.today())));
		footing.setAlign(0,2);
		footing.cellRef(1,1);
		footing.cellData(1,1, G.gss("RF1",claim_.getText(0)));
	}

	private void createTrans() {
		// Call global method to get the summary
		ts = trimArray(Tea.getTransSum(G.vars.getText("PRTTRNSUM")));
		trSumCnt = ts.length;
		// Add table count based on FAX number or not
		trAddrCnt_ = (pfax.equals("") && faxNum_.equals("") ? 8 : 11);
		// Address and summary print side by side, so both get the same row count: the larger need
		// plus a title row and a blank row. Example: 5 summary rows with no fax gives max(5, 8) +
		// 2 = 10.
		trAddrSumCnt_ = Math.max(trSumCnt, trAddrCnt_) + 2;
		// Create top header BAR
		createTransBar();
		// Address Information
		createTransAddress();
		// Create Trans Summary
		createTransSummary();
		// Create Trans Directions
		createTransDirections();
		createTransReceipts();
	}

	private void createSummary() {
		// Both summary tables are sized to the larger row count plus two, so they line up when
		// drawn side by side.
		sg = trimArray(Tea.getSummGen(G.vars.getText("PRTSUMGEN")));
		smGenCnt_ = sg.length;
		st = trimArray(Tea.getSummGen(G.vars.getText("PRTSUMTOT")));
		smExpCnt_ = st.length;
		smTotCnt_ = Math.max(smGenCnt_, smExpCnt_) + 2;
		createSummaryGen();
		createSummaryTot();
		createSummaryExp();
		createSummaryTax();
		createSummarySubt();
		createSummaryInfo();
	}

	private void createDetail() {
		// Reset here; createDetailExp, createDetailExpense and createDetailInfo set it only when
		// they build something, and print() skips the whole detail section while it stays false.
		haveDet_=false;
		createDetailExp();
		createDetailExpense();
		createDetailInfo();
	}

	private void createTransBar() {
		//Build the spaced claim key
		char[] r = claim_.getText(0).toCharArray();
		String rptKey ="";
		for (int i=0; i<r.length; i++) rptKey += r[i]+" ";
		//signal Display International and Spouse
		if (fInterNat || fSpouse || gotTax || dueComp_) {
			rptKey += " (";
			if (dueComp_) rptKey += "DUE ";
			if (fInterNat) rptKey += "INT ";
			if (fSpouse) rptKey += "SPO ";
			if (fJointVen) rptKey += "JV ";
			if (fNonDed) rptKey += "NON ";
			if (gotTax) {
				// taxes_ is in first-seen order, so the marker added last prints first.
				for (int i=taxes_.size()-1; i>=0; i--) //listed in reverse order
					rptKey += "TAX"+(String)taxes_.elementAt(i)+" ";
			}
			rptKey = rptKey.trim()+")";
		}
		trBarT = new GTable(1,1);
		trBarT.setColWidth(new double[] { 94 });
		trBarT.setRowDepth(new double[] { 1.5 });
		trBarT.cellRef(1,1,1,1);
		trBarT.setOutline(0);
		trBarT.setAlign(0,3);
		trBarT.setFont(font14P_);
		trBarT.cellRef(1,1,1,1);
		trBarT.cellData(1,1, rptKey);

		trBar = new GTable(1,1);
		trBar.setColWidth(new double[] { 94 });
		trBar.setRowDepth(new double[] { 2 });
		trBar.setOutline(0);
		trBar.setAlign(0,3);
		trBar.setFont(font14P_);
		// Second line carries the raw claim key in barcode form, one row deeper than the spaced
		// text line above it.
		trBar.setBarcode(true,false);
		trBar.cellRef(1,1,1,1);
		trBar.cellData(1,1, claim_.getText(0));
	}

	private void createTransAddress() {
		// Address table
		String[] rad = TccBase.getAddr(dueDesc.equals(G.gs("CMP")) ? 'C' : 'E');
		double pfxLn[]	= new double[] {1,1,1,1,1,1,1,1,1,1};
		double pfxL[]	= new double[] {1,1,1,1,1,1,1,1,1,1,1,1,1};
		trAddr = new GTable(trAddrSumCnt_,2);
		trAddr.setColWidth(new double[] { 5, 41 });
		trAddr.setRowDepth((pfax.equals("") && faxNum_.equals("") ? pfxLn : pfxL));
		trAddr.setBackground(!fPrint_ ? COLOR_LTGRAY : COLOR_WHITE);	
		trAddr.setAlign(2,2);
		trAddr.setFont(HDR_FONT);
		trAddr.cellWD(1,1,-99,1);
		trAddr.cellRef(1,1,1,1);
		// From row 2 on, even rows are white and odd rows shaded; rows 3, 6 and 9 (with fax) or 3,
		// 6 and 12 (without) are bold, which matches the first line of each group written below.
		for (int i=2; i<=trAddrSumCnt_; i++) {
			colorPrintLine(trAddr, i % 2 == 0, i,i, 1,2);
			if (!faxNum_.equals(""))
				trAddr.setFont((i==3 || i==6 || i==9 ? font14B_ : font14P_));
			else
				trAddr.setFont((i==3 || i==6 || i==12 ? font14B_ : font14P_));
			trAddr.setAlign(0,3);
			trAddr.cellRef(i,i,1,2);
		}
		// An empty record type or one containing "M" gets the mailing title; any other type gets
		// the fax title.
		if (subRecType_.length()==0 || subRecType_.indexOf("M") >= 0)
			trAddr.cellData(1,1,G.gs("EA41"));
		else
			trAddr.cellData(1,1,G.gs("FX02"));

		// Rows 1 and 2 are title and blank, so data starts at row 3. With a fax number, rows 3 and
		// 4 hold the fax and the address moves down to row 6 after a blank row.
		int next=3;
		//add FAX number
		if (!faxNum_.equals("")) {
			trAddr.cellData(3,2,G.gs("FX01"));
			trAddr.cellData(4,2,faxNum_);
			//skip a line
			next=6;
		}
		// Writes rad[5] and rad[6], a blank row, then rad[0] to rad[4]. Without fax this fills
		// rows 3–4 and 6–10, and printed fax text adds 12–13, matching the 8 or 11 rows counted in
		// createTrans.
		if (subRecType_.length()==0 || subRecType_.indexOf("M") >= 0) {
			trAddr.cellData(next++,2,rad[5]);
			trAddr.cellData(next++,2,rad[6].toUpperCase());
			next++;
			trAddr.cellData(next++,2,rad[0]);
			trAddr.cellData(next++,2,rad[1].toUpperCase());
			trAddr.cellData(next++,2,rad[2].toUpperCase());
			trAddr.cellData(next++,2,rad[3].toUpperCase());
			trAddr.cellData(next++,2,rad[4].toUpperCase());
			if (!pfax.equals("")) {
				next++;
				// The printed fax setting is split on '^'; its first two tokens become two lines.
				String sa[] = GUtil.getTokens(pfax,'^');
				trAddr.cellData(next++,2,sa[0]);
				trAddr.cellData(next++,2,sa[1]);
			}
		}
	}

	private void createTransSummary() {
		// No configured summary rows leaves trSumm null, and print() then skips it.
		if (trSumCnt==0) return;
		//TRANSACTION SUMMARY
		int x=2;
		int y=0;
		double[] d = new double[trAddrSumCnt_];
		String[] l = new String[trAddrSumCnt_];
		String[] t = new String[trAddrSumCnt_];
		// Row 1 is the title and row 2 blank, so ts row i lands on table row i + 3. Rows past the
		// data keep depth 0 and null text when the address block is longer.
		d[y] = 1;
		l[0] = G.gs("EA42");
		t[0] = " ";
		d[y+1] = 1;
		l[1] = "";
		t[1] = "";
		for (int i=0; i<trSumCnt; i++) {
			d[i+x] = GUtil.str2num(ts[i][0]);
			l[i+x] = ts[i][1];
			t[i+x] = ts[i][2];
		}
		trSumm = new GTable(trAddrSumCnt_,3);
		trSumm.setColWidth(new double[] { 24, 2, 20 });
		trSumm.setRowDepth(d);
		trSumm.setBackground(!fPrint_ ? COLOR_LTGRAY : COLOR_WHITE);	
		trSumm.setAlign(2,2);
		trSumm.setFont(HDR_FONT);
		trSumm.cellWD(1,1,-99,1);
		trSumm.cellRef(1,1,1,1);
		for (int i=2; i<=trAddrSumCnt_; i++) {
			colorPrintLine(trSumm, i % 2 == 0, i,i, 1,3);
			trSumm.setAlign(1,3);
			trSumm.setFont(font12B_);
			trSumm.cellRef(i,i,1,1);
			trSumm.setFont(font12P_);
			trSumm.setAlign(0,3);
			trSumm.cellRef(i,i,3,3);
		}
		trSumm.cellData(1,trAddrSumCnt_,1,1,l);
		trSumm.cellData(1,trAddrSumCnt_,3,3,t);
	}

	private void createTransDirections() {
		int pixLen		= 0;
		double colWD	= 89;
		double numL		= 0;
		double charw	= 0;
		Font dFont1		= font12P_;
		Font dFont2		= font12P_;
		String dirs[]	= null;

		// Empty record type uses PRTTRNDIR. A type without "M" uses PRTTRNDIRF. A type with "M"
		// uses PRTTRNDIRFM when a fax number exists, and PRTTRNDIR otherwise.
		if (subRecType_.length() != 0 && (subRecType_.indexOf("M") < 0 || !faxNum_.equals("")))
			if (!faxNum_.equals("") && subRecType_.indexOf("M") >= 0)	
				dirs = G.vars.getArray("PRTTRNDIRFM");
			else
				dirs = G.vars.getArray("PRTTRNDIRF");
		else									   
			dirs = G.vars.getArray("PRTTRNDIR");

		int count = dirs.length;
		// No directions leaves trDirHdr and trDirs null, so print() draws neither.
		if (count==0) return;

		// Build heading table
		trDirHdr	= new GTable(1,1);
		trDirHdr.setColWidth(new double[] { 94 });
		trDirHdr.setRowDepth(new double[] { 1 });
		trDirHdr.setBackground(!fPrint_ ? COLOR_LTGRAY : COLOR_WHITE);	
		trDirHdr.setAlign(2,2);
		trDirHdr.setFont(HDR_FONT);
		trDirHdr.cellWD(1,1,-99,1);
		trDirHdr.cellRef(1,1,1,1);
		trDirHdr.cellData(1,1,G.gs("DF2"));

		// Array of print tables
		trDirs = new GTable[count];

		// Build each line and determine line depth, add to array
		for (int i=0; i < dirs.length; i++) {
			trDirs[i] = new GTable(1,2);
			trDirs[i].setColWidth(new double[] { 5, colWD });
			colorPrintLine(trDirs[i], i % 2 != 0, 1,1, 1,2);
			trDirs[i].setAlign(0,2); 
			trDirs[i].setFont(dFont2);
			trDirs[i].cellRef(1,1,2,2); 
			numL = calcLineDepth(dFont2, trDirs[i], colWD,dirs[i]);
			trDirs[i].setRowDepth(new double[] { numL });
			trDirs[i].cellData(1,2,dirs[i]);
		}
	}

	private void createTransReceipts() {
		gx = TccBase.getReceipts();
		trxCount = gx.count();
		int expCount1 = trrCount;
		int expCount2 = advCount;
		int xtraC = 0;
		GRow gx2 = G.data.getRow("EXP");
		int countz = gx2.count();
		GRow grb;
		int cntb;
		// Counts the rows under child 106 of each expense and of each of its items, so trRecs has
		// room for those lines as well.
		for (int z=0; z<countz; z++) {
			xtraC += (gx2.getRow(z)).getRow(106).count();
			grb = (gx2.getRow(z)).getRow(46);
			cntb = grb.count();
			for (int itemC=0; itemC<cntb; itemC++) {
				xtraC += (grb.getRow(itemC)).getRow(106).count();
			}
		}
		// One table slot per receipt, flagged expense, flagged advance item and child 106 row. If
		// all are zero, trRec stays null and the receipts block is skipped.
		int totCount = expCount1 + expCount2 + trxCount + xtraC;
		if (totCount==0) return;
		String s="";
		double descWD=28;
		double reasWD=37;
		double dDesc=0;
		double dReas=0;
		int h=2;
		int c=9;
		int x=0,y=0,z=0,i=0,e=0,mod=0,colCnt=0;
		GRow gg=null;
		GRow av=null;
		GRow ai=null;
		int allLines = totCount;
		double[] numL	 = new double[allLines];
		// Entry 0 is the title width (-99 as in every caller), odd entries are data columns and
		// even entries one-wide spacers; the nine widths add up to 94, the full page width used by
		// the other tables.
		double[] numCWD	 = new double[c+1];
		String[] colHDR	 = new String[c+1];
		int[]	expDAT	 = new int[c];
		int[]	expTYPE	 = new int[c];

		colHDR[0] = G.gs("EA43");
		colHDR[1] = G.gs("EA44");
			colHDR[2] = "";
		colHDR[3] = G.gs("DTE");
			colHDR[4] = "";
		colHDR[5] = G.gs("EA45");
			colHDR[6] = "";
		colHDR[7] = G.gs("AMT");
			colHDR[8] = "";
		colHDR[9] = G.gs("EA46");

		//Column Data Widths
		numCWD[0] = -99;
		numCWD[1] = 5;
			numCWD[2] = 1;
		numCWD[3] = 7;
			numCWD[4] = 1;
		numCWD[5] = descWD;
			numCWD[6] = 1;
		numCWD[7] = 13;
			numCWD[8] = 1;
		numCWD[9] = reasWD;

		// Receipts table header
		trRec = new GTable(2, c);
		double[] colCWD = createTableHeader(trRec, colHDR, numCWD, font10B_);
		colCnt = colCWD.length;
		trRecs = new GTable[totCount];

		//categories
		expTYPE[0] = ALPHA;
		expDAT[0 ] = -99;				//line numbers
		expTYPE[1] = ALPHA;
		expDAT[1 ] = 0;
		expTYPE[2] = DATE;
		expDAT[2] = 3;
		expTYPE[3] = ALPHA;
		expDAT[3]  = 0;
		expTYPE[4] = ALPHA;
		expDAT[4 ] = 6;
		expTYPE[5] = ALPHA;
		expDAT[5] = 0;
		expTYPE[6] = ALPHA;
		expDAT[6] = 0;
		expTYPE[7] = ALPHA;
		expDAT[7] = 0;
		expTYPE[8] = ALPHA;
		expDAT[8 ] = 8;
		for (z=0; z<trxCount; z++) {
			dDesc=0;
			dReas=0;
			gg = gx.getRow(z);
			s = gg.getText(6);

			trRecs[z] = new GTable(1,colCnt);  //we are printing one line for each record
			trRecs[z].setColWidth(colCWD);
			// Row depth is the larger of the wrapped description and, only when text 1 is NO, the
			// wrapped reason text.
			dDesc = calcLineDepth(font12P_, trRecs[z], descWD, s);

			if (gg.getText(1).equalsIgnoreCase(GUtil.NO)) {
				s = gg.getText(8);
				dReas = calcLineDepth(font12P_, trRecs[z], reasWD, s);
			}
			trRecs[z].setRowDepth(new double[] { 1 });
			trRecs[z].setRowDepth(new double[] { Math.max(dDesc,dReas) });
			// Only RECDUE rows or rows named DUE show field 4 as an amount in column 7. The entry
			// is reset for other rows because the same arrays are reused on every pass.
			if (gg.getText(0).equals("RECDUE") || gg.getName().equals("DUE")) {
				expTYPE[6] = CURRENCY;
				expDAT[6] = 4;
			} else {
				expTYPE[6] = ALPHA;
				expDAT[6] = 0;
			}
			printRecDataLine(z, trRecs[z], expDAT, expTYPE, gg, font12P_,5);
		}

		// Second pass lists child 106 rows; z starts where the receipt loop ended and is moved
		// past each expense's rows once its inner loop finishes.
		gx = TccBase.getExpenseAll(G.data.getRow("EXP"));
		if (xtraC > 0) {
			int cntz = gx.count();
			GRow grd;
			int cnt;
			for (int z1=0; z1<cntz; z1++) {
				grd = (gx.getRow(z1)).getRow(106);
				cnt = grd.count();
				for (int index=0; index<cnt; index++) {
					dDesc=0;
					dReas=0;
					gg = grd.getRow(index);
					s = gg.getText(6);

					trRecs[z+index] = new GTable(1,colCnt);  //we are printing one line f/e record
					trRecs[z+index].setColWidth(colCWD);
					dDesc = calcLineDepth(font12P_, trRecs[z+index], descWD, s);

					if (gg.getText(1).equalsIgnoreCase(GUtil.NO)) {
						s = gg.getText(8);
						dReas = calcLineDepth(font12P_, trRecs[z+index], reasWD, s);
					}
					trRecs[z+index].setRowDepth(new double[] { 1 });
					trRecs[z+index].setRowDepth(new double[] { Math.max(dDesc,dReas) });
					printRecDataLine(z+index, trRecs[z+index], expDAT, expTYPE, gg, font12P_,5);
				}
				z=z+cnt;
			}
		}

		//categories
		expTYPE[0] = ALPHA;
		expDAT[0  ] = -99;				//line numbers
		expTYPE[1] = ALPHA;
		expDAT[1 ] = 0;
		expTYPE[2] = DATE;
		expDAT[2] = 2;
		expTYPE[3] = ALPHA;
		expDAT[3]  = 0;
		expTYPE[4] = ALPHA;
		expDAT[4 ] = 1;
		expTYPE[5] = ALPHA;
		expDAT[5] = 0;
		expTYPE[6] = CURRENCY;
		expDAT[6] = 3;
		expTYPE[7] = ALPHA;
		expDAT[7] = 0;
		expTYPE[8] = ALPHA;
		expDAT[8] = 41;

		// ADVANCES
		//multiple columns, use colCWD determined by above
		for (i=0; i<trrCount; i++) {
			dDesc=0;
			dReas=0;
			gg = theExp_.getRow(trrIndex[i]); //gets the ith interesting entry in the main EXP<>
			s = gg.getText(1);

			trRecs[i+z] = new GTable(1,colCnt);  //we are printing one line for each record
			trRecs[i+z].setColWidth(colCWD);
			dDesc = calcLineDepth(font12P_, trRecs[i+z], descWD, s);

			if (gg.getText(17).equalsIgnoreCase(GUtil.NO)) {
				s = gg.getText(41);
				dReas = calcLineDepth(font12P_, trRecs[i+z], reasWD, s);
			}
			trRecs[i+z].setRowDepth(new double[] { Math.max(dDesc,dReas) });
			printRecDataLine(i+z, trRecs[i+z], expDAT, expTYPE, gg, font12P_,25);
		}
		// Advance items continue numbering after the flagged expenses; -1 entries mark items that
		// are not flagged and are skipped.
		int b = i+z;
		for (y=0; y<advIndex.length; y++) {
			if (advIndex[y]==null) continue;
			dDesc=0;
			dReas=0;
			//advances values
			int advEXP[] = advIndex[y];
			// A {-1} entry is a flagged expense that has already been listed above.
			if (advEXP[0] == -1) {
				continue;
			}
			ai = (theExp_.getRow(advEXP[0])).getRow(46);
			for (int a=1; a<advEXP.length; a++) {
				if (advEXP[a] == -1) continue;

				gg = ai.getRow(advEXP[a]);
				s = gg.getText(1);
				trRecs[b] = new GTable(1,colCnt);  //we are printing one line for each record
				trRecs[b].setColWidth(colCWD);
				dDesc = calcLineDepth(font12P_, trRecs[b], descWD, s);

				if (gg.getText(17).equalsIgnoreCase(GUtil.NO)) {
					s = gg.getText(41);
					dReas = calcLineDepth(font12P_, trRecs[b], reasWD, s);
				}
				trRecs[b].setRowDepth(new double[] { Math.max(dDesc,dReas) });
				printRecDataLine(b, trRecs[b], expDAT, expTYPE, gg, font12P_,25);
				b++;
			}
		}
	}

	private void createSummaryGen() {
		int x=2;
		if (smGenCnt_==0) return;
		double[] d = new double[smTotCnt_];
		String[] l = new String[smTotCnt_];
		String[] t = new String[smTotCnt_];
		d[0] = 1;
		l[0] = G.gs("EA47");
		t[0] = " ";
		d[1] = 1;
		l[1] = "";
		t[1] = "";
		for (int i=0; i<smGenCnt_; i++) {
			d[i+x] = GUtil.str2num(sg[i][0]);
			l[i+x] = sg[i][1];
			t[i+x] = sg[i][2];
		}
		// Columns 22 + 2 + 22 give a 46-wide table; print() places it at indent 1 and the totals
		// table at indent 49.
		smGen = new GTable(smTotCnt_, 3);
		smGen.setColWidth(new double[] { 22, 2, 22 });
		smGen.setRowDepth(d);
		smGen.setBackground(!fPrint_ ? COLOR_LTGRAY : COLOR_WHITE);	
		smGen.setAlign(2,2);
		smGen.setFont(HDR_FONT);
		smGen.cellWD(1,1,-99,1);
		smGen.cellRef(1,1,1,1);
		for (int i=2; i<=smTotCnt_; i++) {
			colorPrintLine(smGen, i % 2 == 0, i,i, 1,3);
			smGen.setAlign(1,3);
			smGen.setFont(font10B_);
			smGen.cellRef(i,i,1,1);
			smGen.setFont(font10P_);
			smGen.setAlign(0,3);
			smGen.cellRef(i,i,3,3);
		}
		smGen.cellData(1,smTotCnt_,1,1,l);
		smGen.cellData(1,smTotCnt_,3,3,t);
	}

	private void createSummaryTot() {
		boolean cardLine=false;
		String cardLit = G.gs("CRD");
		int x=2;
		if (smExpCnt_==0) return;
		double[] d = new double[smTotCnt_];
		String[] l = new String[smTotCnt_];
		String[] t = new String[smTotCnt_];
		d[0] = 1;
		l[0] = G.gs("EA48");
		t[0] = " ";
		d[1] = 1;
		l[1] = "";
		t[1] = "";
		for (int i=0; i<smExpCnt_; i++) {
			d[i+x] = GUtil.str2num(st[i][0]);
			l[i+x] = st[i][1];
			t[i+x] = st[i][2];
		}
		smTot = new GTable(smTotCnt_,3);
		smTot.setColWidth(new double[] { 22, 2, 22 });
		smTot.setRowDepth(d);
		smTot.setBackground(!fPrint_ ? COLOR_LTGRAY : COLOR_WHITE);	
		smTot.setAlign(2,2);
		smTot.setFont(HDR_FONT);
		smTot.cellWD(1,1,-99,1);
		smTot.cellRef(1,1,1,1);
		// cardLine is set from l[i], which is the label of table row i + 1, so a label starting
		// with the CRD text followed by " (" makes its own row italic on the next pass. Null
		// labels in trailing rows become "" first.
		for (int i=2; i<=smTotCnt_; i++) {
			colorPrintLine(smTot, i % 2 == 0, i,i, 1,3);
			smTot.setAlign(1,3);
			smTot.setFont(cardLine ? font10BI_ : font10B_);
			smTot.cellRef(i,i,1,1);
			smTot.setFont(cardLine ? font10PI_ : font10P_);
			smTot.setAlign(0,3);
			smTot.cellRef(i,i,3,3);
			cardLine = false;
			if (i!=smTotCnt_) {
				if (l[i]==null) l[i]=""; 
				if (i < l.length && l[i].startsWith(cardLit +" (")) cardLine = true;
			}
		}
		smTot.cellData(1,smTotCnt_,1,1,l);
		smTot.cellData(1,smTotCnt_,3,3,t);
	}

	private void createSummaryExp() {
		// One table per expense and per item line; countP_ + itmCount covers both.
		int totCount = countP_ + itmCount;
		if (totCount==0) return;
		double expitmWD		= 25;
		double excrteWD		= 17;
		double dDesc		= 0;
		double dReas		= 0;
		int h=2;
		int c=15;
		int x=0,z=0,i=0,e=0,mod=0,colCnt=0;
		GRow gg			 = null;
		int allLines	 = itmCount + h;
		double[] numL	 = new double[allLines];
		double[] numCWD	 = new double[c+1];
		String[] colHDR	 = new String[c+1];
		int[]	expDAT	 = new int[c];
		int[]	expTYPE	 = new int[c];

		numL[0] = 1;
		numL[1] = 1;

		//categories
		expTYPE[0] = DATE;
		expDAT[0]  = 2;
		expDAT[1]  = 0;
		expTYPE[2] = DESCR;
		expDAT[2 ] = 1;
		expDAT[3]  = 0;
		expTYPE[4] = CURRENCY;
		expDAT[4 ] = 3;
		expDAT[5 ] = 0;
		expTYPE[6] = ALPHA;
		expDAT[6 ] = 20;
		expDAT[7 ] = 0;
		expTYPE[8] = ALPHA;
		expDAT[8 ] = 26;
		expDAT[9 ] = 0;
		expTYPE[10] = NUMBER;
		expDAT[10 ] = 27;
		expDAT[11 ] = 0;
		expTYPE[12] = ACCT;
		expDAT[12 ] = 24;
		expDAT[13 ] = 0;
		expTYPE[14] = NUMBER;
		expDAT[14 ] = 4;

		colHDR[0] = G.gs("EA49");
		colHDR[1] = G.gs("DTE");
			colHDR[2] = "";
		colHDR[3] = G.gs("EA50");
			colHDR[4] = "";
		colHDR[5] = G.gs("AMT");
			colHDR[6] = "";
		colHDR[7] = G.gs("EA51");
			colHDR[8] = "";
		colHDR[9] = G.gs("CTY");
			colHDR[10] = "";
		colHDR[11] = G.gs("ERT");
			colHDR[12] = "";
		colHDR[13] = G.gs("CTO");
			colHDR[14] = "";
		colHDR[15] = payCode;

		//Column Data Widths
		numCWD[0] = -99;
		numCWD[1] = 6;
			numCWD[2] = 1;
		numCWD[3] = 21;
			numCWD[4] = 1;
		numCWD[5] = 8;
			numCWD[6] = 1;
		numCWD[7] = 10;
			numCWD[8] = 1;
		numCWD[9] = 14;
			numCWD[10] = 1;
		numCWD[11] = 8;
			numCWD[12] = 1;
		numCWD[13] = 12;
			numCWD[14] = 1;
		numCWD[15] = 8;

		//Header row
		smExp1 = new GTable(2,c);
		double[] colCWD = createTableHeader(smExp1, colHDR, numCWD, font10B_);
		colCnt = colCWD.length;

		//Expense/Itemization lines
		smExp1s = new GTable[totCount];

		for (e=0; e<countP_; e++) {
			exp_ = theExp_.getRow(e);
			theItm_ = exp_.getRow(46);
			expItmCnt_ = theItm_.count();

			// When subtotals are configured, an expense counts toward them if it has no items or
			// its code is HTL, and each item counts as well. Any row whose field 12 matches the
			// non-reimbursable text, ignoring case, is left out.
			if ((expItmCnt_ == 0 || exp_.getText(0).equals("HTL")) && gotSubTots && !exp_.getText(12).equalsIgnoreCase(nonReim)) calcSubTotals(exp_);

			smExp1s[z] = new GTable(1,colCnt);  //this is the expense line itself and is not part of a header
			smExp1s[z].setColWidth(colCWD);
			smExp1s[z].setRowDepth(new double[] { 1 });

			// Expenses with items print bold, and their items print italic with an indented
			// description.
			printExpDataLine(z, smExp1s[z], expDAT, expTYPE, exp_, expItmCnt_ == 0 ? font10P_ : font10B_);
			//itemized at lower level
			if (expItmCnt_ != 0) {
				for (i=0;  i<expItmCnt_; i++) {
					expItm_ = theItm_.getRow(i);
					if (gotSubTots && !expItm_.getText(12).equalsIgnoreCase(nonReim)) calcSubTotals(expItm_);
					// Example: an expense with 2 items fills z, z+1 and z+2, and the next expense
					// starts at z+3.
					z++;
					smExp1s[z] = new GTable(1,colCnt);
					smExp1s[z].setColWidth(colCWD);
					smExp1s[z].setRowDepth(new double[] { 1 });
					printExpDataLine(z, smExp1s[z], expDAT, expTYPE, expItm_, font10PI_, true);
				}
				z++;
			} else {
				//not itemized
				z++;
			}
		}
	}

	private void createSummaryTax() {
		int totCount = countP_ + itmCount;
		if (totCount==0) return;
		// Only built when getExpenseData found at least one tax row.
		if (!gotTax) return;
		double expitmWD		= 25;
		double excrteWD		= 17;
		double dDesc		= 0;
		double dReas		= 0;
		int h=2;
		int c=11;
		int x=0,z=0,i=0,e=0,mod=0,colCnt=0;
		GRow gg			 = null;
		GRow vatRow		 = null;
		int allLines	 = itmCount + h;
		double[] numL	 = new double[allLines];
		double[] numCWD	 = new double[c+1];
		String[] colHDR	 = new String[c+1];
		int[]	expDAT	 = new int[c];
		int[]	expTYPE	 = new int[c];

		numL[0] = 1;
		numL[1] = 1;

		//categories
		expTYPE[0] = DATE;
		expDAT[0]  = 2;
		expDAT[1]  = 0;
		expTYPE[2] = DESCR;
		expDAT[2 ] = 1;
		expDAT[3]  = 0;
		expTYPE[4] = CURRENCY;
		expDAT[4] = 3;
		expDAT[5] = 0;
		// All three TAX columns read child 103. printExpDataLine writes tax entry i of the first
		// TAX column at column cl + 2i + 1, so entries fill columns 7, 9 and 11, and the later TAX
		// columns add nothing new.
		expTYPE[6] = TAX;
		expDAT[6] = 103;
		expDAT[7] = 0;
		expTYPE[8] = TAX;
		expDAT[8] = 103;
		expDAT[9] = 0;
		expTYPE[10] = TAX;
		expDAT[10] = 103;

		colHDR[0] = "EXPENSE TAX SUMMARY";
		colHDR[1] = G.gs("DTE");
			colHDR[2] = "";
		colHDR[3] = G.gs("EA50");
			colHDR[4] = "";
		colHDR[5] = G.gs("AMT");
			colHDR[6] = "";
		colHDR[7] = "TAX 1";
			colHDR[8] = "";
		colHDR[9] = "TAX 2";
			colHDR[10] = "";
		colHDR[11] = "TAX 3";

		//Column Data Widths
		numCWD[0] = -99;
		numCWD[1] = 5;
			numCWD[2] = 1;
		numCWD[3] = 22;
			numCWD[4] = 1;
		numCWD[5] = 11;
			numCWD[6] = 1;
		numCWD[7] = 17;
			numCWD[8] = 1;
		numCWD[9] = 17;
			numCWD[10] = 1;
		numCWD[11] = 17;

		//Header row
		smTax1 = new GTable(2,c);
		double[] colCWD = createTableHeader(smTax1, colHDR, numCWD, font10B_);
		colCnt = colCWD.length;

		//Expense/Itemization lines
		smTax1s = new GTable[totCount];

		for (e=0; e<countP_; e++) {
			exp_ = theExp_.getRow(e);
			vatRow = exp_.getRow(103);
			theItm_ = exp_.getRow(46);
			expItmCnt_ = theItm_.count();

			// An expense line appears only when it has tax rows or a nonzero field 85, and an item
			// line only when it has tax rows. Skipped positions stay null, and print() skips them.
			if ((vatRow.count() > 0) || exp_.getNumber(85) != 0) {
				smTax1s[z] = new GTable(1,colCnt);  //this is the expense line itself and is not part of a header
				smTax1s[z].setColWidth(colCWD);
				smTax1s[z].setRowDepth(new double[] { 1 });
				printExpDataLine(z, smTax1s[z], expDAT, expTYPE, exp_, (vatRow.count() > 0 && expItmCnt_ == 0) ? font10P_ : font10B_);
			}
			//itemized at lower level
			if (expItmCnt_ != 0) {
				for (i=0;  i<expItmCnt_; i++) {
					expItm_ = theItm_.getRow(i);
					vatRow = expItm_.getRow(103);
					if (vatRow.count() > 0) {
						z++;
						smTax1s[z] = new GTable(1,colCnt);
						smTax1s[z].setColWidth(colCWD);
						smTax1s[z].setRowDepth(new double[] { 1 });
						printExpDataLine(z, smTax1s[z], expDAT, expTYPE, expItm_, font10PI_, true);
					}
				}
				z++;
			} else {
				//not itemized
				z++;
			}
		}
	}

	private void createSummaryInfo() {
		GRow infPrt_		= new GRow("SUMMARYINFO");
		String[] pgmObj_	= G.vars.getArray("PRTSUMINF");
		GRow infDetail_		= null;

		//Run programs to get additional information
		for (int p=0; p<pgmObj_.length; p++) {
			// Each config entry is "class~heading". The class runs through loadAndRun, and a null
			// or empty result adds no block.
			String[] pgmHdr = GUtil.getTokens(pgmObj_[p],'~');
			pgmDetails = loadAndRun(pgmHdr[0]);
			if (pgmDetails==null || pgmDetails.length==0) continue;
			infDetail_ = new GRow();
			infDetail_.setText(0,pgmHdr[1]);
			infDetail_.setObject(1,pgmDetails);
			infPrt_.addRow(infDetail_);
		}

		int infoCnt = infPrt_.count();
		if (infoCnt == 0) return;
		int tblCnt = 0;
		// Counts one table per started group of pageRowCnt_ rows in every block, so smInfs is
		// sized before any table is built.
		for (int d=0; d<infoCnt; d++) {
			String[][] sa = (String[][])infPrt_.getRow(d).getObject(1);
			tblCnt += Math.ceil(sa.length/(double)pageRowCnt_);
		}

		int totCnt=0, datCnt=0;
		int z=0;
		int i=0;
		smInfs = new GTable[tblCnt];
		String infHdr		= "";
		double[] r 			= null;
		String[] l 			= null;
		String[] t 			= null;
		double	col1		= 1;
		double	col2		= 1;
		double	col3		= 1;
		double colmax		= 94;
		String label		= "";
		String data			= "";
		tblCnt				= 0;

		for (int d=0; d<infoCnt; d++) {
			//Get the detail row if Exist
			infDetail_	= infPrt_.getRow(d);
			infHdr		= infDetail_.getText(0); 
			printDetail_		= (String[][])infDetail_.getObject(1);
			datCnt		= printDetail_.length;
			totCnt		= datCnt+1;
			int sRow=0;
			int eRow=0;
			int lCnt=0;

			// Example with 120 rows: q = 0 covers rows 0–49, q = 1 rows 50–99, and q = 2 rows
			// 100–119 with lCnt = 20.
			for (int q=0; q<Math.ceil(datCnt/(double)pageRowCnt_); q++) {
				sRow = q*pageRowCnt_;
				lCnt = Math.min(pageRowCnt_,datCnt-q*pageRowCnt_);
				eRow = sRow+lCnt-1;
				totCnt = lCnt+1;
				r = new double[totCnt];
				l = new String[totCnt];
				t = new String[totCnt];

				r[0] = 1;
				l[0] = infHdr;
				t[0] = " ";

				for (i=0; i<lCnt; i++) {
					r[i+1] = 1;
					// Blank labels stay blank; any other label gets a colon.
					l[i+1] = printDetail_[sRow+i][0].trim().equals("") ? "" : printDetail_[sRow+i][0] + ":";
					t[i+1] = printDetail_[sRow+i][1];
				}

				// create table and assign
				smInfs[tblCnt] = new GTable(totCnt,3);
				smInfs[tblCnt].setColWidth(new double[] { col1, col2, col3 });

				// Column 1: widen until each label fits on one line
				for (i=1; i<totCnt; i++) {
					for (z=7; ; z++) {
						double lines = calcLineDepth(font12P_, smInfs[tblCnt], z, l[i]);
						if (lines==1) {
							col1 = Math.max(col1, z);
							col3 = colmax - (col1+col2);
							break;
						}
					}
				}

				// Each data row gets as many lines as its value wraps to in col3.
				for (i=1; i<totCnt; i++) {
					double lines = calcLineDepth(font12P_, smInfs[tblCnt], col3, t[i]);
					r[i] = Math.max(lines, r[i]);
				}

				//Columns all figured, assign to table
				smInfs[tblCnt].setColWidth(new double[] { col1, col2, col3 });
				smInfs[tblCnt].setRowDepth(r);
				smInfs[tblCnt].setBackground(!fPrint_ ? COLOR_LTGRAY : COLOR_WHITE);	
				smInfs[tblCnt].setAlign(2,2);
				smInfs[tblCnt].setFont(HDR_FONT);
				smInfs[tblCnt].cellWD(1,1,-99,1);
				smInfs[tblCnt].cellRef(1,1,1,1);

				//Assign Data
				for (i=2; i<=totCnt; i++) {
					colorPrintLine(smInfs[tblCnt], i % 2 == 0, i,i, 1,3);
					smInfs[tblCnt].setAlign(1,3);
					smInfs[tblCnt].setFont(font10B_);
					smInfs[tblCnt].cellRef(i,i,1,1);
					smInfs[tblCnt].setFont(font10P_);
					smInfs[tblCnt].setAlign(0,3);
					smInfs[tblCnt].cellRef(i,i,3,3);
				}
				smInfs[tblCnt].cellData(1,totCnt,1,1,l);
				smInfs[tblCnt].cellData(1,totCnt,3,3,t);
				tblCnt++;
			}
		}
	}

	private void createDetailExp() {
		int totCount = countP_ + itmCount;
		if (totCount==0) return;
		// Set as soon as there is any expense, so print() will draw the detail section.
		haveDet_ = true;
		double expitmWD		= 25;
		double excrteWD		= 17;
		double dDesc		= 0;
		double dReas		= 0;
		int h=2;
		int c=13;
		int x=0,z=0,i=0,e=0,mod=0,colCnt=0;
		GRow gg			 = null;
		int allLines	 = itmCount + h;
		double[] numL	 = new double[allLines];
		double[] numCWD	 = new double[c+1];
		String[] colHDR	 = new String[c+1];
		int[]	expDAT	 = new int[c];
		int[]	expTYPE	 = new int[c];

		numL[0] = 1;
		numL[1] = 1;

		//categories
		expTYPE[0] = DATE;
		expDAT[0]  = 2;
		expDAT[1] = 0;
		expTYPE[2] = DESCR;
		expDAT[2 ] = 1;
		expDAT[3]  = 0;
		expTYPE[4] = CURRENCY;
		expDAT[4]  = 3;
		expDAT[5]  = 0;
		// Detail columns: date, description, amount, texts 12, 34 and 33, and field 16 shown
		// through GYesNo.
		expTYPE[6] = ALPHA;
		expDAT[6 ] = 12;
		expDAT[7 ] = 0;
		expTYPE[8] = ALPHA;
		expDAT[8 ] = 34;
		expDAT[9 ] = 0;
		expTYPE[10] = ALPHA;
		expDAT[10 ] = 33;
		expDAT[11 ] = 0;
		expTYPE[12] = YESNO;
		expDAT[12 ] = 16;

		colHDR[0] = G.gs("EA106");
		colHDR[1] = G.gs("DTE");
			colHDR[2] = "";
		colHDR[3] = G.gs("EA50");
			colHDR[4] = "";
		colHDR[5] = G.gs("AMT");
			colHDR[6] = "";
		colHDR[7] = G.gs("EA104");
			colHDR[8] = "";
		colHDR[9] = G.gs("PUR");
			colHDR[10] = "";
		colHDR[11] = G.gs("FCAT");
			colHDR[12] = "";
		colHDR[13] = G.gs("EA105");

		//Column Data Widths
		numCWD[0] = -99;
		numCWD[1] = 6;
			numCWD[2] = 1;
		numCWD[3] = 21;
			numCWD[4] = 1;
		numCWD[5] = 8;
			numCWD[6] = 1;
		numCWD[7] = 11;
			numCWD[8] = 1;
		numCWD[9] = 18;
			numCWD[10] = 1;
		numCWD[11] = 12;
			numCWD[12] = 1;
		numCWD[13] = 12;

		//Header row
		dtExp1 = new GTable(2,c);
		double[] colCWD = createTableHeader(dtExp1, colHDR, numCWD, font10B_);
		colCnt = colCWD.length;

		//Expense/Itemization lines
		dtExp1s = new GTable[totCount];
		for (e=0; e<countP_; e++) {
			//Get the expenses/item from main row(s)
			exp_ = theExp_.getRow(e);

			//Is it Itemized?
			theItm_ = exp_.getRow(46);
			expItmCnt_ = theItm_.count();

			//this is the expense line itself and is not part of a header
			dtExp1s[z] = new GTable(1,colCnt);
			dtExp1s[z].setColWidth(colCWD);
			dtExp1s[z].setRowDepth(new double[] { 1 });
			printExpDataLine(z, dtExp1s[z], expDAT, expTYPE, exp_, expItmCnt_ == 0 ? font10P_ : font10B_);
			if (expItmCnt_ != 0) {
				for (i=0;  i<expItmCnt_; i++) {
					expItm_ = theItm_.getRow(i);
					z++;
					//this is the itemized line for the expense
					dtExp1s[z] = new GTable(1,colCnt);
					dtExp1s[z].setColWidth(colCWD);
					dtExp1s[z].setRowDepth(new double[] { 1 });
					printExpDataLine(z, dtExp1s[z], expDAT, expTYPE, expItm_, font10PI_, true);
				}
				z++;
			} else {
				z++;
			}
		}
	}

	private void createDetailExpense() {
		// expPrt_ holds the detail rows getExpenseData collected from each expense type's
		// TeaExpBase; each becomes one unpaged table.
		int detailCnt = expPrt_.count();
		if (detailCnt == 0) return;
		int totCnt=0, datCnt=0;
		int z=0;
		int i=0;
		dtExps = new GTable[detailCnt];
		haveDet_=true;
		String detHdr		= "";
		double[] r			= null;
		String[] l 			= null;
		String[] t 			= null;
		double	col1		= 1;
		double	col2		= 1;
		double	col3		= 1;
		double colmax		= 94;

		String label		= "";
		String data			= "";
		for (int d=0; d<detailCnt; d++) {
			//Get the detail row if Exist
			expDetail_	= expPrt_.getRow(d);
			detHdr		= expDetail_.getText(0); 
			printDetail_		= (String[][])expDetail_.getObject(1);
			datCnt		= printDetail_.length;
			totCnt		= datCnt+1;

			r = new double[totCnt];
			l = new String[totCnt];
			t = new String[totCnt];
			r[0] = 1;
			l[0] = detHdr;
			t[0] = " ";

			dtExps[d] = new GTable(totCnt, 3);
			dtExps[d].setColWidth(new double[] { col1, col2, col3 });

			for (i=0; i<datCnt; i++) {
				r[i+1] = 1;
				l[i+1] = printDetail_[i][0].trim().equals("") ? "" : printDetail_[i][0] + ":";
				t[i+1] = printDetail_[i][1];
			}

			// Column 1: widen until each label fits on one line
			for (i=1; i<totCnt; i++) {
				for (z=7; ; z++) {
					double lines = calcLineDepth(font12P_, dtExps[d], z, l[i]);
					if (lines==1) {
						col1 = Math.max(col1, z);
						col3 = colmax - (col1+col2);
						break;
					}
				}
			}

			for (i=1; i<totCnt; i++) {
				double lines = calcLineDepth(font12P_, dtExps[d], col3, t[i]);
				r[i] = Math.max(lines, r[i]);
			}

			//Columns all figured, assign to table
			dtExps[d].setColWidth(new double[] { col1, col2, col3 });
			dtExps[d].setRowDepth(r);
			dtExps[d].setBackground(!fPrint_ ? COLOR_LTGRAY : COLOR_WHITE);	
			dtExps[d].setAlign(2,2);
			dtExps[d].setFont(HDR_FONT);
			dtExps[d].cellWD(1,1,-99,1);
			dtExps[d].cellRef(1,1,1,1);

			//Assign Data
			for (i=2; i<=totCnt; i++) {
				colorPrintLine(dtExps[d], i % 2 == 0, i,i, 1,3);
				dtExps[d].setAlign(1,3);
				dtExps[d].setFont(font10B_);
				dtExps[d].cellRef(i,i,1,1);
				dtExps[d].setFont(font10P_);
				dtExps[d].setAlign(0,3);
				dtExps[d].cellRef(i,i,3,3);
			}
			dtExps[d].cellData(1,totCnt,1,1,l);
			dtExps[d].cellData(1,totCnt,3,3,t);
		}
	}

	private void createDetailInfo() {
		GRow detPrt_		= new GRow("DETAILINFO");
		// Same flow as createSummaryInfo, but entries come from PRTDETINF and the tables go to
		// dtInfs.
		String[] pgmObj_	= G.vars.getArray("PRTDETINF");
		GRow detDetail_		= null;

		//Run programs to get additional information
		for (int p=0; p<pgmObj_.length; p++) {
			String[] pgmHdr = GUtil.getTokens(pgmObj_[p],'~');
			pgmDetails = loadAndRun(pgmHdr[0]);
			if (pgmDetails==null || pgmDetails.length==0) continue;
			detDetail_ = new GRow();
			detDetail_.setText(0,pgmHdr[1]);
			detDetail_.setObject(1,pgmDetails);
			detPrt_.addRow(detDetail_);
		}

		int detailCnt = detPrt_.count();
		if (detailCnt == 0) return;
		int tblCnt = 0;
		for (int d=0; d<detailCnt; d++) {
			String[][] sa = (String[][])detPrt_.getRow(d).getObject(1);
			tblCnt += Math.ceil(sa.length/(double)pageRowCnt_);
		}

		int totCnt=0, datCnt=0;
		int z=0;
		int i=0;
		dtInfs = new GTable[tblCnt];
		haveDet_=true;
		String detHdr		= "";
		double[] r 			= null;
		String[] l 			= null;
		String[] t 			= null;
		double	col1		= 1;
		double	col2		= 1;
		double	col3		= 1;
		double colmax		= 94;
		String label		= "";
		String data			= "";
		tblCnt				= 0;

		for (int d=0; d<detailCnt; d++) {
			//Get the detail row if Exist
			detDetail_	= detPrt_.getRow(d);
			detHdr		= detDetail_.getText(0); 
			printDetail_		= (String[][])detDetail_.getObject(1);
			datCnt		= printDetail_.length;
			totCnt		= datCnt+1;
			int sRow=0;
			int eRow=0;
			int lCnt=0;

			for (int q=0; q<Math.ceil(datCnt/(double)pageRowCnt_); q++) {
				sRow = q*pageRowCnt_;
				lCnt = Math.min(pageRowCnt_,datCnt-q*pageRowCnt_);
				eRow = sRow+lCnt-1;
				totCnt = lCnt+1;

				r = new double[totCnt];
				l = new String[totCnt];
				t = new String[totCnt];
				r[0] = 1;
				l[0] = detHdr;
				t[0] = " ";

				for (i=0; i<lCnt; i++) {
					r[i+1] = 1;
					l[i+1] = printDetail_[sRow+i][0].trim().equals("") ? "" : printDetail_[sRow+i][0] + ":";
					t[i+1] = printDetail_[sRow+i][1];
				}

				// create table and assign
				dtInfs[tblCnt] = new GTable(totCnt,3);
				dtInfs[tblCnt].setColWidth(new double[] { col1, col2, col3 });

				// Column 1: widen until each label fits on one line
				for (i=1; i<totCnt; i++) {
					for (z=7; ; z++) {
						double lines = calcLineDepth(font12P_, dtInfs[tblCnt], z, l[i]);
						if (lines==1) {
							col1 = Math.max(col1, z);
							col3 = colmax - (col1+col2);
							break;
						}
					}
				}

				for (i=1; i<totCnt; i++) {
					double lines = calcLineDepth(font12P_, dtInfs[tblCnt], col3, t[i]);
					r[i] = Math.max(lines, r[i]);
				}

				//Columns all figured, assign to table
				dtInfs[tblCnt].setColWidth(new double[] { col1, col2, col3 });
				dtInfs[tblCnt].setRowDepth(r);
				dtInfs[tblCnt].setBackground(!fPrint_ ? COLOR_LTGRAY : COLOR_WHITE);	
				dtInfs[tblCnt].setAlign(2,2);
				dtInfs[tblCnt].setFont(HDR_FONT);
				dtInfs[tblCnt].cellWD(1,1,-99,1);
				dtInfs[tblCnt].cellRef(1,1,1,1);

				//Assign Data
				for (i=2; i<=totCnt; i++) {
					colorPrintLine(dtInfs[tblCnt], i % 2 == 0, i,i, 1,3);
					dtInfs[tblCnt].setAlign(1,3);
					dtInfs[tblCnt].setFont(font10B_);
					dtInfs[tblCnt].cellRef(i,i,1,1);
					dtInfs[tblCnt].setFont(font10P_);
					dtInfs[tblCnt].setAlign(0,3);
					dtInfs[tblCnt].cellRef(i,i,3,3);
				}
				dtInfs[tblCnt].cellData(1,totCnt,1,1,l);
				dtInfs[tblCnt].cellData(1,totCnt,3,3,t);
				tblCnt++;
			}
		}
	}
	private void createSummarySubt() {
		int x=1;
		int y=0;
		int z=0;
		if (!gotSubTots) return;
		double col1		= 1;
		double col2		= 1;
		double col3		= 1;
		double colmax		= 94;
		int subCnt=0,subTotCnt=0;
		// Only categories with a nonzero total get a row. Example: totals 10, 0 and 5 give a title
		// row plus two rows.
		for (int i=0; i<catSubExp.length; i++) {
			if (catSubTots[i]!=0) subCnt++;
		}
		if (subCnt==0) return;
		subTotCnt = subCnt + x;
		double[] r = new double[subTotCnt];
		String[] l = new String[subTotCnt];
		String[] t = new String[subTotCnt];
		r[0] = 1;
		l[0] = G.gs("EA94");
		t[0] = " ";
		for (int i=0; i<catSubExp.length; i++) {
			if (catSubTots[i]!=0) {
				r[y+x] = 1;
				l[y+x] = catSubDesc[i];
				t[y+x] = G.format(catSubTots[i]);
				y++;
			}
		}

		subTots = new GTable(subTotCnt,3);
		subTots.setColWidth(new double[] { col1, col2, col3 });

		// Column 1: widen until each label fits on one line
		for (int i=1; i<subTotCnt; i++) {
			for (z=7; ; z++) {
				double lines = calcLineDepth(font12P_, subTots, z, l[i]);
				if (lines==1) {
					col1 = Math.max(col1, z);
					col3 = colmax - (col1+col2);
					break;
				}
			}
		}

		for (int i=1; i<subTotCnt; i++) {
			double lines = calcLineDepth(font12P_, subTots, col3, t[i]);
			r[i] = Math.max(lines, r[i]);
		}

		//Columns all figured, assign to table
		subTots.setColWidth(new double[] { col1, col2, col3 });
		subTots.setRowDepth(r);
		subTots.setBackground(!fPrint_ ? COLOR_LTGRAY : COLOR_WHITE);	
		subTots.setAlign(2,2);
		subTots.setFont(HDR_FONT);
		subTots.cellWD(1,1,-99,1);
		subTots.cellRef(1,1,1,1);
		for (int i=2; i<=subTotCnt; i++) {
			colorPrintLine(subTots, i % 2 == 0, i,i, 1,3);
			subTots.setAlign(1,3);
			subTots.setFont(font10B_);
			subTots.cellRef(i,i,1,1);
			subTots.setFont(font10P_);
			subTots.setAlign(0,3);
			subTots.cellRef(i,i,3,3);
		}
		subTots.cellData(1,subTotCnt,1,1,l);
		subTots.cellData(1,subTotCnt,3,3,t);
	}

// Returns the first child row whose text field 1 equals s
	private GRow find(GRow dr, String s) {
		GRow dr2 = null;
		// Returns null when no child row matches or dr has no children.
		for (int i=0; i<dr.count(); i++) {
			dr2 = dr.getRow(i);
			if (dr2.getText(1).equals(s)) return dr2;
		}
		return null;
	}

// Given a code return its MF2 meal allowance value, or -1 if the code was not found
	public static double getMeal(String code) {
		GRow grList = G.getList("MF2");
		int count = grList.count();
		for (int i=0; i<count; i++) {
			GRow gr = grList.getRow(i);
			// The first matching code wins; the value is the row's second text converted with
			// str2num.
			if (gr.getText(0).equals(code))
				return GUtil.str2num(gr.getText(1));
		}
		return -1;
	}

	//get subtotal categories and set up arrays of categories and descriptions
	public void loadExpSubTotals() {
		int i=0,catLen=0;
		// Subtotal codes are '~'-separated. A code with no TccBase.exp entry keeps a null
		// description. An empty list returns before gotSubTots is touched.
		catSubExp = GUtil.getTokens(G.vars.getText("PRTDETSUBTOT"), '~');
		catLen = catSubExp.length;
		if (catLen == 0) return;
		gotSubTots = true;
		catSubDesc = new String[catLen];
		catSubTots = new double[catLen];
		for (i=0; i<catLen; i++) {
			TccExp te = TccBase.exp.get(catSubExp[i]);
			if (te != null) catSubDesc[i] = te.getDescription();
			catSubTots[i] = 0;
		}
	}

	public void calcSubTotals(GRow dr) {
		int i=0,catLen=0;
		String expCode = dr.getText(0);
		// Adds the row's field 3 to every category slot whose code matches the row's field 0.
		for (i=0; i<catSubExp.length; i++) { //load totals matching
			if (expCode.equals(catSubExp[i]))
				catSubTots[i] += dr.getNumber(3);
		}
	}

	public void print() {
		int maxLen=0;
		int startBar	=	0;
		// Lines are counted from the section start: bar at 0, address and summary at 7, directions
		// one line below the taller of those two. Example: trAddrSumCnt_ = 10 puts directions at
		// 18.
		int startHdr	=	startBar+7;
		int startPrt	=	startHdr+3;
		int startDir	=	(startHdr+trAddrSumCnt_+1);
		boolean newPage	=	false;

		PrintJob.setPageDepth(60);
		PrintJob.setTopMargin(0);
		PrintJob.setBottomMargin(0);
		PrintJob.setHeading(heading);
		PrintJob.setFooting(footing);

//SUM1: TRANSACTION COVER
		if (printOpt==1 || printOpt==2 || printOpt==3) {

		// Place holder for heading background and border
			PrintJob.skipLines(-99);
			PrintJob.setHeading(heading);
			// The heading text is the report title and the section title joined by "|", and it is
			// reset at the start of each section.
			heading.cellData(1,1,1,1,new String[] { prtHeading+"|"+G.gs("TP1") }); // REPORT TITLE
			PrintJob.skipLines(1);
			blank.draw();
			PrintJob.indent(7);

		// Row 1 - Barcode/Title
			PrintJob.skipLines(-99);
			PrintJob.skipLines(startBar);
		// Print Claim Title and Number
			trBarT.draw();
			trBar.draw();
			// tab over
			PrintJob.indent(2);

		// Row 2
			PrintJob.skipLines(-99);
			PrintJob.skipLines(startHdr);
		// Print the Address Information Table
			trAddr.draw();

		// Row 2
			PrintJob.skipLines(-99);
			PrintJob.skipLines(startHdr);
			// tab over to the second column
			PrintJob.indent(49);
		// Print the Summary Table
			if (trSumm != null) trSumm.draw();

		// Row 3
			PrintJob.skipLines(-99);
			PrintJob.skipLines(startDir);
			// tab over one
			PrintJob.indent(1);

		// heading for the directions
			if (trDirHdr != null) trDirHdr.draw();

		// Next Line
			PrintJob.skipLines(1);
		// Print directions
			if (trDirs != null)
			for (int i=0; i<trDirs.length; i++) {
				trDirs[i].draw();
				PrintJob.skipLines(0);
			}
			PrintJob.skipLines(1);

			if ( trRec != null ) trRec.draw();
			PrintJob.skipLines(0);
		// Print Receipt Lines
			if ( trRecs != null )
				for (int i=0; i<trRecs.length; i++)
					if ( trRecs[i] != null ) {
						trRecs[i].draw();
						PrintJob.skipLines(0);
					}
			// Marks that a section was printed, so the next section starts on a new page;
			// exceptions from newPage are ignored.
			newPage = true;
		}

//SUM2: SUMMARY
		if (printOpt==2 || printOpt==3 || printOpt==4 || printOpt==5) {
			PrintJob.skipLines(-99);
			PrintJob.setHeading(heading);
			heading.cellData(1,1,1,1,new String[] { prtHeading+"|"+G.gs("EA65") }); // REPORT TITLE
			try {
				if (newPage) PrintJob.newPage();
			} catch (Exception e23) {
				//NOTHING
			}
			// tab over one
			PrintJob.indent(1);
			// Print the General Summary Table
			if (smGen != null) smGen.draw();

			// Line 1
			PrintJob.skipLines(-99);
			// tab over to the second column
			PrintJob.indent(49);
			// Print the Total Summary Table
			if (smTot != null) smTot.draw();
			PrintJob.indent(1);
			// Next Line
			PrintJob.skipLines(1);
			// Print the Expense Summary
			if ( smExp1 != null ) smExp1.draw();
			PrintJob.skipLines(0);
			if ( smExp1s != null )
				for (int i=0; i<smExp1s.length; i++) {
					smExp1s[i].draw();
					PrintJob.skipLines(0);
				}
			if ( smTax1 != null ) {
				PrintJob.skipLines(1);
				smTax1.draw();
			}
			PrintJob.skipLines(0);
			if ( smTax1s != null )
				for (int i=0; i<smTax1s.length; i++) {
					if ( smTax1s[i] != null ) {
						smTax1s[i].draw();
						PrintJob.skipLines(0);
					}
				}
			if ( subTots != null ) {
				PrintJob.skipLines(1);
				subTots.draw();
			}
			if ( smInfs != null ) {
				PrintJob.skipLines(1);
				for (int i=0; i<smInfs.length; i++) {
					smInfs[i].draw();
					PrintJob.skipLines(1);
				}
			}
			newPage = true;
		}

//SUM3: DETAIL
		if (haveDet_) if (printOpt==3 || printOpt==5) {
			PrintJob.skipLines(-99);
			PrintJob.setHeading(heading);
			heading.cellData(1,1,1,1,new String[] { prtHeading+"|"+G.gs("EA66") }); // REPORT TITLE
			try {
				if (newPage) PrintJob.newPage();
			} catch (Exception e222) {
				//NOTHING
			}
			// Print the Expense SummaryTables if present
			if ( dtExp1 != null )    	dtExp1.draw();
			PrintJob.skipLines(0);
			if ( dtExp1s != null ) {
				for (int i=0; i<dtExp1s.length; i++) {
					dtExp1s[i].draw();
					PrintJob.skipLines(0);
				}
				PrintJob.skipLines(1);
			}
			// Print the Expense Details Table if present
			if ( dtExps != null ) {
				for (int i=0; i<dtExps.length; i++) {
					dtExps[i].draw();
					PrintJob.skipLines(1);
				}
			}
			// Print the Information Details Table if present
			if ( dtInfs != null ) {
				for (int i=0; i<dtInfs.length; i++) {
					dtInfs[i].draw();
					PrintJob.skipLines(1);
				}
			}
		}

		PrintJob.end();
	}


	private void getExpenseData() {
		// Subtotal arrays must exist before createSummaryExp calls calcSubTotals.
		loadExpSubTotals();
		int i, advCnt=0;
		expPrt_ = new GRow("PRTDETAIL");
		// Sorts the EXP rows on field 2 before any index is taken, so trrIndex and advIndex refer
		// to positions in sorted order.
		theExp_.sort(2,true);
		sprFoot = new GTable(1, 1);
		sprFoot.setColWidth(new double[] { 50 });
		sprFoot.setFont(font12BI_);
		sprFoot.setOutline(0);
		sprFoot.cellRef(1,1);
		sprFoot.cellData(1,1, G.gs("NCD"));

		//Index all Advances entries
		for (i=0; i<countP_; i++) {
			exp_ = theExp_.getRow(i);
			vatRow_ = exp_.getRow(103);
			if (vatRow_.count() > 0) {
				gotTax = true;
				add2taxes(taxes_, exp_);
			}
			String cty = exp_.getText(32).trim();
			fInter|=cty.length()>0 && !exp_.getText(32).equals(uscode);
			// An expense flagged YES in field 16 is listed directly among the receipts; advances
			// and ADC expenses are instead looked at item by item.
			if (exp_.getText(16)
				.equalsIgnoreCase(GUtil.YES)) {
				trrIndex[trrCount] = i;
				advIndex[i] = new int[1];
				advIndex[i][0] = -1;
				trrCount++;
			} else {
				if (TccBase.isAdvance(exp_.getText(0)) || exp_.getText(0).equals("ADC")) {
					advCnt = 0;
					GRow itm = exp_.getRow(46);
					int count1 = itm.count();
					advIndex[i] = new int[count1+1];
					advIndex[i][0] = i;
					GRow dr;
					// Example: an advance with items flagged YES, NO, YES gets {i, 0, -1, 2}, and
					// advCount rises by 2.
					for (int j=0; j<count1; j++) {
						dr = itm.getRow(j);
						if (dr.getText(16)
							.equals(GUtil.YES)) {
							advIndex[i][j+1] = j;
							advCnt++;
							advCount++;
						} else {
							advIndex[i][j+1] = -1;
							advCnt++;
						}
					}
				}
			}
			//Get expense detail information
			expCodeP_ = exp_.getText(0);
			// The TeaExpBase for a code is found once through the class named in its TccBase.exp
			// entry, loaded from exc.tea, and cached in expObj_.
			teEB = (TeaExpBase) expObj_.get(expCodeP_);
			if (teEB == null) {
				TccExp te = TccBase.exp.get(expCodeP_);
				if (te != null) {
					String s = te.getObject();
					teEB = (TeaExpBase) TccBase.loadObject("exc.tea."+s);
					if (teEB != null) expObj_.put(expCodeP_, teEB);
				}
			}
			if (teEB != null) {
				printDetail_ = teEB.getPrintData(exp_);
				
				if (printDetail_ != null) {
					expDetail_ = new GRow();
					// The expense's field 1 becomes the block title. Items use the EA67 text
					// filled with the item's field 1 for both arguments.
					expDetail_.setText(0,exp_.getText(1));
					expDetail_.setObject(1,printDetail_);
					expPrt_.addRow(expDetail_);
				}
			}

			//Index all Itemization
			expItm_ = exp_.getRow(46);
			countC_ = expItm_.count();
			if (countC_>0) {
				// itmCount totals the items of every expense and sizes the per-line arrays of the
				// summary and detail tables.
				itmCount+=countC_;
				for (int j=0; j<countC_; j++) {
					expItmRow_ = expItm_.getRow(j);
					vatRow_ = expItmRow_.getRow(103);
					if (vatRow_.count() > 0) {
						gotTax = true;
						add2taxes(taxes_, expItmRow_);
					}
					//Get expense detail information
					expCodeC_ = expItmRow_.getText(0);
					teEB = (TeaExpBase) expObj_.get(expCodeC_);
					if (teEB == null) {
						TccExp te = TccBase.exp.get(expCodeC_);
						if (te != null) {
							String s = te.getObject();
							teEB = (TeaExpBase) TccBase.loadObject("exc.tea."+s);
							if (teEB != null) expObj_.put(expCodeC_, teEB);
						}
					}
					if (teEB != null) {
						printDetail_ = teEB.getPrintData(expItmRow_);
						if (printDetail_ != null) {
							String[]itmText = new String[] { expItmRow_.getText(1), expItmRow_.getText(1) };
							expDetail_ = new GRow();
							expDetail_.setText(0,G.gss("EA67",itmText));
							expDetail_.setObject(1,printDetail_);
							expPrt_.addRow(expDetail_);
						}
					}
				}
			}
		}
		// International only when the foreign option is on and some expense has a foreign country.
		fInterNat = fForeign && fInter;
	}

	private void printRecDataLine(int z, GTable tbLine,  int[] expDAT, int[] expTYPE,  GRow exp, Font expFont, int curIndex) {
		printRecDataLine( z, tbLine,  expDAT, expTYPE,  exp, expFont, false,curIndex);
	}

	private void printRecDataLine(int z, GTable tbLine,  int[] expDAT, int[] expTYPE,  GRow exp, Font expFont, boolean item,int curIndex) {
		int  colCnt	= expDAT.length;

		// Line z + 1 is shaded when z is odd, but only on screen; on paper it stays white.
		tbLine.setOutlineColor(z % 2 == 0 ? COLOR_WHITE : fPrint_ ? COLOR_LTGRAY : COLOR_LTBLU);
		tbLine.setOutline(0);
		tbLine.setBackground(z % 2 == 0 ? COLOR_WHITE : !fPrint_ ? COLOR_LTGRAY : COLOR_WHITE);	
		tbLine.setFont(expFont);
		tbLine.setWordWrap(true);
		tbLine.cellRef(1,1,1,colCnt);
		for (int cl=0; cl<colCnt; cl++) {
			if (expDAT[cl] == 0) continue;
			// -99 marks the line number column, written as z + 1 followed by ")".
			if (expDAT[cl] == -99) {
				tbLine.setAlign(1,3);
				tbLine.cellRef(1,1,cl+1,cl+1);
				tbLine.cellData(1,cl+1, GUtil.format(z+1,0)+")");
				continue;
			}
			if (expTYPE[cl]==DATE) {
				String dte = WCDate.getMDY(exp.getNumber(expDAT[cl]));
				tbLine.setAlign(0,3);
				tbLine.cellRef(1,1,cl+1,cl+1);
				tbLine.cellData(1,cl+1,dte);
			} else if (expTYPE[cl]==NUMBER) {
				tbLine.setAlign(1,3);
				tbLine.cellRef(1,1,cl+1,cl+1);
				tbLine.cellData(1,cl+1,G.format(exp.getNumber(expDAT[cl])));
			} else if (expTYPE[cl]==CURRENCY) {
				tbLine.setAlign(1,3);
				tbLine.cellRef(1,1,cl+1,cl+1);
				// curIndex names the field with the currency code: 5 for receipt rows, 25 for
				// expense rows.
				tbLine.cellData(1,cl+1,G.formatC(exp.getNumber(expDAT[cl]), exp.getText(curIndex), true));
			} else if (expTYPE[cl]==DESCR) {
				String desc = (item ? "   " : "") + exp.getText(expDAT[cl]).trim();
				tbLine.setAlign(0,3);
				tbLine.cellRef(1,1,cl+1,cl+1);
				tbLine.cellData(1,cl+1,desc);
			} else if (expTYPE[cl]==YESNO) {
				tbLine.setAlign(0,3);
				tbLine.cellRef(1,1,cl+1,cl+1);
				tbLine.cellData(1,cl+1,GYesNo.translateOut(exp.getText(expDAT[cl]).trim()));
			} else {
				tbLine.setAlign(0,3);
				tbLine.cellRef(1,1,cl+1,cl+1);
				tbLine.cellData(1,cl+1,exp.getText(expDAT[cl]).trim());
			}
		}
	}

	private void colorPrintLine(GTable prtTbl, boolean sw, int startLine, int endLine,  int startCol, int endCol) {
		// sw true gives white; false gives gray on screen and white on paper. The outline gets the
		// same color, so cell borders do not show.
		prtTbl.setBackground(sw ? COLOR_WHITE : !fPrint_ ? COLOR_LTGRAY : COLOR_WHITE);	
		prtTbl.setOutlineColor(sw ? COLOR_WHITE  : !fPrint_ ? COLOR_LTGRAY : COLOR_WHITE);	
		prtTbl.setOutline(0);
		prtTbl.cellRef(startLine,endLine,startCol,endCol);
	}

	private void printExpDataLine(int z, GTable tbLine,  int[] expDAT, int[] expTYPE,  GRow exp, Font expFont) {
		printExpDataLine( z,  tbLine,  expDAT,  expTYPE,  exp,  expFont, false);
	}

	private void printExpDataLine(int z, GTable tbLine,  int[] expDAT, int[] expTYPE,  GRow exp, Font expFont, boolean item) {
		String acctName = "";
		String nore 	= "";
		int  colCnt		= expDAT.length;
		boolean gotVAT=false;
		boolean gotGST=false;
		boolean gotHST=false;
		boolean gotPST=false;
		boolean gotGSX=false;
		boolean gotQST=false;
		boolean gotINV=false;
		boolean prtTAX=false;

		tbLine.setOutlineColor(z % 2 == 0 ? COLOR_WHITE : fPrint_ ? COLOR_LTGRAY : COLOR_LTBLU);
		tbLine.setOutline(0);
		tbLine.setBackground(z % 2 == 0 ? COLOR_WHITE : !fPrint_ ? COLOR_LTGRAY : COLOR_WHITE);	
		tbLine.setFont(expFont);
		// Expense lines never wrap, unlike receipt lines, which is why their depth stays 1.
		tbLine.setWordWrap(false);
		tbLine.cellRef(1,1,1,colCnt);
		boolean parDone=false;
		for (int cl=0; cl<colCnt; cl++) {
			if (expDAT[cl] == 0) continue;

			if (expTYPE[cl]==TAX) {
				GRow vatRow = exp.getRow(103);
				int count=vatRow.count();

				// With no tax rows, a single TOT entry carrying field 85 is made up; parDone keeps
				// this to once per line even though there are three TAX columns.
				if (count == 0 && !parDone) {// if vat count == 0 then add a fake vat
					vatRow=new GRow();
					vatRow.addRow(new GRow());
					vatRow.getRow(0).setText(0,"TOT");
					vatRow.getRow(0).setText(1,"");
					vatRow.getRow(0).setNumber(8, exp.getNumber(85));
					count=1;
					prtTAX=true;
					parDone=true;
				}
				for (int i=0; i<count; i++) {
					GRow vatDetail = vatRow.getRow(i);
					String desc = vatDetail.getText(0);

					// each tax type is printed only once per line
					if (desc.equalsIgnoreCase("VAT") && !gotVAT) {
						gotVAT=true;
						prtTAX=true;
					}
					if (desc.equalsIgnoreCase("GST") && !gotGST) {
						gotGST=true;
						prtTAX=true;
					}
					if (desc.equalsIgnoreCase("HST") && !gotHST) {
						gotHST=true;
						prtTAX=true;
					}
					if (desc.equalsIgnoreCase("PST") && !gotPST) {
						gotPST=true;
						prtTAX=true;
					}
					if (desc.equalsIgnoreCase("GSX") && !gotGSX) {
						gotGSX=true;
						prtTAX=true;
					}
					if (desc.equalsIgnoreCase("QST") && !gotQST) {
						gotQST=true;
						prtTAX=true;
					}
					if (desc.equalsIgnoreCase("INV") && !gotINV) {
						gotINV=true;
						prtTAX=true;
					}
					if (prtTAX) {
						prtTAX=false;
						String vatTypeAmt;
						// Entries with a text 1 print as "(text) amount"; all amounts use the
						// currency code in field 25.
						if (vatDetail.getText(1).equals(""))
							vatTypeAmt = G.formatC(vatDetail.getNumber(8), exp.getText(25));
						else
							vatTypeAmt = "("+vatDetail.getText(1)+") "+G.formatC(vatDetail.getNumber(8), exp.getText(25));
						tbLine.setAlign(1,3);
						int index = cl + 2*i + 1;
						tbLine.cellRef(1,1,index,index);
						tbLine.cellData(1,index,vatTypeAmt);
					}
				}
			} else {
				if (expTYPE[cl]==DATE) {
					String dte = WCDate.getMDY(exp.getNumber(expDAT[cl]));
					tbLine.setAlign(0,3);
					tbLine.cellRef(1,1,cl+1,cl+1);
					tbLine.cellData(1,cl+1,dte);
				} else if (expTYPE[cl]==CURRENCY) {
					tbLine.setAlign(1,3);
					tbLine.cellRef(1,1,cl+1,cl+1);
					tbLine.cellData(1,cl+1,G.formatC(exp.getNumber(expDAT[cl]), exp.getText(25)));
				} else if (expTYPE[cl]==NUMBER) {
					tbLine.setAlign(1,3);
					tbLine.cellRef(1,1,cl+1,cl+1);
					tbLine.cellData(1,cl+1,G.format(exp.getNumber(expDAT[cl])));
				} else if (expTYPE[cl]==DESCR) {
					String desc = (item ? "     " : "") + exp.getText(expDAT[cl]).trim();
					tbLine.setAlign(0,3);
					tbLine.cellRef(1,1,cl+1,cl+1);
					tbLine.cellData(1,cl+1,desc);
				} else if (expTYPE[cl]==ACCT) {
					nore = exp.getText(13);
					acctName = exp.getText(expDAT[cl]);
					// Empty account shows the configured default. A NORE value in field 13 blanks
					// it, and so does accounting other than EXPENSE; each later rule overrides the
					// earlier ones.
					acctName = acctName.equals("") && !defAcctTxt.equals("") ? defAcctTxt : acctName;
					acctName = (nore.equals("NORE") ? "" : acctName);
					acctName = (!fAccounting.equals("EXPENSE") ? "" : acctName);
					tbLine.setAlign(0,3);
					tbLine.cellRef(1,1,cl+1,cl+1);
					tbLine.cellData(1,cl+1,acctName);
				} else if (expTYPE[cl]==YESNO) {
					tbLine.setAlign(0,3);
					tbLine.cellRef(1,1,cl+1,cl+1);
					tbLine.cellData(1,cl+1,GYesNo.translateOut(exp.getText(expDAT[cl]).trim()));
				} else {
					tbLine.setAlign(0,3);
					tbLine.cellRef(1,1,cl+1,cl+1);
					tbLine.cellData(1,cl+1,exp.getText(expDAT[cl]).trim());
				}
			}
		}
	}

	private double[] createTableHeader(GTable tmpTBL, String[] tmpHDR, double[] tmpCWD) {
		return createTableHeader(tmpTBL, tmpHDR, tmpCWD, HDR_FONT);
	}

	private double[] createTableHeader(GTable tmpTBL, String[] tmpHDR, double[] tmpCWD, Font tmpFont) {
		int colCount=tmpHDR.length;
		int mod=0;
		double addOne=0;

		// Column widths are tmpCWD[1..], e.g. {5, 1, 7, 1, 28, 1, 13, 1, 37} for receipts. The
		// same array is returned so each line table gets the header's widths.
		double[] colWD = new double[colCount-1];
		for (int c=1; c<colCount; c++) colWD[c-1] = tmpCWD[c];
		tmpTBL.setColWidth(colWD);

		//Draw the table header first
		tmpTBL.setBackground(!fPrint_ ? COLOR_LTGRAY : COLOR_WHITE);	
		tmpTBL.setAlign(2,2);
		tmpTBL.setFont(HDR_FONT);
		tmpTBL.cellWD(1,1,tmpCWD[0],1);
		tmpTBL.cellRef(1,1,1,1);
		tmpTBL.cellData(1,1,tmpHDR[0]);

		//Set up the column headings
		for (int c=1; c<colCount; c++) {
			addOne = c!=colCount-1 ? 1 : 0;
			mod = c % 2;
			switch (mod) {
				case 0:
					tmpTBL.setBackground(Color.white);
					tmpTBL.setOutline(0);
					tmpTBL.setFont(tmpFont);
					tmpTBL.cellRef(2,2,c,c);
					tmpTBL.cellData(2,c,tmpHDR[c]);
					break;
				default:
					tmpTBL.setBackground(!fPrint_ ? COLOR_LTGRAY : COLOR_WHITE);	
					tmpTBL.setOutline(15);
					tmpTBL.setFont(tmpFont);
					tmpTBL.cellWD(2,c,tmpCWD[c]+addOne,1);
					tmpTBL.cellRef(2,2,c,c);
					tmpTBL.cellData(2,c, tmpHDR[c]);
					break;
			}
		}
		tmpTBL.setBackground(Color.white);
		tmpTBL.setOutline(0);
		tmpTBL.setUnderline(false);
		return colWD;
	}

	private double calcLineDepth(Font pFont, GTable gTable, double colWidth, String lineText) {
		double charw	= PrintJob.getCharWidth();
		int pixLen		= 0;
		int charLen		= 0;
		int k			= 0;
		int sk			= 0;
		String temp		= " ";
		String temp2	= " ";

		fontMetric_		= GUtil.getFontMetrics(pFont);
		double depth	= 1; //one line depth

		boolean wrapped = false;
		if (lineText ==null) return depth;
		pixLen			= fontMetric_.stringWidth(lineText);
		// charw becomes the pixel width of the column less two units, times the table zoom. Depth
		// is text pixels divided by that width, rounded up, with a minimum of 1. Example: 650
		// pixels in 300 gives 3.
		charw			= PrintJob.getCharWidth() * ( (colWidth-2) * gTable.zoom_ );
		pixLen			= fontMetric_.stringWidth(lineText);
		depth			= GUtil.str2num(GUtil.format((int)Math.ceil(pixLen/charw),0));
		depth			= depth==0 ? depth + 1 : depth;
		return depth;
	}

	private String[][] loadAndRun(String pgmHdr) {
		String[][] pDet = null;
		try {
			// Loads a class by name from exc.tea. If it loads as null or is not a TccPrintInt, a
			// message is printed and null is returned, which callers skip.
			theObj_ = (TccPrintInt) TccBase.loadObject("exc.tea."+pgmHdr);
			if (theObj_ == null)
				System.out.println("TeaPrint: Unable to load Object (" + pgmHdr + ")");
				else
			pDet = theObj_.getPrintData();
		} catch (ClassCastException e) {
			System.out.println("TeaPrint: TccPrintInt Interface not implemented in (" + pgmHdr + ")");
		}
		return pDet;
	}

	// Removes entries with a "0" row depth from Summary displays
	private String[][] trimArray(String[][] chkArr) {
		int y=0;
		// Counts kept rows first so the result can be sized exactly, then copies references to
		// them. Example: depths "1", "0", "2" keep two rows.
		for (int i=0; i<chkArr.length; i++)
			if (!chkArr[i][0].equals("0") ) y++;
		String[][] newArr = new String[y][3];
		y=0;
		for (int i=0; i<chkArr.length; i++)
			if (!chkArr[i][0].equals("0")) {
				newArr[y]=chkArr[i];
				y++;
			}
		return newArr;
	}
	private void add2taxes(GVector taxes, GRow exp) {
		String cty=exp.getText(32);
		boolean isDom=true;
		// Domestic when the country is blank or equals CTYID. The vector gets each of DOM and INT
		// at most once, so it never holds more than two entries.
		if (cty.length()>0 && !cty.equals(G.vars.getText("CTYID")))
			isDom=false;
		String s = isDom ? "DOM" : "INT";
		boolean found=false;
		for (int j=taxes.size()-1; j>=0 && found==false; j--) {
			String id = (String)taxes.elementAt(j);
			if (s.equals(id)) found=true;
		}
		if (!found) {
			taxes.addElement(s);
		}
	}
}
