package exc.com;

/**
 * The exception is thrown for invalid date..
 */

public class WCDateException extends Exception {
  /**
   * Result code, -1 when none was given.
   */
  int result_;

  /**
   * Simple Constructor
   */
  public WCDateException() {
    result_ = -1;
  }

  /**
   * The message for the exception
   */
  public WCDateException(String s) {
    super(s);
    result_ = -1;
  }

  /**
   * The message for the exception
   */
  public WCDateException(String s, int result) {
    // Carries a caller-supplied result code with the message.
    super(s);
    result_ = result;
  }

  public int getResultCode() {
    return result_;
  }
}
