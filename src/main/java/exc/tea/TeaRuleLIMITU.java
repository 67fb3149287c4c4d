/*
 * Limit rule of type 'U', looked up through the expense by date.
 */
package exc.tea;

public class TeaRuleLIMITU extends TeaRuleLIMIT {

 public TeaRuleLIMITU(){
        setType('U');
 }
}
