/*
 * A clickable button item that draws itself on a host component through a shared draw object,
 * which also returns tooltip text. It keeps colors, border sizes, an optional image and an up/down
 * state, and repaints a rectangle padded by the border lines whenever these change. Mouse presses
 * and releases flip the up/down state, and the callback fires on release by default, with a drag
 * out of bounds cancelling the press. The host component and owning panel come from itemAdded or
 * the protected constructor, and repainting, default sizing and image loading depend on them. A
 * button group, when set, adds default-button, key and tab handling.
 */
package exc.gx;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.FilteredImageSource;

public class GButton extends GXBaseText
{
	/**
	 * Field initializers run in declaration order, so drawObj_ is set before the defaults below
	 * read from it.
	 */
	private	GXDraw	drawObj_ = G.getDrawObj();

	private	int		spacer_ = drawObj_.getButSpace();
	private	int		Border_ = drawObj_.getButBorder();
	private	Color	lineColor_ = drawObj_.getButLineColor();
	private	int		borderLines_ = drawObj_.getButBorderLines();
	private	Color	fillColor_ = drawObj_.getButFillColor();
	private	int		thick_ = drawObj_.getButThick();
	
	/**
	 * Repaint rectangle on pan_, kept by setLocation, setBounds and setBorderLines and used by
	 * repaint.
	 */
	private	int			xStart_, yStart_, cxStart_, cyStart_;
	/**
	 * The default of 2 equals LEFT, so an image sits left of the text unless addImage gives
	 * another side.
	 */
	private	int			imPos_ = 2;
	private	int			wImage_ = 0;
	private	int			hImage_ = 0;

	private	boolean		button_is_up = true;

	private	FontMetrics	fm = null;
	private	Component	pan_ = null;

	private	boolean 	tracking_ = true;

	private GXCBackInt	cb_ = null;
	private GButtonGroup	group_ = null;
	private	String		gif_ = null;
	private	int			tblr_ = 0;
	private	java.awt.Image	im_ = null;
	private	java.awt.Image	imDisable_ = null;

	/**
	 * When true, the callback runs on release and a press is tracked; when false, it runs on press
	 * and the up/down look never changes.
	 */
	private	boolean		fOnRelease_ = true;
		
	private	int	btype_ = 0;

	private	boolean	mouseOver_ = false;
	private boolean tool_ = false;
	private boolean entryButton_ = false;
	
	private final static int
		RAISED = 0,
		ONOFF = 2;
	protected final static int
		FLAT = 1;
			
	private final static int
		TOP = 0,
		BOTTOM = 1,
		LEFT = 2,
		RIGHT = 3;

	// Use this constructor if you are not in a GForm panel.
	protected GButton(Component pan, GPanel cc, String text)
	{
		this();

		super.setText(text);
		init(pan, cc);
	}

	// Button with string argument
	public GButton (String text)
	{
		// default is raised type
		this(RAISED, text);
	}

	// Button with type & string argument
	public GButton (int type, String text)
	{
		this(type);
		super.setText(text);
	}
	
	public GButton ()
	{
		this(RAISED);
	}

	public GButton (int type)
	{
		super(107);
		btype_ = type;
		setResize(16);
	}

	public	final	void	setPicture(String s)
	{
		gif_ = s;
		// The image loads only once pan_ is known; otherwise itemAdded loads it from gif_ later.
		setP();
	}
	public	final	void	setPicture(String s, int tblr)
	{
		gif_ = s;
		tblr_ = tblr;
		setP();
	}

	private	void	setP()
	{
		if (gif_ != null) if (pan_ != null)
		{
			addImage(G.getImage(gif_), tblr_);
		}
	}

	public	final	void	itemAdded(GPanel gc)
	{
		super.itemAdded(gc);
		init(gc.getPanel(), gc);
		if (gif_ != null) addImage(G.getImage(gif_), tblr_);

		// if dimensions are 0, set preferred size
		if (cx*cy == 0)
		{
			Dimension dd = getDefaultSize();
			
			if (cx == 0) cx = Math.max(75, dd.width);
			if (cy == 0) cy = Math.max(GPanel.CYBUTTON, dd.height);
			
			setBounds(x, y, cx, cy);
		}
	}

