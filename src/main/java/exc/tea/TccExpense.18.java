/*
 * Edits one expense row (drExp) through a panel of fields for expense type, amount, VAT, payment,
 * vendor, city, reimbursement, country and rate, and keeps the row's itemized children (row 46) in
 * step with it. Parent values such as location, currency, tax and payment fields are copied down
 * to each child, VAT is recomputed for the children and the parent, and the children's VAT total
 * can replace the parent's VAT. The expense-type menu is built from TccBase.exp, filtered by
 * ExpSelect and the advance feature flags, with category submenus. checkSet puts the edited row
 * into a working expense list and runs TccRule.checkExp on it. setStatus and setPicture show the
 * selected TccExp's tip text, colours and image.
 */
package exc.tea;

import exc.com.GRow;
import exc.com.GUtil;
import exc.com.GVector;
import exc.gx.G;
import exc.gx.GCombo;
import exc.gx.GComboMenu;
import exc.gx.GExr;
import exc.gx.GMenu;
import exc.gx.GMenuItem;
import exc.gx.GNumCalc;
import exc.gx.GNumber;
import exc.gx.GPanel;
import exc.gx.GPicture;
import exc.gx.GPopMenu;
import exc.gx.GSpreadInt;
import exc.gx.GText;
import exc.gx.GXItem;

import java.awt.Color;

public class TccExpense extends GPanel
{
   /**
    * substitute searches these four vectors in the order TL, BL, TR, BR.
    */
   protected GVector     commonFieldsTL_, commonFieldsTR_, commonFieldsBL_, commonFieldsBR_;
   protected GRow        drExp      = null;
   /**
    * True while a new row is being added; when false, checkSet replaces the spread's current row
    * instead of appending.
    */
   private boolean fAddTrans_      = true;

   protected GComboMenu  fExp       = null;
   protected GNumber     fAmt       = null;
   protected GNumCalc    fVat       = null;
   protected GText       fVatReset  = null;
   protected GCombo      fVatPct    = null;

   protected GCombo      fPay       = null;
   protected GCombo      fVen       = null;
   protected TccCity     fCity      = null;
   protected GCombo      fReim      = null;
   protected GCombo      fCtry      = null;
   protected GNumber     fRate      = null;

   private GPicture      fPic       = null;
   private GSpreadInt    spread     = null;
   private TeaExpBase    opexp      = null;
   
   protected TccExp      currExpense_ = null;
   protected int         type_        = 0;
   /**
    * Indexed in parallel with TccBase.exp: loadExpensesEx reads ExpSelect[i] for every i below
    * TccBase.exp.count(), so it must be at least that long.
    */
   protected boolean[]   ExpSelect    = null;
   private   GVector     stacked_     = new GVector();
   private   GVector     bottom_      = new GVector();
   /**
    * Static, so it is shared by every instance, and freeRes in any instance empties it for all of
    * them.
    */
   private   static GVector childs_   = new GVector();     // Tmp list 
   private   GRow        pay_;
   private   String      rename_      = null;
   protected String      homecurc_    = null;
   private   GRow        itemexp_     = null;
   private   GRow        theExp_      = null; 
   private   boolean     fRateLock_, fAdvRateLock_ = false;
   private   GRow        grExc_       = null;
   private   boolean     flagC_       = false;
   private   GText       fStatus      = null;
   private   String      icats_       = null;
   /**
    * setStatus reads [0] as the default foreground and [1] as the default background, so it must
    * hold two colours before any status is shown.
    */
   private   static Color[] statc_    = null;
   private   GExr homeexr_ = null;

