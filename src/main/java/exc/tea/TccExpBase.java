package exc.tea;

import exc.com.GRow;
import exc.com.GUtil;
import exc.com.GVector;
import exc.gx.G;
import exc.gx.GSpreadInt;
import exc.gx.GXItem;
import exc.pd.TccPerDiem;

/**
 * Base class for expense types that need special behaviour in the expense form.
 */

abstract class TccExpBase
{
	protected GSpreadInt  spread = null;
	protected TccExpense  e = null;
  protected boolean     fInit_ = false;
  private   GVector     items_ = null;
  protected boolean     fLastCard_ = false;
  protected int         layoutCount_ = 0;
  private   static int  index_ = -1;
  private   static String  chgdate_ = null;  // used to protect dates
  protected static boolean init = false;
  /*
   * city entry protection flags for domestic and international locations
   */
  protected static boolean[]  locProtect_ = new boolean[2];
  
  private static String[]  locCodes_ = null;
  private static String[]  locCats_ = null;
  protected static boolean locProt_  = true;
  private static int       locCfg_;
  private static double[][] locDef_ = null;
  private static String[][] locexs_ = null;
  private static double[][][] locexd_ = null;
  private static String[][] locdefs_ = null; // 2-dimensional; one for domestic & international
  private static double[][][] locdefd_ = null;

  protected static final int DOM = 0;
  protected static final int INT = 1;

	private static final int CITY_NONE = 0;
	private static final int CITY_ONLY = 1;
	private static final int CITY_HM   = 2;
	private static final int CITY_HBLD = 3;

	private static final String states_ =
	"AK^AL^AR^AZ^CA^CO^CT^DE^FL^GA^HI^IA^ID^IL^IN^KS^KY^LA^MA^MD^ME^MI^" +
	"MN^MO^MS^MT^NC^ND^NE^NH^NJ^NM^NV^NY^OH^OK^OR^PA^RI^SC^SD^TN^TX^UT^" +
	"VA^VT^WA^WI^WV^WY^DC^GU^PR^XX";

  protected final static String[] LOCPROMPTS = { G.gs("VDC"), G.gs("VIC") };

	private    String[]   ctl_= null;      // control data
  private    TccExp     te_ = null;
  private    static      String[] sortedLocs;
  private    GRow       drExpRow_=null;

  public TccExpBase()
  {
    if (!init)
    {
      String s = G.vars.getText("SPR_HCUR");
      // index_ is the cell index for all instances and is set once per class load, because init is
      // static.
      index_ = s.equals("Y") ? 4 : 3;
    	chgdate_ = G.vars.getText("ITEM_CHGDATE");
    	// The default list uses the same "/CODE/" form that protectData searches.
    	if (chgdate_.length() == 0)
    		chgdate_ = "/HTL/ADV/ADC/";
      init = true;
  	}
	}
  
  protected void setData(TccExp te) { te_ = te; }
  abstract void onDisplay(GRow drExp);

  protected void onDisplayEx(GRow drExp)
  {
  	e.setFreeze(TccExpense.hasFlag(drExp,'D'));
    GSpreadInt sp = e.getSpread();
    if (!(sp instanceof TccCard))
      e.setForeign(TccBase.getForeign());
    if (e.send2Child())
      onDisplay(drExp);
    if (hasLocEx())
    {
      int lt = TccExpense.determineLocType(drExp);
      setCity(lt, drExp, false);
    }
  }

	/** for special processing on start-up for this TccExpense... */
	protected void onStart(GRow drExp) { }
  
