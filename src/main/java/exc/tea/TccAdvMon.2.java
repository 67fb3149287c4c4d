package exc.tea;

import exc.client.GHost;
import exc.com.GRow;
import exc.com.GUtil;
import exc.com.GVector;
import exc.com.WCDate;
import exc.com.WCUtil;
import exc.fe.FeProfile;
import exc.gx.G;
import exc.gx.GExr;
import exc.gx.GList;

import java.awt.Color;

// ===========================================================================================
// Utilities shared by the advance management code. Expense entries are cross referenced
// with a master table of advances (ADVMOD). The advances of an employee are retrieved from
// the host accumulator.
public class TccAdvMon
{
  // ADVMOD: Array element indexes.
  protected static final int ADV_TYPE	      =   0;  // Char 15 - Type of record (ADVPOST, ADVEXP, ADVXFER)
  protected static final int ADV_KEY	      =   1;  // Char 15 - Advance key
  protected static final int ADV_DATE	      =   2;  // Date     - Date of Transaction
  protected static final int ADV_AMT	      =   3;  // Number  -  Transaction Amount (Native Currency)
  protected static final int ADV_AMTHOME      =   4;  // Number  -  Transaction amount converted to home currency
  protected static final int ADV_AMTUSED      =   5;  // Number  -  Amount used. Amt available (field 4) minus amount used = amt remaining (field 32)
  protected static final int ADV_EXRATE	      =   6;  // Number  -  Exchange rate 
  protected static final int ADV_OPENNUM1     =   7;  // Number  -  Reserved for future use 1
  protected static final int ADV_CODE	      =   8;  // Char 8  -  Pay code of the advance (CADV, MADV)

  // Receipt Information EXPREF Refnum, Profile
  protected static final int ADV_EXPREF      =   9;   // GRow : EXPREF entry with the expense entry and the transfer profile
  /**
   * EXPREF rows: 0 holds the source expense and 1 the transfer profile, laid out by the PRO_
   * indexes.
   */
  protected static final int ADV_EXPREF_EXP    =   0;   // Row 0 of the EXPREF Entry: expense entry 
  protected static final int ADV_EXPREF_PRO    =   1;   // Row 1 of the EXPREF Entry: Profile for transferred entries 
  protected static final int PRO_FIRST =  0;  // first name field (advance to transferred expenses) 
  protected static final int PRO_MIDDLE=  1;  // middle name field (advance to transferred expenses) 
  protected static final int PRO_LAST =   2;  // last name field (advance to transferred expenses) 
  protected static final int PRO_USERID	=   3;  // userId field (advance to transferred expenses) 
  protected static final int PRO_EMPNO	=   4;  // Employee ID field (advance to transferred expenses) 
  protected static final int PRO_UINFO	=   5;  // Misc info (text)  
  protected static final int PRO_XFRDATE	=   6;  // Date of the transfer 
  protected static final int PRO_MAX	=   7;  
  
  
  protected static final int ADV_CURCODE     =  10;  // Char  - Currency code
  protected static final int ADV_CURRENCY    =  11;  // Char  - Currency Name
  protected static final int ADV_REFNUM      =  12;  // Char  -  Reference field 
  protected static final int ADV_OPENTEXT1   =  13;  // Char 20  -  Reserved for future use 1
  protected static final int ADV_OPENTEXT2   =  14;  // Char 20  -  Reserved for future use 2
  protected static final int ADV_OPENTEXT3   =  15;  // Char 20  -  Reserved for future use 3
  protected static final int ADV_OPENTEXT4   =  16;  // Char 20  -  Reserved for future use 4
  protected static final int ADV_OPENTEXT5   =  17;  // Char 20  -  Reserved for future use 5
  protected static final int ADV_OPENTEXT6   =  18;  // Char 20  -  Reserved for future use 6
  protected static final int ADV_OPENNUM2    =  19;  // Number  -  Reserved for future use 2
  protected static final int ADV_OPENNUM3    =  20;  // Number  -  Reserved for future use 3
  protected static final int ADV_OPENNUM4    =  21;  // Number  -  Reserved for future use 4
  protected static final int ADV_OPENNUM5    =  22;  // Number  -  Reserved for future use 5
  protected static final int ADV_OPENNUM6    =  23;  // Number  -  Reserved for future use 6
  protected static final int ADV_OPENDATE1   =  24;  // Date    -  Reserved for future use 1
  protected static final int ADV_OPENDATE2   =  25;  // Date    -  Reserved for future use 2
  protected static final int ADV_RPTKEY	      =  26;  // Char 15 - Report key 
  protected static final int ADV_LAST_USER   =  27;  // Char  - User who made the last change
  protected static final int ADV_LAST_UPDATE =  28;  // Date/Time - date/time of last change   
  protected static final int ADV_XFER_USERID =  29;  // Char  - temporary repository for transfer user id
  protected static final int ADV_PREFILL_LOCK = 30;  // Char  - pre-fill key of the advance (empty for MADV)
  
  protected static final int ADV_AMTUSEDPRIOR =  31; // Amount (Home currency) used prior transaction

  protected static final int ADV_AMTREMAIN =     32; // Amount remaining (Home currency) after prefill
  protected static final int ADV_NODEIND =     33; // Char - Node indicator
  protected static final int ADV_PAYIND  =     34; // Char= Y: Used in advance pay list
  protected static final int ADV_XFRIND  =     34; // Char - Transfer indicator of the advance list
  
  protected static final int ADV_EXPXFER =     35;  // GRow - expense and transfer lines of the advance
  protected static final int ADV_ADVDESC =     36;  // Description of the advance
  protected static final int ADV_REPORTKEYS =  37;  // ~ separated list of report keys of the advance 
  protected static final int ADV_MAXELEMENTS = 38;

  // Expense table element values for reference
  protected static final int ADV_EXP_CCNUM   =  83;  // Char  - Credit card number
  protected static final int ADV_EXP_PFKEY   =  15;  // Char  - Pre-fill key
  protected static final int ADV_EXP_ADVKEY  = 115;  // Char  - Advance key 

  // Expense items table element values that correspond to the advance
  protected static final int ADV_ADD_EXPCODE	=   0;  // Char  8  -  Expense code
  protected static final int ADV_ADD_DESCR 	=   1;  // Char 20  -  Description
  protected static final int ADV_ADD_DATE	=   2;  // Date     -  Date of Transaction
  protected static final int ADV_ADD_AMT	=   3;  // Number  -   Transaction Amount (Native Currency)
  protected static final int ADV_ADD_AMTHOME	=   4;  // Number  -   Transaction amount converted to home currency
  protected static final int ADV_ADD_PFKEY      =  15;  // Char  - Pre-fill key
  protected static final int ADV_ADD_CURCODE =  25;  // Char  - Currency code
  protected static final int ADV_ADD_CURRENCY = 26;  // Char  - Currency name
  protected static final int ADV_ADD_EXRATE	=  27;  // Number - Exchange rate  
  protected static final int ADV_ADD_REFNUM 	=  74;  // Char 8 - The Reference number field


   // ADVFORM: Reuse of ADVMOD Array element indexes not listed above
  protected static final int ADV_XFER_DESCR = 1;  // Description of expenses associated with advance
  protected static final int ADV_XFER_UID   = 65; // Field for remote user Id;
  protected static final int ADV_XFER_PROFILE   = 66; // Field for Profile Row;
  // Reporting credit card item items table element values
  protected static final int ADV_CRD_ADVKEY =  ADV_ADD_REFNUM;  // Char 8 - The Reference number field


  protected static final int NODE_SELECTED   =   0;  // Char - Node text
  protected static final int NODE_DATE	     =   1;  // Char 8 - Date
  protected static final int NODE_DESCR	     =   2;  // Char - Description
  protected static final int NODE_AMT	     =   3;  // Number 10,2 Amount 
  protected static final int NODE_AMTHOME    =   4;  // Number 10,2 Amount (home amount) 
  protected static final int NODE_AMTUSED    =   5;  // Number 10,2 Amount Used
  protected static final int NODE_AMTREMAIN  =   6;  // Number 10,2 Amount Remaining
  protected static final int NODE_LEVEL      =   7;  // Number 1,0 Indent level
  protected static final int NODE_OBJECT     =   8;  // Object Object for retrieval purposes
  protected static final int NODE_PAYIND     =   9;  // Char - Update value of the node   
  protected static final int NODE_XFRIND     =   9;  // Char - Update value of the node   
  protected static final int NODE_ADVKEY     =   10;  // Char  10 - Advance Key used for checking whether advances belong to a branch
  protected static final int NODE_NODES	     =   11; 
  protected static final int LIST_DATE	     =   0;  // Date of advance
  protected static final int LIST_DESC	     =   1;  // Description of advance
  protected static final int LIST_AMT	     =   2;  // amount of advance
  protected static final int LIST_AMTH	     =   3;  // amount of advance - home amounts
  protected static final int LIST_USED	     =   4;  // amount used
  protected static final int LIST_REMAIN     =   5;  // amount remaining
  protected static final int LIST_SEL	     =   6;  // text value for selection of advance
  protected static final int LIST_ADVKEY     =   7;  // text value for key of advance
  protected static final int LIST_MAX	     =   8;  // Num elements in line

  /**
   * Static, so it is shared by every instance and reflects the last setItemzData call.
   */
  protected static int stackRowIdx_ = -1;  // index in EXP of the expense being itemized (-1 if not on the form)

  protected static final String ADV_PAYCODES = "/CADV/MADV/PADV/";
  protected static final String ADV_CREDITCODES = "/ADVCRD/";
  protected static final String ADV_CLRCRD = "/ADVCRD/ADVCLR/";


