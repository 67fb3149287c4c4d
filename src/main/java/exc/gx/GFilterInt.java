package exc.gx;

import exc.com.GRow;

/**
 * Filter Interface required by Stack and Album to validate data in the cell.
 */
public interface GFilterInt {
	/**
	 * The GRow returned takes the place of the given row as the cell's data after it is checked
	 * against colType.
	 */
	public GRow filter(GRow row, String colType);
}
