package exc.gx;

import com.ms.security.PermissionID;
import com.ms.security.PolicyEngine;

import exc.com.GUtil;
import exc.com.GVector;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import netscape.security.PrivilegeManager;

/**
 * This is the base class for the UI-specific draw methods.
 * See GXDrawXP for the XP draw routines.
 */
public abstract class GXDraw
{
	// Image cache keyed by image name
	private static Hashtable imageHash_ = new Hashtable(200);

	private static MediaTracker tracker_  = null;


	/**
	 *  Maps an image file name to the name used by this UI.
	 */
	abstract String getImageName(String in);

	// button properties --------------------------------------
	/** Width of the button part of an entry box. */
	 public abstract int getEntButCX();
	 /** Default cy for butons */
	 abstract int getButCY();
	 /** space above and below butons */
	 abstract int getButSpace();
	 /** space on left and right of buttons */
	 abstract int getButBorder();
	 /** button line color */
	 abstract Color getButLineColor();
	 /** width of button border */
	 abstract int getButBorderLines();
	 /** button fill color */
	 abstract Color getButFillColor();
	 /** Normal button thickness */
	 abstract int getButThick();
	 /** distance between focus border and button */
	 abstract int getButBuffer();
	 /** Raw value of cx for profile buttons */
	 public abstract int getProfCXBut();
	 /** Colors used by spreads */
	 public abstract Color[] getSprdColors();
	 /** Default label cx for spreads */
	 public abstract int getSprdDefLabCX();

   //  basic routines ----------------------------------------------

	/** method to draw button */
	 abstract String butDrawIt(Graphics g, boolean fDefault, boolean fOnCP,
	    boolean fOnSub, Font f, Component c, String label, boolean fUseEnt,
	    int entButCX, boolean fProfile, boolean fFocus, Color fcolor,
	    boolean fDisabled, int msgTag, boolean fDown, Color bcolor,
	    int x, int y, int cx, int cy, Image img, Image imgOver,
	    int margin, int buffer, int thick, int lines, Color cBorder,
	    boolean fMessage, Color colorMessage, boolean gradient);

   /** toolbar cy (pixels)*/
   abstract int getToolCY();

	/** toolbar cy (pixels)*/
   abstract void setToolCY(int cy);

   /** draw toolbar button */
   abstract void tbDrawIt(Graphics g, boolean fDown, int cx, int cy,
		int dx, int dy, GVector toolbar);

	/** draw combo box in upper corner */
	abstract void cbDrawInput(Graphics g, int x, int y, int cx, int cy,
		boolean fFocus, Color colorIn, int border, Color colorTX, Color cBorder,
		boolean normal, String label);

	abstract void dateDrawInput(Graphics g, int x, int y, int cx, int cy, boolean focus,
		Color colorIn, int border, Color colorTX, Color cBorder, boolean normal, String label);

	/** draw data entry box */
	abstract void entDrawIt(Graphics g, boolean fFocus, Font f,
		int x, int y, int cx, int cy, boolean fCommand, Color colorIn,
		int style, Color colorBord, Color colorTX, boolean normal, String label,
		boolean center);

    // drawing tabs ---------------------------------------------------
      abstract void tabDrawIt(Graphics g, GPanel panel, int xOff, int yOff, int cx, int cy);

    /** draw one tab */
	abstract boolean tabDrawTab(Graphics g, int x, int y,int cx,int cy,
		Color colorPT, int borderIn, String label, Color fcolor,
		boolean selected,  boolean onEnabled, boolean isCommand,
	    boolean lastTab, Image icon, boolean bLastTab,
        boolean bHalfTab, GXPanelCanvas canvas);

  // border and non border category
	/** Draw border that may be on ent */
	abstract void tcDrawBorder(Graphics g, int i, int cx, Color cRT);

