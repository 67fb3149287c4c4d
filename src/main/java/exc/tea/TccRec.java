/*
 * Lists every expense or receipt that needs a receipt answer and lets the user record, per row,
 * whether a receipt exists, why not, and VAT receipt details. loadList builds wrapper rows from
 * flagged expenses, itemized children of advance and ADC expenses, and receipts attached to
 * expenses, items or standing alone; each wrapper keeps its origin kind in TYPE and its source row
 * in DATA. Selecting a row loads it into grBuffer, which backs the entry fields, and reset shows
 * or hides the dependent fields. Update (message 100) validates and writes the answers back to
 * both the wrapper and the source row. Closing saves the current row, pushes VAT answers to split
 * items, checks every row and may re-run the rules.
 */
package exc.tea;

import exc.com.GRow;
import exc.com.GUtil;
import exc.com.GVector;
import exc.com.WCDate;
import exc.gx.G;
import exc.gx.GButton;
import exc.gx.GButtonGroup;
import exc.gx.GDate;
import exc.gx.GEntry;
import exc.gx.GGroupbox;
import exc.gx.GList;
import exc.gx.GNumber;
import exc.gx.GPanel;
import exc.gx.GPicture;
import exc.gx.GText;
import exc.gx.GYesNo;

import java.awt.Color;

/**Display all expenses and receipts and allow user to indicate whether all
 * expenses have sufficient evidence that expense is business related.
 */
public class TccRec extends GPanel {
  private static final int DATE = 0;
  private static final int AMOUNT = 1;
  private static final int EXPENSE = 2;
  private static final int RECEIPT = 3;
  /**
   * Vertical step between field rows: 19 pixels in the classic UI, 20 otherwise.
   */
  private static final int YDELTA = 19 + (G.isUI(G.UI_CLASSIC) ? 0 : 1);
  /**
   * Button width, also used to place the right button column against grp1's right edge.
   */
  private static final int CXBUT = 70;

  /**
   * Edit buffer behind the fields, which are bound to its slots 3, 4, 6, 1, 8, 10 and 12; message
   * 200 reloads it from the selected wrapper and message 100 copies it.
   */
  private GRow grBuffer = null;
  private GRow theData_ = null;     //expense data
  private GRow theRecs_ = null;
  private GDate fDate = null;
  private GNumber fAmt = null;
  private GEntry fExpense = null;
  private GYesNo fRec = null;
  private GEntry fRecWhy = null;
  private GYesNo fVatRec = null;
  private GEntry fVatNum = null;
  private GText fTotal = null;
  private GButton fAdd = null;
  private GList lst = null;
  private boolean fWrite_;
  /**
   * Maps a list column to the wrapper field it sorts on: column 0 to field 1 (answer), 1 to 3
   * (date), 2 to 4 (amount), 3 to 6 (expense text); so sortList with index 2 sorts on field 4.
   */
  private int []FLDS_ = {
                         1, //REC
                         3, //DTE
                         4, //AMT
                         6  //EXP
                        };


