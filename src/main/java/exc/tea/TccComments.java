/*
 * Shows the shared "CMT" comment rows in a list and lets the user add, update, delete and print
 * them. onStart builds the list and an entry group bound to the scratch row drCom, and loads every
 * existing comment into the list. onChange handles the button messages (100 add/update, 101
 * delete, 102 close), list selection (200) and the yes/no reply (555). Add appends the same row to
 * theCom_ and to the list, so list positions and theCom_ positions stay in step, which delete
 * relies on. setSubject must be called before the form opens for onOpen to preset a new entry's
 * subject.
 */
package exc.tea;

import exc.com.GRow;
import exc.com.GUtil;
import exc.fe.FeProfile;
import exc.gx.G;
import exc.gx.GButton;
import exc.gx.GButtonGroup;
import exc.gx.GEntry;
import exc.gx.GGroupbox;
import exc.gx.GList;
import exc.gx.GPanel;
import exc.gx.GPicture;
import exc.gx.GTextArea;

import java.awt.Color;

/*
** TccComments
**
*/
public class TccComments extends TccPopInst implements TccPrintInt {
/*
** Column constants
*/
  private final static int NAME    =1;  // Name 
  /**
   * Field indexes within each comment row; formatLine always shows them as name, subject, comment,
   * whatever their numeric order.
   */
  private final static int SUBJECT =0;  // Subject
  private final static int COMMENT =2;  // Comment
  
  private final static int col1          =85;
  private final static int cxcol1        =150;
  private final static int cySpace       =1;
  private final static int cyMargin      =8;
  /**
   * Vertical step between entry rows; onStart fills line[i]=25+i*19, so line[0]=25, line[1]=44,
   * line[2]=63.
   */
  private final static int yDelta        =19;
  private final static int cxBut         =50;

/*
** Components
*/
  private GRow     drCom=null;
  /**
   * The same row objects are attached to the list lines, so a selected list object can be located
   * again in theCom_.
   */
  private GRow     theCom_=null;

  private GEntry     fSubject  =null;
  private GEntry     fName     =null;
  private GTextArea  fComment  =null;
  
  private   GButton    fAdd    =null;
  private   GButton    fDelete =null;
  private   GButton    fDone   =null;
  private   GList      lst     =null;
  private   int[]      line    =new int[12];

