package exc.fe;

import static org.junit.Assert.*;

import exc.Client;
import exc.com.GRow;
import exc.com.GUtil;
import exc.gx.G;
import exc.gx.GEntry;
import exc.gx.GPanel;
import exc.tea.TeaName;
import exc.tea.TeaStart;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileWriter;

import org.junit.Test;

/**
 * A new report saved offline is a local draft (drfN), which reopens offline and, online
 * again, goes to the server (File > S2S: savedraft), its draft file deleted.
 */
public class SessionOfflineDraftTest
{
	/** opens the list row of a form and waits for the report window */
	static TeaStart open(GPanel list, String id) throws Exception
	{
		WorkListTest.select(list, id);
		WorkListTest.run(() -> list.onChange(201, null, null, null));
		return (TeaStart) Client.await("exc.tea.TeaStart");
	}

	/** closes the report window without saving it again */
	static void close(TeaStart t) throws Exception
	{
		WorkListTest.run(() -> t.handleAction(new ActionEvent(t, 0, "CLO")));
		Client.panelOf(Client.awaitDialog("SCT")).close(GPanel.NO);
		// This waits up to ten seconds for the report window to hide.
		for (int i = 0; i < 100 && t.getPanel().isShowing(); i++)
			Thread.sleep(100);
		// the list takes the window back (FeList 1304) once the frame that ran the report sees it closed
		for (int i = 0; i < 100 && popping(); i++)
			Thread.sleep(100);
	}

	/** @return whether a thread still runs a window popped from the list (GXPopFrame) */
	static boolean popping()
	{
		// Every live thread's stack is scanned, and the class counts only while one of them is
		// running in it.
		for (StackTraceElement[] st : Thread.getAllStackTraces().values())
			for (StackTraceElement e : st)
				if (e.getClassName().equals("exc.gx.GXPopFrame"))
					return true;
		return false;
	}

	@Test
	public void aReportSavedOfflineReopensAndGoesToTheServerOnline() throws Exception
	{
		GPanel list = SessionOfflineTest.offline("");
		// This runs on its own thread because it opens the report window and its naming panel,
		// which are awaited below.
		WorkListTest.run(() -> list.onChange(299, null, null, null));
		TeaStart t = (TeaStart) Client.await("exc.tea.TeaStart");
		TeaName n = (TeaName) Client.panelOf(WorkListTest.awaitPanel(TeaName.class));
		((GEntry) Client.get(n, "fName")).setText("Offline trip");
		((GEntry) Client.get(n, "fPurpose")).setText("Visit");
		n.onChange(800, null, null, null);
		// The save thread is kept so it can be joined once its box is answered.
		Thread save = WorkListTest.run(() -> t.onChange(705, null, null, null));
		Client.panelOf(Client.awaitDialog("YFH")).close(GPanel.OK);
		// The join waits at most five seconds.
		save.join(5000);
		String id = G.data.getRow("CLM").getText(0);
		// The key starts with drf and names a file in the working folder.
		assertTrue(id, id.startsWith("drf") && new File(id).exists());
		close(t);

		TeaStart again = open(list, id);
		assertEquals("Offline trip", G.data.getRow("CLM").getText(3));
		close(again);

		// online again: the program started again, as FeLaunch starts it
		G.getFrame(list.getPanel()).dispose();
		GUtil.setOnline(true);
		try (FileWriter w = new FileWriter("bootini.tbl"))
		{
			// bootini.tbl now points at the running server's port, so the restart is online.
			w.write("WURL=http://127.0.0.1:" + Client.port + "/\nWCGI=servlet/exc\n");
		}
		G.init(new String[0]);
		GPanel online = WorkListTest.logon("jdoe", 'E');
		assertTrue(GUtil.getOnline());
		TeaStart t2 = open(online, id);
		save = WorkListTest.run(() -> t2.handleAction(new ActionEvent(t2, 0, "S2S")));
		// YES answers the question the S2S save asks first, and OK closes the box that follows.
		Client.panelOf(Client.awaitDialog("SFS")).close(GPanel.YES);
		Client.panelOf(Client.awaitDialog("YFH")).close(GPanel.OK);
		save.join(5000);
		String key = G.data.getRow("CLM").getText(0);
		assertTrue(key, key.startsWith("EXP"));
		// The draft file is gone once the server holds the report under an EXP key.
		assertFalse(new File(id).exists());
		assertEquals(0, G.getHost().getWorkList("jdoe"));
		GRow w = ((GRow) G.getHost().getResult()).findRow(0, key);
		// The work list row for the new key carries the report name in its row 3.
		assertEquals("Offline trip", w.getRow(3).getText(0));
	}
}
