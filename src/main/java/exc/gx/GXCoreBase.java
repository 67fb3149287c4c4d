/*
 * Abstract AWT panel base for list-style controls. It keeps rows as GXListItem objects in items_,
 * a first-visible row yStart_, a keyboard/mouse highlight highLight_ and a selection
 * selectedIndex_, plus a vertical Scrollbar child. Key, scrollbar and mouse handlers move yStart_
 * and highLight_ through the scroll and line helpers and then report through setSelectedIndex,
 * which subclasses may override. The three-argument paint recomputes line metrics from control_'s
 * font and draws the border, an optional header via drawHeaders, and only the rows whose pixel
 * strip meets a given vertical range. control_ must be set through setControl before paint or key
 * handling, since both dereference it.
 */
package exc.gx;

import exc.com.GUtil;
import exc.com.GVector;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Panel;
import java.awt.Scrollbar;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

abstract class GXCoreBase extends Panel implements AdjustmentListener, MouseMotionListener, MouseListener, KeyListener {

    /**
     * Pixel width kept for the vertical scrollbar at the right edge; paint also takes it off the
     * row fill width while the scrollbar is visible.
     */
    protected static final int CXBUTTON_ = 16;
    /**
     * Shared by every instance; filled on the first addNotify that finds it null, and reloaded
     * whenever langReset is called.
     */
    static protected String ENTRY_ = null;    // translation

    /**
     * SINGLE and COMBO paint the highlighted row as selected; EXTENDED and MULTIPLE paint rows
     * from each item's select_ flag; COMBO also skips per-row colours.
     */
    protected static final int SINGLE = 0;
    protected static final int EXTENDED = 1;
    protected static final int MULTIPLE = 2;
    protected static final int COMBO = 3;

    /**
     * -1 means no selection; removeAll, setList, selectNone and deselect all reset it to -1.
     */
    protected int selectedIndex_ = -1;
    /**
     * When fNewLine_ is set, the last element is a trailing entry row that count, listFind and
     * delete leave out.
     */
    protected GVector items_ = new GVector();
    protected GVector cols_ = null;
    protected Scrollbar vScroll_ = null;

    // Font height and yAdjustment (Linespacing between lines)
    protected int yAdjust_ = 0;
    // Count of visible lines
    protected int cyVisible_ = 0;
    // Index of first visible item
    protected int yStart_ = 0;
    // Index of clicked item and selected one(if single selection)
    protected int highLight_ = -1;
    /**
     * Supplies the font used by paint and the focus flag read by paint and the key handlers.
     */
    protected GXItem control_ = null;

    protected int type_ = SINGLE;

    // Do we have a header ?
    protected boolean fHeader_ = false;

    // Is there a trailing new-entry line?
    protected boolean fNewLine_ = false;
    /**
     * Together with fNewLine_, makes add insert new rows before the trailing entry row instead of
     * appending them.
     */
    protected boolean fInit_ = false;

    /**
     * Set by mousePressed and cleared only by mouseExited in this class.
     */
    protected boolean fMousePressed_ = false;
    /**
     * True only when control_ is a GList; selects which scrollbar rules paint applies.
     */
    private boolean fIsList_ = false;

    /**
     * In list mode, keeps the scrollbar visible (but disabled) even when all rows fit.
     */
    protected boolean fShowScroll_ = true;

    /**
     * Height taken from the bottom for a horizontal scrollbar when setHScroll reports one.
     */
    private static final int HSCROLLCY = 16;

    /**
     * When false, the highlighted row in SINGLE or COMBO mode is drawn unselected; rows whose
     * select_ flag is set are still drawn selected.
     */
    protected boolean fSelect_ = true;

    protected int colIndex_ = 0;

    /**
     * Recomputed on every paint from the list-mode scrollbar rule.
     */
    private boolean vVis_ = false;

    /**
     * The scrollbar is created here but only added as a child in addNotify. This panel also
     * listens to mouse presses on the scrollbar, so a double click on it sets fixit_.
     */
    public GXCoreBase(int type) {
        setBackground(Color.white);
        vScroll_ = new Scrollbar(Scrollbar.VERTICAL);
        vScroll_.setUnitIncrement(1);
        vScroll_.addAdjustmentListener(this);
        vScroll_.addMouseListener(this);
        addMouseMotionListener(this);
        addMouseListener(this);
        addKeyListener(this);
        type_ = type;
        if (G.isJava2())
            vScroll_.setFocusable(false);
    }

    public int getColumnIndex() {
        return colIndex_;
    }

