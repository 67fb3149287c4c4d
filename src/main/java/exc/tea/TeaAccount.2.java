/*
 * Builds and runs a panel for editing accounts whose input fields come from the TEAACT field
 * definitions for the current chart code. The constructor calls getAcctFields to create the fields
 * and sets the panel size. onStart lays out the list, fields and buttons. onOpen fills the list
 * from loadAcct. onChange then handles the button, list and field messages: adding or updating the
 * row in the list, deleting it, and on close writing the list back to the ACT data and refreshing
 * the account combos of open expense panels. The list, the field definitions, the filter combos
 * and groupIDS are static and are rebuilt by each getAcctFields call, so the static helpers
 * (checkFields, setVisibleFields, getCFGFields, the print methods) reflect whichever panel called
 * it last.
 */
package exc.tea;

import exc.client.GHost;
import exc.com.GRow;
import exc.com.GUtil;
import exc.com.GVector;
import exc.com.WCUtil;
import exc.fe.FeProfile;
import exc.gx.G;
import exc.gx.GButton;
import exc.gx.GButtonGroup;
import exc.gx.GCombo;
import exc.gx.GEntry;
import exc.gx.GGroupbox;
import exc.gx.GList;
import exc.gx.GMessage;
import exc.gx.GPanel;
import exc.gx.GPicture;
import exc.gx.GText;
import exc.gx.GXBaseEntry;
import exc.gx.GXBaseInput;
import exc.gx.GXItem;
import exc.gx.GXTextComponent;

import java.awt.Color;
import java.util.Hashtable;

/**
 * Account setup panel.
 */
public class TeaAccount extends TccPopInst implements TccPrintInt
{
  /**
   * Data columns of an account row: DATE holds the entry date, OPEN1 is where sequence id 1 is
   * bound, and WORK1..WORK5 bound the slots for filter combos, which take every second column from
   * WORK1 (23, 25, 27), so at most three are created.
   */
  protected static final int DATE = 0, OPEN1 = 2, WORK1 = 23, WORK5 = 27;

  /**
   * NAME is the account-name column and the list key; COA is stamped with the chart code on newly
   * added rows.
   */
  private static final int NAME = 1, COA = 22;

  /**
   * Edit buffer: each field is bound to one of its columns by defineText, so loading a row fills
   * the form and copying it captures the form.
   */
  private GRow drAtt = null;

  private GEntry fName = null;

  private GButton fAdd = null, fDelete = null, fDone = null, fCancel = null;

  /**
   * Static so the static loadAcctEx and getList reach it; every constructor replaces it.
   */
  private static GList lst = null;

  /**
   * X position of the field column, recomputed in onStart from the list edge and the widest label.
   */
  private static int col1 = 260;

  private static final int cxcol1 = 190, cyMargin = 8, cxBut = 50, yDelta = 19;

  /**
   * Account name given to setList; onOpen uses it once and then clears it.
   */
  private String listText_ = null;

  /**
   * Chart code read in getAcctFields; it picks the definition group and is written into COA of new
   * rows.
   */
  private static String coa = "";

  /**
   * Name handed to close; null means the selection at close time is used instead.
   */
  private String lastAccount_ = null;

  private boolean fWrite_ = GUtil.isWrite();

  /**
   * The constructor and reloadCBs null it so the next cbLoadAcct call reloads it.
   */
  private static GRow acct_ = null; // cached account list for the combos

  /**
   * Delete removes its row here as well as from the list.
   */
  private GRow theAcct_ = null; // accounts loaded when the panel opens

  /**
   * Popup shown at close while the account check on the host runs.
   */
  private GMessage apop_ = null;

  /**
   * fAns_ holds the last yes/no answer, delivered as message 1200; updated_ marks changes so
   * Cancel asks for confirmation.
   */
  private boolean fAns_ = false, updated_ = false;

  /**
   * Class names of the expense panels whose account combo is refreshed after changes and whose
   * account is reassigned on delete.
   */
  private String[] teas =
  {
      "exc.tea.TccExpense", "exc.tea.TccExpense1", "exc.tea.TccExpense2"
  };

  private TccExpense tea = null;

  /**
   * One-shot flag: the name lookup sets it so the list selection it causes (message 200) does not
   * reload the form.
   */
  private boolean ignore_ = false;

  /**
   * The ACCT_SHOWDEF value once it is non-empty; it is rejected as a name, replaces deleted
   * accounts, and is appended to account combos.
   */
  private static String showdef_ = null;

  /**
   * Snapshot taken at open; loadAcctEx uses it to keep only rows that are new or changed since
   * then.
   */
  private GRow saved_ = null;

  /**
   * acctdefs_ holds all definitions for the chart; acctflds_ holds only those that produced a
   * field, in the same order as flds_, because filter combos beyond the slot limit are skipped.
   */
  private static GRow acctdefs_ = null, acctflds_ = null;

  /**
   * Every created field in definition order; wrks_ holds the filter combos among them.
   */
  private GVector flds_ = null;

  private int maxw_ = 0;

  // columns of an account field definition
  private static final int AFD_ACT_ID = 0, AFD_FILTER = 1, AFD_SEQ_ID = 2, AFD_LABEL = 3, AFD_TIP = 4, AFD_DEF = 5, AFD_MASK = 6,
      AFD_REQ = 7, AFD_UPPER = 8, AFD_PROT = 9, AFD_ISFILTER = 12, AFD_TYPE = 13, AFD_DRP_TYPE = 14,
      AFD_DRPS = 15, AFD_PVIS = 16;

  /**
   * Columns of a definition row giving the pad direction ("L" or "R") and the pad character that
   * checkFields applies.
   */
  public static final int AFD_PAD = 10, AFD_PAD_CHAR = 11;

  private static GVector wrks_ = null;

  /**
   * Columns of the info row attached to each field: filter value, protect flag, filter-combo flag,
   * group number, data column and print-visible flag.
   */
  public static final int O_FILTER = 0, O_PROT = 1, O_ISFILTER = 2, O_GROUP = 3, O_SEQ = 4, O_PVIS = 5;

  /**
   * Maps each filter value and each combo choice value to the group number (as a string) of the
   * filter combo it belongs to.
   */
  private static Hashtable groupIDS = new Hashtable();

  private static int maxid_ = -1;

  /**
   * Field-row counts from calcMaxFields: maxTotal_ sizes the panel and maxTotalp_ counts
   * print-visible rows only.
   */
  private static int maxTotal_ = 0, maxTotalp_ = 0;

  /**
   * Sort direction reused after an add; sortList changes it and onOpen resets it.
   */
  private boolean sortasc_ = true;

  public TeaAccount()
  {
    setBackground(G.COLOR_PANEL_BACKGROUND);
    setBorder(Color.black);

    // Replaces the shared list, so static helpers now see this panel's rows.
    lst = new GList();
    // Editing needs write access; a GUtil.getWho() of 2 is also allowed only when ACCTAPP is not
    // "N", and a GUtil.getUWho() of 64 never is.
    fWrite_ = GUtil.isWrite() && (GUtil.getWho() != 2 || !G.vars.getText("ACCTAPP").equals("N"))
        && GUtil.getUWho() != 64;

    if (fWrite_) setProtect(false);
    // Drops the cached account list so combos load fresh data.
    acct_ = null;

    drAtt = new GRow();
    flds_ = new GVector();
    wrks_ = new GVector();
    // Message 500 comes from filter-combo selections and 400 from other field changes; onChange
    // handles both.
    getAcctFields(flds_, wrks_, drAtt, OPEN1, WORK1, WORK5, fWrite_, 500, 400);

    // The widest definition label or the CTO caption decides how far the fields sit from the list.
    String[] names = getNames(acctflds_);
    maxw_ = 0;
    for (int k = 0; k < names.length; k++)
      maxw_ = Math.max(maxw_, stringWidth(this, names[k]));
    maxw_ = Math.max(maxw_, stringWidth(this, G.gs("CTO")));

    // Height grows one yDelta per counted field row; for example maxTotal_ of 5 adds 95 pixels.
    setSize(505 + maxw_, 18 + TccBase.TEA_EXPENSE_CY - 22 + Math.max(0, maxTotal_) * yDelta);
  }

