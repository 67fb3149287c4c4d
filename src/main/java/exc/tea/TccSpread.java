/*
 * Hosts an expense-entry page that shows the same expense rows either as a spread grid (theSpread)
 * or as a sortable flat list (list_), with an editing panel laid beneath them. Public operations
 * such as addExpense, deleteExpense, calcTotals and positionRow test isList_ and either delegate
 * to the spread or run a list-mode counterpart against the "EXP" row set held in exp_. In list
 * mode each parent row is numbered in column 86 with an integer and each itemized sub row with its
 * parent's number plus a thousandth per position. That number drives sorting, line colours, parent
 * lookup and which of the two expense panels is shown. onChange is the message hub for calendar
 * picks, context-menu cut/copy/paste, drag-and-drop, list selection and per diem prompts, and
 * onStart must run before onOpen because onOpen and switchList use the list, totals fields and
 * calendar that onStart builds.
 */
package exc.tea;

import exc.com.GRow;
import exc.com.GUtil;
import exc.com.GVector;
import exc.com.GXDNumber;
import exc.com.WCDate;
import exc.gx.G;
import exc.gx.GCalendar;
import exc.gx.GList;
import exc.gx.GMenuItem;
import exc.gx.GPanel;
import exc.gx.GPopMenu;
import exc.gx.GSpreadInt;
import exc.gx.GText;
import exc.gx.GXClipItem;
import exc.gx.GXDateCell;
import exc.gx.GXFrame;
import exc.gx.GXMenuInt;
import exc.gx.GYesNo;
import exc.pd.TccPerDiem;

import java.awt.Color;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.MenuItem;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;

public class TccSpread extends GPanel implements GSpreadInt, TccSpFilter, GXMenuInt
{
  /**
   * Grid cell chosen by the last context-menu click or drop; the cut, copy and paste messages act
   * on this row and column rather than on the cursor. Both start at -1.
   */
  private int     popMenuRow    = -1;
  private int     popMenuCol    = -1;
  /**
   * Message code (902 for paste, 1903 for drop) to replay once per calendar date when the target
   * cell lies past the last date column; -1 means no replay is pending.
   */
  private int     popCalendarMsg_   = -1;
  private boolean fsetCursorOnExpense_ = true;
  /**
   * Dates picked from the calendar while a replay is pending, stored as Double and consumed when
   * the calendar reports a pick with no date.
   */
  private GVector vDates_       = new GVector();

  public TccSpreadItem    theSpread     = null;
  private GCalendar       theCalendar   = new GCalendar();
  private GPopMenu        fExpPopMenu_  = new GPopMenu();
  /**
   * Row carried by a drag-and-drop; kept here because the paste may only happen after the calendar
   * has added the needed date column.
   */
  private GRow            dropData_     = null;
  /**
   * Editing panel for whole expenses; theExpS is shown in its place when a list line with a
   * fractional sequence (a sub row) is selected.
   */
  private TccExpense      theExp        = null;
  private TccExpense      theExpS       = null;
  /**
   * One-shot flag set by onOpen and consumed by drawIt to pop the calendar after the first paint;
   * fCalPopped_ records that this happened, so closing the calendar shows theExp again.
   */
  private boolean         fShowCal_     = false;
  private boolean         fCalPopped_   = false;
  /**
   * First date picked since the calendar was last popped and the column recorded with it; -1 means
   * nothing has been picked yet.
   */
  private double          firstDate_    = -1;
  private int             firstCol_     = -1;

  private GList           list_         = null;
  /**
   * For each list data column (list column 4 onward) the index into TccExpense.FLD_INFO, read from
   * the ELIST layout string.
   */
  private int             FLD_IDX[]     = null;
  /**
   * Highest parent sequence number handed out; sub rows take fractions above their parent's
   * number.
   */
  private int             last_         = 0;
  /**
   * Per-line colour sets returned by getListColor; set 1 is used for sub lines.
   */
  private Color[][]       ca;

  /**
   * True while the list view is shown; every dual-mode method branches on it.
   */
  private boolean         isList_       = false;

  /**
   * The "EXP" row set, fetched again on each open; list-mode adds, replaces and deletes write
   * through to it.
   */
  public GRow             exp_;

  /**
   * List-mode totals shown under the list; switchList makes them visible only while isList_ is
   * true.
   */
  private GText           total         = null;
  private GText           reim          = null;

  /**
   * While block_ is true, list selection messages (600) are ignored; when open_ is true, list adds
   * and deletes leave block_ as it is instead of clearing it.
   */
  private boolean         block_        = false;
  private boolean         open_         = false;

  /**
   * Home currency code; list amounts in this currency or with no currency code are formatted
   * without a code.
   */
  private String          homecurc_;

  //--------------------------------------------------------------------------
  public TccSpread()
  {
    // theSpread is built before getInfo is consulted, since it is given this panel as its owner.
    theSpread = new TccSpreadItem(this);

    String info[] = getInfo();

    // An already existing object for each class name is reused; only when G.getObject yields null
    // is a new panel created.
    theExp = (TccExpense)G.getObject(info[0]);
    if (theExp == null)
      theExp = new TccExpense(info[0], this, 0);

    theExpS = (TccExpense)G.getObject(info[1]);
    if (theExpS == null)
    {
      // The second panel is created with 3 instead of 0 and has list_ set, marking it as the panel
      // for list sub rows.
      theExpS = new TccExpense(info[1], this, 3);
      theExpS.list_ = true;
    }

    homecurc_ = G.exr.getPCurrency().getCode(true);

  }

