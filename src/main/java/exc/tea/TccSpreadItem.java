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
import java.awt.Component;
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

//************************************************************************
//
//	Expense spreadsheet control
//
//************************************************************************

public class TccSpreadItem extends GXItem
{
	//	Colors 
	
	private GXDraw	drawObj_	= G.getDrawObj();
	private Color[] sprdColors	= drawObj_.getSprdColors();

	private Color	cellColor_			= sprdColors[0];
	private static int	cxCell_	= 56;				// width of cells
	private int		cxLabel_			= drawObj_.getSprdDefLabCX();	// width for 1st column
	private static final int	cyLabel_ = 28;		// height of column headings
	private static final int	cyCell_ = 13;		// height of cells
	private static final int	cyMini_ = 10;		// height of mini active cursor icons
	private static final int	xMini_ = 3;			// x-offset of mini active cursor icons
	private static final int	xLabel_ = 14;		// x-offset of description text
	private static final int	cxTotalSpacer_ = 3;
	private static final int	cyTotalSpacer_ = 3;

	private Color	labelTextColorHi_	= sprdColors[5];
	private Color	labelTextColor_		= sprdColors[3];
	private Color	labelFillColorHi_	= sprdColors[4];
	private Color	labelFillColor_		= sprdColors[2];
	private Color	cellTextColor_		= sprdColors[1];
	private Color	borderColor_		= sprdColors[6];

	private static final Font font_		= G.getFont("Helvetica", Font.PLAIN, 11);// font for the cells
	private static final Font fontbold_	= G.getFont("Helvetica", Font.BOLD, 11);// font for the totals
	private static int fudge_			= G.isOS(3) ? -1 : 0;

	private static Image imageDownArrow_	= null;
	private static Image imageUpArrow_		= null;
	private static Image imageDown2Arrow_	= null;
	private static Image imageRightArrow_	= null;
	private static Image imageLeftArrow_	= null;
	private static Image imageCursorB_		= null;	// mini active cursor black
	private static Image imageCursorInactiveB_ = null;	// mini inactive active cursor black
	private static Image imageCursorW_		= null;	// mini active cursor white
	private static Image imageCursorInactiveW_ = null;	// mini inactive active cursor white
	private int		saveRow_	= 0;
	private int		saveCol_	= 0;

	//	Data

										// the Spread grid
	private GVector			grid_		= null;
	private GVector			rowLabels_	= null;
	private GVector			colLabels_	= null;
	private double			spreadTotal_= 0;

	//	Cursor position

	private int		cursorRow_	= 0;
	private int		cursorCol_	= 0;
	private int		oldRow_		= -1;
	private int		oldCol_		= -1;
	private int		cols_		= 0;			// number of columns
	private int		rows_		= 0;			// number of rows

	//	View position

	private int		viewStartRow_ = 0;			// first visible row
	private int		viewStartCol_ = 0;			// first visible column

	private Graphics g				= null;
	private int		viewRows_		= 0;		// calculated number of displayable rows (no scroll)
	private int		displayRows_	= 0;		// calculated number of full displayable rows
	private int		viewCols_		= 0;		// calculated number of displayable columns (no scroll)

	//	Misc.

	private TccExpense child_				= null;
	private boolean		fSetCellData_		= true;
	private TccSpreadCell	dropCell_		= null;
	private int			dropMsg_			= -1;
	private int         curCursorType_      = Cursor.DEFAULT_CURSOR;

	private GRow		theExp_ = null;	// the expense table
					
	private Panel		panCanvas_ 		= null;

	private String[]	months_			= null;
	private String[]	dayName_		= null;
	protected boolean	fLocked_		= false;
	private boolean		delRow_			= false;
	private static boolean  fItemShow_;
	private static String totText_		= G.gs("TT0");
	private TccSpFilter	filter_			= null;
	private boolean		autos_			= true;
	private int			dec_;
	
	protected TccSpreadRow	spreadRow_  = null;
	protected String		spreadCode_ = "";
	protected TeaExpBase	expBase_	= null;
	protected boolean 		noDragDrop_	= false;
	protected boolean[]		ccpd_;
	
	protected static final int CUT		= 0;
	protected static final int COPY		= 1;
	protected static final int PASTE	= 2;
	protected static final int DELETE	= 3;
	protected static final int DRAGDROP	= 4;
	
	private GRow     theExpRow			= null;
	private int      widthFudge_        = 13;               // extra width added to the spread

	//************************************************************************
	// Constructor
	//************************************************************************

	public TccSpreadItem(TccSpFilter filter)
	{
		super(8);

										// setup default resize code

		setResize(3);

		colLabels_	= new GVector();
		grid_		= new GVector();
		rowLabels_	= new GVector();
		theExp_		= G.data.getRow("EXP");

		if (months_ == null) {
			months_ = G.getMonths();
			dayName_ = G.getDays();
			}

		// fItemShow_ and totText_ are static, so every spread shares the last values read.
		fItemShow_ = G.vars.getText("POP_ITEMSHOW").equals("Y");
		
        String s = G.vars.getText("SPR_TOTAL");

        if (s.length() > 0)
                totText_ = s;
		s = G.vars.getText("SPR_LABLEN");
		if (s.length() > 0) {
			String[] sa = GUtil.getTokens(s, '~');
			// The label width setting is a "~" list: width first, then an optional flag where N
			// turns auto widening off.
			cxLabel_ = (int)GUtil.str2num(sa[0]);
			if (sa.length > 1)
				autos_ = sa[1].charAt(0) != 'N';
			}
		filter_ = filter;
		dec_ = G.exr.getPCurrency().getDecimal();
		// cxCell_ is static and grown by drawIt, so each new spread resets it to the default.
		cxCell_ = 56;
		}

	//************************************************************************
	// Method: loadPreSet()
	//	Purpose: loads item data based pre-set expenses
	//	Parameters:
	//		none
	//
	//	Returns: none
	//
	//************************************************************************
	
	public void loadPreSet()
	{
		// Rows already present keep their data; presets load only on an empty grid.
		if (getEmptyRow() > 0)
			return;// don't overwrite existing data!
		boolean rc = loadExpList(G.vars.getText("EXP_FIX"));
		if (!rc) {
			// Without a fixed list, the profile's option list is tried, then the start list.
			GRow drData = FeProfile.getPart(G.data.getRow("PROFILE"), 2).getRow("OPTIONS");
			GRow dr = drData.getRow(2);
			int count = dr.count();
			for (int i = 0; i < count; i++) {
				TccExp t = TccBase.exp.get(dr.getText(i));
				if (t != null)
					addExpRow(t);
				}
			rc = count > 0;
			if (!rc)
				rc = loadExpList(G.vars.getText("EXP_START"));
			}
		// The cursor starts outside any cell so no cell is selected after loading.
		cursorCol_		= -1;
		cursorRow_		= -1;
		if (!rc)
			delRow_ = true;
		}

	private boolean loadExpList(String s)
	{
		boolean rc = s.length() > 0;
		if (rc) {
			String[] sa = GUtil.getTokens(s,'~');
			for (int i = 0; i < sa.length; i++) {
				TccExp te = TccBase.exp.get(sa[i]);
				if (te != null)
					addExpRow(te);
				}
			if (sa.length > 0)
				cursorCol_ = 0;
			}
		return rc;
		}

	//************************************************************************
	// Method: loadCells()
	//	Purpose: loads item data based on the expense table data
	//	Parameters:
	//		none
	//
	//	Returns: none
	//
	//************************************************************************

	public void loadCells()
	{
		int count = theExp_.count();
		GRow gr  = null;
		GRow grb = null;

										// walk thru the expense records and load into the spread grid

		for (int i = 0; i < count; i++) {
			gr = theExp_.getRow(i);
			if (filter_.loadFilter(gr)) {
				if (fItemShow_) {
					String pre = gr.getText(15);
					// With item display on, each item of a record with text in field 15 becomes
					// its own cell carrying that text in field 81; a record with no items is added
					// whole.
					if (pre.length() > 0) {
						GRow gra = gr.getRow(46);
						int counta = gra.count();
						if (counta > 0) {
							for (int j = 0; j < counta; j++) {
								grb = gra.getRow(j);
								grb.setText(81, pre);
								addExpense(grb, true, false);
								}
							continue;
							}
						}
					grb = gr;
					addExpense(grb, true, false);
					}
				else {
					grb = gr;
					addExpense(grb, true, false);
					}
				}
			}
		// Only the last record added goes to the child.
		if (grb != null && child_ != null)
			child_.stackExpense(grb);
		}
        
	//************************************************************************
	// Method: saveOnDone()
	//	Purpose: called before any UI activity is done
	//	Parameters:
	//		none
	//
	//	Returns: should we saveItem?
	//		false = the SPREAD view doesn't need GXItem.onDone handling
	//
	//************************************************************************
    
    public boolean saveOnDone()
    {
        return false;
    }

	//************************************************************************
	// Method: setChild(TccExpense)
	//	Purpose: sets the "child"
	//	Parameters:
	//		child - TccExpense of the child
	//
	//	Returns: none
	//
	//************************************************************************

	public void setChild(TccExpense child)
	{
		child_		= child;
		}

	//************************************************************************
	// Method: saveRowColPosition()
	//	Purpose: saves the current cursor position
	//	Parameters:
	//		none
	//
	//	Returns: none
	//
	//************************************************************************

	public void saveRowColPosition()
	{
		saveRow_		= cursorRow_;
		saveCol_		= cursorCol_;
		}

	//************************************************************************
	// Method: restoreRowColPosition()
	//	Purpose: restores the saved cursor position
	//	Parameters:
	//		none
	//
	//	Returns: none
	//
	//************************************************************************

	public void restoreRowColPosition()
	{
		cursorRow_ = saveRow_;
		cursorCol_ = saveCol_;
		repaint();
		}

	//************************************************************************
	// Method: getEmptyRow()
	//	Purpose: gets the number of rows in the grid
	//	Parameters:
	//		none
	//
	//	Returns: number of rows
	//
	//************************************************************************

	public int getEmptyRow()
	{
		return(rows_);
		}

	//************************************************************************
	// Method: getEmptyCol()
	//	Purpose: gets the number of cols in the grid
	//	Parameters:
	//		none
	//
	//	Returns: number of cols
	//
	//************************************************************************

	public int getEmptyCol()
	{
		return(cols_);
		}

	//************************************************************************
	// Method: getListRect()
	//	Purpose: gets the visual rect for the popup list window
	//	Parameters:
	//		none
	//
	//	Returns: rect of the window
	//
	//************************************************************************

	public Rectangle getListRect()
	{
		int xx = x + cxLabel_;
		int yy = y + cyLabel_;
		int cxx = 2 * cxLabel_;
		int cyy = 15;
		return(new Rectangle(xx, yy, cxx, cyy));
		}

	//************************************************************************
	// Method: handleKeyEvent()
	//	Purpose: handles a key event
	//	Parameters:
	//		e - key event information
	//
	//	Returns: boolean
	//		true if the event is handled
	//
	//************************************************************************