  private static final String MSGYESNO = G.gs("PYN");
  /**
   * An answer is accepted when it is non-blank and indexOf finds it within this string, so a YES
   * or NO value passes.
   */
  private static final String YESNO = GPanel.YES + "/" + GPanel.NO;
  private boolean needInput_; //whether any receipt still needs an answer
  private String pcur_ = null;
  /**
   * TYPE and DATA are wrapper slots: TYPE holds EXP or REC, DATA holds the source row that updates
   * are written back to.
   */
  private static final int TYPE = 13;
  private static final int DATA = 14;
  private static final int EXP = 0;
  private static final int REC = 1;

/**Construct a TccRec dialog.
*/
  public TccRec()    {
    setSize(485,280);
  }

/**Build the list, the receipt fields and the buttons.
*/
  public void onStart() {
    boolean classic = G.isUI(G.UI_CLASSIC);
    if (!classic)
      backColor_ = G.COLOR_DIALOG_BACKGROUND;

    // The popup currency code is requested in its alternate form when the POP_CUR variable is "I".
    pcur_ = G.exr.getPCurrency().getCode(G.vars.getText("POP_CUR").equals("I"));
    fWrite_ = GUtil.isWrite();

    // Height of the top group box; in the classic UI the button box uses the same height.
    int grpY = 131;
//top panel
    GGroupbox grp1 = new GGroupbox();
    grp1.setBackground(classic ? G.COLOR_PANEL_BACKGROUND : G.COLOR_DISABLED_BACK);
    grp1.setBorder(classic ? Color.black : G.COLOR_ENTRY_BORDER);
    add(10,10,465,grpY,grp1);

    GPicture pic = new GPicture("rec5.gif");
    add(25,15,pic);

//lst
    lst = new GList();
    lst.setSort(true);
    // Selection is reported as message 200, whose onChange case loads grBuffer from the chosen
    // wrapper.
    lst.setMessage(200);
    lst.addColumn(75,G.gs("REC"),4);
    lst.addColumn(75,G.gs("DTE"),4);
    lst.addColumn(75,G.gs("AMT"),3);
    lst.addColumn(225,G.gs("EXP"),2);
    lst.setNewLine(false);
    add(10,grp1.bottom()+5,0,165,lst);

//middle
    grBuffer = new GRow();
    fTotal = new GText();
    add(15,classic ? 40 : 45,fTotal);
    int yOffset = 18;
    int xOffset = 150;

    // Date, amount and expense text are shown protected on grey; only amount and expense lose
    // panel protection when the user has write access.
    fDate = new GDate(grBuffer.defineDate(3));
    fDate.setBackground(Color.lightGray);
    fDate.setProtect(true);
    fDate.setMessage(302);
    fDate.setKeyMessage(302);
    fDate.setLabelc(G.gs("DTE"));
    add(xOffset,yOffset,120,18,fDate);
    yOffset += YDELTA;

    fAmt = new GNumber(grBuffer.defineNumber(4));
    fAmt.setProtect(true);
    fAmt.setBackground(Color.lightGray);
    fAmt.setMessage(300);
    fAmt.setKeyMessage(300);
    fAmt.setLabelc(G.gs("AMT"));
    add(xOffset,yOffset,120,18,fAmt);
    if (fWrite_)
      fAmt.setProtectPanel(false);
    yOffset += YDELTA;

    fExpense = new GEntry(grBuffer.defineText(6));
    fExpense.setProtect(true);
    fExpense.setBackground(Color.lightGray);
    fExpense.setMessage(301);
    fExpense.setKeyMessage(301);
    fExpense.setLabelc(G.gs("EXP"));
    add(xOffset,yOffset,225,18,fExpense);
    if (fWrite_)
      fExpense.setProtectPanel(false);
    yOffset += YDELTA;

    // The receipt answer sits in slot 1; message 400 runs reset so the why and VAT fields follow
    // the answer.
    fRec = new GYesNo(grBuffer.defineText(1));
    fRec.setMessage(400);
    fRec.setLabelc(G.gs("RSB"));
    add(xOffset,yOffset,57,18,fRec);

    // Slot 8 holds the reason, shown only when the answer is NO.
    fRecWhy = new GEntry(grBuffer.defineText(8));
    fRecWhy.setLabelc(G.gs("WHY"));
    add(fRec.right() + (classic ? 30 : 45),yOffset,135,18,fRecWhy);
    yOffset += YDELTA;

    // Slot 10 holds the VAT receipt answer and slot 12 the VAT number.
    fVatRec = new GYesNo(grBuffer.defineText(10));
    fVatRec.setLabelc(G.gs("VRC"));
    fVatRec.setMessage(400);
    add(xOffset,yOffset,57,18,fVatRec);
    yOffset += YDELTA;

    fVatNum = new GEntry(grBuffer.defineText(12));
    fVatNum.setLabelc("VAT Number");
    add(xOffset,yOffset,180,18,fVatNum);

//right buttons
     xOffset = 390;
     GGroupbox grp2 = new GGroupbox();
     grp2.setBackground(Color.lightGray);
     grp2.setBorder(Color.black);
     // The grey button box exists only in the classic UI; otherwise buttons are placed from grp1's
     // right edge.
     if (classic)
       add(grp1.right() - CXBUT - 10, grp1.top(),CXBUT + 10,grpY, grp2);

     GButtonGroup bg = new GButtonGroup();
     add(bg);

     // Update sends message 100; it stays disabled until a selected row loads and the data is not
     // protected.
     fAdd = new GButton(UPDATE);
     fAdd.setMessage(100);
     add(classic ? grp2.left() + 20 : grp1.right() - CXBUT + 10,grp2.top() + 20,CXBUT,CYBUTTON,fAdd);
     fAdd.setEnabled(false);
     bg.add(fAdd);
     bg.setDefault(fAdd);

     // A Close button, sending message 101, is built only when the panel runs as a popup.
     if (isPop()) {
       GButton but = new GButton(CLOSE);
       but.setMessage(101);
       add(classic ? grp2.left() + 20 : grp1.right() - CXBUT + 10,fAdd.bottom() + 10,CXBUT,CYBUTTON,but);
       bg.add(fAdd);
     }

     setCursor(fRec);
  }

