package exc.com;

import com.ms.security.PermissionID;
import com.ms.security.PolicyEngine;

import exc.gx.G;

import java.applet.Applet;
import java.applet.AppletContext;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Toolkit;
import java.io.BufferedReader;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Hashtable;

import netscape.security.PrivilegeManager;

/**
 * System utility and global values.
 */

public class GUtil extends GBase {

	// common strings for controls
	public static String	YES		= "Yes";
	public static String	NO		= "No";
	public static String	YESNLS	= null;
	public static String	NONLS	= null;
	public static String	OK		= null;
	public static String	REJTXT	= null;
	public static String	CANCEL	= null;
	public static String	CLOSE	= null;
	public static String	DELETE	= null;
	public static boolean	cdel	= false;
	public static boolean	de		= false;

	// Global access/edit values
	private static int		uwho_	= 0;
	private static int		who_	= 0;
	private static int		access_ = 0;
	private static String	status_	= null;
	private static boolean	online_ = true;
	private static boolean	testmode_ = false;
	private static String testrole_ = null;

	private static String formtype_ = null;
	
	private static String formName_ = null;

	// Global data types
	public final static byte TYPE_ALPHA = 1;
	public final static byte TYPE_NUMBER = 2;
	public final static byte TYPE_DATE = 3;
	public final static byte TYPE_ROW = 4;
	public final static byte TYPE_ARRAY = 5;
	public final static byte TYPE_NULL = 6;
	public final static byte TYPE_BYTES = 7;
	public final static byte TYPE_OBJECT = 8;
	
	// System option enumerations
	public static final int SYSTEM_DROPLIST = 0;
	public static final int SYSTEM_TAB_ON_ENTER = 1;
	public static final int SYSTEM_LISTS = 3;
	public static final int SYSTEM_PFNEW_EMAIL = 4;
	public static final int SYSTEM_SVLOCAL = 5;
	public static final int SYSTEM_DATA = 6;

	// System Options
	protected static GRow drSysOptions = null;

	// Flag to turn off temp field editing
	public static boolean editableTemp_ = true;

	/////////////////////
	// screen movement //
	/////////////////////
	// sound a beep

	public static final void beep() {
		Toolkit.getDefaultToolkit().beep();
	}

	// set timeout value in milliseconds

	public static void setTimeOut(long timeout) {
		timeout_ = timeout;
	}

	// get size of this screen

	public static Dimension getScreenSize() {
		return Toolkit.getDefaultToolkit().getScreenSize();
	}

	// check for timeout status

	public static void checkTime() {

		// nothing to do if timeout disabled or already timed out
		if (timeout_ == 0L || timestop_)
			return;

		// see if too much time has elapsed since the last check
		long now = System.currentTimeMillis();
		// A gap longer than timeout_ between two calls sets timestop_, and it stays set. The
		// timelast_ != 0 test keeps the very first call from timing out.
		if (now - timelast_ > timeout_ && timelast_ != 0)
			timestop_ = true;
		timelast_ = now;
		return;
	}

	/////////
	// I/O //
	/////////

	// initialize miscellaneous utilities
	//   this must be called after arguments are set up

	public static void init(String[] args) {
		// Installer mode is on for an applet whose ERSINSTALLER parameter starts with "Y", or
		// always under Java Web Start.
		ersInstaller_ = false;
		if (GUtil.isApplet()) {
			String inst = app_.getParameter("ERSINSTALLER");
			if (inst != null && inst.startsWith("Y"))
				ersInstaller_ = true;
		} else if (isJavaWebStart())
			ersInstaller_ = true;

		// A plain application keeps homedir_ unset. Only applets and Web Start runs go on to
		// resolve directories.
		if (!GUtil.isApplet() && !isJavaWebStart())
			return;

		try {

			// Reading system properties needs a browser grant first: the ie flag selects the
			// Microsoft engine and the ns flag selects Netscape. Any failure is swallowed, which
			// can leave homedir_ null.
			if (ie)
				PolicyEngine.assertPermission(PermissionID.PROPERTY);
			else if (ns)
				PrivilegeManager.enablePrivilege("UniversalPropertyRead");
			if (ersInstaller()) {
				// get profile argument
				String EROTC = null;
				boolean bShared = false;
				GXInstallerCommon.init((System.getProperty("java.vendor").toUpperCase().startsWith("SUN")), // java vendor
						ie, ns, false);
				if (GUtil.isApplet()) {
					EROTC = app_.getParameter("ERS_NAME");
					bShared = true;
					// A shared install is the default for applets unless ERS_SHARED is given and
					// does not start with "Y". Web Start always uses the unshared directory.
					String ersShared = app_.getParameter("ERS_SHARED");
					if (ersShared != null)
						bShared = ersShared.startsWith("Y");
				} else {
					EROTC = G.getArgValue(args, "ERS_NAME");
					bShared = false;
				}
				// homedir_ always uses the unshared install directory. installdir_ follows
				// bShared. Both end with the platform file separator so that relative names can be
				// appended.
				homedir_ = GXInstallerCommon.getInstallDirectory(EROTC, false) +
						System.getProperty("file.separator");
				installdir_ = GXInstallerCommon.getInstallDirectory(EROTC, bShared) +
						System.getProperty("file.separator");
				System.out.println("homedir_=" + homedir_);
				System.out.println("Installerdir_=" + installdir_);
			} else
				// otherwise use the user's home directory
				homedir_ = System.getProperty("user.home") +	System.getProperty("file.separator");
		} catch (Throwable t) {
		}
	}

