package exc.tea;

import exc.com.GRow;
import exc.com.GUtil;
import exc.com.GVector;
import exc.com.WCDate;
import exc.fe.FePDA;
import exc.gx.G;
import exc.gx.GButton;
import exc.gx.GCombo;
import exc.gx.GDate;
import exc.gx.GEntry;
import exc.gx.GNumber;
import exc.gx.GPanel;
import exc.gx.GPicture;
import exc.gx.GText;
import exc.gx.GXItem;

import java.awt.Color;

/**
 * The entry screen for Personal Car mileage expense card items
 */

class TeaPCar extends TeaExpBase
{
    //--private fields.   indeces into fields.

    private final static int MLGMILES=55;	// miles driven dbl
    private final static int MLGRATE1MILES=56;	// 1st calced miles dbl
    private final static int MLGRATE1=57;	// rate for first miles dbl
    private final static int MLGRATE2MILES=58;
    private final static int MLGRATE2=59;
    private final static int PASSENGERS=60;
    private final static int PASSRATE=61;
    private final static int SDATE=53;
    private final static int STIME=68;
    private final static int EDATE=54;
    private final static int ETIME=69;

    private final static int PLATE=65;
    private final static int FROM=66;
    private final static int TO=67;
    private final static int MLGUNIT=70;
    private final static int ATTENDEES=43;

    //--private data.

    private GPanel theAttendees = null;
    private GRow drExp = null;
    private boolean fBen_ =false;
    private GNumber fAmt = null;	// calculated amount
    private GText fMileRateLabel = null;

    private GNumber fMiles = null;	// total mileage
    private GCombo fPlate = null;	// allow pick of car rows
    private GPicture fPic = null;
    private GButton fAttendees = null;
    private GEntry fFrom = null;
    private GEntry fTo = null;
    private GDate sdate = null;
    private GDate edate = null;
    private GEntry stime = null;
    private GText smin = null;
    private GEntry etime = null;
    private GText emin = null;

    private GRow lastCar_ = null;	// last car row
    private GRow curexp_ = null;
    private GRow cars_ = null;		// array of cars
    private GRow grOut_ = new GRow();
    private double grRates_[][][] = new double[1][][];
    private GText fSegs_ = null;    // link to the mileage breakdown
    private double passengers_ = 0;
    private GRow saveExp_ = null;
    private WCDate endDate_ = new WCDate(1,1,1);
    private WCDate startDate_ = new WCDate(1,1,1);
    private static final String ATT = G.gs("PSG");
    private boolean gotPassRate = false;
    private GRow thisExp = null;

    //--overrides
    public TeaPCar(){}

