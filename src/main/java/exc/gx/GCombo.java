/*
 * A combo-box entry control that paints its own input box and drop-down button and keeps its
 * choices as GXListItem entries in choices_. The popup list is shared across a panel tree:
 * getListHandle finds the top panel's list_ and its inner listList_. On focus, this control
 * installs itself as that list's control and hands it its choices. Keys go through handleKeyEvent,
 * which lets the text field take the key, steps through list items, or autocompletes. List picks
 * come back through itemSelected and controlSetText, which set the text and fire the panel's
 * onChange. Opening is often deferred through openList_, which drawIt or resetCursorExit act on
 * later, and many methods branch on whether list_.control_ is this control.
 */
package exc.gx;

import exc.com.GField;
import exc.com.GUtil;
import exc.com.GVector;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Panel;
import java.awt.Point;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

public class GCombo extends GXBaseEntry implements GXControlInt {
    /**
     * Paints the input box and supplies the drop-down button width.
     */
    private GXDraw	drawObj_ = G.getDrawObj();
    public static final int vspace_ = 1;
    public static final int hspace_ = 1;
    /**
     * Button width; the button sits at the right edge, starting at x + cx - cxButton_ - 1.
     */
    public int cxButton_ = drawObj_.getEntButCX();


    // performance saver - could recalc for every layout
    private GPanel topOPPan_ = null;

    private int xOffset_ = 0;
    private int yOffset_ = 0;

    /**
     * Pending request to open the list, set by focus, mouse press or showList and consumed by
     * drawIt or resetCursorExit.
     */
    private boolean openList_ = false;

    protected	GXTextField	input_ = null;      // the editable field
    /**
     * Popup shared with other combos under the same top panel; list_.control_ records which combo
     * currently owns it.
     */
    private	GXCList		list_ = null;
    /**
     * Inner list of list_, used for selection, lookup, sizing and stacking order.
     */
    private	GXCoreCombo	listList_ = null;
    /**
     * Tri-state: -1 inherits the panel's prompt setting, 0 is off, 1 is on.
     */
    private	int		prompt_ = -1;
    private	boolean promptOnBlank_ = false;
    private GVector		choices_ = new GVector();
    /**
     * Upper bound on visible rows; with 25 choices and 10 here, the list is sized for 10.
     */
    private int		listDisplayRows_ = 10;
    /**
     * When on, typing a prefix fills in the rest of the first matching choice.
     */
    private boolean		search_ = false;
    private	boolean	allowEntry_ = true;
    /**
     * When on, every text set or changed is added to the choices.
     */
    private boolean		save_ = false;
    /**
     * onChange message used by inputSetText while the list is open; msg_ is used when it is
     * closed.
     */
    private	int		msg2_ = -1;
    /**
     * Selection bounds restored when the edit field is shown again; -1 means select all.
     */
    private	int		minSel_ = -1;
    private	int		maxSel_ = -1;
    /**
     * Text at the moment the list opened, put back when Escape closes the list.
     */
    private String		saveOrig_ = null;
    /**
     * True when the shared list handle must be looked up again; layoutItem sets it.
     */
    private boolean		fGetListHandle_ = true;
    /**
     * -1 lets listsetSize choose the direction from the room below; UP or DOWN forces it.
     */
    private	int		popUp_ = -1;
    private static final int	UP = 1;
    private static final int	DOWN = 0;
    /**
     * When set, openList scrolls the list to its first row instead of the matched row.
     */
    private boolean		top_ = false;

    public GCombo() {
        this(null);
    }

    /**
     * Colors follow the UI style: white and black in the classic style, the G entry colors
     * otherwise.
     */
    public GCombo(GField fld) {
        super(101, fld);
        backColor_ = G.isUI(G.UI_CLASSIC) ? Color.white : G.COLOR_ENTRY_BACK;
        colorBorder_ = G.isUI(G.UI_CLASSIC) ? Color.black : G.COLOR_ENTRY_BORDER;
    }
    /**
     * Overrides the automatic choice of drop direction made in listsetSize.
     */
    public final void setPopUp(boolean up) { popUp_ = up ? UP : DOWN; }

    public void forceTop() {
        top_ = true;
    }

    // from GXControlInt
    public final boolean itemSelected(boolean fEnd) {
        // fEnd marks a final pick: the list closes and the selected item is applied with done set,
        // which refocuses the field and selects all.
        if (fEnd) {
            setSubVisible(this, false);
            controlSetText(listList_.getListItem(), true);
        }
        return true;
    }

