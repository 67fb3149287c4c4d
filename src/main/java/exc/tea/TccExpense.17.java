package exc.tea;

import exc.com.GRow;
import exc.com.GUtil;
import exc.com.GVector;
import exc.gx.G;
import exc.gx.GCombo;
import exc.gx.GComboMenu;
import exc.gx.GExr;
import exc.gx.GMenu;
import exc.gx.GMenuItem;
import exc.gx.GNumCalc;
import exc.gx.GNumber;
import exc.gx.GPanel;
import exc.gx.GPicture;
import exc.gx.GPopMenu;
import exc.gx.GSpreadInt;
import exc.gx.GText;
import exc.gx.GXItem;

import java.awt.Color;

public class TccExpense extends GPanel {

  protected GVector  commonFieldsTL_ = null;
  protected GVector  commonFieldsTR_ = null;
  protected GVector  commonFieldsBL_ = null;
  protected GVector  commonFieldsBR_ = null;
  protected GRow     drExp           = null;

  private boolean    fAddTrans_    = true;

  protected GComboMenu fExp       = null;
  protected GNumber    fAmt       = null;
  protected GNumCalc   fVat       = null;
  protected GText      fVatReset  = null;
  protected GCombo     fVatPct    = null;

  protected GCombo   fPay       = null;
  protected GCombo   fVen       = null;
  protected TccCity  fCity      = null;
  protected GCombo   fReim      = null;
  protected GCombo   fCtry      = null;
  protected GNumber  fRate      = null;

  private GPicture       fPic   = null;
  private GSpreadInt     spread = null;
  private TeaExpBase     opexp  = null;
  protected TccExp       currExpense_ = null;

  protected int      type_     = 0;
  protected boolean[]  ExpSelect = null;

  private GVector  stacked_ = new GVector();
  private GVector  bottom_  = new GVector();
  private static GVector childs_  = new GVector();
  private GRow   pay_;
  private String rename_ = null;

  protected String homecurc_ = null;

  private GRow   itemexp_        = null;
  private GRow   theExp_         = null;
  private boolean fRateLock_;
  private boolean fAdvRateLock_  = false;

  private GRow grExc_  = null;
  private boolean flagC_ = false;

  private GText  fStatus = null;
  private String icats_  = null;

  private static Color[] statc_ = null;

  private GExr   homeexr_ = null;

  private boolean updateChildTax(GRow dr, double amt) {

    boolean ch = true;
    // Advance and ADC rows never push values to their itemized children, and a row with no
    // children has nothing to push either.
    if (TccBase.isAdvance(dr.getText(0)) || dr.getText(0).equals("ADC"))         ch = false;
    GRow  itzd = dr.getRow(46);
    String city = dr.getText(30);

    int count = itzd.count();
    GRow  altr = null;

    if (count == 0) ch = false;

    if (ch) {
      String src  = dr.getText(17);
      String srrc = dr.getText(16);
      String dest = dr.getText(113);
      String dstc = dr.getText(114);
      for (int j = 0; j < count; j++) {
        GRow iDr = itzd.getRow(j);
        if (isVis(fCity))
          iDr.setText(30, city);
        iDr.setText(17,  src);
        iDr.setText(16, srrc);
        iDr.setText(113, dest);
        iDr.setText(114, dstc);
        iDr.setText(32, dr.getText(32));
        iDr.setText(25, dr.getText(25));

        iDr.setNumber(27, dr.getNumber(27));
        iDr.setText(13, dr.getText(13));
        // Each child's VAT is recomputed after its fields are copied, so the parent's own VAT
        // below runs on refreshed children.
        doVat(1, iDr, dr, isCard(dr), opexp);
      }
    }
    doVat(1, dr, getParent(), isCard(dr), opexp, amt);
    if (ch) {
      double[] tt = new double[5];
      TccItemize.calcTotal(itzd, tt);
      // A Y in field 118 keeps the entered VAT on the parent; otherwise the children's total
      // (tt[4]) overwrites it. Field 119 always keeps the children's total.
      if (!dr.getText(118).equals("Y"))  {
        fVat.setNumber(tt[4]);
        dr.setNumber(85, tt[4]);
      }
      dr.setNumber(119, tt[4]);
      // While itemized children exist their total drives VAT, so the manual VAT controls are
      // hidden and the field is protected.
      if (fVat.isVisible()) {
        fVatReset.setVisible(false);
        fVatPct.setVisible(false);
        fVat.setProtect(true);
      }
    }
    setTaxView(false);

    return ch;
  }
  private void updateChildPay(GRow dr) {
     GRow  itzd = dr.getRow(46);
     int count = itzd.count();
     if (count == 0) return;
     // A party text without ':' has not been resolved yet; updatePayInfo is run on the parent
     // before its values are copied.
     if (dr.getText(20).indexOf(':') == -1) updatePayInfo(dr);
     String party = dr.getText(20);
     String tag   = dr.getText(83);
     String payc  = getPayCode(dr);
     boolean pAss = false;
     for (int j = 0; j < count; j++) {
       GRow iDr = itzd.getRow(j);
       updatePayInfo(iDr);
       if (!pAss && !iDr.getText(115).equals("")) pAss = true;
     }
     // If any child carries its own entry in field 115, none of the children get the parent's
     // payment party, code or tag.
     if (pAss) return;
     for (int j = 0; j < count; j++) {
       GRow iDr = itzd.getRow(j);
       iDr.setText(20, party);
       iDr.setText(21,    payc);
       iDr.setText(83, tag);
     }
  }

