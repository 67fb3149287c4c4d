/*
 * Shows a dialog that collects a rejection reason of up to 255 characters. It offers OK and Cancel
 * buttons that both report through message 100. On OK with a non-blank reason, onChange builds a
 * new GRow holding the reason in column 0 and the full name from the USER row in column 1. It
 * stores that row in G.data under "REJECT" and then closes with the button label. Cancel closes
 * without touching REJECT.
 */
package exc.tea;

import exc.com.GRow;
import exc.fe.FeProfile;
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

public class TccReject extends GPanel
{
  private static final int yDelta  = 19;
  private static final int cxButton = 60;

  private GTextArea fReason = null;

/* ----------------------------------------------------------------------------
 * Construct
 */
  public TccReject()
  {
    setResize(6);
    setSize(400, 104);
  }
  
/* ----------------------------------------------------------------------------
 * onStart
 */
  public void onStart()
  {
    G.data.getRow("CLM");
    Font font = G.getFont("Helvetica", Font.BOLD | Font.ITALIC, 15);
    GPicture pic = new GPicture("no1.gif");
    add(5, 5, pic);
    int yy = 0;
    GText txtn = new GText(G.gss("RJR", REJECT));
    txtn.setFont(font);
    txtn.setForeground(Color.red);
    add(40, 10, txtn);
    fReason = new GTextArea(1);
    // This area is not tied to any data row; onChange reads its text directly when OK is pressed.
    fReason.setMaxLength(255);
    add(40, 35, 350, 38, fReason);
    fReason.setProtectPanel(false);
    GButtonGroup group = new GButtonGroup();
    add(group);
    GButton okButton = new GButton(OK);
    // Same scheme as the cancel button: message 100 with the button as its own object, so onChange
    // sees which one by its text.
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
 * onChange
 */
  public final boolean onChange(int msg, Object src, Object data, 
    Object source)
  {
    if (msg == 100)
    {
      String choice = ((GXItem) source).getText();
      if (choice.equals(OK))
      {
        if (fReason.isBlank())
        {
          error(fReason, REQUIRED);
          return true;
        }
        // A fresh row is built on each accepted OK, so the REJECT entry is replaced whole rather
        // than edited in place.
        GRow row = new GRow(); 
        row.setText(0, fReason.getText());
        row.setText(1, FeProfile.getFullName(G.data.getRow("USER")));
        row.setRowType(false, true, false);
        G.data.setRow("REJECT", row);
      }
      // Reached on Cancel or on OK with a reason; on Cancel no REJECT row is set.
      close(choice);  
    }
    return true;
  }
}
