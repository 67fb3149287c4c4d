/*
 * Keeps a small list of car rows in a dialog: the list shows the rows, and a form edits one row at
 * a time. setData must run before the panel opens, because onOpen fills the list from those rows.
 * The form fields are all defined on the shared edit row drCom, so loading or clearing drCom
 * refreshes the whole form. onChange dispatches on the message numbers that onStart gives the
 * widgets: 100 add or update, 101 delete, 102 close, 200 list selection, and 800 or 850 for a type
 * or plate change.
 */
package exc.tea;

import exc.com.GRow;
import exc.com.GUtil;
import exc.com.GVector;
import exc.com.WCDate;
import exc.gx.G;
import exc.gx.GButton;
import exc.gx.GButtonGroup;
import exc.gx.GCombo;
import exc.gx.GDate;
import exc.gx.GEntry;
import exc.gx.GGroupbox;
import exc.gx.GList;
import exc.gx.GNumber;
import exc.gx.GPanel;
import exc.gx.GPicture;
import exc.gx.GTextMsg;

import java.awt.Color;

/** Popup dialog for maintaining the list of cars.
*/
public class TeaMCars extends GPanel{
  private GCombo		fType = null;
  private GEntry		fPlate = null;
  private GDate			fDate = null;
  private GNumber		fMiles = null;

  /**
   * Column indexes into each car row. Column 6 is also used directly, as a "Y"/"N" flag that
   * protects the miles field.
   */
  private static final int	ID = 0;
  private static final int	DESC = 1;
  private static final int	PLATE = 2;
  private static final int	DATE = 3;
  private static final int	MILES = 4;
  private static final int	TRACK = 7;

  private static final int	col1 = 200;
  private static final int	cxcol1 = 240;
  private static final int	cySpace = 1;
  private static final int	cyMargin = 8;
  /**
   * Vertical step between form rows, 18 + 1 = 19 pixels.
   */
  private static final int	yDelta = 18 + cySpace;
  private static final int	cxBut = 50;

  private GRow			cars_ = null;
  /**
   * Each entry is a String[] whose index 8 is the displayed type name; index 4 shows the date, 5
   * shows the plate and 6 shows the miles when equal to "Y".
   */
  private GVector		types_ = null;
  private GRow			drCom = null;
  private GRow			theCom_ = null;
  private GButton		fAdd = null;
  private GButton		fDelete = null;
  private GButton		fDone = null;
  private GList			lst = null;
  private int[]			line = new int[ 12 ];
  private String		userName_ = null;
  private String		subject_ = null;
  private boolean		changed_ = false;
  private GRow			profile_ = null;

  public TeaMCars(){
    setSize( 600, 310 );
    }

  public void setData( GRow cars, GRow profile ){
    cars_ = cars;
    profile_ = profile;
    }

