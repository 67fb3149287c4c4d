/*
 * Shows a GPanel as a modal AWT dialog on behalf of a parent panel. The constructor links the pop
 * to its parent and saves and clears G.trackingObject_. addNotify then sizes and places the dialog
 * once its peer exists, shows the panel and calls onOpenP. close lets the pop refuse the close;
 * otherwise it stores the answer on the parent, optionally posts msg_, restores the tracking
 * object and re-enables parent and frame. A window close request goes through WinListener to
 * close(CANCEL) only when the pop's popclose_ allows it.
 */
package exc.gx;

import exc.com.GUtil;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class GXPop extends Dialog
{
    public static final int WINDOW = 0;
    public static final int SCREEN = 1;

    private Frame frame_ = null;
    private GPanel parent_ = null;
    private GPanel pop_ = null;

    private int msg_ = -1;
    private int align_ = SCREEN;
    private GXItem trackingSave_ = null;

    public GXPop(Frame frame, GPanel parent, GPanel pop, int msg, String title, int align)
    {
        super(frame, true);
        if(title != null && title.length() > 0)
        {
            setTitle(title);
        }
        setResizable(false);

        frame_ = frame;
        parent_ = parent;
        pop_ = pop;
        msg_ = msg;
        align_ = align;

        if(!G.isUI(G.UI_CLASSIC))
        {
            pop.setBackground(G.COLOR_DIALOG_BACKGROUND);
        }
        setBackground(pop.getBackground());
        pop.thePan_ = parent;
        pop.itemAdded(parent);

        // A pop with no size (0 by 0) gets 100 by 100, so the dialog is not sized from zero.
        if(pop_.cx == 0 && pop_.cy == 0)
        {
            pop_.cx = pop_.cy = 100;
        }
        add("Center", pop_.getPanel());
        addWindowListener(new WinListener(this));

        // The tracking object stays cleared while the dialog is open and is put back in close, so
        // it must be saved before it is cleared.
        trackingSave_ = G.trackingObject_;
        G.trackingObject_ = null;
    }

    protected void finalize() throws Throwable
    {
    }

    public void addNotify()
    {
        super.addNotify();
        // The size is set after super.addNotify, once the peer exists: pop width plus 6 (plus 10
        // more when G.isOS(3)), and pop height plus GPanel.CYDELTA.
        setSize(pop_.cx + 6 + (G.isOS(3) ? 10 : 0),
            pop_.cy + GPanel.CYDELTA);

        int px = pop_.x, py = pop_.y;
        // A pop position of (0,0) means place automatically; any other position is used as given.
        if(px == 0 && py == 0)
        {
            Dimension scxcy = GUtil.getScreenSize();
            Point fxy = frame_.getLocation();
            Dimension fcxcy = frame_.getSize();
            int pcx = pop_.cx, pcy = pop_.cy;

            if(align_ == WINDOW)
            {
                // Example: an 800x600 frame at (100,50) with a 300x200 pop on a 1024x768 screen
                // gives dx=500 and dy=400, so px=min(714,350)=350 and py=min(558,250)=250.
                int dx = fcxcy.width - pcx, dy = fcxcy.height - pcy;
                if (dx < 0 && dy < 0)   //  too big for window at all?
                {                       //  center on screen
                    dx = scxcy.width - pcx;
                    dy = scxcy.height - pcy;
                    fxy.x = 0;
                    fxy.y = 0;
                }
                px = (int) Math.max(0, Math.min(scxcy.width -
                    (10 + pcx), fxy.x + dx / 2));
                py = (int) Math.max(0, Math.min(scxcy.height -
                    (10 + pcy), fxy.y + dy / 2));
            }
            else    // center on screen
            {
                // Example: a 300x200 pop on a 1024x768 screen lands at (362,284).
                px = (int) Math.max(0, (scxcy.width - pcx) / 2);
                py = (int) Math.max(0, (scxcy.height - pcy) / 2);
            }
        }
        setLocation(px, py);
        pop_.setVisible(true);
        pop_.onOpenP();
    }

    final public void close(String s)
    {
        // If sendonClose returns false, the close is refused and the dialog, parent and frame stay
        // as they are.
        if(false == pop_.sendonClose(s))
        {
            return;
        }
        ((GPanel) parent_).ans_ = s;

        if(msg_ != -1)
        {
            parent_.onChange(msg_, s, "", null);
        }
        pop_.setVisible(false);
        setVisible(false);
        G.trackingObject_ = trackingSave_;
        dispose();
        parent_.setEnabled(true);
        frame_.setEnabled(true);
        frame_.toFront();
    }

    protected void processWindowEvent(WindowEvent e)
    {
        // don't let the window cancel this unless it's allowed
        if(e.getID() == WindowEvent.WINDOW_CLOSING && !pop_.popclose_)
        {
            GUtil.beep();
            return;
        }
        super.processWindowEvent(e);
    }

    static class WinListener extends WindowAdapter
    {
        private final GXPop owner;
        WinListener(GXPop owner)
        {
            this.owner = owner;
        }
        public void windowClosing(WindowEvent e)
        {
            owner.close(GPanel.CANCEL);
        }
    }
}

// end of file
