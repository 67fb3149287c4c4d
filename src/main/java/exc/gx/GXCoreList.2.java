/*
 * A multi-column list control: it draws rows cell by cell under a header and handles column
 * resizing, column reordering, header-click sorting, multi-row selection and horizontal scrolling.
 * colCum_ holds the cumulative right edge of each column. calcColInfo(true) must rebuild it after
 * any change to column widths or order, because findCol, the drag code, scrolling and setHScroll
 * all read it. A resize or move spans three events: mouseMoved or mousePressed picks headCol_ or
 * onCol_, mouseDragged draws XOR feedback at lastXOR_, and mouseReleased applies the change and
 * persists the layout. The column layout is saved and loaded as bytes under savename_ through
 * G.getListCtl and G.setListCtl, and a saved layout is accepted only when its version and headers
 * match the current columns.
 */
package exc.gx;

import exc.com.GUtil;
import exc.com.GVector;
import exc.com.WCBufferedStream;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Scrollbar;
import java.awt.event.AdjustmentEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

/**
 * Holds both the row items (items_, from the base class) and the column vector cols_. A column's
 * position in cols_ is its display order, and its index_ is the slot in each item's s_ array that
 * it shows.
 */
class GXCoreList extends GXCoreBase implements GXPopInt {

	private Scrollbar hScroll_ = null;
	private int showLines_ = 0;

	/**
	 * Bit 0x1 enables border detection and the resize cursor in mouseMoved, and bit 0x2 lets a
	 * header press start a column move in mousePressed; the default 3 enables both.
	 */
	protected int colAttr_ = 0x3;		// RESIZE or DRAGMOVE
	/**
	 * headCol_ is the column whose right border is under the pointer, onCol_ is the column grabbed
	 * for a move, and lastXOR_ is the x of the last XOR outline, or -1 when none is on screen.
	 */
	private int headCol_ = -1, onCol_ = -1, lastXOR_ = -1;
	private int lastPressedX_, colsCount_ = 0;
	/**
	 * colCum_[i] is 1 plus the widths of columns 0..i, so widths 50 and 80 give {51, 131}.
	 */
	private int[] colCum_ = null;
	/**
	 * Gap between the pointer and the grabbed column's left edge, taken on the first drag frame so
	 * the outline keeps the grab point.
	 */
	private int dx_;
	/**
	 * Width reserved for the vertical scrollbar, which is also the height of the horizontal one.
	 */
	private static final int VSCROLLCX = 16;

	private boolean allowSort_ = false;
	/**
	 * sortIndex_ holds a data index (col.index_), while sortButtonIndex_ holds the display
	 * position where drawHeader paints the arrow.
	 */
	private int sortIndex_ = -1;
	private boolean sortAsc_ = true;
	private int sortButtonIndex_ = 0;
	private int mouseCol_ = -1;
	private MouseEvent saveEvent = null;

	/**
	 * -1 means deleteLine sends no message.
	 */
	private int deletemsg_ = -1;

	private GPanel colorInt_ = null;

	private static Image butUp_ = null, butDown_ = null;

	private static final int SHIFT = 1, CNTRL = 2;
	/**
	 * mode_ is SHIFT or CNTRL after a modified click and OFF after a plain one. anchor_ is the
	 * fixed end of a shift range, or -1 when there is none.
	 */
	private int mode_ = -1, anchor_ = -1, OFF = 0;

	private int curCursorType_ = 0;
	private int cxVisible_ = 0;
	private Color linec_[] = null;
	protected String savename_ = null;
	protected int ver_ = 0;
	protected GVector origInfo_ = null;
	/**
	 * Scale set by the proportional branch of layoutItem. getInfo divides widths by it and setInfo
	 * multiplies them by it, so saved widths stay in unscaled units.
	 */
	private double ratio_ = 1.0;

	private boolean adjust_ = true;
	protected boolean resize_ = true;
	/**
	 * Set on mouse entry so that the first mouseMoved afterwards skips the global tip and pointer
	 * tracking.
	 */
	private boolean fBlockMouseMove_ = false;
	private FontMetrics fm_ = null;
	/**
	 * True when the last press came from a scrollbar. While it is set, releases do not select and
	 * setSelectedIndex sends no onChange. select, selectNew and keyPressed clear it.
	 */
	private boolean fSBPressed_ = false;

	/**
	 * The horizontal scrollbar starts hidden and gets its range and visibility from setHScroll. On
	 * Java 2 it is made non-focusable, so it cannot take keyboard focus.
	 */
	public GXCoreList(int type) {
		super(type);
		hScroll_ = new Scrollbar(Scrollbar.HORIZONTAL);
		hScroll_.setUnitIncrement(1);
		hScroll_.addAdjustmentListener(this);
		hScroll_.addMouseListener(this);
		if (G.isJava2())
			hScroll_.setFocusable(false);
	}

	/**
	 * The scrollbar is repositioned only when it is shown and the area is nonzero. For example, a
	 * 200x100 list puts it at (2, 83) with size 182x16.
	 */
	public void setBounds (int x, int y, int width, int height) {
		if (width * height > 0 && hVis_)
			hScroll_.setBounds(2, height - VSCROLLCX - 1,
				width - 2 - VSCROLLCX, VSCROLLCX);
		super.setBounds(x, y, width, height);
	}

   /**
    * Returns "" for any row or column that is out of range, because the exception is swallowed.
    */
   protected String getText(int row, int col) {
      try {
         return ((GXListItem)items_.elementAt(row)).s_[col];
      } catch (Exception e) {return "";}
   }

   /**
    * Attaches the hidden scrollbar, adds the new-entry row once, builds colCum_ and then applies
    * any saved layout.
    */
   public final void addNotify() {
		super.addNotify();
		if (hScroll_ != null) {
			hScroll_.setVisible(false);
			add(hScroll_);
		}
		// fInit_ keeps the entry row from being added again if the component is re-attached.
		if (!fInit_ && fNewLine_ && cols_ != null) {
			add(ENTRY_, control_);
			fInit_= true;
		}
		calcColInfo(true);
		butDown_ = G.butDown_;
		butUp_ = G.butUp_;

		control_.thePan_.getTipster().addTip(control_, null, false);
		fm_ = getFontMetrics(((GXItem)control_).font_);
		if (savename_ != null) {
			GVector oldCols = cols_;
			// The columns as first defined are kept so that reset can restore them.
			origInfo_ = cols_;
			byte b[] = G.getListCtl(savename_);
			// An empty saved array means nothing is stored yet, so the current layout is written.
			// A stored layout that setInfo rejects is erased. An accepted one gets the image
			// arrays of the original columns copied over by matching index_.
			if (b.length > 0)
				if (!setInfo(b))
					G.setListCtl(savename_, null);
				else {
					int oldSize = oldCols.size();
					int newSize = cols_.size();
					for (int i=0;i<oldSize;++i) {
						GListCol gc, temp = (GListCol)oldCols.elementAt(i);
						if (temp.ims_ == null)
							continue;
						for (int j=0;j<newSize;++j) {
							gc = (GListCol)cols_.elementAt(j);
							if (gc.index_ == temp.index_) {
								gc.ims_ = temp.ims_;
								break;
							}
						}
					}
				}
			else
				saveInfo();
		}
	}