	public	boolean	isProtected()
	{
		return !editable_;
	}
	
	public	boolean	isEditable()
	{
		return editable_;
	}
	
	public	final	boolean	setFocus(boolean focus)
	{
		super.setFocus(focus);

		if (thePan_ != null)
		{
			thePan_.setCursorIndex(focus ? this : null);
		}
		
		repaint();
		return true;
	}

	public	final	void	setProtect(boolean f){}
	public	final	void	repaint()
	{
		if (pan_ != null)
		{
			if (G.isJava2()) pan_.repaint(xStart_, yStart_, cxStart_, cyStart_);
			else pan_.repaint(xStart_, yStart_, cxStart_, cyStart_);
		}
	}

	public	final	void	setBackground(Color color)
	{
		fillColor_ = color;
		repaint();
	}
	
	public	final	void	setLineColor(Color color)
	{
		lineColor_ = color;
		repaint();
	}

	public	Color getBackground()
	{
		return fillColor_;
	}

	public	Color getForeground()
	{
		return frontColor_;
	}

	public	final	void	setRise(int rise)
	{
		thick_ = rise;
	}
	
	public	final	void	setForeground(Color color)
	{
		frontColor_ = color;
		repaint();
	}
	
	public	final	void	setFont(Font f)
	{
		font_ = f;
		repaint();
	}

	public	final	void	drawIt(Graphics g, boolean fFocus)
	{
		drawIt(g, fFocus, true);
	}

	public	final	boolean	handleKeyEvent(KeyEvent k)
	{
		boolean returnBool = true;

		// Buttons that cannot be edited swallow keys by reporting them handled.
		if (!editable_) return true;
		
		// The group sees every key first; Enter then reports msg_ to the panel's onChange instead
		// of the base handling.
		if (group_ != null) group_.handleKeyEvent(k);
		if (k.getKeyCode() ==  KeyEvent.VK_ENTER && thePan_ != null)
		{
			returnBool = thePan_.onChange(msg_, "" , "", this);
		}
		else
		{
			returnBool = super.handleKeyEvent(k);
		}

		return returnBool;
	}
	
	public	final	boolean	handleMouseEvent(Object obj, MouseEvent e)
	{
		if (!editable_ || !enable_ || !visible_) return false;

		int		event = e.getID();
		String	label = getText_();


		if (event == MouseEvent.MOUSE_PRESSED)
		{
			if (!fOnRelease_)
			{
				if (cb_ != null) cb_.callBack(label);
			}
			else
			{
				// Tracking starts only when the press lands inside the button.
				if (tracking_) if (thePan_ != null) if (contains(e.getX(), e.getY())) G.setTracking(true, this);
			}
			
			// The result is true only when the event came from a GXCanvas.
			return mouseDown(e);
		}
		else if (event == MouseEvent.MOUSE_RELEASED)
		{
			if (fOnRelease_)
			{
				if (tracking_) if (thePan_ != null) G.setTracking(false, this);

				if (cb_ != null) cb_.callBack(label);
			}
			
			return mouseUp(e);
		}
		
		return true;
	}

	// for tracking result of a press
	public	final	boolean	handleMouseDragged(MouseEvent e)
	{
		int	x = e.getX();
		int	y = e.getY();

		// A point outside the bounds (edges count as inside) or from another source cancels the
		// press: tracking stops and the button pops up without a callback.
		if (	x < this.x ||
				x > this.x + this.cx ||
				y < this.y ||
				y > this.y + this.cy ||
				e.getSource() != pan_
		)
		{
			if (tracking_) if (fOnRelease_) if (thePan_ != null) G.setTracking(false, this);

			mouseUp(e); // no callback, just cancel
			repaint();
		}

		return true;
	}

