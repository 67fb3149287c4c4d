package exc.tea;

import static org.junit.Assert.*;

import exc.Client;
import exc.com.GRow;
import exc.gx.G;
import exc.gx.GPanel;

import org.junit.Test;

/**
 * Advance lines under the advance monitor (ADVMON): a cash advance drawn on the card
 * (TeaAdvance), and a posted advance picked as the payment of a line that clears it
 * (TeaAdvClear) or credits it (TeaAdvCredit).
 */
public class Report5AdvanceTest
{
	/** picks the advance as the line's payment, as the payment list reports it */
	static void pay(TccExpense e, String key)
	{
		// The loop stops at the first choice whose object is the key; a key not among the choices
		// leaves i at c.length, and c[i] then throws.
		String[] c = e.fPay.getChoices();
		int i = 0;
		while (i < c.length && !key.equals(e.fPay.getObject(i)))
			i++;
		// The text before the change is kept so that onChange gets both the new and the old
		// payment, as the list reports it.
		String old = e.fPay.getText();
		e.fPay.setText(c[i]);
		// Message 10030 is the payment field's change.
		e.onChange(10030, c[i], old, null);
	}

	/** @return the advance of the key in the report's advances */
	static GRow advance(String key)
	{
		return G.data.getRow("ADVMOD").findRow(TccAdvMon.ADV_KEY, key);
	}

	@Test
	public void aCashAdvanceDrawnOnTheCardBecomesAnAdvance() throws Exception
	{
		TccCard card = Report4CardTest.cardTab(Report5TypesTest.form());
		TccExpense form = Report5TypesTest.pick(card, "ADVMOD");
		assertTrue(Client.get(form, "opexp") instanceof TeaAdvance);
		form.fPurpose.setText("Taxis in Chicago");
		Report4TypesTest.enter(form, Report4CardTest.explaining("Taxis"));     // Apply; over the policy limit
		GRow adv = G.data.getRow("ADVMOD").findRow(TccAdvMon.ADV_CODE, "CADV");
		// The cash advance drawn on the card is posted with all 200 still remaining.
		assertEquals(200.0, adv.getNumber(TccAdvMon.ADV_AMTREMAIN), 0.001);
		GPanel start = G.getObject("exc.tea.TeaStart");
		// Back to the Expenses tab, run on the event queue, so that the next case finds the
		// expense form showing.
		java.awt.EventQueue.invokeAndWait(() -> start.onChange(100, null, null, null));
		Client.await("exc.tea.TccExpense");
	}

	@Test
	public void anAdvancePickedAsPaymentIsClearedInFull() throws Exception
	{
		TccExpense e = Report5TypesTest.form();
		Report4ItemizeTest.fill(e, "ADVCLR", 0);
		pay(e, "ADV0501");
		assertEquals(300.0, e.fAmt.getNumber(), 0.001);     // what remains of it
		assertTrue(Report4TypesTest.enter(e, Report4CardTest.explaining("Advance returned")));     // over RULE.1's limit
		assertEquals(0.0, advance("ADV0501").getNumber(TccAdvMon.ADV_AMTREMAIN), 0.001);
	}

	@Test
	public void anAdvancePickedAsPaymentIsCredited() throws Exception
	{
		TccExpense e = Report5TypesTest.form();
		Report4ItemizeTest.fill(e, "ADVCR", -50);
		pay(e, "ADV0502");
		assertTrue(Report4TypesTest.enter(e, null));
		GRow exp = G.data.getRow("EXP");
		// Column 74 of the line just entered, the last EXP row, holds the key of the advance it
		// credits.
		assertEquals("ADV0502", exp.getRow(exp.count() - 1).getText(74));
		// After the credit, ADV0502 has 100 remaining.
		assertEquals(100.0, advance("ADV0502").getNumber(TccAdvMon.ADV_AMTREMAIN), 0.001);
	}
}
