/*
 * Holds the static state and helpers shared by the expense claim screens. onStartEx reads settings
 * from G.vars and rows from G.data to set up flags, card images, the accounting mode and the
 * receipt list, after loadServices has created and loaded the car, VAT, expense and per diem
 * monitors. Later calls work on that state: accessGeneral toggles one-character flags in the CLM
 * option string, the check methods clean up or validate the EXP, AAL, ACT, EXC and CRD rows, and
 * onExitEx reshapes the data for the chosen mode before Tea.onExit runs. Because nearly everything
 * is static, onStartEx must run before most getters, and the order of its steps matters.
 */
package exc.tea;

import exc.com.GField;
import exc.com.GRow;
import exc.com.GUtil;
import exc.com.GVector;
import exc.com.WCDate;
import exc.fe.FeList;
import exc.fe.FeProfile;
import exc.gx.G;
import exc.gx.GCombo;
import exc.gx.GPanel;
import exc.gx.GVar;
import exc.pd.TccPerDiem;

import java.awt.Image;

// Supporting class


public class TccBase
{

	// Common defines
	public static boolean toolbar_ = false;
	/**
	 * Both toolbar flags are overwritten by onStartEx from the TOOLBAR variable: "Y~N" sets
	 * toolbar_ true and genpop_ false, and a missing second token leaves genpop_ as it was.
	 */
	public static boolean genpop_ = true;

//            == TccZCard Constants ==
	public static final int	PREFILL		= 0;
	public static final int ACCT		= 1;
	public static final int ZCARD		= 2;
	/**
	 * Modes passed to onCheckEx and onExitEx; SPREADFORW and SPREADBACK get the same checks as
	 * SUBMIT, but on exit they fall into the branch that changes nothing.
	 */
	protected static final int SUBMIT		= 0;
	protected static final int SAVE			= 1;
	protected static final int APPROVE		= 2;
	protected static final int REJECT		= 3;
	protected static final int SPREADFORW	= 4;
	protected static final int SPREADBACK	= 5;

	public static final int FORM1_OPTIONS_DATEPROMPT = 1;
	protected static final int FORM1_OPTIONS_PRESET		= 2;
	protected static final int FORM1_OPTIONS_LIST			= 3;


	// length of the general options string (CLM field 32)
	protected static final int	QUES_SIZE	= 30;

	protected static final String TEA_PACKAGE	= "exc.tea.";
	/**
	 * Class name under which accessGeneral looks up the open expense panel with G.getObject.
	 */
	protected static final String TCCEXPENSE	= "exc.tea.TccExpense";


	protected static final int COL1 = 87;
	protected static final int CXCOL1 = 180;
	protected static final int COL2 = 356;
	protected static final int CXCOL2 = 180;
	/**
	 * Set by onStartEx to the PROFILE row; storeEmpData reads columns 3 to 6 from it, so it stays
	 * null until start-up has run.
	 */
	protected static GRow profile_ = null;
	/**
	 * Holds the TccGen entries built by loadGen, one for each GEN variable whose first token is a
	 * known code; getGen and genExists search it by code.
	 */
	protected static GVector genObjectsEx_ = new GVector(10);

	/**
	 * OPTIONS row from part 2 of the user profile; getDatePrompt reads its column 1 when SHOWCAL
	 * does not decide.
	 */
	protected static GRow drOptions_ = null;

	protected static int ROWS = 11;

	/**
	 * Evaluated once when the class is initialised, after ROWS holds 11: 6 + 19*11 - 1 = 214.
	 * Later changes to ROWS do not change it.
	 */
	public static final int TEA_EXPENSE_CY	= 6+(19*ROWS)-1;

	/** Used for Custom sizing of table exr. */
	protected static String xtableExr[][] = null;
	/**
	 * Parallel arrays filled by loadMileage, where entry i is the rate in force from mlgDate[i];
	 * getMileage needs loadMileage to have run first.
	 */
	private static double[] mlgDate = null;
	private static double[] mlgRate = null;
	protected static String tableCat[] = null;
	protected static String tableExe[][] = null;
	protected static String tableMea[][] = null;

	// Addresses
	protected static String tableRad[][] = null;

	private static String tableAcc[] = null;

	private static String tableAtt[] = null;
	private static GRow tableAttG = null;

	protected static String vendorCar[] = null;

	/**
	 * Set in onStartEx to whether PURPOSE equals "Y"; setPurpose does not change it.
	 */
	private static boolean fPurpose_ = false;
	protected static final String OFF = "OFF";
	protected static final String EXPENSE = "EXPENSE";
	protected static final String TOTAL = "TOTAL";
	/**
	 * Accounting type that is switched on when accounting is enabled from OFF. It comes from the
	 * first '~' token of ACCT, or is OFF when that token is empty.
	 */
	protected static String acctDefType_;
	/**
	 * CLM column 35 field holding the current accounting mode; getAccounting, setAccounting and
	 * changeAct compare against its text.
	 */
	protected static GField acctInd_;
	/**
	 * Working list of receipts at claim level. loadMiscReceipts rebuilds it from CLM column 52 and
	 * storeMiscReceipts writes it back there.
	 */
	private static GRow receipts_ = null;

	/**
	 * Slash-delimited list searched by isAdvance.
	 */
	private static final String ADVANCE = "/ADV/MANADV/";
	private static final int S0 = 0;
	private static final int S1 = 1;
	private static final int S2 = 2;
	private static final int S3 = 3;
	private static final int S4 = 4;
	private static final int S5 = 5;
	private static final int S6 = 6;
	private static final int S7 = 7;
	private static final int S8 = 8;
	private static final int S9 = 9;
	private static final int S10 = 10;
	private static final int S11 = 11;
	/**
	 * Slot indexes into the seven-element array built by formatAddr: a header and four external
	 * lines, then a header and one internal line.
	 */
	public static final int EXTHDR = 0;
	public static final int EADDR1 = 1;
	public static final int EADDR2 = 2;
	public static final int EADDR3 = 3;
	public static final int EADDR4 = 4;
	public static final int INTHDR = 5;
	public static final int IADDR1 = 6;

	/**
	 * Profile column 3, captured in onStartEx; it keys the per-user rows in prefill_ and zcard_.
	 */
	private static String userid_	= null;

	private static GRow prefill_ = null;
	private static GRow zcard_ = null;
	/**
	 * ONEPERDAY variable, a '/'-delimited category list such as /A/B/. An empty value turns off
	 * the duplicate-date check in onCheckEx.
	 */
	private static String one_ = null;
	/**
	 * Code from the first SYS_REIM row; only expense rows with this code in column 13 take part in
	 * the duplicate check.
	 */
	private static String reim_ = null;
	/**
	 * First character of SHOWCAL. 'Y' or 'N' force the date prompt on or off; any other value,
	 * including the initial 'U', defers to the user option.
	 */
	private static char optShowcal_ = 'U';

	public static String[] tableDom = null;
	public static String[] tableFor = null;

	/**
	 * These images are fetched when the class is first initialised, not in onStartEx.
	 */
	protected static Image im4[] =
		{ G.getImage("ex2.gif"), G.getImage("ques4.gif") };
	protected static Image im5[] =
		{ G.getImage("card2.gif") };

	//Class Object Refrences
	public static TeaVatMon vat = null;
	public static TccExpMon exp = null;
	public static TeaCarMon car = null;
	public static TccPDMon pd = null;
	public static TccAdvMon adv = null;

	//Advance Manager
	public static boolean notLoaded = true;
	/**
	 * State of the advance module, all set by advMonActive: gotAdvAbort records a failed build,
	 * and the two list names fall back to their defaults when ADVMON gives none.
	 */
	public static boolean gotAdvMon = false;
	public static boolean gotAdvXfr = false;
	public static boolean gotAdvAbort = false;
	public static boolean convert = false;
	public static String advListFE = "TccAdvListFE";
	public static String advList = "TccAdvList";

	//CardList
	private static int carddef_ = 0;
	/**
	 * Card table built in onStartEx from CARDS. Column 0 is the three-character code matched by
	 * cardIndex and column 1 the image name; carddef_ is the row of the default "XXX" entry.
	 */
	private static String cards_[][] = null;
	/**
	 * One image per cards_ row plus one extra image at the end, so its length is cardCount() + 1.
	 */
	private static Image cardimg_[] = null;

	// Account
	private static String showdef_ = null;