    /**
     * Loads an image by name from the gifs resources, caching it by the name actually used for the
     * lookup; returns null when it can't be found or read.
     */
    public  Image  getImage(String imageName) {
        Image  rc = null;
        boolean fHadExc = false;
        boolean fOneMore = true;

        // A name without a dot gets a default extension, so "open" becomes "open.gif"; a name that
        // already has one is used as given.
        if(imageName.indexOf('.') == -1)  imageName += ".gif" ;
        String plainName = imageName;
        // The unmapped name is kept in plainName so the XP UI can retry with it below.
        imageName = getImageName(imageName);

        // XP retries with the plain name if the UI-specific image is missing
        while(fOneMore) {
            fOneMore = false;
            // Reset on every pass so a failure on the UI-specific name doesn't block the retry
            // with the plain name.
            fHadExc = false;

            // in cache ?
            rc = (Image)(imageHash_.get(imageName));
            String prefix = null;

            if(rc == null) {
                try {
                    prefix = "/" + "exc" + "/" + "gifs" + "/" ;

                    if(GUtil.ie) {
                        // If the permission call throws, the catch below marks the pass as failed
                        // and nothing is read.
                        PolicyEngine.assertPermission(PermissionID.NETIO);
                    }
                    else if(GUtil.ns) {
                        PrivilegeManager.enablePrivilege("UniversalConnect");
                    }
                    else if(GUtil.isApplet() && G.isJava2() || GUtil.isJavaWebStart()) {}
                    else {    // otherwise look at the root
                        // With no browser or applet case matched, resources are looked up from the
                        // root instead of /exc/gifs/.
                        prefix = "/";
                    }

                }
                catch(Throwable e) {
                    // Any Throwable here, including a missing browser security class, just means
                    // no image on this pass.
                    fHadExc = true;
                }
                if (!fHadExc) {
                    try {
                        StringBuffer nameBuffer = new StringBuffer(100);
                        int loop = 1;
                        InputStream instream = null;
                        byte[] bytes;

                        // A frame is needed both for the class used in the lookup and as the
                        // MediaTracker's component, so one is created if none is set.
                        if (G.getFrame() == null) {
                            G.setFrame(new Frame());
                        }

                        if (!G.isJava2()) {
                        Class cl = G.getFrame().getClass();

                        // loop starts at 1, so this runs exactly once and stops at the first
                        // stream found.
                        while(loop-- > 0) {
                            nameBuffer.setLength(0);
                            nameBuffer.append(prefix);
                            nameBuffer.append(imageName);

                            instream = cl.getResourceAsStream(new String(nameBuffer) );
                            if(instream != null)
                                break;
                        }

                        if (instream == null) {
                            fHadExc = true;
                        }
                        else {
                            bytes = G.readAll(instream);
                            rc = Toolkit.getDefaultToolkit().createImage(bytes);
                            }
                        }
                        else {
                            // On Java 2 the resource is looked up through G's class, and that
                            // Class is cached in class$exc$gx$G after the first lookup.
                            InputStream imgStream = (class$exc$gx$G == null ? (class$exc$gx$G = class$("exc.gx.G")) : class$exc$gx$G).
                                getResourceAsStream(prefix + imageName);
                            if(imgStream != null) {
                                rc = Toolkit.getDefaultToolkit().createImage(G.readAll(imgStream));
                            }
                            else {
                                fHadExc = true;
                            }
                        }
                    }
                    catch(IOException e1) {
                        fHadExc = true;
                    }
                }

                // got one
                if(!fHadExc) {
                    // The tracker is created once and shared by all lookups, on the frame set
                    // above.
                    if (tracker_ == null) {
                        tracker_ = new MediaTracker(
						    G.getFrame());
                    }

                    // force load of it, waiting at most 10 times 100 ms
                    try {
                        int i = 0;
                        boolean done = false;
                        // Every image uses tracker ID 0, so each wait covers all images added so
                        // far, not just this one.
                        tracker_.addImage(rc, 0);
                        // Waits at most 10 polls of 100 ms, about one second, then goes on whether
                        // loading is done or not.
                        while (i < 10 && !done) {
                            done = tracker_.waitForID(0, 100);
                            i++;
                        }
                    }
                    catch(InterruptedException e) {}


                    // add regardless of if its loaded now
					if(rc != null) {
	                    // Cached under the mapped name, or under the plain name on a retry, even
	                    // if it is still loading.
	                    imageHash_.put(imageName,rc);
					}
                }
            }

            // Only the XP UI retries. It retries only when the mapped name differs from the plain
            // one, and the second pass sets them equal, so the loop runs at most twice.
            if (this instanceof GXDrawXP) {
                if (rc == null && !plainName.equals(imageName)) {
                    imageName    = plainName;
                    fOneMore = true;
                }
            }
        }

        return(rc);

    }
    /** Empties the image cache */
    public static void clearImageHash() {
		// Replaces the table rather than clearing it. The new table starts with capacity 40, not
		// the initial 200.
		imageHash_= new Hashtable(40);
    }	
    //--------- More Advanced Drawing Methods
    /** Draws a group box with its label over the top edge */
    protected void grpDrawIt(Graphics g, boolean fOnCP, Font f, int xOff, int yOff,
        int cx, int cy, GPanel panel, Color colorPT, Color colorTX,
		int borderIn, Color colorBorder, int border, String label) {

        // The classic UI draws square corners, and the other UIs draw corners rounded with a 10
        // pixel arc.
        boolean isW95 = G.isUI(G.UI_CLASSIC);
        int cyLabel;
        int xIn = xOff , yIn = yOff , cxIn = cx , cyIn = cy;
        FontMetrics fm ;

        g.setFont(f);
        fm = g.getFontMetrics();
        int he = fm.getHeight() ;
        cyLabel = he;

        /* main border */
        if(colorPT != null) {
            g.setColor(colorPT) ;
            if(isW95) {
                // The fill is one pixel shorter than the box.
                g.fillRect(xIn , yIn, cxIn , cyIn - 1) ;
            }
            else {
                g.fillRoundRect(xIn , yIn, cxIn , cyIn - 1,
                    10, 10) ;
            }
        }

        G.drawBorder(borderIn, g, xIn, yIn, cxIn, cyIn, colorBorder, border) ;

        String s = label;
        // An empty label draws only the box and border. A null label throws here.
        if (s.length() > 0) {

            // The label is centred on the top edge: it rises half its height above yIn.
            int mid = cyLabel /2;

            //--------- Clear the label area
            g.setColor(colorPT == null?panel.backColor_:colorPT);
            if(isW95) {
                // The cleared strip starts at x+8 and is 6 pixels wider than the text, and the
                // text starts at x+11, leaving 3 pixels on each side.
                g.fillRect(xIn + 8, yIn - mid , fm.stringWidth(s) +
                    6,  he) ;
            }
            else {
                g.fillRoundRect(xIn + 8, yIn - mid , fm.stringWidth(s) +
                    6,  he, 10, 10) ;
            }
            g.setColor(colorTX);
            g.drawString(s, xIn + 11, yIn + mid);
        }
     }
   /**
     * Draws the border of an entry box with a pull down button;
     *  the classic UI also draws the 3D edges and the button divider. */
    protected void ncDrawIt(Graphics g, int xIn, int yIn, int cxIn, int cyIn,
      Color colorRT) {
        boolean isW95;
        int x,cx;

        isW95 = G.isUI(G.UI_CLASSIC);

        cx = cxIn; x = xIn;

        // grey on top
        g.setColor(isW95?Color.gray:colorRT);
        g.drawLine(x,yIn,x+cx,yIn);
        g.drawLine(x,yIn,x,yIn+cyIn);

        if(isW95) {
            // black
            g.setColor(Color.black);
            g.drawLine(x+1,yIn+1,x+cx-1-1,yIn+1);
            g.drawLine(x+1,yIn+1,x+1,yIn+cyIn-1-1);

            // outside light
            g.setColor(Color.white);
        }


        // outside bottom and right
        g.drawLine(x,yIn+cyIn,x+cx,yIn+cyIn);
        g.drawLine(x+cx,yIn+cyIn,x+cx,yIn);
        if(isW95) {
            // The classic UI draws a divider left of the pull down button, at getEntButCX()+2 from
            // the right edge, with a light line one pixel further left.
            g.drawLine(x+cx-getEntButCX()-1-1, yIn+cyIn,
                x+cx-getEntButCX()-1-1, yIn) ;

            // inside light
            g.setColor(Color.lightGray);
            g.drawLine(x+1,yIn+cyIn-1,x+cx-1-1,yIn+cyIn-1);
            g.drawLine(x+cx-1,yIn+cyIn-1,x+cx-1,yIn+1);
            g.drawLine(x+cx-getEntButCX()-1-2, yIn+cyIn,
                x+cx-getEntButCX()-1-2, yIn);
        }
     }
    /** Draws a text field with its label or its hot spots.
      *
		* @param  g           Graphics context.
        * @param  fFocus      Focus flag (not used here)
        * @param  f           Font to draw with.
        * @param  panel       Panel the text field will draw in.
        * @param  colorIn     Background color, or null for none
        * @param  gradient    Gradient look; skips the plain background fill
        * @param  style       Border style, -1 for no border
        * @param  colorBord   Border color
        * @param  border      Border thickness
        * @param  label       Text to draw when there are no hot spots
        * @param  text        Full text; nothing is drawn when it is empty
        * @param  markup      Hot spots to draw instead of the label, or null
        * @param  colorTX     Text color
        * @param  mouseOver   Mouse over flag (not used here)
        * @param  x           Top left x coord to draw at
        * @param  y           Top left y coord to draw at
        * @param  cx          Width
        * @param  cy          Height
        * @param  margin      Left position of the text and background
        * @param  offset      Offset of the text from margin
        */
	protected void txtDrawIt(Graphics g, boolean fFocus, Font f, GPanel panel, Color colorIn,
		boolean gradient, int style, Color colorBord, int border, String label, String text,
        GVector markup, Color colorTX, boolean mouseOver, int x, int y, int cx, int cy, int margin, int offset)
    {
		boolean isW95;
		int xIn, yIn, cxIn, cyIn, linePos;
		FontMetrics fm ;
        isW95 = G.isUI(G.UI_CLASSIC) ;

	  xIn =x;
	  cxIn = cx;
	  yIn =y;
	  cyIn =cy;
      g.setFont(f);
      fm = g.getFontMetrics();

       // keep the right edge inside the panel
       if (margin + cxIn > panel.cx) {
            // Shrinks the width so margin plus width stays 4 pixels inside the panel. For example,
            // a panel cx of 200 and a margin of 20 give a width of 176.
            cxIn = panel.cx - margin - 2 - 2;
       }

       // behavior depends on format
	   if(colorIn != null && !gradient) {
			g.setColor(colorIn) ;
			// Style 6 fills inside the border with rounded corners. Other styles fill from
			// margin-1 with 1 extra pixel on each side.
			if(style == 6) {
				g.fillRoundRect(xIn + 1, yIn + 1, cxIn -2, cyIn -2, 10,
					10 ) ;
			}
			else {
				g.fillRect(margin - 1, yIn , cxIn + 2, cyIn) ;
			}
      }
      // Style -1 means no border.
      if(style != -1) {
		G.drawBorder(style, g, xIn, yIn, cxIn, cyIn, colorBord, border, gradient);
	}

        String s = text;
        // An empty text draws nothing, even if a label or hot spots are set.
        if(s.length() > 0) {
            int pos = 0;
            if(isW95) {
                // The classic UI centres the baseline vertically. Others place it 3 pixels above
                // the bottom. Style 4 raises it one more pixel in both cases.
                pos = yIn + (cyIn+fm.getAscent())/2 - (style == 4?1:0) ;
            }
            else {
                pos = yIn + cyIn - 1 - 2 - (style == 4?1:0) ;
            }

			linePos = pos;

			if(markup != null){
				  int curDrawPos, offsetCumulative;

				  offsetCumulative = 0;
				  // Hot spots are drawn side by side, each starting where the previous one's rect
				  // width ended.
				  for(int i=0; i < markup.size(); i++) {
						HotSpot hs = (HotSpot)markup.elementAt(i);
						curDrawPos = margin + offset + offsetCumulative;

						if(isW95) {
								// In the classic UI, hot spots with code 'L' are drawn in blue.
								g.setColor(hs.code_=='L'?Color.blue:colorTX);
						}
						else {
								g.setColor(colorTX) ;
						}

						g.drawString(hs.text_, curDrawPos,  pos - 1) ;

						// underline hot spots that have a message
						if(hs.msg_ != -1) {
						   g.drawLine(curDrawPos, linePos + 1,
						   curDrawPos + hs.rect_.width,  linePos + 1);
						}

						offsetCumulative += hs.rect_.width;
                  }
             }
            else {
                g.setColor(colorTX) ;
                g.drawString(label, margin + offset, pos - 1);
            }

       }
   }

    /**
     * Looks up a class by name and turns a ClassNotFoundException into a NoClassDefFoundError.
     */
    static Class class$(String s) {
        try {
            return Class.forName(s);
        } catch(ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /**
     * Holds G's Class once looked up, and is null until the first Java 2 image load.
     */
    static Class class$exc$gx$G;
}
