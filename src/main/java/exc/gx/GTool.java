/*
 * Base toolbar entry that records only whether it is a separator or a button.
 */
package exc.gx;

public class GTool {

  protected static final int SEPARATOR = 0;
  protected static final int BUTTON = 1;

  private int type_;

  public GTool(int n) {
    type_ = n;
  }

  public int getType() {
    return(type_);
  }
}