  //--------------------------------------------------------------------------
  public void onStart()
  {
    boolean classic = G.isUI(G.UI_CLASSIC);

    if (!classic)
      setBackground(G.COLOR_PANEL_BACKGROUND);

    //----
    //--- Create list
    //----
    String s = G.vars.getText("ELIST");
    // list_ is created even when ELIST is empty, because layout, sizing and switchList later use
    // it unconditionally.
    list_ = new GList();

    list_.setVisible(false);

    if (s.length() > 0)
    {
      // ELIST is '~'-separated: the first group is a '^' header whose third token, when present,
      // is passed to saveAs plus one; each later group is "field^label^width". For
      // "h^x^2~5^Amt^80", saveAs gets 3 and one column of width 80 labelled Amt is added for
      // FLD_INFO[5].
      String t[] = GUtil.getTokens(s, '~');

      String h[] = GUtil.getTokens(t[0], '^');
      if (h.length > 2)
        list_.saveAs(this, "ELIST", 1 + (int)GUtil.str2num(h[2]));
      else
        G.deleteListCtl(this, "ELIST");

      // The starting view comes from the TeaStart.fList state, but only when an ELIST layout
      // exists; otherwise the spread view is kept.
      isList_ = TeaStart.fList.getState();
      list_.setMessage(600);
      list_.setNewLine(true);
      list_.setColumnResize(false);
      list_.setResize(65);
      list_.setListColor(this);
      // List columns are fixed as 0 sequence, 1 Q icon, 2 E icon, 3 card, then one per FLD_IDX
      // entry from column 4; formatLine and sortList rely on this offset of four.
      FLD_IDX = new int[t.length - 1];

      //----
      // Columns
      //----
      int FLD_INFO[][] = TccExpense.FLD_INFO;

      // Sort
      list_.addColumn(30, "", 3);

      // Other fields
      list_.addColumn(20, G.gs("LTQ"), TccBase.im4, false).setTipText(G.gs("QUE"));
      list_.addColumn(20, G.gs("LTE"), TccBase.im4, false).setTipText(G.gs("EXC"));
      list_.addColumn(18, G.gs("LCD"), TccBase.getCards(), false).setTipText(G.gs("CT1"));

      for (int i = 1; i < t.length; i++)
      {
        String x[] = GUtil.getTokens(t[i], '^');
        int fld = (int)GUtil.str2num(x[0]);
        FLD_IDX[i - 1] = fld;
        // The column type passed to the list is FLD_INFO[fld][1], while formatLine reads the row
        // column from [0] and the value kind from [2].
        list_.addColumn((int)GUtil.str2num(x[2]), x[1], FLD_INFO[fld][1]);
      }

      //--- colors
      ca = new Color[2][t.length + 4];
      // Sub lines, whose sequence text contains a dot, are drawn in every column with this darker
      // blue.
      Color blue = Color.blue.darker();

      for (int j = 0; j < ca[0].length; j++)
        ca[1][j] = blue;

      list_.setSort(true);
    }

    //----
    //--- Attach to spread
    //----
    theSpread.setChild(theExp);
    theSpread.loadPreSet();

    // When "_WEEK" holds dates, the spread is restricted to them before any cells are shown.
    GRow week = G.data.getRow("_WEEK");
    if (week.count() > 0)
      theSpread.lockDates(week);

    //----
    //--- Menu
    //----
    GPopMenu PM = new GPopMenu();

    int xOff = classic ? 5 : 3;
    // Classic layout keeps a 5-pixel margin, other layouts 3 pixels; the same offsets are used for
    // the list and in resizeSpreadList.
    add(xOff, (classic ? 5 : 3), theSpread);
    // These codes come back through onChange: 888 builds the right-click menu and 1902 handles a
    // drop on a cell.
    theSpread.addMenu(PM, 888);
    theSpread.setDrop(1902);

    theSpread.setProtectPanel(false);

    //----
    //--- Add panels
    //----
    theExp.setBackground(classic ? G.COLOR_PANEL_BACKGROUND : G.COLOR_DIALOG_BACKGROUND);
    theExp.setBorder(classic ? Color.black : G.COLOR_DIALOG_BACKGROUND.darker());
    theExpS.setBackground(classic ? G.COLOR_PANEL_BACKGROUND : G.COLOR_DIALOG_BACKGROUND);
    theExpS.setBorder(classic ? Color.black : G.COLOR_DIALOG_BACKGROUND.darker());

    // Anchors theExp at the bottom of the panel: with an original height of 400 and a panel height
    // of 120, yOff is 280, or 278 outside classic, and the panel is inserted one pixel higher.
    int yOff = getOrigCY() - theExp.getCalcCY();

    if (!classic)
      yOff -= 2;

    // The panel is 10 pixels narrower than the page in classic layout and 5 otherwise.
    insert(xOff, yOff - 1, getOrigCX() - (classic ? 10 : 5), theExp.getCalcCY(), theExp, 0);

    //----
    //--- Calendar
    //----
    theCalendar.setOpen(false);
    theCalendar.setVisible(false);
    // Calendar picks arrive as message 500 in onChange.
    theCalendar.setMessage(500);
    theCalendar.setDateRange(TccBase.getDateRange());
    add(100, 100, theCalendar);

    //----
    //--- Expense menu popup
    //----
    getPanel().add(fExpPopMenu_);
    fExpPopMenu_.setController(this);
    // The expense types are loaded into the popup menu; a pick comes back through selected() as
    // message 666.
    theExp.loadExpensesEx(fExpPopMenu_, false);

    if (TccPerDiem.on_)
    {
      // With per diem on, spread tooltips arrive as message 999 and per diem date handling is
      // attached to theExp.
      theSpread.setTip(999);
      TccPerDiem.insertDate(this, theExp);
    }

    //----
    //--- Create panel over spread for list totals
    //----
    if (G.isUI(G.UI_CLASSIC))
      add(5, 5, theSpread.cx, theSpread.cy - 15, list_);
    else
      add(3, 3, theSpread.cx + 16, theSpread.cy - 15, list_);

    // list_ covers the spread area less 15 pixels at the bottom, leaving room for the totals line
    // placed under it.
    total = new GText();
    total.setLabelc(s = G.gs("RP1"));
    total.setFont(G.FONT_BOLD);
    total.setVisible(false);
    total.setResize(84);

    // The totals line sits one pixel below the list, five more outside classic; each field starts
    // after the width of its own label.
    int yLine = list_.bottom() + 1;

    if (!G.isUI(G.UI_CLASSIC))
      yLine += 5;

    add(list_.left() + stringWidth(total, s), yLine, 100, 12, total);

    reim = new GText();
    reim.setLabelc(s = G.gs("RA1"));
    reim.setFont(G.FONT_BOLD);
    reim.setVisible(false);
    reim.setResize(84);
    add(total.right() + 5 + stringWidth(reim, s), yLine, 100, 12, reim);

    //----
    //--- Split panel on top
    //----
    add(theExp.x, theExp.y, theExp.cx, theExpS.getCalcCY(), theExpS);
  }

  //--------------------------------------------------------------------------
  public boolean onOpen()
  {
    //----
    //--- Size the spread appropriately
    //----
    resizeSpread();

    // The panel is told about this page on each open so its calls reach the current instance.
    theExp.setSpread(this);
    TeaStart.enableCompress(GUtil.isCreating());
    TeaStart.enablePerDiem(TccPerDiem.on_);
    exp_ = G.data.getRow("EXP");

    //----
    //--- prompt for expense
    //----

    if (TccPerDiem.on_)
    {
      // The per diem prompt (message 800) opens when the spread's empty column is 0, when
      // TccPerDiem reports new dates, or when no expenses exist yet.
      if (theSpread.getEmptyCol() == 0 || TccPerDiem.checkNewDates() || exp_.count() == 0)
        onChange(800, "", null, null);
    }
    else
    {
      // The calendar auto-pop is only armed in spread view with no expenses and the date prompt
      // enabled; drawIt performs it after the next paint. When armed, the view is rebuilt here
      // only if theExp has not started.
      fShowCal_ = !isList_ && exp_.count() == 0 && TccBase.getDatePrompt();

      if (!fShowCal_)
      {
        switchList(isList_);
      }
      else
      {
        if (theExp == null || !theExp.isStarted())
          switchList(isList_);
      }
    }

    Tea.setStatus(G.vars.getText(isList_ ? "INST_LIST" : "INST_EXP"));

    //--- Get everything positioned appropriately
    refresh(false);

    //----
    //--- Set date range
    //----
    lockDates();

    //----
    //--- Recalc mileage
    //----
    if (GUtil.getStatus() != null)
    {
      // GUtil.DRFT, CANC and REJC are joined into one string so indexOf tests whether the current
      // status is one of them; mileage is recalculated only for those statuses and only while
      // creating.
      String ts = String.valueOf(GUtil.DRFT) + GUtil.CANC +
        GUtil.REJC;

      if (ts.indexOf(GUtil.getStatus()) >= 0)
      {
        if (GUtil.isCreating())
        {
          reCalcMlg();
          refresh();
        }
      }
    }

    if (G.isJava2())
    {
      Frame frame = new GXFrame(G.createObject("exc.fe.FeMini"), false, false);
      frame.dispose();
    }

    return (true);
  }

