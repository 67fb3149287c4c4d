package exc.tea;

import static org.junit.Assert.*;

import exc.Client;
import exc.com.GRow;
import exc.gx.G;
import exc.gx.GNumber;
import exc.gx.GPanel;

import java.awt.EventQueue;

import org.junit.Test;

/**
 * The company car: for an employee whose profile says company car: yes (ccar), the General
 * tab asks the CAR question; ticked, its tab (TeaCar) takes the odometer readings, splits the
 * distance into business and personal use (report row CCR), and leaving the tab keeps the end
 * reading as the next start (ODOMETER).
 */
public class Report5CarTest
{
	/** types a number into a field of the panel, as the field reports its change (message msg) */
	static void type(GPanel p, String field, double n, int msg) throws Exception
	{
		// Setting the number and sending the change run together on the event queue. The lambda is
		// a Runnable, so checked exceptions are wrapped; invokeAndWait rethrows them as
		// InvocationTargetException.
		EventQueue.invokeAndWait(() -> {
			try
			{
				((GNumber) Client.get(p, field)).setNumber(n);
				p.onChange(msg, null, null, null);
			}
			catch (Exception e)
			{
				throw new RuntimeException(e);
			}
		});
	}

	@Test
	public void theCompanyCarQuestionTakesTheOdometerReadings() throws Exception
	{
		GPanel name = Report1NameTest.newReport("ccar");
		((exc.gx.GEntry) Client.get(name, "fName")).setText("Plant visit");
		((exc.gx.GEntry) Client.get(name, "fPurpose")).setText("Supplier audit");
		name.onChange(800, null, null, null);
		TccGeneral g = (TccGeneral) Client.await("exc.tea.TccGeneral");
		EventQueue.invokeAndWait(() -> {
			try
			{
				// The answer is given on the event queue, where the tab for the car is added.
				assertTrue(Report4GeneralTest.answer(g, "GENCAR", true));
			}
			catch (Exception e)
			{
				throw new RuntimeException(e);
			}
		});
		// Only with GENCAR ticked does the car tab show.
		assertTrue(TccBase.genOn("GENCAR"));
		GPanel car = Client.await("exc.tea.TeaCar");
		// Each field reports its own message: 100 for the readings, 200 for business and 300 for
		// personal.
		type(car, "fStart", 12000, 100);
		type(car, "fEnd", 12150, 100);
		type(car, "fPersonal", 30, 300);
		GPanel start = G.getObject("exc.tea.TeaStart");
		EventQueue.invokeAndWait(() -> start.onChange(200, null, null, null));     // on to Expenses
		Client.await("exc.tea.TccExpense");
		GRow ccr = G.data.getRow("CCR");
		// The distance is 12150 - 12000 = 150; business is 150 - 30 personal = 120.
		assertEquals(150, ccr.getNumber(6), 0);
		assertEquals(120, ccr.getNumber(7), 0);
		assertEquals(30, ccr.getNumber(8), 0);
		// The end reading is kept as text, to serve as the next report's start.
		assertEquals("12150", G.vars.getText("ODOMETER"));

		// back on the tab, the end reading is corrected to a tenth and all of it is business
		EventQueue.invokeAndWait(() -> start.onChange(100, null, null, null));     // Back
		Client.await("exc.tea.TeaCar");
		// The corrected distance is 12150.3 - 12000 = 150.3. With all of it business, personal
		// becomes 0.
		type(car, "fEnd", 12150.3, 100);
		type(car, "fBusiness", 150.3, 200);
		EventQueue.invokeAndWait(() -> start.onChange(200, null, null, null));     // Next
		Client.await("exc.tea.TccExpense");     // the split sums to the distance: not refused (TMM)
		assertEquals(150.3, ccr.getNumber(7), 0.001);
		assertEquals(0, ccr.getNumber(8), 0);
	}
}
