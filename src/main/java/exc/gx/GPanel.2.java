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

/**
GPanel is the generic panel that holds the GXItem children of a form.
It handles the layout, focus, tabbing, mouse and key routing for
its items, and can open or pop other panels and message boxes.
  */
public class GPanel extends GXItem implements GXTipInt {

	/**
	<br><i>This method is not documented for developer use.
	<br>SDK Note:  param 1 - <i>m_msg</i> the command/selection set by the sender of the message.
	 */
	public boolean onChange(int m_msg) {
		return onChange(m_msg, null, null, null);
	}

	/**
	<br><i>This method is not documented for developer use.
	 */
	public boolean onKey(int m_msg) {
		return false;
	}

	/***
	<br><i>This method is not documented for developer use.
	***/
	public boolean onOpen() {
		return true;
	}

	/***
	<br><i>This method is not documented for developer use.
	***/
	public boolean onClose(Object answer) {
		return true;
	}

	/***
	<br><i>This method is not documented for developer use.
	***/
	public void closeFrame() {
		// The delays around hiding and disposing are fixed: half a second before, one second after
		// hiding.
		GUtil.sleep(500);
		try {
			Frame f = (Frame)getTopPanel().getParent().getParent();
			f.setVisible(false);
			GUtil.sleep(1000);
			// release the icon image
			Image img = f.getIconImage();
			if (img != null)
				img.flush();
			f.dispose();
		}
		catch (Exception e) {}
	}

	/***
	<br><i>This method is not documented for developer use.
	***/
	public MenuBar getMenuBar( GXFrame frm) {
		return null;
	}

	/***
	<br><i>This method is not documented for developer use.
	***/
	public boolean getResizable() {
		return true;
	}

	/***
	Called for item events fired by items such as check boxes and list boxes.
	Override to react to them.
	@param e - ItemEvent object being fired.
	*/
	public void handleItemChanged(ItemEvent e) {
	}

	/**
	Called with the action event fired by an item such as a Button or MenuItem.
	Use <i>e.getActionCommand()</i> to tell which item fired it.
	<br><i>
	public void handleAction(ActionEvent e) {
	<br>
	 * String str = e.getActionCommand();
	<br>
	 * if( str.equals( "Save")) {
	<br>
	 * onChange( 2000, "", "", null)
	<br>
	 * }
	<br>
	}
	</i>
	<br>
	@param e - ActionEvent object being fired.
	*/
	public void handleAction( ActionEvent e) {
	}

	public static final String SYS_CHECKMARK = "\u221a"; // 8730

	public static String YES=null, NO=null, OK=null, REJECT, CANCEL=null, DELETE=null, CLOSE;


	public static final String DCLICK = "DCLICK";

	public static final int CYSPACE = 1;
	public static final int CYMARGIN = 3;
	public static final int CXYESNO = 57;
	public static final int CYLINE = 18;
	public static final int CXBUTTON = 75;

	public static int CYBUTTON = 20;
	public static final int CXNUMBER = 120;
	public static final int CXDATE = 120;
	public static final int CYMENU = 19;

	public static final int F_CY_TBORDER = 4;
	public static final int F_CY_BBORDER = 3;
	public static final int F_CX_LBORDER = 3;
	public static final int F_CX_RBORDER = 3;
	public static final int F_CY_TITLE = 18;
	public static final int F_CY_SPACE = 1;

	public static int CYDELTA = 26;
	public static final int CXDELTA = 6;
	public static final int D_CY_TBORDER = 3;
	public static final int D_CY_BBORDER = 2;
	public static final int D_CX_LBORDER = 3;
	public static final int D_CX_RBORDER = 3;
	public static final int D_CY_TITLE = 18;
	public static final int D_CY_SPACE = 1;

	/**
	 * The largest size is a 640 by 480 screen minus the window border allowance.
	 */
	public static final int CYMAX = 480 - CYDELTA;
	public static final int CXMAX = 640 - CXDELTA;

	protected static Point mouseCurrent_ = new Point(0,0); // only for gpanel to mess with

	protected GXTextField input_ = null;
	protected GXCList list_ = null;
	protected GXItem focusItem_ = null;
	protected int cursorIndex_ = -1;

	protected boolean fMouseEvent_ = false;
	private boolean fIsChild_ = false;
	private GXPanelCanvas thePanCanvas_ = null; // canvas that displays this panel
	private static Point mouseLast_ = new Point(-99,-99);
	private boolean fFieldSkip_ = false;

	private GXTipster theTipster_ = null;
	private boolean fCapture_ = false;
	private FontMetrics fm = null;
	private boolean fInit_ = false;
	private boolean fAddComponents_ = true;
	private int itemsCount_ = 0; // a cached value
	protected GVector items_ = new GVector(); // all the children items associated with this panel

	protected KeyListener myKeyListener = null;
	private MouseListener myMouseListener = null;
	private MouseMotionListener myMouseMotionListener = null;

	protected int curCursorType_ = Cursor.DEFAULT_CURSOR;

	// -1 uses the global setting, 1 tabs on Enter, 0 does not
	private int fTabOnEnter_ = -1;

	private int prompt_ = -1;
	private GXItem defaultObj_ = null;
	protected boolean fBlockMouseMove_ = false;
	protected int layoutCount_ = 0;
	protected long openTS_ = 0;
	private boolean blockClose_ = false;

	protected Object lastE_ = null;

	protected String ans_ = null;

	private static boolean blockPress_ = false;

	protected static String OMP = null, PRQ, ADD, UPDATE, ENTER;
	public static String REQUIRED = null;
	private boolean freeze_ = false;
	private boolean blocksc_ = false;
	/**
	Item the focus is being moved to by a mouse click, while the move is in progress.
	*/
	private GXItem mti_ = null;
	protected boolean popclose_ = true;
	// item that received the last mouse press
	private GXItem itemLastDown_ = null;

	/**
	Creates a panel and registers it.
	*/
	public GPanel() {
		this( true );
	}

	/**
	@param regFlag true to register the panel with G
	*/
	public GPanel( boolean regFlag ) {
		super ( 9); // panel item type
		// CYBUTTON is static, so every new panel resets it for all panels from the current draw
		// object.
		CYBUTTON = G.getDrawObj().getButCY();
		// The shared message strings are loaded once, by the first panel created.
		if (OMP == null)
			setVars();
		setResize( 3); // good default
		thePanCanvas_ = new GXPanelCanvas( this);
		if (G.isUI(G.UI_CLASSIC)) {
    		setBackground( Color.lightGray);
		}
		else 
		if (backColor_ == null)
			setBackground( G.COLOR_PANEL_BACKGROUND);

		myKeyListener 		= new MyKeyListener( this);
		myMouseListener 	= new MyMouseListener( this);
		myMouseMotionListener = new MyMouseMotionListener( this);

		input_ = new GXTextField("");
		input_.setVisible( false);
		input_.setFont( G.DEFAULT_FONT);
		input_.addKeyListener( input_);
		input_.addKeyListener( myKeyListener);

		list_ = new GXCList( this, false);
		list_.setVisible( false );
		list_.getList().addMouseListener( myMouseListener);
		thePanCanvas_.addMouseListener( myMouseListener);
		thePanCanvas_.addMouseMotionListener( myMouseMotionListener);
		thePanCanvas_.addKeyListener( myKeyListener);
		setVisible( false);
		editableTemp_ = GUtil.editableTemp_; // RBD support
		if (regFlag)
			G.registerObject( this);
	}

	protected static void setVars() {
		OMP = G.gs_q("OMP");
		PRQ = G.gs_q("PRQ");
		ADD = G.gs_q("ADD");
		UPDATE = G.gs_q("UPD");
		ENTER = G.gs_q("ENT");
		REQUIRED = G.gs_q( "EIR");
		YES = GUtil.YES;
		NO = GUtil.NO;
		OK = GUtil.OK;
		CANCEL = GUtil.CANCEL;
		DELETE = GUtil.DELETE;
		CLOSE = GUtil.CLOSE;
		REJECT = GUtil.REJTXT;
	}


	/**
	<br><i>This method is not documented for developer use.
 */
	public void onStart() {

	}

	/**
	Returns the item that currently has the focus in this panel.
	*/
	public final GXItem getFocusItem() {
		return focusItem_;
	}

	/**
	Sets the focus item and its index without changing any focus flags.
	*/
	public final void setCursorIndex( GXItem item) {
		cursorIndex_ = -1;
		if (item != null)
			cursorIndex_ = items_.indexOf( item);
		focusItem_ = item;
	}

	/**
	Sets or clears the focus of this panel, saving the current entry when it is cleared.
	*/
	public boolean setFocus( boolean f) {
		return setFocus( f, true);
	}

	/**
	Sets or clears the focus of this panel.
	@param doSave true to save the current entry when the focus is cleared
	*/
	public boolean setFocus( boolean f, boolean doSave) {
		boolean wasFocus = gotFocus_;
		super.setFocus( f);

		if (f){
			if (fIsChild_) { // don't do anything if this is the root
	   			// Keyboard entry into a child panel puts the cursor on its first item, or its last
	   			// when tabbing backwards. A mouse entry, or a panel that already had focus, keeps
	   			// its current item.
	   			if (fMouseEvent_ == false && wasFocus == false) {
	   				if (getGPanel().tabDirection_)
	   					firstTab();
   					else
   						lastTab();
				}
				moveCursor();
			}
		}
		else {
			// always
			input_.setVisible( false);

			// If saving the entry or clearing the child's focus fails, the panel keeps its focus
			// and returns false so the caller can cancel the switch.
			if ( focusItem_ != null) { // if child has focus, tell child to abandon ship
				// Don't save panels
				if (!(focusItem_ instanceof GPanel)) {
	   				if (doSave && saveValue() == false) { // not allowed to switch off
	   					super.setFocus( wasFocus);
	   					return false;
					}
					focusItem_.repaint();
				}
				if (false == focusItem_.setFocus( false )) {
					// super.setFocus already cleared the flag, so a refusal has to restore the
					// earlier value.
					super.setFocus( wasFocus);	// the child refused, restore the old focus flag
					return false;
				}
				// These are not contingent on fIsChild_ being true.
				focusItem_ = null;
				cursorIndex_ = -1;
			}
			// A child that loses focus hands the focus flag back to its parent panel.
			if (fIsChild_)
				getGPanel().superSetFocus( true);
		}
		return true;
	}

