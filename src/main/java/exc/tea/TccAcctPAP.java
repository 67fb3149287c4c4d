/*
 * A TccAcctPA subclass that adds nothing, so it keeps the inherited isExpense_ value.
 */
package exc.tea;

public class TccAcctPAP extends TccAcctPA {

    public TccAcctPAP() {
	}
}
