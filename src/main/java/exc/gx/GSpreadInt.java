/*
 * Declares the operations a spreadsheet-style expense view must offer: adding, positioning and
 * deleting rows, totals, block modes, refresh and save checks, with rows passed as GRow objects.
 */
package exc.gx;

import exc.com.GRow;

public interface GSpreadInt 
{
  public boolean addExpense(GRow theData, boolean updateFirst, boolean automatic);
  public void    positionRow(String code, boolean fDontCheckUnique);
  public void    positionCol(double expWant);
  public void    deleteExpense();
  public boolean saveOnDone();
  public int     bottom();
  public void    calcTotals();
  public void    forceCellVisible();
  public void    lockDates(GRow data);
  public void    deleteCardKey(String key);
  public boolean isNormal();
  
  /**
   * Overload of addExpense that takes no automatic flag.
   */
  public void addExpense(GRow data, boolean updateFirst);
  public void popItemize(GRow exp);
  public boolean updated();
  public void setBlock(boolean block);
  public void setBlock(boolean block, boolean fSpreadOrRow);
  public GRow getCurrent();
  public void refresh();

  public boolean applyingMore();
}