  protected void onStartEx(GRow drExp)
  {
  	drExpRow_ = drExp;
    String code = te_.code_;
    if (TccBase.isAdvance(code))
    {
      e.delete(e.fRec);
      e.delete(e.fRecWhy);
    }
    else
    {
      if (!TccPerDiem.updateRec(code))
      {
        e.delete(e.fRec);
        e.delete(e.fRecWhy);
      }
    }

    String s = G.vars.getText("OPT" + code);
    if (s.length() > 0)
      ctl_ = GUtil.getTokens(s, '~');
    if (e.isPop() && !G.isUI(G.UI_CLASSIC))
    {
      // Popup layout outside the classic UI uses wider column offsets. These are static and shared
      // by every TccExpense.
      TccExpense.col1 = 137;
      TccExpense.col2 = 456;
    }
    else
    {
      TccExpense.col1 = 87;
      TccExpense.col2 = 356;
    }
    onStart(drExp);  // for special processing on start-up for this TccExpense...
  }

  protected void setForeign(boolean b)
  {
    if ((e.savLocs_ != null) && (b != e.isFor_))
    {
      e.savLocs_ = null;
      e.fCity.setLocType(-1);
    }
  }

  protected void setCity(boolean dom, boolean clear) { setCity(dom ? DOM : INT, null, clear); }

  private void setCity(GRow gr)
  {
  	String s = gr.getText(88);
  	// A blank type column still sets the city (as domestic) when no type has been chosen yet (-1).
  	if ((s.length() > 0) || (e.fCity.getLocType() == -1))
  		setCity(s.equals("I") ? INT : DOM, gr, false);
  }
  
  /**
   * @param clear if true the current city is cleared when the location type
   * changes (not for card transactions)
   */

  protected void setCity(int locType, GRow gr, boolean clear)
  {
    // Rebuilds the city list only when the location type changes or the list is empty. This avoids
    // wiping the user's choices on every redisplay.
    if (hasLocEx() && (locType != e.fCity.getLocType() || e.fCity.count() <= 0))
    {
      if (clear && (e.fCity.getLocType() != -1) && !e.isCard(gr))
        e.fCity.clear();

      // The choice lists for both types are built once and cached in savLocs_. setForeign drops
      // the cache when the foreign flag changes.
      if (e.savLocs_ == null)
      {
        e.savLocs_ = new GVector[LOCPROMPTS.length];
        e.locReg_  = new boolean[LOCPROMPTS.length];
        int cnt = e.savLocs_.length;
        for (int i = 0; i < cnt; i++)
        {
          String choices[];
          boolean regFlags[];
          String reflocs[] = getLocExS(i);  // doesn't contain dummy LOCPROMPTS element
          choices = new String[reflocs.length + 1];
          regFlags = new boolean[choices.length];
          // The first choice is the prompt for the other location type, so selecting it switches
          // types (see cityChanged).
          choices[0] = LOCPROMPTS[i == 0 ? 1 : 0];
          regFlags[0] = false;
          for (int j = 0; j < reflocs.length; j++)
          {
            String s = reflocs[j];
            int index = s.length()-1;
            // A trailing ',' marks a regional entry. The comma is stripped and the list is then
            // built item by item so each entry can carry its region flag.
            boolean reg = (index >= 0) && (s.charAt(index) == ',');
            boolean b = regFlags[j+1] = reg;
            if (b)
            {
              reflocs[j] = s.substring(0,index);
              e.locReg_[i] = true;
            }
            choices[j+1] = reflocs[j];
          }
          if (!e.locReg_[i])  // no entry ends with ',': plain list
            e.fCity.setChoicesEx(choices);
          else
          {
            e.fCity.setChoicesEx(new String[0]); // clear it so we can add regFlags...
            for (int k = 0; k < choices.length; k++)
              e.fCity.add(choices[k], regFlags[k] ? "" : null);
          }
          e.savLocs_[i] = e.fCity.getChoicesEx();
        }
      }

      // The list shown is the cached one for locType. Entry is allowed only when that type is not
      // protected.
      e.fCity.setSave(false);
      e.fCity.setEntry(!locProtect_[locType]);
      e.fCity.setChoicesEx(e.savLocs_[locType]);
      e.fCity.setLocType(locType);
    }
  }
  
