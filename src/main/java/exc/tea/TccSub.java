package exc.tea;

import exc.com.GRow;
import exc.com.GUtil;
import exc.gx.G;
import exc.gx.GButton;
import exc.gx.GButtonGroup;
import exc.gx.GPanel;
import exc.gx.GTabs;
import exc.gx.GXItem;

import java.awt.Color;
import java.awt.Font;

/*  Panel that shows the sub-screens listed in the "SUB" variable, either as
    tabs or as buttons, depending on what each sub-screen answers to message 1000.
*/

public class TccSub extends GPanel {
    private static final int CXBUT = 50;
    private GButtonGroup butGrp_;
    private TeaSum ts_ = null;              // summary panel
    private GTabs theTabs_ = null;  // access to controls on the tab bar
    // tab bar:
    private static final int XTAB = G.isUI(G.UI_CLASSIC) ? 15 : 10;      // left of tabs
    private static final int YTAB = 15;
    private static final int CXTAB = 595;   // width of tabs
    private static final int CYTAB = 352;   // height of tabs (352)

    // these correspond to the internal screen for a tab, does not include tab bar:
    protected static final int XPIC = 5;
    protected static final int YPIC = 5;
    protected static final int XHEAD = G.isUI(G.UI_CLASSIC) ? 45 : 30;
    protected static final int YHEAD = 8;
    protected static final int XBODY = G.isUI(G.UI_CLASSIC) ? 25 : 30;
    protected static final int YBODY = 45;
    // title color for screens
    protected static final Color COLOR_HEAD = G.isUI(G.UI_CLASSIC) ? Color.blue.darker() : G.COLOR_INST;
    protected static Font FONT_HEAD = null;
    
    private int lastShow_ = 0;                  // last visible index
    private Object[][] secs_ = null;        // configuration from the SUB variable: title, panel class, tip
    private Object[][] secso_ = null;       // actual open panels
    private TccSubButs bb_ = null;      // back/next buttons when there is no toolbar
    protected String[] sa_ = new String[3];      // reply to message 1000: type, force flag, title
    private boolean[] tabEna_;
    private static final Boolean BOOLTRUE = new Boolean(true);
        
    private boolean tb;                             // toolbar instead of buttons
    private GRow saveExcs_ = null;        // exceptions, set by the rules
    private GPanel nextActive_ = null;              // next screen to show if this one doesn't allow clicking on another tab

