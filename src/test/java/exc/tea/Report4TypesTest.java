package exc.tea;

import static org.junit.Assert.*;

import exc.Client;
import exc.com.GRow;
import exc.gx.G;
import exc.gx.GPanel;

import org.junit.Test;

/**
 * Expense types whose EXP entry names a detail class: the form shows the class's own fields
 * and dialogs, and keeps what they hold in the expense line.
 */
public class Report4TypesTest
{
	/** enters the line in a thread of its own, as the Enter button does, and waits for it */
	static boolean enter(TccExpense e, Runnable whileOpen) throws Exception
	{
		final boolean[] ok = new boolean[1];
		Thread t = new Thread(() -> ok[0] = e.onChange(11000, null, null, null));
		t.start();
		if (whileOpen != null)
			whileOpen.run();
		t.join(10000);
		return ok[0];
	}

	/** @return the expense form of the open report, or of a new one */
	static TccExpense form() throws Exception
	{
		TccExpense e = (TccExpense) G.getObject("exc.tea.TccExpense");
		return e != null && e.getPanel().isShowing() ? e : Report1LinesTest.expenses("jdoe");
	}

	@Test
	public void anAirTicketNumberMustCarryItsCheckDigit() throws Exception
	{
		TccExpense e = form();
		Report4ItemizeTest.fill(e, "AIR", 90);      // under the policy limit (RULE.1)
		exc.gx.GEntry ticket = (exc.gx.GEntry) Client.get(Client.get(e, "opexp"), "fTic");
		assertTrue(ticket.isVisible());
		ticket.setText("123456789012343");      // 12345678901234 mod 7 is 0, not 3
		assertFalse(enter(e, null));
		ticket.setText("123456789012340");
		assertTrue(enter(e, null));
		GRow exp = G.data.getRow("EXP");
		assertEquals("123456789012340", exp.getRow(exp.count() - 1).getText(TeaAir.AIRTIX));
	}

	/**
	 * @return a step that names a person in the list dialog a line opens (its title contains the
	 * text), adds them and closes the list
	 */
	static Runnable naming(String title, String name)
	{
		return () -> {
			try
			{
				GPanel r = Client.panelOf(Client.awaitDialog(title));
				((exc.gx.GCombo) Client.get(r, "fName")).setText(name);
				r.onChange(100, null, null, null);
				r.onChange(102, null, null, null);
			}
			catch (Exception x)
			{
				throw new RuntimeException(x);
			}
		};
	}

	@Test
	public void aGiftAsksForItsRecipientAndKeepsIt() throws Exception
	{
		TccExpense e = form();
		Report4ItemizeTest.fill(e, "GIFT", 30);
		((exc.gx.GTextArea) Client.get(Client.get(e, "opexp"), "fPurpose")).setText("Thank-you gift");
		int before = G.data.getRow("EXP").count();
		assertTrue(enter(e, naming("BP51", "Ann Client")));
		GRow gift = G.data.getRow("EXP").getRow(before);
		assertEquals(1, gift.getRow(TeaGifts.RECIPIENTS).count());
	}

	@Test
	public void aRecipientDeletedFromTheSortedListIsTheOneRemoved() throws Exception
	{
		TccExpense e = form();
		Report4ItemizeTest.fill(e, "GIFT", 30);
		((exc.gx.GTextArea) Client.get(Client.get(e, "opexp"), "fPurpose")).setText("Thank-you gifts");
		int before = G.data.getRow("EXP").count();
		assertTrue(enter(e, () -> {
			try
			{
				GPanel r = Client.panelOf(Client.awaitDialog("BP51"));
				exc.gx.GList l = (exc.gx.GList) Client.get(r, "lst");
				exc.gx.GCombo name = (exc.gx.GCombo) Client.get(r, "fName");
				exc.gx.GTextArea reason = (exc.gx.GTextArea) Client.get(r, "fReason");
				java.awt.EventQueue.invokeAndWait(() -> {
					name.setText("Zed Client");
					reason.setText("Welcome");
					r.onChange(100, null, null, null);
					name.setText("Ann Client");
					reason.setText("Thanks");
					r.onChange(100, null, null, null);
					l.sort(1, true);     // the Reason header clicked: Ann's line comes first
					l.select(0);
					r.onChange(200, new Integer(0), null, l.getObject(0));
					r.onChange(101, null, null, null);     // Delete
				});
				r.onChange(102, null, null, null);
			}
			catch (Exception x)
			{
				throw new RuntimeException(x);
			}
		}));
		GRow recipients = G.data.getRow("EXP").getRow(before).getRow(TeaGifts.RECIPIENTS);
		assertEquals(1, recipients.count());
		assertEquals("Zed Client", recipients.getRow(0).getText(1));
	}

