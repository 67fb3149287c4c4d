package exc.gx;

import java.awt.Component;

/**
* Shows a popup menu after a short delay unless it is already visible.
*/
class GXPostMenu implements Runnable
{
    private GPopMenu p_;
    private Component c_;
    private int x_;
    private int y_;

    public GXPostMenu(GPopMenu p, Component c, int x, int y)
    {
        p_ = p;
        c_ = c;
        x_ = x;
        y_ = y;
    }

    /**
     * Waits 100ms and shows the menu only if visible_ is still false, so quick repeat clicks open
     * it once.
     */
    public void run()
    {
        // if it's listening accidently (really fast clicks)
        // or intentionally (really slow clicks)
        if(!p_.visible_)
        {
            try {
                Thread.currentThread();
                Thread.sleep(100);
            }
            catch (InterruptedException e) {
                return;
            }
            try
            {
                if(!p_.visible_)
                {
                    synchronized(this)
                    {
                        if(!p_.visible_)
                        {
                            // Set while show() runs so overlapping runs skip; finally clears it
                            // even if show throws.
                            p_.visible_ = true;
                            p_.show(c_, x_, y_);
                            p_.visible_ = false;
                        }
                    }
                }
            }
            catch (Exception e) {  return; }
            finally
            {
                p_.visible_ = false;
            }
        }
    }
}

// end of file
