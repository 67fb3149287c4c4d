/*
 * Mirrors its own position, size and visibility onto the dropdown list, forwards key events to the
 * attached control, and uses three flags to decide whether a list event commits text to the
 * control or just closes the list. control_ starts null, so setControl must run before close or
 * key handling.
 */
package exc.gx;

import exc.com.GVector;

import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

/* The combo is composed of 2 elements: a GXControlInt which functions as an editor control,
 * and a GXCoreCombo which provides the dropdown list. The GXCList is
 * like a go-between so the two can communicate and coordinate with each other
 */
class GXCList extends GXItem {

	/**
	 * While true, selection events are swallowed; only a real press on the list or a canvas clears
	 * it, and the next selection sets it again.
	 */
	protected boolean fFakeMouseDown_ = true;
	private GXCoreCombo list_ = null;
	protected GXControlInt control_ = null;
	private boolean fMouseClick_ = false;
	private boolean fInListRect_ = false;

	//======================== Public Methods ========================
	public GXCList(GPanel pan, boolean bLookupType) {
		super(12);
		
		list_ = new GXCoreCombo(3);
	}
	
	public final void close() {
		control_.setSubVisible(this, false);
		control_.controlSetText(null, true);
	}

	public final void setVisible(boolean fShow) {
		super.setVisible(fShow);
		list_.setVisible(fShow);
	}

	public final boolean isVisible() {
		// Visibility is reported from the list, not from this item.
		return list_.isVisible();
	}

	protected final void setLocation(int ax, int ay) {
		super.setLocation(ax,ay);
		list_.setLocation(ax,ay);
	}

	public final void setBounds(int ax, int ay, int cx, int cy) {
		super.setBounds(ax,ay,cx,cy);
		list_.setBounds(ax,ay,cx,cy);
	}

	public final void setSize(int cx, int cy) {
		// Sets the fields directly rather than through the superclass, unlike setBounds.
		this.cx = cx;
		this.cy = cy;
		list_.setSize(cx,cy);
	}

	public final boolean handleKeyEvent(KeyEvent e) {
		return control_.handleKeyEvent(e);
	}

	public final boolean itemSelected(boolean fSelected) {
		if (fSelected) {
			if (fFakeMouseDown_) return true;
			fFakeMouseDown_ = true;
			String s = list_.getSelectedItem();
			if (control_ != null) {
				// After a mouse click, the list text is committed only if the release landed
				// inside the list; then the list hides and the control is detached.
				if (fMouseClick_) {
					if (fInListRect_)
						control_.controlSetText(list_.getListItem(), true);
					if (control_ instanceof GXCalndr)
						((GXCalndr)control_).fIgnoreMouseRelease_ = true;
					control_.setSubVisible(this, false);
					setControl(null);
					fMouseClick_ = false;
					fInListRect_ = true;
					return true;
				}
				// Keyboard-style selection copies the chosen string into the control and selects
				// it, ignoring any failure.
				control_.setValue(s);
				try {
					control_.getInput().selectAll();
				}
				catch (Exception ex) {
				}
				return true;
			}
			return false;
		}
		return true;
	}

	public final boolean handleMouseEvent(Object o, MouseEvent e) {
		fMouseClick_ = true;
		switch (e.getID()) {
		case MouseEvent.MOUSE_PRESSED:
			// A press with a zero timestamp is treated as synthetic and consumed.
			if (e.getWhen() == 0) return true;
			Object oSrc = e.getSource();
			if (control_ == null || list_ == oSrc || oSrc instanceof GXCanvas) {
				fFakeMouseDown_ = false;
				return true;
			}
			// A press outside the list closes it; on the control's button it also resets the text
			// and forwards the event to the button.
			boolean fButtonClick = control_.buttonContains(e.getX(), e.getY());
			control_.setSubVisible(this, false);
			if (fButtonClick) control_.controlSetText(null, true);
			fInListRect_ = true;
			if (fButtonClick)
				try { control_.getButton().handleMouseEvent(this, e); } catch (Exception f) {}
			return fButtonClick;
		case MouseEvent.MOUSE_RELEASED:
			Object oSrcR = e.getSource();
			// A release inside the list or a canvas closes the list and detaches the control.
			fInListRect_ = (list_ == oSrcR || oSrcR instanceof GXCanvas);
			if (fInListRect_ && control_ != null) {
				control_.setSubVisible(this, false);
				control_.controlSetText(null, true);
				setControl(null);
			}
			return fInListRect_;
		}
		return true;
	}

	//======================== Protected Methods =====================
	protected final void setControl(GXControlInt ctl) {
		control_ = ctl;
		// The control must also be a GXItem, or this cast fails.
		list_.setControl((GXItem)ctl);
	}

	protected final GXCoreCombo getList() {
		return list_;
	}

	//======================== Operations, list specific =============
	protected final void add(String pszItem) {
		list_.add(pszItem,(Object)null);
	}

	protected final void setList(GVector v) {
		list_.setList(v);
	}

	protected int listFind(String pszFind, int define) {
		return listFind(pszFind,define,false);
	}

	protected int listFind(String pszFind, int define, boolean fNoPartial) {
		return list_.listFind(pszFind,define,fNoPartial);
	}

	/**
	 * Checks first the entry right after the selection, then scans from the top, matching the
	 * first character in either case. For items Apple, avocado, Banana with index 0 selected and
	 * 'a', it returns 1; with index 1 selected it falls to the scan and returns 0.
	 */
	protected final int listFindAfter(char c) {
		int i, n;
		char c1, c2;
		String str;

		n = list_.count();
		c1 = Character.toLowerCase(c);
		c2 = Character.toUpperCase(c);
		i = list_.getSelectedIndex();
		if (i >= 0) {
			i++;
			if (i < n) {
				str = list_.getItem(i);
				if (str.charAt(0) == c1 || str.charAt(0) == c2) return i;
			}
		}
		for (i = 0; i < n; i++) {
			str = list_.getItem(i);
			if (str.charAt(0) == c1 || str.charAt(0) == c2) return i;
		}
		return-1;
	}
}
