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

public class TccExpense extends GPanel
{
    private Hashtable hashData_ = new Hashtable (40);
    private GVector expObjects_ = null; // holds one instance of TeaExpBase derived objects per expense type
    private GVector commonFields_ = null; // all fields on panel if isn't one for a particular expense, also
                                          // has the fields that are on all expense item panels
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

    private TeaExpBase opexp = null; // holds instances of operating item's class for this expense type
    protected TccExp currExpense_ = null;
    protected int type_ = 0;
    private boolean fYes_ = true;
    private GRow reim_;
    protected String homecurc_ = null;
    private GRow itemexp_ = null;
    private boolean fCreating_;
    private GRow saveExp_;
    protected boolean fAdvance_ = false;
    protected boolean[] locReg_ = null;
    private double amtrec_ = 0d;
    private double amtrecvat_ = 0d;
    private boolean vatrec_ = false;
    private boolean vatnum_ = false;
    private String namecat_ = null;
    private static int homedec_;

    private boolean doVat (int op, GRow exp, GRow parent, boolean card, TccExpBase te)
    {
        return doVat (op, exp, parent, card, te, Double.MAX_VALUE);
    }

    /**
     * amtexp is passed through to the VAT calculation, with MAX_VALUE as the no-limit default. The
     * method returns false without calculating when the city has no location type.
     */
    private boolean doVat (int op, GRow exp, GRow parent, boolean card, TccExpBase te, double amtexp)
    {
        boolean cvis = isVis (fCity, -1, false);
        boolean regind = false;

        int lt = fCity.getLocType ();
        if (lt == -1) return false;

        // A registration is counted only when the location type requires one, the city is shown,
        // and a city is chosen.
        if (locReg_ != null && locReg_ [lt] && cvis)
        {
            regind = fCity.getSelectedObject () != null;
        }

        // An empty payment code is filled from the expense type's default before the reimbursement
        // code is looked up. findRow is assumed to match; a code missing from the table would
        // throw.
        String s = exp.getText (12);
        if (s.length () == 0)
        {
            TccExp t = TccBase.exp.get (getCode (exp));
            if (t != null)
            {
                s = t.redef_;
                exp.setText (12, s);
            }
        }
        exp.setText (13, reim_.findRow (1, s).getText (0));

        boolean rc = TccBase.vat.doVat (op, exp, parent, card, homecurc_, (cvis), lt, te, regind, amtexp);
        if (fVatReset != null) fVatReset.setTipText (G.gs ("VTT") + ": " + GUtil.format (exp.getNumber (119), exp.number (3).getDecimal ()));
        return rc;
    }

    private GRow getVATRecInfo (GRow exp, GRow parent, double amtrec)
    {
        boolean cvis = isVis (fCity, -1, false);
        boolean regind = false;

        int lt = fCity.getLocType ();
        if (lt == -1) return null;

        if (locReg_ != null && locReg_ [lt] && cvis)
        {
            regind = fCity.getSelectedObject () != null;
        }

        return TccBase.vat.getVATRecInfo (exp, parent, (cvis), lt, regind, amtrec);
    }

