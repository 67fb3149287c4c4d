/*
 * Shows a month calendar as a 6 by 7 grid of date cells on its own canvas, with a month and year
 * header, optional paging arrows, weekday names and optional footer buttons, and lets the user
 * pick dates with the mouse or keyboard. setInit attaches the canvas to a panel and stores the
 * control and panel that later receive results; it must run before the calendar is shown.
 * setCalendar fills the 42 cells with consecutive dates starting on the first weekday column, and
 * the handlers flip cell selection, move the cursor or page months on top of that grid. Selection
 * works in multi-day, single-day or week mode (one or two rows), and a date range or an explicit
 * date list decides which cells may be picked. Closing is usually split in two: a press sets
 * fClose_, and the matching release hides the calendar and hands result_ to the control.
 */
package exc.gx;

import exc.com.GUtil;
import exc.com.GVector;
import exc.com.WCDate;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Panel;
import java.awt.Rectangle;
import java.awt.SystemColor;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

public class GXCalndr extends GXItem implements GXCBackInt, GXControlInt {
	/**
	 * Indexes into butText, buttons_ and but_ for the four footer buttons.
	 */
	public static final int OK = 0;
	public static final int TODAY = 1;
	public static final int NONE = 2;
	public static final int CANCEL = 3;

	/**
	 * Footer button labels; callBack compares the String id it receives against these to tell
	 * which button fired.
	 */
	private String[] butText = new String[4];
	/**
	 * Shared by all instances; drawItEx replaces it on every paint and draws a highlight box on
	 * the cell equal to it, and the TODAY button returns it marked selected.
	 */
	private static GXDateCell today_ = new GXDateCell();

	/**
	 * When set, the next MOUSE_RELEASED is swallowed and the flag is cleared.
	 */
	protected boolean fIgnoreMouseRelease_ = false;

	private Panel topPan_ = null;
	/**
	 * Screen offset of the owning panel from the top panel, added in setBounds and setLocation so
	 * the canvas lands in the top panel's coordinates.
	 */
	private int xOffset_ = 0, yOffset_ = 0;
	private GXCanvas myCanvas_ = null;

	/**
	 * Cursor cell; -1 means no cursor is shown.
	 */
	private int cursorStartRow_ = -1, cursorStartCol_ = -1;
	private boolean fSelectMany_ = true;
	/**
	 * Index, row and column of the most recently selected cell, written by flipCell and
	 * selectDate; -1 when nothing has been selected.
	 */
	private int lastSelectCell_ = -1, lastSelectRow_ = -1, lastSelectCol_ = -1;
	private boolean scrollMonths_ = true;
	/**
	 * Explicit allowed dates; when non-null, isEnabled accepts only exact matches and ignores
	 * lowDate_ and highDate_.
	 */
	private double[] dates_ = null;
	protected WCDate lowDate_ = null, highDate_ = null;

	/**
	 * First day of the months holding the limits; isPageOk stops paging once startDate reaches
	 * them.
	 */
	private WCDate lowStartDate_ = null, highStartDate_ = null;

	/**
	 * Geometry: each cell is 20 wide, date rows are 13 tall, and the grid starts at y = 20 + 20 =
	 * 40, so the calendar is 140 wide and 6*13 + 40 = 118 tall without the 16 pixel footer.
	 */
	private static final int cxCell_ = 20;
	private static final int cyCell_ = 20;
	private static final int cyDate_ = 13;
	private static final int cyFoot_ = 16;
	private static final int cyHeader_ = 20;
	private static final int cxCalendar_ = 7 * cxCell_;
	/**
	 * Not final because setButtonsVisible adds or removes the footer height.
	 */
	private int cyCalendar_ = 6 * cyDate_ + cyHeader_ + cyCell_;
	private static final int rows_ = 6;
	private static final int cols_ = 7;
	private static final int vcount_ = rows_ * cols_;

	/**
	 * Last cell touched by a press or drag, so a drag does not reapply the same cell.
	 */
	private int dragRow_ = -1, dragCol_ = -1;
	/**
	 * Hit areas for the header, rebuilt on each paint when scrollMonths_ is set; null before the
	 * first paint.
	 */
	private Rectangle leftButton = null, rightButton = null, calButton = null;

	/**
	 * Selection state a drag applies: the opposite of the state of the cell first pressed.
	 */
	private boolean dragSelect_ = false;

	/**
	 * First day of the displayed month; null until selectDate or setCalendar runs, and reset to
	 * null by selectDate(-1).
	 */
	private GXDateCell startDate = null;
	private GXCalCtlInt control_ = null;
	/**
	 * The 42 grid cells in row-major order, so the cell at row r and column c is at index r*7 + c.
	 */
	private GVector cells = new GVector(vcount_);
	private boolean fButtonsVisible_ = false;

	protected boolean fPreSelect_ = true;
	/**
	 * Which footer buttons were requested; the buttons themselves are built in setInit.
	 */
	private boolean[] buttons_ = new boolean[4];
	private GButton[] but_ = new GButton[4];
	private static Image imageLeft_ = null, imageRight_ = null;
	private boolean fSelectClose_ = true;
	/**
	 * Set during a press to ask for the calendar to close; the following release performs the
	 * close.
	 */
	private boolean fClose_ = false;
	private String[] months_ = null, dayName_ = null;

	/**
	 * These members answer with fixed values: the calendar has no drop button or text field, and
	 * buttonContains never reports a hit.
	 */
	public boolean stayOpen() {
		return false;
	}