  //--------------------------------------------------------------------------
  // Recalculate mileage
  private void reCalcMlg()
  {
    // One-element holder passed to calcCar, starting with a null entry.
    double rty[][][] = new double[1][][];
    rty[0] = null;

    GRow out = new GRow();
    GRow exp = G.data.getRow("EXP");
    boolean popIt = false;

    for (int i = 0; i < exp.count(); i++)
    {
      GRow drExp = exp.getRow(i);
      String expCode = drExp.getText(0);
      String plate = drExp.getText(65);
      double expAmt = drExp.getNumber(4);

      // Only MLG and MLC rows are recalculated; the calculation class named by the expense
      // definition selects the inputs.
      if (expCode.equals("MLG") || expCode.equals("MLC"))
      {
        String calcClass =  ((TccExp)TccBase.exp.get(expCode)).getObject();
        double pass = 0;
        double bus = 0;
        double per = 0;
        GRow car;

        // For TeaPCar the passenger count is the number of rows under column 43 and the other
        // input is column 55, using cars of type "P"; any other class uses columns 57 and 58 and
        // cars of type "C".
        if (calcClass.equals("TeaPCar"))
        {
          pass = drExp.getRow(43).count();
          bus = drExp.getNumber(55);
          car = TccBase.car.getCars("P");
        }
        else
        {
          bus = drExp.getNumber(57);
          per = drExp.getNumber(58);
          car = TccBase.car.getCars("C");
        }

        // The car is matched by the row's plate (column 65) against column 2 of the car list.
        GRow drCar = car.findRow(2, plate);

        try
        {
          // The expense row is passed as both input and output, so calcCar may rewrite its amount;
          // the flag is true only for TeaCCar.
          TccBase.car.calcCar(rty, out, calcClass.equalsIgnoreCase("TeaCCar") ?
                              true : false, drExp, drExp, expCode, drCar, drExp.getDate(2), bus, per, pass);

          // Comparing column 4 with the amount saved before the call detects a change; one message
          // is shown after the loop however many rows changed, and a row whose calculation throws
          // is passed over.
          if (drExp.getNumber(4) != expAmt)
            popIt = true;
        }

        catch (Exception e)
        {
        }
      }
    }

    if (popIt)
      infoBox(G.gs("MUP"), G.gs("CUP"));
  }

  //--------------------------------------------------------------------------
  private void lockDates()
  {
    GRow week = G.data.getRow("_WEEK");
    theSpread.lockDates(week);

    // The week's dates are copied into an array for the date field of the visible panel.
    double dates[] = new double[week.count()];

    for (int i = 0; i < dates.length; i++)
      dates[i] = week.getNumber(i);

    // Uses whichever of the two expense panels is visible and started; if neither is yet, the
    // date field is left as it is.
    var target = (TccExpense)null;

    if (theExp.isVisible() && theExp.isStarted())
      target = theExp;
    else if (theExpS.isVisible() && theExpS.isStarted())
      target = theExpS;

    if (target == null)
      return;

    // With week dates the field accepts only those dates and starts on the first; with none, any
    // date in TccBase's range from element 0 to element 1 is allowed.
    if (dates.length > 0)
    {
      target.fDate.limitDates(dates);
      target.fDate.setDate(dates[0]);
    }
    else
    {
      target.fDate.limitDates(null);
      dates = TccBase.getDateRange();
      target.fDate.setDateRange(dates[0], dates[1]);
    }
  }

  //---------------------------------------------------------------------------
  private void loadCellsList()
  {
    GRow exp = exp_;
    int cnt = exp.count();
    GRow drExp = null;
    // Rows are sorted ascending on column 2 and renumbered from 1. Three parents, the second with
    // two subs, get 1, 2, 2.001, 2.002 and 3.
    exp.sort(2, true);
    last_ = 0;

    for (int i = 0; i < cnt; i++)
    {
      drExp = exp.getRow(i);
      // A row rejected by loadFilter gets neither a line nor a number, and its subs are skipped
      // with it.
      if (loadFilter(drExp))
      {
        //--- Parent
        drExp.setNumber(86, ++last_);
        list_.add(formatLine(drExp, false), drExp);

        //--- subs
        GRow series = drExp.getRow(46);
        int cntx = series.count();

        for (int j = 0; j < cntx; j++)
        {
          GRow x = series.getRow(j);
          // The j-th sub (from 0) of parent n gets n + (j+1)/1000, so sorting on column 86 keeps
          // subs right after their parent.
          x.setNumber(86, last_ + (double)(j + 1) / 1000);
          list_.add(formatLine(x, true), x);
        }
      }
    }
  }

  //---------------------------------------------------------------------------
  @Override
  public boolean sortList(GVector rows, int col, boolean fAscending)
  {
    boolean rc = true;

    // List columns from 4 onward map to FLD_IDX[col - 4] and sort on that field's row column;
    // column 0 sorts by sequence so 2 < 2.001 < 3 holds parents and subs together. The icon
    // columns 1 to 3 return false.
    if (col >= 4)
    {
      GUtil.sortList(rows, fAscending, TccExpense.FLD_INFO[FLD_IDX[(col - 1) - 3]][0]);
    }
    else if (col == 0)
    {
      GUtil.sortList(rows, fAscending, 86);
    }
    else
    {
      rc = false;
    }
    return (rc);
  }

  //---------------------------------------------------------------------------
  protected void loadExpenses()
  {
    theExp.loadExpensesEx(fExpPopMenu_, false);
  }

  //---------------------------------------------------------------------------
  public boolean isNormal()
  {
    return (!isList_);
  }

  //---------------------------------------------------------------------------
  @Override
  public Color[] getListColor(String[] data)
  {
    // data[0] is the sequence text from formatLine: "3" picks colour set 0, a sub line such as
    // "3.1" picks set 1.
    return (ca[data[0].indexOf('.') == -1 ? 0 : 1]);
  }

