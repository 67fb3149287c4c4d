/*
 * Checked exception carrying an RC result code, FAILED unless the three-argument constructor sets
 * one.
 */
package exc.com;

public class WCBufferException extends Exception
{
int result_ = RC.FAILED;
public WCBufferException() { super(); }
public WCBufferException(String msg) { super(msg); }
public WCBufferException(String msg,int result) { super(msg);result_ = result; }
public int getResultCode() { return result_; }
}
