package exc.tea;

import exc.com.GField;
import exc.com.GRow;
import exc.com.GUtil;
import exc.com.GVector;
import exc.com.GXDDate;
import exc.com.WCDate;
import exc.fe.FeList;
import exc.fe.FePDA;
import exc.fe.FeProfile;
import exc.gx.G;
import exc.gx.GButton;
import exc.gx.GExr;
import exc.gx.GList;
import exc.gx.GPanel;
import exc.gx.GPicture;
import exc.gx.GSpreadInt;
import exc.gx.GText;

import java.awt.Color;
import java.awt.Image;

public class TccCard extends GPanel implements GSpreadInt
{
  protected static final String NLSREAPPLY=G.gs("RAY");
  protected static final String NLSAPPLIED=G.gs("AP2");
  protected static final String NLSAPPLY=G.gs("AP1");
  protected static final String NLSDELETED=G.gs("DE1");
  private static final String NLSDELETE=G.gs("DEL");
  protected static final String NLSREMOVE=G.gs("REM");
  private static final String NLSUNDELETE=G.gs("UDL");
  private static final String NLSDISPUTE=G.gs("EA107");
  private static final String NLSUNDISPUTE=G.gs("EA108");
  
  protected static final String REAPPLY="ReApply"; // reapply card advance
  protected static final String APPLIED="Applied";
  protected static final String APPLY="Apply";
  protected static final String DELETED="Deleted";
  protected static final String REMOVE="Remove";
  private static final String DISPUTE="Dispute";
  
  protected static final int FLD_STATUS=0;
  public static final int FLD_CODE=1;
  protected static final int FLD_DATE=2;
  public static final int FLD_DESCR=3;
  protected static final int FLD_VENDOR=4;
  protected static final int FLD_AMTEXP=5;
  public static final int FLD_EXPREF=6;
  private static final int FLD_CURCODE=7;
  private static final int FLD_CURRENCY=8;
  protected static final int FLD_SVDESCR=9;
  protected static final int FLD_FLAG=10;
  private static final int FLD_CARD=11;
  private static final int FLD_OVER=12; // +over days flag
  private static final int FLD_CCIMG=13;

  private static final String OVERIMAGE="ex2.gif";
  private static int[] FLDS_=null;
  
  private GRow expData=null;
  private GList lst1=null;
  private GRow drCard=null;

  private TccExpense child_=null;

  private static final Color COLOR_APPLIED=Color.green.darker();
  private static final Color COLOR_REMOVED=Color.red.brighter();
  private static final Color COLOR_DISPUTE=new Color(192,192,0);

  private int lastLoaded_=-1;
  private GButton fApplyBut_=null;

  private GText fApply_=null;
  private GText fSelected_=null;

  private int applied_=0;

  private GRow fare_ = null;
  private String[][] spec_=
  {
    {"AUT",G.gs("MAU")},
    {"MEA",G.gs("MEL")},
    {"OTX",G.gs("OTX")},
    {"CAR",G.gs("XCAR")},
    {"HTL",G.gs("XHTL")},
    {"AIR",G.gs("XAIR")},
    {"GRN",G.gs("XGRN")},
    {"PHO",G.gs("XPOO")},
    {"FEE",G.gs("XFEE")}
  };

  private int showCard_=0;
  private double over_;
  private GPicture fOverPic_;
  private GText fOverTxt_;
  private boolean fOver_=false;

  private GVector grApplied_ =null; // list of refkeys currently applied
  private GRow grUnApplied_ =null; // list of refkeys not applied
  private boolean classic_=G.isUI(G.UI_CLASSIC);
  private static int fudge_=G.isOS(3) ? 48 : 33;

