package exc.tea;

import exc.client.GHost;
import exc.com.GRow;
import exc.com.GUtil;
import exc.com.GVector;
import exc.com.GXDNumber;
import exc.com.WCDate;
import exc.com.WCUtil;
import exc.fe.FeProfile;
import exc.gx.G;
import exc.gx.GExr;
import exc.gx.GList;

import java.awt.Color;

public class TccAdvMon  {
  // GRow row contents
  protected static final int ADV_TYPE   = 0 ;
  protected static final int ADV_KEY    = 1 ;
  protected static final int ADV_DATE   = 2 ;
  protected static final int ADV_AMT    = 3 ;
  protected static final int ADV_AMTHOME= 4 ;
  protected static final int ADV_AMTUSED= 5 ;
  protected static final int ADV_EXRATE = 6 ;
  protected static final int ADV_OPENNUM1=7 ;
  protected static final int ADV_CODE   = 8 ;
  protected static final int ADV_EXPREF = 9 ;
  protected static final int ADV_EXPREF_EXP = 0 ;
  protected static final int ADV_EXPREF_PRO = 1 ;
  protected static final int PRO_FIRST     = 0 ;
  protected static final int PRO_MIDDLE    = 1 ;
  protected static final int PRO_LAST      = 2 ;
  protected static final int PRO_USERID    = 3 ;
  protected static final int PRO_EMPNO     = 4 ;
  protected static final int PRO_UINFO     = 5 ;
  protected static final int PRO_XFRDATE   = 6 ;
  protected static final int PRO_MAX       = 7 ; // number of elements in profile
  protected static final int ADV_CURCODE    = 10 ;
  protected static final int ADV_CURRENCY   = 11 ;
  protected static final int ADV_REFNUM     = 12 ;
  protected static final int ADV_OPENTEXT1  = 13 ;
  protected static final int ADV_OPENTEXT2  = 14 ;
  protected static final int ADV_OPENTEXT3  = 15 ;
  protected static final int ADV_OPENTEXT4  = 16 ;
  protected static final int ADV_OPENTEXT5  = 17 ;
  protected static final int ADV_OPENTEXT6  = 18 ;
  protected static final int ADV_OPENNUM2   = 19 ;
  protected static final int ADV_OPENNUM3   = 20 ;
  protected static final int ADV_OPENNUM4   = 21 ;
  protected static final int ADV_OPENNUM5   = 22 ;
  protected static final int ADV_OPENNUM6   = 23 ;
  protected static final int ADV_OPENDATE1  = 24 ;
  protected static final int ADV_OPENDATE2  = 25 ;
  protected static final int ADV_RPTKEY     = 26 ;
  protected static final int ADV_LAST_USER  = 27 ;
  protected static final int ADV_LAST_UPDATE= 28 ;
  protected static final int ADV_XFER_USERID= 29 ;
  protected static final int ADV_PREFILL_LOCK=30 ;
  protected static final int ADV_AMTUSEDPRIOR=31 ;
  protected static final int ADV_AMTREMAIN  = 32 ;
  protected static final int ADV_NODEIND    = 33 ;
  protected static final int ADV_PAYIND     = 34 ;
  protected static final int ADV_XFRIND     = 34 ;
  protected static final int ADV_EXPXFER    = 35 ;
  protected static final int ADV_ADVDESC    = 36 ;
  protected static final int ADV_REPORTKEYS = 37 ;
  protected static final int ADV_MAXELEMENTS= 38 ;
  // EXP dr row values for applied advances
  protected static final int ADV_EXP_CCNUM    =83 ;
  protected static final int ADV_EXP_PFKEY    =15 ;
  protected static final int ADV_EXP_ADVKEY   =115 ;
  // Advance entry dr row values for FE entry
  protected static final int ADV_ADD_EXPCODE  =0 ;   // "ADVPOST"
  protected static final int ADV_ADD_DESCR    =1 ;   // advance description (fe_desc)
  protected static final int ADV_ADD_DATE     =2 ;
  protected static final int ADV_ADD_AMT      =3 ;   // advance amount
  protected static final int ADV_ADD_AMTHOME  =4 ;
  protected static final int ADV_ADD_PFKEY    =15;
  protected static final int ADV_ADD_CURCODE  =25;   // "ADVCURCD"
  protected static final int ADV_ADD_CURRENCY =26;   // "ADVCUR"
  protected static final int ADV_ADD_EXRATE   =27;   // "ADVEXRT"
  protected static final int ADV_ADD_REFNUM   =74;
  // XFER values for "where from" and "to" profiles
  protected static final int ADV_XFER_DESCR   =1 ;
  protected static final int ADV_XFER_UID     =65 ;
  protected static final int ADV_XFER_PROFILE =66 ;
  //
  protected static final int ADV_CRD_ADVKEY   =74 ;   // credit entry key for ADVCRD
  // node / object booleans
  protected static final int NODE_SELECTED=0;
  protected static final int NODE_DATE    =1;
  protected static final int NODE_DESCR   =2;
  protected static final int NODE_AMT     =3;
  protected static final int NODE_AMTHOME =4;
  protected static final int NODE_AMTUSED =5;
  protected static final int NODE_AMTREMAIN=6;
  protected static final int NODE_LEVEL   =7;
  protected static final int NODE_OBJECT  =8;
  protected static final int NODE_PAYIND  =9;
  protected static final int NODE_XFRIND  =9;
  protected static final int NODE_ADVKEY  =10;
  protected static final int NODE_NODES   =11;
  // list elements
  protected static final int LIST_DATE   =0;
  protected static final int LIST_DESC   =1;
  protected static final int LIST_AMT    =2;
  protected static final int LIST_AMTH   =3;
  protected static final int LIST_USED   =4;
  protected static final int LIST_REMAIN =5;
  protected static final int LIST_SEL    =6;
  protected static final int LIST_ADVKEY =7;
  protected static final int LIST_MAX    =8;
  protected static int stackRowIdx_ = -1 ;
  // Constants
  protected static final String ADV_PAYCODES = "/CADV/MADV/PADV/" ;
  protected static final String ADV_CREDITCODES="/ADVCRD/" ;
  protected static final String ADV_CLRCRD="/ADVCRD/ADVCLR/"; // array of credit/clear credit codes
  // accum GRows
  private GRow grAccum=null ; // accum totals
  private GRow grAccumFE=null ; // accum totals
  private GRow grAccumADV=null ; // accum totals
  private GRow grAccumPOST = null ; // posted ADVs from backend ONLY
  private GRow grAccumEXP = null ; // applied ADVs from backend ONLY
  private GRow grAccumXFER = null ; // transfered ADVs from backend ONLY
  private GRow grAccumXFRD = null ; // transfered ADVs TO this user ONLY
  private GRow grXferFromProf=null ; // Accum info for From profile
  //
  private GRow grExp = null ; // The exp GRow
  private static GRow advMOD  = null ; // dr advance mods/postings for TccExp
  private static GRow advRow_ = null ; // dr advance accumulation for TccExp
  private static GRow advForm_ = null ; // dr advance form when data entry done
  private GRow advLine = null ; // the dr for one advance
  private static GRow advCopy_=null ;
  private static GRow itmStackRow_ = null ; // the exp dr being itemized
  private static GRow theItemRow_  = null ;
  private static GRow theItemSave_ = null ;
  //
  private static GRow profile_ = null ; // the profile passed in
  //
  private boolean oldAdvApplied_=false ;
  private boolean convert=false ;
  private GHost host_=null ;
  private String hostString_="" ;
  private GVector countries_=null ;
  private double viewDays_=90;
  private double listDate_=90;
  private static final Object[][] lineColor = {
    { "0",Color.black.darker()      }, // un-received none need color
    { "1",Color.blue.darker()       }, // Advance PostedId row color
    { "2",Color.green.darker().darker() }, // Advance Posted date row color
    { "3",Color.green.darker().darker() }, // Advance Availabel date row color
    { "4",Color.red.darker()     }, // Advance applied row color
    { "5",Color.black.darker()   }, // Advance remaining bal color
    { "6",Color.black.darker()      }, // Advance transfered color
    };
  private static Color[] sa = new Color[lineColor.length];
  private String[] teas = {"exc.tea.TccExpense","exc.tea.TccExpense1","exc.tea.TccExpense2"};