  public boolean onOpen() {
    // The total text is built from message NR1 with the number of rows loadList produced.
    fTotal.setText(G.gss("NR1",f(loadList())));
    reset();
    if (isPop())
      setTitle(G.gs("RE2"));
    Tea.setStatus(G.vars.getText("INST_REC"));
    if (lst.getSelectedIndex() == -1)
      lst.select(0);
    else
      lst.select(lst.getSelectedIndex());
    return true;
  }

/**Load all receipts for an instance.
* Load expenses and receipts into lst.
 * @return number of entries added to list
 */
  private int loadList() {
    // The lst null checks let this run before onStart has built the list; it then only counts rows
    // and recomputes needInput_.
    int r = 0;
    theData_ = G.data.getRow("EXP");
    int count = theData_.count();
    if (lst != null)
      lst.removeAll();
    // Cleared before each load so needInput_ reflects only the rows loaded now.
    needInput_ = false;
    for (int i = 0; i < count; i++) {
      GRow dr = theData_.getRow(i);
      // An expense flagged YES in field 16 is listed itself; otherwise advance and ADC expenses
      // have each flagged itemized child (row 46) listed instead.
      if (dr.getText(16).equals(GPanel.YES)) {
        if (lst != null) {
          GRow grr = createFromExp(dr);
          lst.add(formatLine(grr),grr);
        }
        r++;
      }
      else {
        if (TccBase.isAdvance(dr.getText(0)) ||
            dr.getText(0).equals("ADC")) {
         GRow it = null;
         GRow itm = dr.getRow(46);
         int count1 = itm.count();
         for (int j = 0; j < count1; j++) {
           it = itm.getRow(j);
           if (it.getText(16).equals(GPanel.YES)) {
             if (lst != null) {
               GRow grr = createFromExp(it);
               lst.add(formatLine(grr),grr);
             }
             r++;
           }
         }
        }
      }

      // Receipts attached to the expense (row 106) are always listed; a blank answer or one
      // outside YESNO marks needInput_.
      GRow gra = dr.getRow(106);
      int counta = gra.count();
      if (counta > 0) {
        for (int j = 0; j < counta; j++) {
          GRow grb = gra.getRow(j);
          needInput_ |= grb.getText(1).trim().equals("")
              || YESNO.indexOf(grb.getText(1)) == -1;
          if (lst != null) {
              GRow grr = createFromRec(grb);
              lst.add(formatLine(grr),grr);
            }
            r++;
        }
      }
      //item
      GRow dr2 = dr.getRow(46);
      int countb = dr2.count();
      for (int index = 0; index < countb; index++) {
        GRow childexp = dr2.getRow(index);
        gra = childexp.getRow(106);
        counta = gra.count();
        for (int j = 0; j < counta; j++) {
          GRow grb = gra.getRow(j);
          needInput_ |= grb.getText(1).trim().equals("")
              || YESNO.indexOf(grb.getText(1)) == -1;
          if (lst != null) {
            GRow grr = createFromRec(grb);
            lst.add(formatLine(grr),grr);
          }
          r++;
        }
      }

    }
    //add stand alone receipts
    theRecs_ = TccBase.getReceipts();
    count = theRecs_.count();
    for (int i = 0; i < count; i++) {
      GRow dr = theRecs_.getRow(i);
      needInput_ |= dr.getText(1).trim().equals("")
          || YESNO.indexOf(dr.getText(1)) == -1;
      if (lst != null) {
        GRow grr = createFromRec(dr);
        lst.add(formatLine(grr),grr);
      }
      r++;
    }

    //if added, sort on the first column
    if (lst != null && lst.count() > 0) {
      // count now holds the standalone receipt count, so sorting on the answer column happens only
      // when at least one standalone receipt was added; with 3 expense rows and none standalone,
      // the list is just selected at row 0.
      if (count > 0)
        lst.sort(0, true);
      lst.select(0);
    }
    return r;
  }

/**From an expense create a TccReceipt row.
* @param exp expense
* @return TccReceipt row with presence fields set
*/
  private GRow createFromExp(GRow exp) {
    // Copies expense fields into receipt layout: answer 17 to 1, flag 16 to 2, date 2 to 3, amount
    // 3 to 4, currency 25 to 5, text 1 to 6, type 0 to 7, reason 41 to 8, and 113, 114, 116, 117
    // to 9 through 12.
    GRow rec = new GRow();

    rec.setText(1,exp.getText(17));
    rec.setText(2,exp.getText(16));

    rec.setDate(3,exp.getDate(2));
    rec.setText(4,exp.getText(3));
    rec.setText(5,exp.getText(25));
    rec.setText(6,exp.getText(1));
    rec.setText(7,exp.getText(0));
    rec.setText(8,exp.getText(41));
    rec.setText(9,exp.getText(113));

    rec.setText(10,exp.getText(114));
    rec.setText(11,exp.getText(116));
    rec.setText(12,exp.getText(117));
    rec.setNumber(TYPE, EXP);
    rec.setRow(DATA, exp);
    return rec;
  }

/**From a receipt create row which can be added to user displayable list.
* @param rec row with receipt data
* @return 1 GRow of user displayable fields
*/
  private GRow createFromRec(GRow rec) {
    // The list holds a copy with slots 9 to 11 set to NO and 12 cleared, so reset never offers VAT
    // fields for a receipt; DATA keeps the original so answers reach it.
    GRow out = (GRow)rec.copy();
    out.setText(9, GPanel.NO);
    out.setText(10, GPanel.NO);
    out.setText(11, GPanel.NO);
    out.setText(12, "");
    out.setNumber(TYPE, REC);
    out.setRow(DATA, rec);
    return out;
  }

/**Check that every entry in the list has a receipt answer.
* @param doErr display error
* @return false if an entry has no answer, true if checks out ok
*/
 private boolean checkList(boolean doErr) {
    int r = 0;
    int count = lst.count();
    for (int i = 0; i < count; i++) {
      GRow dr = (GRow)lst.getObject(i);
      // An answer of "???" or blank fails; the first failing row is selected so the user lands on
      // it.
      if (dr.getText(1).equals("???")
          || dr.getText(1).trim().equals("")) {
        lst.select(i);
        if (doErr) {
          error(fRec,MSGYESNO);
        }
        return false;
      }
    }
    return true;
  }

/**Disable or set some fields based on field inter-relationships.
*/
  private void reset() {
    // Slot 11 (from expense field 116) decides whether a VAT number may be asked for.
    boolean vatnum_ = grBuffer.getText(11).equals(GPanel.YES);
    // Answer NO shows the reason field; any other answer clears the reason.
    boolean v = fRec.getText().equals(GPanel.NO);

    fRecWhy.setVisible(v);
    if (v && fRecWhy.isBlank())
      setCursor(fRecWhy);
    else if (!v) {
      fRecWhy.setText("");
    }

    if (!v) {
      // The VAT question shows only for answer YES on a row whose slot 9 is YES; the number shows
      // when also the VAT answer and slot 11 are YES, e.g. expense fields 113 and 116 both Y with
      // both answers YES shows all fields.
      v = fRec.getText().equals(GPanel.YES) &&
          grBuffer.getText(9).equals(GPanel.YES);
      fVatRec.setVisible(v);
      if (v && fVatRec.isBlank())
        setCursor(fVatRec);
      else if (!v) {
        fVatRec.setText("");
        fVatNum.setText("");
      }

      if (v && grBuffer.getText(10).equals(GPanel.YES)
          && vatnum_)
        fVatNum.setVisible(true);
      else {
        fVatNum.setVisible(false);
        fVatNum.setText("");
      }
    }
    else {
      fVatRec.setVisible(false);
      fVatRec.setText("");
      fVatNum.setVisible(false);
      fVatNum.setText("");
    }
  }

