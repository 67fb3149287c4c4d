/*
 * Subclass that adds nothing to the expense account dialog.
 */
package exc.tea;

public class TccAcctEP extends TccAcctE
{
}