	public final static String getFormStatus(String code) {
		return (String) codes_.get(code);
	}

	/**
	 * This rounds half up at dec places. For example, round(2.345, 2) gives 234.5 after scaling,
	 * which rounds to 235 and returns 2.35. Binary representation can still shift values like this
	 * one.
	 */
	public static double round(double d, int dec) {
		double m = Math.pow(10, dec);
		return Math.round(d * m) / m;
	}

	//////////////////
	// list methods //
	//////////////////

	// find first in list which starts with search string

	public final static int startsWith(String[] list, String text) {
		int len = list.length;
		for (int cur = 0; cur < len; cur++) {
			if (list[cur].startsWith(text)) {
				return cur;
			}
		}
		return -1;
	}

	// find string in list (case sensitive)

	public final static int find(String[] list, String text) {
		for (int i = 0; i < list.length; i++)
			if (list[i].equals(text))
				return i;
		return -1;
	}

	// find string in list (ignore case)

	public final static int findIgnoreCase(String[] list, String text) {
		for (int i = 0; i < list.length; i++)
			if (list[i].equalsIgnoreCase(text))
				return i;
		return -1;
	}

	// find string in list (ignore case) - parse option
	//  parameter syntax is: <^> separated
	//    A^<delim>[^<segment #>]  => segment starts after delimiter
	//    B[^<start>]              => searching from a fixed start position

