package exc.gx;

/**
* Calls post() on the target after a delay.
*/
class GXPost implements Runnable
{
    GXPostInt p_ = null;
    int milli_ = 100;

    /**
     * milli is the delay before post() is called.
     */
    public GXPost(GXPostInt p, int milli)
    {
        p_ = p;
        milli_ = milli;
    }

    public void run()
    {
        try {
            Thread.currentThread();
            Thread.sleep(milli_);
        }
        catch (InterruptedException e) {
            // An interrupt during the wait cancels the post.
            return;
        }
        p_.post();
    }
}

// end of file
