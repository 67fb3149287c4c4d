/*
 * A panel for entering and editing one expense row, `drExp`, through many field widgets.
 * `setCellData` either loads an existing row or starts a new one from an expense type code, then
 * lays out and protects the panel. `checkCommonFields` validates the row. `addExpense` hands it to
 * the spread grid, which owns the list of entered rows. The card-related methods put copied rows
 * and deleted codes into `stacked_`. The spouse visibility flags and the `childs_` list are
 * static, so they are shared by every instance.
 */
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

public class TccExpense extends GPanel {

    /**
     * Cloned and passed to `setItems` whenever `setCellData` has a row with no expense code.
     */
    private GVector commonFields_ = null;
    /**
     * The row being edited, addressed by column number: 3 and 4 are amounts, 17 the receipt flag,
     * 25 and 26 currency codes, 28 and 29 the low and high rates, 30 the city.
     */
    protected GRow drExp = null;
    /**
     * When false, `setCellData` skips one call that is not for a selected row and then sets this
     * back to true; `setFocus` also sets it to true.
     */
    private boolean fRunSetCellData_ = true;
    /**
     * True when `setCellData` was given no row, meaning a new transaction; it makes `checkRules`
     * always open the review popup.
     */
    private boolean fAddTrans_ = true;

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
    protected GComboMenu fExp = null;

    protected TccExp currExpense_ = null;
    private TccExp lastExp_ = null;
    protected int type_ = 0;
    /**
     * Indexed by expense position; for type 2 panels, the first true entry picks the expense to
     * use when the code is unknown.
     */
    protected boolean[] ExpSelect = null;

    // date to apply once the panel has been started
    private double stackDate_ = -1;

    private GRow stackExp_ = null;

    /**
     * Holds two kinds of element: copied rows from `addExpenseFromCard` and plain code strings
     * from `deleteExpenseFromCard`.
     */
    private GVector stacked_ = new GVector();

    // keep track of last expense
    private String lastExpense_ = null;

    /**
     * Static, so shared by all panels; `setSpouse` calls `setSpouseEx` on every element.
     */
    private static GVector childs_ = new GVector();
    private static boolean fSpouseItem_ = false;

    private static boolean spouseOn_ = false;

    /**
     * Payment table: column 0 holds the payment type (such as "CARD"), column 1 the payment code.
     */
    private GRow pay_;

    /**
     * When false, `checkCommonFields` skips the amount checks; `chkRate_` and `chkNeg_` likewise
     * skip the rate and negative-amount checks.
     */
    private boolean chkAmt_ = true;
    private boolean chkRate_ = true;
    private boolean chkNeg_ = true;
    private GRow theExp_ = null;

    private boolean fRateLock_;

    /**
     * Row 7, column 0 supplies the vendor label for rows with no expense code.
     */
    private String[][] FLD_ATT = null;

    /**
     * Visibility flags by field slot; `setAccounting` writes slots 9 and 16.
     */
    private boolean[] FLDVIS = new boolean[26];
    private static TeaAccount acctObj_ = null;
    private GRow grExc_ = null;
    private GButton fRev = null;
    private boolean flagC_ = false;
    private String saveC = "";

    
    /**
     * Returns false only when `showError` is set and applying the expense to the advance gives a
     * negative result; without `showError`, a failed apply still returns true.
     */
    protected boolean applyExpToAdvance(final GRow drExp, final boolean showError, final boolean add)
    {
        boolean ok = true;
        // The advance code comes from column 74 for "ADVCRD" rows, and from the selected payment
        // otherwise.
        final String advCode =
            drExp.getText(0).equals("ADVCRD")
            ? drExp.getText(74)
            : (String) fPay.getSelectedObject();

        // Nothing is applied when advances are off or the code is null or empty.
        if (TccBase.adv.gotAdv() && (advCode != null) && !advCode.equals("") &&
            TccBase.adv.applyExpAdv(advCode, drExp, add, showError) < 0)
        {
            if (showError) {
               error(fAmt, G.gs("ADV076"));
               ok = false;
            }
        }
        return ok;
    }