	// Last ID
	private static String lastid_ = "";
	private static boolean hasinst_ = false;

//===== Load Routines ======
	//Call with Profile
	public static void loadServices(GRow GWork)
	{
		// Profile column 3; it is stored in lastid_ only after every monitor has been tried.
		String id = GWork.getText(3);

		// With reload true, the VAT and expense monitors reload on each call, just as car and per
		// diem do.
		boolean reload = true;

	  // Load Car
	  //---------
	  try
	  {
	  	// Errors while loading car, VAT and expense data are swallowed, and load simply stops
	  	// where it failed; only a per diem failure is passed on to GUtil.abort with its message.
	  	if(car == null) car= new TeaCarMon();
		car.load(GWork);
	  } catch (Exception ex) {}

	  // Load VAT
	  //---------
	  try {

	  	if(vat == null) vat = new TeaVatMon();
		if(reload) vat.load();
	  } catch (Exception ex) {}

	  // Load EXP
	  //---------
	  try
	  {
	  	if(exp == null) exp = new TccExpMon();
		if(reload) exp.load();
	  } catch (Exception ex) {}

	  // Load PD
	  //--------
	  try
	  {
	  	if(pd == null) pd= new TccPDMon();
		pd.load(GWork);
	  } catch (Exception ex) { GUtil.abort(ex.getMessage());}

	  // Runs only when advMonActive has already enabled the module. Any existing ADVMOD data row
	  // is found by name (wrk stays null if there is none), and while a claim is being created it
	  // is replaced by the row adv builds from it.
	  if(gotAdvMon)
	  {
			GRow wrk = null;
			int wrkCnt = 0;
			String[] names = G.data.getNames();
			for(int iWrk=0;iWrk<names.length;iWrk++)
			{
				if(names[iWrk].equals("ADVMOD"))
				{
					wrkCnt = 1;
					wrk = G.data.getRow("ADVMOD");
					break;
				}
			}

			if(GUtil.isCreating())
			{
				G.data.setRow("ADVMOD",adv.getAdvRow(wrk)).setRowType(false,true,false);
  	}
	  }
	  lastid_ = id;
	}

//===== Advances Monitor Routines ====
	public static boolean advMonActive()
	{
		GRow GWork = (GRow) G.data.getRow("PROFILE");
		// Overload that reads the PROFILE data row.
		return advMonActive(GWork);
	}
	public static boolean advMonActive(GRow work)
	{
		convert = false;
		// ADVMON has the form flags~listFE~list, where flags is '^'-separated: a first part
		// starting with Y enables the module, a second part equal to X sets gotAdvXfr, and a third
		// equal to Y sets convert. Example: "Y^X^N~~MyList" enables the module with transfer and
		// no convert, keeps TccAdvListFE, and sets advList to MyList.
		String conf = G.vars.getText("ADVMON");
		String tok[] = GUtil.getTokens(conf,'~');

		// gotAdvMon is recomputed from the variable on every call. The other settings and the
		// TccAdvMon are built only while notLoaded is true, and convert is reset above, so it is
		// false after any call that does not build.
		gotAdvMon = (tok[0].startsWith("Y"));
		if(notLoaded)
		{
			if(gotAdvMon)
			{
				gotAdvMon = true;
				String tok1[] = GUtil.getTokens(tok[0],'^');
				gotAdvXfr = tok1.length>1 ? tok1[1].equals("X") : false;

							 convert = tok1.length>2 ? tok1[2].equals("Y") : false;

				advListFE = tok.length>1 ? (tok[1].equals("") ? "TccAdvListFE"
							 	                          		: tok[1])
										  : "TccAdvListFE";

				advList = tok.length>2 ? (tok[2].equals("") ? "TccAdvList"
							 	                        		: tok[2])
										: "TccAdvList";

				// If construction throws, the error is printed, gotAdvAbort is set and gotAdvMon
				// cleared for this call. notLoaded stays true, so a later call whose variable
				// still starts with Y tries the build again.
				try{
					if(gotAdvMon && notLoaded)
					{
							adv = new TccAdvMon(convert,work);
							notLoaded = (adv == null);
					}
				} catch (Exception ex)
							{
							System.out.println("Error loading Advance Module (TccAdvMon) - "+
											   			   ex.getMessage());
							gotAdvAbort = true;
							gotAdvMon = false;
				}
			}
		}

		return gotAdvMon;
	}
	/**
	 * Makes the next advMonActive call build a new TccAdvMon and reread the list names and flags.
	 */
	public static void reloadAdvMon(){notLoaded = true;};


//===== Constructor/Start Up ======
	public TccBase() {	}

	//
	// Handles Various Expense options
	// Per Diem
	// Item Calculator
	//
	public static void onStartEx()
	{
	 	// Pre-Load Functions
	 	//-------------------
		hasinst_ = G.vars.getText("INST").startsWith("Y");

		// Order matters: the monitors must be loaded before exp and vat are used below, and both
		// loaders are given the PROFILE row.
		FeProfile.adjustCards();
		loadServices(G.data.getRow("PROFILE"));
		Tea.loadServices(G.data.getRow("PROFILE"));

		// fixup exp table for names
	  	GRow GExp = getExpenseAll(G.data.getRow("EXP"));
		// The list holds top-level expenses and their itemized rows alike. For each row, column 1
		// takes the type description when exp knows the code in column 0, column 12 takes the
		// SYS_REIM name for column 13, and column 20 takes the SYS_NPAY name for column 21.
		int iCnt = GExp.count();
		GRow GReim = G.getList("SYS_REIM");
		GRow GNpay = G.getList("SYS_NPAY");
		for (int i = 0; i < iCnt; i++)
		{
			GRow GWork = GExp.getRow(i);
			TccExp GWork1 = exp.get(GWork.getText(0));
			if(GWork1 != null)
				GWork.setText(1, GWork1.getDescription());
			GWork.setText(12, GReim.findRow(0, GWork.getText(13)).getText(1));
			String sname = GNpay.findRow(0, GWork.getText(21)).getText(1);
			String paytext = GWork.getText(20);
			// Any suffix from " (" onward in the current pay text is kept, so "Cash (EUR)" with
			// the name "Card" becomes "Card (EUR)". Rows the advance module treats as advance pay
			// codes keep their text unchanged.
			int k = paytext.indexOf(" (");
      		if(k != -1) sname = sname+paytext.substring(k);
			GWork.setText(20, gotAdvMon && adv.isAdvPayCode(GWork) ? paytext : sname);
		}

		//  set up per diem table if needed
		TccPerDiem.init();

		// Process OPTIONS
		// -- Receipts
		receipts_ = new GRow();

		// Only the first character of SHOWCAL is kept; an empty value leaves the earlier setting
		// in place.
		String temp = G.vars.getText("SHOWCAL");
		if(temp.length() > 0)
		{
			optShowcal_ = temp.charAt(0);
		}

		// -- Toolbar Options
		temp = G.vars.getText("TOOLBAR");
		if(temp.length() > 0)
		{
			String toks[] = GUtil.getTokens(temp,'~');
			toolbar_ = toks[0].equals("Y");

			if(toks.length > 1)
				genpop_ = toks[1].equals("Y");
		}

		// Initialize
		//-----------
		int genCnt = genObjectsEx_.size();
		// Each existing TccGen entry loses its attached object; the list itself is rebuilt by
		// loadGen only when loadTablesEx runs with reload true.
		for(int i =0;i<genCnt;i++)
		{
			TccGen gen = (TccGen) genObjectsEx_.elementAt(i);
			gen.object = null;
		}

		// Cached here and read later by storeEmpData, and, through userid_, by getPrefill and the
		// ZCard methods.
		profile_ = G.data.getRow("PROFILE");
		userid_ = profile_.getText(3);

		//load all the vars incl MIS
		Tea.loadVars();

		// Runs after Tea.loadVars. The TEAEXE table, mileage, GEN entries and rules are reparsed
		// only when G.reload() is true, while item setup and Tea.loadTables run every time.
		loadTablesEx(true, G.reload());
		fPurpose_ = G.vars.getText("PURPOSE").equals("Y");

		// acctInd_ must be bound before setAccounting or loadAct run, since both read and write
		// it. A blank indicator starts as OFF; an ACCT value such as "EXPENSE~Y" sets the default
		// type and switches accounting on, which moves OFF to EXPENSE.
		acctInd_ = G.data.getRow("CLM").defineText(35);
		String dttok[] = GUtil.getTokens(G.vars.getText("ACCT"),'~');

		acctDefType_ = dttok[0];
		if(acctDefType_.length()==0) acctDefType_ = OFF;
		if (acctInd_.isBlank())
		acctInd_.setText(OFF);
		if((dttok.length>1)&&(dttok[1].indexOf('Y')!=-1))
			setAccounting(true);

        // Fills receipts_, created empty above, from the REC entries in CLM column 52.
        loadMiscReceipts();

		// User options
		drOptions_ = FeProfile.getPart(G.data.getRow("USER"), 2).getRow("OPTIONS");

		Tea.onStart();

//    		set up foreign status
		if(G.vars.getText("FOREIGN").equals("Y")) setForeign(true);

//		set up spouse status
		if(G.vars.getText("SPOUSEON").equals("Y")) setSpouse(true);

		// DATERANGE "a,b" gives two day offsets from today that getDateRange applies, for example
		// "-30,0". If parsing throws, _DATERANGE is not set and the defaults apply.
		temp = G.vars.getText("DATERANGE");
		if(temp.length() > 0)
		{
			String incrs[] = GUtil.getTokens(temp,',');
			double items[] = new double[2];
			try {
				items[0] = GUtil.str2num(incrs[0]);
				items[1] = GUtil.str2num(incrs[1]);
				G.vars.setVar("_DATERANGE", items);
			} catch (Exception ex) {};
		}

        // Cards data row
        zcard_ = G.data.getRow("ZCARD");
        zcard_.setRowType(false,true,false);

        // Prefill defaults
        prefill_ = (GRow) G.vars.getVar("SYS@PREFILL");

		one_ = G.vars.getText("ONEPERDAY");

		reim_ = ((GRow) G.getList("SYS_REIM")).getRow(0).getText(0);
		exc.tea.TccExpBase.init = false;
        TccRule.whoE_ = -1;


		// A CARDS entry starting with XXX marks the default card. If there is none, a copy of the
		// list gets "XXX^card5" appended: with two cards, the default index becomes 2 and cards_
		// has three rows.
		String[] cards = GUtil.getTokens(G.vars.getText("CARDS"),'~');
		int cardCnt = cards.length;

		// find default
		int i = 0;
		for(;i<cardCnt;i++) if(cards[i].startsWith("XXX")) break;

		boolean defined = i != cardCnt;
		String card[] = defined ? cards : new String[cardCnt+1];
		if(!defined) System.arraycopy(cards,0,card,0,cardCnt);
		if(!defined) card[cardCnt] = "XXX^card5";

		carddef_ = i;
		cards_ = GUtil.parseArray(card);

		int cardCnt2 = cards_.length;
		cardimg_ = new Image[cardCnt2+1];

		for(i=0;i<cardCnt2;i++)
		{
			cardimg_[i] = G.getImage(cards_[i][1]);
		}

		// The extra last slot, after the card images, holds minipda.gif.
		cardimg_[cardimg_.length-1] = G.getImage("minipda.gif");

		//ACCT
		//----
		loadAct();

		// Show Tax
		//---------
		String str[] = null;
		// SHOWTAX may be a single text value or an array of them. Each entry is
		// code~letters~flag~extra; the letters go through G.letters2int and are ANDed with
		// GUtil.getWho(), so only entries sharing a bit with it reach vat.showTax, along with the
		// entry's index.
		String tmp = G.vars.getText("SHOWTAX");
		if(tmp.length() > 0)
		{
			str = new String[1];
			str[0] = tmp;
		}
		else
			str = G.vars.getArray("SHOWTAX");

		if (str != null)
		{
			for(i = 0; i < str.length; i++)
			{
				try
				{
					// The tax is shown only when a third token exists and is not N, and a fourth
					// token, if present, is passed as the last argument. Entries that throw while
					// parsing, such as ones with no second token, are skipped.
					String tok[] = GUtil.getTokens(str[i],'~');
					int whoA = GUtil.getWho();
					int whoB = G.letters2int(tok[1]);
					int who = whoA & whoB;
					if(who > 0)
					{
						// Show the tax only when a flag group is present and is not 'N'
						boolean doshow = tok.length < 2
								       || (tok.length > 2 && !tok[2].equals("N"));

						vat.showTax(tok[0],doshow,i,tok.length>3?tok[3]:null);
					}
				} catch (Exception ex)
                {
					// skip malformed entries
				}
      		}

		}

		return;
	}

