/*
 * Adds purpose and place text areas and an attendee button to the shared expense panel `e`,
 * showing each one only for certain type letters and when GUtil.de is false. Attendees live in
 * sub-row 43 of the expense row. The button opens a list panel in a popup (the class comes from
 * option 3 and defaults to TcpAttendees), and the button's label shows the attendee count.
 * onDisplay clears the attendees and hides the button for panel type 2 entries whose code matches
 * the root's code. onCheck requires visible purpose and place text and a minimum attendee count,
 * and opens the list when the count falls short. getPrintData formats the attendees as label/value
 * rows.
 */
package exc.tea;

import exc.com.GRow;
import exc.com.GUtil;
import exc.com.GVector;
import exc.com.WCDate;
import exc.fe.FePDA;
import exc.gx.G;
import exc.gx.GButton;
import exc.gx.GPanel;
import exc.gx.GPicture;
import exc.gx.GTextArea;

import java.awt.Color;

class TeaBusEnt extends TeaExpBase {

   public static final int PURPOSE   = 65;
   public static final int PLACE     = 66;
   public static final int ATTENDEES = 43;

   private GPicture fPic = null;
   private GTextArea fPurpose = null;
   private GTextArea fPlace = null;
   private GPanel theAttendees = null;
   private GRow drExp = null;
   private GButton fAttendees = null;
   private boolean fBen_ = false;      // type 2 with the root's expense code: no attendees
   /**
    * Built once when the class loads, and reused as the button label with a count prefixed.
    */
   private static final String ATT = G.gs("ATT")+"...";
   /**
    * Set when message 20002 opens the list; onCheck uses it to force one review of PDA-prefixed
    * entries on type 1 panels.
    */
   private boolean attSeen_ = false;

   protected void onStart(GRow eData) {
      super.onStart(eData);
      int xx = TccExpense.col1;
      int ww = 180;
      fPurpose = new GTextArea(eData.defineText(PURPOSE));
         String s = G.gs("ETB");
         fPurpose.setMaxLength(80);
         fPurpose.setTipText(s);
         s = getOpt(1);
         fPurpose.setLabelc(s.length()==0 ? G.gs("PUR") : s);
      int xy = 3;
      if ((!GUtil.de) && type("ACFH")) {
         e.add(xx, TccExpense.line[xy++], ww, 36, fPurpose);
         xy++;
      }
      fPlace = new GTextArea(eData.defineText(PLACE));
         s = G.gs("ETP");
         fPlace.setMaxLength(80);
         fPlace.setTipText(s);
         s = getOpt(2);
         fPlace.setLabelc(s.length()==0 ? G.gs("PLC") : s);
      if ((!GUtil.de) && type("ABFG")) {
         e.add(xx, TccExpense.line[xy++], ww, 36, fPlace);
         xy++;
      }

         // The items added so far are saved as the left-side set and the panel is then cleared, so
         // the clone into commonFieldsMR_ holds what is added afterwards.
         e.commonFieldsML_ = e.getItems().copy();
         e.removeAll(false);

      // On right side, attendee button
         fAttendees = new GButton(ATT);
         if (G.isUI(G.UI_CLASSIC))
            fAttendees.setBorder(Color.black);
         fAttendees.setMessage(20002);
         int yy = TccExpense.line[4];
         fPic = new GPicture("people2.gif");
         fPic.setResize(16);
         // The picture sits 40 pixels left of the button and 4 up; both are omitted for types E to
         // H or when GUtil.de is set.
         if ((!GUtil.de) && (!type("EFGH"))) {
            e.add(TccExpense.col2-40, yy-4, fPic);
            e.add(TccExpense.col2,    yy,   120, 24, fAttendees);
         }
         e.commonFieldsMR_ = (GVector)e.getItems().clone();

      // Kept for onChange, while setAttendeeButton reads e.drExp instead.
      this.drExp = eData;
   }

   private void setAttendeeButton() {
      boolean isPrt = fBen_;
      fAttendees.setVisible(!isPrt);
      fPic.setVisible(!isPrt);
      if (isPrt)
         return;
      // With 3 attendees the label reads "3 " plus ATT in the highlight colour; with none it is
      // plain ATT in black.
      int ct = e.drExp.getRow(ATTENDEES).count();
      Color color = Color.black;
      String s;
      if (ct == 0)
         s = ATT;
      else {
         s = new StringBuffer()
                 .append(ct).append(" ").append(ATT).toString();
         color = G.isUI(G.UI_CLASSIC) ? Color.blue.darker() : G.COLOR_INST;
      }
      fAttendees.setText(s);
      fAttendees.setForeground(color);
   }

   public void onNew(GRow eData) {
      super.onNew(eData);
      String s = eData.getText(15);
      // Only entries whose column 15 carries the PDA prefix keep their attendee row when created.
      if (!s.startsWith(FePDA.pdaPref_))
         eData.setRow(ATTENDEES, null);
   }//onNew()

   protected void onDisplay(GRow eData) {
      super.onDisplay(eData);
      String sCode = TccExpense.getCode(eData);
      fBen_ = e.type_ == 2 &&
              TccExpense.getCode(e.getRoot()).equals(sCode);
      if (fBen_)
         eData.setRow(ATTENDEES, null);
      // For PDA entries that already have attendees, the list panel is created lazily and sent
      // message 1001 with the attendee row and option 4, before the button is refreshed.
      if (eData.getText(15).startsWith(FePDA.pdaPref_) &&
          eData.field(ATTENDEES) != null) {
         if (eData.getRow(ATTENDEES).count() > 0) {
            if (theAttendees == null) {
               String s = getOpt(3);
               if (s.length() == 0)
                  s = "exc.tea.TcpAttendees";
               theAttendees = G.newObject(s);
            }
            theAttendees.onChange(1001, eData.getRow(ATTENDEES), getOpt(4), null);
         }
      }
      setAttendeeButton();
   }//onDisplay()

