package exc.tea;

import exc.com.GRow;
import exc.com.GUtil;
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
import exc.gx.GSpreadInt;
import exc.gx.GText;
import exc.gx.GXItem;
import exc.gx.GYesNo;
import exc.pd.TccPerDiem;

public class TccExpense extends GPanel {
  
  // the expense being brought up
  protected GRow drExp = null;
  
  private boolean fRunSetCellData_ = true;
  private boolean fAddTrans_ = true; // should an ADD be created when setEnterKey is run
  
  protected GComboMenu fExp = null;
  protected GDate fDate = null;
  private GText fDateText = null;
  protected GNumber fAmt = null;
  protected GNumCalc fVat = null;
  protected GText fVatReset = null;
  protected GCombo fVatPct = null;
  protected GCombo fPay = null;
  protected GCombo fVen = null;
  protected TccCity fCity = null;
  private GNumber fSpouse = null;
  protected GYesNo fRec = null;
  protected GEntry fRecWhy = null;
  protected GYesNo fVatRec = null;
  protected GEntry fVatNum = null;
  protected GCombo fAcct = null;
  protected GEntry fPurpose = null;
  protected GNumber fRate = null;
  protected GButton fEnter = null; // actually the ADD or Remove button
  protected GButton fAdd = null;
  protected GButton fDelete = null;
  
  private GSpreadInt spread = null; //a spreadsheet
  
  private TeaExpBase opexp = null;
  
  // 'original' expense definition
  protected TccExp currExpense_ = null;
  
