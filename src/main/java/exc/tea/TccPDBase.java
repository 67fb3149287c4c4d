/*
 * Builds and drives the per diem part of an expense entry panel: start and end dates with
 * whole-hour entry, a street field for type "S", a rate status label and a details text. Field
 * change messages flow through onChange, which defaults blank hours to 00, recomputes the period
 * into startDate_ and endDate_, and re-queries the rates into grPDExp_. onCheck validates the
 * entry and builds pdKey_ from the expense code and both dates. onAdding then expands the rate
 * rows into one expense row per dated child row, and onDelete removes the rows that carry the same
 * key. The isAdded_ and warned_ flags decide which date, hour and city fields are locked.
 */
package exc.tea;

import exc.com.GRow;
import exc.com.GUtil;
import exc.com.GVector;
import exc.com.WCDate;
import exc.gx.G;
import exc.gx.GDate;
import exc.gx.GEntry;
import exc.gx.GExr;
import exc.gx.GPanel;
import exc.gx.GText;

import java.awt.Color;

/**
 * Common base for per diem expense entry
 */
class TccPDBase extends TeaExpBase {
  /**
   * FITM anchors the row column positions below, e.g. PSDATE is 65-12 = 53, PSTIME is 66 and PDKEY
   * is 73.
   */
  private static final int FITM=65;  // Item record pos
  /**
   * PDKEY holds the key that ties an entry to the expense rows it generated; an empty value is
   * read as nothing generated yet.
   */
  private static final int PSDATE=FITM-12, PSTIME=FITM+1, PEDATE=FITM-11, PETIME=FITM+2, PSTREET=FITM+3, PDKEY=FITM+8;

  private static GRow reim_ = null;
  private GText pdInfo=null, fDetail=null;
  private GText smin=null, emin=null;
	private GEntry street=null, stime=null, etime=null;
  private GDate sdate=null, edate=null;
  private String cty="", itmben="";
  private TccExp te=null;
  private GRow saveExp=null;
  /**
   * Placeholders until calcStartEndDates sees all four date and hour fields filled; only then are
   * both replaced.
   */
  private WCDate endDate_ = new WCDate(1,1,1), startDate_ = new WCDate(1,1,1);
  private StringBuffer sb_ = null;
  /**
   * Last rate lookup, or null when none matched; columns read here include 1 country code, 2
   * currency symbol, 3 exchange rate, 4 calculation rate, 5 threshold day, 6 and 7 rates and 11
   * expense code.
   */
  private GRow grPDExp_ = null;
  private int totDays_ = 0;
  private String pdKey_ = "";
  /**
   * True once expense rows exist for this entry; locks dates, hours and city.
   */
  private boolean isAdded_ = false;
  /**
   * True after a lookup found no rate; locks dates and hours until a later lookup succeeds.
   */
  private boolean warned_ = false;
  private String city_ = "";
  /**
   * "D" stores the key on the entered row and skips the review popup in onAdding; any other value
   * shows the popup.
   */
  private String pdtype_;

  public TccPDBase(String pdtype) {
    super();
    pdtype_ = pdtype;
  }