	/***
	* set the adjust state of the GXCoreList
	*/

	public void setAdjust(boolean state) {
		// adjust_ gates the resize and move handling in mousePressed and mouseMoved. Turning it
		// off also restores the original columns and erases the saved layout.
		adjust_ = state;
		if (!state)
		   reset();
	}

	/**
	 * Paints only the rows inside the clip band into the shared offscreen graphics, adds grid
	 * lines, then copies the offscreen image to the screen in one drawImage. With no control_,
	 * nothing is drawn.
	 */
	public void paint(Graphics graphics) {
		Graphics g = graphics;
		if (g == null) return;
		if (control_ == null) {
			g.dispose();
			return;
		}
		Graphics lg = G.getGr(this);
		Rectangle rect = g.getClipBounds();
		if (rect == null)
			super.paint(lg, 0, getSize().height);
		else
			super.paint(lg, rect.y, rect.y + rect.height);
		if (showLines_ > 0)
			drawLines(lg);
		g.drawImage(G.getGri(), 0, 0, null);
		g.dispose();
	}

	/***
	* sets the determine whether or not lines should be drawn in the list
	* @param lines int 1 for column lines, 2 for row lines, or both
	*/

	protected final void setLines(int lines) {
		// Bit 1 draws column separators and bit 2 draws row lines, so 3 draws both.
		showLines_ = lines;
	}

	/**
	 * Column separators go at each column's left edge except the first, shifted by xStart_. They
	 * run down to (visible rows + 1) * yAdjust_, so 5 visible rows of height 16 end at y = 96. Row
	 * lines start below the header and stop 15 px short of the right edge, where the vertical
	 * scrollbar sits.
	 */
	private final void drawLines(Graphics lg) {
		int colCount = colsCount_;
		int i, width = 0;
		GListCol col;
		int x = 2 - xStart_;
		Dimension dim = getSize();
		int cx = dim.width, cy = dim.height;
		int y0 = 2 + ((fHeader_ ? 1 : 0) * yAdjust_);
		int y1 = Math.min(cyVisible_, items_.size()) + 1;
		y1 *= yAdjust_;
		lg.setColor(G.isUI(G.UI_CLASSIC) ? Color.gray :
			         G.COLOR_HILITE_BACK);
		if ((showLines_ & 1) > 0) {
			for (i=0;i<colCount;++i) {
				col = (GListCol)cols_.elementAt(i);
				width = col.width_;
				if (i != 0)
					lg.drawLine(x-1, y0, x-1, y1);
				x += col.width_;
			}
		}
		if ((showLines_ & 2) > 0) {
			y0 += yAdjust_;
			cx -= 15;
			int count = Math.min(cyVisible_, items_.size());
			int x0 = 1 - xStart_;
			for (i=0;i<count;++i) {
				lg.drawLine(x0, y0, cx, y0);
				y0 += yAdjust_;
			}
		}
	}

	/***
	* get selected indices
	* @return int[] containing selected indices
	*/

	protected final int[] getSelectedIndices() {
		// Collects matches into a full-size array, then trims it to the count found; if rows 0 and
		// 2 of 4 are selected, the result is {0, 2}.
		GXListItem item;
		int i, j = 0, size = items_.size();
		int[] ints = new int[size];
		for (i=0;i<size;++i) {
			item = (GXListItem)items_.elementAt(i);
			if (item.select_)
				ints[j++] = i;
		}
		int[] super_duper_ints = new int[j];
		System.arraycopy(ints, 0, super_duper_ints, 0, j);
		return super_duper_ints;
	}

	/**
	 * In resize mode, an XOR line follows the pointer, but only while the pointer is right of the
	 * previous column's cumulative edge. In move mode, an XOR outline the width of the grabbed
	 * column follows it. Drawing the same XOR shape twice erases it, so the old one is redrawn
	 * before the new one.
	 */
	public final void mouseDragged(MouseEvent event_) {
		G.event_ = event_;
		G.startTip(false);
		G.setFlyOff(true);
		if (headCol_ != -1) {
			int prevWidth = 0, x = event_.getX();
			if (headCol_ - 1 >= 0) prevWidth = colCum_[headCol_ - 1];

			if (x + xStart_ > prevWidth) {
				Graphics g = getGraphics();
				g.setXORMode(Color.white);
				int y = getSize().height - 3;
				if (lastXOR_ != -1)
					g.drawLine(lastXOR_, 0, lastXOR_, y);
				g.drawLine(x, 0, x, y);
				lastXOR_ = x;
			}
		} else if (onCol_ != -1) {
			int x = event_.getX(), x0, x1, x2 = 0;
			// Moves under 5 px from the press point are ignored, so a plain header click does not
			// start a move.
			if (Math.abs(x - lastPressedX_) < 5 || onCol_ >= colsCount_) return;
			Graphics g = getGraphics();
			g.setXORMode(Color.white);
			x0 = onCol_ > 0 ? colCum_[onCol_-1] : 0;
			x1 = colCum_[onCol_] - x0;
			GListCol gc = (GListCol)cols_.elementAt(onCol_);
			if (lastXOR_ != -1)
				g.drawRect(lastXOR_, 2, x1, yAdjust_);
			else
				dx_ = x - (x0 - xStart_);
			g.drawRect(x2 = (x - dx_), 2, x1, yAdjust_);
			lastXOR_ = x2;
		}
	}

	/**
	 * Starts at 1 for the left border. With fSet it also rebuilds colCum_. The return value is the
	 * total content width; with no columns it is 1 and the array is empty.
	 */
	protected int calcColInfo(boolean fSet) {
		int width = 1;
		int i=0, colCount = colsCount_;
		GListCol col;
		if (fSet)
			colCum_ = new int[colCount];
		for (i=0;i<colCount;++i) {
			col = (GListCol)cols_.elementAt(i);
			width += col.width_;
			if (fSet)
				colCum_[i] = width;
		}
		return width;
	}

