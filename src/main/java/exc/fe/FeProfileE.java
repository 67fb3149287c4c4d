package exc.fe;

import exc.client.GHost;
import exc.com.GRow;
import exc.com.GUtil;
import exc.gx.G;
import exc.gx.GButton;
import exc.gx.GButtonGroup;
import exc.gx.GEntry;
import exc.gx.GMessage;
import exc.gx.GPanel;
import exc.gx.GText;
import exc.tea.TeaProfile;

import java.awt.Color;

/**
  FeProfileE is the "find approver" form. This panel is 
  visible when the user requests to set/change the approver in the profile
  we do a lookup of the approvers -- i.e. all users who
  have GROUP listed as APPR -- and display the hits in
  the FeApp window. If one is selected we set the approver
  to this in the profile. The same window is used for choosing
  an alternate approver.
*/
public class FeProfileE extends GPanel
{
	private GButton altfLookUp = null;
	private GEntry altfAppLast = null;
	private GText altappText_ = null;
	private String altlastSave_ = null;
	private String altidSave_ = null;
  private String altlastLast_ = "";
	private String altlast_;

	private GButton fOk = null;
	private GButton fLookUp = null;
	private GEntry fAppLast = null;
	private FeApp appPan_ = null;
	private GText appText_ = null;
	private GButtonGroup butGrp_ = null;
	private GMessage apop_ = null;
	private GText fStep4 = null;
	private GText fStep4Inst = null;
  private String lastLast_ = "";
  private boolean search_ = false;
	private String last_;
  private GHost host = G.getHost();
	private static GRow grBase = null;
	private final static int CYLINE = 18;
	private final static int YDELTA = 19;
	private boolean fProfile_ = FeProfile.isMode(1) || FeProfile.isMode(4);
	private boolean fOnline_ = FeProfile.fOnline_;
	private boolean fAdmin_ = FeProfile.isMode(2);
	private String lastSave_ = null;
	private String idSave_ = null;
	private boolean fAns_ = false;
	private GRow allforms_ = null;
	private boolean hasAltApp = false;

