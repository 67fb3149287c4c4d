/*
 * Extends WCDate with two public flags, a selected flag that starts false and an enabled flag that
 * starts true, each readable through a getter; the constructors pass their arguments straight to
 * WCDate.
 */
package exc.gx;

import exc.com.WCDate;

/**
 * GXDateCell class for date cell.
 */
public class GXDateCell extends WCDate {

	//----------------------------------------------------------------------------
	// variables 
	public boolean select_ = false;
	public boolean enable_	= true;

	//----------------------------------------------------------------------------
	// access
	public boolean getSelect() {
		return select_;
	}

	public boolean getEnable() {
		return enable_;
	}

	public GXDateCell() {}
	public GXDateCell(double val) {
		super(val);
	}
	public GXDateCell(int year, int month, int day) {
		super(year, month, day);
	}
}
