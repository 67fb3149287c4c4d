package exc.tea;

import static org.junit.Assert.*;

import exc.Client;
import exc.com.GRow;
import exc.gx.G;
import exc.gx.GList;
import exc.gx.GPanel;
import exc.gx.GXBaseInput;

import org.junit.Test;

/**
 * A policy rule (RULE.1, TeaRuleLIMITV over 100) shows its exception on the review tab's
 * Exceptions sub-screen (TccExceptS), and an explanation completes it.
 */
public class Report2RuleTest
{
	@Test
	public void anExpenseOverTheLimitShowsItsExceptionAndAnExplanationCompletesIt() throws Exception
	{
		TccExpense e = Report3VatTest.expenses();
		// 150 is over the rule's limit of 100.
		Report4ItemizeTest.fill(e, "MEAL", 150);
		// The rule's box shows as the line is entered and is answered from the callback; OK leaves
		// the exception unexplained.
		assertTrue(Report4TypesTest.enter(e, () -> {     // the rule's box (RV) at entry: OK, not explained yet
			try
			{
				Client.panelOf(Client.awaitDialog("RV")).close(GPanel.OK);
			}
			catch (Exception x)
			{
				throw new RuntimeException(x);
			}
		}));
		// 40 is under the limit, so the list still holds a single exception.
		assertTrue(Report1LinesTest.enter(e, "MEAL", G.today(), 40, null));
		Report3ReceiptTest.tab("exc.tea.TccSub");
		WorkflowTest.tab(Client.await("exc.tea.TccSub"), "exc.tea.TccExceptS", 100, 1);
		TccExcBase x = (TccExcBase) Client.await("exc.tea.TccExceptS");
		GList l = (GList) Client.get(x, "lst1");
		assertEquals(1, l.count());
		assertEquals("LIM", l.getItem(0, 3).trim());
		// REQ while unexplained; the explanation turns it to CPL.
		assertEquals("REQ", l.getItem(0, 2));

		Object why = null;
		// fExplain exists only after the sub-panel is built; polled up to 10 s, the first check
		// made at once.
		for (int i = 0; i < 100 && why == null; i++, Thread.sleep(100))
			why = Client.get(Client.get(x, "pan_"), "fExplain");
		// 200 with the list and its first row picks that exception.
		x.onChange(200, l, null, l.getObject(0));    // the user picks the exception
		((GXBaseInput) why).setText("Dinner with the client");
		x.onChange(100, null, null, null);
		assertEquals("CPL", l.getItem(0, 2));
		// Row 44 of the first expense line holds its exceptions; text 14 is the explanation.
		GRow exc = G.data.getRow("EXP").getRow(0).getRow(44).getRow(0);
		assertEquals("Dinner with the client", exc.getText(14));
	}
}
