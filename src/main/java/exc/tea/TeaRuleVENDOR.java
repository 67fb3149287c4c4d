/*
 * Flags an original expense whose vendor code (field 23) starts with "OTH:".
 */
package exc.tea;

import exc.com.GRow;

public class TeaRuleVENDOR extends TccRule
{
    public void run(GRow exps,GRow exp,GRow par)
    {
        if (par != null) return;   // only for original expense
        if (exp.getText(23).startsWith("OTH:"))
            setExpException();
    }
}
