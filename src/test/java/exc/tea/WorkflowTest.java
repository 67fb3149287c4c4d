package exc.tea;

import static org.junit.Assert.*;

import exc.Client;
import exc.client.GHost;
import exc.com.GRow;
import exc.fe.FeList;
import exc.fe.FeSelectRole;
import exc.gx.G;
import exc.gx.GButton;
import exc.gx.GEntry;
import exc.gx.GList;
import exc.gx.GMessage;
import exc.gx.GPanel;
import exc.gx.GTabs;

import java.awt.Dialog;
import java.awt.EventQueue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The employee submits a new report from its Submit tab (TccSubm); the stand-in routes it to
 * the profile's approver. Also the helpers of the other Workflow tests.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)     // the second case goes on in the first one's work list
public class WorkflowTest
{
	/**
	 * Signs in, answering the logon message and choosing the role when asked.
	 * @return the work list
	 */
	static FeList logon(String user, char role) throws Exception
	{
		return (FeList) exc.fe.WorkListTest.logon(user, role);
	}

	/** runs a step that opens a modal dialog in a thread of its own */
	static Thread run(Runnable r)
	{
		return exc.fe.WorkListTest.run(r);
	}

	/** selects a form of the work list and presses Open */
	static void select(FeList list, String id) throws Exception
	{
		GList l = (GList) Client.get(list, "lst1");
		// Every row with the id is selected, so the last one wins; the assert checks that the id
		// ended up selected.
		for (int i = 0; i < l.count(); i++)
			if (((GRow) l.getObject(i)).getText(FeList.L_FORMID).equals(id))
				l.select(i);
		assertEquals(id, ((GRow) l.getSelectedObject()).getText(FeList.L_FORMID));
		// Open (message 201) may show a modal dialog, such as FeRejRes, so it runs in a thread of
		// its own.
		run(() -> list.onChange(201, null, null, null));
	}

	/** opens a form of the work list in the report window */
	static GPanel open(FeList list, String id) throws Exception
	{
		select(list, id);
		return Client.await("exc.tea.TeaStart");
	}

	/** selects the tab showing a panel of the class, as a click on it does (message msg) */
	static void tab(GPanel p, String panel, int msg, int col) throws Exception
	{
		// a panel may show before its tabs are all there: look again for a while
		for (int n = 0; n < 50; n++, Thread.sleep(100))
		{
			// The tabs and sections are read again each round, as they may still be null. Each
			// tab's object is an index into secs_, and column col holds its panel's class name.
			GTabs t = (GTabs) Client.get(p, "theTabs_");
			Object[][] secs = (Object[][]) Client.get(p, "secs_");
			for (int i = 0; t != null && secs != null && i < t.count(); i++)
			{
				int j = ((Integer) t.getObject(i)).intValue();
				if (secs[j][col].equals(panel))
				{
					int k = i;
					// The message gets the tab's position k and its section j.
					run(() -> p.onChange(msg, k, null, j));
					return;
				}
			}
		}
		// Reached after 50 rounds of 100 ms with no tab showing the panel.
		fail("no tab " + panel);
	}

	/**
	 * goes with Next from a new report's General tab to Expenses, enters a line there (a meal) and
	 * goes on with Next to the Submit / approve panel, as the user does
	 */
	static GPanel lineThenSubmit(GPanel start) throws Exception
	{
		// Next from the General tab runs on the event queue.
		EventQueue.invokeAndWait(() -> start.onChange(200, null, null, null));
		// One MEAL line of 40, dated today.
		assertTrue(Report1LinesTest.enter((TccExpense) Client.await("exc.tea.TccExpense"), "MEAL", G.today(), 40, null));
		return nextToSubmit();
	}

	/** goes through the report's tabs with Next, as the user does, to its Submit / approve panel */
	static GPanel nextToSubmit() throws Exception
	{
		return Report3ReceiptTest.tab("exc.tea.TccSubm");
	}

	/** presses a button of the Submit / approve panel: 200 submit, 300 approve, 400 reject */
	static void press(GPanel subm, int msg)
	{
		// The button with an empty label stands as the source of the message.
		run(() -> subm.onChange(msg, null, null, new GButton("")));
	}

