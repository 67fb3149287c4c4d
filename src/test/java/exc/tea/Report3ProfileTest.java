package exc.tea;

import static org.junit.Assert.*;

import exc.Client;
import exc.fe.FeList;
import exc.gx.GEntry;
import exc.gx.GPanel;

import java.awt.event.ActionEvent;

import org.junit.Test;

/**
 * Someone other than the owner (here the exception processor) opens a report and views its
 * owner's profile from Edit > PRF, read-only.
 */
public class Report3ProfileTest
{
	@Test
	public void theOwnersProfileShowsReadOnly() throws Exception
	{
		FeList list = WorkflowTest.logon("pproc", 'X');
		final TeaStart t = (TeaStart) WorkflowTest.open(list, "EXP0000104");
		WorkflowTest.run(() -> t.handleAction(new ActionEvent(t, 0, "PRF")));
		// The profile dialog comes first; its fields are on the FeProfileS page.
		WorkflowTest.awaitPanel(exc.fe.FeProfile.class);
		GPanel page = Client.await("exc.fe.FeProfileS");
		GEntry last = (GEntry) Client.get(page, "fEmpLast");
		assertEquals("White", last.getText());
		// The field is protected because the viewer is not the owner.
		assertTrue(last.isProtected());
	}
}
