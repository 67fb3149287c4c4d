package exc.tea;

import exc.com.GRow;
import exc.com.GUtil;
import exc.com.GVector;
import exc.gx.G;
import exc.gx.GButton;
import exc.gx.GCombo;
import exc.gx.GComboMenu;
import exc.gx.GEntry;
import exc.gx.GExr;
import exc.gx.GNumCalc;
import exc.gx.GNumber;
import exc.gx.GPanel;
import exc.gx.GPicture;
import exc.gx.GSpreadInt;
import exc.gx.GText;
import exc.gx.GYesNo;

/**
 * Panel for entering and editing a single expense row (drExp). Which fields are shown depends on
 * type_ and on the selected expense definition. Instances registered in the static childs_ list
 * share the spouse setting.
 */
public class TccExpense extends GPanel {
    private GVector commonFields_ = null;
    protected GRow drExp = null;
    private boolean fRunSetCellData_ = true;
    private boolean fAddTrans_ = true;
    protected GComboMenu fExp = null;
    private GPicture fCardPic = null;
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
    private GText fUSSpouse = null;
    protected GYesNo fRec = null;
    protected GEntry fRecWhy = null;
    protected GYesNo fVatRec = null;
    protected GEntry fVatNum = null;
    protected GCombo fReim = null;
    protected GCombo fAcct = null;
    protected GButton fAcctBut = null;
    protected GCombo fCat = null;
    protected GEntry fPurpose = null;
    protected GCombo fCtry = null;
    protected GNumber fRate = null;
    protected GText fRateText = null;
    protected GButton fEnter = null;
    protected GButton fAdd = null;
    private GSpreadInt spread = null;
    protected TccExp currExpense_ = null;
    private TccExp lastExp_ = null;
    protected int type_ = 0;
    protected boolean[] ExpSelect = null;
    private double stackDate_ = -1.0;
    private GRow stackExp_ = null;
    private GVector stacked_ = new GVector();
    private String lastExpense_ = null;
    private static GVector childs_ = new GVector();
    private static boolean fSpouseItem_ = false;
    private static boolean spouseOn_ = false;
    private GRow pay_;
    private boolean chkAmt_ = true;
    private boolean chkRate_ = true;
    private boolean chkNeg_ = true;
    private GRow theExp_ = null;
    private boolean fRateLock_;
    private String[][] FLD_ATT = null;
    private boolean[] FLDVIS = new boolean[26];
    private GRow grExc_ = null;
    private GButton fRev = null;
    private boolean flagC_ = false;
    private String saveC = "";

    /**
     * Applies the expense to an advance only when advances exist and a pay object is known. The
     * result is reported as a failure only for itemized rows, so a negative return for a
     * non-itemized row still yields true.
     */
    protected boolean applyExpToAdvance(GRow drExp, boolean isItemz, boolean applyAdv) {
        boolean rc = true;
        String payObj = "";

        // ADVCRD rows carry their pay object in column 74. Every other row takes it from the
        // payment combo.
        if (drExp.getText(0).equals("ADVCRD")) {
            payObj = drExp.getText(74);
        } else {
            payObj = (String) fPay.getSelectedObject();
        }

        if (TccBase.adv.gotAdv()) {

            if (payObj != null && !payObj.equals("")) {
                if (TccBase.adv.applyExpAdv(payObj, drExp, applyAdv, isItemz) < 0 && isItemz) {
                    error(fAmt, G.gs("ADV076"));
                    rc = false;
                }
            }
        }
        return rc;
    }

    /**
     * Maps a payment text to the text of a CARD payment row. It tries the given text first, then
     * the current expense's pay list, then the first row coded CARD. Any exception, including no
     * CARD row at all, returns s unchanged.
     */
    private String getCardText(String s) {
        try {
            GRow gr = pay_.findRow(1, s);
            if (gr == null || !gr.getText(0).equals("CARD")) {
                TccExp ex = currExpense_;
                if (ex != null) {
                    String[] sa = ex.paylist_;
                    int k;
                    for (k = 0; k < sa.length; k++) {
                        gr = pay_.findRow(1, sa[k]);
                        if (gr != null && gr.getText(0).equals("CARD")) {
                            break;
                        }
                    }
                    // Reaching the end of the loop means no pay-list entry was a card, so the last
                    // non-card lookup must not be used.
                    if (k == sa.length) {
                        gr = null;
                    }
                }
                if (gr == null) {
                    gr = pay_.findRow(0, "CARD");
                }
            }
            s = gr.getText(1);
        } catch (Exception e) {
        }
        return s;
    }

