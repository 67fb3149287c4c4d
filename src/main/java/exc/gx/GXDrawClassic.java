package exc.gx;

import exc.com.GUtil;
import exc.com.GVector;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.FilteredImageSource;

public class GXDrawClassic extends GXDraw
{
//
// resource names
//
	protected String getImageName(String imageName)
	{
		return imageName;
	}
//
// buttons
//
	public int getEntButCX()
	{
		return(18);
	}
	protected int getButCY()
	{
		return(20);
	}
	protected int getButSpace()
	{
		return(2);
	}
	protected int getButBorder()
	{
		return(3);
	}
	protected Color getButLineColor()
	{
		return(Color.white);
	}
	protected int getButBorderLines()
	{
		return(1);
	}
	protected Color getButFillColor()
	{
		return(Color.lightGray);
	}
	protected int getButThick()
	{
		return(1);
	}
	protected int getButBuffer()
	{
		return(0);
	}
//
// scroll controls
//
	public int getProfCXBut()
	{
		return(60);
	}

	public Color[] getSprdColors()
	{
		Color[] col = new Color[7];
		col[0] = Color.lightGray;
		col[1] = Color.black;
		col[2] = new Color(175,175,175);
		col[3] = Color.black;
		col[4] = G.COLOR_SELECTED;
		col[5] = Color.white;
		col[6] = G.COLOR_DIALOG_BACKGROUND.darker();
		return(col);
	}
	public int getSprdDefLabCX()
	{
		return(105);
	}
	
	protected String butDrawIt(Graphics g, boolean fFocus, boolean fBackPaint, boolean fEnabled, Font oFont,
		Component pan, String sText, boolean fUp, int iDef, boolean fHiLite,
		boolean fButton_, Color cLine_, boolean fFill_, int cxLine_, boolean fSetFont_, Color cFill_,
		int xCanvas, int yCanvas, int cxButton, int cyButton,
		Image imDisabled, Image im_, int cxIm_, int cyIm_, int imPos, int cImageLines, Color cBorder,
		boolean cDialog, Color frontColor, boolean entryButton)
	{
		// A disabled button draws nothing here and returns no tooltip.
		if (!fEnabled)
			return(null);
			
		g.setFont(oFont);
		// The background color is set but nothing is filled with it; the paint methods set their
		// own colors next.
		if (fBackPaint && !fFocus)
			g.setColor(pan.getBackground());
			
		if (fUp)
			paintUp(g, fFocus, iDef, fHiLite, fButton_, cLine_, fFill_, cxLine_, fSetFont_, cFill_, xCanvas, yCanvas, cxButton, cyButton);
		else
			paintDown(g, fFocus, iDef, fHiLite, fButton_, cLine_, fFill_, cxLine_, fSetFont_, cFill_,
				xCanvas, yCanvas, cxButton, cyButton,
				sText, imDisabled, im_, cxIm_, cyIm_, imPos, cImageLines, cBorder, cDialog, pan, frontColor);
			
		// When the button is down, paintDown has already drawn the body once with a 1-pixel
		// offset, so it is drawn again here at the same offset; the returned tip comes from this
		// second call.
		String tip = drawBody(g, (fUp) ? 0 : 1, fFocus, sText, iDef, cxLine_,
			xCanvas, yCanvas, cxButton, cyButton,
			imDisabled, im_, cxIm_, cyIm_, imPos, cImageLines, cBorder, cDialog, fButton_, pan, frontColor);
			
		return(tip);
	}
	
