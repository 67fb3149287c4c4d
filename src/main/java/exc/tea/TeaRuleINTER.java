package exc.tea;

import exc.com.GRow;

/**
* Raises a general exception for foreign travel.
*/
public class TeaRuleINTER extends TccRule
{
    /**
     * Foreign status is decided by TccBase, not by the expense.
     */
    public void run( GRow grExps, GRow grExp, GRow grPar)
    {
        // do not accept text.
        // Foreign locations check.
        if( TccBase.getForeign())
            setGenException();
    }
}