	public final static int findFuzzy(String findText, String[] srchList, String[] parms) {

		// Leading blanks are trimmed only when the first character is a space, and the text is
		// upper-cased. An empty findText throws here, because charAt(0) is read before any length
		// check.
		findText = (findText.charAt(0) == ' ' ? findText.trim() : findText).toUpperCase();
		// Texts shorter than 2 characters return -2, since the quick check below compares the
		// first two characters.
		if (findText.length() < 2) {
			return -2;
		}

		// variable initialize
		String chekText = "";
		String parm = "";
		char swtch, delim = ' ';
		char[] u1 = new char[] { findText.charAt(0), findText.charAt(1) };
		char[] l1 = new char[] { Character.toLowerCase(findText.charAt(0)), Character.toLowerCase(findText.charAt(1)) };
		char[] u2 = new char[2];
		char[] l2 = new char[2];
		int idx = -1;
		int sChk = 0;
		int srchStart = 0;
		int d = 0, s = 0;
		int bIndex = 0;
		boolean notStarted;
		int chkIt = 0;

		// loop through parameters
		for (int p = 0; p < parms.length; p++) {
			parm = parms[p];
			String[] sParm = getTokens(parm, '^');
			swtch = (sParm[0].charAt(0));
			// parms for switch B
			if (swtch == 'B') {
				// A non-numeric B start returns -5.
				if (sParm.length > 1 && !isDigits(sParm[1])) return -5;
				sChk = sParm.length == 1 ? 0 : (int)str2num(sParm[1]);
			} else
				sChk = 0;
			// Case 'A' has no break, so after checking its parameters it falls into the 'B'
			// search. Any other switch letter does nothing and goes on to the next parameter.
			switch (swtch) {
				case 'A': {
					// parms for switch A
					d = 1;
					// A with fewer than 2 or more than 3 parts returns -3.
					if (sParm.length < 2 || sParm.length > 3) return -3;
					delim = (sParm[1]).charAt(0);
					// srchStart is the 1-based delimiter number that the segment follows. For
					// example, A^-^2 searches the text after the second '-'. A value below 1
					// returns -4.
					srchStart = sParm.length < 3 ? 1 : (int)str2num(sParm[2]);
					if (srchStart < d) return -4;
				}
				case 'B': {
					// search the list
					for (int l = 0; l < srchList.length; l++) {
						// Only switch B starts comparing at once, at offset sChk. Switch A must
						// first skip past the delimiters.
						notStarted = swtch != 'B';
						d = 1;
						chekText = srchList[l];

						// quick out of ineligible check lengths
						if (findText.length() > chekText.length()) continue;
						// With B^3, an entry must be at least 4 characters long, so that offset 3
						// exists.
						if (chekText.length() < sChk + 1) continue;

						for (s = sChk; s < chekText.length(); s++) {
							if (notStarted)
								if (chekText.charAt(s) != delim) continue;
								else {
									// Delimiters before the wanted one are counted and skipped. On
									// the wanted one, s moves past it to the first character of
									// the segment.
									if (d != srchStart) {
										d++;
										continue;
									} else s++;
								}
							// length remaining in source less than length of search
							if (chekText.length() - s < findText.length()) break;

							char c1 = chekText.charAt(s);
							char c2 = chekText.charAt(s + 1);
							
							// first two characters must match regardless of case
							chkIt = (Character.toLowerCase(c1) == l1[0] && Character.toLowerCase(c2) == l1[1]) ? 1 : 0;
									if(chkIt == 0){
										chkIt = (Character.toUpperCase(c1) == u1[0] && Character.toUpperCase(c2) == u1[1]) ? 1 : 0;
									}
								
							if (chkIt != 0) {
								// compare the whole search text ignoring case
								if (chekText.regionMatches(true, s, findText, 0, findText.length())) {
									idx = l;
									break;
								}
							}
							// Only one starting position is tried per entry. If it does not match,
							// the loop moves on to the next list entry and does not scan further
							// along this one.
							break;
						}
						if (idx >= 0) break;
					}
				}
			}
			if (idx >= 0) break;
		}
		return idx;
	}

	////////////////////////////
	// get/set current status //
	////////////////////////////

	// set current form name

	public final static void setFormName(String formName) {
		formName_ = formName; 
	}

	// get current form name
	public final static String getFormName() {
		return formName_;
	}

	// set current form type

	public static void setFormType(String formType) {
		formtype_ = formType;
	}

	// get current form type
	public final static String getFormType() {
		return formtype_;
	}

	// set current user personal info

	public final static void setWho(int who) {
		who_ = who;
	}

	public final static void setUWho(int uwho) {
		uwho_ = uwho;
		// Bit 0x10 of uwho sets the public de flag.
		de = (uwho & 0x10) != 0;
	}

	public final static int getUWho() {
		return uwho_;
	}

	// manage online status
	public final static void setOnline(boolean online) {
		online_ = online;
	}

	public final static boolean getOnline() {
		return online_;
	}

	// manage test mode status
	public final static void setTestMode(boolean testmode, String role) {
		testmode_ = testmode;
		// role must not be null, since trim is called on it.
		testrole_ = role.trim();
	}

	public final static boolean getTestMode() {
		return testmode_;
	}
	
	public final static String getTestRole() {
		return testrole_;
	}

	// set current diagram status

	public final static void setStatus(String status) {
		status_ = status;
	}

	public final static String getStatus() {
		return status_;
	}

	// get who parameter

	public final static int getWho() {
		return who_;
	}

	// set current edit/read mode

	public final static void setAccess(int access) {
		access_ = access;
	}

	// get current edit/read mode

	public final static int getAccess() {
		return access_;
	}

	// is current edit/read mode READ

	public final static boolean isRead() {
		return access_ == 0;
	}

	// is current edit/read mode WRITE

	public final static boolean isWrite() {
		return access_ == 1;
	}

	// is this a Write/Creator

	public final static boolean isCreating() {
		return access_ == 1
				&& isCreator();
	}

	// is this a creator

	public final static boolean isCreator() {
		// Only these who codes count as creators. Code 32 counts only while editableTemp_ is true.
		boolean rc = false;
		switch (getWho()) {
			case 1:
			case 4:
			case 16:
			case 16384:
				rc = true;
				break;
			case 32:
				rc = editableTemp_;
				break;
			default:
				break;
		}
		return rc;
	}

