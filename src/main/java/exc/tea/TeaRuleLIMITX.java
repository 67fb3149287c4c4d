/*
 * Limit rule of type 'X', looked up through the expense by date.
 */
package exc.tea;

public class TeaRuleLIMITX extends TeaRuleLIMIT {

 public TeaRuleLIMITX(){
        setType('X');
 }
}
