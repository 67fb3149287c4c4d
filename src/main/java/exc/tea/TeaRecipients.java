/*
 * Shows and edits a list of attendee rows, each with a name and optional employee number, title,
 * company, reason and amount. The form fields are bound to the working row drAtt, and the list
 * mirrors the caller's row set theAtt_. The letters in ctl_ pick the optional columns and fields
 * and turn on the submitter checks ("I"). onChange dispatches numbered messages: add or update,
 * delete, close, list click, name prefill, field check, and setRow. type() reads ctl_, so the
 * control string must arrive through message 1000 before onStart builds the layout, or only the
 * name is shown.
 */
package exc.tea;

import exc.com.GRow;
import exc.com.GUtil;
import exc.fe.FeProfile;
import exc.gx.G;
import exc.gx.GButton;
import exc.gx.GButtonGroup;
import exc.gx.GCombo;
import exc.gx.GEntry;
import exc.gx.GGroupbox;
import exc.gx.GList;
import exc.gx.GNumber;
import exc.gx.GPanel;
import exc.gx.GPicture;
import exc.gx.GTextArea;
import exc.gx.GXItem;

import java.awt.Color;

public class TeaRecipients extends GPanel
{
	// indices into the attendee file
	private static final int DATE    = 0;
	/**
	 * Column indices within an attendee row, shared by the form bindings, formatLine and the
	 * predefined attendee list.
	 */
	private static final int NAME    = 1;
	private static final int TITLE   = 2;
	private static final int COMPANY = 3;
	private static final int EMPNO   = 6;

	protected static final int AMOUNT = 4;
	private static final int REASON  = 5;

	// layout sizes in pixels for the controls
	private static final int col1    = 125;
	private static final int cxcol1  = 250;
	private static final int cySpace = 1;
	private static final int cyMargin= 8;
	private static final int cxNumber= 120; //amounts
	private static final int yDelta = 19;

	// Entry fields
	private GRow    drAtt   = null;
	private GRow    theAtt_ = null;
	private GEntry  fTitle  = null;
	private GCombo  fName   = null;
	private GEntry  fEmpNo  = null;
	private GEntry  fCompany= null;
	private GNumber fAmount = null;
	private GTextArea fReason    = null;

	private GButton fAdd    = null;
	private GButton fDelete = null;
	private GButton fDone   = null;
	private GList   lst   = null;
	private GRow    attendeeList = null;

	/**
	 * Static, so all instances share it; entry i is the top of form row i, giving 18, 37, 56 and
	 * so on in steps of yDelta.
	 */
	private static int[] line = new int[12]; //line position

	private String userName_ = null;
	private String userComp_ = null;

	/**
	 * Sum of the AMOUNT column, recomputed in setRow and again on close.
	 */
	public static double totAmt_ = 0.0;

	/**
	 * Letters that switch features on, tested by type().
	 */
	private String ctl_ = "";

	public TeaRecipients()
	{
		setSize(540, 330);

		lst = new GList();
	}