  private   GRow grAccum   =          null;  // Accumulator of the profile (or of the transfer target)
  private   GRow grAccumFE =          null;  // Transformed accumulator used by FE
  private   GRow grAccumADV =         null;  // Section of Accumulator with different types of advances
  private   GRow grAccumPOST =        null;  // Section of Accumulator with advances detail lines ADVPOST
  private   GRow grAccumEXP =         null;  // Section of Accumulator with expense lines ADVEXP
  private   GRow grAccumXFER =        null;  // Section of Accumulator with transfer lines ADVXFER
  private   GRow grAccumXFRD =        null;  // Section of Accumulator with transferred lines ADVXFERD
  
  private   GRow grXferFromProf =     null;  // temp holder of transfer from profile 
  private   GRow grExp	     =        null;  // copy of Expense data array reference
  /**
   * Static, but reassigned from G.data before each use, so it always follows the current ADVMOD
   * data.
   */
  private   static GRow advMOD ;			// Advances modification array

  private   static GRow advRow_ =     null;  // Open advances loaded from the accumulator
  private   static GRow advForm_ =    null;  // Working copy of advances based on Expense form data 
                                             // All advances not in the form get added.
  private   GRow advLine =            null;  // Advance line 
  private   static GRow advCopy_ =    null;  // Copy of ADVMOD for Add Item processing
  private   static GRow itmStackRow_ = null; // Expense row being itemized
  private   static GRow theItemRow_ =  null;
  private   static GRow theItemSave_ = null; // Saved item data
  private   static GRow profile_ =    null;  // User profile
  private boolean oldAdvApplied_    = false; // Currently edited expense had advances applied when opened  
  private boolean convert           = false; // convert flag
  private GHost host_ =               null;  // Accum upload/download
  private String hostString_ =        "";
  private GVector countries_ =    null; // countries vector
  private double viewDays_   = 90; // default, overridden by D:ADVVIEW
  

  // Line colors by node level
  private static final Object[][] lineColor = {{"0",Color.black.darker()},
                                       {"1",Color.blue.darker()},
                                       {"2",Color.green.darker().darker()},
                                       {"3",Color.green.darker().darker()},
                                       {"4",Color.red.darker()},
                                       {"5",Color.black.darker()},
                                       {"6",Color.black.darker()} };
  private static Color[] saColors = new Color[lineColor.length];

  private double listDate_ = 90; // default
  private String[] teas = { "exc.tea.TccExpense", "exc.tea.TccExpense1", "exc.tea.TccExpense2" };

  


 // -----------------------------------------------------------------------------------------------
  public TccAdvMon (boolean convert, GRow profile)
  {
    profile_ = profile; // Parent's Profile (passed in from constructor) 
    this.convert = convert;
    
    advRow_ = new GRow( ADV_MAXELEMENTS );
    loadPrefillAdvances();
    loadCountries();
    
    viewDays_ = G.vars.getNumber("D:ADVVIEW");
    // An unset or zero D:ADVVIEW falls back to 90 days.
    viewDays_ = viewDays_ == 0? 90 : viewDays_;
  }


  // ---------------------------------------------------------------------------------------------------
  /** 
   * Retrieves advances from the accumulator of the profile.
   * @return number of open advances  
   */
  private int loadPrefillAdvances()
  {
    return loadPrefillAdvances(null, false);
  }
  /** 
   * Retrieves advances from the accumulator & accumulator x-fers. 
   * @param accumRow = Accumulator GRow
   * @param transfer = <code>true</code> if is a transfer
   * @return number of open advances  
   */
  private int loadPrefillAdvances(GRow accumRow, boolean transfer)
  {
    final boolean debugOn = false;  // set to true to enabled for debugging
    String postCode = "";
    advRow_  = new GRow( ADV_MAXELEMENTS );
        
    // SYS_PAY is expected to hold rows with CADV and MADV in column 0, and their display names are
    // taken from column 1.
    GRow paytypes = (GRow)G.getList("SYS_PAY").copy();
    String cAdvCode = paytypes.findRow(0, "CADV").getText(1);
    String mAdvCode = paytypes.findRow(0, "MADV").getText(1);

    // Corrupt accumulator data is purged 
    int dec = G.exr.getPCurrency().getDecimal();
    
    grAccum = transfer? accumRow : getProfileAccum(); 
    try
    {
      // Sorting by the advance key is the first touch of the accumulator. If it fails, the
      // accumulator is emptied before the exception is raised, so a caller that catches it finds
      // grAccum with no rows.
      grAccum.sort(1, true);  // sorts by advance key
    }
    catch (Exception e)
    {
      grAccum.deleteAll();
      throw new RuntimeException("Corrupted data - ACCUM GRow: " + e.getMessage());
    }      

    if (debugOn) dumpRows( grAccum, "grAccum loadPrefillAdvances");

    // Component by component breakdown
    grAccumPOST   = getAccumType(grAccum, "ADVPOST");
    grAccumPOST.setName("ADVPOST");
    grAccumEXP    = getAccumType(grAccum, "ADVEXP");
    grAccumEXP.setName("ADVEXP");

    grAccumXFER   = getAccumType(grAccum, "ADVXFER");
    grAccumXFER.setName("ADVXFER");
    grAccumXFRD   = getAccumType(grAccum, "ADVXFERD");
    grAccumXFRD.setName("ADVXFRD");
    
    // Row order is fixed here: 0 is ADVPOST, 1 is ADVEXP and 2 is ADVXFER. isAdvPOSTed reads row
    // 0. ADVXFERD lines are kept only in grAccumXFRD.
    grAccumADV = new GRow("ADVANCES", 3);
    grAccumADV.addRow(grAccumPOST);   // Section of Accumulator with advances detail lines
    grAccumADV.addRow(grAccumEXP);    // Section of Accumulator with expense lines
    grAccumADV.addRow(grAccumXFER);
 

    GRow expRow = null;     
    double postAmt = 0;
    double totExpAmt = 0;
    

    // Each ADVPOST line is matched to every ADVEXP, ADVXFER and ADVXFERD line with the same key in
    // column 1, and their used amounts (column 5) are summed. For example, a post of 500.00 with
    // lines of 120.00 and 80.00 leaves 300.00 remaining and 200.00 used prior.
    int loopLen1 = grAccumPOST.count();
    String expKey = "";
    String refNums = "";
    for (int i1 = 0; i1 < loopLen1; i1++)
    {
      totExpAmt = 0;
      refNums = "";
      GRow postRow = grAccumPOST.getRow(i1);
      if (postRow.getText(8).equals("MADV")) totExpAmt = 0;
      postCode = postRow.getText(8);
      expKey = postRow.getText(1);      
      postAmt = postRow.getNumber(4);
      // Report keys are collected as a '~' separated list, starting with the post line's own key.
      // For example "R1~R2~R3~" becomes "R1~R2~R3" once the trailing separator is cut below.
      refNums = postRow.getText(26) + "~";

      int loopLen2 = grAccumEXP.count();
      for (int i2 = 0; i2 < loopLen2; i2++)
      {
        expRow = grAccumEXP.getRow(i2);
        if (expRow.getText(1).equals(expKey)) 
        {
          totExpAmt += expRow.getNumber(5);
          refNums += expRow.getText(26) + "~";
        }
      } // End loop
      int loopLen2x = grAccumXFER.count();
      for (int i2x = 0; i2x < loopLen2x; i2x++)
      {
        expRow = grAccumXFER.getRow(i2x);
        if (expRow.getText(1).equals(expKey)) 
        {
          totExpAmt += expRow.getNumber(5);
          refNums += expRow.getText(26) + "~";
        }
      } // End loop
      int loopLen2xx = grAccumXFRD.count();
      for (int i2xx = 0; i2xx < loopLen2xx; i2xx++)
      {
        expRow = grAccumXFRD.getRow(i2xx);
        if (expRow.getText(1).equals(expKey)) 
        {
          totExpAmt += expRow.getNumber(5);
          refNums += expRow.getText(26) + "~";
        }
      } // End loop
      // Both sides are rounded to the decimals of the primary currency before comparing, so a
      // difference smaller than the currency unit counts as fully used.
      double dPost = GUtil.round(postAmt, dec);
      double dExp  = GUtil.round(totExpAmt, dec);
      // Only advances whose rounded difference is not zero are kept. An overused advance has a
      // negative difference, so it is kept too.
      if (dPost - dExp != 0)
      {
        String sRefnums = refNums.trim();
        // A list made of a lone "~" has length 1, so it is kept unchanged.
        int len = sRefnums.length() -1;
        sRefnums = len > 0? sRefnums.substring(0, len) : sRefnums;

        GRow advRowGot = (GRow)postRow.copy();
        GRow expFormRow = getEXPREFRow( advRowGot.getRow(ADV_EXPREF), ADV_EXPREF_EXP);
        String descr = expFormRow.getText(1);
        // An empty description falls back to the SYS_PAY name of MADV or CADV, chosen by the pay
        // code in column 8.
        descr = descr.equals("")? (postCode.equals("MADV")? mAdvCode : cAdvCode) : descr;
        expFormRow.setText(1, descr);
        advRowGot.setNumber(ADV_AMTUSED, 0);
        // Remaining and used-prior come from the accumulator totals. AMTUSED restarts at 0 so that
        // only use in the current session is counted on top of AMTUSEDPRIOR.
        advRowGot.setNumber( ADV_AMTREMAIN, dPost - dExp);
        advRowGot.setNumber( ADV_AMTUSEDPRIOR, dExp);
        // Open advances are presented as ADVEXP lines with the transfer indicator "Y", which is
        // the value buildPayList tests when listing them.
        advRowGot.setText(ADV_TYPE, "ADVEXP");
        advRowGot.setText(ADV_NODEIND, "0");
        advRowGot.setText(ADV_XFRIND, "Y");
        advRowGot.setText(ADV_RPTKEY, "");
        advRowGot.setText(ADV_REPORTKEYS, sRefnums);
        advRowGot.setText(ADV_ADVDESC, descr);
        advRow_.addRow(advRowGot);
      }
    } // end top loop
    
    if (debugOn) dumpRows( advRow_, "advRow_ loadPrefillAdvances");

    return advRow_.count();
  }