	public void setProtect( boolean f) {
		// The flag is flipped: protect true makes items non-editable.
		f = !f;
		int ndx = 0;
		for ( int icnt=itemsCount_ ; ndx < icnt; ++ndx) {
			((GXItem)items_.elementAt(ndx)).setEditableTemp( f);
		}
		setEditableTemp( f); // set this object too

		if ( f == false) // hide the input field
			input_.setVisible( false);

		repaint();
	}

	/**
	Enables or disables the panel.
	@param f     <i>true</i> to enable the panel
	<i>false</i> to disable the panel.
	*/
	public final void setEnabled( boolean f) {
		if (thePanCanvas_ != null) {
			thePanCanvas_.setEnabled( f);
			if (f) {
				gotFocus_ = true;
				// Now check to make sure any focusItem_ underneath this panel has its
				// focus flag turned on as well
				GPanel p = this;
				GXItem fi;
				// Enabling restores focus flags down the whole chain of focused nested panels, so
				// the innermost item shows focus again.
				while ((fi=p.focusItem_) != null) {
					fi.gotFocus_ = true;
					if (fi.type_ == 9) { // nested panel
						p = (GPanel)fi; // now drill down again
						continue;
					}
					break;
				}
				moveCursor();
			}
			if (G.isJava2())
				repaint();
		}
	}

	/**
	Sets the internal color used by the panel
	<br><b>Note:</b>  The background of the panel held by the Form will not
	be set with this method
	@param color A Color to be used for the background Panel of this Form
	*/
	public final void setBackground( Color color) {
		super.setBackground( color);
		thePanCanvas_.setBackground( color);
	}

	/**
	Closes panel.  If this is a popped dialog, the gpop window is closed.
	*/
	public final void close() {
		close("");
	}

	/**
	Closes panel.  If this is a popped dialog, the gpop window is closed with
	the answer string.<p>
	@param answer  the answer string passed to the pop window.
	*/
	public final void close( String answer) {
		if (blockClose_ == true)
			return;
		// The canvas stays disabled while the window closes, so no events arrive during the close.
		thePanCanvas_.setEnabled( false);
		Container frm = getTopPanel().getParent();
		try {
			if (frm instanceof GXPop)
				((GXPop)frm).close( answer);
			else {
				Frame f = G.getFrame(frm);
				f.setVisible(false);
				// release the icon image
				Image img = f.getIconImage();
				if (img != null)
					img.flush();
				f.dispose();
			}
		}
		catch (Exception e) {
		}
		finally {
            thePanCanvas_.setEnabled( true);
        }
	}

	public final boolean isPop() {
		return(getPanel().getParent() instanceof GXPop);
	}

	public final boolean isStarted() {
		return( thePanCanvas_ != null && thePanCanvas_.fInit_ == true);
	}

	/**
	Remove an object from this panels contained objects.
	*/
	public final void remove( GXItem object) {
		int ndx = items_.indexOf( object);
		if (ndx == -1)
			return; // already gone
		GXItem fitem = focusItem_;
		items_.removeElementAt( ndx);
		// itemsCount_ is a cache of items_.size() and has to be kept in step by every change.
		itemsCount_--;
			if (fitem == null)
				return;
			if (fitem == object)
				firstTab();
			else
				cursorIndex_ = items_.indexOf( fitem);
	}

	/**
	Add an object to this panels contained objects.
	<i><pre>
	this.add( gButton);     // Add the GXObject to *this*
	<br>
	this.sizeTo( gButton.cx, gButton.cy); // sizeTo() the GXObject according to button's Size
	<br> </pre>
	</i>
	*/
	public final int add( GXItem object) {
		return(add( 0,0, object));
	}

	/**
	Add an object to this panels contained objects.
	<i><pre>
	<br>
	this.add( 5, 10, gButton);     // Add the GXObject to *this*
	<br>
	this.sizeTo( gButton.cx, gButton.cy); // sizeTo() the GXObject according to button's Size
	<br>
	</pre>
	</i>
	*/
	public final int add( int x, int y, GXItem object) {
		return add( x, y, 0, 0, object);
	}

	/**
	Add an object to this panels contained objects.
	<i><pre>
	<br>
	this.add( 0, 0, 500, -1, gCalc);
	<br>
	</pre>
	</i>
	*/
	public final int add( int x, int y, int cx, int cy, GXItem object) {
		// Appends after the current last item. The return value is the new item's index.
		return(insert( x, y, cx, cy, object, itemsCount_));
	}

	/**
	<br><i>This method is not documented for developer use.
 */
	public final int insert( int x, int y, int cx, int cy,
									GXItem object, int index) {
		if (object instanceof GPanel) {
			GPanel p = (GPanel)object;
			// Any panel added here becomes a child, which changes its tab, focus and drawing
			// behaviour.
			p.fIsChild_ = true;
			p.layoutCount_ = 0;
		}
		object.thePan_ = this;
		object.setBounds( x, y, cx, cy);
		object.editableTemp_ = editableTemp_; // RBD support
		// itemAdded() runs before the item is in items_, but after thePan_ is set.
		object.itemAdded( this); // call now that object knows its parent
		items_.insertElementAt( object, index);
		itemsCount_ = items_.size();

		if (G.isJava2Ex() && !GXKeyEventDispatcher.hasKeyboardFocusManager())
    		input_.addKeyboard();
		
		if (fm == null)
			fm = Toolkit.getDefaultToolkit().getFontMetrics(getPanel().getFont());

		return(itemsCount_ - 1);
	}

	/**
	Appends all the objects of the vector to this panels contained objects.
	*/
	public final void add( GVector objects) {
		// This bulk add does not set thePan_ or call itemAdded() on the objects, unlike insert().
		if (objects == null) return;
		int n = objects.size();
		items_.ensureCapacity(itemsCount_+n);
		int i = 0;
		while (n-- > 0) {
			items_.addElement(objects.elementAt(i++));
		}
		itemsCount_ = items_.size();
	}

	/**
	Reports an error for an item and moves the cursor to it.
	@param object is the object on which the invalid data was entered
	@param msg is the error message
	@return always false
	*/
	public final boolean error( GXItem object, String msg) {
		G.error( getPanel(), object, 0, msg);
		setCursor( object);
		return false;
	}

    /**
    Used for internal purposes
    @undocumented
    */
	protected static String getText( Object obj) {
		return(obj instanceof String) ? (String)obj : "";
		}

	/**
	Post a message to the Gpanel objects onChange.
	@param message the numeric ID of the message.
	@return Thread returns the thread that will be used to make the callback.
	*/
	public Thread postMessage( int message) {
		return(G.postMessage( this, message, null, null, null));
	}

	/**
	Post a message to the Gpanel objects onChange.
	@param message the numeric ID of the message.
	@param p1 first message parameter.
	@param p2 second message parameter.
	@param p3 third message parameter.
	@return Thread returns the thread that will be used to make the callback.
	*/
	public Thread postMessage( int message, Object p1, Object p2, Object p3) {
		return(G.postMessage( this, message, p1, p2, p3));
	}

	/**
       Creates a new instance of the given class in a frame.
	   @param name  Class name to create.
	   @return A Frame object.
    */
	public final Frame open( String name) {
		return open( G.createObject( name));
	}

	/**
	Opens a new panel without popping the forms
	*/
	public final Frame open( GPanel gDlg) {
		return open( gDlg, null);
	}

	/**
	Opens a new panel without popping the forms
	@return the new frame, or null if the window permission was refused
	*/
	public final Frame open( GPanel gDlg, Point location) {

		try {
			if (GUtil.ie)
				PolicyEngine.assertPermission(PermissionID.UI);
			else if (GUtil.ns)
				PrivilegeManager.enablePrivilege("UniversalTopLevelWindow");
		}
		catch( Throwable exc) {
			return null;
		}

		GXFrame mainForm = new GXFrame( gDlg, true, false, location);
		mainForm.toFront();
		return mainForm;
	}

	/**
	Pops a dialog panel on this form.
	@param Dlg the GPanel to pop up
	*/
	public final void pop( GPanel Dlg) {
		G.pop( this, Dlg, "", -1, 0, 0);
	}

	/**
	@see #pop(GPanel)
	*/
	public final void pop( GPanel Dlg, String Title) {
		G.pop( this, Dlg, Title, -1, 0, 0);
	}

	/**
	@see #pop(GPanel)
	*/
	public final void pop( GPanel Dlg, String Title, int type) {
		G.pop( this, Dlg, Title, type, 0, 0);
		}
	/**
	@undocumented
	*/
	public final void pop( GPanel Dlg, String Title, int type, int x, int y) {
		G.pop( this, Dlg, Title, type, x, y);
	}

	/**
	@see #pop(GPanel)
	*/
	public final void apop( GPanel Dlg, String Title, int type) {
		G.apop( this, Dlg, Title, type, 0, 0);
	}
	/**
	@undocumented
	*/
	public final void apop( GPanel Dlg, String Title) {
		G.apop( this, Dlg, Title, -1, 0, 0);
	}

