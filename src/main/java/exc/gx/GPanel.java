/*
 * Hosts a list of child items on its own canvas, tracks which one holds the focus, and routes
 * keyboard and mouse input from the canvas, the floating input field and the auto-input list
 * either to that item or to the item under the pointer. Before focus leaves an item, its value is
 * checked and saved, and a change message may fire. Tab moves through the items; a root panel
 * wraps around, while a nested panel hands the Tab key to its parent once it runs out of items.
 * Open and close callbacks pass down through visible child panels. State shared across methods:
 * items_, itemsCount_, focusItem_, cursorIndex_ and gotFocus_, plus static pointer and press-guard
 * fields shared by every panel.
 */
package exc.gx;

import com.ms.security.PermissionID;
import com.ms.security.PolicyEngine;

import exc.com.GUtil;
import exc.com.GVector;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MenuBar;
import java.awt.Panel;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.MouseMotionListener;

import netscape.security.PrivilegeManager;

public class GPanel extends GXItem implements GXTipInt {
	public static final String SYS_CHECKMARK = "\u221A";

	/**
	 * These button captions stay null until setVars copies them from GUtil during the first
	 * construction.
	 */
	public static String YES = null;
	public static String NO = null;
	public static String OK = null;
	public static String REJECT;
	public static String CANCEL = null;
	public static String DELETE = null;
	public static String CLOSE;

	public final static String DCLICK = "DCLICK";

	public final static int CYSPACE = 1;
	public final static int CYMARGIN = 3;
	public final static int CXYESNO = 57;
	public final static int CYLINE = 18;
	public final static int CXBUTTON = 75;
	/**
	 * Not final: every constructor overwrites it with the button height reported by the current
	 * draw object.
	 */
	public static int CYBUTTON = 20;
	public final static int CXNUMBER = 120;
	public final static int CXDATE = 120;
	public final static int CYMENU = 19;

	public final static int F_CY_TBORDER = (4);
	public final static int F_CY_BBORDER = (3);
	public final static int F_CX_LBORDER = (3);
	public final static int F_CX_RBORDER = (3);
	public final static int F_CY_TITLE = (18);
	public final static int F_CY_SPACE = (1);
	/**
	 * CYMAX is computed from this field once, when the class is initialised, so it becomes 480 -
	 * 26 = 454; changing CYDELTA later does not change CYMAX.
	 */
	public static int CYDELTA = (26);
	public final static int CXDELTA = (6);

	public final static int D_CY_TBORDER = (3);
	public final static int D_CY_BBORDER = (2);
	public final static int D_CX_LBORDER = (3);
	public final static int D_CX_RBORDER = (3);
	public final static int D_CY_TITLE = (18);
	public final static int D_CY_SPACE = (1);

	public final static int CYMAX = 480 - CYDELTA;
	public final static int CXMAX = 634;

	/**
	 * Static, so every panel shares one pointer position; setMousePos updates it, and tips and
	 * mouseCheck read it.
	 */
	protected static Point mouseCurrent_ = new Point(0, 0); // of cursor
	protected GXTextField input_ = null; // input box
	protected GXCList list_ = null; // auto-input list

	protected GXItem focusItem_ = null; // current focus item
	/**
	 * Kept in step with the index of focusItem_ within items_; -1 means nothing has focus, and
	 * remove/insert must keep it in sync because indexes shift.
	 */
	protected int cursorIndex_ = -1; // index of item with focus
	/**
	 * Set only while mousePressed gives focus to a child panel, so that setFocus does not jump to
	 * the first or last tab item.
	 */
	protected boolean fMouseEvent_ = false; // move cursor private

	/**
	 * Set by insert when this panel is added to another panel; it switches tab, key and paint
	 * logic to nested behaviour.
	 */
	private boolean fIsChild_ = false; // is this object a child panel

	// internals
	private GXPanelCanvas thePanCanvas_ = null; // canvas for rendering etc
	/**
	 * Starts off-screen so the first mouseCheck records a position instead of treating the pointer
	 * as resting.
	 */
	private static Point mouseLast_ = new Point(-99, -99); // of cursor
	/**
	 * One-shot flag: the next key handled by GPanel_KeyPress is treated as Tab, then the flag
	 * clears.
	 */
	private boolean fFieldSkip_ = false;
	private GXTipster theTipster_ = null;
	private boolean fCapture_ = false;
	private FontMetrics fm = null;
	/**
	 * Becomes true at the end of the first drawItEx; before that, painting picks the first tab
	 * item and places the cursor.
	 */
	private boolean fInit_ = false;
	/**
	 * True until moveCursor adds input_ and the list to the canvas; removeAll(true) sets it again
	 * because it also clears the canvas.
	 */
	private boolean fAddComponents_ = true;
	/**
	 * Cached size of items_; insert, add(GVector), setItems and removeAll resync it, and every
	 * loop uses it as the bound.
	 */
	private int itemsCount_ = 0;
	protected GVector items_ = new GVector();
	protected KeyListener myKeyListener = null;
	private MouseListener myMouseListener = null;
	private MouseMotionListener myMouseMotionListener = null;
	protected int curCursorType_ = 0;
	/**
	 * Tri-state: -1 defers to GUtil.getTabOnEnter(); 1 or 0 forces the setting on or off.
	 */
	private int fTabOnEnter_ = -1; // for subclass override
	/**
	 * Same tri-state as fTabOnEnter_; setPrompt stores 1 or 0, and -1 defers to GUtil.getPrompt().
	 */
	private int prompt_ = -1; // for subclass override
	/**
	 * The item whose message signalDefault fires when Enter is pressed and tab-on-enter is off.
	 */
	private GXItem defaultObj_ = null; // default object;
	/**
	 * Set on mouse enter so the next setMousePos call skips one position update and clears the
	 * flag.
	 */
	protected boolean fBlockMouseMove_ = false;
	/**
	 * Compared with the parent's counter in setVisible; a mismatch means this panel missed a
	 * parent layout pass.
	 */
	protected int layoutCount_ = 0;
	/**
	 * Time of the last onOpenExt call; it stops the open chain from reopening a child panel in the
	 * same pass.
	 */
	protected long openTS_ = 0;
	/**
	 * True only while onOpen runs, so close() calls made from onOpen are ignored.
	 */
	private boolean blockClose_ = false;
	protected Object lastE_ = null;
	protected String ans_ = null;
	/**
	 * Static re-entrancy guard: while one press is being handled, presses reaching any panel are
	 * dropped.
	 */
	private static boolean blockPress_ = false;
	protected static String OMP = null;
	protected static String PRQ = null;
	protected static String ADD = null;
	protected static String UPDATE = null;
	protected static String ENTER = null;
	public static String REQUIRED = null;
	private boolean freeze_ = false;
	private boolean blocksc_ = false;
	/**
	 * Set only while moveFocus is changing focus; getMTI reads it, so handlers can learn which
	 * item a click is tabbing to.
	 */
	private GXItem mti_ = null; // most recent tab item
	protected boolean popclose_ = true;
	/**
	 * The item under the last press, used so that a release fires an item's message only when the
	 * same item was pressed.
	 */
	private GXItem itemLastDown_ = null;
	
	// * * * * * * * * * *//
	// * P U B L I C * *//
	// * * * * * * * * * *//
	
	public GPanel() {
		this(true);
	}

	public GPanel(boolean reg) {
		// Type code 9 is the code setEnabled and saveValue test to recognise a nested panel among
		// a panel's items.
		super(9);

		CYBUTTON = G.getDrawObj().getButCY();
		
		// The shared strings load only on the first construction, while OMP is still null.
		if (OMP == null)
			setVars();

		setResize(1 + 2);
		thePanCanvas_ = new GXPanelCanvas(this);

		// The classic UI forces light gray; other UIs apply the panel colour only when no
		// background was set beforehand.
		if (G.isUI(G.UI_CLASSIC))
			setBackground(Color.lightGray);
		else {
			if (backColor_ == null)
				setBackground(G.COLOR_PANEL_BACKGROUND);
		}

		// One listener of each kind per panel, shared by the canvas, the input field and the list,
		// so events from any of them reach the same handlers.
		myKeyListener = new MyKeyListener(this);
		myMouseListener = new MyMouseListener(this);
		myMouseMotionListener = new MyMouseMotionListener(this);

		// variable visible/invisible components
		// 1.
		input_ = new GXTextField("");
		// The floating input field stays hidden until moveCursor attaches it to the canvas and
		// formats it for the focused item.
		input_.setVisible(false);
		input_.setFont(G.DEFAULT_FONT);
		// The field listens to its own keys and also feeds the panel's key listener, so
		// panel-level keys such as Tab and Escape are seen while typing.
		input_.addKeyListener(input_);
		input_.addKeyListener(myKeyListener);

		// 2. list
		list_ = new GXCList(this, false);
		list_.setVisible(false);
		list_.getList().addMouseListener(myMouseListener);

		// 3. add listeners
		thePanCanvas_.addMouseListener(myMouseListener);
		thePanCanvas_.addMouseMotionListener(myMouseMotionListener);
		thePanCanvas_.addKeyListener(myKeyListener);

		// Kept hidden until the panel is opened or shown by its parent.
		setVisible(false); // for planned open
		editableTemp_ = GUtil.editableTemp_;

		if (reg)
			G.registerObject(this);
	}