	protected void onStart(GRow drExp) {
		super.onStart(drExp);
   sb_ = new StringBuffer();
   cty = G.vars.getText("CTYID");

   double t= G.today();
   double f= t - 365;

    int line=3;

		pdInfo = new GText("Per Diem Information");
		pdInfo.setForeground(Color.blue.darker());
    e.add(TccExpense.col1, TccExpense.line[++line], pdInfo);

		sdate=new GDate(drExp.defineDate(PSDATE));
    sdate.setMessage(700);
    sdate.setLabelc(G.gs("BP24"));
    // Both dates may only fall between 365 days ago and today.
    sdate.setDateRange(  f  ,  t  );
    e.add(TccExpense.col1,     TccExpense.line[++line],120-40, 18, sdate);

		stime=new GEntry(drExp.defineText(PSTIME));
    // Messages 800/801 (hours) and 700/701 (dates) route edits into onChange; two characters allow
    // up to 99, and checkTime narrows that to 0-23.
    stime.setMessage(800);  stime.setLabelc(G.gs("BP25"));  stime.setMaxLength(2);
    e.add(sdate.right()+15, TccExpense.line[line], 15, 18, stime);

		smin = new GText(":00");
		e.add(stime.right()+1,   TccExpense.line[line], smin);

		edate=new GDate(drExp.defineDate(PEDATE));
    edate.setMessage(701);
    edate.setLabelc(G.gs("BP26"));
    edate.setDateRange(  f  ,  t  );
    e.add(TccExpense.col1,     TccExpense.line[++line],120-40, 18, edate);

		etime=new GEntry(drExp.defineText(PETIME));
    etime.setMessage(801);  etime.setLabelc(G.gs("BP25"));  etime.setMaxLength(2);
    e.add(edate.right()+15, TccExpense.line[line], 15, 18, etime);

		emin = new GText(":00");
		e.add(etime.right()+1,   TccExpense.line[line], emin);

		fDetail = new GText("<L>200/"+G.gs("BP39")+"</L>");
		fDetail.setForeground(Color.blue.darker());
    // Shown by onChange only while all four date and hour fields hold values.
    e.add(emin.right()+5,   TccExpense.line[line], fDetail);

    // common left part
    e.commonFieldsML_ = e.getItems().copy();
    // The copy above must come first, since removeAll empties the item list before the right
    // column is built.
    e.removeAll(false);
    line=3;

		if (type("S")) {
      street=new GEntry(drExp.defineText(PSTREET));
      street.setLabelc("Street");
      e.add(TccExpense.col2, TccExpense.line[3], 180,18, street);
		}
    e.commonFieldsMR_ = (GVector)e.getItems().clone();
	}

	public void onDisplay(GRow drExp) {
    // A non-empty key means rows were generated earlier, so the fields start locked.
    isAdded_ = !drExp.getText(PDKEY).equals("");
 
    // Kept so onChange can query rates against the displayed row.
    saveExp = drExp;
		super.onDisplay(drExp);
    if (GUtil.de) return;

    calcStartEndDates();
    // Message 199 only sets fDetail visibility and stops before the rate lookup.
    onChange(199);	// rebuild
    protectFields(isAdded_,true);      

		// When the lookup succeeds, any EXP row with the same expense code in column 0 and this
		// entry's key marks the entry as added, even if the flag was false above.
		if (onChange(10080)) {
      String expCode = grPDExp_.getText(11);
      String srchKey = drExp.getText(PDKEY);

      if (!("" .equals(expCode))) {
        GRow exps = G.data.getRow("EXP");     
        GRow brs  = exps.findRows(0, expCode);

        int cnt = brs.count();
        GRow gra;
        for (int i=0; i<cnt; i++) {
          gra = brs.getRow(i);
          if (gra.getText(PDKEY).equals(srchKey)) {
            isAdded_ = true;
            break;
          }
        }     
      }
		}
    return;
  }

	public void onNew(GRow drExp) {  // set All Defaults
    drExp.setText(PDKEY,  "");
    warned_ = false;
    isAdded_ = false;
    // Queries with the dates left from the previous entry, because the fields are cleared only
    // afterwards.
    grPDExp_ = TccBase.pd.getPerDiem( e, drExp, startDate_, endDate_);
    cty = G.vars.getText("CTYID");
    sdate.clear();        
    stime.clear();
    edate.clear();
    etime.clear();
		if (type("S")) street.clear();
    // Hours default to 00 so picking both dates is enough to complete the period.
    stime.setText("00"); 
    etime.setText("00");
    protectFields(false,true);

		super.onNew(drExp);
  }

  protected void protectData(boolean fCard, boolean fItem) {
    // Dates and hours lock on a failed lookup or after adding; city and country lock only after
    // adding.
    protectFields( warned_ | isAdded_ , isAdded_);
    super.protectData( fCard, fItem);
	}

  /**
   * When cty is false, city and country keep whatever state they had.
   */
  protected void protectFields(boolean protect, boolean cty) {
    sdate.setProtect(  protect );
    stime.setProtect(  protect );
    edate.setProtect(  protect );
    etime.setProtect(  protect );
    if (cty) {
      e.fCity.setProtect(  protect );
      e.fCtry.setProtect(  protect  );
    }
  }