  protected void freeRes() {
    // childs_ is static and shared by all instances, so freeing one panel empties it for all.
    childs_.setSize(0);
    super.freeRes();
  }


  private boolean checkSet() {

     int count = drExp.getRow(44).count();

     GRow nExp = theExp_;
     boolean add  = fAddTrans_;
     GRow cDr = add ? null : spread.getCurrent();

     // Snapshot of theExp_ in reverse order, so the rule check sees a list that already contains
     // the edited or added row without mutating theExp_.
     GRow vec = new GRow(140);
     GRow org = theExp_;
     for (int k = org.count() - 1; k >= 0; k--) {
       vec.addRow(org.getRow(k));
     }
     int count2 = vec.count();

     // For type 2 the row being edited is a child of itemexp_; the parent is copied, the child
     // placed into the copy, and the copy stands in for the parent's current row (or is appended
     // when the parent is new).
     if (type_ != 2) {
       if (!add) {
         for (int k = count2-1; k >= 0; k--) {
           GRow vcDr = vec.getRow(k);
           if (vcDr == cDr) {
             vec.setRow(k, drExp); // replace
             break;
           }
         }
       } else {
         vec.addRow(drExp);
       }
     } else {
       GRow itemExp = (GRow)itemexp_.copy();
       TccExpense p = (TccExpense)this.getGPanel().getGPanel();
       GRow nDr = null;
       if (!p.isNew()) nDr = p.getSpread().getCurrent();
       if (add) {
         itemExp.getRow(46).addRow(drExp);
         if (!p.isNew()) {
           for (int k = count2-1; k >= 0; k--) {
             GRow vcDr = vec.getRow(k);
             if (vcDr == nDr) {
               vec.setRow(k, itemExp); // replace
               break;
             }
           }
         } else {
           vec.addRow(itemExp);
         }
       } else {
         // Relies on cDr being a child of itemexp_; find must return a valid index for setRow.
         int dx = itemexp_.getRow(46).find(cDr);
         itemExp.getRow(46).setRow(dx, drExp);
         if (!p.isNew()) {
           for (int k = count2-1; k >= 0; k--) {
             GRow vcDr = vec.getRow(k);
             if (vcDr == nDr) {
               vec.setRow(k, itemExp); // replace
               break;
             }
           }
         } else {
           vec.addRow(itemExp);
         }
       }
     }

     TccRule.checkExp(grExc_, vec, drExp, cDr, type_ == 2 ? itemexp_ : null);
     setRev();
     // Success means TccRule.checkExp appended at least one entry to drExp's row 44; the count is
     // taken before the check for that comparison.
     return drExp.getRow(44).count() > count;
  }
  public GVector getStack() { return stacked_; }
  private boolean iReq() {
    return currExpense_ != null && currExpense_.irec_ && isInter();
  }
  private boolean isInter() {
    boolean curCheck = !drExp.getText(25).equals(homecurc_);
    String countr    = drExp.getText(32);
    boolean ctyCheck = countr.length() > 0 && !countr.equals(G.vars.getText("CTYID"));
    return curCheck || ctyCheck;
  }
  protected void substitute(GXItem oldI, GXItem newI, int ox, int cy) {
    add(oldI.getOrigX(), oldI.getOrigY(), ox, cy, newI);
    if (bottom_.indexOf(oldI) != -1) {
      addBottom(newI);
    }
    int idx = -1;
    GVector[] tmp = { commonFieldsTL_, commonFieldsBL_, commonFieldsTR_, commonFieldsBR_ };
    int j;
    // The new item takes the old item's slot in whichever of the four field groups holds it; the
    // loop stops at the first group that contains it.
    for (j = 0; j < 4; j++) {
      if ((idx = tmp[j].indexOf(oldI)) != -1) break;
    }
    if (idx != -1) {
      tmp[j].setElementAt(newI, idx);
    }
    removeAll(false);
    delete(oldI);
  }

