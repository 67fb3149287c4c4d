package exc.tea;

import static exc.tea.WorkflowRouteTest.pick;
import static exc.tea.WorkflowTest.*;
import static org.junit.Assert.*;

import exc.fe.FeList;
import exc.gx.GPanel;

import org.junit.Test;

/**
 * Change approver: the approver mgray passes ewhite's report on to another approver (the
 * button beside the route, FeAppName); the report waits for that approver.
 */
public class WorkflowForwardTest
{
	@Test
	public void theApproverPassesTheReportOnToAnotherApprover() throws Exception
	{
		FeList list = logon("mgray", 'E');
		open(list, "EXP0000102");
		GPanel subm = nextToSubmit();
		// Here message 600 has no source, unlike the employee's button in Workflow2ChangeTest.
		run(() -> subm.onChange(600, null, null, null));
		pick("Jones");
		press(subm, 300);
		confirmed();
		assertEquals("ACTV", row("kjones", "EXP0000102").getText(4));
		// ewhite's own row stays SUBM while the report waits for kjones.
		assertEquals("SUBM", row("ewhite", "EXP0000102").getText(4));
	}
}
