/*
 * Presents a panel for recording cash advances: the date, amount, currency, exchange rate and an
 * optional reference number are entered into the shared row drAdv, posted through TccBase.adv, and
 * shown as lines in a sortable list. onStart builds the widgets and binds each one to a drAdv
 * field. onOpen then loads the existing advances once. onChange handles the add, delete,
 * list-selection, currency and rate messages, and after each edit it recomputes the home-currency
 * amount and the button states. An optional TccAdvInt item taken from the GENCAD generic item can
 * veto the add button and is protected together with the entry fields.
 */
package exc.tea;

import exc.com.GRow;
import exc.com.GUtil;
import exc.com.GVector;
import exc.com.WCDate;
import exc.gx.G;
import exc.gx.GButton;
import exc.gx.GButtonGroup;
import exc.gx.GCombo;
import exc.gx.GDate;
import exc.gx.GEntry;
import exc.gx.GExr;
import exc.gx.GGroupbox;
import exc.gx.GList;
import exc.gx.GNumber;
import exc.gx.GPanel;
import exc.gx.GPicture;
import exc.gx.GText;

import java.awt.Color;

public class TccAdvGen extends TcpGenItem
{
  /**
   * Field indexes into an advance row; drAdv, the rows stored in the list and the rows returned by
   * getCashAdvances all use these indexes, because formatLine and sortList read the same positions
   * from each of them.
   */
  private static final int CODE = 8;
  private static final int DATE = 2;
  private static final int AMT = 3;
  private static final int AMTUSED = 5;
  private static final int AMTHOME = 4;
  private static final int AMTREMAIN = 32;
  private static final int CURCODE = 10;
  private static final int CURRENCY = 11;
  private static final int EXRATE = 6;
  private static final int REFNUM = 12;
  private static final int KEY = 1;
  private static final int EXPREF = 9;
  protected static final int OPENTEXT1 = 13;
  protected static final int OPENTEXT2 = 14;
  protected static final int OPENTEXT3 = 15;
  protected static final int OPENTEXT4 = 16;
  protected static final int OPENTEXT5 = 17;
  protected static final int OPENTEXT6 = 18;
  protected static final int OPENNUM1 = 7;
  protected static final int OPENNUM2 = 19;
  protected static final int OPENNUM3 = 20;
  protected static final int OPENNUM4 = 21;
  protected static final int OPENNUM5 = 22;
  protected static final int OPENNUM6 = 23;
  protected static final int OPENDATE1 = 24;
  protected static final int OPENDATE2 = 25;
  protected static final int DESCRIPTION = 36;
  /**
   * Column positions in lst, in the same order that formatLine fills its array.
   */
  private static final int LST_DATE = 0;
  private static final int LST_AMT = 1;
  private static final int LST_CURRENCY = 2;
  private static final int LST_EXRATE = 3;
  private static final int LST_REFNUM = 4;
  private static final int LST_MAX = 5;
  protected GButton fAdd = null;
  protected GButton fDelete = null;
  protected GDate aDate = null;
  protected GNumber aAmt = null;
  protected GText aAmtHome = null;
  protected GCombo aCtry = null;
  protected GNumber aRate = null;
  protected GText aRateText = null;
  protected GEntry fRefNumM = null;
  protected GList lst = null;
  /**
   * Y positions of the form rows, filled in onStart at steps of 19 pixels; the array is static, so
   * every instance shares it.
   */
  protected static int[] line = new int[12];
  protected static final int col1 = G.isUI(G.UI_CLASSIC) ? 65 : 80;

  /**
   * X position of the second column of fields, to the right of the first column at col1.
   */
  protected static int col2 = G.isUI(G.UI_CLASSIC) ? col1 + 260 : col1 + 275;

  protected static final int cxcol1 = 250;
  protected static final int cxcol2 = 180;
  protected static final int cyMargin = 8;
  protected static final int yDelta = 19;
  protected static final int wx = G.isUI(G.UI_CLASSIC) ? 465 : 485;
  private GVector FieldsA_ = null;
  protected GVector FieldsL_ = null;
  protected GVector FieldsR_ = null;
  protected GVector FieldsB_ = null;
  /**
   * Set to this instance in the constructor.
   */
  protected TccAdvGen advG = null;
  /**
   * Working row for the entry fields; each widget is built on one of its defined fields, so edits
   * to a widget land in this row.
   */
  protected GRow drAdv = null;
  private GRow theAdv_ = null;

