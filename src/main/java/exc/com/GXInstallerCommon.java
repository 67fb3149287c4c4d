package exc.com;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Properties;
import java.util.StringTokenizer;

public class GXInstallerCommon 
{
	private static String userDir_ 		 	 = null;
	private static String homeDir_ 	     	 = null;
	private static String userName_ 	 	 = null;
	private static String jVersion_ 	 	 = null;
	private static String sep_  	 	 	 = null;
	private static boolean isJava2 		 	 = false;
	private static boolean isWinNT 		 	 = false;
	private static boolean isLinux 		 	 = false;
	private static boolean useAPPDATA_		 = false;
	private static boolean ie_				 = false;
	private static boolean ns_				 = false;
	private static boolean sun_				 = false;
	private static boolean debug_ 			 = false;
	private static Properties envVars		 = null;
	private static String ALL_USERS_DIR_STRING      = "All Users";
	private static String IBM_ERS_DIR_STRING        = "IBMERS";
	private static String PROFILES_DIR_STRING       = "Profiles";
	private static String APPLICATION_DATA_DIR_STRING  = "Application Data";
	private static String DOWNLOADED_PROGRAM_FILES_DIR = "Downloaded Program Files";
	private static String APPDATA       = "";
	
	/**
	 * Runs init with the real user and home directories and without APPDATA.
	 */
	public static boolean init(boolean sun, boolean ie, boolean ns, boolean debug) {
		return init(sun,ie,ns,debug,null,null, false);
	}

	/**
	 * Do initialization.  This MUST be called first
	 *
	 * @param ie  indicates IE
	 * @param ns  indicates NS
	 * @param debug  debug switch
	 * @param testUserDir  test user directory to use rather than real one
	 * @param testHomeDir  test home directory to use rather than real one
	 */
	  
	public static boolean init(boolean sun, boolean ie, boolean ns, boolean debug, String testUserDir, String testHomeDir, boolean useAPPDATA) {
		ie_ = ie;	 
		ns_ = ns;
		sun_ = sun;
		debug_ = debug;
		useAPPDATA_ = useAPPDATA;
		if(debug) System.out.println("Sun=" + sun);
		if(debug) System.out.println("ie=" + ie);
		userDir_ = System.getProperty("user.dir");
		isLinux = isLinux();
		if(debug) System.out.println("Linux=" + isLinux);
		
		if(!isLinux)
		{
			if(!sun)
			{
			   try
			   {
			   	 if (ie)
			     //Set Permissions on Windows
			     	com.ms.security.PolicyEngine.assertPermission(com.ms.security.PermissionID.PROPERTY);
			     else
			     //Set Permissions for Netscape
			     	netscape.security.PrivilegeManager.enablePrivilege( "UniversalPropertyRead" );
			   }
			   catch( Exception e )
			   {
			   	  if(debug_)
			      	System.out.println("JavaScript Exception - " + e.getMessage());
			      // Without the browser permission no system properties can be read, so init stops
			      // and leaves the remaining fields unset.
			      return false;
			   }
			}
			
			isWinNT = isWindows2KorXP();
			if(debug_) System.out.println("isWinNT=" + isWinNT);
			try {
				envVars = getEnvVars();
			}
			catch(Exception enve) {
				envVars = null;
				System.out.println("Unable to retrieve environment variables. Msg=" + enve.getMessage());
			}
			if(envVars != null)  {
				if (isWinNT && (ie_ || sun_)) {
					// Take the directory names from the environment.
					String all_users = getEnvVarDir("ALLUSERSPROFILE", true);
					if(all_users != null)
						ALL_USERS_DIR_STRING = all_users;
					String appdata = getEnvVarDir("APPDATA", true);
					if(appdata != null)
						APPLICATION_DATA_DIR_STRING = appdata;
					// Here the full APPDATA path is kept; getInstallDirectoryIE uses it as the
					// base when useAPPDATA is set.
					appdata = getEnvVarDir("APPDATA", false);
					if(appdata != null) {
						APPDATA = appdata;
						if(useAPPDATA_)
							System.out.println("Using APPDATA variable=" + APPDATA);
					}
				}
			}
			
			if(testUserDir != null) {
				System.out.println("Using ERS_USERDIR=" + testUserDir);
			}
			if (testUserDir == null) {
				userDir_ = System.getProperty("user.dir");
			}
			else {
				userDir_ = testUserDir;
			}
			// Only a user.dir on drive C: is kept; any other drive is replaced with USERPROFILE
			// when the environment provides it.
			if(!(userDir_.toUpperCase().startsWith("C:"))) {
				if (envVars != null) {
					String up = envVars.getProperty("USERPROFILE");
					if (up != null) {
						userDir_ = up;
					}
				}
			} // end if we need to do the user dir lookup
			else {
				String[] tokens =  getTokens(userDir_, File.separator.charAt(0));
				// Fewer than two tokens means user.dir is just a drive such as "C:" with no folder
				// below it, so APPDATA is used instead. envVars may be null here if getEnvVars
				// threw.
				if (isWinNT && (ie_ || sun_) && tokens.length < 2) {
					if(debug) System.out.println("Using APPDATA var for userDir_");
					String appdata = envVars.getProperty("APPDATA");
					if (appdata != null) {
						userDir_ = appdata;
					}
					if(debug) System.out.println("APPDATA=" + appdata);
				}
			} // else for if valid userDir C:
		} // end if !isLinux
		
		if (testHomeDir == null) {
			homeDir_ = System.getProperty("user.home");
		}
		else {
			homeDir_ = testHomeDir;
		}
	    userName_ = System.getProperty("user.name");
	    jVersion_ = System.getProperty("java.version");
	    sep_ = System.getProperty("file.separator");
	    if(testHomeDir != null) {
	    	System.out.println("Using ERS_HOMEDIR=" + testHomeDir);
	    }

	    // Any version string not starting with "1.1" counts as Java 2.
	    isJava2 = !jVersion_.startsWith("1.1"); //TODO Is there another indication that we can get

		if(debug) System.out.println("Java version=" + jVersion_);
        if(debug) System.out.println("user.dir=" + userDir_);
        if(debug) System.out.println("home.dir=" + homeDir_);
        if(debug) System.out.println("user.name=" + userName_);
		
		return true;
	}
	
