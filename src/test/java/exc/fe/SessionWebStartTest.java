package exc.fe;

import static org.junit.Assert.*;

import exc.Client;
import exc.client.GHost;
import exc.com.GUtil;
import exc.gx.G;
import exc.gx.GPanel;
import exc.gx.GXFrame;

import java.io.File;

import org.junit.Test;

/**
 * Started by Web Start with the session id of a logon already made, the client signs on with
 * getsess and shows no logon form. There, Help > WF2 downloads the help package into the
 * install folder. The list's images are found where Web Start looks for them.
 */
public class SessionWebStartTest
{
	@Test
	public void aSessionIdOpensTheListWithNoLogonFormAndHelpIsSetUpForOfflineUse() throws Exception
	{
		// A fresh empty home directory for this run, so nothing kept under the real home from
		// earlier runs is read or overwritten.
		System.setProperty("user.home", java.nio.file.Files.createTempDirectory("home").toString());
		Client.start("JAVAWEBSTART=Y", "ERS_NAME=test");
		GHost h = G.getNewHost();
		assertEquals(0, h.logon("jdoe", "secret"));
		// The session id of the logon just made through the host; FeLogon finds it here and signs
		// on with it instead of showing its form.
		G.vars.setVar("SYS@SESSIONID", (String) Client.get(h, "session_"));

		GPanel logon = (GPanel) G.loadObject("exc.fe.FeLogon");
		new GXFrame(logon, true, true);
		assertFalse(((FeLogon) logon).hasLogPanel_);
		GPanel list = Client.await("exc.fe.FeList");
		assertEquals("jdoe", G.data.getRow("USER").getText(3));
		assertNotNull(G.getImage("myform.gif"));     // the tab's image, looked up under /exc/gifs/

		// Runs on a thread of its own because the WF2 dialog it opens is modal and would block the
		// test.
		new Thread(() -> list.onChange(705, null, null, null)).start();
		GPanel offline = Client.panelOf(Client.awaitDialog("WF2"));
		new Thread(() -> offline.onChange(100, null, null, null)).start();     // OK: help ticked
		// The help file is looked for only once BAS3 has shown and been closed.
		Client.close(Client.awaitDialog("BAS3"));
		assertTrue(new File(GUtil.installdir_, "hlp/default.html").exists());
	}
}
