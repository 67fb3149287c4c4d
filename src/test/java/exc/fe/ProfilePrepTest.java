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
import exc.gx.GXItem;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;

import org.junit.Test;

/**
 * Who may prepare for me: a person looked up on the Preparers tab and added with a click on
 * ADD is saved when the options close, and then finds me among those he prepares for.
 */
public class ProfilePrepTest
{
	@Test
	public void aPreparerAddedWithAClickThenPreparesForMe() throws Exception
	{
		FeList list = ProfileTest.logon("jdoe", "secret");
		ProfileTest.run(() -> list.handleAction(new ActionEvent(list, 0, "OPT")));
		GPanel pref = Client.await("exc.fe.FePref");
		GPanel p2 = G.getObject("exc.fe.FePref2");
		EventQueue.invokeAndWait(() -> pref.onChange(200, null, null, new Object[] {p2, ""}));
		((GEntry) Client.get(p2, "fAppLast")).setText("Smith");
		ProfileTest.run(() -> p2.onChange(500, null, null, null));
		// The search opens a box, which is answered here so the search can finish.
		Client.panelOf(Client.awaitDialog("SP1")).onChange(100, null, null, null);
		GList l = (GList) Client.get(p2, "lst2");
		// This polls up to five seconds for ADD to be enabled and falls through silently if it
		// never is.
		for (int i = 0; i < 50 && !((GButton) Client.get(p2, "fAdd")).isEnabled(); i++)
			Thread.sleep(100);

		// A real press and release, not onChange, so the entry left is saved as a user's click
		// would save it.
		click(p2, (GButton) Client.get(p2, "fAdd"));
		// After the add, the list holds two rows.
		assertEquals(2, l.count());

		// Closing the options saves the preparers; it runs on its own thread because a modal box
		// follows.
		ProfileTest.run(() -> pref.onChange(400, null, null, null));
		Client.awaitDialog("YOH");
		GHost h = G.getNewHost();
		assertEquals(0, h.logon("msmith", "secret"));
		assertEquals(0, h.getPrep(""));
		// Row 1 of getPrep's result lists whom msmith prepares for, and jdoe must be in its first
		// row.
		GRow mine = ((GRow) h.getResult()).getRow(1);
		assertEquals("jdoe", mine.getRow(0).getText(FePref2.EMPID));
	}

	/**
	 * A quick click on an item of a panel: press and release come one after the other, before any
	 * other event; the press moves the focus (saving the entry left), the release sends the message.
	 */
	static void click(GPanel p, GXItem it) throws Exception
	{
		Component c = p.getPanel();
		// Both events are dispatched inside one event-thread task with the same time, so no other
		// event can come between the press and the release.
		EventQueue.invokeAndWait(() -> {
			long t = System.currentTimeMillis();
			// Each event hits the panel's component 5 pixels right of and below the item's x and
			// y.
			for (int id : new int[] {MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED})
				c.dispatchEvent(new MouseEvent(c, id, t, InputEvent.BUTTON1_DOWN_MASK, it.x + 5, it.y + 5, 1, false, MouseEvent.BUTTON1));
		});
	}
}
