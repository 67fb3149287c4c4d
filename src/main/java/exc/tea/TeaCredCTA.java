/*
 * Adds credit selection to an expense form: the user picks an unapplied card credit from a combo
 * and its amount fills a read-only amount field. onStart swaps in that protected amount field
 * before the base setup runs, then adds the combo and a hidden warning. Each display, and each
 * change message, reloads the combo from the card's credits minus those already matched in
 * itemization, and an empty list shows the warning and beeps. onCheck passes only when a credit is
 * chosen, and then copies a value from the credit's expense into the row being saved.
 */
package exc.tea;

import exc.com.GRow;
import exc.com.WCDate;
import exc.gx.G;
import exc.gx.GCombo;
import exc.gx.GNumber;
import exc.gx.GPanel;
import exc.gx.GText;

import java.awt.Color;

class TeaCredCTA extends TeaExpBase
{
   /**
    * Column number of the text field the credit combo is bound to.
    */
   public static final int CREDIT = 65;

   GCombo fCombo = null;

   private GNumber fAmt = null;

   GRow credits_ = null;

   GText fWarn = null;

   /**************************************************************************/

   protected void onStart(GRow events)
   {
      //Set up protected amount field in place of the expense amount
      fAmt = new GNumber(events.defineNumber(3));
      fAmt.setLabelc(G.gs("AMT"));
      fAmt.setTipText(G.gs("AOT"));
      fAmt.setProtect(true);
      fAmt.setBackground(Color.lightGray);
      // The swap happens before super.onStart so the base setup sees the protected field in place
      // of the editable amount.
      e.substitute(e.fAmt, fAmt, 120, 18);

      //Put massaged fields on form
      super.onStart(events);

      int col1 = TccExpense.col1;
      int cxcol1 = 180;
      fCombo = new GCombo(events.defineText(CREDIT));
      fCombo.setLabelc(G.gs("SEL"));
      fCombo.setTipText(G.gs("BP43"));
      fCombo.setEntry(false);
      fCombo.setMessage(100);
      e.add(col1,TccExpense.line[3],(int)(cxcol1*1.4),18,fCombo);

      //Warn that there is no credit! Used when expense Not protected
      fWarn = new GText(G.gs("BP44"));
      fWarn.setForeground(Color.white);
      fWarn.setBackground(Color.red);
      fWarn.setBorder(Color.black);
      fWarn.setVisible(false);      
      e.add(col1,TccExpense.line[4],fWarn);
      
      // The item list is copied only after the combo and warning are added, so the copy includes
      // them.
      e.commonFieldsML_ = e.getItems().copy();
   }

   //**********************************************************************

   private String formatText(GRow drCred)
   {
      StringBuffer buf = new StringBuffer();
      // The combo text reads date, then amount, then description, for example 03/14/2024 | 25.00 |
      // Refund.
      buf.append(WCDate.getMDY(drCred.getDate(2)));
      buf.append(" | ");
      buf.append(G.format(drCred.number(5)));
      buf.append(" | ");
      buf.append(drCred.getText(4));
      return new String(buf);
   }

   //**********************************************************************
   /**
    * Load credit combo with unapplied credits and warn if there are none.
    */

   protected void onDisplay(GRow row)
   {
      super.onDisplay(row);
      // A protected combo is not reloaded, and the warning keeps its current visibility.
      if (!fCombo.isProtected())
      {
         loadCombo();
         boolean warn = fCombo.count() == 0;
         fWarn.setVisible(warn);
         if (warn) e.beep();
      }
   }

   //*****************************************************************************
   /**
    * Check that there is a credit available to apply.
    */

   private boolean comboCheck()
   {
      if (fCombo.count() == 0)
      {
         e.errorBox(G.gs("BP44"));
         return false;
      }
      return true;
   }

   //**********************************************************************

   public boolean onCheck(GRow exp)
   {
      boolean rv = false;

      if (super.onCheck(exp) && comboCheck())
      {
         if (fCombo.isBlank())
         {
            e.error(fCombo, GPanel.REQUIRED);
         }
         else
         {
            // The combo holds each credit row as its object; column 6 of that row is the expense
            // the credit came from.
            GRow credit = (GRow)fCombo.getObject();
            GRow creditExp = credit.getRow(6);
            exp.setText(67,creditExp.getText(15));
            rv = true;
         }
      }
      return rv;
   }

   //**********************************************************************

   public boolean onChange(int msg, Object o, Object arg1, Object arg2)
   {
      GRow drCred;

      switch (msg)
      {
         //-------------------------
         case 100:
            // For message 100 arg2 is the chosen credit row or null; the amount shown is made
            // positive, so a credit of -25.00 fills 25.00.
            drCred = (GRow)arg2;
            if (drCred == null)
            {
               fAmt.clear();
            }
            else
            {
               fAmt.setNumber(Math.abs(drCred.getNumber(5)));
            }
            break;
      }

      // The combo is reloaded after every message, not only after a selection.
      loadCombo();
      return super.onChange(msg, o, arg1, arg2);
   }

   //**********************************************************************

   protected void loadCombo()
   {
      if (fCombo.isProtected()) return;
      
      String code;
      int iCount = 0;
      int cCount = 0;

      TccCard card = (TccCard) G.createObject("exc.tea.TccCard");
      // Only credits whose expense column 83 matches the parent form's column 83 are offered.
      String cardno = e.getParent().getText(83);

      TccItemize ims = (TccItemize) G.createObject("exc.tea.TccItemize");
      GRow itemize = ims.getCredits();
      
      credits_ = card.getCredits();

      iCount = itemize.count();
      cCount = credits_.count();
      fCombo.removeAll();
      for (int ii = 0; ii < cCount; ii++)
      {
         //Add credit for current card only
         GRow dr = credits_.getRow(ii);

         // Credits marked Applied in column 0 are never offered.
         if (dr.getText(0).equals("Applied")) continue;

         GRow drExp = dr.getRow(6);

         // Only OTX or ADV credits matching the current Card No
         code = TccExpense.getCode(drExp);
         if (!code.equals("OTX") && !code.equals("ADV")) continue;
         if (!cardno.equals(drExp.getText(83))) continue;

         //If credit already in Itemize matter, don't add
         boolean ok = false;
         for (int jj = 0; jj < iCount; jj++)
         {
            GRow drC = itemize.getRow(jj);
            // A credit counts as itemized when an itemize row has the opposite amount on the same
            // date, for example expense -25.00 against itemize 25.00.
            if ((drExp.getNumber(3) == -1 * drC.getNumber(3)))
            {
               if ((drExp.getDate(15) == drC.getDate(66)))
               {
                  ok = true;
                  break;
               }
            }
         }

         //Add the credit
         if (!ok) fCombo.add(formatText(dr), dr);

      } //For credits  
   }

}
