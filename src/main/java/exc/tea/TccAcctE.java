/*
 * Shows a dialog for the expense rows under data key "EXP". The left list shows each expense, or
 * each of its account split lines held in child row 46 when it has any. The right list shows
 * per-account totals and percentages. savePanType_ must be set by message 1000 or 1001 before
 * onStart builds the lists and buttons, and onOpen then fills both lists. Selecting a row enables
 * Change when editing is allowed. Change opens TccAcctEdit, and an OK reply copies back the
 * account and reloads everything. Done and onClose both write the resulting account back onto each
 * parent expense.
 */
package exc.tea;

import exc.com.GRow;
import exc.com.GUtil;
import exc.com.GVector;
import exc.com.WCDate;
import exc.gx.G;
import exc.gx.GButton;
import exc.gx.GButtonGroup;
import exc.gx.GList;
import exc.gx.GPanel;
import exc.gx.GText;

import java.awt.Color;
import java.awt.Font;

public class TccAcctE extends TccPopInst
{
	//-----------------------------------------------------------------------------
	private static final int NAME		= 0, AMT = 1, PERCENT = 2; 	
	private static final int XSTART 	= 90, YSTART = 10, 
							 CXSTART 	= 150, CXBUT = 50, YDELTA = 19;

	//-----------------------------------------------------------------------------
	private GRow 	 grData1_       = null;
	
	//-----------------------------------------------------------------------------
	private GButton  fChange	    = null, fDone = null;
	private GList    lst1 		    = null, lst2 = null;
	private boolean  updateok_ ;
	/**
	 * Maps each left-list column to the row field it shows, so a column sort orders by that field:
	 * column 0 sorts on field 1, column 4 on account field 24.
	 */
	private int 	 FLDS_[]		= { 1, 2, 3, 4, 24 };
	
	private TccAcctEdit te_			= null;
	private TccExpense  theExp_	= null;
	private String 		savePanType_= null, default_ = null;