    /**
     * Shows the rule-exception dialog for the rows in gre. Without force, it appears only if some
     * row fails its rule. Returns false only when the user cancels the dialog. Returns true when
     * gre is empty.
     */
    private boolean popRev(GRow gre, boolean force, boolean alarm) {
        int count = gre.count();
        if (count > 0) {
            if (!force) {
                for (int i = count - 1; i >= 0; i--) {
                    GRow gr = gre.getRow(i);
                    TccRule tr = TccRule.getRule(gr);
                    if (!TccRule.isOk(tr, gr)) {
                        force = true;
                    }
                }
            }
            if (force) {
                setCursor(fRev);
                TccExcBase tx = (TccExcBase) G.createObject("exc.tea.TccExcBase");
                // The dialog is taller when more than one exception row is shown.
                tx.setSize(765, gre.count() > 1 ? 310 : 155);
                for (int i = count - 1; i >= 0; i--) {
                    // Each exception row gets a link back to the expense row being edited before
                    // the dialog receives the data.
                    gre.getRow(i).setObject(7, drExp);
                }
                tx.setData(gre);
                String s = "RV0";
                // The dialog title key depends on the rule flags. When both flags are off, RV2
                // wins because it is checked last.
                if (!TccRule.hasQ) {
                    s = "RV1";
                }
                if (!TccRule.hasE) {
                    s = "RV2";
                }
                if (alarm) {
                    beep();
                }
                pop(tx, G.gs(s));
                if (getClose().equals(GPanel.CANCEL)) {
                    return false;
                }
            }
        }
        return true;
    }

    private boolean checkRules() {
        // A new transaction, or a true checkSet(), forces the dialog even when every rule passes.
        return popRev(grExc_, checkSet() || fAddTrans_, true);
    }

    public boolean setFocus(boolean v) {
        // Re-arms setCellData, which otherwise skips one call after being disarmed.
        fRunSetCellData_ = true;
        return super.setFocus(v);
    }

    public void setDate(double d) {
        if (isStarted()) {
            setDateData(d);
        } else {
            // Before the panel has started, the date is held in stackDate_ rather than applied.
            stackDate_ = d;
        }
    }

    protected void setAccounting(boolean v) {
        if (fAcct == null) {
            return;
        }
        fAcct.setVisible(v);
        fAcctBut.setVisible(v);
        // FLDVIS slots 9 and 16 track the account field and its button.
        FLDVIS[9] = v;
        FLDVIS[16] = v;
        if (type_ != 3) {
            if (isProtected()) {
                fEnter.setVisible(v && GUtil.isWrite());
            }
        }
        if (v) {
            TeaAccount.cbLoadAcct(fAcct);
        } else {
            // Hiding accounting clears the account only when the combo is editable, so a protected
            // value is kept.
            if (fAcct.isEditable()) {
                fAcct.setText("");
            }
        }
    }

    protected void setCategory(boolean v) {
        fCat.setVisible(v);
    }

    protected void setPurpose(boolean v) {
        fPurpose.setVisible(v);
        if (v && !isProtected()) {
            if (fPurpose.isBlank()) {
                // A blank purpose is filled from column 4 of the CLM data row, and only on an
                // unprotected panel.
                fPurpose.setText(G.data.getRow("CLM").getText(4));
            }
        }
    }