  public boolean onChange(int msg, Object o1, Object o2, Object o3) {
    boolean rc = true;
    switch (msg) {
      case 100:
        boolean doErr = true;
        // A Boolean in o1 turns error display off or on; otherwise errors are shown.
        if (o1 instanceof Boolean)
          doErr = ((Boolean)o1).booleanValue();
        String s = fRec.getText();
        if (!s.trim().equals("") && YESNO.indexOf(s) != -1) {
          // Some expense types, looked up by wrapper field 7, refuse a NO answer.
          if (s.equals(GPanel.NO)) { //the expense type may not allow a no
            GRow gr = (GRow) lst.getSelectedObject();
            if (TccBase.exp.getStop(gr.getText(7))) {
              if (doErr)
                error(fRec, G.gs("RMB"));
              return false;
            }
          }
          // Visible dependent fields must be filled; hidden ones are cleared so stale values are
          // not saved.
          if (fRecWhy.isVisible()) {
            if (fRecWhy.isBlank()) {
              if (doErr)
                error(fRecWhy, REQUIRED);
              return false;
            }
          }
          else
            fRecWhy.clear();

          if (fVatRec.isVisible()) {
            if (fVatRec.isBlank()) {
              if (doErr)
                error(fVatRec, REQUIRED);
              return false;
            }
          }
          else
            fVatRec.clear();

          if (fVatNum.isVisible()) {
            if (fVatNum.isBlank()) {
              if (doErr)
                error(fVatNum, REQUIRED);
              return false;
            }
          }
          else
            fVatNum.clear();
          GRow dr = (GRow) grBuffer.copy();
          String [] line = formatLine(dr);
          GRow drold = (GRow) lst.getSelectedObject();
          GRow drdata = drold.getRow(DATA);
          boolean isExp = drold.getNumber(TYPE) == EXP;

          // Each answer slot is written to the wrapper and to the source row, using expense
          // indexes for expenses: 1 to 17, 8 to 41, 10 to 114, 12 to 117; receipts use the same
          // index.
          int i = 1;
          String ans = dr.getText(i);
          drold.setText(i, ans);
          if (isExp)
            i = 17;
          drdata.setText(i, ans);

          i = 8;
          ans = dr.getText(i);
          drold.setText(i, ans);
          if (isExp)
            i = 41;
          drdata.setText(i, ans);

          i = 10;
          ans = dr.getText(i);
          drold.setText(i, ans);
          if (isExp)
            i = 114;
          drdata.setText(i, ans);

          i = 12;
          ans = dr.getText(i);
          drold.setText(i, ans);
          if (isExp)
            i = 117;
          drdata.setText(i, ans);

          // Split expenses get the answers pushed into their items and VAT recalculated.
          if (isExp)
            updateChildVat(dr, drdata);

          // The list line comes from the buffer copy; the expense panel reloads its buffer so it
          // sees the changed source rows.
          lst.replace(line,drold);
          ( (TccExpense) G.getObject("exc.tea.TccExpense")).reloadBuffer();
          setCursor(fRec);
        } else {
          if (doErr)
            error(fRec, MSGYESNO);
          return false;
        }
        break;
      case 101:
        // Closes only when the current row saves and every row has an answer.
        if (onChange(100) && checkList(true))
          close();
        break;
      case 200:
        GRow dr1 = (GRow)o3;
        grBuffer.load(dr1);
        // Update is enabled only when the data is not protected.
        fAdd.setEnabled(!G.isProtected());
        setCursor(fRec);
        reset();
        break;
      case 400:
        reset();
        break;

     case 1000:
        int count = loadList();
        // Reports through o3: sa[1] becomes "Y" when any receipt still lacks a valid answer, else
        // "N"; returns true only if rows were found.
        String [] sa = (String [])o3;
        if (needInput_) {
          sa[0] = "P"; sa[1] = "Y";
        }
        else {
          sa[0] = "P"; sa[1] = "N";
        }
        return count > 0 ? true : false;
     case 1800:
        sa = (String [])o1;
        sa[0] = G.gs("RE2");

    }
    return rc;
  }