   /**
    * Returns true only when children were updated: the code is not an advance or ADC and row 46 is
    * non-empty. Parent VAT is recomputed in every case.
    */
   private boolean updateChildTax(GRow drExp, double amtexp)
   {
      boolean rc = true;
      if (TccBase.isAdvance(drExp.getText(0)) 
            || drExp.getText(0).equals("ADC"))  // No tax for advance and credit
         rc = false;
      GRow expItm = drExp.getRow(46);
      int i;
      String loc = drExp.getText(30);
      GRow itm = null;
      int count = expItm.count();
      if (count == 0)
         rc = false;

      if (rc)
      {
         String rs = drExp.getText(17);
         String rr = drExp.getText(16);
         String vr = drExp.getText(113);
         String vs = drExp.getText(114);
         for (i = 0; i < count; i++)
         {
            itm = expItm.getRow(i);
            // Location is copied only while the city field is shown; otherwise each child keeps
            // its own.
            if (isVis(fCity))
               itm.setText(30, loc);
            itm.setText(17, rs);
            itm.setText(16, rr);
            itm.setText(113, vr);
            itm.setText(114, vs);
            itm.setText(32, drExp.getText(32));
            itm.setText(25, drExp.getText(25));
            itm.setNumber(27, drExp.getNumber(27));
            itm.setText(13, drExp.getText(13));
            doVat(1, itm, drExp, isCard(drExp), opexp);
         }
      }
      // Runs even when rc is false. amtexp is passed through unchanged; refreshItemize passes
      // Double.MAX_VALUE.
      doVat(1, drExp, getParent(), isCard(drExp), opexp, amtexp);
      if (rc)
      {
         double[] dd = new double[5];
         TccItemize.calcTotal(expItm, dd);
         // A "Y" in field 118 keeps the VAT field and field 85 as entered, while field 119 still
         // receives the children's sub-total dd[4].
         if (!drExp.getText(118).equals("Y"))
         {
            fVat.setNumber(dd[4]);
            drExp.setNumber(85, dd[4]);
         }
         drExp.setNumber(119, dd[4]);  // always sub-total.
         
         // Once the VAT comes from the children, the reset and percentage controls are hidden and
         // the VAT number is protected.
         if (fVat.isVisible())
         {
            fVatReset.setVisible(false);
            fVatPct.setVisible(false);
            fVat.setProtect(true);
         }
      }
      setTaxView(false);
      return rc;
   }

   /**
    * Copies the parent's payment text (20), pay code (21) and field 83 to every child. Each child
    * is first refreshed with updatePayInfo; if any child has a non-empty field 115, no child is
    * overwritten.
    */
   private void updateChildPay(GRow drExp)
   {
      GRow gr = drExp.getRow(46);
      int count = gr.count();
      if (count == 0)
         return;
      
      // Payment text without ':' is refreshed before fields 20 and 83 are read.
      if (drExp.getText(20).indexOf(':') == -1)
         updatePayInfo(drExp);
      String pt = drExp.getText(20);
      String pa = drExp.getText(83);
      String pc = getPayCode(drExp);
      boolean gotAdv = false;

      for (int i = 0; i < count; i++)
      {
         GRow gra = gr.getRow(i);
         updatePayInfo(gra);
         if (!gotAdv && !gra.getText(115).equals(""))
            gotAdv = true;
      }
      // A single child with field 115 set stops propagation to all children.
      if (gotAdv)
         return;
      for (int i = 0; i < count; i++)
      {
         GRow gra = gr.getRow(i);
         gra.setText(20, pt);
         gra.setText(21, pc);
         gra.setText(83, pa);
      }
   }

   protected void freeRes()
   {
      childs_.setSize(0);
      super.freeRes();
   }