	private final void paintUp(Graphics g, boolean fFocus, int iDef, boolean fHiLite, boolean fButton_, Color cLine_, boolean fFill_, int cxLine_, boolean fSetFont_, Color cFill_,
		int xCanvas, int yCanvas, int cxButton, int cyButton)
	{
		// Flat style is used for iDef 1 unless it is a highlighted real button, which gets the
		// full 3D bevel instead.
		if ((iDef == 1) && (!fHiLite || !fButton_))
		{
			// flat button: just fill in button color
			g.setColor(fButton_ ? cFill_ : Color.lightGray);
			g.fillRect(xCanvas + cxLine_, yCanvas + cxLine_, cxButton, cyButton);
		}
		else
		{
			g.setColor(cLine_);
			// tool buttons are offset by 1, so move the end points in by one
			//
			int id_ = (fFill_) ? 1 :0;
			for(int i=0;i < cxLine_;i++)
			{
				// first outline top and left in cLine_
				g.drawLine(xCanvas + i, yCanvas + i, xCanvas + cxButton - (i+1+id_), yCanvas + i);
				g.drawLine(xCanvas + i, yCanvas + i + 1, xCanvas + i, yCanvas + cyButton - (i+id_));
			}
			g.setColor(fSetFont_ ? Color.black : Color.gray);
			// 2 corners to do at once
			for(int i=id_+1;i <= (cxLine_+1);i++)
			{
				// now, outline the bottom and right, the last line in gray
				if(i>cxLine_)
					g.setColor(Color.gray);
				g.drawLine(xCanvas + i - 1 - id_, yCanvas + cyButton - i + 1, xCanvas + cxButton - i, yCanvas + cyButton - i + 1);
				g.drawLine(xCanvas + cxButton - i, yCanvas + i - 1 - id_,     xCanvas + cxButton - i, yCanvas + cyButton - i + 1);
			}
	
			// now fill in inside area
			g.setColor(fButton_ ? cFill_ : Color.lightGray);
			// The fill stops one pixel short on the right so it does not paint over the right
			// shadow line.
			g.fillRect(xCanvas + cxLine_, yCanvas + cxLine_, cxButton - (cxLine_ * 2) - 1, cyButton - (cxLine_ * 2));
		}
		
	}
	
	
	private final void paintDown(Graphics g, boolean fFocus, int iDef, boolean fHiLite, boolean fButton_, Color cLine_, boolean fFill_, int cxLine_, boolean fSetFont_, Color cFill_,
		int xCanvas, int yCanvas, int cxButton, int cyButton,
		String sText, Image imDisabled, Image im_, int cxIm_, int cyIm_, int imPos, int cImageLines, Color cBorder,
		boolean cDialog, Component pan, Color frontColor)
	{
		g.setColor(fButton_ ? cFill_ : Color.lightGray);
		g.fillRect(xCanvas + 0, yCanvas + 0, cxButton + 0, cyButton + 0);
		// draw top and left border in Color.gray, the innermost line darker
		g.setColor(Color.gray);
		// Top and left edges get cxLine_+1 lines, the innermost in a darker gray, to look pressed
		// in.
		for(int i=0;i < cxLine_+1;i++)
		{
			if(i==cxLine_)
				g.setColor(Color.gray.darker());
			g.drawLine(xCanvas + i, yCanvas + i, xCanvas + cxButton - (i+1), yCanvas + i);
			g.drawLine(xCanvas + i, yCanvas + i + 1, xCanvas + i, yCanvas + cyButton - i);
		}
		
		// 2 corners to do at once
		g.setColor(Color.gray);
		for(int i=1;i <= cxLine_;i++)
		{
			// now, outline the bottom and right with gray
			g.drawLine(xCanvas + i - 1, yCanvas + cyButton - i + 1, xCanvas + cxButton - i, yCanvas + cyButton - i + 1);
			g.drawLine(xCanvas + cxButton - i, yCanvas + i - 1,     xCanvas + cxButton - i, yCanvas + cyButton - i + 1);
		}
		drawBody(g, 1, fFocus, sText, iDef, cxLine_,
			xCanvas, yCanvas, cxButton, cyButton,
			imDisabled, im_, cxIm_, cyIm_, imPos, cImageLines, cBorder, cDialog, fButton_, pan, frontColor);
	}
	
