package exc.tea;

import exc.com.GRow;
import exc.com.GUtil;
import exc.com.GVector;
import exc.com.WCDate;
import exc.fe.FeProfile;
import exc.gx.G;
import exc.gx.GPanel;
import exc.gx.GXClipItem;
import exc.gx.GXDateCell;
import exc.gx.GXDraw;
import exc.gx.GXItem;
import exc.pd.TccPerDiem;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Panel;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.datatransfer.Transferable;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

/**
 * Form entry expense spread item
 */
public class TccSpreadItem extends GXItem
{
	private GXDraw drawObj_ = G.getDrawObj();
	private Color[] sprdColors = drawObj_.getSprdColors();

	/** background color */
	private Color cellColor_ = sprdColors[0];
	/** default width of a spread column */
	private static int cxCell_ = 56;
	/** default width of spread row labels */
	private int cxLabel_ = drawObj_.getSprdDefLabCX();
	/** height of the column labels */
	private static final int cyLabel_ = 28;
	/** height of a cell */
	private static final int cyCell_ = 13;
	/** size of the row label image */
	private static final int cyMini_ = 10;
	/** x offset of the row label image */
	private static final int xMini_ = 3;
	/** x offset of the row label */
	private static final int xLabel_ = 14;
	/** space between row totals and cells */
	private static final int cxTotalSpacer_ = 3;
	/** vertical space between cell grid and column totals */
	private static final int cyTotalSpacer_ = 3;
	/** text color of highlighted labels and the cursor cell */
	private Color labelTextColorHi_ = sprdColors[5];
	/** row and column label text color */
	private Color labelTextColor_ = sprdColors[3];
	/** fill color of highlighted labels and the cursor cell */
	private Color labelFillColorHi_ = sprdColors[4];
	/** fill color of row, column and totals labels */
	private Color labelFillColor_ = sprdColors[2];
	/** color of text in cells */
	private Color cellTextColor_ = sprdColors[1];
	/** color of borders */
	private Color borderColor_ = sprdColors[6];

	/** font to render data */
	private static final Font font_ = G.getFont("Helvetica", Font.PLAIN, 11);
	/** font to render bolded data such as the totals labels */
	private static final Font fontbold_ = G.getFont("Helvetica", Font.BOLD, 11);
	/** a fudge to get the vertical scroll bar into the right spot */
	private static int fudge_ = G.isOS(3) ? -1 : 0;
	/** arrow image to indicate you can scroll down */
	private static java.awt.Image imageDownArrow_ = null;
	/** arrow image to indicate you can scroll down when totals appear at 
	 * the bottom of the spread */
	private static java.awt.Image imageDown2Arrow_ = null;
	/** arrow image to indicate you can scroll up */
	private static java.awt.Image imageUpArrow_ = null;
	/** arrow image to indicate you can scroll left */
	private static java.awt.Image imageLeftArrow_ = null;
	/** arrow image to indicate you can scroll right */
	private static java.awt.Image imageRightArrow_ = null;
	/** black path thingy to indicate where a new expense may be added */
	private static java.awt.Image imageCursorB_ = null;
	/** grey path thingy to indicate where a new expense will be added when
	 * the spread loses focus */
	private static java.awt.Image imageCursorInactiveB_ = null;
	/** white path thingy to indicate on which cell the cursor is positioned */
	private static java.awt.Image imageCursorW_ = null;
	/** white path thingy to indicate on which cell the cursor is positioned
	 * when the spread loses focus */
	private static java.awt.Image imageCursorInactiveW_ = null;
	/** saved cursor row 0-n */
	private int saveRow_ = 0;
	/** saved cursor column 0-n */
	private int saveCol_ = 0;
	/** The spreadsheet data. Each item in the vector represents a cell,
	 * and is an instance of TccSpreadCell */
	private GVector grid_ = null;
	/** The row header info. Each item in the vector represents a row,
	 * and is an instance of TccSpreadRow, which has the label and totals */
	private GVector rowLabels_ = null;
	/** a vector of TccCLabel representing the columns of the expense
	 * spread */
	private GVector colLabels_ = null;
	/** Current spread total if showing */
	private double spreadTotal_ = 0;
	/** Current row the cursor is on */
	private int cursorRow_ = 0;
	/** Current column the cursor is on */
	private int cursorCol_ = 0;
	/** former cursor row */
	private int oldRow_ = -1;
	/** former cursor col */
	private int oldCol_ = -1;
	/** # of columns in the spread */
	private int cols_ = 0;
	/** # of rows in the spread */
	private int rows_ = 0;
	/** The first row displayed in the spread */
	private int viewStartRow_ = 0;
	/** The first column displayed in the spread */
	private int viewStartCol_ = 0;
	/** A Graphics object */
	private Graphics g = null;

	/** # of rows in the spread */
	private int viewRows_ = 0;
	/** # of rows that can be viewed on screen (not counting the totals row) */
	private int displayRows_ = 0;
	/** # of columns that can be viewed on screen */
	private int viewCols_ = 0;
	/** The form entry expense item */
	private TccExpense child_ = null;
	/** false = skip passing the cell data to the child on the next cursor move */
	private boolean fSetCellData_ = true;
	/** A container for the cell if one was selected for a drag drop */
	private TccSpreadCell dropCell_ = null;
	/** msg to send when a drop occurs on a spreadsheet cell */
	private int dropMsg_ = -1;
	/** cursor type */
	private int curCursorType_ = 0;
	/** The expense table */
	private GRow theExp_ = null;
	/** This will be used to set the cursor when an item is dragged 
	 * over the spread canvas */
	private Panel panCanvas_ = null;
	/** mmm date related strings */
	private String[] months_ = null;
	private String[] dayName_ = null;
	/** true = user is locked into a set of columns */
	protected boolean fLocked_ = false;
	/** true = remove empty rows/cols after a cell delete */
	private boolean delRow_ = false;
	/** itemShow is on if true */
	private static boolean fItemShow_ = false;
	/** The text for the row/column totals */
	private static String totText_ = G.gs("TT0");

	private TccSpFilter filter_ = null;
	private boolean autos_ = true;
	private int dec_;

	protected TccSpreadRow spreadRow_ = null;
	protected String spreadCode_ = "";
	protected TeaExpBase expBase_ = null;
	protected boolean noDragDrop_ = false;
	protected boolean[] ccpd_;

	protected static final int CUT = 0;
	protected static final int COPY = 1;
	protected static final int PASTE = 2;
	protected static final int DELETE = 3;
	protected static final int DRAGDROP = 4;
	private GRow theExpRow = null;
	private int widthFudge_= 13;

	/**
	 * Constructor
	 */
	public TccSpreadItem(TccSpFilter filter)
	{
		super(8);
		setResize(3);

		colLabels_ = new GVector();
		grid_ = new GVector();
		rowLabels_ = new GVector();

		// get expense table
		theExp_ = G.data.getRow("EXP");

		// The month and day name arrays are fetched only when they are not already set.
		if (months_ == null)
		{
			months_ = (String[])G.getMonths();
			dayName_ = (String[])G.getDays();
		}

		fItemShow_ = G.vars.getText("POP_ITEMSHOW").equals("Y");

		String s = G.vars.getText("SPR_TOTAL");
		if (s.length() > 0) totText_ = s;

		s = G.vars.getText("SPR_LABLEN");
		if (s.length() > 0)
		{
			// SPR_LABLEN holds "width~flag". A flag that starts with N stops row labels from
			// widening to fit their text.
			String a[] = GUtil.getTokens(s, '~');
			cxLabel_ = (int)GUtil.str2num(a[0]);
			if (a.length > 1) autos_ = a[1].charAt(0) != 'N';
		}

		filter_ = filter;
		dec_ = G.exr.getPCurrency().getDecimal();
		cxCell_= 56;

	}

	/**
	 * Reads in the preset list of expenses from the EXP_FIX pref, the
	 * profile options or the EXP_START pref. If no preset is loaded, empty
	 * rows and columns are removed after a cell delete.
	 */
	public void loadPreSet()
	{
		// must be none in the spread else don't do this
		if (getEmptyRow() > 0) 
			return;
		// EXP_FIX comes first, then the profile options, then EXP_START. The first source that is
		// not empty ends the search.
		boolean found = loadExpList(G.vars.getText("EXP_FIX"));
		if (!found)
		{
			GRow pro = FeProfile.getPart(G.data.getRow("PROFILE"), 2).getRow("OPTIONS").getRow(2);
			int i, n = pro.count();
			for (i = 0; i < n; i++)
			{
				TccExp e = TccBase.exp.get(pro.getText(i));
				if (e != null) addExpRow(e);
			}
			// found is true when the profile has any options, even if none of them match a known
			// expense.
			found = n > 0;
			if (!found) found = loadExpList(G.vars.getText("EXP_START"));
		}

		// no position
		cursorCol_ = cursorRow_ = -1;
		if (!found) delRow_ = true;
	}

	private boolean loadExpList(String s)
	{
		boolean found = s.length() > 0;
		if (found)
		{
			String a[] = GUtil.getTokens(s, '~');
			for (int i = 0; i < a.length; i++)
			{
				TccExp e = TccBase.exp.get(a[i]);
				if (e != null) addExpRow(e);
			}
			// Column 0 is chosen, but the row stays unset.
			if (a.length > 0) cursorCol_ = 0;
		}
		return found;
	}

	/**
	 * Loads in the expense cell data, one cell at a time. Creates a
	 * collection of columns and a collection of rows by iterating
	 * through the expenses table.
	 */
	public void loadCells()
	{
		int max = theExp_.count();
		GRow ge = null;
		for (int i = 0; i < max; i++)
		{
			// load an expense
			GRow ex = theExp_.getRow(i);
			// does it pass the filter settings?
			if (filter_.loadFilter(ex))
			{
				if (fItemShow_)
				{
					// With item show on, a card expense that has item rows in field 46 is shown as
					// those items instead, each stamped with the card key in field 81; the parent
					// itself is skipped.
					String card = ex.getText(15);
					if (card.length() > 0)
					{
						GRow ci = ex.getRow(46);
						int cn = ci.count();
						if (cn > 0)
						{
							for (int ii = 0; ii < cn; ii++)
							{
								ge = ci.getRow(ii);
								ge.setText(81, card);
								addExpense(ge, true, false);
							}
							continue;
						}
					}
				}
				ge = ex;
				addExpense(ge, true, false);
			}
		}
		// Only the last loaded expense is stacked on the child.
		if ((ge != null) && (child_ != null)) 
			child_.stackExpense(ge);
	}

