/*
 * Holds form definitions as token arrays, each split from a '~'-separated line and read by the
 * FORM_* positions. loadForms filters the FORM variable into forms_, setAllForms fills allforms_,
 * which getFormA searches, so setAllForms must run before any lookup. clearForms clears objects
 * for each package in forms_.
 */
package exc.fe;

import exc.com.GUtil;
import exc.gx.G;
import exc.tea.Tea;

public class FeControl {
	protected static final int FORM_TYPE = 0;
	private static final int FORM_SUBTYPE = 1;
	protected static final int FORM_PACKAGE = 2;
	protected static final int FORM_START = 3;
	protected static final int FORM_NAME = 4;
	protected static final int FORM_DESCR = 5;
	protected static final int FORM_NOTE = 6;
	protected static final int FORM_NLS = 7;

	public static String[][] forms_ = null;

	public static String[][] allforms_ = null;

	public static final int ORG = 0;
	public static final int ORG_TEXT = 1;
	public static final int USER = 2;

	public static void setAllForms(String[] lines) {
		allforms_ = new String[lines.length][];
		for (int i = 0; i < lines.length; i++) {
			allforms_[i] = GUtil.getTokens(lines[i], '~');
		}
	}

	public static void loadForms() {

		String[] formArray = G.vars.getArray("FORM");
		if (formArray == null)
			formArray = new String[0];

		String[][] fms = forms_ = new String[formArray.length][];

		int count = 0;
		boolean de = GUtil.de;
		for (int i = 0; i < formArray.length; i++) {
			String[] tokens = GUtil.getTokens(formArray[i], '~');

			// The second token's first character marks detail forms; a line is kept only when that
			// flag matches GUtil.de and Tea.filterForm accepts it.
			boolean detail = tokens[1].charAt(0) == 'D';
				if ((de && !detail) || (!de && detail))
					continue;
				else if (Tea.filterForm(tokens)){
					fms[count++] = tokens;
				}
		}

		// When any lines were dropped, the array is trimmed to the count kept.
		if (count < formArray.length) {
			forms_ = new String[count][];
			for (int i = 0; i < forms_.length; i++)
				forms_[i] = fms[i];
		} else
			forms_ = fms;
	}

	public static String getFormA(String type) {
		for (int ix = 0; ix < allforms_.length; ix++) {
			if (allforms_[ix][FORM_TYPE].equals(type))
				return allforms_[ix][FORM_NAME];
		}
		return "";
	}

	public static void clearForms() {
		try {
			String[][] forms = forms_;
			String qualifier = G.getQualifier();
			// A null qualifier becomes empty, so the object names are just the package names.
			if (qualifier == null)
				qualifier = "";
			for (int i = 0; i < forms.length; i++) {
				G.clearObjects(qualifier + forms[i][FORM_PACKAGE]);
			}
		} catch (Exception x) {
		}
	}
}