    /**
     * Example: cx1=200, cy1=100, hVis_ false gives scrollbar bounds (184, 2, 16, 97). A zero width
     * or height skips the scrollbar.
     */
    public void setBounds(int x1, int y1, int cx1, int cy1) {
        // Position the scrollbar, then adjust bounds
        if (cx1 * cy1 > 0)
            vScroll_.setBounds(cx1 - CXBUTTON_, 2, CXBUTTON_, cy1 - 3 - (hVis_ ? HSCROLLCY : 0));
        super.setBounds(x1, y1, cx1, cy1);
        // Keeps cyVisible_ in step with the new height before the next paint.
        adjustVisuals();
    }

    /**
     * Repaints only the highlighted row strip and always reports success.
     */
    public boolean setFocus(boolean b) {
        if (type_ != COMBO)
            repaint(highLight_);
        return true;
    }

    public void setType(int type) {
        type_ = type;
    }

    /**
     * The scrollbar starts hidden; paint decides its visibility. yAdjust_ here comes from the
     * panel font and is replaced by the control font in setControl.
     */
    public void addNotify() {
        super.addNotify();
        vScroll_.setVisible(false);
        add(vScroll_);
        getSize();
        // Determine height of a single line
        yAdjust_ = getFontMetrics(getFont()).getHeight();
        if (ENTRY_ == null)
            langReset();
    }

    public static void langReset() {
        ENTRY_ = G.gs_q("NEN");
    }

    /**
     * Calls paint directly and skips the background clear of the default update; the
     * three-argument paint is a separate method not reached from here.
     */
    public void update(Graphics g) {
        paint(g);
    }

    /**
     * Empty hook; paint calls it with y=1 only when fHeader_ is set, then moves the first row down
     * one line.
     */
    protected void drawHeaders(Graphics gg, FontMetrics fm, int yy) {

    }
    /**
     * Cleared at the start of each paint and read by setBounds to shorten the scrollbar.
     */
    protected boolean hVis_ = false;
    /**
     * Horizontal pixel offset subtracted from the x position at which row text is drawn.
     */
    protected int xStart_ = 0;

    /**
     * Called by paint in list mode with the panel size; a true result takes HSCROLLCY off the
     * height used for rows.
     */
    abstract boolean setHScroll(int cx, int cy);

