package exc.fe;

import exc.com.GRow;
import exc.gx.G;
import exc.gx.GEntry;
import exc.gx.GPanel;
import exc.gx.GText;

/**
 * Three-field attachment list (name, title, company); list handling comes from FeSLCore, which
 * calls back through child_.
 */
public class FeSLAtt extends FeSLCore implements FeSLInt {
  private static final int LISTNAME = 1;
  private static final int LISTTITLE = 2;
  private static final int LISTCOMPANY = 3;
  /**
   * LISTEMPNO and fEmpNo have no field or column in this list.
   */
  private static final int LISTEMPNO = 6;

  private static final int CXCOL1 = 200;

  private GEntry fName = null;
  private GEntry fTitle = null;
  private GEntry fCompany = null;
  private GEntry fEmpNo = null;

  private GText fTxt = null;

  private String key_ = null;

  private String pic_ = "chklist4";
  /**
   * Each label pairs a text with "0"; the order must match the columns built in formatLine.
   */
  private String[][] labels_ = { { G.gs_("NM1"), "0" }, { G.gs_("TTL"), "0" }, { G.gs("CMP"), "0" }, };
  
  /**
   * Basic screen for standard attachment lists
   * using the FeSLCore class for all the interface capabilities
   */
  public FeSLAtt() {
    super();
    // Registers this object as the FeSLInt callbacks before FeSLCore uses them.
    child_ = this;
  }

  @Override
  public void onStart() {
    super.onStart(0);

    // Starting 16 above yCol1 and stepping 19 per row puts the first field 3 below yCol1.
    int yOffset = yCol1 - 16;
    int xOffset = xCol1;

    yOffset += 19;
    fName = new GEntry(drEntry.defineText(LISTNAME));
    fName.setLabelc(labels_[0][0]);
    add(xOffset, yOffset, CXCOL1, 18, fName);

    yOffset += 19;
    fTitle = new GEntry(drEntry.defineText(LISTTITLE));
    fTitle.setLabelc(labels_[1][0]);
    add(xOffset, yOffset, CXCOL1, 18, fTitle);

    yOffset += 19;
    fCompany = new GEntry(drEntry.defineText(LISTCOMPANY));
    fCompany.setLabelc(labels_[2][0]);
    add(xOffset, yOffset, CXCOL1, 18, fCompany);

    // Must be set before the later onStart phases and before onOpen, which places the cursor here.
    fFirstField = fName;

    // Phases 1 and 2 of the base layout run after the fields exist; phase 0 runs before them.
    super.onStart(1);
    super.onStart(2);
  }

  @Override
  public boolean onOpen() {
    super.onOpen();

    /*
     * When the form opens, move the cursor into the first data field
     */
    setCursor(fFirstField);

    return true;
  }

  @Override
  public boolean onChange(int msg, Object o1, Object o2, Object o3) {
    boolean rc = true;
    switch (msg) {
      case 1000:
        rc = super.onChange(msg, o1, o2, o3);
        break;
      default:
        rc = super.onChange(msg, o1, o2, o3);
        break;
    }
    return rc;
  }

  /**
   * Returns the picture for the info panel
   */
  @Override
  public String getPicture() {
    return pic_;
  }

  /**
   * Returns the list of labels
   */
  @Override
  public String[][] getLabels() {
    return labels_;
  }

  /**
   * Clear the displayed record.
   * 
   * @param setDefault
   *          Not used by this list
   */
  @Override
  public void clearRecord(boolean setDefault) {
    drEntry.clear();

    fEnter.setEnabled(true);
  }

  /**
   * Format the data from a row for display in the attachment list
   * 
   * @param dr
   *          Data row
   */
  @Override
  public String[] formatLine(GRow dr) {
    // Three display columns, one per label in labels_.
    String[] sa = new String[3];

    sa[0] = dr.getText(LISTNAME);
    sa[1] = dr.getText(LISTTITLE);
    sa[2] = dr.getText(LISTCOMPANY);

    return sa;
  }

  /**
   * Loads the input fields from the internal data row.
   */
  @Override
  public void loadFields() {
    fName.setText(drEntry.getText(LISTNAME));
    fCompany.setText(drEntry.getText(LISTCOMPANY));
    fTitle.setText(drEntry.getText(LISTTITLE));

    fEnter.setEnabled(true);
  }

  /**
   * Check to see if the record entered by the user is valid
   */
  @Override
  public boolean checkFields() {
    boolean rc = false;

    // Only the name is required; title and company may be blank.
    if (fName.isBlank()) {
      error(fName, GPanel.REQUIRED);
    } else {
      rc = true;
    }

    return rc;
  }
}
