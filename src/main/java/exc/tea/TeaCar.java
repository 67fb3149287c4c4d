/*
 * Provides a panel where the user enters a car's start and end odometer readings and splits the
 * distance traveled into business and personal parts. onStart builds fields bound to numbers 4 to
 * 8 of the "CCR" data row, and tags each editable field with a message code that onChange uses to
 * recompute the dependent fields. onOpen seeds the start reading from the stored ODOMETER
 * variable. onClose either zeroes numbers 5 to 8 on DELETE, or saves the end reading and checks
 * the entries.
 */
package exc.tea;

import exc.com.GRow;
import exc.com.GUtil;
import exc.fe.FeProfile;
import exc.gx.G;
import exc.gx.GNumber;
import exc.gx.GPanel;
import exc.gx.GPicture;
import exc.gx.GText;

import java.awt.Color;
import java.awt.Font;

public class TeaCar extends GPanel {

  private static final int CXBACK = 180;
  private static final int cySpace = 1;
  private static final int cxNumber = 120;
  private static final int col1 = 270;
  static private final int yDelta = 19;

  /**
   * Y positions of the rows, filled by onStart from 30 in steps of yDelta (30, 49, 68, ...), of
   * which only the first five are used.
   */
  private int[] line = new int[12];
  private GRow drCar = null;
  private GNumber fStart = null;
  private GNumber fEnd = null;
  private GNumber fTraveled = null;
  private GRow allforms_ = null;
  private GNumber fBusiness = null;
  private GNumber fPersonal = null;

  public TeaCar() {
    setResize(6);
    setBackground(G.COLOR_PANEL_BACKGROUND);
    setBorder(Color.black);
    setSize(547, 50 + TccBase.TEA_EXPENSE_CY - 22);
    allforms_ = FeProfile.getPart(1);
    drCar = G.data.getRow("CCR");
  }

  public void onStart() {
    int cum = 30;
    Font font13b = G.getFont("Helvetica", Font.BOLD, 13);
    for (int i = 0; i < line.length; i++) {
      line[i] = cum;
      cum += yDelta;
    }

    GPicture fPic = new GPicture("car3.gif");
    add(15, 10, fPic);

    Font font11b = G.getFont("Helvetica", Font.BOLD, 11);

    GText txt = new GText(G.gs("OR3"));

    txt.setFont(font13b);
    add(90, line[0], 0, 18, txt);
    // Start and end both report message 100, so editing either one makes onChange recompute the
    // traveled distance.
    fStart = new GNumber(drCar.defineNumber(4));
    fStart.setLabelc(G.gs("STR"));
    fStart.setPositive(true);
    fStart.setDecimal(1);
    fStart.setKeyMessage(100);
    fStart.setMessage(100);
    add(col1, line[0], cxNumber, 18, fStart);

    fEnd = new GNumber(drCar.defineNumber(5));
    fEnd.setLabelc(G.gs("END"));
    fEnd.setPositive(true);
    fEnd.setDecimal(1);
    fEnd.setKeyMessage(100);
    fEnd.setMessage(100);
    add(col1, line[1], cxNumber, 18, fEnd);

    txt = new GText(G.gs("MLG"));
    txt.setFont(font13b);
    add(90, line[2], 0, 18, txt);

    fTraveled = new GNumber(drCar.defineNumber(6));
    fTraveled.setLabelc(G.gs("TRV"));
    fTraveled.setDecimal(1);
    // Protected, so its value only comes from the recalculation in onChange.
    fTraveled.setProtect(true);
    fTraveled.setBackground(Color.lightGray);
    add(col1, line[2], cxNumber, 18, fTraveled);

    fBusiness = new GNumber(drCar.defineNumber(7));
    fBusiness.setLabelc(G.gs("BUS"));
    fBusiness.setPositive(true);
    fBusiness.setDecimal(1);
    fBusiness.setMessage(200);
    fBusiness.setKeyMessage(200);
    add(col1, line[3], cxNumber, 18, fBusiness);

    fPersonal = new GNumber(drCar.defineNumber(8));
    fPersonal.setLabelc(G.gs("PER"));
    fPersonal.setPositive(true);
    fPersonal.setDecimal(1);
    fPersonal.setMessage(300);
    fPersonal.setKeyMessage(300);
    add(col1, line[4], cxNumber, 18, fPersonal);
  }

  public boolean onOpen() {
    double end = fEnd.getNumber();

    // a new entry starts where the last recorded odometer reading ended
    if (end == 0) {
      fStart.setNumber(G.vars.getNumber("ODOMETER"));
    }
    return true;
  }

  public boolean onClose(Object o) {
    // DELETE returns before any validation and leaves the start reading (number 4) as it is.
    if (getText(o).equals("DELETE")) {
      drCar.setNumber(5, 0.0);
      drCar.setNumber(6, 0.0);
      drCar.setNumber(7, 0.0);
      drCar.setNumber(8, 0.0);
      return true;
    } else {
      // The end reading is stored as ODOMETER, formatted with no decimals, before the checks below
      // run, so it is stored even when the close is refused.
      G.vars.setVar("ODOMETER", GUtil.format(fEnd.getNumber(), 0));
    }

    if (fStart.getNumber() > fEnd.getNumber()) {
      error(fEnd, G.gs("EOC"));
      return false;
    }
    // Compared at the fields' one decimal place: the recalculation handlers keep the split
    // consistent, so hand edits that don't sum to the traveled distance are refused.
    if (Math.round(fTraveled.getNumber() * 10)
        != Math.round((fBusiness.getNumber() + fPersonal.getNumber()) * 10)) {
      error(fBusiness, G.gs("TMM"));
      return false;
    }
    return true;
  }

  public boolean onChange(int msg, Object first, Object second, Object third) {
    boolean rc = true;
    switch (msg) {
      default:
        break;

      case 100:
        // Example: start 1000.0, end 1150.5 and personal 20 give traveled 150.5 and business
        // 130.5; an end below the start gives 0.
        double tot = Math.max(0D, fEnd.getNumber() - fStart.getNumber());
        fTraveled.setNumber(tot);
        fBusiness.setNumber(Math.max(0D, tot - fPersonal.getNumber()));
        break;

      case 200:
        // A business edit moves the remainder to personal, clamped at 0, so business above
        // traveled leaves a sum that onClose rejects.
        fPersonal.setNumber(Math.max(0D, fTraveled.getNumber() - fBusiness.getNumber()));
        break;

      case 300:
        fBusiness.setNumber(Math.max(0D, fTraveled.getNumber() - fPersonal.getNumber()));
        break;

      case 1000:
        // While creating, the answer depends on the first text of profile part 1; otherwise both
        // readings must be non-zero.
        if (GUtil.isCreating()) {
          rc = allforms_.getText(1).equals(GPanel.YES);
        } else {
          rc = drCar.getNumber(4) != 0 && drCar.getNumber(5) != 0;
        }
        return rc;

      case 1001:
        return true;
    }
    return rc;
  }
}