    public void onStart() {
        if (!G.isUI(G.UI_CLASSIC)) backColor_ = G.COLOR_DIALOG_BACKGROUND;
        // set static variables
        FONT_HEAD = G.isUI(G.UI_CLASSIC) ? G.getFont("TimesRoman", Font.BOLD+Font.ITALIC, 17) : G.FONT_BIG;

        butGrp_ = new GButtonGroup();
        add(butGrp_);
        
        String[] sa = G.vars.getArray("SUB");
        secs_ = new String[sa.length][];
        // Each SUB entry is split on '~' into title, panel class name and tooltip text.
        for (int i=0; i<sa.length; i++) secs_[i] = GUtil.getTokens(sa[i], '~');
        secso_ = new Object[secs_.length][3];
        
        int xx = 10;
        int aa = 22;
        
        theTabs_ = new GTabs();
        
        tb = TccBase.toolbar_;
        
        
        if (G.isUI(G.UI_CLASSIC)) {
	        if (tb) {
	        	add(XTAB,11,CXTAB, CYTAB-25, theTabs_);
	        } else {        
	        	add(XTAB,YTAB,CXTAB, CYTAB, theTabs_);
	        	this.bb_ = new TccSubButs();
	        	add(theTabs_.right()-140, theTabs_.bottom()-15, 130, 6, bb_);
	        }
        } else if (tb) {
        	add(XTAB,11,CXTAB+5, CYTAB-50, theTabs_);
        } else {        
        	add(XTAB,YTAB,CXTAB, CYTAB, theTabs_);
        	this.bb_ = new TccSubButs();
        	add(theTabs_.right()-140, theTabs_.bottom()-15, 130, 6, bb_);
        }
    }
    public boolean onOpen() {

        if(theTabs_!=null && theTabs_.getSelectedObject()!=null){
            int lastIndex = ((Integer)theTabs_.getSelectedObject()).intValue();
            
            // Before rebuilding, the previously selected panel is hidden so it does not stay
            // visible under the new layout.
            if (lastIndex >= 0) {
                GPanel lastOpen = ((GPanel)secso_[lastIndex][0]);
                if (lastOpen != null) {
                    Tea.onShow(lastOpen, false);
                    showPanel(lastOpen, false);
                }
            }
        }
        
        TeaSum ts = (TeaSum)G.createObject("exc.tea.TeaSum");
        ts.calcTotalExpense();
        // Rules run before the panels are asked message 1000, so their answers can depend on the
        // fresh exceptions stored in saveExcs_.
        TccRule.runRules();
        saveExcs_ = TccRule.getResult();
        
        int first = -1;
        int tabno = 0;
        GButton[] buts = new GButton[secs_.length];
        int[] tabs = new int[secs_.length];
        int butCount = 0;
        int tabCount = 0;
        int forceIndex = -1;
        
        for (int i=0; i<secs_.length; i++) {
            GPanel p = (GPanel)G.createObject((String)secs_[i][1]);  
            // The title slot is reset for each panel, so a title left by the previous panel's
            // reply is not reused.
            sa_[2] = null; 
            GXItem it = (GXItem)secso_[i][1];                           // open window
            if (p.onChange(1000, "SUB", null, sa_)) {
                if (sa_[2] != null) secs_[i][0] = sa_[2];
                // Only the first character of the reply type is checked; 'B' asks for a button,
                // and anything else gives a tab.
                if (sa_[0].charAt(0) == 'B') {                                 // we want a button here
                    // The panel switched from tab to button since the last open. The cached object
                    // is cleared and recreated so the new button wraps a fresh panel rather than
                    // the one placed on the tab area.
                    if ((it != null) && (it instanceof GPanel)) { // we opened the wrong object last time
                        remove(it);
                        G.clearObjects((String)secs_[i][1]);
                        p = (GPanel)G.createObject((String)secs_[i][1]);  
                        it = null;
                    }
                    if (it == null) {
                        it = new GButton((String)secs_[i][0]);
                        ((GButton)it).setObject(p);
                        it.setMessage(888);
                    }
                    buts[butCount++] = (GButton)it;
                } else {
                    // This is the reverse case: a button now becomes a tab. The cached object is
                    // cleared and the panel recreated before it is added to the view.
                    if ((it != null) && (it instanceof GButton)) {   // was a button here, but no longer is?
                        G.clearObjects((String)secs_[i][1]);
                        p = (GPanel)G.createObject((String)secs_[i][1]);
                        remove(it);                                                     // yes, clear it!
                        it = null;
                    }
                    if (it == null) {
                        // add to view:
                        it = p;
                        if(G.isUI(G.UI_CLASSIC)) {
                            if (tb) {
                                add(XTAB+1,34,CXTAB-3, CYTAB-50, p);
                            } else {
                                add(XTAB+1,YTAB+23,CXTAB-3, CYTAB-24, p);
                            }

                        } else if (tb) {
                            add(XTAB + 3, 38, CXTAB, CYTAB - 81, p);
                        } else {
                            add(XTAB + 3, YTAB + 27, CXTAB, CYTAB - 55, p);
                        }
                    }
                    if (first == -1) first = i;
                    // forced viewing of Sub: tab?
                    if (GUtil.isCreating() && (forceIndex == -1) && (sa_[1] != null) &&
                        (sa_[1].charAt(0) == 'Y')) {
                        // The forced tab's position is the count of tabs already placed, but never
                        // less than 1, so if the first tab is forced, the second stays enabled
                        // too. For example, when it becomes the third tab (tabCount 2), forceIndex
                        // is 2, and tabs 0 to 2 stay enabled while every later tab is disabled
                        // below.
                        forceIndex = (tabCount > 0) ? tabCount : 1;
                    }
                    tabs[tabCount++] = i;
                }
            } else if (it != null) {
                remove(it);
                it = null;
            }
            // Each secso_ row holds the panel, the item placed on screen (button, panel or null),
            // and the enabled flag, in that order.
            secso_[i][1] = it;      // to know if we need a button or not
            secso_[i][0] = p;
            secso_[i][2] = BOOLTRUE;        // enabled flag
        }
        
        // draw the buttons
        // force them to the top-right corner no matter what
        int buttonX = XTAB+595-butCount*85+4;
        buttonX -= 40;
        int buttonY = 11;
        if (!G.isUI(G.UI_CLASSIC)) { buttonY--; }
        butGrp_.clear();
        for (int i=0; i<butCount; i++) {
            GButton but = buts[i];
            but.setResize(8);
            // Only a button not yet placed in this panel is added. A reused one is just moved.
            if (but.getGPanel() == null) {
                add(buttonX,buttonY,120,G.isUI(G.UI_CLASSIC)?16:20,but);
            } else {
                but.moveTo(buttonX,buttonY);
            }
            this.butGrp_.add(but);
            buttonX += 85;
        }
        
        theTabs_.deleteAll();
        if (tabCount == 0) return true;     // no tabs to show
        
        tabEna_ = new boolean[tabCount];
        // Tab numbering continues after the tabs of the enclosing TeaStart, so these read as later
        // steps of the same sequence.
        int tabcnt = 1 + ((TeaStart)this.getGPanel()).tabCount();
        for (int i=0; i<tabCount; i++) {
            int j = tabs[i];
            theTabs_.add(tabcnt++ + ". "+secs_[j][0]+" ", 100, 101, new Integer(j));
            // Only tabs after forceIndex are disabled. Moving forward re-enables them one at a
            // time, in the message 100 handling.
            boolean disabled = ((forceIndex >= 0) && (i > forceIndex));
            theTabs_.setEnabled(i,!disabled);
            secso_[j][2] = new Boolean(!disabled);
        }
        // The last shown panel is reselected only if it is still a tab. Otherwise the view stays
        // on the first tab.
        if (forceIndex == -1) { // not forced: reselect the last shown tab
            for (int i=0; i<tabCount; i++) {
                if (tabs[i] == lastShow_) {
                    first = lastShow_;
                    theTabs_.setTab(i);
                    break;
                }
            }
        }
        // first is an index into secs_, not a tab position. Since tabCount is above zero here,
        // first was set in the loop. When no earlier tab was reselected, it is the first panel
        // that became a tab.
        GPanel p = (GPanel)secso_[first][0];
        Tea.onShow(p, true);
        Tea.setStatus("");
        showPanel(p, true);
        lastShow_ = first;
        if (!tb) {
            this.showPanel(this.bb_, true);
            this.setButtons(-1);
        }
        if (TccBase.getAccounting("TOTAL")) {
        	GPanel pane = this.getGPanel(); 
        	layoutItem(pane.cx, pane.cy, pane.getOrigCX(), pane.getOrigCY());
        }

        return true;
    }
    