	// ===== Methods =====
	//CardList Routines
	protected static int cardIndex(String curr)
	{
		// Codes shorter than three characters and unknown codes both map to the default card.
		// Otherwise only the first three characters are compared, so "VIS1234" matches a row coded
		// VIS.
		if(curr.length() < 3) return carddef_;
		curr = curr.substring(0, 3);

        int i = 0;
        int maxCnt = cards_.length;
		for(;i<maxCnt;i++) if(cards_[i][0].equals(curr)) return i;

		return carddef_;
    }
    protected static int cardCount() { return cards_.length;}
    /**
     * Returns the shared array itself, including the extra image at the end.
     */
    protected static Image[] getCards() { return cardimg_; }
    protected static String code2card(String curr)
    {
		// cardIndex always yields a valid row here, so the result is the image name of the matched
		// card or of the default card.
		int crdIndex = cardIndex(curr);
		String image = crdIndex != -1 ?
						cards_[crdIndex][1] :
						cards_[carddef_][1];
        return image;
	}
	//end CardList

	//Account/Charge to
	private static void loadAct()
	{
		// ACCT_SHOWDEF names a default charge-to account. At start-up every blank charge-to name
		// in the current accounting mode is set to it, and clearAct undoes this on exit by
		// blanking the names equal to it.
		String actn = G.vars.getText("ACCT_SHOWDEF");
		if(actn.length()>0)
		{
			showdef_ = actn;
			changeAct(acctInd_.getText(),"",actn);
		}
	}
	private static void clearAct()
	{
		if(showdef_ == null) return;
		changeAct(acctInd_.getText(),showdef_,"");
    }
	protected static void initAct(String typ,GCombo gc)
	{
		// Fills the combo with the default only when a default exists, the combo is still blank,
		// and its type is the accounting mode in effect.
		if(showdef_ == null) return;
		if(gc.isBlank() == false) return;
		if(typ.equals(acctInd_.getText()) == false) return;
		gc.setText(showdef_);
	}
	private static void changeAct(String typ,String oldn,String newn)
	{
		// In EXPENSE mode the charge-to name is column 24 of each expense and of each item in its
		// column 46. Item names equal to oldn become newn; the parent changes only if it still has
		// oldn and every item now carries newn (or it has no items), so a parent whose items are
		// charged elsewhere keeps its own name.
		if(typ.equals("EXPENSE"))
		{
			GRow GExp = G.data.getRow("EXP");

			for (int i = GExp.count()-1; i >= 0; i--)
			{
				GRow GWork = GExp.getRow(i);
				GRow GItem = GWork.getRow(46);

				boolean empty = true;
				for(int j=GItem.count()-1;j>=0;j--)
				{
					GRow GWork2 = GItem.getRow(j);
					boolean change = GWork2.getText(24).equals(oldn);
					if(change) GWork2.setText(24,newn);
					empty &= ((change) || (GWork2.getText(24).equals(newn)));
				}

				//don't change if defined already
				if(empty && GWork.getText(24).equals(oldn))
					GWork.setText(24,newn);
			}

		}

		// In TOTAL mode only the account name column of the AAL allocation rows is swapped; any
		// other type changes nothing.
		if(typ.equals("TOTAL"))
		{
			GRow GAal = G.data.getRow("AAL");
			for (int i = GAal.count()-1; i >= 0; i--)
			{
				GRow GWork = GAal.getRow(i);
				if(GWork.getText(T.AAL_ACTNAME).equals(oldn))
					GWork.setText(T.AAL_ACTNAME,newn);
			}
		}

		return;
	}
	//end Account/Charge to

