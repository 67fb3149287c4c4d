/*
 * Maintains a list of accounts in a panel whose entry fields are built at run time from the TEAACT
 * definitions for the chart of accounts named by the COA variable. The constructor runs
 * getAcctFields, which creates the entries and combos and binds each one to a column of the edit
 * row drAtt. It also fills the static tables (acctflds_, groupIDS, wrks_ and the row counts) that
 * the static visibility, validation and print helpers read later, so it must run before any of
 * them. onOpen loads the ACT rows, merged with profile rows while creating, into the shared list.
 * onChange drives editing: selecting a row loads drAtt, filter combos show or hide the fields of
 * their group, Enter/Update copies drAtt into the list, and Close writes the list back to ACT
 * after an optional host acctcheck. The print methods build label/value pairs for the accounts
 * that expense or AAL rows use.
 */
package exc.tea;

import exc.client.GHost;
import exc.com.GRow;
import exc.com.GUtil;
import exc.com.GVector;
import exc.com.WCUtil;
import exc.fe.FeProfile;
import exc.gx.G;
import exc.gx.GButton;
import exc.gx.GButtonGroup;
import exc.gx.GCombo;
import exc.gx.GEntry;
import exc.gx.GGroupbox;
import exc.gx.GList;
import exc.gx.GMessage;
import exc.gx.GPanel;
import exc.gx.GPicture;
import exc.gx.GText;
import exc.gx.GXBaseEntry;
import exc.gx.GXBaseInput;
import exc.gx.GXItem;
import exc.gx.GXTextComponent;

import java.awt.Color;
import java.util.Hashtable;

public class TeaAccount extends TccPopInst implements TccPrintInt
{
	/**
	 * Column layout of an account row: DATE is stamped on update, NAME holds the account name, and
	 * the definition with seq n is stored at column OPEN1+n-1, so seq 1 lands in column 2.
	 */
	protected static final int DATE=0;
	private static final int NAME=1;
	protected static final int OPEN1=2;
	/**
	 * Filter combos take columns WORK1, WORK1+2 and so on up to WORK5 (23, 25, 27), each keeping
	 * its selected key in the next column (24, 26, 28); getAcctFields skips any further filter
	 * combos.
	 */
	protected static final int WORK1=23;
	protected static final int WORK5=WORK1+4;
	/**
	 * Column in which a newly added account records the chart of accounts id held in coa.
	 */
	private static final int COA=22;
	private static String coa="";

	/**
	 * X position of the field column, recomputed in onStart from the list's right edge and the
	 * widest label.
	 */
	private static int col1 = 260;

	private static final int cxcol1=190;
	private static final int cyMargin=8;
	private static final int cxBut=50;
	/**
	 * Vertical step between field rows; the constructor multiplies it by maxTotal_ to size the
	 * panel.
	 */
	private static final int yDelta=19;

	private GRow drAtt=null;
	private GEntry fName=null;
	private GButton fAdd=null;
	private GButton fDelete=null;
	private GButton fDone=null;
	private GButton fCancel=null;
	/**
	 * Static, so every instance shares one list; loadAcctEx and getList read it from static code.
	 */
	private static GList lst=null;

	private String listText_=null;
	/**
	 * Account name passed to close() by case 104; null there means the list selection is taken
	 * instead, and it is set to "" when the list becomes empty.
	 */
	private String lastAccount_=null;
	/**
	 * Recomputed in the constructor with the user checks; it gates every editing control.
	 */
	private boolean fWrite_=GUtil.isWrite();
	/**
	 * Cache for cbLoadAcct; reloadCBs sets it to null so the next load rereads ACT.
	 */
	private static GRow acct_=null;
	/**
	 * Accounts as loaded by onOpen; delete uses it to tell rows that existed at open from rows
	 * added in this session.
	 */
	private GRow theAcct_=null;
	private GMessage apop_=null;
	/**
	 * Answer to the last yes/no box, written by message 1200 and read straight after each yesNoBox
	 * call.
	 */
	private boolean fAns_=false;
	/**
	 * Set when an account is added or updated, or when the Add button becomes enabled; Cancel asks
	 * for confirmation only when it is set.
	 */
	private boolean updated_=false;
	/**
	 * Class names of expense panels whose account combo is reloaded, and whose current account
	 * text is replaced on delete.
	 */
	private String teas[]={"exc.tea.TccExpense", "exc.tea.TccExpense1", "exc.tea.TccExpense2"};
	private TccExpense tea;
	/**
	 * Set by case 300 just before it selects a list row itself, so that the list-change message
	 * 200 which follows is swallowed once.
	 */
	private boolean  ignore_=false;
	/**
	 * Default account name from ACCT_SHOWDEF, set by loadAcct when that variable is non-empty; it
	 * is offered in the account combos and refused as an account name.
	 */
	private static String showdef_=null;
	private GRow saved_=null; //saved account info at opening (before modifications)

	private static GRow acctdefs_=null; // definitions (from vars/cfg)
	private static GRow acctflds_=null; // definitions of the created fields
	/**
	 * Widgets in definition order, each carrying a descriptor row; widget i matches acctflds_ row
	 * i, because getAcctFields adds both together.
	 */
	private GVector flds_=null;
	/**
	 * Widest field label (or the CTO text) in pixels, used for the panel width and for the x
	 * position of the field column.
	 */
	private int maxw_=0;

	// Actdef layout
	private static final int AFD_ACT_ID=0;
	/**
	 * Column indexes of a definition row built by loadAcctDefs, in the order of the '~' tokens of
	 * each ACCTFLD. line.
	 */
	private static final int AFD_FILTER=1;
	private static final int AFD_SEQ_ID=2;
	private static final int AFD_LABEL=3;
	private static final int AFD_TIP=4;
	private static final int AFD_DEF=5;
	private static final int AFD_MASK=6;
	private static final int AFD_REQ=7;
	private static final int AFD_UPPER=8;
	private static final int AFD_PROT=9;
	public static final int AFD_PAD=10;
	public static final int AFD_PAD_CHAR=11;
	private static final int AFD_ISFILTER=12;
	private static final int AFD_TYPE=13; // E=Field, C=Combo/Filter
	private static final int AFD_DRP_TYPE=14; // T=Table, L=List, C=Custom
	private static final int AFD_DRPS=15; // Could be list of elements "^" separated or table definition or custom name

	private static final int AFD_PVIS=16; // visible by profile/roles
	/**
	 * Filter combos only, in creation order; combo k keeps its key in column WORK1+2k+1.
	 */
	private static GVector wrks_ = null;

	// Output fields labeled array

	public static final int O_FILTER=0;
	/**
	 * Indexes into the descriptor row that getAcctFields attaches to each widget: O_FILTER is the
	 * definition's filter value, O_PROT its protect flag, O_ISFILTER "Y" for filter combos,
	 * O_GROUP the filter group number as text, O_SEQ the data column, and O_PVIS the
	 * profile-visibility flag.
	 */
	public static final int O_PROT=1;
	public static final int O_ISFILTER=2;
	public static final int O_GROUP=3;
	public static final int O_SEQ=4;
	public static final int O_PVIS=5;

	/**
	 * Maps each filter combo's dropdown keys, and each definition's filter value, to the number
	 * (as text) of the filter group they belong to; setVisibleFields uses it to limit hiding to
	 * the selected combo's group.
	 */
	private static Hashtable groupIDS=new Hashtable();

	/**
	 * Highest seq id seen; maxTotal_ and maxTotalp_ are the row counts from calcMaxFields,
	 * computed without and with the profile-visibility rule.
	 */
	private static int maxid_=-1;
	private static int maxTotal_=0;
	private static int maxTotalp_=0;

	/**
	 * Sort direction of the list; it is reset to ascending on open and kept by sortList, so case
	 * 100 re-sorts the same way.
	 */
	private boolean sortasc_ = true;

