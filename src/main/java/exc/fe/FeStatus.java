/*
 * Shows a read-only status view of one form record and the route that record took. `setRow` must
 * supply the record before `onOpen`. `onStart` builds protected header fields above a four-column
 * list. `onOpen` fills that list with one line per route entry, formatted by `formatLine`, and
 * fills the header from the record's own fields. The only handled message comes from the Close
 * button and closes the panel.
 */
package exc.fe;

import exc.com.GRow;
import exc.com.GUtil;
import exc.com.WCDate;
import exc.gx.G;
import exc.gx.GButton;
import exc.gx.GButtonGroup;
import exc.gx.GEntry;
import exc.gx.GGroupbox;
import exc.gx.GList;
import exc.gx.GPanel;
import exc.gx.GPicture;
import exc.gx.GXItem;

import java.awt.Color;

//---------------------------------------------------------------
public class FeStatus extends GPanel
{
//----record field indexes--------------------------------------
	private static final int FORMID      = 0;
	/**
	 * Positions of fields within the form record `rec_`. `DESCRIPTION` and `ROUTELIST` hold nested
	 * rows rather than plain text.
	 */
	private static final int STATUS      = 1;
	private static final int DESCRIPTION = 2;
	private static final int EMPFIRST    = 3;
	private static final int EMPMIDDLE   = 4;
	private static final int EMPLAST     = 5;
	private static final int ROUTELIST   = 6;
//----route list field indexes---------------------------------
	private static final int RECEIVE_DATE   = 0;
	private static final int ACTION         = 1;
	private static final int ACTION_DATE    = 2;
	private static final int FIRST          = 3;
	private static final int MIDDLE         = 4;
	private static final int LAST           = 5;
//-----------------------------------------------------
	private static final int col1    = 130;
	private static final int cxcol1  = 150;
	private static final int cySpace = 1;
	private static final int cyCell  = 18;
	private static final int cyMargin= 8;
	/**
	 * 18 + 1 = 19 pixels between the tops of successive header lines.
	 */
	private static final int yDelta  = (cyCell + cySpace);
	private static final int cxBut = 50;
//---Controls-------------------------------------------------
	private GEntry   fName    = null;
	private GEntry   fPurpose = null;
	private GEntry   fRef     = null;
	private GEntry   fStatus  = null;
	private GButton  fClose   = null;
	private GList    lst          = null;
//-------------------------------------------------------
	private int [] line = new int[12];
//-----------------------------------------------------
private GRow rec_ = null;
public FeStatus()
{
	super(false);
	setSize(580, 294);
}
/**---------------------------------------------------------------
Start
*/
public void onStart()
{
	// Fills `line[i] = 18 + 19*i`, giving 18, 37, 56 and so on. Only the first three values place
	// fields in this panel.
	int cum = cyCell;
	for (int i = 0; i < line.length; i++)
	{
		line[i] = cum;
		cum += yDelta;
	}
//now build the panel
	lst = new GList();
	lst.setMessage(200);
	lst.addColumn(225, G.gs_("NM1"));
	lst.addColumn(125, G.gs_("AT1"));
	lst.addColumn( 99, G.gs_("RD1"), 4);
	lst.addColumn( 99, G.gs_("AD1"), 4);
	// The list starts at y = 87, just below the group box that spans y = 10 to 82.
	add(10, 87, 0, 200, lst);
//-----------------------------------------------------
	GXItem item;
	item = new GGroupbox();
	// The group box background, and in classic mode its black border, depend on the active UI
	// style.
	item.setBackground(
	G.isUI(G.UI_CLASSIC)? G.COLOR_PANEL_BACKGROUND : G.COLOR_DISABLED_BACK);
	if (G.isUI(G.UI_CLASSIC)) item.setBorder(Color.black);
	add(10, 10, 565, 72, item);
	add(15, 15, new GPicture("report.gif"));
//-----------------------------------------------------
	fName = new GEntry();
	fName.setLabelc(G.gs_("NM1"));
	fName.setProtect(true);
	add(col1+ 0, line[1-1], 370, 18, fName);

	fPurpose = new GEntry();
	fPurpose.setLabelc(G.gs_("RPT"));
	fPurpose.setProtect(true);
	add(col1+ 0, line[2-1], 370, 18, fPurpose);
//-----------------------------------------------------
	fRef = new GEntry();
	fRef.setLabelc(G.gs_("REF"));
	fRef.setProtect(true);
	add(col1+ 0, line[3-1], 120, 18, fRef);

	fStatus = new GEntry();
	fStatus.setLabelc(G.gs_("STA"));
	fStatus.setProtect(true);
	// The status field goes 80 pixels to the right of the reference field's right edge, on the
	// same line as that field.
	add(fRef.right() + 80, line[3-1], 170, 18, fStatus);
//-----------------------------------------------------
	int xx = 510;
	GButtonGroup   group = new GButtonGroup();
	add(group);

	fClose = new GButton(GPanel.CLOSE);
	fClose.setMessage(100);
	add(xx, 20, cxBut, GPanel.CYBUTTON, fClose);
			group.add(fClose);
	group.setDefault(fClose);
}
/**-------------------------------------------------------------
Open
*/
public boolean onOpen()
{
	// This throws if `setRow` was never called, because `rec_` is dereferenced directly.
	GRow  row   = rec_.getRow(ROUTELIST);
	int   count = row.count();
	lst.removeAll();
	for (int i = 0; i < count; i++)
	{
		GRow row1 = row.getRow(i);
		// Lines carry no attached object, since the list here is display only.
		lst.add(formatLine(row1), null);
	}
	lst.select(0);

	fName.setText(FeProfile.getFullName(rec_, EMPFIRST));
	// The description is a nested row; its first text becomes both the purpose field and part of
	// the title.
	String text = rec_.getRow(DESCRIPTION).getText(0);
	fPurpose.setText(text);
	fRef.setText(rec_.getText(FORMID));
	fStatus.setText(GUtil.getFormStatus(rec_.getText(STATUS)));
	setTitle(G.gs_("FS2") + " [" + text + "]");
	return true;
}
//------------------------------------------------
public boolean onChange(int msg, Object o1, Object o2, Object o3)
{
	boolean rc = true;
	switch(msg)
	{
	// Every message returns true, and messages other than 100 are not passed to the superclass.
	case 100: close();
		break;
	default:
		break;
	}
	return rc;
}
/**-------------------------------------------------------------
Format the line for the list
*/
private String [] formatLine(GRow row)
{
	String [] fields = new String[4];
	String text;
	int index;
	text = row.getText(FIRST);
//if the %EMP% tag is present, replace it with the SYS@EMP value
	index = text.indexOf("%EMP%");
	if (index != -1)
	{
		StringBuffer buffer = new StringBuffer(text.substring(0, index));
		buffer.append(G.vars.getText("SYS@EMP"));
		buffer.append(text.substring(index + "%EMP%".length()));
		fields[0] = new String(buffer);
	}
	else fields[0] = FeProfile.getFullName(row, FIRST);
	fields[1] = GUtil.getFormStatus(row.getText(ACTION));

	double date = row.getDate(RECEIVE_DATE);
	// A date of zero or less shows as an empty column rather than a formatted date.
	text = date > 0 ? WCDate.getMDY(date) : "";
	fields[2] = text;

	date = row.getDate(ACTION_DATE);
	text = date > 0 ? WCDate.getMDY(date) : "";
	fields[3] = text;
	return fields;
}
/**
 * @param row [in] form record to show
 */
public void setRow(GRow row)
{
	// Only the reference is stored; the fields and list are filled from it in `onOpen`.
	rec_ = row;
}
}