    public void itemAdded(GPanel panel) {
        // The product is zero when either side is zero, so a missing width or height gets the
        // default. For example, cx 0 and cy 30 give cx 51 + cxButton_ + 10 and keep cy 30.
        if (cx * cy == 0) {
            Dimension d = getDefaultSize();
            if (cx == 0) { cx = d.width; }
            if (cy == 0) { cy = d.height; }
        }
        GXPanelCanvas canvas = panel.getPanel();
        button_ = new GButton(canvas, panel, "");
        button_.addImage(G.getImage("minidar.gif"), 2);
        button_.setTracking(false);
        if (false == G.isUI(G.UI_CLASSIC)) {
            button_.setBackground(G.COLOR_BUTTON);
            button_.setLineColor(G.COLOR_BUTTON);
            button_.setEntryButton();
        }
        // The button must exist before this call, because setBounds only positions button_ when it
        // is non-null.
        setBounds(x, y, cx, cy);
        super.itemAdded(panel);
        // The edit field is fetched only after the base class has registered the item.
        input_ = getInput();
    }

    /**
     * msg2_ is the message sent while the list is open.
     */
    public final void setMessage(int msg, int msg2) {
        super.setMessage(msg);
        msg2_ = msg2;
    }

    public final void setBounds(int nx, int ny, int ncx, int ncy) {
        // The button is inset 2 pixels with height cy - 4 in the classic style, and 1 pixel with
        // height cy - 3 otherwise. With cx 100 and cxButton_ 16 it starts 83 pixels right of nx.
        super.setBounds(nx, ny, ncx, ncy);
        if (G.isUI(G.UI_CLASSIC)) {
            if (button_ != null) {
                button_.setBounds(nx + cx - cxButton_ - 1, ny + 2, cxButton_, cy - 4);
            }
        } else {
            if (button_ != null) {
                button_.setBounds(nx + cx - cxButton_ - 1,
                                  ny + 1,
                                  cxButton_,
                                  cy - 3);
            }
        }
    }

    protected final void setLocation(int nx, int ny) {
        // Returns early on an unchanged position, so the button is only moved when the control
        // itself moves.
        boolean same = (x == nx) && (y == ny);
        if (same) { return; }
        super.setLocation(nx, ny);
        if (button_ != null) {
            button_.setLocation(x + cx - cxButton_ - 1,
                                G.isUI(G.UI_CLASSIC) ? y + 2 : y + 1);
        }
    }

    public boolean setFocus(boolean fOn) {
        // Acts only on a real focus change. When the base refuses, the caret goes back to 0 and
        // false is returned.
        if (gotFocus_ != fOn) {
            boolean success = super.setFocus(fOn);
            if (!success)  {
                input_.setC(0);
                return false;
            }
            if (!fOn) {
                // On leaving, the saved selection is made to cover the whole full text, so a later
                // resetCursorExit reselects everything.
                if (getText().length() != 0) {
                    minSel_ = 0;
                    maxSel_ = getTextFull().length();
                } else {
                    maxSel_ = minSel_ = 0;
                }

                input_.setVisible(false);

                setSubVisible(this, false);
            } else {
                // A deferred open is requested only when the list is closed and G.isClear(), and
                // only if prompting is on or the text is blank with promptOnBlank_ set.
                if (!isListVisible() && G.isClear()) {
                    if (getPrompt()) {
                        openList_ = true;
                    } else if (promptOnBlank_ &&
                               getText_T().length() == 0) {
                        openList_ = true;
                    }
                }

                // The handle must be fetched before list_ is used; then this control claims the
                // shared list and loads its own choices into it.
                getListHandle();

                list_.setControl(this);
                list_.setList(choices_);
            }
        }
        return true;
    }
    public final void setRows(int rows)         { listDisplayRows_ = rows; }
    public final void setSave(boolean on)       { save_ = on; }
    public final void setPrompt(boolean on)     { prompt_ = on ? 1 : 0; }
    /**
     * With prompt_ at -1, the setting comes from the owning panel.
     */
    public final boolean getPrompt() {
        if (prompt_ == -1) {
            return getGPanel().getPrompt();
        } else {
            return prompt_ != 0;
        }
    }
    public final void setPromptOnBlank(boolean on) {
        promptOnBlank_ = on;
    }
    public final void setSearch(boolean on)      { search_ = on; }
    public final boolean getSearch()             { return search_; }

