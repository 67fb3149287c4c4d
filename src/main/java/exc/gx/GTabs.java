package exc.gx;

import exc.com.GVector;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.FilteredImageSource;

/**
 * GTabs provides a set of tabs. Each tab 
 * has a text label, a message ID, tipID, a user object, a color, an enable
 * state, an icon. Tabs are added by calling add(). 
 * <p>
 * GTab chops the tabs to make all the Tabs visible when they do not fit. 
 */
public class GTabs extends GXItem {
	/**
	 * Tab rendering/layout are delegated to this object. */
	private GXDraw drawObj_ = G.getDrawObj();
	/**
	 * Constant height of GTabs
	 */
	public static final int cyTabs_ = 20;
	/**
	 * Minimum tab width. */
	private static final int cxTabs_ = 50;
	/**
	 * Chopped tab offset. */
	public static final int xyTabCut_ = 2;
	/**
	 * Thickness. */
	private static final int thickPage_ = 1;
	/**
	 * Default font. */
	private static final Font font_ = G.DEFAULT_FONT;
	/**
	 * Bold font. */
	private static final Font fontbold_ = G.FONT_BOLD;
	/**
	 * Width of optional ICON */
	public final static int CXIMAGE = 18;
	/**
	 * Tab that was last pressed, -1 if none. */
	private int mousePressIndex_ = -1;
	/**
	 * mouse pressed */
	private boolean mousePressed_ = false;
	/**
	 * true if components need to be rebuilt. */
	private boolean fRebuildComponents_ = true;
	/**
	 * Index to the Selected. */
	private int selectedPage_ = 0;
	/**
	 * Index to the last Selected. */
	private int oldSelectedPage_ = -1;
	/**
	 * Vector of GXTab's. */
	private GVector thePages_ = null;
	/**
	 * Number of pages. */
	private int pagesCount_ = 0;
	/**
	 * Need to calc the widths of the tabs. */
	private boolean fCalcWidths_ = true;
	/**
	 * true if you have to chop the tabs. */
	private boolean fChopTabs_ = false;
	/**
	 * Width of a chopped tab. */
	private int cxChopTab_ = 0;
	/**
	 * Tab mouse is over in mouse move. */
	private int mouseTab_ = -1;

	/**
	 * Tab set */
	public GTabs() {
		super(109);
		setResize(3);
		thePages_ = new GVector();
	}

	public final void itemAdded(GPanel panel) {
		rebuildComponents(panel);
		super.itemAdded(panel);
	}

	/**
	* Set or reset the focus */
	public final boolean setFocus(boolean focus) {
		// Under Java2 the whole panel repaints. Otherwise only the tab strip repaints, plus 5
		// pixels for the focus mark.
		super.setFocus(focus);
		if (G.isJava2())
			thePan_.repaint();
		else
			thePan_.repaint(x, y, cx, cyTabs_ + 5);
		return true;
	}

	public final boolean handleKeyEvent(KeyEvent e) {
		boolean rc = true;
		switch (e.getKeyCode()) {
			case KeyEvent.VK_LEFT :
				moveTab(false);
				break;
			case KeyEvent.VK_RIGHT :
				moveTab(true);
				break;
			case KeyEvent.VK_HOME :
				setTab(0, true);
				break;
			case KeyEvent.VK_END :
				// On an empty set this is -1. setTab then catches the index error and returns
				// false.
				setTab(pagesCount_ - 1, true);
				break;
			default :
				rc = false;
				break;
		}
		return rc;
	}

	/**
	 * Set the size of the set of tabs */
	public final void setSize(int cxx, int cyy) {
		if (cxx == cx && cyy == cy)
			return;
		setBounds(x, y, cxx, cyy);
	}
	/**
	 * Set the location.
	 * @param xx new x offset.
	 * @param yy new y offset.
	 */
	protected final void setLocation(int xx, int yy) {
		if (xx == x && yy == y)
			return;
		// Tab rectangles are absolute, so a move forces a rebuild at the next draw.
		fRebuildComponents_ = true;
		super.setLocation(xx, yy);
	}

