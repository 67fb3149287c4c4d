/*
 * Expense entry panel that binds a fixed set of entry fields to the columns of one data row,
 * drExp, and hands that row to a per-type child object, opexp, for specialised checks and layout.
 * onStart builds every field once and sorts the fields into four corner groups. buildPanel
 * rebuilds the layout whenever the expense type changes. onOpen replays card rows stacked while
 * the panel was closed and loads the expense menu. onChange dispatches field and button messages,
 * runs validation through checkCommonFields and the rule checks, and pushes a copy of drExp into
 * the spreadsheet through addExpense. The flag fAddTrans_ decides between adding and updating, and
 * type_ (NORMAL, CARD, ITEMIZE, REVIEW) changes protection, buttons and which checks run.
 */
package exc.tea;

import exc.com.GRow;
import exc.com.GUtil;
import exc.com.GVector;
import exc.fe.FeProfile;
import exc.gx.G;
import exc.gx.GButton;
import exc.gx.GCombo;
import exc.gx.GComboMenu;
import exc.gx.GDate;
import exc.gx.GEntry;
import exc.gx.GExr;
import exc.gx.GNumCalc;
import exc.gx.GNumber;
import exc.gx.GPanel;
import exc.gx.GPicture;
import exc.gx.GSpreadInt;
import exc.gx.GText;
import exc.gx.GXItem;
import exc.gx.GYesNo;

import java.awt.Color;
import java.util.Hashtable;
import exc.fe.FePDA;
import exc.gx.GButtonGroup;
import exc.gx.GMenu;
import exc.gx.GMenuItem;
import exc.gx.GPopMenu;
import exc.gx.GTextMsg;
import exc.pd.TccPerDiem;

/**
 * Expense entry panel.
 */
public class TccExpense extends GPanel
{
  /** yes/no choice for menus */
  public static final String YESNO = GPanel.YES+GPanel.NO;
  /** normal type */
  public static final int NORMAL = 0;
  /** open card */
  public static final int CARD = 1;
  /** itemize */
  public static final int ITEMIZE = 2;
  /** review/itemize */
  public static final int REVIEW = 3;
  /** offset on the x axis */
  public static int col1 = 87;
  /** colume 1 width */
  public static final int cxcol1 = 180;
  /** offset on the x axis */
  public static int col2 = 356;
  /** colume 2 width */
  public static final int cxcol2 = 180;
  /** vertical spacing */
  public static final int CYSPACE = 1;
  /** margin */
  public static final int CYMARGIN = 3;
  /** number width */
  public static final int cxNumber = 120;
  /** yes-no width */
  public static final int cxYesNo = 57;
  /** number of additional rows */
  private int ADDROWS = 0;
  /** number of rows */
  private int ROWS = 11;
  /** number of status rows */
  private static int STROWS = 0;
  /** hashtable to hold the data panels */
  private Hashtable hashData_ = new Hashtable(40);
  /** hashtable to hold the single panels */
  private Hashtable hashPanel_ = new Hashtable(40);
  /** vector of expense objects */
  private GVector  expObjects_ = null;
  /** common fields excluding the number */
  private GVector   commonFields_   = null;
  /** common fields top left */
  protected GVector   commonFieldsTL_  = null;
  /** common fields top right */
  protected GVector   commonFieldsTR_  = null;
  /** common fields middle right */
  protected GVector   commonFieldsMR_  = null;
  /** common fields middle left */
  protected GVector   commonFieldsML_  = null;
  /** common fields bottom left */
  protected GVector   commonFieldsBL_  = null;
  /** common fields bottom right */
  protected GVector   commonFieldsBR_  = null;
  /** common fields middle left extra */
  protected GVector   commonFieldsMLX_  = null;
  /** common fields middle right extra */
  protected GVector   commonFieldsMRX_  = null;
  /** expense data row */
  protected GRow      drExp = null;
  /** flag set to false to prevent infinite recursion */
  private boolean      fRunSetCellData_   = true;
  /** true if adding transaction, false if editing */
  private boolean      fAddTrans_    = true;
  /** expense field */
  protected GComboMenu fExp = null;
  /** card picture (open cards) */
  private GPicture      fCardPic = null;
  /** date field */
  protected GDate       fDate = null;
  /** date text field */
  private GText         fDateText = null;
  /** amount field */
  protected GNumber     fAmt = null;
  /** us amount */
  protected GText       fUSAmt = null;
  /** actual vat calculation */
  protected GNumCalc    fVat = null;
  /** vat reset field */
  protected GText       fVatReset = null;
  /** vat percentage */
  protected GCombo      fVatPct = null;
  /** multiple taxes super button */
  protected GText       fMultTax = null;
  /** payment method field */
  protected GCombo      fPay = null;
  /** vendor field */
  protected GCombo      fVen = null;
  /** city field */
  protected TccCity       fCity = null;
  /** spouse amount */
  private GNumber       fSpouse = null;
  /** us spouse amount */
  private GText         fUSSpouse = null;
  /** reimbursable field */
  protected GYesNo        fRec = null;
  /** reimbursable explanation */
  protected GEntry        fRecWhy = null;
  /** vat recoverable */
  protected GYesNo		  fVatRec = null;
  /** vat number field */
  protected GEntry        fVatNum = null;
  /** reimbursable status field */
  protected GCombo        fReim = null;
  /** accounting category */
  protected GCombo        fAcct = null;
  /** account button */
  protected GButton    fAcctBut = null;
  /** category */
  protected GCombo      fCat = null;
  /** business purpose field */
  protected GEntry      fPurpose = null;
  /** country field of expense */
  protected GCombo      fCtry = null;
  /** exchange rate */
  protected GNumber      fRate = null;
  /** us amount text*/
  protected GText        fRateText = null;
  /** enter button */
  protected GButton    fEnter = null;
  /** add button */
  protected GButton    fAdd = null;
  /** note button */
  private GButton    fNote = null;
  /** cancel button */
  protected GButton    fCancel = null;
  /** delete button */
  protected GButton    fDelete = null;
  /** new button */
  protected GButton    fNew = null;
  /** floater picture */
  private GPicture    fPic = null;
  /** the spreadsheet */
  private GSpreadInt   spread = null;
  /** the expense table */
  private TeaExpBase   opexp = null;
  /** current expense object */
  protected TccExp currExpense_ = null;
  /** last expense object */
  private TccExp lastExp_ = null;
  /** last transaction type */
  private boolean lastType_ = false;
  /** the type of editing */
  protected int         type_ = NORMAL;
  /** return value */
  private boolean fBool_ = false;
  /** pointer to which fields on which line */
  protected static int[] line = new int[20];
  /** on or off */
  protected boolean[] ExpSelect = null;
  /** city changed */
  private boolean fCityChanged_ = false;
  /** vendor changed */
  private boolean fVendorChanged_ = false;
  /** date */
  private double stackDate_ = -1.0;
  /** the expense string */
  private GRow stackExp_ = null;
  /** stack */
  private GVector stacked_ = new GVector();
  /** the last standard expense */
  private String lastExpense_ = null;
  /** the last date */
  private double lastDate_ = 0.0;
  /** yes to pop the account note */
  private boolean fYes_ = true;
  /** spouse items */
  private GVector bottom_ = new GVector();
  /** child expenses */
  private static GVector childs_ = new GVector();
  /** whether to show the spouse item in normal expenses */
  private static boolean fSpouseItem_ = false;
  /** the expense spouse items get */
  private static String spouseExp_ = "";
  /** spouse on flag */
  private static boolean spouseOn_ = false;
  /** payment method list */
  private GRow pay_;
  /** reimbursable list */
  private GRow reim_;
  /** true to send negative expenses to the card selection box */
  private boolean neg2card_;
  /** vendor name */
  private String venname_ = null;
  /** category name */
  private String catname_ = null;
  /** reimbursable name */
  private String rename_ = null;
  /** payment method name */
  private String payname_ = null;
  /** if a reload is needed or not */
  protected boolean reload_;
  /** employee id */
  private String empid_;
  /** true to make the itemize line visible */
  private boolean fldvis_ = true;
  /** the home currency */
  private String homecur_ = null;
  /** the home currency code */
  protected String homecurc_ = null;
  /** the current item expense */
  private GRow itemexp_ = null;
  /** if creating */
  private boolean fCreating_;
  /** check amount */
  private boolean chkAmt_ = true;
  /** check rate */
  private boolean chkRate_ = true;
  /** check negative */
  private boolean chkNeg_ = true;
  /** saved expense buffer */
  private GRow saveExp_;
  /** vendor can save its action */
  private boolean venCanSave_;
  /** the expense string */
  private GRow theExp_ = null;
  /** the itemized surcharge object */
  private GRow grItem_ = null;
  /** no expense */
  private static final int NONE  = 0;
  /** a set expense */
  private static final int EXPYES   = 1;
  /** not a set expense */
  private static final int EXPNO   = 2;
  /** controls the room for the itemize and review buttons on the screen */
  public static boolean fItemShow_ = false;
  /** rate entry needs 6 decimal places */
  private static boolean fRate6_ = false;
  /** rate locked forcefully */
  private boolean fRateLock_ = false;
  /** rate lock for advances of a 'per diem' expense */
  private boolean fAdvRateLock_ = false;
  /** can update account information */
  private boolean canUpdate_ = false;
  /** advances */
  protected boolean fAdvance_ = false;
  /** constants for the fields */
  private static final int EXP    = 0;
  /**
   * Each of these constants indexes FIELDS, FLDVIS, FLD_ATT and attchg_ together. onStart fills
   * FIELDS 0 to 20 by incrementing a counter in exactly this order, and fills 21 to 25 by explicit
   * index. Adding or reordering a field there without changing these numbers would give fields the
   * wrong labels, tooltips and visibility flags.
   */
  private static final int DATE   = 1;
  private static final int AMT    = 2;
  private static final int REC    = 3;
  protected static final int CAT    = 4;
  private static final int PURPOSE= 5;
  private static final int PAY    = 6;
  private static final int VEN    = 7;
  protected static final int CITY   = 8;
  protected static final int ACCT = 9;
  private static final int CTRY   = 10;
  private static final int RATE   = 11;
  private static final int SPOUSE = 12;
  private static final int USSPOUSE = 13;
  private static final int RECWHY = 14;
  private static final int REIM   = 15;
  protected static final int ACCTBUT = 16;
  private static final int RATETEXT = 17;
  private static final int DATETEXT = 18;
  private static final int USAMT = 19;
  private static final int VAT = 20;
  private static final int VATREC = 21;
  private static final int VATNUM = 22;
  private static final int VATRESET = 23;
  private static final int MULTTAX = 24;
  private static final int VATPCT = 25;
  /** number of fields */
  protected static final int FLD_CNT = 26;
  /** the field attributes */
  private String[][] FLD_ATT = null;
  /** the fields */
  private GXItem[] FIELDS = new GXItem[FLD_CNT];
  /** field visibility */
  private boolean[] FLDVIS = new boolean[FLD_CNT];
  /** the no receipt limit */
  public static final double NO_REC_LIMIT = 9.99999999999999E12;
  /** field information */
  protected static final int[][] FLD_INFO =
  {
    {  1, 2, 1 },
    {  2, 4, 3 },
    {  3, 3, 2 },
    { 17, 4, 1 },
    { 33, 2, 1 },
    { 34, 2, 1 },
    { 20, 2, 1 },
    { 22, 2, 1 },
    { 30, 2, 1 },
    { 24, 2, 1 },
    { 26, 2, 1 },
    { 27, 3, 2 },
    {  7, 3, 2 },
    { -1, 2, 1 },
    { 41, 2, 1 },
    { 12, 2, 1 },
    { -1, 2, 1 },
    { -1, 2, 1 },
    { -1, 2, 1 },
    { -1, 2, 1 },
    { 85, 3, 2 }
  };
  /** list flag */
  protected boolean list_ = false;
  /** attributes of the fields */
  private boolean[] fAttChg_ = new boolean[2];
  /** attributes of the fields */
  private boolean[][] attchg_ = new boolean[2][FLD_CNT];
  /** the home rate */
  private double homerate_;
  /** US flag */
  private boolean us_;
  /** Euro rate */
  private double euro_;
  /** account object */
  private static TeaAccount acctObj_ = null;
  /** messaging */
  private int msg_ = 0;
  /** the panels */
  private GRow grExc_ = null;
  /** review/itemize button */
  private GButton fRev = null;
  /** new trigger flag */
  private boolean newtrg_ = true;
  /** the save locators */
  protected GVector[] savLocs_ = null;
  /** the save terr regs */
  protected boolean[] locReg_ = null;
  /** whether the term reg is a term frequency or not */
  protected boolean[] locRegInds_ = null;
  /** current values */
  protected boolean isFor_ = false;
  /** ITZ string */
  private String ITZ = G.gs("ITZ");
  /** IT1 string */
  private String IT1 = G.gs("IT1");
  /** all cards */
  private boolean flagC_ = false;
  /** set to true if an expense is removed */
  protected boolean wasRemoved_ = false;
  /** Status field */
  private GText fStatus = null;
  /** amount recoverable */
  private double amtrec_ = 0;
  /** amount itemized and recoverable */
  private double amtrecvat_ = 0;
  /** check vat each time */
  private boolean vatrec_ = false;
  /** check vat each time */
  private boolean vatnum_ = false;
  /** category name */
  private String namecat_ = null;
  /** icats string */
  private String icats_ = null;
  /** colors */
  private static Color[] statc_ = null;
  /** home exchange rate object */
  private GExr homeexr_ = null;
  /** home decimal */
  private static int       homedec_;
  /** request to pop the delete box */
  private boolean popdel_ = true;
  /** STG keys */
  private String popexc_ = null;
  /** the first display flag */
  private boolean firstDisplay_ = true;
  /** the first account flag */
  private boolean firstAcct_ = true;
  /** the save for itemize */
  private String saveC = "";
  /** the by pass cc status */
  private String byPassCC_ = "";

  /**
   * constructor
   * @param  exp    the name the panel is registered under
   */
  public TccExpense(String exp, GSpreadInt spread, int type)
  {
    // The shared tables below are filled before any field is built, because onStart reads FLD_ATT
    // for labels and statc_ for the status line colours.
    super(false);
    /** init the statics */
    if(FLD_ATT == null)
    {
      /** the attributes */
      String[] fld = GUtil.getTokens(G.gs("EIF"),'|');
      // The EIF string is split on '|' into label and tooltip pairs, so row j holds the label and
      // tooltip for field index j. Six tokens give three rows, and an odd trailing token is
      // dropped by the integer division. The table can be shorter than FLD_CNT, which is why
      // onStart tests FLD_ATT.length before using rows 21 and 22.
      FLD_ATT = new String[fld.length/2][2];
      for(int i=0; i < FLD_ATT.length; i++)
      {
        FLD_ATT[i][0] = fld[2*i  ];
        FLD_ATT[i][1] = fld[2*i+1];
      }
      // statc_[0] is the status line foreground and statc_[1] its background; setStatus uses them
      // when an expense type gives no colours of its own.
      statc_ = new Color[2];
      if(G.isUI(G.UI_CLASSIC))
      {
        try
        {
          // STATCOLOR is read as two r^g^b triples joined by '~'. Any parse failure, including a
          // missing token, lands in the catch and falls back to black on light gray.
          String[] colors = GUtil.getTokens(G.vars.getText("STATCOLOR"),'~');
          String[] rgb = GUtil.getTokens(colors[0],'^');
          int r = GUtil.str2int(rgb[0]);
          int g = GUtil.str2int(rgb[1]);
          int b = GUtil.str2int(rgb[2]);
          statc_[0] = new Color(r,g,b);
          rgb = GUtil.getTokens(colors[1],'^');
          r = GUtil.str2int(rgb[0]);
          g = GUtil.str2int(rgb[1]);
          b = GUtil.str2int(rgb[2]);
          statc_[1] = new Color(r,g,b);
        }
        catch(Exception e)
        {
          statc_[0] = Color.black;
          statc_[1] = Color.lightGray;
        }
      }
      else
      {
        // Non-classic interfaces do not read STATCOLOR and use fixed colours.
        statc_[0] = Color.black;
        statc_[1] = new Color(210,210,190);
      }
    }
    /** the total panel */
    grExc_ = new GRow(10);
    /** the spreadsheet */
    this.spread = spread;
    /** the type of editing */
    this.type_ = type;
    /** resizing component */
    setResize(6);
    /** register with g-table */
    G.registerObject(exp, this);
    /** expense visibility */
    ExpSelect = TccBase.exp.getVisible();
    /** set the expense objects */
    int cnt = TccBase.exp.count();
    // The vector is sized to the number of expense types and filled with nulls, so
    // getExpenseObject can create each type's child lazily and store it with setElementAt at the
    // type's index.
    this.expObjects_ = new GVector(cnt);
    this.expObjects_.setSize(cnt);
    /** add this to the children */
    childs_.addElement(this);
    /** spouse */
    String spouse = G.vars.getText("SPOUSE");
    // A SPOUSE value starting with "EXPENSE" switches the spouse item on for every panel, since
    // these flags are static. Text from the ninth character on, for example "/X/Y/" in
    // "EXPENSE=/X/Y/", becomes the code list that spApplies checks.
    spouseOn_ = fSpouseItem_ = spouse.startsWith("EXPENSE");
    if(fSpouseItem_ && spouse.length() > 7)
    {
      spouseExp_ = spouse.substring(8);
    }
    /** pay method info row */
    this.pay_ = G.getList("SYS_NPAY");
    /** reim method info row */
    this.reim_ = G.getList("SYS_REIM");
    /** automatically add expenses with negative amounts to the card boxes */
    neg2card_ = G.vars.getText("NEG2CARD").equals("Y") && FeProfile.cardsFound();
    /** employee id */
    empid_ = G.data.getRow("USER").getText(3);
    /** the creating flag */
    fCreating_ = GUtil.isCreating();
    /** the save buffer and the expense row */
    saveExp_ = new GRow(140);
    // theExp_ is the shared data row of all entered expenses; onOpen, deleteExpenseFromCard,
    // checkSet and message 21001 search it by card key in column 15.
    theExp_ = G.data.getRow("EXP");
    /** is review allowed */
    fItemShow_ = G.vars.getText("POP_ITEMSHOW").equals("Y");
    /** should accpet only six decimals in rates */
    fRate6_ = G.vars.getText("RATE6").equals("Y");
    /** account flag */
    canUpdate_ = (type_ == REVIEW? false :
                  GUtil.getWho() != 2 ||
                  !G.vars.getText("ACCTAPP").equals("N")) &&
                 GUtil.getUWho() != 64;
    // Both rows of the label and tooltip change flags start cleared, so the first expOnDisplay
    // restores nothing from the master list.
    for(int i=0; i < attchg_.length; i++)
    {
      attchg_[0][i] = attchg_[1][i] = false;
    }
    /** account object */
    acctObj_ = (TeaAccount)G.createObject("exc.tea.TeaAccount");
    /** status is visible flag */
    STROWS = (G.vars.getText("STATROW").equals("Y") ? 1 : 0);
    /** set the rows */
    ROWS += STROWS;
    // One extra row is added when VAT is needed or the spouse item is shown, because onStart
    // places fVat or fSpouse on a row of its own under the amount; getCalcCY counts these rows.
    ADDROWS = (int)G.vars.getNumber("ADDROWS");
    if(TccBase.vat.needVat() > 0 || fSpouseItem_)
    {
      ++ADDROWS;
    }
    /** the exchange object */
    GExr homeexr = G.exr.getPCurrency();
    // The home currency values are cached once per panel. homecurc_ is compared with the currency
    // code in column 25, homecur_ with the currency text in column 26, homerate_ divides the rate
    // bounds in setCurrency, and euro_ equal to -1.0 turns off setEuro.
    this.homeexr_ = homeexr;
    /** the home currency character */
    this.homecurc_ = homeexr.getCode(true);
    /** US */
    this.us_ = homeexr.getCountryISO().equals("840");
    /** rate */
    this.euro_ = homeexr.getEuroRate();
    /** the home currency */
    this.homecur_ = homeexr.getText();
    /** the home rate */
    this.homerate_ = homeexr.getRate();
    /** the home decimal */
    this.homedec_ = homeexr.getDecimal();
    /** rate lock flag */
    fRateLock_ = (this.type_ == NORMAL &&
                  fCreating_ &&
                  G.vars.getText("SPR_RATELOCK").startsWith("Y"));
    // BYPASSCC holds "/CODE/" tokens; checkCtyCur skips its city and currency country comparison
    // for the expense codes listed here.
    this.byPassCC_ = G.vars.getText("BYPASSCC");
  }
  
  /**
   * set the spreadsheet
   * @param spread the spreadsheet to set
   */
  protected void setSpread(GSpreadInt spread)
  {
    this.spread = spread;
  }

  /**
   * get the calculated height of the panel
   * @return the height
   */
  public int getCalcCY()
  {
    // Panel height is 19 pixels per row plus a small margin. With 11 rows, no status row and no
    // extra rows it is 9 + 209 - 1 = 217.
    return 9 + 19*(ROWS+ADDROWS) - 1;
  }

  /**
   * get the spreadsheet
   * @return the current spreadsheet
   */
  protected GSpreadInt getSpread()
  {
    return this.spread;
  }

  /**
   * Restores drExp from the snapshot that saveExp took. saveExp only stores for normal panels, so
   * for other types this copies the untouched buffer.
   */
  protected void reloadBuffer()
  {
    if(saveExp_ != null && drExp != null)
    {
      drExp.load(saveExp_);
    }
  }



