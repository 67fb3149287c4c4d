/*
 * Holds one language's settings parsed from a '~'-separated definition string: an id, a date
 * format and a number format. The constructor hands the date part to setDateFormat, which derives
 * field order, letter counts, start positions, separators, and an input mask and picture.
 * formatDate, parseDate and parseDateRaw then read those arrays, so setDateFormat must have run
 * with a non-empty format first. The number part sets the decimal and minus characters that
 * parseNum uses to turn localized text into a double.
 */
package exc.com;

import exc.gx.G;

public class GXLang {
// Number format values
private char numDec_  ;
private char numGroup_;
private int  numPerG_ ;
private char numNeg_  ;
private String numNegF_;

String      szDateMask_;
String 		szDatePic_ ;

/**
 * Each array is indexed by DAY, MONTH, YEAR: dateOrder_ holds the order in which each letter first
 * appears, dateNum_ how many times it appears, and dateStart_ the index of its first appearance;
 * dateSeps_ keeps the non-letter characters in order.
 */
private int[]   dateOrder_;
private int[] 	dateNum_	;
private char[]  dateSeps_	;
private int[]   dateStart_;

/**
 * First day of week, set to 1 when the date format carries no '^' item.
 */
private int		dateFirst_;

private String  datesrc_   ;

private static final int DAY=0;
private static final int MONTH=1;
private static final int YEAR=2;
private String         id_ =null;

	public GXLang(String src)
		{
		// Item 0 is the id, item 2 the date format, item 3 the number format, and an optional item
		// 5 the help key.
		String[] items = GUtil.getTokens(src,'~');
		id_ = items[0];
		// maintain intial defauled setting if no help defined in language
		String sHelpKey = (items.length >= 6) ? items[5] : G.vars.getText("SYS@HDEF_");
		// A blank key, whether given or taken from the fallback, leaves SYS@HELPURL as it was.
		if (sHelpKey.trim().length() > 0) {
			G.vars.setVar("SYS@HELPURL", sHelpKey);
		}
		setDateFormat(items[2]);
		setNumberFormat(items[3]);
		}
	
	/**
	* a string representation of date format e.g. 'mdy' or 'mdy/' or 'dm/y^2'
	*/
	public void setDateFormat(String src)
		{
		// An empty format leaves every date array as before, which may still be null.
		if (src.length() == 0) return;
		String[] items = GUtil.getTokens(src,'^');
		datesrc_ = items[0];
		char[] szFMT = items[0].toCharArray();
		// first day of week
		if (items.length > 1)
			{
			// A '^' with nothing after it keeps the earlier dateFirst_.
			if (items[1].length() > 0)
				dateFirst_ = GUtil.str2int(items[1]);
			}
		else
			{   // MONDAY
			dateFirst_=1;
			}
		int[] ac    = new int[3]; // # of occurances
		dateOrder_ 	= new int[3]; // order in array
		dateStart_  = new int[3]; // start position in format
		char[] seps = new char[20];
		int sepi=0;
		int oi=0;
		for (int i=0; i < szFMT.length; i++)
			{
			// separator?
			int nfi = "dmy".indexOf(szFMT[i]);
			if (nfi >= 0)
				{
				// Only the first occurrence of a letter fixes its order and start, so 'dd/mm/yyyy'
				// gives order 0 1 2, starts 0 3 6 and counts 2 2 4.
				if (ac[nfi] == 0)
					{
					dateOrder_[nfi] = oi++;
					dateStart_[nfi] = i;
					}
				ac[nfi]++;
				}
			else
				{
				// save separator
				seps[sepi++] = szFMT[i];
				}
			}
		// move them to best length arrays ...
		dateSeps_ = new char[sepi];
		for (int i=0; i < sepi; i++)
			{
			dateSeps_[i] = seps[i];
			}
		// sets how many in array of dm
		dateNum_ = ac;
		// A day or month written with one letter is doubled in the mask so the input allows two
		// digits; 'd/m/y' becomes 'dd/mm/y' here, while dateNum_ keeps the counts 1 1 1.
		int len = szFMT.length;
		if (ac[DAY  ] == 1) len++;
		if (ac[MONTH] == 1) len++;
		char[] mfmt = new char[len];
		int mi=0;
		// create mask format, need 2 - 2 or '--'
		for (int i=0; i < szFMT.length; i++)
			{
			// separator?
			mfmt[mi++] = szFMT[i];
			int nfi = "dm".indexOf(szFMT[i]);
			if (nfi != -1 && ac[nfi] == 1)
				mfmt[mi++] = szFMT[i];
			}
		char[] pic = String.copyValueOf(mfmt).toCharArray();
		int[]  cd  = new int[3];
		for (int i=0; i < mfmt.length; i++)
			{
			int nfi = "dmy".indexOf(mfmt[i]);
			if (nfi == -1)
				{
				pic[i] = mfmt[i];
				mfmt[i] = 'P';
				}
			else
				{
				cd[nfi]++; // count of current chars defined
				// The first day or month digit and every year digit become 'N', the second day or
				// month digit 'n', and separators 'P' with the separator itself kept in the
				// picture; 'dd/mm/yyyy' yields mask 'NnPNnPNNNN' and picture '  /  /    '.
				mfmt[i] = (nfi == YEAR || cd[nfi] == 1) ? 'N' : 'n';
				pic[i] = ' ';
				}
			}
		szDateMask_ = String.copyValueOf(mfmt);
		szDatePic_  = String.copyValueOf(pic);
		}