  /** Creates UI.
  */
  public void onStart(){
    GGroupbox grp;
    GButtonGroup bg;
    GPicture pic;
    int xOffset, yOffset;

    yOffset = 18;
    // With cx 600, ww is 565; after the 260-pixel first column, the other two columns get 305 / 2
    // = 152 each.
    int ww = cx - 35;

    lst = new GList();
    lst.setMessage( 200 );
    lst.setNewLine( !isProtected() );
    lst.addColumn( 260, G.gs("BP63") );
    ww -= 260;
    lst.addColumn( ww / 2, G.gs("MK1") );
    lst.addColumn( ww / 2, G.gs("DRG") );
    // ww is reused as 105, the list's top offset, which sits just below the group box drawn from y
    // 10 to 100.
    ww = 105;
    add( 10, ww, 0, cy - ww - 10, lst );

    drCom = new GRow();

    grp = new GGroupbox();
    grp.setBackground( G.isUI(G.UI_CLASSIC) ? G.COLOR_PANEL_BACKGROUND : G.COLOR_DISABLED_BACK );
    if (G.isUI(G.UI_CLASSIC))
    	grp.setBorder( Color.black );

    add( 10, 10, cx - 20, 90, grp );
    pic = new GPicture( "car2.gif" );
    add( 15, 15, pic );

    // Changing the type sends message 800, and each item carries its whole String[] as the object
    // that getObject returns later.
    fType = new GCombo( drCom.defineText( DESC ) );
    fType.setLabelc( G.gs("FMV") );
    fType.setMessage( 800 );
    fType.setEntry( false );
    types_ = TccBase.car.getProfileCars();
    for( int i = 0, cnt = types_.size(); i < cnt; i++ )
	{
	String[] sa = (String[])types_.elementAt( i );
	fType.add( sa[8], sa );
	}
   add( col1, yOffset, cxcol1, 18, fType );

    yOffset += yDelta;
    fPlate = new GEntry( drCom.defineText( PLATE ) );
    fPlate.setCase( 'U' );
    // Plate, date and miles start hidden; setCarFields shows them according to the selected type.
    fPlate.setVisible( false );
    fPlate.setMessage( 850 );
    fPlate.setLabelc( G.gs("MK1") );
    add( col1, yOffset, 120, 18, fPlate );

    yOffset += yDelta;
    fDate = new GDate( drCom.defineDate( DATE ) );
    // Dates are limited to the range from G.today() minus 10 * 365 up to today.
    fDate.setDateRange( G.today() - 10 * 365, G.today() );
    fDate.setPopUp( false );
    fDate.setVisible( false );
    fDate.setLabelc( G.gs("DOL") );
    add( col1, yOffset, 120, 18, fDate );

    yOffset += yDelta;
    fMiles = new GNumber( drCom.defineNumber( MILES ) );
    String[] labelArgs = new String[] { G.vars.getText("UDMEAS"), WCDate.getMDY(TccBase.car.getSinceDate()) };
    fMiles.setLabelc( G.gss("BP69", labelArgs ) );
    fMiles.setDecimal( 0 );
    fMiles.setPositive( true );
    fMiles.setVisible( false );
    // Right-aligns the miles field with the date field's right edge.
    add( fDate.right() - 60, yOffset, 60, 0, fMiles );

    // Buttons
    xOffset = cx - cxBut - 20;

    grp = new GGroupbox();
    grp.setBackground( Color.lightGray );
    grp.setBorder( Color.black );
    
    if (G.isUI(G.UI_CLASSIC))
    	add( xOffset - 15, 10, cxBut + 30, 90, grp );

    bg = new GButtonGroup();
    add( bg );

    yOffset = 20;

    fAdd = new GButton( ENTER );
    fAdd.setMessage( 100 );
    add( xOffset, yOffset, 50, CYBUTTON, fAdd );
    fAdd.setEnabled( !isProtected() );
    bg.add( fAdd );
    bg.setDefault( fAdd );

    yOffset += 25;

    fDelete = new GButton( G.gs("DEL") );
    fDelete.setMessage( 101 );
    add( xOffset, yOffset, 50, CYBUTTON, fDelete );
    // Delete stays disabled until message 200 reports a stored row as selected.
    fDelete.setEnabled( false );
    bg.add( fDelete );

    yOffset += 25;

    fDone = new GButton( CLOSE );
    fDone.setMessage( 102 );
    add( xOffset, yOffset, 50, CYBUTTON, fDone );
    bg.add( fDone );

    clearComment();
    }

  public boolean onOpen(){
    // theCom_ is the caller's row set itself, so adds, updates and deletes change it directly.
    theCom_ = cars_;
    int count = theCom_.count();
    lst.removeAll();
    for( int i = 0; i < count; i++ ){
      GRow row = theCom_.getRow( i );
      lst.add( formatLine( row ), row );
      }
    // An editable panel starts on the new-entry line; a protected one shows the first stored row.
    if ( !isProtected() )
      lst.selectNew();
    else
      lst.select(0);
   setTitle( G.gs("MCR") );
    setCursor( fType );
    return true;
    }