	/**
	 * Get the path name for the install directory
	 * There is NO trailing separator ("/" or "\")
	 *
	 * @param name name of the install directory to create
	 * @param shared  true if install directory is for shared content,
	 *                false if not shared
	 *
	 * @return path to install directory
	 *
	 * @exception Exception io exceptions
	 */
	public static String getInstallDirectory(String name, boolean shared)
			throws Exception 
	{
		// On failure with shared true off Linux, the non-shared directory is tried once; its own
		// exception reaches the caller.
		try {
			if (isLinux) {
				return getInstallDirectoryLinux(name);
			}
			else if (ie_ || sun_) {
				return getInstallDirectoryIE(name, shared);
			}
			else {
				return getInstallDirectoryNS(name, shared);
			}
		}
		catch (Exception e) {
			// if here, we encountered an error with the shared dir.
			// so try the non shared dir for Windows.
			if (shared && !isLinux) {
				if (ie_ || sun_) {
					return getInstallDirectoryIE(name, false);
				}
				else {
					return getInstallDirectoryNS(name, false);
				}
			}
			else
				throw e;
		}
	}
	
	public static String getInstallDirectoryLinux(String name) throws Exception {
		// Linux content goes to the hidden folder under home, with the install name appended and
		// spaces turned to dashes.
		String installDir = String.valueOf(new StringBuffer(String.valueOf(homeDir_)).append(File.separator).append(".").append(IBM_ERS_DIR_STRING));
		// Shared and non-shared content use the same directory on Linux.
		if(debug_)
        	System.out.println("installDir = " + installDir);

		// name must be non-null; trim throws on null before the later null check is reached.
		name = name.trim();
		
        name = name.replace(' ','-');
		if (name != null && name.length() > 0) {
		    installDir = String.valueOf(new StringBuffer(String.valueOf(installDir)).append(sep_).append(name));
		}
		try {
			ensureDirectory(installDir);
			return installDir;
		}
		catch (Exception e) {
			if(debug_)
				System.out.println(e.getMessage());
			throw new Exception("ensureDirectory error. " + e.getMessage());
		}
	}

