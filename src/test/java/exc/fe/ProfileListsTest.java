package exc.fe;

import static org.junit.Assert.*;

import exc.Client;
import exc.com.GRow;
import exc.gx.GButton;
import exc.gx.GEntry;
import exc.gx.GPanel;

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
		// A real click, so the press saves the typed value before the release acts on Enter.
		ProfilePrepTest.click(loc, (GButton) Client.get(loc, "fEnter"));
		loc.onChange(2002, null, null, null);
		ProfileTest.run(() -> lists.onChange(600, null, null, null));
		Client.awaitDialog("YLH");

		// Part 2 of the profile holds the lists; LOC must hold exactly the one location added,
		// with its name in field 1.
		GRow locations = FeProfile.getPart(ProfileTest.getprof("jdoe"), 2).getRow("LOC");
		assertEquals(1, locations.count());
		assertEquals("Boston", locations.getRow(0).getText(1));
	}
}
