/*
 * Adds meal-specific fields to an expense form: a yes/no question that appears once the amount
 * reaches the meal threshold for the expense code and, when answered yes, a purpose box and an
 * attendees button. onStart builds the hidden fields, and onDisplay looks up the threshold and
 * decides whether the question shows. onChange messages 10020/10021, 15000 and 20002 cascade
 * visibility from amount to question to purpose and attendees. onCheck requires a purpose when it
 * is shown and at least one attendee when the answer is yes.
 */
package exc.tea;

import exc.com.GRow;
import exc.com.GUtil;
import exc.gx.G;
import exc.gx.GButton;
import exc.gx.GPanel;
import exc.gx.GPicture;
import exc.gx.GTextArea;
import exc.gx.GYesNo;

import java.awt.Color;

//---------------------------------------------------------------------------
class TcpMeal extends TeaExpBase {
  
// Meal
  public static final int MEAMORE=47;
  public static final int MEAPURPOSE=65;

public static final int MEAATTENDEES=43;  
public static final int MEAOVER=55;
  
  private GTextArea fPurpose=null;
  private GYesNo fMore=null;
  private GButton fAttendees=null;
  private GPicture fPic=null;

  private double moreamt=0.00d;  // how much over before ask who
  private TcpAttendees theAttendees=null;
  private GRow drExp=null;

