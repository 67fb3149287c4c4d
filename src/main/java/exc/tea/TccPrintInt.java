/*
 * Contract for classes that supply their print data as a two-dimensional string array.
 */
package exc.tea;

public interface TccPrintInt {

  public abstract String[][] getPrintData();

}
