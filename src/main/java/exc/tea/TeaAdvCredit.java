package exc.tea;

import exc.com.GRow;
import exc.gx.G;

/**
 * Specific management of the Expense class used
 * when we want to allow Avances and Credit
 * list to be combined
 */

class TeaAdvCredit extends TeaExpBase
{
  private boolean gotRemain = false;
  private GRow saveExp = null;
  private String payCode = "";

  private final static int CRD_ADVKEY;
  static
  {
    TccAdvMon adv = exc.tea.TccBase.adv;
    CRD_ADVKEY = 74;
  }

//===========

  protected void onStart(GRow drExp)
  {
    super.onStart(drExp);

    e.fPay.setEntry(false);
    e.fPay.setSearch(true);
  }

//===========

  public void onNew(GRow drExp)
  {
    // Parent rows in column 46 are counted; with no parent the count is 0.
    GRow itemc     = e.getParent();
    int countc     = (itemc == null ? 0 : itemc.getRow(46).count());

    gotRemain = false;

    // Suppress the advance link
    if( e.type_ == 2 && countc != 0 )
    {
      drExp.setText(20, "");
      drExp.setText(21, "");
      drExp.setText(CRD_ADVKEY, "");
    }

    super.onNew(drExp);
  }

//===========

  public boolean onOpen()
  {
    return true;
  }

//===========

  protected void onDisplay(GRow drExp)
  {
    // Kept so onChange and protectData can reach the last displayed row; both use it without a
    // null check, so onDisplay must run first.
    saveExp = drExp;
    GRow itemc     = e.getParent();
    GRow itemp = drExp.getRow(46);
    int countc     = (itemc == null ? 0 : itemc.getRow(46).count());
    int countp     = (itemp == null ? 0 : itemp.count());

    // Clear the advance link when the advance was not applied
    TccCard t1 = (TccCard) G.getObject("exc.tea.TccCard");
    // For types other than 2, an advance that is not applied and has no rows in column 46 loses
    // its link before display.
    if( e.type_ != 2                      &&
        !t1.isApplied(drExp)              &&
        countp == 0                         )
    {
      drExp.setText(20, "");
      drExp.setText(21, "");
      drExp.setText(CRD_ADVKEY, "");
    }
    super.onDisplay(drExp);
  }

//===========

  public boolean onCheck(GRow drExp)
  {
    boolean rc = true;

    String payCode = e.getPayCode( drExp );
    String payObj  = (String) e.fPay.getSelectedObject();
    String payApp = drExp.getText(CRD_ADVKEY);

    // The check passes with either a selected payment object or an existing advance key; an error
    // is shown only when both are empty.
    if ((payObj != null && !payObj.equals("")) || !(payApp.equals("")) )
    {
      // Amounts and the link are written only when no advance key exists yet; an existing key
      // leaves the row as it is.
      if (payApp.equals(""))
      {
        double amt     = e.fAmt.getNumber();
        double amtorig = 0.0;

        drExp.setNumber(3, amt);  // keep total amount entered
        e.setUSAmount();
        amtorig = drExp.getNumber(4);

        drExp.setNumber(5, amt);
        drExp.setNumber(6, e.fAmt.getNumber());
        // This is the local payCode from getPayCode, not the field of the same name.
        drExp.setText(21, payCode);

        drExp.setText(CRD_ADVKEY, payObj);
      }
    }
    else
    {
      e.errorBox(G.gs("ADV059"));
      rc = false;
    }


    return rc;
  }

//===========

  public boolean onChange(int msg, Object o1, Object o2, Object o3)
  {
    switch (msg)
    {
      case 10020:
      {
        e.fAmt.getNumber();
        // As we update the cash expense, cancel the advance link
        if ( e.fAmt.getNumber() > 0 )
        {
          e.error(e.fAmt, G.gs("ONA"));
          return false;
        }

        // The link is cleared only when the amount is zero or negative.
        saveExp.setText(CRD_ADVKEY, "");
      } break;

      case 10030:
      {
        // As we update the non cash expense, cancel the advance link
           saveExp.setText(CRD_ADVKEY, "");
      } break;
    }
    return super.onChange(msg, o1, o2, o3);
  }

//===========

  protected void protectData(boolean fCard, boolean fItem)
  {
    String payObj = (String) e.fPay.getSelectedObject();
    TccAdvMon adv = TccBase.adv;

    // Keep the credit card read only associated with an advance
    e.fPay.setProtect("/CADV/MADV/PADV/".indexOf(String.valueOf(new StringBuffer("/").append(e.getPayCode(saveExp)).append("/")))
                      != -1);

    // UpperClass
    super.protectData(fCard, fItem);
  }
}

//=========== EOF