    /**
     * Typed keys branch on the mode: plain entry, filter-only (entry not allowed, search off), or
     * search. Pressed keys handle list navigation, Escape and Enter. Returning true consumes the
     * key; otherwise the base class handles it.
     */
    public final boolean handleKeyEvent(KeyEvent ke) {
        GXTextField field = input_;
        switch(ke.getID()) {
        case KeyEvent.KEY_TYPED:
            {
                // plain entry: remember the selection and let the field take the key
                if (!isListVisible() && allowEntry() && !getSearch()) {
                    minSel_ = input_.getSelectionStart();
                    maxSel_ = input_.getSelectionEnd();
                    break;
                }
                // Calculates what the text will look like after this keystroke; temp is used only
                // for its length, to place the selection.
                int min = field.getSelectionStart();
                int max = field.getSelectionEnd();
                field.getCaretPosition();
                String text = field.getText();
                String textPart = field.getTextEx();
                char c = ke.getKeyChar();
                switch (c) {
                case '\t':
                    return true;
                case '\r':
                    return true;
                }

                // Backspace also removes the character left of the caret. For "abc" with the caret
                // at 2, min becomes 1 and temp becomes "a" + "c" = "ac".
                if (c == '\b' && min > 0) {
                    --min;
                }

                // Blank text with a nonzero selection start is consumed without change.
                if (text.length() == 0 && min > 0) {
                    return true;
                }
                String temp = text.substring(0, min);
                // For a space only the prefix before the selection is kept; for other keys the
                // text after the selection is appended.
                if (c != ' ') {
                    temp += text.substring(max);
                }
                // if filtering do it here and return
                if (!allowEntry() && !getSearch()) {
                    // Jumps to the next item after the current one that starts with the typed
                    // character. When none is found, the list opens and the first item is taken.
                    int index = list_.listFindAfter(ke.getKeyChar());

                    if (index == -1) {
                        openList();
                        index = 0;
                    }

                    listList_.select(index);
                    inputSetText(listList_.getListItem(index));
                    minSel_ = maxSel_ = -1;
                    field.selectAll();
                    return isListVisible() ? true : super.handleKeyEvent(ke);
                }

                // The text from getTextEx is looked up in the shared list.
                int index = list_.listFind(textPart, -1);

                // With no match and entry not allowed, the committed text is restored. The
                // selection runs from one before temp's length to the end; with "Apple" committed
                // and temp "Apx", positions 2 to 5 are selected.
                if (index == -1) {
                    if (false == allowEntry()) { // not in the list: keep the old value
                        if (temp.length() > 0) {
                            openList();
                        }
                        String newValue = getText_T();
                        input_.setText(newValue);
                        // restore old selection minus one
                        int newMin = Math.max(0, temp.length() - 1);
                        input_.select(newMin, newValue.length());
                        input_.setC(newMin);
                        return true;
                    }
                    // With no match and entry allowed, the list selection is cleared and the key
                    // goes to the field, with the caret remembered at temp's length.
                    listList_.selectNone();
                    minSel_ = maxSel_ = temp.length();
                    return super.handleKeyEvent(ke);
                } else {
                    if (index != -1) {
                        listList_.select(index);
                    }

                    // Without search, or on backspace, the match only highlights the list row and
                    // the field edits normally.
                    if (!getSearch() || c == '\b') {
                        return super.handleKeyEvent(ke);
                    }

                    // Autocomplete shows the whole item and selects the part not yet typed, so the
                    // next key overwrites it. Typing "ap" against "Apple" gives "Apple" with 2 to
                    // 5 selected. With a mask, both positions are measured in masked text.
                    inputSetText(listList_.getListItem(index));
                    if (szMask_ != null) {
                        minSel_ = GXTextComponent.getTextPart(textPart, szMask_, szPicture_, null).length();
                    } else {
                        minSel_ = temp.length();
                    }
                    if (szMask_ != null &&
                        minSel_ != szMask_.length && szMask_[minSel_] == 'P' && c != '\b') {
                        minSel_ = field.findRightPosition(minSel_);
                    }
                    if (szMask_ != null) {
                        maxSel_ = GXTextComponent.getTextFull(listList_.getItem(index), szMask_, szPicture_, null).length();
                    } else {
                        maxSel_ = listList_.getItem(index).length();
                    }
                    field.setSelectionStart(minSel_);
                    field.setSelectionEnd(maxSel_);
                    field.setC(minSel_);
                    return true;
                }
            }
        case KeyEvent.KEY_PRESSED:
            {
                int kc = ke.getKeyCode();
                switch(kc) {
                case KeyEvent.VK_DELETE:
                    // Without entry, deleting is undone by resetting the committed text.
                    if (false == allowEntry_) {
                        setText(getText_T());
                        return true;
                    }
                case KeyEvent.VK_BACK_SPACE:
                    if (false == allowEntry_) {
                        setText(getText_T());
                        return true;
                    }
                    break;
                case KeyEvent.VK_ESCAPE:
                    // Escape applies saveOrig_ as if it were a pick, restoring the text from
                    // before the list opened.
                    if (isListVisible()) {
                        setSubVisible(this, false);
                        // treat escape as a replacement
                        controlSetText(new GXListItem(saveOrig_, false, null), true);
                        return true;
                    } else {
                        return super.handleKeyEvent(ke);
                    }
                case KeyEvent.VK_ENTER:
                    // Enter commits the highlighted row only if one is selected; either way the
                    // list closes and the key is consumed.
                    if (isListVisible()) {
                        setSubVisible(this, false);
                        if (listList_.getSelectedIndex() >= 0) {
                            controlSetText(listList_.getListItem(),
                                           true);
                        }
                        return true;
                    }
                    return super.handleKeyEvent(ke);
                case KeyEvent.VK_DOWN:
                case KeyEvent.VK_UP:
                    ke.consume();
                    // Alt with Up or Down toggles the list; without Alt the selection moves one
                    // row, kept within 0 to count - 1.
                    if (ke.isAltDown()) {
                        if (isListVisible()) {
                            closeList();
                        } else {
                            openList();
                        }
                    }
                    else {
                        int oldIndex, newIndex;
                        int count = listList_.count();
                        if (count > 0) {
                            oldIndex = newIndex = listList_.getSelectedIndex();
                            // With 5 items and row 4 selected, Down gives 5, clamped to 4, so
                            // nothing changes. With no selection (-1), Down gives 0.
                            newIndex += kc == KeyEvent.VK_UP ? -1 : +1;
                            newIndex = Math.max(0, Math.min(count - 1, newIndex));
                            if (newIndex != oldIndex) {
                                listList_.select(newIndex);
                                inputSetText(listList_.getListItem(newIndex));
                                minSel_ = maxSel_ = -1;
                                field.selectAll();
                            }
                        }
                    }
                    return true;
                case KeyEvent.VK_PAGE_DOWN:
                case KeyEvent.VK_PAGE_UP:
                    if (isListVisible()) {
                        // The list pages itself, then the field takes the newly selected row.
                        listList_.handleKeyEvent(ke);
                        inputSetText(listList_.getListItem());
                        minSel_ = maxSel_ = -1;
                        field.selectAll();
                    }
                    return super.handleKeyEvent(ke);
                default:
                    break;
                }
                // Other Alt combinations are swallowed.
                if (ke.isAltDown()) {
                    return true;
                }
            }
        default:
            return super.handleKeyEvent(ke);
        }
        return super.handleKeyEvent(ke);
    }

