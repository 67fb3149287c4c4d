/*
 * Opens a GXPop for a panel, either directly through pop or on another thread through popItForMe
 * followed by run. pop asks the browser for top-level window rights and gives up silently if that
 * request throws. It then saves the focused item, disables frame and parent, pushes the dialog
 * onto the shared pops_ list and blocks while the modal dialog is shown. Afterwards it removes the
 * dialog from the list, and only if that dialog was topmost does it restore focus and re-enable
 * and raise a window.
 */
package exc.gx;

import com.ms.security.PermissionID;
import com.ms.security.PolicyEngine;

import exc.com.GUtil;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Window;
import java.util.Vector;

import netscape.security.PrivilegeManager;

public class GXPopEx implements Runnable
{
    public static final int WINDOW = 0;
    public static final int SCREEN = 1;

    private GXFrame myFrame_ = null;
    private Frame frame_ = null;
    private GPanel parent_ = null;
    private GPanel pop_ = null;
    private String title_ = null;

    private int msg_ = -1;
    private int x_;
    private int y_;
    private static Vector pops_;
    private Dialog dialog_ = null;
    private GXItem trackingSave_ = null;

    public void GXPopEx()
    {
    }

    public void run()
    {
        // Uses the values stored by popItForMe, so that call must come first; pops_ is static and
        // so shared by every instance.
        pop(parent_, pop_, title_, msg_, x_, y_, pops_);
    }

    public void popItForMe(GPanel parent, GPanel pop, String title, int id,
        int x, int y, Vector pops)
    {
        parent_ = parent;
        pop_ = pop;
        msg_ = id;
        x_ = x;
        y_ = y;
        pops_ = pops;
        title_ = title;
    }

    final public void pop(GPanel parent, GPanel pop, String title,
        int id, int x, int y, Vector pops_)
    {
        // If the privilege request throws, pop returns before disabling or creating anything.
        try {
            // if MS Internet Explorer
            if (GUtil.ie)
            {
                // get the UI credential from com.ms.security package,
                // then depending on that, call the appropriate API...
                PolicyEngine.assertPermission(
                    PermissionID.UI);
            } else if (GUtil.ns) {
                // via Netscape Navigator
                PrivilegeManager.enablePrivilege(
                    "UniversalTopLevelWindow");
            }
        }
        catch (Throwable e) { return; }

        Thread t = null;
        GXItem focusItem = parent.getFocusItem();
        parent.setFocus(false, false);
        Component c = parent.getPanel();
        Frame f = G.getFrame(c);
        Window w = G.getWindow(c);
        f.setEnabled(false);
        parent.setEnabled(false);

        GXPop dDialog = new GXPop(f, parent, pop, id, title, SCREEN);

        // Nonzero offsets are taken relative to the window's screen position: a window at
        // (200,100) with x=20, y=30 puts the pop at (220,130).
        if(x + y != 0)
        {
            Point pt = w.getLocation();
            pop.setLocation(pt.x + x, pt.y + y);
        }
        try {
            // The list is shared through a static field and used from runnable threads, so each
            // access locks it.
            synchronized(pops_)
            {
                pops_.addElement(dDialog);
            }
            // GXPop is modal, so this call blocks until close hides the dialog.
            dDialog.setVisible(true);
        }
        catch(Exception e)
        {
        }
        // When the parent sits in a window other than the frame, the frame is polled up to ten
        // times at 100 ms for re-enabling by close and then disabled again while that window
        // remains.
        if(w != f)
        {
            // wait for the frame to be re-enabled, then disable it again
            for(int i = 0 ; !f.isEnabled() && i < 10 ; ++i)
            {
                GUtil.sleep(100);
            }
            f.setEnabled(false);
        }

        // won't go past here until dialog exits ...

        synchronized(pops_)
        {
            int k = pops_.indexOf(dDialog);
            // Example: with pops [A,B], closing A gives k=0 and size-1=1, so b is true and A
            // returns without touching focus.
            boolean b = k != pops_.size() - 1;  // before remove!
            pops_.removeElementAt(k);
            if(b)
            {
                return; // another dialog is on top of this one already
            }
            // A hidden window cannot take focus back, so the newest remaining pop, or else the
            // frame, is used.
            if(!w.isVisible())
            { // pick the window that should get focus back
                if(pops_.size() > 0)
                    w = (Window) pops_.lastElement();
                else
				{
                    w = f;
                    w.repaint();
				}
            }
            parent.setFocus(true);
            if(focusItem != null)
            {
                parent.switchFocus(focusItem);
            }
            w.setEnabled(true);
            w.toFront();
        }
    }
}

// end of file