  private boolean fYes_=true;
  private GRow saveData_=null;
  private boolean ignore_=false;
  private static String sel_=G.gs("NSL");
  private GRow drCardSave_=null;
  private String dispute_=null;
  private GButton fDispute_=null;
  private String pcur_=null;
  private int cardcount_=0;
  private boolean applySel_=false;
  private GRow grDispute_=null;
  private boolean appSelect_=false;
  private GText fBox_=null,fBox2_=null,fGroup_=null;
  private GVector grAdvApplied_=null; // list of advance refkeys applied
  /**
   * Constructor ...
   */
  public TccCard()
  {
    grUnApplied_ =G.data.getRow("ZUNAPPLY");
    grUnApplied_.setRowType(false,true,false);
  }
  /**
   * Tells if this is the native spreadsheet.
   * @return true (always)
   */
  public boolean isNormal() { return true; }
  /**
   * Sets up the child panel size
   */
  public void resizeSpread()
  {
    if (classic_)
      lst1.sizeTo(lst1.cx, cy-child_.getCalcCY()-fudge_);
    else
    {
      int childTop=cy-child_.getCalcCY()-3;
      fBox_.sizeTo(fBox_.cx,childTop-5);
      fBox2_.sizeTo(fBox2_.cx,childTop-fudge_-10);
      lst1.sizeTo(lst1.cx,childTop-fudge_-10);

      fGroup_.moveTo(fGroup_.x,childTop);
      fGroup_.sizeTo(fGroup_.cx,child_.getCalcCY());
    }
  }
  /**
   * Request to calculate totals
   */
  public void calcTotals()
  {
  }
  /**
   * Forces the current cell to be visible to the user
   */
  public void forceCellVisible()
  {
  }
  /**
   * Locks the dates in selected date rows.
   */
  public void lockDates(GRow gr)
  {
  }
  /**
   * Clears the status. If the refkey of this row is in the dispute list,
   * the status is set back to dispute.
   * @param gr Row to clear
   */
  protected void clearStatus(GRow gr)
  {
    gr.clear(FLD_STATUS);
    if (grDispute_!=null)
    {
      // Field 15 of the expense row (element 6) is the refkey that the dispute list is matched on.
      int k=findText(grDispute_,gr.getRow(6).getText(15));
      if (k!=-1)
        gr.setText(FLD_STATUS,DISPUTE);
    }
  }
  /**
   * Tells if the status is blank. A disputed row also counts as blank.
   * @param gr Row to test
   * @return true if it is blank
   */
  private boolean isStatusBlank(GRow gr)
  {
    String s=gr.getText(FLD_STATUS);
    // A disputed row counts as blank so that it can still be selected for apply and shows the
    // entry controls.
    return s.length()==0||s.equals(DISPUTE);
  }
  /**
   * Initializes this panel
   */
  public void onStart()
  {
    if (!classic_)
    {
      setBackground(G.COLOR_PANEL_BACKGROUND);
    }
    String s=G.vars.getText("SHOWCARD");
    // SHOWCARD starting with "Y" shows the card-number column (showCard_=1). A three-character
    // value whose third character is 'Y' also shows the card image (showCard_=2).
    if (s.startsWith("Y"))
    {
      showCard_=1;
      if (s.length()==3&&s.charAt(2)=='Y')
        showCard_=2;
    }
    over_=G.vars.getNumber("SHOWOVER");
    child_=new TccExpense("exc.tea.TccExpense1",this,1);
    child_.setBackground(classic_ ? G.COLOR_PANEL_BACKGROUND : G.COLOR_DIALOG_BACKGROUND);
    child_.setBorder(classic_ ? Color.black : G.COLOR_DIALOG_BACKGROUND.darker());

    expData=new GRow();
    int xOffset,yOffset;
    int childTop=0;
    if (!classic_)
    {
      childTop=cy-child_.getCalcCY()-3;
      fBox_=new GText();
      fBox_.setBorderStyle(6);
      fBox_.setBorder(G.COLOR_DIALOG_BACKGROUND.darker());
      fBox_.setBackground(G.COLOR_DIALOG_BACKGROUND);
      add(3,0,cx-4,childTop,fBox_);
    }

    GText fGenLabel=new GText(G.gs("SC2"));
    fGenLabel.setForeground(classic_ ? Color.black : G.COLOR_INST);
    fGenLabel.setFont(classic_ ? G.FONT_BOLD : G.INST_FONT_BOLD);
    add(8,classic_ ? 6 : 3,fGenLabel);

    fOverPic_=new GPicture(OVERIMAGE);
    fOverPic_.setResize(0);
    if (classic_)
      add(fGenLabel.right()+30,8,fOverPic_);
    else
      add(fGenLabel.right()+50,5,fOverPic_);

    fOverTxt_=new GText(G.gs("IPI"));
    fOverTxt_.setResize(0);
    if (classic_)
    {
      add(fOverPic_.right()+12,6,fOverTxt_);
      xOffset=28;
      yOffset=TccBase.toolbar_ ? 28 : 30;
    }
    else
    {
      fOverTxt_.setForeground(G.COLOR_INST);
      fOverTxt_.setFont(G.INST_FONT);
      add(fOverPic_.right()+1,3,fOverTxt_);
      xOffset=10;
      yOffset=TccBase.toolbar_ ? 30 : 32;
    }
    lst1=new GList();
    lst1.setType(1);
    lst1.setResize(65);
    lst1.setSort(true);
    lst1.setBorder(classic_ ? Color.black : G.COLOR_ENTRY_BORDER);

    // Status, date, description, vendor and amount are always present. The card column, the
    // card-image column and the over-days column each add one.
    int fldcnt=5;//5 fields to start with
    int[] w={160,160};
    cardcount_=TccBase.cardCount();
    if (showCard_>0)
    {
      fldcnt++;
      // Adding card columns narrows the description and vendor columns from 160 to 140. The card
      // image takes another 16 from vendor (140 to 124), and the over-days icon takes 16 from
      // description.
      w[0]=140;w[1]=140;
      if (showCard_>1)
      {
        fldcnt++;
        w[1]-=16;
      }
    }
    if (over_!=0)
    {
      w[0]-=16;
      fldcnt++;
    }
    // FLDS_ is sized to the exact column count worked out above. For example, SHOWCARD "Y?Y" with
    // SHOWOVER set gives 5+1+1+1 = 8 columns.
    FLDS_=new int[fldcnt];
    fldcnt=0;
    FLDS_[fldcnt++]=FLD_STATUS;
    lst1.addColumn(60,G.gs("STA"),4);
    FLDS_[fldcnt++]=FLD_DATE;
    lst1.addColumn(54,G.gs("DTE"),4);
    if (over_!=0)
    {
      FLDS_[fldcnt++]=FLD_OVER;
      Image[] imx={G.getImage(OVERIMAGE)};
      lst1.addColumn(16," ",imx,false).setTipText(G.gs("ODC"));
    }
    FLDS_[fldcnt++]=FLD_DESCR;
    lst1.addColumn(w[0],G.gs("EXP"));
    FLDS_[fldcnt++]=FLD_VENDOR;
    String ven=G.gs("VEC");
    if (ven==null) ven=G.gs("VEN");
    lst1.addColumn(w[1],ven);
    if (showCard_>0)
    {
      FLDS_[fldcnt++]=FLD_CARD;
      lst1.addColumn(40,G.gs("CRD"),4);
      if (showCard_>1)
      {
        FLDS_[fldcnt++]=FLD_CCIMG;
        lst1.addColumn(16," ",TccBase.getCards(),false);
      }
    }
    FLDS_[fldcnt++]=FLD_AMTEXP;
    lst1.addColumn(60,G.gs("AMT"),3);
    
    lst1.setVisible(false);
    lst1.setMessage(200);
    lst1.setDeselectMessage(201);
    lst1.setDeleteMessage(205);
    
    int yy=0;
    if (classic_)
    {
      add(xOffset,yOffset,0,cy-child_.getCalcCY()-33,lst1);

      xOffset=lst1.right()+5;
      yOffset=lst1.top();

      fSelected_=new GText();
      fSelected_.setJustify(4);
      fSelected_.setBackground(G.COLOR_SELECTED);
      fSelected_.setForeground(Color.white);
      fSelected_.setBorder(Color.black);
      fSelected_.setBorderStyle(3);
      add(xOffset,yOffset,70,0,fSelected_);

      fApply_=new GText();
      fApply_.setJustify(4);
      fApply_.setBackground(COLOR_APPLIED);
      fApply_.setBorder(Color.black);
      fApply_.setBorderStyle(3);
      add(xOffset,fSelected_.bottom()+8,70,0,fApply_);

      yy=fApply_.bottom()+20;
    }
    else
    {
      add(xOffset,yOffset,0,childTop-50,lst1);

      fBox2_=new GText();
      fBox2_.setBorderStyle(6);
      fBox2_.setBorder(G.COLOR_ENTRY_BORDER);
      fBox2_.setBackground(G.COLOR_DISABLED_BACK);

      add(lst1.right(),lst1.top(),cx-4-lst1.right(),5,fBox2_);
      xOffset=lst1.right()+8;
      yOffset=lst1.top()+5;
    }
    if (G.vars.getText("POP_SALL").equals("Y"))
    {
      GButton but=new GButton(G.gs("SAL"));
      but.setMessage(801);
      if (classic_)
        add(xOffset,yy,80,20,but);
      else
        add(xOffset,yOffset,90,0,but);
      yy=but.bottom()+8;
    }

    GButton but;
    // the Apply button is always visible
    fApplyBut_=but=new GButton(G.gs("AS1"));
    but.setMessage(800);
    if (classic_)
      add(xOffset,yy,80,20,but);
    else
      add(xOffset,yy+3,90,0,but);

    dispute_=G.vars.getText("DISPUTE");
    if (dispute_.length()>0)
    {
      yy=but.bottom()+8;
      fDispute_=but=new GButton(G.gs("DSP"));
      but.setMessage(750);
      if (classic_)
        add(xOffset,yy,80,20,but);
      else
        add(xOffset,yy,90,0,but);
      // set the text/enable later ...
    }
    
    if (!classic_)
    {
      yOffset=but.bottom()+8;
      fSelected_=new GText();
      fSelected_.setJustify(4);
      fSelected_.setForeground(G.COLOR_SELECTED_BACK);
      fSelected_.setFont(G.FONT_BOLD);
      add(xOffset,yOffset,fSelected_);
      fSelected_.setResize(16);

      fApply_=new GText();
      fApply_.setJustify(4);
      fApply_.setForeground(COLOR_APPLIED);
      fApply_.setFont(G.FONT_BOLD);
      fApply_.setResize(16);
      add(xOffset,fSelected_.bottom()-6,fApply_);
    }

    if (drCard==null)
      drCard=getCardData();

    int count=drCard.count();
    double dP=0,dC=0;
    double d=0;
    int dech=G.exr.dec();
    GRow gr,dr1;
    for (int i=0;i<drCard.count();i++)
    {
      gr=drCard.getRow(i);
      d = gr.getRow(FLD_EXPREF).getNumber(4);
      // Amounts are split by refkey prefix into PDA and card totals, each rounded to the home
      // decimals as it adds up.
      if (gr.getRow(FLD_EXPREF).getText(15).startsWith(FePDA.pdaPref_))
        dP = GUtil.round(dP+d,dech);
      else
        dC = GUtil.round(dC+d,dech);
    }
    if (FeList.pdaOn)
    {
      GText tC=new GText(G.gs("TCD")+": "+GUtil.format(dC,dech));
      GText tP=new GText(G.gs("TPD")+": "+GUtil.format(dP,dech));
      if (classic_)
      {
        add(fApplyBut_.left(),fApplyBut_.bottom()+20,tC);
        add(fApplyBut_.left(),fApplyBut_.bottom()+40,tP);

        tC.setForeground(Color.blue.brighter());
        tP.setForeground(Color.blue.brighter());
        tC.setFont(G.FONT_BOLD);
        tP.setFont(G.FONT_BOLD);
      }
      else
      {
        tC.setForeground(G.COLOR_INST);
        tP.setForeground(G.COLOR_INST);
        tC.setFont(G.TIP_FONT);
        tP.setFont(G.TIP_FONT);
        add(xOffset,fApply_.bottom()+5,tC);
        add(xOffset,tC.bottom()-6,tP);
      }
    }

    drCardSave_=new GRow();
    int k;
    boolean[] hit=null;
    GRow local=null;
    if (dispute_.length()>0)
    {
      local=((FeList)G.getObject("exc.fe.FeList")).getLocal();
      grDispute_=local.getRow(3);
      hit=new boolean[grDispute_.count()];
    }
    
    for (int i=0;i<count;i++)
    {
      gr=drCard.getRow(i);
      dr1=gr.getRow(6);
      drCardSave_.addRow(dr1);
      s=gr.getText(FLD_STATUS);
      Color c=null;
      // Only rows with a blank status can become disputed. hit records which stored dispute keys
      // still match a card row.
      if (s.length()==0&&grDispute_!=null&&grDispute_.count()>0)
      {
        k=findText(grDispute_,gr.getRow(6).getText(15));
        if (k!=-1)
        {
          gr.setText(FLD_STATUS,s=DISPUTE);
          hit[k]=true;
        }
      }
      lst1.add(formatLine(gr),gr);
      if (s.length()>0) 
      { 
        if (s.equals(APPLIED)) c=COLOR_APPLIED;
        else if (s.equals(DELETED)) c=COLOR_REMOVED;
        else if (s.equals(DISPUTE)) c=COLOR_DISPUTE;
      }
      if (c!=null)
      {
        lst1.setColor(i,null,c);
      }
    }
    if (grDispute_!=null)
    {
      count=grDispute_.count();
      // Dispute keys with no matching card row are deleted, going backwards so the indexes stay
      // valid. local.pro is rewritten only when something was removed.
      for (int i=count-1;i>=0;i--)
      {
        if (!hit[i]) grDispute_.delete(i);
      }
      if (count!=grDispute_.count())
        local.saveFile("local.pro",true);
    }
    yOffset=lst1.y+lst1.cy;
    if (classic_)
    {
      xOffset=5;childTop=getOrigCY()-child_.getCalcCY();
      insert(xOffset,childTop,getOrigCX()-10,child_.getCalcCY(),child_,0);
    }
    else
    {
      xOffset=3;
      insert(xOffset,childTop,getOrigCX()-5,child_.getCalcCY(),child_,0);

      fGroup_=new GText();
      fGroup_.setBorder(G.COLOR_DIALOG_BACKGROUND.darker());
      fGroup_.setBorderStyle(1);
      fGroup_.setBackground(G.COLOR_DIALOG_BACKGROUND);
      insert(xOffset,childTop,getOrigCX()-5,child_.getCalcCY(),fGroup_,0);
    }
  }
  /**
   * Fake out popup for itemization.
   * @param gr Row given
   */
  public void popItemize(GRow gr)
  {
  }
  /**
   * Updates internal data.
   * @return TRUE (always)
   */
  public boolean updated()
  {
    return true;
  }
  /**
   * open this spreadsheet
   */
  public boolean onOpen()
  {
    lastLoaded_=-1;
    lst1.selectNone();
    saveData_=null;
    resizeSpread();
    applySel_=false;

    showPanel(child_,true);
    child_.setForeign(true);
    child_.setVis(true);

    lst1.sort(1,true);
    lst1.setVisible(true);
    setChildVis();
    setStats();

    boolean b=fOver_;
    fOverPic_.setVisible(b);
    fOverTxt_.setVisible(b);
    fApplyBut_.setEnabled(appSelect_);
    if (b) beep();

    Tea.setStatus(G.vars.getText("INST_CARD"));

    if (grAdvApplied_!=null&&grAdvApplied_.size()>0)
    {
      String[] sa = {
          "Card Advance Error",
          "This form contains advance(s) applied in the previous version of e-Expenses.||"+
          "In order to submit this form you must first remove/delete any previously applied advances in the form. For a more detailed explanation" +
          "|on how to apply these advances in this new release of e-Expenses, please click on the Help button on your e-Expense toolbar."
          };
      errorBox(sa[0],sa[1]);
    }
    return true;
  }

