/*
 * Limit rule using type 'A', looked up through the expense by date.
 */
package exc.tea;

public class TeaRuleLIMITA extends TeaRuleLIMIT {

 public TeaRuleLIMITA(){
        setType('A');
 }
}
