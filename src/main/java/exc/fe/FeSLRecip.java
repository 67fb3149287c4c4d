package exc.fe;

import exc.com.GRow;
import exc.gx.G;
import exc.gx.GEntry;
import exc.gx.GPanel;
import exc.gx.GText;

//--------------------------------------------------------------
public class FeSLRecip extends FeSLCore
	implements FeSLInt
{
	private static final int LISTNAME    = 1;
	private static final int LISTCOMPANY = 3;
	private static final int LISTEMPNO   = 6;
	private static final int CXCOL1      = 200;
//---Controls-------------------------------------------------
	private GEntry fName    = null;
	private GEntry fCompany = null;
	private GEntry fEmpNo   = null;
	private GText  fTxt     = null;
	private String key_     = null;
	private String pic_     = "chklist4";
	private String [][] labels_ = { 
		{ G.gs_("NM1"), "0" },
		{ G.gs_("CMP"), "0" },
		{ G.gs("RREF"), "0" } };

public FeSLRecip()
{
	child_ = this;
}
/**-------------------------------------------------------------
Start
*/
public void onStart()
{
	super.onStart(0);

	// Start 16 above the first column so the first 19 step lands the name field at yCol1 + 3.
	int yOffset = yCol1 - 16;
	int xOffset = xCol1;
	yOffset += 19;

	// Each entry is bound to its record column here; the fields sit 19 pixels apart, an 18 pixel
	// box plus a one pixel gap.
	fName = new GEntry(drEntry.defineText(LISTNAME));
	fName.setLabelc(labels_[0][0]);
	add(xOffset, yOffset, 200, 18, fName);

	yOffset += 19;
	fCompany = new GEntry(drEntry.defineText(LISTCOMPANY));
	fCompany.setLabelc(labels_[1][0]);
	add(xOffset, yOffset, 200, 18, fCompany);

	yOffset += 19;
	fEmpNo = new GEntry(drEntry.defineText(LISTEMPNO));
	fEmpNo.setLabelc(labels_[2][0]);
	add(xOffset, yOffset, 200, 18, fEmpNo);

//now we know the first field
	fFirstField = fName;
	super.onStart(1);
	super.onStart(2);
}
/**-------------------------------------------------------------
Open handler
*/
public boolean onOpen()
{
	super.onOpen();
	setCursor(fFirstField);
	return true;
}

/**---------------------------------------------------------------
Value changed handler
@param msg [in] unique message identifier
@return true=success, false=failed to complete
*/
public boolean onChange(int msg, Object o1, Object o2, Object o3)
{
	int one = 1;
	boolean rc;
	// Both branches pass the message to the base handler, so this panel adds no behaviour of its
	// own for any message.
	switch(msg)
	{
	case 1000:
		rc = super.onChange(msg, o1, o2, o3);
		break;
	default:
		rc = super.onChange(msg, o1, o2, o3);
		break;
	}
	return rc;
}

/**---------------------------------------------------------------
Get screen picture name, if any
@return picture file name
*/
public String getPicture() { return pic_; }

/**---------------------------------------------------------------
Get the list column labels, if any
@return label table
*/
public String [][] getLabels() { return labels_; }
/**-------------------------------------------------------------
Clear record for add
@param setDefault [in] true=set default values, else just clear
*/
public void clearRecord(boolean setDefault)
{
	// The default flag is not used; the record is always just cleared and the enter button
	// re-enabled.
	drEntry.clear();
	fEnter.setEnabled(true);
}
/**-------------------------------------------------------------
Format a text line for the list
@param row [in] data row
@return line text
*/
public String [] formatLine(GRow row)
{
	// The three cells follow the order of labels_, so the column headings match their values.
	String [] fields = new String[3];
	fields[0] = row.getText(LISTNAME);
	fields[1] = row.getText(LISTCOMPANY);
	fields[2] = row.getText(LISTEMPNO);
	return fields;
}
/**-------------------------------------------------------------
Load fields from edit handler
*/
public void loadFields()
{
	fName.setText(drEntry.getText(LISTNAME));
	fCompany.setText(drEntry.getText(LISTCOMPANY));
	fEmpNo.setText(drEntry.getText(LISTEMPNO));
	fEnter.setEnabled(true);
}
/**-------------------------------------------------------------
Validate data entry fields.
@return true=pass, false=fail
*/
public boolean checkFields()
{
	boolean rc = false;

	// Only the name is required; company and reference may be blank.
	if (fName.isBlank())                    error(fName, GPanel.REQUIRED);
	else rc = true;

	return rc;
}
}
