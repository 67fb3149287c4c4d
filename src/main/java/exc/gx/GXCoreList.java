/*
 * Implements a multi-column list on top of GXCoreBase: it paints a header and rows, lets the user
 * resize a column by dragging its header border, move a column by dragging its header cell, sort
 * by clicking a header, and select rows singly, by range or by toggling. Column geometry lives in
 * cols_ (GListCol entries in display order) and colCum_ (cumulative right edges), and each width
 * or order change is followed by calcColInfo(true). Dragging is a press, drag and release sequence
 * sharing headCol_, onCol_ and lastXOR_. When savename_ is set, getInfo and setInfo save and
 * restore the column layout.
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
 * Serves GXPopInt through getControl and getNative, and the mouse handlers check for that
 * interface on the event source before handing a popup trigger to the panel.
 */
class GXCoreList extends GXCoreBase implements GXPopInt
{

   /**
    * Created in the constructor and added as a child in addNotify; setHScroll shows it only when
    * the columns are wider than the visible width.
    */
   private Scrollbar hScroll_ = null;
   /**
    * Bit flags: bit 1 draws vertical separators between columns and bit 2 draws a line under each
    * visible row; 0 draws neither.
    */
   private int showLines_ = 0;
   /**
    * Bit flags: bit 1 lets mouseMoved detect header borders for resizing and bit 2 lets
    * mousePressed arm a column move; the default 3 enables both.
    */
   protected int colAttr_ = 3;

   /**
    * Display position of the column whose right edge lies within 3 pixels of the pointer in the
    * header row, or -1; set by mouseMoved and used by mouseDragged and mouseReleased.
    */
   private int headCol_ = -1;
   /**
    * Display position of the header cell pressed to start a column move, or -1.
    */
   private int onCol_ = -1;
   /**
    * Component x of the last XOR feedback drawn; -1 means nothing is drawn yet, otherwise the same
    * shape is redrawn there to erase it.
    */
   private int lastXOR_ = -1;
   private int lastPressedX_;

   /**
    * Must match cols_.size(); addColumn increments it and the other column edits reset it from the
    * vector.
    */
   private int colsCount_ = 0;
   /**
    * Each entry is 1 plus the widths up to and including that column, so widths 50 and 80 give
    * {51, 131}.
    */
   private int colCum_[] = null; // cumulative sums of column sizes
   /**
    * Distance from the pointer to the moved column's left edge, taken on the first drag step so
    * the rectangle keeps the same grip point.
    */
   private int dx_;
   /**
    * Pixels reserved for a scrollbar's thickness, used both for the horizontal bar height and for
    * the width kept free for the vertical bar.
    */
   private final static int VSCROLLCX = 16;
   private boolean allowSort_ = false;
   /**
    * Column index handed to the sort routine; -1 means no sort yet.
    */
   private int sortIndex_ = -1;
   private boolean sortAsc_ = true;
   /**
    * Message id that deleteLine sends; -1 turns deleteLine off.
    */
   private int deletemsg_ = -1;
   /**
    * Panel asked by drawLine for per-cell foreground colors; null uses column colors only.
    */
   private GPanel colorInt_ = null;
   private static Image butUp_ = null;
   /**
    * Range mode for type 1 lists: OFF, SHIFT (range from anchor_) or CNTRL (toggling). The start
    * value -1 differs from OFF, so the first plain selection also calls eraseMarks.
    */
   private int mode_ = -1;
   private static Image butDown_ = null;
   private int OFF = 0;
   private static final int SHIFT = 1;
   private static final int CNTRL = 2;
   /**
    * Row where a shift range starts; -1 until the first shift selection, which takes the current
    * selectedIndex_.
    */
   private int anchor_ = -1;
   /**
    * Last predefined cursor type set, so mouseMoved calls setCursor only when it changes.
    */
   private int curCursorType_ = 0;
   /**
    * Width available to columns, set by setHScroll as width minus VSCROLLCX; used for page
    * scrolling and to clamp xStart_.
    */
   private int cxVisible_ = 0;
   private Color[] linec_ = null;
   /**
    * Null turns layout saving and restoring off.
    */
   protected String savename_ = null; // saves grid info here
   /**
    * setInfo rejects saved bytes whose leading int differs from this value.
    */
   protected int ver_ = 0; // version stamp for column manager
   /**
    * Copy of the columns as defined in code, taken in addNotify before any saved layout replaces
    * them; reset returns to it.
    */
   protected GVector origInfo_ = null; // info in java defaults
   /**
    * Last new/old width ratio from layoutItem's scaling branch. getInfo stores width_ divided by
    * it as owidth_ and setInfo multiplies back, so a width of 150 at ratio 1.5 is saved as 100.
    */
   private double ratio_ = 1.0; // for resize
   /**
    * False disables column resizing and moving; setAdjust(false) also resets the layout.
    */
   private boolean adjust_ = true;
   /**
    * layoutItem does nothing while this is false.
    */
   protected boolean resize_ = true;
   /**
    * Set on entry so the first mouseMoved after entering skips the tip and pointer position
    * update.
    */
   private boolean fBlockMouseMove_ = false;
   /**
    * Metrics of the control's font, set in addNotify; checkForTip and image cells measure text
    * with it.
    */
   private FontMetrics fm_ = null;
   /**
    * True when the last press came from a scrollbar; mouseReleased then skips selection and
    * setSelectedIndex sends no onChange. select, selectNew and keyPressed clear it.
    */
   private boolean fSBPressed_ = false;
   /**
    * Display position whose header draws the sort arrow.
    */
   private int sortButtonIndex_ = 0;
   /**
    * Header column under the pointer for the hover underline, or -1.
    */
   private int mouseCol_ = -1;
   /**
    * Popup trigger kept from mousePressed when G.isOS(3) holds, to be handed to the panel on
    * release.
    */
   private MouseEvent saveEvent = null;

   /**
    * Builds the horizontal scrollbar with a unit step of 1 and registers this list for its
    * adjustment and mouse events; adjustmentValueChanged moves 8 pixels per arrow step regardless.
    */
   public GXCoreList(int type)
   {
      super(type);

      hScroll_ = new Scrollbar(Scrollbar.HORIZONTAL);
      hScroll_.setUnitIncrement(1);
      hScroll_.addAdjustmentListener(this);

      hScroll_.addMouseListener(this);
      // Keeps keyboard focus off the scrollbar so keys stay with the list.
      if (G.isJava2())
         hScroll_.setFocusable(false);
   }

   public void setBounds(int x, int y, int cx, int cy)
   {
      // Places the horizontal bar along the bottom, leaving room for the vertical bar: cx 300 and
      // cy 200 give bounds (2, 183, 282, 16). Skipped when a dimension is zero.
      if (((cx * cy) > 0) && hVis_)
      {
         hScroll_.setBounds(2, cy - (VSCROLLCX + 1),
            cx - (2 + VSCROLLCX), VSCROLLCX);
      }
      super.setBounds(x, y, cx, cy);
   }

