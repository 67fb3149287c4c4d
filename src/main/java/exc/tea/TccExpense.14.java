package exc.tea;

import exc.com.GRow;
import exc.com.GUtil;
import exc.fe.FePDA;
import exc.fe.FeProfile;
import exc.gx.G;
import exc.gx.GButton;
import exc.gx.GCombo;
import exc.gx.GComboMenu;
import exc.gx.GDate;
import exc.gx.GEntry;
import exc.gx.GExr;
import exc.gx.GNumCalc;
import exc.gx.GNumber;
import exc.gx.GPanel;
import exc.gx.GPicture;
import exc.gx.GText;
import exc.gx.GTextMsg;
import exc.gx.GXItem;
import exc.gx.GYesNo;

import java.awt.Color;

/**
 * Expense table entry.
 */
public class TccExpense extends GPanel {

  protected GRow drExp = null;
  protected GComboMenu fExp = null;
  private GPicture fCardPic = null;
  protected GDate fDate = null;
  protected GNumber fAmt = null;
  protected GText fUSAmt = null;
  protected GNumCalc fVat = null;
  protected GText fVatReset = null;
  protected GCombo fVatPct = null;
  protected GText fMultTax = null;
  protected GCombo fPay = null;
  protected GCombo fVen = null;
  protected TccCity fCity = null;
  private GNumber fSpouse = null;
  protected GYesNo fRec = null, fVatRec = null;
  protected GEntry fRecWhy = null, fVatNum = null;
  protected GCombo fReim = null;
  protected GCombo fAcct = null;
  protected GButton fAcctBut = null;
  protected GCombo fCat = null;
  protected GEntry fPurpose = null;
  protected GCombo fCtry = null;
  protected GNumber fRate = null;
  protected GButton fEnter = null, fAdd = null, fDelete = null, fNew = null;
  private TeaExpBase opexp = null; // extra items when expanded
  protected TccExp currExpense_ = null;
  // setup vars
  protected int type_ = 0;
  protected boolean[] ExpSelect = null;
  private boolean fYes_ = true;
  private boolean neg2card_; //  = false
  private String homecur_ = null;
  protected String homecurc_ = null;
  private boolean fRateLock_; // = false
  private boolean fAdvRateLock_ = false;
  private boolean canUpdate_; // = false
  protected boolean fAdvance_ = false;
  protected boolean list_ = false;
  private boolean us_; // = false
  private GButton fRev = null;
  private String ITZ = G.gs("ITZ");
  private String IT1 = G.gs("IT1");
  private boolean flagC_ = false;
  private double amtrec_ = 0.0;
  private double amtrecvat_ = 0.0;
  private boolean vatrec_ = false, vatnum_ = false;
  private GExr homeexr_ = null;
  private boolean popdel_ = true;
  private String popexc_ = null;

  /**
   * Set Enter key option.
   */
  protected void setEnterKey(boolean fNewRow) {
    // Types 1 and 3 leave the buttons as they are.
    switch (type_) {
      case 3:
      case 1:
        return;
    }
    if (fDelete != null) {
      fDelete.setEnabled(!fNewRow && !flagC_);
    }
    if (fEnter != null) {
      if (GUtil.isRead() || isProtected() &&
          (fNewRow || type_ == 3 && list_ || !TccBase.getAccounting("EXPENSE"))) {
        fEnter.setVisible(false);
      } else {
        if (isProtected()) {
          fEnter.setVisible(true);
        }
        fEnter.setText(fNewRow ? ENTER : UPDATE);
        if (type_ == 0 && !isProtected()) {
          fEnter.setEnabled(!getFreeze());
        }
      }
    }
    if (fNew != null) {
      // New is disabled on a new row, on card rows and when flagC_ is set.
      fNew.setEnabled(!fNewRow && !isCard(drExp) && !flagC_);
    }
  }

