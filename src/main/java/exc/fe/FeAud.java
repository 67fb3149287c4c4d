/*
 * Panel for building a list of audit requests, each an employee number or an id, and sending it to
 * the host. Typing goes into the one-row buffer grBuf, and the Add button copies it into both
 * grList_ and the on-screen list, which are kept in the same order. Submit opens the apop_
 * message, whose message 202 runs "auditlist" on the host with grList_ and keeps the returned row
 * in audlist_. onChange handles every message the controls raise, and setButtons re-derives button
 * and field states after each change.
 */
package exc.fe;

import exc.client.GHost;
import exc.com.GRow;
import exc.com.GUtil;
import exc.gx.G;
import exc.gx.GButton;
import exc.gx.GButtonGroup;
import exc.gx.GEntry;
import exc.gx.GGroupbox;
import exc.gx.GList;
import exc.gx.GMessage;
import exc.gx.GPanel;
import exc.gx.GPicture;

import java.awt.Color;

public class FeAud extends GPanel {
	/**
	 * Column positions in grBuf and in each list row, so labels come out employee number first, id
	 * second.
	 */
	private static final int EMPNO				= 0;
	private static final int ID					= 1;
	private static final int cxcol1				= 150;
	private static final int cxBut				= 50;
	private GRow grBuf						= null;		// 1 line buf for entry
	private GRow grList_						= null;		// data rows for arq
	private GEntry fId								= null;		// id
	private GEntry fEmpNo							= null;		// emp no
	private GButton fAdd								= null;		// add line to list
	private GButton fDelete							= null;		// delete line
	private GButton fSubmit							= null; 	// run arq
	private GList lst								= null;	// list of updates
	private GMessage apop_						= null;		// audit
	/**
	 * Host result of "auditlist", null until a run succeeds, returned by message 1000 and
	 * getArqList.
	 */
	private GRow audlist_						= null;
	
	private GHost host = G.getHost();
	
	private boolean fAns_;
	
	public FeAud() {
		setSize(350, 244);
	}

	public void onStart() {
		apop_ = new GMessage(GPanel.OMP, 4096);
		String empno = G.vars.getText("SYS@EMPNO");
		String refText = G.gs_("FID");
		String empnoMask = G.vars.getText("SYS@EMPNOMASK");
		int xOffset, yOffset;
		setTitle(G.gs_("FAE"));
		this.grList_ = new GRow();
		this.grBuf = new GRow();
		xOffset = 10;
		yOffset = 10;
		GGroupbox grp = new GGroupbox();
		grp.setBackground(G.COLOR_PANEL_BACKGROUND);
		grp.setBorder(Color.black);
		this.add(10, 10, 320, 90, grp);
		xOffset += 5;
		yOffset += 5;
		GPicture pic = new GPicture("mag2.gif");
		this.add(xOffset, yOffset, pic);
		yOffset += 3;
		xOffset = 165;
		this.fId = new GEntry(grBuf.defineText(ID));
		this.fId.setKeyMessage(50);
		this.fId.setLabel(refText);
		this.add(xOffset, yOffset, cxcol1, 18, this.fId);
		yOffset += 19;
		this.fEmpNo = new GEntry(grBuf.defineText(EMPNO));
		this.fEmpNo.setKeyMessage(50);
		// An empty mask string means no mask is applied to the employee number field.
		if (empnoMask.length() > 0) {
			this.fEmpNo.setMask(empnoMask);
		}
		this.fEmpNo.setLabel(empno);
		this.add(xOffset, yOffset, cxcol1, 18, this.fEmpNo);
		GButtonGroup btnGroup = new GButtonGroup();
		this.add(btnGroup);
		xOffset = 100;
		yOffset = this.fEmpNo.bottom() + 15;
		fAdd = new GButton(GPanel.ADD);
		fAdd.setMessage(100);
		this.add(xOffset, yOffset, cxBut, GPanel.CYBUTTON, fAdd);
		btnGroup.add(fAdd);
		btnGroup.setDefault(fAdd);
		xOffset = fAdd.right() + 20;
		fDelete = new GButton(G.gs_("DEL"));
		fDelete.setMessage(101);
		this.add(xOffset, yOffset, cxBut, GPanel.CYBUTTON, fDelete);
		fDelete.setEnabled(false);
		btnGroup.add(fDelete);
		btnGroup = new GButtonGroup();
		this.add(btnGroup);
		xOffset = 10;
		yOffset = 105;
		lst = new GList();
		lst.setMessage(200);
		lst.setNewLine(true);
		lst.addColumn( 153, empno);
		lst.addColumn( 153, refText);
		this.add(10, yOffset, 0, 100, lst);
		xOffset = 20;
		yOffset = lst.bottom() + 10;
		fSubmit = new GButton(G.gs_("SR1"));
		fSubmit.setMessage(102);
		add(xOffset, yOffset, 100, GPanel.CYBUTTON, fSubmit);
		btnGroup.add(fSubmit);
		xOffset = fSubmit.right() + 20;
		GButton fCancel = new GButton(GPanel.CANCEL);
		fCancel.setMessage(103);
		this.add(xOffset, yOffset, 100, GPanel.CYBUTTON, fCancel);
		btnGroup.add(fCancel);
		// Start with an empty buffer so both fields are blank and enabled.
		clearBuffer();
		setCursor(fId);
	}