	protected static void setVars() {
		OMP = G.gs_q("OMP");
		PRQ = G.gs_q("PRQ");
		ADD = G.gs_q("ADD");
		UPDATE = G.gs_q("UPD");
		ENTER = G.gs_q("ENT");
		REQUIRED = G.gs_q("EIR");

		YES = GUtil.YES;
		NO = GUtil.NO;
		OK = GUtil.OK;
		CANCEL = GUtil.CANCEL;
		DELETE = GUtil.DELETE;
		CLOSE= GUtil.CLOSE;
		REJECT = GUtil.REJTXT;
	}

	// * override methods
	public void onStart() {
	}

	public boolean onChange(int msg) {
		return onChange(msg, null, null, null);
	}

	public boolean onKey(int key) {
		return false; // key processed?
	}

	public boolean onOpen() {
		return true; // open ok?
	}

	public boolean onClose(Object obj1) {
		return true; // close ok?
	}

	public void closeFrame() {
		// Waits before hiding and again before disposing; any failure, including the grandparent
		// not being a Frame, is silently ignored.
		GUtil.sleep(500);
		try {
			Frame f = (Frame) getTopPanel().getParent().getParent();
			f.setVisible(false);
			GUtil.sleep(1000);
			Image ii = f.getIconImage();
			if (ii != null)
				ii.flush();
			f.dispose();
		} catch (Exception e) {
		}
	}

	public MenuBar getMenuBar(GXFrame frame) {
		return null;
	}

	public boolean getResizable() {
		return true;
	}

	public void handleItemChanged(ItemEvent e) {
	}

	public void handleAction(ActionEvent e) {
	}

	public final GXItem getFocusItem() {
		return focusItem_;
	}

	public final void setCursorIndex(GXItem it) {
		// Changes the focus bookkeeping only, with no focus calls on any item; an item not in the
		// list gives index -1.
		cursorIndex_ = -1;
		if (it != null)
			cursorIndex_ = items_.indexOf(it);
		focusItem_ = it;
	}

	public boolean setFocus(boolean b) {
		return setFocus(b, true);
	}

	/**
	 * On gain, a nested panel that was not clicked and had no focus starts at its first or last
	 * item, depending on the parent's tab direction. On loss, the focused non-panel item is
	 * validated and saved first; if saving fails, or the item refuses to give up focus, the
	 * previous focus state is restored and false is returned, so the caller must keep focus where
	 * it is. A nested panel that lets go hands the base focus back to its parent.
	 */
	public boolean setFocus(boolean b, boolean save) {
		boolean hadFocus_ = gotFocus_;
		super.setFocus(b);

		if (b) {
			if (fIsChild_) {
				if (!fMouseEvent_ && !hadFocus_) {
					if (getGPanel().tabDirection_)
						firstTab();
					else
						lastTab();
				}
				moveCursor();
			}
		} else {
			input_.setVisible(false);

			// remove focus of subpanel
			if (focusItem_ != null) {					
				if (false == (focusItem_ instanceof GPanel)) {
					if (save) {
						if (!saveValue()) {
							super.setFocus(hadFocus_);
							return false;
						}
					}
					focusItem_.repaint();
				}

				if (!focusItem_.setFocus(false)) {
					super.setFocus(hadFocus_);
					return false;
				}

				focusItem_ = null;
				cursorIndex_ = -1;
			}

			// us
			if (fIsChild_)
				getGPanel().superSetFocus(true);
		}

		return true;
	}

	public void setProtect(boolean b) {
		// The argument means protected, so it is inverted to get the editable flag:
		// setProtect(true) makes every item non-editable.
		b = !b;

		int count = itemsCount_;
		for (int i = 0; i < count; i++)
			((GXItem) items_.elementAt(i)).setEditableTemp(b);

		setEditableTemp(b);

		// Once editing is off, the floating field is hidden so no stale editor stays on screen.
		if (!b)
			input_.setVisible(false);

		repaint();
	}

	public final void setEnabled(boolean b) {
		if (thePanCanvas_ != null) {
			thePanCanvas_.setEnabled(b);
			// Walks down the chain of focused nested panels and marks each focus item as focused,
			// so moveCursor can restore the cursor at the deepest level.
			if (b) {
				gotFocus_ = true;
				GPanel p = this;
				while (true) {
					GXItem item = p.focusItem_;
					if (item != null) {
						item.gotFocus_ = true;
						if (item.type_ == 9) {
							p = (GPanel) item;
							continue;
						}
					}
					break;
				}
				moveCursor();
			}
			if (G.isJava2())
				repaint();
		}
	}

	public final void setBackground(Color c) {
		super.setBackground(c);
		thePanCanvas_.setBackground(c);
	}

	public final void close() {
		close("");
	}

	public final void close(String s) {
		// Ignored while onOpen is running. The canvas is disabled for the duration of the close
		// and re-enabled in finally, even when closing throws.
		if (blockClose_)
			return;
		thePanCanvas_.setEnabled(false);
		Container c = getTopPanel().getParent();
		try {
			// A pop-up container closes itself with the answer string; any other container is
			// resolved to its Frame, which is hidden, has its icon flushed and is disposed.
			if (c instanceof GXPop) { // pop-up
				((GXPop) c).close(s);

			} else {
				Frame f = G.getFrame(c);
				f.setVisible(false);
				Image ii = f.getIconImage();
				if (ii != null)
					ii.flush();
				f.dispose();
			}
		} catch (Exception e) {
		} finally {
			thePanCanvas_.setEnabled(true);
		}
	}

	public final boolean isPop() {
		return (getPanel().getParent() instanceof GXPop);
	}

	public final boolean isStarted() {
		return (thePanCanvas_ != null && thePanCanvas_.fInit_);
	}

	public final void remove(GXItem it) {
		int i = items_.indexOf(it);
		// If the removed item had focus, the next tab item takes over. Otherwise the focus index
		// is looked up again because later items shift down: with focus at index 3, removing index
		// 1 leaves cursorIndex_ at 2.
		if (i != -1) {
			GXItem f = focusItem_;
			items_.removeElementAt(i);
			itemsCount_--;
			if (f == null)
				return;
			if (f == it)
				firstTab();
			else
				cursorIndex_ = items_.indexOf(f);
		}
	}

	public final int add(GXItem it) {
		return add(0, 0, it);
	}

	public final int add(int x, int y, GXItem it) {
		return add(x, y, 0, 0, it);
	}

	public final int add(int x, int y, int cx, int cy, GXItem it) {
		// Appends, because the insert position is the current item count.
		return insert(x, y, cx, cy, it, itemsCount_);
	}

	/**
	 * Returns itemsCount_ - 1, which is the new item's index only when it is appended; for an
	 * earlier pos it is the index of the last item.
	 */
	public final int insert(int x, int y, int cx, int cy, GXItem it, int pos) {
		if (it instanceof GPanel) {
			GPanel p = (GPanel) it;
			p.fIsChild_ = true;
			// Resetting the child's layout counter makes setVisible see a mismatch and run a
			// layout pass when the child is first shown.
			p.layoutCount_ = 0;
		}

		it.thePan_ = this;
		it.setBounds(x, y, cx, cy);
		// A new item inherits the panel's current editable state, so a protected panel stays
		// protected after adding items.
		it.editableTemp_ = this.editableTemp_;
		it.itemAdded(this);
		items_.insertElementAt(it, pos);
		itemsCount_ = items_.size();

		if (G.isJava2Ex() && !GXKeyEventDispatcher.hasKeyboardFocusManager())
			input_.addKeyboard();

		// Font metrics are taken once, from the canvas font, and are reused for label chopping and
		// entry formatting.
		if (fm == null)
			fm = Toolkit.getDefaultToolkit().getFontMetrics(getPanel().getFont());
		return itemsCount_ - 1;
	}

	/**
	 * Appends the vector's elements as they are; none of insert's per-item setup (owner, bounds,
	 * itemAdded) runs on them.
	 */
	public final void add(GVector v) {
		if (v == null)
			return;
		int count = v.size();
		items_.ensureCapacity(itemsCount_ + count);
		for (int i = 0; i < count; i++)
			items_.addElement(v.elementAt(i));
		itemsCount_ = items_.size();
	}

