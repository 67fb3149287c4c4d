/*
 * A TccAcctPAC subclass that adds nothing and inherits its non-expense setting.
 */
package exc.tea;

public class TccAcctPACP extends TccAcctPAC {

    public TccAcctPACP() {
    }
}