	public final GButton getButton() {
		return null;
	}

	public final GXTextField getInput() {
		return null;
	}

	public void setSubVisible(Object control, boolean vis) {
	}

	public boolean controlSetText(Object ptext, boolean fChange) {
		return true;
	}

	/**
	 * Loads month names, day names and button labels, then builds the cell grid and canvas.
	 */
	public GXCalndr() {
		super(11);
		if (months_ == null) {
			months_ = G.getMonths();
			dayName_ = G.getDays();
		}
		if (butText[0] == null) {
			butText[0] = G.gs_("OKX");
			butText[1] = G.gs_("TOD");
			butText[2] = G.gs_("NON");
			butText[3] = G.gs_("CAN");
		}
		GXCalndrStart();
	}

	protected int actionmsg_ = -1;

	/**
	 * week_ becomes -1 when week mode is off, otherwise the number of rows picked at once; any
	 * type other than 1 or 2 falls back to 1, so setWeek(true, 3) gives one row.
	 */
	public void setWeek(boolean tf, int weekType) {
		week_ = tf ? weekType : -1;
		if (tf && week_ != 1 && week_ != 2)
			week_ = 1;
	}

	public void setWeek(boolean tf) {
		setWeek(tf, 1);
	}

	public final boolean buttonContains(int x, int y) {
		return false;
	}

	/**
	 * Hides the calendar and sends null text to the control unless stay_ keeps it open.
	 */
	public final void close() {
		if (stay_)
			return;
		control_.setSubVisible(this, false);
		control_.controlSetText(null, true);
	}

	/**
	 * OK returns the last selected cell, but only in single-select mode; TODAY returns today_
	 * marked selected; NONE returns a zero date; CANCEL returns null. Results other than OK are
	 * parked in result_ and fClose_ is set, so the release handler delivers them. OK hides the
	 * calendar and sends its result at once.
	 */
	public final void callBack(Object id) {
		WCDate newDate = null;
		String ids = (String) id;
		if (ids.equals(butText[0])) {
			if (!fSelectMany_) {
				if ((lastSelectCell_ == -1) || control_ == null)
					;
				else
					newDate = (GXDateCell) cells.elementAt(lastSelectCell_);
			}
		} else if (ids.equals(butText[1])) {
			today_.select_ = true;
			newDate = today_;
		} else if (ids.equals(butText[2])) {
			newDate = new WCDate(0.0);
		}

		if (control_ != null) {
			if (!ids.equals(butText[0])) {
				result_ = newDate;
				fClose_ = true;
			} else {
				if (!(this instanceof GXCalndr)) {
					G.setBlockMouse(true);
				}

				control_.setSubVisible(this, false);
				control_.controlSetText(newDate, true);
			}
		}
	}

	/**
	 * While visible, the panel's listeners are attached to the canvas so its events reach the
	 * panel handlers; hiding detaches them again.
	 */
	public void setVisible(boolean v) {
		visible_ = v;
		myCanvas_.setVisible(v);
		if (G.isJava2() && v)
			repaint();

		if (thePan_ == null)
			return;

		if (v) {
			if (!G.isJava2Ex())
				myCanvas_.addKeyListener(thePan_.getKeyListener());
			myCanvas_.addMouseListener(thePan_.getMouseListener());
			myCanvas_.addMouseMotionListener(thePan_.getMouseMotionListener());
		} else {
			if (!G.isJava2Ex())
				myCanvas_.removeKeyListener(thePan_.getKeyListener());
			myCanvas_.removeMouseListener(thePan_.getMouseListener());
			myCanvas_.removeMouseMotionListener(thePan_
					.getMouseMotionListener());
			if (G.isJava2())
			{ // create and dispose a temporary frame
				Frame fm = new GXFrame(G.createObject("exc.fe.FeMini"), false,
						false);
				fm.dispose();
			}
		}
	}

	public final void scrollMonths(boolean scroll) {
		scrollMonths_ = scroll;
	}

	/**
	 * Passing true moves forward one month, false moves back one.
	 */
	public final void scroll(boolean left) {
		setMoveMonth(left ? 1 : -1);
	}

	/**
	 * -1 selects single days; 1 or 2 is the number of rows selected together.
	 */
	private int week_ = -1;
	/**
	 * When true, the calendar stays open after a pick or key press.
	 */
	protected boolean stay_ = false;

	/**
	 * Only used in multi-select day mode. The pointer maps to row (y - 40) / 13 and column x / 20,
	 * so x = 45, y = 70 gives row 2, column 2, cell 16. Each newly entered enabled cell takes
	 * dragSelect_, and only that cell is repainted.
	 */
	public boolean handleMouseDragged(MouseEvent e) {
		if (!fSelectMany_ || week_ != -1)
			return true;
		int x = e.getX();
		int y = e.getY();
		int row = y - cyHeader_ - cyCell_;
		if (row < 0)
			return true;
		row /= cyDate_;
		int col = x / cxCell_;

		if (row == dragRow_ && col == dragCol_)
			return true;
		if (row >= rows_ || col < 0 || col >= cols_)
			return true;
		if ((row * cols_ + col >= vcount_))
			return true;

		GXDateCell d = (GXDateCell) cells.elementAt(row * cols_ + col);
		if (!isEnabled(d))
			return true;
		if (d.select_ != dragSelect_ && d.enable_) {
			d.select_ = dragSelect_;
			if (msg_ != -1)
				thePan_.onChange(msg_, d, "", null);
		}
		dragRow_ = row;
		dragCol_ = col;
		myCanvas_.repaint(cxCell_ * col, cyHeader_ + cyCell_ + cyDate_ * row - 1,
				cxCell_, cyDate_ + 1);
		return true;
	}

