/*
 * Builds per diem rates for an expense from the TEAPD configuration table. load reads the per diem
 * type variable and, when the profile id changes, calls loadPDTable, which parses the home
 * country's TEAPD rows into pdExp_ and the type string into pdMap_. getPerDiem resolves the
 * expense location with parseLoc and maps the expense code through pdMap_. It then finds the most
 * specific table entry with getPerDiemLoc, picks a rate from the trip's hours, and fills grPD_
 * with per-day rates in entry and primary currency plus the deduction codes. getPerDiem and
 * pdNotUsed read those tables, so load must have filled them first.
 */
package exc.tea;

import exc.com.GRow;
import exc.com.GUtil;
import exc.com.WCDate;
import exc.gx.G;
import exc.gx.GExr;

import java.util.Enumeration;
import java.util.Hashtable;

public class TccPDMon {

	// Per Diem Rate Table definitions
	protected final static int
		PDC_DATA_LOC	= 0,	// lookup key element
		PDC_DATA_ARRAY	= 1;	// array built from remaining table elements

	/**
	 * Token positions of a TEAPD row after splitting on '^'; loadPDTable uses the same positions
	 * as literals (4 currency, 5 valid days, 6-9 rates, 10 and 14 deduction blocks).
	 */
	protected final static int
		PD_HCTY			= 0,
		PD_DCTY			= 1,
		PD_DCITY		= 2,
		PD_EXPCODE		= 3,
		PD_CURCODE		= 4,
		PD_VALIDDAY		= 5,
		PD_RATE1		= 6,
		PD_RATE2		= 7,
		PD_RATE3		= 8,
		PD_RATE4		= 9,
		PD_BRKDEDUCT	= 10,	// after PD_RATE4:  brk deduction elements
		PD_LUNDEDUCT	= 12,	//*** brk, lun, din, all
		PD_DINDEDUCT	= 12,
		PD_ALLDEDUCT	= 13,
		PD_XBRKDEDUCT	= 14,
		PD_XLUNDEDUCT	= 15,
		PD_XDINDEDUCT	= 16,
		PD_XALLDEDUCT	= 17;

	/**
	 * Slot order of the Object[] entries stored in pdExp_; loadPDTable fills entry[0..5] with
	 * literals in this order, so both must change together.
	 */
	protected final static int	// getPerDiemLoc entry structure
		PDO_VALIDDAY	= 0,	// Valid days from departure
		PDO_CURCODE		= 1,	// From currency
		PDO_CONDRATE	= 2,	// Condition-rate array
		PDO_CONDX		= 3,	// Condition-extra-rate
		PDO_DEDUCTIONS	= 4,    // Deductions: breakfast/lunch/dinner/all
		PDO_XDEDUCTIONS	= 5,    // Deductions: extra breakfast/lunch/dinner/all
		PDO_MAX			= 6;    // Max output array entries

	/**
	 * Columns of each row of the 4x3 condition/rate array: lower hour bound, upper hour bound,
	 * rate; splitRatesConditions uses local copies of the same column numbers.
	 */
	protected final static int	// condition/rate array structure
		PDCR_CONDRATE1	= 0,
		PDCR_CONDRATE2	= 1,
		PDCR_CONDRATE3	= 2,
		PDCR_CONDRATE4	= 3,
		PDCR_COND1		= 0, // in hours
		PDCR_COND2		= 1, // in hours
		PDCR_RATE		= 2;

	/**
	 * Positions inside the four-element deduction and extra-deduction arrays: breakfast, lunch,
	 * dinner, all.
	 */
	protected final static int	// deduction entries
		PDD_BRKDEDUCT   	= 0,
		PDD_LUNDEDUCT   	= 1,
		PDD_DINDEDUCT   	= 2,
		PDD_ALLDEDUCT   	= 3,
		PDD_XBRKDEDUCT  	= 0,
		PDD_XLUNDEDUCT  	= 1,
		PDD_XDINDEDUCT  	= 2,
		PDD_XALLDEDUCT  	= 3;