	/**
	 * Cases fall through on purpose: an hour change validates, then recalculates dates like
	 * 700/701, then refreshes fDetail like 199/200, then re-queries rates like 10080. Only 199, a
	 * bad period or a blank field stops early. rc turns false on a bad hour or a failed lookup,
	 * and then the base class is not called.
	 */
	public boolean onChange(int msg,Object o1,Object o2,Object o3) {
    boolean rc = true;
    GRow pdAcc;

 		switch (msg) {
      case 800:
      case 801:      
        if (stime.isBlank()) stime.setText("00");
        if (etime.isBlank()) etime.setText("00");
        rc = checkTime( msg==800 ? stime : etime  );
      // falls through - recalc dates
      case 700:
      case 701:
        // An end at or before the start stops the chain, so no rates are queried for it.
        if (!calcStartEndDates()) {
          e.errorBox(G.gs("BP31"));
          break;
        } 
      case 199:  //rebuild
      case 200:  //change to date
        fDetail.setVisible(false);
    		if (sdate.isBlank() || stime.isBlank() || edate.isBlank() || etime.isBlank() ) break;
        fDetail.setVisible(true);
       	if (msg== 199) break;
       	if (msg== 200) { // show per diem details as tip text
          pdAcc = TccBase.pd.getPerDiem( e, saveExp, startDate_, endDate_);
          if (pdAcc != null) {
          double threshd = pdAcc.getNumber(5);
          double pdRate1 = pdAcc.getNumber(6);
          double pdRate2 = pdAcc.getNumber(7);
          double hmRate1 = pdAcc.getNumber(8);
          double hmRate2 = pdAcc.getNumber(9);
          // The first pair counts days and hours plainly; the second pair, via the overload taking
          // 5 and true and getTotalHours, gives the totals.
          int day = TccBase.pd.getDays( startDate_.getDateTime(), endDate_.getDateTime(), false );
          int hrs = TccBase.pd.getHours( startDate_.getDateTime(), endDate_.getDateTime() );
          String dayTxt = day==1 ? day+" day " : day+" days ";
          String hrsTxt = hrs==1 ? hrs+" hour " : hrs+" hours ";
          sb_.setLength(0);
 					sb_.append(dayTxt);
 					sb_.append(hrsTxt);
          day = TccBase.pd.getDays( startDate_.getDateTime(), endDate_.getDateTime(), 5, true );
          hrs = TccBase.pd.getTotalHours( startDate_.getDateTime(), endDate_.getDateTime() );
          dayTxt = day==1 ? "= "+day+" Total Day" : "= "+day+" Total Days";
          hrsTxt = hrs==1 ? hrs+" Total Hour " : hrs+" Total Hours ";
 					sb_.append(dayTxt);
 					sb_.append("|");
 					sb_.append(hrsTxt);
 					sb_.append("|");
          // OK, now on to the per diem part
          sb_.append(threshd>0 ? "Per Diem Rate1 :" : "Per Diem Rate :");
          sb_.append(" "+pdRate1);
          sb_.append(" "+pdAcc.getText(2));
          // Each rate line reads rate, currency symbol, "/" column 4, "=" the amount from column 8
          // or 9, then column 10.
          sb_.append( " / "+pdAcc.getNumber(4));
          sb_.append( " = "+hmRate1 );
          sb_.append( " "+pdAcc.getText(10));
          sb_.append( " per Day" );
          if (threshd > 0) {
	          sb_.append( " (Day 1 to Day ");
  	        sb_.append( ((int)threshd)+")");
  	        sb_.append("|");
  	        sb_.append( "Per Diem Rate2 :" );
   	       sb_.append(" "+pdRate2);
   	       sb_.append(" "+pdAcc.getText(2));
    	      sb_.append(" / "+pdAcc.getNumber(4));
     	     sb_.append( " = "+hmRate2 );
      	    sb_.append( " "+pdAcc.getText(10));
      	    sb_.append( " per Day" );            	
          	sb_.append( " (Day ");
           sb_.append((int)(threshd+1));
          	sb_.append( " to Day ");
           sb_.append( day+")");           	
          }
          e.showTipText(new String(sb_));
          }
        }
      // Reached directly and by fall-through, so every completed date or hour change re-queries
      // the rates.
      case 10080:  // query per diem rates, warn if none found
        warned_ = false;
        // Needed when 10080 is sent directly, since the date recalculation above is then skipped.
        calcStartEndDates();
        grPDExp_ = TccBase.pd.getPerDiem( e, saveExp, startDate_, endDate_);
        
 		    if (grPDExp_ == null) {
   	      warned_ = true;
          pdInfo.setText("No Per Diem rate found for this country");
		      pdInfo.setForeground(Color.red.darker());
          rc = false;
        } else {
          pdInfo.setText("Per Diem Information");
		      pdInfo.setForeground(Color.blue.darker());
        }
        // Only dates and hours follow the lookup result here; city fields are left alone.
        protectFields(isAdded_ | warned_,false);  
 		    break;
  	}
    if (rc) rc = super.onChange( msg, o1, o2, o3 );
    return rc;
  }  

