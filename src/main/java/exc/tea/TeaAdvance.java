/*
 * Drives the advance-expense form. onStart lays out a protected balance field, a hidden USD
 * balance label, a carry-over combo filled from the SYS_ADV list and a red warning label.
 * onDisplay records the original amounts, and the combo's change message keeps the stored
 * carry-over code and the warning in step while creating. onCheck recomputes the USD amount and
 * both balances through setUSAmount, which also spreads the USD total over the items in row 46,
 * then maps the combo text to a code and hands the row to TccCard. onAdding and onDeleteEx link
 * and unlink CTA items with card expenses through the 'D' flag in column 90.
 */
package exc.tea;

import exc.com.GRow;
import exc.com.GUtil;
import exc.com.GXDNumber;
import exc.gx.G;
import exc.gx.GCombo;
import exc.gx.GNumber;
import exc.gx.GPanel;
import exc.gx.GText;

import java.awt.Color;

class TeaAdvance extends TeaExpBase {
    /**
     * Column indices into the expense row; each ...USD column holds the converted counterpart of
     * the column named before it, and CARRYOVERCODE holds the code for the text in CARRYOVERTEXT.
     */
    public static final int CARRYOVERTEXT = 65;
    public static final int CARRYOVERCODE = 66;
    public static final int BALANCE = 55;
    public static final int BALANCEUSD = 56;
    public static final int ORIGEXPAMT = 57;
    public static final int ORIGEXPAMTUSD = 58;
    public static final int EXPAMOUNT = 3;
    public static final int EXPAMOUNTUSD = 4;

    private GCombo fCarryOver = null;
    private GNumber fBalance = null;
    private GText fUSBalance = null;
    /**
     * Static, so every instance shares the list last loaded in onStart; column 0 holds a code and
     * column 1 its description, which updateCarryCode maps back to the code.
     */
    private static GRow adv_ = null;
    private boolean fWrite_ = GUtil.isCreating();
    private static final String ADV = G.gs("ADV");
    private GText fWarn = null;

    protected void onStart(GRow drExp) {
        super.onStart(drExp);
        fBalance = new GNumber(drExp.defineNumber(BALANCE));
        fBalance.setLabelc(G.gs("RB1"));
        fBalance.setProtect(true);
        fBalance.setTipText(G.gs("TRA"));
        if (!GUtil.de)
            e.add(TccExpense.col1, TccExpense.line[4],
                  120, 18+1, fBalance);

        fUSBalance = new GText();
        // BALANCEUSD keeps two decimals; its value reaches the screen only through the fUSBalance
        // text that setUSBalance fills.
        drExp.defineNumber(BALANCEUSD).setDecimal(2);
        fUSBalance.setVisible(false);
        e.add(TccExpense.col1+120+2, TccExpense.line[4]+2,
              60, 18-2, fUSBalance);

        adv_ = G.getList("SYS_ADV");
        fCarryOver = new GCombo(drExp.defineText(CARRYOVERTEXT));
        fCarryOver.setLabelc(G.gs("CBT"));
        fCarryOver.setEntry(false);
        // Message 123 is the one onChange handles, and onDisplay sends the same number so the code
        // and warning are refreshed on first display.
        fCarryOver.setMessage(123);
        fCarryOver.setTipText(G.gs("WTD"));
        if (!GUtil.de) {
            e.add(TccExpense.col1, TccExpense.line[5],
                  180, 18+1, fCarryOver);
            for (int i=0; i < adv_.count(); ++i) {
                GRow dr = adv_.getRow(i);
                // For type A the CARRY option is left out, so the CARRY code that triggers the
                // warning cannot be picked from the combo.
                if (type("A") && dr.getText(0).equals("CARRY"))
                    continue;
                fCarryOver.add(dr.getText(1));
            }
        }

        fWarn = new GText(G.gs("COCM"));
        fWarn.setForeground(Color.white);
        fWarn.setBackground(Color.red);
        fWarn.setBorder(Color.black);
        fWarn.setVisible(false);
        if (!GUtil.de)
            e.add(TccExpense.col1+1, TccExpense.line[6]+1, fWarn);

        // Column 16 is set to NO here and again after every passing check.
        drExp.setText(16, GUtil.NO);
        e.commonFieldsML_ = e.getItems().copy(); // save eItems
    }

    protected void onDisplay(GRow drExp) {
        super.onDisplay(drExp);
        // Zero means no original amount is stored yet, so the first display copies the current
        // amount and its USD value; later edits are measured against these to get the balance.
        if (drExp.getNumber(ORIGEXPAMT) == 0) {
            drExp.setNumber(ORIGEXPAMT, drExp.getNumber(EXPAMOUNT));
            drExp.setNumber(ORIGEXPAMTUSD, drExp.getNumber(EXPAMOUNTUSD));
        }
        setUSBalance(drExp);
        onChange(123); // maybe update fWarn,...
    }

