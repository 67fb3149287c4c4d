package exc.fe;

import static org.junit.Assert.*;

import exc.Client;
import exc.com.GRow;
import exc.com.GUtil;
import exc.gx.G;

import org.junit.Test;

/**
 * A new report for myself: New fetches the prefill and accumulators and opens the report window.
 */
public class WorkListNewTest
{
	@Test
	public void newOpensTheReportWindowWithMyCards() throws Exception
	{
		FeList list = (FeList) WorkListTest.logon("ewhite", 'E');
		WorkListTest.run(() -> list.onChange(299, null, null, null));
		Client.await("exc.tea.TeaStart");
		// Role 1: a report for myself.
		assertEquals(1, GUtil.getWho());
		assertTrue(GUtil.isCreating());
		// SYS@PREFILL is keyed by user name; the first row under ewhite holds the card rows, two
		// of them.
		GRow cards = ((GRow) G.vars.getVar("SYS@PREFILL")).getRow("ewhite").getRow(0);
		assertEquals(2, cards.count());
		assertEquals("Harbor Hotel", cards.getRow(1).getText(22));
	}
}