    /**
     * Returns the column 1 code of a card payment row. If `code` is not itself a card, it tries
     * the current expense's pay list in order, then the first row typed "CARD". Any exception,
     * such as `grCode` being null, is swallowed, so the input code comes back unchanged.
     */
    private String getCardText(String code) {
        try {
            GRow grCode = pay_.findRow(1, code);
            if (grCode == null || ! grCode.getText(0).equals("CARD")) {
             final TccExp currExp = currExpense_;
             if (currExp != null) {
                int i;
                final String[] strs = currExp.paylist_;
                for (i = 0; i < strs.length; i ++) {
                   grCode = pay_.findRow(1, strs[i]);
                   if (grCode != null && grCode.getText(0).equals("CARD")) {
                      break;
                   }
                }
                // The loop ran to the end without a break, so no card code was in the pay list.
                if (i == strs.length) {
                   grCode = null;
                }
             }
             if (grCode == null) {
                grCode = pay_.findRow(0, "CARD");
             }
            }
            code = grCode.getText(1);  // it is possible for grCode to be null
        } catch (Exception e) {}

        return code;
    }


    /**
     * With `pop` false, the rows are scanned from the end and the popup opens if any row fails its
     * rule. An empty `grA` returns true without a popup. Returns false only when the popup closes
     * with cancel.
     */
    private boolean popRev(final GRow grA, boolean pop, final boolean beep) {
      final int cnt = grA.count();
      if (cnt > 0) {
         if (! pop) {
            for(int p = cnt - 1; p >= 0; p -- ) {
               final GRow gr = grA.getRow(p);
               final GRow rule = TccRule.getRule(gr);
               if(! TccRule.isOk(rule,gr)) {
                  pop = true;
               }
            }
         }
         if (pop) {
            setCursor(fRev);
            final TccExcBase pan = (TccExcBase)G.createObject("exc.tea.TccExcBase");
            // The popup is 765 wide, and 310 tall for more than one row or 155 for one.
            pan.setSize(765, (grA.count() > 1) ? 310 : 155);
            for(int p = cnt - 1; p >= 0; p -- ) (grA.getRow(p)).setObject(7, drExp);

            pan.setData(grA);
            // The title key is "RV0" by default, "RV1" without `hasQ`, and "RV2" without `hasE`.
            // The `hasE` test runs last, so "RV2" wins when both are missing.
            String k = "RV0";
            if(!TccRule.hasQ) k = "RV1";
            if(!TccRule.hasE) k = "RV2";
            if (beep) beep();
            pop(pan, G.gs(k));
            if(getClose().equals(GPanel.CANCEL)) return false;
         }
      }
      return true;
    }

    private boolean checkRules() {
        // Forces the review popup when `checkSet()` is true or when this is a new transaction.
        return popRev(grExc_,checkSet() || fAddTrans_ ,true);
    }

    public boolean setFocus(final boolean update) {
        fRunSetCellData_ = true;
        return super.setFocus(update);
    }



    /**
     * Before the panel has started, the date is kept in `stackDate_` instead of being applied.
     */
    public void setDate(final double date) {
       if(isStarted()) setDateData(date);
       else {
          stackDate_ = date;
       }
    }

    /**
     * Slots 9 and 16 of `FLDVIS` record the account widgets' visibility. On protected panels other
     * than type 3, the enter button is shown only when accounting is on and writing is allowed.
     */
    protected void setAccounting(final boolean on) {
        if (fAcct == null) return;
        fAcct.setVisible(on);
        fAcctBut.setVisible(on);
        FLDVIS[9] =
                FLDVIS[16] = on;
        if (type_ != 3 && isProtected()) {
            fEnter.setVisible(on && GUtil.isWrite());
        }
        // Turning accounting off clears the account text, but only if the field is editable.
        if (on)
            TeaAccount.cbLoadAcct(fAcct);
        else
            if (fAcct.isEditable())
                fAcct.setText("");
    }

    protected void setCategory(final boolean on) {
        fCat.setVisible(on);
    }

    protected void setPurpose(final boolean on) {
        fPurpose.setVisible(on);
        // The default purpose from the "CLM" row, column 4, is filled in only on an unprotected
        // panel with a blank purpose.
        if (on && (!isProtected()) && fPurpose.isBlank())
            fPurpose.setText(G.data.getRow("CLM").getText(4));
    }

    /**
     * Stores the low and high rates in columns 28 and 29 and the currency code in 25. When that
     * code differs from column 26, it calls `setEuro` and changes the amount decimals. Column 27
     * takes the low rate only when the row is not euro and the rate is locked.
     */
    private boolean setLowHigh(final double low, final double high,
                               final GExr exc) {
        boolean euro = false;
        drExp.setNumber(28, low);
        drExp.setNumber(29, high);
        final String cd = exc.getCode();
        drExp.setText(25, cd);

        if (! cd.equals(drExp.getText(26))) {
            euro = setEuro(drExp);
            setDecs(exc.getDecimal());
        }
        if (! euro && fRateLock_) drExp.setNumber(27, low);
        return euro;
    }

