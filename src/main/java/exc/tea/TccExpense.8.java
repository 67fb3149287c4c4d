/*
 * Handles the user and module events of the expense editing panel through one integer-keyed
 * onChange dispatcher, which reads and writes the edited row drExp and the panel's widgets. Edits
 * to category, date, amount, payment, city, currency and VAT update drExp, recompute receipts and
 * child tax, and switch whether Enter adds a new transaction or updates the current one
 * (fAddTrans_). Saving (11000) runs the checks in 40000 before addExpense puts a copy of drExp
 * into the spread list. Itemizing (21000, 21001) opens a TccItemize popup whose close is reported
 * by 555 and then finished by 500 or 502, which roll item totals back into the parent row.
 * Messages flagged by fSend, and unknown codes, are finally passed to the child panel opexp when
 * send2Child() allows it.
 */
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
import exc.gx.GYesNo;
import exc.pd.TccPerDiem;

/**
* The expense panel used for editing expenses.
*/
public class TccExpense extends GPanel
{
   protected GRow drExp = null;                                 //The edited row for the current expense
   /**
    * Cleared by message 10001 before it falls through to the category handling, and set back to
    * true on each save.
    */
   private boolean fRunSetCellData_ = true;                     //Run child setCellData if true
   /**
    * Set true on a new category in normal spread mode, on a date change when newtrg_ is true,
    * after a delete and by 10011. Set false after a successful save in normal spread mode.
    * setEnterKey is called each time it changes.
    */
   private boolean fAddTrans_ = true;                           //Enter = Add new transaction
   protected GComboMenu fExp = null;                            //expense category
   protected GDate fDate = null;                                //receipt date
   private GText fDateText = null;                              //displays day of week of receipt date
   protected GNumber fAmt = null;                               //expense amount
   protected GNumCalc fVat = null;                              //VAT amount
   protected GText fVatReset = null;                            //Button to reset VAT if amount is modified
   protected GCombo fVatPct = null;                             //Amount of VAT percent
   protected GCombo fPay = null;                                //payment method
   protected GCombo fVen = null;                                //vendor name
   protected TccCity fCity = null;                              //city
   private GNumber fSpouse = null;                              //spouse amount
   protected GYesNo fRec = null;                                //is there a receipt on file?
   protected GEntry fRecWhy = null;                             //rason for no receipt
   protected GYesNo fVatRec = null;                             //VAT recoverable
   protected GEntry fVatNum = null;                             //VAT number
   protected GCombo fAcct = null;                               //account field
   protected GEntry fPurpose = null;                            //purpose field
   protected GNumber fRate = null;                              //currency conversion rate
   protected GButton fEnter = null;                             //enter (save changes) button
   protected GButton fAdd = null;                               //add items button
   protected GButton fDelete = null;                            //delete button
   private GSpreadInt spread = null;                            //spread pane navigator
   private TeaExpBase opexp = null;                             //interface to TccExp for combining functions
   protected TccExp currExpense_ = null;                        //current expense (sync'ed to drExp)
   protected int type_ = 0;                                     //expense type
   /**
    * Written only by message 555 and read by the item-total handling in 500 and 502, so 555 must
    * arrive before those for totals to be applied.
    */
   private boolean fBool_ = false;                              //true if the itemize popup was closed normally
   /**
    * Set when the city changes (10050) and cleared after a type 0 save writes the city choices to
    * the dated LOC list.
    */
   private boolean fCityChanged_ = false;
   /**
    * Set by a vendor change (10040). A type 0 save then stores the vendor choices under the
    * current expense's vendor list name and clears this flag.
    */
   private boolean fVendorChanged_ = false;
   /**
    * Last category text handled by 10000 for types other than 1; a repeat of it skips rebuilding
    * the panel.
    */
   private String lastExpense_ = null;
   /**
    * Receipt date last seen by 10010; only a different date resets items and the Enter-key mode.
    */
   private double lastDate_ = 0.0;
   /**
    * Answer of the last yes/no box, stored by 10140 and read right after each yesNoBox call that
    * names 10140 as its callback.
    */
   private boolean fYes_ = true;
   /**
    * Lookup tables: pay_ is searched by column 0 for the CARD entry, and reim_ maps between its
    * column 0 and column 1 texts, searched one way in 500 and the other way in the type 2 reset.
    */
   private GRow pay_, reim_;
   /**
    * When true, a negative amount switches the payment method to a card, both after itemizing
    * (500/502) and on a payment change (10030).
    */
   private boolean neg2card_;
   /**
    * Compared with the chosen currency in 10080 to tell opexp whether the currency is the home
    * one; equals is called on it, so it must be non-null by then.
    */
   private String homecur_ = null;
   /**
    * Checked on exit (22000) before offering to save, and in type 2 saves to reset the row for the
    * next entry.
    */
   private boolean fCreating_;
   /**
    * This method switches the three check flags off only around the field check in 21000 and
    * restores them right after it.
    */
   private boolean chkAmt_ = true;
   private boolean chkRate_ = true;
   private boolean chkNeg_ = true;
   /**
    * List of expense rows, searched for card items by column 15 in 21001 and 23000; an empty list
    * lets the category list open on first display.
    */
   private GRow theExp_ = null;
   /**
    * The card item row being itemized, set in 21001 and used as the parent row when 502 applies
    * the item totals.
    */
   private GRow grItem_ = null;
   /**
    * When true, a type 0 save while creating, for a row with column 81 filled, itemizes the card
    * item (21001) instead of saving it; deleting such a row removes the whole card group.
    */
   public static boolean fItemShow_;
   /**
    * Reset to false at the start of every onChange call.
    */
   private boolean fAdvRateLock_ = false;
   protected boolean fAdvance_ = false;
   /**
    * Code of the last 500, 502, 11000, 11002 or 21000 message handled.
    */
   private int msg_ = 0;
   /**
    * Reused buffer, emptied before TccRule.getApplies fills it for 40100.
    */
   private GRow grExc_ = null;
   /**
    * OR'ed into fAddTrans_ on a date change, so a true value makes each new date start a new
    * transaction.
    */
   private boolean newtrg_ = true;
   /**
    * When true, a category change does not flip Enter to add mode and passes false as buildPanel's
    * second argument; a save then keeps the fields instead of clearing them.
    */
   private boolean flagC_ = false;
   /**
    * Set when the Enter button reads Remove at save time, so the row is not cleared afterwards;
    * reset at the end of the save.
    */
   protected boolean wasRemoved_ = false;
   /**
    * Both receipt amounts are compared before and after calcRec in 10050; the receipt display is
    * refreshed only if either value changed.
    */
   private double amtrec_ = 0;
   private double amtrecvat_ = 0;
   /**
    * One-shot flags, so the account picker (900) and the category list (50003) each open
    * automatically at most once.
    */
   private boolean firstDisplay_ = true;
   private boolean firstAcct_ = true;

