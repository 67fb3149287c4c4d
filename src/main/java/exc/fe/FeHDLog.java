/*
 * Shows log rows in a sortable list, with a detail group below that displays the selected row. It
 * also offers a case-insensitive text search that wraps once, a dialog for adding a new row, and
 * printing or previewing of the list cells. setData must run before onOpen, because onOpen sorts
 * and lists theData_. onStart builds the widgets that onOpen and onChange use. onChange handles
 * message numbers: 100 for a selection, 152 for a key in the find field, 151 for find, 200 for a
 * new row, 300 for close, and 600/601 for print and preview.
 */
package exc.fe;

import exc.com.GRow;
import exc.com.GUtil;
import exc.com.GVector;
import exc.com.WCDate;
import exc.gx.G;
import exc.gx.GButton;
import exc.gx.GEntry;
import exc.gx.GGroupbox;
import exc.gx.GList;
import exc.gx.GPanel;
import exc.gx.GPicture;
import exc.gx.GText;
import exc.gx.GTextArea;
import exc.gx.GToolButton;
import exc.gx.GToolbar;

import java.awt.Color;

public class FeHDLog extends GPanel
{

	// Field indices of a log row.
	public static final int LOG_COMPID = 0;
	public static final int LOG_ID = 1;
	public static final int LOG_DATE = 2;
	public static final int LOG_TYPE = 3;
	public static final int LOG_SRC = 4;
	public static final int LOG_REF = 5;
	public static final int LOG_CATCODE_1 = 6;
	public static final int LOG_CATTEXT_1 = 7;
	public static final int LOG_SUBJECT = 8;
	public static final int LOG_COMMENT = 9;
	public static final int SRC_EMPID = 10;
   public static final int SRC_EMPNO = 11;
   public static final int SRC_LNAME = 12;
   public static final int SRC_FNAME = 13;
   public static final int SUB_EMPID = 14;
   public static final int SUB_EMPNO = 15;
   public static final int SUB_LNAME = 16;
   public static final int SUB_FNAME = 17;
	public static final int LOG_OPENTEXT1 = 18;
	public static final int LOG_OPENTEXT2 = 19;
	public static final int LOG_OPENTEXT3 = 20;
	public static final int LOG_OPENTEXT4 = 21;
	public static final int LOG_OPENTEXT5 = 22;

	/**
	 * Working columns filled by this class: WRK_SRC and WRK_SUB hold names built by formatName,
	 * and WRK_NAME holds the text passed to createNew, cut to 50 characters.
	 */
	public static final int WRK_SRC = 40;
	public static final int WRK_SUB = 41;
	public static final int WRK_NAME = 42;

	public static final String UNDEFINED_CATCODE = "???";
   private static final String FIND = G.gs_("BAS28");

	// Detail fields.
	private GGroupbox aGrp;   
	private GText aId;                           
	private GText aDate;
	private GText aOrig;
	private GText aCat;
	private GText aSubj;
	private GTextArea aCom;

	// Search widgets.
	private GEntry aFindFld = null;
	private GButton aFind = null;

	// Constants
	private static final int MAXTEXTAREA = 2048;
	private static final int YDELTA = 19;

	private GButton fFind = null;
	private GEntry fFindFld_ = null;

	private GRow theData_ = null;
	private GList lst = null;
	/**
	 * Y positions of 12 detail lines, YDELTA apart. onStart uses only the first three.
	 */
	private int[] line = new int[12];

	//  Fields of the DTA indices mapped onto the list column numbers.
	private int[] FLDS_ = { LOG_ID, LOG_REF, LOG_DATE, WRK_SRC, LOG_CATTEXT_1, LOG_SUBJECT, LOG_COMMENT };

	public FeHDLog()
	{
		setSize(800,600);
	}
	
	/**
	 * The single buffer is reused for each row, which is safe because formatName returns a new
	 * String each time. gra must be non-null.
	 */
	public void setData(GRow gra)
	{
		theData_ = gra;
		StringBuffer sb = new StringBuffer();
		
		// Calculate the names of the issuer and subject of the note for display purposes.
		for(int i = theData_.count() - 1; i >= 0; --i) {
			GRow gr = gra.getRow(i);
			gr.setText(WRK_SUB, formatName(sb, gr.getText(SUB_FNAME), gr.getText(SUB_LNAME), gr.getText(SUB_EMPNO), gr.getText(SUB_EMPID)));
			gr.setText(WRK_SRC, formatName(sb, gr.getText(SRC_FNAME), gr.getText(SRC_LNAME), gr.getText(SRC_EMPNO), gr.getText(SRC_EMPID)));
		}
	}