    public static String getInstallDirectoryIE(String name, boolean shared)
			throws Exception 
	{
		String installDir;
		// The user directory is only used for IE on Windows NT family systems.
		String userDirToUse = isWinNT && ie_ ? userDir_ : homeDir_;
		// APPDATA may still be "" when the variable was not found, which gives a path starting
		// with the separator.
		if (useAPPDATA_ && envVars != null) {
			installDir = String.valueOf(
				new StringBuffer(String.valueOf(APPDATA))
				.append(File.separator).append(IBM_ERS_DIR_STRING));
		}
		else {
			if(debug_) System.out.println("Parsing dir = " + userDirToUse);
			if(debug_) System.out.println("shared = " + shared);
			if(shared) {
				// Shared content sits under the base directory, then All Users, Application Data
				// and the install folder.
				installDir = String.valueOf(new StringBuffer(String.valueOf(getBaseInstallDirectory(userDirToUse, userName_)))
								  .append(File.separator).append(ALL_USERS_DIR_STRING)
								  .append(File.separator).append(APPLICATION_DATA_DIR_STRING)
								  .append(File.separator).append(IBM_ERS_DIR_STRING));
			}
			else {
				installDir = String.valueOf(new StringBuffer(String.valueOf(getNonSharedInstallDirectory(userDirToUse, userName_)))
								  .append(File.separator).append(IBM_ERS_DIR_STRING));
		    }
		} // end if we are not using APPDATA

		if(debug_)
        	System.out.println("installDir = " + installDir);
		name = name.trim();
		
		if (name != null && name.length() > 0) {
		    installDir = String.valueOf(new StringBuffer(String.valueOf(installDir)).append(sep_).append(name));
		}
		try {
			ensureDirectory(installDir);
			return installDir;
		}
		catch (Exception e) {
			if(debug_)
				System.out.println(e.getMessage());
			throw new Exception("ensureDirectory error. " + e.getMessage());
		}
	}

	public static String getInstallDirectoryNS(String name, boolean shared)
			throws Exception 
	{
		String classes;
		String installDir;
		if(shared)
		{
        	classes =  System.getProperty("java.class.path");
			if(debug_)
	        	System.out.println("classes = " + classes);
	        installDir = findDirectoryDifferentWay(classes);
			if(debug_)
        		System.out.println("installDir = " + installDir);
	        // mkdir failures are ignored; the path is extended whether or not java and download
	        // already exist.
	        File tempFile = new File(installDir,"java");
        	tempFile.mkdir();
            installDir += File.separator + "java";
	        tempFile = new File(installDir,"download");
    	    tempFile.mkdir();
            installDir += File.separator + "download";
			if(debug_)
        		System.out.println("installDir = " + installDir);

		}
		else
		{
            installDir = homeDir_;
			if(debug_)  
	        	System.out.println("installDir = " + installDir);
		}

		return installDir;
	}  // getInstallDirectoryNS

    private static String findDirectoryDifferentWay(String classpath)
    {
    	StringTokenizer st1;
        // Separator is different for Unix and Windows
        if(File.separatorChar == '/')
        {
            st1 = new StringTokenizer(classpath,":");
        }
        else
        {
        	st1 = new StringTokenizer(classpath,File.separator);
        }
        String dirPath = st1.nextToken();
       	StringBuffer sb = new StringBuffer(200);
      	sb.setLength(0);
       	System.out.println("dirPath=" + dirPath);
        int cnt = 0;
        // Collects classpath tokens up to, but not including, the first one containing "java".
        // With no such token nextToken throws NoSuchElementException. On Windows the tokens are
        // split on the file separator, not ';', so the result is the directory path before the
        // first "java" element.
        while(dirPath.lastIndexOf("java") == -1) {
        	if (cnt != 0) {
        		sb.append(File.separator);
        	}
        	sb.append(dirPath);
        	cnt++;
        	dirPath = st1.nextToken();

        }
        return sb.toString();
     }

	/**
	 * Get the base install directory path
	 * There is NO trailing separator ("/" or "\")
	 *
	 * @param userDir  User directory in browser
	 * @param userName  User name in browser
	 *
	 * @return base path to install directory
	 */

	public static String getBaseInstallDirectory(String userDir, String userName)
    {
		String dir = userDir;
		// On NT the first two tokens of the full path are used, e.g. "C:\\Documents and
		// Settings\\bob" gives "C:\\Documents and Settings". A path with one separator has no
		// second token and throws.
		int sepIndex = userDir.lastIndexOf(sep_);
		if (-1 != sepIndex)
		{	
			dir = userDir.substring(0, sepIndex);
			if (isWinNT) {				
				String[] tokens = getTokens(userDir, File.separator.charAt(0));
		        dir =  String.valueOf(new StringBuffer(String.valueOf(tokens[0])).append(File.separator).append(tokens[1]));
			}
		}
		else
		{
			dir = userDir;
		}
		return dir;
	}