	/**
	 * Expects five '^' items: decimal char, group char, group size, minus char and negative format
	 * text.
	 */
	private void setNumberFormat(String src)
		{
		if (src.length() == 0) return;
		String[] items = GUtil.getTokens(src,'^');
		numDec_  =         items[0].charAt(0);
		numGroup_=         items[1].charAt(0);
		numPerG_ = GUtil.str2int(items[2]);
		numNeg_  =         items[3].charAt(0);
		numNegF_ = 		   items[4];
		}
				
	public String getDateFormat() { return datesrc_;}
	public int getFirstDay()	     { return dateFirst_;}
	public char getDecSym() { return numDec_;}
	public void setDecSym(char c) {  numDec_ = c;}
	public char getMinus(   ) { return numNeg_;}
	public String getID()  { return id_;}
	
	public String formatDate(double d, boolean sep)
		{
		int mon = WCDate.getMonth(d);
		int day = WCDate.getDay(d);
		int year= WCDate.getYear(d);
		StringBuffer sb = new StringBuffer();
		int[] dmy = new int[3];
		dmy[DAY] = day;
		dmy[MONTH] = mon;
		dmy[YEAR ] = year;
		// Pads day and month to two digits only when the format used two letters, and cuts a
		// two-letter year to its last two digits, so 2005 prints as '05'.
		for (int i = 0; i < 3; i++)
			{
			switch (dateOrder_[i])
				{
				case DAY  :  if (day < 10 && dateNum_[DAY] == 2) sb.append('0');
									  sb.append(day);
									  break;
				case MONTH:  if (mon < 10 && dateNum_[MONTH] == 2) sb.append('0');
									   sb.append(mon);
									   break;
				case YEAR :	  int yy = year;
									  if (dateNum_[YEAR] == 2)
				  						  {			
				  						  yy = year % 100;
				  						  if (yy < 10) sb.append('0');
				  						  sb.append(yy);
				  						  }
									  else
				  						  sb.append(yy);
									   break;
				}
			// append separator
			if (sep && i < dateSeps_.length)
				sb.append(dateSeps_[i]);
			}
		return String.copyValueOf(sb.toString().toCharArray());
		}
	
	public boolean parseDate(String src, int[] dmy)
		{
		char[] chars=src.toCharArray();
		char[] tmp = new char[chars.length+1];
		int i;
		int ti=0;
		int cnt=0;
		// Runs one past the end so the final digit run is stored; every non-digit ends a run, and
		// an empty run between two separators still counts.
		for (i=0; i < chars.length+1; i++)
			{
			if (i >= chars.length || !Character.isDigit(chars[i]))
				{
				dmy[dateOrder_[cnt++]] = GUtil.str2int(new String(tmp,0,ti));
				ti = 0;
				}
			else
				{
				tmp[ti++] = chars[i];		
				}
			}
		// Only exactly three runs succeed; '5/6/24' gives 5, 6 and 24, and 24 then becomes 2024.
		boolean ok = cnt == 3;
		if (ok)
			{
			// Two-digit years pivot at 50: 49 becomes 2049, 50 becomes 1950, and 1949 stays 1949.
			if (dmy[YEAR] < 1900)
				{
				dmy[YEAR] += 1900;
				if (dmy[YEAR] < 1950) dmy[YEAR] += 100;
				}
			}
		return ok;
		}

	/**
	 * Reads fixed-width fields with no separators, taking as many characters per field as that
	 * letter's count; with 'ddmmyy', '050624' splits into 05, 06 and 24, and a shorter source
	 * makes substring throw.
	 */
	public void parseDateRaw(String src, int[] dmy)
		{
		int st=0;
		for (int i=0; i<3; i++)
			{
			// get from
			int f  = dateOrder_[i];
			int cnt= dateNum_  [f];
			dmy[f] = GUtil.str2int(src.substring(st,st+cnt));
			st    += cnt;	
			}
		// Only a two-letter year is pivoted, 24 becoming 2024 and 70 becoming 1970.
		if (dateNum_[YEAR] == 2)
			{
			if (dmy[YEAR] < 1900) dmy[YEAR] += 1900;
			if (dmy[YEAR] < 1950) dmy[YEAR] += 100;
			}
		}
	/**
	 * Builds a plain decimal string from offset on: digits are kept, numDec_ becomes '.', a minus
	 * character anywhere makes the result negative, and a literal '.' is accepted only when chkdec
	 * is set; any other character throws. With ',' and '-', '-1,5' gives -1.5.
	 */
	public double parseNum(String src, int offset, boolean chkdec) throws Exception {
		char[] chars = src.toCharArray();
		char[] cnum = new char[chars.length];
		boolean neg = false;
		int j = 0;
		for (int i = offset; i < chars.length; i++)
			{
			char c = chars[i];
			if (Character.isDigit(c))
				cnum[j++] = c;
			else if (c == numDec_)
				cnum[j++] = '.';
			else if (c == numNeg_)
				neg = true;
		  else {
				if (chkdec && c=='.')
					cnum[j++] = c;
				else 			
					throw new Exception();
				}
			}
		// Text with no digits, or with two decimal points, makes Double.valueOf throw
		// NumberFormatException.
		double d = Double.valueOf(new String(cnum,0,j)).doubleValue();
		if (neg)
			d *= (double)-1;
		return d;
		}
	
	public String getDateMask() {return szDateMask_;}
	public String getDatePic() {return szDatePic_;}
	public char[] getDateSeps() {return dateSeps_;}
	public int[] getDateOrder() {return dateOrder_;}
	public int[] getDateNum() {return dateNum_;}
	public int[] getDateStart() {return dateStart_;}
}
