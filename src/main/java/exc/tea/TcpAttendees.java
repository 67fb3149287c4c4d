/*
 * Provides an attendee-editing panel: a sortable list of attendee rows above a small form with a
 * name field, optional title and company fields, and Enter/Update, Delete and Close buttons. The
 * host sends message 1000 or 1001 with the attendee collection and a '^'-separated option string,
 * which sets the employee, show-title and show-company flags and fills the list through setRow.
 * onStart reads those flags once to choose the columns and field layout. Every control reports to
 * onChange by message number. Edits go through the bound row drAtt, and copies are stored in the
 * collection and in the ATT reference list.
 */
package exc.tea;

import exc.com.GRow;
import exc.com.GUtil;
import exc.com.GVector;
import exc.fe.FeProfile;
import exc.gx.G;
import exc.gx.GButton;
import exc.gx.GButtonGroup;
import exc.gx.GCombo;
import exc.gx.GEntry;
import exc.gx.GGroupbox;
import exc.gx.GList;
import exc.gx.GPanel;
import exc.gx.GPicture;

import java.awt.Color;

public class TcpAttendees extends GPanel
{
	private static final int DATE = 0;

	private static final int NAME = 1;

	private static final int TITLE = 2;

	private static final int COMPANY = 3;

	/**
	 * Left edge of the form fields; it is wider under the non-classic look.
	 */
	private static final int col1 = G.isUI(G.UI_CLASSIC) ? 85 : 100;

	private static final int cxcol1 = 250;

	private static final int cySpace = 1;

	private static final int cyMargin = 8;

	private static final int yDelta = 19;

	/**
	 * Edit buffer bound to the form: each field is created over one of its text cells, so loading
	 * or clearing it changes what the controls show.
	 */
	private GRow drAtt = null;

	/**
	 * Attendee collection being edited, set by setRow; its child rows are the objects shown in
	 * lst.
	 */
	private GRow theAtt_ = null;

	private GEntry fTitle = null;

	private GCombo fName = null;

	private GEntry fCompany = null;

	private GButton fAdd = null;

	private GButton fDelete = null;

	private GButton fDone = null;

	private GList lst = null;

	/**
	 * Reference list of known attendees, fetched in onOpen when creating; it feeds the name combo
	 * and the lookup in message 300.
	 */
	private GRow attendeeList = null;

	/**
	 * Y positions of the form rows, filled in onStart as 28 + 19 * i, so line[0]=28, line[1]=47
	 * and line[2]=66. It is static, so every instance shares it.
	 */
	private static int[] line = new int[12];

	private boolean fShowTitle_ = false;

	private boolean fShowComp_ = false;

	private String userName_ = null;

	private String userComp_ = null;

	private boolean fEmp_;

	/**
	 * Option tokens from message 1000/1001: position 0 is employee mode, 1 is show title, 2 is
	 * show company.
	 */
	private String[] ctl_ = null;

	public TcpAttendees()
	{
		setSize(485, 290);

		// Created here rather than in onStart because setRow, reached from message 1000/1001,
		// fills it and can run before the other controls exist.
		lst = new GList();
	}