	/**
	 * Get the non-shared install directory path
	 * There is NO trailing separator ("/" or "\")
	 *
	 * @param userDir  User directory in browser
	 * @param userName  User name in browser
	 *
	 * @return non-shared path to install directory
	 */

	private static String getNonSharedInstallDirectory(String userDir, String userName)
	{
		String s = userDir;
		String userNameStr = userName.toLowerCase();
		if (isWinNT) {
			int sepIndex = userDir.lastIndexOf(sep_);			
			if (-1 != sepIndex)
			{
				// Drops the last component, then rebuilds the first two tokens (or only the first
				// when no separator is left after the cut) plus the lower-cased user name.
				userDir = userDir.substring(0, sepIndex);
                String[] tokens = getTokens(userDir, File.separator.charAt(0));
				s =  String.valueOf(new StringBuffer(String.valueOf(tokens[0])).append(tokens.length > 1 ? File.separator + tokens[1] : "").append(File.separator).append(userNameStr));
			}
		}
		else {
			int sepIndex = userDir.lastIndexOf(sep_);
			if (-1 != sepIndex)
			{
				s = userDir.substring(0, sepIndex);
			}
		
			sepIndex = s.lastIndexOf(sep_);

			// Outside NT, the parent of userDir is used. If it does not end in the user name,
			// Profiles and the user name are inserted unless the parent is already Profiles.
			if((sepIndex != -1) && (!s.substring(sepIndex+1).equalsIgnoreCase(userNameStr)))
			{
				if (!s.substring(sepIndex+1).equalsIgnoreCase(PROFILES_DIR_STRING))
				{		
					s = String.valueOf(new StringBuffer(String.valueOf(s)).append(File.separator).append(PROFILES_DIR_STRING).append(File.separator).append(userNameStr));
				}
				else {
					s = String.valueOf(new StringBuffer(String.valueOf(s)).append(File.separator).append(userNameStr));
				}
			} // end if
		}
		s = String.valueOf(new StringBuffer(String.valueOf(s)).append(File.separator).append(APPLICATION_DATA_DIR_STRING));
		return s;
	}


	/**
	 * Delete file in Downloaded Program Files directory.
	 *
	 * @param name name of the .osd file to delete, without extension
	 *
	 */

	public static String deleteDownloadedProgramFiles(String name)
	{
		// The Downloaded Program Files folder is taken as a sibling of the home directory.
		String s = homeDir_;
		
			int sepIndex = s.lastIndexOf(sep_);
			if (-1 != sepIndex)
			{
				s = s.substring(0, sepIndex);
			}
		

		s = String.valueOf(new StringBuffer(String.valueOf(s)).append(sep_).append(DOWNLOADED_PROGRAM_FILES_DIR));
		if(debug_)
			System.out.println("Downloaded Program Files=" + s);
	
         deleteFile(s, name + ".osd");
         return s;
	}

	/**
	 * Is Java2
	 * true if java2, false if not
	 *
	 * @return boolean
	 */
	
	public static boolean isJava2()
	{
		return isJava2;
	}

	/**
	 * Is Windows NT, 2000, or XP
	 * true if Windows NT, 2000, or XP
	 *
	 * @return boolean
	 */

	public static boolean isWindows2KorXP()
	{	
		String osName = System.getProperty("os.name");
		String osVersion = System.getProperty("os.version").trim();
		// Only the first character of os.version is parsed, so "10.0" reads as 1; a non-digit
		// there throws NumberFormatException.
		int ver_val = new Integer(osVersion.substring(0,1)).intValue();
		if(debug_)
		{
			System.out.println("osName=" + osName);
        	System.out.println("osVersion=" + osVersion);
		}
		return (osName.startsWith("Windows") && (osName.endsWith("NT") ||
					osName.endsWith("2000") ||
					osName.endsWith("XP"))
				&& (ver_val >= 5));
	}
	
	/**
	 * Is Linux
	 * true if Linux
	 *
	 * @return boolean
	 */
	
	public static boolean isLinux() {
		String osName = System.getProperty("os.name").toLowerCase();
		// Names starting with "sun" are also treated as Linux here.
		return (osName.startsWith("linux") || osName.startsWith("sun"));
	}	

	/**
	 * Ensure install directory exists
	 * There is NO trailing separator ("/" or "\")
	 *
	 * @param name name of the install directory to create
	 *
	 * @exception Exception io exceptions
	 */