	/**
	 * Content width plus room for the vertical scrollbar.
	 */
	protected int getCumCX() {
		return calcColInfo(false) + VSCROLLCX;
	}

	public void mouseEntered(MouseEvent event_) {
		G.event_ = event_;
		G.setTipWatcher(control_.getGPanel());
		G.startTip(false);
		fBlockMouseMove_ = true;
		super.mouseEntered(event_);
	}

	/**
	 * Leaving the component cancels any resize or move in progress and clears the header hover,
	 * and the repaint removes the hover bar.
	 */
	public void mouseExited(MouseEvent event_) {
		G.event_ = event_;
		G.startTip(false);
		control_.getGPanel().mouseCurrent_.setLocation(-1, -1);
		super.mouseExited(event_);
		if (onCol_ != -1 || headCol_ != -1) {
			headCol_ = -1;
			onCol_ = -1;
			lastXOR_ = -1;
		}
		mouseCol_ = -1;
		repaint();
	}

	public void mouseClicked(MouseEvent event) {
		G.startTip(false);
		G.setFlyOff(false);
		super.mouseClicked(event);
	}

	/**
	 * Rows are found as (y - 3) / yAdjust_ minus 1 when there is a header. With yAdjust_ 16, y =
	 * 10 gives 0 - 1 = -1, which is the header row. A header press picks the column to move.
	 */
	public void mousePressed(MouseEvent event_) {
		G.event_ = event_;
		G.startTip(false);
		G.setFlyOff(true);
		super.mousePressed(event_);
		lastPressedX_ = event_.getX();
		onCol_ = -1;
		fSBPressed_ = (event_.getSource() instanceof Scrollbar);
		if (adjust_ && colsCount_ > 0 && (colAttr_ & 0x2) > 0
			&& !fSBPressed_) {
			int y = event_.getY();
			int row = (y -3)/yAdjust_ - (fHeader_ ? 1 : 0);
			if (row == -1) {
				onCol_ = findCol(lastPressedX_);
				lastXOR_ = -1;
			}
		}
		// On OS 3 the popup trigger is kept from the press so that mouseReleased can pass it to
		// handlePop.
		if (G.isOS(3)) {
			saveEvent = null;
			if (event_.isPopupTrigger() && event_.getSource() instanceof GXPopInt)
				saveEvent = event_;
		}
	}

	/**
	 * colCum_ is rebuilt only when the list is attached; otherwise addNotify builds it later. The
	 * saved layout is erased in either case.
	 */
	protected void reset() {
		if (origInfo_ != null) {
			cols_ = origInfo_;
			colsCount_ = cols_.size();
			fHeader_ = true;
			if (getParent() != null)
				calcColInfo(true);
		}
		G.setListCtl(savename_, null);
		repaint();
	}

	/**
	 * Counts the columns whose cumulative edge lies left of the content x. With colCum_ {51, 131}
	 * and xStart_ 0, x = 60 gives 1. A point past the last column gives colsCount_, and a negative
	 * content x gives -1.
	 */
	private int findCol(int x) {
		x += xStart_;
		if (x < 0) return -1; else {
			int i, colCount = colsCount_;
			// count the columns ending left of x
			for (i=0;i<colCount&&x>colCum_[i];++i) ;
			return i;
		}
	}

	private void saveInfo() {
		if (savename_ != null)
			G.setListCtl(savename_, getInfo());
	}

	public GXItem getControl() {
		return control_.getGPanel();
	}

	public Component getNative() {
		return this;
	}

	/**
	 * Ends any drag mode and puts back the default cursor.
	 */
	private void resetMode() {
		lastXOR_ = headCol_ = onCol_ = -1;
		curCursorType_ = 0;
		setCursor(Cursor.getPredefinedCursor(
			Cursor.DEFAULT_CURSOR));
	}

	/**
	 * Handling order matters: a pending resize is finished first, then a pending move, and only
	 * then does the click count as a sort or a selection.
	 */
	public void mouseReleased(MouseEvent event_) {
		G.event_ = event_;
		if (!fMousePressed_)
			return;
		fMousePressed_ = false;
		// When the panel refuses the cursor change, the release is not processed any further.
		if (!control_.getGPanel().setCursor(control_, true))
			return;
		if (headCol_ != -1) {
			if (lastXOR_ != -1) {
				// The width change is the distance from the column's old right edge to the drawn
				// line, less 1 for the border. With colCum_[0] = 51, a line at 70 and xStart_ 0,
				// width 50 becomes 68.
				int extra = lastXOR_ + xStart_ - colCum_[headCol_];
				extra -= 1;	// exclude border width
				GListCol gc = (GListCol)cols_.elementAt(headCol_);
				gc.width_ += extra;
				calcColInfo(true);
				saveInfo();
				repaint();
			}
			resetMode();
			return;
		} else if (onCol_ != -1 && lastXOR_ != -1) {
			// The target is the slot after the column under the outline's left edge. Removing the
			// grabbed column first shifts later slots left, so the index is decremented when
			// moving right and clamped to the list size.
			int newIndex = findCol(lastXOR_) + 1;
			if (newIndex != onCol_) {
				GListCol col = (GListCol)cols_.elementAt(onCol_);
				cols_.removeElementAt(onCol_);
				if (onCol_ < newIndex)
					newIndex--;
				int size = cols_.size();
				if (newIndex > size) newIndex = size;
				cols_.insertElementAt(col, newIndex);
				calcColInfo(true);
				saveInfo();
			}
			resetMode();
			repaint();
			return;
		}
		lastXOR_ = headCol_ = onCol_ = -1;
		// A release that follows a scrollbar press neither sorts nor selects.
		if (fSBPressed_)
		   return;
		int size = items_.size();
		int row = (event_.getY()-3)/yAdjust_ - (fHeader_ ? 1 : 0);
		int i, x, index, width, colIndex, colCount = colsCount_;
		colIndex_ = 0;
		int cum[] = null;
		GListCol col;
		// Builds each column's left edge in cum. colIndex_ becomes the data index of the column
		// under the pointer, and sortButtonIndex_ its display position. Past the last column,
		// colIndex_ stays -1.
		if (colCount > 0) {
			x = event_.getX();
			x += xStart_;
			width = 0;
			cum = new int[colCount];
			colIndex_ = -1;
			for (i=0;i<colCount;++i) {
				col = (GListCol)cols_.elementAt(i);
				cum[i] = width;
				width += col.width_;
				if (colIndex_ == -1 && x < width) {
					sortButtonIndex_ = i;
					colIndex_ = col.index_;
				}
			}
		}
		colIndex = colIndex_;
		// A header click on the current sort column flips the direction; any other column becomes
		// the sort column, ascending. The old and new 14-px arrow areas are repainted. Nothing
		// happens when sorting is off or the list holds only the entry row.
		if (row == -1) {
			if (false == allowSort_ || cols_ == null) return;
			if (size == 0 || (size == 1 && fNewLine_)) return;
			if (sortIndex_ == colIndex) {
				sortAsc_ = !sortAsc_;
			} else {
				if (sortIndex_ != -1) {
					repaint(cum[sortIndex_]+3, 5, 14,
						yAdjust_-5);
				}
				if (colIndex != -1) {
					sortIndex_ = colIndex;
					sortAsc_ = true;
				}
			}
			if (colIndex != -1)
			   repaint(cum[colIndex]+3, 5, 14,
				yAdjust_-5);
			sortListCore();
			repaintBody();
			return;
		}
		index = row + yStart_;
		if (index >= size)
			return;
		boolean fDoSelect = true;
		// Type 2 toggles the row. In type 1 a control-click selects the row only if it was
		// unselected. Otherwise the old highlight is repainted so that it moves.
		if (type_ == 2)
			fDoSelect = flipSelect(index);
		else if (type_ == 1 && event_.isControlDown())
			fDoSelect = !((GXListItem)
				items_.elementAt(index)).select_;
		else
			repaint(highLight_);
		if (fDoSelect)
			highLight_ = index;
		setSelectedIndex(index, event_.getClickCount() > 1,
			fDoSelect, event_);
		control_.itemSelected(fDoSelect);
		repaint(index);
		if (fDoSelect && G.isJava2()) {
			highLight_ = index;
			paint(getGraphics());
		}
		// On OS 3 the popup event saved at press time is used; elsewhere the release itself is
		// checked for the trigger.
		if (!G.isOS(3)) {
			if (event_.isPopupTrigger() &&
				event_.getSource() instanceof GXPopInt)
				control_.getGPanel().handlePop(event_);
		} else {
			if (saveEvent != null)
				control_.getGPanel().handlePop(saveEvent);
		}
   }

