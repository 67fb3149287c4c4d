package exc.tea;

import static exc.tea.WorkflowTest.*;
import static org.junit.Assert.*;

import exc.Client;
import exc.com.GRow;
import exc.fe.FeList;
import exc.gx.G;
import exc.gx.GEntry;
import exc.gx.GList;
import exc.gx.GPanel;

import org.junit.Test;

/**
 * "Prepare": the assistant aprep prepares a report for jdoe (prep+list.tbl) and sends it with
 * the Submit button (prepare, PREP); it waits in jdoe's work list for jdoe to submit.
 */
public class WorkflowPrepareTest
{
	@Test
	public void aPreparedReportWaitsForItsEmployee() throws Exception
	{
		FeList list = logon("aprep", 'E');
		// Message 700 with "P" opens the list of employees to prepare for.
		run(() -> list.onChange(700, null, null, "P"));
		GPanel prep = Client.await("exc.fe.FePrep");
		((GList) Client.get(prep, "lst")).select(0);
		prep.onChange(500, null, null, null);
		prep.onChange(600, null, null, null);
		GPanel name = Client.await("exc.tea.TeaName");
		((GEntry) Client.get(name, "fName")).setText("Seattle trip");
		((GEntry) Client.get(name, "fPurpose")).setText("Site survey");
		name.onChange(800, null, null, null);
		press(lineThenSubmit(Client.await("exc.tea.TeaStart")), 200);
		Client.close(awaitPanel(TccSubP.class));
		String id = G.data.getRow("CLM").getText(0);
		// A prepared report is PREP both in aprep's list and in jdoe's work list.
		assertEquals("PREP", listed(list, id).getText(FeList.L_STATUSCODE));
		GRow w = row("jdoe", id);
		assertEquals("PREP", w.getText(4));
		assertEquals(1, (int) w.getNumber(9));
	}
}