	public static String ensureDirectory(String name) throws Exception
	{

        try {
		    // Each browser needs file access granted before directories are created; a refusal
		    // turns into an Exception.
		    if (ie_) 
				com.ms.security.PolicyEngine.assertPermission(com.ms.security.PermissionID.FILEIO);
			else if (ns_)
		     	netscape.security.PrivilegeManager.enablePrivilege("UniversalFileAccess");
			// Permission assertion always succesfull if neither IE nor NS.
        }
        catch(Throwable t) {
        	throw new Exception("ensureDirectory error. " + t.getMessage());
        }

		// A separator is appended so the token list always ends in a separator token; with
		// returnDelims set, "C:\\a" becomes "C:", "\\", "a", "\\" (count 4).
		name = String.valueOf(name).concat(String.valueOf(sep_));
		StringTokenizer st = new StringTokenizer(name,sep_, true);
		StringBuffer sb = new StringBuffer(100);
		int count = st.countTokens();			
		String[] parts = new String[count];
		String tok = null;
		int i = 0;
		while(st.hasMoreTokens())
		{
			tok = st.nextToken();
			parts[i++] = tok;
		}

		// Always true after the append above, so name is reset to "" and the path is rebuilt from
		// every token including the trailing separator, e.g. "C:\\a\\". canWrite relies on that
		// trailing separator when it appends "write.props".
		if(parts[count-1].equals(sep_))
		{
			name = "";
		}
		else
		{
			count--;
		}

		for(i=0; i< count; i++)
		{
			if(parts[i].equals(sep_))
				parts[i] = sep_;
			sb.append(parts[i]);
		}
		
		if(debug_)
			System.out.println("ensureDir=" + sb.toString());

		File f = new File(sb.toString());
		if (!(f.exists()))
		{
			f.mkdirs();
			if(!(f.exists()))
			{
				throw new Exception("ensureDirectory error. " + "Directory(" + sb.toString() + " can not be created.");
			}
		} else if (!canWrite(sb.toString())) {
			throw new Exception("canWrite error. " + "Unable to write to directory " + sb.toString() + ".");
		}
		return name;
	}

	/**
	 * Return the file separator
	 *
	 * @return file separator
	 */

	public static String getSeparator()
	{
		return(sep_);
	}

	/**
	 * Return the user directory
	 *
	 * @return user directory
	 */

	public static String getUserDir()
	{
		return(userDir_);
	}	
		
	/**
	 * Return the home directory
	 *
	 * @return home directory
	 */

	public static String getHomeDir()
	{
		return(homeDir_);
	}	

	/**
	 * Return the user name
	 *
	 * @return user name
	 */

	public static String getUserName()
	{
		return(userName_);
	}	

	/**
	 * Return the java version
	 *
	 * @return java version
	 */

	public static String getJavaVersion()
	{
		return(jVersion_);
	}	
	
	/**
	 * Delete an existing file.  Don't do any error checking or throw any exceptions.
	 * @param dir directory where file is located
      * @param name name of the file to delete
	 */
	public static void deleteFile(String dir, String name)
	{
		File file = new File(String.valueOf(new StringBuffer(String.valueOf(dir)).append(sep_).append(name)));
		file.delete();		
	}
	
	/**
	 * Copy files.
	 * @param fromDir directory where file is initially located
	 * @param toDir directory where file will be copied to
    * @param name name of the file to copy
	 */
	public static void copyFile(String fromDir, String toDir, String name, boolean delete) 
									throws IOException 
	{
		String fromName = String.valueOf(new StringBuffer(String.valueOf(fromDir)).append(sep_).append(name));
		File fromFile = new File(fromName);
		if (fromFile.exists()) 
		{
			String toName = String.valueOf(new StringBuffer(String.valueOf(toDir)).append(sep_).append(name));
			File toFile = new File(toName);
			if (toFile.exists()) {
				// An existing target is removed first; if the delete fails, nothing is copied.
				if (!toFile.delete()) {
					throw new IOException("copyFile: Error deleting " + toName);
				}
			}
			copyFromTo(fromName, toName);
			if (delete)
			{
				// The source is deleted only after the copy returned without an exception; a
				// delete failure is ignored.
				fromFile.delete();			
			}
		}	
	}
	