	public void onStart()
	{
		userName_ = FeProfile.getFullName(G.data.getRow("PROFILE"));
		userComp_ = G.vars.getText("ATTCOMFILL");

		drAtt = new GRow();
		final String companyLabel = G.gs("CMP");

		// initialize the vector positions
		int y = 18;
		for (int i = 0; i < line.length; i++)
		{
			line[i] = y;

			y += yDelta;
		}

    	// Add a list of items to the panel
		lst.setMessage(200);
		// A new-entry line is offered in the list only when the panel is editable.
		lst.setNewLine(!isProtected());
		lst.setSort(true);
		lst.addColumn(155, G.gs("NM1"));

		// a list of lines which is always larger than the number of control lines
		int lines = 2;

		if (type("E"))
		{
			lst.addColumn(80,  G.vars.getText("SYS@EMPNO"));
			lines++;
		}

		if (type("T"))
		{
			lst.addColumn(130, G.gs("TTL"));
			lines++;
		}

		if (type("C"))
		{
			lst.addColumn(150, companyLabel);
			lines++;
		}

		if (type("R"))
		{
			lst.addColumn(130, G.gs("RSN"));
			lines += 2;
		}

		if (type("A"))
		{
			lst.addColumn(65,  G.gs("AMT"));
			lines++;
		}

		lines = Math.max(5, lines);
		// The list is placed just below the form box, which is 18*lines high.
		add(10, 15 + 18 * lines, cx - 15, 180, lst);

		// box for form
		final boolean classic = G.isUI(G.UI_CLASSIC);

		GGroupbox g = new GGroupbox();
		g.setBackground(classic ? G.COLOR_PANEL_BACKGROUND : G.COLOR_DISABLED_BACK);
		g.setBorder(classic ? Color.black : G.COLOR_ENTRY_BORDER);
		add(10, 10, classic ? 465 : cx-18, 18 * lines, g);

		// small picture of people
		GPicture pic = new GPicture("people2.gif");
		add(15, 15, pic);

		// name
		int index = 0;

		fName = new GCombo(drAtt.defineText(NAME));
		fName.setLabelc(G.gs("NM1"));
		fName.setSearch(true);
		fName.setMessage(300);
		fName.setPrompt(false);
		fName.setKeyMessage(400);
		add(col1, line[index], cxcol1, 18, fName);

		// read in the predefined attendees
		attendeeList = G.getList("ATT");
		final int count = attendeeList.count();

		for (int i = 0; i < count; i++)
			fName.add(attendeeList.getRow(i).getText(NAME));

		index++;

		// reason for meet (does not auto fill)
		if (type("R"))
		{
			fReason = new GTextArea(drAtt.defineText(REASON));
			fReason.setLabelc(G.gs("RSN"));
			fReason.setKeyMessage(400);
			add(col1, line[index], cxcol1, 36, fReason);

			// The reason area is 36 pixels high, so it takes two line slots.
			index += 2;
		}

		// employee number
		if (type("E"))
		{
			fEmpNo = new GEntry(drAtt.defineText(EMPNO));
			fEmpNo.setLabelc(G.vars.getText("SYS@EMPNO"));
			final String mask = G.vars.getText("SYS@EMPNOMASK");
			// A mask is applied only when one is configured.
			if (mask.length() > 0)
				fEmpNo.setMask(mask);
			fEmpNo.setKeyMessage(400);
			add(col1, line[index], cxcol1, 18, fEmpNo);

			index++;
		}

		// title
		if (type("T"))
		{
			fTitle = new GEntry(drAtt.defineText(TITLE));
			fTitle.setLabelc(G.gs("TTL"));
			fTitle.setKeyMessage(400);
			add(col1, line[index], cxcol1, 18, fTitle);

			index++;
		}

		// company
		if (type("C"))
		{
			fCompany = new GEntry(drAtt.defineText(COMPANY));
			fCompany.setLabelc(companyLabel);
			fCompany.setKeyMessage(400);
			add(col1, line[index], cxcol1, 18, fCompany);

			index++;
		}

		// amount
		if (type("A"))
		{
			fAmount = new GNumber(drAtt.defineNumber(AMOUNT));
			fAmount.setDecimal(2);
			fAmount.setLabelc(G.gs("AMT"));
			fAmount.setKeyMessage(400);
			add(col1, line[index], cxNumber, 18, fAmount);

			index++;
		}

		// button
		final int cxButton = 50;
		// Left edge of the buttons: 480 - 50 - 30 + 10 = 410 in the classic look, 450 otherwise.
		final int cxcol9 = (classic ? 480 : 530) - cxButton - 30 + 10;

		// box for buttons
		g = new GGroupbox();
		g.setBackground(Color.lightGray);
		g.setBorder(Color.black);
		if (classic)
			add(cxcol9-15, 10, cxButton+ 30, 18*lines, g);

		GButtonGroup group = new GButtonGroup();
		add(group);

		fAdd = new GButton(GPanel.ENTER);
		fAdd.setMessage(100);
		add(cxcol9, 20, cxButton, GPanel.CYBUTTON, fAdd);
		if (isProtected())
			fAdd.setEnabled(false);
		group.add(fAdd);
		group.setDefault(fAdd);

		fDelete = new GButton(G.gs("DEL"));
		fDelete.setMessage(101);
		add(cxcol9, 45, cxButton, GPanel.CYBUTTON, fDelete);
		fDelete.setEnabled(false);
		group.add(fDelete);

		fDone = new GButton(GPanel.CLOSE);
		fDone.setMessage(102);
		add(cxcol9, 70, cxButton, GPanel.CYBUTTON, fDone);
		group.add(fDone);

		// Must come after the buttons are built, because clearRecord uses fAdd.
		clearRecord();

		setCursor(fName);
	}

	/**
	 * In "I" mode with an empty list, checkSubmitter has already primed the form with the user, so
	 * no list row is selected.
	 */
	public boolean onOpen()
	{
		clearRecord();
		if (type("I"))
		{
			checkSubmitter();
			if (lst.count() == 0) return true;
		}

		if (!GUtil.isCreating())
			lst.select(0); // default field 1
		else
			lst.selectNew();

		return true;
	}

