/*
 * Signs a user in, loads that user's data, and installs updated program files before the main list
 * window opens. There are three sign-in routes: typed credentials, a session id that is checked
 * with the server, and a decrypted authentication string. All routes end in a batched host call
 * made by logonProd, whose results launchIt turns into variables, profile rows and the main list
 * window. A background auto-logon (message 800) prefetches configuration for the user stored in
 * user.pro. A later sign-in waits for it through postDone_ and, when the same user signs in, only
 * repeats the per-user requests. When the server reports newer program files, checkForUpdates
 * compares them with local stamp files. It then pauses the sign-in while applyUpdates downloads
 * the files, unzips them and records their times.
 */
package exc.fe;

import com.ms.security.PermissionID;
import com.ms.security.PolicyEngine;

import exc.client.GHost;
import exc.client.WCBase64;
import exc.client.WCRole;
import exc.com.GRow;
import exc.com.GUtil;
import exc.com.GVector;
import exc.com.WCBufferException;
import exc.com.WCBufferedStream;
import exc.com.WCDate;
import exc.enc.CL.DES.WCCL;
import exc.gx.G;
import exc.gx.GButton;
import exc.gx.GButtonGroup;
import exc.gx.GCheckbox;
import exc.gx.GCombo;
import exc.gx.GDate;
import exc.gx.GEntry;
import exc.gx.GFilterInt;
import exc.gx.GList;
import exc.gx.GMessage;
import exc.gx.GPanel;
import exc.gx.GPicture;
import exc.gx.GText;
import exc.gx.GXFrame;
import exc.gx.GXItem;

import java.awt.Color;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Image;
import java.awt.MenuBar;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.StringTokenizer;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import netscape.security.PrivilegeManager;

/**
 * Login panel. The constructor runs init, which decides whether the full login form or a small
 * connecting panel is used, and onStart then builds that layout. onChange reacts to buttons and
 * posted messages; cases that break out of its switch fall into the shared logon code after it.
 */
public class FeLogon extends GPanel
{
	GDate ddd;

	/**
	 * Temporary file that the external disk-space helper in getDiskBytes writes into; getDiskBytes
	 * deletes it before and after reading it.
	 */
	private final static String DISK_SPACE_FILE = "SPACE.TMP";
	/**
	 * Run types for logonProd and launchIt. RT_LOG covers logon, profile, work list and prefill
	 * only. RT_PROCESS covers prep, code version, configuration and language tables only. RT_ALL
	 * covers both, and RT_REG is the registration launch that skips the main list.
	 */
	private final static int RT_LOG = 1;
	private final static int RT_PROCESS = 2;
	private final static int RT_ALL = 3;
	private final static int RT_REG = 4;
	/**
	 * States of postDone_, which is set by the auto-logon handler and read by waitPostDone.
	 * INCOMPLETE means still running, COMPLETE means the prefetch succeeded, RERUN means a full
	 * logon is needed, and EXIT means the wait timed out. COMPLETE, EXIT and the literal 3 (equal
	 * to PAUSE) are also the results of checkForUpdates.
	 */
	private final static int INCOMPLETE = -9999;
	private final static int COMPLETE = 0;
	private final static int RERUN = 1;
	private final static int EXIT = 2;
	private final static int PAUSE = 3;
	/**
	 * JRE_NEW is the directory that platform runtime zip entries are unpacked into. JRE_DELETE is
	 * a directory that checkForUpdates empties and removes on each run.
	 */
	private final static String JRE_DIRECTORY = "jre";
	private final static String JRE_NEW = "jrenew";
	private final static String JRE_DELETE = "jredelete";
	private final static String JRE_ZIP = "jre.zip";
	/**
	 * Local file names starting with PREFIX take part in update checks. In applyUpdates, the
	 * character right after the prefix selects how a downloaded file is stored.
	 */
	private final static String PREFIX = "exc";
	/**
	 * Local configuration file. Its presence together with user.pro marks an existing install,
	 * enables the offline checkbox, and makes offline logon possible.
	 */
	private final static String CONFIG = "config.pro";
	/**
	 * Working directory and file separator, both set by checkForUpdates. ensureDirectory relies on
	 * sep_ already being set when it joins path parts.
	 */
	private static File dir_ = null;
	private static String sep_ = null;
	private static String ans_ = null;
	private String jrename_ = null;
	/**
	 * Stays a single space until init sets it to "Y" or "N"; isFirstInstall compares it with "Y".
	 */
	private static String firstInstall_ = " ";
	private GEntry fUserID = null;
	private GEntry fPass = null;
	private Frame frame_ = null;
	private final static int cyCell = 18;
	private final static int yDelta = 19;
	/**
	 * Parallel results of checkForUpdates: position i in files2get_ names a file and position i in
	 * times2get_ holds its server time. applyUpdates indexes times2get_ by the position of each
	 * entry in the downloaded stream.
	 */
	private GRow files2get_ = null;
	private GRow times2get_ = null;
	private FeProgress progress_ = null;
	GMessage mm;
	private GHost host_ = null;
	protected GRow langPro_ = null;
	protected String langCode_ = null;
	private GRow codeVersion_ = null;
	/**
	 * Written by the background auto-logon thread and polled by waitPostDone on the sign-in path.
	 */
	private int postDone_ = INCOMPLETE;
	private GCheckbox off = null;
	/**
	 * Threads returned by postMessage. They are kept so that stopThreads can stop the ones still
	 * running when the panel shuts down.
	 */
	private GVector threads_ = null;
	/**
	 * User for whom the auto-logon prefetch succeeded. A later sign-in by the same user, compared
	 * without case, only reruns the RT_LOG part of the logon.
	 */
	private String lastuser_ = null;
	protected boolean reghelp_;
	/**
	 * Height removed from the panel and text box when the registration and help section is hidden
	 * (reghelp_ false).
	 */
	protected final static int ADY = 80;
	private GCombo fTestU = null;
	private final static int TEMPLOYEE = 0;
	private final static int TDATAENTRY = 1;
	private final static int TAPPROVER = 2;
	private final static int TEXCEPTION_PROCESSOR = 3;
	private final static int TPOST_AUDITOR = 4;
	private String[] testroles_ = null;
	/**
	 * Session id taken from SYS@SESSIONID for applications or ZSESS for applets. A non-empty value
	 * removes the login panel, and the session is then validated with message 750.
	 */
	private static String sess_ = null;
	protected static String user_ = null;
	private String pass_ = null;
	/**
	 * Names and server times of update files that had no local stamp file. They are written as
	 * stamps either when nothing needs downloading or after a download has been received.
	 */
	private long[] saveTime_ = null;
	private String[] saveName_ = null;
	private int saveCount_ = 0;
	/**
	 * Label for the user id field. The default is the UID string, and SYS@ULAB overrides it when
	 * non-empty; launchIt recomputes it after the language may have changed.
	 */
	protected static String ulab_ = null;
	/**
	 * For applets, true only when the document base has a host. An empty host, such as a page
	 * opened from disk, forces offline logon.
	 */
	private boolean appconn_ = true;
	protected boolean hasLogPanel_ = true;
	private GRow profile_ = null;
	private Font font1 = null;
	private Font font1a = null;
	private Font font2 = null;
	private Color instColor = null;
	/**
	 * Slot names for res_. Each slot holds the position of the matching request in the current
	 * host batch, or -1 when logonProd did not queue it.
	 */
	private static final int LOG = 0;
	private static final int PREP = 1;
	private static final int PROF = 2;
	private static final int LIST = 3;
	private static final int CODE = 4;
	private static final int CFG = 5;
	private static final int LANG = 6;
	private static final int PRE = 7;
	private static int[] res_ = new int[8];
	private GRow cfgFile_ = null;
	/**
	 * Set to the most recently initialised instance during init.
	 */
	protected static FeLogon fe = null;
	private static boolean ss_ = false;
	/**
	 * When set, the credentials come from the decrypted string returned by getAuthID instead of
	 * the form or the session lookup.
	 */
	protected static boolean ibmss_ = false; 
	protected static boolean adminOn_ = false;
	protected boolean ibmSA_ = false;
	/**
	 * Server chooser shown only in admin mode when no authentication id exists. Entries come from
	 * the parallel arrays of names, hosts and ports, each with the value "host~port". All three
	 * arrays must be filled, with at least one entry, before onStart runs in that mode.
	 */
	protected static GCombo fMServers = null;
	protected static String[] msServers_;
	protected static String[] msServNames_;
	protected static String[] msPorts_;
	public static String multiSes_ = null;
	/**
	 * Company id taken from the getsess result; it stays -1 until a session has been validated.
	 */
	protected int comp_ = -1;
	/**
	 * Prevents a second Sign In message from starting another sign-in while one is still running.
	 */
	private boolean blocksign_ = false;
	private final static int ADJ = 60;
	/**
	 * Configuration language read from the batch result. launchIt receives it as cfgl for the
	 * language comparison.
	 */
	private String defLang_ = null;

	/**
	 * Chooses between the classic layout (createVisuals) and the newer layout (createVisualsXP).
	 * It also decides whether SYS@LISTCOLOR is applied.
	 */
	private boolean classic_ = G.isUI(G.UI_CLASSIC);

	/**
	 * Key bytes for the WCCL cipher that decrypts the authentication string in the post-switch
	 * logon code.
	 */
	private static final byte[] keyBytes = (
			"REPLACE_WITH_DES_KEY").getBytes();

