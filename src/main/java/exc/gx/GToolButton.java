/*
 * Wraps a GFButton as one toolbar button. It keeps the caption, image name and image position so
 * that GToolbar can blank the caption, narrow the button and later put it back. saveOrig uses -1
 * in origX_ to mean that nothing has been saved yet.
 */
package exc.gx;

import java.awt.Color;

public class GToolButton extends GTool {

  protected GFButton b = null;
  public int origX_ = -1;
  public int origCX_ = -1;
  public String text_ = null;
  public String gif_ = null;
  public int pos_ = 0;

  public GToolButton(String s,int msg,int tipmsg,String tiptext,
                     Object obj,String g) {
    super(GTool.BUTTON);

    // Under the classic UI this is 2, otherwise 0. It is passed as the second argument to every
    // two-argument setPicture call.
    pos_ = G.isUI(G.UI_CLASSIC) ? 2 : 0;

    b = new GFButton();
    b.setResize(0);
    b.setPicture(g,pos_);
    b.setText(s);
    b.setMessage(msg);
    b.setTip(tipmsg);
    b.setTipText(tiptext);
    b.setObject(obj);
    b.setPicture(g);
    b.setTabable(false);
    b.setTool(true);

    if (!G.isUI(G.UI_CLASSIC))
      b.setFont(G.TOOL_FONT);

    // Holds the original caption, because GToolbar.setWidth clears the visible text and restores
    // it from this field.
    text_ = s;
    gif_  = g;
  }

  public void setWidth(int cx) {
    b.cx = cx;
  }

  public void setText(String s) {
    b.setText(s);
  }

  public void setForeground(Color c) {
    b.setForeground(c);
  }

  public void setBackground(Color c) {
    b.setBackground(c);
  }

  public Color getForeground() {
    return(b.getForeground());
  }

  public Color getBackground() {
    return(b.getBackground());
  }

  public boolean isEnabled() {
    return(b.isEnabled());
  }

  public void setPicture(String g) {
    b.setPicture(g,pos_);
  }

  /**
   * Keeps the current image name and changes only the position.
   */
  public void setPicture(int d) {
    pos_ = d;
    b.setPicture(gif_,pos_);
  }

  public void setPicture(String g,int d) {
    gif_ = g;
    pos_ = d;
    b.setPicture(gif_,pos_);
  }

  public void setMessage(int i) {
    b.setMessage(i);
  }

  public void setTip(int i) {
    b.setTip(i);
  }

  public void setTipText(String s) {
    b.setTipText(s);
  }

  public void setEnabled(boolean b0) {
    b.setEnabled(b0);
  }

  public void setVisible(boolean b0) {
    b.setVisible(b0);
  }

  public void setDefault(GPanel p) {
    p.setDefaultObject(b);
  }
  public void setX(int x) {
    b.x = x;
  }

  /**
   * Only the first call records values. Later calls keep the layout from before any shrinking, so
   * a restore always returns to the first saved layout.
   */
  public void saveOrig() {
    if (origX_ == -1) {
      origX_ = b.x;
      origCX_ = b.cx;
    }
  }
}