  //---------------------------------------------------------------------------
  private void switchList()
  {
    // Flips the view and rebuilds the newly chosen one.
    isList_ = !isList_;
    switchList(isList_);
  }

  //---------------------------------------------------------------------------
  public GRow getCurrent()
  {
    GRow data = null;

    // In list mode the selected object is returned only if it is a GRow; otherwise null. In spread
    // mode the row under the grid cursor is returned.
    if (isList_)
    {
      Object o = list_.getSelectedObject();

      if (o instanceof GRow)
        data = (GRow)o;
    }
    else
    {
      data = theSpread.getCellData();
    }

    return (data);
  }

  //---------------------------------------------------------------------------
  public void refresh()
  {
    refresh(true);
  }

  //---------------------------------------------------------------------------
  public void refresh(boolean fSwitch)
  {
    // Rebuilding the current view forces a resort; the expense current before the rebuild is then
    // located again in whichever view is active.
    if (fSwitch)
    {
      //--- Reload the current view to force a resort
      switchList(isList_);

      //--- Reposition to the current expense
      GRow data = getCurrent();

      if (data != null)
      {
        if (!isList_)
          theSpread.positionData(data, true);
        else
          positionData(data);
      }
    }

    // Compressing the grid and recalculating totals happen on every refresh, with or without a
    // rebuild.
    theSpread.compressGrid();
    calcTotals();
  }

  //---------------------------------------------------------------------------
  protected void switchList(boolean fList)
  {
    isList_ = fList;

    // Going to the spread, the cells are reloaded and the cursor moved to the row selected in the
    // list; switchDisplay(null) always brings back the main panel.
    if (!fList)
    {
      theSpread.removeAll();
      theSpread.loadCells();

      //--- Position to current expense
      Object o = list_.getSelectedObject();

      if (o instanceof GRow)
        theSpread.positionData((GRow)o);

      //--- Display expense
      switchDisplay(null);

      theSpread.setVisible(true);
      list_.setVisible(false);

      if (!G.isUI(G.UI_CLASSIC))
        repaint();

      setCursor(theSpread);
    }
    else
    {
      // Going to the list, lines are rebuilt with fresh sequence numbers, totals recalculated, and
      // the spread's current row selected, showing the sub panel if that row is a sub.
      list_.removeAll();
      loadCellsList();
      calcTotals();

      //--- Position to current expense
      GRow data = theSpread.getCellData();
      positionData(data);

      //--- Display expense
      switchDisplay(data);

      list_.setVisible(true);
      theSpread.setVisible(false);

      if (!G.isUI(G.UI_CLASSIC))
        repaint();

      setCursor(list_);
    }

    // Totals fields are only visible in list view; date limits are reapplied because the visible
    // panel may have changed.
    Tea.setStatus(G.vars.getText(fList ? "INST_LIST" : "INST_EXP"));
    total.setVisible(fList);
    reim.setVisible(fList);
    lockDates();
  }

  //---------------------------------------------------------------------------
  private void switchDisplay(GRow data)
  {
    // A null row or a whole sequence number shows theExp; a fractional one shows theExpS, which is
    // set protected first. Nothing changes when the wanted panel is already visible.
    if (data == null || data.getNumber(86) % 1 == 0)
    {
      if (theExp.isVisible())
        return;

      showPanel(theExp, true);
      showPanel(theExpS, false);
    }
    else
    {
      if (theExpS.isVisible())
        return;

      theExpS.setProtect(true);
      showPanel(theExpS, true);
      showPanel(theExp, false);
    }
  }

  //---------------------------------------------------------------------------
  public GRow getParent()
  {
    if (isList_)
    {
      GRow cur = getCurrent();

      if (cur == null)
        return (null);

      //--- Sub item? Find its parent
      double d = cur.getNumber(86);

      // Only a sub line has a parent: the integer part of its sequence is matched against the
      // list, so 4.002 finds the line numbered 4. In spread mode, for parents and when nothing is
      // selected, null is returned.
      if (d % 1 != 0)
      {
        int seq = (int)d;
        int cntx = list_.count();

        for (int j = 0; j < cntx; j++)
        {
          GRow x = (GRow)list_.getObject(j);
          if (x.getNumber(86) == seq)
            return (x);
        }
      }
    }
    return (null);
  }

  //---------------------------------------------------------------------------
  @Override
  public boolean updated()
  {
    return (true);
  }

  //---------------------------------------------------------------------------
  public void popItemize(GRow g)
  {
    // The integer part of g's sequence locates the parent line, which is selected; theExp is sent
    // message 21000 with g only when that parent has rows under column 46.
    int seq = (int)g.getNumber(86); //Find the parent
    int cntx = list_.count();
    GRow x = null;

    for (int j = 0; j < cntx; j++)
    {
      x = (GRow)list_.getObject(j);
      if (x.getNumber(86) == seq)
      {
        list_.select(j);
        if (x.getRow(46).count() > 0)
          theExp.onChange(21000, null, g, null);
        break;
      }
    }
  }

  //---------------------------------------------------------------------------
  public final void addExpense(GRow data, boolean newTrans)
  {
    // This form always adds a transaction.
    addExpense(data, true, newTrans);
  }

  //---------------------------------------------------------------------------
  public boolean addExpense(GRow data, boolean addTrans, boolean newTrans)
  {
    boolean rc = true;

    if (!isList_)
      rc = theSpread.addExpense(data, addTrans, newTrans);
    else
      rc = addExpenseList(data, addTrans, newTrans);

    // The advance is applied only after the add succeeded; a refused advance turns the result
    // false even though the expense was already added.
    if (rc)
      rc = applyExpToAdvance(data);

    return (rc);
  }

  //---------------------------------------------------------------------------------
  //Apply the expense to an advance
  private boolean applyExpToAdvance(GRow data)
  {
    boolean isItemize = theExp.isItemize();
    boolean rc = true;
    // The payment code comes from the pay field, falling back to column 115 of the row when the
    // field gives null or an empty code.
    String code = (String)theExp.fPay.getSelectedObject();
    if (code == null || code.equals(""))
      code = data.getText(115);

    if (TccBase.gotAdvMon && TccBase.adv.gotAdv() && code != null && !code.equals(""))
    {
      // A negative result is treated as a failure only for itemized expenses, reported on the
      // amount field; otherwise it is ignored.
      if (TccBase.adv.applyExpAdv(code, data, true, isItemize) < 0 && isItemize)
      {
        error(theExp.fAmt, G.gs("ADV076"));
        rc = false;
      }
    }

    return rc;
  }

