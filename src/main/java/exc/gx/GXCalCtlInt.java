/*
 * Control operations: showing a sub-view, setting text, hit-testing its button and handling mouse
 * events.
 */
package exc.gx;

import java.awt.event.MouseEvent;

interface GXCalCtlInt {
	public void setSubVisible(Object o, boolean flag);
	public boolean controlSetText(Object o, boolean flag);
	public boolean buttonContains(int x, int y);
	public boolean handleMouseEvent(Object item, MouseEvent e);
}
