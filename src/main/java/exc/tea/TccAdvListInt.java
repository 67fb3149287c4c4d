/*
 * Declares loadInfo taking a GRow, setChild, and getAdvDate returning an int.
 */
package exc.tea;

import exc.com.GRow;

public interface TccAdvListInt {
    public abstract void loadInfo(GRow rData);
    public abstract void setChild();
    public abstract int  getAdvDate();
    }