  /**
   * Returns the indices of all currently selected rows that are available
   * for applying, i.e. rows whose status is blank or disputed.
   * @return Array of ints
   */
  private int[] getSelected()
  {
    int[] cc=lst1.getSelectedIndices();
    int[] oo=new int[cc.length];
    int c=0,k=0;
    for (int i=0;i<cc.length;i++)
    {
      GRow gr=(GRow)lst1.getObject(cc[i]);
      if (isStatusBlank(gr))
        oo[k++]=cc[i];
    }
    int[] v=new int[k];
    System.arraycopy(oo,0,v,0,k);
    return v;
  }
  /**
   * Sets the child visibility
   */
  private void setChildVis()
  {
    int c=getSelected().length;

    int[] sel=lst1.getSelectedIndices();
    int cc=0;
    for (int i=0;i<sel.length;i++)
    {
      if (isStatusBlank((GRow)lst1.getObject(sel[i])))
        cc++;
    }

    // The expense panel shows when exactly one selected row is blank, or when rows are selected
    // but none is blank. When it is hidden, the group box takes its place (new UI only).
    boolean vis = cc==1 || (cc==0 && sel.length>0);
    child_.setVisible(vis);
    if (!classic_)
      fGroup_.setVisible(!vis);
    fSelected_.setText(GUtil.parseText(sel_,new String[]{f(c)},'&'));
    if (fDispute_!=null)
    {
      String s;
      // The label says undispute only when the first selected row is disputed. With nothing
      // selected the cast throws and the default label is used.
      try { s=!((GRow)lst1.getSelectedObject()).getText(FLD_STATUS).equals(DISPUTE) ? NLSDISPUTE : NLSUNDISPUTE; }
      catch (Exception ee) { s=NLSDISPUTE; }

      fDispute_.setText(s);
    }
  }

  /**
   * Sets the status flags
   */
  private void setStats()
  {
    int count=lst1.count();
    // Applied rows are counted only for lists of 500 rows or fewer; otherwise the counter text is
    // left as it was.
    boolean rc=count<=500;

    applied_=0;
    GRow gr;
    String code;
    if (rc)
    {
      for (int i=0;i<count;i++)
      {
        gr=(GRow)lst1.getObject(i);
        code=gr.getText(FLD_STATUS);
        if (code.equals(APPLIED))
          applied_++;
      }
      fApply_.setText(applied_+" "+NLSAPPLIED);
    }
  }
  /**
   * Called when form is closed. Checks for a pending apply and tells
   * the advance monitor whether old advances are still applied.
   * @param o1 Pointer to previous form
   * @return True to exit
   */
  public boolean onClose(Object o1)
  {
    if (!checkApply())
      return false;

    if (TccBase.gotAdvMon)
      TccBase.adv.setOldAdvApplied(grAdvApplied_!=null&&grAdvApplied_.size()>0);

    return true;
  }
  /**
   * Asks whether to apply the changed current expense, and applies it if so.
   * @return true to allow changes, false otherwise
  */
  private boolean checkApply()
  {
    boolean rc=true;
    GRow ex;
    // Only acts when a row is loaded, its data was saved, it was edited, and it has not been
    // applied yet. A zero amount never prompts.
    if (lastLoaded_!=-1&&saveData_!=null)
    {
      ex=child_.drExp;
      if (!ex.isEqual(saveData_)&&child_.fEnter.getText().equals(NLSAPPLY))
      {
        double num=ex.getNumber(3);
        if (num!=0)
        {
          String[] se={ex.getText(1),G.format(num)};
          // Message 211 sets fYes_ before the next line reads it, so this box must answer before
          // it returns.
          yesNoBox(G.gs("AC1"),G.gss("DYW",se),211);
          if (fYes_)
          {
            rc=child_.onChange(11000,"CARD",null,null);
            // On a failed apply, ignore_ makes the selection event from re-selecting the row do
            // nothing.
            if (!rc) { ignore_=true; lst1.select(lastLoaded_); }
          }
        }
      }
    }
    return rc;
  }
  /**
   * Handles messages from the list, the buttons and the child panel.
   * @param msg Message to handle
   * @param o1 Parm #1
   * @param o2 Parm #2
   * @param o3 Parm #3
   * @return TRUE to allow, FALSE otherwise
   */
  public boolean onChange(int msg, Object o1, Object o2, Object o3)
  {
    switch(msg)
    {
    case 200: // selection changed
      {
        applySel_=false;
        if (ignore_)
        {
          ignore_=false;
          break;
        }
        if (child_==null)
          break;
        if (o3==null)
          return true;
        
        GRow card=(GRow)o3;
        expData=card.getRow(FLD_EXPREF);
        int index=((Integer)o1).intValue(),m,n;
        String key;
        GRow grTemp,grTempa;
        // After a removal, the row's original expense data is put back from drCardSave_ so that
        // applied changes are undone.
        if (child_.wasRemoved_)
        {
          key=expData.getText(15);
          out:for (m=drCardSave_.count()-1;m>=0;m--)
          {
            grTemp=drCardSave_.getRow(m);
            if (grTemp.getText(15).equals(key))
            {
              for (n=drCard.count()-1;n>=0;n--)
              {
                grTempa=drCard.getRow(n).getRow(6);
                if (grTempa.getText(15).equals(key))
                {
                  card=drCard.getRow(n);
                  card.setRow(6,grTemp);
                  expData=grTemp;
                  // lastLoaded_ is cleared so checkApply below does not ask about the restored
                  // row.
                  if (index!=-1) lastLoaded_=-1;
                  break out;
                }
              }
            }
          }
        }
        if (!checkApply())
          break;
        if (index!=-1)
          lastLoaded_=index;

        transferCardToExpense(card,expData);

        child_.setCellData(expData,null,null,0,true);
        child_.setItemizeButton();
        child_.setUSAmount();
        // VAT is recalculated only for rows still open for apply.
        if (isStatusBlank(card))
          child_.calcVat();
        setChild(expData);
        // The snapshot is taken after every child update, so checkApply only sees edits made by
        // the user.
        saveData_=(GRow)child_.drExp.copy();
        setButtons(card,lastLoaded_);

        setChildVis();
      }
      break;
    case 205: // delete pressed
      if (child_.canDelete(child_.drExp))
        child_.onChange(23000);
      break;
    case 211: fYes_=getText(o1).equals(YES); break;
    case 750: // remove/undo dispute
      {
        GPanel p=G.createObject(dispute_);
        int ix;
        GRow gr=(GRow)lst1.getSelectedObject();
        ix=lst1.getSelectedIndex();
        if (gr.getText(FLD_STATUS).equals(DISPUTE))
        {
          gr.clear(FLD_STATUS);
          lst1.setColor(ix,null,null);
          lst1.replace(ix,formatLine(gr),gr);
          
          setChildVis();
          setButtons(gr,ix);
        }
        else
        {
          p.onChange(1000,gr,null,null);
          pop(p);
          if (getClose().equals(GPanel.OK))
          {
            String s=gr.getRow(FLD_EXPREF).getText(15);
            int k=findText(grDispute_,s);
            // An existing key is overwritten where it is; a new key is appended at the end.
            grDispute_.setText(k==-1 ? grDispute_.count() : k,s);
            gr.setText(FLD_STATUS,DISPUTE);
            lst1.setColor(ix,null,COLOR_DISPUTE);
            lst1.replace(ix,formatLine(gr),gr);
            
            setChildVis();
            setButtons(gr,ix);
          }
        }
      }
      break;
    case 800: // apply selected
      {
        int[] oo=getSelected();
        if (oo.length==0) break;

        TccExpense exp = (TccExpense)G.getObject("exc.tea.TccExpense");
        if (exp==null) return false;
        applySel_=true;
        int i,x,k=-1;
        child_.setVisible(true);
        child_.setVis(true);
        GRow card,temp;
        String s;
        for (i=0;i<oo.length;i++)
        {
          k=oo[i];
          card=(GRow)lst1.getObject(k);
          // The panel's edits are reused when the row is already loaded, except for a modified
          // advance under the advance monitor. All other rows are loaded from card data first.
          if (lastLoaded_==k&&(!TccBase.gotAdvMon||
              !expData.getText(0).equals("ADVMOD")))
          {
            expData=(GRow)child_.drExp.copy();
          }
          else
          {
            temp=card.getRow(FLD_EXPREF);
            transferCardToExpense(card,temp);
            child_.setCellData(temp,null,null,0,true);
            setButtons(card,k);
          }
          lastLoaded_=k;
          boolean bb=child_.onChange(40000);
          expData=(GRow)child_.drExp.copy();
          saveData_=(GRow)child_.drExp.copy();
          if (bb)
          {
            TccBase.exp.get(expData.getText(0));
            // add to list
            s=exp.addExpenseFromCard(expData);
            // An advance row gets its key back, or null when the advance module failed.
            boolean advRow=TccBase.gotAdvMon&&expData.getText(0).equals("ADVMOD");
            if (advRow&&s!=null)
            {
              expData.setText(115,s);
            }
            else if (s!=null||advRow) continue;
            card.setRow(FLD_EXPREF,expData);
            card.setText(FLD_STATUS,APPLIED);
            card.setText(FLD_DESCR,expData.getText(1));
            // remove key from the unapplied list
            applied_++;
            int count=grUnApplied_.count();
            for (x=0;x<count;x++)
            {
              if (grUnApplied_.getText(x).equals(expData.getText(15)))
              {
                grUnApplied_.delete(x);
                break;
              }
            }
            lst1.setColor(k,null,COLOR_APPLIED);
            lst1.replace(k,formatLine(card),card);
            setButtons(card,k);
            lastLoaded_=k;
          }
          else
          {
            // The first row that fails validation stops the batch. It stays loaded and is shown so
            // the user can correct it.
            setCursor(child_);
            setChild(expData);
            lst1.forceVisible(k);
            resetStats();
            lastLoaded_=k;
            return false;
          }
        }
        if (k!=-1) lastLoaded_=k;
  
        resetStats();
        applySel_=false;
      }
      break;
    case 801: // select all
      lst1.selectAll();
      fApplyBut_.setEnabled(true);
      setChildVis();
      break;
    case 888: 
      GUtil.sleep(1000);
      GUtil.abort((String)o1);
      break;
    case 1000: // current data about to pop from sheet (dispute item)
      {
        String[] sa=(String[])o3;
        sa[0]="P";
        sa[1]="Y";
      }
      return true;
    case 1800: // title
      {
        String[] sa=(String[])o1;
        sa[0]=G.gs("CDA");
      }
      break;
    default:
      break;
    }
    return true;
  }

