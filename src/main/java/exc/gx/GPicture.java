/*
 * Shows the image named by the item's text as a disabled, protected, non-tabbable item. If the
 * item has zero width or height when added, the image is drawn at natural size and cx/cy take its
 * dimensions; otherwise it is scaled into cx by cy.
 */
package exc.gx;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.Panel;

public class GPicture extends GXItem
{
	private Image im_ = null;
	private	boolean fAsIs_ = false;

	public GPicture(String s) { this(); super.setText(s); }
	public GPicture() { 
		super(7); 
		setTabable(false); setEnabled(false); setProtect(true); setTabClick(false); 
	}
	public final void setPicture(String text) {
		super.setText(text);
		try {
			loadImage();
			repaint();
		} catch (Exception e) { }
	}
	public final void itemAdded(GPanel p) {
		fAsIs_ = (cx * cy == 0);
		loadImage();
		super.itemAdded(p);
	}

	public final void drawIt(Graphics g, boolean fFocus) {
		Panel p = getPanel();
		if (im_ == null)
			loadImage();
		if (im_ == null)
			return; //何も表示しない
		if (fAsIs_) {
		  g.drawImage(im_, x, y, p);
		} else {
			// The panel, as image observer, repaints when more image data arrives.
			g.drawImage(im_, x, y, cx, cy, p);
		}
	}
	private final void loadImage() {
		String text = getText_();
		if (text.length() == 0)
			return;
		//イメージのロード
		im_ = G.getImage(text);
		// Once as-is mode is on, each load resizes to the image. AWT reports -1 for a dimension
		// not yet known.
		if (im_!= null && (fAsIs_ || cx * cy == 0)) {
			try {
				fAsIs_ = true;
				Panel p = getPanel();
				cx = im_.getWidth(p);
				cy = im_.getHeight(p);
			}
			catch (Exception e) { }
		}
	}

}
