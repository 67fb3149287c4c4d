/*
 * Shows a list of airline segment rows in a small dialog panel. onStart must run first, since it
 * builds the list, picture and OK button. setData then hands over the segment rows, and onOpen
 * turns each one into a five-column line through formatLine. The OK button raises message 100,
 * which onChange answers by closing the panel.
 */
package exc.tea;

import exc.com.GRow;
import exc.com.WCDate;
import exc.gx.G;
import exc.gx.GButton;
import exc.gx.GButtonGroup;
import exc.gx.GList;
import exc.gx.GPanel;
import exc.gx.GPicture;

import java.awt.Color;

public class TccSeg extends GPanel {

    // TccSeg
    //
    // display the current airline segment(s) info
    //
    protected static final int OCODE = 0;
    protected static final int DCODE = 1;
    protected static final int OCITY = 2;
    protected static final int DCITY = 3;
    protected static final int DATE = 4;
    protected static final int FCODE = 5;
    protected static final int VCODE = 6;

    //
    //view...
    private GList lst1 = null;
    private static final int cyCell = 18;
    //
    //data...
    private GRow drData = null;
    private GRow grClass_ = null;

    public TccSeg() {
        super();
        setSize(570,124);
    }

    public void onStart() {
        grClass_ = G.getList("SEAT"); 
        GPicture pic = new GPicture("sum2.gif");
        add(1,3,pic);
        int xOffset = 38;
        int yOffset = 3;

        lst1 = new GList();
        lst1.setBorder(Color.black);
        lst1.addColumn(50,G.gs("DTE"));
        lst1.addColumn(155,G.gs("OR2"));
        lst1.addColumn(155,G.gs("DST"));
        lst1.addColumn(60,G.gs("CLS"));
        lst1.addColumn(60,G.gs("VEN"));
        add(xOffset,yOffset,0,90,lst1);

        GButtonGroup bg = new GButtonGroup();
        add(bg);
        GButton b1 = new GButton(GPanel.OK);
        b1.setMessage(100); 
        add(20,cy - 24,60,GPanel.CYBUTTON,b1);
        bg.add(b1);
        bg.setDefault(b1);
    }

    public void setData(GRow gr) {
        drData = gr; 
    }

    /**
     * Refills the list only when setData supplied rows since the last open; otherwise the earlier
     * lines stay and the first one is selected again. drData is then cleared, so each setData call
     * feeds just one opening.
     */
    public boolean onOpen() {
        if (drData != null) {
            lst1.removeAll();
            int count = drData.count();
            GRow dr1 = null;
            for (int i = 0; i < count; i++) {
                dr1 = drData.getRow(i);
                lst1.add(formatLine(dr1),dr1); 
            }
        }
        setCursor(lst1);
        lst1.select(0);
        drData = null;
        return true;
    }


    public boolean onChange(int msg,Object first,Object second,Object third) {
       switch (msg) {
            case 100:
                 close();
                 break;
       }
       return true;
    }

    /**
     * Builds one cell per list column: the date as month/day/year, origin and destination as code
     * and city joined by a hyphen, the class as its SEAT list text (or the raw code when no text
     * is found), and the vendor code.
     */
    private String[] formatLine(GRow dr) {
       String[] sa = new String[5];
       sa[0] = WCDate.getMDY(dr.getDate(DATE));
       sa[1] = dr.getText(OCODE) + "-" + dr.getText(OCITY);
       sa[2] = dr.getText(DCODE) + "-" + dr.getText(DCITY);
       String s = dr.getText(FCODE);
       String txt = G.getListText("SEAT",s);
       if (txt != null)
          sa[3] = txt;
       else 
          sa[3] = s;
       sa[4] = dr.getText(VCODE);
       return sa;
    }
 
}