  // ---------------------------------------------------------------------------------------------------
  /** 
   * Adds an advance item to the advance modification array.
   * @param row       = advance row
   * @param type      = advance type
   * @return String    = advance key, empty if the advance is already present
   */
   protected String addAdv(GRow row, String type) throws Exception
   {
     advMOD = getAdvMod();
     GRow advRowGot = null;
     GRow expFormRow = null;
     
     GRow advRow = (GRow)row.copy();
     expFormRow = getEXPREFRow(row.getRow(ADV_EXPREF), ADV_EXPREF_EXP);
     String key = advRow.getText(ADV_KEY);
     String descr =  expFormRow.getText( ADV_ADD_DESCR );
     String refNum = expFormRow.getText( ADV_ADD_PFKEY );
     // Without a pre-fill key, the key is made of the expense code plus the current time in
     // milliseconds. Two calls for the same code within one millisecond produce the same key, and
     // the second is then returned as a duplicate.
     String keyRightCard = expFormRow.getText(0) + GUtil.format(System.currentTimeMillis(), 0);
     String rightKey = !refNum.equals("")? key : keyRightCard;

     int last = advMOD.count()-1;
     for (int l = last; l >= 0; l--)
     {
       advRowGot = advMOD.getRow(l);
       if (advRowGot.getText(ADV_KEY).equals(rightKey) )
       {
         // An existing key returns "" and leaves advMOD unchanged. Callers tell "already present"
         // from success by the empty string.
         return "";
       }
     }

     advRow.setText(ADV_TYPE,  type);
     advRow.setText(ADV_KEY, rightKey);
     advRow.setText(ADV_NODEIND, "0");
     advRow.setText(ADV_XFRIND, "Y");
     advRow.setText(ADV_ADVDESC, descr);
     advMOD.addRow(advRow);
     TeaStart.setAdvButton();

     return rightKey;
   }

  // ----------------------------------------------------------------------------------------
  /** 
   * Returns the advances of the current entry plus all open advances from the accumulator
   * that are not yet in it.
   * @param curEntry  = user's current expense entry
   * @return GRow = one or more advance entries based on the current request entry 
   */
   public GRow getAdvRow(GRow curEntry)
   {
     // With no current entry, the shared list of open advances is returned itself, not the working
     // copy.
     if (curEntry == null) return advRow_;

     final boolean debugOn = false;  // set to true to enabled for debugging
     advForm_ = (GRow)curEntry.copy();
     
     String tstAdv = "";
     String advKey = "";
     String payCode = "";
     int i = 0;
     // The count is taken before the main loop, so advances appended during the loop are not
     // searched by later iterations.
     int count = advForm_.count();
     
     boolean gotIt = false;
     
     if (debugOn)
     {
      dumpRows (advRow_,  "-------- advRow_  Start ------------ getAdvRow");
      dumpRows (advForm_, "-------- advForm_ Start ----------- getAdvRow"); 
      System.out.println("--------------------------");
     }
     
     // --- MAIN LOOP: Loop thru the open advances (advRow_) 
     for (int m = 0; m < advRow_.count(); m++)
     {
       GRow adv = advRow_.getRow(m);
       advKey = adv.getText(ADV_KEY);
       gotIt = false;

       // --- NESTED LOOP: Search current entry for the advance being processed.
       for (i = 0; i < count; i++)
       {
         GRow formLine = advForm_.getRow(i);
         tstAdv = formLine.getText(ADV_KEY);
         payCode = formLine.getText(ADV_TYPE);
         
         if (debugOn) System.out.println(advKey + " - " + tstAdv);
         if ( advKey.equals(tstAdv))
         {
           if (debugOn) System.out.println("--------------------------");
           gotIt = true;
           
           // Type is changed here from ADVPOST to ADVEXP
           if ( (tstAdv.startsWith("MADV") || tstAdv.startsWith("ADVMOD")) && payCode.equals("ADVPOST"))
           {
             if (debugOn) System.out.println(tstAdv + " Changing ADV_TYPE from ADVPOST to ADVEXP");
             if (debugOn) System.out.println("--------------------------");
             formLine.setText(ADV_TYPE, "ADVEXP");
           }

           break;
         }
       }
       if (!gotIt)
       {
         // Open advances whose key is not in the entry are appended after the entry's own lines,
         // so the entry's lines keep their positions.
         advForm_.addRow(adv);  // Advance not yet in Form
         if (debugOn)
         {
           System.out.println("--------------------------");
           System.out.println(advKey + " - " + tstAdv + " <-----");
           System.out.println();
           dumpRows (advForm_,  "-------- advForm_ !gotIt ----------- getAdvRow");
         }
       }
     } // --- MAIN LOOP
     
     if (debugOn) dumpRows (advForm_, "-------- advForm_ alldone ----------- getAdvRow");
     return advForm_;
   }
   


  // ---------------------------------------------------------------------------------------------------
  /** 
   * Builds the accumulator lines from the advance modification array (advMOD) and the
   * advance transfers (ADVXFR) of the current expense data.
   * @return GRow = one or more accumulator lines 
   */
  protected GRow loadAdvAccum()
  {

    final boolean debugOn = false;  // set to true to enabled for debugging
    advMOD = getAdvMod();

    grExp = G.data.getRow("EXP");
    GRow accum = new GRow( );
    double amount = 0;

    // METHOD 1: Advances and their expense lines from the Advance Mod array (advMOD)
    // METHOD 2: Expense entries with transferred advances are added as transfers
    if (debugOn) dumpRows(advMOD, "--> advMOD");
    for ( int x = 0; x < advMOD.count(); x++)
    {
      GRow advLine = (GRow)advMOD.getRow(x).copy();
      String ctype = advLine.getText(0);
      amount = advLine.getNumber(5);   
      // ADVEXP lines with nothing used are dropped, so the accumulator receives only lines that
      // consumed an advance.
      if ( ctype.equals("ADVEXP") && amount != 0)
      {
        advLine.setDate(2, G.today());
        accum.addRow( advLine );
      }
      
      if (ctype.equals("ADVPOST"))
      {
        // An ADVPOST produces a START line with used and remaining zeroed. When anything was used,
        // it also produces a second ADVEXP line dated today that carries the used amount. For
        // example, a post with 50.00 used yields two lines.
        GRow advLineX = (GRow)advLine.copy();  // Make copy.
        GRow expField1 = getEXPREFRow(advLineX.getRow(ADV_EXPREF), ADV_EXPREF_EXP);
        advLineX.setNumber(ADV_AMTUSED, 0);
        advLineX.setNumber( ADV_AMTREMAIN, 0);
        advLineX.setText(ADV_RPTKEY, "START");
        // The pre-fill lock holds the pre-fill key of the source expense, except for MADV
        // advances, which have none.
        advLineX.setText(ADV_PREFILL_LOCK, advLineX.getText( ADV_CODE).equals("MADV")? "" : expField1.getText( ADV_EXP_PFKEY));
        accum.addRow(advLineX);
        
        // used amount of the advance goes in as an expense line
        if (amount > 0)
        {
          advLine.setText( ADV_TYPE, "ADVEXP");
          advLine.setDate( ADV_DATE, G.today());
          accum.addRow( advLine );
        }
      }
    }
    if (debugOn) dumpRows(accum, "--> loadRow - before looking for Advance Transfers");
    
    // METHOD 2: Expense entries with advance transfers
    int dec = 0;
    String toMsuserid = "";
    for (int o = 0; o < grExp.count(); o++)
    {
      GRow expRow = grExp.getRow(o);
      String typeCode = expRow.getText(0);
      if (typeCode.equals("ADVXFR"))
      {
        // The decimals of the expense amount column are used to round the transfer arithmetic.
        dec = grExp.number(4).getDecimal();
        amount = expRow.getNumber(4);
        toMsuserid = expRow.getText(ADV_XFER_UID);
        GRow profile = (GRow)expRow.getRow(ADV_XFER_PROFILE);   
        // The transfer profile stored in the expense row is itself stamped with today's date
        // before it is attached to the lines.
        profile.setDate(6, G.today());

        // Loop through the accumulator lines of the advance being transferred
        GRow ar = (GRow)(accum.findRows(ADV_KEY, expRow.getText(ADV_EXP_ADVKEY)));
        // The lines changed below are the ones returned by findRows. Their changes reach accum
        // only when these are the stored rows, and the ADVXFER line added in case 1 is appended to
        // accum directly.
        for (int q = 0; q < ar.count(); q++)
        {
          GRow arr = (GRow)ar.getRow(q);
          // The START line of an advance is never transferred; only the lines that carry used
          // amounts are.
          if (arr.getText(ADV_TYPE).equals("ADVPOST")) continue;     
          
          // Used minus transferred amount. For example, with 300.00 used and 100.00 transferred,
          // rem is 200.00 and case 1 applies. With 300.00 or more transferred, rem is not positive
          // and the whole line becomes ADVXFER.
          double rem =  GUtil.round(  (arr.getNumber(ADV_AMTUSED) -  amount), dec);
          
          // 1. Part of the expense line is transferred: a separate ADVXFER line is added
          if (rem > 0)
          {
            // The line keeps the part not transferred as used. Its remaining field temporarily
            // carries the transferred amount so the copy below can pick it up.
            arr.setNumber(ADV_AMTUSED, rem);
            arr.setNumber(ADV_AMTREMAIN, amount);
            
            if (debugOn) dumpRows(accum, "--> after adjusting ADVEXP");             
            // The copy carries the transferred amount as its used amount (column 5), with
            // remaining reset to 0. For example, 100.00 used and 0 remaining.
            GRow z = (GRow)arr.copy(); // Advance being adjusted is added as ADVXFER
            z.setText(0, "ADVXFER");
            z.setDate(2, G.today());
            z.setNumber(5, z.getNumber(ADV_AMTREMAIN));
            z.setNumber(ADV_AMTREMAIN, 0);
            z.setText(ADV_XFER_USERID, toMsuserid);
            
            // Advance as expense ref first, Profile of user transferred into second
            GRow   exprefRow = new GRow();
            // EXPREF rows are ordered: 0 is the advance line as it is after the adjustment above,
            // and 1 is the profile of the target user.
            setEXPREFRow(exprefRow, ADV_EXPREF_EXP, (GRow)arr.copy() );
            setEXPREFRow(exprefRow, ADV_EXPREF_PRO, profile );
            z.setRow(9, exprefRow );
            accum.addRow( z );
            if (debugOn) dumpRows(accum, "--> after adding ADVXFER");
          }
          // 2. The whole expense line is transferred: it is changed to ADVXFER
          else
          {
            // The line's existing EXPREF is kept and only its profile row is replaced, so the
            // expense reference already stored stays in row 0.
            GRow  exprefRow = arr.getRow(9);
            arr.setText(0, "ADVXFER");
            arr.setDate(2, G.today());
            arr.setText(ADV_XFER_USERID, toMsuserid);
            setEXPREFRow(exprefRow, ADV_EXPREF_PRO, profile );
            if (debugOn) dumpRows(accum, "--> after changing and ADVEXP to ADVXFER");
          }
          
        }
      }
    }
    
    if (debugOn) dumpRows(accum, "--> loadAdvAccum - done");
    return accum;
  }