  protected int getLocType() { return e.fCity.getLocType();  }
  /**
   * hook for summing itemized transactions; does nothing by default
   */
  protected void sumItemize(GRow drExp)
  {
  }
  protected boolean onDelete(GRow drExp)  {  return true; }    // allow transaction to be deleted; by default yes, it can be

  /**
   * save the references to the TccExpense instance
   * and the spread instance...
   */

  protected void init(TccExpense ex, GSpreadInt s)
  {
    e = ex;
    spread = s;
  }

  protected static String getText(Object o)
  { return (o instanceof String) ? (String) o : ""; }

  protected String getCode() { return te_.code_; }

  // set the itemize-ability for this expense type
  protected void setItems(GVector v)   { items_ = v; }

  // access the itemize-ability for this expense type
  protected GVector getItems() { return items_; }

  protected void protectData(boolean fCard, boolean fItem)
  {
    if (fItem)
    {
    	// The date is protected unless chgdate_ contains "/XXX/" or the parent's code wrapped in
    	// slashes. Codes must be listed as "/CODE/" to match exactly.
    	boolean b = chgdate_.indexOf("/XXX/") == -1;
    	if (b)
    	{
    		StringBuffer sb = new StringBuffer();
    		sb.append('/');
    		sb.append(TccExpense.getCode(e.getParent()));
    		sb.append('/');
    		b = chgdate_.indexOf(new String(sb)) == -1;
    	}
    	e.fDate.setProtect(b);
    }
    String code = getCode();
    if (TccBase.isAdvance(code))
      e.fCat.setProtect(true);     // and protected...
 		TccExp te = TccBase.exp.get(code);
 		if ((te != null) && te.getPDProtect())
 		{
 	    e.fAmt.setProtect(true);
 	    e.fDate.setProtect(true);
 	    e.fPay.setProtect(true);
 		}

    if (fItem)
    {
	    if (e.getFlagC())
	    {
	    	e.fAmt.setProtect(true);
	    	e.fDate.setProtect(true);
	    }
    } // if (fItem)
  }

  protected GXItem getCursorItem()    { return e.fAmt; }

  // some expense types can override just before display of an item to PROMPT user
  // to investigate Data Entry. By default, this returns false, indicating the
  // user shouldn't be bothered.
  protected boolean onDataEntry()    { return false; }
  /**
   * Returns false when s is one of the type prompts. In that case the list is switched to the
   * other type and cleared, and the caller should not treat s as a city.
   */
  protected boolean cityChanged(String s)
  {
    boolean ok = true;
    for (int i = 0; i < LOCPROMPTS.length; i++)
      if (s.equals(LOCPROMPTS[i]))
      {
        TccCity c = e.fCity;
        c.setLocType(i);
        c.showList(false);
        c.setChoicesEx(e.savLocs_[i]);
        c.setEntry(!locProtect_[i]);
        c.clear();
        c.showList(true);
        ok = false;
        break;
      }
    return ok;
  }

  // respond to a change notification; returning true lets the caller
  // continue its own processing.
  protected boolean onChange(int msg, Object a, Object b, Object c)
  {
    return true; // allow cascade to occur...
  }
  
  public boolean onChange(int msg)
  {
    return  onChange(msg, null, null, null);
  }
  /**
   * fills in the total column indexes; -1 for each by default
   */

  public void getTotalIndex(int[] tot)
  {
    tot[ 2 ] = -1;
    tot[ 1 ] = -1;
    tot[ 0 ] = -1;
  }

  /**
   * current transaction we are editing. It is set in onStartEx()
   */

  protected GRow getExpRow() { return drExpRow_; }

  /**
   * return the global cell index which applies to this DataElement.
   */

  public    int           getCellIndex()     {    return index_; }

  protected String getSubject(GRow drExp)
  {
    double d = e.fAmt.getNumber();
    String sa[] =
    {
      e.fExp.getText(),
      e.fDate.getTextFormatted(),
      G.format(e.fAmt)
    };
    return G.gss(d != 0 ? "ON1" : "ON2", sa);
  }

