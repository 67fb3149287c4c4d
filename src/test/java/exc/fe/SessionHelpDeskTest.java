/*
 * Signs in as hdesk, which needs right H, and takes on jdoe found by last name. It then adds a
 * support log entry, reads the log back through userlog, and returns to hdesk.
 */
package exc.fe;

import static org.junit.Assert.*;

import exc.Client;
import exc.client.GHost;
import exc.com.GRow;
import exc.gx.G;
import exc.gx.GEntry;
import exc.gx.GPanel;

import org.junit.Test;

/**
 * The help desk acts for an employee, adds to the employee's support log and returns to its own
 * identity.
 */
public class SessionHelpDeskTest
{
	@Test
	public void theHelpDeskActsForAnEmployeeAddsToTheLogAndReturns() throws Exception
	{
		final FeList list = (FeList) Client.logon("hdesk", "secret");
		assertTrue(G.hasRights("H"));

		// Runs on a separate thread because the step opens the modal BAS39 box that awaitDialog
		// waits for.
		new Thread(() -> list.onChange(802, null, null, null)).start(); // Edit > EMP
		GPanel select = Client.panelOf(Client.awaitDialog("BAS39"));
		((GEntry) Client.get(select, "fUserID")).setText("Doe"); // found by last name
		select.onChange(600, null, null, null);
		// Polls 100 times at 100 ms, about ten seconds, until the list acts for another user.
		for (int i = 0; i < 100 && !list.isHelper(); i++)
			Thread.sleep(100);
		assertTrue(list.isHelper());
		assertEquals("jdoe", G.data.getRow("USER").getText(3));

		list.onChange(811, null, null, null); // Edit > EVL
		for (int i = 0; i < 100 && Client.get(list, "hdFrame_") == null; i++)
			Thread.sleep(100);
		final GPanel log = (GPanel) Client.get(Client.get(list, "hdFrame_"), "appStart_");
		new Thread(() -> log.onChange(200, null, null, null)).start(); // New
		GPanel entry = Client.panelOf(Client.awaitDialog("NEN"));
		((GEntry) Client.get(entry, "aSubj")).setText("Password reset");
		entry.onChange(100, null, null, null);
		for (int i = 0; i < 100 && ((GRow) Client.get(entry, "data_")).getNumber(1) == 0; i++)
			Thread.sleep(100);

		GHost host = G.getHost();
		GRow get = new GRow();
		get.setText(0, "GET");
		get.setText(1, "jdoe");
		// The GET row names jdoe; exec must return 0 and yield exactly one row, so jdoe's log must
		// start empty.
		assertEquals(0, host.exec("userlog", get));
		GRow kept = (GRow) host.getResult();
		assertEquals(1, kept.count());
		assertEquals("Password reset", kept.getRow(0).getText(FeHDLog.LOG_SUBJECT));
		assertEquals("hdesk", kept.getRow(0).getText(FeHDLog.SRC_EMPID));

		list.onChange(803, null, null, null); // Edit > EMR
		assertFalse(list.isHelper());
		assertEquals("hdesk", G.data.getRow("USER").getText(3));
	}
}
