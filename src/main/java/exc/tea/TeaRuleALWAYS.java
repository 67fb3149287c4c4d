package exc.tea;

import exc.com.GRow;

/**
* This rule always applies.
*/
public class TeaRuleALWAYS extends TccRule
{
    /**
     * Frequency O raises one general exception; E and C raise it per expense.
     */
    public void run( GRow grExps, GRow grExp, GRow grPar)
    {
        // do not accept text.
        if( freq == 'O')
            setGenException();
        else if( freq == 'E' || freq == 'C')
            setExpException();
    }
}
