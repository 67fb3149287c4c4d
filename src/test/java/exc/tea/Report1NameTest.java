package exc.tea;

import static org.junit.Assert.*;

import exc.Client;
import exc.com.GRow;
import exc.gx.G;
import exc.gx.GPanel;

import org.junit.Test;

/**
 * J35: New on the work list opens the report window, which asks for the report's name and purpose.
 */
public class Report1NameTest
{
	/**
	 * Opens a new report from the work list's New button and waits for its name dialog.
	 * @return the name dialog's panel
	 */
	static GPanel newReport(String user) throws Exception
	{
		Client.signIn(user, "secret");
		for (int i = 0; i < 300 && G.getObject("exc.fe.FeList") == null; i++)
		{
			for (java.awt.Window w : java.awt.Window.getWindows())
				if (w instanceof java.awt.Dialog && w.isShowing() && ((java.awt.Dialog) w).getTitle().startsWith("LMG"))
					Client.panelOf((java.awt.Dialog) w).onChange(100, null, null, null);
			Thread.sleep(100);
		}
		final GPanel list = Client.await("exc.fe.FeList");
		new Thread(() -> list.onChange(299, null, null, null)).start();
		return Client.await("exc.tea.TeaName");
	}

	@Test
	public void aNewReportIsNamedAndDescribed() throws Exception
	{
		GPanel name = newReport("jdoe");
		assertFalse(name.onChange(800, null, null, null));
		((exc.gx.GEntry) Client.get(name, "fName")).setText("Boston trip");
		((exc.gx.GEntry) Client.get(name, "fPurpose")).setText("Client visit");
		name.onChange(800, null, null, null);
		GPanel start = Client.await("exc.tea.TeaStart");
		GRow clm = G.data.getRow("CLM");
		assertEquals("Boston trip", clm.getText(3));
		assertEquals("Client visit", clm.getText(4));
		java.awt.Frame f = (java.awt.Frame) javax.swing.SwingUtilities.getWindowAncestor(start.getPanel());
		for (int i = 0; i < 50 && !f.getTitle().contains("Boston trip"); i++)
			Thread.sleep(100);
		assertTrue(f.getTitle(), f.getTitle().contains("Boston trip"));
	}
}
