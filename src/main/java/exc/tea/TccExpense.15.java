/*
 * Drives a panel that edits one expense row, drExp, whose numbered columns hold amounts, flags and
 * child rows. Loading a row sets the currency decimals and takes a snapshot; onClose compares that
 * snapshot with the edited row to decide whether to prompt for a save. setReceipt and
 * setReceiptWhy derive the receipt, reason, VAT-receipt and VAT-number fields from row flags,
 * thresholds and expense type. setUSAmount divides foreign amounts by the rate and spreads the
 * rounding difference over child rows. type_ selects the mode, and getParent reaches the enclosing
 * row through spread.
 */
package exc.tea;

import exc.com.GRow;
import exc.com.GUtil;
import exc.com.GVector;
import exc.gx.G;
import exc.gx.GCombo;
import exc.gx.GComboMenu;
import exc.gx.GEntry;
import exc.gx.GExr;
import exc.gx.GNumCalc;
import exc.gx.GNumber;
import exc.gx.GPanel;
import exc.gx.GSpreadInt;
import exc.gx.GText;
import exc.gx.GXItem;
import exc.gx.GYesNo;
import exc.pd.TccPerDiem;
import java.util.Hashtable;

public class TccExpense extends GPanel {
    /**
     * Maps an expense code to the row data last saved for it, filled by saveExpData and read back
     * by restoreExpData.
     */
    private Hashtable hashData_ = new Hashtable<>(40);
    /**
     * Expense objects indexed by expense index; setProtect skips null entries, but the vector
     * itself must be set before setProtect runs.
     */
    private GVector expObjects_ = null;

    /**
     * Default field list; getPanelDef returns a clone of it when an expense object has no items of
     * its own.
     */
    private GVector commonFields_ = null;
    protected GVector commonFieldsTL_ = null;
    protected GVector commonFieldsTR_ = null;
    protected GVector commonFieldsBL_ = null;
    protected GVector commonFieldsBR_ = null;
    protected GRow drExp = null;
    private boolean fAddTrans_ = true;
    protected GComboMenu fExp = null;
    protected GNumber fAmt = null;
    protected GText fUSAmt = null;
    protected GNumCalc fVat = null;
    protected GText fVatReset = null;
    protected GText fMultTax = null;
    protected TccCity fCity = null;
    private GNumber fSpouse = null;
    private GText fUSSpouse = null;
    protected GYesNo fRec = null;
    protected GEntry fRecWhy = null;
    protected GYesNo fVatRec = null;
    protected GEntry fVatNum = null;
    protected GCombo fCat = null;
    protected GCombo fCtry = null;
    protected GNumber fRate = null;
    private GSpreadInt spread = null;
    private TeaExpBase opexp = null;
    protected TccExp currExpense_ = null;
    /**
     * Mode of the panel: 0 keeps a snapshot and may prompt on close, 2 reaches its parent through
     * a TccItemize spread, 3 through a TccSpread when the spread is not normal.
     */
    protected int type_ = 0;
    private boolean fYes_ = true;
    private GRow reim_;
    protected String homecurc_ = null;

    private GRow itemexp_ = null; //one and only itemize
    private boolean fCreating_;

    /**
     * Snapshot of drExp for mode 0, compared with drExp in onClose to detect unsaved edits.
     */
    private GRow saveExp_;
    protected boolean fAdvance_ = false;
    /**
     * Indexed by fCity's location type; a true entry makes the selected city count in VAT calls.
     */
    protected boolean[] locReg_ = null;

    /**
     * Receipt thresholds; Double.MAX_VALUE means no threshold and is written to the row as
     * 9.99999999999999E12.
     */
    private double amtrec_ = 0.0;
    private double amtrecvat_ = 0.0;
    private boolean vatrec_ = false;
    private boolean vatnum_ = false;
    private String namecat_ = null;

    /**
     * Static, so every panel shares the home currency's decimal count used for conversions and as
     * the fallback in loadExp.
     */
    private static int homedec_;

    /**
     * Same as the full doVat with no VAT amount given, passed as Double.MAX_VALUE.
     */
    private boolean doVat(int type, GRow drExp, GRow dsVAT, boolean fDec, TccExpBase op) {
        return doVat(type, drExp, dsVAT, fDec, op, Double.MAX_VALUE);
    }

