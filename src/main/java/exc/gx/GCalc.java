/*
 * Shows a calculator panel that edits the number of a GNumCalc item. Each of the 21 buttons posts
 * message 101 with itself, which onChange turns into message 100 with the button's label. Typed
 * keys map to the same labels, so both paths share one evaluator. setItem must be called before
 * onOpen, which loads the item's value and captures keys; onClose restores the earlier panel
 * focus, and getResult returns the display text only after an OK close.
 */
package exc.gx;

import exc.com.GUtil;
import exc.com.GVector;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.KeyEvent;

public class GCalc extends GPanel
{
	private	GText	ent_	= null;
	private	static	GVector	buts_	= null;
	private	static final int xMargin_ = 5, yMargin_ = 30, cySpace_ = 5, cxSpace_ = 4;
	private	static final int cxCell_ = 29, cyCell_ = 23, cyHeader_ = 0, cxHeader_ = 6;
	private	String	chars_[] = {
		"C", "CE", "<", "+/-",
		"7",  "8",  "9", "/",
		"4",  "5",  "6", "x",
		"1",  "2",  "3","-",
		"0", ".", "+", GPanel.ENTER,
		"="
	};
	/**
	 * For each button, in chars_ order, this picks the colColors entry and the font: 0 gives bold,
	 * anything else plain.
	 */
	private	static final int colors_[] = {
		1,	1,	1,	1,
		0,	0,	0,	1,
		0,	0,	0,	1,
		0,	0,	0,	1,
		0,	1,	1,	2,
		2,
	};
	private	GNumCalc	it_		= null;
	private	boolean		good_	= false;

	/**
	 * numBuffer_ holds the running total and lastOp_ the pending operator (a space when there is
	 * none). fResetInput_ makes the next digit replace the display, and numEntered_ records
	 * whether a number was typed since the last operator.
	 */
	private double numBuffer_;
	private boolean fResetInput_;
	private char lastOp_;
	private boolean numEntered_;

	private GPanel	savePanelFocus_;

	public GCalc()
	{
		super(true);
		setSize(148, 202);
	}

	public final void onStart()
	{
		if (!G.isUI(G.UI_CLASSIC))
		{
			setBackground(G.COLOR_SCROLLBAR);
		}

		ent_ = new GText();
		ent_.setFont(G.getFont("Helvetica", Font.PLAIN, 13));
		ent_.setBackground(Color.black);
		ent_.setForeground(Color.yellow);
		ent_.setJustify(3);
		ent_.setBorderStyle(5);

		int	eyc = 9, exPos = 8+1, eyPos = cyHeader_+1;
		add(eyc, eyPos, cx-exPos*2, eyc+13, ent_);

		buts_ = new GVector(20);

		Font	fonts[] = new Font [2];

		fonts[0] = G.getFont("Helvetica", Font.BOLD, 12);
		fonts[1] = G.getFont("Helvetica", Font.PLAIN, 12);

		GVector	colColors = new GVector(3);

		colColors.addElement(G.isUI(G.UI_CLASSIC) ? G.COLOR_SELECTED : G.COLOR_HILITE_BACK);
		colColors.addElement(Color.red.darker());
		colColors.addElement(Color.black);

		for (int i = 0; i < 21; i++)
		{
			GButton	but = new GButton(chars_[i]);
			Color	col = (Color)colColors.elementAt(colors_[i]);
			int		lx = cxCell_;

			if (i == 16)
			{
				lx = cxCell_ * 2 + cxSpace_;
			}
			else if (i == 19)
			{
				lx = cxCell_ * 3 + cxSpace_ * 2;
				but.addImage(G.getImage("renter.gif"), 2);
			}

			but.setBorder(Color.black);
			but.setTabable(false);
			but.setBorderLines(1);
			but.font_ = fonts[colors_[i] == 0 ? 0 : 1];
			but.frontColor_= col;
			but.setObject(but);
			but.setMessage(101);

			buts_.addElement(but);
		}

		int	cc = 0;

		// The first 16 buttons fill a 4x4 grid; e.g. button 5 ("8") sits in column 1, row 1 at x =
		// 5+6+33 = 44, y = 30+28-1 = 57.
		for (int i = 0; i < 16; i++)
		{
			GButton	but	= (GButton)buts_.elementAt(cc++);
			add(xMargin_+cxHeader_+i % 4 * (cxCell_+cxSpace_),
							yMargin_+i / 4 * (cyCell_+cySpace_)-1, cxCell_, cyCell_, but);
		}

		// bottom rows: "0" and Enter span several grid cells, so skip their extra positions
		for (int i = 16; i < 24; cc++)
		{
			GButton	but = (GButton)buts_.elementAt(cc);
			int		px = i % 4, py = i / 4;
			int		lx = cxCell_;

			if (cc == 16)
			{
				lx = cxCell_ * 2 + cxSpace_;
			}
			else if (cc == 19)
			{
				lx = cxCell_ * 3 + cxSpace_ * 2;
			}

			add(xMargin_+cxHeader_+px * (cxCell_+cxSpace_), yMargin_+py * (cyCell_+cySpace_)-1, lx, cyCell_, but);

			// Trace: "0" at cell 16 (width 62) skips to 18, "." goes at 18, "+" at 19, Enter at 20
			// (width 95) skips to 23, and "=" goes at 23, ending the loop at 24.
			if (i == 16)
			{
				i += 1;
			}
			else if (i == 20)
			{
				i += 2;
			}

			i += 1;
		}
	}