	public boolean saveOnDone() {return false;}

	public void setChild(TccExpense child){child_ = child;}

	/** Saves the cursor position */	
	public void saveRowColPosition()
	{
		saveRow_ = cursorRow_;
		saveCol_ = cursorCol_;
	}

	/** Restores the saved cursor position and repaints */	
	public void restoreRowColPosition()
	{		
		cursorRow_ = saveRow_;
		cursorCol_ = saveCol_;
		repaint();
	}

	/** Returns the number of rows */
	public int getEmptyRow() {return rows_;}
	/** Returns the number of columns */
	public int getEmptyCol() {return cols_;}

	/** Get's the location of the List selector rectangle (for expenses)
	*/		
	public Rectangle getListRect()
	{
		int yy = y + cyLabel_;
		int xx = x + cxLabel_;
		int w = 2 * cxLabel_;
		int h = cyCell_ + 2;
		return new Rectangle(xx, yy, w, h);
	}

	public boolean handleKeyEvent(KeyEvent evt)
	{
		boolean result = true;

		int key = 0;

		switch(evt.getID())
		{
			case KeyEvent.KEY_TYPED:
				if(evt.isControlDown()) // Check for control key being held down
				{
					key = evt.getKeyChar();

					// With Ctrl held, the typed character is the ASCII control code: 3 for C, 24
					// for X and 22 for V.
					switch((byte)key)
					{
						case 0x03: // Ctrl-c
							clipCopy(cursorRow_, cursorCol_);
							break;
						case 24: // Ctrl-x
							clipCut(cursorRow_, cursorCol_);
							break;
						case 22: // Ctrl-v
							clipPaste();
							break;
						default:
							break;
					}
					return true;
				}
				// other typed keys fall through to the key code check
			case KeyEvent.KEY_PRESSED:
				// A KEY_TYPED event that falls through here carries VK_UNDEFINED as its key code,
				// so it reaches the default case and returns false.
				key = evt.getKeyCode();
				switch(key)
				{
					case KeyEvent.VK_UP:
						lineUp(false);
						break;
					case KeyEvent.VK_DOWN:
						lineDown(false);
						break;
					case KeyEvent.VK_LEFT:
						lineLeft(false);
						break;
					case KeyEvent.VK_RIGHT:
						lineRight(false);
						break;
					case KeyEvent.VK_PAGE_UP:
						viewStartRow_ = Math.max(0, viewStartRow_ - displayRows_);
						cursorRow_ = viewStartRow_;
						MoveInputField(true);
						repaint();
						break;
					case KeyEvent.VK_PAGE_DOWN:
						// Page down stops so that the last page is full, and never goes below 0.
						viewStartRow_ = Math.max(0, Math.min(rows_ - displayRows_, viewStartRow_ + displayRows_));
						cursorRow_ = viewStartRow_;
						MoveInputField(true);
						repaint();
						break;
					case KeyEvent.VK_HOME:
						cursorRow_ = cursorCol_ = viewStartCol_ = viewStartRow_ = 0;
						MoveInputField(true);
						repaint();
						break;
					case KeyEvent.VK_END:
						cursorRow_ = rows_ - 1;
						cursorCol_ = cols_ - 1;
						// End scrolls so that the last row and column are the last ones visible.
						viewStartCol_ = Math.max(0,cols_ - viewCols_);
						viewStartRow_ = Math.max(0,rows_ - displayRows_);
						MoveInputField(true);
						repaint();
						break;
					case KeyEvent.VK_DELETE:
						clipCut(cursorRow_, cursorCol_);
						break;
					default:
						result = false;
						break;
					}
				break;
			default:
				break;
		}

		return result;
	}

	/**
	 * The search stops early at the first larger id, so colLabels_ must be sorted by ascending
	 * date id. Returns -1 when the id is not found.
	 */
	public int colFindID(double id)
	{
		int max = colLabels_.size();
		int result = -1;
		for(int i = 0; i < max; i++)
		{
			TccCLabel findCol = (TccCLabel)colLabels_.elementAt(i);
			if(findCol.id_ == id)
			{
				result = i;
				break;
			}
			else if (findCol.id_ > id)
			{
				break;
			}
		}
		return result;
	}

	public double getColID(int i)
	{
		double id = -1;
		int max = colLabels_.size();
		if( (i >= 0) && (i < max) )
		{
			TccCLabel findCol = (TccCLabel)colLabels_.elementAt(i);
			id = findCol.id_;
		}
		return id;
	}

	public int rowFindID(String id)
	{
		int max = rowLabels_.size();
		int result = -1;
		for(int i = 0; i < max; i++)
		{
			TccSpreadRow findRow = (TccSpreadRow)rowLabels_.elementAt(i);
			if(findRow.code_.equals(id))
			{
				result = i;
				break;
			}
		}
		return result;
	}

	private final void lineRight(boolean forceScroll)
	{
		// moves the cursor right a single cell. If the cursor is at the last
		// column an error sound will play. If the new cursor position is out of
		// view or forceScroll is true, the view scrolls and repaints; otherwise
		// only the cursor moves.
		if(cursorCol_ >= (cols_ - 1))
		{
			GUtil.beep();
			return;
		}
		cursorCol_++;
		// This is the first column that keeps the cursor on the right edge of the view.
		int temp = cursorCol_ - viewCols_ + 1;
		if((viewStartCol_ < temp) || forceScroll)
		{
			viewStartCol_ = temp;
			repaint();
		}
		else
		{
			MoveInputField(true);
			repaint();
		}
	}

	private final void lineLeft(boolean forceScroll)
	{
		// moves the cursor left a single cell. If the cursor is at the first
		// column an error sound will play. If the new cursor position is out of
		// view or forceScroll is true, the view scrolls and repaints; otherwise
		// only the cursor moves.
		if(cursorCol_ <= 0)
		{
			GUtil.beep();
			return;
		}
		cursorCol_--;
		if((cursorCol_ < viewStartCol_) || forceScroll)
		{
			viewStartCol_ = cursorCol_;
			repaint();
		}
		else
		{
			MoveInputField(false);
			repaint();
		}
		
	}

	protected void setCursor(int row, int col)
	{
		// Setting the same cell again clears the old position so that MoveInputField repaints it
		// and sends it to the child again.
		if ((oldRow_ == row) && (oldCol_ == col))
			oldCol_ = oldRow_ = -1;
		cursorRow_ = row;
		cursorCol_ = col;
		MoveInputField(false);
		repaint();
	}

	/** Scrolls so the cursor cell is visible. If the view changes, repaints */
	public void forceCellVisible()
	{
		// Scrolls as little as needed: the view start is kept unless the cursor is above or below
		// it.
		int vr = Math.max(Math.min(viewStartRow_, cursorRow_), 
						  cursorRow_ - displayRows_ + 1);
		int vc = Math.max(Math.min(viewStartCol_, cursorCol_), 
						  cursorCol_ - viewCols_ + 1);
		if (vr != viewStartRow_ || vc != viewStartCol_)
		{
			viewStartRow_ = vr;
			viewStartCol_ = vc;
			repaint();
		}
	}

	private final void lineUp(boolean forceScroll)
	{
		// Moving up stops at row -1, the column label band; lineDown stops at the last row.
		if(cursorRow_ == -1) { GUtil.beep(); }
		else
		{
			cursorRow_--;
			// The view never scrolls above row 0, even when the cursor is at -1.
			if((cursorRow_ < viewStartRow_) || forceScroll) { viewStartRow_ = Math.max(0, cursorRow_); repaint(); }
			else
			{
				MoveInputField(true);
			}
		}
	}

	private final void lineDown(boolean forceScroll)
	{
		if(cursorRow_ >= (rows_ - 1))
		{
			GUtil.beep();
			return;
		}
		cursorRow_++;

		int temp = cursorRow_ - displayRows_ + 1;
		if((viewStartRow_ < temp) || forceScroll)
		{
			viewStartRow_ = Math.max(0, temp);
			repaint();
		}
		else
		{
			MoveInputField(true);
		}
	}

	/**
	 * Obtains the graphics context of the panel if none is held. It is
	 * reset when the bounds change.
	 */
	private final void getG()
	{
		if(g == null)
		{
			g = getGraphicsSpace();
		}
	}

	/**
	 * Erases the old cursor cell and draws the cursor at the given cell.
	 */
	private void moveCellCursor(int tempRow, int tempCol, boolean paintImmediately)
	{	
		if (isValidCell(oldRow_, oldCol_))
		{
			getG();
			g.setFont(font_);
			FontMetrics fm = g.getFontMetrics();
			// erase the old cursor cell
			g.setColor(cellTextColor_);
			FillCell(g, oldRow_, oldCol_);
			String s = getCellData(oldRow_, oldCol_);
			if (s != null) DrawCell(g, fm, oldRow_, oldCol_, s);

			if (paintImmediately)
				panCanvas_.repaint(getCellX(oldCol_), getCellY(oldRow_), cxCell_, cyCell_);
		}

		drawCellCursor(tempRow, tempCol, true);
	}

	public void positionCol(double dt)
	{
		int tempCol = colFindID(dt);
		if (tempCol == cursorCol_) return;
		if(tempCol == -1) 
		{
			cursorCol_ = -1;
			repaint();
		}
		else
		{
			moveCellCursor(tempCol, cursorCol_, false);
			cursorCol_ = tempCol;
			repaint();
		}
	}

	public void positionRow(String rowid, boolean curday)
	{
		int tempRow = curday ? findEmptyRow(rowid, cursorCol_) : findExpCode(rowid);
		if (tempRow == cursorRow_) return;
		if (tempRow == -1)
		{
			cursorRow_ = -1;
			repaint();
		}
		else if(tempRow != cursorRow_)
		{
			moveCellCursor(tempRow, cursorCol_, false);
			cursorRow_ = tempRow;
			repaint();
		}
	}

	public void hiliteRow(int index)
	{
		if (index < viewStartRow_ ||
			index >= viewStartRow_ + displayRows_) return;
		cursorRow_ = index;
		repaint();
	}

	public void hiliteCol(int index)
	{
		if (index < viewStartCol_ ||
			index >= viewStartCol_ + viewCols_) return;
		cursorCol_ = index;
		repaint();
	}