  private String homecur_ = null;
  private String homecurc_ = null;
  private GExr homeexr_ = null;
  private static int homedec_;
  private double homerate_;
  private double euro_;
  private static boolean fRate6_;
  private boolean canupd_;
  private boolean isStarted_ = false;
  private String[] ctl_ = null;
  private GPanel child_ = null;
  private TccAdvInt genPan = null;
  private boolean gotChild_ = false;
  private boolean loadedAdvs;
  private String madvTxt = "";

  public TccAdvGen()
  {
    // Sets how the panel resizes and its background colour.
    setResize(6);
    setBackground(G.COLOR_PANEL_BACKGROUND);

    // The RATE6 setting is static and is shared by all instances; when it is "Y", rates are
    // entered and shown with 6 decimals instead of 4.
    fRate6_ = G.vars.getText("RATE6").equals("Y");
    advG = this;
    GRow pay = (GRow)G.getList("SYS_PAY").copy();
    // Default description for a posted advance, taken from column 1 of the SYS_PAY row whose key
    // is "MADV".
    this.madvTxt = pay.findRow(0, "MADV").getText(1);
  }

  public void onStart() {
    // When GENCAD is missing or is not a TccAdvInt, the cast fails and genPan stays null, so the
    // button and protection hooks are skipped.
    TccGen ge = TccBase.getGen("GENCAD");
    try {
      this.genPan = ((TccAdvInt)ge.getObject());
    } catch (Exception e) {
      this.genPan = null;
    }

    double t = G.today();
    // Advance dates can only range from one year ago up to today.
    double f = t - 365.0D;

    String o = G.vars.getText("GOPTGENCAD");
    if (o.length() > 0) {
      this.ctl_ = GUtil.getTokens(o, '~');
    }
    // The user can update only in write mode and when GUtil.getWho() does not return 2.
    this.canupd_ = (GUtil.isWrite() && GUtil.getWho() != 2);
    GExr exr = this.homeexr_ = G.exr.getPCurrency();
    this.homecurc_ = exr.getCode(true); this.euro_ = exr.getEuroRate();
    this.homecur_ = exr.getText(); this.homerate_ = exr.getRate();
    // homedec_ is static, so the home-currency decimal count is shared by all instances and is
    // used for rounding in setHomeAmount.
    this.homedec_ = exr.getDecimal();

    boolean classic = G.isUI(G.UI_CLASSIC);
    this.drAdv = new GRow(38);
    // Rows start at 8 pixels (13 in classic mode) and step by 19: 8, 27, 46, and so on.
    int cum = classic ? 13 : 8;
    for (int i = 0; i < line.length; i++) {
      line[i] = cum;
      cum += 19;
    }

    int xOffset = 470;

    GGroupbox grp = new GGroupbox();
    grp.setBackground(classic ? Color.lightGray : G.COLOR_DISABLED_BACK);
    grp.setBorder(classic ? Color.black : G.COLOR_ENTRY_BORDER);
    if (classic)
      add(xOffset, 10, 60, 65, grp);
    else {
      add(5, 2, 565, 87, grp);
    }
    GButtonGroup bg = new GButtonGroup();
    add(bg);

    int cxBut = classic ? 50 : 70;
    this.fAdd = new GButton(GPanel.ENTER);
    this.fAdd.setMessage(10);

    add(classic ? grp.left() + 15 : grp.right() - 5 - cxBut, grp.top() + 10, cxBut, GPanel.CYBUTTON, this.fAdd);

    if (isProtected()) {
      this.fAdd.setEnabled(false);
    }

    bg.add(this.fAdd);
    bg.setDefault(this.fAdd);
    this.fDelete = new GButton(GPanel.DELETE);
    this.fDelete.setMessage(20);
    add(this.fAdd.left(), this.fAdd.bottom() + 5, cxBut, GPanel.CYBUTTON, this.fDelete);
    this.fDelete.setEnabled(false);
    bg.add(this.fDelete);

    GPicture pic = new GPicture("advance.gif");
    add(15, 15, pic);

    int index = 0;
    // The field is bound to DATE (2) of drAdv.
    this.aDate = new GDate(this.drAdv.defineDate(2));
    this.aDate.setLabelc(G.gs("DTE"));
    this.aDate.setTipText(G.gs("ADV001"));
    this.aDate.setDateRange(f, t);
    this.aDate.setMessage(30);
    this.aDate.setKeyMessage(30);
    add(col1, line[(index++)], 80, 18, this.aDate);

    this.aAmt = new GNumber(this.drAdv.defineNumber(3));
    this.aAmt.setLabelc(G.gs("AMT"));
    this.aAmt.setTipText(G.gs("ADV002"));

    this.aAmt.setMaxCXRatio(Double.MAX_VALUE);
    this.aAmt.setMessage(30);
    this.aAmt.setKeyMessage(30);
    add(col1, line[index], 80, 18, this.aAmt);

    this.aAmtHome = new GText();
    this.aAmtHome.setVisible(false);
    this.aAmtHome.setJustify(2);
    add(this.aAmt.right() + 5, line[(index++)], 60, 18, this.aAmtHome);

    // The combo is bound to CURRENCY (11) and shows the home currency by default; message 10080
    // drives onChange when the selection changes.
    this.aCtry = new GCombo(this.drAdv.defineText(11, this.homecur_));
    this.aCtry.forceTop();
    this.aCtry.setLabelc(G.gs("CTY"));
    this.aCtry.setTipText(G.gs("ADV003"));
    this.aCtry.setEntry(false);
    this.aCtry.setSearch(true);
    this.aCtry.setSave(true);
    this.aCtry.setRows(20);
    this.aCtry.setMessage(10080);
    this.aCtry.setKeyMessage(10080);

    populateCtry();

    add(col1, line[(index++)], 120, 18, this.aCtry);

    this.aRate = new GNumber(this.drAdv.defineNumber(6));
    this.aRate.setLabelc(G.gs("ADV004"));
    this.aRate.setTipText(G.gs("ADV005"));
    // Bound to EXRATE (6); it starts at 1.0 and accepts only positive numbers.
    this.aRate.setDecimal(fRate6_ ? 6 : 4);
    this.aRate.setNumber(1.0D);
    this.aRate.setPositive(true);
    this.aRate.setMessage(10090);
    this.aRate.setKeyMessage(10090);

    this.aRate.setMaxCXRatio(Double.MAX_VALUE);
    add(col1, line[index], 120 - (classic ? 40 : 10), 18, this.aRate);
    this.aRateText = new GText();

    this.aRateText.setJustify(2);
    add(this.aRate.right() + 5, line[index], 60, 18, this.aRateText);

    index = 0;

    this.fRefNumM = new GEntry(this.drAdv.defineText(12));
    this.fRefNumM.setLabelc(G.gs("ADV006"));
    this.fRefNumM.setTipText(G.gs("ADV007"));
    this.fRefNumM.setMaxLength(22);

    this.fRefNumM.setMaxCXRatio(Double.MAX_VALUE);
    this.fRefNumM.setMessage(30);
    this.fRefNumM.setKeyMessage(30);
    add(col2, line[(index++)], 120, 18, this.fRefNumM);

    this.lst = new GList();
    this.lst.setMessage(40);
    this.lst.setNewLine(!isProtected());
    this.lst.setSort(true);

    // The reference column appears only when the option token contains "R". With wx 485 the
    // columns are (485-44)/4 = 110 pixels wide, or 147 pixels when there are 3 columns.
    int ct = type("R") ? 4 : 3;
    int ws = (wx - 44) / ct;
    this.lst.addColumn(35, G.gs("DTE"), 4);
    this.lst.addColumn(ws, G.gs("AMT"), 3);
    this.lst.addColumn(ws, G.gs("CTY"), 3);
    this.lst.addColumn(ws, G.gs("ADV004"), 3);
    if (type("R")) {
      this.lst.addColumn(ws, G.gs("ADV006"), 3);
    }
    if (this.canupd_)
      this.lst.setNewLine(true);
    if (classic)
      add(col1, this.aRate.bottom() + 5, wx, 90, this.lst);
    else {
      add(5, this.aRate.bottom() + 15, 567, 85, this.lst);
    }
    // Starts with an empty record in the home currency at rate 1.
    clearRecord();
    this.lst.select(0);
  }

