/*
 * Shows a caller's set of per-diem expense rows in a list and lets the user change the breakfast,
 * lunch and dinner answers for the selected row. setData must run before onOpen, which fills the
 * list. A click in the list loads that row into the working row grWrk_, which the date, amount and
 * meal fields are bound to. Each meal toggle recalculates the amount into grWrk_. Update then
 * copies the amount, the USD amount and the answers into the selected row and into the caller's
 * set.
 */
package exc.tea;

import exc.com.GRow;
import exc.com.GUtil;
import exc.com.WCDate;
import exc.gx.G;
import exc.gx.GButton;
import exc.gx.GButtonGroup;
import exc.gx.GDate;
import exc.gx.GGroupbox;
import exc.gx.GList;
import exc.gx.GNumber;
import exc.gx.GPanel;
import exc.gx.GPicture;
import exc.gx.GYesNo;

import java.awt.Color;

public class TeaPDExpBLD extends GPanel {

	/**
	 * Column indexes shared by grWrk_, the list rows and the caller's rows.
	 */
	private static final int EXPDATE   = 2;
	private static final int EXPAMT    = 3;
	private static final int EXPAMTUSD = 4;
	private static final int EXRATE    = 27;
	
	/**
	 * Per-meal deduction settings read from the loaded row; the value "V0" hides that meal's
	 * toggle.
	 */
	private static final int BRKDEDUCT = 66;
	private static final int LUNDEDUCT = 67;
	private static final int DINDEDUCT = 68;
	private static final int ALLDEDUCT = 69;
	
	private static final int BRKANSWER = 70;
	private static final int LUNANSWER = 71;
	private static final int DINANSWER = 72;
	
	private GDate fDate = null;
	private GNumber fAmt = null;
	private GYesNo fBrk = null;
	private GYesNo fLun = null;
	private GYesNo fDin = null;
	private GButton fAdd    = null;
	private GButton fDelete = null;
	private GButton fDone   = null;
	private GButton fCancel = null;
	
	private GList lst = null;
	/**
	 * bldyn_ holds the answers in breakfast, lunch, dinner order; blddt_ holds the same three
	 * settings plus ALLDEDUCT fourth; both go to calcBLDDeductions.
	 */
	private String[] bldyn_ = new String[3];
	private String[] blddt_ = new String[4];
	private double pdExpAmt_ = 0.0;
	
	private int cxBut   = 50;
	private int col1    = 150;
	private int cxcol1  = 180;
	private int yDelta  = 19;
	
	/**
	 * grAdd_ holds the reference passed to setData, and rows are replaced in place; grWrk_ is the
	 * row the input fields edit.
	 */
	private GRow grAdd_ = null;
	private GRow grWrk_ = null;
	
	public TeaPDExpBLD() {
		setSize(520,310);
	}
	
	public void onStart() {
		grWrk_ = new GRow();
		int bgx = 10;
		int bgy = 10;
		int bgcx = cx -20;
		int bgcy = 162;
		int yOffset = 18;
		// The five list columns split the width less 35, e.g. a width of 520 gives 97 each.
		int cw = (cx-35)/5;

		GGroupbox grp = new GGroupbox();
		grp.setBackground(G.COLOR_PANEL_BACKGROUND);
		grp.setBorder(Color.black);
		add(bgx,bgy,bgcx,bgcy,grp);
		
		GPicture pic = new GPicture("world2.gif");
		add (bgx+10,bgy+10,pic);
		
		int xOffset = cx-20-cxBut;
		grp = new GGroupbox();
		grp.setBackground(Color.lightGray);
		grp.setBorder(Color.black);
		// Button box sits at the right edge of the top group box.
		add(bgcx-(cxBut+30),bgy+18,cxBut+30,126,grp);
		
		GButtonGroup bg = new GButtonGroup();
		add(bg);
		int btx = grp.left()+15;
		int bty = grp.top()+10;
		int bto = 10;
		fAdd = new GButton(UPDATE);
		// Message numbers set here select the case that runs in onChange.
		fAdd.setMessage(100);
		add(btx,bty,cxBut,CYBUTTON,fAdd);
		// Update is disabled on a protected panel, so changes can't be written back.
		fAdd.setEnabled(!isProtected());
		bg.add(fAdd);
		bg.setDefault(fAdd);
		
		fDone = new GButton(CLOSE);
		fDone.setMessage(101);
		add(btx,fAdd.bottom()+bto,cxBut,CYBUTTON,fDone);
		bg.add(fDone);
		
		fCancel = new GButton(CANCEL);
		fCancel.setMessage(102);
		add(btx,fDone.bottom()+bto,cxBut,CYBUTTON,fCancel);
		bg.add(fCancel);
		
		yOffset = bty;
		fDate = new GDate(grWrk_.defineDate(EXPDATE));
		fDate.setLabelc("Date");
		// Date and amount are read-only; the amount changes only through the meal answers.
		fDate.setProtect(true);
		add(col1,yOffset,120,18,fDate);
		
		yOffset += yDelta;
		fAmt = new GNumber(grWrk_.defineNumber(EXPAMT));
		fAmt.setLabelc("Amount");
		fAmt.setProtect(true);
		add(col1,yOffset,120,19,fAmt);
		
		yOffset += yDelta;
		yOffset += yDelta;
		// All three toggles default to GUtil.NO and send message 300, so any toggle recalculates
		// the amount.
		fBrk = new GYesNo(grWrk_.defineText(BRKANSWER,GUtil.NO));
		fBrk.setLabelc("Breakfast");
		fBrk.setMessage(300);
		add(col1,yOffset,57,18,fBrk);
						
		yOffset += yDelta;
		fLun = new GYesNo(grWrk_.defineText(LUNANSWER,GUtil.NO));
		fLun.setLabelc("Lunch");
		fLun.setMessage(300);
		add(col1,yOffset,57,18,fLun);
						
		yOffset += yDelta;
		fDin = new GYesNo(grWrk_.defineText(DINANSWER,GUtil.NO));
		fDin.setLabelc("Dinner");
		fDin.setMessage(300);
		add(col1,yOffset,57,18,fDin);
		
		lst = new GList();
		lst.setMessage(200);
		lst.setNewLine(false);
		lst.setSort(false);
		
		lst.addColumn(cw,"Date");
		lst.addColumn(cw,"Amount");
		lst.addColumn(cw,"Breakfast");
		lst.addColumn(cw,"Lunch");
		lst.addColumn(cw,"Dinner");
				
		// cw is reused as the list's top y: 177 lies below the group box ending at 10+162=172, and
		// the list's height reaches to 10 above the bottom.
		cw = 177;
		add(10,cw,0,cy-cw-10,lst);
	}
	