  protected void updateReas(GRow gr, String city, int loctype)
  {
  	updateReasEx(gr, city, loctype);  // the 'parent' transaction
  	// Row 46 holds the itemized children, which get the same location update as the parent.
  	GRow gra = gr.getRow(46);
  	int cnt = gra.count();
  	for (int i = 0; i < cnt; i++)     // the itemized transactions
  		updateReasEx(gra.getRow(i), city, loctype);
  }
  
  /**
   * Writes the location type flag (col 88), the looked-up amount (col 87) and an override flag
   * (col 89) into one row. Column 88 is set whenever the code matches some entry in codes, even if
   * the category check later fails.
   */
  private void updateReasEx(GRow gr, String city, int loctype)
  {
  	// if loctype==DOM then setting for DOMESTIC else setting for INTERNATIONAL
  	if (locCfg_ == 0)
  		return;
    String s;
    String codes[] = null;
    switch (locCfg_)
    {
    	case 1 : return;
      case 2 :
      case 3 : codes = locCodes_; break;
    }

    s = "D";
    int  index = 0;
    if (loctype == INT)
    {
      s = "I";
      index = 1;
    }

    // if no codes are specified then quit...
    if (codes == null)
      return;

    String code = gr.getText(0);

    int i = 0;
    // If the code of the target expense type column is not in the codes
	  // list, then quit with defaults set but do not process further
    while (i < codes.length && codes[i].indexOf(code) == -1)
    	i++;

    gr.setText(88, s);

    if (i == codes.length)
      return;
      
		double d = 0.0;
		String flag = "";

		boolean ok = true;
		
		if (locCats_ != null)
		{
			String s1 = gr.getText(33);
  		// After this loop, i becomes the category position, or locCats_.length when none matched.
  		// It selects the value column below.
  		for (i = 0; i < locCats_.length; i++)
  		{
  			if (s1.equals(locCats_[i]))
  				break;
      }
      ok = i < locCats_.length;
      // If the category we're dealing with is not relevant then quit with defaults set but
      // do not process further
    }
    if (ok)
    {
			// Look to see if our override list for 'city' is available
			//
      int x = GUtil.findIgnoreCase(locexs_[index], city);
  	  // Clamps the column to the last one available. For example, with 2 value columns and
  	  // category position 3, column 1 is used.
  	  int ln = locexd_[DOM][0].length;
  	  if (i >= ln)
  	  	i = ln-1;
      if (x != -1)  //  yes - found @ index 'x'
      {
        d = locexd_[index][x][i];  // grab the right default
        flag = "Y";               // FLAG it as from the city override list
      }
      else
      {
        d = 0.0;
        // "Country,City" keys are cut at the last comma before prefix matching against the default
        // list.
        int cm = x = city.lastIndexOf(',');
        if (x == -1)
          s = city;
        else
          s = city.substring(0, x);
	      x = GUtil.startsWith(locdefs_[index], s);
	      // For a name without a comma and with no prefix match, trailing words are dropped one at
	      // a time. For example, "San Jose North" is tried as "San Jose" and then "San".
	      if (x == -1 && cm == -1)
	      {
	        s = s.trim();
	        char[] chars = s.toCharArray();
	        for (int w = chars.length-1; w >= 0; w--)
	        {
	          if (chars[w] == ' ')
	          {
	            x = GUtil.startsWith(locdefs_[index], new String(chars, 0, w));
	            if (x != -1)
	              break;
	          }
	        }
	      }
	      if (x != -1)
	        d = locdefd_[index][x][i];
	      else
	        // fall back to the very very default default:
	        if (locDef_[index] != null)
	          d = locDef_[index][i];
		    // Set on every fallback path, including when d stays 0.0 because no default exists.
		    flag = "N";         // not from the city override list
      }
    }
    // finally, fill in the doubles and the flag for the current column...
    gr.setNumber(87, d);
    gr.setText(89, flag);
  }

