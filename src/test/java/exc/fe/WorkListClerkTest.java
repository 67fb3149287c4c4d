package exc.fe;

import static org.junit.Assert.*;

import exc.Client;
import exc.com.GUtil;
import exc.com.WCDate;
import exc.gx.G;
import exc.gx.GDate;
import exc.gx.GEntry;
import exc.gx.GPanel;

import exc.tea.Report1LinesTest;
import exc.tea.TccExpense;

import java.awt.Dialog;

import org.junit.Test;

/**
 * A data-entry clerk (role 16) enters a report for an employee looked up by number in the chosen
 * company and country (getcompcty, dirsearch empno, getprof + getprefill).
 */
public class WorkListClerkTest
{
	@Test
	public void aReportIsEnteredOnTheEmployeesProfile() throws Exception
	{
		FeList list = (FeList) WorkListTest.logon("dclerk", 'D');
		WorkListTest.run(() -> list.onChange(297, null, null, null));
		Dialog d = WorkListTest.awaitPanel(FeDe.class);
		FeDe de = (FeDe) Client.panelOf(d);
		((GEntry) Client.get(de, "fEmpId")).setText("1101");
		de.onChange(500, null, null, null);
		// 500 looks the employee up; OK (100) is sent only after infoComplete_ is set, waiting at
		// most 5 s.
		for (int i = 0; i < 50 && !(Boolean) Client.get(de, "infoComplete_"); i++)
			Thread.sleep(100);
		de.onChange(100, null, null, null);
		GPanel start = Client.await("exc.tea.TeaStart");
		// Role 16, the clerk, not the employee the report is for.
		assertEquals(16, GUtil.getWho());
		// The profile loaded is the employee's, not the clerk's.
		assertEquals("ewhite", G.data.getRow("PROFILE").getText(3));
		// the clerk types the line's date before choosing its expense type
		java.awt.EventQueue.invokeAndWait(() -> start.onChange(200, null, null, null));
		TccExpense e = (TccExpense) Client.await("exc.tea.TccExpense");
		// A day other than today, so the final check shows that the typed date was kept.
		double day = WCDate.today() - 1;
		((GDate) Client.get(e, "fDate")).setDate(day);
		// The form learns of the change only through onChange, with the new and old values.
		e.onChange(10010, new Double(day), new Double(0), null);
		assertTrue(Report1LinesTest.enter(e, "MEAL", day, 40, null));
		assertEquals(day, G.data.getRow("EXP").getRow(0).getNumber(2), 0);
	}
}
