/*
 * Hashtable of language text filled lazily: the first getObject call splits each entry at its
 * first '~', skips entries without one, lets later duplicate keys win, then drops the source
 * array.
 */
package exc.com;

import java.util.Hashtable;

public class GXLangText extends Hashtable {
	String[] data=null;
	boolean init=false;
	public GXLangText(String[] d) { 
		super(d.length, 1); 
		data = d;
		init = false;
		}

	public Object getObject(String key) {
		if (!init) 
			{
			getContents();
			init = true;
			}
		return get(key);
	}
	private void getContents()
		{
		int c = data.length;
		String s;
		for (int i=0; i < c; i++)
			{
			s = data[i];
			int k = s.indexOf('~');
			if (k != -1)
				{
				String key = s.substring(0,k);
				String val = s.substring(k+1);
				put(key,val);
				}
			}
		data=null;
		}
	}