  /** Can the expense be deleted? */
  protected boolean canDelete(GRow drExp) {
    // A 'B' anywhere in column 90 always blocks deletion, whatever the code lists say.
    if (drExp.getText(90).indexOf('B') != -1) {
      return false;
    }
    // popdel_ is the default answer, and popexc_ lists the codes that invert it. For example, with
    // popdel_ true and this code found in popexc_, delete is refused.
    boolean b = popdel_;
    String code = getCode(drExp);
    if (code.length() > 0 && popexc_.indexOf(getCode(drExp)) != -1) {
      b = !b;
    }
    return b;
  }

  /**
   * Card-style protection applies only to types 0 and 3, and only when column 15 is filled and
   * lacks the PDA prefix. Rows that came from the PDA stay editable here.
   */
  private void protectData() {
    boolean c = (type_ == 0 || type_ == 3) &&
        !drExp.isBlank(15) && !drExp.getText(15).startsWith(FePDA.pdaPref_);
    boolean i = type_ == 2;
    protectData(c, i);
  }

  private void protectData(boolean c, boolean i) {
    TccCard t1 = (TccCard) G.getObject("exc.tea.TccCard");
    boolean pda = drExp.getText(15).startsWith(FePDA.pdaPref_);
    GRow gr = drExp.getRow(46);
    boolean hasItems = gr.count() > 0;
    boolean ad = false, oc = false;
    if (TccBase.gotAdvMon) {
      if (!hasItems) {
        ad = TccBase.adv.isAdv(drExp);
      } else {
        ad = TccBase.adv.isAdvPayCode(drExp);
      }
    }
    boolean b = hasItems;
    if (!b)
      b = GUtil.isRead() || !canUpdate_;
    fAcct.setProtect(b);
    fAcctBut.setProtect(false);
    // reset items based on parent and options
    fCardPic.setVisible(c || type_ == 1);
    setRev();
    // Account, card picture and review button are set before this return so they stay right under
    // global protection. The per-field locks below are skipped.
    if (G.isProtected()) {
      return;
    }
    boolean nc = c;
    // nc keeps the caller's original c. Type 1 rows not from the PDA are then treated as card rows
    // for amount, date and payment. Expense type, spouse, category and purpose still follow nc
    // only.
    c = type_ == 1 && !pda || c;
    // Location protection applies only when the currency in column 25 maps to at most one MCC.
    // With several candidates the user must still be able to choose.
    oc = c && TccExpBase.locProt_;
    if (!drExp.isBlank(15) && !pda) {
      oc &= (G.exr.getMCC(drExp.getText(25)).count() <= 1);
    }
    oc |= i;
    boolean ci = c || i;
    if (type_ != 1) {
      fExp.setProtect(nc);
    }
    if (TccBase.gotAdvMon) {
      fDate.setProtect(ci || ad);
      fAmt.setProtect(c || hasItems || ad);
      fUSAmt.setProtect(c || ad);
      fPay.setProtect(ci || (fPay.count() == 1 &&
          !TccBase.adv.isAdvClrCrd(drExp.getText(0))) || ad || pda);
      fReim.setProtect(hasItems || ad);
    }
    else {
      fDate.setProtect(ci);
      fAmt.setProtect(c || hasItems);
      fUSAmt.setProtect(c);
      fPay.setProtect(ci || fPay.count() == 1 || pda);
      fReim.setProtect(hasItems);
    }
    // A vendor is locked only if one was already entered. A blank value or a "* " placeholder
    // still lets the user add it, and advances are never locked.
    fVen.setProtect(ci && !isVenBlank(drExp) && !fAdvance_); // if app, only lock if had entry
    if (fCity.isVisible()) {
      boolean mcc = c && oc;
      mcc |= t1.isApplied(drExp);
      fCity.setProtect((mcc || i) && !isCityBlank(drExp) && !fAdvance_); // same; can add after
    }
    boolean vi = iReq();
    // Receipt fields lock only for protected rows that need no receipt: no visible or taxed VAT,
    // no itemization requirement and no advance.
    boolean vv = ci && currExpense_ != null && !currExpense_.poprec_ && !fVat.isVisible() && !fMultTax.isVisible() &&
        !TccBase.vat.isTaxed(drExp.getText(32), drExp.getText(0)) && !vi && !fAdvance_;
    fRec.setProtect(vv);
    fRecWhy.setProtect(vv);
    fVatRec.setProtect(vv);
    fVatNum.setProtect(vv);
    if (fCtry.isVisible()) {
      GExr ctryCur = (GExr) fCtry.getSelectedObject();
      String ctryCurCode = ctryCur == null ? "" : ctryCur.getCode(true);
      boolean mcc = c && (G.exr.getMCC(drExp.getText(25)).count() <= 1);
      mcc |= t1.isApplied(drExp);
      if (TccBase.gotAdvMon) {
        fCtry.setProtect((mcc || i || ad) && !fCtry.isBlank());
        fRate.setProtect((ci || ad || homecurc_.equals(ctryCurCode)
            || isEuro(drExp) || fRateLock_ || fAdvRateLock_) &&
            !fRate.isBlank());
      }
      else {
        fCtry.setProtect((mcc || i) && !fCtry.isBlank());
        fRate.setProtect((ci || homecurc_.equals(ctryCurCode) || isEuro(drExp) || fRateLock_) && !fRate.isBlank());
      }
    }
    fSpouse.setProtect(nc || hasItems);
    fCat.setProtect(nc || i);
    fPurpose.setProtect(nc || i);
    // let the expanded items apply their own protection
    if (opexp != null && send2Child()) {
      opexp.protectData(c, i);
    }
  }