  /**
   * 
   * @return double
   */
  public static double getFieldLength()
  {
    // Count of print-visible field rows from the last getAcctFields call.
    return maxTotalp_;
  }

  public void onStart()
  {
    super.onStart();
    setStatus(G.vars.getText("INST_CHGTO"));

    apop_ = new GMessage(GPanel.OMP, 4096);

    int y = 32;
    // The layout starts three pixels lower when TccBase.hasInst() is true.
    if (TccBase.hasInst()) y += 3;

    // List selections send message 200; a new-entry line is offered only when editing is allowed.
    lst.setMessage(200);
    lst.setNewLine(fWrite_);
    lst.setSort(true);
    lst.addColumn(120, G.gs("CTO"));
    add(40, y, 0, 144 - 2 * 4 - 10, lst);

    add(5, 18, new GPicture("acct2.gif"));

    // Fields start 20 pixels past the list plus the widest label so the labels fit between them.
    col1 = lst.right() + maxw_ + 20;

    fName = new GEntry(drAtt.defineText(NAME));
    fName.setLabelc(G.gs("CTO"));
    fName.setMaxLength(64);
    fName.setMessage(300); // for checking for duplicates
    fName.setKeyMessage(400); // field onChange() msg
    add(col1, y, cxcol1, 18, fName);

    if (fWrite_) fName.setProtectPanel(false);

    y += yDelta;

    int size = flds_.size();
    GXItem f = null;
    GRow dr = null;
    String cur = "", last = "";
    int wrknG = 0;
    int wly = y;

    // Fields go down in runs: a change of filter value sends the next field back to the first slot
    // below the run start, so different filter values share the same rows (only one is shown at a
    // time), while a filter combo starts a new run one row below the last field placed. For
    // example, with a filter at 51, fields of value X take 70 and 89, and fields of value Y reuse
    // 70 and 89.
    for (int k = 0; k < size; k++)
    {
      f = (GXItem) flds_.elementAt(k);
      if (f != null)
      {
        if (f instanceof GCombo)
        {
          dr = (GRow) ((GCombo) f).getObjectEx();
          if (dr.getText(O_ISFILTER).equals("Y"))
          {
            y = wly + (wrknG == 0 ? 0 : yDelta);
            wrknG = 0;
          }
        }
        else
          dr = (GRow) (f.getObject());

        cur = dr.getText(O_FILTER);
        if (!cur.equals(last) && wrknG != 0) wrknG = 1;
        last = cur;

        wly = y + wrknG * yDelta;

        add(col1, wly, cxcol1, 18, f);
        wrknG++;
      }
    }

    GXItem p2 = new GGroupbox();
    p2.setBackground(G.isUI(G.UI_CLASSIC) ? Color.lightGray : G.COLOR_DISABLED_BACK);

    if (G.isUI(G.UI_CLASSIC)) p2.setBorder(Color.black);

    boolean hasInst = TccBase.hasInst();
    // The button box sits 88 pixels from the right edge and is shorter when TccBase.hasInst() is
    // true.
    add(cx - 88, hasInst ? 20 : 6, 80, 18 * (hasInst ? 4 : 9), p2);

    GButtonGroup g = new GButtonGroup();

    add(g);

    add(p2.x + 15, TccBase.hasInst() ? 35 : 16, cxBut, GPanel.CYBUTTON, fAdd = new GButton(GPanel.ENTER));
    fAdd.setMessage(100);
    fAdd.setEnabled(fWrite_);
    g.add(fAdd);
    g.setDefault(fAdd);

    add(p2.x + 15, TccBase.hasInst() ? 60 : 41, cxBut, GPanel.CYBUTTON, fDelete = new GButton(GPanel.DELETE));
    fDelete.setMessage(101);
    fDelete.setEnabled(false);
    g.add(fDelete);

    // Close and Cancel sit at the bottom and are shown only when the panel runs as a popup.
    add(p2.x + 15 - 45, cy - 18 - 3, cxBut, GPanel.CYBUTTON, fDone = new GButton(GPanel.CLOSE));
    fDone.setMessage(102);
    g.add(fDone);
    fDone.setVisible(isPop());

    add(fDone.right() + 10, cy - 18 - 3, cxBut, GPanel.CYBUTTON, fCancel = new GButton(GPanel.CANCEL));
    fCancel.setMessage(202);
    g.add(fCancel);
    fCancel.setVisible(isPop());

    GText text2 = new GText(); // text to show the default account info
    // Null when ACCT_SHOWDEF is empty, leaving the text blank.
    String s2 = getAccountInfo();
    if (s2 != null) text2.setText(s2);
    add(lst.left(), fDone.top() - 18, text2);
  }

  /**
   * Pair wrks with GCombo and flds with Entry / GCombo
   * @param fields
   * @param wrks
   * @param dra
   * @param base
   * @param startCol1
   * @param endCol5
   * @param pfWrite
   * @param wrkMsg
   * @param filterMsg
   */
  public static void getAcctFields(GVector fields, GVector wrks, GRow dra, int base, int startCol1, int endCol5, boolean pfWrite,
      int wrkMsg, int filterMsg)
  {
    // Reads the chart code on every call and rebuilds all static definition state from its group.
    coa = G.vars.getText("COA");

    acctdefs_ = loadAcctDefs().getRow(coa);
    GRow dr = acctdefs_;

    int col5 = startCol1;
    // Sequence ids start at 1, so a field with id s is bound to base + s - 1; with base OPEN1 (2),
    // id 1 binds column 2.
    final int at2n = 1;
    int rows = dr.count(), sid = 0;
    GXBaseEntry f = null;
    GRow dr0 = null;
    boolean iswrk = false;

    acctflds_ = new GRow();

    // Reset because each value is re-registered below with the group counter of this pass.
    groupIDS.clear();
    maxid_ = -1;
    maxTotal_ = calcMaxFields(dr, false);
    maxTotalp_ = calcMaxFields(dr, true);

    // Counts filter combos created so far; fields after the nth filter combo belong to group n and
    // those before any belong to group 0.
    int thisGroup = 0;

    for (int k = 0; k < rows; k++)
    {
      f = null;
      iswrk = false;
      dr0 = dr.getRow(k);
      sid = (int)dr0.getNumber(AFD_SEQ_ID);
      maxid_ = Math.max(sid, maxid_);
      if (dr0.getText(AFD_TYPE).equals("E"))
      {
        f = new GEntry(dra.defineText(base + sid - at2n));

        String mask = dr0.getText(AFD_MASK);
        if (mask.length() > 0) ((GEntry) f).setMask(mask);
      }
      else if (dr0.getText(AFD_TYPE).equals("C"))
      {
        iswrk = dr0.getText(AFD_ISFILTER).equals("Y");

        // A fourth or later filter combo is skipped entirely: no field, no acctflds_ row and no
        // group increment.
        if (col5 > endCol5 && iswrk) continue; // too many

        // Plain combos bind to their sequence column; filter combos take the next WORK slot.
        int col = !iswrk ? base + sid - at2n : col5;

        f = new GCombo(dra.defineText(col));
        if (iswrk)
        {
          wrks.addElement(f);
          col5 += 2;
          thisGroup++;
        }
        ((GCombo) f).removeAll();

        String mask = dr0.getText(AFD_MASK);
        if (mask.length() > 0) ((GCombo) f).setMask(mask);

        // Only list-type choices yield entries; each is "text`value", or just the text, which then
        // also serves as the value. For example "Retail`R" shows Retail, stores R and maps R to
        // the current group.
        GRow drtmp = parseDrps(dr0.getText(AFD_DRP_TYPE), dr0.getText(AFD_DRPS));

        int cnt = drtmp.count();
        for (int n = 0; n < cnt; n++)
        {
          String[] vals = GUtil.getTokens(drtmp.getText(n), '`');
          String v = vals[0];
          String v2 = v;
          if (vals.length > 1) v2 = vals[1];

          ((GCombo) f).add(v, v2);

          groupIDS.put(v2, thisGroup + "");
        }

        ((GCombo) f).setSearch(true);
        ((GCombo) f).setEntry(false);
      }

      if (f != null)
      {
        f.setMaxLength(40);
        fields.addElement(f);
        acctflds_.addRow(dr0);

        // Info row read by the visibility, print and index helpers; O_SEQ records base + seq - 1
        // for every field, filter combos included.
        GRow dr1 = new GRow(); // to hold temp info
        dr1.setText(0, dr0.getText(AFD_FILTER));
        String avis = dr0.getText(AFD_PROT);
        f.setProtect(avis.equals("Y"));
        dr1.setText(1, avis);
        dr1.setText(2, iswrk ? "Y" : "N");
        dr1.setText(3, thisGroup + "");
        dr1.setNumber(4, base + sid - 1); // at2n
        dr1.setText(5, dr0.getText(AFD_PVIS));
        groupIDS.put(dr0.getText(AFD_FILTER), thisGroup + "");
        f.setObject(dr1); // for when look up

        f.setLabelc(dr0.getText(AFD_LABEL));
        f.setTipText(dr0.getText(AFD_TIP));
        // Filter combos report selections with wrkMsg, other combos report both selections and
        // keystrokes with filterMsg, and entries report keystrokes only.
        if (iswrk)
          f.setMessage(wrkMsg);
        else if (f instanceof GCombo)
        {
          f.setMessage(filterMsg);
          f.setKeyMessage(filterMsg);
        }
        else
          f.setKeyMessage(filterMsg);

        if (pfWrite) f.setProtectPanel(false);

        // Every non-filter field starts hidden until a setVisibleFields call shows its group.
        if (!iswrk && dr0.getText(AFD_FILTER).length() >= 0) f.setVisible(false);
      }
    }
  }