	// Per Diem Data Row element definitions (Prefixed with G for GRow)
	protected final static int
		PDG_PDDATERATE			= 0,	// partial per diem row
		PDG_PDDATE				= 0,
		PDG_PDRATE				= 1,
		PDG_PDHRATE				= 2,
		PDG_PDRATECC			= 1,	// rest of the table
		PDG_PDRATESYM			= 2,
		PDG_PDXRATE				= 3,
		PDG_CALCRATE			= 4,
		PDG_THRESHDAY			= 5,
		PDG_PDRATE1				= 6,
		PDG_PDRATE2				= 7,
		PDG_HOMERATE1			= 8,
		PDG_HOMERATE2			= 9,
		PDG_HOMESYM				= 10,
		PDG_EXPCODE				= 11,
		PDG_BRKDEDUCT			= 12,
		PDG_LUNDEDUCT			= 13,
		PDG_DINDEDUCT			= 14,
		PDG_ALLDEDUCT			= 15,
		PDG_XBRKDEDUCT			= 16,
		PDG_XLUNDEDUCT			= 17,
		PDG_XDINDEDUCT			= 18,
		PDG_XALLDEDUCT			= 19,
		PDG_INDICATORS			= 20;

	// Trip Location Part Number in array
	protected final static int
		LCTY					= 0,
		LREGION					= 1,
		LCITY					= 2,
		ECODE					= 3;

	/**
	 * Both constants are declared here, but none of the methods below reads them.
	 */
	protected final static int
		ACCEXP					= 0, // account expense
		PEREXP					= 1;  // personal expense

	/**
	 * Column numbers in an expense row; none of the methods below reads them.
	 */
	protected final static int
		EXP_PSDATE				= 53,
		EXP_PSTIME				= 66,
		EXP_PEDATE				= 54,
		EXP_PETIME				= 67,
		EXP_PSTREET				= 68,
		EXP_PDKEY				= 73;	//PerDiem Key

	/**
	 * Segment positions in the '~'-separated per diem key that pdNotUsed splits: expense, start
	 * date, end date.
	 */
	protected final static int
		PDK_EXP					= 0,
		PDK_SDATE				= 1,
		PDK_EDATE				= 2;

	/**
	 * Static, so the last loaded profile id and home country are shared by every instance; load
	 * compares against userid_ to decide whether to reload.
	 */
	protected static String
		userid_					= "",   //the profile
		hcty_					= "";   //logged in user's home country

	private GRow
		pd_						= null,
		pdd_					= null;


	/**
	 * Rate of the primary currency, captured in load; getPerDiem divides each entry currency rate
	 * by it to get the conversion factor.
	 */
	private double
		homerate_				= 1.0;

	private String[]
		locParts_;

	private TeaVatMon
		vat						= null;

	/**
	 * Result row that getPerDiem fills and returns; it is created only when null, so later calls
	 * overwrite the same row object.
	 */
	private GRow
		grPD_					= null;

	private String
		pdType_					= "X";	// Per Diem type

	/**
	 * pdExp_ maps "country^region,city^code" to an entry array; pdMap_ maps a type code to an
	 * expense code; both are built in loadPDTable.
	 */
	private Hashtable
		pdExp_					= null,
		pdMap_					= null;