	public boolean handleKeyEvent(KeyEvent e)
	{
		boolean rc = true;
		int		code;
		boolean fRepaint = false;

		switch (e.getID()) {
			case KeyEvent.KEY_TYPED :
				if (e.isControlDown()) {
					// Control characters arrive as key chars 3, 22 and 24 for C, V and X. Other
					// typed keys fall through to the key-code switch.
					switch ((byte)e.getKeyChar()) {
						case 3 : // ctrl-c
							clipCopy(cursorRow_, cursorCol_);
							break;
						case 22 : // ctrl-v
							clipPaste();
							break;
						case 24 : // ctrl-x
							clipCut(cursorRow_, cursorCol_);
							break;
						}
					return(true);
					}
										// fall through to the key code handling
			case KeyEvent.KEY_PRESSED :
				switch (code = e.getKeyCode()) {
					case KeyEvent.VK_DELETE :
						clipCut(cursorRow_, cursorCol_);
						break;
					case KeyEvent.VK_HOME :
					 	viewStartCol_	= 0;
						viewStartRow_	= 0;
                    	cursorCol_ = 0;
						cursorRow_ = 0;
						MoveInputField(true);
						repaint();
						break;
					case KeyEvent.VK_END :
						cursorRow_	= rows_ - 1;
						cursorCol_	= cols_ - 1;
					 	// End scrolls so the last row and column sit at the bottom right, never
					 	// below 0.
					 	viewStartCol_	= Math.max(0, cols_ - viewCols_);
						viewStartRow_	= Math.max(0, rows_ - displayRows_);
						MoveInputField(true);
						repaint();
						break;
					case KeyEvent.VK_UP :
						lineUp(false);
						break;
					case KeyEvent.VK_DOWN :
						lineDown(false);
						break;
					case KeyEvent.VK_LEFT :
						lineLeft(false);
						break;
					case KeyEvent.VK_RIGHT :
						lineRight(false);
						break;
					case KeyEvent.VK_PAGE_UP :
						// Page moves the cursor and first visible row together, clamped to 0 at
						// the top and to the last full page at the bottom.
						cursorRow_ = viewStartRow_ = Math.max(0, viewStartRow_ - displayRows_);
						MoveInputField(true);
						repaint();
						break;
					case KeyEvent.VK_PAGE_DOWN :
						cursorRow_ = viewStartRow_ = Math.max(0,
							Math.min(rows_ - displayRows_, viewStartRow_ + displayRows_));
						MoveInputField(true);
						repaint();
						break;
					default :
          	            rc = false;
						break;
					}
				break;
			}
		return(rc);
		}

	//************************************************************************
	// Routines to search by field for a column
	//************************************************************************

	public int colFindID(double id)
	{
		int count = colLabels_.size();
		for (int i = 0; i < count; i++) {
			TccCLabel cl = (TccCLabel)colLabels_.elementAt(i);
			// Relies on ascending column ids: the loop stops once an id passes the target.
			if (cl.id_ == id) {
				return(i);
				}
			else
				if (cl.id_ > id)
					break;
			}
		return(-1);
		}

	public double getColID(int col)
	{
		int count = colLabels_.size();
		if (col >= 0 && col < count) {
			TccCLabel cl = (TccCLabel)colLabels_.elementAt(col);
			return(cl.id_);
			}
		return(-1);
		}

	public int rowFindID(String code)
	{
		TccSpreadRow sr;
		int count = rowLabels_.size();

		for (int i = 0; i < count; i++) {
			sr = (TccSpreadRow)rowLabels_.elementAt(i);
			if (sr.code_.equals(code))
				return(i);
			}
		return(-1);
		}

	//************************************************************************
	// Misc. cursor routines
	//************************************************************************

	private final void lineRight(boolean fForceScroll)
	{
		if (cursorCol_ >= cols_ - 1)
			GUtil.beep();
		else {
			cursorCol_++;
			// Smallest first visible column that still shows the cursor. Example: cursor 9, 7
			// visible columns gives 3.
			int x = cursorCol_ - viewCols_ + 1;
			if (viewStartCol_ >= x && !fForceScroll) {
				MoveInputField(true);
				repaint();
				}
			else {
				viewStartCol_ = x;
				repaint();
				}
			}
		}

	private final void lineLeft(boolean fForceScroll)
	{
		if (cursorCol_ <= 0)
			GUtil.beep();
		else {
			cursorCol_--;
			if (cursorCol_ >= viewStartCol_ && !fForceScroll) {
				MoveInputField(false);
				repaint();
				}
			else {
				viewStartCol_ = cursorCol_;
				repaint();
				}
			}
		}

	protected void setCursor(int r, int c)
	{
		if (oldRow_ == r && oldCol_ == c) {
			oldRow_ = oldCol_ = -1;
			}
		cursorRow_ = r;
		cursorCol_ = c;
		MoveInputField(false);
		repaint();
		}

	public void forceCellVisible()
	{
		// Keeps the view still when the cursor is already visible, otherwise scrolls the least
		// needed on each axis.
		int row = Math.min(viewStartRow_, cursorRow_);
		row = Math.max(row, cursorRow_ - displayRows_ + 1);
		int col = Math.min(viewStartCol_, cursorCol_);
		col = Math.max(col, cursorCol_ - viewCols_ + 1);
		if (row != viewStartRow_ || col != viewStartCol_) {
			viewStartRow_ = row;
			viewStartCol_ = col;
			repaint();
			}
		}

	private final void lineUp(boolean fForceScroll)
	{
		// The cursor may go to -1, the column heading row, but no higher.
		if (cursorRow_ == -1)
			GUtil.beep();
		else {
			cursorRow_--;
			if (cursorRow_ >= viewStartRow_ && !fForceScroll)
				MoveInputField(true);
			else {
				viewStartRow_ = Math.max(0, cursorRow_);
				repaint();
				}
			}
		}

	private final void lineDown(boolean fForceScroll)
	{
		if (cursorRow_ >= rows_ - 1)
			GUtil.beep();
		else {
			cursorRow_++;
			int x = cursorRow_ - displayRows_ + 1;
			if (viewStartRow_ >= x && !fForceScroll)
				MoveInputField(true);
			else {
				viewStartRow_ = Math.max(0, x);
				repaint();
				}
			}
		}

	private final void getG()
	{
		if (g == null)
			g = getGraphicsSpace();
		}

	private void moveCellCursor(int row, int col, boolean fRepaintOK)
	{
		if (isValidCell(oldRow_, oldCol_)) {
			getG();
			g.setFont(font_);
			FontMetrics fm = g.getFontMetrics();
			g.setColor(cellTextColor_);
			FillCell(g, oldRow_, oldCol_);
			String s = getCellData(oldRow_, oldCol_);
			if (s != null)
				DrawCell(g, fm, oldRow_, oldCol_, s);
			if (fRepaintOK)
				panCanvas_.repaint(getCellX(oldCol_), getCellY(oldRow_), cxCell_, cyCell_);
			}
		drawCellCursor(row, col, true);
		}
		
	public void positionCol(double date)
	{
		int index = colFindID(date);
		if (index == cursorCol_)
			return;
		if (index == -1) {
			cursorCol_ = -1;
			repaint();
			}
		else {
			moveCellCursor(index, cursorCol_, false);
			cursorCol_ = index;
			repaint();
			}
		}
		
	public void positionRow(String code, boolean fEmptyOnly)
	{
		int index;
		if (fEmptyOnly)
			index = findEmptyRow(code, cursorCol_);
		else
			index = findExpCode(code);
		if (index == cursorRow_)
			return;
		if (index == -1) {
			cursorRow_ = -1;
			repaint();
			}
		else {
			moveCellCursor(index, cursorCol_, false);
			cursorRow_ = index;
			repaint();
			}
		}
										// highlight a row if it is visible
		
	public void hiliteRow(int r)
	{
		if (r < viewStartRow_ || r >= viewStartRow_ + displayRows_)
			return;
		cursorRow_ = r;
		repaint();
		}
		
	public void hiliteCol(int c)
	{
		if (c < viewStartCol_ || c >= viewStartCol_ + viewCols_)
			return;
		cursorCol_ = c;
		repaint();
		}

	void MoveInputField(boolean fRepaintOK)
	{
		getG();
		g.setFont(font_);
		// The old cell is repainted only when the row changed; drawCellCursor covers a move within
		// one row.
		if (oldRow_ != -1 && oldRow_ != cursorRow_) {
			FillCell(g, oldRow_, oldCol_);
			g.setColor(cellTextColor_);
			DrawCell(g, g.getFontMetrics(), oldRow_, oldCol_, null);
										// redraw the old row label unhighlighted
			if (oldRow_ != cursorRow_)
				DrawRowLabel(g, oldRow_, false, true, true, false);
			}
										// draw the cursor cell and highlight its date label
		drawCellCursor(cursorRow_, cursorCol_, false);
		if (oldCol_ != cursorCol_ || oldRow_ == -1)
			DrawCLabel(g, cursorCol_, true, true, true, false);
										// pass the current cell to the child
		setChildData();
		if (fRepaintOK) {
			repaint();
			}
		}

	//************************************************************************
	// Child interface routines
	//************************************************************************


	//************************************************************************
	// method getRowInfo
	//	gets the info for the row
	//
	//	Parameters:
	//		row - the row to get info for
	//		col - the column of the cell
	//************************************************************************

	protected final TccSpreadRow getRowInfo(int row, int col)
	{
    	try
        {
			// This local hides the spreadRow_ field, so the field is never set here. Any failure,
			// such as a row outside the list, returns null.
			TccSpreadRow spreadRow_ = (TccSpreadRow)rowLabels_.elementAt(row);
			spreadCode_	= spreadRow_ != null ? spreadRow_.code_ : "";
			expBase_	= spreadRow_ != null ? spreadRow_.object_ : (TeaExpBase)TccBase.loadObject("exc.tea.TeaExpBase");
	
			ccpd_ = expBase_.onCutCopyPaste(getCellRow(row, col));
			theExpRow = expBase_.getExpRow();
			// Expenses with text in field 115 get their cut/copy/paste flags adjusted again.
			if (theExpRow != null && !theExpRow.getText(115).equals(""))
				ccpd_ = TccBase.adv.getCCPD(ccpd_);
		
			noDragDrop_	= !ccpd_[DRAGDROP];
			return(spreadRow_);
				
	    }
	    catch (Exception e)
	    {
	    	return(null);
		}
}

	
	//************************************************************************
	// method setChildData
	//	sets the expense data in the child
	//
	//************************************************************************

	private final void setChildData()
	{
		// The child is told only when the cursor really moved; fSetCellData_ suppresses one update
		// and resets afterwards.
		if (oldRow_ != cursorRow_ || oldCol_ != cursorCol_) {
			oldRow_ = cursorRow_;
			oldCol_ = cursorCol_;
			if (fSetCellData_ && isValidCell(cursorRow_, cursorCol_)) {
				TccSpreadRow sr = (TccSpreadRow)rowLabels_.elementAt(cursorRow_);
				child_.setCellData(getCellRow(cursorRow_, cursorCol_), sr.code_, sr.text_,
					((TccCLabel)colLabels_.elementAt(cursorCol_)).id_, false, true);
				}
			}
		fSetCellData_ = true;
		}

	//************************************************************************
	// method: positionData
	//	sets the data position within the control (grid)
	//
	//	Parameters:
	//		gr - GRow to find within the control
	//
	//************************************************************************

	protected void positionData(GRow gr, boolean force)
	{
		fSetCellData_ = true; oldRow_ = -1;
		positionData(gr);
		}