   /**
    * Indexes the raw text array by col, not by display position; a bad row, bad column or cast
    * failure yields "".
    */
   protected String getText(int row, int col)
   {
      try
      {
         return ((GXListItem)items_.elementAt(row)).s_[col];
      }
      catch (Exception e)
      {
         return "";
      }
   }

   public final void addNotify()
   {
      super.addNotify();

      if (hScroll_ != null)
      {
         // Hidden until setHScroll decides the columns overflow.
         hScroll_.setVisible(false);
         add(hScroll_);
      }

      // Adds the entry row once in new-line mode; fInit_ stops a second add when the component is
      // re-added.
      if (!fInit_ && fNewLine_ && cols_ != null)
      {
         add(GXCoreBase.ENTRY_, control_);
         fInit_ = true;
      }

      // Allocates colCum_, which findCol, dragging, tips and scrolling read, so it must exist
      // before mouse handling starts.
      calcColInfo(true);

      // Images are static, so every list shares the same sort arrows.
      butDown_ = G.butDown_;
      butUp_ = G.butUp_;

      control_.thePan_.getTipster().addTip(control_, null, false);
      fm_ = getFontMetrics(((GXItem)control_).font_);

      // sc keeps the columns built in code because setInfo replaces cols_. Rejected bytes clear
      // the saved entry and leave the code columns in place; an empty entry is filled with the
      // current layout.
      if (savename_ != null)
      {
         GVector sc = cols_;
         origInfo_ = copyCols(cols_);
         byte[] ba = G.getListCtl(savename_);
         if (ba.length > 0)
         {
            if (!setInfo(ba))
            {
               G.setListCtl(savename_, null);
               return;
            }

            // Restored columns take the image arrays of the code column with the same index_.
            int sct = sc.size();
            int ct = cols_.size();
            for (int i = 0; i < sct; i++)
            {
               GListCol lc = (GListCol)sc.elementAt(i);
               if (lc.ims_ != null)
               {
                  for (int j = 0; j < ct; j++)
                  {
                     GListCol lc1 = (GListCol)cols_.elementAt(j);
                     if (lc1.index_ == lc.index_)
                     {
                        lc1.ims_ = lc.ims_;
                        break;
                     }
                  }
               }
            }
         }
         else
            saveInfo();
      }
   }

   /**
    * Turning adjustment off also returns columns to their code-defined layout.
    */
   public void setAdjust(boolean b)
   {
      adjust_ = b;
      if (!b) reset();
   }

   /**
    * Renders the clipped rows (or the full height when there is no clip) plus lines through
    * G.getGr(this), then draws the image from G.getGri() onto the given context. The given
    * Graphics is disposed here, so callers pass a fresh one.
    */
   public void paint(Graphics gg)
   {
      Graphics g = gg;

      if (gg == null) return;

      // With no control there is nothing to draw; the context is still disposed.
      if (control_ == null)
      {
         g.dispose();
         return;
      }

      gg = G.getGr(this);

      Rectangle rect = g.getClipBounds();
      if (rect == null)
      {
         Dimension d = getSize();
         super.paint(gg, 0, d.height);
      }
      else
         super.paint(gg, rect.y, rect.y + rect.height);

      if (showLines_ > 0) drawLines(gg);

      g.drawImage(G.getGri(), 0, 0, null);
      g.dispose();
   }

   protected final void setLines(int lines)
   {
      showLines_ = lines;
   }

   /**
    * Draws grid lines shifted left by xStart_ so they follow horizontal scrolling.
    */
   private final void drawLines(Graphics gg)
   {
      int count = colsCount_;
      GListCol lc = null;
      int xx = 2 - xStart_;
      Dimension d = getSize();
      int cx = d.width;
      int cy = d.height;

      // First y below the header row; without a header it is 2.
      int yStart = (fHeader_? 1:0) * yAdjust_ + 2;
      // Bottom of the last visible row counting the header row: 10 items, 8 visible and yAdjust_
      // 16 give 144.
      cy = (Math.min(cyVisible_, items_.size()) + 1) * yAdjust_;

      gg.setColor(G.isUI(G.UI_CLASSIC) ? Color.gray : G.COLOR_HILITE_BACK);
      if ((showLines_ & 1) > 0)
      {
         for (int i = 0; i < count; i++)
         {
            lc = (GListCol)cols_.elementAt(i);
            int w = lc.width_;
            // The first column has no line on its left, so the list border is not doubled.
            if (i != 0)
               gg.drawLine(xx - 1, yStart, xx - 1, cy);
            xx += lc.width_;
         }
      }

      if ((showLines_ & 2) > 0)
      {
         int yy = yStart + yAdjust_;
         // Horizontal lines stop 15 pixels short of the right edge to clear the vertical
         // scrollbar.
         cx -= 15;
         count = Math.min(cyVisible_, items_.size());
         xx = 1 - xStart_;
         for (int i = 0; i < count; i++)
         {
            gg.drawLine(xx, yy, cx, yy);
            yy += yAdjust_;
         }
      }
   }

   /**
    * Returns selected row indices in ascending order, filling a full-size temporary array and
    * trimming it; an empty list gives an empty array.
    */
   protected final int[] getSelectedIndices()
   {
      int count = items_.size();
      int temp[] = new int[count];
      int j = 0;
      for (int i = 0; i < count; i++)
      {
         GXListItem li1 = (GXListItem) items_.elementAt(i);
         if (li1.select_) temp[j++] = i;
      }

      int v[] = new int[j];
      System.arraycopy(temp, 0, v, 0, j);

      return v;
   }

   public final void mouseDragged(MouseEvent e)
   {
      G.event_ = e;
      G.startTip(false);
      G.setFlyOff(true);

      // Resize mode draws a vertical XOR line at the pointer, but only while it stays right of the
      // column's left edge. With colCum_ {51, 131}, resizing column 1 needs a data x above 51.
      if (headCol_ != -1)
      {
         int x = e.getX();
         int xx = x + xStart_; // relative to data
         int kk = headCol_ - 1;
         if (kk >= 0)
            kk = colCum_[kk];
         else
            kk = 0;

         if (xx > kk)
         {
            Graphics g = getGraphics();
            g.setXORMode(Color.white);
            int cyy = getSize().height - 3;
            // Redrawing the old line in XOR mode erases it before the new one is drawn.
            if (lastXOR_ != -1)
               g.drawLine(lastXOR_, 0, lastXOR_, cyy);
            g.drawLine(x, 0, x, cyy);
            lastXOR_ = x;
         }

      }
      else if (onCol_ != -1)
      {
         int x = e.getX();
         // A move starts only after the pointer travels 5 pixels, and not when the press was right
         // of the last column, where findCol returns colsCount_.
         if (Math.abs(x - lastPressedX_) < 5 || onCol_ >= colsCount_) return;
         Graphics g = getGraphics();
         g.setXORMode(Color.white);
         int st = (onCol_ > 0) ? colCum_[onCol_ - 1] : 0;
         int w = colCum_[onCol_] - st;
         // get the current width
         GListCol lc = (GListCol)cols_.elementAt(onCol_);
         // erase
         if (lastXOR_ != -1)
            g.drawRect(lastXOR_, 2, w, yAdjust_);
         else // init distance between button and start
            dx_ = x - (st - xStart_);
         // draw
         x -= dx_;
         g.drawRect(x, 2, w, yAdjust_);
         lastXOR_ = x;
      }
   }

