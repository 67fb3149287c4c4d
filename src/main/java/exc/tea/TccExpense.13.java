/*
 * Checks and locks the fields of an expense-entry panel, working on the current expense row drExp
 * and the selected expense type currExpense_. Each check method returns true when its widget
 * passes and reports a failure through error or errorBox. Most checks defer to isReq and isVis,
 * which read the expense type's attribute flags by position and count a field as required and
 * visible when there is no type or attribute. protectData locks widgets according to the row's
 * contents, type_, the advance-money settings and the rate locks, then passes its row and account
 * flags on to opexp. setTaxView and calcRec derive the tax widgets and receipt thresholds from
 * shared TccBase.vat state.
 */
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

public class TccExpense extends GPanel
   {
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
      protected GButton fEnter = null;
      protected GButton fAdd = null;
      protected GButton fDelete = null;
      protected GButton fNew = null;
      private TeaExpBase opexp = null;
      protected TccExp currExpense_ = null;
      protected int type_ = 0;
      /**
       * Selection mask handed to TccBase.exp.get when checkAmount looks up the expense type for
       * the row's code.
       */
      protected boolean[] ExpSelect = null;
      /**
       * checkExRate reads this right after yesNoBox; when it is false, the out-of-range rate is
       * rejected and the cursor returns to fRate.
       */
      private boolean fYes_ = true;
      private boolean neg2card_;
      private String homecur_ = null;
      protected String homecurc_ = null;
      private boolean fRateLock_;
      private boolean fAdvRateLock_ = false;
      private boolean canUpdate_;
      protected boolean fAdvance_ = false;
      protected boolean list_ = false;
      private boolean us_;
      private GButton fRev = null;
      private String ITZ = G.gs("ITZ");
      private String IT1 = G.gs("IT1");
      private boolean flagC_ = false;
      /**
       * Receipt thresholds and flags filled in by calcRec; amtrecvat_ starts equal to amtrec_ and
       * changes only when VAT receipt info is found.
       */
      private double amtrec_ = 0.0;
      private double amtrecvat_ = 0.0;
      private boolean vatrec_ = false;
      private boolean vatnum_ = false;
      private GExr homeexr_ = null;
      /**
       * Default delete permission used by canDelete; popexc_ holds the codes that get the opposite
       * answer.
       */
      private boolean popdel_ = true;
      private String popexc_ = null;

    /**
     * Sets the delete, enter/update and new buttons for whether the panel is adding (canAdd) or
     * editing a row; it does nothing when type_ is 3 or 1.
     */
    protected void setEnterKey(boolean canAdd)
       {
          if (type_ != 3 && type_ != 1)
             {
                if (fDelete != null)
                   {
                      fDelete.setEnabled(canAdd == false && flagC_ == false);
                   }
                if (fEnter != null)
                   {
                      // Enter is hidden in read mode, and also on a protected panel when adding or
                      // when accounting for EXPENSE is off.
                      if (GUtil.isRead() || (isProtected() && (canAdd || (type_ == 3 && list_) || !TccBase.getAccounting("EXPENSE"))))
                         {
                            fEnter.setVisible(false);
                         }
                      else
                         {
                            if (isProtected()) fEnter.setVisible(true);
                            fEnter.setText(canAdd ? GPanel.ENTER : GPanel.UPDATE);
                            // Only an unprotected type_ 0 panel ties Enter's enabled state to the
                            // freeze flag.
                            if (type_ == 0 && isProtected() == false) fEnter.setEnabled(getFreeze() == false);
                         }
                   }
                if (fNew != null)
                   {
                      // New is offered only when editing a row that is neither a card row nor
                      // under flagC_.
                      fNew.setEnabled(canAdd == false && isCard(drExp) == false && isFlagC() == false);
                   }
             }
       }

    private boolean isFlagC()
       {
          return(flagC_);
       }

    protected boolean canDelete(GRow exp)
       {
          // A 'B' anywhere in column 90 blocks deletion, whatever popdel_ and popexc_ say.
          if (exp.getText(90).indexOf('B') != -1) return(false);
          // codes listed in popexc_ invert the default delete permission
          boolean del = popdel_;
          // An empty code skips the popexc_ lookup and keeps popdel_; e.g. with popdel_ true and
          // the code found in popexc_, the result is false.
          if (getCode(exp).length() > 0 && popexc_.indexOf(getCode(exp)) != -1) del = !del;
          return(del);
       }

    private void protectData()
       {
          // Phone protection applies only to type_ 0 or 3 rows whose column 15 is filled and does
          // not start with FePDA.pdaPref_; account protection applies only for type_ 2.
          protectData((type_ == 0 || type_ == 3) && drExp.isBlank(15) == false && drExp.getText(15).startsWith(FePDA.pdaPref_) == false, type_ == 2);
       }

    private void protectData(boolean phProt, boolean acct)
       {
          TccCard card = (TccCard)G.getObject("exc.tea.TccCard");
          boolean rf = drExp.getText(15).startsWith(FePDA.pdaPref_);
          // iz is true when the row has sub-rows in column 46; those rows lock the amount,
          // reimbursement and account fields.
          boolean iz = drExp.getRow(46).count() > 0;

          boolean adMon = false;

          // With advance money on, rows without sub-rows ask isAdv, and rows with sub-rows ask
          // isAdvPayCode.
          if (TccBase.gotAdvMon)
             {
                if (iz == false)
                   {
                      adMon = TccBase.adv.isAdv(drExp);
                   }
                else
                   {
                      adMon = TccBase.adv.isAdvPayCode(drExp);
                   }
             }

          boolean prot = iz;
          // Without sub-rows, the account is still locked in read mode or when updates are not
          // allowed.
          if (prot == false) prot = GUtil.isRead() || canUpdate_ == false;

          fAcct.setProtect(prot);
          fAcctBut.setProtect(false);

          fCardPic.setVisible(phProt || type_ == 1);
          setRev();
          // When the whole panel is protected, only the account, card picture and revision button
          // set above are changed; every other widget keeps its current state.
          if (G.isProtected()) return;

          boolean rowProt = ((type_ == 1 && rf == false) || phProt);
          boolean locProt = (rowProt && TccExpBase.locProt_);
          // For filled, non-PDA rows, location protection holds only while the MCC lookup for
          // column 25 gives at most one entry.
          if (drExp.isBlank(15) == false && rf == false) locProt &= (G.exr.getMCC(drExp.getText(25)).count() <= 1);
          boolean cityProt = locProt | acct;
          boolean lineProt = (rowProt || acct);

          if (type_ != 1)
             {
                fExp.setProtect(phProt);
             }

          if (TccBase.gotAdvMon)
          {
             fDate.setProtect(lineProt || adMon);
             fAmt.setProtect(((rowProt || iz) || adMon));
             fUSAmt.setProtect((rowProt || adMon));
             // A single payment choice locks fPay unless isAdvClrCrd accepts the row's code; PDA
             // rows (rf) always lock it.
             fPay.setProtect((lineProt || (fPay.count() == 1 && TccBase.adv.isAdvClrCrd(drExp.getText(0)) == false) || adMon || rf));
             fReim.setProtect((iz || adMon));
          }
          else
             {
          fDate.setProtect(lineProt);
          fAmt.setProtect((rowProt || iz));
          fUSAmt.setProtect(rowProt);
          fPay.setProtect((lineProt || fPay.count() == 1 || rf));
          fReim.setProtect(iz);
             }

          // The vendor stays editable while it is blank or starts with "* ", and always on an
          // advance.
          fVen.setProtect(lineProt && !isVenBlank(drExp) && !fAdvance_);
          // The city follows the same blank and advance exemptions; an applied card locks it like
          // row protection does.
          if (fCity.isVisible()) fCity.setProtect((((rowProt && cityProt) | card.isApplied(drExp)) || acct) && !isCityBlank(drExp) && !fAdvance_);

          boolean fi = iReq();

          // Receipt fields lock only on a line-protected row whose expense type has poprec_ false,
          // with no VAT or multi-tax widget showing, an untaxed code, no iReq() and no advance.
          boolean rec = lineProt && currExpense_ != null && currExpense_.poprec_ == false && fVat.isVisible() == false && fMultTax.isVisible() == false && TccBase.vat.isTaxed(drExp.getText(32), drExp.getText(0)) == false && fi == false  && !fAdvance_;
          fRec.setProtect(rec);
          fRecWhy.setProtect(rec);
          fVatRec.setProtect(rec);
          fVatNum.setProtect(rec);

          if (fCtry.isVisible())
             {
                GExr cr = (GExr)fCtry.getSelectedObject();
                String ctry = (cr == null ? "" : cr.getCode(true));
                // The country locks like the location, but only when the MCC lookup gives at most
                // one entry; an applied card also locks it.
                boolean ctryProt = (rowProt && G.exr.getMCC(drExp.getText(25)).count() <= 1);
                ctryProt = ctryProt | card.isApplied(drExp);
                if(TccBase.gotAdvMon)
                {
                   fCtry.setProtect((ctryProt || acct || adMon) && !fCtry.isBlank());
                   // The rate also locks when the selected currency code equals homecurc_, on euro
                   // rows, or under either rate lock; a blank field always stays editable.
                   fRate.setProtect((lineProt || adMon || homecurc_.equals(ctry) || isEuro(drExp) || fRateLock_ || fAdvRateLock_) && !fRate.isBlank());
		}
		else
                {
                   fCtry.setProtect((ctryProt || acct) && !fCtry.isBlank());
                   fRate.setProtect((lineProt || homecurc_.equals(ctry) || isEuro(drExp) || fRateLock_) && !fRate.isBlank());
		}
	     }

          fSpouse.setProtect((phProt || iz));
          fCat.setProtect((phProt || acct));
          fPurpose.setProtect((phProt || acct));

          // Child expense handling gets the row and account flags only when send2Child() allows
          // it.
          if (opexp != null && send2Child()) opexp.protectData(rowProt, acct);
       }

    protected boolean isVenBlank(GRow exp)
       {
          // A value starting with "* " counts as blank, so a marked placeholder still fails the
          // required check.
          return(exp.getText(22).length() == 0 || isVenNeeded(exp));
       }

    protected boolean isCityBlank(GRow exp)
       {
          return(exp.getText(30).length() == 0 || isCityNeeded(exp));
       }

    private boolean isCityNeeded(GRow exp)
       {
          return(exp.getText(30).startsWith("* "));
       }

    private boolean isVenNeeded(GRow exp)
       {
          return(exp.getText(22).startsWith("* "));
       }

    private void setRev()
       {
          GRow ts = drExp.getRow(44);
          // The revision button shows only when column 44 has rows and TccRule.anyApply matches
          // one of them for the current user.
          fRev.setVisible(ts.count() > 0 && TccRule.anyApply(ts, GUtil.getWho()));
       }

    private boolean checkExpense()
       {
          return(checkRequired(fExp, 0));
       }

    private boolean checkDate()
       {
          return(checkRequired(fDate, 1));
       }

    private boolean checkPurpose()
       {
          // Purpose and category are checked only when the type's attributes and the widget make
          // them visible and editable.
          if (isVis(fPurpose, 5)) return(checkRequired(fPurpose, 5));
          return(true);
       }

    private boolean checkCategory()
       {
          if (isVis(fCat, 4)) return(checkRequired(fCat, 4));
          return(true);
       }

    private boolean checkAmount()
       {
          boolean acc = true;

          if (isVis(fAmt, 2) == false) return(true);

          // A zero amount fails only when position 2 is required; a positive amount always passes.
          if (fAmt.getNumber() == 0)
             {
                if (isReq(2)) acc = error(fAmt, GPanel.REQUIRED);
             }
          else if (fAmt.getNumber() < 0)
             {
                String code = getCode(drExp);
                TccExp exp = TccBase.exp.get(code, ExpSelect);
                // A negative amount is accepted when no expense type is found for the code, or
                // when the type allows negatives for 'C' (card) or 'E' rows.
                if (exp != null)
                   {
                      if (exp.getNegative(isCard(drExp) ? 'C' : 'E'))
                         {
                            // With neg2card_ set, an allowed negative switches payment to the card
                            // from column 20, marks column 21 as "CARD" and updates the card
                            // number in column 83.
                            if (neg2card_)
                               {
                                  String currCard = getCardText(drExp.getText(20));
                                  fPay.setText(currCard);
                                  drExp.setText(21, "CARD");
                                  FeProfile.updateCardNo(drExp, 83, currCard);
                               }
                         }
                      else acc = error(fAmt, GTextMsg.getText(10));
                   }
             }
          return(acc);
       }

    protected void setItemizeButton()
       {
          int num = drExp.getRow(46).count();
          String title = ITZ;
          Color col = Color.black;
          // With no sub-rows the button shows ITZ in black; otherwise the title is built from IT1
          // and the formatted count, shown in dark blue.
          if (num > 0)
             {
                title = GUtil.parseText(IT1, new String[]{f(num)}, '&');
                col = Color.blue.darker();
             }
          fAdd.setText(title);
          fAdd.setForeground(col);
       }

    private boolean checkPayment()
       {
          return(checkRequired(fPay, 6));
       }

    private boolean checkVendor()
       {
          boolean fail = false;
          // A vendor marked with "* " counts as blank here too, so it fails when position 7 is
          // required.
          if (isVis(fVen, 7) && isVenBlank(drExp))
             {
                if (isReq(7)) fail = true;
             }

          if (fail)  error(fVen, GPanel.REQUIRED);
          return(!fail);
       }

    private boolean checkRec()
       {
          String rec = fRec.getText();
          boolean cityshow = isVis(fRec, 3);

          // A blank receipt answer fails only when position 3 is required; the message lists the
          // yes and no texts.
          if (cityshow && rec.length() == 0)
             {
                if (isReq(3))
                   {
                      String[] YN = {GUtil.YESNLS, GUtil.NONLS};
                      String errS = G.gss("EYN", YN);
                      error(fRec, errS);
                      return(false);
                   }
             }

          // A "No" answer needs a reason (position 14) for non-card rows, and for card rows only
          // on an advance, when the type sets poprec_, or when iReq() holds.
          if (cityshow && rec.equals(GPanel.NO) && (isCard(drExp) == false || fAdvance_ || (currExpense_ != null && currExpense_.poprec_) || iReq()))
             {
                // With no current expense type there is no stop setting, so only the reason is
                // checked.
                if (currExpense_ != null && currExpense_.getStop())
                   {
                      error(fRec, G.gs("RMB"));
                      return(false);
                   }
                return(checkRequired(fRecWhy, 14));
             }
          // Once visible and editable, the VAT receipt answer and VAT number are needed without
          // any isReq check.
          if (isVis(fVatRec, 21) && fVatRec.getText().length() == 0)
             {
                String[] YN = {GUtil.YESNLS, GUtil.NONLS};
                String errS = G.gss("EYN", YN);
                error(fVatRec, errS);
                return(false);
             }
          if (isVis(fVatNum, 22) && fVatNum.getText().length() == 0)
             {
                error(fVatNum, GPanel.REQUIRED);
                return(false);
             }
          return(true);
       }

    private boolean checkCity()
       {
          boolean pass = true;
          if (fCity.isVisible())
             {
                pass = checkRequired(fCity, 8);
                // Location rules run only when opexp exists, location exceptions are defined and
                // the city widget is part of the layout.
                if (pass && opexp != null && TccExpBase.hasLocEx() && findItem(fCity) >= 0)
                   {
                      String state = fCity.getText();
                      int type = opexp.getLocType();
                      // For a non-zero location type, a non-US panel or an international row, a
                      // taxed location must match a list entry, ignoring case, either as typed or
                      // with a trailing comma; e.g. "Lyon" passes if the list holds "lyon,".
                      if (fCity.isProtected() == false && (type != 0 || us_ == false || isInter()))
                         {
                            if (TccBase.vat.isTaxedCty(drExp.getText(32), drExp.getText(0)))
                               {
                                  String cty[] = TccExpBase.getLocExS(type);
                                  if (GUtil.findIgnoreCase(cty, state) == -1 && GUtil.findIgnoreCase(cty, state + ',') == -1)
                                     {
                                        error(fCity, G.gs("LOCNOL"));
                                        pass = false;
                                     }
                               }
                         }
                      else if (fCity.isProtected() == false && type == 0 && us_ && isInter() == false)
                         {
                            // domestic locations must start with a valid two-letter state code
                            if (state.length() < 2 || TccExpBase.stateOk(state.substring(0, 2)) == false  || (state.length() > 2 && state.charAt(2) != ','))
                               {
                                  error(fCity, G.gs("EA38"));
                                  pass = false;
                               }
                         }
                      // updateReas runs after the location checks whether or not they passed.
                      opexp.updateReas(drExp, state, type);
                   }
             }
          return(pass);
       }

    private boolean checkSpouse()
       {
          if (fSpouse != null && fSpouse.isVisible())
             {
                if (findItem(fSpouse) < 0) return(true);
                boolean pass = true;
                double amtv = fAmt.getNumber();
                double v = fSpouse.getNumber();
                // The spouse amount must have the amount's sign; a positive amount with a negative
                // spouse value gives SP4, and the reverse gives SP2.
                if ((amtv > 0 && v < 0) || (amtv < 0 && v > 0))
                   {
                      return(error(fSpouse, (amtv > 0 ? G.gs("SP4") : G.gs("SP2"))));
                   }
                // Its size must not exceed the amount: amount 100 with spouse 120 fails, and
                // amount -50 with spouse -60 fails because -50 > -60.
                if ((amtv >= 0 && amtv < v) || (amtv < 0 && amtv > v))
                   {
                      pass = error(fSpouse, G.gs("SP3"));
                   }
                return(pass);
             }
          return(true);
       }

    private boolean checkVat()
       {
          if (fVat.isVisible() && fVat.isProtected() == false)
             {
                if (findItem(fVat) < 0) return(true);
                boolean pass = true;
                double amtv = fAmt.getNumber();
                double v = fVat.getNumber();
                // Only sizes are compared, so amount 100 with VAT -120 fails and with VAT -80
                // passes.
                if (Math.abs(amtv) < Math.abs(v))
                   {
                      pass = error(fVat, G.gs("SP5"));
                   }
                return(pass);
             }
          return(true);
       }

    private boolean checkRequired(GXItem item, int pos)
       {
          boolean acc = true;
          // Only a blank, visible item that is part of the layout can fail, and only when its
          // position is required.
          if (item.isBlank() && item.isVisible() && findItem(item) >= 0)
             {
                if (isReq(pos)) acc = error(item, GPanel.REQUIRED);
             }
          return(acc);
       }


    private boolean isReq(int pos)
       {
          // With no expense type or no attributes for it, every position counts as required.
          if (currExpense_ != null)
             {
                TccExpAttr attr = getAttr(currExpense_);
                if (attr != null) return(attr.isReq(pos));
             }
          return(true);
          }

    public boolean isVis(GXItem wid)
       {
          return(isVis(wid, -1));
          }

    private boolean isVis(GXItem wid, int pos)
       {
          return(isVis(wid,  pos, true));
          }

    /**
     * A pos of -1 skips the attribute lookup; isEd also requires the widget to be editable.
     */
    private boolean isVis(GXItem wid, int pos, boolean isEd)
       {
          boolean appear = true;
          if (currExpense_ != null && pos != -1)
             {
                TccExpAttr attr = getAttr(currExpense_);
                if (attr != null) appear = attr.isVis(pos);
             }
             appear = appear && wid.isVisible() && findItem(wid) != -1;
             if (isEd) appear = appear && wid.isEditable();
             return(appear);
          }

    protected boolean checkAdvAmt(GRow exp)
    {
       boolean acc = true;

       // For a zero amount, the selected payment key is looked up as an advance; when exactly one
       // row comes back, the amount is set from its column 32.
       if (exp.getNumber(4) == 0)
       {
          String ac = (String)fPay.getSelectedObject();

          if (ac != null && !ac.equals(""))
          {
             GRow row = TccBase.adv.findAdvKey(ac);

             if (row != null && row.count() == 1)
             {
                GRow r1 = row.getRow(0);
                // take over the remaining balance of the advance
                fAmt.setNumber(r1.getNumber(32));
             }
          }
       }
       else
          acc = error(fAmt, "Expense amount must equal the remaining balance of the advance");

       return(acc);
    }

    private boolean checkAcct()
       {
          boolean pass = true;
          if (fAcct.isBlank() == false)
             {
                String acct = fAcct.getText();
                // A filled account must exactly match one of fAcct's entries; a blank account
                // passes.
                if (fAcct.findExact(acct) == -1)
                   {
                      pass = error(fAcct, G.gss("UA3", acct));
                   }
             }
          return(pass);
       }

    protected void resetRate()
       {
          // Restores the home currency with rate 1 and a low/high range of 1 to 1.
          fRate.setNumber(1.0);
          fCtry.setText(homecur_);
          setLowHigh(1, 1, homeexr_);
       }

    private boolean checkExRate()
       {
          // Rate checks are skipped for type_ 2 and 1, and for rows whose column 15 is filled.
          if (type_ == 2 || type_ == 1) return(true);

          if (fRate.isVisible() && fRate.isProtected() == false)
             {
                if (-1 == findItem(fRate))
                   {
                      // A rate widget missing from the layout is reset to the home rate rather
                      // than checked.
                      resetRate();
                      return(true);
                   }
                if (drExp.getText(15).length() > 0) return(true);

                double low = drExp.getNumber(28);
                double high = drExp.getNumber(29);
                double rate = fRate.getNumber();
                if (rate <= 0)
                   {
                      errorBox(G.gs("ERM"));
                      return(false);
                   }
                // Range uses columns 28 and 29; e.g. low 0.9, high 1.1 and rate 1.3 is out of
                // range unless fRateLock_ is set, and the prompt is shown only when GUtil.de is
                // false.
                boolean range = (rate < low || rate > high) && fRateLock_ == false;

                if (range && GUtil.de == false)
                   {
                      String cap = G.gs("ERO");
                      String[] YN = {f(rate), f(low), f(high)};
                      String msg = G.gss("IOO", YN);
                      yesNoBox(cap, msg, 10140);
                      if (fYes_ == false)
                         {
                            setCursor(fRate);
                            return(false);
                         }
                   }
                return(true);
             }
          return(true);
       }

    private void calcRec()
       {
          amtrec_ = 0.0;
          // The threshold comes from the expense type's 'E' amount for the date in column 2, or
          // 0.0 with no type.
          if (currExpense_ != null) amtrec_ = currExpense_.getAmt('E', drExp.getDate(2));
          amtrecvat_ = amtrec_;
          vatrec_ = false;
          vatnum_ = false;
          GRow vat = getVATRecInfo(drExp, getParent(), amtrec_);
          if (vat != null)
             {
                // The VAT info row gives the VAT threshold in column 0 and "Y" flags in columns 1
                // and 2.
                amtrecvat_ = vat.getNumber(0);
                vatrec_ = vat.getText(1).equals("Y");
                vatnum_ = vat.getText(2).equals("Y");
          }
       }


    private void setTaxView(boolean doTax)
       {
          // Nothing changes unless VAT is needed; with doTax true, doVat runs first, and the tax
          // view is read after it.
          if (TccBase.vat.needVat() > 0)
             {
                if (doTax) doVat(0, drExp, getParent(), isCard(drExp), opexp);

                GRow taxV = TccBase.vat.getTaxView();
                boolean needTax =  taxV.count() > 0;
                // With no tax lines, the VAT value is cleared, column 118 becomes "N", columns 119
                // and 120 are cleared and every tax widget is hidden.
                if (needTax == false)
                   {
                      fVat.clear();
                      drExp.setText(118, "N");
                      drExp.clear(119);
                      drExp.clear(120);
                      fVat.setVisible(false);
                      fVatReset.setVisible(false);
                      fVatPct.setVisible(false);
                      fMultTax.setVisible(false);
                   }
                else if (taxV.count() > 1)
                   {
                      fVat.setVisible(false);
                      fVatReset.setVisible(false);
                      fVatPct.setVisible(false);
                      fMultTax.setVisible(true);
                   }
                else if (drExp.getRow(46).count() > 0)
                   {
                      fVat.setVisible(true);
                      fVatReset.setVisible(false);
                      fVatPct.setVisible(false);
                      fVat.setProtect(true);
                      fMultTax.setVisible(false);
                   }
                else
                   {
                      fVat.setVisible(true);

                      GRow row = taxV.getRow(0);
                      String label = row.getText(TeaVatMon.TV_LABEL);

                      fVat.setLabelc(label);
                      fVatPct.setLabelc(label + " " + G.gs("VPR"));
                      String upd = row.getText(TeaVatMon.TV_UPD);
                      double pct = row.getNumber(TeaVatMon.TV_PCT);
                      // The VAT amount is editable only when the update code starts with "Y".
                      fVat.setProtect(upd.startsWith("Y") == false);
                      fMultTax.setVisible(false);
                      String tax[] = new String[0];
                      // Text after the first two characters is split on '`'; e.g. "L:5`10" gives
                      // the choices "5" and "10".
                      if (upd.length() > 2) tax = GUtil.getTokens(upd.substring(2), '`');
                      if (upd.startsWith("L") && tax.length > 0)
                         {
                            fVatReset.setVisible(false);
                            fVatPct.setVisible(true);
                            fVatPct.removeAll();
                            // A negative percentage adds a blank first choice.
                            if (pct < 0) fVatPct.add(" ");
                            for (int i = 0; i < tax.length; i++)
                               {
                                  if (tax[i].trim().length() > 0) fVatPct.add(tax[i]);
                               }
                            // The VRT choice is added only for a non-negative percentage when
                            // column 118 is "Y".
                            if (pct >= 0 && drExp.getText(118).equals("Y")) fVatPct.add(G.gs("VRT"));
                         }
                      else
                         {
                            fVatPct.setVisible(false);
                            // Without a choice list, the reset widget shows only when column 118
                            // is "Y".
                            fVatReset.setVisible(drExp.getText(118).equals("Y"));
                         }
                   }
             }
       }
}