	// *** Store Methods ***
	//onFirst
	protected static GRow storeEmpData()
	{
		// Copies identity fields from the PROFILE row, from profile_ and from profile part 1 into
		// the EMP row, along with the ORGID, CTYID, PCUR, COA and PAYID variables. profile_ must
		// have been set by onStartEx first.
		GRow LProf = G.data.getRow("PROFILE");
		GRow LPart = FeProfile.getPart(LProf,1);

 		// Process
          	// ------------------------
		GRow GEmp = G.data.getRow("EMP");
		GEmp.setText(0,LProf.getText(0));
		GEmp.setText(2,LProf.getText(1));
		GEmp.setText(1,profile_.getText(3));
		GEmp.setText(4,profile_.getText(4));
		GEmp.setText(5,profile_.getText(5));
		GEmp.setText(6,profile_.getText(6));
		GEmp.setText(12,LPart.getText(1));
		GEmp.setText(7,LPart.getText(2));
		GEmp.setText(42,LPart.getText(3));
		GEmp.setText(41,LPart.getText(4));
		GEmp.setText(32,G.vars.getText("ORGID"));
		GEmp.setText(38,G.vars.getText("CTYID"));
		GEmp.setText(31,G.vars.getText("PCUR"));
		GEmp.setText(40,G.vars.getText("COA"));
		GEmp.setText(39,G.vars.getText("PAYID"));

		// Every value in row 5 of part 1 goes to EMP column 45 onward, so three values land in
		// columns 45, 46 and 47.
		GRow GWork = LPart.getRow(5);
		int iCnt = GWork.count();
		for(int j=0;j<iCnt;j++)
			GEmp.setText(45+j,GWork.getText(j));

		return GEmp;
	}
	//onCheck
	protected static String[] onCheckEx(GPanel panel,int mode)
	{
		// Only submit and the two spread modes run the extra checks, and the first non-null
		// message array ends them; other modes go straight to Tea.onCheck.
		String str[] = null;
  	 	//For the following check for doubles
		switch(mode)
		{
		case SUBMIT:
		case SPREADFORW:
		case SPREADBACK:
                       	// Check for Double Entry
        	               	// only if one-receipt-per-day categories are set
        		if(!one_.equals(""))
						{
			  	   	str = isExpDup(G.data.getRow("EXP"));
        			if(str != null) return str;
						}

						if(TccPerDiem.on_)
						{
							str = TccPerDiem.checkLocations();
							if(str != null) return str;
						}
		  	   	break;
		}

		// Do expected function of aux TeaX Object
		return Tea.onCheck(panel,mode);
	}
	private static String[] isExpDup(GRow work)
	{
		// Collects one key for each reimbursable entry in a one-per-day category, sorts the keys,
		// and reports the first pair of equal neighbours. Sorting puts equal category-and-date
		// keys side by side, so one pass is enough; the message uses the description and date of
		// the entry kept in column 1 of the key row.
		int iCnt = work.count();

		GRow dates = new GRow();
		getExpDateList(dates,work,-1);
		dates.sort(0,true);

		int datesCnt = dates.count();
		for(int i=0;i<datesCnt-1;i++)
		{
			GRow curr = dates.getRow(i);
			GRow next = dates.getRow(i+1);
			if(curr.getText(0).equals(next.getText(0)) == false) continue;

			GRow gdate = curr.getRow(1);
			String str[] = new String[2];
			str[0] = G.gs("OOP");
			str[1] = G.gss("YHM",new String[]
						{gdate.getText(1),WCDate.getMDY(gdate.getDate(2))});

			return str;
		}
		return null;
	}
	public static double getExpDateList(GRow out,GRow work,int key)
	{
		// Returns the latest column 2 date among the rows passed in, parents included; the value
		// returned by the recursive calls is not used.
		double maxDate = 0;

		int iCnt = work.count();
		for (int i = 0; i < iCnt; i++)
		{
			GRow curr = work.getRow(i);
			// 0 = Category 2 = Date
			double date = curr.getDate(2);
			if(date > maxDate) maxDate = date;

			// A row with items in column 46 is not itself a candidate; its items are checked
			// instead, with key set to the parent's index. Each collected row thus records its own
			// index in column 2 and its parent's index in column 3, which is -1 at top level.
			GField field = curr.field(46);
			if((field != null) &&
			   (((GRow)field).count() != 0))
			{
				getExpDateList(out,(GRow) field,i);
				continue;
			}

			// only categories limited to one entry per day
			String cat = curr.getText(0);
			// The match includes the slashes, so with ONEPERDAY "/HOT/MEA/" the category MEA
			// matches but ME does not.
			boolean ok = one_.indexOf("/"+cat+"/") != -1;

			// only reimbursable entries
			if(ok) ok = curr.getText(13).equals(reim_);

			if(ok)
			{
				GRow tmp = new GRow();
				// The key joins the category with the date, formatted without decimals and fitted
				// to ten characters, so rows of one category on one day get identical keys.
				tmp.setText(0,cat+GUtil.left(GUtil.format(date,0),10,' '));
				tmp.setRow(1,curr);
				tmp.setNumber(2,(double) i);
				tmp.setNumber(3,(double) key);

				out.addRow(tmp);
			}
		}
		return maxDate;
	}

	//onExit
	protected static void onExitEx(int mode)
	{
		// Uses noNothing true and drops the returned messages.
		onExitEx(mode,true);
	}
	protected static String[] onExitEx(int mode,boolean noNothing)
	{
		// Process Expense
		//----------------
		switch(mode)
		{
		case SUBMIT:
			// - Compress Account Strings -
			TccSubm.compressZCard(SUBMIT,true);

			// Clear Trial Exchange Rate
			G.data.getRow("CLM").setNumber(7,1);
			Tea.storeEmpData();
			GRow GExp = G.data.getRow("EXP");
			int iCnt = GExp.count();
			// Outside EXPENSE accounting, both column 24 (the charge-to name) and column 19 are
			// cleared on every expense and item. In EXPENSE mode the AAL allocations are dropped
			// instead, and only column 19 is cleared.
			if(acctInd_.getText().equals(EXPENSE) == false)
				for(int i = 0; i < iCnt; i++)
				{
					GRow GWork = GExp.getRow(i);
					GWork.clear(24);
					GWork.clear(19);
					for (int j = 0; j < GWork.getRow(46).count(); j++)
					{
						GRow GDet = GWork.getRow(46).getRow(j);
						GDet.clear(24);
						GDet.clear(19);
					}
				}
			else
			{
				G.data.getRow("AAL").deleteAll();
				for(int i=0;i<iCnt;i++)
				{
					GRow GWork = GExp.getRow(i);
					GWork.clear(19);
					for(int j=0;j<GWork.getRow(46).count();j++)
						GWork.getRow(46).getRow(j).clear(19);
				}
			}

			// Save off modified misc receipts in CLM
			storeMiscReceipts();

			// Name Fix-Up
			nameExpGRows();
			// Before submission, the child tables of each expense and item get their table names
			// and empty ones are removed, and the given columns of ADV, CMT, EMP, CLM and CCR are
			// named MIS.
			setMisMulti("ADV",11);
			setMisMulti("CMT",7);
			setMisSingle("EMP",30);
			setMisSingle("CLM",52);
			setMisSingle("CCR",20);

			// If there are no ACT rows, the account list from row 0 of profile part 1 is copied in
			// when it has entries.
			if (G.data.getRow("ACT").count() == 0)
			{
				GRow LPart = FeProfile.getPart(G.data.getRow("PROFILE"),1);
				GRow acct = LPart.getRow(0);
				if (acct.count() > 0)
					G.data.setRow("ACT", (GRow) acct.copy());
			}

			break;
		case SAVE:
			storeMiscReceipts();
			// SAVE passes noNothing through to compressZCard, and APPROVE only stores receipts and
			// renames rows. The spread modes and any other value change nothing in this switch.
			TccSubm.compressZCard(SAVE,noNothing);
			break;
		case APPROVE:
			storeMiscReceipts();
			nameExpGRows();
			setMisSingle("CLM",52);
			break;
		default:
			// do nothing
			break;
		}

		// In every mode, zero-amount advances are dropped and default charge-to names are blanked
		// before Tea.onExit supplies the result.
		compressAdvances();

		// ACCT
		//------
		//resets the field to AAL table
		clearAct();

		return Tea.onExit(mode);
	}

	public static boolean checkBlankReceipts()
	{

		// A receipt flagged YES (column 16 on expenses and items, column 2 on receipt rows) whose
		// description (column 17 or 1) is blank or already ??? is set to ???. changed becomes true
		// for each such receipt, even one that already held ???, so the result tells whether any
		// required receipt still lacks a description.
		boolean changed = false;
		// just clear all of the blanks
		GRow GExp = G.data.getRow("EXP");
		for (int i=0; i<GExp.count(); i++)
		{
			GRow GWork = GExp.getRow(i);
			if(GWork.getText(16).equals(GUtil.YES))
			{
				if(GWork.getText(17).trim().equals("") || GWork.getText(17).trim().equals("???"))
				{
					GWork.setText(17,"???");
					changed = true;
				}
			}
			//Check for Itemized Expenses
			GRow GItem = GWork.getRow(46);
			for (int j=0; j<GItem.count(); j++)
			{
				GRow GDet = GItem.getRow(j);
				if(GDet.getText(16).equals(GUtil.YES))
				{
					if(GDet.getText(17).trim().equals("") || GDet.getText(17).trim().equals("???"))
					{
						GDet.setText(17,"???");
						changed = true;
					}
				}
			}

			//clear other stuff too.
			GRow GRec = GWork.getRow(106);
			for (int j=0; j<GRec.count(); j++)
			{
				GRow GR = GRec.getRow(j);
				if(GR.getText(2).equals(GUtil.YES))
				{
					if(GR.getText(1).trim().equals("") || GR.getText(1).trim().equals("???"))
					{
						GR.setText(1,"???");
						changed = true;
					}
				}
			}
			//Check for Itemized Expenses
			for(int j=0;j<GItem.count();j++)
			{
				GRow GDet = GItem.getRow(j).getRow(106);

				for (int k = 0; k < GDet.count(); k++)
				{
					GRow GR = GDet.getRow(k);
					if(GR.getText(2).equals(GUtil.YES))
					{
						if(GR.getText(1).trim().equals("") || GR.getText(1).trim().equals("???"))
						{
							GR.setText(1,"???");
							changed = true;
						}
					}
				}
			}

		}

		// The receipts at claim level in receipts_ get the same treatment last.
		GRow GRec = getReceipts();
		for (int i = 0; i < GRec.count(); i++)
		{
			GRow GR = GRec.getRow(i);
			if (GR.getText(2).equals(GUtil.YES))
			{
				if(GR.getText(1).trim().equals("") || GR.getText(1).trim().equals("???"))
				{
					GR.setText(1,"???");
					changed = true;
				}
			}
		}

		return changed;
	}
	public static void checkBlankItemized()
	{
		// check to see if there are any blank-field entries from the Item Calc
		GRow GExp = G.data.getRow("EXP");
		for (int i = 0; i < GExp.count(); i++)
		{
			GRow GWork = GExp.getRow(i);
			GRow GItem = GWork.getRow(46);
			// Walks the items from the end, so deleting one leaves the indexes still to be visited
			// unchanged. An item is removed when its column 0 is blank and column 4 (rounded by
			// G.round) and column 3 (rounded to its own decimals) are both zero.
			for (int j = GItem.count() - 1; j >= 0; j--)
			{
				GRow GDet = GItem.getRow(j);
				if(	GDet.getText(0).trim().equals("")
					&&
					(G.round(GDet.getNumber(4)) == 0.0D)
					&&
					(GUtil.round(GDet.getNumber(3),GDet.number(3).getDecimal())==0.0D))
			 {
				GItem.delete(j);
			 }
			}
		}
	}