	/**
	 * adminOn_ is static and is read inside init, so it must be set before init runs.
	 */
	public FeLogon(boolean setAdmin)
	{
		super(true);
		adminOn_= setAdmin;
		init();
	}
	/**
	 * Prepares state only and builds no widgets; onStart builds them later from the flags set
	 * here.
	 */
	private void init()
	{
		// Under Java Web Start with a configured URL, the session header is fetched first. Any
		// failure aborts the start with the returned message.
		String http = G.vars.getText("SYS@WURL").trim() + G.vars.getText("SYS@WCGI").trim();
		if (GUtil.isJavaWebStart() && http.length() > 0)
		{
			String s = performAuthentication();
			if (s != null)
			{
				GUtil.abort(s);
				return;
			}
		}
		fe = this;
		chkSwizzle();
		if (GUtil.isApplet()) {
			// Example: a page loaded from a web server has a host such as "server", so appconn_ is
			// true. A page loaded from a local file has an empty host, so appconn_ is false.
			appconn_ = (GUtil.app_.getDocumentBase().getHost().length() > 0);
		}
		GUtil.deleteFile("tables.pro");
		if (GUtil.fileExists(CONFIG) && GUtil.fileExists("user.pro"))
		{
			firstInstall_ = "N";
			// The offline checkbox exists only when both local files are present, because
			// logonOffline reads user.pro and config.pro.
			off = new GCheckbox();
		}
		else
		{
			firstInstall_ = "Y";
		}
		host_ = G.getHost();
		if (GUtil.isApplet() && appconn_)
		{
			// Message 801 copies the offline HTML page onto the workstation in the background.
			addThread(postMessage(801));
		}
		ss_ = G.vars.getText("SYS@ERSSSO").equals("Y");
		reghelp_ = !(G.vars.getText("SYS@REGHELP").equals("N"));
		if (!GUtil.isApplet())
		{
			sess_ = G.vars.getText("SYS@SESSIONID");
		}
		else
		{
			sess_ = G.vars.getText("ZSESS");
		}
		if (ibmss_)
		{
			sess_ = "NOSSESSION";
		}
		// In admin mode without an authentication id, the panel switches to server-selection mode:
		// it clears ibmss_, restores the session id from the variables, and sets ibmSA_.
		if(adminOn_)
		{
			String id = getAuthID();
			if( id == null || id.equals("") )
			{
				ibmss_ = false;
				sess_ = null;
				ibmSA_ = true;
				if( !GUtil.isApplet() )
					sess_ = G.vars.getText("SYS@SESSIONID");
				else
					sess_ = G.vars.getText("ZSESS");
			}
		}
		// Example: a standalone application gets the login panel unless ibmss_ is set. An applet
		// with session "abc" gets none and shows the connecting panel instead.
		hasLogPanel_ = ((!GUtil.isApplet() && !GUtil.isJavaWebStart()) || sess_.length() == 0) && !ibmss_;
		if(hasLogPanel_)
		{
			if(classic_)
		  	setSize(460, 273 - (reghelp_ ? 0 : ADY));
			else
		  	setSize(400, 300 - (reghelp_ ? 0 : ADY));
		  // Starts the background prefetch (RT_PROCESS) for the user saved in user.pro while the
		  // form is on screen.
		  addThread(postMessage(800)); // auto-logon for prod
		}
		else
		{
		  // The smaller size fits the connecting panel that onStart builds when no login form is
		  // used.
		  setSize(300, 150);
		}
	}

	public FeLogon()
	{
		super(true);
		init();
	}
	/**
	 * Requests the configured URL and copies its ERS-Session header into SYS@SESSIONID. It returns
	 * null even when the header is absent; only an exception yields a text starting with "Error=".
	 */
	private String performAuthentication()
	{
		String error = null;
		try
		{
			String http = G.vars.getText("SYS@WURL") + G.vars.getText("SYS@WCGI");
			URL url = new URL(http);
			URLConnection conn = url.openConnection();
			String s = conn.getHeaderField("ERS-Session");
			if (s != null)
			{
				G.vars.setVar("SYS@SESSIONID",s);
			}
		}
		catch (Exception e)
		{
			error = "Error=" + e.getMessage();
		}
		return error;
	}
	public static boolean isFirstInstall()
	{
		return (GUtil.isApplet() && firstInstall_.equals("Y"));
	}

	/**
	 * Builds the layout chosen in init. The connecting panel posts message 750 so the session is
	 * checked off the UI thread.
	 */
	public void onStart()
	{
		font1 = G.getFont("TimesRoman", Font.BOLD + Font.ITALIC, 17);
		font1a = G.getFont("TimesRoman", Font.BOLD, 15);
		font2 = G.getFont("Helvetica", Font.BOLD, 12);
		instColor = classic_ ? Color.blue.darker() : G.COLOR_INST;

		setResize(0);
		G.getFrame(getPanel()).setResizable(false);
		ulab_ = G.gs_q("UID");
		String s = G.vars.getText("SYS@ULAB");
		if (s.length() > 0)
		{
			ulab_ = s;
		}
		if (hasLogPanel_)
		{
			if (classic_)
				createVisuals();
			else
				createVisualsXP();
		}
		else
		{
			if (!classic_)
				setBackground(G.COLOR_DIALOG_BACKGROUND);

			GText txt = new GText(G.gs_q(appconn_ ? "CNG" : "WF2"));
			txt.setForeground(instColor);
			txt.setFont(font1);
			add(10, 15, txt);

			GPicture pc = new GPicture("qt4.gif"); 
			// Centres the picture horizontally, treating it as 125 pixels wide.
			add(((cx - 125) / 2), 60, pc);

	    GButton fBut = new GButton(G.gs_q("CAN"));
	    fBut.setMessage(300); // Close
			if (classic_)
			  add(((cx - 60) / 2), cy - 45, 60, 25, fBut);
			else
			  add(((cx - 60) / 2), cy - 45, fBut);
			mm = null;
			
			if(adminOn_ && ibmSA_)	// launch pad mode: server selection
	  	{
	  		int xOffsetT = fBut.left();
	  		int yOffsetT = fBut.bottom()+10;
	  		fMServers = new GCombo( );
	  		fMServers.setLabel("Server:");
	  		add(xOffsetT, yOffsetT, 150, cyCell, fMServers );
	  		fMServers.setVisible(ibmSA_);
	  		for( int q = 0; q < msServers_.length; q++ )
	  			fMServers.add(msServNames_[q],msServers_[q] + "~" + msPorts_[q]);
	  		// Preselects the first server, so msServNames_ must have at least one entry.
	  		fMServers.setText( msServNames_[0] );
	  	}

			addThread(postMessage(750));
		}

		// A system date before 1990 triggers message 2000, which shows an error and shuts down.
		if (WCDate.getYear(G.today()) < 1990)
		{
      addThread(postMessage(2000));
    }
	}
	/**
	 * Classic login layout: a bordered box holding the user id and password fields, Sign In and
	 * Exit, and optionally registration, help and the offline checkbox.
	 */
	private void createVisuals()
	{
		int xOffset = 170;
		int yOffset = 60;
		int cxBut = 50;
		GText txt = new GText();
		txt.setBackground(G.COLOR_PANEL_BACKGROUND);
		txt.setBorderStyle(3);
		add(20, 50, cx - 40, 200 - (reghelp_ ? 0 : ADY), txt);
		// Each SYS@LOGO entry has the form "x^y~image". For example, "5^7~keys" places image keys
		// at (5,7). The first malformed entry silently ends the loop.
		String[] aa = G.vars.getArray("SYS@LOGO");
		boolean logoFound = false;
		if (aa.length > 0)
		{
			try
			{
				for (int i = 0; i < aa.length; i++)
				{
					String[] sa = GUtil.getTokens(aa[i], '~');
					String[] sa1 = GUtil.getTokens(sa[0], '^');
					Image pic = G.getImage(sa[1]);
					// Only an image that actually loads counts as a logo. The picture is added
					// either way, and the drawn default logo appears only when no image loaded.
					if (pic != null)
					{
						logoFound = true;
					}
					add(GUtil.str2int(sa1[0]), GUtil.str2int(sa1[1]), new GPicture(sa[1]));
				}
			}
			catch (Exception e)
			{
			}
		}
		if (logoFound == false)
		{
			// default logo
			int yyy = 19;
			int xxx = 15;
			GText txt2 = new GText();
			txt2.setBackground(Color.green);
			add(xxx, yyy, 20, 20, txt2);
			txt2 = new GText();
			txt2.setBackground(Color.red);
			add(xxx + 5, yyy - 10, 20, 20, txt2);
			GText txt3 = new GText();
			txt3.setBackground(instColor);
			add(xxx - 5 + 20, yyy - 5 + 20 - 6, cx - 55, 1, txt3);
			GText txt4 = new GText();
			txt4.setBackground(instColor);
			add(txt3.right(), yyy - 5 + 20 - 6, 3, 5, txt4);
			txt2 = new GText();
			txt2.setBackground(instColor);
			add(xxx - 5, yyy - 5, 20, 20, txt2);
			txt4 = new GText(G.vars.getText("SYS@SUB"));
			txt4.setForeground(instColor);
			txt4.setFont(font1);
			add(60, 8, txt4);
		}

		GButton fBut = new GButton(G.gs_q("EXT"));
		fBut.setMessage(300); // Close
		// Right-aligns the widened Exit button inside the bottom edge of the bordered box.
		add(txt.right() - cxBut - 5 - 30, txt.bottom() - cyCell - 6, cxBut + 30, cyCell, fBut);

		int fudge = txt.left() + 5;
		GText txt4 = new GText(G.gs_q("SGN"));
		txt4.setFont(font1a);
		add(fudge, yOffset - 1, txt4);
		int yAdj = 50;
		xOffset += yAdj;
		fUserID = new GEntry();
		// Pre-fills the user id from field 0 of local.pro, which initLocalPro writes after each
		// online or offline launch.
		GRow gr = GRow.loadFile("local.pro");
		if (gr != null)
		{
			fUserID.setText(gr.getText(0));
		}
		fUserID.setLabelc(ulab_);
		add(xOffset, yOffset, 150, cyCell, fUserID);
		yOffset += yDelta;
		fPass = new GEntry();
		fPass.setLabelc(G.gs_q("PWD"));
		fPass.setPassword(true);
		add(xOffset, yOffset, 150, cyCell, fPass);
		// With Sign In as the group default, pressing Enter sends message 100.
		GButtonGroup bg = new GButtonGroup();
		add(bg);
		xOffset -= yAdj;
		yOffset += 10;

		yOffset += yDelta;
		cxBut = 200;
		fBut = new GButton(G.gs_q("SGX"));
		fBut.setMessage(100); // Sign In
		add(xOffset, yOffset, cxBut, CYBUTTON, fBut);
		bg.add(fBut); 
		bg.setDefault(fBut); 
		
		if(adminOn_ && ibmSA_)	// launch pad mode: server selection
  	{
  		int xOffsetT = xOffset;
  		int yOffsetT = yOffset + 10 + yDelta;
  		fMServers = new GCombo( );
  		fMServers.setLabel("Web Server:");
  		add(xOffsetT, yOffsetT, 150, cyCell, fMServers );
  		fMServers.setVisible(ibmSA_);
  		for( int q = 0; q < msServers_.length; q++ )
  			fMServers.add(msServNames_[q],msServers_[q] + "~" + msPorts_[q]);
  		fMServers.setText( msServNames_[0] );
  	}

		// The registration button, help link and offline checkbox are only laid out when reghelp_
		// is set.
		if (reghelp_)
		{
			yOffset += yDelta;
			//
			//Labels for Registering and click off instruction
			//
			yOffset += yDelta;
			yOffset += yDelta;
			txt4 = new GText(G.gs_q("NUR"));
			txt4.setFont(font1a);
			add(fudge, yOffset - 3 + 2, txt4);
			fBut = new GButton(G.gs_q("NRG"));
			fBut.setMessage(200); // Register
			add(xOffset, yOffset, cxBut, CYBUTTON, fBut);
			yOffset += yDelta;
			yOffset += yDelta;

			xOffset = 170;
			txt4 = new GText(G.gs_q("TSG"));
			txt4.setFont(font1a);
			add(fudge, yOffset + 1, txt4);
			// The number before the slash, 700, is the Help case handled in onChange.
			GText txt1 = new GText("<L>700/" + G.gs_q("HIH") + "</L>");
			txt1.setForeground(instColor);
			txt1.setFont(font2);
			//Set HELP as a Link
			add(Math.max(xOffset, 5 + txt4.right()), yOffset + 2, txt1);

			if (off != null)
			{
				off.setMessage(500); // work offline
				add(txt.left(), txt.bottom(), off);
				off.setLabel(G.gs_q("WOF"));
			}
		}

		// Enables both fields and puts the cursor on the user id when it is blank, otherwise on
		// the password.
		if (fUserID != null)
		{
			fUserID.setProtectPanel(false);
			fPass.setProtectPanel(false);
			fUserID.setEnabled(true);
			fPass.setEnabled(true);
			setCursor((fUserID.isBlank())
				? fUserID
				: fPass);
		}
		if (off != null)
		{
			off.setProtectPanel(false);
			off.setEnabled(true);
		}

	}