  // ---------------------------------------------------------------------------------------------------
  /** 
   * Gets a row from the EXPREF entry.
   */
  public GRow getEXPREFRow(GRow row, int one)
  {
    return (GRow)row.getRow(one);
  }
  // ---------------------------------------------------------------------------------------------------
  /** 
   * Sets a row of the EXPREF entry.
   */
  public void setEXPREFRow(GRow row, int one, GRow value)
  {
    // Only the profile row (index 1) is removed first when present. Row 0 is always set directly.
    if (one == 1 && row.count() > 1) row.delete(1);
    row.setRow(one, value);
  }
  

  // ---------------------------------------------------------------------------------------------------
  /**
   * Gets the accumulator lines of one type, sorted by date.
   */
  private GRow getAccumType(GRow accum, String type )
  {
    GRow line = new GRow();
    GRow adv = null;
    
    for (int i = 0; i < accum.count(); i++)
    {
      adv = accum.getRow(i);
      if (adv.getText(0).equals(type)) line.addRow(adv);
    }
    
    // Sections are sorted by the date column, so the per-advance totals in loadPrefillAdvances and
    // getAdvListFE add lines in date order.
    line.sort(2,  true);
    return line;
  }



  // ---------------------------------------------------------------------------------------------------
  /**
   * Adds an advance of type ADVPOST
   * @param adv     - expense row the advance is created from
   * @return advance key, empty if the pre-fill key is already used
   * @throws Exception
   */
  protected String addAdvExp(GRow adv) throws Exception
  {
     advMOD = getAdvMod();
     
     GRow advAccumLine = null;

    GRow paytypes = (GRow)G.getList("SYS_PAY").copy();
    String cAdvCode = paytypes.findRow(0, "CADV").getText(1);
    String mAdvCode = paytypes.findRow(0, "MADV").getText(1);

     String refNum = adv.getText( ADV_EXP_PFKEY);    // Get pre-fill key
     
     int last = advMOD.count() -1;
     // The duplicate check runs only when the expense has a pre-fill key. Expenses without one
     // always create a new ADVPOST.
     if (!refNum.equals(""))        
     {
       for (int k = last; k >= 0; k--)
       {
         advAccumLine = advMOD.getRow(k);
         String pref = getEXPREFRow(advAccumLine.getRow(ADV_EXPREF), ADV_EXPREF_EXP).getText( ADV_EXP_PFKEY);
         if (pref.equals(refNum))
         {
           return "";
         }
       }
     }
     
     // Create a "ADVPOST" entry from current expense
     GRow expRow = new GRow();
     advLine = new GRow( ADV_MAXELEMENTS);
     // The key is the expense code plus the current time in milliseconds, so it is unique only
     // across calls made in different milliseconds.
     String rightKey = adv.getText(0) + GUtil.format(System.currentTimeMillis(), 0);
     
     // An empty pre-fill key marks a manual advance (MADV); any pre-fill key makes it CADV.
     String payCode = adv.getText(ADV_EXP_PFKEY).equals("")? "MADV" : "CADV";
     String descr = adv.getText(ADV_EXP_PFKEY).equals("")? mAdvCode : cAdvCode;
     // The caller's expense row is changed too: its description becomes the pay type name before
     // it is stored as the EXPREF expense.
     adv.setText(ADV_ADD_DESCR, descr);

     advLine.setText( ADV_TYPE, "ADVPOST");
     advLine.setText( ADV_KEY, rightKey);
     advLine.setDate( ADV_DATE, adv.getDate( ADV_ADD_DATE));
     advLine.setNumber( ADV_AMT, adv.getNumber( ADV_ADD_AMT) );
     advLine.setNumber( ADV_AMTHOME, adv.getNumber( ADV_ADD_AMTHOME) );
     advLine.setNumber( ADV_AMTUSED,  0);

     advLine.setNumber( ADV_EXRATE, adv.getNumber( ADV_ADD_EXRATE));

     advLine.setText( ADV_CODE, payCode);
    
     expRow.setRow(ADV_EXPREF_EXP, adv);
     advLine.setRow( ADV_EXPREF, expRow);
     advLine.setText( ADV_CURCODE,  adv.getText( ADV_ADD_CURCODE));
     advLine.setText( ADV_CURRENCY,  adv.getText( ADV_ADD_CURRENCY));
     advLine.setText( ADV_REFNUM, adv.getText( ADV_ADD_REFNUM));
     
     // A new advance starts fully available. For example, a home amount of 250.00 gives 250.00
     // remaining and 0 used.
     advLine.setNumber( ADV_AMTREMAIN, adv.getNumber( ADV_ADD_AMTHOME) );
     advLine.setText(ADV_ADVDESC, descr);

     advLine.setText( ADV_NODEIND, "0");
     advLine.setText( ADV_XFRIND, "Y");
     advMOD.addRow( advLine);
     TeaStart.setAdvButton();

     return rightKey;
  }

  // ---------------------------------------------------------------------------------------------------
  /** 
   * Removes the expenses using the selected advance and gives their amounts back to it;
   * the advance itself is removed if fullRemove is set.
   */
   protected void deleteAdv(GRow curRow, boolean fullRemove)
   {
     advMOD = getAdvMod();
     
     double savAmtRemain = 0;
     double savAmtUsed = 0;
     double expAmtUsed = 0;
     String advKey = "";

     boolean gotIt = false;

     GRow advLine = null;
     GRow expRows = G.data.getRow("EXP");

     // 1. Locate the advance to be removed
     int i;
     // The scan runs from the end, so when several lines match, the last added one is taken.
     for (i = advMOD.count() - 1; i >= 0; i--)
     {
       advLine = advMOD.getRow(i);
       GRow expFormRow = getEXPREFRow(advLine.getRow(ADV_EXPREF), ADV_EXPREF_EXP);
       advKey = advLine.getText(ADV_KEY);
       savAmtUsed = advLine.getNumber(ADV_AMTUSED);
       savAmtRemain = advLine.getNumber(ADV_AMTREMAIN);
       // CADV advances are matched by the pre-fill key of their source expense. All others are
       // matched by advance key.
       if ( advLine.getText(ADV_CODE).equals("CADV")? expFormRow.getText(ADV_ADD_PFKEY).equals(curRow.getText(ADV_EXP_PFKEY))   // CADV matched by pre-fill key 
                                  : advKey.equals(curRow.getText( ADV_KEY)))
       {
         gotIt = true;
         break;
       }
     }

     if (gotIt)
     {
       // 2. Remove the expenses using the advance
       for (int j = expRows.count() - 1; j >= 0; j--)
       {
         // EXP rows are scanned backwards so that deleting one does not shift the rows still to be
         // visited.
         GRow expRef = expRows.getRow(j);
         if (expRef.getText(ADV_EXP_ADVKEY).equals(advKey))
         {
           // Absolute values are summed because advance credits may be stored as negative amounts.
           expAmtUsed += Math.abs(expRef.getNumber(4));
           expRows.delete(j);
         }
       }
       // The freed amount moves from used to remaining. For example, with 150.00 used and 350.00
       // remaining, expenses of 100.00 and -50.00 free 150.00, giving 0 used and 500.00 remaining.
       advLine.setNumber(ADV_AMTUSED, savAmtUsed - expAmtUsed);
       advLine.setNumber(ADV_AMTREMAIN, savAmtRemain + expAmtUsed);
       // The advance line is adjusted even when it is then removed. With fullRemove unset, it
       // stays with its amounts restored.
       if (fullRemove) advMOD.delete(i);
       TeaStart.setAdvButton();
     }
  }

