/*
 * Adds car-rental fields to an expense form: a whole, positive day count for type A, a
 * fixed-choice class list filled from the CCLASS list, and a rental number placed on the form only
 * for type C. onStart builds these fields and splits the form's items into two snapshots. onCheck
 * requires the shown fields in order and, on success, saves the class as the next default and
 * writes its list tag as the fare code. protectData locks filled fields when a card or itemized
 * entry is involved.
 */
package exc.tea;

import exc.com.GRow;
import exc.com.GUtil;
import exc.gx.G;
import exc.gx.GCombo;
import exc.gx.GEntry;
import exc.gx.GNumber;
import exc.gx.GPanel;

class TcpCar extends TeaExpBase {

	public static final int DAYS = 56;
	public static final int FARE = 65;
	public static final int FARECODE = 67;
	public static final int RENTALNUM = 68;

	GNumber fDays = null;
	GEntry fRentalNum = null;
	GCombo fFare = null;

	GRow grList_ = null;

	protected void onStart(GRow drExp) {
		super.onStart(drExp);

		// rental days
		if (type("A")) {
			fDays = new GNumber(drExp.defineNumber(DAYS));
			fDays.setDecimal(0);
			fDays.setPositive(true);
			fDays.setLabelc(G.gs("EA131"));
			fDays.setTipText(G.gs("EA132"));
			e.add(TccExpense.col1, TccExpense.line[3], 120, 18,
					fDays);
		}
		
		// Items present so far go into commonFieldsML_ before the form is emptied, so the copy at
		// the end of this method holds only the fields added after this point.
		e.commonFieldsML_ = e.getItems().copy();
		e.removeAll(false);

		// class
		grList_ = G.getList("CCLASS");
		// The class last accepted by onCheck is the default; with none saved, the first list entry
		// is used.
		String s = G.vars.getText("CARCLASS");
		if (s.length() == 0)
			s = grList_.getRow(0).getText(0);
		fFare = new GCombo(drExp.defineText(FARE, s));
		fFare.setLabelc(G.gs("CCL"));
		fFare.setTipText(G.gs("SYC"));
		fFare.setEntry(false);
		fFare.setMessage(15100);
		int count = grList_.count();
		for (int i = 0; i < count; i++) {
			fFare.add(grList_.getRow(i).getText(0));
		}
		e.add(TccExpense.col2, TccExpense.line[3], 180, 18, fFare);

		// rental number
		fRentalNum = new GEntry(drExp.defineText(RENTALNUM));
		fRentalNum.setLabelc(G.gs("EA129"));
		fRentalNum.setTipText(G.gs("EA130"));

		if (type("C")) {
			e.add(TccExpense.col2, TccExpense.line[4], 120, 18,
					fRentalNum);
		}
		
		e.commonFieldsMR_ = e.getItems().copy();
	}

	public void onDisplay(GRow drExp) {
		super.onDisplay(drExp);
		if (GUtil.de)
			return;
		this.onChange(101);
	}

	public boolean onChange(int msg, Object o1, Object o2, Object o3) {
		if (!super.onChange(msg, o1, o2, o3))
			return false;
		return true;
	}

	public boolean onCheck(GRow drExp) {
		boolean rc = false;
		if (super.onCheck(drExp)) {
			if (GUtil.de)
				return true;
			// Only the first missing field is flagged, and nothing is saved until all checks pass.
			if (type("A") && fDays.getNumber() == 0)
				e.error(fDays, GPanel.REQUIRED);
			else if (fFare.isBlank())
				e.error(fFare, GPanel.REQUIRED);
			else if (type("C") && fRentalNum.isBlank())
				e.error(fRentalNum, GPanel.REQUIRED);
			else {
				G.vars.setVar("CARCLASS", fFare.getText());
				drExp.setText(FARECODE, G
						.getListTag("CCLASS", drExp.getText(FARE)));
				rc = true;
			}
		}
		return rc;
	}

	protected void protectData(boolean fCard, boolean fItemize) {
		super.protectData(fCard, fItemize);
		boolean p = fCard || fItemize;

		fFare.setProtect(p && (!fFare.isBlank()));
		if (type("C")) {
			fRentalNum.setProtect(p && (!fRentalNum.isBlank()));
		}

		if (type("A")) {
			fDays.setProtect(p && (!fDays.isBlank()));
		}
	}
}