	protected void positionData(GRow gr)
	{
		int ccount = cols_;
		int rcount = rows_;
		TccSpreadCell sc;

		for (int i = 0; i < rcount; i++)
			for (int j = 0; j < ccount; j++) {
				sc = getCell(i, j);
				// Matches by identity of the record, not by its content; the break leaves only the
				// inner loop.
				if (sc != null && sc.data_ == gr) {
					cursorRow_ = i;
					cursorCol_ = j;
					forceCellVisible();
					setChildData();
					break;
					}
				}
		}

	//************************************************************************
	// method: isValidCell(int, int)
	//	determines if a cell position is valid
	//
	//	Parameters:
	//		row - row of cell
	//		col - col of cell
	//
	//	Returns: boolean
	//		true if row, col are valid
	//
	//************************************************************************

	private final boolean isValidCell(int r, int c)
	{
		return(r >= 0 && r < rows_ && c >= 0 && c < cols_);
		}

	//************************************************************************
	// method: getCellRow(int, int)
	//	get a cell's GRow data
	//
	//	Parameters:
	//		row - row of cell
	//		col - col of cell
	//
	//	Returns: GRow data at the cell
	//
	//************************************************************************

	public final GRow getCellRow(int row, int col)
	{
		GRow gr;

		try
		{
			gr = getCell(row, col).data_;
		}
		catch(Exception e)
		{
			gr = null;
		}
		return(gr);
		}

	//************************************************************************
	// method: getCellData()
	//	get the current cell's data
	//
	//	Parameters:
	//		none
	//
	//	Returns: GRow data at the current cell
	//
	//************************************************************************

	protected GRow getCellData()
	{
		return(getCellRow(cursorRow_, cursorCol_));
		}

	//************************************************************************
	// method: getCellData(int, int)
	//	get the string portion of a cell's data
	//
	//	Parameters:
	//		row - row of cell
	//		col - col of cell
	//
	//	Returns: String data at the cell
	//
	//************************************************************************

	private final String getCellData(int row, int col)
	{
		String s;

		try
		{
			s = getCell(row, col).getText();
		}
		catch(Exception e)
		{
			s = null;
		}
		return(s);
		}

	//************************************************************************
	// method: getCell(int, int)
	//	get the complete cell data
	//
	//	Parameters:
	//		row - row of cell
	//		col - col of cell
	//
	//	Returns: TccSpreadCell object at the cell
	//
	//************************************************************************

	private final TccSpreadCell getCell(int r, int c)
	{
		TccSpreadCell s;

		try {
			if (r > rows_ - 1 || r < 0 || c > cols_ - 1 || c < 0)
				s = null;
			else
				s = (TccSpreadCell)grid_.elementAt(getCellIndex(r, c));
			}
		catch(Exception e) {
			s = null;
			}
		return(s);
		}

	//************************************************************************
	// method: getCellIndex(int, int)
	//	get the internal grid index for row,col
	//
	//	Parameters:
	//		row - row of cell
	//		col - col of cell
	//
	//	Returns: the index
	//
	//************************************************************************

	private final int getCellIndex(int r, int c)
	{
		// The grid is one flat row-major vector: cell (r, c) lives at r * cols_ + c. Example: with
		// 7 columns, row 2 col 3 is index 17. Every insert or delete of a row or column must shift
		// this vector to keep that mapping.
		return(r * cols_ + c);
		}

	//************************************************************************
	// The following routines are used to get screen coordinates in the
	// spreadsheet window
	//************************************************************************

	private final int getCellX(int col)
	{
		return(x + cxLabel_ + (col - viewStartCol_) * cxCell_);
		}

	private final int getCellY(int row)
	{
		return(y + cyLabel_ + (row - viewStartRow_) * cyCell_);
		}

	//************************************************************************
	// Method: FillCell(Graphics, int, int)
	//		Fills a cell's background, highlighted if it is the selected cell
	//
	//	Parameters:
	//		g - the graphics context
	//		row - row of cell
	//		col - col of cell
	//
	//	Returns: none
	//
	//************************************************************************

	final void FillCell(Graphics g, int row, int col)
	{
		Color clr;

		clr = (row == cursorRow_ && col == cursorCol_) ? labelFillColorHi_ : cellColor_;
		g.setColor(clr);
		if (G.isUI(G.UI_CLASSIC))
			g.fillRect(getCellX(col) + 1, getCellY(row) + 1, cxCell_ - 1, cyCell_ - 1);
		else
			g.fillRect(getCellX(col) + 1, getCellY(row) + 1, cxCell_ - 2, cyCell_ - 2);
		}

	//************************************************************************
	// Method: drawCellCursor(int, int)
	//		Draw the cursor cell in the specified row and col
	//
	//	Parameters:
	//		row - row of cell
	//		col - col of cell
	//
	//	Returns: none
	//
	//************************************************************************

	final void drawCellCursor(int row, int col, boolean fRepaintOK)
	{
		Image im;
		int	  xx, yy;
		FontMetrics fm;
		String s;

		// Row -1 is the column heading row and gets a white mini cursor; a column below 0 draws
		// nothing.
		if (row > -2 && col > -1) {
			getG();

			xx = x + cxLabel_ + (col - viewStartCol_) * cxCell_;
			yy = y + cyLabel_ + (row - viewStartRow_) * cyCell_;

										// pick the mini cursor image

			if (gotFocus_)
				im = (row != -1 ? imageCursorB_ : imageCursorW_);
			else
				im = (row != -1 ? imageCursorInactiveB_ : imageCursorInactiveW_);

										// fill the cell rect

			FillCell(g, row, col);
			g.setColor(labelTextColorHi_);
			fm = g.getFontMetrics();

			s = getCellData(row, col);
			if (s != null)
				DrawCell(g, fm, row, col, s);
			if (fRepaintOK && thePan_ != null)
				thePan_.repaint(getCellX(col), getCellY(row), cxCell_, cyCell_);

										// restore the previous cell
			
			if (isValidCell(oldRow_, oldCol_) && oldRow_ != row && oldCol_ != col) {
										// fill the cell rect
				
				g.setColor(cellTextColor_);
				FillCell(g, oldRow_, oldCol_);
				if (fRepaintOK && thePan_ != null)
					thePan_.repaint(getCellX(oldCol_), getCellY(oldRow_), cxCell_, cyCell_);
				
				s = getCellData(oldRow_, oldCol_);
				if (s != null)
					DrawCell(g, fm, oldRow_, oldCol_, s);
				if (fRepaintOK && thePan_ != null)
					thePan_.repaint(getCellX(oldCol_), getCellY(oldRow_), cxCell_, cyCell_);
				}
			}
		}

	public void setVisibleTr(boolean v)
	{
		}

	//************************************************************************
	// Mouse Handling
	//************************************************************************

	public final boolean handleMouseEvent(Object o, MouseEvent e)
	{
		boolean rc = true;

		if (!enable_ || !visible_)
			rc = false;
		else {
			int id = e.getID();
			if (id == MouseEvent.MOUSE_RELEASED) {
				if (e.getSource() != panCanvas_)
					rc = false;
				else {
					Spread_MouseUp(e);
					dropCell_ = null;
					}
				}
			else {
				if (id == MouseEvent.MOUSE_PRESSED) {
					if (e.getSource() != panCanvas_)
						rc = false;
					else {
						if (false == contains(e.getX(), e.getY()))
							rc = false;
						// In protected mode no drag source is taken, so drag and drop cannot
						// start.
						if (!G.isProtected())
							dropCell_ = getCellFromXY(e.getX() - x, e.getY() - y, true);
						getRowInfo(getRowFromYLog(e.getY() - y), getColFromXLog(e.getX() - x));
						// A click on an unfocused spread only takes focus; it is not handled as a
						// cell click.
						if (!gotFocus_) {
							if (thePan_.getFocusItem() == this)
								thePan_.setCursorIndex(null);
							return(false);
							}
						}
					}
				}
			}
		if (!rc)
			setFocus(false);
		return(rc);
		}

	private final TccSpreadCell getCellFromXY(int x, int y, boolean card)
	{
		int r = getRowFromYLog(y);
		int c = getColFromXLog(x);
		GRow gr;

		if (r == -1 || c == -1)
			return(null);
		gr = getCellRow(r, c);
		if (gr == null)
			return(null);
		
										// cards can't be dragged
		if (card && child_.isCard(gr))
			return(null);
		
		return(getCell(r, c));
		}

	public final boolean handleMouseDragged(MouseEvent event)
	{
		if (TccBase.gotAdvMon && dropCell_ != null) {
			GRow cellData = dropCell_.data_;
			boolean isAdvance;
			// Records without items are tested as advances, records with items by pay code;
			// advances cannot be dragged.
			if (cellData.getRow(46).count() == 0)
				isAdvance = TccBase.adv.isAdv(cellData);
			else
				isAdvance = TccBase.adv.isAdvPayCode(cellData);
			if (isAdvance)
				noDragDrop_ = true;
			}

		if (dropCell_ != null && 
			dropMsg_ != -1 && 
			curCursorType_ != Cursor.HAND_CURSOR &&
			!G.isProtected() && !noDragDrop_) {
			panCanvas_.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
			curCursorType_ = Cursor.HAND_CURSOR;
			}
		return(false);
		}

	protected final void setDrop(int dropMsg)
	{
		dropMsg_ = dropMsg;
		}

	private final void Spread_MouseUp(MouseEvent event)
	{
		int	xx, yy, newrow, newcol, visCols;
		GPanel gpan;
		TccSpreadCell sc;
		int r, c;
		GVector v;

		xx = event.getX() - x;
		yy = event.getY() - y;
		gpan = getGPanel();
										// if drag and drop is in progress

		if (dropCell_ != null) {
			r  = getRowFromYLog(yy);
			c  = getColFromXLog(xx);
			if (r != -1 && c != -1) {
				sc = getCell(r, c);
				// A drop on the same cell sends nothing; otherwise the panel gets the target point
				// (column, row) and the dragged record.
				if (sc != dropCell_ && dropMsg_ != -1) {
					v = new GVector(2);
					v.addElement(new Point(c, r));
					v.addElement(dropCell_.data_);
					gpan.onChange(dropMsg_, "", "", v);
					}
				}
			curCursorType_ = Cursor.DEFAULT_CURSOR;
			panCanvas_.setCursor(Cursor.getPredefinedCursor(curCursorType_));
			}

		newrow = getRowFromY(yy);
		newcol = getColFromX(xx);
		visCols = Math.min(viewCols_, colLabels_.size()) ;

										// clicked on the top-left corner box

		if (newcol == -1 && newrow == -1) {
			// The corner box is split: its lower part scrolls up, its upper 14 pixels scroll left.
			if (yy > 14) {   	// scroll up
				cursorRow_ = viewStartRow_;
				lineUp(true);
				}
			else {				// scroll left
				cursorCol_ = viewStartCol_;
				lineLeft(true);
				}
			return;
			}
										// clicked in the row label column

		if (newcol == -1) {
			if (newrow == displayRows_) {
										// the totals row label
				cursorRow_ = Math.max(0, Math.min(rows_, viewStartRow_ + displayRows_));
				if ((xx < (cxLabel_ * 0.3)))
					gpan.onChange(51001, "", "", null);
				else {
					cursorRow_--;
					lineDown(true);
					}
				return;
				}
										// below the last row
			else if (newrow >= viewRows_) {
				gpan.onChange(51001, "", "", null);
				return;
				}
			}
										// clicked in the column labels
		if (newrow == -1) {
			if (newcol >= viewCols_) { // the totals column label

				cursorCol_ = viewStartCol_ + viewCols_ - 1;

				// The left 30 percent of the totals heading sends message 51000 unless dates are
				// locked, the rest scrolls right.
				if (xx < x + cxLabel_ + viewCols_ * cxCell_ + (cxCell_ * 0.3 )) {
					if (!fLocked_)
						gpan.onChange(51000, "", "", null);
					}
				else
					lineRight(true);
				return;
				}
			else if (newcol >= visCols) {
				if (!fLocked_)
					gpan.onChange(51000, "", "", null);
				return;
				}
			else if (TccPerDiem.on_) {
				if (cursorRow_ != -1)
					FillCell(g, cursorRow_, cursorCol_);
				// In per diem mode a click on a date heading picks that column and passes its
				// index to the panel.
				cursorRow_ = newrow >= 0 ? viewStartRow_ + newrow : newrow;
				cursorCol_ = newcol >= 0 ? viewStartCol_ + newcol : cursorCol_;
				oldRow_ = oldCol_ = -1;
				MoveInputField(true);
				gpan.onChange(51000, GUtil.format(newcol + viewStartCol_, 0), "", null);
				return;
				}
			}
										// clicked in the cells area

		if (newcol < visCols) {
			if (newrow < viewRows_) {
										// Fill in the currently active cell (prev active cell)
				if (cursorRow_ != -1)
					FillCell(g, cursorRow_, cursorCol_);

										// move to the newly selected cell
				cursorRow_ = newrow >= 0 ? viewStartRow_ + newrow: newrow;
				cursorCol_ = newcol >= 0 ? viewStartCol_ + newcol: cursorCol_;
				}
			else if (!TccPerDiem.on_)
				gpan.onChange(51001, "", "", null);
			}
		else if (!TccPerDiem.on_ && !fLocked_)
			gpan.onChange(51000, "", "", null);

		oldRow_ = oldCol_ = -1;
		MoveInputField(true);

		}

