package exc.tea;

import static org.junit.Assert.*;

import exc.Client;
import exc.gx.G;
import exc.gx.GCombo;
import exc.gx.GNumber;
import exc.gx.GPanel;

import java.awt.event.ActionEvent;

import org.junit.Test;

/**
 * A report in three currencies split between two accounts on its Accounts tab
 * (TccAcctPA) is saved to the server and opened again with the same split.
 */
public class Report2SplitTest
{
	/** picks an account the tab's combo offers, types its amount and presses Add */
	static void allocate(GPanel p, String account, double amount) throws Exception
	{
		// Runs on the event thread, as the user's keys would. The amount's change is reported
		// before Add so that Add sees the new amount.
		Report3VatTest.edt(() -> {
			((GCombo) Client.get(p, "fAcct")).setText(account);
			((GNumber) Client.get(p, "fAmt")).setNumber(amount);
			p.onChange(300, null, null, null);     // as the amount's keys report it
			return p.onChange(100, null, null, null);
		});
	}

	@Test
	public void theAccountSplitComesBackWhenTheReportIsOpenedAgain() throws Exception
	{
		TccExpense e = Report3VatTest.expenses();
		assertTrue(Report3VatTest.enter(e, "TAXI", 80, "GBP", "London"));      // 100.00
		assertTrue(Report3VatTest.enter(e, "TAXI", 90, "CAD", "Toronto"));     // 66.67
		assertTrue(Report3VatTest.enter(e, "TAXI", 100, "USD", "Boston"));
		assertTrue(Report3VatTest.enter(e, "TAXI", 80, "USD", "Boston"));
		final TeaStart t = (TeaStart) G.getObject("exc.tea.TeaStart");
		Report2AcctTest.later(() -> t.handleAction(new ActionEvent(t, 0, "ACT")));
		final TeaAccount a = (TeaAccount) Report2AcctTest.awaitPanel(TeaAccount.class);
		Report2AcctTest.type(a, "TRAVEL", "100", "C200");
		Report2AcctTest.type(a, "SALES", "100", "C100");
		a.onChange(102, null, null, null);
		// Waits up to 10 s, in 100 ms steps, for the accounts dialog to close after 102.
		for (int i = 0; i < 100 && Report2AcctTest.dialogOf(TeaAccount.class) != null; i++)
			Thread.sleep(100);

		Report3ReceiptTest.tab("exc.tea.TccAcctPA");
		GPanel p = Client.await("exc.tea.TccAcctPA");
		// 146.67 + 200 = 346.67, the report total (100.00 + 66.67 + 100 + 80), so nothing remains.
		allocate(p, "TRAVEL", 146.67);
		allocate(p, "SALES", 200);
		assertEquals(0.0, ((GNumber) Client.get(p, "fRemain")).getNumber(), 0.001);

		Report2SaveTest.saveAndReopen();
		Report3ReceiptTest.tab("exc.tea.TccAcctPA");
		p = Client.await("exc.tea.TccAcctPA");
		// One allocation row is kept per account.
		assertEquals(2, G.data.getRow("AAL").count());
		assertEquals(0.0, ((GNumber) Client.get(p, "fRemain")).getNumber(), 0.001);
	}
}