    /**
     * Returns false without touching the row when fCity has no location type; otherwise fills the
     * reimbursement code and type, delegates to TccBase.vat and refreshes the reset-button tip
     * from column 119.
     */
    private boolean doVat(int otype, GRow drExp, GRow dsVAT, boolean fDec, TccExpBase op, double vat) {
        boolean lcty = isVis(fCity, -1, false);
        boolean lctyp = false;
        int loc = fCity.getLocType();
        if (loc == -1) return false;
        if (locReg_ != null && locReg_[loc]) {
            if (lcty) {
                lctyp = fCity.getSelectedObject() != null;
            }

        }

        // Column 12 is filled lazily from the expense definition's redef_ and written back, so
        // later lookups find it.
        String code = drExp.getText(12);
        if (code.length() == 0) {
            TccExp exp = TccBase.exp.get(getCode(drExp));
            if (exp != null) {
                code = exp.redef_;
                drExp.setText(12, code);
            }
        }

        // The reimbursement type is taken from reim_; a code not in the list leaves it empty.
        GRow reimRow = reim_.findRow(1, code);
        drExp.setText(13, reimRow != null ? reimRow.getText(0) : "");
        boolean t = TccBase.vat.doVat(otype, drExp, dsVAT, fDec, homecurc_, lcty, loc, op, lctyp, vat);
        if (fVatReset != null) {
            fVatReset.setTipText(G.gs("VTT") + ": " + GUtil.format(drExp.getNumber(119), drExp.number(3).getDecimal()));
        }

        return t;
    }

    /**
     * Uses the same location preamble as doVat and returns null when no location type is set.
     */
    private GRow getVATRecInfo(GRow drExp, GRow expObj, double amt) {
        boolean lcty = isVis(fCity, -1, false);
        boolean lctyp = false;
        int loc = fCity.getLocType();
        if (loc == -1) return null;
        if (locReg_ != null && locReg_[loc]) {
            if (lcty) {
                lctyp = fCity.getSelectedObject() != null;
            }

        }
        return TccBase.vat.getVATRecInfo(drExp, expObj, lcty, loc, lctyp, amt);
    }

