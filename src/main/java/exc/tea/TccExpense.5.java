package exc.tea;

import exc.com.GRow;
import exc.com.GUtil;
import exc.com.GVector;
import exc.fe.FePDA;
import exc.fe.FeProfile;
import exc.gx.G;
import exc.gx.GButton;
import exc.gx.GCombo;
import exc.gx.GComboMenu;
import exc.gx.GDate;
import exc.gx.GExr;
import exc.gx.GNumCalc;
import exc.gx.GNumber;
import exc.gx.GPanel;
import exc.gx.GPicture;
import exc.gx.GSpreadInt;
import exc.gx.GText;
import exc.gx.GXItem;
import exc.gx.GYesNo;

/**
 * Class: TccExpense<BR>
 * The expense entry panel.<br>
 */
public class TccExpense extends GPanel  // Expense information
{
private GVector commonFields_ = null;      // always required
protected GRow    drExp = null;            // the expense
private boolean fAddTrans_ = true;         // add transaction?
protected GComboMenu fExp = null;          // the expense codes
private GPicture fCardPic = null;          // card picture
protected GDate fDate = null;              // expense date
protected GNumber fAmt = null;             // expense price
protected GNumCalc fVat = null;            // VAT amount
protected GCombo fPay = null;              // payment type
protected GYesNo fRec = null;              // receipt attached?
protected GCombo fReim = null;             // reimbursibility
protected GCombo fAcct = null;             // accounting code
protected GNumber fRate = null;            // forex exchange rate
protected GText fRateText = null;          // forex rate indicator
protected GButton fEnter = null;           // update the total row
protected GButton fAdd = null;             // itemize button
private GButton fNote = null;              // notes
protected GButton fCancel = null;          // cancel new entry
protected GButton fDelete = null;          // remove entry
private GPicture fPic = null;              // bar-code-scan picture
private GSpreadInt spread = null;              // the expense spread
private TeaExpBase opexp = null;            // current child
protected TccExp currExpense_ = null;      // current expense code record
private TccExp lastExp_ = null;            // last expense record
private boolean lastType_ = false;         // type of last expense record
protected int type_ = 0;                        // 0=expense, 1=booking, 2=itemize, 3=completing
private GRow stackExp_ = null;             // prepped plain row for stacking
private GVector stacked_ = new GVector();  // stacked expense entries
private String lastExpense_ = null;        // expenses to get last record for
private GRow reim_;                         // reimbursibility data
protected boolean reload_;                  // need to reload expenses before display
private String empid_;                      // employee number
private boolean fldvis_ = true;            // fields are visible
private String homecur_ = null;            // home country currency
protected String homecurc_ = null;         // home country currency code
private boolean fCreating_;                 // creating an expense
private GRow theExp_ = null;               // the actual row we are to update
public static boolean fItemShow_;            // item down on transfer?
private static boolean fRate6_;              // six digits on rate?
private boolean canUpdate_;                 // can change accounting code?
protected boolean fAdvance_ = false;       // advance account?

private String FLD_ATT[][] = null;  // per field: 0=label, 1=tooltip
private GXItem[] FIELDS = new GXItem[26];
private boolean FLDVIS[] = new boolean[26];

protected boolean list_ = false;           // only working with list of items

private boolean fAttChg_[] = new boolean[2];              // attributes have changed
private boolean attchg_[][] = new boolean[2][26];   // changed attributes

private double  homerate_;                 // home country currency rate
private double euro_;                        // EUR euro rate (-1 = n/a)

private int msg_ = 0;                      // warning code
private GButton fRev = null;
private GText fStatus = null;
private double amtrec_ = 0.0;              // receipt-required amount
private double amtrecvat_ = 0.0;           // receipt-required vat

