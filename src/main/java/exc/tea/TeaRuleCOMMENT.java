package exc.tea;

import exc.com.GRow;
import exc.fe.FeProfile;
import exc.gx.G;

/**
* Raises a general exception when the claim has a comment
* made by someone other than the user.
*/
public class TeaRuleCOMMENT extends TccRule
{
    /**
     * Comments whose name field 1 differs from the user's full name count as made by others.
     */
    public void run( GRow grExps, GRow grExp, GRow grPar)
    {
        // do not accept text.
        GRow gr = G.data.getRow( "CMT");
        int count = gr.count();
        // If there are no comments then nothing to check.
        if( count == 0)
            return;
        
        String n = FeProfile.getFullName( G.data.getRow( "USER"));
        int i = 0;
        // The loop breaks at the first foreign comment, so i below count means one was found.
        for( ; i < count; i++)
        {
            GRow gra = gr.getRow( i);
            if( !gra.getText( 1).equals( n))
                break;  // Have comment by someone other than user.
        }
        if( i < count)
            setGenException();
    }
}