	@Test
	public void mileageIsPricedAtTheCarsRateAndItsCalculationShown() throws Exception
	{
		TccExpense e = form();
		Report4ItemizeTest.fill(e, "MLG", 0);
		TeaExpBase car = (TeaExpBase) Client.get(e, "opexp");
		((exc.gx.GNumber) Client.get(car, "fMiles")).setNumber(120);
		car.onChange(15001, null, null, null);
		assertEquals(60.0, e.drExp.getNumber(3), 0.001);     // 120 miles at 0.50 (TEACARMLG)
		new Thread(() -> car.onChange(600, null, null, null)).start();
		GPanel calc = Client.await("exc.tea.TeaCarCalc");
		calc.close(GPanel.OK);
		((exc.gx.GEntry) Client.get(car, "fFrom")).setText("Office");
		((exc.gx.GEntry) Client.get(car, "fTo")).setText("Client site");
		int before = G.data.getRow("EXP").count();
		assertTrue(enter(e, null));
		assertEquals(60.0, G.data.getRow("EXP").getRow(before).getNumber(3), 0.001);
	}

	@Test
	public void aPerDiemLineIsPricedAtTheTableRateForEachDay() throws Exception
	{
		TccExpense e = form();
		Report4ItemizeTest.fill(e, "PDR", 0);
		TeaExpBase pd = (TeaExpBase) Client.get(e, "opexp");
		double today = exc.com.WCDate.today();
		((exc.gx.GDate) Client.get(pd, "sdate")).setDate(today - 2);
		((exc.gx.GDate) Client.get(pd, "edate")).setDate(today);
		((exc.gx.GEntry) Client.get(pd, "stime")).setText("08");
		((exc.gx.GEntry) Client.get(pd, "etime")).setText("08");
		assertTrue(enter(e, () -> {
			try
			{
				TeaPDExpBLD b = (TeaPDExpBLD) Client.await("exc.tea.TeaPDExpBLD");
				exc.gx.GYesNo brk = (exc.gx.GYesNo) Client.get(b, "fBrk");
				exc.gx.GYesNo lun = (exc.gx.GYesNo) Client.get(b, "fLun");
				java.awt.EventQueue.invokeAndWait(() -> {
					brk.setText(exc.com.GUtil.YESNLS);
					b.onChange(300, null, null, null);     // breakfast given on the first day
					b.onChange(100, null, null, null);
					lun.setText(exc.com.GUtil.YESNLS);
					b.onChange(300, null, null, null);     // then lunch, the day still selected
					b.onChange(100, null, null, null);     // Update again
				});
				b.onChange(101, null, null, null);
			}
			catch (Exception x)
			{
				throw new RuntimeException(x);
			}
		}));
		GRow days = G.data.getRow("EXP").findRows(0, "PDL");
		assertEquals(2, days.count());     // two days at 90 (TEAPD, PDL), less 10 (V10) for breakfast
		assertEquals(65.0, days.getRow(0).getNumber(3), 0.001);     // and 15 (V15) for lunch
		assertEquals(90.0, days.getRow(1).getNumber(3), 0.001);
	}

	@Test
	public void aPerDiemLineTakesItsCodesRateBeforeTheCountrysRate() throws Exception
	{
		TccExpense e = form();
		Report4ItemizeTest.fill(e, "PDD", 0);     // in MA, Boston, which TEAPD has no entry of its own for
		TeaExpBase pd = (TeaExpBase) Client.get(e, "opexp");
		double today = exc.com.WCDate.today();
		((exc.gx.GDate) Client.get(pd, "sdate")).setDate(today - 12);     // days no other line takes
		((exc.gx.GDate) Client.get(pd, "edate")).setDate(today - 11);
		((exc.gx.GEntry) Client.get(pd, "stime")).setText("08");
		((exc.gx.GEntry) Client.get(pd, "etime")).setText("08");
		enter(e, null);     // adds the daily lines, not the per diem line itself
		GRow days = G.data.getRow("EXP").findRows(0, "PDM");
		assertEquals(1, days.count());
		assertEquals(40.0, days.getRow(0).getNumber(3), 0.001);     // PDM's 40 (TEAPD), not the 50 of any per diem in 840
	}
}
