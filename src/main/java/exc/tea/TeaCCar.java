/*
 * Runs a mileage expense card for a car. onStart builds the amount, mileage, plate and From/To
 * fields on the shared panel e, and saves them as the panel's left and right common field sets.
 * Edits to the mileage fields and plate changes come back through onChange. These call
 * calcCurrent, which works out business and personal miles, prices them through
 * TccBase.car.calcCar and writes the result to fAmt and column 4. Each calculation refills grOut_
 * and grRates_, which message 700 shows. lastCar_ remembers the previous plate, so a plate switch
 * first recalculates the old car at zero miles.
 */
package exc.tea;

import exc.com.GRow;
import exc.com.GVector;
import exc.gx.G;
import exc.gx.GCombo;
import exc.gx.GEntry;
import exc.gx.GNumber;
import exc.gx.GPanel;
import exc.gx.GText;
import exc.gx.GXItem;

import java.awt.Color;

class TeaCCar extends TeaExpBase {
	/**
	 * Column indexes in the expense row, passed to defineNumber or defineText in onStart and read
	 * or written by number elsewhere.
	 */
	public static final int MLGMILES = 55;
	public static final int MLGRATE = 56;
	public static final int PLATE = 65;
	private static final int FROM = 66;
	private static final int TO = 67;
	public static final int BUSMILES = 57;
	public static final int PERMILES = 58;
	public static final int MLGUNIT = 70;

	private GCombo fPlate = null;
	private GEntry fFrom = null, fTo = null;
	private GNumber fAmt = null, fMiles = null, fBusiness = null,
			fPersonal = null;
	private GText fMileRateLabel = null;
	/**
	 * lastCar_ is the plate row in effect before the latest plate change; cars_ caches the
	 * filtered car list.
	 */
	private GRow lastCar_ = null, curexp_ = null, cars_ = null;
	private GRow grOut_ = new GRow();
	/**
	 * One-element holder so calcCar can hand back its rate table in slot 0.
	 */
	private double[][][] grRates_ = new double[1][][];
	private GText fSegs_ = null;

	public TeaCCar() {
	}

	protected void onStart(GRow drExp) {
		// Create the fields for the card.
		super.onStart(drExp);

		// The amount is protected and greyed because calcCurrent computes it rather than the user
		// typing it.
		fAmt = new GNumber(drExp.defineNumber(3));
		fAmt.setLabelc(G.gs("AMT"));
		fAmt.setTipText(G.gs("AOT"));
		fAmt.setProtect(true);
		fAmt.setBackground(Color.lightGray);
		e.add(TccExpense.col1, TccExpense.line[2], 120, 18, fAmt);
		fAmt.setVisible(true);

		// The link carries 700, the same value onChange handles to pop up the segments of the last
		// calculation.
		fSegs_ = new GText(
				"<L>700/" + G.gs("BP39") + "</L>");
		fSegs_.setForeground(Color.blue.darker());
		fSegs_.setTipText(G.gs("BP40"));
		e.add(fAmt.right() + 2, TccExpense.line[2] - 2, fSegs_);

		fMiles = new GNumber(drExp.defineNumber(MLGMILES));
		String s = G.vars.getText("UDMEAS");
		fMiles.setLabelc(G.gss("MD1", s));
		fMiles.setTipText(G.gss("ENO", s));
		fMiles.setDecimal(1);
		fMiles.setPositive(true);
		// Key message 15001 routes mileage edits to onChange, which recalculates the amount.
		fMiles.setKeyMessage(15001);
		e.add(TccExpense.col1, TccExpense.line[3], 120, 18, fMiles);

		drExp.defineNumber(MLGRATE);

		fMileRateLabel = new GText();
		e.add(TccExpense.col1 + fAmt.cx + 1, TccExpense.line[2], 0, 18,
				fMileRateLabel);
		fMileRateLabel.setVisible(true);

		int ln = 4;
		// For type "A", miles are split into business and personal, and the total field is
		// protected because calcCurrent fills it with their sum.
		if (type("A")) {
			fBusiness = new GNumber(drExp.defineNumber(BUSMILES));
			fBusiness.setLabelc(G.gs("BUS"));
			fBusiness.setTipText(G.gss("EA127", s));
			fBusiness.setDecimal(1);
			fBusiness.setPositive(true);
			fBusiness.setKeyMessage(15001);
			e.add(TccExpense.col1, TccExpense.line[ln++], 120, 18, fBusiness);

			fPersonal = new GNumber(drExp.defineNumber(PERMILES));
			fPersonal.setLabelc(G.gs("PER"));
			fPersonal.setTipText(G.gss("EA128", s));
			fPersonal.setDecimal(1);
			fPersonal.setPositive(true);
			fPersonal.setKeyMessage(15001);
			fMiles.setProtect(true);
			e.add(TccExpense.col1, TccExpense.line[ln++], 120, 18, fPersonal);
		}

		fPlate = new GCombo(drExp.defineText(PLATE));
		fPlate.setEntry(false);
		fPlate.setMessage(400);
		fPlate.setSearch(true);
		fPlate.setLabelc(G.gs("MK1"));
		e.add(TccExpense.col1, TccExpense.line[ln], 180, 18, fPlate);
		GRow cars = this.getCars();
		GRow gra;
		this.loadPlate();
		int cnt = cars.count();
		for (int i = 0; i < cnt; i++) {
			gra = cars.getRow(i);
			fPlate.add(gra.getText(2), gra);
		}

		// save these as the common fields base class MR and ML.
		e.commonFieldsML_ = e.getItems().copy();
		e.removeAll(false);

		fFrom = new GEntry(drExp.defineText(FROM));
		fFrom.setLabelc(G.gs("BP41"));
		e.add(TccExpense.col2, TccExpense.line[2], 180, 18, fFrom);

		fTo = new GEntry(drExp.defineText(TO));
		fTo.setLabelc(G.gs("BP42"));
		e.add(TccExpense.col2, TccExpense.line[3], 180, 18, fTo);

		e.commonFieldsMR_ = (GVector) e.getItems().clone();
		// The base card's money, vendor and location fields do not apply to a mileage card and are
		// removed.
		e.delete(e.fAmt);
		e.delete(e.fUSAmt);
		e.delete(e.fVen);
		e.delete(e.fCity);
		e.delete(e.fRec);
		e.delete(e.fRate);
		e.delete(e.fRateText);
		e.delete(e.fCtry);
		e.delete(e.fPay);
	}

