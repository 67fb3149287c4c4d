package exc.tea;

import exc.com.GField;
import exc.gx.GCombo;

/*
** TccCity
**
** This is a GCombo subclass.  The only functional difference is that it
** can carry the type of loc expected for the list.
**=========================================================================
**                                PUBLIC METHODS
**=========================================================================
** TccCity.TccCity() (constructors)      Call the default
** TccCity.setLocType                    Set the type of loc expected
** TccCity.getLocType                    Get the type of loc expected
**=========================================================================
*/

public class TccCity extends GCombo {
  /**
   * -1 is what getLocType returns when setLocType was never called.
   */
  private int locType_=-1;
/*
** TccCity.TccCity (constructor)
*/
  public TccCity() { }
  /**
   * Binds the combo to a field; the no-argument form leaves it unbound.
   */
  public TccCity(GField fld) { super(fld); }
/*
** TccCity.setLocType
**
** Set the type of loc expected
*/
  public void setLocType(int type) {
    locType_=type;
    return;
  }
/*
** TccCity.getLocType
**
** Get the type of loc expected
*/
  public int getLocType() {
    return locType_;
  }
}
