/*
 * Adds three fields to an expense extra-info panel (a whole-number total, a whole-number staff
 * count and a yes/no in-town flag) and moves their values to and from row columns 21 to 23.
 * loadData fills the fields from the row. When the nested attendee list (sub-row 43 of column 7's
 * row) is non-empty, loadData overwrites the total with the attendee count, and onDisplay then
 * locks the total and puts the cursor on the staff count. onCheck validates the row's columns
 * rather than the fields. getStatus always reports complete.
 */
package exc.tea;

import exc.com.GRow;
import exc.com.GUtil;
import exc.gx.G;
import exc.gx.GNumber;
import exc.gx.GYesNo;

/** Australia: expense extra info.
 */
public class TeaAusFBT extends TccExcPBase {

   private GYesNo fInTown = null;
   private GNumber fTotal = null;
   private GNumber fNstaff = null;

   public void onStart() {
      super.onStart();
      int xx = col1 + 400;
      fTotal = new GNumber();
         fTotal.setDecimal(0);
         fTotal.setLabelc(G.gs("AM11"));
      add(xx, line[2], 0, 18, fTotal);
      fNstaff = new GNumber();
         fNstaff.setDecimal(0);
         fNstaff.setLabelc(G.gs("AM12"));
      add(xx, line[3], 0, 18, fNstaff);
      fInTown = new GYesNo();
         fInTown.setLabelc(G.gs("AM13"));
      add(xx, line[4], 0, 18, fInTown);
   }

   /**
    * Set only in loadData, so onDisplay sees a stale or false value unless loadData ran first.
    */
   private boolean hasAtt_ = false;
   protected void onDisplay(GRow eData) {
      super.onDisplay(eData);
      fTotal.setProtect(hasAtt_);
      setCursor(hasAtt_ ? fNstaff : fTotal);
   }

   protected boolean onCheck(TccRule eRules, GRow eData, boolean fSaving) {
      boolean f = true;
      double dTotal = GUtil.str2num(eData.getText(22));
      double dStaff = GUtil.str2num(eData.getText(23));
      // The limit checks return at once, so only one limit error shows: a total of 1000 stops
      // before the staff comparison runs.
      if (dTotal > 999) {
         setError(fTotal, "Number can not exceed 999");
         return false;
      }
      if (dStaff > 999) {
         setError(fNstaff, "Number can not exceed 999");
         return false;
      }
      // These two checks clear f without returning, so both errors can be set together; for
      // example, total 5 with staff 7 fails here.
      if (dStaff > dTotal) {
         setError(fNstaff, G.gs("AM14"));
         f = false;
      }
      if (eData.isBlank(21)) {
         setError(fInTown, REQUIRED);
         f = false;
      }
      return f;
   }

   protected String getStatus(GRow eData, TccRule eRules) {
      return TccExcPBase.COMPLETE;
   }

   protected void saveData(GRow eData) {
      String s = fInTown.getText();
      // A blank yes/no stays blank rather than becoming "N", so the required check on column 21
      // still fires.
      if (s.length() > 0)
         s = s.equals(GUtil.YES) ? "Y" : "N";
      eData.setText(21, s);
      eData.setText(22, GUtil.format(fTotal.getNumber(), 0));
      eData.setText(23, GUtil.format(fNstaff.getNumber(), 0));
   }

   protected void loadData(GRow eData) {
      String s = eData.getText(21);
      if (s.length() == 0)
         s = "";
      else
         s = s.charAt(0) == 'Y' ? GUtil.YES : GUtil.NO;
      fInTown.setText(s);
      // With 3 attendees, column 22 becomes "3", so the total shows 3 and is protected.
      int i = ((GRow)eData.getObject(7)).getRow(43).count();
      hasAtt_ = i > 0;
      if (hasAtt_)
         eData.setText(22, "" + i);
      fTotal.setNumber(GUtil.str2num(eData.getText(22)));
      fNstaff.setNumber(GUtil.str2num(eData.getText(23)));
   }
}