    /** make sure a tab is opened for an item that was previously hidden; return that
     * index or -1 if failure */
    private int activateTab(GPanel p) {
        for (int i=0; i<secso_.length; i++) {
            if (((GPanel)(secso_[i][0])) == p) {
                int j = 0;
                for (; j<theTabs_.count(); j++) {
                    int index = ((Integer)theTabs_.getObject(j)).intValue();
                    if (index == i) {
                        theTabs_.setEnabled(j,true);
                        theTabs_.setTab(j,false);
                        return i;       // already active
                    }
                    // Tabs are kept in secs_ order. Stopping at the first larger index makes j the
                    // insert position that preserves that order.
                    if (index > i) break;
                }
                if (tb)
                    add(XTAB+1,34,CXTAB-3, CYTAB-50, p);
                else
                    add(XTAB+1,YTAB+23,CXTAB-3, CYTAB-24, p);
                // make the selected tab open
                secso_[i][1] = p;
                secso_[i][0] = p;
                secso_[i][2] = BOOLTRUE;
                // The tab is inserted with blank text, and then every tab is relabeled so the step
                // numbers stay consecutive.
                theTabs_.insert(" ", 100, 101, new Integer(i), null, j);
                int tabcnt = 1 + ((TeaStart)this.getGPanel()).tabCount();
                for (int x=0; x<theTabs_.count(); x++) {
                    int index = ((Integer)theTabs_.getObject(x)).intValue();
                    theTabs_.setText(x, tabcnt++ + ". "+secs_[index][0]+" ");
                }
                theTabs_.setTab(j, false);
                return i;
            }
        }
        return -1;
    }
    
    private void setButtons(int index) {
        if (tb) return;         // no buttons, no problem
        // enable/disable buttons based on the selected tab
        if (index == -1) index = theTabs_.getSelectedIndex();
        boolean backen = true;
        boolean nexten = true;
        // On the first tab, Back is disabled. On the last, Next is disabled, and a single tab
        // disables both.
        if (index == 0) { backen = false; }
        if (index == theTabs_.count()-1) { nexten = false; }
        bb_.fBack.setEnabled(backen);
        bb_.fNext.setEnabled(nexten);
    }
    