  public TccAdvMon(boolean c,GRow profile) {
    profile_ = profile ;
    convert = c;
    advRow_ = new GRow(ADV_MAXELEMENTS);
    loadPrefillAdvances() ;
    loadCountries();
    viewDays_ = G.vars.getNumber("D:ADVVIEW");
    viewDays_ = viewDays_==0 ? 90 : viewDays_ ;
  }
  // FE method
  /**
   * Load grAccumADV GRots with posted advances
   * Load advRow_ with advance summary used by FE
   */
  private int loadPrefillAdvances() {
    return loadPrefillAdvances(null,false);
  }
  /**
   * Load grAccumADV GRots with posted advances
   * Load advRow_ with advance summary used by FE
   * NOTE: grAccum is sorted by KEY ascending
   */
  private int loadPrefillAdvances(GRow xfrAccum,boolean xfr) {
    boolean debug=false;
    boolean gotCA=false ;
    advRow_ = new GRow(ADV_MAXELEMENTS);
    int r=0,x=0,y=0,z=0 ;
    double used=0,total=0,remain=0 ;
    String aKey="",rKeys="",aDesc="";
    GRow wrkRow1=null,wrkRow2=null,wrkRow3=null,wrkRow4=null ;
    GRow pay = (GRow)G.getList("SYS_PAY").copy();
    String cadvTxt = pay.findRow(0,"CADV").getText(1) ;
    String madvTxt = pay.findRow(0,"MADV").getText(1) ;
    GExr exr = G.exr.getPCurrency() ;
    int homedec_ = exr.getDecimal() ;
    grAccum = xfr ? xfrAccum : getProfileAccum();
    // sort data by key
    try { grAccum.sort(ADV_KEY,true) ; }
    catch(Exception e) { grAccum.deleteAll();throw new RuntimeException("Corrupted data - ACCUM GRow: "+e.getMessage()) ; }
    if(debug) dumpRows(grAccum,"grAccum loadPrefillAdvances");
    //
    grAccumPOST  = getAccumType(grAccum,"ADVPOST");  grAccumPOST.setName("ADVPOST");
    grAccumEXP   = getAccumType(grAccum,"ADVEXP");   grAccumEXP.setName("ADVEXP");
    grAccumXFER  = getAccumType(grAccum,"ADVXFER");  grAccumXFER.setName("ADVXFER");
    grAccumXFRD  = getAccumType(grAccum,"ADVXFERD"); grAccumXFRD.setName("ADVXFRD");
    grAccumADV   = new GRow("ADVANCES",3);
    grAccumADV.addRow(grAccumPOST);
    grAccumADV.addRow(grAccumEXP);
    grAccumADV.addRow(grAccumXFER);
    // calc amount available  - Just check for total 
    for(x=0;x<grAccumPOST.count();x++) {
      rKeys="";     gotCA=false;
      used=0.0d ;
      wrkRow1 = grAccumPOST.getRow(x) ;
      // MADV posts start with nothing used; only matching ADVEXP, ADVXFER and ADVXFERD rows below
      // add to used, and the gotCA reset that follows leaves used at zero.
      gotCA =  wrkRow1.getText( ADV_CODE ).equals("MADV") ;
      aKey = wrkRow1.getText(ADV_KEY) ;
      total = wrkRow1.getNumber(ADV_AMTHOME) ;
      rKeys = wrkRow1.getText(ADV_RPTKEY)+"~" ;
      // cash advances as expense as well
      if(gotCA) used=0.0d ;
      // check for credit advance uses
      for(y=0;y<grAccumEXP.count();y++) {
        wrkRow2 = grAccumEXP.getRow(y) ;
        if(wrkRow2.getText(ADV_KEY).equals(aKey)) {
          used += wrkRow2.getNumber(ADV_AMTUSED) ;
          rKeys = rKeys + wrkRow2.getText(ADV_RPTKEY)+"~" ;
        }
      }
      // check for transfer uses
      for(z=0;z<grAccumXFER.count();z++) {
        wrkRow2 = grAccumXFER.getRow(z) ;
        if(wrkRow2.getText(ADV_KEY).equals(aKey)) {
          used += wrkRow2.getNumber(ADV_AMTUSED) ;
          rKeys = rKeys + wrkRow2.getText(ADV_RPTKEY)+"~" ;
        }
      }
      // check for transfer uses
      for(z=0;z<grAccumXFRD.count();z++) {
        wrkRow2 = grAccumXFRD.getRow(z) ;
        if(wrkRow2.getText(ADV_KEY).equals(aKey)) {
          used += wrkRow2.getNumber(ADV_AMTUSED) ;
          rKeys = rKeys + wrkRow2.getText(ADV_RPTKEY)+"~" ;
        }
      }
      // no need to add this advance if it's completely used up
      total = GUtil.round( total , homedec_ ) ;
      used  = GUtil.round( used , homedec_ ) ;
      if(total - used != 0 ){
        // rKeys ends with "~" after each key appended; dropping the last character turns "R1~R2~"
        // into "R1~R2". A single "~" is left as is because r is 0.
        rKeys=rKeys.trim();
        r = rKeys.length()-1 ;
        if(r > 0) rKeys = rKeys.substring(0,r) ;
        //
        wrkRow3 = (GRow)wrkRow1.copy() ;
        wrkRow4 = getEXPREFRow(wrkRow3.getRow(ADV_EXPREF),ADV_EXPREF_EXP) ;
        aDesc = wrkRow4.getText(ADV_ADD_DESCR) ;
        // An empty description falls back to the SYS_PAY text, MADV text for MADV rows and CADV
        // text for all others.
        aDesc = !aDesc.equals("") ? aDesc : gotCA ? madvTxt : cadvTxt ;
        wrkRow4.setText(ADV_ADD_DESCR,aDesc) ; 
        wrkRow3.setNumber(ADV_AMTUSED,0);
        wrkRow3.setNumber(ADV_AMTREMAIN,total - used);
        wrkRow3.setNumber(ADV_AMTUSEDPRIOR,used);
        // Rows copied into advRow_ are retyped ADVEXP, so getAdvRow and loadAdvAccum treat them as
        // applied balances and not as new postings.
        wrkRow3.setText(ADV_TYPE,"ADVEXP") ;   // change type from ADVPOST to make available as ADVEXP when done in FE
        wrkRow3.setText(ADV_NODEIND,"0") ;
        wrkRow3.setText(ADV_PAYIND,"Y") ; // we can pay with all ADV
        wrkRow3.setText(ADV_RPTKEY,"") ;       // clear out POST report key
        wrkRow3.setText(ADV_REPORTKEYS,rKeys) ;
        wrkRow3.setText(ADV_ADVDESC,aDesc) ;
        advRow_.addRow(wrkRow3);
      }
    }
    if(debug) dumpRows(advRow_,"advRow_ loadPrefillAdvances");
    return advRow_.count();
  }
  /**
   * add a new dr advance row
   * @param drAdv    - dr advance from creation
   * @param type     - the advance type to set
   */
  protected String addAdv(GRow drAdv,String type) throws Exception {
    advMOD = getAdvMod();
    GRow wrkRow   = (GRow)drAdv.copy();
    GRow wrkRow2  = null ; 
    GRow drAdvExp = null ;
    GRow drAdvLine= null ;
    GRow drExp    = getEXPREFRow(drAdv.getRow(ADV_EXPREF),ADV_EXPREF_EXP) ;
    String key    = wrkRow.getText(ADV_KEY);
    String desc   = drExp.getText(ADV_ADD_DESCR);
    String pKey   = drExp.getText(ADV_EXP_PFKEY) ;
    String aKey   = drExp.getText(ADV_ADD_EXPCODE)+GUtil.format(System.currentTimeMillis(),0);
    //
    key = !pKey.equals("") ? key : aKey ;
    // check for duplicate advKeys
    for(int a=advRow_.count()-1; a >= 0 ; a--){
      drAdvExp = advRow_.getRow(a) ;
      aKey = drAdvExp.getText(ADV_KEY) ;
      if(aKey.equals(key)) {
        return "" ;
      }
    }
    // on array OK set it
    wrkRow.setText(ADV_TYPE,type);
    wrkRow.setText(ADV_KEY, key);
    wrkRow.setText(ADV_NODEIND,"0");
    wrkRow.setText(ADV_PAYIND,"Y");
    wrkRow.setText(ADV_ADVDESC, desc);
    // add row to advances
    advMOD.addRow(wrkRow);
    TeaStart.setAdvButton();
    return key ;
  }
  /**
   * called after FE form complete
   * @return GRow   - advMon with mods
   */
  public GRow getAdvRow(GRow advMod) {
    boolean debug=false;
    // A null mod list returns the prefill summary itself, not a copy.
    if(advMod==null) return advRow_ ;
    advForm_ = (GRow) advMod.copy();
    GRow wrkRow = new GRow() ;
    GRow wrkRow1=null,wrkRow2=null ;
    String mType="",mKey="",aKey="";
    boolean gotIt=false ;
    int formCount=advForm_.count();
    if(debug){
      dumpRows(advRow_,"-------- advRow_  Start ------------ getAdvRow");
      dumpRows(advForm_,"-------- advForm_ Start ----------- getAdvRow");
      System.out.println("--------------------------");
    }
    // since we not allowing advance edits only need to look for additions into the accum dr advRow_
    for(int m=0;m < advRow_.count() ;m++) {
      wrkRow1 = advRow_.getRow(m);
      aKey=wrkRow1.getText(ADV_KEY);
      gotIt=false;
      for(int a=0;a<formCount;a++) {
        wrkRow2 = advForm_.getRow(a);
        mKey = wrkRow2.getText(ADV_KEY);
        mType= wrkRow2.getText(ADV_TYPE);
        if(debug) System.out.println(aKey+" - "+mKey);
        if( aKey.equals(mKey) ) {
          if(debug) System.out.println("--------------------------");
          gotIt=true ;
          // this section is only needed for old prefill cadv,madv and createAdvAccum/createAdvAccumXfer
          if((mKey.startsWith("MADV") || mKey.startsWith("ADVMOD")) && mType.equals("ADVPOST") ) {
            if(debug) System.out.println(mKey+" Changing ADV_TYPE from ADVPOST to ADVEXP");
            if(debug) System.out.println("--------------------------");
            wrkRow2.setText(ADV_TYPE,"ADVEXP") ;
          }
          break ;
        }// not the one
      }	// form end
      if(!gotIt) {  // not modded or added
        advForm_.addRow(wrkRow1);
        if(debug) {
          System.out.println("--------------------------");
          System.out.println(aKey+" - "+mKey+" <-----");
          System.out.println();
          dumpRows(advForm_,"-------- advForm_ !gotIt ----------- getAdvRow");
        }
      }
    } // advRow end
    if(debug) dumpRows(advForm_,"-------- advForm_ alldone ----------- getAdvRow");
    return advForm_ ;
  }
  /**
   * NOTE: Load Advances
   * Use the EXP rows to add ADVXFER entries to the accum
   */
  protected GRow loadAdvAccum() {
    boolean debug = false ;
    advMOD = getAdvMod();
    grExp = G.data.getRow("EXP");
    GRow loadRow = new GRow() ;
    GRow wrkProf=null,wrkRow=null,wrkRowz=null,wrkRow1=null,wrkRow2=null,wrkRow3=null,wrkRow4=null  ;
    String type="",xferTo="";
    double amtUsed=0,amtDiff=0,amtExp=0;
    int decs=0 ;
    if(debug) dumpRows(advMOD,"--> advMOD");
    for(int a=0; a < advMOD.count() ; a++) {
      wrkRow1  = (GRow)advMOD.getRow(a).copy();
      type = wrkRow1.getText(ADV_TYPE);
      amtUsed  = wrkRow1.getNumber(ADV_AMTUSED);
      // Applied advances are kept only when something was used; unused ADVEXP rows are dropped
      // from the load.
      if( type.equals("ADVEXP") && amtUsed != 0 ) { // advance applied
        wrkRow1.setDate(ADV_DATE,G.today());
        loadRow.addRow(wrkRow1) ; // exp advances
      } else if( type.equals("ADVPOST") ) {
        wrkRow2 = (GRow)wrkRow1.copy(); // to be used to create an ADVPOST entry for the report
        wrkRow3 = getEXPREFRow(wrkRow2.getRow(ADV_EXPREF),ADV_EXPREF_EXP);
        wrkRow2.setNumber(ADV_AMTUSED,0) ;             // reset the accum and remaining
        wrkRow2.setNumber(ADV_AMTREMAIN,0) ;
        // Each new posting is reset to zero used and remaining and tagged "START" as its report
        // key.
        wrkRow2.setText(ADV_RPTKEY,"START");
        // MADV postings get an empty prefill lock; all others are locked to their profile key.
        wrkRow2.setText(ADV_PREFILL_LOCK,wrkRow2.getText(ADV_CODE).equals("MADV") ? "" : wrkRow3.getText(ADV_EXP_PFKEY)); // if mADV we don't lock
        loadRow.addRow(wrkRow2) ;            // this advance posting
        // A posting already partly used in this form also gets an ADVEXP copy, so ADVXFR entries
        // below can find and split it.
        if(amtUsed> 0) {
          wrkRow1.setText(ADV_TYPE,"ADVEXP");
          wrkRow1.setDate(ADV_DATE,G.today());
          loadRow.addRow(wrkRow1) ;            // exp advances - so it can be applied to Exp for ADVXFER
        }
      }
    } // advMOD
    if(debug)  dumpRows(loadRow,"--> loadRow - before looking for Advance Transfers");
    // Let's look for transfers way down in the EXP entries
    for(int e=0 ; e < grExp.count() ; e++) {
      wrkRow1 = grExp.getRow(e) ;
      // Each ADVXFR expense moves part or all of the matching ADVEXP amounts to another user.
      if( wrkRow1.getText(ADV_ADD_EXPCODE).equals("ADVXFR") ) {
        GXDNumber nn = grExp.number(ADV_ADD_AMTHOME);
        decs=nn.getDecimal(); 
        amtExp = wrkRow1.getNumber(ADV_ADD_AMTHOME);
        xferTo = wrkRow1.getText(ADV_XFER_UID);
        wrkProf = wrkRow1.getRow(ADV_XFER_PROFILE) ;
        wrkProf.setDate(PRO_XFRDATE,G.today());
        wrkRow2= loadRow.findRows(ADV_KEY,wrkRow1.getText(ADV_EXP_ADVKEY)) ;
        for(int t=0 ; t < wrkRow2.count() ; t++ ) {
          wrkRow3 = wrkRow2.getRow(t);
          if( !wrkRow3.getText(ADV_TYPE).equals("ADVPOST") ) {
            amtUsed = wrkRow3.getNumber(ADV_AMTUSED);
            // amtDiff is what stays applied here after the transfer. With 100 used and 40
            // transferred it is 60: the ADVEXP keeps 60, and a new ADVXFER row carries 40 with
            // ADV_AMTREMAIN holding 40 on the way.
            amtDiff = GUtil.round(amtUsed - amtExp,decs);
            wrkRowz = new GRow();
            if( amtDiff > 0 ) {
              wrkRow3.setNumber(ADV_AMTUSED,amtDiff);
              wrkRow3.setNumber(ADV_AMTREMAIN,amtExp);  // we still need to knnow how much was put into the other budget
              if(debug) dumpRows(loadRow,"--> after adjusting ADVEXP") ;
              wrkRow4 = (GRow)wrkRow3.copy() ;          // new ADVXFER entry
              wrkRow4.setText(ADV_TYPE,"ADVXFER");      // up the vhain this is what the backed uses to identify
              wrkRow4.setDate(ADV_DATE,G.today());      // change the date for advance calcs
              // The transferred amount is taken from ADV_AMTREMAIN, which was set to amtExp just
              // above; that is why the remaining field is set before this copy.
              wrkRow4.setNumber(ADV_AMTUSED,wrkRow3.getNumber(ADV_AMTREMAIN));
              wrkRow4.setNumber(ADV_AMTREMAIN,0);       // reset remaining
              wrkRow4.setText(ADV_XFER_USERID,xferTo);  // this is we need the to id
              wrkRowz = new GRow();
              setEXPREFRow(wrkRowz,ADV_EXPREF_EXP,(GRow)wrkRow3.copy());
              setEXPREFRow(wrkRowz,ADV_EXPREF_PRO,wrkProf);       // inject profile of the receiver
              wrkRow4.setRow(ADV_EXPREF,wrkRowz);
              loadRow.addRow(wrkRow4) ;
              if(debug) dumpRows(loadRow,"--> after adding ADVXFER") ;
            } else {  // > 0
              wrkRowz = wrkRow3.getRow(ADV_EXPREF) ;                // in this case the ADVEXP is totally transfered
              wrkRow3.setText(ADV_TYPE,"ADVXFER") ;              // up the vhain this is what the backed uses to identify
              wrkRow3.setDate(ADV_DATE,G.today());            // new date for advance calcs
              wrkRow3.setText(ADV_XFER_USERID,xferTo);        // this is we need the to id
              setEXPREFRow(wrkRowz,ADV_EXPREF_PRO,wrkProf);   // inject profile of the receiver
              if(debug) dumpRows(loadRow,"--> after changing and ADVEXP to ADVXFER") ;
            }
          }
        }
      }
    }
    if(debug)  dumpRows(loadRow,"--> loadAdvAccum - done");
    return loadRow ;
  }
  /**
   * get the expref row
   * @return GRow   - the requested expref row
   */
  public GRow getEXPREFRow(GRow advRow,int rowNum) {
    return advRow.getRow(rowNum);
  }
  /**
   * set the expretf row
   * @param advRow
   * @param rowNum
   * @param drRow
   */
  public void setEXPREFRow(GRow advRow,int rowNum,GRow drRow) {
    // The profile always sits in slot 1; the old one is deleted before the new one is set. This
    // relies on ADV_EXPREF_PRO being 1.
    if(rowNum == ADV_EXPREF_PRO && advRow.count() >  1 ) advRow.delete(1) ; // delete the profile row
    advRow.setRow(rowNum,drRow);
  }
  /**
   * get the accum rows of one type, sorted by date
   * @param accumRow
   * @param type
   */
  private GRow getAccumType(GRow accumRow,String type) {
    GRow wrkRow = new GRow() ;
    GRow accRow=null ;
    for(int i=0;i<accumRow.count(); i++) {
      accRow = accumRow.getRow(i);
      if( accRow.getText(0).equals(type) ) wrkRow.addRow(accRow); 
    }
    // Column 2 is ADV_DATE, so the rows come back oldest first.
    wrkRow.sort(2,true) ;
    return wrkRow ;
  }
  //----------------- create an ADVPOST row in ADVMOD -----------------
  //
  /**
   * add a new dr advance row
   * @param drExp    - dr ECR from creation
   */
  protected String addAdvExp(GRow drExp) throws Exception {
    advMOD = getAdvMod() ;
    GRow wrkRowz=null,drAdvExp=null,drAdvLine=null ;
    String drPFKey = "" ;
    GRow pay = (GRow)G.getList("SYS_PAY").copy();
    String cadvTxt = pay.findRow(0,"CADV").getText(1) ;
    String madvTxt = pay.findRow(0,"MADV").getText(1) ;
    // check for duplicates 
    drPFKey = drExp.getText(ADV_ADD_PFKEY);
    // Rows with an empty profile key skip the duplicate check entirely, so manual MADV entries are
    // never seen as duplicates.
    for(int a=advMOD.count()-1; !drPFKey.equals("") && a >= 0 ; a--){
      drAdvExp = advMOD.getRow(a) ;
      drAdvLine = getEXPREFRow(drAdvExp.getRow(ADV_EXPREF),ADV_EXPREF_EXP);
      if(drAdvLine.getText(ADV_EXP_PFKEY).equals(drPFKey) ) return "" ;
    }
    // create ADVPOST row by hand
    wrkRowz = new GRow();
    advLine = new GRow(ADV_MAXELEMENTS);
    String key = drExp.getText(ADV_ADD_EXPCODE)+GUtil.format(System.currentTimeMillis(),0);
    // A profile key means a card cash advance (CADV); no key means a manual advance (MADV).
    String code = !drExp.getText(ADV_ADD_PFKEY).equals("") ? "CADV" : "MADV" ;
    String desc = !drExp.getText(ADV_ADD_PFKEY).equals("") ? cadvTxt : madvTxt ;
    drExp.setText(ADV_ADD_DESCR,desc); // this description will be saved to the ADVEXP
    advLine.setText(ADV_TYPE,"ADVPOST");
    advLine.setText(ADV_KEY,key) ;
    advLine.setDate(ADV_DATE,drExp.getDate(ADV_ADD_DATE)) ;
    advLine.setNumber(ADV_AMT,drExp.getNumber(ADV_ADD_AMT)) ;
    advLine.setNumber(ADV_AMTHOME,drExp.getNumber(ADV_ADD_AMTHOME)) ;
    advLine.setNumber(ADV_AMTUSED,0) ;
    advLine.setNumber(ADV_EXRATE,drExp.getNumber(ADV_ADD_EXRATE)) ;
    advLine.setText(ADV_CODE,code) ;    // MADV or is CADV
    
    // The expense row is stored as EXPREF slot 0, so getEXPREFRow(..., ADV_EXPREF_EXP) finds it
    // again.
    wrkRowz.setRow(0,drExp) ;
    advLine.setRow(ADV_EXPREF,wrkRowz); // save off exp
    advLine.setText(ADV_CURCODE,drExp.getText(ADV_ADD_CURCODE)) ;             // add currency elements for report
    advLine.setText(ADV_CURRENCY,drExp.getText(ADV_ADD_CURRENCY)) ;
    advLine.setText(ADV_REFNUM,drExp.getText(ADV_ADD_REFNUM)) ;
    advLine.setNumber(ADV_AMTREMAIN,drExp.getNumber(ADV_ADD_AMTHOME)) ;
    advLine.setText(ADV_ADVDESC,desc);    // also keep here
    advLine.setText(ADV_NODEIND,"0") ;    // not a node
    advLine.setText(ADV_PAYIND,"Y") ;     // this node can be used for payments
    //
    advMOD.addRow(advLine) ;
    TeaStart.setAdvButton();
    return key ;
  }
  /**
   * delete the dr advance row
   * @param drExp
   * @param delAdvRow  - delete advRow_ from list
   */
  protected void deleteAdv(GRow drExp,boolean delAdvRow){
    advMOD = getAdvMod() ;
    double remain=0,used=0,reclaim=0 ;
    int a=-1 ;
    boolean gotAdv=false ;
    String advKey="",expKey="" ;
    GRow wrkRow=null ,drAdvExp=null,drAdvLine=null,drAppExp=null ;
    GRow theExp = G.data.getRow("EXP") ;
    // find ADV in array
    for(a=advMOD.count()-1; a >= 0 ; a--){
      drAdvLine = advMOD.getRow(a) ;
      drAdvExp  = getEXPREFRow(drAdvLine.getRow(ADV_EXPREF),ADV_EXPREF_EXP);
      advKey = drAdvLine.getText(ADV_KEY);
      used  = drAdvLine.getNumber(ADV_AMTUSED) ;
      remain= drAdvLine.getNumber(ADV_AMTREMAIN) ;
      // CADV rows are matched by the profile key of their saved expense, and other rows by advance
      // key, because CADV keys are time-generated and not stored on the expense.
      if( (drAdvLine.getText(ADV_CODE).equals("CADV")) ? drAdvExp.getText(ADV_EXP_PFKEY).equals(drExp.getText(ADV_EXP_PFKEY)) : advKey.equals(drExp.getText(ADV_KEY)) ) {
        gotAdv=true ;
        break ;
      }
    }
    if(gotAdv) {
      // reclaim the amounts of the expenses applied to this advance
      for(int e=theExp.count()-1; e >= 0 ; e--){
        drAppExp = theExp.getRow(e);
        expKey   = drAppExp.getText(ADV_EXP_ADVKEY);
        if(expKey.equals(advKey)) {
          reclaim += Math.abs(drAppExp.getNumber(ADV_ADD_AMTHOME)) ;
          theExp.delete(e);                             // remove the applied expense
        }
      }
      // Reclaimed home amounts move back from used to remaining; the row itself is deleted only
      // when delAdvRow is set.
      drAdvLine.setNumber(ADV_AMTUSED,used-reclaim) ;
      drAdvLine.setNumber(ADV_AMTREMAIN,remain+reclaim) ;
      if(delAdvRow) advMOD.delete(a) ;          // delete this add
      TeaStart.setAdvButton();
    }
  }
  /**
   * Check that no other expense has cleared this advance (ADVCLR)
   */
  protected boolean isAdvCleared(GRow drExp){
    boolean isAdvCl = drExp.getText(ADV_ADD_EXPCODE).equals("ADVCLR") ;
    String adv_key = drExp.getText(ADV_EXP_ADVKEY);
    boolean rc = true ; // default to true
    GRow theExps = G.data.getRow("EXP") ;
    GRow theExp=null;
    String expKey="",expCode="";
    // The result is false only when a different, non-ADVCLR expense finds an ADVCLR already on the
    // same key. An ADVCLR row checking itself always gets true.
    for(int e=theExps.count()-1 ; e >= 0 ; e--) {
      theExp =  theExps.getRow(e);
      expKey = theExp.getText(ADV_EXP_ADVKEY);
      expCode= theExp.getText(ADV_ADD_EXPCODE);
      if(expKey.equals(adv_key) && !isAdvCl && expCode.equals("ADVCLR")) rc=false ;
    }
    return rc ;
  }
  //
  // NODE -- ADV related methods
  //
  /**
   * remove EXPENSE row and clear out the ADV and reset the post and used on adv row
   * call when a new expense is being entered for an advance posted earlier
   * @param DR expense row to be removed
   */
  protected double removeExpAdv(GRow drExp) {
    advMOD = getAdvMod();
    double used=0.0,remain=0.0;
    String adv_key = "";
    GRow drAdvs=null ;
    // verify amt and bale
    GXDNumber nn = drExp.number(ADV_ADD_AMTHOME);
    int decs=nn.getDecimal(); 
    // for age items we need to verify the item row as well as the entry
    GRow wrkRows=drExp.getRow(46) ;
    GRow wrkRow = null ;
    int wrkCount=wrkRows.count() ;
    boolean gotItmz = wrkCount > 0 ;

    double wrkAmt=0 ;
    boolean isCrdCd = drExp.getText(ADV_ADD_EXPCODE).equals("ADVCRD") ;        // isCreditCode
    if(!gotItmz) wrkCount=1 ; // faking the loop
    for(int i=0 ; i < wrkCount ; i++) {
      used=0.0 ;
      remain=0.0 ;
      wrkRow = gotItmz ? wrkRows.getRow(i) : drExp ;
      adv_key = wrkRow.getText(ADV_EXP_ADVKEY);
      if(!adv_key.equals("")) {
        // get the information needed to reset the advance bal and update the remaining bal
        drAdvs = advMOD.findRows(ADV_KEY,adv_key) ;
        if( drAdvs.count() == 1 ) {
          advLine = drAdvs.getRow(0);
          wrkAmt = wrkRow.getNumber(ADV_ADD_AMTHOME) ;
          // Credit rows hold negative amounts; they are flipped so that releasing a credit lowers
          // used just as a debit does.
          if(isAdvCrdPayCode(wrkRow) && wrkAmt < 0 ) wrkAmt = wrkAmt * -1 ; // invert the neg to positive
          used   = advLine.getNumber(ADV_AMTUSED) - wrkAmt;
          remain = advLine.getNumber(ADV_AMTREMAIN) + wrkAmt ;
          // verify old bal before removing the item from the ADV amt matrix
          if(!(remain >= 0)) return remain ;
          advLine.setNumber(ADV_AMTUSED,used) ;
          advLine.setNumber(ADV_AMTREMAIN,remain);
        }
      }
    }
    return 0 ; // apply what ever has money left
  }
  /**
   * Apply advance to expense and use up of remaining advance in accumulator
   * @param DR expense row to be removed
   */
  protected double applyExpAdv(String adv_key,GRow drExp,boolean applyAdv,boolean isItemz) {
    advMOD = getAdvMod() ;
    int rowIdx=-1 ;
    double totAdv=0,totPri=0,totRem=0,totExp=0,amtExp=0,used=0,remain=0 ;
    GRow advLine=null,wrkRow=null ; String ccNum="",prNum="" ;
    GRow drAdvs = advMOD.findRows(ADV_KEY,adv_key) ;
    //
    GXDNumber nn = drExp.number(ADV_ADD_AMTHOME);
    int decs=nn.getDecimal(); 
    GRow grItem = drExp.getRow(46);
    boolean hasI=grItem.count() > 0 ;
    // verify remaining amount in advance
    if(drAdvs.count() == 1 && !hasI ) {
      rowIdx = advMOD.findRowEqual(drAdvs.getRow(0)) ;
      advLine = advMOD.getRow(rowIdx) ;
      wrkRow = getEXPREFRow(advLine.getRow(ADV_EXPREF),ADV_EXPREF_EXP);
      ccNum = wrkRow.getText(ADV_EXP_CCNUM);
      prNum = wrkRow.getText(ADV_EXP_PFKEY) ;
      totAdv = advLine.getNumber(ADV_AMTHOME) ;
      totPri = advLine.getNumber(ADV_AMTUSEDPRIOR) ;
      // The available amount is the home total minus what earlier reports used, rounded to the
      // expense decimals.
      totRem = GUtil.round(totAdv - totPri,decs) ;
      // drExp is masked inside getAdvUsed, so its old amount is not counted twice when its new
      // amount is added below.
      totExp = getAdvUsed(adv_key,G.data.getRow("EXP"),drExp,isItemz);    // total for all previous expenses
      amtExp = drExp.getNumber(ADV_ADD_AMTHOME);
      // amtExp is +, even for credits - so on negate for the credit code
      if(isAdvCrdPayCode(drExp) && amtExp < 0 ) amtExp = amtExp * -1 ;    // invert the neg to positive
      //
      used = GUtil.round(totExp + amtExp,decs);
      remain=GUtil.round(totRem - used,decs);
      // The advance is updated only when the new total fits and applyAdv is set. When applyAdv is
      // false this only reports the remaining balance. A negative return tells the caller the
      // advance is short.
      if(remain >= 0 && applyAdv ) { // Advance accepted yes
        drExp.setText(ADV_EXP_ADVKEY,adv_key) ;
        drExp.setText(ADV_EXP_CCNUM,ccNum) ;
        drExp.setText(ADV_EXP_ADVKEY,adv_key) ;
        advLine.setNumber(ADV_AMTUSED,used) ;
        advLine.setNumber(ADV_AMTREMAIN,remain);
      } 
      //
    } else if(hasI) {
      drExp.setText(ADV_EXP_CCNUM,"") ;
    }
    return remain ;
  }
  /**
   * Recalc available advances remaining
   * @param Exp GRow to which we add the information
   */
  protected void reCalcAdvances(GRow expExpSave,GRow expExpCur){
    advMOD = getAdvMod() ;
    // The saved item list wins over the current one whenever it is not empty.
    GRow expExp = (expExpSave.count() != 0) ? expExpSave : expExpCur ;
    int countI=expExp.count(),rowIdx=-1,decs=0 ;
    double totAdv=0,totPri=0,totRem=0,totExp=0,used=0,remain=0 ;
    GRow drItem=null ; GRow advLine=null ,wrkRow=null,drAdvs=null ; String advKey="",ccNum="" ;
    for(int i=0 ; i < countI ; i++) {
      drItem = expExp.getRow(i);
      advKey = drItem.getText(ADV_EXP_ADVKEY) ;
      if(!advKey.equals("")) {
        // get the information needed to reset the advance bal and update the remaining bal
        drAdvs = advMOD.findRows(ADV_KEY,advKey) ;
        GXDNumber nn = drItem.number(ADV_ADD_AMTHOME);
        decs=nn.getDecimal(); 
        if( drAdvs.count() == 1 ) {
          rowIdx = advMOD.findRowEqual(drAdvs.getRow(0)) ;
          advLine = advMOD.getRow(rowIdx) ;
          wrkRow = getEXPREFRow(advLine.getRow(ADV_EXPREF),ADV_EXPREF_EXP);
          ccNum = wrkRow.getText(ADV_EXP_CCNUM);
          totAdv = advLine.getNumber(ADV_AMTHOME) ;
          totPri = advLine.getNumber(ADV_AMTUSEDPRIOR) ;
          totRem = GUtil.round(totAdv - totPri,decs) ;
          totExp = getAdvUsed(advKey,G.data.getRow("EXP"),null,false);   // total for all previous expenses
          used   = totExp ;
          remain = GUtil.round(totRem - used,decs);
          // A balance that would go negative is left as it was, not stored.
          if( remain >= 0 ) { // Advance accepted yes
            advLine.setNumber(ADV_AMTUSED,used) ;
            advLine.setNumber(ADV_AMTREMAIN,remain);
          } 
        }  
      }
    }
  }
  /**
   * get previous adv used amount
   * @return total amount used
   */
  protected double getAdvUsed(String adv_key,GRow allExps,GRow thisExp,boolean isItemz) {
    int countE=allExps.count() ;
    int countI=0 ;
    GRow expRow=null,itmRows=null,itmRow=null ;
    double used=0,amt=0 ;
    for(int e=0 ; e < countE ; e++) {
      expRow = allExps.getRow(e) ;
      // For the stack entry being itemized, items still being edited replace the stored ones at
      // element 46.
      itmRows= (isItemz && e == stackRowIdx_) ? theItemRow_ : expRow.getRow(46) ; // user what we have not what is in HDR
      countI = itmRows.count() ;
      if(countI > 0 ) { // get it from the items
        for(int i=0 ; i < countI ; i++) {
          itmRow = itmRows.getRow(i) ;
          if(thisExp != null && thisExp.isEqual(itmRow)) continue ; // this one is what we are masking - used remaining budget
          if(itmRow.getText(ADV_EXP_ADVKEY).equals(adv_key)) {
            amt=itmRow.getNumber(ADV_ADD_AMTHOME) ;
            // Amounts are counted as absolute values, so card-advance credits add to used and
            // never lower it.
            if(amt < 0 ) amt=amt * -1 ; //  invert neg amt for CC adv
            used+=amt ;
          }
        }
      } else { // get it from the expRow
        if(thisExp != null && thisExp.isEqual(expRow)) continue ; // this one is what we are masking - used remaining budget
        if(expRow.getText(ADV_EXP_ADVKEY).equals(adv_key)) {
          amt=expRow.getNumber(ADV_ADD_AMTHOME) ;
          if(amt < 0 ) amt=amt * -1 ; //  invert neg amt for CC adv
          used+=amt ;
        }
      }
    }
    // check for itemize row in itmStackRow
    if(isItemz && stackRowIdx_ == -1) {
      itmRows= itmStackRow_.getRow(46) ; // user what we have not what is in HDR
      countI=itmRows.count() ;
      if(countI > 0 ) { // get it from the items
        for(int i=0 ; i < countI ; i++) {
          itmRow = itmRows.getRow(i) ;
          if(thisExp != null && thisExp.isEqual(itmRow)) continue ; // this one is what we are masking - used remaining budget
          if(itmRow.getText(ADV_EXP_ADVKEY).equals(adv_key)) {
            amt=itmRow.getNumber(ADV_ADD_AMTHOME) ;
            if(amt < 0 ) amt=amt * -1 ;   //  invert neg amt for CC adv
            used+=amt ;
          }
        }
      }
    } 
    return used ;
  }
  /**
   * verify advance key against ones available, must be done in expense as a resweep
   * @param dr EXPENSE row verified
   * @return    -  the dr advance row
   */
  protected GRow findAdvKey(String adv_key) {
    advMOD = getAdvMod() ;
    GRow drAdvs = advMOD.findRows(ADV_KEY,adv_key) ;
    // Returns null for no match and also for more than one match, so callers can treat null as
    // "not usable".
    return ( drAdvs.count() == 1 ) ? drAdvs : null ;
  }
  /**
   * build an array that contains advances (nodes and details) and cash
   * @param TccExp dr for determining the ccnum
   * @return list - the types combined in a list for the TccExpense payment dialog
   */
  protected String[][] buildPayList(TccExp te,GRow pay,boolean itemz,String cashText){
    GRow syspay = (GRow)G.getList("SYS_PAY").copy();
    String cadvTxt = syspay.findRow(0,"CADV").getText(1) ;
    String madvTxt = syspay.findRow(0,"MADV").getText(1) ;
    // build list with additional rows to contain the Adv Keys and the trailer contains the reportKeys
    advMOD = getAdvMod() ;
    int a=0,x=0,y=0,z=0 ;
    double r=0,o=0 ;
    int p=te.paylist_.length ;
    int v= advMOD == null ? 0 : advMOD.count() ;
    String payLine="",payDesc="" ;
    boolean isCrd = te.code_.equals("ADVCRD") ;
    boolean advClr= te.code_.equals("ADVCLR") ;
    TccAdvListFE tccFE = (TccAdvListFE)G.createObject("exc.tea.TccAdvListFE");
    int dateIndx = tccFE.getAdvDate();
    // count non-detail nodes for itemizing
    for(a=0 ; a < v ; a++ ) {
      advLine = advMOD.getRow(a);
      // Only rows with ADV_XFRIND "Y" become pay options; because ADV_XFRIND and ADV_PAYIND share
      // an index, this is the pay flag.
      if( advLine.getText(ADV_XFRIND).equals("Y" )) z++ ;
    }
    // count options for itemizing
    for(a=0;a<p && itemz;a++ ) if(te.paylist_[a].equals(cashText)) y++ ;
    //
    if(advClr) { if(itemz) p= y = 0; else p=0 ; }    // if creditclear then only show cash
    // When itemizing, only cash entries are kept (y of them); otherwise all p pay-list entries are
    // kept. z slots follow for the advances.
    String[][] payList = new String[(itemz ? y : p)+z][2];
    for(a=0;a<p;a++ ) {
      if(!itemz || te.paylist_[a].equals(cashText)) {
        payList[x][0] = te.paylist_[a];
        payList[x][1] = "";
        x++;
      }
    }
    for(a=0;a<v;a++ ) {
      advLine = advMOD.getRow(a);
      if( advLine.getText(ADV_XFRIND).equals("Y" )) {
        r = advLine.getNumber(ADV_AMTREMAIN) ;
        o = advLine.getNumber(ADV_AMTHOME) ;
        payDesc = advLine.getText(ADV_ADVDESC) ;
        payLine = payDesc.equals("") ? (advLine.getText(ADV_CODE).equals("CADV") ? cadvTxt+" : " : madvTxt+" : ") : payDesc+" : " ;
        if ( dateIndx != -1 ) payLine = payLine+WCDate.getMDY(advLine.getDate(dateIndx))+" - " ;
        payLine = payLine+G.formatC(r) + " ("+G.formatC(o)+")" ;
        // A spent advance keeps its slot but shows empty text and key, so the array size still
        // matches z.
        payList[x][0] = (r == 0) ? "" : payLine ;
        payList[x][1] = (r == 0) ? "" : advLine.getText(ADV_KEY) ;
        x++ ;
      }
    }
    return payList ;
  }
  /**
   * Get all the cash advances for this user
   * @return GRow with advances
   */
  protected GRow getCashAdvances() {
    advMOD = GUtil.isCreating() ? getAdvMod() : G.data.getRow("ADVMOD") ;
    String pType = G.data.getRow("CLM").getText(0) ;
    GRow drAdvRow=null ;
    GRow drCashAdv=new GRow() ; // for cash advances only
    GRow drExp=null;
    //
    for(int a=advMOD.count()-1; a>=0; a--) { drAdvRow = advMOD.getRow(a) ;
      // This returns every ADVPOST row that is not CADV, so it picks MADV postings despite the
      // name.
      if( !drAdvRow.getText(ADV_CODE).equals("CADV") && drAdvRow.getText(ADV_TYPE).equals("ADVPOST")) // not for CA
      {
        drCashAdv.addRow(drAdvRow);
      }
    }
    return drCashAdv ;
  }
  /**
   * build a list node row
   * @param sel - Indicates there is data to be attained from advance row
   * @param level - node level
   * @param descr - description to show on node
   * @param o - The object to be returned - an advance row dr
   */
  protected GRow addNode(String sel,int level,String descr,Object o,String selected) {
    // descr is a '^' separated record; with more than one token it must have at least 8, since
    // s[7] holds the advance key.
    String[] s = GUtil.getTokens(descr,'^') ;
    GRow grNode = new GRow();
    grNode.setText(NODE_SELECTED,sel);
    grNode.setText(NODE_DATE,s[0]) ;
    String advKey = "" ;
    if(s.length > 1) {
      grNode.setText(NODE_DESCR,s[1]) ;
      grNode.setText(NODE_AMT,s[2]) ;
      grNode.setText(NODE_AMTHOME,s[3]) ;
      grNode.setText(NODE_AMTUSED,s[4]) ;
      grNode.setText(NODE_AMTREMAIN,s[5]) ;
      advKey = s[7] ;
    }
    grNode.setNumber(NODE_LEVEL,level);
    grNode.setObject(NODE_OBJECT,o) ;
    grNode.setText(NODE_PAYIND,selected);
    grNode.setText(NODE_ADVKEY,advKey) ;
    return grNode ;
  }
  /**
   * set number fo days to list
   * @param double listDate
   */
  protected void setListDate(double listDate) {
    listDate_=listDate ;
  }
  /**
   * getnumber fo days to list
   * @return listDate
   */
  protected double getListDate() {
    return  listDate_ ;
  }
  /** 
   * set the column color array
   * @param list   as a GList
   * @return String array for foreground colors
   */
  protected static Color[] setListColors(GList lst, String[] text) {
    GRow drNode=null ;
    GRow drObj=null ;
    // s and c are not read. text[7] is the advance key used to find the matching node.
    String[] s= GUtil.getTokens(text[0].trim(),'`');
    String s1= text[7].trim();
    String s2=""; String[] s3;
    Color c=null ; boolean b=true ; int j=0 ;
    int level1=0 ,level2=0 ;
    for(int i=0;i<lst.count();i++) {
      drNode = (GRow)lst.getObject(i) ;
      s2     = drNode.getText(NODE_ADVKEY).trim() ; 
      if(!s2.equals(s1)) continue ;
      level1 = (int)drNode.getNumber(NODE_LEVEL) ;
      // Level-1 advances with nothing remaining use color row 2; otherwise the remaining column
      // uses row 4. Non-level-1 nodes keep their level as the row, and level2 stays 0.
      if(level1 == 1 ) {
        drObj = (GRow)drNode.getObject(NODE_OBJECT)  ;
        level1 = drObj.getNumber(ADV_AMTREMAIN) != 0 ? level1 : 2 ;
        level2 = drObj.getNumber(ADV_AMTREMAIN) != 0 ? 4 : 2 ;
      } 
      break ;
    }
    //
    sa[0] = (Color)lineColor[level1][1] ;
    sa[1] = (Color)lineColor[level1][1] ;
    sa[2] = (Color)lineColor[level1][1] ;
    sa[3] = (Color)lineColor[level1][1] ;
    sa[4] = (Color)lineColor[level1][1] ;
    sa[5] = (Color)lineColor[level2][1] ;
    sa[6] = (Color)lineColor[level1][1] ;
    return sa ;
  }
  /**
   * reload the advance pay list of every open expense tea
   */
  protected void reloadPayList() {
    for(int t=0 ; t < teas.length ; t++ ) {
      TccExpense tea = (TccExpense)G.getObject(teas[t]) ;
      if(tea != null) {
        TccExp te = tea.getExp() ;
        if(te != null) tea.loadAdvPaylist(te) ;
      }
    }
  }
  //-------------------- utility
  /**
   * check if the advance is available
   */
  public boolean gotAdv() {
    advMOD = G.data.getRow("ADVMOD");
    return ( advMOD.count() > 0) ;
  }
  /**
   * check the pay code for any type of advances
   */
  public boolean isAdvPayCode(String payCode) {
    return ( ADV_PAYCODES.indexOf(payCode) != -1 ) ;
  }
  /**
   * check if this is advances credit code for NEW rows
   */
  public boolean isAdvClrCrd(String expCode) {
    return ( ADV_CLRCRD.indexOf(expCode) != -1 ) ;
  }

