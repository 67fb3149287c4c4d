/*
 * Drives the work list as ewhite in one session, signed in before all tests. The helpers sign in
 * while answering any logon box, wait for dialogs by panel class, and find or select list rows by
 * form id. The tests share the static list and run in no fixed order, so each works on its own
 * form ids, and those that change the view put it back.
 */
package exc.fe;

import static org.junit.Assert.*;

import exc.Client;
import exc.client.GHost;
import exc.com.GRow;
import exc.com.GUtil;
import exc.gx.G;
import exc.gx.GList;
import exc.gx.GMessage;
import exc.gx.GPanel;

import java.awt.Color;
import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.ActionEvent;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The work list jobs on the list itself (FeList), as ewhite, who owns the forms of
 * stubs/data/worklist.tbl: browse, refresh, delete (a deleted form's id is not given again), cancel,
 * status, remind, archived forms, cards.
 */
public class WorkListTest
{
	/**
	 * Shared by every test here and by the other WorkList tests, which set it to their own
	 * session's list before calling select, find or action.
	 */
	static FeList list;

	@BeforeClass
	public static void start() throws Exception
	{
		list = (FeList) logon("ewhite", 'E');
	}

	/**
	 * Signs in, answering the logon message and choosing the role when asked.
	 * @return the work list
	 */
	public static GPanel logon(String user, char role) throws Exception
	{
		// Polls up to 300 times at 100 ms, about thirty seconds, and returns as soon as the list
		// panel is showing.
		Client.signIn(user, "secret");
		for (int i = 0; i < 300; i++)
		{
			GPanel p = G.getObject("exc.fe.FeList");
			if (p != null && p.getPanel() != null && p.getPanel().isShowing())
				return p;
			for (Window w : Window.getWindows())
				if (w instanceof Dialog && w.isShowing())
				{
					GPanel d = Client.panelOf((Dialog) w);
					// A message box is answered with event 100. In the role chooser, each row
					// whose first string starts with the role letter is selected, so when several
					// match, the last one wins; event 600 then confirms.
					if (d instanceof GMessage)
						d.onChange(100, null, null, null);
					else if (d instanceof FeSelectRole)
					{
						GList l = (GList) Client.get(d, "lst");
						for (int k = 0; k < l.count(); k++)
							if (((String[]) l.getObject(k))[0].charAt(0) == role)
								l.select(k);
						d.onChange(600, null, null, null);
					}
				}
			Thread.sleep(100);
		}
		// fail throws, so null is never returned.
		fail("no work list for " + user);
		return null;
	}

	/** runs a step that opens a modal dialog in a thread of its own */
	public static Thread run(Runnable r)
	{
		// The thread is not joined: the step blocks while its modal dialog is open, and the caller
		// goes on to await and answer that dialog.
		Thread t = new Thread(r);
		t.start();
		return t;
	}

	static GList rows(GPanel p) throws Exception
	{
		return (GList) Client.get(p, "lst1");
	}

	/** selects the list row of a form, or fails */
	static GRow select(GPanel p, String formid) throws Exception
	{
		GList l = rows(p);
		// The first row whose L_FORMID matches is selected and returned; a missing form fails the
		// test, where find returns null instead.
		for (int i = 0; i < l.count(); i++)
			if (((GRow) l.getObject(i)).getText(FeList.L_FORMID).equals(formid))
			{
				l.select(i);
				return (GRow) l.getObject(i);
			}
		fail(formid + " is not listed");
		return null;
	}

	/** waits for a dialog showing a panel of the class */
	public static Dialog awaitPanel(Class<?> c) throws Exception
	{
		// About thirty seconds of polling; the window must be a showing Dialog whose panel is an
		// instance of c.
		for (int i = 0; i < 300; i++)
		{
			for (Window w : Window.getWindows())
				if (w instanceof Dialog && w.isShowing() && c.isInstance(Client.panelOf((Dialog) w)))
					return (Dialog) w;
			Thread.sleep(100);
		}
		fail("no " + c.getName());
		return null;
	}

	/** answers a yes/no box with yes */
	static void yes(Dialog d) throws Exception
	{
		Client.panelOf(d).onChange(100, null, null, null);
	}

	static void action(String cmd)
	{
		// The event is handled on the calling thread with the list as its source; the command
		// string alone picks the job.
		list.handleAction(new ActionEvent(list, ActionEvent.ACTION_PERFORMED, cmd));
	}

	@Test
	public void tabsViewAndSortChooseWhatTheListShows() throws Exception
	{
		list.onChange(450, new Integer(0), null, null);
		GList l = rows(list);
		assertTrue(l.count() >= 3);
		// Event 850 with REJC leaves only the rejected form. The localized ALL text then clears
		// that filter, and B_NM sorts by column 4, checked as non-decreasing by String.compareTo.
		list.onChange(850, GUtil.REJC, null, null);
		assertEquals(1, l.count());
		assertEquals("EXP0000103", ((GRow) l.getObject(0)).getText(FeList.L_FORMID));
		action(G.gs_("ALL"));
		action("B_NM");
		for (int i = 1; i < l.count(); i++)
			assertTrue(l.getText(i - 1, 4).compareTo(l.getText(i, 4)) <= 0);
		list.onChange(450, new Integer(1), null, null);
		assertEquals(1, rows(list).count());
		assertEquals("APPR", ((GRow) rows(list).getObject(0)).getText(FeList.L_STATUSCODE));
		// Tab 0 is restored, so tests run after this one see the full list.
		list.onChange(450, new Integer(0), null, null);
		// the status column is coloured by status
		String[] line = {"", "", "", "", "", GUtil.REJC, "", "", ""};
		assertEquals(Color.orange.darker(), list.getListColor(line)[5]);
	}

	@Test
	public void refreshShowsWhatChangedOnTheServer() throws Exception
	{
		GHost h = G.getHost();
		// The cancel goes to the host directly, so the list learns of it only through the refresh
		// (RFL).
		assertEquals(0, h.sendRequest(GHost.CANCEL, null, "EXP0000102", null, null, null));
		action("RFL");
		for (int i = 0; i < 50 && !"CANC".equals(select(list, "EXP0000102").getText(FeList.L_STATUSCODE)); i++)
			Thread.sleep(100);
		assertEquals("CANC", select(list, "EXP0000102").getText(FeList.L_STATUSCODE));
	}

	@Test
	public void deleteRemovesTheDraftOnTheServer() throws Exception
	{
		select(list, "EXP0000101");
		run(() -> action("DEL"));
		yes(Client.awaitDialog("PRM"));
		// Also stops if Client.workList() becomes null. getWorkList then returns 0 on success and
		// leaves the server's rows in getResult, searched by the form id in column 0.
		for (int i = 0; i < 50 && Client.workList() != null && find("EXP0000101") != null; i++)
			Thread.sleep(100);
		assertNull(find("EXP0000101"));
		assertEquals(0, G.getHost().getWorkList("ewhite"));
		assertNull(((GRow) G.getHost().getResult()).findRow(0, "EXP0000101"));
		// the id of a deleted form, the last one given, is not given to the next new form
		GHost h = G.getHost();
		byte[] data = new exc.com.GData().getDataBytes();
		// A SAVE with an empty id makes a new form: it is saved, deleted and saved again. The
		// second id must differ, and the last DELETE removes the extra form so other tests see
		// only worklist.tbl's forms.
		assertEquals(0, h.sendRequest(GHost.SAVE, "EXP", "", new GRow(), data, null));
		String last = ((GRow) h.getResult()).getText(0);
		assertEquals(0, h.sendRequest(GHost.DELETE, null, last, null, null, null));
		assertEquals(0, h.sendRequest(GHost.SAVE, "EXP", "", new GRow(), data, null));
		assertNotEquals(last, ((GRow) h.getResult()).getText(0));
		assertEquals(0, h.sendRequest(GHost.DELETE, null, ((GRow) h.getResult()).getText(0), null, null, null));
	}

	/** @return the list row of a form, or null */
	static GRow find(String formid) throws Exception
	{
		GList l = rows(list);
		for (int i = 0; i < l.count(); i++)
			if (((GRow) l.getObject(i)).getText(FeList.L_FORMID).equals(formid))
				return (GRow) l.getObject(i);
		return null;
	}

	@Test
	public void cancelWithdrawsASubmittedForm() throws Exception
	{
		select(list, "EXP0000105");
		run(() -> action("CAN"));
		// PRM asks for confirmation, and FS1 reports the result; after FS1 is closed, the row must
		// show CANC.
		yes(Client.awaitDialog("PRM"));
		Client.close(Client.awaitDialog("FS1"));
		assertEquals("CANC", find("EXP0000105").getText(FeList.L_STATUSCODE));
	}

	@Test
	public void statusShowsTheRoutingHistory() throws Exception
	{
		select(list, "EXP0000103");
		run(() -> list.onChange(610, null, null, null));
		Dialog d = Client.awaitDialog("FS2");
		// rec_ is read before the dialog closes. Column 1 holds the status, and row 6 holds the
		// three routing steps, with the approver's name in column 5 of the third.
		GRow rec = (GRow) Client.get(Client.panelOf(d), "rec_");
		Client.close(d);
		assertEquals("REJC", rec.getText(1));
		GRow route = rec.getRow(6);
		assertEquals(3, route.count());
		assertEquals("SUBM", route.getRow(1).getText(1));
		assertEquals("Gray", route.getRow(2).getText(5));
	}

	@Test
	public void remindTellsTheApprover() throws Exception
	{
		select(list, "EXP0000106");
		run(() -> action("RNA"));
		Client.close(Client.awaitDialog("AHB"));
	}

	@Test
	public void archivedFormsAreRetrievedIntoTheList() throws Exception
	{
		run(() -> action("FAR"));
		GPanel arq = Client.await("exc.fe.FeArq");
		arq.onChange(800, null, null, null);
		// Waits like WorkListPrintTest for arqlist_, then pauses half a second before tab 0 is
		// shown. The archived rows carry GUtil.ARCH in L_STATUS, and EXP0000903 must not be
		// retrieved.
		for (int i = 0; i < 50 && Client.get(list, "arqlist_") == null; i++)
			Thread.sleep(100);
		Thread.sleep(500);
		list.onChange(450, new Integer(0), null, null);
		assertEquals(GUtil.ARCH, select(list, "EXP0000901").getText(FeList.L_STATUS));
		assertEquals("Client dinner", select(list, "EXP0000902").getText(FeList.L_NAME));
		assertNull(find("EXP0000903"));
	}

	@Test
	public void cardTransactionsAreListed() throws Exception
	{
		run(() -> list.onChange(889, null, null, null));
		Dialog d = Client.awaitDialog("OCR");
		GPanel card = Client.panelOf(d);
		GList l = rows(card);
		// The card rows fill in after the dialog shows, so the count is polled for up to about
		// five seconds.
		for (int i = 0; i < 50 && l.count() < 2; i++)
			Thread.sleep(100);
		assertEquals(2, l.count());
		Client.close(d);
	}

	@Test
	public void advanceBalancesAreShownAndPreviewed() throws Exception
	{
		run(() -> list.onChange(888, null, null, null));
		Dialog d = awaitPanel(exc.tea.TccAdvListFE.class);
		GPanel adv = Client.panelOf(d);
		GList l = (GList) Client.get(adv, "lst");
		assertEquals(3, l.count());
		assertEquals("Travel advance Chicago", l.getText(2, 1).trim());
		// Event 901 opens the PPV preview in its own thread; it is disposed of directly, and then
		// the advance dialog is closed.
		run(() -> adv.onChange(901, null, null, null));
		Dialog p = Client.awaitDialog("PPV");
		p.dispose();
		Client.close(d);
	}
}