   /**
    * Sums widths from 1 and returns the right edge of the last column: widths 50 and 80 return
    * 131. With b true it also rebuilds colCum_ with colsCount_ entries.
    */
   protected int calcColInfo(boolean b)
   {
      int count = colsCount_;
      GListCol lc = null;
      if (b) colCum_ = new int[count];

      int cumx = 1;
      for (int j = 0; j < count; j++)
      {
         lc = (GListCol)cols_.elementAt(j);
         cumx += lc.width_;
         if (b) colCum_[j] = cumx;
      }
      return cumx;
   }

   /**
    * Total column width plus room for the vertical scrollbar, e.g. 131 + 16 = 147.
    */
   protected int getCumCX()
   {
      int count = colsCount_;
      GListCol lc = null;
      return calcColInfo(false) + VSCROLLCX;
   }

   public void mouseEntered(MouseEvent e)
   {
      G.event_ = e;
      G.setTipWatcher(control_.getGPanel());
      G.startTip(false);
      fBlockMouseMove_ = true;
      super.mouseEntered(e);
   }

   public void mouseExited(MouseEvent e)
   {
      G.event_ = e;
      G.startTip(false);
      control_.getGPanel();
      // Resets the shared pointer position so tips stop tracking this list.
      GPanel.mouseCurrent_.setLocation(-1, -1);
      super.mouseExited(e);
      // Leaving cancels any armed resize or move; repaint clears the hover underline and leftover
      // XOR marks.
      if (onCol_ != -1 || headCol_ != -1)
      {
         headCol_ = -1;
         onCol_ = -1;
         lastXOR_ = -1;
      }
      mouseCol_ = -1;
      repaint();
   }

   public void mouseClicked(MouseEvent e)
   {
      G.startTip(false);
      G.setFlyOff(false);
      super.mouseClicked(e);
   }

   /**
    * Records the press x and arms a column move when the press is in the header row, adjustment is
    * on, colAttr_ bit 2 is set and the source is not a scrollbar.
    */
   public void mousePressed(MouseEvent e)
   {
      G.event_  =e;
      G.startTip(false);
      G.setFlyOff(true);
      super.mousePressed(e);

      lastPressedX_ = e.getX();
      onCol_ = -1;
      fSBPressed_ = (e.getSource() instanceof Scrollbar);
      if (adjust_ && colsCount_ > 0 && (colAttr_ & 2) > 0 &&
         !fSBPressed_)
      {
         // Converts y to a row with -1 for the header: with yAdjust_ 16 and a header, y 10 gives 0
         // - 1 = -1 and y 20 gives 1 - 1 = 0.
         int i = ((e.getY() - 3) / yAdjust_) - (fHeader_ ? 1 : 0);
         if (i == -1)
         {
            onCol_ = findCol(lastPressedX_);
            lastXOR_ = -1;
         }
      }
      // When G.isOS(3) holds the popup trigger is read at press time and kept for mouseReleased.
      if (G.isOS(3))
      {
         saveEvent = null;
         if (e.isPopupTrigger() && (e.getSource() instanceof GXPopInt))
            saveEvent = e;
      }
   }

   /**
    * Restores the code-defined columns and clears the saved layout entry; colCum_ is rebuilt only
    * when parented, because addNotify builds it otherwise.
    */
   protected void reset()
   {
      if (origInfo_ != null)
      {
         cols_ = copyCols(origInfo_);
         colsCount_ = cols_.size();
         fHeader_ = true;
         if (getParent() != null)
            calcColInfo(true);
      }
      G.setListCtl(savename_, null);
      repaint();
   }

   /**
    * Returns the first display position whose right edge is at or beyond the data x, colsCount_
    * past the last column, or -1 left of the data origin. With colCum_ {51, 131}: x 40 and 51 give
    * 0, 52 gives 1, 200 gives 2.
    */
   private int findCol(int x)
   {
      int xx = x + xStart_;
      if (xx < 0) return -1;

      int count = colsCount_;
      int c = 0;
      for (int j = 0; j < count; j++)
      {
         if (xx <= colCum_[j]) break;
         c = j + 1;
      }
      return c;
   }

   private void saveInfo()
   {
      if (savename_ != null)
         G.setListCtl(savename_, getInfo());
   }

   /**
    * Builds new GListCol objects, so later width or order changes to one vector's entries leave
    * the other's alone.
    */
   private GVector copyCols(GVector v)
   {
      GVector c = new GVector(v.size());
      for (int i = 0; i < v.size(); i++)
      {
         GListCol lc = (GListCol)v.elementAt(i);
         GListCol lc1 = new GListCol(lc.index_, lc.width_, lc.head_, lc.align_, lc.color_,
            lc.ims_, lc.fit_);
         lc1.owidth_ = lc.owidth_;
         lc1.tip_ = lc.tip_;
         lc1.resize_ = lc.resize_;
         c.addElement(lc1);
      }
      return c;
   }

   public GXItem getControl()
   {
      return control_.getGPanel();
   }

   public Component getNative()
   {
      return this;
   }

   /**
    * Ends any resize or move and restores the default cursor.
    */
   private void resetMode()
   {
      lastXOR_ = -1;
      headCol_ = -1;
      onCol_ = -1;
      curCursorType_ = 0;
      setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
   }