  protected int type_ = 0;
  private boolean fBool_ = false; // is the ok or cancel button selected
  private boolean fCityChanged_ = false; // city changed, save as acceptable
  private boolean fVendorChanged_ = false; // vendor name changed, save as acceptable
  private String lastExpense_ = null; // use to compare expense string
  private double lastDate_ = 0; // use to compare if date has changed
  private boolean fYes_ = true; // answer of the last yes/no box
  private GRow pay_; // pay or reimburse rules
  private GRow reim_; // pay or reimburse rules
  private boolean neg2card_; // negative amounts paid via card
  private String venname_ = null; // venname for quick access
  private String homecur_ = null; // home currency abbr (EUR, USD, ...)
  private boolean fCreating_; // are we creating expenses (or editing them)
  private boolean chkAmt_ = true; // should amounts be checked
  private boolean chkRate_ = true; // should rate be checked
  private boolean chkNeg_ = true; // should negative amounts be checked
  private GRow theExp_ = null; // the expenses from the card itemize data
  private GRow grItem_ = null; // item being viewed on the card itemize panel
  public static boolean fItemShow_;
  private boolean fAdvRateLock_ = false; // used to avoid infinate loop when adjusting rate
  protected boolean fAdvance_ = false;
  private int msg_ = 0; // remember the message being processed
  private GRow grExc_ = null; //for exceptions
  private boolean newtrg_ = true; // new expense is created on date change
  private boolean flagC_ = false;
  protected boolean wasRemoved_ = false;
  private double amtrec_ = 0;
  private double amtrecvat_ = 0;
  private boolean firstDisplay_ = true;
  private boolean firstAcct_ = true;
  
/**
 * Central message handler for the expense panel. Returns false to stop the caller, for example to
 * keep an ADD from completing. Messages not handled here fall through to the child pane through
 * toChild when send2Child() allows it.
 */
public boolean onChange(int msg, Object o, Object tcol, Object table) {
  String pvalue = getText(o); // avoid exception
  getText(tcol);
  boolean ok = true;
  boolean toChild = false; // pass the message on to the child pane
  // The rate lock is released on every message, so a guard set while adjusting the rate lasts for
  // one dispatch only.
  fAdvRateLock_ = false;
  
  switch (msg) {
    case 500: // update the rows subtotal
    case 502: // update the card item's subtotal
    {
      // msg_ is stored first because helper calls made further down this case read it to tell a
      // row subtotal (500) from a card item subtotal (502).
      msg_ = msg; // get it in (rest of this proc uses it)
      boolean fDisplayed = false;
      // Totals are recomputed only when the modal itemize dialog closed with CLOSE (fBool_), when
      // creating, and when the panel is neither protected nor frozen. Otherwise 500 only
      // redisplays.
      if (fBool_ && GUtil.isCreating() && !isProtected() && !getFreeze()) {
        GRow r;
        if (msg == 500)
          r = drExp; // use focus, not table (as this may have been called locally)
        else
          r = grItem_; // coming from spread info
        GRow rank = r.getRow(46); // load the itemize pane
        int cnt = rank.count();
        if (cnt > 0) {
          updateChildTax(r);
          // calcTotal fills five slots: [0] amount, [1] home, [2] spouse, [3] personal, [4] tax.
          // The array must have at least five entries.
          double amounts[] = new double[5];
          TccItemize.calcTotal(rank, amounts);
          // Card rows keep the amount and home value the card supplied. Only the spouse, personal
          // and tax totals come from the items.
          if (!isCard(r)) {
            r.setNumber(3, amounts[0]); // amount
            r.setNumber(4, amounts[1]); // home
          }
          r.setNumber(7, amounts[2]); // spouse
          r.setNumber(8, amounts[3]); // personal
          // Column 118 "Y" marks a tax that was overridden by hand. The displayed and stored tax
          // (85) is then kept, while 119 always receives the calculated tax so 7000 can restore it
          // later.
          if (!r.getText(118).equals("Y")) {
            fVat.setNumber(amounts[4]);
            r.setNumber(85, amounts[4]);
          }
          r.setNumber(119, amounts[4]);
          if (!isCard(r))
            fAmt.setNumber(amounts[0]);
          else fAmt.setNumber(r.getNumber(3)); //else keep card info but use item total
          fSpouse.setNumber(amounts[2]);
          opexp.sumItemize(r);
          // negative amounts go to the card
          if (neg2card_ && amounts[1] < 0 && !r.getText(0).equals("ADVCRD")) {
            pay_.findRow(0, "CARD").getText(1);
            String sz = getCardText("");
            fPay.setText(sz);
            r.setText(20, sz);
            r.setText(21, "CARD");
            FeProfile.updateCardNo(r, 83, sz);
          }
          updateChildPay(r);
          String oldKey = null;
          int ccc = 0;
          String vencode = r.getText(15);
          String oldPayCode = r.getText(17);
          String oldPayBy = r.getText(16);
          String oldSite = r.getText(113);
          String oldCity = r.getText(114);
          String oldCity2 = r.getText(116);
          String oldSite2 = r.getText(117);
          // Advances and ADC keep their own pay and site fields on each item. Every other type
          // copies the parent's fields down so all items agree.
          boolean fAdv = TccBase.isAdvance(getCode(r)) || getCode(r).equals("ADC");
          String payName = (String) fPay.getSelectedObject();
          // An empty combo selection falls back to the pay name already stored in column 115.
          if (payName == null || payName.equals(""))
            payName = r.getText(115);
          r.setText(115, payName);
          boolean fReim = false;
          // ccc counts how many times the key in column 24 changes from one item to the next. Any
          // change means the items do not share one key, so the parent key is cleared. For
          // example, items keyed A, A, B give ccc = 1 and an empty key. If only some items are
          // REIM, the whole row is still flagged REIM.
          for (int ii = 0; ii < cnt; ii++) {
            GRow r2 = rank.getRow(ii);
            r2.setText(15, vencode); // ensure all have common field
            // advances don't take over the rest
            if (!fAdv) {
              r2.setText(17, oldPayCode);
              r2.setText(16, oldPayBy);
              r2.setText(113, oldSite);
              r2.setText(114, oldCity);
              r2.setText(116, oldCity2);
              r2.setText(117, oldSite2);
            }
            // check for common key
            String key = r2.getText(24);
            if (ii == 0)
              oldKey = key;
            else if (!oldKey.equals(key)) {
              oldKey = key;
              ++ccc;
            }
            fReim |= r2.getText(13).equals("REIM");
          }
          // For a card item, every itemized line becomes its own spread row tied to the card
          // through column 81. Old rows under this vendor code are deleted first so nothing is
          // duplicated.
          if (msg == 502) {
            r.setText(24, ccc > 0 ? "" : oldKey);
            spread.deleteCardKey(vencode);
            // block operation to speed up process
            spread.setBlock(true);
            for (int ii = 0; ii < cnt; ii++) {
              GRow item = rank.getRow(ii);
              completeFields(item);
              item.setText(81, vencode);
              addExpense(item, true, false);
            }
            spread.setBlock(false); // allow unblocking and the re-redraw
            // The edited card item replaces its stale entry in theExp_ before the card panel is
            // refreshed.
            theExp_.setRow(theExp_.find(grItem_), grItem_);
            ((TccCard) G.createObject("exc.tea.TccCard")).replaceItem(r);
            clearExpense();
            postMessage(503);
            // Leaving here skips the 500 redisplay below and the child forwarding. 503 reports
            // completion asynchronously.
            break;
          }
          else if (msg == 500) {
            r.setText(24, ccc > 0 ? "" : oldKey);
            String sz2 = fReim ? "REIM" : "NORE";
            r.setText(12, reim_.findRow(0, sz2).getText(1));
            r.setText(13, sz2); //save the indicator
            setUSAmount();
            setReceipt();
          }
        }
        if (msg == 500) {
          ok = true;
          // The common fields are checked here only when the child does not check them itself. The
          // child's onCheck runs after the display.
          if (!send2Child())
            ok = checkCommonFields(true, true);
          if (ok) {
            expOnDisplay(); //self explanatory
            fDisplayed = true;
            if (send2Child())
              ok = opexp.onCheck(drExp);
            if (ok) {
              // Recursing with 11002 runs the update path, which applies rules and writes the row
              // back to the spread.
              ok = onChange(11002, "", null, null);
              if (ok) {
                // In normal spread mode the row already exists, so the enter key switches from ADD
                // to update.
                if (spread.isNormal())
                  fAddTrans_ = false;
                setEnterKey(fAddTrans_);
                if (!spread.applyingMore())
                  postMessage(501);
              }
            }
          }
          protectData();
        }
      }
      // The expense is displayed even when the totals were not recomputed, so the panel matches
      // the row.
      if (msg == 500) {
        if (!fDisplayed)
          expOnDisplay();
        setItemizeButton();
      }
      break;
    }
    
    case 501:
      // The short pause lets the modal dialog finish closing before the info box appears.
      GUtil.sleep(500L);
      infoBox(G.gs("AP2"), G.gs("YEH"));
      break;
      
    case 503:
      GUtil.sleep(500L);
      infoBox(G.gs("AP2"), G.gs("YIH"));
      break;
    
    // a modal dialog is reporting what happenned
    case 555:
      // Only a CLOSE result counts as acceptance. Any other result, including CANCEL, makes fBool_
      // false.
      fBool_ = pvalue.equals(GPanel.CLOSE);
      break;
      
    case 703: // display the tax panel
    {
      TccMultTax tax = (TccMultTax) G.createObject("exc.tea.TccMultTax");
      tax.loadData(drExp);
      pop(tax, G.gs("VTX"));
      break;
    }
      
    case 900: // call to check account list
    {
      setCursor(fEnter);
      TeaAccount top = (TeaAccount) G.createObject("exc.tea.TeaAccount");
      top.setList(fAcct.getText());
      pop(top, "", 901);
      break;
    }
    case 901: // returning from account list
      // A protected account field is never overwritten from the list.
      if (!pvalue.equals(GPanel.CANCEL) &&
          !fAcct.isProtected()) {
        fAcct.setText(pvalue);
        fAcct.addText(pvalue);
      }
      break;
      
    case 2500: // pull down the panel
      if (fExp.isBlank())
        fExp.showList(true);
      break;
      
    case 7000: // reset the tax to the calculated value
      // The tax goes back to the calculated value kept in 119, and the override flag is cleared.
      drExp.setNumber(85, drExp.getNumber(119));
      drExp.setText(118, "N");
      fVatReset.setVisible(false);
      break;
      
    case 7010:
    case 7020: // tax was overridden
      // For 7010, an unchanged value (new equals old) is not counted as an override.
      if (msg == 7010 && ((Double) o).doubleValue() == ((Double) tcol).doubleValue())
        break;
      drExp.setText(118, "Y");
      // The reset control is shown only when the first tax entry's value in column 4 is not
      // negative.
      if (drExp.getRow(103).getRow(0).getNumber(4) >= 0)
        fVatReset.setVisible(true);
      break;
      
    case 7040: // tax percentage selected
    {
      String pct = fVatPct.getText();
      // A blank percentage clears the tax to 0 and drops the override.
      if (pct.trim().length() == 0) {
        drExp.setNumber(85, 0);
        drExp.setText(118, "N");
        break;
      }
      // Choosing the reset entry (VRT) restores the calculated tax and removes VRT from the
      // choices, so the entry only appears while an override is active.
      if (pct.equals(G.gs("VRT"))) {
        drExp.setNumber(85, drExp.getNumber(119));
        drExp.setText(118, "N");
        String choices[] = fVatPct.getChoices();
        fVatPct.removeAll();
        for (int ii = 0; ii < choices.length; ii++) {
          if (!choices[ii].equals(G.gs("VRT")))
            fVatPct.add(choices[ii]);
        }
        fVatPct.setText("");
        break;
      }
      double rate = GUtil.str2num(pct) / 100.0;
      String calcType = drExp.getRow(103).getRow(0).getText(12);
      double amount = drExp.getNumber(3);
      double vat;
      // "F" treats the amount as net: 100 at 20% gives a tax of 20. Any other type treats it as
      // gross: 120 at 20% gives 120 − 120/1.2 = 20.
      if (calcType.equals("F"))
        vat = amount * rate;
      else
        vat = amount - amount / (1.0 + rate);
      // On the first override, VRT is added to the choices unless a blank or VRT entry is already
      // there.
      if (!drExp.getText(118).equals("Y")) {
        drExp.setText(118, "Y");
        String choices[] = fVatPct.getChoices();
        boolean found = false;
        for (int ii = 0; ii < choices.length && !found; ii++) {
          if (choices[ii].trim().length() == 0)
            found = true;
          if (choices[ii].equals(G.gs("VRT")))
            found = true;
        }
        if (!found)
          fVatPct.add(G.gs("VRT"));
      }
      fVat.setNumber(vat);
      break;
    }
      
    // Falls through to 10000 with fRunSetCellData_ cleared.
    case 10001: // shift window key (+)
      fRunSetCellData_ = false; // prevent flashing rows
    case 10000: // expense changed
      if (table != null) {
        // A '+' key or a category flag on the expense type triggers a lookup. A result with a null
        // first element means it was cancelled, so the field is cleared.
        if (getKey() == '+' || ((TccExp) table).icat_) { // do expense lookup or category change
          setCursor(fEnter);
          Object oA[] = checkExpCat(table);
          setCursor(fExp);
          if (oA != null) {
            if (oA[0] == null) {
              fExp.clear();
              break;
            }
            fExp.setText(pvalue = (String) oA[0]);
            table = oA[1];
          }
        }
        
        if (fExp != null) setVis(!fExp.isBlank());
        
        // Switching to a different expense type resets the enter key to ADD, unless the C flag is
        // set.
        if (!pvalue.equals(lastExpense_) && spread.isNormal() && !flagC_) { // reset ADD button, switched expense type
          fAddTrans_ = true;
          setEnterKey(fAddTrans_);
        }
        
        if (pvalue.length() == 0)
          break;
        
        // For type 1 the panel is rebuilt even for the same expense, so the items can be entered
        // again. Other types skip the rebuild when the type has not changed.
        if (type_ != 1) {
          if (pvalue.equals(lastExpense_)) // same expense type, do nothing
            break;
          lastExpense_ = pvalue;
        } else resetExpenseItems(drExp, (TccExp) table); // allow items to be entered
        
        TccExp oexp = (TccExp) table; // the expense type
        setPicture(oexp);
        
        // load the appropriate screen
        if (oexp != null) {
          String expcode = oexp.code_; // save retrieved expense code
          populateCtry(drExp);
          
          // default the subject for a rule lookup
          if (drExp != null) drExp.setText(0, expcode);
          try {
            setItems(getPanelDef(oexp));
            buildPanel(oexp, !flagC_, 1, populateFields(oexp));
          }
          catch (Exception e) {
            String err = e.getMessage();
            // An exception without a message still produces an error that names the code.
            if (err == null) err = "Error creating expense code=" + expcode;
            errorBox(G.gs("ERR"), err);
          }
        }
      }
      break;
      
    case 10010: // observe date changing
    {
      if (o == null)
        break;
      double date = ((Double) o).doubleValue();
      // A date event that carries the same old and new value is ignored.
      if (tcol != null && date == ((Double) tcol).doubleValue())
        break;
      // Only a real date change outside type 2 and in normal mode resets the enter key. When
      // newtrg_ is set, the change starts a new expense and drops the old itemize (46) and rule
      // (44) rows.
      if (date != lastDate_ && type_ != 2 && spread.isNormal()) {
        fAddTrans_ |= newtrg_;
        setEnterKey(fAddTrans_);
        lastDate_ = date;
        if (fAddTrans_) {
          drExp.setRow(46, null);
          drExp.setRow(44, null);
        }
        if (type_ == 0 || type_ == 1) setItemizeButton();
        if (fAddTrans_ && send2Child() && opexp != null)
          opexp.onNew(drExp);
        if (!fAddTrans_)
          updateChildTax(drExp);
      }
      if (type_ == 0) protectData(false, false);
      fDateText.setText(" " + fDate.getDayName());
      toChild = true;
      break;
    }
      
    case 10011: // observe a date text change
      fAddTrans_ = true;
      setEnterKey(true);
      break;
    
    case 10020: // observe foreign amount changing to set VAT
    case 10021:
      setUSAmount();
      setReceipt(); //  do a receipt check
      // For 10020 the tax is recomputed only when the amount actually changed. 10021 always
      // recomputes.
      if (msg == 10021 ||
          msg == 10020 && ((Double) o).doubleValue() !=
              ((Double) tcol).doubleValue()
          ) {
        updateChildTax(drExp, fAmt.getNumber());
        // if tax info is being modifed, update
        if (drExp.getText(118).equals("Y") && fVatPct.isVisible())
          onChange(7040, null, null, null);
      }
      toChild = true;
      break;
      
    case 10030: // observe payment method changing
      toChild = true;
      if (neg2card_ && fAmt.getNumber() < 0) { // negative charges hit card
        fPay.setText(getCardText((String) o));
      }
      if (TccBase.gotAdvMon) {
        // With advances on, an itemized row whose pay text holds ':' cannot change payment. The
        // saved pay columns 20 and 21 are restored and the message is rejected.
        if (drExp.getRow(46).count() > 0 && drExp.getText(20).indexOf(':') != -1) {
          GRow dexp = restoreExpData(drExp.getText(0));
          drExp.setText(20, dexp.getText(20));
          drExp.setText(21, dexp.getText(21));
          String s = G.gs("RJRPNG");
          error(fPay, s);
          ok = false;
          break;
        }
        setAdvReim(getExp(), drExp);
      }
      updatePayInfo(drExp);
      setReceipt();
      updateChildPay(drExp); // invoke child
      break;
    
    case 10031:
      if (TccBase.gotAdvMon) {
        setAdvReim(getExp(), drExp);
      }
      break;
          
    case 10040: // vendor changing, clear city
      drExp.clear(23);
      if (currExpense_ != null)
        G.vars.setVar(currExpense_.venname_ + "_L", pvalue);
      fVendorChanged_ = true;
      toChild = true;
      break;
    
    case 10050: // city changing
    {
      fCityChanged_ = true;
      toChild = true;
      // The old receipt amounts are kept so setReceipt runs only when calcRec changed them.
      double amt[] = { amtrec_, amtrecvat_ };
      calcRec();
      if (amt[0] != amtrec_ || amt[1] != amtrecvat_ )
        setReceipt();
      // give child the good news
      if (opexp != null && !opexp.cityChanged(getText(o)))
        return false;
      if (opexp != null)
        fCity.setLocType(determineLocType(drExp));
      updateChildTax(drExp);
      break;
    }
      
    case 10060:
    case 10061:
      setReceiptWhy(true);
      setEuro(drExp);
      updateChildTax(drExp);
      break;
      
    case 10070: // check for it being a valid account
      if (pvalue.length() == 0) break;
      // An account not in the list opens the account chooser.
      if (-1 == fAcct.find(pvalue))
        onChange(900, null, null, null);
      break;
    
    case 10080: // currency code
    {
      // The foreign currency is never cleared to empty.
      if (pvalue.length() == 0) break; // don't set foreign currency empty
      boolean fHome = homecur_.equals(pvalue);
      if (opexp != null) opexp.setCity(fHome, true);
      // Non-card rows start from a rate of 1.0 before setRate. Card rows keep the rate the card
      // supplied.
      if (!isCard(drExp)) fRate.setNumber(1.0);
      setRate();
      GExr exr = (GExr) table;
      setCurrency(exr, drExp);
      setUSAmount();
      // Without a child pane the protection, receipt and tax updates are skipped.
      if (opexp == null) break;
      protectData();
      calcRec();
      setReceipt(); // affects receipt collected
      toChild = true;
      updateChildTax(drExp);
      break;
    }
    
    case 10090: // foreign currency ammount changing
    case 10091: // foreign currency ammount changing
      setUSAmount();
      setReceipt(); // affects receipt collected
      toChild = true;
      break;
      
    case 10100: // category change
    {
      if (currExpense_ != null)
        G.vars.setVar("CAT_L", pvalue);
      // change prompt based on category type
      String cus = G.gs("CUS");
      // Categories starting with the CUS text relabel the purpose prompt.
      fPurpose.setLabelc(pvalue.startsWith(cus) ? cus : G.gs("PUR"));
      toChild = true;
      break;
    }
      
    case 10130: // observe USD amount changing
      setUSAmount();
      break;
      
    case 10140: // cancel / ok button selections
      fYes_ = pvalue.equals(GPanel.YES);
      break;
      
    case 10150:
    {
      if (TccBase.gotAdvMon) {
        setAdvReim(getExp(), drExp);
      }
      boolean fWasVisible = fRec.isVisible();
      setReceipt();
      // receipt just became visible, reset the receipt details
      if (!fWasVisible && fRec.isVisible()) {
        setDefaultRec(currExpense_, true);
        drExp.clear(41);
        drExp.clear(114);
        drExp.clear(117);
        fRecWhy.setVisible(false);
        fVatRec.setVisible(false);
        fVatNum.setVisible(false);
      }
      updateChildTax(drExp);
      break;
    }
      
    case 10999: // force an ADD
      fAddTrans_ = true;
      // Forces an ADD even when the enter key currently shows update.
      ok = onChange(11000);
      break;
    
    case 11002: // extract card item, calc the details
    case 11000: // just do an ADD
    {
      msg_ = msg;
      toChild = true;
      String sfg = fEnter.getText();
      // The button label decides the mode. "Remove" means the row is being taken off, and
      // completion of its fields is skipped.
      wasRemoved_ = sfg.equals("Remove");
      // A row tied to a card item (81 not blank) is itemized on the card instead. That path adds
      // the rows when the child pane closes.
      if (fItemShow_ && !wasRemoved_ && type_ == 0 && GUtil.isCreating() && !drExp.isBlank(81)) {
        onChange(21001); // this auto-adds on close of child pane
        return true;
      }
      if (type_ != 3 && currExpense_ != null && !wasRemoved_)
        completeFields(drExp, msg == 11002);
      ok = true;
      if (msg == 11000) { // if adding
        if (type_ != 1 || !wasRemoved_) {
          ok = onChange(40000);
          setEuro(drExp);
          updateChildTax(drExp);
          // Even on failure the euro and tax values are refreshed before returning, so the display
          // stays consistent.
          if (!ok) return false;
        }
      }
      else { // update mode
        ok = checkRules();
        if (!ok) return false;
      }
      if (currExpense_ == null)
        break;
      fRunSetCellData_ = true;
      if (type_ == 0 && msg == 11000)
        refreshItemize(drExp);
      // The copy is taken before fields are added to drExp, and dr is what gets written to the
      // spread.
      GRow dr = (GRow) drExp.copy(); // save the guy before it grows
      saveExpData(drExp); // update local backup for comparison later
      TccExpBase celph = opexp;
      // Type 1 without the Apply label acts as a removal. Removing an advance modification asks
      // first and also deletes the advances built from it.
      if (type_ == 1 && !fEnter.getText().equals("Apply")) {
        if (TccBase.gotAdvMon && dr.getText(0).equals("ADVMOD")) {
          yesNoBox(G.gs("CD1"), 
              G.gs("ADV008") + "||" + G.gs("AYS"), -1);
          if (getClose().equals(GUtil.YES)) {
            if (celph != null && !celph.onDelete(dr))
              return false;
            // remove built advances
            if (TccBase.gotAdvMon) TccBase.adv.deleteAdv(dr, true);
          }
          else return false;
        }
        else if (celph != null && !celph.onDelete(dr))
          return false;
      }
      else if (celph != null && !celph.onAdding(dr, fAddTrans_))
        return false;
      
      spread.setBlock(true);
      addExpense(dr, fAddTrans_, true);
      spread.setBlock(false);
      
      if (celph != null && !celph.onAdded(dr, fAddTrans_))
        return false;
      // An error raised while itemizing an advance cancels the rest of the ADD.
      if (fAdvance_ && TccItemize.ferror_) return false;
      
      spread.forceCellVisible();
      // A save triggered by 22000 passes "CARD" and stops here, so the form is neither cleared nor
      // reset.
      if (pvalue.equals("CARD"))
        break;
      if (type_ == 0) {
        // Changed city or vendor choices are saved only after a successful add. The city list is
        // skipped while location exceptions exist.
        if (fCityChanged_) {
          if (G.canSave("LOC") && !TccExpBase.hasLocEx())
            G.setDatedList("LOC", fCity.getChoices());
          fCityChanged_ = false;
        }
        if (fVendorChanged_) {
          String sz1 = currExpense_.venname_;
          if (G.canSave(sz1))
            G.setDatedList(sz1, fVen.getChoices());
          fVendorChanged_ = false;
        }
        if (spread.isNormal()) {
          fAddTrans_ = false;
          setEnterKey(fAddTrans_);
        }
      }
      else if (type_ == 2 && fCreating_ && fAddTrans_) {
        String x = currExpense_.redef_;
        drExp.setText(12, x);
        // reim_ is searched by description (column 1) to get the code. An empty default is
        // skipped.
        if (x.length() > 0) {
          drExp.setText(13, reim_.findRow(1, x).getText(0));
        }
        drExp.setNumber(3, 0);
        drExp.setNumber(4, 0);
        drExp.setNumber(85, 0);
        drExp.setText(118, "N");
        drExp.setNumber(119, 0);
        drExp.setNumber(120, 0);
      }
      if (type_ != 1)
        setCursor(fExp);
      saveExp((GRow) drExp.copy());
      if (msg == 11000 && !wasRemoved_ && !flagC_)
        clearExpense();
      wasRemoved_ = false;
      break;
    }
          
    case 11001: // remove
      close();
      break;
    
    case 21000: // display itemize panel
    {
      // The itemize panel needs a valid exchange rate first.
      if (!checkExRate()) return false;
      
      setCursor(fAdd);
      msg_ = msg;
      
      // Amount, rate and negative checks are turned off only around this check, so an incomplete
      // row can still be itemized. They are always turned back on.
      chkAmt_ = false; // bypass entry validation checks
      chkRate_ = false;
      chkNeg_ = false;
      
      if (opexp != null && send2Child())
        ok = opexp.onCheck(drExp);
      else  ok = checkCommonFields(false, false);
      chkAmt_ = true;
      chkRate_ = true;
      chkNeg_ = true;
      
      if (ok) {
        refreshItemize(drExp);
  
        TccItemize gd = (TccItemize) G.createObject("exc.tea.TccItemize");
        String title = G.gss("IEX", fExp.getText());
        boolean fMustItemize = false;
        // The C flag or an "R" request (sent from 40000) forces itemizing. Otherwise the child's
        // canItemize decides: -1 defers to the expense definition and 2 forces it.
        if (hasFlag(drExp, 'C')) {
          title += "** ---- " + G.gs("EA37");
          fMustItemize = true;
        }
        else if (GPanel.getText(o).equals("R")) {
          title += " --- " + G.gs("IOT");
          fMustItemize = true;
        }
        else {
          int can_ = -1;
          
          if (opexp != null)
            can_ = opexp.canItemize(drExp);
          
          fMustItemize = can_ == -1 && currExpense_ != null ?
              isCard(drExp) ? currExpense_.pitemforce_ : currExpense_.itemforce_ :
              can_ == 2;
        }
        
        String payName = (String) fPay.getSelectedObject();
        if (payName == null || payName.equals(""))
          payName = drExp.getText(115);
        
        // Mode 2 is used when there is no vendor code in 15, otherwise mode 1.
        gd.setData(drExp, drExp.getText(15).length() == 0 ? 2 : 1, currExpense_,
            (GRow) tcol, opexp, fMustItemize, payName);
        gd.setProtect(isProtected());
        pop(gd, title, 555);
        
        ok = fBool_;
        // The row subtotals are recalculated after the dialog whatever it returned.
        onChange(500); // set the subtotals
      }
      break;
    }
      
    case 21001: // itemize the card item this expense belongs to
    {
      String cardKey = drExp.getText(81);
      int cnt = theExp_.count();
      for (int ii = 0; ii < cnt; ii++) {
        GRow rc = theExp_.getRow(ii);
        // Finds the card entry whose vendor code matches this row's card key and that is not
        // itself a child of another card (81 blank).
        if (rc.getText(15).equals(cardKey) && rc.isBlank(81)) {
          TccItemize gd = (TccItemize) G.createObject("exc.tea.TccItemize");
          gd.setData(rc, 1, TccBase.exp.get(getCode(rc)), drExp, opexp, false, "");
          String title = G.gss("IEX", rc.getText(1));
          grItem_ = rc;
          pop(gd, title, 555);
          ok = fBool_;
          if (ok)
            onChange(502);
          break;
        }
      }
      break;
    }
      
    case 21003:
      spread.popItemize(drExp);
      break;

    case 22000: // handle save exterior conditi
      // On done, a positive, non-card new entry may be saved first. Declining still closes.
      if (fCreating_ &&
          spread.saveOnDone() &&
          fAmt.getNumber() > 0 &&
          fAddTrans_ && !isCard(drExp)
          )
        if (promptForSave(false)) {
          ok = onChange(11000, "CARD", null, null);
        }
      if (ok) close(CLOSE);
      break;
    
    case 22100: // display comments panel
    {
      TccComments dlg = (TccComments) G.createObject("exc.tea.TccComments");
      dlg.setSubject(getSubject());
      pop(dlg, G.gs("NLF"));
      break;
    }
    
    case 23000: // delete button
    {
      if (!fDelete.isEnabled()) break;
      // if creating expenses, check that it can be deleted
      String sz = TccPerDiem.checkDelete(drExp);
      // A per diem restriction blocks the delete and is reported to the user.
      if (sz != null) {
        errorBox(sz);
        return false;
      }
      boolean fContinue = true;
      if (type_ == 0 && fItemShow_) {
        String st = drExp.getText(81);
        // Deleting a row that came from a card item removes every row under that card and the card
        // entry in theExp_.
        if (st.length() > 0) { // allow kill of from card itemize
          yesNoBox(G.gs("POI"), G.gs("TDO"), 10140);
          if (fYes_) {
            spread.deleteCardKey(st);
            clearExpense();
            resetCard(drExp);
            GRow rd = theExp_.findRow(15, st);
            if (rd != null)
              theExp_.delete(theExp_.find(rd));
          }
          break;
        }
      }
      // if delete and empty row, disregard
      String label = fDelete.getText();
      boolean fDel = label.equals(GPanel.DELETE);
      // Delete on an empty spread position does nothing.
      if (fDel && spread.getCurrent() == null)
        break;
      if (GUtil.cdel && fDel) { // delete requested
        yesNoBox(G.gs("CD1"), G.gs("AYS"), 10140);
        if (!fYes_)
          break;
      }
      if (fContinue) {
        if (fDel && opexp != null && !opexp.onDelete(drExp))
          break;
        // A row linked to an advance that is not cleared cannot be deleted.
        if (TccBase.gotAdvMon && !TccBase.adv.isAdvCleared(drExp)) {
          errorBox(G.gs("ADV701"));
          break;
        }
        // A copy is kept because deleteExpense changes drExp, while the advance removal needs the
        // old row.
        GRow dr = (GRow) drExp.copy();
        spread.setBlock(true);
        spread.deleteExpense();
        spread.setBlock(false);
        if (TccBase.gotAdvMon && type_ == 0) {
          TccBase.adv.removeExpAdv(dr);
        }
      }
      if (type_ == 0) {
        fAddTrans_ = true;
        setEnterKey(true);
      }
      resetCard(drExp);
      if (type_ == 0 && fDel) clearExpense();
      break;
    }
      
    case 24000: // cancel button
      fYes_ = true;
      if (GUtil.isCreating() && spread.updated())
        yesNoBox(G.gs("CCA"), G.gs("AYC"), 10140, 2);
      if (fYes_)
        close(GPanel.CANCEL);
      break;
      
    case 40000: // check for first stage rules
    {
      // Stage one: field checks, then the itemize requirement, then advance application and rules.
      // Forced itemizing opens the panel and returns false, so the ADD waits for the itemize
      // result.
      if (opexp != null && send2Child())
        ok = opexp.onCheck(drExp);
      else
        ok = checkCommonFields(true, true);
      int can_ = -1;
      if (opexp != null)
        can_ = opexp.canItemize(drExp);
 
      if (TccBase.gotAdvMon && can_ == -1) {
        double fx = drExp.getNumber(4);
        String card = (String) fPay.getSelectedObject();
        // With advances on, a forced itemize also requires the expense types to be set up for
        // itemizing.
        if (TccBase.adv.forceItemize(fx, card)) {
          can_ = 2;
          // check that the expenses have been set up
          ok = TccBase.exp.canItemize(drExp.getText(0), isCard(drExp));
          if (!ok)
            error(fAmt, G.gs("ADV076"));
        }
      }
      
      boolean fMustItemize = false;
      if (can_ == -1 && currExpense_ != null)
        fMustItemize = isCard(drExp) ? currExpense_.pitemforce_ : currExpense_.itemforce_;
      else fMustItemize = can_ == 2;
      
      if (ok && fMustItemize && (type_ == 0 || type_ == 1) && !isComplete()) {
        onChange(21000, "R", null, null);
        ok = false;
      }
      else {
        // ADVCRD rows are not applied to an advance.
        if (TccBase.gotAdvMon && ok && !drExp.getText(0).equals("ADVCRD")) {
          ok = applyExpToAdvance(drExp, type_ == 2, false);
        }
        if (ok) ok = checkRules();
      }
      return ok;
    }
    
    case 40100: // check or reverse vat
      // The exception list is emptied before rules are collected, so results from earlier calls do
      // not build up.
      grExc_.setSize(0);
      return popRev(TccRule.getApplies(grExc_, drExp.getRow(44), GUtil.getWho()),
        true, false);
      
    case 50002:
      // Each list is auto-shown only once, on the first time it is shown: the account list when it
      // is empty, the expense list when there are no expenses and the field is blank.
      if ((GXItem) table == fAcct && ((String) o).equals("Y") &&
          firstAcct_ && TeaAccount.isAcctEmpty()) {
        // account list is empty, show it once
        firstAcct_ = false;
        postMessage(900);
        break;
      }
      if ((GXItem) table == fExp && ((String) o).equals("Y") &&
          theExp_.count() == 0 && fExp.isBlank() && firstDisplay_) {
        firstDisplay_ = false;
        postMessage(50003);
      }
      break;
      
    case 50003: // auto-show list
      fExp.showList(true);
      setCursor(fExp);
      break;
      
    default:
      toChild = true;
      break;
  }
  // pass the message on to the child pane
  if (ok && toChild && opexp != null && send2Child())
    ok = opexp.onChange(msg, o, tcol, table);
  return ok;
}

}
