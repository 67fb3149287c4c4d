/*
 * Panel that shows an optional picture and a word-wrapped message, both looked up in G.vars by a
 * key passed through onChange with message 1000, with an optional red note heading above the text.
 * The key must arrive before onStart, which lays everything out, and setNote and setStart also
 * take effect only if called before then. Resizing re-wraps the text to the new width.
 */
package exc.tea;

import exc.com.GVector;
import exc.gx.G;
import exc.gx.GPanel;
import exc.gx.GPicture;
import exc.gx.GText;
import exc.gx.GXItem;

import java.awt.Color;
import java.awt.Font;

public class TcpGenItem extends GPanel {

	private static final int cxNumber = 120;
	private int xstart = G.isUI(G.UI_CLASSIC) ? 80 : 70;
	private static final int yDelta = 16;
	private String msg_ = null;
	private String pic_ = null;
	private GVector v_ = new GVector(10);
	private int ystart = G.isUI(G.UI_CLASSIC) ? 30 : 40;
	private boolean note_ = true;

	public TcpGenItem() {
		setResize(6);
		setBackground(G.COLOR_PANEL_BACKGROUND);
		if (G.isUI(G.UI_CLASSIC))
			setBorder(Color.black);
	}

	public void onStart() {
		Font font = G.isUI(G.UI_CLASSIC) ? G.getFont("Helvetica", Font.BOLD
				+ Font.ITALIC, 15) : G.INST_FONT_BOLD;
		G.getFont("Helvetica", Font.PLAIN, 12);

		if (pic_ != null) {
			add(15, 10, new GPicture(pic_));
		}

		if (msg_ != null) {
			if (note_) {
				GText txtn = new GText(cl(G.gs("PN1")));
				txtn.setResize(0);
				txtn.setFont(font);
				txtn.setForeground(Color.red);
				if (G.isUI(G.UI_CLASSIC))
					add(xstart - 20, ystart - 20, txtn);
				else
					add(xstart, ystart - 25, txtn);
			}
			displayMsg();
		}
	}
	
	public void setNote(boolean y) { note_ = y; }
	

	public void setStart(int x, int y) {
		xstart = x;
		ystart = y;
	}

	private void displayMsg() {
		if (msg_ != null) {
			int cnt = v_.size();
			for (int i = 0; i < cnt; i++) {
				remove((GXItem) v_.elementAt(i));
			}
			int cxx = (cx - xstart - 15);
			setFont(font_);
			String[] sa = G.wordWrap(this, msg_, cxx);
			int yoffset = ystart;
			for (int i = 0; i < sa.length; i++) {
				GText txt = new GText(sa[i]);
				txt.setFont(font_);
				add(xstart, yoffset, txt);
				v_.addElement(txt);
				yoffset += yDelta;
			}
		}
	}

	public void layoutItem(int ncx, int ncy, int ocx, int ocy) {
		super.layoutItem(ncx, ncy, ocx, ocy);
		displayMsg();
	}

	public boolean onChange(int msg, Object o1, Object o2, Object o3) {
		switch (msg) {
		case 1000: {
			String key = (String) o1; // message key
			msg_ = G.vars.getText("D:GEN." + key + ":2");
			pic_ = G.vars.getText("D:GEN." + key + ":3");
			break;
		}
		}
		return true;
	}

}