	private void resetDetail() {
		// The segments link is shown only when there is a nonzero amount.
		fSegs_.setVisible(fAmt.getNumber() != 0);
	}

	private void resetRate() {

	}

	/**
	 * Builds the list once, keeping cars whose type is "C"; for example, three cars with one "C"
	 * give a single row, and loadPlate then hides the combo.
	 */
	private GRow getCars() {
		if (cars_ == null) {
			GRow gr = TccBase.car.getCars();
			int cnt = gr.count();
			GRow gra, out = new GRow();
			for (int i = 0; i < cnt; i++) {
				gra = gr.getRow(i);
				if ("C".equals(TccBase.car.getCarType(gra.getText(0))))
					out.addRow(gra);
			}
			cars_ = out;
		}
		return cars_;
	}

	private void loadPlate() {
		// Acts only on a blank plate, so an existing choice is kept; the saved CPLATE wins if
		// listed, otherwise a sole car is chosen.
		if (fPlate.isBlank()) {
			GRow cars = this.getCars();
			String s = G.vars.getText("CPLATE");
			if (cars.findRow(2, s) != null)
				fPlate.setText(s);
			else {
				if (cars.count() == 1)
					fPlate.setText(cars.getRow(0).getText(2));
			}
			fPlate.setVisible(cars.count() > 1);
		}
	}

	protected void onNew(GRow drExp) {
		super.onNew(drExp);
		loadPlate();
		String s = G.vars.getText("UDMEAS");
		drExp.setText(MLGUNIT, s);
	}

	protected boolean onDelete(GRow drExp) {
		try {
			// Recalculates the current car at zero miles before deletion; deletion proceeds
			// regardless.
			calc(0.0, (GRow) fPlate.getObject());
		} catch (Exception e) {
		}
		return true;
	}

	/**
	 * Totals MLGMILES over the rows held under index 46 that share this row's code; rows of 12.5
	 * and 7.5 give 20.0, and no rows leaves the value untouched.
	 */
	protected void sumItemize(GRow drExp) {
		GRow gr = drExp.getRow(46);
		String code = TccExpense.getCode(drExp);
		int i, count = gr.count();
		if (count == 0)
			return;

		GRow gra;
		double d = 0.0;
		for (i = 0; i < count; i++) {
			gra = gr.getRow(i);
			if (TccExpense.getCode(gra).equals(code))
				d += gra.getNumber(MLGMILES);
		}
		drExp.setNumber(MLGMILES, d);
	}