   /**
    * The working list is theExp_ in reverse order (rows A, B, C become C, B, A). For types other
    * than 2, drExp is appended or replaces the spread's current row. For type 2, drExp goes into
    * grNew's row 46, and grNew then replaces the parent row or is appended. Returns true when
    * TccRule.checkExp adds entries to row 44, for example a count going from 2 to 3.
    */
   private boolean checkSet()
   {
      int oldcnt = drExp.getRow(44).count();
      int i;
      GRow newExp = theExp_;
      boolean add = fAddTrans_;
      GRow old = add ? null : (GRow)spread.getCurrent();

      newExp = new GRow(140);
      GRow theExp = theExp_;
      for (i = theExp.count()-1; i >= 0; i--)
         newExp.addRow(theExp.getRow(i));
      int count = newExp.count();

      if (type_ != 2)
      {
         if (!add)
         {
            for (i = count-1; i >= 0; i--)
            {
               GRow gr = newExp.getRow(i);
               // Rows are matched by reference, so only the identical row object is replaced; with
               // no match the list is left as it is.
               if (gr == old)
               {
                  newExp.setRow(i, drExp);
                  break;
               }
            }
         }
         else
            newExp.addRow(drExp);
      }
      else
      {
         GRow grNew = (GRow)itemexp_.copy();
         TccExpense te = (TccExpense)getGPanel().getGPanel();
         GRow parent = null;
         // A new parent panel has no current spread row, so grNew is appended instead of replacing
         // a row.
         if (!te.isNew())
            parent = (GRow)te.getSpread().getCurrent();
         if (add)
         {
            GRow gra = grNew.getRow(46);
            gra.addRow(drExp);
            if (!te.isNew())
            {
               for (i = count-1; i >= 0; i--)
               {
                  GRow gr = newExp.getRow(i);
                  if (gr == parent)
                  {
                     newExp.setRow(i, grNew);
                     break;
                  }
               }
            }
            else
               newExp.addRow(grNew);
         }
         else
         {
            GRow gra = itemexp_.getRow(46);
            // An edited item keeps its position: drExp goes to the index that old had in
            // itemexp_'s children.
            i = gra.find(old);
            gra = grNew.getRow(46);
            gra.setRow(i, drExp);
            if (!te.isNew())
            {
               for (i = count-1; i >= 0; i--)
               {
                  GRow gr = newExp.getRow(i);
                  if (gr == parent)
                  {
                     newExp.setRow(i, grNew);
                     break;
                  }
               }
            }
            else
               newExp.addRow(grNew);
         }
      }
      TccRule.checkExp(grExc_, newExp, drExp, old, type_ == 2 ? itemexp_ : null);
      setRev();
      return drExp.getRow(44).count() > oldcnt;
   }

   public GVector getStack()
   {
      return stacked_;
   }

   private boolean iReq()
   {
      // True only when the current expense has irec_ set and isInter holds.
      return currExpense_ != null && currExpense_.irec_ && isInter();
   }

   private boolean isInter()
   {
      // Either test is enough: with the home currency but a country other than CTYID, the result
      // is still true.
      boolean b1 = !drExp.getText(25).equals(homecurc_);
         // As long as an incident has a country -> currency does not matter 
      String s = drExp.getText(32);
      boolean b2 = s.length() > 0 && !s.equals(G.vars.getText("CTYID"));
      return b1 || b2;
   }

   /**
    * Places n at o's original position with size cx by cy, carries over o's bottom membership and
    * its slot in the first common-field vector holding it, then deletes o.
    */
   protected void substitute(GXItem o, GXItem n, int cx, int cy)
   {
      add(o.getOrigX(), o.getOrigY(), cx, cy, n);
      if (bottom_.indexOf(o) != -1)
         addBottom(n);    
      GVector[] vv = { commonFieldsTL_, commonFieldsBL_, commonFieldsTR_, commonFieldsBR_ };
      int i, j;
      j = -1;
      // The break leaves i on the matching vector, so only the first vector holding o is updated.
      for (i = 0; i < 4; i++)
      {
         j = vv[i].indexOf(o);
         if (j != -1)
            break;
      }
      if (j != -1)
         vv[i].setElementAt(n, j);
      removeAll(false);
      delete(o);
   }

