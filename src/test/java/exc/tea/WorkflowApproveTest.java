/*
 * Signs on once as the approver and keeps the work list for both cases. Each case opens a report,
 * goes with Next to the approve panel, presses approve or reject and closes the confirmation. It
 * then checks the status in the client's list row and in the employee's work list on the host.
 */
package exc.tea;

import static exc.tea.WorkflowTest.*;
import static org.junit.Assert.*;

import exc.Client;
import exc.client.GHost;
import exc.com.GRow;
import exc.fe.FeList;
import exc.gx.G;
import exc.gx.GButton;
import exc.gx.GPanel;
import exc.gx.GTextArea;

import java.awt.Dialog;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The approver mgray opens ewhite's submitted reports (stubs/data/worklist.tbl) from the work
 * for others, goes through their tabs to Submit, approves one and rejects the other with a reason.
 */
public class WorkflowApproveTest
{
	/**
	 * Set in start before any case runs; neither case signs on again, so both act in this one
	 * session.
	 */
	static FeList list;

	@BeforeClass
	public static void start() throws Exception
	{
		list = logon("mgray", 'E');
	}

	@Test
	public void theApproverApprovesAReport() throws Exception
	{
		assertEquals("ACTV", listed(list, "EXP0000102").getText(FeList.L_STATUSCODE));
		open(list, "EXP0000102");
		press(nextToSubmit(), 300);
		confirmed();
		assertEquals("APPR", listed(list, "EXP0000102").getText(FeList.L_STATUSCODE));
		assertEquals("APPR", row("ewhite", "EXP0000102").getText(4));
	}

	@Test
	public void theApproverRejectsAReportWithAReason() throws Exception
	{
		open(list, "EXP0000105");
		press(nextToSubmit(), 400);
		GPanel reject = Client.panelOf(awaitPanel(TccReject.class));
		((GTextArea) Client.get(reject, "fReason")).setText("Receipt for the taxi missing");
		reject.onChange(100, null, null, new GButton(GPanel.OK));
		confirmed();
		GRow w = row("ewhite", "EXP0000105");
		assertEquals("REJC", w.getText(4));
		assertEquals("Receipt for the taxi missing", w.getText(11));
		assertEquals(1, (int) w.getNumber(9));
		GHost h = G.getNewHost();
		h.logon("ewhite", "secret");
		// A separate host session as the employee reads the form's status; the last step of its
		// route must be the rejection, made by the approver.
		assertEquals(0, h.getWorkStatus(null, "EXP0000105"));
		GRow route = ((GRow) h.getResult()).getRow(6);
		GRow last = route.getRow(route.count() - 1);
		assertEquals("REJC", last.getText(1));
		assertEquals("Gray", last.getText(5));
	}
}