    /**
     * Stores the rate bounds (28 low, 29 high) and the currency code (25). When the code differs
     * from column 26, it re-evaluates the euro state and the amount decimals. When setEuro returns
     * false and the rate is locked, the rate (27) is pinned to the low bound.
     */
    private boolean setLowHigh(double low, double high, GExr exr) {
        boolean b = false;
        drExp.setNumber(28, low);
        drExp.setNumber(29, high);
        String code = exr.getCode();
        drExp.setText(25, code);
        if (!code.equals(drExp.getText(26))) {
            b = setEuro(drExp);
            setDecs(exr.getDecimal());
        }
        if (!b) {
            if (fRateLock_) {
                drExp.setNumber(27, low);
            }
        }
        return b;
    }

    private void setDecs(int dec) {
        fAmt.setDecimal(dec);
        fSpouse.setDecimal(dec);
    }

    /**
     * For type 2, foreign fields are also shown when the parent is a card whose column 32 differs
     * from the CTYID variable. Hiding them resets the rate and recomputes the home amount and the
     * spread totals.
     */
    protected void setForeign(boolean v) {
        if (fCtry == null) {
            return;
        }
        if (!v) {
            if (type_ == 2) {
                GRow grPar = getParent();
                v |= isCard(grPar) && !grPar.getText(32).equals(G.vars.getText("CTYID"));
            }
        }
        fCtry.setVisible(v);
        fRate.setVisible(v);
        fRateText.setVisible(v);
        if (!v) {
            resetRate();
            setUSAmount();
            spread.calcTotals();
        }
    }

    /**
     * The spouse setting is pushed to every registered panel. It is forced off while fSpouseItem_
     * is false.
     */
    protected void setSpouse(boolean v) {
        if (!fSpouseItem_) {
            v = false;
        }
        int count = childs_.size();
        for (int i = 0; i < count; i++) {
            TccExpense te = (TccExpense) childs_.elementAt(i);
            te.setSpouseEx(v);
        }
    }

    protected void setSpouseEx(boolean v) {
        spouseOn_ = v;
        if (isStarted()) {
            // The spouse fields appear only when the current expense's code accepts spouse
            // amounts. The home-currency spouse field also needs the home amount to be visible.
            v &= currExpense_ != null && spApplies(currExpense_.code_);
            fSpouse.setVisible(v);
            fUSSpouse.setVisible(v && fUSAmt.isVisible());
        }
    }

    protected void allowExpenseEntry(boolean b) {
        fExp.setProtect(!b);
        fExp.setSearch(b);
        fExp.setEntry(false);
        fExp.setPromptOnBlank(b);
    }

    protected void loadExpenses() {
        loadExpenses(false);
    }

    /**
     * Returns the ENV message when the card's expense code is unknown. Advance rows (ADVMOD, with
     * advances on) go to the advance module and return its key, which stays null if that call
     * throws. Other rows are queued in stacked_ as a copy and the method returns null.
     */
    protected String addExpenseFromCard(GRow gr) {
        TccExp te = TccBase.exp.getCard(getCode(gr), ExpSelect);
        if (te == null) return G.gs("ENV");
        String advKey = null;

        GRow copyRow = (GRow) gr.copy();
        if (TccBase.gotAdvMon && gr.getText(0).equals("ADVMOD")) {
            try {
                advKey = TccBase.adv.addAdvExp(copyRow);
            } catch (Exception e) {
            }
        } else {
            stacked_.addElement(copyRow);
        }
        return advKey;
    }

    private boolean addExpense(GRow r, boolean fAddTrans, boolean fUpdateParent, boolean checkCity) {
        String s = r.getText(16);
        // Without a receipt, the columns tied to it (17, 114, 117) are cleared before the row is
        // added.
        if (s.length() == 0 || s.equals(GPanel.NO)) {
            r.setText(17, "");
            r.setText(114, "");
            r.setText(117, "");
        }

        // the city is only passed on when its field is shown
        boolean nocity = !isVis(fCity, -1, false);
        int index = 30;
        // When checkCity is false, column 30 is always passed on.
        if (!checkCity) {
            nocity = false;
        }

        if (nocity) {
            r.clear(index);
        } else {
            // Column 30 is saved and restored around the spread call so that the spread cannot
            // alter the caller's row value.
            saveC = r.getText(index);
        }

        boolean b = spread.addExpense(r, fAddTrans, fUpdateParent);

        if (!nocity) {
            r.setText(index, saveC);
        }

        return b;
    }