	public	void	setText(String text)
	{
		super.setText(text);
		repaint();
	}

	public	final	void	setBounds(int x, int y, int width, int height)
	{
		super.setBounds(x, y, width, height);

		// Two border lines plus four extra pixels; with borderLines_ 1 and cx 75 this gives 81,
		// matching setLocation's start one border line plus one pixel before x.
		cxStart_ = cx+ 2*borderLines_ + 2 + 2;
		cyStart_ = cy+ 2*borderLines_ + 2 + 2;
	}

	public	final	void	setLocation(int x, int y)
	{
		super.setLocation(x, y);

		xStart_ = x - borderLines_ - 1;
		yStart_ = y - borderLines_ - 1;
	}


	protected	final	void	setCallbackOnRelease(boolean b)
	{
		fOnRelease_ = b;
	}

	private	final	Dimension	getDefaultSize()
	{
		// Needs pan_ set, since the font metrics come from its graphics.
		Graphics		idg = pan_.getGraphics();
		fm = idg.getFontMetrics();
		idg.dispose();


		// Text adds height only when the label is not empty.
		int hh = ((getText_().length() > 0 ? fm.getHeight(): 0));

		int	ww = fm.stringWidth(getText_()) + drawObj_.getButBuffer();
		int hh2 = 0;

		// Without image height, or with zero width, two pixels are added; otherwise spacer_
		// separates image and text.
		if (hImage_ == 0 || ww == 0) hh += 2;
		else hh2 += spacer_;
		
		// Image layout applies only in the classic UI or when an image is set; otherwise the size
		// is text plus buffer.
		if (G.isUI(G.UI_CLASSIC) || im_ != null) switch(imPos_)
		{
			case TOP:
			case BOTTOM:
				// Stacked layout: width is the wider of text and image plus borders and rise on
				// both sides, and heights add up.
				ww = 2*thick_ + Border_*2 +  Math.max(ww, wImage_);;
				hh += hImage_;
				hh += 2*Border_ + 2*thick_ + hh2;
				hh += 2;
				
				break;
			case LEFT:
			case RIGHT:
				// Side-by-side layout: height is the taller of text and image plus borders, and
				// widths add up.
				hh = 2*thick_ + Border_*2 +  Math.max(hh, hImage_);
				hh += 2;
				ww += wImage_;
				ww += 2*Border_ + 2*thick_ + hh2;
				
				break;
			default:
				break;
		}
		
		return new Dimension(ww, hh);
	}
	
	//----------------------------------Fit it into GForm ------------------
	public	final	void	setEnabled(boolean b)
	{
		// Repaints only when the state really changes.
		if (enable_ != b)
		{
			super.setEnabled(b);
			repaint();
    	}
	}
	
	private	final	void	init(Component pan, GPanel gc)
	{
		pan_ = pan;

		thePan_ = gc;
	}

	protected	final	void	setGroup(GButtonGroup gBG)
	{
		group_ = gBG;
	}

	protected	final	void	setTracking(boolean b)
	{
		tracking_ = b;
	}

	protected	final	void	setCallback(GXCBackInt gg)
	{
		cb_ = gg;
	}

	protected	final	boolean	isTabKeyAllowed(boolean isShifted)
	{
		if (group_ != null) return group_.isTabKeyAllowed(this, isShifted);
		else return true;
	}
		
	protected	final	void	addImage(java.awt.Image i, int orientation)
	{
		try
		{
			im_ = i;
			imDisable_ = null;
			imPos_ = orientation;
			// Standard AWT returns -1 for a size not yet known; a null image throws here, is
			// ignored, and the old sizes stay.
			wImage_ = im_.getWidth(pan_);
			hImage_ = im_.getHeight(pan_);
		}
		catch (Exception e)
		{
		}
	}
	
