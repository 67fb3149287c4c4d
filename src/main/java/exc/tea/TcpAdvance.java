/*
 * Builds a grid of advance lines, each bound to child row i of "ADV": an amount in column 1, an
 * optional date in column 2 and an optional control text in column 3, with a protected total
 * below. onStart reads ADVANCEDATE and ADVANCENUMBER to set hasDate_, hasControl_ and ctlreq_,
 * which every later method checks, and it creates the controls, so it must precede onOpen and
 * onChange. Message 100 comes from amount edits. It and onOpen enable or clear each line's date
 * and control by whether its amount is nonzero, then refresh the total. onClose either clears
 * everything on "DELETE" or validates each nonzero line.
 */
package exc.tea;

import exc.com.GRow;
import exc.com.GUtil;
import exc.gx.G;
import exc.gx.GDate;
import exc.gx.GEntry;
import exc.gx.GNumber;
import exc.gx.GPanel;
import exc.gx.GPicture;
import exc.gx.GText;
import exc.gx.GXItem;

import java.awt.Color;
import java.awt.Font;

public class TcpAdvance extends GPanel
{
	private static final int NUM			= 3;
	private static final int AMT			= 1;
	private static final int DATE			= 2;
	private static final int cySpace		= 1;
	
	/**
	 * Static and read once when the class loads. The constructor replaces 0 with 3, and all three
	 * arrays are sized from this value.
	 */
	private static int      advanceNo_      = (int) G.vars.getNumber("ADVANCENO");
	/**
	 * Zero disables the maximum check in onClose.
	 */
	private static final double advanceMax_ = G.vars.getNumber("ADVANCEMAX");
	private static final int XSTART			= 90;
	private static final int yDelta			= 18 + cySpace;
	
	private GEntry[]		ctl         	= null;
	private GNumber[]		amt         	= null;
	private GDate[]			dte         	= null;
	private GNumber			tot         	= null;
	private GRow			drAdv			= null;
	private boolean			hasDate_		= false;
	private boolean			hasControl_		= false;
	private boolean			ctlreq_			= false;
	
	public TcpAdvance()
	{
		setResize(6);
		setBackground(G.COLOR_PANEL_BACKGROUND);
		setBorder(Color.black);

		if (advanceNo_ == 0) advanceNo_ = 3; // default

		amt = new GNumber[advanceNo_];
		dte = new GDate[advanceNo_];
		ctl = new GEntry[advanceNo_];
	}

	public void onStart()
	{
		int xOffset		= XSTART;
		drAdv			= G.data.getRow("ADV");
		int yy			= 30;
		Font			font	= G.FONT_BOLD;
		
		// big pic
		add(15, 10, new GPicture("money2.gif"));
		
		// amount label
		GText txt = new GText(G.gs("AMT"));
		txt.setJustify(4);
		add(xOffset, yy, 120, 18, txt);
		txt.setFont(font);
		txt.setBackground(Color.lightGray);
		txt.setBorderStyle(3);

		if (G.vars.getText("ADVANCEDATE").equals("Y"))
		{
			hasDate_	= true;

			xOffset += 130;
			GText dteTxt = new GText(G.gs("DTE"));
			dteTxt.setJustify(4);
			add(xOffset, yy, 120, 18, dteTxt);
			dteTxt.setBackground(Color.lightGray);
			dteTxt.setFont(font);
			dteTxt.setBorderStyle(3);
		}
		
		String s = G.vars.getText("ADVANCENUMBER");
		
		// ADVANCENUMBER holds "label" or "label~Y". For example, "Ref~Y" shows a "Ref" column and
		// makes it required for nonzero amounts.
		if (s.length() > 0)
		{
			String[] tokens = GUtil.getTokens(s, '~');
			
			String label	= tokens[0];
			ctlreq_			= false;
			
			if (tokens.length > 1)
			{	
				ctlreq_      = tokens[1].equals("Y");
			}

			hasControl_	= true;
			// Placed 130 px right of the last header, so it follows the date column when present
			// and the amount column otherwise.
			int ctlX 		= xOffset + 130;
			GText ctlTxt = new GText(label);
			ctlTxt.setJustify(4);
			add(ctlX, yy, 120, 18, ctlTxt);
			ctlTxt.setBackground(Color.lightGray);
			ctlTxt.setFont(font);
			ctlTxt.setBorderStyle(3);
		}
		
		// With yDelta 19, the first line sits at 29 + 19 = 48, just under the 18-px headers at 30.
		yy--;
		
		int yOffset = yy + yDelta;
		
		for (int i = 0; i < advanceNo_; i++)
		{
			int colX	= XSTART;
			GRow row	= drAdv.getRow(i);

			amt[i] = new GNumber(row.defineNumber(AMT));
			amt[i].setMessage(100);
			amt[i].setKeyMessage(100);
			amt[i].setPositive(true);
			// onChange casts o3 to Integer to find the line, so this index ties each event to its
			// row.
			amt[i].setObject(new Integer(i));
			add(colX, yOffset, 120, 18, amt[i]);

			if (hasDate_)
			{
				colX += 130;
				dte[i] = new GDate(row.defineDate(DATE));
				dte[i].setKeyMessage(200);
				dte[i].setMessage(200);
				dte[i].setDateRange(G.today() - 365, G.today()); // up to 1 year in the past
				dte[i].setObject(new Integer(i));
				add(colX, yOffset, 120, 18, dte[i]);
			}

			if (hasControl_)
			{
				int ctlCol		= colX + 130;
				ctl[i] = new GEntry(row.defineText(NUM));
				ctl[i].setMaxLength(6);
				add(ctlCol, yOffset, 120, 18, ctl[i]);
			}
			
			yOffset += 19;
		}

		GXItem totLabel = new GText(cl(G.gs("TOT")), 2);
		totLabel.setFont(G.FONT_BOLD);
		// The label and total are shown only when there is more than one line, but tot is always
		// created because calcTotal writes to it.
		if (advanceNo_ > 1) add(XSTART - 8, yOffset, 0, 18, totLabel);

		tot = new GNumber();
		tot.setNumber(0.0);
		tot.setProtect(true);
		tot.setBackground(Color.lightGray);
		if (advanceNo_ > 1) add(XSTART, yOffset, 120, 18, tot);
	}