   public void mouseReleased(MouseEvent e)
   {
      G.event_ = e;

      // Only a release paired with a press recorded by the base class is handled, and only once.
      if (!fMousePressed_)
         return;
      fMousePressed_ = false;
      if (!control_.getGPanel().setCursor(control_, true))
         return;

      // A resize sets the new width to the release's data x minus the previous column's right edge
      // minus 1: colCum_ {51, 131} and release at 150 turn width 80 into 98. Without any drag line
      // nothing changes.
      if (headCol_ != -1)
      {
         if (lastXOR_ != -1)
         {
            int xx = lastXOR_ + xStart_; // relative to data

            int cxx = xx - colCum_[headCol_] - 1;
            GListCol lc = (GListCol)cols_.elementAt(headCol_);
            lc.width_ += cxx;

            calcColInfo(true);
            saveInfo();
            repaint();
         }
         resetMode();
         return;
      }

      // A move inserts the column after the one under the rectangle's left edge. Columns A, B, C
      // with A dropped over C: c is 3, drops to 2 after removing A, giving B, C, A. Dropping A
      // over itself leaves the order unchanged.
      if (onCol_ != -1 && lastXOR_ != -1)
      {
         int c = findCol(lastXOR_) + 1;

         // move to new position
         if (c != onCol_)
         {
            GListCol l1 = (GListCol)cols_.elementAt(onCol_);
            cols_.removeElementAt(onCol_);
            if (onCol_ < c) c--;

            int m = cols_.size();
            // A drop past the last column makes findCol return colsCount_, so c is clamped to the
            // end.
            if (c > m) c = m;
            cols_.insertElementAt(l1, c);
            calcColInfo(true);
            saveInfo();
         }
         resetMode();
         repaint();
         return;
      }
      lastXOR_ = -1;
      headCol_ = -1;
      onCol_ = -1;

      // Releases from a scrollbar press change no selection.
      if (fSBPressed_) return;

      int itemsCount = items_.size();
      int i = ((e.getY() - 3) / yAdjust_) - (fHeader_ ? 1 : 0);    // -1 => header

      int count = colsCount_;
      colIndex_ = 0;
      int cum[] = null;
      // Builds left edges from 0 and finds the column under the pointer; colIndex_ stays -1 right
      // of all columns and is 0 when there are no columns.
      if (count > 0)
      {
         int xx = e.getX() + xStart_;
         GListCol lc = null;
         int cumx = 0;
         cum = new int[count];
         colIndex_ = -1;
         for (int j = 0; j < count; j++)
         {
            lc = (GListCol)cols_.elementAt(j);
            cum[j] = cumx;
            cumx += lc.width_;
            if (colIndex_ == -1 && xx < cumx)
            {
               sortButtonIndex_ = j;
               colIndex_ = lc.index_;
            }
         }
      }

      int index = colIndex_;
      if (i == -1)
      {
         if (false == allowSort_ || cols_ == null) return;
         // No sorting with no rows or with only the entry row.
         if (itemsCount == 0 || (itemsCount == 1 && fNewLine_))
            return;

         // Clicking the same column flips the direction; a new column starts ascending, and its
         // previous arrow area is repainted.
         if (sortIndex_ == index)
            sortAsc_ = !sortAsc_;
         else
         {
            if (sortIndex_ != -1)
               repaint(cum[sortIndex_] + 3, 5, 14, yAdjust_ - 5);

            if (index != -1)
            {
               sortIndex_ = index;
               sortAsc_ = true;
            }
         }

         if (index != -1)
            repaint(cum[index] + 3, 5, 14, yAdjust_ - 5);

         sortListCore();
         repaintBody();
         return;
      }

      // Adds yStart_, the first visible row, to turn the screen row into an item index; clicks
      // below the last item are ignored.
      i += yStart_;
      if (i >= itemsCount) return;

      // Type 2 toggles the row on every click, type 1 with Control toggles it, and otherwise the
      // row is selected after repainting the old highlight.
      boolean rc = true;
      if (type_ == 2)
         rc = flipSelect(i);

      else if (type_ == 1 && e.isControlDown())
         rc = !((GXListItem)items_.elementAt(i)).select_;

      else
      {
         // repaint old selection
         repaint(highLight_);
      }

      if (rc) highLight_ = i;

      setSelectedIndex(i, e.getClickCount() > 1, rc, e);
      control_.itemSelected(rc);
      repaint(i);
      // On Java 2 paints at once through a fresh Graphics, which paint disposes.
      if (rc && G.isJava2())
      {
         highLight_ = i;
         paint(getGraphics());
      }

      // Elsewhere the popup trigger is read from the release itself; when G.isOS(3) holds the one
      // kept at press time is used.
      if (!G.isOS(3))
      {
         if (e.isPopupTrigger() && (e.getSource() instanceof GXPopInt))
            control_.getGPanel().handlePop(e);
      }
      else
      {
         if (saveEvent != null)
            control_.getGPanel().handlePop(saveEvent);
      }
   }

   /**
    * Toggles the row's mark and returns the new state; a bad index returns false and changes
    * nothing.
    */
   private boolean flipSelect(int i)
   {
      try
      {
         GXListItem li1 = (GXListItem)items_.elementAt(i);
         return li1.select_ = !li1.select_;
      }
      catch (Exception e)
      {
         return false;
      }
   }

   protected final void setDeleteMessage(int msg)
   {
      deletemsg_ = msg;
   }

   protected final void setSort(boolean b)
   {
      allowSort_ = b;
   }

   protected final void setSelection(boolean b)
   {
      fSelect_ = b;
   }

   protected final void setListColor(GPanel colorInt)
   {
      colorInt_ = colorInt;
   }

   /**
    * Sets the sort column and arrow position to the same value, so the arrow appears at display
    * position index.
    */
   protected final void sort(int index, boolean fAscend)
   {
      sortIndex_ = index;
      sortButtonIndex_ = index;
      sortAsc_ = fAscend;
      sortListCore();
   }

   /**
    * When some but not all columns are resizable, the width change is split evenly among them from
    * their owidth_: 400 to 500 with two resizable columns adds 50 to each, and a change of 101
    * also gives 50 each. Otherwise every width is scaled from owidth_, so ratio 1.25 turns 80 into
    * 100.
    */
   protected final void layoutItem(int ncx, int ncy, int ocx, int ocy)
   {
      if (!resize_) return;

      int count = colsCount_;
      GListCol lc = null;
      int rcnt = 0;
      int i;
      for (i = 0; i < count; i++)
      {
         lc = (GListCol)cols_.elementAt(i);
         if (lc.resize_) rcnt++;
      }

      if (rcnt > 0 && count - rcnt > 0)
      {
         int cxchg = (ncx - ocx) / rcnt;
         for (i = 0; i < count; i++)
         {
            lc = (GListCol)cols_.elementAt(i);
            if (lc.resize_)
               lc.width_ = Math.max(0, lc.owidth_ + cxchg);
         }
      }
      else
      {
         double ratio = ratio_ = (double)ncx/ocx;
         for (i = 0; i < count; i++)
         {
            lc = (GListCol)cols_.elementAt(i);
            lc.width_ = (int)(lc.owidth_*ratio);
         }
      }
      calcColInfo(true);
   }

   /**
    * w is a data index. Removes the first column with that index_ and decrements higher ones, so
    * indices 0, 1, 2 become 0, 1 after deleting 1. Returns 0 on removal, -1 otherwise.
    */
   protected final int deleteColumn(int w)
   {
      int rc = -1;
      if (cols_ == null) return rc;

      int count = colsCount_;
      GListCol lc = null;
      for (int i = 0; i < count; i++)
      {
         lc = (GListCol)cols_.elementAt(i);
         if (lc.index_ >= w)
         {
            if (lc.index_ == w && rc == -1)
            {
               cols_.removeElementAt(i);
               rc = 0;
               // Steps back so the element shifted into slot i is examined too.
               i--;
               count = cols_.size();
            }
            else if (lc.index_ > w)
               lc.index_--;
         }
      }

      colsCount_ = cols_.size();
      calcColInfo(true);
      return rc;
   }

