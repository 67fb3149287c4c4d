package exc.tea;

import static org.junit.Assert.*;

import exc.Client;
import exc.com.GRow;
import exc.fe.FeList;
import exc.gx.G;
import exc.gx.GList;
import exc.gx.GPanel;

import java.awt.Dialog;
import java.awt.event.ActionEvent;

import org.junit.Test;

/**
 * File > S2L saves the report to a local draft drfN, which stands in the work list
 * and, once the window is closed, reopens from the list with the same line.
 */
public class Report3DraftTest
{
	/**
	 * answers the dialog whose message holds the text; a report left foreign without the
	 * international question asks (NFC) whether to clear it first: yes
	 */
	static void answer(String part, String ans) throws Exception
	{
		// Polls up to 300 times at 100 ms (about 30 s), then fails.
		for (int i = 0; i < 300; i++, Thread.sleep(100))
		{
			Dialog d = Report2AcctTest.dialogOf(null);
			// With no dialog the message is "", so neither branch matches and polling goes on.
			String m = d == null ? "" : Client.message(d);
			// NFC is answered without returning, because the awaited dialog comes after it.
			if (m.contains("NFC"))
				Client.panelOf(d).close(GPanel.YES);
			else if (m.contains(part))
			{
				Client.panelOf(d).close(ans);
				return;
			}
		}
		fail("no dialog with " + part);
	}

	@Test
	public void aReportSavedLocallyReopensFromItsDraft() throws Exception
	{
		TccExpense e = Report3VatTest.expenses();
		assertTrue(Report3VatTest.enter(e, "TAXI", 42.5, "USD", "Boston"));
		final TeaStart t = (TeaStart) G.getObject("exc.tea.TeaStart");
		Report2AcctTest.later(() -> t.handleAction(new ActionEvent(t, 0, "S2L")));
		answer("SFC", GPanel.YES);
		Client.panelOf(Client.awaitDialog("TYL")).close(GPanel.OK);     // saved on this computer
		Thread.sleep(500);      // the save ends 300 ms after the box

		String id = G.data.getRow("CLM").getText(0);
		// A local save names the report drfN and writes a file of that name.
		assertTrue(id, id.startsWith("drf"));
		assertTrue(new java.io.File(id).exists());

		Report2AcctTest.later(() -> t.handleAction(new ActionEvent(t, 0, "CLO")));
		answer("SC1", GPanel.NO);        // the save question on closing: no
		for (int i = 0; i < 100 && t.getPanel().isShowing(); i++)
			Thread.sleep(100);
		// Clears the data in memory so the reopened line can only come from the draft.
		G.data.clear();

		final GPanel fl = G.getObject("exc.fe.FeList");
		final GList l = (GList) Client.get(fl, "lst1");
		int row = -1;
		for (int i = 0; i < l.count(); i++)
			if (((GRow) l.getObject(i)).getText(FeList.L_FORMID).equals(id))
				row = i;
		assertTrue(row >= 0);
		l.select(row);
		// Runs on another thread so the test can wait for the report window.
		Report2AcctTest.later(() -> fl.onChange(201, null, null, null));
		Client.await("exc.tea.TeaStart");
		assertEquals(id, G.data.getRow("CLM").getText(0));
		assertEquals(1, G.data.getRow("EXP").count());
		assertEquals(42.5, G.data.getRow("EXP").getRow(0).getNumber(4), 0.001);
	}
}
