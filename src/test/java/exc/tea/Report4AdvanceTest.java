package exc.tea;

import static org.junit.Assert.*;

import exc.Client;
import exc.com.GRow;
import exc.gx.G;
import exc.gx.GPanel;

import org.junit.Test;

/**
 * The toolbar's Advances button lists the user's open cash advances (the advance monitor,
 * ADVMON); those selected are flagged to apply in this report.
 */
public class Report4AdvanceTest
{
	@Test
	public void advancesSelectedInTheListAreFlaggedToApply() throws Exception
	{
		Report1LinesTest.expenses("ewhite");
		GPanel start = G.getObject("exc.tea.TeaStart");
		// On its own thread so the test can work in the list while the call waits.
		new Thread(() -> start.onChange(888, null, null, null)).start();
		GPanel list = Client.await("exc.tea.TccAdvList");
		GRow adv = G.data.getRow("ADVMOD");
		assertEquals(2, adv.count());
		list.onChange(400, null, null, null);     // Deselect all
		// Column 34 holds each advance's apply flag, N or Y.
		assertEquals("NN", adv.getRow(0).getText(34) + adv.getRow(1).getText(34));
		list.onChange(300, null, null, null);     // Select all
		assertEquals("YY", adv.getRow(0).getText(34) + adv.getRow(1).getText(34));
		list.onChange(50, null, null, null);      // Close
	}
}