	/** Paints the old and new cursor positions and passes the cell
	 * to the child; repaints if refresh is true
 	 */
	void MoveInputField(boolean refresh)
	{
		getG();

		g.setFont(font_);

		// The old row label is redrawn only when the row changed.
		if(oldRow_ != -1 && oldRow_ != cursorRow_)
		{
			FillCell(g, oldRow_, oldCol_);
			g.setColor(cellTextColor_);
			DrawCell(g, g.getFontMetrics(), oldRow_, oldCol_, null);

			if (oldRow_ != cursorRow_)
				DrawRowLabel(g, oldRow_,
					false, true, true, false);
		}

		drawCellCursor(cursorRow_, cursorCol_, false);

		if (oldCol_ != cursorCol_ || oldRow_ == -1)
			DrawCLabel(g, cursorCol_,
				true, true, true, false);

		setChildData();
		if (refresh)
			repaint();
	}

	protected final TccSpreadRow getRowInfo(int row, int col)
	{
		try
		{
			TccSpreadRow spreadRow = (TccSpreadRow)rowLabels_.elementAt(row);
			spreadCode_ = spreadRow != null ? spreadRow.code_ : "";
			// When the row has no object, a plain TeaExpBase supplies the cut, copy and paste
			// flags.
			expBase_ = spreadRow != null ? spreadRow.object_ : 
				(TeaExpBase)TccBase.loadObject("exc.tea.TeaExpBase");
			ccpd_ = expBase_.onCutCopyPaste(getCellRow(row, col));
			theExpRow = expBase_.getExpRow();
			// A non-empty field 115 sends the flags through the advance rules.
			if (theExpRow != null && !theExpRow.getText(115).equals(""))
			{
				ccpd_ = TccBase.adv.getCCPD(ccpd_);
			}
			// The DRAGDROP flag decides whether this cell may be dragged.
			noDragDrop_ = !ccpd_[DRAGDROP];
			return spreadRow;
		}
		catch(Exception e)
		{
			// Any failure, such as a row out of range, returns null and leaves the fields as they
			// were.
			return null;
		}
	}

	private final void setChildData()
	{
		if (oldRow_ != cursorRow_ ||
			oldCol_ != cursorCol_)
		{
			oldRow_ = cursorRow_;
			oldCol_ = cursorCol_;
	
			if (fSetCellData_ && isValidCell(cursorRow_, cursorCol_))
			{
				TccSpreadRow s = (TccSpreadRow)rowLabels_.elementAt(cursorRow_);
				child_.setCellData(getCellRow(cursorRow_, cursorCol_), s.code_,
					s.text_, ((TccCLabel)colLabels_.elementAt(cursorCol_)).id_,
					false, true);
			}
		}
		// The skip only ever applies to one call; after that the flag is set back to true.
		fSetCellData_ = true;
	}

	protected void positionData(GRow d, boolean setData)
	{
		fSetCellData_ = true;
		oldRow_ = -1;
		positionData(d);
	}

	protected void positionData(GRow d)
	{
		int cols = cols_;
		int rows = rows_;
		int y, x;

		for (y = 0; y < rows; y++)
		{
			for (x = 0; x < cols; x++)
			{
				TccSpreadCell sp = getCell(y, x);
				if (sp != null && sp.data_ == d)
				{
					cursorRow_ = y;
					cursorCol_ = x;
					forceCellVisible();
					setChildData();
					break;
				}
			}
		}
	}

	private final boolean isValidCell(int row, int col)
	{
		return row >= 0 && row < rows_ && col >= 0 && col < cols_;
	}

	public final GRow getCellRow(int row, int col)
	{
		try
		{
			return getCell(row, col).data_;
		}
		catch (Exception e)
		{
			return null;
		}
	}

	protected GRow getCellData()
	{
		return getCellRow(cursorRow_, cursorCol_);
	}

	private final String getCellData(int row, int col)
	{
		try
		{
			return getCell(row, col).getText();
		}
		catch (Exception e)
		{
			return null;
		}
	}

	private final TccSpreadCell getCell(int row, int col)
	{
		try
		{
			if (row > rows_ - 1 || row < 0 || col > cols_ - 1 || col < 0)
				return null;
			return (TccSpreadCell)grid_.elementAt(getCellIndex(row, col));
		}
		catch (Exception e)
		{
			return null;
		}
	}

	private final int getCellIndex(int row, int col)
	{
		// The grid is one flat row-major vector of rows_ * cols_ entries, so index = row * cols_ +
		// col; with 3 columns, row 2 col 1 is element 7. Every insert or delete of a row or column
		// must keep that size and order.
		return row * cols_ + col;
	}

	private final int getCellX(int col)
	{
		return x + cxLabel_ + (col - viewStartCol_) * cxCell_;
	}

	private final int getCellY(int row)
	{
		return y + cyLabel_ + (row - viewStartRow_) * cyCell_;
	}

	final void FillCell(Graphics g, int row, int col)
	{
		// fill the cell
		g.setColor((row == cursorRow_ && col == cursorCol_) ?
			labelFillColorHi_ : cellColor_);
		if (G.isUI(G.UI_CLASSIC))
			g.fillRect(getCellX(col) + 1, getCellY(row) + 1, cxCell_ - 1, cyCell_ - 1);
		else
			g.fillRect(getCellX(col) + 1, getCellY(row) + 1, cxCell_ - 2, cyCell_ - 2);
	}

	final void drawCellCursor(int newRow, int newCol, boolean refresh)
	{
		// Row -1 is allowed: it marks the cursor on the label band and chooses the white cursor
		// image.
		if (newRow <= -2 || newCol <= -1) return;

		getG();

		// get the new x,y
		int newColX = x + cxLabel_ + (newCol - viewStartCol_) * cxCell_;
		int newRowY = y + cyLabel_ + (newRow - viewStartRow_) * cyCell_;

		Image iCursorActive = gotFocus_ ? 
			(newRow != -1) ? imageCursorB_ : imageCursorW_ : 
			(newRow != -1) ? imageCursorInactiveB_ : imageCursorInactiveW_ ;

		// fill the cell
		FillCell(g, newRow, newCol);

		// draw the text
		g.setColor(labelTextColorHi_);
		FontMetrics fm = g.getFontMetrics();
		String s = getCellData(newRow, newCol);
		if (s != null) DrawCell(g, fm, newRow, newCol, s);

		if (refresh && thePan_ != null)
			thePan_.repaint(getCellX(newCol), getCellY(newRow),
							cxCell_, cyCell_);

		// The old cell is only redrawn here when it differs from the new one in both row and
		// column.
		if (isValidCell(oldRow_, oldCol_) && (oldRow_ != newRow && oldCol_ != newCol))
		{
			// erase the old cursor cell
			g.setColor(cellTextColor_);
			FillCell(g, oldRow_, oldCol_);
			if (refresh && thePan_ != null)
				thePan_.repaint(getCellX(oldCol_), 
					getCellY(oldRow_), cxCell_, cyCell_);
			String s2 = getCellData(oldRow_, oldCol_);
			if (s2 != null) DrawCell(g, fm, oldRow_, oldCol_, s2);
			if (refresh && thePan_ != null)
				thePan_.repaint(getCellX(oldCol_), getCellY(oldRow_),
					cxCell_, cyCell_);
		}
	}

	public void setVisibleTr(boolean visible) {}

	public final boolean handleMouseEvent(Object object, MouseEvent event)
	{
		boolean result = true;
		int eventID = event.getID();
		
		// Check if enabled and onscreen
		if(enable_ && visible_)
		{
			switch(eventID) 
			{
				case MouseEvent.MOUSE_RELEASED:
					if(event.getSource() != panCanvas_) { result = false; }
					else
					{
						Spread_MouseUp(event);
						dropCell_ = null;
					}
					break;

				case MouseEvent.MOUSE_PRESSED:
					if(event.getSource() != panCanvas_) { result = false; }
					else
					{
						if(!contains(event.getX(), event.getY())) {result = false;}

						if(!G.isProtected())
						{
							// Check if we're over a cell only, and get the cell data
							dropCell_ = getCellFromXY(event.getX() - x, 
										event.getY() - y, true);
						}
						getRowInfo(getRowFromYLog(event.getY()-y),
							getColFromXLog(event.getX()-x));

						if(!gotFocus_)
						{
							if(thePan_.getFocusItem() == this)
								thePan_.setCursorIndex(null);
							return false;
						}
					}
					break;
				default:
					break;
			}
		}
		else
		{
			result = false;
		}		
		if(!result) { setFocus(false); }
		
		return result;
	}
	
	private final TccSpreadCell getCellFromXY(int x, int y, boolean fCheckCard)
	{
		// Figure out what cell on the spread canvas the mouse is over
		int row = getRowFromYLog(y);
		int col = getColFromXLog(x);
		
		if(row == -1 || col == -1)
			return null;
			
		// Check if it is a card or normal cell
		GRow expense = getCellRow(row, col);
		
		if(expense == null) { return null; }

		if (fCheckCard)
		{
			// Check if it's a card
			if(child_.isCard(expense)) { return null; }
		}

		// Return cell
		return getCell(row, col);
	}

	public final boolean handleMouseDragged(MouseEvent event)
	{
		if(TccBase.gotAdvMon && dropCell_ != null)
		{
			GRow row = dropCell_.data_;
			boolean noDrag = false;
			// An expense with no sub rows in field 46 is checked as an advance; otherwise its pay
			// code is checked.
			if(row.getRow(46).count() == 0)
				noDrag = TccBase.adv.isAdv(row);
			else
				noDrag = TccBase.adv.isAdvPayCode(row);
			if(noDrag)
			{
				noDragDrop_ = true;
			}
		}

		// The hand cursor is set only once per drag, tracked by curCursorType_.
		if(dropCell_ != null && dropMsg_ != -1 && curCursorType_ != Cursor.HAND_CURSOR
			&& !G.isProtected() && !noDragDrop_)
		{
			panCanvas_.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
			curCursorType_ = Cursor.HAND_CURSOR;
		}
		return false;
	}

	protected final void setDrop(int id) {dropMsg_ = id;}
	
