package exc.fe;

import static org.junit.Assert.*;

import exc.Client;
import exc.gx.G;

import java.awt.Dialog;

import org.junit.Test;

/**
 * Logon as another user: "myid targetid" in the user id field.
 */
public class SessionLogonAsTest
{
	@Test
	public void aPairNotGivenIsRefusedAndAGivenPairWorksAsTheTargetWithTheRightsReturned() throws Exception
	{
		Thread t = Client.signIn("asst hdesk", "secret");
		Dialog d = Client.awaitDialog("Invalid user id or password");
		Client.close(d);
		t.join(10000);
		assertNull(G.getObject("exc.fe.FeList"));

		Client.logon("asst jdoe", "secret");
		assertEquals("jdoe", G.data.getRow("USER").getText(3));
		assertTrue(G.hasRights("R"));
		assertFalse(G.hasRights("U"));
		assertNull(Client.get(G.getObject("exc.fe.FeList"), "meNew_"));
	}
}