	// Format a person's name in "last, first (number-ID)" format.
	public static String formatName(StringBuffer sb, String fn, String ln, String emp, String Id)
	{
		sb.setLength(0);
		sb.append(ln);
		sb.append(", ");
		sb.append(fn);
		sb.append(" (");
		sb.append(emp);
		sb.append('-');
		sb.append(Id);
		sb.append(")");
		return new String(sb);
	}
   
	public void onStart()
	{
		super.onStart();
		boolean classic = G.isUI(G.UI_CLASSIC);

      GToolbar toolbar = new GToolbar();
		GToolButton button = toolbar.add(G.gs_("NEW"), 200, G.gs_("NEN"), null, "new6_.gif");
		button = toolbar.add(G.gs_("PRT"), 600, null, null, "print2_.gif");   // Print
		button = toolbar.add(G.gs("PPV"), 601, null, null, "print2_.gif");
		button = toolbar.add("Close", 300, G.gs_("CLO"), null, "save3_.gif");
		add(0,0, cx, 0, toolbar);
		
		// Add a find field.
		int x = cx - 170 - 50;
		int y = toolbar.top();
		y += 15;
		aFindFld = new GEntry();
		aFindFld.setMessage(152);
		aFindFld.setKeyMessage(152);
		aFindFld.setResize(8);
		add(x, y, 145, 18, aFindFld);
		x = aFindFld.right() + 3;
		aFind = new GButton(FIND);
		aFind.setResize(8);
		aFind.setMessage(151);
		aFind.setTipText(G.gs_("BAS29"));
		add(x, y + 1, stringWidth(this, FIND) + 15, CYBUTTON-4, aFind);

		// Create the list.
		lst = new GList();
		lst.setResize(3);
		lst.setMessage(100);

		// The six fixed columns add up to 540, so the comment column takes the remaining width, cx
		// - 40 - 540.
		int total=0;
		lst.addColumn(70, G.gs_("BAS30"), 3).setResize(false);
		total += 70;
		lst.addColumn(100, G.gs_("REF")).setResize(false);
		total += 100;
		lst.addColumn(70, G.gs_("DTE")).setResize(false);
		total += 70;
		lst.addColumn(100, G.gs_("BAS31")).setResize(false);
		total += 100;
		lst.addColumn(100, G.gs_("FCAT")).setResize(false);
		total += 100;
		lst.addColumn(100, G.gs_("SBJ")).setResize(false);
		total += 100;
		lst.addColumn(cx - 40 - total, G.gs_("CM1"));
		lst.setSort(true);

		int mx = 10;
		int my = 5;
		int cydata = 150;
		x = mx; y = toolbar.bottom() + my;
		// The list height leaves cydata (150) pixels below it for the detail group.
		add(x,y, cx - 2*mx, cy - y - my - cydata, lst);

		y = lst.bottom() + 13;
      GGroupbox grp = aGrp = new GGroupbox();
      grp.setResize(6);
		grp.setBackground(classic ? Color.lightGray : G.COLOR_DIALOG_BACKGROUND);
      grp.setBorder(classic ? Color.black : G.COLOR_DIALOG_BACKGROUND.darker());
      grp.setText(G.gs_("DET"));
      grp.setFont(G.FONT_BOLD);
      grp.setForeground(Color.blue.darker());
		add(mx, y, cx - 2*mx - 2, cy - y - 2, grp);

		// Create the line geometry of the width and heigth of a mini-component.
		int idx = 0;
		// Line positions start 17 below the group top, so they fall at top, top+19, top+38 and so
		// on.
		int cum = grp.top() + 17; 
		int top = cum;
		for(int i = 0; i < line.length; i++, cum += YDELTA) 
			line[i] = cum;

		// Add the mail pic.
		GPicture pic = new GPicture("env2_.gif");
		pic.setResize(4);
		add(grp.left()+10, top-3, pic);

		// Line +0: ID, date, origin.
		int col11 = 90;             
		int col21 = col11 + 160;
		int col31 = col21 + 160;

		aId = new GText();
		aId.setResize(6);
		aId.setLabelc(G.gs_("ITM"));
		aId.setForeground(Color.blue.darker());
		add(col11, line[idx], 120, 18, aId);

		aDate = new GText();
		aDate.setResize(6);
		aDate.setLabelc(G.gs_("CRT"));
		aDate.setForeground(Color.blue.darker());
		add(col21, line[idx], 120, 18, aDate);

		aOrig = new GText();
		aOrig.setResize(6);
		aOrig.setLabelc(G.gs_("BAS31"));
		aOrig.setForeground(Color.blue.darker());
		add(col31, line[idx], 120, 18, aOrig);

		// Line +1: category, subject.
		++idx;
		aCat = new GText();
		aCat.setResize(6);
		aCat.setLabelc(G.gs_("FCAT"));
		aCat.setForeground(Color.blue.darker());
		add(col11, line[idx], 120, 18, aCat);

		aSubj = new GText();
		aSubj.setResize(6);
		aSubj.setLabelc(G.gs_("SBJ"));
		aSubj.setForeground(Color.blue.darker());
		add(col31, line[idx], 120, 18, aSubj);

		// Line +2: comment.
		++idx;
		aCom = new GTextArea(1);
		aCom.setResize(6);
		aCom.setProtect(true);
		aCom.setLabelc(G.gs_("CMT"));
		aCom.setForeground(Color.blue.darker());
		aCom.setBackground(classic ? Color.lightGray : G.COLOR_DIALOG_BACKGROUND);
		// The comment area stretches to 5 pixels inside the group's right edge.
		add(col11, line[idx], aGrp.right() - col11 - 5, 72, aCom);

	}