    /**
     * Repaints only rows whose strip meets the pixel range yStart..yEnd, but always redraws the
     * background and border over the whole panel.
     */
    public void paint(Graphics gg, int yStart, int yEnd) {

        int itemsCount = items_.size();
        gg.setFont(((GXItem) control_).font_);
        FontMetrics fm = gg.getFontMetrics();
        Dimension d = getSize();
        int cx = d.width;
        int cy = d.height;
        yAdjust_ = fm.getHeight();
        // Example: height 100, line height 16 and a header give 100/16 - 1 = 5 visible rows.
        cyVisible_ = cy / yAdjust_ - ((fHeader_) ? 1 : 0);
        boolean vv = false;
        vVis_ = false;
        hVis_ = false;

        // scrollbars
        if (fIsList_) {
            boolean ena = setHScroll(cx, cy);
            cyVisible_ = (cy - (ena ? HSCROLLCY : 0)) / yAdjust_ - ((fHeader_) ? 1 : 0);
            // In list mode, the scrollbar is enabled only when rows overflow and the panel is
            // enabled; it is shown if that holds or fShowScroll_ is set.
            ena = cyVisible_ < itemsCount && isEnabled();
            vScroll_.setEnabled(ena);
            ena |= fShowScroll_;
            vv = ena;
            vVis_ = ena;
        }
        else {
            // Outside list mode, the scrollbar is shown only when rows overflow and its enabled
            // state is left alone.
            vv = cyVisible_ < itemsCount;
        }

        vScroll_.setBlockIncrement(cyVisible_);
        // Value yStart_, extent cyVisible_, range 0..item count, so the thumb size reflects the
        // share of rows on screen.
        vScroll_.setValues(yStart_, cyVisible_, 0, itemsCount);
        vScroll_.setVisibleAmount(cyVisible_);
        vScroll_.setVisible(vv);
        // Unlike setBounds, this placement ignores HSCROLLCY.
        if (cx * cy > 0)
            vScroll_.setBounds(cx - CXBUTTON_, 2, CXBUTTON_, cy - 3);

        // Row fill width. Example: cx=200 with the scrollbar visible gives -3 + 184 = 181.
        int cxxx = -3 + (vScroll_.isVisible()
                             ? (cx - CXBUTTON_)
                             : (cx));

        // Clear background   
        if (G.isUI(G.UI_CLASSIC))
            gg.setColor(isEnabled() ? getBackground() : Color.lightGray);
        else 
            gg.setColor(isEnabled() ? G.COLOR_PANEL_BACKGROUND : G.COLOR_DISABLEDTEXT_BACK);
        if (G.isUI(G.UI_CLASSIC))
            gg.fillRect(1, 1, cx - 2, cy - 2);
        else 
            gg.fillRect(1, 1, cx - 1, cy - 1);
        // draw border
        if (G.isUI(G.UI_CLASSIC)) {
            gg.setColor(Color.gray);
            gg.drawLine(0, 0, cx, 0);
            gg.drawLine(0, 0, 0, cy);
            gg.setColor(Color.black);
            gg.drawLine(1, 1, cx - 2, 1);
            gg.drawLine(1, 1, 1, cy - 2);
            gg.setColor(Color.white);
            gg.drawLine(0, cy, cx, cy);
            gg.drawLine(cx, cy, cx, 0);
            gg.setColor(Color.lightGray);
            gg.drawLine(1, cy - 1, cx - 2, cy - 1);
            gg.drawLine(cx - 1, cy - 1, cx - 1, 1);
        }
        else {
            gg.setColor(G.COLOR_ENTRY_BORDER);
            gg.drawLine(0, 0, cx, 0);
            gg.drawLine(0, 0, 0, cy);
            gg.drawLine(0, cy, cx, cy);
            gg.drawLine(cx, cy, cx, 0);
        }

        // Iterate over lines
        int yy = yAdjust_;
        Color saveColor = Color.black;
        gg.setColor(saveColor);

        if (fHeader_) {
            drawHeaders(gg, fm, 1);
            yy += yAdjust_;
        }

        boolean swColor = false;

        int i;
        int count = items_.size();
        int yyy = 0, yyye = 0;
        // The one-element array passes colours in and out of getColorB and getColorF; it is
        // static, so all instances share it.
        Color cca[] = cca_;
        // Runs until items end or the baseline passes one line below the bottom, so a partly
        // visible last row is still drawn.
        for (i = yStart_; i < count && (yy < (cy + yAdjust_)); i++) {
            // Row strip top and bottom. Example: line height 16, yy=16 gives yyy=3, yyye=19,
            // matching the y that repaint(int) computes for the first visible row.
            yyy = (3 + yy) - yAdjust_;
            yyye = yyy + yAdjust_;
            // The strip is drawn if its top or bottom lies in the range, or if it covers the whole
            // range.
            if (((yyy >= yStart) && (yyy <= yEnd))
                || ((yyye >= yStart) && (yyye <= yEnd))
                || ((yyy <= yStart) && (yyye >= yEnd))) {
                GXListItem ww = (GXListItem)(items_.elementAt(i));
                if (ww != null) {
                    // Selected look for the highlighted row in SINGLE or COMBO mode when fSelect_
                    // is set, or for any row whose select_ flag is set.
                    if ((fSelect_ && ((i == highLight_) && (type_ != MULTIPLE) && (type_ != EXTENDED))) || ww.select_) {
                        Color colorSelected = ((ww.backcolor_ == null) ? (G.isUI(G.UI_CLASSIC) ? G.COLOR_SELECTED : G.COLOR_SELECTED_BACK) : ww.backcolor_);
                        gg.setColor(colorSelected);
                        gg.fillRect(2, yyy, cxxx, yAdjust_);
                        // Only SINGLE gets the G.drawRectDot call here while the control has
                        // focus; EXTENDED gets its own call below.
                        if (((type_ == SINGLE) || (type_ == EXTENDED)) && control_.gotFocus_) {
                            gg.setColor(colorSelected);
                            if (type_ == SINGLE)
                                G.drawRectDot(gg, 1, yyy, cxxx, yAdjust_ - 1);
                        }
                        // Selected text is white unless the item sets its own foreground.
                        gg.setColor((ww.frontcolor_ == null) ? Color.white : ww.frontcolor_);
                        drawLine(gg, fm, i, ww, 3 - xStart_, yy, false);
                        gg.setColor(saveColor);
                    }
                    else {
                        // Starting from white means a row with no item or stripe colour reports no
                        // change and is not filled.
                        cca[0] = Color.white;
                        if (getColorB(ww, i, cca)) {
                            gg.setColor(cca[0]);
                            gg.fillRect(2, yyy, cxxx, yAdjust_);
                            gg.setColor(saveColor);
                        }
                        // Compares against the colour left by getColorB, so when no foreground
                        // applies the text keeps saveColor.
                        swColor = getColorF(ww, i, cca);
                        if (swColor)
                            gg.setColor(cca[0]);
                        drawLine(gg, fm, i, ww, 3 - xStart_, yy, true);
                        if (swColor)
                            gg.setColor(saveColor);

                    }

                    // In EXTENDED mode the highlighted row gets the G.drawRectDot call in black
                    // whether or not it is selected.
                    if ((type_ == EXTENDED) && (i == highLight_)) {
                        gg.setColor(Color.black);
                        G.drawRectDot(gg, 1, yyy, cxxx, yAdjust_ - 1);
                        gg.setColor(saveColor);
                    }

                    yy += yAdjust_;
                }
            }
            else {
                yy += yAdjust_;
            }
        }
        // Past the last item, background stripes continue to the bottom; i keeps counting, so the
        // stripe pattern carries on without a break.
        if (linecb_ != null) {
            while (yy < (cy + yAdjust_)) {
                gg.setColor(linecb_[i % linecb_.length]);
                gg.fillRect(2, (3 + yy) - yAdjust_, cxxx, yAdjust_);
                yy += yAdjust_;
                i++;
            }
        }

    }

