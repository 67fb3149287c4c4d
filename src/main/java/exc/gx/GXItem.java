package exc.gx;

import exc.com.GField;
import exc.com.GXDDate;
import exc.com.GXDNumber;
import exc.com.GXDText;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Panel;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

/**
Base class of all GUI objects to be placed in a GForm panel. <br> 
This class implements a generic Item that plays inside a GPanel.<br>
Items are represented by their position (x,y) and size (cx,cy).
@see GPanel
*/

public class GXItem
{
	//other constants
	/** resize on exactly x */              public static final int XEXACT			= 0x0008;
	/** resize on exactly y */				public static final int YEXACT			= 0x0004;
	/** resize on exactly cx */				public static final int CXEXACT			= 0x0002;
	/** resize on exactly cy */				public static final int CYEXACT			= 0x0001;
	/** resize on ratio */					public static final int XRATIO		    = 0x0010;
	/** resize on ratio */					public static final int YRATIO		    = 0x0020;
	/** resize on ratio */					public static final int CXRATIO			= 0x0040;
	/** resize on ratio */					public static final int CYRATIO			= 0x0080;
	/** resize off */						public static final int OFF				= 0;

	/** item x position */					public int x = 0;
	/** item y position */					public int y = 0;
	/** item width */						public int cx = 0;
	/** item height */						public int cy = 0;

	/** Effective visibility of this item */protected boolean  visible_	 			= true;
	/** Flag that indicates the item has control focus */
											protected boolean gotFocus_ 			= false;
	/** Tells if the item is enabled (true) or not enabled */
											protected boolean enable_   			= true;
	/** Editability status of this item,  true is editable */
											protected boolean editable_ 			= true;
	/** Editability status of this item, temporarilly set to editable or not editable */
											protected boolean editableTemp_			= true;
	/** Tabability status of this item,  true is tabable */
											protected boolean tabable_			 	= true;
	/** Flag that indicates if tab was because a click event <br>
	thus in this case the focus should be put in the approppiate string*/
											private boolean fTabClick_		 		= true;
	/** Font used by this item */
											protected Font font_ 		  			= G.DEFAULT_FONT;
	/** Direction of force tab action, true is for forwards, false is for backwards */
											protected boolean tabDirection_			= true;
	private 								String tipText_							= null;
	/** Item type, must be a valid DF type */
											protected int type_						= 0;
	/** Item foreground color */
											protected Color frontColor_	  			= G.isUI(G.UI_CLASSIC)?Color.black:G.COLOR_CONTROL_TEXT;
	/** Item background color */
											protected Color backColor_		 		= null;
	/** Item border color */
											protected Color colorBorder_			= null;
											
	/** Action message for this item */		protected int msg_						= -1;

	protected GPopMenu thePop_		= null;
	/** Popup menu message */				protected int thePopMsg_				= -1;
	/** Scale policy of this object, <br> a combination of XRATIO, YRATIO, CXRATIO, CYRATIO, XEXACT, YEXACT, CXEXACT, CYEXACT */
											protected int grow_						= OFF;
	/** Original size, is used by doResize so that GPanel does not have store this for each control */
											protected Rectangle orig_				= new Rectangle(0, 0, 0, 0);
	/**  Generic object, can be used by the program at any time */
	protected						    			Object object_			= null;
	/** DF Attached to this item */
	protected                                       GField df_                = null;
		

	private Object tipObject_				= null;

	private boolean trim_					= true;
	private double maxCXFac_				= Double.MAX_VALUE; //a large number
	private String tipprefix_		        = null;

	/** panel Reference */protected GPanel thePan_ 		= null;
		
	/** Creates generic item of type 0 */
	public GXItem()		
	{
	}
	
	/** Creates generic item */
	public GXItem(int type)
	{
		type_ = type;
	}

