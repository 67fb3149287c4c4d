package exc.tea;

/**
 * Room payment generator
 */

public class TccPDRoomGen extends TeaPDExp {

  public TccPDRoomGen() {
    // "A" selects room payment generation.
    super("A");
  }

}
