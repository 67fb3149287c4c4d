/*
 * The panel for editing one expense entry of a given type: its constructor pulls settings from
 * G.vars, the home currency from G.exr, and the payment and reimbursement lists, then derives
 * flags such as canUpdate_, fRateLock_ and the spouse-item switch. It registers itself under the
 * given name and appends itself to the static childs_ list, so every constructed panel stays
 * reachable there. Several statics (statc_, spouseExp_, STROWS, acctObj_, homedec_) are reassigned
 * by each constructor call and so reflect the most recently built panel. getCalcCY turns the row
 * counts set in the constructor into a pixel height.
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

/**
 * Expense panel.
 */
public class TccExpense extends GPanel {

	/**
	 * Built once when the class loads, by appending the YES value and then the NO value.
	 */
	public static final String YESNO = new StringBuilder().append(YES).append(NO)
			.toString();

	/**
	 * Values for type_; REVIEW makes canUpdate_ false, and only NORMAL can turn on fRateLock_.
	 */
	public static final int NORMAL = 0;
	public static final int CARD = 1;
	public static final int ITEMIZE = 2;
	public static final int REVIEW = 3;

	/**
	 * Static but not final, so changing either column position affects every instance.
	 */
	public static int col1 = 87;
	public static final int cxcol1 = 180;
	public static int col2 = 356;
	public static final int cxcol2 = 180;
	public static final int CYSPACE = 1;
	public static final int CYMARGIN = 3;
	public static final int cxNumber = 120;
	public static final int cxYesNo = 57;
	/**
	 * ADDROWS is replaced in the constructor by the ADDROWS setting, plus one when VAT is needed
	 * or spouse items are on; ROWS gains STROWS.
	 */
	private int ADDROWS = 0;
	private int ROWS = 11;
	private static int STROWS = 0;

	// instance variables

	private Hashtable hashData_ = new Hashtable(40);
	private Hashtable hashPanel_ = new Hashtable(40);
	private GVector expObjects_ = null;
	private GVector commonFields_ = null;
	protected GVector commonFieldsTL_ = null;
	protected GVector commonFieldsTR_ = null;
	protected GVector commonFieldsMR_ = null;
	protected GVector commonFieldsML_ = null;
	protected GVector commonFieldsBL_ = null;
	protected GVector commonFieldsBR_ = null;
	protected GVector commonFieldsMLX_ = null;
	protected GVector commonFieldsMRX_ = null;
	protected GRow drExp = null;
	private boolean fRunSetCellData_ = true;

	private boolean fAddTrans_ = true;

	protected GComboMenu fExp = null;
	private GPicture fCardPic = null;
	protected GDate fDate = null;
	private GText fDateText = null;
	protected GNumber fAmt = null;
	protected GText fUSAmt = null;
	protected GNumCalc fVat = null;
	protected GText fVatReset = null;
	protected GCombo fVatPct = null;
	protected GText fMultTax = null;
	protected GCombo fPay = null;
	protected GCombo fVen = null;
	protected TccCity fCity = null;
	private GNumber fSpouse = null;
	private GText fUSSpouse = null;

	protected GYesNo fRec = null;
	protected GEntry fRecWhy = null;

	protected GYesNo fVatRec = null;
	protected GEntry fVatNum = null;

	protected GCombo fReim = null;

	protected GCombo fAcct = null;
	protected GButton fAcctBut = null;

	protected GCombo fCat = null;
	protected GEntry fPurpose = null;

	protected GCombo fCtry = null;

	protected GNumber fRate = null;
	protected GText fRateText = null;

	protected GButton fEnter = null;
	protected GButton fAdd = null;
	private GButton fNote = null;
	protected GButton fCancel = null;
	protected GButton fDelete = null;
	protected GButton fNew = null;

	private GPicture fPic = null;

	private GSpreadInt spread = null;
	private TeaExpBase opexp = null;
	protected TccExp currExpense_ = null;
	private TccExp lastExp_ = null;
	private boolean lastType_ = false;
	protected int type_ = NORMAL;

	private boolean fBool_ = false;

	/**
	 * Static, so all panels share these 20 slots.
	 */
	protected static int[] line = new int[20];

	protected boolean[] ExpSelect = null;

	private boolean fCityChanged_ = false;
	private boolean fVendorChanged_ = false;

	private double stackDate_ = -1;
	private GRow stackExp_ = null;
	private GVector stacked_ = new GVector();
	private String lastExpense_ = null;
	private double lastDate_ = 0;
	private boolean fYes_ = true;
	private GVector bottom_ = new GVector();
	private static GVector childs_ = new GVector();
	private static boolean fSpouseItem_ = false;
	private static String spouseExp_ = "";
	private static boolean spouseOn_ = false;
	private GRow pay_;
	private GRow reim_;
	private boolean neg2card_;
	private String venname_ = null;
	private String catname_ = null;
	private String rename_ = null;
	private String payname_ = null;
	protected boolean reload_;
	private String empid_;
	private boolean fldvis_ = true;
	private String homecur_ = null;
	protected String homecurc_ = null;
	private GRow itemexp_ = null;
	private boolean fCreating_;
	private boolean chkAmt_ = true;
	private boolean chkRate_ = true;
	private boolean chkNeg_ = true;
	private GRow saveExp_;
	private boolean venCanSave_;