	/**
	 * Builds all fields once and binds each to a drExp column. Fields are sorted into groups by
	 * adding them, copying getItems() and calling removeAll(false): bottom-left first, then
	 * bottom-right with the buttons, then top-left and top-right. Each copy captures whatever was
	 * added since the last removeAll, so the order of these blocks matters. commonFields_, the
	 * union of all four, is the layout that clearExpense and setCellData restore.
	 */
	public void onStart() {
		if (!G.isUI(G.UI_CLASSIC)) setBackground(G.COLOR_DIALOG_BACKGROUND);

		// save name for category
		namecat_ = G.data.getRow("CLM").getText(53);

		// Card and review panels turn prompting off.
		if ((type_ == 1) || (type_ == 3)) setPrompt(false);

		// define data row
		drExp = new GRow(140);
		// Column 0 holds the expense code that getCode reads and that rule lookups use as subject.
		drExp.setText(0);

		int LINE_SIZE = 19;
		int POS_START = 3;

		int pos = POS_START;
		// line[] is static, so the row offsets are computed only by the first panel started. Rows
		// 0 to 2 sit at 3, 22 and 41; when VAT is needed one row is left free for fVat, so line[3]
		// is 79 instead of 60.
		if (line[0] == 0) {
			for (int i1 = 0; i1 < 3; i1++) {
				line[i1] = pos;
				pos += LINE_SIZE;
			}
			if (TccBase.vat.needVat() > 0) pos += LINE_SIZE;
			for (int i2 = 3; i2 < line.length; i2++) {
				line[i2] = pos;
				pos += LINE_SIZE;
			}
		}


		// POS walks the FIELDS slots in the same order as the field index constants declared
		// above.
		int POS = 0;

		// combo menu


		FIELDS[POS++] = fExp = new GComboMenu(drExp.defineText(1));



		// date item


		FIELDS[POS++] = fDate = new GDate(drExp.defineDate(2));

		// number item (allows keyboard calculations)

		boolean fNumCalc = G.vars.getText("NUMCALC").equals("Y");

		// With NUMCALC set to "Y", the amount and spouse fields accept keyboard arithmetic.
		if (fNumCalc) {
			FIELDS[POS++] = fAmt = new GNumCalc(drExp.defineNumber(3));
		} else
			FIELDS[POS++] = fAmt = new GNumber(drExp.defineNumber(3));


		// yes/no item


		FIELDS[POS++] = fRec = new GYesNo(drExp.defineText(17, YES));


		FIELDS[POS++] = fCat = new GCombo(drExp.defineText(33));
		FIELDS[POS++] = fPurpose = new GEntry(drExp.defineText(34));


		// combo item

		FIELDS[POS++] = fPay = new GCombo(drExp.defineText(20));

		FIELDS[POS++] = fVen = new GCombo(drExp.defineText(22));

		FIELDS[POS++] = fCity = new TccCity(drExp.defineText(30));

		FIELDS[POS++] = fAcct = new GCombo(drExp.defineText(24));


		FIELDS[POS++] = fCtry = new GCombo(drExp.defineText(26, homecur_));


		FIELDS[POS++] = fRate = new GNumber(drExp.defineNumber(27));

		if (fNumCalc) {
			FIELDS[POS++] = fSpouse = new GNumCalc(drExp.defineNumber(7));
		} else
			FIELDS[POS++] = fSpouse = new GNumber(drExp.defineNumber(7));

		// US equivalent amount

		FIELDS[POS++] = fUSSpouse = new GText();

		FIELDS[POS++] = fRecWhy = new GEntry(drExp.defineText(41, ""));

		FIELDS[POS++] = fReim = new GCombo(drExp.defineText(12, ""));


		// button
		FIELDS[POS++] = fAcctBut = new GButton();



		FIELDS[POS++] = fRateText = new GText();
		FIELDS[POS++] = fDateText = new GText();

		// US equivalent amount
		FIELDS[POS++] = fUSAmt = new GText();

		FIELDS[POS++] = fVat = new GNumCalc(drExp.defineNumber(85));

		// Slots 21 to 25 are set by explicit index because the counter stops after the VAT amount
		// at slot 20.
		FIELDS[23] = fVatReset = new GText();
		FIELDS[24] = fMultTax = new GText();
		FIELDS[25] = fVatPct = new GCombo(drExp.defineText(121));

		FIELDS[21] = fVatRec = new GYesNo(drExp.defineText(114, YES));
		FIELDS[22] = fVatNum = new GEntry(drExp.defineText(117, ""));

		// Column 16 starts as YES; setReceipt later rewrites it from the receipt threshold.
		drExp.setText(16, YES);

		// POS_BL is the y of the first of the four bottom rows, measured up from the panel height
		// and leaving room for the status row when it is shown. With a height of 217 and no status
		// row it is 217 - 3 - 76 = 138.
		int POS_BL = cy - 3 - LINE_SIZE * (4 + STROWS);

		// col1 and col2 are static, so the panel started last sets the column offsets used by
		// every panel; pop-up panels in the non-classic interface get wider offsets.
		if (isPop() && (!G.isUI(G.UI_CLASSIC))) {
			col1 = 137;
			col2 = 456;
		} else {
			col1 = 87;
			col2 = 356;
		}

		fRec.setLabelc(FLD_ATT[3][0]);
		fRec.setTipText(FLD_ATT[3][1]);
		fRec.setMessage(10060);
		add(col1, POS_BL, 57, 18, fRec);
		addBottom(fRec);

		fRecWhy.setLabelc(FLD_ATT[14][0]);
		add(fRec.right() + 30, POS_BL, 135, 18, fRecWhy);
		addBottom(fRecWhy);

		// VAT receipt
		if (FLD_ATT.length > 21) {
			fVatRec.setLabelc(FLD_ATT[21][0]);
			fVatRec.setMessage(10061);
			add(fRec.right() + 81, POS_BL, 57, 18, fVatRec);
			addBottom(fVatRec);
		}

		if (type_ == 1) {
			fRec.setVisible(false);
		}

		if ((type_ == 0) || (type_ == 3) || (type_ == 1)) {
			fCat.setLabelc(FLD_ATT[4][0]);
			fCat.setTipText(FLD_ATT[4][1]);
			fCat.setEntry(false);
			fCat.setMessage(10100);
			fCat.setSearch(true);
			fCat.setRows(15);
			add(col1, POS_BL + LINE_SIZE, 180, 18, fCat);
			addBottom(fCat);
		}

		if ((type_ == 0) || (type_ == 3) || (type_ == 1)) {
			fPurpose.setLabelc(FLD_ATT[5][0]);
			fPurpose.setTipText(FLD_ATT[5][1]);
			add(col1, POS_BL + 2 * LINE_SIZE, 180, 18, fPurpose);
			addBottom(fPurpose);
			setPurpose(TccBase.getPurpose());
		}

		fReim.setLabelc(FLD_ATT[15][0]);
		fReim.setTipText(FLD_ATT[15][1]);
		fReim.setEntry(false);
		fReim.setMessage(10150);
		add(col1, POS_BL + 3 * LINE_SIZE, 180, 18, fReim);
		addBottom(fReim);

		// The receipt, explanation, VAT receipt, category, purpose and reimbursable fields become
		// the bottom-left group; removeAll(false) empties the panel so the next group starts
		// clean.
		commonFieldsBL_ = getItems().copy();
		removeAll(false);

		fSpouse.setLabelc(FLD_ATT[12][0]);
		fSpouse.setTipText(FLD_ATT[12][1]);
		fSpouse.setMessage(10130);
		fSpouse.setKeyMessage(10130);
		// The spouse amount goes on the row under the amount, in column 2 when VAT already uses
		// column 1 on that row.
		if (fSpouseItem_) {
			add((TccBase.vat.needVat() > 0) ? col2 : col1, line[2] + LINE_SIZE,
					120, 18, fSpouse);
			addBottom(fSpouse);
		}

		// Column 8 holds the spouse amount in home currency, which setUSAmount writes.
		drExp.defineNumber(8);

		fUSSpouse.setVisible(false);
		if (fSpouseItem_) {
			add((TccBase.vat.needVat() > 0) ? col2 + 120 + 2 : col1 + 120 + 2,
					line[2] + LINE_SIZE + 1, 60, 16, fUSSpouse);
			addBottom(fUSSpouse);
		}

		if (FLD_ATT.length > 22) {
			fVatNum.setLabelc(FLD_ATT[22][0]);
			fVatNum.setMaxLength(24);
			fVatNum.setTipText(FLD_ATT[22][1]);
			add(col2, POS_BL, 180, 18, fVatNum);
			addBottom(fVatNum);
		}


		fAcct.setLabelc(FLD_ATT[9][0]);
		fAcct.setTipText(FLD_ATT[9][1]);
		fAcct.setSearch(true);
		fAcct.setRows(6);
		fAcct.setMessage(10070);
		fAcct.setKeyMessage(10070);
		add(col2, POS_BL + LINE_SIZE, 159, 18, fAcct);
		addBottom(fAcct);

		// The account field's panel protection is lifted only when the report is writable and
		// canUpdate_ allows account changes.
		if (!GUtil.isRead() && canUpdate_) {
			fAcct.setProtectPanel(false);
		}

		fAcctBut.setTabable(false);
		fAcctBut.setPicture("minidet2.gif");
		fAcctBut.setMessage(900);
		if (G.isUI(G.UI_CLASSIC)) {
			fAcctBut.setBorder(Color.black);
			add(col2 + fAcct.cx, POS_BL + LINE_SIZE + 1, 21, 15, fAcctBut);
		} else {
			fAcctBut.setBackground(G.COLOR_BUTTON);
			fAcctBut.setLineColor(G.COLOR_ENTRY_BORDER);
			fAcctBut.setEntryButton();
			add(col2 + fAcct.cx, POS_BL + LINE_SIZE, G.getDrawObj().getEntButCX(), 18, fAcctBut);
		}
		addBottom(fAcctBut);

		// The currency field is editable only on normal panels, and its list is filled only for
		// normal and card panels.
		fCtry.forceTop();
		fCtry.setLabelc(FLD_ATT[10][0]);

		fCtry.setTipText(FLD_ATT[10][1]);
		if (type_ != 0) fCtry.setProtect(true);
		if ((type_ == 0) || (type_ == 1)) {
			fCtry.setEntry(false);
			fCtry.setRows(20);
			fCtry.setMessage(10080);
			populateCtry(drExp);
		}

		add(col2, POS_BL + 2 * LINE_SIZE, 180, 18, fCtry);
		addBottom(fCtry);

		fRate.setLabelc(FLD_ATT[11][0]);
		fRate.setTipText(FLD_ATT[11][1]);
		// The rate uses 6 decimals when RATE6 is set and 4 otherwise. Its band starts at 1.0 to
		// 1.0 against the home currency.
		fRate.setDecimal(fRate6_ ? 6 : 4);
		fRate.setNumber(1.0D);
		fRate.setPositive(true);
		setLowHigh(1.0D, 1.0D, homeexr_);
		// The rate takes messages only on normal panels without a rate lock; otherwise it stays
		// protected.
		if ((type_ == 0) && (!fRateLock_)) {
			fRate.setMessage(10090);
			fRate.setKeyMessage(10091);
		} else
			fRate.setProtect(true);

		// In the classic interface the rate is added with width 0.
		add(col2, POS_BL + 3 * LINE_SIZE, (G.isUI(G.UI_CLASSIC)) ? 0 : 120, 18, fRate);
		addBottom(fRate);

		add(col2 + fRate.getSize().width + 5, POS_BL + 3 * LINE_SIZE, 40, 18, fRateText);
		addBottom(fRateText);

		// Currency and rate visibility follow the report's foreign flag.
		setForeign(TccBase.getForeign());

		// buttons: Enter, Delete, New, Add or Close/Cancel/Note, Detail
		// isize : image+text
		int isize = (G.isUI(G.UI_CLASSIC)) ? 60 : 70;

		GButtonGroup bg = new GButtonGroup();
		add(bg);

		int BUT_Y = 32;
		int BUT_TOP = 15;
		int BUT_EDGE = 22;

		// calculate x position
		POS_BL = col2 + 180;

		// The button column is centred in the space to the right of column 2's fields.
		POS_BL = POS_BL + (getSize().width - POS_BL - isize) / 2;

		String str1 = ENTER;
		int mess1 = 11000;
		if (type_ == 1) {
			str1 = G.gs("AP1");
		} else if (type_ == 3) {
			str1 = OK;
			mess1 = 11001;
		}

		// Enter button
		fEnter = new GButton(str1);
		fEnter.setMessage(mess1);

		if (!G.isUI(G.UI_CLASSIC)) POS_BL += 5;

		// Review panels place the Enter button near the bottom instead of at the top of the button
		// column.
		if (type_ != 3)
			add(POS_BL, BUT_TOP, isize, BUT_EDGE, fEnter);
		else
			add(POS_BL - 5, cy - 18 - BUT_EDGE - 10, isize, BUT_EDGE, fEnter);


		// In list mode Enter is hidden and an Edit button takes its place and default role, only
		// when not read-only; BUT_TOP then advances past Edit.
		if (list_ == true) {
			fEnter.setVisible(false);
			if (!GUtil.isRead()) {
				// EDIT GButton
				GButton fEdit = new GButton(G.gs("EDT"));
				fEdit.setMessage(21003);
				add(POS_BL, BUT_TOP, isize, BUT_EDGE, fEdit);
				bg.add(fEdit);
				bg.setDefault(fEdit);
				BUT_TOP += BUT_Y;
			}
		} else {
			bg.add(fEnter);
			bg.setDefault(fEnter);
			BUT_TOP += BUT_Y;
		}

		// check if pop ups allowed
		String expopt = G.vars.getText("POP_DEL");
		// Any POP_DEL value not starting with "N" allows delete pop-ups. The full value is also
		// kept as a code list, which canDelete uses to invert that setting for the listed expense
		// codes.
		popdel_ = !expopt.startsWith("N");
		popexc_ = expopt;

		// DEL button
		if (type_ != 3) {
			fDelete = new GButton(DELETE);
			fDelete.setMessage(23000);
			fDelete.setEnabled(false);


			// Card panels show Delete only when delete pop-ups are on or an exception list was
			// given.
			if ((type_ != 1) || (popdel_) || (popexc_.length() > 0)) {
				add(POS_BL, BUT_TOP, isize, BUT_EDGE, fDelete);
				bg.add(fDelete);
				BUT_TOP += BUT_Y;
			}
		}

		// optional New button, configured by NEWBUT
		if ((type_ == 0) && (fCreating_)) {
			// NEWBUT is read as "Y~label~flag". The second token replaces the button text, and a
			// third token starting with 'N' clears newtrg_, so a date change no longer switches
			// the panel to add mode (message 10010).
			newtrg_ = true;
			boolean newbut = false;
			String str3 = G.gs("NEW");
			String val = G.vars.getText("NEWBUT");
			if (val.length() > 0) {
				newbut = val.charAt(0) == 'Y';
				if (newbut) {
					String sp[] = GUtil.getTokens(val, '~');
					if ((sp.length > 1) && (sp[1].length() > 0)) str3 = sp[1];
					if ((sp.length > 2) && (sp[2].length() > 0))
						newtrg_ = sp[2].charAt(0) == 'N' ? false : true;
				}
			}
			if (newbut) {
				fNew = new GButton(str3);
				fNew.setMessage(10999);
				fNew.setEnabled(false);
				add(POS_BL, BUT_TOP, isize, BUT_EDGE, fNew);
				BUT_TOP += BUT_Y;
			}
		}

		// ADD Button
		// ----------
		boolean fPOP = GUtil.startsWith((String[]) G.vars.getArray("MAIN"), "POP") >= 0;

		// Normal, card and review panels get a hidden Itemize button that buildPanel shows when
		// the type allows itemizing; itemize panels get Close, Cancel and Note instead.
		switch (type_) {
			case 0 :
			case 1 :
			case 3 : // Add Button
				str1 = G.gs("ITZ");
				mess1 = 21000;

				fAdd = new GButton(str1);
				fAdd.setMessage(mess1);
				fAdd.setVisible(false);
				add(POS_BL, BUT_TOP, isize, BUT_EDGE, fAdd);
				bg.add(fAdd);
				break;
			case 2 : // Close + Cancel + Note Button

				// Close GButton
				 {
					fAdd = new GButton(CLOSE);
					fAdd.setMessage(22000);
					add(POS_BL, BUT_TOP, isize, BUT_EDGE, fAdd);
					bg.add(fAdd);
					BUT_TOP += BUT_Y;

					// Cancel GButton 
					fCancel = new GButton(CANCEL);
					fCancel.setMessage(24000);
					add(POS_BL, BUT_TOP, isize, BUT_EDGE, fCancel);
					bg.add(fCancel);

					BUT_TOP += BUT_Y;

					/*  NOTE GButton */
					fNote = new GButton(G.gs("NTS"));
					fNote.setMessage(22100);
					add(POS_BL, BUT_TOP, isize, BUT_EDGE, fNote);
					bg.add(fNote);
				}
				break;
		}

		fStatus = new GText();

		if (G.isUI(G.UI_CLASSIC))
			fStatus.setBorderStyle(5);
		else {
			fStatus.setBorderStyle(1);
			fStatus.setBorder(G.COLOR_DISABLEDTEXT_BACK);
		}
		fStatus.setJustify(4);
		fStatus.setFont(G.FONT_BOLD);
		fStatus.setBackground(statc_[1]);
		if (STROWS > 0) {
			add(4, cy - 18 - 2, cx - 8, 16, fStatus);
			addBottom(fStatus);
		}

		// REV button


		fRev = new GButton();
		fRev.setPicture("detail1_.gif", 2);
		fRev.setText(G.gs("DTL"));
		// The detail button is added for every panel except a review panel opened outside list
		// mode.
		if ((type_ != 3) || (list_ == true)) {
			fRev.setTipText(G.gs("DEQ"));
			fRev.setMessage(40100);
			add(POS_BL, cy - 29 - LINE_SIZE * STROWS, isize, BUT_EDGE, fRev);
			bg.add(fRev);
		}

		// The buttons, status line and the bottom-right fields become the bottom-right group.
		commonFieldsBR_ = (GVector) getItems().clone();
		removeAll(false);

		fExp.forceTop();
		fExp.setLabelc(FLD_ATT[0][0]);
		fExp.setTipText(FLD_ATT[0][1]);
		// Card panels keep the expense type fixed; other panels allow searching the menu.
		if (type_ == 1) {
			fExp.setProtect(true);
		} else
			fExp.setSearch(true);

		fExp.setEntry(false);
		fExp.setMessage(10000, 10001);
		reload_ = true;
		add(col1, line[0], 180, 18, fExp);

		fDate.setLabelc(FLD_ATT[1][0]);
		fDate.setTipText(FLD_ATT[1][1]);
		// The date defaults to today, or to a stacked per diem date. When per diem is off and a
		// week row exists, the range is its first to last date and the date starts at the first;
		// otherwise TccBase supplies the range.
		double date = G.today();
		stackDate_ = TccPerDiem.getStack();
		fDate.setMessage(10010);
		fDate.setKeyMessage(10011);

		if (!TccPerDiem.on_) {
			fDate.setDate((stackDate_ == -1.0D) ? date : stackDate_);
			double min = date - 365.0D;
			double max = date;
			GRow drWeek = G.data.getRow("_WEEK");
			int siz = drWeek.count();
			if (siz > 0) {
				min = drWeek.getNumber(0);
				max = drWeek.getNumber(siz - 1);
				fDate.setDate(min);
				// With a week row, a normal panel starts with no expense type chosen.
				if (type_ == 0) fExp.setText("");
			} else {
				double[] drng = TccBase.getDateRange();
				min = drng[0];
				max = drng[1];
			}
			fDate.setDateRange(min, max);
		}
		add(col1, line[1], 120, 18, fDate);
		if (type_ == 1) fDate.setProtect(true);

		add(fDate.right() + 1, line[1] + 1, 40, 18, fDateText);

		fAmt.setLabelc(FLD_ATT[2][0]);
		fAmt.setTipText(FLD_ATT[2][1]);
		fAmt.setMessage(10020);
		fAmt.setKeyMessage(10021);

		add(col1, line[2], 120, 18, fAmt);
		if (type_ == 1) fAmt.setProtect(true);

		// The VAT amount, reset link, multiple tax link and percentage list are placed only when
		// VAT is needed. The reset text carries message 7000 and the tax text message 703, both
		// handled in onChange.
		if (TccBase.vat.needVat() > 0) {
			fVat.setMessage(7010);
			fVat.setKeyMessage(7020);
			add(col1, line[2] + LINE_SIZE, 120, 18, fVat);

			fVatReset.setText("[ <L>7000/" + G.gs("VRT") + "</L> ]");
			add(fVat.right() + 1, line[2] + LINE_SIZE, fVatReset);

			fMultTax.setText("[ <L>703/" + G.gs("VTX") + "</L> ]");
			add(col1, line[2] + LINE_SIZE - 2, fMultTax);

			fVatPct.setMessage(7040);
			add(fVat.right() + 18, line[2] + LINE_SIZE, 42, 18, fVatPct);
		}

		// amount converted to the home currency
		drExp.defineNumber(4);
		// The home currency amount stays hidden until setUSAmount finds a foreign currency or
		// country.
		fUSAmt.setVisible(false);
		add(col1 + 120 + 2, line[2] + 1, 60, 16, fUSAmt);

		// Expense, date, amount, VAT fields and home amount become the top-left group.
		commonFieldsTL_ = (GVector) getItems().clone();
		removeAll(false);

		fPay.setLabelc(FLD_ATT[6][0]);
		fPay.setTipText(FLD_ATT[6][1]);
		// Payment, vendor and city are editable only on normal panels.
		if (type_ == 2) fPay.setMessage(10031);
		if (type_ != 0) {
			fPay.setProtect(true);
		} else {
			fPay.setEntry(false);
			fPay.setSearch(true);
			fPay.setMessage(10030);
		}
		add(col2, line[0], 180, 18, fPay);

		fVen.setLabelc(FLD_ATT[7][0]);
		fVen.setTipText(FLD_ATT[7][1]);
		fVen.setEntry(true);
		fVen.setSearch(true);
		fVen.setSave(true);
		fVen.setMessage(10040);
		if (type_ != 0) fVen.setProtect(true);

		add(col2, line[1], 180, 18, fVen);

		fCity.setLabelc(FLD_ATT[8][0]);
		fCity.setTipText(FLD_ATT[8][1]);
		fCity.setEntry(true);
		fCity.setSearch(true);
		fCity.setSave(true);
		fCity.setMessage(10050);
		fCity.setRows(40);
		fCity.setPopUp(true);

		// The city list comes from the LOC list unless location exceptions are configured, in
		// which case that list row is emptied.
		GRow drCit = G.getList("LOC");
		if (!TccExpBase.hasLocEx()) {
			int siz = drCit.count();
			for (int i = 0; i < siz; i++)
				fCity.add(drCit.getRow(i).getText(1));
		} else
			drCit.deleteAll();
		if (type_ != 0) {
			fCity.setProtect(true);
		}
		add(col2, line[2], 180, 18, fCity);

		fPic = new GPicture();
		fPic.setResize(48);
		add(8, line[1] + 9 - 16 - 1, fPic);

		fCardPic = new GPicture();
		add(18, fPic.top() + 34, fCardPic);

		// Payment, vendor, city and the two pictures become the top-right group.
		commonFieldsTR_ = (GVector) getItems().clone();
		removeAll(false);

		// add all items
		add(commonFieldsTL_);
		add(commonFieldsBL_);
		add(commonFieldsTR_);
		add(commonFieldsBR_);

		// All four groups are now on the panel; this copy is the base layout that getPanelDef
		// falls back to.
		commonFields_ = (GVector) getItems().clone();

		setButtons();

		setSpouse(TccBase.getSpouse());
		// New normal expenses start in the SPR_DEFCUR currency when that code is known, and the
		// currency and rate fields are shown.
		if ((type_ == 0) && (fCreating_)) {
			String defcur = G.vars.getText("SPR_DEFCUR");
			if (defcur.length() > 0) {
				GExr r = (GExr) G.exr.get(defcur);
				if (r != null) {
					fCtry.setText(r.getText());
					setCurrency(r, null);
					setForeign(true);
				}
			}
		}
	}           // receipt-required vat

