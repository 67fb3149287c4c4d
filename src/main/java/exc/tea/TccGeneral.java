package exc.tea;

import exc.com.GField;
import exc.com.GRow;
import exc.com.GVector;
import exc.gx.G;
import exc.gx.GButton;
import exc.gx.GCheckbox;
import exc.gx.GPanel;
import exc.gx.GTabs;
import exc.gx.GText;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;

public class TccGeneral extends GPanel {

    private GTabs theTabs = null;
    private Color instColor = Color.blue.darker();
    private GPanel lastOpen = null;
    private GRow grWork = null, grGen = null;

    protected GButton fReport_ = null;

    private String exc_[] = null;              // exclusion codes

    private GCheckbox chk_[] = null;
    private int chkCount_ = 0;

    public TccGeneral() {
        grWork = new GRow();
        grGen = G.data.getRow("CLM");
        exc_ = G.vars.getArray("GENEXC");
    }

    // This is called when the panel opens.
    public boolean onOpen() {
        // If there is data, show the report button, set status,
        // and set the focus to the button.
        fReport_.setVisible(G.data.getRow("CLM").getText(3).length()>0);

        Tea.setStatus(G.vars.getText("INST_GEN"));    // set status help
        if (fReport_.isVisible()) {
            fReport_.setFocus(true);
        }
        return true;
    }

    // The GridRow format of the general questions and their values differs from
    // the form the Panel uses. This routine addresses that by converting the
    // the general question panel info to a set of GridRow fields.
    protected void gen2work() {
        // The questions string in column 32 holds one character per general question, located by
        // ge.index. ensureQuesSize is called first so substring(index, index+1) stays in range.
        String s = TccBase.ensureQuesSize(grGen.getText(32));
        GVector v = TccBase.genObjectsEx_;
        int count = v.size();
        for(int i=0; i<count; i++) {
            TccGen ge = (TccGen)v.elementAt(i);
            // The work row uses the same column number as the character position; for example
            // index 4 copies character 4 of the string into column 4.
            grWork.setText(ge.index,s.substring(ge.index,ge.index+1));
        }
    }
    // After changes are made, converts the Panel's check boxes back to
    // the general question string in the GridRow.
    protected void work2gen() {
        String s = TccBase.ensureQuesSize(grGen.getText(32));
        char[] ca = s.toCharArray();
        GVector v = TccBase.genObjectsEx_;
        int count = v.size();
        for(int i=0; i<count; i++) {
            TccGen ge = (TccGen)v.elementAt(i);
            s = grWork.getText(ge.index);
            // Any value other than "X", including an empty or missing one, is written back as a
            // space, so only X and space ever reach the string.
            ca[ge.index] = s.equals("X")?'X':' ';
        }
        // Characters of questions not listed in genObjectsEx_ are kept as they were, because the
        // array starts from the existing string.
        grGen.setText(32,new String(ca));
    }

