/*
 * Extends the expense-entry base class to record an advance transferred to another person. onStart
 * adds a name field and a look-up button, then copies the panel items into commonFieldsML_. onNew
 * clears the transfer columns and keeps the row in saveExp_. The look-up handler (message 100)
 * later writes the chosen person into saveExp_, so onNew must run first. onCheck accepts only a
 * pay selection starting with "MADV" plus a chosen person. Message 10030 fills the amount from the
 * selected advance's remainder.
 */
package exc.tea;

import exc.com.GRow;
import exc.com.GUtil;
import exc.fe.FeAppName;
import exc.gx.G;
import exc.gx.GButton;
import exc.gx.GPanel;
import exc.gx.GText;

import java.awt.Color;

class TeaAdvXfer extends TeaExpBase {
	/**
	 * Columns 65 and 66 hold the transfer user id and a nested profile row; the indexes 0 to 5
	 * address that profile row.
	 */
	private int XFER_USERID = 65;
	private int XFER_PROFILE = 66;
	private int FIRST = 0;
	private int MIDDLE = 1;
	private int LAST = 2;
	private int USERID = 3;
	private int EMPNO = 4;
	private int UINFO = 5;

	private GText fXferTo = null;
	private GButton fLookUp = null;
	private FeAppName appPan_ = null;

	private boolean gotRemain = false;
	private GRow saveExp_ = null;
	private GRow xferProfile = null;
	private GRow wrkRow = null;

	protected void onStart(GRow drExp) {
		super.onStart(drExp);

// Allow the xfer person's profile information to be displayed
		fXferTo = new GText();
		fXferTo.setLabelc(G.gs("ADV056"));
		fXferTo.setForeground(Color.blue.darker());
		e.add(e.col1, e.line[3], fXferTo);

		fLookUp = new GButton(G.gs("LUP"));
		fLookUp.setMessage(100);
		e.add(e.col1, e.line[4], 80, GPanel.CYBUTTON, fLookUp);

		// The copy is taken before removeAll, so it still holds the fields just added.
		e.commonFieldsML_ = e.getItems().copy();
		e.removeAll(false);
	}

	public void onNew(GRow drExp) {
		drExp.setText(XFER_USERID, "");
		wrkRow = drExp.getRow(XFER_PROFILE);
		wrkRow.setSize(0);
		saveExp_ = drExp;
		gotRemain = false;
		super.onNew(drExp);
	}

	protected void onDisplay(GRow drExp) {
		super.onDisplay(drExp);

		xferProfile = drExp.getRow(XFER_PROFILE);
		// An empty profile row means no person is chosen yet, so the name stays blank and the
		// button stays visible.
		boolean gotProf = (xferProfile.count() > 0);
		GRow wrkRow = null;
		fXferTo.setText(gotProf ? xferProfile.getText(FIRST) + " "
				+ xferProfile.getText(MIDDLE) + " " + xferProfile.getText(LAST)
				: "");
		fLookUp.setVisible(!gotProf);
	}

	public boolean onCheck(GRow drExp) {
		boolean rc = true;
		String payObj = (String) e.fPay.getSelectedObject();

		// Checks run in order, and amounts are written only when all three pass.
		if (payObj != null && !payObj.startsWith("MADV")) {
			e.error(e.fPay, G.gs("ADV060"));
			rc = false;
		}

		else if (payObj == null || payObj.equals("")) {
			e.errorBox(G.gs("ADV061"));
			rc = false;

		} else if (drExp.getText(XFER_USERID).equals("")) {
			e.error(fLookUp, G.gs("ADV062"));
			rc = false;
		} else {
// Set amount alike
			double amt = e.fAmt.getNumber();
			double amtorig = 0;
			// Columns 3 and 5 get the entered amount, with setUSAmount called between them.
			drExp.setNumber(3, amt);
			e.setUSAmount();
			amtorig = drExp.getNumber(4);
			drExp.setNumber(5, amt);
			drExp.setNumber(6, e.fAmt.getNumber());
		}

		return rc;
	}

	public boolean onChange(int msg, Object o1, Object o2, Object o3) {
		String empId = G.data.getRow("PROFILE").getText(3);
		GRow advRows;
		String wObj;

		switch (msg) {
		case 10030:
			wObj = (String) e.fPay.getSelectedObject();
			GRow tRow;
			advRows = null;
			tRow = null;
			double remain = 0;
			// The amount starts unprotected. A remainder of 250 fills in 250 and locks the field,
			// while 0 leaves it editable.
			gotRemain = (remain > 0);
			e.fAmt.setProtect(gotRemain);
			if (wObj == null || wObj.equals(""))
				break;
			advRows = TccBase.adv.findAdvKey(wObj);
			// Zero matches or several matches keep the field as it is.
			if (advRows == null || advRows.count() != 1)
				break;
			tRow = advRows.getRow(0);
			remain = tRow.getNumber(32);
			e.fAmt.setNumber(remain);
			gotRemain = (remain > 0);
			e.fAmt.setProtect(gotRemain);
			break;

		case 100:
			if (appPan_ == null) {
				appPan_ = new FeAppName();
			}

			appPan_.setFilter(null);
			e.pop(appPan_, G.gs("SP1"));

			if (e.getClose().equals(GUtil.OK)) {
				xferProfile = appPan_.getProfile();
				// Switch from last/other to other/last
				String ln = xferProfile.getText(0);
				xferProfile.setText(0, xferProfile.getText(1));
				xferProfile.setText(1, xferProfile.getText(2));
				xferProfile.setText(2, ln);
				// Choosing the current user's own id is refused, and the base handler is then
				// skipped.
				if (empId.equals(xferProfile.getText(USERID))) {
					e.error(fLookUp, G.gs("ADV063"));
					return false;
				}
				saveExp_.setText(XFER_USERID, xferProfile.getText(USERID));
				saveExp_.setRow(XFER_PROFILE, xferProfile);
				fXferTo.setText(xferProfile.getText(FIRST) + " "
						+ xferProfile.getText(MIDDLE) + " "
						+ xferProfile.getText(LAST));
			}
			break;

		default:
			break;
		}
		return super.onChange(msg, o1, o2, o3);
	}

	protected void protectData(boolean fCard, boolean fItem) {

		// Keeps the amount locked while the last advance lookup found a positive remainder.
		e.fAmt.setProtect(gotRemain);

		String wObj = (String) e.fPay.getSelectedObject();

		super.protectData(fCard, fItem);
	}

	protected boolean onDataEntry() {
		return true;
	}
}
