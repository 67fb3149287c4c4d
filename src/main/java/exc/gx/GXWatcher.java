package exc.gx;

/**
 * Utility class to make sure "watcher" (if present)
 * gets updated on a regular basis...
 */

class GXWatcher implements Runnable
{
	private GXTipInt  p_ = null;
	private GXTipInt  t_ = null;
	private boolean fRun_ = true;

	
	GXWatcher(GXTipInt p)
	{
		p_ = p;
	}

	public void run()
	{
		int t = 400;	// polling interval in ms
		for (;;)
		{
			try
			{
				Thread.currentThread();
				// Each pass waits 400 ms; an interrupt ends the thread for good.
				Thread.sleep(t);
			} 
			catch (InterruptedException e)
			{
				break;
			}			
			if (fRun_)
			{
				if (p_ != null) p_.mouseCheck();
				// The text watcher is polled only when G.isClear() holds, while the tip watcher is
				// polled on every pass.
				if ((G.isClear())&& t_ != null)
				{
					t_.mouseCheck();
				}
			}
		}	
	}

	public void setTipWatcher(GXTipInt p)
	{
		p_ = p;
	}
	public void setTextWatcher(GXTipInt t)
	{
		t_ = t;
	}

	public void startTip(boolean b)
	{
		// Pauses or resumes polling without stopping the thread.
		fRun_ = b;
	}

}
