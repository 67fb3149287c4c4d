package exc.tea;

import static org.junit.Assert.*;

import exc.Client;
import exc.com.GRow;
import exc.gx.G;
import exc.gx.GList;
import exc.gx.GPanel;
import exc.gx.GTabs;
import exc.gx.GXBaseInput;

import org.junit.Test;

/**
 * J44: a policy rule (RULE.1, TeaRuleLIMITV over 100) shows its exception on the review tab's
 * Exceptions sub-screen (TccExceptS), and an explanation completes it.
 */
public class Report2RuleTest
{
	/** @return an expense line as the expense form keeps it: code, date, amount, reimbursable */
	static GRow line(String code, double amount)
	{
		GRow e = new GRow();
		e.setText(0, code);
		e.setDate(2, G.today());
		e.setNumber(3, amount);
		e.setNumber(4, amount);
		e.setText(13, "REIM");
		return e;
	}

	/** shows the last tab (review and submit), then its sub-screen of the class */
	static GPanel review(TeaStart t, String panel) throws Exception
	{
		GTabs tabs = (GTabs) Client.get(t, "theTabs_");
		for (int i = 0; i < tabs.count(); i++)
			tabs.setEnabled(i, true);
		tabs.setTab(tabs.count() - 1, true);
		TccSub s = (TccSub) Client.await("exc.tea.TccSub");
		tabs = (GTabs) Client.get(s, "theTabs_");
		Object[][] secso = (Object[][]) Client.get(s, "secso_");
		for (int i = 0; i < tabs.count(); i++)
			if (secso[((Integer) tabs.getObject(i)).intValue()][0].getClass().getName().equals(panel))
			{
				tabs.setEnabled(i, true);
				tabs.setTab(i, true);
			}
		return Client.await(panel);
	}

	@Test
	public void anExpenseOverTheLimitShowsItsExceptionAndAnExplanationCompletesIt() throws Exception
	{
		TeaStart t = Report2AcctTest.newReport();
		G.data.getRow("EXP").addRow(line("MEAL", 150));
		G.data.getRow("EXP").addRow(line("MEAL", 40));
		TccExcBase x = (TccExcBase) review(t, "exc.tea.TccExceptS");
		GList l = (GList) Client.get(x, "lst1");
		assertEquals(1, l.count());
		assertEquals("LIM", l.getItem(0, 3).trim());
		assertEquals("REQ", l.getItem(0, 2));

		Object why = null;
		for (int i = 0; i < 100 && why == null; i++, Thread.sleep(100))
			why = Client.get(Client.get(x, "pan_"), "fExplain");
		x.onChange(200, l, null, l.getObject(0));    // the user picks the exception
		((GXBaseInput) why).setText("Dinner with the client");
		x.onChange(100, null, null, null);
		assertEquals("CPL", l.getItem(0, 2));
		GRow exc = G.data.getRow("EXP").getRow(0).getRow(44).getRow(0);
		assertEquals("Dinner with the client", exc.getText(14));
	}
}
