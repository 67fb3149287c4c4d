/*
 * Holds a Font together with the name, style and size it was built from, so equals can match a
 * requested font by those three values.
 */
package exc.prt;

import java.awt.Font;

//font tracking...
class PFont
{
	String name_;
	int style_;
	int size_;
	Font font_;
	public PFont(String name, int style, int size)
	{
		name_ = new String(name);
		style_ = style;
		size_ = size;
		font_ = new Font(name, style, size);
	}
	protected boolean equals(String name, int style, int size)
	{
		if(style_ == style && size_ == size && name_.equals(name))
			return true;
		return false;
	}
	protected Font getFont() 
	{
		return font_;
	}
}