	@Override
	public void onStart()
	{
		boolean classic = G.isUI(G.UI_CLASSIC);

		userName_ = FeProfile.getFullName(G.data.getRow("PROFILE"));
		userComp_ = G.vars.getText("ATTCOMFILL");

		drAtt = new GRow();

		String com = G.gs("CMP");

		int cum = 28;
		for (int i = 0; i < line.length; i++)
		{
			line[i] = cum;
			cum += yDelta;
		}

		lst.setMessage(200);
		lst.setNewLine(!isProtected());
		lst.setSort(true);

		// Splits 465 evenly among the shown columns: with title and company shown, cnt is 3 and
		// each column is 155; with neither shown, the name column takes all 465.
		int w = 465;
		int cnt = 3;
		if (!fShowComp_)
		{
			cnt--;
		}
		if (!fShowTitle_)
		{
			cnt--;
		}
		int ws = w / cnt;
		lst.addColumn(ws, G.gs("NM1"));
		if (fShowTitle_)
		{
			lst.addColumn(ws, G.gs("TTL"));
		}
		if (fShowComp_)
		{
			lst.addColumn(ws, com);
		}

		add(10, 105, w, 180, lst);

		GGroupbox grp = new GGroupbox();
		grp.setBackground(classic ? G.COLOR_PANEL_BACKGROUND : G.COLOR_DISABLED_BACK);
		grp.setBorder(classic ? Color.black : G.COLOR_ENTRY_BORDER);
		add(10, 10, 465, 90, grp);

		GPicture pic = new GPicture("people2.gif");
		add(15, 15, pic);

		int index = 0;
		fName = new GCombo(drAtt.defineText(NAME));
		fName.setLabelc(G.gs("NM1"));
		fName.setMessage(300);
		fName.setPrompt(false);
		fName.setKeyMessage(400);
		add(col1, line[index], cxcol1, 18, fName);

		index++;
		fTitle = new GEntry(drAtt.defineText(TITLE));
		fTitle.setLabelc(G.gs("TTL"));
		fTitle.setKeyMessage(400);
		// The title field is always created and bound but only placed when shown; index advances
		// only then, so the company field lands on the next free line.
		if (fShowTitle_)
		{
			add(col1, line[index], cxcol1, 18, fTitle);
			index++;
		}

		fCompany = new GEntry(drAtt.defineText(COMPANY));
		fCompany.setLabel(com);
		fCompany.setKeyMessage(400);
		if (fShowComp_)
		{
			add(col1, line[index], cxcol1, 18, fCompany);
		}

		// button area
		int cxBut = 50;
		int xOffset = 480 - cxBut - 30 + 10;
		grp = new GGroupbox();
		grp.setBackground(Color.lightGray);
		grp.setBorder(Color.black);
		if (classic)
		{
			add(xOffset - 15, 10, cxBut + 30, 90, grp);
		}

		GButtonGroup bg = new GButtonGroup();
		add(bg);

		fAdd = new GButton(ENTER);
		fAdd.setMessage(100);
		add(xOffset, 20, cxBut, CYBUTTON, fAdd);
		if (isProtected())
		{
			fAdd.setEnabled(false);
		}
		bg.add(fAdd);
		bg.setDefault(fAdd);

		fDelete = new GButton(DELETE);
		fDelete.setMessage(101);
		add(xOffset, 45, cxBut, CYBUTTON, fDelete);
		fDelete.setEnabled(false);
		bg.add(fDelete);

		fDone = new GButton(CLOSE);
		fDone.setMessage(102);
		add(xOffset, 70, cxBut, CYBUTTON, fDone);
		bg.add(fDone);

		clearRecord();
		setCursor(fName);
	}

	@Override
	public boolean onOpen()
	{
		clearRecord();

		// When not creating, only the first list row is selected; when creating, the ATT list
		// fills the name combo and employee mode prefills the submitter.
		if (!GUtil.isCreating())
		{
			lst.select(0);
		}
		else
		{
			attendeeList = G.getList("ATT");

			if (fEmp_)
			{
				checkSubmitter();
			}

			fName.removeAll();
			int count = attendeeList.count();
			for (int i = 0; i < count; i++)
			{
				fName.add(attendeeList.getRow(i).getText(NAME));
			}
		}

		return true;
	}

