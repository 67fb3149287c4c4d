/*
 * Room payment type built on TccPDBase, which receives code "A".
 */
package exc.tea;

/**
 * Room payment
 */

public class TccPDRoom extends TccPDBase {

  public TccPDRoom() {
    super("A");
  }

}
