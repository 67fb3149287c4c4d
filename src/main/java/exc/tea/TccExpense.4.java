/*
 * Builds an expense-entry panel whose fields, buttons and positions depend on type_, list mode,
 * the UI style and whether VAT is needed. onStart creates each field bound to a numbered column of
 * the drExp row and records it in FIELDS. It then places the fields in four groups: bottom-left,
 * bottom-right with the buttons, top-left and top-right. After placing each group it saves a copy
 * of the panel's item list and clears the panel. Finally it re-adds all four groups, keeps the
 * combined list in commonFields_ and applies the spouse and default-currency settings.
 */
package exc.tea;

import exc.com.GRow;
import exc.com.GUtil;
import exc.com.GVector;
import exc.gx.G;
import exc.gx.GButton;
import exc.gx.GButtonGroup;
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
import exc.gx.GXItem;
import exc.gx.GYesNo;
import exc.pd.TccPerDiem;

import java.awt.Color;

public class TccExpense extends GPanel
   {
   /**
    * X positions of the left and right field columns. They are static and onStart resets them on
    * every panel, to 137/456 for a non-classic pop-up and to 87/356 otherwise, so the last panel
    * started sets them for every instance.
    */
   public static int col1 = 87;
   public static int col2 = 356;
   /**
    * Number of extra rows kept free at the bottom; when above zero the status bar is shown, and it
    * shifts the bottom block and the detail button upward.
    */
   private static int STROWS;
   private GVector commonFields_ = null;
   /**
    * Four saved copies of the panel's item list, one per layout quadrant, taken in the order BL,
    * BR, TL, TR.
    */
   protected GVector commonFieldsTL_ = null;
   protected GVector commonFieldsTR_ = null;
   protected GVector commonFieldsBL_ = null;
   protected GVector commonFieldsBR_ = null;
   /**
    * Row of 140 columns that backs the form; each field is bound to one column number, e.g. amount
    * to 3, VAT to 85 and VAT percentage to 121.
    */
   protected GRow drExp = null;
   protected GComboMenu fExp = null;
   private GPicture fCardPic = null;
   protected GDate fDate = null;
   private GText fDateText = null;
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
   private GButton fNote = null;
   protected GButton fCancel = null;
   protected GButton fDelete = null;
   protected GButton fNew = null;
   private GPicture fPic = null;
   /**
    * Form mode: 0 leaves payment, vendor, city, country and rate editable. 1 protects expense,
    * date and amount and hides the receipt flag. 2 adds Close, Cancel and Notes buttons. 3 labels
    * the main button OK and moves it to the bottom.
    */
   protected int type_ = 0;
   /**
    * Y positions of up to 20 field rows, shared by all panels and filled only while line[0] is
    * still 0.
    */
   protected static int[] line = new int[20];
   /**
    * -1 means no stacked date, in which case the date field defaults to today.
    */
   private double stackDate_ = -1;
   /**
    * When false, the spouse amount fields are still created and bound but never placed on the
    * panel.
    */
   private static boolean fSpouseItem_ = false;
   protected boolean reload_;
   private String homecur_ = null;
   private boolean fCreating_;
   /**
    * Chooses 6 rather than 4 decimal places for the exchange rate.
    */
   private static boolean fRate6_;
   private boolean fRateLock_;
   private boolean canUpdate_;
   private String[][] FLD_ATT = null;
   /**
    * Field items indexed like the rows of FLD_ATT, whose [i][0] and [i][1] give the label and tip
    * text for field i.
    */
   private GXItem[] FIELDS = new GXItem[26];
   protected boolean list_ = false;
   private GButton fRev = null;
   private boolean newtrg_ = true;
   private GText fStatus = null;
   private String namecat_ = null;
   /**
    * Status colours; onStart uses entry 1 as the status bar background, so the array must be set
    * before it runs.
    */
   private static Color[] statc_ = null;
   private GExr homeexr_ = null;
   /**
    * False when the POP_DEL setting starts with N.
    */
   private boolean popdel_ = true;
   private String popexc_ = null;


   // Builds the expense form: creates the field items, lays them out in rows and
   // columns and adds the buttons.
   public void onStart()
   {
      if (!G.isUI(G.UI_CLASSIC)) setBackground(G.COLOR_DIALOG_BACKGROUND);
      namecat_ = G.data.getRow("CLM").getText(53);
      if (type_ == 1 || type_ == 3) setPrompt(false);
      drExp = new GRow(140);
      drExp.setText(0);

      // Rows are 19 pixels apart, starting at y = 3.
      int yDelta = 19;
      int cum = 3;
      // Runs once for the whole class because line is static. Without VAT the rows are 3, 22, 41,
      // 60…; with VAT, rows from index 3 on move down one step, so line[3] becomes 79.
      if (line[0] == 0)
      {
      for (int i = 0 ; i < 3; i++)
      {
        line[i] = cum;
        cum += yDelta;
      }

      // Leave room for the VAT row
      if (TccBase.vat.needVat() > 0) cum += yDelta;

      for (int i = 3 ; i < line.length; i++)
      {
        line[i] = cum;
        cum += yDelta;
      }
     }

      FIELDS[0] = fExp = new GComboMenu(drExp.defineText(1));
      FIELDS[1] = fDate = new GDate(drExp.defineDate(2));
      // NUMCALC = Y swaps in the calculator variant for both the amount and the spouse amount.
      boolean b = G.vars.getText("NUMCALC").equals("Y");
      if (b) FIELDS[2] = fAmt = new GNumCalc(drExp.defineNumber(3));
      else FIELDS[2] = fAmt = new GNumber(drExp.defineNumber(3));
      FIELDS[3] = fRec = new GYesNo(drExp.defineText(17, GPanel.YES));
      FIELDS[4] = fCat = new GCombo(drExp.defineText(33));
      FIELDS[5] = fPurpose = new GEntry(drExp.defineText(34));
      FIELDS[6] = fPay = new GCombo(drExp.defineText(20));
      FIELDS[7] = fVen = new GCombo(drExp.defineText(22));
      FIELDS[8] = fCity = new TccCity(drExp.defineText(30));
      FIELDS[9] = fAcct = new GCombo(drExp.defineText(24));
      FIELDS[10] = fCtry = new GCombo(drExp.defineText(26, homecur_));
      FIELDS[11] = fRate = new GNumber(drExp.defineNumber(27));
      if (b) FIELDS[12] = fSpouse = new GNumCalc(drExp.defineNumber(7));
      else FIELDS[12] = fSpouse = new GNumber(drExp.defineNumber(7));
      FIELDS[13] = fUSSpouse = new GText();
      FIELDS[14] = fRecWhy = new GEntry(drExp.defineText(41, ""));
      FIELDS[15] = fReim = new GCombo(drExp.defineText(12, ""));
      FIELDS[16] = fAcctBut = new GButton();
      FIELDS[17] = fRateText = new GText();
      FIELDS[18] = fDateText = new GText();
      FIELDS[19] = fUSAmt = new GText();
      // The VAT field is always a calculator field regardless of NUMCALC, but it is placed only
      // when VAT is needed.
      FIELDS[20] = fVat = new GNumCalc(drExp.defineNumber(85));
      FIELDS[23] = fVatReset = new GText();
      FIELDS[24] = fMultTax = new GText();
      FIELDS[25] = fVatPct = new GCombo(drExp.defineText(121));
      FIELDS[21] = fVatRec = new GYesNo(drExp.defineText(114, GPanel.YES));
      FIELDS[22] = fVatNum = new GEntry(drExp.defineText(117, ""));
      drExp.setText(16, GPanel.YES);
      // Top of the bottom block, four rows above the reserved status rows. E.g. cy = 400 and
      // STROWS = 1 gives 400-3-19*5 = 302, with rows at 302, 321, 340 and 359.
      int rrr = cy-3-yDelta*(4+STROWS);
      if (isPop () && !G.isUI(G.UI_CLASSIC))  {col1 = 137; col2 = 456;}
      else {col1 = 87; col2 = 356;}
      fRec.setLabelc(FLD_ATT[3][0]);
      fRec.setTipText(FLD_ATT[3][1]);
      fRec.setMessage(10060);
      add(col1, rrr, 57, 18, fRec);
      addBottom(fRec);

      fRecWhy.setLabelc(FLD_ATT[14][0]);
      add(fRec.right() + 30, rrr, 135, 18, fRecWhy);
      addBottom(fRecWhy);

      // The VAT receipt flag and the VAT number need FLD_ATT rows 21 and 22, so each is placed
      // only when the table is long enough.
      if (FLD_ATT.length > 21)
      {
         fVatRec.setLabelc(FLD_ATT[21][0]);
         fVatRec.setMessage(10061);
         add(fRec.right() + 81, rrr, 57, 18, fVatRec);
         addBottom(fVatRec);
      }
      if (type_ == 1) fRec.setVisible(false);
      if (type_ == 0 || type_ == 3 || type_ == 1)
      {
      fCat.setLabelc(FLD_ATT[4][0]);
      fCat.setTipText(FLD_ATT[4][1]);
      fCat.setEntry(false);
      fCat.setMessage(10100);
      fCat.setSearch(true);
      fCat.setRows(15);
      add(col1, rrr+yDelta, 180, 18, fCat);
      addBottom(fCat);
      }

      if (type_ == 0 || type_ == 3 || type_ == 1)
      {
      fPurpose.setLabelc(FLD_ATT[5][0]);
      fPurpose.setTipText(FLD_ATT[5][1]);
      add(col1, rrr+2*yDelta, 180, 18, fPurpose);
      addBottom(fPurpose);
      setPurpose(TccBase.getPurpose());
      }

    fReim.setLabelc(FLD_ATT[15][0]);
    fReim.setTipText(FLD_ATT[15][1]);
    fReim.setEntry(false);
    fReim.setMessage(10150);
    add(col1, rrr+3*yDelta, 180, 18, fReim);
    addBottom(fReim);

      // Saves the bottom-left group and empties the panel so that the next group is collected on
      // its own.
      commonFieldsBL_ = getItems().copy();
      removeAll(false);

      fSpouse.setLabelc(FLD_ATT[12][0]);
      fSpouse.setTipText(FLD_ATT[12][1]);
      fSpouse.setMessage(10130);
      fSpouse.setKeyMessage(10130);
      if (fSpouseItem_)
      {
         // With VAT, the row under the amount holds the VAT field in the left column, so the
         // spouse amount moves to the right column.
         add(TccBase.vat.needVat() > 0 ? col2 : col1 , line[2] + yDelta, 120, 18, fSpouse);
         addBottom(fSpouse);
      }

      // Column 8 is defined on the row, while the matching text item starts hidden.
      drExp.defineNumber(8);
      fUSSpouse.setVisible(false);
      if (fSpouseItem_)
      {
         add(TccBase.vat.needVat() > 0 ? col2 + 120 + 2 :col1 + 120 + 2, line[2] + yDelta + 1, 60, 16, fUSSpouse);
         addBottom(fUSSpouse);
      }

      if (FLD_ATT.length > 22)
      {
      fVatNum.setLabelc(FLD_ATT[22][0]);
      fVatNum.setMaxLength(24);
      fVatNum.setTipText(FLD_ATT[22][1]);
      add(col2, rrr, 180, 18, fVatNum);
      addBottom(fVatNum);
      }

      fAcct.setLabelc(FLD_ATT[9][0]);
      fAcct.setTipText(FLD_ATT[9][1]);
      fAcct.setSearch(true);
      fAcct.setRows(6);
      fAcct.setMessage(10070);
      fAcct.setKeyMessage(10070);
      add(col2, rrr+yDelta, 159, 18, fAcct);
      addBottom(fAcct);
      // Lets the account combo stay editable inside a protected panel, but only when the session
      // is not read-only and canUpdate_ is set.
      if (!GUtil.isRead() && canUpdate_) fAcct.setProtectPanel(false);

      fAcctBut.setTabable(false);
      fAcctBut.setPicture("minidet2.gif");
      fAcctBut.setMessage(900);
      // In the classic UI the detail button is a fixed 21x15 bordered picture; otherwise it is
      // styled as an entry button whose width comes from the draw object.
      if (G.isUI(G.UI_CLASSIC))
      {
         fAcctBut.setBorder(Color.black);
         add(col2+fAcct.cx, rrr+yDelta + 1, 21, 15, fAcctBut);
      }
      else
      {
         fAcctBut.setBackground(G.COLOR_BUTTON);
         fAcctBut.setLineColor(G.COLOR_ENTRY_BORDER);
         fAcctBut.setEntryButton();
         add(col2+fAcct.cx, rrr+yDelta, G.getDrawObj().getEntButCX(), 18, fAcctBut);
      }
      addBottom(fAcctBut);

      fCtry.forceTop();
      fCtry.setLabelc(FLD_ATT[10][0]);
      fCtry.setTipText(FLD_ATT[10][1]);

      if (type_ != 0) fCtry.setProtect(true);
      // Only types 0 and 1 fill the country list, and every type other than 0 protects it.
      if (type_ == 0 || type_ == 1)
      {
      fCtry.setEntry(false);
      fCtry.setRows(20);
      fCtry.setMessage(10080);
      populateCtry(drExp);
      }
      add(col2, rrr+2*yDelta, 180, 18, fCtry);
      addBottom(fCtry);
      fRate.setLabelc(FLD_ATT[11][0]);
      fRate.setTipText(FLD_ATT[11][1]);
      // The rate starts at 1.0 and must stay positive; setLowHigh(1.0, 1.0, homeexr_) sets its
      // initial bounds.
      fRate.setDecimal(fRate6_ ? 6 : 4);
      fRate.setNumber(1.0);
      fRate.setPositive(true);
      setLowHigh(1.0, 1.0, homeexr_);
      // The rate can be edited only in type 0 and only when it is not locked.
      if (type_ == 0 && !fRateLock_)
      {
         fRate.setMessage(10090);
         fRate.setKeyMessage(10091);
      }
      else fRate.setProtect(true);
      add(col2, rrr+3*yDelta, G.isUI(G.UI_CLASSIC) ? 0 : 120, 18, fRate);
      addBottom(fRate);
      // The rate text is placed 5 pixels after the rate's actual width, which covers the classic
      // case where the width was passed as 0.
      add(col2+fRate.getSize().width+5, rrr+3*yDelta, 40, 18, fRateText);
      addBottom(fRateText);
      setForeign(TccBase.getForeign());


      GButtonGroup bg = new GButtonGroup();
      add(bg);
      int zzz, yOffset = 15;
      int yPos = yOffset;
      int cySpace = 32;
      String s = GPanel.ENTER;
      int msg = 11000;
      if (type_ == 1) {s = G.gs("AP1");}
      else if (type_ == 3) {s = GPanel.OK; msg = 11001;}
      int cyButton = 22;
      int cxButton;
      fEnter = new GButton(s);
      fEnter.setMessage(msg);
      cxButton = G.isUI(G.UI_CLASSIC) ? 60 : 70;
      // Centres the button column in the space right of the right column. E.g. width 640, col2 356
      // and button 70 give 536 + (640-536-70)/2 = 553, plus 5 in the non-classic UI.
      zzz = col2+180;
      zzz += (getSize().width-zzz-cxButton)/2;
      if (!G.isUI(G.UI_CLASSIC)) zzz += 5;
      if (type_ == 3)
      {
         // In type 3 the main button sits at the bottom, 18+22+10 pixels above the panel's lower
         // edge.
         add(zzz-5, cy-18-cyButton-10, cxButton, cyButton, fEnter);
      }
      else
      {
         add(zzz, yPos, cxButton, cyButton, fEnter);
      }
      // In list mode, Enter is hidden but stays in place. An Edit button takes its spot unless the
      // panel is read-only. yPos advances past Edit, so the next button is placed below it.
      if (list_)
      {
         fEnter.setVisible(false);
         if (!GUtil.isRead())
         {
            GButton fEdit = new GButton(G.gs("EDT"));
            fEdit.setMessage(21003);
            add(zzz, yPos, cxButton, cyButton, fEdit);
            bg.add(fEdit);
            bg.setDefault(fEdit);
            yPos += cySpace;
         }
      }
      else
      {
         bg.add(fEnter);
         bg.setDefault(fEnter);
         yPos += cySpace;
      }
      // The full POP_DEL text is kept in popexc_, while popdel_ only records whether it starts
      // with N.
      s = G.vars.getText("POP_DEL");
      popdel_ = !s.startsWith("N");
      popexc_ = s;
      if (type_ != 3)
      {
         // Delete is created disabled and is omitted entirely in type 3.
         fDelete = new GButton(GPanel.DELETE);
         fDelete.setMessage(23000);
         fDelete.setEnabled(false);
         if (type_ != 1 || popdel_ || popexc_.length() > 0)
         {
            add(zzz, yPos, cxButton, cyButton, fDelete);
            bg.add(fDelete);
            yPos += cySpace;
         }
      }
      // Optional quick-entry button, configured by NEWBUT as "Y~label~trigger"
      if (type_ == 0 && fCreating_)
      {
         newtrg_ = true;
         boolean v = false;
         String lab = G.gs("NEW");
         s = G.vars.getText("NEWBUT");
         if (s.length() > 0)
         {
            v = s.charAt(0) == 'Y';
            if (v)
            {
               // E.g. "Y~Quick~N" labels the button Quick and sets newtrg_ to false; a bare "Y"
               // keeps the default label and leaves newtrg_ true.
               String[] sa = GUtil.getTokens(s, '~');
               if (sa.length > 1 && sa[1].length() > 0) lab = sa[1];
               if (sa.length > 2 && sa[2].length() > 0)
                  newtrg_ = sa[2].charAt(0) != 'N';
            }
         }
         if (v)
         {
            fNew = new GButton(lab);
            fNew.setMessage(10999);
            fNew.setEnabled(false);
            add(zzz, yPos, cxButton, cyButton, fNew);
            yPos += cySpace;
         }
      }

      boolean cardOnMain = GUtil.startsWith(G.vars.getArray("MAIN"), "POP") >= 0;

      // Types 0, 1 and 3 add a hidden button at the next free position without advancing yPos.
      // Type 2 stacks Close, Cancel and Notes one step apart instead.
      switch (type_)
      {
         case 0:
         case 1:
         case 3:
            fAdd = new GButton(G.gs("ITZ"));
            fAdd.setMessage(21000);
            fAdd.setVisible(false);
            add(zzz, yPos, cxButton, cyButton, fAdd);
            bg.add(fAdd);
            break;
         case 2:
            fAdd = new GButton(GPanel.CLOSE);
            fAdd.setMessage(22000);
            add(zzz, yPos, cxButton, cyButton, fAdd);
            bg.add(fAdd);
            yPos += cySpace;
            fCancel = new GButton(GPanel.CANCEL);
            fCancel.setMessage(24000);
            add(zzz, yPos, cxButton, cyButton, fCancel);
            bg.add(fCancel);
            yPos += cySpace;
            fNote = new GButton(G.gs("NTS"));
            fNote.setMessage(22100);
            add(zzz, yPos, cxButton, cyButton, fNote);
            bg.add(fNote);
            break;
         default:
            break;
      }

      GText tt = fStatus = new GText();
      if (G.isUI(G.UI_CLASSIC)) tt.setBorderStyle(5);
      else
      {
         tt.setBorderStyle(1);
         tt.setBorder(G.COLOR_DISABLEDTEXT_BACK);
      }
      tt.setJustify(4);
      tt.setFont(G.FONT_BOLD);
      tt.setBackground(statc_[1]);
      // The status bar spans the panel width minus 4 pixels on each side, 20 pixels above the
      // bottom edge.
      if (STROWS > 0)
      {
         add(4, cy-18-2, cx-8, 16, tt);
         addBottom(tt);
      }


      GButton bb = fRev = new GButton();
      bb.setPicture("detail1_.gif", 2);
      bb.setText(G.gs("DTL"));
      // The detail button is left out only for type 3 outside list mode; its y position moves up
      // by one row for each reserved status row.
      if (type_ != 3 || list_)
      {
         bb.setTipText(G.gs("DEQ"));
         bb.setMessage(40100);
         add(zzz, cy-29-yDelta*STROWS, cxButton, cyButton, bb);
         bg.add(bb);
      }

      commonFieldsBR_ = (GVector) getItems().clone();
      removeAll(false);

      fExp.forceTop();
      fExp.setLabelc(FLD_ATT[0][0]);
      fExp.setTipText(FLD_ATT[0][1]);
      // In type 1 the expense combo is protected, while other types get search instead.
      if (type_ == 1) fExp.setProtect(true);
      else fExp.setSearch(true);
      fExp.setEntry(false);
      fExp.setMessage(10000, 10001);
      reload_ = true;
      add(col1, line[0], 180, 18, fExp);

      fDate.setLabelc(FLD_ATT[1][0]);
      fDate.setTipText(FLD_ATT[1][1]);
      double today = G.today();
      stackDate_ = TccPerDiem.getStack();
      fDate.setMessage(10010);
      fDate.setKeyMessage(10011);
      // When per diem is active, the date keeps its own default and range.
      if (!TccPerDiem.on_)
      {
         fDate.setDate(stackDate_ == -1 ? today : stackDate_);
         // These defaults are replaced in both branches below, either by the loaded week or by the
         // base date range.
         double f = today-365;
         double t = today;

        // Limit the dates to the current week when one is loaded
        GRow gr = G.data.getRow("_WEEK");
        int count = gr.count();
        if (count > 0)
        {
           // The first and last entries of _WEEK bound the range, and the date starts on the first
           // day; in type 0 the expense choice is also cleared.
           f = gr.getNumber(0);
           t = gr.getNumber(count - 1);
           fDate.setDate(f);
           if (type_ == 0)
           {
              fExp.setText("");
           }
        }
         else
         {
            double da[] = TccBase.getDateRange();
            f = da[0];
            t = da[1];
         }
         fDate.setDateRange(f, t);
      }
      add(col1, line[1], 120, 18, fDate);
      if (type_ == 1) fDate.setProtect(true);  // Don't let the date be edited in AP1
      add(fDate.right()+1, line[1]+1, 40, 18, fDateText);

      fAmt.setLabelc(FLD_ATT[2][0]);
      fAmt.setTipText(FLD_ATT[2][1]);
      fAmt.setMessage(10020);
      fAmt.setKeyMessage(10021);
      add(col1, line[2], 120, 18, fAmt);
      if (type_ == 1) fAmt.setProtect(true); // Protect AP1

      if (TccBase.vat.needVat() > 0)
      {
          // Add the VAT field
          fVat.setMessage(7010);
          fVat.setKeyMessage(7020);
          add(col1, line[2]+yDelta, 120, 18, fVat);

          // Add the VAT reset link
          fVatReset.setText("[ <L>7000/" + G.gs("VRT") + "</L> ]");
          // The reset link sits just right of the VAT field, and the percentage combo sits 18
          // pixels further right.
          add(fVat.right() + 1, line[2] + yDelta, fVatReset);

          // Add the multiple tax link
          fMultTax.setText("[ <L>703/" + G.gs("VTX") + "</L> ]");
          add(col1, line[2]+yDelta-2, fMultTax);

          // Add the VAT percentage field
          fVatPct.setMessage(7040);
          add(fVat.right() + 18, line[2]+yDelta, 42, 18, fVatPct);
      }

      // Column 4 is defined on the row, and its hidden text item sits 2 pixels right of the
      // 120-pixel amount field.
      drExp.defineNumber(4);
      fUSAmt.setVisible(false);
      add(col1 + 120 + 2, line[2] + 1, 60, 16, fUSAmt);

      commonFieldsTL_ = (GVector) getItems().clone();
      removeAll(false);

      fPay.setLabelc(FLD_ATT[6][0]);
      fPay.setTipText(FLD_ATT[6][1]);
      if (type_ == 2) fPay.setMessage(10031);
      if (type_ != 0) fPay.setProtect(true);
      else
      {
         fPay.setEntry(false);
         fPay.setSearch(true);
         fPay.setMessage(10030);
      }
      add(col2, line[0], 180, 18, fPay);

      fVen.setLabelc(FLD_ATT[7][0]);
      fVen.setTipText(FLD_ATT[7][1]);
      fVen.setEntry(true);
      fVen.setSearch(true);
      fVen.setSave(true);
      fVen.setMessage(10040);
      if (type_ != 0) fVen.setProtect(true);
      add(col2, line[1], 180, 18, fVen);

      fCity.setLabelc(FLD_ATT[8][0]);
      fCity.setTipText(FLD_ATT[8][1]);
      fCity.setEntry(true);
      fCity.setSearch(true);
      fCity.setSave(true);
      fCity.setMessage(10050);
      fCity.setRows(40);
      fCity.setPopUp(true);
      GRow gr = G.getList("LOC");
      // When the location exception applies, the LOC list is emptied and no cities are added;
      // otherwise column 1 of each LOC row becomes a city choice.
      if (TccExpBase.hasLocEx()) gr.deleteAll();
      else
      {
         int count = gr.count();
         for (int i = 0; i < count; i++) fCity.add(gr.getRow(i).getText(1));
      }
      if (type_ != 0) fCity.setProtect(true);
      add(col2, line[2], 180, 18, fCity);

      fPic = new GPicture();
      fPic.setResize(48);
      // The resizable picture goes at the left margin near the date row, and the card picture goes
      // 34 pixels below its top.
      add(8, line[1]+9-16-1, fPic);
      fCardPic = new GPicture();
      add(18, fPic.top()+34, fCardPic);


      commonFieldsTR_ = (GVector) getItems().clone();
      removeAll(false);
      // Rebuilds the panel from the four saved groups, and commonFields_ keeps the combined list.
      add(commonFieldsTL_);
      add(commonFieldsBL_);
      add(commonFieldsTR_);
      add(commonFieldsBR_);
      commonFields_ = (GVector) getItems().clone();

      // Runs only after all groups are back on the panel, because these calls act on the placed
      // fields.
      setButtons();
      setSpouse(TccBase.getSpouse());
      // Preselect the default currency for new expenses
      if (type_ == 0 && fCreating_)
      {
         s = G.vars.getText("SPR_DEFCUR");
         if (s.length() > 0)
         {
            // SPR_DEFCUR names an exchange-rate entry; if no such entry exists, nothing is
            // preselected.
            GExr exr = (GExr) G.exr.get(s);
            if (exr != null)
            {
               fCtry.setText(exr.getText());
               setCurrency(exr, null);
               setForeign(true);
            }
         }
      }
      }
}