    private void setReceipt ()
    {
        if (type_ == 3 && getParent () != null)
        {
            // set advance
            boolean adv = false;
            String parCode = getParent ().getText (0);
            adv = (TccBase.isAdvance (parCode) || parCode.equals ("ADC"));

            boolean v = false;

            if (adv && drExp.getText (16).equals (GUtil.YES)) v = true;

            fRec.setVisible (v);
            if (v)
            {
                if (drExp.getText (17).equals (GUtil.NO))
                {
                    // why not
                    fRecWhy.setVisible (true);
                    fVatRec.setVisible (false);
                }
                else
                {
                    fRecWhy.setVisible (false);
                    if (drExp.getText (113).equals (YES)) fVatRec.setVisible (true);
                    else fVatRec.setVisible (false);
                }
            }
            else
            {
                fRecWhy.setVisible (false);
                fVatRec.setVisible (false);
            }
        }

        // For type 3, the receipt answer is only shown when it holds a value.
        if (type_ == 3 && fRec.isBlank ()) fRec.setVisible (false);
        // Type 3 takes its receipt state from the parent row set above, so the recalculation below
        // is skipped.
        if (currExpense_ == null || type_ == 3)
        {
            return;
        }

        // Items of type 2 show no receipt fields unless they belong to an advance.
        if (type_ == 2 && !fAdvance_)
        {
            fRec.setVisible (false);
            fRecWhy.setVisible (false);
            fVatRec.setVisible (false);
            fVatNum.setVisible (false);
            return;
        }
        double d = drExp.getNumber (4);

        // set REIM
        boolean reim = false;
        if (!drExp.isBlank (46))
        {
            GRow grm = drExp.getRow (46);
            int count = grm.count ();
            d = 0d;
            for (int k = 0; k < count; k++)
            {
                GRow grm1 = grm.getRow (k);
                boolean reimi = grm1.getText (13).equals ("REIM");
                if (reimi) d += grm1.getNumber (4);
                reim |= reimi;
            }
        }
        else reim = drExp.getText (13).equals ("REIM");

        // A row not marked REIM is still treated as reimbursable if its payment code maps to REIM
        // in the reimbursement table.
        if (!reim)
        {
            GRow grb = reim_.findRow (1, drExp.getText (12));
            if (grb != null) reim = grb.getText (0).equals ("REIM");
        }

        double over = amtrec_;
        double vatover = amtrecvat_;
        // The receipt is asked for when reimbursable amounts reach the lower of the two limits.
        // When itemized, only the REIM items count toward the amount.
        boolean v = (reim && (d >= Math.min (over, vatover)));
        boolean vi = (iReq () && reim);

        // For a card charge that needs no receipt, the receipt flags are forced to NO so they do
        // not carry over from an earlier state.
        if (isCard (drExp) && type_ != 2)
        {
            if (!currExpense_.poprec_ && !fVat.isVisible () && !fMultTax.isVisible () &&
                !TccBase.vat.isTaxed (drExp.getText (32), drExp.getText (0))) v = false;
            if (vi) v = true;
            if (!v)
            {
                drExp.setText (17, NO);
                drExp.setText (114, NO);
                drExp.setText (116, NO);
                drExp.setText (117, "");
            }
        }
        else if (vi) v = true;

        // Defaults are reapplied only when visibility actually changes, so a value the user
        // entered is kept while the field stays shown.
        if (!v && fRec.isVisible ())
        {
            setDefaultRec (currExpense_, true);
            drExp.clear (41);
            drExp.clear (114);
            drExp.clear (117);
        }
        else if (v && !fRec.isVisible ()) setDefaultRec (currExpense_, false);

        fRec.setVisible (v);

        if (TccPerDiem.updateRec (getCode (drExp)))
        {
            // MAX_VALUE means no limit. It is stored as the largest amount the number fields take.
            drExp.setNumber (14, over == Double.MAX_VALUE ? 9999999999999.99d : over);
            drExp.setText (16, v ? YES : NO);
            drExp.setNumber (112, vatover == Double.MAX_VALUE ? 9999999999999.99d : vatover);
            drExp.setText (113, v && vatrec_ ? YES : NO);
            drExp.setText (116, v && vatnum_ ? YES : NO);
        }
        else
        {
            drExp.setNumber (14, 0d);
            drExp.setText (16, NO);
            drExp.setNumber (112, 0d);
            drExp.setText (113, NO);
            drExp.setText (116, NO);
            drExp.setText (117, "");
            fRec.setVisible (false);
        }

        setReceiptWhy (false);
    }

