package exc.gx;

import exc.com.GUtil;
import exc.com.WCComparable;
import exc.com.WCComparableEx;

/**
 * This is an object that holds the actual data for currency. It also builds
 * the display text for the country and currency. Finally, the creator of the object can specify if the get
 * functions will return the ISO or the alphabetic currency code.
 */

public class GExr implements WCComparableEx {
	private String ctyi_;	// ISO Country Code
	private String codei_;	// ISO Currency Code
	private String codea_;	// Alphabetic Currency Code
	private int dec_;		// How many decimals in the currency
	private String sym_;	// Character to use when printing as a monetary amount
	private String cty_;	// Country Name
	private String cur_;	// Currency Name
	private double low_;		// Low conversion rate (rate less spread)
	private double high_;	// High conversion rate (rate plus spread)

	private double eurc_;	// Euro Conversion. If the conversion is fixed then store it.
	private double rate_;	// Normal conversion for one Euro

	private String text_;	// Constructed string for displaying a country name and a currency.
	private int sortSeq_ = 0;
	private static boolean isotype_ = true;
	private boolean primCurr_;

	/**
	 * Construct and parse the interesting data.
	 * @param ctyiso - 2 Char ISO code
	 * @param fields - Array of Country Code currency data
	 * @param rates - Array of Exchange Rate data
	 * @param nameText - Buffer used to build the display text
	 * @param country - Traditional country name
	 * @param primCurr - True if primary currency
	 */
	public GExr(String ctyiso, String[] fields, String[] rates, StringBuffer nameText, String country, boolean primCurr) {
		// If a field or rate cannot be parsed, later fields keep their defaults and text_ may stay
		// null; the error is not passed to the caller.
		try {
			// Set values from country coding
			primCurr_ = primCurr;
			ctyi_ = ctyiso;
			codei_ = fields[0];
			codea_ = fields[1];	// The alphabetical currency code
			dec_ = GUtil.str2int(fields[2]); // Decimals in Money amount
			sym_ = fields[5]; // Currency Symbol
			cty_ = country;
			cur_ = fields[7]; // Currency in English
			
			// Set values from exchange coding
			double crate = GUtil.str2num(rates[1]); // Conversion Rate
			// The spread is a percent of the rate. For example rate 1.20 and spread 5 give cvar
			// 0.06, so low_ is 1.14 and high_ is 1.26, both rounded to two places.
			double cvar = crate * (GUtil.str2num(rates[2]) / 100); // Conversion Spread in percent
			low_ = GUtil.round(crate - cvar, 2);
			high_ = GUtil.round(crate + cvar, 2);
			rate_ = crate;

			// the display text of the currency is also created
			nameText.setLength(0);
			// nameText is cleared first because the caller reuses the same buffer for every
			// currency.
			nameText.append(cty_).append(" (").append(cur_).append(')');
			text_ = new String(nameText);
		} catch (Exception e) {
			new Exception("Currency object creation failed =" + fields[0]);
		}
		try	{ // Use the fixed conversion rate if there is one otherwise -1
			// A missing or unreadable fields[8] sets eurc_ to -1, which means there is no fixed
			// euro rate.
			eurc_ = GUtil.str2num(fields[8]);
		} catch (Exception e) {
			eurc_ = -1D;
		}
	}
	
	/** The Text display field for a specific currency */
	public String getText() {return text_;}
	/**
	 * isotype_ is static, so setISOType changes the code returned by every GExr.
	 */
	public String getCode() {return isotype_ ? codei_ : codea_;}
	
	/** Sets the default return type for code requests  */
	public static void setISOType(boolean isotype) {isotype_ = isotype;}
	public int getDecimal() {return dec_;}
	public double getRate() {return rate_;}
	/** Get the low/high conversion for One Euro to the local currency, based on the exchange rate and its
	 * spread. */
	public double[] getLowHigh() {return getLowHigh(null);}
	/** Get the low/high conversion for a Euro to the local currency. A new array is created if none is given. */
	public double[] getLowHigh(double[] ar) {
		if (ar == null)
			ar = new double[2];
		// The caller's array is reused when one is given; it needs at least two slots.
		ar[0] = low_;
		ar[1] = high_;
		return ar;
	}
	public String getCode(boolean isotype) {return isotype ? codei_ : codea_;}
	public double getEuroRate() {return eurc_;}
	/**
	 * This returns the alphabetic code, not sym_.
	 */
	public String getSymbol() {return codea_;}
	public String getCurrency() {return cur_;}
	public String getCountry() {return cty_;}
	public String getCountryISO() {return ctyi_;}
	// Sort and display support.
	/** Decide if this object should be sorted before another object. */
	public boolean isLessThan(WCComparable t, int col) {return compareFields(t) < 0;}
	/** Decide if this object should be sorted after another object. */
	public boolean isGreaterThan(WCComparable t, int col) {return compareFields(t) > 0;}
	/** Decide if this object should be sorted the same as another object. */
	public boolean isEqualTo(WCComparable t, int col) {return true;}
	private int compareFields(WCComparable t) {
		if (this == t)
			return 0;
		// Sorting assumes every compared object is a GExr; any other type throws
		// ClassCastException.
		GExr compare = (GExr) t;
		int v = GUtil.compareTo(this.text_, compare.text_);
		if (v != 0)
			return v;
		// Equal display texts are ordered by sequence number and never compare as equal. The same
		// sequence on both sides gives 1.
		return this.getSeq() < compare.getSeq() ? -1 : 1;
	}
	public int getSeq() {return sortSeq_;}
	public void setSeq(int seq) {this.sortSeq_  = seq;}
	public boolean isPrimary() {return primCurr_;}
}