  private void setCurrency(GExr exr_, GRow drExp_) {
    fRateText.setText(G.gss("EA122", G.formatC(1.0, 0)));
    if (exr_ == null)
      return;

    int sigDigits = fRate6_ ? 6 : 4;
    double[] rate = exr_.getLowHigh();
    if (drExp_ != null)
      drExp_.setText(32, exr_.getCountryISO());
    // Both bounds are divided by the home rate so the limits are expressed against the home
    // currency, rounded to 6 digits when fRate6_ is set and 4 otherwise.
    setLowHigh(GUtil.round(rate[0]/homerate_, sigDigits), GUtil.round(rate[1]/homerate_, sigDigits), exr_);
  }

private void setButtons()
{
  // Buttons are editable when the panel is not protected; booking (type 1) is always editable.
  boolean e = !isProtected() || type_ == 1;

  if (fDelete != null) fDelete.setVisible(e);
  if (fCancel != null) fCancel.setVisible(e);
  if (fNote != null) fNote.setVisible(e);

    if (fEnter != null)
  {
    if (e)
        fEnter.setVisible(e);
    else {
      // With accounting on, the enter button stays visible only for completing from a non-list;
      // without accounting, only completing keeps it.
      if ((type_ != 3 && !TccBase.getAccounting("EXPENSE")) ||        // no editing w/ Accounting
      (type_ == 3 && list_))                                         // only from lists
        fEnter.setVisible(false);
    }
  }
}

// TypeId: 0=TccExpense, 1=book expense, 2=TccItemize
public boolean onOpen()
{
   // Itemizing under an advance code, or under "ADC", counts as an advance account.
   fAdvance_ = (type_ == 2 && (TccBase.isAdvance(((TccItemize)spread).te_.code_) || ((TccItemize)spread).te_.code_.equals("ADC")));
   setAccounting(TccBase.getAccounting("EXPENSE"));

  boolean movement = false;
  boolean newexp = true;

  int size = stacked_.size();

  // Spread updates are blocked while the stacked entries are added and released after the loop.
  spread.setBlock(true, true);
  if (size > 0)
  {
    Object obj;
    boolean foreign = false;

    for (int i = 0; i < size; i++) // for each stacked expense
    {
      obj = stacked_.elementAt(i);

      GRow dr;
      if (obj instanceof GRow) {
        dr = (GRow)obj;
        String code = dr.getText(15);  // the card expense code
        // Card transactions already applied to an existing expense are skipped so they are never
        // added twice.
        if (TccCard.isApplied(code))   // applied to an existing expense?
          continue;                    // yes, skip it

        completeFields(dr, false);        // ledger, employee, etc.
        foreign |= !dr.getText(32).equals(G.vars.getText("CTYID"));

        GRow itemRows = dr.getRow(46);   // instantiated itemized rows?
        int items = itemRows.count();
        if (items > 0 && fItemShow_)        // yes, transferring all items down
        {
          for (int j = 0; j < items; j++)
          {
            GRow item = itemRows.getRow(j);  // the child itemized row
            completeFields(item, false);
            // Each child item carries the parent's card code in column 81 to tie it back to the
            // card transaction.
            item.setText(81, code);

            addExpense(item, true, false, false);
          }
          // The parent row itself was not added, so it is written back into theExp_ at its own
          // position with the completed fields.
          theExp_.setRow(theExp_.find(dr), dr);
        }
        else
        {
          addExpense(dr, true, true, false);
        }
      } else {
        // Non-row entries in the stack are card keys to be removed from the spread rather than
        // added.
        spread.deleteCardKey((String)obj);
        continue;
      }
    }
    if (foreign) {
      TccBase.setForeign(true);
      ((TccGeneral)G.createObject("exc.tea.TccGeneral")).lockChecks(false);
    }
    // The stack is emptied once processed so the same entries are not added again on the next
    // open.
    stacked_.setSize(0);
    stackExp_ = null;
    clearExpense();
    if (theExp_.count() == 0)
      movement = false;
  } else if (stackExp_ != null) {
    movement = true;
  }
  spread.setBlock(false);

  if (movement)
  {
    setCellData(stackExp_, null, null, 0, true);

    newexp = false;
  }
  stackExp_ = null;

  if (reload_)
  {
    loadExpenses();
    reload_ = false;
  }

  setReceipt();       // fDate et al
  setReceiptWhy(false);
  setRate();

  if (newexp)
    expOnDisplay();

  boolean blank = !movement && fExp.isBlank();
  setVis(!blank);
  if (blank && theExp_.count() == 0)
  {
    fExp.showList(true);
    setCursor(fExp);
  }

  fCreating_ = GUtil.isCreating();


  // Only booking and completing keep the entry fields filled on open; the other types start with a
  // cleared entry.
  if (type_ != 3 && type_ != 1)
    clearExpense();
  saveExp(null);

  if (!GUtil.isRead() && canUpdate_)
    fAcct.setProtectPanel(false);

  return true;
}

