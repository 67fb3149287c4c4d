package exc.tea;

import exc.com.GRow;
import exc.com.GUtil;
import exc.com.WCDate;
import exc.gx.G;
import exc.gx.GButton;
import exc.gx.GButtonGroup;
import exc.gx.GList;
import exc.gx.GPanel;
import exc.gx.GPicture;
import exc.gx.GText;

import java.awt.Color;

/*
** TccCardErr
**
** Display a list of Card Swipe errors
**------------------------------------------
** This class expects a GRow object with columns:
**
**  0 Key matched against the expense rows
**  1 Reason text
**------------------------------------------
*/

public class TccCardErr extends GPanel {
  /*
  ** Class variables
  */
  private GRow    grBase=null;
  private final static String TITLE=G.gs("ESC");
  private GList   lst =null;  

  private GRow    grExp_;

/*
** TccCardErr.TccCardErr
**
** Constructor
*/
  public TccCardErr( ) {
  
    setSize(640, 235);
    return;
  }
/*
** TccCardErr.onStart
**
** Called when the object is initialized
*/
  public void onStart( ) {
  int xOffset=1;
  int yOffset=3;
  GButton      but;
  GButtonGroup gb;
  GPicture     pic;

    grExp_=G.data.getRow("EXP");
  
    pic=new GPicture("stop2.gif");
    add(yOffset+2, yOffset, pic); 
    
    // The "TXL" text holds two messages separated by '|'; it must contain at least one separator
    // or toks[1] is out of range.
    String[] toks=GUtil.getTokens(G.gs("TXL"),'|');

    add(40, 1,  new GText(toks[0]));
    add(40, 16, new GText(toks[1]));
    
    yOffset+=35;

    lst=new GList();
    lst.setMessage(500);
    lst.setBorder(Color.black);
    lst.addColumn( 55, G.gs("DTE"), 4);
    lst.addColumn( 60, G.gs("AMT"), 3);
    lst.addColumn( 60, G.exr.getPCurrency().getSymbol(), 3);
    lst.addColumn(140, G.gs("EXP"));
    lst.addColumn(300, G.gs("RSN"));
    add(xOffset, yOffset, 0, 162, lst);
    // The OK button is placed 10 pixels below wherever the list ends, so resizing the list moves
    // the button with it.
    yOffset=lst.bottom()+10;
    
    gb=new GButtonGroup();
    add(gb);

    but=new GButton(GPanel.OK);
    but.setMessage(600);
    add(20, yOffset, 80, GPanel.CYBUTTON, but);
    gb.add(but);
    gb.setDefault(but);
    
  return;
  }
/*
** TccCardErr.onOpen
**
** Called when the form is opened
*/
  public boolean onOpen( ) {
  GRow gr;
  int  iz;
  int  count;
  
    setTitle(TITLE);
    // The list is emptied first so that reopening the form does not append the same errors twice.
    lst.removeAll();
    // grBase must be set through setRows before the form opens; a null base row makes this call
    // fail.
    count=grBase.count();
    for (iz=0; iz<count; iz++) {
      gr=grBase.getRow(iz);
      lst.add(formatLine(gr), gr);
    }
    return true;
  }
/*
** TccCardErr.formatLine
**
** Format one list line
*/
  private String[] formatLine(GRow gr) {
  // Five cells, one for each list column added in onStart: date, amount, amount in the currency
  // symbol column, expense, reason.
  String[] line=new String[5];
  GRow     grCrd;

    line[4]=gr.getText(1);
    // Column 0 of an error row is matched against column 15 of the expense rows; when no expense
    // carries that key, the date and amount cells stay blank and the expense cell shows the "CLE"
    // text instead.
    grCrd=grExp_.findRow(15,gr.getText(0));
    if (grCrd==null) {
      line[2]=line[1]=line[0]="";
      line[3]=G.gs("CLE");
    }
    else {
      line[0]=WCDate.getMDY(grCrd.getDate(2));
      line[1]=G.format(grCrd.number(3));
      line[2]=G.formatC(grCrd.getNumber(4));
      line[3]=grCrd.getText(1);
    }
    
  return line;
  }
/*
** TccCardErr.onChange
**
** Called when the form is changed.  This is used because
** all components on the form send the same 'CHANGE' message.
**
** Input Parameters:
** msg:  Message.
** arg1: Object that changed.
** arg2: Auxiliary message
** arg3: Auxiliary object
**
** Returns: 
** true: Successful change
** false: Change not allowed
*/
  public boolean onChange(int msg, Object arg1, Object arg2, Object arg3) {
  boolean rc=true;

    switch (msg) {
      case 600: // OK button
        close();
        break;
    }
    return rc;
  }
/*
** TccCardErr.setRows
**
** Set the rows to be displayed
*/
  protected void setRows(GRow gr) {
    grBase=gr;
    return;
  }
}