	/**
	  Builds the approver fields, the optional alternate approver
	  fields and the request button, stepping the y position down
	  field by field.
	*/
	public void onStart()
	{
		int num = 3;
		apop_ = FeProfile.apop_;

		// An offline panel is protected unless FeLogon.isSS() holds. In that case fLookUp and
		// altfLookUp are never created, and every later use checks them for null.
		if (!fOnline_ && !FeLogon.isSS()) setProtect(true);
		grBase = FeProfile.getData();
		allforms_ = FeProfile.getPart(grBase,1);
		int xOffset = 15;
		int yOffset = 0;

		String s = (fAdmin_ ) ? G.gs_("SAP") : G.gs_("SYA");
		// Step numbers start at 3 and go up only in the non-profile or admin layouts. With the
		// alternate block present the steps read 3, 4 and 5.
		if (!fProfile_ || fAdmin_) s = (num++) + ". " + s;
		GText txt = new GText(s);
		txt.setFont(FeProfile.FONT2);

		if (G.isUI(G.UI_CLASSIC))
		{
			txt.setBackground(FeProfile.COLOR1);
			txt.setBorder(Color.gray);
		}
		else
		{
			setBackground(FeProfile.COLOR2);
			txt.setBorder(FeProfile.COLOR1);
			txt.setBackground(G.COLOR_DISABLED_BACK);
		}
		add(xOffset,yOffset,cx - 30 , 20, txt);

		appText_ = new GText();
		appText_.setFont(FeProfile.FONT3);
		appText_.setJustify(3);
		add(xOffset + 180,yOffset + 2,165, 16, appText_);

		xOffset = FeProfile.XFIELD;
		yOffset += YDELTA;
		yOffset += YDELTA;

		fAppLast = new GEntry(grBase.defineText(10));
		fAppLast.setMaxLength(30);
		fAppLast.setKeyMessage(700);
		fAppLast.setLabelc(G.gs_("ALN"));
		add(xOffset,yOffset,100,CYLINE,fAppLast);
		xOffset = fAppLast.right() + 10;

		if (fOnline_ && !isProtected())
		{
			fLookUp = new GButton(G.gs_("LUP"));
			fLookUp.setMessage(500);
			add(xOffset,yOffset,100,GPanel.CYBUTTON,fLookUp);

			yOffset += YDELTA; 
			add(fAppLast.left(),yOffset,new GText(G.gs_("ELN")));
		}

		// The classic UI leaves 25 pixels below the entry and the other UI leaves 45, so the next
		// block starts clear of the lookup hint line.
		yOffset = fAppLast.bottom() + ((G.isUI(G.UI_CLASSIC)) ? 25 : 45);

		hasAltApp = false;

		// The alternate approver fields are built only for approvers and only when SYS@ALTAPP is
		// exactly "Y". hasAltApp records this so later code does not touch altfAppLast while it is null.
		if (TeaProfile.isApprover() && G.vars.getText("SYS@ALTAPP").equals("Y"))
		{
			hasAltApp = true;

			xOffset = 15;

			if (G.isUI(G.UI_CLASSIC))
			{
				txt = new GText("");
				txt.setFont(FeProfile.FONT2);
				txt.setBorder(Color.gray);
				txt.setBackground(FeProfile.COLOR1);
				add(xOffset, yOffset,cx - 30 , 40, txt);
			}
	
			s = G.gs("BP02");
			if (!fProfile_ || fAdmin_) s = (num++) + ". " + s;
			txt = new GText(s);
			txt.setFont(((G.isUI(G.UI_CLASSIC)) ? FeProfile.FONT2 : G.INST_FONT_BOLD));
			add(xOffset, yOffset, cx - 30 , 20, txt);
	
			yOffset += ((G.isUI(G.UI_CLASSIC)) ? 20 : 14);

			s = G.gs("BP03");
			txt = new GText(s);
			txt.setFont(((G.isUI(G.UI_CLASSIC)) ? FeProfile.FONT2 : G.INST_FONT_BOLD));
			add(xOffset, yOffset, cx - 30 , 20, txt);
	
			xOffset = FeProfile.XFIELD;
			yOffset += ((G.isUI(G.UI_CLASSIC)) ? YDELTA : 10);
	
			altappText_ = new GText();
			altappText_.setFont(FeProfile.FONT3);
			add(xOffset,yOffset+2,165, 16, altappText_);
	
			yOffset += ((G.isUI(G.UI_CLASSIC)) ? YDELTA : 12);

			altfAppLast = new GEntry(grBase.defineText(23));
			altfAppLast.setMaxLength(30);
			altfAppLast.setKeyMessage(800);
			altfAppLast.setLabelc("Alternate approver last name");
			add(xOffset,yOffset,100,CYLINE,altfAppLast);
			xOffset = altfAppLast.right() + 10;
	
			if (fOnline_ && !isProtected())
			{
				altfLookUp = new GButton(G.gs_("LUP"));
				altfLookUp.setMessage(900);
				add(xOffset,yOffset,100,GPanel.CYBUTTON,altfLookUp);
	
				yOffset += YDELTA; 
				add(altfAppLast.left(),yOffset,new GText(G.gs_("ELN")));
			}
	
			yOffset = altfAppLast.bottom() + 25;
		}
		
		if (!fProfile_ || fAdmin_)
		{
			xOffset = 15;
	
			fStep4 = new GText(num++ + ". " + G.gs_("RNS"));
			fStep4.setFont(FeProfile.FONT2);
			if (G.isUI(G.UI_CLASSIC))
			{
				fStep4.setBorder(Color.gray);
				fStep4.setBackground(FeProfile.COLOR1);
			}
			else
			{
				fStep4.setBorder(FeProfile.COLOR1);
				fStep4.setBackground(G.COLOR_DISABLED_BACK);
			}
			add(xOffset,yOffset,cx - 30 , 20, fStep4);
		}

		yOffset += (CYLINE);
		if (!fProfile_)
		{
			fStep4Inst = new GText(G.gs_("PRX"));
			add(xOffset,yOffset,fStep4Inst);
		}
		if (!fProfile_ || fAdmin_)
		{
			yOffset += (CYLINE+2);
			xOffset = FeProfile.XFIELD;
			s = G.gs_((FeProfile.isMode(32)) ? "SR1" : "SRR");
			fOk = new GButton(s);
			fOk.setFont(FeProfile.FONT4);
			fOk.setMessage(600);
			add(xOffset,yOffset,200,GPanel.CYBUTTON,fOk);
		}

		butGrp_ = new GButtonGroup();
		add(butGrp_);
		if (fOk != null) butGrp_.add(fOk);
		if (fLookUp != null) butGrp_.add(fLookUp);
		if (altfLookUp != null) butGrp_.add(altfLookUp);
		// Messages 701 and 801 set the starting button states from the loaded values. Unlike 700
		// and 800, they do not clear the stored approver id.
		onChange(701, fAppLast.getText(), null, null);
		if (hasAltApp) onChange(801, altfAppLast.getText(), null, null);
	}

	/**
	  Called prior to display of the panel, saves original values, focus
	*/
	public boolean onOpen()
	{
		lastSave_ = fAppLast.getText();
		idSave_ = grBase.getText(7);
		if (hasAltApp)  altlastSave_ = altfAppLast.getText();
		// The id is read even when hasAltApp is false, so onClose only uses it after the alternate
		// fields exist.
		altidSave_ = grBase.getText(19); // alternate approver id
		setCursor(fAppLast);
		if (fAdmin_) fOk.setText(G.gss_((FeProfile.adminState_ == 1) ? "SAR" : "SUR",grBase.getText(3)));
		appText_.setText(FeProfile.getFullName(grBase,8));
		if (altappText_ != null) altappText_.setText(FeProfile.getFullName(grBase,21)); // alternate approver name
		return true;
	}