    private boolean addExpense(GRow r, boolean fAddTrans, boolean fUpdateParent) {
        return addExpense(r, fAddTrans, fUpdateParent, true);
    }

    /**
     * Deletes the matching card expense by its key (column 15). A negative advance-card amount can
     * be deleted only after its advance is cleared. Otherwise the user is told and false is
     * returned. The key is always queued in stacked_ on success.
     */
    protected boolean deleteExpenseFromCard(GRow dr) {
        String key = dr.getText(15);
        boolean rc = true;

        GRow grExp = theExp_;
        int counta = grExp.count();
        GRow itmRow = dr.getRow(46);
        int itmCnt = itmRow.count();

        int k = 0;
        GRow theExp = null;

        //Dabble with an advance
        for (k = counta - 1; k >= 0; k--) {
            theExp = grExp.getRow(k);
            if (theExp.getText(15).equals(key)) {
                if (TccBase.gotAdvMon) {
                    if (TccBase.adv.isAdvCrdPayCode(theExp)) {
                        if (theExp.getNumber(4) < 0) {
                            if (!TccBase.adv.isAdvCleared(drExp)) {
                                errorBox("The advance that this expense is applied to, also has an '" +
                                        G.gs("ADV083") + "' applied.||You must first delete the '" +
                                        G.gs("ADV083") + "' before you can delete this expense.");
                                return false;
                            }
                            TccBase.adv.removeExpAdv(theExp);
                        }
                    }
                }
                grExp.delete(k);
                break;
            }
        }

        // With no expenses listed, an ADVCRD row releases its advance itself, or, when itemized,
        // through each item row in column 46.
        if (counta == 0 && dr.getText(0).equals("ADVCRD")) {
            if (itmCnt == 0) {
                TccBase.adv.removeExpAdv(dr);
            } else {
                for (k = itmCnt - 1; k >= 0; k--) {
                    theExp = itmRow.getRow(k);
                    TccBase.adv.removeExpAdv(theExp);
                }
            }
        }
        stacked_.addElement(key);
        return rc;
    }

    /**
     * Column 17 is set from the expense's rec_ flag: N maps to NO, Y to YES, and anything else to
     * blank. Without force, an existing value is kept.
     */
    private void setDefaultRec(TccExp te, boolean force) {
        String s = drExp.getText(17);
        if (force || s.length() == 0) {
            switch (te.rec_) {
                case 'N':
                    s = GPanel.NO;
                    break;
                case 'Y':
                    s = GPanel.YES;
                    break;
                default:
                    s = "";
            }
            drExp.setText(17, s);
        }
    }

    private void setCardGif(GRow gr) {
        if (isCard(gr)) {
            fCardPic.setPicture(TccBase.code2card(gr.getText(15)));
        }
    }

    public void setCellData(GRow dr, String code, String codeDesc, double colid, boolean fForce) {
        setCellData(dr, code, codeDesc, colid, fForce, false);
    }

