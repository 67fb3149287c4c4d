/*
 * Shows a small dialog that asks for a reason before a step goes on. onStart builds a picture, a
 * bold italic heading, a one-line text area and OK and Cancel buttons. The text area takes its
 * definition from column 34 of the shared CLM row. onOpen first clears an unlock marker from that
 * column. onChange then refuses OK while the reason is blank and otherwise closes the dialog with
 * the pressed button's label.
 */
package exc.tea;

import exc.com.GRow;
import exc.gx.G;
import exc.gx.GButton;
import exc.gx.GButtonGroup;
import exc.gx.GPanel;
import exc.gx.GPicture;
import exc.gx.GText;
import exc.gx.GTextArea;
import exc.gx.GXItem;

import java.awt.Color;
import java.awt.Font;

public class TccProcRsn extends GPanel
{
  private static final int yDelta  = 19;
  private static final int cxButton = 60;

  private GTextArea fReason = null;
  
  /**
   * Value that may sit in column 34 of the CLM row; onOpen swaps it for an empty string so the
   * reason field does not open showing the marker.
   */
  public static final String UNLOCK_FLG = "*@UNLOCK@*";

/* ----------------------------------------------------------------------------
 * Construct
 */
  public TccProcRsn()
  {
    setResize(6);
    setSize(400, 104);
  }

/* ----------------------------------------------------------------------------
 * onStart
 */
  public void onStart()
  {
    setTitle(G.gss("FDA", G.vars.getText("SYS@EMP")));
    G.data.getRow("CLM");
    Font font = G.getFont("Helvetica", Font.BOLD | Font.ITALIC, 15);
    GPicture pic = new GPicture("ques2.gif");
    add(5, 5, pic);
    int yy = 0;
    GText txtn = new GText(G.gs("UR1"));
    txtn.setFont(font);
    txtn.setForeground(Color.blue);
    add(40, 10, txtn);
    // Built from the CLM row's defineText(34), the same column onOpen checks, rather than from a
    // free-standing text area.
    fReason = new GTextArea(G.data.getRow("CLM").defineText(34), 1);
    add(40, 35, 350, 38, fReason);
    fReason.setProtectPanel(false);
    GButtonGroup group = new GButtonGroup();
    add(group);
    GButton okButton = new GButton(OK);
    // Both buttons send message 100 and carry themselves as the object, so onChange handles them
    // in one branch and tells them apart only by their label text.
    okButton.setMessage(100);
    okButton.setObject(okButton); 
    add(fReason.left(), fReason.bottom() + 5, cxButton, CYBUTTON, okButton);
    group.add(okButton);
    group.setDefault(okButton);
    GButton cancelButton = new GButton(CANCEL);
    cancelButton.setMessage(100);
    cancelButton.setObject(cancelButton);  
    add(okButton.right() + 15, fReason.bottom() + 5, cxButton, CYBUTTON, cancelButton);
    group.add(cancelButton); 
  }
  
/* ---------------------------------------------------------------------------
 * onOpen
 */  
  public boolean onOpen()
  {
    GRow clm = G.data.getRow("CLM");
    if (clm.getText(34).equals(UNLOCK_FLG))
    {
      clm.setText(34, "");
    }
    return true;
  }
  
/* ---------------------------------------------------------------------------
 * onChange
 */
  public final boolean onChange(int msg, Object src, Object data, 
    Object source)
  {
    if (msg == 100)
    {
      String choice = ((GXItem) source).getText();
      // Only OK needs a reason; Cancel closes even when the field is blank. Returning true after
      // the error keeps the dialog open for another try.
      if (choice.equals(OK) && fReason.isBlank())
      {
        error(fReason, REQUIRED);
        return true;
      }
      close(choice);  
    }
    return true;
  }
}