	private final String drawBody(Graphics g, int dXY, boolean fFocus, String sText, int iDef, int cxLine_,
		int xCanvas, int yCanvas, int cxButton, int cyButton,
		Image imDisabled, Image im_, int cxIm_, int cyIm_, int imPos, int cImageLines, Color cBorder,
		boolean cDialog, boolean fEnableButton, Component pan, Color frontColor)
	{
		int buc = getButBorder();
		Color colBorder = null;
		
		FontMetrics FM = g.getFontMetrics();
		int cyText = FM.getHeight();
		int cyCharRaw = FM.getAscent(); // height of char with no descenders
		int cxText = FM.stringWidth(sText);
		// Flat buttons (iDef 1) never get a focus or default border ring.
		if(iDef != 1)
		{
			if(cBorder != null)
				colBorder = cBorder;
			else
			{
				if(fFocus)
					colBorder = Color.black; // focus, draw border
				else
					if(cDialog)
						colBorder = Color.black; // non-focused default button, black
			}
			if(colBorder != null)
			{			
				int cLines = cImageLines;
				g.setColor(colBorder);
				while(cLines > 0)
				{
					// Each extra ring is one pixel further out; drawn from the outermost
					// (cImageLines) down to 1, so zero or negative cImageLines draws no ring.
					g.drawRect(xCanvas - cLines, yCanvas - cLines, cxButton + (2 * cLines) - 1, cyButton + (2 * cLines));
					cLines--;
				}
			}
		}
		
		//
		// pixels
		// cxIm_, cyIm_: width and height of image
		// xCanvas: x axis of button
		// yCanvas: y axis of button
		// cxButton: width of button
		// cyButton: height of button
		//
			
		int xlab=0; // resulting x coordinate of label
		int ylab=0; // resulting y coordinate of label
		int ximt=0; // resulting x coordinate of image
		int yimt=0; // resulting y coordinate of image
		
		int ySpace=0; // space between image and text
		
		int cTextChars = sText.length();
		// Spacing between image and text applies only when both an image height and text are
		// present.
		if((cyIm_ != 0) && (cTextChars != 0))
			ySpace=getButSpace();
		int cxTrunc = cxButton;
		int xLeft = (buc+cxLine_);
		switch(imPos)
		{
			case 0: // top
				ximt = (cxButton - cxIm_) / 2;
				yimt = buc + cxLine_;
				
				xlab = (cxButton - cxText) / 2;
				// Image on top: the text baseline sits below the centre by half the image height
				// plus the spacing, then moves up by the font descent (height minus ascent).
				ylab = ((cyButton + cyText + cyIm_) / 2) + ySpace;
				ylab -= cyText-cyCharRaw; // adjust for font descent
				cxTrunc = cxButton;
				break;
			case 1: // bot
				ximt = (cxButton - cxIm_) / 2;
				yimt = cyButton - buc - cxLine_ - cyIm_;
				
				xlab = (cxButton - cxText) / 2;
				ylab = ((cyButton - (cyText + cyIm_)) / 2) - ySpace;
				// Vertical centring of the baseline: half of height plus ascent, less 1. Example:
				// height 15, ascent 12 gives 13 - 1 = 12 below the top of the text box.
				ylab += (cyText + cyCharRaw) / 2 - 1;
				
				cxTrunc = cxButton;
				break;
			case 2: // left
				ximt = xLeft + 1;
				yimt = (cyButton - cyIm_) / 2;
				
				xlab = xLeft + cxIm_ + ySpace;
				xlab += (cxButton - xlab - xLeft - cxText) / 2;
				ylab = (cyButton - cyText) / 2;
				ylab += ((cyText + cyCharRaw) / 2) - 1;
				cxTrunc = cxButton - (cxIm_ + ySpace);
				xLeft = xlab;
				break;
			case 3: // right
			default:
				ximt = cxButton - buc - cxLine_ - cxIm_;
				yimt = ((cyButton - cyIm_) / 2) - cxLine_;
				
				xlab = buc + cxLine_;
				xlab += (cxButton - (buc + cxLine_) - cxIm_ - ySpace - xlab - cxText) / 2;
				xlab += 2; // adjust to get center
				ylab = (cyButton - cyText) / 2;
				ylab += ((cyText + cyCharRaw) / 2) - 1;
				cxTrunc = cxButton - (cxIm_ + ySpace);
				break;
		}
		
		if(im_ != null)
		{
			int xImageGoal;
			int yImageGoal;
			if(sText.length() > 0)
			{
				xImageGoal = xCanvas + ximt + dXY;
				yImageGoal = yCanvas + yimt + dXY;
			}
			else
			{
				// icon asked for, but no text, draw in middle of button
				xImageGoal = xCanvas + ((cxButton - cxIm_) / 2) + dXY;
				yImageGoal = yCanvas + ((cyButton - cyIm_) / 2) + dXY;
			}
			// if disabled and no disabled image given, make a faded one
			if(!fEnableButton && imDisabled==null)
				imDisabled = pan.createImage(new FilteredImageSource(im_.getSource(), new GXFadeFilter()));
			g.drawImage((fEnableButton) ? im_ : imDisabled, xImageGoal, yImageGoal, pan);
			
			if(imPos == 2)  // text is to the right of the image
			{
				// With the image on the left, the label is placed 3 pixels past the image's right
				// edge, overriding the centered position from the switch; the 3 is relative to
				// xCanvas because the origin is added later.
				xlab = xImageGoal+cxIm_+3-xCanvas;	// Paint text just to right of image
				if(sText.length() > 0)
				{
					// The truncation width becomes what is left right of the label, so a long
					// label is shortened to fit beside the image.
					cxTrunc = cxButton - (xlab + dXY);
					xLeft = cxButton - cxTrunc;
				}
			}
		}
		
		xlab+=xCanvas + dXY; // put origin at 0,0
		ylab+=yCanvas + dXY; // put origin at 0,0
		
		Color colorText = frontColor;
		String sOut = sText;
		String tip = null;
		int cxOut = FM.stringWidth(sOut);
		// If the full label is at least as wide as the space left for it, the label is cut and the
		// full text is returned as a tooltip; otherwise the tip stays null.
		if (cxOut >= cxTrunc)
		{
			// A truncated label is left-aligned at the larger of the border inset and xLeft
			// instead of centered, so the visible start of the text is not clipped.
			xlab = xCanvas + Math.max((buc+cxLine_),xLeft);
			tip = sText;
			// label must fit between xLeft and cxButton
			// leave room for the ... characters below
			cxTrunc -= FM.stringWidth("...  ");
			
			// subtract characters one at a time until the string will fit
			while (cxOut >= cxTrunc && sOut.length() > 0)
			{
				sOut = sOut.substring(0, sOut.length() - 1);
				cxOut = FM.stringWidth(sOut);
			}
			sOut += "...";
		}
		
		if(!fEnableButton)
		{
			g.setColor(Color.white);
			g.drawString(sOut, xlab + 1, ylab + 1);
			colorText = G.COLOR_DISABLED;
		}
		
		g.setColor(colorText);
		g.drawString(sOut, xlab, ylab);
		
		if(fFocus)
		{
			// draw dotted gray rectangle to indicate focus
			g.setColor(Color.gray);
			G.drawRectDot(g,
				xCanvas + dXY + 2, yCanvas + dXY + 2,
				cxButton - 6, cyButton - 5);
		}
		
		return(tip);
	}
	//
	// toolbar buttons keep their own height
	//
	protected int getToolCY()
	{
		// Toolbar height is held in a shared static on G, so setting it affects every toolbar
		// drawn with this style.
		return(G.CYBUTCLASSIC);
	}
	protected void setToolCY(int cybut)
	{
		G.CYBUTCLASSIC = cybut;
	}
	