  protected static boolean stateOk(String st)
  {
  	// A substring test on the '^'-joined list, so partial or multi-code strings such as "A" or
  	// "K^A" also pass.
  	return states_.indexOf(st) != -1;
  }

  protected static boolean hasLocEx() { return locCfg_ != 0;  }

  /**
   * Builds the per-location lookup tables from the LOCEX setting and the table it names. locCfg_
   * is reset to 0 first and only set non-zero once the tables are fully sized, so every early
   * return leaves hasLocEx() false.
   */
  public static void loadLocEx()
  {
  	String sa[];
  	locCfg_ = 0;
  	sa = GUtil.getTokens(G.vars.getText("LOCEXP"), '~');
  	locCodes_ = sa;
  	
  	String locCats = G.vars.getText("LOCCATS");
  	if (locCats.length() > 0)
  	  locCats_ = GUtil.getTokens(locCats, '~');

  	locDef_ = new double[2][];
  	// get the settings for domestic & international and the code->field map for each flag

		String s = G.vars.getText("LOCEX");
		if (s.length() == 0)
			return;
		sa = GUtil.getTokens(s,'~');
		// The second LOCEX token holds one flag character per position: city entry protection for
		// domestic and international, then locProt_. A missing token or short string throws, and
		// the catch falls back to protected (true).
		try { locProtect_[0] = sa[1].charAt(0) == 'N'; }
		catch (Exception e) { locProtect_[0] = true; }
  	
		try { locProtect_[1] = sa[1].charAt(1) == 'N'; }
		catch (Exception e) { locProtect_[1] = true; }
				
  	try { locProt_ = sa[1].charAt(2) != 'Y'; }
		catch (Exception e) { locProt_ = true; }
		
		int z = 0;                      // running total for 'deleted' cities to keep OUT of array
		int count;
		String lastc, lastcid;
		lastcid = lastc = null;
		String[] table = G.vars.getTable(sa[0]);
		count = table.length;
		if (count == 0)
		{
			locCfg_ = 0;
			return;
		}
  	// The column count comes from the first row only. It counts '^' separators minus the one after
  	// the city name, so "c^city^1^2" gives cols = 2. Every row is assumed to have the same number
  	// of values.
  	char ca[] = table[0].toCharArray();
  	int cols = -1;
  	for (int i = ca.length-1; i >= 0; i--)
  		if (ca[i] == '^')
  			cols++;
  	// Rows that start with a digit carry a country id, which is replaced by the country name.
  	// Otherwise a copy of the rows is used as it is.
  	boolean b = Character.isDigit(ca[0]);
  	String ss;
    int k;
  	
  	if (b)  // a country-based locationex...
  	{
  		for (int i = 0; i < count; i++)
  		{
  			ss = table[i];                   // of form "cty^city^x^x^x^x..."
  			k = ss.indexOf('^');            // there WILL be at least one...
        String cty = ss.substring(0, k);

        if (!cty.equals(lastcid))       // if new cty...
        {
          s = TccBase.vat.getCty(cty);  // look up its name and save that in 'lastc'
          // An unknown country id blanks the row and counts it in z, so the compacted array below
          // is exactly count - z long.
          if (s == null)                // if no country name matches the ID specified
          {
		        table[i] = "";              // set the city name noted as empty...
		        z++;                        // and increment the entry count...
		        continue;                   // forget about it so 'continue' to next entry in loop
	        }
          lastc = s;                    // now the lastc is set for the new country name
	        lastcid = cty;                // don't forget to set the new cty name for future reference
        }
	      // Keeps the '^' at k, so the row becomes "name^city^values...". Consecutive rows with
	      // the same id reuse the cached lastc lookup.
	      table[i] = lastc + ss.substring(k); // handle new name accordingly
  		}
      sortedLocs = new String[count-z];
      z = 0;
      for (int i = 0; i < count; i++)
        if (!table[i].equals(""))
          sortedLocs[z++] = table[i];
  	}
  	else
  	  sortedLocs = table.clone();
    
    count = sortedLocs.length;
    GUtil.sortList(sortedLocs, true);
    
    // The home country's name marks the domestic block. Since the list is sorted, all rows for
    // that country are contiguous, and istart..iend bounds them.
    s = G.vars.getText("CTYID");  // NB: default to country id 840 when blank
    if (s.length() == 0)
    	s = "840";
    s = TccBase.vat.getCty(s);
    
    int  istart = -1;
    int  iend = -1;
  	// determine bounds for domestic section
  	for (int i = 0; i < count; i++)
  	{
  		b = sortedLocs[i].startsWith(s+"^", 0);
  		if ( b &&  istart == -1)
  			istart = i;
  		else
  			if (!b &&  istart != -1)
  			{
  				iend = i-1;
  				break;
  			}
  	}
  	// With no home-country rows there is no domestic section, and location processing stays off.
  	if (istart == -1)
  		return;
  	if (iend == -1)
  		iend = count-1;
  	
  	// Only 0, 2 or 4 value columns are recognised. Any other count leaves locCfg_ at 0.
  	switch (cols)
  	{
  	  case 0 : locCfg_ = CITY_ONLY; break;
  	  case 2 : locCfg_ = CITY_HM;   break;
  	  case 4 : locCfg_ = CITY_HBLD; break;
  	  default: return;
  	}
  	
  	double[][][]  exd = null;
  	String[][]    exs = null;
  	int[][]       dindex = null;
  	int[]         dcnt = new int[2];
  	int[]         st = new int[2];

    // Domestic arrays hold y rows and international arrays hold the rest. Each row keeps its
    // position within its own type through st[type].
    int y = iend-istart+1;
    exd = new double[2][][];
    exd[DOM] = new double[y][cols];
    exd[INT] = new double[count-y][cols];

    dindex = new int[2][];
    dindex[DOM] = new int[y];
    dindex[INT] = new int[count-y];

    exs = new String[2][];
    exs[DOM] = new String[y];
    exs[INT] = new String[count-y];

    locdefs_ = new String[2][];
    locdefd_ = new double[2][][];
    String term = "Other";
    int lterm = term.length();
    for (int i = 0; i < count; i++)
    {
      int type = (i >= istart && i <= iend) ? DOM : INT;  // domestic or international

      int index = st[type]++;     // start(=0), start+1, etc. Incremented during process loop...

      // parts[0] is the country, parts[1] the city (possibly blank) and parts[2..] the cols
      // numeric values.
      String[] parts = GUtil.getTokens(sortedLocs[i], '^');  // parts[0]= country, parts[1]=city-name, parts[2..]=values
      for (int j = 0; j < cols; j++)
        exd[type][index][j] = GUtil.str2num(parts[j+2]);

      s = parts[1];  // the city name, or blank
      // entries ending with "Other" or "*" are default entries
      boolean endo = s.endsWith(term);
      boolean enda = s.endsWith("*");
      // When both suffixes could apply, the '*' strip runs second on the original s, so it wins.
      // An entry such as "NewOther" becomes "New" after stripping.
      if (endo || enda)
      {

        if (endo)
          parts[1] = s.substring(0, s.length() - lterm);

        if (enda)
          parts[1] = s.substring(0, s.length() - 1);

        // The domestic entry with an empty name after stripping becomes the fallback default. Its
        // exs slot holds the country and it is not added to the default list.
        if (parts[1].length() == 0 && type == DOM)    // use this as our base case
        {
          locDef_[type] = exd[type][index];
          exs[type][index] = parts[0];
          continue;
        }
      }
      // domestic entries use the city, international ones the country (and city)
      if (type == DOM)
        s = parts[1];  // set to 'city' or null
      else
        s = (parts[1].length() > 0) ? parts[0]+','+parts[1] : parts[0];   // set to country or country/city

      exs[type][index] = s;

      // handle 'default/other' entries
      if (endo || enda)
        dindex[type][dcnt[type]++] = index;
    }
    locexs_ = exs;
    locexd_ = exd;

    // now rearrange the default list so we have a country list in order of entry
    for (int i = 0; i < 2; i++)
    {
      String[] defs = new String[dcnt[i]];
      double[][] daa1 = new double[dcnt[i]][cols];
      int k1 = dcnt[i];
      for (int j = 0; j < k1; j++)
      {
        defs[j] = exs[i][dindex[i][j]];
        daa1[j] = exd[i][dindex[i][j]];
      }
      locdefs_[i] = defs;
      locdefd_[i] = daa1;
    }
  }

