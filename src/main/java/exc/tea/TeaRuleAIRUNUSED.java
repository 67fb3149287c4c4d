package exc.tea;

import exc.com.GRow;
import exc.com.GUtil;

/**
* Requests a receipt with the rule text when field 71 of
* the expense is answered with no.
*/
public class TeaRuleAIRUNUSED extends TccRule
{
    /**
     * Only answers equal to GUtil.NO raise the request; the rule text goes in as the first receipt
     * field.
     */
    public void run( GRow grExps, GRow grExp, GRow grPar)
    {
        // text contains instructions.
        if( grExp.getText(71).equals( GUtil.NO))
            setReceipt( true, new String[] { text, ""});
    }
}