	//************************************************************************
	// method: getHighDate()
	//		Gets the highest date control by the spread
	//************************************************************************

	public final GXDateCell getHighDate()
	{
		GXDateCell dc;
		TccCLabel cl;

		if (cols_ == 0)
			dc = null;
		else {											// one less as 0 based
			cl = (TccCLabel)colLabels_.elementAt(cols_ - 1);
			dc = new GXDateCell(cl.id_);
			}

		return(dc);
		}

	//************************************************************************
	// Mouse row / col helper methods
	//************************************************************************

	protected final int getColFromXLog(int xx)
	{
		int col = getColFromX(xx);
		if (col != -1)
			col += viewStartCol_;
		return(col);
		}

	protected final int getRowFromYLog(int yy)
	{
		int row = getRowFromY(yy);
		if (row != -1)
			row += viewStartRow_;
		return(row);
		}

	private final int getRowFromY(int yy)
	{
		int row = yy - cyLabel_;
		// Points above the cells give -1; the result is relative to the view, not the data.
		row = row < 0 ? -1 : row / cyCell_;
		return(row);
		}

	private final int getColFromX(int xx)
	{
		int col = xx - cxLabel_;
		col = col < 0 ? -1 : col / cxCell_;
		return(col);
		}

	//************************************************************************
	// Utility functions
	//************************************************************************
										// draws a cell's text; returns the width needed if it doesn't fit, else -1
	private final int DrawCell(Graphics g, FontMetrics fm, int row, int col, String s)
	{
		int cell, xx, yy;
		TccSpreadCell d;
		int over = -1;

		if (col >= 0 && col < cols_ && row >= 0 && row < rows_) {
			if (grid_ == null)
				return(over);
			
			// Same row-major index as getCellIndex; recomputed inline with the current cols_.
			cell = row * cols_ + col;
			xx = x + cxLabel_ + (col - viewStartCol_) * cxCell_;
			yy = y + cyLabel_ + (row - viewStartRow_) * cyCell_;

			d = (TccSpreadCell)grid_.elementAt(cell);
			if (d != null) {
				int xOffset = 2;
				if (s == null)
					s = d.getText();
				// Text is trimmed one char at a time until it fits; len starts two below the
				// length because the first cut already drops the last characters. The first
				// overflow width recorded is the full untrimmed width plus padding, which drawIt
				// uses to widen every cell.
				int len = s.length() - xOffset;
				int cxx;
				while (true) {
					cxx = fm.stringWidth(s);
					if (cxx <= cxCell_ - xOffset) {
						// Right-aligns the text with a 2-pixel margin. Example: cell 56 wide, text
						// 30 wide gives offset 24.
						xOffset = -2 + cxCell_ - fm.stringWidth(s);
						g.drawString(s, xx + xOffset, yy + 6 + fm.getAscent()/2);
						return(over);
						}

					if (over == -1)
						over = cxx + xOffset + 2;
					s = s.substring(0, len--);
					}
				}
			return(over);
			}
		return(over);
		}

	// clear the cells area

	private final void clearCells(Graphics g)
	{
		g.setColor(cellColor_);
		g.fillRect(x + cxLabel_, y + cyLabel_,
				cxCell_ * (1 + viewCols_) + cxTotalSpacer_,
				cyCell_ * (1+ viewRows_) + cyTotalSpacer_);
		}

	private final void DrawTextInBox(Graphics g, int x, int y, int cx, int cy, String text, Color textColor)
	{
		G.DrawTextInBox(g, x, y, cx, cy, text, textColor, 4, true);
		}

	private final void drawRowTotal(Graphics g, int row, double d)
	{
		if (d == 0)
			return;
		int xx = x + cxLabel_ + viewCols_ * cxCell_ + cxTotalSpacer_;
		int yy = y + cyLabel_ + (row - viewStartRow_) * cyCell_;
		g.setColor(cellColor_);
		g.fillRect(xx + 2, yy + 2, cxCell_ - 3, cyCell_ - 3);
		G.DrawTextInBox(g, xx, yy, cxCell_, cyCell_, GUtil.format(d, dec_), labelTextColor_, 3, true);
		}

	private final void drawColTotal(Graphics g, int col, double d)
	{
		int xx = x + cxLabel_ + (col - viewStartCol_) * cxCell_;
		int yy = y + cyLabel_ + displayRows_ * cyCell_ + cyTotalSpacer_;
		g.setColor(cellColor_);
		g.fillRect(xx + 2, yy + 2, cxCell_ - 3, cyCell_ - 3);
		if (d != 0)
			G.DrawTextInBox(g, xx, yy, cxCell_, cyCell_, GUtil.format(d, dec_), labelTextColor_, 3, true);
		}

	private final void drawSpreadTotal(Graphics g, int displayRows)
	{
		if (spreadTotal_ == 0)
			return;
		int xx = x + cxLabel_ + viewCols_ * cxCell_ + cxTotalSpacer_;
		int yy = y + cyLabel_ + displayRows * cyCell_ + cyTotalSpacer_;
		g.setColor(cellColor_);
		g.fillRect(xx + 2, yy + 2, cxCell_ - 3, cyCell_ -3);
		G.DrawTextInBox(g, xx, yy, cxCell_, cyCell_, GUtil.format(spreadTotal_, dec_), labelTextColor_, 3, true);
		}

	private final void DrawRowLabel(Graphics g, int row, boolean fHilite,
			boolean fEnabled, boolean fRepaint, boolean fRepaintOK)
	{
		if (row < viewStartRow_ || row >= viewStartRow_ + displayRows_)
			return;

		TccSpreadRow sr = null;
		
		if (row < rowLabels_.size())
			sr = (TccSpreadRow)rowLabels_.elementAt(row);

		int xx = x;
		int yy = y + cyLabel_ + (row - viewStartRow_) * cyCell_;
		int cx = cxLabel_;
		int cy = cyCell_;

		if (fRepaintOK)
			thePan_.repaint(xx, yy, cx, cy);

		fHilite &= fEnabled;
		
		if (fRepaint) {
			if (G.isUI(G.UI_CLASSIC))
				G.Draw3DBox(g, xx, yy, cx, cy, fHilite ? labelFillColorHi_ : labelFillColor_, 1, !fHilite);
			else {
				g.setColor(fHilite ? labelFillColorHi_ : labelFillColor_);
				g.fillRect(xx + 1, yy + 1, cx - 2, cy - 2);
				g.setColor(borderColor_);
				g.drawRect(xx, yy, cx, cy);
				}
			}
		if (sr != null) {
			G.DrawTextInBox(g, xx + xLabel_, yy, cx -  xLabel_, cy, sr.text_,
				fHilite ? labelTextColorHi_ : labelTextColor_,
				2, fEnabled);
			g.drawImage(sr.image_, xx + xMini_, yy + 1, 10, 10, panCanvas_);
			}
		}

	private final void DrawCLabel(Graphics g, int col, boolean fHilite,
			boolean fEnabled, boolean fRepaint, boolean fRepaintOK)
	{
		// Uses > rather than >=, so the column just past the view is also drawn.
		if (col < viewStartCol_ || col > viewStartCol_ + viewCols_)
			return;

		TccCLabel cl = null;
		int xx = x + cxLabel_ + (col - viewStartCol_) * cxCell_;
		int yy = y;
		int cx = cxCell_;
		int cy = cyLabel_;

		if (fRepaintOK)
			thePan_.repaint(xx, yy, cx, cy);

		fHilite &= fEnabled;
		
		if (G.isUI(G.UI_CLASSIC))
				G.Draw3DBox(g, xx, yy, cx, cy, fHilite ? labelFillColorHi_ : labelFillColor_, 1, !fHilite);
		else {
			g.setColor(fHilite ? labelFillColorHi_ : labelFillColor_);
			g.fillRect(xx + 1, yy + 1, cx - 2, cy - 2);
			g.setColor(borderColor_);
			g.drawRect(xx, yy, cx, cy);
			}
		
		if (grid_ != null) {
			if (col < colLabels_.size()) {
				cl = (TccCLabel)colLabels_.elementAt(col);
				if (cl != null)
					G.DrawTextInBox(g, xx, yy, cx, cy, cl.getText(), 
						fHilite ? labelTextColorHi_ : labelTextColor_,
						4, fEnabled);
				}
			}
		}
	
	//************************************************************************
	// Method: itemAdded
	//************************************************************************

	public final void itemAdded(GPanel c)
	{
		imageDownArrow_			= G.getImage("minidar.gif");
		imageDown2Arrow_		= G.getImage("xdar2.gif");
		imageUpArrow_			= G.getImage("xuar2.gif");
		imageRightArrow_		= G.getImage("xrar.gif");
		imageLeftArrow_			= G.getImage("xlar.gif");
		imageCursorB_			= G.getImage("minisab.gif");
		imageCursorW_			= G.getImage("minisaw.gif");
		imageCursorInactiveB_	= G.getImage("minisib.gif");
		imageCursorInactiveW_	= G.getImage("minisiw.gif");
		
		resizeSpread();
		// Images load and the size is computed before the base class registers the item; the
		// canvas is only taken afterwards.
		super.itemAdded(c);
		panCanvas_ = getPanel();
		}

	//************************************************************************
	// Method: setBounds
	//	Purpose: Resize the Spread
	//	Parameters:
	//		x, y starting pos
	//		cx, cy window size of the spread
	//
	//	Returns: none
	//
	//************************************************************************
	
	public final void setBounds(int newX, int newY, int newCx, int newCy)
	{
		super.setBounds(newX, newY, newCx, newCy);
		// The cached graphics belongs to the old bounds and is fetched again when needed.
		g = null;
		resizeSpread();
		}

