package exc.gx;

import exc.com.GField;
import exc.com.GVector;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

/**
 * The GList constructor class is easy to use.  You add() strings
 * and it displays correctly.  Many options such as single/multiple, 
 * setAdjust(), etc., are available.
 *
 */
public class GList extends GXBaseInput
{
	/**
	 * Values for setType(); SINGLE, EXTENDED and MULTIPLE are passed through to the core list
	 * unchanged.
	 */
	public static final int SINGLE   = 0;
	public static final int EXTENDED = 1;
	public static final int MULTIPLE = 2;

	private GXCoreList list_= null;
	protected int 		unmsg_= -1;
	/**
	 * Shared by every list built afterwards. The constructor only copies this reference into the
	 * new list, so lists built before setBackgroundAll() keep their colors, and changing the
	 * array's contents affects every list that holds it.
	 */
	private static Color[] linecba_= null;
		/**
	 * GList Constructor
	 */
	public GList()
	{
		// Builds the list with no field; the field is passed on to the superclass as null.
		this(null);
	}
	/**
	 * Resets the list.
	 */
	public void reset()
	{
		list_.reset();
	}
	public void checkForTip(Point pLastEvent)
	{
		list_.checkForTip(pLastEvent);
	}
	/**
	 * Gets the text of a cell in the list.
	 * @param row The row you are looking at.
	 * @param col The column you are looking at.
	 */
	public String getText(int row, int col)
	{
		return list_.getText(row, col);
	}
	/**
	 * GList Constructor
	 * @param ipan The field.
	 */
	public GList(GField ipan)
	{
		super(108, ipan);
		// The core list must exist before anything else here, since setBackground(Color[]) writes
		// into it.
		list_= new GXCoreList(0);	// creates an empty list
		list_.setControl(this);
		// The Color[] overload is chosen here, so only the line colors are set, not the control
		// background.
		if (linecba_ != null)
			setBackground(linecba_);
	}
	public void setAdjust(boolean fAdjust)
	{
		list_.setAdjust(fAdjust);
	}
	/**
	 * Sets the name and version under which the list is saved.
	 * @param o The owner, used as class prefix.
	 * @param name The save name.
	 * @param ver The version.
	 */
	public void saveAs(Object o, String name, int ver)
	{
		// The owner is combined with the name by G.prefixClass(). Call this before the control is
		// added so that the reset menu entry is created.
		list_.savename_ = G.prefixClass(o, name);
		list_.ver_ = ver;
	}
	/**
	 * Sets the columns can be resized on display.
	 * @param fResize true means yes (default no).
	 */
	public void setColumnResize(boolean fResize)
	{
		list_.resize_ = fResize;
	}
	/**
	 * Sets to a specific size.
	 * @param cx Width.
	 * @param cy Height.
	 */
	public void sizeTo(int cx, int cy)
	{
		// This goes through the overridden setBounds(), so a width of 0 is replaced by the total
		// column width before the superclass sizes the control.
		setBounds(x, y, cx, cy);
		super.sizeTo(cx, cy);
	}
	/**
	 * Repaints the list.
	 */
	final public void repaint()
	{
		list_.repaint();
	}
	/**
	 * Gets the current index that is clicked on.
	 * @return The index.
	 */
	final public int getColumnIndex()
	{
		return(list_.getColumnIndex());
	}
	/**
	 * Sets an array of colors for the lines of all lists created afterwards.
	 * @param linecb Array of line colors individually set.
	 */
	public static void setBackgroundAll(Color linecb[])
	{
		linecba_= linecb;
	}
	/**
	 * Sets an array of colors for the lines.
	 * @param linecb Array of line colors individually set.
	 */
	public void setBackground(Color linecb[])
	{
		list_.linecb_ = linecb;
	}
	/**
	 * Sets the number of lines.
	 */
	final public void setLines(int num)
	{
		list_.setLines(num);
	}
	/**
	 * Returns the indices of selected items for multiple select lists.
	 * @return integer indices
	 */
	final public int[] getSelectedIndices()
	{
		return(list_.getSelectedIndices());
	}
	/**
	 * Nothing happens.  (This control uses a Canvas.)
	 */
	final public void drawIt(Graphics offGC,
		boolean fFocus)
	{
	}
	/**
	 * Layout an item.
	 * @param ncx new width
	 * @param ncy new height
	 * @param ocx orig width
	 * @param ocy orig height
	 */
	protected void layoutItem(int ncx, int ncy, int ocx, int ocy)
	{
		super.layoutItem(ncx, ncy, ocx, ocy);
		// When grow_ is 0, only the superclass lays out the control and the list keeps its size
		// and position.
		if (grow_== 0)
			return;
		list_.layoutItem(ncx, ncy, ocx, ocy);
		// The list is given the control's bounds after its own layout, so both cover the same
		// area.
		list_.setBounds(x, y, cx, cy);
	}
	final public void setListColor(GPanel thePan)
	{
		list_.setListColor(thePan);
	}
	/**
	 * Enables/disables sorting.
	 * @param fSort <B>true</B> enables sorting
	 */
	final public void setSort(boolean fSort)
	{
		list_.setSort(fSort);
	}
	/**
	 * Enables/disables internal selection coloring.
	 * @param fSelect <B>false</B> sets to not select
	 */
	final public void setSelection(boolean fSelect)
	{
		list_.setSelection(fSelect);
	}
	/**
	 * Sorts on a column.
	 * @param col Column to sort against.
	 * @param fAscend Sort ascending?
	 */
	final public void sort(int col, boolean fAscend)
	{
		list_.sort(col, fAscend);
	}
	/**
	 * Forces visible.
	 * @param pos Position to start.
	 */
	final public void forceVisible(int pos)
	{
		list_.forceVisible(pos);
	}
	/**
	 * Brings a position to the top.
	 * @param place pos to force
	 */
	final public void toTop(int place)
	{
		list_.toTop(place);
	}
	/**
	 * A child has been added... Just set the location to 0.
	 * Also let it know where to save the file.
	 * @param theCanv The canvas added.
	 */
	final public void itemAdded(GPanel theCanv)
	{
		super.itemAdded(theCanv);

		// The list is inserted at index 0 of the panel's components, and only once the control has
		// been added.
		getPanel().add(list_, 0);

		list_.setBounds(x, y, cx, cy);
		// Selects the initial text that was saved before the control was added.
		list_.setValue(getText_());

		// The reset menu entry appears only if saveAs() was called before the control was added;
		// calling saveAs() later adds no entry.
		if(list_.savename_ != null)
		{
			GPopMenu pm= getMenu();
			if(pm== null)
			{
				pm= new GPopMenu();
				addMenu(pm, -1);
			}else
				pm.addSeparator();
			// Message 100 is the id that onChange() treats as reset.
			pm.add(G.gs_("BAS16"), 100, this);
		}
	}
	/**
	 * Executes any menu items.
	 */
	public boolean onChange(int message, Object par1, Object par2, Object retVal)
	{
		// Every message returns true; only 100 has an effect.
		if(message== 100)
			reset( );
		return(true);
	}
	/**
	 * The scroll turns on and off - default is to show.
	 * @param fVisible true means show, false means hide (default true).
	 */
	final public void setScrollVisible(boolean fVisible)
	{
		list_.setScrollVisible(fVisible);
	}
	/**
	 * Change the background color.
	 * @param b The new color.
	 */
	final public void setBackground(Color b)
	{
		super.setBackground(b);
		list_.setBackground(b);
	}
	/**
	 * Sets a list type.
	 * @param which SINGLE, EXTENDED, MULTIPLE.
	 */
	final public void setType(int which)
	{
		list_.setType(which);
	}
	/**
	 * The control saves the initial text.  This call returns the 
	 * selected text in the list.
	 * @return The selected text.
	 */
	final public String getValue()
	{
		return(list_.getSelectedItem());
	}
	/**
	 * Sets the initial text and selects it in the list.
	 * @param init The value text to select in the list (automatically places init in text).
	 */
	final public void setText(String init)
	{
		// The text is saved first and then selected; setValue() alone never changes the saved
		// text.
		super.setText(init);	// saves it
		setValue(init);
	}
	protected final void supersetText(String init)
	{
		super.setText_(init);	// saves it		
	}
	/**
	 * Sets a value.  Will select it in the list.
	 * @param init The value text to select in the list (does NOT set text, only list).
	 */
	final public void setValue(String init)
	{
		list_.setValue(init);
	}
	/**
	 * Supports getCursor() / setCursor() and focus.
	 */
	final public boolean itemSelected(
		boolean fSelected)
	{
		getGPanel().setCursor(this);
		return(true);
	}
	/**
	 * Delete an item from the list - sets a message to send
	 * when an Item is deleted (right click).  Note that 0
	 * returns the default.  Turn off by using -1.  (Put on the
	 * Update list with getEvent() and getID() to locate exactly
	 * the deleted item.
	 * @param msg The event message that will result.
	 */
	final public void setDeleteMessage(int msg)
	{
		list_.setDeleteMessage(msg);
	}
	/**
	 * Unselecting an item.  Default is to ignore.
	 * @param event The message to send.
	 */
	final public void setDeselectMessage(int event)
	{
		// The message is only stored here; -1, the default, means unselecting sends nothing.
		unmsg_= event;
	}
	/**
	 * Loses focus / gains focus.
	 * @param fFocus <b>true</b> means on.
	 */
	final public boolean setFocus(boolean fFocus)
	{
		// The list's focus changes only when the superclass accepts the change.
		if(super.setFocus(fFocus))
		{
			list_.setFocus(fFocus);	// sets paint
			// On gaining focus the input is hidden, so only the list shows.
			if(fFocus)
				getInput( ).setVisible(false);
			return(true);
		}
		return(false);
	}
	/**
	 * Gives the focus back to the list.
	 */
	final protected void resetCursorExit()
	{
		list_.requestFocus();
	}
	/**
	 * Sets the bounds of the control and the list.
	 */
	final public void setBounds(int x, int y, int dx, int dy)
	{
		// A width of 0 means the sum of the column widths, for example 50 + 80 gives 130. The
		// control and the list then get the same bounds.
		if(dx== 0)
			dx= list_.getCumCX(); // width from the columns
		super.setBounds(x, y, dx, dy);
		list_.setBounds(x, y, dx, dy);
	}
	/**
	 * Move
	 */
	protected final void setLocation(int x, int y)
	{
		// The list follows the control's position, so both move together.
		super.setLocation(x, y);
		list_.setLocation(x, y);
	}
	/**
	 * Mouse events are handled by the list itself.
	 * @return true if the event comes from the list.
	 */
	final public boolean handleMouseEvent(Object o, MouseEvent e)
	{
		// Returns true only for events whose source is the inner list; events from any other
		// source are left to the caller.
		return(e.getSource() == list_);
	}
	/**   
	 * Checks for protection.
	 * @return true if not editable.
	 */
	public boolean isProtected()
	{
		return(!editable_);
	}
	/**
	 * Check if this is editable - find in list.
	 * @return true if editable.
	 */
	public boolean isEditable()
	{
		return(editable_);
	}
	/**
	 * Show and Hide!
	 */
	public final void setVisible(boolean fVisible)
	{
		// The list is shown or hidden together with the control.
		super.setVisible(fVisible);
		list_.setVisible(fVisible);
	}
	/**
	* Hilite and unhilite
	*/
	final public void selectAll()
	{
		list_.selectAll();
	}
	/**
	* Hilite and unhilite
	* @param index Index to select.
	*/
	final public void select(int index)
	{
		list_.select(index, true);
	}
	/**
	* Hilite and unhilite
	* @param index Index to select.
	* @param selected Do we additionally select.
	*/
	final public void select(int index, boolean selected)
	{
		list_.select(index, selected);
	}
	/**
	 * Removes all the items in the list.
	 */
	final public void removeAll()
	{
		list_.removeAll();
	}
	/**
	* Hilite and unhilite
	*/
	final public void selectNew()
	{
		list_.selectNew();
	}
	/**
	* Hilite and unhilite
	*/
	final public void selectNone()
	{
		list_.selectNone();
	}
	/**
	 * Sets the colors of a line.
	 * @param index Line components.
	 * @param fore The foreground, or text, color.
	 * @param back The background color.
	 */
	final public void setColor(int index, Color fore, Color back)
	{
		list_.setColor(index, fore, back);
	}
	/**
	 * (internal use) - does same as control class.
	 */
	final public void delete(int index)
	{
		list_.delete(index);
		// Repaints at once, but only if the list is shown.
		checkRepaint();
	}
	/**
	 * Deletes a single column by index.
	 * @param colIndex The index (0-based) to delete
	 */
	final public int deleteColumn(int colIndex)
	{
		return(list_.deleteColumn(colIndex));
	}
	/**
	 * Add another column at a certain position.
	 * @param index The position to put it.
	 * @param w The width.
	 * @param head The desired heading of the column.
	 * @param align The alignment.
	 * @param color The text color.
	 * @return The new GListCol.
	 */
	final public GListCol insertColumn(int index, int w, 
		String head, int align, Color color)
	{
		return(list_.insertColumn(index, w,
				head, align, color, null, false));
	}
	/**
	 * Add another column.
	 * @param index The position to put it.
	 * @param w The width.
	 * @param head The desired heading of the column.
	 * @param align The alignment.
	 * @return The new GListCol.
	 */
	final public GListCol insertColumn(int index, int w, 
		String head, int align)
	{
		return(list_.insertColumn(index, w,
				head, align, null, null, false));
	}
	/**
	 * Add another column.
	 * @param index The position to put it.
	 * @param w The width.
	 * @param cap The desired heading of the column.
	 * @return The new GListCol.
	 */
	final public GListCol insertColumn(int index, int w,
		String cap)
	{
		// The short forms use alignment 2 and no text color.
		return(list_.insertColumn(index, w,
				cap, 2, null, null, false));
	}
	/**
	 * Add another column, with a bitmap.
	 * @param index The position to put it.
	 * @param w The width.
	 * @param cap The desired heading of the column.
	 * @param ims Array of images - part of HORIZ (null means leave out column).
	 * @return The new GListCol.
	 */
	final public GListCol insertColumn(int index, int w,
		String cap, Image ims[])
	{
		return(list_.insertColumn(index, w,
			cap, 2, null, ims, false));
	}
	/**
	 * Add another column, with a bitmap.
	 * @param index The position to put it.
	 * @param w The width.
	 * @param cap The desired heading of the column.
	 * @param ims Array of images (null means leave out column).
	 * @param fShowImage If to show only the images.
	 * @return The new GListCol.
	 */
	final public GListCol insertColumn(int index, int w,
		String cap, Image ims[], boolean fShowImage)
	{
		return(list_.insertColumn(index, w,
			cap, 2, null, ims, fShowImage));
	}
	/**
	 * Add another column at end.
	 * @param w The width.
	 * @param head The desired heading of the column.
	 * @param align The alignment.
	 * @param color The text color.
	 * @return The new GListCol.
	 */
	final public GListCol addColumn(int w, 
		String head, int align, Color color)
	{
		return(list_.addColumn(w, head, align, color, null, false));
	}
	/**
	 * Add another column at end.
	 * @param w The width.
	 * @param head The desired heading of the column.
	 * @param align The alignment.
	 * @return The new GListCol.
	 */
	final public GListCol addColumn(int w, String head, int align)
	{
		return(list_.addColumn(w, head, align, null, null, false));
	}
	/**
	 * Add another column at end.
	 * @param w The width.
	 * @param cap The desired heading of the column.
	 * @return The new GListCol.
	 */
	final public GListCol addColumn(int w, String cap)
	{
		return(list_.addColumn(w, cap, 2, null, null, false));
	}