	/**
	 * Newer login layout with fixed positions. When SYS@LOGO is empty, the single entry "5^7~keys"
	 * is used, and no check is made that the image loads.
	 */
	private void createVisualsXP()
	{
		int xOffset = 0;
		int yOffset = 0;
		int xLeft = 60;
		int yTop = 45;
		setBackground(G.COLOR_DIALOG_BACKGROUND);

		String[] aa = G.vars.getArray("SYS@LOGO");
		GPicture pic = null;
		if( aa.length == 0 )
		{
			aa = new String[1];
			aa[0] = "5^7~keys";
		}

		try
		{
			for( int i = 0; i < aa.length; i++ )
			{
				String[] sa = GUtil.getTokens(aa[i],'~');
				String[] sa1 = GUtil.getTokens(sa[0],'^');
				pic = new GPicture(sa[1]);

				add( GUtil.str2int(sa1[0]), GUtil.str2int(sa1[1]), pic );
			}
		}
		catch(Exception e) {}

		GText txt = new GText(G.vars.getText("SYS@SUB"));
		txt.setForeground(instColor);
		txt.setFont(G.FONT_BOLD);
		add(xLeft, 18, txt);

		GButtonGroup bg = new GButtonGroup();
		add(bg);

		// sign in button
		GButton fBut = new GButton(G.gs_q("LOG"));
		fBut.setMessage(100); // Sign In
		// Both buttons sit 30 pixels above the panel's bottom edge, with Exit placed 10 pixels to
		// the right of Sign In.
		add(right()-200,bottom()-30,fBut);
		bg.add(fBut); 
		bg.setDefault(fBut);

		// exit button
		GButton fb = fBut;
		fBut = new GButton(G.gs_q("EXT"));
		fBut.setMessage(300); // Close
    add(fb.right()+10,bottom()-30,fBut);
    bg.add(fBut); 

		// sign-in instructions
		txt = new GText(G.gs_q("LG1"));
		txt.setFont(G.INST_FONT);
		txt.setForeground(G.COLOR_INST);
		add(xLeft,yTop,txt);

		txt = new GText(G.gs_q("LG2"));
		txt.setFont(G.INST_FONT);
		txt.setForeground(G.COLOR_INST);
		add(xLeft,yTop+15,txt);

		xOffset = 135;
		yOffset = 88;
		fUserID = new GEntry();
		GRow gr = GRow.loadFile("local.pro");
		if (gr != null)
			fUserID.setText(gr.getText(0));
		fUserID.setLabelc(ulab_);
		add(xOffset,yOffset,180,21,fUserID);

		yOffset += 27;
		fPass = new GEntry();
		fPass.setLabelc(G.gs_q("PWD"));
		fPass.setPassword(true);
		add(xOffset,yOffset,180,21,fPass);

		if(adminOn_ && ibmSA_)	// launch pad mode: server selection
  	{
  		yOffset += 29;
  		fMServers = new GCombo( );
  		fMServers.setLabel("Web Server:");
  		add(xOffset, yOffset, 180, 21, fMServers );
  		fMServers.setVisible(ibmSA_);
  		for( int q = 0; q < msServers_.length; q++ )
  			fMServers.add(msServNames_[q],msServers_[q] + "~" + msPorts_[q]);
  		fMServers.setText( msServNames_[0] );
  	}

		if (reghelp_)
		{
			yOffset += 38;
			xOffset = fPass.left()+8;
			//
			//Labels for Registering and click off instruction
			//
			txt = new GText(G.gs_q("NUX"));
			add(xLeft,yOffset,txt);

			xOffset = txt.right()+5;
			// The link numbers 200 and 700 match the registration and help cases in onChange.
			GText txt1 = new GText("<L>200/" + G.gs_q("NRG") + "</L>");
			txt1.setForeground(Color.blue);
			add(xOffset,yOffset,txt1);

			yOffset += 38;
			txt = new GText(G.gs_q("TSX"));
			add(xLeft,yOffset,txt);

			xOffset = txt.right()+5;
			txt1 = new GText("<L>700/" + G.gs_q("CHH") + "</L>");
			txt1.setForeground( Color.blue );
			add(xOffset,yOffset,txt1);

			if (off != null)
			{
				off.setMessage(500);
				add(xLeft,bottom()-30,off);
				off.setLabel(G.gs_q("WOF"));
			}
		}

		if (fUserID != null)
		{
			fUserID.setProtectPanel(false);
			fPass.setProtectPanel(false);
			fUserID.setEnabled(true);
			fPass.setEnabled(true);

			setCursor((fUserID.isBlank()) ? fUserID : fPass);
		}

		if (off != null)
		{
			off.setProtectPanel(false);
			off.setEnabled(true);
		}
	}

	/**
	 * Any close request stops the background threads and shuts the whole program down.
	 */
	public boolean onClose(Object o1)
	{
		shutdown();
		return true;
	}
	private void shutdown()
	{
		shutdown(null);
	}
	/**
	 * Stops every tracked thread except the caller before G.shutdown, so a shutdown started from a
	 * posted-message thread does not stop itself.
	 */
	private void shutdown(String text)
	{
		if (text != null)
		{
			System.out.println(text);
		}
		stopThreads();
		G.shutdown();
	}
	/**
	 * A standalone application gets a fixed encoded string; an applet gets its wauthentication
	 * parameter, which is null when that parameter is absent. Any exception yields an empty
	 * string, which init treats the same as null.
	 */
	public String getAuthID()
	{
		try
		{
			if (!GUtil.isApplet())
			{
				//Do FormsSignon for Applications
				return "fiSt6L2K5GgLwTbrsuxKYCNNPf/DpFNt1luTQsI/38ADrzhjdnUpjAOvOGN2dSmM";
			}
			return GUtil.app_.getParameter("wauthentication");
		}
		catch (Exception e)
		{
			return "";
		}
	}

	/**
	 * mm is the wait message shown by signIn and registration. It is closed before any other
	 * dialog so that dialog is not left behind it.
	 */
	private void mmclose()
	{ 
	  if( mm != null )
	  	mm.close();
	}
	
	private boolean errorEx(GXItem it, String msg)
	{ 
	  mmclose();
	  
	  return error(it,msg); 
	}

	private void errorBoxEx(String title, String text)
	{ 
	  mmclose();
	  errorBox(title,text); 
	}
	
	private void errorBoxEx(String text)
	{
	  mmclose();
	  errorBox(text); 
	}
	
	/**
	 * Returns false only when a field is blank. Offline logon is used when the checkbox value is
	 * "X" or an applet has no host. Otherwise a wait message is shown and message 101 is posted,
	 * which runs the logon code after the switch in onChange.
	 */
	private boolean signIn()
	{
		if (fUserID.isBlank())
		{
		  errorEx(fUserID, (G.gs_q("PEN") + ulab_.toLowerCase()));
			return false;
		}
		if (fPass.isBlank())
		{
	    errorEx(fPass, G.gs_q("PEP"));
			return false;
		}
		if (off != null
			&& off.getText().equals("X"))
		{
		  logonOffline();
		}
		else if (GUtil.isApplet() && !appconn_)
		{
		  logonOffline();
		}
		else
		{
  		mm = new GMessage(G.gs_q("OMP"), 4096); 
  		apop(mm, G.gs_q("PRQ"), 101); 
  	}

		return true;
	}

