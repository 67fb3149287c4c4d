/*
 * Customer variant of the advance list that shows one extra read-only text in the second column.
 * The constructor links this object into the list hierarchy through setChild. onStart creates the
 * text. loadInfo fills it from column 13 of the current advance row and shows it only for a cash
 * advance with a non-empty value while details are visible. Message 100 is consumed and all other
 * messages go to the base list.
 */
package exc.tea;

import exc.com.GRow;
import exc.gx.G;
import exc.gx.GText;

import java.awt.Color;

/**
 * The custumer-adapted version of TccAdvList
 * <p>
 */
public class TeaAdvListCust extends TccAdvList
                                 implements TccAdvListInt
{
  private GText  aTestField  = null;

  /**
   * Create the link with the referenced class
   */
  public TeaAdvListCust()
  {
    // Registers this instance with the base list through setChild(this), before any other method
    // runs on it.
    setChild();
  } // TeaAdvListCust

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
      // Message 100 returns true without reaching the base handler.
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

    // Hidden whenever details are hidden. When details are shown, the next check narrows
    // visibility further.
    aTestField.setVisible(detailVisible);

    if( detailVisible )
    {
      advRow = getAdvRow();
      advExp = getAdvExpRow();
      advPro = getAdvPro();

      sTestField = advRow.getText(13);

      int idx = col2LineIndx;
      aTestField.setText(sTestField);
      // Example: a cash advance whose column 13 holds text shows the field. A non-cash advance
      // hides it even when the text is present.
      aTestField.setVisible(isCashAdv && !sTestField.equals(""));
      aTestField.moveTo( col2, line[idx] );
      if(isCashAdv && !sTestField.equals("") )
        idx++;
    }
  } // loadInfo

//==========

  public int getAdvDate()
  {
    // Always answers -1, whatever advance is loaded.
    return -1;
  } // getAdvDate
} // class TeaAdvListCust

//===========  EOF