	/**
	@undocumented
	*/
	public final void apop( GPanel Dlg, String Title, int type, int x, int y) {
		G.apop( this, Dlg, Title, type, x, y);
	}

	/**
	Pops a message dialog.
	@param title Title string to appear on the dialog box window
	@param text the message string to display
	@param btndef flags describing the buttons and style of the dialog
	@param type the pop type
	@param help help text, or null
	*/
	public final void messageBox( String title, String text, int btndef, int type, String help) {
		messageBox( title, text, btndef, type, 0, 0, help);
	}

	/**
	@undocumented
	*/
	public final void messageBox( String title, String text, int btndef, int boxtype, int x, int y) {
		messageBox( title, text, btndef, boxtype, x, y, null);
		}

	/**
	@see #messageBox(String,String,int,int,String)
	@undocumented
	*/
	public final void messageBox( String title, String text, int btndef, int type) {
		messageBox( title, text, btndef, type, 0, 0, null);
		}
	/**
	@see #messageBox(String,String,int,int,String)
	@undocumented
	*/
	public final void messageBox( String title, String text, int btndef) {
		messageBox( title, text, btndef, -1, 0, 0, null);
		}
	/**
	@see #messageBox(String,String,int,int,String)
	@undocumented
	*/
	public final void infoBox( String title, String text) {
		messageBox( title, text, 1048, -1, 0, 0, null);
	}

	/**
	@see #messageBox(String,String,int,int,String)
	@undocumented
	*/
	public final void errorBox( String title, String text) {
		messageBox( title, text, 280, -1, 0, 0, null);
	}

	/**
	Shows an error message box with the standard error title.
	@param msg Message text to be placed in the MessageBox
	@see #messageBox(String,String,int,int,String)
	@undocumented
	*/
	public final void errorBox( String msg) {
		messageBox( G.gs_("ERR"), msg, 280, -1, 0, 0, null);
	}

	/**
	This method is used to create a YES/NO dialog.
	* @param title Title text to be placed in the MessageBox.
	* @param inQues Question text to be placed in the MessageBox.
	* @param type the pop type
	@undocumented
	*/
	public final void yesNoBox( String title, String inQues, int type) {
		messageBox( title, inQues, 515, type, 0, 0, null);
	}

	/**
	@see #yesNoBox(String,String,int)
	@undocumented
	*/
	public final void yesNoBox( String title, String inQues, int type, int defButton) {
		messageBox( title, inQues, 515, type, 0, 0, null, defButton);
	}

	/**
	@see #messageBox(String,String,int,int,String)
	@undocumented
	*/
	public final void messageBox( String title, String text, int type, int boxtype, int x, int y, String help) {
		messageBox( title, text, type, boxtype, x, y, help, 0);
	}

	/**
	@undocumented
	*/
	public final void messageBox( String title, String text, int type, int boxtype, int x, int y, String help, int def){
		G.pop( this, new GMessage( text, type, help, def), title, boxtype, x, y);
	}

	/**
	Removes all items from the panel and clears its canvas.
	*/
	public final void removeAll() {
		removeAll( true);
	}

	/**
	Removes all items from the panel.
	@param setParms true to also remove all components from the canvas.
	*/
	public final void removeAll( boolean setParms) {
		items_.removeAllElements();
		itemsCount_ = 0;

		if (setParms) {
				thePanCanvas_.removeAll();
				fAddComponents_ = true;
			}

		if (focusItem_ != null)
			focusItem_.gotFocus_ = false;
		focusItem_ = null;
		cursorIndex_ = -1;
	}

    /**
    Finishes the current entry and runs the onClose() handlers of this panel and its visible child panels.
    @return false if the close was refused
    */
	public boolean sendonClose() {
		return sendonClose("");
	}
	/**
	@undocumented
	*/
	public final boolean sendonClose( Object answer) {
		boolean closeOK = true;
		if (isVisible()) {
			// make sure an entry in progress is committed by sending it an Enter key
			if (focusItem_ instanceof GEntry) {
				// Sending Enter commits an entry in progress before the close handlers validate
				// it.
				KeyEvent ke = new KeyEvent( input_, KeyEvent.KEY_PRESSED, 0l, 0, KeyEvent.VK_ENTER);
				input_.dispatchEvent( ke);
	  		}
  		}
		// not started == bad state
		if (isStarted()) 
			closeOK = onCloseExt( answer);
		return closeOK;
	}

    /**
    Brings the panel of <i>thePanel</i> to the front of this panels components.
    @param thePanel The GPanel object to bring to the front */
	public final void toFront( GPanel thePanel) {
		Container cont = getPanel();
		Component dlg = thePanel.getPanel();
		try {
			cont.add( dlg, 0);
			dlg.repaint();
		}
		catch( Exception exc) {
			return;
		}
	}

	/**
	@undocumented
	*/
	public final boolean showPanel( GPanel theUser, boolean fShow) {
		Container cont = getPanel();
		Component dlg = theUser.getPanel();

		if (fShow) {
			boolean addComp = true;
			try {
				// getComponent(0) throws on an empty container, which simply means the panel still
				// has to be added.
				if (cont.getComponent(0) == dlg)
					addComp = false;
        	}
			catch( ArrayIndexOutOfBoundsException exc) {
			}
        	if (addComp)
				cont.add( dlg, 0);
			dlg.setBounds( theUser.x, theUser.y, theUser.cx, theUser.cy);
		}

		theUser.setTabable( fShow);
		theUser.setVisible( fShow);
		theUser.setEnabled( fShow);

		if (fShow) {

			theUser.onOpenExt();
			input_.requestFocus();
		}

		// Showing a panel with no focus item gives that panel the cursor.
		if (fShow && focusItem_ == null)
			setCursor( theUser, false);
		return true;
	}

    /**
    @undocumented
    */
	public void setVisible( boolean f) {
		super.setVisible( f);

		if (f && isPop() == false) {
			if (thePan_ != null) {
				// A panel that missed a parent layout pass while hidden is re-laid out to its
				// parent's size before it shows.
				if (thePan_.layoutCount_ != layoutCount_) {
					layoutItem( thePan_.cx, thePan_.cy, 
								thePan_.orig_.width, thePan_.orig_.height);
				}
			}
		}

		try {
			thePanCanvas_.setVisible( f);
			if (f == false)
				setFocus( false);
		}
		catch( Exception exc) {
		}
	}

	/**
	Request a paint() of the current items.
	*/
	public final void repaint() {
		thePanCanvas_.repaint();
	}

	/**
	Request a paint() of the items indicated in the coordinate set.
	*/
	public final void repaint( int x, int y, int cx, int cy) {
		thePanCanvas_.repaint( x, y, cx, cy);
	}

    /**
    @undocumented
    */
	public final Graphics getGraphicsSpace() {
		return(thePanCanvas_.getGraphicsSpace());
	}

    /**
    @undocumented
    Call this to grab key presses for the entire window
	i.e. F1, F5 keys etc.
    */
	public final void setCaptureKeys(boolean f) {
		fCapture_ = f;
		}

	/**
	@undocumented
	*/
	// utility routine
	public final void showTipText( String text) {
		if (text.length() > 0) {
			G.displayFly( thePanCanvas_, mouseCurrent_.x, mouseCurrent_.y, 
							0, 10,	text, G.isUI(G.UI_CLASSIC) ? Color.blue.darker() : G.COLOR_TIP_TEXT,
							false, true);
		}
	}

	/**
	@undocumented
	*/
	public final void mouseCheck() {
		// A tip is checked only when the mouse has not moved since the last check.
		if (mouseLast_.equals(mouseCurrent_)) {
			if (theTipster_ != null)
				theTipster_.checkForTip( this, mouseCurrent_);
			G.startTip( false);
		}
		else
			mouseLast_.setLocation( mouseCurrent_);
	}

	/**
	Set the GPanel origin and size according to the relative top left location of the container and the size specified.
	<i>this.setBounds( 10, 10, 400, 200);  // Set the x,y,cx,cy parameters and resize the panel</i>
	*/
	public final void setBounds( int x, int y, int cx, int cy) {
		thePanCanvas_.setBounds( x, y, cx, cy);
		super.setBounds( x, y, cx, cy);
	}

	protected final void setLocation( int x, int y) {
		thePanCanvas_.setLocation( x, y);
		super.setLocation( x, y);
	}

	/**
	 * Moves the cursor to the given item without saving the current entry.
	 * Ignored while an onChange() from saveValue() is running.
	 * @see #setCursorFirst()
	*/
	public final void setCursor( GXItem toBlow) {
		if (blocksc_)
			return;
		setCursor( toBlow, false);
	}

	/**
	Replaces the GVector of Items associated with a GPanel. The objects passed will
	be drawn in the order they appear in <i>newItems</i>.
	<i>MyTabs.setItems( newTabSet);</i>
	@param newItems a GVector of Items that takes the place of the current list.
	*/
	public final void setItems( GVector newItems) {

		if (focusItem_ != null)
			focusItem_.hideControls();
		setPeersVisible( false);

		int ndx;

		// clear all gotFocus_
		GVector old_items = items_;
		for ( ndx = old_items.size()-1; ndx >= 0; --ndx) {
			((GXItem)old_items.elementAt(ndx)).gotFocus_ = false;
			}
		GVector value = newItems;
		// The passed vector is used directly, not copied, so later changes by the caller also
		// change the panel's items.
		items_ = newItems;
		itemsCount_ = items_.size();
		for ( ndx = itemsCount_-1; ndx >= 0; --ndx) {
			((GXItem)value.elementAt(ndx)).gotFocus_ = false;
		}

		setPeersVisible( true);
		// The focus item survives only if the new set still contains it. cursorIndex_ is not
		// recomputed here.
		if (focusItem_ != null) {
			// make sure old focusItem_ is part of new set
			if (items_.indexOf( focusItem_) == -1)
				focusItem_ = null;
			else
				focusItem_.gotFocus_ = true;
		}
	}

