package netscape.security;

/**
 * Stand-in for the Netscape browser's privilege manager (there is no such browser here).
 * A plain JVM grants the client everything, so enabling a privilege does nothing.
 */
public class PrivilegeManager
{
	/**
	 * Does nothing here, unlike Netscape, which may ask the user and throws when the privilege is
	 * refused.
	 */
	public static void enablePrivilege(String target)
	{
	}
}
