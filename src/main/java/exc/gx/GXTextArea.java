/*
 * Multi-line text entry that paints its own lines, caret and selection, and either wraps long
 * lines or scrolls them sideways. The whole text lives in text_. parseText splits it into lines
 * through getTokens, records where each line starts and finds the caret's row. drawIt reparses on
 * every paint. When there is no horizontal scrollbar, it wraps lines by swapping spaces for '\r'
 * soft breaks. It then scrolls to keep the caret visible and sets the AWT scrollbars from the
 * result. Scrollbar events move yStart_ or xstart_. Mouse clicks are mapped through the line table
 * built by the last paint.
 */
package exc.gx;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Scrollbar;
import java.awt.SystemColor;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;

public class GXTextArea extends GXTextComponent
implements AdjustmentListener,FocusListener
{
	// The concept of 'row' is meant in the sense of the physical line on screen

	private static final int				CXBUTTON_	= 16;
	/**
	 * Together with CXBUTTON_, the pixel thickness of the horizontal and vertical scrollbars; each
	 * is subtracted from the text area only while its bar is shown.
	 */
	private static final int				CYBUTTON_	= 16;
	/**
	 * Modes passed to the constructor that set vVis_ and hVis_; a mode with a horizontal bar
	 * switches off automatic wrapping.
	 */
	public static final int					SCROLLBARS_BOTH				= 0;
	public static final int					SCROLLBARS_VERTICAL_ONLY	= 1;
	public static final int					SCROLLBARS_HORIZONTAL_ONLY	= 2;
	public static final int					SCROLLBARS_NONE				= 3;
	private int								scrollbars_;
	private Scrollbar						vScroll_		= null;
	private Scrollbar						hScroll_		= null;
	private boolean							vVis_;
	private boolean							hVis_;
	// start row of displayed text
	private int								yStart_			= 0;
	// all lines of the text
	private String[]						sa_				= null;
	// start offset of each line in text_
	private int[]							saw_			= null;
	private int								row_, col_;							// row/column of caret
	private int								cnt_;								// number of visible lines
	private boolean							carVis_;
	private int								cy_;
	/**
	 * Character count of the longest line plus one for its separator, used as the right limit for
	 * horizontal scrolling.
	 */
	private int								xmax_;
	/**
	 * Index of the line widest in pixels and the horizontal bar's visible amount, both recorded by
	 * drawIt for the horizontal handlers.
	 */
	private int								hMaxIndex_		= 0;
	private int								hBlockCX_		= 0;
	/**
	 * Line height from the font metrics, stored on each paint along with cy_; parseText divides by
	 * it, so a paint must come first.
	 */
	private int								yHeight_;
	// set when the text must be rewrapped to the window width
	private boolean							reformat_		= false;
	private boolean							allowFocus_		= true;

	/**
	 * Both scrollbars are always created and wired here, but addNotify adds only those the mode
	 * allows.
	 */
	public GXTextArea(GXBaseEntry item, int scrollbars)
	{
		super("");
		type_ = 1;
		scrollbars_ = scrollbars;
		vVis_ = scrollbars_ == SCROLLBARS_BOTH || scrollbars_ == SCROLLBARS_VERTICAL_ONLY;
		hVis_ = scrollbars_ == SCROLLBARS_BOTH || scrollbars_ == SCROLLBARS_HORIZONTAL_ONLY;
		vScroll_ = new Scrollbar(Scrollbar.VERTICAL);
		vScroll_.addAdjustmentListener(this);
		// The scrollbars report mouse events here too, which is why mousePressed ignores other
		// sources and mouseEntered checks for them.
		vScroll_.addMouseListener(this);
		hScroll_ = new Scrollbar(Scrollbar.HORIZONTAL);
		hScroll_.addAdjustmentListener(this);
		hScroll_.addMouseListener(this);
		addKeyListener(this);
		if (G.isJava2())
		{
			vScroll_.setFocusable(false);
			hScroll_.setFocusable(false);
		}
		addMouseListener(this);
		addMouseMotionListener(this);
		addFocusListener(this);
		setBackground(Color.white);
		setItem(item);
	}

	protected void allowFocus(boolean allow)
	{
		allowFocus_ = allow;
	}

	public void focusGained(FocusEvent e)
	{
		if (!allowFocus_)
			return;
		if (!isVisible())
			return;
		// protected or disabled entries pass the focus on to their input
		if (item_.isProtected() || !item_.enable_)
		{
			select(0, 0);
			item_.getInput().requestFocus();
		}
		((GXPanelCanvas) getParent()).control_.setCursor(item_, true);
	}

	public void focusLost(FocusEvent e)
	{
		if (!allowFocus_)
			return;
		// Only an item that held the focus saves its panel's value.
		if (item_.gotFocus_)
		{
			item_.getGPanel().saveValue();
		}
	}

	/**
	 * Each line counts its length plus one, so saw[r] is where line r starts. With lines of length
	 * 2 and 3, saw is {0, 3, 7}, and caret 4 falls in row 1, column 1.
	 */
	private void parseText()
	{
		String[] sa = getTokens(text_);
		int[] saw = new int[sa.length + 1];
		saw[0] = 0;
		int len = 0;
		int row = -1;
		int col = -1;
		xmax_ = 0;
		int w = 0;
		for (int r = 0; r < sa.length; r++)
		{
			len = sa[r].length() + 1;
			if (len > xmax_)
				xmax_ = len;
			w += len;
			saw[r + 1] = w;
			if (caret_ < w && row == -1)
			{
				row = r;
				col = caret_ - saw[r];
			}
		}
		// A caret at or past the last separator goes on the last line, and col_ then stays -1.
		if (row == -1)
			row = sa.length - 1;
		if (row == sa.length)
			row--;
		st_ = saw[row];
		sa_ = sa;
		saw_ = saw;
		row_ = row;
		col_ = col;
		// Visible rows are the usable height over the line height, capped by the lines below
		// yStart_; carVis_ also accepts the row just past that range.
		int cnt = (cy_ - (hVis_ ? CYBUTTON_ : 0)) / yHeight_;
		if (cnt > sa.length - yStart_)
			cnt = sa.length - yStart_;
		cnt_ = cnt;
		carVis_ = row >= yStart_ && row <= yStart_ + cnt_;
	}

	protected int getMousePos(MouseEvent e, boolean retneg)
	{
		int r = Math.max(0, yStart_ + e.getY() / yHeight_);
		if (r >= sa_.length)
			r = sa_.length - 1;
		// For another row, row_ and displayed_ switch to the clicked line's visible part, so the
		// superclass maps x against that line.
		if (r != row_)
		{
			int cx = getSize().width - 1;
			int cxwin = cx - xadjust_ - (vVis_ ? CXBUTTON_ : 0);
			row_ = r;
			String s = sa_[r];
			displayed_ = "";
			if (xstart_ < s.length())
				s = s.substring(xstart_);
			displayed_ = s.substring(0, chopData(fm_, s, cxwin));
		}
		int xx = super.getMousePos(e, false);
		int res;
		// A column past the line end clamps to the line's separator: for a line of length 2 at
		// offset 0, column 5 gives offset 2.
		if (xx > saw_[r + 1] - saw_[r])
			res = saw_[r + 1] - 1;
		else
			res = saw_[r] + xx;
		return res;
	}

	public void mousePressed(MouseEvent e)
	{
		G.event_ = e;
		if (e.getSource() != this)
			return;
		if (item_.isFrozen())
			return;
		// A click collapses the selection and skips the caret-following horizontal scroll on the
		// next paint.
		int mousePos = getMousePos(e, false);
		caret_ = mousePos;
		maxSel_ = mousePos;
		minSel_ = mousePos;
		anchor_ = mousePos;
		hScrOk_ = false;
		repaint();
		e.consume();
	}

	// wraps the given row at word boundaries if it is wider than cxx
	private boolean splitLine(int row, int cxx)
	{
		String s = sa_[row];
		// When the line fits, text_ is left alone. Otherwise the wrapped line is spliced back in
		// and reparsed, replacing sa_, saw_ and row_.
		if (stringWidth(s) <= cxx)
			return false;
		GXTextComponent.sb.setLength(0);
		GXTextComponent.sb.append(text_.substring(0, saw_[row]));
		// For the last line the end is reduced by one, since saw counts a separator after every
		// line.
		String s1 = text_.substring(saw_[row], saw_[row + 1] - (row + 1 < sa_.length ? 0 : 1));
		GXTextComponent.sb.append(breakLine(saw_[row], s1, cxx));
		if (row + 1 < sa_.length)
			GXTextComponent.sb.append(text_.substring(saw_[row + 1]));
		text_ = new String(GXTextComponent.sb);
		parseText();
		return true;
	}

	/**
	 * Replaces the last space inside the part that fits cxx pixels with '\r' and wraps the rest
	 * recursively. The swap is one for one, so text length and offsets are kept. The loop stops
	 * above index 0, so a leading space is never used.
	 */
	private String breakLine(int offset, String s, int cxx)
	{
		if (stringWidth(s) <= cxx)
			return s;
		StringBuffer sb1 = new StringBuffer();
		String s2 = s.substring(0, chopData(fm_, s, cxx));
		int i;
		for (i = s2.length() - 1; i > 0; i--)
		{
			if (s.charAt(i) == ' ')
				break;
		}
		// With no space to break at, the line is broken at the next space after it, or left whole.
		if (i == 0)
			i = s.indexOf(' ', s2.length());
		if (i < 0)
			return s;
		sb1.setLength(0);
		sb1.append(s.substring(0, i));
		sb1.append('\r'); // soft line break
		sb1.append(breakLine(offset + i, s.substring(i + 1), cxx));
		return new String(sb1);
	}

	protected void drawIt(Graphics g)
	{
		boolean classic = G.isUI(G.UI_CLASSIC);
		FontMetrics fm = fm_ = g.getFontMetrics();
		int yChar = fm.getAscent();
		int yHeight = yHeight_ = fm.getHeight();
		Dimension d = getSize();
		int lcx = d.width - 1;
		int lcy = cy_ = d.height - 1;
		// Room for text: the width less the 5-pixel margin and any vertical bar.
		int cxx = lcx - 5 - (vVis_ ? CXBUTTON_ : 0);
		drawBackground(g, lcx, lcy);

		parseText();
		int i, cnt;
		// check if all the stuff fits in the rectangle, otherwise reformat
		if (reformat_)
		{
			// Wrapping goes from the last line to the first, because a split inserts rows after
			// the split line, leaving the indices of earlier rows valid.
			for (i = sa_.length - 1; i >= 0; i--)
			{
				splitLine(i, cxx);
			}
			reformat_ = false;
		}
		String[] sa = sa_;
		int[] saw = saw_;
		int row = row_;
		String text;
		String s = text = sa[row];
		// Without a horizontal bar, the visible caret line is rewrapped on each paint. The locals
		// are reloaded because splitLine replaced the table.
		if (carVis_ && !hVis_ && splitLine(row, cxx))
		{
			sa = sa_;
			saw = saw_;
			row = row_;
			s = text = sa[row];
		}
		// horizontal scroll offset
		if (xstart_ > 0)
		{
			// A substring past the line end leaves nothing to draw.
			if (hScrOk_ && xstart_ >= text.length())
				setXStart(0);
			try
			{
				s = text.substring(xstart_);
			} catch (Exception e)
			{
				s = "";
			}
		}
		displayed_ = null;
		String s1 = null;
		// Moves xstart_ right three characters at a time until the text up to the caret fits. When
		// the caret is left of it, xstart_ is pulled back to one before the caret. For a caret at
		// column 10 with room for six characters, xstart_ goes 0, 3, 6.
		while (hVis_ && hScrOk_)
		{
			try
			{
				s1 = text.substring(xstart_, caret_ - st_);
			} catch (Exception e)
			{
				setXStart(Math.max(0, caret_ - st_ - 1));
				s1 = text.substring(xstart_, caret_ - st_);
			}
			int cxText = stringWidth(s1);
			if (cxText <= cxx)
			{
				displayed_ = text.substring(xstart_);
				break;
			} else
			{
				setXStart(xstart_ + 3);
				carVis_ = true;
			}
		}
		hScrOk_ = true;
		if (displayed_ == null)
			displayed_ = s;
		s1 = text.substring(0, caret_ - st_);
		if (xstart_ < s1.length())
			s1 = s1.substring(xstart_);
		if (caret_ < st_)
			carVis_ = false;
		// The margin drops from 5 to 1 pixel when scrolled, or when the caret is within 3 pixels
		// of the right edge.
		xadjust_ = 5;
		if (xstart_ > 0)
			xadjust_ = 1;
		displayed_ = displayed_.substring(0, chopData(fm, displayed_, lcx - 5 - (vVis_ ? CXBUTTON_ : 0)));
		int cxwin = lcx - 5 - (vVis_ ? CXBUTTON_ : 0);
		if (hVis_ && stringWidth(s1) > cxwin - 3)
			xadjust_ = 1;
		if (carVis_)
			carVis_ = col_ >= xstart_ && col_ <= xstart_ + displayed_.length();
		int cyy = lcy - (hVis_ ? CYBUTTON_ : 0);
		// Unless a scrollbar moved the view, yStart_ shifts until the caret row fits. With line
		// height 15, 60 usable pixels and caret row 5, yStart_ rises from 0 to 2.
		if (vScrOk_)
		{
			while ((row - yStart_ + 1) * yHeight > cyy)
				yStart_++;
			while (row < yStart_)
				yStart_--;
			carVis_ = true;
		} else
			vScrOk_ = true;
		cnt = cnt_;
		cxwin = lcx - xadjust_ - (vVis_ ? CXBUTTON_ : 0);
		g.setColor(item_.frontColor_);
		item_.chop_ = yStart_ > 0 || cnt < sa.length;
		// Lines shorter than the horizontal offset draw nothing.
		for (int k = 0; k < cnt; k++)
		{
			s = sa[yStart_ + k];
			if (xstart_ < s.length())
			{
				if (xstart_ > 0)
					s = s.substring(xstart_);
				if (stringWidth(s) > cxwin)
					s = s.substring(0, chopData(fm, s, cxwin));
				g.drawString(s, xadjust_, (k + 1) * yHeight);
			}
		}
		g.setColor(Color.black);
		if (carVis_ && item_.gotFocus_)
		{
			cyy = (row - yStart_ + 1) * yHeight;
			int xcaret = stringWidth(s1);
			// draw the caret, two pixels wide
			g.drawLine(xcaret + xadjust_ - 1, cyy - yChar, xcaret + xadjust_ - 1, cyy);
			g.drawLine(xcaret + xadjust_, cyy - yChar, xcaret + xadjust_, cyy);
		}
		// mark the selected segment...
		if (minSel_ != maxSel_)
		{
			// Each line is clipped against the selection, then against the horizontal offset. A
			// one-character selection that is only a line break is not drawn.
			cnt = sa.length - yStart_;
			for (int k = 0; k < cnt; k++)
			{
				int index = yStart_ + k;
				int min = minSel_;
				if (min < saw[index + 1])
				{
					if (min < saw[index])
						min = saw[index];
					int max = maxSel_;
					if (max >= saw[index])
					{
						if (max > saw[index + 1])
							max = saw[index + 1];
						if (min <= max)
						{
							if (saw[index] + xstart_ > min)
								min = saw[index] + xstart_;
							char c = text_.charAt(min);
							if ((max - min != 1 || (c != '\n' && c != '\r')))
							{
								s = text_.substring(saw[index] + xstart_);
								s = s.substring(0, chopData(fm, s, cxwin));
								int mina = min - (saw[index] + xstart_);
								int maxa = max - (saw[index] + xstart_);
								String hi_text = null;
								// Offsets outside the chopped visible text skip the line.
								try
								{
									if (maxa >= s.length())
										hi_text = s.substring(mina);
									else
										hi_text = s.substring(mina, maxa);
								} catch (Exception e)
								{
									continue;
								}
								s = text_.substring(saw[index] + xstart_, min);
								int uu = stringWidth(s);
								g.setColor(
									classic
										? SystemColor.textHighlight
										: G.COLOR_SELECTED_BACK);
								cyy = (k + 1) * yHeight;
								// The highlight starts after the width of the unselected text
								// before it. The text is then redrawn in highlight colours, which
								// are system colours in the classic UI.
								g.fillRect(xadjust_ + uu, cyy - yChar, stringWidth(hi_text), yChar + 2);
								g.setColor(
									classic
										? SystemColor.textHighlightText
										: G.COLOR_SELECTED);
								g.drawString(hi_text, uu + xadjust_, cyy);
							}
						}
					}
				}
			}
		}
		if (vVis_)
		{
			// Values are in pixels: top row times line height, one page of rows, and the full text
			// height.
			vScroll_.setValues(yStart_ * yHeight, cnt_ * yHeight_, 0, yHeight * sa.length);
			vScroll_.setBounds(cx - CXBUTTON_ - 2, 2, CXBUTTON_, cy - 3 - (hVis_ ? CYBUTTON_ : 0));
			if (!vScroll_.isVisible())
				vScroll_.setVisible(true);
		}
		if (hVis_)
		{
			// The widest line, the first one on ties, sets the horizontal range. The visible
			// amount is at least the window width.
			int k = 0;
			int ww = 0;
			int index = 0;
			for (i = 0; i < sa.length; i++)
			{
				k = stringWidth(sa[i]);
				if (k > ww)
				{
					ww = k;
					index = i;
				}
			}
			int cw = stringWidth(displayed_);
			if (cw < lcx - xadjust_)
				cw = lcx - xadjust_;
			hMaxIndex_ = index;
			hBlockCX_ = cw;
			hScroll_.setValues(stringWidth(sa[index].substring(0, xstart_)), cw, 0, ww);
			hScroll_.setBounds(2, lcy - CYBUTTON_ - 1, lcx - 2 - (vVis_ ? CXBUTTON_ : 0), CYBUTTON_);
			if (!hScroll_.isVisible())
				hScroll_.setVisible(true);
		}
		drawBorder(g, lcx, lcy);
		if (vVis_ && hVis_)
		{
			g.setColor(classic ? Color.lightGray : G.COLOR_SCROLLBAR);
			g.fillRect(lcx - CXBUTTON_, lcy - CYBUTTON_, CXBUTTON_, CYBUTTON_);
		}
	} // ~drawIt()

	// caret index relative to the start of its line
	protected int getAdjustedCaret()
	{
		return caret_ - saw_[row_];
	}

	protected int getLineLength()
	{
		return sa_[row_].length();
	}

	/**
	 * Clearing both flags makes the next paint keep the scrolled position instead of pulling back
	 * to the caret.
	 */
	public final void adjustmentValueChanged(AdjustmentEvent e)
	{
		boolean isV = e.getSource() == vScroll_;
		if (isV)
			vHandleAdjustment(e);
		else
			hHandleAdjustment(e);
		vScrOk_ = false;
		hScrOk_ = false;
		repaint();
	}

	/**
	 * Dragging divides the pixel value by the line height. With 20 lines and 5 visible, a page
	 * down from row 14 is clamped to 15.
	 */
	private void vHandleAdjustment(AdjustmentEvent e)
	{
		switch (e.getAdjustmentType())
		{
			case AdjustmentEvent.UNIT_INCREMENT :
				if (yStart_ + cnt_ < sa_.length)
					yStart_++;
				break;
			case AdjustmentEvent.UNIT_DECREMENT :
				if (yStart_ > 0)
					yStart_--;
				break;
			case AdjustmentEvent.BLOCK_DECREMENT :
				yStart_ -= cnt_;
				if (yStart_ < 0)
					yStart_ = 0;
				break;
			case AdjustmentEvent.BLOCK_INCREMENT :
				yStart_ += cnt_;
				if (yStart_ + cnt_ > sa_.length)
					yStart_ = sa_.length - cnt_;
				break;
			case AdjustmentEvent.TRACK :
				yStart_ = vScroll_.getValue() / yHeight_;
				break;
			default :
				break;
		}
	}

	private void hHandleAdjustment(AdjustmentEvent e)
	{
		int inc;
		int cxx = getSize().width - 1 - xadjust_ - (vVis_ ? CXBUTTON_ : 0);
		switch (e.getAdjustmentType())
		{
			case AdjustmentEvent.UNIT_INCREMENT :
				GXTextComponent.sb.setLength(0);
				GXTextComponent.sb.append(sa_[hMaxIndex_]);
				// Reversing the widest line lets chopData count how many trailing characters fit.
				// Stepping right stops once that tail is in view.
				String s = new String(GXTextComponent.sb.reverse());
				inc = chopData(fm_, s, cxx) + 1;
				if (xstart_ < xmax_ - inc)
					setXStart(xstart_ + 1);
				break;
			case AdjustmentEvent.UNIT_DECREMENT :
				setXStart(xstart_ - 1);
				if (xstart_ < 0)
					setXStart(0);
				break;
			case AdjustmentEvent.BLOCK_DECREMENT :
				// Walks left, adding character widths until a window is exceeded, and restarts one
				// character after that point, or at 0.
				char[] szText = sa_[hMaxIndex_].toCharArray();
				int w = 0;
				int i;
				for (i = xstart_ - 1; i >= 0; i--)
				{
					w += charWidth(szText[i]);
					if (w > cxx)
					{
						i++;
						break;
					}
				}
				setXStart(Math.max(i, 0));
				break;
			case AdjustmentEvent.BLOCK_INCREMENT :
				// Pages right by the displayed length while the caret line extends a window beyond
				// it. Otherwise it pages by what fits of the widest line, or jumps to its end and
				// puts the caret at that line's start.
				s = sa_[row_];
				int cw = stringWidth(displayed_);
				if (s.length() > xstart_ && (stringWidth(s.substring(xstart_)) - cw) >= cxx)
				{
					setXStart(xstart_ + displayed_.length());
				} else
				{
					s = sa_[hMaxIndex_];
					if (s.length() > xstart_)
					{
						s = s.substring(xstart_);
						String dis = s.substring(0, chopData(fm_, s, cxx));
						cw = stringWidth(dis);
						if ((stringWidth(s) - cw) >= cxx)
						{
							setXStart(xstart_ + chopData(fm_, s, cxx));
							break;
						}
					}
					GXTextComponent.sb.setLength(0);
					GXTextComponent.sb.append(s);
					s = new String(GXTextComponent.sb.reverse());
					inc = chopData(fm_, s, cxx) + 1;
					setXStart(Math.max(0, xmax_ - inc));
					caret_ = saw_[hMaxIndex_];
				}
				break;
			case AdjustmentEvent.TRACK :
				w = 0;
				cw = hScroll_.getValue();
				s = sa_[hMaxIndex_];
				// A thumb at the end jumps to the end position. Otherwise the pixel value becomes
				// a column: with 7-pixel characters and value 20, widths reach 21 at index 2.
				if (hScroll_.getValue() + hBlockCX_ >= hScroll_.getMaximum())
				{
					GXTextComponent.sb.setLength(0);
					GXTextComponent.sb.append(s);
					s = new String(GXTextComponent.sb.reverse());
					inc = chopData(fm_, s, cxx) + 1;
					setXStart(Math.max(0, xmax_ - inc));
				} else
				{
					szText = sa_[hMaxIndex_].toCharArray();
					for (i = 0; i < szText.length; i++)
					{
						w += charWidth(szText[i]);
						if (w > cw)
							break;
					}
					setXStart(Math.max(i, 0));
				}
				break;
			default :
				break;
		}
	}

	/**
	 * The enabled scrollbars are added hidden once the peer exists. drawIt shows them after
	 * setting their values.
	 */
	public void addNotify()
	{
		super.addNotify();
		if (vVis_)
		{
			vScroll_.setVisible(false);
			add(vScroll_);
			vScroll_.setBounds(cx - CXBUTTON_ - 2, 2, CXBUTTON_, cy - 3 - (hVis_ ? CYBUTTON_ : 0));
		}
		if (hVis_)
		{
			hScroll_.setVisible(false);
			add(hScroll_);
			hScroll_.setBounds(2, cy - CYBUTTON_ - 2, cx - 3 - (vVis_ ? CXBUTTON_ : 0), CYBUTTON_);
		}
	}

	public void mouseEntered(MouseEvent e)
	{
		G.event_ = e;
		Object o = e.getSource();
		if (o == vScroll_ || o == hScroll_)
			setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		else
			super.mouseEntered(e);
	}

	/**
	 * Differences only where the current text has '\r' are ignored, so passing back getText output
	 * keeps the wrapping. Any other change makes the next paint rewrap when there is no horizontal
	 * bar.
	 */
	public void setText(String s)
	{
		// unchanged apart from soft line breaks: keep the current wrapping
		int len = text_.length();
		boolean same = true;
		same = len == s.length();
		if (same)
		{
			for (int i = len - 1; i >= 0; i--)
			{
				char c1 = text_.charAt(i);
				char c2 = s.charAt(i);
				if (c1 != c2 && c1 != '\r')
				{
					same = false;
					break;
				}
			}
		}
		if (same)
			return;
		if (!hVis_)
			reformat_ = true;
		super.setText(s);
	}
	/**
	 * Every '\r' becomes a space, undoing the soft breaks that breakLine inserted.
	 */
	public String getText()
	{
		char[] szText = text_.toCharArray();
		for (int i = szText.length - 1; i >= 0; i--)
		{
			if (szText[i] == '\r')
				szText[i] = ' ';
		}
		return new String(szText);
	}
}
