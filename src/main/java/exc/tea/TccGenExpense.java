package exc.tea;

import exc.com.GRow;
import exc.com.GUtil;
import exc.com.GVector;
import exc.gx.G;
import exc.gx.GButton;
import exc.gx.GPanel;
import exc.gx.GPicture;
import exc.gx.GTextArea;

import java.awt.Color;

class TccGenExpense extends TeaExpBase
{
	private	GPanel		theAttendees = null;
	private GButton		fAttendees = null;
	public static final int	REASON = 65,ATTENDEES = 43;
	private static final String	ATT = G.gs("ATT")+"...";
	private boolean	fBen_ = false;
	private GPicture	fPic = null;
	private GRow		drExp = null;

	GTextArea fReason = null;

/**
 *   Handle the creation of the fields.
 */
protected void onStart(GRow dr)
	{
	super.onStart(dr);
	int x = e.col1;
	int width = 18*10;
	
	if ( type("AC") )
		{
		fReason = new GTextArea ( dr.defineText(REASON), 1 );
	
		String label = "",tip="";
		String s = getOpt(1);
		if ( s.length() == 0 )
			{
			label = G.gs("DCR");
			tip = G.gs("DEX");
			}
		else
			{
			String ast[] = GUtil.getTokens(s,'^');
			label = ast[0];
			if ( ast.length > 1 )
				tip = ast[1];
			}
		fReason.setLabelc(label);
		if ( tip.length() > 0 )
			fReason.setTipText(tip);
		fReason.setMaxLength(80);
		e.add(x,e.line[3],width,2*18+1,fReason);
		}

	// The fields added so far are saved as the common set before the attendee controls are added.
	e.commonFieldsML_ = e.getItems().copy();
	if ( type("BC") )
		{
		e.removeAll(false);				// Clear the "common" fields so they are not added twice
		fAttendees = new GButton(ATT);		// Allow the setting of the attendees
		fAttendees.setBorder(Color.black);
		fAttendees.setMessage(20002);

		int ht = e.line[4];
		fPic = new GPicture("people2.gif");
		fPic.setResize(16);
		// The attendee button and picture are placed only outside GUtil.de mode and for non-"E"
		// types, although they are always created.
		if ( !GUtil.de && !type("E") )
			{
			e.add(e.col2-40,ht-4,fPic);
			e.add(e.col2,ht,120,3*8,fAttendees);
			}

		e.commonFieldsMR_ = (GVector)e.getItems().clone();
		}
	drExp = dr;
	}


// This checks the attendee part of the screen.

public boolean onCheck(GRow dr)
	{
	if ( !super.onCheck(dr) )
		return false;
	
	if ( type("AC") )
		{
		if ( fReason.isBlank() )
			{
			e.error(fReason,GPanel.REQUIRED);
			return false;
			}
		}

	if ( type("BC") )
		{
		GRow drA = dr.getRow(ATTENDEES);
		// An option of "Y" in slot 0 gives need 1. A number in slot 3 overrides it with n-1: "3"
		// gives need 2, so at least 3 attendees are required.
		String att = getOpt(4,0);		// Attendees is first
		int need = att.equals("Y") ? 1 : 0;
		att = getOpt(4,3);
		if ( att.length() > 0 )
			need = (int)GUtil.str2num(att) - 1;			// More than this many attendees required
		if ( !GUtil.de && !fBen_ && (drA == null || drA.count() <= need) && !type("E") )	
			{
			// Opens the attendee popup, then passes only if the count now exceeds need.
			onChange ( 20002,"","", null );				// Pop the attendees
			return dr.getRow(ATTENDEES).count() > need;
			}
		}
	return true;
	}

/**
*   Handle synchronous events
*/

public boolean onChange(int what, Object oldval, Object newval, Object source)
	{
	if ( what == 20002 )
		{
		if ( theAttendees == null )		// Attendee panel
			{
			String classpath = getOpt(3);	// Optional 4th parameter.  Use default pop object.
			if ( classpath.length() == 0 )
				classpath = "exc.tea.TcpAttendees";
			theAttendees = G.newObject(classpath);
			}

		// Makes sure an attendee row set exists before the popup edits it.
		if ( drExp.getRow(ATTENDEES).count() == 0 )					// Setup an empty set of rows for attendees.
			drExp.setRow(ATTENDEES,new GRow());
		if ( !GUtil.de )
			{
			theAttendees.onChange(1000,e.drExp.getRow(ATTENDEES),getOpt(4),null);			// 4th parm is extra option
			G.pop(e,theAttendees,G.gs("ATT"),-1,0,0);	// Pop the attendees open
			setAttendeeButton();
			}
		}
	return super.onChange(what,oldval,newval,source);
	}

	
/**
*   Set the attendee button
*/
private void setAttendeeButton()
	{
	if ( !type("BC") )
		return;
	
	boolean ben = fBen_;
	fAttendees.setVisible(!ben);		// Turn on/off and don't allow them to display attendee records for the benefactor
	fPic.setVisible(!ben);		// Turn on/off
	if ( ben )
		return;

	int nb = e.drExp.getRow(ATTENDEES).count();
	Color fcol = Color.black;
	String msg;
	if ( nb == 0 ) 
		msg = ATT;
	else 
		{
		msg = nb+" "+ATT;		// count of people
		fcol = Color.blue.darker();
		}
	fAttendees.setText(msg);
	fAttendees.setForeground(fcol);
	}
	
public void onNew(GRow dr)
	{
	super.onNew(dr);
	dr.setRow(ATTENDEES,null);
	}
	
/**
*   User has picked a row in the expense tab.
*/

protected void onDisplay(GRow dr)
	{
	super.onDisplay(dr);
	String code = TccExpense.getCode(dr);
	// A benefactor row exists only in type 2, when this row's code matches the root's code. Its
	// attendees are cleared and the button is hidden.
	boolean ben =  ( e.type_ == 2 && TccExpense.getCode(e.getRoot()).equals(code) );	// Examine the root.
	fBen_ = ben;
	if ( fBen_ )
		dr.setRow(ATTENDEES,null);
	setAttendeeButton();
	}

}