	public final boolean error(GXItem it, String s) {
		// Reports the message, then moves the cursor to the offending item without saving; it
		// returns false so validators can return its result directly.
		G.error(getPanel(), it, 0, s);
		setCursor(it);
		return false;
	}

	protected static String getText(Object o) {
		return (o instanceof String) ? (String) o : "";
	}

	// messages
	public Thread postMessage(int msg) {
		return G.postMessage(this, msg, null, null, null);
	}

	public Thread postMessage(int msg, Object o1, Object o2, Object o3) {
		return G.postMessage(this, msg, o1, o2, o3);
	}

	// frame display
	public final Frame open(String s) {
		return open(G.createObject(s));
	}

	public final Frame open(GPanel p) {
		return open(p, null);
	}

	public final Frame open(GPanel p, Point pt) {
		// Under the browser flags, asks that browser's security layer for top-level window rights;
		// any Throwable from those calls makes open return null without creating a frame.
		try {
			if (GUtil.ie) {
				PolicyEngine.assertPermission(PermissionID.UI);
			} else if (GUtil.ns) {
				PrivilegeManager.enablePrivilege("UniversalTopLevelWindow");
			}
		} catch (Throwable e) {
			return null;
		}
		GXFrame f = new GXFrame(p, true, false, pt);
		f.toFront();
		return f;
	}

	// pop window methods - No Checks
	public final void pop(GPanel pop) {
		G.pop(this, pop, "", -1, 0, 0);
	}

	public final void pop(GPanel pop, String title) {
		G.pop(this, pop, title, -1, 0, 0);
	}

	public final void pop(GPanel pop, String title, int id) {
		G.pop(this, pop, title, id, 0, 0);
	}

	public final void pop(GPanel pop, String title, int id, int x, int y) {
		G.pop(this, pop, title, id, x, y);
	}

	// PANEL messages
	public final void apop(GPanel pop, String title) {
		G.apop(this, pop, title, -1, 0, 0);
	}

	public final void apop(GPanel pop, String title, int id) {
		G.apop(this, pop, title, id, 0, 0);
	}

	public final void apop(GPanel pop, String title, int id, int x, int y) {
		G.apop(this, pop, title, id, x, y);
	}

	// NORMAL MESSAGE Boxes
	public final void messageBox(String title, String text, int style, int id,
			String pic) {
		messageBox(title, text, style, id, 0, 0, pic);
	}

	public final void messageBox(String title, String text, int style, int id,
			int x, int y) {
		messageBox(title, text, style, id, x, y, null);
	}

	public final void messageBox(String title, String text, int style, int id) {
		messageBox(title, text, style, id, 0, 0, null);
	}

	public final void messageBox(String title, String text, int style) {
		messageBox(title, text, style, -1, 0, 0, null);
	}

	public final void infoBox(String title, String text) {
		messageBox(title, text, 1048, -1, 0, 0, null);
	}

	public final void errorBox(String title, String text) {
		messageBox(title, text, 280, -1, 0, 0, null);
	}

	public final void errorBox(String text) {
		messageBox(G.gs_("ERR"), text, 280, -1, 0, 0, null);
	}

	public final void yesNoBox(String title, String text, int id) {
		messageBox(title, text, 515, id, 0, 0, null);
	}

	public final void yesNoBox(String title, String text, int id, int defButton) {
		messageBox(title, text, 515, id, 0, 0, null,defButton);
	}
	
	
	public final void messageBox(String title, String text, int style, int id, int x,
			int y, String pic) {
		messageBox(title, text, style, id, x, y, pic,0);
	}
	
	
	public final void messageBox(String title, String text, int style, int id, int x,
			int y, String pic, int defButton) {
		// Every message-box variant ends here: the text is wrapped in a GMessage and popped
		// through G.pop with the given title, id and position.
		G.pop(this, new GMessage(text, style, pic,defButton), title, id, x, y);
	}

	// PANEL Attributes/Methods
	public final void removeAll() {
		removeAll(true);
	}

	public final void removeAll(boolean fErase) {
		// Clears focus bookkeeping as well, so no stale item keeps drawing itself as focused.
		items_.removeAllElements();
		itemsCount_ = 0;
		if (fErase) {
			// Erasing removes the canvas components too, so the flag is reset and the next
			// moveCursor re-adds the input field and list.
			thePanCanvas_.removeAll();
			fAddComponents_ = true;
		}
		if (focusItem_ != null)
			focusItem_.gotFocus_ = false;
		focusItem_ = null;
		cursorIndex_ = -1;
	}

	public boolean sendonClose() {
		return sendonClose("");
	}

	public final boolean sendonClose(Object o) {
		boolean rc = true;
		// A visible panel whose focus is a GEntry gets a synthetic Enter key on the input field
		// first, so the entry handles it before the close checks run.
		if (isVisible()) {
			// put the focus on input
			if (focusItem_ instanceof GEntry) {
				KeyEvent e = new KeyEvent(input_, KeyEvent.KEY_PRESSED, 0, 0,
						KeyEvent.VK_ENTER);
				input_.dispatchEvent(e);
			}
		}

		// The close chain runs only after the canvas has been initialised; otherwise the close is
		// allowed.
		if (isStarted())
			rc = onCloseExt(o);
		return rc;
	}

	public final void toFront(GPanel p) {
		Panel pmain = getPanel();
		Panel psub = p.getPanel();
		try {
			// Adding at index 0 moves the sub-panel to the front of the canvas's component order,
			// where AWT paints it on top.
			pmain.add(psub, 0);
			psub.repaint();
		} catch (Exception e) {
		}
	}

	public final boolean showPanel(GPanel p, boolean b) {
		Panel pmain = getPanel();
		Panel psub = p.getPanel();

		if (b) {
			// to show the pan-canvas
			boolean addit = true;
			try {
				// getComponent(0) throws on an empty container; the catch leaves addit true, so
				// the sub-panel is added in that case.
				if (pmain.getComponent(0) == psub)
					addit = false;
			} catch (ArrayIndexOutOfBoundsException e) {
			}

			if (addit)
				pmain.add(psub, 0);
			psub.setBounds(p.x, p.y, p.cx, p.cy);
		}

		p.setTabable(b);
		p.setVisible(b);
		p.setEnabled(b);

		// Showing runs the open chain for the sub-panel and returns keyboard focus to the input
		// field; if nothing has focus yet, the sub-panel takes it without saving.
		if (b) {
			p.onOpenExt();
			input_.requestFocus();
		}					
		
		if (b && focusItem_ == null)
			setCursor(p, false);
		
		return true;
	}

	public void setVisible(boolean v) {
		super.setVisible(v);
		// A nested, non-pop-up panel whose layout counter lags its parent's is laid out again
		// against the parent's current and original sizes before it becomes visible.
		if (v && !isPop() && thePan_ != null && thePan_.layoutCount_ != layoutCount_) {
			layoutItem(thePan_.cx, thePan_.cy, thePan_.orig_.width, thePan_.orig_.height);
		}
		try {
			thePanCanvas_.setVisible(v);
			// Hiding also drops focus, which saves the focused value; exceptions from the canvas
			// are ignored.
			if (!v)
				setFocus(false);
		} catch (Exception e) {
		}
	}

	public final void repaint() {
		thePanCanvas_.repaint();
	}

	public final void repaint(int x, int y, int cx, int cy) {
		thePanCanvas_.repaint(x, y, cx, cy);
	}

	public final Graphics getGraphicsSpace() {
		return thePanCanvas_.getGraphicsSpace();
	}

	public final void setCaptureKeys(boolean b) {
		fCapture_ = b;
	}

	public final void showTipText(String s) {
		// Empty text shows nothing; the tip is drawn at the shared pointer position in blue in the
		// classic UI and in the tip colour otherwise.
		if (s.length() > 0)
			G.displayFly(thePanCanvas_, mouseCurrent_.x, mouseCurrent_.y, 0,
					10, s, G.isUI(G.UI_CLASSIC) ? Color.blue.darker()
							: G.COLOR_TIP_TEXT, false, true);
	}

	public final void mouseCheck() {
		// If the pointer has not moved since the previous check, the tipster is asked for a tip at
		// that point and the tip timer stops; otherwise the new position is recorded for the next
		// comparison.
		if (mouseLast_.equals(mouseCurrent_)) {
			if (theTipster_ != null)
				theTipster_.checkForTip(this, mouseCurrent_);
			G.startTip(false);
		} else {
			mouseLast_.setLocation(mouseCurrent_);
		}
	}

	public final void setBounds(int x, int y, int cx, int cy) {
		thePanCanvas_.setBounds(x, y, cx, cy);
		super.setBounds(x, y, cx, cy);
	}

	protected final void setLocation(int x, int y) {
		thePanCanvas_.setLocation(x, y);
		super.setLocation(x, y);
	}

