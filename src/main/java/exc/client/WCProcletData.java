package exc.client;

import exc.com.WCObjectStream;

/**
 * The base class of WCProcletRequest and WCProcletResponse. This class supports 
 * sending and receiving name-value pairs.
 * <p>Sending/receiving of objects using this class is done through WCNameValue objects (callable
 * through the <I>get</I> and <I>add</I> methods).  The value of each WCNameValue pair may be a byte array, a
 * String, a GRow, or any WCObjectStream reference.
 *
 * This class implements the methods defined in the <I>WCObjectStream Interface</I>.  
 * Those methods are <I>toStream</I> and <I>fromStream</I>.  These methods are used 
 * by the WCBufferedStream family of classes and are intended for internal use.  See 
 * those methods for further details.
 *
 * @see exc.com.WCObjectStream
 * @see exc.client.WCNameValue
 */
public 
class 
    WCProcletData 
extends 
    WCVector 
implements 
    WCObjectStream
{
    /**
     * When false, dbg has no effect.
     */
    static final boolean debug = false;
  
  public 
  WCProcletData()
  {
  }
  
  public
  void 
  add(WCNameValue nv)
  {
    super.addElement(nv);
  }
  
  public 
  void 
  add(String name, Object o)
  {
    // A null or unsupported value makes WCNameValue throw IllegalArgumentException, and nothing is
    // added.
    super.addElement(new WCNameValue(name, o));
  }
  
  public 
  void 
  addGRow(String name, byte[] g)
  {
    // g must be a buffered GRow, because it is written out raw and read back as a GRow.
    WCNameValue nv = new WCNameValue(
      name, g, WCNameValue.GROW_TYPE);
    super.addElement(nv);
  }
  
  /**
   * Duplicate names are allowed. The first pair added wins, and null is returned when nothing
   * matches. A null name throws NullPointerException.
   */
  public
  Object
  get(String name)
  {
    Object ret = null;
    Object next = null;
    int l = super.size();
    
    for (int i = 0; i < l; i++)
    {
      next = super.elementAt(i);
      // Elements that are not WCNameValue are skipped.
      if (next instanceof WCNameValue)
      {
        WCNameValue nv = (WCNameValue) next;
        if (name.equals(nv.getName()))
        {
          ret = nv.getValue();
          break;
        }
      }
    }

    return ret;
  }

  protected void dbg(String s) { 
  }
}