	/**
	 * Copy from a file.
	 * @param fromName name of file where file is initially located
	 * @param toName name of new file where file will be copied to
	 */
	private static void copyFromTo(String fromName, String toName) throws IOException {
		FileInputStream fis = null;
		FileOutputStream fos = null;
        try {
            fis =  new FileInputStream(fromName);
    		fos = new FileOutputStream(toName);
			byte[] buf = new byte[100*1024];
			int bytesRead = 0;
			while ( (bytesRead = fis.read(buf)) != -1)
			{
				fos.write(buf, 0, bytesRead);
			}
			// Streams are closed and nulled on success so the finally block does not close them
			// again.
			fis.close();
			fis = null;
			fos.close();
			fos = null;
		}
		catch (FileNotFoundException fnfe) {
			throw new IOException(fnfe.getMessage());
		}
		finally {
				// clean up
					 if (fis != null)
				fis.close();
					 if (fos != null)
				fos.close();
		    }
		}
	  
	private static boolean canWrite(String dir){
		Properties props = new Properties();
		try {
			// The directory string already ends in a separator, so concat places write.props
			// inside it. An unreadable or missing file is ignored and an empty Properties is
			// written back.
			FileInputStream fi = new FileInputStream(new File(String.valueOf(dir).concat("write.props")));
			props.load(fi);
		}
		catch(Exception e){
		}
		props.put("TEMP","");
		try {
			FileOutputStream fo = new FileOutputStream(new File(String.valueOf(dir).concat("write.props")));
			props.save(fo,"ERS Temporary file");
		}
		catch(Exception e){
			System.out.println("canWrite Error2=" + e.getMessage());
			return false;
		}
		return true;
	}
	
	 /**
	  * This method tokenizes a String based on some delimiter
	  *
	  * @param str - String to be token-ized
	  * @param delim - character to token-ize with
	  * @return String[] - a list of Strings
	  */
	 public static String[] getTokens(String str, char delim) {
		int currentPosition = 0;
		int maxPosition = str.length();
		int quantity = 1;
		for (int i = 0; i < maxPosition; i++) {
			if (str.charAt(i) == delim)
				quantity++;
		}
		String[] parsed = new String[quantity];
		for (int i = 0; currentPosition < maxPosition ; i++) {
			int startPosition = currentPosition;
			while ((currentPosition < maxPosition) && (delim != str.charAt(currentPosition))) {
				currentPosition++;
			}
			parsed[i] = str.substring(startPosition, currentPosition);
			currentPosition++;
			}
			// The last slot stays null when str ends with the delimiter or is empty, since the
			// scan loop stops before reaching it.
			if (parsed[quantity - 1] == null) {
				parsed[quantity - 1] = "";
			}
		return parsed;
	 }
	 
 public static Properties getEnvVars() throws IOException
 {
	 Process p = null;
	 Properties envVars = new Properties();
	 try {
		 if (!sun_) {
			 if (ie_)
			 {
				com.ms.security.PolicyEngine.assertPermission(com.ms.security.PermissionID.FILEIO);
				com.ms.security.PolicyEngine.assertPermission(com.ms.security.PermissionID.UI);
				com.ms.security.PolicyEngine.assertPermission(com.ms.security.PermissionID.EXEC);
			 }
			 else if (ns_)
			 {
		 	 	netscape.security.PrivilegeManager.enablePrivilege("UniversalFileAccess");
		 	 	netscape.security.PrivilegeManager.enablePrivilege("UniversalPropertyRead");
			 }
		 }
	 }
	 catch (Throwable e) {
		 if (debug_)
		 	System.out.println("Permission denied for environment variable access");
		 return envVars;
	 }

	 // Variables are read only on NT-family systems; elsewhere an empty set is returned.
	 if(!isWinNT)
	 return envVars;

			if(debug_)
	 System.out.print("before cmd.exe");
	 // Each "NAME=value" line of the shell's set output becomes one property; lines without '='
	 // throw inside the try and are skipped.
	 p = Runtime.getRuntime().exec("cmd.exe /c set");
			if(debug_)
	 System.out.print("after cmd.exe");
	 BufferedReader br = new BufferedReader(new InputStreamReader(p.getInputStream()));
	 String line;
	 while((line = br.readLine()) != null)
	 {
		 try {
			if(debug_)
		System.out.print("line=" + line + '\n');
			int idx = line.indexOf('=');
			 envVars.put(line.substring(0,idx), line.substring(idx+1));
		 }
		 catch(Exception iae) { /* ignore */ }
	 }
	 return envVars;
 }
 
	/**
	 * envVars must be non-null when this is called.
	 */
	private static String getEnvVarDir(String var, boolean token) {
		String s = envVars.getProperty(var);
		if (s != null && token) {
			String[] tokens= getTokens(s, '\\');
			s = tokens[tokens.length-1];
		}
		return s;
	}

}
