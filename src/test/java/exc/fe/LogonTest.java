/*
 * Signs in with a wrong password, expects the refusal box and no work list, then signs in properly
 * and checks the loaded USER row, both local profile files and the primary currency.
 */
package exc.fe;

import static org.junit.Assert.*;

import exc.Client;
import exc.com.GRow;
import exc.gx.G;

import java.awt.Dialog;

import org.junit.Test;

/**
 * The logon job: FeLogon's own sign-in against the server stand-in.
 */
public class LogonTest
{
	@Test
	public void wrongPasswordIsRefusedThenTheEmployeeReachesTheWorkList() throws Exception
	{
		Thread t = Client.signIn("jdoe", "wrong");
		Dialog d = Client.awaitDialog("Invalid user id or password");
		Client.close(d);
		// Waits up to ten seconds for the refused sign-in thread to end before checking.
		t.join(10000);
		assertNull(G.getObject("exc.fe.FeList"));

		Client.logon("jdoe", "secret");
		GRow prof = G.data.getRow("USER");
		assertEquals("jdoe", prof.getText(3));
		assertEquals("msmith", prof.getText(7));
		assertEquals("Smith", prof.getText(10));
		assertNotNull(GRow.loadFile("user.pro"));
		assertNotNull(GRow.loadFile("local.pro"));
		assertEquals("USD", G.exr.getPCurrency().getCode(true));
	}
}