    public final boolean controlSetText(Object obj, boolean done) {
        // The item's first string is trimmed and shown. If the panel's onChange returns false, the
        // old text is put back. A null item skips straight to the done handling, which closeList
        // relies on.
        GXListItem o = (GXListItem)obj;
        GXTextField field = input_;
        if (o != null) {
            // supply text and object
            String text = o.s_[0].trim();
            String oldText = getText_T();
            field.setTextEx(text);
            setText(text);

            if (msg_ != -1) {
                if (false == thePan_.onChange(msg_, text,
                                              object_, o.obj_)) {
                    setText(oldText);
                    field.setTextEx(oldText);
                }
            }
            if (done) {
                field.requestFocus();
            }
        }
        if (done) {
            minSel_ = -1;
            maxSel_ = -1;
            field.selectAll();
        }
        return true;
    }

    public final boolean buttonContains(int x, int y) {
        boolean contains = button_.contains(x, y);
        // When typing is not allowed, the whole control counts as the button.
        if (!allowEntry()) {
            contains = contains || contains(x, y);
        }
        return contains;
    }

    public final boolean handleMouseEvent(Object source, MouseEvent me) {
        // Protected, disabled or hidden controls ignore the mouse.
        if (isProtected() || !enable_ || !visible_) {
            return false;
        }
        int type = me.getID();
        int x = me.getX();
        int y = me.getY();
        if (type == MouseEvent.MOUSE_RELEASED) {
            if (button_.contains(x, y)) {
                button_.handleMouseEvent(source, me);
                return true;
            }
        } else if (type == MouseEvent.MOUSE_PRESSED) {
            boolean buttonContains = button_.contains(x, y);
            if (buttonContains ||
                (input_ == me.getSource() && isProtected())) {
                if (buttonContains) {
                    button_.handleMouseEvent(source, me);
                }
                // A press on the button only requests an open, which happens on the next forced
                // draw or cursor reset. A press while the list is open closes it and releases the
                // shared list.
                if (!isListVisible()) {
                    // defer opening the list
                    openList_ = true;
                } else {
                    GXTextField field = input_;
                    minSel_ = maxSel_ = -1;
                    field.selectAll();
                    setSubVisible(this, false);
                    list_.setControl(null);
                }
                return true;
            }
        }
        return false;
    }
    protected boolean	isListVisible() {
        return (list_ != null && list_.isVisible());
    }

