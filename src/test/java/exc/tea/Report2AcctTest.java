package exc.tea;

import static org.junit.Assert.*;

import exc.Client;
import exc.com.GRow;
import exc.gx.G;
import exc.gx.GPanel;
import exc.gx.GXBaseEntry;

import java.awt.Dialog;
import java.awt.Window;

import org.junit.Test;

/**
 * Accounts of the report (TeaAccount from Edit > Accounts), checked by the stand-in's
 * acctcheck on close. Also the helpers the other Report2 tests share.
 */
public class Report2AcctTest
{
	/**
	 * Signs jdoe in, starts a new report from the work list (New) and names it.
	 * @return the report window's panel
	 */
	static TeaStart newReport() throws Exception
	{
		Client.signIn("jdoe", "secret");
		GPanel list = null;
		for (int i = 0; i < 300 && list == null; i++)
		{
			GPanel p = G.getObject("exc.fe.FeList");
			if (p != null && p.getPanel() != null && p.getPanel().isShowing())
				list = p;
			// Any showing GXPop dialog; one titled LMG is the logon message and is closed.
			Dialog d = dialogOf(null);
			if (d != null && d.getTitle().startsWith("LMG"))
				Client.close(d);      // the logon message
			Thread.sleep(100);
		}
		final GPanel fl = list;
		// New opens modal dialogs, so it runs on its own thread.
		new Thread(() -> fl.onChange(299, null, null, null)).start();
		TeaStart t = (TeaStart) Client.await("exc.tea.TeaStart");
		// The report window shows first, then the name dialog over it.
		TeaName n = (TeaName) awaitPanel(TeaName.class);
		((GXBaseEntry) Client.get(n, "fName")).setText("Client visit");
		((GXBaseEntry) Client.get(n, "fPurpose")).setText("Sales");
		n.onChange(800, null, null, null);
		return t;
	}

	/** @return the showing dialog whose panel is of the class (any class when null), or null */
	static Dialog dialogOf(Class<?> c) throws Exception
	{
		for (Window w : Window.getWindows())
			if (w instanceof Dialog && w.isShowing() && w.getClass().getName().equals("exc.gx.GXPop")
				&& (c == null || c.isInstance(Client.panelOf((Dialog) w))))
				return (Dialog) w;
		return null;
	}

	/** waits for a dialog showing a panel of the class and for its onOpen to end, and returns the panel */
	static GPanel awaitPanel(Class<?> c) throws Exception
	{
		for (int i = 0; i < 300; i++)
		{
			Dialog d = dialogOf(c);
			if (d != null)
				return Client.settle(Client.panelOf(d));
			Thread.sleep(100);
		}
		fail(c.getName() + " did not show");
		return null;
	}

	/** runs a step that opens a modal dialog in a thread of its own */
	static Thread later(Runnable r)
	{
		Thread t = new Thread(r);
		t.start();
		return t;
	}

	static void type(TeaAccount a, String name, String company, String center) throws Exception
	{
		((GXBaseEntry) Client.get(a, "fName")).setText(name);
		// flds_ holds the account's code fields: company first, then cost center. 100 then accepts
		// what was typed.
		exc.com.GVector f = (exc.com.GVector) Client.get(a, "flds_");
		((GXBaseEntry) f.elementAt(0)).setText(company);
		((GXBaseEntry) f.elementAt(1)).setText(center);
		a.onChange(100, null, null, null);
	}

	@Test
	public void anAccountWithAnUnknownCodeIsRefusedUntilCorrected() throws Exception
	{
		final TeaStart t = newReport();
		later(() -> t.handleAction(new java.awt.event.ActionEvent(t, 0, "ACT")));
		final TeaAccount a = (TeaAccount) awaitPanel(TeaAccount.class);
		type(a, "TRAVEL", "100", "C999");
		// The AEI error box opened by closing is modal, so the close runs on its own thread and is
		// joined, for at most 10 s, once the box is gone.
		Thread close = later(() -> a.onChange(102, null, null, null));
		Dialog err = Client.awaitDialog("AEI");
		Client.close(err);
		close.join(10000);
		// The refused account is not added.
		assertEquals(0, G.data.getRow("ACT").count());
		// Compares against null when no TeaAccount dialog is showing, so the check fails unless
		// the same panel is still open.
		assertSame(a, dialogOf(TeaAccount.class) == null ? null : Client.panelOf(dialogOf(TeaAccount.class)));

		type(a, "TRAVEL", "100", "C200");
		a.onChange(102, null, null, null);
		// After a known code the dialog closes; waits up to 10 s.
		for (int i = 0; i < 100 && dialogOf(TeaAccount.class) != null; i++)
			Thread.sleep(100);
		GRow act = G.data.getRow("ACT");
		assertEquals(1, act.count());
		assertEquals("TRAVEL", act.getRow(0).getText(1));
		assertEquals("C200", act.getRow(0).getText(3));
	}
}
