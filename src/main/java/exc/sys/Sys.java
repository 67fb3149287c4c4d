/*
 * Exposes two fixed string constants, a version string and a one-letter flag, through static
 * getters.
 */
package exc.sys;

public class Sys
{
	private static final String VERSION   = "1,0,0,0";
	private static final String OBFUSCATE = "N";
	
	public static String getVersion()
	{ return VERSION; }
	public static String getObfuscate()
	{ return OBFUSCATE; }
}