    public void setSubVisible(Object source, boolean onOff) {
        // Nothing happens unless visibility actually changes. The list is only shown or hidden
        // when this control owns it, and closing repaints the control area plus two rows below.
        if (onOff != isListVisible()) {
            G.setTracking(onOff, list_);
            if (list_.control_ == this) {
                list_.setVisible(onOff);
            }
            if (!onOff) {
                thePan_.repaint(x, y, cx, cy + 2);
            }
        }
    }
    public final int find(String s) { return findIt(s, false); }
    public final int findExact(String s) { return findIt(s, true); }

    /**
     * Uses the shared list when this control owns it. Otherwise it searches the local choices:
     * exactly through GUtil.find, or by case-insensitive prefix.
     */
    private final int findIt(String s, boolean match) {
        int index;
        if (list_ != null && list_.control_ == this) {
            index = listList_.listFind(s, -1, match);
        } else {
            if (match) {
                index = GUtil.find(getChoices(), s);
            } else {
                index = listFind(s);
            }
        }
        return index;
    }

    public Object getObject() {
        // The index comes from getSelectedIndex, an exact text match against the local choices.
        Object obj = null;
        int index = getSelectedIndex();
        if (index != -1) {
            obj = getObject(index);
        }
        return obj;
    }
    public final Object getObjectEx() { return getObject(-1); }
    public Object getObject(int index) {
        Object obj = null;
        // Index -1 returns the control's own object_ rather than an item's object.
        if (index == -1) {
            return object_;
        }
        getListHandle();
        if (list_ != null &&
            list_.control_ == this) {
            obj = listList_.getObject(index);
        } else {
            obj = getListItem(index);
            if (obj != null) {
                obj = ((GXListItem)obj).obj_;
            }
        }
        return obj;
    }
    private GXListItem getListItem(int index) {
        GXListItem item = null;
        // An out-of-range index is caught and yields null.
        try {
            item = (GXListItem)choices_.elementAt(index);
        } catch (Exception e) { }
        return item;
    }

    public final void replace(int index, String s, Object obj) {
        // The local item is updated unless this control owns the list, in which case the shared
        // list is updated instead.
        if (list_ == null || list_.control_ != this) {
            GXListItem item = getListItem(index);
            if (item != null) {
                item.obj_ = obj;
                item.s_[0] = s;
            }
        } else {
            listList_.replace(index, s, obj);
        }
    }
    public void setText(String text) {
        // While this control has panel focus, the edit field mirrors the text, fully selected.
        super.setText(text);
        if (input_ != null && thePan_ != null && thePan_.focusItem_ == this) {
            input_.setTextEx(text);
            minSel_ = maxSel_ = -1;
            input_.selectAll();
        }
        if (save_) {
            addText(text);
        }
    }
    public void changed() {
        if (save_) {
            addText(getText_T());
        }
        super.changed();
    }

    public void addText(String text) {
        // Blank text and text already present, ignoring case, are not added. After adding, the
        // choices are sorted by GUtil.sortList and rebuilt as plain items, so colors and objects
        // attached earlier are not carried over.
        text = text.trim();
        if (text.length() == 0) {
            return;
        }
        if (listFind(text, true) == -1) {
            add(text);
            String[] shlist = getChoices();
            GUtil.sortList(shlist, true);
            choices_.removeAllElements();
            for (int i=0; i<shlist.length; ++i) {
                choices_.addElement(new GXListItem(shlist[i], false, null));
            }
        }
    }

    private int listFind(String search) {
        return listFind(search, false);
    }

    private int listFind(String search, boolean exact) {
        // Returns the first case-insensitive match, exact or by prefix; an empty search returns
        // -1. Searching "ap" finds "Apple".
        int n = search.length();
        String[] items = getChoices();
        if (n > 0) {
            if (exact) {
                for (int i=0; i<items.length; ++i) {
                    if (items[i].equalsIgnoreCase(search)) {
                        return i;
                    }
                }
                return -1;
            }
            for (int i=0; i<items.length; ++i) {
                if (items[i].regionMatches(true, 0, search, 0, n)) {
                    return i;
                }
            }
        }
        return -1;
    }