	public boolean onOpen()
	{
		enableAmounts();
		calcTotal();
		
		return true;
	}

	public boolean onClose(Object o1)
	{
		// A "DELETE" close clears every line and skips all validation.
		if (GPanel.getText(o1).equals("DELETE"))
		{
			for (int i = 0; i < advanceNo_; i++)
			{
				amt[i].clear();
				
				if (hasControl_)
				{
					ctl[i].clear();
				}
				
				if (hasDate_)
				{
					dte[i].clear();			
				}
			}
			
			return true;
		}

		for (int i = 0; i < advanceNo_; i++)
		{
			double number = amt[i].getNumber();

			// Zero-amount lines are not checked; their date and control were already disabled and
			// cleared.
			if (number != 0.0)
			{
				// For example, with a maximum of 500, an amount of 600 reports an error on that
				// field and refuses the close. The first failing check stops the loop.
				if (advanceMax_ != 0 && number > advanceMax_)
				{
					error(amt[i], G.gss("ACV", G.format(advanceMax_)));
					return false;
				}

				if (hasDate_ && dte[i].isBlank())
				{
					error(dte[i], REQUIRED);
					return false;
				}
				
				if (ctlreq_ && ctl[i].isBlank())
				{
					error(ctl[i], REQUIRED);
					return false;
				}
			}
		}

		return true;
	}

	private void enableAmounts()
	{
		for (int i = 0; i < advanceNo_; i++)
		{
			// Same rule as message 100 in onChange, applied to every line at once.
			boolean e = (amt[i].getNumber() != 0.0);

			if (hasDate_)
			{
				dte[i].setEnabled(e);
				if (!e) dte[i].clear();
			}

			if (hasControl_)
			{
				ctl[i].setEnabled(e);
				if (!e) ctl[i].clear();
			}
		}
	}

	private void calcTotal()
	{
		double t = 0.0;
		// Zero amounts add nothing, so blank lines do not affect the sum.
		for (int i=0; i < advanceNo_; i++) t += amt[i].getNumber();
		tot.setNumber(t);
	}
	
	public boolean onChange(int msg, Object o1, Object o2, Object o3)
	{
		boolean rc = true;

		switch (msg)
		{
		case 100:
			int idx = 0;
			int index = ((Integer)o3).intValue();

			boolean e = (amt[index].getNumber() != 0.0);
			
			if (hasControl_)
			{
				ctl[index].setEnabled(e);
				if (!e) ctl[index].clear();
			}
			
			if (hasDate_)
			{
				dte[index].setEnabled(e);
				if (!e) dte[index].clear();
			}

			calcTotal();
			break;
		}

		return rc;
	}
}