	@Override
	public boolean onChange(int msg, Object first, Object second, Object third)
	{
		boolean rc = true;

		switch (msg)
		{
		case 100: // "Enter"
		{
			// Works on a copy so the stored row stays separate from the edit buffer, which
			// clearRecord empties afterward.
			GRow dr = (GRow) drAtt.copy();
			String[] cells = formatLine(dr);

			// Saves the employee's own title as ETITLE so checkSubmitter and addSubmittor can
			// prefill it later.
			if (fEmp_ && userName_.equals(dr.getText(NAME)) && fShowTitle_)
			{
				G.vars.setVar("ETITLE", fTitle.getText());
				G.saveVar("ETITLE");
			}

			if (fAdd.getText().equals(ENTER))
			{
				// A row with the same name and company already in the collection is rejected, and
				// the panel stays open.
				if ((-1) != theAtt_.findRowEqual(dr, NAME, COMPANY))
				{
					error(fName, G.gs("EAE"));
					return (false);
				}

				if (dr.getDate(DATE) != -1)
				{
					dr.setDate(DATE, G.today());
				}

				theAtt_.add(dr);
				if (fEmp_ && userName_.equals(dr.getText(NAME)))
				{
					fName.setProtect(false);
					fCompany.setProtect(false);
				}
				lst.add(cells, dr);
				lst.forceVisible(lst.count());
				clearRecord();
			}
			else
			{
				// Update mode: the selected list object is the stored row; its position in the
				// collection is looked up with find and overwritten.
				GRow drold = (GRow) lst.getSelectedObject();
				if (dr.getDate(DATE) != -1)
				{
					dr.setDate(DATE, G.today());
				}
				theAtt_.setRow(theAtt_.find(drold), dr);
				lst.replace(cells, dr);
			}

			// make changes to attendeeList also
			int attIdx = attendeeList.findRowEqual(dr, NAME, NAME);
			if ((-1) == attIdx)
			{
				// not in list, add new GRow with DATE set to today's date
				GRow drNew = (GRow) dr.copy();
				drNew.setDate(DATE, G.today());
				attendeeList.add(drNew);
			}
			else
			{
				// already in list, update record
				GRow drNew = (GRow) dr.copy();
				if (dr.getDate(DATE) != -1)
				{
					dr.setDate(DATE, G.today());
				}
				attendeeList.setRow(attIdx, drNew);
			}

			setCursor(fName);

			break;
		}

		case 101: // "Delete"
			// With the delete-confirmation setting on, any answer that does not start with Y
			// cancels the delete.
			if (GUtil.cdel)
			{
				yesNoBox(G.gs("CD1"), G.gs("AYS"), -1);
				if (!getClose().startsWith("Y"))
				{
					break;
				}
			}

			int index = lst.getSelectedIndex();
			theAtt_.delete(theAtt_.find((GRow) lst.getSelectedObject()));
			lst.delete(index);
			lst.select(lst.getSelectedIndex());

			setCursor(fName);

			break;

		case 102: // "Done"
			// Pending form input is submitted first, and a rejected submit such as a duplicate
			// keeps the panel open. With Add disabled but a typed name matching no listed
			// attendee, the user is asked whether to close anyway.
			if (fAdd.isEnabled())
			{
				if (!onChange(100, null, null, null))
				{
					break;
				}
			}
			else if (!fName.isBlank())
			{
				GRow gr = findNameEquals(theAtt_, fName.getText());
				if (gr == null)
				{
					beep();
					yesNoBox(G.gs("EA96"), G.gs("EA97"), -1);
					if (getClose().equals(NO))
					{
						break;
					}
				}
			}

			// Every listed row must have each shown column filled; the first row that fails is
			// selected and closing is refused.
			for (int i = 0; i < lst.count(); i++)
			{
				if (fShowTitle_ && ((GRow) lst.getObject(i)).getText(TITLE).equals(""))
				{
					lst.select(i);
					errorBox(G.gs("EIC"));
					return (false);
				}
				if (fShowComp_ && ((GRow) lst.getObject(i)).getText(COMPANY).equals(""))
				{
					lst.select(i);
					errorBox(G.gs("EIC"));
					return (false);
				}
			}

			close("");

			break;

		case 200: // lst
			// When the list passes itself instead of a row, the form resets to Enter mode for a
			// new attendee.
			if (third instanceof GList)
			{
				fAdd.setText(ENTER);
				fDelete.setEnabled(false);
				if (fEmp_)
				{
					fName.setProtect(false);
					fCompany.setProtect(false);
				}
				clearRecord();
			}
			else
			{
				GRow dr = (GRow) third;
				drAtt.load(dr);

				if (!isProtected())
				{
					fDelete.setEnabled(true);
					fAdd.setText(UPDATE);
					fAdd.setEnabled(true);
					fName.setProtect(false);
					fCompany.setProtect(false);
					fDelete.setEnabled(true);

					// An employee selecting their own row, when it is their only one, gets name
					// and company locked and Delete disabled.
					if (fEmp_)
					{
						boolean b = userName_.equals(dr.getText(NAME));
						if (b && theAtt_.findRows(NAME, userName_).count() == 1)
						{
							fName.setProtect(b);
							fCompany.setProtect(b);
							fDelete.setEnabled(!b);
						}
					}
				}
			}
			break;

		case 300: // name
		{
			// Autofill runs only in Enter mode and only when the text actually changed.
			if (!fAdd.getText().equals(ENTER))
			{
				break;
			}

			String text1 = getText(first);
			String text2 = getText(second);

			if (text1.length() == 0 || text1.equals(text2))
			{
				break;
			}

			int count = attendeeList.count();

			GRow gr = null;
			String n = "";
			int i;
			for (i = 0; i < count; i++)
			{
				gr = attendeeList.getRow(i);
				n = gr.getText(NAME);

				// Equal length plus a case-insensitive region match means a whole-name match
				// ignoring case: 'ann lee' matches 'Ann Lee', but 'Ann' does not.
				if (n.length() == text1.length() && n.regionMatches(true, 0, text1, 0, text1.length()))
				{
					break;
				}
			}

			if (i < count)
			{
				// name is found
				fName.setText(gr.getText(NAME));
				fName.setSelection(text1.length(), gr.getText(NAME).length());
				fTitle.setText(gr.getText(TITLE));
				fCompany.setText(gr.getText(COMPANY));
			}
			else
			{
				// For an unknown name, title and company are cleared only when the reference list
				// has entries, so values typed against an empty list are kept.
				if (count > 0)
				{
					fTitle.setText("");
					fCompany.setText("");
				}
			}

			// Recomputes the Add button after fields were filled or cleared.
			onChange(400, "", "", null);

			break;
		}

		case 400: // "enable add"
		{
			// Add is enabled only when the name is non-blank and each shown optional field is
			// non-blank; hidden fields are ignored.
			boolean b = true;
			b &= (!fName.isBlank());
			b &= (!fShowTitle_ || !fTitle.isBlank());
			b &= (!fShowComp_ || !fCompany.isBlank());
			fAdd.setEnabled(b);
			break;
		}

		case 1000:
		case 1001:
			// getOpt reads missing tokens as empty, so a short string such as 'Y' turns on
			// employee mode and leaves title and company hidden.
			ctl_ = GUtil.getTokens((String) second, '^');
			fEmp_ = getOpt(0).equals("Y");
			fShowTitle_ = getOpt(1).equals("Y");
			fShowComp_ = getOpt(2).equals("Y");
			// Message 1001 also reloads the user's name and company and puts the submitter's row
			// at the top before the list is filled.
			if (msg == 1001)
			{
				userName_ = FeProfile.getFullName(G.data.getRow("PROFILE"));
				userComp_ = G.vars.getText("ATTCOMFILL");

				addSubmittor((GRow) first);
			}
			setRow((GRow) first);
			break;
		}

		return (rc);
	}

