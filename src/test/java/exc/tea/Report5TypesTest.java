package exc.tea;

import static org.junit.Assert.*;

import exc.Client;
import exc.com.GRow;
import exc.gx.G;
import exc.gx.GList;
import exc.gx.GPanel;

import org.junit.Test;

/**
 * The details of airfare card transactions (their flight segments, TccSeg) and of business
 * entertainment (its attendees, TcpAttendees).
 */
public class Report5TypesTest
{
	/** @return the expense form of the open report, or of a new one of tflyer */
	static TccExpense form() throws Exception
	{
		TccExpense e = (TccExpense) G.getObject("exc.tea.TccExpense");
		// An open form is reused only while its panel is showing; otherwise a new report of tflyer
		// is started.
		return e != null && e.getPanel().isShowing() ? e : Report1LinesTest.expenses("tflyer");
	}

	/**
	 * Picks the transaction of the expense code in the Card tab's list.
	 * @return the form below the list, which shows it
	 */
	static TccExpense pick(TccCard card, String code) throws Exception
	{
		GList l = (GList) Client.get(card, "lst1");
		int k = 0;
		// The code is expected in the list; the first row with it is taken.
		while (k < l.count() && !((GRow) l.getObject(k)).getText(TccCard.FLD_CODE).equals(code))
			k++;
		final int row = k;
		// Selecting and sending the change run on the event queue, so that child_ shows this
		// transaction once invokeAndWait returns.
		java.awt.EventQueue.invokeAndWait(() -> {
			l.select(row);
			card.onChange(200, new Integer(row), null, l.getObject(row));
		});
		return (TccExpense) Client.get(card, "child_");
	}

	@Test
	public void anAirlineCardTransactionShowsItsFlightSegments() throws Exception
	{
		TeaAir fare = (TeaAir) Client.get(pick(Report4CardTest.cardTab(form()), "AIR"), "opexp");
		assertTrue(((exc.gx.GText) Client.get(fare, "fSegs_")).isVisible());
		// Message 700 opens the segments. It runs in a thread of its own, as WorkflowTest.run does
		// for steps that open a modal dialog, so that the test can await TccSeg.
		new Thread(() -> fare.onChange(700, null, null, null)).start();
		TccSeg seg = (TccSeg) Client.await("exc.tea.TccSeg");
		GList segs = (GList) Client.get(seg, "lst1");
		assertEquals(2, segs.count());
		assertEquals("BOS-Boston", segs.getText(0, 1));
		assertEquals("Coach", segs.getText(1, 3));     // fare code C in the SEAT list
		seg.onChange(100, null, null, null);
		GPanel start = G.getObject("exc.tea.TeaStart");
		// Back to the Expenses tab, so that form() finds the expense form showing for the next
		// case.
		java.awt.EventQueue.invokeAndWait(() -> start.onChange(100, null, null, null));
		Client.await("exc.tea.TccExpense");
	}

	@Test
	public void businessEntertainmentKeepsItsAttendees() throws Exception
	{
		TccExpense e = form();
		Report4ItemizeTest.fill(e, "BUSENT", 60);
		// New lines are appended, so the count taken before the entry is the index of the line
		// about to be added.
		int before = G.data.getRow("EXP").count();
		assertTrue(Report4TypesTest.enter(e, Report4TypesTest.naming("ATT", "Ann Client")));     // too few attendees: the list opens
		GRow att = G.data.getRow("EXP").getRow(before).getRow(TeaBusEnt.ATTENDEES);
		assertEquals(1, att.count());
		assertEquals("Ann Client", att.getRow(0).getText(1));
	}
}
