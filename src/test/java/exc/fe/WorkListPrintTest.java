/*
 * Signs in as ewhite, retrieves archived forms through FAR and the archive dialog's event 800, and
 * prints EXP0000901 with event 1600. The print sub-panel's event 400 must then bring up the
 * preview dialog titled with the PPV text.
 */
package exc.fe;

import static org.junit.Assert.*;

import exc.Client;
import exc.gx.G;
import exc.gx.GPanel;

import java.awt.Dialog;

import org.junit.Test;

/**
 * Printing from the work list: an archived form (fetched with archget) is previewed on screen.
 */
public class WorkListPrintTest
{
	@Test
	public void anArchivedFormIsPreviewed() throws Exception
	{
		FeList list = (FeList) WorkListTest.logon("ewhite", 'E');
		WorkListTest.list = list;
		WorkListTest.run(() -> WorkListTest.action("FAR"));
		Client.await("exc.fe.FeArq").onChange(800, null, null, null);
		for (int i = 0; i < 50 && Client.get(list, "arqlist_") == null; i++)
			Thread.sleep(100);
		Thread.sleep(500);
		// Tab 0 is the one WorkListTest expects to hold every form, so the archived rows can be
		// selected there.
		list.onChange(450, new Integer(0), null, null);
		WorkListTest.select(list, "EXP0000901");
		WorkListTest.run(() -> list.onChange(1600, null, null, null));
		Dialog d = WorkListTest.awaitPanel(exc.tea.TccSubP.class);
		assertEquals("EXP0000901", G.data.getRow("CLM").getText(0));
		GPanel subp = Client.panelOf(d);
		WorkListTest.run(() -> subp.onChange(400, null, null, null));
		assertEquals(G.gs_("PPV"), Client.awaitDialog("PPV").getTitle());
	}
}