	/**
	 * Set the bounds.
	 * @param xx new x offset.
	 * @param yy new y offset.
	 * @param cxx new width.
	 * @param cyy new height.
	 */
	public final void setBounds(int xx, int yy, int cxx, int cyy) {
		if (xx == x && yy == y && cxx == cx && cyy == cy)
			return;
		// The old tips sit at the old bounds. They are removed before the bounds change, because
		// getBoundsTab uses x and y. Nothing exists to remove before the first sizing, when cx +
		// cy is 0.
		if (cx + cy > 0)
			addTips(false);
		super.setBounds(xx, yy, cxx, cyy);
		fRebuildComponents_ = true;
	}

	/**
	* Return the number of tabs. */
	public final int count() {
		return pagesCount_;
	}

	/**
	 * Add a tab.
	 * @param name tab label.
	 * @param msg message to send on selection.
	 * @param tipmsg help tip message.
	 */
	public int add(String name, int msg, int tipmsg) {
		return add(name, msg, tipmsg, null, null);
	}
	/**
	 * Add a tab.
	 * @param name tab label.
	 * @param msg message to send on selection.
	 * @param tipmsg help tip message.
	 * @param o object associated with the tab.
	 */
	public int add(String name, int msg, int tipmsg, Object o) {
		return add(name, msg, tipmsg, o, null);
	}

	/**
	 * Add a tab. <br>
	 * @param name tab label.
	 * @param msg message to send on selection, -1 no message.
	 * @param tipmsg help tip message, -1 no tip
	 * @param o object associated with the tab, null no object.
	 * @param gif The gif associated (without the .gif) to this item
	 */
	public int add(String name, int msg, int tipmsg, Object o, String gif) {
		GXTab theTab = new GXTab(name, msg, tipmsg, o, gif);
		// Add the new tab to the Vector
		thePages_.addElement(theTab);
		pagesCount_++;
		fCalcWidths_ = true;
		if (gif != null)
			fRebuildComponents_ = true;
		// The new tab goes at the end, so its index is the old count. The widths are recomputed at
		// the next draw.
		return pagesCount_ - 1;
	}
	/**
	* Insert a tab.
	* param name tab label.
	* param msg message to send on selection, -1 no message.
	* param tipmsg help tip message, -1 no tip
	* param o object associated with the tab, null no object.
	* param gif The gif associated (without the .gif) to this item
	* param after tab to follow the new tab.
	*/
	public final void insert(
		String name,
		int msg,
		int tipmsg,
		Object o,
		String gif,
		int after) {
		GXTab theTab = new GXTab(name, msg, tipmsg, o, gif);
		// insertElementAt puts the new tab at index after and moves the existing tab there one
		// place right. The selection indices are then shifted to match.
		thePages_.insertElementAt(theTab, after);
		pagesCount_++;
		// This keeps selectedPage_ pointing at the same tab, also when that tab was at after.
		adjustSelectedPages(after, 1);
		fCalcWidths_ = true;
		if (gif != null)
			fRebuildComponents_ = true;
	}

	/**
	 * Return a flag saying whether the tabs are protected from selection. <br> */
	public boolean isProtected() {
		return !editable_;
	}
	/**
	 * return a flag saying whether the tabs are editable. <br> */
	public boolean isEditable() {
		return editable_;
	}

	/**
	 * @return true if the selected tab changed */
	public final boolean scroll(boolean fForward) {
		int page = selectedPage_;
		int opage = page;
		if (fForward) {
			if (page < pagesCount_ - 1)
				page++;
		} else {
			if (page > 0)
				page--;
		}
		if (page != opage)
			setTab(page, true);
		return page != opage;
	}
	/**
	 * @return the currently selected tab object. */
	public final Object getSelectedObject() {
		return getObject(selectedPage_);
	}
	/**
	 * @return the currently selectet tab index. */
	public final int getSelectedIndex() {
		return selectedPage_;
	}
	/**
	 * @return the object at tab specified by index.
	 * @param index index of the tab.
	 */
	public final Object getObject(int index) {
		// Negative indices are not checked here. elementAt throws for them.
		if (index < pagesCount_)
			return ((GXTab) thePages_.elementAt(index)).object_;
		return null;
	}
	/**
	* delete a tab by matching name.
	* @param name of the tab
	*/
	public final void delete(String name) {
		int i = findTab(name);
		// An unknown name deletes nothing, but the panel still repaints under Java2.
		if (i >= 0)
			delete(i);
		if (G.isJava2()) {
			thePan_.repaint();
		}
	}