	/** Gets the top coordinate of the Item */
	public int    top()	{ 	return y; 		}
	/** Gets the bottom coordinate of the Item */
	public int    bottom(){ 	return (y+cy);	}
	/** Gets the left coordinate of the Item */
	public final int   left()	{	return x;	}
	/** Gets the right coordinate of the Item */
	public final int    right()	{	return (x+cx);	}
	/** Sets the resize flag of the Item to a combination of 
	XRATIO,YRATIO,CXRATIO,CYRATIO,XEXACT,
				     YEXACT,CXEXACT,CYEXACT  */

	public final void setResize(int grow) { grow_ = grow; }
	/** Clears the data of this item. */
	public void 	clear			()	{ getDF().clear();	}
	/** Attaches an object reference to this Item, overwriting its current value, 
		can be NULL if necessary.
		@see GXItem#object_ */
	public final void   setObject(Object o) { object_ = o;			}
	/** Returns the internal object reference of this item, can be NULL.
		@see GXItem#object_ 
		<p>USE WITH EXTREME CARE !!*/
	public Object getObject()	{ return object_;			}
	/** default not blank check */
	public boolean isBlank() { return getText().trim().length()==0; }
	/** Obtains the rectangle representing this Item's position and size */
	protected void		getRectangle	(Rectangle r) { r.x=x; r.y=y; r.width=cx; r.height=cy;	}
	/** @private */
	protected void 		layoutItem		(int ncx, int ncy, int ocx, int ocy) //cross multip.
	{
		// Working copies start from the current bounds, so an axis with no flag in grow_ keeps its
		// present value when setBounds is called.
		int xx = x;
		int yy = y;
		int cxx = cx;
		int cyy = cy;
		
		// With no resize policy set, the item is never moved or sized by layout.
		if(grow_ == 0) return;

		if (ncx==ocx && ncy==ocy) return;
		
		// Both factors divide by the old size, so callers must never pass zero for ocx or ocy. An
		// integer zero would give an infinite or NaN factor instead of an exception. Example:
		// growing a panel from 400x300 to 600x300 gives xFac 1.5, yFac 1.0, dx 200 and dy 0.
		double xFac  = (double)ncx/ocx;
		double yFac  = (double)ncy/ocy;
		int	   dx    = ncx - ocx; //delta on x
		int	   dy    = ncy - ocy; //delta on y

		// If both the ratio flag and the exact flag are set for one axis, the ratio flag wins
		// because it is tested first.
		if ((grow_&XRATIO)>0)
		{
			// Positions are always scaled from orig_, not from the current x, so repeated resizes
			// do not add up rounding errors. Example: orig_.x 100 with xFac 1.5 gives 150.
			xx  = (int)(orig_.x * xFac);
		}
		else if ((grow_& XEXACT)>0)
		{
			// The exact mode keeps the same distance to the right edge. Example: orig_.x 100 with
			// dx 200 gives 300.
			xx=orig_.x+dx;
		}
		
		// The cap is applied after the x position is computed, so it limits the width only, never
		// the x position. Example: with setMaxCXRatio(1.2) and xFac 1.5, orig_.width 80 becomes
		// 96, not 120.
		if (xFac > maxCXFac_) xFac = maxCXFac_;
		if ((grow_&CXRATIO)>0)
		{
			cxx = (int)(orig_.width*xFac);
		}
		else if ((grow_&CXEXACT)>0)
		{
			// Shrinking the panel below its original width can make this value zero or negative,
			// and nothing clamps it.
			cxx = orig_.width+dx;
		}
		
		if ((grow_&YRATIO)>0)
		{
			yy  = (int)(orig_.y*yFac);
		}
		else if ((grow_&YEXACT)>0)
		{
			yy  = (int)(orig_.y+dy);
		}
		// Height has no cap like maxCXFac_, so yFac is used as it is.
		if ((grow_&CYRATIO)>0)
		{
			cyy = (int)(orig_.height*yFac);
		}
		else if ((grow_&CYEXACT)>0)
		{
			cyy = orig_.height + dy;
		}
		setBounds(xx,yy,cxx,cyy);
	}
	