	public void load(GRow profile) throws Exception {

		// An empty PDTYPE disables per diem, and the method returns before any table is loaded or
		// replaced.
		pdType_ = G.vars.getText("PDTYPE");
		if (pdType_.length() == 0) {
			return;
		}

		grPD_ = new GRow("PD");

		String id = profile.getText(3);

		//if the user profile in question has changed, reload the data
		vat = TccBase.vat;

		// Tables are rebuilt only when the profile id differs, ignoring case, from the one last
		// loaded.
		if(!id.equalsIgnoreCase(userid_)) {

			userid_ = id;
			// homerate_ and hcty_ are refreshed together with the tables, so they always describe
			// the same profile.
			homerate_ = G.exr.getPCurrency().getRate();
			String hcty = hcty_ = G.vars.getText("CTYID");

			loadPDTable(hcty, pdType_);

		}

	}
	//----------------------------------------------------------------------------------
	private void loadPDTable(String hcty, String pdType) throws Exception {

		/*
			Each TEAPD row is split on '^':
			home country ^ key (3 parts) ^ currency code ^ valid days ^ 4 rates
			[^ 4 deductions [^ 4 extra deductions]]
		*/

		String[] keyParts = new String[3];
		String[] rateParts = new String[4];
		String[] pdDeducts = new String[] { "V0", "V0", "V0", "V0" };
		String[] xdDeducts = new String[] { "V0", "V0", "V0", "V0" };

		// Row layout: token 0 home country, tokens 1-3 the lookup key, 4 currency, 5 valid days,
		// 6-9 rate entries, then optional 10-13 deductions and 14-17 extra deductions.
		String[] teaPdRows = G.vars.getTable("TEAPD");

		// main pdExp Table (one entry per per-diem entry in table)
		Hashtable table = pdExp_ = new Hashtable(teaPdRows.length);

		for(int i=0; i < teaPdRows.length; i++) {

			// Only rows whose text begins with the home country are kept; any rows sharing a key
			// overwrite one another, so the last such row wins.
			if(!teaPdRows[i].startsWith(hcty)) {
				continue;
			}

			// teaPdRow object
			Object[] entry = new Object[6];
			double[][] rateCond = new double[4][3];
			String[] xFlags = new String[4];
			// Fresh arrays are allocated for each row because the entry keeps references to them;
			// they also reset to the "V0" defaults when a row has no deduction tokens.
			pdDeducts = new String[] { "V0", "V0", "V0", "V0" };
			xdDeducts = new String[] { "V0", "V0", "V0", "V0" };

			// split the row into its fields
			String[] tokens = GUtil.getTokens(teaPdRows[i], '^');

			String
				curCode  = tokens[4],
				validDays = tokens[5];

			// keyParts and rateParts are reused across rows; this is sound because the key is
			// turned into a string at put time and only the parsed rateCond is stored.
			System.arraycopy(tokens, 1, keyParts, 0, 3);
			System.arraycopy(tokens, 6, rateParts, 0, 4);

			// check for deductions
			if (tokens.length > 10) {
				System.arraycopy(tokens, 10, pdDeducts, 0, 4);
			}
			// check for extra deductions
			if (tokens.length > 14) {
				System.arraycopy(tokens, 14, xdDeducts, 0, 4);
			}

			// parse rates and build cond/rate array
			splitRatesConditions(rateParts, rateCond, xFlags);

			entry[0] = validDays;
			entry[1] = curCode;
			entry[2] = rateCond;
			entry[3] = xFlags;
			entry[4] = pdDeducts;
			entry[5] = xdDeducts;

			// hash pdExp entry
			table.put(GUtil.array2str(keyParts, '^'), entry);

		} //end for

		// pdType Table (one entry per per-diem type mapping)
		String[] pdTypeParts = GUtil.getTokens(pdType, '~');
		Hashtable mapTable = pdMap_ = new Hashtable(pdTypeParts.length);
		// Index 0 of the '~'-split type string is skipped; each later part "a^b" maps code a to
		// expense code b.
		for(int i=1; i < pdTypeParts.length; i++) {
			String[] mapPair = GUtil.getTokens(pdTypeParts[i], '^');
			mapTable.put(mapPair[0], mapPair[1]);
		}

	}