	protected void protectData(boolean fCard, boolean fItem) {
		GRow par = e.getParent();
		// self is true when the parent row's column 0 matches this row's.
		boolean self = par != null && par.getText(0).equals(e.drExp.getText(0));
		// Miles are protected when itemized rows supply the sum or when type "A" derives it.
		fMiles.setProtect((e.drExp.getRow(46).count() > 0)
				|| type("A"));
		fFrom.setProtect(fItem && self);
		fTo.setProtect(fItem && self);
		fPlate.setProtect(fItem && self);
	}

	public void onDisplay(GRow drExp) {
		super.onDisplay(drExp);
		lastCar_ = (GRow) fPlate.getObject();
		resetRate();
		resetDetail();
	}

	protected boolean onAdding(GRow drExp, boolean addtrans) {
		try {
			calcCurrent();
			drExp.load(e.drExp);
		} catch (Exception e) {
		}
		return true;
	}

	public boolean onChange(int msg, Object o1, Object o2, Object o3) {
		switch (msg) {
		case 400:
			// The old car is recalculated at zero miles before lastCar_ moves to the new plate and
			// the current entry is priced.
			try {
				calc(0.0, lastCar_);
			} catch (Exception e) {
			}
			lastCar_ = (GRow) fPlate.getObject();
			try {
				calcCurrent();
			} catch (Exception e) {
			}
			break;

		case 10010:
		case 15001:
			try {
				calcCurrent();
			} catch (Exception e) {
			}
			resetDetail();
			break;

		case 700:
			// show the calculated segments of the last calculation
			int cnt = grOut_.count();
			if (cnt == 0)
				break;

			TeaCarCalc seg = (TeaCarCalc) G
					.createObject("exc.tea.TeaCarCalc");
			seg.setData(grOut_, grRates_[0]);
			G.pop(e, seg, "", -1, 0, 0);
			break;
		}
		return super.onChange(msg, o1, o2, o3);
	}

	private void calcCurrent() throws Exception {
		double business = 0.0, personal = 0.0, miles = 0.0;
		// Business 30 and personal 10 set fMiles to 40 and pass 30 and 10; otherwise all miles
		// count as business and are stored in BUSMILES.
		if (type("A")) {
			business = fBusiness.getNumber();
			personal = (fPersonal == null) ? 0.0 : fPersonal.getNumber();
			fMiles.setNumber(miles = business + personal);
		}
		else {
			business = miles = fMiles.getNumber();
			e.drExp.setNumber(BUSMILES, miles);
		}
		double d = calc(business, personal, (GRow) fPlate.getObject());
		fAmt.setNumber(d);
		// Column 4 is also the index reported by getTotalIndex and getCellIndex.
		e.drExp.setNumber(4, d);
	}

	private double calc(double miles, GRow car) throws Exception {
		return calc(miles, 0.0, car);
	}

	private double calc(double business, double personal, GRow car)
			throws Exception {
		// Clearing first means message 700 shows only the latest calculation's segments and rates.
		grOut_.deleteAll();
		grRates_[0] = null;
		// A new entry passes null for the current spread row.
		double d = TccBase.car.calcCar(grRates_, grOut_, true,
				e.isNew() ? null : e.getSpread().getCurrent(), e.drExp,
				TccExpense.getCode(e.drExp), car, e.fDate.getDate(),
				business, personal, 0.0);
		return d;
	}

	protected GXItem getCursorItem() {
		return fMiles;
	}

	public void getTotalIndex(int[] tot) {
		tot[0] = 4;
		tot[1] = 4;
		tot[2] = 4;
	}

	public int getCellIndex() {
		return 4;
	}

	public boolean onCheck(GRow drExp) {
		boolean rc = false;
		if (super.onCheck(drExp)) {
			// Stops at the first failing check; plate, From and To are required only while
			// visible.
			if (fMiles.isBlank())
				e.error(fMiles, GPanel.REQUIRED);
			else if (fPlate.isVisible() && fPlate.isBlank())
				e.error(fPlate, GPanel.REQUIRED);
			else if (fFrom.isVisible() && fFrom.isBlank())
				e.error(fFrom, GPanel.REQUIRED);
			else if (fTo.isVisible() && fTo.isBlank())
				e.error(fTo, GPanel.REQUIRED);
			else {
				try {
					calcCurrent(); // recalcs the miles amt
				} catch (Exception ex) {
					e.errorBox(ex.getMessage());
					return false;
				}
				// The accepted plate becomes the default that loadPlate offers for the next new
				// entry.
				G.vars.setVar("CPLATE", fPlate.getText());
				rc = true;
			}
		}
		return rc;
	}

}
