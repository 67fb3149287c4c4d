package exc.fe;

import static org.junit.Assert.*;

import exc.Client;
import exc.client.GHost;
import exc.com.GRow;
import exc.gx.G;
import exc.gx.GButton;
import exc.gx.GEntry;
import exc.gx.GList;
import exc.gx.GPanel;

import java.awt.EventQueue;
import java.awt.event.ActionEvent;

import org.junit.Test;

/**
 * Editing my smart lists: a location added in the list's editor (LIST.71, FeSLBase) is saved
 * with the profile and comes back from getprof.
 */
public class ProfileListsTest
{
	@Test
	public void aLocationAddedToTheSmartListComesBackWithTheProfile() throws Exception
	{
		FeList list = ProfileTest.logon("jdoe", "secret");
		ProfileTest.run(() -> list.handleAction(new ActionEvent(list, 0, "LSS")));
		GPanel lists = Client.panelOf(Client.awaitDialog("ELT"));
		ProfileTest.run(() -> lists.onChange(500, null, null, null));
		GPanel loc = Client.panelOf(Client.awaitDialog("EDT Locations"));
		((GEntry) Client.get(loc, "fValue")).setText("Boston");
		ProfilePrepTest.click(loc, (GButton) Client.get(loc, "fEnter"));
		loc.onChange(2002, null, null, null);
		ProfileTest.run(() -> lists.onChange(600, null, null, null));
		Client.awaitDialog("YLH");

		GRow locations = FeProfile.getPart(ProfileTest.getprof("jdoe"), 2).getRow("LOC");
		assertEquals(1, locations.count());
		assertEquals("Boston", locations.getRow(0).getText(1));
	}

	/**
	 * Editing a location listed after one with no text (such rows are not listed): Edit opens the
	 * editor on the location chosen, not on the row before it.
	 */
	@Test
	public void editOpensTheChosenLocationPastABlankOne() throws Exception
	{
		Client.start();
		GHost h = G.getNewHost();
		assertEquals(0, h.logon("jdoe", "secret"));
		assertEquals(0, h.getProfile("jdoe"));
		GRow profile = (GRow) h.getResult();
		GRow locations = FeProfile.getPart(profile, 2).getRow("LOC");
		locations.deleteAll();
		// a row with its date and no text, then a named one
		locations.getRow(0).setDate(0, G.today());
		locations.getRow(1).setDate(0, G.today());
		locations.getRow(1).setText(1, "Denver");
		assertEquals(0, h.saveProfile("jdoe", profile));
		// the profile is read at the logon: a work list left open by the case before is closed
		GPanel open = G.getObject("exc.fe.FeList");
		if (open != null)
			G.getFrame(open.getPanel()).dispose();

		FeList list = ProfileTest.logon("jdoe", "secret");
		ProfileTest.run(() -> list.handleAction(new ActionEvent(list, 0, "LSS")));
		GPanel lists = Client.panelOf(Client.awaitDialog("ELT"));
		GList names = (GList) Client.get(lists, "lst1");
		EventQueue.invokeAndWait(() -> names.select(names.find("Locations")));
		GList rows = (GList) Client.get(lists, "lst2");
		EventQueue.invokeAndWait(() -> rows.select(rows.find("Denver")));
		ProfileTest.run(() -> lists.onChange(501, null, null, null));
		GPanel loc = Client.panelOf(Client.awaitDialog("EDT Locations"));
		assertEquals("Denver", ((GEntry) Client.get(loc, "fValue")).getText());
	}
}
