/*
 * Changes jdoe's password on the options window's FePref4 page, then checks with new hosts that
 * the old password is refused and the new one accepted.
 */
package exc.fe;

import static org.junit.Assert.*;

import exc.Client;
import exc.gx.G;
import exc.gx.GPanel;
import exc.gx.GXItem;

import java.awt.EventQueue;
import java.awt.event.ActionEvent;

import org.junit.Test;

/**
 * Changing my password on the options tab: the old one stops working, the new one works.
 */
public class ProfilePasswordTest
{
	@Test
	public void afterChangepwOnlyTheNewPasswordLogsOn() throws Exception
	{
		FeList list = ProfileTest.logon("jdoe", "secret");
		ProfileTest.run(() -> list.handleAction(new ActionEvent(list, 0, "OPT")));
		GPanel pref = Client.await("exc.fe.FePref");
		GPanel pw = G.getObject("exc.fe.FePref4");
		EventQueue.invokeAndWait(() -> pref.onChange(200, null, null, new Object[] {pw, ""}));
		((GXItem) Client.get(pw, "fPass0")).setText("secret");
		((GXItem) Client.get(pw, "fPass1")).setText("newpw1");
		((GXItem) Client.get(pw, "fPass2")).setText("newpw1");
		// Runs on its own thread because the save opens the modal YPR box, which awaitDialog then
		// finds and closes.
		ProfileTest.run(() -> pw.onChange(100, null, null, null));
		Client.close(Client.awaitDialog("YPR"));

		// Expects logon to return 1114, not 0, for the old password.
		assertEquals(1114, G.getNewHost().logon("jdoe", "secret"));
		assertEquals(0, G.getNewHost().logon("jdoe", "newpw1"));
	}
}
