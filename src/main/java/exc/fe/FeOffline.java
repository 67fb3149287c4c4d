/*
 * Offers offline use of the application: opening the offline page in a "bkmk" window, downloading
 * the help archive, and copying the page location to the system clipboard. The constructor reads
 * settings to set the help and offline flags, builds the location and sizes the panel. onStart
 * lays out the items, onOpen sets the checkbox defaults, and onChange handles button messages. OK
 * either starts the help download (709), which then posts 711 if the bookmark box is ticked, or
 * posts 711 directly.
 */
package exc.fe;

import com.ms.security.PermissionID;
import com.ms.security.PolicyEngine;

import exc.com.GRow;
import exc.com.GUtil;
import exc.gx.G;
import exc.gx.GButton;
import exc.gx.GCheckbox;
import exc.gx.GMessage;
import exc.gx.GPanel;
import exc.gx.GPicture;
import exc.gx.GText;
import exc.gx.GXItem;

import java.awt.Font;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.net.URL;

import netscape.security.PrivilegeManager;

/**
 * 
 * Panel offering offline use: creating a bookmark to the offline page,
 * downloading the help files and copying the offline page location.
 * 
 * 
 */

public class FeOffline extends GPanel
	{
	private static final Font DEFAULT_FONT=G.getFont("Helvetica", Font.PLAIN, 13);
	private GCheckbox chk1_;
	private GCheckbox chk2_;
	
	String sa_ = G.gs("BAS1");
	
	/*
	 * GMessage objects
	 */
	GMessage
		gm_ = null,
		gm2_ = null;
	
	GButton fDone = null;
	boolean help, offline;
	
	GButton fCopy = null;	

	String olp = null;

	private static Clipboard clipboard_ = null;

	String locTxt="", loc = "";


	public FeOffline()
		{
		super(false);
		
		// An empty SYS@OFFLINEPAGE falls back to exc.html.
		olp = G.vars.getText("SYS@OFFLINEPAGE"); 
		if (olp.length()==0)
			olp = "exc.html";
			
		help=G.vars.getText("OFFLINE").startsWith("Y");
		// Installer sessions use installdir_, others homedir_; createBookmark builds its URL the
		// same way.
		loc = (GUtil.ersInstaller() ? GUtil.installdir_ : GUtil.homedir_) + olp;
		
		locTxt = G.gss("OFFTXT", loc);
		// offline stays false unless OFFTXT yields non-empty text, which also controls the Copy
		// button and the location lines.
		if (locTxt != null && locTxt.length() > 0)
			offline=true;

		// The offline text adds 60 pixels, e.g. help outside Java Web Start with offline text
		// gives 225 + 60 = 285.
		int inc = (offline ? 60 : 0);
		
		if (GUtil.isJavaWebStart())
			setSize(700, 175 + inc);
		else
			setSize(700, (help ? 225 + inc : 175 + inc));	

		// Permission failures only print a line; construction continues.
		try {

			if(GUtil.ie) {

					PolicyEngine.assertPermission(PermissionID.SYSTEM);

			} else if(GUtil.ns) {

				PrivilegeManager.enablePrivilege("UniversalSystemClipboardAccess");

			}

		} catch (Throwable e) {

			System.out.println("failed");

		}

		try {

        	// If this throws, clipboard_ keeps its previous static value.
        	clipboard_ = Toolkit.getDefaultToolkit().getSystemClipboard();

		} catch(Exception e) {

		}
			
		}

	/**
	 * starting handler
	 */

	public void onStart()
		{
		gm_ = new GMessage(G.gs("BAS2"), 4096);
		gm2_ = new GMessage(G.gs("BAS3"), 1032);
		int appY = 10, appX = 10;

		add(appX, appY,	new GPicture("info2.gif"));

		int left = 60;
		int htTxt = GUtil.getFontMetrics(DEFAULT_FONT).getHeight();
		
		// Each '|'-separated token of sa_ becomes its own text line, one font height below the
		// last.
		String as[] = GUtil.getTokens(sa_, '|');
		for (int j = 0; j < as.length; j++)
			{
			GXItem fr = new GText(as[j]);
			fr.setFont(DEFAULT_FONT);
			add(left, appY, fr);
			appY += htTxt;
			}
		appY += htTxt;
		
		if (help && !GUtil.isJavaWebStart())
			{
			add(left, appY, new GText(G.gs("BAS10")));
			appY += htTxt;
			}

		chk1_ = new GCheckbox();
		chk1_.setLabel(G.gs("BAS4"));
		chk1_.setFont(DEFAULT_FONT);

		// chk1_ always exists so onOpen and onChange can read it, but it is shown only outside
		// Java Web Start.
		if (!GUtil.isJavaWebStart())
			{
			add(left, appY, chk1_);
			appY += (htTxt + 5);
			}
	
		chk2_ = new GCheckbox();
		chk2_.setLabel(G.gs("BAS5"));
		chk2_.setFont(DEFAULT_FONT);
	
		if (help)
			{
			add(left, appY, chk2_);
			appY += htTxt;
			}

		// Location lines are added only when offline, each one moved down a line before it is
		// placed.
		String as1[]=GUtil.getTokens(locTxt, '|');
		for (int k = 0; k < as1.length; k++)
			{
			GXItem fr = new GText(as1[k]);
			fr.setFont(DEFAULT_FONT);
			if (offline)
				{
				appY += htTxt;
				add(left, appY, fr);
				}
			}

		GButton fOk = new GButton("OK");
		// OK shifts left when offline so the extra Copy button fits in the row.
		add((offline ? 405 : 475), appY + 50, 65, 22, fOk);
		fOk.setMessage(100);

		fCopy = new GButton();
		fCopy.setText(G.gs("CPYLNK"));
		fCopy.setMessage(601);
		if (offline)
			add(fOk.right() + 10, appY + 50, 65, 22, fCopy);
	
		fDone = new GButton(CLOSE);
		add((offline ? fCopy.right() : fOk.right()) + 10, appY + 50, 65, 22, fDone);
		fDone.setMessage(200);
		// Close stays disabled until OK is pressed (message 100).
		fDone.setEnabled(false);
	
		GButton fCancel = new GButton("Cancel");
		add(fDone.right() + 10, appY + 50, 65, 22, fCancel);
		fCancel.setMessage(200);
		}

	public boolean onOpen()
		{
		chk1_.setText("X");
		// The help box is ticked only when online; offline it is protected.
		if (!GUtil.getOnline())
			chk2_.setProtect(true);	
		else
			{
			chk2_.setProtect(false);
			chk2_.setText("X");
			}
		
		if (!help)
			chk2_.clear();

		if (GUtil.isJavaWebStart())
			chk1_.clear();

		return true;
		}
	
	/**
	 * MAIN MESSAGE HANDLER. this gets called automatically when a button is
	 * pressed. the integer passed in, indicates which button was pressed.
	 * 
	 */
	
	public boolean onChange(int msg, Object data1, Object data2, Object data3) {
	
		switch (msg)
			{
			case 100:
				fDone.setEnabled(true);
				// The help download takes priority; with both boxes ticked, the bookmark is posted
				// from 709 after the download.
				if (chk2_.getText().equals("X"))
					apop(gm_, G.gs("BAS7"), 709);
				else if (chk1_.getText().equals("X"))
					{
					postMessage(711);
					GUtil.sleep(1500L);
					}
				else close();
				break;
			case 200:
				close();
				break;
			case 709 :
				{
				try
					{
					// Queues exc2hlp.zip on the logon panel and applies it; any exception shows an
					// error box.
					FeLogon fe = (FeLogon)G.getObject("exc.fe.FeLogon");
					GRow gr = new GRow();
					gr.addText("exc2hlp.zip");
					fe.setFiles2Get(gr);    
					fe.applyUpdates();
					gm_.close();
					pop(gm2_, G.gs("BAS6"));
					if (chk1_.getText().equals("X"))
						postMessage(711);
					}
				catch (Exception ex)
					{
					errorBox(ex.getMessage());
					return true;
					}
				break;
				}
			case 711 :
				{
				createBookmark();
				break;
				}
			case 601:
				{
				try {

					try {

						if(GUtil.ie) {

							PolicyEngine.assertPermission(PermissionID.SYSTEM);

						} else if(GUtil.ns) {

							PrivilegeManager.enablePrivilege("UniversalSystemClipboardAccess");

						}

					} catch(Throwable e) {

						// If the permission call throws, this break leaves the switch without
						// copying.
						break;

					}

					// Copies loc, the offline page location, as plain text; failures are ignored.
					clipboard_.setContents(new StringSelection(loc), null);

				} catch(Exception e) {

				}
				}
			default:
				break;
			}
		return true;
	}

	public void createBookmark()
	{

		try {
			if(GUtil.ie) {

				PolicyEngine.assertPermission(PermissionID.NETIO);

				} else if(GUtil.ns) {

					PrivilegeManager.enablePrivilege("UniversalConnect");

			}
		} catch(Throwable e) {
		
			System.out.println("Permission denied");

		}

		try
			{
			// Opens the offline page in the window named "bkmk"; failures are only printed.
			if (GUtil.ersInstaller())
				GUtil.getAppletContext().showDocument(new URL("file:\\\\"+GUtil.installdir_+olp), "bkmk");
			else
				GUtil.getAppletContext().showDocument(new URL("file:\\\\"+GUtil.homedir_+olp), "bkmk");
			}
		catch(Exception e)
			{
			
			System.out.println((GUtil.ersInstaller() ? GUtil.installdir_ : GUtil.homedir_)+"dummy.html"+e.getMessage());
			
			}
		}

	}