	//////////////////////////////////
	// common graphic/string object //
	//////////////////////////////////

	// get font metric

	public final static FontMetrics getFontMetrics(Font font) {
		return Toolkit.getDefaultToolkit().getFontMetrics(font);
	}

	// fill char array with character

	public final static void charFill(char[] array, char ch) {
		// This fills the array by doubling. For a length of 5: set [0], then copy 1 char to [1], 2
		// chars to [2..3], and 1 char to [4]. The result is O(log n) arraycopy calls.
		int cnt = array.length;
		if (cnt > 0)
			array[0] = ch;
		for (int i = 1; i < cnt; i += i)
			System.arraycopy(array, 0, array, i, cnt - i < i ? cnt - i : i);
	}

	// sort list of strings ascending or descending

	public static void sortList(String[] sa, boolean fAsc) {
		// An empty array gives hi = -1, and sort returns at once.
		sort(sa, 0, sa.length - 1, fAsc ? 1 : -1);
	}

	// quick sort strings using orientation (1 = ascending, -1 = descending)

	private static void sort(String[] sa, int lo0, int hi0, int fac) {
		int lo = lo0;
		int hi = hi0;

		if (lo >= hi)
			return;
		// This is a Hoare-style partition around the middle element. fac = -1 flips every
		// comparison, which gives a descending order.
		String mid = sa[(lo0 + hi0) / 2];
		while (lo <= hi) {
			while ((lo < hi0) && (fac * sa[lo].compareTo(mid) < 0))
				++lo;
			while ((hi > lo0) && (fac * sa[hi].compareTo(mid) > 0))
				--hi;
			if (lo <= hi) {
				String s = sa[lo];
				sa[lo] = sa[hi];
				sa[hi] = s;
				++lo;
				--hi;
			}
		}
		if (lo0 < hi)
			sort(sa, lo0, hi, fac);
		if (lo < hi0)
			sort(sa, lo, hi0, fac);
	}

	///////////////////////
	// sort support      //
	///////////////////////

	// sort elements of Vector

	public static void sortList(GVector vector, boolean fAsc, int index) {
		// This reads the vector's backing array directly. Only the first size() slots are sorted.
		// Each non-null element first gets its original position through setSeq.
		Object[] elementData = vector.elementData;
		for (int i = vector.size() - 1; i >= 0; i--)
			if (elementData[i] != null)
				((WCComparableEx) elementData[i]).setSeq(i);
		sort(elementData, 0, vector.size() - 1, fAsc, index);
	}

	// quick sort Object array

	private static void sort(Object[] a, int lo0, int hi0, boolean fAsc, int index) {
		int lo = lo0;
		int hi = hi0;
		if (lo >= hi)
			return;
		WCComparable mid = (WCComparable) a[(lo0 + hi0) / 2];
		while (lo <= hi) {
			if (fAsc) {
				// Nulls are treated as smallest. In ascending order they gather at the low end,
				// and in descending order at the high end.
				while ((lo < hi0) && (a[lo] == null || ((WCComparable) a[lo]).isLessThan(mid, index)))
					++lo;
				while ((hi > lo0) && a[hi] != null && ((WCComparable) a[hi]).isGreaterThan(mid, index))
					--hi;
			} else {
				while ((lo < hi0) && a[lo] != null && ((WCComparable) a[lo]).isGreaterThan(mid, index))
					++lo;
				while ((hi > lo0) && (a[hi] == null || ((WCComparable) a[hi]).isLessThan(mid, index)))
					--hi;
			}
			if (lo <= hi) {
				Object s = a[lo];
				a[lo] = a[hi];
				a[hi] = s;
				lo++;
				hi--;
			}
		}
		if (lo0 < hi)
			sort(a, lo0, hi, fAsc, index);
		if (lo < hi0)
			sort(a, lo, hi0, fAsc, index);
	}

	/////////////////////////
	// number conversion   //
	/////////////////////////

	// convert string to integer (or 0)

	public static final int str2int(String s) {
		int i;
		try {
			i = Integer.parseInt(s);
		}
		catch (NumberFormatException ex) {
			i = 0;
		}
		return i;
	}

	// convert string to number (or 0)