	public boolean onOpen()
	{
		setTitle(G.gs_("BAS32"));

		// Sort descending.
		theData_.sort(LOG_ID, false);

		int count = theData_.count();
		lst.removeAll();
		// Create the list.
		for(int i=0; i<count; i++) {
			GRow row = theData_.getRow(i);
			lst.add(formatLine(row), row);
		}
        
		lst.select(0);
		return true;
	}
	
	public boolean onClose(Object s)
	{
		return true;
	}
	
   public boolean onChange(int msg, Object s1, Object s2, Object data)
   {
		switch(msg) {
		case 100:
			loadInfo((GRow)data);
			setFindButton();
			break;
		case 152:
			setFindButton();
			break;
		// Searches the rows after the selection first; if that finds nothing, searches once more
		// from row 0. For example, with row 4 selected and 10 rows, rows 5..9 are checked, then
		// rows 0..9. Each row's cells are joined with a backquote and upper-cased, so the match
		// ignores case.
		case 151:
		{
			String code = aFindFld.getText().toUpperCase();
			int index = lst.getSelectedIndex();
			int cnt = lst.count();
			int findex = -1;
			boolean loop = true;
			index++;
			int sindex = index;
			int eindex;
			int loopcnt = 0;
			eindex = cnt;
			// search the rows after the selection, then wrap to the top
			StringBuffer buffer = new StringBuffer();
			// Element 4 of the list info is taken as the number of columns.
			int cntc = lst.getListInfo()[4];
			while(findex == -1) {
				for(int x = sindex; x < cnt; x++) {
					buffer.setLength(0);
					for(int y = 0; y < cntc; y++) {
						buffer.append(lst.getItem(x, y));
						buffer.append('`');
					}
					// upper case and check
					String s = new String(buffer);
					s = s.toUpperCase();
					if(s.indexOf(code) != -1) {
						findex = x;
						break;
					}
				}
				if(findex == -1) {
					// stop after wrapping once
					if(loopcnt == 1)
						break;
					loopcnt++;
					eindex = sindex;
					sindex = 0;
				}
			}
			if(findex != -1)
				lst.select(findex);
			else
				infoBox(G.gs_("BAS33"), G.gss_("BAS34", new String[]{aFindFld.getText()}));
			break;
		}
		// The new row gets the reference and id of the row selected in FeList. On OK it is added
		// to the list only, not to theData_, and the list is re-sorted by column 2 in descending
		// order before row 0 is selected.
		case 200:					//	New log entry.
			G.clearObjects("exc.fe.FeHDNew");
			FeHDNew fe = (FeHDNew)G.createObject("exc.fe.FeHDNew");

			String[] ref = getRef();

			GRow gr = createNew(ref[0], ref[1]);
			fe.setData(gr);
			pop(fe, "",-1);
			String sx = getClose();
			if(sx.equals(GPanel.OK)) {
				lst.add(formatLine(gr), gr);
				lst.sort(2, false);
				lst.select(0);
			}
			break;
		case 300:
			close(GPanel.OK);
			break;
		case 600:				//	Print the list.          
		case 601:				//	Preview list.          
		{
			int cntc = lst.getListInfo()[4];
			int cnt = lst.count();
			String[][] table = new String[cnt][cntc];
			for(int y = 0; y < cnt; y++) {
				for(int x = 0; x < cntc; x++)
					table[y][x] = lst.getItem(y,x);
			}
			// Both messages copy every list cell in display order; 600 prints and 601 previews.
			boolean fPrint = msg == 600;
			FeHDPrint custPrint = new FeHDPrint();
			custPrint.PrintIt(fPrint, this, table);
			// Brings this panel's frame back in front after the print or preview.
			G.getFrame(getPanel()).toFront();
			break;
		}

		default:
			super.onChange(msg, s1, s2, data);
			;
		}
		// Every message, whether handled above or not, reaches the superclass here, and its result
		// is returned.
		return super.onChange(msg, s1, s2, data);
   }