	public TeaAccount()
	{
		setBackground(G.COLOR_PANEL_BACKGROUND);
		setBorder(Color.black);
		lst=new GList();
		// Writing needs general write access, ACCTAPP not set to "N" when getWho() returns 2, and
		// getUWho() not equal to 64.
		fWrite_=GUtil.isWrite() &&
		        (GUtil.getWho() != 2 || !G.vars.getText("ACCTAPP").equals("N")) && GUtil.getUWho() != 64;
		if (fWrite_) setProtect(false);

		acct_=null;
		drAtt=new GRow();
		flds_=new GVector();
		wrks_=new GVector();
		// Must run before getNames(acctflds_) because it replaces acctflds_; message 500 goes to
		// the filter combos and 400 to the other fields' key changes.
		getAcctFields(flds_, wrks_, drAtt, TeaAccount.OPEN1, TeaAccount.WORK1, TeaAccount.WORK5, fWrite_, 500, 400);
		String[] sa = getNames(acctflds_);
		maxw_ = 0;
		for (int i=0;i<sa.length;i++) maxw_ = Math.max(maxw_,stringWidth(this,sa[i]));
		maxw_ = Math.max(maxw_,stringWidth(this,G.gs("CTO")));

		// Height grows by one yDelta per row counted by calcMaxFields, so a maxTotal_ of 3 adds 57
		// pixels; width is 505 plus the widest label.
		setSize(505+maxw_,18+TccBase.TEA_EXPENSE_CY-22+Math.max(0, TeaAccount.maxTotal_)*yDelta);
	}

	
	/**
	 * Returns the field-row count under the profile rule (only definitions with pvis "Y" counted),
	 * as a double.
	 */
	public static double getFieldLength() {
		
		return TeaAccount.maxTotalp_;
		
	}

	public void onStart()
	{
		super.onStart();
		setStatus(G.vars.getText("INST_CHGTO"));
		// create, init objects/data
		apop_=new GMessage(GPanel.OMP,4096);

		int yOffset=32;
		if (TccBase.hasInst()) yOffset+=3;
		int www=120;
		int xOffset=450;
		int st=0;
		lst.setMessage(200);
		lst.setNewLine(fWrite_);
		lst.setSort(true);
		lst.addColumn(www,G.gs("CTO"));
		int uu=4;
		add(40,yOffset,0,144-2*uu-10,lst);
		www+=18;
		GPicture pic = new GPicture("acct2.gif");
		add(5,18,pic);
		// The field column starts 20 pixels to the right of the list plus the width of the widest
		// label.
		col1 = lst.right()+maxw_+20;
		fName=new GEntry(drAtt.defineText(NAME));
		fName.setLabelc(G.gs("CTO"));
		fName.setMaxLength(64);
		fName.setMessage(300);
		fName.setKeyMessage(400);
		add(col1,yOffset,cxcol1,18,fName);
		if (fWrite_) fName.setProtectPanel(false);

		yOffset+=yDelta;
		int cnt = flds_.size();
		GRow gr = null;
		String lastFilter = "", currFilter = "";
		boolean firstFilter = true;
		int yPosition = 0;
		int saveOffset = yOffset;
		int yLine = yOffset;
		// Fields are laid out in blocks. A filter combo starts a new block, and when the filter
		// value changes inside a block yPosition drops back to 1, so each filter value's fields
		// reuse the rows under the combo. Example: a combo at row 0, two "x" fields at rows 1 and
		// 2, and one "y" field back at row 1. This is the shape calcMaxFields counts.
		for (int i=0;i<cnt;i++) {
			GXItem it = (GXItem)flds_.elementAt(i);
			if (it != null) {
				if (it instanceof GCombo) {
					gr = (GRow)((GCombo)it).getObjectEx();
					if (gr.getText(O_ISFILTER).equals("Y")) {
						// If nothing has been placed in the current block (yPosition 0) the combo
						// goes on yLine itself; otherwise it goes one row below the field placed
						// last.
						yOffset = yLine + (yPosition == 0 ? 0:yDelta);
						yPosition = 0;
					}
				}
				else gr = (GRow)it.getObject();
				currFilter = gr.getText(O_FILTER);

				if (!currFilter.equals(lastFilter)) {
					if (yPosition != 0) yPosition=1;
				}
				lastFilter = currFilter;
				yLine = yOffset + yPosition*(yDelta);
				add(col1,yLine,cxcol1,18,it);
				yPosition++;
			}
		}
		// Restores yOffset; the positions of the group box and buttons below do not depend on the
		// field rows.
		yOffset = saveOffset;

		GGroupbox grp2 = new GGroupbox();
		grp2.setBackground(G.isUI(G.UI_CLASSIC) ? Color.lightGray : G.COLOR_DISABLED_BACK);
		if(G.isUI(G.UI_CLASSIC))grp2.setBorder(Color.black);
		boolean hasInst = TccBase.hasInst();
		// The button box sits 88 pixels in from the right edge, and is shorter and lower when an
		// inst header is present.
		add(cx-88, (hasInst ? 20 : 6), 80, 18*(hasInst ? 4 : 9), grp2);
		GButtonGroup bg = new GButtonGroup();
		add(bg);

		xOffset = grp2.x+15;
		int yoffset = TccBase.hasInst()?35:16;
		// Enter is the default button and is enabled only with write access; Delete stays disabled
		// until case 200 loads a row while creating.
		fAdd=new GButton(GPanel.ENTER);
		fAdd.setMessage(100);
		add(xOffset,yoffset,cxBut,GPanel.CYBUTTON,fAdd);
		fAdd.setEnabled(fWrite_);
		bg.add(fAdd);
		bg.setDefault(fAdd);

		fDelete=new GButton(GPanel.DELETE);
		fDelete.setMessage(101);
		add(xOffset,yoffset+25,cxBut,GPanel.CYBUTTON,fDelete);
		fDelete.setEnabled(false);
		bg.add(fDelete);

		fDone=new GButton(GPanel.CLOSE);
		fDone.setMessage(102);
		add(xOffset-45,cy-18-3,cxBut,GPanel.CYBUTTON,fDone);
		bg.add(fDone);
		// Close and Cancel are shown only when the panel runs as a popup.
		fDone.setVisible(isPop());

		fCancel = new GButton(GPanel.CANCEL);
		fCancel.setMessage(202);
		add(fDone.right()+10,cy-18-3,cxBut,GPanel.CYBUTTON,fCancel);
		bg.add(fCancel);
		fCancel.setVisible(isPop());


		GText def = new GText();
		// Shows "DEFNAME: v1/v2" for the default account when ACCT_SHOWDEF is set; otherwise the
		// text stays empty.
		String s = getAccountInfo();
		if (s != null) def.setText(s);
		add(lst.left(),fDone.top()-18,def);
	}