  //---------------------------------------------------------------------------
  public boolean addExpenseList(GRow data, boolean fAdd, boolean newTrans)
  {
    GRow d = null;
    int seq;

    // A new row takes the next sequence and is appended; a replacement keeps the selected line's
    // sequence and replaces it in place, so a line must be selected for fAdd false.
    if (fAdd)
    {
      data.setNumber(86, ++last_);
      list_.add(formatLine(data, false), data);
      seq = last_;
    }
    else
    {
      d = (GRow)list_.getSelectedObject();
      seq = (int)d.getNumber(86);
      list_.replace(formatLine(data, false, seq), data);
      // Old sub lines of the replaced parent are removed before the row's current subs are added
      // again, so edited itemizations do not leave stale lines.
      deleteSub(data, seq);
    }

    //---- Do we have subs?
    GRow series = data.getRow(46);
    int cntx = series.count();

    // Sub lines are appended at the end of the list; for a replacement the re-sort below moves
    // them back under their parent.
    for (int j = 0; j < cntx; j++)
    {
      GRow x = series.getRow(j);
      x.setNumber(86, seq + (double)(j + 1) / 1000);
      list_.add(formatLine(x, true), x);
    }

    if (!open_)
      setBlock(false);

    // After a replacement the list is sorted by sequence and the replaced row is found by identity
    // and selected again.
    if (!fAdd)
    {
      list_.sort(0, true);
      cntx = list_.count();

      for (int j = 0; j < cntx; j++)
      {
        if (list_.getObject(j) == data)
        {
          list_.select(j);
          break;
        }
      }
    }

    //---- Update rows
    int row = -1;

    // exp_ is updated with the replaced row's index, or with -1 when adding.
    if (d != null) // Replacing an existing row?
      row = exp_.find(d);

    exp_.setRow(row, data);

    if (fAdd)
      selectNew();

    calcTotals();
    return (true);
  }

  //---------------------------------------------------------------------------
  private void selectNew()
  {
    // After an add the list moves to its new-entry position and theExp is marked new.
    list_.selectNew();
    theExp.setNew(true);
  }

  //---------------------------------------------------------------------------
  public void deleteSub(GRow data, int seq)
  {
    int cnt = list_.count();

    // Walks backwards so deleting a line does not shift the lines still to be checked. Lines match
    // on the integer part of the sequence, so the parent and all its subs match; data itself is
    // kept.
    for (int i = cnt - 1; i >= 0; i--)
    {
      GRow x = (GRow)list_.getObject(i);

      if (seq == (int)x.getNumber(86) && x != data)
        list_.delete(i);
    }
  }

  //---------------------------------------------------------------------------
  private String[] formatLine(GRow drExp, boolean fSub)
  {
    // Uses the sequence already stored in column 86 of the row.
    return (formatLine(drExp, fSub, drExp.getNumber(86)));
  }

  //---------------------------------------------------------------------------
  private String[] formatLine(GRow drExp, boolean fSub, double lSeq)
  {
    int siz = FLD_IDX.length;
    String cols[] = new String[siz + 4];
    int FLD_INFO[][] = TccExpense.FLD_INFO;
    // The fractional part separates parents from subs; multiplying it by 1000 recovers the sub's
    // position, so the third sub of parent 2 shows as 2, a dot and 3.
    double rem = lSeq % 1;

    if (rem == 0)
    {
      cols[0] = GUtil.format(lSeq, 0);
    }
    else
    {
      rem = (rem * 1000);
      cols[0] = GUtil.format(lSeq, 0) + "." + GUtil.format(rem, 0);
    }

    //---- Q and E icons?
    cols[2] = "";
    cols[1] = "";
    // Q and E flags are set only when the row has entries under column 44; TccRule.getApplies
    // reports them through its static hasQ and hasE flags.
    GRow excs = drExp.getRow(44);

    if (excs.count() > 0)
    {
      TccRule.getApplies(null, excs, GUtil.getWho());
      if (TccRule.hasQ)
        cols[1] = "1";

      if (TccRule.hasE)
        cols[2] = "0";
    }

    //---- Card icon?
    cols[3] = "";
    // Column 15 holds the card key; a key not found by TccBase.cardIndex shows card index 0, and
    // an empty key leaves the column blank.
    String w = drExp.getText(15);

    if (w.length() > 0)
    {
      int k = TccBase.cardIndex(w);
      if (k == -1)
        k = 0;

      cols[3] = "" + k;
    }

    //---- Fields
    for (int i = 0; i < siz; i++)
    {
      int j = (i + 4);
      int fldX = FLD_IDX[i];
      int fld = FLD_INFO[fldX][0];
      String t;

      // FLD_INFO[fldX][2] gives the value kind: 2 number, 1 text, 3 date; any other kind leaves
      // the column null.
      switch (FLD_INFO[fldX][2])
      {
        case 2: // number

          // For FLD_IDX value 2 the currency code in column 25 decides the format: empty or the
          // home code uses plain formatting, another code formats with the number's own decimals
          // and that code.
          if (fldX == 2)
          {
            t = drExp.getText(25);
            if (t.equals(homecurc_) || t.length() <= 0)
              cols[j] = G.format(drExp.number(fld)); //Use home for default
            else
            {
              GXDNumber nn = drExp.number(fld);
              cols[j] = G.formatC(nn.getNumber(), nn.getDecimal(), t);
            }
          }
          else
            cols[j] = G.format(drExp.number(fld));

          break;

        case 1: // text
          cols[j] = drExp.getText(fld);

          // Field 17 holds a yes/no value that is translated for display.
          if (fld == 17)
            cols[j] = GYesNo.translateOut(cols[j]);

          break;

        case 3: // date
          cols[j] = WCDate.getMDY(drExp.getDate(fld));
          break;
      }
    }

    return (cols);
  }

  //---------------------------------------------------------------------------
  protected void positionData(GRow cd)
  {
    int cnt = list_.count();

    // Rows are matched by identity, not by content. A row not in the list leaves the list at its
    // new-entry position instead of a stale selection; a found row is also loaded into the sub
    // panel when that panel is shown.
    for (int i = cnt - 1; i >= 0; i--)
    {
      if ((GRow)list_.getObject(i) == cd)
      {
        list_.select(i);

        if (theExpS.isVisible())
        {
          if (theExpS.isStarted())
            theExpS.setCellData(cd, null, null, 0, true);
          else
            theExpS.stackExpense(cd);
        }
        return;
      }
    }

    selectNew();
  }

  //---------------------------------------------------------------------------
  public void positionRow(String code, boolean fNew)
  {
    // In list mode there are no grid rows or date columns, so positionRow and positionCol do
    // nothing.
    if (!isList_)
    {
      theSpread.positionRow(code, fNew);
    }
  }

  //---------------------------------------------------------------------------
  public void positionCol(double dDate)
  {
    if (!isList_)
    {
      theSpread.positionCol(dDate);
    }
  }

  //---------------------------------------------------------------------------
  public void deleteExpense()
  {
    if (!isList_)
      theSpread.deleteExpense();
    else
      deleteExpenseList();
  }

