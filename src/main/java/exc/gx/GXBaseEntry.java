/*
 * Implements a text entry field that can carry a character mask and picture, minimum and maximum
 * lengths, change-key notifications and a tooltip for clipped text. The constructor picks colours
 * by UI style and, for types 0, 2 and 101, a default maximum length that is cached statically for
 * all instances. When focus is lost, setFocus runs the length and mask checks, trims over-long
 * text, and for types 1 and 2 saves the panel value; the focus change is passed on only if every
 * step succeeded. Keystrokes compare the trimmed value with last_ to decide whether to send
 * onChange.
 */
package exc.gx;

import exc.com.GField;
import exc.com.GUtil;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.FontMetrics;
import java.awt.Point;
import java.awt.event.KeyEvent;

/**
 * Base Class for User Interface Entry Fields.
 * <p>
 */
public class GXBaseEntry extends GXBaseInput implements GXTipInt {
  /**
   * A value of -1 disables change messages; any other value is passed to onChange from
   * handleKeyEvent.
   */
  protected int keymsg_ = -1;
  /**
   * Both mask arrays are null together or non-null with equal, nonzero length, which setMask
   * enforces; non-null switches getLength, getTextEx, getTextFull, setTextEx and the focus-loss
   * mask check to masked handling.
   */
  protected char szMask_[] = null;
  protected char szPicture_[] = null;
  protected boolean fPostExit_ = false;
  protected boolean fPreExit_ = false;
  /**
   * -1 disables the minimum-length check in checkData.
   */
  protected int minLength_ = -1;
  protected int maxLength_ = -1;  // -1 = no limit.
  protected GButton button_ = null; // button (enter, find, etc).
  /**
   * Cleared whenever focus is lost, so the first qualifying keystroke after refocusing seeds it
   * from the current text.
   */
  private String last_ = null;  // last text value for dynamic change.
  protected boolean fPass_ = false;
  protected boolean chop_ = false;  // text is chopped

  /**
   * Shared by all entries; the initial off-screen point means the first mouseCheck normally just
   * records the position.
   */
  private static Point mouseLast_ = new Point(-99, -99);

  /**
   * Read from SYS@MAXENTRY by the first constructor of type 0, 2 or 101 and reused by later
   * instances; a zero setting falls back to 255.
   */
  private static int maxl_ = -1;
  protected char case_ = ' ';
  private boolean allowPaste_ = true;   // allow pasting

  public GXBaseEntry(int type, GField field) {
    super(type, field);

    backColor_  = G.isUI(G.UI_CLASSIC) ? Color.white : G.COLOR_ENTRY_BACK;
    frontColor_ = G.isUI(G.UI_CLASSIC) ? Color.black : G.COLOR_ENTRY_TEXT;
    switch (type) {
      case 0:
      case 2:
      case 101:
        if (maxl_ == -1) {
          int maxEntry = (int) G.vars.getNumber("SYS@MAXENTRY");
          if (maxEntry != 0) {
            maxl_ = maxEntry;
          }
          else {
            maxl_ = 255;
          }
        }
        setMaxLength(maxl_);
      break;
    }
  }

  public void itemAdded(GPanel c) {
    super.itemAdded(c);
  }

  /**
   * The tip is shown only when the mouse has not moved between two calls, the text is chopped and
   * fPass_ is not set.
   */
  public void mouseCheck() {
    Point pt = GPanel.mouseCurrent_;
    if (mouseLast_.equals(pt)) {
      if (chop_ && !fPass_) {
        getGPanel().showTipText(getText());
      }
      G.startTip(false);
    }
    else {
      mouseLast_.setLocation(pt);
    }
  }

  public final void setMask(String sMask) {
    // Each non-letter, non-space mask character becomes a literal in the picture and is replaced
    // by (char)80 in the mask; letters and spaces map to a space in the picture. Example: "NN/NN"
    // gives mask "NNPNN" and picture "  /  ".
    char szPic[] = new char[sMask.length()];
    char szMsk[] = sMask.toCharArray();
    for (int m=0; m<szMsk.length; ++m) {
      if (!Character.isLetter(szMsk[m]) && (szMsk[m] != ' ')) {
        szPic[m] = szMsk[m];
        szMsk[m] = (char)80;
      }
      else {
        szPic[m] = (char)32;
      }
    }
    setMask(new String(szMsk),new String(szPic));
  }