  /**
   * Sets the rate caption and, for a known currency, records its country ISO in column 32 of the
   * given row. The currency's low and high rates are divided by the home rate and rounded to 4 or
   * 6 decimals to form the accepted band; bounds of 1.10 and 1.30 with a home rate of 1.0 give 1.1
   * to 1.3. A null currency only refreshes the caption.
   */
  private void setCurrency(GExr exr_, GRow drExp_) {
    fRateText.setText(G.gss("EA122", G.formatC(1.0, 0)));
    if (exr_ == null)
      return;

    int sigDigits = fRate6_ ? 6 : 4;
    double[] rate = exr_.getLowHigh();
    if (drExp_ != null)
      drExp_.setText(32, exr_.getCountryISO());
    setLowHigh(GUtil.round(rate[0]/homerate_, sigDigits), GUtil.round(rate[1]/homerate_, sigDigits), exr_);
  }

private void setButtons()
{
  // Buttons show when the panel is editable, and always on card panels.
  boolean e = !isProtected() || type_ == 1;

  if (fDelete != null) fDelete.setVisible(e);
  if (fCancel != null) fCancel.setVisible(e);
  if (fNote != null) fNote.setVisible(e);

    if (fEnter != null)
  {
    if (e)
        fEnter.setVisible(e);
    else {
      // A protected panel hides Enter when accounting is off (except in review), or in a review
      // list.
      if ((type_ != 3 && !TccBase.getAccounting("EXPENSE")) ||        // no editing w/ Accounting
      (type_ == 3 && list_))                                         // only from lists
        fEnter.setVisible(false);
    }
  }
}

// TypeId: 0=TccExpense, 1=book expense, 2=TccItemize
public boolean onOpen()
{
   // Advance mode applies only to itemize panels whose parent is an advance or ADC; only then is
   // spread treated as a TccItemize.
   fAdvance_ = (type_ == 2 && (TccBase.isAdvance(((TccItemize)spread).te_.code_) || ((TccItemize)spread).te_.code_.equals("ADC")));
   setAccounting(TccBase.getAccounting("EXPENSE"));

  boolean movement = false;
  boolean newexp = true;

  int size = stacked_.size();

  // The spread is blocked while stacked entries are replayed. GRow entries come from
  // addExpenseFromCard and are added; String entries are card keys queued by deleteExpenseFromCard
  // and are removed from the spread.
  spread.setBlock(true, true);
  if (size > 0)
  {
    Object obj;
    boolean foreign = false;

    for (int i = 0; i < size; i++) // for each stacked expense
    {
      obj = stacked_.elementAt(i);

      GRow dr;
      if (obj instanceof GRow) {
        dr = (GRow)obj;
        String code = dr.getText(15);  // the card expense code
        // Card rows already applied to an existing expense are skipped.
        if (TccCard.isApplied(code))   // applied to an existing expense?
          continue;                    // yes, skip it

        completeFields(dr, false);        // ledger, employee, etc.
        // Any replayed row whose country in column 32 differs from CTYID turns the report foreign.
        foreign |= !dr.getText(32).equals(G.vars.getText("CTYID"));

        GRow itemRows = dr.getRow(46);   // instantiated itemized rows?
        int items = itemRows.count();
        // When review of items is on, each itemized child gets the parent's card code in column 81
        // and is added on its own, and the parent replaces its old entry in theExp_; otherwise the
        // parent row is added as it stands.
        if (items > 0 && fItemShow_)        // yes, transferring all items down
        {
          for (int j = 0; j < items; j++)
          {
            GRow item = itemRows.getRow(j);  // the child itemized row
            completeFields(item, false);
            item.setText(81, code);

            addExpense(item, true, false, false);
          }
          theExp_.setRow(theExp_.find(dr), dr);
        }
        else
        {
          addExpense(dr, true, true, false);
        }
      } else {
        spread.deleteCardKey((String)obj);
        continue;
      }
    }
    if (foreign) {
      TccBase.setForeign(true);
      ((TccGeneral)G.createObject("exc.tea.TccGeneral")).lockChecks(false);
    }
    // The stack is emptied after replay and the single stacked row is dropped.
    stacked_.setSize(0);
    stackExp_ = null;
    clearExpense();
    if (theExp_.count() == 0)
      movement = false;
  } else if (stackExp_ != null) {
    // Without a replayed stack, a row queued by stackExpense is loaded into the panel below with
    // force.
    movement = true;
  }
  spread.setBlock(false);

  if (movement)
  {
    setCellData(stackExp_, null, null, 0, true);

    newexp = false;
  }
  stackExp_ = null;

  // The expense menu is rebuilt only when reload_ asks for it; onStart sets it.
  if (reload_)
  {
    loadExpenses();
    reload_ = false;
  }

  setReceipt();       // fDate et al
  setReceiptWhy(false);
  setRate();

  if (newexp)
    expOnDisplay();

  // A blank expense hides the other fields; if nothing has been entered yet the expense menu drops
  // down.
  boolean blank = !movement && fExp.isBlank();
  setVis(!blank);
  if (blank && theExp_.count() == 0)
  {
    fExp.showList(true);
    setCursor(fExp);
  }

  fCreating_ = GUtil.isCreating();


  // Normal and itemize panels end blank; saveExp then takes the snapshot that onClose compares
  // against.
  if (type_ != 3 && type_ != 1)
    clearExpense();
  saveExp(null);

  if (!GUtil.isRead() && canUpdate_)
    fAcct.setProtectPanel(false);

  return true;
}

  /**
   * Applies the current type's label and tooltip overrides. Work is done only when the expense
   * type or its card state changed since the last call. attchg_ remembers which fields were
   * overridden, so switching types restores the master text from FLD_ATT unless the new type
   * overrides the same field. The child's onDisplayEx runs on every call while a child exists.
   */
  public void expOnDisplay() {
  if (opexp != null)
  {
TccExp curr =  currExpense_;
    boolean card = isCard(drExp);
    if (curr != null) {   // ignore not-found expense names
      if (curr != lastExp_ || lastType_ != card) {

        lastExp_ = curr;
        lastType_ = card;
        TccExpAttr attr = getAttr(curr);
        // restore the master labels and tooltips that were changed
        for (int i = 0; i < 2; i++)
        {
          if (fAttChg_[i]) {
            for (int j = 0; j < 26; j++) {
              if (attchg_[i][j]) {
                if (i == 0) {      // label
                  if (attr == null || attr.str_[j][0] == null)
                    FIELDS[j].setLabelc(FLD_ATT[j][i]);  // from master list
                } else
                if (attr == null || attr.str_[j][1] == null)
                  FIELDS[j].setTipText(FLD_ATT[j][i]);  // tip
                attchg_[i][j] = false;
              }
            }
            fAttChg_[i] = false;
          }
        }
        // The vendor label comes from the expense type's own vendor text when it has one.
        String uvend = curr.vendorText_;
        FIELDS[7].setLabelc(uvend.length() > 0 ? uvend  : FLD_ATT[7][0]);     // vendor label

        if (attr != null) {
          StringBuffer sb = new StringBuffer(80);
          for (int i = 0; i < 26; i++) {
            if (attr.str_[i][0] != null) {
              sb.setLength(0);
              sb.append(attr.str_[i][0]);
              FIELDS[i].setLabelc(new String(sb));
              attchg_[0][i] = true;
              fAttChg_[0] = true;
            }
            if (attr.str_[i][1] != null) {
              FIELDS[i].setTipText(attr.str_[i][1]);
              attchg_[1][i] = true;
              fAttChg_[1] = true;
            }
          }
        }
      } // new exp
    }   // no exp
    opexp.onDisplayEx(drExp);                 // call for specialty stuff
  }
}

/**
* Lets the child validate the data entry when required.<br>
* @return FALSE if there is a problem with the data in the panel.<br>
*/
public boolean send2Child()
{
  // The child is consulted unless data entry mode is on or column 29 of the CLM row is "D"; in
  // that case opexp.onDataEntry decides, so opexp must exist there.
  return !GUtil.de && !G.data.getRow("CLM").getText(29).equals("D") || opexp.onDataEntry();
}

/**
 * Resets the panel to a blank new entry: base layout, empty expense, amount and tax, tax status
 * cleared, fields hidden, child dropped and child rows nulled, add mode on. Receipt thresholds
 * become Double.MAX_VALUE, so no receipt is asked for until calcRec runs for a new type.
 */
protected void clearExpense()
{
  setItems((GVector)commonFields_.clone());

  fExp.clear();
  fExp.setProtect(false);

  fAmt.setVisible(true);
  fDate.setVisible(true);
  setFreeze(false);
  fAmt.clear();
  fVat.clear();


  // Column 118 set to "N" marks the tax as not overridden; messages 7010 and 7020 set it to "Y"
  // and message 7000 sets it back.
  drExp.setText(118, "N");
  drExp.clear(119);
  drExp.clear(120);

  setVis(false, true);

  fAddTrans_ = true;
  setEnterKey(true);

  lastExpense_ = null;

  fReim.clear();

  opexp = null;
  nullRows(drExp);

  if (type_ == 0)
  {
    setItemizeButton();
    fAdd.setVisible(false);
  }
  fStatus.clear();
  fStatus.repaint();

  if (type_ == 0)
    ((TccSpread)spread).setCursor(-1, -1);

  fRec.setVisible(false);

  // MAX_VALUE thresholds make setReceipt's comparison d >= min(...) false for any amount.
  amtrec_ = Double.MAX_VALUE;
  amtrecvat_ = Double.MAX_VALUE;
}

protected void setVis(boolean vis)
{
  setVis(vis, false);
}

/**
 * Field 0, the expense type, is never hidden here. The first hide records which fields were
 * visible in FLDVIS; showing again restores only those, and only when they are on the panel.
 * forced repeats the work even when the state is unchanged.
 */
private void setVis(boolean vis, boolean forced)
{
  if (vis == fldvis_ && !forced)
    return;

  if (!vis && fldvis_)
  {
    for (int i= 1; i < FIELDS.length; i++)
      FLDVIS[i] = FIELDS[i].isVisible();
  }

  for (int i= 1; i < FIELDS.length; i++)
    if (FLDVIS[i] && findItem(FIELDS[i]) != -1)
      FIELDS[i].setVisible(vis);

  fldvis_ = vis;

  fPic.setVisible(vis);

  if (!vis)
  {
    fCardPic.setVisible(false);
    fRev.setVisible(false);

    fExp.setProtect(false);         // unprotect
  }
}

  /**
   * Itemize panels judge by their parent row. A row is a card row when column 15 is set and does
   * not start with the PDA prefix.
   */
  public boolean isCard(GRow nd) {
    if (nd == null)
      return false;
    if (type_ == 2) // is an itemized entry
      nd = getParent();
    return (nd.getText(15).length() > 0 && !nd.getText(15).startsWith(FePDA.pdaPref_));
  }

public boolean isItemize()
{
  return type_ == 2;
}


/**
 * Only normal panels release the card entry behind a row, using the card stamp in column 15.
 */
public void resetCard(GRow dr)
{
  if (type_ == 0) { // not itemize
    String stamp= dr.getText(15);
    if (stamp.length() > 0)
    {
      TccCard card = (TccCard)G.getObject("exc.tea.TccCard");
    if (card != null) {
      card.resetExpense(stamp, true);
    }
    }
  }
}

/**
* Handles key 2 by running the change sequence of the panel.<BR>
*/
public boolean onKey(int key)
{
  // Key 2 runs the owning panel's change sequence, the same path as pressing Enter.
  boolean ret = key == 2;
  if (ret)
  {
    getGPanel().onChange(2);  // do the ENTER key sequence
  }
  return ret;
}