    private void setDecs(final int dec) {
       fAmt.setDecimal(dec);
       fSpouse.setDecimal(dec);
    }


    /**
     * For a type 2 panel being switched off, visibility instead depends on a card parent whose
     * country in column 32 differs from the "CTYID" variable.
     */
    protected void setForeign(final boolean on) {
        if (fCtry == null) return;
        boolean vis = on;
        if(!on && (type_ == 2)) {
            final GRow panRow = getParent();
            vis  = isCard(panRow) &&
                !panRow.getText(32).equals(G.vars.getText("CTYID"));
        }
        fCtry.setVisible(vis);
        fRate.setVisible(vis);
        fRateText.setVisible(vis);
        // Hiding the foreign fields also resets the rate, recomputes the US amount and refreshes
        // the spread totals.
        if (!vis) {
            resetRate();// so that if user turns OFF this gets reset
            setUSAmount();
            spread.calcTotals(); // updates the total field.
        }
    }

    /**
     * Has an effect only when `fSpouseItem_` is set; otherwise every registered panel hides its
     * spouse fields.
     */
    protected void setSpouse(final boolean on) {
        boolean vis = (fSpouseItem_) ? on : false;
        final int size = childs_.size();
        for(int i = 0; i < size; i = i + 1)
            ((TccExpense) childs_.elementAt(i)).setSpouseEx(vis);
    }

    /**
     * The static flag is written even before the panel starts. The fields show only when the
     * current expense exists and `spApplies` accepts its code, and the US spouse field also needs
     * the US amount to be visible.
     */
    protected void setSpouseEx(boolean on) {
        spouseOn_ = on;
        if (isStarted()) {
            on &= (currExpense_ != null && spApplies(currExpense_.code_));
            fSpouse.setVisible(on);
            fUSSpouse.setVisible(on && fUSAmt.isVisible());
        }
    }

    /**
     * Free-text entry stays off whatever `on` is; only protection, search and the blank prompt
     * follow it.
     */
    protected void allowExpenseEntry(final boolean on) {
        fExp.setProtect(! on);
        fExp.setSearch(on);
        fExp.setEntry(false);
        fExp.setPromptOnBlank(on);
    }

    protected void loadExpenses() {
        loadExpenses(false);
    }

    /**
     * Returns the `G.gs("ENV")` message when no card exists for the row's code. For "ADVMOD" rows
     * with the advance module, it returns the result of `addAdvExp`, or null if that throws.
     * Otherwise it stacks a copy and returns null.
     */
    protected String addExpenseFromCard(final GRow exp) {
        if (TccBase.exp.getCard(getCode(exp), ExpSelect) == null) return G.gs("ENV");
        
        String res = null;
        final GRow grExpense = (GRow) exp.copy();
        if(TccBase.gotAdvMon && exp.getText(0).equals("ADVMOD")) {
            try {
                res = TccBase.adv.addAdvExp(grExpense);
            } catch (Exception e) {
            }
        } else {
            stacked_.addElement(grExpense);
        }       
        
        return res;
    }

    // notCardTrans false: keep the city (field 30) even when the city field is hidden
    private boolean addExpense(final GRow exp, final boolean applyRules, final boolean modalReview,
    							final boolean notCardTrans) {
        /* clear the dependent fields when the reimbursable flag is blank or no */
        final String reim = exp.getText(16);
        // A blank or NO reimbursable flag empties the dependent columns 17, 114 and 117.
        if (reim.length() == 0 || reim.equals(GPanel.NO)) {
            exp.setText(17, "");
            exp.setText(114, "");
            exp.setText(117, "");
        }
        // The city counts as hidden when the city field is not visible, but only for non-card
        // transactions.
        boolean cityInv = !isVis(fCity,-1,false);
        final int fld = 30;
         
        if(notCardTrans == false) cityInv = false;
        if (cityInv) {
        	exp.clear(fld);
        } else {
        	// The city text is saved so it can be written back into column 30 after the spread has
        	// taken the row.
        	saveC = exp.getText(fld);
        }
        
        final boolean rval = spread.addExpense(exp, applyRules, modalReview);
        
        if (!cityInv) {
        	exp.setText(fld,saveC);
        }
        
        return rval;
    }

