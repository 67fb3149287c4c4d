package exc.tea;

import static org.junit.Assert.*;

import exc.Client;
import exc.com.GRow;
import exc.gx.G;
import exc.gx.GList;
import exc.gx.GPanel;
import exc.gx.GTabs;
import exc.gx.GYesNo;

import org.junit.Test;

/**
 * J43: the Receipts tab (TccRec) lists the lines that need a receipt; a receipt marked missing
 * there, with its reason, is kept on the line, and the line loses the VAT it could claim.
 */
public class Report3ReceiptTest
{
	/**
	 * shows the report window's tab whose panel is of the class, as a click on it does; a report
	 * left foreign without the international question asks (NFC) whether to clear it: yes
	 */
	static GPanel tab(final String panel) throws Exception
	{
		final TeaStart t = (TeaStart) G.getObject("exc.tea.TeaStart");
		final GTabs tabs = (GTabs) Client.get(t, "theTabs_");
		final Object[][] secso = (Object[][]) Client.get(t, "secso_");
		for (int i = 0; i < tabs.count(); i++)
			if (secso[((Integer) tabs.getObject(i)).intValue()][0].getClass().getName().equals(panel))
			{
				final int n = i;
				java.awt.EventQueue.invokeLater(() -> {
					tabs.setEnabled(n, true);
					tabs.setTab(n, true);
				});
			}
		for (int i = 0; i < 300; i++, Thread.sleep(100))
		{
			GPanel p = G.getObject(panel);
			if (p != null && p.getPanel() != null && p.getPanel().isShowing())
				return p;
			java.awt.Dialog d = Report2AcctTest.dialogOf(null);
			if (d != null && Client.message(d).contains("NFC"))
				Client.panelOf(d).close(GPanel.YES);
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
		assertEquals(10.0, line.getNumber(85), 0.001);

		final TccRec r = (TccRec) tab("exc.tea.TccRec");
		final GList l = (GList) Client.get(r, "lst");
		assertEquals(1, l.count());
		Report3VatTest.edt(() -> {
			r.onChange(200, l, null, l.getObject(0));
			((GYesNo) Client.get(r, "fRec")).setText(GPanel.NO);
			r.onChange(400, null, null, null);
			((exc.gx.GEntry) Client.get(r, "fRecWhy")).setText("Lost in the cab");
			return r.onChange(100, null, null, null);
		});
		assertEquals(GPanel.NO, line.getText(17));
		assertEquals("Lost in the cab", line.getText(41));
		assertEquals(0.0, line.getNumber(85), 0.001);
	}
}
