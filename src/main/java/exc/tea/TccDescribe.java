/*
 * Adds an 80-character reason area to the expense panel unless the type is "A", and fails the
 * check when that area is shown but blank.
 */
package exc.tea;

import exc.com.GRow;
import exc.gx.G;
import exc.gx.GPanel;
import exc.gx.GTextArea;

/** Describe Expense Panel */
class TccDescribe extends TeaExpBase {
	public static final int REASON = 65;
	GTextArea fReason = null;
	
	protected void onStart(GRow drExp) {
		super.onStart(drExp);
	
		int col1 = TccExpense.col1, cxcol1 = 6*30;
		if(!type("A")) {
			fReason = new GTextArea(drExp.defineText(REASON),1);
			fReason.setLabelc(G.gs("DCR"));
			fReason.setTipText(G.gs("DEX"));	
			fReason.setMaxLength(80);
			// Height 2*18+1 = 37 spans two 18-pixel lines; width is 6*30 = 180.
			e.add(col1,TccExpense.line[3],cxcol1,2*18+1,fReason);
		}
	
		// set where our "common" area ends
		e.commonFieldsML_ = e.getItems().copy();
    }

    public boolean onCheck(GRow drExp) {
		boolean rc = false;
		if(super.onCheck(drExp)) {	
			// For type "A" fReason stays null, so only the base check applies.
			if( fReason!=null&&fReason.isVisible()&&fReason.isBlank()) {
		      e.error(fReason,GPanel.REQUIRED);
			} else {
		  	rc = true;
			}
		}
		return rc;
	}

	
}