  /**
   * Card rows are skipped. For other rows the payment code in column 21 comes from the payment
   * text; CARD refreshes the card number in column 83 and CASH clears it. When the selected
   * payment is a single advance in a non-home currency, a non-card row turns the report foreign
   * and unlocks the general checks.
   */
  private void updatePayInfo(GRow expr) {
    if (isCard(expr))
      return;                      // card info handled elsewhere
    String pay = getPayCode(expr);
    expr.setText(21, pay);
    if (pay.equals("CARD"))
      FeProfile.updateCardNo(expr, 83, expr.getText(20));
    else if (pay.equals("CASH"))
      expr.setText(83, "");

    GRow advkey = null;
    boolean noLocalPay = false;
    String acctcode = (String)fPay.getSelectedObject();
    if (acctcode != null && !acctcode.equals("")) {
      if (TccBase.gotAdvMon) {
        advkey = TccBase.adv.findAdvKey(acctcode);
      }
      if (advkey != null && advkey.count() == 1)
      {
        advkey = advkey.getRow(0);
        noLocalPay = !advkey.getText(10).equals(homecurc_);
      }
      setRate();
    }
    if (!isCard(drExp) && !(TccBase.getForeign()) && noLocalPay) {
      setForeign(true);
      TccBase.setForeign(true);
      ((TccGeneral)G.createObject("exc.tea.TccGeneral")).lockChecks(false);
    }
  }

private void completeFields(GRow dr)
{
  completeFields(dr, true);
}

/**
 * Fills the columns that come from the expense type: ledger in 18 and employee in 11. Except on
 * review panels, it also sets payment info, the default reimbursable code and its type, category
 * tag and vendor tag, then optionally the euro rate and VAT. An unknown expense code leaves the
 * row as it is.
 */
private void completeFields(GRow dr, boolean vat)
{
  TccExp exp = TccBase.exp.get(getCode(dr));
  if (exp == null)
    return;                              // unknown expense code

  dr.setText(18, exp.getLedger());
  dr.setText(11, empid_);
  if (type_ != 3)
  {
    boolean card = isCard(dr);
    String acctcode = (String)fPay.getSelectedObject();
    boolean adv = TccBase.gotAdvMon && TccBase.adv.gotAdv() && acctcode != null && !acctcode.equals("");
    if (type_ == 0 || adv)
      updatePayInfo(dr);

    String reim = dr.getText(12);
    if (reim.length() == 0)              // default reimbursibility
    {
      reim = exp.redef_;
      dr.setText(12, reim);
    }
    // An unknown reimbursibility code leaves the reimbursement type empty.
    GRow reimRow = reim_.findRow(1, reim);
    dr.setText(13, reimRow != null ? reimRow.getText(0) : "");
    dr.setText(77, "N");
    G.text2tag(exp.catname_, dr, 104, 33);

    // Vendor tags are set on normal and card panels, and on itemize panels under an advance.
    if (type_ == 0 || type_ == 1 || type_ == 2 && TccBase.isAdvance(getCode(getParent())))
    {
      boolean setVendor = true;
      if (card)                          // keep the vendor given with the card
      {
        String vendor = dr.getText(23);
        if (vendor.length() > 0)
        {
          // A card row keeps its own vendor. When the vendor list lookup returns the text
          // unchanged and it lacks the prefix, it is stored as "OTH:" plus the text.
          if (!vendor.startsWith("OTH:") && vendor.equals(G.getListText(exp.venname_, vendor)))
            dr.setText(23, "OTH:" + vendor);
          setVendor = false;
        }
      }
      if (setVendor)
        G.text2tag(exp.venname_, dr, 23, 22, "OTH:");
    }

    if (vat)
    {
      setEuro(dr);
      doVat(1, dr, getParent(), card, opexp);
    }
  }
}

/**
 * Writes the cross rate through the euro into column 27: the currency's euro rate divided by the
 * home euro rate, so 2.0 over 1.0 gives 2.0. Returns false when euroApply rejects the row or the
 * currency has no euro rate.
 */
private boolean setEuro(GRow dr)
{
  if (!euroApply(dr))
    return false;

  GExr exr = (GExr)G.exr.get(dr.getText(25));
  double rate = -1.0;
  if (exr != null)
    rate = exr.getEuroRate();
  if (rate == -1.0)                      // no euro rate
    return false;

  dr.setNumber(27, rate / euro_);
  return true;
}

private boolean isEuro(GRow dr)
{
  boolean euro = false;
  if (euroApply(dr))
  {
    GExr exr = (GExr)G.exr.get(dr.getText(25));
    if (exr != null)
      euro = -1.0 != exr.getEuroRate();
  }
  return euro;
}

/**
 * Euro conversion applies only to normal panels with a home euro rate, a visible rate field and a
 * currency text other than home.
 */
private boolean euroApply(GRow dr)
{
  return euro_ != -1.0 && type_ == 0 && fRate.isVisible() && !dr.getText(26).equals(homecur_);
}

protected int getMsg()
{
   return msg_;
}
  
/**
 * Central message dispatcher for field changes, buttons and modal results. pvalue is the text of
 * o, and for field messages tcol usually carries the previous value. A case that sets toChild
 * forwards the same message to the child at the end when everything so far succeeded. msg_ records
 * the last itemize related message for getMsg.
 */
public boolean onChange(int msg, Object o, Object tcol, Object table) {
  String pvalue = getText(o); // avoid exception
  getText(tcol);
  boolean ok = true;
  boolean toChild = false; // pass the message on to the child pane
  fAdvRateLock_ = false;
  
  switch (msg) {
    case 500: // update the rows subtotal
    case 502: // update the card item's subtotal
    {
      msg_ = msg; // get it in (rest of this proc uses it)
      boolean fDisplayed = false;
      // Subtotals are refreshed only after the itemize dialog closed with CLOSE (fBool_), while
      // creating, and on an editable, unfrozen panel. Message 500 works on drExp and 502 on the
      // card row kept in grItem_.
      if (fBool_ && GUtil.isCreating() && !isProtected() && !getFreeze()) {
        GRow r;
        if (msg == 500)
          r = drExp; // use focus, not table (as this may have been called locally)
        else
          r = grItem_; // coming from spread info
        GRow itemRows = r.getRow(46); // load the itemize pane
        int cnt = itemRows.count();
        // calcTotal fills amount, home amount, spouse, personal and tax totals from the items.
        // Card rows keep their own amount and home amount.
        if (cnt > 0) {
          updateChildTax(r);
          double amounts[] = new double[5];
          TccItemize.calcTotal(itemRows, amounts);
          if (!isCard(r)) {
            r.setNumber(3, amounts[0]); // amount
            r.setNumber(4, amounts[1]); // home
          }
          r.setNumber(7, amounts[2]); // spouse
          r.setNumber(8, amounts[3]); // personal
          // A tax the user overrode (column 118 "Y") is kept; the calculated total always goes to
          // column 119.
          if (!r.getText(118).equals("Y")) {
            fVat.setNumber(amounts[4]);
            r.setNumber(85, amounts[4]);
          }
          r.setNumber(119, amounts[4]);
          if (!isCard(r))
            fAmt.setNumber(amounts[0]);
          else fAmt.setNumber(r.getNumber(3)); //else keep card info but use item total
          fSpouse.setNumber(amounts[2]);
          opexp.sumItemize(r);
          // negative amounts go to the card
          if (neg2card_ && amounts[1] < 0 && !r.getText(0).equals("ADVCRD")) {
            pay_.findRow(0, "CARD").getText(1);
            String sz = getCardText("");
            fPay.setText(sz);
            r.setText(20, sz);
            r.setText(21, "CARD");
            FeProfile.updateCardNo(r, 83, sz);
          }
          updateChildPay(r);
          String oldKey = null;
          int keyChanges = 0;
          String vencode = r.getText(15);
          String oldPayCode = r.getText(17);
          String oldPayBy = r.getText(16);
          String oldSite = r.getText(113);
          String oldCity = r.getText(114);
          String oldCity2 = r.getText(116);
          String oldSite2 = r.getText(117);
          boolean fAdv = TccBase.isAdvance(getCode(r)) || getCode(r).equals("ADC");
          String payName = (String) fPay.getSelectedObject();
          if (payName == null || payName.equals(""))
            payName = r.getText(115);
          r.setText(115, payName);
          boolean fReim = false;
          // keyChanges counts how many times the key in column 24 changes from one item to the next. Any
          // change means the items do not share one key, so the parent key is cleared. For
          // example, items keyed A, A, B give keyChanges = 1 and an empty key. If only some items are
          // REIM, the whole row is still flagged REIM.
          for (int ii = 0; ii < cnt; ii++) {
            GRow r2 = itemRows.getRow(ii);
            r2.setText(15, vencode); // ensure all have common field
            // advances don't take over the rest
            if (!fAdv) {
              r2.setText(17, oldPayCode);
              r2.setText(16, oldPayBy);
              r2.setText(113, oldSite);
              r2.setText(114, oldCity);
              r2.setText(116, oldCity2);
              r2.setText(117, oldSite2);
            }
            // check for common key
            String key = r2.getText(24);
            if (ii == 0)
              oldKey = key;
            else if (!oldKey.equals(key)) {
              oldKey = key;
              ++keyChanges;
            }
            fReim |= r2.getText(13).equals("REIM");
          }
          // For a card item each itemized child is completed, keyed to the card code in column 81
          // and added as its own row, the parent replaces its entry in theExp_, the card list is
          // updated and the panel cleared before message 503 confirms.
          if (msg == 502) {
            r.setText(24, keyChanges > 0 ? "" : oldKey);
            spread.deleteCardKey(vencode);
            // block operation to speed up process
            spread.setBlock(true);
            for (int ii = 0; ii < cnt; ii++) {
              GRow item = itemRows.getRow(ii);
              completeFields(item);
              item.setText(81, vencode);
              addExpense(item, true, false);
            }
            spread.setBlock(false); // allow unblocking and the re-redraw
            theExp_.setRow(theExp_.find(grItem_), grItem_);
            ((TccCard) G.createObject("exc.tea.TccCard")).replaceItem(r);
            clearExpense();
            postMessage(503);
            break;
          }
          else if (msg == 500) {
            // The parent's reimbursable code becomes REIM when any item is REIM, NORE otherwise.
            r.setText(24, keyChanges > 0 ? "" : oldKey);
            String sz2 = fReim ? "REIM" : "NORE";
            r.setText(12, reim_.findRow(0, sz2).getText(1));
            r.setText(13, sz2); //save the indicator
            setUSAmount();
            setReceipt();
          }
        }
        // After itemizing, the parent is validated and sent through message 11002, which updates
        // without add-mode checks; success leads to message 501 unless the spread is applying more
        // rows.
        if (msg == 500) {
          ok = true;
          if (!send2Child())
            ok = checkCommonFields(true, true);
          if (ok) {
            expOnDisplay(); //self explanatory
            fDisplayed = true;
            if (send2Child())
              ok = opexp.onCheck(drExp);
            if (ok) {
              ok = onChange(11002, "", null, null);
              if (ok) {
                if (spread.isNormal())
                  fAddTrans_ = false;
                setEnterKey(fAddTrans_);
                if (!spread.applyingMore())
                  postMessage(501);
              }
            }
          }
          protectData();
        }
      }
      if (msg == 500) {
        if (!fDisplayed)
          expOnDisplay();
        setItemizeButton();
      }
      break;
    }
    
    case 501:
      GUtil.sleep(500L);
      infoBox(G.gs("AP2"), G.gs("YEH"));
      break;
      
    case 503:
      GUtil.sleep(500L);
      infoBox(G.gs("AP2"), G.gs("YIH"));
      break;
    
    // a modal dialog is reporting what happenned
    case 555:
      // A modal dialog reports its closing button; only CLOSE counts as success for the subtotal
      // step.
      fBool_ = pvalue.equals(GPanel.CLOSE);
      break;
      
    case 703: // display the tax panel
    {
      TccMultTax tax = (TccMultTax) G.createObject("exc.tea.TccMultTax");
      tax.loadData(drExp);
      pop(tax, G.gs("VTX"));
      break;
    }
      
    case 900: // call to check account list
    {
      setCursor(fEnter);
      TeaAccount top = (TeaAccount) G.createObject("exc.tea.TeaAccount");
      top.setList(fAcct.getText());
      pop(top, "", 901);
      break;
    }
    // A chosen account is written back unless the dialog was cancelled or the field is protected.
    case 901: // returning from account list
      if (!pvalue.equals(GPanel.CANCEL) &&
          !fAcct.isProtected()) {
        fAcct.setText(pvalue);
        fAcct.addText(pvalue);
      }
      break;
      
    case 2500: // pull down the panel
      if (fExp.isBlank())
        fExp.showList(true);
      break;
      
    case 7000: // reset the tax to the calculated value
      // The calculated tax from column 119 replaces the override.
      drExp.setNumber(85, drExp.getNumber(119));
      drExp.setText(118, "N");
      fVatReset.setVisible(false);
      break;
      
    case 7010:
    case 7020: // tax was overridden
      // Message 7010 carries new and old values; an unchanged value is not an override.
      if (msg == 7010 && ((Double) o).doubleValue() == ((Double) tcol).doubleValue())
        break;
      drExp.setText(118, "Y");
      if (drExp.getRow(103).getRow(0).getNumber(4) >= 0)
        fVatReset.setVisible(true);
      break;
      
    case 7040: // tax percentage selected
    {
      // A blank percentage clears the tax and the override mark.
      String pct = fVatPct.getText();
      if (pct.trim().length() == 0) {
        drExp.setNumber(85, 0);
        drExp.setText(118, "N");
        break;
      }
      // The reset choice restores the calculated tax and removes itself from the list.
      if (pct.equals(G.gs("VRT"))) {
        drExp.setNumber(85, drExp.getNumber(119));
        drExp.setText(118, "N");
        String choices[] = fVatPct.getChoices();
        fVatPct.removeAll();
        for (int ii = 0; ii < choices.length; ii++) {
          if (!choices[ii].equals(G.gs("VRT")))
            fVatPct.add(choices[ii]);
        }
        fVatPct.setText("");
        break;
      }
      // The percentage is applied to the amount in one of two ways. With calculation type "F" the
      // tax is amount times rate, so 120 at 20 percent gives 24. Otherwise the tax is taken out of
      // the amount, 120 - 120 / 1.2 = 20. The first override adds a reset choice unless a blank or
      // reset choice is already listed.
      double rate = GUtil.str2num(pct) / 100.0;
      String calcType = drExp.getRow(103).getRow(0).getText(12);
      double amount = drExp.getNumber(3);
      double vat;
      if (calcType.equals("F"))
        vat = amount * rate;
      else
        vat = amount - amount / (1.0 + rate);
      if (!drExp.getText(118).equals("Y")) {
        drExp.setText(118, "Y");
        String choices[] = fVatPct.getChoices();
        boolean found = false;
        for (int ii = 0; ii < choices.length && !found; ii++) {
          if (choices[ii].trim().length() == 0)
            found = true;
          if (choices[ii].equals(G.gs("VRT")))
            found = true;
        }
        if (!found)
          fVatPct.add(G.gs("VRT"));
      }
      fVat.setNumber(vat);
      break;
    }
      
    case 10001: // shift window key (+)
      // Message 10001 falls through to 10000 with setCellData suppressed once, so the spread does
      // not redraw the row.
      fRunSetCellData_ = false; // prevent flashing rows
    case 10000: // expense changed
      if (table != null) {
        // The '+' key or a category type opens the category picker; the picked type replaces both
        // the text and the type object, and cancelling clears the expense.
        if (getKey() == '+' || ((TccExp) table).icat_) { // do expense lookup or category change
          setCursor(fEnter);
          Object oA[] = checkExpCat(table);
          setCursor(fExp);
          if (oA != null) {
            if (oA[0] == null) {
              fExp.clear();
              break;
            }
            fExp.setText(pvalue = (String) oA[0]);
            table = oA[1];
          }
        }
        
        if (fExp != null) setVis(!fExp.isBlank());
        
        // Switching to a different type in the normal spread puts the panel back into add mode.
        if (!pvalue.equals(lastExpense_) && spread.isNormal() && !flagC_) { // reset ADD button, switched expense type
          fAddTrans_ = true;
          setEnterKey(fAddTrans_);
        }
        
        if (pvalue.length() == 0)
          break;
        
        // Choosing the same type again does nothing, except on card panels, where item types are
        // re-checked against the new type.
        if (type_ != 1) {
          if (pvalue.equals(lastExpense_)) // same expense type, do nothing
            break;
          lastExpense_ = pvalue;
        } else resetExpenseItems(drExp, (TccExp) table); // allow items to be entered
        
        TccExp oexp = (TccExp) table; // the expense type
        setPicture(oexp);
        
        // load the appropriate screen
        if (oexp != null) {
          String expcode = oexp.code_; // save retrieved expense code
          populateCtry(drExp);
          
          // default the subject for a rule lookup
          if (drExp != null) drExp.setText(0, expcode);
          // The type's saved panel definition is applied before buildPanel; any exception during
          // building becomes an error box.
          try {
            setItems(getPanelDef(oexp));
            buildPanel(oexp, !flagC_, 1, populateFields(oexp));
          }
          catch (Exception e) {
            String err = e.getMessage();
            if (err == null) err = "Error creating expense code=" + expcode;
            errorBox(G.gs("ERR"), err);
          }
        }
      }
      break;
      
    case 10010: // observe date changing
    {
      // A date change only counts when the value differs from the previous one in tcol.
      if (o == null)
        break;
      double date = ((Double) o).doubleValue();
      if (tcol != null && date == ((Double) tcol).doubleValue())
        break;
      // In the normal spread a new date switches to add mode when newtrg_ is set; add mode drops
      // the itemized and rule rows (columns 46 and 44) and asks the child for new-row defaults.
      if (date != lastDate_ && type_ != 2 && spread.isNormal()) {
        fAddTrans_ |= newtrg_;
        setEnterKey(fAddTrans_);
        lastDate_ = date;
        if (fAddTrans_) {
          drExp.setRow(46, null);
          drExp.setRow(44, null);
        }
        if (type_ == 0 || type_ == 1) setItemizeButton();
        if (fAddTrans_ && opexp != null && send2Child())
          opexp.onNew(drExp);
        if (!fAddTrans_)
          updateChildTax(drExp);
      }
      if (type_ == 0) protectData(false, false);
      fDateText.setText(" " + fDate.getDayName());
      toChild = true;
      break;
    }
      
    case 10011: // observe a date text change
      fAddTrans_ = true;
      setEnterKey(true);
      break;
    
    case 10020: // observe foreign amount changing to set VAT
    case 10021:
      setUSAmount();
      setReceipt(); //  do a receipt check
      // Message 10021 always refreshes the item tax; 10020 does so only when the amount actually
      // changed.
      if (msg == 10021 ||
          msg == 10020 && ((Double) o).doubleValue() !=
              ((Double) tcol).doubleValue()
          ) {
        updateChildTax(drExp, fAmt.getNumber());
        // if tax info is being modifed, update
        if (drExp.getText(118).equals("Y") && fVatPct.isVisible())
          onChange(7040, null, null, null);
      }
      toChild = true;
      break;
      
    case 10030: // observe payment method changing
      toChild = true;
      // Negative amounts move the payment to a card when that option is on.
      if (neg2card_ && fAmt.getNumber() < 0) { // negative charges hit card
        fPay.setText(getCardText((String) o));
      }
      if (TccBase.gotAdvMon) {
        // An itemized advance row whose payment text holds an advance key (with ':') cannot switch
        // payment; the saved values are restored and the change is refused.
        if (drExp.getRow(46).count() > 0 && drExp.getText(20).indexOf(':') != -1) {
          GRow dexp = restoreExpData(drExp.getText(0));
          drExp.setText(20, dexp.getText(20));
          drExp.setText(21, dexp.getText(21));
          String s = G.gs("RJRPNG");
          error(fPay, s);
          ok = false;
          break;
        }
        setAdvReim(getExp(), drExp);
      }
      updatePayInfo(drExp);
      setReceipt();
      updateChildPay(drExp); // invoke child
      break;
    
    case 10031:
      if (TccBase.gotAdvMon) {
        setAdvReim(getExp(), drExp);
      }
      break;
          
    case 10040: // vendor changing, clear city
      drExp.clear(23);
      if (currExpense_ != null)
        G.vars.setVar(currExpense_.venname_ + "_L", pvalue);
      fVendorChanged_ = true;
      toChild = true;
      break;
    
    case 10050: // city changing
    {
      fCityChanged_ = true;
      toChild = true;
      // Receipt thresholds depend on the location, so they are recomputed and the receipt fields
      // refreshed only when a threshold moved. The child can veto the new city.
      double amt[] = { amtrec_, amtrecvat_ };
      calcRec();
      if (amt[0] != amtrec_ || amt[1] != amtrecvat_ )
        setReceipt();
      // give child the good news
      if (opexp != null && !opexp.cityChanged(getText(o)))
        return false;
      if (opexp != null)
        fCity.setLocType(determineLocType(drExp));
      updateChildTax(drExp);
      break;
    }
      
    case 10060:
    case 10061:
      setReceiptWhy(true);
      setEuro(drExp);
      updateChildTax(drExp);
      break;
      
    case 10070: // check for it being a valid account
      if (pvalue.length() == 0) break;
      if (-1 == fAcct.find(pvalue))
        onChange(900, null, null, null);
      break;
    
    case 10080: // currency code
    {
      // An empty currency is ignored so the report is never set to a blank currency.
      if (pvalue.length() == 0) break; // don't set foreign currency empty
      boolean fHome = homecur_.equals(pvalue);
      if (opexp != null) opexp.setCity(fHome, true);
      // Non-card rows start a new currency at rate 1.0 before the advance rate and currency band
      // are applied.
      if (!isCard(drExp)) fRate.setNumber(1.0);
      setRate();
      GExr exr = (GExr) table;
      setCurrency(exr, drExp);
      setUSAmount();
      if (opexp == null) break;
      protectData();
      calcRec();
      setReceipt(); // affects receipt collected
      toChild = true;
      updateChildTax(drExp);
      break;
    }
    
    case 10090: // foreign currency ammount changing
    case 10091: // foreign currency ammount changing
      setUSAmount();
      setReceipt(); // affects receipt collected
      toChild = true;
      break;
      
    case 10100: // category change
    {
      if (currExpense_ != null)
        G.vars.setVar("CAT_L", pvalue);
      // change prompt based on category type
      String cus = G.gs("CUS");
      fPurpose.setLabelc(pvalue.startsWith(cus) ? cus : G.gs("PUR"));
      toChild = true;
      break;
    }
      
    case 10130: // observe USD amount changing
      setUSAmount();
      break;
      
    case 10140: // cancel / ok button selections
      fYes_ = pvalue.equals(GPanel.YES);
      break;
      
    case 10150:
    {
      if (TccBase.gotAdvMon) {
        setAdvReim(getExp(), drExp);
      }
      // When the receipt field has just appeared, the receipt answer is reset to the type default
      // and the explanation and VAT receipt details are cleared.
      boolean fWasVisible = fRec.isVisible();
      setReceipt();
      // receipt just became visible, reset the receipt details
      if (!fWasVisible && fRec.isVisible()) {
        setDefaultRec(currExpense_, true);
        drExp.clear(41);
        drExp.clear(114);
        drExp.clear(117);
        fRecWhy.setVisible(false);
        fVatRec.setVisible(false);
        fVatNum.setVisible(false);
      }
      updateChildTax(drExp);
      break;
    }
      
    case 10999: // force an ADD
      fAddTrans_ = true;
      ok = onChange(11000);
      break;
    
    case 11002: // extract card item, calc the details
    case 11000: // just do an ADD
    {
      msg_ = msg;
      toChild = true;
      String sfg = fEnter.getText();
      wasRemoved_ = sfg.equals("Remove");
      // Enter on an item that belongs to a card row (column 81 set) reopens the card row's itemize
      // dialog through message 21001 instead of adding.
      if (fItemShow_ && !wasRemoved_ && type_ == 0 && GUtil.isCreating() && !drExp.isBlank(81)) {
        onChange(21001); // this auto-adds on close of child pane
        return true;
      }
      // Updates complete VAT here; adds leave VAT to the steps after the 40000 checks.
      if (type_ != 3 && currExpense_ != null && !wasRemoved_)
        completeFields(drExp, msg == 11002);
      ok = true;
      // Adding runs the first-stage checks of message 40000; updating only re-runs the rules.
      if (msg == 11000) { // if adding
        if (type_ != 1 || !wasRemoved_) {
          ok = onChange(40000);
          setEuro(drExp);
          updateChildTax(drExp);
          if (!ok) return false;
        }
      }
      else { // update mode
        ok = checkRules();
        if (!ok) return false;
      }
      if (currExpense_ == null)
        break;
      fRunSetCellData_ = true;
      if (type_ == 0 && msg == 11000)
        refreshItemize(drExp);
      // The spreadsheet gets this copy, while drExp stays the panel's editing buffer.
      GRow dr = (GRow) drExp.copy(); // save the guy before it grows
      saveExpData(drExp); // update local backup for comparison later
      TccExpBase detail = opexp;
      // On card panels, unless the button reads as apply, Enter removes the row. For ADVMOD this
      // needs confirmation and also deletes the advances built from it.
      if (type_ == 1 && !fEnter.getText().equals(TccCard.NLSAPPLY)) {
        if (TccBase.gotAdvMon && dr.getText(0).equals("ADVMOD")) {
          yesNoBox(G.gs("CD1"), 
              G.gs("ADV008") + "||" + G.gs("AYS"), -1);
          if (getClose().equals(GUtil.YES)) {
            if (detail != null && !detail.onDelete(dr))
              return false;
            // remove built advances
            if (TccBase.gotAdvMon) TccBase.adv.deleteAdv(dr, true);
          }
          else return false;
        }
        else if (detail != null && !detail.onDelete(dr))
          return false;
      }
      else if (detail != null && !detail.onAdding(dr, fAddTrans_))
        return false;
      
      spread.setBlock(true);
      addExpense(dr, fAddTrans_, true);
      spread.setBlock(false);
      
      if (detail != null && !detail.onAdded(dr, fAddTrans_))
        return false;
      if (fAdvance_ && TccItemize.ferror_) return false;
      
      spread.forceCellVisible();
      // A save started by the close button (pvalue "CARD") stops here, before the panel is
      // cleared.
      if (pvalue.equals("CARD"))
        break;
      if (type_ == 0) {
        // New city and vendor choices are saved to their dated lists when the list allows saving.
        if (fCityChanged_) {
          if (G.canSave("LOC") && !TccExpBase.hasLocEx())
            G.setDatedList("LOC", fCity.getChoices());
          fCityChanged_ = false;
        }
        if (fVendorChanged_) {
          String sz1 = currExpense_.venname_;
          if (G.canSave(sz1))
            G.setDatedList(sz1, fVen.getChoices());
          fVendorChanged_ = false;
        }
        if (spread.isNormal()) {
          fAddTrans_ = false;
          setEnterKey(fAddTrans_);
        }
      }
      else if (type_ == 2 && fCreating_ && fAddTrans_) {
        String x = currExpense_.redef_;
        drExp.setText(12, x);
        if (x.length() > 0) {
          drExp.setText(13, reim_.findRow(1, x).getText(0));
        }
        drExp.setNumber(3, 0);
        drExp.setNumber(4, 0);
        drExp.setNumber(85, 0);
        drExp.setText(118, "N");
        drExp.setNumber(119, 0);
        drExp.setNumber(120, 0);
      }
      if (type_ != 1)
        setCursor(fExp);
      saveExp((GRow) drExp.copy());
      // Only a plain add clears the panel; updates and removals keep the row displayed.
      if (msg == 11000 && !wasRemoved_ && !flagC_)
        clearExpense();
      wasRemoved_ = false;
      break;
    }
          
    case 11001: // remove
      close();
      break;
    
    case 21000: // display itemize panel
    {
      if (!checkExRate()) return false;
      
      setCursor(fAdd);
      msg_ = msg;
      
      // Amount, rate and negative checks are bypassed while deciding whether the row may be
      // itemized, then switched back on.
      chkAmt_ = false; // bypass entry validation checks
      chkRate_ = false;
      chkNeg_ = false;
      
      if (opexp != null && send2Child())
        ok = opexp.onCheck(drExp);
      else  ok = checkCommonFields(false, false);
      chkAmt_ = true;
      chkRate_ = true;
      chkNeg_ = true;
      
      if (ok) {
        refreshItemize(drExp);
  
        TccItemize gd = (TccItemize) G.createObject("exc.tea.TccItemize");
        String title = G.gss("IEX", fExp.getText());
        boolean fMustItemize = false;
        // Itemizing is forced by the 'C' flag in column 90, by the "R" request from message 40000,
        // or by the child or expense type settings for card and non-card rows.
        if (hasFlag(drExp, 'C')) {
          title += "** ---- " + G.gs("EA37");
          fMustItemize = true;
        }
        else if (GPanel.getText(o).equals("R")) {
          title += " --- " + G.gs("IOT");
          fMustItemize = true;
        }
        else {
          int can_ = -1;
          
          if (opexp != null)
            can_ = opexp.canItemize(drExp);
          
          fMustItemize = can_ == -1 && currExpense_ != null ?
              isCard(drExp) ? currExpense_.pitemforce_ : currExpense_.itemforce_ :
              can_ == 2;
        }
        
        String payName = (String) fPay.getSelectedObject();
        if (payName == null || payName.equals(""))
          payName = drExp.getText(115);
        
        // Rows without a card code open the dialog with mode 2, card rows with mode 1.
        gd.setData(drExp, drExp.getText(15).length() == 0 ? 2 : 1, currExpense_,
            (GRow) tcol, opexp, fMustItemize, payName);
        gd.setProtect(isProtected());
        // The dialog returns through message 555, which sets fBool_ before the subtotal step of
        // message 500 runs.
        pop(gd, title, 555);
        
        ok = fBool_;
        onChange(500); // set the subtotals
      }
      break;
    }
      
    case 21001: // itemize the card item this expense belongs to
    {
      String cardKey = drExp.getText(81);
      int cnt = theExp_.count();
      // The card parent is the row whose card key matches this item's column 81 and which has no
      // column 81 of its own; on CLOSE its items are re-added through message 502.
      for (int ii = 0; ii < cnt; ii++) {
        GRow rc = theExp_.getRow(ii);
        if (rc.getText(15).equals(cardKey) && rc.isBlank(81)) {
          TccItemize gd = (TccItemize) G.createObject("exc.tea.TccItemize");
          gd.setData(rc, 1, TccBase.exp.get(getCode(rc)), drExp, opexp, false, "");
          String title = G.gss("IEX", rc.getText(1));
          grItem_ = rc;
          pop(gd, title, 555);
          ok = fBool_;
          if (ok)
            onChange(502);
          break;
        }
      }
      break;
    }
      
    case 21003:
      spread.popItemize(drExp);
      break;

    case 22000: // handle save exterior conditi
      // Closing a new, non-card, positive amount offers to save it first when the spread saves on
      // done; "CARD" makes the add stop before clearing.
      if (fCreating_ &&
          spread.saveOnDone() &&
          fAmt.getNumber() > 0 &&
          fAddTrans_ && !isCard(drExp)
          )
        if (promptForSave(false)) {
          ok = onChange(11000, "CARD", null, null);
        }
      if (ok) close(CLOSE);
      break;
    
    case 22100: // display comments panel
    {
      TccComments dlg = (TccComments) G.createObject("exc.tea.TccComments");
      dlg.setSubject(getSubject());
      pop(dlg, G.gs("NLF"));
      break;
    }
    
    case 23000: // delete button
    {
      // Per diem can veto deletion with its own message.
      if (!fDelete.isEnabled()) break;
      // if creating expenses, check that it can be deleted
      String sz = TccPerDiem.checkDelete(drExp);
      if (sz != null) {
        errorBox(sz);
        return false;
      }
      boolean fContinue = true;
      // An item split from a card (column 81 set) is removed after confirmation by deleting the
      // card key, releasing the card entry and removing the card row from theExp_.
      if (type_ == 0 && fItemShow_) {
        String st = drExp.getText(81);
        if (st.length() > 0) { // allow kill of from card itemize
          yesNoBox(G.gs("POI"), G.gs("TDO"), 10140);
          if (fYes_) {
            spread.deleteCardKey(st);
            clearExpense();
            resetCard(drExp);
            GRow rd = theExp_.findRow(15, st);
            if (rd != null)
              theExp_.delete(theExp_.find(rd));
          }
          break;
        }
      }
      // if delete and empty row, disregard
      String label = fDelete.getText();
      boolean fDel = label.equals(GPanel.DELETE);
      // Delete with no current row in the spread is ignored.
      if (fDel && spread.getCurrent() == null)
        break;
      if (GUtil.cdel && fDel) { // delete requested
        yesNoBox(G.gs("CD1"), G.gs("AYS"), 10140);
        if (!fYes_)
          break;
      }
      if (fContinue) {
        if (fDel && opexp != null && !opexp.onDelete(drExp))
          break;
        // A row applied to an advance that is not yet cleared cannot be deleted.
        if (TccBase.gotAdvMon && !TccBase.adv.isAdvCleared(drExp)) {
          errorBox(G.gs("ADV701"));
          break;
        }
        GRow dr = (GRow) drExp.copy();
        spread.setBlock(true);
        spread.deleteExpense();
        spread.setBlock(false);
        if (TccBase.gotAdvMon && type_ == 0) {
          TccBase.adv.removeExpAdv(dr);
        }
      }
      if (type_ == 0) {
        fAddTrans_ = true;
        setEnterKey(true);
      }
      resetCard(drExp);
      if (type_ == 0 && fDel) clearExpense();
      break;
    }
      
    case 24000: // cancel button
      fYes_ = true;
      // Cancel asks for confirmation only while creating and after the spread was changed.
      if (GUtil.isCreating() && spread.updated())
        yesNoBox(G.gs("CCA"), G.gs("AYC"), 10140, 2);
      if (fYes_)
        close(GPanel.CANCEL);
      break;
      
    case 40000: // check for first stage rules
    {
      // The child performs the checks when present and allowed; otherwise the common field checks
      // run with amount and rate.
      if (opexp != null && send2Child())
        ok = opexp.onCheck(drExp);
      else
        ok = checkCommonFields(true, true);
      int can_ = -1;
      if (opexp != null)
        can_ = opexp.canItemize(drExp);
 
      // The advance monitor can force itemizing for the home amount and payment; the expense type
      // must then allow items.
      if (TccBase.gotAdvMon && can_ == -1) {
        double fx = drExp.getNumber(4);
        String card = (String) fPay.getSelectedObject();
        if (TccBase.adv.forceItemize(fx, card)) {
          can_ = 2;
          // check that the expenses have been set up
          ok = TccBase.exp.canItemize(drExp.getText(0), isCard(drExp));
          if (!ok)
            error(fAmt, G.gs("ADV076"));
        }
      }
      
      boolean fMustItemize = false;
      if (can_ == -1 && currExpense_ != null)
        fMustItemize = isCard(drExp) ? currExpense_.pitemforce_ : currExpense_.itemforce_;
      else fMustItemize = can_ == 2;
      
      // A row that must be itemized but is not yet complete opens the itemize dialog and fails
      // this check.
      if (ok && fMustItemize && (type_ == 0 || type_ == 1) && !isComplete()) {
        onChange(21000, "R", null, null);
        ok = false;
      }
      else {
        // Non-ADVCRD rows are applied to their advance before the rules run.
        if (TccBase.gotAdvMon && ok && !drExp.getText(0).equals("ADVCRD")) {
          ok = applyExpToAdvance(drExp, type_ == 2, false);
        }
        if (ok) ok = checkRules();
      }
      return ok;
    }
    
    case 40100: // check or reverse vat
      grExc_.setSize(0);
      // The detail button rebuilds grExc_ from the rule rows in column 44 and opens them without a
      // failure test.
      return popRev(TccRule.getApplies(grExc_, drExp.getRow(44), GUtil.getWho()),
        true, false);
      
    case 50002:
      // On first focus an empty account list opens the account dialog once, and an empty expense
      // field on an empty report drops its menu once.
      if ((GXItem) table == fAcct && ((String) o).equals("Y") &&
          firstAcct_ && TeaAccount.isAcctEmpty()) {
        // account list is empty, show it once
        firstAcct_ = false;
        postMessage(900);
        break;
      }
      if ((GXItem) table == fExp && ((String) o).equals("Y") &&
          theExp_.count() == 0 && fExp.isBlank() && firstDisplay_) {
        firstDisplay_ = false;
        postMessage(50003);
      }
      break;
      
    case 50003: // auto-show list
      fExp.showList(true);
      setCursor(fExp);
      break;
      
    default:
      toChild = true;
      break;
  }
  // pass the message on to the child pane
  if (ok && toChild && opexp != null && send2Child())
    ok = opexp.onChange(msg, o, tcol, table);
  return ok;
}

    /**
     * ADVCRD rows take the advance key from column 74, other rows from the selected payment. Only
     * itemized rows fail when the advance monitor returns a negative result.
     */
    protected boolean applyExpToAdvance(GRow drExp, boolean isItemz, boolean applyAdv) {
        boolean rc = true;
        String payObj = "";

        if (drExp.getText(0).equals("ADVCRD")) {
            payObj = drExp.getText(74);
        } else {
            payObj = (String) fPay.getSelectedObject();
        }

        if (TccBase.adv.gotAdv()) {

            if (payObj != null && !payObj.equals("")) {
                if (TccBase.adv.applyExpAdv(payObj, drExp, applyAdv, isItemz) < 0 && isItemz) {
                    error(fAmt, G.gs("ADV076"));
                    rc = false;
                }
            }
        }
        return rc;
    }

    /**
     * Resolves a card payment text. A text that is already a CARD method is kept; otherwise the
     * first CARD method in the type's payment list is used, then any CARD row in the payment
     * table. Any exception, such as no CARD row at all, returns the input unchanged.
     */
    private String getCardText(String s) {
        try {
            GRow gr = pay_.findRow(1, s);
            if (gr == null || !gr.getText(0).equals("CARD")) {
                TccExp ex = currExpense_;
                if (ex != null) {
                    String[] sa = ex.paylist_;
                    int k;
                    for (k = 0; k < sa.length; k++) {
                        gr = pay_.findRow(1, sa[k]);
                        if (gr != null && gr.getText(0).equals("CARD")) {
                            break;
                        }
                    }
                    if (k == sa.length) {
                        gr = null;
                    }
                }
                if (gr == null) {
                    gr = pay_.findRow(0, "CARD");
                }
            }
            s = gr.getText(1);
        } catch (Exception e) {
        }
        return s;
    }