    private static Color cca_[] = new Color[1];
    /**
     * Colour cycles by row index modulo array length; an item's own backcolor_ or frontcolor_
     * takes priority over them.
     */
    protected Color linecb_[] = null;
    protected Color linecf_[] = null;

    /**
     * Writes the row background into ca[0] and returns true when it differs from the value passed
     * in. The test uses reference comparison (!=), not equals. COMBO always returns false.
     */
    private boolean getColorB(GXListItem ww, int i, Color[] ca) {
        if (type_ == COMBO)
            return false;

        Color sca = ca[0];
        if (ww.backcolor_ != null)
            ca[0] = ww.backcolor_;
        else if (linecb_ != null)
            ca[0] = linecb_[i % linecb_.length];
        return (sca != ca[0]);
    }

    /**
     * Same rule as getColorB for the foreground, using frontcolor_ first and then linecf_.
     */
    private boolean getColorF(GXListItem ww, int i, Color[] ca) {
        if (type_ == COMBO)
            return false;
        Color sca = ca[0];
        if (ww.frontcolor_ != null)
            ca[0] = ww.frontcolor_;
        else if (linecf_ != null)
            ca[0] = linecf_[i % linecf_.length];
        return (sca != ca[0]);
    }

    /**
     * Handles the size of the list
     */
    public void setSize(int cx, int cy) {
        // adjustVisuals then refreshes cyVisible_ for the new height.
        super.setSize(cx, cy);
        adjustVisuals();
    }

    private void adjustVisuals() {
        // Store visible lines count
        if (yAdjust_ > 0) {
            cyVisible_ = getSize().height / yAdjust_ - ((fHeader_) ? 1 : 0);
        }
    }

    public void setVisible(boolean v) {
        super.setVisible(v);

        // Only hiding is passed to the scrollbar; when the panel is shown again, the next paint
        // decides.
        if (!v) {
            vScroll_.setVisible(v);
        }
    }

    // ********************** Events ****************************

    public boolean handleKeyEvent(KeyEvent e) {

        // Handles only PAGE_UP and PAGE_DOWN; a disabled panel or any other key returns true
        // without a repaint.
        if (!isEnabled()) {
            return true;
        }
        switch (e.getKeyCode()) {
        case KeyEvent.VK_PAGE_UP:
            {
                // From the top row, the view and highlight move up a page less one line. Otherwise
                // they jump to the highlight's page. Example: yStart_=10, cyVisible_=5,
                // highLight_=10 gives 6; highLight_=12 gives 8.
                if (highLight_ == yStart_) {
                    highLight_ = yStart_ = Math.max(0, yStart_ - cyVisible_ + 1);                
                    setSelectedIndex(highLight_, false, true, e);
                }
                else {
                    highLight_ = yStart_ = Math.max(0, highLight_ - cyVisible_ + 1);                
                    setSelectedIndex(highLight_, false, true, e);            
                }
            }
        break;
        case KeyEvent.VK_PAGE_DOWN:
            {
                // From the top row, the highlight moves to the last visible row (capped at the
                // last item) without scrolling.
                if (highLight_ == yStart_) {
                    highLight_ = Math.min(yStart_ + cyVisible_ - 1, items_.size() - 1);
                    setSelectedIndex(highLight_, false, true, e);    
                }
                else {
                    // Otherwise the highlight becomes the top row. Only when that overshoots is
                    // the view pinned to the last page and the highlight moved to the last item.
                    // Example: 20 items, 5 visible, highLight_=18 gives yStart_=15, highLight_=19.
                    int itemsCount = items_.size();
                    yStart_ = highLight_;
                    if (yStart_ > itemsCount - cyVisible_) {
                        yStart_ = Math.max(0, itemsCount - cyVisible_);
                        highLight_ = itemsCount - 1;
                        setSelectedIndex(highLight_, false, true, e);            
                    }
                }
            }
            break;
        default:
            return true;
        }
        
        repaintBody();
        return true;
       
    }