    // When the panel opens.
    public void onStart() {
        removeAll();    // remove any and all children to reset the panel

        // If the UI is classic, the title and buttons etc are arranged
        // different.
        boolean classic = G.isUI(G.UI_CLASSIC);
        Font font_ = G.getFont("Helvetica", Font.BOLD, 12);

        if (classic) {
            GText fGenLabel = new GText(G.gs("UAA"));
            fGenLabel.setForeground(Color.black);
            fGenLabel.setFont(G.FONT_BOLD);
            add(8, 6, fGenLabel);
        } else {
            backColor_ = G.COLOR_DIALOG_BACKGROUND;
            GText fTitle = new GText("General Report Information");
            fTitle.setFont(G.FONT_BIG);
            add(10, 15, 575, 0, fTitle);
        }
        boolean tb = TccBase.toolbar_;
        int yy = tb ? 35 : 50;      // initial y of first general q check

        if (!classic)
            yy += 35;           // modern look starts lower down

        int xx = classic ? 70 : 40; // initial x pos of first code text
        gen2work();         //  make the check box get field from the
                        // questions string
        /* Tabs on the bottom */
        theTabs = new GTabs();
        theTabs.setResize(2);
        if (classic) {
            if (tb) {
                add(30, 143, 558, TccBase.TEA_EXPENSE_CY + 6,
                theTabs);
            } else {
                add(30, 170,
                558, TccBase.TEA_EXPENSE_CY + 10, theTabs);
            }
        } else {
            if (tb) {
                add(15, 189,
                583, TccBase.TEA_EXPENSE_CY + 6, theTabs);
            } else {
                add(15, 216,
                583, TccBase.TEA_EXPENSE_CY + 10, theTabs);
            }
        }
        theTabs.setVisible(false);      // no tabs by default

        GText txt;  // general category x ques code text (when classic)

        GVector v = TccBase.genObjectsEx_;

        TccGen ge = null;

        int count = v.size();
        int k = 0;

        chk_ = new GCheckbox[count];
        chkCount_ = 0;
        GField df;
        GCheckbox chk;
        int adj = tb ? 21 : 22;
        if (!classic)
            adj -= 2;
        boolean nf = G.data.getRow("EXP").count()==0;
        for(int i=0; i<count; i++) {
            ge = (TccGen)v.elementAt(i);
            GPanel p = ge.getObject();
            boolean proceed = true;
            if (p!=null) {
                // Message 1000 lets the question's panel hide its checkbox; only an explicit false
                // skips it, and skipped questions take no row and do not move yy.
                proceed = false != p.onChange(1000,ge.key,null,null);
            }
            if (proceed) {
                if (classic) {  // For the classic look, we show the code
                    txt = new GText(ge.chklabel);   // box, then the description
                    txt.setResize(0);
                    add(xx,yy-1,150,18,txt);
                    txt.setFont(font_);
                    txt.setJustify(4);
                    txt.setBackground(G.COLOR_PANEL_BACKGROUND);
                    txt.setBorderStyle(3);
                } else {    // for the modern look, the checkbox contains the
                    txt = null; // code and description
                }
                df = grWork.defineText(ge.index);
                chk_[chkCount_++] = chk = new GCheckbox(df);
                chk.setResize(0);
                chk.setLabel(ge.chktext);
                chk.setMessage(100);
                // The Integer stored here is the position in genObjectsEx_, which differs from the
                // chk_ position once any question is skipped.
                chk.setObject(new Integer(i)); // index to TccGen
                if (!classic) {
                    chk.setBackground(G.COLOR_PANEL_BACKGROUND);
                }
                add(classic ? txt.right()+10 : xx, yy-3, chk);
                // Default selections apply only when there are no expense rows, so saved work is
                // not overwritten with defaults.
                if (ge.select && nf) {
                    df.setText("X");
                }
                if (ge.protect) {
                    chk.setProtect(true);
                }
                yy += adj;
                k++;
            }
        }
        // Writing back here saves the defaults set above into the question string before any tab
        // is built.
        work2gen(); // converts the checks back to the questions string

        // The tabs sit below the last checkbox row; with many questions they are pushed down to
        // yy.
        if (theTabs.top()<yy) {
            theTabs.moveTo(theTabs.left(),yy);
        }

        // replay the state of each checkbox so the checked ones
        // get their tabs
        for(int i=0; i<chkCount_; i++) {
            // Replaying message 100 for every checkbox builds the tabs for boxes already checked
            // in the stored data, in checkbox order. The check object is the Integer index into
            // genObjectsEx_, not the checkbox position.
            onChange(100,chk_[i].getText(),"",chk_[i].getObject());
        }
        GText fBox = null;
        GText fInst = null;
        if (!classic) { // for the modern look:
            fBox = new GText();
            fBox.setBorderStyle(6); // put a border
            fBox.setBorder(G.COLOR_TABS.darker());  // around the checkboxes
            fBox.setResize(2);
            fBox.setBackground(G.COLOR_PANEL_BACKGROUND);
            // This uses chk_[0] and chk_[chkCount_-1], so at least one checkbox must have been
            // created.
            add(10, 43, 597, chk_[chkCount_-1].bottom() - 36,
            fBox);

            /* Instructions at the top of the box */
            fInst = new GText(G.gs("UAX"));   // the instructions
            fInst.setFont(G.INST_FONT_BOLD);    // use the inst font
            fInst.setForeground(G.COLOR_INST);  // use instruction color
            add(chk_[0].left()-17, fBox.top() + 2, fInst);
        }
                // Draw the Report button
        String infoTxt = G.vars.getText("RPTBUTTON");
        if (infoTxt==null||((infoTxt!=null)&&infoTxt.trim().equals(""))) {
            infoTxt = G.gs("RI1");
        }
        fReport_ = new GButton(infoTxt);
        fReport_.setMessage(800);

        // The button width is the label's pixel width plus 12 of padding, measured with the
        // panel's current font.
        Graphics g = getPanel().getGraphics();
        FontMetrics fm = g.getFontMetrics();
        int cxBut = fm.stringWidth(infoTxt) + 12;
        if (classic) {
            if (TccBase.genpop_) {
                add(560 - cxBut / 2, 11, cxBut, 16, fReport_);
            }
        } else {
            fReport_.setPicture("u-rinfo.gif");
            fReport_.setResize(8);
            add(fBox.right() - cxBut - 32,
                    fBox.top() + (fBox.bottom() - fBox.top())/2 - 20,
                    cxBut+16, 50, fReport_);
        }
        // open the first tab if there are checked boxes. Try/catch is set in case there are no tabs
        try {
            // The first tab's object is opened through the same path as a tab click; when there
            // are no tabs the call throws and is ignored.
            onChange(200,"","",theTabs.getObject(0));
            theTabs.setTab(0);
        }catch(Exception e){}         
       // lock the checks if there are any expenses
        lockChecks(G.data.getRow("EXP").count()>0);
    }