   /**
    * Inserts before the column whose index_ equals x and increments it and every higher index_:
    * indices 0, 1, 2 with x 1 become 0, new 1, 2, 3. Returns null when there is no columns vector
    * or no index matched.
    */
   protected final GListCol insertColumn(int x, int w, String head,
      int align, Color color, Image ims[], boolean fit)
   {
      int rc = -1;
      if (cols_ == null) return null;

      int count = colsCount_;
      GListCol newlc = new GListCol(x, w, head, align, color, ims, fit);
      GListCol lc = null;
      for (int i = 0; i < count; i++)
      {
         lc = (GListCol)cols_.elementAt(i);
         if (lc.index_ >= x)
         {
            if (lc.index_ == x && rc == -1)
            {
               cols_.insertElementAt(newlc, i);
               rc = 0;
               count = cols_.size();
            }
            else
               lc.index_++;
         }
      }

      colsCount_ = cols_.size();
      calcColInfo(true);
      return (rc == 0) ? newlc:null;
   }

   /**
    * The new column's index_ is its position at the end; colCum_ is rebuilt only when parented,
    * otherwise addNotify does it.
    */
   protected final GListCol addColumn(int w, String head, int align,
      Color color, Image ims[], boolean fit)
   {
      if (cols_ == null) cols_ = new GVector();
      GListCol lc = new GListCol(cols_.size(), w, head, align, color, ims, fit);
      cols_.addElement(lc);
      colsCount_++;
      fHeader_ = true;
      if (getParent() != null)
         calcColInfo(true);
      return lc;
   }

   /**
    * Writes ver_, the column count, then each column's own stream bytes in display order. It also
    * rewrites each owidth_ as width_ divided by ratio_.
    */
   protected byte[] getInfo()
   {
      WCBufferedStream stream = new WCBufferedStream(512);
      GVector cols = cols_;
      int count = cols.size();
      stream.bufferInt(ver_);
      stream.bufferInt(count);
      for (int i = 0; i < count; i++)
      {
         GListCol cc = (GListCol)cols.elementAt(i);
         cc.owidth_ = (int)(cc.width_ / ratio_);
         stream.buffer(cc.toStream().toBytes());
      }

      return stream.toBytes();
   }

   /**
    * Returns false and leaves cols_ unchanged on a version mismatch, a read failure, or a restored
    * column whose head_ differs from the current column at position index_ or whose index_ is out
    * of range.
    */
   private boolean setInfo(byte[] ba)
   {
      boolean rc = true;
      try
      {
         int count = 0;
         WCBufferedStream stream = new WCBufferedStream(ba.length);
         stream.buffer(ba);
         int ver = stream.unbufferInt();
         if (ver_ != ver) return false;

         count = stream.unbufferInt();
         GVector cols = new GVector(count);
         for (int i = 0; i < count; i++)
         {
            GListCol cc = new GListCol(stream);
            // Saved widths are scaled back by the current ratio_ to fit the present size.
            cc.width_ = (int)(cc.owidth_ * ratio_);
            cols.addElement(cc);
         }

         // verify exists in list
         try
         {
            for (int i = cols.size() - 1; i >= 0; i--)
            {
               GListCol cc = (GListCol)cols.elementAt(i);
               GListCol cc1 = (GListCol)cols_.elementAt(cc.index_);
               if (!cc.head_.equals(cc1.head_))
                  return false;
            }
         }
         catch (Exception e)
         {
            return false;
         }

         cols_ = cols;
         colsCount_ = cols.size();
         fHeader_ = true;
         if (getParent() != null)
            calcColInfo(true);
      }
      catch (Exception e)
      {
         rc = false;
      }
      return rc;
   }

   /**
    * Hiding also hides the horizontal bar; showing leaves it to setHScroll.
    */
   public final void setVisible(boolean v)
   {
      super.setVisible(v);
      if (!v && hVis_)
         hScroll_.setVisible(v);
   }

   /**
    * Draws headers from x 2 - xStart_, then fills any gap up to the vertical scrollbar with an
    * empty header box.
    */
   protected void drawHeaders(Graphics gg, FontMetrics fm, int yy)
   {
      int count = colsCount_;
      GListCol lc = null;
      int xx = (2 - xStart_);

      for (int i = 0; i < count; i++)
         xx += drawHeader(i, gg, fm, xx, yy);

      int w = vScroll_.getLocation().x - xx;
      if (w > 0)
      {
         G.Draw3DBox(gg, xx, yy + 1, w,
            yAdjust_ + 1, (G.isUI(G.UI_CLASSIC) ? Color.lightGray : G.COLOR_LISTHEADER), 1, true, !G.isUI(G.UI_CLASSIC));
         gg.setColor(Color.black);
      }
   }

   /**
    * Returns the horizontal space used: 0 for a missing head or a zero-width column, so hidden
    * columns take no room.
    */
   private int drawHeader(int i, Graphics gg, FontMetrics fm, int xx, int yy)
   {
      boolean classic = G.isUI(G.UI_CLASSIC);
      GListCol lc = (GListCol)cols_.elementAt(i);
      String s;
      int w;
      if (lc == null || lc.head_ == null) return 0;
      w = lc.width_;
      if (w == 0) return w;

      // draw 3D bbox
      G.Draw3DBox(gg, xx, yy + 1, w, yAdjust_ + 1,
         (classic ? Color.lightGray : G.COLOR_LISTHEADER), 1, true, !classic);

      // mouseover
      if (!classic && i == mouseCol_)
      {
          gg.setColor(G.COLOR_MOUSEOVER);
          gg.drawLine(xx + 1, yy + yAdjust_ - 2, xx + w - 2, yy + yAdjust_ - 2);
          gg.drawLine(xx + 1, yy + yAdjust_ - 1, xx + w - 2, yy + yAdjust_ - 1);
          gg.drawLine(xx + 1, yy + yAdjust_, xx + w - 2, yy + yAdjust_);
      }

      s = lc.head_;
      try
      {
         w = fm.stringWidth(s);
      }
      catch (Exception e)
      {
         s = "";
         w = 0;
      }

      // Text too wide for the column is cut to the length G.chopData returns for width - 1.
      if (w > lc.width_)
         s = s.substring(0, G.chopData(fm, s, lc.width_ - 1));

      if (s.length() > 0)
      {
         Font f = gg.getFont();
         if (!classic) gg.setFont(G.FONT_BOLD);
         G.DrawTextInBox(gg, xx, yy, lc.width_, yAdjust_, s,
            (classic ? Color.black : G.COLOR_CONTROL_TEXT), 4, true);
         if (!classic) gg.setFont(f);
      }

      // sort image
      if (allowSort_ && sortButtonIndex_ == i && butUp_ != null && butDown_ != null)
         gg.drawImage((sortAsc_ ? butUp_:butDown_), xx, yy, this);

      return lc.width_;
   }