    private void setReceiptWhy (boolean cursor)
    {
        // The reason field applies only when a receipt is required but not provided. VAT receipt
        // fields are considered only when it is hidden.
        boolean v = drExp.getText (16).equals (YES) && drExp.getText (17).equals (NO);
        boolean v1 = fRecWhy.isVisible ();
        if (currExpense_ != null) v &= !currExpense_.getStop ();
        fRecWhy.setVisible (v);
        // The cursor jumps only the first time the field appears empty, not on every refresh.
        if (cursor && v && fRecWhy.isBlank () && !v1)
        {
            setCursor (fRecWhy);
        }
        else if (!v) fRecWhy.clear ();

        if (!v)
        {
            v = drExp.getText (16).equals (YES) && drExp.getText (17).equals (YES) &&
                drExp.getText (113).equals (YES);
            v1 = fVatRec.isVisible ();
            fVatRec.setVisible (v);
            if (cursor && v && fVatRec.isBlank () && !v1)
            {
                setCursor (fVatRec);
            }
            else if (!v)
            {
                fVatRec.setText ("");
                fVatNum.setText ("");
            }

            // The VAT number is shown only when the row asks for it and the number is required for
            // this expense.
            if (v && drExp.getText (114).equals (YES) && vatnum_)
            {
                fVatNum.setVisible (true);
            }
            else
            {
                fVatNum.setVisible (false);
                fVatNum.setText ("");
            }
        }
        else
        {
            fVatRec.setVisible (false);
            fVatRec.setText ("");
            fVatNum.setVisible (false);
            fVatNum.setText ("");
        }
    }

    protected void setUSAmount ()
    {
        try
        {
            double rate = fRate.getNumber ();
            // A zero rate leaves all converted amounts as they are. This avoids dividing by zero.
            if (rate == 0) return;
            int dec = homedec_;

            GRow gr = drExp.getRow (46); // itemize array
            int count = gr.count ();
            boolean itm = count > 0;
            double [] dd = null;
            int largeIndex = 0; int x = 0; double largestAmt = 0d;

            double val = fAmt.getNumber (), compAmt = 0d;
            // An unitemized card charge already carries its converted amount, so that amount is
            // the target instead of a fresh conversion of the entry.
            if (isCard (drExp) && !isItemize ())
            {
                compAmt = drExp.getNumber (4);
            }
            else compAmt = GUtil.round (val / rate, dec);

            if (itm)
            {
                dd = new double [2];
                dd [1] = dd [0] = 0d;
                GRow gri = null;
                for (int i = 0; i < count; i++)
                {
                    gri = gr.getRow (i);

                    double d = GUtil.round (gri.getNumber (3) / rate, dec);
                    dd [0] += d;
                    gri.setNumber (4, d);
                    // The ">=" means that on ties, the later item becomes the one that takes any
                    // leftover difference.
                    if (Math.abs (d) >= Math.abs (largestAmt)) {largeIndex = i; largestAmt = Math.abs (d);}

                    d = GUtil.round (gri.getNumber (7) / rate, dec);
                    dd [1] += d;
                    gri.setNumber (8, d);
                    gri.setNumber (27, rate);
                }

                // The item conversions are rounded one at a time, so their sum can drift from the
                // rounded total. For example, with rate 2 and 2 decimals, items 0.01 and 0.01 each
                // convert to 0.01, but the entry 0.02 converts to 0.01, so 0.01 too much must be
                // taken back from the items.
                if (G.round (dd [0]) != compAmt)
                {
                    double diff = G.round (G.round (dd [0]) - compAmt);
                    dd [0] = compAmt;

                    // The step is one unit in the last home decimal, 0.01 for 2 decimals. It is
                    // raised to the per-item share when the difference spread evenly is larger
                    // than that.
                    double unit = G.round (1/Math.pow (10, dec));
                    boolean pos = ((val >= 0) ? true : false);
                    double itmDiff = G.round (diff/count);
                    if (Math.abs (itmDiff) > unit) unit = Math.abs (itmDiff);
                    double diffAlloc = diff, nd = 0d;

                    // The sign of the step follows the difference, so subtracting it moves each
                    // item toward the target in either direction.
                    if (diff < 0) unit = G.round (unit * -1);
                    for (x=0; x<count && diffAlloc != 0; x++)
                    {
                        gri = gr.getRow (x);
                        // The last step is cut down to what remains, so no item is adjusted past
                        // the total.
                        if (Math.abs (diffAlloc) < Math.abs (unit)) unit = diffAlloc;
                        nd = G.round (gri.getNumber (4) - unit);
                        // A step is applied only if the item keeps the sign of the entered amount.
                        // Items that would cross zero are skipped.
                        if ((pos && nd>=0) || (!pos && nd<0))
                        {
                            gri.setNumber (4, nd);
                            diffAlloc = G.round (diffAlloc-unit);
                        }
                    }
                    // Whatever could not be spread without flipping a sign goes onto the item with
                    // the largest absolute converted amount.
                    if (diffAlloc != 0) gr.getRow (largeIndex).setNumber (4, G.round (gr.getRow (largeIndex).getNumber (4) - diffAlloc));
                }
                if (!isCard (drExp) && !isItemize ()) drExp.setNumber (4, G.round (dd [0]));

                drExp.setNumber (8, G.round (dd [1]));
            }

            boolean v = isInter ();
            if (isCard (drExp) && !isItemize ()) val = drExp.getNumber (4);
            else if (v) val = ((itm) ? dd [0] : GUtil.round (val / rate, dec));
            drExp.setNumber (4, val); // converted amount

            if (v) fUSAmt.setText (G.formatC (val));
            fUSAmt.setVisible (v && fAmt.isVisible ());
            if (fSpouse.isVisible ())
            {
                val = fSpouse.getNumber ();
                if (v) val = ((itm) ? dd [1] : GUtil.round (val / rate, dec));
                drExp.setNumber (8, val);
                if (v) fUSSpouse.setText (G.formatC (val));
                fUSSpouse.setVisible (v);
            }
        }
        catch (Exception ex) {}
    }