    protected void protectData(boolean fCard,
                               boolean fItem) {
        // Once a carry-over choice is made the combo is locked, unless e.type_ is 1.
        boolean protectCarry = (e.type_ != 1) &&
                                fCarryOver.isVisible() &&
                                !fCarryOver.isBlank();
        fCarryOver.setProtect(protectCarry);

        if (!GUtil.isCreating()) return;

        // While creating, a form with neither an amount nor a remaining balance cannot be added or
        // entered.
        if ((e.fAmt.getNumber() == 0) &&
            (fBalance.getNumber() == 0)) {
            e.fAdd.setEnabled(false);
            e.fEnter.setEnabled(false);
        }
    }

    protected boolean onCheck(GRow drExp) {
        boolean rc = false;
        if (!GUtil.isCreating()) return true;
        if (!e.isCard(drExp)) {
            e.errorBox(G.gs("EOEC"));
            return false;
        }
        if (super.onCheck(drExp)) {
            setUSAmount(drExp); // also sets balance and US balance
            // A visible combo must hold a choice; rc stays false here, so the check fails.
            if (fCarryOver.isVisible() && fCarryOver.isBlank()) {
                e.error(fCarryOver, GPanel.REQUIRED);
            } else {
                // Fails when the text matches no SYS_ADV description.
                if (!updateCarryCode())
                    return false;
                drExp.setText(16, GUtil.NO);
                rc = true;

                // The card sees the row only after the USD amounts, balances and carry-over code
                // have been written.
                TccCard c = (TccCard) G.createObject("exc.tea.TccCard");
                c.setAdvanceBalance(drExp);
            }
        }
        return rc;
    }

    private boolean updateCarryCode() {
        // map from description to code
        String carryText = fCarryOver.getText();
        // Blank text leaves the stored code as it was instead of clearing it.
        if (carryText.length() > 0) {
            GRow grr = adv_.findRow(1, carryText);
            if (grr == null) return false;
            e.drExp.setText(CARRYOVERCODE,
                          adv_.findRow(1, carryText).getText(0));
        }
        return true;
    }

    public boolean onChange(int msg, Object o1, Object o2, Object o3) {
        switch (msg) {
            case 123:
                // Outside creation mode neither the code nor the warning changes; any message
                // returns true.
                if (GUtil.isCreating()) {
                    updateCarryCode();
                    updateWarning();
                }
                break;
            default:
                break;
        }
        return true;
    }

    private void updateWarning() {
        // Tests the stored code rather than the combo text, which is why onChange refreshes the
        // code first.
        fWarn.setVisible((fBalance.getNumber() != 0) &&
                         e.drExp.getText(CARRYOVERCODE).equals("CARRY"));
    }

    private void setUSAmount(GRow drExp) {
        double val = drExp.getNumber(EXPAMOUNT);
        double rate = e.fRate.getNumber();
        boolean useRate = (rate != 1);
        GXDNumber nn = drExp.number(ORIGEXPAMT);
        int decs = nn.getDecimal();

        // If the amount was cut below the original, the USD value is the new amount divided by the
        // rate; otherwise the original USD value is kept. With rate 1 the USD value is the amount
        // itself. Example: original 300, amount 150, rate 1.5 gives 100.
        if (GUtil.round(nn.getNumber(),decs) - GUtil.round(val,decs) > 0) {
            if (useRate) val = G.round(val / rate); // convert with rate
        }
        else if (useRate) val = drExp.getNumber(ORIGEXPAMTUSD);
        drExp.setNumber(EXPAMOUNTUSD, val);
        if (useRate) e.fUSAmt.setText(G.formatC(val));

        // Balances are original minus current in each currency; in the example above 150 (USD 100)
        // remains.
        val = GUtil.round(drExp.getNumber(ORIGEXPAMT) - drExp.getNumber(EXPAMOUNT),decs);
        fBalance.setNumber(val);
        val = G.round(drExp.getNumber(ORIGEXPAMTUSD) - drExp.getNumber(EXPAMOUNTUSD));
        drExp.setNumber(BALANCEUSD, val);
        setUSBalance(drExp);

        // make items sum match USD, the last item takes the difference

        GRow gr = (GRow) drExp.field(46);
        // Each item's column 3 is divided by the rate into column 4.
        if (gr != null) {
            val = drExp.getNumber(EXPAMOUNTUSD);
            double d = 0.0;
            double tot = 0.0;
            int count = gr.count();
            GRow gri = null;
            for (int i=0; i < count; ++i) {
                gri = gr.getRow(i);
                d = GUtil.round(gri.getNumber(3) / rate,
                                decs);
                tot += d;
                gri.setNumber(4, d);
            }
            // The last item absorbs the rounding gap so the items add up to the USD amount. At
            // rate 3, with items of 10, 10 and 10 and a USD amount of 10.00 at two decimals, each
            // item becomes 3.33 and they sum to 9.99, so the last item is raised to 3.34.
            if (count > 0 && val != 0) {
                tot = G.round(tot);

                if (tot != val) {
                    gri.setNumber(4,
                                  G.round(gri.getNumber(4) +
                                          (val - tot)));
                }
            }
        }
    }

