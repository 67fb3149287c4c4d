/*
 * Lets the user pick one row from a list and hands it back. The caller passes rows to setRows
 * before opening, and onOpen rebuilds the list from them and selects the first entry. OK (100) or
 * a double-click (800) stores the selected row in listRow_ and closes with OK, Cancel (200) closes
 * with CANCEL, and getProfile returns listRow_ afterwards. An optional second column, set up from
 * the SYS@USHOW variable, widens the panel and shows one chosen field of each row.
 */
package exc.fe;

import exc.com.GRow;
import exc.com.GUtil;
import exc.gx.G;
import exc.gx.GButton;
import exc.gx.GButtonGroup;
import exc.gx.GList;
import exc.gx.GMessage;
import exc.gx.GPanel;
import exc.gx.GPicture;

import java.awt.Color;

public class FeApp extends GPanel
{
  private boolean fNewLoad_ = false;
  private GList lst1 = null; // lists

  private static final int cyCell = 18;
  private GRow drData = null;
  private GRow appRow_ = null;
  private Color sa[];
  private GMessage apop_ = null;
  private GRow gr_ = null;
  private boolean fgetProf_ = true;
  protected GRow listRow_ = null;
  private boolean ushow_;
  private int uwidth_ = 0;
  private String ulab_ = null;
  private int uindex_ = -1;

  public FeApp()
  {
    // The value is split on '~' into flag, width and label, so "Y~80~X" shows an 80-wide column
    // and gives a classic panel 370 wide. With fewer than three tokens the column stays hidden and
    // uwidth_ stays 0.
    String[] sa = GUtil.getTokens(G.vars.getText("SYS@USHOW"), '~');
    if(sa.length >= 3)
    {
      ushow_ = sa[0].equals("Y");
      uwidth_ = (int)GUtil.str2num(sa[1]);
      ulab_ = sa[2];
    }
    setSize( G.isUI(G.UI_CLASSIC) ? 290+uwidth_ : 290+uwidth_+40, 354);
  }

  public void onStart()
  {
    boolean classic = G.isUI(G.UI_CLASSIC);
    apop_ = new GMessage(GPanel.OMP, 4096);
    GPicture pic = new GPicture("approve2.gif");
    if(classic)
      add(1, 1, pic);
    else
      add(5, 10, pic);

    //-----------------------------
    // List of stuff
    //----------------------------
    int xOffset = classic ? 30 : 60, yOffset = classic ? 30 : 15;
    lst1 = new GList();
    lst1.setBorder(Color.black);
    lst1.setMessage(800);
    lst1.addColumn(210, G.gs_("NM1"));
    if(ushow_)
      lst1.addColumn(uwidth_, ulab_);
    add(xOffset, yOffset, 0, 288, lst1);

    //-----------------------------
    // Buttons: OK, Cancel
    //-----------------------------
    GButtonGroup bg = new GButtonGroup();
    add(bg);
    GButton b1 = new GButton(OK);
    b1.setMessage(100);
    // The classic layout offsets the buttons by uwidth_ so they follow the extra column. The other
    // layout aligns them to right().
    add(classic ? 155+uwidth_ : right()-140, cy-21, 60, CYBUTTON, b1);
    bg.add(b1);
    bg.setDefault(b1);
    b1 = new GButton(CANCEL);
    b1.setMessage(200);
    add(classic ? 225+uwidth_ : right()-70,  cy-21,  60, CYBUTTON, b1);
    bg.add(b1);
  }

  public void setRows(GRow gr, boolean fgetProf)
  {
    setRows(gr, fgetProf, -1);
  }

  /**
   * Only records the rows and marks a pending load. Nothing is shown until the next onOpen
   * rebuilds the list.
   */
  public void setRows(GRow gr, boolean fgetProf, int uindex)
  {
    fgetProf_ = fgetProf;
    fNewLoad_ = true;
    uindex_ = uindex;
    drData = gr;
  }

  //-----------------------------------------------------
  // This is called when the window becomes visible
  //-----------------------------------------------------
  public boolean onOpen()
  {
    if(fNewLoad_)
    {
      // fNewLoad_ is not cleared here, so every later open also rebuilds the list from drData.
      lst1.removeAll();
      int count = drData.count();
      for(int i=0; i < count; i++)
      {
        GRow dr1 = drData.getRow(i);
        lst1.add(formatLine(dr1), dr1);
      }
    }
    setCursor(lst1);
    // The first entry is selected on each open so that OK has a row to return.
    lst1.select(0);
    return true;
  }

  //--------------------------------------------
  // Respond to events
  //--------------------------------------------
  public boolean onChange(int msg, Object o1, Object o2, Object o3)
  {
    switch(msg)
    {
      case 800 :
        // List message 800 counts only when o2 reads DCLICK. It then falls through into the OK
        // handling below.
        if(!getText(o2).equals("DCLICK"))
          break;
      // fall

      case 100  :
        gr_ = (GRow)lst1.getSelectedObject();
        // With no selection the panel stays open and listRow_ keeps its earlier value.
        if(gr_ != null)
        {
          listRow_ = gr_;
          close(OK);
        }
        break;

      case 200  : close(CANCEL); break;
    }
    return true;
  }

  public GRow getProfile()
  {
    return listRow_;
  }

  //-------------------------------------------------------------------
  // Nice format for display
  //-------------------------------------------------------------------

  private String[] formatLine(GRow dr)
  {
    // The first column reads as field 0, ", ", field 1, " ", field 2, for example "A, B C". The
    // second element is set only when the extra column is shown and is otherwise null.
    String sa[] = new String[2];
    StringBuffer sb = new StringBuffer(100);
    sb.append(dr.getText(0));
    sb.append(", ");
    sb.append(dr.getText(1));
    sb.append(" ");
    sb.append(dr.getText(2));
    sa[0] = new String(sb);
    if(ushow_)
      sa[1] = dr.getText(uindex_);
    return sa;
  }

  private GRow getForms()
  {
    return null;
  }
}
