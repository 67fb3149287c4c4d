package exc.tea;

import static exc.tea.WorkflowTest.*;
import static org.junit.Assert.*;

import exc.Client;
import exc.client.GHost;
import exc.client.WCVector;
import exc.com.GRow;
import exc.gx.G;
import exc.gx.GPanel;

import org.junit.Test;

/**
 * The card error: ewhite applies her card transaction VIS0001 (prefill.tbl) to a new report,
 * but an earlier report already holds it; the submit comes back with 3511 and TccCardErr lists the
 * transaction with the stand-in's reason.
 */
public class WorkflowCardTest
{
	@Test
	public void aCardTransactionAppliedTwiceStopsTheSubmit() throws Exception
	{
		// as Report4CardTest: a line first, then the Card tab
		TccCard card = Report4CardTest.cardTab(Report1LinesTest.expenses("ewhite"));
		GPanel start = G.getObject("exc.tea.TeaStart");
		assertTrue(Report4CardTest.apply(card));     // both transactions
		java.awt.EventQueue.invokeAndWait(() -> start.onChange(100, null, null, null));
		Client.await("exc.tea.TccExpense");
		// Column 15 of an EXP line holds the card transaction applied to it.
		assertNotNull(G.data.getRow("EXP").findRow(15, "VIS0001"));

		// meanwhile an earlier report of hers is submitted with VIS0001
		GHost h = G.getNewHost();
		assertEquals(0, h.logon("ewhite", "secret"));
		GRow earlier = new GRow();
		earlier.setArray(0, new String[] {"VIS0001"});
		assertEquals(0, h.sendRequest(0, "EXP", "", new GRow(), new byte[0], new WCVector(), null, earlier));

		press(nextToSubmit(), 200);     // on to Submit, past the NFC question again
		GPanel err = Client.panelOf(awaitPanel(TccCardErr.class));
		GRow errs = (GRow) Client.get(err, "grBase");
		// There must be at least one error row, or the loop below would check nothing.
		assertTrue(errs.count() > 0);
		for (int i = 0; i < errs.count(); i++)     // only the transaction the earlier report holds
			assertEquals("VIS0001", errs.getRow(i).getText(0));
	}
}
