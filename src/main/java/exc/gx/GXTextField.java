/*
 * Single-line text field that paints its own text, caret and selection, and passes mouse events to
 * G's tooltip handling and to the owning GPanel's mouseCurrent_ point. The mouse handlers use op_,
 * which is set only in addNotify, so the field must be added to a GXPanelCanvas before mouse
 * events arrive. When the item has a mask, text read from or written to the field is converted
 * with it.
 */
package exc.gx;

import exc.com.GUtil;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.SystemColor;
import java.awt.event.MouseEvent;

public class GXTextField extends GXTextComponent {
	private GPanel op_ = null;
	/**
	 * Set on mouse entry so that the first mouse move after entering is ignored.
	 */
	private boolean fBlockMouseMove_ = false;

	public GXTextField(String str) {
		super(str);
		addMouseListener(this);
		addMouseMotionListener(this);
		type_ = 0;
	}

	public final void addNotify() {
		super.addNotify();
		// The parent must be a GXPanelCanvas; its control_ becomes the target for pointer
		// tracking.
		op_ = ((GXPanelCanvas) getParent()).control_;
	}

	public final void mouseExited(MouseEvent evt) {
		G.event_ = evt;
		G.startTip(false);
		// (-1, -1) marks the pointer as outside the field.
		op_.mouseCurrent_.setLocation(-1, -1);
		super.mouseExited(evt);
	}

	public final void mouseEntered(MouseEvent evt) {
		G.event_ = evt;
		G.setTipWatcher(op_);
		G.startTip(false);
		fBlockMouseMove_ = true;
		super.mouseEntered(evt);
	}

	public final void mouseReleased(MouseEvent evt) {
		G.event_ = evt;
		selectData(false);
		super.mouseReleased(evt);
	}

	public final void mouseMoved(MouseEvent evt) {
		G.event_ = evt;
		if (!fBlockMouseMove_) {
			G.mouseMoved(this, evt);
			G.setFlyOff(true);
			// The point is shifted into parent coordinates before it is stored in mouseCurrent_.
			evt.translatePoint(getLocation().x, getLocation().y);
			G.startTip(true);
			op_.mouseCurrent_.setLocation(evt.getX(), evt.getY());
		}
		else
			fBlockMouseMove_ = false;
		super.mouseMoved(evt);
	}

	public final void selectAll() {
		// A minSels_ of -1 selects all text; any other value selects the stored minSels_..maxSels_
		// range.
		if (minSels_ == -1)
			super.selectAll();
		else {
			super.select(minSels_, maxSels_);
		}
	}

	protected final void selectData(boolean fForce) {
		// Item types 1 and 102 select everything on every release; other types do so only when
		// fForce is set.
		switch (((GXItem) item_).type_) {
		case 1:
			selectAll();
			break;
		case 102:
			selectAll();
			break;
		default:
			if (fForce)
				selectAll();
			break;
		}
	}

	protected final String getTextEx() {
		String str = super.getText();
		// With a mask, getTextRaw strips it from the displayed text.
		if (((GXBaseEntry) item_).szMask_ != null) {
			str = getTextRaw(str, ((GXBaseEntry) item_).szMask_);
		}
		return str;
	}

	protected final int setTextEx(String str) {
		int pos = -1;

		if (item_ == null)
			return (pos);
		if (((GXBaseEntry) item_).szMask_ != null)
			str = getTextFull(str, ((GXBaseEntry) item_).szMask_, ((GXBaseEntry) item_).szPicture_, new int[1]);

		super.setText(str);
		if (pos >= 0) {
			try {
				setCaretPosition(pos);
			}
			catch (Exception e) {}
		}
		return pos;
	}

