package exc.tea;

import static org.junit.Assert.*;

import exc.Client;
import exc.com.WCDate;
import exc.gx.GNumber;
import exc.gx.GPanel;

import org.junit.Test;

/**
 * Submitting through the Accounts tab (TccAcctPA, ACCT=TOTAL): before the report is submitted its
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
		// Next goes from Expenses to Accounts without the summary being shown.
		GPanel acct = Report3ReceiptTest.tab("exc.tea.TccAcctPA");     // Next: Expenses > Accounts
		assertNotNull(acct);
		// The remaining amount starts from the 40 of the one line entered.
		assertEquals(40.0, ((GNumber) Client.get(acct, "fRemain")).getNumber(), 0.001);
	}
}