	/**
	 * Add another column at end, with a bitmap.
	 * @param w The width.
	 * @param cap The desired heading of the column.
	 * @param ims Array of images (null means leave out column).
	 */
	final public GListCol addColumn(int w,
		String cap, Image ims[])
	{
		return(list_.addColumn(w,
			cap, 2, null, ims, false));
	}

	/**
	 * Add another column at end, with a bitmap.
	 * @param w The width.
	 * @param cap The desired heading of the column.
	 * @param ims Array of images (null means leave out column).
	 * @param fShowImage If to show only the images.
	 */
	final public GListCol addColumn(int w,
		String cap, Image ims[], boolean fShowImage)
	{
		return(list_.addColumn(w,
			cap, 2, null, ims, fShowImage));
	}

	/**
	 * Returns the index of the string (not exact!)
	 * @param item item to find.
	 * @return index, -1 if not found.
	 */
	final public int find(String item)
	{
		// Not exact: the index may belong to a line that does not match the item text exactly. The
		// search starts from -1.
		return(list_.listFind(item, -1));
	}
	/**
	 * Returns the index of the string
	 * @param item Item to find (must be exact).
	 * @return index, -1 if not found.
	 */
	final public int findExact(String item)
	{
		// Only a line that matches the item text exactly is returned.
		return(list_.listFind(item, -1, true));
	}
	/**
	 * Sets the list so that every time you add, it does a new line
	 * if true.
	 * @param fNewLines Are we doing new lines.
	 */
	final public void setNewLine(boolean fNewLines)
	{
		list_.setNewLine(fNewLines);
	}
	/**
	 * Gets the number of items in the list.
	 * @return The number of items in the list.
	 */
	final public int count()
	{
		return(list_.count());
	}
	/**
	 * This call returns the selected item in a single use list.
	 * @return The selected text.
	 */
	final public String getSelectedItem()
	{
		return(list_.getSelectedItem());
	}
	/**
	 * This call returns the selected item in a single use list.
	 * @param column The column.
	 * @return The selected text.
	 */
	final public String getSelectedItem(int column)
	{
		return(list_.getSelectedItem(column));
	}
	/**
	 * This call returns the selected items.
	 * @return The selected text.
	 */
	final public GVector getSelectedItems()
	{
		return(list_.getSelectedItems());
	}
	/**
	 * This call returns the selected item index in a single use list.
	 * @return The selected text index.
	 */
	final public int getSelectedIndex()
	{
		return(list_.getSelectedIndex());
	}
	/**
	 * This call returns the selected object in a single use list.
	 * @return The selected object.
	 */
	final public Object getSelectedObject()
	{
		return(list_.getSelectedObject());
	}
	/**
	 * Moves an item.
	 * @param from Index to move from.
	 * @param to Index to move to.
	 */
	final public void move(int from, int to)
	{
		list_.moveItem(from, to);
	}
	/**
	 * Adds an item to the list.
	 * @param line Item being added to the list.
	 */
	final public void add(String line)
	{
		add(line, null);
	}
	/**
	 * Adds an item to the list with an object key.
	 * @param line Item being added to the list.
	 * @param tSel_ Object key.
	 */
	final public void add(String line, Object tSel_)
	{
		list_.add(line, tSel_);
		checkRepaint();
	}
	/**
	 * Adds an item to the list with an object key.
	 * @param line Item being added to the list.
	 * @param tSel_ Object key.
	 */
	final public void add(String line[], Object tSel_)
	{
		list_.add(line, tSel_);
		checkRepaint();
	}
	// repaints only when the list has a peer and is visible
	private void checkRepaint()
	{
		// Without a peer the list has not been displayed yet, so there is nothing to repaint.
		if(!list_.isDisplayable())
			return;
		// Hidden lists are not repainted.
		if(list_.isVisible( ))
			list_.repaint( );
	}
	/**
	 * Replaces an item in the list.
	 * @param index Index to replace.
	 * @param view Item being added to the list.
	 * @param tSel_ Object key.
	 */
	final public void replace(int index, String view, Object tSel_)
	{
		list_.replace(index, view, tSel_);
		checkRepaint();
	}
	/**
	 * Replaces an item in a single select list.
	 * @param view Item being added to the list.
	 * @param tSel_ Object key.
	 */
	final public void replace(String view, Object tSel_)
	{
		list_.replace(view, tSel_);
		checkRepaint();
	}
	/**
	 * Replaces an item in the list.
	 * @param view Item being added to the list.
	 * @param tSel_ Object key.
	 */
	final public void replace(String view[], Object tSel_)
	{
		list_.replace(view, tSel_);
		checkRepaint();
	}
	/**
	 * Replaces an item in the list.
	 * @param index Index to replace.
	 * @param view Item being added to the list.
	 * @param tSel_ Object key.
	 */
	final public void replace(int index, String view[],
		Object tSel_)
	{
		list_.replace(index, view, tSel_);
		checkRepaint();
	}
	/**
	 * Gets the text of an item as it appears in the list.
	 * @param index Index to display.
	 * @return data String as the item now appears in the list.
	 */
	public String getDisplayText(int index)
	{
		return(list_.getDisplayText(index));
	}
	/**
	 * Access element data directly.
	 * @param index Index.
	 * @return Object of element.
	 */
	public final Object getObject(int index)
	{
		return(list_.getObject(index));
	}
	/**
	 * Handles the navigation keys of the list.
	 */
	public final boolean handleKeyEvent(KeyEvent e)
	{
		// A disabled control consumes every key without moving the selection.
		if(!isEnabled())
			return(true);
		switch(e.getID())
		{
		case KeyEvent.KEY_PRESSED:
			switch(e.getKeyCode())
			{
			case KeyEvent.VK_HOME:
				list_.home(e);
				break;
			case KeyEvent.VK_END:
				list_.end(e);
				break;
			case KeyEvent.VK_PAGE_UP:
				list_.pageUp(e);
				break;
			case KeyEvent.VK_PAGE_DOWN:
				list_.pageDown(e);
				break;
			case KeyEvent.VK_DOWN:
				list_.lineDown(e, false);
				break;
			case KeyEvent.VK_UP:
				list_.lineUp(e, false);
				break;
			case KeyEvent.VK_SPACE:
				list_.space(e);
				break;
			case KeyEvent.VK_DELETE:
				list_.deleteLine(e);
				break;
			// Any other pressed key goes to the panel and is consumed here, so the superclass
			// never sees it and the cursor is not moved.
			default:
				thePan_.GPanel_KeyPress(e);
				return(true);
			}
			break;
		// Key releases are consumed without effect.
		case KeyEvent.KEY_RELEASED:
			return(true);
		case KeyEvent.KEY_TYPED:
		default:
			break;
		}
		// After a navigation key or a typed key, the cursor is moved to this control if it is not
		// already there, and then the superclass handles the event.
		if(thePan_.focusItem_ != this)
			thePan_.setCursor(this, false);
		return(super.handleKeyEvent(e));
	}
	/**
	 * Enables or disables the control and the list.
	 * @param fEnabled true if yes.
	 */
	public void setEnabled(boolean fEnabled)
	{
		// The list is enabled or disabled together with the control; when disabled, key events are
		// consumed in handleKeyEvent().
		super.setEnabled(fEnabled);
		list_.setEnabled(fEnabled);
	}
	/**
	 * Return basic info about the list.
	 */
	public int[] getListInfo()
	{
		return(list_.getListInfo());
	}
	/**
	 * Gets cy position.
	 * @return current yStart_.
	 */
	public int getYStart()
	{
		return(list_.yStart_);
	}
	/**
	 * Sets the start position; 0 when all items are visible.
	 * @param cy The start position.
	 */
	public void setYStart(int cy)
	{
		// When every item fits in the visible lines, any start value is ignored. For example, with
		// 10 visible lines and 8 items the start is set to 0.
		if(list_.cyVisible_ >= list_.items_.size( ))
			cy= 0;
		list_.yStart_= cy;
	}
	/**
	 * Unselects a single select list.
	 */
	public final void deselect(int index)
	{
		list_.deselect(index);
	}
	/**
	 * Unselects a multiple select list.
	 * @param index Position.
	 * @param length Number.
	 */
	public final void deselect(int index, int length)
	{
		list_.deselect(index, length);
	}
	/**
	 * Gets an item in the list.
	 * @param row The row you are looking at.
	 * @param col The column you are looking at.
	 */
	public String getItem(int row, int col)
	{
		return (list_.getItem(row, col));
	}
	/**
	 * Finds the column count.
	 */
	public final int getColumnCount( )
	{
		// Returns 0 when the list or its columns do not exist.
		return (list_==null || list_.cols_==null? 0: list_.cols_.size( ));
	}
}