	public static void checkBlankPaycode()
	{
		// check to see if there are any blank pay code entries from the Item Calc
		GRow LExp = G.data.getRow("EXP");
		for (int i = 0; i < LExp.count(); i++)
		{
			GRow LRow = LExp.getRow(i);
			GRow GRow = LRow.getRow(46);
			for(int j=GRow.count()-1;j>=0;j--)
			{
				GRow LItem = GRow.getRow(j);
				// An item with no pay code takes the parent's column 21 and column 83.
				if(LItem.getText(21).trim().equals(""))
				{
					LItem.setText(21,LRow.getText(21));
					LItem.setText(83,LRow.getText(83));
				}
			}
		}
	}

	public static void checkBlankExc()
	{
		// check to see if there are any blank EXC entries, delete em
		GRow LExc = G.data.getRow("EXC");
		// Deletes rows with a blank first column from the EXC table and from column 44 of each
		// expense and each item, scanning backwards so that deletions skip no rows.
		for(int j=LExc.count()-1;j>=0;j--)
			if(LExc.getRow(j).getText(0).trim().equals(""))
				LExc.delete(j);

		GRow LExp = G.data.getRow("EXP");
		for(int i=0;i<LExp.count();i++)
		{
			GRow LRow = LExp.getRow(i);
			GRow GRow = LRow.getRow(44);
			for(int j=GRow.count()-1;j>=0;j--)
				if(GRow.getRow(j).getText(0).trim().equals(""))
				GRow.delete(j);

			GRow = LRow.getRow(46);
			for(int j=0;j<GRow.count();j++)
			{
				GRow LWork = GRow.getRow(j).getRow(44);
				for(int k=LWork.count()-1;k>=0;k--)
					if(LWork.getRow(k).getText(0).trim().equals(""))
						LWork.delete(k);
			}
		}
	}

	// Check Account names
	public static String checkAcctNames()
	{
		String msg = "";
		String actionText = "Please return to the Accounting tab and verify your charge to information.";
		String acttext = "A problem has been encountered while reviewing your accounting allocations.\n" + actionText;
		GRow GAAL = G.data.getRow("AAL");
		GRow GACT = G.data.getRow("ACT");
		GRow GEX = G.data.getRow("EXP");

		// Null entries in ACT are removed first. Every non-blank AAL account name must match
		// column 1 of some ACT row, or the general message is returned. Then each expense and item
		// charge-to name in column 24 is checked, and the first unknown one is named in the
		// message; null means every name was found.
		int oldCount = GACT.count();
		for(int i=oldCount-1;i>=0;i--)
			if(GACT.field(i) == null)
					GACT.delete(i);

		for(int i=0;i<GAAL.count();i++)
		{
			GRow GWork = GAAL.getRow(i);
			String acct = GWork.getText(T.AAL_ACTNAME);

			if (acct.trim().equals("") == false &&
				GACT.findRow(1, acct) == null)
			return acttext;
		}
		for(int i=0;i<GEX.count();i++)
		{
			GRow GWork = GEX.getRow(i);
			String sCharge = GWork.getText(24);

			if (sCharge.trim().equals("") == false)
			{
				if(GACT.findRow(1, sCharge) == null)
					return "Accounting 'Charge to' name ("+sCharge+") not defined. Please correct.";
			}

				GRow GItem = GWork.getRow(46);
				for(int j=0;j<GItem.count();j++)
				{
					// GWork is reused for the item, but GItem was taken from the parent
					// beforehand, so the loop is unaffected.
					GWork = GItem.getRow(j);
				  sCharge=GWork.getText(24);
          		  if (sCharge.trim().equals("") == false)
				  {
     				  if(GACT.findRow(1, sCharge) == null)
						return "Accounting 'Charge to' name ("+sCharge+") not defined. Please correct.";
          		  }
				}
			}
		return null;
	}

	public static void checkBlankCRD()
	{
		GRow GCRD = G.data.getRow("CRD");
		GRow GWork = null;

		// A card row is dropped only when its column 0 is blank and columns 1 and 2 both round to
		// zero.
		for(int i=GCRD.count()-1;i>=0;i--)
		{
			GWork = GCRD.getRow(i);
			if(	GWork.getText(0).trim().equals("") &&
				(G.round(GWork.getNumber(1))== 0 )&&
				(G.round(GWork.getNumber(2)) == 0))
			{
				GCRD.delete(i);
			}
		}
	}

	private static void compressAdvances()
	{
		GRow GAdv = G.data.getRow("ADV");
		// Advances whose column 1 amount is exactly zero are deleted; once none are left, the
		// GENADV option flag is switched off.
		for(int i = GAdv.count()-1;i >= 0;--i)
			if(GAdv.getRow(i).getNumber(1) == 0)
				GAdv.delete(i);

		if(GAdv.count() == 0)
			accessGeneral("GENADV", true, false);
	}

	private static void nameExpGRows()
	{
		GRow GExp = G.data.getRow("EXP");

		// Each expense and each of its items gets its child tables in columns 46, 45, 43 and 44
		// named EXP, CMT, ATT and EXC, and columns 75 and 37 named MIS.
		for (int i = GExp.count()-1; i >= 0; i--)
		{
			GRow GRow = GExp.getRow(i);
			setGRowName(GRow,"EXP",46);
			setGRowName(GRow,"CMT",45);
			setGRowName(GRow,"ATT",43);
			setGRowName(GRow,"EXC",44);
			setMisSingle(GRow,75);
			setMisSingle(GRow,37);

			GRow GWork = GRow.getRow(46);
			for (int j = GWork.count()-1; j >= 0; j--)
			{
				GRow item = GWork.getRow(j);
				setGRowName(item,"EXP",46);
				setGRowName(item,"CMT",45);
				setGRowName(item,"ATT",43);
				setGRowName(item,"EXC",44);
				setMisSingle(item,75);
				setMisSingle(item,37);

			}
		}

	}

	private static void setGRowName(GRow parent, String name, int tag)
	{
		// An empty child table is removed from the parent by setting the column to null; a column
		// without a row is left alone.
		GRow GWork = (GRow) parent.field(tag);
		if(GWork != null)
		{
			if (GWork.count() == 0)
				parent.setRow(tag, null);
			else
				GWork.setName(name);
		}
	}

	private static void setMisMulti(String tableName,int tag)
	{
		GRow GWork = G.data.getRow(tableName);
		// Applies to every row of the named table, but only where the column exists and holds a
		// row.
		for(int i=GWork.count()-1;i>=0;i--)
		{
			GRow GLine = GWork.getRow(i);
			if(GLine.hasField(tag))
			{
				GRow GWork1 = (GRow) GLine.field(tag);
				if(GWork1 != null) GWork1.setName("MIS");
			}
		}
	}

	private static void setMisSingle(String tableName,int tag)
	{
		setMisSingle(G.data.getRow(tableName),tag);
	}
	private static void setMisSingle(GRow GWork,int tag)
	{
		if(GWork.hasField(tag))
		{
			GRow GWork1 = (GRow) GWork.field(tag);
			 if(GWork1 != null)
				 GWork1.setName("MIS");
			}
		}


	private static void loadTablesEx(boolean doexpense, boolean reload)
	{
		if(reload)
		{
			Object GWork[] = null;
			Object GWorkf[][] = null;

			if(doexpense) tableExe  = GUtil.parseArray(G.vars.getTable("TEAEXE"));

			loadMileage();
			loadGen();

			TccRule.loadRules();
			TccExpBase.loadLocEx();
		}

  		// Item setup and Tea.loadTables run even without a reload; exp must already exist, and
  		// loadServices creates it.
  		exp.initItemize();

		Tea.loadTables(doexpense);
	}