    /**
     * A null dr means a new transaction for the given code. A non-null dr loads that row, and its
     * own code overrides the code argument. One call is skipped after fRunSetCellData_ is cleared,
     * unless fForce is set.
     */
    public void setCellData(GRow dr, String code, String codeDesc, double colid, boolean fForce, boolean spread) {
        if (!fRunSetCellData_ && !fForce) {
            fRunSetCellData_ = true;
            return;
        }
        int index = 0;

        fAddTrans_ = dr == null;

        setEnterKey(fAddTrans_);

        TccExp te = null;

        if (dr != null) {
            code = getCode(dr);
            if (code.length() == 0) {
                code = null;
            }
        }
        if (code != null) {
            te = TccBase.exp.get(code);
        }

        if (dr != null) {
            // Type 1 carries the category, purpose and account from the previous entry into blank
            // columns 33, 34 and 24 of the loaded row.
            if (type_ == 1) {
                String cat = fCat.getText();
                String pur = fPurpose.getText();
                String act = fAcct.getText();
                loadExp(dr);
                if (drExp.isBlank(33)) {
                    drExp.setText(33, cat);
                    if (te != null) {
                        G.text2tag(te.catname_, drExp, 104, 33);
                    }
                }
                if (drExp.isBlank(34)) {
                    drExp.setText(34, pur);
                }
                if (drExp.isBlank(24)) {
                    drExp.setText(24, act);
                }

                if (te != null) {
                    setDefaultRec(te, false);
                }
            } else {
                loadExp(dr);
            }
            lastExpense_ = drExp.getText(1);
            if (code == null) {
                setPicture(null);
                fRec.setVisible(false);
                fRecWhy.setVisible(false);
                fVatRec.setVisible(false);
                fVatNum.setVisible(false);
                setItems((GVector) commonFields_.clone());
            }
            setCardGif(dr);
        }

        setDateData(colid);
        if (dr == null) {
            if (code != null) {
                populateFields(te);
                drExp.setText(0, code);
                drExp.setText(1, codeDesc);
                lastExpense_ = codeDesc;
            }

            if (drExp != null) {
                drExp.setDate(2, colid);
            }
        }

        if (code != null) {
            if (te != null) {
                setItems(getPanelDef(te));
                setPicture(te);
            } else {
                // For type 2 with an unknown code, the panel is built from the first selected
                // expense definition, and the method stops here.
                if (type_ == 2) {
                    for (int i = 0; i < ExpSelect.length; i++) {
                        if (ExpSelect[i]) {
                            setCursor(fExp);
                            te = TccBase.exp.get(i);
                            if (te != null) {
                                code = te.code_;
                                populateFields(te);
                                setItems(getPanelDef(te));
                                buildPanel(te, true, 1, true);
                            }
                            return;
                        }
                    }
                }
                if (te == null) return;
            }
        }

        // A new row starts with zeroed amounts and "N" in column 118.
        if (dr == null && fAmt != null) {
            drExp.setNumber(4, 0.0);
            drExp.setNumber(3, 0.0);
            drExp.setNumber(85, 0.0);
            drExp.setText(118, "N");
            drExp.setNumber(119, 0.0);
            drExp.setNumber(120, 0.0);
        }
        if (code == null && fAdd != null && !flagC_) {
            fAdd.setVisible(false);
        }
        if (code != null) {
            // Mode 1 builds for a fresh row outside the spread. Mode 2 builds for an existing row
            // or a spread entry.
            buildPanel(te, dr == null, dr == null && !spread ? 1 : 2, true);
        } else {
            setVis(true);
            fVat.setVisible(false);
            fVatReset.setVisible(false);
            fMultTax.setVisible(false);
            fVatPct.setVisible(false);
            fCat.setVisible(false);
            fVen.setLabelc(FLD_ATT[7][0]);
            lastExp_ = null;
            saveExp(null);
            if (dr != null) {
                populateCtry(dr);
            }
            protectData();
        }
    }

    public void stackExpense(GRow gr) {
        stackExp_ = gr;
    }

    protected String getPayCode(GRow g) {
        String t = "";
        String q = "";
        // Returns the payment type of column 20. With advances on, text before a colon is used as
        // the lookup key. An unknown payment counts as CASH.
        GRow gr = pay_.findRow(1, g.getText(20));
        if (TccBase.gotAdvMon) {
            q = g.getText(20);
            int i = q.indexOf(':');
            if (i > 0) {
                q = q.substring(0, i).trim();
                gr = pay_.findRow(1, q);
            }
        }
        if (gr == null) {
            t = "CASH";
        } else {
            t = gr.getText(0);
        }
        return t;
    }

