package exc.gx;

import exc.com.GVector;

import java.awt.Color;
import java.awt.Point;
import java.awt.Rectangle;

/**
 * Tool tip  management for GPanel
 */

public class GXTipster  
{
	private GVector tips_ = new GVector();
	
	GXItem tipItem_ = null;

	protected long tipTime_ = 0;
	
	/**
	 * A single tip spot, either a rectangle or an item
	 */	

	class OPTipSpot
	{
		protected Rectangle r = null;
		protected GXItem it_ = null;
		protected int msg_ = -1;
		protected String text_ = null;
		protected Object obj_ = null;
		protected boolean smsg_ = true;
		public OPTipSpot(int x, int y, int cx, int cy, int msg, Object o)
		{
			r = new Rectangle(x, y, cx, cy);
			msg_ = msg;
			obj_ = o;
		}
		/**
		 * item based tip
		 * @param it
		 * @param o
		 * @param smsg - true for update message vs. displayed tip String
		 */
		public OPTipSpot(GXItem it, Object o, boolean smsg)
		{
			
			it_ = it;
			smsg_ = smsg;
			// Any object other than Integer or String leaves msg_ at -1 and text_ null.
			if (o instanceof Integer)
			{
				msg_ = ((Integer)o).intValue();
			}
			else if (o instanceof String)
			{
				text_ = (String)o;
			}
		}
		public OPTipSpot(GXItem it, int x, int y, int cx, int cy, Object o)
		{
			it_ = it;
			r = new Rectangle(x, y, cx, cy);
			if (o instanceof Integer)
			{
				msg_ = ((Integer)o).intValue();
			}
			else if (o instanceof String)
			{
				text_ = (String)o;
			}
		}
	}
	

	
	/**
	 * Add a new tip spot to (this) Panel
	 * @param x upper left X
	 * @param y upper left y
	 * @param cx horizontal size of spot
	 * @param cy vertical size of spot
	 * @param msg message to send to parent (Panel.onChange()) on entering spot
	 * @param o object to send with message
	 */
	protected final void addTip(int x, int y, int cx, int cy, int msg, Object o)
	{
		tips_.addElement(new OPTipSpot(x, y, cx, cy, msg, o));
	}
	
	/**
	 * Add item specific tip (more efficient)
	 * @param it
	 * @param x upper left X
	 * @param y upper left y
	 * @param cx horizontal size of spot
	 * @param cy vertical size of spot
	 * @param o object to send with message
	 */
	protected final void addTip(GXItem it, int x, int y, int cx, int cy, Object o)
	{
		tips_.addElement(new OPTipSpot(it, x, y, cx, cy, o));
	}
	/**
	 * add item specific tip far more efficient
	 * @param it
	 * @param o
	 */
	protected final void addTip(GXItem it, Object o)
	{
		addTip(it, o, true);
	}
	
	protected int findTipItem(GXItem it)
	{
		int count = tips_.size();
		// Newest first, so the most recent spot for the item is found.
		for (int i=count-1; i >=0; i--)
		{
			OPTipSpot tp = (OPTipSpot)(tips_.elementAt(i));
			if (tp.it_ == it)
			{
				return (i);
			}
		}
		return (-1);
	}
	
	public void removeTipItem(GXItem it)
	{
		int count = tips_.size();
		for (int i=count-1; i >=0; i--)
		{
			OPTipSpot tp = (OPTipSpot)(tips_.elementAt(i));
			if (tp.it_ == it)
			{
				tips_.removeElementAt(i);
				// Only one spot per call is removed, the newest for the item.
				break;
			}
		}
	}
	/**
	 * add item specific tip far more efficient
	 * @param it
	 * @param o
	 * @param smsg true if message to parent, false if just a tip String
	 */
	protected final void addTip(GXItem it, Object o, boolean smsg)
	{

		tips_.size();
		int index = findTipItem(it);
		if (index != -1)
		{
			// A plain text tip never replaces an existing spot for the same item; a message tip
			// always does.
			if (!smsg)
			{
				return;	// keep existing
			}
			tips_.removeElementAt(index);	// replace existing
		}
		tips_.addElement(new OPTipSpot(it, o, smsg));
	}

	/**
	 * Remove a tip from GPanel
	 * @param target rectangle of subject spot
	 */
	protected final void remove(Rectangle target)
	{
		int count = tips_.size();
		for (int i=0; i < count; i++)
		{
			Rectangle r = ((OPTipSpot)tips_.elementAt(i)).r;
			if (r == null)
			{
				continue;
			}
			if (r.equals(target))
			{
				// Removes only the first spot whose rectangle equals the target; item spots
				// without a rectangle are skipped.
				tips_.removeElementAt(i);
				return;
			}
		}
	}	
	
	/**
	 * Called when mouse is on move(hover). 
	 */
	protected boolean onMove()
	{
		boolean b = true;
		if (tipItem_ != null)
		{
			b = tipItem_.onMove();
		}
		return b;		
	}

	protected synchronized void checkForTip(GPanel p, Point pt)
	{
		// Cleared first, so onMove() has no item to forward to when no spot matches this point.
		tipItem_ = null;
		OPTipSpot tipspot = null;
		boolean fDo = false;
		int count = tips_.size();
		
		// Scans from the newest spot back, so a spot added later wins where spots overlap.
		for (int i=count-1; i >= 0; i--)
		{
			tipspot = (OPTipSpot)(tips_.elementAt(i));
			if (tipspot.r != null)
			{
				if (tipspot.r.contains(pt))
				{
					fDo = true;
					break;
				}
			} 
			else 
			{
				// An item spot with no rectangle needs a non-null item, or this line throws; it
				// only matches items on the panel being checked.
				if (p == tipspot.it_.thePan_)
				{
					if (tipspot.it_.containsTip(pt.x, pt.y))
					{
						// doublecheck to make sure it's valid anymore
						if (-1 != p.findItem(tipspot.it_))
						{
							// verified as still there
							fDo = true;
							break;
						}
					}
				}
			}
		}

		// site found
		if (fDo)
		{
			tipItem_ = tipspot.it_;	// remember last one
			tipTime_ = System.currentTimeMillis();
			
			// Three outcomes in order: the item handles its own tip, a message goes to the panel,
			// or the text is shown as a fly-over.
			if (!tipspot.smsg_)
			{
				tipItem_.checkForTip(pt);
			} 
			else if (tipspot.msg_ != -1)
			{
				p.onChange(tipspot.msg_, "", "", tipspot.obj_); 
			} 
			else 
			{
				String tt = tipspot.text_;
				// For a rectangle spot made with the (x, y, cx, cy, msg, o) form, tipItem_ is null
				// and no prefix is added.
				if (tipItem_ != null)
				{
					String tp = tipItem_.getTipPrefix();
					if (tp != null)
					{
						StringBuffer sb = new StringBuffer();
						sb.append(tp);
						// With prefix "Total" and text "12", the shown tip is "Total 12".
						sb.append(' ');
						sb.append(tt);
						tt = new String(sb);
					}
				}
				G.displayFly(p.getPanel(), 
					GPanel.mouseCurrent_.x, GPanel.mouseCurrent_.y, 
					tipspot.it_.cy, 10, tt, 
					(G.isUI(G.UI_CLASSIC))?Color.blue.darker():G.COLOR_TIP_TEXT, false, true);
				
			}
		}
	}
}