    /**
     * Without force, the rule dialog opens only when some rule fails TccRule.isOk. The dialog is
     * 155 pixels high for one rule and 310 for more, each rule row gets drExp in column 7, and the
     * title key depends on which rule kinds exist. Cancelling returns false.
     */
    private boolean popRev(GRow gre, boolean force, boolean alarm) {
        int count = gre.count();
        if (count > 0) {
            if (!force) {
                for (int i = count - 1; i >= 0; i--) {
                    GRow gr = gre.getRow(i);
                    TccRule tr = TccRule.getRule(gr);
                    if (!TccRule.isOk(tr, gr)) {
                        force = true;
                    }
                }
            }
            if (force) {
                setCursor(fRev);
                TccExcBase tx = (TccExcBase) G.createObject("exc.tea.TccExcBase");
                tx.setSize(765, gre.count() > 1 ? 310 : 155);
                for (int i = count - 1; i >= 0; i--) {
                    gre.getRow(i).setObject(7, drExp);
                }
                tx.setData(gre);
                String s = "RV0";
                if (!TccRule.hasQ) {
                    s = "RV1";
                }
                if (!TccRule.hasE) {
                    s = "RV2";
                }
                if (alarm) {
                    beep();
                }
                pop(tx, G.gs(s));
                if (getClose().equals(GPanel.CANCEL)) {
                    return false;
                }
            }
        }
        return true;
    }

    private boolean checkRules() {
        // The rule dialog is forced when checkSet found new rule hits or the row is being added.
        return popRev(grExc_, checkSet() || fAddTrans_, true);
    }

    public boolean setFocus(boolean v) {
        // Gaining or losing focus re-enables setCellData after a one-time suppression.
        fRunSetCellData_ = true;
        return super.setFocus(v);
    }

    public void setDate(double d) {
        // Before the panel starts, the date is only stored in stackDate_ rather than applied to a
        // field.
        if (isStarted()) {
            setDateData(d);
        } else {
            stackDate_ = d;
        }
    }

    /**
     * Account field and button visibility follow the accounting setting, and FLDVIS keeps setVis
     * from later showing them when accounting is off. Turning accounting off blanks an editable
     * account.
     */
    protected void setAccounting(boolean v) {
        if (fAcct == null) {
            return;
        }
        fAcct.setVisible(v);
        fAcctBut.setVisible(v);
        FLDVIS[9] = v;
        FLDVIS[16] = v;
        if (type_ != 3) {
            if (isProtected()) {
                fEnter.setVisible(v && GUtil.isWrite());
            }
        }
        if (v) {
            TeaAccount.cbLoadAcct(fAcct);
        } else {
            if (fAcct.isEditable()) {
                fAcct.setText("");
            }
        }
    }

    protected void setCategory(boolean v) {
        fCat.setVisible(v);
    }

    /**
     * A shown, editable purpose left blank is filled from column 4 of the CLM row.
     */
    protected void setPurpose(boolean v) {
        fPurpose.setVisible(v);
        if (v && !isProtected()) {
            if (fPurpose.isBlank()) {
                fPurpose.setText(G.data.getRow("CLM").getText(4));
            }
        }
    }

    /**
     * Stores the rate band in columns 28 and 29 and the currency code in 25. When the code differs
     * from the text in column 26, the euro rate is tried and the amount decimals follow the
     * currency. Without a euro rate, a locked rate is forced to the lower bound.
     */
    private boolean setLowHigh(double low, double high, GExr exr) {
        boolean b = false;
        drExp.setNumber(28, low);
        drExp.setNumber(29, high);
        String code = exr.getCode();
        drExp.setText(25, code);
        if (!code.equals(drExp.getText(26))) {
            b = setEuro(drExp);
            setDecs(exr.getDecimal());
        }
        if (!b) {
            if (fRateLock_) {
                drExp.setNumber(27, low);
            }
        }
        return b;
    }

    private void setDecs(int dec) {
        fAmt.setDecimal(dec);
        fSpouse.setDecimal(dec);
    }

    /**
     * Itemize children of a card parent from another country stay foreign. Turning foreign off
     * resets to the home rate, recomputes the home amount and recalculates the spread totals.
     */
    protected void setForeign(boolean v) {
        if (fCtry == null) {
            return;
        }
        if (!v) {
            if (type_ == 2) {
                GRow grPar = getParent();
                v |= isCard(grPar) && !grPar.getText(32).equals(G.vars.getText("CTYID"));
            }
        }
        fCtry.setVisible(v);
        fRate.setVisible(v);
        fRateText.setVisible(v);
        if (!v) {
            resetRate();
            setUSAmount();
            spread.calcTotals();
        }
    }

    /**
     * Spouse visibility is pushed to every panel in the static childs_ list.
     */
    protected void setSpouse(boolean v) {
        if (!fSpouseItem_) {
            v = false;
        }
        int count = childs_.size();
        for (int i = 0; i < count; i++) {
            TccExpense te = (TccExpense) childs_.elementAt(i);
            te.setSpouseEx(v);
        }
    }

    /**
     * Once started, a panel shows the spouse field only for types spApplies accepts, and the home
     * spouse amount only while the home amount is shown.
     */
    protected void setSpouseEx(boolean v) {
        spouseOn_ = v;
        if (isStarted()) {
            v &= currExpense_ != null && spApplies(currExpense_.code_);
            fSpouse.setVisible(v);
            fUSSpouse.setVisible(v && fUSAmt.isVisible());
        }
    }

    protected void allowExpenseEntry(boolean b) {
        fExp.setProtect(!b);
        fExp.setSearch(b);
        fExp.setEntry(false);
        fExp.setPromptOnBlank(b);
    }

    protected void loadExpenses() {
        loadExpenses(false);
    }

    /**
     * ADVMOD rows go straight to the advance monitor, which returns a key; other rows are copied
     * and stacked for onOpen and the method returns null. An unknown card type returns the ENV
     * message text.
     */
    protected String addExpenseFromCard(GRow gr) {
        TccExp te = TccBase.exp.getCard(getCode(gr), ExpSelect);
        if (te == null) return G.gs("ENV");
        String advKey = null;

        GRow copyRow = (GRow) gr.copy();
        if (TccBase.gotAdvMon && gr.getText(0).equals("ADVMOD")) {
            try {
                advKey = TccBase.adv.addAdvExp(copyRow);
            } catch (Exception e) {
            }
        } else {
            stacked_.addElement(copyRow);
        }
        return advKey;
    }

    private boolean addExpense(GRow r, boolean fAddTrans, boolean fUpdateParent, boolean checkCity) {
        String s = r.getText(16);
        // Without a receipt requirement the receipt answer and VAT receipt columns are cleared.
        if (s.length() == 0 || s.equals(GPanel.NO)) {
            r.setText(17, "");
            r.setText(114, "");
            r.setText(117, "");
        }

        // the city is only passed on when its field is shown
        boolean nocity = !isVis(fCity, -1, false);
        // When city checking is asked for and the city field is hidden, column 30 is cleared
        // before the row is sent. Otherwise the city is saved and written back afterwards, so the
        // row keeps its city whatever the spread does to it.
        int index = 30;
        if (!checkCity) {
            nocity = false;
        }

        if (nocity) {
            r.clear(index);
        } else {
            saveC = r.getText(index);
        }

        boolean b = spread.addExpense(r, fAddTrans, fUpdateParent);

        if (!nocity) {
            r.setText(index, saveC);
        }

        return b;
    }

    private boolean addExpense(GRow r, boolean fAddTrans, boolean fUpdateParent) {
        return addExpense(r, fAddTrans, fUpdateParent, true);
    }

    /**
     * Removes the last row of theExp_ with the given card key. An advance-card row with a negative
     * home amount can only go once its advance is cleared. With no rows at all, an ADVCRD row
     * releases its advances directly or through each item. The key is stacked so onOpen removes it
     * from the spread.
     */
    protected boolean deleteExpenseFromCard(GRow dr) {
        String key = dr.getText(15);
        boolean rc = true;

        GRow grExp = theExp_;
        int counta = grExp.count();
        GRow itmRow = dr.getRow(46);
        int itmCnt = itmRow.count();

        int k = 0;
        GRow theExp = null;

        //Dabble with an advance
        for (k = counta - 1; k >= 0; k--) {
            theExp = grExp.getRow(k);
            if (theExp.getText(15).equals(key)) {
                if (TccBase.gotAdvMon) {
                    if (TccBase.adv.isAdvCrdPayCode(theExp)) {
                        if (theExp.getNumber(4) < 0) {
                            if (!TccBase.adv.isAdvCleared(theExp)) {
                                errorBox("The advance that this expense is applied to, also has an '" +
                                        G.gs("ADV083") + "' applied.||You must first delete the '" +
                                        G.gs("ADV083") + "' before you can delete this expense.");
                                return false;
                            }
                            TccBase.adv.removeExpAdv(theExp);
                        }
                    }
                }
                grExp.delete(k);
                break;
            }
        }

        if (counta == 0 && dr.getText(0).equals("ADVCRD")) {
            if (itmCnt == 0) {
                TccBase.adv.removeExpAdv(dr);
            } else {
                for (k = itmCnt - 1; k >= 0; k--) {
                    theExp = itmRow.getRow(k);
                    TccBase.adv.removeExpAdv(theExp);
                }
            }
        }
        stacked_.addElement(key);
        return rc;
    }

    /**
     * The receipt answer in column 17 gets the type default ('N' to NO, 'Y' to YES, anything else
     * blank) when forced or still blank.
     */
    private void setDefaultRec(TccExp te, boolean force) {
        String s = drExp.getText(17);
        if (force || s.length() == 0) {
            switch (te.rec_) {
                case 'N':
                    s = GPanel.NO;
                    break;
                case 'Y':
                    s = GPanel.YES;
                    break;
                default:
                    s = "";
            }
            drExp.setText(17, s);
        }
    }

    /**
     * Card rows show the card picture for their card code.
     */
    private void setCardGif(GRow gr) {
        if (isCard(gr)) {
            fCardPic.setPicture(TccBase.code2card(gr.getText(15)));
        }
    }

    public void setCellData(GRow dr, String code, String codeDesc, double colid, boolean fForce) {
        setCellData(dr, code, codeDesc, colid, fForce, false);
    }

    /**
     * One call is skipped after message 10001 unless forced. A null row starts a new entry of the
     * given code on the date colid; a row is loaded as an existing entry in update mode.
     */
    public void setCellData(GRow dr, String code, String codeDesc, double colid, boolean fForce, boolean spread) {
        if (!fRunSetCellData_ && !fForce) {
            fRunSetCellData_ = true;
            return;
        }
        int index = 0;

        fAddTrans_ = dr == null;

        setEnterKey(fAddTrans_);

        TccExp te = null;

        if (dr != null) {
            code = getCode(dr);
            if (code.length() == 0) {
                code = null;
            }
        }
        if (code != null) {
            te = TccBase.exp.get(code);
        }

        if (dr != null) {
            // Card panels carry the current category, purpose and account into the loaded row
            // where it has none.
            if (type_ == 1) {
                String cat = fCat.getText();
                String pur = fPurpose.getText();
                String act = fAcct.getText();
                loadExp(dr);
                if (drExp.isBlank(33)) {
                    drExp.setText(33, cat);
                    if (te != null) {
                        G.text2tag(te.catname_, drExp, 104, 33);
                    }
                }
                if (drExp.isBlank(34)) {
                    drExp.setText(34, pur);
                }
                if (drExp.isBlank(24)) {
                    drExp.setText(24, act);
                }

                if (te != null) {
                    setDefaultRec(te, false);
                }
            } else {
                loadExp(dr);
            }
            lastExpense_ = drExp.getText(1);
            // A row without an expense code gets the question picture, no receipt fields and the
            // base layout.
            if (code == null) {
                setPicture(null);
                fRec.setVisible(false);
                fRecWhy.setVisible(false);
                fVatRec.setVisible(false);
                fVatNum.setVisible(false);
                setItems((GVector) commonFields_.clone());
            }
            setCardGif(dr);
        }

        setDateData(colid);
        if (dr == null) {
            if (code != null) {
                populateFields(te);
                drExp.setText(0, code);
                drExp.setText(1, codeDesc);
                lastExpense_ = codeDesc;
            }

            if (drExp != null) {
                drExp.setDate(2, colid);
            }
        }

        if (code != null) {
            if (te != null) {
                setItems(getPanelDef(te));
                setPicture(te);
            } else {
                // On itemize panels an unknown code falls back to the first selectable expense
                // type, which is built and returned.
                if (type_ == 2) {
                    for (int i = 0; i < ExpSelect.length; i++) {
                        if (ExpSelect[i]) {
                            setCursor(fExp);
                            te = TccBase.exp.get(i);
                            if (te != null) {
                                code = te.code_;
                                populateFields(te);
                                setItems(getPanelDef(te));
                                buildPanel(te, true, 1, true);
                            }
                            return;
                        }
                    }
                }
                if (te == null) return;
            }
        }

        // New rows start with zero amounts and no tax override.
        if (dr == null && fAmt != null) {
            drExp.setNumber(4, 0.0);
            drExp.setNumber(3, 0.0);
            drExp.setNumber(85, 0.0);
            drExp.setText(118, "N");
            drExp.setNumber(119, 0.0);
            drExp.setNumber(120, 0.0);
        }
        if (code == null && fAdd != null && !flagC_) {
            fAdd.setVisible(false);
        }
        if (code != null) {
            // New entries outside the spread put the cursor on the expense field; loaded or spread
            // entries put it on the child's cursor item.
            buildPanel(te, dr == null, dr == null && !spread ? 1 : 2, true);
        } else {
            setVis(true);
            fVat.setVisible(false);
            fVatReset.setVisible(false);
            fMultTax.setVisible(false);
            fVatPct.setVisible(false);
            fCat.setVisible(false);
            fVen.setLabelc(FLD_ATT[7][0]);
            lastExp_ = null;
            saveExp(null);
            if (dr != null) {
                populateCtry(dr);
            }
            protectData();
        }
    }

    public void stackExpense(GRow gr) {
        stackExp_ = gr;
    }

    /**
     * Looks the payment text up in column 1 of the payment table. With advances, only the text
     * before ':' is looked up, so "Cash : key" searches "Cash". Anything not found counts as CASH.
     */
    protected String getPayCode(GRow g) {
        String t = "";
        String q = "";
        GRow gr = pay_.findRow(1, g.getText(20));
        if (TccBase.gotAdvMon) {
            q = g.getText(20);
            int i = q.indexOf(':');
            if (i > 0) {
                q = q.substring(0, i).trim();
                gr = pay_.findRow(1, q);
            }
        }
        if (gr == null) {
            t = "CASH";
        } else {
            t = gr.getText(0);
        }
        return t;
    }

    /**
     * Protected panels pass. The amount check is dropped when the type forces itemizing, except on
     * itemize panels. A negative amount needs the type's permission and is refused for CPAID
     * payment. Card rows run a shorter list without date, amount, payment, rate and account
     * checks. The && chain stops at the first failing check, which shows its own error.
     */
    protected boolean checkCommonFields(boolean fAmount, boolean fDoRate) {
        if (isProtected()) return true;
        if (currExpense_ != null) {
            fAmount &= (isCard(drExp) ? !currExpense_.pitemforce_ : !currExpense_.itemforce_) || type_ == 2;
            if (chkNeg_ && drExp.getNumber(3) < 0) {
                if (!currExpense_.getNegative(isCard(drExp) ? 'C' : 'E')) {
                    error(fAmt, G.gs("NAF"));
                    return false;
                } else if (drExp.getText(21).equals("CPAID")) {
                    error(fAmt, G.gs("NAF"));
                    return false;
                }
            }
        }

        if (!checkExpense()) {
            if (type_ == 1) {
                fExp.showList(true);
            }
            return false;
        }

        boolean rc = false;

        if (isCard(drExp) && type_ != 2) {

            boolean b = true;

            b = b && checkVat();

            b = b && checkSpouse();
            b = b && checkRec();
            b = b && checkCategory();
            b = b && checkPurpose();
            b = b && checkVendor();
            b = b && checkCity();
            b = b && checkRequired(fCity, 8);
            b = b && checkRequired(fCtry, 10);
            b = b && checkCtyCur();

            return b;


        } else if (checkDate() &&
                (!chkAmt_ || (!fAmount || (checkAmount() && checkVat()))) &&
                checkRec() &&
                checkSpouse() &&
                checkCategory() &&
                checkPurpose() &&
                (type_ != 2 || checkRequired(fReim, 15)) &&
                checkPayment() &&
                checkVendor() &&
                checkCity() &&
                (!chkRate_ || (!fDoRate || checkExRate())) &&
                (!fAcct.isVisible() || checkAcct()) &&
                checkCtyCur()) {
            rc = true;
        }

        return rc;
    }


    public static int determineLocType(GRow drExp) {

        return determineLocTypeReg(drExp, 30)[0];
    }

    /**
     * Classifies the location text in column index against the location exception lists. lt[0] is
     * 0 for a city, 1 for another place and -1 when unknown. Traced: a match in the first list
     * gives {0, 1}; in the second list an exact match gives {1, 0} and a match only with a
     * trailing comma gives {1, 1}.
     */
    public static int[] determineLocTypeReg(GRow drExp, int index) {
        int[] lt = new int[2];
        String c = drExp.getText(index).trim();
        lt[0] = -1;
        lt[1] = 0;
        boolean r = false;
        if (c.length() > 0 && TccExpBase.hasLocEx()) {
            String[][] locexs_ = TccExpBase.getLocExS();
            if (GUtil.findIgnoreCase(locexs_[0], c) == -1 &&
                    (r = GUtil.findIgnoreCase(locexs_[0], c + ',') == -1)) {

                if (GUtil.findIgnoreCase(locexs_[1], c) == -1 &&
                        (r = GUtil.findIgnoreCase(locexs_[1], c + ',') == -1)) {

                    lt[0] = -1; // unknown

                } else {
                    lt[0] = 1; // other place
                    if (!r) lt[1] = 1;
                    else lt[1] = 0;
                }
            } else {
                lt[0] = 0; // city
                if (!r) lt[1] = 1;
                else lt[1] = 0;
            }
        }
        // Unknown places fall back on the currency: the home currency means city, any other means
        // another place. Column 32 gets the ISO of the currency whose text equals column 26, or is
        // cleared.
        if (lt[0] == -1) {
            boolean dom = drExp.getText(25).equals(G.exr.getPCurrency().getCode(true));
            if (dom) lt[0] = 0; // city
            else lt[0] = 1; // other place
            lt[1] = 0;

            GVector v = G.exr.getContents();
            GExr exr = null;
            boolean found = false;
            int count = v.size();
            String cur = drExp.getText(26);
            for (int i = 0; i < count && found == false; i++) {
                exr = (GExr) v.elementAt(i);
                if (exr.getText().equals(cur)) found = true;
            }
            if (found) {
                drExp.setText(32, exr.getCountryISO());
            } else {
                drExp.clear(32);
            }
        }

        return lt;
    }
    
    /**
     * The country parsed from the location must match the currency's country. Items under an
     * advance parent only switch the report to foreign on a mismatch. Codes starting with AIR and
     * codes in the bypass list are skipped; the code is wrapped as "/CODE/" to match that list.
     */
    private boolean checkCtyCur() {
	// check advance country and currency
	boolean rc = true;
	String curCtyISO = G.exr.getCtyISO(drExp.getText(26));
	String[] sa = TccBase.vat.parseLoc(drExp, true, this.fCity.getLocType(), false);
	String cty = sa[0];

	if (type_ == 2) {
	    GRow grPar = getParent();
	    if (TccBase.isAdvance(grPar.getText(0)) &&
		(!cty.equals(curCtyISO))) {
		TccBase.setForeign(true);
		TccGeneral generalinfo = (TccGeneral)G.createObject("exc.tea.TccGeneral");
		generalinfo.lockChecks(false);
		return true;
	    }
	}

	String expCode = "/" + drExp.getText(0) + "/";
    // A mismatch beeps, shows both labels and values, turns a non-card report foreign and fails.
    if (isVis(fCity, -1) && !expCode.startsWith("/AIR") && byPassCC_.indexOf(expCode) == -1 && !cty.equals(curCtyISO)) {
	    beep();
	    String[] loclab = GUtil.getTokens(fCity.getLabel(), ':');
	    String[] ctylab = GUtil.getTokens(fCtry.getLabel(), ':');
	    String[] se = {fCity.getText(), loclab[0], fCtry.getText(), loclab[0], ctylab[0]};
	    String errmsg = loclab[0] + " / " + ctylab[0] + " " + G.gs("ERR");
	    errorBox(errmsg, G.gss("CCE",se));
	    if (!isCard(drExp) && ! TccBase.getForeign()) {
		setForeign(true);
		TccBase.setForeign(true);
		TccGeneral generalinfo = (TccGeneral)G.createObject("exc.tea.TccGeneral");
		generalinfo.lockChecks(false);
	    }
	    rc = false;
	}
	return rc;
    }

    public boolean[] getExpSelect() {
	return ExpSelect;
    }


    private void setDateData(double colid) {
    if (fDate == null) {
	    return;
	}
    // A zero colid or a protected date keeps the current date; the day name is refreshed either
    // way.
    if (colid != 0 && !fDate.isProtected()) {
        fDate.setDate(colid);
        }
    fDateText.setText(" " + fDate.getDayName());
    }

    /**
     * Children are created on demand from the class named by the expense type, prefixed with
     * "exc.tea.", and cached by type index. An index with no type returns null.
     */
    public Object getExpenseObject(int i) {

	// load the expense object
	TeaExpBase o = (TeaExpBase)expObjects_.elementAt(i);
	if (o == null) {
	    TccExp te = TccBase.exp.get(i);
	    if (te != null) {
		String s = te.getObject();
		o = (TeaExpBase)TccBase.loadObject("exc.tea." + s);
		o.setData(te);
		expObjects_.setElementAt(o, i);
	    }
	}
	return o;
    }

    /**
     * Clears the columns a new type must not inherit, except on card panels. Listed columns are
     * kept. Amounts and tax survive only under flagC_, the account survives only when the type
     * shows it, and child rows are dropped. Returns false when an itemize child has the same
     * object type as its parent, after copying columns 47 to 74 and 36 from the parent; buildPanel
     * then skips onNew.
     */
    private boolean populateFields(TccExp te) {

	// set fields
	String code = te.code_;
	if (type_ != 1) {
		int count = drExp.count();
		for (int i = 0; i < count; i++) {
		    switch (i) {
		    // columns kept as they are
		    case 0:
		    case 1:
		    case 2:
		    case 12:
		    case 20:
		    case 22:
		    case 23:
		    case 25:
		    case 26:
		    case 27:
		    case 28:
		    case 31:
		    case 32:
		    case 33:
		    case 34:
		    case 104:
			    continue;
	    case 3:
		case 4:
		case 85:
		    if (!flagC_) drExp.clear(i);
		    continue;
		
		case 24:
		    TccExpAttr a = getAttr(te);
		    if (a != null && !a.isVis(9)) 
			drExp.clear(i);
		    continue;
		    
		// An unknown or unlisted currency on a normal panel resets to the home rate; column 29
		// itself is refilled by resetRate.
		case 29:
			if (!drExp.getText(26).startsWith(G.gs_("UNK")) &&
				(fCtry.findExact(drExp.getText(26)) >= 0 ||
				type_ != 0))
			{
				continue;
			}

			resetRate();
			break;
		case 30:
		    if (this.fCity != null && TccExpBase.hasLocEx())
			this.fCity.setLocType(determineLocType(drExp));
		    break;                
		case 44: 
		case 46:
		case 103: 
		case 106:
		    drExp.setRow(i, null);
		    continue;
		
		case 91:
		case 92:
		    // Itemize panels keep columns 91 and 92; other panels fall through and clear them.
		    if (type_ == 2) continue;
		default:
			drExp.clear(i);
			break;
		}
	    }
	}

	// Normal panels, and itemize panels under an advance, default the vendor from the last saved
	// entry of this code, else from the "_L" variable that message 10040 sets.
	if (type_ == 0 || type_ == 2 &&
		(TccBase.isAdvance(getCode(getParent())) || getCode(getParent()).equals("ADC")))
	{
	    // see if there's previous saved expense
	    GRow dr1 = restoreExpData(code);
	    
	    if (type_ == 0 && te != null) {
		drExp.setText(20, te.paydef_);
	    }

	    if (type_ == 0) setCatDef(te); 
	    
	    if (dr1 != null) {
		drExp.setText(22, dr1.getText(22));
	    } else {
		if (te == null) return true;
		drExp.setText(22, G.vars.getText(te.venname_ + "_L"));
	    }
	}
 
	if (type_ == 1) setCatDef(te); 

	// PDA rows keep their column 43 rows; the rule and related rows are always dropped.
	if (!drExp.getText(15).startsWith(FePDA.pdaPref_))
	    drExp.setRow(43, null);
	drExp.setRow(44, null);
	drExp.setRow(45, null);
	if (type_ != 1)
	    drExp.setRow(46, null);

	setDefaultRec(te, true);

	// generic exception
	drExp.setText(16, YES);
	drExp.setText(41, "");
	drExp.setText(113, NO);
	drExp.setText(114, "");
	drExp.setText(116, NO);
	drExp.setText(117, "");      

	if (type_ == 2) {
	    TccExp te1 = TccBase.exp.get(getCode(itemexp_));
	    if (te1.getObject().equals(te.getObject())) {
			drExp.load(itemexp_, 47, 74);
			drExp.load(itemexp_, 36, 36);
			return false;
	    }
	    drExp.setText(90, itemexp_.getText(90));
	}

	return true;
    }