	protected void tbDrawIt(Graphics g, boolean fFocus,
		int xPaint, int yPaint, int cxBackground, int cyBackground,
		GVector vTools)
	{
		// set height to what the height of a 3D button would be
		int cyBut = getToolCY();
		g.setColor(Color.white);
		// The toolbar frame extends 3 pixels below the button height.
		int y1 = yPaint + cyBut + 3;
		g.drawLine(xPaint+1, yPaint, xPaint + 1, y1);	// left
		g.drawLine(xPaint+1, yPaint, xPaint + cxBackground, yPaint);	// top
		
		g.setColor(Color.gray);
		g.drawLine(xPaint + 1, y1, xPaint + cxBackground, y1);	// bot
		g.drawLine(xPaint + cxBackground, yPaint, xPaint + cxBackground, y1);	// right
		
		// draw separators
		int cTools = vTools.size();
		int xGreen = 1; // draw separator line at x, so button goes on top to the right
		// Separators are placed after the right edge of the last button seen; a separator before
		// any button goes at x 1.
		for(int iType,i=0;i < cTools;i++)
		{
			GTool tool = (GTool)vTools.elementAt(i);
			iType = tool.getType();
			if(iType == 1)
			{	// button: remember how far across
                xGreen = ((GToolButton)tool).b.right()+1;
			}
			else if(iType == 0)
			{	// separator
				g.setColor(Color.gray);
				g.drawLine(xGreen, yPaint + 2, xGreen, yPaint + cyBut + 1);
				g.setColor(Color.white);
				xGreen++;
				// A separator is two lines side by side, gray then white, giving an etched groove.
				g.drawLine(xGreen, yPaint + 2, xGreen, yPaint + cyBut + 1);
			}
		}
	}

//
// combo boxes
//
	protected void cbDrawInput(Graphics g, int x, int y, int cx, int cy, boolean enabled,
		Color fill, int just, Color colFore, Color border, boolean isEditable, String sLabel)
	{
		FontMetrics FM = g.getFontMetrics();
		int cxOut = cx;
		int cyCharRaw = FM.getAscent(); // height of char with no descenders
		int xlab = 1;
		int x1 = x, x2; // for local alignment
		
		// fill background
		g.setColor((enabled & isEditable) ? fill : Color.lightGray);
		g.fillRect(x1+1, y+1, cx-2, cy-2);
			
		g.setColor(Color.gray);
		g.drawLine(x1, y, x1+cxOut, y); // top
		g.drawLine(x1, y, x1, y+cy); // left
		g.setColor(Color.black);
		g.drawLine(x1+1, y+1, x1+cxOut-2, y+1); // top
		g.drawLine(x1+1, y+1, x1+1, y+cy-2); // left
		
		g.setColor(Color.white);
		g.drawLine(x1, y+cy, x1+cxOut, y+cy); // bottom
		g.drawLine(x1+cxOut, y+cy, x1+cxOut, y); // right
		
		// x2 marks the left edge of the drop-down button area, one pixel inside its width from the
		// right border.
		x2 = x1+cxOut-getEntButCX()-1;
		g.drawLine(x2-1, y+cy, x2-1, y); // left button border
		g.setColor(Color.lightGray);
		g.drawLine(x1+1, y+cy-1, x1+cxOut-2, y+cy-1); // bottom
		g.drawLine(x1+cxOut-1, y+cy-1, x1+cxOut-1, y+1); // right
		g.drawLine(x2-2, y+cy, x2-2, y); // left button border
		
		//
		// draw text
		//
		String sOut = sLabel;
		// An empty label returns after the frame is drawn, so the box is still painted.
		if(sOut.length() == 0)
			return; // optimize for no output
		int cxOutText = FM.stringWidth(sOut);
		// Right justification (just 3) leaves 18 pixels for the drop-down button, matching
		// getEntButCX.
		if(just == 3) // right justified
			xlab = -18 + cxOut - cxOutText;
		
		g.setColor(colFore);
		xlab += 4;
		// Truncation is needed once the text would reach the button, and chopData is given the
		// width up to the button.
		if(cxOutText > (cxOut - getEntButCX() - 1 - xlab))
			sOut = sOut.substring(0,G.chopData(FM,sOut,cxOut - getEntButCX() - 1 - xlab));
		g.drawString(sOut, x1+xlab, y+(cy/2) + (cyCharRaw/2));
	}
	
