package exc.tea;

import static exc.tea.WorkflowTest.*;
import static org.junit.Assert.*;

import exc.Client;
import exc.com.GRow;
import exc.fe.FeList;
import exc.gx.GButton;
import exc.gx.GPanel;
import exc.gx.GCombo;
import exc.gx.GTextArea;

import java.awt.event.ActionEvent;

import org.junit.Test;

/**
 * The post-auditor aaudit picks an archived report of ewhite (stubs/data/archive.tbl), opens
 * it, goes through its tabs to Submit and completes its audit with a reason (TccAudRsn, postaudit);
 * the report leaves the list.
 */
public class WorkflowAuditTest
{
	@Test
	public void theAuditorCompletesAPostAudit() throws Exception
	{
		FeList list = logon("aaudit", 'U');
		// FAR opens FeAud, so it runs in a thread of its own.
		run(() -> list.handleAction(new ActionEvent(list, ActionEvent.ACTION_PERFORMED, "FAR")));
		GPanel aud = Client.await("exc.fe.FeAud");
		((GRow) Client.get(aud, "grBuf")).setText(0, "1101");
		// Message 100 and then 102 are sent, in this order.
		aud.onChange(100, null, null, null);
		aud.onChange(102, null, null, null);
		// The archived report may take a while to be listed: the wait is up to 50 × 100 ms, about
		// 5 s.
		for (int i = 0; i < 50 && listed(list, "EXP0000902") == null; i++)
			Thread.sleep(100);
		open(list, "EXP0000902");
		press(nextToSubmit(), 200);
		GPanel rsn = Client.panelOf(awaitPanel(TccAudRsn.class));
		((GCombo) Client.get(rsn, "fType")).setText("Receipt missing");
		((GTextArea) Client.get(rsn, "fReason")).setText("Dinner receipt is a copy");
		rsn.onChange(100, null, null, new GButton(GPanel.OK));
		// The EA79 box, which closes the audit, is answered with 100.
		Client.panelOf(Client.awaitDialog("EA79")).onChange(100, null, null, null);
		assertNull(listed(list, "EXP0000902"));
	}
}