  public boolean onOpen()
  {
    // Moves the first GList it finds to the end of the item vector, so the list follows all the
    // entry fields in FieldsA_.
    this.FieldsA_ = getItems();
    for (int i = 0; i < this.FieldsA_.size(); i++) {
      if ((this.FieldsA_.elementAt(i) instanceof GList)) {
        GList list = (GList)this.FieldsA_.elementAt(i);
        this.FieldsA_.removeElementAt(i);
        this.FieldsA_.addElement(list);
        break;
      }
    }
    setCursor(this.aDate);

    this.isStarted_ = true;

    // This must run after isStarted_ is set, so that the later button updates take effect.
    loadCashAdvances();

    setRate();

    // When an existing record is opened, the first advance is preselected if none is selected yet.
    if ((!GUtil.isCreating()) && (this.lst.count() > 0) && (this.lst.getSelectedIndex() == -1)) {
      this.lst.select(0);
    }
    return true;
  }

  public boolean onChange(int msg, Object obj, Object source, Object extra)
  {
    GExr exr = null;

    String text = GPanel.getText(obj);
    boolean result = true;
    boolean addOk = true;
    boolean delOk = false;
    switch (msg) {
    // A currency was picked: a home-currency pick resets the rate to 1, and setRate then locks the
    // rate field for it.
    case 10080:
      if (text.length() == 0) {
        break;
      }
      if (this.homecur_.equals(text)) {
        this.aRate.setNumber(1.0D);
      }
      setRate();

      exr = (GExr)this.aCtry.getSelectedObject();
      setCurrency(exr, this.drAdv);
      setHomeAmount();
      break;
    // Add button: posts drAdv and appends a copy of it to the list. Example: with no description
    // entered, the expense row gets madvTxt as its text.
    case 10:
      exr = (GExr)this.aCtry.getSelectedObject();
      setCurrency(exr, this.drAdv);
      setHomeAmount();

      String code = exr.getCode();
      String advKey = "";

      String advDesc = this.drAdv.getText(36);
      GRow drExp = new GRow();
      GRow wrkRow = new GRow();

      drExp.setText(0, "MADV");
      drExp.setText(1, !advDesc.equals("") ? advDesc : this.madvTxt);
      drExp.setText(15, "");
      drExp.setDate(2, this.drAdv.getDate(2));
      drExp.setNumber(3, this.drAdv.getNumber(3));
      drExp.setNumber(4, this.drAdv.getNumber(4));
      drExp.setText(25, code);
      drExp.setText(26, this.drAdv.getText(11));
      drExp.setNumber(27, this.drAdv.getNumber(6));

      // The new advance is marked MADV with nothing used yet, so its remaining amount (32) equals
      // its home amount (4).
      this.drAdv.setText(8, "MADV");
      this.drAdv.setNumber(5, 0.0D);
      this.drAdv.setNumber(32, this.drAdv.getNumber(4));
      this.drAdv.setText(10, code);

      wrkRow.setRow(0, drExp);
      // The expense row is nested twice: drExp sits at index 0 of wrkRow, and wrkRow is stored at
      // EXPREF (9).
      this.drAdv.setRow(9, wrkRow);

      try
      {
        // If addAdv throws, nothing is added to the list and the entered record is kept.
        advKey = TccBase.adv.addAdv(this.drAdv, "ADVPOST");
      } catch (Exception e) {
        break;
      }
      // The key returned by the posting call becomes KEY (1) before the row is copied into the
      // list; the copy keeps the list line intact after clearRecord wipes drAdv.
      this.drAdv.setText(1, advKey);
      String[] s = formatLine(this.drAdv);
      this.lst.add(s, (GRow)this.drAdv.copy());
      this.lst.forceVisible(this.lst.count());
      clearRecord();

      exr = (GExr)this.aCtry.getSelectedObject();
      setCurrency(exr, this.drAdv);
      setHomeAmount();
      break;
    // The delete asks for confirmation only when GUtil.cdel is set; answering no reselects the
    // same line and keeps only delete enabled.
    case 20:
      if (GUtil.cdel)
      {
        int index = this.lst.getSelectedIndex();
        yesNoBox(G.gs("CD1"), G.gs("ADV008") + "||" + G.gs("AYS"), -1);

        if (getClose().equals(GUtil.YES)) {
          GRow drAdvSelect = (GRow)this.lst.getSelectedObject();
          try {
            // If deleteAdv throws, the list row is kept and stays selected.
            TccBase.adv.deleteAdv(drAdvSelect, true);
          } catch (Exception e) {
            this.lst.select(index);
            addOk = false;
            delOk = true;
            break;
          }
          this.lst.delete(index);

          // After a deletion the first line is selected and the cursor returns to the date field.
          this.lst.select(0);

          setCursor(this.aDate);
          setRate();
        } else {
          this.lst.select(index);
          addOk = false;
          delOk = true;
        }
      }
      break;
    case 40:
      // When extra is the GList itself, the form is reset and unlocked for a new entry. Otherwise
      // the selected advance is loaded into drAdv read-only, and only delete stays available.
      if ((extra instanceof GList)) {
        this.fAdd.setEnabled(true);
        this.fDelete.setEnabled(false);

        protectFieldsEx(false);
        clearRecord();

        exr = (GExr)this.aCtry.getSelectedObject();
        setCurrency(exr, this.drAdv);
        setHomeAmount();
      }
      else
      {
        GRow drAdvSelect = (GRow)this.lst.getSelectedObject();
        this.drAdv.load(drAdvSelect);

        this.fAdd.setEnabled(false);
        addOk = false;
        delOk = true;

        protectFieldsEx(true);
        setHomeAmount();
      }
      break;
    case 30:
    case 1001:
    default:
      break;

    case 1000:
      // The TccBase.gotAdvMon flag decides the result. The base class handles message 1000 only
      // when that flag is true.
      result = TccBase.gotAdvMon;

      // On abort, protect the generic items whose key matches
      if (TccBase.gotAdvAbort) {
        TccGen ge = null;
        GVector genObjectsEx = TccBase.genObjectsEx_;

        int count = genObjectsEx.size();

        for (int k = 0; k < count; k++) {
          ge = (TccGen)genObjectsEx.elementAt(k);

          if (ge.key.equals((String)obj)) {
            ge.protect = true;
          }
        }
      }
      if (result)
        result = super.onChange(msg, obj, source, extra);
      break;
    case 10090:
      setHomeAmount();
    }

    // Messages of 1000 and above never change the buttons, and neither does a false result.
    if ((result) && (msg < 1000)) {
      setButtonsEx(addOk, delOk);
    }

    return result;
  }

