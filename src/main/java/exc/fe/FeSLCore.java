/*
 * A panel that lists data rows in a sortable GList and edits them through a child FeSLInt, with
 * add/update, delete, close and new buttons. onChange message 1000 stores the rows, start index
 * and header text in fields, and onOpen fills the list from them. onStart builds the layout in
 * stages: stage 0 makes the box, picture, header and list columns, and stage 1 makes the button
 * group that stages 2 and 3 add to. Every add, update or delete copies the list back into the
 * static data row, so theData_ always follows the list's order.
 */
package exc.fe;

import exc.com.GRow;
import exc.com.GUtil;
import exc.gx.G;
import exc.gx.GButton;
import exc.gx.GButtonGroup;
import exc.gx.GGroupbox;
import exc.gx.GList;
import exc.gx.GPanel;
import exc.gx.GPicture;
import exc.gx.GText;
import exc.gx.GXItem;

import java.awt.Color;
import java.awt.Font;

public class FeSLCore extends GPanel
{
	protected FeSLInt 		child_    = null;

	protected int cxBut       = 50;
	private int bxCol         = 10;
	private int byCol         = 5;
	
	protected int xCol1        = 100;
	protected int yCol1        = 40;
	
	protected int xCol2        = 330;
	protected int yCol2        = 40;
	
	/**
	 * Height of the top box in rows; it also moves the list down and shrinks it by the same number
	 * of rows.
	 */
	protected int yellowRows  = 0;
	protected int defRows		= 6;
	protected int listRows 	= 15;			  
	protected int ylistRow 	= 7;   
	protected int buttonStartY = -1;
	
	protected static final int cxCol1  = 150;

	protected static final int cySpace  = 1;
	protected static final int cyCell   = 18;
	protected static final int yDelta   = cyCell+cySpace;

	protected GXItem	fFirstField = null;
	
	// Instance variables
	protected GText  					hdr   		= null;
	protected GList                   lst         = null;        // the list
	protected GButton	 				fNew 			= null;
	protected GButton	 				fEnter 		= null;
	protected GButton	 				fDelete 		= null;
	protected GButton	 				fDone 		= null;
	protected GButtonGroup            bg          = null;
	protected boolean 					fChange     = false;
	
	protected static final int LISTVALUEDATE = 0;
	
	protected GRow                    drEntry     = null;

	/**
	 * Static, so every FeSLCore instance shares the data row and start index set by message 1000.
	 */
	private static GRow               theData_    = null;        // the data
	private static int                lstIdx_     = 0;           // index to list
		
	private String theHdr = "";
	