    /**
     * One row is kept per expense code. Later saves load into that row instead of replacing it, so
     * other holders of the row see the update.
     */
    private void saveExpData (GRow r)
    {
        String code = getCode (r);
        GRow old = (GRow) hashData_.get (code);
        if (old != null) old.load (r);
        else hashData_.put (code, r.copy ());
    }

    private void savePanelDef (TccExp te, GVector items)
    {
        TeaExpBase opexp = (TeaExpBase) getExpenseObject (te.index);
        opexp.setItems (items);
    }

    private GVector getPanelDef (TccExp te)
    {
        TeaExpBase opexp = (TeaExpBase) getExpenseObject (te.index);
        GVector v = opexp.getItems ();
        if (v != null) return v;
        // When no layout has been saved for the expense type, a copy of the common fields is
        // returned, so changes to it leave the shared list alone.
        return (GVector) commonFields_.clone ();
    }

    public void setProtect (boolean b)
    {
        super.setProtect (b);

        setProtectItems (commonFieldsTL_, b);
        setProtectItems (commonFieldsBL_, b);
        setProtectItems (commonFieldsTR_, b);
        setProtectItems (commonFieldsBR_, b);

        GVector eo = expObjects_;
        int count = eo.size ();
        for (int i = 0; i < count; i++)
        {
            TeaExpBase te = (TeaExpBase) eo.elementAt (i);
            if (te != null)
                setProtectItems (te.getItems (), b);
        }

        setButtons ();
        // The visible panel is rebuilt so the new protection takes effect on the fields shown.
        if (currExpense_ != null && isVisible ()) buildPanel (currExpense_, false, 2, true);
        fCreating_ = GUtil.isCreating ();
    }

    private void setProtectItems (GVector v, boolean b)
    {
        if (v == null) return;
        int count = v.size ();
        for (int i = 0; i < count; i++)
        {
            GXItem it = (GXItem) v.elementAt (i);
            it.setProtect (b);
            it.setProtectPanel (b);
        }
    }

    private GRow restoreExpData (String code)
    {
        Object o = hashData_.get (code);
        return (GRow) o;
    }

    protected void setItemizeExp (GRow exp)
    {
        itemexp_ = exp;
    }

    protected GRow getRoot ()
    {
        return itemexp_;
    }

    private void nullRows (GRow gr)
    {
        gr.setRow (46, null);
        gr.setRow (43, null);
        gr.setRow (44, null);
        gr.setRow (45, null);
        gr.setRow (79, null);
        gr.setRow (82, null);
        gr.setRow (106, null);
    }

    /**
     * The child rows are cleared first so that load does not keep rows from the previous expense.
     */
    private void loadExp (GRow gr)
    {
        nullRows (drExp);
        drExp.load (gr);
        String s = drExp.getText (25);
        GExr exr = (GExr) G.exr.get (s);
        // An unknown currency falls back to the home decimals.
        if (exr == null) setDecs (homedec_);
        else setDecs (exr.getDecimal ());

        fCtry.removeAll ();
        populateCtry (gr);

        saveExp (null);
    }