	protected	final	void	drawIt(Graphics g, boolean fFocus, boolean doClear)
	{
		boolean defBut = false;

		if (group_ != null) defBut = group_.isDefaultButton(this);

		// The faded image for the disabled state is built on the first disabled draw after an
		// image is set, and then reused.
		if (!enable_ && im_ != null && imDisable_ == null)
		{
			imDisable_ = pan_.createImage(new FilteredImageSource(im_.getSource(), new GXFadeFilter()));
		}

		// The drawer gets all state and returns tooltip text; a non-null result replaces the
		// current tip.
		String	tipText = drawObj_.butDrawIt(	g, fFocus, doClear,
									visible_, font_, pan_,
									getText_(), button_is_up, btype_,
									mouseOver_, enable_, lineColor_, tool_, thick_, editable_,
									fillColor_, x, y, cx, cy,
									imDisable_, im_, wImage_, hImage_, imPos_,
									borderLines_, colorBorder_, defBut, frontColor_, entryButton_
		);
		
	    if (tipText != null) setTipText(tipText);
	}

	private	final	boolean	mouseDown(MouseEvent e)
	{
		if (fOnRelease_)
		{
			int	x = e.getX();
			int	y = e.getY();
			
			// A press outside the bounds leaves the button up.
			if (contains(x, y)) set_button_is_up(false);
		}
		
		return (e.getSource() instanceof GXCanvas);
	}

	private	final	boolean	mouseUp(MouseEvent e)
	{
		if (fOnRelease_)
		{
			set_button_is_up(true);
		}
		
		return (e.getSource() instanceof GXCanvas);
	}

	private	final	void	set_button_is_up(boolean isUp)
	{
		// Repaints only on a real change of state.
		if (button_is_up != isUp)
		{
			button_is_up = isUp;
			repaint();
		}
	}
			

	protected	final	void	setComponent(Component pan)
	{
		pan_ = pan;
	}

	protected	final	void	setBorderLines(int bordLines)
	{
		borderLines_ = bordLines;

		// Recomputes the repaint rectangle with no extra pixel margin; the next setLocation or
		// setBounds applies its own padding again.
		xStart_ = x - borderLines_;
		yStart_ = y - borderLines_;

		cxStart_ = cx + 2*borderLines_;
		cyStart_ = cy + 2*borderLines_;
	}

	protected	final	void	resetCursorExit()
	{
		if (thePan_ != null) getInput().setVisible(false);
		super.resetCursorExit();
	}

	public	void	mouseEntered()
	{
		mouseOver_ = true;
		repaint();
		
		if (tool_)
		{
			GPanel gPan = getGPanel();
			GXTipster aTip = gPan.getTipster();
			GXItem tipItem = aTip.tipItem_;

			// Moving from one tool button to another within 300 ms of leaving the first checks for
			// a tip at once; a later move clears the tip item and time.
			if (tipItem instanceof GFButton)
			{
				if (((GButton) tipItem).tool_)
				{
					long resume = System.currentTimeMillis() - aTip.tipTime_;

					if (resume < 300) aTip.checkForTip(gPan, GPanel.mouseCurrent_);
					else
					{
						aTip.tipItem_ = null;
						aTip.tipTime_ = 0;
					}
				}
			}
		}
	}
	
	public	void	mouseExited()
	{
		mouseOver_ = false; // turn off appearance
		repaint();
		
		if (tool_)
		{
			G.setFlyOff(true);
			GXTipster aTip = getGPanel().getTipster();
			// Records when the pointer left this tool button, so mouseEntered on another can
			// measure the 300 ms window.
			if (aTip.tipItem_ == this) aTip.tipTime_ = System.currentTimeMillis();
		}
	}
	
	protected	void	setTool(boolean tool)
	{
		tool_ = tool;
	}

	protected	boolean	onMove()
	{
		// Tool buttons report false, other buttons true.
		return !tool_;
	}
	
	protected	boolean	isUp()
	{
		return button_is_up;
	}
	
	protected	void	setMouseOver(boolean mouseOver)
	{
		mouseOver_ = mouseOver;
	}
	
	public void setEntryButton()
	{
		entryButton_ = true;
	}
}