	/**
	 * Returns the new selection state, or false for an index with no item.
	 */
	private boolean flipSelect(int index) {
		try {
			GXListItem item = (GXListItem)items_.elementAt(index);
			return item.select_ = !item.select_;
		} catch (Exception e) {return false;}
	}

	protected final void setDeleteMessage(int delete) {
		deletemsg_ = delete;
	}

	protected final void setSort(boolean allow) {
		allowSort_ = allow;
	}

	protected final void setSelection(boolean fS) {
		fSelect_ = fS;
	}

	protected final void setListColor(GPanel gp) {
		colorInt_ = gp;
	}

	/**
	 * Sets the data index and the arrow position to the same value.
	 */
	protected final void sort(int index, boolean fAsc) {
		sortIndex_ = index;
		sortButtonIndex_ = index;
		sortAsc_ = fAsc;
		sortListCore();
	}

	/**
	 * If some column is not resizable, the width change cx - coldx is split evenly among the
	 * resizable columns: 2 of 3 resizable with 240 -> 300 adds 30 to each owidth_, and widths are
	 * clamped at 0. If all columns are resizable, every width is scaled instead: ratio 1.25 turns
	 * owidth_ 80 into 100.
	 */
	protected final void layoutItem(int cx, int cy, int coldx, int coldy) {
		if (!resize_) return;
		int colCount = colsCount_, size = 0, i;
		GListCol col;
		for (i=0;i<colCount;++i)
			if (((GListCol)cols_.elementAt(i)).resize_)
				++size;
		if (colCount - size > 0) {
			// If no column is resizable, size is 0 here and no width changes.
			size = size == 0 ? 0 : (cx - coldx) / size;
			for (i=0;i<colCount;++i) {
				col = (GListCol)cols_.elementAt(i);
				if (col.resize_)
					col.width_ = Math.max(0, col.owidth_+size);
			}
		} else {
			ratio_ = (double)cx/coldx;
			for (i=0;i<colCount;++i) {
				col = (GListCol)cols_.elementAt(i);
				col.width_ = (int)(col.owidth_ * ratio_);
			}
		}
		calcColInfo(true);
	}

	/**
	 * Removes the first column showing data index index and decrements every higher index_, so
	 * data indices stay contiguous. After a removal, i-- re-examines the column that moved into
	 * the slot. Returns 0 if a column was removed and -1 if not.
	 */
	protected final int deleteColumn(int index) {
		int i, j = -1;
		if (cols_ == null) return j;
		int colCount = colsCount_;
		GListCol col;
		for (i=0;i<colCount;++i) {
			col = (GListCol)cols_.elementAt(i);
			if (col.index_ >= index) {
				if (col.index_ == index && j == -1) {
					cols_.removeElementAt(i);
					j = 0;
					colCount = cols_.size();
					i--;
				} else if (col.index_ > index)
					col.index_--;
			}
		}
		colsCount_ = cols_.size();
		calcColInfo(true);
		return j;
	}

	/**
	 * The new column goes before the one that holds index, and it and every later higher index_
	 * are incremented. The matching column is then seen again one slot later and falls to the
	 * increment branch. Returns null if no column has that index.
	 */
	protected final GListCol insertColumn(int index, int width, String head,
		int align, Color color, Image ims[], boolean resize) {
		int i, j = -1;
		if (cols_ == null) return null;
		int colCount = colsCount_;
		GListCol col = new GListCol(index, width, head, align, color, ims, resize);
		GListCol foo;
		for (i=0;i<colCount;++i) {
			foo = (GListCol)cols_.elementAt(i);
			if (foo.index_ >= index) {
				if (foo.index_ == index && j == -1) {
					cols_.insertElementAt(col, i);
					j = 0;
					colCount = cols_.size();
				} else
					foo.index_++;
			}
		}
		colsCount_ = cols_.size();
		calcColInfo(true);
		if (j == 0) return col;
		return null;
	}

	/**
	 * The new column's data index is the current column count, so it shows the next slot of s_.
	 * The vector is created on first use.
	 */
	protected final GListCol addColumn(int width, String head, int align,
										Color color,
										Image ims[],
										boolean resize) {
		if (cols_ == null)
			cols_ = new GVector();
		GListCol gc = new GListCol(cols_.size(), width, head, align, color,
			ims, resize);
		cols_.addElement(gc);
		colsCount_++;
		fHeader_ = true;
		if (getParent() != null)
		   calcColInfo(true);
		return gc;
	}