	public boolean onOpen()
	{
		String	sVal = it_.getText();

		// With both flags set, the first digit replaces the loaded value, while an operator uses
		// that value at once.
		numBuffer_ = it_.getNumber();
		fResetInput_ = true;
		lastOp_ = ' ';
		numEntered_ = true;

		ent_.setText(sVal);

		setTitle(G.gs_("CUL"));

		setCaptureKeys(true);
		
		savePanelFocus_ = G.getPanelFocus();

		G.setPanelFocus(this);

		return(true);
	}

	public boolean onClose(Object obj)
	{
		good_ = ((String)obj).equals(GPanel.OK);
		
		setCaptureKeys(false);

		G.setPanelFocus(savePanelFocus_);

		return(true);
	}

	public boolean handleKeyEvent(KeyEvent e)
	{
		boolean	taken	= false;

		// Upper-casing accepts a typed 'c', and 'X' is folded back to the button label 'x' for
		// multiply.
		char	sChar = Character.toUpperCase(e.getKeyChar());

		if (sChar == 'X')
		{
			sChar = 'x';
		}

		if ("C0123456789/x-+.=".indexOf(sChar) != -1)
		{
			taken = true;
			onChange(100, "" + sChar, null, null);
		}
		else
		{
			switch(e.getKeyCode())
			{
			case KeyEvent.VK_BACK_SPACE:
				taken = true;
				onChange(100, "<", null, null);
				break;
			case KeyEvent.VK_ENTER:
				taken = true;
				onChange(100, GPanel.ENTER, null, null);
				break;
			case KeyEvent.VK_ESCAPE:
				taken = true;
				close(GPanel.CANCEL);
				break;
			case KeyEvent.VK_UP:
			case KeyEvent.VK_DOWN:
				if (0 < (e.getModifiers() & KeyEvent.ALT_MASK))
				{
					taken = true;
					close(GPanel.CANCEL);
				}
				break;
			}
		}

		return(false);
	}

