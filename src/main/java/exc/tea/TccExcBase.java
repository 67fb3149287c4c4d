/*
 * Builds and drives a dialog that lists rule exceptions. The dialog has a sortable list on top, a
 * group box below that holds a swappable detail panel, and a row of buttons. The button set
 * depends on type_: 'E' gets OK/Cancel, while 'S' and 'A' get back/next/detail. onStart lays out
 * the controls, and onOpen loads rows from grData_ (running the rules for 'S'/'A' when none are
 * set) and, for 'E', resizes. Numbered commands from the controls arrive in onChange. A row change
 * saves the previous row through the current panel, then loads the new row into the panel its rule
 * names (cached in userpans_) or the standard one. findNeeds walks the rows to find the first one
 * still needing input and selects it.
 */
package exc.tea;

import exc.com.GRow;
import exc.com.GUtil;
import exc.com.GVector;
import exc.gx.G;
import exc.gx.GButton;
import exc.gx.GButtonGroup;
import exc.gx.GGroupbox;
import exc.gx.GList;
import exc.gx.GPanel;
import exc.gx.GSpreadInt;
import exc.gx.GXItem;

import java.awt.Color;
import java.awt.Image;
import java.awt.Rectangle;
import java.util.Hashtable;

/**
 * The Exception dialog.
 */
