/*
 * Builds and checks a personal-profile entry panel: a section header, a user-ID field,
 * last/first/middle name, email, an optional protected UID and a language combo, each entry bound
 * to a column of one shared data row taken from FeProfile. onStart lays the controls out top to
 * bottom, and onOpen presets the cursor and protection. onClose validates the user ID, the names
 * and the email before it lets the panel close, and onChange reacts to email keystrokes and
 * language picks. The row and the combo are static, so every instance shares them; setProfile and
 * clearProfile reload or empty that row.
 */
package exc.fe;

import exc.com.GRow;
import exc.com.GUtil;
import exc.com.GVector;
import exc.gx.G;
import exc.gx.GCombo;
import exc.gx.GEntry;
import exc.gx.GPanel;
import exc.gx.GText;
import exc.gx.GXItem;

import java.awt.Color;

public class FeProfileS  extends GPanel {

	/**
	 * Static, so the accessor getLangControl can return it without an instance; whichever panel
	 * ran onStart last owns it.
	 */
	private static GCombo fLang 	= null;
	private GEntry fEmail 			= null;
	private GEntry fUserID 			= null;
	private GEntry fEmpFirst 		= null;
	public  GEntry fUID 			= null;
	private GEntry fEmpMiddle 		= null;
	private GEntry fEmpLast 		= null;
	/**
	 * Static row shared by all instances; each entry is bound to one column through defineText(n),
	 * and column 17 holds the language ID.
	 */
	private static GRow grBase		= null;
	private GRow grSave				= null;
	
	/**
	 * CYLINE is the height of one field; YDELTA steps one pixel further, so stacked entries leave
	 * a one-pixel gap.
	 */
	private final static int CYLINE = 18;
	private final static int YDELTA = 19;
	/**
	 * Mode flags are read from FeProfile once, when the panel is constructed, not each time it
	 * opens.
	 */
	private boolean fProfDe_		= FeProfile.isMode(5);
	private boolean fOnline_		= FeProfile.fOnline_;
    private String[] hosts_ 		= null;
	private boolean fAdmin_ 		= FeProfile.isMode(2);
	private boolean fDe_			= FeProfile.isMode(4);
	/**
	 * Set in onStart to the upper-cased ID of the language matching column 17, or to "" when none
	 * matches.
	 */
	private String id_				= null;
	private String idSave_			= null;
	// characters not allowed in an email address
	private final static char[] INVALID_EMAIL     	= new char[]{' ', '(', ')', '<', '>', ',', ';', ':', '\\', '[', ']', '"'};
	// display names of the characters in INVALID_EMAIL
	private final static String[] INVALID_EMAILT  	= new String[]{"blank", "(", ")", "<", ">", ",", ";", ":", "\\", "[", "]", "\""};
	
