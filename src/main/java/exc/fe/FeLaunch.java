package exc.fe;

import exc.com.GUtil;
import exc.com.WCBufferedStream;
import exc.gx.G;
import exc.gx.GMain;
import exc.gx.GPanel;
import exc.gx.GXFrame;

import java.net.URL;

/**
 * 
 * This class is the entry point to Excal.  It instantiates the logon
 * panel.  Extends GMain.  
 * 
 * 
 */

public class FeLaunch extends GMain
	{
	/**
	 * Static, so the flag is shared by every instance in the same VM; once set, a later start() on
	 * any instance skips startApp().
	 */
	private static boolean start_ = false;
	protected void setStart(boolean s)
		{
		start_ = s;
		}
	protected boolean getStart()
		{
		return start_;
		}

	private static boolean m_destroyed=false;
	public void showStatus(String s)
		{
		// Clearing the start flag here lets the next start() reload the logon panel.
		setStart(false);
		// if running as installer we close app at once
		if (GUtil.ersInstaller() && GUtil.getOnline() && !m_destroyed && !GUtil.isJavaWebStart())
			{
			// Set before the redirect so a repeated showStatus, such as from stop(), requests the
			// close page only once until init() clears it.
			m_destroyed=true;
			try
				{
				// Any failure building the URL or showing the page is swallowed and leaves
				// m_destroyed set.
				getAppletContext().showDocument(new URL(GUtil.url_, "ersRunnerClose.html"), "_self");
				}
			catch(Exception ignore) { }
			}
		}

	/**
	 * start handler.  this gets called automatically.
	 *
	 */

	public void start()
		{
		// All three branches behave the same: startApp() runs only when the start flag is clear,
		// whatever ERSINSTALLER holds.
		String s = getParameter("ERSINSTALLER");
		if(s != null)
			{
			if(s.startsWith("Y"))
				{
				if(!getStart())
					{
					startApp();
					}
				}
			else
				{
				if(!getStart())
					{
					startApp();
					}
				}
			}
		else
			{
			if(!getStart())
				{
				startApp();
				}
			}
		}

	/**
	 * stop handler.  this gets called automatically.
	 *
	 */

	public void stop()
		{
		// Goes through showStatus so stopping also clears the start flag and, for an online
		// installer, opens the close page.
		showStatus(" ");
		}

	/**
	 * destroy handler.  this gets called automatically.
	 *
	 */

	public void destroy()
		{
		if(GUtil.ns)
			{
			G.shutdown();
			}
		}

	/**
	 * called from the handler start to load the applet
	 *
	 */
	private void startApp() {

		/* should probably reset global, in case we are in an installer session */
		G.clearImageHash();

		GUtil.setOnline(true);

		/*
		 * must do this before loading the logon panel
		 */
		chkSwizzle();
		// The qualifier from chkSwizzle must already be set, because this loads the logon panel by
		// class name.
		super.init("exc.fe.FeLogon");
		// Set only after init returns, so an exception above leaves the flag clear and a later
		// start() retries.
		setStart(true);

	}

	/**
	 * check to see if we need to swizzle the qualifier, taken from the
	 * package prefix in front of ".exc." or ".exs.".
	 */
	private void chkSwizzle()
		{
		String klass=getClass().getName();
		// Index 0 is never accepted, so a name that starts with the marker gets no qualifier;
		// ".exc." wins when both markers occur.
		int excglob=klass.indexOf(".exc.");
		int exsglob=klass.indexOf(".exs.");
		int swiz=-1;
		if (excglob > 0)
			swiz=excglob;
		else if (exsglob > 0)
			swiz=exsglob;

		if (swiz != -1)
			{
			// Keeps the trailing dot, e.g. "a.b.exc.fe.FeLaunch" gives "a.b.".
			String swizzle=klass.substring(0, swiz+1);
			G.setQualifier(swizzle);
			WCBufferedStream.setQualifier(swizzle);
			}	
		}
		
	/**
	 * called when the applet is initialised; resets the closing flag
	 *
	 */
	public void init()
		{
		m_destroyed=false;
		}
		
	/**
	 * called when running as application.  we just pass in the args and make the
	 * frame.
	 *
	 */
	public static void main(String args[])
		{
		G.setJavaWebStart(args);
		G.init(args);
		// Application path: no applet lifecycle, so the start flag and qualifier are never set
		// here.
		new GXFrame((GPanel)G.loadObject("exc.fe.FeLogon"), true, true);
		}
	}
