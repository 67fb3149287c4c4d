/*
 * A TccAcctPA variant that clears isExpense_ and also implements TccPrintInt.
 */
package exc.tea;

public class TccAcctPAC extends TccAcctPA implements TccPrintInt {

    public TccAcctPAC() {
        isExpense_ = false;
    }
}