	// item info methods
	public final void setCursor(GXItem it) {
		// While saveValue runs a change handler, this flag makes cursor requests from the handler
		// do nothing, so focus cannot move in the middle of a save.
		if (blocksc_)
			return;
		setCursor(it, false);
	}

	public final void setItems(GVector v) {
		// Swaps the whole item list: old items are hidden and unfocused, new items are unfocused
		// and shown, and the current focus item survives only if it is also in the new list.
		if (this.focusItem_ != null)
			focusItem_.hideControls();
		setPeersVisible(false);
		GVector vv = items_;
		int count = vv.size();
		for (int i = count - 1; i >= 0; i--)
			((GXItem) vv.elementAt(i)).gotFocus_ = false;

		vv = v;
		items_ = v;
		count = itemsCount_ = v.size();
		for (int i = count - 1; i >= 0; i--)
			((GXItem) vv.elementAt(i)).gotFocus_ = false;

		setPeersVisible(true);
		if (this.focusItem_ != null) {
			int i = v.indexOf(this.focusItem_);
			if (i == -1)
				this.focusItem_ = null;
			else
				focusItem_.gotFocus_ = true;
		}
	}

	public final GVector getItems() {
		return items_;
	}

	public final int findItem(GXItem it) {
		return items_.indexOf(it);
	}

	public boolean sortList(GVector v, int index, boolean fAsc) {
		GUtil.sortList(v, fAsc, index);
		return true;
	}

	public boolean sortList(GList lst, GVector v, int index, boolean fAsc) {
		return sortList(v, index, fAsc);
	}

	public Color[] getListColor(String[] text) {
		return null;
	}

	public final void setPrompt(boolean b) {
		prompt_ = b ? 1 : 0;
	}

	// internal methods used by items
	public final boolean isTabable() {
		// A panel counts as tabable only if the base check passes and at least one child is
		// tabable and accepts the Tab key.
		boolean rc = super.isTabable();
		if (rc) {
			int count = itemsCount_;
			GVector vv = items_;
			for (int i = count - 1; i >= 0; i--) {
				GXItem it = (GXItem) vv.elementAt(i);
				if (it.isTabable() && it.isTabKeyAllowed(true))
					return true;
			}
			rc = false;
		}
		return rc;
	}

	public final Point getLocation() {
		try {
			return thePanCanvas_.getLocation();
		} catch (Exception e) {
			return new Point(0, 0);
		}
	}

	public final void setTitle(String s) {
		Window w = G.getWindow(thePanCanvas_);
		// Any window that is not a Dialog is cast to Frame.
		if (w instanceof Dialog)
			((Dialog) w).setTitle(s);
		else
			((Frame) w).setTitle(s);
	}

	protected final void formatFocusEntry() {
		if (focusItem_ != null)
			focusItem_.formatEntry(fm);
	}

	protected final boolean getPrompt() {
		if (prompt_ != -1)
			return prompt_ == 1;
		return GUtil.getPrompt();
	}

	protected final KeyListener getKeyListener() {
		return myKeyListener;
	}

	protected final MouseListener getMouseListener() {
		return myMouseListener;
	}

	protected final MouseMotionListener getMouseMotionListener() {
		return myMouseMotionListener;
	}

	public GXTipster getTipster() {
		// Created lazily, so tip methods can call getTipster() before use and need no null check.
		if (theTipster_ == null)
			theTipster_ = new GXTipster();
		return theTipster_;
	}

	protected final void addTip(int x, int y, int cx, int cy, int msg) {
		addTip(x, y, cx, cy, msg, null);
	}

	protected final void addTip(GXItem it, int x, int y, int cx, int cy, Object o) {
		getTipster();
		theTipster_.addTip(it, x, y, cx, cy, o);
	}

	protected final void addTip(int x, int y, int cx, int cy, int msg, Object o) {
		getTipster();
		theTipster_.addTip(x, y, cx, cy, msg, o);
	}

	protected final void removeTip(Rectangle target) {
		if (theTipster_ == null)
			return;
		theTipster_.remove(target);
	}

	public final GXPanelCanvas getPanel() {
		return thePanCanvas_;
	}

	public Panel getTopPanel() {
		// Climbs through parent panels while the current one is a child, and returns the canvas of
		// the root panel.
		GPanel op = this;
		while (op.isChild())
			op = op.getGPanel();
		return op.getPanel();
	}

	protected final boolean isChild() {
		return fIsChild_;
	}

	// * * * * * * * * * * * * * *//
	// * P R I V A T E * *//
	// * * * * * * * * * * * * * *//

	/* no error checking */
	private final void itemPaint(Graphics g, GXItem i) {
		if (!i.isVisible())
			return;
		// An item draws as focused only when this panel holds focus and the item is its focus
		// item.
		i.drawIt(g, gotFocus_ && i == this.focusItem_);
	}

	public void setCursorFirst() {
		firstTab();
		moveCursor();
	}

	private final void firstTab() {
		// Index -1 makes the forward search start at item 0.
		cursorIndex_ = -1;
		focusItem_ = null;
		nextTab(true, false, true);
	}

	private final void lastTab() {
		// Index itemsCount_ makes the backward search start at the last item.
		cursorIndex_ = itemsCount_;
		focusItem_ = null;
		nextTab(false, false, true);
	}

	// default calls
	protected boolean onOpenP() {
		// close() calls made from inside onOpen are ignored for its duration.
		blockClose_ = true;
		boolean b = onOpen();
		blockClose_ = false;
		return b;
	}

	protected final boolean onOpenExt() {
		// Child panels whose open time is older than ts, and which are initialised and visible,
		// are opened recursively from the last index down; any false result aborts the chain and
		// is returned.
		long ts = openTS_ = System.currentTimeMillis();
		if (focusItem_ != null)
			focusItem_.gotFocus_ = true;
		if (false == onOpenP())
			return false;
		repaint();
		// by order of add
		for (int i = itemsCount_ - 1; i >= 0; i--) {
			Object o = items_.elementAt(i);
			// chain panels
			if (o instanceof GPanel) {
				GPanel pan = (GPanel) o;
				if (pan.fInit_ && pan.openTS_ < ts && pan.visible_) {
					if (!pan.onOpenExt())
						return false;
				}
			}
		}
		return true;
	}

	protected final boolean onCloseExt(Object o) {
		// Releases focus, saves the value, closes visible child panels from the last index down,
		// and then asks this panel's onClose; the first refusal stops the chain and returns false.
		boolean rc = true;
		if (focusItem_ != null)
			rc = focusItem_.setFocus(false);
		if (rc) {
			if (!saveValue())
				rc = false;
			if (rc) {
				for (int i = itemsCount_ - 1; i >= 0; i--) {
					GXItem it = (GXItem) items_.elementAt(i);
					// chain panels
					if (it instanceof GPanel && it.isVisible()) {
						if (false == ((GPanel) it).onCloseExt(o))
							return false;
					}
				}
			}
			if (rc && false == onClose(o))
				rc = false;
		}
		return rc;
	}

	public final void moveCursor() {
		// no input focusItem_
		if (focusItem_ == null) {
			// With no focus item the floating field is hidden, since nothing is being edited.
			input_.setVisible(false);
			return;
		}
		// this panel has lost focus
		if (!gotFocus_)
			return;
		GXItem it = focusItem_;

		if (!it.isTabable())
			return;

		if (fAddComponents_) {
			thePanCanvas_.add(input_);
			// The list is added at index 0 so it is painted above the other canvas components.
			thePanCanvas_.add(list_.getList(), 0);
			fAddComponents_ = false;
		}

		// The order matters: the item leaves its old cursor state, formats the entry with the
		// panel's metrics, its panel becomes the panel that G records as focused, and then the
		// cursor is restored.
		it.moveCursorExit();
		// remainder
		it.formatEntry(fm);
		G.setPanelFocus(it.getGPanel());

		it.resetCursorExit();
	}

	protected final void moveCursorExit() {
		try {
			focusItem_.moveCursorExit();
		} catch (Exception e) {
		}
	}

	protected final void formatEntry(FontMetrics fm) {
		try {
			focusItem_.formatEntry(fm);
		} catch (Exception e) {
		}
	}

	protected final void resetCursorExit() {
		try {
			focusItem_.resetCursorExit();
			// Items that are not panels make this panel the one G records as focused; a nested
			// panel makes that call for its own focus item itself.
			if (!(focusItem_ instanceof GPanel))
				G.setPanelFocus(this);
		} catch (Exception e) {
		}
	}

	protected final void resetCursor(GXItem it) {
		// Only acts when this panel has focus and the canvas reports that it holds input focus.
		if (it == null || !gotFocus_)
			return;
		if (!thePanCanvas_.gotFocus(null, null))
			return;
		it.resetCursorExit();
	}