   /**
    * For type 1 lists, not driven by the vertical scrollbar, applies the modifiers: Shift marks
    * the range from anchor_, taking selectedIndex_ as anchor when none is set, so anchor 3 and
    * index 7 mark rows 3 to 7; Control switches to toggle mode; a plain selection clears earlier
    * marks.
    */
   protected boolean setSelectedIndex(int index, boolean fClick,
      boolean fSelect, AWTEvent e)
   {
      if (type_ == 1)
      {
         if (e == null ||
            e.getSource() != vScroll_)
         {
            boolean c = false;
            boolean s = false;
            if (e != null && e instanceof InputEvent)
            {
               c = ( (InputEvent) e).isControlDown();
               s = ( (InputEvent) e).isShiftDown();
            }

            if (!c)
            {
               if (fSelect)
               {
                  if (s)
                  {
                     if (mode_ == CNTRL)
                        eraseMarks();
                     if (anchor_ == -1)
                        anchor_ = selectedIndex_;
                     markInc(anchor_, index);
                     mode_ = SHIFT;
                  }
                  else
                  {
                     // erase prev marks
                     if (anchor_ == -1)
                     {
                        if (selectedIndex_ != -1)
                           markSelect(selectedIndex_, false);
                     }
                     else
                     {
                        eraseMarks();
                     }
                     anchor_ = -1;
                  }
               }
            }
            else
            {
               if (mode_ == SHIFT)
                  anchor_ = -1;
               mode_ = CNTRL;
            }

            if (!c && !s)
            {
               if (mode_ != OFF)
               {
                  eraseMarks();
                  mode_ = OFF;
               }
            }
            markSelect(index, fSelect);
         }
         repaintBody();
      }

      // After the base call, a valid row pushes its first cell to the control when selected and
      // notifies the panel with msg_ (\"DCLICK\" on a double click) or unmsg_; exceptions there
      // are swallowed.
      super.setSelectedIndex(index, fClick, fSelect, e);
      if (index < 0) return true;

      GXListItem li = (GXListItem)items_.elementAt(index);
      GList lst = (GList)control_;
      if (fSelect)
         lst.supersetText(li.s_[0]);

      try
      {
         GPanel p = lst.getGPanel();
         Integer ii = new Integer(index);
         if (!fSBPressed_)
         {
            if (fSelect_)
               p.onChange(lst.msg_, ii, (fClick ? "DCLICK" : lst.object_), li.obj_);
            else if (lst.unmsg_ != -1)
               p.onChange(lst.unmsg_, ii, lst.object_, li.obj_);
         }
      }
      catch (Exception e1)
      {
      }
      return true;
   }

   /**
    * Sends deletemsg_ with the selected row's first cell and object; nothing happens with no
    * selection or no message set.
    */
   protected final void deleteLine(KeyEvent e)
   {
      if (deletemsg_ != -1)
      {
         int index = getSelectedIndex();
         if (index >= 0)
         {
            GXListItem li = (GXListItem)items_.elementAt(index);
            control_.getGPanel().onChange(deletemsg_, li.s_[0], control_.object_, li.obj_);
         }
      }
   }

   /**
    * Control+Space toggles the current row's mark.
    */
   protected final void space(KeyEvent e)
   {
      if (e.isControlDown())
      {
         flipSelect(selectedIndex_);
         repaint(selectedIndex_);
      }
   }

   /**
    * Remembers the selected item for types 0 and 1 and takes the entry row off the end so it is
    * not sorted.
    */
   private final void sortListCore()
   {
      Object o = null;
      if (selectedIndex_ != -1 && (type_ == 0 || type_ == 1))
         o = items_.elementAt(selectedIndex_);

      // remove entry row
      Object temp = null;
      if (fNewLine_)
      {
         int c = items_.size() - 1;
         temp = items_.elementAt(c);
         items_.removeElementAt(c);
      }

      // call api
      boolean rc = control_.getGPanel().sortList((GList)control_, items_,
         sortIndex_, sortAsc_);

      // If the panel does not sort, GUtil.sortList sorts with GXListItem.sortn false for the
      // duration of that call.
      if (!rc)
      {
         GXListItem.sortn = false;
         GUtil.sortList(items_, sortAsc_, sortIndex_);
         GXListItem.sortn = true;
      }

      // reselect and add back entry row
      if (fNewLine_)
         items_.addElement(temp);
      // Reselects the remembered item at its new position.
      if (o != null)
         select(items_.indexOf(o));
   }

   /**
    * Inserts the item at its target and then removes the original, with offsets for the shift:
    * [a,b,c,d] with f 1 and t 3 gives [a,c,d,b], and f 3 with t 1 gives [a,d,b,c]. Index errors
    * are ignored.
    */
   protected final void moveItem(int f, int t)
   {
      try
      {
         items_.insertElementAt(items_.elementAt(f), t + (t > f ? 1 : 0));
         items_.removeElementAt(f + (t < f ? 1 : 0));
      }
      catch (Exception e)
      {   }
   }

   protected final void setScrollVisible(boolean v)
   {
      fShowScroll_ = v;
   }

   /**
    * Sets one row's foreground and background colors; a bad index is ignored.
    */
   protected final void setColor(int index, Color f, Color b)
   {
      try
      {
         GXListItem li = (GXListItem)items_.elementAt(index);
         li.frontcolor_ = f;
         li.backcolor_ = b;
      }
      catch (Exception e)
      {   }
   }

   /**
    * Clears the scrollbar flag first so the selection sends its onChange.
    */
   protected final void selectNew()
   {
      if (fNewLine_)
      {
         fSBPressed_ = false;
         select(count());
      }
   }

   /**
    * Clears the anchor, selection and highlight, unmarks the rows and repaints.
    */
   protected final void selectNone()
   {
      anchor_ = -1;
      selectedIndex_ = -1;
      highLight_ = -1;
      for (int i = items_.size(); i >= 0; i--)
         markSelect(i, false);
      repaint();
   }

   /**
    * Single-selection lists (type 0) are left alone; anchor 0 makes a later Shift selection extend
    * from the top.
    */
   protected final void selectAll()
   {
      if (type_ == 0) return;
      for (int i = items_.size(); i >= 0; i--)
         markSelect(i, true);
      anchor_ = 0;
      repaint();
   }

   /**
    * Unmarks every row, repainting only rows that were marked.
    */
   private void eraseMarks()
   {
      GXListItem li = null;
      int count = items_.size();
      for (int i = count - 1; i >= 0; i--)
      {
         li = (GXListItem)items_.elementAt(i);
         if (li.select_)
            repaint(i);
         li.select_ = false;
      }
   }

   /**
    * Marks the inclusive range between the two rows in either order and unmarks all others,
    * repainting only changed rows; from 7 to 3 marks rows 3 to 7, and negative bounds become 0.
    */
   private void markInc(int from, int to)
   {
      int s, e;
      if (from < to)
      {
         s = from;
         e = to;
      }
      else
      {
         s = to;
         e = from;
      }

      if (s < 0) s = 0;
      if (e < 0) e = 0;

      GXListItem li = null;
      boolean v;
      int count = items_.size();
      for (int i = 0; i < count; i++)
      {
         v = (i >= s && i <= e);
         li = (GXListItem)items_.elementAt(i);
         if (li.select_ != v)
            repaint(i);
         li.select_ = v;
      }
   }