	private final void Spread_MouseUp(MouseEvent event)
	{	
		int ex = event.getX();
		int ey = event.getY();
		int pt2x = ex - x;
		int pt2y = ey - y;
		int max, rx, ry;

		GXItem gpan = getGPanel();

		if(dropCell_ != null)
		{		
			// Check where they dropped it, if it was on top of a cell
			int row = 0, col = 0;
			row = getRowFromYLog(pt2y);
			col = getColFromXLog(pt2x);						
			
			// Make sure they dropped it on the spread, and that
			//  they didn't drop it on it's own
			if(row == -1 || col == -1)  {}
			else if(getCell(row, col) == dropCell_) {}
			else if(dropMsg_ == -1) {}
			else
			{
				// Do the drag/drop
				GVector info = new GVector(2);
				info.addElement(new Point(col, row));
				info.addElement(dropCell_.data_);
				gpan.onChange(dropMsg_, "", "", info);
			}

			curCursorType_ = Cursor.DEFAULT_CURSOR;
			panCanvas_.setCursor(Cursor.getPredefinedCursor(curCursorType_));
		}

		// Check where they clicked the mouse (rx = row, ry = column)
		rx = getRowFromY(pt2y);
		ry = getColFromX(pt2x);
		
		max = Math.min(viewCols_, colLabels_.size());

		if (ry == -1 && rx == -1)
		{
			// A click in the top-left corner above half the label height scrolls up; below it
			// scrolls left.
			if (pt2y > 14)
			{
				cursorRow_ = viewStartRow_;
				lineUp(true);
			}
			else
			{
				cursorCol_ = viewStartCol_;
				lineLeft(true);
			}
			return;
		}
		else if(ry == -1)
		{
			// rx equal to displayRows_ is the totals row. The left 30% of its label sends message
			// 51001; the rest scrolls down one row.
			if(rx == displayRows_)
			{
				// the totals row
				cursorRow_ = Math.max(0, Math.min(rows_,
						viewStartRow_ + displayRows_));
				// The cut is 30% of cxLabel_; with a 100 pixel label, clicks below x 30 send
				// 51001.
				if(pt2x < (double)cxLabel_ * .3)
				{
					gpan.onChange(51001, "", "", null);
				}
				else
				{
					cursorRow_--;
					lineDown(true);
				}
				return;
			}
			else if(rx >= viewRows_)
			{
				gpan.onChange(51001, "", "", null);
				return;
			}
		}
		
		if(rx == -1)
		{
			// A click past the visible columns, in the column label band, scrolls right or sends
			// 51000 by where it falls. 51000 is not sent while the spread is locked.
			if(ry >= viewCols_)
			{
				cursorCol_ = viewStartCol_ + viewCols_ - 1;
				if(pt2x < x + cxLabel_ + viewCols_ * cxCell_ 
					+ cxCell_ * .3)
				{
					// totals for the column clicked
					if (!fLocked_) gpan.onChange(51000, "", "", null);
				}
				else
				{
					lineRight(true);
				}
			return;
			}
			else if(ry >= max)
			{
				if (!fLocked_) gpan.onChange(51000, "", "", null);
				return;
			}
			else if(TccPerDiem.on_)
			{
				// select the clicked date
				if(cursorRow_ != -1)
					FillCell(g, cursorRow_, cursorCol_);
				cursorRow_ = (rx >= 0 ? viewStartRow_ + rx : rx);
				cursorCol_ = (ry >= 0 ? viewStartCol_ + ry : 
					cursorCol_);
				oldRow_ = oldCol_ = -1;
				MoveInputField(true);
				gpan.onChange(51000,
					GUtil.format(ry + viewStartCol_,0), "",
						null);
				return;
			}
		}
	
		if(ry < max)
		{
			if(rx < viewRows_)
			{
				if(cursorRow_ != -1)
					FillCell(g, cursorRow_, cursorCol_);
				cursorRow_ = (rx >= 0 ? viewStartRow_ + rx : rx);
				cursorCol_ = (ry >= 0 ? viewStartCol_ + ry : 
					cursorCol_);
			}
			else if(!TccPerDiem.on_)
			{
				// the totals row
				gpan.onChange(51001, "", "", null);
			}
		}
		else
		{
			if(!TccPerDiem.on_ && !fLocked_) gpan.onChange(51000, "", "", null);
		}
		oldRow_ = oldCol_ = -1;
		MoveInputField(true);
	}

	public final GXDateCell getHighDate()
	{
		int cols = cols_;
		if (cols == 0) return null;
		TccCLabel l = (TccCLabel)colLabels_.elementAt(cols - 1);
		return new GXDateCell(l.id_);
	}

	protected final int getColFromXLog(int xx)
	{
		int ii = getColFromX(xx);
		if(ii != -1) {ii = ii + viewStartCol_;}
		return ii;
	}

	protected final int getRowFromYLog(int yy)
	{
		int ii = getRowFromY(yy);
		if(ii != -1) {ii = ii + viewStartRow_;}
		return ii;	
	}

	private final int getRowFromY(int yy)
	{
		yy -= cyLabel_;
		if(yy < 0) { return -1; }

		return yy / cyCell_;
	}

	private final int getColFromX(int xx)
	{
		xx -= cxLabel_;
		if(xx < 0) { return -1; }

		return xx / cxCell_;
	}

	private final int DrawCell(Graphics g, FontMetrics fm, int row, int col, String s)
	{
		int rtn = -1;

		if (col < 0 || col >= cols_ || row < 0 || row >= rows_) 
			return rtn;
		
		if (grid_ == null)
			return rtn;

		int index = row * cols_ + col;

		int xx = x + cxLabel_ + (col - viewStartCol_) * cxCell_;
		int yy = y + cyLabel_ + (row - viewStartRow_) * cyCell_;

		int margin = 2;

		// Find and display text
		TccSpreadCell s1 = (TccSpreadCell)grid_.elementAt(index);
		if (s1 != null)
		{
			int w;

			if(s == null) {s = s1.getText();}
			int l = s.length() - margin;

			// Chop characters off the end until the string fits the cell
			while(true)
			{
				w = fm.stringWidth(s);

				if(w <= cxCell_ - margin)
				{
					// The text is right-aligned: its right edge sits at xx + cxCell_ - 2.
					g.drawString(s,(3 + (cxCell_ - 5) - fm.stringWidth(s)) + xx,
						(yy + 6 + (fm.getAscent() / 2)));
					break;
				}
				else if (rtn == -1)
				{
					// width the full text needs
					rtn = w + margin + 2;
				}

				// Chop off a single character from the end of the string
				s = s.substring(0, l--);
			}
		}
		return rtn;
	}

	private final void clearCells(Graphics g)
	{
		g.setColor(cellColor_);
		// The clear covers the visible cells, the totals column and row, and both spacers.
		g.fillRect(x + cxLabel_, y + cyLabel_, cxCell_ * (1 + viewCols_) +
			cxTotalSpacer_, cyCell_ * (viewRows_ + 1) + cyTotalSpacer_);
	}

	private final void DrawTextInBox(Graphics g, int x, int y, int w, int h, String s,
		Color c)
	{
		G.DrawTextInBox(g, x, y, w, h, s,
			c, 4, true);
	}

	private final void drawRowTotal(Graphics g, int row, double total)
	{
		if (total == 0) return;
		int xx = x + cxLabel_ + viewCols_ * cxCell_ + cxTotalSpacer_;
		int yy = y + cyLabel_ + (row - viewStartRow_) * cyCell_;
		g.setColor(cellColor_);
		g.fillRect(xx + 2, yy + 2, cxCell_ - 3, cyCell_ - 3);
		G.DrawTextInBox(g, xx , yy, cxCell_, cyCell_,
			GUtil.format(total, dec_), labelTextColor_, 3, true);
	}

	private final void drawColTotal(Graphics g, int col, double total)
	{
		int xx = x + cxLabel_ + (col - viewStartCol_) * cxCell_;
		int yy = y + cyLabel_ + displayRows_ * cyCell_ + cyTotalSpacer_;
		g.setColor(cellColor_);
		g.fillRect(xx + 2, yy + 2, cxCell_ - 3, cyCell_ - 3);
		if (total != 0) 
		{
			G.DrawTextInBox(g, xx , yy, cxCell_, cyCell_,
				GUtil.format(total, dec_), labelTextColor_, 3, true);
		}
	}

	private final void drawSpreadTotal(Graphics g, int row)
	{
		if (spreadTotal_ == 0) return;
		int xx = x + cxLabel_ + viewCols_ * cxCell_ + cxTotalSpacer_;
		int yy = y + cyLabel_ + row * cyCell_ + cyTotalSpacer_;
		g.setColor(cellColor_);
		g.fillRect(xx + 2, yy + 2, cxCell_ - 3, cyCell_ - 3);
		G.DrawTextInBox(g, xx , yy, cxCell_, cyCell_,
			GUtil.format(spreadTotal_, dec_), labelTextColor_, 3, true);
	}

	private final void DrawRowLabel(Graphics g, int row, boolean fCursor, 
		boolean fBox, boolean paint, boolean repaint)
	{
		if (row < viewStartRow_ || row >= viewStartRow_ + displayRows_)
			return;

		TccSpreadRow s = null;
		if (row < rowLabels_.size())
			s = (TccSpreadRow)rowLabels_.elementAt(row);

		int xx = x;
		int yy = y + cyLabel_ + (row - viewStartRow_) * cyCell_;
		int w = cxLabel_;
		int h = cyCell_;

		if (repaint)
			thePan_.repaint(xx, yy, w, h);

		boolean f = fCursor & fBox;

		if (paint)
		{
			if (G.isUI(G.UI_CLASSIC))
				G.Draw3DBox(g, xx, yy, w, h, 
					(f ? labelFillColorHi_ : labelFillColor_), 1, !f);
			else
			{
				g.setColor((f ? labelFillColorHi_ : labelFillColor_));
				g.fillRect(xx + 1, yy + 1, w - 2, h - 2);
				g.setColor(borderColor_);
				g.drawRect(xx, yy, w, h);
			}
		}

		if (s != null)
		{
			G.DrawTextInBox(g, xx + xLabel_, yy, w - xLabel_, 
				h, s.text_, (f ? labelTextColorHi_ : labelTextColor_), 
				2, fBox);
			g.drawImage(s.image_, x + xMini_, yy + 1, cyMini_, cyMini_, 
				panCanvas_);
		}
	}

	private final void DrawCLabel(Graphics g, int col, boolean fCursor, 
		boolean fBackground, boolean paint, boolean repaint)
	{
		// This allows col to equal viewStartCol_ + viewCols_, one past the last visible column.
		if (col < viewStartCol_ || col > viewStartCol_ + viewCols_)
			return;

		TccCLabel l = null;
		int xx = this.x + cxLabel_ + (col - viewStartCol_) * cxCell_;
		int y = this.y;
		int w = cxCell_;
		int h = cyLabel_;

		if (repaint)
			thePan_.repaint(xx, y, w, h);

		boolean f = fCursor & fBackground;

		if (G.isUI(G.UI_CLASSIC))
			G.Draw3DBox(g, xx, y, w, h, 
				(f ? labelFillColorHi_ : labelFillColor_), 1, !f);
		else
		{
			g.setColor((f ? labelFillColorHi_ : labelFillColor_));
			g.fillRect(xx + 1, y + 1, w - 2, h - 2);
			g.setColor(borderColor_);
			g.drawRect(xx, y, w, h);
		}

		if (grid_ == null)
			return;

		if (col >= colLabels_.size())
			return;

		l = (TccCLabel)colLabels_.elementAt(col);

		if (l != null)
			G.DrawTextInBox(g, xx, y, w, h, 
				l.getText(), (f ? labelTextColorHi_ : labelTextColor_), 4, fBackground);
	}

