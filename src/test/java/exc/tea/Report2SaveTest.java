package exc.tea;

import static org.junit.Assert.*;

import exc.Client;
import exc.com.GData;
import exc.com.GRow;
import exc.gx.G;
import exc.gx.GPanel;
import exc.gx.GXBaseInput;

import java.awt.Dialog;
import java.awt.event.ActionEvent;

import org.junit.Test;

/**
 * A comment (TccComments) and the expense lines of a new report are saved to the
 * server (File > SAV, savedraft); the report then stands in the work list and the
 * server keeps the same lines and comment.
 */
public class Report2SaveTest
{
	/** saves the open report to the server (File > SAV), closes its window and opens it again from the work list */
	static void saveAndReopen() throws Exception
	{
		final TeaStart t = (TeaStart) G.getObject("exc.tea.TeaStart");
		Report2AcctTest.later(() -> t.handleAction(new ActionEvent(t, 0, "SAV")));
		// YES to the save question; YFH tells that the report was saved.
		Client.panelOf(Client.awaitDialog("SCT")).close(GPanel.YES);
		Client.close(Client.awaitDialog("YFH"));
		Thread.sleep(500);      // the save ends 300 ms after the box
		// Read after the save, since the server gives the id.
		String id = G.data.getRow("CLM").getText(0);
		Report2AcctTest.later(() -> t.handleAction(new ActionEvent(t, 0, "CLO")));
		// NO to SC1: saving again on close is not needed.
		Report3DraftTest.answer("SC1", GPanel.NO);        // saved already
		for (int i = 0; i < 100 && t.getPanel().isShowing(); i++)
			Thread.sleep(100);
		// Cleared so that the reopened report's content comes only from the server.
		G.data.clear();
		WorkflowTest.open((exc.fe.FeList) G.getObject("exc.fe.FeList"), id);
	}

	@Test
	public void aReportSavedToTheServerStandsInTheWorkListWithItsLinesAndComment() throws Exception
	{
		assertTrue(Report1LinesTest.enter(Report3VatTest.expenses(), "MEAL", G.today(), 42.5, null));
		final TeaStart t = (TeaStart) G.getObject("exc.tea.TeaStart");
		Report2AcctTest.later(() -> t.handleAction(new ActionEvent(t, 0, "CM1")));
		TccComments c = (TccComments) Report2AcctTest.awaitPanel(TccComments.class);
		((GXBaseInput) Client.get(c, "fSubject")).setText("Receipts");     // the Expenses tab suggests none
		((GXBaseInput) Client.get(c, "fComment")).setText("Receipts follow by mail");
		// Both 100 and 102 are sent before the report is saved.
		c.onChange(100, null, null, null);
		c.onChange(102, null, null, null);

		Report2AcctTest.later(() -> t.handleAction(new ActionEvent(t, 0, "SAV")));
		Dialog ask = Client.awaitDialog("SCT");
		Client.panelOf(ask).close(GPanel.YES);
		Client.close(Client.awaitDialog("YFH"));

		String id = G.data.getRow("CLM").getText(0);
		// The id given by the server starts with EXP.
		assertTrue(id, id.startsWith("EXP"));
		exc.gx.GList list = (exc.gx.GList) Client.get(G.getObject("exc.fe.FeList"), "lst1");
		boolean listed = false;
		for (int i = 0; i < list.count(); i++)
			listed |= ((GRow) list.getObject(i)).getText(exc.fe.FeList.L_FORMID).equals(id);
		assertTrue(listed);
		// Reads the server's store on disk, to check what was kept rather than what the client
		// shows.
		GRow it = new standin.Store(new java.io.File("stubs/data"), Client.work).item(id);
		assertEquals("DRFT", it.getText(standin.Store.I_STATUS));
		GData kept = new GData();
		// The stored bytes are parsed back into a GData.
		kept.setData(it.getBytes(standin.Store.I_DATA));
		// The amount at column 4, as entered.
		assertEquals(42.5, kept.getRow("EXP").getRow(0).getNumber(4), 0.001);
		assertEquals("Receipts follow by mail", kept.getRow("CMT").getRow(0).getText(2));
	}
}