	/**
	@undocumented
	*/
	public final GVector getItems() {
		return items_;
	}

	/**
	@undocumented
	*/
	public final int findItem( GXItem theItem) {
		return  items_.indexOf(theItem);
	}

	/**
	<br><i>This method is not documented for developer use.
	 */
	public boolean sortList( GVector column, int num, boolean ascending) {
		GUtil.sortList( column, ascending, num);
		return true;
	}

	/**
	<br><i>This method is not documented for developer use.
	 */
	public boolean sortList( GList theFormDlg,
			GVector column, int num, boolean ascending) {
		return  sortList( column, num, ascending);
	}

	/**
	<br><i>This method is not documented for developer use.
	 */
	public Color[] getListColor(String[] itemlist) {
		return null;
	}

	/**
	Turns the prompting off/on for the content of this panel, overriding the global setting.
	@param f true to turn prompting on
	*/
	public final void setPrompt( boolean f) {
		prompt_ = f ? 1 : 0;
	}

	/**
	Called to see if this panel is able to be tabbed to or not.
	*/
	public final boolean isTabable() {
		boolean able = super.isTabable();
		if ( able == true) {
			// then at least one child must be tabable
			int ndx = itemsCount_ - 1;
			while (ndx >= 0) {
				GXItem tst = (GXItem)items_.elementAt(ndx);
				if (tst.isTabable() && tst.isTabKeyAllowed( true))
				return true;
				--ndx;
			}
			return false;
		}
		return able;
	}

	/**
	Returns the location of the panel's canvas.
	*/
	public final Point getLocation() {
		try {
			return thePanCanvas_.getLocation();
		}
		catch( Exception exc) {
			return(new Point( 0,0));
		}
	}

	/**
	Sets the title of the window holding this panel.
	*/
	public final void setTitle( String title) {
		Window p = G.getWindow( thePanCanvas_);
		if (p instanceof Dialog) 
			((Dialog)p).setTitle( title);
		else {

			((Frame)p).setTitle( title);
		}
	}

	/**
	@undocumented
	*/
	protected final void formatFocusEntry() {
		if (focusItem_ != null)
			focusItem_.formatEntry( fm);
	}

	/**
	@undocumented
	*/
	protected final boolean getPrompt() {
		// -1 means no panel setting, so the global prompt setting is used.
		return (prompt_ != -1) ? (prompt_ == 1) : GUtil.getPrompt();
	}

	/**
	@undocumented
	*/
	protected final KeyListener getKeyListener() {
		return myKeyListener;
	}

	/**
	@undocumented
	*/
	protected final MouseListener getMouseListener() {
		return myMouseListener;
	}

	/**
	@undocumented
	*/
	protected final MouseMotionListener getMouseMotionListener() {
		return myMouseMotionListener;
	}

	/**
	@undocumented
	*/
	public GXTipster getTipster() {
		if (theTipster_ == null)
			theTipster_ = new GXTipster();
		return theTipster_;
	}

	/**
	@undocumented
	*/
	protected final void addTip( int x, int y, int cx, int cy, int mid) {
		addTip( x, y, cx, cy, mid, null);
	}

	/**
	@undocumented
	*/
	protected final void addTip( GXItem owner, int x, int y, int cx, int cy, Object obj) {
		getTipster();
		theTipster_.addTip( owner, x, y, cx, cy, obj);
	}

	/**
	@undocumented
	*/
	protected final void addTip( int x, int y, int cx, int cy, int mid, Object obj) {
		getTipster();
		theTipster_.addTip( x, y, cx, cy, mid, obj);
	}

	/**
	<br><i>This method is not documented for developer use.
	 */
	protected final void removeTip( Rectangle r) {
		if (theTipster_ == null)
			return;
		theTipster_.remove(r);
	}

	/**
	@undocumented
	*/
	public final GXPanelCanvas getPanel() {
		return thePanCanvas_;
		}

	/**
	@undocumented
	*/
	public Panel getTopPanel() {
		Object ob = this;
		// Follows the parent panels up to the root and returns its canvas.
		while (((GPanel)ob).isChild())
			ob = ((GPanel)ob).getGPanel();
		return((GPanel)ob).getPanel();
	}

	/**
	@undocumented
	*/
	protected final boolean isChild() {
		return fIsChild_;
	}

	private final void itemPaint( Graphics gr, GXItem theItem) {
		if (theItem.isVisible() == false)
			return;
		// only the focusItem_ shows focus
		theItem.drawIt( gr, (gotFocus_ && theItem == focusItem_));
	}

    /**
    Moves the cursor to the first tabable object on the current panel.
    @see #setCursor(GXItem)
	*/
	public void setCursorFirst() {
		firstTab();
		moveCursor();
		}

	private final void firstTab() {
		cursorIndex_ = -1;
		focusItem_ = null;
		nextTab( true, false, true);
	}

	private final void lastTab() {
		cursorIndex_ = itemsCount_;
		focusItem_ = null;
		nextTab( false, false, true);
	}

    /**
	Calls onOpen() while blocking close().
	*/
	protected boolean onOpenP() {
		blockClose_ = true;
		boolean rc = onOpen();
		blockClose_ = false;

		return rc;
	}

	protected final boolean onOpenExt() {

		// The same timestamp is used across the recursion. A child whose openTS_ is older has not
		// yet been opened in this pass, so nested panels are opened once each.
		long st = openTS_ = System.currentTimeMillis();
		
		if (focusItem_ != null)
			focusItem_.gotFocus_ = true;
		
		// onOpenP() blocks close() while onOpen() runs.
		if (false == onOpenP())
			return false;

		repaint();

		int ndx;
		GXItem theItem;

		// open started, visible child panels not yet opened in this pass
		for ( ndx=itemsCount_-1 ; ndx >= 0; --ndx) {
			if ((theItem=(GXItem) items_.elementAt(ndx)) instanceof GPanel) {
				GPanel p = (GPanel)theItem;
				if (p.fInit_ && p.openTS_ < st) {
					if (p.visible_ == true) {
						if (p.onOpenExt() == false)
							return false;
					}
				}
			}
		}
		return true;
	}

	protected final boolean onCloseExt( Object answer) {

		boolean cleared = true;
		int ndx;

		if (focusItem_ != null)
			cleared = focusItem_.setFocus( false);

		if ( cleared) {
			if (saveValue() == false)
				cleared = false;

			if ( cleared) {
				// Let the visible child panels run their onClose() first
				for ( ndx=itemsCount_-1 ; ndx >= 0; --ndx) {
					GXItem theItem = (GXItem) items_.elementAt(ndx);
					if (theItem instanceof GPanel) {
						if (theItem.isVisible()) {
							if (((GPanel)theItem).onCloseExt( answer) == false)
								return false; // don't surrender if blocked!
						}
					}
				}
			}

			if ( cleared == true && onClose( answer) == false) {
				cleared = false;
			}
		}
		return cleared;
	}

	/**
	<br><i>This method is not documented for developer use.
	 */
	public final void moveCursor() {
		if (focusItem_ == null) {
			input_.setVisible(false);
			return;
		}
		if (gotFocus_ == false) return;
		
		GXItem theItem = focusItem_;
		if (theItem.isTabable() == false)
			return;

		// The shared input field and list are put on the canvas on the first cursor move, and
		// again after removeAll(true).
		if (fAddComponents_) {
			thePanCanvas_.add( input_);
			thePanCanvas_.add( list_.getList(), 0);
			fAddComponents_ = false;
		}

		// The order matters: leave the old cursor, re-format the entry, make the item's panel the
		// focused one, then restore the cursor.
		theItem.moveCursorExit();
		theItem.formatEntry( fm);
		G.setPanelFocus( theItem.getGPanel());
		theItem.resetCursorExit();
		}

	/**
	@undocumented
	*/
	protected final void moveCursorExit() {
    	try {
	    	focusItem_.moveCursorExit();
		}
    	catch( Exception exc) {
    	}
    }

	/**
	@undocumented
	*/
	protected final void formatEntry( FontMetrics fm) {
    	try {
				focusItem_.formatEntry( fm);
		}
    	catch( Exception exc) {
    	}
    }

	/**
	@undocumented
	*/
	protected final void resetCursorExit() {
    	try {
				focusItem_.resetCursorExit();
				if (!(focusItem_ instanceof GPanel)) {
					G.setPanelFocus( this);
				}
		}
    	catch( Exception exc) {
    	}
    }

	/**
	Restores the text cursor of the item when this panel and its canvas have focus.
	@undocumented
	*/
	protected final void resetCursor( GXItem theItem) {
		if (theItem != null && gotFocus_) {
			if (thePanCanvas_.gotFocus( null, null)) {
				theItem.resetCursorExit();
			}
		}
		else
			return;	
	}

	/**
	Determines whether the type corresponds to an item that has an
	entry mechanism
	@param type the type of object to check
	@return true if this type is an object that the user can put data into
	*/
	private final boolean isSaveType( int type) {
    	boolean saveIt = false;

		switch ( type) {
			case 0:
			case 1:
			case 2:
			case 100:
			case 101:
			case 102:
			case 103:
			case 110:
				saveIt = true;
		}
		return saveIt;
	}

	/**
	Validates the entry of the focus item and sends its onChange() message.
	@return false if the entry is invalid or the change was rejected
	*/
	protected boolean saveValue() {
		return(saveValue( null));
	}