  private   String     userName_=null;
  private   boolean    fWrite_  =GUtil.isWrite();
  /**
   * Set by message 555 from the delete confirmation box; the delete case reads it straight after
   * yesNoBox.
   */
  private   boolean    fAns_    =false;
  private   String     subject_ =null;
  

/*
** TccComments.TccComments (constructor)
**
** Constructor
*/
  public TccComments() {
    setSize(565, 305);
    return;
  }
/*
** TccComments.onStart
**
** onStart is called when the object is initialized.
*/
  public void onStart() {
  int  xOffset;
  int  iz;
  int  cum;
  GRow grUser;
  GRow dr;
  int  count;
  GGroupbox    gp;
  GPicture     pic;
  GButtonGroup bg;
  boolean classicUI=G.isUI(G.UI_CLASSIC);   // Which screen format

    super.onStart();
    setStatus(G.vars.getText("INST_CMT"));
    
    grUser=G.data.getRow("USER");
    userName_=FeProfile.getFullName(grUser);
    
    cum=25;
    for (iz=0; iz<line.length; iz++) {
      line[iz]=cum;
      cum+=yDelta;
    }

    lst=new GList();
    lst.setMessage(200);
    
    // A new-line slot in the list is offered only with write access.
    lst.setNewLine(fWrite_);
    
    lst.addColumn(120, G.gs("NM1"));
    lst.addColumn(140, G.gs("SBJ"));
    lst.addColumn(267, G.gs("CMT"));
    
    
    add(10, 112, 0, 180, lst);
    
    theCom_=G.data.getRow("CMT");
    count=theCom_.count();
    for (iz=0; iz<count; iz++) {
      dr=theCom_.getRow(iz);
      lst.add(formatLine(dr), dr);
    }
    
    // Scratch row the three entries edit through defineText; add copies it rather than storing it.
    drCom=new GRow();
    
    
    gp=new GGroupbox();
    gp.setBackground(classicUI ? G.COLOR_PANEL_BACKGROUND : G.COLOR_DISABLED_BACK);
    gp.setBorder(classicUI ? Color.black : G.COLOR_ENTRY_BORDER);
    add(10, 17, classicUI ? 525 : 540, 90, gp);
    pic=new GPicture("comment2.gif");
    add(15, 19, pic);
    fName=new GEntry(drCom.defineText(NAME));
    fName.setLabelc(G.gs("NM1"));
    fName.setProtect(true);
    fName.setBackground(Color.lightGray);
    add(col1, line[0], cxcol1, 18, fName);

    fSubject=new GEntry(drCom.defineText(SUBJECT));
    fSubject.setLabelc(G.gs("SBJ"));
    add(col1, line[1], 299, 18, fSubject);
    // Subject and comment stay protected unless the user has write access.
    if (fWrite_) fSubject.setProtectPanel(false);
    
    fComment=new GTextArea(drCom.defineText(COMMENT),1);
    fComment.setLabelc(G.gs("CMT"));
    add(col1, line[2], 300, 36, fComment);
    if (fWrite_) fComment.setProtectPanel(false);
    
    xOffset=470;
    gp=new GGroupbox();
    gp.setBackground(Color.lightGray);
    gp.setBorder(Color.black);
    if (classicUI) add(xOffset-15,17,80,90,gp);

    bg=new GButtonGroup();
    add(bg);

    fAdd=new GButton(GPanel.ENTER);
    fAdd.setMessage(100);
    add(xOffset, 27, cxBut, GPanel.CYBUTTON, fAdd);
    fAdd.setEnabled(fWrite_);
    bg.add(fAdd);
    bg.setDefault(fAdd);
    
    fDelete=new GButton(G.gs("DEL"));
    fDelete.setMessage(101);
    add(xOffset, 52, cxBut, GPanel.CYBUTTON, fDelete);
    // Delete starts disabled; only selecting one's own comment enables it.
    fDelete.setEnabled(false);
    bg.add(fDelete);
    
    fDone=new GButton(GPanel.CLOSE);
    fDone.setMessage(102);
    add(xOffset, 77, cxBut, GPanel.CYBUTTON, fDone);
    bg.add(fDone);

    // Starts with an empty entry attributed to the current user.
    clearComment();

    return;
  }
/*
** TccComments.onOpen
**
** Called when the form is opened.
**
** Returns:
** true if the open was accepted
*/
  public boolean onOpen() {
   // subject_ is one-shot: it is cleared after use, so later opens start on the subject field with
   // no preset. An empty preset also puts the cursor on the subject.
   if (subject_!=null)  {
     lst.selectNew();
     drCom.setText(SUBJECT, subject_);
     if (subject_.length()>0) setCursor(fComment);
     else setCursor(fSubject);
     subject_=null;
   }
   else setCursor(fSubject);
   
   return true;
  }
/*
** TccComments.onChange
**
** Called when the object is changed.
*/
  public boolean onChange(int msg, Object obj1 ,Object obj2, Object obj3) {
   boolean rc=true;
   boolean isList;
   GRow    dr;
   String  addText;
   String[]   cells;
   GRow    drold;
   int     index;
   boolean allowEntry;
   boolean enaAdd;
   
    switch (msg) {
      case 100:           // Add function
        // The button label picks the mode: ENTER appends a new row once subject and comment are
        // both non-blank; the UPDATE label replaces the selected row at its position in theCom_.
        dr=(GRow)drCom.copy();
        cells=formatLine(dr);
        if (fAdd.getText().equals(GPanel.ENTER)) {
          if (fSubject.isBlank()) {
            error(fSubject, GPanel.REQUIRED);
            return false;
          }
          if (fComment.isBlank()) {
            error(fComment, GPanel.REQUIRED);
            return false;
          }
          theCom_.add(dr);
          lst.add(cells, dr);
          // Scrolls so the appended last line is visible.
          lst.forceVisible(lst.count());
          clearComment();
        }
        else {
          drold=(GRow)lst.getSelectedObject();
          theCom_.setRow(theCom_.find(drold), dr);
          lst.replace(cells, dr);
        }
        setCursor(fSubject);
        break;
      case 101:   // delete
        // With GUtil.cdel set, a reply not starting with "Y" leaves the comment in place.
        if (GUtil.cdel) {
          yesNoBox(G.gs("CD1"), G.gs("AYS"), 555);
          if (!fAns_) break;
        }
        index=lst.getSelectedIndex();
        lst.delete(index);
        lst.select(Math.max(0, lst.getSelectedIndex()));
        // Uses the list index, relying on list order matching theCom_ order.
        theCom_.delete(index);
        setCursor(fSubject);

        break;
      case 200:   // List selection; only the author of a comment may update or delete it
               isList = obj3  instanceof GList;
               enaAdd =fWrite_;
               addText=GPanel.ENTER;
               // obj3 being the list itself means no row is selected, so a fresh entry is allowed.
               // Another author's row is loaded for viewing with add and delete disabled; the
               // user's own row switches Add to UPDATE and enables delete when writable.
               allowEntry=isList;
            if (isList) {
              clearComment();
            }
            else {
              dr=(GRow)obj3;
              drCom.load(dr);
              if (drCom.getText(NAME).equals(userName_)) {
                allowEntry=true;
                addText=GPanel.UPDATE;
              }
              else {
                isList=true;
                enaAdd=false;
              }
            }
            fSubject.setEnabled(allowEntry && fWrite_);
            fComment.setEnabled(allowEntry && fWrite_);
            fDelete.setEnabled(!isList && fWrite_);
            fAdd   .setText   (addText);
            fAdd   .setEnabled(enaAdd);
        break;
      case 102: // close
        close();
        break;
      case 555:  // response to the delete
        // Any reply text starting with "Y" counts as yes.
        fAns_   =GPanel.getText(obj1).startsWith("Y");
        break;
      default:
        // Other messages go to TccPopInst.
        super.onChange(msg, obj1, obj2, obj3);
        break;
    }
    return rc;
  }
/*
** TccComments.formatLine
**
** Format a list line
*/
  private String[] formatLine(GRow dr)  {
  String[] sa=new String[3];

    sa[0]=dr.getText(NAME);
    sa[1]=dr.getText(SUBJECT);
    sa[2]=dr.getText(COMMENT);

    return sa;
  }
/*
** TccComments.clearComment
**
** method call to clear the comment
*/
  private void clearComment()  {
    drCom.clear();
    // Clearing wipes the author too, so the current user's name is put back.
    drCom.setText( NAME, userName_);
 }
 /*
 ** TccComments.setSubject
**
** Set the subject to preset when the form opens
*/
  protected void setSubject(String comment){
     subject_=comment;
    
  }

