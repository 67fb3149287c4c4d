package exc.gx;

/**
* (*) NO <gComboPop>
<p>
<code>GX.GComboPop</code> is a String selection combo control.  Closing its
list reports the change through the onChange callback.
*/
public class GComboPop extends GCombo {
  /*(*) NO
  * The default constructor takes no arguments.
  * In fact, there isn't an argumented form of this implementation.
  */
  public GComboPop(){ super(); }
 /*
  * Sets subsystem invisible.
  */
  final public void setSubVisible(Object b, boolean tf) { 
    // This reports only on a visible-to-hidden transition, and it reports even when msg_ is -1.
    if (tf != isListVisible() && !tf) {
      getGPanel().onChange(msg_, "","", null);
    }
  	super.setSubVisible(b, tf); 
  }  
  /*
  * Sets input focus.
  */
  public boolean setFocus(boolean foc) {
  	// Losing focus also hides the control, which is why isTabable tracks visibility.
  	if (!foc) super.setVisible(false);
    return super.setFocus(foc);
  }
  final public boolean isTabable() { return isVisible(); }

}