    /**
     * An empty list applies the spouse item to every type. Otherwise the type must appear as
     * "/CODE/", and a leading '!' inverts the list, so "!/X/" excludes only X.
     */
    private boolean spApplies(String code) {

	if (!spouseOn_) return false;

	String s = spouseExp_;
	boolean v = true;
	if (s.length() <= 0) return v;

	if (s.indexOf("/" + code + "/") >= 0)
	    v = true;
	else
	    v = false;
	// a leading '!' turns the list into an exclusion list
	if (s.indexOf('!') == 0)
	    v = !v;

	return v;
    }


    /**
     * Lays out the panel for an expense type. Per-type field visibility comes from the attributes,
     * lists reload only when their list name changes, and the first build of each type lets the
     * child add middle groups that are saved as that type's layout. It then applies currency,
     * new-row defaults, amounts, tax, receipt, the itemize button and protection. fNewRow picks
     * defaults over kept values; newOk allows the child's onNew.
     */
    private void buildPanel(TccExp te, boolean fNewRow, int cursorOnExp, boolean newOk) {

	// rebuild and layout panel from TccExp
	currExpense_ = te;
	if (te == null) {
	    saveExp(null);
	    return;
	}

	setVis(true, true);
	GRow par = null;
	boolean advItemz = false;

	// spouse
	String code = te.code_;
	boolean v = spApplies(code);
	fSpouse.setVisible(v);
	fUSSpouse.setVisible(v && fUSAmt.isVisible());

	TccExpAttr a = getAttr(te);

	// city
	this.fCity.setVisible(fldvis_ && findItem(this.fCity) >= 0 &&
	    (a == null || a.isVis(8)));

	// vendor
	v = te.venname_.length() != 0;
	if (a != null) v &= a.isVis(7);
	if (fldvis_) fVen.setVisible(v);

	// payment type
	fPay.setVisible(fldvis_ && findItem(fPay) >= 0 &&
			(a == null || a.isVis(6)));

	// purpose
	fPurpose.setVisible(fldvis_ && findItem(fPurpose) >= 0 &&
	    (a == null || a.isVis(5)));

	if (type_ != 3) {
	    // The vendor list reloads only when the type uses a different vendor list. Saveable lists
	    // show column 1 text, others column 0, and free entry is allowed when the list can be
	    // saved or edited.
	    if (venname_ == null || !(venname_.equals(te.venname_))) {
		if (v) {
		    fVen.removeAll();
		    String s = te.venname_;
		    GRow ven = G.getList(s);
		    int count = ven.count();
		    int j, k = 0;
		    venCanSave_ = G.canSave(s);
		    if (venCanSave_) k = 1;
		    for(j=0; j < count; j++) {
			GRow gr = ven.getRow(j);
			fVen.add(gr.getText(k));
		    }
		    fVen.setEntry(k == 1 ||
				  G.canEdit(s));
                }
		fVendorChanged_ = false;
	    }
            // Payment choices reload on a different payment list, and always while advances exist;
            // new rows take the type's default payment, blanked for advance-clearing card codes.
            if (type_ != 2 &&
                (payname_ == null ||
                 (!payname_.equals(te.payname_)) ||
                 (TccBase.gotAdvMon && TccBase.adv.gotAdv()))) {
                payname_ = te.payname_;
                v = payname_.length() != 0;
                fPay.setVisible(v);
                if (v) {
                    if (TccBase.gotAdvMon){
                        loadAdvPaylist(te); 
                    }
                    else fPay.setChoices(te.paylist_);
                    if (fNewRow && type_ != 1)
                        fPay.setText(te.paydef_);
                    if (fNewRow && TccBase.gotAdvMon && TccBase.adv.isAdvClrCrd(code))
                        fPay.setText("");
                }
            }
            // Items of an advance parent get an advance payment list headed by cash; an unknown
            // current payment moves to the first choice.
            if (TccBase.gotAdvMon && TccBase.adv.gotAdv() && type_ == 2 && fNewRow) {
                par = getParent(); // advances and / or credits
                advItemz = TccBase.adv.isAdvPayCode(par);
                if (advItemz) {
                    GRow grPay = pay_.findRow(0, "CASH");
                    String cashText = grPay.getText(1);
                    loadAdvPaylist(te, advItemz, cashText);
                    String payText = fPay.getText();
                    String[] pList = fPay.getChoices();
                    String pText = "";
                    boolean gotPay = false;
                    for (int p=0;p<pList.length;p++) {
                        if (payText.equals(pList[p])) {
                            gotPay = true;
                            break;
                        }
                    }
                    if (!gotPay) fPay.setText(pList[0]);
                }
            }
		}

	// category
	boolean c1 = catname_ == null;
	boolean c2 = false;
	if (!c1) {
	    c2 = catname_.equals(te.catname_);
	    c2 &= !te.catdeff_ && namecat_.equals(te.catdef_);
	}

	v = te.catname_.length() > 0;
	if (G.vars.getText("CATEGORY").equals("N"))
		v = false;
	else if (c1 || !c2 || te.catdeff_)
	{
	    catname_ = te.catname_;
	    v = catname_.length() != 0;
	    if (v)
	    {
		String s = null;
		if (!c2) fCat.setChoices(te.catlist_);
		if (fNewRow)
		{
		    if (te.catdeff_)
			s = te.catdef_;
		    else
			s = namecat_;
		}
		else
		{
		    if (GUtil.find(te.catlist_, fCat.getText()) == -1)
		    {
			if (te.catdeff_)
			    s = te.catdef_;
			else
			    s = namecat_;
		    }
		}
		if (s != null) {
			if (GUtil.find(te.catlist_, s) == -1){
				if (te.catdef_ != null) s = te.catdef_;
				else s = "";
			}
		    fCat.setText(s);
		    G.text2tag(te.catname_, drExp, 104, 33);
		}
	    }
	}
	if (!fNewRow) G.tag2text(te.catname_, drExp, 104, 33);
	fCat.setVisible(v);

	// reimbursment
	String[] relist = te.relist_;
	String redef = te.redef_;
	// The 'A' flag in column 90 restricts reimbursable to the second reimbursable row's text.
	if (hasFlag(drExp, 'A')) {
	    redef = reim_.getRow(1).getText(1);
	    relist = new String[] { redef };
	    drExp.setText(12, redef);
	}
	// Using a substitute list clears rename_, so the next build reloads the normal list.
	boolean b = rename_ == null || !rename_.equals(te.rename_) || relist != te.relist_;
	if (b) rename_ = te.rename_;
	v = rename_.length() != 0;
	if (fldvis_) fReim.setVisible(v);
	if (v && b) fReim.setChoices(relist);
	if (relist != te.relist_) rename_ = null;

	if (fNewRow) {
	    String s = redef;
	    if (type_ == 2) {
		fReim.setText(s);
	    } else {
		if (s.length() == 0 && relist.length > 0) s = relist[0];
		drExp.setText(12, s);
	    }
	}

	// checking for last non blank account row
	GRow gra = drExp.getRow(46);
	// A default account is set only when no item has an account in column 24.
	int i = -1;
	if (gra.count() > 0) {
	    for(i=gra.count()-1;i>=0;i--)
		if (!gra.getRow(i).isBlank(24)) break;
	}
	// see if we need to set a default account row
	if (i < 0) TccBase.initAct("EXPENSE", fAcct);

	opexp = (TeaExpBase)getExpenseObject(te.index);

	// The first build of each type runs the child's init and builds its layout once; later builds
	// reuse the saved definition.
	if (false == opexp.fInit_) {
	    if (type_ == 1 && opexp instanceof TeaAdvCredit) {
                fPay.setProtect(false);
                fPay.setEntry(false);
                fPay.setSearch(true);
                fPay.setMessage(10030);
            }

	    opexp.init(this, spread);

	    // we are going to build panel

	    removeAll(false);
	    commonFieldsML_ = null;
	    commonFieldsMR_ = null;
	    commonFieldsMLX_ = null;
	    commonFieldsMRX_ = null;

	    // Group templates are cloned because delete and the child change the live groups; they are
	    // restored after the definition is saved.
	    GVector TL_ = (GVector)commonFieldsTL_.clone();
	    GVector BL_ = (GVector)commonFieldsBL_.clone();
	    GVector TR_ = (GVector)commonFieldsTR_.clone();
	    GVector BR_ = (GVector)commonFieldsBR_.clone();

            if (send2Child()) opexp.onStartEx(drExp);

	    if (a != null) {
		int cnt = a.count();
		for(int j=0;j<cnt;j++) {
		    // Fields the attributes hide leave the groups, except the city; hiding the rate resets
		    // it to the home currency.
		    if (!a.isVis(j) && j != 8) {
			delete( FIELDS[j] );
			if (j == 11)
			    resetRate();
		    }
		}
	    }

	    removeAll(false);
	    add(commonFieldsTL_);
	    add(commonFieldsML_);
	    add(commonFieldsMLX_);
	    add(commonFieldsBL_);
	    add(commonFieldsTR_); 
	    add(commonFieldsMR_);
	    add(commonFieldsMRX_);
	    add(commonFieldsBR_);

	    // A hidden currency returns the row to the home currency, except on itemize and card
	    // panels and in protected mode.
	    if (false == this.isVis(fCtry, 10) && type_ != 2 && type_ != 1 && G.isProtected() == false)  
            reset2Home();      
	    savePanelDef(te, getItems()); // save panel definition

	    commonFieldsTL_ = TL_;
	    commonFieldsBL_ = BL_;
	    commonFieldsTR_ = TR_;
	    commonFieldsBR_ = BR_;

	    opexp.fInit_ = true;
	}

	// The layout is redone when the panel was resized since this type was last laid out.
	if (opexp.layoutCount_ != layoutCount_) {
	    GPanel pan = getGPanel();
	    layoutItem(pan.cx, pan.cy, pan.getOrigCX(), pan.getOrigCY());
	    savePanelDef(te, getItems()); // save panel definition
	    opexp.layoutCount_ = layoutCount_;
	}

	repaint();

	if (type_ != 3) {
	    if (cursorOnExp == 1)
		setCursor(fExp);
	    else if (cursorOnExp == 2)
		setCursor(opexp.getCursorItem());
	    if (!fNewRow) fExp.showList(false);
	} else
	    setCursor(fEnter);

	// A row with a currency code refreshes the rate band from the selected currency.
	if (fCtry != null && !GUtil.isBlank(drExp.getText(25))) {
	    GExr exr = (GExr)fCtry.getSelectedObject();
	    setCurrency(exr, drExp);
	}

	// for new expenses call method onNew()
	if (fNewRow && newOk && send2Child() && !isCard(drExp)) {
            opexp.onNew(drExp);
        }
	expOnDisplay();

	setUSAmount();
    calcRec();
	setTaxView(true);
	setReceipt();

	updateChildTax(drExp);
	setEnterKey(fNewRow);

	// itemize button availablity
	if (type_ != 2) {
	    boolean bl = drExp.isBlank(46);
	    if (bl && G.isProtected()) {
		v = false;
	    } else {
		int xx = opexp.canItemize(drExp);
		if (xx == -1) {
		    v = TccBase.exp.canItemize(code, isCard(drExp));
		} else {
		    v = xx > 0;
		}
		v &= type_ != 3 || !bl;
	    }
	    if (drExp.getText(0).equals("ADVMOD") || drExp.getText(0).equals("ADVCLR"))
	        v = false;
        if (drExp.getText(0).equals("ADVCRD"))
            v = true;
	    fAdd.setVisible(v);
	    if (v) setItemizeButton();
	}

	protectData();
	if (TccBase.gotAdvMon && TccBase.adv.gotAdv() && type_ == 2 && advItemz && fNewRow) {
        fPay.setProtect(false);
        fPay.setEntry(false);
        fPay.setSearch(true);
    }
    setAdvReim(getExp(), drExp);
	saveExp(null);
    }
    protected void loadAdvPaylist(TccExp te) {
        loadAdvPaylist(te, false, "");
    }
    protected void loadAdvPaylist(TccExp te, boolean itemz, String cashText) {
        String[] reimL = te.relist_;
        // Non-advance rows whose only reimbursable choice is the FNRE text keep the plain payment
        // list; others get the advance list, skipping empty entries.
        if ("/ADVCRD/ADVCLR/".indexOf(drExp.getText(0)) == -1 && reimL.length == 1 && reimL[0].equals(G.gs("FNRE"))) {
            fPay.setChoices(te.paylist_);
            return;
        }
        String [][] payChoices = TccBase.adv.buildPayList(te, pay_, itemz, cashText);
        fPay.removeAll();
        for(int p=0;p<payChoices.length;p++) {
            if (!payChoices[p][0].equals("")) 
                fPay.add(payChoices[p][0], payChoices[p][1]);
        }
    }
    /**
     * Removes the item from the first of the four groups that holds it.
     */
    protected void delete(GXItem it) {
	it.focusOff();
	if (commonFieldsTL_.removeElement(it)) return;
	if (commonFieldsBL_.removeElement(it)) return;
	if (commonFieldsTR_.removeElement(it)) return;
	if (commonFieldsBR_.removeElement(it)) return;
    }

    
    private void addBottom(GXItem it) {
	bottom_.addElement(it);
    }

  /**
   * Set Enter key option.
   */
  protected void setEnterKey(boolean fNewRow) {
    // Card and review panels keep their buttons as they are.
    switch (type_) {
      case 3:
      case 1:
        return;
    }
    if (fDelete != null) {
      fDelete.setEnabled(!fNewRow && !flagC_);
    }
    if (fEnter != null) {
      // Enter is hidden in read mode, and when protected for a new row, for a review list, or with
      // accounting off; otherwise it reads ENTER for new rows and UPDATE for loaded ones.
      if (GUtil.isRead() || isProtected() &&
          (fNewRow || type_ == 3 && list_ || !TccBase.getAccounting("EXPENSE"))) {
        fEnter.setVisible(false);
      } else {
        if (isProtected()) {
          fEnter.setVisible(true);
        }
        fEnter.setText(fNewRow ? ENTER : UPDATE);
        if (type_ == 0 && !isProtected()) {
          fEnter.setEnabled(!getFreeze());
        }
      }
    }
    if (fNew != null) {
      fNew.setEnabled(!fNewRow && !isCard(drExp) && !flagC_);
    }
  }

  /** Can the expense be deleted? */
  protected boolean canDelete(GRow drExp) {
    if (drExp.getText(90).indexOf('B') != -1) {
      return false;
    }
    boolean b = popdel_;
    String code = getCode(drExp);
    if (code.length() > 0 && popexc_.indexOf(getCode(drExp)) != -1) {
      b = !b;
    }
    return b;
  }

  private void protectData() {
    boolean c = (type_ == 0 || type_ == 3) &&
        !drExp.isBlank(15) && !drExp.getText(15).startsWith(FePDA.pdaPref_);
    boolean i = type_ == 2;
    protectData(c, i);
  }

  /**
   * c marks a card row and i an itemize panel. The account locks when items exist or updates are
   * not allowed. In protected mode only the pictures and detail button are set. Card rows lock
   * date, payment and currency; itemized rows lock amount and reimbursable; advances lock more
   * with the advance monitor. The child applies its own protection last.
   */
  private void protectData(boolean c, boolean i) {
    TccCard t1 = (TccCard) G.getObject("exc.tea.TccCard");
    boolean pda = drExp.getText(15).startsWith(FePDA.pdaPref_);
    GRow gr = drExp.getRow(46);
    boolean hasItems = gr.count() > 0;
    boolean ad = false, oc = false;
    if (TccBase.gotAdvMon) {
      if (!hasItems) {
        ad = TccBase.adv.isAdv(drExp);
      } else {
        ad = TccBase.adv.isAdvPayCode(drExp);
      }
    }
    boolean b = hasItems;
    if (!b)
      b = GUtil.isRead() || !canUpdate_;
    fAcct.setProtect(b);
    fAcctBut.setProtect(false);
    // reset items based on parent and options
    fCardPic.setVisible(c || type_ == 1);
    setRev();
    if (G.isProtected()) {
      return;
    }
    boolean nc = c;
    // Card panels treat non-PDA rows like card rows; the extra lock applies when location
    // protection is on and getMCC returns at most one row for the currency.
    c = type_ == 1 && !pda || c;
    oc = c && TccExpBase.locProt_;
    if (!drExp.isBlank(15) && !pda) {
      oc &= (G.exr.getMCC(drExp.getText(25)).count() <= 1);
    }
    oc |= i;
    boolean ci = c || i;
    if (type_ != 1) {
      fExp.setProtect(nc);
    }
    if (TccBase.gotAdvMon) {
      fDate.setProtect(ci || ad);
      fAmt.setProtect(c || hasItems || ad);
      fUSAmt.setProtect(c || ad);
      fPay.setProtect(ci || (fPay.count() == 1 &&
          !TccBase.adv.isAdvClrCrd(drExp.getText(0))) || ad || pda);
      fReim.setProtect(hasItems || ad);
    }
    else {
      fDate.setProtect(ci);
      fAmt.setProtect(c || hasItems);
      fUSAmt.setProtect(c);
      fPay.setProtect(ci || fPay.count() == 1 || pda);
      fReim.setProtect(hasItems);
    }
    // Vendor and city lock only when they already hold a real entry; a blank or a "* " prefix
    // counts as empty, so missing data can still be added.
    fVen.setProtect(ci && !isVenBlank(drExp) && !fAdvance_); // if app, only lock if had entry
    if (fCity.isVisible()) {
      boolean mcc = c && oc;
      mcc |= t1.isApplied(drExp);
      fCity.setProtect((mcc || i) && !isCityBlank(drExp) && !fAdvance_); // same; can add after
    }
    boolean vi = iReq();
    // Receipt fields lock on card or itemize rows that need no receipt: no pop-up receipt, no VAT
    // fields, no tax, no foreign receipt need and no advance.
    boolean vv = ci && currExpense_ != null && !currExpense_.poprec_ && !fVat.isVisible() && !fMultTax.isVisible() &&
        !TccBase.vat.isTaxed(drExp.getText(32), drExp.getText(0)) && !vi && !fAdvance_;
    fRec.setProtect(vv);
    fRecWhy.setProtect(vv);
    fVatRec.setProtect(vv);
    fVatNum.setProtect(vv);
    if (fCtry.isVisible()) {
      GExr ctryCur = (GExr) fCtry.getSelectedObject();
      String ctryCurCode = ctryCur == null ? "" : ctryCur.getCode(true);
      boolean mcc = c && (G.exr.getMCC(drExp.getText(25)).count() <= 1);
      mcc |= t1.isApplied(drExp);
      if (TccBase.gotAdvMon) {
        fCtry.setProtect((mcc || i || ad) && !fCtry.isBlank());
        fRate.setProtect((ci || ad || homecurc_.equals(ctryCurCode)
            || isEuro(drExp) || fRateLock_ || fAdvRateLock_) &&
            !fRate.isBlank());
      }
      else {
        fCtry.setProtect((mcc || i) && !fCtry.isBlank());
        fRate.setProtect((ci || homecurc_.equals(ctryCurCode) || isEuro(drExp) || fRateLock_) && !fRate.isBlank());
      }
    }
    fSpouse.setProtect(nc || hasItems);
    fCat.setProtect(nc || i);
    fPurpose.setProtect(nc || i);
    // let the expanded items apply their own protection
    if (opexp != null && send2Child()) {
      opexp.protectData(c, i);
    }
  }

  /**
   * A vendor text starting with "* " marks a value still to be filled in and counts as blank.
   */
  protected boolean isVenBlank(GRow exp) {
    String s = exp.getText(22);
    return s.length() == 0 || isVenNeeded(exp);
  }

  protected boolean isCityBlank(GRow exp) {
    String s = exp.getText(30);
    return s.length() == 0 || isCityNeeded(exp);
  }

  private boolean isCityNeeded(GRow exp) {
    return exp.getText(30).startsWith("* ");
  }

  private boolean isVenNeeded(GRow exp) {
    return exp.getText(22).startsWith("* ");
  }

  private void setRev() {
    GRow gre = drExp.getRow(44);
    // The detail button shows only when column 44 has rules that apply to the current user role.
    fRev.setVisible(gre.count() > 0 && TccRule.anyApply(gre, GUtil.getWho()));
  }

  private boolean checkExpense() {
    return checkRequired(fExp, 0);
  }

  private boolean checkDate() {
    return checkRequired(fDate, 1);
  }

  private boolean checkPurpose() {
    if (isVis(fPurpose, 5)) {
      return checkRequired(fPurpose, 5);
    }
    return true;
  }

  private boolean checkCategory() {
    if (isVis(fCat, 4)) {
      return checkRequired(fCat, 4);
    }
    return true;
  }

  /**
   * A zero amount fails only when required. A negative amount needs the type's permission and,
   * with routing to a card on, moves the payment to a card.
   */
  private boolean checkAmount() {
    boolean rc = true;
    if (!isVis(fAmt, 2)) {
      return true;
    }
    if (fAmt.getNumber() == 0) {
      if (isReq(2)) {
        rc = error(fAmt, REQUIRED);
      }
    } else if (fAmt.getNumber() < 0) {
      String code = getCode(drExp);
      TccExp te = TccBase.exp.get(code, ExpSelect);
      if (te != null) {
        if (!te.getNegative(isCard(drExp) ? 'C' : 'E')) {
          rc = error(fAmt, GTextMsg.getText(10));
        } else if (neg2card_) {
          String s = getCardText(drExp.getText(20));
          fPay.setText(s);
          drExp.setText(21, "CARD");
          FeProfile.updateCardNo(drExp, 83, s);
        }
      }
    }
    return rc;
  }

  /** Set Itemize button text. */
  protected void setItemizeButton() {
    // Without items the button reads the ITZ text; with items the count replaces '&' in the IT1
    // text and the button turns dark blue.
    int ct = drExp.getRow(46).count();
    Color c = Color.black;
    String s;
    if (ct == 0) {
      s = ITZ;
    } else {
      s = GUtil.parseText(IT1, new String[]{
            f(ct)
          }, '&');
      c = Color.blue.darker();
    }
    fAdd.setText(s);
    fAdd.setForeground(c);
  }

  private boolean checkPayment() {
    return checkRequired(fPay, 6);
  }

  private boolean checkVendor() {
    boolean v = isVis(fVen, 7);

    // A blank vendor fails only when the field is shown and required.
    boolean b = v && isVenBlank(drExp);
    b = b && isReq(7);
    if (b) {
      error(fVen, REQUIRED);
    }
    return !b;
  }

  private boolean checkRec() {
    boolean rc = true;
    String s = fRec.getText();
    boolean v = isVis(fRec, 3);
    // A required receipt must be answered. A NO answer on a row needing a receipt is refused for
    // stop types, else needs an explanation. A shown VAT receipt must be answered, and a shown VAT
    // number filled.
    if (v && s.length() == 0 && isReq(3)) {
      String[] se = {GUtil.YESNLS, GUtil.NONLS};
      error(fRec, G.gss("EYN", se));
      return false;
    } else if (v && s.equals(NO)) {
      if (!isCard(drExp) || fAdvance_ || currExpense_ != null && currExpense_.poprec_ || iReq()) {
        if (currExpense_.getStop()) {
          error(fRec, G.gs("RMB"));
          return false;
        }
        return checkRequired(fRecWhy, 14);
      }
    }
    if (isVis(fVatRec, 21) && fVatRec.getText().length() == 0) {
      String[] se = {GUtil.YESNLS, GUtil.NONLS};
      error(fVatRec, G.gss("EYN", se));
      return false;
    }
    if (isVis(fVatNum, 22) && fVatNum.getText().length() == 0) {
      error(fVatNum, REQUIRED);
      return false;
    }
    return true;
  }

