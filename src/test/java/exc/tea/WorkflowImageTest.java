package exc.tea;

import static exc.tea.WorkflowTest.*;
import static org.junit.Assert.*;

import exc.Client;
import exc.com.GRow;
import exc.fe.FeList;
import exc.gx.GPanel;

import java.awt.event.ActionEvent;

import org.junit.Test;

/**
 * The approver asks for the receipt images of a report (Edit, REC); the stand-in issues a key
 * (imageauth), and the client hands the fax servlet's URL to the system's browser, which this
 * machine lacks: after its fallback commands the client says so in its error box.
 */
public class WorkflowImageTest
{
	@Test
	public void theReceiptImagesAreAuthorisedAndHandedToTheBrowser() throws Exception
	{
		FeList list = logon("mgray", 'E');
		GPanel start = open(list, "EXP0000106");
		// REC opens the error box, a modal dialog, so it runs in a thread of its own.
		run(() -> start.handleAction(new ActionEvent(start, 0, "REC")));
		String m = Client.message(Client.awaitDialog("RRE"));
		assertTrue(m, m.contains("UWB"));
		GRow keys = new standin.Store(new java.io.File("stubs/data"), Client.work).kept("imageauth");
		// Exactly one key is issued, for this report and for the user in upper case.
		assertEquals(1, keys.count());
		assertEquals("EXP0000106", keys.getRow(0).getText(1));
		assertEquals("MGRAY", keys.getRow(0).getText(2));
	}
}
