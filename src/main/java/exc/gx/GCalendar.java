package exc.gx;

import java.awt.event.MouseEvent;

/**
* (*) NO <gCalendar>
<p>
<code>GX.GCalendar</code> is a calendar control that, unless told otherwise
with <code>setOpen(false)</code>, does not pop up; rather, it is always displayed.
*/
public class GCalendar extends GXCalndr implements GXCalCtlInt {
  // GPanel implementors
  /*(*) NO
	* The default constructor takes no arguments.
  */
  public GCalendar() { 
  	// Keeping the calendar open is the default, so tracking is tied to focus rather than to
  	// visibility.
  	stay_ = true;
    // The calendar starts with no preselected date.
    fPreSelect_ = false;
    setButtonsVisible(true, 0);
    setSelectMany(true); 
  	visible_ = true;
  }
  
  /*(*) NO
	* Identifies a user message as a parameter to a onChange() call back.  
	* Refer to <code>GPanel.onChange()</code> for more information about this call back.
	* @param msg A valid user Message number.
	*
	* @see GPanel#onChange
	* @see GPanel
  */
  public void setActionMessage(int msg) { actionmsg_ = msg; }  

  // GInput overloads
  /*(*) NO
  * Programatically sets the input focus to the control.
  * @param foc True for receiving the input focus, false to lose the input focus.
  */
  public boolean setFocus(boolean foc) {   
    // Gaining focus hides the shared text input, and an always-open calendar starts mouse tracking
    // only if it is not already tracking.
    if (foc) {
      if (thePan_!= null) thePan_.input_.setVisible(false);
		  if (stay_ && !G.isTracking(this))
		  	G.setTracking(true, this);
		} else {
      // Losing focus hands the keyboard back to the shared input; an always-open calendar stops
      // tracking, while a popup one hides.
      if (thePan_!= null) thePan_.input_.requestFocus();
      
      if (stay_) G.setTracking(false, this);
      else this.setVisible(false);
    }
    repaint();
    return super.setFocus(foc);
  }
  final public void itemAdded(GPanel pan) {
    super.itemAdded(pan);  
  	setVisible(visible_); 
  }
  /*(*) NO
  * The GCalendar controls this so don't mess with it.
  */
  final public void setEnabled(boolean enab) { super.setEnabled(enab); if (!enab && stay_ && G.isTracking(this)) G.setTracking(false, this); }
  /*(*) NO
  * Shows or hides the control, unless it stays open.
  */
  public void setVisibleTr(boolean vis) { if (!stay_) setVisible(vis); }
  /*
  * Sets the control visible and makes it a mouse tracker.
  * @param vis  True to make the control visible, false to hide it.
  */
  final public void setVisible(boolean vis) {  
    if (vis) {
	    super.setInit(this, getGPanel());
  		setLocation(x, y);
		  // Only a popup calendar tracks while it is visible; an always-open one tracks only while
		  // focused.
		  if (!stay_ && !G.isTracking(this)) {
	  	  G.setTracking(true, this);
      }
      getPanel().repaint(x, y, cx, cy);
      // A popup calendar clears its dates each time it is shown, so an always-open one keeps its
      // selection across repaints.
      if (!stay_) super.clearDates();
    } else {
      if (!stay_) G.setTracking(false, this);
    }
    super.setVisible(vis);
  }
  /*
  * Protected subsystem support method.
  */
   
  final public void setSubVisible(Object o, boolean u) {
    // Closing reports to onChange only when a message is set.
    if (!u && msg_ != -1) 
    	thePan_.onChange(msg_, null, null, null);
  	setVisible(u); 
  }
  final public void setOpen(boolean tf) { stay_ = tf; }
  final public boolean stayOpen() { return stay_; }

  public boolean handleMouseEvent(Object o, MouseEvent ev) { 
    // Events whose source is the calendar itself are not consumed here and pass on to other
    // handlers.
    if (o == this) return false;
  	if (!enable_) return false;
  	return super.handleMouseEvent(o, ev); 
  }
  final public boolean isTabable() { return isVisible(); }
}