  /**
   * A "* " prefix marks a value that is still needed, so it counts as blank for the required and
   * protection checks.
   */
  protected boolean isVenBlank(GRow exp) {
    String s = exp.getText(22);
    return s.length() == 0 || isVenNeeded(exp);
  }

  protected boolean isCityBlank(GRow exp) {
    String s = exp.getText(30);
    return s.length() == 0 || isCityNeeded(exp);
  }

  private boolean isCityNeeded(GRow exp) {
    return exp.getText(30).startsWith("* ");
  }

  private boolean isVenNeeded(GRow exp) {
    return exp.getText(22).startsWith("* ");
  }

  private void setRev() {
    GRow gre = drExp.getRow(44);
    fRev.setVisible(gre.count() > 0 && TccRule.anyApply(gre, GUtil.getWho()));
  }

  private boolean checkExpense() {
    return checkRequired(fExp, 0);
  }

  private boolean checkDate() {
    return checkRequired(fDate, 1);
  }

  private boolean checkPurpose() {
    if (isVis(fPurpose, 5)) {
      return checkRequired(fPurpose, 5);
    }
    return true;
  }

  private boolean checkCategory() {
    if (isVis(fCat, 4)) {
      return checkRequired(fCat, 4);
    }
    return true;
  }

  private boolean checkAmount() {
    boolean rc = true;
    if (!isVis(fAmt, 2)) {
      return true;
    }
    if (fAmt.getNumber() == 0) {
      if (isReq(2)) {
        rc = error(fAmt, REQUIRED);
      }
    } else if (fAmt.getNumber() < 0) {
      String code = getCode(drExp);
      TccExp te = TccBase.exp.get(code, ExpSelect);
      if (te != null) {
        // A negative amount is allowed only if the expense type permits negatives for its kind,
        // 'C' for card or 'E' otherwise. If neg2card_ is set, the payment is then switched to the
        // card.
        if (!te.getNegative(isCard(drExp) ? 'C' : 'E')) {
          rc = error(fAmt, GTextMsg.getText(10));
        } else if (neg2card_) {
          String s = getCardText(drExp.getText(20));
          fPay.setText(s);
          drExp.setText(21, "CARD");
          FeProfile.updateCardNo(drExp, 83, s);
        }
      }
    }
    return rc;
  }

  /** Set Itemize button text. */
  protected void setItemizeButton() {
    int ct = drExp.getRow(46).count();
    Color c = Color.black;
    String s;
    if (ct == 0) {
      s = ITZ;
    } else {
      // The count of itemized rows in column 46 replaces '&' in IT1, and the text turns blue. For
      // example, 3 items give IT1 with "3".
      s = GUtil.parseText(IT1, new String[]{
            f(ct)
          }, '&');
      c = Color.blue.darker();
    }
    fAdd.setText(s);
    fAdd.setForeground(c);
  }