    /**
     * Type 3 takes visibility from the parent code and flags 16, 17 and 113. Other types decide
     * whether a receipt is needed from the reimbursable amount and thresholds, then write the
     * receipt columns.
     */
    private void setReceipt() {
        if (type_ == 3 && getParent() != null) {
            String t = getParent().getText(0);
            boolean fE = false;
            if (TccBase.isAdvance(t) || t.equals("ADC"))
                fE = true;
            boolean fRP = false;
            if (fE) {
                if (drExp.getText(16).equals(GUtil.YES))
                    fRP = true;
            }
            fRec.setVisible(fRP);
            if (fRP) {
                if (drExp.getText(17).equals(GUtil.NO)) {
                    fRecWhy.setVisible(true);
                    fVatRec.setVisible(false);
                } else {
                    fRecWhy.setVisible(false);
                    if (drExp.getText(113).equals(YES))
                        fVatRec.setVisible(true);
                    else
                        fVatRec.setVisible(false);

                }
            } else {
                fRecWhy.setVisible(false);
                fVatRec.setVisible(false);
            }
        }

        // A blank receipt field stays hidden in spread mode even if the parent flags would show
        // it.
        if (type_ == 3 && fRec.isBlank()) {
            fRec.setVisible(false);
        }
        if (currExpense_ == null || type_ == 3) return;

        if (type_ == 2 && !fAdvance_) {
            fRec.setVisible(false);
            fRecWhy.setVisible(false);
            fVatRec.setVisible(false);
            fVatNum.setVisible(false);
            return;
        }

        double lamt = drExp.getNumber(4);
        boolean frpC = false;

        // With child rows only REIM children count: children of 30 REIM and 20 other give lamt 30
        // and frpC true.
        if (!drExp.isBlank(46)) {
            GRow redspot = drExp.getRow(46);
            int ncr = redspot.count();
            lamt = 0;
            for (int k = 0; k < ncr; k++) {
                GRow chRow = redspot.getRow(k);
                boolean iR = chRow.getText(13).equals("REIM");
                if (iR) {
                    lamt += chRow.getNumber(4);
                }
                frpC |= iR;
            }
        } else
            frpC = drExp.getText(13).equals("REIM");
        // Falls back to the reim_ table entry for the row's reimbursement code when neither the
        // row nor its children are marked REIM.
        if (!frpC) {
            GRow refeD = reim_.findRow(1, drExp.getText(12));
            if (refeD != null) {
                frpC = refeD.getText(0).equals("REIM");
            }
        }
        // minimums as they are before setDefaultRec below may change them
        double minRec = amtrec_;
        double minRecVat = amtrecvat_;
        // Example: thresholds 75 and 50 with lamt 60 show the receipt, because 60 reaches the
        // smaller one.
        boolean showRec = frpC && lamt >= Math.min(minRec, minRecVat);
        boolean receW = iReq() && frpC;
        // Card rows hide the receipt unless receipts are forced by the expense, VAT or multi-tax
        // fields are visible, or the item is taxed; a required receipt always wins, and a hidden
        // one clears its flags.
        if (isCard(drExp) && type_ != 2) {
            if (!currExpense_.poprec_ && !fVat.isVisible() && !fMultTax.isVisible()
                    && !TccBase.vat.isTaxed(drExp.getText(32), drExp.getText(0)))
                showRec = false;
            if (receW) showRec = true;
            if (!showRec) {
                drExp.setText(17, NO);
                drExp.setText(114, NO);
                drExp.setText(116, NO);
                drExp.setText(117, "");
            }
        } else if (receW)
            showRec = true;

        // Runs before fRec.setVisible below, so isVisible still reports the previous state and
        // setDefaultRec runs only when visibility actually changes.
        if (!showRec && fRec.isVisible()) {
            setDefaultRec(currExpense_, true);
            drExp.clear(41);
            drExp.clear(114);
            drExp.clear(117);
        } else if (showRec && !fRec.isVisible())
            setDefaultRec(currExpense_, false);

        fRec.setVisible(showRec);

        // Only codes accepted by TccPerDiem.updateRec get thresholds and flags written; all others
        // have them zeroed and the receipt hidden.
        if (TccPerDiem.updateRec(getCode(drExp))) {
            drExp.setNumber(14, minRec == Double.MAX_VALUE ? 9.99999999999999E12 : minRec);
            drExp.setText(16, showRec ? YES : NO);
            drExp.setNumber(112, minRecVat == Double.MAX_VALUE ? 9.99999999999999E12 : minRecVat);
            drExp.setText(113, showRec && vatrec_ ? YES : NO);
            drExp.setText(116, showRec && vatnum_ ? YES : NO);
        } else {
            drExp.setNumber(14, 0.0);
            drExp.setText(16, NO);
            drExp.setNumber(112, 0.0);
            drExp.setText(113, NO);
            drExp.setText(116, NO);
            drExp.setText(117, "");
            fRec.setVisible(false);
        }

        setReceiptWhy(false);
    }

    /**
     * Shows the reason field when a receipt is required (16 YES) but not given (17 NO) and the
     * expense is not stopped; otherwise a required, given receipt with 113 YES shows the VAT
     * receipt field. Hidden fields are cleared.
     */
    private void setReceiptWhy(boolean chgFo) {
        boolean fRec = drExp.getText(16).equals(YES) && drExp.getText(17).equals(NO);
        boolean wFM = fRecWhy.isVisible();
        if (currExpense_ != null)
            fRec &= !currExpense_.getStop();
        fRecWhy.setVisible(fRec);
        // The cursor moves only when chgFo is set and the field has just become visible and is
        // blank; wFM holds the visibility from before.
        if (chgFo && fRec && fRecWhy.isBlank() && !wFM) setCursor(fRecWhy);
        else if (!fRec) fRecWhy.clear();

        if (!fRec) {
            fRec = drExp.getText(16).equals(YES) && drExp.getText(17).equals(YES) &&
                    drExp.getText(113).equals(YES);
            wFM = fVatRec.isVisible();
            fVatRec.setVisible(fRec);
            if (chgFo && fRec && fVatRec.isBlank() && !wFM) setCursor(fVatRec);
            else if (!fRec) {
                fVatRec.setText("");
                fVatNum.setText("");
            }

            // The VAT number field also needs column 114 YES and vatnum_.
            if (fRec && drExp.getText(114).equals(YES) && vatnum_) {
                fVatNum.setVisible(true);
            } else {
                fVatNum.setVisible(false);
                fVatNum.setText("");
            }

        } else {
            fVatRec.setVisible(false);
            fVatRec.setText("");
            fVatNum.setVisible(false);
            fVatNum.setText("");
        }


    }