	/**
	 * Width and height are ignored: the item keeps its own cx and cy, and the canvas is 2 pixels
	 * larger on each axis to fit the border.
	 */
	public final void setBounds(int x1, int y1, int width, int height) {
		x1 += xOffset_;
		y1 += yOffset_;
		super.setBounds(x1, y1, cx, cy);
		myCanvas_.setBounds(x1, y1, cx + 2, cy + 2);
	}

	/**
	 * The canvas is hidden while it moves. Footer buttons sit on the footer row at x = 5, 75 and
	 * 145, and the loop stops after the third button is placed.
	 */
	public final void setLocation(int x1, int y1) {
		x1 += xOffset_;
		y1 += yOffset_;
		super.setLocation(x1, y1);

		boolean fVis = myCanvas_.isVisible();
		if (fVis)
			myCanvas_.setVisible(false);
		int ix1 = 5;
		int iy = (G.isUI(G.UI_CLASSIC)) ? cy - cyFoot_ + 1 : cy - cyFoot_;
		int j = 0;
		for (int i = 0; i < 4; i++) {
			if (but_[i] != null) {
				but_[i].setLocation(ix1, iy);
				if (++j > 2)
					break;
				ix1 += 70;
			}
		}
		myCanvas_.setLocation(x1, y1);
		if (fVis)
			myCanvas_.setVisible(true);
	}

	/**
	 * Events from the canvas carry canvas coordinates, so they are shifted by the item's position
	 * before contains() is tested, and shifted back before hit-testing cells.
	 */
	public boolean handleMouseEvent(Object parent, MouseEvent e) {
		boolean gotIt = true;
		int id = e.getID();
		int x = e.getX();
		int y = e.getY();
		boolean fCan = e.getSource() instanceof GXCanvas;
		if (fCan) {
			x += this.x;
			y += this.y;
		}

		// Moving the mouse cancels a pending close.
		if (id == MouseEvent.MOUSE_MOVED)
			fClose_ = false;
		else if (id == MouseEvent.MOUSE_PRESSED) {
			fClose_ = false;
			if (fCan && true == this.contains(x, y)) {
				y -= this.y;
				x -= this.x;
				// Negative when the press is in the header or weekday band, above y = 40.
				int row = y - cyHeader_ - cyCell_;
				int col;
				// With scrollMonths_ off, a header press falls through; row becomes -1 and the
				// press is tested against the footer buttons.
				if (row < 0 && scrollMonths_) {
					if (leftButton.contains(x, y)) {
						if (isPageOk(true)) {
							gotIt = true;
							setMoveMonth(-1);
							if (actionmsg_ != -1) {
								String temp = "PAGE";
								thePan_.onChange(actionmsg_, temp, startDate,
										null);
							}
						} else {
							gotIt = true;
							GUtil.beep();
						}
					} else if (rightButton.contains(x, y)) {
						if (isPageOk(false)) {
							gotIt = true;
							setMoveMonth(1);
							if (actionmsg_ != -1) {
								String temp = "PAGE";
								thePan_.onChange(actionmsg_, temp, startDate,
										null);
							}
						} else {
							gotIt = true;
							GUtil.beep();
						}
					} else {
						gotIt = true;
						GUtil.beep();
					}
				} else {
					row = (row < 0) ? -1 : row / cyDate_;
					col = x / cxCell_;

					// Row 6 or more means y of 118 or more, which is the footer.
					if (row < 0 || row >= rows_ || col >= cols_) {
						if (fButtonsVisible_) {
							for (int i = 0; i < 4; i++) {
								if (but_[i] != null)
									if (but_[i].contains(x, y)) {
										but_[i].handleMouseEvent(parent, e);
										// If handling the button left fClose_ set, return here so
										// the null text at the end of the press branch is not
										// sent; the release then delivers result_.
										if (fClose_)
											return true;
										if (but_[i] == but_[0]
												|| but_[i] == but_[3]) {
											fClose_ = true;
										}
										break;
									}
							}
						}
						gotIt = true;
					} else if ((row * cols_ + col >= vcount_)) {
						gotIt = true;
						GUtil.beep();
					} else {
						GXDateCell d = (GXDateCell) cells.elementAt(row * cols_
								+ col);
						if (!isEnabled(d)) {
							gotIt = true;
							GUtil.beep();
						} else {
							dragRow_ = row;
							dragCol_ = col;

							// The press toggles the cell, and any drag that follows applies the
							// same state.
							dragSelect_ = (d.select_ == false);
							if (week_ == -1) {
								// Single select: clearDates unselects and re-enables every cell
								// before the new one is flipped.
								if (!fSelectMany_) {
									clearDates();
									if (dragSelect_ && lastSelectCell_ != -1)
										flipCell(lastSelectRow_,
												lastSelectCol_, false, true);
								}
								flipCell(row, col, dragSelect_, true);
							} else {
								selectWeek(row);
							}

							if (msg_ != -1)
								thePan_.onChange(msg_, d, "", null);
							// In single-select mode the picked cell goes to the control right
							// away, and the release closes the calendar unless stay_ is set.
							if (!fSelectMany_ && control_ != null) {
								control_.controlSetText(d, true);
								fClose_ = !stay_;
								return true;
							}
							gotIt = true;
							// With no OK button there is nothing to confirm, so any pick closes on
							// release unless stay_ is set.
							if (but_[0] == null)
								fClose_ = !stay_;
						}
					}
				}
			} else {
				// Press outside the calendar: forward it if the control's own button holds the
				// point, otherwise close.
				gotIt = false;
				if (control_ != null) {
					gotIt = control_.buttonContains(x, y);
					if (gotIt)
						control_.handleMouseEvent(this, e);
				}
				if (!gotIt)
					fClose_ = !stay_;
			}

			// A press that closes sends null text to the control; the release then hides the
			// calendar.
			if (fClose_ && control_ != null)
				control_.controlSetText(null, true);
		} else if (id == MouseEvent.MOUSE_RELEASED) {
			if (fIgnoreMouseRelease_) {
				fIgnoreMouseRelease_ = false;
				return true;
			}
			gotIt = fCan && this.contains(x, y);

			// Finishes the close asked for during the press: stops tracking, hides the calendar,
			// hands over any parked result_ and clears it, and for a GDate control calls
			// normalTab(true) on its panel.
			if (fClose_) {
				fClose_ = false;
				G.setTracking(false, this);
				if (control_ != null) {
					control_.setSubVisible(this, false);
					if (result_ != null) {
						control_.controlSetText(result_, true);
						result_ = null;
					}
					if (control_ instanceof GDate) {
						(((GDate) control_).getGPanel()).normalTab(true);
					}
				}
			}
		}
		return gotIt;
	}