	public boolean onOpen() {
		// Each row is stored as its list item's object, so a click hands it back to onChange as
		// o3.
		int count = grAdd_.count();
		lst.removeAll();
		for (int i=0;i<count;i++) {
			GRow dr = grAdd_.getRow(i);
			lst.add(formatLine(dr),dr);
		}
		lst.select(0);
		setTitle("Per Diem Meal Deductions");
		
		return true;
	}
	
	public boolean onChange(int msg,Object o1,Object o2,Object o3) {
		boolean rc = true;
		switch(msg) {
			
			// Update button
			case 100: {
				// Reads the amount and answers from a copy of the working row.
				GRow drwrk = (GRow)grWrk_.copy();
				
				double drexp = drwrk.getNumber(EXPAMT);
				double drxrt = drwrk.getNumber(EXRATE);
				
				GRow drold = (GRow)lst.getSelectedObject();
			
				GRow drupd = (GRow)lst.getSelectedObject();
				drupd.setNumber(EXPAMT,drexp);
				// USD amount is the amount divided by the EXRATE column, e.g. 100 at a rate of
				// 1.25 gives 80.
				drupd.setNumber(EXPAMTUSD,drexp/drxrt);
				drupd.setText(BRKANSWER,drwrk.getText(BRKANSWER));
				drupd.setText(LUNANSWER,drwrk.getText(LUNANSWER));
				drupd.setText(DINANSWER,drwrk.getText(DINANSWER));

				// Finds the selected row's position in grAdd_ and puts the updated row there.
				grAdd_.setRow(grAdd_.find(drold),drupd);
				// The list entry keeps the updated row, so the next Update finds it in
				// grAdd_.
				lst.replace(formatLine(drupd),drupd);
				}
				break;
			
			case 101: // Done button
				close(OK);
				break;
			
			case 102: // Cancel button
				close(CANCEL);
				break;
			
			// clicked in the list
			case 200: {
				// Loading the clicked row into grWrk_ shows its values in the bound fields.
				grWrk_.load((GRow)o3);
				String brkDed = grWrk_.getText(BRKDEDUCT);
				String lunDed = grWrk_.getText(LUNDEDUCT);
				String dinDed = grWrk_.getText(DINDEDUCT);
				fBrk.setVisible(!brkDed.equals("V0"));
				fLun.setVisible(!lunDed.equals("V0"));
				fDin.setVisible(!dinDed.equals("V0"));
				}
				break;
				
			case 300: // Yes/No button
				// Null checks give GUtil.NO for any toggle not yet created.
				bldyn_[0] = fBrk != null ? fBrk.getText() : GUtil.NO;
				bldyn_[1] = fLun != null ? fLun.getText() : GUtil.NO;
				bldyn_[2] = fDin != null ? fDin.getText() : GUtil.NO;
				blddt_[0] = grWrk_.getText(BRKDEDUCT);
				blddt_[1] = grWrk_.getText(LUNDEDUCT);
				blddt_[2] = grWrk_.getText(DINDEDUCT);
				blddt_[3] = grWrk_.getText(ALLDEDUCT);
				// Starts from column 5 on each toggle, so repeated toggles don't stack deductions;
				// the result goes to both the field and grWrk_ so Update reads it.
				pdExpAmt_ = grWrk_.getNumber(5);
				pdExpAmt_ = TccBase.pd.calcBLDDeductions(pdExpAmt_,bldyn_,blddt_);
				fAmt.setNumber(pdExpAmt_);
				grWrk_.setNumber(EXPAMT,pdExpAmt_);
				break;
				
			default:
				break;
			}
		return rc;
	}
	
	/**
	 * Cells follow the order of the columns added in onStart.
	 */
	private String[] formatLine(GRow dr) {
		String[] sa = new String[5];
		sa[0] = WCDate.getMDY(dr.getDate(EXPDATE));
		sa[1] = GUtil.format(dr.getNumber(EXPAMT),2);
		sa[2] = dr.getText(BRKANSWER);
		sa[3] = dr.getText(LUNANSWER);
		sa[4] = dr.getText(DINANSWER);
		
		return sa;
	}
	
	public void setData(GRow grAdd) {
		grAdd_ = grAdd;
	}
}