	public final void itemAdded(GPanel gpan)
	{
		imageDownArrow_ = G.getImage("minidar.gif");
		imageDown2Arrow_ = G.getImage("xdar2.gif");
		imageUpArrow_ = G.getImage("xuar2.gif");
		imageRightArrow_ = G.getImage("xrar.gif");
		imageLeftArrow_ = G.getImage("xlar.gif");
		imageCursorB_ = G.getImage("minisab.gif");
		imageCursorW_ = G.getImage("minisaw.gif");
		imageCursorInactiveB_ = G.getImage("minisib.gif");
		imageCursorInactiveW_ = G.getImage("minisiw.gif");
			
		resizeSpread();
	
		super.itemAdded(gpan);

		panCanvas_ = getPanel();
	}

	public final void setBounds(int xx, int yy, int w, int h)
	{
		super.setBounds(xx, yy, w, h);
		// The cached graphics space depends on the bounds, so it is dropped here and fetched again
		// by getG.
		g = null;
		resizeSpread();
	}
	
	public final int resizeSpread()
	{
		// remember the old geometry
		int oldDisplayRows = displayRows_;
		int oldViewCols = viewCols_;
		int oldCX = cx;
		int oldCY = cy;

		// init rows
		rows_ = rowLabels_.size();
		cols_ = colLabels_.size();
		viewRows_ = rowLabels_.size();

		// init view
		if (thePan_ == null) return -1;
		if (!getGPanel().isStarted()) return -1;

		Dimension d = getPanel().getSize();
		// The rows that fit are the panel height minus the item top, the child's height, the
		// column labels, the spacer and the totals row, divided by the cell height. With a height
		// of 400, y 10, a child of 100 and the classic UI, (400 - 154) / 13 = 18.
		displayRows_ = (d.height - (y + child_.getCalcCY() + 
			cyLabel_ + cyTotalSpacer_ +
			cyCell_ + 
			(G.isUI(G.UI_CLASSIC) ? 0 : cyTotalSpacer_))) / cyCell_;
		// tack on the fudge factor to fill the bottoms
		displayRows_ += fudge_;
		// One cell is held back for the row totals column. With a width of 600 and a label width
		// of 100, (600 - 161) / 56 = 7 columns.
		viewCols_ = (d.width - (cxLabel_ + cxTotalSpacer_ + cxCell_ + 2)) / cxCell_;

		// The width covers the labels, the visible columns, the totals column and the spacer; with
		// the numbers above that is 100 + 56 * 8 + 3 = 551.
		cx = cxLabel_ + cxCell_ * (1 + viewCols_) + cxTotalSpacer_;
		cy = cyLabel_ + cyCell_ * (1 + displayRows_) + cyTotalSpacer_;
				
		if (oldDisplayRows != displayRows_ ||
			oldViewCols != viewCols_ ||
			oldCX != cx ||
			oldCY != cy)
		{
			getGPanel().repaint();
		}

		return y + cy;
	}

	public final void addRow(TccSpreadRow s)
	{
		insertRow(s, rows_);
	}

	public final void insertRow(TccSpreadRow s, int row)
	{
		rowLabels_.insertElementAt(s, row);
		if (autos_)
		{
			// When autos_ is set, the label column grows to the text width plus 17, for the image
			// and margin. It never shrinks.
			int l = G.getActivePanel().stringWidth(this, s.text_) + 17;
			if (l > cxLabel_) cxLabel_ = l;
		}
		gridInsertRow(row);
		resizeSpread();
		repaint();
	}

	protected void removeAll()
	{
		int n = grid_.size() - 1, i;
		for (i = n; i >= 0; i--)
			grid_.setElementAt(null, i);
	}

	public final void deleteRow(int row)
	{
		// remove the row marker
		rowLabels_.removeElementAt(row);
		// This becomes -1 when the last row is removed.
		cursorRow_ = Math.min(cursorRow_, rowLabels_.size() - 1);

		// remove the cells in the row
		int index = row * cols_;
		int i = cols_;
		while (i > 0)
		{
			grid_.removeElementAt(index);
			i--;
		}

		resizeSpread();
		repaint();
	}

	public final void addCol(double date)
	{
		insertCol(cols_, date);
	}

	public final void insertCol(int col, double date)
	{
		// The order matters: the label goes in first, then the grid column using the old cols_,
		// and only then resizeSpread recounts rows_ and cols_.
		colInsertCol(col, date);
		gridInsertCol(col);
		resizeSpread();
		repaint();
	}

	public final void deleteCol(int col, boolean foreground)
	{
		if (col < colLabels_.size())
		{
			if (TccPerDiem.on_ && !foreground)
				TccPerDiem.deleteDay(col);
			colLabels_.removeElementAt(col);
			// This becomes -1 when the last column is removed.
			cursorCol_ = Math.min(cursorCol_, colLabels_.size() - 1);
			gridDeleteCol(col, foreground);
		}

		resizeSpread();
		repaint();
	}

	private final void colInsertCol(int col, double date)
	{
		int wd = WCDate.getWeekDay(date);
		int mo = WCDate.getMonth(date) - 1;
		int da = WCDate.getDay(date);
		String sdate = dayName_[wd].substring(0, Math.min(3, dayName_[wd].length()))
		+ "^" + months_[mo].substring(0, Math.min(3, months_[mo].length())) + " " + da;
		String ldate = dayName_[wd];
		String tdate = months_[mo] + " " + da;
		colLabels_.insertElementAt(new TccCLabel(date, sdate, ldate, tdate), col);
	}

	private final void gridInsertCol(int col)
	{
		int i = rows_;
		while (i > 0)
		{
			// Rows are walked from last to first so the earlier insert positions are not shifted
			// by the later ones. cols_ is still the old column count here because resizeSpread
			// only updates it after this call; with 2 rows, 3 columns and col 1, nulls go in at 4
			// and then at 1.
			grid_.insertElementAt( null, ((i - 1) * cols_) + col);
			i--;
		}
	}

	public final void gridDeleteCol(int col, boolean foreground)
	{
		int i = rows_;
		while (i > 0)
		{
			// ensure if the day is deleted during expense data save
			// all dirty flags are killed.
			if (foreground) putCellData(i-1,col,null,true);
			// As in gridInsertCol, cols_ still holds the count from before the delete, so ((i - 1)
			// * cols_) + col points at the old positions. Walking from the last row down keeps
			// them valid while removing.
			grid_.removeElementAt(((i - 1) * cols_) + col);
			i--;
		}
	}

	private void gridInsertRow(int row)
	{
		int index = row * cols_; 
		int i = cols_;
		while (i > 0)
		{
			// All cols_ nulls go in at the same index, which pushes the following rows back by one
			// full row.
			grid_.insertElementAt(null, index);
			i--;
		}
	}
	
	public final int addNewDateColumnEx(GXDateCell g)
	{
		int col = addNewDateColumn(g);
		// is it the first cell?
		if(rows_ == 0 && cols_ == 1)
		{
			// yes, force a cell cursor change
			child_.setCellData(null, null, null, ((TccCLabel)colLabels_.elementAt(0)).id_, false);
		}

		return col;
	}

	protected final void clipPaste()
	{
		if(G.isProtected()) { return; }
	
		// check if current position is valid
		if(isValidCell(cursorRow_, cursorCol_))
		{
			// get clipboard
			Transferable obj = G.clipboard.getContents(this);
			
			// Check transferable
			if(!(obj instanceof GXClipItem)) { return; }
			
			GRow exp = (GRow)((GXClipItem)obj).getData();

			pasteExpense(cursorRow_, cursorCol_, exp, "Y");
		}
	}
	
	protected final boolean clipCopy(int row, int col)
	{
		GXClipItem ci;
		TccSpreadCell c = getCell(row, col);
		if(c == null) { return false; }
		else
		{	
			// Cards are not copied
			if(child_.isCard(c.data_)) { return false; }
		
			// The clip item is named by the prefix plus the expense code from field 0.
			ci = new GXClipItem(c.data_, "SPRC" + c.data_.getText(0));
		}

		// Copy it the global clipboard
		G.clipboard.setContents(ci, ci);
		return true;
	}
	
	protected final boolean clipCut(int row, int col)
	{
		if(G.isProtected()) { return false; }
	
		TccSpreadCell c = getCell(row, col);
		if(c != null)
		{			
			// Copy
			clipCopy(row, col);

			// Set the child handler, this will cause the item to be deleted
			child_.onChange(23000);
		}

		return true;
	}

	private final int addNewDateColumn(GXDateCell g)
	{
		double date = g.getDate();
		int max = colLabels_.size(), i;
		TccCLabel c;
		boolean fSame = false;

		// find the last column not after the date
		for(i = max - 1; i >= 0; i--)
		{
			c = (TccCLabel)colLabels_.elementAt(i);
			if(c.id_ > date) { continue; }
			if(c.id_ == date) { fSame = true; }
			break;
		}

		// When select_ is set, a missing date column is added. When it is clear, an existing date
		// column is removed, but only if every cell in it is empty; otherwise the user hears a
		// beep.
		if (g.select_)
		{
			if (!fSame)
				insertCol(i + 1, date);
		}
		else
		{
			if (fSame)
			{
				boolean fEmpty = true;
				int k = rows_;
				int row = 0;
				while (k > 0 && fEmpty)
				{
					// i is the matching column; this steps down that column, one row at a time.
					if (grid_.elementAt((row++ * cols_) + i) != null) fEmpty = false;
					k--;
				}
				if (fEmpty)
					deleteCol(i, false);
				else
					GUtil.beep();
			}
		}

		return i;
	}

	public final void addExpRow(TccExp ex)
	{
		cursorRow_ = addExpRow(ex.code_, false);
		repaint();
	}