  /**
   * 
   * @param def
   * @param printOnly
   * @return int
   */
  private static int calcMaxFields(GRow def, boolean printOnly)
  {
    // Returns the rows the layout needs: one per filter definition plus, for each block between
    // filters, the longest run of consecutive fields sharing a filter value. For example filter,
    // X, X, Y, Y, Y, filter, Z gives max(2,3) + 1 + 2 = 6. With printOnly, only rows whose
    // AFD_PVIS is "Y" count.
    int max = 0, count = 0, otherMax = 0;
    String curField = null, newField = null;
    int branches = 0;
    boolean filter = false, print = false;
    GRow dr0 = null;

    int rows = def.count();
    for (int k = 0; k < rows; k++)
    {
      dr0 = def.getRow(k);
      filter = dr0.getText(AFD_ISFILTER).equals("Y");
      newField = dr0.getText(AFD_FILTER);
      print = dr0.getText(AFD_PVIS).equals("Y");

      if (filter)
      {
        max += Math.max(otherMax, count);
        otherMax = 0;
        count = 0;
        curField = null;
        if (printOnly)
        {
          if (print) branches++;
        }
        else
          branches++;
      }
      else
      {
        if (newField.equals(curField))
        {
          if (printOnly)
          {
            if (print) count++;
          }
          else
            count++;
        }
        else
        {
          otherMax = Math.max(otherMax, count);

          // A run started by a non-printed row counts from zero, so only its printed rows add to
          // the block height.
          if (printOnly && !print)
          {
            count = 0;
          }
          else
            count = 1;
          curField = newField;
        }
      }
    }
    max += Math.max(otherMax, count);

    return max + branches;
  }

  public boolean onOpen()
  {
    // Reset so that Cancel right after opening closes without asking.
    updated_ = false;
    setTitle(G.gs("CTN"));

    lst.removeAll();

    theAcct_ = loadAcct();

    sortasc_ = true;
    int rows = theAcct_.count();
    for (int k = 0; k < rows; k++)
    {
      GRow dr = theAcct_.getRow(k);
      // Each list item carries its account row as the object, which add, delete and write-back
      // read.
      lst.add(formatLine(dr), dr);
    }

    lastAccount_ = null;

    // A pending name from setList is selected or prefilled; otherwise the blank new line is
    // selected and message 200 clears the form.
    if (listText_ != null)
    {
      setListEx(listText_);
      listText_ = null;
    }
    else
    {
      lst.selectNew();
      onChange(200, null, null, lst.getSelectedObject());
    }

    saved_ = (GRow) theAcct_.copy();

    setCursor(fName);

    return true;
  }

  /**
   * 
   * @param s
   * @return boolean
   */
  private boolean checkDef(String s)
  {
    boolean pass = true;

    // Trimmed and case-insensitive: " default " is rejected, as is any spelling of the
    // ACCT_SHOWDEF name.
    if (s.trim().equalsIgnoreCase("DEFAULT") || showdef_ != null && s.trim().equalsIgnoreCase(showdef_))
    {
      error(fName, G.gss("EA119", s));
      pass = false;
    }

    return pass;
  }