  public boolean onClose(Object o1) {
    // A Boolean argument, or protected data, closes without any checks.
    if (o1 instanceof Boolean)
      return true;
    if (G.isProtected())
      return true;

    // Otherwise o1 is a boolean array whose first element says whether to show errors.
    boolean doErr = ((boolean [])o1)[0];
    if (!onChange(100, new Boolean(doErr), null, null))
      return false;
    //update vat for split expenses
    GRow drselected =  (GRow) lst.getSelectedObject();
    for (int j = 0; j < lst.count(); j++) {
      GRow drold = (GRow) lst.getObject(j);
      if (drselected != drold) {
        GRow drdata = drold.getRow(DATA);
        boolean isExp = drold.getNumber(TYPE) == EXP;
        if (isExp)
          updateChildVat(drold, drdata);
      }
    }

    if (!checkList(doErr))
      return false;

    // For creators, except when GUtil.getWho() returns 32 or 64, rules are re-run and a change in
    // exception count replaces the saved exceptions; a rise, with errors shown, opens the
    // exceptions panel instead of closing.
    if (GUtil.isCreator() && GUtil.getWho() != 32 && GUtil.getWho() != 64) {
      TccRule.runRules();
      GRow newExcs = TccRule.getResult();

      TccSub p = (TccSub) G.createObject("exc.tea.TccSub");
      TccExceptS ep = (TccExceptS) G.createObject("exc.tea.TccExceptS");
      GRow saveExcs = p.getSaveExcs();
      if (saveExcs.count() != newExcs.count()) {
        ep.setData(newExcs);
        p.resetExcs(newExcs);
        if(saveExcs.count() < newExcs.count()){
          if (doErr) {
            p.setNextActive(ep);
            return false;
          }
          else
            return true;
        }
        else
          return true;
      }
      else
        return true;
    } else {
      return true;
   }
  }


