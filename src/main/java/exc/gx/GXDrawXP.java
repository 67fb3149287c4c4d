/*
 * Paints the XP-style look for buttons, toolbars, combo, date and entry inputs, tabs and a table
 * border, using LinearGradientPainter fills and colors from G, and supplies fixed sizes and colors
 * to its GXDraw base. butDrawIt paints a button in two passes: paintUp draws the frame and base
 * gradient, then drawBody paints the inner highlight, the image and the label. drawBody returns
 * the full label as tip text when it had to shorten it. Toolbar height is a static field in G,
 * written by setToolCY and read through getToolCY by tbDrawIt. Input and tab text is cut to the
 * available width before it is drawn.
 */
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

public class GXDrawXP extends GXDraw
	{
	protected String getImageName(String baseImageName)
		{
		// The "u-" prefix is added only once, so "ok.gif" becomes "u-ok.gif" and "u-ok.gif" is
		// returned unchanged.
		return(baseImageName.startsWith("u-") ? baseImageName : "u-" + baseImageName);
		}


	/**
	 * cbDrawInput also subtracts this width when it fits text, so the text stops before the entry
	 * button.
	 */
	public int getEntButCX()
		{
		return(15);
		}


	protected int getButCY()
		{
		return(21);
		}

	protected int getButSpace()
		{
		return(2);
		}

	protected int getButBorder()
		{
		return(1);
		}

		protected Color getButLineColor()
			{
			return(G.COLOR_BUTTON_BORDER);
			}

	protected int getButBorderLines()
		{
		return(1);
		}

		protected Color getButFillColor()
			{
			return(G.COLOR_BUTTON);
			}

	protected int getButThick()
		{
		return(1);
		}

		protected int getButBuffer()
			{
			return(20);
			}


	public int getProfCXBut()
		{
		return(60);
		}


	public Color[] getSprdColors()
		{
		// Slots 4 and 6 are derived from base colors with brighter() and darker(); the other five
		// are taken from G as they are.
		Color[] col = new Color [7];
		col[0] = G.COLOR_PANEL_BACKGROUND;
		col[1] = G.COLOR_ENTRY_TEXT;
		col[2] = G.COLOR_DIALOG_BACKGROUND;
		col[3] = G.COLOR_CONTROL_TEXT;
		col[4] = G.COLOR_SELECTED_BACK.brighter();
		col[5] = G.COLOR_SELECTED;
		col[6] = G.COLOR_DIALOG_BACKGROUND.darker();
		return(col);
		}

	public int getSprdDefLabCX()
		{
		return(140);
		}


	protected String butDrawIt(	Graphics g, boolean fFocus, boolean fBackPaint, boolean visible,
								Font font, Component pan, String text, boolean button_is_up,
								int btype, boolean mouseOver, boolean enable, Color lineColor,
								boolean tool, int thick, boolean editable, Color fillColor,
								int x, int y, int cx, int cy,
								Image imDisable, Image im, int wImage, int hImage, int imPos,
								int borderLines, Color cBorder,
								boolean defBut, Color frontColor, boolean entryButton)
		{
/* if not visible, do nothing */
		if (!visible)
			return null;
		
/* set the font */
		g.setFont(font);
		
/* use the panel background color when back-painting without focus */
		if (fBackPaint && !fFocus)
			{
			g.setColor(pan.getBackground());
			}
			
/* paint the buttons, etc */
		paintUp(g, fFocus, btype, mouseOver, enable, cBorder != null ? cBorder : lineColor, entryButton, fillColor, x, y, cx, cy, button_is_up);
		// The pressed state becomes offset 1, which shifts image and text one pixel right and down
		// and flips gradient direction in drawBody.
		String tipText = drawBody(	g, button_is_up ? 0 : 1, fFocus, text, btype, thick, x, y, cx, cy,
									imDisable, im, wImage, hImage, imPos, cBorder, defBut, enable, pan, frontColor, mouseOver, entryButton, fillColor, lineColor);
		return(tipText);
		}

	private final void paintUp(	Graphics g, boolean fFocus, int btype, boolean mouseOver, boolean enable,
								Color lineColor, boolean entryButton, Color fillColor,
								int x, int y, int cx, int cy, boolean button_is_up)
		{
		LinearGradientPainter gp;
		// Toolbar buttons (btype 1) without an enabled hover get only a flat gradient inset one
		// pixel, with no outline.
		if (btype == 1 && !(mouseOver && enable))
			{
			gp = new LinearGradientPainter(G.COLOR_TOOLBAR.brighter(), G.COLOR_TOOLBAR);
			gp.paint(g, x + 1, y + 1, cx - 2, cy - 2, 270);
			}
		else
			{
			g.setColor(lineColor);
			// Entry buttons get a filled square box; other buttons get a rounded outline with a
			// 7-pixel arc.
			if (entryButton)
				{
				g.fillRect(x, y, cx, cy);
				g.drawRect(x, y, cx, cy);
				}
			else
				{
				g.drawRoundRect(x, y, cx, cy, 7, 7);
				}

			gp = btype == 1 ?
					new LinearGradientPainter(G.COLOR_TOOLBAR.brighter(), G.COLOR_TOOLBAR) :
					new LinearGradientPainter(fillColor.brighter(), fillColor);

			// Raised non-toolbar buttons use angle 90; pressed and toolbar buttons use 270, so the
			// shading reverses when the button goes down.
			if (btype != 1 && button_is_up)
				gp.paint(g, x + 2, y + 2, cx - 4, cy - 4, 90);
			else
				gp.paint(g, x + 2, y + 2, cx - 4, cy - 4, 270);
			}
		}

	private final String drawBody(	Graphics g, int offset, boolean fFocus, String text, int btype,
									int thick, int x, int y, int cx, int cy,
									Image imDisable, Image im, int wImage, int hImage, int imPos,
									Color cBorder, boolean defBut, boolean enable, Component pan,
									Color frontColor, boolean mouseOver, boolean entryButton,
									Color fillColor, Color lineColor)
		{
		int Border_= getButBorder();
/* set up local variables */
		int rx = 0, ry = 0, rcx = 0, rcy = 0;
		int spacer = 0;
		Color innerColor = null;
		
/* set up local font variables */
		FontMetrics fm = g.getFontMetrics();
		int yChar_ = fm.getHeight();
		int yAscent_ = fm.getAscent();
		int xChar_ = fm.stringWidth(text);
		LinearGradientPainter gp = null;

/* fill in inner area */
		if (btype != 1)
			{
			// Hover highlighting needs an enabled, raised, non-entry button; otherwise a focused
			// or default raised button gets a blue band instead.
			if (mouseOver && offset == 0 && enable && !entryButton)
				{
				innerColor = G.COLOR_MOUSEOVER;
				gp = new LinearGradientPainter(innerColor.brighter().brighter().brighter(), innerColor);
				gp.paint(g, x + 2, y + 2, cx - 4, cy - 4, 90);
				}
			else if ((fFocus || defBut) && btype != 1 && offset == 0)
				{
				innerColor = new Color(80, 80, 200).brighter().brighter();
				gp = new LinearGradientPainter(innerColor.brighter(), innerColor);
				gp.paint(g, x + 2, y + 2, cx - 4, cy - 4, 90);
				}
			
			// When a band was painted or the button is pressed, the fill is repainted four pixels
			// in, leaving a two-pixel ring of innerColor, and the outline is redrawn over it.
			if (innerColor != null || offset == 1)
				{
				gp = new LinearGradientPainter(fillColor.brighter(), fillColor);
				if (offset == 0)
					gp.paint(g, x + 4, y + 4, cx - 8, cy - 8, 90);
				else
					gp.paint(g, x + 4, y + 4, cx - 8, cy - 8, 270);

				g.setColor(lineColor);
			/* outer dark border */
				if (entryButton)
					g.drawRect(x, y, cx, cy);
				else
					g.drawRoundRect(x, y, cx, cy, 7, 7);
				}
			}
/* toolbar buttons */
		else if (mouseOver && enable)
			{
			// An enabled toolbar button under the mouse gets a raised 3D box and a gradient, so it
			// shows a frame only on hover.
			g.setColor(G.COLOR_TOOLBAR);
			g.fill3DRect(x, y, cx, cy, true);

			gp = new LinearGradientPainter(G.COLOR_TOOLBAR.brighter(), G.COLOR_TOOLBAR);
			gp.paint(g, x + 2, y + 2, cx - 4, cy - 4, 270);
			}

/* draw the image and text */
		int orcx = 0;
		int orx = 0;
    	// spacer is non-zero only when there is both an image height and text, so a text-only or
    	// image-only button adds no gap.
    	int len = text.length();
    	if (hImage != 0 && len != 0)
			spacer = getButSpace();
		// rx/ry place the text baseline and rcx/rcy the image, both relative to x/y; orx/orcx give
		// the text start and the width it may use. Case 0 puts the image at the top, 1 at the
		// bottom, 2 on the left, and the default on the right. For case 2 with cx 100, cy 21,
		// border 1, thick 1, a 16x16 image, spacer 2, text 40 wide, height 15, ascent 12: rx = 20
		// + (100-22-40)/2 = 39, ry = 3 + 12 = 15.
		switch (imPos)
			{
			case 0:
				rcx = (cx - wImage) / 2;
				rcy = Border_ + thick;
				rx = (cx - xChar_) / 2;
				ry = ((cy + yChar_ + hImage) / 2) + spacer;
				ry -= yChar_ - yAscent_;                
				orcx = cx;
				orx = Border_ + thick;
				break;
			case 1:
				rcx = (cx - wImage) / 2;
				rcy = cy - Border_ - thick - hImage;
				rx = (cx - xChar_) / 2;
				ry = ((cy - (yChar_ + hImage)) / 2) - spacer;
				ry += (yChar_ + yAscent_) / 2 - 1;
				orcx = cx;
				orx = Border_ + thick;
				break;
			case 2:
				rcx = Border_ + thick + 1;
				rcy = (cy - hImage)/ 2;
				rx = thick + Border_ + wImage + spacer;
				rx += ((cx - rx - thick - Border_ - xChar_) / 2);
				ry = (cy - yChar_) / 2;
				ry += (yChar_ + yAscent_) / 2 - 1;
				orcx = cx - (wImage + spacer);
				orx = rx;
				break;
			default:
				rcx = cx - Border_ - thick - wImage;
				rcy = (cy - hImage) / 2 - thick;
				rx = Border_ + thick;
				rx = rx + ((cx - Border_ - thick - wImage - spacer - rx - xChar_) / 2) + 2;
				ry = (cy - yChar_) / 2;
				ry += (yChar_ + yAscent_) / 2 - 1;
				orcx = cx - (wImage + spacer);
				orx = Border_ + thick;
				break;
			}

/* draw the image */
		if (im != null)
			{
			int xxx, yyy;
			// Without text, the image is centered in the whole button instead of at its layout
			// position.
			if (text.length() > 0)
				{
				xxx = x + rcx + offset;
				yyy = y + rcy + offset;
				}
			else
				{
				xxx = x + (cx - wImage) / 2 + offset;
				yyy = y + (cy - hImage) / 2 + offset;
				}

			// The faded image is kept only in the parameter, so a disabled button without
			// imDisable builds it again on every paint.
			if (!enable && imDisable == null)
				imDisable = pan.createImage(new FilteredImageSource(im.getSource(), new GXFadeFilter()));
			g.drawImage(enable ? im : imDisable, xxx, yyy, pan);
            
			// For a left image, the text start is recomputed from where the image was drawn: three
			// pixels past its right edge. With a 16-pixel image at x+3, rx = 22 and orcx = 100 -
			// 22 = 78.
			if (imPos == 2)
				{
				rx = xxx + wImage + 3 - x;
				if (text.length() > 0)
					{
					orcx = cx - (rx + offset);
					orx = cx - orcx;
					}   
				}               
			}

		int xx = x + rx + offset, yy = y + ry + offset;

		Color f = frontColor;

/* set up to start drawing */
		String s = text;

/* if the text doesn't fit, truncate it and return the full text as tip */
		int wText = fm.stringWidth(s);
		String tipText = null;
		// On overflow the text moves to the left edge of its area. Room for "...  " is reserved,
		// and characters are dropped from the end until the rest fits. If nothing fits, the label
		// becomes just "...".
		if (s.length() > 0 && wText >= orcx)
			{
			xx = x + Math.max(Border_ + thick, orx);
			tipText = text;

/* lop off the trailing characters that are too big to fit */
			orcx -= fm.stringWidth("...  ");
			while (s.length() > 0 && fm.stringWidth(s) >= orcx)
				s = s.substring(0, s.length() - 1);
			s = s + "...";
			}
			
		// Disabled text gets a white copy one pixel down and right, then is drawn on top in the
		// disabled color, giving an etched look.
		if (!enable)
			{
			g.setColor(Color.white);
			g.drawString(s, xx + 1, yy + 1);
			f = G.COLOR_DISABLED;
			}
			
		g.setColor(f);

		g.drawString(s, xx, yy);

/* put in dotted focus line, if applicable */
		if (fFocus)
			{
			// The dotted focus rectangle uses the same four-pixel inset as the inner fill.
			g.setColor(lineColor);
			G.drawRectDot(g, x + 4, y + 4, cx - 8, cy - 8);
			}

		return(tipText);
		}
		
		
		
		
		
		
		
		
		
		
		
		
		

	protected int getToolCY()
		{
		// The value is a static field of G, so setToolCY changes it for every later call here.
		return(G.CYBUTXP);
		}

	protected void setToolCY(int cybut)
		{
		G.CYBUTXP = cybut;
		}

/*****************************************************************************/
/*****************************************************************************/
/*****************************************************************************/
/*****************************************************************************/
/** toolbar drawing **/
	protected void tbDrawIt(Graphics g, boolean fFocus, int x, int y, int cx, int cy, GVector tools)
		{
		int cyBut = getToolCY();
		// The toolbar band is three pixels taller than a tool button.
		int bottom = y + cyBut + 3;

/* draw the background and border */
		g.setColor(G.COLOR_TOOLBAR.darker());
		g.draw3DRect(x, y, cx, bottom - y, false);

		LinearGradientPainter gp = new LinearGradientPainter(G.COLOR_TOOLBAR.brighter(), G.COLOR_TOOLBAR);
		gp.paint(g, x, y, cx, bottom - y, 270);

		g.setColor(G.COLOR_TOOLBAR);
		g.drawRect(x + 2, y + 1, cx - 4, cy - 4);

		g.setColor(Color.white);
		g.drawLine(x + 1, y, x + 1, bottom);
		g.drawLine(x + 1, y, x + cx, y);
		g.setColor(G.COLOR_TOOLBAR.darker());
		g.drawLine(x + 1, bottom, x + cx, bottom);
		g.drawLine(x + cx, y, x + cx, bottom);

/* draw the separators */
		int count = tools.size();
		// xx starts at 1, not x. A type 1 tool moves it just past its button's right edge. A type
		// 0 tool draws a dark line and a white line one pixel to its right, so a separator follows
		// the previous button.
		int xx = 1;
		for (int i = 0; i < count; i++)
			{
			GTool t = (GTool) tools.elementAt(i);
			int type = t.getType();
			if (type == 1)
				xx = ((GToolButton) t).b.right() + 1;
			else if (type == 0)
				{
				g.setColor(G.COLOR_TOOLBAR.darker());
				g.drawLine(xx, y + 2, xx, y + cyBut + 1);
				g.setColor(Color.white);
				++xx;
				g.drawLine(xx, y + 2, xx, y + cyBut + 1);
				}
			}
		}

/*****************************************************************************/
/*****************************************************************************/
/*****************************************************************************/
/*****************************************************************************/



	protected void cbDrawInput(Graphics g, int x, int y, int cx, int cy, boolean enable,
						Color backColor, int justify, Color frontColor, Color colorBorder,
						boolean edit, String text)
		{
		FontMetrics fm = g.getFontMetrics();
		int cxx = cx;
		int yChar = fm.getAscent();
		int xOffset = 1;

		int xx = x;
        
		g.setColor((enable && edit) ? backColor : G.COLOR_DISABLEDTEXT_BACK);
		g.fillRect(xx + 1, y + 1, cx - 2, cy - 2);

/* border */
		g.setColor(colorBorder);
			
		g.drawLine(xx, y, xx + cxx, y);
		g.drawLine(xx, y, xx, y + cy);
		g.drawLine(xx, y + cy, xx + cxx, y + cy);
		g.drawLine(xx + cxx, y + cy, xx + cxx, y);

		String s = text;

/* if no string, return */
    	if (s.length() == 0)
    		return;
		
/* adjust to offsets for right justification */
		int cxText = fm.stringWidth(s);
		
		// Right justification (3) sets the start from the right edge with an 18-pixel margin: cx
		// 120 and text 50 wide give xOffset 52 and a start at 56.
		if (justify == 3)
			xOffset = -18 + cxx - cxText;
					
/* draw the string */
		g.setColor((enable && edit) ? frontColor : G.COLOR_DISABLED);

/* chop the string to fit, if necessary */
		int xxx = 4 + xOffset;
		// The check and the chop both take away room for the entry button.
		if (cxText > cxx - getEntButCX() - 1 - xxx)
			s = s.substring(0, G.chopData(fm, s, cxx - getEntButCX() - 1 - xxx));
			
		// The baseline is set at half the height plus half the ascent, which roughly centers the
		// text vertically.
		g.drawString(s, xx + xxx, y + cy / 2 + yChar / 2);
		}


/*****************************************************************************/
/*****************************************************************************/
/*****************************************************************************/
/*****************************************************************************/
/** date **/
	protected void dateDrawInput(Graphics g, int x, int y, int cx, int cy, boolean enable,
						Color backColor, int justify, Color frontColor, Color colorBorder,
						boolean edit, String text)
		{
		FontMetrics fm = g.getFontMetrics();
		int cxx = cx;
		int yChar = fm.getAscent();
		int xOffset = 1;

		int xx = x;
        
		g.setColor((enable && edit) ? backColor : G.COLOR_DISABLEDTEXT_BACK);
		g.fillRect(xx + 1, y + 1, cx - 2, cy - 2);

/* border */
		g.setColor(colorBorder);
			
		g.drawLine(xx, y, xx + cxx, y);
		g.drawLine(xx, y, xx, y + cy);
		g.drawLine(xx, y + cy, xx + cxx, y + cy);
		g.drawLine(xx + cxx, y + cy, xx + cxx, y);

		String s = text;

/* if no string, return */
    	if (s.length() == 0)
    		return;
		
/* adjust to offsets for right justification */
		int cxText = fm.stringWidth(s);
		
		if (justify == 3)
			xOffset = -18 + cxx - cxText;
					
/* draw the string */
		g.setColor((enable && edit) ? frontColor : G.COLOR_DISABLED);

/* chop the string to fit, if necessary */
		int xxx = 4 + xOffset;
		// Unlike the combo input, no room is kept for an entry button, so the text may use the
		// full width past its start.
		if (cxText > cxx - xxx)
			s = s.substring(0, G.chopData(fm, s, cxx - xxx));
			
		g.drawString(s, xx + xxx, y + (cy + yChar) / 2);
		}



	protected void entDrawIt(Graphics g, boolean fFocus, Font font, int x, int y, int cx, int cy, boolean enable,
						Color backColor, int justify, Color frontColor, Color colorBorder,
						boolean edit, String text, boolean fPass)
		{
		// A focused entry returns without painting anything, not even background or border.
		if (fFocus)
			return;
		g.setFont(font);
		
		FontMetrics fm = g.getFontMetrics();
		int yChar = fm.getAscent();

		int xx = x;

		g.setColor((enable && edit) ? backColor : G.COLOR_DISABLEDTEXT_BACK);
		g.fillRect(xx + 1, y + 1, cx - 2, cy - 2);

/* border */
		g.setColor(colorBorder);			
		g.drawLine(xx, y, xx + cx, y);
		g.drawLine(xx, y, xx, y + cy);
		g.drawLine(xx, y + cy, xx + cx, y + cy);
		g.drawLine(xx + cx, y + cy, xx + cx, y);

		String s = text;

/* if no string, return */
    	if (s.length() == 0)
    		return;
		
/* adjust to offsets for right justification */
		int cxText = fm.stringWidth(s);
		// Left text starts at GEntry.xAdjust_ + 1. Right text starts at xAdjust_ + cx - width -
		// 10, so with xAdjust_ 0, cx 100 and text 60 it starts at 30.
		int xxx = GEntry.xAdjust_ + (justify != 3 ? 1 : -10 + cx - cxText);

/* chop the string to fit, if necessary */
		if (cxText > cx - xxx)
			s = s.substring(0, G.chopData(fm, s, cx - xxx));

/* if a password, change chars to other */
		if (fPass)
			{
			// Masking happens after chopping, so the number of asterisks matches the visible
			// characters, not the full text.
			char[] ca = new char [s.length()];
			GUtil.charFill(ca, '*');
			s = new String(ca);
			}
			
		g.setColor((enable && edit) ? frontColor : G.COLOR_DISABLED);
		g.drawString(s, xx + xxx, y + (cy + yChar) / 2);
		}



	protected void tabDrawIt(Graphics g, GPanel thePan, int x, int y, int cx, int cy)
		{
/* paint interior */
		g.setColor(G.COLOR_TABS.darker());
		// The page body begins 22 pixels below y, leaving the top band for the tabs; the fill sits
		// one pixel inside the outline.
		g.drawRoundRect(x, y + 20 + 2, cx, cy - 20 - 2, 5, 5);

		g.setColor(G.COLOR_TABS);
		g.fillRoundRect(x + 1, y + 20 + 3, cx - 2, cy - 20 - 4, 5, 5);
		}



	protected boolean tabDrawTab(Graphics g, int x, int y, int cx, int cy, Color c, int thick,
			String text, Color textColor, boolean fEnabled, boolean fSelected, boolean f3DText,
			boolean fFocus, Image img, boolean selectedPage, boolean mouseOver, GXPanelCanvas pan)
		{
/* set up local variables */
		boolean chop = false;
		Color cf = textColor;
		Color cb = null;
		FontMetrics fm = g.getFontMetrics();
		
		// The triangle fills the notch between the two rectangles, giving the tab a two-pixel cut
		// corner at the top left.
		int xx1[] = {x, x + 2, x + 2};
		int yy1[] = {y + 2, y + 2, y};

/* paint tab */
		g.setColor(c);
		g.fillRect(x, y + 2, cx, cy - 2);
		g.fillRect(x + 2, y, cx - 2, 2);
		g.fillPolygon(xx1, yy1, 3);

		if (!selectedPage)
			{
			// Only unselected tabs get the toolbar gradient over the base color, so the selected
			// tab stays flat in c.
			LinearGradientPainter gp = new LinearGradientPainter(G.COLOR_TOOLBAR, G.COLOR_TOOLBAR.brighter());
			gp.paint(g, x + 1, y, cx - 2, cy - 1, 270);
			}

/* paint border */
		g.setColor(c.darker());
		// Each border pass draws the top edge, the left edge and the diagonal corner, stepping one
		// pixel inward per unit of thick.
		for (int i = 0; i < thick; i++)
			{
			g.drawLine(i + x + 2, i + y,			x + cx - 2, i + y);
			g.drawLine(i + x, i + y + 2, i + x, 	y + cy - 1);
			g.drawLine(i + x, i + y + 2, 			i + x + 2, i + y);
			}

/* highlight the upper border on mouse over */
		if (mouseOver && fEnabled)
			{
			// The top three rows are redrawn in the mouse-over color, on top of the border just
			// drawn.
			g.setColor(G.COLOR_MOUSEOVER);
			for (int i = 0; i < 3; i++)
				g.drawLine(i + x + 2, i + y,			x + cx - 2, i + y);
			}
		g.setColor(c.darker());

		// The right edge is drawn outward: the first line is dark, and each later line uses the
		// highlight color, giving a shadow.
		for (int i = 0; i < thick + 1; i++)
			{
			if (i > 0)
				g.setColor(G.COLOR_HILITE_BACK);
			g.drawLine(i + x + cx, i + y + 2, i + x + cx, 	y + cy - 1);
			if (i == 0)
				g.drawLine(	i + x + cx - 2 + 1, i + y + 1,
							i + x + cx, i + y + 2);
			}

		if (fFocus)
			{
			g.setColor(G.COLOR_HILITE_BACK);
			G.drawRectDot(g, x + 3, y + 3, cx - 6, cy - 6);
			}

/* set up to start drawing */
		int i = 1;
		String s = text;

		int cxDot = fm.stringWidth("...");
		int xOffset;

/* figure out where to start drawing from */
		int cxx = cx, cxImage = 0;
		
		// An image takes 18 pixels from the width used to center the text.
		if (img != null)
			{
			cxx -= 18;
			cxImage = 18;
			}
			
		// A negative offset means the text is wider than the space. For cxx 60 and text 80 wide,
		// xOffset = 30 - 40 = -10, so characters are removed until the shortened text plus "..."
		// gives a positive centered offset.
		xOffset = cxx / 2 - fm.stringWidth(s) / 2;
			
/* lop off the trailing characters that are too big to fit */
		if (xOffset < 0)
			{
			chop = true;
			while (xOffset <= 0 && s.length() > 0)
				{
				s = s.substring(0, s.length() - 1);
				xOffset = cxx / 2 - (fm.stringWidth(s) + cxDot) / 2;
				}
			
			s = s + "...";
			}

/* draw the image */
		if (img != null)
			xOffset += 18;
		// The image sits at a fixed x+10, and the 18-pixel shift added to xOffset moves the text
		// past it.
		if (img != null)
			g.drawImage(img, x + 10, y + 3, pan);
			
		x += xOffset;
		
/* shift bold text so it lines up */
		if (g.getFont() == G.FONT_BOLD)
			x += 3;
			
		// The baseline is set at the middle of the tab plus half the ascent.
		y = y + cy / 2 + fm.getAscent() / 2;
/* draw the text */
		cf = textColor;
		// 3D text gets a shadow in textColor under white text; disabled text gets a white shadow
		// under the disabled color.
		if (f3DText || !fEnabled)
			{
			cb = textColor;
			cf = Color.white;
			if (!fEnabled)
				{
				cb = Color.white;
				cf = G.COLOR_DISABLED;
				}
			g.setColor(cb);
			g.drawString(s, x + 1, y + 1);
			}
		
		g.setColor(cf);
		// The selected tab's text is raised one pixel.
		g.drawString(s, x, y - (fSelected ? 1 : 0));

		// The result tells the caller whether the label was shortened.
		return(chop);
		}

/* draw the table canvas border */
	protected void tcDrawBorder(Graphics g, int cx, int cy, Color c)
		{
		// Draws a rectangle outline from the origin to (cx, cy) in the entry border color.
		g.setColor(G.COLOR_ENTRY_BORDER);
		g.drawLine(0, 0, cx, 0);
		g.drawLine(0, 0, 0, cy);
		g.drawLine(0, cy, cx, cy);
		g.drawLine(cx, cy, cx, 0);
		}
	}