    /**
     * A zero rate leaves everything unchanged; any exception ends the update silently, leaving
     * columns already written.
     */
    protected void setUSAmount() {
        try {
            double usa = fRate.getNumber();
            if (usa == 0) return;
            int dec = homedec_;
            GRow redspot = drExp.getRow(46);
            int ncr = redspot.count();
            boolean brSp = ncr > 0;
            double amt[] = null;
            int rsp = 0;
            double amount = fAmt.getNumber();
            double dolamt = 0;
            // Non-itemized card rows already carry their home amount in column 4, so it is not
            // recomputed.
            if (isCard(drExp) && !isItemize())
                dolamt = drExp.getNumber(4);
            else
                dolamt = GUtil.round(amount / usa, dec);
            // Each child's columns 3 and 7 are converted into 4 and 8, the rate is stored in
            // column 27, and rsp tracks the child with the largest converted amount.
            if (brSp) {
                amt = new double[2];
                amt[0] = amt[1] = 0.0;
                double tamt = 0.0;
                for (int k = 0; k < ncr; k++) {
                    GRow theRow = redspot.getRow(k);
                    double mamt = GUtil.round(theRow.getNumber(3) / usa, dec);
                    amt[0] += mamt;
                    theRow.setNumber(4, mamt);
                    if (java.lang.Math.abs(mamt) >= java.lang.Math.abs(tamt)) {
                        rsp = k;
                        tamt = java.lang.Math.abs(mamt);
                    }
                    double mamt2 = GUtil.round(theRow.getNumber(7) / usa, dec);
                    amt[1] += mamt2;
                    theRow.setNumber(8, mamt2);
                    theRow.setNumber(27, usa);
                }
                // Example: 100 split 50 and 50 at rate 3 with 2 decimals gives children 16.67
                // each, summing 33.34 against a total of 33.33. dif is 0.01 and adj 0.01, so the
                // first child becomes 16.66.
                if (G.round(amt[0]) != dolamt) {
                    double dif = G.round(G.round(amt[0]) - dolamt);
                    amt[0] = dolamt;
                    double adj = G.round(1 / java.lang.Math.pow(10.0, dec));
                    boolean pos = amount >= 0;
                    double dd = G.round(dif / ncr);
                    if (java.lang.Math.abs(dd) > adj)
                        adj = java.lang.Math.abs(dd);
                    if (dif < 0) adj = G.round(adj * -1);
                    for (int k = 0; k < ncr && dif != 0; k++) {
                        GRow theRow = redspot.getRow(k);
                        if (java.lang.Math.abs(dif) < java.lang.Math.abs(adj))
                            adj = dif;
                        double tot = G.round(theRow.getNumber(4) - adj);
                        // A child is adjusted only if it keeps the sign of the total amount; any
                        // remainder goes to the largest child rsp.
                        if (pos && tot >= 0 || (!pos && tot < 0)) {
                            theRow.setNumber(4, tot);
                            dif = G.round(dif - adj);
                        }
                    }
                    if (dif != 0) {
                        redspot.getRow(rsp).setNumber(4, G.round(redspot.getRow(rsp).getNumber(4) - dif));
                    }
                }
                if (!isCard(drExp) && !isItemize())
                    drExp.setNumber(4, G.round(amt[0]));
                drExp.setNumber(8, G.round(amt[1]));

            }
            // The converted amount goes to column 4 only for international rows; otherwise column
            // 4 gets fAmt as entered, unless the row is a non-itemized card.
            boolean fi = isInter();
            if (isCard(drExp) && !isItemize())
                amount = drExp.getNumber(4);
            else if (fi) {
                if (brSp)
                    amount = amt[0];
                else
                    amount = GUtil.round(amount / usa, dec);
            }
            drExp.setNumber(4, amount);
            if (fi) fUSAmt.setText(G.formatC(amount));
            fUSAmt.setVisible(fi && fAmt.isVisible());
            // The spouse amount follows the same conversion into column 8 when its field is
            // visible.
            if (fSpouse.isVisible()) {
                dolamt = fSpouse.getNumber();
                if (fi) {
                    if (brSp)
                        dolamt = amt[1];
                    else
                        dolamt = GUtil.round(dolamt / usa, dec);
                }
                drExp.setNumber(8, dolamt);
                if (fi) fUSSpouse.setText(G.formatC(dolamt));
                fUSSpouse.setVisible(fi);
            }

        } catch (Exception e) {
        }
    }