    public final String getValue() {
        return input_.getTextEx();
    }
    public final void setValue(String s) {
        // The text is fully selected only when setTextEx returns -1.
        if (-1 == input_.setTextEx(s)) {
            input_.selectAll();
        }
    }
    public final void showList(boolean on) {
        // A false argument cancels any pending open and closes an open list; true only sets the
        // request.
        if (!(openList_ = on)) {
            if (isListVisible()) {
                closeList();
            }
        }
    }

    public void adjustWidth() {
        // The width becomes the widest choice plus the button plus 15; with the widest at 80 and a
        // 16-pixel button, that gives 111.
        FontMetrics fm = getPanel().getFontMetrics(font_);
        String items[] = getChoices();
        int wid = 0;
        for (int i=0; i<items.length; ++i) {
            int twid = fm.stringWidth(items[i]);
            if (twid > wid) {
                wid = twid;
            }
        }
        sizeTo(wid + (cxButton_ + 15), cy);
        // When focused, the edit field is laid out again over the new width; otherwise only the
        // button moves.
        if (gotFocus_) {
            moveCursorExit();
        } else {
            button_.setLocation(x + cx - cxButton_ - 1,
                                G.isUI(G.UI_CLASSIC) ? y + 2 : y + 1);
        }
    }

    public final void drawIt(Graphics g, boolean bForce)
    {
        g.setFont(font_);
        // A pending open is carried out only on a forced draw, but the request is cleared either
        // way.
        if (openList_ && !isListVisible()) {
            if (bForce && openList()) {
                getListHandle();
                list_.drawIt(g, bForce);
            }
            openList_ = false;
        }
        drawInputDummy(g);
        button_.drawIt(g, false, false);
        super.drawIt(g, bForce);
    }

    public final void setEntry(boolean on) {
        allowEntry_ = on;
    }
    public void add(String s, Object obj) {
        add(s, null, null, obj);
    }
    /**
     * Items store both colors and an associated object alongside the text.
     */
    public final void add(String s, Color front, Color back, Object obj) {
        GXListItem item = new GXListItem(s, false, null);
        item.frontcolor_ = front;
        item.backcolor_ = back;
        item.obj_ = obj;
        choices_.addElement(item);
    }

    public final void setChoices(String[] list) {
        // removeAll runs first, so an exception from the array, such as a null one, leaves the
        // choices empty.
        try {
            removeAll();
            for (int i=0; i<list.length; ++i) {
                add(list[i]);
            }
        } catch (Exception e) {
        }
    }
    public final void add(String s) {
        choices_.addElement(new GXListItem(s, false, null));
    }
    public void removeAll() {
        choices_.removeAllElements();
        if (list_ != null && list_.control_ == this) {
            listList_.removeAll();
        }
    }
    public int count() { return choices_.size(); }

    public final GVector getChoicesEx() {
        return choices_;
    }

    public final void setChoicesEx(String[] choices) {
        // The local vector is replaced; the shared list is not touched.
        choices_ = new GVector(choices.length);
        for (int i=0; i<choices.length; ++i) {
            add(choices[i]);
        }
    }

    public final void setChoicesEx(GVector v) {
        choices_ = v; // listlist remains untouched
    }

    /**
     * Returns the first string of each item, in stored order.
     */
    public String[] getChoices() {
        int n = choices_.size();
        String s[] = new String[n];
        for (int i=0; i<n; ++i) {
            s[i] = ((GXListItem)choices_.elementAt(i)).s_[0];
        }
        return s;
    }

    private final Dimension getDefaultSize() {
        return new Dimension(51 + cxButton_ + 10, 19);
    }

    /**
     * The cursor is an arrow over the button area or when the control is frozen, and a text cursor
     * elsewhere.
     */
    protected final int getCursor(int x, int y) {
        return isFrozen() || x >= this.x + cx - cxButton_
            ? Cursor.DEFAULT_CURSOR : Cursor.TEXT_CURSOR;
    }