    /**
     * Clamps yStart_ to 0..size-cyVisible_, and the outer max keeps it at 0 when all rows fit. It
     * repaints and returns true only if the view moved. Example: size 20, 5 visible, yStart_=14,
     * c=5 gives 15.
     */
    private boolean scrollDown(int c) {
        int cs = yStart_;
        yStart_ += c;
        yStart_ = Math.max(0, Math.min(yStart_, items_.size() - cyVisible_));
        boolean b = cs != yStart_;
        if (b)
            repaintBody();
        return b;

    }

    /**
     * Clamps at 0; returns whether the view moved and repaints only then.
     */
    private boolean scrollUp(int c) {        
        int cs = yStart_;
        yStart_ -= c;
        yStart_ = Math.max(yStart_, 0);
        boolean b = cs != yStart_;
        if (b)
            repaintBody();
        return b;
    }

    /**
     * Handles scroller events
     */
    public void adjustmentValueChanged(AdjustmentEvent e) {
        int ys = yStart_;
        if (e.getSource() == vScroll_) {
            switch (e.getAdjustmentType()) {
            case AdjustmentEvent.UNIT_INCREMENT:
                scrollDown(1);
                fixit(vScroll_);
                break;
            case AdjustmentEvent.UNIT_DECREMENT:
                scrollUp(1);
                fixit(vScroll_);
                break;
            case AdjustmentEvent.BLOCK_DECREMENT:
                scrollUp(cyVisible_);
                fixit(vScroll_);
                break;
            case AdjustmentEvent.BLOCK_INCREMENT:                        
                scrollDown(cyVisible_);
                fixit(vScroll_);
                break;
            case AdjustmentEvent.TRACK: 
                {
                    int yVal = vScroll_.getValue();
                    if (yVal <= (items_.size() - cyVisible_)) {
                        yStart_ = yVal;
                        repaintBody();
                    }
                }
                break;
            }
            if (ys != yStart_)
                setSelectedIndex(highLight_, false, true, e);
                    

        }
    }
    
    /**
     * The scrollbar is disabled and re-enabled only when GUtil.ns holds and the last mousePressed
     * had a click count above 1.
     */
    protected void fixit(Scrollbar sb) {
        if ((GUtil.ns) && ((fixit_)))
        {
            sb.setEnabled(false);
            sb.setEnabled(true);
        }       
    }

    public void mouseDragged(MouseEvent e) {
        G.event_ = (e);
    }

    public void mouseMoved(MouseEvent e) {
        G.event_ = (e);
        G.mouseMoved(this, e);
        G.setFlyOff(true);
    }
    
    /**
     * Schedules a repaint of the whole panel, unlike repaint(int), which covers one row strip.
     */
    public void repaintBody() {
        super.repaint();
    }

    public void mouseExited(MouseEvent e) {
        G.event_ = (e);
        // Leaving the panel clears the pressed flag.
        fMousePressed_ = false;
    }

    public void mouseEntered(MouseEvent e) {
        G.event_ = (e);
    }

    public void mouseClicked(MouseEvent e) {
        }

    private boolean  fixit_ = false;
    public void mousePressed(MouseEvent e) {
        G.event_ = (e);
        // Fires for presses on both the panel and the scrollbar, and records whether the press was
        // a double click for fixit.
        fixit_ = e.getClickCount() > 1;
        fMousePressed_ = true;              
    }

    public void mouseReleased(MouseEvent e) {
        G.event_ = (e);
    }

    // ***********************  Control APIs *********************************

    public void removeAll() {
        items_.removeAllElements();
        yStart_ = 0;
        selectedIndex_ = -1;
        highLight_ = 0;
        repaintBody();
    }
  
    /**
     * Handle key events
     */
    public void keyPressed(KeyEvent e) {
        G.event_ = (e);

        if (!isEnabled()) {
            return;
        }

        G.setFlyOff(false);
        G.startTip(false);
        if (control_.gotFocus_) {
            control_.handleKeyEvent(e);
        }
        else {
            control_.thePan_.getKeyListener().keyPressed(e);
        }

    }

