/*
 * Clears an advance against an expense: the account field is dropped, and picking a payment key
 * looks up the advance and pre-fills the amount with its remaining balance. The gotRemain flag
 * carries the result of that lookup from onChange to protectData, which locks the amount only when
 * a positive balance was found. onNew resets the flag. onCheck refuses an expense with no payment
 * selected and otherwise copies the amount into the expense row.
 */
package exc.tea;

import exc.com.GRow;
import exc.gx.G;

/**
 * Expense handling for clearing an advance
 */

class TeaAdvClear extends TeaExpBase
{
  /**
   * True only after the last lookup found an advance with a remaining balance above zero. It
   * decides whether the amount field is locked.
   */
  private boolean gotRemain = false;

  protected void onStart(GRow drExp)
  {
    super.onStart(drExp);

    e.delete(e.fAcct);
    e.delete(e.fAcctBut);
  }

//===========

  public void onNew(GRow drExp)
  {
    // Reset before the base handling so the amount lock from an earlier advance does not carry
    // over to the new expense.
    gotRemain = false;

    super.onNew(drExp);
  }

//===========

  protected void onDisplay(GRow drExp)
  {
    super.onDisplay(drExp);
  }

//===========

  public boolean onCheck(GRow drExp)
  {
    boolean rc = true;

    String payObj = (String) e.fPay.getSelectedObject();

    // With no payment selected, the check shows the ADV059 message and returns false, so the
    // expense is not accepted.
    if (payObj != null && !payObj.equals(""))
    {
      double amt     = e.fAmt.getNumber();
      double amtorig = 0.0;

      // The entered amount is stored in column 3 before setUSAmount runs, then stored again in
      // columns 5 and 6.
      drExp.setNumber(3, amt);
      e.setUSAmount();
      amtorig = drExp.getNumber(4);

      drExp.setNumber(5, amt);
      drExp.setNumber(6, e.fAmt.getNumber());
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
      case 10030:
      {
        String payObj = (String) e.fPay.getSelectedObject();
        GRow advRows  = null;
        GRow advRow   = null;
        double remain = 0.0;

        // remain is still 0 here, so this always clears the flag, and unlocks the amount, before
        // the lookup.
        gotRemain = remain > 0;
        e.fAmt.setProtect(gotRemain);

        if (payObj != null && !payObj.equals(""))
        {
          // Only a single match fills the amount. With no match, or with several, the amount stays
          // as typed and unlocked. Example: a remaining balance of 150.0 sets the amount to 150.0
          // and locks it. A balance of 0 sets it to 0 and leaves it editable.
          advRows = TccBase.adv.findAdvKey(payObj);

          if(advRows != null && advRows.count() == 1)
          {
            advRow = advRows.getRow(0);
            remain = advRow.getNumber(32);
            e.fAmt.setNumber(remain);
            gotRemain = remain > 0;
            e.fAmt.setProtect(gotRemain);

            e.resetRate();
            e.setUSAmount();

            // Etant donné que l'on a retrouve le code de l'enregistrement tous les champs sont en readonly
            e.fCtry.setProtect(true);
            e.fRate.setProtect(true);
          }
        }
      }
    }

    // The base handler runs for every message, including 10030 after the lookup.
    return super.onChange(msg, o1, o2, o3);
  }

//===========

  protected void protectData(boolean fCard, boolean fItem)
  {
    String payObj = (String) e.fPay.getSelectedObject();

    e.fCtry.setProtect(true);
    e.fRate.setProtect(true);
    // Country and rate are always locked here. The amount follows the result of the last lookup.
    e.fAmt.setProtect(gotRemain);

    // UpperClass
    super.protectData(fCard, fItem);
  }

//===========

  protected boolean onDataEntry()
  {
    return true;
  }
}

//=========== EOF
