package exc.tea;

import static org.junit.Assert.*;

import exc.Client;
import exc.gx.G;
import exc.gx.GCheckbox;
import exc.gx.GPanel;
import exc.gx.GTabs;

import org.junit.Test;

/**
 * A general trip question checked on the General tab (GEN entries) adds the tab of its panel
 * below the questions, and unchecked takes it away.
 */
public class Report4GeneralTest
{
	/** checks or unchecks the question of the code as a click on its box does */
	static boolean answer(TccGeneral g, String code, boolean yes) throws Exception
	{
		GCheckbox[] boxes = (GCheckbox[]) Client.get(g, "chk_");
		for (GCheckbox b : boxes)
			if (b != null && ((TccGen) TccBase.genObjectsEx_.elementAt(((Integer) b.getObject()).intValue())).code.equals(code))
			{
				// "X" checks the box; "" clears it.
				b.setText(yes ? "X" : "");
				return g.onChange(100, b.getText(), "", b.getObject());
			}
		// fail throws, so the return is never reached.
		fail("no question " + code);
		return false;
	}

	@Test
	public void aCheckedQuestionAddsItsPanelsTab() throws Exception
	{
		GPanel name = Report1NameTest.newReport("jdoe");
		((exc.gx.GEntry) Client.get(name, "fName")).setText("Boston trip");
		((exc.gx.GEntry) Client.get(name, "fPurpose")).setText("Client visit");
		name.onChange(800, null, null, null);
		TccGeneral g = (TccGeneral) Client.await("exc.tea.TccGeneral");
		GTabs tabs = (GTabs) Client.get(g, "theTabs");
		int n = tabs.count();     // accounting (ACCT) is on for new reports: its tab is there
		// On the event thread. The checked exception is rethrown unchecked because the Runnable
		// cannot throw it.
		java.awt.EventQueue.invokeAndWait(() -> {
			try
			{
				assertTrue(answer(g, "GENADV", true));
			}
			catch (Exception e)
			{
				throw new RuntimeException(e);
			}
		});
		assertEquals(n + 1, tabs.count());
		assertTrue(Client.await("exc.tea.TcpAdvance").getPanel().isShowing());
		assertTrue(TccBase.genOn("GENADV"));
		java.awt.EventQueue.invokeAndWait(() -> {
			try
			{
				assertTrue(answer(g, "GENADV", false));
			}
			catch (Exception e)
			{
				throw new RuntimeException(e);
			}
		});
		assertEquals(n, tabs.count());
		assertFalse(TccBase.genOn("GENADV"));
	}
}