  public static double[][][] getLocExD() { return locexd_; }
  public static String[][]   getLocExS() { return locexs_; }
  public static String[][]   getLocDefs() { return locdefs_; }
  public static double[][][] getLocDefd() { return locdefd_; }
  public static double[][]   getLocDef() { return locDef_; }
  public static String[]     getLocExS(int type) { return locexs_[type].clone(); }

  protected boolean itemizeSelect(GRow drExp, GVector exps, boolean[] select)
  {
    return false;
  }
  

  protected int canItemize(GRow drExp)
  {
    return  -1;
  }
  
  /**
   * query info about this transaction and return if it conforms
   * to 'request'
   */
  
  protected boolean type(String t)
  {
  	// True if any character of t appears in the first option token. Missing options (ctl_ null)
  	// give false through the catch.
  	try
  	{
    int ln = t.length();
    boolean b = false;
    for (int i = 0; (i < ln) && !b; i++)
      b |= (ctl_[0].indexOf((t.charAt(i))) != -1);
    return b;
  	}
  	catch(Exception e)
  	{
  	  return false;
  	}
  }
  
  /*
   * set the default option for this expense type if the lookup table didn't find one
   */
 
  protected void setOptDefault(String t)
  {
    if (ctl_ == null)
      ctl_ = GUtil.getTokens(t, '~');
  }
  
