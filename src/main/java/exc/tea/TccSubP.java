/*
 * Shows a print-options dialog with a list of what to print, a marker beside the chosen row, and
 * OK, Preview and Cancel buttons. onStart reads the stored defaults, decides whether the
 * transaction options are offered, and fills the list. onOpen selects the default and hides Cancel
 * when the dialog sits inside a TccSub. onChange tracks the choice and starts printing or
 * previewing through TeaPrint. The chosen option and both defaults are static, so every instance
 * shares them.
 */
package exc.tea;

import exc.com.GRow;
import exc.com.GUtil;
import exc.gx.G;
import exc.gx.GButton;
import exc.gx.GButtonGroup;
import exc.gx.GList;
import exc.gx.GPanel;
import exc.gx.GPicture;
import exc.gx.GText;

import java.awt.Color;
import java.awt.Font;

public class TccSubP extends GPanel
{
    public static final int NO_PRINT = 0;
    public static final int TRN = 1;          // Transaction itself
    public static final int TRN_SUM = 2;      // Transaction with brief summary
    public static final int TRN_SUM_DET = 3;  // Transaction with brief summary & full details
    public static final int SUM = 4;          // Brief summary
    public static final int SUM_DET = 5;      // Brief summary and full details

    public boolean classic_ = G.isUI(G.UI_CLASSIC);
    /**
     * This relies on classic_ being declared above, since field initializers run in order.
     */
    private Color instColor = classic_ ? Color.blue.darker() : G.COLOR_INST;
    private Font font1 = classic_ ? G.getFont("TimesRoman", Font.BOLD + Font.ITALIC, 17) : G.INST_FONT_BOLD;
    private static final Font font2 = G.getFont("Helvetica", Font.BOLD, 11);

    private GList theList = null;
    private GText fSelected = null;
    private GButton fCancel = null;
    private GButton fPreview = null;

    private static final String NOTRANS = new StringBuffer().append(
                                              GUtil.CANC).append(GUtil.DRFT).append(GUtil.REJC).toString();

    /**
     * Holds the value of the chosen list entry, not its index; onStart resets it to gotRec_ or
     * noRec_.
     */
    private static int selection_ = NO_PRINT;
    private static int gotRec_ = TRN;
    private static int noRec_ = 1;
    private boolean imbedded_ = false;

    public TccSubP(boolean subpan)
    {
        setSize(440, 134);
        // Any call of this constructor marks the panel imbedded, which lets onStart offer
        // transaction options even when the status is found in NOTRANS.
        imbedded_ = true;
    }

    public TccSubP()
    {
        setSize(440, 134);
        imbedded_ = false;
    }

