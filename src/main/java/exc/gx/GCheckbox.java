package exc.gx;

import exc.com.GField;

import java.awt.event.MouseEvent;

/**
* (*) NO <gCheckbox>
<p>
<code>GX.GCheckbox</code>  is a control that provides a value of "X" for on
and " " for off.  Depending on the platform, the control is represented with
a JCheckBox or an AWT Checkbox.  However, most of this is beyond the scope
of application level use.  In our world, the control is a one character input.
<p>
Tooltip support is available for this control.
*/
public class GCheckbox extends GXBaseInput implements java.awt.event.ItemListener
, java.awt.event.MouseListener
, java.awt.event.MouseMotionListener 
{

  // GPanel implementors
  /*(*) NO
  * The Default constructor takes no arguments.
  */
  public GCheckbox() { this(null); }
  
  /* Constructor bound to a field.
  */
  public GCheckbox(GField fld) {
    // The peer is a Swing JCheckBox when isOS(3) holds, otherwise an AWT Checkbox; every cast
    // below relies on the same isSun_ test.
    super(104, fld); 
    if (isSun_) {      
      checkbox_ = new GCheckbox.JCheckField();
      setFont(G.DEFAULT_FONT);
      setBackground(java.awt.Color.lightGray);
    } else {
      checkbox_ = new GCheckbox.CheckField();
    }  
  }

  public void setFont(java.awt.Font ft) { 
  	checkbox_.setFont(ft);
  }
  public void setBackground(java.awt.Color c) { checkbox_.setBackground(c); }
  
  final public void itemAdded(GPanel pan) {
    // The peer has to be in the panel before setLabel, because font metrics for sizing need a
    // displayable component.
    getPanel().add(checkbox_, -1);
    setLabel(label_);
    checkbox_.addKeyListener(thePan_.getKeyListener());
    if (isSun_) {
      ((JCheckField)checkbox_).addItemListener(this);
    } else {
      ((CheckField)checkbox_).addItemListener(this);
    }
    checkbox_.addMouseListener(this);
    checkbox_.addMouseMotionListener(this);
    checkbox_.setEnabled(editableTemp_);
    super.itemAdded(pan);
    // Syncs the peer with the stored text once listeners are attached.
    setValue(getText_());
  }
  protected void setEditableTemp(boolean tf) { super.setEditableTemp(tf);  checkbox_.setEnabled(!isProtected()); }
  final public void setProtect(boolean b) { super.setProtect(b); checkbox_.setEnabled(!b); }
  public void setProtectPanel(boolean b) { super.setProtectPanel(b); checkbox_.setEnabled(!isProtected()); }
  protected final void setPeerVisible(boolean u) { checkbox_.setVisible(u); }
  // GInput overloads

  /*(*) NO
  * Set the text label that appears to the right of the checkbox.
  * @param label String valid goes to the right of the checkbox.
  */
  final public void setLabel(String label) {
    label_ = label;
    if (thePan_== null || label == null) return;
  	// Width is the label text plus the bare box size plus a 10 pixel gap; for example, a 40 pixel
  	// label with a 13 pixel box gives a width of 63.
  	java.awt.FontMetrics fm = checkbox_.getFontMetrics(checkbox_.getFont());  
    int pix = fm.stringWidth(label);
    if (isSun_) {
      ((JCheckField)checkbox_).setLabel(""); 
    } else {
      ((CheckField)checkbox_).setLabel("");
    }
  	java.awt.Dimension p = checkbox_.getMinimumSize();
  	setBounds(x, y, pix+p.width+10, p.height+fudge_); 
    if (isSun_) {
      ((JCheckField)checkbox_).setLabel(label);  
    } else {
      ((CheckField)checkbox_).setLabel(label);
    }
  }

  /*(*) NO
  * Returns "X" for on, " " for off.
  * @return String value as as described.
  */
  final public String getValue() { return (getState() ? "X" : " "); }
  /*(*) NO
  * Same as setValue(value);
  * @param value String, any=off, "X" = on, " " = off.
  */
  final public void setText(String value) {
    super.setText(value);
    setValue(value);
  }
  /*(*) NO
  * Sets the checkbox using a value.
  * @param value String, any=off, "X" = on, " " = off.
  */
  final public void setValue(String value) {
    // Programmatic state changes clear click so itemStateChanged swallows the resulting event
    // instead of reporting it as a user change.
    click = false;
    try {
      // Only an exact "X" turns the box on; null, empty or any other text turns it off.
      setState(!(value == null || value.length() == 0 || !value.equals("X")));
    } catch(Exception ex) {};
    click = true;
  }
  private boolean click = false;
  /**
   * Decoder for the state changes.  A change arriving while the click flag is
   * cleared is swallowed instead of being reported.
   */
  final public void itemStateChanged(java.awt.event.ItemEvent ev) {
    boolean act = ev.getStateChange() == java.awt.event.ItemEvent.SELECTED;
  	// The swallowed event resets click itself, so only one pending event is absorbed per cleared
  	// flag.
  	if (!click) { 
      click = true;
      return; 
    }
    String value = (act ? "X" : " ");
    setText(value);
    GXItem fx = getGPanel().focusItem_;
    boolean ok = true;    
    if (msg_ != -1) {
      // A false return from onChange vetoes the click: the text and the peer state are rolled
      // back, and the rollback event is suppressed.
      if (false == thePan_.onChange(msg_, value, "", getObject())) {
        setText(act ? " " : "X");
        click = false;
        setState(!act);
        click = true;
        ok = false;
      }
    }
    // The cursor moves here only if the item lacked focus and no other item took focus during the
    // callback.
    if (ok && false == gotFocus_ && fx == getGPanel().focusItem_) thePan_.setCursor(this);
  }
  final public void drawIt(java.awt.Graphics g, boolean foc) {
    click = false;
    // Drawing re-derives the peer state from the stored text without firing a change.
    setState(getText_().equals("X"));
    click = true;
  }
  final public void setBounds(int x, int y, int cx, int cy) {
     if (checkbox_ != null) checkbox_.setBounds(x, y, cx, cy);
     super.setBounds(x, y, cx, cy);     
  }
  final protected void setLocation(int x, int y) {
  	if (checkbox_ != null) checkbox_.setLocation(x, y); 
    super.setLocation(x, y); 
  }
  final public boolean setFocus(boolean foc) { 
  	if (!super.setFocus(foc)) return false;
    GXTextField tf = getInput();
  	if (!foc) tf.requestFocus();
  	else { 
  		G.setFlyOff(); 
      tf.setVisible(false); 
  	} 
  	return true;
  }

  final public void mousePressed(MouseEvent ev) { 
    G.event_ = ev; 
    // A press on an item that already has focus does not move focus again.
    if (gotFocus_) return;
  	thePan_.moveFocus(this, thePan_.findItem(this)); 
  }
  /*
  * Abstrated event handler
  */
  public void mouseReleased(MouseEvent ev) { G.event_ = ev; }
  /*
  * Abstrated event handler
  */
  public void mouseEntered(MouseEvent ev) { G.event_ = ev; G.startTip(true); }
  /*
  * Abstrated event handler
  */
  public void mouseExited(MouseEvent ev) { G.event_ = ev; }
  /*
  * Abstrated event handler
  */
  public void mouseClicked(MouseEvent ev) { }
  /*
  * Abstrated event handler
  */
  public void mouseDragged(MouseEvent ev) { 
  	G.event_ = ev; 
  	G.setFlyOff(true); 
  	G.startTip(false);
  }

  /*
  * Abstrated event handler
  */
  public void mouseMoved(MouseEvent ev) {   
    G.event_ = ev;
    G.mouseMoved(this, ev);
    G.setFlyOff(true);
    java.awt.Point pt = checkbox_.getLocation();
    // Converts peer-relative coordinates into panel coordinates before recording the mouse
    // position.
    ev.translatePoint(pt.x, pt.y);
    getGPanel().setMousePos(ev.getX(), ev.getY());
  }

  final public void setVisible(boolean vis) { 
    checkbox_.setVisible(vis);
    super.setVisible(vis); 
  }
  final public void setEnabled(boolean tf) { checkbox_.setEnabled(tf); super.setEnabled(tf); }

  public boolean getState() {
    if (isSun_) {
      return ((JCheckField)checkbox_).getState();
    } else {
      return ((CheckField)checkbox_).getState();
    }
  }

  public void setState(boolean b) {
    if (isSun_) {
      ((JCheckField)checkbox_).setState(b);  
    } else {
      ((CheckField)checkbox_).setState(b);
    }
  }
  final protected void resetCursorExit() { 
  	checkbox_.requestFocus(); 
  	checkbox_.setVisible(true); 
  }
  
  private java.awt.Component checkbox_ = null;
  private String label_ = "";
  /**
   * Both branches give 0, so the height is currently the box's minimum height.
   */
  private static int fudge_ = G.isOS(3) ? 0 : 0;
  private boolean isSun_ = G.isOS(3);

  class JCheckField extends javax.swing.JCheckBox {

    public boolean isFocusTraversable() {
  	  return (G.isJava2Ex());
    }
    public void setState(boolean b) {
      this.setSelected(b);
    }
    public boolean getState() {
      return this.isSelected();
    }
  }
  class CheckField extends java.awt.Checkbox {
    public boolean isFocusTraversable() {
  	  return (G.isJava2Ex());
    }
    
  }
}