    public boolean onChange(int msg, Object o1, Object o2, Object o3) {
        GPanel.getText(o1);
        switch (msg) {
        case 100:   // selected this tab
            int index = ((Integer)o3).intValue();
            int tabno = ((Integer)o1).intValue();

            GPanel q = (GPanel)secso_[index][0];
            int lastIndex = ((Integer)theTabs_.getSelectedObject()).intValue();
            GPanel lastOpen = ((GPanel)secso_[lastIndex][0]);// last 'visible'
                // Direction decides how a refused close is handled. Moving forward is blocked,
                // while moving backward rearranges which tabs are enabled.
                boolean forward = lastIndex < index;
                boolean result = true;
                if (q != null) {
                    if ((lastOpen != null) && (lastOpen != q) &&
                            !processClose(lastOpen, forward, tabno)) {
                        // If the old panel refused to close and no next panel was named, the
                        // selection is rejected and the view stays where it was.
                        if (this.nextActive_ == null) return false;
                        index = activateTab(nextActive_);
                        nextActive_ = null;
                        if (index <= -1) return false;
                        q = (GPanel)secso_[index][0];
                        forward = false;
                        // The requested tab was not the one shown, so the caller is told the
                        // selection did not go through as asked.
                        result = false;
                        tabno = theTabs_.getSelectedIndex();
                        // Opening the exceptions panel this way also posts message 500, which
                        // shows the rule exceptions info box.
                        if (q instanceof TccExceptS) {
                            postMessage(500);
                        }

                    }
                    if (q != null) {
                        Tea.onShow(q, true);
                        Tea.setStatus("");
                        showPanel(q, true);
                        lastShow_ = index;
                        // Moving forward unlocks the tab after the one now shown, releasing tabs
                        // disabled by a forced tab one at a time.
                        if (forward) theTabs_.setEnabled(tabno+1, true);
                        setCursor(q, false);
                        if (!tb) toFront(bb_);
                    }
                    // The old panel is hidden only after the new one is shown, and never when they
                    // are the same panel.
                    if ((lastOpen != null) && (lastOpen != q)) {
                        Tea.onShow(lastOpen, false);
                        showPanel(lastOpen, false);
                    }
                }
                setButtons(tabno);
                if (tb) {
                    ((TeaStart)this.getGPanel()).setNext(tabno < theTabs_.count()-1);
                }
	            return result;
        case 101:   // tooltip
            index = ((Integer)o3).intValue();
            this.showTipText((String)secs_[index][2]);
            break;
        case 500:   // show rule exceptions info
            infoBox(G.gs("RITT"), G.gs("RIT"));
            break;
        case 888:   // button pressed: pop up its panel
            pop((GPanel)o3);
            break;
        case 1000:  // Sub
            String[] sa2 = (String[])o3;
            // When nested as a sub-screen itself, this panel asks to be a tab ("P") and not forced
            // ("N").
            sa2[0] = "P"; sa2[1] = "N";
            return true;
        case 1100:  // scroll left
            return theTabs_.scroll(false);
        case 1200:  // scroll right
            return theTabs_.scroll(true);
        case 1201:  // is there a next tab?
            // Before onStart has created the tab bar, this reports that a next tab exists.
            if (theTabs_ == null)
            	return true;
            return theTabs_.getSelectedIndex() < theTabs_.count() - 1;
        case 1800:  // pass on to the selected panel
            String[] sa = (String[])o1;
            GPanel p = (GPanel)secso_[((Integer)theTabs_.getSelectedObject()).intValue()][0];
            p.onChange(1800,sa,null,null);
            break;
        default:
            break;
        }            
        return true;
    }
    
    private boolean processClose(GPanel lastOpen, boolean forward, int tabno) {
        // returns true for OK, false for error
        boolean[] args = new boolean[]{forward, false};
        // A refused close on a forward move blocks the move. On a backward move it only changes
        // which tabs are enabled, and true is still returned.
        if (false == lastOpen.sendonClose(args)) {
            if (forward) return false;
            // enable tabs up to the panel that refused to close, disable the rest:
            GTabs tabs = theTabs_;
            int cnt = tabs.count();
            boolean enabled = true;
            // Tabs up to and including the refusing panel stay enabled. Every tab after it is
            // disabled.
            for (int i=0; i<cnt; i++) {
                tabs.setEnabled(i,enabled);
                int index = ((Integer)tabs.getObject(i)).intValue();
                if (((GPanel)secso_[index][0]) == lastOpen) enabled = false;
            }
        }
        return true;
    }
/** 
    return a GRow object of exceptions for rule processing 
*/
    public GRow getSaveExcs() {
        return saveExcs_;
    }
/** 
    Reset the exceptions.
*/
    public void resetExcs(GRow gr) {
        saveExcs_ = gr;
    }
    
    public void setNextActive(GPanel p) {
        nextActive_ = p;
    }
}