	//----------------------------------------------------------------------------------
	protected void splitRatesConditions(String[] rates, double[][] rateConds, String[] xFlags) {

		// In a rate entry the rate comes before the slash and the condition after it, e.g.
		// "50/H10" is rate 50 for trips up to 10 hours.
		int RATE = 0, COND = 1;
		int COND1 = 0, COND2 = 1, RATE1 = 2;

		double[] tempConds = new double[rates.length];
		boolean gotDigits = false;
		String fiveYears = "43800";

		//working copy
		for (int i = 0; i < rates.length; i++) {

			// An empty entry becomes "/" so that, as the existing comment says, its condition is
			// empty and it falls to the ' ' case with rate 0.
			if(rates[i].equals("")) {
				rates[i] = "/"; // cause getTokens to produce null condition
			}

			// bare digits or an 'X' entry get a leading "/" (or "X/")
			if(rates[i].charAt(0) == 'X' || GUtil.isDigits(rates[i])) {
				rates[i] = String.valueOf(
						new StringBuffer(
								String.valueOf(rates[i].charAt(0) == 'X' ? "X" : ""))
								.append("/")
								.append(rates[i])
						);
			}

			// split the entry on the slash
			String rc[] = GUtil.getTokens(rates[i], '/');

			// condition can be null instead of space
			if(rc[COND].equals("")) {
				rc[COND] = " ";
			}

			char pdt = rc[COND].charAt(0);
			// An 'X' condition marks an extra rate that getPerDiem pairs with the previous row's
			// rate after a threshold day.
			xFlags[i] = pdt == 'X' ? "X" : " ";

			switch (pdt) {

			//cases where it's just "condition/rate", parse and assign
			case 'H':
				String temp1 = rc[COND].replace('H','0');
				String temp2 = rc[RATE];
				gotDigits = GUtil.isDigits(temp1) && GUtil.isDigits(temp2);
				// "H10" becomes "010", i.e. 10 hours; if either part is not all digits, both bound
				// and rate become 0.
				rateConds[i][COND2] = gotDigits ? GUtil.str2num(temp1) : 0;
				rateConds[i][RATE1] = gotDigits ? GUtil.str2num(temp2) : 0;
				break;

				//case where it's "condition in days/rate", parse and assign
			case 'D':
				temp1 = rc[COND].replace('D','0');
				temp2 = rc[RATE];
				gotDigits = GUtil.isDigits(temp1) && GUtil.isDigits(temp2);
				rateConds[i][COND2] = gotDigits ? GUtil.str2num(temp1) : 0;
				// Day conditions are stored in hours: "D3" parses to 3 and becomes 72.
				rateConds[i][COND2] = rateConds[i][1]*24; //change days to hours for calculation
				rateConds[i][RATE1] = gotDigits ? GUtil.str2num(temp2) : 0;
				break;

				//any other entry: open-ended condition, rate from the entry
			default:
				// Open-ended entries get the 43800-hour bound; with "X45", replacing 'X' by '0'
				// gives "045", rate 45.
				temp1 = fiveYears;
				temp2 = rc[COND].replace('X','0');
				gotDigits = GUtil.isDigits(temp1); // always true
				rateConds[i][COND2] = GUtil.str2num(fiveYears);
				rateConds[i][RATE1] = gotDigits ? GUtil.str2num(temp2) : 0;
				break;

				//empty condition: open-ended, no rate
			case ' ':
				rateConds[i][COND2] = GUtil.str2num(fiveYears);
				rateConds[i][RATE1] = 0;
				break;
			}
		}
		//assign the first column
		for (int i = 0; i < rates.length; i++) {
			if(i != 0) {
				// Each row's lower bound is the previous row's upper bound, and row 0 keeps 0,
				// giving ranges such as (0,8], (8,24], (24,43800].
				rateConds[i][COND1] = rateConds[i - 1][COND2];
			}
		}
	}

