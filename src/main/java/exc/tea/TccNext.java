/*
 * Asks for a number of days in a small popup. onStart builds the days field and the OK and Cancel
 * buttons once, and onOpen places the cursor in the field each time it opens. In onChange, message
 * 100 from OK closes with a value built from the entered number, and message 200 from Cancel
 * closes with CANCEL.
 */
package exc.tea;

import exc.gx.G;
import exc.gx.GButton;
import exc.gx.GButtonGroup;
import exc.gx.GNumber;
import exc.gx.GPanel;

/**
 * A popup window for getting a number of days.
 */

public class TccNext extends GPanel {

  private GNumber fDays = null;

  public TccNext() {
    setSize(180, 60);
  }

  public void onStart() {
    setTitle(G.gs("ND1"));

    fDays = new GNumber();
    fDays.setLabelc(G.gs("NOD"));
    // Zero decimals keeps entry to whole days, starting at one.
    fDays.setDecimal(0);
    fDays.setNumber(1.0);
    add(100, 5, 52, 18, fDays);

    GButtonGroup bg = new GButtonGroup();
    add(bg);
    int yb = cy-CYBUTTON-10;

    GButton b = new GButton(OK);
    b.setMessage(100);
    b.setObject(b);
    add(10, yb, 75, CYBUTTON, b);
    bg.add(b);
    bg.setDefault(b);

    GButton b1 = new GButton(CANCEL);
    b1.setMessage(200);
    b1.setObject(b1);
    add(b.right()+15, yb, 75, CYBUTTON, b1);
    bg.add(b1);
  }

  public boolean onOpen() {
    setCursor(fDays);
    return true;
  }

  //close with the entered days or cancel
  public final boolean onChange(
    int msg,
    Object data,
    Object old,
    Object control) {

    switch (msg) {
      case 100: close(f(fDays.getNumber())); break;
      case 200: close(CANCEL);
    }

    return true;
  }
}
