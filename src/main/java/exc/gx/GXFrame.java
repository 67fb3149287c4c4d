/*
 * Wraps an application GPanel in a top-level AWT frame. The constructor sizes the frame from the
 * panel's own size, or from a screen-based default when the panel gives none, hands the panel to a
 * GXSPan, places and shows the window, and then opens the panel. Closing the window and menu
 * actions first hide any active tracking object through G, then pass the event to the panel. The
 * input context is created on first request and released in dispose.
 */
package exc.gx;

import exc.com.GUtil;
import exc.fe.FeMini;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.MenuBar;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.awt.im.InputContext;

/** The main frame containing your application's main panel.
 */

public class GXFrame extends Frame implements WindowListener, ActionListener,  ItemListener
{
    private GPanel appStart_ = null;
    private Dimension startDim_ = null;
    
	/**
	 * Static and therefore shared by every frame, so the height correction below runs at most once
	 * in the process.
	 */
	private static boolean done = false; 

    /** Sets up a window to display your main application panel.
     	@param appStart The application's main panel.
     */
    public GXFrame(GPanel appStart) { this(appStart, true); }
    /**
     * Constructors without these arguments default fAppStart to false and scrloc to null.
     */
    public GXFrame(GPanel appStart, boolean fDoOpen) { this(appStart,fDoOpen,false,null); }
    
    protected void finalize() throws Throwable 
    {
    	dispose();
    }
    
    
    /** Creates a frame around a panel to start a new application type program
     */
    public GXFrame(GPanel appStart, boolean fDoOpen, boolean fAppStart) { this(appStart,fDoOpen,fAppStart,null); }
    /** Creates a frame around a panel to start a new application type program
     */
   public GXFrame(GPanel appStart, boolean fDoOpen, boolean fAppStart,Point scrloc)	
    {
        Dimension scxcy = GUtil.getScreenSize();
        appStart_ = appStart;
        if (appStart_ == null)
        {
           GUtil.abort("Frame can not be created");
           // Returns before any listener, menu or size is set.
           return;
        }
        if (fAppStart)
        {
            G.init2(this);
        }

    	GXSPan theSPan = new GXSPan();
        MenuBar theMenu_ = appStart_.getMenuBar(this);
        Dimension d = appStart_.getSize();
        int cymenu = (theMenu_!=null)?38:0;
        setBackground(appStart_.getBackground());
        // A panel asking for the full GPanel.CYMAX height gives up the 38 pixels reserved for a
        // menu bar.
        if (d.height == GPanel.CYMAX)
        {
            appStart_.cy -= cymenu;
        } 
        // Zero area means a width or height is zero. Example: on a 1280x768 screen the limits
        // become 1024x768, the height equals the screen's and drops to 732, so d starts as
        // 1024x732 before the border allowances.
        if (d.width*d.height == 0)
        { // size not specified by the app: compute size at this point and layout
            int cxmax = 800;
            int cymax = 600;
            if (scxcy.width > 1024)
            { // change resolutions
                cxmax = 1024;
                cymax = 768;
            }

            appStart_.cx = 634;
            appStart_.cy = GPanel.CYMAX - cymenu;
            if (cymax == scxcy.height)
            { // full screen
                scxcy.height -= 36;
            }
            // adjust for the borders on the frame
            d = new Dimension(Math.min(cxmax,scxcy.width),Math.min(cymax, scxcy.height));
            d.width -= 6;
            d.height -= GPanel.CYDELTA;

            // The fixed start size is kept for getStartSize; otherwise the real frame size is used
            // once it is known.
            startDim_ =  new Dimension(640, GPanel.CYMAX + GPanel.CYDELTA );
        } // adjustments

        appStart_.saveOrigSize();
        theSPan.startit(appStart_);

        G.main_ = appStart_;
        addWindowListener(this);
        setMenuBar(theMenu_);
        // Adds back the border allowances subtracted above, plus 10 pixels each way when G.isOS(3)
        // holds.
        setSize(d.width + 6 + (G.isOS(3)?10:0),
                  d.height + GPanel.CYDELTA + (G.isOS(3)?10:0));

		add("Center", theSPan);
        Dimension fcxcy = getSize();
        if (startDim_ == null)
        { // if not explicitly set, use current size
            startDim_ = fcxcy;
        }
        // Centers the frame, clamped at 0 when the frame is larger than the screen.
        int x = Math.max(0,(scxcy.width - fcxcy.width) / 2);
        int y = Math.max(0,(scxcy.height - fcxcy.height) / 2);
        if (scrloc != null)
        { // specify location tightly
        	setLocation(scrloc);
        }
        else if (appStart_ instanceof FeMini)
        { // specify location tightly
        	setLocation(-40,-40);
        }
        else
        {
        	setLocation(x,y);
        }
        setVisible(true);
        
        // correct once for a panel smaller than requested
        Dimension sd = theSPan.getSize();
        // Measured after setVisible, once layout has given the wrapped panel its real size.
        // Example: d.height 560 and a panel of 540 grow the frame by 20 and GPanel.CYDELTA by 23,
        // so later frames allow more height.
        int diff = (d.height - sd.height);
        if(diff > 0 && !done)
        {
        	done = true;
        	Dimension cp = getSize();
        	setSize(cp.width,cp.height + diff);
        	GPanel.CYDELTA += (diff+3);
        }
        
		doLayout();
        appStart_.setVisible(true);
     	if (fDoOpen)
     	{
     		appStart_.onOpenP();
     	}
     	if(G.isOS(3) )
     	{
     		System.out.println(".");
     	}
     	
     	G.setFrame(this);
    }

    protected Dimension getStartSize()
    {
        return startDim_;
    }

   // handle window events
    public void windowActivated(WindowEvent e)
    {}
    public void windowClosed(WindowEvent e)
    {}
    public void windowClosing(WindowEvent e)
    {
        // Tracking is hidden first; the frame is disposed only when the panel's onClose returns
        // true.
        closeTrack();
        if (appStart_.onClose(""))
        {
            dispose();
            appStart_ = null;
       }
    }
    public void windowDeactivated(WindowEvent e)
    {}
    public void windowDeiconified(WindowEvent e)
    {}
    public void windowIconified(WindowEvent e)
    {}
    public void windowOpened(WindowEvent e)
    {}
	public void actionPerformed (ActionEvent e)
	{
        closeTrack();
        if(G.trackingObject_ != null)
        {
            G.trackingObject_.setVisibleTr(false);
            G.setTracking(false, null);
        }
		appStart_.handleAction(e);
	}
	public void itemStateChanged (ItemEvent e)
	{
		appStart_.handleItemChanged(e);
	}

    private void closeTrack()
    { // close any active tracking
        if(G.trackingObject_ != null)
        {
           G.trackingObject_.setVisibleTr(false);
           G.setTracking(false, null);
        }
    }


    // handle input methods
	transient InputContext inputContext = null;
	private transient Object inputContextLock = new Object();

    public InputContext getInputContext()
    {
        if (inputContext == null)
        {
            // The outer check skips locking once the context exists; the inner one stops two
            // threads from each creating an instance.
            synchronized (inputContextLock)
            {
                if (inputContext == null)
                {
                	inputContext = InputContext.getInstance();
                }
            }
        }
        return inputContext;
    }

    public void dispose() {
        super.dispose();
        // Uses the same lock as getInputContext, and clears the field so a later request creates a
        // new context.
        synchronized(inputContextLock) {
            if (inputContext != null) {
                try {
                    inputContext.dispose();
                } catch(IllegalStateException e) {
                    // unchecked and not fatal here, so ignore it
                }
            }
            inputContext = null;
        }
    }


}