  /**
   * Adds an expense to the list.
   * @param r Row to add
   * @param fUpdateParent Pass along to sub-object
   */
  public final void addExpense(GRow r,boolean fUpdateParent)
  {
    addExpense(r,true,fUpdateParent);
  }
  /**
   * Returns the expense data from the refkey passed in.
   * @param key RefKey of expense to find
   * @return Row belonging to cards, 6th major element
   */
  public GRow getExpense(String key)
  {
    int k = indexOf(key);
    if (k==-1) return null;
    return ((GRow)lst1.getObject(k)).getRow(6);
  }
  /**
   * Returns the index of the data
   * @param key Key of reference
   * @return Index of row
   */
  private int indexOf(String key)
  {
    int cnt=lst1.count();
    GRow gr=null;
    GRow gra=null;
    for (int i=0;i<cnt;i++)
    {
      gr=(GRow)lst1.getObject(i);
      gra=gr.getRow(6);
      if (gra.getText(15).equals(key))
        return i;
    }
    return -1;
  }
  /**
   * Applies an expense. In reality the code is already in the card.
   * Process it normally.
   * @param key RefKey of the card row
   * @param gra Row of expense data to apply
   */
  public void applyExpense(String key,GRow gra)
  {
    int i;
    lst1.count();

    i=indexOf(key);
    if (i==-1) return;
    GRow gr=(GRow)lst1.getObject(i);

    String status=gr.getText(FLD_STATUS);
    // An applied row is removed first so the expense is not posted twice, then applied again with
    // the new data.
    if (status.equals(APPLIED)) removeCard(key,false);
    String code=gra.getText(0);
    TccBase.exp.get(code);

    processExp(gra,true,gr,false);

    gr.setText(FLD_STATUS,APPLIED);

    lst1.replace(i,formatLine(gr),gr);
    lst1.setColor(i,null,COLOR_APPLIED);
  }

