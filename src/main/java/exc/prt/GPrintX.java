/*
 * Records drawing calls into one list per page and later replays a chosen page onto an AWT
 * Graphics. Each recording method appends one item to recorder_: a backtick-joined string for
 * text, a five-int array tagged in slot 0 for shapes, a Color or Font, or a GRow of barcode
 * arguments. newPage files the list recorded so far in pages_ and starts a new one. printPage
 * looks up a page's list and dispatches on each item's type.
 */
package exc.prt;

import exc.com.GRow;
import exc.com.GUtil;
import exc.com.GVector;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.util.Hashtable;

public class GPrintX
{
	//key = page# (string)
	//data = GVector of recorded drawing items
	Hashtable pages_ = new Hashtable();
	/**
	 * List for the page now being recorded; it is null only until the constructor's newPage(0)
	 * runs.
	 */
	GVector recorder_ = null;
	String pageKey_;
	int lastPrintPage_ = 0;

	public GPrintX()
	{
		newPage(0);
	}
	protected void drawString(String s, int x, int y)
	{
		//String format: S`string`x`y
		String line = new StringBuffer("S`").append(s).append("`")
			.append(GUtil.format(x, 0)).append("`")
			.append(GUtil.format(y, 0)).toString();
		recorder_.addElement(line);
	}
	protected void drawLine(int x1, int y1, int x2, int y2)
	{
		// Slot 0 holds a negative tag (-1 line, -2 rect, -3 fill) that printPage switches on;
		// slots 1 to 4 hold the coordinates.
		int[] coords = new int[5];
		coords[0] = -1;
		coords[1] = x1;
		coords[2] = y1;
		coords[3] = x2;
		coords[4] = y2;
		recorder_.addElement(coords);
	}
	protected void setColor(Color color)
	{
		recorder_.addElement(color);
	}
	protected void drawRect(int x, int y, int cx, int cy)
	{
		int[] coords = new int[5];
		coords[0] = -2;
		coords[1] = x;
		coords[2] = y;
		coords[3] = cx;
		coords[4] = cy;
		recorder_.addElement(coords);
	}
	protected void fillRect(int x, int y, int cx, int cy)
	{
		int[] coords = new int[5];
		coords[0] = -3;
		coords[1] = x;
		coords[2] = y;
		coords[3] = cx;
		coords[4] = cy;
		recorder_.addElement(coords);
	}
	protected void drawBarcode(GBarcode bar, GPrint gp, 
		int x, int y, double width, double stretch,
		String text, double zoom, boolean bartext)
	{
		// Slot order here must match the reads in printPage; the boolean is stored as "Y" or "N".
		GRow gr = new GRow();
		gr.setObject(0, bar);
		gr.setObject(1, gp);
		gr.setNumber(2, x);
		gr.setNumber(3, y);
		gr.setNumber(4, width);
		gr.setNumber(5, stretch);
		gr.setText(6, text);
		gr.setNumber(7, zoom);
		gr.setText(8, bartext?"Y":"N");
		recorder_.addElement(gr);
	}
	protected void setFont(Font font)
	{
		recorder_.addElement(font);
	}
	protected void newPage(int page)
	{
		// The list recorded so far is filed under the page number passed in. So drawing done
		// before newPage(3) becomes page "3". The constructor's first call files nothing.
		if(recorder_ != null)
		{
			pages_.put(GUtil.format(page, 0), recorder_);
		}
		pageKey_ = GUtil.format(page, 0);
		recorder_ = new GVector(1000);
		// Each list starts with an Integer holding the last print page number; printPage has no
		// branch for Integer, so replay passes over it.
		recorder_.addElement(new Integer(lastPrintPage_));
	}
	protected void setPrintPageNumber(int printpage)
	{
		lastPrintPage_ = printpage;
		recorder_.addElement(new Integer(printpage));
	}
	protected void printPage(int page, Graphics pg, int xOffset, int yOffset)
	{
		String key = GUtil.format(page, 0);
		GVector pages = (GVector)pages_.get(key);
		int i;
		if(pages != null)
		{
			for(i = 0; i < pages.size(); i ++)
			{
				Object o = pages.elementAt(i);
				if(o instanceof String)
				{
					String s = (String)o;
					String tokens[] = GUtil.getTokens(s, '`');
					// Text x is shifted by 16 plus xOffset and y is reduced by yOffset: x=100,
					// y=50, xOffset=10, yOffset=5 draws at (126, 45).
					pg.drawString(tokens[1], 
						(int)GUtil.str2num(tokens[2]) + 16 + xOffset,
						(int)GUtil.str2num(tokens[3]) - yOffset);
				}
				else if(o instanceof int[])
				{
					int[] intarr = (int[])o;
					switch(intarr[0])
					{
						case -1:
						// Shapes get the same x shift, but their y is not changed by yOffset.
						pg.drawLine(
							intarr[1] + 16 + xOffset, intarr[2], 
							intarr[3] + 16 + xOffset, intarr[4]);
							break;
						case -2:
						pg.drawRect(
							intarr[1] + 16 + xOffset, intarr[2], 
							intarr[3], intarr[4]);
							break;
						case -3:
						pg.fillRect(
							intarr[1] + 16 + xOffset, intarr[2], 
							intarr[3], intarr[4]);
							break;
					}
				}
				else if(o instanceof Color)
				{
					pg.setColor((Color)o);
				}
				else if(o instanceof Font)
				{
					pg.setFont((Font)o);
				}
				if(o instanceof GRow)
				{
					GRow row = (GRow)o;
					GBarcode bar = (GBarcode)row.getObject(0);
					bar.drawBarcode((GPrint)row.getObject(1), 
						(int)row.getNumber(2), 
						(int)row.getNumber(3), 
						row.getNumber(4), 
						row.getNumber(5), 
						row.getText(6), 
						row.getNumber(7),
						row.getText(8).equals("Y"), 
						pg);
				}
			}
		}
	}
}
