package exc.tea;

import exc.com.GRow;

/**
* Raises an expense exception unless the expense is an
* itemization of a hotel (HTL) expense.
*/
public class TeaRuleLAUALONE extends TccRule
{
    /**
     * Applies to every expense and itemization except itemizations whose parent code is HTL.
     */
    public void run( GRow grExps, GRow grExp, GRow grPar)
    {
        // do not accept text.
        // Do not apply to hotel itemizations.
        if( grPar != null && grPar.getText(0).equals( "HTL"))
            return;
        
        setExpException();
    }
}