	/**
	 * Builds one widget per definition of the current COA, binds it to a column of grData and
	 * records its descriptor, filling the static acctflds_, groupIDS, maxid_ and row counts as it
	 * goes.
	 */
	public static void getAcctFields(GVector flds, GVector wrks, GRow grData,
	                                 int open1,int workstart, int workend,
	                                 boolean isWrite, int message, int keymessage)
	{
		coa = G.vars.getText("COA");
		// loadAcctDefs groups definitions by account id, and only those under coa are used.
		acctdefs_=loadAcctDefs().getRow(coa);
		final GRow acctdefs=acctdefs_;
		int open1_ = open1, work1 = workstart, work5=workend;
		// minus is fixed at 1, so a field with seq n binds to column open1+n-1.
		int minus=1, len=acctdefs.count();
		acctflds_=new GRow();
		// The static tables are reset, so a repeated construction starts fresh.
		groupIDS.clear();
		maxid_=-1;
		maxTotal_ = calcMaxFields(acctdefs, false);
		maxTotalp_ = calcMaxFields(acctdefs, true);
		int groups=0;

		for (int i=0;i<len;i++)
		{
			GXBaseEntry fld=null;
			boolean isfilter=false;
			GRow afd=acctdefs.getRow(i);
			int seq=(int)afd.getNumber(AFD_SEQ_ID);
			maxid_=Math.max(seq,maxid_);
			// Type "E" makes a plain entry with the optional mask and type "C" makes a combo; any
			// other type makes no widget, and that definition is left out of acctflds_.
			if (afd.getText(AFD_TYPE).equals("E"))
			{
				GEntry ent;
				fld=ent=new GEntry(grData.defineText(open1_+seq-minus));

				String s=afd.getText(AFD_MASK);
				if (s.length()>0)
				{
					ent.setMask(s);
				}
			}
			else if (afd.getText(AFD_TYPE).equals("C"))
			{
				isfilter=afd.getText(AFD_ISFILTER).equals("Y");
				// Once the work columns run out, further filter combos are skipped entirely, along
				// with their dropdown keys.
				if (work1>work5 && isfilter) continue;
				// Filter combos bind to the next work column and move work1 on by two, leaving the
				// following column for the selected key; groups counts filter combos, so a combo's
				// own keys get the new group number.
				int index=(!isfilter?(open1_+seq-minus):work1);
				GCombo cb=new GCombo(grData.defineText(index));
				if (isfilter)
				{
					wrks.addElement(cb);
					work1+=2;
					groups++;
				}
				fld=cb;
				cb.removeAll();
				String s=afd.getText(AFD_MASK);
				if (s.length()>0) cb.setMask(s);
				GRow drps=parseDrps(afd.getText(AFD_DRP_TYPE),afd.getText(AFD_DRPS));
				final int drpCount = drps.count();
				for (int k=0; k<drpCount; k++)
				{
					// Each dropdown entry is "value`key", and without a backquote the value
					// doubles as the key; for example "Travel`TR" shows Travel and maps TR to the
					// current group.
					String[] sa=GUtil.getTokens(drps.getText(k), '`');
					String val=sa[0],key;
					if (sa.length>1) key=sa[1]; else key=sa[0];
					cb.add(val,key);
					groupIDS.put(key, ""+groups);
				}
				cb.setSearch(true);
				cb.setEntry(false);
			}

			if (fld!=null)
			{
				fld.setMaxLength(40);
				flds.addElement(fld);
				// acctflds_ receives the definition at the same position as the widget in flds,
				// which checkFields, clearRecord and getDefAcct depend on.
				acctflds_.addRow(afd);
				GXBaseEntry be=fld;
				// Descriptor row read later by onStart and the visibility helpers; O_SEQ holds the
				// data column, so seq 3 with open1 2 gives column 4.
				GRow gr = new GRow();
				gr.setText(O_FILTER, afd.getText(AFD_FILTER));
				String s = afd.getText(AFD_PROT);
				fld.setProtect(s.equals("Y")?true:false);
				gr.setText(O_PROT, s);
				gr.setText(O_ISFILTER, isfilter?"Y":"N");
				gr.setText(O_GROUP, ""+groups);
				gr.setNumber(O_SEQ, open1_+seq-1);
				gr.setText(O_PVIS, afd.getText(AFD_PVIS)); // visible from profile/roles
				groupIDS.put(afd.getText(AFD_FILTER), ""+groups);
				fld.setObject(gr);
				fld.setLabelc(afd.getText(AFD_LABEL));
				fld.setTipText(afd.getText(AFD_TIP));
				// Filter combos send message on selection; other combos send keymessage for both
				// selection and keys; entries send keymessage only for keys.
				if (isfilter)
				{
					be.setMessage(message);
				}
				else if (fld instanceof GCombo)
				{
					be.setMessage(keymessage);
					be.setKeyMessage(keymessage);
				}
				else
				{
					be.setKeyMessage(keymessage);
				}
				if (isWrite) fld.setProtectPanel(false);
				// length() is never negative, so every non-filter field starts hidden until a
				// setVisibleFields call shows it.
				if (!isfilter && afd.getText(AFD_FILTER).length()>=0) fld.setVisible(false);
			}
		}
	}
	
	/**
	 * Counts the field rows the panel needs: for each filter group, the longest run of consecutive
	 * definitions sharing a filter value, plus one row per filter combo. Example: combo, "x", "x",
	 * "y" gives a longest run of 2, plus 1 for the combo, so 3. With profile set, only pvis "Y"
	 * definitions count, and a combo that is not pvis adds no row.
	 */
	private static int calcMaxFields(final GRow acctdefs, boolean profile) {
		int maxTotal = 0;
		int maxSet = 0, maxFilterSet = 0;
		String lastFilter = null;
		int groupNo = 0;
		int len = acctdefs.count();
		for (int i=0;i<len;i++) {
			final GRow afd=acctdefs.getRow(i);
			boolean isfilter = afd.getText(AFD_ISFILTER).equals("Y");
			String filter = afd.getText(AFD_FILTER);
			boolean pvis = afd.getText(AFD_PVIS).equals("Y");
			// A filter definition closes the previous group and adds that group's longest run.
			if (isfilter) {
				maxFilterSet = Math.max(maxFilterSet, maxSet);
				maxTotal += maxFilterSet;
				maxSet = maxFilterSet = 0;
				lastFilter = null;
				if (!profile || pvis) groupNo++;
			}
			else {
				if (filter.equals(lastFilter)) {
					if (!profile || pvis) maxSet++;
				}
				else {
					maxFilterSet = Math.max(maxFilterSet, maxSet);
					// In profile mode a hidden definition that starts a new run starts it at 0.
					if (profile && !pvis) maxSet = 0;
					else maxSet = 1;
					lastFilter = filter;
				}
			}
		}
		maxFilterSet = Math.max(maxFilterSet, maxSet);
		maxTotal += maxFilterSet;
		// One extra row per counted filter combo.
		maxTotal += groupNo;
		return maxTotal;
	}

	public boolean onOpen()
	{
		// Refills the list from loadAcct each time the panel opens and resets the change flag, the
		// name to return, and the sort direction.
		this.updated_=false;
		setTitle(G.gs("CTN"));

		lst.removeAll();
		theAcct_=loadAcct();
		this.sortasc_ = true;
		int count=theAcct_.count();
		for (int i=0;i<count;i++)
		{
			GRow gr=theAcct_.getRow(i);
			lst.add(formatLine(gr),gr);
		}
		lastAccount_=null;
		// A name passed earlier through setList is selected, or prefilled as a new entry;
		// otherwise the new-entry line is selected and message 200 is replayed so the editor
		// resets as it would for a user selection.
		if (listText_!=null)
		{
			setListEx(listText_);
			listText_=null;
		}
		else
		{
			lst.selectNew();
			onChange(200,null,null,lst.getSelectedObject());
		}
		// Snapshot of the accounts at open; case 103 sends the host only the rows that differ from
		// it.
		saved_=(GRow)theAcct_.copy();
		this.setCursor(fName);

		return true;
	}

	// Make sure we don't accept default/showdef text (EA119)
	private boolean checkDef(String s)
	{
		// The comparison trims the text and ignores case, so " default " is refused too.
		boolean rc=true;
		if ((s.trim()).equalsIgnoreCase("DEFAULT") || 
				(showdef_!=null && (s.trim()).equalsIgnoreCase(showdef_)))
		{
			error(fName,G.gss("EA119", s));
			rc=false;
		}
		return rc;
	}