	public static int findGenIndex(String key)
	{
		// The code's position in T.genCodes_ is also the position of its flag character in the CLM
		// option string used by accessGeneral; -1 means the code is unknown.
		int iCnt = T.genCodes_.length;
		for(int i = 0; i < iCnt; i++)
			if(T.genCodes_[i].equals(key)) return i;

		return -1;
	}


	public static void genChanged(String key,boolean value)
	{
		// Routes an option toggle to its setter. GENINT also passes the foreign setting to each
		// expense object named in TccExpMon.exp_ that G.getObject returns; unknown keys do
		// nothing.
		if (key.equals("GENDIE"))
			setPerDiem(value);

		else if (key.equals("GENCHG"))
			setAccounting(value);

		else if (key.equals("GENINT"))
		{
			setForeign(value);

			String [] exp_ = TccExpMon.exp_;
			for(int i=0;i<exp_.length;i++)
			{
				TccExpense exp = (TccExpense) G.getObject(exp_[i]);
				if(exp != null) exp.setForeign(value);
			}
		}

		else if (key.equals("GENSPO"))
		 setSpouse(value);

	}
	public static void setAccounting(boolean value)
	{
		// Turning off always stores OFF. Turning on replaces OFF with the default type but keeps
		// any other mode already chosen, so TOTAL stays TOTAL. The GENCHG flag follows the value.
		if(!value)
        		acctInd_.setText(OFF);
		else if(acctInd_.getText().equals(OFF))
       		acctInd_.setText(acctDefType_);

		accessGeneral("GENCHG", true, value);
	}

	public static void setPerDiem(boolean value)
	{
		accessGeneral("GENDIE", true, value);
		TccPerDiem.set(value);
	}

	public static boolean getPerDiem()
	{
		return accessGeneral("GENDIE", false, false);
	}

	public static void setSpouse(boolean value)
	{
		accessGeneral("GENSPO", true, value);
	}
	public static void setForeign(boolean value)
	{
		accessGeneral("GENINT", true, value);
	}

	public static boolean getDatePrompt()
	{
		boolean ret = false;

		// drOptions_ is read only when SHOWCAL gives neither Y nor N, and it must have been set by
		// onStartEx.
		switch(optShowcal_)
		{
		case 'Y':
			ret = true;
			break;
		case 'N':
			ret = false;
			break;
		default:
			ret = drOptions_.getText(1).equals("X");
			break;
		}
		return ret;
	}

	public static void setPurpose(boolean value)
	{
	}

	public static boolean getPurpose()
	{
		return fPurpose_;
	}

	public static double getMileage(double date)
	{
		double tmpDat = 0D;
		double tmpMil = 0D;
		// Picks the rate with the latest start date not after the given date. With starts d1 < d2
		// and rates 0.50 and 0.60, a date between them gets 0.50, a date on or after d2 gets 0.60,
		// and a date before d1 gets 0. Among equal start dates the first one listed wins, since
		// the later ones are not strictly greater.
		for(int i=0;i<mlgDate.length;i++)
		{
			if (mlgDate[i]<= date && mlgDate[i] > tmpDat)
			{
				tmpMil = mlgRate[i];
				tmpDat = mlgDate[i];
			}
		}
		return tmpMil;
	}


	protected static int getGenIndex(String key)
	{
		// Linear search by code; getGen and genExists build on it.
		int genCnt = genObjectsEx_.size();
		for(int i = 0; i < genCnt; i++)
			if(((TccGen)genObjectsEx_.elementAt(i)).code.equals(key)) return i;

		return -1;
	}

	protected static TccGen getGen(String key)
	{
		TccGen gen = null;
		int i = getGenIndex(key);
		if(i != -1) gen = (TccGen) genObjectsEx_.elementAt(i);
		return gen;
	}

	protected static boolean genExists(String key)
	{
		return null != getGen(key);
    }

	public static boolean getSpouse()
	{
		return accessGeneral("GENSPO", false, false);
	}

	public static boolean getOP1()
	{
		return accessGeneral("GENOP1", false, false);
	}

	public static boolean getOP2()
	{
		return accessGeneral("GENOP2", false, false);
	}

	public static boolean getOP3()
	{
		return accessGeneral("GENOP3", false, false);
	}

	public static boolean getOP4()
	{
		return accessGeneral("GENOP4", false, false);
	}

	public static boolean getOP5()
	{
		return accessGeneral("GENOP5", false, false);
	}

	public static boolean getAccounting(String type)
	{
		boolean ret = false;
		// True when the current mode equals type and, if a GENCHG entry is configured, its flag is
		// also set; without a GENCHG entry the mode alone decides. isAccounting below ignores the
		// flag.
		ret = acctInd_.getText().equals(type);

		if(genExists("GENCHG"))
			ret &= accessGeneral("GENCHG", false, false);
		return ret;
	}

  	public static boolean isAccounting(String type)
    {
		return acctInd_.getText().equals(type);
    }

	public static boolean getForeign()
	{
		return accessGeneral("GENINT", false, false);
	}

	// Replaces a string of the wrong size by a blank one of QUES_SIZE
	public static String ensureQuesSize(String str)
	{
		// A string of any other length, longer or shorter, is replaced entirely, so every flag
		// reads as off: "XX" becomes thirty spaces.
		if(str.length() != QUES_SIZE)
		{
			char[] chars = new char[QUES_SIZE];
			GUtil.charFill(chars,' ');
			str = new String(chars);
		}

		return str;
	}

	public static boolean genOn(String key) {
		return accessGeneral(key, false, false);
   	}

	public static boolean accessGeneral(String key, boolean set, boolean on)
	{
		boolean ret = false;
		// CLM column 32 holds one character per known code, 'X' for on and ' ' for off. An unknown
		// key returns false and writes nothing. Setting the flag at index 2 on in a blank string
		// stores two spaces, then X, then spaces up to thirty characters.
		GRow GWork = (GRow) G.data.getRow("CLM");

		String gen = ensureQuesSize(GWork.getText(32));
		int pos = findGenIndex(key);
		if(pos == -1) return false;

		char [] chars = gen.toCharArray();
		// When setting, the open general and expense panels are refreshed and false is returned.
		// When reading, only 'X' counts as on.
		if (set)
		{
			chars[pos] = (on ? 'X' : ' ');
			GWork.setText(32, new String(chars));

			// refresh the open panels
			TccGeneral gen1 = (TccGeneral) G.getObject("exc.tea.TccGeneral");
			if(gen1 != null) gen1.gen2work();

			TccExpense exp = (TccExpense) G.getObject(TCCEXPENSE);
			if(exp != null)
			{
				if(key.equals("GENINT")) exp.setForeign(on);
				else if(key.equals("GENSPO")) exp.setSpouse(on);
      		}
		}
		else
			ret = (gen.charAt(pos) == 'X');

		return ret;
	}

	// Save Routines
	protected static void saveLists()
	{
		// Variables are saved through Tea before the lists.
		Tea.saveVars();
		G.saveLists();
		return;
	}

	protected static String[] getAddr(char src)
	{
		// The two addresses stay cached only while GUtil.getWho() returns 1; otherwise they are
		// rebuilt on every call. 'C' selects the ADDRC address, and any other character selects
		// ADDRE.
		if(GUtil.getWho() != 1) tableRad = null;
		if(tableRad == null)
		{
			String tab[][] = new String[2][];
			tab[0] = formatAddr(G.vars.getText("D:ADDRE"));
			tab[1] = formatAddr(G.vars.getText("D:ADDRC"));
			tableRad = tab;
		}
		return tableRad[src == 'C' ? 1 : 0];
	}

	// external header and up to 4 lines, internal header and 1 line
	private static String[] formatAddr(String s)
	{
		// Unused slots stay empty strings. The text before '~' gives up to four '^'-separated
		// external lines under the POA header, and the first token after '~' gives the one
		// internal line under POB. With "A^B^C^D^E~F", E is dropped and F becomes the internal
		// line.
		String addr[] = new String[7];
		for(int i=0;i<addr.length;i++)
			addr[i] = "";

		String groups[] = GUtil.getTokens(s,'~');

		String ext[] = GUtil.getTokens(groups[0],'^');
		int extCnt = Math.min(4,ext.length);
		addr[EXTHDR] = G.gs("POA");
		for(int i=0;i<extCnt;i++)
			addr[EADDR1+i] = ext[i];

		// The part after the '~' is optional; without it no internal line is added.
		String inr[] = groups.length > 1 ? GUtil.getTokens(groups[1],'^') : new String[0];
		int intCnt = Math.min(1,inr.length);
		if(intCnt > 0)
		{
			addr[INTHDR] = G.gs("POB");
			for(int i=0;i<intCnt;i++)
				addr[IADDR1+i] = inr[i];
		}
		return addr;
	}