	//=================================================================================
	public TccAcctE () 
	{
		setSize (668, 285);
	}

	
	public void onStart ()
	{
		super.onStart ();
		
		setStatus (G.vars.getText ("INST_ACCT"));
		default_ = G.vars.getText ("ACCT_SHOWDEF");
		if (default_ == null)
			default_ = "";
	
		// Editing is allowed only with write access, when the user is not type 64, and, for user
		// type 2, only if ACCTAPP is not "N".
		updateok_ = GUtil.isWrite() && 
					(GUtil.getWho() != 2 || !G.vars.getText ("ACCTAPP").equals ("N")) &&
					GUtil.getUWho() != 64;
		
		theExp_ = (TccExpense) G.getObject ("exc.tea.TccExpense");
		int xOffset = 5;
		int yOffset = TccBase.hasInst() ? 20 : 3;
		String symbol = G.exr.getPCurrency().getSymbol();
		
		xOffset	= 1; 
		lst1 = new GList (); 
		lst1.setMessage (200);
		lst1.setSort (true);
		// Mode "B" gives the left list wider columns; both modes show the same five fields.
		if (savePanType_.equals ("B"))
		{
			lst1.addColumn (130, G.gs ("EXP")); 
			lst1.addColumn ( 50, G.gs ("DTE"), 4); 
			lst1.addColumn (100, G.gs ("AMT"), 3); 
			lst1.addColumn ( 60, symbol      , 3); 
			lst1.addColumn (100, G.gs ("CTO")); 
		}
		else
		{
			lst1.addColumn (100, G.gs ("EXP")); 
			lst1.addColumn ( 50, G.gs ("DTE"), 4); 
			lst1.addColumn ( 80, G.gs ("AMT"), 3); 
			lst1.addColumn ( 50, symbol      , 3); 
			lst1.addColumn ( 85, G.gs ("CTO")); 
		}   
		add (xOffset, yOffset, 0, 251, lst1);
		yOffset = 32;
		
		lst2 = new GList (); 
		lst2.addColumn ( 90, G.gs ("CTO")); 
		lst2.addColumn ( 60, symbol      , 3); 
		lst2.addColumn ( 35, "%"         , 3); 
		lst2.setSelection (false);
		// The totals list sits beside the left list, 18 pixels lower to leave room for the
		// heading, and is half its height.
		add (lst1.right () + 3, lst1.top () + 18, 0, lst1.cy / 2, lst2);

		Font font = G.getFont ("TimesRoman", Font.BOLD, 14);
		GText inst = new GText (G.gs ("SUM"));
		inst.setBorder (G.isUI (G.UI_CLASSIC) ? Color.black : G.COLOR_ENTRY_BORDER);
		inst.setBackground (G.isUI (G.UI_CLASSIC) ? G.COLOR_PANEL_BACKGROUND : G.COLOR_DISABLED_BACK);
		inst.setFont (font);
		if (!G.isUI (G.UI_CLASSIC))
			inst.setJustify (4);
		add (lst2.left () + 1, lst1.top (), lst2.cx - 3, 18, inst);
		
		GButtonGroup bg = new GButtonGroup ();
		add (bg);
		// add buttonset		
		xOffset = lst1.left () + 5;
		yOffset = lst1.bottom () + 8;
		// Only mode "B" gets a Close button, and then Change is shifted 20 pixels to its right.
		if (savePanType_.equals ("B"))
		{
			fDone = new GButton (GPanel.CLOSE);
			fDone.setMessage (102);
			add (xOffset, yOffset, 75, 20, fDone);
			bg.add (fDone);
			bg.setDefault (fDone);
			xOffset = fDone.right () + 20;
		}
		fChange = new GButton (G.gs ("CCT") + "...");
		fChange.setMessage (100);
		// Stays disabled until a row is clicked (message 200).
		fChange.setEnabled (false);
		add (xOffset, yOffset, 75 + (G.isUI (G.UI_CLASSIC) ? 40 : 50), 20, fChange);
		bg.add (fChange);
	}

	
	public boolean onOpen ()
	{
		setTitle (G.gs (updateok_ ? "ARC" : "ARA"));
		loadExpList ();
		loadTotList ();
		return true;
	}
	
	
	public boolean onChange (int msg, Object obj1, Object obj2, Object obj3)
	{
		boolean rc = true;
		switch (msg)
		{
		case 100: // change
			te_ = (TccAcctEdit)G.createObject ("exc.tea.TccAcctEdit");		
			GRow gr = (GRow)lst1.getSelectedObject ();
			te_.setData (gr);
			pop (te_, "", 101);
			break;
		
		case 101: // pull returned
			if (GPanel.getText (obj1).equals (GPanel.OK))
			{
				gr = te_.getData ();
				String s[] = formatLine1 (gr);
				GRow grold = (GRow)lst1.getSelectedObject ();
				// Only the account field 24 is copied from the edited row onto the selected one
				// before the buffer and both lists are reloaded.
				int i = 24; 
				grold.setText (i, gr.getText (i));
				lst1.replace (s, grold);
				theExp_.reloadBuffer ();
				loadExpList ();
				loadTotList ();
			}
			break;
			
		case 102: // done
			updateParent ();
			close ();
			break;
			
		case 200: // processclick
			fChange.setEnabled (updateok_);
			break;
	
		case 1000: // build Ok option panel
		{
			String[] sa = (String[]) obj3;
			sa [0] = "B";					// setup default
			sa [1] = "N";
			savePanType_ = sa [0];
			int who = GUtil.getWho ();
			// Returns directly, skipping rc: true when expense accounting is on, or when total
			// accounting is off and the user type is 32 or 2.
			return (TccBase.getAccounting ("EXPENSE") || (!TccBase.isAccounting ("TOTAL") && (who == 32 || who == 2)));
		}
			
		case 1001: // return from OkOptions
			savePanType_ = "B";
			break;
	
		case 1800:	// get global xml		
			((String[])obj1)[0] = G.gs ("AC4");
			break;
			
		default:
			super.onChange (msg, obj1, obj2, obj3);	
			break;
		}
		return rc; 
	}
	
