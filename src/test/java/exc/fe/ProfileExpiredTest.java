package exc.fe;

import static org.junit.Assert.*;

import exc.Client;
import exc.gx.G;
import exc.gx.GPanel;
import exc.gx.GXItem;

import org.junit.Test;

/**
 * A password that has expired: at logon the stand-in answers 1123, the client offers the
 * password panel, and the new password then logs on. (The client shuts down once the box that
 * confirms the change is answered, so the test stops at that box.)
 */
public class ProfileExpiredTest
{
	@Test
	public void anExpiredPasswordIsChangedAtLogon() throws Exception
	{
		// The sign-in is not awaited, because the boxes it opens are answered below.
		Client.signIn("pexp", "secret");
		// yes: change it now
		Client.panelOf(Client.awaitDialog("DCN")).onChange(100, null, null, null);
		GPanel pw = Client.panelOf(Client.awaitDialog("CHP"));
		((GXItem) Client.get(pw, "fPass0")).setText("secret");
		((GXItem) Client.get(pw, "fPass1")).setText("newpw2");
		((GXItem) Client.get(pw, "fPass2")).setText("newpw2");
		// This runs on its own thread because the change opens a modal box, which is awaited next.
		ProfileTest.run(() -> pw.onChange(100, null, null, null));
		Client.awaitDialog("YPR");

		// A new host is used, so only the server's copy of the new password can make this pass.
		assertEquals(0, G.getNewHost().logon("pexp", "newpw2"));
	}
}