	/**
	 * Make a tab  greyed out.
	 * @param index of the tab to grey out.
	 * @param enabled flag specifing enabled state.
	 */
	public final void setEnabled(int index, boolean enabled) {
		try {
			GXTab t = (GXTab) thePages_.elementAt(index);
			if (t.enable_ != enabled) {
				t.enable_ = enabled;
				if (G.isJava2())
					thePan_.repaint();
				else
					thePan_.repaint(x, y, cx, cy);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Set currently active tab to tab[index]
	 * @param index of the selected Tab
	 */
	public final boolean setTab(int index) {
		return setTab(index, false);
	}
	public final void setForeground(int index, Color color) {
		try {
			GXTab t = (GXTab) thePages_.elementAt(index);
			t.front_ = color;
			repaint();
		} catch (Exception e) {
		}
	}
	public final void setBackground(int index, Color color) {
		try {
			GXTab t = (GXTab) thePages_.elementAt(index);
			t.back_ = color;
			repaint();
		} catch (Exception e) {
		}
	}

	public final void drawIt(Graphics g, boolean fFocus) {
		if (fRebuildComponents_)
			rebuildComponents(thePan_);
		// This runs before calcWidths, so a rebuild pending from a move or resize also reloads the
		// icons.
		drawObj_.tabDrawIt(g, thePan_, x, y, cx, cy);
		g.setFont(font_);
		if (fCalcWidths_) {
			fCalcWidths_ = false;
			calcWidths(g);
		}
		// Non-selected tabs are drawn first and the selected one last. The selected tab is drawn
		// larger, so it overlaps its neighbours and must be on top.
		oldSelectedPage_ = -1;
		int count = pagesCount_;
		for (int i = 0; i < count; i++)
			if (i != selectedPage_)
				DrawTabEx(g, i, false);
		// Draw selected tab last
		DrawTabExS(g, selectedPage_, false, fFocus);
		// The pressed highlight lasts for one paint only. Press repaints with it set, and the next
		// full draw clears it.
		mousePressIndex_ = -1;
	}

	/**
	 * GXItem override
	 * @param source component in which the event occurred.
	 * @param e MouseEvent
	 */
	public boolean handleMouseEvent(Object source, MouseEvent e) {
		boolean rc = false;
		if (e.getSource() != getPanel())
			return false;
		int ex = e.getX();
		int ey = e.getY();
		int i = IsOverTab(ex, ey);
		int id = e.getID();
		int oldMouseTab = mouseTab_;
		mouseTab_ = i;
		if (id == MouseEvent.MOUSE_PRESSED) {
			mousePressIndex_ = i;
			mousePressed_ = true;
			if (i >= 0) {
				repaint();
			}
			return true;
		} else if (id == MouseEvent.MOUSE_RELEASED) {
			// A release without a matching press in this item is ignored, so a drag that started
			// elsewhere cannot select a tab.
			if (!mousePressed_)
				return rc;
			mousePressed_ = false;
			if (i >= 0) {
				if (isEnabledTab(i)) {
					if (i != selectedPage_) {
						GXTab t = (GXTab) thePages_.elementAt(i);
						int msg = t.msg_;
						// The panel may veto the change
						if (msg >= 0) {
							// The release over an enabled, unselected tab asks the panel first. On
							// a veto the tab only repaints, to clear its pressed look.
							if (false == thePan_.onChange(msg, new Integer(i), null, t.object_)) {
								repaint();
								return true;
							}
						}
						nextPage(i);
					}
					if (G.isJava2())
						thePan_.repaint();
					else
						thePan_.repaint(x, y, cx, cy);
				}
				rc = true;
			}
		}
		if (id == MouseEvent.MOUSE_MOVED) {
			if (oldMouseTab != mouseTab_)
				repaint();
			return true;
		}
		return rc;
	}
	/**
	 * Layout the item. */
	protected final void layoutItem(int ncx, int ncy, int ocx, int ocy) {
		super.layoutItem(ncx, ncy, ocx, ocy);
	}
	/**
	 * Add or remove current tips. */
	private final void addTips(boolean fAdd) {
		int count = pagesCount_;
		GPanel pan = getGPanel();
		for (int i = count - 1; i >= 0; i--) {
			GXTab t = (GXTab) thePages_.elementAt(i);
			// Only tabs with a tip id take part. Removal matches by the rectangle, so it must use
			// the same layout the tips were added with.
			if (t.tipmsg_ != -1) {
				Rectangle r = getBoundsTab(i);
				if (fAdd)
					pan.addTip(r.x, r.y, r.width, r.height, t.tipmsg_, t.object_);
				else
					pan.removeTip(r);
			}
		}
	}
	/**
	* Load the tab images and recalculate the widths. */
	private final void rebuildComponents(GPanel panel) {
		// The widths are computed below from a fresh Graphics, so the pending width recalculation
		// is cleared here.
		fRebuildComponents_ = false;
		fCalcWidths_ = false;
		Graphics g = panel.getPanel().getGraphics();
		// Each gif is loaded once. Clearing gif_ prevents a reload on later rebuilds. imgd_ is a
		// faded copy that is used when the tab is disabled.
		int count = pagesCount_;
		for (int i = 0; i < count; i++) {
			GXTab t = (GXTab) thePages_.elementAt(i);
			if (t.gif_ != null) {
				t.img_ = G.getImage(t.gif_ + ".gif");
				t.imgd_ =
					getPanel().createImage(new FilteredImageSource(t.img_.getSource(), new GXFadeFilter()));
				t.gif_ = null;
			}
		}
		calcWidths(g);
		g.dispose();
	}

	private final Rectangle getBoundsTab(int iItem) {
		int x_ = 0;
		int cx_ = 0;
		if (fChopTabs_) {
			x_ = (iItem * cxChopTab_);
			cx_ = cxChopTab_;
		} else {
			GXTab t = (GXTab) thePages_.elementAt(iItem);
			x_ = t.cumcx_;
			cx_ = t.cx_;
		}
		return new Rectangle(x + x_, y, cx_, cyTabs_);
	}	
	/**
	 * @return index of the tab with the given text, -1 if none.
	 * @param text tab label.
	 */
	private final int findTab(String text) {
		GXTab t;
		int i;
		// The search runs backwards, so with duplicate labels the last tab with that label is
		// found.
		for (i = pagesCount_ - 1; i >= 0; i--) {
			t = (GXTab) thePages_.elementAt(i);
			if (t.text_.equals(text))
				return i;
		}
		return -1;
	}

	public void setText(int index, String text) {
		try {
			GXTab t = (GXTab) thePages_.elementAt(index);
			t.text_ = text;
			fCalcWidths_ = true;
			repaint();
		} catch (Exception e) {
		}
	}
	/**
	 * Delete a tab by index.
	 * @param index index of the tab to delete.
	 */
	public final void delete(int index) {
		if (index < 0 || index >= thePages_.size())
			return;
		addTips(false);
		thePages_.removeElementAt(index);
		pagesCount_--;
		adjustSelectedPages(index, -1);
		// Tell the draw to update sizes
		fCalcWidths_ = true;
		repaint();
	}
	/**
	 * Remove all tabs. */
	public final void deleteAll() {
		addTips(false);
		thePages_.removeAllElements();
		pagesCount_ = 0;
		// Now fixup the pages variables
		selectedPage_ = 0;
		oldSelectedPage_ = -1;
		// Tell the draw to update sizes
		fCalcWidths_ = true;
		repaint();
	}
	/**
	 * Fixup index values after a delet or insert. */
	private final void adjustSelectedPages(int index, int adjust) {
		// Indices above the insert or delete point shift by adjust, and on an insert so does the
		// tab at it. If the selected tab itself is deleted, selection falls back to tab 0, and the
		// old selection becomes -1.
		if (selectedPage_ > index || (adjust > 0 && selectedPage_ == index))
			selectedPage_ += adjust;
		else if (selectedPage_ == index)
			selectedPage_ = 0;
		if (oldSelectedPage_ > index || (adjust > 0 && oldSelectedPage_ == index))
			oldSelectedPage_ += adjust;
		else if (oldSelectedPage_ == index)
			oldSelectedPage_ = -1;
	}

	/**
	 * @return true if tab is enabled. */
	private final boolean isEnabledTab(int index) {
		try {
			return ((GXTab) thePages_.elementAt(index)).enable_;
		} catch (Exception e) {
			return false;
		}
	}
	/**
	* Move to a different tab based on setting of fForward. */
	private final boolean moveTab(boolean fForward) {
		// The target may be -1 or past the end. setTab then fails on the bad index and the
		// selection stays unchanged.
		int x = selectedPage_ + (fForward ? 1 : -1);
		return setTab(x, true);
	}
	/**
	 * Set currently active tab to tab[index]
	 * @param index of the selected Tab
	 * @params fSendMsg - whether to send the associated msg.
	 */
	public final boolean setTab(int index, boolean fSendMsg) {
		try {
			GXTab t = (GXTab) thePages_.elementAt(index);
			// A disabled tab is never selected, and the message is not sent for it.
			if (!isEnabledTab(index))
				return false;
			int msg = t.msg_;
			// The panel may veto the change
			if (msg >= 0 && fSendMsg) {
				// If onChange returns false, the switch is vetoed and the selection stays as it
				// was. true is still returned, because the key event counts as handled.
				if (thePan_.onChange(msg, new Integer(index), "", t.object_) == false) {
					return true;
				}
			}
			nextPage(index);
			if (G.isJava2())
				thePan_.repaint();
			else
				thePan_.repaint(x, y, cx, cy);
			return true;
		} catch (Exception e) {
		}
		return false;
	}
	/**
	 * Calls this to say the next Page
	 * @param i is the page to change to
	 * @return true if changed
	 */
	private final boolean nextPage(int i) {
		if (!isEnabledTab(i))
			return false;
		// Set the current slide index
		oldSelectedPage_ = selectedPage_;
		selectedPage_ = i;
		// The out-of-range guard is kept as a fallback, but callers first check isEnabledTab,
		// which returns false for indices that do not exist.
		if (selectedPage_ >= pagesCount_)
			selectedPage_ = 0;
		return true;
	}
	/**
	 * Calculate the width of each tab and
	 * whether the tabs have to be chopped.
	 */
	private final void calcWidths(Graphics g) {
		// The tips are keyed by tab rectangles, so the old ones are removed before the widths
		// change and added again from the new layout afterwards.
		addTips(false);
		int cumcx = 0;
		fChopTabs_ = false;
		int count = pagesCount_;
		for (int i = 0; i < count; i++) {
			GXTab t = (GXTab) thePages_.elementAt(i);
			// The width is 25 pixels of padding plus the label width, plus CXIMAGE when there is
			// an icon, with cxTabs_ as the floor. For example, a 30-pixel label with no icon still
			// gets 50.
			int cxx = 25 + g.getFontMetrics().stringWidth(t.text_);
			if (t.img_ != null)
				cxx += CXIMAGE;
			cxx = Math.max(cxx, cxTabs_);
			t.cx_ = cxx;
			t.cumcx_ = cumcx;
			// Each tab advances the running x by its own width plus the page thickness plus one
			// pixel of gap. For example, widths of 60 and 50 give offsets of 0 and 62.
			cumcx += cxx + thickPage_ + 1;
			// Out of Panel Chop tabs
			if (cumcx > cx) {
				fChopTabs_ = true;
				// Chopping gives every tab the same width, about (panel width - 3) / tab count.
				// For example, a width of 303 with 10 tabs gives 30 pixels per tab. The loop stops
				// at the first overflow, so cx_ and cumcx_ of the later tabs keep their old
				// values. Drawing and hit testing must therefore use cxChopTab_ while fChopTabs_
				// is set.
				cxChopTab_ = (cx - 3) / pagesCount_;
				break;
			}
		}
		addTips(true);
	}
	/**
	*  Draw an Tab 	*/
	private final void DrawTabEx(Graphics g, int i, boolean f3DText) {
		GXTab t = (GXTab) thePages_.elementAt(i);
		Color backColor = t.back_;
		Color textColor = t.front_;
		if (mousePressIndex_ == i) {
			backColor = G.isUI(G.UI_CLASSIC) ? G.COLOR_SELECTED : G.COLOR_SELECTED_BACK;
			textColor = G.isUI(G.UI_CLASSIC) ? Color.white : G.COLOR_SELECTED;
		}
		g.setFont(font_);
		int cxTab, xTab;
		if (fChopTabs_) {
			cxTab = cxChopTab_;
			xTab = i * cxTab;
		} else {
			xTab = t.cumcx_;
			cxTab = t.cx_;
		}
		t.chop_ =
			DrawTab(
				g,
				x + 3 + xTab,
				y + 1 + xyTabCut_,
				cxTab,
				cyTabs_ - 1,
				backColor,
				thickPage_,
				t.text_,
				textColor,
				t.enable_,
				false,
				f3DText,
				false,
				t.enable_ ? t.img_ : t.imgd_,
				false,
				mouseTab_ == i);
	}

	final void DrawTabExS(Graphics g, int i, boolean xxx, boolean fFocus) {
		if (i < 0 || i >= pagesCount_)
			return;
		GXTab t = (GXTab) thePages_.elementAt(i);
		Color backColor = t.back_;
		Color textColor = t.front_;
		if (mousePressIndex_ == i) {
			backColor = G.isUI(G.UI_CLASSIC) ? G.COLOR_SELECTED : G.COLOR_SELECTED_BACK;
			textColor = G.isUI(G.UI_CLASSIC) ? Color.white : G.COLOR_SELECTED;
		}
		g.setFont(fontbold_);
		int cxTab, xTab;
		if (fChopTabs_) {
			cxTab = cxChopTab_;
			xTab = i * cxTab;
		} else {
			xTab = t.cumcx_;
			cxTab = t.cx_;
		}
		t.chop_ =
			DrawTab(
				g,
				x + xTab,
				y + 1 - thickPage_,
				6 + cxTab,
				cyTabs_ + xyTabCut_ + thickPage_,
				backColor,
				thickPage_,
				t.text_,
				textColor,
				t.enable_,
				true,
				xxx,
				fFocus,
				t.enable_ ? t.img_ : t.imgd_,
				i != mousePressIndex_,
				mouseTab_ == i || (i != mousePressIndex_ && mouseTab_ == -1));
	}
	/**
	 * Draw a Tab. */
	private final boolean DrawTab(
		Graphics g,
		int x,
		int y,
		int cx,
		int cy,
		Color color,
		int thick,
		String text,
		Color textColor,
		boolean fEnabled,
		boolean fSelected,
		boolean f3DText,
		boolean fFocus,
		Image img,
		boolean selectedPage,
		boolean mouseOver) {
		return drawObj_.tabDrawTab(
			g,
			x,
			y,
			cx,
			cy,
			color,
			thick,
			text,
			textColor,
			fEnabled,
			fSelected,
			f3DText,
			fFocus,
			img,
			selectedPage,
			mouseOver,
			getPanel());
	}
	/**
	 * See if we are over a tab.
	 */
	private final int IsOverTab(int xMouse, int yMouse) {
		int i, count = pagesCount_;
		int xx = xMouse - x;
		int yy = yMouse - y;
		// Only the strip of height cyTabs_ counts as the tab row. Clicks on the page body below it
		// hit no tab.
		if (yy < 0 || yy >= cyTabs_)
			return -1;
		if (fChopTabs_)
			return Math.min(count - 1, (xx / cxChopTab_));
		// See if we are over a tab
		GXTab t;
		for (i = 0; i < count; i++) {
			t = (GXTab) thePages_.elementAt(i);
			if (xx >= t.cumcx_ && xx < (t.cumcx_ + t.cx_))
				return i;
		}
		return -1;
	}

	class GXTab {
		protected String text_ = null;
		protected int msg_ = -1;
		protected int tipmsg_ = -1;
		protected Object object_ = null;
		protected int cx_ = 0; // Cx
		protected int cumcx_ = 0; // Cumulative pos
		protected boolean chop_ = false; // Chop text
		protected boolean enable_ = true;
		protected Color front_ = (G.isUI(G.UI_CLASSIC) ? Color.black : G.COLOR_CONTROL_TEXT);
		protected Color back_ = (G.isUI(G.UI_CLASSIC) ? Color.lightGray : G.COLOR_TABS);
		protected Image img_ = null;
		protected Image imgd_ = null;
		protected String gif_ = null;

		public GXTab(String text, int msg, int tipmsg, Object o, String gif) {
			text_ = text;
			msg_ = msg;
			tipmsg_ = tipmsg;
			object_ = o;
			gif_ = gif;
		}
	}
}
