/*
 * Shows a fixed-size rejection dialog with a report-name heading in a shaded box, a picture and
 * red reject label, a read-only reason area, an instruction line, and OK and Cancel buttons.
 * onStart lays the controls out top to bottom, and each position is taken from the offsets or
 * edges of the controls above it. onOpen fills the texts each time the panel opens. Message 500
 * must set the name before opening, and message 100 from either button closes the panel.
 */
package exc.fe;

import exc.com.GUtil;
import exc.gx.G;
import exc.gx.GButton;
import exc.gx.GButtonGroup;
import exc.gx.GGroupbox;
import exc.gx.GPanel;
import exc.gx.GPicture;
import exc.gx.GText;
import exc.gx.GTextArea;
import exc.gx.GXItem;

import java.awt.Color;
import java.awt.Font;

public class FeRejRes extends GPanel {
  private static final int yDelta = 19;
  private static final int cxButton = 60;

  private GTextArea fReason = null;
  private GText fRepName = null;
  private GButton fOk = null;

  private String repname_ = null;

  private GText fInst = null;

  public FeRejRes() {
    super();
    setResize(6);
    setSize(500, 180);
  }

  @Override
  public void onStart() {
    boolean classic = G.isUI(G.UI_CLASSIC);

    Font font2_ = (classic) ? G.getFont("Helvetica", Font.BOLD, 17) : G.FONT_BIG;
    Font font1_ = G.getFont("Helvetica", Font.BOLD + Font.ITALIC, 15);

    int xOffset = 5;
    int yOffset = 5;
    int cxOffset = cx - 15;
    GText txtn;

    GGroupbox grp = new GGroupbox();
    grp.setBackground((classic) ? G.COLOR_PANEL_BACKGROUND : G.COLOR_DISABLED_BACK);
    add(2, yOffset, cxOffset, 25, grp);

    xOffset += 5;
    yOffset += 3;

    fRepName = new GText(repname_);
    fRepName.setFont(font2_);
    add(xOffset, yOffset, cxOffset, 0, fRepName);

    yOffset += 22;
    GPicture fPic = new GPicture("no1.gif");
    add(xOffset, yOffset, fPic);

    xOffset += 40;
    yOffset += 5;

    txtn = new GText(G.gss_("RJR", GPanel.REJECT));
    txtn.setFont(font1_);
    txtn.setForeground(Color.red);

    add(xOffset, yOffset, txtn);

    xOffset += 5;
    yOffset += 25;

    fReason = new GTextArea(1);
    fReason.setProtect(true);
    add(xOffset, yOffset, 350, 62, fReason);
    fReason.setProtectPanel(false);

    GButtonGroup bg = new GButtonGroup();
    add(bg);

    // Lines up the instruction text and buttons with the picture's left edge, 5 pixels below the
    // reason area.
    xOffset = fPic.left();
    yOffset = fReason.bottom() + 5;

    GText txt;
    fInst = txt = new GText();
    add(xOffset, yOffset, txt);

    yOffset += 25;

    fOk = new GButton(GPanel.OK);
    fOk.setMessage(100);
    fOk.setObject(fOk);
    add(xOffset, yOffset, cxButton, CYBUTTON, fOk);
    bg.add(fOk);
    bg.setDefault(fOk);

    GButton but1 = new GButton(GPanel.CANCEL);
    but1.setMessage(100);
    but1.setObject(but1);

    add(fOk.right() + 15, yOffset, cxButton, CYBUTTON, but1);
    bg.add(but1);
  }

  @Override
  public boolean onOpen() {
    /*
     * The instructions shown depend on whether we are reading or writing
     */
    fInst.setText(G.gs((GUtil.isRead()) ? "CR02" : "CR01"));

    // The reason is the first column of the "REJECT" data row.
    fReason.setText(G.data.getRow("REJECT").getText(0));
    fRepName.setText(repname_);

    setCursor(fOk);
    return true;
  }

  @Override
  public final boolean onChange(int msg, Object o1, Object o2, Object o3) {
    switch (msg) {
      case 100:
        // Closes with the text of the item passed in o3 as the panel's result.
        close(((GXItem) o3).getText());
        break;

      case 500:
        // Only stores the name, so it is shown at the next onOpen.
        repname_ = (String) o1;
        break;
    }
    return true;
  }
}
