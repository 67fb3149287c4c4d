package exc.tea;

import exc.com.GVector;
import exc.gx.GPanel;

/**
 * Summary panel for list panels.
 */
public class TeaSumLists extends GPanel
{
    /**
     * Set the list.
     */
    public void setList(GVector list) { }
}
