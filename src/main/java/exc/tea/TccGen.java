/*
 * Holds one generator entry built from a string array, with label, text and tab label overridable
 * by G.vars entries. getObject lazily builds the named panel class inside exc.tea and keeps it for
 * reuse.
 */
package exc.tea;

import exc.gx.G;
import exc.gx.GPanel;

public class TccGen
{
	protected String	key = null;
	protected int		index;
	protected String	code = null;
	protected String	chklabel = null;
	protected String	chktext = null;
	protected String	tablabel = null;
	protected String	objectname = null;
	protected GPanel	object = null;
	protected String	tabtip = null;
	protected boolean	select = false;
	protected boolean	protect = false;
	protected boolean	once = true;
	protected boolean	oncev = false;

public TccGen(String key,int index,String as[])
	{
	this.key = key;
	this.index = index;
	code = as[0];
	// For key "X", the overrides are looked up as "D:GEN.X:0", ":1" and ":4"; a non-empty value
	// replaces as[1], as[2] or as[3].
	String keybase = "D:"+"GEN."+key+":";	// handle file level overrides
	
	chklabel = G.vars.getText(keybase+"0");
	if ( chklabel.length() == 0 )
		chklabel = as[1];
	chktext = G.vars.getText(keybase+"1");
	if ( chktext.length() == 0 )
		chktext = as[2];
			
	// Only the first three elements are required; later ones are optional, and once stays true if
	// as[8] is absent.
	int len = as.length;
	tablabel = G.vars.getText(keybase+"4");
	if ( tablabel.length() == 0 && len > 3 )
		tablabel = as[3];
	if ( len > 4 )
		objectname = as[4];
	else
		objectname = null;
	if ( len > 5 )
		tabtip = as[5];
	else
		tabtip = "";
	// Each flag is true only when its string starts with 'Y'; an empty string here would throw.
	if ( len > 6 )
		select = as[6].charAt(0) == 'Y';
	if ( len > 7 )
		protect = as[7].charAt(0) == 'Y';
	if ( len > 8 )
		once = as[8].charAt(0) == 'Y';
	if ( len > 9 )
		oncev = as[9].charAt(0) == 'Y';
	}
	
protected GPanel getObject()
	{
	if ( object == null && objectname != null )
		{
		String path = "exc.tea."+objectname;
		// Clears any cached instance for this path, so each TccGen gets a freshly created object.
		G.removeObject(path);
		object = G.createObject(path);
		}
	return object;
	}
}