	public final void setControl(GXCalCtlInt cc) {
		control_ = cc;
	}

	/**
	 * fLow asks about paging back. Paging is refused once startDate equals the first of the
	 * limit's month, or allowed when there is no limit.
	 */
	private final boolean isPageOk(boolean fLow) {
		if (fLow)
			return (lowStartDate_ == null || !lowStartDate_.equals(startDate));
		else
			return (highStartDate_ == null || !highStartDate_.equals(startDate));
	}

	/**
	 * Arrow keys move the cursor, Alt+Down closes with null, and Page Up/Down change the month.
	 * Enter, Escape and Tab fall through to the closing code below. Every key returns true.
	 */
	public final boolean handleKeyEvent(KeyEvent e) {
		WCDate result = null;
		switch (e.getKeyCode()) {
		case KeyEvent.VK_ESCAPE:
			break;
		case KeyEvent.VK_TAB:
			break;
		case KeyEvent.VK_ENTER:
			// Only single-select mode returns a date on Enter; multi-select sends null.
			if (!fSelectMany_) {
				if ((lastSelectCell_ == -1))
					;
				else
					result = (WCDate) cells.elementAt(lastSelectCell_);
			}
			break;
		case KeyEvent.VK_UP:
			moveCursorRowBy(-1);
			e.consume();
			return true;
		case KeyEvent.VK_DOWN:
			if ((control_ != null)
					&& ((e.getModifiers() & KeyEvent.ALT_MASK) > 0)) {
				control_.setSubVisible(this, false);
				control_.controlSetText(null, true);
				G.setTracking(false, this);
				return true;
			}
			moveCursorRowBy(1);
			e.consume();
			return true;
		case KeyEvent.VK_LEFT:
		case KeyEvent.VK_SUBTRACT:
			moveCursorColBy(-1);
			e.consume();
			return true;
		case KeyEvent.VK_RIGHT:
		case KeyEvent.VK_ADD:
			moveCursorColBy(1);
			e.consume();
			return true;
		case KeyEvent.VK_PAGE_UP:
			if (isPageOk(true)) {
				setMoveMonth(-1);
				return true;
			}
			GUtil.beep();
			return true;
		case KeyEvent.VK_PAGE_DOWN:
			if (isPageOk(false)) {
				setMoveMonth(1);
				return true;
			}
			GUtil.beep();
			return true;
		default:
			return true;
		}

		// Escape and Tab reach here with a null result, and so does Enter with no selection.
		if (control_ != null && !stay_) {
			control_.setSubVisible(this, false);
			control_.controlSetText(result, true);
			G.setTracking(false, this);
		}
		return true;
	}

	/**
	 * Stores the list and derives its range, so {5, 2, 9} becomes setDateRange(2, 9); a null or
	 * empty list clears both limit dates.
	 */
	public final void limitDates(double[] dates) {
		dates_ = dates;
		highDate_ = null;
		lowDate_ = null;

		if (dates == null || dates.length <= 0)
			return;
		double high = Double.MIN_VALUE;
		double low = Double.MAX_VALUE;

		for (int i = 0; i < dates.length; i++) {
			if (dates[i] > high)
				high = dates[i];
			if (dates[i] < low)
				low = dates[i];
		}

		setDateRange(low, high);
	}

	public final void setDateRange(double[] d) {
		setDateRange(d[0], d[1]);
	}

	/**
	 * A zero bound means no limit on that side. A set bound also records the first of its month
	 * for isPageOk.
	 */
	public final void setDateRange(double low, double high) {
		WCDate newDate = null;

		lowDate_ = (low != 0) ? new WCDate(low) : null;
		highDate_ = (high != 0) ? new WCDate(high) : null;

		if (low == 0 && high == 0)
			return;

		if (low != 0)
			lowStartDate_ = new WCDate(lowDate_.getYear(),
					lowDate_.getMonth(), 1);
		if (high != 0)
			highStartDate_ = new WCDate(highDate_.getYear(), highDate_
					.getMonth(), 1);
	}