	private final boolean isSaveType(int type) {
		boolean rc = false;
		// Only these item type codes go through validation and change messages in saveValue; type
		// 9, a nested panel, recurses instead.
		switch (type) {
		case 0:
		case 1:
		case 2:
		case 100:
		case 101:
		case 102:
		case 103:
		case 110:
			rc = true;
			break;
		default:
			rc = false;
			break;
		}
		return rc;
	}

	protected boolean saveValue() {
		return saveValue(null);
	}

	/**
	 * The optional argument overrides the old value reported to onChange. setTextChk returns an
	 * error message or null; an error is shown and focus stays on the item. If the item has a
	 * message, onChange receives the message, the new data, the old value and the item object, and
	 * its result becomes the return value.
	 */
	protected boolean saveValue(Object o) {
		boolean rc=true;

		if (focusItem_ != null) {
			GXItem it = focusItem_;
			if (isSaveType(it.type_)) {
				String value = it.getValue();
				Object old = (o == null) ? it.getDataAsObject() : o;
				String s;
				if ((s = it.setTextChk(value)) != null) {
					error(it, s);
					return false;
				} else if (it.msg_ != -1) {
					blocksc_ = true;
					o = it.getObject();
					rc = onChange(it.msg_, it.getDataAsObject(), old, o);
					blocksc_ = false;
				}
			} else if (it.type_ == 9) {
				rc = ((GPanel) it).saveValue();
			}
		}
		return rc;
	}

	public void sizeTo(int cx, int cy) {
		thePanCanvas_.setBounds(x, y, cx, cy);
		super.sizeTo(cx, cy);
	}

	protected void drawItEx(final Graphics gg, boolean fFocus) {
		if (thePanCanvas_ == null)
			return;
		Graphics g;
		// A root panel paints into the Graphics it is given; a nested panel paints through its own
		// canvas graphics instead.
		if (!fIsChild_)
			g = gg;
		else
			g = thePanCanvas_.getGraphicsSpace();
		g.setFont(G.DEFAULT_FONT);

		// set background
		if (backColor_ == null)
			backColor_ = thePanCanvas_.getBackground();
		if (backColor_ != null) {
			g.setColor(backColor_);
			Dimension d = thePanCanvas_.getSize();
			g.fillRect(0, 0, d.width, d.height);
		}
		// enhance look
		if (colorBorder_ != null) {
			g.setColor(colorBorder_);
			Dimension d = thePanCanvas_.getSize();
			g.drawRect(0, 0, d.width - 1, d.height - 1);
		}
		// chop any long labels
		checkLabels();
		// paint items
		paintAllItems(g, fFocus);

		// ensure focus item is valid.
		if (focusItem_ != null && !focusItem_.isTabable()) {
			firstTab();
			moveCursor();
		} else {
			if (!fInit_) {
				moveCursor();
			} else {
				resetCursor(focusItem_);
			}
		}
		fInit_ = true;
	}

	private final void paintAllItems(Graphics g, boolean fFocus) {
		GUtil.checkTime();
		// On the first paint of a root panel, or of a child painted with focus, the first tab item
		// is chosen if nothing has focus yet.
		if (!fInit_ && (!fIsChild_ || fFocus)) {
			if (cursorIndex_ == -1) {
				firstTab();
			}
		}
		int count = itemsCount_;
		// One Rectangle is reused for every item to avoid an allocation per item.
		Rectangle r = new Rectangle(); // is uninitialized
		Rectangle clip = thePanCanvas_.clipRect_;
		boolean ie = GUtil.ie;
		// Nothing is painted until the canvas has recorded a clip area.
		if (clip == null)
			return;
		for (int i = 0; i < count; i++) {
			GXItem it = (GXItem) items_.elementAt(i);
			if (it != null && it.visible_) {
				it.getRectangle(r);
				// Under the GUtil.ie flag, every visible item paints regardless of the clip;
				// otherwise only items that intersect it paint.
				if (ie || r.intersects(clip))
					itemPaint(g, it);
			}
		}
	}

	// base setFocus
	protected final void superSetFocus(boolean b) {
		super.setFocus(b);
	}

	/**
	 * Records the new focus and, except for panels with type code 100 or 110, reconciles with the
	 * panel that G records as focused. If that panel is this panel or one of its ancestors, the
	 * parent chain is updated upward: each parent unfocuses its other item and recursively makes
	 * this panel its focus item. An unrelated panel simply loses focus. The item gets focus last.
	 */
	private final void setFocusItem(int index, GXItem it) {
		if (cursorIndex_ != index || focusItem_ != it) {
			cursorIndex_ = index;
			focusItem_ = it;
		}
		if ((it.type_ != 100 && it.type_ != 110) || false == (it instanceof GPanel)) {
			GPanel p = G.getPanelFocus();
			superSetFocus(true);
			if (p != null && p != this) {
				boolean b1 = isFamily(p);
				boolean b2 = p.isFamily(this);
				if (b1 || b2) {
					if (b1) {
						p = this.getGPanel();
						if (p != null) {
							int ii = p.findItem(this);
							if (ii != -1) {
								if (p.focusItem_ != null
										&& p.focusItem_ != this)
									p.focusItem_.setFocus(false);
								p.setFocusItem(ii, this);
							}
						}
					}
				} else
					p.setFocus(false);
			}
		}
		it.setFocus(true);
	}

	/**
	 * True when p is this panel or any ancestor reached through getGPanel.
	 */
	private final boolean isFamily(GPanel p) {
		if (this == p)
			return true;
		GPanel op = getGPanel();
		while (op != null) {
			if (op == p)
				return true;
			op = op.getGPanel();
		}
		return false;
	}

	private final int tempKeyPressed(KeyEvent e) {
		int rc = 0;
		// An unfocused child hands the key to its parent, so keys reach the panel that actually
		// holds focus.
		if (this.fIsChild_ && !gotFocus_)
			return getGPanel().tempKeyPressed(e);
		if (false == tempsendKeyEvent(e)) {
			rc = GPanel_KeyPress(e);
			if (rc == 1)
				e.consume();
		}
		return rc;
	}

	private final boolean tempsendKeyEvent(KeyEvent e) {
		// Unlike the listener's sendKeyEvent, an active tracking object here stops the focus item
		// from seeing the key at all.
		boolean b = false;
		if (G.trackingObject_ != null)
			b = G.trackingObject_.handleKeyEvent(e);
		else {
			if (focusItem_ != null)
				b = focusItem_.handleKeyEvent(e);
		}
		if (b)
			e.consume();
		return b;
	}

	/**
	 * Climbs parents until it finds a panel with capture on, which then handles the key through
	 * its focus item.
	 */
	private final boolean handleCapture(KeyEvent e) {
		boolean rc = false;
		if (fCapture_)
			return handleKeyEvent(e);
		if (fIsChild_)
			return thePan_.handleCapture(e);
		return rc;
	}

	public boolean handleKeyEvent(KeyEvent e) {
		boolean rc = false;
		if (focusItem_ != null) {
			rc = focusItem_.handleKeyEvent(e);
		}
		return rc;
	}
	
	public void setMousePos(int xx, int yy) {
		// A move that directly follows mouseEntered is skipped once, so the entry point does not
		// restart the tip timer.
		if (!fBlockMouseMove_) {
			G.startTip(true);
			mouseCurrent_.setLocation(xx, yy);
		} else
			fBlockMouseMove_ = false;
	}

	protected boolean processCapture(KeyEvent e) {
		boolean rc = false;
		// Capture applies only when no tracking object is active, and only for panels that capture
		// or are nested.
		if (G.trackingObject_== null  && (fCapture_ || fIsChild_))
			rc = handleCapture(e);
		return rc;
	}

	// * * * * * * * * * * * * *//
	// * A D A P T E R S *//
	// * * * * * * * * * * * * *//

	static class MyKeyListener extends KeyAdapter {
		private final GPanel owner;
		
		MyKeyListener(GPanel owner) {
			this.owner=owner;			
		}

		/**
		 * Keys are handled in this order: function keys, a nested focused panel, capture,
		 * redirection of an unfocused child to its parent, the focus item, and finally the panel's
		 * own Tab, Enter and Escape handling.
		 */
		public void keyPressed(KeyEvent e) {	
			G.event_ = e;
			owner.lastE_ = e;
			if (e.isConsumed())
				return;

			int keyChar = e.getKeyCode();

			// VK_F1 to VK_F12 are consecutive codes, so F5 gives 1 + (VK_F5 - VK_F1) = 5; the
			// focused panel's onKey returning true ends handling.
			if (keyChar >= KeyEvent.VK_F1 && keyChar <= KeyEvent.VK_F12)
				if (G.getPanelFocus().onKey(1 + (keyChar - KeyEvent.VK_F1)))
					return;

			if (owner.focusItem_ instanceof GPanel) {
				((GPanel) owner.focusItem_).getKeyListener().keyPressed(e);
				return;
			}

			if (owner.processCapture(e))
				return;

			// Synthetic events built here with a zero timestamp are never redirected to the
			// parent.
			if (e.getWhen() != 0 && owner.fIsChild_ && !owner.gotFocus_) {
				owner.getGPanel().tempKeyPressed(e);
				return;
			}

			if (false == sendKeyEvent(e)) {
				int rc = owner.GPanel_KeyPress(e);
				if (rc == 1)
					e.consume();
				// A result of 2 means tabbing found nothing inside a nested canvas, so this panel
				// takes focus itself.
				if (rc == 2) // set focus for parent
					owner.setFocus(true);
			}
		}

