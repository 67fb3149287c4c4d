/*
 * Supplies the user-facing validation message texts by index. On the first getText call, checkMsg
 * loads one resource string through G.gs_("GTM") and splits it on '|' into a cached array, which
 * the int constants index into. The two-argument getText also passes one value and the '&'
 * character to GUtil.parseText, which builds the returned text.
 */
package exc.gx;

import exc.com.GUtil;

public class GTextMsg {

	public static final int INCORRECT_ENTRY = 0;
	public static final int ENTRY_ALPHA = 1;
	public static final int ENTRY_ALPHA_OR_BLANK = 2;
	public static final int ENTRY_NUMERIC = 3;
	public static final int ENTRY_NUMERIC_BLANK = 4;
	public static final int ENTRY_ALPHANUMERIC = 5;
	public static final int ENTRY_ALPHANUMERIC_BLANK = 6;
	public static final int NUMBER_N_DECIMALS = 7;
	public static final int NUMBER_N_DIGITS = 8;
	public static final int BAD_NUMBER = 9;
	public static final int NUMBER_POSITIVE = 10;
	public static final int NUMBER_EXCEEDS_MAX = 11;
	public static final int NUMBER_TOO_BIG = 12;
	public static final int ENTRY_CAN_EXCEED_X_CHARS = 13;
	public static final int ENTRY_MUST_BE_AT_LEAST_X_CHARS = 14;
	public static final int ENTRY_MUST_BE_EXACTLY_X_CHARS = 15;
	public static final int ENTRY_IS_REQUIRED = 16;
	public static final int DATE_IS_INCORRECT = 17;
	public static final int HI_DATE_ALLOWED_IS = 18;
	public static final int LO_DATE_ALLOWED_IS = 19;
	public static final int DATE_RANGE_IS = 20;
	public static final int VALID_DATES_ARE = 21;

	/**
	 * Stays null until the first getText call, and is loaded only once after that.
	 */
	private static String[]text = null;

	public static final String getText(int n) {
		checkMsg();
		// n must be a valid index into the loaded array, or Java throws
		// ArrayIndexOutOfBoundsException.
		return(text[n]);
	}

	public static final String getText(int n,String val) {
		checkMsg();
		return(GUtil.parseText(text[n],new String[]{ val },'&'));
	}

	/**
	 * Each getText call runs this first, so callers need no separate setup step.
	 */
	private static void checkMsg() {
		if (text == null) {
			text = GUtil.getTokens(G.gs_("GTM"),'|');
		}
	}
}