   public boolean onCheck(GRow eData) {
      boolean f = false;
      if (super.onCheck(eData)) {
         if (GUtil.de) {
            f = true;
         }
         else if (fPurpose.isVisible() && fPurpose.isBlank()) {
            e.error(fPurpose, GPanel.REQUIRED);
         }
         else if (fPlace.isVisible() && fPlace.isBlank()) {
            e.error(fPlace, GPanel.REQUIRED);
         }
         else {
            GRow drAtts = eData.getRow(ATTENDEES);
            int minAtt = 0;
            // minAtt starts at 0 and becomes 1 when getOpt(4, 0) is "Y". A non-empty getOpt(4, 3)
            // overrides that with its number minus one, so "3" gives minAtt 2 and the check then
            // needs at least 3 attendees.
            String s = getOpt(4, 0);
            if (s.equals("Y"))
               minAtt = 1;
            s = getOpt(4, 3);
            if (s.length() > 0)
               minAtt = (int)GUtil.str2num(s)-1;

            // Because && binds tighter than ||, the list opens either for a non-matching-code
            // entry of a type outside E to H with too few attendees, or for a PDA entry on a type
            // 1 panel not yet reviewed.
            if ((! fBen_) &&
                (drAtts == null || drAtts.count() <= minAtt) &&
                (!type("EFGH")) ||
                e.type_ == 1 && eData.getText(15).startsWith(FePDA.pdaPref_) &&
                !attSeen_) {
               // too few attendees or not yet reviewed: open the attendee list
               onChange(20002, "","",null);
               // The count is taken again after the popup, so the user can satisfy the check
               // inside it.
               f = eData.getRow(ATTENDEES).count() > minAtt;
            }
            else
               f = true;
         }
      }
      return f;
   }//onCheck()

   public boolean onChange(int msg,Object ob1,Object ob2,Object ob3) {
     switch (msg) {
        case 20002:       // attendees
           attSeen_ = true;
           if (theAttendees == null) {
              String s = getOpt(3);
              if (s.length() == 0)
                 s = "exc.tea.TcpAttendees";
              theAttendees = G.newObject(s);
           }
           // An empty attendee row is replaced by a fresh GRow before message 1000 hands it to the
           // list panel.
           if (drExp.getRow(ATTENDEES).count() == 0) {
              GRow drAtt = new GRow();
              drExp.setRow(ATTENDEES, drAtt);
           }
           if (!GUtil.de) {
              theAttendees.onChange(1000, e.drExp.getRow(ATTENDEES),getOpt(4), null);
              G.pop(e, theAttendees, G.gs("ATT"), -1, 0,0);
              setAttendeeButton();
           }
           break;
     }//switch
     // Every message, 20002 included, continues to the base class handler.
     return super.onChange(msg,ob1,ob2,ob3);
   }//onChange()

   protected void protectData(boolean fLine, boolean fItem) {
      // Purpose and place are locked when fItem is set and the parent's code equals this panel's
      // code, or when the panel is type 0 and fLine is set.
      boolean f = (fItem && TccExpense.getCode(e.getParent()).equals(e.getCode()));
      f = f || e.type_ == 0 && fLine;
      fPurpose.setProtect(f);
      fPlace.setProtect(f);
      super.protectData(fLine, fItem);
   }//protectData()

   public String[][] getPrintData(GRow eData) {
      String[][] outStr = new String[5][2];  // 5 rows & 2 columns
      GRow ent       = null;
      GRow attArray  = eData.getRow(ATTENDEES);
      int nThisCount = attArray.count();
      // With no attendees nothing is printed; otherwise the rows are date, amount, column 30, the
      // count and the joined list.
      if (nThisCount == 0) return null;
      String sAttList = "";
      String sAttName = "";
      String sAttTitle= "";
      String sAttComp = "";
      String sBracket = "";
      outStr[0][0]  = G.gs("DTE");
      outStr[0][1]  = WCDate.getMDY(eData.getNumber(2));
      outStr[1][0]  = G.gs("AMT");
      outStr[1][1]  = eData.getText(3);
      outStr[2][0]  = G.gs("FCTY");
      outStr[2][1]  = eData.getText(30);
      outStr[3][0]  = "# "+G.gs("ATT");
      outStr[3][1]  = GUtil.format(nThisCount,0);
      for (int ii = 0; ii < attArray.count(); ii++) {
           ent = attArray.getRow(ii);
           sAttName  = ent.getText(1);
           sAttTitle = ent.getText(2);
           sAttComp  = ent.getText(3);
           sBracket  = "";
           // A title T and company C give "(T / C)", a title alone gives "(T)", a company alone
           // gives "(C)", and neither gives an empty bracket.
           if (!sAttTitle.equals("") || !sAttComp.equals("")) {
              sBracket = "(";
              if (!sAttTitle.equals("")) {
                 sBracket += sAttTitle;
                 if (!sAttComp.equals(""))
                    sBracket += (" / "+sAttComp+")");
                 else
                    sBracket += ")";
              }
              else if (!sAttComp.equals("")) {
                      sBracket += (sAttComp+")");
                   }
           }
           // Each entry adds a leading and a trailing space, so names A and B with no details join
           // as "A  B" after the final trim.
           sAttList += ((" "+sAttName+" "+sBracket));
      }
      outStr[4][0]  = G.gs("ATT");
      outStr[4][1]  = sAttList.trim();
      return outStr;
   }//getPrintData()
}//TeaBusEnt