	public void setMaxCXRatio(double d)
	{
		maxCXFac_ = d;
	}
	/**
	 * Saves the layout reference for scaling, then registers any tip that was stored while thePan_
	 * was still null. The pending tip is cleared after that, so it is registered only once.
	 */
	public void itemAdded (GPanel c) { 
		saveOrigSize(); 
		if (tipObject_ != null)
		{
			addTip(this, tipObject_);
			tipObject_=null;
		}
	}
	/** Sets the tooltip message for this item. <BR> If the item is not yet in a panel,
	the tip is kept and registered when the item is added. */
	public final void setTip(int msg)
	{
		// The value -1 means no tip, which is the same sentinel used for msg_.
		if (msg != -1)
		{
			Integer ii = new Integer(msg);
			if (!addTip(this,ii))
			{
				// Only one tip is kept until the item is added. A later setTip or setTipText call
				// replaces an earlier one that was never registered.
				tipObject_ = ii;
			}
		}
	}

	public void setTipText(String tip)
	{
		if (tip != null)
		{
			if (!addTip(this,tip))
			{
				tipObject_ = tip;
			}
		}
	}


	/** Called when the item is moved to a new X, Y position. */
	protected boolean onMove() { 				return true; }
	protected final void saveOrigSize() {
		// The original bounds are captured only once, the first time a width and height above zero
		// are seen. Later calls leave them alone, so scaling always stays relative to that first
		// layout.
		if (orig_.width <=0 || orig_.height <=0)
		{
			orig_.setBounds(x,y,cx,cy);
		}
	}
	/** Gets the original size for the Item, this is vital when scaling to preserve proportion */
	public final int      getOrigCX	() {	return orig_.width;				}
	public final int      getOrigCY	() {	return orig_.height;			}
	/** Gets the original position for the Item */
	public final int      getOrigX	() {	return orig_.x;					}
	public final int      getOrigY	() {	return orig_.y;					}
    /**
	 * Returns the panel containing this item.
	 * Parents contain a valid reference as soon as they are assigned to
	 * theirs corresponding parents.
	 */
	public GPanel 	     getGPanel() 	{ 	return thePan_;			}
	/** Sets the size of this item */
	public void 	     setSize		(int cx, int cy) { this.cx=cx; this.cy=cy; }
	/** Gets the size of this item */
	public Dimension     getSize		() { 	return new Dimension(cx,cy);}
	public void 	     focusOff		() { gotFocus_ = false; }
	public boolean	     setFocus		(boolean b) 
	{	
		gotFocus_ = b;
		try
		{
			// The panel is told about the focus change with code 50002 and "Y" or "N". Any
			// exception is ignored, including one caused by a null thePan_, so the focus flag is
			// still stored and the method always returns true.
			thePan_.onChange(50002,b?"Y":"N",null, this);
		} catch (Exception ex)
		{
		}
		return true;
	}
	/** Tells the parent which cursor should be set when hovering the item */
	protected int   getCursor(int x, int y) 	{ 	return 0; }
	/** Item can choose if it wants to lock user on when a 'forward' tab is entered. by default
				its ok that the get locked until the control itself decides to let the tab free*/
	protected boolean  isTabKeyAllowed( boolean fForward  ) { return true; }
	/** GPanel next/prev tab policy helper,  is internal.<br> if TRUE, <br> the tab for this item was  <br> activated by mouse, thus the panel should set the focus on the appropriate <br>  text if possible 
	 * @see GPanel           
	 * @private
		*/
	public final boolean isTabClick(){ return fTabClick_; }
	/** Sets the flag that indicates the tab for this item was activated by a mouse event <br>
		or should be included in the next/prev cycle.
	*/
	public final void setTabClick( boolean b ) { fTabClick_ = b; }
	/** Returns the type of this item, this is the type of the DF used by this Item
		@see GXDText */
	public final int  	 getType()      	{	return type_;		}
	/** Associates an action message with this item.
	@param msg message to be sent when this item is active.*/
	public final void setMessage(int msg){ msg_ = msg; }
	protected final void    setDF(GField df)		{	 df_    = df; 		}
		