	private GRow theExp_ = null;
	private GRow grItem_ = null;
	private static final int NONE = 0;
	private static final int EXPYES = 1;
	private static final int EXPNO = 2;
	public static boolean fItemShow_;
	private static boolean fRate6_;
	private boolean fRateLock_;
	private boolean fAdvRateLock_ = false;
	private boolean canUpdate_;
	protected boolean fAdvance_ = false;
	/**
	 * Indexes into FIELDS, FLDVIS and the rows of attchg_; they run from 0 to 25, so FLD_CNT must
	 * stay one above the highest index.
	 */
	private static final int EXP = 0;
	private static final int DATE = 1;
	private static final int AMT = 2;
	private static final int REC = 3;
	protected static final int CAT = 4;
	private static final int PURPOSE = 5;
	private static final int PAY = 6;
	private static final int VEN = 7;
	protected static final int CITY = 8;
	protected static final int ACCT = 9;
	private static final int CTRY = 10;
	private static final int RATE = 11;
	private static final int SPOUSE = 12;
	private static final int USSPOUSE = 13;
	private static final int RECWHY = 14;
	private static final int REIM = 15;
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

	protected static final int FLD_CNT = 26;

	/**
	 * Filled by the constructor; being an instance field it starts null, so the fill block runs
	 * for each new panel.
	 */
	private String[][] FLD_ATT = null;

	private GXItem[] FIELDS = new GXItem[FLD_CNT];
	private boolean[] FLDVIS = new boolean[FLD_CNT];

	// rec limits options
	public static final double NO_REC_LIMIT = 9.99999999999999E12;

	protected static final int[][] FLD_INFO = {{ 1, 2, 1 },
			{ 2, 4, 3 }, { 3, 3, 2 }, { 17, 4, 1 }, { 33, 2, 1 }, { 34, 2, 1 }, { 20, 2, 1 },
			{ 22, 2, 1 }, { 30, 2, 1 }, { 24, 2, 1 }, { 26, 2, 1 }, { 27, 3, 2 }, { 7, 3, 2 }, { -1, 2, 1 },
			{ 41, 2, 1 }, { 12, 2, 1 }, { -1, 2, 1 }, { -1, 2, 1 }, { -1, 2, 1 }, { -1, 2, 1 },
			{ 85, 3, 2 } };

	protected boolean list_ = false;
	/**
	 * Two rows of per-field flags, one slot per field index.
	 */
	private boolean[] fAttChg_ = new boolean[2];
	private boolean[][] attchg_ = new boolean[2][FLD_CNT];
	private double homerate_;
	private boolean us_;
	private double euro_;
	private static TeaAccount acctObj_ = null;
	private int msg_ = 0;
	private GRow grExc_ = null;
	private GButton fRev = null;
	private boolean newtrg_ = true;
	protected GVector[] savLocs_ = null;
	protected boolean[] locReg_ = null;
	protected boolean[] locRegInds_ = null;
	protected boolean isFor_ = false;
	/**
	 * Text looked up by key once, when the panel is created.
	 */
	private String ITZ = G.gs("ITZ");
	private String IT1 = G.gs("IT1");

	private boolean flagC_ = false;
	protected boolean wasRemoved_ = false;
	private GText fStatus = null;
	private double amtrec_ = 0;
	private double amtrecvat_ = 0;
	private boolean vatrec_ = false;
	private boolean vatnum_ = false;
	private String namecat_ = null;
	private String icats_ = null;
	private static Color[] statc_ = null;
	private GExr homeexr_ = null;
	private static int homedec_;

	private boolean popdel_ = true;
	private String popexc_ = null;
	private boolean firstDisplay_ = true;
	private boolean firstAcct_ = true;
	private String saveC = "";
	private String byPassCC_ = "";