    /**
     * Places and sizes the shared list under or above the control, in the top panel's coordinates.
     * Returns whether there are rows to show; any exception gives false.
     */
    private final boolean listsetSize() {
        try {
            getListHandle();
            Panel absoluteTop = thePan_.getTopPanel();
            // Makes the list the panel's first child, keeping it first in the stacking order over
            // the other components.
            if (absoluteTop.getComponent(0) != listList_) {
                absoluteTop.add(listList_, 0);
            }

            Graphics g = listList_.getGraphics();
            FontMetrics fm = g.getFontMetrics();
            g.dispose();

            int hchar = fm.getHeight();
            Component ce = getPanel();
            // The screen offset between this panel and the top panel converts local positions into
            // the top panel's space.
            Point offset0 = absoluteTop.getLocationOnScreen();
            Point offset1 = ce.getLocationOnScreen();
            int xOffset = offset1.x - offset0.x;
            int yOffset = offset1.y - offset0.y;

            // Room below the control, in pixels.
            int ydelta = G.getWindow(ce).getSize().height - (y + cy + 1 + yOffset + 57);

            int n = Math.min(listDisplayRows_, count());

            int ylist = y + cy;
            // Rows that fit below. With hchar 15 and 60 pixels of room that is 4, fewer than 5 and
            // fewer than 10 rows wanted, so the list opens upward.
            int modDelta = (ydelta / hchar);
            // open upward when there is too little room below
            if ((modDelta <= n && modDelta < 5 && popUp_ == -1)
                || popUp_ == UP) {
                // Upward height is the rows wanted plus 5, limited by the space above the control.
                ydelta = 5 + Math.min(hchar * n, y + yOffset - 8);
                ylist = y - (ydelta + 1);
            }

            int cxlist = cx + 1;
            // Height covers n rows plus a third of a row. With 10 rows of 15 pixels that is 155,
            // capped by the room.
            int cylist = Math.min(ydelta, n * hchar + hchar / 3);

            // The left edge is pulled in so the list does not run past the top panel's right edge.
            int xlist = Math.min(x, topOPPan_.getPanel().getSize().width - cxlist);


            // The list is hidden while it is moved and shown again only if it was visible.
            boolean wasVisible = listList_.isVisible();
            listList_.setVisible(false);
            list_.setLocation(xlist + xOffset,  ylist + yOffset);
            list_.setSize(cxlist, cylist);
            if (wasVisible) {
                listList_.setVisible(true);
            }
            return n > 0;
        } catch (Exception e) {
        }
        return false;
    }

    private final void closeList() {
        // Hides the list; the null item only resets the saved selection and selects all in the
        // field.
        setSubVisible(this, false);
        controlSetText(null, true);
    }

    private final void inputSetText(GXListItem item) {
        if (item == null) {
            return;
        }

        // The text is shown in the field first, then stored. The message is chosen before setText
        // runs, by whether the list is open. The return value of onChange is ignored here.
        String text = item.s_[0].trim();
        GXTextField field = input_;
        field.setText(text);

        int msg = isListVisible() ? msg2_ : msg_;
        setText(text);
        if (msg != -1) {
            getGPanel().onChange(msg, text, object_, item.obj_);
        }
    }

    protected final boolean allowEntry() {
        // Typing requires entry to be on and the control not to be protected.
        return !isProtected() && allowEntry_;
    }

    public final Object getSelectedObject() {
        Object ret = null;
        getListHandle();
        // When another control owns the shared list, the object comes from the local item whose
        // text matches exactly. When this control owns it, the matching row is also selected in
        // the list.
        if (list_.control_ != this) {
            GXListItem item = getListItem(listFind(getText(), true));
            if (item != null) {
                ret = item.obj_;
            }
        } else {
            int index = list_.listFind(getText_T(), -1, true);
            if (index >= 0) {
                listList_.select(index);
                ret = listList_.getSelectedObject();
            }
        }
        return ret;
    }

    protected boolean openList() {

        // Fails when there are no choices or sizing fails, leaving the list closed.
        if (0 == count()) {
            return false;
        }

        // update the list size and location
        if (!listsetSize()) {
            return false;
        }

        list_.setControl(this);

        list_.setList(choices_);

        String val = getText_T();
        int index = -1;

        // The current text is matched against the list. With no match, any old selection is
        // cleared; with a match, that row is selected and scrolled into view unless top_ is set.
        if (val.length() > 0) {
            index = list_.listFind(val, -1);
        }

        if (index == -1) {
            index = listList_.getSelectedIndex();
            if (index != -1) {
                listList_.deselect(index);
            }
        } else {
            listList_.select(index);
            if (!top_) {
                listList_.toTop();
            }
        }
        if (top_) {
            listList_.toTop(0);
        }

        // Saved before showing so that Escape can restore it.
        saveOrig_ = val;
        setSubVisible(this, true);


        minSel_ = -1;
        maxSel_ = -1;
        input_.selectAll();
        input_.requestFocus();

        G.setFlyOff(false);
        G.startTip(false);
        return true;
    }

