/*
 * Edits the list of preparers whose TYPE column equals prepfor_, drawn from the PREP data rows.
 * The user types a last name and looks it up (500), which runs a host directory search (502). The
 * chosen profile from the requester (503, then 501) is copied into grBase and can be added to the
 * list (100); Remove deletes the selected entry (200). On close (800) the list is compared with
 * preparers_ to build rows tagged "A" or "D" in grOut_. Event 801 sends them to the host and, on
 * success, updatePrep applies the same changes to preparers_. All events pass through onChange.
 */
package exc.fe;

import exc.client.GHost;
import exc.com.GRow;
import exc.com.GUtil;
import exc.gx.G;
import exc.gx.GButton;
import exc.gx.GButtonGroup;
import exc.gx.GEntry;
import exc.gx.GList;
import exc.gx.GMessage;
import exc.gx.GPanel;
import exc.gx.GText;

import java.awt.Color;

public class FePref2 extends GPanel 
{
/**
 * Column indexes into a preparer row; TYPE holds the category that is compared with prepfor_.
 */
public static final int EMPID = 0;
public static final int EMPFIRST = EMPID + 1;
public static final int EMPMIDDLE = EMPFIRST + 1;
public static final int EMPLAST = EMPMIDDLE + 1;
public static final int TYPE = EMPLAST + 1;



private GList			lst2 = null;
private GButton			fAdd = null;
private GButton			fRemove = null;
private GButtonGroup	butGrp_ = null;


private GButton			fLookUp = null;
/**
 * Set once a directory profile has been copied into grBase; reset by clearRecord and by key
 * presses that change the name.
 */
private boolean			fNameSet_ = false;
private GEntry			fAppLast = null;
private String			last_ = null;
private FeApp				appPan_ = null;
/**
 * Last name from the previous search or selection; a lookup with the same trimmed text skips the
 * host search and reuses the rows already held by appPan_.
 */
private String 			lastLast_ = "";
private boolean 		search_ = false;
private GHost 			host = null;
private GMessage 		apop_ = null;

/**
 * Scratch row filled by event 501; Add inserts a copy, so the next selection does not alter rows
 * already in the list.
 */
private GRow			grBase = new GRow();
private GText			fSelected = null;
/**
 * Holds rows of every category, and only rows of the prepfor_ category are listed, so the save
 * diff filters by TYPE.
 */
private GRow			preparers_ = null;


/**
 * Built by event 800, then read by 801 and updatePrep.
 */
private GRow grOut_ = null;

/**
 * Selects the category and suffixes the resource keys "SP" and "P1".
 */
protected String prepfor_ = "P";

/**
 * Text delivered with event 503 and read by 501; any value other than OK abandons the selection.
 */
private String			ans_ = null;

//	Column indexes of the directory search result
private int				DIR_LAST = 0;
/**
 * These positions follow the clist order passed to dirSearch in event 502, so changing one means
 * changing the other.
 */
private int				DIR_FIRST = 1;
private int				DIR_MIDDLE = 2;
private int				DIR_USERID = 3;
private int				DIR_UINFO = 4;

public void onStart()
{		
	// Pause popup shown while the directory search and the save run.
	apop_ = new GMessage (OMP, 4096);
	if (!G.isUI(G.UI_CLASSIC))
		setBackground (G.COLOR_DIALOG_BACKGROUND);
	
	GText gt = new GText();
	gt.setText (G.gs("SP" + prepfor_));
	gt.setFont (G.isUI(G.UI_CLASSIC) ? G.getFont("Helvetica", 1, 12) : G.INST_FONT_BOLD);
	gt.setForeground (G.isUI(G.UI_CLASSIC) ? G.COLOR_SELECTED : G.COLOR_INST);
	add(20, 4, gt);

	int cxBut = 80;
	int cyControl = 18;
	int x = 80;
	int y = 30;		
	
	fAppLast = new GEntry();
	fAppLast.setMaxLength(40);
	fAppLast.setKeyMessage(700);
	fAppLast.setLabelc(G.gs("LNM"));
	add(x, y, 250, 18, fAppLast);
	fLookUp = new GButton(G.gs("LUP"));
	fLookUp.setMessage(500);
	add(fAppLast.right() + 10, y, cxBut, CYBUTTON, fLookUp);	
	
//	Vertical layout
	butGrp_ = new GButtonGroup();
	add(butGrp_);
	y += cyControl;
	add(x, y, new GText(G.gs("ELN")));
	y += (cyControl * 2);
	fSelected = new GText();

	fSelected.setForeground( G.COLOR_CONTROL_TEXT);
	fSelected.setFont(G.FONT_BOLD);
	add(x, y, 250, cyControl, fSelected);
	fAdd = new GButton(ADD);
	fAdd.setMessage(100);
	add(fSelected.right() + 10, y, cxBut, CYBUTTON, fAdd);
	fRemove = new GButton(G.gs("REM"));
	fRemove.setMessage(200);
	add(fAdd.right() + 10, y, cxBut, CYBUTTON, fRemove);
	y += (cyControl + 12);

	lst2 = new GList(); 
	lst2.setBorder (Color.black);
	lst2.setMessage(300);
	lst2.addColumn(328, G.gs ("P1" + prepfor_));	
	add(x, y, 0, 90, lst2);

//	Populate the list
	preparers_ = G.data.getRow("PREP").getRow(0);
	// Rows of other categories stay in preparers_ but are not listed.
	int rows = preparers_.count();
	for (int i = 0; i < rows; ++i)
	{
		GRow r = preparers_.getRow(i);
		String category = r.getText(TYPE);
		if (category.equals(prepfor_))
			lst2.add (FeProfile.getFullName(r, 1), r);
		
	}
	
	// Replays a key press with the entry's current text so the Look up button starts enabled only
	// when there is text.
	onChange (700, fAppLast.getText(), null, null);
	setButtons();
	
}
public boolean onOpen()	
{
	clearRecord();
	setButtons();	
	setCursor(fAppLast);
	return true;
}
private void clearRecord()
{
	fAppLast.setText("");
	fSelected.setText("");
	fNameSet_ = false;
}
public boolean onClose(final Object obj)
{
	return onChange (800);
}
private void setButtons()
{
	// The buttons are only enabled while focus is on the last-name entry, or on ADD as it is clicked.
	boolean onAdd = getFocusItem() == fAppLast || getFocusItem() == fAdd;
	// An empty entry with focus clears the selected name, which disables Add below.
	if (onAdd && fAppLast.getText().equals(""))
	{
		clearRecord();
		fLookUp.setEnabled(false);
		fRemove.setEnabled(false);
	}
	fAdd.setEnabled(onAdd && !fSelected.getText().equals(""));
}
/**
 * Cases that break fall through to setButtons and return true; only 800, 801 and 1000 can return
 * early.
 */
public boolean onChange(final int eventNo, final Object obj1,
			final Object obj2, final Object obj3)
{			final String	txt = GPanel.getText(obj1);
						
			switch (eventNo)
			{				
				case 100: // Add
					lst2.add (FeProfile.getFullName(grBase, 1), grBase.copy());
					lst2.select (lst2.count()-1);
					clearRecord();
					break;
					
				case 200: // Remove
					{					
						clearRecord();						
						// After a delete, the same index is reselected, or the last row if it was
						// past the end: deleting index 4 of 5 rows leaves maxTo 3, so row 3 is
						// selected.
						int i = lst2.getSelectedIndex();
						lst2.delete(i);
						int rows = lst2.count();
						if (rows > 0)
						{
							int maxTo = rows -1;
							if (i > maxTo)
								i = maxTo;
							lst2.select(i);
						}	
					}
					break;
				case 300:		// list selection
					{
						clearRecord();
						GRow r = (GRow) lst2.getSelectedObject();
						fSelected.setText (FeProfile.getFullName (r,1));
						fRemove.setEnabled(true);
					}
					break;
		
				case 500:		// look up
					last_ = fAppLast.getText().trim();
					if (!(last_.length() > 0))
					{
						beep();
						break;
					}
					if (appPan_ == null)
						appPan_ = new FeApp ();

					// A repeated name skips the pause popup and the host call.
					search_ = !last_.equals(lastLast_);
				
					if (search_)						
						apop(apop_, PRQ, 502);		// pause
					else
						onChange(502);					
					break;
		
				case 501: // table selected
					if (!ans_.equals(OK))
						break;
		
					// Maps the directory columns onto the preparer columns and stamps the current
					// category.
					GRow r1 = appPan_.getProfile();
					grBase.setText(EMPID, r1.getText(DIR_USERID));
					grBase.setText(EMPFIRST, r1.getText(DIR_FIRST));
					grBase.setText(EMPMIDDLE, r1.getText(DIR_MIDDLE));
					grBase.setText(EMPLAST, r1.getText(DIR_LAST));		
					grBase.setText(TYPE, prepfor_);
					String lfn = grBase.getText(EMPLAST);
					fAppLast.setText (lfn);
					// Remembering the name makes the key-press handler ignore this same text, so
					// Look up is not re-enabled.
					lastLast_ = lfn;
					fAdd.setEnabled (true);
					fNameSet_ = true;
					String fullName = FeProfile.getFullName(grBase, 1);
					fSelected.setText (fullName);
					setCursor (fAppLast);
					break;
		
				case 502: 
					{
						int rc = 0;
						if (search_)
						{
							host = G.getHost();
							String[] clist = {"lastname", "firstname", "middleinit", 
									"userid", "uinfo"};
							rc = host.dirSearch("lastname", last_, 50, clist );
						}
						if (rc == 0)
						{
							if (search_)
							{
								apop_.close();
								GRow r = (GRow) host.getResult("rows");
								// At most one row is removed: the last one whose user id matches
								// column 3 of the USER row, compared ignoring case.
								String userID = G.data.getRow("USER").getText(3);
								int rows = r.count();
								for (int i = rows -1; i >= 0; --i)
								{
									if (r.getRow(i).getText(DIR_USERID).equalsIgnoreCase(userID))
									{
										r.delete(i);
										break;
									}
								}
								// An empty result leaves lastLast_ unchanged, so the same name
								// searches again.
								if (r.count() == 0)
								{
									errorBox(G.gss("NNF", last_));
									setCursor (fAppLast);
									break;
								}
								appPan_.setRows(r, true, 4);
							}
							lastLast_ = last_;
							pop (appPan_, G.gs("SP1"), 503);
							// Event 501 relies on ans_ having been set by 503 when the requester
							// closed.
							onChange (501);
							break;
						}
						// Failure
						if (search_)
							apop_.close();
						errorBox(host.getText());						
					}
					break;
					
				case 503:		// Requester popped down
					ans_ = txt;
					break;
				
			
				case 700: // Entry key press
					// Typing that restores the last looked-up name changes nothing.
					if (lastLast_.length() > 0 && lastLast_.equals(txt.trim()))
						break;
					
					fNameSet_ = false;
					boolean ena = txt.trim().length() > 0;		
					fLookUp.setEnabled (ena);								
					butGrp_.setDefault(fLookUp);
					break;
					
					
				case 800: // Save
					grOut_ = new GRow();
					GRow r2 = null;
					
//					determine deletes & additions
					int rows2 = lst2.count();
					GRow newList = new GRow();
					for (int i = 0; i < rows2; ++i)
					{
						r2 = (GRow) lst2.getObject(i);
						newList.add(r2);
					}
					
//					Additions - prepfor people in the list but not in preparers_
					for (int i = 0; i < rows2; ++i)
					{
						r2 = newList.getRow(i);
						// Rows not found in preparers_ are new and tagged A.
						if (-1 == preparers_.find(r2))
						{
							r2.setName ("A");
							grOut_.add(r2);
						}
					}
					
//					Deletions = prepfor people who are currently in preparers_ but 
//					not in newList
					int rows = preparers_.count();
					for (int i = 0; i < rows; ++i)
					{
						r2 = preparers_.getRow(i);
						if (r2.getText(TYPE).equals(prepfor_))
							if (-1 == newList.find(r2)) 
							{
								r2.setName ("D");
								grOut_.add(r2);
							}
					}					
					
					// With no changes, close succeeds without contacting the host.
					if (grOut_.count() == 0)
						return true;
					
					apop(apop_, PRQ, 801);		// pause
					
					break;
					
				case 801:
					host = G.getHost();
					// A failed save returns false and leaves preparers_ unchanged.
					int rc = host.savePrep ("XXX", grOut_);
					apop_.close();
					if (rc != 0)
					{
						errorBox (host.getText());	
						setButtons();
						return false;
					}
					// The local copy follows only a successful save, so a retry still sends the changes.
					updatePrep();
					
					setButtons();	
					return true;
					
				case 1000:			// Conditional change
					{
						// Allowed only when prepfor_ occurs in SYS@PREPARE, and GUtil.getUWho() is
						// nonzero with both 0x60 bits clear; the non-short-circuit & evaluates
						// every operand.
						boolean isSys = 
							G.vars.getText("SYS@PREPARE").indexOf(prepfor_) != -1;
							return (isSys
								& ((GUtil.getUWho() & 0x60) == 0)
							 	& (GUtil.getUWho() != 0));
					}
			}
			
			setButtons();
			return (true);
}
/**
 * Rows tagged A are appended to preparers_, and other rows are removed if find locates them, which
 * keeps preparers_ in step with what the host accepted.
 */
private void updatePrep()
{
	int rows = grOut_.count();
	GRow r = null;
	for (int i = 0; i < rows; ++i)
	{
		r = grOut_.getRow(i);
		if (r.getName().equals("A"))
			preparers_.addRow(r);		
		else
		{
			int dRow = preparers_.find(r);
			if (dRow != -1)
				preparers_.delete(dRow);
			
		}
	}
	
}
}