	public final boolean onChange(int mesg, Object p1, Object p2, Object p3)
	{
		boolean	fRet = true;
		double	numInput = 0.0;
		boolean	fNum = false;

		switch(mesg)
		{
		case 100:
			String	sKey = getText(p1);

			if (sKey.equals(GPanel.ENTER))
			{
				good_ = true;
				close(GPanel.OK);
				return(true);
			}

			char	sOp = sKey.charAt(0);

			if (sKey.equals("+/-"))
			{
				double	val = -1.0 * GUtil.str2num(ent_.getText());

				ent_.setText(GUtil.f(val));
				return(true);
			}
			else if (sOp == 'C')
			{
				// "C" also drops the total and the pending operator, while "CE" clears only the
				// display.
				if (sKey.length() == 1)
				{
					numBuffer_ = 0.0;
					lastOp_ = ' ';
				}

				ent_.setText("");
				return(true);
			}
			else if (sOp == '<')
			{
				String	s2 = ent_.getText();
				int		len2 = s2.length();

				if (len2 > 0)
				{
					s2 = s2.substring(0, len2-1);
				}

				ent_.setText(s2);
				return(true);
			}

			switch(sOp)
			{
			case '-':
			case '+':
			case 'x':
			case '/':
			case '=':
				// If no number was typed since the last operator, another operator just replaces
				// the pending one.
				if (!numEntered_)
				{
					if (sOp != '=')	// allow = to reevaluate
					{
						lastOp_ = sOp;
					}

					return(true);
				}
				sKey = ent_.getText();
				numInput = GUtil.str2num(sKey);
				fNum = true;
				fResetInput_ = true;
				numEntered_ = false;

				// With no pending operator the typed number becomes the total, so the switch below
				// leaves it unchanged.
				if (lastOp_ == ' ')
				{
					numBuffer_ = numInput;
				}
				break;
			default:
				numEntered_ = true;

				if (fResetInput_)
				{
					// first digit after an operator replaces the display
					fResetInput_ = false;
					break;
				}

				String	s2 = ent_.getText();

				if (sOp == '.')
				{
					if (s2.indexOf('.') != -1)
					{
						GUtil.beep();
						return(true);
					}
				}

				sKey = s2 + sOp;
			}

			if (fNum)
			{
				switch(lastOp_)
				{
				case '-':
					numBuffer_ -= numInput;
					break;
				case '+':
					numBuffer_ += numInput;
					break;
				case 'x':
					numBuffer_ *= numInput;
					break;
				case '/':
					// Division by zero is treated as division by one, which leaves the total as it
					// is.
					if (numInput == 0)
					{
						numInput = 1.0;
					}

					numBuffer_ /= numInput;
					break;
				default:
					break;
				}

				numBuffer_ = GUtil.round(numBuffer_, it_.getDecimal());
			}

			if ("+-x/=".indexOf(sOp) != -1)
			{
				// lastOp_ still holds the operator just applied, so the result is shown; e.g. 12,
				// '+', 3, '=' leaves numBuffer_ at 15 and the display at "15".
				if (lastOp_ != ' ')
				{
					if (!checkBig(numBuffer_))
					{
						break;
					}

					sKey = GUtil.f(numBuffer_);
				}
				else
				{
					if (!checkBig(GUtil.str2num(sKey)))
					{
						break;
					}
				}
			}
			else
			{
				if (!checkBig(GUtil.str2num(sKey)))
				{
					break;
				}
			}

			if (fNum)
			{
				// '=' clears the pending operator, so a following operator carries on from the
				// total.
				lastOp_ = (sOp == '=') ? ' ' : sOp;
			}

			// Text too wide for the display is refused with an error and a full clear, and the
			// method then returns false.
			if (stringWidth(ent_, sKey) > ent_.cx - 5)
			{
				errorBox(GTextMsg.getText(12));
				onChange(100, "C", null, null);
				fRet = false;
			}
			else
			{
				ent_.setText(sKey);
			}
			break;
		case 101:
			onChange(100, ((GButton)p3).getText(),
															null, null);
			break;
		default:
			break;
		}

		return(fRet);
	}

	/**
	 * Values above 1E11 trigger the same error and full clear; a false result makes onChange stop
	 * before it updates the display.
	 */
	private boolean checkBig(double val)
	{
		if (val > 1E11)
		{
			errorBox(GTextMsg.getText(12));
			onChange(100, "C", null, null);
			return(false);
		}

		return(true);
	}

	// start interface

	protected void setItem(GNumCalc it)
	{
		it_ = it;
	}

	protected String getResult()
	{
		return(good_ ? ent_.getText() : null);
	}

	protected GNumCalc getItem()
	{
		return(it_);
	}
}
