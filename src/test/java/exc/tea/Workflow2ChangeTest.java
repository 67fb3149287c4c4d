package exc.tea;

import static exc.tea.WorkflowRouteTest.pick;
import static exc.tea.WorkflowTest.*;
import static org.junit.Assert.*;

import exc.Client;
import exc.com.WCDate;
import exc.gx.G;
import exc.gx.GButton;
import exc.gx.GPanel;

import org.junit.Test;

/**
 * Change approver from the employee's side: a general expense (GENX) brings the policy rule
 * RULE.62 (action RA) into play, whose route shows the change approver button on the Submit tab;
 * the employee picks another approver (FeAppName), and the report waits for that approver.
 */
public class Workflow2ChangeTest
{
	@Test
	public void theEmployeeChangesTheApproverTheRouteGives() throws Exception
	{
		TccExpense e = Report1LinesTest.expenses("nbrown");
		// A GENX line brings RULE.62, action RA, into the route.
		assertTrue(Report1LinesTest.enter(e, "GENX", WCDate.today(), 45, null));
		GPanel subm = nextToSubmit();
		GButton change = (GButton) Client.get(subm, "fChange_");
		// The button shows only when the route comes from that rule.
		assertTrue(change.isVisible());
		// The button opens FeAppName, a modal dialog, so the step runs in a thread of its own.
		run(() -> subm.onChange(600, null, null, change));
		pick("Jones");
		press(subm, 200);
		Client.close(awaitPanel(TccSubP.class));
		String id = G.data.getRow("CLM").getText(0);
		assertEquals("ACTV", row("kjones", id).getText(4));
		// The report waits only for the approver who was picked.
		assertNull(row("msmith", id));
	}
}
