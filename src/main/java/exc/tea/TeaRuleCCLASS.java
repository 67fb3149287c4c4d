package exc.tea;

import exc.com.GRow;

/**
* Raises an expense exception when the expense class is one
* of the listed classes.
*/
public class TeaRuleCCLASS extends TccRule
{
    public void run( GRow grExps, GRow grExp, GRow grPar)
    {
        // d:rule.nn:0 classes not allowed.
        String codes = getText(0);
        // An empty list falls back to the classes F and O.
        if( codes.length() == 0)
            codes = "FO";   // Default.
        String code = grExp.getText( 67);
        // A substring test, so an empty class code always matches.
        if( codes.indexOf( code) != -1)
            setExpException();
    }
}