  public final void setMask(String szMask, String szPict) {
    int nLen = szMask.length();
    // An empty mask or a mask and picture of different lengths leaves the previous mask in place.
    if ((nLen != 0) && (nLen == szPict.length())) {
      szMask_ = szMask.toCharArray();
      szPicture_ = szPict.toCharArray();
    }
  }

  public int getLength() {
    // Without a mask this returns the maximum length, which may be -1.
    return (szMask_ != null) ? GXTextComponent.length(szMask_) : getMaxLength();
  }

  public final void setKeyMessage(int iChangeKey) {
    keymsg_ = iChangeKey;
  }

  public boolean setFocus(boolean focus) {
    boolean rc = true;
    boolean cancel = false;
    GXItem mti = thePan_.getMTI();
    // A Cancel button as the panel's MTI skips the content checks so focus can leave an invalid
    // field.
    if ((mti instanceof GButton) && (mti.getText().equals(GUtil.CANCEL))) {
      cancel = true;
    }
    if (focus != gotFocus_) {
      if (!focus) { // focus lost

        // Text that is empty after trimming is never validated.
        if (!cancel && (minLength_ > -1 || szMask_ != null) &&
            (trim(getText_T()).length() > 0)) {

          String s = getTextFull();
          rc = checkData(s);
          if (rc && (szMask_ != null)) {
            rc = GXTextComponent.checkData(this,thePan_,s,minLength_,szMask_);
          }
          // allow empty fields.
          if (!rc && trim(getText_T()).length() == 0) {
            rc = true;
          }
        }

        // Example: maxLength_ 5 and text "abcdefg" shows message 13 with "5", cuts the text to
        // "abcde" and returns false, so focus stays.
        int len = maxLength_;
        if (rc && (len != -1)) {
          String s = getTextFull();
          if (s.length() > len) {
            rc = false;
            G.error(thePan_.getPanel(), this, 0,
                GTextMsg.getText(13,Integer.toString(len)));
            setText(s.substring(0,len)); // trim value
          }
        }
      }

      // A failed saveValue keeps focus in the field; on success the panel reformats the focused
      // entry.
      if ((type_ == 1 || type_ == 2) && !focus && rc) {
        GPanel p = getGPanel();
        rc = p.saveValue();
        // if ok, reformat value.
        if (rc) {
          p.formatFocusEntry();
        }
      }

      if (rc) {
        super.setFocus(focus);
        // Type 2 updates only the base focus state, not the inner input.
        switch (type_) {
          case 0:
          case 1:
          case 101:
          case 102:
            getInput().setFocus(focus);
          break;
        }
      }
    }

    // clear last entry when not in focus.
    if (!focus) {
      last_ = null;
    }

    return rc;
  }

  public void setSubVisible(Object o, boolean vis) {
  }

  public boolean buttonContains(int x, int y) {
    return false;
  }

  public void setEnabled(boolean b) {
    if (enable_ != b) {
      enable_ = b;

      if (thePan_  != null) {
        thePan_.repaint(x,y,cx,cy+2);
      }
    }
  }

  /**
   * Changes only the mask, not maxLength_; len 3 and 'X' give mask "XXX" with an all-space
   * picture.
   */
  public final void setMaxLength(int len, char ch) {
    char szM[] = new char[len];
    GUtil.charFill(szM,ch);

    char szP[] = new char[len];
    GUtil.charFill(szP,(char)32);
    setMask(new String(szM), new String(szP));
  }

  public void setMaxLength(int len) {
    maxLength_ = len;
  }

  public int getMaxLength() {
    return maxLength_;
  }

  public final void setLengthRange(int min, int max) {
    minLength_ = min;
    maxLength_ = max;
  }

  public final void setLengthRange(int min, int max, char ch) {
    minLength_ = min;
    maxLength_ = max;
    setMaxLength(max, ch);
  }

  public final void setMinLength(int min) {
    minLength_ = min;
  }