	/**
	  Called on close; if an approver last name was changed without a
	  lookup, asks whether to look it up - else restores the saved values
	*/
	public boolean onClose(Object value)
	{
		// Cancel closes the panel at once and skips the check for an approver name that was typed
		// but never looked up.
		if (((String) value).equals(CANCEL)) return true;
		if (hasAltApp)
		{
			String s = altfAppLast.getText();
			// The check runs only when the alternate name differs from the saved one and is not
			// blank. Clearing the field to empty is accepted without a prompt.
			if (!s.equals(altlastSave_) && (s.length() > 0))
			{
				yesNoBox(G.gs("BP04"), G.gss("BP05", s),555);
				// yesNoBox stores the answer in fAns_ through message 555, so this branch reads
				// the reply set by that handler. No answer restores the saved alternate last name
				// and id. Yes starts a lookup and keeps the panel open.
				if (!fAns_)
				{	
					grBase.setText(23,altlastSave_);
					grBase.setText(19,altidSave_);
				}
				else
				{
					onChange(900);
					return false;
				}
			}
		}
		
		String s = fAppLast.getText();

		if (!s.equals(lastSave_) && (s.length() > 0))
		{
			yesNoBox(G.gs_("LUA"), G.gss_("YNT", s),555);
			if (!fAns_)
			{	
				grBase.setText(10,lastSave_);
				grBase.setText(7,idSave_);
				return true;
			}
			else
			{
				onChange(500);
				return false;
			}
		}
		

		return true;
	}