   protected void setAdvReim(TccExp te, GRow theExp)
   {
      if (te == null)
         return;
      G.gs("REI");
      String[] relist = te.relist_;
      String reText = fReim.getText();
      String advKey = (String)fPay.getSelectedObject();
      theExp.getText(0);
      // The pay code is column 0 of the pay_ row whose column 1 matches the payment text, or empty
      // when no row matches.
      GRow gr = pay_.findRow(1, fPay.getText());
      String pc = "";
      if (gr != null)
      {
         pc = gr.getText(0);
      }
      
         // Without an advance key and a CPAID payment the RE list is offered;
         // a CPAID payment limits reimbursement to list RE3.
      if ((advKey == null || advKey.equals("")) && !pc.equals("CPAID"))
      {
         fReim.setChoices(relist);
         if (GUtil.find(relist, reText) == -1)
            fReim.setText(relist[0]);
         else
            fReim.setText(reText);
      }
      else
      {
         // With an advance key and a payment other than CPAID, the reimbursement choices stay as
         // they are.
         if (pc.equals("CPAID"))
         {
            setReim("RE3");
         }
      }

   }

   /**
    * Choices come from column 0 of list lst. The current text is kept if it is a choice, otherwise
    * the first entry is used, and the list name is stored in rename_.
    */
   protected void setReim(String lst)
   {
      GRow gr = G.getList(lst);
      int i, cnt;
      cnt = gr.count();
      String[] sa = new String[cnt];
      for (i = 0; i < cnt; i++)
         sa[i] = gr.getRow(i).getText(0);
      fReim.setChoices(sa);
      if (GUtil.find(sa, fReim.getText()) == -1)
         fReim.setText(sa[0]);
      rename_ = lst;
   }

   /**
    * The else-if chain stops at the first failing test: blank children, an advance without an ID
    * in field 66, or a type 1 row flagged 'C' that has a child with blank field 0.
    */
   private boolean isComplete()
   {
      boolean rc = true;
      if (drExp.isBlank(46))
         rc = false;
      
      else if (TccBase.isAdvance(drExp.getText(0))
            && drExp.getText(66).equals(""))// check advance ID
         rc = false;
      else if (type_ == 1 && hasFlag(drExp, 'C'))
      {
         GRow dr = (GRow)drExp.getRow(46);
         for (int i = dr.count()-1; i >= 0; i--)
         {
            if (((GRow)dr.getRow(i)).isBlank(0))
            {
               rc = false;
               break;
            }
         }
      }
      return rc;
   }

   protected static boolean hasFlag(GRow gr, char c)
   {
      // Field 90 holds flag characters; for example "AC" has flag 'C'.
      return gr.getText(90).indexOf(c) != -1;
   }

   protected void setFlagC(boolean b)
   {
      flagC_ = b;
   }

   protected boolean getFlagC()
   {
      return flagC_;
   }

   /**
    * When advance monitoring finds exactly one advance row for the selected pay key, and that
    * row's currency (column 10) matches the chosen country's code, the rate is taken from column 6
    * and locked.
    */
   private void setRate()
   {
      GExr ctryCur = (GExr)fCtry.getSelectedObject();
      String ctryCurCode = ctryCur != null ? ctryCur.getCode(true) : "";
      
      String payObj = (String)fPay.getSelectedObject();
      GRow gr = null;
      GRow grExp = null;
      
      if (payObj != null && !payObj.equals(""))
      {
         if (TccBase.gotAdvMon)
            gr = TccBase.adv.findAdvKey(payObj);
         // If the key finds no row or more than one, fAdvRateLock_ keeps its previous value.
         if (gr != null && gr.count() == 1)
         {
            grExp = gr.getRow(0);
            if (grExp.getText(10).equals(ctryCurCode))
            {
               fRate.setNumber(grExp.getNumber(6));
               fAdvRateLock_ = true;
            }
            else      
            {
               fAdvRateLock_ = false;
            }
         }
      }
      else
      {
         fAdvRateLock_ = false;
      }      
      GNumber f = fRate;
      // The lock flags are updated even when the rate field is hidden; only protection depends on
      // visibility.
      if (!f.isVisible())
         return;
      boolean b = homecurc_.equals(ctryCurCode);
      // The rate is protected for the home currency, for card expenses, or when either lock is
      // set.
      f.setProtect(b || isCard(drExp) || fRateLock_ || fAdvRateLock_);
   }

