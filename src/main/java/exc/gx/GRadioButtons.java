/*
 * Treats a set of radio buttons as one input field whose value is the value_ of the selected
 * radio. add() records radios with positions, and itemAdded() later places their components on the
 * panel and attaches this object as key, item and mouse listener. Selection changes from item
 * events, arrow keys and mouse clicks all end in setDataOnRadio, which writes the value back as
 * field text and calls the panel's onChange when msg_ is not -1. radioSelected_ is the shared
 * record of the current choice, and setValue rebuilds it by matching values against the text.
 */
package exc.gx;

import exc.com.GField;
import exc.com.GVector;

import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.ButtonGroup;
import javax.swing.JRadioButton;

public class GRadioButtons extends GXBaseInput implements ItemListener,
                                                          MouseListener,
                                                          KeyListener
{
  /**
   * Radios in the order add() was called; arrow-key moves and wrap-around follow this order.
   */
  private GVector radios_;
  private CheckboxGroup cbg_;
  private ButtonGroup bg_;
  /**
   * Null when no radio's value matches the current text.
   */
  private GRadio radioSelected_;
  private boolean isSun_;

  // -----------------------------------------------------------------
  public GRadioButtons()       { this(null);      }
  public GRadioButtons(GField f)
  {
    super(105, f);

    radioSelected_ = null;
    radios_ = new GVector();
    // Fixed at construction; it decides whether bg_ or cbg_ is created, so only one of them is
    // ever non-null, and it decides whether components are cast to JRadioButton or Checkbox.
    isSun_ = G.isOS(3);

    if (isSun_) 
      bg_ = new ButtonGroup();
    else
      cbg_ = new CheckboxGroup();
  }

  // -----------------------------------------------------------------
  public final boolean setFocus(boolean fFocus)
  {
    // If the base class refuses the focus change, nothing here is touched.
    if (!super.setFocus(fFocus))
      return false;

    GXTextField in = getInput();

    if (!fFocus)
    {
      // On losing focus, focus is first moved up the cycle from the last radio's component, then
      // given to the input text field.
      if (G.isJava2Ex())
      {
        Component comp = ((GRadio)radios_.elementAt(radios_.size()-1)).getRadio();
        comp.transferFocusUpCycle();
      }
      
      in.requestFocus();
    }
    else
    {
      G.setFlyOff();
      // On gaining focus, the input text field is hidden so that only the radios are shown.
      in.setVisible(false);
    }

    return true;
  }
  
  // -----------------------------------------------------------------
  public final void itemAdded(GPanel panel)
  {
    int count = radios_.size();
    GRadio radio = null;
    Container cont = getPanel();

    for (int i = 0; i < count; i++)
    {
      radio = (GRadio)radios_.elementAt(i);
      Component comp = radio.getRadio();
      cont.add(comp);
      Dimension d = comp.getPreferredSize();
      Point pt = comp.getLocation();
      // Each component keeps the location set in add() and is sized to its preferred size.
      comp.setBounds(pt.x, pt.y, d.width, d.height);
      // Both the panel's key listener and this object receive keys, so arrow keys are handled here
      // while the panel still sees every key.
      comp.addKeyListener(thePan_.getKeyListener());
      comp.addKeyListener(this);
      if (isSun_) ((JRadioButton)comp).addItemListener(this);
      else        ((Checkbox)comp).addItemListener(this);
      comp.addMouseListener(this);
    }

    // Once the components exist, the checked state is brought into line with the field text.
    setValue(getText());
    setEnabled(isEditable());
    
    super.itemAdded(panel);
  }

  // -----------------------------------------------------------------
  public void changed()
  {
    setValue(getText());
  }

  // ----------------------------------------------------------------- 
  public final void add(int x, int y, String label, String value, boolean state)
  {
    GRadio radio = (isSun_) ? new GRadio(label, value, bg_)
                            : new GRadio(label, value, cbg_);
    // A radio whose value equals the current text starts selected whatever state says; with text
    // "B", add(x, y, "b", "B", false) still selects it.
    if (getText_().equals(value))
      state = true;
    radio.setState(state);

    // If several radios are added as selected, the last one becomes radioSelected_.
    if (state)
      radioSelected_ = radio;

    radio.setLocation(x, y);

    radios_.addElement(radio);
  }

  // -----------------------------------------------------------------
  protected final void setPeerVisible(boolean visible)
  {
    for (int i = radios_.size()-1; i >= 0; i--)
    {    
      Component comp = ((GRadio)radios_.elementAt(i)).getRadio();
      comp.setVisible(visible);
    }
  }

  // -----------------------------------------------------------------
  public final void keyPressed(KeyEvent e)
  {
    G.event_ = e;
    // Arrow keys are ignored unless this field has focus.
    if (!gotFocus_) return;
    
    int direction = 0;
    
    // arrow keys move the selection to the previous/next radio
    switch (e.getKeyCode())
    {
      case KeyEvent.VK_LEFT:
      case KeyEvent.VK_UP:     direction = -1; break;
      case KeyEvent.VK_RIGHT:
      case KeyEvent.VK_DOWN:   direction = +1; break;
    }

    if (direction != 0)
    {
      handleEvent(e, direction);
    }
  }

  // -----------------------------------------------------------------
  public void keyReleased(KeyEvent e) { } 
  
  // -----------------------------------------------------------------
  public void keyTyped(KeyEvent e) { G.event_ = e; } 
  
  // -----------------------------------------------------------------
  public final void itemStateChanged(ItemEvent event)
  {
    // Only SELECTED events are handled; the matching deselect events from the group are ignored,
    // and the previous radio is cleared explicitly.
    if (event.getStateChange() == ItemEvent.SELECTED)
    {
      Component comp = (Component)event.getSource();
      GRadio r = findRadio(comp);
      if (radioSelected_ != null)
        radioSelected_.setState(false);
        
      radioSelected_ = r;
      setDataOnRadio(r);
    }
  }
  
  // -----------------------------------------------------------------
  private GRadio findRadio(Component component)
  {
    // Matches by component identity and returns null when the component belongs to no radio.
    int count = radios_.size();

    for (int i = 0; i < count; i++)
    {
      GRadio radio = (GRadio)radios_.elementAt(i);
      Component radioComponent = radio.getRadio();
      if (component == radioComponent)
        return radio;
    }

    return null;    
  }

  // -----------------------------------------------------------------
  public void mousePressed(MouseEvent e)
  {
    G.event_ = e;
    
    // A click on an already focused field does nothing here; otherwise the panel first moves focus
    // to this item.
    if (gotFocus_)
      return;

    thePan_.moveFocus(this, thePan_.findItem(this));

    // on Sun the clicked radio is selected here directly
    if (isSun_)
      handleEvent(e, 0);
  }
  
  // -----------------------------------------------------------------
  public void clear()
  {
    // Unchecks every radio, unless some radio's value is the empty string.
    setValue("");
  }
  
  // -----------------------------------------------------------------
  public void mouseReleased(MouseEvent e) { G.event_ = e; } 
  public void mouseEntered(MouseEvent e)  { G.event_ = e; } 
  public void mouseExited(MouseEvent e)   { G.event_ = e; } 
  public void mouseClicked(MouseEvent e)  { }
  
  // -----------------------------------------------------------------
  public final void setVisible(boolean b) 
  { 
    int count = radios_.size();
    GRadio ra = null;
    
    for (int i = count-1; i >= 0; i--)
    {
      ra = (GRadio)radios_.elementAt(i);
      ra.setVisible(b);
    }
     
    super.setVisible(b); 
  }

  // -----------------------------------------------------------------
  public final String getValue() 
  { 
    String s;
    if (radioSelected_ != null)
      s = radioSelected_.value_;
    else
      s = "";
    
    return s;
  }
  
  // -----------------------------------------------------------------
  public final void setText(String s)
  {
    // Setting text also moves the check mark, so text and selection stay in step.
    super.setText(s);
    setValue(s);
  }

  // -----------------------------------------------------------------
  public final void setValue(String s) 
  {
    int count = radios_.size();
    GRadio r;
    radioSelected_ = null;

    // Because the loop runs from the end, the lowest-index radio with a matching value ends up as
    // radioSelected_.
    for (int i = count-1; i >= 0; i--)
    {
      r = (GRadio)radios_.elementAt(i);
      if (r.value_.equals(s))
      {
        radioSelected_ = r;
        r.setState(true);
      }
      else
        r.setState(false);
    }
  }

  // -----------------------------------------------------------------
  public final void setEnabled(boolean b) 
  { 
    int count = radios_.size();
    GRadio ra = null;
    
    for (int i = count-1; i >= 0; i--)
    {
      ra = (GRadio)radios_.elementAt(i);
      ra.setEnabled(b);
    }

    super.setEnabled(b); 
  }

  // -----------------------------------------------------------------
  private final void setDataOnRadio(GRadio r)
  {
    String s = r.value_;
    // setText calls setValue again, which re-marks r as selected.
    setText(s);

    // A msg_ of -1 means the panel is not told about the change.
    if (msg_ != -1)
      thePan_.onChange(msg_, s, "", null);
  }

  // -----------------------------------------------------------------
  protected final void resetCursorExit()
  {
    // Restores the radios on leaving: enables them by editability, hides the input field and
    // focuses the radio whose value matches the text.
    setEnabled(isEditable());

    getInput().setVisible(false);

    String s = getText();
    for (int i = 0; i < radios_.size(); i++)
    {
      GRadio r = (GRadio)radios_.elementAt(i);
      if (r.value_.equals(s))
      {
        r.requestFocus();
        r.setVisible(true);
      }
    }

    // Without isSun_, the first radio takes focus last, which overrides the matching radio chosen
    // above.
    if (!isSun_)
    {
      GRadio r = (GRadio)radios_.elementAt(0);    
      r.requestFocus();
      r.setVisible(true);
    }
  }
  
  // -----------------------------------------------------------------
  public boolean processKey(KeyEvent ke)
  {
    // Each key event goes to this object's own handler first, then to the focused panel's key
    // listener; the result is always true.
    if (ke.getID() == KeyEvent.KEY_PRESSED)
    { 
      keyPressed(ke);
      
      G.getPanelFocus().myKeyListener.keyPressed(ke);
    
    }
    else if (ke.getID() == KeyEvent.KEY_TYPED)
    {
      keyTyped(ke);
      G.getPanelFocus().myKeyListener.keyTyped(ke);
    }
    else if (ke.getID() == KeyEvent.KEY_RELEASED)
    {
      keyReleased(ke);
      G.getPanelFocus().myKeyListener.keyReleased(ke);
    }
    
    return true;
  }
  
  // -----------------------------------------------------------------
  private void handleEvent(KeyEvent e, int direction)
  { 
    handleEvent((Component)e.getSource(), direction);
    // Consumed so the key does not also reach other listeners.
    e.consume();
  }

  // -----------------------------------------------------------------
  private void handleEvent(MouseEvent e, int direction)
  { 
    handleEvent((Component)e.getSource(), direction);
    e.consume();
  }
  
  // -----------------------------------------------------------------
  private void handleEvent(Component comp, int direction)
  {
    // Direction 0 selects the source radio itself, which is how a mouse click selects; with -1 or
    // +1 the source is cleared and its neighbour is chosen.
    GRadio r = findRadio(comp);

    if (direction != 0)
    {
      int i = radios_.indexOf(r);
      r = (GRadio)radios_.elementAt(i);
      r.setState(false);

      // wrap around at either end
      i += direction;
      // With three radios, +1 from index 2 gives 3, which wraps to 0; -1 from index 0 gives -1,
      // which wraps to 2.
      if (i == radios_.size())
        i = 0;
      else if (i < 0)
        i = radios_.size()-1;
      
      r = (GRadio)radios_.elementAt(i);
    }
        
    // When isSun_ and the target button is not yet selected, setDataOnRadio is skipped here and
    // the update is left to itemStateChanged.
    boolean notified = isSun_ && !((JRadioButton)r.getRadio()).isSelected();
    r.setState(true);
    radioSelected_ = r;
    if (!notified)
      setDataOnRadio(r);
    r.requestFocus();
  }

  // -----------------------------------------------------------------
  public void setBackground(Color color)
  {
    // Only the radios are recoloured; the base class's setBackground is not called.
    int count = radios_.size();
    GRadio radio = null;

    for (int i = 0; i < count; i++)
    {
      radio = (GRadio)radios_.elementAt(i);
      radio.setBackground(color);
    }
  }
}