	/** waits for a dialog showing a panel of the class */
	static Dialog awaitPanel(Class<?> c) throws Exception
	{
		return exc.fe.WorkListTest.awaitPanel(c);
	}

	/** closes the box that confirms the request, and waits for the report window to close */
	static void confirmed() throws Exception
	{
		// EA85 confirms the request. The report window then has up to 100 × 100 ms to close.
		Client.panelOf(Client.awaitDialog("EA85")).onChange(100, null, null, null);
		GPanel p = G.getObject("exc.tea.TeaStart");
		for (int i = 0; i < 100 && p.getPanel().isShowing(); i++)
			Thread.sleep(100);
		assertFalse(p.getPanel().isShowing());
	}

	/** @return the stand-in's work list row of a form as the user sees it, or null */
	static GRow row(String user, String id) throws Exception
	{
		GHost h = G.getNewHost();
		assertEquals(0, h.logon(user, "secret"));
		assertEquals(0, h.getWorkList(user));
		return ((GRow) h.getResult()).findRow(0, id);
	}

	/** @return the client's own list row of a form */
	static GRow listed(FeList list, String id) throws Exception
	{
		return ((GRow) Client.get(list, "drData")).findRow(FeList.L_FORMID, id);
	}

	@Test
	public void theEmployeesReportReachesTheManagerAsActive() throws Exception
	{
		FeList list = logon("jdoe", 'E');
		run(() -> list.onChange(299, null, null, null));
		GPanel name = Client.await("exc.tea.TeaName");
		((GEntry) Client.get(name, "fName")).setText("Boston trip");
		((GEntry) Client.get(name, "fPurpose")).setText("Client visit");
		name.onChange(800, null, null, null);
		press(lineThenSubmit(Client.await("exc.tea.TeaStart")), 200);
		Dialog d = awaitPanel(TccSubP.class);
		// After the submit, column 0 of CLM holds the new report's id.
		String id = G.data.getRow("CLM").getText(0);
		assertEquals("SUBM", listed(list, id).getText(FeList.L_STATUSCODE));
		GRow w = row("msmith", id);
		assertEquals("ACTV", w.getText(4));
		assertEquals(2, (int) w.getNumber(10));
		// Row 3 of the work list row holds the report's name.
		assertEquals("Boston trip", w.getRow(3).getText(0));
		Client.close(d);
	}

	@Test
	public void theReceiptsTransmittalIsPreviewedAfterTheSubmit() throws Exception
	{
		// jdoe's work list, left open by the case before, or signed in anew when run alone
		FeList list = G.getObject("exc.fe.FeList") != null ? (FeList) Client.await("exc.fe.FeList") : logon("jdoe", 'E');
		run(() -> list.onChange(299, null, null, null));
		GPanel name = Client.await("exc.tea.TeaName");
		((GEntry) Client.get(name, "fName")).setText("Taxi in Boston");
		((GEntry) Client.get(name, "fPurpose")).setText("Client visit");
		name.onChange(800, null, null, null);
		GPanel start = Client.await("exc.tea.TeaStart");
		EventQueue.invokeAndWait(() -> start.onChange(200, null, null, null));
		// A TAXI line in USD, whose receipt has to be sent in.
		assertTrue(Report3VatTest.enter((TccExpense) Client.await("exc.tea.TccExpense"), "TAXI", 30, "USD", "Boston"));
		press(nextToSubmit(), 200);
		// the receipt is to be sent in: the transmittal's print choices show, and it is previewed
		Dialog d = awaitPanel(TccSubRP.class);
		exc.com.GVector items = Client.panelOf(d).getItems();
		TccSubP subp = null;
		// The TccSubP among the dialog's items carries the preview; if there are several, the last
		// one is taken.
		for (int i = 0; i < items.size(); i++)
			if (items.elementAt(i) instanceof TccSubP)
				subp = (TccSubP) items.elementAt(i);
		GPanel p = subp;
		// Message 400 previews the transmittal and opens the PPV dialog, so it runs in a thread of
		// its own.
		run(() -> p.onChange(400, null, null, null));
		Dialog v = Client.awaitDialog("PPV");
		assertEquals(G.gs_("PPV"), v.getTitle());
		// The preview is disposed of directly, as it has no panel to close it.
		v.dispose();
		Client.close(d);
	}
}
