package exc.fe;

import static org.junit.Assert.*;

import exc.Client;
import exc.com.GRow;
import exc.gx.G;
import exc.gx.GButton;
import exc.gx.GEntry;
import exc.gx.GPanel;
import exc.gx.GXFrame;

import java.io.File;

import org.junit.Test;

/**
 * A forgotten password: from the sign-in help's link, the user found by last name is sent
 * the id and password; the stand-in records the mail.
 */
public class ProfileHelpTest
{
	@Test
	public void aForgottenPasswordIsMailedToTheUserFoundByLastName() throws Exception
	{
		Client.start();
		GPanel logon = (GPanel) G.loadObject("exc.fe.FeLogon");
		// The logon panel is shown in its own frame, as at startup, before the test drives it.
		new GXFrame(logon, true, true);
		Client.await("exc.fe.FeLogon");
		ProfileTest.run(() -> logon.onChange(700, null, null, null));
		GPanel help = Client.panelOf(Client.awaitDialog("SIP"));
		// the link <L>200/...</L> of SYS@PASSWTEXT
		ProfileTest.run(() -> help.onChange(200, null, null, null));
		GPanel id = Client.panelOf(Client.awaitDialog("BAS23"));
		((GEntry) Client.get(id, "fAppLast")).setText("Doe");
		ProfileTest.run(() -> id.onChange(500, null, null, null));
		Client.panelOf(Client.awaitDialog("SP1")).onChange(100, null, null, null);
		// This waits up to five seconds (50 × 100 ms) for OK to be enabled and falls through
		// silently if it never is.
		for (int i = 0; i < 50 && !((GButton) Client.get(id, "fOk")).isEnabled(); i++)
			Thread.sleep(100);
		ProfileTest.run(() -> id.onChange(600, null, null, null));
		Client.awaitDialog("RSU");

		// In the recorded mail, field 0 holds the address and field 2 holds the id and password.
		GRow mail = GRow.loadFile(new File(Client.work, "mail.pro").getPath()).getRow(0);
		assertEquals("jdoe@example.com", mail.getText(0));
		assertArrayEquals(new String[] {"jdoe", "secret"}, mail.getArray(2));
	}
}