    /**
     * An existing cache entry is reloaded in place, so its row object stays the same; a new code
     * stores a copy of drCurrent.
     */
    private void saveExpData(GRow drCurrent) {
        String code = getCode(drCurrent);
        GRow data = (GRow) hashData_.get(code);
        if (data != null)
            data.load(drCurrent);
        else
            hashData_.put(code, drCurrent.copy());
    }

    private void savePanelDef(TccExp te, GVector items) {
        TeaExpBase expbase = (TeaExpBase) getExpenseObject(te.index);
        expbase.setItems(items);
    }

    /**
     * Returns the expense object's own items if set, otherwise a clone of the default list.
     */
    private GVector getPanelDef(TccExp te) {
        TeaExpBase expbase = (TeaExpBase) getExpenseObject(te.index);
        GVector items = expbase.getItems();
        if (items != null)
            return items;
        return (GVector) commonFields_.clone();
    }

    /**
     * Protects the four common field groups and every non-null expense object's items, then
     * rebuilds the visible current expense so its fields pick up the new state.
     */
    public void setProtect(boolean protect) {
        super.setProtect(protect);
        setProtectItems(commonFieldsTL_, protect);
        setProtectItems(commonFieldsBL_, protect);
        setProtectItems(commonFieldsTR_, protect);
        setProtectItems(commonFieldsBR_, protect);
        GVector expObjects = expObjects_;
        int size = expObjects.size();
        for (int i = 0; i < size; i++) {
            TeaExpBase expbase = (TeaExpBase) expObjects.elementAt(i);
            if (expbase != null)
                setProtectItems(expbase.getItems(), protect);
        }
        setButtons();

        // force reset of edits
        if (currExpense_ != null && isVisible()) {
            buildPanel(currExpense_, false, 2, true);
        }

        fCreating_ = GUtil.isCreating();
    }

    private void setProtectItems(GVector theList, boolean fProt) {
        if (theList == null) return;
        int n = theList.size();
        for (int i = 0; i < n; i++) {
            GXItem gxItem = (GXItem) theList.elementAt(i);
            gxItem.setProtect(fProt);
            gxItem.setProtectPanel(fProt);
        }
    }

    /**
     * Returns null for a code never saved by saveExpData.
     */
    private GRow restoreExpData(String code) {
        return (GRow) hashData_.get(code);
    }

    protected void setItemizeExp(GRow drCurrent) {
        itemexp_ = drCurrent;
    }

    protected GRow getRoot() {
        return itemexp_;
    }

    /**
     * Clears the seven child-row columns of r before drExp is loaded from another row.
     */
    private void nullRows(GRow r) {
        r.setRow(46, null);
        r.setRow(43, null);
        r.setRow(44, null);
        r.setRow(45, null);
        r.setRow(79, null);
        r.setRow(82, null);
        r.setRow(106, null);

    }

    /**
     * Decimals follow the currency in column 25, falling back to homedec_ when G.exr lacks it; the
     * snapshot is taken last, from the loaded drExp.
     */
    private void loadExp(GRow drCurrent) {
        nullRows(drExp);
        drExp.load(drCurrent);
        String curr = drExp.getText(25);
        GExr gxr = (GExr) G.exr.get(curr);
        if (gxr == null) {
            setDecs(homedec_);
        } else
            setDecs(gxr.getDecimal());
        fCtry.removeAll();

        populateCtry(drCurrent);
        saveExp(null);
    }

    /**
     * Takes a snapshot only in mode 0; a null argument copies drExp itself.
     */
    private void saveExp(GRow drCurrent) {
        if (type_ != 0) return;
        if (drCurrent == null)
            saveExp_.load(drExp);
        else
            saveExp_.load(drCurrent);
    }