	private final int addExpRow(String code, boolean checkfirst)
	{
		// add a new row. check first so you don't add
		// the same expense twice.
		int index = checkfirst ? findExpCode(code) : -1;
	
		while(index == -1)
		{
			// Find it in pulldown and add to spread. Fail if not exists
			TccSpreadRow e = null;
			TccExp exp = TccBase.exp.get(code);
			if (exp != null)
			{
				// add a new expense row object
				e = new TccSpreadRow(exp.code_, exp.text_, 
					child_.getExpenseObject(exp.index));
				e.picture_ = exp.image_;
				e.image_ = G.getImage(e.picture_);
				e.total_ = exp.total_;
				addRow(e);
				index = rowLabels_.size() - 1;
			}
			break;
		}

		return index;
	}

	/** Pasted expense can be a drop from one expense and drop
		it onto the spread or a copy paste combination.
	*/
	protected final void pasteExpense(int row, int col, GRow theExp, String cardOpen)
	{
		// Copy it
		GRow gp = (GRow)theExp.copy();
	
		int colSize = colLabels_.size();

		// Validate pos
		if(row < 0 || col < 0) { return; }

		// Check if pasting into a date that isn't already in the spread
		if(col < colSize)
		{
			// Change what row/column the expense is for
			TccCLabel dateLbl = (TccCLabel)colLabels_.elementAt(col);
			// The date field 2 is changed to the target column's date id.
			double origDate = gp.getDate(2);
			gp.setNumber(2, dateLbl.id_);
				
			// Offset all the card copies by changing their dates
			// HAS TO BE int
			int dateOffset = (int)dateLbl.id_ - (int)origDate;
			
			GRow theCard = gp.getRow(46);
			GRow dataRow = null;
			int max = theCard.count();
			for(int j = 0; j < max; j++)
			{
				dataRow = theCard.getRow(j);
				dataRow.setDate(2, dataRow.getDate(2) + dateOffset);
			}
		}
		
		// If pasting into expense row that isn't already in the 
		// spread then allow paste, otherwise disallow paste
		if(row < rowLabels_.size())
		{
			TccSpreadRow theRowObj = (TccSpreadRow)rowLabels_.elementAt(row);
			// A paste goes only into a row with the same expense code. Rows past the end are
			// allowed, and addExpense then places the copy by its own code.
			if( !(theRowObj.code_.equals(gp.getText(0))) )
			{
				return;
			}
		}

		// Pasting is allowed
		addExpense(gp, true, true);
		
		fSetCellData_ = true;		
		
		oldRow_ = -1;
		oldCol_ = -1;
		MoveInputField(true);
		
		child_.moveCursor();

		// If the child rejects the pasted expense, the new cell is removed again.
		if (!child_.onChange(11000))
		{
			deleteExpense();
			return;
		}
	}

	public final void deleteExpense()
	{
		deleteCell(cursorRow_, cursorCol_);
	}

	public final boolean addExpense(GRow gr, boolean select, boolean list)
	{
		return addExpenseEx(gr, select, list, true);
	}

	public final boolean addExpenseEx(GRow gr, boolean select, boolean list, boolean cards)
	{
		String code = gr.getText(0);				
		double date = gr.getDate(2);

		if (select)
		{
			int max = colLabels_.size(), i;
			TccCLabel c;
			boolean fSame = false, foundSPOS = false;

			// If the cursor is already on an empty cell with the right date and expense code, the
			// expense goes there and no search is made.
			if (cursorRow_ >= 0 && cursorCol_ >= 0)
			{
				try
				{
					foundSPOS =
						((TccCLabel)colLabels_.elementAt(cursorCol_)).id_ == date &&
						((TccSpreadRow)rowLabels_.elementAt(cursorRow_)).code_.equals(code)
						&& getCell(cursorRow_, cursorCol_) == null;
				}
				catch (Exception e) {}
			}

			if (!foundSPOS)
			{
				// Finds the first column whose date is not before the expense date. i equals max
				// when the date is after every column, which appends a new column.
				for(i = 0; i < max; i++)
				{
					c = (TccCLabel)colLabels_.elementAt(i);
					if(c.id_ < date) { continue; }
					if(c.id_ == date) { fSame = true; }
					break;
				}

				cursorCol_ = i;

				if(!fSame)
					insertCol(i, date);
				
				// An expense of the same code goes in the first row of that code that is still
				// empty in this column; if there is none, a new row is added.
				int row = findEmptyRow(code, cursorCol_);
				if(row == -1) 
				{
					row = addExpRow(code, false);
				}
				cursorRow_ = row;
			}
		}
		else
		{
			GRow s = getCellRow(cursorRow_, cursorCol_);
			if (s == null)
			{
				if (cursorRow_ < 0 || cursorCol_ < 0)
				{
					if (cursorRow_ < 0 && cursorCol_ >= 0)
						cursorRow_ = viewStartRow_;
					if (cursorCol_ < 0 && cursorRow_ >= 0)
						cursorCol_ = viewStartCol_;
					else
					{
						cursorRow_ = viewStartRow_;
						cursorCol_ = viewStartCol_;
					}
					return false;
				}

				restoreRowColPosition();
				s = getCellRow(cursorRow_, cursorCol_);
				if (s == null) return false;
			}

			if (s != null)
			{
				double d = s.getDate(2);
				String c = s.getText(0);
				// When not selecting and the expense carries no card key in field 15, a different
				// date or code moves it: the old cell is deleted and the expense is placed again
				// by date and code.
				if (gr.getText(15).length() <= 0 && 
					(d != date || !c.equals(code)))
				{
					deleteExpense();
					return addExpense(gr, true, list);
				}
			}
		}

		putCellData(cursorRow_, cursorCol_, gr, cards);
		// This stops the next setChildData from sending this cell back to the child, which already
		// holds it.
		fSetCellData_ = false;
		calcTotals();
		return true;
	}

	public final void deleteCardKey(String key)
	{
		int max = rows_;
		int cols = cols_;
		TccSpreadCell cell;
		int row, col;
		// The scan runs backwards because deleteCell may remove whole rows and columns when
		// delRow_ is set.
		for (row = max - 1; row >= 0; row--)
		{
			for (col = cols - 1; col >= 0; col--)
			{
				cell = getCell(row, col);
				if (cell != null && cell.data_.getText(15).equals(key))
				{
					if (cell != null) deleteCell(row, col);
				}
			}
		}
	}

	/** Removes empty rows and columns */
	protected void compressGrid()
	{
		int i, n;
		n = rows_ - 1;
		// Rows, and then columns, are checked from the end so that deleting one does not shift the
		// ones still to be checked.
		for (i = n; i >= 0; i--)
			checkDelRow(i);

		n = cols_ - 1;
		for (i = n; i >= 0; i--)
			checkDelCol(i);
	}

	private void checkDelRow(int row)
	{
		int index = row * cols_;
		int col = cols_;
		boolean fRowEmpty = true;

		// search across the row for data
		while (col > 0 && fRowEmpty)
		{
			if (grid_.elementAt(index++) != null)
				fRowEmpty = false;
			col--;
		}
		if (fRowEmpty) deleteRow(row);
	}

	private void checkDelCol(int col)
	{
		int index, row = rows_;
		boolean fColEmpty = true;

		// search down the col for data
		index = col;
		while (row > 0 && fColEmpty)
		{
			if (grid_.elementAt(index) != null)
				fColEmpty = false;
			index += cols_;
			row--;
		}

		if (fColEmpty)
			deleteCol(col, false);
	}

	public final void deleteCell(int row, int col)
	{
		// remove references from card
		putCellData(row, col, null, true);

		int index;
		try
		{
			index = getCellIndex(row, col);
			grid_.setElementAt(null, index);

			// Empty rows and columns are only removed when loadPreSet loaded no preset list.
			if (delRow_)
			{
				// if row is empty delete the row
				checkDelRow(row);
				// if col is empty delete the col
				checkDelCol(col);
			}

			calcTotals();
		}
		catch (Exception e)
		{
		}
	}

	private final int findEmptyRow(String code, int col)
	{
		int max = rowLabels_.size(), i;
		int row = -1;
		for(i = 0; i < max; i++)
		{
			TccSpreadRow d = (TccSpreadRow)rowLabels_.elementAt(i);
			if(d.code_.equals(code))
			{
				if( col == -1 || getCell(i, col) == null)
				{
					row = i;
					break;
				}
			}
		}
		return row;
	}

	public final void putCellData(int row, int col, GRow o, boolean setCard)
	{
		int index = (row * cols_) + col;

		// A negative index means an invalid position, and nothing is stored.
		if (index < 0) 
			return;

	    if (row > rows_ - 1 || row < 0 ||
			col > cols_ - 1 || col < 0)
			return;

		TccSpreadCell s1 = (TccSpreadCell)grid_.elementAt(index);

		if (s1 == null)
		{
			// nothing to delete
			if (o == null) return;

			TccSpreadRow s2;
			s2 = (TccSpreadRow)rowLabels_.elementAt(row);
			// A row with no expense object cannot hold cells.
			if (s2.object_ == null) return;
			s1 = new TccSpreadCell(s2.object_.getCellIndex());
			// With setCard false, the new cell gets no expense table; an existing cell always gets
			// theExp_.
			s1.setData(setCard ? theExp_ : null, o);
			grid_.setElementAt(s1, index);
		}
		else
			s1.setData(theExp_, o);
	}

	public final boolean setFocus(boolean focus)
	{
		if(focus != gotFocus_)
		{
			// Tracking is turned on or off, and the cursor is redrawn in its active or inactive
			// image before the state changes.
			G.setTracking(focus, this);
			drawCellCursor(cursorRow_, cursorCol_, true);
		}
		return super.setFocus(focus);
	}

	/** Updates the totals row and column as well as the total for the spread */
	public final void calcTotals()
	{
		int i, col;
		TccSpreadCell cell;

		int rows = rows_;
		int cols = cols_;

		double grand_total = 0.0;

		int[] co = new int[3];
		TccSpreadRow row;
		TccCLabel icol;

		// The totals are cleared first because the sums below add to them.
		for (i = 0; i < rows ; i++)
			((TccSpreadRow)rowLabels_.elementAt(i)).dTotal = 0.0;

		for (i = 0; i < cols ; i++)
			((TccCLabel)colLabels_.elementAt(i)).dTotal = 0.0;

		for (i = 0; i < rows; i++)
		{
			row = (TccSpreadRow)rowLabels_.elementAt(i);
			for (col = 0; col < cols; col++)
			{
				icol = (TccCLabel)colLabels_.elementAt(col);
				cell = getCell(i, col);
				if (cell != null)
				{
					if (!row.total_)
					{
						// getTotalIndex fills co with the field numbers for the row, column and
						// grand totals. -1 means that total does not count this row.
						row.object_.getTotalIndex(co);
						if (co[0] != -1)
							row.dTotal += cell.getNumber(co[0]);
						if (co[1] != -1)
							icol.dTotal += cell.getNumber(co[1]);
						if (co[2] != -1)
							grand_total += cell.getNumber(co[2]);
                    }
					else
					{
						// total rows sum field 4
						double g = cell.getNumber(4);
						row.dTotal += g;
						icol.dTotal += g;
						grand_total += g;
					}
				}
			}
		}

		spreadTotal_ = grand_total;

		repaint();
	}