	private GRow findNameEquals(GRow gr, String name)
	{
		// Searches from the last child backward and returns the first name match ignoring case, or
		// null if none matches.
		for (int i = gr.count() - 1; i >= 0; i--)
		{
			GRow gra = gr.getRow(i);
			if (gra.getText(NAME).equalsIgnoreCase(name))
			{
				return (gra);
			}
		}
		return (null);
	}

	protected void setRow(GRow dr)
	{
		theAtt_ = dr;

		int count = theAtt_.count();

		lst.removeAll();
		for (int i = 0; i < count; i++)
		{
			GRow dr1 = theAtt_.getRow(i);
			lst.add(formatLine(dr1), dr1);
		}

		// fName is null until onStart runs, so the form is reset only once it exists.
		if (fName != null)
		{
			clearRecord();
			setCursor(fName);
		}
	}

	private String[] formatLine(GRow dr)
	{
		// Always three cells; hidden columns are skipped and later values shift left, so with
		// title hidden and company shown the result is {name, company, null}.
		String[] cells = new String[3];

		int i = 0;

		cells[i++] = dr.getText(NAME);

		if (fShowTitle_)
		{
			cells[i++] = dr.getText(TITLE);
		}

		if (fShowComp_)
		{
			cells[i] = dr.getText(COMPANY);
		}

		return (cells);
	}

