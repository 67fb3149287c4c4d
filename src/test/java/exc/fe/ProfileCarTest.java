package exc.fe;

import static org.junit.Assert.*;

import exc.Client;
import exc.client.GHost;
import exc.com.GRow;
import exc.com.GVector;
import exc.gx.G;
import exc.gx.GCombo;
import exc.gx.GList;
import exc.gx.GPanel;
import exc.gx.GXItem;

import java.awt.EventQueue;

import org.junit.Test;

/**
 * My car in the profile: a private car entered on the profile's accounting page
 * (TeaProfile, T_TEACARID) with its starting mileage is saved with the profile, and the mileage
 * goes to the car accumulators (workaccum SET).
 */
public class ProfileCarTest
{
	@Test
	public void aCarsStartingMileageIsKeptAsAnAccumulator() throws Exception
	{
		FeList list = ProfileTest.logon("jdoe", "secret");
		ProfileTest.run(() -> list.onChange(600, null, null, null));
		FeProfile prof = (FeProfile) Client.await("exc.fe.FeProfile");
		EventQueue.invokeAndWait(() -> prof.onChange(1200, null, null, null));
		GPanel page = ((GPanel[]) Client.get(prof, "pans_"))[1];
		GVector acct = (GVector) Client.get(page, "flds_");
		type(page, (GXItem) acct.elementAt(0), "100");
		type(page, (GXItem) acct.elementAt(1), "C200");
		type(page, field(page, "fPhone"), "555-0100");
		type(page, field(page, "fCCar"), GPanel.YES);
		// leaving the question shows the car type
		ProfilePrepTest.click(page, field(page, "fPhone"));
		GCombo type = (GCombo) field(page, "fType");
		ProfilePrepTest.click(page, type);
		// picks the private car from the combo's list
		EventQueue.invokeAndWait(() -> type.controlSetText(type.getChoicesEx().elementAt(1), true));
		type(page, field(page, "fPlate"), "ABC123");
		type(page, field(page, "fMiles"), "1200");
		ProfilePrepTest.click(page, field(page, "fPhone"));
		ProfileTest.run(() -> prof.onChange(602, null, null, null));
		Client.panelOf(Client.awaitDialog("YPH")).onChange(100, null, null, null);

		GHost h = G.getNewHost();
		assertEquals(0, h.logon("jdoe", "secret"));
		assertEquals(0, h.getAccum("jdoe", ""));
		GRow car = ((GRow) h.getResult()).findRow(0, "CAR");
		assertNotNull(car);
		assertEquals("ABC123", car.getText(1));
		assertEquals(1200, car.getNumber(3), 0);
	}

	/**
	 * Several cars (TeaMCars, opened by the car combo's last entry): a car once added can't be
	 * updated with its plate blanked; the panel refuses and the listed car keeps its plate.
	 */
	@Test
	public void aCarsPlateCannotBeBlankedOnUpdate() throws Exception
	{
		// jdoe's work list, left open by the case before, or signed in anew when run alone
		FeList list = G.getObject("exc.fe.FeList") != null ? (FeList) Client.await("exc.fe.FeList") : ProfileTest.logon("jdoe", "secret");
		ProfileTest.run(() -> list.onChange(600, null, null, null));
		FeProfile prof = (FeProfile) Client.await("exc.fe.FeProfile");
		EventQueue.invokeAndWait(() -> prof.onChange(1200, null, null, null));
		GPanel page = ((GPanel[]) Client.get(prof, "pans_"))[1];
		type(page, field(page, "fCCar"), GPanel.YES);
		ProfilePrepTest.click(page, field(page, "fPhone"));
		GCombo several = (GCombo) field(page, "fType");
		ProfilePrepTest.click(page, several);
		// the combo's last entry (Several...) opens the panel of several cars
		GVector choices = several.getChoicesEx();
		EventQueue.invokeLater(() -> several.controlSetText(choices.elementAt(choices.size() - 1), true));
		GPanel cars = Client.await("exc.tea.TeaMCars");
		GCombo type = (GCombo) field(cars, "fType");
		ProfilePrepTest.click(cars, type);
		EventQueue.invokeAndWait(() -> type.controlSetText(type.getChoicesEx().elementAt(1), true));
		type(cars, field(cars, "fPlate"), "XYZ789");
		ProfilePrepTest.click(cars, field(cars, "fAdd"));
		// the car added is the list's last row: selecting it puts the panel in update mode
		GList l = (GList) Client.get(cars, "lst");
		int car = l.count() - 1;
		EventQueue.invokeAndWait(() -> l.select(car));

		type(cars, field(cars, "fPlate"), "");
		ProfilePrepTest.click(cars, field(cars, "fAdd"));
		assertEquals("XYZ789", ((GRow) l.getObject(car)).getText(2));
		assertEquals("XYZ789", ((GRow) Client.get(cars, "cars_")).getRow(car).getText(2));
	}

	static GXItem field(GPanel p, String name) throws Exception
	{
		return (GXItem) Client.get(p, name);
	}

	/** clicks into a field (saving the one left) and types the text */
	static void type(GPanel p, GXItem it, String text) throws Exception
	{
		ProfilePrepTest.click(p, it);
		EventQueue.invokeAndWait(() -> it.setText(text));
	}
}
