package exc.gx;

import java.awt.Color;
import java.awt.Graphics;

/** Draw a box around a group of controls. It does not take input.
 * <p>A Group box can be a labeled frame with a border style.<p>
 * <b> Type = 5</b> */

public class GGroupbox extends GXItem {
	private GXDraw drawObj_ = G.getDrawObj();
	/** Set each border to this thickness. Set it to 2 if not set if using Styles 2 or 3.*/
	public int borderThickness_ = 1;
	/** Type - Lowered = 1, Raised = 2, Etched = 3 or flat No style = 0. */ 
	public int borderStyle_ = 0;

	public GGroupbox() {
		super(5);
		this.frontColor_ = G.isUI(G.UI_CLASSIC) ? Color.black : G.COLOR_ENTRY_TEXT;
		this.colorBorder_ = G.isUI(G.UI_CLASSIC) ? Color.gray : G.COLOR_ENTRY_BORDER;
		setTabable(false);
		setEnabled(false);
		setProtect(true);
		setTabClick(false);
		// Setting the resize value to 80 here is part of making the box sized from its contents.
		this.setResize(80);
	}

	/** Set the style of a group box. Lowered = 1, Raised = 2, Etched = 3 or 0 no style. */
	public final void setBorderStyle(int borderStyle) {
		borderStyle_ = borderStyle;
		// Raised and etched styles need at least two pixels, so a thickness still at the default 1
		// is raised to 2. A thickness set on purpose is kept.
		if (borderStyle == 2 || borderStyle == 3)
			if (borderThickness_ == 1)
				borderThickness_ = 2;
	}
	public final void setBorderThickness(int thickness) {borderThickness_ = thickness;}

	// Size changes to GGroupbox
	// Repaint the old area and the new area after the size change.
	public void sizeTo(int cx, int cy) {
		// Both the old and the new areas are repainted, with two extra pixels for the border, so
		// no trace of the old box is left.
		this.repaint(x, y, this.cx + 2, this.cy + 2);
		super.setSize(cx, cy);
		this.repaint(x, y, this.cx + 2, this.cy + 2);
	}

	/** Draw a groupbox on the screen. */
	public final void drawIt(Graphics graphics, boolean fFocus) {
		// The border style, thickness and text are handed to the shared draw object, which does
		// all of the painting.
		drawObj_.grpDrawIt(graphics, fFocus, font_,  x, y,  cx, cy,
		thePan_, backColor_, frontColor_,
		borderStyle_, colorBorder_, borderThickness_, getText_());
	}
}