	public final GField 	 getConnect()		{	 return df_;		}
	/**
	 * The field object is created lazily from type_ on first use and then kept. Changing type_
	 * afterwards has no effect until freeRes clears df_. Types 1 and 103 map to GXDNumber, 102
	 * maps to GXDDate, and every other type maps to GXDText.
	 */
	protected final GField 	 getDF()		{	
		if (df_ != null)
		{
			return df_;
		}
		
		switch(type_)
		{
			case 1: 	
			case 103: 	df_ = new GXDNumber(); break;
			case 102: 	df_ = new GXDDate(); break;
			default:    df_ = new GXDText(); break;
		}

		return df_;
	}
	/** Sets the text for this control to a new value */
	public void		setText(String s, boolean fLates)
	{
		setText_(s,fLates);
		if (thePan_!=null) repaint();
	}
	/** internal setext */
	public void		setText_(String s, boolean fLates)	
	{ 
		setText_T(s,fLates);
	}
	/** internal setext, handles translations of panels */
	public void		setText_T(String s, boolean fLates)	
	{ 
		s = transIn(s);
		// The input is translated before trimming. Trimming happens only when fLates is true and
		// trim_ is set.
		getDF().setText(fLates?trim(s):s, this);
	}
	/** Sets the text for this control to a new value */
	public void		setText(String s)
	{
		setText_(s);
		if (thePan_!=null) repaint();
	}
	/** internal setext*/
	public void		setText_(String s)
	{ 
		setText_T(s);
	}
	/** internal setext, handles translations of panels */
	public void		setText_T(String s)
	{ 
		s = transIn(s);
		// This overload always trims, but only while trim_ is true.
		getDF().setText(trim(s), this);
		
	}

	/** Sets the text for this control to a new value */
	protected String setTextChk(String s)
	{
		s = transIn(s);
		// This calls s.trim() directly, so it ignores setTrim, and a null s would throw here.
		s = getDF().setTextChk(s.trim());
		
		if (thePan_!=null) repaint();
		return s;
	}

	protected void		setTextEx(String s)	{ setText(s);			}
	protected String 	getTextEx()			{ return getText_T();	}
	protected String 	getTextFull()		{ return getText_T();	}
	/** Obtains the text of this control */
	public  String 	getText_T()		
	{	
		return transOut(getText_());	
	}
	/** Translates property values sent to this control */
	public String transOut(String s) { return s; }
	/** Translates property values accepted by this control */
	public String transIn(final String s) { return s; }

	/** Obtains the text of this control */
	public  String 	getText_()		
	{	
		return getDF().getText(this);	
	}

	/** Obtains the text of this control */
	public  String 	getText()		
	{	
		return getText_();	
	}

	/** Obtains the data contained in this control represented as a java.lang.Object */
	public Object 	getDataAsObject()	{ return getDF().getDataAsObject(this);			}
	/** Repaints the given area of the parent panel */
	public void repaint(int x,int y,int cx,int cy)
	{
		G.initColors();
		try
		{
			// On Java 2 the whole panel is repainted and the area passed in is ignored. Exceptions
			// are swallowed, so repainting an item whose thePan_ is null does nothing.
			if (G.isJava2())
			{
				thePan_.repaint();
			}
			else
			{
				thePan_.repaint(x,y,cx,cy);
			}
		}
		catch(Exception ex)
		{
		}
	}
	/** Repaints entire item */
	public void repaint()	
	{ 
		repaint(x,y,cx,cy); 	
	}
	
