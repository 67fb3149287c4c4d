/*
 * Runs a popup that edits the split lines stored in sub-row 46 of a parent stack row. setData must
 * run before the popup opens: it sets the parent row, the dialog type, the original value and its
 * sign. onStart builds the list, the buttons, the totals labels and an embedded TccExpense editor,
 * and onOpen loads the rows into the list and keeps a copy for cancel. addExpense, deleteExpense
 * and copyCurrentRow change theItemize_ and the list together and repaint the running total
 * against original_. onClose then checks the total and either restores the saved copy or keeps the
 * edits, while onChange routes message ids from the buttons, the list and the message boxes.
 */
package exc.tea;

import exc.com.GField;
import exc.com.GRow;
import exc.com.GUtil;
import exc.com.GVector;
import exc.com.WCDate;
import exc.gx.G;
import exc.gx.GButton;
import exc.gx.GGroupbox;
import exc.gx.GList;
import exc.gx.GPanel;
import exc.gx.GPicture;
import exc.gx.GSpreadInt;
import exc.gx.GText;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;

public class TccItemize extends TccPopInst implements GSpreadInt
  {

  /**
   * Maps a list column to the GRow field that sortList sorts on: column 0 uses field 2 (the date),
   * column 1 field 1, column 2 field 12 and column 3 field 3, the same fields formatLine puts in
   * each column.
   */
  private static final int[] FLDS_ =  { 2	,1	,12	,3 };

  private GRow expData=null;
  private GButton fDelete=null;
  private GList lst1=null;
  private GText total=null;
  private GText remaining=null;
  private GRow stackRow_=null;
  /**
   * theItemize_ is the live sub-row 46 of stackRow_ and is changed in place. theItemizeSave_ is
   * the copy that onOpen takes and that cancel puts back.
   */
  private GRow theItemize_=null;
  private GRow theItemizeSave_=null;
  private TccExpense child_=null;
  /**
   * The parent's value after rounding to the decimals of its field 3. Every itemized total is
   * checked against it, and fPos_ records whether it is zero or above.
   */
  private double original_=0;
  private GButton fNextDay=null;
  private GButton fCopy=null;
  /**
   * The latest date a next-day copy may get. onStart sets it to today plus _DATERANGE[1] when that
   * variable exists.
   */
  private double highDate_=WCDate.today();
  private static int LIST_CX=0;
  protected TccExp te_=null;
  private boolean fPos_;
  private GRow grStart_=null;
  private boolean fYes_ = true;
  private boolean fAdvance_=false;
  private boolean updated_=false;
  private int fudge_=G.isOS(3)?18:0;
  /**
   * Set true whenever addExpense rejects a row for a permission, advance or sign rule, and cleared
   * at the start of each call.
   */
  public static boolean ferror_=false;

  private TccExpBase opexp_=null;

  private static final String ARO=G.gs("ARO");

  private boolean flagC_ = false;

  private boolean forced_=false;

  private static final Color GREEN = Color.green.darker();
  private static final Color BLUE = G.isUI(G.UI_CLASSIC) ? G.COLOR_SELECTED : Color.blue.darker();

  /**
   * The code read from ITEMREMAIN in the constructor. setRemainItem finds the editor choice with
   * this code so that onClose can offer it for the leftover amount.
   */
  private String remainExpCode_="";
  private TccExp remainItem_=null;
  /**
   * Set when the user answers the 501 leftover prompt with neither YES nor CANCEL, so that the
   * next type-2 onClose skips that prompt once and then clears the flag.
   */
  private boolean okToClose_=false;
  private String advKey_="";
  /**
   * The decimals of the parent's field 3, set by setData; repaintTotals formats the total and the
   * remainder with them.
   */
  private int origdecs_=2;

  private GPicture chk_=null;

  public TccItemize()
    {
    setSize(620,414);
    remainExpCode_=G.vars.getText("ITEMREMAIN");
    }

  public void popItemize(GRow stackDr)
    {
    }

  public boolean isNormal() { return true; }

  public void onStart()
    {
    boolean classic=G.isUI(G.UI_CLASSIC);

    if (!classic) setBackground(G.COLOR_PANEL_BACKGROUND);
    super.onStart();
    setStatus(G.vars.getText("INST_ITEM"));
    // The embedded editor for one itemized row. Its getCalcCY height decides how tall the list
    // above it can be.
    child_=new TccExpense("exc.tea.TccExpense2",this,2);
    child_.setBackground(classic ? G.COLOR_PANEL_BACKGROUND : G.COLOR_DIALOG_BACKGROUND);
    child_.setBorder(classic ? Color.black : G.COLOR_DIALOG_BACKGROUND.darker());

    if (!classic)
      {
      GGroupbox gb = new GGroupbox();
      gb.setBackground(G.COLOR_DISABLED_BACK);
      add(4,5,611,cy,gb);
      }

    GPicture pic = new GPicture("mag2.gif");
    if (classic)
      add(1,18,pic);
    else
      add(13,13,pic);

    int xOffset = classic ? 40 : 60;
    int yOffset = classic ? 18 : 13;

    lst1 = new GList();
    lst1.setSort(true);
    lst1.setBorder(classic ? Color.black : G.COLOR_ENTRY_BORDER);
    lst1.addColumn(70,G.gs("DTE"),4);
    lst1.addColumn(200,G.gs("EXP"));
    lst1.addColumn(100,G.gs("STA"));
    lst1.addColumn(100,G.gs("AMT"),3);
    lst1.setResize(65);
    lst1.setNewLine(!isProtected());
    // Message 200 fires on a list selection and is handled in onChange; the new-entry line appears
    // only when the popup is not protected.
    lst1.setMessage(200);
    // The list height leaves room for the child editor plus 35 pixels for the totals labels, and
    // LIST_CX keeps the width that results.
    add(xOffset,yOffset,0,cy-child_.getCalcCY()-35,lst1);
    LIST_CX=lst1.cx;

    yOffset = 15;
    xOffset=cx-73;
    // The three buttons stack down the right edge 35 pixels apart, and their message ids 400, 300
    // and 450 are handled in onChange.
    fDelete=new GButton(GPanel.DELETE);
    if (classic) fDelete.setBorder(Color.gray);
    fDelete.setMessage(400);
    add(xOffset,yOffset,70,GPanel.CYBUTTON,fDelete);
  
    yOffset += 35;

    fNextDay = new GButton(G.gs("ND1")+"...");
    if (classic) fNextDay.setBorder(Color.gray);
    fNextDay.setMessage(300);
    add(xOffset,yOffset,70,GPanel.CYBUTTON,fNextDay);

    yOffset += 35;

    fCopy = new GButton(G.gs("DUP"));
    if (classic) fCopy.setBorder(Color.gray);
    fCopy.setMessage(450);
    add(xOffset,yOffset,70,GPanel.CYBUTTON,fCopy);

    lst1.sort(0,true);

    yOffset = lst1.y+lst1.cy+5;
    
    int tt = 3;

    xOffset = lst1.right()-22-100;
    // total sits right-aligned under the last list column, and remaining sits at the list's left
    // edge on the same line.
    total=new GText();
    total.setResize(4);
    total.setJustify(3);
    if (!classic) total.setFont(G.FONT_BOLD);
    add(xOffset,lst1.bottom()+(classic ? 0 : 2),100,14,total);
  
    xOffset = lst1.left();
    remaining=new GText();
    remaining.setResize(4);
    if (classic) remaining.setForeground(Color.white);
    if (classic) remaining.setBorder(Color.black);
    remaining.setFont(classic ? G.getFont("Helvetica",0,11) : G.FONT_BOLD);
    add(xOffset,lst1.bottom()+(classic ? 0 : 2),200,14,remaining);

    // The check image appears beside remaining in the non-classic UI only once repaintTotals finds
    // a zero remainder.
    chk_=new GPicture("chkok.gif");
    if (!classic) add(remaining.left()-22,remaining.top(),chk_);

    yOffset+=10;
    xOffset=5;
    insert(xOffset,yOffset,cx-10,child_.getCalcCY(),child_,0);

    // For example, if _DATERANGE[1] is 7, next-day copies may go up to seven days past today.
    double t=G.today();
    double[] da = (double[])G.vars.getVar("_DATERANGE");
    if (da != null) t+=da[1];
    highDate_ =t;
    
    Frame f = G.getFrame(getGPanel().getPanel());
    Dimension d = f.getSize();
    // Resizes to the frame size minus margins, capped at 800 by 600, and then lays the items out
    // again relative to the original size.
    setSize(Math.min(800,d.width-20),Math.min(600,d.height-50-16));
    layoutItem(cx, cy, getOrigCX(), getOrigCY());
    }

/**
 * prepare for opening the "Itemize Expenses" popup
 *
 * @return boolean: true to continue, false to force close
 */

  public boolean onOpen()
    {
    updated_=false;
    child_.setProtect(isProtected());
    showPanel(child_,true);
    fAdvance_=false;

    // When the parent has flag C, the list has no new-entry line, the first row is selected
    // instead of a blank entry, and the delete buttons stay disabled.
    flagC_ = stackRow_ != null && TccExpense.hasFlag(stackRow_,'C');
    child_.setFlagC(flagC_);


    if (stackRow_ != null)
      {
      int startIndex=-1;
      fAdvance_=TccBase.isAdvance(stackRow_.getText(0));
      theItemize_=stackRow_.getRow(46);

      // save return copy in case we need to put back
      theItemizeSave_=(GRow)theItemize_.copy();
      if (TccBase.gotAdvMon) TccBase.adv.setItemzData(stackRow_,theItemize_,theItemizeSave_);

      int count = theItemize_.count();

      lst1.setNewLine(!isProtected() && !flagC_);
      lst1.removeAll();

      // Adds each itemized row to the list. The first row that isEqual(grStart_,0,3) matches
      // becomes the start selection, and grStart_ is cleared so no later row can match.
      for(int i=0;i<count;i++)
        {
        GRow dr1=theItemize_.getRow(i);
        lst1.add(formatLine(dr1),dr1);
        if (grStart_ != null) 
        	{
        	if (dr1.isEqual(grStart_,0,3)) { startIndex = i; grStart_=null; }
        	}
        }

      // The expense field prompts on blank only when nothing has been itemized yet.
      child_.fExp.setPromptOnBlank(count==0);
      child_.setItemizeExp(stackRow_);
      String code = stackRow_.getText(0);
      boolean spouse = TccBase.getSpouse();
      TccBase.exp.enable("SPO",spouse);
      TccBase.exp.getItemize(code,child_.ExpSelect,child_.isCard(stackRow_),opexp_,stackRow_);
      child_.loadExpenses(true);
      // Must run after loadExpenses, because it scans the choices that call fills in.
      setRemainItem();

      if ((startIndex != -1) || flagC_)
        {
        lst1.select(startIndex==-1 ? 0 : startIndex);
        }
      else
        {
        // With no start row, the editor gets a copy of the parent. When creating, field 3 of the
        // copy is zeroed while the parent keeps its value.
        GRow srCopy = (GRow)stackRow_.copy();
        if (GUtil.isCreating())
          {
          srCopy.setNumber(3,0);
          }
        child_.drExp.load(srCopy);

        child_.clearExpense();
        if (GUtil.isCreating() && !isProtected())
          {
          if (child_.fExp.count()==1) // pick first item if only one choice
            {
            child_.setCellData(null,stackRow_.getText(0),
                stackRow_.getText(1),0,true);
            child_.fDate.setDate(stackRow_.getDate(2));
            child_.setCursor(((TccExpBase)child_.getInstance()).getCursorItem());
            child_.fExp.setText(child_.fExp.getChoices()[0]);
            }
          else
            {
            child_.fExp.showList(true);
            }
          }
        else
          {
          lst1.select(0);
          }
        }
      }

    // Runs on every open so that the total and remaining labels match the loaded rows.
    repaintTotals(calcTotal(theItemize_));

// enable/disable buttons
    fNextDay.setEnabled(false);
    fDelete.setEnabled(false);
    fCopy.setEnabled(false);
    return true;
    }

/**
 * lookup the object for the code in the Remain field
 *
 */

  public void setRemainItem()
    {
    // Linear scan that keeps the first choice whose code matches; with no match remainItem_ stays
    // null and onClose makes no leftover offer.
    TccExp te=null;
    remainItem_=null;

    int count = child_.fExp.count();
    for(int i=0;i<count;i++)
      {
      te = (TccExp)child_.fExp.getObject(i);
      if (te != null && te.code_.equals(remainExpCode_)) { remainItem_=te; break; }
      }
    }

  public void calcTotals() { }
  public void forceCellVisible() { }

  public boolean onClose(Object obj)
    {
    // obj is the text of the button that closed the popup.
    String text=(String)obj;
    boolean rc=true;
    // Walks backwards so that deleting a row does not shift rows not yet visited. A row is dropped
    // when its code is blank and both field 4 and field 3 round to zero.
    GRow itms = stackRow_.getRow(46);

    // remove any row with a blank code and zero amounts
    for(int x=itms.count()-1; x >=0; x--)
      {
      GRow gra = itms.getRow(x);
      if (gra.getText(0).trim().equals("") && G.round(gra.getNumber(4))==0 &&
          GUtil.round(gra.getNumber(3),gra.number(3).getDecimal()) ==0) itms.delete(x);
      }
    
    // For a non-card parent, field 3 goes back to original_ when the saved copy was empty or flag
    // C is set, and otherwise to the saved copy's total. Card parents keep field 3.
    if (text.equals(GPanel.CANCEL)) // throw away changes
      {
      if (TccBase.gotAdvMon) TccBase.adv.reCalcAdvances(theItemizeSave_,theItemize_);
      stackRow_.setRow(46,theItemizeSave_);
      if (!child_.isCard(stackRow_))
        {
        if (theItemizeSave_.count()==0 || TccExpense.hasFlag(stackRow_,'C'))
          {
          stackRow_.setNumber(3,original_);
          }
        else
          {
          stackRow_.setNumber(3,calcTotal(theItemizeSave_));
          }
        }
      }
    else
      {
      // If every row was removed, a forced popup reports the error and cancels, returning false.
      // Otherwise a non-card parent's field 3 returns to original_ and the popup closes.
      if (stackRow_.getRow(46).count()==0) // allows user to reset to original
        {
        if (forced_)
          {
          errorBox(G.gs("EA102"));
          if (TccBase.gotAdvMon) TccBase.adv.reCalcAdvances(theItemizeSave_,theItemize_);
          close(GPanel.CANCEL);
          return false;
          }
        else
          {
          if (!child_.isCard(stackRow_)) stackRow_.setNumber(3,original_);
          return rc;
          }
        }

      double dnew=calcTotal(theItemize_);
      String s = null;
      int dec = child_.fAmt.getDecimal();

      if (TccBase.gotAdvMon)
        {
        // With an advance monitor active, the close is refused when checkAdvItemz fails for this
        // parent and advKey_.
        rc = TccBase.adv.checkAdvItemz(stackRow_,theItemize_,advKey_);
        if (!rc) { messageBox("Invalid Itemized Cash Advance","At least one expense must be applied to cash advance ..."+"||"+stackRow_.getText(20),
              280,500,0,0); return rc; }
        }

      if (fAdvance_)
        {
        // A zero total puts the saved rows back. Otherwise the checks run in order: a positive
        // original with a negative total gives EA33, a negative original with any different total
        // gives EA34, and a larger magnitude gives EA35. For example, original 100 with total 120
        // gives EA35 and rc false.
        if (dnew==0) // allow reset to original entry
          {
          stackRow_.setRow(46,theItemizeSave_);
          if (!child_.isCard(stackRow_))
            {
            if (theItemizeSave_.count()==0) // original had nothing; leave it alone
              stackRow_.setNumber(3,original_);
            else
              stackRow_.setNumber(3,calcTotal(theItemizeSave_));
            }
          }
        else
          {
          String dnews=GUtil.format(dnew,dec);
          String origs=GUtil.format(original_,dec);
          if (fPos_ && dnew < 0)
            s=G.gss("EA33",dnews);
          else if (!fPos_ && dnew!=original_)
            s=G.gss("EA34",new String[] {dnews,origs});
          else if (Math.abs(dnew)>Math.abs(original_))
            s=G.gss("EA35",new String[] {dnews,origs});
          
          if (s != null)
            {
            messageBox(G.gs("EA36"),s,280,500,child_.left()+20,child_.top()+25);
            rc = false;
            }
          }
        }
      else if (Math.abs(original_) == Math.abs(dnew) || fAdvance_)
        {
        // no gripe
        }
      else
        {
        String title=null;
        String iso=null;
        int type=0;
        int msg=-1;

        // The leftover is rounded to 2 decimals: original 100 with total 80 gives 20, which is
        // formatted with the ISO code from field 25 for the leftover offer.
        double diff=GUtil.round(original_-dnew,2);

        // options for leftover amount
        String incTitle=G.gs("EA117");
        String incText="";
        if (remainItem_ != null)
          {
          String[] sa = new String[2];
          iso=stackRow_.getText(25);
          sa[0]=G.formatC(diff,iso);
          sa[1]=remainItem_.text_;
          incText=G.gss("EA118",sa);
          }

        // In type 1, a total above the original, or no remain item, gives an error with rc false;
        // otherwise the user is offered the leftover with reply id 502. In type 2, the leftover
        // offer (id 501) appears when the original is nonzero and a remain item exists, unless
        // okToClose_ was set.
        switch (type_)
          {
          case 1:
            if (remainItem_ == null || Math.abs(dnew) > Math.abs(original_))
              {
              title = G.gs("ADN");
              s = G.gss("EA34",new String[] {GUtil.format(dnew,dec),GUtil.format(original_,dec)});
              type=280;
              msg=500;
              rc=false;
              }
            else
              {
              title = incTitle;
              s = incText;
              type=535;
              msg=502;
              }
          case 2:
            if (original_ != 0 && remainItem_ != null)
              {
              if (okToClose_)
                {
                okToClose_=false;
                }
              else
                {
                title=incTitle;
                s=incText;
                type=535;
                msg=501;
                rc=false;
                }
              }
          break;
          }

        // Replies to this box come back to onChange as the message id msg (500, 501 or 502).
        if (msg >= 0) messageBox(title,s,type,msg,child_.left()+20,child_.top()+25);

        // In type 2 the close finally depends on the yes/no answer: rc is true only for YES.
        if (type_ == 2)
          {
          GUtil.beep();
          yesNoBox(G.gs("ADN"),G.gss("EA112",
            new String[] { G.format(dnew),G.format(original_) }),-1);
          rc = getClose().equals(GUtil.YES);
          }
          
        }
      }

    return rc;
    }

/**
 * various things can be happening out in the world; that cause need to respond
 *
 * @param msg int: message id
 * @param value Object: usually string describing change
 * @param extra Object: whichever of the panel elements created the message (Do not assume; check)
 * @param source Object: source of the message cast to appropriate type
 * @return boolean -- some messages return false for error handling
 */

  public boolean onChange(int msg, Object value, Object extra, Object source)
    {
    String text1 = GPanel.getText(value);
    boolean rc=true;

    GRow dr=null;

    switch (msg)
      {
      // When GUtil.cdel is set, a confirmation goes out first, and deletion goes ahead only if
      // fYes_, which the 401 reply sets, is true.
      case 400:
        if (GUtil.cdel)
          {
          yesNoBox(G.gs("CD1"),G.gs("AYS"),401);
          if (!fYes_) return rc;
          }
        deleteExpense();
      break;

      case 401:
        fYes_ = text1.equals(GPanel.YES);
      break;

      // When the source is the GList itself, the new-entry line was picked, so the editor is
      // cleared. Otherwise the row is loaded into the editor, and the buttons are enabled only if
      // the popup is neither protected nor flag C.
      case 200:
        if (child_ == null) return rc;
        boolean enable=false;
        boolean enableNext=false;
        boolean enableDup=false;

        if (source instanceof GList)
          {
          child_.fDelete.setEnabled(false);
          child_.setEnterKey(true);
          child_.clearExpense();
          }
        else
          {
          dr = (GRow)source;
          child_.setCellData(dr,null,null,0,true);
          if (!isProtected() && !flagC_)
            {
            enable=true;
            // Next day is offered only when the row's date is before highDate_. Duplicate is
            // offered unless an advance monitor holds advances and no pay choice is selected.
            enableNext=dr.getDate(2)<highDate_;

            String payObj = (String)child_.fPay.getSelectedObject();
            enableDup = (!TccBase.gotAdvMon || !TccBase.adv.gotAdv() || (payObj != null && !payObj.equals("")));
            }
          boolean b = child_.drExp.isBlank();
          child_.setVis(!b);
          // A loaded row with a blank code puts the cursor on the expense field and opens its
          // list.
          if (!b && child_.drExp.isBlank(0))
            {
            child_.setCursor(child_.fExp);
            child_.fExp.showList(true);
            }
          }
        fNextDay.setEnabled(enableNext);
        fDelete.setEnabled(enable);
        fCopy.setEnabled(enableDup);
        if (flagC_) child_.fDelete.setEnabled(false);
      break;

      // TccNext replies through 301 with a count text; copyCurrentRow treats a negative count as
      // days going backwards.
      case 300:
        pop((TccNext)G.createObject("exc.tea.TccNext"),"",301);
      break;

      case 301:
        if (!text1.equals(GPanel.CANCEL)) copyCurrentRow(true,(int)GUtil.str2num(text1));
      break;

      case 450:
        copyCurrentRow(false,1);
      break;

      case 500:
      break;

      // On YES the editor is filled with the remain item, its amount is set to original_ minus the
      // current total (original 100, total 80 gives 20), and the row is committed through the
      // editor's 11000 message. A non-cancel answer to 501 sets okToClose_ and posts 503 to close.
      case 501:
      case 502:
        if (text1.equals(GPanel.YES))
          {
          child_.fExp.setText(remainItem_.text_);
          child_.onChange(10000,remainItem_.text_,null,remainItem_);
          child_.fAmt.setNumber(original_-calcTotal(theItemize_));
          rc = child_.onChange(11000);
          }
        else if (text1.equals(GPanel.CANCEL))
          {
          }
        else if (msg==501)
          {
          okToClose_=true;
          postMessage(503);
          }
      break;
  
      case 503:
        close(GPanel.CLOSE);
      default:
        super.onChange(msg,value,extra,source);
      }

    return rc;
    }

/**
 * should changes be saved when this dialog is closed
 *
 * @return boolean; false if not
 */
  public boolean saveOnDone() { return true; }

/**
 * do any locking on repetitive dates required for edit/delete rules
 *
 * @param dr GRow; target row
 */
  public void lockDates(GRow dr) { }

  /*
   * add an expense as a new entry
   * 
   * @param r GRow; data as entered by user for item
   * @param fUpdateParent boolean: do we update the elements of the parent with this row?
   */
  public final void addExpense(GRow r, boolean fUpdateParent)
    {
    // Always adds a new row rather than replacing the selected one.
    addExpense(r,true,fUpdateParent);
    }

/**
 * add an expense to the Itemized list
 *
 * @param r GRow: data
 * @param fAddTrans boolean; true is the adding an original entry; false to replace current
 * @param fUpdateParent boolean: do we update the elements of the parent with this row?
 * @return boolean true if trans is allowed i.e. all tests pass
 */

  public boolean addExpense(GRow r, boolean fAddTrans, boolean fUpdateParent)
    {
    ferror_=false;
    
    // checking to see if this expense can be itemized
    int index = TccBase.exp.indexOf(r.getText(0));
    boolean allowed = false;
    allowed = child_.isCard(stackRow_) ? te_.pitemizeop_[index] : te_.itemizeop_[index];
    
    double amt = r.getNumber(3);
    
    if (!allowed && amt > 0)
      {
      messageBox(G.gs("ERR"),G.gs("ONA"),280,-1,child_.left()+20,child_.top()+25); 
      ferror_=true;
      return false;
      }

    if (TccBase.gotAdvMon)
      {
      // With an advance monitor, applyExpToAdvance replaces the permission result.
      allowed = child_.applyExpToAdvance(r,true,true);
      }

    if (TccBase.gotAdvMon && !allowed) { ferror_=true; return false; }

    // Checks the sign. With a zero original, the row must match the sign of the running total
    // (EA114). Otherwise it must match the original: original -50 with amt 10 gives EA133.
    double pamt=original_;
    String ss="";
    if (pamt==0)
      {
      pamt = calcTotal(theItemize_);
      // for new splits the sign must match the running total
      if ((pamt < 0 && amt > 0) || (pamt > 0 && amt < 0)) ss="EA114";
      }
    else
      {
      if (pamt < 0 && amt > 0) ss="EA133";
      if (pamt > 0 && amt < 0) ss="EA134";
      }
    
    if (ss.length() > 0)
      {
      messageBox(G.gs("ERR"),G.gss(ss, new String[] { G.format(pamt),G.format(amt) }),
          280,-1,child_.left()+20,child_.top()+25); 
      ferror_=true;
      return false;
      }


    String[] s = formatLine(r);

    Object o = lst1.getSelectedObject();

// don't allow the itemized total to go past the original amount

    if (type_ == 1)
      {
      int dec = r.number(3).getDecimal();
      double d = r.getNumber(3);
      boolean fSame = ((fAddTrans || lst1.count()==0 || (o instanceof GList)) ? true : false);
      if (!fSame) d=GUtil.round(d-((GRow)o).getNumber(3),dec);

      double diff=d+calcTotal(theItemize_)-original_;
      diff = GUtil.round(diff,dec);
      if ((fPos_ && diff > 0) || (!fPos_ && diff < 0))
        {
        String e1=GUtil.format(d,dec);
        String t1=GUtil.format(original_,dec);
        String b1=GUtil.format(diff,dec);
        String x1=r.getText(1);
        String d1=WCDate.getMDY(r.getDate(2));
        String s1=G.gss("YEO",new String[] { x1,e1,d1,t1,b1 });
        int type=280;
        messageBox(G.gs("TAE"),s1,type,-1,child_.left()+20,child_.top()+25);
        return false;
        }
      }

    // Adds when asked to, when the list is empty, or when the new-entry line is selected.
    // Otherwise the selected row is replaced in both theItemize_ and the list.
    if (fAddTrans || lst1.count()==0 || (o instanceof GList))
      {
      theItemize_.add(r);
      lst1.add(s,r);
      lst1.selectNew();
      }
    else
      {
      GRow drold = (GRow)o;
      theItemize_.setRow(theItemize_.find(drold),r);
      lst1.replace(s,r);

      // continue keyboard entry at the first row with a blank code
      if (flagC_)
        {
        int count = lst1.count();
        for(int i=0;i<count;i++)
          {
          GRow gr = (GRow)lst1.getObject(i);
          if (gr.isBlank(0))
            { lst1.select(i); break; }
          }
        }
      }
    
    updated_=true;

    repaintTotals(calcTotal(theItemize_));
    
    return true;
    }

  public void positionRow(String code,boolean fEmptyOnly) { }
  public void positionCol(double date) { }
  public void deleteCardKey(String key) {  }
/**
 * discover if changes were posted
 *
 * @return boolean: true if changes were made to the screen data
 */

  public boolean updated() { return updated_; }

/**
 * delete an expense from the Itemized list
 *
 */

  public void deleteExpense()
    {
    // Removes the selected row from the advances, from theItemize_ when found, and from the list.
    // It then reselects the row now at the selected position, or the new-entry line.
    updated_=true;
    GRow dr = (GRow)lst1.getSelectedObject();
    if (TccBase.gotAdvMon) TccBase.adv.removeExpAdv(dr);
    int index = theItemize_.find(dr);
    if (index != -1) theItemize_.delete(index);
    lst1.delete(lst1.getSelectedIndex());
    index = lst1.getSelectedIndex();
    if (index != -1)
      lst1.select(index);
    else
      lst1.selectNew();
      
    repaintTotals(calcTotal(theItemize_));
    }

/**
 * handle sorting of the itemized list
 *
 * @param v GVector: list elements
 * @param index int: index in list to sort on
 * @param fAsc boolean: direction of sort
 * @return boolean: true if sort accomplished
 */

  public boolean sortList(GVector v, int index, boolean fAsc)
    {
    // Turns the clicked column into the field index through FLDS_.
    index=FLDS_[index];
    if (index == -1) return false;
    GUtil.sortList(v,fAsc,index);
    return true;
    }

/**
 * load the data fields from the parent
 *
 * @param dr GRow: stack row from the actualizer
 * @param type int: dialog type
 * @param te TccExp: the utility class for the base expense
 * @param grStart GRow: item to highlight last
 * @param opexp TccExpBase: the parent generic expense
 */

  public void setData(GRow dr, int type, TccExp te, GRow grStart,TccExpBase opexp,boolean forced, String advKey)
    {
    // Must be called before the popup opens. Advances take their original from field 57 and other
    // rows from field 3, and both are rounded to field 3's decimals; a zero original counts as
    // positive for fPos_.
    stackRow_=dr;
    type_=type;
    fAdvance_=TccBase.isAdvance(dr.getText(0));

//  save sign for check below when adding -- sign must match original item
    if (fAdvance_)
      original_=dr.getNumber(57);
    else
      original_=dr.getNumber(3);
    original_ = GUtil.round(original_,dr.number(3).getDecimal());
    origdecs_=dr.number(3).getDecimal();
    fPos_=original_ >= 0;
    te_=te;
    grStart_=grStart;
    opexp_=opexp;
    forced_=forced;
    advKey_=advKey;
    }

/**
 * total a sets of expenses without loading the screen
 *
 * @param dr GRow; array of expenses
 * @return double; total
 */

  protected static double calcTotal(GRow dr) { return calcTotal(dr,null); }

  /**
   * Sums fields 3, 4, 7 and 8 over rows whose field 0 is not blank, plus field 85 when the row's
   * sub-row 103 has entries and field 119 otherwise. Each sum is rounded to the decimals of the
   * last row counted. dd, when given, receives all five sums, and the field 3 sum is returned.
   */
  protected static double calcTotal(GRow dr, double[] dd)
    {
    double[] ddx = new double[5];
    int[] ddecs = new int[5];
    int count=dr.count();

    for(int i=0;i<4;i++) ddx[i]=0;

    for(int i=0;i<count;i++)
      {
      GRow dr1 = dr.getRow(i);
      if (!dr1.isBlank(0))
        {
        ddx[0]+=dr1.getNumber(3); ddecs[0]=dr1.number(3).getDecimal();
        ddx[1]+=dr1.getNumber(4); ddecs[1]=dr1.number(4).getDecimal();
        ddx[2]+=dr1.getNumber(7); ddecs[2]=dr1.number(7).getDecimal();
        ddx[3]+=dr1.getNumber(8); ddecs[3]=dr1.number(8).getDecimal();
        if (dr1.getRow(103).count() > 0)
          {
          ddx[4]+=dr1.getNumber(85); ddecs[4]=dr1.number(85).getDecimal();
          }
        else
          {
          ddx[4]+=dr1.getNumber(119); ddecs[4]=dr1.number(119).getDecimal();
          }
        }
      }

    for(int i=0;i<5;i++) ddx[i] = GUtil.round(ddx[i],ddecs[i]);

    if (dd != null) System.arraycopy(ddx,0,dd,0,5);

    return ddx[0];
    }

  /**
   * The remainder is original_ minus d. For non-card parents the text is blank when the total
   * passes the original in its sign direction, or when the original is zero. Otherwise original
   * 100 with d 60 shows a remainder of 40 in blue, and d 100 beeps, shows EA113 in green, and
   * turns off the expense prompt.
   */
  private void repaintTotals(double d)
    {
    total.setText(GUtil.format(d,origdecs_));
    boolean fCard = type_==1;
    double rem=GUtil.round(original_-d,origdecs_);
    if (rem == 0) child_.fExp.setPrompt(false);
    // Fills ARO with the remainder and the original, both formatted to origdecs_, using '&' as the
    // marker character.
    String s = GUtil.parseText(ARO,new String[] { GUtil.format(rem,origdecs_),GUtil.format(original_,origdecs_) },'&');
    
    if (!child_.isCard(stackRow_) && (
        (fPos_ && d > original_) || (!fPos_ && d < original_) || original_==0))
      {
      s = "";
      }
    else
      {
      boolean notZero = rem != 0;
      if (G.isUI(G.UI_CLASSIC))
        remaining.setBackground(notZero ? BLUE : GREEN);
      else
        remaining.setForeground(notZero ? BLUE : GREEN);
      if (!notZero)
        {
        GUtil.beep();
        s = G.gs("EA113");
        if (!G.isUI(G.UI_CLASSIC))
          {
          chk_.setVisible(true);
          chk_.moveTo(remaining.left()-22,remaining.top());
          }
        }
      else
        {
        if (!G.isUI(G.UI_CLASSIC)) chk_.setVisible(false);
        }
      }

    remaining.setText(s);
    }

  /**
   * Builds the four column texts in FLDS_ order: the date as MDY, field 1 (or " ??? " when empty)
   * with field 91 appended in parentheses when present, field 12 trimmed, and field 3 trimmed.
   */
  private String[] formatLine(GRow r)
    {
    String[] sa = new String[4];
    sa[0]=WCDate.getMDY(r.getDate(2));
    sa[1]=r.getText(1);
    if (sa[1].length()==0) sa[1]=" ??? ";
    String s=r.getText(91);
    if (s.length() > 0) sa[1]+=" ("+s+")";
    sa[2]=r.getText(12).trim();
    sa[3]=r.getText(3).trim();
    return sa;
    }

/**
 * duplicate the current expense
 *
 * @param fNextDay boolean; true to move each duplicate to the following (or preceding) days
 * @param days int; number of duplicates; negative to go to preceding days
 * @return boolean
 */

  private boolean copyCurrentRow(boolean fNextDay, int days)
    {
    // Each copy is taken from the selected row and, for next-day copies, dated i+1 steps from it,
    // so -2 from day D gives D-1 and D-2. A failed check returns false, but copies made in earlier
    // passes stay in the list and in theItemize_.
    int incr = (days>=0 ? 1 : -1);
    days=Math.abs(days);
    GRow dr = (GRow)lst1.getSelectedObject();
    GField df;
    boolean rc = true;

    for(int i=0;i<days;i++)
      {
      GRow dra = (GRow)dr.copy();

      double d=dra.getNumber(3);
      // For a card parent, a copy that would push the total's magnitude past the original is
      // refused with EAC.
      if (child_.isCard(stackRow_) && (Math.abs(calcTotal(theItemize_)+d)) > Math.abs(original_))
        {
        String[] se = { G.format(d),G.format(original_) };
        errorBox(G.gss("EAC",se));
        repaintTotals(calcTotal(theItemize_));
        return false;
        }

      String payObj = (String)child_.fPay.getSelectedObject();
      if (TccBase.gotAdvMon && TccBase.adv.gotAdv() && (payObj != null && !payObj.equals("")))
        {
        // With an advance selected in the pay field, the copy is refused when applyExpAdv covers
        // less than its amount.
        if (TccBase.adv.applyExpAdv(payObj,dra,false,true) < d)
          {
          errorBox(G.gss("ADV090",G.format(d)));
          repaintTotals(calcTotal(theItemize_));
          return false;
          }
        }

      df=dra.defineDate(2);
      if (fNextDay)
        {
        d=df.getDate()+((i+1)*incr);
        if (d > highDate_)
          {
          errorBox(G.gss("DTN",WCDate.getMDY(highDate_)));
          return false;
          }

// if _WEEK holds any dates, the new date must be one of them

        GRow gr = G.data.getRow("_WEEK");
        if (gr.count() > 0)
          {
          int j;
          for(j=gr.count()-1;j>=0;j--) if (gr.getNumber(j)==d) break;
          if (j < 0) { errorBox(G.gs("DIN")+" ("+WCDate.getMDY(d)+")"); return false; }
          }
        df.setDate(d);
        }

      lst1.add(formatLine(dra),dra);
      theItemize_.add(dra);
      if (TccBase.gotAdvMon) child_.applyExpToAdvance(dra,true,true);
      }

    lst1.select(lst1.count());
    repaintTotals(calcTotal(theItemize_));

    return rc;
    }

  public GRow getParent() { return stackRow_; }
  public TccExpBase getParentExpense() { return opexp_; }
  public void setBlock(boolean b) { }
  public void setBlock(boolean b, boolean c) { }
  /**
   * Returns null when the new-entry line, rather than a row, is selected.
   */
  public GRow getCurrent()
    {
    GRow gr=null;
    Object o = lst1.getSelectedObject();
    if (o instanceof GRow) gr = (GRow)o;
    return gr;
    }

  public void refresh() { }
  public boolean applyingMore() { return false; }

/**
 * get a GRow of the elements that have had credits applied
 *
 * @return GRow to return
 */
  public GRow getCredits()
    {
    // Collects every list row into an APPCRD row in list display order, which follows the current
    // sort.
    GRow cr = new GRow("APPCRD");
    for(int i=0;i<lst1.count();i++)
      {
      cr.addRow((GRow)lst1.getObject(i));
      }
    
    return cr;
    }

  }