	/**
	 * Checks run in order: start date, start hour, end date, end hour, period order, street for
	 * type S, then a rate with nonzero column 6; the first failure reports and leaves rc false.
	 */
	public boolean onCheck(GRow drExp){  
    boolean rc = false;

    e.fCity.getLocType();
    if ( super.onCheck(drExp) ) {

      if (sdate.isBlank()) { e.error(sdate,GPanel.REQUIRED); }
      else if (checkTime(stime)) {
        if (edate.isBlank()) { e.error(edate,GPanel.REQUIRED); }
        else if (checkTime(etime)) {

          if (!calcStartEndDates()) {
            e.errorBox(G.gs("BP31"));
          } else if (type("S") && street.isBlank())   { e.error(street,GPanel.REQUIRED);}
			 				else {
                 //Get the per-diem data based on the dates specified
                 grPDExp_ = TccBase.pd.getPerDiem( e, drExp, startDate_, endDate_);
                   //check if this will get rejected
                 if (grPDExp_ == null || grPDExp_.getNumber(6)==0) {
                   e.errorBox("No Per Diem rate found for the amount of travel time specified");
                 } else {
                   totDays_ = TccBase.pd.getDays( startDate_.getDateTime(), endDate_.getDateTime() );
                   // Joins expense code and both dates with "~", so the same code over the same
                   // dates gives the same key, which onAdding tests with pdNotUsed and onDelete
                   // matches.
                   pdKey_ = grPDExp_.getText(11)+"~"+sdate.getDate()+"~"+edate.getDate();
                   if (pdtype_.equals("D")) {
                                    drExp.setText(PDKEY, pdKey_);     
                   }
                   rc= true;
                   e.fCity.setVisible(true);
                 }
               }
			 		}
       }
     }
  	
  	return rc;
  }

