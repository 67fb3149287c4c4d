package exc.tea;

import static org.junit.Assert.*;

import exc.com.GRow;
import exc.gx.G;
import exc.gx.GCalc;
import exc.gx.GPanel;

import org.junit.Test;

/**
 * The calculator button of an amount field (the VAT of a UK taxi fare, GNumCalc) pops GCalc;
 * the sum typed there goes into the field, and the line keeps it as VAT changed by hand.
 */
public class Report3CalcTest
{
	@Test
	public void theCalculatorsResultGoesIntoTheVatField() throws Exception
	{
		final TccExpense e = Report3VatTest.expenses();
		Report3VatTest.fill(e, "TAXI", 60, "GBP", "London");
		// 60 - 60 / 1.2 = 10.
		assertEquals(10.0, e.fVat.getNumber(), 0.001);
		Report3VatTest.edt(() -> {
			e.setCursor(e.fVat);      // the click on its button puts the cursor in the field
			return null;
		});
		// Runs on a thread of its own, joined once Enter is pressed, so the result is in the field
		// before it is read.
		Thread calc = Report2AcctTest.later(() -> e.fVat.post());
		final GPanel c = Report2AcctTest.awaitPanel(GCalc.class);
		Report3VatTest.edt(() -> {
			// 4 + 4.5 = 8.5.
			for (String k : new String[] {"4", "+", "4", ".", "5", "="})
				c.onChange(100, k, null, null);
			exc.com.GVector b = (exc.com.GVector) exc.Client.get(c, "buts_");
			return c.onChange(101, null, null, b.elementAt(19));      // its Enter button
		});
		calc.join(10000);
		assertEquals(8.5, e.fVat.getNumber(), 0.001);
		assertTrue(Report3VatTest.edt(() -> e.onChange(11000, null, null, null)));
		GRow line = G.data.getRow("EXP").getRow(0);
		assertEquals(8.5, line.getNumber(85), 0.001);
		// Column 118 holds "Y" once the VAT was changed by hand.
		assertEquals("Y", line.getText(118));
	}
}