	public final void selectDate(double d1, boolean select){
        selectDate(d1, select, true);
     }

	/**
	 * d1 of -1 clears all selection, cursor and startDate, so the next paint rebuilds the grid.
	 * Otherwise the grid is rebuilt only if the month or year changed.
	 */
	public final void selectDate(double d1, boolean select, boolean enable) {
		if (d1 == -1) {
			clearDates();
			lastSelectCell_ = lastSelectRow_ = lastSelectCol_ = -1;
			cursorStartRow_ = cursorStartCol_ = -1;
			startDate = null;
			return;
		}
		int year = WCDate.getYear(d1);
		int month = WCDate.getMonth(d1);
		int day = WCDate.getDay(d1);

		boolean fSet = false;
		if (startDate == null)
			fSet = true;
		else
			if (startDate.getMonth() != month || startDate.getYear() != year)
				fSet = true;
		if (fSet)
			setCalendar(year, month);

		// Column of the month's first day, wrapped into 0..6. If the 1st falls in column 3, the
		// 15th is cell 15 + 3 - 1 = 17, which is row 2, column 3.
		int iStart = startDate.getWeekDay() - firstDay_;
		if (iStart < 0)
			iStart += cols_;
		day = day + iStart - 1;

		if (day < 0 || day >= vcount_)
			;
		else {
			GXDateCell cell = (GXDateCell) cells.elementAt(day);
			cell.enable_ = enable;
			// Assigns select_ and branches on the new value; only a selection moves the
			// last-selection and cursor fields.
			if ((cell.select_ = select)){
                if (!fSelectMany_)
                    clearDates();
                lastSelectRow_ = day / cols_;
                lastSelectCol_ = day % cols_;
                lastSelectCell_ = day;
                cursorStartRow_ = lastSelectRow_;
                cursorStartCol_ = lastSelectCol_;
            }
			myCanvas_.repaint(cxCell_ * lastSelectCol_, cyHeader_ + cyCell_ + cyDate_
					* lastSelectRow_ - 1, cxCell_, cyDate_ + 1);
		}

	}

	/**
	 * Sizes the item, builds the 42 cells and a canvas 2 pixels larger than the item. The arrow
	 * images are static and loaded only once.
	 */
	private final void GXCalndrStart() {
		cy = cyCalendar_;
		cx = cxCalendar_;

		for (int i = 0; i < vcount_; i++) {
			cells.addElement(new GXDateCell());
		}

		visible_ = false;
		myCanvas_ = new GXCanvas();
		boolean fVis = myCanvas_.isVisible();
		if (fVis)
			myCanvas_.setVisible(false);
		myCanvas_.setSize(cx + 2, cy + 2);
		if (imageLeft_ != null)
			return;
		imageLeft_ = G.getImage("minilar.gif");
		imageRight_ = G.getImage("minirar.gif");

		if (fVis)
			myCanvas_.setVisible(true);
	}

	public final void setButtonsVisible(boolean visible) {
		setButtonsVisible(visible, 0);
	}

	/**
	 * Height changes only when visibility actually flips (118 becomes 134 when shown). An
	 * out-of-range button index is ignored by the catch. Buttons are created in setInit, so this
	 * must be called before it.
	 */
	public final void setButtonsVisible(boolean visible, int button) {
		if (fButtonsVisible_ != visible) {
			fButtonsVisible_ = visible;
			if (visible)
				cy += cyFoot_;
			else
				cy -= cyFoot_;
			cyCalendar_ = cy;
			myCanvas_.setSize(cx + 2, cy + 2);
		}
		try {
			buttons_[button] = visible;
		} catch (Exception e) {
		}
	}

	/**
	 * Unselects and re-enables every cell.
	 */
	protected void clearDates() {
		for (int i = vcount_ - 1; i >= 0; i--) {
			GXDateCell cell = (GXDateCell) cells.elementAt(i);
			cell.select_ = false;
			cell.enable_ = true;
		}
	}

	public GXDateCell getStartDate() {
		return startDate;
	}

	/**
	 * Counts first and then fills, in grid order, so dates from the neighbouring months shown in
	 * the grid are returned too when selected.
	 */
	public final double[] getDates() {

		int rows = 6;
		int cols = 7;
		int count = 0;
		int i, j;
		for (i = 0; i < rows; i++)
			for (j = 0; j < cols; j++) {
				if ((((GXDateCell) cells.elementAt(i * cols + j)).select_))
					count++;
			}
		double ds[] = new double[count];
		count = 0;
		for (i = 0; i < rows; i++)
			for (j = 0; j < cols; j++) {
				GXDateCell theDate = ((GXDateCell) cells.elementAt(i * cols + j));
				if ((theDate).select_) {
					ds[count++] = theDate.getDate();
				}
			}

		return ds;
	}

	/**
	 * Expects ds sorted ascending, because one index walks forward through it. It skips to the
	 * first entry on or after the first cell's date; for example, a grid starting at 100 with ds
	 * {98, 100, 103} selects 100 and 103. Every cell is re-enabled, and an empty ds unselects
	 * everything.
	 */
	public final void setDates(double[] ds) {
		int rows = 6;
		int cols = 7;
		boolean fGo = ds.length > 0;
		int i, index = 0, j;

		GXDateCell theDate = (GXDateCell) cells.elementAt(0);
		for (index = 0; index < ds.length; index++) {
			if (theDate.getDate() <= ds[index])
				break;
		}
		if (index >= ds.length)
			fGo = false;
		for (i = 0; i < rows; i++)
			for (j = 0; j < cols; j++) {
				theDate = (GXDateCell) cells.elementAt(i * cols + j);
				theDate.enable_ = true;
				if (fGo && theDate.getDate() == ds[index]) {
					theDate.select_ = true;
					if (++index >= ds.length)
						fGo = false;
				} else
					theDate.select_ = false;
			}

		repaint();
	}