		public void keyTyped(KeyEvent e) {
			G.event_ = e;
			int keyChar = e.getKeyChar();

			// Enter and Escape are ignored on key-typed, since GPanel_KeyPress acts on them when
			// they are pressed.
			if (keyChar == KeyEvent.VK_ENTER  || keyChar ==  KeyEvent.VK_ESCAPE) {				
				return;
			}

			if (false == sendKeyEvent(e))
				if (1 == owner.GPanel_KeyPress(e))
					e.consume();			
		}

		public final boolean sendKeyEvent(KeyEvent e) {
			boolean b = false;
			// The tracking object gets the first chance; if it does not handle the key, the focus
			// item gets it, and a handled key is consumed.
			if (G.trackingObject_ != null)
				b = G.trackingObject_.handleKeyEvent(e);
			if (!b && owner.focusItem_ != null)
				b = owner.focusItem_.handleKeyEvent(e);
			if (b)
				e.consume();
			return b;
		}
	}

	protected final GXItem getPanelGXItem() {
		return this;
	}

	static class MyMouseListener extends MouseAdapter {
		private final GPanel owner;
		
		MyMouseListener(GPanel owner) {
			this.owner=owner;
		}

		public void mouseExited(MouseEvent e) {
			G.event_ = e;
			G.startTip(false);
		}

		public void mouseEntered(MouseEvent e) {
			G.event_ = e;
			Component o = (Component) e.getSource();
			// Climbs to the nearest panel canvas so tips follow the panel under the pointer, even
			// when entry happens over a child component.
			while (o != null && !(o instanceof GXPanelCanvas))
				o = o.getParent();
			if (o != null && o instanceof GXPanelCanvas)
				G.setTipWatcher(((GXPanelCanvas) o).control_);
			owner.fBlockMouseMove_ = true;
		}

		public void mousePressed(MouseEvent e) {
			G.event_ = e;
			owner.lastE_ = e;
			if (G.getBlockMouse())
				return;
			// The static guard drops presses that arrive while another press is still being
			// processed by any panel.
			if (blockPress_)
				return;
			blockPress_ = true;
			Component o = (Component) e.getSource();
			while (false == o instanceof GXPanelCanvas)
				o = o.getParent();
			GPanel op = ((GXPanelCanvas) o).control_;
			// A click inside an unfocused child panel first ends a tracking object that belongs
			// elsewhere, unfocuses the parent and its focus item, and records this panel as the
			// parent's focus. The child's own focus is then cleared and regained with fMouseEvent_
			// set, so it does not jump to its first or last tab item.
			if (op.fIsChild_ && !op.gotFocus_) {
				GPanel opp = op.getGPanel();
				// remove focus item of others
				if (G.trackingObject_ != null) {
					if (G.trackingObject_ != opp.focusItem_) {
						G.trackingObject_.setVisibleTr(false);
						G.setTracking(false, null);
					}
				}
				opp.setFocus(false);
				if (opp.focusItem_ != null)
					opp.focusItem_.setFocus(false);
				opp.setCursorIndex(owner.getPanelGXItem());

				op.fMouseEvent_ = true;
				if (op.focusItem_ != null) {
					op.focusItem_ = null;
					op.cursorIndex_ = -1;
				}
				// this could have changed
				op.setFocus(true);
				op.fMouseEvent_ = false;
			}
			G.setFlyOff();
			G.startTip(false);
			owner.GPanel_Mouse(e, true);
			blockPress_ = false;
		}

		public void mouseReleased(MouseEvent e) {
			G.event_ = e;
			if (G.getBlockMouse())
				return;
			owner.GPanel_Mouse(e, false);
		}
	}
	
	

	static class MyMouseMotionListener extends MouseMotionAdapter {
		private final GPanel owner;
		
		MyMouseMotionListener(GPanel owner) {
			this.owner=owner;
		}

		public void mouseDragged(MouseEvent e) {
			G.event_ = e;
			// Dragging cancels any fly-over tip and goes to the tracking object if there is one,
			// otherwise to the focus item.
			G.setFlyOff(true);
			G.startTip(false);
			if (G.trackingObject_ != null)
				G.trackingObject_.handleMouseDragged(e);
			else if (owner.focusItem_ != null)
				owner.focusItem_.handleMouseDragged(e);
		}
		
		public void mouseMoved(MouseEvent e) {
			int i;
			G.event_ = e;
			G.mouseMoved(owner.getPanel().control_, e);

			if (owner.getTipster().onMove())
				G.setFlyOff(true);

			if (G.trackingObject_ != null)
				G.trackingObject_.handleMouseEvent(this, e);

			Component c = (Component) e.getSource();
			boolean fIsPanel = (c == owner.getPanel());
			// Coordinates from a child component are shifted by its location so they are relative
			// to the panel canvas; only moves that come from the canvas itself update the shared
			// pointer position.
			if (!fIsPanel)
				e.translatePoint(c.getLocation().x, c.getLocation().y);

			// to get the actual xx,and yy
			int xx = e.getX();
			int yy = e.getY();

			if (fIsPanel)
				owner.setMousePos(xx, yy);

			i = owner.itemLocate(xx, yy);
			GXItem it = null;
			boolean b = true;
			if (i >= 0) {
				it = (GXItem) owner.items_.elementAt(i);
				if (it instanceof GXBaseInput) {
					// Pointing at an entry of type 0, 2 or 101 makes it the text watcher.
					switch (it.type_) {
					case 0:
					case 2:
					case 101:
						G.setTextWatcher((GXBaseEntry) it);
						break;
					}
					int curType = it.getCursor(xx, yy);
					// The cursor shape is cached in curCursorType_, so the canvas cursor changes
					// only when the shape differs.
					if (owner.curCursorType_ != curType) {
						owner.getPanel().setCursor(
								Cursor.getPredefinedCursor(curType));
						owner.curCursorType_ = curType;
					}
					b = false;
				}
				// tabs and lists handle their own mouse moves
				if (it instanceof GTabs || it instanceof GList) {
					it.handleMouseEvent(this, e);
				}
			}
			G.checkMove(it);
			// When the pointer is not over an input item, the default cursor is restored once.
			if (b && owner.curCursorType_ != 0) {
				owner.getPanel().setCursor(Cursor.getDefaultCursor());
				owner.curCursorType_ = 0;
			}
		}
	}
	
	

	// item located from a pnt withing panel. has to be VISIBLE (for scrolling,
	// etc)
	private int itemLocate(int x, int y) {
		for (int i = itemsCount_ - 1; i >= 0; i--) {
			GXItem it = (GXItem) items_.elementAt(i);
			if (it.contains(x, y))
				return i;
		}
		return -1;
	}

	protected void handlePop(MouseEvent e) {
		GXPopInt ip = (GXPopInt) e.getSource();
		try {
			GPanel pp = (GPanel) ip.getControl(); // cast error
			int xx = e.getX();
			int yy = e.getY();
			Component c = ip.getNative();
			if (c != thePanCanvas_) {
				Point p = c.getLocation();
				e.translatePoint(p.x, p.y);
			}
			// The point is located in the panel that owns the pop-up source; a miss falls back to
			// that panel itself, so the panel's own menu can show.
			int i = pp.itemLocate(e.getX(), e.getY());
			GXItem it;
			if (i < 0)
				it = pp;
			else
				it = (GXItem) pp.items_.elementAt(i);

			if (it.thePop_ != null) {
				// The change handler hears of the menu first, with the click point relative to the
				// item; the menu is then shown on a new thread.
				pp.onChange(it.thePopMsg_, "", "", new Point(xx - it.x, yy-it.y));
				Thread t = new Thread(new GXPostMenu(it.thePop_, e.getComponent(), xx, yy));
				t.start();
			}
		} catch (ClassCastException e1) {
			// should not occur
		}
		e.consume();
	}