    /**
     * Returns true to allow closing. An unchanged row, a blank amount, a card row or a declined
     * save closes at once, and the last three reset the snapshot. An accepted save closes only if
     * onChange succeeds.
     */
    public boolean onClose(Object obj) {
        if (type_ != 0) return true;
        boolean dontPrompt = saveExp_ == null || drExp.isEqual(saveExp_);
        if (dontPrompt) return true;
        if (fAmt.isBlank() || isCard(drExp)) {
            saveExp_.load(drExp);
            return true;
        }

        if (!promptForSave(true)) {
            saveExp_.load(drExp);
            return true;
        }

        boolean compl = onChange(11000);
        if (compl)
            infoBox("Information", G.gs(fAddTrans_ ? "ESA" : "ESU"));
        return compl;
    }

    /**
     * Outside creating mode or with a zero amount no box is shown and false is returned; otherwise
     * fYes_ is returned as it stands after messageBox. fCheck places the box at 0,0 rather than
     * offset from the panel.
     */
    private boolean promptForSave(boolean fCheck) {
        // If we are in creator mode then prompt ...
        if (!GUtil.isCreating()) return false;
        if (fAmt.getNumber() == 0.0) return false;
        String mmg = G.gss(fAddTrans_ ? "DYW" : "DYQ", new String[]{fExp.getText(), G.format(fAmt)});
        messageBox(G.gs("ACE"), mmg, 531, 10140, fCheck ? 0 : left() + 20, fCheck ? 0 : top() + 25);

        return fYes_;
    }

    protected Object getInstance() {
        return opexp;
    }

    protected boolean isNew() {
        return fAddTrans_;
    }

    protected void setNew(boolean newT) {
        fAddTrans_ = newT;
        setEnterKey(fAddTrans_);
    }

    protected TccExp getExp() {
        return currExpense_;
    }

    /**
     * A null current expense throws inside the try and leaves the choices unchanged.
     */
    protected void resetCatList() {
        try {
            fCat.setChoices(currExpense_.catlist_);
        } catch (Exception e) {
        }
    }

    /**
     * Returns null in mode 0 and when a type 3 spread is normal.
     */
    public GRow getParent() {
        if (type_ == 2)
            return ((TccItemize) spread).getParent();
        else if (type_ == 3 && !spread.isNormal())
            return ((TccSpread) spread).getParent();
        return null;
    }


    /**
     * Fills the category only when column 33 is blank, using the expense default if catdeff_ is
     * set and namecat_ otherwise.
     */
    private void setCatDef(TccExp cExp) {
        if (cExp == null || !drExp.isBlank(33)) return;
        drExp.setText(33, cExp.catdeff_ ? cExp.catdef_ : namecat_);
        G.text2tag(cExp.catname_, drExp, 104, 33);

    }

    protected String getSubject() {
        String subject = "";
        if (opexp != null)
            subject = opexp.getSubject(drExp);
        return subject;
    }

    /**
     * Child rows whose known code the new expense does not allow are rewritten; HTL and advance
     * expenses substitute RMT or OTX, and unknown codes are left alone.
     */
    protected void resetExpenseItems(GRow drTemplate, TccExp expNew) {
        if (expNew == null) return;
        GRow redspot = drTemplate.getRow(46);
        int ncr = redspot.count();
        boolean htlmed = expNew.code_.equals("HTL") || TccBase.isAdvance(expNew.code_);
        TccExp mIt = null;
        if (htlmed) {
            mIt = TccBase.exp.get(expNew.code_.equals("HTL") ? "RMT" : "OTX");
        }

        for (int k = 0; k < ncr; k++) {
            GRow curRow = redspot.getRow(k);
            String code = getCode(curRow);

            int index = TccBase.exp.indexOf(code);
            if (index != -1 && !expNew.pitemize_[index]) {
                // once replaced, the replacement expense is kept for the remaining rows
                if (htlmed && mIt != null)
                    expNew = mIt;
                curRow.setText(0, expNew.code_);
                curRow.setText(1, expNew.text_);
                completeFields(curRow);
            }

        }

    }

    /**
     * Same as the full updateChildTax with no amount given, passed as Double.MAX_VALUE.
     */
    private boolean updateChildTax(GRow drExp) {
        return updateChildTax(drExp, Double.MAX_VALUE);
    }

}
