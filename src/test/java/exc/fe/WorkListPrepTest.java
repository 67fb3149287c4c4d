/*
 * Signs in as aprep, opens the preparee list with event 700 and value P, expects one entry, picks
 * it, and checks that the report window opens with who 4 on jdoe's profile.
 */
package exc.fe;

import static org.junit.Assert.*;

import exc.Client;
import exc.com.GUtil;
import exc.gx.G;
import exc.gx.GList;
import exc.gx.GPanel;

import org.junit.Test;

/**
 * An assistant prepares a report for a person on the preparee list (getprep), on that person's
 * profile.
 */
public class WorkListPrepTest
{
	@Test
	public void aReportIsPreparedOnThePrepareesProfile() throws Exception
	{
		FeList list = (FeList) WorkListTest.logon("aprep", 'E');
		assertNotNull(Client.get(list, "fPrepFor"));
		assertNotNull(Client.get(list, "fSubFor"));
		WorkListTest.run(() -> list.onChange(700, null, null, "P"));
		GPanel prep = Client.await("exc.fe.FePrep");
		GList l = (GList) Client.get(prep, "lst");
		assertEquals(1, l.count());
		l.select(0);
		prep.onChange(500, null, null, null);
		prep.onChange(600, null, null, null);
		Client.await("exc.tea.TeaStart");
		// Who is 4 here, where ewhite's own new report gives 1 and the clerk's gives 16.
		assertEquals(4, GUtil.getWho());
		assertEquals("jdoe", G.data.getRow("PROFILE").getText(3));
	}
}