	private void clearRecord()
	{
		drAtt.clear();
		fAdd.setEnabled(false);
		fAdd.setText(ENTER);
	}

	private void checkSubmitter()
	{
		int count = lst.count();

		GRow gr = null;
		int i;
		for (i = 0; i < count; i++)
		{
			gr = (GRow) lst.getObject(i);
			if (gr.getText(NAME).equals(userName_))
			{
				break;
			}
		}
		// Submitter already listed: the form stays editable and the selection moves to index
		// count, one past the last row.
		if (i < count)
		{
			fName.setProtect(false);
			fCompany.setProtect(false);
			setCursor(fName);
			lst.select(count);
		}
		else
		{
			fName.setProtect(true);
			fName.setText(userName_);
			if (userComp_ != null)
			{
				fCompany.setText(userComp_);
				fCompany.setProtect(true);
			}

			if (fShowTitle_)
			{
				G.loadVar("ETITLE");
				fTitle.setText(G.vars.getText("ETITLE"));
			}

			if (fShowTitle_ && fTitle.isBlank())
			{
				setCursor(fTitle);
			}
			else if (fShowComp_ && fCompany.isBlank())
			{
				setCursor(fCompany);
			}
			else
			{
				// With every shown field prefilled and an empty list, message 100 is raised to
				// enter the submitter's row directly.
				if (count == 0)
				{
					onChange(100);
				}
			}
		}
	}

	@Override
	public boolean sortList(GVector v, int index, boolean fAsc)
	{
		// Maps the clicked column to its field in the same order formatLine uses; with only
		// company shown, column 1 sorts by COMPANY.
		int[] flds = new int[1 + (fShowTitle_ ? 1 : 0) + (fShowComp_ ? 1 : 0)];

		int i = 0;
		flds[i++] = NAME;
		if (fShowTitle_)
		{
			flds[i++] = TITLE;
		}
		if (fShowComp_)
		{
			flds[i] = COMPANY;
		}

		GUtil.sortList(v, fAsc, flds[index]);

		return (true);
	}

	private String getOpt(int index)
	{
		return ((index < ctl_.length) ? ctl_[index] : "");
	}

	private void addSubmittor(GRow att)
	{
		// see if submittor is already in the list
		int i;
		for (i = 0; i < att.count(); i++)
		{
			GRow gr = att.getRow(i);
			if (gr.getText(NAME).equals(userName_))
			{
				break;
			}
		}

		if (i == att.count())
		{
			// not found, so insert the submittor's row at the top
			GRow gr = new GRow();
			gr.setText(NAME, userName_);
			if (userComp_ != null)
			{
				gr.setText(COMPANY, userComp_);
			}
			if (fShowTitle_)
			{
				G.loadVar("ETITLE");
				gr.setText(TITLE, G.vars.getText("ETITLE"));
			}

			// Shifts every row down one slot, starting from the end so no row is overwritten
			// before it is copied, which frees slot 0 for the submitter.
			for (i = att.count() - 1; i >= 0; i--)
			{
				att.setRow(i + 1, att.getRow(i));
			}
			att.setRow(0, gr);
		}
	}
}