	protected void dateDrawInput(Graphics g, int x, int y, int cx, int cy, boolean enabled,
		Color fill, int just, Color colFore, Color border, boolean isEditable, String sLabel)
	{
		FontMetrics FM = g.getFontMetrics();
		int cxOut = cx;
		int cyCharRaw = FM.getAscent(); // height of char with no descenders
		int xlab = 1;
		int x1 = x; // for local alignment
		
		// fill background
		g.setColor((enabled & isEditable) ? fill : Color.lightGray);
		g.fillRect(x1+1, y+1, cx-2, cy-2);
			
		g.setColor(Color.gray);
		g.drawLine(x1, y, x1+cxOut, y); // top
		g.drawLine(x1, y, x1, y+cy); // left
		g.setColor(Color.black);
		g.drawLine(x1+1, y+1, x1+cxOut-2, y+1); // top
		g.drawLine(x1+1, y+1, x1+1, y+cy-2); // left
		
		g.setColor(Color.white);
		g.drawLine(x1, y+cy, x1+cxOut, y+cy); // bottom
		g.drawLine(x1+cxOut, y+cy, x1+cxOut, y); // right
		
        int x2 = x1+cxOut-getEntButCX()-1; // x coordinate of button line
		g.drawLine(x2-1, y+cy, x2-1, y); // left button border
		g.setColor(Color.lightGray);
		g.drawLine(x1+1, y+cy-1, x1+cxOut-2, y+cy-1); // bottom
		g.drawLine(x1+cxOut-1, y+cy-1, x1+cxOut-1, y+1); // right
		g.drawLine(x2-2, y+cy, x2-2, y); // left button border
		
		//
		// draw text
		//
		String sOut = sLabel;
		if(sOut.length() == 0)
			return; // optimize for no output
		int cxOutText = FM.stringWidth(sOut);
		if(just == 3) // right justified
			xlab = -18 + cxOut - cxOutText;
		
		g.setColor(colFore);
		xlab += 4;
		if(cxOutText > (cxOut - xlab))
			sOut = sOut.substring(0,G.chopData(FM,sOut,cxOut-xlab));
		g.drawString(sOut, x1+xlab, y+((cy+cyCharRaw)/2));
	}
	
