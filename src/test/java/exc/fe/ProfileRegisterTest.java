package exc.fe;

import static org.junit.Assert.*;

import exc.Client;
import exc.com.GRow;
import exc.gx.G;
import exc.gx.GEntry;
import exc.gx.GPanel;
import exc.gx.GXFrame;

import java.io.File;

import org.junit.Test;

/**
 * Registering as a new user: the employee found by number and last name (proffill) goes
 * through the profile wizard; the stand-in creates the user and mails the password, with which
 * the new user then logs on.
 */
public class ProfileRegisterTest
{
	@Test
	public void aRegisteredEmployeeLogsOnWithTheMailedPassword() throws Exception
	{
		Client.start();
		GPanel logon = (GPanel) G.loadObject("exc.fe.FeLogon");
		new GXFrame(logon, true, true);
		Client.await("exc.fe.FeLogon");
		// This runs on its own thread because the step opens windows that this thread awaits.
		ProfileTest.run(() -> logon.onChange(200, null, null, null));
		GPanel reg = Client.await("exc.fe.FeReg");
		((GEntry) Client.get(reg, "fEmpId")).setText("7001");
		((GEntry) Client.get(reg, "fEmpLast")).setText("Newman");
		ProfileTest.run(() -> reg.onChange(100, null, null, null));
		FeProfile prof = (FeProfile) Client.await("exc.fe.FeProfile");
		// The found employee's user id is already in the profile data before the wizard is saved.
		assertEquals("nnewman", FeProfile.getData().getText(3));
		ProfileTest.run(() -> prof.onChange(602, null, null, null));
		Client.panelOf(Client.awaitDialog("PNT")).onChange(100, null, null, null);
		// the box that tells where the password goes; answering it would shut the client down
		assertTrue(Client.message(Client.awaitDialog("RS1")).contains("nnewman@example.com"));

		GRow mail = GRow.loadFile(new File(Client.work, "mail.pro").getPath()).getRow(0);
		assertEquals("nnewman@example.com", mail.getText(0));
		// Field 2 of the mail holds the id, then the password, and together they must log on.
		String[] idpw = mail.getArray(2);
		assertEquals(0, G.getNewHost().logon(idpw[0], idpw[1]));
	}
}
