/*
 * Lays out Back, Next and a hidden Done button in one button group, and passes every change
 * notification on to the panel that contains it. onStart must run before onChange, because the
 * forwarding target is captured there.
 */
package exc.tea;

import exc.gx.G;
import exc.gx.GButton;
import exc.gx.GButtonGroup;
import exc.gx.GPanel;

public class TccSubButs extends GPanel
{
    private static final int       CXBUT = 60;
    private static final int       CYBUT = 22;

    private GPanel pan_;

    public GButton  fBack = null;
    public GButton  fNext = null;
    public GButton  fDone	= null;

    public void onStart()
    {
        GButtonGroup    group = new GButtonGroup();
        add(group);

        GButton     button;
        fBack = button = new GButton();
        button.setResize(0);
        button.setPicture("back3_.gif", 2);
        button.setText(G.gs_("BCK"));
        button.setMessage(1100);
        // The button is 30 pixels wider than its label's text, so a longer translated label widens
        // it.
        add(0, 0, 30+stringWidth(button,button.getText()), 24, button);
        group.add(fBack);

        fNext = button = new GButton();
        button.setResize(0);
        button.setPicture("next3_.gif", 2);
        button.setText(G.gs_("NXT"));
        button.setMessage(1200);
        add(fBack.right()+10, 0, 30+stringWidth(button,button.getText()), 24, button);
        group.add(fNext);

        fDone	= new GButton();
        fDone.setResize(0);
        fDone.setText(G.gs("DNE"));
        fDone.setMessage(1300);
        fDone.setVisible(false);
        // Done takes the same x as Next and starts hidden, so showing it puts it in Next's slot.
        add(fBack.right()+10, 0, CXBUT, CYBUT, fDone);
        group.add(fDone);

        pan_ = getGPanel();
    }

    public boolean onChange(int msg, Object pan, Object item, Object obj)
    {
        return pan_.onChange(msg, pan, item, obj);
    }
}