	public void onStart() {
		
		if (!fOnline_)
			setProtect(true);
		grBase = FeProfile.getData();	
		// y grows as each control is added, so moving one block shifts everything below it.
		int y = 0;
		int x = 15;
		String smode = G.gs_("UI1");
		if (!fProfDe_)
			if (FeProfile.isRegFill())
				smode = "1. " + smode;
			else
				smode = "1. " + G.gs_("CYU");
		GText txt = new GText(smode);
		txt.setFont(FeProfile.FONT2);
		if (G.isUI(G.UI_CLASSIC)) {
			txt.setBackground(FeProfile.COLOR1);
			txt.setBorder(Color.gray);
		}
		else {
			setBackground(FeProfile.COLOR2);
			txt.setBorder(FeProfile.COLOR1);
			txt.setBackground(G.COLOR_DISABLED_BACK);
		}
		add(x, y, cx - 30, CYLINE + 2, txt);

		y += CYLINE+6;
		x = FeProfile.XFIELD;
		fUserID = new GEntry(grBase.defineText(3));
		if (fProfDe_ || fAdmin_ || FeLogon.isSS())
			fUserID.setProtect(true);
		// The fill-control character overrides the protection set just above: 'A' protects, 'B'
		// unprotects, 'C' unprotects and empties the field, and any other character leaves it as
		// is.
		if (FeProfile.isMode(8) && FeProfile.isAutoFill()) {
			switch (FeProfile.getFillCtl()) {
			case 'A':
				fUserID.setProtect(true);
				break;
			case 'B':
				fUserID.setProtect(false);
				break;
			case 'C':
				fUserID.setProtect(false);
				fUserID.clear();
				break;
			}
		}
		fUserID.setMaxLength(16);
		fUserID.setLabelc(FeLogon.ulab_);
		add(x, y, 150, CYLINE, fUserID);
		if (!fProfDe_) {
			y += CYLINE;
			txt = new GText(G.vars.getText("SYS@IDEX"));
			txt.setFont(FeProfile.FONT3);
			add(x, y, txt);
		}
		
		y += CYLINE+2;
		x = 15;
		smode = G.gs_("PAI");
		if (!fProfDe_)
			smode = "2. " + smode;		
		txt = new GText(smode);
		txt.setFont(FeProfile.FONT2);
		if (G.isUI(G.UI_CLASSIC)) {
			txt.setBorder(Color.gray);
			txt.setBackground(FeProfile.COLOR1);
		}
		else {
			txt.setBorder(FeProfile.COLOR1);
			txt.setBackground(G.COLOR_DISABLED_BACK);
		}
		add(x, y, cx - 30, CYLINE + 2, txt);

		x = FeProfile.XFIELD;
		y += CYLINE+6;
		
		fEmpLast = new GEntry(grBase.defineText(6));
		fEmpLast.setMaxLength(30);
		fEmpLast.setLabelc(G.gs_("LNM"));
		add(x, y, 150, CYLINE, fEmpLast);

		y += YDELTA;
		fEmpFirst = new GEntry(grBase.defineText(4));
		fEmpFirst.setMaxLength(30);
		fEmpFirst.setLabelc(G.gs_("FNM"));
		add(x, y, 150, CYLINE, fEmpFirst);

		y += YDELTA;
		fEmpMiddle = new GEntry(grBase.defineText(5));
		fEmpMiddle.setMaxLength(1);
		fEmpMiddle.setLabelc(G.gs_("MI1"));
		add(x, y, 30, CYLINE, fEmpMiddle);

		y += YDELTA;
		fEmail = new GEntry(grBase.defineText(0));
		// Message 200 on each keystroke lets onChange complete the host part while the user types.
		fEmail.setKeyMessage(200);		// force key entry message
		fEmail.setMaxLength(60);
		fEmail.setLabelc(G.gs_("EMA"));
		if (fDe_)
			fEmail.setProtect(false);
		add(x, y, 150, CYLINE, fEmail);
		if (!fProfDe_) {
			y += CYLINE;
			txt = new GText(G.vars.getText("SYS@MAILEX"));
			txt.setFont(FeProfile.FONT3);
			add(x, y, txt);
		}
		else {
			if (fAdmin_) {
				y += CYLINE;
				fUID = new GEntry(grBase.defineText(14));
				fUID.setLabelc(G.gs_("UI2"));
				fUID.setProtect(true);
				add(x, y, 150, CYLINE, fUID);
			}
		}
		GUtil.loadLanguages();
		GVector languages = GUtil.getLanguages();
		int count = languages.size();
		// The combo is always created so that setProfile and clearProfile can use fLang, but it is
		// only placed on the panel when there is more than one language.
		fLang = new GCombo(); 
		if (count > 1) {		
			y += YDELTA;
			GCombo ch = fLang;
			ch.setLabelc(G.gs_("LAN"));
			ch.setEntry(false);
			ch.setMessage(310);		
			add(x, y, 150, CYLINE, ch);
			// Language entries have the form "ID~Name", and both sides are upper-cased, so
			// "de~Deutsch" with column 17 "De" selects "Deutsch" and sets id_ to "DE".
			String def = "", defid = grBase.getText(17).toUpperCase();
			idSave_ = id_ = "";
			for (int i = 0; i < count; i++) {
				String language =  (String)languages.elementAt(i);
				String[] tokens = GUtil.getTokens(language, '~');
				tokens[0] = tokens[0].toUpperCase();
				if (tokens[0].equals(defid)) {
					def = tokens[1];
					idSave_ = id_ = tokens[0];
				}
				ch.add(tokens[1], tokens[0]);
			}
			ch.setText(def);
		}
		
		// look for pre-defined host array
		hosts_ = G.vars.getArray("SYS@MAILHOST");
	}