    // Disables the checkboxes marked "once" that are checked, and those
    // marked "oncev" when next is set.
    protected void lockChecks(boolean next) {
        int count = chkCount_;  // checkboxes
        for(int i=0; i<count; i++) {
            int k = ((Integer)chk_[i].getObject()).intValue();
            TccGen ge = (TccGen)TccBase.genObjectsEx_.elementAt(k);
            // A box marked once locks after it has been checked; oncev locks whenever next is
            // true, whatever its state.
            if ((ge.once && chk_[i].getText().equals("X")) ||
                (ge.oncev && next))

                chk_[i].setEnabled(false);
        }
    }

    // When the tab is going away.
    public boolean onClose(Object next) {
        boolean forward = ((Boolean)next).booleanValue();
        if (forward) {
            // Moving forward out of this tab locks the oncev boxes; moving back leaves them as
            // they were.
            lockChecks(true);
        }
        return true;
    }

    // When the panel is about to go away.
    public boolean sendonClose() {
        // The open tab's panel is closed only when this panel itself agreed to close, and its
        // answer becomes the result.
        boolean rc = super.sendonClose();
        if (rc&&theTabs!=null) {
            GPanel lastOpen = (GPanel)theTabs.getSelectedObject();
            if (lastOpen!=null) {
                rc = lastOpen.sendonClose();
            }
        }
        return rc;
    }

