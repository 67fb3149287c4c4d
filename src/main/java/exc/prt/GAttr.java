/*
 * Holds one mutable set of print attributes (font, underline, outline, colours, alignment, word
 * wrap and barcode flags) as public fields. The setters overwrite single fields, and copy pushes
 * every field into another instance. The static default font is built once, when the class loads.
 */
package exc.prt;

import java.awt.Color;
import java.awt.Font;

/**
 * Attribute list. Holds all settable print Attributes.
 *
 * @see        GPrint
 *
 */
public class GAttr
{

  public String fontName_ = new String ("Helvetica");
  public int fontStyle_ = Font.PLAIN;
  public int fontSize_ = 14;
  /**
   * Every new instance starts out pointing at the one shared default Font. That Font is
   * independent of fontName_, fontStyle_ and fontSize_, so a fresh instance names Helvetica 14
   * while font_ is SansSerif 14.
   */
  public Font font_ = defFont_;

  public boolean fontUnderline_ = false;

  public long outline_ = 0x0f;
  public Color outlineColor_ = null;
  public Color background_ = null;
  public Color foreground_ = null;

  public int alignCX_ = 0;
  public int alignCY_ = 2;


  public boolean wordWrap_ = true;

  public boolean barcode_ = false;
  public boolean bartext_ = false;


  /**
   * Because it is static, it is created at class load, before any instance initializer reads it
   * for font_.
   */
  private static Font defFont_ = GPrint.getFont ("SansSerif", Font.PLAIN, 14);


  /**
   * Copy this attribute list.
   */

  public void copy (GAttr copy)
  {
    // Copies all fourteen instance fields into the argument and leaves this instance unchanged.
    // Font and Color objects are shared by reference, not duplicated, and a null argument throws
    // NullPointerException.
    copy.fontName_ = new String (fontName_);
    copy.fontStyle_ = fontStyle_;
    copy.fontSize_ = fontSize_;
    copy.font_ = font_;
    copy.fontUnderline_ = fontUnderline_;
    copy.outline_ = outline_;
    copy.outlineColor_ = outlineColor_;
    copy.background_ = background_;
    copy.foreground_ = foreground_;
    copy.alignCX_ = alignCX_;
    copy.alignCY_ = alignCY_;
    copy.barcode_ = barcode_;
    copy.bartext_ = bartext_;
    copy.wordWrap_ = wordWrap_;
  }


  public void setUnderline (boolean fontUnderline)
  {
    fontUnderline_ = fontUnderline;
  }


  public void setWordWrap (boolean wordWrap)
  {
    wordWrap_ = wordWrap;
  }


  public void setBackground (Color c)
  {
    background_ = c;
  }


  public void setForeground (Color c)
  {
    foreground_ = c;
  }

  public void setOutlineColor (Color c)
  {
    outlineColor_ = c;
  }


  public void setFont (Font f)
  {
    font_ = f;
  }


  /**
   * Records only the name, style and size; font_ is not rebuilt from them and keeps whatever Font
   * it held.
   */
  public void setFont (String f, int style, int size)
  {
    fontName_ = new String (f);
    fontStyle_ = style;
    fontSize_ = size;
  }


  public void setOutline (long outline)
  {
    outline_ = outline;
  }


  public void setAlign (int cx, int cy)
  {
    alignCX_ = cx;
    alignCY_ = cy;
  }


  public void setBarcode (boolean barcode, boolean bartext)
  {
    barcode_ = barcode;
    bartext_ = bartext;
  }


}
