/*
 * Limit rule of type 'E', which also flags amounts over a zero limit.
 */
package exc.tea;

public class TeaRuleLIMITE extends TeaRuleLIMIT {

 public TeaRuleLIMITE(){
        setType('E');
 }
}