    /**
     * Forwards releases to control_ whether or not it has focus.
     */
    public void keyReleased(KeyEvent e) {
        if (!isEnabled()) {
            return;
        }
        control_.handleKeyEvent(e);
    }

    public void keyTyped(KeyEvent e) {
        G.event_ = (e);
    }

    /**
     * Passing null clears the control and sets fIsList_ false, since instanceof is false for null.
     * A non-null control resets the line height from its font.
     */
    protected void setControl(GXItem it) {
        control_ = it;
        fIsList_ = (it instanceof GList);
        if (it != null) {
            yAdjust_ = getFontMetrics(it.font_).getHeight();
            adjustVisuals();
        }
    }

    /**
     * The base version draws only column 0 at the baseline. applyColor is false for selected rows,
     * whose colour paint has already set.
     */
    protected void drawLine(Graphics gg, FontMetrics fm, int row, GXListItem ww, int x, int y, boolean applyColor) {
        gg.drawString(ww.s_[0], x, y);
    }

    /**
     * Returns true when fSelect is set and the index changed, and true without any change when
     * fSelect is false.
     */
    protected boolean setSelectedIndex(int index, boolean fClick, boolean fSelect, AWTEvent e) {
        boolean b = true;
        if (fSelect) {
            b = index != selectedIndex_;
            selectedIndex_ = index;
        }
        return b;
    }

    /**
     * MULTIPLE and EXTENDED only scroll to the top; other types also move the highlight and
     * selection to row 0. It returns early when nothing would change.
     */
    protected void home(KeyEvent e) {
        if ((type_ == MULTIPLE) || (type_ == EXTENDED)) {
            if (yStart_ == 0)
                return;
        }
        else {
            if ((highLight_ == 0) && (selectedIndex_ == 0))
                return;
            highLight_ = 0;
            setSelectedIndex(highLight_, false, true, e);
        }
        yStart_ = 0;
        repaintBody();
    }
    
    /**
     * Example: 20 items and 5 visible give yStart_=15 and, outside MULTIPLE and EXTENDED,
     * highlight and selection 19.
     */
    protected void end(KeyEvent e) {
        int itemsCount = items_.size();
        int index = itemsCount - cyVisible_;
        int end = itemsCount - 1;
        if ((yStart_ != index)
            || (((type_ != MULTIPLE) && (type_ != EXTENDED))
                && ((end != highLight_) || (end != selectedIndex_)))) {
            yStart_ = Math.max(0, itemsCount - cyVisible_);
            if ((type_ != MULTIPLE) && (type_ != EXTENDED)) {
                highLight_ = itemsCount - 1;
                setSelectedIndex(highLight_, false, true, e);
            }
            repaintBody();
        }
    }

    /**
     * MULTIPLE, or EXTENDED with force, scrolls the view by one row; otherwise the highlight steps
     * down. The old strip is repainted before the increment and the new one after, and
     * forceVisible scrolls when needed.
     */
    protected void lineDown(KeyEvent e, boolean force) {
        int itemsCount = items_.size();
        if ((type_ == MULTIPLE) || ((type_ == EXTENDED) && force)) {
            scrollDown(1);
        }
        else if (highLight_ < itemsCount - 1) {
            repaint(highLight_);
            highLight_++;
            forceVisible(highLight_);
            setSelectedIndex(highLight_, false, true, e);
            repaint(highLight_);
        }
    }

    /**
     * Mirror of lineDown: scrolls up one row, or moves the highlight up if it is above row 0.
     */
    protected void lineUp(KeyEvent e, boolean force) {
        if ((type_ == MULTIPLE) || ((type_ == EXTENDED) && force)) {
            scrollUp(1);
        }
        else if (highLight_ > 0) {
            repaint(highLight_);
            highLight_--;
            forceVisible(highLight_);
            setSelectedIndex(highLight_, false, true, e);
            repaint(highLight_);
        }
    }

    /**
     * Acts only if the view moved. SINGLE and COMBO put the highlight on the new top row; every
     * type then reports highLight_.
     */
    protected void pageDown(KeyEvent e) {        
        if (scrollDown(cyVisible_ )){
            if ((type_ != MULTIPLE) && (type_ != EXTENDED)) 
                highLight_ = yStart_;
            setSelectedIndex(highLight_, false, true, e);
            repaintBody();
        }        
    }

    /**
     * Unlike pageDown, setSelectedIndex is called only for SINGLE and COMBO.
     */
    protected void pageUp(KeyEvent e) {
        if (scrollUp(cyVisible_)) {
            if ((type_ != MULTIPLE) && (type_ != EXTENDED)) {
                highLight_ = yStart_;                    
                setSelectedIndex(highLight_, false, true, e);            
            }
            repaintBody();
        }
    }    

