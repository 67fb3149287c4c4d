package exc.fe;

import static org.junit.Assert.*;

import exc.Client;
import exc.gx.G;
import exc.gx.GPanel;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/**
 * The update check at logon (SYS@UPDATES=Y): the package the stand-in offers is downloaded and
 * unpacked into the working folder; help then names the file it installed.
 */
public class SessionUpdateTest
{
	@Test
	public void anOfferedUpdateIsDownloadedAndUnpackedAtLogon() throws Exception
	{
		Client.start();
		File help = new File("hlp/default.html");
		// Files left from an earlier run are deleted, so the checks below see only what this logon
		// wrote.
		for (File f : new File[] {help, new File("exc2hlp.zip"), new File("_exc2hlp.zip")})
			f.delete();
		// This turns on the update check for this logon.
		G.vars.setVar("SYS@UPDATES", "Y");

		Client.signIn("jdoe", "secret");
		Client.panelOf(Client.awaitDialog("TRT")).close(GPanel.YES); // download?
		Client.awaitDialog("PRA"); // updates applied: closing it ends the program
		// The help page written by the unpack must name the package.
		assertTrue(new String(Files.readAllBytes(help.toPath())).contains("exc2hlp.zip"));
		assertTrue(new File("_exc2hlp.zip").exists());
		assertTrue(FeList.showHelp().contains(help.getAbsolutePath()));     // handed to the browser
		assertNull(G.getObject("exc.fe.FeList"));
		// The file is deleted before its folder, because File.delete fails on a folder that is not
		// empty.
		for (File f : new File[] {help, help.getParentFile(), new File("exc2hlp.zip"), new File("_exc2hlp.zip")})
			f.delete();
	}
}