    /**
     * Defaults to a non-card transaction, so a hidden city is cleared.
     */
    private boolean addExpense(final GRow exp, final boolean applyRules, final boolean modalReview) {
    	return addExpense(exp, applyRules, modalReview, true);
    }

    /**
     * Searches `theExp_` from the end and deletes only the first row whose code in column 15
     * matches. Returns false only for the uncleared-advance error, which leaves the row in place;
     * otherwise true, and the code is stacked.
     */
    protected boolean deleteExpenseFromCard(final GRow exp) {
        final String code = exp.getText(15);
        int i;

        boolean rc = true;
        final GRow grEx = theExp_;
        final int cnt = grEx.count();
        final GRow setLns = exp.getRow(46); // set lines, if multiple expenses exist
        final int setCnt = setLns.count();

        for (i = cnt - 1; i >= 0; i --)
            if (grEx.getRow(i).getText(15).equals(code)) {
            	if (TccBase.gotAdvMon) {
            		    // check to see if we are deleting an advance, which has history
            		    final GRow grCrd = grEx.getRow(i);
                        // An advance pay row with a negative amount in column 4 is taken off its
                        // advance only if that advance is cleared.
                        if (TccBase.adv.isAdvCrdPayCode(grCrd) && grCrd.getNumber(4) < 0) {
                        	if (TccBase.adv.isAdvCleared(grCrd)) {
                                TccBase.adv.removeExpAdv(grCrd);
                        	} else {
    		                    errorBox("The advance that this expense is applied to, also has an '" +
    		                    		 G.gs("ADV083") + "' applied.||You must first delete the '" +
    		                    		 G.gs("ADV083") + "' before you can delete this expense.");
    		                    return false;
                        	}
                        }
                }
                grEx.delete(i);
                rc = true;
                break;
            }
            
        // remove the records from the advance when there were no expenses
        if (cnt == 0) {
            final GRow advCrd = exp;
            if (advCrd.getText(0).equals("ADVCRD")) {
                // With set lines, each is removed from the advance, last first; otherwise the
                // "ADVCRD" row itself is removed.
                if (setCnt != 0) {
                    for (i = setCnt - 1; i >= 0; i --)
                        TccBase.adv.removeExpAdv(setLns.getRow(i));
                } else {
                    TccBase.adv.removeExpAdv(advCrd); // otherwise, delete one single value
                }
            }
        }
        stacked_.addElement(code);
        return rc;
    }

    private void setDefaultRec(final TccExp exp, final boolean force) {
       // set the default rec based on the expense type setup
       final String rec = drExp.getText(17);
       if (force || rec.length() == 0) {
            // 'Y' maps to YES, 'N' to NO, and anything else to blank; `force` overwrites an
            // existing value.
            final String rec_ = (exp.rec_ == 'Y') ? YES : ((exp.rec_ == 'N') ? NO : "");
            drExp.setText(17, rec_);
       }
    }

/**
 * Sets the card picture from the code in column 15, only for card rows.
 */
private void setCardGif(final GRow exp) {
    if (isCard(exp)) { // only if credit card
        final String code = exp.getText(15);
        fCardPic.setPicture(TccBase.code2card(code));
    }
}

    /**
     * Same as the full form with `longWaded` false.
     */
    public void setCellData(final GRow exp, final String code,
                            final String name, final double date,
                            final boolean rowSelected) {
        setCellData(exp, code, name, date, rowSelected, false);
    }