	public boolean onChange(int msg, Object o1, Object o2, Object o3)
	{
		boolean result = true;

		GRow row, r;
		int iSel, iRow;
		String[] s;

		switch(msg)
		{
			case 100: // add
			{
				row = (GRow)drAtt.copy();
				s   = formatLine(row);

				// Negative amounts are rejected before theAtt_ or the list change.
				if (type("A") && fAmount.getNumber() < 0)
				{
					error(fAmount, G.gs("BP74"));
					return false;
				}

				// The button reads ENTER in add mode and UPD after a row is clicked, so its text
				// picks add or update.
				if (fAdd.getText().equals(GPanel.ENTER))
				{
					// Rows equal to one already stored are refused.
					if (-1 != theAtt_.findRowEqual(row))
					{
						error(fName, G.gs("EAE"));
						return false;
					}

					if (row.getDate(DATE) != -1) row.setDate(DATE, G.today());
					theAtt_.add(row);
					fName.setProtect(false);
					if (type("C")) fCompany.setProtect(false);

					lst.add(s, row);
					lst.forceVisible(lst.count());
					clearRecord();
				}
				else
				{
					// Update path: the stored row is found through the selected list object and
					// replaced in both theAtt_ and the list.
					r   = (GRow)lst.getSelectedObject();
					if (row.getDate(DATE)!=-1)
						row.setDate(DATE, G.today());
					iRow=theAtt_.find(r);
					theAtt_.setRow(iRow, row);
					lst.replace(s, row);
				}

				// update the predefined attendee list
				iRow = attendeeList.findRowEqual(row, NAME, NAME);
				if (-1 == iRow)
				{
					r = (GRow)row.copy();
					r.setDate(DATE, G.today());
					attendeeList.add(r);
				}
				else
				{
					r = (GRow)row.copy();
					if (row.getDate(DATE) != -1)
						row.setDate(DATE, G.today());
					attendeeList.setRow(iRow, r);
				}

				setCursor(fName);
				break;
			}

			case 101: // delete
			{
				// With confirmation enabled, only an answer starting with "Y" lets the delete go
				// ahead.
				if (GUtil.cdel)
				{
					yesNoBox(G.gs("CD1"), G.gs("AYS"), 555);
					if (getClose().startsWith("Y") == false) break;
				}

				// The row in theAtt_ is located by the selected object, not by list position,
				// because the list is sorted.
				iSel = lst.getSelectedIndex();
				r    = (GRow)lst.getSelectedObject();
				lst.delete(iSel);
				theAtt_.delete(theAtt_.find(r));
				lst.selectNew();
				setCursor(fName);

				break;
			}
			case 102: // close
			{
				// A pending entry is saved first when Add is enabled, which message 400 allows
				// only when every shown field is filled.
				if (fAdd.isEnabled())
					onChange(100, null, null, null);

				// update the total amount
				totAmt_ = 0;
				for (int i = 0; i < lst.count(); i++)
				{
					row = (GRow)lst.getObject(i);
					totAmt_ += row.getNumber(AMOUNT);
				}
				close();
				break;
			}
			case 200: // list click
			{
				// When o3 is the list rather than a row, the form returns to add mode with a blank
				// record.
				if (o3 instanceof GList)
				{
					fAdd.setText(GPanel.ENTER);
					fDelete.setEnabled(false);
					if (type("I"))
					{
						fName.setProtect(false);
						if (type("C")) fCompany.setProtect(false);
					}
					clearRecord();
					break;
				}

				row = (GRow)o3;
				drAtt.load(row);

				// change button to 'Update'
				if (!isProtected())
				{
					fDelete.setEnabled(true);
					fAdd.setText(G.gs("UPD"));
					fAdd.setEnabled(true);
					if (type("I"))
					{
						// In "I" mode the submitter's own row keeps the name and company locked
						// and cannot be deleted.
						boolean blank = userName_.equals(row.getText(NAME));
						fName.setProtect(blank);
						if (type("C")) fCompany.setProtect(blank);
						fDelete.setEnabled(!blank);
					}
				}

				break;
			}
			case 300: // combo prefill
			{
				// only do when adding
				if (!fAdd.getText().equals(GPanel.ENTER))
					break;

				// check if get filled
				String t1 = GPanel.getText(o1);
				String t2 = GPanel.getText(o2);
				// Nothing is done for empty text or text that has not changed.
				if (t1.length()==0 || t1.equals(t2))
					break;

				// find attendee
				GRow drAtt = null;
				final int count = attendeeList.count();

				for (iRow = 0; iRow < count; iRow++)
				{
					drAtt = attendeeList.getRow(iRow);
					// The first attendee whose name starts with the typed text, ignoring case, is
					// taken; "jo" matches "John Smith".
					if (drAtt.getText(NAME).regionMatches(true, 0, t1, 0, t1.length()))
						break;
				}

				// insert into row on the left
				if (iRow < count)
				{
					if (type("E")) fEmpNo.setText(drAtt.getText(EMPNO));
					if (type("T")) fTitle.setText(drAtt.getText(TITLE));
					if (type("C")) fCompany.setText(drAtt.getText(COMPANY));
				}
				else if (count > 0)
				{
					if (type("E")) fEmpNo.setText("");
					if (type("T")) fTitle.setText("");
					if (type("C")) fCompany.setText("");
				}

				// update the 'Add' button
				onChange(400, "", "", null);
				break;
			}
			case 400: // check fields
			{
				// Add is enabled only when the name and every shown optional field are non-blank.
				boolean blank = fName.isBlank();
				if (type("E")) blank |= fEmpNo.isBlank();
				if (type("T")) blank |= fTitle.isBlank();
				if (type("C")) blank |= fCompany.isBlank();
				if (type("R")) blank |= fReason.isBlank();
				if (type("A")) blank |= fAmount.isBlank();

				fAdd.setEnabled(!blank);
				break;
			}

			case 1000: // setRow
			{
				// o2 carries the control string and o1 the row set to edit.
				ctl_ = (String)o2;
				setRow((GRow)o1);
				break;
			}
		}
		return result;
	}

