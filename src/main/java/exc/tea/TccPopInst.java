package exc.tea;

import exc.gx.G;
import exc.gx.GPanel;
import exc.gx.GText;
import exc.gx.GXItem;

/**
 * Panel to show screen instructions or error.
 * Truncated to single line string.
 */

public class TccPopInst extends GPanel {

  private String statmsg_ = "";
  private GText  fStatus_;

  private static int YTAB = 0;

  public void onStart() {
    GXItem tv = fStatus_ = new GText();
    tv.setVisible(true);
    tv.setResize(2);
    tv.setForeground(G.isUI(G.UI_CLASSIC)?G.COLOR_SELECTED:G.COLOR_INST);

    // The status line is added only when instructions are enabled, though setStatus still sets its
    // text.
    if (TccBase.hasInst()) add(4, 2, cx-8, 11, tv);

  }

  public boolean onChange(int msg,Object d,Object o,Object c) {

    switch (msg) {
      case 777: if (statmsg_.length() > 0) infoBox("Instructions", statmsg_); break;
    }

    return true;
  }

  //set status message
  public void setStatus(String s) {
    fStatus_.setTipText(s);
    //truncate long text and add a link to show it in full
    statmsg_ = ""; //string for pop-up if long message clipped in setStatus
    // Text wider than the panel is cut down to leave about 55 pixels for the "..." and a link that
    // raises message 777 to show the full text.
    if (stringWidth(fStatus_, s) > cx-10) {
      statmsg_ = s;
      while (stringWidth(fStatus_, s) > cx-55) s = s.substring(0, s.length()-1);
      s += "...  [<L>" + 777 + "/more</L>]";
    }
    fStatus_.setText(s);
  }

}