   protected void setStatus(String s)
   { setStatus(s, getExp()); }

   protected void setStatus(TccExp t)
   { setStatus(null, t); }

   /**
    * Colours default to statc_ and are overridden by t's own. Text is s, else t's tip, else empty.
    * A pending tipa_ beeps once and is then cleared.
    */
   private void setStatus(String s, TccExp t)
   {
      Color fc = statc_[0];
      Color bc = statc_[1];

      if (t != null)
      {
         if (t.tipfc_ != null) fc = t.tipfc_;
         if (t.tipbc_ != null) bc = t.tipbc_;
      }
      fStatus.setForeground(fc);
      fStatus.setBackground(bc);
      if (s == null)
      {
         if (t != null && t.tip_.length() > 0)
            s = t.tip_;
         else
            s = "";
      }
      // The tip item for the status field is removed before its text is replaced.
      getTipster().removeTipItem(fStatus);
      fStatus.setText(s);
      if (t != null && t.tipa_)
      {
         GUtil.beep();
         t.tipa_ = false;
      }
   }

   private void setPicture(TccExp te)
   {
      // Shown when no expense is selected.
      String s1 = "ques2.gif";
      if (te != null)
         s1 = te.image_;
      if (fPic != null)
         fPic.setPicture(s1);
      if (fStatus != null)
      {
         setStatus(te);
         if (te != null)
            te.tipa_ = false;
      }
   }

   
   protected boolean onCheck()
   {
      boolean b = true;
      // With no opexp the check passes.
      if (opexp != null)
         b = opexp.onCheck(drExp);
      return b;
   }

   /**
    * With the '+' key, the full category list icats_ is offered first, and cancelling returns
    * null. Otherwise the given expense is used. Only icat_ expenses open their CAT<code> sub-list;
    * for the others the result is null.
    */
   private Object[] checkExpCat(Object o)
   {
      if (getKey() == '+')
      {
         Object[] oa = popCat(icats_, "");
         if (oa[0] == null)
            return null;
         o = oa[1];
      }
      if (o == null)
         return null;

      TccExp t;
      String s = "";
      t = (TccExp)o;
      if (!t.icat_)
         return null;
      s = G.vars.getText("CAT"+t.code_);
      return popCat(s, t.text_);
   }

   /**
    * Returns {text, TccExp} on OK and {null, null} otherwise.
    */
   private Object[] popCat(String s, String desc)
   {
      TccExpCat tec = new TccExpCat();
      String[] sa = GUtil.getTokens(s, '/');
      tec.setData(s);
      s = desc;
      char[] ca = s.toCharArray();
      int i, st, en;
      // The title is desc without leading and trailing non-alphanumerics: "--Meals.." becomes
      // "Meals", and an empty desc gives st 0 and en -1, so an empty title.
      for (st = 0; st < ca.length; st++)
         if (Character.isLetterOrDigit(ca[st]))
            break;
      for (i = ca.length-1; i >= 0; i--)
         if (Character.isLetterOrDigit(ca[i]))
            break;
      en = i;
      // The height is 50 plus 14 per token, limited to 120..500: 5 tokens give 120, and 40 tokens
      // give 610, which is capped at 500.
      tec.setSize(267, Math.min(500, Math.max(120, 50+sa.length*14)));
      pop(tec, s.substring(st, en+1), -1);
      Object[] oa = new Object[2];
      if (getClose().equals(OK))
      {
         TccExp t = (TccExp)tec.getData();
         oa[0] = t.text_;
         oa[1] = t;
      }
      else
         oa[0] = null;
      return oa;
   }

   protected void calcVat()
   {
      doVat(1, drExp, getParent(), isCard(drExp), opexp, fAmt.getNumber());
   }