  public void expOnDisplay() {
  if (opexp != null)
  {
TccExp curr =  currExpense_;
    boolean card = isCard(drExp);
    if (curr != null) {   // ignore not-found expense names
      // Labels and tips are rebuilt only when the expense code or the card/non-card type changes
      // since the last display.
      if (curr != lastExp_ || lastType_ != card) {

        lastExp_ = curr;
        lastType_ = card;
        TccExpAttr attr = getAttr(curr);
        // restore the master labels and tooltips that were changed
        for (int i = 0; i < 2; i++)
        {
          if (fAttChg_[i]) {
            for (int j = 0; j < 26; j++) {
              if (attchg_[i][j]) {
                if (i == 0) {      // label
                  // A master label is restored only where the new code's attributes do not set
                  // their own, since those are applied just below.
                  if (attr == null || attr.str_[j][0] == null)
                    FIELDS[j].setLabelc(FLD_ATT[j][i]);  // from master list
                } else
                if (attr == null || attr.str_[j][1] == null)
                  FIELDS[j].setTipText(FLD_ATT[j][i]);  // tip
                // The changed flag is cleared even when the field keeps an override, because the
                // override loop marks it again.
                attchg_[i][j] = false;
              }
            }
            fAttChg_[i] = false;
          }
        }
        String uvend = curr.vendorText_;
        // An empty vendor text on the expense code falls back to the master vendor label.
        FIELDS[7].setLabelc(uvend.length() > 0 ? uvend  : FLD_ATT[7][0]);     // vendor label

        if (attr != null) {
          StringBuffer sb = new StringBuffer(80);
          for (int i = 0; i < 26; i++) {
            if (attr.str_[i][0] != null) {
              sb.setLength(0);
              sb.append(attr.str_[i][0]);
              FIELDS[i].setLabelc(new String(sb));
              attchg_[0][i] = true;
              fAttChg_[0] = true;
            }
            if (attr.str_[i][1] != null) {
              FIELDS[i].setTipText(attr.str_[i][1]);
              attchg_[1][i] = true;
              fAttChg_[1] = true;
            }
          }
        }
      } // new exp
    }   // no exp
    opexp.onDisplayEx(drExp);                 // call for specialty stuff
  }
}

/**
* Lets the child validate the data entry when required.<br>
* @return FALSE if there is a problem with the data in the panel.<br>
*/
public boolean send2Child()
{
  // Parsed as (!GUtil.de && status of CLM is not "D") || opexp.onDataEntry(); the child is only
  // asked when data entry is on or the claim status is "D", and opexp must then be non-null.
  return !GUtil.de && !G.data.getRow("CLM").getText(29).equals("D") || opexp.onDataEntry();
}

protected void clearExpense()
{
  setItems((GVector)commonFields_.clone());

  fExp.clear();
  fExp.setProtect(false);

  fAmt.setVisible(true);
  fDate.setVisible(true);
  setFreeze(false);
  fAmt.clear();
  fVat.clear();


  drExp.setText(118, "N");
  drExp.clear(119);
  drExp.clear(120);

  setVis(false, true);

  fAddTrans_ = true;
  setEnterKey(true);

  lastExpense_ = null;

  fReim.clear();

  opexp = null;
  nullRows(drExp);

  if (type_ == 0)
  {
    setItemizeButton();
    fAdd.setVisible(false);
  }
  fStatus.clear();
  fStatus.repaint();

  if (type_ == 0)
    ((TccSpread)spread).setCursor(-1, -1);

  fRec.setVisible(false);

  // MAX_VALUE means no receipt threshold applies until an expense code sets one, so no amount can
  // trigger a receipt requirement.
  amtrec_ = Double.MAX_VALUE;
  amtrecvat_ = Double.MAX_VALUE;
}

protected void setVis(boolean vis)
{
  setVis(vis, false);
}

private void setVis(boolean vis, boolean forced)
{
  if (vis == fldvis_ && !forced)
    return;

  // Visibility is recorded only when hiding from a shown state, so showing again restores exactly
  // the fields that were visible.
  if (!vis && fldvis_)
  {
    // Index 0 is never hidden or restored here, so that field stays visible.
    for (int i= 1; i < FIELDS.length; i++)
      FLDVIS[i] = FIELDS[i].isVisible();
  }

  for (int i= 1; i < FIELDS.length; i++)
    if (FLDVIS[i] && findItem(FIELDS[i]) != -1)
      FIELDS[i].setVisible(vis);

  fldvis_ = vis;

  fPic.setVisible(vis);

  if (!vis)
  {
    fCardPic.setVisible(false);
    fRev.setVisible(false);

    fExp.setProtect(false);         // unprotect
  }
}

  public boolean isCard(GRow nd) {
    if (nd == null)
      return false;
    // Itemized rows take the card stamp from their parent row.
    if (type_ == 2) // is an itemized entry
      nd = getParent();
    // A stamp starting with the PDA prefix marks a PDA entry, not a card transaction.
    return (nd.getText(15).length() > 0 && !nd.getText(15).startsWith(FePDA.pdaPref_));
  }

public boolean isItemize()
{
  return type_ == 2;
}


public void resetCard(GRow dr)
{
  // Only plain expense entries reset a card transaction; itemized rows leave the parent's card
  // untouched.
  if (type_ == 0) { // not itemize
    String stamp= dr.getText(15);
    if (stamp.length() > 0)
    {
      TccCard patd = (TccCard)G.getObject("exc.tea.TccCard");
    if (patd != null) {
      patd.resetExpense(stamp, true);
    }
    }
  }
}

/**
* Handles key 2 by running the change sequence of the panel.<BR>
*/
public boolean onKey(int key)
{
  boolean ret = key == 2;
  if (ret)
  {
    getGPanel().onChange(2);  // do the ENTER key sequence
  }
  return ret;
}