  //---------------------------------------------------------------------------
  private void deleteExpenseList()
  {
    int cur = list_.getSelectedIndex();

    // With no selection nothing happens; otherwise the line, its sub lines and its row in exp_ are
    // removed and totals recalculated.
    if (cur != -1)
    {
      GRow cd = (GRow)list_.getObject(cur);

      list_.delete(cur);
      deleteSub(cd, (int)cd.getNumber(86));
      exp_.delete(exp_.find(cd));
      calcTotals();

      if (!open_)
        setBlock(false);

      selectNew();
    }
  }

  //---------------------------------------------------------------------------
  public void deleteCardKey(String key)
  {
    if (!isList_)
      theSpread.deleteCardKey(key);
    else
      deleteCardKeyList(key);
  }

  //---------------------------------------------------------------------------
  private void deleteCardKeyList(String key)
  {
    int cnt = list_.count();

    for (int i = 0; i < cnt; i++)
    {
      GRow cd = (GRow)list_.getObject(i);

      // Only the first line whose card key in column 15 matches is removed with its subs; the loop
      // stops there since deleting shifts the remaining indices.
      if ((cd.getText(15)).equals(key))
      {
        list_.delete(i);
        deleteSub(cd, (int)cd.getNumber(86));
        exp_.delete(exp_.find(cd));
        break;
      }
    }
  }

  //---------------------------------------------------------------------------
  public void resizeSpread()
  {
    theSpread.resizeSpread();
    resizeSpreadList();
  }

  //---------------------------------------------------------------------------
  public void resizeSpreadList()
  {
    // Repeats the list and totals layout from onStart with the spread's new size, so both must
    // stay in step.
    try
    {
      if (G.isUI(G.UI_CLASSIC))
        list_.sizeTo(theSpread.cx, theSpread.cy - 15);
      else
        list_.sizeTo(theSpread.cx + 16, theSpread.cy - 15);

      int yLine = list_.bottom() + 1;

      if (!G.isUI(G.UI_CLASSIC))
        yLine += 5;

      int x = list_.left() + stringWidth(total, total.getLabel());
      total.moveTo(x, yLine);

      x = total.right() + 5 + stringWidth(reim, reim.getLabel());
      reim.moveTo(x, yLine);
    }

    catch (Exception e)
    {
    }
  }

  //---------------------------------------------------------------------------
  public void calcTotals()
  {
    if (!isList_)
      theSpread.calcTotals();
    else
      calcTotalsList();
  }

  //---------------------------------------------------------------------------
  private void calcTotalsList()
  {
    double tot = 0;
    double reimb = 0;
    GRow exp = exp_;
    int cnt = exp.count();

    for (int i = cnt - 1; i >= 0; i--)
    {
      GRow drExp = exp.getRow(i);
      GRow subs = drExp.getRow(46);
      int sub = subs.count();

      // A parent with subs contributes only its subs' amounts, so the itemized total is not
      // counted twice. A parent of 100 with subs of 60 and 40, the 40 marked REIM, adds 100 to the
      // total and 40 to the reimbursable sum.
      if (sub == 0)
      {
        double amt = drExp.getNumber(4);
        tot += amt;

        if (drExp.getText(13).equals("REIM"))
          reimb = reimb + amt;
      }
      else
      {
        for (int j = sub - 1; j >= 0; j--)
        {
          GRow x = subs.getRow(j);
          double amt = x.getNumber(4);
          tot += amt;

          if (x.getText(13).equals("REIM"))
            reimb = reimb + amt;
        }
      }
    }

    total.setText(G.formatC(tot));
    reim.setText(G.formatC(reimb));
  }

  //---------------------------------------------------------------------------
  public void forceCellVisible()
  {
    // In list mode the selected line is scrolled into view.
    if (!isList_)
      theSpread.forceCellVisible();
    else
      list_.forceVisible(list_.getSelectedIndex());
  }

  //---------------------------------------------------------------------------
  public void lockDates(GRow days)
  {
    theSpread.lockDates(days);
  }

  //---------------------------------------------------------------------------
  public boolean saveOnDone()
  {
    return (false);
  }

  //---------------------------------------------------------------------------
  public boolean onClose(Object o)
  {
    //----
    // Check excess per diem
    //----
    if (!isProtected() && TccPerDiem.on_)
    {
      String errMsg = TccPerDiem.calcExcess();

      if (errMsg != null)
      {
        errorBox(errMsg);
        return (false);
      }
    }

    //----
    // Check register plugin
    //----
    boolean isFwd = ((Boolean)o).booleanValue();
    boolean rc = true;
    String msg[] = TccBase.onCheckEx(this, isFwd ? 4 : 5);

    if (msg != null)
    {
      int offset = 0;
      char flag = 'E';

      // A three-element result carries a flag letter first and title and text after it; a
      // two-element result is treated as flag 'E'. 'S' blocks silently, 'W' warns and allows the
      // close, any other flag shows an error and blocks.
      if (msg.length == 3)
      {
        flag = msg[0].charAt(0);
        offset = 1;
      }

      if (flag == 'S')
        return (false);

      messageBox(msg[offset], msg[offset + 1], 0x18 | (flag != 'W' ? 256 : 1024),
                 -1, 0, 0, null);

      rc = (flag == 'W');
    }

    //--- Moving back with no expenses entered
    if (!isFwd)
    {
      // Moving back with no expenses disables the pages after this one.
      if (G.data.getRow("EXP").count() == 0)
      {
        TeaStart ts = (TeaStart)G.createObject("exc.tea.TeaStart");
        ts.enableAfter("exc.tea.TccSpread", false);
      }
    }

    // Compression and per diem stay enabled only when the close was refused and the page remains.
    TeaStart.enableCompress(!rc);
    TeaStart.enablePerDiem(!rc && TccPerDiem.on_);
    return (rc);
  }