   /**
    * Finds fExp's absolute top by adding the y offsets up the panel chain and compares the space
    * above with the space below. For example, 300 above, 200 below and ascent 12 give a popup of
    * 25 rows for type 0.
    */
   public void layoutItem(int ncx, int ncy, int ocx, int ocy)
   {
      super.layoutItem(ncx, ncy, ocx, ocy);
      try 
      {
         int cyCell = getGraphicsSpace().getFontMetrics().getAscent();
         int yy = fExp.y, topcy, botcy; 
         for (GPanel op = this, parent; (parent=op.getGPanel()) != null; op = parent)
            yy += op.y;
         topcy = yy;
         botcy = cy - fExp.bottom(); 
         boolean fTop = (topcy > botcy);
         fExp.setPopUp(fTop && type_ != 1 && type_ != 2); // types 1 and 2 never as popup
         fExp.setRows((fTop ? topcy : botcy) / cyCell);
      } catch (Exception ex) { }
   }

   TccExpAttr getAttr(TccExp t)
   {
      // Attributes depend on whether the row is a card expense; the expense object is looked up by
      // t.index.
      TccExpAttr ea = t.getAttr(isCard(drExp)); 
      if (ea != null)
         ea.setObject((TeaExpBase)getExpenseObject(t.index));
      return ea;      
   }
   
   protected boolean isType(int type)
   {
      return type_ == type;
   }
   
   protected String getCode()
   {
      return getCode(drExp);
   }

   protected static String getCode(GRow gr)
   {
      return gr.getText(0);
   }
      
   private void populateCtry()
   {
      populateCtry(null);
   }
   
   /**
    * Lists every G.exr entry in fCtry. For a type 1 row whose currency maps to more than one
    * getMCC entry, only entries with that currency code are listed.
    */
   private void populateCtry(GRow exp)
   {
      if (fCtry == null)
         return;
      fCtry.removeAll();
      String curISO = exp != null ? exp.getText(25) : "";
      boolean multiCC;
      GRow mCC = exp != null ? G.exr.getMCC(curISO) : null;
      multiCC = exp != null && mCC != null && (type_ == 1) && mCC.count() > 1;
         
      GExr exr;
      GVector v = G.exr.getContents();
      int count = v.size();
      
      for (int i = 0; i < count; i++)
      {
         exr = (GExr)v.elementAt(i);
         if (multiCC)
         {
            if (!exr.getCode(true).equals(curISO))
               continue;
         }
         fCtry.add(exr.getText(), exr);
      }
   }
   
   /**
    * Copies parent fields 16 to 34 to each child: 18, 19 and 24 are never copied, and 22 and 23
    * only for non-advance rows with the vendor field visible. Advance rows start at 18, skip 30
    * and also copy 113, 114, 116 and 117.
    */
   private void refreshItemize(GRow drExp)
   {
      String bc;
      GRow gr = (GRow)drExp.getRow(46);
      int count = gr.count();
      if (TccBase.gotAdvMon)
      {
         bc = "/CADV/MADV/PADV/";
         if (bc.indexOf("/"+drExp.getText(21)+"/") != -1)
         {
            // With advance monitoring, pay codes CADV, MADV and PADV copy nothing to the children,
            // though VAT is still recomputed.
            count = 0;
         }
      }
      int i, j;
      for (i = 0; i < count; i++)
      {
         GRow gra = gr.getRow(i);

         if (TccBase.isAdvance(getCode(drExp))  || getCode(drExp).equals("ADC"))
         {
            j = 18;
         }
         else
         {
            j = 16;
         }
         for (; j <= 34; j++)
         {
            switch (j)
            {
               case 18:
               case 19:
               case 24:
                  continue;
               case 22:
               case 23:
                  if (!TccBase.isAdvance(getCode(drExp)))
                     if (isVis(fVen))
                        break;
                  continue;    
               case 30:
                  if (TccBase.isAdvance(getCode(drExp)))
                     continue;    
               // Non-advance rows fall through from case 30 and copy it.
               default:
                  break;
            }            
            // A field that fails to load is skipped and the copy moves on to the next one.
            try { gra.field(j).load(drExp.field(j)); } catch (Exception e) {}
         }
         if (TccBase.isAdvance(getCode(drExp)))
         {
            gra.field(113).load(drExp.field(113));
            gra.field(114).load(drExp.field(114));
            gra.field(116).load(drExp.field(116));
            gra.field(117).load(drExp.field(117));
         }
      }
      // Double.MAX_VALUE is passed on as amtexp for the parent's VAT.
      updateChildTax(drExp, Double.MAX_VALUE);
   }
   
