/*
 * Signs in as hdesk, acts for the user found by the name White through the select dialog, and
 * exports EXP0000102 with event 808 to a chosen file. It then loads that file back into a GData
 * and checks that its CLM row names the form.
 */
package exc.fe;

import static org.junit.Assert.*;

import exc.Client;
import exc.com.GData;
import exc.gx.GEntry;
import exc.gx.GPanel;

import java.awt.Dialog;
import java.io.File;

import org.junit.Test;

/**
 * The help desk, acting for an employee, exports one of the employee's forms to a file.
 */
public class WorkListExportTest
{
	@Test
	public void aFormIsExportedToTheChosenFile() throws Exception
	{
		FeList list = (FeList) WorkListTest.logon("hdesk", 'E');
		WorkListTest.list = list;
		WorkListTest.run(() -> list.onChange(802, null, null, null));
		Dialog d = WorkListTest.awaitPanel(FeHDSelect.class);
		GPanel sel = Client.panelOf(d);
		((GEntry) Client.get(sel, "fUserID")).setText("White");
		sel.onChange(600, null, null, null);
		// Waits up to about five seconds for the list to switch to acting for the chosen user; the
		// form is looked up only after that.
		for (int i = 0; i < 50 && !list.isHelper(); i++)
			Thread.sleep(100);
		WorkListTest.select(list, "EXP0000102");
		// The folder name carries Client.port, so each port gets a folder of its own.
		File dir = new File("export-" + Client.port).getAbsoluteFile();
		dir.mkdirs();
		// The target is written straight into the list's own fields before event 808 runs; the
		// path is given with a trailing separator.
		setField(list, "exprPath_", dir.getPath() + File.separator);
		setField(list, "exprFile_", "trip.exp");
		WorkListTest.run(() -> list.onChange(808, null, null, null));
		Client.close(Client.awaitDialog("BAS43"));
		GData data = new GData();
		data.load(new File(dir, "trip.exp").getPath());
		assertEquals("EXP0000102", data.getRow("CLM").getText(0));
	}

	/**
	 * Looks the field up on the object's runtime class only, so a field inherited from a
	 * superclass throws NoSuchFieldException; setAccessible lets private fields be written.
	 */
	static void setField(Object o, String name, Object value) throws Exception
	{
		java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		f.set(o, value);
	}
}
