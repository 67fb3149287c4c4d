package exc.fe;

import static org.junit.Assert.*;

import exc.Client;

import org.junit.Test;

/**
 * The profile forced at logon: a user whose profile flag asks for it (rnew) is taken to the
 * profile first; saving it there clears the flag, so the next logon is not forced.
 */
public class ProfileForcedTest
{
	@Test
	public void theForcedProfileSavedAtLogonIsNoLongerForced() throws Exception
	{
		Client.start();
		// The cast applies before & 1, so only the lowest bit of the flags is compared; rnew must
		// start with it set.
		assertEquals(1, (int) ProfileTest.getprof("rnew").getNumber(FeProfile.USRFLAGS) & 1);
		ProfileTest.logon("rnew", "secret");
		FeProfile prof = (FeProfile) Client.await("exc.fe.FeProfile");
		assertTrue(FeProfile.isMode(32));
		ProfileTest.run(() -> prof.onChange(602, null, null, null));
		Client.panelOf(Client.awaitDialog("YPH")).onChange(100, null, null, null);

		// After the save the lowest bit is clear, so the next logon is not forced.
		assertEquals(0, (int) ProfileTest.getprof("rnew").getNumber(FeProfile.USRFLAGS) & 1);
	}
}