  //---------------------------------------------------------------------------
  @Override
  public boolean onChange(int msg, Object obj, Object arg, Object mb)
  {
    boolean rc = true;
    // obj as text, passed to the per diem prompt, the calendar pop and the paste calls.
    String sobj = getText(obj);
    switch (msg)
    {
      case 500:               // User selected date from calendar
      {
        GXDateCell cell = (GXDateCell)obj;
        // Each calendar pick arrives with a dated cell and adds a date column; a pick with no cell
        // or no date marks the end of picking.
        if (cell != null && cell.getDate() > 0)
        {
          //----
          // Add each calendar date to a vector for processing when end of array encountered
          //----
          double date = cell.getDate();

          popMenuCol = theSpread.addNewDateColumnEx(cell);
          if (firstDate_ == -1)
          {
            firstDate_ = date;
            // The first picked date is stored with its new column plus one; the close branch
            // highlights that column and sets it as theExp's date.
            firstCol_ = popMenuCol + 1;
          }
          if (popCalendarMsg_ != -1)
            vDates_.addElement(new Double(date));
        }
        else if (popCalendarMsg_ != -1)
        {
          //----
          // Processing on vector of selected calendar dates, duplicate operation for each date
          //----
          int j = vDates_.size();
          // At the end of picking, a pending paste or drop is replayed once per date on that
          // date's column, passing "Y" for the first date and "N" for the rest, and the pending
          // code is cleared.
          for (int i = 0; i < j; i++)
          {
            Double d = (Double)vDates_.elementAt(i);
            popMenuCol = theSpread.colFindID(d);
            onChange(popCalendarMsg_, (0 == i ? "Y" : "N"), "", null);
          }
          popCalendarMsg_ = -1;
        }
        else
        {
          //----
          // Calendar closed, position on the first new date
          //----
          theSpread.hiliteRow(0);
          theSpread.hiliteCol(firstDate_ == -1 ? 0 : firstCol_);
          if (firstDate_ != -1)
            theExp.setDate(firstDate_);
          if (fCalPopped_)
          {
            showPanel(theExp, true);
            fCalPopped_ = false;
          }
          fsetCursorOnExpense_ = false;
          setCursor(theExp);
        }
      }
      break;

      case 800:
        TccPerDiem.pop(sobj, this, theExp);
        break;

      case 801:
        pop((GPanel)mb);
        break;

      case 2:
        setCursor(theSpread);
        break;

      case 999:  // Per diem tip
      {
        String tip = theSpread.getTipText(getMousePosition());
        if (tip != null)
          showTipText(tip);
      }
      break;

      case 1000:  // 1000 get expense item type
      {
        String info [] = (String [])mb;
        // Fills the caller's array in mb with "P" and "Y" and returns true.
        info[0] = "P";
        info[1] = "Y";
        return (true);
      }

      case 1001:  // 1001 get per diem location name
      {
        String info [] = (String [])obj;
        info[0] = TccPerDiem.getLocation((Integer)arg);
      }
      break;

      case 1100:
        return (false);

      case 1800:  // Get subject
      {
        String arr[] = (String[])obj;
        arr[0] = theExp.getSubject();
      }
      break;

      case 888:
      {
        // The menu is only built on an editable page whose spread has ccpd_ permissions; the
        // shared menu is emptied first so items from an earlier click are not kept.
        if (!isProtected() && theSpread.ccpd_ != null)
        {
          Point m = (Point)mb;
          GPopMenu p = theSpread.getMenu();

          // If the menu has been used, remove all menu items and menu listeners
          p.removeAll();
          p.removeNotify();

          int col = theSpread.getColFromXLog(m.x);
          int row = theSpread.getRowFromYLog(m.y);

          // A click outside any cell leaves the menu empty.
          if (col != -1 && row != -1)
          {
            //----
            // Position on the clicked cell and remember it for the menu action.
            //----
            theSpread.setCursor(row, col);
            popMenuCol = col;
            popMenuRow = row;

            //----
            // If clip contents are a spread cell and its source is this spread then set paste menu item enabled.
            //----
            String spreadCode = theSpread.spreadCode_;
            boolean spreadMatch = false;
            String menuExp = null;
            String pasteMenuItem = G.gs("PAS");

            Transferable transferable = G.clipboard.getContents(this);

            if (transferable != null)
            {
              DataFlavor[] flavors = transferable.getTransferDataFlavors();

              int i;
              // Search for custom flavor in contents
              for (i = 0; i < flavors.length; i++)
              {
                String humanName = flavors[i].getHumanPresentableName();
                if (humanName.startsWith("SPRC"))
                {
                  menuExp = humanName.substring(4);
                  if (menuExp.equals(spreadCode))
                    break;
                }
              }

              if (i < flavors.length)
                spreadMatch = true;

              if (menuExp != null)
              {
                TccExp exp;
                if ((exp = (TccExp)TccBase.exp.get(menuExp)) != null)
                  pasteMenuItem += " " + exp.text_;
              }
            }

            MenuItem mnuCut = p.add(G.gs("CUT"), 900);
            MenuItem mnuCopy = p.add(G.gs("CPY"), 901);
            MenuItem mnuPaste = p.add(pasteMenuItem, 902);
            p.addSeparator();
            MenuItem mnuDel = p.add(G.gs("DEL"), 900);
            p.addSeparator();
            MenuItem mnuComp = p.add(TeaStart.COMPTAB, 903);

            GRow dr = theSpread.getCellRow(row, col);
            // Cut and copy need a cell row that is not a card row, delete needs any row, and each
            // also needs the matching ccpd_ flag filled by getRowInfo.
            boolean hasData = dr != null ? !theExp.isCard(dr) : false;

            theSpread.getRowInfo(row, col);
            mnuCut.setEnabled(hasData && theSpread.ccpd_[0]);
            mnuCopy.setEnabled(hasData && theSpread.ccpd_[1]);
            mnuPaste.setEnabled(spreadMatch && theSpread.ccpd_[2]);
            mnuDel.setEnabled(dr != null && theSpread.ccpd_[3]);
            mnuComp.setEnabled(true); // compress main grid
          }
        }
        break;
      }

      //----
      // Specific paste of row menu item
      //----
      case 902:
      {
        //----
        // If current cell beyond last date then add a new date column
        //----
        int lastCol = theSpread.getEmptyCol();
        // A locked spread refuses pastes on or beyond its empty column, since no date column can
        // be added.
        if (theSpread.fLocked_)
        {
          if (popMenuCol >= lastCol)
            break;
        }
        Transferable transferable = G.clipboard.getContents(this);

        // Paste incoming contents must be GXClipItem (which must be GRow)
        if (!(transferable instanceof GXClipItem))
          break;

        GRow dr = (GRow)((GXClipItem)transferable).getData();
        // A paste past the last date column is deferred: the calendar is popped and message 902 is
        // replayed for each date picked, reading the clipboard again then.
        if (popMenuCol >= lastCol) // cell after last column must be used after adding col
        {
          popCalendarMsg_ = 902;
          popMenuCol = lastCol;
          vDates_.removeAllElements();
          popCalendar();
          break;
        }

        theSpread.pasteExpense(popMenuRow, popMenuCol, dr, sobj);
      }
      break;

      case 1902:
      {
        if (theSpread.noDragDrop_)
          break;
        int lastCol = theSpread.getEmptyCol();
        GVector v = (GVector)mb;
        // mb holds the drop point, whose x is the column and y the row, and the dropped row.
        Point p = (Point)v.elementAt(0);

        if (theSpread.fLocked_)
        {
          if (p.x >= lastCol)
            break;
        }

        // When the target column already exists, this case falls through into 1903 and pastes at
        // once; otherwise the calendar is popped and 1903 is replayed per picked date with
        // dropData_.
        dropData_ = (GRow)v.elementAt(1);
        popMenuRow = p.y;
        popMenuCol = p.x;

        //----
        // If current cell beyond last date then add a new date column
        //----
        if (popMenuCol >= lastCol) // cell after last column must be used after adding col
        {
          popCalendarMsg_ = 1903;
          popMenuCol = lastCol;
          vDates_.removeAllElements();
          popCalendar();
          break;
        }
      }
      case 1903:
      {
        theSpread.pasteExpense(popMenuRow, popMenuCol, dropData_, sobj);
      }
      break;

      //----
      // Cut Expense
      //----
      case 900:
        theSpread.clipCut(popMenuRow, popMenuCol);
        break;

      //----
      // Copy Expense
      //----
      case 901:
        theSpread.clipCopy(popMenuRow, popMenuCol);
        break;

      //----
      // Compress Tab
      //----
      case 903:
        theSpread.compressGrid();
        break;

      case 2500:
        theExp.onChange(2500);
        break;

      case 51000:
        popCalendar(sobj);
        break;

      //----
      // Show expense popup menu
      //----
      case 51001:
        if (!isProtected())
          popExpList("");

        break;

      case 600:                           // From the list
      {
        // List selections are ignored while blocked, returning true.
        if (block_)
          return (true);

        boolean fRow = mb instanceof GRow;
        switchDisplay(fRow ? (GRow)mb : null);

        if (fRow)
        {
          GRow cd = (GRow)mb;

          // The visible panel takes the selected row: directly once started, otherwise it stacks
          // the row until it starts.
          if (theExpS.isVisible())
          {
            if (theExpS.isStarted())
              theExpS.setCellData(cd, null, null, 0, true);
            else
              theExpS.stackExpense(cd);
          }
          else
          {
            if (theExp.isStarted())
              theExp.setCellData(cd, null, null, 0, true);
            else
              theExp.stackExpense(cd);
          }

          //----
          // Popup itemization
          //----
          if (getText(arg).equals("DCLICK"))
            popItemize(cd);
        }

        else
          theExp.clearExpense();

        //----
        // Positioned on list row?
        //----
        theExp.setNew(!fRow);

      }
      break;

      case 666:                           // From the expense popup menu
      {
        if (mb == null)
          break;

        // A label from selected() means an expense type was picked: theExp switches to it and the
        // spread gains a row for it. An empty label restores the cursor saved when the menu was
        // popped.
        if (sobj.length() > 0)
        {
          TccExp exp = (TccExp)mb;
          theExp.onChange(10000, exp.code_, null, exp);
          exp = theExp.getExp();

          theSpread.addExpRow(exp);

          theExp.fExp.setText(exp.text_);
          theExp.fExp.showList(false);
        }
        else
          theSpread.restoreRowColPosition();
        break;
      }
      default:
        rc = true;
    }
    return (rc);
  }