	public boolean onChange(int msg,Object o1,Object o2,Object o3)
	{
		boolean rc = true;
		GRow dr = null;
		switch(msg)
		{
		case 100: // add or update
			// Checks the reserved name first, then the required fields (source 'A' checks every
			// visible required field); checkFields also upper-cases and pads the field text in
			// place.
			if (checkDef(fName.getText()) && checkFields(flds_, this, 'A'))
			{
				// findExact returns -1 for a new name; an exact match turns the add into an update
				// of that list row.
				int index=lst.findExact(fName.getText());
				updated_=true;

				dr=(GRow)drAtt.copy();
				// Only a row whose date column is set (not -1) gets today's date.
				if (dr.getDate(DATE)!=-1) dr.setDate(DATE,G.today());
				int work1 = WORK1, offset = 0;
				// Stores each filter combo's selected key beside its column: combo k writes column
				// WORK1+2k+1, so 24 and then 26.
				for (int i=0; i < wrks_.size(); i++) { // combos fields
					if (wrks_.size()>0) {
						String fil = (String)((GCombo)wrks_.elementAt(i)).getSelectedObject();
						dr.setText(work1+offset+1, fil);
						offset += 2;
					}
				}

				// An update keeps the stored name text of the existing row and takes every other
				// column from the editor.
				if (index!=-1)
				{
					GRow gr=(GRow)lst.getObject(index);
					String s=gr.getText(NAME);
					gr.load(dr);
					gr.setText(NAME,s);
					dr=gr;
				}
				else
				{
					// New rows record the chart of accounts id.
					dr.setText(COA,coa);
				}
				lastAccount_=dr.getText(NAME);
				// With index -1, replace adds the row; index is then set to the end of the list so
				// forceVisible scrolls to it.
				lst.replace(index,formatLine(dr),dr);
				if (index==-1) index=lst.count();
				lst.forceVisible(index);
				// In Enter mode the editor is cleared and the list is re-sorted in the current
				// direction; in Update mode the edited row stays loaded.
				if (fAdd.getText().equals(GPanel.ENTER))
				{
					clearRecord();
					lst.sort(0,sortasc_);

					lst.selectNew();
				}
				setCursor(fName);
			}
			break;

		case 101: // delete
		{
			// With cdel on, a No answer stops the delete.
			if (GUtil.cdel)
			{
				yesNoBox(G.gs("CD1"), G.gs("AYS"),1200);
				if (!fAns_) break;
			}

			// Only rows present at open are found in theAcct_; rows added in this session skip the
			// usage checks and are only removed from the list.
			GRow gr=(GRow)lst.getSelectedObject(); // go by lst, theAcct_ is saved
			int index=theAcct_.find(gr);
			if (index!=-1)
			{
				if (TccBase.getAccounting("EXPENSE"))
				{
					boolean found=false;
					String s=gr.getText(NAME);
					// The expense rows to search are the EXP rows in reverse order, plus the root
					// of an active expense panel and, when its spread is a card, the GRow entries
					// on the stack of the TccExpense instance.
					GRow grExps=G.data.getRow("EXP");
					GPanel p = getGPanel();
					if (p instanceof TccExpense)
					{
						TccExpense tc=(TccExpense)p;
						GRow stk=tc.getRoot();
						GRow grNew=new GRow();
						for (int i=grExps.count()-1; i>=0; i--) grNew.addRow(grExps.getRow(i));
						grExps=grNew;
						if (stk!=null) grExps.addRow(stk);
						if (tc.getSpread() instanceof TccCard)
						{
							TccExpense tc2=(TccExpense)G.getObject("exc.tea.TccExpense");
							if (tc2!=null)
							{
								GVector cstk=tc2.getStack();
								int count=cstk.size();
								for (int i=0; i<count; i++)
								{
									Object o=cstk.elementAt(i);
									if (o instanceof GRow) grExps.addRow((GRow)o);
								}
							}
						}
					}
					// An expense with item rows (child row 46) is matched through its items'
					// column 24, and one without items through its own column 24.
					int count=grExps.count();
					//whether there are records in EXP
					for (int k=0; k<count; k++)
					{
						GRow grExp=grExps.getRow(k);
						GRow grExpi=grExp.getRow(46);
						int count1 = grExpi.count();
						if(count1 > 0)
						{
							for(int m = 0; m < count1; m++)
							{
								GRow grItm = grExpi.getRow(m);
								if (grItm.getText(24).equals(s))
								{
									found=true;
									break;
								}
							}
						}
						else
						{
							if (grExp.getText(24).equals(s)) { found=true; break; }
						}
					}
					if (found)
					{
						String[] sa = new String[2];
						sa[0] = s;
						sa[1] = (showdef_==null?G.gs("EA111"):showdef_);
						// A No answer leaves the account and the expenses unchanged.
						yesNoBox(G.gs("WEC"), G.gss("YHC", sa),1200);
						if (!fAns_) break;
					}
					//EXP records that are nulled
					if (found) {
						// The replacement text is the ACCT_SHOWDEF name or an empty string; items
						// counts the replaced entries for the report.
						String s1 = (showdef_ == null ? "" : showdef_);
						int items=0;
						GRow zCard = TccBase.getZCard();
						for (int k=0; k<count; k++)
						{
							GRow grExp=grExps.getRow(k);
							GRow grExpi=grExp.getRow(46);
							int count1 = grExpi.count();
							boolean match=false;
							if(count1 > 0) // records in item
							{
								for(int m = 0; m < count1; m++)
								{
									GRow grItm = grExpi.getRow(m);
									if (grItm.getText(24).equals(s)) {
										grItm.setText(24,s1);
										items++;
										match = true;
									}
								}
							}
							if (grExp.getText(24).equals(s))
							{
								grExp.setText(24,s1);
								items++;
								match=true;
							}
							// Expenses with a blank column 15 are not matched to Z-card rows. When
							// an expense matched, the first Z-card row whose child row 6 has the
							// same column 15 gets the same replacement in its items and in its own
							// column 24.
							if(grExp.getText(15).trim().equals(""))
								continue;
							if(match)
							{
								for (int z = 0; z < zCard.count(); z++)
								{
									GRow zr = zCard.getRow(z);
									GRow cr = zr.getRow(6);
									if(cr.getText(15).equals(grExp.getText(15)))
									{
										grExpi=cr.getRow(46);
										count1 = grExpi.count();
										if(count1 > 0)
										{
											for(int m = 0; m < count1; m++)
											{
												GRow grItm = grExpi.getRow(m);
												if (grItm.getText(24).equals(s))
												{
													grItm.setText(24,s1);
												}
											}
										}
										if (cr.getText(24).equals(s))
										{
											cr.setText(24,s1);
										}
										break;
									}
								}
							}
						}
						// Open expense panels that show the deleted account switch to the
						// replacement text.
						for (int i=0; i<teas.length; i++)
						{
							tea=(TccExpense)G.getObject(teas[i]);
							if (tea!=null && tea.fAcct!=null && tea.fAcct.getText().equals(s))
								tea.fAcct.setText(s1);
						}
						infoBox(G.gs("EU1"), G.gss("AR4", f(items)));
					}
				}
				//TOTAL records
				if (TccBase.getAccounting("TOTAL"))
				{
					// Under TOTAL accounting, an account used by any AAL row is refused and the
					// method returns false before removing it; any expense replacement above has
					// already been made by then.
					String act = gr.getText(NAME);
					TccAcctPA pa=(TccAcctPA)G.createObject("exc.tea.TccAcctPA");
					GRow gra = pa.getData();
					for (int i=gra.count()-1; i>=0; i--)
					{
						GRow t=gra.getRow(i);
						if (t.getText(T.AAL_ACTNAME).equals(act))
						{
							errorBox(G.gs("EA115"),G.gs("EA116"));
							return false;
						}
					}

				}
				theAcct_.delete(index);
			}
			// The list row is removed by its selected index; then ACT (and the profile while
			// creating) is rewritten from the list and the expense combos are reloaded.
			index=lst.getSelectedIndex();
			lst.delete(index);

			updateAcct();
			reloadCBs();

			clearRecord();
			// Reselects whatever the list now reports as selected; an empty list sets lastAccount_
			// to "", so close passes an empty name.
			lst.select(lst.getSelectedIndex());
			if (lst.count()==0)
			{
				lastAccount_ = "";
			}
			setCursor(fName);
			break;
		}

		case 103: // chgs committed
		{
			// host
			GHost host=G.getHost();
			// The host request carries the employee data in row 0 and, in row 1, the accounts
			// changed since open; a loadAcctEx failure stops the close and shows its message.
			GRow gr=new GRow();
			gr.addRow(Tea.storeEmpData());
			try
			{
				gr.addRow(loadAcctEx(saved_));
			}
			catch (Exception e)
			{
				errorBox(e.getMessage());
				return false;
			}
			int ret=host.exec("acctcheck",gr);
			apop_.close();
			if (ret!=0)
			{
				// Code 5001 returns, in row 0 column 1, the position of the rejected account
				// within row 1, and the equal list row is selected before the error shows. Other
				// non-zero codes show the host text. On success control falls through into case
				// 104.
				if (ret==5001)
				{
					GRow err=(GRow)host.getResult();
					int q=(int)err.getRow(0).getNumber(1);
					GRow ac=gr.getRow(1).getRow(q);

					for (int xx = 0;xx<lst.count();xx++) {
						if (((GRow)lst.getObject(xx)).isEqual(ac)) {
							lst.select(xx);
							break;
						}
					}
					errorBox(G.gs("IA1"), G.gs("AEI"));
				}
				else errorBox(G.gs("ACF"), host.getText());
				return false;
			}
		}

		case 104:

			// Without a name set by add or delete, the selected list item is returned, or "" when
			// nothing is selected.
			if (lastAccount_==null)
			{
				if (lst.getSelectedIndex()!=-1) lastAccount_=lst.getSelectedItem();
				else lastAccount_="";
			}
			if (fWrite_)
			{
				updateAcct();
				reloadCBs();
			}

			close(lastAccount_);
			break;

		case 102: // close
			// An enabled Add button means there are unsaved edits, so they are submitted as if Add
			// had been pressed.
			if (fAdd.isEnabled()) onChange(100,null,null,null); // press 'add' for me

			// The host check runs only with write access, online, and a non-empty list, through
			// message 103 given to apop; otherwise the panel closes through 104 directly.
			if (fWrite_ && GUtil.getOnline() && lst.count()>0)
			{
				apop(apop_,G.gs("CAC"),103);
			}
			else onChange(104);

			break;

		case 202: // cancel
			// Confirmation is asked only after changes; a No answer keeps the panel open.
			if (updated_)
			{
				yesNoBox(G.gs("CCA"),G.gs("AYC"),1200);
				if (!fAns_) break;
			}
			close(GPanel.CANCEL);
			break;

		case 200: // lst valChange
		{
			// Swallows the one selection event caused by case 300's own lst.select.
			if (ignore_)
			{
				ignore_=false;
				break;
			}
			// A GList object stands for the new-entry line, so the editor switches to Enter mode
			// with Delete off.
			if (o3 instanceof GList)
			{
				fAdd.setText(GPanel.ENTER);
				fDelete.setEnabled(false);
				clearRecord();
				break;
			}
			// select going to load object

			// load from lst
			GRow dr1=(GRow)o3;
			// Loads the row into the editor, then shows the field sets that match its stored
			// filter keys.
			drAtt.load(dr1);
			setVisibleFields(flds_,wrks_,drAtt);
			// Delete is enabled only while creating.
			if (GUtil.isCreating())
			{
				fDelete.setEnabled(true); // need to delete from profile
			}
			fAdd.setText(GPanel.UPDATE);
			fAdd.setEnabled(fWrite_);
			break;
		}
		case 300: // change name entry, do we have it?
		{
			// Runs only when the new text o1 is non-empty and differs from o2. A case-insensitive
			// match loads that account, recomputes Add through 400 and selects its row; the button
			// then reads Update, otherwise Enter.
			String text1=GPanel.getText(o1);
			String text2=GPanel.getText(o2);
			if (text1.length()==0 || text1.equals(text2)) break;
			if (!checkDef(text1)) return false;
			int count=lst.count(),i;
			for (i=0;i<count;i++)
			{
				dr=(GRow)lst.getObject(i);
				if (text1.equalsIgnoreCase(dr.getText(NAME))) break;
			}
			if (i<count)
			{
				drAtt.load(dr);
				onChange(400,"","",null);
				ignore_=true;
				lst.select(i);
			}
			fAdd.setText((i<count?GPanel.UPDATE:GPanel.ENTER));
			break;
		}
		case 500: // combo selected
			// Applies the chosen key's visibility with clearing on, then falls into 400 to
			// recompute the Add button.
			setVisibleFields(flds_,(String)o3,true);
		case 400: // cont. to text change
		{
				// Here canAdd first means "blocked": a blank name, or any visible, unprotected,
				// required field left blank. acctIdx moves only for non-null widgets, so it stays
				// aligned with acctflds_.
				boolean canAdd = fName.isBlank();
				int count=flds_.size();

				int acctIdx=0;
				for (int i=0;i<count && !canAdd;i++)
				{
					GXItem fld=(GXItem)flds_.elementAt(i);
					if (fld!=null) {
						if (fld.isVisible()) canAdd |= (fld.isBlank() && !fld.isProtected() && acctflds_.getRow(acctIdx).getText(AFD_REQ).equals("Y"));
						acctIdx++;
					}
				}

				// Then flipped into the real answer and gated on write access.
				canAdd = !canAdd && fWrite_;
				if (canAdd) this.updated_=true; // changes made! necessary to cancel out
				fAdd.setEnabled(canAdd);
			break;
		}

case 1200:
			// Records whether the last yes/no box was answered Yes.
			fAns_=GPanel.getText(o1).equals(GPanel.YES);
			break;

		default: super.onChange(msg,o1,o2,o3);
		}
		return rc;
	}

