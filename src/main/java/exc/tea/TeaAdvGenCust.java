/*
 * Adds one extra text entry, bound to OPENTEXT1, to the advance generation form and ties the
 * form's behaviour to it. The entry sits in the second column, on the first or second line
 * depending on the advance type. While the entry is blank, buttons are disabled, and it is locked
 * or unlocked together with the other fields. Message 1000 is blocked unless TccBase.gotAdvMon is
 * set.
 */
package exc.tea;

import exc.gx.G;
import exc.gx.GEntry;

/**
 * sample custom code
 */
public class TeaAdvGenCust extends TccAdvGen
                                 implements TccAdvInt
{
  private GEntry fTestField = null;
  private int index = 0;

  public void onStart()
  {
    super.onStart();

    // Type "R" places the field on line[1]. Every other type places it on line[0].
    index = type("R") ? 1 : 0;

    fTestField = new GEntry(drAdv.defineText(OPENTEXT1));
    fTestField.setLabelc(G.gs("ADV006"));
    fTestField.setTipText(G.gs("ADV007"));
    fTestField.setMaxLength(22);
    fTestField.setMaxCXRatio(Double.MAX_VALUE);
    fTestField.setMessage(100);
    fTestField.setKeyMessage(100);
    add(col2, line[index], 120, 18, fTestField);
  } //  onStart

//===========

  public boolean onOpen()
  {
    super.onOpen();
    return true;
  } // onOpen

//==========

  public boolean onChange(int msg, Object o1, Object o2, Object o3)
  {
    boolean rc = true;

    switch (msg)
    {
      case 1000:
      {
        // When gotAdvMon is false, message 1000 returns false and never reaches the base handler.
        rc = TccBase.gotAdvMon;
      } break;
    }

    if( rc )
      rc = super.onChange(msg, o1, o2, o3);

    return rc;
  } // onChange

//===========

  public boolean setButtons(boolean b)
  {
    // Buttons are only enabled when the test field is filled
    b &=  !(fTestField.isBlank());

    return b;
  } // setButtons

//==========

  public void protectFields(boolean p)
  {
    fTestField.setProtect(p);
  } // protectFields
} // class TeaAdvGenCust

//========== EOF
