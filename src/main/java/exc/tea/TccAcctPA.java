/*
 * Splits the current expense total, or the credit total when isExpense_ is false, across accounts
 * by amount and percentage, and keeps the split in the shared "AAL" row set. The constructor loads
 * that row set and onStart builds the list and entry fields, which are bound to the grBuffer edit
 * row. onOpen reads the live total from TeaSum and throws away this side's itemized entries when
 * the total no longer matches the one saved in "ACCTTOTS". onChange handles the numbered messages:
 * add/update, delete, row selection, amount/percent cross-calculation and account lookup. Saved
 * rows are copies of grBuffer, and the same GRow object is put in both theData_ and lst.
 * calcTotals refreshes the summary fields after each change, while onClose and getPrintData check
 * and report the split.
 */
package exc.tea;

import exc.com.GRow;
import exc.com.GUtil;
import exc.gx.G;
import exc.gx.GButton;
import exc.gx.GButtonGroup;
import exc.gx.GCombo;
import exc.gx.GGroupbox;
import exc.gx.GList;
import exc.gx.GNumber;
import exc.gx.GPanel;
import exc.gx.GPicture;
import exc.gx.GText;

import java.awt.Color;

/**
 * Class to handle percentage accounting
 *
 */
public class TccAcctPA extends GPanel implements TccPrintInt
 {
  // Constants
  private static final int YDELTA = 19;
  /**
   * Button width depends on the UI style and is fixed once, when the class loads: 50 for classic,
   * 70 otherwise.
   */
  private static final int CXBUT  = G.isUI(G.UI_CLASSIC) ? 50 : 70 ;
  /**
   * Static and not final, so when onStart replaces the default of 3 with a positive ACCTMAX, every
   * instance sees the new limit from then on.
   */
  private static       int MAXNO  = 3;

  // Members
  private GRow    grBuffer = null;
	/**
	 * Shared "AAL" rows, each holding an account name, an expense amount, a credit amount and a
	 * percent; the rows with a nonzero value in the fld_ column make up this panel's split.
	 */
	private GRow    theData_   = null;
	private GCombo	fAcct      = null;
  private GNumber fAmt       = null;
  private GNumber fPercent   = null;
  private GNumber fTotal     = null;
  private GNumber fTotalP    = null;
  private GNumber fRemain    = null;
  private GNumber fRemainP   = null;
  private GButton fAdd       = null;
  private GButton fDelete    = null;

  /**
   * Each entry's object is the same GRow stored in theData_, which lets update and delete find it
   * there with find().
   */
  private GList   lst        = null;
  /**
   * Total being distributed: element 0 (expense) or 1 (credit) of TeaSum.getTotal().
   */
  private double  repExpense_= 0;

  private GButton fAccount   = null;

	/**
	 * Selects which amount column (fld_) this panel edits and which column it zeroes on saved
	 * rows.
	 */
	protected boolean isExpense_ = true;

  /**
   * Column index of the amount being split, set from isExpense_ in onStart and again in
   * getPrintData.
   */
  private int fld_;
  /**
   * When set, closing requires the remainder to be exactly zero, not just non-negative.
   */
  private boolean fAll_;

  /**
   * Expense and credit totals as of the last onOpen, kept to detect that the totals have changed
   * since then.
   */
  private GRow grSaveTotals = null;

  /**
   * Reply to the delete confirmation, set by message 555 when the reply text starts with "Y".
   */
  private boolean fAns_;

  /**
   * Whether the user may edit; it gates the new-line entry, the entry fields, the buttons and the
   * lookup callback.
   */
  private boolean canupd_;

  /**
   * Row currently loaded for editing, or null while the new-line entry is selected; the duplicate
   * check skips this row.
   */
  private GRow thisRow_ = null;

  /**
   * Constructor
   */
  public TccAcctPA()
  {


    // Rows of the "AAL" data with a blank account name are dropped before anything is displayed.
    theData_ = G.data.getRow("AAL");

    // clear out any blank rows.
    int cnt = theData_.count();
    // Walks backwards so that deleting index i leaves the indexes still to be visited unchanged.
    for (int i = cnt - 1; i >= 0; i--) {
      GRow gr = theData_.getRow(i);
      if ( gr.isBlank(T.AAL_ACTNAME) )
        theData_.delete(i);
    }

    setSize(580, 295);
  }

  public void onStart()
  {
    boolean classic = G.isUI(G.UI_CLASSIC);
    if ( !classic )
      setBackground(G.COLOR_DIALOG_BACKGROUND);

    // Editing needs write access and a user type other than 64; user type 2 is also refused when
    // ACCTAPP is "N".
    canupd_ = GUtil.isWrite() && (GUtil.getWho() != 2 || !G.vars.getText("ACCTAPP").equals("N")) &&
      GUtil.getUWho() != 64;
    
    fld_    = isExpense_ ? T.AAL_AMTEXPENSE : T.AAL_AMTCREDIT;

    // Maximum Number of transactions.
    int n = (int) G.vars.getNumber("ACCTMAX");
    // Only a positive ACCTMAX overrides the limit; 0 or a missing value keeps the current one.
    if (n > 0)
      MAXNO = n;

    // Total to Account
    fAll_   = G.vars.getText("ACCT_TOTALL").equals("Y");

    int count = theData_.count();

    // Create list
    lst = new GList() ;
    // Lists only rows with an amount on this side, and zeroes the opposite amount column on each
    // listed row, directly in the shared data.
    for (int i = 0; i < count; i++) {
      GRow dr = theData_.getRow(i);
      if ( dr.getNumber(fld_) != 0 ) {
        int amtType = (isExpense_ ? T.AAL_AMTCREDIT : T.AAL_AMTEXPENSE) ;

        dr.setNumber( amtType, 0) ;
        lst.add(formatLine(dr), dr);
      }
    }

    // Account Buffer
    grBuffer  = new GRow();

// == Draw Border

    GPicture pic = new GPicture("acct2.gif");
    add (5, 5, pic);

    GText txt = new GText(G.gs(isExpense_ ? "AC4" : "AC3"));
    txt.setForeground(TccSub.COLOR_HEAD);
    txt.setFont(TccSub.FONT_HEAD);
    add(TccSub.XHEAD, 8, txt);

    GGroupbox grp = new GGroupbox();
    grp.setBackground( classic ? G.COLOR_PANEL_BACKGROUND : G.COLOR_DISABLED_BACK );
    grp.setBorder(classic ? Color.black : G.COLOR_ENTRY_BORDER);
    add (TccSub.XBODY, 45, 530, 102, grp);


    // Selecting a list row sends message 200, with the row's object as data3.
    lst.setMessage(200);
    lst.addColumn(150, G.gs("CTO"));
    lst.addColumn(150, G.gs("AMT"), 3);
    lst.addColumn(149, G.gs("PCT"), 3);
    lst.addColumn(1, "");         // Filler
    // The new-line entry has a GList as its object, which messages 100 and 200 test with
    // instanceof.
    if (canupd_) lst.setNewLine(true);
    add(grp.left()-1, classic ? grp.bottom()-2 : grp.bottom()+10, 533, 150, lst);

    int yOffset = 53;
    int xOffset = TccSub.XBODY + 90;

// == Account Number
    fAcct = new GCombo(grBuffer.defineText(T.AAL_ACTNAME));
    fAcct.setSearch(true);
    fAcct.setMessage(302);
    fAcct.setKeyMessage(302);
    fAcct.setLabelc(G.gs("CTO"));
    add(xOffset, yOffset, 120, 18, fAcct);

    // Account Button
    GButton fAccBut = new GButton();
    fAccBut.setTabable(false);
    fAccBut.setPicture("minidet2.gif");
    if( G.isUI(G.UI_CLASSIC) ) {
      fAccBut.setBorder(Color.black);
      add(fAcct.right(), yOffset+1, 21, 15, fAccBut);
    } else {
      fAccBut.setBackground(G.COLOR_BUTTON);
      fAccBut.setLineColor(G.COLOR_ENTRY_BORDER);
      fAccBut.setEntryButton();
      add(fAcct.right(), yOffset, G.getDrawObj().getEntButCX(), 18, fAccBut);
    }
    fAccBut.setMessage(900);

    yOffset += YDELTA;

    // Amount is bound to the fld_ column of grBuffer, and a key in it sends 300 to recompute the
    // percent.
    fAmt = new GNumber(grBuffer.defineNumber(fld_));
    fAmt.setPositive(true);
    fAmt.setKeyMessage(300);
    fAmt.setLabelc(G.gs("AMT"));
    add(xOffset, yOffset, 120, 18, fAmt);
    if (canupd_) fAmt.setProtectPanel(false);

    // A key in the percent field sends 301 to recompute the amount from it.
    fPercent = new GNumber(grBuffer.defineNumber(T.AAL_PERCENT));
    fPercent.setKeyMessage(301);
    fPercent.setLabelc(G.gs("OPC"));
    fPercent.setPositive(true);
    add(fAmt.right() + 80, yOffset, 60, 18, fPercent);
    if (canupd_) fPercent.setProtectPanel(false);

    yOffset += YDELTA;

    // The four summary fields are display-only, are not bound to any row, and are filled only by
    // calcTotals.
    fTotal = new GNumber();
    fTotal.setProtect(true);
    fTotal.setBackground(Color.lightGray);
    fTotal.setLabelc(G.gs("TCH"));
    add(xOffset, yOffset, 120, 18, fTotal);

    fTotalP = new GNumber();
    fTotalP.setProtect(true);
    fTotalP.setBackground(Color.lightGray);
    add(fTotal.right() + 80, yOffset, 60, 18, fTotalP);

    yOffset += YDELTA;

    fRemain = new GNumber();
    fRemain.setProtect(true);
    fRemain.setBackground(Color.lightGray);
    fRemain.setLabelc("" + '*' + G.gs("RMG"));
    add(xOffset, yOffset, 120, 18, fRemain);

    fRemainP = new GNumber();
    fRemainP.setProtect(true);
    fRemainP.setBackground(Color.lightGray);
    add(fTotal.right() + 80, yOffset, 60, 18, fRemainP);

    yOffset += 16;
    xOffset = grp.left()+1;
    // The footnote describes the remainder rule that onClose applies, chosen by fAll_.
    txt = new GText("" + '*' + G.gs(fAll_ ? "YMC" : "RAW"));
    txt.setFont(classic ? G.getFont("Helvetica",2,10) : G.getFont("Helvetica",0,10));
    txt.setForeground(new Color(130, 0, 0));
    add(xOffset, yOffset+2, txt);

    if (canupd_) fAcct.setProtectPanel(false);

// == Add/Delete Buttons

    xOffset = grp.right() - CXBUT - 15;

    // Draw Group Box if Classic
    if ( classic ) {
      // In classic mode grp is replaced by the button box, so the button position below comes from
      // the top of that box.
      grp = new GGroupbox() ;
      grp.setBackground(Color.lightGray);
      grp.setBorder(Color.black);
      add(xOffset-15, 45, CXBUT+30, 100, grp);
    }

    GButtonGroup bg = new GButtonGroup();
    add(bg);

    yOffset = classic ? grp.top() + 10 : 55 ;

    // Add doubles as Update (see setButtons), sends 100, and is the group default.
    fAdd = new GButton(ADD);
    fAdd.setMessage(100);
    add(xOffset, yOffset, CXBUT, CYBUTTON, fAdd);
    fAdd.setEnabled(canupd_);

    bg.add(fAdd);
    bg.setDefault(fAdd);

    fDelete = new GButton(G.gs("DEL"));
    fDelete.setMessage(101);
    add(xOffset, yOffset+25, CXBUT, CYBUTTON, fDelete);
	// Delete stays disabled until selecting an existing row lets setButtons enable it.
	fDelete.setEnabled(false);
    bg.add(fDelete);


    // Clear Transaction
    clearRecord();

    setCursor(fAcct);
  }

  public boolean onOpen()
  {
    // Fresh totals are read on every open; index i picks the expense or credit total.
    TeaSum ts_ = (TeaSum) G.createObject("exc.tea.TeaSum") ;
    ts_.calcTotalExpense();
    double da[] = ts_.getTotal();
    int i = isExpense_ ? 0 : 1;

    repExpense_ = da[i] ;
    grSaveTotals = G.data.getRow("ACCTTOTS");
    grSaveTotals.setRowType(false, true, false);

    // If this side's total moved since the last open, the stored amounts and percents no longer
    // describe it, so this side's rows are deleted and the list emptied.
    if(grSaveTotals != null && grSaveTotals.getNumber(i) != repExpense_){
      // Totals changed: remove the itemized accounting entries
      for (int z = theData_.count() - 1; z >= 0; z--) {
	       int amtToGrab = isExpense_ ? T.AAL_AMTEXPENSE : T.AAL_AMTCREDIT;
	       if ( theData_.getRow(z).getNumber(amtToGrab) != 0 )
	        theData_.delete(z);
      }
      // remove it from lst
      lst.removeAll();
    }
    // Both totals are saved, so the next open compares against the current ones.
    grSaveTotals.setNumber(0, da[0]);
    grSaveTotals.setNumber(1, da[1]);

    calcTotals() ;

    // load acct category panel (combo box)
    TeaAccount.cbLoadAcct(fAcct) ;

		clearRecord();

    setButtons(true);

    Tea.setStatus (G.vars.getText("INST_PCTACCT"));

    // Editors start on the new-line entry; read-only users start on the first row.
    if (canupd_) {
      lst.selectNew();
    }
    else {
      lst.select(0);
    }
    return true;
  }

  /**
   * Recalculate totals
   */
  private void calcTotals()
  {
    // Adds up the amount and percent of the rows with a nonzero amount on this side.
    int count    = theData_.count();
    double tot   = 0;
    double per   = 0;
    double totl;
    double perl;


    for (int i = 0; i < count; i++) {
      GRow dr = theData_.getRow(i);
      totl = dr.getNumber(fld_);
      if( totl != 0 ) {
        perl = dr.getNumber(T.AAL_PERCENT);

        tot += totl;
        per += perl;
      }
    }

    G.round(repExpense_-tot);

    // The fields exist only after onStart, so before that nothing is displayed.
    if (isStarted()) {
      fTotal.setNumber(tot);
      // The shown percent comes from the amounts, not from the summed row percents; e.g. total 250
      // and allocated 100 gives 40, remaining 150 and remaining percent 60. When repExpense_ is 0,
      // the double division gives NaN or infinity instead of throwing.
      per = GUtil.round(tot / repExpense_ * 100, 2);
      fTotalP.setNumber(per);
      fRemain.setNumber(G.round(repExpense_ - tot));
      fRemainP.setNumber(100 - per);
    }
  }

  private void setButtons(boolean b)
  {
    // true means the new-line entry is selected: the button reads Add and Delete is off; for an
    // existing row it reads Update and Delete follows canupd_.
    fDelete.setEnabled(!b&&canupd_);
    fAdd.setText(b ? ADD : UPDATE);
    fAdd.setEnabled(canupd_);
  }

  /**
    * Message receiver
    */
  public boolean onChange(int msg, Object data1, Object data2, Object data3) {
    // Returns false to reject an add or update; message 1000 returns the accounting result.
    boolean rc = true;

    switch (msg)
     {
      // Account, amount and percent must all be filled in, checked in that order, and the first
      // blank one gets the error.
      case 100:                         // Add/Update
      {
        if (fAcct.isBlank()) {
          error(fAcct, REQUIRED);
          return false;
        }

        if (fAmt.isBlank()) {
          error(fAmt, REQUIRED);
          return false;
        }

        if (fPercent.isBlank()) {
          error(fPercent, REQUIRED);
          return false;
        }

        // New line selected?
        Object o = lst.getSelectedObject();
        // A GList object means the new-line entry is selected, so this is an add rather than an
        // update.
        boolean fNew = o instanceof GList;

        // Search for Duplicate Account
        String act = grBuffer.getText(T.AAL_ACTNAME);
        int count = theData_.count();
        for (int k = 0; k < count; k++) {
          GRow row = theData_.getRow(k);
          if (row.getText(T.AAL_ACTNAME).equals(act) &&
	      row.getNumber(fld_) != 0 &&
	      (fNew || thisRow_ != row )) {
            error(fAcct, G.gs("OOE"));
            return false;
          }
        }

        // Copy Current into new row
        GRow dr = (GRow) grBuffer.copy();
        // Adjust Table
        String[] s = formatLine(dr);

        if (fNew) {
          // Make Sure Maximum Number do not exceed
          if (lst.count()>= MAXNO) {
            error(fAcct, G.gss("MXA", f(MAXNO)));
            return false;
          }
          dr.setNumber( (isExpense_ ? T.AAL_AMTCREDIT : T.AAL_AMTEXPENSE), 0.0);
          // Add buffer row to theData_
          theData_.add(dr);
          lst.add(s, dr);
          lst.forceVisible(lst.count());
          // Clear data buffer
          clearRecord();
        }
        else {
          // Copy back to underlying data
	  GRow drold = (GRow) lst.getSelectedObject() ;
	  // Puts the new copy at the old row's position in theData_ and in the list, then tracks the
	  // copy as the edited row so that another update of it passes the duplicate check.
	  theData_.setRow(theData_.find(drold), dr);
	  lst.replace(s, dr);

          thisRow_ = dr;
	}
        calcTotals();

        setCursor(fAcct);
        break;
      }
      // When GUtil.cdel is set, the reply arrives through message 555, and nothing is deleted
      // unless it began with Y.
      case 101:
        {                               // Delete
          // Confirm
          if ( GUtil.cdel ) {
	          yesNoBox(G.gs("CD1"), G.gs("AYS"), 555);
	          if (!fAns_) break;
	        }

          // The list entry is deleted by index and the same row object is then located and
          // deleted in theData_.
          int index = lst.getSelectedIndex();
          // The row object is read before the list entry is removed, then used to find and delete
          // the same row in theData_.
          GRow drDel = (GRow) lst.getSelectedObject();
          lst.delete(index);
          lst.select(lst.getSelectedIndex());
          theData_.delete(theData_.find(drDel));

          setCursor(fPercent);
          calcTotals();
          break;
         }
    case 200:                           // Row Changed
      // data3 is the selected entry's object: a GList for the new-line entry, which clears the
      // buffer, or a GRow, which loads it for editing.
      boolean b = data3 instanceof GList;
      if (b) {
        clearRecord();
        thisRow_ = null;
      }
      else {
        GRow dr = (GRow) data3;
        grBuffer.load(dr) ;

        thisRow_ = dr;
      }
      setButtons(b);
      break;

      // Percent = amount / total × 100, rounded. When this row brings the amounts exactly to the
      // total, the percent is set to 100 minus the others, so the lines add to exactly 100; e.g.
      // others at 60 with a computed 39.99 becomes 40.
      case 300:                         // Change Amount
        {
          double per = sumIt(false);
          double aa  = sumIt(true) + fAmt.getNumber();
          double d   = G.round(100 * (fAmt.getNumber() / repExpense_)) ;
          if (Math.abs(G.round(100 - (per + d))) > 0 && aa == repExpense_)
            d = 100 - per;

          fPercent.setNumber(d);
          break;
        }

      case 301:                         // Change Percent
        {
          // Amount = percent × total / 100, rounded. When the percents reach exactly 100, the
          // amount becomes the total minus the others, so the amounts add to the total exactly.
          double amt = sumIt(true) ;
          double pp  = sumIt(false) + fPercent.getNumber();
          double d   = G.round(fPercent.getNumber() / 100 * repExpense_);
          if (Math.abs(G.round(amt + d - repExpense_)) > 0 && pp == 100)
            d = G.round(repExpense_ - amt);
          fAmt.setNumber(d);
          break;
        }

      case 302:                // Key
        String text = GPanel.getText(data1);
        // An empty text or one the combo already contains needs nothing; otherwise the lookup
        // opens as if the button had been pressed.
        if (text.length() == 0 || -1 != fAcct.find(text))
          break;

	// Nothing found so open
	onChange(900, null, null, null);
	break;

    case 555:
      fAns_ = GPanel.getText(data1).startsWith("Y") ;
      break ;

      case 900: // Select Button
            {
              // The lookup starts at the current account text and replies with message 901.
              TeaAccount tt = (TeaAccount) G.createObject("exc.tea.TeaAccount");
              tt.setList(fAcct.getText());
      	      pop(tt, "", 901);
              break;
            }

      case 901:                         // Callback
            String text2 = GPanel.getText(data1);

            // Acts, for editors only, on a pick, or on a cancel when the current account is not in
            // TeaAccount's list; a cancel falls back to ACCT_SHOWDEF or "", then the combo is
            // reloaded and the list rebuilt as in onStart.
            if( (!text2.equals(GPanel.CANCEL) || TeaAccount.getList().find(fAcct.getText()) == -1) && canupd_ ) {
              if ( text2.equals(GPanel.CANCEL) )
                fAcct.setText( G.vars.getText("ACCT_SHOWDEF") != null ? G.vars.getText("ACCT_SHOWDEF") : "");
              else
                fAcct.setText(text2);

              // load acct category panel (combo box)
              TeaAccount.cbLoadAcct(fAcct) ;
              int j;
              int count = theData_.count();
              lst.removeAll();
              for (j = 0 ; j < count ; j++) {
                GRow dr2 = theData_.getRow(j);
                if ( dr2.getNumber(fld_) != 0 ) {
                  int amtType = (isExpense_ ? T.AAL_AMTCREDIT : T.AAL_AMTEXPENSE) ;

                  dr2.setNumber( amtType, 0) ;
                  lst.add(formatLine(dr2), dr2);
                }
              }
            }
            break;

      case 1800:                        // Print Title
            String sa1[] = (String[]) data1;
            sa1[0] = G.gs ("AC4");
            break;

	// Only when TOTAL accounting is enabled: data3 receives "P" and "Y". A total of zero makes the
	// result false and removes this side's itemized rows.
	case 1000 :       				// Fill Accounting Rows
        rc = TccBase.getAccounting("TOTAL") ;

				if (rc) {
		      String sa[] = (String[]) data3;
    	  	sa[0] = "P";
					sa[1] = "Y";

      		// Read Totals (Expenses/Credits)
          int i = isExpense_ ? 0 : 1;
          TeaSum ts_ = (TeaSum) G.createObject("exc.tea.TeaSum") ;
          ts_.calcTotalExpense();
          double da[] = ts_.getTotal();

          // Check if totals have changed since they were saved in grSaveTotals
        	if(grSaveTotals != null && grSaveTotals.getNumber(i) != da[i]){
          	sa[1] = "Y";
        	}

	        // Check for no rows
          if (da[i] == 0) {
            rc = false;
          	// remove itemized Accounting entries
          	for (int z = theData_.count() - 1; z >= 0; z--) {
            	int amtToGrab = isExpense_ ? T.AAL_AMTEXPENSE : T.AAL_AMTCREDIT;
           		if ( theData_.getRow(z).getNumber(amtToGrab) != 0 )
            		theData_.delete(z);
          	}
       	 		// remove it from lst
        	if (lst != null) {
              lst.removeAll();
       		}
    			}
				}
			return rc;
		}
    return rc;
	}

  /**
   * Close routine
   */
  public boolean onClose(Object o) {

    // Special Handling for window close
    if (o instanceof Boolean)
      return true;

    // Any other argument is a boolean array whose first element says whether to show the error
    // box.
    boolean doErr = ((boolean[]) o)[0];
    double d = fRemain.getNumber();
    // A negative remainder means more than the total was allocated; e.g. 520 against 500 is
    // refused.
    if (d < 0) {
      String s2[] = null;
      if (doErr) {
        String[] s = new String[] { G.formatC(fTotal.getNumber()),
                                    G.formatC(repExpense_) };
        errorBox(G.gss("TAC", s));
      }
      return false;
    }
    if (fAll_ && d != 0) {
      if (doErr) errorBox(G.gs("AEM"));
      return false;
    }

    return true;
  }

  /**
   * Format for Line
   */
  private String[] formatLine(GRow dr)
  {
    // Three texts for the account, amount and percent columns; the fourth list column is a filler.
    String [] sa = new String [3];
    sa[0] = dr.getText(T.AAL_ACTNAME);
    sa[1] = G.formatC(dr.getNumber(fld_));
    sa[2] = GUtil.format(dr.getNumber(T.AAL_PERCENT), 2);
    return sa;
  }

  /**
   * Clear record
   */
  private void clearRecord()
  {
    // Clear all data
    grBuffer.clear();

    // initialize Account Number
    TccBase.initAct("TOTAL", fAcct) ;
  }

  /**
   * Sums the listed rows other than the selected one, so the value being edited is not counted
   * twice; true returns the amount sum, false the percent sum.
   */
  private double sumIt(boolean amt)
  {
    int count = lst.count();
    int index = lst.getSelectedIndex();
    double tot = 0.0;
    double per = 0.0;
    GRow dr;
    for (int i = 0; i < count; i++) {
      if (i == index)
        continue;

      dr = (GRow) lst.getObject(i);

      tot += dr.getNumber(fld_);
      per += dr.getNumber(T.AAL_PERCENT);
    }
    return amt ? tot : per;
  }

  /**
   * Extract print data
   *
   * Each account yields label/value rows for account, amount and percent,
   * separated by a blank row. When the percentages do not add up to 100,
   * a final entry for the default account carries the remainder.
   */
  public String[][] getPrintData()
  {

    // Returns null when TOTAL accounting is off or no row has an amount on this side.
    String [][] prtDetail = null;

    // - fill dataset row with accounting totals
    if (TccBase.getAccounting("TOTAL")) {

      TeaSum ts_= (TeaSum) G.createObject("exc.tea.TeaSum");
      ts_.calcTotalExpense();
      double[] da = ts_.getTotal();
      int i = isExpense_ ? 0 : 1;
      // Recomputes the total and fld_ and reloads theData_, so it does not depend on onOpen having
      // run.
      repExpense_ = da[i];

      // Init vars based on Expense/Credit flag
      fld_ = isExpense_ ? T.AAL_AMTEXPENSE : T.AAL_AMTCREDIT;
      double totPct = 0.00;
      double totAmt = 0.00;
      double amt    = 0.00;
      int d = 0;
      int count = 0;
      int extraRows = 0;
      int rows = 0;
      int detCount = 0 ;
      GRow acctRow = null;
      String showdef_= "" ;

      String s = G.vars.getText("ACCT_SHOWDEF");
      showdef_ = s.length() > 0 ? s : G.gs("EA95");

      // load the transaction accounts
      theData_ = G.data.getRow("AAL");
      if ( theData_.count() == 0 )
      	return prtDetail ;

      // keep only rows with an amount
      GRow newData = new GRow() ;
      for (d=0; d < theData_.count(); d++) {
      	acctRow = theData_.getRow(d);

        amt = acctRow.getNumber(fld_);
        if (amt != 0) {
          newData.addRow( acctRow );
          count++ ;
          totAmt += acctRow.getNumber(fld_) ;
          totPct += acctRow.getNumber(T.AAL_PERCENT);
        }
      }

      // just in case there were rows in the account table with no amounts...
      if (count == 0)
        return prtDetail ;

     // calculate how many additional row if we have incomplete accounting data
     if (totPct < 100)
       extraRows = 1;

     // calculate the total number of rows needed to display/print all the info
     // add count - 1 to account for the blank separater between accounts
     prtDetail = new String[((count+extraRows)*3) + (count+extraRows-1)][2];

     // now load the printing array
     for (d=0; d < count; d++) {
       acctRow = newData.getRow(d);
       prtDetail[detCount][0] = G.gs ("CTO");
       prtDetail[detCount][1] = acctRow.getText(T.AAL_ACTNAME);
       detCount++ ;

       prtDetail[detCount][0] = G.gs ("AMT");
       prtDetail[detCount][1] = GUtil.format(acctRow.getNumber(fld_), 2);
       detCount++;

       prtDetail[detCount][0] = G.gs ("PCT");
       prtDetail[detCount][1] = GUtil.format(acctRow.getNumber(T.AAL_PERCENT), 2);
       detCount++;

       // Separator rows go only between accounts, never after the last one.
       if (d < count-1) {
         prtDetail[detCount][0] = " ";
         prtDetail[detCount][1] = " ";
         detCount++;
       }
     }

     // lastly, add the missing percent amount from the total allowable payee amount
     if (totPct < 100) {
       prtDetail[detCount][0] = " ";
       prtDetail[detCount][1] = " ";
       detCount++;

       prtDetail[detCount][0] = G.gs ("CTO");
       prtDetail[detCount][1] = showdef_ ;
       detCount++;

			 prtDetail[detCount][0] = G.gs ("AMT");
       prtDetail[detCount][1] = GUtil.format(repExpense_ - totAmt, 2);
       detCount++;

       prtDetail[detCount][0] = G.gs ("PCT");
       prtDetail[detCount][1] = GUtil.format(100 - totPct, 2);
     }  // totPct < 100
    } // get accounting rows
    return prtDetail;
  } // getPrintData()

  /**
   * getData
   */
  public GRow getData()
  {
    // Returns the live shared rows, not a copy, and never null.
    GRow gr = theData_;
    if (gr == null) gr = new GRow();
    return gr;
  }

}
