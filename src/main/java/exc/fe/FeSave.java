package exc.fe;

import exc.gx.GCheckbox;
import exc.gx.GMessage;

/** 
Save dialog with an optional private folder checkbox
**/
public class FeSave extends GMessage
{
	private GCheckbox off   = null;
	private boolean   check = false;
/**-------------------------------------------------------------
Constructor 
@param text [in] message text
@param style [in] nonzero for icon (M_STOP,M_INFORMATION, etc)
@param pic [in] picture name
@param defButton [in] default button
@param check [in] true=show the checkbox
*/
public FeSave(String text, int style, String pic, int defButton,
			  boolean check)
{
	super(text, style, pic, defButton);
	this.check = check;
	// Grow the dialog by 18 pixels only when the checkbox will be shown, so the plain message
	// keeps its size.
	if (check) setSize(cx, cy + 18); //add for check box space
}
/**-------------------------------------------------------------
On start 
*/
public void onStart()
{
	super.onStart();
	// The checkbox is always created even when not added, so isPool can call findItem and getText
	// on it without a null check.
	off = new GCheckbox();
	off.setMessage(500);

	if (check) add(60, cy - 60, off);

	off.setLabel("save to my private folder");
	off.setProtectPanel(false);
}
/**-------------------------------------------------------------
Return the CheckBox state
@return true if the checkbox is present and not checked
*/
public boolean isPool()
{
//if we did not find the checkbox (somehow deleted) return false
	return (findItem(off) != -1 && !off.getText().equals("X"));
}
}
