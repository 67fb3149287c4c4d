/*
 * Numeric entry field with a small calculator button drawn inside its right edge. Layout and
 * drawing narrow the width by the button width before calling the base number field, so the text
 * never overlaps the button, then restore it. A mouse release on the pressed button sets a flag;
 * the next drawIt starts a GXPost thread for this field and clears the flag, and post pops a GCalc
 * panel and writes its result back. Alt+Up or Alt+Down opens the calculator from the keyboard.
 */
package exc.gx;

import exc.com.GField;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

public class GNumCalc extends GNumber implements GXPostInt
{
    private GXDraw
        drawObj_ = G.getDrawObj();

    public static final int
        hspace_ = 1;
    private GButton
        button_ = null;

    private GCalc
        sub_ = null;

    public static final int
        vspace_ = 2;
    public int
        cxButton_ = drawObj_.getEntButCX();

    private GXTextField
        input_ = null;

    private boolean openCalc_ = false;

    public GNumCalc()
    {
        this(null);
    }

    /**
     * Shrinks cx only for the duration of the base formatting so text fits left of the button; the
     * width must be restored afterwards or the field would keep shrinking.
     */
    protected void formatEntry(FontMetrics fm)
    {
        cx -= cxButton_+hspace_;
        super.formatEntry(fm);
        cx += cxButton_+hspace_;
    }

    public GNumCalc(GField df)
    {
        super(1, df);

        backColor_  = G.isUI(G.UI_CLASSIC) ? Color.white : G.COLOR_ENTRY_BACK;
        colorBorder_ = G.isUI(G.UI_CLASSIC) ? Color.black : G.COLOR_ENTRY_BORDER;
        sub_ = (GCalc)G.createObject("exc.gx.GCalc");
    }

    /**
     * The button must exist before setBounds places it; input_ is read only after the base class
     * has added the text field.
     */
    public final void itemAdded(GPanel op)
    {
        Component c = op.getPanel();
        button_ = new GButton(c, op, "");
        button_.addImage(G.getImage("minicalc2.gif"), 2);
        button_.setTracking(false);
        if (!G.isUI(G.UI_CLASSIC))
        {
            button_.setBackground(G.COLOR_BUTTON);
            button_.setLineColor(G.COLOR_BUTTON);
            button_.setEntryButton();
        }
        setBounds(x, y, cx, cy);

        super.itemAdded(op);
        input_ = getInput();
    }

    public final void setBounds(int x1, int y1, int cx1, int cy1)
    {
        super.setBounds(x1, y1, cx1, cy1);

        // The text field ends one pixel before the button and is one pixel taller outside the
        // classic look.
        if (input_ != null)
            input_.setBounds(x1, y1, cx1-cxButton_-1, G.isUI(G.UI_CLASSIC) ? cy1 : cy1+1);
        if (button_ != null)
            button_.setBounds(x1+cx-cxButton_-hspace_, y1+vspace_, cxButton_, cy-(vspace_*2));
    }

    protected final void setLocation(int x1, int y1)
    {
        super.setLocation(x1, y1);
        if (button_ != null)
            button_.setLocation(x+cx-cxButton_-hspace_, y+vspace_);
    }

    public final void drawIt(Graphics g, boolean fFocus)
    {
        cx -= cxButton_+hspace_;
        super.drawIt(g, fFocus);
        cx += cxButton_+hspace_;
        drawObj_.ncDrawIt(g, x, y, cx, cy, colorBorder_);
        button_.drawIt(g, false, false);
        // The calculator is not opened inside the mouse handler; clearing the flag ensures one
        // release opens it only once.
        if (openCalc_)
        {
            Thread t = new Thread(new GXPost(this, 50));
            t.start();
            openCalc_ = false;
        }
    }

    /**
     * Reads the result after pop returns; a null result leaves the value untouched, otherwise the
     * old value is captured before the new text is set and passed to saveValue.
     */
    public void post()
    {
        sub_.setItem(this);
        getGPanel().pop(sub_);
        String s = sub_.getResult();
        if (s != null)
        {
            Object o = getDataAsObject();
            setTextEx(s);
            getGPanel().saveValue(o);
        }
    }

    public final boolean handleKeyEvent(KeyEvent e)
    {
    	switch (e.getID())
		{
			case KeyEvent.KEY_PRESSED :
				switch (e.getKeyCode())
				{
	                case KeyEvent.VK_UP:
	                case KeyEvent.VK_DOWN:
	                    // Plain Up/Down are swallowed here rather than passed to the base field;
	                    // only with Alt do they open the calculator.
	                    if ((e.getModifiers() & InputEvent.ALT_MASK) > 0)
	                    {
	                        e.consume();
	                        post();
	                    }
	                    return true;
	                default :
	                    return super.handleKeyEvent(e);
				}
		}
    	return super.handleKeyEvent(e);
    }

    public final boolean handleMouseEvent(Object target, MouseEvent event)
    {
        if (enable_ && visible_)
        {
            int id = event.getID();
            int ex = event.getX();
            int ey = event.getY();

            if (id == MouseEvent.MOUSE_RELEASED)
            {
                // A release over the button only counts when the button is currently down, i.e.
                // the press started on it.
                if (button_.contains(ex, ey))
                {
                    if (!button_.isUp())
                    {
                        button_.handleMouseEvent(target, event);
                        openCalc_ = true;
                    }
                    return true;
                }

            }
            else if (id == MouseEvent.MOUSE_PRESSED)
            {
                boolean bc = button_.contains(ex, ey);
                // Presses on the button, or on a protected text field, are consumed; anything else
                // returns false for normal handling.
                if (bc || (input_ == event.getSource() && isProtected()))
                {
                    if (bc)
                        button_.handleMouseEvent(target, event);
                    return true;
                }
            }
        }
        return false;
    }

    protected final void moveCursorExit()
    {
        super.moveCursorExit();
        setBounds(x, y, cx, cy);
    }

    protected final int getCursor(int xx, int yy)
    {
        // Text cursor only over the editable part left of the button and only when not frozen.
        return !isFrozen() && xx < x+cx-cxButton_ ? Cursor.TEXT_CURSOR : Cursor.DEFAULT_CURSOR;
    }

    public boolean processKey(KeyEvent ke)
    {
        return handleKeyEvent(ke);
    }
}