    /*********************************************************************
     * Start the screen, set up all g fields...
     */
    protected void onStart ( GRow drExp )
    {
	super.onStart(drExp);

	// line is current layout element...

	double today=G.today();
	double d=today - 365;
	int line = 2;

	// first column has amount, miles and plate...

	// first as amount just for display...

	fAmt = new GNumber(drExp.defineNumber(3));
	fAmt.setLabelc(G.gs("AMT"));
	fAmt.setTipText(G.gs("AOT"));
	fAmt.setProtect(true);	// only changes with miles
	fAmt.setBackground(Color.lightGray);	// indicate protected
	e.add(TccExpense.col1, TccExpense.line[line], 120, 18, fAmt);
	fAmt.setVisible(true);
	fSegs_ = new GText("<L>600/" + G.gs("BP39") + "</L>");
	fSegs_.setForeground(Color.blue.darker());
	fSegs_.setTipText(G.gs("BP40"));
	e.add(fAmt.right()+2, TccExpense.line[line]-2, fSegs_);

	fMiles = new GNumber(drExp.defineNumber(MLGMILES));
	String text = G.vars.getText("UDMEAS");
	fMiles.setLabelc(G.gss("MD1",text));
	fMiles.setTipText(G.gss("ENO",text));
	fMiles.setDecimal(1);
	fMiles.setPositive(true);
	fMiles.setKeyMessage(15001);
	e.add(TccExpense.col1, TccExpense.line[++line], 120, 18, fMiles);

	// this combo plate number is set up to take rows

	fPlate = new GCombo(drExp.defineText(PLATE));
	fPlate.setEntry(false);
	fPlate.setMessage(400);
	fPlate.setSearch(true);
	fPlate.setLabelc(G.gs("BP63"));
	e.add(TccExpense.col1, TccExpense.line[++line], 180, 18, fPlate);

	// set up the combo box with the rows...

	GRow cars = getCars();

	loadPlate();
	int count =cars.count();
	for(int x =0;x< count;x++) {
	    GRow row = cars.getRow(x);
	    fPlate.add(row.getText(2),row);
	}
	// With a single car there is nothing to choose, so the combo is hidden. onDisplay still fills
	// in the plate text.
	if (fPlate.count() == 1) fPlate.setVisible(false);	// one choice?

	line++;

	fPic = new GPicture("people2.gif");
	fPic.setResize(16);
	e.add(TccExpense.col1+10, TccExpense.line[++line]-4, fPic);
	fPic.setVisible(false);

	fAttendees = new GButton(ATT);
	fAttendees.setBorder(Color.black);
	fAttendees.setMessage(20002);
	e.add(fPic.right()+30, TccExpense.line[line], 120, 24, fAttendees);
	fAttendees.setVisible(false);

	// save all the stuff we just added as the left common fields,
	// then clear the screen list to build the right side...

	e.commonFieldsML_ = e.getItems().copy();
	e.removeAll(false);

	// The loop body runs exactly once. It only groups the right-side layout.
	while(true) {

	    // build the right side list of fields

	    line = 2;

	    fFrom = new GEntry(drExp.defineText(FROM));
	    fFrom.setLabelc(G.gs("BP41"));
	    e.add(TccExpense.col2, TccExpense.line[line], 180, 18, fFrom);

	    fTo = new GEntry(drExp.defineText(TO));
	    fTo.setLabelc(G.gs("BP42"));
	    e.add(TccExpense.col2, TccExpense.line[++line], 180, 18, fTo);

	    sdate = new GDate(drExp.defineDate(SDATE));		// start date
	    sdate.setMessage(700);
	    sdate.setLabelc(G.gs("BP24"));
	    sdate.setDateRange(d,today);		// within the last year
	    e.add(TccExpense.col2, TccExpense.line[++line], 120-40, 18, sdate);

	    stime = new GEntry(drExp.defineText(STIME));
	    stime.setMessage(800);
	    stime.setLabelc(G.gs("BP25"));
	    stime.setMaxLength(2);
	    e.add(sdate.right()+15, TccExpense.line[line], 15, 18, stime);

	    // minutes fixed for now...  text...

	    smin = new GText(":00");
	    e.add(stime.right() + 1,TccExpense.line[line],smin);

	    edate = new GDate(drExp.defineDate(EDATE));		// end date
	    edate.setMessage(701);
	    edate.setLabelc(G.gs("BP26"));
	    edate.setDateRange(d,today);		// within the last year
	    e.add(TccExpense.col2, TccExpense.line[++line], 120-40, 18, edate);

	    etime = new GEntry(drExp.defineText(ETIME));
	    etime.setMessage(801);
	    etime.setLabelc(G.gs("BP25"));
	    etime.setMaxLength(2);
	    e.add(edate.right()+15, TccExpense.line[line], 15, 18, etime);

	    emin = new GText(":00");
	    e.add(etime.right() + 1,TccExpense.line[line],emin);

	    break;	// always
	}
	// The snapshot is taken before the type-based visibility changes and deletions below.
	e.commonFieldsMR_ = (GVector)e.getItems().clone();

	if (type("A")) {
	    fPlate.setVisible(false);
	    fFrom.setVisible(false);
	    fTo.setVisible(false);
	}

	// date and time fields only apply to type C

	if (!type("C")) {
	    sdate.setVisible(false);
	    stime.setVisible(false);
	    smin.setVisible(false);
	    edate.setVisible(false);
	    etime.setVisible(false);
	    emin.setVisible(false);
	}

	// remove the common fields not used for mileage

	e.delete(e.fAmt);
	e.delete(e.fUSAmt);
	e.delete(e.fVen);
	e.delete(e.fCity);
	e.delete(e.fRec);
	e.delete(e.fRate);
	e.delete(e.fRateText);
	e.delete(e.fCtry);
	e.delete(e.fPay);
	thisExp = drExp;
    }

    //**********************************************************************
    // show the breakdown link only when there is an amount

