package exc.com;

/**
 * This is an interface for comparing objects.
 */

public interface WCComparable {
  /**
   * The dir argument is passed through by callers, and each implementation decides how to use it.
   */
  public boolean isLessThan(WCComparable obj, int dir);	
  public boolean isGreaterThan(WCComparable obj, int dir);
  public boolean isEqualTo(WCComparable obj, int dir);	
}