  /**
   * Removes the expense applied from a card
   * @param key Key for expense
   */
  protected void removeCard(String key)
  {
    removeCard(key,true);
  }
  /**
   * Really remove a card key
   * @param key Key to remove
   * @param reset Whether to reset the card row afterwards
   */
  private void removeCard(String key,boolean reset)
  {
    TccSpread s=(TccSpread)G.createObject("exc.tea.TccSpread");
    if (s.isStarted())
      s.deleteCardKey(key);
    TccExpense e=(TccExpense)G.getObject("exc.tea.TccExpense");
    GRow gr,grR;
    e.deleteExpenseFromCard(getExpense(key));
    grR=G.data.getRow("EXP");
    gr=grR.findRow(15,key);
    if (gr!=null)
      grR.delete(grR.find(gr));
    if (reset)
      resetExpense(key);
  }
  /**
   * Adds an expense to the list. The {@link #addExpense} declaration has
   * two extra parameters in case children need to add transactions and or
   * update with the parent child.
   * @param r Row to add
   * @param fAddTrans Pass along to sub-object
   * @param fUpdateParent Pass along to sub-object
   * @return True/False depending on outcome ...
   */
  public boolean addExpense(GRow r,boolean fAddTrans,boolean fUpdateParent)
  {
    // The Apply or Remove label on the enter button decides the direction, and it always acts on
    // the last loaded row.
    return processExp(r,child_.fEnter.getText().equals(NLSAPPLY),(GRow)lst1.getObject(lastLoaded_),true);
  }
  /**
   * Processes expense, applying or removing it.
   */
  private boolean processExp(GRow r,boolean fApply,GRow dr,boolean sel)
  {
    GRow gr;
    TccExpense exp = (TccExpense)G.getObject("exc.tea.TccExpense");
    if (exp==null) return false;
    if (dr==null) return false;
    String status=null,s;
    String descr="";
    int k;
    boolean b=false;
    if (fApply)
    {
      if (TccBase.gotAdvMon&&r.getText(0).equals("ADVCRD"))
      {
        // Under the advance monitor, a card credit applied to an advance is posted there first. It
        // then takes the ADVCRD code and description.
        exp.applyExpToAdvance(r,false,true);
        dr.setText(FLD_CODE,"ADVCRD");
        TccExp te=TccBase.exp.get("ADVCRD");
        descr=te.text_;
        dr.setText(FLD_DESCR,descr);
        dr.setText(FLD_SVDESCR,descr);
        r.setText(0,dr.getText(FLD_CODE));
        r.setText(1,descr);
      }
      s=exp.addExpenseFromCard(r);
      boolean advRow=TccBase.gotAdvMon&&r.getText(0).equals("ADVMOD");
      if (advRow&&s!=null)
      {
        r.setText(115,s);
      }
      else if (s!=null||advRow)
      {
        if (s==null) s=G.gs("ERR");
        // If posting a card credit fails, its advance posting is undone, so neither side keeps
        // half an entry.
        errorBox(s);
        //problem in posting this exp to advance so must remove it
        if (TccBase.gotAdvMon&&r.getText(0).equals("ADVCRD"))
          TccBase.adv.removeExpAdv(r);
        return false;
      }
      dr.setRow(6,r);
      dr.setText(FLD_DESCR,r.getText(1));
      status=APPLIED;
      applied_++;
      String pre=r.getText(15);
      int count=grUnApplied_.count();
      for (int j=0;j<count;j++)
      {
        if (grUnApplied_.getText(j).equals(pre))
        {
          grUnApplied_.delete(j);
          break;
        }
      }
      dr.setText(FLD_STATUS,status);
    }
    else
    {
      applySel_=false;
      // A row whose delete from the form fails is left applied and unchanged.
      if (!exp.deleteExpenseFromCard(r)) return false;

      // restore the original currency code/text
      r.setText(25,dr.getText(FLD_CURCODE));
      r.setText(26,dr.getText(FLD_CURRENCY));

      // reset itemizations
      if (!TccExpense.hasFlag(r,'C'))
        r.setRow(46,null);
      else
      {
        gr=r.getRow(46);
        for (int m=gr.count()-1;m>=0;m--)
        {
          GRow gra=gr.getRow(m);
          gra.clear(0);
          gra.clear(1);
        }
      }
      r.setRow(44,null);
      
      resetAdvance(r,false);
      s="";
      // an advance applied by card is now removed, so change it back to a modified advance
      if (TccBase.gotAdvMon&&dr.getText(FLD_CODE).equals("ADV")&&
          isAdvApplied(r.getText(15),true))
      {
        dr.setText(FLD_CODE,"ADVMOD");
        TccExp te=TccBase.exp.get("ADVMOD");
        s=te.text_;
        dr.setText(FLD_DESCR,s);
        dr.setText(FLD_SVDESCR,s);
        r.setText(0,dr.getText(FLD_CODE));
        r.setText(1,s);
        child_.wasRemoved_=false;
      }
      if (TccBase.gotAdvMon&&dr.getText(FLD_CODE).equals("ADVCRD"))
      {
        dr.setText(FLD_CODE,"ADVCRD");
        TccExp te=TccBase.exp.get("ADVCRD");
        s=te.text_;
        dr.setText(FLD_DESCR,s);
        dr.setText(FLD_SVDESCR,s);
        r.setText(0,dr.getText(FLD_CODE));
        r.setText(1,s);
        
        child_.wasRemoved_=false;
      }
      
      if (sel)
      {
        child_.drExp.load(r); // copy over new data
        child_.setItemizeButton();
      }

      dr.setRow(6,r);
      s=dr.getText(FLD_SVDESCR);
      if (!s.equals(dr.getText(FLD_DESCR)))
      {
        dr.setText(FLD_DESCR,s);
        r.setText(0,dr.getText(FLD_CODE));
        r.setText(1,s);
        exp.resetExpenseItems(r,TccBase.exp.get(r.getText(0)));
      }

      b=true;
      status="";
      applied_--;
      String pre=r.getText(15);
      int count=grApplied_.size();
      for (int j=0;j<count;j++)
      {
        // A key that was applied when the form loaded goes back on the unapplied list when it is
        // removed.
        if (((String)grApplied_.elementAt(j)).equals(pre))
        {
          grUnApplied_.addText(pre);
          break;
        }
      }
      clearStatus(dr);
      resetAdvanceCreditExp(r);
    }
    ((TeaStart)getGPanel()).enableAfter("exc.tea.TccSpread",false);

    resetStats();
    if (sel)
    {
      if (child_!=null&&child_.fCtry!=null)
      {
        child_.fCtry.setProtect(!dr.isBlank(FLD_CURRENCY));
      }
      lst1.replace(lastLoaded_,formatLine(dr),dr);

      setButtons(dr,lastLoaded_);
      setChildVis();
      if (b)
      {
        // Clearing lastLoaded_ first stops the re-select from asking to apply this row again.
        k=lastLoaded_;lastLoaded_=-1;
        onChange(200,new Integer(k),null,dr);
      }
      // During Apply Selected, another 800 message is posted to continue with the remaining rows.
      if (applySel_&&fApply)
        postMessage(800);
    }
    return true;
  }
  /**
   * For a removed modified advance, removes the first card credit that was
   * applied to that advance.
   * @param advCard Expense row of the removed advance
   */
  private void resetAdvanceCreditExp(GRow advCard)
  {
    if (!advCard.getText(0).equals("ADVMOD"))
      return;
    
    String pfkey=advCard.getText(15);
    String akey=advCard.getText(115);
    GRow dr1,dr2;
    int count=lst1.count();
    String xx="XX";
    for (int i=0;i<count;i++)
    {
      dr1=(GRow)lst1.getObject(i);
      dr2=dr1.getRow(6);
      // Only the first card credit tied to this advance's field 115 key is removed.
      if (dr2.getText(0).equals("ADVCRD")&&dr2.getText(74).equals(akey))
      {
        dr2.setText(20,"");
        dr2.setText(21,"");
        processExp(dr2,false,dr1,false);
        lst1.replace(i,formatLine(dr1),dr1);
        lst1.setColor(i,null,null);
        break;
      }
    }
  }
  /**
   * Resets the status
   */
  private void resetStats()
  {
    fApply_.setText(applied_+" "+NLSAPPLIED);
  }
  /**
   * Sorts the passed in list.
   * @param v List to sort
   * @param index Actual index passed in
   * @param fAsc Ascending order
   * @return false if the column cannot be sorted
   */
  public boolean sortList(GVector v,int index,boolean fAsc)
  {
    // Maps the visible list column to its row field through FLDS_, which onStart builds in the
    // same order as the columns. The -1 test only matters if FLDS_ ever holds -1; onStart never
    // stores it.
    index=FLDS_[index];
    if (index==-1) return false;
    GUtil.sortList(v,fAsc,index);
    return true;
  }
  /**
   * Positions the current row based on the search string.
   * @param  code This is the code to search for ...
   * @param fEmptyOnly flag 
   */
  public void positionRow(String code,boolean fEmptyOnly)
  {
  }
  /**
   * Looks for this date, and positions the current row to it. 
   * @param  dt Date to look for
   */
  public void positionCol(double dt)
  {
  }
  public void deleteCardKey(String key)
  {
  }
  /**
   * Sets the current line according to the status, and makes approriate
   * changes.
   */
  public void deleteExpense()
  {
    GRow dr=(GRow)lst1.getObject(lastLoaded_);
    boolean fDelete=child_.fDelete.getText().equals(GPanel.DELETE);
    dr.setText(FLD_STATUS,fDelete ? DELETED : "");
    if (fDelete) saveData_=null;

    lst1.replace(formatLine(dr),dr);
    setButtons(dr,lastLoaded_);
    if (!fDelete)
    {
      lastLoaded_=-1;
      onChange(200,new Integer(lst1.getSelectedIndex()),null,dr);
    }
  }
  /**
   * Tells if this spread is OK to be saved when the user hits Done or
   * changes tabs: only when the selected row has a blank status.
   * @return True/False depending on how things pan out.
   */
  public boolean saveOnDone()
  {
    GRow dr=(GRow)lst1.getSelectedObject();
    return isStatusBlank(dr);
  }
  /**
   * Advance push to expense got processed ...
   * @param key Key of expense to delete
   */
  public void resetExpense(String key)
  {
    resetExpense(key,false);
  }
  /**
   * Advance push to expense got processed ...
   * @param key Key of expense to delete
   * @param expTab Whether user had manually deleted expense in org list
   */
  public void resetExpense(String key,boolean expTab)
  {
    GRow dr1,dr2,zr,zCard;
    int i,x,count,counta;
    String s;

    // lst1 is null until onStart runs. In that case only the stored card data in the root is
    // reset.
    if (lst1==null)
      { /* panel not started, work on the stored card data */
        zCard=TccBase.getZCard();
        count=zCard.count();

        for (i=0;i<count;i++)
        {
          zr=zCard.getRow(i);
          dr1=zr.getRow(6);
          if (!dr1.getText(15).equals(key))
            continue;
          grUnApplied_.addText(key);
          dr1.setText(25,zr.getText(FLD_CURCODE));
          dr1.setText(26,zr.getText(FLD_CURRENCY));
          dr1.setRow(46,null);
          s=zr.getText(FLD_SVDESCR);
          if (!s.equals(zr.getText(FLD_DESCR)))
          {
            zr.setText(FLD_DESCR,s);
            dr1.setText(0,zr.getText(FLD_CODE));
            dr1.setText(1,s);
          }
          clearStatus(zr);
          break;
        }
        return;
      }
    count=lst1.count();
    boolean wasR=true;
    for (i=0;i<count;i++)
    {
      dr1=(GRow)lst1.getObject(i);
      dr2=dr1.getRow(6);
      if (!dr2.getText(15).equals(key))
        continue;
      clearStatus(dr1);
      // restore the saved description
      s=dr1.getText(FLD_SVDESCR);
      dr1.setText(FLD_DESCR,s);
      // an advance applied by card is now removed, so change it back to a modified advance
      if (TccBase.gotAdvMon&&dr1.getText(FLD_CODE).equals("ADV")&&
          isAdvApplied(key,true))
      {
        resetAdvance(dr1,true);
        dr1.setText(FLD_CODE,"ADVMOD");
        TccExp te=TccBase.exp.get("ADVMOD");
        s=te.text_;
        dr1.setText(FLD_DESCR,s);
        dr1.setText(FLD_SVDESCR,s);
        wasR=false;
      }
      dr2.setText(0,dr1.getText(FLD_CODE));
      dr2.setText(1,s);

      resetAdvance(dr1,true);
      applied_--;
      resetStats();
      lastLoaded_=-1;
      // wasRemoved_ is true only during the select call, so message 200 restores the saved data.
      // It stays false for advances turned back into modified advances.
      child_.wasRemoved_=wasR;
      lst1.select(i);
      child_.wasRemoved_=false;
      lst1.replace(formatLine(dr1),dr1);
      setButtons(dr1,i);
    }
    // Returns the key to the unapplied list only when the user deleted it from the expense list
    // while creating the form. Who-code 4 is excluded.
    if (expTab&&GUtil.isCreating()&&GUtil.getWho()!=4)
    {
      counta=grApplied_.size();
      for (x=0;x<counta;x++)
      {
        if (((String)grApplied_.elementAt(x)).equals(key))
        {
          grUnApplied_.addText(key);
          break;
        }
      }
    }
    return;
  }
  /**
   * Sets the state of the buttons based on the status.
   * @param dr Row to look at
   * @param index Index of row
   */
  private void setButtons(GRow dr,int index)
  {
    String s=dr.getText(FLD_STATUS);
    String txtEnter=null,txtDelete=null;
    boolean enaEnter=true,enaItemize=true,enaDelete=true,enaDispute=true;
    appSelect_=getSelected().length>0;
    Color backcolor=null;
    if (s.equals(APPLIED))
    {
      txtEnter=NLSREMOVE;
      txtDelete=NLSDELETE;
      enaEnter=true;
      enaItemize=false;
      enaDelete=false;
      enaDispute=false;
      backcolor=COLOR_APPLIED;
    }
    else if (s.equals(DELETED))
    {
      txtEnter=NLSAPPLY;
      txtDelete=NLSUNDELETE;
      enaEnter=false;
      enaItemize=false;
      enaDelete=true;
      enaDispute=false;
      backcolor=COLOR_REMOVED;
    }
    else if (s.equals(DISPUTE))
    {
      backcolor=COLOR_DISPUTE;
      txtEnter=NLSAPPLY;
      txtDelete=NLSDELETE;
      enaEnter=false;
      enaItemize=false;
      enaDelete=false;
      enaDispute=true;
      // Disputed rows cannot be batch-applied, even when selected.
      appSelect_=false;
    }
    else
    {
      txtEnter=NLSAPPLY;
      txtDelete=NLSDELETE;
      enaEnter=true;
      enaItemize=true;
      enaDelete=true;
      enaDispute=true;
    }
    if (fDispute_!=null)
      fDispute_.setEnabled(enaDispute);
    fApplyBut_.setEnabled(appSelect_);
    child_.fEnter.setText(txtEnter);
    child_.fEnter.setEnabled(enaEnter);
    child_.fAdd.setEnabled(enaItemize);
    // Delete also depends on whether the child allows deleting this expense.
    child_.fDelete.setEnabled(enaDelete&&child_.canDelete(dr.getRow(FLD_EXPREF)));
    child_.fDelete.setText(txtDelete);
    lst1.setColor(index,null,backcolor);
  }
  /**
   * Formats the current line based on the row data
   * @param  dr Row to split out
   * @return String array of columns
   */
  private String[] formatLine(GRow dr)
  {
    // The slot order here must match FLDS_ and the addColumn order in onStart. The over-days, card
    // and card-image slots appear under the same over_ and showCard_ conditions. The amount always
    // takes the last slot.
    String[] sa=new String[FLDS_.length];
    int i=0;
    sa[i++]=convertStatus(dr.getText(FLD_STATUS));
    sa[i++]=WCDate.getMDY(dr.getDate(FLD_DATE));
    if (over_!=0) sa[i++]=dr.getText(FLD_OVER);
    sa[i++]=dr.getText(FLD_DESCR);
    sa[i++]=dr.getText(FLD_VENDOR);
    if (showCard_>0)
    {
      sa[i++]=dr.getText(FLD_CARD);
      if (showCard_>1) sa[i++]=dr.getText(FLD_CCIMG);
    }

    double d=dr.getNumber(FLD_AMTEXP);
    String s=dr.getText(FLD_CURCODE);
    // An empty currency code shows the amount in the home currency (pcur_).
    if (s.length()==0) s=pcur_;
    sa[i]=G.formatC(d,s,false);
    return sa;
  }
  /**
   * Converts the status into text
   * @param s Status to convert
   */
  private String convertStatus(final String s)
  {
    String res=s;
    if (s.equals(APPLIED)) res=NLSAPPLIED;
    else if (s.equals(DELETED)) res=NLSDELETED;
    else if (s.equals(DISPUTE)) res=NLSDISPUTE;
    return res;
  }
  /**
   * Transfer data from gr Card Row to the PDA's main EXP row.
   * @param card Row of card data
   * @param exp Row of expense data
   */
  private void transferCardToExpense(GRow card,GRow exp)
  {
    if (card==null) return;

    String[] sa=new String[5];
    GRow r=card.getRow(6);
    sa[0]=card.getText(FLD_CODE);
    sa[1]=card.getText(FLD_DESCR);
    sa[2]=exp.getText(0);
    sa[3]=exp.getText(1);
    sa[4]=card.getText(FLD_SVDESCR);
    boolean b=false;

    boolean applied=card.getText(FLD_STATUS).equals(APPLIED);
    if (applied)
    {
      b=true;
      // An applied row keeps its expense code and description. Other rows take them from the card
      // lookup, which may refuse entry.
      sa[0]=sa[2];
      sa[1]=sa[3];
    }
    else
      b=TccBase.exp.getCard(sa,child_.ExpSelect);
    exp.setText(0,sa[0]);
    exp.setText(1,sa[1]);
    // Only enable if empty status ...
    boolean c = b&&isStatusBlank(card);
    child_.allowExpenseEntry(c);
    if (c)
    {
      child_.fReim.setProtect(false);
    }
    if (b) child_.loadExpenses(true,!applied);
  }
  /**
   * Checks in the root node whether the user has any card expenses
   * marked for reapplication
   * @return true if any card row is marked for reapplication
   */
  protected static boolean checkReapply()
  {
    GRow zCard = TccBase.getZCard();
    GRow zr;
    int zcount=zCard.count();
    for (int i=0;i<zcount;i++)
    {
      zr = zCard.getRow(i);
      if (zr.getText(FLD_STATUS).equals(REAPPLY))
        return true;
    }
    return false;
  }
  /**
   * Replaces the expense data of the matching card row in the root, and
   * refreshes the list line if the panel is started.
   * @param grIn Expense row replacing the old one
   */
  protected void replaceItem(GRow grIn)
  {
    GRow grZ=TccBase.getZCard(),gra;
    String pre=grIn.getText(15);
    int counta,k,count=grZ.count();

    for (int i=0;i<count;i++)
    {
      gra = grZ.getRow(i);
      if (!gra.getRow(6).getText(15).equals(pre)) continue;
      gra.setRow(6,grIn);
      if (!isStarted()) break;
      counta=lst1.count();

      for (k=0;k<counta;k++)
      {
        // Matches by object identity, so it only works because the list holds the same row objects
        // as the root.
        if (lst1.getObject(k)==gra)
        {
          lst1.replace(k,formatLine(gra),gra);
          // If the replaced row is the one loaded, it is reloaded so the panel shows the new data.
          if (k==lastLoaded_)
          {
            lastLoaded_=-1;
            onChange(200,new Integer(k),null,gra);
          }
          break;
        }
      }
      break;
    }
  }
  /**
   * Gets the card data from the loader, and formats it for use in here.
   * @return Row of formatted data
   */
  protected GRow getCardData()
  {
    boolean isApplied=true;
    GRow air=G.getList("AIR"),
    car=G.getList("CAR"),
    htl=G.getList("HTL");

    // new row w/formatted data
    GRow drCard,grMain=new GRow(); 
    GRow zCard=TccBase.getZCard();
    int x,zcount=zCard.count();
    drCard=(GRow)TccBase.getPrefill(0).copy();
    GRow drPDA,zr,gr,dr,res;
    GRow grPay,grx;
    drPDA=(GRow)((GRow)G.vars.getVar("SYS@PDALIST"))
          .getRow(G.data.getRow("USER").getText(3))
          .getRow(FePDA.PDA_EXP_ROW).copy();

    int grPaycount,count=drCard.count();
    String s,code,descr=null,usText=null,usCode=null,pre=null;
    int i,j,k,decs;

    grApplied_ =new GVector();
    grAdvApplied_=new GVector();
    TccExpense exp = (TccExpense)G.getObject("exc.tea.TccExpense");
    // first we must gather up the existing applied/deleted transactions
    boolean found;
    for (i=0;i<zcount;i++)
    {
      zr=zCard.getRow(i);
      dr=zr.getRow(6);
      pre=dr.getText(15);
      s=zr.getText(FLD_STATUS);
      found=false;
      GRow row;

      // PDA rows are matched against the PDA list and all other rows against the card prefill. A
      // match has its refkey cleared, so the second loop skips it and the stored row is not added
      // twice.
      if (pre.startsWith(FePDA.pdaPref_))
      {
        row = drPDA;
        x=row.count();
      }
      else
      {
        row = drCard;
        x=row.count();
      }
      for (j=0;j<x;j++)
      {
        gr=row.getRow(j);
        // mark as processed
        if (found=gr.getText(15).equals(pre))
        {
          // Clearing field 15 marks the loader row as already taken from the stored card data. The
          // main loop skips rows whose field 15 is blank.
          gr.clear(15);
          break;
        }
      }
      // Applied and reapplied rows are always kept in the list, and reapplied rows are turned back
      // into applied. Other stored rows are kept only if they still exist in the loader data.
      if (s.equals(APPLIED))
      {
        // An applied modified advance whose advance (field 115) is already posted is dropped from
        // the list altogether.
        if (zr.getText(FLD_CODE).equals("ADVMOD")&&TccBase.adv.isAdvPOSTed(zr.getRow(6).getText(115)))
          continue; /* skip advances already posted */
        grApplied_.addElement(pre);
        
        // Re-adds the expense to the form only when no EXP row carries this refkey yet, so
        // reloading does not create duplicates.
        if (!isApplied(pre)) exp.addExpenseFromCard(zr.getRow(FLD_EXPREF));
        
        // remember the applied advances
        if(zr.getText(FLD_CODE).equals("ADV"))
          grAdvApplied_.addElement(pre);
      }
      else if (s.equals(REAPPLY))
      {
        if (zr.getText(FLD_CODE).equals("ADVMOD")||
            zr.getText(FLD_CODE).equals("OTX"))
        {
          if (TccBase.adv.isAdvPOSTed(zr.getRow(6).getText(115)))
            continue;
        }
        // treat it as applied
        zr.setText(FLD_STATUS,APPLIED);
        if (!isApplied(pre)) exp.addExpenseFromCard(zr.getRow(FLD_EXPREF));
        if (zr.getText(FLD_CODE).equals("ADV"))
          grAdvApplied_.addElement(pre);
      }
      else
      {
        // A stored row with a blank or deleted status that the loader no longer returns is
        // dropped.
        if (!found) continue;
      }
      code = dr.getText(0);
      if (TccBase.gotAdvMon&&code.equals("ADV"))
      {
        // An advance that is not in the old applied-advances list is shown as a modified advance,
        // with a new code and a new saved description.
        isApplied=isAdvApplied(pre,false);
        if (!isApplied)
        {
          code="ADVMOD";
          dr.setText(0,code);
          zr.setText(FLD_CODE,code);
          TccExp te=TccBase.exp.get(code);
          zr.setText(FLD_SVDESCR,te.text_);
        }
      }
      TccExp te=TccBase.exp.get(code);
      if (te!=null)
      {
        descr=te.text_;
        dr.setText(1,descr);
        zr.setText(FLD_DESCR,descr);
      }
      // add, regardless of it being on the card, it WILL be shown
      grMain.addRow(zr);
    }

    boolean fIso=G.vars.getText("POP_CUR").equals("I");
    GExr pcur=G.exr.getPCurrency();
    usText=pcur.getText();
    usCode = pcur_ = pcur.getCode(fIso);

    s=null;
    double today=G.today(),d,over;
    GRow grReim,grFare,grCar;

    grReim=G.getList("SYS_REIM");
    grPay=G.getList("SYS_NPAY");
    grPaycount=grPay.count();

    grFare=G.getList("SEAT");
    grFare.count();
    grCar=G.getList("CCLASS");
    int grCarcount=grCar.count();
    
    String pop=null;int len;
    StringBuffer expsb=new StringBuffer(100);
    String exps;
    int expcount=TccBase.exp.count();
    TccExp te;
    expsb.append('/');
    for (j=0;j<expcount;j++)
    {
      te=TccBase.exp.get(j);
      if (te==null) continue;
      expsb.append(te.code_);
      expsb.append('/');
    }
    exps=new String(expsb);
    
    String popmap=G.vars.getText("POPMAP");
    String[] popmaps,poptemp,popmapfrom=null,popmapto=null;
    boolean gotpm=popmap.length()>0;
    if (gotpm)
    {
      popmaps=GUtil.getTokens(popmap,'~');
      len=popmaps.length;
      popmapfrom=new String[len];
      popmapto=new String[len];
      k=0;
      for (j=0;j<len;j++)
      {
        poptemp=GUtil.getTokens(popmaps[j],'^');
        if (poptemp.length>=2)
        {
          popmapfrom[k]=poptemp[0];
          popmapto[k]=poptemp[1];
          k++;
        }
      }
    }

    double[] dd=new double[2];
    int dech=G.exr.dec();
    
    boolean pair=TccRule.hasRuleName("VENDORCUR","AIR"),
            phtl=TccRule.hasRuleName("VENDORCUR","HTL"),
            pcar=TccRule.hasRuleName("VENDORCAR");

    for (i=0;i<count;i++)
    {
      gr=drCard.getRow(i);
      if (gr.isBlank(15)) continue;

      code = gr.getText(0);
      decs=-1;
      if (TccBase.gotAdvMon&&code.equals("ADV"))
      {
        // advances are shown as modified advances
        if (gr.getText(47).equals("Y"))
          descr=G.gs("EA29");

        code = "ADVMOD";
        gr.setText(0,code);
      }
      descr = gr.getText(1);
      if (gotpm)
      {
        // For POPMAP lookup, a "...CRD" code other than ADVCRD is cut to its first three
        // characters. Every "from^to" pair that matches rewrites the code in turn, so later pairs
        // can remap an earlier result.
        if (code.endsWith("CRD")&&!code.equals("ADVCRD")) code=code.substring(0,3);
        for (j=0;j<popmapfrom.length;j++)
          if (code.equals(popmapfrom[j]))
          {
            code=popmapto[j];
            gr.setText(0,code);
          }
      }

      te=TccBase.exp.get(code);
      // A card code with no visible expense definition falls back to its three-character base
      // code. The row code changes only if that base code is defined.
      if ((te==null||!te.vis_)&&code.endsWith("CRD")&&!code.equals("ADVCRD"))
      {
        code=code.substring(0,3);
        te=TccBase.exp.get(code);
        if (te!=null) gr.setText(0,code);
      }
      pop=G.vars.getText("POP"+code);
      if (pop.length()>0)
      {
        poptemp=GUtil.getTokens(pop,'/');
        for (j=0;j<poptemp.length;j++)
        {
          // A POP<code> variable lists candidate codes separated by '/'. The row is skipped unless
          // at least one of them is a defined expense code. The surrounding slashes in exps make
          // the match whole-code only.
          if (poptemp[j].length()>0&&(exps.indexOf("/"+poptemp[j]+"/")!=-1))
            break;
        }
        if (j==poptemp.length) continue;
      }
      
      boolean ok=true;
      if (te!=null) 
      {
        // if negative, only incl if negative allowed on card
        if (gr.getNumber(4)<0&&!te.getNegative('C')) continue;
        descr=te.text_;
        ok=true;
      }
      else
        ok=false;
      // exp def does not exist, use the special descriptions if popped
      if (te==null)
      {
        ok=false;
        // With no expense definition, the row is shown only if its code is in spec_ and a POP
        // variable exists for it. It then takes the spec_ description; otherwise it is dropped.
        for (k=0;k<spec_.length;k++)
        {
          if (spec_[k][0].equals(code))
          {
            if (pop.length()>0)
            {
              descr=spec_[k][1];
              ok=true;
              break;
            }
            ok=false;
            break;
          }
        }
      }
  
      if (ok)
      {
        GField f = gr.field(19);
        if (f!=null&&f.getType()==3)
        {
          double d2=((GXDDate)f).getDate();
          // A future date from field 19 is ignored, so field 2 keeps the loader date. Field 19 is
          // removed either way.
          if (d2<=today)
            gr.setDate(2,d2);
          gr.setRow(19,null);
        }
        if (TccBase.isAdvance(code))
        {
          if (gr.getText(47).equals("Y"))
            descr=G.gs("EA29");
          gr.clear(33);
        }
        gr.setText(1,descr);
        // set payment type according to card
        s=gr.getText(21);
        for (k=0;k<grPaycount;k++)
        {
          grx=grPay.getRow(k);
          if (grx.getText(0).equals(s))
          {
            if (s.equals("CARD"))
              s=FeProfile.getCardDesc(gr.getText(83),false);
            else
              s=grx.getText(1);
            gr.setText(20,s);
            break;
          }
        }
        // set reim
        if (te!=null)
          s=te.redef_;
        else
          s=grReim.getRow(0).getText(1);
        gr.setText(12,s);
        // Fails if the reimbursement text has no matching row in SYS_REIM, because findRow's
        // result is used without a null check.
        gr.setText(13,grReim.findRow(1,s).getText(0));
        if (code.equals("CAR"))
        {
          s=gr.getText(65);
          if (s.length()>0)
          {
            // The car class is matched on the first character only. The stored text is then
            // replaced with the list's description (65) and code (67).
            char c=s.charAt(0);
            for (k=0;k<grCarcount;k++)
            {
              GRow gra=grCar.getRow(k);
              if (c==gra.getText(0).charAt(0))
              {
                gr.setText(65,gra.getText(1));
                gr.setText(67,gra.getText(0));
                break;
              }
            }
          }
        }
        // Vendor lookup runs only for CAR, AIR and HTL rows without a vendor tag in field 23. An
        // unmatched vendor is prefixed with "* " when the VENDORCUR/VENDORCAR rule exists.
        if ("/CAR/AIR/HTL/".indexOf(code)!=-1&&gr.isBlank(23))
        {
          GRow grS=null;
          s=gr.getText(22);
          boolean pven=false; // flag to set prefix
          if (code.equals("AIR"))
          {
            grS=air;
            pven=pair;
          }
          else if (code.equals("CAR"))
          {
            grS=car;
            pven=pcar;
          }
          else if (code.equals("HTL"))
          {
            grS=htl;
            pven=phtl;
          }
  
          String h=getVendorCode(code,grS,s);
          if (h!=null)
          {
            gr.setText(23,h);
          }
          else if (pven)
          {
            gr.setText(22,"* "+s);
          }
        }
        if (code.equals("AIR"))
        {
          s=gr.getText(67);
          if (s.length()>0)
          {
            gr.setText(67,G.getListText("SEAT",s));
            gr.setText(69,s);
          }
          s=gr.getText(66);
          // A 13-character value in field 66 is padded with a "0" on each side, giving 15
          // characters.
          if (s.length()==13)
            gr.setText(66,"0"+s+"0");
        }

        setPFCur(gr,pcur);
        res=new GRow();
        res.setText(FLD_STATUS,"");
        res.setText(FLD_CODE,code);
        res.setText(FLD_DESCR,descr);
        res.setText(FLD_SVDESCR,descr);     // this is what it is originally
        res.setDate(FLD_DATE,gr.getDate(2));

        // The check runs only when over_ is not 0, matching the column added in onStart. A row is
        // flagged when its field 107 date is more than over_ days before today.
        // Example: over_=30 with a date 45 days back sets the flag and shows the warning icon.
        if (over_!=0)
        {
          d=gr.getDate(107);
          if (d>0&&today-d>over_)
          {
            res.setText(FLD_OVER,"0");
            fOver_=true;
          }
        }
        if (cardcount_>0)
        {
          x=TccBase.cardIndex(gr.getText(15).substring(0,3));
          s="";
          if (x!=-1) s+=String.valueOf(x);
          res.setText(FLD_CCIMG,""+s);
        }
        res.setText(FLD_VENDOR,gr.getText(22));
        res.setNumber(FLD_AMTEXP,gr.getNumber(3));
        res.setText(FLD_CURCODE,gr.getText(25));
        res.setText(FLD_CURRENCY,gr.getText(26));
        if (showCard_>0)
        {
          try
          {
            // Keeps only the last getCardDigits() characters of the card number. A shorter or
            // missing value makes substring throw, and the column is then left unset.
            res.setText(FLD_CARD,gr.getText(83).substring(gr.getText(83).length()-FeList.getCardDigits()));
          } catch (Exception ee) { }
        }
 
        GRow expItm = gr.getRow(46);
        // update the item lines
        int count1=expItm.count();
        decs=G.exr.dec();
        dech=decs;
        GExr exr = (GExr)G.exr.get(gr.getText(25));
        if (exr!=null) decs=exr.getDecimal();
        for (int y=0;y<count1;y++)
        {
          dr=expItm.getRow(y);
          if (TccBase.isAdvance(gr.getText(0)))
          {
            te=TccBase.exp.get(dr.getText(0));
            // Each advance item records the type's 'E' amount as a threshold in field 14. Field 16
            // says whether the item amount reaches it; for example, an amount of 50 against a
            // threshold of 40 gives YES.
            over=te.getAmt('E');
            boolean v=dr.getNumber(4)>=over;
            dr.setNumber(14,over);
            dr.setText(16,v ? GPanel.YES : GPanel.NO);
            dr.setText(17,GUtil.YES);
            dr.setText(65,G.gs("ADV"));
            gr.setText(16,GUtil.YES);
            gr.setText(17,GUtil.YES);
          }
          s=dr.getText(13);
          if (s.length()==0) s="REIM";
          dr.setText(12,grReim.findRow(0,s).getText(1));
          dr.setText(13,s);
          dr.setText(20,gr.getText(20));
          dr.setText(21,gr.getText(21));
          te=TccBase.exp.get(dr.getText(0));
          if (te!=null)
          {
            dr.setText(1,te.text_);
            dr.setText(18,te.getLedger());
          }
          if(dr.getText(0).equals("OTX")&&dr.getText(65).trim().length()==0)
            dr.setText(65,G.gs("EA32"));
          // Field 3 is rounded to the transaction currency's decimals when that currency is known.
          // Field 4 is always rounded to the home decimals.
          if (decs>-1) round2Dec(dr,3,decs);
          round2Dec(dr,4,dech);
        }
        res.setRow(6,gr);
        grMain.addRow(res);
      }
    }

    count=drPDA.count();
    for (i=0;i<count;i++)
    {
      gr=drPDA.getRow(i);
      code=gr.getText(0);
      if(GUtil.isBlank(code)) code="OTX";
      gr.setText(0,code);
      if (GUtil.isBlank(gr.getText(25)))
        gr.setText(25,usCode);
      // exchange rate, only set if 0
      if (GUtil.round(gr.getNumber(27),6)==0&&gr.getText(25).equals(usCode))
      {
        gr.setNumber(27,1);
        round2Dec(gr,27,6);
      }
      setPFCur(gr,pcur);
      s=gr.getText(21);
      for (k=0;k<grPaycount;k++)
      {
        grx=grPay.getRow(k);
        if (grx.getText(0).equals(s))
        {
          if (s.equals("CARD"))
            s=FeProfile.getCardDesc(gr.getText(83),false);
          else
            s=grx.getText(1);
          gr.setText(20,s);
          break;
        }
      }
      s=gr.getText(13);
      if (s.length()==0) s="REIM";
      gr.setText(12,grReim.findRow(0,s).getText(1));
      gr.setText(13,s);
      res=new GRow();
      res.setText(FLD_STATUS,"");
      res.setText(FLD_CODE,code);
      res.setText(FLD_DESCR,gr.getText(1));
      res.setText(FLD_SVDESCR,gr.getText(1));
      res.setDate(FLD_DATE,gr.getDate(2));
      Image[] cards=TccBase.getCards();
      // PDA rows always use the last card image, and their card column holds the PDA prefix
      // instead of digits.
      res.setText(FLD_CCIMG,""+String.valueOf(cards.length-1));
      res.setText(FLD_VENDOR,gr.getText(22));
      if(res.getText(FLD_VENDOR).equals(""))
          res.setText(FLD_VENDOR,gr.getText(65));
      res.setNumber(FLD_AMTEXP,gr.getNumber(3));
      res.setText(FLD_CURCODE,gr.getText(25));
      res.setText(FLD_CARD,FePDA.pdaPref_);
      res.setRow(6,gr);
      grMain.addRow(res);
    }

    grMain.setRowType(false,true,false);
    TccBase.setZCard(grMain);
    return grMain;
  }

