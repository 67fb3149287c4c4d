/*
 * A dialog panel that shows one row's name, date and two amounts as disabled fields and lets the
 * user pick an account for it. Every field is bound to a column of the shared grBuffer, so setData
 * must load the row before onOpen reads column 25 for the currency symbol. onStart builds the
 * layout, onOpen fills the account combo, and onChange handles OK, cancel and the account-list
 * popup round trip (messages 900 and 901). Afterwards getData hands back grBuffer, where the
 * account column is 24.
 */
package exc.tea;

import exc.com.GRow;
import exc.com.GUtil;
import exc.gx.G;
import exc.gx.GButton;
import exc.gx.GButtonGroup;
import exc.gx.GCombo;
import exc.gx.GDate;
import exc.gx.GEntry;
import exc.gx.GNumber;
import exc.gx.GPanel;
import exc.gx.GText;

import java.awt.Color;

public class TccAcctEdit extends GPanel {
	private static final int XSTART = 10 + 80;
	private static final int YSTART = 10;
	private static final int CXSTART = 150;
	/**
	 * Row spacing is 10+9 = 19 pixels: each 18-pixel field plus a one-pixel gap.
	 */
	private static final int YDELTA = YSTART+9;
	private GRow grBuffer = null;
	private GRow grData1_ = null;
	
	private GDate fDate = null;
	private GEntry fName = null;
	private GEntry fAmt = null;
	private GText  fAmtCur = null;
	private GEntry fUSAmt = null;
	private GText  fUSAmtCur = null;
	private GCombo fAcct = null;
	
	private GButton fAdd = null;
	private GButton fDone = null;
	private boolean fWrite_ = GUtil.isWrite();
	
	public TccAcctEdit() {
		setSize(330, 150);
		grBuffer = new GRow();
	}
	
	public void onStart() {
		int xOffset = 5;
		int yOffset = 3;
		xOffset = 90;
		yOffset = YSTART;
		// Column numbers tie each widget to grBuffer: 1 name, 2 date, 4 and 3 the two amounts, 24
		// the account.
		fName = new GEntry(grBuffer.defineText(1));
		fName.setLabelc(G.gs("EXP"));
		fName.setEnabled(false);
		add(xOffset,yOffset,210,18,fName);
		yOffset += YDELTA;

		fDate = new GDate(grBuffer.defineDate(2));
		fDate.setLabelc(G.gs("DTE"));
		fDate.setEnabled(false);
		add(xOffset,yOffset,120,18,fDate);
		yOffset += YDELTA;

		fUSAmt = new GNumber(grBuffer.defineNumber(4));
		fUSAmt.setLabelc(G.gs("AMT"));
		fUSAmt.setEnabled(false);
		add(xOffset,yOffset,120,18,fUSAmt);
		// This symbol is fixed when the panel is built. fAmtCur stays empty until onOpen, because
		// its symbol depends on the loaded row.
		fUSAmtCur = new GText(G.exr.getPCurrency().getSymbol());
		add(fUSAmt.right()+5,yOffset,120,18,fUSAmtCur);
		yOffset += YDELTA;
		
		fAmt = new GNumber(grBuffer.defineNumber(3));
		fAmt.setLabelc(G.gs("AMT"));
		fAmt.setEnabled(false);
		add(xOffset,yOffset,120,18,fAmt);
		fAmtCur = new GText();
		add(fAmt.right()+5,yOffset,120,18, fAmtCur);
		yOffset += YDELTA;
		
	    fAcct = new GCombo(grBuffer.defineText(24));
		fAcct.setLabelc(G.gs("CTO"));
	    fAcct.setEntry(false);
		add(xOffset,yOffset,210,18,fAcct);
		fAcct.setProtectPanel(false);

		GButton fAcctBut = new GButton();
		fAcctBut.setTabable(false);
		fAcctBut.setPicture("minidet2.gif");
		// The classic UI draws a bordered 21x15 button one pixel lower. Other UIs use a full
		// 18-pixel entry button whose width comes from the draw object.
		if ( G.isUI(G.UI_CLASSIC) ) {
			fAcctBut.setBorder(Color.black);
			add(fAcct.right(), yOffset+1, 21, 15, fAcctBut);
		} else {
			fAcctBut.setBackground(G.COLOR_BUTTON);
			fAcctBut.setLineColor(G.COLOR_ENTRY_BORDER);
			fAcctBut.setEntryButton();
			add(fAcct.right(), yOffset, G.getDrawObj().getEntButCX(), 18, fAcctBut);
		}
		// A click on this button reaches onChange as message 900, which opens the account popup.
		fAcctBut.setMessage(900);

		yOffset = YSTART;
		GButtonGroup bg = new GButtonGroup();
		add(bg);

		xOffset += 75;
		// cy is the panel height set in the constructor (150), so the buttons sit at 150-18-5 =
		// 127.
		yOffset = cy - 18 - 5;
		fAdd = new GButton(GPanel.OK);
		fAdd.setMessage(100);
		add(xOffset,yOffset,75,20,fAdd);
		bg.add(fAdd);
		bg.setDefault(fAdd);
		
		xOffset = fAdd.right() + 20;
		fDone = new GButton(GPanel.CANCEL);
		fDone.setMessage(102);
		add(fAdd.right()+10,yOffset,75,20,fDone);
		bg.add(fDone);
	}
	