	// Work variables
	private boolean   fAns_          = false;

//=========================================================================================
//=========================================================================================
	
public FeSLCore() 
{
	lst        = new GList();
	setSize(634, 400);
}

// ---------------------------------------------------------------------------------------------
public void onStart  (int index)
{
	int yOffset    = 0;
	int xOffset    = 100;
	int cxBut      = 50;
	int cxOffset   = cx-20;
	int lstArea    = cxOffset-22;
	int cyOffset   = 0;
	int c;
	double nZ, div, rem;
	
	double cReal;
	
	switch (index)
	{
		case 0:
		{
			drEntry = new GRow();
			
			String [][] lstLabels = child_.getLabels();
			int count = lstLabels.length;
			
			// Counts under 6 become defRows, and fewer than three labels force defRows; with more
			// than three labels and at most 6 rows, each extra label adds a row, so five labels
			// give 8 rows.
			yellowRows = yellowRows < 6 ? defRows : yellowRows;
			yellowRows = count      < 3 ? defRows : yellowRows;
			if(count > 3 && yellowRows <= 6)
			{
				int extra = count-3;
				yellowRows = 6 + extra;
			}
						
			GGroupbox     grp = new GGroupbox();
						
			grp.setBackground(G.isUI(G.UI_CLASSIC) ? G.COLOR_PANEL_BACKGROUND : G.COLOR_DISABLED_BACK);
			grp.setBorder    (G.isUI(G.UI_CLASSIC) ? Color.black : G.COLOR_ENTRY_BORDER);
			add(bxCol,byCol, cx-20, cyCell*yellowRows, grp);
		
			GPicture pic = new GPicture(child_.getPicture() + ".gif");
			add(bxCol+5,byCol+5, pic);
			
			hdr  = new GText(G.gss_("DLT", theHdr));
			hdr.setFont(new Font("Helvetica", Font.BOLD, 12));				
			hdr.setForeground(G.isUI(G.UI_CLASSIC) ? G.COLOR_SELECTED : G.COLOR_INST);	
			add(pic.right() + 40, byCol+10, hdr);		
			
			// Set up column widths
			int i = 0;
			cReal = 0.0;
			nZ = 0.0;  // number with zero width	
			div = 0.0;
			rem = 0.0;
			
			int offset = 0;
			// Sums the width column and counts zero widths in nZ.
			for(i=0; i < count; i++)
			{
				cReal  = (int) GUtil.str2num(lstLabels[i][1]);
				if(cReal==0) nZ++;	
				offset += cReal;
			}
			// All widths zero: split lstArea evenly and give the last column the remainder, so 590
			// over 4 columns gives 147, 147, 147, 149.
			if(offset == 0)
			{
				div = lstArea/count;	
				rem = lstArea%count;	
				for (i=0; i < count; i++)
				{
					if(i == count - 1) div += rem;	
					lstLabels[i][1] = GUtil.format(div, 0);
					offset += div;
				}
			}
			// Leftover space is shared among the zero-width columns, and the remainder goes to the
			// last column if it has a width; for 590 with widths 100, 0, 0, 200 each zero column
			// gets 145.
			if(offset < lstArea)
			{
				cReal = (lstArea - offset);
				div   = cReal / nZ;	
				rem   = cReal % nZ;	
				for (i=0; i < count; i++)
				{
					cReal = (int) GUtil.str2num(lstLabels[i][1]);
					if(cReal == 0)
						lstLabels[i][1] = GUtil.format(div, 0);
					else
					if(i == count-1)
						lstLabels[i][1] = GUtil.format(cReal+rem, 0);
					else
						continue;
					offset += div;
				}
			}
			// The list loses the rows the box gained; with 8 box rows it is 18*(15-2)=234 pixels
			// high and starts at 18*9=162.
			cyOffset   = cyCell*(listRows - (yellowRows - defRows));
			
			lst.setMessage(200);
			lst.setSort(true);
			lst.setNewLine(true);
			for(i=0; i < count; i++)
			{
				c = (int) GUtil.str2num(lstLabels[i][1]);
				lst.addColumn(c, lstLabels[i][0]);					
			}
			
			add(bxCol, cyCell*(ylistRow + (yellowRows - defRows)), cxOffset, cyOffset, lst);					

			break;
		}
		case 1:
		{
			// Set once from the first field, so fFirstField must be assigned before stage 1; the
			// later buttons sit 52 and 92 pixels below this point.
			if(buttonStartY < 0) buttonStartY = fFirstField.top() - 20;
			bg  = new GButtonGroup();
			
			// Control buttons
			add(0, 0, bg);
			xOffset = (cx - 73);
			yOffset = buttonStartY;
			fEnter 	= new GButton(ADD);
			if(G.isUI(G.UI_CLASSIC))
				fEnter.setBorder(Color.black);

			fEnter.setMessage(2000);
			add(xOffset, yOffset, cxBut, 20, fEnter);
			bg.add(fEnter);
			bg.setDefault(fEnter);															// start with add as default
			
			yOffset += 26;
			
			fDelete = new GButton(DELETE);
			fDelete.setMessage(2001);
			add(xOffset, yOffset, cxBut, 20, fDelete);
			fDelete.setEnabled(false);
			bg.add(fDelete);
			
			break;	
		}
		case 2:
		{
			xOffset = (cx - 73);
			yOffset = buttonStartY+52;
			
			fDone = new GButton(CLOSE);
			fDone.setMessage(2002);
			add(xOffset, yOffset, cxBut, 20, fDone);
			bg.add(fDone);
			
			break;
		}		
		case 3:
		{
			// Control buttons
			xOffset = (cx - 73);
			yOffset = buttonStartY+92;
			
			fNew 	= new GButton(G.gs_("NEW"));
			fNew.setMessage(2003);
			add(xOffset, yOffset, cxBut, 20, fNew);
			bg.add(fNew);
			
			break;	
		}		
	}
}

// ---------------------------------------------------------------------------------------------
public boolean onOpen()
{
	loadList(lstIdx_);    // load the list 		
	
	return true;
}

// ---------------------------------------------------------------------------------------------
public boolean onChange(int msg, Object first, Object second, Object third)
{
	boolean rc = true;
	
	switch (msg)
	{
		case 1000: // set up the list data
		{ 
			GRow		 row  	  = (GRow)first;
			theHdr          = GPanel.getText(second);
			// Item 0 holds the rows and number 1 the index to select, which is -1 for a new entry.
			theData_         	  = row.getRow(0);          // Data
			lstIdx_         	  = (int) row.getNumber(1); // which item to start on
			
			break; 
		}
		case 200:
		{
			// A GList as third means the header was clicked, or a reset came from delete or New; a
			// GRow means a row was picked.
			if(third instanceof GList)			// on click on header always go back to add mode
			{
				fEnter.setText(ADD);	
				fDelete.setEnabled(false);
				child_.clearRecord(false);   
				fFirstField.setProtect(false); 
				// A date of -1 marks the entry as new until rebuildData stamps it.
				drEntry.setDate(LISTVALUEDATE, -1); 	// flag new record
			}
			else
			{
				GRow row = (GRow) third;
				
				child_.clearRecord(false); 
				// Loads the picked row into drEntry and switches Enter to update mode.
				drEntry.load(row); 
				fDelete.setEnabled(true);
				fEnter.setText(G.gs_("UPD")); 
				fEnter.setEnabled(true);
				
				child_.loadFields();
			}
			setCursor(fFirstField);
			break;
		}
		case 555: // yes no box
		{
			fAns_ = GPanel.getText(first).startsWith("Y");
			break;
		}
		case 2000:
		{
			// Invalid fields stop the add or update and make onChange return false.
			if(child_.checkFields() == false)
				return false;
			
			// The list stores the result of copy(), not drEntry itself, which keeps serving the
			// next entry.
			GRow	   copy		  = (GRow) drEntry.copy(); 
			String [] line       = child_.formatLine(copy);
			if(fEnter.getText().equals(ADD))
			{
				lst.add(line, copy);
				lst.forceVisible(lst.count());
				child_.clearRecord(false);
				repaint();
			}
			else
				lst.replace(line, copy);
			
			rebuildData();
			
			if(fEnter.getText().equals(ADD)) lst.selectNew(); 			// new change to insert

			break;
		}
		case 2001:
		{
			// When confirmation is on, deletion goes ahead only if message 555 set fAns_ from an
			// answer starting with Y.
			if(GUtil.cdel)
			{
				yesNoBox(G.gs_("CD1"), G.gs_("AYS"), 555 );
				if(!fAns_) break;
			}
			
			int index = lst.getSelectedIndex();
			GRow drTarget = (GRow) lst.getObject(index);
			lst.delete(index);
			index = lst.getSelectedIndex();
			// Nothing left selected: fall back to add mode through message 200.
			if(index == -1) 
			{
				onChange(200, null, null, lst);    // resets cursor
			}
			else	
				lst.select(index);
			
			rebuildData();
			lst.repaint();
			break;			
		}
		case 2002:
		{
			close();	
			break;		
		}
		case 2003:	// add, make sure focus is set
		{
			// Selects the blank new line, then resets the fields to add mode.
			lst.selectNew();
			onChange(200, null, null, lst);
			break;
		}
	}
	return rc;
}

// ---------------------------------------------------------------------------------------------
public boolean onClose(String text)
{
	return true;
}

// ---------------------------------------------------------------------------------------------
private void loadList(int idx)
	{	
		lst.removeAll();
		
		// Each row is shown as the child's formatted line with the row itself as the item's
		// object.
		GRow drS     = theData_;	
		int  count   = drS.count();
		String sTxt2 = "";
		for(int i=0; i < count; i++)
		{
			sTxt2 = "";
			GRow drS1 = drS.getRow(i);
			lst.add(child_.formatLine(drS1), drS1);
		}
		
		// -1 selects the blank new line; otherwise the given row is selected.
		if(idx == -1) 
		{
			lst.selectNew();
		}
		else
			lst.select(idx);
	}

// ---------------------------------------------------------------------------------------------
private void rebuildData()
{
	double d       = 0;
	double today    = G.today();
	
	// Rewrites theData_ from the list, so the stored rows take the list's current order.
	theData_.deleteAll();
	GRow	  grTemp   = null;
	int     count    = lst.count();
	for(int i=0; i < count; i++)
	{
		grTemp = (GRow) lst.getObject(i);
		d      = grTemp.getNumber(LISTVALUEDATE);	// set to today if added and not saved	
		// Rows still flagged -1, added since the data arrived, get today's date here.
		if(d==-1)grTemp.setDate(LISTVALUEDATE, today);
		theData_.setRow(i, grTemp);
	}
}

public void setYellowRows(int count)
{
	// Takes effect only if called before onStart(0); values under 6 are replaced with defRows.
	yellowRows = count;
}
	
}
