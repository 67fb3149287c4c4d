/*
 * A list core for combo drop-downs, built on GXCoreBase. It paints the rows in the clipped band
 * into an offscreen buffer from G and copies that buffer to the screen. It turns a completed press
 * and release into a row selection that it reports to the owning control. Every mouse handler
 * stores its event in G.event_ before acting.
 */
package exc.gx;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Scrollbar;
import java.awt.event.MouseEvent;

/**
 * GXCoreCombo class for combo list core.
 */
class GXCoreCombo extends GXCoreBase {

	// no horizontal scroll adjustment for the combo list
	protected boolean setHScroll(int width, int offset) {
		return true;
	}
	
	//----------------------------------------------------------------------------
	// access
	public GXCoreCombo(int type) {
		super(type);
	}
	//----------------------------------------------------------------------------
	// painting
	public void paint(Graphics g1) {
		if (control_ == null) {
			g1.dispose();
			return;
		}
		Graphics gr = G.getGr(this);
		Rectangle rect = g1.getClipBounds();
	
		if (rect == null)	{
			super.paint(gr, 0, getSize().height);
		}
		else
			super.paint(gr, rect.y, rect.y + rect.height);
		
		// render into Graphics
		g1.drawImage(G.getGri(), 0, 0, null);
		g1.dispose();
	}

	//----------------------------------------------------------------------------
	// event handling
	public final void mouseMoved(MouseEvent evt) {
		G.event_ = evt;
		G.mouseMoved(this, evt);
		G.setFlyOff(true);
		// repaint shadow
		if (shadowSelected(evt))
			if (G.isJava2())
				paint(getGraphics());
	}

	public final void mouseDragged(MouseEvent evt) {
		G.event_ = evt;
		G.setFlyOff(true);
		// repaint shadow
		if (shadowSelected(evt)) 
			if (G.isJava2())
				paint(getGraphics());
	}

	public void mousePressed(MouseEvent evt) {
		G.event_ = evt;
		G.setBlockMouse(true);
		super.mousePressed(evt);
	}

	public void mouseReleased(MouseEvent evt) {
		G.event_ = evt;
		// A release only counts after a press recorded by the base class; clearing the flag makes
		// one press yield at most one selection.
		if (fMousePressed_ == false) return;
		
		G.setBlockMouse(true);
		fMousePressed_ = false;

		if (evt.getSource() instanceof Scrollbar)
			return;
		else {
			// Example: a y of 43 with yAdjust_ 20 gives (43-3)/20 = 2 rows down; with a header
			// that becomes 1, and with yStart_ 5 the item index is 6.
			int y = (evt.getY() -3) / yAdjust_;	// 3 is offset_ inputContaions  controlContains 
			if (fHeader_)	y--;
			y += yStart_;
			// when clicked outside
			if (y < yStart_ || y >= items_.size())	return;	
			highLight_ = y;

			setSelectedIndex(y, evt.getClickCount() > 1, true, evt);
			control_.itemSelected(true);
			repaint(y);
		}
	}
}
