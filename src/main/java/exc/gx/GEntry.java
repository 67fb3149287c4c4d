package exc.gx;

import exc.com.GField;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;

/**
 * Entry: An entry is a screen area that accepts text input.
 * <p>
 * The GEntry draws the border and the background but hands off the actual
 * painting of the text to the shared GXDraw object. GXTextField is used for the
 * text input.
 * <p> <b> Type = 0 by default</b>
 */

public class GEntry extends GXBaseEntry {
	private GXDraw drawObj_ = G.getDrawObj();
	private GXTextField input_ = null;

	/**The number of pixels from the left edge (or right edge justified fields)
	 * to where the text is displayed. */
	public static int xAdjust_ = 4; // Left Justify Position.

	public GEntry() {
		this(0, null);
	}

	public GEntry(GField field) {
		this(0, field);
	}

	public GEntry(int type, GField field) {
		super(type, field);
		backColor_ = G.isUI(G.UI_CLASSIC) ? Color.white : G.COLOR_ENTRY_BACK;
		colorBorder_ = G.isUI(G.UI_CLASSIC) ? Color.black : G.COLOR_ENTRY_BORDER;
	}
	/** When cy = 0 a default height is used.
	 * When cx = 0 (the default) the width of the text is used, with a minimum default width. */
	public void itemAdded(GPanel panel) {
		// A scratch Graphics is used only to measure the text in font_; it is disposed at the end.
		Graphics gUI = panel.getPanel().getGraphics();
		gUI.setFont(font_);
		FontMetrics fm = gUI.getFontMetrics();
		if (cx == 0)
			cx = Math.max(fm.stringWidth(getText_()), 79);
		if (cy == 0)
			cy = 19;
		// input_ must be set here before setValue, getValue or the focus calls run.
		input_ = this.getInput();
		super.itemAdded(panel);
		gUI.dispose();
	}
	
	/** Tell GEntry to modify the contents. The text is selected when the input reports -1. */
	public final void setValue(String text) {
		// When the input object reports -1 for the new text, the whole contents are selected.
		if (-1 == input_.setTextEx(text))
			input_.selectAll();
	}
	/** Return the value of this control using the input object. Password values are trimmed. */
	public final String getValue() {
		// Binding the shared input object to this entry comes before reading its text.
		input_.setItem(this);
		String z = input_.getTextEx();
		if (fPass_) {
			z = z.trim();
		}
		return z;
	}
	/** Decide if the control should display a * as a placeholder for each character.*/
	public final void setPassword(boolean pass){
		fPass_ = pass;
	}
	/** draw the text and the gui assists */
	public void drawIt(Graphics graphics, boolean fFocus) {
		super.drawIt(graphics, fFocus);
		FontMetrics fm = graphics.getFontMetrics();
		String sz = this.getTextFull();
		if (sz.length() > 0) {
			int width = fm.stringWidth(sz);
			// justify_ 3 is right justified
			int offset = xAdjust_ + (justify_ == 3 ? cx - width - 10 : 1);
			// chop_ is set only when there is text, so an empty field keeps whatever value it last
			// had.
			chop_ = (width > (cx - offset));
		}
		drawObj_.entDrawIt(graphics, fFocus, font_, x, y, cx, cy,
			enable_, backColor_, justify_, frontColor_, colorBorder_,
			this.isEditable(), getTextFull(), fPass_);
	}
	// ///////////////////////////////////// Stuff for input processing ///////////
	// Focus Handling
	/** The call is required to do the complicated
	 * work of transferring the focus and hiding the cursor */
	public final boolean setFocus(boolean focus) {
		// When the base class refuses the focus change, nothing is done to the echo character.
		if (!super.setFocus(focus))
			return false;

		// On focus loss the echo character is cleared, so the shared input object no longer masks
		// text for other entries.
		if (!focus && fPass_) {
			input_.setEchoChar('\0');
		}
		return true;
	}
	/** Hide the input object and prepare it with this entry's bounds, font and text. */
	protected void moveCursorExit() {
		GXTextField local = input_;
		
		if(fPass_){
			// Masking is restored before the password text is loaded into the shared input object.
			input_.setEchoChar('*');
		}
		input_.setItem(this);
		local.setVisible(false);
		// The input object covers the entry plus one pixel on each side so it hides the drawn
		// border.
		local.setBounds(x, y, cx + 1, cy + 1);
		local.setFont(font_);
		input_.setText(getTextFull());
		input_.selectData(true);
	}
	/** Restore input control visibility */
	protected final void resetCursorExit() {
		GXTextField local = input_;
		if(fPass_) {
			input_.setEchoChar('*');
		}
		local.requestFocus();
		local.setVisible(true);
	}
}