	protected static void loadMileage()
	{
		GRow GWork = G.getList("MLG");
		int iCnt = GWork.count();
		mlgDate = new double[iCnt];
		mlgRate = new double[iCnt];
		for(int i=0;i<iCnt;i++)
		{
			GRow GRow = GWork.getRow(i);
			// Column 0 is a date as YYYYMMDD and column 1 the rate: "20220101" gives year 2022,
			// month 1, day 1, which WCDate.getDate converts. Both arrays are replaced by new ones
			// sized to the list.
			String tmpDat = GRow.getText(0);
			mlgRate[i] = GUtil.str2num(GRow.getText(1));

			int dateSiz = (int) (GUtil.str2num(tmpDat.substring(0,4)));
			int monthSiz = (int) (GUtil.str2num(tmpDat.substring(4,6)));
			int dayCnt = (int) (GUtil.str2num(tmpDat.substring(6)));

			mlgDate[i] = WCDate.getDate(dateSiz,monthSiz,dayCnt);
		}
	}

	protected static void deleteReceipt(String key,GRow parent)
	{
		// With no parent the claim-level list is used, otherwise the receipts in column 106 of the
		// parent; the receipt is found by its row name.
		GRow receipts = (parent == null) ? receipts_ : parent.getRow(106);
		receipts.delete(receipts.findByName(key));
	}

	protected static void setReceipt(String key,String[] atts,boolean force,GRow parent)
	{
		// Does nothing when GUtil.getWho() returns 16. The target list is receipts_ or the
		// parent's column 106, which is then named REC.
		if(GUtil.getWho() == 16) return;

		String text = "???";
		GRow GRow = new GRow();

		GRow GWork = receipts_;
		if (parent != null)
		{
			GWork = parent.getRow(106);
			GWork.setName("REC");
		}

		GRow receipt = null;
		int idx = GWork.findByName(key);
		// An existing receipt keeps its description in column 1 and its column 8; a new one starts
		// with ??? as its description.
		if (idx != -1)
		{
			receipt = GWork.getRow(idx);
			text = receipt.getText(1);
			int off = 8;
			GRow.setText(off,receipt.getText(off));
		}

		// atts[0] goes to column 6 and atts[1], parsed as a number, to column 4; the date is today
		// and the currency is the code from G.exr.getPCurrency(). force stores a marker in column
		// 7. An existing row is loaded from the new one; otherwise the new row is appended.
		GRow.setText(1,text);
		GRow.setText(2, GUtil.YES);
		GRow.setDate(3,G.today());
		GRow.setNumber(4,GUtil.str2num(atts[1]));
		GRow.setText(5, G.exr.getPCurrency().getCode(true));
		GRow.setText(6,atts[0]);

		if (force)
			GRow.setText(7,"%^%");//force code

		GRow.setName(key);

		if (receipt == null)
			GWork.addRow(GRow);
		else
			receipt.load(GRow);
	}


	protected static void storeMiscReceipts()
	{
		// Earlier REC entries in CLM column 52 are removed first, so repeated saves do not
		// duplicate them. Each receipt then becomes a misc row keyed REC plus its name, with 1 in
		// column 1. Its columns 6, 1, 2, 8 and 7 go to columns 8 to 12, the date stays in column
		// 3, and the amount moves from column 4 to column 5.
		GRow misc = G.data.getRow("CLM").getRow(52);
		int miscCnt = misc.count();

		//misc
		GRow receipts = getReceipts();
		int recCnt = receipts.count();

		for(int i=miscCnt-1;i>=0;i--)
		{
			if(misc.getRow(i).getText(0).startsWith("REC"))
				misc.delete(i);
		}

		for (int i = 0; i < recCnt; i++)
		{
			//map Receipt->MIS
			GRow tmp = receipts.getRow(i);
			String key = "REC"+tmp.getName();

			GRow GRow = new GRow();
			GRow.setText(0,key);
			GRow.setNumber(1,1);

			GRow.setText(8,tmp.getText(6));
			GRow.setText(9,tmp.getText(1));
			GRow.setText(10,tmp.getText(2));
			GRow.setText(11,tmp.getText(8));
			GRow.setText(12,tmp.getText(7));
			GRow.setDate(3,tmp.getDate(3)); //date
			GRow.setNumber(5,tmp.getNumber(4));

			misc.addRow(GRow);
		}
	}

	private static void loadMiscReceipts()
	{
 		//misc
		GRow misc = G.data.getRow("CLM").getRow(52);
		int miscCount = misc.count();

		//temporary list
		GRow receipts = getReceipts();
		// The list is emptied first. Each misc row whose key starts with REC becomes a receipt
		// named by the rest of the key, so REC42 gives 42, using the reverse of storeMiscReceipts'
		// mapping plus the currency code in column 5.
		receipts.deleteAll();
		//misc receipts
		for (int i = 0; i < miscCount; i++)
		{
			GRow GWork = misc.getRow(i);
			String sRec = GWork.getText(0);
			if(sRec.startsWith("REC"))
			{
				GRow TmpRow = new GRow(sRec.substring(3));
				TmpRow.setText(0,sRec);
				TmpRow.setText(6,GWork.getText(8));
				TmpRow.setText(1,GWork.getText(9));
				TmpRow.setText(2,GWork.getText(10));
				TmpRow.setText(8,GWork.getText(11));
				TmpRow.setText(7,GWork.getText(12));
				TmpRow.setDate(3,GWork.getDate(3));//date
				TmpRow.setNumber(4,GWork.getNumber(5));
				TmpRow.setText(5, G.exr.getPCurrency().getCode(true));//pCur
				receipts_.addRow(TmpRow);
			}
		}
	}

	protected static GRow getReceipts()
	{
		return receipts_;
	}

	protected static void loadGen()
	{
		// Each GEN variable holds a '~' list whose first token must be a code in T.genCodes_. The
		// TccGen keeps the variable key, the code's index and all tokens; variables with unknown
		// codes are skipped.
		genObjectsEx_.removeAllElements();

		GVar GVar[] = G.vars.getVars("GEN");

		genObjectsEx_.setSize(0);


		for(int i=0;i<GVar.length;i++)
		{
			String rec[] = GUtil.getTokens((String) GVar[i].getValue(),'~');

			int index = findGenIndex(rec[0]);
			if(index != -1)
				genObjectsEx_.addElement(new TccGen(GVar[i].getKey(),index,rec));
		}
	}

	protected static int findQues(String str[][],String key)
	{
		// Returns the first row whose column 0 equals key, or -1.
		for(int i=0;i<str.length;i++)
			if(str[i][0].equals(key)) return i;

		return -1;
	}

	protected static void loadRules() { TccRule.loadRules(); }


	public static GRow tab2GRow(String tab[])
	{
		return tab2GRow(tab,true);
	}
	public static GRow tab2GRow(String tab[],boolean start)
	{
		GRow GWork = new GRow();
		// Each string becomes one row, split at tab characters. For "45000<tab>Paris" with start
		// true, date column 0 gets 45000 and column 1 gets Paris; with start false, column 0 gets
		// date 0, column 1 "45000" and column 2 Paris. An empty string gives an empty row.
		for(int i=0;i<tab.length;i++)
		{
			//Add a row for each line
			String str = tab[i];
			GRow GRow = new GRow();

			int m = 0;
			int k = 0;
			int n = str.length();
			while(m < n)
			{
				int p = str.indexOf(9,m);
				if(p == -1) p = str.length();
				String field = str.substring(m,p);

				if(k == 0)
				{
					if(start)
						GRow.setDate(k,GUtil.str2num(field));
					else
					{
						GRow.setDate(k,0);
						k++;
						GRow.setText(k,field);
					}
				}
				else
				{
					GRow.setText(k,field);
				}

				m = p + 1;
				k++;
			}
			GWork.add(GRow);
		}
		return GWork;
	}

	public static Object loadObject(String cname)
	{
		Class cls = null;
		try
		{
			cls = Class.forName(cname);
		}
		catch (Exception ex)
		{
      		return null;
		}

		Object obj = null;

		try
		{
			obj = cls.newInstance();
		} catch(Exception ex)
		{
			return null;
		}

		return obj;
	}

	private static void expSelectAll(boolean vec[])
	{
	}
	public static GRow getPrefill(int idx)
	{
		// prefill_ and userid_ both come from onStartEx; the user's row is looked up first, then
		// entry idx within it.
		return prefill_.getRow(userid_).getRow(idx);
    }
	protected static void savePrefill()
	{
		prefill_.saveFile("prefill.pro");
	}

	// Cards
	public static GRow getZCard()
	{
 		// ZCard data is keyed by user id inside the ZCARD data row; setZCard replaces the user's
 		// entry, and deleteZCard empties it.
 		return zcard_.getRow(userid_);
	}
	protected static void setZCard(GRow adv)
	{
 		zcard_.setRow(userid_,adv);
	}

	protected static void deleteZCard()
	{
		GRow gro = zcard_.getRow(userid_);
		gro.deleteAll();
	}