	// returns ok
	protected final boolean GPanel_Mouse(MouseEvent event, boolean down) {
		// Pop-up triggers from pop-up-capable sources open menus; meta (right) button events are
		// consumed; zero-timestamp synthetic events are ignored.
		if (event.isPopupTrigger() && event.getSource() instanceof GXPopInt) {
			handlePop(event);
			return true;
		}

		if (event.isMetaDown()) {
			event.consume();
			return true;
		}

		if (event.getWhen() == 0)
			return true;

		Component c = (Component) event.getSource();

		Panel pc = thePanCanvas_;
		int x = event.getX();
		int y = event.getY();
		boolean tran = false;
		if (c != pc) {
			if (c instanceof GXCoreList) {
				return true;
			}
			// Walks up through nested panel canvases, adding each one's offset until this panel's
			// canvas is reached; a source that is not a canvas instead gets the offset of the
			// component where the walk stopped.
			while (c != pc) {
				if (!(c instanceof GXPanelCanvas))
					break;
				event.translatePoint(c.getLocation().x, c.getLocation().y);
				tran = true;
				c = c.getParent();
				if (c == null)
					return false;
			}
			if (tran) {
				x = event.getX();
				y = event.getY();
			} else {
				x += c.getLocation().x;
				y += c.getLocation().y;
			}
		}

		// A tracking object, or failing that the focus item, gets the event first, so drags and
		// edits in progress keep priority over hit testing.
		if (G.trackingObject_ != null) {
			if (G.trackingObject_.handleMouseEvent(this, event))
				return true;
		} else if (focusItem_ != null && true == focusItem_.handleMouseEvent(this, event))
			return true;

		int i = itemLocate(x, y);
		if (i < 0)
			return false;

		GXItem it = (GXItem) items_.elementAt(i);
		
		// Message 50001 with "D" or "U" lets the change handler veto the click before the item
		// sees it.
		if (false == onChange(50001, down ? "D" : "U", "", it))
			return true;

		if (!it.visible_ || !it.enable_ || it.isProtected())
			return true;

		boolean rc = it.handleMouseEvent(this, event);

		if(!rc) {
			if(!down) {
				// A release over a non-entry item that carries a message, and that received the
				// matching press, fires the item's message as a click.
				if(it.msg_!=-1 && !(it instanceof GXBaseEntry)) {					
					if(it==itemLastDown_)
						onChange(it.msg_,null,null,it.getObject());
				}				
			}
		}

		if (down) {
			itemLastDown_ = it;
			int r = moveFocus(it, i);
			if (r != -1)
				return (r == 1 ? true : false);
		}
		if (!(event.getSource() instanceof GXTextArea))
			event.consume();
		return true;
	}

	// returns -1 to go on, otherwise 1 (true) or 0 (false) for the caller
	protected int moveFocus(GXItem it, int i) {
		boolean ok = saveValue();
		// a tab all click
		if (!it.isTabClick()) {
			resetCursor(focusItem_);
			return 1;
		} else if (!it.isTabable())
			return 0;
		// move only on ok
		mti_ = it;
		if (ok) {
			if (this.focusItem_ != it && focusItem_ != null)
				ok = focusItem_.setFocus(false);
			if (ok) {
				setFocusItem(i, it);
				moveCursor();
			}
		}
		mti_ = null;
		// A failed save or refused unfocus ends any tracking on the item, blocks the mouse and
		// beeps, leaving focus where it was.
		if (!ok) {
			if (G.trackingObject_ == it)
				G.setTracking(false, null);
			G.setBlockMouse(true);
			GUtil.beep();
			// reset current focus
			resetCursor(focusItem_);
			return 1;
		}
		return -1;
	}

	/**
	 * Moves focus to a tabable item, optionally saving the old value; a failed save or refused
	 * unfocus returns false and leaves focus in place. Moving to a panel sets a forward tab
	 * direction, so that panel starts at its first item.
	 */
	protected final boolean setCursor(GXItem it, boolean save) {
		if (!it.isTabable())
			return false;
		boolean fDo = false;
		if (it != focusItem_ || !gotFocus_) {
			fDo = true;
			if (focusItem_ != null) {
				if (save && !saveValue())
					return false;
				if (!focusItem_.setFocus(false))
					return false;
			}
		}
		if (fDo) {
			if (it instanceof GPanel)
				setTabDirection(true);
			setFocusItem(items_.indexOf(it), it);
		}
		moveCursor();
		return true;
	}

	/**
	 * Moves focus without saving the old value; the item must be in this panel and the current
	 * focus must agree to let go.
	 */
	protected final void switchFocus(GXItem it) {
		int i = items_.indexOf(it);
		if (i >= 0 && (focusItem_ == null || focusItem_.setFocus(false))) {
			setFocusItem(i, it);
			moveCursor();
		}
	}

	protected final void setPeersVisible(boolean v) {
		int count = itemsCount_;
		for (int i = 0; i < count; i++) {
			GXItem it = (GXItem) items_.elementAt(i);
			// Peers are shown only for items that are themselves visible, so hidden items stay
			// hidden when v is true.
			it.setPeerVisible((v && it.isVisible()));
		}
	}

	// * * * * * * * * * //
	// * K E Y B O A R D *//
	// * * * * * * * * * //

	private final boolean getTabOnEnter() {
		if (fTabOnEnter_ != -1)
			return fTabOnEnter_ == 1;
		return GUtil.getTabOnEnter();
	}

	protected final void normalTab(boolean fForward) {
		if (getTabOnEnter()) {
			// Builds a zero-timestamp Tab event, with Shift for backward, and runs it through
			// processTab, but only when tab-on-enter is active.
			KeyEvent e = new KeyEvent(getPanel(), KeyEvent.KEY_PRESSED, 0,
					fForward ? 0 : KeyEvent.SHIFT_MASK, KeyEvent.VK_TAB);
			processTab(e);
		}
	}

	protected final int processTab(KeyEvent event) {
		int rc = 0;
		boolean fForward = (event.getModifiers() & KeyEvent.SHIFT_MASK) == 0;
		// Message 50000 with "F" or "B" lets the handler veto the tab; a veto consumes the key.
		if (false == onChange(50000, fForward ? "F" : "B", "",
				getObject()))
			return 1;
		// A dry run first: nextTab with fReal false only reports whether a target exists.
		int code = nextTab(fForward, false, false);
		switch (code) {
		case 0: // not found
			Container ct = ((Component) event.getSource()).getParent();
			rc = 1; // all items are NOT tabable
			// When nothing is tabable and the key came from a nested canvas belonging to another
			// panel, 2 tells the listener to give this panel focus.
			if (ct instanceof GXPanelCanvas) {
				if (((GXPanelCanvas) ct).control_ != this)
					rc = 2;
			}
			break;
		case 1: // tabable
			if (saveValue()) {
				nextTab(fForward, true, true);
				moveCursor();
			}
			rc = 1;
			break;
		case 2:
			// A child that has run out of items saves, drops focus, resets to its first or last
			// item for the next visit, and re-sends the key to its parent so the parent tabs
			// onward and keeps focus.
			if (saveValue()) {
				setFocus(false);
				if (fForward)
					firstTab();
				else
					lastTab();
				rc = thePan_.tempKeyPressed(event);
				thePan_.superSetFocus(true);
			}
			break;
		}
		return rc;
	}

	// * ONLY on key pressed
	protected final int GPanel_KeyPress(KeyEvent event) {
		int rc = 0; // 1 means CONSUME

		// The full key char is compared with the VK codes.
		int keyChar = event.getKeyChar();
		
		// Typed Tab and Enter are dropped because the pressed event already handled them.
		if ((keyChar == KeyEvent.VK_TAB
				|| keyChar == KeyEvent.VK_ENTER) 
				&& event.getID() == KeyEvent.KEY_TYPED)
			return rc;

		// internal testfield change

		if (fFieldSkip_) {
			keyChar = KeyEvent.VK_TAB;
			fFieldSkip_ = false;
		}

		switch (keyChar) {
		case KeyEvent.VK_TAB:
			rc = processTab(event);
			break;
		case KeyEvent.VK_ENTER:
			// Enter does nothing for synthetic events or in tab-on-enter mode; otherwise it
			// triggers the default object.
			if (event.getWhen() == 0 || getTabOnEnter())
				return rc;
			signalDefault();
			return rc;
		case KeyEvent.VK_ESCAPE: {
			Window w = G.getWindow(thePanCanvas_);
			// Escape closes only dialogs, and only while popclose_ is set, with CANCEL as the
			// answer.
			if (w instanceof Dialog && popclose_)
				close(CANCEL);
		}
			break;
		}
		return rc;
	}

	private void signalDefault() {
		if (defaultObj_ != null) {
			GXItem itm = defaultObj_;
			// A focused button other than the default takes precedence; focus must let go before
			// the message fires, and a disabled target or one without a message fires nothing. A
			// panel with no default defers to its parent.
			if (focusItem_ instanceof GButton && focusItem_ != defaultObj_)
				itm = focusItem_;

			int msg = itm.msg_;
			if (itm != focusItem_ && focusItem_ != null && !focusItem_.setFocus(false))
				return;

			if (msg != -1 && itm.isEnabled())
				onChange(msg, "", "", itm.getObject());
		} else {
			if (isChild())
				getGPanel().signalDefault();
		}
	}