	/**
	 * Layout bytes are ver_, the column count, then each column's stream. Each owidth_ is first
	 * set back to unscaled units: width 100 at ratio 1.25 stores 80.
	 */
	protected byte[] getInfo() {
		WCBufferedStream bs = new WCBufferedStream(512);
		GVector v = cols_;
		int i, size = v.size();
		bs.bufferInt(ver_);
		bs.bufferInt(size);

		for (i=0;i<size;++i) {
			GListCol col = (GListCol)v.elementAt(i);
			col.owidth_ = (int)(col.width_ / ratio_);
			bs.buffer(col.toStream().toBytes());
		}
		return bs.toBytes();
	}

	/**
	 * Restored widths are scaled by ratio_. The layout is rejected if the version differs, if a
	 * stored header does not match the current column at that stored index_, or on any exception
	 * such as truncated bytes or an index out of range. cols_ is replaced only when every check
	 * passes.
	 */
	private boolean setInfo(byte b[]) {
		boolean fOK = true;
		try {
			int i = 0, size;
			WCBufferedStream bs = new WCBufferedStream(b.length);
			bs.buffer(b);
			i = bs.unbufferInt();
			if (ver_ != i)
				return false;
			size = bs.unbufferInt();
			GVector vecTemp = new GVector(size);
			for (i=0;i<size;++i) {
				GListCol gc = new GListCol(bs);
				gc.width_ = (int)(gc.owidth_ * ratio_);
				vecTemp.addElement(gc);
			}
			try {
				for (i=vecTemp.size()-1;i>=0;--i) {
					GListCol temp = (GListCol)vecTemp.elementAt(i);
					GListCol gc = (GListCol)cols_.elementAt(temp.index_);
					if (!temp.head_.equals(gc.head_)) {
						return false;
					}
				}
			} catch (Exception e2) {
				return false;
			}
			cols_ = vecTemp;
			colsCount_ = vecTemp.size();
			fHeader_= true;
			if (getParent() != null)
				calcColInfo(true);
		} catch (Exception e2) {return false;}
		return fOK;
	}

	/**
	* set the visibility of the GList
	*/

	public final void setVisible(boolean fVisible_) {
		// Hiding also hides the scrollbar, while showing leaves it to setHScroll.
		super.setVisible(fVisible_);
		if (!fVisible_ && hVis_)
			hScroll_.setVisible(fVisible_);
	}

	/**
	 * Headers are laid out from 2 - xStart_, each advancing x by its width. Any gap left before
	 * the vertical scrollbar is filled with a blank header box.
	 */
	protected void drawHeaders(Graphics g, FontMetrics fm, int y) {
		int x = 2- xStart_, i;
		for (i=0;i<colsCount_;++i)
			x += drawHeader(i, g, fm, x, y);
		int diff = vScroll_.getLocation().x - x;
		if (diff > 0) {
			G.Draw3DBox(g, x, y+1, diff, yAdjust_+1,
				G.isUI(G.UI_CLASSIC) ? Color.lightGray : G.COLOR_LISTHEADER, 1, true, !G.isUI(G.UI_CLASSIC));
			g.setColor(Color.black);
      }
   }

	/**
	 * Returns the x advance for this column, which is 0 for a null header or zero width. In the
	 * modern style the hovered column gets a 3-line bar. Text wider than the column is cut with
	 * G.chopData to width - 1, and the sort arrow is drawn on the column at sortButtonIndex_.
	 */
	private int drawHeader(int index, Graphics g, FontMetrics fm, int x, int y) {
		boolean classic = G.isUI(G.UI_CLASSIC);
		GListCol col = (GListCol)cols_.elementAt(index);
		if (col == null || col.head_ == null)
		   return 0;
		int cx, width = col.width_;
		if (width == 0) return width;
		G.Draw3DBox(g, x, y+1, width, yAdjust_+1, 
			classic ? Color.lightGray : G.COLOR_LISTHEADER, 1, true, !classic);

		if (!classic && index == mouseCol_) {
		   g.setColor(G.COLOR_MOUSEOVER);
		   g.drawLine(x+1, y+yAdjust_-2, x+width-2, y+yAdjust_-2);
		   g.drawLine(x+1, y+yAdjust_-1, x+width-2, y+yAdjust_-1);
		   g.drawLine(x+1, y+yAdjust_, x+width-2, y+yAdjust_);
		}	

		String foo = col.head_;
		try {
			cx = fm.stringWidth(foo);
		} catch (Exception e) {
			foo = "";
			cx = 0;
		}

		if (cx > col.width_) {
			cx = col.width_ - 1;
			foo = foo.substring(0, G.chopData(fm, foo, cx));
		}
		if (foo.length() > 0) {
		   Font save = g.getFont();
		   if (!classic)
		      g.setFont(G.FONT_BOLD);
			G.DrawTextInBox(g, x, y, col.width_, yAdjust_, foo, 
			   classic ? Color.black : G.COLOR_CONTROL_TEXT, 4, true);
			if (!classic)
			   g.setFont(save);
      }
		if (allowSort_ && sortButtonIndex_ == index
			&& butUp_ != null && butDown_ != null) {
			g.drawImage(sortAsc_ ? butUp_ : butDown_, x, y, this);
      }
		return col.width_;
   }

	/**
	 * For type 1 lists it keeps range and control selection in step before the base class selects,
	 * then tells the panel. It sends msg_ ("DCLICK" on a double click) when fSelect_ is set, and
	 * unmsg_ otherwise if that is not -1. Nothing is sent after a scrollbar press, and a negative
	 * index returns right after the base call.
	 */
	protected boolean setSelectedIndex(int index, boolean fClick,
									boolean fChanged, AWTEvent event) {
		if (type_ == 1) {
			// Events from the vertical scrollbar skip the mark logic.
			if (event == null || event.getSource() != vScroll_) {
				boolean fControl = false, fShift = false;
				if (event != null && event instanceof InputEvent) {
					fControl = ((InputEvent)event).isControlDown();
					fShift = ((InputEvent)event).isShiftDown();
				}
				if (!fControl) {
					if (fChanged) {
						// The first shift-click anchors at the previous selection, and later ones
						// mark the range from that anchor to index and clear everything else. A
						// plain click clears the single previous mark, or all marks if a range
						// existed, and drops the anchor.
						if (fShift) {
							if (mode_ == CNTRL)
								eraseMarks();
							if (anchor_ == -1)
								anchor_ = selectedIndex_;
							markInc(anchor_, index);
							mode_ = SHIFT;
						} else {
							if (anchor_ == -1) {
								if (selectedIndex_ != -1)
									markSelect(selectedIndex_, false);
							} else
								eraseMarks();
							anchor_ = -1;
						}
					}
				} else {
					// Switching from shift to control drops the range anchor.
					if (mode_ == SHIFT)
						anchor_ = -1;
					mode_ = CNTRL;
				}
				// A plain click after a modified one clears every mark.
				if (!fControl && !fShift && mode_ != OFF) {
					eraseMarks(); mode_ = OFF;
				}
				markSelect(index, fChanged);
			}
			repaintBody();
		}
		super.setSelectedIndex(index, fClick, fChanged, event);
		if (index < 0) return true;
		GXListItem item = (GXListItem)items_.elementAt(index);
		GList theList = (GList)control_;
		// The control's text follows the first cell of a newly selected row.
		if (fChanged)
			theList.supersetText(item.s_[0]);
		try {
			GXItem cpanel = theList.getGPanel();
			Integer integer = new Integer(index);
			if (!fSBPressed_) {
				if (fSelect_)
					cpanel.onChange(theList.msg_, integer, fClick ?
					   "DCLICK" : theList.object_, item.obj_);
				else if (theList.unmsg_ != -1)
					cpanel.onChange(theList.unmsg_, integer,
						theList.object_, item.obj_);
			}
		} catch (Exception e) {}
		return true;
	}

