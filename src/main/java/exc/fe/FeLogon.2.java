/*
 * Drives sign-on for the client: it builds a login panel (or a short "connecting" panel when a
 * session is already known), logs the user on against the host in one batched request, keeps local
 * program files in step with the server, and finally opens the main list window and closes itself.
 * Work is driven by numbered messages: buttons and postMessage threads deliver event codes to
 * onChange, which dispatches them. A background check (event 800) fills postDone_, and the sign-in
 * path waits on it before deciding how much of the logon batch to run. Update management compares
 * server file times with local sidecar files, asks the user, then downloads, saves and unzips the
 * files on a worker thread. Static fields such as user_, sess_, res_ and fe are shared across the
 * class and read by other screens through the static getters.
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
import java.awt.Component;
import java.awt.Font;
import java.awt.Frame;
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
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.StringTokenizer;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import netscape.security.PrivilegeManager;

public class FeLogon extends GPanel {
	GDate ddd;
	//************** for update management *****************//
	private static final String DISK_SPACE_FILE = "SPACE.TMP";
	/**
	 * Run types select which halves of the logon batch are sent: RT_LOG covers user logon data,
	 * RT_PROCESS covers program and config data, and RT_ALL covers both. RT_REG is also used as a
	 * return code meaning the role popup was cancelled.
	 */
	private static final int RT_LOG = 1, RT_PROCESS = 2, RT_ALL = 3, RT_REG = 4;
	/**
	 * States of postDone_: INCOMPLETE while the background check of event 800 is still running, 0
	 * (COMPLETE) when the stored offline user logged on, RERUN when a full logon is needed, and
	 * EXIT when waiting timed out.
	 */
	private static final int INCOMPLETE=-9999, COMPLETE = 0, RERUN = 1, EXIT = 2, PAUSE = 3;
	private static final String JRE_DIRECTORY = "jre", JRE_NEW = "jrenew",
								JRE_DELETE = "jredelete", JRE_ZIP = "jre.zip",
								PREFIX = "exc", CONFIG = "config.pro";
	/**
	 * Working directory and separator are set by checkForUpdates; ensureDirectory relies on sep_,
	 * so an unzip with directories must follow an update check or the separator assignment in
	 * applyUpdates.
	 */
	private static File dir_ = null;
	private static String sep_ = null, ans_ = null;
	private String jrename_ = null;
	private static String firstInstall_ = " ";

	private GEntry fUserID = null, fPass = null;
	private Frame frame_ = null;
	private static final int cyCell = 18, yDelta = cyCell+1;
	private GRow files2get_ = null, times2get_ = null;  //server files, file modified times
	private FeProgress progress_ = null;
	GMessage mm; //this is for "logging in" message
	private GHost host_ = null;
	protected GRow langPro_ = null;
	protected String langCode_ = null;
	private GRow codeVersion_ = null;
	/**
	 * Written by the event 800 thread and polled by waitPostDone, so the two threads communicate
	 * only through this value and lastuser_.
	 */
	private int postDone_ = INCOMPLETE;
	private GCheckbox off = null;
	/**
	 * Every thread returned by postMessage is kept here so that stopThreads can stop the ones
	 * still running at shutdown.
	 */
	private GVector threads_ = null;
	private String lastuser_ = null;
	protected boolean reghelp_;
	protected static final int ADY = 80;
	private GCombo fTestU = null;
	private static final int TEMPLOYEE=0, TDATAENTRY=1, TAPPROVER=2, TEXCEPTION_PROCESSOR=3, TPOST_AUDITOR=4;
	private String[] testroles_ = null;
	private static String sess_ = null;
	protected static String user_ = null;
	private String pass_ = null;
	/**
	 * Files whose sidecar time file is missing are remembered here with the server time, so the
	 * times can be written once the update is applied or found unnecessary.
	 */
	private long[] saveTime_ = null;
	private String[] saveName_ = null;
	private int saveCount_ = 0;
	protected static String ulab_ = null;
	private boolean appconn_ = true;
	protected boolean hasLogPanel_ = true;
	private GRow profile_ = null;

	private Font font1 = null, font1a = null, font2=null;
	private Color instColor = null;
	//indexes into result vector
	private static final int LOG=0, PREP=1, PROF=2, LIST=3, CODE=4, CFG=5, LANG=6, PRE=7;
	/**
	 * Position of each batched host call within the invokeBatch result, indexed by LOG..PRE;
	 * entries stay -1 for calls the run type did not send.
	 */
	private static int[] res_ = new int[8];
	private GRow cfgFile_ = null;
	protected static FeLogon fe = null;
	private static boolean ss_ = false;
	protected static boolean ibmss_ = false;
	protected static boolean adminOn_ = false;
	protected boolean ibmSA_ = false;
	protected static GCombo fMServers = null;
	protected static String[] msServers_;
	protected static String[] msServNames_;
	protected static String[] msPorts_;
	public static String multiSes_ = null;
	protected int comp_ = -1;
	private boolean blocksign_ = false;
	private static final int ADJ = 60;
	private String defLang_ = null;
	private boolean classic_ = G.isUI(G.UI_CLASSIC);
	/**
	 * Key bytes passed to WCCL.init when the authentication id is decoded in the ibmss_ sign-in
	 * path.
	 */
	private static final byte[] keyBytes = "KEY_PLACEHOLDER".getBytes();

	/**
	 * ao turns on admin mode, which may show the server selector when no authentication id is
	 * available.
	 */
	public FeLogon(boolean ao) {
		super(true);
		adminOn_ = ao;
		init();
	}
	/**
	 * Runs the whole setup for both constructors; when this returns early after an aborted Web
	 * Start authentication, fe and the other fields are left unset.
	 */
	private void init() {
		String url = G.vars.getText("SYS@WURL").trim() + G.vars.getText("SYS@WCGI").trim();
		// Under Java Web Start with a configured host URL, the session id is taken from the
		// response header before anything else reads SYS@SESSIONID below.
		if (GUtil.isJavaWebStart() && url.length() > 0) {
			String retVal = performAuthentication();
			if (retVal != null) {
				GUtil.abort(retVal);
				return;
			}
		}
		fe = this;
		chkSwizzle();
		// An applet whose document base has no host name counts as having no application server,
		// and sign-in then goes offline.
		if (GUtil.isApplet()) appconn_ = GUtil.app_.getDocumentBase().getHost().length() > 0;
		GUtil.deleteFile("tables.pro");
		// Both config.pro and user.pro must exist for the install to count as repeat; only then is
		// the work-offline checkbox created.
		if (GUtil.fileExists(CONFIG) && GUtil.fileExists("user.pro")) {
			firstInstall_ = "N";
			off = new GCheckbox();
		} else {
			firstInstall_ = "Y";
		}
		host_ = G.getHost();
		// Event 801 copies the offline page to disk on its own thread.
		if (GUtil.isApplet() && appconn_) addThread(postMessage(801));
		ss_ = G.vars.getText("SYS@ERSSSO").equals("Y");
		reghelp_ = !(G.vars.getText("SYS@REGHELP").equals("N")); //show registration and help links
		if (!GUtil.isApplet()) {
			sess_ = G.vars.getText("SYS@SESSIONID");
		} else {
			sess_ = G.vars.getText("ZSESS");
		}
		// When ibmss_ is set, a fixed marker replaces the session id, so the non-empty session
		// suppresses the login panel below.
		if (ibmss_) {
			sess_ = "NOSSESSION";
		}
		// In admin mode with no authentication id, ibmss_ is cleared and the normal session source
		// is read again; ibmSA_ later shows the server selector.
		if (adminOn_) {
			String id = getAuthID();
			if (id == null || id.equals("")) {
				ibmss_ = false;
				sess_ = null;
				ibmSA_ = true;
				if (!GUtil.isApplet()) {
					sess_ = G.vars.getText("SYS@SESSIONID");
				} else {
					sess_ = G.vars.getText("ZSESS");
				}
			}
		}
		// The login panel is shown unless an applet or Web Start client already has a session or
		// ibmss_ is set. Only the panel path starts the event 800 background check; without it,
		// waitPostDone reports RERUN immediately.
		hasLogPanel_ = ((GUtil.isApplet() || GUtil.isJavaWebStart()) && sess_.length() != 0) || ibmss_ ? false : true;
		if (hasLogPanel_) {
			if (classic_) {
				setSize(460,(273-(reghelp_ ? 0 : ADY)));
			} else {
				setSize(400, 300-(reghelp_ ? 0 : ADY));
			}
			addThread(postMessage(800));
		} else {
			setSize(300, 150);
		}
	}

	public FeLogon() {
		super(true);
		init();
	}

	/**
	 * True only for an applet run where config.pro or user.pro was missing at start-up.
	 */
	public static boolean isFirstInstall() { return GUtil.isApplet() && firstInstall_.equals("Y"); }

	/**
	 * Builds the visible content once the panel exists; the panel size chosen in init already
	 * allows for the registration and help rows (ADY less when reghelp_ is off).
	 */
	public void onStart() {
		font1 = G.getFont("TimesRoman", Font.BOLD+Font.ITALIC, 17);
		font1a = G.getFont("TimesRoman", Font.BOLD, 15);
		font2 = G.getFont("Helvetica", Font.BOLD, 12);
		instColor = (classic_ ?  Color.blue.darker() : G.COLOR_INST);
		setResize(0); //set fixed size
		G.getFrame(getPanel()).setResizable(false);
		ulab_ = G.gs_q("UID");
		String s = G.vars.getText("SYS@ULAB");
		if (s.length() > 0) ulab_ = s;
		if (hasLogPanel_) {
			if (classic_) {
				createVisuals();
			} else {
				createVisualsXP();
			}
		} else { //no login panel: session already known
			if (!classic_) {
				setBackground(G.COLOR_DIALOG_BACKGROUND);
			}
			GXItem a = new GText(G.gs_q(appconn_ ? "CNG" : "WF2"));
			a.setForeground(instColor);
			a.setFont(font1);
			add(10, 15, a);
			GPicture p = new GPicture("qt4.gif");
			add((cx - 125)/2,60, p);
			a = new GButton(G.gs_q("CAN"));
			a.setMessage(300);
			if (classic_) {
				add((cx - 60)/2, cy - 45, 60, 25, a);
			} else {
				add((cx - 60)/2, cy - 45, a);
			}
			mm = null;
			if (adminOn_ && ibmSA_) {
				int x = a.left();
				int y = a.bottom() + 10;
				fMServers = new GCombo();
				fMServers.setLabel("Server:");
				add(x,y,150,18,fMServers);
				fMServers.setVisible(ibmSA_);
				// Each entry pairs a display name with "server~port", read from three parallel
				// arrays of equal length; the first name is preselected.
				for (int i = 0; i < msServers_.length; i++) {
					fMServers.add(msServNames_[i],msServers_[i]+"~"+msPorts_[i]);
				}
				fMServers.setText(msServNames_[0]);
			}
			addThread(postMessage(750));
		}
		// A clock before 1990 posts event 2000, which reports the error and shuts down.
		if (WCDate.getYear(G.today()) < 1990) addThread(postMessage(2000));
	}

	/**
	 * Lays out the classic-style login panel: optional custom logo pictures, a built-in logo
	 * drawing otherwise, user id and password fields, sign-in, register, help and exit controls.
	 */
	private void createVisuals() {
		int bc=170,  //column for fields.
				y=60;  //first row
				int btnw = 50;  //width of exit button.
			GText t2 = new GText();
			t2.setBackground(G.COLOR_PANEL_BACKGROUND);
			t2.setBorderStyle(3);
			add(20, 50, cx-40, 200 - (reghelp_ ? 0 : ADY), t2);
			// Each SYS@LOGO entry has the form "x^y~image", e.g. "5^7~keys" places image keys at
			// (5,7). A malformed entry throws, and the empty catch stops placing the remaining
			// ones.
			String[] s = G.vars.getArray("SYS@LOGO");
		boolean customlogo = false;
		if (s.length > 0) {
			try {
				for (int i = 0; i < s.length; i++) {
					String[] s1 = GUtil.getTokens(s[i],'~'); //coordinates, logo file
					String[] s2 = GUtil.getTokens(s1[0],'^'); //coordinates
					if (G.getImage(s1[1]) != null) customlogo = true;
					add(GUtil.str2int(s2[0]), GUtil.str2int(s2[1]), new GPicture(s1[1]));
				}
			} catch (Exception e) {
			}
		}

		// The built-in drawing of coloured squares and a rule is drawn only when no configured
		// logo image could be loaded.
		if (!customlogo) {
				final int x0 = 15, y0 = 19;

				GXItem t = new GText();
				t.setBackground(Color.green);
				add(x0, y0, 20, 20, t);
				t = new GText();
				t.setBackground(Color.red);
				add(x0+5, y0-10, 20, 20, t);
				t = new GText();
				t.setBackground(instColor);
				add(x0-5+20, y0 - 5+20-6, cx-55, 1, t);
				GXItem line = t;
				t = new GText();
				t.setBackground(instColor);
				add(line.right(), y0 - 5+20-6, 3, 5, t);
				t = new GText();
				t.setBackground(instColor);
				add(x0-5, y0 - 5, 20, 20, t);

				t = new GText(G.vars.getText("SYS@SUB"));
				t.setForeground(instColor);
				t.setFont(font1);
				add(60, 8, t);
			}
			GXItem cb = new GButton(G.gs_q("EXT"));
			cb.setMessage(300);

			// The exit button is placed relative to the framed box t2, so it follows the box
			// height that reghelp_ changes.
			add(t2.right()-btnw-5-30, t2.bottom()-18-6, btnw+30, 18, cb);
		int zx = t2.left()+5;
		GText t = new GText(G.gs_q("SGN"));
		t.setFont(font1a);
		add(zx, y-1, t);
		int zx2 = bc+50;
		fUserID = new GEntry();
		// The first field of local.pro holds the last signed-in user id and is used to prefill the
		// field.
		GRow row = GRow.loadFile("local.pro");
		if (row != null) fUserID.setText(row.getText(0));
		fUserID.setLabelc(ulab_);
		add(zx2,y,150,18, fUserID);
		y += yDelta;
		fPass = new GEntry();
		fPass.setLabelc(G.gs_q("PWD"));
		fPass.setPassword(true);
		add(zx2,y,150,18, fPass);
		GButtonGroup f1 = new GButtonGroup();
		add(f1);

		int bx = zx2-50; //button column
		y += 10;
		y += yDelta;
		int xx = 200;
		GButton signin = new GButton(G.gs_q("SGX"));
		signin.setMessage(100);
		add(bx, y, xx, GPanel.CYBUTTON, signin);
		f1.add(signin);
		f1.setDefault(signin);
		if (adminOn_ && ibmSA_) {
			int sy = y + 10 + yDelta;
			fMServers = new GCombo();
			fMServers.setLabel("Web Server:");
			add(bx,sy,150,18,fMServers);
			fMServers.setVisible(ibmSA_);
			for (int i = 0; i < msServers_.length; i++) {
				fMServers.add(msServNames_[i],msServers_[i]+"~"+msPorts_[i]);
			}
			fMServers.setText(msServNames_[0]);
		}
		if (reghelp_) {
			y += yDelta;
			y += yDelta;
			y += yDelta;
			cb = new GText(G.gs_q("NUR"));
			cb.setFont(font1a);
			add(zx, y-3+2, cb);
			cb = new GButton(G.gs_q("NRG"));
			cb.setMessage(200);
			add(bx,y,xx,GPanel.CYBUTTON,cb);
			y += yDelta;
			y += yDelta;
			int minc = 170; //minimum column of the help link.
			t = new GText(G.gs_q("TSG"));
			t.setFont(font1a);
			add(zx, y+1, t);
			// The <L>700/...</L> text is a link; event 700 opens the help panel.
			cb = new GText("<L>700/"+G.gs_q("HIH")+"</L>");
			cb.setForeground(instColor);
			cb.setFont(font2);
			add(Math.max(minc, 5+t.right()), y+2, cb);
			// The work-offline checkbox exists only for a repeat install (see init); its message
			// 500 falls to the default case of onChange.
			if (off != null)  {
				off.setMessage(500);
				add(t2.left(), t2.bottom(), off);
				off.setLabel(G.gs_q("WOF"));
			}
		}
		// Focus goes to the password when the user id was prefilled from local.pro, else to the
		// user id.
		if (fUserID != null) {
			fUserID.setProtectPanel(false);
			fPass.setProtectPanel(false);
			fUserID.setEnabled(true);
			fPass.setEnabled(true);
			setCursor(fUserID.isBlank() ? fUserID : fPass);
		}
		if (off != null) {
			off.setProtectPanel(false);
			off.setEnabled(true);
		}
	}
	/**
	 * Lays out the non-classic login panel; a missing SYS@LOGO falls back to the single entry
	 * "5^7~keys".
	 */
	private void createVisualsXP() {
		int bc=170;  //column for fields.
		int x = 60, y = 45;  //origin
		setBackground(G.COLOR_DIALOG_BACKGROUND);
		String[] s = G.vars.getArray("SYS@LOGO");
		GPicture p = null;
		if (s.length == 0) {
			s = new String[1];
			s[0] = "5^7~keys";
		}
		try {
			for (int i = 0; i < s.length; i++) {
				String[] s1 = GUtil.getTokens(s[i],'~'); //coordinates, logo file
				String[] s2 = GUtil.getTokens(s1[0],'^'); //coordinates
				p = new GPicture(s1[1]);
				add(GUtil.str2int(s2[0]), GUtil.str2int(s2[1]), p);
			}
		} catch (Exception e) {
		}
				GText t = new GText(G.vars.getText("SYS@SUB"));
				t.setForeground(instColor);
				t.setFont(G.FONT_BOLD);
				add(x, 18, t);
			GButtonGroup f1 = new GButtonGroup();
			add(f1);
			GButton cb = new GButton(G.gs_q("LOG"));
			cb.setMessage(100);
			// Buttons are positioned from the panel's right and bottom edges, so the panel size
			// must already be set by init.
			add(right()-200, bottom()-30, cb);
			f1.add(cb);
			f1.setDefault(cb);
			GXItem cb1 = cb;
			cb = new GButton(G.gs_q("EXT"));
			cb.setMessage(300);
			add(cb1.right()+10, bottom()-30,cb);
			f1.add(cb);
			t = new GText(G.gs_q("LG1"));
			t.setFont(G.INST_FONT);
			t.setForeground(G.COLOR_INST);
		add(x, y, t);
		t = new GText(G.gs_q("LG2"));
		t.setFont(G.INST_FONT);
		t.setForeground(G.COLOR_INST);
		add(x, y+15, t);
		int fx = bc - 35; //field column
		y = 88;
		fUserID = new GEntry();
		GRow row = GRow.loadFile("local.pro");
		if (row != null) fUserID.setText(row.getText(0));
		fUserID.setLabelc(ulab_);
		add(fx,y,180,21, fUserID);
		y =  y+ 27;
		fPass = new GEntry();
		fPass.setLabelc(G.gs_q("PWD"));
		fPass.setPassword(true);
		add(fx,y,180,21, fPass);

		if (adminOn_ && ibmSA_) {
			y += yDelta*1+10;
			fMServers = new GCombo();
			fMServers.setLabel("Web Server:");
			add(fx,y,180,21, fMServers);
			fMServers.setVisible(ibmSA_);
			for (int i = 0; i < msServers_.length; i++) {
				fMServers.add(msServNames_[i],msServers_[i]+"~"+msPorts_[i]);
			}
			fMServers.setText(msServNames_[0]);
		}
		if (reghelp_) {
			y += 38;
			t = new GText(G.gs_q("NUX"));
			add(x, y, t);
			GXItem cb1a = new GText("<L>200/"+G.gs_q("NRG")+"</L>");
			cb1a.setForeground(Color.blue);
			add(t.right()+5, y, cb1a);
			y += 38;
			t = new GText(G.gs_q("TSX"));
			add(x, y, t);
			GXItem cb1b = new GText("<L>700/"+G.gs_q("CHH")+"</L>");
			cb1b.setForeground(Color.blue);
			add(t.right()+5, y, cb1b);
			if (off != null)  {
				off.setMessage(500);
				add(x, bottom()-30, off);
				off.setLabel(G.gs_q("WOF"));
			}
		}
		if (fUserID != null) {
			fUserID.setProtectPanel(false);
			fPass.setProtectPanel(false);
			fUserID.setEnabled(true);
			fPass.setEnabled(true);
			setCursor(fUserID.isBlank() ? fUserID : fPass);
		}
		off = new GCheckbox();
		if (off != null)  {
			off.setProtectPanel(false);
			off.setEnabled(true);
		}
	}
	/**
	 * Any close of this panel ends the whole application through shutdown.
	 */
	public boolean onClose(Object ret) {
		shutdown();
		return true;
	}
	private void shutdown() {
		shutdown(null);
	}
	/**
	 * Prints msg when given, stops the posted worker threads, then shuts the framework down.
	 */
	private void shutdown(String msg) {
		if (msg != null) System.out.println(msg);
		stopThreads();
		G.shutdown();
	}

	/**
	 * Outside an applet a fixed id is returned; in an applet the wauthentication page parameter is
	 * used, and any exception gives the empty string, which admin mode treats as no id.
	 */
	public String getAuthID() {
		try {
			if (!GUtil.isApplet()) return "fiSt6L2K5GgLwTbrsuxKYCNNPf/DpFNt1luTQsI/38ADrzhjdnUpjAOvOGN2dSmM";
			return GUtil.app_.getParameter("wauthentication");
		} catch (Exception e) {
			return "";
		}
	}

	private void mmclose() {
		if (mm != null) mm.close();
	}
	/**
	 * These variants close the "logging in" message first so it does not stay over the error box.
	 */
	private boolean errorEx(GXItem field, String x) {
		mmclose();
		return error(field, x);
	}
	private void errorBoxEx(String ht, String t) {
		mmclose();
		errorBox(ht, t);
	}
	private void errorBoxEx(String x) {
		mmclose();
		errorBox(x);
	}
	/**
	 * Checks both fields, then either launches offline or shows the logging-in message and lets
	 * event 101 run the online sign-in; returns false only on a blank field.
	 */
	private boolean signIn() {
		if (fUserID.isBlank()) {
			errorEx(fUserID, G.gs_q("PEN")+ulab_.toLowerCase());
			return false;
		}
		if (fPass.isBlank()) {
			errorEx(fPass, G.gs_q("PEP"));
			return false;
		}

		// The offline checkbox is checked when its text is "X".
		if (off != null && off.getText().equals("X")) {
			logonOffline();
		} else {
			if (GUtil.isApplet() && !appconn_) {
				logonOffline(); //no appserver_
				return true;
			}
			mm = new GMessage(G.gs_q("OMP"),4096);
			// apop shows mm and delivers event 101 afterwards, which reaches the common sign-in
			// code after the switch.
			apop(mm, G.gs_q("PRQ"), 101);
		}
		return true;
	}
	/**
	 * Event dispatcher; cases that break (101, and 750 when the application server is reachable)
	 * fall through to the shared sign-in code after the switch, the others return from their case.
	 */
	public boolean onChange(int ev, Object src, Object x, Object y) {
		int rc = -1;
		switch (ev) {
			case 100:
				// blocksign_ blocks a second click while a sign-in is still running.
				if (blocksign_) return true;
				blocksign_ = true;
				signIn();
				blocksign_ = false;
				return true;
			case 101:
				break;
			case 200: //for register.
				mm = new GMessage(G.gs_q("OMP"),4096);
				apop(mm,G.gs_q("PRQ"),201);
				return true;
			case 201:
				// Registration needs the background check settled; when it timed out, the user is
				// told and the application shuts down.
				waitPostDone();
				if (postDone_ == EXIT) {
					mmclose();
					errorBox(G.gs_q("NCU"));
					shutdown();
				}
				try {
					G.vars.loadRegIni(null);
				} catch (Exception e) {
					mmclose();
					errorBox(e.getMessage());
					shutdown();
				}
				profile_ = null;
				// In ss_ mode the user id comes from user.file (outside an applet), and with
				// SYS@REGFILL starting with Y the server prefills and launches registration
				// directly.
				if (ss_) {
					if (!GUtil.isApplet()) {
						try {
							BufferedReader r = new BufferedReader(new FileReader("user.file"));
							user_ = r.readLine();
							r.close();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					if (G.vars.getText("SYS@REGFILL").startsWith("Y")) {
						host_ = G.getHost();
						GRow r = new GRow();
						r.setText(0, user_.trim());
						r.setText(1, user_.trim());
						if (0 != host_.exec("proffill", r)) {
							errorBox(host_.getText());
							shutdown("Contact your support personnel.");
							return true;
						}
						profile_ = (GRow)host_.getResult();
						try {
							launchItReg((GRow)host_.getResult("config"),(GRow)host_.getResult("profiles"),(String)host_.getResult("lang"), profile_);
						} catch (Exception e) {
							errorBox(e.getMessage());
							return true;
						}
					}
				}else {
					// Otherwise SYS@REGFILL shows the FeReg dialog filled from the getcompcty
					// result, and cancelling it returns without showing the profile.
					if (G.vars.getText("SYS@REGFILL").startsWith("Y")) {

						int rxx = host_.exec("getcompcty", new GRow());
						mmclose();
						if (0 != rxx) {
							errorBox(host_.getText());
							return true;
						}
						G.clearObjects("exc.fe.FeReg");
						FeReg fereg = (FeReg)G.createObject("exc.fe.FeReg");
						fereg.setData((GRow)host_.getResult());
						pop(fereg, "", -1);
						if (!getClose().equals(GPanel.OK)) return true;
						profile_ = fereg.getProfile();
					}
				} //!ss_
				mmclose();
				{ //so we don't leak into subsequent code.
					// Cached profile screens are cleared so the FeProfile popup is built fresh;
					// mode 8 is set before it pops up.
					G.clearObjects("exc.fe.FeProfile");
					String[] tab = G.vars.getArray("SYS@PROFILE");
					for (int i = 0; i < tab.length; i++) {
						G.clearObjects(tab[i]);
					}
					FeProfile e = (FeProfile)G.createObject("exc.fe.FeProfile");
					if (profile_ != null) e.setData(profile_);
					FeProfile.setMode(8);
					pop(e, G.gs_q("NRG"), -1);
					if (getClose().equals("SHUT")) {
						shutdown();
					}
					return true;
				}
			case 300:
				shutdown();
				return true;
			case 700: //help link.
				G.clearObjects("exc.fe.FeHelp");
				pop(G.createObject("exc.fe.FeHelp"), G.gs_q("SIP"), -1, left()+50, top()+60);
				return true;
			case 750: //posted from onStart when there is no login panel
				// With a reachable server the session is resolved to a user and company through
				// getsess; the 400 ms pause comes first. ibmss_ skips that call because user and
				// password are taken from the authentication id later.
				if (appconn_) {
					if (!ibmss_) {
						GUtil.sleep(400);
						GRow r = new GRow();
						r.setText(0, sess_);
						host_.setClientSession(sess_);
						rc = host_.exec("getsess", r);
					} else {
						rc = 0;
					}

					if (rc != 0) {
						errorBoxEx(G.gs_q("LFD"), host_.getText());
						shutdown();
						return true;
					}

					if (!ibmss_) {
						GRow fd = (GRow)host_.getResult();
						user_ = fd.getText(0);
						pass_ = "";
						comp_ = (int)fd.getNumber(1);
						host_.setUserid(user_);
						host_.setCompanyId(comp_);
					}
					// Without an application server the client waits two seconds and signs in
					// offline instead.
					break; //continue with the sign-in below.
				}
				GUtil.sleep(2000);
				mmclose();
				logonOffline();
				return true;
			case 800:
				postDone_ = INCOMPLETE;
				lastuser_ = null;
				GRow ufile = GRow.loadFile("user.pro");
				String pid = null;
				// Field 3 of user.pro holds the stored user's id; when it is missing, the check
				// ends at RERUN so the full logon runs.
				if (ufile == null || ((pid=ufile.getText(3)).length() == 0)) {
					postDone_ = RERUN;
					return true;
				}
				try {
					// An RT_PROCESS run sends only the program and config half of the batch for
					// the stored user; success sets postDone_ to 0 and lastuser_, so a later
					// sign-in by the same user needs only the RT_LOG half.
					if (0 == logonProd(pid, null, RT_PROCESS)) { //verify that offline user exists.
						postDone_ = 0;
						lastuser_ = pid;
						return true;
					}
					postDone_ = RERUN;
					return true;
				}catch (Exception ee) {
					postDone_ = RERUN;
					return true;
				}

			case 801: //copy the offline page to the local directory
				// The file and network permissions are asserted through PolicyEngine or
				// PrivilegeManager depending on the environment; without them the copy is silently
				// skipped.
				try {
					if (GUtil.ie) {
						PolicyEngine.assertPermission(PermissionID.FILEIO);
						PolicyEngine.assertPermission(PermissionID.NETIO);
					} else if (GUtil.ns) {
						PrivilegeManager.enablePrivilege("UniversalFileAccess");
						PrivilegeManager.enablePrivilege("UniversalConnect");
					}
				} catch (java.lang.Throwable t) {
					return true;
				}

				BufferedReader rw = null;
				BufferedWriter wb = null;
				try {
					String base = G.vars.getText("SYS@OFFLINEPAGE");
					if (base.length() == 0) base = "exc.html";
					// The page is read relative to GUtil.url_ and copied line by line into the
					// install directory or the home directory.
					rw = new BufferedReader (new InputStreamReader(new URL(GUtil.url_, base).openStream()));
					if (GUtil.ersInstaller()) {
						wb = new BufferedWriter(new FileWriter(GUtil.installdir_+base));
					} else {
						wb = new BufferedWriter(new FileWriter(GUtil.homedir_+base));
					}
					String line = null;
					while ((line = rw.readLine()) != null) {
						wb.write(line);
						wb.newLine();
					}
					rw.close();
					wb.flush();
					wb.close();
				} catch (IOException ex) {
					return true;
				}
				return true;
			// Event 900 comes from the progress popup; the update work then runs on its own posted
			// thread as event 901.
			case 900:
				addThread(postMessage(901));
				return true;
			case 901:
				try {
					// The panel closes in every outcome; when applyUpdates returns 0, a box first
					// asks the user to restart, while 1 (nothing sent) closes without it.
					rc = applyUpdates();
					if (rc == 1) {
						progress_.close();
						onClose("");
					} else {
						infoBox(G.gs_q("USU"),G.gs_q("PRA"));
						progress_.close();
						onClose("");
					}
				} catch (Exception e) {
					errorBox(e.getMessage());
					onClose("");
				}
				return true;
			case 2000:
				errorBox(G.gs_q("SDI"));
				shutdown();
				return true;
			default:
				return true;
		}
		// Shared sign-in code: picks the credentials, runs logonProd, and maps its return code to
		// a user action.
		int comp = 0;
		try {
			// Credentials come from user.file in ss_ mode outside an applet, or from the fields
			// when no session is known; the password is lowercased before it is sent.
			if (ss_ && !GUtil.isApplet()) {

				try {
					BufferedReader r = new BufferedReader(new FileReader("user.file"));
					user_ = r.readLine();
					pass_ = "";
					r.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else if (sess_.length() == 0) {
				user_ = fUserID.getText();
				pass_ = fPass.getText().toLowerCase();
			}
		    // The authentication id is Base64 decoded and passed through WCCL; the result has the
		    // form "x_user=password", e.g. "a_bob=pw" gives user bob and password pw.
		    if (ibmss_) {
				String authID = getAuthID();
				try {
					WCCL cl = new WCCL();
					cl.init(false, keyBytes);
					byte[] bb = WCBase64.decode(authID.getBytes());
					cl.crypt(bb,0,bb.length,bb,0);
					authID = new String(bb);

				}catch (Exception e3) {
					e3.printStackTrace();
				}
				int u = authID.indexOf('_');
				authID.substring(0,u); //fails when no '_' is present
				user_ = authID.substring(u+1,authID.indexOf('='));
				pass_ = authID.substring(authID.indexOf('=')+1);
		    }
		    if (!adminOn_) {
		    	// Blocks until the background check of event 800 has settled or timed out.
		    	waitPostDone();
				int logonRc = 0;
				if (postDone_ == EXIT) logonRc = EXIT;
				else {
					int rt = RT_ALL;
					//if the user or empid is already in the table.
					if (postDone_ == 0 && user_.equalsIgnoreCase(lastuser_)) rt = RT_LOG;
					logonRc = logonProd(user_, pass_, rt);
				}
				if (logonRc != 0) {
					mmclose();
					// RT_REG here means the role popup was cancelled, so the application shuts
					// down.
					if (logonRc == RT_REG) {
						shutdown();
						return true;
					} else if (ss_ && logonRc == 1115) { //not a registered user in single sign-on mode.
						onChange(200);
						return true;
					} else if (logonRc == 1123) {
						yesNoBox(G.gs_q("PEX"), G.gs_q("DCN"), -1);
						if (getClose().equals(GPanel.YES)) {
							G.clearObjects("exc.fe.FePref4");
							pop(G.createObject("exc.fe.FePref4"), G.gs_q("CHP"), -1);
						}
						shutdown();
						return true;
					}
					// logonProd can return RT_PROCESS (2); the user is then offered offline work,
					// and declining shuts down.
					boolean exit = logonRc == RT_PROCESS;
					if (exit) {
						yesNoBox(G.gs_q("NCU"),G.gs_q("DWO"),-1);
						if (getClose().equals(GPanel.YES)) {
							logonOffline();
							return true;
						}
						shutdown();
					} else {
						errorBox(G.gs_q("SIE"), host_.getText());
						// Code 1114 puts focus on the password, any other failure on the user id;
						// without a login panel there is nothing to correct, so the application
						// shuts down.
						if (hasLogPanel_) setCursor(logonRc == 1114 ? fPass : fUserID);
						else shutdown();
					}
				}
		    }
			return true;
		} catch(Exception e) {
			mmclose();
			String s = e.getMessage();
			// Exception messages carry a flag character: "Ysome text" shows "some text" and closes
			// the panel, "N..." shows the text only, and a bare "Y" closes without a box.
			String sx = (s.length() > 1 ? s.substring(1) : null);
			if (sx != null) errorBox(sx);
			if (s.charAt(0) == 'Y') onClose("");
		}
	    return true;
	}
	/**
	RT=RUN_TYPE RT_LOG,RT_PROCESS,RT_ALL
	**/
	private int logonProd(String uu, String pw, int rt) throws Exception {
		int rc;
		// The batch slots are reset and then numbered in send order by cnt, e.g. an RT_ALL run
		// without a language code gives LOG=0, PROF=1, LIST=2, PRE=3, PREP=4, CODE=5, CFG=6 and
		// leaves LANG at -1.
		for (int i = 0; i < res_.length; i++) {
			res_[i] = -1;
		}
		int cnt = 0;
	   host_.startBatch();
   if (rt != RT_PROCESS) {
		int sx = uu.indexOf(' ');
		// A user id with a space, e.g. "admin bob", logs on as admin and works as bob; uu then
		// holds only bob for the remaining calls.
		if (sx != -1) { //first word logs on, the rest is the user to work as
			String logonas = uu.substring(0,sx);
			uu = uu.substring(sx+1).trim();
			host_.logonAs(logonas, pw, uu);
			res_[LOG] = cnt++;
		} else {
			host_.logon(uu, pw);
			res_[LOG] = cnt++;
		}
		host_.getProfile(uu);
		res_[PROF] = cnt++;
			host_.getWorkList(uu);
			res_[LIST] = cnt++;

			host_.getPrefill(uu);
			res_[PRE] = cnt++;
	}
		// The process half sends the prep, code version and config requests, plus the language
		// tables when a language code was found locally.
		if (rt != RT_LOG) {
			host_.setUserid(uu);
			host_.getPrep("XXX");
			res_[PREP] = cnt++;
			host_.getCodeVersion();
			res_[CODE] = cnt++;
			//now read the config.pro file if present
			GRow cfgT = null;
			cfgFile_ = null;
			GRow t = GRow.loadFile(CONFIG);
			// The rows of the first row of config.pro are sent back in reverse order, each copied
			// through GRow.load(row, 0, 3).
			if (t != null) {
				cfgFile_ = t.getRow(0);
				GRow tt = new GRow();
				GRow t1;
				for (int i=cfgFile_.count()-1; i >= 0; i--) {
					t1 = new GRow();
					t1.load(cfgFile_.getRow(i), 0, 3);
					tt.addRow(t1);
				}
				cfgT = tt;
			}
			host_.getConfig(uu,null,cfgT,null);
			res_[CFG] = cnt++;
			GRow tableUpdate = checkLangTablesForUpdates();
			if (langCode_ != null) {
				host_.getTableList(langCode_,tableUpdate);
				res_[LANG] = cnt++;
			}
		}

	   // All queued calls go to the host as one request; each result is then fetched by the slot
	   // recorded in res_.
	   rc = host_.invokeBatch();
	   if (rc == 0) {
			int upd = 0; //result of the update check
			// The update check runs only outside applets and when user data was requested.
			// codeVersion_ may already hold the result of the event 800 run, which is used when
			// this batch sent no code version.
			if (!GUtil.isApplet() && rt != RT_PROCESS) {
				try {
					String cv = G.vars.getText("SYS@UPDATES");
					if (cv.equals("Y")) {
							if (codeVersion_ == null) {
								codeVersion_ = (GRow)host_.getResult(res_[CODE]);
							}
							upd = checkForUpdates(codeVersion_, mm);
					}
				}catch (Exception e) {
					String msg = e.getMessage();
					if (msg == null) msg = "checkForUpdates failed.";
					throw new Exception(new StringBuffer().append('Y').append(msg).toString());
				}
				// checkForUpdates returns 2 when the update is refused or impossible; a bare "Y"
				// closes the panel silently. A return of 3 skips the launch because the update
				// thread takes over.
				if (upd == 2) {
					throw new Exception("Y");
				}
			}

			if (upd == 0) {
				GRow prof = null;
				if (rt != RT_PROCESS) {
					int role = getUserRole((WCRole)host_.getResult(res_[LOG]));
					// getUserRole returns 0 only when the role popup was cancelled.
					if (role == 0) return RT_REG; //cancel out of popup.
					GUtil.setUWho(role);
					String lgas = (String)host_.getResult(res_[LOG],"logonas");
					G.setRights(lgas != null ? lgas : "U");
					GRow grps = (GRow)host_.getResult(res_[LOG],"groups");
					boolean helpDesk = host_.hasPrivilege(grps,"HELP_DESK");
					boolean helpDraft = host_.hasPrivilege(grps,"HELP_DRAFT");
					if (helpDesk || helpDraft) G.addRights("H");
					if (helpDraft) G.addRights("D");
				}
				GRow prf = null, cfgref = null;
				prof = null;
				if (rt != RT_PROCESS) {
					prof = (GRow)host_.getResult(res_[PROF]);
					// The user profile is saved to user.pro, so a later offline logon and the
					// event 800 check can use it.
					prof.saveFile("user.pro",true);
					G.data.setRow("USER",prof).setRowType(true,false,false);
					GRow worklist = (GRow)host_.getResult(res_[LIST]);
					G.data.setRow("WORKLIST",worklist).setRowType(true,false,false);
					GRow prefill = (GRow)host_.getResult(res_[PRE]);
					GRow prefillx = new GRow();
					// Prefill data is keyed by the profile's user id (field 3) and saved to
					// prefill.pro for offline use.
					prefillx.setRow(prof.getText(3), prefill);
					G.vars.setVar("SYS@PREFILL", prefillx);
					prefill = GRow.loadFile("pda.pro");
					G.vars.setVar("SYS@PDALIST", ensure(prefill));
					prefillx.saveFile("prefill.pro");
				}

				if (rt != RT_LOG) {
					codeVersion_ = (GRow)host_.getResult(res_[CODE]);
					GRow prep = (GRow)host_.getResult(res_[PREP]);
					G.data.setRow("PREP",prep).setRowType(true,false,false);

					//now the config.pro data
					prf = (GRow)host_.getResult(res_[CFG]);
					cfgref = (GRow)host_.getResult(res_[CFG],"profiles");
					defLang_ = (String)host_.getResult(res_[CFG],"lang");
					if (langCode_ != null) updateLangTables((GRow)host_.getResult(res_[LANG]));
				}
				try {
					// Any launch failure is flagged with Y so the caller closes the panel after
					// showing the message.
					if (rt != RT_LOG && cfgFile_ != null) G.vars.addCache(cfgFile_,cfgref);
					launchIt(true, prf, cfgref,defLang_, prof, rt,uu);
				} catch (Exception t) {
					throw new Exception('Y'+t.getMessage());
				}
			} //upd=0 after update mgmt check
		} else if (rc != 1123) {
			// Failed logons clear the host credentials, except code 1123, which the caller still
			// handles with them.
			host_.setUserid("");
			host_.setPassword("");
		}
	    return rc;
	}
	/**
	 * Returns 1 when no role data came back. If the auth bits contain any of 0x10, 0x20, 0x40, 4
	 * or 0x4000, the user picks from a list that always starts with the E role, e.g. 0x30 offers
	 * E, D and X; otherwise the raw auth value is returned.
	 */
	private int getUserRole(WCRole pb) {
		int rx=1;
		if (pb != null) {
			GVector r = new GVector(5);
			rx = pb.getAuth();

			if ((rx & 0x10) > 0) r.addElement(new StringBuffer().append("D^").append(G.gs_("BAS12")).toString());
			if ((rx & 0x20) > 0) r.addElement(new StringBuffer().append("X^").append(G.gs_("BAS13")).toString());
			if ((rx & 0x40) > 0) r.addElement(new StringBuffer().append("U^").append(G.gs_("BAS14")).toString());
			if ((rx & 4) > 0) r.addElement(new StringBuffer().append("P^").append(G.gs_("BAS26")).toString());
			if ((rx & 0x4000) > 0) r.addElement(new StringBuffer().append("S^").append(G.gs_("BAS27")).toString());
			// Cancelling the selection yields 0, which logonProd turns into RT_REG.
			if (r.size() > 0)  {
				r.insertElementAt(new StringBuffer().append("E^").append(G.gs_("BAS11")).toString() ,0);
				G.clearObjects("exc.fe.FeSelectRole");
				FeSelectRole fs = (FeSelectRole)G.createObject("exc.fe.FeSelectRole");
				fs.setData(r.toStringArray());
				pop(fs, "", -1);
				if (getClose().equals(GPanel.OK)) {
					rx = fs.getData();
				}else {
					rx = 0;
				}
			}
		}
		return rx;
	}
	private void logonDemo(String uu, String pw) throws Exception {
	}

	/**
	 * Signs in from local files only; the user must match the id stored in user.pro, and the
	 * session runs as a basic user with the U rights.
	 */
	private void logonOffline() {
		try {
			GRow prof = GRow.loadFile("user.pro");
			if (prof == null)
				throw new Exception('Y'+G.gs_q("CYT"));
			String ei = prof.getText(3);
			// A mismatch is flagged N, so the message is shown but the panel stays open for
			// another try.
			if (fUserID != null && !fUserID.getText().equalsIgnoreCase(ei))
				throw new Exception('N'+G.gss("UDM", fUserID.getText()));

			G.data.setRow("USER",prof).setRowType(true,false,false);
			G.data.setRow("PROFILE",prof).setRowType(true,false,false);
			G.vars.setVar("SYS@PREFILL", ensure(GRow.loadFile("prefill.pro")));
			G.vars.setVar("SYS@PDALIST", ensure(GRow.loadFile("pda.pro")));
			GUtil.setOnline(false);
			GUtil.setUWho(1);
			G.setRights("U");
			try {
				GRow prf = GRow.loadFile(CONFIG);
				G.data.delete("WORKLIST"); //no worklist for offline.
				// config.pro holds the config data in row 0, the profile references in row 1 and
				// the language code in text 2.
				launchIt(false, prf.getRow(0), prf.getRow(1),prf.getText(2),prof,RT_ALL,ei);
			} catch (Exception en) {
				errorBoxEx("Y"+en.getMessage());
			}
		} catch (Exception e) {
			String s = e.getMessage();
			String sx = (s.length() > 1 ? s.substring(1) : null);
			if (sx != null) errorBoxEx(sx);
			if (s.charAt(0) == 'Y') onClose("");
		}
	}

	/**
	 * Launches a newly registered user; the user id is taken from field 3 of the profile.
	 */
	protected void launchItReg(GRow prf, GRow cfgref, String dc, GRow prof) throws Exception {
		 launchIt(true, prf, cfgref,dc,prof,RT_REG,prof.getText(3));
	}
	/**
	RT=RUN_TYPE RT_LOG,RT_PROCESS,RT_ALL,RT_REG
	**/
	protected void launchIt(boolean appserver, GRow prf, GRow cfgref, String dc, GRow prof, int rt, String ei) throws Exception {
		// Applies the logon results to the global state; rt decides which parts run: RT_LOG skips
		// reloading the config, RT_PROCESS skips the user setup and window launch, RT_REG sets up
		// the user but does not open the list.
		if (prof != null) profile_ = prof;
		// The variables are cleared and rebuilt from the config cache, the registration ini, the
		// languages and the server config, in that order.
		if (rt != RT_LOG) {
			G.vars.clearVars();
			G.vars.addCache(prf,null);
			if (rt != RT_REG) G.vars.loadRegIni(dc, cfgref.getArray(0));
			GUtil.loadLanguages();
			G.vars.loadServer(cfgref, "config.pro", dc);
		}
		if (rt != RT_PROCESS) {
			boolean langReset=false;
			langReset = langCheck(prof, (rt != RT_REG));
			if (rt == RT_REG) {
				G.vars.loadRegIni(dc, cfgref.getArray(0));
				ulab_ = G.gs_q("UID");
				String s = G.vars.getText("SYS@ULAB");
				if (s.length() > 0) ulab_ = s;
			}
			// User variables are reloaded when the language was reset or differs from the current
			// one; registration skips this.
			if (rt != RT_REG && (langReset || !dc.equalsIgnoreCase(GUtil.lang.getID())))
				G.vars.reloadUser(prof,ei);
			G.exr.load();
			G.loadLists(prof);
			G.exr.setPCur();
			String s = G.vars.getText("PCUR");
			G.vars.setCurrency(s);
			// Field 15 of the profile keeps the currency chosen from PCUR.
			prof.setText(15,s); //store the currency in the profile.
			FeControl.setAllForms(G.vars.getArray("FORM"));
			processRegIni();
			FeProfile.setInstances(prof);
			FeProfile.setRegionals();

			// local.pro is written here, before doLogonMsg below reads its date field.
			initLocalPro(ei);
		}
		// Only a full or log-only run opens the main list; bit 1 of profile field 25 switches
		// FeList to its reg mode first.
		if (rt != RT_PROCESS && rt != RT_REG) {
			doLogonMsg();

			G.setProtect(false);
			if ((((int)profile_.getNumber(25)& 1) > 0))
				FeList.setReg(true);
			G.clearObjects("exc.fe.FeList");
			Component fl = open("exc.fe.FeList");
			mmclose();
			// This waits until the list window is visible before the logon panel closes.
			while (!fl.isVisible()) {
			}
			//waits till frame here before cont.

			ulab_ = G.gs_q("UID");
			String s = G.vars.getText("SYS@ULAB");
			if (s.length() > 0) ulab_ = s;
			close();
		}
	}

	/**
	 * Shows D:LOGONMSG at most once a day per user: field 2 of local.pro records the last display
	 * date, and a match with today skips the box.
	 */
	private void doLogonMsg() {
		String msg = G.vars.getText("D:LOGONMSG");
		if (msg.length() == 0) return;
		GRow local = GRow.loadFile("local.pro");
		double c = local.getDate(2); //last displayed
		WCDate today = new WCDate();
		if (today.getDate() == c) return; //this user had already seen.
		msg = host_.wordWrap(0, msg, 80);
		mmclose();
		String title = new StringBuffer().append(G.gs_q("LMG")).append(" ").append(today.getMDY()).append(" ").append(today.format(10,':')).toString();
		infoBox(title, msg);
		local.setDate(2, today.getDate());
		local.saveFile("local.pro", true);
	}
	/**
	Records the user id in local.pro unless it is already the stored one.
	***/
	private void initLocalPro(String uu) {
		// Rewriting local.pro for a different user keeps only the id, which drops the stored
		// message date, so the new user sees the logon message again.
		GRow local = GRow.loadFile("local.pro");
		if (local == null || !local.getText(0).equalsIgnoreCase(uu)) {
			GRow l = new GRow();
			l.setText(0,uu);
			l.saveFile("local.pro", true);
		}
	}
	/**
	 * Settles the profile language in field 17: an empty value takes LANG, an unknown one takes
	 * the current language, and a known different one is fetched. Changes are saved to the server
	 * when server is true; any message is thrown. The result says whether the language was reset.
	 */
	private boolean langCheck(GRow prof, boolean server) throws Exception {
		boolean langReset=false;
		String msg = null;
		boolean serverSave = false;
		String dcl = G.getLanguage();
		String dc = prof.getText(17);
		if (dc.length()==0) {
			dc = G.vars.getText("LANG");
			prof.setText(17, dc);
			serverSave = true;
		}
		if (dc.length() != 0 && GUtil.getLangInf(dc) != null) {
			if (!dc.equalsIgnoreCase(dcl)) {
				langReset = true;
				// A non-null result from fetchLang means the language is unavailable, so the
				// profile falls back to the current language and the message is raised after the
				// save.
				if (G.fetchLang(dc) != null) { //not there
					msg = G.gss_("LNA", dc);
					prof.setText(17, dcl);
					serverSave = true;

				} else G.langReset();
			}
		} else {
			prof.setText(17, dcl);
			serverSave = true;
		}
		if (serverSave && server) {
			if (0 != host_.saveProfile(prof.getText(3),prof)) {
				msg = G.gs_("ESP")+'|'+host_.getText();
			}
		}
		if (msg != null) throw new Exception(msg);
		return langReset;
	}
	/**
	 * Replaces a missing file with an empty row so that the variables always hold a row.
	 */
	private GRow ensure(GRow r) {
		if (r == null) r = new GRow();
		return r;
	}
	public boolean getResizable() { return false; }
	/**
	 * Only sets the frame icon and title; no menu bar is returned.
	 */
	public MenuBar getMenuBar(GXFrame frame) {
		frame.setIconImage(G.getImage("minical7.gif"));
		frame.setTitle(G.vars.getText("SYS@TITLE"));
		frame_ = frame;
		return null;
	}
	/**
	Compares the files on the server with the local ones.
	hostFiles - the files & size&dates on the server
	returns 0 if synched up, 2 if the update cannot or should not be done,
	3 if the copy was started in a thread.
	**/
	private int checkForUpdates(GRow hostFiles, GMessage mm) throws Exception {
		// Host rows hold the name, the modified time, the size used for the byte total (field 2)
		// and the size compared with the local file (field 3).
		dir_ = new File(System.getProperty("user.dir"));
		sep_ = System.getProperty("file.separator");
		int hf = hostFiles.count();
		GRow localFiles = new GRow();
		GRow getFiles = null;
		StringBuffer key = new StringBuffer(100);
		String[] list = dir_.list();
		int t2z = 0;
		double nowFileSz = 0D;
		int totalBytes = 0;
	File jrefile = new File(JRE_DELETE);
	//select correct jre file..
	switch (G.getOS()) {
		case 2: //mac
			jrename_ = "jre_mac";
			break;
		default:
			jrename_ = "jre_win";
	}
		// A jredelete directory left from an earlier run is emptied and removed first.
		if (jrefile.exists()) {
			deleteDirectory(jrefile,false);
			jrefile.delete();
		}

	boolean isPrefix, isJre;
	GRow f;
	//make local GRow of matching files.
		for (int fz = 0; fz < list.length; fz++) {
			key.setLength(0);
			// Local candidates are files starting with exc or the platform jre name; any jre file
			// is keyed as jrename_ plus ".zip" so it matches the host entry.
			isPrefix = list[fz].startsWith(PREFIX);
			isJre = list[fz].startsWith(jrename_);
			if (isPrefix || isJre) {
				f = new GRow();
				if (isJre) {
					key.append(jrename_);
					key.append(".zip");
				} else key.append(list[fz]);
				f.setText(0, key.toString());
				File file = new File(list[fz]);
				f.setNumber(1, file.lastModified());
				f.setNumber(2, file.length());
				localFiles.add(f);
			}
		}
		int cnt = localFiles.count();

		getFiles = new GRow();
		times2get_ = new GRow();
		int y = 0;
		boolean found;
		long fTime;
		// The arrays are sized for the host file count, the most entries that can be saved.
		saveTime_ = new long[hf]; saveCount_ = 0;
		saveName_ = new String[hf];
		boolean missing;
		boolean[] b = new boolean[1];
		for (int x = 0; x < hf; x++) { //for each file in host
			f = hostFiles.getRow(x);
			key.setLength(0);
			key.append(f.getText(0));
			// Host jre entries for another platform are skipped.
			if (key.toString().startsWith("jre_") && !key.toString().startsWith(jrename_)) continue;
			for (y = 0; y < cnt;y++) //blind search; could sort alpha
				if (key.toString().equalsIgnoreCase(localFiles.getRow(y).getText(0))) break;
			found =  (y < cnt);
			boolean addFile = false;
			if (found) {
				// The time saved in the "_" sidecar file wins over the file's own modified time;
				// without a sidecar the host time is queued for saving and the sizes are compared
				// instead.
				fTime = loadFileTime(key.toString(),(long)localFiles.getRow(y).getNumber(1), b);  //time of our version
				missing = !b[0];
				if (missing) {
					saveName_[saveCount_] = key.toString();
					saveTime_[saveCount_] = (long)f.getNumber(1);
					saveCount_++;
				}
				if (!missing) {
					// A file is fetched when its saved time is older than the host time.
					addFile = (fTime < (long)f.getNumber(1));
				} else { //no saved time, compare sizes; size 0 means no check
					nowFileSz = f.getNumber(3);
					addFile = !(nowFileSz ==0  || nowFileSz == localFiles.getRow(y).getNumber(2));
				}
			} else {
				//not present locally; a jre entry is skipped when the jre directory is not older
				addFile = !key.toString().startsWith(JRE_DIRECTORY) || !(new File(JRE_DIRECTORY).lastModified() >= f.getNumber(1));
			}

			if (addFile) {
				getFiles.setText(t2z, key.toString());
				times2get_.setNumber(t2z,f.getNumber(1));
				t2z++;
				totalBytes += f.getNumber(2);
			}
		}
		files2get_ = getFiles;
		// Nothing to fetch: the queued sidecar times are written now so the next check compares by
		// time.
		if (getFiles.count() == 0) {
			//save update times on the client side
			for (int k=0; k < saveCount_; k++) {
				saveFileTime(saveName_[k], saveTime_[k]);
			}
			return 0;
		}

		mmclose();
		if (!dir_.canWrite()) {
			errorBox(G.gs_q("CUA"));
			return 2;
		}
		ans_ = "";
		// The user confirms the download; the size is shown in kilobytes.
		messageBox(G.gs_q("LSU"), G.gss("TRT", f(totalBytes/1024)), 531,-1,"copy2.gif");
		if (!getClose().equals(GPanel.YES)) {
			infoBox(G.gs_q("EA1"),G.gs_q("RAA"));
			return 2;
		}
		int rd = getDiskBytes();
 		// Requires 1.4 times the download size free, e.g. 5,000,000 bytes needs 7,000,000 and
 		// fails with 6 MB free. A result of -1 (size unknown) skips the check.
 		if (rd >= 0 && rd*1000000.0 < totalBytes*1.4) {
			errorBox(G.gs_q("IDS"),G.gss("YNB", f((totalBytes*2)/1024)));
			return 2;
		}
  		progress_ = new FeProgress();
		progress_.setStart(System.currentTimeMillis());
		// The progress popup sends event 900 when it completes, which runs applyUpdates on a new
		// thread.
		apop(progress_, "", 900);
		return 3;
	}
	/**
	Downloads and installs the files in files2get_.
	return:
	 1 the host reports nothing to send
	 0 all files were applied (failures are errors)
	**/
	public int applyUpdates() throws Exception {
		// A separate host fetches the listed files with progress reporting; the reply is a buffer
		// holding a file count and then, for each file, its name, its byte length and its bytes.
		WCBufferedStream wbs = null;
		GHost local = G.getNewHost();
		local.setProgress(4096,progress_);
		int rc = local.getCode(files2get_);
		if (rc == 1) {
	  		return 1;
		}
		else if (rc != 0)
			throw new Exception("03"+"Downloading update files failed. Msg="+local.getText());
		else {
			byte[] barray = (byte[]) local.getResult();
			wbs = new WCBufferedStream();
			wbs.setBuffer(barray);
		}
		String name;
		int fcount = 0;
		try {
			// Error messages carry two-digit prefixes (03 to 12) naming the failing step.
			fcount = wbs.unbufferInt();
		} catch (WCBufferException e) {
			throw new Exception("04"+e.getMessage());
		}
		int len = PREFIX.length(), rx = 0;

		// Sidecar times queued by checkForUpdates are written before the downloaded files are
		// handled.
		for (int k=0; k < saveCount_; k++) {
			saveFileTime(saveName_[k], saveTime_[k]);
		}

		for (int x = 0; x < fcount; x++) {
			rx = -1;
			try {
				name = wbs.unbufferString();
				byte[] bytes = wbs.unbuffer(wbs.unbufferInt());
				rx = name.length();
				if (rx  <= len) throw new Exception(new StringBuffer().append("11File (").append(name).append(") name too short.").toString());
				try {
				// The jre archive is unpacked into a fresh jrenew directory; the zip on disk is
				// then reduced to one space byte and its sidecar time records the download.
				if ((jrename_ != null) && name.startsWith(jrename_)) {  //jre zip
					saveFile(name, bytes);
					File jrenew = new File(JRE_NEW);
					if (jrenew.exists()) {
						deleteDirectory(jrenew,true);
						jrenew.delete();
					}
					unzipFile(name, true,true);
					// times2get_ is read by the same index x, so the order of files in the reply
					// must match files2get_.
					saveFile(name, new byte[]{32});
					saveFileTime(name, (long)times2get_.getNumber(x));
					continue;
				}
				// The character after the exc prefix selects the handling, e.g. "exc1lib.zip"
				// gives '1'.
				rx = name.charAt(len);
				double time = 0D;
				if (times2get_ != null) time = times2get_.getNumber(x);
				switch (rx) {
					case 48: //0's are data & files to replace jar
						// Type 0 is saved beside the target with its last three characters
						// replaced by "new", e.g. "exc0app.jar" becomes "exc0app.new".
						saveFile(new StringBuffer().append(name.substring(0, rx = name.length()-3)).append("new").toString(), bytes);
						saveFileTime(name, (long)time);
						break;
					case 49:
						saveFile(name, bytes);
						unzipFile(name, false,false);
						saveFile(name, new byte[]{32});
						saveFileTime(name, (long)time);
						break;
					case 50: //zip unpacked with its directories; without a jre name, into the install or home dir.
						if (jrename_ == null){
							// Without a jre name the archive is saved and unpacked in the install
							// or home directory, and sep_ is set because ensureDirectory needs it.
							name = GUtil.ersInstaller() ? new StringBuffer().append(GUtil.installdir_).append(name).toString() : new StringBuffer().append(GUtil.homedir_).append(name).toString();
							sep_ = System.getProperty("file.separator");
						}
						saveFile(name, bytes);
						if (jrename_ == null) unzipFile(name, true,false, GUtil.ersInstaller() ? GUtil.installdir_ : GUtil.homedir_);
						else unzipFile(name, true,false);
						saveFile(name, new byte[]{32});
						saveFileTime(name, (long)time);
						break;
					default:
						throw new Exception(new StringBuffer().append("12File (").append(name).append(") must start with ").append(PREFIX).append(" followed by 0,1 or 2").toString());
				}

				} catch(IOException e) {
					throw new Exception(new StringBuffer().append("06").append("IOException file=").append(name).append(". Msg=").append(e.getMessage()).toString());
				}
			} catch (WCBufferException e) {
				throw new Exception(new StringBuffer().append("05").append(e.getMessage()).toString());
			}
	    }
		return 0;
	}
	/**
	 * Writes the time as one long to "_" plus the file name; failures are ignored, so a missing
	 * sidecar later falls back to the size comparison.
	 */
	private void saveFileTime(String fn, long time) {
		FileOutputStream fs = null;
		DataOutputStream fo;
		try {
			fs = new FileOutputStream('_'+fn);
			fo = new DataOutputStream(fs);
			fo.writeLong(time);
			fo.flush();
		} catch (Exception e) {
		} finally {
			try {if (fs != null) fs.close();} catch (Exception e) {}
		}
	}
	/**
	 * Returns def and leaves b[0] false when the sidecar cannot be read; b[0] becomes true only
	 * after a long is read.
	 */
	private long loadFileTime(String fn, long def, boolean[] b) {
		long time = def;
		FileInputStream fs=null;
		DataInputStream fo;
		b[0] = false;
		try {
			fs = new FileInputStream('_'+fn);
			fo = new DataInputStream(fs);
			time = fo.readLong();
			b[0] = true;
		} catch (Exception e) {
		} finally {
			try {if (fs != null) fs.close();} catch (Exception e) {}
		}
		return time;
	}
	/**
	 * Writes the whole array to fn, replacing any existing file.
	 */
	private void saveFile(String fn, byte[] barray) throws IOException {
		FileOutputStream fs = new FileOutputStream(fn);
		BufferedOutputStream out = new BufferedOutputStream(fs);
		out.write(barray,0,barray.length);
		out.flush();
		fs.close();
	}
	/**
	 * Unpacks fn relative to the current directory.
	 */
	private void unzipFile(String fn, boolean usedirectory, boolean useJreRename) throws IOException, Exception {
		unzipFile(fn, usedirectory, useJreRename, null);
	}
	/**
	fn - zip file to expand; usedirectory - keep the entry directories, else all one level.
	useJreRename - replace the top directory of each entry with jrenew.
	expdir - explicit target directory prefix; null keeps the entry paths relative.
	**/
	private void unzipFile(String fn, boolean usedirectory, boolean useJreRename, String expdir) throws IOException, Exception {
		ZipInputStream ib=null;
		BufferedInputStream buffs=null;
		FileInputStream fs = null;
		int siz = 0;
		try {
			fs = new FileInputStream(fn);
			buffs = new BufferedInputStream(fs);
			ib = new ZipInputStream(buffs);
		} catch (FileNotFoundException e) {
				throw new Exception(new StringBuffer().append("09").append("Error: file not found (").append(fn).append(") Msg=").append(e.getMessage()).toString());
		}
		ZipEntry entry=null;
		int len2;
		byte[] barray=null;
		FileOutputStream fis=null;
		FilterOutputStream fos=null;
		try {
			while( (entry = ib.getNextEntry()) != null) {
				fn = entry.getName();
				if(useJreRename) {
					// For the jre archive the first path segment is replaced, e.g.
					// "jre/bin/java.exe" becomes "jrenew/bin/java.exe".
					int j = fn.indexOf('/');
					if (j != -1) {
						fn = "jrenew"+fn.substring(j);
					}
				}
				if (usedirectory) {
					// Each entry path must resolve inside the target directory before anything is
					// written; directory-only entries are created and skipped.
					if (expdir != null) fn = expdir+fn;
					if (!isWithin(expdir, fn)) throw new Exception(new StringBuffer().append("09").append("Entry (").append(entry.getName()).append(") is outside the target directory.").toString());
					String s = ensureDirectory(fn);
					if (s.length() != 0) {
						fn = s;
					} else {
						continue; //directory entry only
					}
				} else {
					// Flat mode keeps only the name after the last '/'.
					int j = fn.lastIndexOf('/');
					if (j != -1) fn = fn.substring(j+1);
					if (!isWithin(expdir, fn)) throw new Exception(new StringBuffer().append("09").append("Entry (").append(entry.getName()).append(") is outside the target directory.").toString());
				}
				siz = (int)entry.getCompressedSize();
				int size = (int)entry.getSize();
				fis = new FileOutputStream(fn);
				fos = new BufferedOutputStream(fis);
				// The entry is read fully into memory, reading until its declared size or the end
				// of the entry, and then written out.
				barray = new byte[size];
				int offset = 0;
				while ((size-offset) > 0) {
					if((len2 = ib.read(barray,offset,size-offset)) == -1) break;
					offset += len2;
				}
				fos.write(barray);
				fos.close();
				entry = null;
			}
		} catch(IOException e) {
			throw new Exception(new StringBuffer().append("09").append("IOException file=").append(fn).append(". Msg=").append(e.getMessage()).toString());
		} finally {
			ib.close();
		}

	}
	/**
	Returns true when fn resolves to a path inside base (the current directory when base is null or empty).
	***/
	private static boolean isWithin(String base, String fn) throws IOException {
		// Both paths are made canonical, so ".." parts and links are resolved before the
		// comparison, e.g. base "/a" with "/a/../b" gives "/b", which is outside.
		File b = new File(base == null || base.length() == 0 ? "." : base).getCanonicalFile();
		File f = new File(fn).getCanonicalFile();
		String bp = b.getPath();
		String fp = f.getPath();
		if (fp.equals(bp)) return true;
		// The separator is appended before the prefix test so that "/ab" does not count as inside
		// "/a".
		return fp.startsWith(bp.endsWith(File.separator) ? bp : bp + File.separator);
	}
	/**
	Creates the directories of the entry path; returns the path, or "" when it names only a directory.
	***/
	private String ensureDirectory(String fn) throws Exception {
		File file;
		if(fn.indexOf('/') != -1) {
		    // Delimiters are kept as tokens, e.g. "a/b/c.txt" gives a, /, b, /, c.txt; the last
		    // token is dropped and "a/b/" is created with sep_ as the separator.
		    StringTokenizer st = new StringTokenizer(fn, "/", true);
			StringBuffer fn2 = new StringBuffer(100);
			int cnt = st.countTokens();
			String[] xs = new String[cnt];
			int i = 0;
			while(st.hasMoreTokens()) xs[i++] = st.nextToken();
			// A path ending in '/' is a directory entry: all tokens are used and "" is returned.
			if (xs[cnt-1].equals("/")) fn = ""; //no basename in dir
			else cnt--;
			for (int k = 0; k < cnt; k++) {
				if (xs[k].equals("/")) xs[k] = sep_;
				fn2.append(xs[k]);
			}
  			file = new File(fn2.toString());
			if (!file.exists()) {
				file.mkdirs();
				if(!file.exists()) throw new Exception(new StringBuffer().append("10").append("Directory(").append(fn2.toString()).append(" can not be created.").toString());
			}
		}
		return fn;
	}
	/**
	 * Deletes the contents of aFile recursively but not aFile itself; failed deletes throw only
	 * when delete is true.
	 */
	private boolean deleteDirectory(File aFile, boolean delete) throws Exception {
		String[] files = aFile.list();
		File cFile=null;
		for (int i = 0; i < files.length; i++) {
			cFile = new File(aFile, files[i]);
			if (cFile.isDirectory()) {
				deleteDirectory(cFile, delete);
			}
			// A subdirectory is emptied first so its own delete can succeed.
			if (!cFile.delete() && delete) {
				throw new Exception(new StringBuffer().append("07").append("DeleteFile(").append(files[i]).append(") failed.").toString());
			}
		}
		return true;
	}
	/** Returns free disk megabytes on Windows; -1 elsewhere or when unknown.
	***/
	private static int getDiskBytes() {
		int len = -1;
		try {
			String line;
				// Only OS code 1 is measured; any other OS returns -1 at once.
				if (G.getOS() != 1) return -1;
				line = DISK_SPACE_FILE;
				StringBuffer sb = new StringBuffer();
  				sb.append("wcntdisk.exe ");
				sb.append(System.getProperty("user.dir"));
				sb.append(" ");
				sb.append(DISK_SPACE_FILE);
				File aFile = new File(DISK_SPACE_FILE);
				aFile.delete();
				Runtime r = Runtime.getRuntime();
				// wcntdisk.exe writes the free space for the working directory into SPACE.TMP,
				// which is read and then deleted.
				r.exec(sb.toString()).waitFor();
			try {
				String[] b = GUtil.loadFile2String(line);
				if (b != null && b.length > 0) {
					// The line starts with the megabyte count followed by a space, e.g. "512 ..."
					// gives 512.
					int k= b[0].indexOf(" "); //first word is the megabytes
					if (k > 0) len = (int)GUtil.str2num(b[0].substring(0,k));
				}
			} catch (Exception e) {
			} finally {
					aFile.delete();
			}
		} catch (Exception e) {
			System.out.println(new StringBuffer().append("WCFile Exception=").append(e.getMessage()).toString());
		}
		return len;

	}
	/**
	 * Without a login panel no background check was started, so RERUN is set at once.
	 */
	private void waitPostDone() {
		if (!hasLogPanel_) {
			postDone_ = RERUN;
			return;
		}
		int count = 0;
		// Polls every two seconds up to 31 times, about 62 seconds, before giving up with EXIT.
		while (postDone_ == INCOMPLETE && count <= 30) {
			GUtil.sleep(2000);
			count++;
		}
		if (postDone_ == INCOMPLETE) postDone_ = EXIT;
	}
	/**
	 * Copies settings from the loaded registration variables into the GUtil, GList and GPanel
	 * statics.
	 */
	private void processRegIni() {
		String s = G.vars.getText("SYS@CLOSE");
		if (s.length() > 0) GUtil.CLOSE = s;
		s = G.vars.getText("SYS@REJECT");
		if (s.length() > 0) {
			// SYS@REJECT holds up to three texts split by '~'; missing ones repeat the first, e.g.
			// "Reject" sets all three to Reject.
			String[] ri = GUtil.getTokens(s,'~');
			GUtil.REJTXT = ri[0];
			GUtil.REJC = ri.length > 1 ? ri[1] : ri[0];
			GUtil.REJING = ri.length > 2 ? ri[2] : ri[0];
			GUtil.codes_.put("REJC",GUtil.REJC);
		}
		s = G.vars.getText("SYS@CDEL");
		GUtil.cdel = (s.equals("Y") ? true : false);
		// The timeout is configured in minutes, e.g. 30 gives 1,800,000 ms.
		GUtil.setTimeOut((long)G.vars.getNumber("SYS@TIMEOUT")*60000L); //60000 is minute

		s = G.vars.getText("SYS@LISTCOLOR");
		if (s.length() > 0 && classic_) {
			try {
				// Each colour is "r^g^b", e.g. "255^255^255~230^230^230"; an entry without three
				// parts stays null in the array.
				String[] colors = GUtil.getTokens(s, '~');
				Color[] c = new Color[colors.length];
				for (int i = 0; i < colors.length; i++) {
					String[] rgb = GUtil.getTokens(colors[i], '^');
					if (rgb.length == 3)
						c[i] = new Color(Integer.parseInt(rgb[0]),Integer.parseInt(rgb[1]), Integer.parseInt(rgb[2]));
				}
				GList.setBackgroundAll(c);
			} catch (Exception e) {}
		} else if (!classic_) {
				// The non-classic look uses fixed alternating row colours.
				Color[] c = new Color[2];
				c[0] = G.COLOR_PANEL_BACKGROUND;  //even alt color
				c[1] = new Color(238,238,220);
				GList.setBackgroundAll(c);
		}

		s = G.vars.getText("SYS@FILTER");
		if (s.length() > 0) {
			G.filter_ = (GFilterInt)G.loadObject(s);
		}
		GPanel.setVars();
	}
	/**
	 * With no login panel or with ibmss_, the stored credentials are returned instead of the field
	 * contents.
	 */
	public String getUserID() { return (ibmss_ || !hasLogPanel_ ? user_ : fUserID.getText()); }
	public String getPassword() { return (ibmss_ || !hasLogPanel_ ? pass_ : fPass.getText()); }
	public static String getSession() { return sess_; }
	public int getCompID() { return comp_; }
	/**
	 * The vector is created on first use.
	 */
	private void addThread(Thread t) {
		if (threads_ == null) threads_ = new GVector(20);
		threads_.addElement(t);
	}
	/**
	 * Walks from the newest thread back and stops every recorded thread still alive except the
	 * caller.
	 */
	private void stopThreads() {
		if (threads_ == null) return;
		Thread t, tc;
		tc = Thread.currentThread();
		for (int i = threads_.size()-1; i >= 0; i--) {
			t = (Thread)threads_.elementAt(i);
			if (t.isAlive() && t != tc) {
				t.stop();
			}
		}
	}
	/**
	 * Derives a package qualifier from this class name, e.g. "pkg.exc.fe.FeLogon" gives "pkg.",
	 * and passes it to G and WCBufferedStream; a name starting with exc. sets none.
	 */
	private void chkSwizzle() {
		String mystr = this.getClass().getName();
		int ex = mystr.indexOf(".exc.");
		int exs = mystr.indexOf(".exs.");
		int use = -1;
		if (ex > 0) {
			use = ex;
		} else if (exs > 0) {
			use = exs;
		}
		if (use != -1) {
			String q = mystr.substring(0, use+1);
			G.setQualifier(q);
			WCBufferedStream.setQualifier(q);
		}
	}
	public void setUserID(String us) {
		try {
			fUserID.setText(us);
		} catch (Exception e) {}
	}
	public static boolean isSS() { return ss_; }
	public void setFiles2Get(GRow r) { files2get_ = r; }

	/**
	 * Reads the local language file and returns the table names with their field 1 values as two
	 * arrays for the host, or null when the file is absent; langCode_ is set from the NLS form
	 * row.
	 */
	protected GRow checkLangTablesForUpdates() {
		String prod = G.getProduct();
		String cmty = "_";
		if (prod.length() > 0) cmty = new StringBuffer().append(cmty).append(prod).append("_").toString();
		langPro_ = GRow.loadFile(G.LANGPRO);
		langCode_ = null;
		int langs;
		GRow langUpdate=null;
		if (langPro_ != null) {
			langs = langPro_.count();
			// The arrays hold one fewer than the rows, so the file is expected to contain exactly
			// one LANG row.
			String[][] s = new String[2][langs-1];
			GRow r;
			int i2=0;
			String name;
			for (int i=0; i < langs; i++) {
				r = langPro_.getRow(i);
				name = r.getName();
				if (name.equals("LANG")) {
					continue;
				}
				s[0][i2] = name;
				// The language code is the text after the product marker, e.g. with product P a
				// name ending in "_P_fr" gives fr.
				if (name.startsWith(G.NLSFORM)) langCode_ = name.substring(name.indexOf(cmty)+cmty.length());
				s[1][i2] = r.getText(1);
				i2++;
			}
			langUpdate = new GRow(2);
			langUpdate.setArray(0,s[0]);
			langUpdate.setArray(1,s[1]);
		}

		return langUpdate;
	}
	/**
	 * Rows with an empty first array are deleted from the language data, the others replace or add
	 * rows by name; the tables are applied only when the host returned at least one row.
	 */
	protected void updateLangTables(GRow langT) {
		int cnt = langT.count();
		GRow r;
		String nme;
		GRow lPro = langT;
		for (int i =0; i < cnt; i++) {
			r = lPro.getRow(i);
			nme = r.getName();
			if (r.getArray(0).length == 0) {
				langPro_.delete(langPro_.findByName(nme));
			}else {
				langPro_.setRow(nme, r);
			}
		}
		if (cnt > 0) G.setLangEx(langPro_, langCode_);
	}
	/**
	 * Opens a connection to the configured host URL and stores its ERS-Session header as the
	 * session id; returns null on success or the error text for init to abort with.
	 */
	private String performAuthentication() {
		String errmsg = null;
		try {
		// Create a URLConnection object for the URL
		String site = G.vars.getText("SYS@WURL")+G.vars.getText("SYS@WCGI");
			URL ur_= new URL(site);
			URLConnection conn = ur_.openConnection();
		String sessionID = conn.getHeaderField("ERS-Session");
		if (sessionID != null) {
			G.vars.setVar("SYS@SESSIONID", sessionID);
		}

		} catch (Exception e) {
			errmsg = "Error="+e.getMessage();
		}
		return errmsg;
	}

}