	/** Sets the tabbing mechanism direction for this item.
	true = forward from left and top to bottom-right.<br>
	false = from bottom-right to left and top.
	*/
	protected final void setTabDirection(boolean fTabBegin) { tabDirection_ = fTabBegin; }
	/** Tells if the item can receive tab focus. <br>
		A item can receive focus if it is 
		enabled, visible and good if tabable. */
	protected boolean isTabable		()		{	return tabable_ && visible_ 
		&& enable_;								}
	/** Tells if the item can receive or loose tab focus. */
	public final void setTabable(boolean b) { tabable_=b;				}
	/** Tells if this item is frozen from changes disregarding the editable state of the panel.
	it means if the panel is in freeze mode, the editable state of all its elements is false
	*/
	public boolean  	isProtected		() { 					return !isEditable();				}
	/**
	 * With no panel there is no freeze, so a detached item depends only on its own flags.
	 */
	private boolean  	isFreeze		() { 					return thePan_ !=null && thePan_.getFreeze();}
	/** Sets Temporal editability for this item, this is used for panel
		VIEW mode */
	protected void 	    setEditableTemp	(boolean b) { 			editableTemp_ = b;				}
	/** Tells whether this item is frozen */
	protected boolean   isFrozen()		{ 					return !isEnabled() || isProtected();		}
	/** Tells if this item is editable, considering the editableTemp_ flag and the panel freeze state */
	public  boolean     isEditable	() 	{ 					return editable_  && editableTemp_&& !isFreeze();}
	/** Tells if this Item is currently visible */
	public boolean     isVisible	() 	{ 				return visible_ && thePan_ != null; }
	/** Sets the foreground color for this item */
	public void setForeground(Color c)	{ 	frontColor_ = c; }
	/** Sets the background color for this item */
	public void setBackground(Color c)	{ 	backColor_  = c; 	}
	public Color getBackground()		{ 	return backColor_; 	}
	/** Gets the graphics surface for this control */
	public Graphics getGraphicsSpace()	{   return getPanel().getGraphicsSpace();	  }
	protected GXPanelCanvas getPanel()	
	{
		try
		{
			// Returns null when thePan_ is null. This means getGraphicsSpace would then throw.
			return thePan_.getPanel();
		}
		catch(Exception ex)
		{
			return null;
		}
	}
	/** Sets the font for this component. */
	public void 	   setFont(Font f){	font_ = f;	}

	/** Sets the position and size for the Item BEFORE any size computaion */
	protected void setBounds(int x1, int y1, int cx1, int cy1)
	{
		// The size is set before setLocation so that a subclass override of setLocation already
		// sees the new cx and cy.
		cx=cx1; cy=cy1;
		setLocation(x1,y1);
	}
	/** Sets the position for the Item AFTER any size computaion */
	public void     moveTo(int x1, int y1)
	{
		// The item is repainted at its old place, moved, then repainted at its new place, so both
		// areas get refreshed.
		repaint();
		setLocation(x1,y1);
		repaint();
	}
	/** Sets the size for the Item AFTER any size computaion */
	public void     sizeTo(int cx, int cy)
	{
		// Same order as moveTo: the old area is repainted, then the new one.
		repaint();
		setSize(cx, cy);
		repaint();
	}

	protected void setLocation(int x1, int y1)
	{
		x=x1; y=y1;
	}
	
	/** Called before the destruction of the item, <br>
		in case the item might close some resources. */
	public void close() { }
		
	/** Sets the border color for the item, setting
	the color to NULL, means no border drawing */
	public void setBorder(Color c)		 { 	colorBorder_  = c; 		}
			
	public void setVisibleTr(boolean b){	setVisible(b);		}
	public void setVisible(boolean b) 	
	{ 	
		// The repaint happens before visible_ changes, and only when the value actually changes.
		if (visible_ != b && thePan_!=null)
		{
			repaint();
		}
		visible_ = b; 
	}

	public void setEnabled(boolean b) 	
	{ 	
		enable_ = b; 
		if (thePan_!=null)
		{
			repaint();
		}
	}
	public boolean isEnabled() { return enable_; }

	protected void setPeerVisible(boolean v){ }	
	/** Sets the editable property of this Item. 
		Editing is not allowed if this flag is set */
	public void setProtect(boolean b)  
	{ 
		// Protection is stored as the opposite of editable_, so setProtect(true) makes isEditable
		// false no matter what the temporary or freeze state is.
		editable_ = !b; 
		if (thePan_!=null)
		{
			repaint();
		}
	}

	/** Used by GPanel to set the item to be protected on Panel Freeze, and peer*/
	public void setProtectPanel(boolean b)
	{
		// This changes only the temporary flag, so a panel unfreezing cannot undo an item's own
		// setProtect.
		setEditableTemp(!b); 
	}

	public String getValue() { return getText_();	}
 