    protected boolean checkCommonFields(boolean fAmount, boolean fDoRate) {
        if (isProtected()) return true;
        if (currExpense_ != null) {
            // The amount check is skipped when the expense forces itemization (pitemforce_ for
            // cards, itemforce_ otherwise), except for type 2.
            fAmount &= (isCard(drExp) ? !currExpense_.pitemforce_ : !currExpense_.itemforce_) || type_ == 2;
            if (chkNeg_ && drExp.getNumber(3) < 0) {
                if (!currExpense_.getNegative(isCard(drExp) ? 'C' : 'E')) {
                    error(fAmt, G.gs("NAF"));
                    return false;
                } else if (drExp.getText(21).equals("CPAID")) {
                    error(fAmt, G.gs("NAF"));
                    return false;
                }
            }
        }

        if (!checkExpense()) {
            if (type_ == 1) {
                fExp.showList(true);
            }
            return false;
        }

        boolean rc = false;

        // Card rows outside type 2 skip the date, amount, payment and rate checks, since those
        // come from the card.
        if (isCard(drExp) && type_ != 2) {

            boolean b = true;

            b = b && checkVat();

            b = b && checkSpouse();
            b = b && checkRec();
            b = b && checkCategory();
            b = b && checkPurpose();
            b = b && checkVendor();
            b = b && checkCity();
            b = b && checkRequired(fCity, 8);
            b = b && checkRequired(fCtry, 10);
            b = b && checkCtyCur();

            return b;


        } else if (checkDate() &&
                (!chkAmt_ || (!fAmount || (checkAmount() && checkVat()))) &&
                checkRec() &&
                checkSpouse() &&
                checkCategory() &&
                checkPurpose() &&
                (type_ != 2 || checkRequired(fReim, 15)) &&
                checkPayment() &&
                checkVendor() &&
                checkCity() &&
                (!chkRate_ || (!fDoRate || checkExRate())) &&
                (!fAcct.isVisible() || checkAcct()) &&
                checkCtyCur()) {
            rc = true;
        }

        return rc;
    }


    public static int determineLocType(GRow drExp) {

        return determineLocTypeReg(drExp, 30)[0];
    }

    /**
     * Classifies location column index. lt[0] is 0 for a city and 1 for another place. lt[1] is 1
     * when the match needed a trailing comma. For example, "Paris" matching only "Paris," in the
     * city list gives {0,1}.
     */
    public static int[] determineLocTypeReg(GRow drExp, int index) {
        int[] lt = new int[2];
        String c = drExp.getText(index).trim();
        lt[0] = -1;
        lt[1] = 0;
        boolean r = false;
        if (c.length() > 0) {
            String[][] locexs_ = TccExpBase.getLocExS();
            // r is assigned only when the plain match fails. A direct hit leaves r false, and that
            // yields lt[1]=1.
            if (GUtil.findIgnoreCase(locexs_[0], c) == -1 &&
                    (r = GUtil.findIgnoreCase(locexs_[0], c + ',') == -1)) {

                if (GUtil.findIgnoreCase(locexs_[1], c) == -1 &&
                        (r = GUtil.findIgnoreCase(locexs_[1], c + ',') == -1)) {

                    lt[0] = -1; // unknown

                } else {
                    lt[0] = 1; // other place
                    if (!r) lt[1] = 1;
                    else lt[1] = 0;
                }
            } else {
                lt[0] = 0; // city
                if (!r) lt[1] = 1;
                else lt[1] = 0;
            }
        }
        // An unknown location falls back on the currency: the primary currency means city,
        // anything else means another place. Column 32 is then set to the ISO country of the
        // currency in column 26, or cleared when no rate entry matches.
        if (lt[0] == -1) {
            boolean dom = drExp.getText(25).equals(G.exr.getPCurrency().getCode(true));
            if (dom) lt[0] = 0; // city
            else lt[0] = 1; // other place
            lt[1] = 0;

            GVector v = G.exr.getContents();
            GExr exr = null;
            boolean found = false;
            int count = v.size();
            String cur = drExp.getText(26);
            for (int i = 0; i < count && found == false; i++) {
                exr = (GExr) v.elementAt(i);
                if (exr.getText().equals(cur)) found = true;
            }
            if (found) {
                drExp.setText(32, exr.getCountryISO());
            } else {
                drExp.clear(32);
            }
        }

        return lt;
    }
}