  protected void setAdvReim(TccExp expb, GRow dr) {
    if (expb == null) return;
    G.gs("REI");
    String[] ax = expb.relist_;
    String reim = fReim.getText();
    String mPay = (String)fPay.getSelectedObject();
    String code = getCode(dr);
    GRow pRow = pay_.findRow(1, fPay.getText());
    String payc = "";
    if (pRow != null) payc = pRow.getText(0);
    // A chosen payment or a CPAID code takes reimbursement choices from list RE3; otherwise the
    // expense's own list applies, falling back to its first entry when the current text is not in
    // it.
    if ((mPay != null && !mPay.equals("")) || payc.equals("CPAID")) {
      if (payc.equals("CPAID")) setReim("RE3");
    } else {
      fReim.setChoices(ax);
      if (GUtil.find(ax, reim) == -1) {
        fReim.setText(ax[0]);
      } else fReim.setText(reim);
    }
  }

  protected void setReim(String rel) {
    GRow  rei = G.getList(rel);
    int   c   = rei.count();
    String[] ax = new String[c];
    for (int i = 0; i < c; i++) ax[i] = rei.getRow(i).getText(0);
    fReim.setChoices(ax);
    // ax[0] assumes the list has at least one row.
    if (GUtil.find(ax, fReim.getText()) == -1) {
      fReim.setText(ax[0]);
    }
    rename_ = rel;
  }

  private boolean isComplete() {
    boolean good = true;
    if (drExp.isBlank(46)) good = false;
    else if (TccBase.isAdvance(drExp.getText(0)) && drExp.getText(66).equals("")) good = false;
    else if (type_ == 1 && hasFlag(drExp, 'C')) {
      GRow itzd = drExp.getRow(46);
      for (int i = itzd.count()-1; i >= 0; i--) {
        GRow iDr = itzd.getRow(i);
        if (iDr.isBlank(0)) return false;
      }
    }
    return good;
  }

  protected static boolean hasFlag(GRow dr, char flag) {
    return dr.getText(90).indexOf(flag) != -1;
  }

  protected void setFlagC(boolean flag) { flagC_ = flag; }
  protected boolean getFlagC() { return flagC_; }

  private void setRate() {
    GExr  ex = (GExr)fCtry.getSelectedObject();
    String curC = (ex != null) ? ex.getCode(true) : "";
    String payK = (String)fPay.getSelectedObject();
    GRow advM = null;
    GRow frR = null;
    if (payK != null && !payK.equals("")) {
      if (TccBase.gotAdvMon) advM  = TccBase.adv.findAdvKey(payK);
      // The rate comes from an advance only when exactly one advance matches the payment key and
      // it is in the chosen currency; that rate is then locked.
      if (advM != null && advM.count() == 1) {
        frR = advM.getRow(0);
        if (frR.getText(10).equals(curC)) {
          fRate.setNumber(frR.getNumber(6));
          fAdvRateLock_ = true;
        } else fAdvRateLock_ = false;
      }
    } else fAdvRateLock_ = false;
    if (!fRate.isVisible()) return;
    // The rate cannot be edited for the home currency, card rows, or when locked by either flag.
    fRate.setProtect(homecurc_.equals(curC) || isCard(drExp) || fRateLock_ || fAdvRateLock_);
  }
  protected void setStatus(String tip)        { setStatus(tip, getExp()); }
  protected void setStatus(TccExp expb)       { setStatus(null, expb); }
  private void setStatus(String tip, TccExp expb) {
    Color fg   = statc_[0];
    Color bg   = statc_[1];
    if (expb != null) {
      if (expb.tipfc_ != null) fg = expb.tipfc_;
      if (expb.tipbc_ != null) bg = expb.tipbc_;
    }
    fStatus.setForeground(fg);
    fStatus.setBackground(bg);

    if (tip == null) {
      if (expb != null && expb.tip_.length() > 0) tip = expb.tip_;
      else tip = "";
    }

    getTipster().removeTipItem(fStatus);
    fStatus.setText(tip);

    // The alert beeps once; tipa_ is cleared so later status refreshes stay silent.
    if (expb != null && expb.tipa_) {
      GUtil.beep();
      expb.tipa_ = false;
    }
  }
  private void setPicture(TccExp expb) {
    String picture = "ques2.gif";
    if (expb != null) {
      picture = expb.image_;
    }
    if (fPic != null) fPic.setPicture(picture);

    if (fStatus != null) {
      setStatus(expb);
      if (expb != null) expb.tipa_ = false;
    }
  }