  /*
** getPrintData
**
** Build the label/value pairs used to print the comments
*/
 public String[][] getPrintData() {
  String[][] str=null;
  GRow com=null;
  int linen=0;
  int i=0;
  int labLen=0;
  int detCount=0;
  
  // Re-reads the shared rows so printing reflects changes made elsewhere.
  theCom_=G.data.getRow("CMT");
  linen=theCom_.count();
  // No comments yields null rather than an empty array.
  if (linen==0) return str;
  labLen=3;
  // Three label rows per comment plus one blank separator between comments, e.g. 2 comments give
  // 2*3+1=7 rows.
  str=new String[(linen*labLen)+(linen-1)][2];  //(linen*3) =how many label for each line, (linen-1)=how many printed not selectable line for each blank line  
  
  for (i=0;i<linen;i++) {
    com=theCom_.getRow(i);
    // A null row is skipped, leaving its slots null at the end of the array.
    if (com!=null) {
      str[detCount][0]=G.gs("NM1");
      str[detCount][1]=com.getText(NAME);
      detCount++;
      str[detCount][0]=G.gs("SBJ");
      str[detCount][1]=com.getText(SUBJECT);
      detCount++;
      str[detCount][0]=G.gs("CMT");
      // Only the comment text is trimmed before printing.
      str[detCount][1]=com.getText(COMMENT).trim();
      detCount++;
      if (i <(linen-1)) {
        str[detCount][0]=" ";
        str[detCount][1]=" ";
        detCount++;
      } 
    } 
  }
  return str;
 }
}