  /*
   * helper for querying the current transaction's options. The config is held as
   * list of '~'-delimited tokens and this function lets you query them...
   */
 
  protected String getOpt(int index)
  {
  	try
  	{
  	  return  index < ctl_.length ? ctl_[index] : "";
  	}
  	catch (Exception e)
  	{
  	  return "";
  	}
  }
  
  /*
   * helper for querying the current transaction's options. The config is held as
   * list of '~'-delimited tokens and this function lets you query them...this one
   * lets you do a sub-query on an item of a '^'-delimited list.
   */

  protected String getOpt(int index, int sub)
  {
  	try
  	{
  	  String s =  (index < ctl_.length) ? ctl_[index] : "";
  	  String[] sa = GUtil.getTokens(s, '^');
  	  return sub < sa.length ? sa[sub] : "";
  	}
  	catch (Exception e)
  	{
  	  return "";
  	}
  }
  
  protected boolean onAdding(GRow drExp, boolean addtrans)
  {
    return true;
  }
  
  protected boolean onAdded(GRow drExp, boolean addtrans)
  {
    return true;
  }

  // return print data for this expense type; none by default
  public String[][] getPrintData(GRow expData) { return null; }

  public void adjustVat(GRow vat, GRow exp, GRow parent, String hcty, String expcty, String expreg, String expcity, String code, int amtdec,
                        int amtdecusd, double exrate, String method, double pctReduce)
  {  // default leaves the VAT unchanged
  }
  
  public boolean isVatVisible(GRow exp, GRow parent, boolean card, String hcty, String expcty, String code)
  {
    return true;
  }
  
  public String[] adjustVatCty(GRow exp, GRow parent, String hcty, String expcty, String expreg, String expcity, String code)
  {
    return null;
  }

  protected boolean isVis(int fld, boolean v) { return(v); }
  
  protected boolean isReq(int fld, boolean r) { return(r); }

  protected boolean[] onCutCopyPaste() { boolean z[] = {true,true,true,true,true}; return z; }
}