	/**
	 * The canvas repaints separately from the item.
	 */
	public void repaint() {
		super.repaint();
		myCanvas_.repaint();
	}

	protected final void setSelectMany(boolean selectMany) {
		fSelectMany_ = selectMany;
	}

	/**
	 * Offsets come from screen positions. getLocationOnScreen throws when a component is not
	 * showing, and the catch then falls back to zero. The canvas is added at index 0 so it sits in
	 * front.
	 */
	protected final void setInit(GXCalCtlInt gc, GPanel pan) {
		myCanvas_.setControl(this);
		topPan_ = (this instanceof GCalendar) ? pan.getPanel() : pan
				.getTopPanel();
		try {
			java.awt.Point topPoint = topPan_.getLocationOnScreen();
			java.awt.Point myPoint = pan.getPanel().getLocationOnScreen();

			xOffset_ = myPoint.x - topPoint.x;
			yOffset_ = myPoint.y - topPoint.y;
		} catch (Exception e) {
			xOffset_ = yOffset_ = 0;
		}

		topPan_.add(myCanvas_, 0);

		if (fButtonsVisible_) {
			for (int i = 0; i < 4; i++) {
				if (buttons_[i] == true && but_[i] == null) {
					but_[i] = new GButton(myCanvas_, pan, butText[i]);
					if (G.isUI(G.UI_CLASSIC)) {
						but_[i].setBounds(0, 0, 60, 11);
						but_[i].setBorder(Color.black);
					} else {
						but_[i].setBounds(0, 0, 60, 13);
						but_[i].setFont(G.FONT_BOLD);
					}
					but_[i].setCallback(this);
					but_[i].setCallbackOnRelease(this instanceof GCalendar);
				}
			}
		}

		thePan_ = pan;
		control_ = gc;
		GPanel topOPPan_ = ((GXPanelCanvas) topPan_).control_;

		// Column j shows day-name index days_[j]; a first day of 2 gives firstDay_ 1 and days_ {1,
		// 2, 3, 4, 5, 6, 0}.
		firstDay_ = GUtil.lang.getFirstDay() - 1;
		int st = firstDay_;
		for (int i = 0; i < 7; i++) {
			days_[i] = st;
			if (++st >= 7)
				st = 0;
		}

	}

	/**
	 * With no date list, a cell is enabled when it lies within the optional low and high limits.
	 */
	private final boolean isEnabled(GXDateCell cell) {
		if (dates_ == null) {
			return (lowDate_ == null || !cell.isBefore(lowDate_))
					&& (highDate_ == null || !cell.isAfter(highDate_));
		}
		double date = cell.getDate();
		for (int i = 0; i < dates_.length; i++) {
			if (dates_[i] == date)
				return true;
		}
		return false;
	}

	/**
	 * Puts the cursor on the cell whose date equals start; in single-select mode that cell is also
	 * selected.
	 */
	private final void startCursor(GXDateCell start) {
		int m = start.getMonth();
		double date = start.getDate();
		int i, j;
		for (i = 0; i < rows_; i++)
			for (j = 0; j < cols_; j++) {
				GXDateCell cell = (GXDateCell) cells.elementAt(i * cols_ + j);
				if (cell.getDate() == date) {
					cursorStartRow_ = i;
					cursorStartCol_ = j;
					if (!fSelectMany_)
						flipCell(i, j, true, true);
					return;
				}
			}
	}

	/**
	 * In week mode the selected band moves instead of the cursor, and the change is reported with
	 * a null cell.
	 */
	private final void moveCursorRowBy(int by) {
		if (week_ == -1)
			moveCursorRowCol(cursorStartRow_ + by, cursorStartCol_);
		else {
			selectWeek(lastSelectRow_ + by);
			if (msg_ != -1)
				thePan_.onChange(msg_, null, "", null);
		}
	}

	/**
	 * Selects week_ rows starting at startRow. A two-row band cannot start on the last row. Rows
	 * outside the grid page the month: above wraps to row 6 - week_ of the previous month, below
	 * to row 0 of the next. For example, week_ 2 and startRow -1 gives rows 4 and 5. Only the
	 * first cell of the start row is tested for enablement.
	 */
	private void selectWeek(int startRow) {
		if (week_ == 2 && startRow + 1 == rows_) {
			GUtil.beep();
			return;
		}
		int row = startRow;
		if (startRow < 0 || startRow >= rows_) {
			boolean fLast = row < 0;
			int iChange = fLast ? -1 : 1;
			row = fLast ? rows_ - week_ : 0;
			if (!isPageOk(fLast))
				return;
			setMoveMonth(iChange);
		}
		if (!isEnabled((GXDateCell) cells.elementAt(row * cols_))) {
			GUtil.beep();
			return;
		}
		clearDates();
		for (int j = 0; j < week_; j++)
			for (int i = 0; i < cols_; i++)
				flipCell(row + j, i, true, false);

		lastSelectRow_ = row;
		repaint();
	}