    /**
     * A null `exp` starts a new row from `code` and `name`; otherwise the code comes from the row
     * itself. The expense type is looked up, the panel items and picture are set, and `buildPanel`
     * lays out the fields. With no code, it falls back to a generic layout.
     */
    public void setCellData(final GRow exp, String code, final String name,
                            final double longDate,
                            final boolean rowSelected, final boolean longWaded) {
        // Skips this call once, when it is not for a selected row, and re-arms the flag.
        if((!fRunSetCellData_) && !rowSelected) {
            fRunSetCellData_ = true;
            return;
        }
        fAddTrans_ = exp == null;
        setEnterKey(fAddTrans_);

        TccExp curExpense = null;

        if (exp != null) {
        	code = getCode(exp);
            // A blank code is treated the same as no code.
            if (code.length() == 0) code = null;
        }

        if (code != null)
            curExpense = TccBase.exp.get(code);

        if (exp != null) {
            // Type 1 panels read category, purpose and account from the widgets before loading the
            // row, so a new row with blanks in columns 33, 34 or 24 inherits them.
            if (type_ == 1) {
                final String category = fCat.getText();
                final String purpose = fPurpose.getText();
                final String acct = fAcct.getText();
                loadExp(exp);

                // retain values of the last expense if they are not set on the new one
                if (drExp.isBlank(33)) {
                    drExp.setText(33, category);
                    if (curExpense != null) {
                        G.text2tag(curExpense.catname_, drExp, 104, 33);
                    }
                }
                if (drExp.isBlank(34))
                    drExp.setText(34, purpose);
                if (drExp.isBlank(24))
                    drExp.setText(24, acct);
                if (curExpense != null)
                    setDefaultRec(curExpense, false);
            } else {
                loadExp(exp);
            }
            lastExpense_ = drExp.getText(1);
            // A row with no code hides the receipt and VAT fields and restores the common field
            // list.
            if (code == null) {
                setPicture(null);
                fRec.setVisible(false);
                fRecWhy.setVisible(false);
                fVatRec.setVisible(false);
                fVatNum.setVisible(false);
                setItems((GVector) commonFields_.clone());
            }
            setCardGif(exp);
        }
        setDateData(longDate);
        
        if (exp == null) {
            if (code != null) {
                    populateFields(curExpense);
                drExp.setText(0, code);
                drExp.setText(1, name);
                lastExpense_ = name;
            }

            // `drExp` may still be null on a panel that has never loaded a row.
            if(drExp != null) drExp.setDate(2, longDate);
        }

        if (code != null) {
            if (curExpense != null) {
                setItems(getPanelDef(curExpense));
                setPicture(curExpense);
            } else {
                // For type 2, an unknown code uses the first selected expense. The method returns
                // at that entry even when the lookup gives null, in which case nothing is built.
                if(type_ == 2){
                    // use the first selected expense
                    for(int sx = 0; sx < ExpSelect.length; sx++){
                        if(ExpSelect[sx]){
                            setCursor(fExp);
                            final TccExp elvis = TccBase.exp.get(sx);
                            if(elvis != null) {
                                code = elvis.code_;
                                populateFields(elvis);
                                setItems(getPanelDef(elvis));
                                curExpense = elvis;
                                buildPanel(curExpense, true, 1, true);// creates the items
                            }
                            return;
                        }
                    }
                }
                if (curExpense == null)
                    return;
            }
        }

        // New rows start with zero amounts in columns 3, 4, 85, 119 and 120, and "N" in 118.
        if (exp == null && fAmt != null) {
            drExp.setNumber(4, 0d);
            drExp.setNumber(3, 0d);
            drExp.setNumber(85, 0d);
            drExp.setText(118, "N");
            drExp.setNumber(119, 0d);
            drExp.setNumber(120, 0d);
        }

        // The add button hides for rows without a code unless `flagC_` is set.
        if (code == null && fAdd != null && !flagC_) fAdd.setVisible(false);
        if (code != null) {
            // Build mode is 1 for a new row when `longWaded` is false, and 2 otherwise.
            buildPanel(curExpense, exp == null, (exp == null) && !longWaded ? 1 : 2, true);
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
            if (exp != null) populateCtry(exp);
            protectData();
        }//End else
	}

    public void stackExpense(final GRow exp) { stackExp_ = exp; }

    /**
     * Finds the payment row by the code in column 20. With the advance module, a code containing a
     * colon after its first character uses the trimmed part before it, so "X1 : 9" looks up "X1".
     * Returns the payment type, or "CASH" when no row matches.
     */
    protected String getPayCode(final GRow exp) {
       GRow grPay;

       grPay = pay_.findRow(1,exp.getText(20));
       if(TccBase.gotAdvMon) {
          final String payC = exp.getText(20);
          int i;
          if((i = payC.indexOf(':')) > 0) {
             final String code = payC.substring(0,i).trim();
             grPay = pay_.findRow(1,code);
          }
       }
       if(grPay != null) return grPay.getText(0);
       else return "CASH";
    }