  private boolean checkCity() {
    boolean rc = true;
    if (fCity.isVisible()) {
      rc = checkRequired(fCity, 8);
      if (rc && opexp != null && TccExpBase.hasLocEx() && findItem(fCity) >= 0) {
        String s = fCity.getText();
        int lt = opexp.getLocType();
        if (!fCity.isProtected()) {
          // A domestic city in the home country must start with a two letter code that stateOk
          // accepts, optionally followed by a comma, so "AB" and "AB, town" pass while "ABC"
          // fails.
          if (lt == 0 && us_ && !isInter()) {
            // expects a two letter state, optionally followed by a comma
            if (s.length() < 2 || !TccExpBase.stateOk(s.substring(0, 2))
                || s.length() > 2 && s.charAt(2) != ',') {
              error(fCity, G.gs("EA38"));
              rc = false;
            }
          } else if (TccBase.vat.isTaxedCty(drExp.getText(32), drExp.getText(0))) {
            String[] locexs = TccExpBase.getLocExS(lt);
            if (GUtil.findIgnoreCase(locexs, s) == -1 && GUtil.findIgnoreCase(locexs, s + ",") == -1) {
              error(fCity, G.gs("LOCNOL"));
              rc = false;
            }
          }
        }
        opexp.updateReas(drExp, s, lt);
      }
    }
    return rc;
  }

  /**
   * Spouse and amount must share a sign and the spouse part must not exceed the amount. Amount 100
   * with spouse -5 gives SP4, amount -50 with spouse 10 gives SP2, and amount 100 with spouse 120
   * gives SP3.
   */
  private boolean checkSpouse() {
    if (fSpouse != null && fSpouse.isVisible()) {
      if (findItem(fSpouse) < 0) {
        return true; // i.e. flagged
      }
      boolean rc = true;
      double a = fAmt.getNumber();
      double s = fSpouse.getNumber();
      if ((a > 0 && s < 0) || (a < 0 && s > 0)) {
        rc = error(fSpouse, G.gs((a > 0) ? "SP4" : "SP2"));
        return rc;
      }
      if ( (a >= 0 && a < s) || (a < 0 && a > s)) {
        rc = error(fSpouse, G.gs("SP3"));
      }
      return rc;
    }
    return true;
  }

  private boolean checkVat() {
    if (!fVat.isVisible() || fVat.isProtected()) {
      return true;
    }
    if (findItem(fVat) < 0) {
      return true; // i.e. flagged
    }
    boolean rc = true;
    // The tax may not be larger than the amount in absolute value.
    if (Math.abs(fAmt.getNumber()) < Math.abs(fVat.getNumber())) {
      rc = error(fVat, G.gs("SP5"));
    }
    return rc;
  }

  private boolean checkRequired(GXItem it, int fld) {
    boolean rc = true;
    // Only a blank, shown, placed and required field fails.
    if ( (it.isBlank() && it.isVisible() && findItem(it) >= 0 && isReq(fld))) {
      rc = error(it, REQUIRED);
    }
    return rc;
  }

  // defaults to true when no attrs exist
  private boolean isReq(int fld) {
    if (currExpense_ != null) {
      TccExpAttr a = getAttr(currExpense_);
      if (a != null) {
        return a.isReq(fld);
      }
    }
    return true;
  }

  // separate version to check visibility also on screen (not just expAttr)
  public boolean isVis(GXItem it) {
    return isVis(it, -1);
  }

  private boolean isVis(GXItem it, int fld) {
    return isVis(it, fld, true);
  }

  /**
   * Visible means allowed by the type's attributes when fld is not -1, shown, placed on the panel
   * and, when chkedit is set, editable.
   */
  private boolean isVis(GXItem it, int fld, boolean chkedit) {
    boolean v = true;
    if (currExpense_ != null && fld != -1) {
      TccExpAttr a = getAttr(currExpense_);
      if (a != null) {
        v = a.isVis(fld);
      }
    }
    v = v && it.isVisible() && findItem(it) != -1;
    if (chkedit) {
      v = v && it.isEditable();
    }
    return v;
  }

  /**
   * Fills a blank advance expense amount with the remaining balance of the advance;
   * any entered amount is flagged as an error.
   *
   * @param dr full expense row
   * @return false if an amount was entered
   */
  protected boolean checkAdvAmt(GRow dr) {
    boolean rc = true;

    // The remaining balance comes from column 32 of the advance row only when exactly one row
    // matches the selected key; otherwise the amount is left as it is.
    if (dr.getNumber(4) == 0) {  // Amount must be zero as remaining advanced amount will be put here
      String payObj = (String) fPay.getSelectedObject();
      GRow advRows = null, advRow = null;
      double remain = 0.0;
      boolean gotRemain = remain > 0;
      if (payObj != null && !payObj.equals("")) {
        advRows = TccBase.adv.findAdvKey(payObj);
        if (advRows != null && advRows.count() == 1) {
          advRow = advRows.getRow(0);
          remain = advRow.getNumber(32);
          fAmt.setNumber(remain);
        }
      }
    } else {
      rc = error(fAmt, "Expense amount must equal the remaining balance of the advance");
    }

    return rc;
  }

  private boolean checkAcct() {
    boolean rc = true;
    if (!fAcct.isBlank()) {
      String s = fAcct.getText();
      if (fAcct.findExact(s) == -1) {
        rc = error(fAcct, G.gss("UA3", s));
      }
    }
    return rc;
  }

  /**
   * Back to the home currency at rate 1.0 with a 1.0 to 1.0 band.
   */
  protected void resetRate() {
    fRate.setNumber(1.0);
    fCtry.setText(homecur_);
    setLowHigh(1.0, 1.0, homeexr_);
  }

  private boolean checkExRate() {
    // Itemize and card panels, hidden or protected rates and card rows skip the check; a rate
    // field not on the panel is reset to home.
    if (type_ == 2 || type_ == 1) {
      return true;
    }
    if (!fRate.isVisible() || fRate.isProtected()) {
      return true;
    }
    if (-1 == findItem(fRate)) { // i.e. flagged
      resetRate();
      return true;
    }
    if (drExp.getText(15).length() > 0) {
      return true;
    }
    double low = drExp.getNumber(28);
    double high = drExp.getNumber(29);
    double d = fRate.getNumber();
    // The rate must be positive. A rate outside the band, such as 1.5 against 1.1 to 1.3, asks for
    // confirmation unless locked or in data entry mode.
    if (d <= 0) {
      errorBox(G.gs("ERM")); // must be > 0
      return false;
    }
    boolean fBad = ( (d < low || d > high) && !fRateLock_);
    if (fBad && !GUtil.de) {
      String[] se = {f(d), f(low), f(high)};
      yesNoBox(G.gs("ERO"), G.gss("IOO", se), 10140);
      if (!fYes_) {
        setCursor(fRate);
        return false;
      }
    }
    return true;
  }
// ------------------------------------------ TAX --------------------------------------------------------------------

  private void calcRec() {
    amtrec_ = 0.0;
    if (currExpense_ != null) {
      amtrec_ = currExpense_.getAmt('E', drExp.getDate(2));
    }
    amtrecvat_ = amtrec_;
    vatrec_ = vatnum_ = false;
    GRow r = getVATRecInfo(drExp, getParent(), amtrec_);
    if (r != null) {
      amtrecvat_ = r.getNumber(0);
      vatrec_ = r.getText(1).equals("Y");
      vatnum_ = r.getText(2).equals("Y");
    }
  }

  /**
   * With no tax rows the tax fields hide and the tax clears; several rows show only the multiple
   * tax link; itemized rows show a locked single tax. A single editable row takes its label and,
   * when TV_UPD starts with L, a percentage list from the '`' separated text after two characters,
   * so "L:5`10" gives 5 and 10.
   */
  private void setTaxView(boolean doVat) {
    boolean b = (TccBase.vat.needVat() > 0);
    if (b) {
      if (doVat) {
        doVat(0, drExp, getParent(), isCard(drExp), opexp);
      }
      GRow tView = TccBase.vat.getTaxView();
      b = tView.count() > 0;
      if (!b) {
        fVat.clear();
        drExp.setText(118, "N"); // column holding vat rec status
        drExp.clear(119);
        drExp.clear(120);
        fVat.setVisible(false);
        fVatReset.setVisible(false);
        fVatPct.setVisible(false);
        fMultTax.setVisible(false);
      } else if (tView.count() > 1) {
        fVat.setVisible(false);
        fVatReset.setVisible(false);
        fVatPct.setVisible(false);
        fMultTax.setVisible(true);
      } else if (drExp.getRow(46).count() > 0) {
        fVat.setVisible(true);
        fVatReset.setVisible(false);
        fVatPct.setVisible(false);
        fVat.setProtect(true); // itemized rows keep the tax locked
        fMultTax.setVisible(false);
      } else {
        fVat.setVisible(true);
        GRow gr = tView.getRow(0);
        String s = gr.getText(TeaVatMon.TV_LABEL);
        fVat.setLabelc(s);
        fVatPct.setLabelc(s + " " + G.gs("VPR"));
        String upd = gr.getText(TeaVatMon.TV_UPD);
        double pct = gr.getNumber(TeaVatMon.TV_PCT);
        fVat.setProtect(!upd.startsWith("Y"));
        fMultTax.setVisible(false);
        String[] sa = (upd.length() > 2) ? GUtil.getTokens(upd.substring(2), '`') : new String[0];
        if (upd.startsWith("L") && sa.length > 0) {
          fVatReset.setVisible(false);
          fVatPct.setVisible(true);
          fVatPct.removeAll();
          if (pct < 0) {
            fVatPct.add(" ");
          }
          for (int i = 0; i < sa.length; i++) {
            if (sa[i].trim().length() > 0) {
              fVatPct.add(sa[i]);
            }
          }
          if (pct >= 0 && drExp.getText(118).equals("Y")) {
            fVatPct.add(G.gs("VRT"));
          }
        } else {
          fVatPct.setVisible(false);
          fVatReset.setVisible(drExp.getText(118).equals("Y"));
        }
      }
    }
  }

    private boolean doVat (int op, GRow exp, GRow parent, boolean card, TccExpBase te)
    {
        return doVat (op, exp, parent, card, te, Double.MAX_VALUE);
    }

    /**
     * An unknown location type skips the calculation and returns false. The region indicator is
     * set when locations of that type register and a listed city is selected.
     */
    private boolean doVat (int op, GRow exp, GRow parent, boolean card, TccExpBase te, double amtexp)
    {
        boolean cvis = isVis (fCity, -1, false);
        boolean regind = false;

        int lt = fCity.getLocType ();
        if (lt == -1) return false;

        if (locReg_ != null && locReg_ [lt] && cvis)
        {
            regind = fCity.getSelectedObject () != null;
        }

        // An empty payment code is filled from the expense type's default before the reimbursement
        // code is looked up. A code missing from the table leaves the reimbursement type empty.
        String s = exp.getText (12);
        // A blank reimbursable code takes the type default, and an unknown code leaves the
        // reimbursement type empty.
        if (s.length () == 0)
        {
            TccExp t = TccBase.exp.get (getCode (exp));
            if (t != null)
            {
                s = t.redef_;
                exp.setText (12, s);
            }
        }
        GRow reimRow = reim_.findRow (1, s);
        exp.setText (13, reimRow != null ? reimRow.getText (0) : "");

        boolean rc = TccBase.vat.doVat (op, exp, parent, card, homecurc_, (cvis), lt, te, regind, amtexp);
        if (fVatReset != null) fVatReset.setTipText (G.gs ("VTT") + ": " + GUtil.format (exp.getNumber (119), exp.number (3).getDecimal ()));
        return rc;
    }

    private GRow getVATRecInfo (GRow exp, GRow parent, double amtrec)
    {
        boolean cvis = isVis (fCity, -1, false);
        boolean regind = false;

        int lt = fCity.getLocType ();
        if (lt == -1) return null;

        if (locReg_ != null && locReg_ [lt] && cvis)
        {
            regind = fCity.getSelectedObject () != null;
        }

        return TccBase.vat.getVATRecInfo (exp, parent, (cvis), lt, regind, amtrec);
    }

    private void setReceipt ()
    {
        // Review panels under an advance show the receipt only when column 16 is YES, with the
        // explanation for NO and the VAT receipt when column 113 is YES.
        if (type_ == 3 && getParent () != null)
        {
            // set advance
            boolean adv = false;
            String parCode = getParent ().getText (0);
            adv = (TccBase.isAdvance (parCode) || parCode.equals ("ADC"));

            boolean v = false;

            if (adv && drExp.getText (16).equals (GUtil.YES)) v = true;

            fRec.setVisible (v);
            if (v)
            {
                if (drExp.getText (17).equals (GUtil.NO))
                {
                    // why not
                    fRecWhy.setVisible (true);
                    fVatRec.setVisible (false);
                }
                else
                {
                    fRecWhy.setVisible (false);
                    if (drExp.getText (113).equals (YES)) fVatRec.setVisible (true);
                    else fVatRec.setVisible (false);
                }
            }
            else
            {
                fRecWhy.setVisible (false);
                fVatRec.setVisible (false);
            }
        }

        if (type_ == 3 && fRec.isBlank ()) fRec.setVisible (false);
        if (currExpense_ == null || type_ == 3)
        {
            return;
        }

        // Item rows outside advances never ask for receipts.
        if (type_ == 2 && !fAdvance_)
        {
            fRec.setVisible (false);
            fRecWhy.setVisible (false);
            fVatRec.setVisible (false);
            fVatNum.setVisible (false);
            return;
        }
        double d = drExp.getNumber (4);

        // set REIM
        boolean reim = false;
        // The compared amount is the home amount, or for itemized rows the sum of REIM items.
        // Items of 30 REIM and 50 NORE against a threshold of 25 give 30, so a receipt is asked
        // for.
        if (!drExp.isBlank (46))
        {
            GRow grm = drExp.getRow (46);
            int count = grm.count ();
            d = 0d;
            for (int k = 0; k < count; k++)
            {
                GRow grm1 = grm.getRow (k);
                boolean reimi = grm1.getText (13).equals ("REIM");
                if (reimi) d += grm1.getNumber (4);
                reim |= reimi;
            }
        }
        else reim = drExp.getText (13).equals ("REIM");

        if (!reim)
        {
            GRow grb = reim_.findRow (1, drExp.getText (12));
            if (grb != null) reim = grb.getText (0).equals ("REIM");
        }

        double over = amtrec_;
        double vatover = amtrecvat_;
        boolean v = (reim && (d >= Math.min (over, vatover)));
        boolean vi = (iReq () && reim);

        // Card rows need a receipt only when the type always asks, VAT fields show, the country is
        // taxed, or a foreign receipt is required; otherwise NO answers are written.
        if (isCard (drExp) && type_ != 2)
        {
            if (!currExpense_.poprec_ && !fVat.isVisible () && !fMultTax.isVisible () &&
                !TccBase.vat.isTaxed (drExp.getText (32), drExp.getText (0))) v = false;
            if (vi) v = true;
            if (!v)
            {
                drExp.setText (17, NO);
                drExp.setText (114, NO);
                drExp.setText (116, NO);
                drExp.setText (117, "");
            }
        }
        else if (vi) v = true;

        if (!v && fRec.isVisible ())
        {
            setDefaultRec (currExpense_, true);
            drExp.clear (41);
            drExp.clear (114);
            drExp.clear (117);
        }
        else if (v && !fRec.isVisible ()) setDefaultRec (currExpense_, false);

        fRec.setVisible (v);

        // When per diem allows, the thresholds go to columns 14 and 112, with MAX_VALUE stored as
        // 9999999999999.99; otherwise all receipt columns are reset and the field hidden.
        if (TccPerDiem.updateRec (getCode (drExp)))
        {
            drExp.setNumber (14, over == Double.MAX_VALUE ? 9999999999999.99d : over);
            drExp.setText (16, v ? YES : NO);
            drExp.setNumber (112, vatover == Double.MAX_VALUE ? 9999999999999.99d : vatover);
            drExp.setText (113, v && vatrec_ ? YES : NO);
            drExp.setText (116, v && vatnum_ ? YES : NO);
        }
        else
        {
            drExp.setNumber (14, 0d);
            drExp.setText (16, NO);
            drExp.setNumber (112, 0d);
            drExp.setText (113, NO);
            drExp.setText (116, NO);
            drExp.setText (117, "");
            fRec.setVisible (false);
        }

        setReceiptWhy (false);
    }

    /**
     * The explanation shows when a receipt is required and answered NO, unless the type stops.
     * Otherwise the VAT receipt shows when a YES receipt also needs a VAT receipt, and the VAT
     * number when that was answered YES and a number is needed.
     */
    private void setReceiptWhy (boolean cursor)
    {
        boolean v = drExp.getText (16).equals (YES) && drExp.getText (17).equals (NO);
        boolean v1 = fRecWhy.isVisible ();
        if (currExpense_ != null) v &= !currExpense_.getStop ();
        fRecWhy.setVisible (v);
        if (cursor && v && fRecWhy.isBlank () && !v1)
        {
            setCursor (fRecWhy);
        }
        else if (!v) fRecWhy.clear ();

        if (!v)
        {
            v = drExp.getText (16).equals (YES) && drExp.getText (17).equals (YES) &&
                drExp.getText (113).equals (YES);
            v1 = fVatRec.isVisible ();
            fVatRec.setVisible (v);
            if (cursor && v && fVatRec.isBlank () && !v1)
            {
                setCursor (fVatRec);
            }
            else if (!v)
            {
                fVatRec.setText ("");
                fVatNum.setText ("");
            }

            if (v && drExp.getText (114).equals (YES) && vatnum_)
            {
                fVatNum.setVisible (true);
            }
            else
            {
                fVatNum.setVisible (false);
                fVatNum.setText ("");
            }
        }
        else
        {
            fVatRec.setVisible (false);
            fVatRec.setText ("");
            fVatNum.setVisible (false);
            fVatNum.setText ("");
        }
    }

    /**
     * Converts the amount to home currency: amount divided by the rate, rounded to home decimals,
     * so 120 at 1.2 gives 100.00. Items are converted one by one and the rounding difference is
     * spread back over them. Card rows keep their own home amount, and the home fields show only
     * for foreign rows. Any exception leaves the values as they were.
     */
    protected void setUSAmount ()
    {
        try
        {
            double rate = fRate.getNumber ();
            if (rate == 0) return;
            int dec = homedec_;

            GRow gr = drExp.getRow (46); // itemize array
            int count = gr.count ();
            boolean itm = count > 0;
            double [] dd = null;
            int largeIndex = 0; int x = 0; double largestAmt = 0d;

            double val = fAmt.getNumber (), compAmt = 0d;
            if (isCard (drExp) && !isItemize ())
            {
                compAmt = drExp.getNumber (4);
            }
            else compAmt = GUtil.round (val / rate, dec);

            if (itm)
            {
                dd = new double [2];
                dd [1] = dd [0] = 0d;
                GRow gri = null;
                for (int i = 0; i < count; i++)
                {
                    gri = gr.getRow (i);

                    double d = GUtil.round (gri.getNumber (3) / rate, dec);
                    dd [0] += d;
                    gri.setNumber (4, d);
                    if (Math.abs (d) >= Math.abs (largestAmt)) {largeIndex = i; largestAmt = Math.abs (d);}

                    d = GUtil.round (gri.getNumber (7) / rate, dec);
                    dd [1] += d;
                    gri.setNumber (8, d);
                    gri.setNumber (27, rate);
                }

                // Rounding gap: three items of 10.00 at rate 3 give 3.33 each, 9.99 in total,
                // against 10.00 for the whole. The -0.01 difference is taken back in steps of one
                // smallest unit, or the per-item share if larger, only where the sign stays. The
                // first item becomes 3.34, and any rest goes to the largest item.
                if (G.round (dd [0]) != compAmt)
                {
                    double diff = G.round (G.round (dd [0]) - compAmt);
                    dd [0] = compAmt;

                    double unit = G.round (1/Math.pow (10, dec));
                    boolean pos = ((val >= 0) ? true : false);
                    double itmDiff = G.round (diff/count);
                    if (Math.abs (itmDiff) > unit) unit = Math.abs (itmDiff);
                    double diffAlloc = diff, nd = 0d;

                    if (diff < 0) unit = G.round (unit * -1);
                    for (x=0; x<count && diffAlloc != 0; x++)
                    {
                        gri = gr.getRow (x);
                        if (Math.abs (diffAlloc) < Math.abs (unit)) unit = diffAlloc;
                        nd = G.round (gri.getNumber (4) - unit);
                        if ((pos && nd>=0) || (!pos && nd<0))
                        {
                            gri.setNumber (4, nd);
                            diffAlloc = G.round (diffAlloc-unit);
                        }
                    }
                    if (diffAlloc != 0) gr.getRow (largeIndex).setNumber (4, G.round (gr.getRow (largeIndex).getNumber (4) - diffAlloc));
                }
                if (!isCard (drExp) && !isItemize ()) drExp.setNumber (4, G.round (dd [0]));

                drExp.setNumber (8, G.round (dd [1]));
            }

            boolean v = isInter ();
            if (isCard (drExp) && !isItemize ()) val = drExp.getNumber (4);
            else if (v) val = ((itm) ? dd [0] : GUtil.round (val / rate, dec));
            drExp.setNumber (4, val); // converted amount

            if (v) fUSAmt.setText (G.formatC (val));
            fUSAmt.setVisible (v && fAmt.isVisible ());
            if (fSpouse.isVisible ())
            {
                val = fSpouse.getNumber ();
                if (v) val = ((itm) ? dd [1] : GUtil.round (val / rate, dec));
                drExp.setNumber (8, val);
                if (v) fUSSpouse.setText (G.formatC (val));
                fUSSpouse.setVisible (v);
            }
        }
        catch (Exception ex) {}
    }

    /**
     * Keeps the latest entered row per expense code; restoreExpData reads it back as the vendor
     * default and payment rollback.
     */
    private void saveExpData (GRow r)
    {
        String code = getCode (r);
        GRow old = (GRow) hashData_.get (code);
        if (old != null) old.load (r);
        else hashData_.put (code, r.copy ());
    }

    /**
     * The layout definition is stored on the type's child, so each expense type keeps its own
     * arrangement.
     */
    private void savePanelDef (TccExp te, GVector items)
    {
        TeaExpBase opexp = (TeaExpBase) getExpenseObject (te.index);
        opexp.setItems (items);
    }

    private GVector getPanelDef (TccExp te)
    {
        TeaExpBase opexp = (TeaExpBase) getExpenseObject (te.index);
        GVector v = opexp.getItems ();
        if (v != null) return v;
        return (GVector) commonFields_.clone ();
    }

    /**
     * Protection covers the base groups and every created child's items, then buttons and the
     * current type's layout are rebuilt.
     */
    public void setProtect (boolean b)
    {
        super.setProtect (b);

        setProtectItems (commonFieldsTL_, b);
        setProtectItems (commonFieldsBL_, b);
        setProtectItems (commonFieldsTR_, b);
        setProtectItems (commonFieldsBR_, b);

        GVector eo = expObjects_;
        int count = eo.size ();
        for (int i = 0; i < count; i++)
        {
            TeaExpBase te = (TeaExpBase) eo.elementAt (i);
            if (te != null)
                setProtectItems (te.getItems (), b);
        }

        setButtons ();
        if (currExpense_ != null && isVisible ()) buildPanel (currExpense_, false, 2, true);
        fCreating_ = GUtil.isCreating ();
    }

    private void setProtectItems (GVector v, boolean b)
    {
        if (v == null) return;
        int count = v.size ();
        for (int i = 0; i < count; i++)
        {
            GXItem it = (GXItem) v.elementAt (i);
            it.setProtect (b);
            it.setProtectPanel (b);
        }
    }

    private GRow restoreExpData (String code)
    {
        Object o = hashData_.get (code);
        return (GRow) o;
    }

