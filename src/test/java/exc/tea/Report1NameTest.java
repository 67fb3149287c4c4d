package exc.tea;

import static org.junit.Assert.*;

import exc.Client;
import exc.com.GRow;
import exc.gx.G;
import exc.gx.GPanel;

import java.awt.event.KeyEvent;

import org.junit.Test;

/**
 * New on the work list opens the report window, which asks for the report's name and purpose.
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
		// Waits up to 30 s for the work list, answering any logon message (title LMG) with 100.
		for (int i = 0; i < 300 && G.getObject("exc.fe.FeList") == null; i++)
		{
			for (java.awt.Window w : java.awt.Window.getWindows())
				if (w instanceof java.awt.Dialog && w.isShowing() && ((java.awt.Dialog) w).getTitle().startsWith("LMG"))
					Client.panelOf((java.awt.Dialog) w).onChange(100, null, null, null);
			Thread.sleep(100);
		}
		final GPanel list = Client.await("exc.fe.FeList");
		// New (299) opens the modal name dialog, so it runs on a thread of its own.
		new Thread(() -> list.onChange(299, null, null, null)).start();
		return Client.await("exc.tea.TeaName");
	}

	@Test
	public void aNewReportIsNamedAndDescribed() throws Exception
	{
		GPanel name = newReport("jdoe");
		// An empty name is refused: 800 returns false and the dialog stays.
		assertFalse(name.onChange(800, null, null, null));
		// a name typed as the keyboard sends it: the low byte of 'ě' (U+011B) is Escape's, yet the
		// dialog stays and keeps the letter; the name is then changed to the one checked below
		exc.gx.GEntry field = (exc.gx.GEntry) Client.get(name, "fName");
		java.awt.EventQueue q = java.awt.Toolkit.getDefaultToolkit().getSystemEventQueue();
		for (char c : "Věra".toCharArray())
		{
			long t = System.currentTimeMillis();
			// Shift is held for capitals, so 'V' arrives as typed.
			int m = Character.isUpperCase(c) ? KeyEvent.SHIFT_DOWN_MASK : 0;
			// Pressed, typed and released, as a keyboard sends them; the extended key code covers
			// letters outside ASCII.
			q.postEvent(new KeyEvent(name.getPanel(), KeyEvent.KEY_PRESSED, t, m, KeyEvent.getExtendedKeyCodeForChar(c), c));
			q.postEvent(new KeyEvent(name.getPanel(), KeyEvent.KEY_TYPED, t, m, KeyEvent.VK_UNDEFINED, c));
			q.postEvent(new KeyEvent(name.getPanel(), KeyEvent.KEY_RELEASED, t, m, KeyEvent.getExtendedKeyCodeForChar(c), c));
		}
		// The empty task is queued behind the posted key events, so it returns only after they
		// have all been dispatched.
		java.awt.EventQueue.invokeAndWait(() -> {});
		assertTrue("the name dialog closed", name.getPanel().isShowing());
		assertEquals("Věra", field.getText());
		field.setText("Boston trip");
		((exc.gx.GEntry) Client.get(name, "fPurpose")).setText("Client visit");
		name.onChange(800, null, null, null);
		GPanel start = Client.await("exc.tea.TeaStart");
		GRow clm = G.data.getRow("CLM");
		assertEquals("Boston trip", clm.getText(3));
		assertEquals("Client visit", clm.getText(4));
		java.awt.Frame f = (java.awt.Frame) javax.swing.SwingUtilities.getWindowAncestor(start.getPanel());
		// The frame's title changes later; polled up to 5 s.
		for (int i = 0; i < 50 && !f.getTitle().contains("Boston trip"); i++)
			Thread.sleep(100);
		assertTrue(f.getTitle(), f.getTitle().contains("Boston trip"));
	}
}
