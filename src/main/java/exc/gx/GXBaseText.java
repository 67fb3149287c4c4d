/*
 * Base text item: Enter (key code 10) on a focused item tabs forward, then normal key handling
 * runs.
 */
package exc.gx;

import java.awt.event.KeyEvent;

public class GXBaseText extends GXItem {

	public GXBaseText(int type) {
		super(type);
		setResize(80);
	}

	public boolean handleKeyEvent(KeyEvent e) {
		if (e.getKeyCode() == 10 && gotFocus_)
			getGPanel().normalTab(true);
		return super.handleKeyEvent(e);
	}
	
	public final GXTextField getInput() {
			return thePan_.input_;
		}
}
