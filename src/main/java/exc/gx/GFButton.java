package exc.gx;

/**
 * GFbutton extends GButton to keep the button text as its help tip.
 * <p> <b> Type = 1</b>
 */

public class GFButton extends GButton {
	private String text_ = "";

	/**
	 * Build a button with the specified string and keep track of the string for the tip text.
	 *
	 * @param label - Button text
	 */
	public GFButton(String label) {super(1, label); text_ = label;}

	/** Allows the function to create an invisible button as a place holder for location information. */
	public GFButton() {super(1);}
	/**
	 * With the empty constructor the tip stays an empty string.
	 */
	public String getTipText() {return text_;}
	/** Override GButton's setText to save non-empty strings. */
	public void setText(String text) {
		super.setText(text);
		// Empty text leaves the earlier tip in place, so a cleared button keeps its old help tip.
		if(text.length() > 0)
			text_ = text;
	}
}
