package exc.gx;

import java.awt.Menu;
import java.awt.MenuItem;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Listens to its own GMenuItems and, on a click, finds the nearest GPopMenu above the item and
 * hands the item to that menu's controller.
 */
public class GMenu extends Menu implements ActionListener {
    public GMenu( String title ) {
        super( title );
    }
    /**
     * Only items added through this overload get the listener.
     */
    public void add( GMenuItem item ) {
        item.addActionListener( this );
        super.add( item );
    }

    public void actionPerformed( ActionEvent ev ) {
        GXMenuInt gm = null;
        GMenuItem mi = ( GMenuItem )ev.getSource();
        Object item = mi;
        // Walks up the parent chain through nested menus; it stops at a GPopMenu, a non-MenuItem
        // parent or null, and without a GPopMenu the click is ignored.
        while ( item != null ) {
            if ( item instanceof GPopMenu ) {
                gm = ( ( GPopMenu )item ).getController();
                break;
            }
            if ( !( item instanceof MenuItem ) )
                break;
            item = ( ( MenuItem )item ).getParent();
        }
        if ( gm != null )
            gm.selected( mi );
    }
}