	//-----------------------------------------------------------------------------
	private void loadExpList ()
	{
		grData1_ = G.data.getRow ("EXP");
		int count = grData1_.count ();
		lst1.removeAll ();
		for (int i = 0; i < count; i++)
		{
			GRow gr  = grData1_.getRow (i);
			// Field 46 holds the split lines; an expense without any is listed as itself.
			GRow gr1 = gr.getRow (46);
			int count1 = gr1.count ();
			if (count1 == 0)
				lst1.add (formatLine1 (gr), gr);
			else
			{	
				for (int j = 0; j < count1; j++)
				{
					GRow gr2 = gr1.getRow (j);
					lst1.add (formatLine1 (gr2), gr2);
				}
			}
		}
		lst1.select (0);
		switchFocus (lst1);
	}
	
		
	private void loadTotList ()
	{
		GRow tot = new GRow ();
		GRow grData = G.data.getRow ("EXP");
		int count   = grData.count();
		lst2.removeAll ();
		int totcount = 0;
		GRow temp = null;
		
		GRow gra = new GRow ();	// wraps an expense that has no account lines
		
		for (int i = 0; i < count; i++)
		{
			GRow gr = grData.getRow (i);
			GRow gr1 = gr.getRow (46);
			GRow grb;
			int count1;
			if (gr1.count () > 0)
			{
				grb = gr1;
				count1 = gr1.count ();
			}
			else
			{
				count1 = 1;
				// Wraps the bare expense as a one-row group so the inner loop handles both cases
				// the same way.
				gra.setRow (0, gr);
				grb = gra;
			}	
			for (int k = 0; k < count1; k++)
			{
				GRow grc = grb.getRow (k);
				String acct = grc.getText (24);
				int j;
				
				// Linear search for this account's running total; an unseen account appends a new
				// row, so totals keep first-seen order.
				for (j = 0; j < totcount; j++)
				{
					temp = tot.getRow (j);
					if (temp.getText (0).equals (acct))
						break;
				}
				if (j == totcount)
				{
					temp = new GRow ();
					temp.setText (0, acct);
					tot.addRow (temp);
					totcount++;
				}	
				// Adds the line's field 4 amount to column 1 of the account total.
				temp.setNumber (1, temp.getNumber (1) + grc.getNumber (4));
			}
		}
		
		double tt = 0.0;
		boolean ok = true;
		for (int i = 0; i < totcount; i++)
		{
			temp= tot.getRow (i);
			double d = temp.getNumber (1);
			if (d < 0)
				ok = false;			// no percentages if any total is negative
			tt += temp.getNumber (1);
		}
		
		double cum = 0.0;
		double per = 0.0;
		for (int i = 0; i < totcount; i++)
		{
			temp = tot.getRow (i);
			// The last account takes 100 minus the earlier shares, so the shares add up to exactly
			// 100: totals 10 and 30 give 25, then 100 − 25 = 75.
			if (i + 1 == totcount)
				per = 100 - cum;
			else
				per = (temp.getNumber (1) / tt) * 100;
			temp.setNumber (2, ok ? per : 0.0);
			cum += per;
			
			lst2.add (formatLine2 (temp), temp);
		}
	}
	
	
	private String[] formatLine1 (GRow dr)
	{
		String sa[] = new String[5];
		
		sa[0] = dr.getText (1); 
		sa[1] = WCDate.getMDY (dr.getDate (2));
		sa[2] = G.formatC (dr.getNumber (3), dr.getText  (25), false);
		sa[3] = G.format (dr.getNumber (4));
		sa[4] = dr.getText (24);
		// A line with no account is shown under the ACCT_SHOWDEF text.
		if (sa[4].length () == 0)
			sa[4] = default_;
		return sa;
	}
	
	
	private String[] formatLine2 (GRow dr)
	{
		String sa[] = new String[3];
		sa[0] = dr.getText (0); 
		if (sa[0].length () == 0)
			sa[0] = default_;
		sa[1] = G.format (dr.getNumber(1));
		double d = dr.getNumber (2);
		// A zero percentage, including every row when any total is negative, shows blank.
		if (d != 0)
			sa[2] = GUtil.format (dr.getNumber (2), 2);
		else
			sa[2] = "";
		return sa;
	}
	
	
	public boolean sortList (GVector v, int index, boolean fAsc)
	{	
		// Turns the clicked column into the field index to sort on.
		index = FLDS_[index];
		GUtil.sortList (v, fAsc, index);
		return true;
	}

	
	public boolean onClose (Object o1)
	{ 
		updateParent ();
		return true;
	}
	
	
	private void updateParent ()
	{	
		GRow grMain = G.data.getRow ("EXP");
		GRow gra = null;
		String old = null;
		int find = 0;
		int count = 0;
		// For each expense with split lines, counts the changes of account between neighbouring
		// lines.
		for (int j = 0; j < grMain.count (); j++)
		{
			GRow exp = grMain.getRow (j);
			GRow it = exp.getRow (46);
			count = it.count ();
			if (count > 0)
			{
				find = 0;
				for (int i = 0; i < count; i++)
				{
					gra = it.getRow (i);
					String s = gra.getText (24);
					if (i == 0)
						old = s;
					else if (!old.equals (s))
					{
						old = s;	
						find++;
					}
				}
				// Writes the single account back, or clears it when the lines differ: A, A gives
				// "A", while A, B, A gives find = 2 and "".
				exp.setText (24, find > 0 ? "" : old);
			}
		}
	}	
}
