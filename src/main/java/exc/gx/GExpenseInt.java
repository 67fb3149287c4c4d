package exc.gx;

import exc.com.GRow;

/**
 * Interface required by Stack and Album to talk to the exp object.
 */
public interface GExpenseInt {

	/**
	 * These methods let Stack and Album work with the expense object; none of the other calls are
	 * made through this interface.
	 */
	public void setCellData(GRow r, String vCode, String vName, double vTot, boolean fTemp);
	public boolean[] getExpSelect();
	public void moveCursor();
	public void stackExpense(GRow row);
	public void resetCard(GRow data);
	public boolean isCard(GRow data);
	public Object getExpenseObject(int it);
	public int getCalcCY();
}