	public boolean onOpen() {
		setButtons();
		return true;
	}

	private void setButtons() {
		// Add is enabled when either field has non-blank text, and Submit only while the list has
		// rows.
		boolean rc = (this.fEmpNo.getText().trim().length() > 0) ||
				(this.fId.getText().trim().length() > 0);
		this.fAdd.setEnabled(rc);
		this.fSubmit.setEnabled(this.lst.count() > 0);
		setFieldsDisabled();
	}

	private void setFieldsDisabled() {
		// The two fields exclude each other: with id "A1" and a blank employee number, the
		// employee number field is disabled and the id field stays enabled.
		if (this.fId.getText().trim().length() != 0) {
			this.fEmpNo.setEnabled(false);
		} else {
			this.fEmpNo.setEnabled(true);
		}
		if (this.fEmpNo.getText().trim().length() != 0) {
			this.fId.setEnabled(false);
		} else {
			this.fId.setEnabled(true);
		}
	}

	public boolean onChange(int msg, Object first, Object second, 
			Object third) {
		boolean rc = true;
		switch (msg) {
		case 1000:
			// The caller passes an array and gets the host result back in slot 0.
			GRow[] gra = (GRow[]) first;
			gra[0] = this.audlist_;
			break;
		case 555:
			this.fAns_ = GPanel.getText(first)
					.startsWith("Y");
			break;
		case 50:
			setButtons();
			break;
		case 100:
			// The stored row comes from grBuf.copy(), not the buffer itself, which clearBuffer
			// reuses; both columns are upper-cased before being shown.
			GRow dr = (GRow) this.grBuf.copy();
			dr.setText(0, dr.getText(0).toUpperCase());
			dr.setText(1, dr.getText(1).toUpperCase());
			String[] labels = formatLine(dr);
			// The button text chooses the mode: Add appends a row, while Update replaces the
			// selected row at its position in grList_.
			if (this.fAdd.getText().equals(GPanel.ADD)) {
				this.grList_.add(dr);
				this.lst.add(labels, dr);
				this.lst.forceVisible(this.lst.count());
				clearBuffer();
			} else {
				GRow drold = (GRow) this.lst.getSelectedObject();
				this.grList_.setRow(this.grList_.find(drold), dr);
				this.lst.replace(labels, dr);
			}
			setCursor(this.fEmpNo);
			setButtons();
			break;
		case 101:
			// When confirmation is on, the delete goes ahead only if message 555 has set fAns_
			// from an answer starting with "Y".
			if (GUtil.cdel) {
				yesNoBox(G.gs_("CD1"),
						G.gs_("AYS"),
						555);
				if (!this.fAns_) {
					break;
				}
			}
			int index = this.lst.getSelectedIndex();
			this.lst.delete(index);
			int index2 = this.lst.getSelectedIndex();
			if (index2 != -1) {
				this.lst.select(index2);
			} else {
				this.fAdd.setText(GPanel.ADD);
			}
			// The same index is removed from grList_ so it stays in step with the on-screen list.
			this.grList_.delete(index);
			setButtons();
			setCursor(this.fEmpNo);
			break;
		case 102:
			// With no rows there is nothing to send, so the panel closes with an empty result.
			if (this.grList_.count() > 0) {
				apop(apop_, GPanel.PRQ, 202);
			} else {
				close("");
			}
			break;
		case 202:
			int result = this.host.exec("auditlist", this.grList_);
			apop_.close();
			// A nonzero host result is a failure and shows the host's text; zero keeps the result
			// and closes with OK.
			if (result != 0) {
				errorBox(G.gs_("ARF"), this.host.getText());
			} else {
				this.audlist_ = (GRow) this.host.getResult();
				close(GPanel.OK);
			}
			break;
		case 103:
			close("");
			break;
		case 200:
			// A GList in third means no row is selected, so the buffer is cleared; otherwise third
			// is the chosen row, loaded for editing, and Add turns into Update.
			boolean b = third instanceof GList;
			boolean enaAdd = true;
			String addText = GPanel.ADD;
			if (b) {
				clearBuffer();
			} else {
				GRow dr1 = (GRow) third;
				this.grBuf.load(dr1);
				addText = GPanel.UPDATE;
			}
			fDelete.setEnabled(!b);
			this.fAdd.setText(addText);
			this.setButtons();
			break;
		default:
			break;
		}
		return rc;
	}

	private String[] formatLine(GRow dr) {
		String[] labels = new String[2];

		labels[0] = dr.getText(0);
		labels[1] = dr.getText(1);
		return labels;
	}

	private void clearBuffer() {
		this.grBuf.clear();
	}

	public GRow getArqList() {
		return this.audlist_;
	}

}