	// recalculates sizes; returns the bottom of the spread or -1 if not shown yet

	public final int resizeSpread()
	{
		Dimension d;
		int odr = displayRows_;
		int ovc = viewCols_;
		int ocx = cx;
		int ocy = cy;

		rows_ = rowLabels_.size();
		cols_ = colLabels_.size();

		// viewRows_ counts the real rows, while displayRows_ counts how many fit on screen; they
		// differ whenever the spread scrolls.
		viewRows_ = rowLabels_.size();

		// Row and column counts are refreshed even before the panel exists, so the grid indexing
		// stays correct during early loading.
		if (thePan_ == null)
			return(-1);
		if (!getGPanel().isStarted())
			return(-1);

		d = getPanel().getSize();
		// Rows that fit below the top of the item after reserving the child's height, the column
		// heading, the totals spacer and the totals row; the non-classic look reserves one more
		// spacer. Example: height 400, y 0, child 100: (400 - 147) / 13 = 19 rows.
		displayRows_ = (d.height - (y + child_.getCalcCY() + cyLabel_ + cyTotalSpacer_ + cyCell_ + 
						(G.isUI(G.UI_CLASSIC) ? 0 : cyTotalSpacer_))) / cyCell_;
		displayRows_ += fudge_;
		// Columns that fit beside the label column after reserving the totals column, spacer and 2
		// pixels. Example: width 600, label 120: (600 - 181) / 56 = 7.
		viewCols_ = (d.width - (cxLabel_ + cxTotalSpacer_ + cxCell_ + 2)) / cxCell_;

		cx = cxLabel_ + cxCell_ * (1 + viewCols_) + cxTotalSpacer_;
		cy = cyLabel_ + cyCell_ * (1 + displayRows_) + cyTotalSpacer_;
		
		// Only a change of the visible geometry triggers a full panel repaint, which avoids
		// repaint loops when drawIt calls this again.
		if (odr != displayRows_ || ovc != viewCols_ || ocx != cx || ocy != cy)
			getGPanel().repaint();
		return(y + cy);
		}

	//********************************************************************************
	// Methods for adding elements
	//********************************************************************************

	//************************************************************************
	// method: addRow(TccSpreadRow)
	//		Adds a row to the end of the control
	//	Parameters:
	//		r - the TccSpreadRow to add
	//
	//	Returns: none
	//************************************************************************

	public final void addRow(TccSpreadRow r)
	{
		insertRow(r, rows_);
		}

	//************************************************************************
	// method: insertRow(TccSpreadRow, int)
	//		inserts a row into the control at the given index
	//	Parameters:
	//		r - the TccSpreadRow to insert
	//		row - index to insert the row at
	//
	//	Returns: none
	//
	//************************************************************************

	public final void insertRow(TccSpreadRow r, int row)
	{
		rowLabels_.insertElementAt(r, row);
        if (autos_) {
			// Auto sizing only grows the label column to fit the widest row text plus 17 pixels;
			// it never shrinks.
			int cxx = 17 + G.getActivePanel().stringWidth(this, r.text_);
        	if (cxx > cxLabel_)
        		cxLabel_ = cxx;
        	}
		gridInsertRow(row);
		resizeSpread();
		repaint();
		}

	protected void removeAll()
	{
		int count = grid_.size();

		for (int i = count - 1; i >= 0; i--)
			grid_.setElementAt(null, i);
		}

	//************************************************************************
	// method: deleteRow (int)
	//		Deletes a row from the control
	//	Parameters:
	//		row - index of the row to delete
	//
	//	Returns: none
	//
	//************************************************************************

	public final void deleteRow(int row)
	{
		rowLabels_.removeElementAt(row);
		cursorRow_ = Math.min(cursorRow_, rowLabels_.size() - 1);

		// Removing at the same index cols_ times drops the whole row because the later cells slide
		// down into that slot.
		int i = row * cols_;
		for (int count = cols_; count > 0; count--)
			grid_.removeElementAt(i);

		resizeSpread();
		repaint();
		}

	//************************************************************************
	// method: addCol()
	//		Adds a column to the end of the control
	//	Parameters:
	//		d - the date associated with the column to add
	//
	//	Returns: none
	//
	//************************************************************************

	public final void addCol(double d)
	{
		insertCol(cols_, d);
		}

	//************************************************************************
	// method: insertCol(int, double)
	//		inserts a column into the control at the given col
	//	Parameters:
	//		col - the column to insert at
	//		d - the date to insert with the column
	//
	//	Returns: none
	//
	//************************************************************************

	public final void insertCol(int col, double d)
	{
		// insert colLabel
		colInsertCol(col, d);
		// Must follow colInsertCol and precede resizeSpread: gridInsertCol relies on cols_ still
		// being the old column count.
		gridInsertCol(col);
		resizeSpread();
		repaint();
		}

	//************************************************************************
	// method: deleteCol (int, boolean)
	//		deletes a column from the control given the index
	//	Parameters:
	//		col - the column to delete
	//		updateParent - also remove the cells' data from the expense table
	//
	//	Returns: none
	//************************************************************************

	public final void deleteCol(int col, boolean updateParent)
	{
		if (col < colLabels_.size()) {
			if (TccPerDiem.on_ && !updateParent)
				TccPerDiem.deleteDay(col);				
			// The label is removed before gridDeleteCol, but cols_ is only refreshed by
			// resizeSpread afterwards, so the grid walk still uses the old width.
			colLabels_.removeElementAt(col);
			cursorCol_ = Math.min(cursorCol_, colLabels_.size() -1);
			gridDeleteCol(col, updateParent);
			}
		resizeSpread();
		repaint();
		}

	//************************************************************************
	// methods to insert the column labels and extra data for the column
	//************************************************************************

	private final void colInsertCol(int insertCol, double dte)
	{
		int day = WCDate.getWeekDay(dte);
		int m = WCDate.getMonth(dte) - 1;
		int d = WCDate.getDay(dte);

		String labelText = dayName_[day].substring(0, Math.min(3, dayName_[day].length())) + "^" +
									months_[m].substring(0, Math.min(3, months_[m].length())) + " " + d;

		String dayText = dayName_[day];
		String dateText = months_[m] + " " + d;

		colLabels_.insertElementAt(new TccCLabel(dte, labelText, dayText, dateText), insertCol);
		}

										// insert blank cells for each row
	private final void gridInsertCol(int insertCol)
	{
		// Walks rows from last to first so each insertion does not move the positions of rows not
		// yet handled; cols_ still holds the old count here because colLabels_ grew but
		// resizeSpread has not run yet. Example: 2 rows, 3 cols, insert at 1 puts nulls at index 4
		// then 1.
		for (int i = rows_; i > 0; i--)
			grid_.insertElementAt(null, (i-1) * cols_ + insertCol);
		}

										// delete cells for each row

	public final void gridDeleteCol(int deleteCol, boolean updateParent)
	{
		// Runs before cols_ is refreshed, so (i-1) * cols_ uses the old width; going from the last
		// row down keeps earlier indices valid as elements are removed.
		for (int i = rows_; i > 0; i--) {
			if (updateParent)	// if it is not updateParent just remove it
				putCellData(i-1, deleteCol, null, true);
			grid_.removeElementAt((i-1) * cols_ + deleteCol);
			}
		}

	private void gridInsertRow(int insertRow)
	{
		// All new cells go in at the same index; each insert pushes the previous null right, so
		// cols_ nulls end up filling the new row. cols_ is unchanged by a row insert.
		int i = insertRow * cols_;
		for (int count = cols_; count > 0; count--)
			grid_.insertElementAt(null, i);
		}

	// Adds or removes a date column; informs the child when the first column appears on an empty grid

	public final int addNewDateColumnEx(GXDateCell dc)
	{
		int i = addNewDateColumn(dc);
		// The first column on a grid with no rows has no cell, so the child gets the date alone.
		if (rows_ == 0 && cols_ == 1)
			child_.setCellData(null, null, null, ((TccCLabel)colLabels_.elementAt(0)).id_, false);
		return(i);
		}
	
	//************************************************************************
	// Clipboard stuff
	//************************************************************************
		
	protected final void clipPaste()
	{
		GXClipItem ci;
		Transferable t;
		GRow dr;

		if (G.isProtected())
			return;
		if (isValidCell(cursorRow_, cursorCol_)) {
			t = G.clipboard.getContents(this);
			if (!(t instanceof GXClipItem))
				return;
			ci = (GXClipItem)t;
			dr = (GRow)ci.getData();
			pasteExpense(cursorRow_, cursorCol_, dr, "Y");
			}
		}

	protected final boolean clipCopy(int r, int c)
	{
		TccSpreadCell sc1;
		GXClipItem ci;
		
		sc1 = getCell(r, c);
		if (sc1 == null)
			return(false);
		
		//	can't copy a card!
		
		if (child_.isCard(sc1.data_))
			return(false);
		
		// Cards are never put on the clipboard.
		ci = new GXClipItem(sc1.data_, "SPRC" + sc1.data_.getText(0));
		G.clipboard.setContents(ci, ci);
		return(true);
		}

	protected final boolean clipCut(int r, int c)
	{
		TccSpreadCell sc1;
		
		if (G.isProtected())
			return(false);
		sc1 = getCell(r, c);
		if (sc1 != null) {
			// Cut is copy then a delete request to the child; it returns true even when the cell
			// is empty.
			clipCopy(r, c);
			child_.onChange(23000);
			}
		return(true);
		}
		
	//************************************************************************
	// method: addNewDateColumn(GXDateCell)
	//		adds a column when a date is selected in the date calendar,
	//		or removes an empty column when its date is deselected
	//
	//	Parameters:
	//		dc - the date being selected/deselected
	//
	//	Returns: index of the column found before the date
	//
	//************************************************************************

	private final int addNewDateColumn(GXDateCell dc)
	{
		double id = dc.getDate();
		int count = colLabels_.size();
		boolean fFound = false;
		TccCLabel cl;
		int i;

		// Scans from the newest date down; i ends at the last column whose date is not after the
		// selected one, or -1 if every column is later.
		for (i = count - 1; i >= 0; i--) {
			cl = (TccCLabel)colLabels_.elementAt(i);
			if (cl.id_ <= id) {
				if (cl.id_ == id)
					fFound = true;
				break;
				}
			}
										// add
		if (dc.select_) {
			if (!fFound)
				insertCol(i + 1, id);
			}
										// delete
		else {
			if (fFound) {
				boolean b = true;
				int k;
			
				// A column is removed on deselect only when every cell in it is empty; otherwise
				// the call only beeps.
				for (count = rows_, k = 0; count > 0 && b; count--)
					b = grid_.elementAt(k++ * cols_ + i) == null;
				if (b)
					deleteCol(i, false);
				else
					GUtil.beep();
				}
			}
		return(i);
		}

	//*******************************************************************
	// Methods to find cells
	//*******************************************************************

	//************************************************************************
	// method: addExpRow(TccExp)
	//		Adds a row for the expense type and moves the cursor to it
	//
	//	Parameters:
	//		te - the expense type
	//
	//	Returns: none
	//
	//************************************************************************

	public final void addExpRow(TccExp te)
	{
		cursorRow_ = addExpRow(te.code_, false);
		repaint();
		}