    private final void drawInputDummy(Graphics g) {
        FontMetrics fm = g.getFontMetrics();
        String s = getTextFull();
        if (s.length() > 0) {
            // When justify_ is 3, the text starts at cx - sw - 18. chop_ records overflow: with cx
            // 100 and cxButton_ 16 there are 83 - 5 = 78 pixels, so text 80 wide sets it.
            int x0 = 1;
            int sw = fm.stringWidth(s);
            if (justify_ == 3) {
                x0 = cx - sw - 18;
            }
            chop_ = sw > (cx - cxButton_ - 1) - (1 + x0 + 3);
        }
        drawObj_.cbDrawInput(g, x, y, cx, cy,
                             enable_, backColor_, justify_, frontColor_,
                             colorBorder_, isEditable(), getTextFull());
    }

    protected void moveCursorExit() {
        // Places the hidden edit field over the text area, leaving out the button, and loads the
        // full text. resetCursorExit is what makes it visible.
        GXTextField field = input_;
        field.setVisible(false);

        field.setItem(this);
        field.setBounds(x, y, cx - cxButton_ - 1, cy + 1);
        field.setFont(font_);
        field.setText(getTextFull());
        field.selectData(true);
        button_.setLocation(x + cx - cxButton_ - 1,
                            G.isUI(G.UI_CLASSIC) ? y + 2 : y + 1);
    }
    protected void resetCursorExit() {
        GXTextField field = input_;
        // A protected control keeps the field hidden.
        if (isProtected()) {
            field.setVisible(false);
            return;
        }
        field.requestFocus();
        field.setVisible(true);

        int n = field.getText().length();
        // Restores the saved range only when the field is not already fully selected and the range
        // is not just a caret at the end. With 5 characters, a saved 5,5 is not applied.
        boolean text = field.getSelectionStart() == 0 && field.getSelectionEnd() == n;
        if (minSel_ == -1) {
            field.selectAll();
        } else if (!text && (maxSel_ != n || minSel_ != maxSel_)) {
            field.setSelectionStart(minSel_);
            field.setSelectionEnd(maxSel_);
        }

        // A deferred open is carried out here once the list handle is available.
        if (openList_) {
            if (getListHandle()) {
                openList();
                openList_ = false;
            }
        }
    }

    protected final void layoutItem(int x, int y, int cx, int h) {
        // The panel tree may have changed, so the shared list is looked up again on next use.
        fGetListHandle_ = true;
        super.layoutItem(x, y, cx, h);
    }
    private final boolean getListHandle() {
        // Cached after the first lookup; returns true on both paths.
        if (false == fGetListHandle_) {
            return true;
        }
        fGetListHandle_ = false;

        GPanel panel = getGPanel();

        // So that the list components will update groups
        // if we are in a sub panel
        topOPPan_ = panel;

        // Inside a child panel, the list belongs to the control that owns the top panel, so all
        // nested combos share one list.
        if (topOPPan_.isChild()) {
            // if it's a child panel, use the owner of the top panel
            topOPPan_ = (GPanel)(((GXPanelCanvas)topOPPan_
                                  .getTopPanel())
                                 .control_);
        }
        list_ = ((GPanel)topOPPan_).list_;
        listList_ = list_.getList();
        // match the list font to the input field
        listList_.setFont(input_.getFont());
        return !fGetListHandle_;
    }

    protected final void hideControls() {
        super.hideControls();

        // Only the focused control can own the open list, so only it closes it.
        if (gotFocus_) {
            closeList();
        }
    }
    public final int getSelectedIndex() {
        int ret = -1;
        if (list_ == null) {
            getListHandle();
        }
        // The index is an exact, case-insensitive text match against the local choices, not the
        // shared list's selection.
        return listFind(getText_T(), true);
    }

    protected final void setPeerVisible(boolean on) {
        // Only hiding is handled: it closes the list.
        if (!on && list_ != null) {
            setSubVisible(this, on);
        }
    }

    public final void select(int index) {
        if (list_ == null) {
            getListHandle();
        }
        // Out-of-range indexes are ignored. A valid one selects the row in the shared list and
        // takes its text.
        if (index >= 0 && index < choices_.size()) {
            listList_.select(index, true);
            setText(((GXListItem)choices_.elementAt(index)).s_[0]);
        }
    }
}