	/**
	@param old_value value reported as the previous one, or null to use the item's data
	*/
	protected boolean saveValue( Object old_value) {
		boolean value = true;
		// first make sure we have a focus object!
		if (focusItem_ != null) {
			GXItem theItem = focusItem_;
			if (isSaveType( theItem.type_)) {
				String newtext = theItem.getValue();
				Object obValue;
				// A non-null old_value replaces the item's current data as the reported previous
				// value.
				if ( old_value != null)
					obValue = old_value;
				else
					obValue = theItem.getDataAsObject();

				// setTextChk() returns an error text for invalid input. The cursor is then moved
				// back to the item and the save fails.
				String errMsg = theItem.setTextChk( newtext);
				if ( errMsg != null) {
					error( theItem, errMsg);
					return false;

				}
				// Here is where we send a message to someone who cares
				if (theItem.msg_ != -1) {
					// blocksc_ makes setCursor(GXItem) a no-op while onChange runs. Handlers
					// cannot move the cursor in the middle of a save.
					blocksc_ = true;
					Object obItem = theItem.getObject();
					value = onChange( theItem.msg_, theItem.getDataAsObject(), obValue, obItem);
					blocksc_ = false;
				}
			}
			else
				if (theItem.type_ == 9) { // nested panel
					value = ((GPanel)theItem).saveValue();
				}
		}
		return value;

	}
	/**
	<br><i>This method is not documented for developer use.
 */
	public void sizeTo( int cx, int cy) {
		thePanCanvas_.setBounds( x,y, cx,cy);
		super.sizeTo( cx, cy);
	}

	/**
	@undocumented
	Draws the GPanel object.
	<br>
	<i>drawIt( gr, gotFocus_);</i>
	*/
	protected void drawItEx( Graphics gr, boolean forceAll) {
		Graphics innerGr;

		if (thePanCanvas_ == null) {
			return;
		}
		// child panels draw into the canvas's own graphics
		if (!fIsChild_) {
			innerGr = gr;
		}
		else {
			innerGr = thePanCanvas_.getGraphicsSpace();
		}

		innerGr.setFont( G.DEFAULT_FONT);
		if (backColor_ == null) {
			backColor_ = thePanCanvas_.getBackground();
		}

		if ( backColor_ != null) {
			innerGr.setColor( backColor_);
			Dimension size = thePanCanvas_.getSize();
			innerGr.fillRect( 0, 0, size.width, size.height);
		}

		if ( colorBorder_ != null) {
			innerGr.setColor( colorBorder_);
			Dimension size = thePanCanvas_.getSize();
			innerGr.drawRect( 0, 0, size.width-1, size.height-1);		
		}

		checkLabels();
		/*
		 *	Now paint the items
		 */

		paintAllItems( innerGr, forceAll);


		/* If the focus item is no longer tabable, move to the first
		 * tabable item.
		 */
		if ( focusItem_ != null && focusItem_.isTabable() == false) {
			firstTab();
			moveCursor();
		}
        else if (fInit_ == false)
        	moveCursor();
        else // make sure the text cursor is resurrected
        	resetCursor( focusItem_);

        fInit_ = true;
	}

	/**
	@undocumented
	Paints the visible items, skipping those outside the clip area unless running on IE.
	*/
	private final void paintAllItems( Graphics gr, boolean forceAll) {
		int ndx;
		GXItem gobject;

		GUtil.checkTime();
		if (!fInit_) {
			// A root panel picks its first tabable item on the first paint. A child does so only
			// when forced.
			if ((fIsChild_ == false || forceAll) && cursorIndex_ == -1) {
				firstTab();
			}
		}
		ndx = 0;
		int icnt = itemsCount_;
		Rectangle itemRect = new Rectangle();
		Rectangle clipRect = thePanCanvas_.clipRect_;
		// On IE every visible item is painted, whatever the clip.
		boolean paintAll = GUtil.ie;
		if (clipRect == null)
			return;
		while (ndx < icnt) {
			gobject = (GXItem) items_.elementAt(ndx);
			if (gobject != null && gobject.visible_ == true) {
				gobject.getRectangle( itemRect);
				if (paintAll || itemRect.intersects( clipRect))
					itemPaint( gr, gobject);
			}
			++ndx;
		}
	}

	/*
	* Sets only this panel's own focus flag.
	*/
	protected final void superSetFocus( boolean f) {
		super.setFocus( f);
	}

	/*
	* Makes the item at index the focus item and gives it focus, taking the
	* panel focus away from an unrelated panel or updating the parent panels.
	*/
	private final void setFocusItem( int index, GXItem object) {
		int pindex;
		GPanel parent;

		// cursorIndex_ and focusItem_ are replaced when the index or the item changes. Callers must
		// pass an index that matches the object.
		if (cursorIndex_ != index || focusItem_ != object) {
			cursorIndex_ = index;
			focusItem_ = object;
		}

		// Nested panels of type 100 or 110 skip the panel-focus transfer and only get
		// setFocus(true).
		if ((object.type_ == 100 || 	
				object.type_ == 110) 
					&& object instanceof GPanel)
			;
		else {
			// First steal focus from the appropriate panel
			GPanel oldContP = G.getPanelFocus();
			superSetFocus( true); // myself
			// A focus move inside the same family of nested panels does not clear the old panel's
			// focus. Instead, this panel becomes the focus item of its parent, recursively up the
			// chain. An unrelated panel just loses focus.
			if (oldContP != null && oldContP != this) {
				boolean myF = isFamily( oldContP);
				boolean herF = oldContP.isFamily( this);
				if (myF || herF) {
					if (myF) {
						// make this panel the focus item of its parent
						if ((parent=getGPanel()) != null && (pindex=parent.findItem( this)) != -1) {
							if (parent.focusItem_ != null && parent.focusItem_ != this)
									parent.focusItem_.setFocus( false);
							parent.setFocusItem( pindex, this);
						}
					}
				}
				else {
					oldContP.setFocus( false);
				}
			}
		}
		object.setFocus( true);
	}

	/**
	 * True when family is this panel or one of its ancestors through getGPanel().
	 */
	private final boolean isFamily( GPanel family) {
		if (this == family)
			return true;
		GXItem ptr = getGPanel();
		while (ptr != null) {
			if (ptr == family)
				return true;
			ptr = ptr.getGPanel();
		}
		return false;
	}

	private final int tempKeyPressed( KeyEvent event) {

		int keyReturnVal = 0;

		// a child without focus lets its parent handle the key
		if (fIsChild_ && gotFocus_ == false) {
			return getGPanel().tempKeyPressed( event);
		}

		if (tempsendKeyEvent( event) == false) {
			keyReturnVal = GPanel_KeyPress( event);

			if ( keyReturnVal == 1)
				event.consume();
		}
		return keyReturnVal;
	}

	/**
	@undocumented
	*/
	private final boolean tempsendKeyEvent( KeyEvent event) {
		boolean didConsume = false;

		if (G.trackingObject_ != null)
			didConsume = G.trackingObject_.handleKeyEvent( event);
		// route the keypress event on to whatever item currently has focus
		else
			if ( focusItem_ != null)
				didConsume = focusItem_.handleKeyEvent( event);
		if (didConsume)
			event.consume();
		return didConsume;
	}

	private final boolean handleCapture( KeyEvent event) {

		if (fCapture_)
			return handleKeyEvent( event);

		else if (fIsChild_)
			// Now ask parent for his desire
			return thePan_.handleCapture( event);

		return false;
	}

   /**
   Passes a key event to the item that has the focus.
   @return true if the item consumed the event
   */
	public boolean handleKeyEvent( KeyEvent keyEvent ) {
		boolean didConsume = false;
		if (focusItem_ != null)
			didConsume = focusItem_.handleKeyEvent( keyEvent);
		return didConsume;
	}

	/**
	@undocumented
	*/
	// This must be set whenever the mouse position changes, for any proper tips to work
	public void setMousePos( int x, int y) {
		// The first move after the mouse enters is skipped, so entering does not start a tip at a
		// stale position.
		if (fBlockMouseMove_ == false) {
			G.startTip( true);
			mouseCurrent_.setLocation( x,y);
		}
		else
			fBlockMouseMove_ = false;
	}

	/**
	@undocumented
	*/
	protected boolean processCapture( KeyEvent theEvent) {
		boolean eventUsed = false;

		if (G.trackingObject_ == null) {

			// IF this object chooses to be a capturing object, then block all children actions
			if (fCapture_ || fIsChild_)
				eventUsed = handleCapture( theEvent);
		}

		return eventUsed;
	}

	/**
	@undocumented
	*/
	protected final GXItem getPanelGXItem() {
		return this;
	}

	/**
	Determines the exact item that x,y is contained in.  This search
	takes Z-order into account.
	@param x the x coordinate to check
	@param y the y coordinate to check
	@return the index into items_, or -1 if it doesn't map to any.
	*/
	private int itemLocate( int x, int y) {
		for ( int ndx=itemsCount_-1; ndx >= 0; --ndx) {
			GXItem chk = (GXItem) items_.elementAt(ndx);
			if (chk.contains( x, y))
				return ndx;
		}
		return -1;
	}

	/**
	<br><i>This method is not documented for developer use.
	 */
	protected void handlePop( MouseEvent event) {
		GXPopInt pif = (GXPopInt) event.getSource();
		try {
			GPanel theFormDlg = (GPanel)pif.getControl();
			// Save the original position
			int X = event.getX();
			int Y = event.getY();
			// If the source is not the gpanel canvas, then re-base
			Component src = pif.getNative();
			if (src != thePanCanvas_) {
				Point loc = src.getLocation();
				event.translatePoint( loc.x, loc.y);
			}
			int ndx = theFormDlg.itemLocate( event.getX(), event.getY());
			GXItem worker;
			if (ndx < 0)
				worker = theFormDlg; // no item hit: use the panel itself
			else
				worker = (GXItem)theFormDlg.items_.elementAt( ndx);
			if (worker.thePop_ != null) {
				theFormDlg.onChange( worker.thePopMsg_, "", "", 
								new Point( X - worker.x, Y - worker.y));
				Thread tr = new Thread( new GXPostMenu( worker.thePop_, 
								event.getComponent(), X, Y));
				tr.start();
			}
		}
		catch( ClassCastException exc) {
		}
		event.consume();
	}