  private static final String ATT=G.gs("ATT")+"...";

protected void onStart(GRow form) {
   super.onStart(form);
   // these are all ML fields

  int col1=TccExpense.col1;
  int cxcol1=180;

  // Right-aligns the 57-wide yes/no box with the end of the 180-wide first column.
  int moreX=col1+cxcol1-57;
  fMore=new GYesNo(form.defineText(MEAMORE,GUtil.NO));
  fMore.setLabel(G.gs("WMF"));
  fMore.setTipText(G.gs("IYP"));
  // Edits to the question raise message 15000, which onChange uses to show or hide the purpose and
  // attendee controls.
  fMore.setMessage(15000);
  fMore.setVisible(false);
  e.add(moreX,TccExpense.line[3],57,18,fMore);

 // Now a section to enter Meal Purpose and
 // Attendees if over threshold

  int yOff;
  fPurpose=new GTextArea(form.defineText(MEAPURPOSE));
  fPurpose.setLabelc(G.gs("PUR"));
  fPurpose.setTipText(G.gs("ETB"));
  fPurpose.setMaxLength(80);
  fPurpose.setVisible(false);
  e.add(col1,TccExpense.line[4],cxcol1,2*18+1,fPurpose);

  // The question and purpose added so far are captured as the left-column set before clearing, so
  // the button and picture added next form a separate set in commonFieldsMR_.
  e.commonFieldsML_=e.getItems().copy();
  e.removeAll(false);

  fAttendees=new GButton(ATT);
  fAttendees.setBorder(Color.black);
  fAttendees.setMessage(20002);  // to get to Attendees
  yOff=TccExpense.line[4];
  fAttendees.setVisible(false);
  e.add(TccExpense.col2,yOff,120,24,fAttendees);
  fPic=new GPicture("people2.gif");
  fPic.setResize(16);
  fPic.setVisible(false);
  fPic.setTipText(G.gs("CAB"));
  e.add(TccExpense.col2-40,yOff-4,fPic);

  e.commonFieldsMR_=e.getItems().copy();
  drExp=form;
}

public void onNew(GRow form) {
  super.onNew(form);
  fMore.setText(GUtil.NO);
}

public void onDisplay(GRow form) {
  super.onDisplay(form);

  moreamt=getMeal(getCode());
  boolean b=false;

  // A negative threshold means the code has no entry in the meal list, so the question stays
  // hidden.
  if(moreamt>=0) {
    form.setNumber(MEAOVER,moreamt);
    b=askMore(form);
  }
  fMore.setVisible(b);
  onChange(15000,fMore.getText(),"",null); // in case
  // do correct no-yes-attendees
}
public boolean onCheck(GRow form) {
   boolean rc=false;
   if(super.onCheck(form)) {
      if(fPurpose.isVisible() && fPurpose.isBlank()) {
         e.error(fPurpose,GPanel.REQUIRED);
      } else {
         GRow dr=form.getRow(MEAATTENDEES);
         // A yes answer with no attendee rows fails the check and opens the attendee dialog
         // instead, so the form cannot pass until someone is entered.
         if(fMore.getText().equals(GUtil.YES)) {
           if(dr==null || dr.count()==0) {
             onChange(20002,"","",null);  // give them attendees box
             rc=false;
           } else {
             rc=true;
           }
         } else {
           rc=true;
         }
       }
   }
   return rc;
}
private void setAttendeeButton() {
  int ct=e.drExp.getRow(MEAATTENDEES).count();
  String s;
  Color c=Color.black;
  // The label shows a count only when attendees exist, e.g. three rows give "3 " before the base
  // label in dark blue.
  if(ct==0) {
    s=ATT;
  } else {
    s=ct+" "+ATT;
    c=Color.blue.darker();
  }
  fAttendees.setText(s);
  fAttendees.setForeground(c);
}
// ask for attendees when the amount is at or over the meal limit
private boolean askMore(GRow form) {

  if(GUtil.de) 
    return false;

  // The amount is column 4; with a threshold of 50, an amount of 62.50 or exactly 50 asks, while
  // 40 does not.
  return moreamt>=0 && form.getNumber(4)>=moreamt;
}
//---------------------------------------------------------------------------
public boolean onChange(int msg, Object o1, Object o2, Object o3) {
    String text1=getText(o1);

    switch(msg) {
      case 10020:
      case 10021:
         // Amount edits re-evaluate the threshold; hiding the question also forces it to No and
         // reruns 15000 so purpose and attendees are cleared.
         boolean v=askMore(e.drExp);
         fMore.setVisible(v);
         if(!v) {
           fMore.setText(GUtil.NO);
           onChange(15000,fMore.getText(),"",null);
         }
         break;
      case 15000:
        // Any answer other than the two no values counts as yes.
        v=(false==text1.equals(GUtil.NO)) && 
           (false==text1.equals(GUtil.NONLS));
         fPurpose.setVisible(v);
         fAttendees.setVisible(v);
         fPic.setVisible(v);
         if(!v) {
           fPurpose.setText("");
           // Clearing the attendee row and refreshing the button keeps a later yes from inheriting
           // earlier attendees.
           drExp.setRow(MEAATTENDEES,null);
           setAttendeeButton();
         }
         break;
     case 20002:
         // The attendee dialog is created on first use and reused afterwards.
         if(theAttendees==null)
           theAttendees=new TcpAttendees();
         // An empty attendee row is replaced by a new GRow before the row is handed to the dialog
         // with message 1000 and option 4.
         if(drExp.getRow(MEAATTENDEES).count()==0) {
            GRow theAtt=new GRow();
            drExp.setRow(MEAATTENDEES,theAtt);
         }
         theAttendees.onChange(1000,e.drExp.getRow(MEAATTENDEES),
              getOpt(4),null);
         G.pop(e,theAttendees,G.gs("ATT"),-1,0,0);
         setAttendeeButton();
         break;
    }
   return super.onChange(msg,o1,o2,o3);
}
/**
 * Looks up a code in list MF2, whose rows hold the code in column 0 and the threshold as text in
 * column 1; the first match wins and -1 means not found.
 */
public static double getMeal(String code) {
    GRow gr;
    int i,sz;
    GRow gl=G.getList("MF2");
    sz=gl.count();
    for(i=0;i<sz;i++) {
        gr=gl.getRow(i);
       if (gr.getText(0).equals(code))
           return GUtil.str2num(gr.getText(1));
    }
    return -1.0d;
}
}
