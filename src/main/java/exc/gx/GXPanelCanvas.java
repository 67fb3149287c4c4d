/*
 * Hosts a GPanel control in an AWT panel with null layout and draws it. On the first addNotify it
 * records the initial size and calls the control's onStart once. Paint draws the control into a
 * graphics from G.getGr and then copies G.getGri's image to the screen. layoutPanel resizes the
 * panel and passes the new and original sizes to the control's layoutItem.
 */
package exc.gx;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Panel;
import java.awt.Rectangle;

public class GXPanelCanvas extends Panel implements GXPopInt {
    public GXPanelCanvas(GPanel control) {
    	control_ = control;
        setLayout(null);
    }
    public final void setBounds(int x,int y,int width,int height) {
		super.setBounds(x,y,width,height);
    }
    
    public final void addNotify () {
        super.addNotify();
        
        // fInit_ keeps onStart from running again when addNotify is called a second time.
        if (!fInit_)
        {
			origSize_ = getSize();
        	fInit_ = true;
			
            control_.onStart();
        }
    }    
    /**
     * Calls paint directly, skipping AWT's default background clear.
     */
    public final void update(Graphics g) {
    	paint(g);
    }
    
    public final void paint(Graphics g) {
		clipRect_ = g.getClipBounds();//refresh it
		if (g != null && control_ != null) {
			boolean b = true;
			// b stays true unless this control is a child whose parent GPanel exists and has
			// another focus item; drawItEx receives it.
			if (control_.isChild() && control_.getGPanel() != null)
				if (control_.getGPanel().focusItem_ != control_)
					b = false;
			
			Graphics bg_g = G.getGr(this);//Image good enough for double buffering
			// Without buffer graphics nothing is drawn on this pass.
			if (bg_g == null)
				return;
			control_.drawItEx( bg_g, b);
			g.drawImage(G.getGri(), 0,0,null);
			super.paint(g);
			g.dispose();
		}		
	}
	
	public final  GXItem getControl()  {
		return control_;
	}
	protected  Rectangle clipRect_ = null;
	protected  GPanel control_ = null;	
	protected boolean fInit_ = false;	
		protected boolean layoutPanel(int width, int height, int origWidth, int origHeight) {
		// Returns false before addNotify has recorded origSize_; when the requested size equals
		// the given original size it returns true without any resize.
		if (origSize_ == null) return false;
		if (width == origWidth && height == origHeight) return true;
		if (G.trackingObject_ != null)
			G.trackingObject_.close();//kill it "tracking" destroyed objects
		setSize(width, height);
		control_.layoutItem( width, height, origWidth, origHeight);
		return true;	
		}
		public Component getNative(){
			return this;
		}
		protected final Graphics getGraphicsSpace() {
		return G.getGr(this);
	}

private Dimension origSize_ = null;

}
