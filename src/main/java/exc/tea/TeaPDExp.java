/*
 * Per diem expense editor that adds breakfast, lunch and dinner yes/no toggles and an optional
 * street field to the base expense form, then locks the standard fields. onDisplay stores the row
 * in saveExp_, which setFields and onChange then read, so a display must happen before any toggle
 * message is handled. A toggle change sends message 100, which recomputes the amount from the
 * row's data and writes it to both the form and the row. Deleting a type D per diem also removes
 * every expense row that shares its code and key.
 */
package exc.tea;

import exc.com.GRow;
import exc.com.GUtil;
import exc.com.GVector;
import exc.gx.G;
import exc.gx.GEntry;
import exc.gx.GYesNo;

class TeaPDExp extends TeaExpBase {

  /**
   * Column indexes into the expense row; PDKEY's column holds the key that links the rows of one
   * per diem.
   */
  private final static int PSTREET  = 65;
  private final static int BRKDEDUCT = 66;
  private final static int LUNDEDUCT = 67;
  private final static int DINDEDUCT = 68;
  private final static int ALLDEDUCT = 69;

  private final static int BRKANSWER = 70;
  private final static int LUNANSWER = 71;
  private final static int DINANSWER = 72;

  private final static int PDKEY         = 73;

  /**
   * Slot names for blddt_; only the first two slots are named, and slots 2 and 3 hold the dinner
   * and all-meal deduct texts.
   */
  private final static int DEDUCTSTAT = 0;
  private final static int DEDUCTTYPE = 1;
  private GYesNo brk = null;
  private GYesNo lun = null;
  private GYesNo din = null;

  private GEntry street = null;

  private GRow saveExp_ = null;

  /**
   * bldyn_ holds the breakfast, lunch and dinner answers in that order, and blddt_ holds the four
   * deduct texts; both are refilled on every message 100.
   */
  private String[] bldyn_ = new String[3];
  private String[] blddt_ = new String[4];
  private double pdExpAmt_= 0.0;

  private String brkDed = "";
  private String lunDed = "";
  private String dinDed = "";

  private String pdtype_;

  public TeaPDExp(String pdtype) {
    super();
    pdtype_ = pdtype;  
  }

  // Construct
  protected void onStart(GRow drExp) {
    super.onStart(drExp);
    // Because line is pre-incremented, the three toggles land on rows 4, 5 and 6.
    int line = 3;
    // Bld y/n
    brk = new GYesNo( drExp.defineText( BRKANSWER, GUtil.NO) );
    brk.setLabelc( "Breakfast");
    brk.setMessage(100);
    e.add( TccExpense.col1, TccExpense.line[++line], 57, 18, brk);

    lun = new GYesNo( drExp.defineText( LUNANSWER, GUtil.NO) );
    lun.setLabelc( "Lunch");
    lun.setMessage(100);
    e.add( TccExpense.col1, TccExpense.line[++line], 57, 18, lun);

    din = new GYesNo( drExp.defineText( DINANSWER, GUtil.NO) );
    din.setLabelc( "Dinner");
    din.setMessage(100);
    e.add( TccExpense.col1, TccExpense.line[++line], 57, 18, din);

    // Snapshot of the items taken before removeAll.
    e.commonFieldsML_ = e.getItems().copy();

    // Remove all
    e.removeAll( false);
    // Street is only shown when the row has one
    street = new GEntry( drExp.defineText( PSTREET) );
    street.setLabelc( "Street");
    String s = drExp.getText( PSTREET);
    if (s.length() > 0){
      line = 3;
      e.add( TccExpense.col2, TccExpense.line[line], 180, 18, street);
    }

    // This second snapshot contains the street field only when the row had a street.
    e.commonFieldsMR_ = (GVector)( e.getItems().clone() );
  }

  protected void onDisplay( GRow drExp){
    super.onDisplay( drExp);
    saveExp_ = drExp;
    pdExpAmt_ = e.fAmt.getNumber();
    setFields();
  }

  public boolean onCheck( GRow drExp){
    // Per Diem amount needs to be calc and set here
    drExp.setNumber( 4, drExp.getNumber( 3) / drExp.getNumber( 27) );
    return true;
  }



  private void setFields(){
    // A deduct text of V0 hides that meal's toggle.
    brk.setVisible( !saveExp_.getText( BRKDEDUCT).equals( "V0") );
    lun.setVisible( !saveExp_.getText( LUNDEDUCT).equals( "V0") );
    din.setVisible( !saveExp_.getText( DINDEDUCT).equals( "V0") );
  }

  // Override the base protect class field
  // Does not call super.protectData
  protected void protectData( boolean fCard, boolean fItemize ){
    e.fExp .setProtect( true);
    e.fDate.setProtect( true);
    e.fAmt .setProtect( true);
    e.fReim.setProtect( true);
    e.fPay .setProtect( true);
    e.fCity.setProtect( true);
    street .setProtect( true);
    e.fCtry.setProtect( true);
  	if( e.fDelete != null) e.fDelete.setEnabled( pdtype_.equals( "D") );
  }

  public boolean onChange(  int msg, Object objectFrom, Object objectTo, Object objectVal) {
    boolean rc = true;
    switch(msg){
    case 100:
      bldyn_[0] = (brk != null ? brk.getText() : GUtil.NO);
      bldyn_[1] = (lun != null ? lun.getText() : GUtil.NO);
      bldyn_[2] = (din != null ? din.getText() : GUtil.NO);

      blddt_[DEDUCTSTAT] = saveExp_.getText( BRKDEDUCT);
      blddt_[DEDUCTTYPE] = saveExp_.getText( LUNDEDUCT);
      blddt_[2] = saveExp_.getText( DINDEDUCT);
      blddt_[3] = saveExp_.getText( ALLDEDUCT);

      // Each recalculation starts from column 5 rather than the current amount, so repeated
      // toggles do not stack deductions.
      pdExpAmt_ = saveExp_.getNumber( 5);
      pdExpAmt_ = TccBase.pd.calcBLDDeductions( pdExpAmt_, bldyn_, blddt_);

      e.fAmt.setNumber( pdExpAmt_);
      saveExp_.setNumber( 3, pdExpAmt_);
      break;
    default:
      break;
    }

    // rc is still true here, so the base handler always runs.
    if( rc) rc = super.onChange(msg, objectFrom, objectTo, objectVal);
    return rc;
  }

  // Delete a per diem
  protected boolean onDelete( GRow drExp){

    String expCode = drExp.getText( 0);
    String srchKey = drExp.getText( PDKEY);

    // Only type D rows with a non-empty code cascade the deletion.
    if (pdtype_.equals("D") && !expCode.equals( "") ){

      GRow  exps = G.data.getRow("EXP");
      // delete all rows which match the search key
      // Get the rows
      GRow  brs  = exps.findRows( 0, expCode);
      int cnt = brs.count();
      // Of the rows matching the code in column 0, only those whose key matches are located in the
      // full table and deleted.
      for (int i = 0; i < cnt; i++){
        GRow gra = brs.getRow( i);
        if (gra.getText( PDKEY).equals( srchKey) ){
          exps.delete( exps.find(gra));
        }
      }
    }
    // Redraw this spread
    e.clearExpense();
    e.getSpread().refresh();

    return false;
  }

  // Only delete is enabled, and only for type "D"
  protected boolean[] onCutCopyPaste() {
    boolean[] z =
    {   false, false, false,
        pdtype_.equals("D"),
        false
    };
    return z;
 }

}
