/*
 * Checks that the car vendor code on an expense is allowed for the expense's city. The constructor
 * builds a map once, from each city to a slash-separated string of its permitted vendor codes,
 * using the TEACARCTY table. run looks up the expense's city and falls back to the "XXX" entry.
 * When the code is not in that string, it raises an expense exception that names up to five
 * acceptable cars.
 */
package exc.tea;

import exc.com.GRow;
import exc.com.GUtil;
import exc.gx.G;

import java.util.Hashtable;

public class TeaRuleVENDORCAR extends TccRule
{
    private Hashtable hashLoc_ = null;
    private Hashtable hashCar_ = null;

    public TeaRuleVENDORCAR()
    {
        hashLoc_ = new Hashtable();
        hashCar_ = new Hashtable();    // allowed car vendor codes by city
        String list[] = G.vars.getTable("TEACARCTY");
        GUtil.sortList(list,true);
        String lastcty = "";

        StringBuffer buff = new StringBuffer();
        // Each entry is "city^code", and codes are appended while the city stays the same. For
        // example, sorted entries NYC^AV, NYC^HZ, SFO^HZ give NYC -> "/AV/HZ" and SFO -> "/HZ/". A
        // city that reappears after a different one replaces its earlier group.
        for (int i = 0; i < list.length; ++i)
        {
            String tok[] = GUtil.getTokens(list[i],'^');
            if (i == 0) lastcty = tok[0];
            boolean same = tok[0].equals(lastcty);
            if (same)
            {
                buff.append('/');
                buff.append(tok[1]);
            }
            else
            {
                hashCar_.put(lastcty,new String(buff));
                buff.setLength(0);
                buff.append('/');
                buff.append(tok[1]);
                lastcty = tok[0];
            }
        }
        if (buff.length() > 0)
        {
            buff.append('/');
            hashCar_.put(lastcty,new String(buff));
        }
    }

    public void run(GRow exps,GRow exp,GRow par)
    {
        // Advance parents still get checked, so a split of an advance is validated like an
        // original expense.
        if (par != null && !TccBase.isAdvance(par.getText(0))) return;   // only for original expense
        try
        {
            String cty = exp.getText(32);
            String okcodes = (String)hashCar_.get(cty);
            if (okcodes == null) okcodes = (String)hashCar_.get("XXX");
            if (okcodes != null)
            {
                String vcode = exp.getText(23);
                // This is a plain substring search on the joined code string, not an exact token
                // match.
                if (okcodes.indexOf(vcode) == -1)
                {
                    GRow cars = G.getList("CAR");
                    int count = cars.count();
                    StringBuffer names = new StringBuffer();
                    int i,found = 0;
                    // The loop stops once five matching names are collected. Rows with an empty
                    // first column use column 1 as the display name.
                    for (i = 0; i < count && found < 5; ++i)
                    {
                        GRow car = cars.getRow(i);
                        String name = car.getText(0);
                        if (name.length() == 0)
                            name = car.getText(1);
                        if (okcodes.indexOf(G.getListTag("CAR",name)) != -1)
                        {
                            if (found > 0) names.append(',');
                            names.append(name);
                            ++found;
                        }
                    }
                    // "..." is added only when the loop ended with rows still unread, which means
                    // five names were already found.
                    if (found > 0 && i < count)
                        names.append("...");
                    String args[] = new String[1];
                    args[0] = new String(names);
                    setExpException(args);
                }
            }
        }
        catch (Exception ex) { }
    }
}