	/**
	 * Replaces theAtt_, rebuilds every list line from it and recomputes totAmt_. fName is null
	 * until onStart has run, so the form is reset only after the layout exists.
	 */
	protected void setRow(GRow dr)
	{
		// update the totals
		theAtt_ = dr;

		int    count = theAtt_.count();
		String[] s;
		GRow   row;

		lst.removeAll();
		totAmt_ = 0;
		for (int i = 0; i < count; i++)
		{
			row = theAtt_.getRow(i);
			s   = formatLine(row);
			lst.add(s, row);
			totAmt_ += row.getNumber(AMOUNT);
		}

		if (fName != null)
		{
			clearRecord();
			setCursor(fName);
		}
	}

	// format one line of text
	private String[] formatLine(GRow dr)
	{
		// count the number of fields
		int i, count = 0;
		String[] types = {"E", "T", "C", "R", "A"};
		for (i = 0; i < types.length; i++)
		{
			if (type(types[i]))
				count++;
		}

		String[] s = new String[1+count];
		i = 0;
		s[i++] = dr.getText(NAME);
		if (type("E")) s[i++] = dr.getText(EMPNO);
		if (type("T")) s[i++] = dr.getText(TITLE);
		if (type("C")) s[i++] = dr.getText(COMPANY);
		if (type("R")) s[i++] = dr.getText(REASON);
		if (type("A")) s[i++] = dr.getText(AMOUNT);

		return s;
	}

	/**
	 * Empties the bound fields and resets the button to add mode; Add stays disabled until message
	 * 400 finds every field filled.
	 */
	private void clearRecord()
	{
		drAtt.clear();
		fAdd.setEnabled(false);
		fAdd.setText(GPanel.ENTER);
	}

	/**
	 * Looks for a list row whose name equals the user's full name exactly. If one is found, the
	 * name and company are unlocked. If not, the form is primed with the user's name, and the
	 * company too when one is set, both locked. Focus then goes to the first editable optional
	 * field in the order E, T, C, R, A.
	 */
	private void checkSubmitter()
	{
		// first check if the submitter has entered themselves
		int      iRow, count = lst.count();
		GRow     row = null;

		for (iRow=0; iRow<count; iRow++)
		{
			row = (GRow)lst.getObject(iRow);
			if (row.getText(NAME).equals(userName_))
				break;
		}

		if (iRow < count)
		{
			// scroll down
			fName.setProtect(false);
			if (type("C")) fCompany.setProtect(false);
			setCursor(fName);

			lst.select(count);
		}
		else
		{
			// prime the entry
			fName.setProtect(true);
			fName.setText(userName_);
			if (type("C") && userComp_ != null)
			{
				fCompany.setText(userComp_);
				fCompany.setProtect(true);
			}

			// set focus
			GXItem field = null;
			if (type("E")) field = fEmpNo;
			else
			if (type("T")) field = fTitle;
			else
			if (type("C") && !fCompany.isProtected()) field = fCompany;
			else
			if (type("R")) field = fReason;
			else
			if (type("A")) field = fAmount;

			if (field != null)
				setCursor(field);
		}
	}

	/**
	 * Plain substring test, so a ctl_ of "ETA" turns on employee number, title and amount.
	 */
	private boolean type(String s)
	{
		return ctl_.indexOf(s) != -1;
	}

}// exc.tea.TeaRecipients