    protected void setItemizeExp (GRow exp)
    {
        itemexp_ = exp;
    }

    protected GRow getRoot ()
    {
        return itemexp_;
    }

    private void nullRows (GRow gr)
    {
        gr.setRow (46, null);
        gr.setRow (43, null);
        gr.setRow (44, null);
        gr.setRow (45, null);
        gr.setRow (79, null);
        gr.setRow (82, null);
        gr.setRow (106, null);
    }

    /**
     * Loading replaces drExp and its child rows, sets decimals from the row's currency or home,
     * and refills the currency list.
     */
    private void loadExp (GRow gr)
    {
        nullRows (drExp);
        drExp.load (gr);
        String s = drExp.getText (25);
        GExr exr = (GExr) G.exr.get (s);
        if (exr == null) setDecs (homedec_);
        else setDecs (exr.getDecimal ());

        fCtry.removeAll ();
        populateCtry (gr);

        saveExp (null);
    }

    private void saveExp (GRow dr)
    {
        // Only normal panels keep a snapshot for the unsaved change check.
        if (type_ != 0) return;
        if (dr == null) saveExp_.load (drExp);
        else saveExp_.load (dr);
    }

    public boolean onClose (Object o1)
    {
        // On normal panels unsaved changes offer to save non-card amounts; declining accepts the
        // current state.
        if (type_ != 0) return true;

        boolean b = saveExp_ == null ? true : drExp.isEqual (saveExp_);
        if (!b)
        {
            b = true;
            if (!fAmt.isBlank () && !isCard (drExp) && promptForSave (true))
            {
                b = onChange (11000);
                if (b) infoBox ("Information", G.gs ((fAddTrans_ ? "ESA" : "ESU")));
            }
            else saveExp_.load (drExp);
        }
        return b;
    }

    private boolean promptForSave (boolean center)
    {
        // Only while creating and with a non-zero amount; the wording differs for add and update.
        if (!GUtil.isCreating ()) return false;
        if (fAmt.getNumber () == 0) return false;

        String [] se = {fExp.getText (), G.format (fAmt)};
        messageBox (G.gs ("ACE"), G.gss ((fAddTrans_ ? "DYW" : "DYQ"), se), 531, 10140, (center ? 0 : left () + 20), (center ? 0 : top () + 25));
        return fYes_;
    }

    protected Object getInstance ()
    {
        return opexp;
    }

    protected boolean isNew ()
    {
        return fAddTrans_;
    }

    protected void setNew (boolean b)
    {
        fAddTrans_ = b;
        setEnterKey (b);
    }

    protected TccExp getExp ()
    {
        return currExpense_;
    }

    protected void resetCatList ()
    {
        try
        {
            fCat.setChoices (currExpense_.catlist_);
        }
        catch (Exception ex) {}
    }

    public GRow getParent ()
    {
        // Itemize and review-in-list panels get their parent from the spread; others have none.
        if (type_ == 2) return ((TccItemize) spread).getParent ();
        else if (type_ == 3 && !spread.isNormal ()) return ((TccSpread) spread).getParent ();
        return null;
    }

    private void setCatDef (TccExp te)
    {
        // A blank category takes the forced default or the claim category.
        if (te != null && drExp.isBlank (33))
        {
            drExp.setText (33, ((te.catdeff_) ? te.catdef_ : namecat_));
            G.text2tag (te.catname_, drExp, 104, 33);
        }
    }

    protected String getSubject ()
    {
        String s = "";
        if (opexp != null) s = opexp.getSubject (drExp);
        return s;
    }

    protected void resetExpenseItems (GRow drExp, TccExp te)
    {
        if (te == null) return;
        GRow theItemize = drExp.getRow (46);
        int itmCount = theItemize.count ();
        GRow drItm = null;
        String itmCode = "";
        // Items whose type is not allowed under the new type are recoded to it, or to RMT under
        // HTL and OTX under advances, and completed again.
        boolean b = te.code_.equals ("HTL") || TccBase.isAdvance (te.code_);
        TccExp te2 = null;
        if (b) te2 = TccBase.exp.get (te.code_.equals ("HTL") ? "RMT" : "OTX");
        for (int j = 0; j < itmCount; j++)
        {
            drItm = theItemize.getRow (j);
            itmCode = getCode (drItm);
            int index = TccBase.exp.indexOf (itmCode);
            if (index != -1 && !te.pitemize_ [index])
            {
                if (b && te2 != null) te = te2;
                drItm.setText (0, te.code_);
                drItm.setText (1, te.text_);
                completeFields (drItm);
            }
        }
    }

    private boolean updateChildTax (GRow drExp)
    {
        return updateChildTax (drExp, Double.MAX_VALUE);
    }

  /**
   * Copies city, receipt, country, currency, rate and reimbursable type to each item and
   * recalculates item tax, then the parent's. The parent's tax becomes the items' total unless
   * overridden, and shown tax locks. Advance and ADC rows, and rows without items, only
   * recalculate the parent. Returns whether items were updated.
   */
  private boolean updateChildTax(GRow dr, double amt) {

    boolean ch = true;
    if (TccBase.isAdvance(dr.getText(0)) || dr.getText(0).equals("ADC"))         ch = false;
    GRow  itzd = dr.getRow(46);
    String city = dr.getText(30);

    int count = itzd.count();
    GRow  altr = null;

    if (count == 0) ch = false;

    if (ch) {
      String src  = dr.getText(17);
      String srrc = dr.getText(16);
      String dest = dr.getText(113);
      String dstc = dr.getText(114);
      for (int j = 0; j < count; j++) {
        GRow iDr = itzd.getRow(j);
        if (isVis(fCity))
          iDr.setText(30, city);
        iDr.setText(17,  src);
        iDr.setText(16, srrc);
        iDr.setText(113, dest);
        iDr.setText(114, dstc);
        iDr.setText(32, dr.getText(32));
        iDr.setText(25, dr.getText(25));

        iDr.setNumber(27, dr.getNumber(27));
        iDr.setText(13, dr.getText(13));
        doVat(1, iDr, dr, isCard(dr), opexp);
      }
    }
    doVat(1, dr, getParent(), isCard(dr), opexp, amt);
    if (ch) {
      double[] tt = new double[5];
      TccItemize.calcTotal(itzd, tt);
      if (!dr.getText(118).equals("Y"))  {
        fVat.setNumber(tt[4]);
        dr.setNumber(85, tt[4]);
      }
      dr.setNumber(119, tt[4]);
      if (fVat.isVisible()) {
        fVatReset.setVisible(false);
        fVatPct.setVisible(false);
        fVat.setProtect(true);
      }
    }
    setTaxView(false);

    return ch;
  }
  /**
   * Items get their own payment info first and then, unless any item has its own payment in column
   * 115, the parent's payment text, code and card number.
   */
  private void updateChildPay(GRow dr) {
     GRow  itzd = dr.getRow(46);
     int count = itzd.count();
     if (count == 0) return;
     // A pay text without ':' has not been resolved yet; updatePayInfo is run on the parent
     // before its values are copied.
     if (dr.getText(20).indexOf(':') == -1) updatePayInfo(dr);
     String payText = dr.getText(20);
     String cardNo = dr.getText(83);
     String payc  = getPayCode(dr);
     boolean ownPay = false;
     for (int j = 0; j < count; j++) {
       GRow iDr = itzd.getRow(j);
       updatePayInfo(iDr);
       if (!ownPay && !iDr.getText(115).equals("")) ownPay = true;
     }
     // If any child carries its own entry in field 115, none of the children get the parent's
     // payment text, code or card number.
     if (ownPay) return;
     for (int j = 0; j < count; j++) {
       GRow iDr = itzd.getRow(j);
       iDr.setText(20, payText);
       iDr.setText(21,    payc);
       iDr.setText(83, cardNo);
     }
  }

  protected void freeRes() {
    // The shared panel list is emptied for every panel, not just this one.
    childs_.setSize(0);
    super.freeRes();
  }


  /**
   * Builds the full expense list with the current edit in place, or appended when adding; itemize
   * edits are placed inside a copy of their parent. The rule check writes hits to column 44.
   * Returns true when hits increased.
   */
  private boolean checkSet() {

     int count = drExp.getRow(44).count();

     GRow nExp = theExp_;
     boolean add  = fAddTrans_;
     GRow cDr = add ? null : spread.getCurrent();

     GRow vec = new GRow(140);
     GRow org = theExp_;
     for (int k = org.count() - 1; k >= 0; k--) {
       vec.addRow(org.getRow(k));
     }
     int count2 = vec.count();

     if (type_ != 2) {
       if (!add) {
         for (int k = count2-1; k >= 0; k--) {
           GRow vcDr = vec.getRow(k);
           if (vcDr == cDr) {
             vec.setRow(k, drExp); // replace
             break;
           }
         }
       } else {
         vec.addRow(drExp);
       }
     } else {
       GRow itemExp = (GRow)itemexp_.copy();
       TccExpense p = (TccExpense)this.getGPanel().getGPanel();
       GRow nDr = null;
       if (!p.isNew()) nDr = p.getSpread().getCurrent();
       if (add) {
         itemExp.getRow(46).addRow(drExp);
         if (!p.isNew()) {
           for (int k = count2-1; k >= 0; k--) {
             GRow vcDr = vec.getRow(k);
             if (vcDr == nDr) {
               vec.setRow(k, itemExp); // replace
               break;
             }
           }
         } else {
           vec.addRow(itemExp);
         }
       } else {
         int dx = itemexp_.getRow(46).find(cDr);
         itemExp.getRow(46).setRow(dx, drExp);
         if (!p.isNew()) {
           for (int k = count2-1; k >= 0; k--) {
             GRow vcDr = vec.getRow(k);
             if (vcDr == nDr) {
               vec.setRow(k, itemExp); // replace
               break;
             }
           }
         } else {
           vec.addRow(itemExp);
         }
       }
     }

     TccRule.checkExp(grExc_, vec, drExp, cDr, type_ == 2 ? itemexp_ : null);
     setRev();
     return drExp.getRow(44).count() > count;
  }
  public GVector getStack() { return stacked_; }
  private boolean iReq() {
    // A foreign receipt is required when the type asks for one and the row is foreign.
    return currExpense_ != null && currExpense_.irec_ && isInter();
  }
  private boolean isInter() {
    // Foreign means a currency other than home or a country other than CTYID.
    boolean curCheck = !drExp.getText(25).equals(homecurc_);
    String countr    = drExp.getText(32);
    boolean ctyCheck = countr.length() > 0 && !countr.equals(G.vars.getText("CTYID"));
    return curCheck || ctyCheck;
  }
  /**
   * Places the new item at the old one's origin, keeps its bottom membership and takes its place
   * in the group vectors.
   */
  protected void substitute(GXItem oldI, GXItem newI, int ox, int cy) {
    add(oldI.getOrigX(), oldI.getOrigY(), ox, cy, newI);
    if (bottom_.indexOf(oldI) != -1) {
      addBottom(newI);
    }
    int idx = -1;
    GVector[] tmp = { commonFieldsTL_, commonFieldsBL_, commonFieldsTR_, commonFieldsBR_ };
    int j;
    for (j = 0; j < 4; j++) {
      if ((idx = tmp[j].indexOf(oldI)) != -1) break;
    }
    if (idx != -1) {
      tmp[j].setElementAt(newI, idx);
    }
    removeAll(false);
    delete(oldI);
  }

  /**
   * CPAID payment switches reimbursable to the RE3 list. Without an advance key and without CPAID,
   * the type's list returns and a choice not in it becomes the first entry.
   */
  protected void setAdvReim(TccExp expb, GRow dr) {
    if (expb == null) return;
    G.gs("REI");
    String[] ax = expb.relist_;
    String reim = fReim.getText();
    String mPay = (String)fPay.getSelectedObject();
    String code = getCode(dr);
    GRow pRow = pay_.findRow(1, fPay.getText());
    String payc = "";
    if (pRow != null) payc = pRow.getText(0);
    if ((mPay != null && !mPay.equals("")) || payc.equals("CPAID")) {
      if (payc.equals("CPAID")) setReim("RE3");
    } else {
      fReim.setChoices(ax);
      if (GUtil.find(ax, reim) == -1) {
        fReim.setText(ax[0]);
      } else fReim.setText(reim);
    }
  }

  /**
   * Reimbursable choices come from column 0 of the named list; rename_ records it so buildPanel
   * reloads later.
   */
  protected void setReim(String rel) {
    GRow  rei = G.getList(rel);
    int   c   = rei.count();
    String[] ax = new String[c];
    for (int i = 0; i < c; i++) ax[i] = rei.getRow(i).getText(0);
    fReim.setChoices(ax);
    if (GUtil.find(ax, fReim.getText()) == -1) {
      fReim.setText(ax[0]);
    }
    rename_ = rel;
  }

  /**
   * Complete means items exist, an advance has column 66 filled, and card items under the 'C' flag
   * all have a type.
   */
  private boolean isComplete() {
    boolean good = true;
    if (drExp.isBlank(46)) good = false;
    else if (TccBase.isAdvance(drExp.getText(0)) && drExp.getText(66).equals("")) good = false;
    else if (type_ == 1 && hasFlag(drExp, 'C')) {
      GRow itzd = drExp.getRow(46);
      for (int i = itzd.count()-1; i >= 0; i--) {
        GRow iDr = itzd.getRow(i);
        if (iDr.isBlank(0)) return false;
      }
    }
    return good;
  }

  protected static boolean hasFlag(GRow dr, char flag) {
    return dr.getText(90).indexOf(flag) != -1;
  }

  protected void setFlagC(boolean flag) { flagC_ = flag; }
  protected boolean getFlagC() { return flagC_; }

  /**
   * A single advance in the selected currency forces its rate and locks it. The rate is protected
   * for home currency, card rows and any lock.
   */
  private void setRate() {
    GExr  ex = (GExr)fCtry.getSelectedObject();
    String curC = (ex != null) ? ex.getCode(true) : "";
    String payK = (String)fPay.getSelectedObject();
    GRow advM = null;
    GRow frR = null;
    if (payK != null && !payK.equals("")) {
      if (TccBase.gotAdvMon) advM  = TccBase.adv.findAdvKey(payK);
      if (advM != null && advM.count() == 1) {
        frR = advM.getRow(0);
        if (frR.getText(10).equals(curC)) {
          fRate.setNumber(frR.getNumber(6));
          fAdvRateLock_ = true;
        } else fAdvRateLock_ = false;
      }
    } else fAdvRateLock_ = false;
    if (!fRate.isVisible()) return;
    fRate.setProtect(homecurc_.equals(curC) || isCard(drExp) || fRateLock_ || fAdvRateLock_);
  }
  protected void setStatus(String tip)        { setStatus(tip, getExp()); }
  protected void setStatus(TccExp expb)       { setStatus(null, expb); }
  /**
   * The type's tip colours and text override the defaults; an alert tip beeps once.
   */
  private void setStatus(String tip, TccExp expb) {
    Color fg   = statc_[0];
    Color bg   = statc_[1];
    if (expb != null) {
      if (expb.tipfc_ != null) fg = expb.tipfc_;
      if (expb.tipbc_ != null) bg = expb.tipbc_;
    }
    fStatus.setForeground(fg);
    fStatus.setBackground(bg);

    if (tip == null) {
      if (expb != null && expb.tip_.length() > 0) tip = expb.tip_;
      else tip = "";
    }

    getTipster().removeTipItem(fStatus);
    fStatus.setText(tip);

    if (expb != null && expb.tipa_) {
      GUtil.beep();
      expb.tipa_ = false;
    }
  }
  /**
   * Unknown types show the question picture and the default status.
   */
  private void setPicture(TccExp expb) {
    String picture = "ques2.gif";
    if (expb != null) {
      picture = expb.image_;
    }
    if (fPic != null) fPic.setPicture(picture);

    if (fStatus != null) {
      setStatus(expb);
      if (expb != null) expb.tipa_ = false;
    }
  }

  protected boolean onCheck() {
    boolean ok = true;
    if (opexp != null) ok = opexp.onCheck(drExp);
    return ok;
  }

  /**
   * The '+' key first asks for a top level category; a category type then offers its own list from
   * CAT plus its code.
   */
  private Object[] checkExpCat(Object obj) {
    if (getKey() == '+') {
      Object[] aview = popCat(icats_, "");
      if (aview[0] == null) return null;
      obj = aview[1];
    }
    if (obj == null) return null;
    TccExp expb = (TccExp)obj;
    if (!expb.icat_) return null;
    return popCat(G.vars.getText("CAT"+expb.code_), expb.text_);
  }
  /**
   * The title trims non-alphanumeric ends, and height grows 14 per category between 120 and 500,
   * so 10 categories give 190.
   */
  private Object[] popCat(String cats, String start) {
    TccExpCat catp = new TccExpCat();
    String[] clist = GUtil.getTokens(cats, '/');
    catp.setData(cats);
    char[] sa = start.toCharArray();
    int sb    = 0;
    int se    = sa.length - 1;
    // trim leading and trailing non-alphanumeric characters
    for (; sb < sa.length && !Character.isLetterOrDigit(sa[sb]); sb++) { }
    for (; se >= 0 && !Character.isLetterOrDigit(sa[se]); se--) { }
    int pX = 267;
    int pY = clist.length * 14 + 50;
    int cy = Math.min(500, Math.max(120, pY));
    catp.setSize(pX, cy);
    pop(catp, start.substring(sb, se+1), -1);
    Object[] result = new Object[2];
    if (getClose().equals(GPanel.OK)) {
      TccExp catb = catp.getData();
      result[0] = catb.text_;
      result[1] = catb;
    } else result[0] = null;
    return result;
  }

  protected void calcVat() {
    doVat(1, drExp, getParent(), isCard(drExp), opexp, fAmt.getNumber());
  }

  /**
   * The expense menu opens upward when there is more space above it than below, except on card and
   * itemize panels, and its row count is that space divided by the font ascent.
   */
  public void layoutItem(int ox, int oy, int cx, int cy) {
    super.layoutItem(ox, oy, cx, cy);
    try {
      int height = getGraphicsSpace().getFontMetrics().getAscent();
      int p = fExp.y;
      GXItem e = this;
      GXItem up;
      while ((up = e.getGPanel()) != null) {
        p += e.y;
        e = up;
      }
      int bp = p;
      int height1 = this.cy - fExp.bottom();
      boolean above = bp > height1;
      fExp.setPopUp( above && (type_ != 1 && type_ != 2));
      if (above) bp = p;
      else bp = height1;
      int rows = bp / height;

      fExp.setRows(rows);
    } catch (Exception ex) {}
  }

  TccExpAttr getAttr(TccExp expb) {
    TccExpAttr attr = expb.getAttr(isCard(drExp));
    if (attr != null) {
      attr.setObject((TeaExpBase)getExpenseObject(expb.index));
    }
    return attr;
  }

  protected boolean isType(int type) { return type_ == type; }
  protected String  getCode()        { return getCode(drExp); }

  protected static String  getCode(GRow cur) { return cur.getText(0); }

  private void populateCtry() { populateCtry(null);  }
  /**
   * Card panels with a multi-country currency list only the row's own currency.
   */
  private void populateCtry(GRow dr) {
    if (fCtry == null) return;
    fCtry.removeAll();
    String ctry = dr != null ? dr.getText(25) : "";
    GRow   mcc  = dr != null ? G.exr.getMCC(ctry) : null;
    boolean selOnly = dr != null && mcc != null && type_ == 1
     && mcc.count() > 1;
    GVector  vec  = G.exr.getContents();
    for (int k = 0, count = vec.size(); k < count; k++) {
      GExr ex = (GExr)vec.elementAt(k);
      if (!selOnly || ex.getCode(true).equals(ctry)) fCtry.add(ex.getText(), ex);
    }
  }

  /**
   * Copies parent columns 16 to 34 into each item (18 to 34 for advances), skipping 18, 19 and 24.
   * The vendor is skipped for advances or a hidden vendor, and the city for advances. Advances
   * also copy receipt columns 113 to 117.
   */
  private void refreshItemize(GRow dr) {
    GRow itzd = dr.getRow(46);
    int count = itzd.count();
    if (TccBase.gotAdvMon) {
      // Items of CADV, MADV and PADV payments are left untouched.
      if ("/CADV/MADV/PADV/".indexOf("/"+dr.getText(21)+"/") != -1) count = 0;
    }
    int limit = TccBase.isAdvance(getCode(dr)) || getCode(dr).equals("ADC") ? 18 : 16;
    for (int i = 0; i < count; i++) {
      GRow iDr = itzd.getRow(i);
      for (int f = limit; f <= 34; f++) {
        switch (f) {
          case 18:
          case 19:
          case 24: continue;
          case 22:
          case 23:
                            if (TccBase.isAdvance(getCode(dr))
                            || !isVis(fVen)) continue;
                            break;
          case 30:          if (TccBase.isAdvance(getCode(dr))) continue;
                            break;
        }
        try {
          iDr.field(f).load(dr.field(f));
        } catch (Exception ex) { }
      }
      if (TccBase.isAdvance(getCode(dr))) {
        iDr.field(113).load(dr.field(113));
        iDr.field(114).load(dr.field(114));
        iDr.field(116).load(dr.field(116));
        iDr.field(117).load(dr.field(117));
      }
    }
    updateChildTax(dr);
  }

  protected void  loadExpenses(boolean child) { loadExpenses(child, true); }
  protected void  loadExpenses(boolean child, boolean trigger) {
    loadExpensesEx(fExp.getMenu(), child);
    // A menu with a single type selects it at once through message 10000.
    if (fExp.count() == 1 && trigger) {
      TccExp expb = (TccExp)fExp.getObject(0);
      postMessage(10000, expb.code_, null, expb);
    }
  }
  /**
   * Builds the expense menu from selectable types. Child types appear only when asked, types that
   * pop are hidden on normal panels, advance codes follow the monitor flags, and ADVMOD appears
   * only on card panels. Category types become submenus from CAT plus code, or plain entries when
   * empty. Returns the number of entries added.
   */
  protected int   loadExpensesEx(GPopMenu emenu, boolean child) {
    int addn = 0;
    emenu.removeAll();
    int count = TccBase.exp.count();

    StringBuffer smenu = new StringBuffer();
    boolean filtr = type_ == 0;

    for (int i = 0; i < count; i++) {
      if (ExpSelect[i]) {
        TccExp te = (TccExp)TccBase.exp.get(i);
        if (te == null) continue;
        if (!child && te.child_) continue;
        if ( filtr && te.pop_)   continue;
        if (!TccBase.gotAdvMon && te.code_.equals("ADVMOD")) continue;
        if (!TccBase.gotAdvMon && te.code_.equals("ADVCLR")) continue;
        if ( !TccBase.gotAdvXfr && te.code_.equals("ADVXFR")) continue;

        if ( TccBase.gotAdvMon && te.code_.equals("ADVMOD") && type_ != 1) continue;

        String exText = te.text_;
        GMenu  subMenu = null;
        if (te.icat_) {
          subMenu = new GMenu(exText);
          String cats = G.vars.getText("CAT"+te.code_);
          if (cats.length() > 0) {
            for (int j = 0; j < count; j++) {
              TccExp obj = (TccExp)TccBase.exp.get(j);
              if (obj != null && (cats.indexOf("/"+obj.code_+"/") != -1)) {
                if (!TccBase.gotAdvMon && obj.code_.equals("ADVMOD")) continue;
                if (!TccBase.gotAdvMon && obj.code_.equals("ADVCLR")) continue;
                if (!TccBase.gotAdvXfr && obj.code_.equals("ADVXFR")) continue;
                if ( TccBase.gotAdvMon && obj.code_.equals("ADVMOD") && type_ != 1) continue;
                subMenu.add(new GMenuItem(obj.text_, obj));
                addn++;
              }
            }
          }
          if (subMenu.getItemCount() == 0) subMenu = null;
        }
        if (subMenu == null) {
          emenu.add(new GMenuItem(exText, te));
          addn++;
        } else {
          emenu.add(subMenu);
        }
      }
    }
    return addn;
  }

  private void reset2Home() {
    // Returns the row to home currency and refreshes the band, home amount and receipt.
    resetRate();
    setCurrency(homeexr_, drExp);
    setUSAmount();
    setReceipt();
  }
}
