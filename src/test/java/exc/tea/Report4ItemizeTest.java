package exc.tea;

import static org.junit.Assert.*;

import exc.Client;
import exc.com.GRow;
import exc.com.WCDate;
import exc.gx.GPanel;

import org.junit.Test;

/**
 * A hotel bill itemized in the form's Itemize dialog (TccItemize) into room and meals; the
 * items sum to the bill.
 */
public class Report4ItemizeTest
{
	/** fills a line of the form as its fields report their changes, without entering it */
	static void fill(TccExpense e, String code, double amount) throws Exception
	{
		TccExp t = TccBase.exp.get(code);
		e.fExp.setText(t.text_);
		e.onChange(10000, t.text_, "", t);
		double day = WCDate.today();
		e.fDate.setDate(day);
		e.onChange(10010, new Double(day), new Double(0), null);
		// The amount it had is reported as the old value, as the field does.
		double old = e.fAmt.getNumber();
		e.fAmt.setNumber(amount);
		e.onChange(10020, new Double(amount), new Double(old), null);
		e.fCity.setText("MA, Boston");
		// The purpose is typed only where the type shows it.
		if (e.fPurpose.isVisible())
			e.fPurpose.setText("Client visit");
	}

	/** Opens the Itemize dialog on a hotel bill of 95, enters the room at 80 and fills a meal of 15. */
	static TccItemize itemizeHotel(TccExpense e) throws Exception
	{
		fill(e, "HOTEL", 95);
		// On its own thread because the Itemize dialog (IEX) is modal.
		new Thread(() -> e.onChange(21000, null, null, null)).start();
		TccItemize it = (TccItemize) Client.panelOf(Client.awaitDialog("IEX"));
		TccExpense items = (TccExpense) Client.get(it, "child_");
		fill(items, "HOTEL", 80);
		assertTrue(items.onChange(11000, null, null, null));
		// The meal is filled but not entered; the caller enters it, or changes it first.
		fill(items, "MEAL", 15);
		return it;
	}

	@Test
	public void aHotelBillItemizedSumsToItsParent() throws Exception
	{
		TccExpense e = Report1LinesTest.expenses("jdoe");
		TccItemize it = itemizeHotel(e);
		TccExpense items = (TccExpense) Client.get(it, "child_");
		assertTrue(items.onChange(11000, null, null, null));
		it.close(GPanel.OK);
		assertTrue(e.onChange(11000, null, null, null));
		GRow bill = exc.gx.G.data.getRow("EXP").getRow(0);
		// 95 = room 80 + meal 15.
		assertEquals(95.0, bill.getNumber(3), 0.001);
		// Column 46 holds the item rows of the bill.
		GRow lines = bill.getRow(46);
		assertEquals(2, lines.count());
		assertEquals(95.0, lines.getRow(0).getNumber(3) + lines.getRow(1).getNumber(3), 0.001);
	}

	@Test
	public void anItemDeletedFromTheDateSortedListLeavesTheOtherShown() throws Exception
	{
		TccExpense e = Report4TypesTest.form();
		TccItemize it = itemizeHotel(e);
		TccExpense items = (TccExpense) Client.get(it, "child_");
		double day = WCDate.today() - 1;     // the meal was the evening before
		items.fDate.setDate(day);
		items.onChange(10010, new Double(day), new Double(WCDate.today()), null);
		assertTrue(items.onChange(11000, null, null, null));
		exc.gx.GList l = (exc.gx.GList) Client.get(it, "lst1");
		java.awt.EventQueue.invokeAndWait(() -> {
			// Ascending by date: the meal, dated a day earlier, sorts first.
			l.sort(0, true);     // the Date header clicked: the meal comes first
			l.select(0);
			it.onChange(200, new Integer(0), null, l.getObject(0));
			it.onChange(400, null, null, null);     // Delete
		});
		// The deleted meal was the sorted first row, so a row kept at index 0 shows the sort was
		// followed.
		assertEquals("HOTEL", ((GRow) l.getObject(0)).getText(0));     // the list shows what is kept
		// The meal goes back in so the items again total 95 before OK.
		fill(items, "MEAL", 15);     // entered again, on the bill's date
		assertTrue(items.onChange(11000, null, null, null));
		it.close(GPanel.OK);
		assertTrue(e.onChange(11000, null, null, null));
	}
}