  protected void setButtonsEx(boolean addOk, boolean delOk)
  {
    // Before onOpen has run, calls are ignored.
    if (!this.isStarted_) {
      return;
    }
    // Add needs a date, a nonzero amount, a currency, a nonzero rate, and a reference when the
    // type includes "R". genPan then gets the final say.
    addOk &= !this.aDate.isBlank();
    addOk &= this.aAmt.getNumber() != 0;
    addOk &= !this.aCtry.isBlank();
    addOk &= this.aRate.getNumber() != 0;

    if (type("R"))
      addOk &= !this.fRefNumM.isBlank();
    if (this.genPan != null)
      addOk &= this.genPan.setButtons(addOk);
    this.fAdd.setEnabled(addOk);
    this.fDelete.setEnabled(delOk);
  }

  protected void protectFieldsEx(boolean p)
  {
    this.aDate.setProtect(p);
    this.aAmt.setProtect(p);
    this.aCtry.setProtect(p);
    this.aRate.setProtect(p);
    this.fRefNumM.setProtect(p);
    // The reference field is shown only for the "R" type, whatever the protection state.
    this.fRefNumM.setVisible(type("R"));
    if (this.genPan != null)
      this.genPan.protectFields(p);
  }

  private String[] formatLine(GRow row)
  {
    // The array's length and order match the list columns. The amount is the raw text of field 3,
    // and the rate is formatted with 6 or 4 decimals.
    String[] sa = new String[type("R") ? 5 : 4];
    sa[0] = WCDate.getMDY(row.getDate(2));
    sa[1] = row.getText(3);
    sa[2] = row.getText(11);
    sa[3] = GUtil.format(row.getNumber(6), fRate6_ ? 6 : 4);
    if (type("R")) {
      sa[4] = row.getText(12);
    }
    return sa;
  }

