package exc.tea;

import static exc.tea.WorkflowTest.*;
import static org.junit.Assert.*;

import exc.Client;
import exc.com.WCDate;
import exc.gx.G;
import exc.gx.GNumber;
import exc.gx.GPanel;

import java.awt.Dialog;

import org.junit.Test;

/**
 * J48's path through the Accounts tab (TccAcctPA, ACCT=TOTAL): before the report is submitted its
 * total is allocated to accounts, so the tab starts from the total of the lines entered, though the
 * summary has not been shown yet.
 */
public class WorkflowAcctTest
{
	@Test
	public void theAccountsTabStartsFromTheReportTotal() throws Exception
	{
		TccExpense e = Report1LinesTest.expenses("jdoe");
		assertTrue(Report1LinesTest.enter(e, "MEAL", WCDate.today(), 40, null));
		tab(G.getObject("exc.tea.TeaStart"), "exc.tea.TccAcctPA", 800, 2);
		GPanel acct = null;
		for (int i = 0; i < 300 && acct == null; i++)
		{
			for (java.awt.Window w : java.awt.Window.getWindows())
				if (w instanceof Dialog && w.isShowing() && ((Dialog) w).getTitle().equals("NFC"))
					Client.panelOf((Dialog) w).onChange(100, GPanel.YES, null, null);   // no foreign line: F2
			GPanel p = G.getObject("exc.tea.TccAcctPA");
			if (p != null && p.getPanel() != null && p.getPanel().isShowing())
				acct = p;
			Thread.sleep(100);
		}
		assertNotNull(acct);
		assertEquals(40.0, ((GNumber) Client.get(acct, "fRemain")).getNumber(), 0.001);
	}
}
