/*
 * Selects the rejected form rather than opening it, because the rejection box shows before the
 * report does. Once that box is closed, Next leads to the Submit panel, and the resubmit is
 * checked in both work lists.
 */
package exc.tea;

import static exc.tea.WorkflowTest.*;
import static org.junit.Assert.*;

import exc.Client;
import exc.fe.FeList;
import exc.fe.FeRejRes;
import exc.gx.GButton;
import exc.gx.GPanel;

import java.awt.Dialog;

import org.junit.Test;

/**
 * The employee's side: ewhite opens her rejected report (stubs/data/worklist.tbl), reads the
 * reason, and submits it again to her approver.
 */
public class WorkflowResubmitTest
{
	@Test
	public void theEmployeeReadsTheRejectionAndSubmitsAgain() throws Exception
	{
		FeList list = logon("ewhite", 'E');
		assertEquals("REJC", listed(list, "EXP0000103").getText(FeList.L_STATUSCODE));
		select(list, "EXP0000103");
		Dialog d = awaitPanel(FeRejRes.class);
		assertTrue(d.getTitle().contains("Receipt missing"));
		Client.panelOf(d).onChange(100, null, null, new GButton(GPanel.OK));
		press(nextToSubmit(), 200);
		Client.close(awaitPanel(TccSubP.class));
		assertEquals("SUBM", listed(list, "EXP0000103").getText(FeList.L_STATUSCODE));
		assertEquals("ACTV", row("mgray", "EXP0000103").getText(4));
		// After the resubmit, the employee's row no longer holds the rejection reason.
		assertEquals("", row("ewhite", "EXP0000103").getText(11));
	}
}