   protected void loadExpenses(boolean childOk)
   { loadExpenses(childOk, true); }
   
   protected void loadExpenses(boolean childOk, boolean postmsg)
   {
      loadExpensesEx((GPopMenu)fExp.getMenu(), childOk);
      // A single loaded entry makes the panel post message 10000 carrying its code and TccExp.
      if (fExp.count() == 1 && postmsg)
      {
         TccExp tes = (TccExp)fExp.getObject(0);
         postMessage(10000, tes.code_, null, tes);
      }
   }
   
      // returns # of expense loaded
   protected int loadExpensesEx(GPopMenu pm, boolean childOk)
   {
      int expcnt = 0;
      pm.removeAll();
      String cats;
      int count = TccBase.exp.count();
      TccExp te, te1;
      String s;
      int i, j;
      GMenu mm = null;
      StringBuffer keys = new StringBuffer();
      boolean norm = type_ == 0;

      for (i = 0; i < count; i++)
      {
         if (ExpSelect[i])
         {
            te = (TccExp)TccBase.exp.get(i);
            if (te != null && (childOk || !te.child_) 
                  && (!norm || !te.pop_) 
                  && (TccBase.gotAdvMon || !te.code_.equals("ADVMOD"))
                  && (TccBase.gotAdvMon || !te.code_.equals("ADVCLR"))
                  && (TccBase.gotAdvXfr || !te.code_.equals("ADVXFR"))
                  && (!TccBase.gotAdvMon || !te.code_.equals("ADVMOD") || type_ == 1))
            {
               s = te.text_;
               mm = null;
               if (te.icat_)
               {
                  mm = new GMenu(s);
                  cats = G.vars.getText("CAT"+te.code_);
                  if (cats.length() > 0)
                  {
                     // Sub-items are expenses whose code appears as /code/ in CAT<code>;
                     // ExpSelect, child_ and pop_ are not checked for them.
                     for (j = 0; j < count; j++)
                     {
                        te1 = (TccExp)TccBase.exp.get(j);
                        if (te1 != null && cats.indexOf("/"+te1.code_+"/") != -1
                              && (TccBase.gotAdvMon || !te1.code_.equals("ADVMOD"))
                              && (TccBase.gotAdvMon || !te1.code_.equals("ADVCLR"))
                              && (TccBase.gotAdvXfr || !te1.code_.equals("ADVXFR"))
                              && (!TccBase.gotAdvMon || !te1.code_.equals("ADVMOD") || type_ == 1))
                        {
                           mm.add(new GMenuItem(te1.text_, te1));
                           expcnt++;
                        }
                     }
                  }
                  // A category with no matching sub-items is added as a plain item.
                  if (mm.getItemCount() == 0)
                     mm = null;
               }
               if (mm == null)
               {
                  pm.add(new GMenuItem(s, te));
                  expcnt++;
               }
               else
                  pm.add(mm);
            }
         }
      }
      return expcnt;
   }
   
   private void reset2Home()
   {
      // The rate is reset before the currency is switched to homeexr_, then the amount and receipt
      // are updated.
      resetRate();
      setCurrency(homeexr_, drExp);
      setUSAmount();
      setReceipt();
   }
}