	protected final void deleteLine(KeyEvent event) {
		// Sends the selected row's first cell and item object with deletemsg_.
		if (deletemsg_ != -1) {
			int index = getSelectedIndex();
			if (index >= 0) {
				GXListItem item = (GXListItem)items_.elementAt(index);
				control_.getGPanel().onChange(deletemsg_, item.s_[0],
					control_.object_, item.obj_);
			}
		}
	}

	protected final void space(KeyEvent event) {
		// Control+space toggles the current row without moving the selection.
		if (event.isControlDown()) {
			flipSelect(selectedIndex_);
			repaint(selectedIndex_);
		}
	}

	/**
	 * The selected item is remembered by reference, and the entry row is taken off so it stays
	 * last. The panel may sort; if it declines, GUtil.sortList runs with GXListItem.sortn false
	 * for the call. The remembered item is then selected again at its new position.
	 */
	private final void sortListCore() {
		Object o = null;
		int where = 0;
		if (selectedIndex_ != -1 && (type_ == 0
			|| type_ == 1)) {
			o = items_.elementAt(selectedIndex_);
		}
		Object newLineItem = null;
		if (fNewLine_) {
			where = items_.size() - 1;
			newLineItem = items_.elementAt(where);
			items_.removeElementAt(where);
		}
		if (!control_.getGPanel().sortList((GList)control_, items_,
			sortIndex_, sortAsc_)) {
		   GXListItem.sortn = false;
			GUtil.sortList(items_, sortAsc_, sortIndex_);
			GXListItem.sortn = true;
		}
		if (fNewLine_)
			items_.addElement(newLineItem);
		if (o != null) {
			select(items_.indexOf(o));
		}
	}

	/**
	 * Inserts first and removes second, with offsets for the shift. For start 1, dest 3 the item
	 * is inserted at 4 and slot 1 is removed, leaving it at 3. For start 3, dest 1 it is inserted
	 * at 1 and slot 4 is removed. Bad indices are ignored.
	 */
	protected final void moveItem(int start, int dest) {
		try {
			items_.insertElementAt(items_.elementAt(start),
				dest + ((dest > start) ? 1 : 0));
			items_.removeElementAt(start + ((dest < start) ? 1 : 0));
		} catch (Exception e1) {}
	}

	protected final void setScrollVisible(boolean fVisible) {
		fShowScroll_ = fVisible;
	}

	/**
	 * An index with no item is ignored.
	 */
	protected final void setColor(int index, Color front, Color back) {
		try {
			GXListItem o = (GXListItem)items_.elementAt(index);
			o.frontcolor_ = front;
			o.backcolor_ = back;
		} catch (Exception e1) {}
	}

	protected final void selectNew() {
		if (fNewLine_) {
			// Clears the scrollbar flag so that this selection can notify the panel.
			fSBPressed_ = false;
			select(count());
		}
	}

	protected final void selectNone() {
		// Drops the anchor, the selection and the highlight, then unmarks each row.
		anchor_ = -1;
		selectedIndex_ = -1;
		highLight_ = -1;
		int i, size = items_.size();
		for (i=size;i>=0;--i)
			markSelect(i, false);
		repaint();
	}

	protected final void selectAll() {
		// Single-select lists (type 0) are left unchanged, and the range anchor moves to row 0.
		if (type_ == 0)
			return;
		int i, size = items_.size();
		for (i=size;i>=0;--i)
			markSelect(i, true);
		anchor_ = 0;
		repaint();
	}

	/**
	 * Only rows that were selected are repainted.
	 */
	private void eraseMarks() {
		int i;
		GXListItem item;
		for (i=items_.size()-1;i>=0;--i) {
			item = (GXListItem)items_.elementAt(i);
			if (item.select_)
				repaint(i);
			item.select_ = false;
		}
	}

	/**
	 * Selects the inclusive range between the two rows in either order, with negatives clamped to
	 * 0, and clears all other rows. Arguments 5 and 2 select rows 2..5, and only rows whose state
	 * changes are repainted.
	 */
	private void markInc(int one, int two) {
		int i, lower, higher;
		GXListItem item;
		if (one < two) {
			lower = one; higher = two;
		} else {
			lower = two; higher = one;
		}
		if (lower < 0) lower = 0;
		if (higher < 0) higher = 0;
		for (i=0,two=items_.size();i<two;++i) {
			boolean fSelect = (i >= lower && i <= higher);
			item = (GXListItem)items_.elementAt(i);
			if (item.select_ != fSelect)
				repaint(i);
			item.select_ = fSelect;
		}
	}

	/**
	* get the vertical list information
	* @return returns an array of integers representing vertical list info
	*/

	protected int[] getListInfo() {
		// Holds the first visible row, the last visible row, the visible row count, the row height
		// and the column count, in that order.
		int[] foo = new int[5];
		foo[0] = yStart_;
		foo[1] = yStart_ + cyVisible_ - 1;
		foo[2] = cyVisible_;
		foo[3] = yAdjust_;
		foo[4] = colsCount_;
		return foo;
	}

	/**
	* check whether to show a tip for this component
	* @param pt Point represents the location of the mouse tip for this component
	*/