	/** Locks the spread into the given dates */
	public void lockDates(GRow dates)
	{
		int max = dates.count();
		// Dates given here lock the spread, which turns off adding columns from the totals and
		// arrow areas.
		fLocked_ = max > 0;
		int index;
		double d;

		for (int i = 0; i < max; i++)
		{
			d = dates.getNumber(i);
			index = findInsertPos(d);
			if (index != -1)
				insertCol(index, d);
		}

	}

	/**
	 * Returns the index at which a date column should go in, or -1 when that date is already
	 * present. With no columns it returns 0, and it returns max when every date is earlier.
	 */
	private int findInsertPos(double date)
	{
		int max = colLabels_.size(), i;
		TccCLabel c = null;
		for(i = 0; i < max; i++)
		{
			c = (TccCLabel)colLabels_.elementAt(i);
			if (c.id_ < date) continue;
			break;
		}

		// With no columns, the date goes in at 0.
		if (c == null) return i;

		if (c.id_ == date) return -1;

		return i;
	}

	private int findExpCode(String code) 
	{
		int max = rowLabels_.size(), i;
		int row = -1;
		for(i = 0; i < max; i++)
		{
			TccSpreadRow d = (TccSpreadRow)rowLabels_.elementAt(i);
			if(d.code_.equals(code))
			{
				row = i;
				break;
			}
		}
		return row;
	}

	public void drawIt(Graphics g, boolean repaintBG)
	{
		if (G.isUI(G.UI_CLASSIC))
			drawItClassic(g, repaintBG);
		else 
			drawItXP(g, repaintBG);
	}

	public void drawItClassic(Graphics g, boolean repaintBG)
	{
		// class vars
		this.g = g;
		Panel p = panCanvas_;
		int displayRows = displayRows_;

		// position vars
		int x, y;
		int xx, yy;

		boolean fFocus = true;
		
		int i, j, iii;
		int colMax;
		g.setFont(font_);
		FontMetrics fm = g.getFontMetrics();

		// clear the background
		clearCells(g);

		// draw the box around the "expense" label
		G.Draw3DBox(g, x = this.x, y = this.y, cxLabel_, cyLabel_,
			labelFillColor_, 1, true);

		if (viewStartRow_ > 0)
			g.drawImage(imageUpArrow_, x + cxLabel_ - 15, 
				y + cyLabel_ - 15, p);

		if (viewStartCol_ > 0)
			g.drawImage(imageLeftArrow_, 
				x + cxLabel_ - 15, y, p);

		// draw the rows
		i = viewStartRow_;

		int k = i + displayRows;
		TccSpreadRow r = null;
		xx = x;
		boolean fProtected = G.isProtected();
		// In protected mode the down arrows that offer new rows and columns are never drawn.
		boolean fDownDrawn = fProtected;
		boolean fColDownDrawn = fProtected;

		boolean fRowLabelFill;
		j = 0;

		while(i < k)
		{
			yy = y + cyLabel_ + (j * cyCell_);

			fRowLabelFill = fFocus && cursorRow_ == i;
			G.Draw3DBox(g, xx, yy, cxLabel_, cyCell_, 
				(fRowLabelFill ? labelFillColorHi_ : labelFillColor_), 1,
				!fRowLabelFill);

			if (i < rows_)
			{
				r = (TccSpreadRow)rowLabels_.elementAt(i);
			
				G.DrawTextInBox(g, xx + xLabel_, yy, cxLabel_ - xLabel_ - 1, 
					cyCell_, r.text_, (fRowLabelFill ? labelTextColorHi_ : 
					labelTextColor_), 2, fFocus);

				g.drawImage(r.image_, x + xMini_, yy + 1, cyMini_, cyMini_, p);

				drawRowTotal(g, i, r.dTotal);

			}
			else if (j == viewRows_ && !fProtected)
			{
				g.drawImage(imageDownArrow_, xx, yy, p);
				fDownDrawn = true;
			}

			i++;
			j++;
		}

		// draw the box around the total row label
		yy = y + cyLabel_ + (displayRows * cyCell_);
		g.setColor(labelFillColor_);
		g.fillRect(xx, yy + 1, cxLabel_ + (1 + viewCols_) * cxCell_ + 
			cxTotalSpacer_, cxTotalSpacer_ - 2);
		G.Draw3DBox(g, xx, yy += cxTotalSpacer_, cxLabel_, cyCell_,
			labelFillColor_, 1, true);

		g.setFont(fontbold_);
		if (fFocus)
		{
			G.DrawTextInBox(g, xx, yy, cxLabel_, cyCell_, totText_, labelTextColor_, 4, fFocus);
			if (viewStartRow_ + displayRows_ < rows_)
				g.drawImage(imageDown2Arrow_, x + cxLabel_ - 15, 
					yy, p);
			if (!fDownDrawn)
				g.drawImage(imageDownArrow_, xx, yy, p);
		}
		g.setFont(font_);

		// draw the columns
		i = viewStartCol_;
		k = i + viewCols_;
		colMax = colLabels_.size();
		int cols = Math.min(viewCols_, colMax);

		yy = y;
		j = 0;
		TccCLabel text;

		while(i < k)
		{
			xx = x + cxLabel_ + (j * cxCell_);		
			boolean fFill = fFocus && cursorCol_ == i;
			G.Draw3DBox(g, xx, yy, cxCell_, cyLabel_,
				(fFill ? labelFillColorHi_ : labelFillColor_), 1, !fFill);


			if (i < colMax)
			{
				text = (TccCLabel)colLabels_.elementAt(i);
				try
				{
					G.DrawTextInBox(g, xx, yy, cxCell_, cyLabel_,
						text.getText(),
						cursorCol_ == i ? labelTextColorHi_ : 
							labelTextColor_,
						4, fFocus);
				}
				catch (Exception e)
				{
					G.DrawTextInBox(g, xx, yy, cxCell_, cyLabel_,
						text.getText(),
						cursorCol_ == i ? labelTextColorHi_ : 
							labelTextColor_,
						4, fFocus);
				}
				drawColTotal(g, i, text.dTotal);
			}
			else if (j == cols && !fProtected && !fLocked_)
			{
				// draw down arrow
				g.drawImage(imageDownArrow_, xx, yy, p);
				fColDownDrawn = true;
			}

			i++;
			j++;
		}

		// draw the box around the total col label
		xx += cxCell_;
		g.setColor(labelFillColor_);
		g.fillRect(xx, yy, cxTotalSpacer_, cyLabel_ + 
			(1 + viewRows_) * cyCell_ + cxTotalSpacer_);

		G.Draw3DBox(g, xx += cxTotalSpacer_, yy, cxCell_, cyLabel_,
			labelFillColor_, 1, true);
		g.setFont(fontbold_);
		if (fFocus)
		{
			DrawTextInBox(g, xx, yy, cxCell_, cyLabel_, totText_, labelTextColor_);
			if (viewStartCol_ + viewCols_ < cols_)
				g.drawImage(imageRightArrow_, xx + cxCell_ - 15, yy, p);

		}

		if (!fColDownDrawn && !fLocked_)
			g.drawImage(imageDownArrow_, xx, yy, p);

		g.setFont(font_);

		// fill the cells
		cols = viewStartCol_ + viewCols_;
		int rows = viewStartRow_ + Math.max(0,
				Math.min(rows_ - viewStartRow_, displayRows));

		Color borderColor = Color.black;

		// draw the horizontal lines
		xx = x + cxLabel_;
		yy = y + cyLabel_ + cyCell_ - 1;

		for (iii = 0; iii < displayRows; iii++)
		{
			g.setColor(Color.gray.brighter());
			g.drawLine(xx, yy, xx + cxCell_ * (1 + viewCols_) + cxTotalSpacer_, yy);
			g.setColor(borderColor);
			g.drawLine(xx, yy + 1, xx + cxCell_ * (1 + viewCols_) + cxTotalSpacer_, yy + 1);
			yy += cyCell_;
		}

		yy -= cyCell_;
		yy += cxTotalSpacer_;

		// Two lines are drawn: the top and bottom of the totals row.
		for (iii = 0; iii < 2; iii++)
		{
			g.setColor(Color.gray.brighter());
			g.drawLine(xx, yy, xx + cxCell_ * (1 + viewCols_) + cxTotalSpacer_, yy);
			g.setColor(borderColor);
			g.drawLine(xx, yy + 1, xx + cxCell_ * (1 + viewCols_) + cxTotalSpacer_, yy + 1);
			yy += cyCell_;
		}

		// draw vertical lines
		xx += cxCell_ - 1;
		int cy1 = y + cyLabel_;
		int cy2 = cy1 + cyCell_ * (1 + displayRows) + cxTotalSpacer_;

		for (iii = 0; iii < viewCols_; iii++)
		{
			g.setColor(Color.gray.brighter());
			g.drawLine(xx,cy1,xx,cy2);
			g.setColor(borderColor);
			g.drawLine(xx+1,cy1,xx+1,cy2);
			xx += cxCell_;
		}
		xx -= cxCell_;

		xx += cxTotalSpacer_;
		for (iii = 0; iii < 2; iii++)
		{
			g.setColor(Color.gray.brighter());
			g.drawLine(xx,cy1,xx,cy2);
			g.setColor(borderColor);
			g.drawLine(xx+1,cy1,xx+1,cy2);
			xx += cxCell_;
		}

		g.setColor(cellTextColor_);
		int w;

		int wid = -1;

		// Only the first visible row that has a cell too narrow is measured; the loop stops there.
		for(int row = viewStartRow_; row < rows; row++)
		{
			for(int col = viewStartCol_; col < cols; col++)
			{
				if (col < cols_)
				{
					w = DrawCell(g, fm, row, col, null);
					if (w > wid) wid = w;
				}
			}
			if (wid != -1) break;
		}

		// widen the cells when text doesn't fit and draw again
		if (wid != -1)
		{
			// cxCell_ is static, so the new width applies to every spread. The whole item is then
			// resized and drawn again, and this repeats until no visible cell overflows.
			cxCell_ = wid;
			resizeSpread();
			repaint();
			drawIt(g, repaintBG);
			return;
		}		

		drawSpreadTotal(g, displayRows);

		MoveInputField(false);
	}