	public boolean onOpen() {
		
		// With FeLogon.isSS(), outside admin and fProfDe_ modes, the user ID is prefilled from the
		// logged-on user.
		if (FeLogon.isSS()  && !fAdmin_ && !fProfDe_) {
			fUserID.setText(FeLogon.user_);
		}
		setCursor(fProfDe_ ? fEmpLast :  fUserID);
		FeProfile.protectItems(getItems(), true);
		return(true);
	}


	/**
	 * Returning true lets the panel close; false keeps it open with an error shown on the
	 * offending field.
	 */
	public boolean onClose(Object action) {

		if (GPanel.getText(action).equals(GPanel.CANCEL))
			return(true); // return TRUE always for cancel
		if (isProtected()) // protected means personal profile can't be changed
			return(true);
		// User-ID rules apply only outside fProfDe_ mode; the letters-or-digits rule is skipped
		// under isSS or when the field is protected.
		if (!fProfDe_) {
			String uid = fUserID.getText();
			if (GUtil.isBlank(uid)) {
				error(fUserID, REQUIRED);
				return(false);
			}
			if (GUtil.containsBlank(uid)) {
				error(fUserID, G.gs_("EMN"));
				return(false);
			}
			if (!(FeLogon.isSS() || fUserID.isProtected())) {
				if (!GUtil.isLettersOrDigits(uid)) {
					error(fUserID, G.gs_("ECO"));
					return(false);
				}
			}			
		}
		// Only the first failing check is reported, and each error branch falls through to the
		// final return(false); in fDe_ mode the email is not checked once both names are present.
		if (fEmpLast.isBlank()) {
			error(fEmpLast, REQUIRED);
		}
		else if (fEmpFirst.isBlank()) {
			error(fEmpFirst, REQUIRED);
		}
		else if (fDe_)
			return(true);
		else if (fEmail.isBlank()) {
			error(fEmail, REQUIRED);
		}
		else {
			String email = fEmail.getText();
			int ii = isEmailValid(email);
			if (ii == -1) {
				int index = email.indexOf('@');
				int dot = email.indexOf('.');
				// The number of configured hosts decides the check: none requires an '@', one
				// completes the address, and several require a matching host.
				switch (hosts_.length) {
				case 0: // don't know anything - just check for simple formatting
					if (index == -1) {
						error(fEmail, G.gs_("EAI"));
						return(false);
					}
					break;
				case 1: // have one possibility - use it if not given
					// With the single host H, "jsmith" becomes "jsmith@H".
					if (index == -1)
						fEmail.setText(email + '@' + hosts_[0]);
					break;
				default: // many choices
					String mailu = email.toUpperCase();
					String mailn = email;
					if (index != -1)
						mailn = email.substring(0, index);
					int max = hosts_.length;
					int i;
					for (i = 0; i < max; i++) {
						String ui = hosts_[i].toUpperCase();
						// The ".host" match accepts subdomains, but not when the first '.' comes
						// straight after the '@' (or is at position 0 when there is no '@').
						if (mailu.endsWith("@" + ui) || (mailu.endsWith("." + ui) && (dot != index+1)))
							break;
					}
					// For name "js" and hosts A, B, C the list reads "js@A, js@B <OR1> js@C":
					// commas between items, the OR1 text before the last one.
					if (i == max) { // nothing found - need a list to chose from
						StringBuffer sb = new StringBuffer(100);
						for (i = 0; i < max; i++) {
							sb.append(mailn).append('@').append(hosts_[i]);
							if (i != max-1) 
								if (i != max-2)
									sb.append(", ");
								else	
									sb.append(' ').append(G.gs_("OR1")).append(' ');
						}
						error(fEmail, G.gss_("EAM", sb.toString()));
						return(false);
					}
					else  // use one found
						break;						
				}
				// Reached for every accepted address, including one just completed with the single
				// host.
				return(true);
			}
			else  // display invalid email char in message
				error(fEmail, "Invalid email address. It contains a " + INVALID_EMAILT[ii]);
		}
		return(false);
	}	