	public void checkForTip(Point pt) {
		// pt is in parent coordinates, so the list's location is subtracted first. Over the header
		// the column tip is shown. Over a cell the full text is shown only when it is wider than
		// the column, so a 120-px string in a 100-px column gets a tip.
		Point pos = getLocation();
		if (pt.y < pos.y || pt.x < pos.x)
			return;
		int row = (pt.y - pos.y - 3)/yAdjust_ - (fHeader_ ? 1 : 0);
		int col = findCol(pt.x - pos.x), index;
		if (col >= colsCount_|| cols_ == null) return;
		GListCol gc = (GListCol)cols_.elementAt(col);
		GXListItem item = null;
		int cx = 0;
		String tip = null;
		if (row < 0)
			tip = gc.tip_;
		else {
			index = row + yStart_;
			if (index >= items_.size()) return;
			item = (GXListItem)items_.elementAt(index);
			if (item != null) {
				if (gc.index_ < item.s_.length ) {
					tip = item.s_[gc.index_];
					cx = fm_.stringWidth(tip);
					if (cx <= gc.width_) tip = null;
				}
			}
		}
		if (tip != null && tip.length() > 0) {
			G.displayFly(control_.getGPanel().getPanel(),
				pt.x, pt.y, control_.cy, 10, tip,
				G.isUI(G.UI_CLASSIC) ? Color.blue.darker() : G.COLOR_TIP_TEXT, false, true);
        }
	}

	/**
	 * The first move after entering skips global tracking. When bit 0x1 is set, a header-row
	 * pointer within 3 px of a column's right edge gets the resize cursor. The scan runs from the
	 * last column down, so the highest matching index wins. The cursor is only set when its type
	 * changes, and each move repaints for the hover bar.
	 */
	public final void mouseMoved(MouseEvent event_) {
		G.event_ = event_;
		if (!fBlockMouseMove_) {
			G.mouseMoved(this, event_);
			G.setFlyOff(true);
			G.startTip(true);
			Point pos = getLocation();
			control_.getGPanel().mouseCurrent_.setLocation(
					event_.getX() + pos.x,
					event_.getY() + pos.y);
		} else
			fBlockMouseMove_ = false;
		super.mouseMoved(event_);
		if (0 == (colAttr_ & 0x1)) return;
		headCol_ = -1;
		mouseCol_ = -1;
		if (adjust_ && colsCount_ > 0 &&
			false == event_.getSource() instanceof Scrollbar) {
			int y = event_.getY();
			int cursorType = Cursor.DEFAULT_CURSOR;		// default
			int row = (y -3)/yAdjust_ - (fHeader_ ? 1 : 0);
			if (row == -1) {
				mouseCol_ = findCol(event_.getX());
				int diff, x = event_.getX() + xStart_, i = colsCount_ - 1;
				for (;i>=0;--i) {
					diff = colCum_[i] - x;
					if (diff < 0) diff *= -1;
					if (diff < 4) {
						headCol_ = i;
						cursorType = Cursor.E_RESIZE_CURSOR;
						break;
					}
				}
			}
			if (cursorType != curCursorType_) {
				setCursor(Cursor.getPredefinedCursor(cursorType));
				curCursorType_ = cursorType;
			}
		}
		repaint();
	}

	/**
	 * With a header, the repaint starts below the header strip so the headers are not redrawn.
	 */
	public final void repaintBody() {
		if (!fHeader_)
		   super.repaintBody();
		else {
			Dimension dim = getSize();
			super.repaint(0, yAdjust_+3, dim.width, dim.height - yAdjust_);
		}
	}

	/**
	 * Draws a row cell by cell from item.s_[col.index_], up to the shorter of the column count and
	 * s_ length, skipping zero-width columns. A per-cell color from colorInt_ comes first;
	 * otherwise the column color is used except on the highlighted row. The entry row (last, with
	 * fNewLine_) is italic, blue unless highlighted, and neither cut nor aligned.
	 */
	protected void drawLine(Graphics g, FontMetrics fm, int row, GXListItem item,
		int x, int y, boolean fDraw) {
		int index;
		int newX, valY;
		String oData, foo, before;
		String[] s = item.s_;
		if (cols_ != null) {
			Font currentFont = null;
			Color newColor = null, currentColor = g.getColor();
			Color colors[] = null;
			if (fDraw && colorInt_ != null)
				colors = colorInt_.getListColor(s);
			int i, colsCount = Math.min(colsCount_, s.length);
			int cx = 0;		// width of the last drawn column image
			newColor = null;
			newX = x;
			boolean fItalicNew =
				fNewLine_ && row == items_.size() - 1;
			if (fItalicNew) {
				currentFont = g.getFont();
				g.setFont(G.FONT_ITALIC);
				if (row != highLight_) g.setColor(Color.blue);
			}
			for (i=0;i<colsCount;++i) {
				foo = "";
				newColor = null;
				GListCol col = (GListCol)cols_.elementAt(i);
				if (col.width_ == 0) continue;
				int padding = 2;
				if (col.index_ < item.s_.length)
					foo = item.s_[col.index_];
				else
				   foo = "";
				// Image cells split the value on '`'. One token uses its first character as the
				// image index and the rest as trailing text. Two tokens give index and trailing
				// text, and three give leading text, index and trailing text. So "2`done" draws
				// image 2 followed by "done". Any exception here falls through to drawing the cell
				// as plain text.
				if (col.ims_ != null && false == foo.equals(ENTRY_)) {
					try {
						oData = foo;
						int count = oData.length();
						if (count > 0) {
							before = "";
							String next2 = "";
							if (count > 1) {
								// optional text before and after the image index, separated by '`'
								String[] valArr2 =
									GUtil.getTokens(oData,'`');
								if (valArr2.length == 1) {
									oData = valArr2[0].substring(
										0, 1);
									next2 = valArr2[0].substring(1);
								}
								if (valArr2.length == 2) {
									oData = valArr2[0];
									next2 = valArr2[1];
								}
								if (valArr2.length == 3) {
									before = valArr2[0];
									oData = valArr2[1];
									next2 = valArr2[2];
								}
							}
							index = (int)GUtil.str2num(oData);
							valY = 0;
							if (before.length() > 0) {
								try {
									if (fDraw) {
										if (colors != null &&
											colors[col.index_]
											 != null)
											newColor =
											   colors[col.index_];
										else if (col.color_ != null) {
											if (row != highLight_)
												newColor =
											   col.color_;
										}
										if (newColor != null)
											g.setColor(newColor);
									}
								} catch (Exception e) {
									System.out.println(oData);
								}
								g.drawString(before, newX, y);
								g.setColor(currentColor);
								valY = fm_.stringWidth(before);
							}
							// A negative index draws no image. fit_ scales the image into a
							// yAdjust_ square.
							if (index >= 0) {
								cx = col.ims_[index].getWidth(this);
								if (col.fit_)
								g.drawImage(col.ims_[index],
									(int)(newX + valY), y - yAdjust_+3, yAdjust_, yAdjust_, this);
								else
								g.drawImage(col.ims_[index],
									(int)(newX + valY), y - yAdjust_+3, this);
							}
							if (next2.length() > 0) {
								try {
									if (fDraw) {
										if (colors != null &&
											colors[col.index_]
											 != null)
										   newColor = colors[col.index_];
										else if (col.color_ != null) {
											if (row != highLight_)
												newColor = col.color_;
										}
										if (newColor != null)
											g.setColor(newColor);
									}
								} catch (Exception e) {
									System.out.println(oData);
								}
								g.drawString(next2, (int)(valY + newX + cx), y);
								g.setColor(currentColor);
							}

						}
						newX += col.width_;
						continue;
					} catch (Exception e) {}
				}
				try {
					valY = fm.stringWidth(foo);
				} catch (Exception e) {
					foo = "";
					valY = 0;
				}
				if (!fItalicNew) {
					// Text that is too wide is cut. Otherwise align_ 2 keeps the 2-px left
					// padding, 3 right-aligns with a 5-px margin, and anything else centers. Text
					// 40 px wide in a 100-px column starts at 55 or 30.
					if (valY > col.width_) {
						foo = foo.substring(0, G.chopData(fm, foo, col.width_ - 1));
					} else {
						if (col.align_ == 2)
							;
						else {
							if (col.align_ == 3)
								padding = col.width_ - valY - 5;
							else
								padding = (col.width_ - valY) / 2;
						}
					}
				}
				try {
					if (fDraw) {
						if (colors != null &&
							colors[col.index_] != null)
							newColor = colors[col.index_];
						else if (col.color_ != null) {
							if (row != highLight_) {
								newColor = col.color_;
							}
						}
						if (newColor != null)
							g.setColor(newColor);
					}
				} catch (Exception e) {
					System.out.println(foo);
				}
				g.drawString(foo, newX + padding, y);
				if (newColor != null)
					g.setColor(currentColor);
				newX += col.width_;
			}
			if (fItalicNew) {
				g.setFont(currentFont);
				if (row != highLight_)
					g.setColor(currentColor);
			}
			return;
		}
		// With no columns, only the first string is drawn.
		foo = s[0];
		g.drawString(foo, x, y);
	}