  /**
   * Uses grPDExp_ and pdKey_ as onCheck last set them; rows are generated only when addtrans is
   * set and the key is unused.
   */
  protected boolean onAdding(GRow drExp, boolean addtrans) {   
    boolean pdNotUsed = TccBase.pd.pdNotUsed(pdKey_);
    if (addtrans && pdNotUsed) {

      // Child row 0 holds one row per day: column 0 the date, columns 1 and 2 the amounts.
      GRow pdDatesRates = grPDExp_.getRow(0);

      String reimcode = "REIM";
      GRow reim = G.getList("SYS_REIM");
      String reimtext = reim.findRow(0,reimcode).getText(1);

      String pdRateCC = grPDExp_.getText(1), //country code
             pdRateSym = grPDExp_.getText(2), //Currency symbol
             expCode = grPDExp_.getText(11),
             brkDeduct = grPDExp_.getText(12),
             lunDeduct = grPDExp_.getText(13),
             dinDeduct = grPDExp_.getText(14),
             allDeduct = grPDExp_.getText(15),
             xbrkDeduct= grPDExp_.getText(16),
             xlunDeduct= grPDExp_.getText(17),
             xdinDeduct= grPDExp_.getText(18),
             xallDeduct= grPDExp_.getText(19),							
					   curCty = TccBase.vat.getCty(pdRateCC);
      double pdXRate = grPDExp_.getNumber(3),    // Exchange rate
             threshd = grPDExp_.getNumber(5),    // Threshhold day
             calcRate = grPDExp_.getNumber(4);   // Calculation Rate

      city_ = drExp.getText(30);
      TccExp te = TccBase.exp.get(expCode);

      GVector v = G.exr.getContents();
      int count = v.size();
      int i, prec;
      GExr exx;
      double[] exrLH = new double[2];
      // Exchange limits are rounded to 6 places when RATE6 is "Y", else to 4.
      prec = G.vars.getText("RATE6").equals("Y") ? 6: 4;

      // With no matching country entry, curCty keeps the code from getCty and exrLH stays {0,0},
      // so both limits below come out 0.
      for (i=0; i<count; i++) {
        exx = (GExr)v.elementAt(i);
        if (exx.getCountry().equals(curCty)) {
          curCty=exx.getText();
          exrLH = exx.getLowHigh();
          break;
        }
      }

      String payCode = "CASH";
      GRow grPay = G.getList("SYS_NPAY");

      int k;
      String payText = "";
      GRow grx;
      // payText stays empty if the list has no CASH entry.
      for ( k=0; k<grPay.count(); k++) {
        grx = grPay.getRow(k);
        if (grx.getText(0).equals(payCode)) {
          payText = grx.getText(1);
          break;
        }
      }

      int z;
      // Go through and add the new per diem transactions based on the rates in the per diem dataset
      GRow grAdd = new GRow();
      for ( int i2=z=0; i2<pdDatesRates.count(); i2++) {
        GRow dr = new GRow();
        dr.setText( PDKEY,      pdKey_ );  // for deleting
  			dr.setText( 0,          expCode);
  			dr.setText( 1,          te.getDescription());
  			dr.setDate( 2,          pdDatesRates.getRow(i2).getDate(0) );
        dr.setNumber( 3,        pdDatesRates.getRow(i2).getNumber(1));
        dr.setNumber( 4,        pdDatesRates.getRow(i2).getNumber(2));
        dr.setNumber( 5,        pdDatesRates.getRow(i2).getNumber(1)); //same as 3
        dr.setNumber( 6,        pdDatesRates.getRow(i2).getNumber(2)); //same as 4
        dr.setText( 13,         reimcode);
        dr.setText( 12,         reimtext);
        dr.setText( 21,         payCode);
        dr.setText( 20,         payText);
        dr.setText( 25,         pdRateSym);
        dr.setText( 26,         curCty);
        dr.setNumber( 27,       calcRate);
  			// Limits are converted by the rate's exchange rate, e.g. 1.20 / 1.5 = 0.8.
  			dr.setNumber( 28,       GUtil.round(exrLH[0] / pdXRate, prec));  // lowXR	<< depends on 4/6 decimals
  			dr.setNumber( 29, 	    GUtil.round(exrLH[1] / pdXRate, prec));	// highXR	<< depends on 4/6 decimals
        dr.setText(30,city_);
        dr.setText(31,  drExp.getText( 31 ));
        dr.setText(32,  drExp.getText( 32 ));
        dr.setText(33,  drExp.getText( 33 ));
 				G.text2tag(te.catname_, dr, 104, 33);
        dr.setText(34, drExp.getText( 34 ));	
        dr.setText(24, drExp.getText( 24 ));
        dr.setText(65, drExp.getText( PSTREET ));
        // With threshold 5, rows 0-4 (days 1-5) take the first deduction set and row 5 onward the
        // x set; threshold 0 always takes the first set.
        dr.setText(66, threshd==0 || i2<threshd ? brkDeduct:xbrkDeduct);
        dr.setText(67, threshd==0 || i2<threshd ? lunDeduct:xlunDeduct);
        dr.setText(68, threshd==0 || i2<threshd ? dinDeduct:xdinDeduct);
        dr.setText(69, threshd==0 || i2<threshd ? allDeduct:xallDeduct);
        dr.setText(70, GUtil.NO);
        dr.setText(71, GUtil.NO);      
        dr.setText(72, GUtil.NO);                
        grAdd.addRow(dr);
        z++;
      }

 		  // Non-D types review the rows in a popup first; cancelling adds nothing and rejects the
 		  // add.
 		  if (!pdtype_.equals("D") ) {
        TeaPDExpBLD tBLD = (TeaPDExpBLD)G.createObject("exc.tea.TeaPDExpBLD");  // PDExp
        tBLD.setData(grAdd);
        e.pop(tBLD);
        if (e.getClose().equals(GPanel.CANCEL)) return false;
      }
      // grAdd holds exactly one row per child row, so this count matches.
      for (int a=0; a<pdDatesRates.count(); a++) e.getSpread().addExpense( grAdd.getRow(a), true, true);
      e.getSpread().refresh();	
      e.clearExpense();
    } 
    if (!pdNotUsed) {
      // A reused key is rejected only while the enter button shows the ENT label.
      if (e.fEnter.getText().equals(G.gs("ENT")) ) {
    	    e.errorBox("Per Diem has already been applied between "+WCDate.getMDY(drExp.getDate(PSDATE))+" and "+WCDate.getMDY(drExp.getDate(PEDATE)));
    	    return false;
      }
    }
    // The result is true only for non-D types.
    return  !pdtype_.equals("D");
	}