  protected boolean onCheck() {
    boolean ok = true;
    if (opexp != null) ok = opexp.onCheck(drExp);
    return ok;
  }

  private Object[] checkExpCat(Object obj) {
    // A '+' key first asks for a top-level category from icats_, and the picked expense replaces
    // obj before the icat_ check below.
    if (getKey() == '+') {
      Object[] aview = popCat(icats_, "");
      if (aview[0] == null) return null;
      obj = aview[1];
    }
    if (obj == null) return null;
    TccExp expb = (TccExp)obj;
    if (!expb.icat_) return null;
    return popCat(G.vars.getText("CAT"+expb.code_), expb.text_);
  }
  private Object[] popCat(String cats, String start) {
    TccExpCat catp = new TccExpCat();
    String[] clist = GUtil.getTokens(cats, '/');
    catp.setData(cats);
    char[] sa = start.toCharArray();
    // Indexes into the trimmed range of start; if start is empty or all non-alphanumeric, se ends
    // below sb and the substring at the pop call is empty.
    int sb    = 0;
    int se    = sa.length - 1;
    // trim leading and trailing non-alphanumeric characters
    for (; sb < sa.length && !Character.isLetterOrDigit(sa[sb]); sb++) { }
    for (; se >= 0 && !Character.isLetterOrDigit(sa[se]); se--) { }
    int pX = 267;
    // Popup height grows 14 per category plus 50 of chrome, then is clamped to 120..500; e.g. 10
    // categories give 190, 40 categories give 500.
    int pY = clist.length * 14 + 50;
    int cy = Math.min(500, Math.max(120, pY));
    catp.setSize(pX, cy);
    pop(catp, start.substring(sb, se+1), -1);
    Object[] result = new Object[2];
    // Only an OK close yields a chosen category; any other close leaves result[0] null, which
    // checkExpCat treats as a cancel.
    if (getClose().equals(GPanel.OK)) {
      TccExp catb = catp.getData();
      result[0] = catb.text_;
      result[1] = catb;
    } else result[0] = null;
    return result;
  }

  protected void calcVat() {
    doVat(1, drExp, getParent(), isCard(drExp), opexp, fAmt.getNumber());
  }

  public void layoutItem(int ox, int oy, int cx, int cy) {
    super.layoutItem(ox, oy, cx, cy);
    try {
      int height = getGraphicsSpace().getFontMetrics().getAscent();
      int p = fExp.y;
      GXItem e = this;
      GXItem up;
      // Sums y offsets up the panel chain to get the combo's absolute position, which decides
      // whether the dropdown opens above or below.
      while ((up = e.getGPanel()) != null) {
        p += e.y;
        e = up;
      }
      int bp = p;
      int height1 = this.cy - fExp.bottom();
      boolean above = bp > height1;
      fExp.setPopUp( above && (type_ != 1 && type_ != 2));
      if (above) bp = p;
      else bp = height1;
      int rows = bp / height;

      fExp.setRows(rows);
    } catch (Exception ex) {}
  }

  TccExpAttr getAttr(TccExp expb) {
    TccExpAttr attr = expb.getAttr(isCard(drExp));
    if (attr != null) {
      attr.setObject((TeaExpBase)getExpenseObject(expb.index));
    }
    return attr;
  }

  protected boolean isType(int type) { return type_ == type; }
  protected String  getCode()        { return getCode(drExp); }

  protected static String  getCode(GRow cur) { return cur.getText(0); }

  private void populateCtry() { populateCtry(null);  }
  private void populateCtry(GRow dr) {
    if (fCtry == null) return;
    fCtry.removeAll();
    String ctry = dr != null ? dr.getText(25) : "";
    GRow   mcc  = dr != null ? G.exr.getMCC(ctry) : null;
    // With several MCC entries for the row's currency on type 1, the list holds only matching
    // countries; otherwise every exchange-rate entry is listed.
    boolean selOnly = dr != null && mcc != null && type_ == 1
     && mcc.count() > 1;
    GVector  vec  = G.exr.getContents();
    for (int k = 0, count = vec.size(); k < count; k++) {
      GExr ex = (GExr)vec.elementAt(k);
      if (!selOnly || ex.getCode(true).equals(ctry)) fCtry.add(ex.getText(), ex);
    }
  }

