package exc.tea;

import static exc.tea.WorkflowTest.*;
import static org.junit.Assert.*;

import exc.Client;
import exc.com.GUtil;
import exc.fe.FeList;
import exc.gx.G;
import exc.gx.GButton;
import exc.gx.GPanel;
import exc.gx.GTextArea;

import org.junit.Test;

/**
 * The exception processor (role 32): pproc unlocks an approved report (Edit, UF1), approves it
 * with a note for the employee (TccProcRsn, the UNLOCK mail) and so completes it.
 */
public class WorkflowProcessorTest
{
	@Test
	public void theProcessorUnlocksAndCompletesAnApprovedReport() throws Exception
	{
		FeList list = logon("pproc", 'X');
		assertEquals("ACTV", listed(list, "EXP0000104").getText(FeList.L_STATUSCODE));
		GPanel start = open(list, "EXP0000104");
		// The processor's role is 32.
		assertEquals(32, GUtil.getWho());
		// The approved report opens protected and stays so until it is unlocked.
		assertTrue(G.isProtected());
		run(() -> start.onChange(905, null, null, null));
		// The UFU question is answered YES to unlock.
		Client.panelOf(Client.awaitDialog("UFU")).onChange(100, GPanel.YES, null, null);
		// The unlock arrives later: the wait is up to 50 × 100 ms for the protection to go.
		for (int i = 0; i < 50 && G.isProtected(); i++)
			Thread.sleep(100);
		assertFalse(G.isProtected());
		press(nextToSubmit(), 300);
		GPanel note = Client.panelOf(awaitPanel(TccProcRsn.class));
		((GTextArea) Client.get(note, "fReason")).setText("Hotel moved to the card");
		note.onChange(100, null, null, new GButton(GPanel.OK));
		confirmed();
		assertEquals("APPR", listed(list, "EXP0000104").getText(FeList.L_STATUSCODE));
		// The processor's list shows APPR, while the employee's row is already COMP.
		assertEquals("COMP", row("ewhite", "EXP0000104").getText(4));
	}
}
