package exc.gx;

import java.awt.Graphics;

/**
 * GDraw is used to paint data on to the background. Like other drawing areas, it is set as a
 * noFocus object so that it cannot receive keyboard input. GDraw uses the unused msg_ to generate a
 * call to an event processor whenever it needs to draw itself.
 * <p>
 * <b> Type = 13</b>
 */

public class GDraw extends GXItem {
	/** Create the item and set the key noFocus and no tab processing options.*/
	public GDraw() {
		// Type 13 marks this item as a drawing area; the four calls below keep it out of tabbing,
		// input and focus.
		super(13);
		setTabable(false);
		setEnabled(false);
		setProtect(true);
		setTabClick(false);
	}

	// Hand the drawing off to the panel's change handler when a message is set.
	public void drawIt(Graphics graphics, boolean fFocus) {
		// A value of -1 means no handler is attached, so the item draws nothing and the panel is
		// never called.
		if (msg_ != -1)
			getGPanel().onChange(msg_, graphics, null, null);
		// The intended use is to go to a class that does the actual drawing.
		// The source can be found using the value of msg_.
	}
}
