/*
 * Shows a read-only text item whose text can embed clickable hotspots written as tags. Adding the
 * item or setting new text runs parseText, which measures the string with the panel's font
 * metrics, turns tags into HotSpot entries and stores the stripped text; recalcHotspots then moves
 * each hotspot rectangle to the drawn x position. A mouse release over an 'N' or 'L' hotspot sends
 * its message number to the panel through onChange. drawIt paints through the shared draw object,
 * shortening plain text with "..." and a tooltip when it overflows the panel.
 */
package exc.gx;

import exc.com.GField;
import exc.com.GUtil;
import exc.com.GVector;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

public class GText extends GXBaseInput
{
    private GXDraw			drawObj_		= G.getDrawObj();
    private int				borderThickness_	= 1;
    private boolean			gradient_		= false;
    /**
     * Null when the text has no tags; isProtected and the enabled state both follow this.
     */
    private GVector			hotspots_		= null;
    /**
     * Records whether the width was zero when added, so setText can reset cx and measure it again
     * from the new text.
     */
    private boolean			fWasCxZero_		= false;
    private int 			borderStyle_		= -1;
    /**
     * Set once a tooltip has been added for shortened text, so it is added once; setText clears
     * it.
     */
    private boolean			chop_			= false;
    private boolean			mouseOver_		= false;
    
	public GText 	(			)	{ this(""); }
	public GText 	(String s	)	{ super( 3, null); initGText(null,s	,-1); }
	public GText 	(GField df	)	{ super( 3, df  ); initGText( df,null,-1); }
	public GText 	(GField df,int align)	{ super( 3, df  ); initGText( df,null,align); }
	public GText 	(String s,int align )	{ super( 3, null); initGText(null,s ,align); }
	
 	private void initGText( GField df,  String s, int align )
 	{
		if ( s !=null )
		{	super.setText(s);
		}
		else if	( df != null)
		{	s = df.getText();
			if ( s != null ) { super.setText( s	); }
		}
		
    	setTabable( 	false	);
    	setEnabled( 	false	);
		setProtect( 	true	);
		setTabClick(	false	);

		colorBorder_ = G.isUI(G.UI_CLASSIC) ? Color.gray : G.COLOR_TABS.darker();
		if(align != -1)
		{	align_ = align; }
    }
	
	public final void setBorder(Color c)
	{
		colorBorder_ = c;
		// Giving a colour turns on border style 1 unless a style was already chosen.
		if(borderStyle_ == -1) { borderStyle_ = 1; }
	}
	public final void setGradient() { gradient_=true; }
	public final void setBorderStyle(int border)
	{
		borderStyle_ = border;
		if (border == 2 || border == 3)
		{	if(borderThickness_ ==1) { borderThickness_ = 2; }
		}
		if(colorBorder_ == null) { colorBorder_ = G.isUI(G.UI_CLASSIC) ? Color.black : G.COLOR_TABS.darker(); }
	}
	public final void setBorderThickness(int size) { borderThickness_ = size; }

	public void itemAdded( GPanel c )
	{
		fWasCxZero_ = (cx == 0);
		parseText(c);
		super.itemAdded(c);
		recalcHotspots();
	}
	
	private final void recalcHotspots()
	{
		if ( hotspots_ == null )
		{
			return;
		}		
		java.awt.Graphics g = getPanel().getGraphics();
		g.setFont(font_);
        FontMetrics fm = g.getFontMetrics();
    	g.dispose();
    	
    	// Rectangles are rebuilt from each hotspot's stored offset plus the item's start x and
    	// justification offset, so this must run after every layout or text change.
    	int	xx= getXPosition() + getXOffset(fm);
    	int	count=hotspots_.size();
    	for (int i=0;i<count; i++)
    	{
    		HotSpot h = (HotSpot)hotspots_.elementAt(i);
    		h.rect_.x = h.xoff_ + xx;
    	}
	}

	
	private final int getXPosition()
	{
		int xx = x;
		// With align_ 2, x is the right edge, matching contains, so drawing starts cx+2 pixels to
		// its left.
		if(align_ == 2)
		{	xx = x - cx-2;
		}

		return(xx);
	}
	