    public void onStart()
    {
        setTitle(" ");
        int yOffset = 3;
        int col0 = 55;
        int col1 = col0+8;

        if (!classic_)
            setBackground(G.COLOR_DIALOG_BACKGROUND);
        String text = G.vars.getText("PRINTDEF");

        if (text.length() > 0)
        {
            String[] tokens = GUtil.getTokens(text, '~');
            // PRINTDEF holds two numbers split on '~', so "2~5" gives gotRec_ 2 and noRec_ 5; with
            // only one token, noRec_ keeps its earlier value.
            gotRec_ = (int)GUtil.str2num(tokens[0]);

            if (tokens.length > 1)
                noRec_ = (int)GUtil.str2num(tokens[1]);
        }
        GPicture picture = new GPicture("print3.gif");
        add(classic_ ? 15 : 5, yOffset, picture);
        yOffset += 6;
        GText item = new GText(classic_ ? G.gs("PRR") :
                                new StringBuffer().append(G.gs("PRR")).append(" ").append(G.gs("BSA")).toString());
        item.setForeground(instColor);
        item.setFont(font1);
        add(col0, yOffset, item);
        GText text1 = new GText(G.gs("BSA"));
        yOffset += 2;

        if (classic_)
            add(item.right()+8, yOffset, text1);
        theList = new GList();
        theList.setMessage(200);
        
        theList.add(G.gs("NPT"), new Integer(NO_PRINT));
        boolean b = G.data.getRow("CLM").getNumber(31) > 0.0D;
        // Transaction options need both b and c. With a status, c holds when the panel is imbedded
        // or the status is not in NOTRANS; with no status, c holds only while creating inside an
        // imbedded panel.
        boolean c = GUtil.getStatus() != null ? imbedded_ || (NOTRANS.indexOf(GUtil.getStatus()) == -1) : GUtil.isCreating() && imbedded_;

        if (!b)
        {
            GRow receipts = TccBase.getReceipts();
            int count = receipts.count();

            // The loop stops at the first receipt whose column 1 equals YES.
            for (int i = 0; i < count; i++)
                if (receipts.getRow(i).getText(1).equals(GPanel.YES))
                {
                    b = true;
                    break;
                }
        }
        if (b && c)
        {
            selection_ = gotRec_;
            theList.add(G.gs("TP1"), new Integer(TRN));
            theList.add(G.gs("TP2"), new Integer(TRN_SUM));
            theList.add(G.gs("TP3"), new Integer(TRN_SUM_DET));
        }
        else
        {
            selection_ = noRec_;
            theList.add(G.gs("SUM"), new Integer(SUM));
            theList.add(G.gs("TP5"), new Integer(SUM_DET));
        }
        yOffset += 20;
        add(col1-5, yOffset, 290, 65, theList);
        fSelected = new GText(G.gs("SLD"));
        fSelected.setForeground(classic_ ? G.COLOR_SELECTED : Color.blue.darker());
        fSelected.setFont(font2);
        add(theList.right()+5, theList.top()-2, fSelected);
        yOffset += 75;
        GButtonGroup group = new GButtonGroup();
        add(group);
        int xOffset = 20;
        GButton button = new GButton(GPanel.OK);
        button.setMessage(300);
        // OK sits 140 pixels left of the panel's right edge, and Cancel sits 10 pixels to the
        // right of OK.
        add(cx-120-20, yOffset+5, 60, GPanel.CYBUTTON, button);
        group.add(button);
        group.setDefault(button);
        xOffset += 80;
        fPreview = new GButton(G.gs("PPV"));
        fPreview.setMessage(400);
        add(10, yOffset+5, 120, GPanel.CYBUTTON, fPreview);
        group.add(fPreview);
        fCancel = new GButton(GPanel.CANCEL);
        fCancel.setMessage(500);
        add(button.right()+10, yOffset+5, 60, GPanel.CYBUTTON, fCancel);
        group.add(fCancel);
    }

    public boolean onOpen()
    {
        theList.select(selection_);
        boolean fCan = true;
        GPanel pan = getGPanel();

        // Cancel is hidden when either the parent or the grandparent is a TccSub.
        if (pan instanceof TccSub)
            fCan = false;
        else
            pan = pan.getGPanel();

        if (pan instanceof TccSub)
            fCan = false;
        fCancel.setVisible(fCan);
        return true;
    }

    public boolean onChange(int msg, Object pan, Object item, Object obj)
    {
        switch(msg)
        {
        case 200:    // List
            int selectedIndex = theList.getSelectedIndex();
            // The marker moves 15 pixels per row, so index 2 puts it 28 pixels below the list top.
            fSelected.moveTo(fSelected.left(), theList.top()-2+15*selectedIndex);
            selection_ = ((Integer) theList.getObject(selectedIndex)).intValue();
            break;

        case 300:     // Print
        case 400:     // Print Preview
            boolean b = msg == 300;
            // Print always closes the dialog afterwards. Preview closes it only when nothing is to
            // be printed; otherwise the dialog stays open for another choice.
            if (selection_ != NO_PRINT)
            {
                TeaPrint t = new TeaPrint();
                t.PrintIt(b, this, selection_);
            }
            else
                b = true;

            if (b)
                postMessage(600);
            break;

        case 500:     // CANCEL
            close();
            break;

        case 600:
            close();
        }
        return true;
    }

}