  private void refreshItemize(GRow dr) {
    GRow itzd = dr.getRow(46);
    int count = itzd.count();
    if (TccBase.gotAdvMon) {
      // For advance-money payment codes the itemized children are not refreshed at all while
      // advance money is enabled.
      if ("/CADV/MADV/PADV/".indexOf("/"+dr.getText(21)+"/") != -1) count = 0;
    }
    // Advance and ADC rows start copying at field 18, others at 16; fields 18, 19 and 24 are never
    // copied, and 22, 23 and 30 are skipped in the cases below.
    int limit = TccBase.isAdvance(getCode(dr)) || getCode(dr).equals("ADC") ? 18 : 16;
    for (int i = 0; i < count; i++) {
      GRow iDr = itzd.getRow(i);
      for (int f = limit; f <= 34; f++) {
        switch (f) {
          case 18:
          case 19:
          case 24: continue;
          case 22:
          case 23:
                            if (TccBase.isAdvance(getCode(dr))
                            || !isVis(fVen)) continue;
                            break;
          case 30:          if (TccBase.isAdvance(getCode(dr))) continue;
                            break;
        }
        try {
          // A field that fails to load is skipped so the rest of the row still gets copied.
          iDr.field(f).load(dr.field(f));
        } catch (Exception ex) { }
      }
      // Advance rows also copy the destination and related fields 113, 114, 116 and 117 that the
      // loop above does not reach.
      if (TccBase.isAdvance(getCode(dr))) {
        iDr.field(113).load(dr.field(113));
        iDr.field(114).load(dr.field(114));
        iDr.field(116).load(dr.field(116));
        iDr.field(117).load(dr.field(117));
      }
    }
    updateChildTax(dr);
  }

  protected void  loadExpenses(boolean child) { loadExpenses(child, true); }
  protected void  loadExpenses(boolean child, boolean trigger) {
    loadExpensesEx(fExp.getMenu(), child);
    // A single available expense type is selected right away by posting message 10000.
    if (fExp.count() == 1 && trigger) {
      TccExp expb = (TccExp)fExp.getObject(0);
      postMessage(10000, expb.code_, null, expb);
    }
  }
  protected int   loadExpensesEx(GPopMenu emenu, boolean child) {
    int addn = 0;
    emenu.removeAll();
    int count = TccBase.exp.count();

    StringBuffer smenu = new StringBuffer();
    // Type 0 omits expenses marked pop_.
    boolean filtr = type_ == 0;

    for (int i = 0; i < count; i++) {
      if (ExpSelect[i]) {
        TccExp pBass = (TccExp)TccBase.exp.get(i);
        if (pBass == null) continue;
        if (!child && pBass.child_) continue;
        if ( filtr && pBass.pop_)   continue;
        if (!TccBase.gotAdvMon && pBass.code_.equals("ADVMOD")) continue;
        if (!TccBase.gotAdvMon && pBass.code_.equals("ADVCLR")) continue;
        if ( !TccBase.gotAdvXfr && pBass.code_.equals("ADVXFR")) continue;

        // ADVMOD is offered only on type 1 screens even when advance money is enabled.
        if ( TccBase.gotAdvMon && pBass.code_.equals("ADVMOD") && type_ != 1) continue;

        String exText = pBass.text_;
        GMenu  subMenu = null;
        if (pBass.icat_) {
          subMenu = new GMenu(exText);
          String cats = G.vars.getText("CAT"+pBass.code_);
          if (cats.length() > 0) {
            for (int j = 0; j < count; j++) {
              TccExp obj = (TccExp)TccBase.exp.get(j);
              if (obj != null && (cats.indexOf("/"+obj.code_+"/") != -1)) {
                if (!TccBase.gotAdvMon && obj.code_.equals("ADVMOD")) continue;
                if (!TccBase.gotAdvMon && obj.code_.equals("ADVCLR")) continue;
                if (!TccBase.gotAdvXfr && obj.code_.equals("ADVXFR")) continue;
                if ( TccBase.gotAdvMon && obj.code_.equals("ADVMOD") && type_ != 1) continue;
                subMenu.add(new GMenuItem(obj.text_, obj));
                addn++;
              }
            }
          }
          // A category expense with no usable subcategories shows as a plain item instead of an
          // empty submenu.
          if (subMenu.getItemCount() == 0) subMenu = null;
        }
        if (subMenu == null) {
          emenu.add(new GMenuItem(exText, pBass));
          addn++;
        } else {
          emenu.add(subMenu);
        }
      }
    }
    return addn;
  }

  private void reset2Home() {
    resetRate();
    setCurrency(homeexr_, drExp);
    setUSAmount();
    setReceipt();
  }
}