   /**
   * Receive messages from other modules and process them here.
   * @return true if message received successfully
   */
   public boolean onChange(int msg, Object o1, Object o2, Object o3)
   {
      // text is o1 as text; depending on msg it is the chosen account, category, vendor, currency
      // or popup close reason.
      String text = getText(o1);
      getText(o2);
      // rc is the result returned to the caller; fSend marks messages that also go to the child
      // panel after the switch.
      boolean rc = true;
      boolean fSend = false;
      fAdvRateLock_ = false;
      switch(msg)
      {
         case 703:
         {
            // Opens a TccMultTax popup loaded with the current row.
            TccMultTax mt = (TccMultTax)G.createObject("exc.tea.TccMultTax");
            mt.loadData(drExp);
            pop(mt,G.gs("VTX"));
            break;
         }
         case 900:
         {
            // Opens the account picker with the current account text; its answer comes back as
            // message 901.
            setCursor(fEnter);
            TeaAccount tt = (TeaAccount)G.createObject("exc.tea.TeaAccount");
            tt.setList(fAcct.getText());
            pop(tt,"",901);
            break;
         }
         case 901:
         {
            // A cancelled picker or a protected account field leaves the account unchanged;
            // otherwise the choice is set and added to the list.
            if (text.equals(CANCEL) || fAcct.isProtected())
               break;
            fAcct.setText(text);
            fAcct.addText(text);
            break;
         }
         case 2500:                                             //show the expense list if empty
         {
            if (fExp.isBlank())
               fExp.showList(true);
            break;
         }
         case 7000:                                             //reset VAT to the calculated amount
            // Copies the calculated VAT in column 119 back into column 85 and clears the
            // user-modified flag in column 118, so the reset button is hidden.
            drExp.setNumber(85,drExp.getNumber(119));
            drExp.setText(118,"N");
            fVatReset.setVisible(false);
            break;
         case 7010:
         case 7020:                                             //VAT modified
            // For 7010, o1 and o2 are the new and old values as Double, and an unchanged value is
            // ignored; 7020 always marks the VAT as user-modified.
            if (msg == 7010 && ((Double)o1).doubleValue() == ((Double)o2).doubleValue())
               break;
            drExp.setText(118,"Y");
            // The reset button is shown only when column 4 of the first row under column 103 is
            // not negative.
            if (drExp.getRow(103).getRow(0).getNumber(4) >= 0)
               fVatReset.setVisible(true);
            break;
         case 7040:                                             //VAT percentage selected
         {
            String pct = fVatPct.getText();
            // A blank percentage zeroes the VAT and clears the modified flag.
            if (pct.trim().length() == 0)
            {
               drExp.setNumber(85,0);
               drExp.setText(118,"N");
               break;
            }
            // The reset choice restores the calculated VAT and rebuilds the choice list without
            // that entry, so it is offered only while the VAT is overridden.
            if (pct.equals(G.gs("VRT")))                        //reset to the calculated VAT
            {
               drExp.setNumber(85,drExp.getNumber(119));
               drExp.setText(118,"N");
               String []cl = fVatPct.getChoices();
               fVatPct.removeAll();
               for (int i = 0; i < cl.length; i++)
               {
                  if (!cl[i].equals(G.gs("VRT")))
                     fVatPct.add(cl[i]);
               }
               fVatPct.setText("");
               break;
            }
            // Percent text becomes a rate: "20" gives 0.2. With method F the tax is added on top,
            // so an amount of 100 gives 20. Otherwise the amount already includes the tax, and 100
            // gives 100 - 100/1.2 = 16.67.
            double r = GUtil.str2num(pct)/100;
            String method = drExp.getRow(103).getRow(0).getText(12);
            double amt = drExp.getNumber(3);
            double tx;
            if (method.equals("F"))                             //tax on top of the amount
               tx = amt*r;
            else
               tx = amt - (amt / (1+r));

            // On the first override, column 118 is marked and the reset choice is added unless the
            // list already has it or has a blank entry.
            if (!drExp.getText(118).equals("Y"))                //I just clicked it
            {
               drExp.setText(118,"Y");
               String []cl = fVatPct.getChoices();              //add the reset choice if missing
               boolean found = false;
               for (int i = 0; i < cl.length  && !found; i++)
               {
                  if (cl[i].trim().length() == 0)
                     found = true;
                  if (cl[i].equals(G.gs("VRT")))
                     found = true;
               }
               if (!found)
                  fVatPct.add(G.gs("VRT"));
            }
            fVat.setNumber(tx);
            break;
         }
         case 502:                                              //items changed
         case 500:                                              //items button closed normally
         {
            msg_ = msg;
            boolean disp = false;
            GRow grMain;
            // Item totals are applied only when the popup closed normally, a report is being
            // created, and the panel is neither protected nor frozen. 500 works on drExp and 502
            // on the card item row grItem_.
            if (fBool_ && GUtil.isCreating() && !isProtected() && !getFreeze())
            {
               if (msg == 500)
                  grMain = drExp;
               else
                  grMain = grItem_;
               GRow gr = grMain.getRow(46);
               int count = gr.count();
               if (count > 0)                                   //test for zero in case items were removed
               {
                  updateChildTax(grMain);
                  double []dd = new double[5];
                  // calcTotal fills dd from the items: dd[0] and dd[1] go to columns 3 and 4,
                  // dd[2] and dd[3] to columns 7 and 8, and dd[4] is the VAT.
                  TccItemize.calcTotal(gr,dd);
                  // Card rows keep their own columns 3 and 4, so for them the amount field shows
                  // column 3 instead of the item sum.
                  if (!isCard(grMain))
                  {
                     grMain.setNumber(3,dd[0]);
                     grMain.setNumber(4,dd[1]);
                  }
                  grMain.setNumber(7,dd[2]);
                  grMain.setNumber(8,dd[3]);
                  // A user-overridden VAT (118 = Y) is kept; column 119 still receives the item
                  // VAT.
                  if (!grMain.getText(118).equals("Y"))
                  {
                     fVat.setNumber(dd[4]);
                     grMain.setNumber(85,dd[4]);
                  }
                  grMain.setNumber(119,dd[4]);                  //this is used tell children the actual VAT amount.

                  if (!isCard(grMain))
                     fAmt.setNumber(dd[0]);
                  else
                     fAmt.setNumber(grMain.getNumber(3));
                  fSpouse.setNumber(dd[2]);
                  opexp.sumItemize(grMain);

                  // 如果 有負 數的 轉發 到 卡片,
                  // 開啟 卡片 付款 方式.
                  if (neg2card_ &&
                      dd[1] < 0 && !grMain.getText(0).equals("ADVCRD"))
                  {
                     String s = pay_.findRow(0,"CARD").getText(1);
                     s = getCardText("");                      //get current card number in the list
                     fPay.setText(s);
                     grMain.setText(20,s);
                     grMain.setText(21,"CARD");
                     FeProfile.updateCardNo(grMain,83,s);
                  }
                  updateChildPay(grMain);

                  // The loop copies the parent's column 15 to every item and, unless the row is an
                  // advance or an ADC code, also columns 16, 17, 113, 114, 116 and 117. It counts
                  // changes of column 24 between neighbouring items: A, A, B gives find = 1, so
                  // the parent's column 24 is blanked; A, A, A gives find = 0 and the parent takes
                  // A. re turns true if any item has REIM in column 13.
                  String old = null;
                  int find = 0;
                  String pre = grMain.getText(15);
                  String rs = grMain.getText(17);
                  String rr = grMain.getText(16);
                  String vr = grMain.getText(113);
                  String vs = grMain.getText(114);
                  String nr = grMain.getText(116);
                  String vn = grMain.getText(117);
                  boolean b = TccBase.isAdvance(getCode(grMain)) || getCode(grMain).equals("ADC");
                  // The advance key comes from the selected payment object, falls back to column
                  // 115 when none is selected, and is written back to column 115.
                  String advKey = (String)fPay.getSelectedObject();
                  if (advKey == null || advKey.equals(""))
                     advKey = grMain.getText(115);
                  grMain.setText(115,advKey);
                  boolean re = false;
                  for (int i = 0; i < count; i++)
                  {
                     GRow gra = gr.getRow(i);
                     gra.setText(15,pre);
                     if (!b)
                     {
                        gra.setText(17,rs);
                        gra.setText(16,rr);
                        gra.setText(113,vr);
                        gra.setText(114,vs);
                        gra.setText(116,nr);
                        gra.setText(117,vn);
                     }
                     String s = gra.getText(24);
                     if (i == 0)
                        old = s;
                     else if (!old.equals(s))
                     {
                        old = s;
                        find++;
                     }
                     re |= gra.getText(13).equals("REIM");
                  }
                  // For a card item, the card group's old entries are deleted, then each item is
                  // completed, tagged with the card key in column 81 and added as its own expense
                  // while computations are blocked. The edited row then replaces its slot in
                  // theExp_ and is handed to TccCard.
                  if (msg == 502)
                  {
                     grMain.setText(24,find > 0 ? "" : old);
                     spread.deleteCardKey(pre);
                     spread.setBlock(true);
                     for (int i = 0; i < count; i++)
                     {
                        GRow gra = gr.getRow(i);
                        completeFields(gra);
                        gra.setText(81,pre);
                        addExpense(gra,true,false);
                     }
                     spread.setBlock(false);
                     theExp_.setRow(theExp_.find(grItem_),grItem_);
                     TccCard tc = (TccCard)G.createObject("exc.tea.TccCard");
                     tc.replaceItem(grMain);
                     clearExpense();
                     postMessage(503);
                  }
                  else if (msg == 500)
                  {
                     // For a normal item list, the parent's column 13 becomes REIM if any item is
                     // REIM, else NORE, and column 12 is looked up from reim_.
                     grMain.setText(24,find > 0 ? "" : old);
                     String s = re ? "REIM" : "NORE";
                     grMain.setText(12,reim_.findRow(0,s).getText(1));
                     grMain.setText(13,s);
                     setUSAmount();
                     setReceipt();
                  }
               }
               // After a normal close, the row is checked again: by the child panel when
               // send2Child() is true, else by the common checks. It is then redisplayed and saved
               // through 11002. On success, Enter switches to update mode in normal spread mode,
               // and 501 is posted unless the spread is applying more.
               if (msg == 500)
               {
                  rc = true;
                  if (!send2Child())
                     rc = checkCommonFields(true,true);
                  if (rc)
                  {
                     expOnDisplay();
                     disp = true;
                     if (send2Child())
                        rc = opexp.onCheck(drExp);
                     if (rc)
                     {
                        rc = onChange(11002,"",null,null);
                        if (rc)
                        {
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
            // The row is redisplayed on every 500, even when totals were skipped, and the itemize
            // button is refreshed.
            if (msg == 500)
            {
               if (!disp)
                  expOnDisplay();
               setItemizeButton();
            }
            break;
         }
         case 501:
            // Short pause before the info box; 503 does the same with a different message.
            GUtil.sleep(500);
            infoBox(G.gs("AP2"),G.gs("YEH"));
            break;
         case 503:
            GUtil.sleep(500);
            infoBox(G.gs("AP2"),G.gs("YIH"));
            break;
         case 555:                                              //itemize popup closed
            // Records whether the itemize popup closed with CLOSE; 500 and 502 act on this.
            fBool_ = text.equals(CLOSE);
            break;
         // 10001 is 10000 with fRunSetCellData_ cleared first, so it falls through.
         case 10001:
            fRunSetCellData_ = false;
         case 10000:                                            //expense category changed
            // o3 is the chosen TccExp. When the key pressed is '+' or the category has icat_ set,
            // checkExpCat may replace it: a null first element clears the category and stops,
            // otherwise the text and the TccExp are swapped for the returned ones.
            if (o3 != null)
            {
               if (getKey() == '+' || ((TccExp)o3).icat_)
               {
                  setCursor(fEnter);
                  Object []oa = checkExpCat(o3);
                  setCursor(fExp);
                  if (oa != null)
                  {
                     if (oa[0] == null)
                     {
                        fExp.clear();
                        break;
                     }
                     text = (String)oa[0];
                     fExp.setText(text);
                     o3 = oa[1];
                  }
               }
               // Fields are shown only while a category is chosen.
               if (fExp != null)
                  setVis(!fExp.isBlank());
               if (!text.equals(lastExpense_) && spread.isNormal() && !flagC_)
               {
                  fAddTrans_ = true;
                  setEnterKey(fAddTrans_);
               }
               // For types other than 1, a repeat of the last category stops here; type 1 resets
               // the row's items from the new category each time.
               if (text.length() != 0)
               {
                  if (type_ != 1)
                  {
                     if (text.equals(lastExpense_))
                        break;
                     lastExpense_ = text;
                  }
                  else
                     resetExpenseItems(drExp,(TccExp)o3);
                  TccExp te = (TccExp)o3;
                  setPicture(te);
                  // Column 0 of the row takes the category code, then the panel is rebuilt from
                  // the category's definition. A build failure shows an error box, with a generic
                  // text naming the code when the exception has no message.
                  if (te != null)
                  {
                     String code = te.code_;
                     populateCtry(drExp);
                     if (drExp != null)
                        drExp.setText(0,code);
                     try
                     {
                        setItems(getPanelDef(te));
                        buildPanel(te,!flagC_,1,populateFields(te));
                     }
                     catch (Exception e)
                     {
                        String er = e.getMessage();
                        if (er == null)
                           er = "Error creating expense code="+code;
                        errorBox(G.gs("ERR"),er);
                     }
                  }
               }
            }
            break;
         case 10010:                                            //receipt date changed
         {
            // o1 and o2 are the new and old dates as Double; a null new date or an unchanged one
            // does nothing.
            if (o1 == null)
               break;
            double d1 = (Double)o1;
            if (o2 != null)
            {
               double d2 = (Double)o2;
               if (d1 == d2)
                  break;
            }
            // A real date change (type other than 2, spread in normal mode) may start a new
            // transaction. In add mode, columns 46 and 44 are emptied and the child is told of a
            // new row; otherwise child taxes are recomputed for the existing row.
            if (d1 != lastDate_ && type_ != 2 && spread.isNormal())
            {
               fAddTrans_ |= newtrg_;
               setEnterKey(fAddTrans_);
               lastDate_ = d1;
               if (fAddTrans_)
               {
                  drExp.setRow(46,null);
                  drExp.setRow(44,null);
               }
               if (type_ == 0 || type_ == 1)
                  setItemizeButton();
               if (fAddTrans_ && send2Child() && opexp != null)
                  opexp.onNew(drExp);
               if (!fAddTrans_)
                  updateChildTax(drExp);
            }
            if (type_ == 0)
               protectData(false,false);
            // The weekday label follows every accepted date.
            fDateText.setText(" "+fDate.getDayName());
            fSend = true;
            break;
         }
         case 10011:
            fAddTrans_ = true;
            setEnterKey(true);
            break;
         // 10020 carries the new and old amounts in o1 and o2, while 10021 always recomputes.
         // Child tax follows the new amount, and an overridden VAT whose percent choice is visible
         // is recomputed through 7040.
         case 10020:                                            //receipt amount changed by user
            fSend = true;
         case 10021:
            setUSAmount();
            setReceipt();
            if (msg == 10021 || msg == 10020 && ((Double)o1).doubleValue() != ((Double)o2).doubleValue())
            {
               updateChildTax(drExp, fAmt.getNumber());
               if (drExp.getText(118).equals("Y") && fVatPct.isVisible())
                  onChange(7040,null,null,null);
            }
            fSend = true;
            break;
         case 10030:                                            //payment method changed
            fSend = true;
            // A negative amount with neg2card_ forces the chosen payment to the card text.
            if (neg2card_ && fAmt.getNumber() < 0)
               fPay.setText(getCardText((String)o1));
            if (TccBase.gotAdvMon)
            {
               // Under advance money, a row with items whose payment column 20 holds ':' cannot
               // change payment. Columns 20 and 21 are restored from the saved data and an error
               // is shown; rc is false, so the message is not passed on.
               if (drExp.getRow(46).count() > 0 && drExp.getText(20).indexOf(':') != -1)
               {
                  GRow dr1 = restoreExpData(drExp.getText(0));
                  drExp.setText(20,dr1.getText(20));
                  drExp.setText(21,dr1.getText(21));
                  String advTxt = G.gs("RJRPNG");
                  error(fPay,advTxt);
                  rc = false;
                  break;
               }
               setAdvReim(getExp(),drExp);
            }
            updatePayInfo(drExp);
            setReceipt();
            updateChildPay(drExp);
            break;
         case 10031:
            if (TccBase.gotAdvMon)
               setAdvReim(getExp(),drExp);
            break;
         case 10040:                                            //vendor changed
            // Clears column 23 and stores the vendor text under the category's vendor list name
            // plus _L.
            drExp.clear(23);
            if (currExpense_ != null)
               G.vars.setVar(currExpense_.venname_+"_L",text);
            fVendorChanged_ = true;
            fSend = true;
            break;
         case 10050:                                            //city changed
         {
            fCityChanged_ = true;
            fSend = true;
            // Receipt amounts are recomputed and the receipt display is refreshed only if either
            // changed. If the child refuses the city, the method returns false at once and the
            // message is not forwarded.
            double oldRec = amtrec_;
            double oldRecVat = amtrecvat_;
            calcRec();
            if (oldRec != amtrec_ || oldRecVat != amtrecvat_)
               setReceipt();
            if (opexp != null && !opexp.cityChanged(getText(o1)))
               return false;
            if (opexp != null)
               fCity.setLocType(determineLocType(drExp));
            updateChildTax(drExp);
            break;
         }
         case 10060:
         case 10061:
         {
            setReceiptWhy(true);
            setEuro(drExp);
            updateChildTax(drExp);
            break;
         }
         case 10070:                                            //account entered
         {
            // Only an account not already in the list opens the picker.
            if (text.length() == 0 || -1 != fAcct.find(text))
               break;
            onChange(900,null,null,null);
            break;
         }
         case 10080:                                            //currency changed
         {
            if (text.length() == 0)
               break;
            // opexp learns whether the new currency is the home one. Non-card rows reset the rate
            // to 1.0 before setRate, and without a child panel the handling stops after the amount
            // update.
            boolean h = homecur_.equals(text);
            if (opexp != null)
               opexp.setCity(h,true);
            if (!isCard(drExp))
               fRate.setNumber(1.0);
            setRate();
            setCurrency((GExr)o3,drExp);
            setUSAmount();
            if (opexp == null)
               break;
            protectData();
            calcRec();
            setReceipt();
            fSend = true;
            updateChildTax(drExp);
            break;
         }
         case 10090:
         case 10091:
            setUSAmount();
            setReceipt();
            fSend = true;
            break;
         case 10100:
         {
            // The chosen text is kept as the last category choice; the purpose label becomes cc
            // when the text starts with cc, else the text for key PUR.
            if (currExpense_ != null)
               G.vars.setVar("CAT_L",text);
            String cc = G.gs("CUS");
            fPurpose.setLabelc(text.startsWith(cc) ? cc : G.gs("PUR"));
            fSend = true;
            break;
         }
         case 10130:
            setUSAmount();
            break;
         case 10140:                                            //answer of a yes/no box
            fYes_ = text.equals(YES);
            break;
         case 10150:
         {
            if (TccBase.gotAdvMon)
               setAdvReim(getExp(),drExp);
            // When the receipt question becomes visible here, the default receipt answer is set
            // again, and columns 41, 114 and 117 and their dependent fields are cleared.
            boolean v = fRec.isVisible();
            setReceipt();
            if (!v && fRec.isVisible())                         //reset this
            {
               setDefaultRec(currExpense_,true);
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
         case 10999:                                            //add transaction
            // Saves with Enter in add mode and returns the save's result.
            fAddTrans_ = true;
            rc = onChange(11000);
            break;
         case 11000:                                            //save button pressed
         case 11002:                                            //called after itemizing
         {
            msg_ = msg;
            fSend = true;                                       //send this message to child
            // Remove on the Enter button means this save removes the row; that is recorded in
            // wasRemoved_.
            boolean rem = fEnter.getText().equals("Remove");
            wasRemoved_ = rem;
            //card item: itemize it instead
            if (fItemShow_ && !rem && type_ == 0 &&
                GUtil.isCreating() && !drExp.isBlank(81))
            {
               onChange(21001);
               return true;
            }
            if (type_ != 3 && currExpense_ != null && !rem)
               completeFields(drExp,msg == 11002);
            rc = true;

            // A button save runs the full checks in 40000 (skipped for type 1 removals) and
            // updates euro and child tax even if they fail; the call made after itemizing runs
            // only checkRules.
            if (msg == 11000)
            {
               if (type_ != 1 || !rem)
               {
                  rc = onChange(40000);
                  setEuro(drExp);
                  updateChildTax(drExp);
                  if (!rc)
                     break;
               }
            }
            else if (!(rc = checkRules()))                      //call checkRules from auto-itemize
               break;

            if (currExpense_ == null)
               break;
            fRunSetCellData_ = true;
            if (type_ == 0 && msg == 11000)
               refreshItemize(drExp);
            GRow dr = (GRow)drExp.copy();
            saveExpData(drExp);                                 //save various expense data
            TeaExpBase t = opexp;
            // Type 1, unless the button reads Apply, deletes through the child. An ADVMOD row
            // under advance money first asks for confirmation and then removes the advance too.
            // Any refusing child hook returns false without adding.
            if (type_ == 1 && !fEnter.getText().equals("Apply"))
            {
               if (TccBase.gotAdvMon && dr.getText(0).equals("ADVMOD"))
               {
                  yesNoBox(G.gs("CD1"),G.gs("ADV008")+"||"+G.gs("AYS"),-1);
                  if (!getClose().equals(GUtil.YES))
                     return false;
                  if (t != null && !t.onDelete(dr))
                     return false;
                  if (TccBase.gotAdvMon)
                     TccBase.adv.deleteAdv(dr,true);
               }
               else if (t != null && !t.onDelete(dr))
                  return false;
            }
            else if (t != null && !t.onAdding(dr,fAddTrans_))
               return false;
            // Computations stay blocked only for the addExpense call.
            spread.setBlock(true);                              //block computations
            addExpense(dr,fAddTrans_,true);                     //add ito the list
            spread.setBlock(false);
            if (t != null && !t.onAdded(dr,fAddTrans_))
               return false;
            // An itemize error on an advance stops the save.
            if (fAdvance_ && TccItemize.ferror_)
               return false;
            spread.forceCellVisible();
            // A save triggered by exit with text CARD stops here, skipping list saving and field
            // reset.
            if (text.equals("CARD"))
               break;
            if (type_ == 0)
            {
               // Type 0 saves store the city and vendor choices once per change, then switch Enter
               // to update mode in normal spread mode.
               if (fCityChanged_)                               //save the city list
               {
                  if (G.canSave("LOC") && !TccExpBase.hasLocEx())
                     G.setDatedList("LOC",fCity.getChoices());
                  fCityChanged_ = false;
               }
               if (fVendorChanged_)
               {
                  String s = currExpense_.venname_;
                  if (G.canSave(s))
                     G.setDatedList(s,fVen.getChoices());
                  fVendorChanged_ = false;
               }
               if (spread.isNormal())
               {
                  fAddTrans_ = false;
                  setEnterKey(fAddTrans_);
               }
            }
            else if (type_ == 2 && fCreating_ && fAddTrans_)    //reset for the next entry
            {
               String s = currExpense_.redef_;
               drExp.setText(12,s);
               if (s.length() > 0)
                  drExp.setText(13,reim_.findRow(1,s).getText(0));
               drExp.setNumber(3,0);
               drExp.setNumber(4,0);
               drExp.setNumber(85,0);
               drExp.setText(118,"N");
               drExp.setNumber(119,0);
               drExp.setNumber(120,0);
            }
            if (type_ != 1)
               setCursor(fExp);
            saveExp((GRow)drExp.copy());
            // A save from the button clears the panel unless the row was removed or flagC_ is set.
            if (msg == 11000 && !wasRemoved_ && !flagC_)
               clearExpense();
            wasRemoved_ = false;
            break;
         }
         case 11001:
            close();
            break;
         case 21000:                                            //itemization button pressed
         {
            // The exchange rate must pass first; then the fields are checked with the amount, rate
            // and sign checks off.
            if (!checkExRate())                                 //check the conversion rate
               return false;
            setCursor(fAdd);
            msg_ = msg;
            chkAmt_ = false;
            chkRate_ = false;
            chkNeg_ = false;
            if (opexp != null && send2Child())
               rc = opexp.onCheck(drExp);
            else
               rc = checkCommonFields(false,false);             //common fields pass checking
            chkAmt_ = true;
            chkRate_ = true;
            chkNeg_ = true;
            if (!rc)
               break;
            refreshItemize(drExp);
            TccItemize sp = (TccItemize)G.createObject("exc.tea.TccItemize");
            String s = G.gss("IEX",fExp.getText());
            boolean forced = false;
            // The popup is forced when the row has flag C, when o1 is R (as sent by 40000), or
            // when the child or the category requires it. The child's canItemize answer decides
            // unless it is -1.
            if (hasFlag(drExp,'C'))
            {
               s += "** ---- "+G.gs("EA37");
               forced = true;
            }
            else if (getText(o1).equals("R"))
            {
               s += " --- "+G.gs("IOT");
               forced = true;
            }
            else
            {
               int xx = -1;
               if (opexp != null)
                  xx = opexp.canItemize(drExp);
               if (xx == -1 && currExpense_ != null)
                  forced = isCard(drExp) ? currExpense_.pitemforce_ : currExpense_.itemforce_;
               else
                  forced = xx == 2;
            }
            String advKey = (String)fPay.getSelectedObject();
            if (advKey == null || advKey.equals(""))
               advKey = drExp.getText(115);
            // Mode 2 is passed when column 15 is empty, else 1. rc takes fBool_, which message 555
            // sets from the popup's close text, and 500 then finishes the totals.
            sp.setData(drExp,drExp.getText(15).length() == 0 ? 2 : 1,currExpense_,(GRow)o2,opexp,forced,advKey);
            sp.setProtect(isProtected());
            pop(sp,s,555);
            rc = fBool_;
            onChange(500);
            break;
         }
         case 21001:                                            //itemize the card item
         {
            // Finds the first card group row whose column 15 matches this row's card key and which
            // has no key of its own in column 81. That row is itemized with drExp as context, and
            // the result is applied through 502 when the popup closed normally.
            String key = drExp.getText(81);
            GRow gr,
                 theExp = theExp_;
            int count = theExp.count();
            for (int i = 0; i < count; i++)
            {
               gr = theExp.getRow(i);
               if (gr.getText(15).equals(key) && gr.isBlank(81))
               {
                  TccItemize sp = (TccItemize)G.createObject("exc.tea.TccItemize");
                  sp.setData(gr,1,TccBase.exp.get(getCode(gr)),drExp,opexp,false,"");
                  String s = G.gss("IEX",gr.getText(1));
                  grItem_ = gr;
                  pop(sp,s,555);
                  rc = fBool_;
                  if (rc)
                     onChange(502);
                  break;
               }
            }
            break;
         }
         case 21003:
            spread.popItemize(drExp);
            break;
         case 22000:                                            //exit button or esc
            // On exit while creating, a positive non-card amount in add mode may be saved first
            // when the spread asks for it and the user agrees; a failed save keeps the panel open.
            if (fCreating_ && spread.saveOnDone() && fAmt.getNumber() > 0 &&
                fAddTrans_ && !isCard(drExp) && promptForSave(false))
               rc = onChange(11000,"CARD",null,null);
            if (rc)
               close(CLOSE);
            break;
         case 22100:                                            //show comments
         {
            TccComments cm = (TccComments)G.createObject("exc.tea.TccComments");
            cm.setSubject(getSubject());
            pop(cm,G.gs("NLF"));
            break;
         }
         case 23000:
         {
            if (!fDelete.isEnabled())
               break;
            // Per diem rules can refuse the delete with a message.
            String s = TccPerDiem.checkDelete(drExp);
            if (s != null)
            {
               errorBox(s);
               return false;
            }
            boolean del = true;
            // In card itemize mode, a row with a card key deletes the whole card group after
            // confirmation: its spread entries, the panel fields and its row in theExp_.
            if (type_ == 0 && fItemShow_)
            {
               String key = drExp.getText(81);
               if (key.length() > 0)
               {
                  yesNoBox(G.gs("POI"),G.gs("TDO"),10140);
                  if (!fYes_)
                     break;
                  spread.deleteCardKey(key);
                  clearExpense();
                  resetCard(drExp);
                  GRow gr = theExp_.findRow(15,key);
                  if (gr != null)
                     theExp_.delete(theExp_.find(gr));
                  break;
               }
            }
            // A real delete needs a current spread row, plus a confirmation when GUtil.cdel is
            // set. The child can refuse it, and under advance money an uncleared advance blocks
            // it.
            boolean rdel = fDelete.getText().equals(DELETE);
            if (rdel && spread.getCurrent() == null)
               break;
            if (GUtil.cdel && rdel)
            {
               yesNoBox(G.gs("CD1"),G.gs("AYS"),10140);
               if (!fYes_)
                  break;
            }
            if (del)
            {
               if (rdel && opexp != null && !opexp.onDelete(drExp))
                  break;
               if (TccBase.gotAdvMon && !TccBase.adv.isAdvCleared(drExp))
               {
                  errorBox(G.gs("ADV701"));
                  break;
               }
               // advExp is taken before deleteExpense and used afterwards to remove the advance
               // link for type 0.
               GRow advExp = (GRow)drExp.copy();
               spread.setBlock(true);                           //block computations
               spread.deleteExpense();
               spread.setBlock(false);
               if (TccBase.gotAdvMon && type_ == 0)
                  TccBase.adv.removeExpAdv(advExp);
            }
            if (type_ == 0)
            {
               fAddTrans_ = true;
               setEnterKey(true);
            }
            resetCard(drExp);
            if (type_ == 0 && rdel)
               clearExpense();
            break;
         }
         case 24000:
            fYes_ = true;
            // Cancel asks for confirmation only while creating with updated spread data; fYes_ is
            // preset to true, so otherwise it closes straight away.
            if (GUtil.isCreating() && spread.updated())
               yesNoBox(G.gs("CCA"),G.gs("AYC"),10140,2);
            if (fYes_)
               close(CANCEL);
            break;
         case 40000:
         {                                                      //check primary fields plus those belonging to this panel
            // The row is checked by the child or by the common checks. canItemize then returns 2
            // to force itemizing, while -1 leaves the choice to advance money or the category.
            if (opexp != null && send2Child())
               rc = opexp.onCheck(drExp);
            else
               rc = checkCommonFields(true,true);
            int xx = -1;
            if (opexp != null)
               xx = opexp.canItemize(drExp);
            // Under advance money, a payment that forceItemize flags forces itemizing, and a
            // category that cannot itemize fails with an error.
            if (TccBase.gotAdvMon && xx == -1)
            {
               double amtExp = drExp.getNumber(4);
               String payObj = (String)fPay.getSelectedObject();
               if (TccBase.adv.forceItemize(amtExp,payObj))
               {
                  xx = 2;
                  rc = TccBase.exp.canItemize(drExp.getText(0),isCard(drExp));
                  if (!rc)
                     error(fAmt,G.gs("ADV076"));
               }
            }
            boolean frc = false;
            if (xx == -1 && currExpense_ != null)
               frc = isCard(drExp) ? currExpense_.pitemforce_ : currExpense_.itemforce_;
            else
               frc = xx == 2;
            // Forced itemizing of an incomplete type 0 or 1 row opens the itemize popup, and this
            // check then returns false. Otherwise the row is applied to advances (except ADVCRD)
            // and the rules are checked.
            if (rc && frc && (type_ == 0 || type_ == 1) && !isComplete())
            {
               rc = onChange(21000,"R",null,null);
               rc = false;
            }
            else
            {
               if (TccBase.gotAdvMon && rc && !drExp.getText(0).equals("ADVCRD"))
                  rc = applyExpToAdvance(drExp,type_ == 2,false);
               if (rc)
                  rc = checkRules();
            }
            return rc;
         }
         case 40100:                                            //show applicable rules
         {
            grExc_.setSize(0);
            // Lists the rules that apply to the row's column 44 data for GUtil.getWho().
            return popRev(TccRule.getApplies(grExc_,drExp.getRow(44), GUtil.getWho()),true,false);
         }
         case 50002:
            // o1 Y with o3 naming the field: the first such event on an empty account list opens
            // the picker, and an empty category with no expenses opens the category list once via
            // 50003.
            if (o3 == fAcct && ((String)o1).equals("Y") && firstAcct_ &&
                TeaAccount.isAcctEmpty())
            {
               firstAcct_ = false;
               postMessage(900);
            }
            else if (o3 == fExp && ((String)o1).equals("Y") &&
                     theExp_.count() == 0 && fExp.isBlank() && firstDisplay_)
            {
               firstDisplay_ = false;
               postMessage(50003);
            }
            break;
         case 50003:
            fExp.showList(true);
            setCursor(fExp);
            break;
         default:
            fSend = true;
      }
      // Flagged messages reach the child only when no handler failed, and the child's answer
      // becomes the result.
      if (rc && fSend && opexp != null && send2Child())
         rc = opexp.onChange(msg,o1,o2,o3);            //pass the message on to the child panel
      return rc;
   }
}