    /**
     * Only type 0 keeps a snapshot. onClose compares against it to detect unsaved edits.
     */
    private void saveExp (GRow dr)
    {
        if (type_ != 0) return;
        if (dr == null) saveExp_.load (drExp);
        else saveExp_.load (dr);
    }

    public boolean onClose (Object o1)
    {
        if (type_ != 0) return true;

        // With no snapshot, the panel counts as unchanged.
        boolean b = saveExp_ == null ? true : drExp.isEqual (saveExp_);
        if (!b)
        {
            b = true;
            // An empty amount, a card charge, or a declined prompt discards the edits by resetting
            // the snapshot, so the close goes ahead.
            if (!fAmt.isBlank () && !isCard (drExp) && promptForSave (true))
            {
                b = onChange (11000);
                if (b) infoBox ("Information", G.gs ((fAddTrans_ ? "ESA" : "ESU")));
            }
            else saveExp_.load (drExp);
        }
        return b;
    }

    private boolean promptForSave (boolean center)
    {
        // The prompt appears only while creating and for a nonzero amount. Otherwise the edits are
        // not saved.
        if (!GUtil.isCreating ()) return false;
        if (fAmt.getNumber () == 0) return false;

        String [] se = {fExp.getText (), G.format (fAmt)};
        messageBox (G.gs ("ACE"), G.gss ((fAddTrans_ ? "DYW" : "DYQ"), se), 531, 10140, (center ? 0 : left () + 20), (center ? 0 : top () + 25));
        return fYes_;
    }

    protected Object getInstance ()
    {
        return opexp;
    }

    protected boolean isNew ()
    {
        return fAddTrans_;
    }

    protected void setNew (boolean b)
    {
        fAddTrans_ = b;
        setEnterKey (b);
    }

    protected TccExp getExp ()
    {
        return currExpense_;
    }

    protected void resetCatList ()
    {
        try
        {
            fCat.setChoices (currExpense_.catlist_);
        }
        catch (Exception ex) {}
    }

    public GRow getParent ()
    {
        // Only spreads of type 2 and 3 have a parent row. Type 3 has one only when its spread is
        // not normal.
        if (type_ == 2) return ((TccItemize) spread).getParent ();
        else if (type_ == 3 && !spread.isNormal ()) return ((TccSpread) spread).getParent ();
        return null;
    }

    private void setCatDef (TccExp te)
    {
        // The category default is set only when the field is blank, so a choice the user made is
        // kept.
        if (te != null && drExp.isBlank (33))
        {
            drExp.setText (33, ((te.catdeff_) ? te.catdef_ : namecat_));
            G.text2tag (te.catname_, drExp, 104, 33);
        }
    }

    protected String getSubject ()
    {
        String s = "";
        if (opexp != null) s = opexp.getSubject (drExp);
        return s;
    }

    protected void resetExpenseItems (GRow drExp, TccExp te)
    {
        if (te == null) return;
        GRow theItemize = drExp.getRow (46);
        int itmCount = theItemize.count ();
        GRow drItm = null;
        String itmCode = "";
        // Hotel items and advance items that are not allowed for the new type are moved to RMT or
        // OTX. Other types use the new type itself.
        boolean b = te.code_.equals ("HTL") || TccBase.isAdvance (te.code_);
        TccExp te2 = null;
        if (b) te2 = TccBase.exp.get (te.code_.equals ("HTL") ? "RMT" : "OTX");
        for (int j = 0; j < itmCount; j++)
        {
            drItm = theItemize.getRow (j);
            itmCode = getCode (drItm);
            int index = TccBase.exp.indexOf (itmCode);
            if (index != -1 && !te.pitemize_ [index])
            {
                // te is replaced on the first disallowed item, so later items also take the
                // substitute code.
                if (b && te2 != null) te = te2;
                drItm.setText (0, te.code_);
                drItm.setText (1, te.text_);
                completeFields (drItm);
            }
        }
    }

    private boolean updateChildTax (GRow drExp)
    {
        return updateChildTax (drExp, Double.MAX_VALUE);
    }

} ///////////////////// End of TccExpense class  ///////////////////