	protected GRow getPerDiem(TccExpense expense, GRow row, WCDate startDate, WCDate endDate) {

		boolean regind = false;

		// regind is true only when region lookup is enabled for this location type, the city field
		// is visible and an item is selected in it.
		if(expense.locReg_ != null &&
				expense.locReg_[expense.fCity.getLocType()] &&
				expense.fCity.isVisible())
		{
			regind = expense.fCity.getSelectedObject() != null;
		}

		String[] locParts = parseLoc(row, expense.fCity.isVisible(), expense.fCity.getLocType(), regind);

		String
			lcty	= locParts[LCTY],
			lregion = locParts[LREGION],
			lcity	= locParts[LCITY],
			codep	= getPerDiemMap(row.getText(0));

		Object[] perDiemLoc = getPerDiemLoc(lcty,lregion,lcity,codep);
		if(perDiemLoc == null) {
			grPD_ = null;
			return null;
		}

		// unpack the per diem entry
		int validDays	  		= (int) GUtil.str2num((String)perDiemLoc[PDO_VALIDDAY]);
		String curCode 	  		= (String)perDiemLoc[PDO_CURCODE];
		double[][] rateCond		= (double[][])perDiemLoc[PDO_CONDRATE];
		String[] xFlags			= (String[])perDiemLoc[PDO_CONDX];
		String[] pdDeducts		= (String[])perDiemLoc[PDO_DEDUCTIONS];
		String[] xdDeducts		= (String[])perDiemLoc[PDO_XDEDUCTIONS];

		// total hours for this period
		int totalHours	  		= getTotalHours(startDate.getDateTime(), endDate.getDateTime());

		int indexr1 = -1, indexr2 = -1; // search loop break index

		// The first row whose (lower, upper] hour range contains totalHours is chosen; with no
		// match both rates stay 0.
		for (int i = 0; i < rateCond.length; i++) {
			if( totalHours > rateCond[i][PDCR_COND1] &&
					totalHours <= rateCond[i][PDCR_COND2]
					) {
				indexr1 = i;
				break;
			}
		}

		double pdRate1	  		= indexr1 == -1 ? 0 :
			rateCond[indexr1][PDCR_RATE];

		double pdRate2	  		= 0;

		// special 'x' conditions
		int threshd 	  		= 0, totdays = 0;

		// days for this period
		totdays = getDays(startDate.getDateTime(), endDate.getDateTime(), validDays, true);

		//cond/extra-rate
		if(indexr1 != -1 && xFlags[indexr1].equals("X")) {

			// For an 'X' row, the preceding row's rate applies up to the threshold and the 'X'
			// row's rate after it.
			indexr2 = indexr1 - 1; // go back one step
			pdRate1	= rateCond[indexr2][PDCR_RATE];
			pdRate2	= rateCond[indexr1][PDCR_RATE];

			// The cast applies before the division, so the lower bound in hours is cut to whole
			// days, e.g. 72 hours gives 3.
			threshd	= (int) rateCond[indexr1][PDCR_COND1]/24;

			if(threshd < 1) { // no rate info
				grPD_ = null;
				return null;
			}

		}

		// Without an 'X' row threshd becomes -1, so every day takes pdRate1; with threshd 3 it
		// becomes 2, and days 0-2 take rate1 while day 3 on take rate2.
		threshd--; // rate until day is one less than max reached

		String pdSymb = getExSymbol(curCode);
		double exRate = getExRateACC(curCode);
		// Conversion factor from entry currency to primary currency: exRate 2.0 with homerate_ 0.5
		// gives 4.0, so a rate of 100 shows as 25.00 at home.
		double clRate = GUtil.round((exRate / homerate_), 6);

		double hmRate1 = GUtil.round((pdRate1 / clRate), 2);
		double hmRate2 = GUtil.round((pdRate2 / clRate), 2);

		String hmSymb = getExSymbol(G.exr.getPCurrency().getCode());

		if(grPD_ == null) {
			grPD_ = new GRow("PD");
		}

		GRow pdDatesRates = new GRow("PDDATESRATES");
		// One sub-row per day, dated from the start date; totdays counts whole days plus one more
		// when the hour difference exceeds validDays.
		for (int d = 0; d < totdays; d++) {

			// write and set date and rates
			GRow pdDateRate = new GRow();
			pdDateRate.setDate(PDG_PDDATE, startDate.getDate() + d);
			pdDateRate.setNumber(PDG_PDRATE, threshd != -1 && d > threshd ?
					pdRate2 : pdRate1);
			pdDateRate.setNumber(PDG_PDHRATE, threshd != -1 && d > threshd ?
					hmRate2 : hmRate1);

			pdDatesRates.setRow(d, pdDateRate);
		}

		//write the rest of the per diem rates table

		grPD_.setRow(PDG_PDDATERATE, pdDatesRates);

		grPD_.setText(PDG_PDRATECC,	curCode);
		grPD_.setText(PDG_PDRATESYM, pdSymb);
		grPD_.setNumber(PDG_PDXRATE, exRate);
		grPD_.setNumber(PDG_CALCRATE, clRate);
		// Stores the 1-based threshold day, e.g. 3 for the example above, and 0 when there is no
		// extra rate.
		grPD_.setNumber(PDG_THRESHDAY, threshd + 1); // actual threshold day
		grPD_.setNumber(PDG_PDRATE1, pdRate1);
		grPD_.setNumber(PDG_PDRATE2, pdRate2);
		grPD_.setNumber(PDG_HOMERATE1, hmRate1);
		grPD_.setNumber(PDG_HOMERATE2, hmRate2);
		grPD_.setText(PDG_HOMESYM, hmSymb);
		grPD_.setText(PDG_EXPCODE, codep);
		grPD_.setText(PDG_BRKDEDUCT, pdDeducts[PDD_BRKDEDUCT]);
		grPD_.setText(PDG_LUNDEDUCT, pdDeducts[PDD_LUNDEDUCT]);
		grPD_.setText(PDG_DINDEDUCT, pdDeducts[PDD_DINDEDUCT]);
		grPD_.setText(PDG_ALLDEDUCT, pdDeducts[PDD_ALLDEDUCT]);
		grPD_.setText(PDG_XBRKDEDUCT, xdDeducts[PDD_XBRKDEDUCT]);
		grPD_.setText(PDG_XLUNDEDUCT, xdDeducts[PDD_XLUNDEDUCT]);
		grPD_.setText(PDG_XDINDEDUCT, xdDeducts[PDD_XDINDEDUCT]);
		grPD_.setText(PDG_XALLDEDUCT, xdDeducts[PDD_XALLDEDUCT]);

		return grPD_;

	}