	//************************************************************************
	// method: addExpRow(String, boolean)
	//		Adds an expense type row to the spread
	//	Parameters:
	//		code - the expense code of the row to add
	//		fNewOnly - only add if no row with this code exists
	//
	//	Returns: index of the row, or -1
	//
	//************************************************************************

	private final int addExpRow(String code, boolean fNewOnly)
	{
		int rowIndex;
		
		rowIndex = fNewOnly ? findExpCode(code) : -1;
		if (rowIndex == -1) {
			TccExp te = TccBase.exp.get(code);
			if (te != null) {
				TccSpreadRow sr = new TccSpreadRow(te.code_, te.text_,
					child_.getExpenseObject(te.index));
				sr.picture_ = te.image_;
				sr.image_	= G.getImage(sr.picture_);
				sr.total_	= te.total_;
				addRow(sr);
				rowIndex = rowLabels_.size() - 1;
				}
			}
		return(rowIndex);
		}

	//*******************************************************************
	// Item add and delete
	//*******************************************************************

	//************************************************************************
	//	method: pasteExpense(int, int, GRow, String)
	//
	//	parameters:
	//			r, c - the grid position within the spread to paste into
	//			drExp - the expense to paste
	//			pasteUnlike - not used
	//
	//	returns: none
	//************************************************************************

	protected final void pasteExpense(int r, int c, GRow drExp, String pasteUnlike)
	{
		// Works on a copy so the clipboard record is unchanged and can be pasted again.
		GRow dr = (GRow)drExp.copy();
		TccSpreadRow sr;

		int count = colLabels_.size();
		String code;
		int y = 0, m = 0, d = 0;
		GRow itm;
		double cur;

		// move the copy to the target column's date, shifting its items too

		if (r < 0 || c < 0)
			return;

		if (c < count) {
			TccCLabel cl = (TccCLabel)colLabels_.elementAt(c);
			cur = dr.getDate(2);
			dr.setNumber(2, cl.id_);
			y = (int)cl.id_;
			m = (int)cur;
			// Shift between the target column date and the copied date, applied to each item so
			// they move with the expense. Example: source 100, target 103 moves every item date by
			// 3.
			d = y - m;
			itm = dr.getRow(46);
			for (int x = 0; x < itm.count(); x++) {
				GRow itmm = itm.getRow(x);
				itmm.setDate(2, itmm.getDate(2) + d);
				}
			}
		count = rowLabels_.size();
		if (r < count) {
			sr = (TccSpreadRow)rowLabels_.elementAt(r);
			code = sr.code_;
			// A paste onto a row with a different expense code is ignored.
			if (!code.equals(dr.getText(0)))
				return;
			}

		// add expense to the spread and notify the child
		addExpense(dr, true, true);
		fSetCellData_ = true; oldRow_ = -1; oldCol_ = -1;
		MoveInputField(true);
		child_.moveCursor();
		// If the child refuses the new expense, the pasted cell is removed.
		if(!child_.onChange(11000))
			deleteExpense();
		}

	//************************************************************************
	// method: deleteExpense()
	//	Purpose: deletes the expense item from the current cell
	//	Parameters:
	//		none
	//
	//	Returns: none
	//
	//************************************************************************

	public final void deleteExpense()
	{
		deleteCell(cursorRow_, cursorCol_);
		}

	//************************************************************************
	// Method: addExpense(GRow, boolean, boolean)
	//
	//	Purpose: Adds an expense to the grid at cursorRow, cursorCol....
	//	Parameters:
	//		r - the expense record to add
	//		fAddTrans - true to find or create the cell for the expense, false to update the current cell
	//		fUpdateParent - also update the expense table
	//
	//	Returns: true if the expense was placed
	//
	//************************************************************************

	public final boolean addExpense(GRow r, boolean fAddTrans, boolean fUpdateParent)
	{
		return(addExpenseEx(r, fAddTrans , fUpdateParent , true));
		}
		
	//************************************************************************
	// Method: addExpenseEx(GRow, boolean, boolean, boolean)
	//
	//	Purpose: Adds an expense to the grid at cursorRow, cursorCol....
	//	Parameters:
	//		r - the expense record to add
	//		fAddTrans - true to find or create the cell for the expense, false to update the current cell
	//		fUpdateParent - also update the expense table
	//		sendPeer - not used
	//
	//	Returns: true if the expense was placed
	//
	//************************************************************************
	
	public final boolean addExpenseEx(GRow r, boolean fAddTrans, boolean fUpdateParent, boolean sendPeer)
	{

		GRow gr;
		String code = r.getText(0);
		double id = r.getDate(2);
		TccSpreadRow sr;
		int count;

		// first find the cell where to move the cursor
		
		if (fAddTrans) {
			boolean fDateFound = false;
			boolean found = false;
			int i;
		
			// use the current cell if it is empty and matches
			
			if (cursorRow_ >= 0 && cursorCol_ >= 0) {
				try {
					TccCLabel cl = (TccCLabel)colLabels_.elementAt(cursorCol_);
					// Column ids are dates; the current cell is reused only when its date, expense
					// code and emptiness all match the new record.
					if (cl.id_ == id) {
						sr = (TccSpreadRow)rowLabels_.elementAt(cursorRow_);
						if (sr.code_.equals(code) && getCell(cursorRow_, cursorCol_) == null)
							found = true;
						}
					} catch (Exception e) {}
				}
			
			if (!found) {
				count = colLabels_.size();			
				for (i = 0; i < count; i++) {
					TccCLabel cl = (TccCLabel)colLabels_.elementAt(i);
					// Columns are kept in ascending date order, so the scan stops at the first
					// date not below the record's; i is then the match or the insert position,
					// which may equal the column count.
					if (cl.id_ >= id) {
						if (cl.id_ == id)
							fDateFound = true;
						break;
						}
					}
			
				// Set before insertCol because a new column is inserted exactly at i, and the
				// cursor has to point at it.
				cursorCol_ = i;
										// if date not found on cols, add them
				if (!fDateFound)
					insertCol(i, id);
			
										// look for a row with this code and an empty cell
				cursorRow_ = findEmptyRow(code, cursorCol_);
										// add code row if not found
				if (cursorRow_ == -1)
					cursorRow_ = addExpRow(code, false);
				}
			}
		else {
			GRow grTemp;
			
										// the entry at the cursor
			gr = getCellRow(cursorRow_, cursorCol_);
			grTemp = gr;
			if (gr == null) {
										// no valid cursor position
				if (cursorRow_ < 0 || cursorCol_ < 0) {
					// With no usable cursor, it is snapped to the top-left visible cell and
					// nothing is added.
					if (cursorRow_ < 0 && cursorCol_ >= 0)
						cursorRow_ = viewStartRow_;
					if (cursorCol_ < 0 && cursorRow_ >= 0)
						cursorCol_ = viewStartCol_;
					else {
						cursorRow_ = viewStartRow_;
						cursorCol_ = viewStartCol_;
						}
					return(false);
					}
				restoreRowColPosition();
				gr = getCellRow(cursorRow_, cursorCol_);
				if (gr == null)
					return(false);
				}
			if (gr != null) {
				double grd = gr.getDate(2);
				String grc = gr.getText(0);
				
				//	date or code changed, delete and re-add
				
				if (r.getText(15).length() <= 0 && (grd != id || !grc.equals(code))) {
					deleteExpense();
					return(addExpense(r, true, fUpdateParent));
					}
				}
			}

		// write over with the cursor in the final position
		
		putCellData(cursorRow_, cursorCol_, r, fUpdateParent);
		// Stops the next MoveInputField from pushing this cell back to the child, which has just
		// supplied it.
		fSetCellData_ = false;
		calcTotals();
		return(true);
		}
	
	//************************************************************************
	// Method: deleteCardKey(String key)
	//	Purpose: deletes a card by key
	//	Parameters:
	//		key - the key of the item to delete
	//
	//	Returns: none
	//
	//************************************************************************
	
	public final void deleteCardKey(String key)
	{
		int rows = rows_;
		int cols = cols_;
		TccSpreadCell sc = null;

		for (int i = rows - 1; i >= 0; i--)
			for (int j = cols - 1; j >= 0; j--) {
				sc = getCell(i, j);
				if (sc != null && sc.data_.getText(15).equals(key))
					deleteCell(i, j);
				}
		}
			
	//************************************************************************
	//	Method: compressGrid()
	//			removes empty rows and columns
	//	Parameters:
	//			none
	//	Returns: none
	//************************************************************************

	protected void compressGrid()
	{
		// Rows and columns are checked from the end because deletions shift later indices.
		for (int i = rows_ - 1; i >= 0; i--)
			checkDelRow(i);
		for (int i = cols_ - 1; i >= 0; i--)
			checkDelCol(i);
		}

	private void checkDelRow(int r)
	{
		boolean b;
		int i = r * cols_;
		int count;
		
		// A row counts as empty only when all its cols_ cells are null.
		for (count = cols_, b = true; count > 0 && b; count--)
			b = grid_.elementAt(i++) == null;
		if (b)
			deleteRow(r);
		}

	private void checkDelCol(int c)
	{
		boolean b = true;
		int count;
		int i;
		
		for (count = rows_, i = 0; count > 0 && b; count--)
			b = grid_.elementAt(i++ * cols_ + c) == null;
		if (b)
			deleteCol(c, false);
		}
		
	public final void deleteCell(int r, int c)
	{
		// The cell is cleared in the expense table first; the grid slot is then nulled so the cell
		// counts as empty.
		putCellData(r, c, null, true);
		boolean b;
		// Row and column cleanup happens only when delRow_ is set, which loadPreSet does only when
		// no preset expenses were loaded. Exceptions are swallowed, so an out-of-range cell does
		// nothing.
		try {
			grid_.setElementAt(null, getCellIndex(r, c));
			b = delRow_;
			if (b) {
				checkDelRow(r);
				checkDelCol(c);
				}
			calcTotals();
			} catch (Exception e) {
				}
	}

	//************************************************************************
	//	Method: findEmptyRow(String, int)
	//			Look on the grid for a row with the code whose cell in the
	//				given column is empty
	//
	//	Parameters:
	//			code - expense code of the row
	//			col - the column that must be empty, or -1 for any
	//	Returns: row, or -1
	//************************************************************************

	private final int findEmptyRow(String code, int col)
	{
		TccSpreadRow sr;
		int count = rowLabels_.size();
		int row = -1;

		for (int i = 0; i < count; i++) {
			sr = (TccSpreadRow)rowLabels_.elementAt(i);
			if (sr.code_.equals(code) && (col == -1 || getCell(i, col) == null)) {
				row = i;
				break;
				}
			}
		return(row);
		}

	//************************************************************************
	// method: putCellData(int, int, GRow, boolean)
	//		remove or insert a cell
	//	Parameters:
	//		r - the row of the cell
	//		c - the col of the cell
	//		dr - the GRow to insert
	//		fUpdateParent - also update the expense table for a new cell
	//
	//	Returns: none
	//************************************************************************

	public final void putCellData(int r, int c, GRow dr, boolean fUpdateParent)
	{
		TccSpreadCell d;
		int cell;
		GRow drc;
		TccSpreadRow sr;

		cell = r * cols_ + c;
		// Negative index means a negative row or column; the range check below also rejects
		// positions past the grid.
		if (cell < 0)
			return;
		if (r > rows_ - 1 || r < 0 || c > cols_ - 1 || c < 0)
			return;

		d = (TccSpreadCell)grid_.elementAt(cell);
		drc = dr;
		if (d == null)
			if (dr == null)
				return;
			else {// insert a new cell
				sr = (TccSpreadRow)rowLabels_.elementAt(r);
				// A row with no expense object cannot own cells, so the record is dropped.
				if (sr.object_ == null)
					return;
				d = new TccSpreadCell(sr.object_.getCellIndex());
				// A new cell writes through to the expense table only when asked; a replacement
				// always does.
				d.setData(fUpdateParent ? theExp_ : null, drc);
				grid_.setElementAt(d, cell);
				}
		else
			// replace with the new data
			d.setData(theExp_, drc);
		}
	
