/*
 * Exception screen variant that sets type code 'S'.
 */
package exc.tea;

public class TccExceptS extends TccExcBase {

 public TccExceptS() {  
  type_ = 'S' ;
 }
}
