/*
 * Shows the rows of FeControl.forms_ in a list so the user can pick a form, and remembers the
 * chosen row for launching it. Picking a row (message 200) stores the whole row in the static
 * form_ and its element 4 as formName_; getLaunch then reads form_ to set the form type and name
 * and to build the launch string. setForm instead looks a row up by type in FeControl.allforms_.
 * onStart must run before onOpen, because onOpen uses the list that onStart creates.
 */
package exc.fe;

import exc.com.GUtil;
import exc.gx.G;
import exc.gx.GButton;
import exc.gx.GButtonGroup;
import exc.gx.GList;
import exc.gx.GPanel;
import exc.gx.GPicture;
import exc.gx.GText;

import java.awt.Color;

/**
 * FeForms - Select gx form.
 * 
 * @see exc.fe.FeControl
 */
public class FeForms extends GPanel {

	private GList theList = null;
	protected int formCount_;

	private static final int FACTOR = 14;
	private static final int CYPANEL = 100;
	private static final int CYLIST = 18;
	private GText fDesc_ = null;

	private static final String TITLE = G.gs_("NFL");
	/**
	 * Static, so every instance shares it; reset, onChange and setForm each overwrite it.
	 */
	private static String[] form_ = null;
	private String formName_ = null;

	public FeForms() {
		formCount_ = 5;
		// Height grows with the row count: 100 + 5 * 14 = 170.
		setSize(625, CYPANEL + (formCount_ * FACTOR));
	}

	protected void reset() {
		form_ = FeControl.forms_[0];
		formName_ = form_[4];
	}

	protected int count() {
		return FeControl.forms_.length;
	}

	public void onStart() {

		// top

		int xOffset = 5;
		int yOffset = 3;
		add(xOffset, yOffset, new GPicture("new5.gif"));

		// form list

		xOffset = 65;
		yOffset += 6;

		theList = new GList();
		theList.setMessage(200);

		String[][] forms = FeControl.forms_;

		// Each line shows elements 4 and 5, and the full row is attached as item data, which
		// onChange receives as o3.
		for (int i = 0; i < forms.length; i++)
			theList.add(formatLine(forms[i]), forms[i]);

		theList.addColumn(200, G.gs_("NM1"));
		theList.addColumn(320, G.gs_("DSN"));

		add(xOffset, yOffset, 0, CYLIST + (formCount_ * FACTOR), theList);

		// description text

		int bottom = theList.bottom();
		fDesc_ = new GText();
		fDesc_.setForeground(new Color(130, 0, 0));

		add(xOffset, bottom, fDesc_);

		// buttons

		int buttonY = cy - CYBUTTON - 4;
		GButtonGroup butGrp = new GButtonGroup();
		add(butGrp);

		GButton but = new GButton(OK);
		but.setMessage(300);
		add(20, buttonY, 60, CYBUTTON, but);
		butGrp.add(but);
		butGrp.setDefault(but);

		int cancelX = but.right() + 20;

		GButton cancel = new GButton(CANCEL);
		cancel.setMessage(400);
		add(cancelX, buttonY, 60, CYBUTTON, cancel);
		butGrp.add(cancel);
	}

	public boolean onOpen() {
		theList.select(0);
		setCursor(theList);
		return true;
	}

	public String getName() {
		return formName_;
	}

	protected String getLaunch(String[] sa) {

		// formName_ can be set by setForm!

		GUtil.setFormType(form_[0]);
		// Uses element 7 when the row has one, else G.NLSFORM; sa[0] is filled with
		// "element2.element3" only when setFormNLS returns null.
		String s = G.setFormNLS(form_.length > 7 ? form_[7] : G.NLSFORM);

		if (s == null) {
			GUtil.setFormName(form_[4]);
			sa[0] = form_[2] + "." + form_[3];
		}
		
		return s;
	}

	public boolean onChange(int msg, Object o1, Object o2, Object o3) {
		switch (msg) {
		case 200:
			String[] sa = (String[]) o3;
			int index = 6;
			// Element 6 is the description; rows with seven or fewer elements show empty text.
			fDesc_.setText(sa.length > index ? sa[index] : "");

			setTitle(TITLE + "  -  " + sa[4]);

			form_ = sa;
			formName_ = sa[4];

			// With a non-null o2 there is no break, so control falls into case 300 and the panel
			// closes with OK right after the selection.
			if (o2 == null)
				break;

		case 300:
			close(OK);
			break;
		case 400:
			close();
			break;
		}
		return true;
	}

	private String[] formatLine(String[] form) {
		String[] sa = new String[2];
		sa[0] = form[4];
		sa[1] = form[5];

		return sa;
	}

	// setForm
	// if match return true;
	// else return false;

	public boolean setForm(String name, String type) {
		// The first row whose element 0 equals type wins; with no match formName_ stays null,
		// form_ is left as it was, and false is returned.
		String[][] allforms = FeControl.allforms_;
		formName_ = null;
		
		for (int i = 0; i < allforms.length; i++) {
			if (allforms[i][0].equals(type)) {
				form_ = allforms[i];
				formName_ = form_[4] + ": " + name;
				break;
			}
		}

		return (formName_ != null);
	}
}
