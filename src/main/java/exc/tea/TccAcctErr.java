/*
 * A dialog that lists rows passed in through setRows, showing each row's column 0 and column 1
 * side by side. Besides OK, one button opens the TeaAccount panel, and a third, added only when
 * acctInd_ reads EXPENSE, opens a TccAcctEP panel. onOpen uses up the rows and clears drData, so a
 * later open without a new setRows leaves the list as it was.
 */
package exc.tea;

import exc.com.GRow;
import exc.gx.G;
import exc.gx.GButton;
import exc.gx.GButtonGroup;
import exc.gx.GList;
import exc.gx.GPanel;
import exc.gx.GPicture;

import java.awt.Color;

public class TccAcctErr extends GPanel {
  private GList lst1 = null;
  private static final int cyCell = (62-26)/2;

  private GRow drData = null;
  private GRow gr_ = null;

  public TccAcctErr() {
    setSize(510,160);
  }

  public void onStart() {
    GPicture pic = new GPicture("stop2.gif");
    setTitle(G.gs("AEP"));
    
    add(1,3,pic);
    int xOffset = 38;
    int yOffset = 3;
    lst1 = new GList();
    lst1.setBorder(Color.black);
    lst1.setMessage(800);

    lst1.addColumn(125,G.gs("ET1"),4);
    lst1.addColumn(300,G.gs("DET"));
    add(xOffset,yOffset,0,126,lst1);
    GButtonGroup bg = new GButtonGroup();
    add(bg);

    GButton b1 = new GButton(GPanel.OK);
    b1.setMessage(100);
    // cy is 160 here, so the buttons sit at y = 136.
    add(20,cy-24,60,GPanel.CYBUTTON,b1);
    GButton lastButton = b1;
    bg.add(b1);
    bg.setDefault(b1);

    b1 = new GButton(G.gs("CA2") + "...");
    b1.setMessage(200);
    add(lastButton.right()+15,cy-24,190,GPanel.CYBUTTON,b1);
    lastButton = b1;
    bg.add(b1);
    // The mode is checked once, at build time, so the third button reflects acctInd_ as it was
    // then.
    boolean isExpense = TccBase.acctInd_.getText().equals("EXPENSE");

    if ( isExpense ) {
      b1 = new GButton(G.gs("CEL") + "...");
      b1.setMessage(300);
      add(lastButton.right()+15,cy-24,190,GPanel.CYBUTTON,b1);
      bg.add(b1);
    }
  }

  public void setRows(GRow rows) {
    drData = rows;
  }

  public boolean onOpen() {
    // The list is rebuilt only when rows were supplied; each list entry keeps its source row.
    if ( drData != null ) {
      lst1.removeAll();
      int count = drData.count();
      for ( int i=0;i<count;i++ ) {
        GRow dr1 = drData.getRow(i);
        lst1.add(formatLine(dr1),dr1);
      }
    }
    setCursor(lst1);
    lst1.select(0);
    drData = null;
    return true;
  }

  public boolean onChange(int msg,Object data1,Object data2,Object data3) {
    switch ( msg ) {
    case 100:
      close(GPanel.OK);
      break;
    case 200: // Account
      pop(G.createObject("exc.tea.TeaAccount"));
      break;
    case 300: // Place
      GPanel panel = (GPanel) G.createObject("exc.tea.TccAcctEP");
      // Message 1001 goes to the new panel before it is shown.
      panel.onChange(1001,null,null,null);
      pop(panel);
      break;
   }
    return true;
  }

  /**
   * Maps a row to the two list columns: column 0 goes under the first heading, column 1 under the
   * second.
   */
  private String[] formatLine(GRow dr) {
    String[] sa = new String[2];

    sa[0] = dr.getText(0); // Code
    sa[1] = dr.getText(1); // Reason
    return sa;
  }
  
}
