package exc.fe;

import static org.junit.Assert.*;

import exc.Client;
import exc.client.GHost;
import exc.com.GRow;
import exc.gx.G;
import exc.gx.GMessage;
import exc.gx.GPanel;

import java.awt.Dialog;
import java.awt.Window;

import org.junit.Test;

/**
 * Editing my profile: what the profile screen saves comes back from getprof.
 */
public class ProfileTest
{
	@Test
	public void aProfileSavedOnTheProfileScreenComesBackFromGetprof() throws Exception
	{
		FeList list = logon("jdoe", "secret");
		run(() -> list.onChange(600, null, null, null));
		FeProfile prof = (FeProfile) Client.await("exc.fe.FeProfile");
		for (int i = 0; i < 300 && Client.get(prof, "grSave") == null; i++)     // opened: the snapshot save compares with
			Thread.sleep(100);
		GRow data = FeProfile.getData();
		// the approver FeProfileE's look-up chooses
		data.setText(FeProfile.APPID, "hdesk");
		data.setText(FeProfile.APPFIRST, "Harry");
		data.setText(FeProfile.APPLAST, "Desk");
		run(() -> prof.onChange(602, null, null, null));
		Client.close(Client.awaitDialog("YPH"));

		GRow p = getprof("jdoe");
		assertEquals("hdesk", p.getText(FeProfile.APPID));
		assertEquals("Desk", p.getText(FeProfile.APPLAST));
	}

	/**
	 * Signs in, answers the message boxes on the way (the logon message) and waits for the work
	 * list.
	 */
	static FeList logon(String user, String password) throws Exception
	{
		Client.signIn(user, password);
		// This polls for up to 30 seconds (300 × 100 ms).
		for (int i = 0; i < 300; i++)
		{
			GPanel p = G.getObject("exc.fe.FeList");
			// The list counts only once its panel exists and is showing.
			if (p != null && p.getPanel() != null && p.getPanel().isShowing())
				return (FeList) p;
			// Any message box open meanwhile is answered, so a logon message cannot block the
			// wait.
			for (Window w : Window.getWindows())
				if (w instanceof Dialog && w.isShowing() && Client.panelOf((Dialog) w) instanceof GMessage)
					Client.panelOf((Dialog) w).onChange(100, null, null, null);
			Thread.sleep(100);
		}
		fail("no work list for " + user);
		// fail throws, so this return is never reached.
		return null;
	}

	/** runs a step that opens a modal dialog */
	static void run(Runnable r)
	{
		// The caller stays free to find and answer the modal dialog, and an exception thrown in r
		// does not fail the test.
		new Thread(r).start();
	}

	/** @return the profile the stand-in now answers for a user */
	static GRow getprof(String user)
	{
		GHost h = G.getNewHost();
		// A new host per call, so the profile comes from the server as it is now.
		assertEquals(0, h.getProfile(user));
		return (GRow) h.getResult();
	}
}