	protected final void setDefaultObject(GXItem it) {
		defaultObj_ = it;
	}

	protected final void setSkipOn() {
		fFieldSkip_ = true;
	}

	public void layoutItem(int ncx, int ncy, int ocx, int ocy) {
		// The original size is saved once, when its area is still zero, and serves as the base for
		// child layouts.
		if (orig_.width * orig_.height == 0)
			super.saveOrigSize();

		//before started, layoutCont's are the same
		if (ncx == ocx && ncy == ocy) 
			return;

		if (!isStarted())
			return;

		super.layoutItem(ncx, ncy, ocx, ocy);

		int count = itemsCount_;

		// SYNC layoutCount on not POP
		if (thePan_ != null)
			layoutCount_ = thePan_.layoutCount_;
		else
			layoutCount_ = layoutCount_ + 1;

		// Hierarchical trap
		for (int i = 0; i < count; i++) {
			GXItem it = (GXItem) items_.elementAt(i);
			// Children are laid out against this panel's new size and original size; the focus
			// item also repositions and reformats its cursor.
			it.layoutItem(cx, cy, orig_.width, orig_.height);
			if (focusItem_ == it) {
				it.moveCursorExit();
				it.formatEntry(fm);
			}
		}
	}

	/**
	 * Truncates input labels that would overlap other visible items or run off the left edge of
	 * the panel. Chops are reset first, then each labelled input is checked against the items in
	 * reverse order, and only the first overlap found is applied.
	 */
	private void checkLabels() {
		if (!isVisible())
			return;

		Rectangle r1 = new Rectangle();
		Rectangle r2 = new Rectangle();
		for (int i = items_.size() - 1; i >= 0; i--) {
			GXItem it = (GXItem) items_.elementAt(i);

			if (!it.isVisible())
				continue;

			if (!(it instanceof GXBaseInput))
				continue;

			GXBaseInput bi = (GXBaseInput) it;
			bi.setLabelChop(-1);

			if (bi.cxLabel_ <= 0)
				continue;

			bi.getRectangle(r1);

			String label = bi.getLabel();

			// A rectangle starting left of the panel keeps only the visible part: with x = -20 and
			// cxLabel_ = 80, the label may use 60 pixels.
			if (r1.x < 0) {
				chopLabel(bi, r1.x + bi.cxLabel_, label);
				bi.getRectangle(r1);
			}

			for (int j = items_.size() - 1; j >= 0; j--) {
				GXItem itj = (GXItem) items_.elementAt(j);
				if (itj == it || !itj.isVisible())
					continue;

				int type = itj.getType();
				if (type == 3 && itj.getText().length() == 0)
					continue;

				if (type == 110)
					continue;

				itj.getRectangle(r2);

				if (!r2.intersects(r1))
					continue;

				// An overlapping item that starts at or right of the input and reaches at least as
				// far right is skipped, except type 5.
				if (r2.x >= r1.x && r2.x + r2.width >= r1.x + r1.width
						&& type != 5)
					continue;

				//to handle when none showing
				if (type == 5 && r2.x + r2.width > bi.right()) {
					r2.width = 1;
					if (fm.stringWidth(label) <= bi.left() - (r2.x + r2.width))
					    continue;
				}

				int deltaX = 0;
				// Outside Java 2, combo-like controls get 22 extra pixels reserved.
				if (!G.isJava2()
						&& (itj instanceof GCombo || itj instanceof GDate
								|| itj instanceof GNumCalc
						|| itj instanceof GYesNo))
					deltaX += 22;
				chopLabel(bi, bi.left() - (r2.x + r2.width + deltaX), label);
				break;
			}
		}
	}

	private void chopLabel(GXBaseInput bi, int w, String label) {
		// A negative width is clamped to 0, which chops the label to nothing.
		w = Math.max(0, w);

		// The full label becomes the tip prefix, so the chopped text can be read as a tip; the tip
		// text is cleared if the tipster has no entry for the item.
		if (getTipster().findTipItem(bi) == -1) {
			bi.setTipText("");
		}

		bi.setTipPrefix(label);
		String s = label;
		// Drops one trailing character at a time until the text fits: a 100-pixel label in 60
		// pixels loses characters until its width is 60 or less.
		while (fm.stringWidth(s) > w) {
			s = s.substring(0, s.length() - 1);
		}

		bi.setLabelChop(s.length());
	}

	// 0=notFound 1=Found 2=GoParent
	private final int nextTab(boolean fForward, boolean fpaintOk,
			boolean fReal) {
		if (fIsChild_ && !gotFocus_)
			return 1;

		boolean fFound = false;
		GXItem it = null;
		int i = 0;

		if (!fReal)
			setTabDirection(fForward);

		if (fForward) {
			int start = cursorIndex_ + 1;
			int end = itemsCount_;
			search: for (int k = 0; k < 2; k++) {
				for (i = start; i < end; i++) {
					it = (GXItem) items_.elementAt(i);
					if (it.isTabable() && it.isTabKeyAllowed(fForward)) {
						fFound = true;
						break search;
					}
				}

				if (fIsChild_)
					return 2;
				// A root panel wraps: a forward search from cursor 3 among 5 items checks 4, then
				// 0 to 3, so a lone tabable item 1 is found.
				if (k == 0 && i == itemsCount_) {
					start = 0;
					end = cursorIndex_ + 1;
				} else
					break;
			}
		} else {
			int start = cursorIndex_ - 1;
			int end = -1;
			search: for (int k = 0; k < 2; k++) {
				for (i = start; i > end; i--) {
					it = (GXItem) items_.elementAt(i);
					if (it.isTabable() && it.isTabKeyAllowed(fForward)) {
						fFound = true;
						break search;
					}
				}

				if (fIsChild_)
					return 2;
				if (k == 0 && i == -1) {
					start = itemsCount_ - 1;
					end = cursorIndex_ - 1;
				} else
					break;
			}
		}

		// nothing tabbable
		if (!fFound)
			return 0;

		if (fReal) {
			// A real move needs the old item to release focus; a refusal beeps and returns 1 with
			// focus unchanged.
			if (fpaintOk && (this.focusItem_ != it && focusItem_ != null)) {
				if (!focusItem_.setFocus(false)) {
					GUtil.beep();
					return 1;
				}
			}
			setFocusItem(i, it);
		}

		// A child returns 1 on a dry run but 0 after a real move.
		if (fIsChild_) {
			if (!fReal)
				return 1;
			return 0;
		}

		return 1; // have to search others in THIS panel
	}

	public Point getMousePosition() {
		return mouseCurrent_;
	}

	protected void freeRes() {
		// Frees every child first, then clears references and listeners; the panel cannot be used
		// afterwards.
		thePanCanvas_ = null;
		if (items_ != null) {
			int count = items_.size();
			for (int i = 0; i < count; i++)
				((GXItem) items_.elementAt(i)).freeRes();
			items_ = null;
		}
		focusItem_ = null;
		cursorIndex_ = -1;
		list_ = null;

		defaultObj_ = null;;
		fInit_ = false;
		myKeyListener = null;
		myMouseListener = null;
		myMouseMotionListener = null;

		super.freeRes();
	}

	public String getClose() {
		return (ans_ == null) ? "" : ans_;
	}

	public void beep() {
		GUtil.beep();
	}

	public String f(double d) {
		return Double.toString(d);
	}

	public String f(int i) {
		return Integer.toString(i);
	}

	public String cl(String name) {
		return G.cl(name);
	}

	public int stringWidth(GXItem it, String str) {
		return G.getFontMetrics(it).stringWidth(str);
	}

	public void clearKey() {
		lastE_ = null;
	}

	public char getKey() {
		try {
			// lastE_ may be null or a mouse event; either case lands in the catch and returns 0.
			return ((KeyEvent) lastE_).getKeyChar();
		} catch (Exception e) {
		}
		return 0;
	}

	public void setFreeze(boolean b) {
		freeze_ = b;
	}

	public boolean getFreeze() {
		return freeze_;
	}

	public GXItem getMTI() {
		// Climbs parent panels until one is changing focus, or returns null at the root.
		if (mti_ == null) {
			if (this.thePan_!= null)
				return thePan_.getMTI();
			else
			    return null;
		} else
			return mti_;
	}

	public void setPopClose(boolean popclose) {
		popclose_ = popclose;
	}

	public void showPopMenu(GPopMenu pop, Point p) {
		// The menu is shown from a new thread at p, relative to this panel's canvas.
		Thread t = new Thread(new GXPostMenu(pop, this.getPanel(), p.x, p.y));
		t.start();
	}
}
