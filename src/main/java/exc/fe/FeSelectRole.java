/*
 * Lets the user pick one person from a list and turns that choice into a role value. `setData`
 * must run before `onStart` and `onOpen`, because both read `persons_`. `onOpen` fills the list,
 * and each row carries its token array. The OK button, or a double-click on a row, stores the
 * first character of the selected row's first token in `sel_` and closes the panel. `getData` then
 * maps that character to a number.
 */
package exc.fe;

import exc.com.GUtil;
import exc.gx.G;
import exc.gx.GButton;
import exc.gx.GButtonGroup;
import exc.gx.GList;
import exc.gx.GPanel;
import exc.gx.GPicture;

import java.awt.Color;

//----------------------------------------------------------------
public class FeSelectRole extends GPanel
{
//-------------------------------------------------------
	private GList lst = null;
	private static final int cyCell = 30;
	private String [][] persons_ = null;
	private char sel_ = ' ';
//-----------------------------------------------------
public FeSelectRole()
{
	super();
	setSize(322, 500);
}
/**-------------------------------------------------------------
Start
*/
public void onStart()
{
//we can only see ten lines, even if there is more
	sizeTo(322, 80 + Math.min(10, persons_.length) * cyCell);
	// The panel height was set above as 80 plus 30 per visible person, capped at ten. For three
	// persons that gives 80 + 3*30 = 170.
	add(1, 1, new GPicture("hand2.gif"));

	int xOffset = 36;
	int yOffset = 10;

	lst = new GList();
	lst.setBorder(Color.black);
	lst.setMessage(800);
	lst.addColumn(250, "Logon as");

	// The list box itself is sized for up to ten cells of 30 pixels, matching the panel height;
	// further persons scroll.
	int cylst = Math.min(10, persons_.length) * cyCell;
	add(xOffset, yOffset, 0, cylst, lst);

//-----------------------------------------------------
	GButtonGroup   group = new GButtonGroup();
	GButton ok;
	add(group);

	ok = new GButton(GPanel.OK);
	ok.setMessage(600);
	// In classic UI mode the OK button sits near the left edge; otherwise it sits 80 pixels in
	// from the right edge.
	int xx = G.isUI(G.UI_CLASSIC) ? 20 : (right() - 80);
	int dif = 75;
	// The button row sits 24 pixels above the panel height, so it follows the resize done in
	// `onStart`.
	add(xx, cy - 24, 70, GPanel.CYBUTTON, ok);
			group.add(ok);
	group.setDefault(ok);
}
/**-------------------------------------------------------------
Open
*/
public boolean onOpen()
{
	lst.removeAll();
	for (int i = 0; i < persons_.length; i++)
	{
		// Token 1 is the text shown in the list, and the whole token array is attached to the row,
		// so `onChange` can read token 0 later.
		lst.add(persons_[i][1], persons_[i]);
	}
	lst.select(0);
	setTitle(G.gs_("SRL"));
	return true;
}
//----------------------------------------------------
public void setData(String [] entries)
{
	// Each entry is split on '^' into its own token array; the count of entries sets how many rows
	// the list gets.
	String [][] tokens = new String[entries.length][];
	for (int i = 0; i < entries.length; i++)
		tokens[i] = GUtil.getTokens(entries[i], '^');
	persons_ = tokens;
}
/**-------------------------------------------------------------
Get the users role
*/
public int getData()
{
	int w = 1;
	// Any character not listed here, including the initial blank left when no choice was made,
	// returns 1.
	switch (sel_)
	{
	case 'P': w= 4;
		break;
	case 'U': w= 64;
		break;
	case 'D': w= 16;
		break;
	case 'S': w= 16384;
		break;
	case 'X': w= 32;
	}
	return w;
}
/**-------------------------------------------------------------
Value changed handler
@param msg [in] unique message identifier
@return true=success, false=failed to complete
*/
public boolean onChange(int msg, Object o1, Object o2, Object o3)
{
	boolean rc = true;
	switch(msg)
	{
	case 800:
		// Only a double-click on the list goes on into the OK case below; any other list event
		// stops here.
		if (!getText(o2).equals("DCLICK"))    break;
	case 600:
		sel_ = ((String[])lst.getSelectedObject())[0].charAt(0);
		close(OK);
		break;
	default:
		rc = super.onChange(msg, o1, o2, o3);
		break;
	}
	return rc;
}
}