	public static void setVisibleFields(GVector flds,GVector wrks,GRow acctRow)
	{
		// For each filter combo k, the key stored at WORK1+2k+1 in the row picks which fields of
		// its group show; without combos every field is shown. Clearing is off, so loaded values
		// stay.
		String fil = "";
		int count = wrks.size();
		if (count==0)
		{
			setVisibleFields(flds);
		}
		else
		{
			int fieldIdx=0;
			for (int index=0; index<count; index++)
			{
				GCombo cmb=(GCombo)wrks.elementAt(index);
				fil=acctRow.getText(WORK1+fieldIdx+1);
				fieldIdx+=2;
				setVisibleFields(flds,fil,false);
			}
		}
	}
	public static void setVisibleFields(GVector flds)
	{
		// Shows every widget, used when no filter combos exist.
		int cnt = flds.size();
		for (int i=0;i<cnt;i++)
		{
			GXItem fld=(GXItem)flds.elementAt(i);
			if (fld!=null) fld.setVisible(true);
		}
	}

	public static void setVisibleFields(GVector flds,String filter,
	                                    boolean clear)
	{
		// Shows or hides fields for one filter key; with clear set, values in fields that end up
		// hidden are dropped.
		Object obj=null;
		int cnt = flds.size();
		String filterGroup="";
		// A null filter leaves the group at "", which no descriptor carries, so only fields
		// without a filter are shown; a key missing from groupIDS gives a null group.
		if (filter != null)	filterGroup = (String)groupIDS.get(filter);
		String currGroup = "";

		for (int i=0;i<cnt;i++)
		{
			GXItem fld=(GXItem)flds.elementAt(i);
			if (fld!=null)
			{
				if (fld instanceof GCombo)
				{
					obj=((GCombo)fld).getObjectEx();
				}
				else obj=fld.getObject();
				String fil;
				// currGroup keeps the previous field's group when the object is not a GRow.
				if (obj instanceof String) fil=(String)obj;
				else
				{
					if (!(obj instanceof GRow))
					{
						fil = null;
					}
					else
					{
						fil=((GRow)obj).getText(TeaAccount.O_FILTER);
						currGroup = ((GRow)obj).getText(TeaAccount.O_GROUP);
					}
				}
				// A field shows when it has no filter or its filter equals the key; fields of the
				// key's group that don't match are hidden, and fields of other groups with another
				// non-empty filter are left alone. Example: key "TR" in group "1" shows the
				// group-1 fields filtered on "TR" and hides the other group-1 ones.
				boolean v=(fil==null || fil.equals(filter) || fil.length()==0);
				if (v || currGroup.equals(filterGroup))
				{
					// With clear set, a field that was hidden, or is being hidden, loses its
					// value, so data from a set that was switched away is not kept.
					if (clear && (!fld.isVisible() || !v))
					{
						fld.clear();
					}
					fld.setVisible(v);
				}
			}
		}
	}

	public static GRow getVisibleFields(GVector flds,String filter,GRow acctRow)
	{
		// Returns label/value pairs for the fields visible under the filter: labels at even
		// indexes and values at odd ones. Example: "Dept" with "100" and "Proj" empty gives
		// ["Dept","100"].
		Object obj=null;
		int cnt = flds.size();
		String filterGroup="";
		if (filter != null)	filterGroup = (String)groupIDS.get(filter);
		String currGroup = "";
		GRow visFields=new GRow(),gr=null;
		int seq=0,outIdx=0;

		for (int i=0;i<cnt;i++)
		{
			GXItem fld=(GXItem)flds.elementAt(i);
			boolean isFilter = false;
			if (fld!=null)
			{
				if (fld instanceof GCombo)
				{
					obj = ((GCombo)fld).getObjectEx();
				}
				else obj = fld.getObject();
				String fil;
				if (obj instanceof String) fil = (String)obj;
				else
				{
					if (obj!=null)
					{
						gr = (GRow)obj;
						fil = gr.getText(TeaAccount.O_FILTER);
						currGroup = gr.getText(TeaAccount.O_GROUP);
						seq = (int)gr.getNumber(O_SEQ);
						isFilter = gr.getText(TeaAccount.O_ISFILTER).equals("Y");
					}
					else
					{
						fil = null;
					}
				}
				// Besides fields without a filter or with the same filter, a filter combo with an
				// empty filter value counts when it is in the filter's group.
				boolean v = (fil==null || fil.equals(filter)
				             || (isFilter && fil.length()==0 && currGroup.equals(filterGroup)));
				if (v || currGroup.equals(filterGroup))
				{
					if (v)
					{
						// Values come from the field's data column in acctRow; empty values and
						// the NAME column are skipped.
						String text=acctRow.getText(seq);
						if (!text.equals("") && seq!=TeaAccount.NAME)
						{
							visFields.setText(outIdx,((GXBaseInput)fld).getLabel());
							visFields.setText(outIdx+1,text);
							outIdx+=2;
						}
					}
				}
			}
		}
		return visFields;
	}

	protected void setList(String s)
	{
		// Stored name to select at the next onOpen.
		listText_=s;
	}