  public final int getSelectionStart() {
    return getInput().getSelectionStart();
  }

  public final int getSelectionEnd() {
    return getInput().getSelectionEnd();
  }

  /**
   * The bounds are stored on the input before select is called.
   */
  public final void setSelection(int min, int max) {
    GXTextField inp = getInput();
    inp.minSels_ = min;
    inp.maxSels_ = max;

    inp.select(min, max);
  }

  public GButton getButton() {
    return button_;
  }

  /**
   * Recording the text here makes the next key event compare against the value just reported.
   */
  public void changed() {
    last_ = getText_T();
    super.changed();
  }

  public boolean handleKeyEvent(KeyEvent kev) {
    boolean rc = true;
    int code = kev.getKeyCode();

    // Only typed characters and Delete presses are compared; other keys leave last_ untouched.
    if ((keymsg_ != -1) && ((kev.getID() == KeyEvent.KEY_TYPED) ||
        code == KeyEvent.VK_DELETE)) {

      String val = trim(getValue());
      if (last_ == null) {
        last_ = getText_T();
      }
      if (!val.equals(last_)) {
        getGPanel().onChange(keymsg_,val,"",getObject());
      }

      last_ = val;
    }

    // Enter saves the panel value, and a failed save stops the event from reaching the base
    // handler.
    if (code == KeyEvent.VK_ENTER) {
      rc = getGPanel().saveValue();
    }

    return rc && super.handleKeyEvent(kev);
  }

  protected boolean isValidPostExit(char[] c) {
    return true;
  }

  protected boolean isValidPreExit(char[] picture,char ch,int pos,int totalLen) {
    return true;
  }

  protected final void setTextEx(String str) {
    if (szMask_ != null) { // add in missing formatted characters.
      str = GXTextComponent.getTextFull(str, szMask_, szPicture_, null);
    }
    setText(str);
  }

  protected final String getTextEx() {
    String str = getText_T();
    if (szMask_ != null) { // remove all formatting characters.
      str = GXTextComponent.getTextRaw(str, szMask_);
    }
    return str;
  }

  public String getTextFormatted() {
    return getTextFull();
  }
  protected final String getTextFull() {
    String str = getText_T();
    if (szMask_ != null) { // add in missing formatted characters.
      str = GXTextComponent.getTextFull(str, szMask_, szPicture_, null);
    }
    return str;
  }

  protected int getCursor(int x, int y) {
    return isFrozen() ? Cursor.DEFAULT_CURSOR : Cursor.TEXT_CURSOR;
  }

  protected void formatEntry(FontMetrics fm) {
    String s = getText_T();

    // the text is right justified to keep last character in view.
    if (s.length() > 0 && justify_ == 3) {
      int len = Math.max(0,cx-fm.stringWidth(s));
      len = len/fm.stringWidth(" ") - 4;
      if (len > 0) {
        char chs[] = new char[len];
        for (int c=0; c<len; ++c) {
          chs[c] = ' ';
        }
        s = String.copyValueOf(chs)+s;
      }
    }
    setValue(s); // do not use setText.
  }

  private final boolean checkData(String s) {
    boolean rc = true;
    if (minLength_ > -1) {
      int len = trim(s).length();
      rc = (len >= minLength_);
      // Message 14 is used when min and max differ, 15 when they are equal; min 3, max 3 and text
      // "ab" give message 15 with "3".
      if (maxLength_ != -1) {
        rc &= (len <= maxLength_);
      }
      if (!rc) {
        G.error(thePan_.getPanel(), this, 0,
          GTextMsg.getText((minLength_ != maxLength_) ?
            14 : 15, Integer.toString(minLength_)));
      }
    }

    return rc;
  }

  public void setCaretPosition(int pos) {
    getInput().setCaretPosition(pos);
  }

  public void setCase(char ch) {
    case_ = ch;
  }

  /**
   * Afterwards getLength falls back to the maximum length and text is stored without picture
   * characters.
   */
  public void removeMask() {
    szMask_ = null;
    szPicture_ = null;
  }

  public boolean allowPaste() {
    return allowPaste_;
  }

  public void setPaste(boolean paste) {
    allowPaste_ = paste;
  }
}

// EOF //