  private void clearRecord()
  {
    // The selection is read before the clear, so the label and currency code can be applied again
    // afterwards.
    GExr exr = (GExr)this.aCtry.getSelectedObject();
    this.drAdv.clear();
    this.drAdv.setText(CURRENCY, this.homecur_);
    this.drAdv.setNumber(EXRATE, 1.0D);
    this.fAdd.setEnabled(false);
    this.fAdd.setText(GPanel.ENTER);
    setRate();

    setCurrency(exr, this.drAdv);
    setHomeAmount();
  }

  /**
   * Called when a list column is sorted. An index above 4 would go past the end of the array and
   * throw.
   */
  public boolean sortList(GVector v, int index, boolean fAsc)
  {
    // List column index 0 to 4 maps to row fields DATE, AMT, CURRENCY, EXRATE or REFNUM.
    int[] flds = new int[5];
    int i = 0;
    flds[(i++)] = 2;
    flds[(i++)] = 3;
    flds[(i++)] = 11;
    flds[(i++)] = 6;
    flds[i] = 12;

    GUtil.sortList(v, fAsc, flds[index]);

    return true;
  }

  private void populateCtry() {
    if (this.aCtry == null) {
      return;
    }
    GVector v = TccBase.adv.getCountries();

    int count = v.size();
    for (int i = 0; i < count; i++) {
      GExr exr = (GExr)v.elementAt(i);
      // Each currency's text is its combo label and the GExr is its attached object, which is why
      // getSelectedObject can be cast to GExr elsewhere.
      this.aCtry.add(exr.getText(), exr);
    }
  }

