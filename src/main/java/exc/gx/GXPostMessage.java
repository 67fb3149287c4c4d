/*
 * Waits milli_ milliseconds, then calls onChange on the panel with the message and three objects;
 * an interrupt during the wait drops the message.
 */
package exc.gx;

/**
* Sends a message to a panel after a delay.
*/
class GXPostMessage implements Runnable
{
    GPanel p_ = null;
    int msg_ = -1;
    int milli_ = 100;
    Object o1_ = null;
    Object o2_ = null;
    Object o3_ = null;

    public GXPostMessage(GPanel p, int msg, int milli, Object o1, Object o2, Object o3)
    {
        p_ = p;
        msg_ = msg;
        milli_ = milli;
        o1_ = o1;
        o2_ = o2;
        o3_ = o3;
    }

    public void run()
    {
        try {
            Thread.currentThread();
            Thread.sleep(milli_);
        }
        catch (InterruptedException e) {
            return;
        }
        p_.onChange(msg_, o1_, o2_, o3_);
    }
}

// end of file
