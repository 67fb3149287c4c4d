package exc.tea;

import static org.junit.Assert.*;

import exc.Client;
import exc.com.GRow;
import exc.com.WCDate;
import exc.gx.G;
import exc.gx.GExr;
import exc.gx.GPanel;

import org.junit.Test;

/**
 * Expense lines entered in the entry form below the grid; the grid's totals follow the
 * lines in the home currency.
 */
public class Report1LinesTest
{
	/**
	 * Opens a new named report and shows its Expenses tab.
	 * @return the expense entry form
	 */
	static TccExpense expenses(String user) throws Exception
	{
		GPanel name = Report1NameTest.newReport(user);
		((exc.gx.GEntry) Client.get(name, "fName")).setText("Boston trip");
		((exc.gx.GEntry) Client.get(name, "fPurpose")).setText("Client visit");
		name.onChange(800, null, null, null);
		GPanel start = Client.await("exc.tea.TeaStart");
		// Run on the event thread and waited for, so the tab switch has finished before TccExpense
		// is looked for.
		java.awt.EventQueue.invokeAndWait(() -> start.onChange(200, null, null, null));
		return (TccExpense) Client.await("exc.tea.TccExpense");
	}

	/** fills a line of the form as its fields report their changes, and enters it */
	public static boolean enter(TccExpense e, String code, double day, double amount, String currency) throws Exception
	{
		TccExp t = TccBase.exp.get(code);
		// Each field is set and then reported through onChange with its new and old values, since
		// the form reacts only to onChange.
		e.fExp.setText(t.text_);
		e.onChange(10000, t.text_, "", t);
		e.fDate.setDate(day);
		e.onChange(10010, new Double(day), new Double(0), null);
		if (currency != null)
		{
			GExr x = (GExr) G.exr.get(currency);
			e.fCtry.setText(x.getText());
			e.onChange(10080, x.getText(), null, x);
		}
		// The amount held before is passed as the change's old value.
		double old = e.fAmt.getNumber();
		e.fAmt.setNumber(amount);
		e.onChange(10020, new Double(amount), new Double(old), null);
		e.fCity.setText("Boston");
		// Purpose is filled only when the expense type shows that field.
		if (e.fPurpose.isVisible())
			e.fPurpose.setText("Client visit");
		// 11000 enters the line; the result tells whether the form took it.
		return e.onChange(11000, null, null, null);
	}

	static double gridTotal() throws Exception
	{
		TccSpread s = (TccSpread) G.getObject("exc.tea.TccSpread");
		return ((Double) Client.get(Client.get(s, "theSpread"), "spreadTotal_")).doubleValue();
	}

	@Test
	public void twoLinesInTwoCurrenciesTotalAtTheirRates() throws Exception
	{
		TccExpense e = expenses("jdoe");
		double today = WCDate.today();
		assertTrue(enter(e, "MEAL", today, 40, null));
		assertTrue(enter(e, "HOTEL", today, 72, "EUR"));
		GRow exp = G.data.getRow("EXP");
		assertEquals(2, exp.count());
		// The 72 EUR line stands at 80 in the home currency (72 / 0.9), so the total is 40 + 80 =
		// 120.
		assertEquals(80.0, exp.getRow(1).getNumber(4), 0.001);
		assertEquals(120.0, gridTotal(), 0.001);
	}
}