	public boolean onChange(int msg, Object object1, Object object2, Object object3) {
		
		String sVal = GPanel.getText(object1);
		switch (msg) {
		case 200:
			// Each keystroke after the '@' replaces whatever follows it with the one host unless
			// it already matches case-insensitively; the selection is put back so the caret stays
			// where it was.
			if (hosts_.length == 1) { // only one possible email end
				int index = sVal.indexOf('@');
				int icp0 = fEmail.getSelectionStart();
				int icp1 = fEmail.getSelectionEnd();
				if (index == -1)
					break;
				String s = sVal.substring(index+1); // what user gave
				if (s.toUpperCase().equals(hosts_[0].toUpperCase()))
					break;
				fEmail.setText(sVal.substring(0, index+1) + hosts_[0]);
				fEmail.setSelection(icp0, icp1);
			}
			break;
		case 310:
			// Message 310 comes from the language combo; its third object is written to column 17
			// of the row.
			if (object3 != null)		
				grBase.setText(17, (String)object3);
			break;
		}
		return(true);
	}

	/**
	 * Clear the profile data and set the user ID
	 * @param uid user ID to set
	 */	
	public void setUserID(String uid)
	{
		// Clearing the shared row first means every bound field is emptied before the new user ID
		// is written.
		grBase.clear();
		fUserID.setText(uid);
		setCursor(fEmpLast);
	}
	public void setUserIDProtect(boolean prot)
	{
		fUserID.setProtect(prot);
	}
	/**
	 * Display the profile loaded from the USER data row
	 */
	public void setProfile() {
		String lang = " ";
		grBase.clear();
		// Looks up the language name as onStart does, but compares against column 17 without
		// upper-casing it; with no match the combo shows " ".
		grBase.load(G.data.getRow("USER"));
		String defid = grBase.getText(17);
		GVector languages = GUtil.getLanguages();
		int count = languages.size();
		for (int i = 0; i < count; i++) {
			String language =  (String)languages.elementAt(i);
			String[] tokens = GUtil.getTokens(language, '~');
			tokens[0] = tokens[0].toUpperCase();
			if (tokens[0].equals(defid))
				lang = tokens[1];
		}
		fLang.setText(lang);
		setCursor(fEmpLast);		
	}
	public void clearProfile() {
		// Empties the shared row, then sets the combo to the blank " " that setProfile also uses
		// when no language matches.
		grBase.clear();
		fLang.setText(" ");
	}
	
	/**
	 * Return the entered user ID
	 */
	public String getUserID() {
		return (fUserID.getText());

	}
	public static GXItem getLangControl() {
		return (fLang);
	}
	public GXItem getUserIDControl() {
		return(fUserID);

	}	
	/**
	 * Check an email address for invalid characters
	 * @param emailaddr
	 * @return index into INVALID_EMAIL of the first invalid character found, or -1 if none
	 */
	private int isEmailValid(String emailaddr) 
	{
		int found = -1;
		int k;
		// The lowest index in INVALID_EMAIL wins, not the earliest position in the text: "a;b c"
		// reports the blank (index 0) rather than ';'.
		for (k=0; k<INVALID_EMAIL.length; k++) {
			if (emailaddr.indexOf(INVALID_EMAIL[k]) != -1) {
				found = k;
				break;
			}
		}
		return (found);
	}
}
