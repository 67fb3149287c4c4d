package exc.tea;

import exc.com.GRow;

/**
* Raises a general exception when any expense code of the
* claim appears in the rule's code list.
*/
public class TeaRuleAGENCY extends TccRule
{
    public void run( GRow grExps, GRow grExp, GRow grPar)
    {
        // d:rule.nn:0 holds the expense codes to look for.
        // General Exceptions.
        boolean b = false;
        // Walks the expenses from last to first and stops at the first whose code occurs as a
        // substring of the list.
        for( int i = grExps.count() - 1; i >= 0 && !b; i--)
            b = (getText( 0).indexOf( grExps.getRow(i).getText(0)) != -1);
        if( b)
            setGenException();
    }
}
