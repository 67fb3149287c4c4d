package exc.tea;

import static org.junit.Assert.*;

import exc.Client;
import exc.com.GData;
import exc.com.GRow;
import exc.fe.FeList;
import exc.gx.G;
import exc.gx.GPanel;
import exc.gx.GXBaseInput;

import java.awt.event.ActionEvent;

import org.junit.Test;

/**
 * The exception processor opens a report of his pool (XPOOL1, pools.tbl), unlocks it,
 * adds a note and saves it back into the pool (reassign); the stand-in keeps the note, and the
 * report stays in the pool.
 */
public class Report3PoolTest
{
	@Test
	public void aProcessorSavesAReportBackIntoItsPool() throws Exception
	{
		FeList list = WorkflowTest.logon("pproc", 'X');
		assertEquals("XPOOL1", WorkflowTest.listed(list, "EXP0000104").getText(FeList.L_POOLID));
		final TeaStart t = (TeaStart) WorkflowTest.open(list, "EXP0000104");
		// 905 asks to unlock the report; the UFU question is answered yes.
		WorkflowTest.run(() -> t.onChange(905, null, null, null));
		Client.panelOf(Client.awaitDialog("UFU")).onChange(100, GPanel.YES, null, null);
		// Waits up to 5 s for the report to leave read-only.
		for (int i = 0; i < 50 && G.isProtected(); i++)
			Thread.sleep(100);

		WorkflowTest.run(() -> t.handleAction(new ActionEvent(t, 0, "CM1")));
		TccComments c = (TccComments) Report2AcctTest.awaitPanel(TccComments.class);
		((GXBaseInput) Client.get(c, "fComment")).setText("Back to the pool: receipts asked");
		c.onChange(100, null, null, null);
		c.onChange(102, null, null, null);

		WorkflowTest.run(() -> t.handleAction(new ActionEvent(t, 0, "SAV")));
		Report3DraftTest.answer("SC1", GPanel.YES);      // its box "save to my private folder" left clear
		Client.close(Client.awaitDialog("YFH"));

		GRow it = new standin.Store(new java.io.File("stubs/data"), Client.work).item("EXP0000104");
		GData kept = new GData();
		kept.setData(it.getBytes(standin.Store.I_DATA));
		GRow cmt = kept.getRow("CMT");
		// The comment just added is the last row.
		assertEquals("Back to the pool: receipts asked", cmt.getRow(cmt.count() - 1).getText(2));
		GRow hist = it.getRow(standin.Store.I_HIST);
		// The save appended a reassign (RASN) to the item's history.
		assertEquals("RASN", hist.getRow(hist.count() - 1).getText(1));
		// The work row still names the pool, so the report was not taken out of it.
		assertEquals("XPOOL1", WorkflowTest.row("pproc", "EXP0000104").getText(FeList.W_POOLID));
	}
}