	public final static double str2num(String s) {
		// This uses the locale parser when a language is set, and Double.valueOf otherwise. Any
		// failure, including a null s, gives 0.
		double d = 0;
		try {
			if (lang != null)
				d = lang.parseNum(s.trim(), 0, true);
			else
				d = (Double.valueOf(s.trim())).doubleValue();
		}
		catch (Exception e) {
			d = 0;
		}
		return d;
	}

	// format number to use for display

	public static String format(GXDNumber number) {
		return format(number.getNumber(), number.getDecimal());
	}

	public final static String format(double d, int dec) {
		int xponent = 0;
		int decOffset = 0;

		char decSym = '.';
		char minus = '-';

		if (lang != null) {
			decSym = lang.getDecSym();
			minus = lang.getMinus();
		}
		// Double.toString may produce exponent form, such as 1.0E-5 or 1.2345E7. The code below
		// rewrites it as plain digits with the locale decimal symbol and minus sign.
		String s = Double.toString(GUtil.round(d, dec));

		char[] ca = s.toCharArray();
		StringBuffer sb = new StringBuffer();

		int i = 0;
		for (i = 0; i < ca.length; i++) {
			if (ca[i] == '.')
				break;
			if (ca[i] == '-')
				ca[i] = minus;
			sb.append(ca[i]);
		}

		int eOffset = 0;
		for (eOffset = 0; eOffset < ca.length; eOffset++)
			if (ca[eOffset] == 'E')
				break;

		// With dec 0 and no exponent, only the integer part is kept. For example, 3.0 gives "3".
		if (dec > 0 || eOffset < ca.length) {
			if (ca[i] == '.')
				i++;
			if (eOffset < ca.length) {
				xponent = (int) GUtil.str2num(s.substring(eOffset + 1));
			}
			if (eOffset < ca.length && xponent < 0) {
				// special treatment for negative exponents
				for (; i < eOffset; i++)
					sb.append(ca[i]);

				// insert zeros twix the base of the exponent and the decsym

				int zeros = xponent * -1 - 1;
				for (int e = 0; e < zeros; e++)
					sb.insert(0, '0');

				// insert the decsym at the head of the string

				sb.insert(0, decSym);
			} else {
				if (ca[i] == '.')
					i++; // skip the decimal separator

				if (eOffset != ca.length) {
					// A positive exponent moves the point right, padding with zeros past the
					// mantissa. For example, 1.2E3 gives "1200".
					int limit = i + xponent;
					for (; i < limit; i++)
						if (i < eOffset)
							sb.append(ca[i]);
						else
							sb.append('0');
					if (limit > 0 && dec > 0)
						sb.append(decSym);
				} else {
					sb.append(decSym);
				}

				int k = 0;
				for (; i < eOffset; i++, k++)
					sb.append(ca[i]);

				// This pads the fraction to dec places. For example, 2.5 with dec 3 gives "2.500".
				for (; k < dec; k++) {
					sb.append('0');
				}
			}
		}
		return sb.toString();
	}

	// left justify string and pad with default character

	public static String left(String s, int len, char pad) {
		// The result is always exactly len characters: truncated, or padded on the right.
		char[] chars = new char[len];
		charFill(chars, pad);
		len = Math.min(len, s.length());
		System.arraycopy(s.toCharArray(), 0, chars, 0, len);
		return new String(chars);
	}

	/////////////
	// I/O     //
	/////////////

	// load file as string array

	public static String[] loadLocalFile2String(String file) {
		try {
			return loadFile(file, true).toStringArray();
		} catch (Exception e) {
		}
		return null;
	}

	// load file as string array

	public static String[] loadFile2String(String file) {
		try {
			return loadFile(file).toStringArray();
		} catch (Exception e) {
		}
		return null;
	}

	// load file into grow
	public static GRow loadFile2GRow(String file){
		GRow row = new GRow();
		String s[] = loadFile2String(file);
		if (s == null) return null;
		else row.setArray(0,s);
		return row;
	}

	// get applet context

	public static AppletContext getAppletContext() {
		return app_.getAppletContext();
	}

	// are we an applet?

	public static boolean isApplet() {
		// Applet mode is decided only by url_ being set.
		return exc.com.GUtil.url_ != null;
	}

	// load file

	public static GVector loadFile(String path) {
		return loadFile(path, false);
	}

	// load file
	public static GVector loadFile(String path, boolean local) {

		// an applet needs file access rights from the browser engine

		if (isApplet()) {
			try {
				if (ie) {
					PolicyEngine.assertPermission(PermissionID.FILEIO);
				} else if (ns) {
					PrivilegeManager.enablePrivilege("UniversalFileAccess");
				}
			} catch (Throwable t) {
				System.out.println("No rights to read file");
				return null;
			}
		}
		return loadFile_(path, local);
	}