    private void resetDetail()
    {
	fSegs_.setVisible(fAmt.getNumber() > 0.0);
    }

    /************************************************************************
     * get array of all cars..
     */
    private GRow getCars()
    {
	if (cars_ == null) cars_ = TccBase.car.getCars("P");
	return cars_;
    }

    /*********************************************************************
     * load the plate field with the last plate used, or with
     * the only car there is... */

    private void loadPlate()
    {

	// don't overlay if user has one selected...

	if (fPlate.isBlank() == false) return;

	GRow cars = getCars();

	String text = G.vars.getText("PPLATE");
	// The saved plate is only used if it still matches one of the cars returned. Otherwise a lone
	// car is used, and if neither applies the field stays blank.
	if (cars.findRow(2,text) != null)
	    fPlate.setText(text);	// saved from last expense entry
	else if (cars.count() == 1) {
	    GRow car = cars.getRow(0);      // only one car, use it
	    fPlate.setText(car.getText(2));
	}
	return;
    }

    /************************************************************************
     * when user adds, clear dates and times for re-entry...
     */
    //--override
    protected void onNew ( GRow drExp )
    {
	super.onNew(drExp);

	drExp.setRow(ATTENDEES,null);	// attendees out

	sdate.clear();
	stime.clear();
	edate.clear();
	etime.clear();
	// The hours default to 00 because the minutes are fixed at :00. The hour is also required for
	// the date ordering check.
	stime.setText("00");	// use 0 as default time
	etime.setText("00");

	loadPlate();		// load last used plate number
	checkPlate();		// warn if there are no cars
	// The unit of measure is recorded on each new card.
	drExp.setText(MLGUNIT,G.vars.getText("UDMEAS"));
    }

    /************************************************************************
     * reverse off car rate if on delete
     */
    // override
    protected boolean onDelete ( GRow drExp)
    {
	//--remove the mileage rate!

	try {
	    // Running the calculation with zero miles on the current plate reverses this card's
	    // mileage against the car. Any failure is ignored so the delete still goes ahead.
	    calc(0.0, (GRow)fPlate.getObject());
	}
	catch ( Exception e){};
	return true;
    }

    /*******************************************************************
     * Cumulate mileage of matching items into the drExp row
     */
    // override
    protected void sumItemize(GRow drExp)
    {
	GRow items = drExp.getRow(46);
	String code = TccExpense.getCode(drExp);
	int count = items.count();
	// With no items, the existing miles are left unchanged rather than set to zero.
	if (count == 0) return;
	double d = 0;
	for( int x = 0;x < count;x++) {
	    GRow item = items.getRow(x);
	    // Only items with the same expense code as the parent add to its miles.
	    if (TccExpense.getCode(item).equals(code)) {
		d+= item.getNumber(MLGMILES);
	    }
	}
	drExp.setNumber(MLGMILES, d);
    }

    /*******************************************************************
     * protect fields of an item whose parent is this expense
     */
    protected void protectData(boolean fCard, boolean fItem)
    {
	GRow par = e.getParent();
	// The fields lock only when the item belongs to the expense currently shown, matched on column
	// 0.
	boolean self = par != null && par.getText(0).equals(e.drExp.getText(0));
	// once it has itemize don't let them change mileage...
	fMiles.setProtect(e.drExp.getRow(46).count() > 0);

	fFrom.setProtect(fItem && self);
	fTo.setProtect(fItem && self);
	fPlate.setProtect(fItem && self);
	fAttendees.setProtect(fItem && self);
	sdate.setProtect(fItem && self);
	stime.setProtect(fItem && self);
	edate.setProtect(fItem && self);
	etime.setProtect(fItem && self);
    }

    /***************************************************************
     * warn when no cars are set up
     */
    private boolean checkPlate()
    {
	boolean rc = fPlate.count() > 0;
	if (!rc) e.errorBox(G.gs("BP64"));
	return rc;
    }