	public void drawItXP(Graphics g, boolean repaintBG)
	{
		// class vars
		this.g = g;
		Panel p = panCanvas_;
		int displayRows = displayRows_;

		// position vars
		int x = this.x, y = this.y;
		int xx, yy;

		boolean fFocus = true;

		int i, j, iii;
		int colMax;
		g.setFont(font_);
		FontMetrics fm = g.getFontMetrics();

		// clear the background
		clearCells(g);

		// draw the box around the "expense" label
		g.setColor(labelFillColor_);
		g.fillRect(this.x + 1, this.y + 1, cxLabel_ - 2, cyLabel_ - 2);
		g.setColor(borderColor_);
		g.drawRect(this.x, this.y, cxLabel_, cyLabel_);

		if (viewStartRow_ > 0)
			g.drawImage(imageUpArrow_, x + cxLabel_ - 15, 
				y + cyLabel_ - 15, p);

		if (viewStartCol_ > 0)
			g.drawImage(imageLeftArrow_, 
				x + cxLabel_ - 15, y, p);

		// draw the rows
		i = viewStartRow_;

		int k = i + displayRows;
		TccSpreadRow r = null;
		xx = x;
		boolean fProtected = G.isProtected();
		boolean fDownDrawn = fProtected;
		boolean fColDownDrawn = fProtected;

		boolean fRowLabelFill;
		j = 0;
		while(i < k)
		{
			yy = y + cyLabel_ + (j * cyCell_);

			fRowLabelFill = fFocus && cursorRow_ == i;

			g.setColor((fRowLabelFill ? labelFillColorHi_ : labelFillColor_));
			g.fillRect(xx + 1, yy + 1, cxLabel_ - 2, cyCell_ - 2);
			g.setColor(borderColor_);
			g.drawRect(xx, yy, cxLabel_, cyCell_);

			if (i < rows_)
			{
				r = (TccSpreadRow)rowLabels_.elementAt(i);
			
				G.DrawTextInBox(g, xx + xLabel_, yy, cxLabel_ - xLabel_ - 1, 
					cyCell_, r.text_, (fRowLabelFill ? labelTextColorHi_ : 
					labelTextColor_), 2, fFocus);

				g.drawImage(r.image_, x + xMini_, yy + 1, cyMini_, cyMini_, p);

				drawRowTotal(g, i, r.dTotal);

			}
			else if (j == viewRows_ && !fProtected)
			{
				g.drawImage(imageDownArrow_, xx, yy, p);
				fDownDrawn = true;
			}

			i++;
			j++;
		}

		// draw the box around the total row label
		yy = y + cyLabel_ + (displayRows * cyCell_);
		yy += cxTotalSpacer_;

		g.setColor(labelFillColor_);
		g.fillRect(xx + 1, yy + 1, cxLabel_ - 2, cyCell_ - 2);
		g.setColor(borderColor_);
		g.drawRect(xx, yy, cxLabel_, cyCell_);

		g.setFont(fontbold_);

		if (fFocus)
		{
			G.DrawTextInBox(g, xx, yy, cxLabel_, cyCell_, totText_, labelTextColor_, 4, fFocus);
			if (viewStartRow_ + displayRows_ < rows_)
				g.drawImage(imageDown2Arrow_, x + cxLabel_ - 15, 
					yy, p);
			if (!fDownDrawn)
				g.drawImage(imageDownArrow_, xx, yy, p);
		}
		
		g.setFont(font_);

		// draw the columns
		i = viewStartCol_;
		k = i + viewCols_;
		colMax = colLabels_.size();
		int cols = Math.min(viewCols_, colMax);

		yy = y;
		j = 0;
		TccCLabel text;

		while(i < k)
		{
			xx = x + cxLabel_ + (j * cxCell_);		
			boolean fFill = fFocus && cursorCol_ == i;
			
			g.setColor((fFill ? labelFillColorHi_ : labelFillColor_));
			g.fillRect(xx + 1, yy + 1, cxCell_ - 2, cyLabel_ - 2);
			g.setColor(borderColor_);
			g.drawRect(xx, yy, cxCell_, cyLabel_);

			if (i < colMax)
			{
				text = (TccCLabel)colLabels_.elementAt(i);
				try
				{				
					G.DrawTextInBox(g, xx, yy, cxCell_, cyLabel_,
						text.getText(),
						cursorCol_ == i ? labelTextColorHi_ : 
							labelTextColor_,
						4, fFocus);
				}
				catch (Exception e)
				{
					G.DrawTextInBox(g, xx, yy, cxCell_, cyLabel_,
						text.getText(),
						cursorCol_ == i ? labelTextColorHi_ : 
							labelTextColor_,
						4, fFocus);
				}

				drawColTotal(g, i, text.dTotal);
			}
			else if (j == cols && !fProtected && !fLocked_)
			{
				// draw down arrow
				g.drawImage(imageDownArrow_, xx, yy, p);
				fColDownDrawn = true;
			}

			i++;
			j++;
		}

		// draw the box around the total col label
		xx += cxCell_;
		xx += cxTotalSpacer_;
		
		g.setColor(labelFillColor_);
		g.fillRect(xx + 1, yy + 1, cxCell_ + widthFudge_ - 2, cyLabel_ - 2);
		g.setColor(borderColor_);
		g.drawRect(xx, yy, cxCell_ + widthFudge_, cyLabel_);

		g.setFont(fontbold_);
		if (fFocus)
		{
			DrawTextInBox(g, xx, yy, cxCell_ + widthFudge_, cyLabel_, totText_, labelTextColor_);
			if (viewStartCol_ + viewCols_ < cols_)
				g.drawImage(imageRightArrow_, xx + cxCell_ + widthFudge_ - 15, yy, p);

		}

		if (!fColDownDrawn && !fLocked_)
			g.drawImage(imageDownArrow_, xx, yy, p);

		g.setFont(font_);

		// fill the cells
		cols = viewStartCol_ + viewCols_;
		int rows = viewStartRow_ + Math.max(0,
				Math.min(rows_ - viewStartRow_, displayRows));

		// draw the horizontal lines
		xx = x + cxLabel_;
		yy = y + cyLabel_ + cyCell_;

		for (iii = 0; iii < displayRows; iii++)
		{
			g.setColor(borderColor_); 
			g.drawLine(xx, yy, xx + cxCell_ * viewCols_, yy);
			g.drawLine(xx + cxCell_ * viewCols_ + cxTotalSpacer_, yy,
				xx + cxCell_ * (1 + viewCols_) + cxTotalSpacer_ + widthFudge_,
				yy);

			yy += cyCell_;
		}

		yy -= cyCell_;
		yy += cxTotalSpacer_;

		for (iii = 0; iii < 2; iii++)
		{
			g.setColor(borderColor_); 
			g.drawLine(xx, yy, xx + cxCell_ * viewCols_, yy);
			g.drawLine(xx + cxCell_ * viewCols_ + cxTotalSpacer_, yy,
				xx + cxCell_ * (1 + viewCols_) + widthFudge_ + cxTotalSpacer_,
				yy);

			yy += cyCell_;
		}

		// draw vertical lines
		xx += cxCell_;
		int cy1 = y + cyLabel_;
		int cy2 = cy1 + cyCell_ * displayRows;

		for (iii = 0; iii < viewCols_; iii++)
		{
			g.setColor(borderColor_);
			g.drawLine(xx, cy1, xx, cy2);
			g.drawLine(xx, cy2 + cxTotalSpacer_, xx, cy2 + cxTotalSpacer_ + cyCell_);
			xx += cxCell_;
		}
		xx -= cxCell_;

		xx += cxTotalSpacer_;

		for (iii = 0; iii < 2; iii++)
		{
			g.setColor(borderColor_);
			// The right edge of the totals column is moved by widthFudge_ to match its wider box.
			if (iii == 1 ) xx += widthFudge_;
			g.drawLine(xx,cy1,xx,cy2);
			g.drawLine(xx, cy2 + cxTotalSpacer_, xx, cy2 + cxTotalSpacer_ + cyCell_);

			xx += cxCell_;
		}

		g.setColor(cellTextColor_);
		int w;

		int wid = -1;

		for(int row = viewStartRow_; row < rows; row++)
		{
			for(int col = viewStartCol_; col < cols; col++)
			{
				if (col < cols_)
				{
					w = DrawCell(g, fm, row, col, null);
					if (w > wid) wid = w;
				}
			}
			if (wid != -1) break;
		}
		
		// widen the cells when text doesn't fit and draw again
		if (wid != -1)
		{
			// As in drawItClassic, the static cell width grows to the widest overflowing text and
			// the spread is drawn again.
			cxCell_ = wid;
			resizeSpread();
			repaint();
			drawIt(g, repaintBG);
			return;
		}		

		drawSpreadTotal(g, displayRows);

		MoveInputField(false);
	}

	/** 
	 * Get's called when tiptext is displayed for the given Point
	 * @param p The point to check
	 * @return string or null
	 */
	protected String getTipText(Point p)
	{
		int rx = p.x;
		int ry = p.y;

		int rows = getRowFromY(ry);
		int cols = getColFromX(rx);
		
		// Tip text is shown only over real, visible columns. In the label band the panel fills
		// description[0] for message 1001.
		if (cols >= Math.min(viewCols_, colLabels_.size()))
			return null;
		
		// Over a column label: ask the panel for the description
		if (rows == -1 )
		{
			String[] description = new String[1];
			getGPanel().onChange(1001, description, new Integer(cols + viewStartCol_), null);
			return description[0];
		}

		return null;
	}

	/**
	 * Checks if the given point is on the item
	 *
	 * @return true if and only if the given defined point is on the target
	 * @param px The x coordinate relative to the panel
	 * @param py The y coordinate relative to the panel
	 */
	protected boolean contains(int px, int py) 
	{
		// widthFudge_ widens the hit area to cover the wider totals column drawn by drawItXP.
		return px >= x && px <= x + cx +widthFudge_ && py >= y 
			&& py <= y + cy && visible_;
	}

	public void repaint()
	{
		// The repaint area adds the same widthFudge_.
		repaint(x, y, cx + widthFudge_, cy);
	}


}
