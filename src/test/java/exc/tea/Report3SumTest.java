package exc.tea;

import static org.junit.Assert.*;

import exc.Client;
import exc.gx.G;
import exc.gx.GNumber;
import exc.gx.GPanel;
import exc.gx.GText;

import org.junit.Test;

/**
 * The review tab's summary (TeaSum) totals a cash and a card line (the card picked in the
 * form's payment list, with the vendor typed); its Adjust button (CARDUPD=Y) opens
 * TccAdjust, and paying more of the report to the card lowers the amount due.
 */
public class Report3SumTest
{
	/** @return the value the summary shows on the line of the label */
	static String shown(TeaSum s, String label) throws Exception
	{
		// Labels and values are parallel arrays: a value sits at its label's index.
		GText[] l = (GText[]) Client.get(s, "tlabels_"), v = (GText[]) Client.get(s, "tvalues_");
		for (int i = 0; i < l.length; i++)
			if (l[i].getText().equals(label))
				return v[i].getText();
		// Returns null when no line carries the label.
		return null;
	}

	@Test
	public void theSummaryTotalsTheLinesAndACardAdjustmentLowersTheAmountDue() throws Exception
	{
		final TccExpense e = Report3VatTest.expenses();
		assertTrue(Report3VatTest.enter(e, "TAXI", 100, "USD", "Boston"));
		Report3VatTest.fill(e, "TAXI", 50, "USD", "Boston");
		assertTrue(Report3VatTest.edt(() -> {
			// Index 1 is the card. Index 0 is cash.
			String card = e.fPay.getChoices()[1];     // as the payment list offers it: Cash, Corporate card
			e.fPay.setText(card);
			e.onChange(10030, card, "", null);
			e.fVen.setText("City Cabs");     // the taxi's vendor field, typed
			e.onChange(10040, "City Cabs", "", null);
			// Enters the line only if the vendor field is visible, so a hidden vendor fails the
			// assertion.
			return e.fVen.isVisible() && e.onChange(11000, null, null, null);
		}));
		// Row 1 is the second line, the one paid by card.
		assertEquals("City Cabs", G.data.getRow("EXP").getRow(1).getText(22));

		Report3ReceiptTest.tab("exc.tea.TccSub");
		final TeaSum s = (TeaSum) Client.await("exc.tea.TeaSum");
		assertEquals("150.00", shown(s, "EA01"));      // report total
		assertEquals("50.00", shown(s, "EA04"));       // paid to the card
		// 150 - 50 = 100.
		assertEquals("100.00", shown(s, "DU2"));       // due to the employee

		// On its own thread because the adjust dialog is modal. It is joined after 800.
		Thread adj = Report2AcctTest.later(() -> s.onChange(100, null, null, null));
		final TccAdjust a = (TccAdjust) Report2AcctTest.awaitPanel(TccAdjust.class);
		Report3VatTest.edt(() -> {
			((GNumber) Client.get(a, "fAmt")).setNumber(80);
			return a.onChange(800, null, null, null);
		});
		adj.join(10000);
		assertEquals("80.00", shown(s, "EA04"));
		// 150 - 80 = 70.
		assertEquals("70.00", shown(s, "DU2"));
	}
}