  //---------------------------------------------------------------------------
  public void drawIt(Graphics g, boolean vis)
  {
    super.drawIt(g, vis);

    // Runs once after the first paint armed by onOpen: the main panel is shown and message 51000
    // posted so the calendar opens on the next message cycle.
    if (fShowCal_)
    {
      showPanel(theExp, true);
      fsetCursorOnExpense_ = true;
      postMessage(51000);  // Pop calendar on next message cycle
      fShowCal_ = false;
      fCalPopped_ = true;
    }
  }

  //---------------------------------------------------------------------------
  protected void popCalendar()
  {
    popCalendar(null);
  }

  //---------------------------------------------------------------------------
  protected void popCalendar(String fld)
  {
    // Nothing happens on a protected page or while the calendar is already open; with per diem on,
    // the per diem prompt replaces the calendar.
    if (isProtected())
      return;

    if (theCalendar.isVisible())
      return;

    //----
    // Per diem uses its own date prompt
    //----
    if (TccPerDiem.on_)
      onChange(800, fld, null, null);

    else
    {
      // The calendar is centred on the spread: with a spread 600 wide and a calendar 200 wide it
      // is placed at x 200.
      theCalendar.setLocation((theSpread.cx - theCalendar.cx) / 2, (theSpread.cy - theCalendar.cy) / 2);

      // The calendar opens on the day after the spread's latest date, or on today when the spread
      // has no dates.
      GXDateCell cell = theSpread.getHighDate();
      if (cell != null)
        cell.addDays(1);
      else
        cell = new GXDateCell(G.today());

      theCalendar.selectDate(cell.getDate(), true);
      theCalendar.setVisible(true);
      setCursor(theCalendar);
      // The grid position is saved before the empty column is highlighted so it can be restored
      // later, and firstDate_ is reset so the next pick counts as the first.
      theSpread.saveRowColPosition();
      int c = theSpread.getEmptyCol();
      theSpread.hiliteCol(c);
      firstDate_ = -1;
    }
  }

  //---------------------------------------------------------------------------
  protected void popExpList(String key)
  {
    // The cursor position is saved, the empty row highlighted, and the menu shown at the top-left
    // of the spread's list rectangle.
    theSpread.saveRowColPosition();
    Rectangle r = theSpread.getListRect();

    //--- position to new data row
    int c = theSpread.getEmptyRow();
    theSpread.hiliteRow(c);

    //--- pop list
    showPopMenu(fExpPopMenu_, new Point(r.x, r.y));
  }

  //---------------------------------------------------------------------------
  public boolean isList()
  {
    return (isList_);
  }

  //---------------------------------------------------------------------------
  public GList getList()
  {
    return (list_);
  }

  //---------------------------------------------------------------------------
  public void setBlock(boolean fBlock)
  {
    // This form also clears open_.
    setBlock(fBlock, false);
  }

  //---------------------------------------------------------------------------
  public void setBlock(boolean fBlock, boolean fOpen)
  {
    block_ = fBlock;
    open_ = fOpen;
  }

  //---------------------------------------------------------------------------
  public boolean loadFilter(GRow drExp)
  {
    return (true);
  }

  //---------------------------------------------------------------------------
  protected String[] getInfo()
  {
    // Class names for the two expense panels, used by the constructor to look them up or create
    // them; a subclass can override this protected method to supply others.
    String v[] = {"exc.tea.TccExpense", "exc.tea.TccExpense4"};
    return (v);
  }

  //---------------------------------------------------------------------------
  @Override
  public void layoutItem(int ncx, int ncy, int cx, int cy)
  {
    super.layoutItem(ncx, ncy, cx, cy);
  }

  //---------------------------------------------------------------------------
  public GCalendar getCalendar()
  {
    return (theCalendar);
  }

  //---------------------------------------------------------------------------
  public boolean applyingMore()
  {
    return (false);
  }

  //--------------------------------------------------------------------------
  public void setCursor(int row, int col)
  {
    theSpread.setCursor(row, col);
  }

  //---------------------------------------------------------------------------
  @Override
  public void selected(GMenuItem item)
  {
    // Routes an expense-menu pick to message 666 with the label as text and the item's object as
    // the expense.
    onChange(666, item.getLabel(), "", item.getObject());
  }
}