	protected void drawIt(Graphics g) {
		g.setFont(((GXItem) item_).font_);
		fm_ = g.getFontMetrics();
		int yChar = fm_.getAscent();
		Dimension size = getSize();
		int cx = size.width - 1;
		int cy = size.height - 1;
		// Combo, date and calculator items draw an extra button area, which widens the background
		// and border.
		boolean buttonType = (item_ instanceof GCombo) || (item_ instanceof GDate) || (item_ instanceof GNumCalc);

		drawBackground(g, (G.isUI(G.UI_CLASSIC) || !buttonType) ? cx : cx + 2, G.isUI(G.UI_CLASSIC) ? cy : cy + 1);

		g.setColor(item_.enable_ ? item_.frontColor_ : (G.isUI(G.UI_CLASSIC)) ? Color.black : item_.frontColor_);
		// Leaves a 5-pixel left margin out of the text width.
		cx -= 5;
		String text = text_;
		// With an echo character, every character is drawn as echo_.
		if (echo_ != 0) {
			char buf[] = new char[text.length()];
			GUtil.charFill(buf, echo_);
			text = new String(buf);
		}

		String s = null;
		try {
			s = text.substring(xstart_);
		}
		catch (Exception e1) {
			// A scroll start past the end of the text resets it to 0.
			xstart_ = 0;
			s = "";
		}
		String s0 = null;
		// The caret is treated as at least xstart_, so s0 is never a negative range.
		int end = caret_ >= xstart_ ? caret_ : xstart_;
		try {
			s0 = text.substring(xstart_, end);
		}
		catch (Exception e1) {
			caret_ = end = xstart_ = 0;
			s0 = "";
		}

		int cxText, cxCaret = stringWidth(s0);
		// Usable text width is cx minus 8 more pixels.
		int cxx = cx - 8;

		displayed_ = s;
		item_.chop_ = (stringWidth(text) > cxx);
		// Walks back from the caret, adding character widths until they exceed cxx, then scrolls
		// the start forward to that index. With characters 10 wide, s0 "abcdef" and cxx 35, it
		// stops at idx 2, so xstart_ grows by 2 and s starts at "c".
		if (cxCaret > cxx) {
			// scroll so the caret stays visible
			char ds[] = s0.toCharArray();
			int idx = ds.length - 1;
			for (cxText = 0; idx >= 0; --idx) {
				cxText += charWidth(ds[idx]);
				if (cxText > cxx)
					break;
			}
			if (idx > 0) {
				s = s.substring(idx);
				xstart_ += idx;
			}
			displayed_ = s.substring(0, chopData(fm_, s, cxx));
		}
		int yText = (yChar + cy) / 2;
		int xgap = 5;

		// Justify 3 right-aligns: xgap becomes cx minus the displayed width minus 1.
		if (item_.justify_ == 3) {
			cxText = stringWidth(displayed_);
			xgap += -6 + cx - cxText;
		}
		g.drawString(s, xgap, yText);

		//caret
		g.setColor(Color.black);
		// Recomputed because the scroll above may have moved xstart_.
		s0 = text.substring(xstart_, end);
		cxCaret = stringWidth(s0);
		// Shift added by right-justification, applied to the caret and the selection alike.
		int xadj = xgap - 5;
		cxCaret += xadj;
		if (item_.gotFocus_) {
			g.drawLine(cxCaret + 5 - 1, yText - yChar, cxCaret + 5 - 1, yText);
			g.drawLine(cxCaret + 5, yText - yChar, cxCaret + 5, yText);
		}
		//sel
		if (minSel_ != maxSel_) {
			String str = null;
			int len = s.length();
			// Selection bounds are clamped to the visible string s, taken relative to xstart_.
			int start = minSel_ - xstart_;
			if (start < 0) start = 0;
			if (start > len) start = len;
			int end2 = maxSel_ - xstart_;
			if (end2 > s.length()) end2 = s.length();
			if (end2 < start) end2 = start;
			int off1 = stringWidth(s.substring(0, start));
			str = s.substring(start, end2);
			int off2 = stringWidth(str);

			if (G.isUI(G.UI_CLASSIC)) {
				g.setColor(SystemColor.textHighlight);
				g.fillRect(5 + off1 + xadj, yText - yChar, off2, yChar + 2);
				g.setColor(SystemColor.textHighlightText);
			}
			else {
				g.setColor(G.COLOR_SELECTED_BACK);
				g.fillRect(5 + off1 + xadj - 1, yText - yChar, off2, yChar + 1);
				g.setColor(G.COLOR_SELECTED);
			}
			g.drawString(str, 5 + off1 + xadj, yText);
		}
		if (G.isUI(G.UI_CLASSIC))
			drawBorder(g, cx + 5, cy);
		else
			drawBorder(g, buttonType ? cx + 5 + G.getDrawObj().getEntButCX() : cx + 5, cy);
	}

	public void setEchoChar(char ch) {
		echo_ = ch;
	}

	/**
	 * 0 means characters are drawn as typed.
	 */
	private char echo_ = 0;
}