  /**
   * 
   * @param mid
   * @param msg
   * @param fld
   * @param fld2
   * @return boolean
   */
  public boolean onChange(int mid, Object msg, Object fld, Object fld2)
  {
    boolean rc = true;

    GRow dr = null;

    // Message ids: 100 Enter/Update, 101 Delete, 102 Close, 103 confirmed host check, 104 finish
    // close, 200 list selection, 202 Cancel, 300 name lookup, 400 field change, 500 filter-combo
    // change, 1200 yes/no answer.
    switch (mid)
    {
    case 1200:
      // Callers test fAns_ right after yesNoBox returns, so the answer must arrive here before
      // that.
      fAns_ = GPanel.getText(msg).equals(GPanel.YES);
      break;

    case 100:
      if (!checkDef(fName.getText()) || !checkFields(flds_, this, 'A')) break;

      // A name already in the list updates that row; -1 adds a new one.
      int p = lst.findExact(fName.getText());
      updated_ = true;

      // A copy, so clearing the form afterwards leaves the stored row intact.
      dr = (GRow) drAtt.copy();

      // a date that is set is replaced by today's date
      if (dr.getDate(DATE) != -1.0) dr.setDate(DATE, G.today());
      int off = 0;
      GCombo wrk = null;

      // Each filter combo's selected value goes in the column after its own slot: WORK1 + 1, + 3
      // and + 5, that is 24, 26 and 28.
      for (int k = 0, i = WORK1; k < wrks_.size(); k++)
      {
        if (wrks_.size() > 0)
        {
          wrk = (GCombo) wrks_.elementAt(k);
          dr.setText(i + off + 1, (String) wrk.getSelectedObject());

          off += 2;
        }
      }
      // The values are copied into the existing row while its stored name is kept, so the list key
      // does not change.
      if (p != -1)
      {
        GRow old = (GRow) lst.getObject(p);
        String su = old.getText(NAME);
        old.load(dr);
        old.setText(NAME, su);
        dr = old;
      }
      else
        dr.setText(COA, coa);

      lastAccount_ = dr.getText(NAME);

      lst.replace(p, formatLine(dr), dr);

      // For a new row, scrolling targets the list end.
      if (p == -1) p = lst.count();
      lst.forceVisible(p);

      // In Enter mode the form is cleared and the list resorted for the next entry; in Update mode
      // the edited row stays in the form.
      if (fAdd.getText().equals(GPanel.ENTER))
      {
        clearRecord();
        lst.sort(0, sortasc_);
        lst.selectNew();
      }
      setCursor(fName);
      break;

    case 101:
      if (GUtil.cdel)
      {
        yesNoBox(G.gs("CD1"), G.gs("AYS"), 1200);
        if (!fAns_) break;
      }
      dr = (GRow) lst.getSelectedObject();
      // Rows added since the panel opened are not in theAcct_, so the usage checks below are
      // skipped for them.
      p = theAcct_.find(dr);
      if (p != -1)
      {
        // Collects the expense rows that may use the name: the EXP data in reverse order, the
        // current expense panel's root and, when that panel shows a card, the rows stacked on the
        // main expense panel.
        if (TccBase.getAccounting("EXPENSE"))
        {
          String acct = null;
          boolean used = false;
          acct = dr.getText(NAME);
          GRow tmp = null;
          GPanel t = getGPanel();
          GRow dr2 = G.data.getRow("EXP");

          if (t instanceof TccExpense)
          {
            // check trans, exp, and card
            TccExpense r2 = (TccExpense) t;
            GRow root = r2.getRoot();

            GRow dr3 = new GRow();
            for (int k = dr2.count() - 1; k >= 0; k--)
              dr3.addRow(dr2.getRow(k));
            dr2 = dr3;

            if (root != null) dr2.addRow(root);

            if (r2.getSpread() instanceof TccCard)
            {
              r2 = (TccExpense) G.getObject("exc.tea.TccExpense");

              if (r2 != null)
              {
                GVector v = r2.getStack();
                Object o = null;
                int csize = v.size();
                for (int k = 0; k < csize; k++)
                {
                  o = v.elementAt(k);
                  if (!(o instanceof GRow)) continue;

                  dr2.addRow((GRow) o);
                }
              }
            }
          }
          // else go with the list

          int rows = dr2.count();
          GRow dr3 = null, tmp2 = null;

          for (int k = 0; k < rows; k++)
          {
            dr3 = dr2.getRow(k);
            // Rows with child rows in column 46 are matched on their children only; other rows on
            // their own column 24.
            tmp = dr3.getRow(46);
            int ntmp = tmp.count();
            if (ntmp > 0)
            {
              for (int m = 0; m < ntmp; m++)
              {
                tmp2 = tmp.getRow(m);
                if (tmp2.getText(24).equals(acct))
                {
                  used = true;
                  break;
                }
              }
            }
            else
            if (dr3.getText(24).equals(acct))
            {
              used = true;
              break;
            }
          }
          // The user may refuse moving the usages to the replacement account, which stops the
          // delete.
          if (used)
          {
            String[] s = new String[]
            {
                acct, showdef_ == null ? G.gs("EA111") : showdef_
            };
            yesNoBox(G.gs("WEC"), G.gss("YHC", s), 1200);
            if (!fAns_) break;
          }

          if (used)
          {
            // Usages move to the ACCT_SHOWDEF name, or become blank when none is set.
            String newv = showdef_ == null ? "" : showdef_;

            int cnt = 0;

            GRow r2 = null;

            GRow cards = TccBase.getZCard();

            for (int k = 0; k < rows; k++)
            {
              boolean mustUpdate = false;

              dr3 = dr2.getRow(k);

              tmp = dr3.getRow(46);

              int ntmp = tmp.count();

              if (ntmp > 0)
              {
                for (int m = 0; m < ntmp; m++)
                {
                  tmp2 = tmp.getRow(m);
                  if (tmp2.getText(24).equals(acct))
                  {
                    tmp2.setText(24, newv); // match accounts
                    cnt++;
                    mustUpdate = true;
                  }
                }
              }

              // Unlike the search above, this step also checks the parent's own column when it has
              // children.
              if (dr3.getText(24).equals(acct))
              {
                dr3.setText(24, newv); // match accounts
                cnt++;
                mustUpdate = true;
              }

              // Rows with a blank column 15, or where nothing changed, have no card to keep in
              // step; otherwise the matching card copy gets the same replacement.
              if (dr3.getText(15).trim().equals("") || !mustUpdate) continue;

              for (int m = 0; m < cards.count(); m++)
              {
                GRow r3 = cards.getRow(m);
                r2 = r3.getRow(6);

                if (r2.getText(15).equals(dr3.getText(15))) // keep
                // tied
                {
                  GRow tmp4 = r2.getRow(46);
                  int ntmp4 = tmp4.count();
                  if (ntmp4 > 0)
                  {
                    for (int z = 0; z < ntmp4; z++)
                    {
                      r3 = tmp4.getRow(z);
                      if (r3.getText(24).equals(acct)) r3.setText(24, newv);
                    }
                  }

                  if (r2.getText(24).equals(acct)) r2.setText(24, newv);
                  break;
                }
              }
            }
            // Open expense panels still showing the deleted account switch to the replacement.
            for (int z = 0; z < teas.length; z++)
            {
              tea = (TccExpense) G.getObject(teas[z]);
              if (tea != null && tea.fAcct != null && tea.fAcct.getText().equals(acct)) tea.fAcct.setText(newv);
            }

            infoBox(G.gs("EU1"), G.gss("AR4", f(cnt)));
          }
        }

        // With TOTAL accounting, deleting an account named in AAL is refused before anything is
        // removed.
        if (TccBase.getAccounting("TOTAL"))
        {
          String aline = null;
          aline = dr.getText(NAME);

          // go through aal looking for this dr in aal
          GRow dr4 = ((TccAcctPA) G.createObject("exc.tea.TccAcctPA")).getData();

          for (int j = dr4.count() - 1; j >= 0; j--)
          {
            if (dr4.getRow(j).getText(T.AAL_ACTNAME).equals(aline))
            {
              errorBox(G.gs("EA115"), G.gs("EA116"));
              return false;
            }
          }
        }
        theAcct_.delete(p);
      }
      // The list row is removed even when the row was added this session and is not in theAcct_.
      p = lst.getSelectedIndex();
      lst.delete(p);

      // The data is written and the combos refreshed at once, without waiting for Close.
      updateAcct();

      reloadCBs();

      clearRecord();

      lst.select(lst.getSelectedIndex());
      // With no accounts left, close reports an empty name instead of looking up a selection.
      if (lst.count() == 0) lastAccount_ = "";

      setCursor(fName);
      break;

    case 200:
      // Skips the selection caused by the name lookup, because that already loaded the row.
      if (ignore_)
      {
        ignore_ = false;
        return true;
      }
      // A GList object is treated as the blank new-entry line: the form resets to defaults in
      // Enter mode.
      if (fld2 instanceof GList)
      {
        fAdd.setText(GPanel.ENTER);
        fDelete.setEnabled(false);
        clearRecord();
      }
      else
      {
        dr = (GRow) fld2;
        drAtt.load(dr);

        setVisibleFields(flds_, wrks_, drAtt);

        // Deleting is offered only while GUtil.isCreating() is true.
        if (GUtil.isCreating()) fDelete.setEnabled(true);

        fAdd.setText(GPanel.UPDATE);
        fAdd.setEnabled(fWrite_);
      }

      break;

    case 102:
      // A pending edit is saved first, then the host check is shown as a popup only when writable,
      // online and the list has rows.
      if (fAdd.isEnabled()) onChange(100, null, null, null);

      if (fWrite_ && GUtil.getOnline() && lst.count() > 0)
      {
        apop(apop_, G.gs("CAC"), 103);
      }
      else
        onChange(104);

      break;

    // Sends the employee data and the rows new or changed since open to the host "acctcheck"
    // command; on success control falls through into case 104 to close.
    case 103:
      GHost host = G.getHost();
      GRow dr2 = new GRow();

      dr2.addRow(Tea.storeEmpData());

      try
      {
        dr2.addRow(loadAcctEx(saved_));
      }
      catch (Exception e)
      {
        // Any failure building the rows aborts the close and shows its message.
        errorBox(e.getMessage());
        return false;
      }

      int iret = host.exec("acctcheck", dr2);

      apop_.close();

      if (iret != 0)
      {
        // Code 5001 names a rejected account: the row with that index in the sent rows is selected
        // in the list before the error is shown.
        if (iret == 5001)
        {
          int rid = (int) ((GRow) host.getResult()).getRow(0).getNumber(1);
          // rid indexes the list of returned accounts
          dr2 = dr2.getRow(1);
          dr = dr2.getRow(rid); // get account marked by id
          for (int k = 0; k < lst.count(); k++)
          {
            GRow r2 = (GRow) lst.getObject(k);
            if (r2.isEqual(dr))
            {
              lst.select(k);
              break;
            }
          }
          errorBox(G.gs("IA1"), G.gs("AEI"));
          return false;
        }
        errorBox(G.gs("ACF"), host.getText());

        return false;
      }

    case 104:
      // Without an explicit name, close reports the selected item or "".
      if (lastAccount_ == null)
      {
        if (lst.getSelectedIndex() != -1)
          lastAccount_ = lst.getSelectedItem();
        else
          lastAccount_ = "";
      }

      if (fWrite_)
      {
        updateAcct();

        reloadCBs();
      }
      close(lastAccount_);
      break;

    case 202:
      // Cancel asks for confirmation only after changes.
      if (updated_)
      {
        yesNoBox(G.gs("CCA"), G.gs("AYC"), 1200);
        if (!fAns_) break;
      }
      close(GPanel.CANCEL);
      break;

    case 300:
      // account name lookup
      String act = GPanel.getText(msg);
      // Nothing happens for an empty text or one equal to the previous text.
      String lact = GPanel.getText(fld);
      int i = -1;

      if (act.length() == 0 || act.equals(lact)) break;
      if (!checkDef(act)) return false;

      int len = lst.count();
      // Matching ignores case; when found, the row is loaded, the Add state is rechecked, and the
      // list selection is made with ignore_ set so it does not reload.
      for (i = 0; i < len; i++)
      {
        dr = (GRow) lst.getObject(i);
        if (act.equalsIgnoreCase(dr.getText(NAME))) break;
      }
      if (i < len)
      {
        drAtt.load(dr); // from GRow
        onChange(400, "", "", null);

        ignore_ = true;
        lst.select(i);
      }
      fAdd.setText(i < len ? GPanel.UPDATE : GPanel.ENTER);
      break;

    // A filter-combo choice shows its group, clearing fields that were hidden or now get hidden,
    // then falls into case 400.
    case 500:
      setVisibleFields(flds_, (String) fld2, true);

    case 400:
      // enable first means "blocked": a blank name blocks, and so does any visible, unprotected,
      // required field that is blank; the loop stops at the first one. Add is enabled only if
      // nothing blocks and editing is allowed.
      boolean enable = fName.isBlank();

      int size = flds_.size();
      GXItem f = null;

      for (int k = 0, o = 0; k < size && !enable; k++)
      {
        f = (GXItem) flds_.elementAt(k);
        if (f != null)
        {
          if (f.isVisible())
          {
            enable |= f.isBlank() && !f.isProtected() && acctflds_.getRow(o).getText(AFD_REQ).equals("Y");
          }
          o++; // index matches fields from GVector flds_ and not wrks_
        }
      }
      enable = !enable && fWrite_;

      // Enabling Add counts as a change, so Cancel will ask.
      if (enable) updated_ = true;
      fAdd.setEnabled(enable);
      break;

    default:
      super.onChange(mid, msg, fld, fld2);
      break;
    }
    return rc;
  }