	/**
	Process the mouse event for this panel.  May change what item currently
	has focus depending on the item under the mouse.
	*/
	protected final boolean GPanel_Mouse( MouseEvent event, boolean origin)
	{
		if (event.isPopupTrigger()) {
			if (event.getSource() instanceof GXPopInt) {
				handlePop( event);
				return true;
			}
		}

		if (event.isMetaDown()) { // don't care
			event.consume();
			return true;
		}
		// A zero timestamp marks a synthetic event, which is treated as handled.
		if (event.getWhen() == 0L)
			return true;
		Component src = (Component) event.getSource();

		GXPanelCanvas Panel = thePanCanvas_;

		int X = event.getX();
		int Y = event.getY();

		/* If the event source is not the gpanel canvas, the position must
		 * be rebased to this panel.
		 */
		boolean adjusted = false;
		if ( src != Panel) {
			if (src instanceof GXCoreList)
				return true;
			// rebase through nested panel canvases
			while ( src != Panel && src instanceof GXPanelCanvas) {
				Point adj = src.getLocation();
				event.translatePoint( adj.x, adj.y);
				adjusted = true;
				if ((src = src.getParent()) == null)
					return false;
			}

			if (adjusted) {
				X = event.getX();
				Y = event.getY();
			}
			else {
				// Adjust the location using the source's offset
				Point adj = src.getLocation();
				X += adj.x;
				Y += adj.y;
			}
		}

		int ndx;
		// Did the tracking item capture the mouse event
		if (G.trackingObject_ != null) {
			if (G.trackingObject_.handleMouseEvent( this, event) == true)
				return true;
		}
		else if (focusItem_ != null && true == focusItem_.handleMouseEvent( this, event))
			return true;

		ndx = itemLocate( X, Y);

		if (ndx < 0)
			return false;

		GXItem worker = (GXItem) items_.elementAt(ndx);
		// Basic Mouse Interception Point All Objects
		if ( false == onChange( 50001, (origin) ? "D" : "U", "", worker))
			return true;

		if ( worker.visible_ && worker.enable_ && worker.isProtected() == false) {
			if (worker.handleMouseEvent( this, event) == false) {
				// A click message fires only on release, and only when the press landed on the
				// same item. Dragging off an item and releasing elsewhere does not trigger it.
				if (origin == false && worker.msg_ != -1 && 
					false == worker instanceof GXBaseEntry &&
					// Don't process the mouse-release unless we had also entered
					// this routine with a mouse-push.
					worker == itemLastDown_) { 

					onChange( worker.msg_, null, null, worker.getObject());
				}
			}

			if (origin) {
				itemLastDown_ = worker;
				int moveFocusReturn;
				if ((moveFocusReturn=moveFocus( worker, ndx)) != -1) {
					return (moveFocusReturn == 1);
				}
			}

			if (!(event.getSource() instanceof GXTextArea))
				event.consume(); // don't tell anyone else what happened
			return true;
		}
		// prevent leaking out the current panel
		else
			return true;
	}

	/**
	@undocumented
	*/
	protected int moveFocus( GXItem object, int ndx) {
		// Saving is tried before the click is checked. Items that do not take focus by click still
		// return 1 without moving the cursor.
		boolean saveSuccess = saveValue();

		if (object.isTabClick() == false) {
			resetCursor( focusItem_);
			return 1; // stop processing this event
		}
		if (object.isTabable() == false)
			return 0;
		// mti_ is visible through getMTI() only while the focus change runs, so a handler can see
		// where the click is heading.
		this.mti_ = object;
		if (saveSuccess != false) {
			if (focusItem_ != object && focusItem_ != null) {
				saveSuccess = focusItem_.setFocus( false);
			}
			if (saveSuccess) {
				setFocusItem( ndx, object);
				moveCursor();
			}
		}
		this.mti_ = null;
		// On a refused save the click is cancelled: tracking on the target ends, further mouse
		// handling is blocked, and the cursor goes back to the old item.
		if (saveSuccess == false) {
			if (G.trackingObject_ == object)
				G.setTracking( false, null);
			// Stop futher processing
			G.setBlockMouse( true);
			GUtil.beep();
			resetCursor( focusItem_);
			return 1;
		}
		// -1 tells GPanel_Mouse() that the focus moved and normal event processing goes on.
		return -1;
	}

	/**
	framework method
    Moves the focus to the requested item. The current focus item has to give up
    its focus first.
    @param sendExit true to save and validate the current entry first
	*/
	protected final boolean setCursor( GXItem object, boolean sendExit) {
		boolean newTabInit = false;
		if (object.isTabable() == false)
			return false;

		// ONLY switch the focus if the item is not already focused
		if (object == focusItem_ && gotFocus_)
			;
		else {
			newTabInit = true;
			if ( focusItem_ != null) {
				if (sendExit && saveValue() == false)
					return false;
				if (focusItem_.setFocus( false) == false)
					return false;
			}
		}
		if (newTabInit) {
			if (object instanceof GPanel)
				setTabDirection( true);
			setFocusItem( items_.indexOf( object), object);
		}
		moveCursor();
		return true;
	}

	/**
	Moves the focus to the item without saving the current entry.
	@undocumented
 */
	protected final void switchFocus(GXItem fi) {
		int index = items_.indexOf(fi);
		if (index >= 0) {
			if (focusItem_ == null || focusItem_.setFocus(false)) {
    			setFocusItem( index, fi);
    			moveCursor();
			}
		}
    }

    /**
    Makes the peers of the visible items within this panel visible or invisible.
    */
	protected final void setPeersVisible( boolean state) {
		int icnt = itemsCount_;
		for ( int ndx=0 ; ndx < icnt; ++ndx) {
			GXItem chk = (GXItem) items_.elementAt(ndx);
			chk.setPeerVisible(state && chk.isVisible());
		}
	}

	/**
	Called to see if the user wishes the enter key to mimic the tab key
	*/
	private final boolean getTabOnEnter() {
		// -1 means no panel setting, so the global tab-on-Enter value is used.
		return (fTabOnEnter_ != -1) ? ( fTabOnEnter_ == 1) : GUtil.getTabOnEnter();
		}

	/**
		Simulates a tab key press when the Enter key is set to act as a tab.
		@param forward true to tab forward, false to tab backward.
	 */
	protected final void normalTab( boolean forward) {

		if ( getTabOnEnter()) {

			KeyEvent simKey = new KeyEvent( this.getPanel(),
							KeyEvent.KEY_PRESSED, 0l,
							(forward == true) ? 0 : KeyEvent.SHIFT_MASK, KeyEvent.VK_TAB);
			processTab( simKey);
		}
	}

	/**
		Process the tab keys.
	*/
	protected final int processTab( KeyEvent event) {

		int ret = 0;

		boolean forward = ((event.getModifiers() & KeyEvent.SHIFT_MASK) == 0);

		if (false == onChange( 50000, (forward ? "F" : "B"), "", getObject()))
			return 1;
		// First check if we can traverse the current set of items
		switch (nextTab( forward, false, false)) {
		
		// Don't allow processing beyond
		case 0:
			ret = 1;
			// A tab whose source sits on another panel's canvas returns 2. keyPressed() then takes
			// the focus back for the owner panel.
			Container parent = ((Component) event.getSource()).getParent();
			if ( ret == 1) {
				if (parent instanceof GXPanelCanvas) {
					if (((GXPanelCanvas) parent).control_ != this)
						ret = 2;
				}
			}
			break;
		case 1:
			if (saveValue()) {
				nextTab( forward, true, true); // needs to truly set the new focus now
				moveCursor();
			}
			ret = 1;
			break;
		case 2:
			if (saveValue()) {
				// leave this child panel and let the parent handle the tab
				setFocus( false);
				if (forward) firstTab();
				else lastTab();
				ret = thePan_.tempKeyPressed( event);
				thePan_.superSetFocus( true);
			}
			break;
		default:
			ret = 0;
			break;
		}
		return ret;
	}

	/**
	A request to process this event, GPanel.
	@undocumented
	*/
	protected final int GPanel_KeyPress( KeyEvent keyEvent) {
		int result = 0;

		// The full key char is checked, so tab is 9, enter 10 and escape 27.
		int key = keyEvent.getKeyChar();

		// tab and enter are handled on KEY_PRESSED only
		if ( (key == (byte)9 || key == (byte)10) && keyEvent.getID() == KeyEvent.KEY_TYPED) {
			return 0;
		}

		// If the skip flag is on, treat the key as a tab
		if (fFieldSkip_) {
			key = 9;
			fFieldSkip_ = false;
		}

		switch (key) {

			case 9: // tab
				result = processTab( keyEvent);
				break;

			case 10: // enter
				// Enter with a zero timestamp (synthetic) or with tab-on-Enter active does not
				// trigger the default item.
				if ((keyEvent.getWhen() == 0l) || getTabOnEnter())
					break;
				signalDefault();
				break;

			case 27: // escape
				if (G.getWindow( thePanCanvas_) instanceof Dialog && popclose_)
					close( CANCEL);
				break;
		}
		return( result);
	}

