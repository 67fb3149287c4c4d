/*
 * Exception screen variant that sets type code 'A'.
 */
package exc.tea;

public class TccExcept extends TccExcBase {

 public TccExcept() {
  type_ = 'A' ;
 }
}