	//************************************************************************
	// method: setFocus(boolean)
	//		handle new focus state
	//	Parameters:
	//		b - true for get focus
	//
	//	Returns: boolean
	//		result of GXItem.setFocus
	//
	//************************************************************************

	public final boolean setFocus(boolean b)
	{
		if (b != gotFocus_) {
			G.setTracking(b, this);
			drawCellCursor(cursorRow_, cursorCol_, true);
			}
		return(super.setFocus(b));
		}

	//************************************************************************
	// method: calcTotals()
	//	Purpose: calculates the row, column and spread totals
	//	Parameters:
	//		none
	//
	//	Returns: none
	//
	//************************************************************************

	public final void calcTotals()
	{
		int i, j;
		int rows = rows_;
		int cols = cols_;
		TccSpreadRow rl;
		TccCLabel cl;
		TccSpreadCell d;
		double spTot = 0;
		double n;
		int totals[] = new int[3];

		for (i = 0; i < rows; i++) {
			rl = (TccSpreadRow)rowLabels_.elementAt(i);
			rl.dTotal = 0;
			}

		for (j = 0; j < cols; j++) {
			cl = (TccCLabel)colLabels_.elementAt(j);
			cl.dTotal = 0;
			}

		for (i = 0; i < rows; i++) {
			rl = (TccSpreadRow)rowLabels_.elementAt(i);
			for (j = 0; j < cols; j++) {
				cl = (TccCLabel)colLabels_.elementAt(j);
				d = getCell(i, j);
				if (d != null) {
					// Ordinary rows ask their expense object which fields feed the row, column and
					// overall totals, with -1 meaning none; total rows add field 4 to all three.
					if (!rl.total_) {
						rl.object_.getTotalIndex(totals);
						if (totals[0] != -1)
							rl.dTotal += d.getNumber(totals[0]);
						if (totals[1] != -1)
							cl.dTotal += d.getNumber(totals[1]);
						if (totals[2] != -1)
							spTot += d.getNumber(totals[2]);
						}
					else {
						n = d.getNumber(4);
						rl.dTotal += n;
						cl.dTotal += n;
						spTot += n;
						}
					}
				}
			}
		spreadTotal_ = spTot;
		repaint();
		}

	public void lockDates(GRow gr)
	{
		int ins;
		double d;
		
		int count = gr.count();
		
		// Any locked date locks the columns; each missing date is inserted in order, and dates
		// already present are skipped.
		fLocked_ = count > 0;
		for (int i = 0; i < count; i++) {
			d = gr.getNumber(i);
			ins = findInsertPos(d);
			if (ins != -1)
				insertCol(ins, d);
			}
		}

	private int findInsertPos(double dte)
	{
		TccCLabel cl;
		int cnt = colLabels_.size();

		for (int i = 0; i < cnt; i++) {
			cl = (TccCLabel)colLabels_.elementAt(i);
			// Returns the first index with a later date, -1 when the date exists, or the count to
			// append.
			if (cl.id_ < dte)
				continue;
			if (cl.id_ == dte)
				return(-1);
			return(i);
			}
		return(cnt);
		}

	//************************************************************************
	//	Misc helper methods
	//************************************************************************

	private int findExpCode(String exp)
	{
		TccSpreadRow sr;
		int i;
		int count = rowLabels_.size();

		for (i = 0; i < count; i++) {
			sr = (TccSpreadRow)rowLabels_.elementAt(i);
			if (sr.code_.equals(exp))
				return(i);
			}
		return(-1);
		}

	//************************************************************************
	// method: drawIt(Graphics, boolean)
	//		draws the entire spread
	//	Parameters:
	//		g - the graphics context
	//		fFocus - focus state
	//
	//	Returns: none 
	//
	//************************************************************************

	public void drawIt(Graphics g, boolean fFocus)
	{
		if (G.isUI(G.UI_CLASSIC))
			drawItClassic(g, fFocus);
		else
			drawItXP(g, fFocus);
		}

	public void drawItClassic(Graphics g, boolean fFocus)
	{
		this.g = g;
		Component comp = panCanvas_;
		int displayRows = displayRows_;
		boolean fEnabled = true;

		//**************************************************************************
		// Draw row labels
		//**************************************************************************

		// top left box

		g.setFont(font_);
		FontMetrics fm = g.getFontMetrics();

		clearCells(g);
		G.Draw3DBox(g, x, y, cxLabel_,cyLabel_, labelFillColor_, 1 /*wide*/, true /*inset*/);
  
		// scroll arrows
	
		if (viewStartRow_ > 0)
			g.drawImage(imageUpArrow_, x + cxLabel_ - 15, y + cyLabel_ - 15, comp);

		if (viewStartCol_ > 0)
			g.drawImage(imageLeftArrow_, x + cxLabel_ - 15, y, comp);

		int endCount = viewStartRow_ + displayRows;
		String label = null;
		TccSpreadRow sr = null;
		boolean fProtected = G.isProtected();
		boolean fFull = fProtected;
	
		int yy = 0;
		int xx = x;

		for (int i = viewStartRow_, j = 0; i < endCount; i++, j++) {
			yy = y + cyLabel_ + j * cyCell_;

			boolean fHilite = (cursorRow_ == i && fEnabled);
				G.Draw3DBox(g, xx, yy, cxLabel_, cyCell_,
				fHilite ? labelFillColorHi_ : labelFillColor_, 1 /*wide*/, !fHilite);

			if (i < rows_) {
				sr = (TccSpreadRow)rowLabels_.elementAt(i);
				G.DrawTextInBox(g, xx + xLabel_, yy, cxLabel_ - xLabel_ - 1, cyCell_, sr.text_,
					fHilite ? labelTextColorHi_ : labelTextColor_, 2, fEnabled);
				g.drawImage(sr.image_, xx + xMini_, yy + 1, 10, 10, comp);

				drawRowTotal(g, i, sr.dTotal);
				}
			else if (j == viewRows_ && !fProtected) {
				g.drawImage(imageDownArrow_, xx, yy, comp);
				fFull = true;
				}
			}

		// label of the totals row

		yy = y + cyLabel_ + displayRows * cyCell_;
		g.setColor(labelFillColor_);
		g.fillRect(xx, yy+1, cxLabel_ + (1 +viewCols_) * cxCell_ + cxTotalSpacer_,  1);
	
		yy += cyTotalSpacer_;
		G.Draw3DBox(g, xx, yy, cxLabel_, cyCell_, labelFillColor_, 1 /*wide*/, true /*inset*/);
		g.setFont(fontbold_);
	
		if (fEnabled) {
			G.DrawTextInBox(g, xx, yy, cxLabel_, cyCell_, totText_, labelTextColor_, 4, fEnabled);
			if (viewStartRow_ + displayRows_ < rows_)
				g.drawImage(imageDown2Arrow_, xx + cxLabel_ - 15, yy, comp);

			if (!fFull)
				g.drawImage(imageDownArrow_, xx, yy, comp);
			}

		//*****************************************************************************************************
		// Draw column labels which are the various dates
		//*****************************************************************************************************

		g.setFont(font_);
		boolean fHilite;
	
		int colcount = colLabels_.size();
		int visCols = Math.min(viewCols_, colcount);
		endCount = viewStartCol_ + viewCols_;
		yy = y;
		fFull = fProtected;
	
		for (int i = viewStartCol_, j = 0; i < endCount; i++, j++) {
			xx = x + cxLabel_ + j * cxCell_;
	
			fHilite = (cursorCol_ == i && fEnabled);

			G.Draw3DBox(g, xx, yy, cxCell_, cyLabel_,
				fHilite ? labelFillColorHi_ : labelFillColor_, 1 /*wide*/, !fHilite);
		
			if (i < colcount) {

				TccCLabel cl = (TccCLabel)colLabels_.elementAt(i);
				try {
					G.DrawTextInBox(g, xx, yy, cxCell_, cyLabel_, cl.getText(),
							cursorCol_ != i ? labelTextColor_ : labelTextColorHi_, 4, fEnabled);
					}
				catch (Exception e) {
					G.DrawTextInBox(g, xx, yy, cxCell_, cyLabel_, cl.getText(),
							cursorCol_ != i ? labelTextColor_ : labelTextColorHi_, 4, fEnabled);
					}
				drawColTotal(g, i, cl.dTotal);
				}
			else if (j == visCols && !fProtected  && !fLocked_) {// the first empty column
				g.drawImage(imageDownArrow_, xx, yy, comp);
				fFull = true;
				}
			}

		// column for the overall totals

		xx += cxCell_;

		// spacer between the cells and the totals column

		g.setColor(labelFillColor_);
		g.fillRect(xx, yy, cxTotalSpacer_, cyLabel_ + (1 + viewRows_) * cyCell_ + cyTotalSpacer_);
		xx += cxTotalSpacer_;
	
		// label of the totals column
		G.Draw3DBox(g, xx, yy, cxCell_, cyLabel_, labelFillColor_, 1 /*wide*/, true /*inset*/);

			g.setFont(fontbold_);
	
		if (fEnabled) {
			DrawTextInBox(g, xx, yy, cxCell_, cyLabel_, totText_, labelTextColor_);

			if (viewStartCol_ + viewCols_ < cols_)
				g.drawImage(imageRightArrow_, xx + cxCell_ - 15, yy, comp);
			}

		if (!fFull && !fLocked_)
			g.drawImage(imageDownArrow_, xx, yy, comp);

			g.setFont(font_);

		//**************************************************************************
		// Draw the grid lines
		//**************************************************************************

		int maxCols = viewStartCol_ + viewCols_;
		int maxRows = viewStartRow_ +
						Math.max(0, Math.min(rows_ - viewStartRow_, displayRows_));

		xx = x + cxLabel_;
		yy = y + cyLabel_ + cyCell_ - 1;

		for (int k = 0; k < displayRows; k++) {
			g.setColor(Color.gray.brighter());
			g.drawLine(xx, yy, xx + cxCell_ * (1 + viewCols_) + cxTotalSpacer_, yy);

			g.setColor(Color.black);
			g.drawLine(xx, yy+1, xx + cxCell_ * (1 + viewCols_) + cxTotalSpacer_, yy + 1);
	
			yy += cyCell_;
			}

		// lines around the totals row

		yy -= cyCell_;
		yy += cyTotalSpacer_;
		for (int k = 0; k < 2; k++) {
			g.setColor(Color.gray.brighter());
			g.drawLine(xx, yy, xx + cxCell_ * (1 + viewCols_) + cxTotalSpacer_, yy);

			g.setColor(Color.black);
			g.drawLine(xx, yy+1, xx + cxCell_ * (1 + viewCols_) + cxTotalSpacer_, yy + 1);
			yy += cyCell_;
			}


		// vertical dividers

		xx += cxCell_ -1;
		yy = y + cyLabel_;
		int rr = 1 + displayRows;
		int cy = yy + cyCell_ * rr + cyTotalSpacer_;
	
		for (int k = 0; k < viewCols_; k++) {
			g.setColor(Color.gray.brighter());
			g.drawLine(xx, yy, xx, cy);

			g.setColor(Color.black);
			g.drawLine(xx + 1, yy, xx + 1, cy);
			xx += cxCell_;
			}
		xx -= cxCell_;
		xx += cxTotalSpacer_;

	
		// vertical lines around the totals column
		for (int k = 0; k < 2; k++) {
			g.setColor(Color.gray.brighter());
			g.drawLine(xx, yy, xx, cy);
			g.setColor(Color.black);
			g.drawLine(xx + 1, yy, xx + 1, cy);
			xx += cxCell_;
			}

		//**************************************************************************
		// Draw cells data
		//**************************************************************************

		g.setColor(cellTextColor_);

		// now loops thru the cells
		int overflowCx = -1;

		for (int i = viewStartRow_; i < maxRows; i++) {
			for (int j = viewStartCol_; j < maxCols; j++) {
				if (j < cols_) {
					int cellOver = DrawCell(g, fm, i, j, null);
					if (cellOver > overflowCx)
						overflowCx = cellOver;
					}
				}

			// widen the cells if any text doesn't fit and redraw

			if (overflowCx != -1) {
				// Widening cxCell_ changes the layout of every column, so the spread is resized
				// and the whole draw restarts; the recursion ends once no cell overflows, since
				// cxCell_ then is at least every measured width.
				cxCell_ = overflowCx;
				resizeSpread();
				repaint();
				drawIt(g, fFocus);
				return;
				}
			}
	
		//**************************************************************************
		// Draw totals data
		//**************************************************************************

		drawSpreadTotal(g, displayRows);
		MoveInputField(false);
	}

