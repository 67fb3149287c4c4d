package exc.fe;

import static org.junit.Assert.*;

import exc.Client;
import exc.com.GRow;
import exc.gx.G;
import exc.gx.GEntry;
import exc.gx.GList;
import exc.gx.GPanel;

import java.awt.EventQueue;

import org.junit.Test;

/**
 * Advance balances with transfers (ADVMON=Y^X): the processor (role 32) looks up an employee by number
 * (dirsearch empno, workaccum GET) and carries out the transfer of an advance the employee's
 * report asked for (workaccum SET to the receiver).
 */
public class WorkListAdvanceTest
{
	@Test
	public void theProcessorTransfersAnAdvanceOfAnEmployeeLookedUp() throws Exception
	{
		// Chooses the role whose entry in the role list starts with 'X'.
		FeList list = (FeList) WorkListTest.logon("pproc", 'X');
		WorkListTest.run(() -> list.onChange(888, null, null, null));
		GPanel adv = Client.panelOf(WorkListTest.awaitPanel(exc.tea.TccAdvListFE.class));
		GList l = (GList) Client.get(adv, "lst");
		assertEquals(0, l.count());
		((GEntry) Client.get(adv, "aEmpId")).setText("7001");
		// The number is reported as typed (700), then 800 asks for the balances.
		adv.onChange(700, "7001", null, null);
		adv.onChange(800, null, null, null);
		// The rows arrive later, so this polls up to 5 s (50 × 100 ms) for both.
		for (int i = 0; i < 50 && l.count() < 2; i++)
			Thread.sleep(100);
		assertEquals(2, l.count());
		// Selected on the event thread, so the selection is complete before the row is read.
		EventQueue.invokeAndWait(() -> l.select(1));
		assertEquals("Y", ((GRow) l.getObject(1)).getText(9));
		adv.onChange(600, null, null, null);
		// The status goes from Y to XT once the transfer is carried out; polled the same way.
		for (int i = 0; i < 50 && !"XT".equals(((GRow) l.getObject(1)).getText(9)); i++)
			Thread.sleep(100);
		assertEquals("XT", ((GRow) l.getObject(1)).getText(9));
		// A 0 return means the server answered; getResult then holds the accumulator rows searched
		// for ADV0003.
		assertEquals(0, G.getHost().getAccum("ewhite", null));
		GRow got = ((GRow) G.getHost().getResult()).findRow(1, "ADV0003");
		assertEquals("ADVPOST", got.getText(0));
		assertEquals(150, got.getNumber(3), 0.001);
		assertEquals("bgreen", got.getText(29));
	}
}