  // ---------------------------------------------------------------------------------------------------
  /** 
   * Returns false if the advance of the row has an associated ADVCLR expense (unless the row itself is one)
   * @return boolean
   */
  protected boolean isAdvCleared(GRow sXA)
  {
    String trxType = sXA.getText(0);
    boolean alreadyClear = trxType.equals("ADVCLR");
    String key = sXA.getText( ADV_EXP_ADVKEY);
    boolean rtn = true;  
    GRow a = G.data.getRow("EXP");
    String k = "";
    String i = "";

    for (int k1 = a.count() -1; k1 >=0; k1--)
    {
      GRow b = a.getRow(k1);
      k = b.getText(ADV_EXP_ADVKEY);
      i = b.getText(0);
      // An ADVCLR row never blocks itself. Any other row is blocked as soon as an ADVCLR expense
      // with the same advance key exists.
      if  (k.equals(key)  && !alreadyClear && i.equals("ADVCLR") )
      {
        rtn = false;
      }
    }
    return rtn;
  }
  
  
  // ---------------------------------------------------------------------------------------------------
  /** 
   * Gives the amounts of an expense (or of its items) back to the advances they used.
   * @return the remaining amount if it would become negative, else 0
   */
  protected double removeExpAdv(GRow sXA)
  {
    advMOD = getAdvMod();
    GRow expLines = sXA.getRow(46);

    int count = expLines.count();
    // An expense without items is handled as its own single line.
    boolean hasItems = count > 0;
    if (!hasItems) count = 1;
    for (int m = 0; m < count; m++)
    {
      double unprefillable = 0;
      double prefillBalRemain = 0;

      GRow expLine = (hasItems? expLines.getRow(m) : sXA);
      String prefillKey = expLine.getText( ADV_EXP_ADVKEY);  // advKey field                  
      if (!prefillKey.equals(""))
      {
        GRow arow  = advMOD.findRows(ADV_KEY, prefillKey);
        if (arow.count() == 1)
        {
          advLine = arow.getRow(0);
          double prefillAmt = expLine.getNumber(4);
          // Advance credits (ADVCRD) with negative amounts count as positive use. Other negative
          // amounts stay negative.
          if (isAdvCrdPayCode(expLine) && prefillAmt < 0) prefillAmt *= -1;
          unprefillable = advLine.getNumber( ADV_AMTUSED ) - prefillAmt;
          prefillBalRemain = advLine.getNumber( ADV_AMTREMAIN ) + prefillAmt;
          // The first line that would drive the balance below zero stops the loop and returns that
          // balance. For example, 20.00 remaining and an amount of -50.00 return -30.00. Lines
          // already processed keep their changes, and !(x >= 0) also returns a NaN balance.
          if (!(prefillBalRemain >= 0)) return prefillBalRemain;
          advLine.setNumber( ADV_AMTUSED, unprefillable);
          advLine.setNumber( ADV_AMTREMAIN, prefillBalRemain);
        }
      }
    } // End MAIN FOR
    
    return 0; 
  }

  // ---------------------------------------------------------------------------------------------------
  /** 
   * Applies an advance to the expense.
   * @return the amount remaining on the advance after this expense
   */
  protected double applyExpAdv(String prefillKey, GRow exp, boolean apply, boolean applicable)
  {
    advMOD = getAdvMod();
    double newRem = 0;
    
    GRow row = advMOD.findRows( ADV_KEY, prefillKey);
    // Results are rounded to the decimals of the expense amount column.
    int dec = exp.number(4).getDecimal();  
    boolean hasItems = exp.getRow(46).count() > 0;
    
    // Only an expense without items, whose key matches exactly one advance, is applied. Otherwise
    // 0 is returned and nothing changes on the advance.
    if (row.count() == 1 && !hasItems)
    {
      // findRowEqual locates the stored advMOD row equal to the match, so the amounts below are
      // written into advMOD itself.
      GRow advLine = advMOD.getRow(advMOD.findRowEqual(row.getRow(0)));
      GRow expFormRow = getEXPREFRow(advLine.getRow(ADV_EXPREF), ADV_EXPREF_EXP);
      String ccNum = expFormRow.getText(ADV_EXP_CCNUM);
      // The base excludes what was used before this session. For example, 500.00 home with 200.00
      // used prior gives a base of 300.00.
      double base = GUtil.round(advLine.getNumber( ADV_AMTHOME) - advLine.getNumber( ADV_AMTUSEDPRIOR), dec);
      // The expense itself is passed as the row to skip, so its amount is added once below and not
      // also counted among the other uses.
      double amtUsedPreviously = getAdvUsed(prefillKey, G.data.getRow("EXP"), exp, applicable);
      double prefillAmt = exp.getNumber(4);
      if (isAdvCrdPayCode(exp) && prefillAmt < 0) prefillAmt *= -1;
      double used = GUtil.round(amtUsedPreviously + prefillAmt, dec);
      newRem = GUtil.round(base - used, dec);
      // For example, other uses of 120.00 plus 50.00 for this expense against a base of 300.00
      // give 130.00. A negative result is returned without changing anything, so the caller can
      // reject the expense. With apply unset, nothing is written either.
      if (newRem >= 0 && apply)
      {
        exp.setText(ADV_EXP_ADVKEY, prefillKey);
        exp.setText(ADV_EXP_CCNUM, ccNum);
        exp.setText(ADV_EXP_ADVKEY, prefillKey);
        advLine.setNumber( ADV_AMTUSED, used);
        advLine.setNumber( ADV_AMTREMAIN, newRem);
      }
    }
    else if (hasItems)
      exp.setText(ADV_EXP_CCNUM, "");
    // With items, the credit card number of the expense is cleared and 0 is returned.
    return newRem;
  }
  
  // ---------------------------------------------------------------------------------------------------
  /** 
   * Recalculate the used and remaining amounts of the advances used by the expenses
   * @param expForm1 - form stack
   * @param expForm2 - form save, used if the stack is empty
   */
  protected void reCalcAdvances(GRow expForm1, GRow expForm2)
  {
    advMOD = getAdvMod();
    // The stack is used when it has rows. An empty stack falls back to the saved form.
    GRow expForm = (expForm1.count() != 0)? expForm1 : expForm2;
    int elems = expForm.count();
    GRow advLine = null;
    int dec = 0;

    double base = 0;
    double used = 0;
    double newRem = 0;

    GRow row  = null;
    
    String thisAdvKey = "";
     
    for (int elem = 0; elem < elems; elem++)
    {
      row = expForm.getRow(elem);
      thisAdvKey = row.getText( ADV_EXP_ADVKEY);            
      if (!thisAdvKey.equals(""))
      {
        GRow krow = advMOD.findRows(ADV_KEY, thisAdvKey);
        dec = row.number(4).getDecimal();
        if (krow.count() == 1)
        {
          advLine = advMOD.getRow(advMOD.findRowEqual(krow.getRow(0)));
          base = GUtil.round(advLine.getNumber( ADV_AMTHOME) - advLine.getNumber( ADV_AMTUSEDPRIOR), dec);
          // Usage is recomputed from all EXP data, not from the form rows, with no row skipped.
          used = getAdvUsed(thisAdvKey, G.data.getRow("EXP"), null, false);
          newRem = GUtil.round(base - used, dec);
          // A recalculation that would go negative leaves the advance as it was.
          if (newRem >= 0)
          {
            advLine.setNumber( ADV_AMTUSED, used);
            advLine.setNumber( ADV_AMTREMAIN, newRem);
          }
        }
      } 
    }
  }


  // ---------------------------------------------------------------------------------------------------
  /**
   * Gets the amount of an advance used by the expenses (and their items), skipping skipRow.
   */
  protected double getAdvUsed(String advKey, GRow exp, GRow skipRow, boolean checkStack)
  {
    int elems = exp.count();
    double amt = 0;
    double tot = 0;
    GRow row = null;
    GRow currentAdvanceRef = null;  
    for (int i = 0; i < elems; i++)
    {
      row = exp.getRow(i);
      
      // the items of the expense being itemized come from the item stack
      if (checkStack && i == stackRowIdx_)
        currentAdvanceRef = theItemRow_;   
      else
        currentAdvanceRef = row.getRow(46); 
      
      // An expense with items is counted only through its items. Its own advance key is then
      // ignored.
      int aadvCount = currentAdvanceRef.count();
      if (aadvCount > 0)
      {
        for (int q = 0; q < aadvCount; q++)
        {
          GRow item = currentAdvanceRef.getRow(q);
          if ((skipRow == null || !skipRow.isEqual(item)) && item.getText( ADV_EXP_ADVKEY).equals(advKey) )
          {
            amt = item.getNumber(4);
            // Amounts count by absolute value. For example, items of -40.00 and 60.00 give 100.00
            // used.
            amt = amt < 0? amt * -1 : amt;
            tot += amt;
          }
        }
      }
      else
        if ( (skipRow == null || !skipRow.isEqual(row)) && row.getText( ADV_EXP_ADVKEY).equals(advKey))
        {
          amt = row.getNumber(4);
          amt = amt < 0? amt * -1 : amt;
          tot += amt;
        }
    }

    // check expense stack of an expense not yet on the form
    if (checkStack && stackRowIdx_ == -1)
    {
      // An expense being itemized but not yet on the form contributes its stack items. This
      // requires setItemzData to have been called before checkStack is used.
      GRow stkRow = itmStackRow_.getRow(46);
      int stkSize = stkRow.count();
      for (int i2 = 0; i2 < stkSize; i2++)
      {
        currentAdvanceRef = stkRow.getRow(i2);
        if ((skipRow == null || !skipRow.isEqual(currentAdvanceRef)) && currentAdvanceRef.getText( ADV_EXP_ADVKEY).equals(advKey))
        {
          amt = currentAdvanceRef.getNumber(4);
          amt = amt < 0? amt * -1 : amt;
          tot += amt;
        }
      }
    }
    return tot;
  }
  
  
  // ------------------------------- findAdvKey -------------------------------
  /**
   * Returns the advance detail line that matches the key
   * @param  key the key we use to search in
   * @return GRow the matching advance rows (null if not exactly one matches)
   */
  protected GRow findAdvKey(String key)
  {
    advMOD = getAdvMod();
    GRow krow = null;
    krow = advMOD.findRows(ADV_KEY,  key);                                                   
    // The result is the GRow of matches, not the advance line. The caller takes row 0, and null
    // means no match or more than one.
    return krow.count() == 1 ? krow : null;
  }                                     
  