	 public final int getCursor(int x,int y)
	{
		return((hotspots_!=null)&&(findHotSpot(x,y)!=null)
			? java.awt.Cursor.HAND_CURSOR
			: java.awt.Cursor.DEFAULT_CURSOR);

	}
	
	/**
	 * update the display with new text
	 */
	public final void setText(String s)
	{
		chop_ = false;
		super.setText(s);
		if(hotspots_!=null)
		{	hotspots_.removeAllElements();
			hotspots_=null;
		}
		// Without this reset, cx could only grow (see the max below) and a shorter new text would
		// keep the old width.
		if(fWasCxZero_) { cx = 0; }
		GPanel op = getGPanel();
		if(op!=null)
		{	parseText(op);
			recalcHotspots();
		}
	}
		
	private final void parseText( GPanel c)
	{
		java.awt.Graphics g = c.getPanel().getGraphics();
		// With no graphics yet, nothing is measured and the text keeps its tags.
		if ( g == null ) { return; }
		g.setFont(font_);
        FontMetrics fm = g.getFontMetrics();
		fm.getAscent();
    	g.dispose();
    	
		String s = getText_();
		if ( cy == 0 ) { cy = Math.max(fm.getHeight(), 19); }
    	int i=s.indexOf("<");
    	// A tag is "<c>", where c is the hotspot code. For example, "Go <N>12/here</N> now" gives
    	// plain "Go ", an 'N' hotspot "here" with the number from "12", and plain " now". The
    	// stored text is "Go here now".
    	if ((i!=-1)&&(s.length() > i+2)&&(s.charAt(i+2)=='>'))
    	{
    		char code = s.charAt(i+1);
    		hotspots_ = new GVector();
    		int j = 0;
    		int msg = 0;
    		int start = 0;
    		int cumx = 0;
    		StringBuffer newText = new StringBuffer(s.length());
    		do
    		{
    			j = s.indexOf("</", start);
    			j = Math.max(i,j);			// if no tag exists, treat as subtag already painted.
    			String s1 = s.substring(start, i);
    			if(s1.length() > 0)
    			{	int cxx = fm.stringWidth(s1);
    				int xx = cumx;
    				HotSpot h = new HotSpot(' ',-1,s1,new Rectangle(xx, y, cxx, cy ) );
    				hotspots_.addElement(h);
    				cumx += cxx;
    				newText.append(s1);
    			}
    			if(i==j) { break; }		// don't process end tag in string
    			int k = s.indexOf('/', i+3);
    			if ( k==-1 ) { break; }
    			// The text between the opening tag and the next '/' is converted by GUtil.str2num.
    			// A result of 0 stops parsing, and only the text built so far is kept.
    			msg =(int)GUtil.str2num( s.substring(i+3, k) );
    			if (msg==0 ) { break; }
    			s1 = s.substring(k+1,j);
    			if(s1.length()>0)
    			{	int xx = cumx;
    				int cxx = fm.stringWidth(s1);
    				HotSpot h = new HotSpot(code,msg,s1, new Rectangle(xx, y, cxx, cy ) );
    				hotspots_.addElement(h);
    				cumx += cxx;
    				newText.append(s1);
    			}
    			// Skips the four-character closing tag, such as "</N>".
    			start = j+4;
    			i = s.indexOf("<",start);
    			// Without another well-formed opening tag, i becomes the string length, so the
    			// next pass copies the tail and stops at i==j.
    			if (( i==-1) || ( s.length() <= i+2 ) || ( s.charAt(i+2) != '>') )
    			{ i = s.length(); }
    		}
    		while( true );
    		s = new String(newText);
    		super.setText(s);
    	}
    	cx = Math.max( cx, fm.stringWidth(s) );
    	this.setEnabled( hotspots_!=null );
	}
	
	public final boolean handleMouseEvent( Object source, MouseEvent be)
	{
		HotSpot spot;
		spot = null;
		// Messages are sent only on release, and only for hotspots that carry a number.
		if((hotspots_!=null) && ( be.getID()==MouseEvent.MOUSE_RELEASED) )			// send messages on release
		{	spot=findHotSpot( be.getX(), be.getY() );
			if((spot!=null)&&(spot.msg_!=-1))
			{	thePan_.onChange( spot.msg_,"","",null);
				return(true);
			}
		}
		return(false);
	}