	private void signalDefault() {

		if (defaultObj_ != null) {
			GXItem useMe = defaultObj_;
			// If the focused item is a GButton other than the default object,
			// use it instead
			if (focusItem_ instanceof GButton && focusItem_ != defaultObj_)
				useMe = focusItem_;
			int butID = useMe.msg_;
			// The focus item must give up focus first, which commits its entry, before the default
			// button's message is sent.
			if ((useMe == focusItem_ || focusItem_ == null || focusItem_.setFocus( false)) &&
							 butID != -1 && useMe.isEnabled())
				onChange( butID, "", "", useMe.getObject());
		}
		else
			if (isChild())
				getGPanel().signalDefault();
	}

	/**
	<br><i>This method is not documented for developer use.
	 */
	protected final void setDefaultObject( GXItem defaultItem) {
		defaultObj_ = defaultItem;
	}

	/**
	@undocumented
	Makes the next key processed by GPanel_KeyPress() act as a tab.
	*/
	protected final void setSkipOn() {
		fFieldSkip_ = true;
	}

	/*
	* Lays out the panel and all its items for the new size.
	*/
	public void layoutItem( int newCX, int newCY, int oldCX, int oldCY) {
		// A zero original area means the size was never saved. The current size becomes the
		// baseline for scaling.
		if ((orig_.width * orig_.height) == 0) {
			super.saveOrigSize();
		}

		// No change, no work to be done...
		if ((newCX == oldCX && newCY == oldCY)) {
			return;
 		}
 
 		// Don't process an unstarted gpanel
 		if (! isStarted()) {
 			return;
 		}
 
		super.layoutItem( newCX, newCY, oldCX, oldCY);
 
		int icnt = itemsCount_;
		// remember which layout pass this panel was laid out in
		if (thePan_ != null)
			layoutCount_ = thePan_.layoutCount_;
		else
			++layoutCount_;

		for ( int ndx=0; ndx < icnt; ++ndx) {
			GXItem relayout = (GXItem) items_.elementAt(ndx);
			// Children are scaled from this panel's original size to its current one.
			relayout.layoutItem(cx, cy, orig_.width, orig_.height);

        	if (focusItem_ == relayout) {
				relayout.moveCursorExit();
				relayout.formatEntry( fm);
        	}
		}
	}

	// Shortens the labels of input items that would overlap other items
	private void checkLabels() {
		
		if (!isVisible())
			return;
		
		Rectangle rect = new Rectangle();
		Rectangle rtest = new Rectangle();

		for ( int ndx=items_.size()-1; ndx >= 0; --ndx) {
			GXItem base = (GXItem) items_.elementAt(ndx);

			if (base.isVisible()) {
				if (base instanceof GXBaseInput) {
					GXBaseInput itm = (GXBaseInput) base;

					// -1 clears any earlier chop, so each paint measures labels from scratch.
					itm.setLabelChop( -1);
					if (itm.cxLabel_ > 0) {
						itm.getRectangle( rect);
						String txt = itm.getLabel();
						if (rect.x < 0) {
							chopLabel( itm, rect.x + itm.cxLabel_, txt);
							itm.getRectangle( rect);
						}
						for ( int ndx1=items_.size()-1; ndx1 >= 0; --ndx1) {
							GXItem chk = (GXItem) items_.elementAt(ndx1);
							if (chk != base && chk.isVisible()) {
								int chkType = chk.getType();
								// empty type 3 items and type 110 items are ignored
								if ((chkType == 3 && chk.getText().length()==0) || chkType == 110)
									continue;
								chk.getRectangle( rtest);
								// A label is shortened when another item overlaps it from the left
								// or ends inside it. Type 5 items are always checked.
								if (rtest.intersects( rect) && (rtest.x < rect.x || rtest.x + rtest.width < rect.x + rect.width || chkType == 5)) {
									if (chkType == 5 && rtest.x+rtest.width > itm.right()) {
										rtest.width = 1;
										if (fm.stringWidth( txt) <= itm.left()-(rtest.x+rtest.width))
											continue;
									}
									int scFix = 0;
										if (!G.isJava2() && 
										(chk instanceof GCombo || chk instanceof GDate ||
										chk instanceof GNumCalc || chk instanceof GYesNo))
										scFix = 22; // this is a super, super, super hack
									// The label gets the room between the overlapping item's right
									// edge and the input's left edge. The width is clamped at 0 in
									// chopLabel().
									chopLabel( itm, itm.left() - (rtest.x + rtest.width + scFix), txt);
									break;
								}
							}
						}
					}
				}
			}
		}
	}

	private void chopLabel( GXBaseInput itm, int avail, String txt) {
		// Chars are dropped from the end until the text fits, down to an empty label when avail is
		// 0. The full text is kept as the tip prefix.
		avail = Math.max( 0, avail);
		if (getTipster().findTipItem( itm) == -1)
			itm.setTipText( "");
		String tryL = txt;
		itm.setTipPrefix( txt);
		// fm is set on the first insert(), so this needs at least one item added before painting.
		while (fm.stringWidth( tryL) > avail)
			tryL = tryL.substring( 0, tryL.length()-1);
		itm.setLabelChop( tryL.length());
		}

	/**
	@undocumented
	Finds the next tabable item and, if <i>move</i> is set, gives it the focus.
	@return 0 if no item was found, 1 if one was found, 2 if a child panel has to pass the tab to its parent
	*/
	private final int nextTab( boolean forward, boolean discover, boolean move) {
 		// A child panel without focus reports success without moving, so a tab routed to it never
 		// changes its cursor; the parent keeps handling the key.
 		if (fIsChild_ && gotFocus_ == false) {
			return 1;
		}
		int status = 0;
		GXItem theItem = null;
		int ndx = 0;
		if (! move) {
			setTabDirection( forward);
		}
		if ( forward) {
			int start = cursorIndex_+1;
			int icnt = itemsCount_;
			// Forward search runs at most two passes: first from the item after the cursor to the
			// end, then, for a root panel only, from index 0 up to and including the cursor. With
			// 5 items and the cursor at 3, pass one tries 4, pass two tries 0 to 3.
			search:
			for ( int cycle = 0; cycle < 2; cycle++) {
				for ( ndx = start; ndx < icnt; ++ndx) {
					theItem = (GXItem) items_.elementAt(ndx);
					if (theItem.isTabable() && theItem.isTabKeyAllowed( true)) {
						status = 1;
						break search; /* We found a tabable item, stop looking */
					}
				}
				// A child panel never wraps; running off either end returns 2 so its parent can
				// move the tab on to its own next item.
				if (fIsChild_) // a child passes the tab on to its parent
					return 2;
				// wrap around to the items up to the cursor
				if (cycle == 0 && ndx == itemsCount_) {
					start = 0;
					// The upper bound includes the cursor itself, so a panel whose only tabable
					// item already has focus finds that same item again.
					icnt = cursorIndex_+1;
				}
			}
		}

		else {
			// Backward search mirrors the forward one. With 5 items and the cursor at 1, pass one
			// tries 0, pass two tries 4 down to 1.
			int start = cursorIndex_-1;
			int stopper = -1;
			search:
			for ( int cycle = 0; cycle < 2; cycle++) {
				for ( ndx = start; ndx > stopper; --ndx) {
					theItem = (GXItem) items_.elementAt(ndx);
					if (theItem.isTabable() && theItem.isTabKeyAllowed( false)) {
						status = 1;
						break search; /* We found a tabable item, stop looking */
					}
				}
				if (fIsChild_)
					return 2;
				// wrap around to the items down to the cursor
				if (cycle == 0 && ndx == -1) {
					// When cursorIndex_ equals itemsCount_, as lastTab() sets it, pass one starts
					// past the end. That start is only safe because lastTab() calls with move true
					// and the loop reads elements from start down.
					start = itemsCount_-1;
					stopper = cursorIndex_-1;
				}
			}
		}
		if (status == 0) {
			return 0;
		}

		if (move) {
			// the old item must give up its focus first
			if (discover && focusItem_ != theItem && focusItem_ != null) {
				if (false == focusItem_.setFocus( false)) {
					GUtil.beep();
					return 1;
				}
			}
			// set and show focus to the item now
			setFocusItem( ndx, theItem);
		}

		// A child panel returns 1 for a discovery pass so the caller knows it can tab inside, but
		// 0 after it really moved. processTab() treats 0 as "consumed, stop here".
		if (fIsChild_) {
			if ( !move)
				return 1;
			return 0;
		}
		return 1;

	} // nextTab(...

	/**
	@undocumented
	Returns the position of the last mouse move on the panel.
	*/
	public Point getMousePosition() {
		return mouseCurrent_;
	}

	/**
	 * Releases items recursively and drops the canvas and listeners. The panel cannot be used
	 * afterwards.
	 */
	protected void freeRes() {
		thePanCanvas_ = null;
		if (items_ != null) {
			int icnt = items_.size();
			for ( int ndx=0; ndx < icnt; ++ndx) {
				GXItem f = (GXItem) items_.elementAt(ndx);
				f.freeRes();
			}
			items_ = null;
		}
		focusItem_ = null;
		cursorIndex_ = -1;
		list_ = null;
		defaultObj_ = null;
		fInit_ = false;

		myKeyListener 		= null;
		myMouseListener 	= null;
		myMouseMotionListener 	= null;

		super.freeRes();
	}


	/**
	Return the answer string of the panel, or an empty string if there is none.
	*/
	public String getClose() {
		return (ans_ == null) ? "" : ans_;
	}

    /**
    Make a beep sound
    */
	public void beep() {
		GUtil.beep();
	}

    /**
    use when a number needs to be converted to a String object.
	@param x Number to convert and return.
    */
	public String f( double x) {
		return Double.toString(x);
	}