    // This is where changes to the Panel are handled and acted upon.
    public boolean onChange(int msg, Object o1, Object o2, Object o3) {
        if (msg>=300&&msg<350) {
            // Messages 300 to 349 come from tabs added in case 100 with message id 300+i, so
            // msg-300 is the index into genObjectsEx_; tab 5 reports 305. Only the first 50
            // general objects can be reached this way.
            showTipText(((TccGen)TccBase.genObjectsEx_.elementAt(msg-300)).tabtip);
            // show tip text for the tab
            return true;
        }

        switch(msg) {   // switch on the message to get what to do
                case 100: { // when a checkbox is checked or unchecked
                    boolean show = false;
                    String text1 = GPanel.getText(o1);  // X or empty
                    int i = ((Integer)o3).intValue();
                    GVector genObjectsEx = TccBase.genObjectsEx_;
                    TccGen ge = (TccGen)genObjectsEx.elementAt(i);
                    if (theTabs==null) {
                        lastOpen = null;
                    } else {
                        lastOpen = (GPanel)theTabs.getSelectedObject();
                    }

                    boolean v = text1.equals("X");
                    if (v) {
                        // See if there is already a tab checked that is in the
                        // same exclusion list
                        for(int j=0; j<exc_.length; j++) {
                            // Each exclusion entry is searched with indexOf, so a code matches any
                            // entry that contains it as a substring, not only as a whole element.
                            if (exc_[j].indexOf(ge.code)==-1) {
                                continue;
                            }

                            int count = genObjectsEx.size();
                            for(int k=0; k<count; k++) {
                                TccGen ge1 = (TccGen)genObjectsEx.elementAt(k);
                                if (exc_[j].indexOf(ge1.code)==-1) continue;
                                if (ge1==ge          // don't count current
                                ||!grWork.getText(ge1.index).equals("X")) {
                                    continue;
                                }

                                // The new check is undone in the work row before the error box, so
                                // the box shows unchecked and Tea.genChanged and work2gen never
                                // see the rejected state.
                                grWork.setText(ge.index,"");
                                String[] se = {ge.chklabel,
                                ge1.chklabel};
                                errorBox(G.gs("IS1"),
                                         G.gss("ISC",se));
                                return false;
                            }
                        }
                    }
                    Tea.genChanged(ge.code,v);  // report the new state
                    work2gen();         // tell gen the status in gridrow

                    String name = ge.objectname;
                    GPanel p = ge.object;   // panel if any

                    if (name!=null) {
                        if (v) {
                            if (p!=null) {
                                // A panel with no parent has not been placed yet; it is added
                                // hidden, just below the tab row, only once. Later checks reuse
                                // it.
                                if (p.getGPanel()==null) {      // first time?
                                    p.setVisible(false);
                                    p.setResize(2);
                                    if (G.isUI(G.UI_CLASSIC)) {
                                        add(35, theTabs.top() + 25,
                                        547,
                                        TccBase.TEA_EXPENSE_CY - 22, p);
                                    } else {
                                        add(19, theTabs.top() + 28,
                                          574, TccBase.TEA_EXPENSE_CY - 25, p);
                                        }  // on top of the tabs
                                    }
                                // Message 1001 lets the panel decide whether it gets a tab; when
                                // it returns false the box stays checked but no tab is shown.
                                show = p.onChange(1001);
                            }
                        }
                        String label = ge.tablabel;  // the text of the tab
                        if (v) {
                            if (show) {
                                if (lastOpen!=null) {   // maybe tab on?
                                    // If the open tab refuses to close, the check is rolled back
                                    // in the work row, in Tea and in the question string, and the
                                    // new tab is never added.
                                    if (!lastOpen.sendonClose("T")) {
                                        grWork.setText(ge.index,
                                          !v?"X":"");
                                        Tea.genChanged(ge.code,!v);
                                        work2gen();
                                        return false;
                                    }
                                    showPanel(lastOpen,false);
                                }
                                showPanel(p,true);
                                if (p.isTabable()) {
                                    setCursor(p);
                                }
                            }
                        } else if (p!=null) {
                            // Unchecking asks the panel to close with "DELETE"; a refusal returns
                            // false before the tab is deleted, so the tab and its panel stay.
                            if (!p.sendonClose("DELETE")) {
                                grWork.setText(ge.index,
                                  !v?"X":"");
                                Tea.genChanged(ge.code,!v);
                                work2gen();
                                return false;
                            }
                            showPanel(p,false);
                        }
                        if (theTabs!=null) {
                            if (v) {    // checked
                                if (show) {
                                    theTabs.setTab(theTabs.add(label,200,300+i,p));
                                }
                            } else {        // unchecked
                                theTabs.delete(label);
                                lastOpen = (GPanel) theTabs.getSelectedObject();
                                if (lastOpen!=null) {
                                    showPanel(lastOpen,true);
                                }
                            }
                            // Tab visibility changes only at the edges: shown when the first tab
                            // appears and hidden when the last one goes. Counts in between leave
                            // it as is.
                            boolean fProcess = (v&&theTabs.count()==1) ||
                                               (!v&&theTabs.count()==0);
                            if (fProcess) {
                                theTabs.setVisible(v);
                            }
                        }
                    }
                }
                break;
                case 200: { // when the user clicks on a tab
                    GPanel q = (GPanel)o3;
                    lastOpen = (GPanel)theTabs.getSelectedObject();
                    if (q!=null) {
                        if (lastOpen!=null&&q!=lastOpen) {  // different?
                            // Switching to a different tab needs the current one to agree to
                            // close; a refusal keeps the current tab showing.
                            if (false==lastOpen.sendonClose("T")) {
                                return false;
                            }
                            showPanel(lastOpen,false);
                        }
                        if (q!=null) {
                            showPanel(q,true);
                        }
                    }
                }
                break;
                case 800: {
                    TeaStart ts = (TeaStart)G.createObject("exc.tea.TeaStart");
                    pop(ts.teaName_,"",801);
                }
                break;
                case 801: {
                    TeaStart ts = (TeaStart)G.createObject("exc.tea.TeaStart");
                    ts.updateTitle();   // refresh the window title
                }
                break;
                case 1000: {    // auto enter/exit settings
                    // Message 1000 fills the given array in place: slot 0 with "P" and slot 1 with
                    // "N".
                    String[] sa = (String[])o3;
                    sa[0] = "P";
                    sa[1] = "N";
                    return true;
                }
                case 1800: { // asking for the status text
                    String[] sa = (String[])o1;
                    sa[0] = G.gs("GQ1");
                }
                break;
                case 2500: {
                    fReport_.setVisible(true);
                    fReport_.setFocus(true);
                }
                break;
            }
            return true;
    }

    /**
     * Enables or disables only the first checkbox with this code; questions without a checkbox are
     * ignored.
     */
    protected void setEnabled(String code,boolean ena) {
        int count = chkCount_;
        for(int i=0; i<count; i++) {
            int k = ((Integer)chk_[i].getObject()).intValue();
            TccGen ge = (TccGen)TccBase.genObjectsEx_.elementAt(k);
            if (ge.code.equals(code)) {
                chk_[i].setEnabled(ena);
                break;
            }
        }
    }

    // Set a check from code (TccBase.getGenIndex()) and this leads to
    // onChange().
    protected boolean setCheck(String code,boolean check) {
        boolean rc = false;
        // A code not found gives -1, and then nothing changes and false is returned.
        int index = TccBase.getGenIndex(code);
        if (index!=-1) {
            // This goes through the same path as a user click, so exclusion rules and tab closing
            // can still refuse the change.
            TccGen ge = (TccGen)TccBase.genObjectsEx_.elementAt(index);
            grWork.setText(ge.index,check?"X":"");
            rc = onChange(100,check?"X":"",null,
               new Integer(index));
        }
        return rc;
    }

}