  private void setRate() {
    if (!this.aRate.isVisible()) {
      return;
    }
    // The rate is editable only when the selected currency differs from the home currency.
    boolean b = this.homecur_.equals(this.aCtry.getText());
    this.aRate.setDecimal(fRate6_ ? 6 : 4);
    this.aRate.setProtect(b);
  }

  private void setCurrency(GExr exr, GRow row)
  {
    // Stores the selected currency's code in CURCODE (10) of drAdv and refreshes the label next to
    // the rate.
    String code = exr.getCode();
    this.drAdv.setText(CURCODE, code);
    String curText = G.gss("EA122", G.formatC(1.0D, 0));
    this.aRateText.setText(curText.trim());
  }

  /**
   * Converts the amount to the home currency by dividing it by the rate and rounding to homedec_.
   * Example: 100 at rate 1.25 with 2 decimals gives 80.00, which is stored in AMTHOME (4) and
   * shown. At rate 1 the amount is stored unchanged and the label is hidden. At rate 0 the method
   * returns early and nothing is updated.
   */
  private void setHomeAmount()
  {
    try {
      double rate = this.aRate.getNumber();
      if (rate == 0.0D) {
        return;
      }
      int dec = this.homedec_;
      double val = this.aAmt.getNumber();

      boolean v = rate != 1.0D;
      if (v)
      {
        val = GUtil.round(val / rate, dec);
        this.aAmtHome.setText(G.formatC(val));
      }
      this.drAdv.setNumber(AMTHOME, val);
      this.aAmtHome.setVisible(v);
    } catch (Exception e) {
    }
  }

  private void loadCashAdvances() {
    // The flag stops a later onOpen from listing the same advances twice.
    if (this.loadedAdvs) {
      return;
    }
    this.loadedAdvs = true;

    GRow drCashAdvance = null;
    GRow drCashAdvances = TccBase.adv.getCashAdvances();
    for (int i = 0; i < drCashAdvances.count(); i++) {
      drCashAdvance = drCashAdvances.getRow(i);
      String[] s = formatLine(drCashAdvance);
      this.lst.add(s, (GRow)drCashAdvance.copy());
    }
  }

  // True if any character of t occurs in the first GOPTGENCAD option token
  protected boolean type(String t) {
    // When no GOPTGENCAD option was set, ctl_ is null, and the exception that follows is caught so
    // the method returns false. Each pass of the loop tests a one-character substring of t.
    try {
      String part = "";
      boolean found = false;
      int i = 0; for (int j = 1; (i < t.length()) && (!found); i++) {
        part = t.substring(i, j + i);
        found = part.indexOf(this.ctl_[0]) != -1;
        found = this.ctl_[0].indexOf(part) != -1;
      }
      return found;
    } catch (Exception e) {
    }
    return false;
  }
}
