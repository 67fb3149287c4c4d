package exc.fe;

import exc.com.GRow;
import exc.gx.GEntry;
import exc.gx.GPanel;
import exc.gx.GText;

/**
 * Single-value list whose only column label can be replaced at run time through message 1000.
 */
public class FeSLBase extends FeSLCore implements FeSLInt {
  private static final int LISTVALUE = 1;

  private static final int CXCOL1 = 200;

  private GEntry fValue = null;

  private GText fTxt = null;

  private String key_ = null;

  private String pic_ = "chklist4";
  /**
   * A blank label until message 1000 supplies one.
   */
  private String[][] labels_ = { { " ", "0" } };

  public FeSLBase() {
    super();
    child_ = this;
  }

  @Override
  public void onStart() {
    super.onStart(0);

    int yOffset = yCol1 - 16;
    int xOffset = xCol1;

    yOffset += 19;
    fValue = new GEntry(drEntry.defineText(LISTVALUE));
    fValue.setLabelc(labels_[0][0]);
    // Keys typed in the value field send message 101 to this panel.
    fValue.setKeyMessage(101);
    add(xOffset, yOffset, CXCOL1, 18, fValue);

    fFirstField = fValue;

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
    // A non-String o2 becomes an empty string, so message 1000 then blanks the label.
    String text2 = (o2 instanceof String) ? (String) o2 : "";

    boolean rc = true;
    GRow dr = null;
    switch (msg) {
      case 1000:
        rc = super.onChange(msg, o1, o2, o3);
        // The label changes after the base class has handled the message; the field keeps the
        // label it got at start.
        labels_[0][0] = text2;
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
    // Two columns are returned but only the first is filled, so the second stays null.
    String[] sa = new String[2];
    sa[0] = dr.getText(LISTVALUE);
    return sa;
  }

  /**
   * Loads the input fields from the internal data row.
   */
  @Override
  public void loadFields() {
    fValue.setText(drEntry.getText(LISTVALUE));

    fEnter.setEnabled(true);
  }

  /**
   * Check to see if the record entered by the user is valid
   */
  @Override
  public boolean checkFields() {
    boolean rc = false;

    // A value is required before the record counts as valid.
    if (fValue.isBlank()) {
      error(fValue, GPanel.REQUIRED);
    } else {
      rc = true;
    }

    return rc;
  }
}
