/*
 * Popup menu that routes clicks two ways. GMenuItem entries go to the optional controller. Plain
 * items from add(String,int,...) are kept in three parallel vectors: item, message code and
 * target. A click on one sends its code and label to the target item's onChange.
 */
package exc.gx;

import exc.com.GVector;

import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class GPopMenu extends java.awt.PopupMenu implements java.awt.event.ActionListener
{
 	private String value_ = null;
	private GVector msgs_ = new GVector();
	private GVector mis_ = new GVector();
	private GVector its_ = new GVector();
	protected boolean visible_ = false;
	private GXMenuInt mc_ = null;
	public MenuItem add(String ope, int msg){ return add(ope, msg, null); }
	public MenuItem add(String ope, int msg, GXItem it) {
		MenuItem mi = new MenuItem(ope);
		mi.addActionListener(this);
		super.add(mi);
		mis_.addElement(mi);
		msgs_.addElement(new Integer(msg));
		its_.addElement(it);
		return mi;
	}
	public GMenuItem add(GMenuItem mi) {
		mi.addActionListener(this);
		super.add(mi);
		return mi;
	}
	public void actionPerformed(ActionEvent ae){
		MenuItem mi = (MenuItem)ae.getSource();
		if (mi instanceof GMenuItem){
			if (mc_ != null)
				mc_.selected((GMenuItem)mi);
			return;
		}
		// The index into mis_ also indexes msgs_ and its_, because add appends to all three
		// together.
		int index = mis_.indexOf(mi);
		if (index == -1) return; //対象外
		int msg = ((Integer)(msgs_.elementAt(index))).intValue();
		GXItem it = (GXItem)(its_.elementAt(index));
		// A null target falls back to the parent canvas's control_, so such items need the menu to
		// sit on a GXPanelCanvas.
		if (it == null)
			it = ((GXPanelCanvas)getParent()).control_;
		it.onChange(msg, mi.getLabel(), "", null);
	}
	public void setController(GXMenuInt mc){ mc_ = mc;}
	public GXMenuInt getController(){ return mc_;}
	/** 項目を削除し、ピアも解放する */
	public void removeAll() {
		super.removeAll();
		removeNotify();
	}
}