	/**
	 * Moving left from column 0 goes to column 6 of the row above, and right from column 6 to
	 * column 0 below; week mode ignores column moves.
	 */
	private final void moveCursorColBy(int by) {
		if (week_ != -1)
			return;
		int row = cursorStartRow_;
		int col = cursorStartCol_ + by;
		if (col < 0) {
			col = cols_ - 1;
			--row;
		} else if (col >= cols_) {
			++row;
			col = 0;
		}
		moveCursorRowCol(row, col);
	}

	/**
	 * Moves cursor and selection together, unselecting the previous selection; targets off the
	 * grid or disabled beep instead.
	 */
	private final void moveCursorRowCol(int row, int col) {
		if (row < 0 || row >= rows_ || col < 0 || col >= cols_)
			;
		else {
			int cell = row * cols_ + col;
			if (cell >= 0 && cell < vcount_) {
				GXDateCell d = (GXDateCell) cells.elementAt(cell);
				if (isEnabled(d)) {
					cursorStartRow_ = row;
					cursorStartCol_ = col;
					myCanvas_.repaint();
					if (lastSelectCell_ != -1)
						flipCell(lastSelectRow_, lastSelectCol_, false, true);
					flipCell(row, col, true, true);
					return;
				}
			}
		}

		GUtil.beep();
	}

	/**
	 * Static, so all instances share the column order set by the last setInit.
	 */
	private static int[] days_ = new int[7];
	private int firstDay_ = 0;

	/**
	 * On the first paint the grid is built from the default date, with fPreSelect_ deciding
	 * whether that date starts selected. Dates outside the shown month are grey. Selected, today's
	 * and cursor cells get boxes and bold text, and disabled cells are italic.
	 */
	protected final void drawItEx(Graphics g, boolean focus) {
		int x = 0;
		int y = 0;

		int yOffset = 0;
		boolean fCL = G.isUI(G.UI_CLASSIC);
		today_ = new GXDateCell();
		if (!myCanvas_.isVisible())
			return;

		if (startDate == null)
			selectDate(G.today(), fPreSelect_);

		int startMonth = startDate.getMonth();

		GXDateCell theDate = null;

		g.setFont(G.DEFAULT_FONT);

		int cx1 = cxCalendar_ + 2;
		int cy1 = cyCalendar_ + 2;

		G.Draw3DBox(g, 0, 0, cx1, cy1,
				(fCL ? Color.lightGray : G.COLOR_SCROLLBAR), 3, true,
				!G.isUI(G.UI_CLASSIC));

		g.setColor(Color.black);
		g.drawRect(0, 0, cx1, cy1);
		if (stay_ && gotFocus_) {
			g.setColor(fCL ? Color.gray : G.COLOR_HILITE_BACK);
			G.drawRectDot(g, 0, yOffset, cx1 - 1, cy1 - 1);
		}
		{
			String s = months_[startMonth - 1] + " " + startDate.getYear();
			FontMetrics fm = g.getFontMetrics();
			int hText = fm.getAscent();
			int wText = fm.stringWidth(s);
			int cxText = fm.stringWidth("XSeptember 1996");
			int x1 = 70 - cxText / 2;
			int y1 = 10 - hText / 2;

			if (scrollMonths_)
			{
				cy1 = 15;
				y1 = 5;
				cx1 = 18;
				int adj = 20;
				G.Draw3DBox(g, 5, y1, 130, cy1, fCL ? Color.lightGray
						: G.COLOR_SELECTED_BACK.brighter(), 1, true);

				x1 = 4;
				if (isPageOk(true))
					g.drawImage(imageLeft_, x1, y1, myCanvas_);
				// Hit areas reach 20 pixels toward the centre, so the left arrow covers x 4 to 42
				// and the right one x 100 to 138. They are set even when the arrow image is not
				// drawn.
				leftButton = new Rectangle(x1, y1, cx1 + adj, cy1);
				x1 = 120;
				if (isPageOk(false))
					g.drawImage(imageRight_, x1, y1, myCanvas_);
				rightButton = new Rectangle(x1 - adj, y1, cx1 + adj, cy1);
				calButton = new Rectangle(20, y1, 100, cy1);
			}

			g.setFont(G.isUI(G.UI_CLASSIC) ? G.DEFAULT_FONT : G.FONT_BOLD);
			g.setColor(G.isUI(G.UI_CLASSIC) ? Color.black : G.COLOR_SELECTED);
			g.drawString(s, x + 70 - wText / 2, y + 10 + hText / 2 + 1);
			y = 30 + fm.getAscent() / 2;
		}
		int i, j;
		g.setFont(G.DEFAULT_FONT);

		FontMetrics fm = g.getFontMetrics();
		y -= 3;

		g.setColor(Color.black);
		for (j = 0; j < 7; j++) {
			int x1 = j * cxCell_;
			String s = dayName_[(days_[j])].substring(0, 2);
			int xOffset = cxCell_ / 2 - fm.stringWidth(s) / 2 + 1;
			g.drawString(s, x + x1 + xOffset, y + yOffset);
		}

		g.setColor(Color.black);
		y = 37;
		g.drawLine(x + 5, y + yOffset, x + cxCalendar_ - 6, y
				+ yOffset);

		g.setFont(G.DEFAULT_FONT);
		fm = g.getFontMetrics();
		Color textColor = Color.black;
		g.setColor(textColor);
		int switchAttribs = 0;

		int ncx = cxCell_ - 3;
		int ncy = cyDate_;

		java.awt.Color c;
		for (i = 0; i < rows_; i++)
			for (j = 0; j < cols_; j++) {
				int x1 = j * cxCell_;
				y = cyHeader_ + cyCell_ + i * cyDate_;
				GXDateCell cell = (GXDateCell) cells.elementAt(i * cols_ + j);

				int nx = x + x1 + 2;
				int ny = y + yOffset - 1;

				theDate = (GXDateCell) cells.elementAt(i * cols_ + j);
				g
						.setColor((theDate.getMonth() == startMonth) ? Color.black
								: Color.gray);
				boolean fEnabled = isEnabled(theDate);

				if ((theDate.select_)) {
					G.Draw3DBox(g, nx, ny, ncx, ncy, theDate.enable_ ? java.awt.SystemColor.textHighlight.brighter()
                          : Color.gray.darker(), 1, true);
					g.setFont(G.FONT_BOLD);
					g.setColor(java.awt.SystemColor.textHighlightText);
					switchAttribs = 2;
				} else if (today_.equals(theDate)) {
					G.Draw3DBox(g, nx, ny, ncx, ncy, SystemColor.controlHighlight, 1,
							true);

					g.setColor(Color.black);
					g.setFont(G.FONT_BOLD);
					switchAttribs = 2;
				}

				// Single select fills the cursor cell; multi-select only outlines it.
				if (i == cursorStartRow_ && j == cursorStartCol_) {
					if (!fSelectMany_) {
						g
								.setColor(java.awt.SystemColor.textHighlight.brighter());
						g.fillRect(nx, ny, ncx, ncy);
						g.setColor(Color.white);
						g.setFont(G.FONT_BOLD);
						switchAttribs = 2;
					} else {
						c = g.getColor();
						g.setColor(Color.white);
						g.drawRect(nx, ny, ncx, ncy);
						g.setColor(c);
					}
				}

				int day = theDate.getDay();
				String s = Integer.toString(day);

				int xOffset = cxCell_ / 2 - fm.stringWidth(s) / 2;

				x1 += xOffset + 1;
				// Moves y from the row top to the text baseline.
				y += 6 + fm.getAscent() / 2 - 1;

				if (!fEnabled) {
					g.setFont(G.FONT_ITALIC);
					g.setColor(G.COLOR_DISABLED);
					switchAttribs = 1;
				}
				g.drawString(s, x + x1, y + yOffset);
				// Restores the default font and colour after a special cell, so the next cell
				// starts plain.
				if (switchAttribs > 0) {
					g.setColor(textColor);
					g.setFont(G.DEFAULT_FONT);
					switchAttribs = 0;
				}
			}

		if (fButtonsVisible_) {
			for (i = 0; i < 4; i++) {
				if (buttons_[i] == true && but_[i] != null) {
					but_[i].drawIt(g, false);
				}
			}
		}

	}

