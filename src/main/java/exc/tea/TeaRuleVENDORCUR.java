/*
 * Validates the vendor code against the vendor list tied to the expense's type. The permitted
 * codes come from the variable "D:PVEN" plus that list's name. On a mismatch it raises an expense
 * exception naming up to five acceptable entries from the same list, or "..." when more remain.
 */
package exc.tea;

import exc.com.GRow;
import exc.gx.G;

import java.util.Hashtable;

public class TeaRuleVENDORCUR extends TccRule
{
    private Hashtable hashLoc_ = null;
    private String vcode_ = null;

    public TeaRuleVENDORCUR()
    {
        hashLoc_ = new Hashtable();
    }

    public void run(GRow exps,GRow exp,GRow par)
    {
        if (par != null && !TccBase.isAdvance(par.getText(0))) return;   // only for original expense
        vcode_ = exp.getText(23);
        try
        {
            String ven = TccBase.exp.get(exp.getText(0)).venname_;
            boolean ok = true;
            String okcodes = G.vars.getText("D:PVEN"+ven);
            // "NONE" turns the check off for this vendor list.
            if (okcodes.equals("NONE")) return;
            // With no codes configured, only "OTH:" is still checked. Because the empty code
            // string contains nothing, "OTH:" always fails.
            if ((okcodes.length() == 0) && !vcode_.equals("OTH:")) return;
            if (okcodes.indexOf(vcode_) == -1 || vcode_.length() == 0) ok = false;
            if (!ok)
            {
                GRow list = G.getList(ven);
                int count = list.count();
                StringBuffer names = new StringBuffer();
                int i,found = 0;
                for (i = 0; i < count && found < 5; ++i)
                {
                    GRow item = list.getRow(i);
                    String name = item.getText(0);
                    if (name.length() == 0)
                        name = item.getText(1);
                    if (okcodes.indexOf(G.getListTag(ven,name)) != -1)
                    {
                        if (found > 0) names.append(',');
                        names.append(name);
                        ++found;
                    }
                }
                if (found > 0 && i < count)
                    names.append("...");
                String args[] = new String[1];
                args[0] = new String(names);
                setExpException(args);
            }
        }
        catch (Exception ex) { }
    }
}