  // ---------------------------------------------------------------------------------------------------
  /** 
   * Returns the pay list: standard pay codes followed by the advances of the advance array
   */
  protected String[][] buildPayList(TccExp exp, GRow advanceEntry, boolean cashAdv, String advKey)
  {
    int i = 0;
    int q = 0;
    int CADVCount = 0;
    String payName = "";
    
    GRow paytypes = (GRow)G.getList("SYS_PAY").copy();
    String cAdvCode = paytypes.findRow(0, "CADV").getText(1);
    String mAdvCode = paytypes.findRow(0, "MADV").getText(1);
    advMOD = getAdvMod();

    int size = exp.paylist_.length;
    int asize = advMOD == null? 0 : advMOD.count();
    String descr = "";
    boolean clearing = exp.code_.equals("ADVCLR");

    int advDate = ((TccAdvListFE)G.createObject("exc.tea.TccAdvListFE")).getAdvDate(); 
    
    for (int s = 0; s < asize; s++)
    {
      // The first pass only counts advances with transfer indicator "Y", to size the result array.
      advLine = advMOD.getRow( s);
      if (advLine.getText( ADV_XFRIND).equals("Y")) q++;
    }                              
     
    for (i = 0; i < size && cashAdv; i++)
    {
      if (exp.paylist_[i].equals(advKey))   // cash adv count
        CADVCount++;
    }
                                           
    // Clearing entries (ADVCLR) get no standard pay codes, only advances.
    if (clearing) CADVCount = size = 0;
    // For cash advances, only the pay list entries equal to advKey are kept. Each "Y" advance gets
    // one slot, even when it is left empty below.
    String[][] pl = new String[(cashAdv? CADVCount : size) + q][2];
    
    // 1. Build standard pay list items 
    for (i = 0, q = 0; i < size; i++)
    {
      if (cashAdv )
      {
        if (!(exp.paylist_[i].equals(advKey)) )  continue;   
        pl[q][0] = exp.paylist_[i];
        pl[q][1] = "";
        q++;
      }
      else
      {
        pl[q][0] = exp.paylist_[i];
        pl[q][1] = "";
        q++;
      }
    }                                 
      
    // 2. Build cash advance items    
    for (i = 0; i < asize; i++)
    {
      double amt = 0;
      advLine = advMOD.getRow(i);
      double remAmt = 0;
      
      if (advLine.getText( ADV_XFRIND).equals("Y")) 
      {        
        remAmt = advLine.getNumber( ADV_AMTREMAIN); 
        amt = advLine.getNumber( ADV_AMTHOME); 
        descr = advLine.getText( ADV_ADVDESC);
        if (!descr.equals(""))
          payName = descr + " : ";
        else
          payName = advLine.getText( ADV_CODE).equals("CADV")? cAdvCode + " : " : mAdvCode + " : "; 
        
        // advDate names the advance column holding the date to show. A value of -1 leaves the date
        // out of the label.
        if ( advDate != -1)
          payName += WCDate.getMDY(advLine.getDate(advDate)) + " - ";
          
        // The label is the description, optionally the date, then the remaining amount with the
        // home amount in parentheses.
        String fullText = payName + G.formatC(remAmt) + " (" + G.formatC(amt) + ")";
        
        amt = remAmt;
                      
        // A fully used advance keeps its slot with empty text and key, so the array length matches
        // the count above.
        pl[q][0] = amt == 0? "" : fullText;
        pl[q][1] = amt == 0? "" : advLine.getText(1);
        q++;
      }
    }
    
    return pl;
  }


  // ---------------------------------------------------------------------------------------------------
  /** 
   * Returns the posted advances that are not CADV
   */
  protected GRow getCashAdvances()
  {
    // While creating, the working advances are used. Otherwise the stored ADVMOD rows are read
    // directly.
    advMOD = GUtil.isCreating() ? getAdvMod() : G.data.getRow("ADVMOD");

    GRow newLine = null;
    GRow cashadvList = new GRow();
    
    // The scan runs from the end, so the result lists advances in reverse order. MADV and every
    // other non-CADV code are included.
    int last1 =  advMOD.count() - 1;
    for (int k = last1; k >= 0; k--)
    {
      newLine = advMOD.getRow(k);
      if (!newLine.getText( ADV_CODE).equals("CADV") 
           &&  newLine.getText( ADV_TYPE).equals("ADVPOST"))
        cashadvList.addRow(newLine);
    }
    return cashadvList;
  }
 

  // ---------------------------------------------------------------------------------------------------
  /** 
   * Creates an advance node for the node list.
   */
  protected GRow addNode(String advLine, int level, String advKey,
                         Object advObject, String updValue)
  {
    // A full key has at least eight '^' separated fields in LIST_ order: date, description,
    // amount, home amount, used, remaining, selection and advance key. For example,
    // "d^Trip^500^500^200^300^s^K1" gives the key K1. A key without '^' sets only the date.
    String a[]  = GUtil.getTokens(advKey, '^');  // Key 
    GRow advRow = new GRow();

    advRow.setText( NODE_SELECTED, advLine);
    advRow.setText( NODE_DATE, a[0]);
    String key = "";
    if (a.length > 1)
    {
      advRow.setText( NODE_DESCR,     a[1]);
      advRow.setText( NODE_AMT,       a[2]);
      advRow.setText( NODE_AMTHOME,   a[3]);
      advRow.setText( NODE_AMTUSED,   a[4]);
      advRow.setText( NODE_AMTREMAIN, a[5]);
      key = a[7];
    }

    advRow.setNumber( NODE_LEVEL, level);
    advRow.setObject( NODE_OBJECT, advObject);
    advRow.setText( NODE_PAYIND, updValue);
    advRow.setText( NODE_ADVKEY, key);

    return advRow;
  }

  // ---------------------------------------------------------------------------------------------------
  /** 
   * Sets the number of previous days to be used to retrieve advances
   * @param numDays Number of days to display
   */
  protected  void setListDate(double numDays)
  {
    listDate_ = numDays;
  }


  // ---------------------------------------------------------------------------------------------------
  /** 
   * getListDate returns the list date used to retrieve advances
   * @return double The date to display advances
   */
  protected double getListDate()
  {
    return  listDate_;

  }

  // ---------------------------------------------------------------------------------------------------
  /**   
   * Returns the colors of the list line of an advance.
   */
  protected static  Color[] setListColors(GList list, String advItems[])
  {   
    // advItems follows the LIST_ layout, so index 7 is the advance key.
    String advKey = advItems[7].trim();
    GRow advRow = null;
    GRow colAdvInfo = null;

    int color = 0;
    int usedColor = 0;
    for (int i = 0; i < list.count(); i++)
    {
      advRow = (GRow)list.getObject(i);
      if (advRow.getText( NODE_ADVKEY).trim().equals(advKey))
      {
        // The node level indexes lineColor directly, so levels must stay between 0 and 6.
        color = (int)advRow.getNumber( NODE_LEVEL);
        if (color == 1)
        {
          colAdvInfo = (GRow)advRow.getObject( NODE_OBJECT); 
          // A top-level advance with something remaining keeps the level-1 color and shows the
          // remaining column (5) in the level-4 color. A fully used one is drawn entirely in the
          // level-2 color.
          color = colAdvInfo.getNumber( ADV_AMTREMAIN) != 0 ? color: 2;
          usedColor = colAdvInfo.getNumber( ADV_AMTREMAIN) != 0 ? 4: 2;
        }
        break;
      }
    }
    // A line with no matching node is drawn in the level-0 color.
    saColors[0] = (Color)lineColor[color][1]; 
    saColors[1] = (Color)lineColor[color][1]; 
    saColors[2] = (Color)lineColor[color][1]; 
    saColors[3] = (Color)lineColor[color][1];
    saColors[4] = (Color)lineColor[color][1];
    saColors[5] = (Color)lineColor[usedColor][1];
    saColors[6] = (Color)lineColor[color][1];

    // The same static array is filled on every call, so a caller must use the colors before the
    // next call.
    return saColors;
  }  
  
  protected void reloadPayList()
  {
    TccExpense tea;
    TccExp exp;
    
    for (int i = 0; i < teas.length; i++)
    {
      tea = (TccExpense)G.getObject(teas[i]);
      if (tea != null)
      {
        exp = tea.getExp();
        if (exp != null)
          tea.loadAdvPaylist(exp);
      }
    }
  }
  
  public boolean gotAdv()
  {
    advMOD = G.data.getRow("ADVMOD");
    return advMOD.count() > 0;
  }
  
  public boolean isAdvPayCode(String payCode)
  {
    return !(ADV_PAYCODES.indexOf(payCode) == -1);
  }

  public boolean isAdvClrCrd(String payCode)
  {
    return !(ADV_CLRCRD.indexOf(payCode) == -1);
  }

  // ------------------------------- isAdv -------------------------------
  public boolean isAdv(GRow expRow)
  {
    String payCode = expRow.getText(21);
    boolean isAdv = 
      (true
         & payCode != null & !payCode.equals("")
         & !(ADV_PAYCODES.indexOf(payCode) == -1)
         & !expRow.getText(ADV_EXP_ADVKEY).equals(""));

    return isAdv;
  }

  // ------------------------------- isAdvPayCode -------------------------------
  public boolean isAdvPayCode(GRow expRow)
  {
    String payCode = expRow.getText(21);
    boolean isAdv = 
      (true
         & payCode != null & !payCode.equals("")
         & !(ADV_PAYCODES.indexOf(payCode) == -1));

    return isAdv;
  }

  // -----------------------------------------------------------------------------------------------------
  /**
   * Returns true if the expense entry is an advance credit.
   * @param expRow GRow current expense 
   * @return boolean <code>true</code> if an advance credit
   */
  public boolean isAdvCrdPayCode(GRow expRow)
  {
    String payCode = expRow.getText(0);
    boolean isAdv = 
      (true
         & payCode != null & !payCode.equals("")
         & !(ADV_CREDITCODES.indexOf(payCode) == -1));

    return isAdv;
  }


  // ---------------------------------------------------------------------------------------------------
  /**
   * Returns true if the advance key is among the posted advances.
   */
  public boolean isAdvPOSTed(String advKey)
  {
    boolean rtn = false;
    // Row 0 of grAccumADV is the ADVPOST section, which loadPrefillAdvances must have built.
    GRow posted = (GRow)grAccumADV.getRow(0);  // GRow with advances already posted
    GRow line = null;
    int loopLen = posted.count();
    
    for (int i = 0; i < loopLen; i++)
    {
      line = (GRow)posted.getRow(i);
      if (line.getText(1).equals(advKey))
        rtn = true;
    }
    return rtn;
  }