	protected void layoutItem( int ncx, int ncy, int ocx, int ocy)
	{
		super.layoutItem(ncx,ncy,ocx,ocy);
		recalcHotspots();
	}
	
	private final HotSpot findHotSpot( int x, int y)
	{
		int count=hotspots_.size();
		for (int i=0;i<count; i++)
		{
			HotSpot h = (HotSpot)hotspots_.elementAt(i);
			char c = h.code_;
			// Only codes 'N' and 'L' are clickable; plain segments have code ' '.
			if ( ( c=='N' || c=='L') && ( h.rect_.contains( x, y ) ) )
			{
				return(h);
			}
		}
		return(null);
	}

	protected final boolean contains(int ex,int ey)
	{
		boolean rc=false;
		// Except for align_ 3, x is the right edge and the item covers x-cx to x.
		if(align_==3)
		{ 	rc = super.contains(ex,ey); 
		}
		else if ((ex<=x)&&(ex>=(x-cx))&&(ey>=y)&&(ey<=y+cy))
		{	rc=true;
		}
		return(rc);
	}
	private final int getXOffset(FontMetrics fm)
	{
		int xOffset = 2;
		// justify_ 2 uses a fixed 2-pixel offset and 3 aligns right; anything else centres. With
		// cx=100 and width 60, right gives 40 (38 with a border) and centre gives 20.
		if (justify_ != 2)
		{
        	int w = fm.stringWidth(getText_());
        	if (justify_ == 3)
        	{	
        		xOffset = (cx - w); 
        		if(borderStyle_!=-1) { xOffset -= 2;}
        	}
        	else
        	{	xOffset = (cx - w) / 2;}
        }
		return(xOffset);

	}
	public boolean isProtected(){ return( hotspots_ == null ); }

	public final void drawIt(Graphics g, boolean focus)
	{
		super.drawIt(g,focus);
		
		// draw text with hotspots
		g.setFont(font_);
		FontMetrics fm = g.getFontMetrics();
		int xOffset = getXOffset(fm);
		int xPos = getXPosition();
		String s = getText_();
        if ( s.length() > 0 && hotspots_==null)
        {
        	// Only untagged text is shortened, and only to the panel width left after the text's
        	// start.
        	s = chopText(fm, getGPanel().cx-(xPos+xOffset),s);
        }
        drawObj_.txtDrawIt( g,focus, font_,getGPanel(),backColor_,gradient_,borderStyle_,colorBorder_,borderThickness_,s,getText_(),hotspots_,
							frontColor_,mouseOver_,x,y,cx,cy,xPos,xOffset);
	}
	private  String chopText(FontMetrics fm, int maxwidth,String original)
	{
		if(maxwidth<0) { maxwidth = 0; }
		// shorten the text until it fits into the field
		String text = original;
		while(fm.stringWidth(text) > maxwidth)
		{
			text = text.substring(0, text.length()-1);
		}
		
		// if it was shortened, show the whole string as a tooltip;
		// otherwise remove the tooltip
		if(text != original)
		{
			StringBuffer buff = new StringBuffer();
			// The last three fitted characters become "...", so "Hello wor" becomes "Hello ...".
			int end = Math.max(0, text.length()-3); 
			buff.append(text.substring(0, end));
			buff.append("...");
			text = new String(buff);
			// The tip covers the label area too, from x-cxLabel_ to x+cx.
			if(!chop_) { getGPanel().addTip(this, x - cxLabel_, y, x + cx, y+cy, original); }
			chop_ = true;
		}
		else
		{	getGPanel().getTipster().removeTipItem(this);
		}
		return(text);
	}
	
	public void mouseEntered()
	{
		// The hover flag only affects painting, as it is passed to txtDrawIt.
		mouseOver_ = true;
		repaint();
	}
	public void mouseExited()
	{
		mouseOver_ = false;
		repaint();
	}
	
}
