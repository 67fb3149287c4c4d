/*
 * Daily payment type built on TccPDBase, which receives code "D".
 */
package exc.tea;

/**
 * Daily payment
 */

public class TccPDDaily extends TccPDBase {

  public TccPDDaily() {
    super("D");

  }

}
