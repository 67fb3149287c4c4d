/*
 * Builds a panel laid out like an addressed envelope, showing the profile's full name, an address
 * chosen by the sign of the amount due, and the form ID. An imbedded TccSubP print-options dialog
 * is shown beneath a separator. The address lines come from TccBase.getAddr, and entries 0 to 6 of
 * that array are placed.
 */
package exc.tea;

import exc.fe.FeProfile;
import exc.gx.G;
import exc.gx.GGroupbox;
import exc.gx.GPanel;
import exc.gx.GPicture;
import exc.gx.GText;

import java.awt.Color;
import java.awt.Font;

public class TccSubRP extends GPanel
{
    private static final Color instColor = Color.blue.darker();
    private static final Font font1 = G.getFont("TimesRoman", Font.BOLD + Font.ITALIC, 17);
    private static final Font font3 = G.getFont("Helvetica", Font.BOLD, 12);

    public TccSubRP()
    {
        setSize(650, 287);
    }

    public void onStart()
    {
        boolean classic = G.isUI(G.UI_CLASSIC);
        String[][] tableRad = TccBase.tableRad;
        TeaSum ts = (TeaSum) G.getObject("exc.tea.TeaSum");
        // A negative due amount selects address code 'C'; zero or a positive amount selects 'E'.
        String[] rad = TccBase.getAddr(ts.getDue() < 0.0D ? 'C' : 'E');
        int yOffset = 13;
        int aa = 13;
        int col0 = 55;
        int col1 = col0+8;
        GText txt1 = new GText(classic ? G.gs("SRE") : new StringBuffer().append(G.gs("SRE")).append(" ").append(G.gs("TTT")).toString());
        txt1.setForeground(classic ? instColor : G.COLOR_INST);
        txt1.setFont(classic ? font1 : G.INST_FONT_BOLD);
        add(col0, yOffset, txt1);
        yOffset += 2;
        GPicture fPic = new GPicture(classic ? "rec5.gif" : "u-mail.gif");
        add(classic ? yOffset : 5, 7, fPic);
        if (classic)
            add(txt1.right()+8, yOffset, new GText(G.gs("TTT")));
        yOffset += 22;
        GGroupbox grpEnv = new GGroupbox();
        grpEnv.setBackground(classic ? Color.white : G.COLOR_PANEL_BACKGROUND);
        int mln = 0;

        for (int i = 0; i < rad.length; i++)
            mln = Math.max(mln, rad[i].length());

        // The box widens from 380 to 410 pixels once any address line exceeds 30 characters, for
        // example a 31-character line.
        add(col1-5, yOffset, mln <= 30 ? 380 : 410, 125, grpEnv);
        yOffset += 3;
        GText txt = new GText(FeProfile.getFullName(G.data.getRow("PROFILE")));
        add(col1, yOffset, txt);
        yOffset += 15;
        int col4 = grpEnv.right()+5;
        GText fInter = new GText(rad[5]);
        fInter.setForeground(instColor);
        fInter.setFont(font3);
        add(col4, yOffset, 0, 18, fInter);
        int col2 = col1+120;
        txt = new GText(rad[6]);
        txt.setForeground(instColor);
        add(col2, yOffset, txt);
        yOffset += aa+5;
        GGroupbox grp = new GGroupbox();
        // The 2-pixel rule starts at col2-10, and its width is computed from col2-20, so it ends
        // 15 pixels past fInter's right edge.
        int cxGrp = fInter.right()-(col2-20)+5;
        add(col2-10, yOffset, cxGrp, 2, grp);
        Color darkRed = new Color(140, 0, 0);
        txt = new GText(rad[0]);
        txt.setForeground(darkRed);
        txt.setFont(font3);
        add(col4, yOffset, 300, 18, txt);
        for (int i = 1; i <= 4; i++)
        {
            txt = new GText(rad[i]);
            txt.setForeground(darkRed);
            add(col2, yOffset, txt);
            yOffset += aa;
        }
        yOffset -= aa;
        txt = new GText(cl(G.gs("KEY")));
        add(col1, yOffset, txt);
        TccSubm t = (TccSubm) G.getObject("exc.tea.TccSubm");
        txt  = new GText(t.getFormID());
        add(col1+25, yOffset, txt);
        yOffset += 40;
        GGroupbox gb = new GGroupbox();
        if (!classic)
            gb.setBackground(G.COLOR_DIALOG_BACKGROUND);
        add(20, yOffset, cx-44, 2, gb);
        yOffset += 2;
        // Passing true marks the print panel imbedded, which widens the cases in which transaction
        // options are offered.
        TccSubP pan = new TccSubP(true);
        add(5, yOffset, cx-5, pan.cy+5, pan);
        showPanel(pan, true);
    }
}
