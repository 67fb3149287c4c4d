package exc.fe;

import static org.junit.Assert.*;

import exc.Client;
import exc.com.GUtil;
import exc.com.GVector;
import exc.gx.G;
import exc.gx.GCheckbox;
import exc.gx.GPanel;
import exc.gx.GXFrame;

import java.io.FileWriter;
import java.net.ServerSocket;

import org.junit.Test;

/**
 * Work offline after an online logon: the program started again with no server, in the XP look.
 */
public class SessionOfflineTest
{
	@Test
	public void theWorkOfflineBoxOpensTheListFromTheSavedFilesWithNoServer() throws Exception
	{
		GPanel list = offline("UI_XP=A\n");
		assertTrue(G.isUI(G.UI_XP));
		assertFalse(GUtil.getOnline());
		assertEquals("jdoe", G.data.getRow("USER").getText(3));
		assertTrue(G.getFrame(list.getPanel()).getTitle().endsWith("[WF1]"));
	}

	/**
	 * jdoe logs on online, then starts the program again with no server and ticks the box.
	 * @param look more bootini.tbl lines (the look)
	 * @return the work list offline
	 */
	static GPanel offline(String look) throws Exception
	{
		GPanel list = Client.logon("jdoe", "secret");
		G.getFrame(list.getPanel()).dispose();

		// A port is bound and released at once, so normally nothing listens on it and the server
		// cannot be reached.
		int dead;
		try (ServerSocket s = new ServerSocket(0))
		{
			dead = s.getLocalPort();
		}
		try (FileWriter w = new FileWriter("bootini.tbl"))
		{
			// The look lines go after the server address.
			w.write("WURL=http://127.0.0.1:" + dead + "/\nWCGI=servlet/exc\n" + look);
		}
		// init rereads bootini.tbl, as at startup.
		G.init(new String[0]);
		GPanel logon = (GPanel) G.loadObject("exc.fe.FeLogon");
		new GXFrame(logon, true, true);
		Client.await("exc.fe.FeLogon");
		GVector items = (GVector) Client.get(logon, "items_");
		// Every checkbox on the logon panel is ticked.
		for (int i = 0; i < items.size(); i++)
			if (items.elementAt(i) instanceof GCheckbox)
				((GCheckbox) items.elementAt(i)).setText("X"); // the box on the panel, as a click ticks it

		// Any password is used, because with the box ticked offline the test expects the list
		// without the server checking it.
		Client.signIn("jdoe", "any");
		return Client.await("exc.fe.FeList");
	}
}