  private void updatePayInfo(GRow expr) {
    // Card rows keep the payment data that came with the card.
    if (isCard(expr))
      return;                      // card info handled elsewhere
    String pay = getPayCode(expr);
    expr.setText(21, pay);
    if (pay.equals("CARD"))
      FeProfile.updateCardNo(expr, 83, expr.getText(20));
    else if (pay.equals("CASH"))
      expr.setText(83, "");

    GRow advkey = null;
    boolean noLocalPay = false;
    String acctcode = (String)fPay.getSelectedObject();
    if (acctcode != null && !acctcode.equals("")) {
      if (TccBase.gotAdvMon) {
        advkey = TccBase.adv.findAdvKey(acctcode);
      }
      if (advkey != null && advkey.count() == 1)
      {
        advkey = advkey.getRow(0);
        // Payment is non-local when the single matching advance key has a currency other than the
        // home currency.
        noLocalPay = !advkey.getText(10).equals(homecurc_);
      }
      setRate();
    }
    // A non-card expense paid from a foreign-currency advance switches the claim to foreign and
    // unlocks the checks.
    if (!isCard(drExp) && !(TccBase.getForeign()) && noLocalPay) {
      setForeign(true);
      TccBase.setForeign(true);
      ((TccGeneral)G.createObject("exc.tea.TccGeneral")).lockChecks(false);
    }
  }

private void completeFields(GRow dr)
{
  completeFields(dr, true);
}

private void completeFields(GRow dr, boolean vat)
{
  TccExp exp = TccBase.exp.get(getCode(dr));
  if (exp == null)
    return;                              // unknown expense code

  dr.setText(18, exp.getLedger());
  dr.setText(11, empid_);
  if (type_ != 3)
  {
    boolean card = isCard(dr);
    String acctcode = (String)fPay.getSelectedObject();
    boolean adv = TccBase.gotAdvMon && TccBase.adv.gotAdv() && acctcode != null && !acctcode.equals("");
    if (type_ == 0 || adv)
      updatePayInfo(dr);

    String reim = dr.getText(12);
    if (reim.length() == 0)              // default reimbursibility
    {
      reim = exp.redef_;
      dr.setText(12, reim);
    }
    // Assumes every reimbursibility code has a row in reim_; an unknown code would leave findRow
    // without a match.
    dr.setText(13, reim_.findRow(1, reim).getText(0));
    dr.setText(77, "N");
    G.text2tag(exp.catname_, dr, 104, 33);

    if (type_ == 0 || type_ == 1 || type_ == 2 && TccBase.isAdvance(getCode(getParent())))
    {
      boolean setVendor = true;
      if (card)                          // keep the vendor given with the card
      {
        String vendor = dr.getText(23);
        if (vendor.length() > 0)
        {
          // A card vendor that matches an entry in the vendor list is tagged "OTH:" so it is kept
          // as free text rather than a list selection.
          if (!vendor.startsWith("OTH:") && vendor.equals(G.getListText(exp.venname_, vendor)))
            dr.setText(23, "OTH:" + vendor);
          setVendor = false;
        }
      }
      if (setVendor)
        G.text2tag(exp.venname_, dr, 23, 22, "OTH:");
    }

    // VAT and the euro rate are skipped when callers pass false, as when completing stacked rows
    // on open.
    if (vat)
    {
      setEuro(dr);
      doVat(1, dr, getParent(), card, opexp);
    }
  }
}

private boolean setEuro(GRow dr)
{
  if (!euroApply(dr))
    return false;

  GExr exr = (GExr)G.exr.get(dr.getText(25));
  double rate = -1.0;
  if (exr != null)
    rate = exr.getEuroRate();
  // -1.0 marks a missing euro rate; the row is then left unchanged.
  if (rate == -1.0)                      // no euro rate
    return false;

  // Stores the expense currency's euro rate relative to the home euro rate; e.g. with rate 1.5 and
  // euro_ 0.75 column 27 becomes 2.0.
  dr.setNumber(27, rate / euro_);
  return true;
}

private boolean isEuro(GRow dr)
{
  boolean euro = false;
  if (euroApply(dr))
  {
    GExr exr = (GExr)G.exr.get(dr.getText(25));
    if (exr != null)
      euro = -1.0 != exr.getEuroRate();
  }
  return euro;
}

private boolean euroApply(GRow dr)
{
  // Euro conversion applies only to plain expenses, when a home euro rate exists, the rate field
  // is visible and the currency is not the home currency.
  return euro_ != -1.0 && type_ == 0 && fRate.isVisible() && !dr.getText(26).equals(homecur_);
}

protected int getMsg()
{
   return msg_;
}
}