    protected boolean shadowSelected(MouseEvent e) {
        int yAbs = (e.getY() - 3) / yAdjust_ - ((fHeader_) ? 1 : 0);
        int yVal = yStart_ + yAbs;
        if (yVal != highLight_) {
            repaint(yVal);
            repaint(highLight_);
            highLight_ = yVal;
            return true;
        }
        return false;
    }    

    protected void repaint(int index) {
        repaint(0, (index - yStart_ + ((fHeader_) ? 1 : 0)) * yAdjust_ + 3, getSize().width, yAdjust_);
    }
        
    private String[] createStringArray(String s) {
        String sa[] = new String[1];
        sa[0] = s;
        return sa;
    }

    protected void add(String s, Object obj) {
        add(createStringArray(s), obj);
    }

    protected void add(String[] sa, Object obj) {
        int itemsCount = items_.size();
        GXListItem li = new GXListItem(sa, false, obj);
        // The new row goes before the trailing entry row, unless obj is a GList or the list is
        // empty.
        if (fNewLine_ && fInit_ && !(obj instanceof GList) && (itemsCount != 0)) {
            items_.insertElementAt(li, itemsCount - 1);
        }
        else {
            items_.addElement(li);
        }
        // itemsCount is the size before adding, so after an insert this selects the trailing entry
        // row, and after an append it selects the new row.
        if ((type_ == SINGLE) && fNewLine_) {
            selectedIndex_ = itemsCount;
            highLight_ = itemsCount;
        }
    }
    
    /**
     * Holds the given vector itself, not a copy. Passing the vector already held returns without
     * resetting scroll or selection.
     */
    protected void setList(GVector v) {
        if ((v != null) && (items_ == v))
            return;
        items_ = v;
        yStart_ = 0;
        selectedIndex_ = -1;
        highLight_ = 0;
    }

    protected  GXListItem getListItem() {
        return getListItem(selectedIndex_);
    }

    /**
     * A bad index returns a new empty item instead of null; changes to that item are not kept in
     * the list.
     */
    protected  GXListItem getListItem(int index) {
        try {
            return (GXListItem)items_.elementAt(index);
        }
        catch (Exception e) {
        }
        return new GXListItem("", false, null);
    }

    protected Object getObject(int index) {
        Object o = null;
        // A negative index returns null without a lookup.
        if (index >= 0)
            o = getListItem(index).obj_;
        return o;
    }

    protected Object getSelectedObject() {
        try {
            return getObject(getSelectedIndex());
        }
        catch (Exception e) {
        }
        return null;
    }

    protected void replace(String s, Object obj) {
        replace(selectedIndex_, createStringArray(s), obj);
    }

    protected void replace(int index, String s, Object obj) {
        replace(index, createStringArray(s), obj);
    }

    protected void replace(String[] s, Object obj) {
        replace(selectedIndex_, s, obj);
    }

    /**
     * Index -1 (nothing selected) adds a new row instead. Otherwise the strings and object are
     * replaced in place without a repaint.
     */
    protected void replace(int index, String[] s, Object obj) {
        if (index == -1) {
            add(s, obj);
            return;
        }
        GXListItem li = (GXListItem)(items_.elementAt(index));
        li.s_ = s;
        li.obj_ = obj;
    }


    /**
     * Reads column c of the selected row; no selection or a missing column gives "".
     */
    protected String getDisplayText(int c) {
        try {
            return (((GXListItem)(items_.elementAt(selectedIndex_))).s_[c]);
        } 
        catch (Exception e) {
        }
        return "";
    }

    /**
     * After removal, a selection past the last real row moves to that row. Example: five rows plus
     * an entry row, deleting selected row 4 moves it to 3. All exceptions are ignored.
     */
    protected void delete(int i) {
        try {
            items_.removeElementAt(i);
            int itemsCount = items_.size() - (fNewLine_ ? 1 : 0);
            if (selectedIndex_ >= itemsCount) {
                highLight_ = itemsCount - 1;
                setSelectedIndex(highLight_, false, true, null);
            }
            repaintBody();
        } 
        catch (Exception e) {
        }
    }

    protected int count() {
        return items_.size() - ((fNewLine_) ? 1 : 0);
    }

    protected String getItem(int index) {
        return getItem(index, 0);
    }

    protected String getItem(int index, int colIndex) {
        // The trailing entry row reads as "", while any other bad index or column gives null.
        if ((index == items_.size() - 1) && fNewLine_)
            return "";
        try {
            return ((GXListItem)(items_.elementAt(index))).s_[colIndex];
        } 
        catch (Exception e) {
        }
        return null;
    }

