package exc.com;

/**
 * This extends the compare interface with Sequence accessors.
 */

public interface WCComparableEx extends WCComparable {
  /**
   * Sequence number kept next to the comparison methods.
   */
  public int getSeq();
  public void setSeq(int seq);
}
