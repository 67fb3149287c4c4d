/*
 * Shows the expense categories from TccBase.exp whose codes appear in a slash-delimited filter
 * string, and lets the user pick one. setData must supply that string before onOpen, because
 * onOpen reads it without a null check. Picking a row pushes the entry to the parent TccExpense
 * panel's status through onChange. A mouse pick or the hidden default button closes the panel, and
 * getData then returns the chosen entry.
 */
package exc.tea;

import exc.gx.G;
import exc.gx.GButton;
import exc.gx.GButtonGroup;
import exc.gx.GList;
import exc.gx.GPanel;

import java.awt.Color;
import java.awt.event.MouseEvent;

public class TccExpCat extends GPanel 
{
	private GList lst1 = null;
 	private String	s_ = null;
	private TccExp	te_ = null;
	private boolean block_ = false;

	public void onStart()
	{
		int y = 1;
		lst1 = new GList();
		lst1.setBorder(Color.black);
		lst1.setMessage(800);
		lst1.addColumn(250,G.gs("F1"));
		add(1,y,cx,cy-1,lst1);
		
		GButtonGroup gb = new GButtonGroup();
		add(gb);
		
		GButton defButton = new GButton("");
		defButton.setMessage(900);  // Hidden default button
		add(-100,-100,10,1,defButton);
		gb.add(defButton);
		gb.setDefault(defButton);
	}
	
	public boolean onOpen()
	{
		lst1.removeAll();
 		String s_ = this.s_;
 		int nb = TccBase.exp.count();
		for ( int i=0; i<nb; i++ )
			{
			TccExp te = TccBase.exp.get(i);
			if ( te == null )
				continue;
			// This is a quick substring pre-check; the slash-delimited test below is the real
			// filter.
			if ( s_.indexOf(te.code_) == -1 )
				continue;
			
			if ( !TccBase.gotAdvMon && te.code_.equals("ADVCLR") )
				continue;
			if ( !TccBase.gotAdvXfr && te.code_.equals("ADVXFR") )
				continue;
			// Requires an exact delimited match: with s_ "/AIR/HOTEL/", code "HOT" passes the
			// pre-check but fails here, because "/HOT/" is absent.
			if ( s_.indexOf("/"+te.code_+"/") == -1 )
				continue;
				
			lst1.add(formatLine(te),te);
			}
		setCursor(lst1);
		// Stops the selection made by code from closing the panel, in case selecting raises
		// message 800.
		block_ = true;
		lst1.select(0);
		block_  = false;
		return true;
	}
	
	public boolean onChange(int newrec, Object oldval, Object newval, Object source)
	{
	switch ( newrec )
		{
	case 800:
		te_ = (TccExp)lst1.getSelectedObject();
		if ( te_ != null )
			((TccExpense)getGPanel()).setStatus(te_);
		// Only a mouse-driven selection closes the panel; keyboard movement just updates the
		// parent status.
		if ( !block_ && (G.getEvent() instanceof MouseEvent) )
			closeIt();
		break;
	case 900:
		closeIt();
		break;
		}
	return true;
	}
	
	private void closeIt()
	{
		// The selection is re-read, so the panel stays open when no row is selected.
		te_ = (TccExp)lst1.getSelectedObject();
		if ( te_ != null )
			close(OK);
	}
	
	protected void setData(String s)
	{
		s_ = s;
	}
	
	protected TccExp getData()
	{
	return te_;
	}

	private String[] formatLine(TccExp te)
	{
	String[] as = new String[1];
	as[0] = te.text_;
	return as;
	} 
 }