  private boolean checkPayment() {
    return checkRequired(fPay, 6);
  }

  private boolean checkVendor() {
    boolean v = isVis(fVen, 7);

    boolean b = v && isVenBlank(drExp);
    b = b && isReq(7);
    if (b) {
      error(fVen, REQUIRED);
    }
    return !b;
  }

  private boolean checkRec() {
    boolean rc = true;
    String s = fRec.getText();
    boolean v = isVis(fRec, 3);
    if (v && s.length() == 0 && isReq(3)) {
      String[] se = {GUtil.YESNLS, GUtil.NONLS};
      error(fRec, G.gss("EYN", se));
      return false;
    } else if (v && s.equals(NO)) {
      if (!isCard(drExp) || fAdvance_ || currExpense_ != null && currExpense_.poprec_ || iReq()) {
        if (currExpense_.getStop()) {
          error(fRec, G.gs("RMB"));
          return false;
        }
        return checkRequired(fRecWhy, 14);
      }
    }
    if (isVis(fVatRec, 21) && fVatRec.getText().length() == 0) {
      String[] se = {GUtil.YESNLS, GUtil.NONLS};
      error(fVatRec, G.gss("EYN", se));
      return false;
    }
    if (isVis(fVatNum, 22) && fVatNum.getText().length() == 0) {
      error(fVatNum, REQUIRED);
      return false;
    }
    return true;
  }

  private boolean checkCity() {
    boolean rc = true;
    if (fCity.isVisible()) {
      rc = checkRequired(fCity, 8);
      if (rc && opexp != null && TccExpBase.hasLocEx() && findItem(fCity) >= 0) {
        String s = fCity.getText();
        int lt = opexp.getLocType();
        if (!fCity.isProtected()) {
          // US domestic locations must start with a valid two-letter state, optionally followed by
          // a comma. "NY" and "NY, Albany" pass, while "N" and "NYC" fail.
          if (lt == 0 && us_ && !isInter()) {
            // expects a two letter state, optionally followed by a comma
            if (s.length() < 2 || !TccExpBase.stateOk(s.substring(0, 2))
                || s.length() > 2 && s.charAt(2) != ',') {
              error(fCity, G.gs("EA38"));
              rc = false;
            }
          } else if (TccBase.vat.isTaxedCty(drExp.getText(32), drExp.getText(0))) {
            String[] locexs = TccExpBase.getLocExS(lt);
            // Both the bare text and the text with a trailing comma are tried, so "Paris" matches
            // a list entry "Paris,".
            if (GUtil.findIgnoreCase(locexs, s) == -1 && GUtil.findIgnoreCase(locexs, s + ",") == -1) {
              error(fCity, G.gs("LOCNOL"));
              rc = false;
            }
          }
        }
        // Reasons are refreshed even when the city is protected or failed validation.
        opexp.updateReas(drExp, s, lt);
      }
    }
    return rc;
  }

  private boolean checkSpouse() {
    if (fSpouse != null && fSpouse.isVisible()) {
      if (findItem(fSpouse) < 0) {
        return true; // i.e. flagged
      }
      boolean rc = true;
      double a = fAmt.getNumber();
      double s = fSpouse.getNumber();
      // Spouse amount must share the amount's sign. A zero amount accepts any non-negative spouse
      // value.
      if ((a > 0 && s < 0) || (a < 0 && s > 0)) {
        rc = error(fSpouse, G.gs((a > 0) ? "SP4" : "SP2"));
        return rc;
      }
      // Spouse share may not exceed the amount in magnitude. With amount 100 and spouse 120, or
      // amount -50 and spouse -60, SP3 is raised.
      if ( (a >= 0 && a < s) || (a < 0 && a > s)) {
        rc = error(fSpouse, G.gs("SP3"));
      }
      return rc;
    }
    return true;
  }