    private void setUSBalance(GRow drExp) {
        // The balance, combo and warning appear only when the expense has items and a nonzero
        // balance; hiding the combo also drops the required check in onCheck and the lock in
        // protectData.
        boolean showBalance = (drExp.getRow(46).count() > 0) &&
            (drExp.getNumber(BALANCE) != 0);
        fCarryOver.setVisible(showBalance);
        if (!showBalance)
            fWarn.setVisible(false);
        fBalance.setVisible(showBalance);
        // The USD balance is shown only alongside a visible balance and a rate other than 1.
        boolean showUS = (e.fRate.getNumber() != 1) && fBalance.isVisible();
        fUSBalance.setVisible(showUS);
        if (showUS) {
            String balanceText =
                G.format(drExp.getNumber(BALANCEUSD));
            fUSBalance.setText(G.exr.parseText(" &1 ", balanceText));
        }
    }

        // adds or removes the 'D' flag
        private static void addFlag(GRow gr, boolean add) {
            int k;
            String flgs = gr.getText(90);
            // Returns early when the flag is already in the wanted state, so adding twice never
            // doubles it.
            if (((k = flgs.indexOf('D')) == -1) && !add ||
                (k != -1) && add)
                return; // nothing to change
            if (add) {
                flgs = flgs + "D";
            } else {
                // Removal cuts out only the first 'D', e.g. "XDY" becomes "XY".
                StringBuffer sb = new StringBuffer();
                if (k > 0)
                    sb.append(flgs.substring(0, k));
                if (k+1 < flgs.length())
                    sb.append(flgs.substring(k+1));
                flgs = new String(sb);
            }
            gr.setText(90, flgs);
        }

    protected boolean onAdding(GRow drExp, boolean addtrans) {
        GRow gr = drExp.getRow(46);
        int cnt = gr.count();
        TccCard c = (TccCard) G.createObject("exc.tea.TccCard");
        boolean found = false;
        for (int i=0; i < cnt; ++i) {
            GRow gra = gr.getRow(i);
            // Each CTA item names a card expense by the key in its column 67. A copy of that
            // expense becomes a CTB entry that takes the item's columns 12 and 13, points back at
            // this advance through its column 15, and is flagged 'D'.
            if (TccExpense.getCode(gra).equals("CTA")) {
                String key = gra.getText(67);
                GRow grb  = c.getExpense(key);
                if (grb != null) {
                    grb = (GRow) grb.copy();
                    String s = "";
                    grb.setText(0, "CTB");
                    grb.setText(1, TccBase.exp.get("CTB").text_);
                    grb.setText(13, gra.getText(13));
                    grb.setText(12, gra.getText(12));
                    s = drExp.getText(15);
                    grb.setText(67, s);
                    addFlag(grb, true);
                    found = true;
                }
                c.applyExpense(key, grb);
            }
        }
        // The advance itself is flagged when at least one card expense was linked.
        if (found)
            addFlag(drExp, true);
        return true;
    }

    protected boolean onDelete(GRow drExp) {
        return onDeleteEx(drExp, e);
    }

    /**
     * Static, so it can run against any TccExpense form passed in, not just this instance's.
     */
    protected static boolean onDeleteEx(GRow drExp, TccExpense e) {
        GRow gr = drExp.getRow(46);
        int cnt = gr.count();
        TccCard c = (TccCard) G.createObject("exc.tea.TccCard");
        boolean found = false;
        for (int i=0; i < cnt; ++i) {
            GRow gra = gr.getRow(i);
            if (TccExpense.getCode(gra).equals("CTA")) {
                // Deleting unlinks each CTA item's expense by clearing the 'D' flag and the link
                // field 67 that onAdding set, then removes this expense's own card entry.
                String key = gra.getText(67);
                GRow grb  = c.getExpense(key);
                addFlag(grb, false);
                grb.clear(67);
                c.removeCard(key);
                found = true;
            }
        }
        // After the items are unlinked, the advance's own 'D' flag and card entry, keyed by column
        // 15, are removed and false is returned; with no CTA items nothing is changed and true is
        // returned.
        if (found) {
            String key = drExp.getText(15);
            GRow grb  = c.getExpense(key);
            addFlag(grb, false);
            c.removeCard(key);
            if (e.getSpread() instanceof TccSpread)
                e.clearExpense();
            return false;
        }
        return true;
    }
}