	private void setListEx(String s)
	{
		// An unknown name opens the new-entry line with the name typed in and the caret at its
		// end; in either case message 200 then loads the editor.
		int index=lst.find(s);
		if (index!=-1) lst.select(index);
		else
		{
			lst.selectNew();
			drAtt.clear();
			fName.setText(s);
			int len=s.length();
			fName.setSelection(len,len);
		}
		onChange(200,null,null,lst.getSelectedObject());
		setCursor(fName);
	}

	private String[] formatLine(GRow dr)
	{
		// The list has one column, the account name.
		String[] sa=new String[1];
		sa[0]=dr.getText(NAME);
		return sa;
	}

	// clear and set defaults
	private void clearRecord()
	{
		// Definition i's default goes into column OPEN1+i, after the whole edit row has been
		// cleared.
		drAtt.clear();
		int count=acctflds_.count();
		GRow gr=acctflds_;
		for (int i=0;i<count;i++)
		{
			GRow gra=gr.getRow(i);
			String def=gra.getText(AFD_DEF);
			if (def.length()>0) drAtt.setText(OPEN1+i,def);
		}
		// Without filter combos every field shows; otherwise only fields without a filter are
		// shown and the others keep their state. Add stays disabled until message 400 finds the
		// required fields filled.
		if (wrks_.size()==0) setVisibleFields(flds_);
		else setVisibleFields(flds_,null,false);
		fAdd.setEnabled(false);
	}

	private void reloadCBs()
	{
		// For each open expense panel, the cache is dropped and its account combo refilled, so
		// each reload rereads ACT.
		for (int i=0;i<teas.length;i++)
		{
			tea=(TccExpense)G.getObject(teas[i]);
			if (tea!=null)
			{
				acct_=null; // force reload
				cbLoadAcct(tea.fAcct);
			}
		}
	}



	protected static void cbLoadAcct(GCombo cb)
	{
		// A null combo is ignored; otherwise the combo lists the account names, then the default
		// name last when one is set.
		if (cb==null) return;
		if (acct_ == null) acct_=loadAcct();
		int count=acct_.count();
		cb.removeAll();
		for (int i=0;i<count;i++)
		{
			cb.add(acct_.getRow(i).getText(NAME));
		}
		if (showdef_!=null) cb.add(showdef_);
	}

	protected static GRow loadAcct()
	{
		// Collects the valid ACT rows; while creating, each valid profile row with a name is set
		// into the result at the position findRowEqual gives for column 1.
		GRow gr, grNew = new GRow();

		GRow acct=G.data.getRow("ACT");
		int count=acct.count();
		for (int i = 0; i < count; i++)
		{
			gr = acct.getRow(i);
			if(Tea.validAcct(gr)) grNew.addRow(gr);
		}

		if (GUtil.isCreating())
		{
			GUtil.getWho();
			GRow grProf=G.data.getRow("PROFILE");
			acct = FeProfile.getPart(grProf, 1).getRow(0);
			count=acct.count();
			for (int i = 0; i < count; i++)
			{
				gr = acct.getRow(i);

				if(!gr.isBlank(1) && Tea.validAcct(gr))
				{
					grNew.setRow(grNew.findRowEqual(gr,1,1),gr);
				}
			}
		}

		// Also sets showdef_; an empty ACCT_SHOWDEF leaves the earlier value in place.
		String s=G.vars.getText("ACCT_SHOWDEF");
		if (s.length()>0)
		{
			showdef_=s;
		}
		// The result is sorted by name, ascending.
		grNew.sort(NAME,true);
		return grNew;
	}

	public static String[] getNames(GRow acctflds)
	{
		int count=acctflds.count();
		String[] sa=new String[count];
		for (int i=0;i<count;i++)
		{
			GRow gra=acctflds.getRow(i);
			// Column 3 is AFD_LABEL, so these are the field labels.
			sa[i]=gra.getText(3);
		}
		return sa;
	}

	// Accounts to be checked by the host
	protected static GRow loadAcctEx(GRow saved) throws Exception
	{
		// Builds the account rows for the host check.
		GRow acct;
		// Uses the shared list when it has rows, else a fresh load.
		if (lst!=null && lst.count()>0)
		{
			acct=new GRow(); int count=lst.count();
			for (int i=0;i<count;i++) acct.addRow((GRow)lst.getObject(i));
		}
		else acct=loadAcct();
		if (saved!=null)
		{
			// With a snapshot, only rows not found unchanged in it are kept, i.e. new or edited
			// accounts.
			for (int i=acct.count()-1;i>=0;i--)
			{
				GRow gra=acct.getRow(i);
				if (-1!=saved.findRowEqual(gra)) acct.delete(i);
			}
		}
		else
		{
			// Without a snapshot, the profile is synced while creating, and names are gathered
			// from the expenses (items when present) or from AAL.
			if (GUtil.isCreating()) updAcctProf(acct);
			GVector v=new GVector();
			String act;
			if (TccBase.getAccounting("EXPENSE"))
			{
				GRow exp=G.data.getRow("EXP");
				for (int i=exp.count()-1;i>=0;i--)
				{
					GRow gr=exp.getRow(i);
					GRow gra = gr.getRow(46);
					int cnta=gra.count();
					if(cnta==0)
						v=addAcct(v,gr.getText(24));
					else
					{
						for(int j = 0; j<cnta; j++)
							v=addAcct(v,gra.getRow(j).getText(24));
					}
				}
			}
			else
			{
				GRow aal=G.data.getRow("AAL");
				int cnta=aal.count();
				for (int j=cnta-1;j>=0;j--)
				{
					GRow gr=aal.getRow(j);
					act=gr.getText(T.AAL_ACTNAME);
					v=addAcct(v,act);
				}
			}
			String[] sa=new String[v.size()];
			sa=v.toStringArray();
			// Accounts no expense or AAL row uses are dropped; a used name with no account throws
			// EA99 naming the first such name.
			for (int i=acct.count()-1;i>=0;i--) if (-1==GUtil.find(sa,acct.getRow(i).getText(NAME))) acct.delete(i);
			String[] saa=new String[acct.count()];
			for (int i=acct.count()-1;i>=0;i--) saa[i]=acct.getRow(i).getText(NAME);
			for (int i=0;i<sa.length;i++) if (GUtil.find(saa,sa[i])==-1) throw new Exception(G.gss("EA99",sa[i]));
		}
		return acct;
	}

	private static GVector addAcct(GVector v, String act)
	{
		// Empty names are skipped; duplicates are kept.
		if (act.length()>0) v.addElement(act);
		return v;
	}

	private static void updAcctProf(GRow actRow)
	{
		GRow grProf=G.data.getRow("PROFILE"); // add/update
		GRow profAcct= FeProfile.getPart(grProf, 1).getRow(0);
		// Valid account rows are removed from the profile part and the given rows appended; other
		// rows stay.
		int count=profAcct.count();
		for (int i=count-1;i>=0;i--)
		{
			if(Tea.validAcct(profAcct.getRow(i))) profAcct.delete(i);
		}
		count=actRow.count();
		for (int i=0;i<count;i++) profAcct.addRow(actRow.getRow(i));
	}

	private void updateAcct()
	{
		// Rewrites ACT from the list in list order, and the profile account part too while
		// creating; list edits persist only through this call.
		boolean fCreating=GUtil.isCreating();
		GRow acct=G.data.getRow("ACT");
		GRow profAcct=null;
		acct.deleteAll();
		if (fCreating)
		{
			GUtil.getWho();
			GRow grProf=G.data.getRow("PROFILE");
			profAcct = FeProfile.getPart(grProf, 1).getRow(0);
			int count=profAcct.count();
			for (int i=count-1;i>=0;i--)
			{
				if(Tea.validAcct(profAcct.getRow(i))) profAcct.delete(i);
			}
		}
		int count=lst.count();
		for (int i=0;i<count;i++)
		{
			GRow dr=(GRow)lst.getObject(i);
			acct.addRow(dr);
			if (fCreating) profAcct.addRow(dr);
		}
	}