	//----------------------------------------------------------------------------------
	protected String getPerDiemMap(String code) {
		// Returns null for a code not present in the type mapping.
		return (String) pdMap_.get(code);
	}

	//----------------------------------------------------------------------------------
	protected Object[] getPerDiemLoc(String lcty, String lregion, String lcity, String code) {

		//ordered key search set: the first match wins; at each level the code-specific entry first

		String[][] cases = {
				{lcty,	  lregion,  lcity,  code},
				{lcty,	  lregion,  lcity,  ""},
				{lcty,	  lregion,  "",     code},
				{lcty,	  lregion,  "",     ""},
				{lcty,	  "",       "",     code},
				{lcty,	  "",       "",     ""}
		};

		Object o = null;
		StringBuffer sb = new StringBuffer();

		for(int i=0; i < cases.length; i++) {
			String[] parts = cases[i];
			sb.setLength(0);
			sb.append(parts[0]); // country code
			sb.append('^');
			sb.append(parts[1]);  // region
			// The comma is added only when both region and city are present, matching how the
			// region and city parts are joined in the table's key column.
			if(parts[2].length() > 0) {
				if(parts[1].length() > 0) {
					sb.append(',');
				}
				sb.append(parts[2]);
			}
			sb.append('^');
			if(parts[3].length() > 0) {
				sb.append(parts[3]); // code
			}
			o = pdExp_.get(new String(sb));
			if(o != null) {
				break;
			}

		}
		return (Object[])o;

	}

	//----------------------------------------------------------------------------------
	protected String[] parseLoc(GRow exp, boolean cityVisible, int locType, boolean regind) {

		String
			cityCode	= exp.getText(32),
			cty 
			= null,
			region		= "",
			city		= "",
			locText		= exp.getText(30);

		// Location type 0 is treated as domestic, which lets two- and one-part texts default to
		// the home country.
		boolean dom = locType == 0;

		// is the city code a known country?
		boolean cciscty = TccBase.vat.getCty(cityCode) != null;

		if(cityVisible && locText.length() > 0) {

			String[] parts = GUtil.getTokens(locText, ',');
			int len = parts.length;

			// country, region and city
			if(len == 3) {
				// is the first element a valid country?
				String temp = TccBase.vat.getCty(parts[0]);
				if(temp != null) {
					cty = temp;
				}
				region = parts[1];
				city = parts[2];
			}

			if(len == 2) {
				if(dom) {
					cty = hcty_;
					region = parts[0];
					city = parts[1];
				} else {
					// is the first element a valid country?
					String temp = TccBase.vat.getCty(parts[0]);
					if(temp != null) {
						cty = temp;
					}
					// For a non-domestic two-part text the first part is used both as the country
					// candidate and as the region.
					region = parts[0];
					city = parts[1];
				}
			}

			if(len == 1) {
				if(dom) {
					cty = hcty_;
				}
				// more tricky - is the region visible
				if(!regind) {
					city = parts[0];
				} else {
					region = parts[0];
				}
			}

		}

		// put it all together
		if(cty == null && cciscty) {
			cty = cityCode;
		}
		// The country is never returned as null: the location text comes first, then a
		// country-valued city code, then the empty string.
		if(cty == null) {
			cty = "";
		}

		String[] parts = new String[3];
		parts[LCTY] = cty;
		parts[LREGION] = region;
		parts[LCITY] = city;

		return parts;

	}