  // ---------------------------------------------------------------------------------------------------
  public GRow getProfileAccum()
  {
    return getProfileAccum(profile_);
  }
  public GRow getProfileAccum(GRow profile)
  {
    // The accumulator is kept in part 7 of the profile, under the row named ACCUM.
    return FeProfile.getPart(profile, 7).getRow("ACCUM");
  }
  // ---------------------------------------------------------------------------------------------------
  /**
   * Checks whether an item uses the pre-fill key; true if no key is given.
   */
  protected boolean checkAdvItemz(GRow expRow, GRow itemz, String prefillKey)
  {
    int size = 0;
    boolean rtn = true;
    
    String key = prefillKey;
    // With no pre-fill key, every item passes. With one, only a match among the items returns
    // true.
    if (!key.equals(""))
    {
      rtn = false;
      size = itemz.count();
      for (int i = 0; i < size; i++)
        if ((itemz.getRow(i)).getText( ADV_EXP_ADVKEY).equals(key)) return true;
    }
    
    return rtn;
  }


  // ------------------------------- getAdvListFE -------------------------------
  public GRow getAdvListFE(double days)
  {
    final boolean debugOn = false;  // set to true to enabled for debugging
    String profileUserId = profile_.getText(3);
    
    // Fully used advances posted before this many days ago are left out of the list. Equality is
    // exact, without rounding.
    double pastDate = G.today() - days;
    double expAmt = 0;
    int gotOne = 0;
    double amt = 0;
    String ref = "";
    String descr = "";
    String payType = "";
    String xferFromProfile = "";
    String refnum = "";
    String advDesc = "";
    String key = "";
    
    GRow postRow = null;
    GRow expRow = null;
    GRow xferRow = null;
    GRow items = null;
    GRow protoType = null;
    
    boolean xfrd = false;
    boolean gotXferItem = false;
 
    grAccumFE = new GRow();
    
    if (debugOn) System.out.println("----------------------------------------------------------------------");
    // BEGIN MAIN LOOP - One line appears in the Advances List Panel for each POST advance
    for (int i1 = 0; i1 < grAccumPOST.count(); i1++)
    {
      expAmt = 0;
      
      postRow = grAccumPOST.getRow(i1);
      if (debugOn) dumpLine(postRow);
      key = postRow.getText(1);
      amt = postRow.getNumber(4);
      payType = postRow.getText(8);
      GRow expFormRow = getEXPREFRow(postRow.getRow(9), 0);
      ref = postRow.getText(12);
      items = new GRow();
      
      // Column 29 holds the user the advance came from. Together with the current user id from
      // profile column 3, it marks advances received from another profile.
      xferFromProfile = postRow.getText(29);
      // advance transferred from another profile
      gotOne  = (!xferFromProfile.equals("")? 1 : 0) & (!xferFromProfile.equals(profileUserId) ? 1 : 0);
      
      // INNER LOOP for the expenses of the advance
      for (int i2 = 0; i2 < grAccumEXP.count(); i2++)
      {
        expRow = grAccumEXP.getRow(i2);
        if (expRow.getText(1).equals(key))
        {
          if (debugOn) dumpLine(expRow);
          expAmt += expRow.getNumber(5);
          items.addRow( (GRow)expRow.copy() );
        }
      }

      // INNER LOOP for Advances transferred out
      gotXferItem = false;
      for (int i2x = 0; i2x < grAccumXFER.count(); i2x++)
      {
        xferRow = grAccumXFER.getRow(i2x);
        if (xferRow.getText(1).equals(key))
        {
          if (debugOn) dumpLine(xferRow);
          gotXferItem = true;
          expAmt += xferRow.getNumber(5);
          protoType = (GRow)xferRow.copy();
          // Only the first ADVXFER line of an advance is counted and listed (see the break below),
          // flagged "Y" in column 34.
          protoType.setText(34, "Y");
          items.addRow( protoType );
          break;
        }
      }

      // INNER LOOP for Advances transferred
      xfrd = false;
      for (int i2xx = 0; i2xx < grAccumXFRD.count(); i2xx++)
      {
        xferRow = grAccumXFRD.getRow(i2xx);
        if (xferRow.getText(1).equals(key))
        {
          if (debugOn) dumpLine(xferRow);
          xfrd = true;
          expAmt += xferRow.getNumber(5);
          protoType = (GRow)xferRow.copy();
          // Only the first ADVXFERD line is counted, flagged "X" in column 34.
          protoType.setText(34, "X");
          items.addRow( protoType );
          break;
        }
      }

      
      // Old advances that are used up are not listed
      if (postRow.getDate(2) < pastDate &&  amt - expAmt == 0) continue;
      
      descr = expFormRow.getText(1);
      if (descr.equals("") )     
      {
        if (payType.equals("CADV")) descr = G.gs("ADV081");
        if (payType.equals("MADV")) descr = G.gs("ADV087"); 
        expFormRow.setText(1, descr);
      }

      refnum = expFormRow.getText(22);
      if (payType.equals("CADV") && !refnum.equals(""))
        refnum = " (" + refnum + ")";

      if (payType.equals("MADV") && !ref.equals(""))
        refnum = " (" + ref + ")";

      advDesc = descr + refnum;

      GRow objRow = (GRow)postRow.copy();
      setEXPREFRow(objRow, 0, (GRow)expFormRow.copy());
      objRow.setText(ADV_ADVDESC, advDesc); 
      objRow.setNumber(5, expAmt);
      objRow.setRow(ADV_EXPXFER, items);
      objRow.setNumber( ADV_AMTREMAIN, (amt - expAmt) );
      objRow.setText( ADV_NODEIND, "0");
      // The indicator is "Y" for an advance with a transfer out, "XT" for one with only
      // transferred-in lines, "XF" for one received from another profile without such lines, and
      // "Z" for all others.
      objRow.setText( ADV_XFRIND, !gotXferItem && !xfrd ? (gotOne != 0 ? "XF" : "Z") : (gotXferItem ? "Y" : "XT")); 
      grAccumFE.addRow(objRow);
      if (debugOn) System.out.println("----------------------------------------------------------------------");
    }
    
    return grAccumFE;
  }

  
  // ---------------------------------------------------------------------------------------------------
  protected GRow createAdvAccumXfer(GRow expRow)
  {
    // The transfer source profile must have been set by getHostEmpId before this is called.
    GRow rxferFromProfile = getXferFromProfile();
    GRow expForm = (GRow)expRow.getObject(8);  // advance row of the node
    GRow postXferRows = expForm.getRow( 35);
    GRow accumXfer = new GRow();
    GRow paytypes = (GRow)G.getList("SYS_PAY").copy();
    String mAdvCode = paytypes.findRow(0, "MADV").getText(1);
    String fromUserId = rxferFromProfile.getText(3);

    for (int i = 0; i < postXferRows.count(); i++)
    {
      GRow line = postXferRows.getRow(i);
      if (line.getText(0).equals("ADVXFER"))
      {
        GRow xferLine = (GRow)line.copy();
        // The advance's EXPREF is changed in place and set into every created line, so all of them
        // share it.
        GRow expRef = expForm.getRow(9);
        GRow expFormRow = getEXPREFRow(expRef, ADV_EXPREF_EXP);
        String descr = expFormRow.getText(1);
        expFormRow.setText(1, !descr.equals("")? descr : mAdvCode);
        expFormRow.setText(ADV_XFER_UID, fromUserId);
        setEXPREFRow(expRef, ADV_EXPREF_EXP, expFormRow);
        setEXPREFRow(expRef, ADV_EXPREF_PRO, createXferFromProfile(rxferFromProfile));
        xferLine.setText(ADV_TYPE, "ADVPOST");
        xferLine.setDate(ADV_DATE, G.today() );
        // The amount transferred (column 5 of the ADVXFER line) becomes both the native and home
        // amount of the new ADVPOST.
        xferLine.setNumber( ADV_AMT, line.getNumber(5));
        xferLine.setNumber( ADV_AMTHOME, line.getNumber(5));
        xferLine.setNumber( ADV_AMTUSED, 0 );
        xferLine.setRow(9, expRef);
        // START and the source user id in column 29 mark the line as a received advance for
        // getAdvListFE.
        xferLine.setText(26, "START");
        xferLine.setText( 29, fromUserId);
        accumXfer.addRow(xferLine);
      }
    }
    
    return accumXfer;
  }
  
  // ---------------------------------------------------------------------------------------------------
  protected GRow createXferFromProfile(GRow advRowXfer)
  {
    GRow row = new GRow(PRO_MAX);
    row.setText(PRO_FIRST, advRowXfer.getText(PRO_FIRST));  
    row.setText(PRO_MIDDLE, advRowXfer.getText(PRO_MIDDLE)); 
    row.setText(PRO_LAST, advRowXfer.getText(PRO_LAST));
    row.setText(PRO_USERID, advRowXfer.getText(PRO_USERID));
    row.setText(PRO_EMPNO, advRowXfer.getText(PRO_EMPNO));
    // Column 5 of a directory search result holds the country id. It is blanked here so it is not
    // carried as misc info.
    row.setText(PRO_UINFO, "");
    row.setDate(PRO_XFRDATE, G.today()) ;
            
    return row;
   }