	/**
	  The following is called when user presses a message key in the 
	  window. It looks for approvers matching the entry
	*/
	public boolean onChange(int id, Object val, Object i, Object ov)
	{
		String text = getText(val);

		switch (id)
		{
		case 800: // key message on alternate approver name
	    if (!fOnline_) break;
			boolean ena = (text.trim().length() > 0);
			if (altfLookUp != null) altfLookUp.setEnabled(ena);
			// Here id is always 800, so any keystroke in the alternate name clears the alternate
			// id until a new lookup sets it again.
			if (id == 800) grBase.setText(19,"");
			break;
		case 801: // initial state of alternate approver name
			if (!fOnline_) break;
			ena = (text.trim().length() > 0);
			if (altfLookUp != null) altfLookUp.setEnabled(ena);
			// With id 801 this never runs, so the initial state keeps the alternate id that was
			// loaded.
			if (id == 800) grBase.setText(19,"");
			break;
		case 700:
		case 701:
	    if (!fOnline_) break;
      ena = (text.trim().length() > 0);
      if (fLookUp != null) fLookUp.setEnabled(ena);
			// Typing in the approver name drops the resolved approver id. OK then depends on a
			// fresh lookup or on the field being empty.
			if (id == 700) grBase.setText(7,"");
			butGrp_.setDefault((ena) ? fLookUp : fOk);

			if (fOk != null) // for normal case turn on ok button from beginning
			{
				int len = grBase.getText(7).length();
				// OK is enabled when an approver id is set, or when both the id and the name are
				// empty. A name typed without a lookup disables it.
				fOk.setEnabled((len == 0 && text.trim().length() == 0) || len > 0);
			}
			break;
		case 900: // alternate approver input
			altlast_ = altfAppLast.getText().trim();
			boolean b = altlast_.length() > 0;
			if (b)
			{
				if (appPan_ == null) appPan_ = new FeApp();
				// The directory is searched again only when the trimmed name differs from the last
				// one searched. Otherwise the earlier hits in appPan_ are shown again.
				search_ = !altlast_.equals(altlastLast_);
				if (search_)
					apop(FeProfile.apop_,GPanel.PRQ, 902); // wait for search
				else
					onChange(902);
			}
			else beep();
			break;

		case 901: // alternate approver responds
			if (text.equals(OK))
			{
				GRow ap = appPan_.listRow_;
				// Comparing the selected userid with grBase column 3, ignoring case, stops a user
				// from being chosen as their own alternate.
				if (ap.getText(3).equalsIgnoreCase(grBase.getText(3)))
				{
					errorBox(G.gs_("YCN"));
					break;
				}
				String s = ap.getText(1);
				grBase.setText(21,s);
				s = ap.getText(2);
				grBase.setText(22,s);
				s = ap.getText(0);
				grBase.setText(23,s);
				// Recording the chosen last name as both last-searched and saved means onClose
				// will not prompt again for this name.
				altlastLast_ = s;
				altlastSave_ = s;
				altidSave_=ap.getText(3);
				grBase.setText(19,ap.getText(3));
				altappText_.setText(FeProfile.getFullName(ap,0,true));
				setCursor(altfAppLast);
			}
			break;
		case 902: // field responds
			int rc = 0;

			if (search_) // don't search if lastname the same as last
			{
				TeaProfile tp = (TeaProfile) G.createObject("exc.tea.TeaProfile");
				host = G.getHost();
				// The search returns at most 50 users who have APPR set, limited by the filter
				// from TeaProfile. A nonzero return code is shown through host.getText().
				rc = host.dirSearch("lastname",altlast_,50,new String [] {"lastname","firstname","middleinit","userid","empno","uinfo"},"APPR",tp.getApproverFilter(grBase));
			}

			if (rc == 0)
			{
				if (search_)
				{
					// The wait window is open only when a search ran, so it is closed only in that
					// case, before the results are read.
					apop_.close(); // remove earlier window
					GRow gr = (GRow) host.getResult("rows");
					if (gr.count() == 0)
					{
						errorBox(G.gss_("NNF",altlast_));
						setCursor(altfAppLast);
						break;
					}
					// An empty result ends with an error box before setRows, so appPan_ keeps its
					// earlier rows.
					appPan_.setRows(gr,false,5);
					lastLast_ = "";
				}
				// The last-searched name is updated only on success, so a failed or empty search
				// repeats the lookup on the next try.
				altlastLast_ = altlast_;
				pop(appPan_,G.gs("BP06"),901); // use last search values in box
			}
			else
			{
				if (search_) apop_.close(); // remove earlier window
				errorBox(host.getText());
			}
			break;


		case 500: // normal field responds, recheck search results if name changed
			last_ = fAppLast.getText().trim();
			b = last_.length() > 0;
			if (b)
			{
				if (appPan_ == null) appPan_ = new FeApp();
				search_ = !last_.equals(lastLast_);
				if (search_)
					apop(FeProfile.apop_,GPanel.PRQ, 502); // wait for search
				else
					onChange(502);
			}
			else beep();
			break;

		case 501:
			if (text.equals(OK))
			{
				GRow ap = appPan_.listRow_;
				// Column 3 of the hit holds the userid. The columns 0 to 3 follow the requested
				// order: lastname, firstname, middleinit, userid.
				if (ap.getText(3).equalsIgnoreCase(grBase.getText(3))) // userid is same as original
				{
					errorBox(G.gs_("YCN"));
					break;
				}
				String s = ap.getText(1);
				grBase.setText(8,s);
				s = ap.getText(2);
				grBase.setText(9,s);
				s = ap.getText(0);
				grBase.setText(10,s);
				lastLast_ = s;
				lastSave_ = s;
				idSave_=ap.getText(3);
				grBase.setText(7,ap.getText(3));
				appText_.setText(FeProfile.getFullName(ap,0,true));
				// A successful pick always sets an approver id, so OK can be enabled without
				// checking the length again.
				if (fOk != null) fOk.setEnabled(true);
				setCursor(fAppLast);
			}
			break;

		case 502: // find response
			rc=0;
			// The profile object is created even when the search is skipped. Only the search
			// itself uses it.
			TeaProfile tp = (TeaProfile) G.createObject("exc.tea.TeaProfile");
			if (search_) // don't search if lastname the same as last
			{
				host = G.getHost();
				rc = host.dirSearch("lastname",last_,50,new String [] {"lastname","firstname","middleinit","userid","empno","uinfo"},"APPR",tp.getApproverFilter(grBase));
			}

			if (rc == 0)
			{
				if (search_)
				{
					apop_.close(); // remove earlier window
					GRow gr = (GRow) host.getResult("rows");
					if (gr.count() == 0)
					{
						errorBox(G.gss_("NNF",last_));
						setCursor(fAppLast);
						break;
					}
					appPan_.setRows(gr,false,5);
					altlastLast_ = "";
				}
				lastLast_ = last_;
				pop(appPan_,G.gs_("SA1"),501); // use last search values in box
			}
			else
			{
				if (search_) apop_.close(); // remove earlier window
				errorBox(host.getText());
			}
			break;

		case 555:
			fAns_ = getText(val).startsWith("Y");
			break;
		case 600:
			// With no approver id set, the user must confirm through message 601 before the
			// request goes on. Only a YES answer continues.
			if (GUtil.isBlank(grBase.getText(7)))
			{
				yesNoBox(G.gs_("NAS"),G.gs_("YDN"),601,2);
				break;
			}
			onChange(602);
			break;
		case 601:
			if (text.equals(YES)) onChange(602);
			break;
		case 602:
			// The final submit goes to the parent panel with the same message id, 602.
			getGPanel().onChange(602);
			break;
		}
		return true;
	}
}