	//----------------------------------------------------------------------------------
	protected double calcBLDDeductions(double pdExpAmt, String[] yesNo, String[] bldDates) {

		double brk		= 0.0;
		double lun		= 0.0;
		double din		= 0.0;
		double amtExp	= 0.0;
		double pAmt 	= 0.0;

		// Each meal entry starts with 'V' for a fixed value or 'P' for a percentage of pdExpAmt
		// with an optional cap after '<'; any other prefix deducts 0.
		String[] maxParts = {"0", "0"};

		boolean
		gotBrk = false,
		gotLun = false,
		gotDin = false;

		char bld;
		String yn;

		//Travel allowance deductions by %, value (bfast, lunch, dinner)
		int i;
		for(i = 0; i < yesNo.length; i++) {

			yn = yesNo[i];

			switch(i) {

			case 0:
				if(yn.equals(GUtil.YES)) {
					gotBrk = true;
					bld = bldDates[i].charAt(0);
					// The prefix character is replaced by '0' so the rest parses as a number; the
					// caller's bldDates array is modified in place.
					bldDates[i] = bldDates[i].replace(bld, '0');
					brk = bld == 'V' ? GUtil.str2num(bldDates[i]) : 0;
					if(bld == 'P') {
						maxParts = GUtil.getTokens(bldDates[i], '<');
						// For "P20<10" and an amount of 60: "020<10" splits into 20 and 10, 20% of
						// 60 rounds to 12, and the cap lowers it to 10.
						pAmt = GUtil.round(pdExpAmt * (GUtil.str2num(maxParts[0])/100), 0);
						brk = maxParts.length == 1 ? pAmt :
							pAmt > GUtil.str2num(maxParts[1]) ?
									GUtil.str2num(maxParts[1]) : pAmt;
					}
				}
				break;

			case 1:
				if(yn.equals(GUtil.YES)) {
					gotLun = true;
					bld = bldDates[i].charAt(0);
					bldDates[i] = bldDates[i].replace(bld, '0');
					lun = bld == 'V' ? GUtil.str2num(bldDates[i]) : 0;
					if(bld == 'P') {
						maxParts = GUtil.getTokens(bldDates[i], '<');
						pAmt = GUtil.round(pdExpAmt * (GUtil.str2num(maxParts[0])/100), 0);
						lun = maxParts.length == 1 ? pAmt :
							pAmt > GUtil.str2num(maxParts[1]) ?
									GUtil.str2num(maxParts[1]) : pAmt;
					}
				}
				break;

			case 2:
				if(yn.equals(GUtil.YES)) {
					gotDin = true;
					bld = bldDates[i].charAt(0);
					bldDates[i] = bldDates[i].replace(bld, '0');
					din = bld == 'V' ? GUtil.str2num(bldDates[i]) : 0;
					if(bld == 'P') {
						maxParts = GUtil.getTokens(bldDates[i], '<');
						pAmt = GUtil.round(pdExpAmt * (GUtil.str2num(maxParts[0])/100), 0);
						din = maxParts.length == 1 ? pAmt :
							pAmt > GUtil.str2num(maxParts[1]) ?
									GUtil.str2num(maxParts[1]) : pAmt;
					}
				}
				break;
			}

		}

		// After the loop i equals yesNo.length, so with three flags the all-day entry is read from
		// bldDates[3] instead of summing the meals.
		if(gotBrk && gotLun && gotDin) {

			// all three meals: use the all-day deduction entry
			bld = bldDates[i].charAt(0);
			bldDates[i] = bldDates[i].replace(bld, '0');
			amtExp = bld == 'V' ? GUtil.str2num(bldDates[i]) : 0;
			if(bld == 'P') {
				maxParts = GUtil.getTokens(bldDates[i], '<');
				pAmt = GUtil.round(pdExpAmt * (GUtil.str2num(maxParts[0])/100), 0);
				amtExp = maxParts.length == 1 ? pAmt :
					pAmt > GUtil.str2num(maxParts[1]) ?
							GUtil.str2num(maxParts[1]) : pAmt;
			}
			amtExp = pdExpAmt - amtExp;

		} else {

			// otherwise subtract the individual meal deductions
			amtExp = pdExpAmt - (brk + lun + din);

		}

		return amtExp;

	}

