/*
 * Menu item that keeps an arbitrary object, passed to the constructor and returned unchanged by
 * getObject.
 */
package exc.gx;

import java.awt.MenuItem;

public class GMenuItem extends MenuItem {
    private Object obj_ = null;

    public GMenuItem( String l, Object o ) {
        super( l );
        obj_ = o;
    }

    public Object getObject() {
        return( obj_ );
    }
}
