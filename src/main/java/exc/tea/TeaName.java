package exc.tea;

import exc.com.GRow;
import exc.com.GUtil;
import exc.com.WCDate;
import exc.fe.FeProfile;
import exc.gx.G;
import exc.gx.GButton;
import exc.gx.GButtonGroup;
import exc.gx.GCalendar;
import exc.gx.GCombo;
import exc.gx.GEntry;
import exc.gx.GPanel;
import exc.gx.GPicture;
import exc.gx.GText;

/**
Panel for entering an exercise name (and maybe purpose & category). 
**/

public class TeaName
    extends TccPopInst {

    // id usage: 700 chg name, 701 chg keys-name, 800 OK, 900 Cancel

    private GEntry fName = null;	// exc name
    private GCombo fCat = null;		// category combo
    private GEntry fPurpose = null;	// purpose
    
    private final static int cyCell = 18; // cell height

    private final static String TITLE = G.gs("ERI");
	
    private GPicture fPic;
    
    private boolean fCat_ = false;	// category is active
    private boolean fPurp_ = false;	// purpose is active
    private boolean fPurpF_ = true;	// blank purpose is filled from name (else required)
    private boolean fCal_;		// weekly cal is active and visible
    private GCalendar cal_;
    private GText calSelect_;
    
    private GRow grSave_;
    private GRow grClm_;
    private String[] labs_ = null;	// labels (from TRP string)
    private String[] catlist_ = null;	// categories

    private String catname_ = null;	// category table name
    private String catdef_ = "";	// default category text
    
	/**
	Examines QTEXT vars for configuration and size.
	**/
	 
    public TeaName() {
	labs_ = GUtil.getTokens(G.gs("TRP"), '|');
	String parts[] = null;
	try {
	    // A missing or short NAME_PURP leaves the defaults: purpose inactive, and a blank purpose
	    // filled from the name.
	    parts = GUtil.getTokens( G.vars.getText( "NAME_PURP"), '~');
	    fPurp_ = parts[0].equals("Y");
	    fPurpF_ = !parts[1].equals("N");
	} catch (Exception e) {
	}
	try {
	    int idef = -1;
	    // NAME_CAT has the form "Y~table^index". Any failure here, such as no '~' part or an
	    // unknown table, turns the category row off entirely.
	    parts = GUtil.getTokens( G.vars.getText( "NAME_CAT"), '~');
	    fCat_ = parts[0].equals("Y");
	    parts = GUtil.getTokens( parts[1], '^');
	    catname_ = parts[0];
	    GRow rcat = G.getList( catname_);
	    // With no "^index" part, idef stays -1, so no entry matches and catdef_ stays "".
	    if (parts.length > 1) {	// 2nd part is def index
		idef = GUtil.str2int( parts[1]);
	    }
	    int n = rcat.count();
	    parts = new String[n];
	    catlist_ = parts;
	    for (int i = 0; i < n; ++i) {
		parts[i] = rcat.getRow( i).getText( 0); // get cat
		if (idef == i) {
		    catdef_ = parts[i];	// yes, def
		}
	    }
	    
	} catch (Exception e) {
	    fCat_ = false;
	}
	String labs = G.vars.getText( "NAME_LABS");
	if (labs.length() > 0) {	// if any user entered labels
	    parts = GUtil.getTokens( labs, '~'); // get alt labels
	    // Alternate labels replace TRP labels by position, so "a~b" replaces only the name and
	    // purpose labels. More than three alternates, or more than TRP supplies, overflows labs_.
	    System.arraycopy( parts, 0, labs_, 0, parts.length); // move in alts
	}
	// The calendar is offered only while creating. onOpen also disables it whenever dates already
	// exist.
	fCal_ = G.vars.getText( "NAME_WEEK").equals("Y")
	    	&& GUtil.isCreating();	// if cal active

	// layout, calculate vertical size by working backwards
	//----------------------------------
	
	boolean bClas = G.isUI( G.UI_CLASSIC);
	// The height is summed from the optional rows because the button row is placed from the bottom
	// edge (cy - 25) in both layouts.
	int cy = bClas? 80 // base size
	    	    : 230; // XP
	if (fPurp_) {
	    cy += 20;
	}
	if (fCat_) {
	    cy += 18*2 + 20;
	}
	if (fCal_) {
	    cy += 18*(bClas? 7 : 11) + 5;	// base cal + status
	}
	setSize( (bClas? 420 : 760), cy);
    }
    
    //----------------------------------
    // Events
    //----------------------------------

    public void onStart() {
	super.onStart();
	if (G.isUI( G.UI_CLASSIC)) {
	    onStartClassic();
	} else {
	    onStartXP();
	}
    }
    
    /*
    <br>Layout<ol>
    <li>Optional status panel
    <li>GPicture
    <li>Name:  GEntry slaved to CLM line[3]
    <li>Category:  GCombo slaved to CLM line[53]
    <li>Purpose: GEntry slaved to CLM line[4]
    <li>Cal: optional weekly GCalendar
    <li>OK/Cancel buttons
    </ol>
    */

    public void onStartClassic() {
	String inst = G.vars.getText( "INST_NAME");
	int yCur = 3;
	if (inst.length() > 0) {
	    setStatus( inst);
	    yCur = 18;	// in status
	}
	final int xPrompt = 120;
	final int xEntry = 260;
	
	fPic = new GPicture( "new5.gif");
	add( 5, yCur, fPic);
	yCur += 10;
	
	GRow row = grClm_ = G.data.getRow( "CLM");

	// Name row
	
	fName = new GEntry(row.defineText(3));
	fName.setMaxLength( 80);
	
	fName.setMessage( 700);
	fName.setKeyMessage( 701);
	fName.setLabelc( labs_[0]);

	// The entry column starts at xPrompt unless the picture plus the name label is wider. For
	// example, a label ending at 150 shifts the column by 30 and widens the panel by the same 30.
	int x = Math.max( fPic.right() + 5 + stringWidth( this, labs_[0]), xPrompt);
	if (x - xPrompt >0) {	// widen panel for long label
	    sizeTo( cx + (x - xPrompt), cy);
	}
	add( x, yCur, xEntry, cyCell, fName);

	// category row
	
	if (fCat_) {
	    yCur += 20;
	    // Copies the category text for the tag in CLM line 58 into line 53 before the combo binds
	    // to it. OK performs the reverse through text2tag.
	    G.tag2text( catname_, row, 58, 53);
	    fCat = new GCombo( row.defineText( 53, catdef_));
	    fCat.setLabelc( labs_[2]);
	    fCat.setEntry( false);
	    fCat.setPopUp( false);
	    fCat.setPrompt( true);
	    fCat.setChoices( catlist_);
	    add( x, yCur, xEntry, cyCell, fCat);
	}

	// purpose row
	
	if (fPurp_) {
	    yCur += 20;
	    fPurpose = new GEntry(row.defineText(4));
	    fPurpose.setMaxLength( 100);
	    fPurpose.setLabelc( labs_[1]);
	    add( x, yCur, xEntry, cyCell, fPurpose);
	} else {
	    yCur += 10;
	}
				
	if (fCal_) {	// cal row

	    yCur += 23;
	    cal_ = new GCalendar();
	    cal_.setButtonsVisible( false);
	    cal_.setWeek( true);

	    double d = G.today();
	    // Moves d forward to the last day of the current week, assuming getWeekDay runs 0 to 6.
	    // For example, weekday 2 gives d += 4, and weekday 6 gives d += 0.
	    d += 7 - WCDate.getWeekDay( d) - 1; // 1st wk ending after today
	    double dMax = d;
	    // Step back a year, then snap forward to that week's end, so the range covers whole weeks
	    // only.
	    d -= 365;		// no more than a year back
	    d += (7 - WCDate.getWeekDay( d) - 1); 
	    double dMin = d;
	    cal_.setDateRange( dMin, dMax);
	    calSelect_ = new  GText( G.gs( "SWK") + ':', 2);

	    add( x + 40, yCur, cal_);
	    add( x + 40, yCur, calSelect_);	    
	}
	
	// OK/Cancel row
	
	x = 100;
	yCur = cy - 25;
	final GButtonGroup butGrp = new GButtonGroup();
	add( butGrp);
	GButton but;
	but = new GButton( GPanel.OK);
	but.setMessage( 800);
	add( cx - 155, yCur + 5, 70, GPanel.CYBUTTON, but);
	butGrp.add( but);
	butGrp.setDefault( but);
	
	but = new GButton( GPanel.CANCEL);
	but.setMessage( 900);
	add( cx - 75, yCur + 5, 70, GPanel.CYBUTTON, but);
	butGrp.add( but);

	// Setting the text again presumably fires message 700, so purpose is pre-filled from an
	// existing name once the controls exist.
	fName.setText( fName.getText()); // re-set current name text
    } // onStartClassic   
    
    
    /**
    Layout "new5.gif" picture and optional instruction-bar
    <ol>
    <li>Compute max label size, adjust GEntry placement
    <li>GPicture()
    <li>GEntry:  Name slaved to CLM line[3]
    <li>Optional CAT/PURP (GCombo, GEntry)
    <li>Optional weekly Cal panel
    <li>OK/Cancel buttons
    </ol>
     */

    public void onStartXP() {
	// onStart already called super.onStart before dispatching here, so the base start runs twice
	// in the XP layout.
	super.onStart();
	
	// Instruction bar
	
	int yh = 2;
	int yCur = 5;
	String inst = G.vars.getText( "INST_NAME");
	if (inst.length() > 0) {
	    setStatus( inst);
	    yh = 18;	// in status
	}
	final int xTab = 80;
	yCur = 15;

	// Picture
	
	final int xKey = 180;
	final int xEntry = 300;
	
	yCur += 20;		// GText (inst box) & picture
	GText txt1 = new GText();
	txt1.setBorderStyle( 6);
	txt1.setBorder( G.COLOR_TABS.darker());
	add( 20, 20, 720, yCur+ 18*2 + 10, txt1); // inst box
	
	fPic = new GPicture( "new5.gif");
	add( 25, yCur, fPic);	// pic
	// The entry column is at least xKey, or pushed right so the label fits after a 15-pixel
	// margin.
	int xExt = Math.max( xKey, 15 + stringWidth( this, labs_[0]));
	GText txt = new GText( G.gs( "NM2"));
	txt.setFont( G.INST_FONT);
	txt.setForeground( G.COLOR_INST);
	add( xExt - stringWidth( this, labs_[0]) - 5, yCur, txt);
	
	yCur += 26;

	// GEntry:  Name slaved to CLM line[3]
	
	GRow row = grClm_ = G.data.getRow( "CLM");
	fName = new GEntry(row.defineText(3));
	fName.setMaxLength( 80);
	
	fName.setMessage( 700);
	fName.setKeyMessage( 701);
	fName.setLabelc( labs_[0]);
	add( xExt, yCur, xEntry, cyCell, fName);

	int xInst = txt.left(); // for other informationals

	// optional category and purpose
	
	if (fPurp_ || fCat_) {
	    yCur += 54;
	    txt1 = new GText();
	    txt1.setBorderStyle( 6);
	    txt1.setBorder( G.COLOR_TABS.darker());
	    if (fPurp_ && fCat_) {
		add( 20, yCur, 720, 18*6, txt1); // inst box
	    } else {
		add( 20, yCur, 720, 18*4+ 10, txt1); // inst box
	    }
	    yCur += 15;
	    txt = new GText();
	    txt.setFont( G.INST_FONT);
	    txt.setForeground( G.COLOR_INST);
	    if (fPurp_ && fCat_) {
		txt.setText( G.gs( "NM3"));
	    } else if (fPurp_) {
		txt.setText( G.gs( "NM4"));
	    } else {
		txt.setText( G.gs( "NM5"));
	    }
	    add( xInst, yCur, txt);

	    // GEntry:  purpose slaved to CLM line[4]
	    
	    if (fPurp_) {
		yCur += 26;
		fPurpose = new GEntry(row.defineText(4));
		fPurpose.setMaxLength( 100);
		fPurpose.setLabelc( labs_[1]);
		add( xExt, yCur, xEntry, cyCell, fPurpose);
	    }

	    // GCombo:  cat slaved to CLM line[53]
	    
	    if (fCat_) {
		yCur += 26;

		G.tag2text( catname_, row, 58, 53);
		fCat = new GCombo( row.defineText( 53, catdef_));
		fCat.setLabelc( labs_[2]);
		fCat.setEntry( false);
		fCat.setPopUp( false);
		fCat.setPrompt( true);
		fCat.setChoices( catlist_);
		// Shows at most 5 rows. An empty category table gives 0 rows.
		fCat.setRows( Math.min( 5, catlist_.length));
		add( xExt, yCur, xEntry, cyCell, fCat);
	    } else {
		yCur += 10;
	    }
	} // optional category and purpose
	
		
	if (fCal_) {	// optional weekly calendar
	    yCur += 54;
	    txt1 = new GText();
	    txt1.setBorderStyle( 6);
	    txt1.setBorder( G.COLOR_TABS.darker());
	    add( 20, yCur, 720, 18*10+ 1, txt1); // inst box
	    yCur += 15;
	    txt = new GText( G.gs( "NM6"));
	    txt.setFont( G.INST_FONT);
	    txt.setForeground( G.COLOR_INST);
	    add( xInst, yCur, txt);
	    yCur += 26;

	    cal_ = new GCalendar();
	    cal_.setButtonsVisible( false);
	    cal_.setWeek( true);
	    double d = G.today();
	    d += 7 - WCDate.getWeekDay( d) - 1; // 1st wk ending after today
	    double dMax = d;
	    d -= 365;		// no more than a year back
	    d += (7 - WCDate.getWeekDay( d) - 1); 
	    double dMin = d;
	    cal_.setDateRange( dMin, dMax);
	    calSelect_ = new  GText( G.gs( "SWK") + ':', 3);
	    add( xExt, yCur, cal_);
	    add( xExt - stringWidth( this, calSelect_.getText()) - 5, yCur, calSelect_);	    
	}
	
	
	// OK/Cancel row
	
	int x = 100;
	yCur = cy - 25;
	final GButtonGroup butGrp = new GButtonGroup();
	add( butGrp);
	GButton but;
	but = new GButton( GPanel.OK);
	but.setMessage( 800);
	add( cx - 165, yCur + 5, 70, GPanel.CYBUTTON, but);
	butGrp.add( but);
	butGrp.setDefault( but);
	
	but = new GButton( GPanel.CANCEL);
	but.setMessage( 900);
	add( cx - 85, yCur + 5, 70, GPanel.CYBUTTON, but);
	butGrp.add( but);
	
	fName.setText( fName.getText()); // re-set current name text
    } // onStartXP

    /**
    Sets title and picture visibility, saves the CLM row for cancel; returns true.
    **/

    public boolean onOpen() {
	StringBuffer sb = new StringBuffer();
	sb.append( FeProfile.getFullName( G.data.getRow( "PROFILE")));
	GRow r = grClm_;
	String s = r.getText( 3);
	// An empty CLM line 3 means no exercise name yet. In the classic layout the picture appears
	// only then.
	boolean bEmpty = !(s.length() > 0);
	sb.append( " [" + TITLE + "]");
	if (G.isUI( G.UI_CLASSIC)) {
	    fPic.setVisible( bEmpty); // show pic if no exc yet (new)
	}
	setTitle( sb.toString());
	if (fCal_) {
	    if (cal_.getDates().length > 0 || !GUtil.isCreating()) {
		cal_.setEnabled( false); // no selection if dates set or not creating
	    }
	}
	setCursor( fName);
	// Copy taken after onStart has slaved the controls to CLM lines 3, 4 and 53, so Cancel can
	// undo every edit made while the dialog was open.
	grSave_ = (GRow) r.copy();
	return true;
    }

    /**
    When name is changed, if fPurpF_ && purpose is empty, copy to purpose.
    **/
    
    public boolean onChange( int id, Object source, Object a, Object b) {
	String sval = GPanel.getText( source);

	switch (id) {
	case 700:		// GEntry changed, name
	    // Purpose copies the name only while purpose is still blank, so once the user types a
	    // purpose, further name edits no longer overwrite it.
	    if (fPurpF_ && fPurpose != null
		    && sval.trim().length() > 0 && fPurpose.isBlank()) {
		fPurpose.setText( sval); // blank purpose text to match
	    }
	    break;

	case 800: // OK
	    if (fName.isBlank()) {
		error( fName, GPanel.REQUIRED);
		return false;
	    }
	    // fCat is non-null only when the category row was built, so this check is skipped when the
	    // category is inactive.
	    if (fCat != null) {
		if (fCat.isBlank()) {
		    error( fCat, GPanel.REQUIRED);
		    return false;
		}
		G.text2tag( catname_, grClm_, 58, 53);
	    }
	    if (fPurpose != null && fPurpose.isBlank()) {
		// When fill-from-name is on, an empty purpose never blocks OK, because it gets the name
		// instead.
		if (!fPurpF_) {	// if required, err points to incompleteness
		    error( fPurpose, GPanel.REQUIRED);
		    return false;
		} else { // prefered, lets copy the exc name
		    fPurpose.setText( fName.getText());
		}
	    }
	    // if weekly cal & 1 or more rows add _WEEK
	    if (fCal_) {	// create _WEEK
		double[] dates = cal_.getDates();
		if (dates.length == 0) {
		    error( cal_, G.gs( "SWK"));
		    return false;
		}
		GRow rw = G.data.getRow( "_WEEK");
		// Each selected week-end date is stored as a number in column i of _WEEK. At least one
		// date is required before the dialog can close.
		rw.setRowType( false, true, false);
		for (int i = 0; i < dates.length; ++i) {
		    rw.setNumber( i, dates[i]);
		}
	    }
	    close( GPanel.OK);
	    break;

	case 900: // CANCEL
	    // Restores the CLM row as it was at open, discarding edits to the name, category and
	    // purpose.
	    grClm_.load( grSave_); // restore row saved in onOpen()
	    close();	// quit & no change
	    break;
	default:
	    super.onChange( id, source, a, b);
	    break;
	}
	return true;
    }
    
    //----------------------------------
    // Operations
    //----------------------------------
    
    public boolean hasPurp() { return fPurp_; }
    public boolean hasCat() { return fCat_; }
    public boolean hasCal() { return fCal_; }

    public String[] getLabels() { return labs_; }
	
}