    /****************************************************************
     * display the current card
     */
    //--override
    public void onDisplay(GRow drExp)
    {
	saveExp_ = drExp;
	super.onDisplay(drExp);	// repopulate with data on current card

	// findPassRate must run before setAttendeeButton, because the button's visibility follows
	// gotPassRate.
	findPassRate();
	setAttendeeButton();
	if(!gotPassRate){
	    // When no passenger rate applies, the attendee rows are dropped from the card.
	    drExp.setRow(ATTENDEES,null);	// attendees out
	}

	// cache last plate for rate calc

	lastCar_ = (GRow)fPlate.getObject();	// plate as we see it...
	if (fPlate.count() == 1) {
	    GRow car = getCars().getRow(0);	// get car row
	    fPlate.setText(car.getText(2));
	}
	resetDetail();

	// if this came from the PDA, the miles are not set up, only
	// an amount, so derive the miles from the rate...

	if (drExp.getText(15).startsWith(FePDA.pdaPref_) && drExp.getNumber(MLGMILES) == 0.0) {
	    double d = drExp.getNumber(3);
	    try {
		// This first pass only fills the rate fields on the row. The miles are still zero here, so
		// the amount it computes is replaced afterwards.
		calcCurrent();
	    } catch (Exception e) {};	// 1st, need rates for calc

	    // The amount is divided by the first-rate value that the first calcCurrent just stored.
	    // For example, an amount of 29.00 at a rate of 0.580 gives 50 miles. The second
	    // calcCurrent then rebuilds the amount and the rate rows from those miles.
	    if (drExp.getNumber(MLGRATE1) != 0.0)
		drExp.setNumber(MLGMILES, d / drExp.getNumber(MLGRATE1));
	    try {
		calcCurrent();
	    } catch (Exception e) {};	// now set the derived values
	}
    }

    /*****************************************************************
     * process change events...run it through std for them and call CC...
     */
    // override
    public boolean onChange(int msg, Object o1, Object o2, Object o3)
    {
	boolean rc = true;

	switch(msg) {
	case 600:

	    // user wishes to see breakdown of the mileage calculation
	    // make sure data current first...

	    try {
		// A false argument refreshes the breakdown without writing the amount or the rates into
		// the row.
		calcCurrent(false);
	    }
	    catch (Exception e){};

	    // show the calculation breakdown

	    resetDetail();
	    int cnt = grOut_.count();
	    // An empty breakdown means there is nothing to show, so no popup is opened.
	    if (cnt == 0) break;

	    TeaCarCalc seg = (TeaCarCalc)G.createObject("exc.tea.TeaCarCalc");
	    seg.setData(grOut_, grRates_[0]);
	    G.pop(e, seg, "", -1, 0, 0);

	    break;

	case 10010:		// new one picked out
	case 400:		// plate number
	case 15001: 	// miles changed

	    // remove the rate of last plate selected (if any)

	    try {
		// Calling calc with zero miles on the previously selected car backs its mileage out before
		// the new plate or miles are applied. lastCar_ must therefore still hold the old car at
		// this point, and it is only updated after this call.
		calc(0.0, lastCar_);
	    }
	    catch ( Exception e){};

	    // This plate is remembered so that the next change, or a delete, can reverse the mileage
	    // for the same car.
	    lastCar_ = (GRow)fPlate.getObject();	// last one switch to

	    try{	// refresh the passenger rate for type C
		if(type("C")){
		    findPassRate();
		    setAttendeeButton();
		}
	    }
	    catch(Exception ee){};

	    try {		// recalc the rates based on current plate
		calcCurrent();
	    } catch (Exception e) {};

	    resetDetail();
	    break;

	case 800:	// starting time
	case 801:	// ending time
	    if (stime.isBlank()) stime.setText("00");
	    if (etime.isBlank()) etime.setText("00");
	    // rc only gates the base-class onChange call at the end of this method. The date check
	    // below still runs when rc is false.
	    rc = checkTime(msg==800?stime:etime);
	// Time changes fall through to here so the start and end ordering is rechecked too. If the
	// ordering check fails, this returns false even when the hour itself was valid.
	case 700:	// starting date
	case 701:	// ending date
	    if (!calcStartEndDates()) {
		e.errorBox(G.gs("BP31"));
		return false;
	    }
	    break;
	case 20002:	// attendees
	    if(theAttendees == null) {
		String opt = getOpt(3);
		if(opt.length() == 0){
		    opt = "exc.tea.TcpAttendees";
		}
		theAttendees = G.newObject(opt);
	    }
	    // An empty attendee row is attached before the popup so that its edits land on this
	    // expense.
	    if(thisExp.getRow(ATTENDEES).count() == 0){
		GRow theAtt =  new GRow();
		thisExp.setRow(ATTENDEES,theAtt);
	    }

	    if(GUtil.de == false){
		theAttendees.onChange(1000,thisExp.getRow(ATTENDEES), getOpt(4), null);
		G.pop(e, theAttendees, G.gs("PSG"), -1,0,0);
		setAttendeeButton();
	    }
	    break;
	}
	if (rc) rc = super.onChange( msg,  o1,  o2,  o3);
	return rc;
    }

