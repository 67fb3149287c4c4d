/*
 * Holds one hot spot's code character, message number, text and rectangle, plus an x offset.
 */
package exc.gx;

import java.awt.Rectangle;

class HotSpot
{
	protected char code_;
	protected int msg_ = -1;
	protected String text_ = null;
	protected Rectangle rect_ = null;
	protected int xoff_;
	public HotSpot(char code, int msg, String text, Rectangle rect)
	{
		code_ = code;
		msg_ = msg;
		rect_ = rect;
		text_ = text;
		// rect must be non-null, since its x seeds the offset.
		xoff_ = rect.x;	// current offset
	}
}