  /**
   * 
   * @param flds
   * @param wrks
   * @param dr
   */
  public static void setVisibleFields(GVector flds, GVector wrks, GRow dr)
  {
    GCombo t = null;
    int size = wrks.size();

    // Without filter combos every field is shown.
    if (size == 0)
    {
      setVisibleFields(flds);
      return;
    }

    // Each filter combo's stored value (column after its slot) sets the visibility of its group,
    // without clearing values.
    for (int k = 0, n = WORK1, r = 0; k < size; k++)
    {
      t = (GCombo) wrks.elementAt(k);
      String v = dr.getText(n + r + 1);
      r += 2;
      setVisibleFields(flds, v, false);
    }
  }

  /**
   * 
   * @param flds
   */
  public static void setVisibleFields(GVector flds)
  {
    int size = flds.size();
    GXItem f = null;

    for (int k = 0; k < size; k++)
    {
      f = (GXItem) flds.elementAt(k);
      if (f != null) f.setVisible(true);
    }
  }

  /**
   * 
   * @param flds
   * @param group
   * @param clear
   */
  public static void setVisibleFields(GVector flds, String group, boolean clear)
  {
    GXItem f = null;
    int size = flds.size();

    String group2 = "", thisgroup = "";

    // The chosen value is turned into its group number so fields of that group can be hidden as
    // well as shown.
    if (group != null) group2 = (String) groupIDS.get(group);

    for (int k = 0; k < size; k++)
    {
      f = (GXItem) flds.elementAt(k);
      if (f != null)
      {
        String value = null;
        Object obj = null;
        boolean vis = true;

        if (f instanceof GCombo)
        {
          obj = ((GCombo) f).getObjectEx();
        }
        else
          obj = f.getObject();

        if (obj instanceof String)
          value = (String) obj;
        else if (obj != null && obj instanceof GRow)
        {
          value = ((GRow) obj).getText(O_FILTER);
          thisgroup = ((GRow) obj).getText(O_GROUP);
        }
        else
          value = null;

        // A field shows when it has no info row, its filter equals the value, or its filter is
        // empty; only fields that show or belong to the chosen value's group are changed, and
        // fields of other groups keep their state. For example picking R in group 1 shows group-1
        // fields filtered on R and hides the other group-1 fields.
        vis = value == null || value.equals(group) || value.length() == 0;

        if (vis || thisgroup.equals(group2))
        {
          // Clearing drops values left in fields of another branch so they are not saved.
          if (clear && (!f.isVisible() || !vis)) f.clear();
          f.setVisible(vis);
        }
      }
    }
  }

  /**
   * 
   * @param flds
   * @param group
   * @param dr
   * @return GRow
   */
  public static GRow getVisibleFields(GVector flds, String group, GRow dr)
  {
    // Returns alternating label/value texts for the fields visible under group, reading each value
    // from dr at the field's O_SEQ column; empty values and the name column are left out. For
    // example values "Smith" and "" give just the first label and "Smith".
    GRow dr2 = null;
    GXItem f = null;
    int size = flds.size();

    String group2 = "", thisgroup = "";

    if (group != null) group2 = (String) groupIDS.get(group);

    GRow dr3 = new GRow();
    String label, value;
    int p = 0, p2 = 0;

    for (int k = 0; k < size; k++)
    {
      f = (GXItem) flds.elementAt(k);

      boolean vis = true, filter = false;
      if (f != null)
      {
        String value2 = null;
        Object obj = null;

        if (f instanceof GCombo)
          obj = ((GCombo) f).getObjectEx();
        else
          obj = f.getObject();

        if (obj instanceof String)
          value2 = (String) obj;
        else if (obj != null)
        {
          dr2 = (GRow) obj;
          value2 = dr2.getText(O_FILTER);
          thisgroup = dr2.getText(O_GROUP);
          p2 = (int) dr2.getNumber(O_SEQ);
          filter = dr2.getText(O_ISFILTER).equals("Y");
        }
        else
          value2 = null;

        // Unlike setVisibleFields, an empty filter counts as visible only for a filter combo of
        // the chosen group.
        vis = value2 == null || value2.equals(group) || filter && value2.length() == 0 && thisgroup.equals(group2);

        if (vis || thisgroup.equals(group2))
        {
          if (vis)
          {
            value = dr.getText(p2);
            if (value.equals("") || p2 == NAME)
              ; // Name field
            else
            {
              label = ((GXBaseInput) f).getLabel();

              dr3.setText(p, label);
              dr3.setText(p + 1, value);
              p += 2;
            }
          }
        }
      }
    }
    return dr3;
  }

  /**
   * Sets the account name to select when the panel opens
   * @param s
   */
  protected void setList(String s)
  {
    listText_ = s;
  }

  /**
   * 
   * @param s
   */
  private void setListEx(String s)
  {
    // An unknown name starts a new entry with that name typed and the caret at its end; either way
    // message 200 then syncs the form with the selection.
    int p = lst.find(s);
    if (p != -1)
      lst.select(p);
    else
    {
      lst.selectNew();
      drAtt.clear();

      fName.setText(s);
      int l = s.length();
      fName.setSelection(l, l);

    }
    onChange(200, null, null, lst.getSelectedObject());
    setCursor(fName);
  }

  /**
   * @param dr
   * @return String[]
   */
  private String[] formatLine(GRow dr)
  {
    // The list has a single column holding the account name.
    String[] s = new String[1];
    s[0] = dr.getText(NAME);

    return s;
  }