    /********************************************************************
     * set button text and color for attendees
     */
    private void setAttendeeButton() 
    {
	
	fPic.setVisible(gotPassRate);
	fAttendees.setVisible(gotPassRate);
	 
	int count = thisExp.getRow(ATTENDEES).count();
	// The passenger count field always mirrors the number of attendee rows.
	thisExp.setNumber(PASSENGERS,count);

	String s;
	Color c = Color.black;
	if (count == 0) {
	    s = ATT;
	}
	else {
	    s = count + " " + ATT;
	    c = Color.blue.darker();
	}
	fAttendees.setText(s);
	fAttendees.setForeground(c);
   }

    /**********************************************************************
     * calculate the rate before the card is added
     */
    //--override
    protected boolean onAdding ( GRow drExp,boolean addtrans)
    {
	try {
	    calcCurrent();
	    // The card is refreshed from the on-screen row so it carries the amounts just calculated.
	    drExp.load(e.drExp);	// make sure this is the calced version
	}
	catch ( Exception e){};
	return true;
    }

    /*****************************************************************************
     *  Find out if there are passenger rates for this car
     */
    private void findPassRate()
    {
	if (type("C")) {
	    try {
		calcCurrent(false);
	    } catch (Exception e) {};

	    // if there is a passenger rate found for this car, set flag.
	    gotPassRate = grOut_.getRow(1).getNumber(3) != 0;
	}
    }

    /*******************************************************************
     * given the current form of the data update the driver with it...
     */
    private void calcCurrent()
	throws Exception
    {
	calcCurrent(true);
    }

    private void calcCurrent(boolean set)
	throws Exception
    {
	// calculate, then if asked copy the amount and the
	// rate fields into the expense row...

	double passRate = 0.0;
	// This runs whether or not set is true, so grOut_ and grRates_ are always refreshed.
	double d = calc(fMiles.getNumber(), (GRow) fPlate.getObject());
	if(set){
	    fAmt.setNumber(d);
	    // Field 4 holds the calculated amount. The totals and the cell display also read index 4.
	    e.drExp.setNumber(4,d);

	    // set up the mileage fields...

	    int count = grOut_.count();
	    // Only rows 1 and 2 of grOut_ are copied. Three or more rows fill both rate slots, and
	    // fewer fill only the first, so row 0 is never read here.
	    count = count > 2?2:1;
	    for (int x = 1;x <= count;x++){
		GRow gro = grOut_.getRow(x);
		if (x==1){ 	// pick up the passenger rate
		    passRate = gro.getNumber(3);
		    // A passenger rate of -1 is stored as 0 on the expense row.
		    passRate = passRate == -1?0.0:passRate;
		    e.drExp.setNumber(PASSRATE,passRate);
		}
		// Row 1 feeds the first-rate fields and row 2 feeds the second. Column 1 holds the miles
		// at that rate and column 2 holds the rate itself, shown to 3 decimals.
		e.drExp.setNumber((x==1?MLGRATE1MILES:MLGRATE2MILES),gro.getNumber(1));
		e.drExp.setNumber((x==1?MLGRATE1:MLGRATE2),gro.getNumber(2));
		e.drExp.field((x==1?MLGRATE1:MLGRATE2)).setDecimal(3);

	   }
	}
    }

    /*****************************************************************************************
     * calc mileage 
     */
    private double calc(double miles, GRow car)
	throws Exception
    {
	grOut_.deleteAll();	// prepare output row
	// Both outputs are cleared first so that a thrown calculation leaves no stale breakdown for
	// the 600 popup or the passenger-rate check.
	grRates_[0] = null;	

	// The passenger count is the number of attendee rows on this expense, not the PASSENGERS
	// field.
	passengers_ = thisExp.getRow(ATTENDEES).count();

	// call the uber calculator

	double d = TccBase.car.calcCar(grRates_,grOut_,
		false,(e.isNew()?null:e.getSpread().getCurrent()),
		e.drExp,TccExpense.getCode(e.drExp),
		car,e.fDate.getDate(),
		miles, 0.0,passengers_);

	return d;
    }

