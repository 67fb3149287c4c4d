/*
 * Groups buttons so arrow keys move focus among them and one button can act as the panel's
 * default. add registers the group on each button, and setDefault records the default and passes
 * it to the owning panel when there is one. isDefaultButton lets that default act only while no
 * other member holds focus, and tabbing out is allowed only from the first member.
 */
package exc.gx;

import exc.com.GVector;

import java.awt.event.KeyEvent;

public class GButtonGroup extends GXItem
{
	private	GVector	items_			= null;
	private	GButton	defaultButton_	= null;

	public GButtonGroup()
	{
		super(106);

		items_ = new GVector();
		setTabable(false);
	}

	public final void clear()
	{
		items_.removeAllElements();
		defaultButton_ = null;
	}

	public final void add(GButton item)
	{
		item.setGroup(this);
		items_.addElement(item);
	}

	public final void setDefault(GButton button)
	{
		defaultButton_ = button;

		GPanel pan = getGPanel();

		if (pan != null)
		{
			pan.setDefaultObject(button);
		}
	}

	/**
	 *	select up/down button
	 *	@return true if event was taken
	 */
	public final boolean handleKeyEvent(KeyEvent e)
	{
		// Left/Up step back and Right/Down step forward; any other key leaves dir at 0 and nothing
		// moves.
		int		dir = 0;

		switch(e.getKeyCode())
		{
		case KeyEvent.VK_LEFT:
		case KeyEvent.VK_UP:
			dir = -1;
			break;
		case KeyEvent.VK_RIGHT:
		case KeyEvent.VK_DOWN:
			dir = 1;
			break;
		}

		if (dir != 0)
		{
			GXItem	focus	= getGPanel().focusItem_;
			GXItem	item;
			int		length	= items_.size();

			for (int i = 0; i < length; i++)
			{
				if (focus == (GXItem)items_.elementAt(i))
				{
					for (;;)
					{
						// Wrap at both ends; e.g. with 3 buttons, Right on index 2 goes to 0.
						// Coming back round to the focused button means no other member can take
						// focus.
						if ((i += dir) >= length)
						{
							i = 0;
						}
						else if (i < 0)
						{
							i = length - 1;
						}

						item = (GXItem)items_.elementAt(i);

						if (item == focus)
						{
							return false;
						}
						else if (item.isVisible() && item.isEnabled())
						{
							thePan_.switchFocus(item);
							return false;
						}
					}
				}
			}
		}

		return false;
	}

	protected final boolean isTabKeyAllowed(GXItem item, boolean fTab)
	{
		// tab from first button only
		return item == (GXItem)items_.elementAt(0);
	}

	public final boolean isDefaultButton(GButton button)
	{
		if (button != defaultButton_)
		{
			return false;
		}

		for (int i = items_.size()-1; i >= 0; i--)
		{
			GXItem	item = (GXItem)items_.elementAt(i);

			if ((item != defaultButton_) && item.gotFocus_)
			{
				return false;
			}

		}

		return true;
	}
}