	public TccExpense(final String name, final GSpreadInt sp, final int type) {
		super(false);

		if (FLD_ATT == null) {
			// The EIF text holds pairs separated by '|'; length / 2 rounds down, so an odd
			// trailing token is dropped (7 tokens give 3 rows).
			String[] sa = GUtil.getTokens(G.gs("EIF"), '|');
			FLD_ATT = new String[sa.length / 2][2];
			for (int i = 0; i < FLD_ATT.length; i++) {
				FLD_ATT[i][0] = sa[i * 2];
				FLD_ATT[i][1] = sa[i * 2 + 1];
			}
			statc_ = new Color[2];
			// In the classic UI, STATCOLOR is split on '~' into two colors and each on '^' into
			// red, green and blue; any exception while parsing, such as too few tokens, falls back
			// to black and light gray for both.
			if (G.isUI(G.UI_CLASSIC)) {
				try {
					String[] saa = null;
					String s = G.vars.getText("STATCOLOR");
					sa = GUtil.getTokens(s, '~');
					saa = GUtil.getTokens(sa[0], '^');
					int r = GUtil.str2int(saa[0]);
					int g = GUtil.str2int(saa[1]);
					int b = GUtil.str2int(saa[2]);
					statc_[0] = new Color(r, g, b);
					saa = GUtil.getTokens(sa[1], '^');
					r = GUtil.str2int(saa[0]);
					g = GUtil.str2int(saa[1]);
					b = GUtil.str2int(saa[2]);
					statc_[1] = new Color(r, g, b);
				} catch (final Exception e) {
					statc_[0] = Color.black;
					statc_[1] = Color.lightGray;
				}
			} else {
				// Other UIs use fixed colors without reading STATCOLOR.
				statc_[0] = Color.black;
				statc_[1] = new Color(210, 210, 190);
			}
		}

		grExc_ = new GRow(10);
		spread = sp;
		type_ = type;
		setResize(6);
		G.registerObject(name, this);
		// expObjects_ is sized to the expense count up front so entries can be addressed by index
		// before being set.
		ExpSelect = TccBase.exp.getVisible();
		final int count = TccBase.exp.count();
		expObjects_ = new GVector(count);
		expObjects_.setSize(count);
		childs_.addElement(this);
		// A SPOUSE value starting with "EXPENSE" turns spouse items on; text after the eighth
		// character becomes spouseExp_, so "EXPENSE:MEAL" gives "MEAL" and "EXPENSE:" gives an
		// empty string.
		String s = G.vars.getText("SPOUSE");
		spouseOn_ = fSpouseItem_ = s.startsWith("EXPENSE");
		if (fSpouseItem_ && (s.length() > 7))
			spouseExp_ = s.substring(8);
		pay_ = G.getList("SYS_NPAY");
		reim_ = G.getList("SYS_REIM");
		// Negative amounts go to the card only when NEG2CARD is "Y" and FeProfile reports cards.
		neg2card_ = (G.vars.getText("NEG2CARD").equals("Y")) && FeProfile.cardsFound();
		empid_ = G.data.getRow("USER").getText(3);
		fCreating_ = GUtil.isCreating();
		saveExp_ = new GRow(140);
		theExp_ = G.data.getRow("EXP");
		fItemShow_ = G.vars.getText("POP_ITEMSHOW").equals("Y");
		fRate6_ = G.vars.getText("RATE6").equals("Y");
		// Updating is off for REVIEW panels, when getWho() is 2 and ACCTAPP is "N", or when
		// getUWho() is 64.
		canUpdate_ = (type_ != REVIEW)
				&& ((GUtil.getWho() != 2)
						|| !G.vars.getText("ACCTAPP").equals("N"))
				&& (GUtil.getUWho() != 64);
		// The loop runs attchg_.length times, that is twice, and sets element i of both rows to
		// false; a new boolean array already starts all false.
		for (int i = 0; i < attchg_.length; i++) {
			final boolean[] firstRow = attchg_[0];
			final boolean[] secondRow = attchg_[1];
			final boolean reset = false;
			secondRow[i] = reset;
			firstRow[i] = reset;
		}
		acctObj_ = (TeaAccount) G.createObject("exc.tea.TeaAccount");
		// The status row adds one to ROWS only when STATROW is "Y".
		STROWS = G.vars.getText("STATROW").equals("Y") ? 1 : 0;
		ROWS += STROWS;
		// The number is cast to int, so a fractional setting is truncated toward zero.
		ADDROWS = (int) G.vars.getNumber("ADDROWS");
		if (TccBase.vat.needVat() > 0 || fSpouseItem_)
			ADDROWS++;
		// Code, text, rate, euro rate and decimals all come from the same home-currency object;
		// us_ is true when its country ISO code is "840".
		final GExr exr = homeexr_ = G.exr.getPCurrency();
		homecurc_ = exr.getCode(true);
		us_ = exr.getCountryISO().equals("840");
		euro_ = exr.getEuroRate();
		homecur_ = exr.getText();
		homerate_ = exr.getRate();
		homedec_ = exr.getDecimal();
		// The rate lock needs all three: a NORMAL panel, isCreating() true, and SPR_RATELOCK
		// starting with "Y".
		fRateLock_ = (type_ == NORMAL)
				&& fCreating_
				&& G.vars.getText("SPR_RATELOCK")
						.startsWith("Y");
		byPassCC_ = G.vars.getText("BYPASSCC");
	}

	protected void setSpread(final GSpreadInt sp) {
		spread = sp;
	}

	protected GSpreadInt getSpread() {
		return (spread);
	}

	/**
	 * Does nothing unless both saveExp_ and drExp have been set; otherwise it passes saveExp_ to
	 * drExp.load.
	 */
	protected void reloadBuffer() {
		if (saveExp_ != null && drExp != null)
			drExp.load(saveExp_);
	}

	/**
	 * Nine pixels of margin plus 19 per row, less one; with ROWS 11 and ADDROWS 0 this is 9 + 209
	 * - 1 = 217, and with a status row and one added row it is 9 + 13 * 19 - 1 = 255.
	 */
	public int getCalcCY() {
		return 9 + (ROWS + ADDROWS) * 19 - 1;
	}

}