    protected int getSelectedIndex() {
        return selectedIndex_;
    }

    protected String getSelectedItem() {
        return getItem(selectedIndex_);
    }

    protected String getSelectedItem(int colIndex) {
        return getItem(selectedIndex_, colIndex);
    }
    
    /**
     * Collects the string arrays of rows whose select_ flag is set, in list order.
     */
    protected GVector getSelectedItems() {
        GVector v = new GVector();
        int count = items_.size();
        for (int i = 0; i < count; i++) {
            GXListItem li = (GXListItem)(items_.elementAt(i));
            if (li.select_)
                v.addElement(li.s_);
        }
        return v;
    }

    /**
     * Leaves highLight_ unchanged, so in SINGLE mode with fSelect_ set the highlighted row is
     * still painted selected.
     */
    protected void selectNone() {
        if (selectedIndex_ != -1) {
            repaint(selectedIndex_);
            selectedIndex_ = -1;
        }
    }

    protected void select(int index) {
        select(index, true);
    }

    /**
     * An out-of-range index only repaints the panel. Deselecting in SINGLE or EXTENDED sets
     * highlight and selection to -1. Only MULTIPLE sets the row's select_ flag.
     */
    protected void select(int index, boolean select) {
        if ((index < 0) || (index >= items_.size())) {
            repaint();
        }
        else {
            if (type_ != MULTIPLE)
                repaint(highLight_);
            if (!select && ((type_ == SINGLE) || (type_ == EXTENDED)))
                index = -1;
            else
                forceVisible(index);
            highLight_ = index;
            if (type_ == MULTIPLE)
                markSelect(index, select);
            setSelectedIndex(highLight_, false, true, null);
            repaint(highLight_);
        }
    }

    /**
     * Repaints only when the flag actually changes; a bad index is ignored.
     */
    protected void markSelect(int i, boolean select) {
        try {
            GXListItem li = (GXListItem)(items_.elementAt(i));
            if (li.select_ != select)
                repaint(i);
            li.select_ = select;
        } 
        catch (Exception e) {
        }
    }

    protected void setValue(String s) {
        int i = listFind(s, -1);
        if (i != -1)
            select(i);
    }

    /**
     * With fExact false, any row that starts with s, ignoring case, matches. fExact also requires
     * equal length. Example: "ab" finds "Abc" unless fExact. An empty s returns defaultRet.
     */
    protected int listFind(String s, int defaultRet) {
        return listFind(s, defaultRet, false);
    }

    protected int listFind(String s, int defaultRet, boolean fExact) {
        int len = s.length();
        if (len > 0) {
            int count = items_.size() - ((fNewLine_) ? 1 : 0);
            for (int i = 0; i < count; i++) {
                String s1 = getItem(i);
                int len1 = s1.length();
                if ((!fExact || (len == len1))
                    && s1.regionMatches(true, 0, s, 0, len))
                    return i;
            }
        }
        return defaultRet;
    }

    /**
     * A row above the view becomes the top row; a row at or past the last visible line becomes the
     * last visible line. Example: yStart_=0, 5 visible, index 7 gives 3. A zero cyVisible_ skips
     * scrolling down.
     */
    protected void forceVisible(int index) {
        if (index < yStart_) {
            yStart_ = index;
        }
        else {
            if (cyVisible_ == 0 || index < (yStart_ + cyVisible_ - 1))
                return;
            yStart_ = Math.max(0, index - cyVisible_ + 1);
        }        
        repaintBody();
    }

    protected void toTop() {
        toTop(selectedIndex_);
    }

    /**
     * Puts row i on top, clamped so the last page stays full; a negative index is ignored.
     */
    protected void toTop(int i) {
        if (i < 0)
            return;
        yStart_ = Math.max(0, Math.min(i, items_.size() - cyVisible_));
        repaintBody();
    }

    protected void deselect(int index) {
        deselect(index, index);
    }

    /**
     * Out-of-range indexes are ignored. Otherwise the selection is cleared, the highlight moves to
     * newHighLight, and only MULTIPLE and EXTENDED clear the row's select_ flag.
     */
    protected void deselect(int index, int newHighLight) {
        if ((index < 0) || (index >= items_.size())) {
            // nothing to deselect. 
        }
        else {
            highLight_ = newHighLight;
            selectedIndex_ = -1;
            if ((type_ == MULTIPLE) || (type_ == EXTENDED)) {
                markSelect(index, false);
            }
            repaint(index);
        }
    }


}