  private boolean checkVat() {
    if (!fVat.isVisible() || fVat.isProtected()) {
      return true;
    }
    if (findItem(fVat) < 0) {
      return true; // i.e. flagged
    }
    boolean rc = true;
    // Compared by absolute value so refunds work. Amount -100 with VAT -20 passes.
    if (Math.abs(fAmt.getNumber()) < Math.abs(fVat.getNumber())) {
      rc = error(fVat, G.gs("SP5"));
    }
    return rc;
  }

  private boolean checkRequired(GXItem it, int fld) {
    boolean rc = true;
    if ( (it.isBlank() && it.isVisible() && findItem(it) >= 0 && isReq(fld))) {
      rc = error(it, REQUIRED);
    }
    return rc;
  }

  // defaults to true when no attrs exist
  private boolean isReq(int fld) {
    if (currExpense_ != null) {
      TccExpAttr a = getAttr(currExpense_);
      if (a != null) {
        return a.isReq(fld);
      }
    }
    return true;
  }

  // separate version to check visibility also on screen (not just expAttr)
  public boolean isVis(GXItem it) {
    return isVis(it, -1);
  }

  private boolean isVis(GXItem it, int fld) {
    return isVis(it, fld, true);
  }

  /**
   * A field counts as visible only if the attributes allow it, it is shown on screen and it is in
   * the item list. It must also be editable when chkedit is set.
   */
  private boolean isVis(GXItem it, int fld, boolean chkedit) {
    boolean v = true;
    if (currExpense_ != null && fld != -1) {
      TccExpAttr a = getAttr(currExpense_);
      if (a != null) {
        v = a.isVis(fld);
      }
    }
    v = v && it.isVisible() && findItem(it) != -1;
    if (chkedit) {
      v = v && it.isEditable();
    }
    return v;
  }

  /**
   * Fills a blank advance expense amount with the remaining balance of the advance;
   * any entered amount is flagged as an error.
   *
   * @param dr full expense row
   * @return false if an amount was entered
   */
  protected boolean checkAdvAmt(GRow dr) {
    boolean rc = true;

    // The amount is filled from column 32 of the advance only when the chosen pay key matches
    // exactly one advance row. Otherwise it stays zero.
    if (dr.getNumber(4) == 0) {  // Amount must be zero as remaining advanced amount will be put here
      String payObj = (String) fPay.getSelectedObject();
      GRow advRows = null, advRow = null;
      double remain = 0.0;
      boolean gotRemain = remain > 0;
      if (payObj != null && !payObj.equals("")) {
        advRows = TccBase.adv.findAdvKey(payObj);
        if (advRows != null && advRows.count() == 1) {
          advRow = advRows.getRow(0);
          remain = advRow.getNumber(32);
          fAmt.setNumber(remain);
        }
      }
    } else {
      rc = error(fAmt, "Expense amount must equal the remaining balance of the advance");
    }

    return rc;
  }

  private boolean checkAcct() {
    boolean rc = true;
    if (!fAcct.isBlank()) {
      String s = fAcct.getText();
      if (fAcct.findExact(s) == -1) {
        rc = error(fAcct, G.gss("UA3", s));
      }
    }
    return rc;
  }

  protected void resetRate() {
    fRate.setNumber(1.0);
    fCtry.setText(homecur_);
    setLowHigh(1.0, 1.0, homeexr_);
  }

  private boolean checkExRate() {
    if (type_ == 2 || type_ == 1) {
      return true;
    }
    if (!fRate.isVisible() || fRate.isProtected()) {
      return true;
    }
    // A rate that is not in the item list is reset to the home currency at 1.0 instead of being
    // validated.
    if (-1 == findItem(fRate)) { // i.e. flagged
      resetRate();
      return true;
    }
    // Rows with column 15 filled keep their imported rate and skip range checks.
    if (drExp.getText(15).length() > 0) {
      return true;
    }
    double low = drExp.getNumber(28);
    double high = drExp.getNumber(29);
    double d = fRate.getNumber();
    if (d <= 0) {
      errorBox(G.gs("ERM")); // must be > 0
      return false;
    }
    // Columns 28 and 29 hold the accepted range. An out-of-range rate only asks for confirmation,
    // and never does when the rate is locked or GUtil.de is set. It is rejected only if fYes_ ends
    // up false.
    boolean fBad = ( (d < low || d > high) && !fRateLock_);
    if (fBad && !GUtil.de) {
      String[] se = {f(d), f(low), f(high)};
      yesNoBox(G.gs("ERO"), G.gss("IOO", se), 10140);
      if (!fYes_) {
        setCursor(fRate);
        return false;
      }
    }
    return true;
  }
// ------------------------------------------ TAX --------------------------------------------------------------------

