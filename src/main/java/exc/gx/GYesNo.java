package exc.gx;

import exc.com.GField;
import exc.com.GUtil;

import java.awt.Color;

/**
 * Yes/No Option
 */
public class GYesNo extends GCombo
{
	/**
	 * UI version of options, only one each
	 */
	private static final String CYES = "Yes";
	private static final String CNO = "No";

	
/**
 * Default constructor
 */
public GYesNo()
{
	this(null);
}
/**
 * Constructor bound to a field
 * @param df
 */
public GYesNo(GField df)
{
	super(df);
	// Classic UI uses fixed colours; other UIs take the shared entry colours.
	backColor_ = (G.isUI(G.UI_CLASSIC))?Color.white:G.COLOR_ENTRY_BACK;
	colorBorder_ = (G.isUI(G.UI_CLASSIC))?Color.black:G.COLOR_ENTRY_BORDER;

	// Not editable, so only the two options added below can be chosen.
	setEntry(false);
	add(GUtil.YESNLS);	
	add(GUtil.NONLS);

	setMaxCXRatio(1.2);	// room for expansion
}

/**
 * Translates a displayed option to its stored value
 */
public String transIn(String s)
{
	// Displayed labels map back to the stored "Yes" and "No"; any other string is passed through
	// unchanged.
	if (s.equals(GUtil.YESNLS))
	{
		s = CYES;
	}
	else if (s.equals(GUtil.NONLS))
	{
		s = CNO;
	}
	
	return (s);
}

public String transOut(String s)
{
	return (translateOut(s));
}

/**
 * Translates a stored value to its displayed option
 */
static public String translateOut(String s)
{
	// An empty value stays empty; only the first character decides, so "Y" and "Yes" both show as
	// the yes label.
	if (s.length() == 0)
	{
		s = "";
	} 
	else
	{
		char c = s.charAt(0);
		// Matching is case-sensitive, so a value starting with a lowercase letter is returned
		// unchanged.
		if (c == 'Y') s = GUtil.YESNLS;
		else if (c == 'N') s = GUtil.NONLS;
	}
	return (s);
}



}
