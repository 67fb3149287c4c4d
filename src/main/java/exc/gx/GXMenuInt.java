/*
 * Callback contract that receives the menu item the user selected.
 */
package exc.gx;

public interface GXMenuInt {
  void selected(GMenuItem mitem);
}
