/*
 * Room expense entry that adds a whole-number day count, shown only for new expenses. When adding
 * a new expense, it writes one copy per day with consecutive dates instead of the original.
 */
package exc.tea;

import exc.com.GRow;
import exc.com.WCDate;
import exc.gx.G;
import exc.gx.GNumber;
import exc.gx.GPanel;

class TeaRoom extends TeaExpBase {
	
	GNumber fDays = null;
	
	protected void onStart(GRow drExp) {
		super.onStart(drExp);
		int col1 = TccExpense.col1;
		final int cxcol1 = 180;
		
		fDays = new GNumber();
		fDays.setLabelc(G.gs("BP75"));
		fDays.setTipText(G.gs("BP76"));
		fDays.setPositive(true);
		fDays.setDecimal(0);
		e.add(col1,TccExpense.line[3],0,18,fDays);
		
		// Snapshot of the items taken after fDays is added, so it is included.
		e.commonFieldsML_ = e.getItems().copy();
	}

	protected void onNew(GRow drExp) {
		super.onNew(drExp);
	}

	protected void onDisplay(GRow drExp) {
		super.onDisplay(drExp);
		// A new expense starts at one day.
		if (e.isNew())
			fDays.setNumber(1);
		fDays.setVisible(e.isNew());
	}

	public boolean onCheck(GRow drExp) {
		boolean rc = false;

		if (super.onCheck(drExp)) {
			// Zero days is an error only while the field is visible, that is, for new expenses.
			if (fDays.isVisible() && (int)fDays.getNumber() == 0)
				e.error(fDays,GPanel.REQUIRED);
			else
				rc = true;
		}
		return rc;
	}

	// A new room expense is split into one expense per day
	protected boolean onAdding(GRow drExp, boolean addtrans) {
		// Column 3 is copied into column 55 for new and existing expenses alike.
		drExp.setNumber(55,drExp.getNumber(3));
		if (!e.isNew())
			return true;
		int num = (int)fDays.getNumber();
		double date = drExp.getDate(2);
		String code = drExp.getText(0);
		// Rejects a last day after today, e.g. starting yesterday with 3 days ends tomorrow.
		if (date+(num-1) > WCDate.today()) {
			e.errorBox(G.gss("DTN",WCDate.getMDY(WCDate.today())));
			return false;
		}

		for (int i=0;i<num;i++) {
			GRow dr = (GRow)drExp.copy();
			dr.setDate(2,date+i);
			dr.setText(0,code);
			dr.setText(1,TccBase.exp.get(code).text_);
			// Stops at the first copy the spread refuses.
			if (!e.getSpread().addExpense(dr,true,true))
				break;
		}
		// Returns false because the per-day copies were already added.
		return false;
	}

	protected boolean onDataEntry() {
		return true;
	}
}
