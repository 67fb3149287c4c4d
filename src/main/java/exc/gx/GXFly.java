package exc.gx;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;

/**
 * Tooltip-style box drawn over a parent container; setFly sizes and places it, paint draws border,
 * optional image and up to maxLines_ centred text lines.
 */
class GXFly extends Canvas
{
    // relationship of rect to text
    private static final int cxOffset_ = 5;
    private static final int cyOffset_ = 5;
    private static final int cyMargin_ = 5;
    private static final int cxMargin_ = cyMargin_;
    private static final int maxLines_ = 10;

    // with pointing hand
    private static Image imHandUp_ = null;
    private static Image imHandDown_ = null;
    private static int cxImage_ = 0; // current image size
    private static int cyImage_ = 0; // current image size

    private Color textColor_ = (G.isUI(G.UI_CLASSIC))?Color.black:G.COLOR_TIP_TEXT;  // color of text
    private int x_;     //  coordinate relative to parent
    private int y_;
    private int cx_;
    private int cy_;
    private boolean fMouseMove_ = true; // accept any mouse events?

    // text display
    private String[] sa_ = null; // text broken into parts
    private Image im_ = null;
    private boolean fImageMove_ = false; // move when display this time?

    // layout
    private boolean hasNL_; // newline found
    private int[] cxa_ = new int[1]; // use longest length string

     // only repaint when the visibility actually changes
    public final void setVisible(boolean b)
    {
        // Skipping the no-change case avoids a repaint every time tracking re-shows an already
        // visible fly.
        if (b == isVisible()) return;
        super.setVisible(b);
        if (b) repaint();
    }

    public final void setForeground(Color c)
    {
        textColor_ = c;
    }

    // bounds of this fly within its parent
    protected final Rectangle getRectangle() { return getBounds(); }

    public final void paint(Graphics g) // component
    {
        g.setFont((G.isUI(G.UI_CLASSIC))?G.DEFAULT_FONT:G.TIP_FONT);
        g.setColor(Color.black);
        // Two offset outlines at 1 and 2 form a drop shadow; the fill and frame drawn next cover
        // the top-left part, which is why setFly adds 3 to the bounds.
        g.drawRect(1, 1, cx_, cy_);
        g.drawRect(2, 2, cx_, cy_);
        g.setColor((G.isUI(G.UI_CLASSIC))?Color.white:G.COLOR_TIP_BACK);
        g.fillRect(0, 0, cx_, cy_);
        g.setColor(Color.black);
        g.drawRect(0, 0, cx_, cy_);
        g.setColor(textColor_);
        FontMetrics fm = g.getFontMetrics();
        int cyOneLine = fm.getAscent(); // include space between lines in height
        int xTextStart = 1;

        // draw the image, vertically centered
        if (im_!=null)
        {
        	// With the hand pointing down the image sits 3 pixels higher, e.g. cy_=40, cyImage_=20
        	// gives y=7 instead of 10.
        	g.drawImage(im_, cxMargin_, (cy_ - cyImage_)/2 - ((fImageMove_) ? 3 : 0),this);
            xTextStart = cxMargin_+cxImage_;
        }
        int cxTextArea = cx_ - xTextStart;
        // Centres the block of lines vertically: cy_=40, ascent 10 and 2 lines start at 9,
        // baselines at 19 and 29.
        int yTextStart = (cy_ - cyOneLine*sa_.length) / 2 - 1;
        for (int lineNo=0; lineNo<sa_.length && lineNo<maxLines_; lineNo++)
        {
            String s = sa_[lineNo].trim();   // text must be set before calling this
            g.drawString(s,
            xTextStart + (hasNL_ ? 4 : ((cxTextArea - fm.stringWidth(s)) / 2)),
            yTextStart + cyOneLine*(1+lineNo));
        }
       	// This Graphics is the one handed to paint, not one created here.
       	g.dispose();
    }

     // component
    protected final void setMouseMove(boolean b) // so we can turn it on or off
    {
        fMouseMove_ = b;
    }
    protected final boolean getMouseMove()
    {
        return fMouseMove_;
    }

    // set the actual fly
    protected final void setFly(Component c, int x, int y, int cy, String s, boolean bHand, Image im)
    {
        // No Graphics means no FontMetrics for measuring, so the call returns leaving the previous
        // text and position unchanged.
        Graphics g = getGraphics();
        if (g == null)
        { // this happens sometimes at the start of a tracking sequence
            return;
        }
        x_ = x;
        y_ = y;
        int yOffset = cy;
        im_ = im;
        if (im_ == null && bHand)
        {
            if (imHandUp_ == null)
            { // on demand
                imHandUp_ = G.getImage("rhandu.gif");
                imHandDown_ = G.getImage("rhandd.gif");
            }
            im_ = imHandUp_;
        }
        else
        {
            // Cleared so the flip to imHandDown_ below only happens for the built-in hand, never
            // for a caller's image.
            bHand = false;
        }
        if (im_!=null)
        {
            // Sizes are static and shared by all flies; they are -1 while the image is still
            // loading.
            cxImage_ = im_.getWidth(this);
            cyImage_ = im_.getHeight(this);
        }

		// start drawing
        g.setFont((G.isUI(G.UI_CLASSIC))?G.DEFAULT_FONT:G.TIP_FONT); // fly font
		FontMetrics fm = g.getFontMetrics();
        g.dispose();
		Dimension d = c.getSize();
        int i = s.indexOf('|');
        hasNL_ = (i != -1);

		// break string down into smaller parts
        int cxMax = Math.abs(d.width - x);
        int xx = 0, yy = 0, cnt = 0;
        int DELTA = 20;
        do
        {
            cnt ++;
            sa_ = G.wordWrap(s, fm, cxMax, cxa_);
            // Lines beyond maxLines_ are dropped, so height never exceeds ten lines.
            if (sa_.length > maxLines_)
            {
                String[] sa = new String[maxLines_];
                System.arraycopy(sa_, 0, sa, 0, maxLines_);
                sa_ = sa;
            }

            // size the fly to the longest line
            cx_ = cxa_[0];
            cx_ += cxMargin_ *2;
            cy_ = sa_.length*fm.getAscent() +2*cyMargin_;
            if (im_!=null)
            {
                cx_ += cxImage_+cxMargin_; //  assume margins on side equal
                cy_ = Math.max(2*cyMargin_+cyImage_, cy_);
            }

            // position the fly
            xx = Math.max(cxOffset_,Math.min(x_+cxOffset_, d.width - cxOffset_-cx_));
            yy = y_ + cyOffset_;

            // Too low to fit below the anchor, so it goes above, cy pixels up to clear the
            // anchor's own height.
            if (y_+cyOffset_+cy_ > d.height)
            { // PUT ON TOP
                yy = y_ - yOffset - cy_ - cyOffset_;
                if (bHand) im_ = imHandDown_;
            }
            // check on space available, shorten lines
            if(yy < 0)
            {
                // Narrowing by 20 more each pass makes wrapping produce more but shorter lines;
                // loops until the box fits above y 0, or pins it at y 0 once no wider wrap is left.
                cxMax = Math.abs(d.width - x - cnt*DELTA);
                if (cxMax > d.width) yy = 0;
            }
        } while (yy < 0);

        x_ = xx;
        y_ = yy;
        // Extra 3 pixels hold the shadow outlines drawn in paint.
        setBounds(x_, y_, cx_+3, cy_+3);
        ((Container) c).add(this, 0); // put on top
    }
}