	public  GPopMenu 	getMenu			() { return thePop_;		}

	protected void hideControls() {}


	public void addMenu(GPopMenu pop,int msg)
	{
		thePop_ = pop; 
		thePopMsg_=msg;
		if (thePan_ != null)
		{
			// The menu is stored even when it cannot be attached yet. It is added to the canvas
			// only when thePan_ and its canvas both exist.
			Panel p=getPanel();
			if (p==null) return;
			p.add(pop);
		}
	}
	
	/**
	 * Registering succeeds only when thePan_ is set. A false result tells the caller to keep the
	 * tip for itemAdded.
	 */
	private boolean addTip(GXItem it, Object o)
	{
		if (thePan_ !=null)
		{
			thePan_.getTipster().addTip(it, o);
			return true;
		}
		return false;
	}

	/**GPanels needs to query the GXItem <bR> 
	@param x x coordinate for eventthat might raise a tip.
	@param y y coordinate for eventthat might raise a tip.
	To check if the tip shold be set for this event this means
	the type and the flags set for this window. is internaly used by GXPanel
	*/
	protected boolean containsTip(int x,int y)
	{ 
		return contains(x,y);
		 
	}
	/**Tells if coordinate x,y is contained in the Item's space
	x,y must be relative to the parent */
	protected boolean contains(int x, int y) 
	{
		// The edges are inclusive, so a point on x+cx or y+cy still counts as inside. Hidden items
		// never contain a point.
		return ( 	x >= this.x && x <= this.x+this.cx &&
					y >= this.y && y <= this.y+this.cy && visible_		  );
	}

	protected void freeRes()
	{
		// If this item's panel holds the global panel focus, the focus is released so the global
		// reference does not keep a detached panel.
		if (thePan_ != null && thePan_ == G.getPanelFocus())
		{
			G.setPanelFocus(null);
		}
		thePan_ = null;
		// orig_ is reset to zero size so that saveOrigSize records fresh bounds if the item is
		// added again. df_ is dropped so getDF rebuilds it from type_.
		orig_ = new Rectangle(0,0,0,0);
		df_=null;
	}

	protected void formatEntry(FontMetrics fm)  
	{ 
	}

	protected void moveCursorExit() { }
	protected void resetCursorExit() { }
	/** Default behaviour is does nothing, just returns false.
	see derivated classes
	*/
	public boolean handleKeyEvent(KeyEvent e) { return false; 	} 
	/** Receives a MouseEvent forwarded by the GPanel parent that describes 
		the mouse event occurred.
		It does nothing and returns False, you must override this function to change the default behaviour */
	public boolean handleMouseEvent(Object jevent, MouseEvent e) { 
		return false; }
	public boolean handleMouseDragged(MouseEvent ev) { return false; }
	/** Notifies the Item that it will/no longer be part of the current selection <br>
		depending on the item implementation this computes also a repaint.
		The default implementation does nothing but i should be overridden 
	@param fSelected New status of the selection, true indicates the item should be 
		drawn as a member of the selection.
	*/
	public boolean itemSelected(boolean fSelected) { return false; }
	/** Default paint function
	*/
	public void	 drawIt(Graphics g, boolean fFocus) { }
	protected void drawItEx(Graphics g, boolean fFocus) { }
	public void 	setValue(String s)   { }
	public void 	setLabel(String s)   { }
	public void 	setLabelc(String s)  { 
		setLabel(G.cl(s));
	}
	public boolean 	onChange(int par, Object msg, Object lParam, Object data) 
	{
		
		return true;
	}

	public void checkForTip( Point pt) {}
	public Object getInfo(Point pt) { return null; }
	public void mouseEntered() {}
	public void mouseExited() {}
	public void setTrim(boolean b) {trim_=b;}
	/**
	 * A null s throws here whenever trim_ is true.
	 */
	protected String trim(String s) { if (trim_) return s.trim(); else return s; }

	protected void setTipPrefix(String prefix) { tipprefix_ = prefix; }
	protected String getTipPrefix() { return tipprefix_; }
	public boolean processKey(KeyEvent ke) { return false; }
}