	public static boolean checkFields(final GVector flds, GPanel p, final char source)
	{
		// Walks definitions and widgets side by side and returns false at the first blank required
		// field after showing REQUIRED on it; only visible, unprotected fields are checked. Source
		// 'A' checks every required field, and other sources only those with pvis "Y". Fields
		// before the failing one may already have been rewritten.
		int count=acctflds_.count();
		int acctIdx=0;
		for (int i=0;i<count;i++)
		{
			GRow gra=acctflds_.getRow(acctIdx);
			GXItem fld=(GXItem)flds.elementAt(i);
			if (fld!=null)
			{
				if (fld.isBlank() && !fld.isProtected() && gra.getText(AFD_REQ).equals("Y") && fld.isVisible() && (source == 'A' || (gra.getText(AFD_PVIS).equals("Y"))))
				{
					p.error(fld,GPanel.REQUIRED);
					return false;
				}
				acctIdx++;
				String s=fld.getText();
				// Text is upper-cased when AFD_UPPER is "Y", then padded on the side given by
				// AFD_PAD with AFD_PAD_CHAR, or a space.
				if (gra.getText(AFD_UPPER).equals("Y")) s=s.toUpperCase();
				String pad = gra.getText(AFD_PAD); //R=right, L=left Account Padding
				if (pad.length()>0)
				{
					try
					{
						char c;
						if (gra.getText(AFD_PAD_CHAR).length()>0) c=gra.getText(AFD_PAD_CHAR).charAt(0);
						else c=' ';
						// The pad length is the field's own length; any exception while padding is
						// ignored and leaves the text unpadded.
						int padlen=((GXBaseEntry)fld).getLength();
						if (pad.equals("L")) s=WCUtil.padLeft(s,padlen,c);
						else if (pad.equals("R")) s=WCUtil.padRight(s,padlen,c);
					}
					catch (Exception e) {}
				}

				fld.setText(s,false);
			}
		}
		return true;
	}
	
	protected int getPrintFields(GVector flds,GVector wrks,GRow acctRow, String[][] prtDetail, int detCount) {
		// Appends label/value pairs to prtDetail starting at detCount and returns the new count;
		// the caller must size the array.
		int count = wrks.size();
		if (count==0)
		{
			// Without filter combos, the fields visible under an empty filter are printed.
			GRow fields = getVisibleFields(flds, "", acctRow);
			for (int i = 0;i<fields.count();i+=2) {
				prtDetail[detCount][0] = fields.getText(i);
				prtDetail[detCount][1] = fields.getText(i+1);
				detCount++;
			}
		}

		// With combos, each combo's key stored at WORK1+2k+1 picks the fields to print.
		int fieldIdx=0;
		for (int index=0; index<count; index++)
		{
			GCombo cmb=(GCombo)wrks.elementAt(index);
			String fil=acctRow.getText(WORK1+fieldIdx+1);
			fieldIdx+=2;
			GRow fields = getVisibleFields(flds, fil, acctRow);
			for (int i = 0;i<fields.count();i+=2) {
				prtDetail[detCount][0] = fields.getText(i);
				prtDetail[detCount][1] = fields.getText(i+1);
				detCount++;
			}
		}
		return detCount;
	}

	public String getAccountInfo() 
	{
		// Returns null without ACCT_SHOWDEF. For text "DEF" with values "100" and "A" the result
		// is "DEF: 100/A"; without a default row it is "DEF: ".
		String defTxt = G.vars.getText("ACCT_SHOWDEF");
		if (defTxt.length() == 0) return null;
		GRow defAcct = getDefAcct();
		
		String[][] prtDetail = null;
		if (defAcct != null) {
			String[] acctList = GUtil.getTokens(defTxt, '~');
			final int lstLen = acctList.length;
			String[] labs = TeaAccount.getNames(TeaAccount.acctflds_);
			int labLen = labs.length;
  		// One row per field label is allocated, and the array is then cut to the rows
  		// getPrintFields fills.
  		prtDetail = new String[labLen][2];
  		int detCount = getPrintFields(flds_, wrks_, defAcct, prtDetail, 0);
  		String[][] na = new String[detCount][2];
  		System.arraycopy(prtDetail,0,na,0,detCount);
  		prtDetail = na;
		}
		StringBuffer sb = new StringBuffer();
		sb.append(defTxt);
		sb.append(": ");
		if (prtDetail != null)
		{
			for (int i=0;i<prtDetail.length;i++) {
				sb.append(prtDetail[i][1]);
				sb.append('/');
			}
			// Drops the trailing slash.
			if (prtDetail.length>0) sb.setLength(sb.length()-1);
		}
		return new String(sb);
	}
	
	public String[][] getPrintData()
	{
		String[][] prtDetail = null;
		String acctName = "";
		String acctExpName = "";
		String acctItmName = "";
		String acctNames = "";
		int acctPos = 0;
		GRow acctData=null;
		GRow acctRow = null;
		GRow acctExp = null;
		GRow acctExpItm = null;
		GRow acctItm = null;
		GRow defAcct = null;

		//load acctList (ACT)
		GRow acctTable=loadAcct();
		this.sortasc_ = true;

		// Any ACCT_SHOWDEF setting lists the default first; getDefAcct builds its row from the
		// profile text, at the fields' own columns.
		String defTxt = G.vars.getText("ACCT_SHOWDEF");
		// Lists the default first; the other names are appended after it.
		defAcct = getDefAcct();
		if (defAcct != null)
			acctNames = defTxt + "~";

		// Null when there are no accounts and no default.
		if (acctTable.count()==0 && acctNames.equals("")) return null;
		// The accounting method in CLM column 35 decides which rows count as use; with any other
		// value only the default is listed.
		String fAccounting = G.data.getRow("CLM").getText(35);
		//check based on accounting method from CLM
		if (fAccounting.equals("TOTAL"))
		{
			acctData = G.data.getRow("AAL");
			acctPos = T.AAL_ACTNAME;

			//check all rows in acctList(ACT) for matching values in AAL
			for (int acctIdx=0;acctIdx<acctTable.count();acctIdx++)
			{
				// Keeps ACT accounts that some AAL row names.
				acctRow = acctTable.getRow(acctIdx);
				acctName = acctRow.getText(NAME).trim();
				//if actName exists in AAL
				if (acctData.findRow(acctPos, acctName) != null)
				{
					// The indexOf test on name+"~" is there to add each name once.
					if (acctNames.indexOf(acctName+"~")==-1) acctNames += acctName+"~"; //add this actName record(s)
				}
			}
		}
		else if (fAccounting.equals("EXPENSE"))
		{
			acctData = G.data.getRow("EXP");
			acctPos = 24;

			//check all expenses for matching accounts in acctList(ACT)
			for (int expIdx=0;expIdx<acctData.count();expIdx++) //count of expenses
			{
				// Keeps ACT accounts named by an expense, or, for an expense without an account,
				// by one of its items; names compare ignoring case.
				acctExp = acctData.getRow(expIdx); //get expense # n
				acctExpItm = acctExp.getRow(46);
				acctExpName = acctExp.getText(acctPos);

				//check all rows in acctList for matching values in the expense
				for (int tblIdx=0; tblIdx<acctTable.count(); tblIdx++)
				{
					acctRow = acctTable.getRow(tblIdx);
					acctName = acctRow.getText(NAME).trim();
					//no account on the expense: check its items
					if(acctExpName.equals("") && acctExpItm.count()>0)
					{
						// Items are consulted only when the expense's own account is empty.
						for(int itmIdx=0; itmIdx<acctExpItm.count(); itmIdx++)
						{
							acctItm=acctExpItm.getRow(itmIdx);
							acctItmName=acctItm.getText(acctPos);
							if (acctItmName.equalsIgnoreCase(acctName) && (acctNames.indexOf(acctName+"~")==-1))
								acctNames += acctName+"~"; //add this actName record(s)
						}
					}
					else if (acctExpName.equalsIgnoreCase(acctName) && acctNames.indexOf(acctName+"~")==-1)
						acctNames += acctName+"~"; //add this actName record(s)
				}
			}
		}
		if (acctNames.equals("")) return null;

		// Every branch that reaches here has appended a trailing "~".
		acctNames = acctNames.substring(0, acctNames.length()-1); //clip trailing ~ delimiter

		String[] acctList = GUtil.getTokens(acctNames, '~');
		int lstLen = acctList.length;
		String[] labs = TeaAccount.getNames(TeaAccount.acctflds_);
		int open = TeaAccount.OPEN1;
		int labLen = labs.length;
		// Sized for a name row plus up to one row per label for each account, and a blank row
		// between accounts; 2 accounts with 3 labels give 2*4+1 = 9 rows, trimmed below.
		prtDetail = new String[lstLen*(labLen+1)+(lstLen-1)][2];
		int detCount = 0;
		
		//loop through each acct in acctList
		boolean gotDef = false;
		for (int i=0;i<lstLen;i++)
		{
			// The default account's values come from getDefAcct's row; names that are not in the
			// table and are not the default are skipped.
			gotDef = acctList[i].equals(defTxt);
			acctRow = acctTable.findRow(NAME, acctList[i]);
			 if (acctRow != null || gotDef) //found match
			 {
	 				prtDetail[detCount][0] = G.gs("CTO");
	 				prtDetail[detCount][1] = acctList[i];
	 				detCount++;
					if (!gotDef) detCount = getPrintFields(flds_, wrks_, acctRow, prtDetail, detCount);
					else detCount = getPrintFields(flds_, wrks_, defAcct, prtDetail, detCount);
					// A blank row separates accounts, but not after the last one.
					if (i<lstLen-1) { prtDetail[detCount][0] = " ";prtDetail[detCount][1] = " "; detCount++;}
			}
		}
		// Trims the array to the rows filled.
		if (detCount != prtDetail.length)
		{
			String[][] na = new String[detCount][2];
			System.arraycopy(prtDetail,0,na,0,detCount);
			prtDetail = na;
		}
		return prtDetail;
	}

