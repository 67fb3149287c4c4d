/*
 * Draws an input item with an optional text label to the left of its x position. The label's pixel
 * width is kept in cxLabel_, so drawing, repaint areas, hit rectangles and tip tests all reach
 * that far leftward. The font metrics are loaded once, on first construction, and shared by every
 * instance. While the item has focus and the panel's shared text field sits on it, that field's
 * value is the item's text.
 */
package exc.gx;

import exc.com.GField;
import exc.com.GUtil;
import exc.com.GXRef;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;

public class GXBaseInput extends GXBaseText implements GXRef {

	protected int justify_ = 2;
	protected int align_ = 3;
	protected String label_ = null;
	protected int cxLabel_ = 0;
	protected int labchop_ = -1;
	
	private static int yChar_ = 0;
	/**
	 * Set by the first constructor; setLabelWidth depends on fm_, so labels can only be measured
	 * after one instance exists.
	 */
	private static FontMetrics fm_ = null;

	public GXBaseInput(int iSubType, GField df) {
		super(iSubType);
		if (fm_==null) {
			fm_ = Toolkit.getDefaultToolkit().getFontMetrics(G.DEFAULT_FONT);
			yChar_ = fm_.getAscent();
		}
		// The field is linked only when its type matches this item's subtype; a mismatch leaves
		// the item unconnected without any error.
		if (df!=null)
			setConnect(df);
	}

	public void drawIt(Graphics g, boolean fFocus) {
		super.drawIt(g,fFocus);
		if (label_==null) return;
		g.setColor(G.isUI(G.UI_CLASSIC) ? Color.black : G.COLOR_ENTRY_TEXT);
		g.setFont(G.DEFAULT_FONT);
		int yy;
		if (G.isUI(G.UI_CLASSIC)) {
			// Centres the baseline vertically, e.g. y=10, cy=20, yChar_=12 gives 10+16-1=25.
			if (type_!=2)
				yy = y + (cy+yChar_)/2 - 1;
			else
				yy = y + yChar_;
		}
		else {
			// Type 3 places the baseline 4 pixels above the bottom edge, e.g. y=10, cy=20 gives
			// 26.
			if (type_==3)
				yy = y + cy - 1 - 2 - 1;
			else if (type_!=2)
				yy = y + (cy+yChar_)/2 - 1;
			else
				yy = y + yChar_;
		}
		String s = label_;
		// Keeps labchop_-3 characters plus "...", and re-adds a trailing colon; labchop_=8 on
		// "Customer name:" draws "Custo... :".
		if (labchop_>=0) {
			int n = labchop_-3;
			if (n<0) n = 0;
			StringBuffer sb = new StringBuffer(n + 5);
			sb.append(s.substring(0,n));
			sb.append("...");
			if (s.endsWith(":"))
				sb.append(" :");
			s = new String(sb);
		}
		g.drawString(s,x-cxLabel_,yy);
	}

	public void setLabel(String label) {
		label_ = label;
		setLabelWidth(label_);
		if (thePan_!=null) repaint();
	}

	public boolean isTabable() {
		return isEditable() && super.isTabable();
	}

	public void changed() {
		repaint();
		if (thePan_!=null && thePan_.focusItem_==this) thePan_.formatFocusEntry();
	}

	protected void getRectangle(Rectangle r) {
		// When align_ is not 3 the item body lies left of x, so the rectangle shifts left by cx as
		// well as by the label.
		r.x = x - (align_==3 ? 0 : cx) - cxLabel_;
		r.y = y;
		r.width = cx + cxLabel_;
		r.height = cy;
	}

	public void repaint() {
		int border = colorBorder_ == null ? 0 : 1;
		if (thePan_ != null) {
			int xx = x - (align_ == 2 ? cx + 2 : 0) - border;
			int cxx = cx + 3 * border;
			if (cxLabel_ > 0) {
				xx = xx - cxLabel_ - 2;
				cxx = cxx + cxLabel_ + 4;
			}
			// The area is widened by the border and, when there is a label, by its width plus a
			// few pixels of margin.
			thePan_.repaint(xx,y - border,cxx,cy + 3 * border);
		}
		// When this item has focus, the current text is pushed back so the shared field shows it.
		if (thePan_ != null && thePan_.focusItem_ == this) setValue(getText_T());
	}

	// while the shared input field sits on this item, its live value is the text
	public String getText() {
		if (gotFocus_) {
			GXTextField i = getInput();
			Point pt = i.getLocation();
			if (x == pt.x && y == pt.y)
				return transIn(getValue());
		}
		return super.getText();
	}

	public double getNumber() {
		return GUtil.str2num(getText());
	}

	public String getLabel() {
		return label_;
	}

	public void setJustify(int just) {
		justify_ = just;
	}

	protected boolean containsTip(int ax, int ay) {
		if (cxLabel_ == 0) return contains(ax,ay);
		// With a label, only the label strip to the left of x triggers the tip.
		return(ax >= x - cxLabel_ && ax <= x && ay >= y && ay <= y + cy &&
				visible_);
	}

	protected void hideControls() {  // if no controls to hide, quick no op
		if (gotFocus_) getInput().setVisible(false);
	}

	private final void setConnect(GField df) {
		boolean fError = false;
		int iType;

		iType = df.getType();
		switch (type_) {
		case 1:
		case 103:
			if (iType != 2) fError = true;
			break;
		case 102:
			if (iType != 3) fError = true;
			break;
		default:
			if (iType != 1) fError = true;
			break;
		}
		if (!fError) {
			setDF(df);
			df.setRef(this);
		}
	}

	protected void setLabelChop(int n) {
		labchop_ = n;
		String s = label_;
		// The width is measured on the first n characters; -1 restores the full-label width and
		// clears the tip prefix.
		if (n != -1)
			s = s.substring(0,n);
		else
			setTipPrefix(null);
		setLabelWidth(s);
	}

	private void setLabelWidth(String pszLabel) {
		if (pszLabel == null)
			cxLabel_ = 0;
		else
			cxLabel_ = fm_.stringWidth(pszLabel) + 2 - 2;
	}

	public int getLabelWidth() {
		return cxLabel_;
	}
}