  /**
   * Locks dates, hours and city once rows exist, and copies the city saved in onAdding into column
   * 30.
   */
  protected boolean onAdded(GRow drExp, boolean addtrans) {
    isAdded_=true;
    protectFields(isAdded_,isAdded_);
    drExp.setText(30,city_);
    return true;
  }

	protected boolean onDelete(GRow drExp)  {   // called on delete
    // The lookup only supplies the expense code; with no rate found, nothing in EXP is deleted but
    // the fields are still unlocked.
    grPDExp_ = TccBase.pd.getPerDiem( e, drExp, startDate_, endDate_);
    String expCode = grPDExp_ != null ? grPDExp_.getText(11) : "";
    String srchKey = drExp.getText(PDKEY);
    GRow exps,gra,brs;

    if (! ("" .equals(expCode))) {
      exps = G.data.getRow("EXP");     
      // Each matching subset row is located again in EXP with find and deleted there, so every row
      // with this code and key is removed.
      brs  = exps.findRows(0, expCode);  //search for rows and loop and delete the ones with matching key
      int cnt = brs.count();
      for (int i=0; i<cnt; i++) {
        gra = brs.getRow(i);
        if (gra.getText(PDKEY).equals(srchKey)) {
          exps.delete(exps.find(gra));
        }
      }
    }
    e.clearExpense();
    e.getSpread().refresh();
    protectFields(false,true);	//then always unprotect
    warned_ = false;
    isAdded_ = false;      
    return true;
  }

  /**
   * Returns true while any field is blank, leaving startDate_ and endDate_ as they were. Otherwise
   * each timestamp gets the entered hour, minute 0 and second 59, and the result is true only if
   * the end is strictly later: same day 08 to 08 gives false, 08 to 09 true.
   */
  private boolean calcStartEndDates() {
    WCDate endDate, startDate, dd;
    int    hh, mm; 

    if (sdate.isBlank() ) return true;
    if (stime.isBlank() ) return true;
    if (edate.isBlank() ) return true;  	  
    if (etime.isBlank() ) return true;  	  

    dd=new WCDate(sdate.getDate());
    hh = GUtil.str2int( stime.getText() );
    mm =0;
    startDate = new WCDate(dd.getYear(),dd.getMonth(),dd.getDay(),hh,mm,59,0);
    startDate.getMDY();

    dd=new WCDate(edate.getDate());
    hh = GUtil.str2int( etime.getText() );
    mm =0;
    endDate= new WCDate(dd.getYear(),dd.getMonth(),dd.getDay(),hh,mm,59,0);

    endDate_ = endDate;
    startDate_ = startDate;

    return endDate.getDateTime()>startDate.getDateTime();
  }


  /**
   * Accepts hours 0 to 23 and flags the field with message BP29 otherwise, e.g. "24".
   */
  private boolean checkTime(GEntry t) {
    String s = t.getText();
    boolean rc= false;
    int hh= GUtil.str2int(s);
    if (hh<0 || hh>23) e.error(t, G.gs("BP29") );
    else rc = true;
    return rc;
  }

  protected boolean onDataEntry() { 
    return true;
  }

  protected boolean[] onCutCopyPaste() {
    // Of the five flags only the fourth is enabled.
    boolean z[] = {false, false, false, true, false};
    return z;
  }

}