	private static GVector loadFile_(String path) {
		return loadFile(path, false);
	}
	// load file
	private static GVector loadFile_(String path, boolean local) {

		BufferedReader br = null;
		GVector vec = new GVector();
		String aStr;
		try {
			// A relative path is resolved against the applet URL unless local is requested.
			// Otherwise it is read from the filesystem.
			if (url_ != null && !local)
				br = new BufferedReader(new InputStreamReader(new URL(url_, path).openStream()));
			else
				br = new BufferedReader(new InputStreamReader(new FileInputStream(path)));
			
		}
		catch (IOException e) {
			return null;
		}
		try {
			for (;;) {
				aStr = br.readLine();	
				// Lines that are empty or start with '#' are skipped. The end of the stream shows
				// up as a NullPointerException from aStr.length(), and that ends the loop.
				if (aStr.length() > 0 && aStr.charAt(0) != '#')	vec.addElement(aStr);
			}
		}
		catch (EOFException e1) {
			// end of file
		}
		catch (NullPointerException e) {
			// readLine returned null at end of stream
		}
		catch (IOException e0) {
			// A read error discards all lines collected so far.
			vec = null;
		}
		finally {
			try {
				br.close();
			}
			catch (IOException e2) {
				return null;
			}
		}
		return vec;
	}

	////////////////////////
	// local file support //
	////////////////////////

	// file exist do we have?

	public static boolean fileExists(String path) {
		if (isApplet() || isJavaWebStart()) {
			try {
				if (ie) {
					PolicyEngine.assertPermission(PermissionID.FILEIO);
				} else if (ns) {
					PrivilegeManager.enablePrivilege("UniversalFileAccess");
				}
				// For applets and Web Start runs, the path is taken relative to homedir_.
				path = homedir_ + path;
			} catch (Throwable t) {
				return false;
			}
		}
		return new File(path).exists();
	}

	// delete file

	public static int deleteFile(String file) {
		int rc = 0;
		if (isApplet() || isJavaWebStart()) {
			try {
				if (ie) {
					PolicyEngine.assertPermission(PermissionID.FILEIO);
				} else if (ns) {
					PrivilegeManager.enablePrivilege("UniversalFileDelete");
				}
				file = homedir_ + file;
			} catch (Throwable t) {
				return -1;
			}
		}
		if (rc == 0)
			rc = !new File(file).delete() ? -1 : 0;
		return rc;
	}

	// load file from disk

	public static GVector loadStream(String path) {

		BufferedReader br = null;
		GVector vec = new GVector();
		String aStr;

		try {
			br = new BufferedReader(new InputStreamReader(new FileInputStream(path)));
		}
		catch (IOException e) {
			return null;
		}

		try {
			for (;;) {
				aStr = br.readLine();
				if (aStr.length() > 0)
					vec.addElement(aStr);
			}
		}
		catch (EOFException e1) {
		}
		catch (NullPointerException e) {
			// readLine returned null at end of stream
		}
		catch (IOException e0) {
			vec = null;
		}
		finally {
			try {
				br.close();
			}
			catch (IOException e2) {
			}
		}
		return vec;
	}

	////////////////////////
	// timeout processing //
	////////////////////////

	// sleep numerous milliseconds

	public static void sleep(long milliseconds) {
		try {
			Thread.currentThread().sleep(milliseconds);
		}
		catch (InterruptedException e) {
		}
	}

	///////////
	// utils //
	///////////

	// string compare (regardless of case)

	public static final int compareTo(String par1, String par2) {
		// Case-insensitive compare through upper-case mapping. A shorter prefix sorts first, for
		// example "ab" < "ABC".
		if (par1 == par2)
			return 0;
		int len1 = par1.length();
		int len2 = par2.length();
		int n = Math.min(len1, len2);

		int i = 0;
		int j = 0;

		while (n-- != 0) {
			char c1 = par1.charAt(i++);
			char c2 = par2.charAt(j++);
			if (c1 == c2)
				continue;
			char u1 = Character.toUpperCase(c1);
			char u2 = Character.toUpperCase(c2);
			if (u1 == u2)
				continue;
			return u1 - u2;
		}
		return len1 - len2;
	}

	// test if string is blank

