/*
 * Turns an expense form into a distance entry whose amount is derived from distance times a
 * per-unit rate, removing the standard amount, vendor, city, receipt, rate and country fields. The
 * rate is stored in MLGRATE on display or message 10010, and message 15001 recomputes the amount
 * into column 4, also used as the total and cell column.
 */
package exc.tea;

import exc.com.GRow;
import exc.com.GUtil;
import exc.gx.G;
import exc.gx.GNumber;
import exc.gx.GText;
import exc.gx.GXItem;

import java.awt.Color;

//---------------------------------------------------------------------------
class TcpMiles extends TeaExpBase {

  public static final int MLGMILES=55;
  public static final int MLGRATE=56;

  private GNumber fAmt=null;
  private GNumber fMiles=null;
  private GText fMileRateLabel=null;
  
  private static String udmeas_=null;
public TcpMiles() {
  super();
}
protected void onStart(GRow form) {
  super.onStart(form);  //  ML mode
  fAmt=new GNumber(form.defineNumber(3));
  fAmt.setLabelc(G.gs("AMT"));
  fAmt.setTipText(G.gs("AOT"));
  fAmt.setProtect(true);
  fAmt.setBackground(Color.lightGray);
  e.add(TccExpense.col1,TccExpense.line[2],120,18,fAmt);
  fAmt.setVisible(true);

  fMiles=new GNumber(form.defineNumber(MLGMILES));
  // The distance unit from UDMEAS labels the field as given and is kept lower-cased for the rate
  // label.
  String s=udmeas_=G.vars.getText("UDMEAS");
  fMiles.setLabelc(G.gss("MD1",s));
  udmeas_=udmeas_.toLowerCase();
  fMiles.setTipText(G.gss("ENO",s));
  fMiles.setDecimal(1);  // allow tenths
  fMiles.setPositive(true);
  fMiles.setMessage(15001);
  fMiles.setKeyMessage(15001);
  e.add(TccExpense.col1,TccExpense.line[3],120,18,fMiles);

  form.defineNumber(MLGRATE);

  fMileRateLabel=new GText();
  e.add(TccExpense.col1+fAmt.cx+1,TccExpense.line[2],0,18,fMileRateLabel);
  fMileRateLabel.setVisible(true);

  // The left-column set is captured while the common fields are still present, before the unused
  // ones are deleted.
  e.commonFieldsML_=e.getItems().copy();
  e.delete(e.fAmt);
  e.delete(e.fUSAmt);
  e.delete(e.fPay);
  e.delete(e.fVen);
  e.delete(e.fCity);
  e.delete(e.fRec);
  e.delete(e.fRate);
  e.delete(e.fRateText);
  e.delete(e.fCtry);
}
private void resetRate() {
  // The rate depends on the form's column 2 value, so it is refreshed before each recompute
  // triggered by 10010.
  double rate=TccBase.getMileage(e.drExp.getNumber(2));
  e.drExp.setNumber(MLGRATE,rate);
  // Rates are held in hundredths, so the label shows rate/100 followed by the unit.
  String [] sa={GUtil.f(rate/100),udmeas_};
  fMileRateLabel.setText(G.gss("ARM",sa));
}
protected void sumItemize(GRow form) {
  GRow gr=form.getRow(46);
  String code=getCode();
  int ct=gr.count();
  if(ct==0)
    return;
  GRow gra;
  double d=0;
  for(int i=0;i<ct;i++) {
    gra=gr.getRow(i);
    // Only itemized rows with this expense's code contribute; with no rows the parent's distance
    // is left unchanged.
    if(TccExpense.getCode(gra).equals(code))
      d+=gra.getNumber(MLGMILES);
  }
  form.setNumber(MLGMILES,d);
}
protected void protectData(boolean fCard, boolean fItemize) {
  // With itemized rows the distance is their sum, so it is locked against direct edits.
  fMiles.setProtect(e.drExp.getRow(46).count()>0);
}
public void onDisplay(GRow form) {
  super.onDisplay(form);
  resetRate();
}
public boolean onChange(int msg, Object o1, Object o2, Object o3) {
    switch(msg) {
     case 10010:
         resetRate();
         // falls through to recompute the amount
     case 15001:  // drives amount
        // E.g. 120.5 units at a stored rate of 58 gives 120.5*58/100 = 69.89, written to both the
        // shown amount and column 4.
        double d=fMiles.getNumber()*e.drExp.getNumber(MLGRATE)/100;
        d=G.round(d);
        fAmt.setNumber(d);
        e.drExp.setNumber(4,d);
        break;
    }
   return super.onChange(msg,o1,o2,o3);
}
protected GXItem getCursorItem() {
  return fMiles;
}
public void getTotalIndex(int[] tot) {
  tot[0]=4;
  tot[1]=4;
  tot[2]=4;
}
public int getCellIndex() {return 4;}
protected boolean onDataEntry() {
  return true;
}
}