    /**
     * Protected panels always pass. Card rows on non-type-2 panels run a shorter chain that ends
     * with the currency check. Other rows run the full chain, and only a pass through every check
     * returns true.
     */
    protected boolean checkCommonFields(final boolean items, final boolean rate) {
        if (isProtected()) return true;
        boolean flag = items;
        if (currExpense_ != null) {
            // Item checks apply only when items are requested and the expense type does not force
            // items for this row kind (card or expense), except on type 2 panels, where they
            // always apply.
            flag &= (isCard(drExp) ? !currExpense_.pitemforce_ : !currExpense_.itemforce_)
                 || type_ == 2;
            // A negative amount fails when the type disallows negatives for card ('C') or expense
            // ('E') rows, or when column 21 is "CPAID".
            if (chkNeg_ && (drExp.getNumber(3) < 0d)) {
                if (! currExpense_.getNegative(isCard(drExp) ? 'C' : 'E')) {
                    error(fAmt, G.gs("NAF"));
                    return false;
                }
                else if (drExp.getText(21).equals("CPAID")) {
                    error(fAmt, G.gs("NAF"));
                    return false;
                }
            }
        }
        if (!checkExpense()) {
            // On type 1, a failed expense check reopens the expense list.
            if (type_ == 1) fExp.showList(true);
            return false;
        }
        boolean result = false;
        if (isCard(drExp) && (type_ != 2)) {
            if(1 == 1 && checkVat() && checkSpouse() && checkRec() &&
                checkCategory() && checkPurpose() &&
                checkVendor() &&
                checkCity() && checkRequired(fCity, 8) &&
                checkRequired(fCtry, 10))
                result = checkCtyCur();
        } else if (1 == 1 && checkDate() &&
               (!chkAmt_ || (! flag) || checkAmount() && checkVat()) &&
               checkRec() && checkSpouse() &&
               checkCategory() && checkPurpose() &&
               (type_ != 2 || checkRequired(fReim, 15)) && checkPayment() &&
               checkVendor() && checkCity()
               && (!chkRate_ || (!rate) || checkExRate())
               && ! (fAcct.isVisible() && ! checkAcct())
               && checkCtyCur()) {
            result = true;
        }
        return result;
    }

    /**
     * Uses the city in column 30 and keeps only the list index.
     */
    public static int determineLocType(final GRow drExp) {

	return determineLocTypeReg(drExp, 30)[0];
    }
    /**
     * Example: "Xville" not in list 0 but found as "Xville," in list 1 gives [1, 1], while a plain
     * match in list 1 gives [1, 0]. Any match in list 0 gives [0, 1].
     */
    public static int[] determineLocTypeReg(final GRow drExp, final int fld) {

        // [0]: 0 = first location list or primary currency, 1 = otherwise
        // [1]: 1 = matched in a list with a trailing comma or in the first list, 0 = otherwise
        final String city =  drExp.getText(fld).trim();
        final int[] r = new int[2];
        r[0] = -1;
        r[1] = 0;
        boolean altc = false;
        int fc;
        if (city.length() > 0) {
            final String[][] locEx = TccExpBase.getLocExS();
            int list = 0;
            if ((fc = GUtil.findIgnoreCase(locEx[0], city)) == -1)
                altc = ((fc = GUtil.findIgnoreCase(locEx[0], city + ',')) == -1);
            if (altc) {
                list = 1;
                if ((fc = GUtil.findIgnoreCase(locEx[1], city)) == -1)
                    altc = ((fc = GUtil.findIgnoreCase(locEx[1], city + ',')) == -1);
            }

            if (fc != -1) {
                r[0] = list;
                r[1] = altc ? 0 : 1;
            }
        }
        // With no match or a blank city, the primary currency code in column 25 gives 0 and any
        // other gives 1. In this case only, column 32 also gets the country ISO of the first rate
        // whose text equals column 26, or is cleared when there is none.
        if (r[0] == -1) {
            if (drExp.getText(25).equals(G.exr.
               getPCurrency().getCode(true))) r[0] = 0;
            else {
                r[0] = 1;
            }
            r[1] = 0;
            // look up the country from the exchange rate on the expense
            GExr exr;
            final GVector vec = G.exr.getContents();
            boolean found = false;
            exr = null;
            final int max = vec.size();
            final String country = drExp.getText(26);
            for (int i = 0; i < max && !found; i++) {
                exr = (GExr) vec.elementAt(i);
                if (exr.getText().equals(country)) found = true;
            }
            if (found) {
                drExp.setText(32, exr.getCountryISO());
            } else
                drExp.clear(32);
        }
        return r;
    }
}