	/**
	 * Only a calendar that closes after use takes keyboard focus for its canvas.
	 */
	public boolean setFocus(boolean focus) {
		if (!stay_ && focus)
			myCanvas_.requestFocus();
		return super.setFocus(focus);
	}

	/**
	 * Translates a calendar-local rectangle into panel coordinates.
	 */
	public void repaint(int x1, int y1, int cx1, int cy1) {
		thePan_.repaint(x + x1, y + y1, cx1, cy1);
	}

	/**
	 * Advances startDate by m months, rebuilds the grid (which clears selection) and puts the
	 * cursor on the 1st.
	 */
	private final void setMoveMonth(int m) {
		startDate.addMonth(m);
		setCalendar(startDate.getYear(), startDate.getMonth());
		startCursor(startDate);
		myCanvas_.repaint();
	}

	/**
	 * Cells with enable_ false are left untouched. Unselecting does not clear the last-selection
	 * fields. The repaint covers the row from 1 pixel above its top, 14 pixels high.
	 */
	private final void flipCell(int row, int col, boolean t, boolean fRepaint) {
		int cell = row * cols_ + col;
		GXDateCell d1 = (GXDateCell) cells.elementAt(cell);
		if (!d1.enable_)
			return;
		d1.select_ = t;
		if (t) {
			lastSelectCell_ = cell;
			lastSelectRow_ = row;
			lastSelectCol_ = col;
		}
		if (fRepaint)
			myCanvas_.repaint(cxCell_ * col, cyHeader_ + cyCell_ + cyDate_ * row - 1,
					cxCell_, cyDate_ + 1);
	}

	/**
	 * Result parked by callBack and handed to the control on the next release.
	 */
	private WCDate result_ = null;

	/**
	 * Steps back from the 1st to the first weekday column, then gives the 42 cells consecutive
	 * dates. If the 1st has weekday 3 and firstDay_ is 0, the grid starts 3 days earlier and cell
	 * 3 holds the 1st. Selection is cleared, but enable_ is kept.
	 */
	private final void setCalendar(int year, int month) {
		firstDay_ = GUtil.lang.getFirstDay() - 1;
		GXDateCell start = new GXDateCell(year, month, 1);

		startDate = new GXDateCell(year, month, 1);

		int iStart = start.getWeekDay() - firstDay_;
		if (iStart < 0)
			iStart += cols_;
		start.addDays(-iStart);

		for (int i = 0; i < vcount_; i++) {
			GXDateCell cell = (GXDateCell) cells.elementAt(i);
			cell.setDate(start.getDate());

			cell.select_ = false;

			start.addDays(1);
		}
	}
}