  public static void setPFCur(GRow gr,GExr pcur)
  {
    double usRate=pcur.getRate();
    int dech=G.exr.dec(),decs=-1;
    double[] dd=new double[2];
    String cur=gr.getText(25);
    // map old currency codes to their replacements
    if (cur.equals("280")) gr.setText(25,cur="276");
    if (cur.equals("810")) gr.setText(25,cur="643");
    if (cur.equals("975")) gr.setText(25,cur="100");

    String ctyName = "";
    String s,cty=gr.getText(32).trim();
    if(cty.length()>0)
      if(!G.exr.curValid(cty,cur))  cty="";
    GRow exrMCC = G.exr.getMCC(cur);
    // currency used by several countries, pick the country's one
    if(exrMCC.count()>1)
    {
      GVector v1 = G.exr.getContents();
      String ctyISO1 = G.vars.getText("CTYID");
      String ctyISO2 = "",curISO2 = "",curTxt = "";

      String curCntMap = G.vars.getText("PCUR");

      GExr exrEuro;
      int counte = exrMCC.count();
      for(int e=0;e<counte;e++)
      {
        exrEuro = (GExr)exrMCC.getObject(e);
        ctyISO2 = exrEuro.getCountryISO();
        curISO2 = exrEuro.getCode(true);
        if(cty.length()>0)
        {
          if(cty.equals(ctyISO2))
          {
            curTxt = exrEuro.getText();
            ctyName = exrEuro.getCountry();
            break;
          }
        }
        else
        {
          if(ctyISO1.equals(ctyISO2))
          {
            curTxt = exrEuro.getText();
            ctyName = exrEuro.getCountry();
            break;
          }
        }
      }
      gr.setText(26,curTxt);
      if(curTxt.length()>0)
        gr.setText(32,ctyISO2);
    }
    else if(exrMCC.count()==1)
    {
      gr.setText(32,cty);
      gr.setText(26,((GExr)exrMCC.getObject(0)).getText());
      ctyName = ((GExr)exrMCC.getObject(0)).getCountry();
    }
    else
      gr.setText(32,"");

    cty=gr.getText(32).trim();
    if (cty.length()>0)
    {
      if (!cty.equals(pcur.getCountryISO()))
      {
        s=gr.getText(30).trim();
        // For a foreign country, the country name is put in front of a non-empty field 30, joined
        // by a comma.
        if(s.length()>0) gr.setText(30,ctyName+","+gr.getText(30));
      }
    }

    GExr exr = (GExr)G.exr.get(cur);
    if (exr==null)
    {
      gr.setText(25,cur);
      gr.setText(26,G.gs_("UNK")+" ("+cur+")");
    }
    else
    {
      dd=exr.getLowHigh(dd);
      decs=exr.getDecimal();
      round2Dec(gr,3,decs);
      // The low/high rates are stored relative to the home rate and rounded to 6 places. Example:
      // low 1.2 with a home rate of 1.5 gives 0.8.
      gr.setNumber(28,GUtil.round(dd[0]/usRate,6));
      gr.setNumber(29,GUtil.round(dd[1]/usRate,6));
    }
    
    round2Dec(gr,4,dech);
  }
  /**
   * Gets the vendor code corresponding to this vendor/descr.
   * @param code Expense code
   * @param grS List of vendors
   * @param text Vendor text to look for
   * @return Vendor tag, or null if not found
   */
  private String getVendorCode(String code,GRow grS,String text)
  {
    int ix,cnt;
    text=text.toUpperCase();
    cnt=grS.count();
    // An empty vendor list always gives "OTH:". A non-empty list with no match gives null.
    if (cnt==0) return "OTH:";
    String s,s1;
    // The vendor name is in column 1 when the first column holds a date, and in column 0
    // otherwise.
    ix=grS.getRow(0).field(0) instanceof GXDDate ? 1 : 0;
    for (int i=grS.count()-1;i>=0;i--)
    {
      s=grS.getRow(i).getText(ix);
      s1=s.toUpperCase();
      // Matches when the uppercased card vendor text contains a list entry. The scan runs from the
      // end, so later entries win.
      if (text.indexOf(s1)!=-1)
      {
        return G.getListTag(code,s);
      }
    }
    return null;
  }
  /**
   * Checks if the advance type passed in has been applied on the form
   * @param  pre refKey for advance
   * @param  delAdvApplied-should grAdvApplied be changed or not
   * @return approved status
   */
  private boolean isAdvApplied(String pre,boolean delAdvApplied)
  {
    boolean isApplied=false;
    if(grAdvApplied_==null)
      return isApplied;
    int counta=grAdvApplied_.size();
    for (int j=0;j<counta;j++)
    {
      if (((String)grAdvApplied_.elementAt(j)).equals(pre))
      {
        isApplied=true;
        if(delAdvApplied)
         grAdvApplied_.removeElementAt(j);
        break;
      }
    }
    return isApplied;
  }
  /**
   * Round d to dec places
   * @param gr Row to change
   * @param fld Field to retrieve
   * @param dec Decimal places to round to
   */
  private static void round2Dec(GRow gr,final int fld,final int dec)
  {
    gr.setNumber(fld,GUtil.round(gr.getNumber(fld),dec));
    gr.number(fld).setDecimal(dec);
  }
  /**
   * Sets the protection of the vendor and city fields of the child.
   */
  private void setChild(GRow exp)
  {
    child_.fVen.setProtect(!child_.isVenBlank(exp));
    boolean mcc=!child_.isCityBlank(exp)&&TccExpBase.locProt_;
    // Protects the city only when location protection is on and the currency maps to at most one
    // country. An applied expense always protects it.
    mcc&=G.exr.getMCC(exp.getText(25)).count()<=1;
    mcc |= isApplied(exp);
    child_.fCity.setProtect(mcc);
  }
  /**
   * Advance balance changed during processing
   */
  public void setAdvanceBalance(GRow drExp)
  {
    if (lst1==null) return;
    int count=lst1.count();
    String pre=drExp.getText(15);
    GRow r;
    for (int i=0;i<count;i++)
    {
      GRow card=(GRow)lst1.getObject(i);
      r = card.getRow(6);
      if (!pre.equals(r.getText(15))) continue;
      // The row is changed on a copy and then set back, so the old row object keeps its values.
      r = (GRow)r.copy();
      r.setNumber(3,drExp.getNumber(3));
      r.setNumber(4,drExp.getNumber(4));
      r.setNumber(55,drExp.getNumber(55));
      r.setNumber(56,drExp.getNumber(56));
      r.setText(65,drExp.getText(65));
      r.setText(66,drExp.getText(66));
      r.setRow(46,drExp.getRow(46));
      card.setRow(6,r);
      break;
    }
    return;
  }
  /**
   * Blocking is not used here.
   * @param fForce Whether to ALWAYS do this
   */
  public void setBlock(boolean fForce)
  {
  }
  /**
   * Blocking is not used here.
   * @param fForce Whether to ALWAYS do this
   * @param who Unused
   */
  public void setBlock(boolean fForce,boolean who)
  {
  }
  /**
   * Checks if expense was applied
   * @param grExp Expense to be checked
   */
  public boolean isApplied(GRow grExp)
  {
    boolean applied=false;
    if(lst1==null)
      return applied;
    int count = lst1.count();
    GRow gr;
    String expPFKey = grExp.getText(15);
    for(int i=0;i<count;i++)
    {
      gr=(GRow)lst1.getObject(i);
      if(!gr.getRow(6).getText(15).equals(expPFKey)) continue;
      applied=gr.getText(FLD_STATUS).equals(APPLIED);
      break;
    }
    return applied;
  }

