/*
 * Declares what a combo-type control offers to the code around it: reading and setting its string
 * value, handling mouse and key events with a boolean result, hit-testing its button, and exposing
 * its panel, button, text field and selection callback.
 */
package exc.gx;

import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

/**
 * GXControlInt class for interface.
 */
interface GXControlInt {
	
	//----------------------------------------------------------------------------
	// given API
	public void setSubVisible(Object obj, boolean flag);
	
	public boolean controlSetText(Object obj, boolean flag);
	
	public void	setValue(String str);
	
	public String getValue();
	
	public boolean handleMouseEvent(Object obj, MouseEvent evt);
	
	public boolean handleKeyEvent	(KeyEvent evt);
	
	public GPanel getGPanel		();
	
	public boolean buttonContains(int x, int y);
	
	public GButton getButton		();
	
	public GXTextField getInput();

	public boolean itemSelected(boolean flag);
}