	public static double[] getDateRange()
	{
		double today = G.today();
		// Defaults to the year up to today, with offsets -365 and 0. With DATERANGE "-30,7" the
		// range runs from today-30 to today+7.
		double dates1 = -365;
		double dates2 = 0;
		double[] dates = (double[]) G.vars.getVar("_DATERANGE");

		if(dates != null)
		{
			dates1 = dates[0];
			dates2 = dates[1];
		}

		return new double[]{today+dates1,today+dates2};
	}

	protected static String[][] getPrintDefaults(String sys_fr)
	{
		GRow GProf = G.data.getRow("PROFILE");
		GRow GClm  = G.data.getRow("CLM");
		GRow GCrd  = G.data.getRow("CRD");

		// SYS_FR is a '~' list of S0..S14 fields ("Sn^label" overrides the
		// label); S12 expands to one line per charged card

		String cfname = "";
		String cfnumb = "";
		String cfimag = "";
		String cfoutp = "";
		String crdLabel = G.gs("CRD");
		int crowd = GCrd.count();

		// eflat is true when CLM column 16 is zero; it selects the EMP label and the column 15
		// amount. nflag (column 15 negative) switches to the EA05 label and shows column 15
		// negated with two decimals, so -12.5 shows as 12.50.
		boolean eflat = GClm.getNumber(16) == 0;
		boolean nflag = GClm.getNumber(15) < 0;

		String vals[] = GUtil.getTokens(G.gs("TRP"),'|');
		String tgavel = vals[0];
		String tgavpr = vals[1];

		String gamt_0 = GUtil.format(GClm.getNumber(15)*-1,2);
		String gamt_1 = G.formatC(eflat ? GClm.getNumber(15) : GClm.getNumber(16));
		String gamtva = nflag ? gamt_0 : gamt_1;
		String gamtty = eflat ? G.gs("EMP") : G.gs("CMP");
		String gamtlb = nflag ? G.gs("EA05") : G.gss("EA30",gamtty);

		// Column 8 minus column 12, rounded, fills S9.
		double adva = G.round(GClm.getNumber(8)-GClm.getNumber(12));

		// Each entry is {flag, label, value}, and index n answers token Sn.
		String defStr[][] = new String[][]
		{
		{"1",G.gs("NM1"),FeProfile.getFullName(GProf)},//S0
		{"1",G.gs("EA27"),GProf.getText(1)},//S1
		{"1",G.gs("EA28")
		,WCDate.getMDY(GClm.getDate(5))
		+"-"+WCDate.getMDY(GClm.getDate(6))},//S2
		{"1",G.gs("TE0"),G.formatC(GClm.getNumber(8))},//S3
		{"1",G.gs("EA04"),G.formatC(GClm.getNumber(13))},//S4
		{"1",gamtlb,gamtva},//S5
		{"1",G.gs("EA31"),GClm.getText(0)},//S6
		{"1",G.gs("FRVI"),G.data.getRow("WRK").getText(2)},//S7
		{"1",G.gs("RP1"),G.formatC(GClm.getNumber(8))},//S8
		{"1",G.gs("EA02"),G.formatC(adva)},//S9
		{"1",G.gs("EA03"),G.formatC(GClm.getNumber(12))},//S10
		{"1",G.gs("EA04"),G.formatC(GClm.getNumber(13))},//S11
		{"1",crdLabel,""},//S12
		{"1",tgavel,GClm.getText(3)},//S13
		{"1",tgavpr,GClm.getText(4)}//S14
		};

		//add Credit Card info
		int lineCnt = 0;
		boolean hasS12 = false;
		int s12Idx = 0;
		String gsstuff[][] = null;

		String qtok[] = GUtil.getTokens(sys_fr,'~');
		int qtokCnt = qtok.length;

		// Only the first S12 token is noted.
		for(int k=0;k<qtokCnt;k++)
		{
			if(qtok[k].startsWith("S12"))
			{
				s12Idx = k;
				hasS12 = true;
				break;
			}
		}

		// Card lines are expanded only when there is more than one CRD row. Each card with a
		// non-zero column 1 and a code of at least four characters adds a line labelled with the
		// code's last FeList.getCardDigits() characters, with its column 1 text as the value.
		if((crowd > 1) && hasS12)
		{
			//compute number of actual cards first
			for(int i=0;i<crowd;i++)
			{
				GRow GCard = GCrd.getRow(i);
				if(GCard.getNumber(1) != 0 && GCard.getText(0).length() >= 4)
				{
					lineCnt++;
					String cardc = GCard.getText(0);
					cardc = cardc.substring(cardc.length()-FeList.getCardDigits());
					cfname = crdLabel+" ("+cardc+")";
					cfimag = GCard.getText(1);
					cfoutp = cfnumb.equals("") ? cfname+"^"+cfimag
								   		  : "~"+cfname+"^"+cfimag;

					cfnumb = cfnumb+cfoutp;
				}
			}
			// When cards are found, S12 is replaced by a CARDS marker and the count drops by one,
			// since the card lines take its place; otherwise a lineCnt of -1 removes S12's row.
			// For "S0~S12~S3" with two charged cards the result has four rows (S0, two card lines,
			// S3); with none it has two.
			if(lineCnt > 0)//at least one card
			{
				qtok[s12Idx] = "CARDS";
				qtokCnt--;

				gsstuff = new String[lineCnt][3];
				String tmpva[] = GUtil.getTokens(cfnumb,'~');

				for(int i=0;i<tmpva.length;i++)
				{
					String tvmp[] = GUtil.getTokens(tmpva[i],'^');
					gsstuff[i][0] = "1";
					gsstuff[i][1] = tvmp[0];
					gsstuff[i][2] = tvmp[1];
				}
			}
			else
				lineCnt = -1;
		}
		else
			lineCnt = hasS12 ? -1 : 0;

		String prtFields[][] = new String[qtokCnt+lineCnt][];
		int m = 0;

		for(int i=0;i<prtFields.length;i++)
		{
			// An "S12" token, with or without a label, is skipped here; the row count above was
			// already reduced by one for it.
			if(qtok[m].startsWith("S12") && lineCnt == -1)
				m++;//Skip S12

			// Sn with n inside the table takes the predefined row, with "Sn^label" first
			// overwriting its label. Any other token, or Sn beyond S14, becomes a row of "*" plus
			// the token, "0", and null.
			if(qtok[m].startsWith("S"))//Check if form qualifier exist
			{
				int pips1 = qtok[m].indexOf("^");
				int curin = GUtil.str2int(qtok[m].substring(1,pips1 != -1
																? pips1 : qtok[m].length()));

				if(curin < defStr.length)//If S found check value
				{
					if(qtok[m].indexOf("^") != -1)
							defStr[curin][1] = (GUtil.getTokens(qtok[m],'^'))[1];

					prtFields[i] = defStr[curin];
				}
				else
				{
					//not one of the predefined fields, ie a string like "S15^Label"
					prtFields[i] = new String[3];
					prtFields[i][0] = "*"+qtok[m];
					prtFields[i][1] = "0";
				}
			}
			else if(qtok[m].equals("CARDS"))
			{
				// The CARDS marker fills consecutive rows with the card lines; the final i--
				// offsets the for loop's own increment.
				for(int k=0;k<gsstuff.length;k++)
				{
					prtFields[i] = gsstuff[k];
					i++;
				}
				i--;
			}
			else
			{
				prtFields[i] = new String[3];
				prtFields[i][0] = "*"+qtok[m];
				prtFields[i][1] = "0";
			}
			m++;
		}

		return prtFields;
	}
	public static boolean hasInst()
	{
		return hasinst_;
	}
	public static boolean isAdvance(String key)
	{
		// A substring test, so "ADV", "MANADV" and "/ADV/" all match.
		return ADVANCE.indexOf(key) != -1;
	}

	public static GRow getExpenseAll(GRow GExp)
	{
		// Lists each top-level expense followed by its items from column 46, in order; onStartEx
		// writes through these entries to set type descriptions and pay names.
		GRow GAll = new GRow();

		int iCnt = GExp.count();
		for(int i=0;i<iCnt;i++)
		{
			GRow GWork = GExp.getRow(i);
			GAll.addRow(GWork);

			GRow GItem = GWork.getRow(46);
			int iCnt2 = GItem.count();
			for(int j=0;j<iCnt2;j++)
				GAll.addRow(GItem.getRow(j));
		}

		return GAll;
	}
	public static void loadExpAndVat()
	{
	  // Load VAT
	  //---------
	  try {

	  	// Creates the VAT and expense monitors on first use as loadServices does, reloads both
	  	// every time, and ignores any failure.
	  	if(vat == null) vat = new TeaVatMon();
		vat.load();
	  } catch (Exception ex) {}

	  // Load EXP
	  //---------
	  try
	  {
	  	if(exp == null) exp = new TccExpMon();
		exp.load();
	  } catch (Exception ex) {}
	}


}
