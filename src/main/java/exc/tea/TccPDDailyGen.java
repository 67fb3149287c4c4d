package exc.tea;

/**
 * Daily payments generator
 */

public class TccPDDailyGen extends TeaPDExp {

  public TccPDDailyGen() {
    // "D" selects daily payment generation.
    super("D");
  }

}