  private void calcRec() {
    amtrec_ = 0.0;
    if (currExpense_ != null) {
      amtrec_ = currExpense_.getAmt('E', drExp.getDate(2));
    }
    // Without VAT receipt info the VAT receipt threshold equals the plain receipt threshold, and
    // both flags stay false.
    amtrecvat_ = amtrec_;
    vatrec_ = vatnum_ = false;
    GRow r = getVATRecInfo(drExp, getParent(), amtrec_);
    if (r != null) {
      amtrecvat_ = r.getNumber(0);
      vatrec_ = r.getText(1).equals("Y");
      vatnum_ = r.getText(2).equals("Y");
    }
  }

  private void setTaxView(boolean doVat) {
    boolean b = (TccBase.vat.needVat() > 0);
    if (b) {
      if (doVat) {
        doVat(0, drExp, getParent(), isCard(drExp), opexp);
      }
      GRow tView = TccBase.vat.getTaxView();
      b = tView.count() > 0;
      // With no tax view the VAT data in columns 118 to 120 is reset, so stale tax does not
      // persist.
      if (!b) {
        fVat.clear();
        drExp.setText(118, "N"); // column holding vat rec status
        drExp.clear(119);
        drExp.clear(120);
        fVat.setVisible(false);
        fVatReset.setVisible(false);
        fVatPct.setVisible(false);
        fMultTax.setVisible(false);
      } else if (tView.count() > 1) {
        fVat.setVisible(false);
        fVatReset.setVisible(false);
        fVatPct.setVisible(false);
        fMultTax.setVisible(true);
      } else if (drExp.getRow(46).count() > 0) {
        fVat.setVisible(true);
        fVatReset.setVisible(false);
        fVatPct.setVisible(false);
        fVat.setProtect(true); // itemized rows keep the tax locked
        fMultTax.setVisible(false);
      } else {
        fVat.setVisible(true);
        GRow gr = tView.getRow(0);
        String s = gr.getText(TeaVatMon.TV_LABEL);
        fVat.setLabelc(s);
        fVatPct.setLabelc(s + " " + G.gs("VPR"));
        String upd = gr.getText(TeaVatMon.TV_UPD);
        double pct = gr.getNumber(TeaVatMon.TV_PCT);
        // The update flag's first character governs editing: 'Y' makes it editable. 'L' offers a
        // percent list taken from the text after the first two characters, split on '`'. For
        // example, "L:5`10" gives 5 and 10.
        fVat.setProtect(!upd.startsWith("Y"));
        fMultTax.setVisible(false);
        String[] sa = (upd.length() > 2) ? GUtil.getTokens(upd.substring(2), '`') : new String[0];
        if (upd.startsWith("L") && sa.length > 0) {
          fVatReset.setVisible(false);
          fVatPct.setVisible(true);
          fVatPct.removeAll();
          // A negative percent adds a blank first choice so that no rate is preselected.
          if (pct < 0) {
            fVatPct.add(" ");
          }
          for (int i = 0; i < sa.length; i++) {
            if (sa[i].trim().length() > 0) {
              fVatPct.add(sa[i]);
            }
          }
          // The reset choice is offered only when column 118 already shows a VAT receipt.
          if (pct >= 0 && drExp.getText(118).equals("Y")) {
            fVatPct.add(G.gs("VRT"));
          }
        } else {
          fVatPct.setVisible(false);
          fVatReset.setVisible(drExp.getText(118).equals("Y"));
        }
      }
    }
  }

}