	public static GRow loadAcctDefs()
	{
		// Account field definitions from the TEAACT table, grouped by account id
		GRow result = new GRow();
		// Returns one child row per account id, holding that id's definitions in table order.
		GRow afds,afd;
		String vdata[]=G.vars.getTable("TEAACT");
		int vcount=vdata.length;
		for (int i=0;i<vcount;i++)
		{
			afd=new GRow();
			// Each line is split on '='; only lines whose key is exactly "ACCTFLD." are used, and
			// the value must hold at least 16 '~' tokens in AFD order, or the index access throws
			// out of this method.
			String sall[]=GUtil.getTokens(vdata[i], '=');
			if (sall[0].equals("ACCTFLD."))
			{
				int w = 0;
				String safd[]=GUtil.getTokens(sall[1], '~');
				String actid = safd[w++];
				afd.setText(AFD_ACT_ID, actid); // 0=id
				afd.setText(AFD_FILTER, safd[w++]); // 1=filter value
				int seqid=WCUtil.str2int(safd[w++]);
				afd.setNumber(AFD_SEQ_ID, seqid); // 2=seq id
				afd.setText(AFD_LABEL, G.varSub(safd[w++])); // 3=label
				afd.setText(AFD_TIP, G.varSub(safd[w++])); // 4=tip
				afd.setText(AFD_DEF, safd[w++]); // 5=def
				afd.setText(AFD_MASK, safd[w++]); // 6=mask
				afd.setText(AFD_REQ, safd[w++]); // 7=req
				afd.setText(AFD_UPPER, safd[w++]); // 8=upper
				afd.setText(AFD_PROT, safd[w++]); // 9=prot
				afd.setText(AFD_PAD, safd[w++]); // 10=pad
				afd.setText(AFD_PAD_CHAR, safd[w++]); // 11=padchar
				afd.setText(AFD_ISFILTER, safd[w++]); // 12=isfilter
				afd.setText(AFD_TYPE, safd[w++]); // 13=type
				afd.setText(AFD_DRP_TYPE, safd[w++]); // 14=drp_type
				afd.setText(AFD_DRPS, safd[w++]); // 15=drps
				// 16=pvis, optional, defaults to Y
				String s;
				if (w<safd.length) s = safd[w];
				else s = "Y";
				// Any value other than "N", or no 17th token, becomes "Y".
				afd.setText(AFD_PVIS, (s = (!s.equals("N")?"Y":"N")));
				afds = result.getRow(actid);
				afds.addRow(afd);
			}
		}
		return result;
	}

	public static GRow parseDrps(String drptype,String sa)
	{
		GRow drps=new GRow();
		// Only list type "L" fills the row: "A^B^C" gives texts at 0, 1 and 2. Types T and C, and
		// any other type, return an empty row, so such combos get no entries.
		if (drptype.equals("L"))
		{
			String[] sdrp=GUtil.getTokens(sa,'^');
			int scount=sdrp.length;
			for (int j=0;j<scount;j++) drps.setText(j,sdrp[j]);
		}
		else if (drptype.equals("T"))
		{
			String s = sa;
		}
		else if (drptype.equals("C"))
		{
			String s = sa;
		}
		return drps;
	}

	public static boolean isAcctEmpty() {
		// True only when ACT has no rows and the profile part's account row is null or empty.
		boolean empty = true;
		if (G.data.getRow("ACT").count() > 0) empty = false; // not empty anymore
		else {
			// Check profile accounts
			GRow grProf=G.data.getRow("PROFILE");
			GRow acct = FeProfile.getPart(grProf, 1).getRow(0);
			if (acct!=null && acct.count()>0) empty = false;
		}
		return empty;
	}

	protected static GList getList() { return lst; }


	public boolean sortList(GVector v,int index,boolean fAsc)
	{
		// GUtil.sortList orders by column 1; the direction is remembered for case 100's re-sort.
		GUtil.sortList(v,fAsc, 1);
		this.sortasc_ = fAsc;
		return true;
	}

	public static GRow getCFGFields()
	{
		// Copy of the created definitions, in widget order.
		return (GRow)acctflds_.copy();
	}

	// Per field: the data index (seq) of the fields visible without a filter, else -1
	private int[] getAcctFldIndex()
	{
		final String filter = "";
		final String filterGroup="";
		final GVector flds = flds_;
		int cnt = flds.size();
		String currGroup = "";
		GRow gr;
		int seq=0;
		int out[] = new int[cnt];

		// -1 marks fields that carry a filter value; index i matches acctflds_ row i, which
		// getDefAcct relies on.
		for (int i=0; i<cnt; i++) out[i] = -1;

		for (int i=0;i<cnt;i++)
		{
			GXItem fld=(GXItem)flds.elementAt(i);
			boolean isFilter = false;
			if (fld!=null)
			{
				Object obj;
				if (fld instanceof GCombo)
				{
					obj=((GCombo)fld).getObjectEx();
				}
				else obj=fld.getObject();
				String fil;
				if (obj instanceof String) fil=(String)obj;
				else if (obj!=null)
				{
					gr = (GRow)obj;
					fil=gr.getText(TeaAccount.O_FILTER);
					currGroup = gr.getText(TeaAccount.O_GROUP);
					seq = (int)gr.getNumber(O_SEQ);
					isFilter = gr.getText(TeaAccount.O_ISFILTER).equals("Y");
				}
				else fil=null;
				boolean v=(fil==null || fil.equals(filter) || (isFilter && fil.length()==0 && currGroup.equals(filterGroup)));
				if (v || currGroup.equals(filterGroup))
				{
					if (v)
					{
						out[i] = seq;
					}
				}
			}
		}
		return out;
	}
	
private GRow getDefAcct()
{
	// Cuts the profile's default-account text into one segment per field, each as long as that
	// field's mask.
	String defTxt = G.vars.getText("ACCT_SHOWDEF");
	GRow defAcct = null;

	GRow acctflds=acctflds_;
	int[] lens = new int[acctflds.count()];
	// Each length is the mask length reported by GXTextComponent.length.
	for(int i = 0; i<lens.length;i++)
		lens[i]=GXTextComponent.length(acctflds.getRow(i).getText(AFD_MASK).toCharArray());
	if (defTxt.length() > 0 && lens.length > 0)
	{
			String acctNames = defTxt;
			int ia[] = getAcctFldIndex();
			GRow prof = G.data.getRow("PROFILE");
			GRow allforms = FeProfile.getPart(prof, 1);
			// Profile part 1, text 4, holds the default account's segments back to back.
			String acctSegs = allforms.getText(4);
			defAcct = new GRow("DEFACCT");
			int z = 0;
			// Any exception, such as text shorter than the sum of the segments, stops filling and
			// returns the row with the segments filled so far.
			try
			{
				GRow gra;
				final int cnt = lens.length;
				GRow grTemp = new GRow(cnt);
				for (int i=0; i<cnt; i++)
				{
					gra = new GRow(2);
					gra.setNumber(0, ia[i]); // index
					gra.setNumber(1, lens[i]); // len
					grTemp.addRow(gra);
				}
				// Segments are taken in ascending data-column order. Example: columns 2 and 3 with
				// lengths 4 and 2 and text "1234AB" give column 2 "1234" and column 3 "AB".
				grTemp.sort(0, true);
				for (int i=0; i<cnt; i++)
				{
					gra = grTemp.getRow(i);
					int index = (int)gra.getNumber(0);
					int len = (int)gra.getNumber(1);
					defAcct.setText(index, acctSegs.substring(z, len+z));
					z+=len;
				}
			} catch(Exception e){ }
		}
	return defAcct;
}	
}
