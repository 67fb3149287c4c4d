/*
 * Same extra read-only text as the customer advance list, added to the TccAdvListFE variant. The
 * constructor links this object through setChild, and onStart places the text in the second
 * column. loadInfo fills it from column 8 of the advance row and shows it whenever details are
 * visible and the value is non-empty. Unlike the plain list, it does not check whether the advance
 * is a cash advance. Message 100 is consumed.
 */
package exc.tea;

import exc.com.GRow;
import exc.gx.G;
import exc.gx.GText;

import java.awt.Color;

/**
 * The custumer-adapted version of TccAdvListFE
 * <p>
 */
public class TeaAdvListFECust extends TccAdvListFE
                                 implements TccAdvListInt
{
  private GText  aTestField  = null;

  /**
   * Create the link with the referenced class
   */
  public TeaAdvListFECust()
  {
    // Registers this instance with the base list through setChild(this) as soon as it is built.
    setChild();
  } // TeaAdvListFECust

//===========

  public void onStart()
  {
    super.onStart();

    int idx = col2LineIndx;
    
    aTestField = new GText();
    aTestField.setLabelc(G.gs("ADV006"));
    aTestField.setTipText("");
    aTestField.setForeground(Color.blue.darker());
    add( col2, line[idx], 120, 18, aTestField );
    idx++;
  } //  onStart

//===========

  public boolean onOpen()
  {
    super.onOpen();
    return true;
  } // onOpen

//=======

  public boolean onChange(int msg, Object o1, Object o2, Object o3)
  {
    boolean rc = true;

    switch( msg )
    {
      // Message 100 returns true without reaching the base handler. Every other message goes to
      // the base handler.
      case 100:
      {

      } break;

      default:
        rc = super.onChange(msg, o1, o2, o3);
    } // End swicth
    return rc;
  } // onChange

//==========
  /**
   * This method connect the required link in the class hierarchy
   */
  public void setChild()
  {
    setChild(this);
  } // setChild

//==========

  public void loadInfo(GRow advNode)
  {
    boolean detailVisible = isDetailVisible();
    boolean isCashAdv = isCashAdv();

    GRow advRow = null;
    GRow advExp = null;
    GRow advPro = null;
    String sTestField = "";

    // Hidden whenever details are hidden. When details are shown, visibility depends only on
    // whether the text is empty.
    aTestField.setVisible(detailVisible);

    if( detailVisible )
    {
      advRow = getAdvRow();
      advExp = getAdvExpRow();
      advPro = getAdvPro();

      sTestField = advRow.getText(8);

      int idx = col2LineIndx;
      aTestField.setText(sTestField);
      // Example: column 8 holding any text shows the field for every advance type. An empty column
      // hides it.
      aTestField.setVisible( !sTestField.equals(""));
      aTestField.moveTo( col2, line[idx] );
      if( !sTestField.equals("") )
        idx++;
    }
  } // loadInfo

//==========

  public int getAdvDate()
  {
    // Always answers -1, whatever advance is loaded.
    return -1;
  } // getAdvDate
} // class TeaAdvListFECust

//===========  EOF
