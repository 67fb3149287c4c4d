package exc.tea;

import exc.com.GRow;
import exc.fe.FeProfile;
import exc.gx.G;

/**
* Raises an expense exception when a REIM expense was not
* paid by card although the user's profile lists cards.
*/
public class TeaRuleCARD extends TccRule
{
    /**
     * Itemizations are skipped so only the top level expense is checked.
     */
    public void run( GRow grExps, GRow grExp, GRow grPar)
    {
        // do not accept text.
        if( grPar != null)
            return;

        // Skip CPAID expenses.
        String code = grExp.getText( 21);
        // CPAID expenses return before the payment type check.
        if( code.equals( "CPAID"))
            return;
        
        // Only REIM expenses not paid by card are checked.
        if( code.equals( "CARD") || !grExp.getText( 13).equals( "REIM"))
            return;

        // Check if the profile has cards.
        GRow grp = FeProfile.getPart( G.data.getRow( "PROFILE"), 7).getRow( "CARDS");
        // Any card in part 7 of the profile is enough; which card is not compared.
        if( grp.count() > 0)
            setExpException();
    }
}
