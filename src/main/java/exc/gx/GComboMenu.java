package exc.gx;

import exc.com.GField;
import exc.com.GVector;

/**
* (*) NO <gComboMenu>
<p>
<code>GX.GComboMenu</code> ia a combo box which displays a Menu when dropped.
The content is represented by GMenuItem and GMenu objects which are collected
into the GPopMenu associated with the GComboMenu.  The menu may contain
submenus.  Selection of a menu item sets its label as the text and, if a
message is set, triggers the onChange callback.
<p>
<code>GComboMenu</code> implements <code>GXMenuInt</code>.
*/
public class GComboMenu extends GCombo implements GXMenuInt {

  GPopMenu pm_ = new GPopMenu();
  /*
  * The default constructor takes no arguments.
  */
  public GComboMenu() { this(null); }
  public GComboMenu(GField fld) { super(fld); }

  public void itemAdded(GPanel pan) {
    super.itemAdded(pan);
    java.awt.Panel p = pan.getPanel();
    p.add(pm_);
    pm_.setController(this);
  }
  
  /**
   * Open the list by displaying the menu.
   * @return bool True always.
   */  
  protected boolean openList() { 
    try {
      // The menu is placed at the control's bottom-left corner; any failure is ignored and the
      // method still reports the list as open.
      getGPanel().showPopMenu(pm_, new java.awt.Point(left(), bottom()));
      G.setFlyOff(false);
      G.startTip(false);
    } catch(Exception ex) {
    } 
    return true; 
  }

  /**
   * Method of the GXMenuInt interface
   * @see GXMenuInt#add(GMenu)
   */
  public void add(GMenu menu) {
    pm_.add(menu);
  }
  
  /**
   * Method of the GXMenuInt interface
   * @see GXMenuInt#add(GMenuItem)
   */
  public void add(GMenuItem item) {
    pm_.add(item);  
  }

  /**
   * Method of the GXMenuInt interface.
   * Takes over the label of the selected item and reports the change.
   */
  public void selected(GMenuItem item) {
    // The text always takes the label; without an action message onChange is not notified.
    setText(item.getLabel());
    if (msg_ != -1) { 
      getGPanel().onChange(msg_, item.getLabel(),
      	"", item.getObject());
    }
  }
  /*
  * Clears the content of the list.
  */
  public void removeAll() { 
    super.removeAll();
    pm_.removeAll();
    // removeNotify drops the popup's peer as well, so the menu is rebuilt from empty.
    pm_.removeNotify();
  }
  
  private GVector getItems() { GVector items = new GVector(); getItems(items, pm_); return items; } 
  private void getItems(GVector items, java.awt.Menu m) {
    java.awt.MenuItem item = null;
    // Items are collected first to last, with each submenu flattened in place, so index 0 in
    // getObject and getChoices is the first leaf of the menu.
    for(int i = 0; i < m.getItemCount(); ++i) {
      item = m.getItem(i);
      if (item instanceof java.awt.Menu) getItems(items, (java.awt.Menu)item);
      else items.addElement(item);
    }
  }
 
  /*(*) NO
  * Return number of menu items in the menu, submenus included.
  * @return int The number of menu items in the content.
  */
  public int count() { return getItems().size(); }
  
  /*(*) NO
  * Return the object value associated with the item at position <code>index</code>.
  * @param index int is the zero based position index of the item.
  * @return Object The GMenuItem's object (or null if <code>index</code> not
  * in range.
  */
  public Object getObject(int index) { 
  	try { 
      // An out-of-range index or a leaf that is not a GMenuItem yields null rather than an
      // exception.
      return ((GMenuItem)getItems().elementAt(index)).getObject(); 
    } catch(Exception x) { 
      return null; 
    }
  }
  
  /*(*) NO
  * Returns the entire list of Strings in a String[].
  * @return String[] The labels of the GMenuItems.
  */
  public String[] getChoices() {
    GVector items = getItems();
    int size = items.size();
  	String[] ret = new String[size];
    GMenuItem gmi = null;
  	for(int i = 0; i < size; i++) {
      // Assumes every leaf is a GMenuItem; any other item type would throw ClassCastException
      // here.
      gmi = (GMenuItem)items.elementAt(i);
  		ret[i] = gmi.getLabel(); 
    }
  	return ret;
  }

  public GPopMenu getMenu() { return pm_; }

}