  /**Given a receipt row, format for presentation in lst.
   * @param dr receipt row
   * @return array of string representing columns added to lst
   */
    private String [] formatLine(GRow dr) {
      String [] sa = new String[4];
      // Amount is left blank when zero, otherwise formatted with the currency in field 5; the date
      // is shown month/day/year.
      sa[0] = GYesNo.translateOut(dr.getText(1));
      sa[1] = WCDate.getMDY(dr.getDate(3));
      double d = dr.getNumber(4);
      if (d != 0) {
        String s = dr.getText(5);
        sa[2] = G.formatC(d, s, false);
      }
      else
        sa[2] = "";
      sa[3] = dr.getText(6);
      return sa;
    }

    /**Sort a list maintained by this module.
     * @param v vector of GRows
     * @param index column in lst
     * @param fAsc sort ascending
     * @return true if did the sort
     */
    public boolean sortList(GVector v, int index, boolean fAsc) {
      // index must be 0 to 3, otherwise FLDS_ throws ArrayIndexOutOfBoundsException.
      int i = FLDS_[index];
      GUtil.sortList(v, fAsc, i);
      return true;
    }

  /**Update vat information in and between dr and drdata
   */
    private void updateChildVat(GRow dr, GRow drdata) {
     GRow groldi = drdata.getRow(46);
     int count1 = groldi.count();
     String sub = "";
     String mis = "";
     String vat = "";
     String num =  "";
     // With a null dr, items are not changed but VAT and totals are still recalculated.
     if (dr != null) {
       sub = dr.getText(1);
       mis = dr.getText(8);
       vat = dr.getText(10);
       num = dr.getText(12);
     }
     for (int j = 0; j < count1; j++) {
       GRow gi = groldi.getRow(j);
       if (dr != null) {
         gi.setText(17, sub);
         gi.setText(41, mis);
         gi.setText(114, vat);
         gi.setText(117, num);
       }
       // Each item's VAT is recalculated against its parent, then the parent's own VAT.
       TccBase.vat.doVat(2, gi,
                     drdata, false, "", false, 0, null, false, Double.MAX_VALUE);
     }
     //then recalculate the vat of the parent
     TccBase.vat.doVat(2, drdata, null, false, "", false, 0, null, false, Double.MAX_VALUE);

       //set the parent totals from the items
    if (count1 > 0) {
      // Item totals are summed; dd[4] always goes to field 119 and to field 85 unless field 118 is
      // "Y".
      double dd[] = new double[5];
      TccItemize.calcTotal(groldi, dd);
      if (!drdata.getText(118).equals("Y")) {
        drdata.setNumber(85, dd[4]);
      }
      drdata.setNumber(119, dd[4]);
    }
  }
}