	public void drawItXP(Graphics g, boolean fFocus)
	{
		this.g = g;
		Component comp = panCanvas_;
		int displayRows = displayRows_;
		boolean fEnabled = true;

		//**************************************************************************
		// Draw row labels
		//**************************************************************************

		// top left box

		g.setFont(font_);
		FontMetrics fm = g.getFontMetrics();

		clearCells(g);
		g.setColor(labelFillColor_);
		g.fillRect(x + 1, y + 1, cxLabel_ - 2, cyLabel_ - 2);
		g.setColor(borderColor_);
		g.drawRect(x, y, cxLabel_, cyLabel_);
  
		// scroll arrows
	
		if (viewStartRow_ > 0)
			g.drawImage(imageUpArrow_, x + cxLabel_ - 15, y + cyLabel_ - 15, comp);

		if (viewStartCol_ > 0)
			g.drawImage(imageLeftArrow_, x + cxLabel_ - 15, y, comp);

		int endCount = viewStartRow_ + displayRows;
		String label = null;
		TccSpreadRow sr = null;
		boolean fProtected = G.isProtected();
		boolean fFull = fProtected;
	
		int yy = 0;
		int xx = x;

		for (int i = viewStartRow_, j = 0; i < endCount; i++, j++) {
			yy = y + cyLabel_ + j * cyCell_;

			boolean fHilite = (cursorRow_ == i && fEnabled);
			g.setColor(fHilite ? labelFillColorHi_ : labelFillColor_);
			g.fillRect(xx + 1, yy + 1, cxLabel_ - 2, cyCell_ - 2);
			g.setColor(borderColor_);
			g.drawRect(xx, yy, cxLabel_, cyCell_);

			if (i < rows_) {
				sr = (TccSpreadRow)rowLabels_.elementAt(i);
				G.DrawTextInBox(g, xx + xLabel_, yy, cxLabel_ - xLabel_ - 1, cyCell_, sr.text_,
					fHilite ? labelTextColorHi_ : labelTextColor_, 2, fEnabled);
				g.drawImage(sr.image_, xx + xMini_, yy + 1, 10, 10, comp);

				drawRowTotal(g, i, sr.dTotal);
				}
			else if (j == viewRows_ && !fProtected) {
				g.drawImage(imageDownArrow_, xx, yy, comp);
				fFull = true;
				}
			}

		// label of the totals row

		yy = y + cyLabel_ + displayRows * cyCell_;
		yy += cyTotalSpacer_;
		g.setColor(labelFillColor_);
		g.fillRect(xx + 1, yy + 1, cxLabel_ - 2, cyCell_ - 2);
		g.setColor(borderColor_);
		g.drawRect(xx, yy, cxLabel_, cyCell_);
		
		g.setFont(fontbold_);
	
		if (fEnabled) {
			G.DrawTextInBox(g, xx, yy, cxLabel_, cyCell_, totText_, labelTextColor_, 4, fEnabled);
			if (viewStartRow_ + displayRows_ < rows_)
				g.drawImage(imageDown2Arrow_, xx + cxLabel_ - 15, yy, comp);

			if (!fFull)
				g.drawImage(imageDownArrow_, xx, yy, comp);
			}

		//*****************************************************************************************************
		// Draw column labels which are the various dates
		//*****************************************************************************************************

		g.setFont(font_);
		boolean fHilite;
	
		int colcount = colLabels_.size();
		int visCols = Math.min(viewCols_, colcount);
		endCount = viewStartCol_ + viewCols_;
		yy = y;
		fFull = fProtected;
	
		for (int i = viewStartCol_, j = 0; i < endCount; i++, j++) {
			xx = x + cxLabel_ + j * cxCell_;
	
			fHilite = (cursorCol_ == i && fEnabled);

			g.setColor(fHilite ? labelFillColorHi_ : labelFillColor_);
			g.fillRect(xx + 1, yy + 1, cxCell_ - 2, cyLabel_ - 2);
			g.setColor(borderColor_);
			g.drawRect(xx, yy, cxCell_, cyLabel_);

		
			if (i < colcount) {

				TccCLabel cl = (TccCLabel)colLabels_.elementAt(i);
				try {
					G.DrawTextInBox(g, xx, yy, cxCell_, cyLabel_, cl.getText(),
							cursorCol_ != i ? labelTextColor_ : labelTextColorHi_, 4, fEnabled);
					}
				catch (Exception e) {
					G.DrawTextInBox(g, xx, yy, cxCell_, cyLabel_, cl.getText(),
							cursorCol_ != i ? labelTextColor_ : labelTextColorHi_, 4, fEnabled);
					}
				drawColTotal(g, i, cl.dTotal);
				}
			else if (j == visCols && !fProtected  && !fLocked_) {// the first empty column
				g.drawImage(imageDownArrow_, xx, yy, comp);
				fFull = true;
				}
			}

		// column for the overall totals

		xx += cxCell_;
		xx += cxTotalSpacer_;
	
		// label of the totals column
		
		g.setColor(labelFillColor_);
		g.fillRect(xx + 1, yy + 1, cxCell_ + widthFudge_ - 2, cyLabel_ - 2);
		g.setColor(borderColor_);
		g.drawRect(xx, yy, cxCell_ + widthFudge_, cyLabel_);
		
		g.setFont(fontbold_);
	
		if (fEnabled) {
			DrawTextInBox(g, xx, yy, cxCell_ + widthFudge_, cyLabel_, totText_, labelTextColor_);

			if (viewStartCol_ + viewCols_ < cols_)
				g.drawImage(imageRightArrow_, xx + cxCell_ + widthFudge_ - 15, yy, comp);
			}

		if (!fFull && !fLocked_)
			g.drawImage(imageDownArrow_, xx, yy, comp);

			g.setFont(font_);

		//**************************************************************************
		// Draw the grid lines
		//**************************************************************************

		int maxCols = viewStartCol_ + viewCols_;
		int maxRows = viewStartRow_ +
						Math.max(0, Math.min(rows_ - viewStartRow_, displayRows_));

		xx = x + cxLabel_;
		yy = y + cyLabel_ + cyCell_;

		for (int k = 0; k < displayRows; k++) {
			g.setColor(borderColor_);
			g.drawLine(xx, yy, xx + cxCell_ * viewCols_, yy);
			g.drawLine(xx + cxCell_ * viewCols_ + cxTotalSpacer_, yy, xx + cxCell_ * (1 + viewCols_) + cxTotalSpacer_ + widthFudge_, yy);
	
			yy += cyCell_;
			}

		// lines around the totals row

		yy -= cyCell_;
		yy += cyTotalSpacer_;
		for (int k = 0; k < 2; k++) {
			g.setColor(borderColor_);
			g.drawLine(xx, yy, xx + cxCell_ * viewCols_, yy);
			g.drawLine(xx + cxCell_ * viewCols_ + cxTotalSpacer_, yy, xx + cxCell_ * (1 + viewCols_) + cxTotalSpacer_ + widthFudge_, yy);
			yy += cyCell_;
			}


		// vertical dividers

		xx += cxCell_;
		yy = y + cyLabel_;
		int rr = displayRows;
		int cy = yy + cyCell_ * rr;
	
		for (int k = 0; k < viewCols_; k++) {
			g.setColor(borderColor_);
			g.drawLine(xx, yy, xx, cy);
			g.drawLine(xx, cy+cyTotalSpacer_, xx, cy + cyTotalSpacer_ + cyCell_);
			xx += cxCell_;
			}
		xx -= cxCell_;
		xx += cxTotalSpacer_;

	
		// vertical lines around the totals column
		for (int k = 0; k < 2; k++) {
			g.setColor(borderColor_);
			if (k == 1)
				xx += widthFudge_;
			g.drawLine(xx, yy, xx, cy);
			g.drawLine(xx, cy+cyTotalSpacer_, xx, cy + cyTotalSpacer_ + cyCell_);
			xx += cxCell_;
			}

		//**************************************************************************
		// Draw cells data
		//**************************************************************************

		g.setColor(cellTextColor_);

		// now loops thru the cells
		int overflowCx = -1;

		for (int i = viewStartRow_; i < maxRows; i++) {
			for (int j = viewStartCol_; j < maxCols; j++) {
				if (j < cols_) {
					int cellOver = DrawCell(g, fm, i, j, null);
					if (cellOver > overflowCx)
						overflowCx = cellOver;
					}
				}

			// widen the cells if any text doesn't fit and redraw

			if (overflowCx != -1) {
				// Same widening and redraw as the classic drawing path; cxCell_ is static, so
				// every spread shares the new width.
				cxCell_ = overflowCx;
				resizeSpread();
				repaint();
				drawIt(g, fFocus);
				return;
				}
			}
	
		//**************************************************************************
		// Draw totals data
		//**************************************************************************

		drawSpreadTotal(g, displayRows);
		MoveInputField(false);
	}

	protected String getTipText(Point p)
	{
		int row = getRowFromY(p.y);
		int col = getColFromX(p.x);

		int visCols = Math.min(viewCols_, colLabels_.size());

		if (col >= visCols)
			return(null);

		if (row == -1) {
			String[] sa = new String[1];
			// The panel fills sa[0] with the tip text for the heading under the point.
			getGPanel().onChange(1001, sa, new Integer(col + viewStartCol_), null);
			return(sa[0]);
			}

		return(null);
		}

	protected boolean contains(int ex, int ey)
	{
		// Hit area and repaint area include widthFudge_ for the wider totals column of the
		// non-classic look.
		return(ex >= x && ex <= x + cx + widthFudge_ &&
				ey >= y && ey <= y + cy &&
				visible_);
		}

	public void repaint()
	{
		repaint(x, y, cx + widthFudge_, cy);
	}
	}