	//----------------------------------
	protected int getTotalHours(double sdate, double edate) {
		// Whole-day part of the span times 24 plus the wrapped hour difference, e.g. 1 day and
		// 10:00 to 14:00 gives 28.
		WCDate span = new WCDate(edate-sdate);
		int days = (int) span.getDate();
		int hrs = getHours(sdate, edate);
		return days*24+hrs;
	}

	//----------------------------------
	protected int getHours(double sdate, double edate) {
		WCDate end = new WCDate(edate);
		WCDate start = new WCDate(sdate);
		int eh = end.getHH();
		int sh = start.getHH();
		int th = eh-sh;
		// A negative difference wraps around midnight: start 22, end 3 gives -19 + 24 = 5.
		th = th < 0 ? 24+th : th;
		return th;
	}

	//----------------------------------
	protected int getDays(double sdate, double edate) {
		return getDays(sdate, edate, 0, true);
	}

	//----------------------------------
	protected int getDays(double sdate, double edate, boolean tot) {
		return getDays(sdate, edate, 0, tot);
	}

	//----------------------------------
	protected int getDays(double sdate, double edate, int newday, boolean tot) {
		int hrs = getHours(sdate, edate);
		// One extra day is counted only when tot is set and the hour difference exceeds newday,
		// which getPerDiem passes as the entry's valid days.
		int oneDay = tot && hrs > newday ? 1 : 0;
		WCDate span = new WCDate(edate-sdate);
		int days = (int) span.getDate();
		return days+oneDay;
	}

	//----------------------------------------------------------------------------------
	public String getExSymbol(String curcode) {

		GExr exr = (GExr)G.exr.get(curcode);

		if(exr == null) {
			// A missing currency calls GUtil.abort with a message; should control return, an empty
			// symbol is returned.
			GUtil.abort("Currency not found in Teaerates table - " + curcode);
			return "";
		}

		return exr.getSymbol();

	}

	//----------------------------------------------------------------------------------
	public double getExRateACC(String curcode) {

		GExr exr = (GExr)G.exr.get(curcode);

		if(exr == null) {
			GUtil.abort("Currency not found in Teaerates table - " + curcode);
			// As in getExSymbol, a missing currency aborts, with a neutral rate of 1.0 returned
			// should control come back.
			return 1.0;
		}

		return exr.getRate();

	}

	//----------------------------------------------------------------------------------
	public boolean pdNotUsed(String pdKey) {

		boolean notUsed = true;
		String [] keySegs = GUtil.getTokens(pdKey, '~');

		GRow expRow = G.data.getRow("EXP");
		GRow matches = null;
		GRow matchRow = null;

		double  key_sDate = 0,
		key_eDate = 0,
		exp_Date = 0;

		String mapExp = "";

		int count = 0;

		// Iterates the mapped expense codes, the values of pdMap_, not the type codes it is keyed
		// by.
		Enumeration keys = pdMap_.elements();

		while(keys.hasMoreElements() && notUsed) {

			mapExp = (String)keys.nextElement();

			// Finds expense rows whose column 0 equals the mapped code; only those are checked
			// against the key's date range.
			matches = expRow.findRows(0, mapExp);
			count = matches.count();

			if(count > 0) {
				key_sDate = GUtil.str2num(keySegs[PDK_SDATE]);
				key_eDate = GUtil.str2num(keySegs[PDK_EDATE]);
				exp_Date = 0;

				for(int i=0; i<count; i++) {
					matchRow = matches.getRow(i);
					exp_Date = matchRow.getDate(2);
					// A row dated within the key's start and end dates, inclusive, marks the key
					// as used and stops both loops.
					if(exp_Date >= key_sDate && exp_Date <= key_eDate) {
						notUsed = false;
						break;
					}
				}
			}

		}

		return notUsed;

	}

}
