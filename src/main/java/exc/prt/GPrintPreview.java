/*
 * Shows a modal print preview dialog whose canvas asks a GPrintX to draw one page at a time, with
 * buttons to move between pages, zoom, print and close. set must run first, since it stores the
 * owner frame, printer, page count, orientation and zoom that pop reads. pop (also reached through
 * run) builds a scroll pane holding a PrintCanvas, disables the owner frame and shows the dialog.
 * Button actions and the canvas mouse listener change curPage_ or call print_, then repaint. The
 * dialog pD is static, so on a repeated pop in orientation 0 only the zoom size and zoom label are
 * refreshed.
 */
package exc.prt;

import exc.com.GUtil;
import exc.com.GVector;
import exc.gx.G;
import exc.gx.GPanel;

import java.awt.Button;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Panel;
import java.awt.Toolkit;

/**
 * Modal print preview dialog with page navigation, zoom and print buttons.
 */

public class GPrintPreview
extends java.awt.Frame
implements Runnable,java.awt.event.ActionListener,java.awt.event.WindowListener
{

	private GPanel parent_;
	private Frame frame_;
	private GPrint print_;

	private java.awt.ScrollPane sp_;
 	private PrintCanvas pc_;
    private java.awt.event.MouseListener myMouseListener = null;

	/**
	 * Records whether the owner frame was enabled before pop disabled it, so that close re-enables
	 * it only in that case.
	 */
	private boolean reEnable_ = false;
	/**
	 * The constructor resets it to null, and pop treats a non-null value as a dialog that has
	 * already been built.
	 */
	private static Dialog pD;

	private Button closeButton_;
	private Button firstButton_;
	private Button lastButton_;
	private Button nextButton_;
	private Button prevButton_;
    private Button printButton_;
    private Button zoomButton_;

    /**
     * Zero-based; paint passes curPage_+1 to printPage.
     */
    private int curPage_;  // the page to view
    /**
     * Total page number to be viewed
     */
    private int viewPageNumber_;

    private int orientation_;
	private String prevText,nextText;

    private GPrintX pGX_;
    /**
     * The size of the white page area paint draws, set by setZoomImage, or fixed at 815x7000 when
     * orientation is not 0.
     */
    private int imageWidth_ = 0;
    private int imageHeight_ = 0;
    private int previmageWidth_ = 0;
    private int previmageHeight_ = 0;


    /**
     * Indexes the size table in setZoomImage and the offsets in paint.
     */
    private int fullZoom_ = 0;  // 0 = 80%, 1 = 100%, 2 = 125%

    private static String ZOOM = "Zoom";

	public GPrintPreview()
	{
		pD = null;
	}

	public void run()
	{
		pop();
	}

    public void set(
        GPanel parent,
        Frame frame,
        GPrint print,
        int vp,
        GVector pi, int orientation,
        GPrintX pGX, double fullzoom)
    {
        parent_ = parent;
        frame_ = frame;
        print_ = print;
        viewPageNumber_ = vp;
        orientation_ = orientation;
        pGX_ = pGX;
        // These are exact double comparisons, so a fullzoom such as 1.0 maps to index 1, while any
        // other value leaves fullZoom_ unchanged.
        if (fullzoom == 0.8)
        {
            fullZoom_ = 0;
        }
        else
        if (fullzoom ==     1.0)
        {
            fullZoom_ = 1;
        }
        else
        if (fullzoom == 1.25)
        {
            fullZoom_ = 2;
        }
    }

	public final void pop()
	{
// 		privilege manager
		try
		{
			// If the permission request throws anything, pop returns without showing the dialog.
			if (GUtil.ie)
			{
				com.ms.security.PolicyEngine.assertPermission(
					com.ms.security.PermissionID.UI);
			}
			else
			if (GUtil.ns)
			{
				netscape.security.PrivilegeManager.enablePrivilege(
					"UniversalTopLevelWindow");
			}
		}
		catch (Throwable e)
		{
			return;
		}

		Panel panel = null;

		Dimension scxcy = Toolkit.getDefaultToolkit ().getScreenSize ();
		int xx = scxcy.width;
		int yy = scxcy.height;

        // zoomButton_ is created only in orientation 0, which matches this guard.
        if (pD != null && orientation_ == 0)
        // no need to redo if zoom in or zoom back
        {
            setZoomImage();
            setZoomButton();
            return;
        }
		curPage_ = 0;

		sp_ = new java.awt.ScrollPane();
		sp_.setBackground(Color.lightGray);

		pc_ = new PrintCanvas(this);

        // In orientation 0 the canvas is 1030x1610 at every zoom level. The scroll pane is capped
        // at 840 wide and at the screen height minus 117, up to 1283; on a 1024x768 screen that
        // gives 840x651.
        if (orientation_ == 0)
        {
            myMouseListener = new MyMouseListener(this);
            pc_.addMouseListener(myMouseListener);
            setZoomImage();

            setLocation((scxcy.width-xx)/2,0);
            sp_.setSize(Math.min(xx,840),Math.min(yy-117,1283));
            pc_.setSize(1030,1610);
        } else
        {
            // In other orientations the page size is fixed, and there is no zoom button or click
            // listener.
            imageWidth_ = 815;
            imageHeight_ = 7000;
    		sp_.setSize(Math.min(xx,880),Math.min(yy-117,1283));
    		pc_.setSize(imageWidth_,imageHeight_);
        }

// add canvas to scrollpane
		sp_.add(pc_);
		add(sp_,"Center");
		sp_.getParent().validate();

		// The dialog is modal and owned by frame_, so the setVisible call at the end of pop blocks
		// until close disposes it.
		pD = new Dialog(frame_,G.gs_("PPV"),true);
		pD.addWindowListener(this);
		pD.setLayout(new FlowLayout());

		// On a 1024x768 screen the dialog is 880x715, and its left edge is at (1024-880)/2 = 72.
		pD.setSize(Math.min(880,xx),Math.min(1347,yy-53));
		pD.setLocation((scxcy.width-Math.min(880,xx))/2,0);

		if (orientation_ == 0)
		{
			nextText = G.gs_("NPG");
			prevText = G.gs_("PPG");
		}
		else
		{
			nextText = G.gs_("NPGL");
			prevText = G.gs_("PPGL");
		}

		// actionPerformed rebuilds this label in the same way so that it can match the action
		// command.
		printButton_ = new Button(""+G.gs_("PRT")+"...");
		printButton_.setSize(60,40);
		pD.add(printButton_);

		firstButton_ = new Button(G.gs_("FPG"));
		pD.add(firstButton_);

		firstButton_.addActionListener(this);
		printButton_.addActionListener(this);


		prevButton_ = new Button(prevText);
		prevButton_.setSize(60,40);
		pD.add(prevButton_);
		prevButton_.addActionListener(this);

		nextButton_ = new Button(nextText);
		nextButton_.setSize(60,40);
		pD.add(nextButton_);
		nextButton_.addActionListener(this);

		lastButton_ = new Button(G.gs_("LPG"));
		pD.add(lastButton_);

        if (orientation_ == 0)
        {
    		zoomButton_ = new Button(" ");
            setZoomButton();
    		zoomButton_.setSize(60,40);
    		zoomButton_.addActionListener(this);
    		pD.add(zoomButton_);
        }

		lastButton_.addActionListener(this);

		closeButton_ = new Button(GUtil.CLOSE);
		closeButton_.setSize(60,40);
		pD.add(closeButton_);
		closeButton_.addActionListener(this);

		pD.add(sp_);

		// The view starts on page 0, so Previous is off, and Next is also off when there is only
		// one page.
		prevButton_.setEnabled(false);
		if (viewPageNumber_ == 1)
		{
			nextButton_.setEnabled(false);
		}

		if (frame_.isEnabled())
		{
			reEnable_ = true;
		}
		else
		{
			reEnable_ = false;
		}
		frame_.setEnabled(false);

		setTitle(" ");

		parent_.onChange(203);
        sleep(1000);
		// Because the dialog is modal, this call returns only after the dialog is disposed.
		pD.setVisible(true);
	}

    private void setZoomImage()
    {
        // Any other fullZoom_ leaves the previous size. When G.isOS(3) is true the width grows by
        // 34, for example from 800 to 834.
        switch (fullZoom_)
        {
            case 0: // 80%
                imageWidth_ = 620;
                imageHeight_ = 1020;
                 break;
            case 1: // 100%
                imageWidth_ = 800;
                imageHeight_ = 1280;
                break;
            case 2: // 125%
                imageWidth_ = 1000;
                imageHeight_ = 1600;
                 break;
        }

        if ( G.isOS(3))
        {
            imageWidth_ = imageWidth_+34;
        }


    }

    private void setZoomButton()
    {
        // Shows "+" at the two smaller levels and "-" at the largest.
        switch (fullZoom_)
        {
            case 0: // 80%
                 zoomButton_.setLabel(ZOOM+" +");
                 break;
            case 1: // 100%
                 zoomButton_.setLabel(ZOOM+" +");
                 break;
            case 2: // 125%
                 zoomButton_.setLabel(ZOOM+" -");
                 break;
        }
    }
	public void windowActivated(java.awt.event.WindowEvent e) {}
	public void windowClosed(java.awt.event.WindowEvent e) {}
	/**
	 * Registered on pD, so closing the dialog window goes through the same path as the Close
	 * button.
	 */
	public void windowClosing(java.awt.event.WindowEvent e)
	{
		close();
    }

	public void windowDeactivated(java.awt.event.WindowEvent e) {}
	public void windowDeiconified(java.awt.event.WindowEvent e) {}
	public void windowIconified(java.awt.event.WindowEvent e) {}
	public void windowOpened(java.awt.event.WindowEvent e) {}

    /**
     * Disposing pD releases the modal setVisible call in pop. The owner frame is re-enabled only
     * if it was enabled before.
     */
    private void close()
    {
		sp_ = null;
		pc_ = null;
		if (reEnable_)
		{
			frame_.setEnabled(true);
		}
		pD.dispose();
	}
/**
 * Process the preview dialog buttons.
 */
public void actionPerformed(java.awt.event.ActionEvent e)
{
	// Commands are compared against the button labels, and nextText and prevText differ by
	// orientation.
	String arg = e.getActionCommand();

    // Any command that starts with the zoom prefix lands here. It calls print_.playRev and
    // repaints, but it does not change fullZoom_.
    if (arg.startsWith(ZOOM))
    {
        print_.playRev();
        pc_.repaint();
    } else
	if (arg.equals(GUtil.CLOSE))
	{
        close();
	}
	else if (arg.equals(""+G.gs_("PRT")+"..."))
	{
		print_.play();

		pc_.repaint();
	}
	else if (arg.equals(nextText))
	{
		// With viewPageNumber_ = 3, going from page 0 to 1 enables Previous, and going from 1 to 2
		// reaches 3-1 and disables Next.
		curPage_++;
		if (curPage_ == viewPageNumber_-1)
		{
			nextButton_.setEnabled(false);
		}
		prevButton_.setEnabled(true);
        sp_.setScrollPosition(0,0);
		pc_.repaint();
	}
	else if (arg.equals(prevText))
	{
		curPage_--;
		if (curPage_ == 0)
		{
			prevButton_.setEnabled(false);
		}
		nextButton_.setEnabled(true);
        sp_.setScrollPosition(0,0);
		pc_.repaint();
	}
	else if (arg.equals(G.gs_("LPG")))
	{
		// Previous stays disabled when there is only one page.
		curPage_ = viewPageNumber_-1;
		nextButton_.setEnabled(false);
		prevButton_.setEnabled(curPage_ >= 1);
        sp_.setScrollPosition(0,0);
		pc_.repaint();
	}
	else if (arg.equals(G.gs_("FPG")))
	{
		curPage_ = 0;
		nextButton_.setEnabled(viewPageNumber_ > 1);
		prevButton_.setEnabled(false);
        sp_.setScrollPosition(0,0);
		pc_.repaint();
	}
}


/**
 * Reads the preview's fields directly, so a repaint shows whatever page and zoom were set last.
 */
static class PrintCanvas
extends Canvas {
    private final GPrintPreview preview;

    PrintCanvas(GPrintPreview preview) {
        this.preview = preview;
    }

    /**
     * Calls paint directly without the default clear, because paint fills the whole background
     * itself.
     */
    public void update(Graphics g)
	{
		paint(g);
	}

	public void paint(Graphics g)
	{
		int x,y;

		Dimension frameDim = preview.pc_.getSize();
		x=15;y=10;
		g.setColor(Color.lightGray);
		g.fillRect(0,0,frameDim.width,frameDim.height);

		g.setColor(Color.white);
		// The page starts at (16,11). At 100% zoom it measures 799 by 1261 pixels.
		g.fillRect(x+1,y+1,
			preview.imageWidth_-1,preview.imageHeight_-19);
		// The default offsets of 6 and 0 apply outside orientation 0, where zoom does not matter.
		int xoffset = 6;
		int yoffset = 0;
        if (preview.orientation_ == 0)
        {
            if (preview.fullZoom_ == 0) // 80%
            {
    	       xoffset = 0;
    	       yoffset = 0;
            } else
            if (preview.fullZoom_ == 1) // 100%
            {
    	       xoffset = 12;
    	       yoffset = 2;
	        }
            else
            if (preview.fullZoom_ == 2) // 125%
            {
    	       xoffset = 16;
    	       yoffset = 6;
	        }
         }
		// printPage receives a one-based page number.
		preview.pGX_.printPage(preview.curPage_+1,g, xoffset,yoffset);

		// draw image border
		g.setColor(Color.black);
		// Draws two nested black outlines around the page to form a border about two pixels wide.
		g.drawRect(x-1,y-1,preview.imageWidth_+2,preview.imageHeight_-18);
		g.drawRect(x-2,y-2,preview.imageWidth_+4,preview.imageHeight_-16);
	}
}

/**
 * An interruption is swallowed and simply ends the pause early.
 */
private void sleep (long millis)
{
	try
	{
		Thread.currentThread ().sleep (millis);
	}
	catch (InterruptedException ie)
	{
	}
}

/**
 * Pressing the mouse on the canvas does the same as the zoom button, and entering the canvas shows
 * a hand cursor.
 */
static class MyMouseListener extends java.awt.event.MouseAdapter
{
    private final GPrintPreview preview;

    MyMouseListener(GPrintPreview preview) {
        this.preview = preview;
    }

    public void mousePressed(java.awt.event.MouseEvent e)
    {
        preview.print_.playRev();
        preview.pc_.repaint();
    }
    public void mouseEntered(java.awt.event.MouseEvent e)
    {
        preview.pc_.setCursor(java.awt.Cursor.getPredefinedCursor(
        java.awt.Cursor.HAND_CURSOR));
    }
    public void mouseExited(java.awt.event.MouseEvent e) {}
}

}