	public static boolean isBlank(String s) {
		return s.trim().length() == 0;
	}

	// check for blanks

	public static boolean containsBlank(String s) {
		char[] sa = s.toCharArray();
		for (int i = 0; i < sa.length; i++)
			if (sa[i] == ' ')
				return true;
		return false;
	}

	// are all letters or digits

	public static boolean isLettersOrDigits(String s) {
		char[] sa = s.toCharArray();
		for (int i = 0; i < sa.length; i++)
			if (!(Character.isLetterOrDigit(sa[i])))
				return false;
		return true;
	}

	// are all letters (no digits)

	public static boolean isLetters(String s) {
		char[] sa = s.toCharArray();
		for (int i = 0; i < sa.length; i++)
			if (!Character.isLetter(sa[i]))
				return false;
		return true;
	}

	// are all digits

	public static boolean isDigits(String s) {
		char[] sa = s.toCharArray();
		for (int i = 0; i < sa.length; i++)
			if (!Character.isDigit(sa[i]))
				return false;
		return true;
	}

	// parse text for markup defaults to '@'

	public static String parseText(String text, String[] sa) {
		return parseText(text, sa, '@');
	}

	// parse text for markup, delim

	public static String parseText(String text, String[] sa, char delim) {

		if (-1 == text.indexOf(delim))
			return text;
		char[] before = text.toCharArray();
		StringBuffer after = new StringBuffer();
		int j = 0;
		int len = 0;
		for (int i = 0; i < before.length; ++i) {
			if (before[i] != delim) {
				after.append(before[i]);
				++len;
			} else { // retain except remove number
				// "@n" is replaced by sa[n-1]. An "@" with no digits, or a number out of range, is
				// copied as written. For example, "x@2" with {"a","b"} gives "xb".
				j = ++i;
				while (i < before.length) {
					if (before[i] >= '0' && before[i] <= '9')
						++i;
					else
						break;
				}
				if (j == i) {
					after.append(before[--i]);
					++len;
				} else {
					int index = -1 + (int) str2num(text.substring(j, i));
					if (index >= 0 && index < sa.length) {
						after.append(sa[index]);
						i--;
					} else {
						i = j - 1;
						after.append(before[i]);
						++len;
					}
				}
			}
		}
		return new String(after);
	}

	///////////////////
	//System Options //
	///////////////////

	// get prompt indicator
	public static boolean getPrompt() {
		return drSysOptions.getText(SYSTEM_DROPLIST).equals("X");
	}

	//	 get save local indicator
	public static boolean getSaveLocal() {
		return drSysOptions.getText(SYSTEM_SVLOCAL).equals("X");
	}

	// get tab on enter true/false

	public static boolean getTabOnEnter() {
		return drSysOptions.getText(SYSTEM_TAB_ON_ENTER).equals("X");
	}

	/////////////////////
	// StringTokenizer //
	/////////////////////
	// replace StringTokenizer with a memory kinder and gentler

	public static String[] getTokens(String str, char delim) {

		// get the number of tokens

		int numTokens = 1;
		int i;
		int strLen = str.length();
		int k;

		// The token count is the number of delimiters plus 1, so "a^^b" gives {"a","","b"}. A
		// trailing delimiter leaves the last slot null, and that slot is set to "" below.
		for (k = 0; k < strLen; k++)
			if (str.charAt(k) == delim)
				++numTokens;
		String[] s = new String[numTokens];

		// build the strings

		k = 0;
		for (i = 0; i < strLen;) {
			int j = i;
			while (i < strLen) {
				if (delim == str.charAt(i))
					break;
				++i;
			}
			s[k++] = str.substring(j, i++);
		}
		if (s[s.length - 1] == null)
			s[s.length - 1] = "";
		return s;
	}

	public static String f(double d) {
		// Whole numbers print without ".0", for example 3.0 gives "3". Values outside the int
		// range are clipped by the cast.
		return d % 1 == 0 ? Integer.toString((int) d) : Double.toString(d);
	}

	static private GVector langs_ = new GVector();

	public static GXLang lang = null;

	public static void addLanguage(String code) {
		langs_.addElement(code);
	}

	public static GVector getLanguages() {
		return langs_;
	}

	public static void loadLanguages() {

		langs_.removeAllElements();
		String[] la = G.vars.getArray("SYS@LANG");
		for (int i = 0; i < la.length; i++) {
			GUtil.addLanguage(la[i]);
		}
	}