  // ---------------------------------------------------------------------------------------------------
  protected String getHostEmpId(String txtTgtEmpId)
  {
    String crors = "";  

    host_ = G.getHost();

    String cty = G.vars.getText( "CTYID");
    String ccType = G.vars.getText("SYS@EMP");   
    String empIdLabel = G.vars.getText("SYS@DRF_EMPNO");
    if (empIdLabel.length() == 0)
      empIdLabel = G.vars.getText("SYS@EMPNO");

    // Precheck that is not own self
    if (G.data.getRow("USER").getText(1).equalsIgnoreCase(txtTgtEmpId) 
            && cty.equals(G.vars.getText( "CTYID")) )                
    {
      crors = "ERROR^You can not process your own forms.";
      return crors;
    }
    
    // The field order matches PRO_FIRST to PRO_EMPNO, with the country id at index 5, which
    // createXferFromProfile and the country filter rely on.
    String[] businStg = new String[] { "firstname", "middleinit", "lastname", "userid", "empno", "ctyid" };
    // At most 50 matches are requested for the employee number. A nonzero status is reported as an
    // error.
    int itba = host_.dirSearch("empno", txtTgtEmpId, 50, businStg);  

    if (itba != 0)
      crors = "ERROR^" + host_.getText();
    else
    {
      grXferFromProf = (GRow)host_.getResult("rows");
      int userCount = grXferFromProf.count();
      if (userCount > 0)
      {
        // keep only the employees of the same country
        for (int c = userCount -1; c >= 0; c--)
        {
          // Matches from other countries are deleted from the end, so that indexes stay valid.
          if (! (grXferFromProf.getRow(c).getText(5)).equals( cty) )
            grXferFromProf.delete(c);
        }
        userCount = grXferFromProf.count();  // again
      }

      if ( userCount == 0)
      {
        String[] arg = new String[] { ccType, empIdLabel, txtTgtEmpId };
        crors = "ERROR^" + G.gss_( "NEF", arg);
      }
      else
        {
      	// The field changes from the result list to its first row. The method returns either
      	// "ERROR^" plus a message, or that row's user id.
      	grXferFromProf = (GRow)grXferFromProf.getRow(0);
      	crors = (String)grXferFromProf.getText(3);
        }
      
    }
    return crors;
  }
  
  // ---------------------------------------------------------------------------------------------------
  protected GRow getXferFromProfile()
  {
    return  grXferFromProf;
  }

  // ---------------------------------------------------------------------------------------------------
  protected double getViewDays()
  {
    return viewDays_;
  }
  
  // ---------------------------------------------------------------------------------------------------
  protected boolean[] getCCPD(boolean[] ccpd)
  {
    // The array must hold at least five elements. Only index 3 is set to true.
    ccpd[0] = false;
    ccpd[1] = false;
    ccpd[2] = false;
    ccpd[3] = true;
    ccpd[4] = false;
    return ccpd;
  }
  
  // ---------------------------------------------------------------------------------------------------
  protected String getXferToId(GRow exp)
  {
    GRow expForm = (GRow)exp.getObject(8);
    GRow items = expForm.getRow(35);
    GRow item = null;
    String toId = "";
    
    for (int i = 0; i < items.count(); i++)
    {
      item = items.getRow(i);
      if (item.getText(0).equals("ADVXFER"))
        toId = getEXPREFRow(item.getRow(9), 1).getText(3);
    }
    
    // When several ADVXFER lines exist, the last one decides. The id is the user id of its EXPREF
    // profile row.
    return toId;
  }
  
  // ---------------------------------------------------------------------------------------------------
  protected int setHostAccum(String profile, String objId, GRow accum)
  {
    int sod = 0;  
    host_ = G.getHost();

    int stat = host_.setAccum(profile, accum );
    if (stat == 0)
    {
      // A successful upload is followed by reloading the target accumulator as a transfer. This
      // replaces the open advances and accumulator sections with the target's.
      sod = getHostAccum( objId, true);
    }
    else
    {
      hostString_ = host_.getText();    
    }
    // stat is 0 whenever sod is set, so a nonzero result is either the upload status or the reload
    // status.
    return stat + sod;
  }
  
  // ---------------------------------------------------------------------------------------------------
  protected int getHostAccum()
  {
    return getHostAccum("", false);  
  }
  // ---------------------------------------------------------------------------------------------------
  protected int getHostAccum(String hAccum, boolean destEmpNo)
  {
    int stat = 0 ;
    host_ = G.getHost();
    GRow accum = null;
    
    // With destEmpNo set, hAccum is the user id to fetch. Otherwise the current profile's user id
    // is used.
    String profileUserId = destEmpNo? hAccum : profile_.getText(3);
    
    if ((stat = host_.getAccum( profileUserId, null)) == 0)
    {
      accum = (GRow)host_.getResult();
       
      if ( !destEmpNo )  FeProfile.setAccum(profile_, accum);  // only the accum of the current profile is stored
      // A successful download with no open advances still returns -1 with its own message.
      if (loadPrefillAdvances(accum, destEmpNo) == 0) 
      {
        stat = -1;
        hostString_ = "No Advance Data found";
      }
    }
    else
    {
      hostString_ = host_.getText(); 
    }
    return stat;
  } 
  
  // ---------------------------------------------------------------------------------------------------
  protected String getHostString()
  {
    return hostString_;
  }
    
  public boolean isUser(int usr)
  {
    return (GUtil.getUWho() & usr) > 0;
  }
  

  // ---------------------------------------------------------------------------------------------------
  /**
   * Returns whether an item has to be forced to be itemized because the expense amount
   * exceeds the remaining amount of the advance.
   * @param aexp expense amount 
   * @param advKey advance reference
   * @return <code>true</code> the item must be forced
   */
  protected boolean forceItemize(double aexp, String advKey)
  {
    boolean force = false;
    GRow advLine = null;
    
    if (advKey != null && !advKey.equals(""))
    {
      advLine = TccBase.adv.findAdvKey(advKey);
      if ( advLine != null)
      {
        if (advLine.count() == 1)  
        {
          advLine = (advLine.getRow(0));
          // The amount is compared by absolute value. For example, -120.00 against 100.00
          // remaining forces itemizing.
          if (Math.abs(aexp) > advLine.getNumber( ADV_AMTREMAIN))     
            force = true;
        }
      }
    }
    return force;
  }
   
  // ---------------------------------------------------------------------------------------------------
  protected void loadCountries()
  {
  	countries_ = G.exr.getContents();
  }
  
  // ---------------------------------------------------------------------------------------------------
  protected GVector getCountries()
  {
  	return countries_;
  }
  
  // ---------------------------------------------------------------------------------------------------
  protected String getCty(String cty)
  {
  	GExr exr = null;
  	String c = "";
  	int s = countries_.size();
  	
  	for (int i = 0; i < s; i++)
  	{
  		exr = (GExr)countries_.elementAt(i);
  		if (exr.getCountryISO().equals(cty)) 
  		{
  			c = exr.getCountry();
  			break;
  		}
  	}
  	
  	return c;
  }
  
  // ---------------------------------------------------------------------------------------------------
  protected void setItemzData(GRow itmStackRow, GRow thItem, GRow thItemSave)
  {
    GRow r = G.data.getRow("EXP");
    // Index of the itemized row in EXP, read by getAdvUsed. -1 means the row is not on the form.
    stackRowIdx_ = r.findRowEqual( itmStackRow);
    
    itmStackRow_ = itmStackRow;
    theItemRow_ = thItem;
    theItemSave_ = thItemSave;
  }
  
  // ---------------------------------------------------------------------------------------------------
  protected void setAdvCopy(boolean onOff)
  {
    advCopy_ = onOff? (GRow)(G.data.getRow("ADVMOD").copy()) : null;
  }
  
  protected GRow getAdvMod()
  {
    return getAdvMod(false);
  }
  protected GRow getAdvMod(boolean copy )
  {
    // The copy exists only between setAdvCopy(true) and setAdvCopy(false). Otherwise copy returns
    // null.
    return copy? advCopy_ : G.data.getRow("ADVMOD");
  }
  
  protected void setOldAdvApplied(boolean onOff)
  {
    oldAdvApplied_ = onOff;
  }
  protected boolean isOldAdvApplied()
  {
    return oldAdvApplied_;
  }


          /////////////////////////////////////////////////////////////////////
          /////////////////  --------------- DUMPS ----------------////////////
          /////////////////////////////////////////////////////////////////////
  // ---------------------------------------------------------------------------------------------------
  protected void dumpRows(GRow rows)
  {
    dumpRows(rows, "");
  }
  protected void dumpRows(GRow rows, String tag)
  {
    GRow z = null; 
    String advType = " ";
    String advKey = " ";
    String advDate = " ";
    String advAmt = " ";
    String advUsed = " ";
    String advPre = " ";
    String advUser = " ";
    String advXfered = " ";
    String advRef = " ";



    System.out.println( "---" + tag + "------------------------------------------");

    for (int xx = 0; xx < rows.count(); xx++)
    {
       z = rows.getRow(xx);
       advType     = z.getText( ADV_TYPE);
       advKey      = z.getText(1);
       advDate     = WCDate.format(z.getNumber(2), 2, '/');
       advAmt      = z.getText(3);
       advUsed     = z.getText( 4);
       advPre      = z.getText( 5);
       advXfered   = z.getText( 32);
       advUser     = z.getText( 29);
       advRef      = z.getText( 26);
       System.out.println(  WCUtil.padRight(advType, 6, ' ') + " "
                  + advKey + " "
                  + advDate + " "
                  + advAmt + " "
                  + advUsed + " "
                  + advPre + " "
                  + advXfered + " " 
                  + advUser + " "
                  + advRef);
    }
  }

  // ---------------------------------------------------------------------------------------------------
  protected void dumpLine(GRow row)
  {
    String advType     = row.getText( ADV_TYPE);
    String exp         = row.getText( ADV_CODE);
    String advDate     = WCDate.format(row.getNumber(2), 2, '/');
    String advAmt      = row.getText(3);
    String advUsed     = row.getText( 4);
    String advRemain   = row.getText( 32);
    String preKey      = row.getText( ADV_CURCODE);
    String advPre      = row.getText( ADV_CURRENCY);
    String advXfered   = row.getText( ADV_EXRATE);
    String advKey      = row.getText(1);
    String advMemo     = row.getText( 26);

    System.out.println(   advType
                + " " + exp
                + " " + advDate
                + " " + advAmt
                + " " + advUsed
                + " " + advRemain
                + " " + preKey
                + " " + advPre
                + " " + advXfered
                + " " + advKey
                + " " + advMemo);
  }
  

  
}