	protected void entDrawIt(Graphics g, boolean fFocus, Font font, int x, int y, int cx, int cy, boolean enabled,
		Color fill, int just, Color colFore, Color border, boolean isEditable, String sText, boolean fPassword)
	{
		// While focused, nothing is painted here; the focused entry draws itself.
		if (fFocus)
			return;
		
		g.setFont(font); // make sure entry box uses entry box font
		
		FontMetrics FM = g.getFontMetrics();
		int cyCharRaw = FM.getAscent(); // height of char with no descenders
		int x1 = x, xlab;
		
		//
		// fill background
		g.setColor((enabled & isEditable) ? fill : Color.lightGray);
		g.fillRect(x1+1, y+1, cx-2, cy-2);
		g.setColor(border);
		// The border color set just above is replaced right away, so the 3D border is always gray.
		g.setColor(Color.gray); // draw 3D border around
		g.drawLine(x1, y, x1+cx, y); // top
		g.drawLine(x1, y, x1, y+cy); // left
		g.setColor(Color.black);
		g.drawLine(x1+1, y+1, x1+cx-2, y+1); // top
		g.drawLine(x1+1, y+1, x1+1, y+cy-2); // left
		
		g.setColor(Color.white);
		g.drawLine(x1, y+cy, x1+cx, y+cy); // bottom
		g.drawLine(x1+cx, y+cy, x1+cx, y); // right
		g.setColor(Color.lightGray);

		g.drawLine(x1+1, y+cy-1, x1+cx-2, y+cy-1); // bottom
		g.drawLine(x1+cx-1, y+cy-1, x1+cx-1, y+1); // right
		
		//
		// draw text
		//
		if(sText.length() == 0)
			return; // optimize for no output
			
		String sOut = sText;
		int cxOutText = FM.stringWidth(sOut);
		
		g.setColor((enabled) ? colFore : Color.black);
		xlab = (just == 3) ? (-10 + cx - cxOutText) : 1; // 3: right justified
		xlab+=GEntry.xAdjust_;
		if(cxOutText > (cx - xlab))
			sOut = sOut.substring(0,G.chopData(FM,sOut,cx-xlab));
		// Masking happens after truncation, so the star count matches the visible characters, not
		// the whole password.
		if(fPassword)
		{
			char[] ach = new char[sOut.length()];
			GUtil.charFill(ach, '*');
			sOut = new String(ach);
		}		
	
		g.drawString(sOut, x1+xlab, y+((cy+cyCharRaw)/2));
	}