  private void clearRecord()
  {
    // Defaults go by position: the kth created field's default is written to OPEN1 + k, so the
    // third definition's default lands in column 4.
    drAtt.clear();

    int rows = acctflds_.count();

    GRow dr0 = null;
    String s0 = "";
    for (int k = 0; k < rows; k++)
    {
      dr0 = acctflds_.getRow(k); // dr from defs
      s0 = dr0.getText(AFD_DEF);
      if (s0.length() > 0) drAtt.setText(OPEN1 + k, s0);
    }
    // With filter combos, a null group shows only fields with an empty filter value.
    if (wrks_.size() == 0)
      setVisibleFields(flds_);
    else
      setVisibleFields(flds_, null, false);

    fAdd.setEnabled(false);
  }

  private void reloadCBs()
  {
    // The cache is cleared before each panel so every combo loads current data.
    for (int k = 0; k < teas.length; k++)
    {
      tea = (TccExpense) G.getObject(teas[k]);
      if (tea != null)
      {
        acct_ = null;
        cbLoadAcct(tea.fAcct);
      }
    }
  }

  /**
   * 
   * @param c
   */
  protected static void cbLoadAcct(GCombo c)
  {
    // Fills the combo with the account names, plus the ACCT_SHOWDEF name last when set; a null
    // combo is ignored.
    if (c == null) return;

    if (acct_ == null) acct_ = loadAcct();

    int rows = acct_.count();

    c.removeAll();
    for (int k = 0; k < rows; k++)
      c.add(acct_.getRow(k).getText(NAME));
    if (showdef_ != null) c.add(showdef_);
  }

  /**
   * 
   * @return GRow
   */
  protected static GRow loadAcct()
  {
    // Returns the ACT rows accepted by Tea.validAcct; while creating, each named valid profile row
    // is stored at the index findRowEqual(r4, 1, 1) gives. The result is sorted by name.
    GRow dr1 = new GRow();
    GRow dr = G.data.getRow("ACT");
    int rows = dr.count();
    for (int k = 0; k < rows; k++)
    {
      GRow r2 = dr.getRow(k);
      if (Tea.validAcct(r2)) dr1.addRow(r2);
    }

    if (GUtil.isCreating())
    {
      GUtil.getWho();
      GRow d3 = FeProfile.getPart(G.data.getRow("PROFILE"), 1);
      d3 = d3.getRow(0);
      GRow r4 = null;
      int rows4 = d3.count();
      for (int k1 = 0; k1 < rows4; k1++)
      {
        r4 = d3.getRow(k1);
        if (!r4.isBlank(NAME)) // skip entries without a name
        {
          if (Tea.validAcct(r4)) dr1.setRow(dr1.findRowEqual(r4, 1, 1), r4);
        }
      }
    }

    String s = G.vars.getText("ACCT_SHOWDEF");

    // An empty ACCT_SHOWDEF leaves any earlier showdef_ in place.
    if (s.length() > 0) showdef_ = s;

    dr1.sort(NAME, true);
    return dr1;
  }

  /**
   * 
   * @param dr
   * @return String[]
   */
  public static String[] getNames(GRow dr)
  {
    // Labels in row order; used for label widths and for sizing the print tables.
    String[] s = new String[dr.count()];
    for (int k = 0; k < s.length; k++)
      s[k] = dr.getRow(k).getText(AFD_LABEL);

    return s;
  }

  /**
   * 
   * @return GRow
   * @param drex
   * @exception Exception
   */
  protected static GRow loadAcctEx(GRow drex) throws Exception
  {
    GRow dr1 = null;

    // Starts from the list rows when the list has any, otherwise from the stored data.
    if (lst != null && lst.count() > 0)
    {
      dr1 = new GRow();
      int rows = lst.count();
      for (int k = 0; k < rows; k++)
        dr1.addRow((GRow) lst.getObject(k));
    }
    else
      dr1 = loadAcct();

    // With a snapshot, rows equal to a snapshot row are dropped, leaving only new or changed ones.
    if (drex != null)
    {
      for (int k = dr1.count() - 1; k >= 0; k--)
        if (-1 != drex.findRowEqual(dr1.getRow(k))) dr1.delete(k);
      return dr1;
    }

    // Without a snapshot: the profile is updated when creating, accounts not used by any expense
    // row or AAL entry are dropped, and an exception is thrown for a used name missing from the
    // accounts. For example, expenses using Cash and Bank with accounts Cash and Petty drop Petty
    // and fail on Bank.
    if (GUtil.isCreating()) updAcctProf(dr1);

    GVector v = new GVector();
    if (TccBase.getAccounting("EXPENSE"))
    {
      GRow dr2 = G.data.getRow("EXP");
      GRow dr3 = null;
      for (int k = dr2.count() - 1; k >= 0; k--)
      {
        dr3 = dr2.getRow(k);

        GRow dr4 = dr3.getRow(46);
        if (dr4.count() != 0)
        {
          int cnt = dr4.count();
          for (int n = 0; n < cnt; n++)
            v = addAcct(v, dr4.getRow(n).getText(24));
        }
        else
          v = addAcct(v, dr3.getText(24));
      }
    }
    else
    {
      GRow dr2 = G.data.getRow("AAL");
      for (int k = dr2.count() - 1; k >= 0; k--)
        v = addAcct(v, dr2.getRow(k).getText(T.AAL_ACTNAME));
    }
    String[] s2 = new String[v.size()];
    String[] s3 = v.toStringArray();

    for (int k = dr1.count() - 1; k >= 0; k--)
      if (-1 == GUtil.find(s3, dr1.getRow(k).getText(NAME))) dr1.delete(k);

    s2 = new String[dr1.count()];
    for (int k = dr1.count() - 1; k >= 0; k--)
      s2[k] = dr1.getRow(k).getText(NAME);

    for (int k = 0; k < s3.length; k++)
      if (GUtil.find(s2, s3[k]) == -1) throw new Exception(G.gss("EA99", s3[k]));

    return dr1;
  }

  /**
   * 
   * @param v
   * @param s
   * @return GVector
   */
  private static GVector addAcct(GVector v, String s)
  {
    // Blank account references are not collected.
    if (s.length() > 0) v.addElement(s);
    return v;
  }

  /**
   * 
   * @param dr
   */
  private static void updAcctProf(GRow dr)
  {
    // Valid account rows in the profile part are replaced by the given rows.
    GRow prof = FeProfile.getPart(G.data.getRow("PROFILE"), 1);
    prof = prof.getRow(0);

    for (int k = prof.count() - 1; k >= 0; k--)
      if (Tea.validAcct(prof.getRow(k))) prof.delete(k);

    int rows = dr.count();
    for (int k = 0; k < rows; k++)
      prof.addRow(dr.getRow(k));
  }

  private void updateAcct()
  {
    // ACT is emptied and refilled in list order, so the list must hold every account; while
    // creating, the profile's valid rows are replaced the same way.
    boolean creating = GUtil.isCreating();

    GRow dr = G.data.getRow("ACT");

    GRow dr1 = null, d3 = null;
    dr.deleteAll();
    if (creating)
    {
      GUtil.getWho();
      dr1 = FeProfile.getPart(G.data.getRow("PROFILE"), 1);
      dr1 = dr1.getRow(0);

      //clear out all valid accounts
      for (int k = dr1.count() - 1; k >= 0; k--)
        if (Tea.validAcct(dr1.getRow(k))) dr1.delete(k);
    }

    int rows = lst.count();
    for (int k = 0; k < rows; k++)
    {
      d3 = (GRow) lst.getObject(k);
      dr.addRow(d3);
      if (creating) dr1.addRow(d3);
    }
  }