	public static boolean setLanguage(String name) {
		String langInf = GUtil.getLangInf(name);
		if (langInf == null)
			return false;
		GUtil.lang = new GXLang(langInf);
		return true;
	}

	// information
	// langs contain only the information necesssary to find the array names of the language
	// and to provide a selection mechanism to choose the language. to save memory
	// all of the information for a particular language set is in a seperate
	// namespace and is loaded only when that language is selected
	public static String getLangInf(String name) {

		String val = null;
		int i = 0;
		GVector langs = GUtil.langs_;
		int SIZ_LANG = name.length();
		// Searching from the last entry backwards, the first entry that starts with name (ignoring
		// case) wins.
		for (i = langs.size() - 1; i >= 0; i--) {
			val = (String) langs.elementAt(i);
			if (val.regionMatches(true, 0, name, 0, SIZ_LANG))
				break;
		}
		return i < 0 ? null : val;
	}

	private static String err_ = null;

	public static synchronized void abort(String place) {
		System.out.println(place);
		new Exception().printStackTrace();
		GUtil.setError(place);
		try {
			// wait() is called without holding the thread's monitor. This method is synchronized
			// on the class, not on the thread.
			Thread.currentThread().wait();
		}
		catch (InterruptedException e) {
		}
	}

	public static void setError(String err) {
		err_ = err;
	}

	public static String getError() {
		return err_;
	}

	public static String[][] parseArray(String[] results) {
		String[][] r = new String[results.length][];
		for (int i = 0; i < results.length; i++)
			r[i] = getTokens(results[i], '^');
		return r;
	}

	public static String array2str(String[] arry, char delim) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < arry.length; i++) {
			if (i > 0)
				sb.append(delim);
			sb.append(arry[i]);
		}
		return new String(sb);
	}

	private static int dec_ = 2;

	public static void setDecimal(int dec) {
		dec_ = dec;
	}

	public static int getDecimal() {
		return dec_;
	}

	// get required tokenized entry from control string array or
	// return default value

	public static String getToken(int index, String[] ssa, String sdef) {
		String rc;
		// An index that is out of range, or an entry that is empty, yields sdef.
		if (index < ssa.length && ssa[index].length() > 0)
			rc = ssa[index];
		else
			rc = sdef;
		return rc;
	}

	public static boolean ersInstaller() {
		return ersInstaller_;
	}

	public static boolean ersInstaller_ = false;

	public static String[] arrayTrimBlanks(String[] arry) {
		int blankCount = 0;
		int outLen = 0;
		int inLen = arry.length;
		int i = 0;
		int outIdx = 0;
		String[] arryOut;

		for (i = 0; i < inLen; i++)
			if (arry[i].length() == 0)
				blankCount++;

		// When there are no empty entries, the same array is returned, not a new one.
		if (blankCount == 0)
			return arry;
		else {
			outLen = inLen - blankCount;
			arryOut = new String[outLen];
			for (i = 0; i < inLen; i++)
				if (arry[i].length() != 0) {
					arryOut[outIdx] = arry[i];
					outIdx++;
				}
		}

		return arryOut;
	}

	public static String join(String[] s, String jStr) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < s.length; i++) {
			sb.append(s[i]);
			if (i + 1 < s.length)
				sb.append(jStr);
		}
		return new String(sb);
	}

	//    applet/ security /misc
	public static URL url_ = null;
	public static Applet app_ = null;
	public static String homedir_ = null;
	public static String installdir_ = null;
	public static boolean ie = false; // microsoft engine
	public static boolean ns = false; // netscape engine
	public static boolean timestop_ = false;
	public static long timeout_ = 0L;
	private static long timelast_ = 0L;
	public static boolean isJavaWebStart_ = false;
	public static boolean isJavaWebStart(){
		return isJavaWebStart_;
	}
	public static Hashtable codes_ = new Hashtable();
	// diagram status codes
	public static String ACTV = null;
	public static String APPR = null;
	public static String ARCH = null;
	public static String CANC = null;
	public static String COMP = null;
	public static String PAID = null;
	public static String DELT = null;
	public static String DRFT = null;
	public static String PREP = null;
	public static String REJC = null;
	public static String SUBM = null;
	public static String AUDS = null;
	public static String COPY = null;
	public static String PEND = null;
	public static String RECV = null;
	public static String AWAI = null; // waiting
	public static String REJING = null; // rejection in progress
}
