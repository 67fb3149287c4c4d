package exc.fe;

import static org.junit.Assert.*;

import exc.Client;

import org.junit.Test;

/**
 * A language change: the profile is saved with the new language, whose tables the client
 * loads, and it tells the user it restarts.
 */
public class ProfileLanguageTest
{
	@Test
	public void aNewLanguageIsSavedAndTheClientRestarts() throws Exception
	{
		FeList list = ProfileTest.logon("jdoe", "secret");
		ProfileTest.run(() -> list.onChange(600, null, null, null));
		FeProfile prof = (FeProfile) Client.await("exc.fe.FeProfile");
		FeProfileS page = (FeProfileS) Client.await("exc.fe.FeProfileS");
		// This is called directly with the pick, as the language box would send it.
		page.onChange(310, null, null, "EN_GB");     // as the language box sends the pick
		ProfileTest.run(() -> prof.onChange(602, null, null, null));
		// The save box is closed rather than answered, and the language box follows it.
		Client.close(Client.awaitDialog("YPH"));
		Client.awaitDialog("LA2");     // closing it ends the program

		// Field 17 of the profile the server returns must hold the new language.
		assertEquals("EN_GB", ProfileTest.getprof("jdoe").getText(17));
	}
}