  /**
   * check the row for any type of advance
   * @param dr EXPENSE row verified
   */
  public boolean isAdv(GRow drExp) {
    String payCode= drExp.getText(21) ;
    boolean gotAdv = true ;
    // getText is called before the null check, so the null test only matters if getText can return
    // null.
    gotAdv &=  (payCode != null ) ;
    gotAdv &=  !payCode.equals("") ;
    // The pay code is found as a substring of "/CADV/MADV/PADV/", so a part such as "ADV" also
    // matches.
    gotAdv &=  (ADV_PAYCODES.indexOf(payCode) != -1) ;
    gotAdv &=  !drExp.getText(ADV_EXP_ADVKEY).equals("") ;
    return gotAdv ;
  }
  /**
   * same as above for pay code only
   * @param dr EXPENSE row verified
   */
  public boolean isAdvPayCode(GRow drExp) {
    String payCode= drExp.getText(21) ;
    boolean gotAdvCode = true ;
    gotAdvCode &=  (payCode != null ) ;
    gotAdvCode &=  !payCode.equals("") ;
    gotAdvCode &=  (ADV_PAYCODES.indexOf(payCode) != -1) ;
    return gotAdvCode ;
  }
  /**
   * check the expense code for the advance credit code ADVCRD
   * @param dr EXPENSE row verified
   */
  public boolean isAdvCrdPayCode(GRow drExp) {
    String expCode= drExp.getText(ADV_ADD_EXPCODE) ;
    boolean gotAdvCrdCode = true ;
    gotAdvCrdCode &=  (expCode != null ) ;
    gotAdvCrdCode &=  !expCode.equals("") ;
    gotAdvCrdCode &=  (ADV_CREDITCODES.indexOf(expCode) != -1) ;
    return gotAdvCrdCode ;
  }
  /**
   * check if an advance is posted
   * @param advkey to check against
   */
  public boolean isAdvPOSTed(String advkey) {
    boolean rc = false ;
    // Row 0 of grAccumADV is grAccumPOST as built in loadPrefillAdvances, so that must have run
    // first.
    GRow posted_ = grAccumADV.getRow(0) ; // the POSTED advancde
    GRow postRow=null ;
    for(int p=0;p < posted_.count();p++) {
      postRow = posted_.getRow(p);
      if(postRow.getText(ADV_KEY).equals(advkey)) {rc=true;}
    }
    return rc ;
  }
  //----------------- FE for compatibility with table ------------------------------
  /**
   * get the accum of the current profile
   * @return GRow for TccAdvList (Passed into TccAdv)
   */
  public GRow getProfileAccum() {
    return getProfileAccum(profile_) ;
  }
  /**
   * get the accum of a userid profile
   * @return GRow for TccAdvList (Passed into TccAdv)
   */
  public GRow getProfileAccum(GRow profile) {
    return FeProfile.getPart(profile,7).getRow("ACCUM") ;
  }
  //-----------------
  /**
   * check to see if itemized 
   * @param stackRow
   * @param theItemize
   * @return true if advKey is empty or used by one of the items
   */
  protected boolean checkAdvItemz(GRow stackRow,GRow theItemize,String advKey) {
    boolean isOK=true ;
    int countI=0   ;
    GRow itmRow=null ;
    String advKeyP =  advKey ; // used to find out if this one is already used by an item
    String advKeyC = "";
    if(!advKeyP.equals("")) {
      isOK=false;
      countI = theItemize.count();
      for(int i=0 ;i < countI; i++) { itmRow = theItemize.getRow(i);
        advKeyC = itmRow.getText(ADV_EXP_ADVKEY);
        if(advKeyC.equals(advKeyP))  { isOK=true;break; }
      }
    }
    //
    return isOK ;
  }
  /**
   * create the list of posted, applied and remaining advances
   * @return GRow for TccAdvList (Passed into TccAdv)
   */
  public GRow getAdvListFE(double vDays) {
    boolean debug=false ;
    // backup to view days
    String logInID = profile_.getText(PRO_USERID) ;
    String xferID  = "" ;
    double tDate = G.today()-vDays ;
    int x=0,y=0,z=0 ;
    double total=0,used=0,remain=0 ;
    String aKey="",advCode="",advRef="",advVen="",advDesc ="";
    GRow wrkRow = null,wrkRow1=null,wrkRow2=null, wrkRow3=null,wrkRow4=null ;
    GRow advExp=null,wrkRowX=null;
    boolean gotXfr=false,gotXfd=false,frmXfd=false ;
    //
    grAccumFE = new GRow();
    if(debug) System.out.println("----------------------------------------------------------------------");
    for(x=0;x<grAccumPOST.count();x++) {
      used=0.0d ;
      wrkRow1 = grAccumPOST.getRow(x) ;
      if(debug) dumpLine(wrkRow1);
      aKey = wrkRow1.getText(ADV_KEY) ;
      total = wrkRow1.getNumber(ADV_AMTHOME) ;
      advCode = wrkRow1.getText(ADV_CODE) ; // CADV/MADV
      advExp = getEXPREFRow(wrkRow1.getRow(ADV_EXPREF),ADV_EXPREF_EXP);
      advRef = wrkRow1.getText(ADV_REFNUM) ;
      wrkRow3 = new GRow();
      xferID = wrkRow1.getText(ADV_XFER_USERID);
      // The non-short-circuit & evaluates both sides; the flag marks advances transferred in from
      // another user.
      frmXfd=!xferID.equals("") & !xferID.equals(logInID) ; // XFER from don't have built in xfer to
      // check for expense uses
      for(y=0;y<grAccumEXP.count();y++) {
        wrkRow2 = grAccumEXP.getRow(y) ;
        if(wrkRow2.getText(ADV_KEY).equals(aKey)) {
          if(debug) dumpLine(wrkRow2);
          used += wrkRow2.getNumber(ADV_AMTUSED) ;
          wrkRow3.addRow((GRow)wrkRow2.copy());
        }
      }
      // check for transfer uses
      for(z=0;z<grAccumXFER.count();z++) {
        gotXfr=false;
        wrkRow2 = grAccumXFER.getRow(z) ;
        if(!wrkRow2.getText(ADV_KEY).equals(aKey)) continue ;
        if(debug) dumpLine(wrkRow2);
        gotXfr=true;
        used += wrkRow2.getNumber(ADV_AMTUSED) ;
        wrkRowX = (GRow)wrkRow2.copy(); wrkRowX.setText(ADV_PAYIND,"Y"); wrkRow3.addRow(wrkRowX);
        // Only the first matching transfer row is counted per advance.
        break ; // only one since data base updates it 
      }
      // check for transfers to this user
      for(z=0;z<grAccumXFRD.count();z++) {
        gotXfd=false;
        wrkRow2 = grAccumXFRD.getRow(z) ;
        if(!wrkRow2.getText(ADV_KEY).equals(aKey)) continue ;
        if(debug) dumpLine(wrkRow2);
        gotXfd=true;
        used += wrkRow2.getNumber(ADV_AMTUSED) ;
        wrkRowX = (GRow)wrkRow2.copy(); wrkRowX.setText(ADV_PAYIND,"X"); wrkRow3.addRow(wrkRowX);
        break ; // only one since data base updates it 
      }
      // skip old advances that are completely used up
      if(wrkRow1.getDate(ADV_DATE) < tDate && total - used == 0 ) continue ;
      //
      advDesc = advExp.getText(ADV_ADD_DESCR) ; // context sensitive  arrangement using vensdor and reference #
      if(advDesc.equals("")) {
        if(advCode.equals("CADV")) advDesc = G.gs("ADV081") ;
        if(advCode.equals("MADV")) advDesc = G.gs("ADV087") ;
        advExp.setText(ADV_ADD_DESCR,advDesc);
      }
      advVen = advExp.getText(22) ;
      if( advCode.equals("CADV") && !advVen.equals("") ) advVen = " ("+advVen+")" ;
      if( advCode.equals("MADV") && !advRef.equals("") ) advVen = " ("+advRef+")" ;
      advDesc =  advDesc + advVen ;
      // add this one
      wrkRow4 = (GRow)wrkRow1.copy() ;
      setEXPREFRow(wrkRow4,ADV_EXPREF_EXP,(GRow)advExp.copy()) ;
      wrkRow4.setText(ADV_ADVDESC,advDesc);
      wrkRow4.setNumber(ADV_AMTUSED,used) ;
      wrkRow4.setRow(ADV_EXPXFER,wrkRow3) ;
      wrkRow4.setNumber(ADV_AMTREMAIN,total - used) ;
      wrkRow4.setText(ADV_NODEIND,"0");
      // Pay indicator: "Y" means transferred out, "XT" means transferred to this user, "XF" means
      // from another user, and "Z" means none.
      wrkRow4.setText(ADV_PAYIND, gotXfr ? "Y" : gotXfd ? "XT" : frmXfd ? "XF" : "Z" );
      grAccumFE.addRow(wrkRow4);
      if(debug) System.out.println("----------------------------------------------------------------------");
    }
    return grAccumFE ;
  }
  /**
   * create accum ADVPOST rows from the transferred amounts of an advance
   * only transferred amount is used
   * @param xfrRow node row holding the advance
   */
  protected GRow createAdvAccumXfer(GRow xfrRow) {
    GRow xfProf = getXferFromProfile() ;
    GRow advRow = (GRow)xfrRow.getObject(NODE_OBJECT);
    GRow advRows= advRow.getRow(ADV_EXPXFER) ;
    GRow wrkRow=null,wrkRowz=null,wrkRow1=null ,wrkRow2=null,wrkRow3=null,wrkRow4=null;
    GRow accum = new GRow() ;
    GRow pay = (GRow)G.getList("SYS_PAY").copy();
    String cadvTxt = pay.findRow(0,"CADV").getText(1) ;
    String madvTxt = pay.findRow(0,"MADV").getText(1) ;
    //
    String idFrm = xfProf.getText(PRO_USERID) ;
    String idTo = "" ;
    String aDesc = "" ;
    for(int a=0;a<advRows.count(); a++) {
      wrkRow1 = advRows.getRow(a);
      // Only ADVXFER rows make new postings; each one posts its used amount as both foreign and
      // home amount for the receiver.
      if(!wrkRow1.getText(ADV_TYPE).equals("ADVXFER")) continue ;
      wrkRow2 = (GRow)wrkRow1.copy() ;
      // Every posting shares and changes the same EXPREF row of the source advance, so the source
      // advance's own EXPREF is overwritten too.
      wrkRowz = advRow.getRow(ADV_EXPREF);
      wrkRow3 = getEXPREFRow(wrkRowz,ADV_EXPREF_EXP) ;
      aDesc = wrkRow3.getText(ADV_ADD_DESCR) ;
      aDesc = !aDesc.equals("") ? aDesc : madvTxt ;
      wrkRow3.setText(ADV_ADD_DESCR,aDesc) ; 
      wrkRow3.setText(ADV_XFER_UID,idFrm) ; // the From user ID
      setEXPREFRow(wrkRowz,ADV_EXPREF_EXP,wrkRow3) ; 
      setEXPREFRow(wrkRowz,ADV_EXPREF_PRO,createXferFromProfile(xfProf)) ; 
      wrkRow2.setText(ADV_TYPE,"ADVPOST");
      wrkRow2.setDate(ADV_DATE,G.today());
      wrkRow2.setNumber(ADV_AMT,wrkRow1.getNumber(ADV_AMTUSED)) ; // USED is transfered for creating ADVXFERD loc
      wrkRow2.setNumber(ADV_AMTHOME,wrkRow1.getNumber(ADV_AMTUSED)) ;
      wrkRow2.setNumber(ADV_AMTUSED,0);
      wrkRow2.setRow(ADV_EXPREF,wrkRowz);
      wrkRow2.setText(ADV_RPTKEY,"START");
      wrkRow2.setText(ADV_XFER_USERID,idFrm) ; // the From user ID
      accum.addRow(wrkRow2) ;
    }
    return accum  ;
  }
  /**
   * create a temporary copy of the user profile to be used when the ADVPOST transfer
   * is created
   * @return GRow   - 
   */
  protected GRow createXferFromProfile(GRow profile) {
    GRow fromProfile = new GRow(PRO_MAX) ; // only elements that can be used by report
    fromProfile.setText(PRO_FIRST,   profile.getText( PRO_FIRST )) ;
    fromProfile.setText(PRO_MIDDLE,  profile.getText( PRO_MIDDLE )) ;
    fromProfile.setText(PRO_LAST,    profile.getText( PRO_LAST )) ;
    fromProfile.setText(PRO_USERID,  profile.getText( PRO_USERID )) ;
    fromProfile.setText(PRO_EMPNO,   profile.getText( PRO_EMPNO )) ;
    fromProfile.setText(PRO_UINFO,   "") ; // user info is not transferred
    fromProfile.setDate(PRO_XFRDATE, G.today()) ;
    return fromProfile ;
  }
  //------------------------ Territory Managament -----------------------------
  /**
   * talk to host to get an userid from the empno
   */
  protected String getHostEmpId(String empno) {
    //
    String rcTxt="" ;
    int rc=0 ;
    host_= G.getHost() ;
    String cty = G.vars.getText("CTYID") ;
    String emp_= G.vars.getText("SYS@EMP") ;
    String ser_= G.vars.getText("SYS@DRF_EMPNO") ;
    ser_ = ser_.length() == 0 ? G.vars.getText("SYS@EMPNO") : ser_  ;
    // user check for xfer to self
    if( G.data.getRow("USER").getText(1).equalsIgnoreCase(empno) && cty.equals(G.vars.getText("CTYID")) ) return "ERROR^You can not process your own forms." ;
    // talk to the host
    rc = host_.dirSearch("empno", empno, 50,new String[]{"firstname","middleinit","lastname","userid","empno","ctyid"}) ;
    if( rc == 0 ) {
      grXferFromProf = (GRow)host_.getResult("rows");
      int cnt=grXferFromProf.count();
      if( cnt > 0 ) {
        // The loop runs backward so deletes do not skip rows; element 5 is ctyid, as in the search
        // column list.
        for(int i=cnt-1; i >= 0 ; i--){
          if(!grXferFromProf.getRow(i).getText(5).equals(cty)) grXferFromProf.delete(i) ; // ctyid column
        }
        cnt = grXferFromProf.count();
      }
      if( cnt == 0 ) {
        String[] se = {emp_,ser_,empno} ;
        rcTxt =   "ERROR^"+G.gss_("NEF",se);
      }else {
        // After filtering, grXferFromProf becomes the first match itself, and getXferFromProfile
        // returns that row.
        grXferFromProf = grXferFromProf.getRow(0) ;
        rcTxt = grXferFromProf.getText(PRO_USERID) ;
      }
    }else { 
      rcTxt = "ERROR^"+host_.getText() ;
    }
    return rcTxt ;
  }
  /**
   * get the expense row created from the ADVXFER
   * @return grXferFromIProf - The row from the host
   */
  protected GRow getXferFromProfile() {
    return grXferFromProf ;
  }
  /**
   * Get view days
   * @return list days from static  
   */
  protected double getViewDays()  {
    return viewDays_ ;
  }
  /**
   * set the panel mod vector - only element 3 is true
   * @param ccpd
   * @return modified ccpd
   */
  protected boolean[] getCCPD(boolean[] ccpd) {
    ccpd[0]       = false ; // carrysets payment code for credit cards
    ccpd[1]       = false ; // carrysets cc transaction key
    ccpd[2]       = false ; // carrysets company name from cc transaction key
    ccpd[3]       = true  ; // disallow special description text when itemizing - data missing
    ccpd[4]       = false ; // carrysets lost receipt
    return ccpd ;
  }
  /**
   * getXferToID from local, returns "" if none
   * @param   xfrRow
   * @return  String
   */
     protected String getXferToId(GRow xfrRow) {
       GRow advRow   = (GRow)xfrRow.getObject(NODE_OBJECT);
       GRow advRows  = advRow.getRow(ADV_EXPXFER) ;
       GRow wrkRow1=null, wrkRow2=null ; String xfrToId = "" ;
       for(int a=0;a<advRows.count(); a++) {
         wrkRow1 = advRows.getRow(a);
         if(!wrkRow1.getText(ADV_TYPE).equals("ADVXFER")) continue ;
         wrkRow2 = getEXPREFRow(wrkRow1.getRow(ADV_EXPREF),ADV_EXPREF_PRO);
         xfrToId = wrkRow2.getText(PRO_USERID);
       }
       return xfrToId ;
     }
  /**
   * talk to host to get set the advance data after creating the transfer for the host
   */
  protected int setHostAccum(String toUserId, String fromUserId, GRow accumRow) {
    int rc1=0 ;
    int rc2=0 ;
    host_= G.getHost() ;
    rc1 = host_.setAccum(toUserId,accumRow) ;
    if( rc1 == 0 ) {
      rc2=getHostAccum(fromUserId,true) ; // advance info from from the old user profile
    } else {
      hostString_= host_.getText() ;
    }
    // 0 only when both calls succeed. rc2 is reached only after rc1 is 0, so the sum carries the
    // failing code.
    return rc1+rc2 ;
  }
  /**
   * talk to host to get accum data
   */
  protected int getHostAccum() {
    return getHostAccum("",false) ;
  }
  /**
   * talk to host to get accum data
   */
  protected int getHostAccum(String uid,boolean xfr) {
    int rc1 = 0 ;
    int advCount=0 ;
    host_= G.getHost() ;
    GRow accumRow=null ;
    String pid = xfr ? uid : profile_.getText(PRO_USERID) ;
    //
    rc1 = host_.getAccum(pid, null );
    if(rc1 == 0) {
      accumRow = (GRow)host_.getResult() ;
      // Only the logged-in user's profile accum is replaced; transfer reads just reload the
      // prefill from the other user's data.
      if(!xfr) FeProfile.setAccum(profile_,accumRow);
      advCount = loadPrefillAdvances(accumRow,xfr);
      // An empty advance list counts as failure, with -1 returned.
      if(advCount == 0 ) { 
        rc1 = -1; 
        hostString_= "No Advance Data found" ;
      }
    }else {
      hostString_= host_.getText() ;
    }
    //
    return rc1 ;
  }
  /**
   * get the host/sb error messages
   */
  protected String getHostString() {
    return hostString_ ;
  }
  /**
   * check user permissions
   */
  public boolean isUser(int t)   { return  ( ( GUtil.getUWho() & t) > 0 ); }
  /**
   * force itemize if remaining less than item
   */
  protected boolean forceItemize(double amtExpUSD,String payObj) {
    boolean force=false;
    GRow advRows=null ;
    GRow advRow=null ;
    double remain=0;
    // gotRemain is always false here; remain is read from the matched advance below.
    boolean gotRemain = remain > 0;
    if(payObj != null && !payObj.equals("")) {
      advRows = TccBase.adv.findAdvKey(payObj) ;
      if(advRows != null && advRows.count() == 1){
        advRow = advRows.getRow(0); remain=advRow.getNumber(ADV_AMTREMAIN);
        // The absolute value is used so credit expenses are compared by size.
        if(Math.abs(amtExpUSD)  > remain) force = true ;
      }
    }
    return force ;
  }
  protected void loadCountries() {
    countries_ = G.exr.getContents() ;
    String xx="XX" ;
  }
  protected GVector getCountries() {
    return countries_ ;
  }
  protected String getCty(String code) {
    String ctyISO="";
    String ctyName="" ;
    int count=countries_.size(); ;
    for(int i=0;i<count;i++) {
      GExr exr = (GExr)countries_.elementAt(i) ;
      if(exr.getCountryISO().equals(code)) {
        ctyName=exr.getCountry();
        break ;
      }
    }
    return ctyName ;
  }
  /**
   * set the itemize variables from TccExp if data exists in stack - called after stackRow has been set
   */
  protected void setItemzData(GRow stackRow,GRow theItemRow,GRow theItemSave) {
    // findRowEqual gives -1 when the row is not in EXP; getAdvUsed then reads the items from
    // itmStackRow_.
    stackRowIdx_ = G.data.getRow("EXP").findRowEqual(stackRow);   // the entry associated with the itemRow coming from FE
    itmStackRow_ = stackRow ;               // this is the old row
    theItemRow_  = theItemRow ;
    theItemSave_ = theItemSave ;
  }
  /**
   * set TccAdv (advCopy_) from TccExp (advMOD)
   * As long as advCopy_ is != to null the advance data node on the table
   * will contain the un-modified backup copy so we can cancel
   */
  protected void setAdvCopy(boolean loadClear) {
    // A non-null advCopy_ keeps a pre-edit snapshot for cancel; getAdvMod(true) returns it, and it
    // may be null.
    advCopy_ = loadClear ? (GRow) G.data.getRow("ADVMOD").copy() : null ;
  }
  /**
   * return TccAdv (advColy_) //advMOD
   */
  protected GRow getAdvMod() {
    return getAdvMod(false);
  }
  protected GRow getAdvMod(boolean itemZ) {
    return (itemZ) ? advCopy_ : G.data.getRow("ADVMOD") ;
  }
  //
  protected void setOldAdvApplied(boolean applied) {
    oldAdvApplied_ = applied ;
  }
  protected boolean isOldAdvApplied()    {
    return oldAdvApplied_ ;
  }
  //---------------------------------------------------------
  // Utility 
  protected void dumpRows(GRow loadRow){
    dumpRows(loadRow,"");
  }
  protected void dumpRows(GRow loadRow,String label){
    GRow wrkRow=null ;
    String type=" ",key=" ",date=" ",amt=" ",amth=" ",amtu=" ",amtr=" ",xfer=" ",rkey=" ";
    System.out.println("---"+label+"------------------------------------------");
    for(int a=0 ; a < loadRow.count(); a++) {
      wrkRow = loadRow.getRow(a) ;
      type = wrkRow.getText(ADV_TYPE) ;
      key = wrkRow.getText(ADV_KEY) ;
      date = WCDate.format(wrkRow.getNumber(ADV_DATE),2,'/') ;
      amt = wrkRow.getText(ADV_AMT) ;
      amth = wrkRow.getText(ADV_AMTHOME) ;
      amtu = wrkRow.getText(ADV_AMTUSED) ;
      amtr = wrkRow.getText(ADV_AMTREMAIN) ;
      xfer = wrkRow.getText(ADV_XFER_USERID) ;
      rkey = wrkRow.getText(ADV_RPTKEY) ;
      System.out.println(WCUtil.padRight(type,6,' ')+" "+key+" "+date+" "+amt+" "+amth+" "+amtu+" "+amtr+" "+xfer+" "+rkey);
    }
  }
  protected void dumpLine(GRow drAdv){
    String type = drAdv.getText(ADV_TYPE);
    String code = drAdv.getText(ADV_CODE) ;
    String date = WCDate.format(drAdv.getNumber(ADV_DATE),2,'/') ;
    String amt =drAdv.getText(ADV_AMT);
    String amth=drAdv.getText(ADV_AMTHOME);
    String amtr=drAdv.getText(ADV_AMTREMAIN);
    String curc=drAdv.getText(ADV_CURCODE);
    String ctry=drAdv.getText(ADV_CURRENCY);
    String rate=drAdv.getText(ADV_EXRATE);
    String key =drAdv.getText(ADV_KEY);
    String rkey=drAdv.getText(ADV_RPTKEY);
    System.out.println(type+" "+code+" "+date+" "+amt+" "+amth+" "+amtr+" "+curc+" "+ctry+" "+rate+" "+key+" "+rkey);
  }
}