	public void adjustmentValueChanged(AdjustmentEvent event) {
		// Unit steps move 8 px, block steps move one visible width, and tracking takes the thumb
		// value. The result is then clamped to [0, content width - visible width], and the upper
		// bound is applied first, so narrow content ends at 0.
		if (event.getSource() == hScroll_) {
			switch (event.getAdjustmentType()) {
				case AdjustmentEvent.UNIT_INCREMENT:
					xStart_ += 8;
					fixit(hScroll_);
					break;
				case AdjustmentEvent.UNIT_DECREMENT:
					xStart_ -= 8;
					fixit(hScroll_);
					break;
				case AdjustmentEvent.BLOCK_DECREMENT:
					xStart_ -= cxVisible_;
					fixit(hScroll_);
					break;
				case AdjustmentEvent.BLOCK_INCREMENT:
					xStart_ += cxVisible_;
					fixit(hScroll_);
					break;
				case AdjustmentEvent.TRACK:
					xStart_ = hScroll_.getValue();
					break;
			}
			int max = colCum_[colsCount_ - 1] - cxVisible_;
			if (xStart_ > max)
				xStart_ = max;
			if (xStart_ < 0) xStart_ = 0;
			super.repaint();
		} else
			super.adjustmentValueChanged(event);
	}

	protected boolean setHScroll(int cx, int cy) {
		// The visible width is the component width less 16. A 200-px list shows 184 px, so with
		// colCum_ ending at 300 the scrollbar appears. It appears only when content is wider than
		// the view and the list is enabled.
		if (colsCount_ == 0) return false;
		cxVisible_ = cx - VSCROLLCX;
		hScroll_.setBlockIncrement(cxVisible_);
		hScroll_.setValues(xStart_, cxVisible_, 0,
						   colCum_[colsCount_-1]);
		hScroll_.setVisibleAmount(cxVisible_);
		hVis_ = cxVisible_ <(colCum_[colsCount_-1]) && isEnabled();
		hScroll_.setEnabled(hVis_);
		hScroll_.setVisible(hVis_);
		if (hVis_) { 
			hScroll_.setBounds(2, cy-VSCROLLCX,
				cx - 2 - VSCROLLCX, VSCROLLCX);
		}
		return hVis_;
	}

	/**
	* set new line flag
	* @param fNewLine_ boolean true or false
	*/

	public void setNewLine(boolean fNewLine_) {
		// The entry row is recognized as the last item whose object is control_; it is added or
		// removed only when the state actually changes.
		int i = findNewLine();
		if (fNewLine_ && i == -1) {
			add(ENTRY_, control_);
			fInit_= true;
		} else if (!fNewLine_ && i != -1) {
			items_.removeElementAt(i);
			fInit_= false;
		}
		this.fNewLine_ = fNewLine_;
	}


	private int findNewLine() {
		try {
			// An empty list throws on elementAt(-1), and that is reported as -1.
			int where = items_.size() - 1;
			if (((GXListItem)items_.elementAt(where)).obj_ != control_)
				where = -1;
			return where;
		} catch (Exception e2) {return -1;}
	}

	/***
	* clears everything from the list....the control res will remain intact
	*/
	public void removeAll() {
		// The entry row survives clearing because it is added back afterwards.
		GXListItem listItem = null;
		int i = findNewLine();
		if (i != -1) {
			listItem = (GXListItem)items_.elementAt(i);
		}
		super.removeAll();
		if (listItem != null)
			add(listItem.s_, listItem.obj_);
	}

	protected void deselect(int index) {
		super.deselect(index);
	}

	protected void deselect(int where, int anchor) {
		// Keeps the range anchor in step while a shift range is active.
		super.deselect(where, anchor);
		if (type_ == 1 && mode_ == SHIFT)
			anchor_ = anchor;
	}

	/***
	* in a list box, this method selects the specified index
	* @param index  int index of the selection
	*/

	protected void select(int index) {
		// Clears the scrollbar flag so a programmatic selection still notifies the panel.
		fSBPressed_ = false;
		super.select(index, true);
	}

	public void keyPressed(KeyEvent event) {
		// Keyboard actions clear the scrollbar flag so that selections made by keys notify the
		// panel.
		fSBPressed_ = false;
		super.keyPressed(event);
	}
}