	/**
	 * Call this before the panel opens, since onOpen reads column 25 of the buffer.
	 */
	protected void setData(GRow data) {
		grBuffer.load(data);
	}
	
	/**
	 * Read after OK; the account combo's column 24 holds the chosen account.
	 */
	protected GRow getData() {
		return (GRow)grBuffer.copy();
	}
	
	public boolean onOpen() {
		setTitle(G.gs("CC2"));
		TeaAccount.cbLoadAcct(fAcct);
		fAmtCur.setText(G.getCurSymbol(grBuffer.getText(25)));
		return true;
	}
	
	public boolean onChange(int msg,Object data1,Object data2,Object data3) {
		boolean rc = true;
		String str1 = "";
		GRow dr = null;
		
		switch ( msg ) {
			case 100:
				// When the accounting mode is neither EXPENSE nor TOTAL and a non-blank account
				// was chosen, column 35 of the CLM row becomes EXPENSE and the general panel's
				// GENCHG check is set. The panel closes with OK in every case.
				if ( !TccBase.isAccounting("EXPENSE") && !TccBase.isAccounting("TOTAL") ) {
					if ( !grBuffer.getText(24).trim().equals("") ) {
						G.data.getRow("CLM").setText(35,"EXPENSE");
						TccGeneral pg = (TccGeneral)G.getObject("exc.tea.TccGeneral");
						pg.setCheck("GENCHG",true);
					}
				}
				close(GPanel.OK);
				break;
			
			case 102:
				close();
				break;
			
			case 900: // Pop the account list
				TeaAccount account = (TeaAccount) G.createObject("exc.tea.TeaAccount");
				account.setList(fAcct.getText());
				// The popup opens 20 pixels below the combo, and its reply comes back as message
				// 901.
				pop(account,"",901,fAcct.left(),fAcct.bottom()+18+2);
				break;
			
			case 901: // Check returned lines
				// data1 carries either the chosen account text or GPanel.CANCEL.
				str1 = getText(data1); // Check cancel from get list
				
				// On cancel, the current text stays if the account list still contains it.
				// Otherwise it falls back to the ACCT_SHOWDEF variable, or to "" when that is
				// unset.
				if ( str1.equals(GPanel.CANCEL) ) {
				    if (  TeaAccount.getList().find(fAcct.getText()) != -1 ) {
						// In existing list continue as is.
						break;
					}
					//  Not in list after change cancelled so set it to showdef
					fAcct.setText(G.vars.getText("ACCT_SHOWDEF") != null ? G.vars.getText("ACCT_SHOWDEF") : "");
				}
				else {
				    fAcct.setText(str1);
				}
				// The combo is reloaded because the popup may have changed the account list.
				TeaAccount.cbLoadAcct(fAcct);
				break;
		}
		return rc;
	}
}