public class TccExcBase extends TccPopInst implements GSpreadInt
{
/**
 * Modes for findNeeds: ALL and NONE fix the strict flag for every row, and FORWARD makes it strict
 * only from the scan row onward.
 */
private static final int ALL = 1;
private static final int NONE = 2;
private static final int FORWARD = 3;
private GList lst1 = null;
private GRow grData_ = null;
private Color[] sac = null;
/**
 * Index of the row whose data the panel currently shows; onOpen sets it to -1 so the first row
 * change saves nothing.
 */
private int lastIndex_;
private static String[] labels_ = null;
private static final int CXBUT = 70;
private static final Color RED = Color.red;
private static final Color GREEN = new Color(0,140,0);
protected char type_ = 'E';
private TccExpense theExp = null;
private int who_;
private GButton fPolicy = null;
private GButton fDetail = null;
private GButton fBack = null;
private GButton fNext = null;
private GButton fOk = null, fCancel = null;
private GVector its_ = null;
/**
 * pan_ is the panel currently shown; bpan_ is the standard panel used for rules that name no panel
 * class.
 */
private TccExcPBase pan_ = null, bpan_ = null;
/**
 * Bounds inside the group box where every detail panel is placed.
 */
private Rectangle rect = null;
private GRow grWork_ = null;
private GGroupbox grp_ = null;
private static Image[] im = {G.getImage("ex2.gif"),G.getImage("ques4.gif")};
private static Image[] im1 = {G.getImage("chkok.gif")};
private GPanel lastShow_ = null;
/**
 * When false, the next row change skips saving lastIndex_; findNeeds and sortList clear it because
 * they reorder or reselect rows themselves.
 */
private boolean save_ = true;
/**
 * Detail panels keyed by class name, so each named panel is created once and reused.
 */
private Hashtable userpans_ = new Hashtable(10);

/**
 * Maps list column to GRow field for sorting: columns 0 to 2 cannot be sorted, while column 3
 * (item) sorts on field 3 and column 4 (comment) on field 4.
 */
private static final int[] FLDS_ = {-1, -1, -1, 3, 4};

/**
 * Create the panel.
 */
public void onStart()
{
	super.onStart();
	boolean u=G.isUI(G.UI_CLASSIC);

	if (!u)
		setBackground(G.COLOR_DIALOG_BACKGROUND);

	bpan_ = pan_ = new TccExcPStd();
	grWork_ = new GRow();
	its_ = new GVector();
	who_ = GUtil.getWho();

	int x = 10,y = 16;
	double px = 680;
	// Column widths are scaled from a 680-unit reference to the dialog width; with cx of 680 this
	// gives 20+63+100+470 = 653, plus 15 in the classic UI or 5 otherwise.
	int cxList = (int)(20/px*cx) + (int)(63/px*cx) +
		(int)(100/px*cx) + (int)(470/px*cx) + (u ? 15 : 5);

	GGroupbox fa;

	// add review info display, if applicable
	if (type_ == 'A')
	{
		// The array carries x and y in and receives the updated position back from getReviewInfo.
		int[] aa = {x,y};

		Tea.getReviewInfo(this,aa,cxList);
		x = aa[0];	y = aa[1];
	}

	lst1 = new GList();

	lst1.setResize(3);
	lst1.setSort(true);
	lst1.setMessage(200);
	lst1.addColumn((int)(20/px*cx),"",TccBase.im4,false);
	lst1.addColumn(15,"",im1,false);
	lst1.addColumn((int)(63/px*cx),G.gs("STA"),2);
	lst1.addColumn((int)(100/px*cx),G.gs("ITM"),2);
	lst1.addColumn((int)(470/px*cx),G.gs("CMT"));
	// The list height leaves 144 pixels below it for the 138-pixel group box and a gap.
	add(x,y,cxList,cy - 144 - y - 4,lst1);
	y = lst1.bottom() + 6;

	grp_ = fa = new GGroupbox();
	fa.setResize(6);
	fa.setBackground(u ? G.COLOR_PANEL_BACKGROUND : G.COLOR_DISABLED_BACK);
	fa.setBorder(u ? Color.black : G.COLOR_ENTRY_BORDER);
	add(x,y,lst1.cx,138,fa);
	its_.addElement(fa);

	// Detail panels sit one pixel inside the group box, and one pixel further right outside the
	// classic UI.
	rect = new Rectangle((u ? x : x + 1),y + 1,lst1.cx,108);
	add(rect.x,rect.y,rect.width,rect.height,pan_);

	GButtonGroup grp = new GButtonGroup();

	add(grp);

	// Buttons are aligned along the bottom edge of the group box.
	y = grp_.bottom() - GPanel.CYBUTTON - 8;

	GButton but = null;

	if (type_ == 'E')
	{
		fOk = but = new GButton(GPanel.OK);
		but.setResize(4);
		but.setMessage(700);
		x = grp_.left() + 10;
		add(grp_.right() - 2*CXBUT - 20,y,CXBUT,GPanel.CYBUTTON,but);
		its_.addElement(but);
		grp.add(but);
		grp.setDefault(but);
		x = but.right() + 10;

		fCancel = but = new GButton(GPanel.CANCEL);
		but.setResize(4);
		but.setMessage(701);
		add(fOk.right() + 10,y,CXBUT,GPanel.CYBUTTON,but);
		its_.addElement(but);
		grp.add(but);
		x = grp_.left() + 10;
	}
	else
	if (type_ == 'S' || type_ == 'A')
	{
		x = grp_.left() + 10;

		fBack = but = new GButton(G.gs("REVP"));
		but.setResize(4);
		but.setMessage(500);
		add(x,y,0,GPanel.CYBUTTON,but);
		its_.addElement(but);
		grp.add(but);
		x = but.right() + 10;

		fNext = but = new GButton(G.gs("REVN"));
		but.setResize(4);
		but.setMessage(100);
		add(x,y,0,GPanel.CYBUTTON,but);
		its_.addElement(but);
		grp.add(but);
		grp.setDefault(but);
		x = but.right() + 10;

		fDetail = but = new GButton(G.gs("DTL") + "...");
		but.setResize(4);
		but.setMessage(300);
		add(x,y,CXBUT,GPanel.CYBUTTON,but);
		its_.addElement(but);
		grp.add(but);
	}

	x = (type_ != 'E' ? but.right() + 10 : grp_.left() + 10);

	fPolicy = but = new GButton(G.gs("POL") + "...");
	but.setResize(4);
	but.setMessage(501);
	add(x,y,CXBUT,GPanel.CYBUTTON,but);
	its_.addElement(but);
	grp.add(but);
}

public boolean onOpen()
{
	String ss = "";

	// display instructional text
	if (type_ == 'S' || type_ == 'A')
	{
		ss = G.vars.getText("INST_EXCTAB");
		Tea.setStatus(ss);
	}
	else
	if (type_ == 'E')
	{
		ss = G.vars.getText("INST_EXCPOP");
		setStatus(ss);
	}

	lastIndex_ = -1;
	loadExcepts(grData_);
	
	if (type_ == 'E')
	{
		// With a single exception the list collapses to zero height, so only the panel and buttons
		// show, and the dialog shrinks to 155 high instead of 310.
		lst1.sizeTo(lst1.cx,
			(lst1.count() > 1 ? cy - 144 - 14 : 0));
		int y = rect.y = lst1.bottom() + 2;

		if (lst1.count() == 1)
		{
			y -= 4;
			rect.y -= 3;
		}

		grp_.moveTo(grp_.x,y-1);
		pan_.moveTo(rect.x,rect.y);

		y = grp_.bottom() - GPanel.CYBUTTON - 8;
		fOk.moveTo(fOk.x,y+1);
		fCancel.moveTo(fCancel.x,y+1);
		fPolicy.moveTo(fPolicy.x,y+1);

		// shrink the dialog if zero or 1 exceptions
		sizeTo(765,(lst1.count() == 1 ? 155 : 310));
	}

	// When editable and some row needs input, findNeeds has already selected that row; otherwise
	// the first row is selected and focused.
	if (!isProtected() && findNeeds(ALL,0))
	{

	}
	else
	{
		lst1.select(0);
		setCursor(lst1);
	}

	if (lst1.getSelectedIndex() == -1)
		lst1.select(0);
	else
		lst1.select(lst1.getSelectedIndex());

	return true;
}

/**
 * Shows or hides the group box and buttons, and shows pan_ only if it is not already the visible
 * panel.
 */
private void setVis(boolean b)
{
	GXItem it;
	int i,n=its_.size();

	for (i=n-1;i >= 0;i--)
	{
		it = (GXItem)its_.elementAt(i);
		it.setVisible(b);
	}

	if (b && lastShow_ == pan_)
		;
	else
		showPanel(pan_,b);

	lastShow_ = (b ? pan_ : null);
}

public boolean onClose(Object oChg)
{
	// oChg is either a Boolean, meaning close without checking, or a boolean[] whose first element
	// says whether to display errors; a failed check vetoes the close. Example: a Boolean gives
	// fCheck false and fOk true, so grData_ is released.
	if (type_ == 'S')
	{
		boolean fCheck = false,doErr = false,fOk = true;

		fCheck = !(oChg instanceof Boolean);

		if (fCheck)
			doErr = ((boolean[])oChg)[0];

		fOk = !fCheck;

		if (fCheck)
		{
			if (!onCheck(doErr,NONE,0))
				return false;
			if (doErr)
				fOk = true;
		}

		// free memory when completely finished
		if (fOk)
			grData_ = null;
	}

	return true;
}

public boolean onChange(int nCmd, Object oControl, Object oEvent, Object oExtra)
{
	switch (nCmd)
	{
	case 100:
		int n = lst1.getSelectedIndex();
		saveData(n);
		if (n < lst1.count() - 1)
			lst1.select(n+1);
		break;

	// Validates the current row by saving the panel into the scratch row grWork_ first, so a
	// failed check leaves the list row untouched; it is saved into the real row only on success.
	case 101:
		GRow gr = (GRow)lst1.getSelectedObject();
		if (gr == null)
			break;

		pan_.saveData(grWork_);
		TccRule rul = TccRule.getRule(gr);
		if (!pan_.onCheckEx(rul,grWork_,false))
		{
			String ss = pan_.getEText();
			GXItem it = pan_.getEField();
			if (ss.length() > 0 && it != null)
				pan_.error(pan_.getEField(),ss);
			else
			{
				pan_.doStop(rul,grWork_);
				beep();
			}
			return false;
		}
		saveData(lst1.getSelectedIndex());
		break;

	// change row
	case 200:
		if (save_)
			saveData(lastIndex_);
		save_ = true;
		lastIndex_ = lst1.getSelectedIndex();
		lst1.getSelectedItem();
		gr = (GRow)oExtra;
		setVis(gr != null);
		if (gr == null)
			break;
		setDisplay(gr);
		// A double click opens the expense held in field 7 of the row, but only when the detail
		// button is enabled.
		if ((type_ == 'S' || type_ == 'A') &&
			fDetail.isEnabled() && (oEvent != null) && ((String)oEvent).equals("DCLICK"))
			popObject((GRow)gr.getObject(7));
		break;

	// detail
	case 300:
		gr = (GRow)lst1.getSelectedObject();
		if (gr != null)
			popObject((GRow)gr.getObject(7));
		break;

	// back
	case 500:
		n = lst1.getSelectedIndex();
		saveData(n);
		if (n > 0)
			lst1.select(n-1);
		break;

	// policy
	case 501:
		gr = (GRow)lst1.getSelectedObject();
		if (gr != null)
		{
			TccRule rul1 = TccRule.getRule(gr);
			if (rul1.policy != null)
				infoBox(G.gs("POL"),rul1.policy);
		}
		break;

	// ok
	case 700:
		if (onCheck(true,FORWARD,lst1.getSelectedIndex()+1))
			close(GPanel.OK);
		else
		{
			if (lst1.count() == 1)
			{
				gr = (GRow)lst1.getObject(0);
				if (gr != null)
				{
					TccRule rul1 = TccRule.getRule(gr);
					if (TccRule.getStop(rul1,gr) != null)
						close(GPanel.CANCEL);
				}
			}
		}
		break;

	// cancel
	case 701:
		close(GPanel.CANCEL);
		break;

	case 1000:
		String[] sa = (String[])oExtra;
		sa[0] = "P";
		sa[1] = "Y";

		who_ = GUtil.getWho();

		// only the creator, unless user type 32 or 64, gets the rule results
		if (GUtil.isCreator() && who_ != 32 && who_ != 64)
		{
			grData_ = TccRule.getResult();
			return grData_.count() > 0;
		}
		else
			return false;

	case 1800:
		String[] lbs = (String[])oControl;
		lbs[0] = G.gs("RVI");
		break;

	// pass to parent
	default:
		super.onChange(nCmd,oControl,oEvent,oExtra);
		break;
	}

	return true;
}

/**
 * In read-only mode nothing is checked; otherwise the current row is validated first, then
 * findNeeds scans. With fDisp, a found row has its error shown in the panel field.
 */
private boolean onCheck(boolean fDisp, int nCheckWhat, int nScan)
{
	// read access
	if (isProtected())
		return true;

	if (!onChange(101))
		return false;

	boolean f = findNeeds(nCheckWhat,nScan);

	// display the error found
	if (fDisp)
	{
		if (f)
		{
			String ss = pan_.getEText();
			GXItem it = pan_.getEField();
			if (it != null && ss.length() > 0)
				pan_.error(it,ss);
			return false;
		}
		return true;
	}

	// true when nothing needs attention
	return !f;
}

/**
 * The third argument to onCheckEx is true only when nc is 1. A failing row stops the scan if its
 * panel reports an error or it lies at or after nScan. Example: FORWARD with nScan 3 skips a row 1
 * that fails without error but stops at a failing row 3.
 */
private boolean findNeeds(int nCheckWhat, int nScan)
{
	// nScan has target row to start checking from
	int n,i,nc = 0;
	GRow gr;
	TccExcPBase p;
	TccRule rul;

	n = lst1.count();

	if (nCheckWhat == ALL)
		nc = 1;
	else
	if (nCheckWhat == NONE)
		nc = 2;

	for (i=0;i<n;i++)
	{
		gr = (GRow)lst1.getObject(i);
		if (gr == null)
			continue;

		rul = TccRule.getRule(gr);
		if (rul == null)
			continue;

		p = getPan(rul);

		if (nCheckWhat == FORWARD)
			nc = (i >= nScan ? 1 : 0);

		// if proposed panel has error, or if current datarow or greater
		if (!p.onCheckEx(rul,gr,(nc == 1)) &&
			(p.isError() || i >= nScan))
		{
			// Cleared before select so the row change it causes does not save the old panel into
			// another row.
			save_ = false;
			setCurrent(p);
			lst1.select(i);
			return true;		// found error or exception
		}
	}

	return false;
}

private void setDisplay(GRow gr)
{
	int n = lst1.getSelectedIndex();

	// Example with three rows and the first selected: back is disabled and next is enabled.
	if (type_ == 'S' || type_ == 'A')
	{
		// set back and next buttons
		fBack.setEnabled(n > 0);
		fNext.setEnabled((n < lst1.count() - 1));

		// set detail button
		fDetail.setEnabled((gr.getObject(7) != null));
	}

	// set policy button
	TccRule rul = TccRule.getRule(gr);
	fPolicy.setEnabled(rul.policy != null && rul.policy.length() > 0);

	// create panel, if necessary
	String s = rul.panName_;
	TccExcPBase p;
	if (s != null)
		p = getUserPan(s);
	else
		p = bpan_;

	p.setRule(rul);
	setCurrent(p);
	p.loadDataEx(gr);
	p.onDisplay(gr);
}

/**
 * Creates the panel from its class name on first request and caches it in userpans_.
 */
private TccExcPBase getUserPan(String s)
{
	TccExcPBase p = (TccExcPBase)userpans_.get(s);
	if (p == null)
	{
		p = (TccExcPBase)G.newObject(s);
		userpans_.put(s,p);
	}

	return p;
}

/**
 * A panel is added to the dialog on first use, moved to the current panel's position and swapped
 * in; the 300 ms pause happens only after such an add.
 */
private void setCurrent(TccExcPBase p)
{
	TccExcPBase ppOld;
	boolean f = false;

	if (findItem(p) == -1)
	{
		add(rect.x,rect.y,rect.width,rect.height,p);
		f = true;
	}

	if (p != pan_)
	{
		ppOld = pan_;
		p.moveTo(pan_.left(),pan_.top());
		showPanel(p,true);
		lastShow_ = p;
		showPanel(ppOld,false);
		pan_ = p;
	}

	if (f)
		GUtil.sleep(300);
}

// panel that handles the given rule
private TccExcPBase getPan(TccRule rul)
{
	if (rul.panName_ == null)
		return bpan_;

	return getUserPan(rul.panName_);
}

public void setData(GRow grData)
{
	grData_ = grData;
}

private void loadExcepts(GRow grDat)
{
	int i,n;
	GRow gr;

	// For 'S'/'A' with no data, runs the rules and keeps the result so later opens reuse it.
	if ((type_ == 'S' || type_ == 'A') && grData_ == null)
		grDat = grData_ = TccRule.runRules();

	if (grDat == null)
		return;

	// append rows to list
	n = grDat.count();
	lst1.removeAll();

	for (i=0;i<n;i++)
	{
		gr = grDat.getRow(i);
		lst1.add(formatLine(gr),gr);
	}

	// no exceptions
	if (n == 0)
		lst1.add(GUtil.getTokens("^1^^" + G.vars.getText("RULE_OK"),'^'),null);
}

/**
 * Builds the five list cells: icon index by whether field 18 starts with 'E', a check mark when
 * the panel reports COMPLETE, the status text, the item (indented when field 19 is 2), and the
 * comment (prefixed "! " when field 2 is "C").
 */
private String[] formatLine(GRow gr)
{
	TccRule rul = TccRule.getRule(gr);
	String s = null, st, stat;
	String[] as = new String[5];
	TccExcPBase p = null;

	s = gr.getText(3);
	if (gr.getNumber(19) == 2)
		s = "  " + s;
	as[0] = (gr.getText(18).charAt(0) == 'E' ? "0" : "1");
	as[3] = s;
	st = gr.getText(4);
	if (gr.getText(2).equals("C"))
		st = "! " + st;

	as[4] = st;
	stat = "";
	st = "";

	// set status
	if (rul != null)
	{
		p = getPan(rul);
		stat = p.getStatusEx(gr,rul);
		if (stat.equals(TccExcPBase.COMPLETE))
			st = "0";
	}

	as[1] = st;
	as[2] = stat;
	return as;
}

// save data
private void saveData(int n)
{
	if (isProtected() || n == -1)
		return;

	GRow gr = (GRow)lst1.getObject(n);

	pan_.saveData(gr);
	TccRule.getRule(gr).setFlag(gr);
	TccRule.getRule(gr).setFlags(gr);

	lst1.replace(n,formatLine(gr),gr);
}

/**
 * One read-only expense panel is created lazily and reused for every detail view.
 */
private void popObject(GRow gr)
{
	if (theExp == null)
	{
		theExp = new TccExpense("exc.tea.TccExpense3",this,3);
		theExp.setProtect(true);
		theExp.setSize(765,theExp.getCalcCY());
		if (G.isUI(G.UI_CLASSIC))
			theExp.setBorder(Color.black);
	}

	theExp.stackExpense(gr);

	pop(theExp,G.gs("EIT"));
}

/**** Stub Methods needed to work with the TccExpense3 panel (for expense editing) ****/
public void popItemize(GRow gr)
{}
public boolean updated()
{
	return true;
}
public boolean isNormal()
{
	return true;
}
public boolean addExpense(GRow grRow,boolean fIgnoreIncludeFlags,boolean fRetainRowSelection)
{
	return true;
}
public void addExpense(GRow gr,boolean obsolete)
{
}
public void positionRow(String sCardCode,boolean nothing)
{
}
public void positionCol(double dTranDate)
{
}
public void deleteCardKey(String sCardKey)
{
}
public void deleteExpense()
{
}
public boolean saveOnDone()
{
	return true;
}
public void calcTotals()
{}
public void forceCellVisible()
{}
public void lockDates(GRow subset)
{}
public void setBlock(boolean visible)
{}
public void setBlock(boolean visible,boolean add)
{}
public GRow getCurrent()
{
	return null;
}
public void refresh()
{
}
public boolean applyingMore()
{
	return false;
}
/**
 * Saves pending edits before rows move, then clears save_ so the following row change does not
 * write the panel into whatever row now sits at lastIndex_; unsortable columns return false.
 */
public boolean sortList(GVector vc, int nField, boolean fAsc)
{
	if (save_)
		saveData(lastIndex_);

	save_ = false;

	nField = FLDS_[nField];

	if (nField == -1)
		return false;

	GUtil.sortList(vc, fAsc, nField);
	return true;
}
}