  protected static boolean isApplied(String refkey)
  {
    boolean rc=false;
    int count,j;
    GRow gra;
    String pre;
    GRow grExp=G.data.getRow("EXP");
    count=grExp.count();
    for (j=0;j<count;j++)
    {
      gra=grExp.getRow(j);
      pre=gra.getText(15);
      // The length test is always true, so this is a plain equality check on refkeys.
      if (pre.length()>=0&&pre.equals(refkey)) { rc=true; break; }
    }
    return rc;
  }

  public GRow getCurrent()
  {
    GRow gr=null;
    Object o=lst1.getSelectedObject();
    if (o instanceof GRow) gr=(GRow)o;
    return gr;
  }
  /**
   * Restores the original amounts of an advance and clears its items
   * @param card card to reset
   * @param isCard whether card is a card row (true) or an expense row (false)
   */
  private void resetAdvance(GRow card,boolean isCard)
  {
    GRow r = isCard ? card.getRow(6) : card ;
    if (TccBase.isAdvance(r.getText(0)))
    {
      // Restores the original amounts from 57/58 and clears the item data, balances and backups.
      r.setNumber(3,r.getNumber(57));
      r.setNumber(4,r.getNumber(58));
      r.setNumber(55,0);
      r.setNumber(56,0);
      r.setNumber(57,0);
      r.setNumber(58,0);
      r.setText(65,"");
      r.setText(66,"");
      r.setRow(46,null);
    }
  }
  /**
   * Nothing to refresh.
   */
  public void refresh(){}
  /**
   * Tells if we are processing more than 1 expense a a time
   * @return true while applying several selected expenses
   */
  public boolean applyingMore()
  {
    return applySel_;
  }
  /*
   * Returns copies of all card rows with a negative amount
   */
  protected GRow getCredits()
  {
    if(drCard==null)
      drCard=getCardData();
    int cnt=drCard.count();
    GRow grOut=new GRow(),gr;
    for(int i=0;i<cnt;i++)
    {
      gr=drCard.getRow(i);
      if(gr.getNumber(FLD_AMTEXP)<0)
        grOut.addRow((GRow)gr.copy());
    }
    return grOut;
  }
  /**
   * Searches the row for a text
   * @param  gr Row to scan
   * @param  s String to locate
   * @return Index of the text, -1 if not found
   */
  private int findText(final GRow gr,final String s)
  {
    for (int i=gr.count()-1;i>=0;i--)
    {
      if (gr.getText(i).equals(s)) return i;
    }
    return -1;
  }
  /**
   * Returns the description for the passed in code.
   * @param code Expense code to look for
   * @return Description of expense
   */
  public static String getExpDesc(String code)
  {
    TccExp te=TccBase.exp.get(code);
    // Fails if the code is not defined, because get's result is used without a null check.
    return te.getDescription();
  }
}