  /**
   * 
   * @param flds
   * @param panel
   * @param program
   * @return boolean
   */
  public static boolean checkFields(GVector flds, GPanel panel, char program)
  {
    // Walks the definitions alongside the fields; program 'A' checks every required field, other
    // values only print-visible ones. The first blank, unprotected, required, visible field shows
    // an error and returns false, leaving earlier fields already normalized.
    int rows = acctflds_.count(), o = 0;

    for (int k = 0; k < rows; k++)
    {
      GRow dr = acctflds_.getRow(o);
      GXItem f = (GXItem) flds.elementAt(k);
      if (f != null)
      {
        if (f.isBlank() && !f.isProtected() && dr.getText(AFD_REQ).equals("Y") && f.isVisible()
            && (program == 'A' || dr.getText(AFD_PVIS).equals("Y")))
        {
          panel.error(f, GPanel.REQUIRED);
          return false;
        }
        o++;
        String s = f.getText();

        // Values are uppercased when AFD_UPPER is "Y", then padded to the field length with the
        // pad character (space by default); any exception while padding leaves the text unpadded.
        if (dr.getText(AFD_UPPER).equals("Y")) s = s.toUpperCase();

        String pl = dr.getText(AFD_PAD);
        if (pl.length() > 0)
        {
          try
          {
            char c = ' ';
            if (dr.getText(AFD_PAD_CHAR).length() > 0) c = dr.getText(AFD_PAD_CHAR).charAt(0);

            int l = ((GXBaseEntry) f).getLength();
            if (pl.equals("L"))
              s = WCUtil.padLeft(s, l, c);
            else if (pl.equals("R")) s = WCUtil.padRight(s, l, c);
          }
          catch (Exception e)
          {
          }
        }
        f.setText(s, false);
      }
    }
    return true;
  }

  /**
   * 
   * @param flds
   * @param wrks
   * @param dr
   * @param dr2
   * @param row
   * @return int
   */
  protected int getPrintFields(GVector flds, GVector wrks, GRow dr, String[][] dr2, int row)
  {
    // Writes label/value pairs into dr2 from row onward and returns the next free row; dr2 must
    // have room for every pair.
    int size = wrks.size();
    if (size == 0)
    {
      GRow dr3 = getVisibleFields(flds, "", dr);
      for (int k = 0; k < dr3.count(); k += 2, row++)
      {
        dr2[row][0] = dr3.getText(k);
        dr2[row][1] = dr3.getText(k + 1);
      }
    }
    GCombo t = null;

    // One pass per filter combo, each using the value stored in the column after its slot.
    for (int k = 0, n = WORK1, r = 0; k < size; k++)
    {
      t = (GCombo) wrks.elementAt(k);
      String v = dr.getText(n + r + 1);
      r += 2;
      GRow dr3 = getVisibleFields(flds, v, dr);
      for (int m = 0; m < dr3.count(); m += 2, row++)
      {
        dr2[row][0] = dr3.getText(m);
        dr2[row][1] = dr3.getText(m + 1);
      }
    }
    return row;
  }

  /**
   * 
   * @return String
   */
  public String getAccountInfo()
  {
    // Builds "NAME: v1/v2/...", with NAME the ACCT_SHOWDEF value and the values those shown for
    // the default account; for example HOUSE with 12 and AB gives "HOUSE: 12/AB". Null when
    // ACCT_SHOWDEF is empty.
    String s = G.vars.getText("ACCT_SHOWDEF");
    if (s.length() == 0) return null;

    GRow dr = getDefAcct();
    String[][] dr2 = null;
    if (dr != null)
    {
      String[] s2 = GUtil.getTokens(s, '~');
      dr2 = new String[getNames(acctflds_).length][2];
      int n = getPrintFields(flds_, wrks_, dr, dr2, 0);
      String[][] na = new String[n][2];
      System.arraycopy(dr2, 0, na, 0, n);
      dr2 = na;
    }

    // now details
    StringBuffer s3 = new StringBuffer();
    s3.append(s);
    s3.append(": ");
    for (int k = 0; dr2 != null && k < dr2.length; k++)
    {
      s3.append(dr2[k][1]);
      s3.append('/');
    }
    // Removes the trailing slash.
    if (dr2 != null && dr2.length > 0) s3.setLength(s3.length() - 1);

    return new String(s3);
  }

  /**
   * 
   * @return String[][]
   */
  public String[][] getPrintData()
  {
    String[][] dr2 = null;
    GRow dr = null;

    String s = "", as = "", owner = "";
    int p = 0;
    GRow drACCTS = null, tmp = null;

    GRow dra2 = null;
    String in = null;

    // Builds the print table: a header row with the CTO label and the account name, its field
    // pairs, and a blank row between accounts. It covers the default account and the accounts used
    // by AAL (TOTAL) or EXP (EXPENSE), names joined with "~".
    GRow dra = loadAcct();
    sortasc_ = true;

    GRow fields = TeaAccount.acctflds_;
    int[] lens = new int[fields.count()];
    for (int k = 0; k < lens.length; k++)
      lens[k] = GXTextComponent.length(fields.getRow(k).getText(AFD_MASK).toCharArray()); // length
    // based
    // on
    // mask

    String def = G.vars.getText("ACCT_SHOWDEF");
    drACCTS = getDefAcct();

    if (drACCTS != null) s = def;

    if (def.length() > 0 && lens.length > 0)
    {
      s = def + "~";

      owner = FeProfile.getPart(G.data.getRow("PROFILE"), 1).getText(4);

      // Without a default row from getDefAcct, one is cut from the profile value in definition
      // order; a value shorter than the masks stops the cut.
      boolean hasDef = drACCTS != null;
      if (!hasDef) drACCTS = new GRow("DEFACCT");

      p = 0;
      if (!hasDef) try
      {
        for (int k = 0; k < lens.length; k++)
        {
          drACCTS.setText(k, owner.substring(p, lens[k] + p));
          p += lens[k];
        }
      }
      catch (Exception e)
      {
      } // profile value shorter than the masks
    }

    if (dra.count() == 0 && s.equals("")) return null;

    as = G.data.getRow("CLM").getText(35);
    // A name is added only when "name~" does not already appear in the string.
    if (as.equals("TOTAL"))
    {
      GRow dr1 = null;
      dra2 = G.data.getRow("AAL");
      int asetlen2 = T.AAL_ACTNAME; // AAL
      for (int k1 = 0; k1 < dra.count(); k1++)
      {
        in = dra.getRow(k1).getText(1).trim(); // name
        dr1 = dra2.findRow(asetlen2, in); // search list of chosen accts
        if (dr1 != null) // belongs in this dr2
        {
          if (s.indexOf(in + "~") == -1) s += in + "~";
        }
      }
    }
    else if (as.equals("EXPENSE"))
    {
      GRow dr1 = null;

      dra2 = G.data.getRow("EXP");

      String in2 = null;
      int asetlen2 = 24;
      for (int k1 = 0; k1 < dra2.count(); k1++)
      {
        dr1 = dra2.getRow(k1);
        tmp = dr1.getRow(46);
        in2 = dr1.getText(asetlen2);

        for (int k2 = 0; k2 < dra.count(); k2++)
        {
          in = dra.getRow(k2).getText(1).trim(); // name

          // Parent rows with a blank account and child rows are matched on their children; others
          // on their own account, ignoring case.
          if (in2.equals("") && tmp.count() > 0) // allocation
          {
            for (int m = 0; m < tmp.count(); m++)
            {
              if (tmp.getRow(m).getText(asetlen2).equalsIgnoreCase(in))
              {
                if (s.indexOf(in + "~") == -1) s += in + "~";
              }
            }
          }
          else
          {
            if (in2.equalsIgnoreCase(in))
            {
              if (s.indexOf(in + "~") == -1) s += in + "~";
            }
          }
        }
      }
    }
    else
    {
      if (s.equals("")) return null;
    }

    if (s.equals("")) return null;

    String[] s2 = GUtil.getTokens(s.substring(0, s.length() - 1), '~');
    boolean hd = false;

    String[] cnam = getNames(TeaAccount.acctflds_); // original order

    // Room for a header plus every label per account and one separator between accounts; the
    // unused tail is trimmed below.
    dr2 = new String[(cnam.length + 1) * s2.length + (s2.length - 1)][2];
    int pp = 0, num = 2;
    int m = 0;

    for (int k = 0; k < s2.length; k++)
    {
      // The default account has no stored row, so its values come from drACCTS.
      hd = s2[k].equals(def);
      dr = dra.findRow(1, s2[k]);
      if (dr != null || hd)
      {
        dr2[m][0] = G.gs("CTO");
        dr2[m++][1] = s2[k];

        if (!hd)
          pp = getPrintFields(flds_, wrks_, dr, dr2, m);
        else
          pp = getPrintFields(flds_, wrks_, drACCTS, dr2, m);
        m = pp; //get the right loc from loc updates

        if (k < s2.length - 1)
        {
          dr2[m][0] = " ";
          dr2[m++][1] = " ";
        }
      }
    }

    if (m != dr2.length)
    {
      String[][] s3 = new String[m][num];
      System.arraycopy(dr2, 0, s3, 0, m);
      dr2 = s3;
    }

    return dr2;
  }

