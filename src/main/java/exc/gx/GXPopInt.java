package exc.gx;

import java.awt.Component;

/**
* Interface for things that can return their embedded control and native component.
*/
interface GXPopInt
{
    /**
     * Returns the embedded control.
     */
    GXItem getControl();
    /**
     * Returns the native component behind the control.
     */
    Component getNative();
}

// end of file