	// Sort a listbox column.
	public boolean sortList(GVector v, int index, boolean fAsc)
	{
		// index is a list column number, mapped through FLDS_ to the row field to sort by.
		GUtil.sortList(v, fAsc, FLDS_[index]);
		return true;
	}

	private void setFindButton()
	{
		// Find is enabled only while the find field is not blank.
		aFind.setEnabled(!aFindFld.isBlank());
	}

	private void loadInfo(GRow gr)
	{
		// A null row hides all six detail widgets and leaves their text unchanged.
		boolean visible = gr != null;
		aId.setVisible(visible);
		aDate.setVisible(visible);
		aOrig.setVisible(visible);
		aCat.setVisible(visible);
		aSubj.setVisible(visible);
		aCom.setVisible(visible);
		if(visible) {
			// Shows the id with the reference appended when there is one; for example, id 42 with
			// reference "A7" gives "42/A7".
			String id = GUtil.format(gr.getNumber(LOG_ID), 0);
			String order = gr.getText(LOG_REF);
			if(order.length() > 0)
				id += "/" + order;
			aId.setText(id);
			aDate.setText(WCDate.getMDY(gr.getDate(LOG_DATE)));
			aOrig.setText(gr.getText(WRK_SRC));
			aCat.setText(gr.getText(LOG_CATTEXT_1));
			aSubj.setText(gr.getText(LOG_SUBJECT));
			aCom.setText(gr.getText(LOG_COMMENT));
		}
	}

	/**
	 * Builds an unsaved row dated now, without a LOG_ID. The source person comes from FeList's
	 * helper row and the subject from the "USER" row in G.data; person columns 4, 6, 1 and 3 give
	 * the first name, last name, number and id.
	 */
	public static GRow createNew(String order, String text)
	{
		GRow gr = new GRow();
		gr.setDate(LOG_DATE, WCDate.now());
		gr.setText(LOG_TYPE, "HLPDSK");
		gr.setText(LOG_SRC, "MANUAL");
		gr.setText(LOG_REF, order);

		FeList list = (FeList)G.getObject("exc.fe.FeList");
		GRow person = list.getHelper();

		String fn = person.getText(4);
		gr.setText(SRC_FNAME, fn);

		String ln = person.getText(6);
		gr.setText(SRC_LNAME, ln);

		String emp = person.getText(1);
		gr.setText(SRC_EMPNO, emp);

		String Id = person.getText(3);
		gr.setText(SRC_EMPID, Id);

		String name = formatName(new StringBuffer(), fn, ln, emp, Id);
		gr.setText(WRK_SRC, name);

		person = G.data.getRow("USER");
		fn = person.getText(4);
		gr.setText(SUB_FNAME, fn);

		ln = person.getText(6);
		gr.setText(SUB_LNAME, ln);

		emp = person.getText(1);
		gr.setText(SUB_EMPNO, emp);

		Id = person.getText(3);
		gr.setText(SUB_EMPID, Id);

		name = formatName(new StringBuffer(), fn, ln, emp, Id);
		gr.setText(WRK_SUB, name);

		// Keeps only the first 50 characters; for example, a 60-character text loses its last 10.
		if(text.length() > 50)
			text = text.substring(0, 50);
		gr.setText(WRK_NAME, text);

		return gr;
	}

	/**
	 * Returns seven cells in the same order as the list columns and FLDS_.
	 */
	private static String[] formatLine(GRow gr)
	{
		String[] line = new String[7];
		int index = 0;
		line[index++] = GUtil.format(gr.getNumber(LOG_ID), 0);
		line[index++] = gr.getText(LOG_REF);
		line[index++] = WCDate.getMDY(gr.getDate(LOG_DATE));
		line[index++] = gr.getText(WRK_SRC);
		line[index++] = gr.getText(LOG_CATTEXT_1);
		line[index++] = gr.getText(LOG_SUBJECT);
		line[index++] = gr.getText(LOG_COMMENT);
		return line;
	}

	private String[] getRef()
	{
		FeList list = (FeList)G.createObject("exc.fe.FeList");

		GRow order = list.getSelected();
		// Both parts stay empty strings when FeList has no selected row.
		String[] ref = new String[]{ "", "" };
		if(order != null) {
			ref[0] = order.getText(LOG_REF);
			ref[1] = order.getText(LOG_ID);
		}
		return ref;
	}

}
