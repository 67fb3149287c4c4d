/*
 * Lays out toolbar buttons and separators in a row on a GPanel and shrinks buttons to icon-only
 * when space runs short. Tools are added first with add and addSeparator. itemAdded then places
 * the buttons from left to right and sets the bar's size. Each drawIt calls setWidth before
 * painting, and reset_ tracks whether the buttons are currently shrunk.
 */
package exc.gx;

import exc.com.GVector;

import java.awt.Graphics;

public class GToolbar extends GXItem {

  private GVector tools_ = null;
  private GXDraw drawObj_ = G.getDrawObj();
  /**
   * Starts from the height of the shared draw object; the int constructors replace it and push
   * their value back to that object.
   */
  private int cybut_ = drawObj_.getToolCY();
  private GXItem intObj_ = null;
  private boolean reset_ = false;

  public GToolbar() {
    super(110);
    setResize(2);
    tools_ = new GVector();
  }

  public GToolbar(int n) {
    super(110);
    setResize(2);
    cybut_ = n;
    drawObj_.setToolCY(cybut_);
    tools_ = new GVector();
  }

  public void setToolDepth(int n) {
    cybut_ = n;
    drawObj_.setToolCY(cybut_);
  }

  public void remove() {
    repaint();
    GToolButton tb;
    GPanel p;
    GTool t;
    int i;

    p = getGPanel();

    // Removes each button's GFButton from the panel, then empties the list.
    for (i = tools_.size() - 1; i >= 0; i--) {
      t = (GTool)tools_.elementAt(i);

      if (t.getType() == GTool.BUTTON) {
        tb = (GToolButton)t;
        p.remove(tb.b);
      }
    }

    tools_.removeAllElements();
  }

  public void itemAdded(GPanel p) {
    int ct = tools_.size();
    int i;
    // Buttons start 8 pixels in from the bar's left edge.
    int x = 8;
    GTool t;
    GToolButton tb;

    for (i = 0; i < ct; i++) {
      t = (GTool)tools_.elementAt(i);

      if (t.getType() == GTool.BUTTON) {
        tb =  (GToolButton)t;
        GXItem lb = tb.b;

        String s = lb.getText();

        if (G.isUI(G.UI_CLASSIC)) {
          // A button with no width set is sized to its caption. For example, a text width of 30
          // gives 24+30+4=58, and an empty caption gives 24. The next button starts 3 pixels past
          // this one.
          p.add(x,y+2,lb.cx == 0 ? 24 + p.stringWidth(lb,s) +
                (s.length() > 0 ? 4 : 0) : lb.cx,cybut_,lb);
          x = lb.right() + 3;
        }

        else {
          // The text width is raised to at least 15. For example, a caption width of 10 gives
          // 22+15+4=41. The button is 3 pixels shorter than cybut_ and is placed 1 pixel after the
          // previous one.
          p.add(x,y + 3,lb.cx == 0 ?
                22 + Math.max(15,p.stringWidth(lb,s)) + (s.length() > 0 ? 4 : 0) : lb.cx,cybut_ - 3,lb);
          x = lb.right() + 1;
        }
      }

      else
        x += 2;
    }

    // The bar is 2 pixels above and 4 pixels below the button height.
    cy = 2 + cybut_ + 4;

    if (cx == 0)
      cx = x - 7;

    super.itemAdded(p);
  }

  public final void setIntObj(GXItem item) {
    intObj_ = item;
  }

  public final void setWidth(int max) {
    int i;
    int ct = tools_.size();
    int x = 1;
    GTool tool;
    GToolButton b;

    // Scans backward to find the last button and takes its right edge, using the saved original
    // edge if the button has been shrunk.
    for (i = ct - 1; i >= 0; i--) {
      tool = (GTool)tools_.elementAt(i);
      if (tool.getType() == GTool.BUTTON) {
        b = (GToolButton)tool;

        if (b.origX_ == -1)
          x = b.b.right() + 1;
        else
          x = b.origX_ + b.origCX_;

        break;
      }
    }

    // The buttons fit. If they were shrunk earlier, this restores each saved caption, width and x
    // position.
    if (x < max) {
      if (reset_) {
        reset_ = false;
        x = 5;

        for (i = 0; i < ct; i++) {
          tool = (GTool)tools_.elementAt(i);
          if (tool.getType() == GTool.BUTTON) {
            b = (GToolButton)tool;

            if (b.origX_ != -1) {
              b.setText(b.text_);
              b.setWidth(b.origCX_);
              b.setX(b.origX_);
            }
          }
        }
      }
      return;
    }

    reset_ = true;
    // Each button with a caption becomes 23 wide at x = 5, 32, 59 and so on. Buttons with an empty
    // caption keep their place.
    x = 5;

    for (i = 0; i < ct; i++) {
      tool = (GTool)tools_.elementAt(i);

      if (tool.getType() == GTool.BUTTON) {
        b =  (GToolButton)tool;
        if (!b.b.getText().equals("")) {
          b.saveOrig();
          b.setText("");
          b.setWidth(23);
          b.setX(x);
          x += 27;
        }
      }
    }
  }

  public final void drawIt(Graphics g,boolean focus) {
    int cl = 0;

    if (intObj_ != null) {
      if (intObj_ instanceof GXBaseInput)
        cl = ((GXBaseInput)intObj_).getLabelWidth();

      // The space available is the left edge of the linked item minus its label width, when it has
      // one.
      setWidth(intObj_.left() - cl);
    }

    else
      setWidth(cx);

    drawObj_.tbDrawIt(g,focus,x,y,cx,cy,tools_);
  }

  public void addSeparator() {
    GTool t = new GTool(GTool.SEPARATOR);
    tools_.addElement(t);
  }

  public GToolButton add(String s,int msg,int tipmsg,Object obj,String g) {
    return(add(s,msg,tipmsg,null,obj,g));
  }

  public GToolButton add(String s,int msg,String tiptext,Object obj,String g) {
    return(add(s,msg,-1,tiptext,obj,g));
  }

  public GToolButton add(String s,int msg,int tipmsg,String tiptext,Object obj,String g) {
    GToolButton tb = new GToolButton(s,msg,tipmsg,tiptext,obj,g);
    tools_.addElement(tb);
    return(tb);
  }

  public boolean isProtected() {
    return(!editable_);
  }

  public boolean isEditable() {
    return(editable_);
  }
}