   protected int[] getListInfo()
   {
      // Holds the first visible row, the last visible row, the visible row count, the row height
      // and the column count.
      int t[] = new int[5];
      t[0] = yStart_;
      t[1] = yStart_ + cyVisible_ - 1; // last visible row index
      t[2] = cyVisible_;
      t[3] = yAdjust_;
      t[4] = colsCount_;
      return t;
   }

   /**
    * pt is in the parent's coordinates. The header row shows the column's tip_; a body cell shows
    * its full text only when wider than the column, e.g. 95 pixels in an 80-pixel column.
    */
   public void checkForTip(Point pt)
   {
      Point p = getLocation();
      if ((pt.y < p.y) || (pt.x < p.x))
         return;

      int row = ((pt.y - p.y - 3) / yAdjust_) - (fHeader_ ? 1 : 0);
      GListCol lc;
      String s;
      int cc = findCol(pt.x - p.x);
      if (cc >= colsCount_ || cols_ == null)
         return;

      lc = (GListCol)cols_.elementAt(cc);
      s = null;
      if (row < 0)
         s = lc.tip_;
      else
      {
         row += yStart_;
         if (row < items_.size())
         {
            GXListItem item = (GXListItem)items_.elementAt(row);
            if (item != null && lc.index_ < item.s_.length)
            {
               s = item.s_[lc.index_];
               if (fm_.stringWidth(s) <= lc.width_)
                  s = null;
            }
         }
      }

      if (s != null && s.length() > 0)
      {
         G.displayFly(control_.getGPanel().getPanel(), pt.x, pt.y, control_.cy, 10, s,
            G.isUI(G.UI_CLASSIC) ? Color.blue.darker() : G.COLOR_TIP_TEXT, false, true);
      }
   }

   public final void mouseMoved(MouseEvent e)
   {
      G.event_ = e;
      // The first move after entering skips the tip and shared pointer update; later moves store
      // the pointer in parent coordinates.
      if (!fBlockMouseMove_)
      {
         G.mouseMoved(this, e);
         G.setFlyOff(true);
         G.startTip(true);

         Point p = getLocation();
         control_.getGPanel();
         GPanel.mouseCurrent_.setLocation(e.getX() + p.x, e.getY() + p.y);
      }
      else
         fBlockMouseMove_ = false;

      super.mouseMoved(e);
      // With colAttr_ bit 1 clear, moves never arm a resize or change the cursor.
      if ((colAttr_ & 1) == 0) return;

      headCol_ = -1;
      mouseCol_ = -1;
      if (adjust_ && colsCount_ > 0 && false == (e.getSource() instanceof Scrollbar))
      {
         int i = ((e.getY() - 3) / yAdjust_) - (fHeader_ ? 1 : 0);
         int cur= 0;
         if (i == -1)
         {
            mouseCol_ = findCol(e.getX());
            int xx = e.getX() + xStart_;
            GListCol lc = null;
            int count = colsCount_;
            // allows sizing of first column in a list
            for (int j = count - 1; j >= 0; j--)
            {
               int cxx = colCum_[j] - xx;
               if (cxx < 0) cxx *= -1;
               if (cxx < 4)
               {
                  headCol_ = j;
                  cur = Cursor.E_RESIZE_CURSOR;
                  break;
               }
            }
         }

         // cur 0 is Cursor.DEFAULT_CURSOR, restored when the pointer leaves a border.
         if (cur != curCursorType_)
         {
            setCursor(Cursor.getPredefinedCursor(cur));
            curCursorType_ = cur;
         }
      }

      // for mouse over on headers
      repaint();
   }

   /**
    * Repaint only the body, not the header
    */
   public final void repaintBody()
   {
      if (!fHeader_)
         super.repaintBody();
      else
      {
         // The header takes the top yAdjust_ + 3 pixels, matching the (y - 3) / yAdjust_ row
         // formula.
         Dimension d = getSize();
         super.repaint(0, yAdjust_ + 3, d.width, d.height - yAdjust_);
      }
   }