    //--override
    protected GXItem getCursorItem() {
	return fMiles;
    }

    /*********************************************************************
     * totals all use the calculated amount
     */
    //--override
    public void getTotalIndex(int[] tot)
    {
	// All three totals use index 4, the calculated amount, rather than the entered amount in field
	// 3.
	tot[0] = 4;
	tot[1] = 4;
	tot[2] = 4;
    }

    //--override
    public int getCellIndex(){return 4;}

    /************************************************************************
     * check for entry of miles before split to amount
     */
    //--override
    public boolean onCheck(GRow drExp)
    {
	boolean rc = false;
	final String star = GPanel.REQUIRED;

	while(true) {
	    if (super.onCheck(drExp) == false) break;

	    if (fMiles.isBlank()) {
		e.error(fMiles,star);
	    }
	    else if (fPlate.isVisible() && fPlate.isBlank()) {
		e.error(fPlate,star);
	    }
	    else if (fFrom.isVisible() && fFrom.isBlank()) {
		e.error(fFrom,star);
	    }
	    else if (fTo.isVisible() && fTo.isBlank()) {
		e.error(fTo,star);
	    }
	    else {
		// The date and time checks apply only when the date fields are visible, which happens only
		// for type C.
		if (sdate.isVisible()) {
		    if (sdate.isVisible() && sdate.isBlank()) {
			e.error(sdate,star);
			break;
		    }
		    if (!checkTime(stime)) break;

		    if (edate.isBlank()) {
			e.error(edate,star);
			break;
		    }
		    if (!checkTime(etime)) break;

		    // end date must be later...

		    if (!calcStartEndDates()) {
			e.errorBox(G.gs("BP31"));
			break;
		    }
		    // A calculation error here blocks the save and shows its message, unlike the other
		    // callers, which ignore it.
		    try {
			calcCurrent();
		    } catch (Exception ex) {
			e.errorBox(ex.getMessage());
			return false;
		    }
		}
		// The plate is remembered only after a successful check, and loadPlate reuses it for the
		// next new card.
		G.vars.setVar("PPLATE", fPlate.getText());
		rc = true;
	    }
	    break;
	}
	return rc;
    }

    private boolean calcStartEndDates()
    {
	// Any blank part skips the ordering check and counts as valid. Required fields are enforced in
	// onCheck instead.
	if (sdate.isBlank()) 		return true;
	if (stime.isBlank()) 		return true;
	if (edate.isBlank()) 		return true;
	if (etime.isBlank()) 		return true;

	WCDate dd = new WCDate(sdate.getDate());
	int hh = GUtil.str2int(stime.getText());
	int mm = 0;
	// The minutes are always 0 and the seconds 59 on both ends, so only the date and hour decide
	// the order.
	WCDate startDate = new WCDate(dd.getYear(),
	    dd.getMonth(),dd.getDay(),
	    hh,mm,59,0);
	startDate.getMDY();

	// end date must be later...

	dd = new WCDate(edate.getDate());
	hh = GUtil.str2int(etime.getText());
	mm = 0;
	WCDate endDate = new WCDate(dd.getYear(),
	    dd.getMonth(),dd.getDay(),
	    hh,mm,59,0);
	endDate_ = endDate;	// kept for later use
	startDate_ = startDate;
	// The end must be strictly later. For example, the same date and the same hour fails.
	return endDate.getDateTime() > startDate.getDateTime();
    }

    /**********************************************************************
     * check the hour is between 0 and 23
     */
    private boolean checkTime(GEntry entry)
    {
	String text = entry.getText();

	boolean rc = false;
	// Only the range 0 to 23 is checked. What str2int returns for non-numeric text decides whether
	// such input passes.
	int hh = GUtil.str2int(text);
	if ((hh < 0 || hh > 23)) {
	    e.error(entry,G.gs("BP29"));
	}
	else
	    rc = true;
	return rc;
    }
}
