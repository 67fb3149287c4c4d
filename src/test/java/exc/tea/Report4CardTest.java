package exc.tea;

import static org.junit.Assert.*;

import exc.Client;
import exc.gx.G;
import exc.gx.GList;
import exc.gx.GPanel;

import org.junit.Test;

/**
 * The card transactions the server holds for the user (getprefill) are listed on the Card tab
 * and become expense lines when applied; saved and opened again, they count as paid by card.
 */
public class Report4CardTest
{
	/** @return the showing dialog whose title starts with the text, or null */
	static java.awt.Dialog dialog(String title)
	{
		// Returns the first match in the order Window.getWindows gives.
		for (java.awt.Window w : java.awt.Window.getWindows())
			if (w instanceof java.awt.Dialog && w.isShowing() && ((java.awt.Dialog) w).getTitle().startsWith(title))
				return (java.awt.Dialog) w;
		return null;
	}

	/** explains a rule's exception in the exceptions dialog of the expense form, and closes it */
	static void explain(TccExcBase x, String why) throws Exception
	{
		GList l = (GList) Client.get(x, "lst1");
		Object f = null;
		// Waits up to 10 s for the dialog's inner panel to build its explain field.
		for (int i = 0; i < 100 && f == null; i++, Thread.sleep(100))
			f = Client.get(Client.get(x, "pan_"), "fExplain");
		// Selects the first exception row, the one explained.
		x.onChange(200, l, null, l.getObject(0));
		((exc.gx.GXBaseInput) f).setText(why);
		x.onChange(100, null, null, null);
		x.close(GPanel.OK);
	}

	/**
	 * Leaves the Expenses tab, which then needs a line, for the Card tab (not foreign).
	 * @return the Card tab
	 */
	static TccCard cardTab(TccExpense e) throws Exception
	{
		// The Expenses tab is left forward only once it has a line, so a 40 meal is entered if it
		// is empty.
		if (G.data.getRow("EXP").count() == 0)
			assertTrue(Report1LinesTest.enter(e, "MEAL", G.today(), 40, null));
		GPanel start = G.getObject("exc.tea.TeaStart");
		Thread next = new Thread(() -> start.onChange(200, null, null, null));
		next.start();
		// No line is foreign, so Next asks NFC; yes clears the foreign flag.
		Client.panelOf(Client.awaitDialog("NFC")).close(GPanel.YES);     // no foreign expense: not foreign
		next.join(30000);     // the Card tab is open
		return (TccCard) Client.await("exc.tea.TccCard");
	}

	/** @return a step that explains the rule's exception (RV dialog) of a line over the policy limit */
	static Runnable explaining(String why)
	{
		return () -> {
			try
			{
				explain((TccExcBase) Client.panelOf(Client.awaitDialog("RV")), why);
			}
			catch (Exception x)
			{
				throw new RuntimeException(x);
			}
		};
	}

	/**
	 * Selects all transactions and applies them as Apply does; a transaction the form finds
	 * incomplete stays loaded in the form below the list: its purpose is typed and Apply pressed
	 * again.
	 * @return whether all were applied
	 */
	static boolean apply(TccCard card) throws Exception
	{
		TccExpense form = (TccExpense) Client.get(card, "child_");
		exc.gx.GList l = (exc.gx.GList) Client.get(card, "lst1");
		final boolean[] done = new boolean[1];
		// At most 5 rounds. Each one applies what the form now accepts.
		for (int i = 0; i < 5 && !done[0]; i++)
		{
			// 801 selects every transaction; 800 then applies them, as Apply does.
			card.onChange(801, null, null, null);
			// On its own thread so the RV dialog it may raise can be answered from here.
			Thread t = new Thread(() -> done[0] = card.onChange(800, null, null, null));
			t.start();
			// Up to 60 s, checking every 100 ms for an RV dialog.
			for (int j = 0; j < 600 && t.isAlive(); j++)     // the step ends before the next one
			{
				t.join(100);
				java.awt.Dialog d = dialog("RV");
				if (d != null)     // the hotel bill is over the policy limit: explained
					explain((TccExcBase) Client.panelOf(d), "Conference hotel");
			}
			// The purpose is typed for the next round, to complete a transaction left in the form.
			form.fPurpose.setText("Client visit");
			Object meal = Client.get(form, "opexp");     // a meal has a purpose of its own
			if (meal instanceof TcpMeal)
				((exc.gx.GTextArea) Client.get(meal, "fPurpose")).setText("Client visit");
			// A round is done only if Apply returned true and every row has a status.
			for (int k = 0; k < l.count(); k++)     // applied: the status column is set
				done[0] &= ((exc.com.GRow) l.getObject(k)).getText(0).length() > 0;
		}
		return done[0];
	}

	@Test
	public void cardTransactionsAppliedBecomeCardLinesThatReopen() throws Exception
	{
		// the Card tab follows the Expenses tab, which is left forward only once it has a line
		TccCard card = cardTab(Report1LinesTest.expenses("ewhite"));
		GPanel start = G.getObject("exc.tea.TeaStart");
		assertEquals(2, ((exc.gx.GList) Client.get(card, "lst1")).count());
		assertTrue(apply(card));
		// 100 goes back to the Expenses tab, run on the event thread.
		java.awt.EventQueue.invokeAndWait(() -> start.onChange(100, null, null, null));
		Client.await("exc.tea.TccExpense");
		assertEquals(3, G.data.getRow("EXP").count());
		// 271.5 = the 40 meal + the card lines, 231.50 (the EA04 shown after reopening).
		assertEquals(271.5, Report1LinesTest.gridTotal(), 0.001);

		Report2SaveTest.saveAndReopen();     // the applied lines come back paid by the card
		assertEquals(3, G.data.getRow("EXP").count());
		Report3ReceiptTest.tab("exc.tea.TccSub");
		assertEquals("231.50", Report3SumTest.shown((TeaSum) Client.await("exc.tea.TeaSum"), "EA04"));
	}
}