    /**
    convert an integer to its character representation, with no padding/justification.
	@param x Number to convert and return.
    */
	public String f( int x) {
		return Integer.toString(x);
	}

    /**
	Compresses the white space in the string passed.
    @return  str value with excess spaces removed
    */
	public String cl(String str) { 
		return G.cl( str);
		}

    /**
	Returns the width in pixels of the string for the font of the item.
	@param  obj Item whose font is used
	@param  str String on which to take stringWidth
    @return  the number of pixels the string takes on screen
	*/
	public int stringWidth( GXItem obj, String str) {
		return G.getFontMetrics( obj).stringWidth( str);
		}


	/**
	@undocumented
	*/
	public void clearKey() {
		lastE_ = null;
		}

	/**
	@undocumented
	*/
	public char getKey() {
		try {
			return ((KeyEvent)lastE_).getKeyChar();
		}
		catch (Exception e) {
		}
		return 0x00;
	}

	/**
	@undocumented
	*/
	public void setFreeze( boolean flag) {
		freeze_ = flag;
		}

    /**
    @undocumented
    */
	public boolean getFreeze() {
		return freeze_;
		}

	/**
	Return the item the focus is being moved to by a mouse click on this panel or,
	if there is none, on one of its parents.
	@return the item, or null
	*/
	public GXItem getMTI() {
		// Falls back to the parent chain when no click-driven focus move is running here.
		if (mti_ == null) {
			return (thePan_ != null) ? thePan_.getMTI() : null;
		}
		return mti_;
	}

/*
<br><i>This method is not documented for developer use.
 */
	public void setPopClose( boolean set) {
		popclose_ = set;
		}

	/**
	Shows a popup menu on this panel.
	@param p the location on the panel to show the menu
	*/
	public void showPopMenu( GPopMenu menu, Point p) {
		new Thread( new GXPostMenu( menu, getPanel(), p.x, p.y)).start();
	}

	static class MyMouseMotionListener extends MouseMotionAdapter {

		private final GPanel owner;
		MyMouseMotionListener( GPanel owner) {
			this.owner = owner;
		}
		
		public void mouseDragged( MouseEvent me) {
			G.event_ = me;

			G.setFlyOff( true);
			G.startTip( false);

			// The tracking object gets the drag first
			if ( G.trackingObject_ != null) {
				G.trackingObject_.handleMouseDragged( me);
				return;
			}

			if ( owner.focusItem_ != null) {
				owner.focusItem_.handleMouseDragged( me);
			}
		}

		public void mouseMoved( MouseEvent me) {

			GXItem gobject = null;
			int ndx;

			G.event_ = me;

			G.mouseMoved( owner.getPanel().control_, me);

			if ( owner.getTipster().onMove())
				G.setFlyOff( true);

			// Must use stored tracking object first
			if (G.trackingObject_ != null)
				G.trackingObject_.handleMouseEvent( this, me);

			// Local Coordinates
			Component source = (Component) me.getSource();

			boolean ownCanvas = (source == owner.getPanel());

			// Events from child components are shifted into this panel's coordinates. Only moves
			// over the panel's own canvas update the stored mouse position used for tips.
			if ( ownCanvas == false) {
				// rebase to this panel
				me.translatePoint( source.getLocation().x, source.getLocation().y);
			}

			int mouseX = me.getX();
			int mouseY = me.getY();

			if ( ownCanvas) {
				owner.setMousePos( mouseX, mouseY);
			}

			boolean clearCursor = true; // leave it if no object found

			ndx = owner.itemLocate( mouseX, mouseY);
			if (ndx >= 0) {
				gobject = (GXItem) owner.items_.elementAt(ndx);

				if ( gobject instanceof GXBaseInput) {
					switch (gobject.type_) {
						case 0:
						case 2:
						case 101:
							G.setTextWatcher( (GXBaseEntry) gobject);
							break;
						default:
							break;
					}

					int cursorType = gobject.getCursor( mouseX, mouseY);

					if ( owner.curCursorType_ != cursorType) {
						owner.getPanel().setCursor( Cursor.getPredefinedCursor( cursorType));
						owner.curCursorType_ = cursorType;
					}
					clearCursor = false;
				}

				if ( gobject instanceof GTabs || gobject instanceof GList) {
					gobject.handleMouseEvent( this, me);
				}
			}

			G.checkMove( gobject);


			// We were over a field, but are not anymore, change the cursor
			if ( clearCursor == true && owner.curCursorType_ != Cursor.DEFAULT_CURSOR) {
				owner.getPanel().setCursor( Cursor.getDefaultCursor());
				owner.curCursorType_ = Cursor.DEFAULT_CURSOR;
			}
		}
	}

	static class MyMouseListener extends MouseAdapter {
		private final GPanel owner;
		MyMouseListener( GPanel owner) {
			this.owner = owner;
		}

		public void mouseExited( MouseEvent me) {

			G.event_ = me;

			G.startTip( false);
		}

		public void mouseEntered( MouseEvent me) {

			G.event_ = me;
			Component cmp = (Component) me.getSource();

			// Trim upwards to find the gpanelcanvas
			while (! (cmp == null || cmp instanceof GXPanelCanvas)) {
				cmp = cmp.getParent();
			}

			if (cmp != null && cmp instanceof GXPanelCanvas) {
				G.setTipWatcher( ((GXPanelCanvas)cmp).control_);
			}

			owner.fBlockMouseMove_ = true;
		}

		public void mousePressed(MouseEvent me) {

			G.event_ = me;
			owner.lastE_ = me;

			// blockPress_ is static, so a press that starts while another is still being handled
			// in any panel is dropped.
			if (G.getBlockMouse())
				return;

			// a press is already being processed
			if (blockPress_)
				return;
			blockPress_ = true;

			GPanel p;

        	Component fr = (Component)me.getSource();
			while ( false == fr instanceof GXPanelCanvas)
            	fr = fr.getParent();

			p = ((GXPanelCanvas)fr).control_;

			// A click on an unfocused child panel takes focus from the parent, and the parent
			// records the child as its focus item. fMouseEvent_ stops setFocus() from jumping to
			// the child's first item, so the click can pick the item.
			if ( p.fIsChild_ && p.gotFocus_ == false) {
				// move the focus from the parent panel to the clicked child panel
				GPanel par = p.getGPanel();

				if ( G.trackingObject_ != null) {
					if (G.trackingObject_ != par.focusItem_) {
						G.trackingObject_.setVisibleTr( false);
						G.setTracking( false, null);
					}
				}

				par.setFocus( false);
				if (par.focusItem_ != null) par.focusItem_.setFocus( false);

				// This uses owner, not p. The two differ when the source sits in a deeper canvas.
				par.setCursorIndex( owner.getPanelGXItem());
				p.fMouseEvent_ = true;
				if (p.focusItem_ != null) {
					p.focusItem_ = null;
					p.cursorIndex_ = -1;
				}
				p.setFocus( true);
				p.fMouseEvent_ = false;
			}
			G.setFlyOff();
			G.startTip( false);

			owner.GPanel_Mouse( me, true);

			blockPress_ = false;
		}

		public void mouseReleased(MouseEvent me) {
			G.event_ = me;

			if (G.getBlockMouse()) {
				return;
			}

			owner.GPanel_Mouse( me, false);
		}
	}

	/**
	Key listener attached to the panel canvas and its input field.
	*/
	static class MyKeyListener extends KeyAdapter {
		private final GPanel owner;

		MyKeyListener( GPanel owner) {
			this.owner = owner;
		}

		public void keyPressed( KeyEvent e) {

			G.event_ = e;
			owner.lastE_ = e;

			if (e.isConsumed()) 
				return;
  
  			int keyCode = e.getKeyCode();
			if (keyCode >= KeyEvent.VK_F1 && keyCode <= KeyEvent.VK_F12) {

				// function keys are passed to onKey() as 1 to 12
				if (G.getPanelFocus().onKey(1+keyCode-KeyEvent.VK_F1)) 
					return;
			}

			// Pass key processing on to a focused child panel
			if (owner.focusItem_ instanceof GPanel) {
				GPanel fi = (GPanel)owner.focusItem_;
				fi.getKeyListener().keyPressed( e);
				return;
			}

			if (owner.processCapture( e)) {
				return;
			}

			// a child without focus lets its parent handle the key
			if ((e.getWhen() != 0l) && owner.fIsChild_ && owner.gotFocus_ == false) {
				owner.getGPanel().tempKeyPressed( e);
				return;
			}

			if (sendKeyEvent( e)) 
				return;

			int keyReturnVal = owner.GPanel_KeyPress( e);

			if ( keyReturnVal == 1)
				e.consume();

			// the tab left a nested panel, take the focus back
			if ( keyReturnVal == 2) {
				owner.setFocus( true);
			}

		}
		
		public void keyTyped( KeyEvent e) {
			
			G.event_ = e;
			
			char key = e.getKeyChar();
			
			// Enter and Escape are handled on key press only.
			if (key == KeyEvent.VK_ENTER || key == KeyEvent.VK_ESCAPE)
				return;
			
			if ( false == sendKeyEvent( e)) {
				if (1 == owner.GPanel_KeyPress( e))
					e.consume();
			}
		}

		public final boolean sendKeyEvent( KeyEvent event) {
			boolean didConsume = false;
			if (G.trackingObject_ != null) {
				didConsume = G.trackingObject_.handleKeyEvent( event);
			}
			// If the tracking object did not consume the event, pass it along to the focusItem_
			if ( didConsume == false && owner.focusItem_ != null)
				didConsume =  owner.focusItem_.handleKeyEvent( event);
			if ( didConsume) {
				event.consume();
			}
			return didConsume;
		}
	}
}
