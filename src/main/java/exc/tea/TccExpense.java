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
    // The panel is built without the base class default behavior selected by false. The field
    // setup below runs after that.
    super(false);
    /** init the statics */
    if(FLD_ATT == null)
    {
      /** the attributes */
      String[] fld = GUtil.getTokens(G.gs("EIF"),'|');
      // The attribute list is read as pairs, so an odd trailing token is dropped. For example,
      // five tokens give two rows, and the fifth token is never used.
      FLD_ATT = new String[fld.length/2][2];
      for(int i=0; i < FLD_ATT.length; i++)
      {
        // Even tokens become column 0 and odd tokens become column 1 of the same row.
        FLD_ATT[i][0] = fld[2*i  ];
        FLD_ATT[i][1] = fld[2*i+1];
      }
      statc_ = new Color[2];
      if(G.isUI(G.UI_CLASSIC))
      {
        try
        {
          Object source = null;
          // In the classic UI, STATCOLOR holds two colors separated by '~'. Each color is three
          // '^'-separated components passed straight to the Color constructor.
          String[] colors = GUtil.getTokens(G.vars.getText("STATCOLOR"),'~');
          String[] xyz = GUtil.getTokens(colors[0],'^');
          int x = GUtil.str2int(xyz[0]);
          int y = GUtil.str2int(xyz[1]);
          int z = GUtil.str2int(xyz[2]);
          statc_[0] = new Color(x,y,z);
          xyz = GUtil.getTokens(colors[1],'^');
          x = GUtil.str2int(xyz[0]);
          y = GUtil.str2int(xyz[1]);
          z = GUtil.str2int(xyz[2]);
          statc_[1] = new Color(x,y,z);
        }
        catch(Exception e)
        {
          // Any failure while reading the colors falls back to both defaults. That covers a
          // missing part, a bad number, or a component outside the 0 to 255 range that Color
          // rejects. A partly parsed first color is overwritten here.
          statc_[0] = Color.black;
          statc_[1] = Color.lightGray;
        }
      }
      else
      {
        // Non-classic UIs never read STATCOLOR and always use these fixed colors.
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
    // The vector is sized to the expense count and filled with nulls, so it can be indexed by
    // expense position before any object is stored.
    this.expObjects_ = new GVector(cnt);
    this.expObjects_.setSize(cnt);
    /** add this to the children */
    childs_.addElement(this);
    /** spouse */
    String spouse = G.vars.getText("SPOUSE");
    // Both spouse flags are set only when the SPOUSE setting starts with "EXPENSE". They are
    // static, so every instance created later overwrites the value for all instances.
    spouseOn_ = fSpouseItem_ = spouse.startsWith("EXPENSE");
    if(fSpouseItem_ && spouse.length() > 7)
    {
      // The spouse expense name starts at index 8, which skips "EXPENSE" plus one separator
      // character. A value of exactly eight characters leaves an empty name, and a value of
      // "EXPENSE" alone keeps the previous name.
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
    // This keeps the shared EXP row from the data table. saveExp_ is a separate 140-column buffer
    // used later to restore the expense row.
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
    for(int i=0; i < attchg_.length; i++)
    {
      // Each pass clears the same column in both rows of the attribute-change table, so both start
      // out unchanged.
      attchg_[0][i] = attchg_[1][i] = false;
    }
    /** account object */
    acctObj_ = (TeaAccount)G.createObject("exc.tea.TeaAccount");
    /** status is visible flag */
    STROWS = (G.vars.getText("STATROW").equals("Y") ? 1 : 0);
    /** set the rows */
    ROWS += STROWS;
    // The configured number is truncated to an int, so a fractional setting is rounded toward
    // zero.
    ADDROWS = (int)G.vars.getNumber("ADDROWS");
    // One extra row is reserved when VAT entry is needed or the spouse item is shown. This is
    // added on top of the configured ADDROWS, and it feeds the height computed in getCalcCY.
    if(TccBase.vat.needVat() > 0 || fSpouseItem_)
    {
      ++ADDROWS;
    }
    /** the exchange object */
    GExr homeexr = G.exr.getPCurrency();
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
    // The card bypass setting is stored as raw text and is read once, at construction.
    this.byPassCC_ = G.vars.getText("BYPASSCC");
  }
  
  /**
   * set the spreadsheet
   * @param spread the spreadsheet to set
   */
  protected void setSpread(GSpreadInt spread)
  {
    // This replaces the spreadsheet given to the constructor. Later calls to getSpread return the
    // new one.
    this.spread = spread;
  }

  /**
   * get the calculated height of the panel
   * @return the height
   */
  public int getCalcCY()
  {
    // Panel height is 9 pixels of top space plus 19 pixels per row, less 1 for the final row. With
    // the default 11 rows and no extra rows this gives 9 + 209 - 1 = 217. A status row adds 19,
    // and each additional row adds 19 more.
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

  protected void reloadBuffer()
  {
    if(saveExp_ != null && drExp != null)
    {
      // This restores the expense row from the save buffer. It does nothing until both the buffer
      // and the expense row exist.
      drExp.load(saveExp_);
    }
  }
}
