package exc.fe;

import static org.junit.Assert.*;

import exc.Client;
import exc.client.GHost;
import exc.com.GData;
import exc.com.GRow;
import exc.gx.G;
import exc.gx.GPanel;

import java.awt.Dialog;

import org.junit.Test;

/**
 * Logon as another user: "myid targetid" in the user id field. With read rights only, Save in the
 * target's report is refused with the client's error box, and the stored report stays as it was.
 */
public class SessionLogonAsTest
{
	@Test
	public void aPairNotGivenIsRefusedAndAGivenPairWorksAsTheTargetWithTheRightsReturnedAndReadRightsSaveNothing() throws Exception
	{
		// The pair asst hdesk is refused like a wrong password, and no work list opens.
		Thread t = Client.signIn("asst hdesk", "secret");
		Dialog d = Client.awaitDialog("Invalid user id or password");
		Client.close(d);
		t.join(10000);
		assertNull(G.getObject("exc.fe.FeList"));

		// A report of jdoe is saved directly, so there is something to compare against after the
		// refused save.
		GHost h = G.getNewHost();
		assertEquals(0, h.logon("jdoe", "secret"));
		GData form = new GData();
		form.getRow("CLM").setText(3, "Denver visit");
		GRow desc = new GRow();
		desc.setText(0, "Denver visit");
		assertEquals(0, h.sendRequest(GHost.SAVE, "EXP", "", desc, form.getDataBytes(), null));
		// Field 0 of the result is the server's key for the saved report.
		String id = ((GRow) h.getResult()).getText(0);

		FeList list = (FeList) Client.logon("asst jdoe", "secret");
		assertEquals("jdoe", G.data.getRow("USER").getText(3));
		assertTrue(G.hasRights("R"));
		assertFalse(G.hasRights("U"));
		assertNull(Client.get(list, "meNew_"));

		WorkListTest.select(list, id);
		WorkListTest.run(() -> list.onChange(201, null, null, null));
		GPanel start = Client.await("exc.tea.TeaStart");
		WorkListTest.run(() -> start.onChange(705, null, null, null));
		// The save with read rights is refused with this error box.
		Client.close(Client.awaitDialog("ERR"));
		assertEquals(0, h.getWorkData("jdoe", id));
		// The stored bytes must equal those saved first, so the refused save wrote nothing.
		assertArrayEquals(form.getDataBytes(), (byte[]) h.getResult());
	}
}