  public boolean onChange( int msg, Object o1, Object o2, Object data ){
    String[] sa, lineText;
    String addText;
    boolean result = true;

    switch( msg ){
      case 100:
	// The five-car limit applies only when adding; when the button reads UPDATE, an edit at five
	// cars is allowed.
	if( fAdd.getText().equals(ENTER) && cars_.count() >= 5 ){
	  errorBox( G.gss("ADO",  "5") );
	  return false;
	  }
	// A copy of the form row is stored, so later form edits don't change rows already in the list.
	GRow row = (GRow)drCom.copy();
	lineText = formatLine( row );
	// The required fields are checked on an update as well as on an add.
	  if( fType.isBlank() ){
	    error( fType, GTextMsg.getText( 16 ) );
	    return false;
	    }
	  sa = (String[])fType.getObject();
	  if( fPlate.isBlank() ){
	    error( fPlate, GTextMsg.getText( 16 ) );
	    return false;
	    }
	  // The date is required only for types whose column 4 is "Y"; otherwise a blank date is kept
	  // and shown as an empty column. A stored car whose type is no longer offered has none.
	  if( sa != null && sa[4].equals("Y") && fDate.isBlank() ){
	    error( fDate, GTextMsg.getText( 16 ) );
	    return false;
	    }
	// Add or replace is decided by the button text, which message 200 sets to ENTER or UPDATE.
	if( fAdd.getText().equals(ENTER) ){

	  theCom_.add( row );
	  lst.add( lineText, row );
	  lst.forceVisible( lst.count() );
	  lst.selectNew();
	  }
	else{
	  GRow oldRow = (GRow)lst.getSelectedObject();
	  theCom_.setRow( theCom_.find( oldRow ), row );
	  lst.replace( lineText, row );
	  }
        setCursor( fType );
	changed_ = false;
	break;
      case 101:
	if( GUtil.cdel ){
	  yesNoBox( G.gs("CD1"), G.gs("AYS"), -1 );
	  if( !getClose().startsWith("Y") )
	    break;
	  }
	// Deletes the same index from both the list and theCom_, relying on both being filled in the
	// same order. Math.max turns a selection of -1 into 0.
	int index = lst.getSelectedIndex();
	lst.delete( index );
	lst.select( Math.max( 0, lst.getSelectedIndex() ) );
	theCom_.delete( index );
        setCursor( fType );
	break;
      case 800:
        sa = (String[])data;
        if( sa == null )
          break;
        // A real type change clears the car fields, then falls through to 850 with no break so the
        // car is looked up again.
        fDate.clear();
        fMiles.clear();
        fPlate.clear();
      case 850:
        String plate = GPanel.getText( o1 );
        // A stored car with this plate is loaded into the form; otherwise only column 6 is
        // cleared.
        GRow car = TccBase.car.findCarFromPlate( TccBase.car.getCars(), plate );
        if( car != null )
          drCom.load( car );
        else
          drCom.clear( 6 );
        // getAccumMiles returns the miles through this one-element array; its boolean result
        // becomes the "Y"/"N" flag in column 6.
        double[] miles = new double[1];
        drCom.setText( 6, TccBase.car.getAccumMiles(profile_, miles, plate) ? "Y" : "N" );
        drCom.setNumber( MILES, miles[0] );
        // If the combo's object is not a String[], sa becomes null and setCarFields hides the
        // optional fields.
        try{
          sa = (String[])fType.getObject();
          }
        catch( Exception e ){
          sa = null;
          }
        setCarFields( sa );
        if( sa != null ){
          drCom.setText( 0, sa[1] );
          drCom.setText( TRACK, sa[6] );
          }
        break;
      case 102:
	close();
	break;
      case 200:
	changed_ = false;
	// The data is the GList itself when the new-entry line is picked; otherwise it is the stored
	// GRow, which is loaded for update.
	boolean isList = (data instanceof GList);
	boolean enableAdd = !isProtected();
	addText = ENTER;
	boolean allowEntry = isList;
	GRow dr1 = null;
	if( isList )
	  clearComment();
	else{
	  dr1 = (GRow)data;
	  drCom.load( dr1 );
	  addText = UPDATE;
	  }
	fDelete.setEnabled( !isList && !isProtected() );
	fAdd.setText( addText );
	fAdd.setEnabled( enableAdd );
	String typeText = fType.getText();
	String[] found = null;
	// The type is matched by its displayed name, index 8. When no type matches, found stays null,
	// so the date and miles are hidden and the plate text becomes empty.
	for( int i = 0, cnt = types_.size(); i < cnt; i++ )
	  {
	  sa = (String[])types_.elementAt( i );
	  if( typeText.equals(sa[8]) )
	    {
	    found = sa;
	    break;
	    }
	  }
	setCarFields( found );
        setCursor( fType );
	break;
      }

    return result;
    }

  private String[] formatLine( GRow dr ){
    String[] line = new String[3];
    line[0] = dr.getText( DESC );
    line[1] = dr.getText( PLATE );
    double d = dr.getDate( DATE );
    // A zero date shows as an empty column instead of a formatted date.
    line[2] = (d != 0) ? WCDate.getMDY(d) : "";
    return line;
    }

  private void clearComment(){
    drCom.clear();
    }

  private void setCarFields( String[] sa ){
    boolean visible;

    fDate.setVisible( visible = (sa != null && sa[4].equals("Y")) );
    if( !visible )
      fDate.clear();
    fMiles.setVisible( visible = (sa != null && sa[6].equals("Y")) );
    if( !visible )
      fMiles.clear();
    fMiles.setProtect( drCom.getText( 6 ).equals("Y") );
    fPlate.setVisible( visible = (sa != null && sa[5].equals("Y")) );
    // A type whose index 5 is not "Y" hides the plate and stores the type name in it, so the
    // blank-plate check in message 100 still passes.
    if( !visible )
      fPlate.setText( (sa != null) ? sa[8] : "" );
    }

}