  /**
   * 
   * @return GRow
   */
  public static GRow loadAcctDefs()
  {
    // Parses TEAACT entries keyed exactly "ACCTFLD." whose value has at least 16 "~" parts: group,
    // filter, seq, label, tip, default, mask, required, upper, protect, pad, pad char, is-filter,
    // type, drop type and drops. An optional 17th part gives print visibility, and anything but
    // "N" means "Y". Rows are collected under dr.getRow(group).
    GRow dr = new GRow();

    String[] s = G.vars.getTable("TEAACT");
    String[] s2 = null;

    String group = "";

    for (int k = 0, n = s.length; k < n; k++)
    {
      GRow r0 = new GRow();

      s2 = GUtil.getTokens(s[k], '=');
      if (s2[0].equals("ACCTFLD."))
      {
        int m = 0;
        String[] s3 = GUtil.getTokens(s2[1], '~');

        group = s3[m++];
        r0.setText(AFD_ACT_ID, group);
        r0.setText(AFD_FILTER, s3[m++]);

        r0.setNumber(AFD_SEQ_ID, WCUtil.str2int(s3[m++]));

        r0.setText(AFD_LABEL, G.varSub(s3[m++]));
        r0.setText(AFD_TIP, G.varSub(s3[m++]));

        r0.setText(AFD_DEF, s3[m++]);

        r0.setText(AFD_MASK, s3[m++]);

        r0.setText(AFD_REQ, s3[m++]);
        r0.setText(AFD_UPPER, s3[m++]);
        r0.setText(AFD_PROT, s3[m++]);
        r0.setText(AFD_PAD, s3[m++]);
        r0.setText(AFD_PAD_CHAR, s3[m++]);
        r0.setText(AFD_ISFILTER, s3[m++]);
        r0.setText(AFD_TYPE, s3[m++]);
        r0.setText(AFD_DRP_TYPE, s3[m++]);
        r0.setText(AFD_DRPS, s3[m++]);

        String s4 = m < s3.length ? s3[m] : "Y";
        s4 = !s4.equals("N") ? "Y" : "N";
        r0.setText(AFD_PVIS, s4);

        dr.getRow(group).addRow(r0);
      }
    }
    return dr;
  }

  /**
   * 
   * @param type
   * @param s
   * @return GRow
   */
  public static GRow parseDrps(String type, String s)
  {
    // Only type "L" yields choices, one per "^" part; other types return an empty row. For example
    // "Retail`R^Other" gives two choices.
    GRow dr = new GRow();
    String[] s2 = null;
    int k = 0;
    if (type.equals("L"))
    {
      s2 = GUtil.getTokens(s, '^');
      int n = s2.length;
      for (k = 0; k < n; k++)
        dr.setText(k, s2[k]);
    }
    else if (type.equals("T"))
    {
      s = s;
    }
    else if (type.equals("C"))
      s = s;

    return dr;
  }

  /**
   * Returns whether there are no accounts in the data or in the profile.
   * @returns boolean of whether there are any accounts
   */
  public static boolean isAcctEmpty()
  {
    boolean rc = true;

    if (G.data.getRow("ACT").count() > 0)
      rc = false;
    else
    {
      GRow r2 = FeProfile.getPart(G.data.getRow("PROFILE"), 1).getRow(0);
      if (r2 != null && r2.count() > 0) rc = false;
    }

    return rc;
  }

  /**
   * 
   * @return GList
   */
  protected static GList getList()
  {
    return lst;
  }

  /**
   * 
   * @param sub
   * @param certs
   * @param sort
   * @return boolean
   */
  public boolean sortList(GVector sub, int certs, boolean sort)
  {
    // Sorts by column 1 in the requested direction and remembers the direction for later adds.
    GUtil.sortList(sub, sort, 1);
    sortasc_ = sort;
    return true;
  }

  /**
   * 
   * @return GRow
   */
  public static GRow getCFGFields()
  {
    // Requires a prior getAcctFields call, as acctflds_ is null before it.
    return (GRow) acctflds_.copy();
  }

  /**
   * 
   * @return int[]
   */
  private int[] getAcctFldIndex()
  {
    // For each field, its O_SEQ data column when it counts as visible with no filter value chosen,
    // else -1; the array is parallel to flds_.
    String group = "";

    GVector flds = flds_;
    int size = flds.size();
    GXItem f = null;

    String group2 = "", thisgroup = "";
    int thisindex = 0;

    int[] idx = new int[size];
    for (int k = 0; k < size; k++)
      idx[k] = -1;

    for (int k = 0; k < size; k++)
    {
      f = (GXItem) flds.elementAt(k);

      boolean vis = true, filtrblnk = false;
      if (f != null)
      {
        String value = null;
        Object obj = null;
        GRow dr3 = null;
        if (f instanceof GCombo)
          obj = ((GCombo) f).getObjectEx();
        else
          obj = f.getObject();

        if (obj instanceof String)
          value = (String) obj;
        else if (obj != null)
        {
          dr3 = (GRow) obj;
          value = dr3.getText(O_FILTER);
          thisgroup = dr3.getText(O_GROUP);
          thisindex = (int) dr3.getNumber(O_SEQ);
          filtrblnk = dr3.getText(O_ISFILTER).equals("Y");
        }
        else
          value = null;

        vis = value == null || value.equals(group) || filtrblnk && value.length() == 0 && thisgroup.equals(group2);

        if (vis || thisgroup.equals(group2))
        {
          if (vis)
          {
            idx[k] = thisindex;
          }
        }
      }
    }
    return idx;
  }

  /**
   * 
   * @return GRow
   */
  private GRow getDefAcct()
  {
    // Cuts profile part 1's column 4 into pieces whose lengths come from the definition masks,
    // assigned to columns in data-column order. For example lengths 3 and 2 on columns 2 and 3
    // turn "ABC12" into "ABC" and "12". Null when ACCT_SHOWDEF is empty or no definitions exist.
    String s = G.vars.getText("ACCT_SHOWDEF");

    String fix = "";
    GRow dr2 = null, acctflds = TeaAccount.acctflds_;
    int[] lens = new int[acctflds.count()];
    for (int k = 0; k < lens.length; k++)
      lens[k] = GXTextComponent.length(acctflds.getRow(k).getText(AFD_MASK).toCharArray()); // length
    // based
    // on
    // mask

    if (s.length() > 0 && lens.length > 0)
    {
      int[] idx = getAcctFldIndex();

      fix = FeProfile.getPart(G.data.getRow("PROFILE"), 1).getText(4);

      dr2 = new GRow("DEFACCT");
      GRow dr3 = null;

      int p = 0;
      try
      {
        // order the field lengths by their data column
        GRow dr = new GRow(lens.length);
        for (int k = 0; k < lens.length; k++)
        {
          dr3 = new GRow(2);
          dr3.setNumber(0, idx[k]);
          dr3.setNumber(1, lens[k]);
          dr.addRow(dr3);
        }
        dr.sort(0, true);

        // The offset advances by each piece's length; a short profile value leaves only the pieces
        // set before the failure.
        for (int k = 0, n = lens.length; k < n; k++)
        {
          dr3 = dr.getRow(k);
          dr2.setText((int) dr3.getNumber(0), fix.substring(p, (int) dr3.getNumber(1) + p));
          p += dr3.getNumber(1);
        }
        return dr2;
      }
      catch (Exception e)
      {
      } // profile value shorter than the masks
    }
    return dr2;
  }
}
