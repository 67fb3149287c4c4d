package exc.gx;

import java.awt.Canvas;
import java.awt.Component;
import java.awt.Graphics;

/* Canvas that paints its associated GXItem: the item is drawn into the global
 * offscreen graphics, which is then copied onto this canvas.
 */
class GXCanvas extends Canvas implements GXPopInt {

	private GXItem control_ = null;

	//======================== Public Methods =================
	public final void update(Graphics g) {
		paint(g);
	}

	public final void paint(Graphics g) {
		if (g == null) return;
		// Draws into the shared offscreen image and then copies it to 0,0 of this canvas; a
		// control must be set first.
		control_.drawItEx(G.getGr(this),false);
		g.drawImage(G.getGri(),0,0,null);
		// Disposes the graphics passed in by the caller.
		g.dispose();
	}

	public final void setControl(GXItem item) {
		control_ = item;
	}

	public final GXItem getControl() {
		return control_;
	}

	public Component getNative() {
		return this;
	}
}