   /**
    * Draws a line from a list table
    *
    * @param gg context
    * @param fm fontmetric of context
    * @param row row index
    * @param ww list item to draw
    * @param x starting x position
    * @param y baseline y position
    * @param applyColor flag to apply color
    */
   protected void drawLine(Graphics gg, FontMetrics fm, int row,
      GXListItem ww, int x, int y, boolean applyColor)
   {
      String text[] = ww.s_;
      // Without columns only the first string is drawn.
      if (cols_ == null)
         gg.drawString(text[0], x, y);
      else
      {
         Color[] frontColor = null;
         if (applyColor && colorInt_ != null)
            frontColor = colorInt_.getListColor(text);

         // Columns beyond the item's text count are not drawn.
         int count = Math.min(colsCount_, text.length);
         GListCol lc = null;
         int xx = x;
         int iw = 0;
         String[] s0 = null;
         int zz = 0;
         // The last row in new-line mode is the entry row: italic, blue unless highlighted, and
         // never truncated or aligned.
         boolean fHead = (fNewLine_) && (row == items_.size() - 1);
         Font fontsave = null;
         Color colorsave = gg.getColor();
         if (fHead)
         {
            fontsave = gg.getFont();
            gg.setFont(G.FONT_ITALIC);
            if (row != highLight_)
               gg.setColor(Color.blue);
         }

         int xOffset = 0;
         int w = 0;
         for (int i = 0; i < count; i++)
         {
            Color fc = null;

            lc = (GListCol)cols_.elementAt(i);
            // Zero-width columns are skipped and take no space.
            if (lc.width_ == 0)
               continue;

            String s = (lc.index_ < ww.s_.length)?ww.s_[lc.index_]:"";
            // Image cells are read as tokens: one token uses its first character as image number
            // and the rest as trailing text, two give number and trailing text, three give leading
            // text, number and trailing text.
            if (lc.ims_ != null && !s.equals(ENTRY_))
            {
               try
               {
                  if (s.length() > 0)
                  {
                     String s3 = "";
                     String s2 = "";
                     String s1 = "";

                     // if has image and text, ie.: "AB" or "A`B" or "A`B`C"
                     if (s.length() > 1)
                     {
                        s0 = GUtil.getTokens(s, '`');
                        if (s0.length == 1)
                        {
                           s2 = s0[0].substring(0, 1);
                           s3 = s0[0].substring(1);
                           s = s2;
                        }
                        if (s0.length == 2)
                        {
                           s2 = s0[0];
                           s3 = s0[1];
                           s = s2;
                        }
                        if (s0.length == 3)
                        {
                           s1 = s0[0];
                           s2 = s0[1];
                           s3 = s0[2];
                           s = s2;
                        }
                     }

                     int k = (int)GUtil.str2num(s);

                     // draw first text, if any
                     if (s1.length() > 0)
                     {
                        try
                        {
                           if (applyColor)
                           {
                              if (frontColor != null && frontColor[lc.index_] != null)
                                 fc = frontColor[lc.index_];
                              else if (lc.color_ != null && row != highLight_)
                                 fc = lc.color_;
                              if (fc != null)
                                 gg.setColor(fc);
                           }
                        }
                        catch (Exception e)
                        {
                           System.out.println(s);
                        }

                        gg.drawString(s1, xx, y);
                        gg.setColor(colorsave);

                        zz = fm_.stringWidth(s1);
                     }
                     else zz = 0;

                     // A negative number draws no image; fit_ scales the image to a yAdjust_
                     // square with its top at y - yAdjust_ + 3.
                     if (k >= 0)
                     {
                        Image img = lc.ims_[k];
                        iw = img.getWidth(this);

                        // resize to line height
                        if (lc.fit_)
                           gg.drawImage(lc.ims_[k], xx + zz, y -  yAdjust_ + 3, yAdjust_,
                              yAdjust_, this);
                        else
                           gg.drawImage(lc.ims_[k], xx + zz, y -  yAdjust_ + 3, this);
                     }

                     if (s3.length() > 0)
                     {
                        try
                        {
                           if (applyColor)
                           {
                              if (frontColor != null && frontColor[lc.index_] != null)
                                 fc = frontColor[lc.index_];
                              else if (lc.color_ != null && row != highLight_)
                                 fc = lc.color_;
                              if (fc != null)
                                 gg.setColor(fc);
                           }
                        }
                        catch (Exception e)
                        {
                           System.out.println(s);
                        }

                        gg.drawString(s3, zz + xx + iw, y);
                        gg.setColor(colorsave);
                     }
                  }
                  // An image cell always consumes the column width; an exception falls through to
                  // plain-text drawing.
                  xx += lc.width_;
                  continue;
               }
               catch (Exception e)
               {}
            }

            xOffset = 2;
            try
            {
               w = fm.stringWidth(s);
            }
            catch (Exception e)
            {
               s = "";
               w = 0;
            }

            if (!fHead)
            {
               // Too-wide text is cut; otherwise align 3 places it at width - w - 5 and any value
               // other than 2 centers it, so width 100 and text 40 give 55 or 30.
               if (w > lc.width_)
                  s = s.substring(0, G.chopData(fm, s, lc.width_ - 1));
               else if (lc.align_ != 2) // 2 = left align
               {
                  if (lc.align_ == 3) // 3 = right align
                     xOffset = lc.width_ - w  - 5;
                  else
                     xOffset = (lc.width_ - w) / 2;
               }
            }

            try
            {
               if (applyColor)
               {
                  // A color from colorInt_ for the data index wins, then the column color except
                  // on the highlighted row.
                  if (frontColor != null && frontColor[lc.index_] != null)
                     fc = frontColor[lc.index_];
                  else if (lc.color_ != null && row != highLight_)
                     fc = lc.color_;
                  if (fc != null)
                     gg.setColor(fc);
               }
            }
            catch (Exception e)
            {
               System.out.println(s);
            }
            gg.drawString(s, xx + xOffset, y);

            if (fc != null)
               gg.setColor(colorsave);
            xx += lc.width_;
         }

         if (fHead)
         {
            gg.setFont(fontsave);
            if (row != highLight_)
               gg.setColor(colorsave);
         }
      }
   }

   /**
    * Arrow steps move 8 pixels, page steps move cxVisible_, and dragging takes the bar value; all
    * results are clamped between 0 and total width minus cxVisible_.
    */
   public void adjustmentValueChanged(AdjustmentEvent e)
   {
      if (e.getSource() == hScroll_)
      {
         switch (e.getAdjustmentType())
         {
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
         // max is checked first, so when the columns are narrower than the view the negative max
         // is corrected to 0.
         if (xStart_ > max)
            xStart_ = max;
         if (xStart_ < 0)
            xStart_ = 0;
         super.repaint();
      }
      else
         super.adjustmentValueChanged(e);
   }

   /**
    * Returns whether the horizontal bar is shown: cx 416 gives cxVisible_ 400, so 600 pixels of
    * columns enable it. Lists without columns return false.
    */
   protected boolean setHScroll(int cx, int cy)
   {
      boolean ena;

      if (colsCount_ == 0) return false;

      cxVisible_ = cx - VSCROLLCX;
      hScroll_.setBlockIncrement(cxVisible_);
      hScroll_.setValues(xStart_, cxVisible_, 0, colCum_[colsCount_ - 1]);
      hScroll_.setVisibleAmount(cxVisible_);
      hVis_ = ena = (cxVisible_ < colCum_[colsCount_ - 1]) && isEnabled();
      hScroll_.setEnabled(ena);

      hScroll_.setVisible(ena);
      if (ena)
         hScroll_.setBounds(2, cy - VSCROLLCX, cx - (2 + VSCROLLCX), VSCROLLCX);
      return ena;
   }

   /**
    * Adds an entry row (text ENTRY_, object control_) when turning on and none is found, removes
    * it when turning off.
    */
   public void setNewLine(boolean b)
   {
      int index = findNewLine();
      if (b && index == -1)
      {
         add(GXCoreBase.ENTRY_, control_);
         fInit_ = true;
      }
      else if (!b && index != -1)
      {
        items_.removeElementAt(index);
        fInit_ = false;
      }
      fNewLine_ = b;
   }

   /**
    * The entry row is the last item only when its object is control_; an empty list returns -1
    * through the caught exception.
    */
   private int findNewLine()
   {
      try
      {
         int i = items_.size() - 1;
         GXListItem li = (GXListItem)items_.elementAt(i);
         if (li.obj_ != control_)
            i = -1;
         return i;
      }
      catch (Exception e)
      {
         return -1;
      }
   }

   public void removeAll()
   {
      // this method will preserve the entry line
      GXListItem li = null;
      int index = findNewLine();
      if (index != -1)
         li = (GXListItem)items_.elementAt(index);
      // The kept entry row is added back with its own strings and object so it stays last.
      super.removeAll();
      if (li != null)
         add(li.s_, li.obj_);
   }

   protected void deselect(int index)
   {
      super.deselect(index);
   }

   protected void deselect(int index, int newHighLight)
   {
      super.deselect(index, newHighLight);

      // In Shift mode the anchor follows the new highlight.
      if (type_ == 1 && mode_ == SHIFT)
         anchor_ = newHighLight;
   }

   /**
    * Clears the scrollbar flag so the selection sends its onChange.
    */
   protected void select(int index)
   {
      fSBPressed_ = false;
      super.select(index, true);
   }

   public void keyPressed(KeyEvent e)
   {
      // Clears the scrollbar flag so keyboard selection sends onChange.
      fSBPressed_ = false;
      super.keyPressed(e);
   }
}
