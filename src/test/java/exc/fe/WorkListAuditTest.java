/*
 * Signs in as aaudit under role U, opens the audit dialog through the list's FAR action, asks for
 * employee number 1101, and checks that EXP0000902 joins the list as AUDS with who 64 while
 * EXP0000903 stays out.
 */
package exc.fe;

import static org.junit.Assert.*;

import exc.Client;
import exc.com.GRow;
import exc.com.GUtil;
import exc.gx.GPanel;

import org.junit.Test;

/**
 * The post-auditor (role 64) picks archived forms for audit by their owner's employee number.
 */
public class WorkListAuditTest
{
	@Test
	public void formsPickedByEmployeeNumberComeIntoTheList() throws Exception
	{
		FeList list = (FeList) WorkListTest.logon("aaudit", 'U');
		// WorkListTest.select and find read WorkListTest's static list, so it must point at this
		// session's list before they run.
		WorkListTest.list = list;
		assertEquals(64, GUtil.getUWho());
		WorkListTest.run(() -> WorkListTest.action("FAR"));
		GPanel aud = Client.await("exc.fe.FeAud");
		((GRow) Client.get(aud, "grBuf")).setText(0, "1101");
		aud.onChange(100, null, null, null);
		aud.onChange(102, null, null, null);
		// Gives up after 50 tries of 100 ms, about five seconds, without failing; the assertions
		// below then decide.
		for (int i = 0; i < 50 && Client.get(list, "arqlist_") == null; i++)
			Thread.sleep(100);
		Thread.sleep(500);
		GRow r = WorkListTest.select(list, "EXP0000902");
		assertEquals("AUDS", r.getText(FeList.L_STATUSCODE));
		assertEquals(64, (int) r.getNumber(FeList.L_WHO));
		assertNull(WorkListTest.find("EXP0000903"));
	}
}