	//
	// draw tab page
	//
	protected void tabDrawIt(Graphics g, GPanel thePane, int xPaint, int yPaint, int cxBackground, int cyBackground)
	{
		g.setColor(thePane.getBackground());
		// The 22-pixel strip holds the tab headers; the page box starts just below it at 20 + 2.
		g.fillRect(xPaint, yPaint, cxBackground, 22);
		G.Draw3DBox(g, xPaint, yPaint+20+2, cxBackground, cyBackground-20-2, Color.lightGray, 1, true);
	}
	//
	// draw a single tab: return true if too few pixels to reveal tab's name
	//
	protected boolean tabDrawTab(Graphics g,
		int xPaint, int yPaint, int cxBackground, int cyBackground,
		Color backColor, int borderThick, String label, Color textColor, boolean enabled,
		boolean down, boolean stencil, boolean focused, Image im, boolean structTab,
		boolean hilight, GXPanelCanvas tabCanvas)
	{
		int x1 = xPaint;
		Color col = textColor, colShadow = null;
		FontMetrics fm = g.getFontMetrics();
		boolean txtTruncated = false;

		// draw corner slice
		int[] polyx =
		{
			x1,
			x1 + 2,
			x1 + 2
		};

		int[] polyy =
		{
			yPaint + 2,
			yPaint + 2,
			yPaint
		};
		g.setColor((enabled) ? backColor : Color.lightGray);
		g.fillRect(xPaint,        yPaint+2, cxBackground,   cyBackground-2);	// main body
		g.fillRect(xPaint+2,      yPaint,   cxBackground-2, 2);	// along angled top
		// The small triangle fills the cut top-left corner between the two rectangles.
		g.fillPolygon(polyx, polyy, 3);

		// set thickness for drawing
		g.setColor(Color.white);
		int i;
		for(i = 0;i < borderThick;i++)
		{
			g.drawLine(xPaint + i + 2, yPaint + i, xPaint + cxBackground - 2, yPaint + i);
			g.drawLine(xPaint + i, yPaint + i + 2, xPaint + i, yPaint + cyBackground - 1);
			g.drawLine(xPaint + i, yPaint + i + 2, xPaint + i + 2, yPaint + i);
		}
		
		g.setColor(backColor.darker());
		for(i = 0;i < (borderThick+1);i++)
		{
			if (i > 0)
				g.setColor(Color.black);
			g.drawLine(
				xPaint + i + cxBackground,
				yPaint + i + 2,
				xPaint + i + cxBackground,
				yPaint + cyBackground - 1);
			if (i == 0)
				g.drawLine(xPaint + i + cxBackground - 2 + 1, yPaint + i + 1, xPaint + i + cxBackground, yPaint + i + 2);
		}

		if (focused)
		{
			g.setColor(Color.gray);
			G.drawRectDot(g, xPaint + 3, yPaint + 3, cxBackground - 6, cyBackground - 6);
		}
		
		// write text of tab title
		i = 1;
		String sOut = label;
		int cxOut = fm.stringWidth("...");
		int cxIm = cxBackground, dx = 0;
		if(im!= null)
		{	// draw image to left, and one space before text
			// An image takes 18 pixels on the left of the tab, so the text is centered in the
			// remaining width.
			cxIm -= 18;
			dx += 18;
		}
		int startX = cxIm/2 - fm.stringWidth(sOut)/2;
		if ((startX) < 0)
		{
			txtTruncated = true;
			
			// Characters are removed until the text plus "..." fits centered; an empty label ends
			// the loop.
			while(startX <= 0 && sOut.length() > 0)
			{
				sOut = sOut.substring(0, sOut.length()-1);
				startX = cxIm/2 - (fm.stringWidth(sOut)+cxOut)/2;
			}
			sOut += "...";
		}

		if(im!= null)
			startX += 18; // text goes to the right of the image
		if(im!= null)
		{	
			g.drawImage(im, x1+10,yPaint+3,tabCanvas);
		}
		x1 += startX;
		
		// Comparing by reference: only the exact G.FONT_BOLD instance gets the extra 3-pixel
		// shift.
		if (g.getFont() == G.FONT_BOLD)
			x1 +=3;

		yPaint = yPaint + (cyBackground / 2) + (fm.getAscent() / 2);
		
		col = textColor;
		if(stencil || !enabled)
		{
			colShadow = textColor;
			col = Color.white;
			if(!enabled)
			{
				colShadow = Color.white;
				col = G.COLOR_DISABLED;
			}
			
			// Stencil or disabled text gets a shadow copy one pixel down and right; a disabled tab
			// uses white shadow and the disabled color.
			g.setColor(colShadow);
			g.drawString(sOut, x1+1, yPaint+1);
		}
		
		g.setColor(col);
		// A pressed tab raises its text by one pixel.
		g.drawString(sOut, x1, yPaint-(down ? 1 : 0));
		return(txtTruncated);
	}
	
	// draw border around the tab container
	protected void tcDrawBorder(Graphics g, int cx, int cy, Color backColor)
	{
		g.setColor(Color.gray);
		// top indented area, draw background in
		g.drawLine(0, 0, cx, 0);
		g.drawLine(0, 0, 0, cy);
			
		g.setColor(Color.black);
		g.drawLine(1, 1, cx-2, 1);
		g.drawLine(1, 1, 1, cy-2);
		
		g.setColor(backColor);
		g.drawLine(0, cy, cx, cy);
		g.drawLine(cx, cy, cx, 0);
		g.setColor(Color.lightGray);
		g.drawLine(1, cy-1, cx-2, cy-1);
		g.drawLine(cx-1, cy-1, cx-1, 1);
	}}
