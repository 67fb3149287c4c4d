package exc.tea;

import static exc.tea.WorkflowTest.*;
import static org.junit.Assert.*;

import exc.Client;
import exc.fe.FeApp;
import exc.fe.FeAppName;
import exc.fe.FeList;
import exc.gx.G;
import exc.gx.GEntry;
import exc.gx.GPanel;

import org.junit.Test;

/**
 * The route: the employee adds an approver and sends a copy, each person chosen with
 * FeAppName (a dirsearch by last name). Also the helper that picks a person.
 */
public class WorkflowRouteTest
{
	/** in the FeAppName the button opened, looks up the last name and takes the first found */
	static void pick(String last) throws Exception
	{
		GPanel name = Client.panelOf(awaitPanel(FeAppName.class));
		((GEntry) Client.get(name, "fAppLast")).setText(last);
		// The lookup opens FeApp, a modal dialog, so it runs in a thread of its own.
		run(() -> name.onChange(500, null, null, null));
		// Message 100 takes the first person found.
		Client.panelOf(awaitPanel(FeApp.class)).onChange(100, null, null, null);
		// The name is set later: the wait is up to 5 s for fNameSet_ before message 100 confirms,
		// so that the dialog is not closed before a person is set.
		for (int i = 0; i < 50 && !((Boolean) Client.get(name, "fNameSet_")).booleanValue(); i++)
			Thread.sleep(100);
		name.onChange(100, null, null, null);
	}

	@Test
	public void theEmployeeAddsAnApproverAndSendsACopy() throws Exception
	{
		FeList list = logon("jdoe", 'E');
		run(() -> list.onChange(299, null, null, null));
		GPanel name = Client.await("exc.tea.TeaName");
		((GEntry) Client.get(name, "fName")).setText("Denver trip");
		((GEntry) Client.get(name, "fPurpose")).setText("Trade show");
		name.onChange(800, null, null, null);
		GPanel subm = lineThenSubmit(Client.await("exc.tea.TeaStart"));
		// Message 610 adds an approver and 710 sends a copy, each through pick().
		run(() -> subm.onChange(610, null, null, null));
		pick("Jones");
		run(() -> subm.onChange(710, null, null, null));
		pick("Gray");
		press(subm, 200);
		Client.close(awaitPanel(TccSubP.class));
		String id = G.data.getRow("CLM").getText(0);
		assertEquals("ACTV", row("kjones", id).getText(4));
		// The person sent the copy gets a COPY row, not an active one.
		assertEquals("COPY", row("mgray", id).getText(4));
		// msmith, who gets jdoe's report in WorkflowTest, gets no row once another approver is
		// added.
		assertNull(row("msmith", id));
	}
}
