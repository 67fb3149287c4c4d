package exc.tea;

import static org.junit.Assert.*;

import exc.Client;
import exc.com.GRow;
import exc.com.WCDate;
import exc.gx.G;
import exc.gx.GExr;
import exc.gx.GPanel;

import java.awt.EventQueue;
import java.util.concurrent.Callable;

import org.junit.Test;

/**
 * A taxi fare in the UK gets the VAT its rate (20%, in the amount) implies; in Canada
 * it gets two taxes (GST 5% and PST 7% on the net amount), which the tax panel TccMultTax lists.
 * Also the helpers the other Report3 tests share.
 */
public class Report3VatTest
{
	/** runs a step on the event thread, as a click would (a panel shown from another thread can deadlock AWT) */
	static <T> T edt(Callable<T> c) throws Exception
	{
		// One-slot arrays carry the result and the exception out of the lambda, which cannot
		// assign locals.
		Object[] out = new Object[1];
		Exception[] err = new Exception[1];
		EventQueue.invokeAndWait(() -> {
			try
			{
				out[0] = c.call();
			}
			catch (Exception e)
			{
				// A checked or runtime exception is rethrown on the calling thread below. An Error
				// still reaches the caller wrapped by invokeAndWait.
				err[0] = e;
			}
		});
		if (err[0] != null)
			throw err[0];
		@SuppressWarnings("unchecked") T t = (T) out[0];
		return t;
	}

	/** a new named report of jdoe, on its Expenses tab; @return the expense entry form */
	static TccExpense expenses() throws Exception
	{
		final TeaStart t = Report2AcctTest.newReport();
		edt(() -> t.onChange(200, null, null, null));     // Next: General > Expenses
		return (TccExpense) Client.await("exc.tea.TccExpense");
	}

	/** fills a line of the form as its fields report their changes, and enters it */
	static boolean enter(final TccExpense e, final String code, final double amount, final String currency, final String city) throws Exception
	{
		fill(e, code, amount, currency, city);
		return edt(() -> e.onChange(11000, null, null, null));
	}

	/** fills a line of the form as its fields report their changes */
	static void fill(final TccExpense e, final String code, final double amount, final String currency, final String city) throws Exception
	{
		edt(() -> {
			// The code must be a key of TccBase.exp; an unknown one gives null and fails on the
			// next line.
			TccExp t = TccBase.exp.get(code);
			e.fExp.setText(t.text_);
			e.onChange(10000, t.text_, "", t);
			double day = WCDate.today();
			e.fDate.setDate(day);
			// Each field is set and then reported with its new and old value, since the form
			// reacts only to onChange.
			e.onChange(10010, new Double(day), new Double(0), null);
			GExr x = (GExr) G.exr.get(currency);
			e.fCtry.setText(x.getText());
			// The currency's exchange entry sets the country, which decides the tax rules.
			e.onChange(10080, x.getText(), null, x);
			e.fCity.setText(city);
			e.onChange(10050, city, "", null);      // as the city combo reports a city picked (or typed and Enter)
			e.fAmt.setNumber(amount);
			e.onChange(10020, new Double(amount), new Double(0), e.fAmt);
			e.fPurpose.setText("To the client");
			e.fRec.setText(GPanel.YES);       // the receipt is there
			e.onChange(10060, GPanel.YES, "", null);
			// The VAT-receipt question shows only where VAT is claimed, so it is answered only
			// then.
			if (e.fVatRec.isVisible())
			{
				e.fVatRec.setText(GPanel.YES);  // and it is a VAT receipt
				e.onChange(10061, GPanel.YES, "", null);
			}
			return null;
		});
	}

	@Test
	public void aTaxiInATaxedCountryGetsTheVatItsRateImplies() throws Exception
	{
		TccExpense e = expenses();
		assertTrue(enter(e, "TAXI", 60, "GBP", "London"));
		fill(e, "TAXI", 100, "CAD", "Toronto");
		// The tax panel is modal, so the link runs on its own thread, joined after 100 closes the
		// panel.
		Thread pop = Report2AcctTest.later(() -> e.onChange(703, null, null, null));    // the taxes link
		GPanel tax = Report2AcctTest.awaitPanel(TccMultTax.class);
		exc.gx.GNumber[] f = (exc.gx.GNumber[]) Client.get(tax, "fVat_");
		assertEquals(2, f.length);
		assertEquals(5.0, f[0].getNumber(), 0.001);         // GST 5 % of 100
		assertEquals(7.0, f[1].getNumber(), 0.001);         // PST 7 %
		tax.onChange(100, null, null, null);
		pop.join(10000);
		assertTrue(edt(() -> e.onChange(11000, null, null, null)));

		GRow exp = G.data.getRow("EXP");
		assertEquals(2, exp.count());
		GRow uk = exp.getRow(0), ca = exp.getRow(1);
		assertEquals("826", uk.getText(32));
		assertEquals(10.0, uk.getNumber(85), 0.001);          // 60 - 60 / 1.2
		// 5 + 7 = 12, the two Canadian taxes together.
		assertEquals(12.0, ca.getNumber(85), 0.001);
	}
}