	/**
	 * Cases that return handle their message fully. Message 101, and message 750 when a host is
	 * reachable, break out of the switch and continue into the shared logon code below it.
	 */
	public boolean onChange(int msg, Object o1, Object o2, Object o3)
	{
		switch (msg)
		{
		case 100:
			// The flag is cleared once signIn returns. Since signIn only posts message 101, the
			// guard covers field checks and offline logon, not the server logon.
			if( blocksign_ )
				return true;
			blocksign_ = true;
			signIn();
			blocksign_ = false;
			return true;
		case 101:
			break;
		case 200 : // GO to Registration 
      // Registration first shows the wait message, and the work continues in message 201.
      mm = new GMessage(G.gs_q("OMP"), 4096); 
      apop(mm, G.gs_q("PRQ"), 201); 
			return true;
		case 201 : // GO to Registration
      // Waits for the auto-logon. If it never finished, the user sees the no-connection message
      // and the program shuts down.
      waitPostDone();
      if (postDone_ == EXIT)
      {
      	mmclose();
      	errorBox(G.gs_q("NCU"));
      	shutdown();
      }
      try
      {
		    G.vars.loadRegIni(null);
      }
      catch(Exception e)
      {
      	mmclose();
      	errorBox(e.getMessage());
      	shutdown();
      }
      profile_ = null;
      // In SSO mode (ss_), a standalone application reads the user name from the first line of
      // user.file. With SYS@REGFILL starting with "Y", proffill is called with that name in both
      // fields and registration launches straight from the results.
      if( ss_ )
      {
      	if( !GUtil.isApplet() )
      	{
	      	// get the user name
      		try
      		{
      			BufferedReader br = new BufferedReader(new FileReader("user.file"));
		      	user_ = br.readLine();
      			br.close();
      		}
      		catch(Exception e)
      		{
      			e.printStackTrace();
      		}
      	}
      	if( G.vars.getText("SYS@REGFILL").startsWith("Y") )
      	{
		    	int fporc = 0;
	      	host_ = G.getHost();
	      	GRow gra = new GRow();
		    	gra.setText(0,user_.trim());
		    	gra.setText(1,user_.trim());
					fporc = host_.exec("proffill", gra);
					if (fporc != 0)
					{
						errorBox(host_.getText());
						shutdown ("Contact your support personnel.");
						return (true);
					}
					profile_ = (GRow) host_.getResult();
					try
					{
			      GRow cfg = (GRow) host_.getResult("config");
			      GRow cfgp = (GRow) host_.getResult("profiles");
			      String cfgl = (String) host_.getResult("lang");
			      launchItReg(cfg,cfgp,cfgl,profile_);
					}
					catch(Exception e)
					{
		      	errorBox(e.getMessage());
						return(true);
		      }
      	}
      }
      else
      {
      	// Outside SSO mode, SYS@REGFILL fetches company data for the FeReg dialog. Cancelling that
      	// dialog ends registration; otherwise its profile seeds the profile panel.
      	if( G.vars.getText("SYS@REGFILL").startsWith("Y") )
      	{
		    	int rc = host_.exec("getcompcty", new GRow());
		    	mmclose();
					if (rc != 0)
					{
						errorBox(host_.getText());
						return(true);
					}
			 		G.clearObjects("exc.fe.FeReg");
					FeReg fe = (FeReg) G.createObject("exc.fe.FeReg");
					fe.setData((GRow) host_.getResult());
					pop(fe, "", -1);
					if (!getClose().equals(OK))
						return(true);
					profile_ = fe.getProfile();
				}
				}
		  mmclose();
		// Open the Profile Panel.
		 	G.clearObjects("exc.fe.FeProfile");

		 	// Clears cached FeProfile instances and every class named in SYS@PROFILE, so the
		 	// registration panel starts fresh. A close result of "SHUT" ends the program.
		 	String[] sa = G.vars.getArray("SYS@PROFILE");
		 	for( int i = 0; i < sa.length; i++ )
		 		G.clearObjects(sa[i]);
		 	FeProfile p = (FeProfile) G.createObject("exc.fe.FeProfile");
			if (profile_ != null)
				p.setData(profile_);
		 	FeProfile.setMode(8);
			pop(p, G.gs_q("NRG"), -1); 
			if (getClose().equals("SHUT"))
			{
				shutdown();
			}
			return(true);
		case 300: // Exit
			shutdown();
			return (true);
		case 700: // Help
			G.clearObjects("exc.fe.FeHelp");
			pop(G.createObject("exc.fe.FeHelp"), G.gs_q("SIP"), -1, left()+50, top()+60);
			return (true);
			// require session
		case 750:
			// Checks the session with getsess after a 400 ms pause. Result field 0 becomes the
			// user and field 1 the company id. The break then runs the logon code; without a host,
			// it waits 2 s and logs on offline.
			if (appconn_)
			{
				int rc = 0;				
				if( ! ibmss_ )
				{
					GUtil.sleep(400);
					GRow gr = new GRow();
					gr.setText(0, sess_);
					host_.setClientSession(sess_);
					rc = host_.exec("getsess", gr);
				}
				if (rc != 0)
				{
					errorBoxEx(G.gs_q("LFD"), host_.getText());
					shutdown();
					return (true);
				}	
				if(	!ibmss_ )
				{
					GRow gr = (GRow) host_.getResult();
					user_ = gr.getText(0);
					pass_ = "";
					comp_ = (int) gr.getNumber(1);
					host_.setUserid(user_);
					host_.setCompanyId(comp_);
				}
				break;
			}
			else // no server connection: work offline
			{
				GUtil.sleep(2000);
				mmclose();
				logonOffline();
			}	
			return(true);
		case 800: // Auto-logon for Production
			// The auto-logon prefetches with RT_PROCESS for the user in field 3 of user.pro. A
			// missing file, an empty user, a failure or an exception all leave RERUN, so the later
			// sign-in performs the full logon.
			postDone_ = INCOMPLETE;
			lastuser_ = null;
			GRow prof = GRow.loadFile("user.pro");
			if (prof == null)
			{
				postDone_ = RERUN;
				return (true);
			}
			String user = prof.getText(3);
			if (user.length() == 0)
			{
				postDone_ = RERUN;
				return (true);
			}
			try
			{
				if (COMPLETE == logonProd(user, null, RT_PROCESS))
				{
					postDone_ = COMPLETE;
					lastuser_ = user;
					return (true);
				}
				postDone_ = RERUN;
				return (true);
			}
			catch (Exception e)
			{
				postDone_ = RERUN;
				return (true);
			}
		case 801 : // Create offline page on application workstation
			// Requests file and network permission through the browser permission classes chosen
			// by the GUtil.ie and GUtil.ns flags. If either throws, the page copy is skipped
			// without notice.
			try
			{
				if (GUtil.ie )
				{
					PolicyEngine.assertPermission(PermissionID.FILEIO);
					PolicyEngine.assertPermission(PermissionID.NETIO);
				}
				else if (GUtil.ns)
				{
					PrivilegeManager.enablePrivilege("UniversalFileAccess");
					PrivilegeManager.enablePrivilege("UniversalConnect");
				}
			}
			catch (Throwable e)
			{
				return (true);
			}
			byte[] data = null;
			try
			{
				// Copies the page named by SYS@OFFLINEPAGE, or exc.html when that is empty, from a
				// location relative to GUtil.url_. The copy goes line by line into the install
				// directory or the home directory; any IOException ends the copy without notice.
				String s = G.vars.getText("SYS@OFFLINEPAGE");
				if (s.length() == 0) {
					s = "exc.html";
				}
				BufferedReader code = new BufferedReader(
					new InputStreamReader(
						(new URL(GUtil.url_, s)).openStream()));
				BufferedWriter out;
				if (GUtil.ersInstaller()) {
					out =
						new BufferedWriter(
								new FileWriter(GUtil.installdir_+s));
				} else {
					out =
						new BufferedWriter(
							new FileWriter(GUtil.homedir_+s));
				}
				String line = null;
				while ((line = code.readLine()) != null)
				{
					out.write(line);
					out.newLine();
				}
				code.close();
				out.flush();
	      out.close();
			}
			catch (IOException e)
			{
				return (true);
			}
			return (true);
		// Message 900 is posted when the download progress dialog is done; the updates are then
		// applied on a separate thread through message 901.
		case 900 : // start applying the downloaded updates
			addThread(postMessage(901));
			return (true);
		case 901 : // apply the downloaded updates
			try
			{
				// When applyUpdates returns 1, the panel closes without a message. Otherwise the
				// user is told the update finished before it closes; an exception shows its
				// message and still closes.
				if (1 == applyUpdates())
				{
					progress_.close();
					onClose("");
					return (true);
				}
				infoBox(G.gs_q("USU"), G.gs_q("PRA"));
				progress_.close();
				onClose("");
				return (true);
			}
			catch (Exception e)
			{
				errorBox(e.getMessage());
				onClose("");
				return (true);
			}
		case 2000 : // system date is too old to run
			errorBox(G.gs_q("SDI"));
			shutdown();
			return (true);
		default:
			return (true);
		}
		// Runs after messages 101 and 750. SSO mode on a standalone application takes the user
		// from user.file. When there is no session, the user id and the lower-cased password come
		// from the form. Otherwise user_ and pass_ keep the values set by message 750.
		int rc = 0;
		try
		{
			if (ss_ && !GUtil.isApplet() )
			{
				try
				{
					BufferedReader br = new BufferedReader(new FileReader("user.file"));
					user_ = br.readLine();
					pass_ = "";
					br.close();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
			else if (sess_.length() == 0)
			{
				user_ = fUserID.getText();
				pass_ = fPass.getText().toLowerCase();
			}
			// The authentication string is Base64-decoded, decrypted in place and parsed as
			// "timestamp_user=password". For example, "T1_bob=pw" gives user "bob" and password
			// "pw". A decryption failure is only printed, and parsing continues on the decoded
			// bytes.
			if( ibmss_ )
			{
				String timestamp = new String();
				String authentication = getAuthID();
				try
				{
					WCCL tcl = new WCCL();
					tcl.init(false, keyBytes);
					byte[] decBytes = WCBase64.decode(authentication.getBytes());
					tcl.crypt(decBytes, 0, decBytes.length, decBytes, 0);
					authentication = new String( decBytes );
				}
				catch(Exception be)
				{
					be.printStackTrace();
				}
				int index = authentication.indexOf('_');
				timestamp = authentication.substring(0,index);
				user_     = authentication.substring(index+1,authentication.indexOf('='));
				pass_     = authentication.substring(authentication.indexOf('=')+1);
			}
			// Admin mode stops here with the credentials collected and performs no logon.
			if (adminOn_)
			{
				return(true);
			}
						
			waitPostDone();
			if (postDone_ == EXIT)
			{
				rc = EXIT;
			}
			else
			{
				// Example: if the auto-logon prefetched for "BOB" and "bob" signs in, only RT_LOG
				// runs. Any other user, or a failed prefetch, runs RT_ALL.
				int w = RT_ALL;
				if (postDone_ == COMPLETE)
				{
					if (user_.equalsIgnoreCase(lastuser_)) // same User
					{
					  w = RT_LOG;
					}
				}
				rc = logonProd(user_, pass_, w);
			}
			if (rc != 0)
			{
				mmclose();
				// 4 means the role choice was cancelled (see getUserRole). 1115 in SSO mode opens
				// registration. 1123 offers to open FePref4 before shutting down. 2 offers offline
				// work. Any other code shows the server text and, on the login form, moves the
				// cursor to the password when the code is 1114.
				if (rc == 4)
				{
					shutdown();
				}
				else if( ss_ && rc == 1115 )
				{
					onChange(200);
				}
	 	    else if (rc == 1123)
				{
					yesNoBox(G.gs_q("PEX"), G.gs_q("DCN"), -1);
					if (getClose().equals(YES))
					{
				 		G.clearObjects("exc.fe.FePref4");
						pop(G.createObject("exc.fe.FePref4"), G.gs_q("CHP"), -1);
					}
					shutdown();
				}
		    else
				{
					boolean offline_= (rc == 2);
					if (offline_)
					{
						yesNoBox(G.gs_q("NCU"), G.gs_q("DWO"), -1);
						if (getClose().equals(YES)) // Work Offline
						{
							logonOffline();
						}
						else
						{
							shutdown();
						}
					}
					else
					{
		        errorBox(G.gs_q("SIE"), host_.getText());
		        if( hasLogPanel_ )
		        	setCursor(((rc == 1114) ? fPass : fUserID));
		        else
		        	shutdown();
					}
				}
			}
		}
		catch (Exception e)
		{
			// Exception texts carry a flag character in front: 'Y' closes the panel, and any other
			// character keeps it open. For example, "Yboom" shows "boom" and closes; "Y" alone
			// shows nothing and closes.
			mmclose();
			String s = e.getMessage();
			String err = (s.length() > 1) ? s.substring(1) : null; 
			if (err != null)
			{
			 	errorBox(err);
			}
			if (s.charAt(0) == 'Y')
			{
				onClose("");
			}
		}
		return (true);
	}

	/**
	 * Queues every request for the run type in one host batch and notes each request's position in
	 * res_. It then sends the batch once and reads the results by those positions. Example: RT_ALL
	 * with a language table gives LOG 0, PROF 1, LIST 2, PRE 3, PREP 4, CODE 5, CFG 6, LANG 7.
	 */
	private int logonProd(String user, String pass, int runtype) throws Exception
	{
		for (int i = 0; i < res_.length; i++)
		{
			res_[i] = -1;
		}
		int index = 0;
		host_.startBatch();
		if(runtype != RT_PROCESS )
		{
			// A space in the user splits it into two names. "adm bob" logs on as adm acting for
			// bob, and the later requests use bob.
			int i = user.indexOf(' ');
			if (i != -1)
			{
				String nuser = user.substring(0, i);
				user = user.substring(i + 1).trim();
				host_.logonAs(nuser, pass, user);
				res_[LOG] = index++;
			}
			else
			{
				host_.logon(user, pass);
				res_[LOG] = index++;
			}
			host_.getProfile(user);
			res_[PROF] = index++;
			host_.getWorkList(user);
			res_[LIST] = index++;
			host_.getPrefill(user);
			res_[PRE] = index++;
		}
		if (runtype != RT_LOG)
		{
			// RT_PROCESS queues no logon, so the user id is given to the host directly before the
			// configuration requests.
			if (runtype == RT_PROCESS)
				host_.setUserid(user);
			host_.getPrep("XXX");
			res_[PREP] = index++;
			host_.getCodeVersion();
			res_[CODE] = index++;

			GRow cCfgFile = null;
			cfgFile_ = null;
			// Sends the first three fields of each row of the local configuration's first row, in
			// reverse order, with the configuration request.
			GRow r = GRow.loadFile(CONFIG);
			if (r != null)
			{
				GRow gra = cfgFile_ = r.getRow(0);
				cCfgFile = new GRow();
				for (int i = gra.count() - 1; i >= 0; i--)
				{
					GRow grb = new GRow();
					grb.load(gra.getRow(i), 0, 3);
					cCfgFile.addRow(grb);
				}
			}
			host_.getConfig(user, null, cCfgFile, null);
			res_[CFG] = index++;

			// Also sets langCode_. The table list is only requested when a language form entry was
			// found in lang.pro.
			GRow indx = checkLangTablesForUpdates();
			if (langCode_ != null)
			{
				host_.getTableList(langCode_, indx);
				res_[LANG] = index++;
			}			
		}
		int rc = host_.invokeBatch();
		if (rc == 0)
		{
			int rr = 0;
			// Update checks only run for standalone applications, not for RT_PROCESS, and only
			// when SYS@UPDATES is "Y". A code version prefetched by the auto-logon is reused.
			// Failures are prefixed with 'Y' so the caller closes the panel.
			if (!GUtil.isApplet() && runtype != RT_PROCESS)
			{
				try
				{
					if (G.vars.getText("SYS@UPDATES").equals("Y"))
					{
						if (codeVersion_ == null)
						{
							codeVersion_ = (GRow) host_.getResult(res_[CODE]);
						}
						rr = checkForUpdates(codeVersion_, mm);
					}
				}
				catch (Exception e)
				{
					String s = e.getMessage();
					if (s == null)
					{
						s = "checkForUpdates failed.";
					}
					throw new Exception('Y' + s);
				}
				if (rr == EXIT)
				{
					throw new Exception("Y");
				}
			}
			// Only COMPLETE continues to the launch. A result of 3 means a download was started,
			// so the launch is skipped and applyUpdates takes over through messages 900 and 901.
			if (rr == COMPLETE)
			{
				GRow prof = null;
				if (runtype != RT_PROCESS)
				{
					WCRole rl = (WCRole) host_.getResult(res_[LOG]);
					// A result of 0 means the role dialog was cancelled and becomes return code 4.
					// Otherwise the rights come from "logonas", defaulting to "U". HELP_DESK or
					// HELP_DRAFT adds "H", and HELP_DRAFT also adds "D".
					int ur = getUserRole(rl);
					if (ur == 0)
					{
						return 4;
					}
					GUtil.setUWho(ur);
					String s = (String) host_.getResult(res_[LOG], "logonas");
					G.setRights((s != null) ? s : "U");
					GRow companyGroups = (GRow) host_.getResult(res_[LOG], "groups");
					boolean isHd = host_.hasPrivilege(companyGroups, "HELP_DESK");
					boolean isHdD = host_.hasPrivilege(companyGroups, "HELP_DRAFT");
					if (isHd || isHdD)
					{
						G.addRights("H");
					}
					if (isHdD)
					{
						G.addRights("D");
					}
				}
				GRow cfg = null;
				GRow cfgp = null;
				String cfgl = null;

				if (runtype != RT_PROCESS)
				{
					// The profile is saved to user.pro, which later auto-logons and offline logons
					// read. The prefill is stored under the user in profile field 3 and saved to
					// prefill.pro for offline use.
					prof = (GRow) host_.getResult(res_[PROF]);
					prof.saveFile("user.pro", true);
					G.data.setRow("USER", prof).setRowType(true, false, false);

					GRow gr = (GRow) host_.getResult(res_[LIST]);
					G.data.setRow("WORKLIST", gr).setRowType(true, false, false);
					
					gr = (GRow) host_.getResult(res_[PRE]);
					GRow gra = new GRow(); // save prefill data for the user + PDA list
					gra.setRow(prof.getText(3), gr);
					G.vars.setVar("SYS@PREFILL",gra);
					G.vars.setVar("SYS@PDALIST",ensure(GRow.loadFile("pda.pro")));
					gra.saveFile("prefill.pro");
				}
				if( runtype != RT_LOG )
				{
					// Reads the configuration, profile list and language from the same result,
					// then merges any changed language tables into lang.pro.
					codeVersion_ = (GRow) host_.getResult(res_[CODE]);
					GRow gr = (GRow) host_.getResult(res_[PREP]);
					G.data.setRow("PREP", gr).setRowType(true, false, false);
					cfg = (GRow) host_.getResult(res_[CFG]);
					cfgp = (GRow) host_.getResult(res_[CFG],"profiles");
					cfgl = (String) host_.getResult(res_[CFG],"lang");
					defLang_ = cfgl;
					if (langCode_ != null)
					{
						GRow res = (GRow) host_.getResult(res_[LANG]);
						updateLangTables(res);
					}
				}
				try
				{
		      if (runtype != RT_LOG)
					{
		        // Caches the local configuration row only when the batch included configuration
		        // requests. Launch errors are prefixed with 'Y' so the panel closes.
		        if (cfgFile_ != null)
		  				G.vars.addCache(cfgFile_, cfgp);
		  		}
					launchIt(true, cfg, cfgp, defLang_, prof, runtype, user);
				}
				catch (Exception e)
				{
					throw new Exception('Y' + e.getMessage());
				}
			}
		}
		else if (rc != 1123) // Logout if no change to password
		{
			// Any failure except 1123 clears the host credentials; with 1123 they stay, so FePref4
			// can still use them.
			host_.setUserid("");
			host_.setPassword("");
		}
		return rc;
	}
	/**
	 * Bits of the role's auth value each add a choice: 0x10 D, 0x20 X, 0x40 U, 0x4 P, 0x4000 S. If
	 * any bit is set, E is put first and the user picks one; for example, 0x30 offers E, D, X.
	 * Cancelling returns 0, a null role returns 1, and a value with none of these bits set is
	 * returned unchanged.
	 */
	private int getUserRole(WCRole rl)
	{
		int w = 1;
		if (rl != null)
		{
			GVector v = new GVector(5);
			w = rl.getAuth();
			if ((w & 0x10) > 0 )
			{
				v.addElement("D^"+G.gs_("BAS12"));
			}
			if ((w & 0x20) > 0)
			{
				v.addElement("X^"+G.gs_("BAS13"));
			}
			if ((w & 0x40) > 0)
			{
				v.addElement("U^"+G.gs_("BAS14"));
			}
			if ((w & 4) > 0)
			{
				v.addElement("P^"+G.gs_("BAS26"));
			}
			if ((w & 0x4000) > 0)
			{
				v.addElement("S^"+G.gs_("BAS27"));
			}
			if (v.size() > 0)
			{
				v.insertElementAt("E^"+G.gs_("BAS11"),0);
				G.clearObjects("exc.fe.FeSelectRole");
				FeSelectRole sr = (FeSelectRole)G.createObject("exc.fe.FeSelectRole");
				sr.setData(v.toStringArray());
				pop(sr, "", -1);
				if (getClose().equals(OK))
				{
					w = sr.getData();
				}
				else
				{
					w = 0;
				}
			}
		}
		return (w);
	}
	
	private void logonDemo(String user, String pass) throws Exception
	{
 	}
	
	/**
	 * Offline logon needs user.pro. The typed user id must equal its field 3, ignoring case, and a
	 * mismatch keeps the panel open ('N'). The session is then set up from local files only:
	 * offline mode, role 1, rights "U", and configuration rows 0 and 1 plus the language text 2
	 * from config.pro.
	 */
	private void logonOffline()
	{
		try
		{
			// Make sure the user is OK
			GRow prof = GRow.loadFile("user.pro");
			if (prof == null)
			{
				throw new Exception('Y' + G.gs_q("CYT"));
			}
			String user = prof.getText(3);
			if (fUserID != null
				&& !fUserID.getText().equalsIgnoreCase(user))
			{
				throw new Exception('N' + G.gss("UDM", fUserID.getText()));
			}
			G.data.setRow("USER", prof).setRowType(true, false, false);

			// Load Data
			G.data.setRow("PROFILE", prof).setRowType(true, false, false);
			G.vars.setVar("SYS@PREFILL",ensure(GRow.loadFile("prefill.pro")));
			G.vars.setVar("SYS@PDALIST",ensure(GRow.loadFile("pda.pro")));

			// Set Defaults
			GUtil.setOnline(false);
			GUtil.setUWho(1); // default role: employee
			G.setRights("U");

			try
			{
				GRow r = GRow.loadFile(CONFIG);
				G.data.delete("WORKLIST");
				launchIt(false, r.getRow(0), r.getRow(1), r.getText(2), prof, RT_ALL, user);
			}
			catch (Exception e)
			{
			  errorBoxEx("Y" + e.getMessage());
			}
		}
		catch (Exception e)
		{
			String s = e.getMessage();
			String err = (s.length() > 1) ? s.substring(1) : null; 
			if (err != null)
			{
				errorBoxEx(err);
			}
			if (s.charAt(0) == 'Y')
			{
			  onClose("");
			}
		}
	}
	protected void launchItReg(GRow cfg, GRow cfgp, String cfgl, GRow profile) throws Exception
	{
		// Launches registration with RT_REG, taking the user from profile field 3.
		launchIt(true, cfg, cfgp, cfgl, profile, RT_REG, profile.getText(3));
	}
	protected void launchIt(
		boolean online,
		GRow cfg,
		GRow cfgp,
		String cfgl,
		GRow profile,
		int runtype,
		String user)
		throws Exception
	{
		// A null profile keeps the one stored earlier; that stored profile_ is the one later read
		// for field 25.
		if( profile != null )
			profile_ = profile;

		// Every run type except RT_LOG rebuilds the variables from the configuration. RT_REG
		// defers loading the registration ini until after the language check below.
		if (runtype != RT_LOG)
		{
			G.vars.clearVars();
			G.vars.addCache(cfg, null);
			if( runtype != RT_REG )
				G.vars.loadRegIni(cfgl,cfgp.getArray(0));
			GUtil.loadLanguages();
			G.vars.loadServer(cfgp,CONFIG,cfgl);
		}
		if( runtype != RT_PROCESS )
		{
			// langCheck saves a changed profile to the server except for RT_REG. Its result, or a
			// configuration language that differs from the current one, makes the user's variables
			// reload.
			boolean rc = langCheck(profile, (runtype != RT_REG));
			if (runtype == RT_REG)
			{
				G.vars.loadRegIni(cfgl,cfgp.getArray(0));
				ulab_ = G.gs_q("UID");
				String s = G.vars.getText("SYS@ULAB");
				if (s.length() > 0)
				{
				  ulab_ = s;
				}
			}
			if( runtype != RT_REG && (rc || !cfgl.equalsIgnoreCase(GUtil.lang.getID())) )
			{
				G.vars.reloadUser(profile, user);
			}
			G.exr.load();
			G.loadLists(profile);
			G.exr.setPCur();
			String s = G.vars.getText("PCUR");
			G.vars.setCurrency(s);
			// Stores the currency in profile field 15, then sets the forms, the ini options, the
			// instances and the regional settings. The user is written to local.pro before the
			// main list opens.
			profile.setText(15, s);
			FeControl.setAllForms( G.vars.getArray("FORM") );
			processRegIni();
			FeProfile.setInstances(profile);
			FeProfile.setRegionals();
			initLocalPro(user);
		}
		if( runtype != RT_PROCESS && runtype != RT_REG )
		{
			doLogonMsg();
			G.setProtect(false);
			// Bit 1 of profile field 25 grants access to the registration pages in the main list.
			int flags = (int)profile_.getNumber(25);
			// check to see if user has access to reg pages.
			if ((flags & 1) > 0)
				FeList.setReg(true);
			G.clearObjects("exc.fe.FeList");
			// Opens the main list. The empty loop after it spins until that frame is visible, and
			// then this panel closes.
			Frame f = open("exc.fe.FeList");
			mmclose();
			while( !f.isVisible() );
			ulab_ = G.gs_q("UID");
			String s = G.vars.getText("SYS@ULAB");
			if (s.length() > 0)
			{
				ulab_ = s;
			}
			close();
		}
	}
	
	/**
	 * Shows SYS D:LOGONMSG at most once per day by comparing today with the date in field 2 of
	 * local.pro. initLocalPro runs earlier in launchIt, so local.pro exists here.
	 */
	private void doLogonMsg()
	{
		String s = G.vars.getText("D:LOGONMSG");
		if( s.length() == 0 )
			return;
		GRow local = GRow.loadFile("local.pro");
		double logdate = local.getDate(2);
		WCDate dd = new WCDate();
		if( dd.getDate() == logdate )
			return;
		s = host_.wordWrap(0,s,80);
		mmclose();
		infoBox(G.gs_q("LMG") + " " + dd.getMDY() + " " + dd.format(10, ':'), s);
		local.setDate(2,dd.getDate());
		local.saveFile("local.pro",true);
	}
	
	/**
	 * When a different user signs in, local.pro is rewritten with only that user id. This also
	 * clears the date used by doLogonMsg.
	 */
	private void initLocalPro(String id)
	{
		GRow local = GRow.loadFile("local.pro");
		if( local == null || !local.getText(0).equalsIgnoreCase(id) )
		{
			local = new GRow();
			local.setText(0,id);
			local.saveFile("local.pro",true);
		}
	}
	
	/**
	 * The language comes from profile field 17, falling back to the LANG variable when empty. An
	 * unknown language falls back to the current one. A different known language is fetched, and a
	 * non-null fetch result means failure, so the current language is kept and an LNA error is
	 * raised. A changed profile is saved when sprof is true. The method returns whether a language
	 * switch was attempted.
	 */
	private boolean langCheck(
		GRow profile,
		boolean sprof) throws Exception
	{
		boolean rc = false;
		String err = null;
		boolean save = false;
		String langG = G.getLanguage();
		String lang = profile.getText(17);
		if (lang.length() == 0)
		{
			lang = G.vars.getText("LANG");
			profile.setText(17,lang);
			save = true;
		}
		if (lang.length() != 0 && GUtil.getLangInf(lang) != null)
		{
			if (!lang.equalsIgnoreCase(langG))
			{
				rc = true;
				String s = G.fetchLang(lang);
				if (s != null)
				{
					err = G.gss_("LNA",lang);
					lang = langG;
					profile.setText(17,lang);
					save = true;
				}
				else
				{
					G.langReset();
				}
			}
		}
		else
		{
			lang = langG;
			profile.setText(17,lang);
			save = true;
		}
		if (save && sprof)
		{
			if (0 != host_.saveProfile(profile.getText(3),profile))
			{
				err = G.gs_("ESP") + '|' + host_.getText();
			}
		}
		if (err != null)
			throw new Exception(err);
		return rc;
	}
	
	private GRow ensure(GRow gr)
	{
		if( gr == null )
			gr = new GRow();
		return gr;
	}
	public boolean getResizable()
	{
		return false;
	}

	/**
	 * Sets the frame icon and title and remembers the frame; returning null gives the panel no
	 * menu bar.
	 */
	public MenuBar getMenuBar(GXFrame frame)
	{
		frame.setIconImage(G.getImage("minical7.gif"));				// frame icon
		frame.setTitle(G.vars.getText("SYS@TITLE"));
		frame_ = frame;
		return null;
	}
	/**
	  * Checks for jre and zip file updates and downloads them.
	 */
	private int checkForUpdates(GRow wctimes, GMessage mm) throws Exception
	{
		// Collects every local file whose name starts with PREFIX or the platform runtime name.
		// Each is recorded with its modification time and size, and any runtime file is recorded
		// under "<jrename_>.zip". OS code 2 uses "jre_mac" and all others "jre_win".
		dir_ = new File(System.getProperty("user.dir"));
		sep_ = System.getProperty("file.separator");
		int counta = wctimes.count();
		GRow update = new GRow();
		GRow gr = null;
		double time = 0;
		StringBuffer sb = new StringBuffer(100);
		String[] files = dir_.list();
		boolean fZip = false;
		boolean fJre = false;
		File f = new File(JRE_DELETE);
		switch (G.getOS())
		{
			case 2:
				jrename_ = "jre_mac";
				break;
			default :
				jrename_ = "jre_win";
				break;
		}
		if (f.exists())
		{
			deleteDirectory(f, false);
			f.delete();
		}
		for (int i = 0; i < files.length; i++)
		{
			sb.setLength(0);
			fZip = files[i].startsWith(PREFIX);
			fJre = files[i].startsWith(jrename_);
			if (fZip || fJre)
			{
				gr = new GRow();
				if (fJre)
				{
					sb.append(jrename_);
					sb.append(".zip");
				}
				else
				{
					sb.append(files[i]);
				}
				gr.setText(0, sb.toString());
				File ff = new File(files[i]);
				gr.setNumber(1, ff.lastModified());
				gr.setNumber(2, ff.length());
				update.add(gr);
			}
		}
		int countb = update.count();
		GRow files2get = new GRow();
		times2get_ = new GRow();
		int files2getcount = 0;
		int bytecount = 0;
		boolean fFound = false;
		long ll = 0;
		long old = 0;
		saveTime_ = new long[counta];
		saveName_ = new String[counta];
		saveCount_ = 0;
		boolean[] bb = new boolean[1];
		// Server rows hold name, time, download size and a size to compare in field 3. When a
		// local copy has a stamp file, it is updated if the stamp is older, for example stamp 1000
		// against server 2000. Without a stamp, it is updated when field 3 is non-zero and differs
		// from the local size, and the server time is queued as its future stamp.
		for (int i = 0; i < counta; i++)
		{
			fFound = false;
			GRow gra = wctimes.getRow(i);
			String sa = gra.getText(0);
			// Ignore any other jre over the one specified for this platform.
			if (sa.startsWith("jre_") && !sa.startsWith(jrename_))
			{
				continue;
			}
			for (int j = 0; j < countb; j++)
			{
				GRow grb = update.getRow(j);
				if (sa.equalsIgnoreCase(grb.getText(0)))
				{
					old = (long) grb.getNumber(1);
					ll = loadFileTime(sa, old, bb);
					if (!bb[0]) // no file time so save current file time
					{
						saveName_[saveCount_] = sa;
						saveTime_[saveCount_] = (long) gra.getNumber(1);
						saveCount_++;
					}
					boolean upd = false;
					if (bb[0])
					{
						upd = (ll < (long) gra.getNumber(1));
					}
					else
					{
						double a = gra.getNumber(3);
						if (a != 0 && a != grb.getNumber(2))
						{
							upd = true;
						}
					}
					if (upd)
					{
						files2get.setText(files2getcount, sa);
						times2get_.setNumber(files2getcount, gra.getNumber(1));
						files2getcount++;
						bytecount += gra.getNumber(2);
					}
					fFound = true;
					break;
				}
			}
			// Files missing locally are always fetched. The exception is names starting with
			// "jre", which are skipped when the jre directory is at least as new as the server
			// time.
			if (!fFound)
			{
				if (sa.startsWith(JRE_DIRECTORY))
				{
					// Check to see that this directory was not downloaded already.
					File ff = new File(JRE_DIRECTORY);
					if (ff.lastModified() >= gra.getNumber(1))
					{
						continue; // don't download it
					}
				}
				files2get.setText(files2getcount, sa);
				times2get_.setNumber(files2getcount, gra.getNumber(1));
				bytecount += gra.getNumber(2);
				files2getcount++;
			}
		}
		files2get_ = files2get;

		// With nothing to fetch, the queued stamps are written now and the logon continues.
		if (files2get.count() == 0)
		{
			for (int ki = 0; ki < saveCount_; ki++)
			{
				saveFileTime(saveName_[ki], saveTime_[ki]);
			}
			return COMPLETE;
		}

		mmclose(); // remove any previous popups
		// warn / okay to continue download
		if (!dir_.canWrite())
		{
		  errorBox( G.gs_q("CUA"));
			return EXIT;
		}
		ans_ = "";
		messageBox(G.gs_q("LSU"), G.gss("TRT", f(bytecount / 1024)), 531, -1, "copy2.gif");
		if (!getClose().equals(YES))
		{
			 infoBox(G.gs_q("EA1"), G.gs_q("RAA"));
			return EXIT;
		}
		// A result of -1 skips the free-space check. Otherwise the value is treated as millions of
		// bytes against 1.4 times the download. Example: 10 gives 10,000,000, which is below 1.4 ×
		// 8,000,000 = 11,200,000, so the update exits.
		int bytes = getDiskBytes();
		if (bytes >= 0 && bytes * 1000000.0 < bytecount * 1.4)
		{
			errorBox(G.gs_q("IDS"), G.gss("YNB",f(bytecount * 2 / 1024)));
			return EXIT;
		}
		// The progress dialog posts message 900 when it ends. Returning 3 tells logonProd to skip
		// the launch.
		progress_ = new FeProgress();
		progress_.setStart(System.currentTimeMillis());
		apop(progress_, "", 900);
		return 3;
	}
	/**
	 * The download holds an entry count, then for each file its name, its size and its bytes.
	 * Queued stamps are written once the count has been read. A host result of 1 returns 1 with
	 * nothing saved. Errors carry a two-digit code in front of their message.
	 */
	public int applyUpdates() throws Exception
	{
		GHost host = G.getNewHost();
		host.setProgress(4096, progress_);
		int rc = host.getCode(files2get_);
		if (rc == 1)
		{
			return(1);
		}
		else if (rc != 0)
		{
			throw new Exception("03Downloading update files failed. Msg=" + host.getText());
		}
		byte[] ba = (byte[]) host.getResult();
		WCBufferedStream stream = new WCBufferedStream();
		stream.setBuffer(ba);
		int count = 0;
		try
		{
			count = stream.unbufferInt();
		}
		catch (WCBufferException e)
		{
			throw new Exception("04" + e.getMessage());
		}

		for (int ki = 0;ki < saveCount_; ki++)
		{
			saveFileTime(saveName_[ki], saveTime_[ki]);
		}

		for (int i = 0; i < count; i++)
		{
			String name;
			try
			{
				name = stream.unbufferString();
				int size = stream.unbufferInt();
				ba = stream.unbuffer(size);
			}
			catch (WCBufferException e)
			{
				throw new Exception("05" + e.getMessage());
			}
			int len = name.length();
			// Names no longer than PREFIX are rejected, so the character read after the prefix
			// always exists.
			if (len <= PREFIX.length())
			{
				throw new Exception("11File (" + name + ") name too short.");
			}
			try
			{
				// A platform runtime zip replaces the contents of jrenew. The zip is then cut down
				// to one space byte and stamped, so its server time is still recorded.
				if (jrename_ != null && name.startsWith(jrename_))
				{
					saveFile(name, ba); // save Zip file
					// ** delete old jre
					File f = new File(JRE_NEW);
					if (f.exists())
					{
						deleteDirectory(f, true);
						f.delete();
					}
					unzipFile(name, true, true);
					saveFile(name, new byte[] { ' ' });
					saveFileTime(name, (long)times2get_.getNumber(i));
				}
				else
				{
					char ch = name.charAt(PREFIX.length());
					double d = 0;
					if (times2get_ != null)
					{
						d = times2get_.getNumber(i);
					}
					switch (ch)
					{
						// '0' stores the file beside the original with the last three characters
						// replaced by "new". For example, "exc0app.jar" is saved as "exc0app.new",
						// while the stamp keeps the original name.
						case '0' :
							String newname = name.substring(0, len - 3) + "new";
							saveFile(newname, ba);
							saveFileTime(name, (long)d);
							break;
						// '1' unpacks every entry into the working directory using only its last
						// path component.
						case '1' :
							saveFile(name, ba);
							unzipFile(name, false, false);
							saveFile(name, new byte[] { ' ' });
							saveFileTime(name, (long)d);
							break;
						case '2' :
							// jrename_ is still null only when checkForUpdates has not run. In
							// that case the zip is written to, and unpacked under, the install or
							// home directory, and sep_ is set here for ensureDirectory.
							if (jrename_ == null)
							{
								name = (GUtil.ersInstaller()) ? (GUtil.installdir_+name): (GUtil.homedir_+name);
								sep_ = System.getProperty("file.separator");
							}
							saveFile(name, ba);
							if (jrename_ == null)
							{
								unzipFile(name, true, false, (GUtil.ersInstaller()) ? GUtil.installdir_ : GUtil.homedir_);
							}
							else
							{
								unzipFile(name, true, false);
							}
							saveFile(name, new byte[] { ' ' });
							saveFileTime(name, (long)d);
							break;
						default :
							throw new Exception(
								"12File ("
									+ name
									+ ") must start with "
									+ PREFIX
									+ " followed by 0,1 or 2");
					}
				}
			}
			catch (IOException e)
			{
				throw new Exception("06IOException file=" + name + ". Msg=" + e.getMessage());
			}
		}
		return 0; 
	}

	/**
	 * Stores the time as an 8-byte long in "_" plus the name. Errors are ignored, so a failed
	 * write only makes the next check fall back to comparing sizes.
	 */
	private void saveFileTime(String name, long l)
	{
		FileOutputStream f = null;

		try
		{
			f = new FileOutputStream('_' + name);
			DataOutputStream o = new DataOutputStream(f);
			o.writeLong(l);
			o.flush();
		}
		catch (Exception e)
		{
		}
		finally
		{
			try
			{
				if (f != null)
					f.close();
			}
			catch (Exception e)
			{
			}
		}	
	}
	
	/**
	 * bb[0] reports whether a stamp was read. When the stamp file is missing or shorter than 8
	 * bytes, the default is returned and bb[0] stays false.
	 */
	private long loadFileTime(String name, long def, boolean[] bb)
	{
		long l = def;
		bb[0] = false;
		FileInputStream f = null;

		try
		{
			f = new FileInputStream('_' + name);
			DataInputStream o = new DataInputStream(f);
			l = o.readLong();
			bb[0] = true;
		}
		catch (Exception e)
		{
		}
		finally
		{
			try
			{
				if (f != null)
					f.close();
			}
			catch (Exception e)
			{
			}
		}
		return l;
	}

	private void saveFile(String name, byte[] ba) throws IOException
	{
		FileOutputStream f = new FileOutputStream(name);
		BufferedOutputStream o = new BufferedOutputStream(f);
		o.write(ba, 0, ba.length);
		o.flush();
		f.close();
	}
  		
	private void unzipFile(String name, boolean fDirCreate, boolean fJre)
		throws Exception, IOException
	{
		unzipFile(name, fDirCreate, fJre, null);
	}

	/**
	 * Unpacks each entry in turn, checking each output path against the base directory with
	 * isWithin before writing it. With fDirCreate, entry paths are kept, prefixed with inDir and
	 * their directories created. Otherwise only the file name is kept.
	 */
	private void unzipFile(String name, boolean fDirCreate, boolean fJre, String inDir)
		throws Exception, IOException
	{
		ZipInputStream zis = null;
		ZipEntry ze = null;
		int compressedSize;
		int size = 0;
		try
		{
			byte[] data = null;
			try
			{
				FileInputStream fis = new FileInputStream(name);
				BufferedInputStream bis = new BufferedInputStream(fis);
				zis = new ZipInputStream(bis);
			}
			catch (FileNotFoundException e)
			{
				throw new Exception(
					"09Error: file not found ("
						+ name
						+ ") Msg="
						+ e.getMessage());
			}
			try
			{
				while ((ze = zis.getNextEntry()) != null)
				{
					name = ze.getName();
					// Replaces the entry's first path component with jrenew; for example,
					// "jre1/bin/java" becomes "jrenew/bin/java".
					if (fJre)
					{
						int i = name.indexOf('/');
						if (i != -1)
						{
							name = JRE_NEW + name.substring(i);
						}
					}
					File base = (inDir != null && inDir.length() > 0) ? new File(inDir) : new File(".");
					if (fDirCreate)
					{
						if( inDir != null )
							name = inDir + name;
						if (!isWithin(base, name))
						{
							throw new Exception(
								"09Error: entry outside target directory ("
									+ ze.getName()
									+ ")");
						}
						// A directory entry (ending in '/') comes back as an empty name after its
						// directories are created, so nothing is written for it.
						name = ensureDirectory(name);
						if (name.length() == 0)
						{
							continue;
						}
					}
					else
					{
						int i = name.lastIndexOf('/');
						if (i != -1)
						{
							name = name.substring(i + 1);
						}
						if (!isWithin(base, name))
						{
							throw new Exception(
								"09Error: entry outside target directory ("
									+ ze.getName()
									+ ")");
						}
					}
					{
						compressedSize = (int) ze.getCompressedSize();
						size = (int) ze.getSize();
						FileOutputStream fos = new FileOutputStream(name);
		
						BufferedOutputStream bos = new BufferedOutputStream(fos);
						// The whole entry is read into one array sized by its declared size.
						// Reading stops early at end of stream, and the array is then written in
						// full.
						byte[] b = new byte[size];
						int chunk = 0;
						int rb = 0;
						while (size - rb > 0)
						{
							chunk = zis.read(b, rb, size - rb);
							if (chunk == -1)
								break;
							else
								rb += chunk;
						}
						bos.write(b);
						bos.close();
					}
				}
			}
			catch (IOException ex)
			{
				throw new Exception(
					"09IOException file="
						+ name
						+ ". Msg="
						+ ex.getMessage());
			}
		}	
		finally
		{
			if (zis != null)
				zis.close();
		}
	}
	/**
	 * Both paths are resolved to canonical form before the comparison. For example, with base
	 * /app, "../x" resolves to /x and fails. The base directory itself also fails, because the
	 * separator is appended to it.
	 */
	private static boolean isWithin(File base, String name) throws IOException
	{
		String b = base.getCanonicalPath();
		if (!b.endsWith(File.separator))
		{
			b += File.separator;
		}
		String p = new File(name).getCanonicalPath();
		return p.startsWith(b);
	}
	/**
	 * Returns the name unchanged apart from directory entries. Example: "a/b/c.txt" splits into a,
	 * /, b, /, c.txt; the file name is dropped, and "a", sep_, "b", sep_ is created. "a/b/"
	 * creates the whole path and returns "".
	 */
	private String ensureDirectory(String name)
		throws Exception
	{
		if (name.indexOf('/') != -1)
		{
			StringTokenizer st = new StringTokenizer(name, "/", true);
			StringBuffer sb = new StringBuffer(100);
			String[] sa = null;
			int count = st.countTokens();
			sa= new String[count];
			int i = 0;
			while (st.hasMoreTokens())
			{
				sa[i++] = st.nextToken();
			}
			if (sa[count-1].equals("/"))
			{
				name = "";
			}
			else
			{
				count--;
			}
			for (i = 0; i < count; i++)
			{
				if (sa[i].equals("/"))
				{
					sa[i] = sep_;
				}
				sb.append(sa[i]);
			}
			File f = new File(sb.toString());
			if (!f.exists())
			{
				f.mkdirs();
				if (!f.exists())
				{
					throw new Exception(
						"10Directory("
							+ sb.toString()
							+ " can not be created.");
				}
			}
		}
		return(name);
	}
	/**
	 * Empties f recursively but does not delete f itself; callers delete it afterwards. With
	 * fStop, the first undeletable entry throws; otherwise failures are skipped.
	 */
	private boolean deleteDirectory(File f, boolean fStop)
		throws Exception
	{
		String[] sa = f.list();
		File f1 = null;
		for (int i = 0; i < sa.length; i++)
		{
			f1 = new File(f, sa[i]);
			if (f1.isDirectory())
			{
				deleteDirectory(f1, fStop);
			}
			if (!f1.delete() && fStop)
			{
				throw new Exception("07DeleteFile(" + sa[i] + ") failed.");
			}
		}
		return true;
	}
	/**
	 * Runs only on OS code 1; elsewhere it returns -1. The helper wcntdisk.exe writes the free
	 * space of the working directory to the temporary file. The number before the first space of
	 * its first line is returned, and -1 is returned when the file is missing or holds no usable
	 * number.
	 */
	private static int getDiskBytes()
	{
		int free = -1;

		try
		{
			if (G.getOS() != 1)
			{
				return -1;
			}

			String fileName = DISK_SPACE_FILE;
			StringBuffer exec = new StringBuffer();
			// WCNTDISK.EXE writes the free disk space of the
			//  given directory to the given file.
			exec.append("wcntdisk.exe ");
			exec.append(System.getProperty("user.dir"));
			exec.append(" ");
			exec.append(fileName);
			File f = new File(fileName);
			f.delete(); // Make sure it does not exist.

			Process p = Runtime.getRuntime().exec(exec.toString());
			p.waitFor();

 			try
 			{
 				String[] result = GUtil.loadFile2String(fileName);
 				int index;
 				if (result != null && result.length > 0)
 				{
 					index = result[0].indexOf(" ");
 					if (index > 0)
 					{
 						free = (int) GUtil.str2num(result[0].substring(0, index));
 					}
 				}
 			}
 			catch (Exception e)
 			{
 				return(free);
 			}
 			finally
 			{
 				f.delete();
 			}
		}
		catch (Exception e)
		{
			System.out.println("WCFile Exception=" + e.getMessage());
		}
		return free;
	}
	private void waitPostDone()
	{
		if (!hasLogPanel_)
		{
			postDone_ = RERUN;
			return;
		}
		int t;
		// Polls every 2 seconds for at most 31 rounds, about 62 seconds. The connecting panel
		// never started an auto-logon, so it gets RERUN at once.
		for (t = 0; postDone_ == INCOMPLETE && t <= 30; t++)
			GUtil.sleep(2000L);
		if (postDone_ == INCOMPLETE)
			postDone_ = EXIT;
	}
	/**
	 * Applies options from the loaded variables. SYS@REJECT "a~b~c" sets the three reject texts,
	 * and missing parts repeat the first. SYS@TIMEOUT is in minutes, so 15 becomes 900000 ms.
	 * SYS@FILTER names a filter class to load.
	 */
	private void processRegIni()
	{
		String s = G.vars.getText("SYS@CLOSE");
		if (s.length()>0)
		{
			GUtil.CLOSE = s;
		}
		s = G.vars.getText("SYS@REJECT");
		if (s.length()>0)
		{
			String[] sa = GUtil.getTokens(s,'~');
			GUtil.REJTXT = sa[0];
			GUtil.REJC = (sa.length > 1 ? sa[1] : sa[0]);
			GUtil.REJING = (sa.length > 2 ? sa[2] : sa[0]);
			GUtil.codes_.put("REJC",GUtil.REJC);
		}
		GUtil.cdel = G.vars.getText("SYS@CDEL").equals("Y");
		GUtil.setTimeOut(((long) G.vars.getNumber("SYS@TIMEOUT"))*60000L);
		s = G.vars.getText("SYS@LISTCOLOR");
		if (s.length()>0 && classic_)
		{
			try
			{
				// Each colour has the form "r^g^b", with entries separated by "~". Entries without
				// three parts leave a null slot, and a bad number drops the whole setting.
				String[] sa = GUtil.getTokens(s,'~');
				Color[] cc = new Color[sa.length];
				for( int i = 0; i < sa.length; i++ )
				{
					String[] sa1 = GUtil.getTokens(sa[i],'^');
					if( sa1.length == 3 )
						cc[i] = new Color(Integer.parseInt(sa1[0]),Integer.parseInt(sa1[1]),Integer.parseInt(sa1[2]));
				}
				GList.setBackgroundAll(cc);
			}
			catch(Exception e)
			{
			}
		}
		else
		{
			if (!classic_)
			{
				Color[] cc = new Color[2];
				cc[0] = G.COLOR_PANEL_BACKGROUND;
				cc[1] = new Color(0xeeeedc);
				GList.setBackgroundAll(cc);
			}
		}
		s = G.vars.getText("SYS@FILTER");
		if (s.length()>0)
		{
			G.filter_ = (GFilterInt) G.loadObject(s);
		}
		GPanel.setVars();
	}
	/**
	 * Without the form (session or ibmss_ logon), the stored user_ and pass_ are returned instead
	 * of the field contents.
	 */
	public String getUserID()
	{
		return (ibmss_ || !hasLogPanel_) ? user_ : fUserID.getText();
	}
	public String getPassword()
	{
	  return (ibmss_ || !hasLogPanel_) ? pass_ : fPass.getText();
	}
	public static String getSession()
	{
		return sess_;
	}
	
	public int getCompID()		{ return comp_; }
	
	private void addThread(Thread t)
	{
		if (threads_ == null)
		{
			threads_ = new GVector(20);
		}
		threads_.addElement(t);
	}
	private void stopThreads()
	{
		if (threads_ == null)
		{
			return;
		}
		Thread tc = Thread.currentThread();
		Thread t;
		// Stops threads from newest to oldest, skipping finished ones and the thread making the
		// call.
		for (int i = threads_.size()-1; i >= 0; i--)
		{
			t = (Thread)threads_.elementAt(i);
			if (t.isAlive() && t != tc)
			{
				t.stop();
			}
		}
	}	
	private void chkSwizzle()
	{
		String name = getClass().getName();
		int ci = name.indexOf(".exc.");
		int si = name.indexOf(".exs.");
		// Derives a package qualifier when the class lives below another package. For example,
		// "com.x.exc.fe.FeLogon" sets "com.x."; a name that starts with "exc." matches neither
		// pattern and sets nothing.
		int x = (ci > 0) ? ci : ((si > 0) ? si : -1);
		if (x != -1)
		{
			name = name.substring(0, x + 1);
			G.setQualifier(name);
			WCBufferedStream.setQualifier(name);
		}
	}
	/**
	 * Failures are ignored, including the case where the form and its user id field were never
	 * created.
	 */
	public void setUserID(String s)
	{
		try
		{
			fUserID.setText(s);
		}
		catch (Exception e)
		{
		}
	}
	public static boolean isSS()
	{
		return ss_;
	}
	public void setFiles2Get(GRow gr)
	{
		files2get_ = gr;
	}
	/**
	 * Builds two parallel arrays from lang.pro: table names and their field-1 values, skipping the
	 * row named LANG. The arrays are sized for all rows but one, so exactly one LANG row is
	 * expected. langCode_ is the text after tabid ("_" or "_product_") in the row starting with
	 * G.NLSFORM.
	 */
	protected GRow checkLangTablesForUpdates()
	{
		String prodid = G.getProduct();
		String tabid = "_";
		if( prodid.length() > 0 )
			tabid += prodid+"_";
		langPro_ = GRow.loadFile(G.LANGPRO);
		langCode_ = null;
		GRow indx = null;
		if (langPro_ != null)
		{
			int cnt = langPro_.count();
			String[][] ctl = new String[2][cnt-1];
			int x = 0;
			for (int i = 0;i < cnt; i++)
			{
				GRow gra = langPro_.getRow(i);
				String s = gra.getName();
				if (!s.equals("LANG"))
				{
					ctl[0][x] = s;
					if (s.startsWith(G.NLSFORM))
					{
						langCode_ = s.substring(s.indexOf(tabid) + tabid.length());
					}
					ctl[1][x] = gra.getText(1);
					x++;
				}
			}
			indx = new GRow(2);
			indx.setArray(0, ctl[0]);
			indx.setArray(1, ctl[1]);
		}
		return indx;
	}
	/**
	 * Returned tables with an empty first array are removed from lang.pro and the rest replace
	 * their rows. Any returned row makes the merged tables active for langCode_.
	 */
	protected void updateLangTables(GRow res)
	{
		int cnt = res.count();
		String name;
		GRow gra;
		for (int i = 0; i < cnt; i++)
		{
			gra = res.getRow(i);
			name = gra.getName();
			if (gra.getArray(0).length == 0)
			{
				langPro_.delete(langPro_.findByName(name));
			}
			else
			{
				langPro_.setRow(name,gra);
			}
		}
		if (cnt > 0)
		{
			G.setLangEx(langPro_,langCode_);
		}
	}
}
