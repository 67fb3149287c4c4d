package exc.tea;

public class TeaRuleLIMITV extends TeaRuleLIMIT {

// explicit limit taken from the rule parameter

 public TeaRuleLIMITV(){
        setType('V');
 }
}
