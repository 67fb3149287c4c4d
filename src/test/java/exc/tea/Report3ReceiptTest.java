package exc.tea;

import static org.junit.Assert.*;

import exc.Client;
import exc.com.GRow;
import exc.gx.G;
import exc.gx.GList;
import exc.gx.GPanel;
import exc.gx.GMessage;
import exc.gx.GYesNo;

import java.awt.Dialog;
import java.awt.EventQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * The Receipts tab (TccRec) lists the lines that need a receipt; a receipt marked missing
 * there, with its reason, is kept on the line, and the line loses the VAT it could claim.
 */
public class Report3ReceiptTest
{
	/**
	 * goes on with Next (msg 200, on the event thread as its button sends it), as the user does,
	 * until the report window shows a panel of the class; a report left foreign without the
	 * international question asks (NFC) whether to clear it: yes. Fails when Next stops at
	 * another message.
	 */
	static GPanel tab(final String panel) throws Exception
	{
		final GPanel start = Client.await("exc.tea.TeaStart");
		// Takes at most 10 Next steps before failing.
		for (int i = 0; i < 10; i++)
		{
			GPanel p = G.getObject(panel);
			// A panel that is built but not showing does not count.
			if (p != null && p.getPanel() != null && p.getPanel().isShowing())
				return p;
			// The latch counts down only when Next returns; a modal dialog keeps it open.
			CountDownLatch done = new CountDownLatch(1);
			EventQueue.invokeLater(() -> {
				start.onChange(200, null, null, null);
				done.countDown();
			});
			// Waits up to 10 s. NFC questions are answered meanwhile; any other dialog is left
			// showing.
			for (int n = 0; n < 100 && !done.await(100, TimeUnit.MILLISECONDS); n++)
			{
				Dialog d = Report2AcctTest.dialogOf(null);
				if (d != null && Client.panelOf(d) instanceof GMessage && Client.message(d).contains("NFC"))
					Client.panelOf(d).close(GPanel.YES);
			}
			Dialog d = Report2AcctTest.dialogOf(null);
			// A non-zero count means Next is held by a dialog, and its title goes into the
			// failure.
			assertEquals("Next is stopped " + (d == null ? "" : d.getTitle()), 0, done.getCount());
		}
		fail(panel + " did not show");
		return null;
	}

	@Test
	public void aReceiptMarkedMissingKeepsItsReasonAndDropsTheVat() throws Exception
	{
		TccExpense e = Report3VatTest.expenses();
		assertTrue(Report3VatTest.enter(e, "TAXI", 60, "GBP", "London"));
		GRow line = G.data.getRow("EXP").getRow(0);
		// 10 = 60 - 60 / 1.2, claimable while the receipt is there.
		assertEquals(10.0, line.getNumber(85), 0.001);

		final TccRec r = (TccRec) tab("exc.tea.TccRec");
		final GList l = (GList) Client.get(r, "lst");
		assertEquals(1, l.count());
		Report3VatTest.edt(() -> {
			// Selects the only line, as a click on it does.
			r.onChange(200, l, null, l.getObject(0));
			((GYesNo) Client.get(r, "fRec")).setText(GPanel.NO);
			r.onChange(400, null, null, null);
			((exc.gx.GEntry) Client.get(r, "fRecWhy")).setText("Lost in the cab");
			return r.onChange(100, null, null, null);
		});
		assertEquals(GPanel.NO, line.getText(17));
		assertEquals("Lost in the cab", line.getText(41));
		// Without a receipt the line claims no VAT.
		assertEquals(0.0, line.getNumber(85), 0.001);
	}
}
