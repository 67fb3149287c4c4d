/*
 * Builds up to eight configurable expense fields from option strings, binds each to a slot of the
 * expense row, and then drives their display, write-back and validation. onStart parses option
 * slots 1–4 into the left column and 5–8 into the right. Each field is recorded as an array of
 * type code, option tokens, widget and, for some types, an extra element. Most types go into
 * checkfields_ in creation order and all go into htFlds_ by id. onDisplay, updateData and onCheck
 * walk checkfields_ and dispatch on the first letter of the type to per-type methods. A configured
 * attendee field adds a button that opens a lazily created attendee panel through message 20002,
 * and the button's label shows how many attendee rows exist.
 */
package exc.tea;

import exc.com.GRow;
import exc.com.GUtil;
import exc.com.GVector;
import exc.com.WCDate;
import exc.com.WCUtil;
import exc.gx.G;
import exc.gx.GButton;
import exc.gx.GCombo;
import exc.gx.GDate;
import exc.gx.GEntry;
import exc.gx.GNumCalc;
import exc.gx.GNumber;
import exc.gx.GPanel;
import exc.gx.GPicture;
import exc.gx.GText;
import exc.gx.GTextArea;
import exc.gx.GXBaseEntry;
import exc.gx.GXItem;
import exc.gx.GYesNo;

import java.awt.Color;
import java.util.Hashtable;

class TeaOmni extends TeaExpBase
{
  /**
   * Attendee panel, created on the first 20002 message and reused for every later one.
   */
  private GPanel theAttendees = null;
  /**
   * Button from an 'A' field. It is null when none is configured, which turns off all attendee
   * handling in onDisplay, onCheck and setAttendeeButton. If several 'A' fields exist, the last
   * one created is kept.
   */
  private GButton fAttendees = null;
  /**
   * Row column holding the attendee sub-rows; onNew clears it and onChange installs a new GRow
   * there when it is empty.
   */
  private static final int ATTENDEES = 43;
  /**
   * Set in onDisplay; when true the attendee button is hidden and onCheck skips the attendee count
   * rule.
   */
  private boolean fChild_ = false;
  private GPicture fPic = null;
  private GRow drExp = null;
  /**
   * Field arrays of every created field except 'T' text, in creation order; the display, update
   * and check loops walk this list.
   */
  private GVector checkfields_ = null;
  /**
   * Values are the same field arrays held in checkfields_; getField and getComboCode read them.
   */
  private Hashtable htFlds_ = null; // id to field map
  
  /**
   * Indexes into the '|'-separated option tokens that every field type shares; the per-type
   * indexes below start at 5.
   */
  private static final int ID = 0;
  private static final int DATACODE = 1;
  private static final int MSG = 2;
  private static final int KEYMSG = 3;
  
  /**
   * Option indexes for an 'A' attendee field; the first four are joined with '^' into the string
   * handed to the attendee panel.
   */
  private static final int A_EMPLOYEE = 5;
  private static final int A_TITLE = 6;
  private static final int A_COMPANY = 7;
  private static final int A_ATTNUM = 8;
  private static final int A_ATTCLASS = 9;
  private static final int A_ATTTERM = 10;

  /**
   * Option indexes for a 'B' combo field; flags enable on "Y", and a popup direction code of "U"
   * selects setPopUp(true).
   */
  private static final int B_LABEL = 5;
  private static final int B_TIPTEXT = 6;
  private static final int B_PROT = 7;
  private static final int B_ALLOWENTRY = 8;
  private static final int B_LISTNAME = 9;
  private static final int B_LISTDEFCODE = 10;
  private static final int B_SEARCH = 11;
  private static final int B_POPDIRCODE = 12;
  private static final int B_POPROWS = 13;
  private static final int B_FORCE2TOP = 14;
  private static final int B_PROMPT = 15;
  private static final int B_REQ = 16;

  /**
   * Option indexes for a 'D' date field; the before/after-today day counts take precedence over
   * the absolute min/max dates.
   */
  private static final int D_LABEL = 5;
  private static final int D_TIPTEXT = 6;
  private static final int D_REQ = 7;
  private static final int D_PROT = 8;
  private static final int D_MINDATE = 9;
  private static final int D_MAXDATE = 10;
  private static final int D_BEFORETODAY = 11;
  private static final int D_AFTERTODAY = 12;
  
  /**
   * Option indexes for an 'E' entry field; an empty min or max length is passed on as -1.
   */
  private static final int E_LABEL = 5;
  private static final int E_TIPTEXT = 6;
  private static final int E_DEF = 7;
  private static final int E_MASK = 8;
  private static final int E_REQ = 9;
  private static final int E_UPPER = 10;
  private static final int E_PROT = 11;
  private static final int E_PADCODE = 12;
  private static final int E_PAD_CHAR = 13;
  private static final int E_MINLEN = 14;
  private static final int E_MAXLEN = 15;

  /**
   * Option indexes for an 'M' multi-line field; an empty max length leaves the text area's own
   * limit.
   */
  private static final int M_LABEL = 5;
  private static final int M_TIPTEXT = 6;
  private static final int M_REQ = 7;
  private static final int M_PROT = 8;
  private static final int M_MAXLEN = 9;
  
  /**
   * Option indexes for an 'N' number field; an empty min or max value becomes -1, which
   * checkNumber treats as no bound.
   */
  private static final int N_LABEL = 5;
  private static final int N_TIPTEXT = 6;
  private static final int N_DEF = 7;
  private static final int N_PROT = 8;
  private static final int N_MINVALUE = 9;
  private static final int N_MAXVALUE = 10;
  private static final int N_DECIMALS = 11;
  private static final int N_POSITIVE = 12;
  private static final int N_CALC = 13;
  private static final int N_NONZERO = 14;

  /**
   * Option indexes for a 'T' static text; colours are "r,g,b" strings and alignment codes R and C
   * select non-default justification.
   */
  private static final int T_VALUE = 5;
  private static final int T_FCOLOR = 6;
  private static final int T_BCOLOR = 7;
  private static final int T_BORDER = 8;
  private static final int T_ALIGNCODE = 9;
  private static final int T_BOLD = 10;
  private static final int T_WIDTH = 11;
  
  /**
   * Option indexes for a 'Y' yes/no field; a default code of Y or N maps to GUtil.YES or GUtil.NO,
   * and anything else leaves the default empty.
   */
  private static final int Y_LABEL = 5;
  private static final int Y_TIPTEXT = 6;
  private static final int Y_DEFCODE = 7;
  private static final int Y_PROT = 8;
  private static final int Y_REQ = 9;
  
  /**
   * Option indexes for a 'U' plain button; an empty width gives 0 and an empty or zero height
   * gives 18.
   */
  private static final int U_VALUE = 5;
  private static final int U_WIDTH = 6;
  private static final int U_HEIGHT = 7;
  
  public void onStart(GRow drExp)
  {
    super.onStart(drExp);
    int col1 = TccExpense.col1;
    int cxcol1 = 180;
    // The field list and the id map are rebuilt here, so every later call depends on onStart
    // having run first.
    GVector fields = checkfields_ = new GVector();
    htFlds_ = new Hashtable();
    createVisuals(fields,0,4);
    // Snapshot of the panel items after the first four fields. The panel is then emptied so that
    // the second snapshot holds only the right column's items.
    e.commonFieldsML_ = e.getItems().copy(); // left list 
    e.removeAll(false);
    createVisuals(fields,4,8);
    e.commonFieldsMR_ = (GVector)e.getItems().clone(); // right list
    this.drExp = drExp;
  }
  public void onNew(GRow drExp)
  {
    super.onNew(drExp);
    // A new expense starts with no attendee rows.
    drExp.setRow(ATTENDEES, null);
  }
  public void onDisplay(GRow drExp)
  {
    super.onDisplay(drExp);
    // Only 'B' fields do anything here; the rest are bound straight to their row slots.
    GVector fields = checkfields_;
    int cnt = fields.size();

    try
    {
      for (int i=0; i<cnt; i++)
      {
        Object[] fld = (Object[])fields.elementAt(i);
        displayVisuals(fld);
      }
    }
    catch (Exception ex)
    { 
      e.errorBox(G.gs("ERR"),"Omni expense onDisplay failed msg="+ex.getMessage());
      // Returning here leaves the attendee button label and visibility as they were.
      return;
    }
    //
    // update the Attendees button.
    //
    if (fAttendees!=null)
    {
      String code = TccExpense.getCode(drExp); 
      // The expense counts as a child only when type_ is 2 and its code equals the root's code; in
      // that case its attendee rows are dropped.
      fChild_ = (e.type_ == 2)&&TccExpense.getCode(e.getRoot()).equals(code);
      if (fChild_)
        drExp.setRow(ATTENDEES, null);
      setAttendeeButton();
    } 

  }

  /**
   * Runs the post-processing for 'B' and 'E' fields, stopping at the first field that returns
   * false; any exception becomes an error box and a false result.
   */
  public boolean updateData()
  {
    GVector fields = checkfields_;
    int cnt = fields.size();
    try
    {
      for (int i=0; i<cnt; i++)
      {
        Object[] fld = (Object[])fields.elementAt(i);
        if (!updateData(fld)) return false;
      }
    }
    catch (Exception ex)
    { 
      e.errorBox(G.gs("ERR"),"Omni expense updatedata failed msg="+ex.getMessage());
      return false;
    }
    return true;
  }
  public boolean onCheck(GRow drExp)
  {
    if (!super.onCheck(drExp)) return false;
    GVector fields = checkfields_;
    int cnt = fields.size();

    try
    {
      for (int i=0; i<cnt; i++)
      {
        Object[] fld = (Object[])fields.elementAt(i);
        // The first failing field has already reported itself through e.error, so the loop stops
        // without checking the rest.
        if (!checkVisuals(fld)) return false;
      }
    }
    catch (Exception ex)
    { 
      e.errorBox(G.gs("ERR"),"Omni expense check failed msg="+ex.getMessage());
      return false;
    }
    if (fAttendees!=null)
    {
      GRow dr = drExp.getRow(ATTENDEES); 
      Object[] fld = (Object[])fAttendees.getObject();
      String[] opts = (String[])fld[1];
      // need is one less than the required row count, and the rule passes when count > need.
      // Example: an attendee number of "3" gives need 2, so at least 3 rows are required. With no
      // number and the employee flag "Y", need is 1; without either, one row is enough.
      int need = opts[A_EMPLOYEE].equals("Y")?1:0;
      String s = opts[A_ATTNUM];
      if (s.length()>0) need = (int)GUtil.str2num(s)-1;
      // When too few rows exist, the attendee panel is opened instead of failing at once, and the
      // count is tested again after the popup.
      if (!fChild_&&(dr==null || dr.count()<=need))
      {
      onChange(20002,"","",fld);
        return drExp.getRow(ATTENDEES).count()>need; 
      }
    }
    return true;
  }
  /**
   * Returns the widget of the field with this id; an unknown id or any cast failure yields null.
   */
  public GXItem getField(String id)
  {
    try
    {
      Object[] fld = (Object[])htFlds_.get(id);
      return (GXItem)fld[2];
    }
    catch (Exception e)
    { 
      return null;
    }
  }
  /**
   * Returns the list code stored in the row for a combo, not its displayed text; null for an
   * unknown id or a type string other than exactly "B".
   */
  public String getComboCode(String id)
  {
    try
    {
      Object[] fld = (Object[])htFlds_.get(id);
      String type = (String)fld[0];
      if (!type.equals("B")) return null;
      int index = ((Integer)fld[3]).intValue();
      return e.drExp.getText(index);
    }
    catch (Exception e)
    { 
      return null;
    }
  }
  private void createVisual(GVector fields,String fldinfo,int index) throws Exception
  {
    if (fldinfo.length()==0) return;
    // fldinfo has the form type^options, and the options are split again on '|'.
    String parts[] = GUtil.getTokens(fldinfo,'^');
    // [0] type
    // [1] options
    String type = parts[0];
    char ctype = type.charAt(0);
    String opts[] = GUtil.getTokens(parts[1],'|');
    // Slots 0–3 fill rows 3–6 of the left column and 4–7 the same rows of the right column.
    // Example: index 5 gives row 4 at TccExpense.col2.
    int row = 3+index%4;
    int col = index/4;
    int xoffset = col==0?TccExpense.col1:TccExpense.col2;
    int yoffset = TccExpense.line[row];
    String id = opts[ID];
    String s = opts[DATACODE];
    int dindex = 0;
    // Only the characters after the first are read, as a 1-based offset; a data code whose tail is
    // 3 gives dindex 2, and a one-character code gives 0.
    if (s.length()>1)
      dindex = GUtil.str2int(s.substring(1))-1;
    // An empty message or key message option becomes -1.
    int msg = -1; s = opts[MSG];
    if (s.length()>0) msg = GUtil.str2int(s);
    int keymsg = -1; s = opts[KEYMSG];
    if (s.length()>0) keymsg = GUtil.str2int(s);
    Object[] fld = null;
    // Each type maps dindex onto a slot range of the row. 'B', 'E' and 'M' share text slots from
    // 65 (up to ten), 'D' uses dates from 53 (two), 'N' numbers from 55 (ten) and 'Y' text slots
    // from 47 (six). Example: 'E' with dindex 2 binds text slot 67.
    switch (ctype)
    {
      case 'A':
        fld = createAttendee(fields,type,opts,xoffset,yoffset);
        break;
      case 'B':
        checkMax(id,10,dindex);
        fld = createCombo(fields,type,opts,xoffset,yoffset,65+dindex,msg,keymsg);
        break;
      case 'D':
        checkMax(id,2,dindex);
        fld = createDate(fields,type,opts,xoffset,yoffset,53+dindex,msg,keymsg);
        break;
      case 'E':
        checkMax(id,10,dindex);
        fld = createEntry(fields,type,opts,xoffset,yoffset,65+dindex,msg,keymsg);
        break;
      case 'M':
        checkMax(id,10,dindex);
        fld = createMLine(fields,type,opts,xoffset,yoffset,65+dindex,msg);
        break;
      case 'N':
        checkMax(id,10,dindex);
        fld = createNumber(fields,type,opts,xoffset,yoffset,55+dindex,msg,keymsg);
        break;
      case 'T':
        fld = createText(fields,type,opts,xoffset,yoffset);
        break;
      case 'U':
        fld = createButton(fields,type,opts,xoffset,yoffset,msg);
        break;
      case 'Y':
        checkMax(id,6,dindex);
        fld = createYesNo(fields,type,opts,xoffset,yoffset,47+dindex,msg);
        break;
      default:
        throw new Exception("Omni expense option("+ctype+") is invalid.");
    }
    // A create method that failed returns null, and Hashtable throws NullPointerException on a
    // null value, which createVisuals reports like any other error.
    htFlds_.put(id,fld);
  }
  private void checkMax(String id, int maxnum, int index) throws Exception
  {
    // Offsets run 0..maxnum-1, so a 'D' field with dindex 2 is rejected because only 0 and 1 fit.
    if (index>=maxnum)
    {
      throw new Exception("Open expense field for id='"+id+"' exceeded maximum ("
        +maxnum+") allowed.");
    }
  }
  private void createVisuals(GVector fields,int start,int limit)
  {
    for (int i=start; i<limit; i++)
    {
      // Option numbers are 1-based. A failing field is reported and the loop carries on, so the
      // remaining fields are still built.
      String fldinfo = getOpt(i+1);
      try
      {
        createVisual(fields,fldinfo,i);
      }
      catch (Exception ex)
      { 
        e.errorBox("Error","Omni expense creation failed. fld settings="+fldinfo+" msg="+ex.getMessage());
      }
    }
  }
  private boolean checkVisuals(Object[] fld) throws Exception
  {
    char ctype = ((String)fld[0]).charAt(0);
    String[] opts = (String[])fld[1];
    GXItem item = (GXItem)fld[2];
    switch (ctype)
    {
      // The attendee count is checked separately in onCheck, and 'T' and 'U' hold no input.
      case 'A': return true;
      case 'B': return checkCombo(item,opts,fld);
      case 'D': return checkDate(item,opts,fld);
      case 'E': return checkEntry(item,opts,fld);
      case 'M': return checkMLine(item,opts,fld);
      case 'N': return checkNumber(item,opts,fld);
      case 'T': return true;
      case 'U': return true;
      case 'Y': return checkYesNo(item,opts,fld);
      default:
        throw new Exception("Omni expense option("+ctype+") is invalid.");
    }
  }
  private boolean updateData(Object[] fld) throws Exception
  {
    char ctype = ((String)fld[0]).charAt(0);
    String[] opts = (String[])fld[1];
    GXItem item = (GXItem)fld[2];
    switch (ctype)
    {
      case 'A': 
      case 'D': 
      case 'M': 
      case 'N': 
      case 'T': 
      case 'U': 
      case 'Y': return true;
      case 'B': return updateCombo(item,opts,fld);
      case 'E': return updateEntry(item,opts,fld);
      default:
        throw new Exception("Omni expense option("+ctype+") is invalid.");
    }
  }
  private void displayVisuals(Object[] fld) throws Exception
  {
    char ctype = ((String)fld[0]).charAt(0);
    String[] opts = (String[])fld[1];
    GXItem item = (GXItem)fld[2];
    switch (ctype)
    {
      case 'A':
      case 'D':
      case 'E':
      case 'M':
      case 'N':
      case 'T':
      case 'U':
      case 'Y': return;
      case 'B': // show the list text for the stored code
        displayCombo(item,opts,fld);
        return;
      default:
        throw new Exception("Omni expense option("+ctype+") is invalid.");
    }
  }
  public boolean onChange(int msg,Object arg1,Object arg2,Object arg3)
  {
    switch (msg)
    {
      case 20002: // attendees
        Object[] fld = (Object[])arg3;
        String[] opts = (String[])fld[1];
        // For an attendee field fld[3] is the '^'-joined employee, title, company and number
        // string built in createAttendee.
        String opt = (String)fld[3];
        if (theAttendees==null)
        {
          String s = opts[A_ATTCLASS]; // attendees panel class name
          // An empty class option falls back to the default attendee panel class.
          if (s.length()==0) s = "exc.tea.TcpAttendees";
          theAttendees = G.newObject(s);
        }
        // Installs a fresh GRow when empty, so the panel works on the row's own attendee column.
        if (e.drExp.getRow(ATTENDEES).count()==0) e.drExp.setRow(ATTENDEES,new GRow());
        theAttendees.onChange(1000,e.drExp.getRow(ATTENDEES),opt,null);
        // After the panel closes, the button label is refreshed with the new count; control then
        // falls through to super.onChange, whose result is returned.
        G.pop(e,theAttendees,getAttTerm(),-1,0,0);
        setAttendeeButton();
        break;
    }
    return super.onChange(msg,arg1,arg2,arg3);
  }
  private String getAttTerm()
  {
    if (fAttendees==null) return "";
    Object[] fld = (Object[])fAttendees.getObject();
    String[] opts = (String[])fld[1];
    // opts[10] is A_ATTTERM; when it is empty, the G.gs text for "ATT" is used.
    if (opts[10].length()>0) return opts[10];
    return G.gs("ATT");
  }
  private void setAttendeeButton()
  {
    if (fAttendees==null) return;
    boolean v = fChild_;
    fAttendees.setVisible(!v);
    fPic.setVisible(!v);
    if (v) return;
    // Example: 3 rows give "3 " plus the term in darker blue; no rows give the term alone in
    // black.
    int ct = e.drExp.getRow(ATTENDEES).count();
    Color c = Color.black;
    String s = getAttTerm();
    if (ct >0)
    {
      s = ct+" "+s;
      c = Color.blue.darker();
    }
    fAttendees.setText(s);
    fAttendees.setForeground(c);
  }

  private Object[] createEntry(GVector fields,String type,String[] opts,int xoffset,int yoffset,int index,int msg,int keymsg)
    throws Exception
  {
    try
    {
      String label = opts[E_LABEL];
      String tip = opts[E_TIPTEXT];
      // The entry is bound to the text slot chosen in createVisual, so typed text lands in the row
      // directly.
      GEntry ent = new GEntry(e.drExp.defineText(index));
      ent.setMessage(msg);
      ent.setKeyMessage(keymsg);
      if (opts[E_DEF].length()>0) ent.setText(opts[E_DEF]);
      if (opts[E_MASK].length()>0) ent.setMask(opts[E_MASK]);
      if (opts[E_UPPER].equals("Y")) ent.setCase('U');
      if (opts[E_PROT].equals("Y")) ent.setProtect(true);
      String smin = opts[E_MINLEN];
      String smax = opts[E_MAXLEN];
      int lmin = -1;
      int lmax = -1;
      if (smin.length()>0) lmin = GUtil.str2int(smin);
      if (smax.length()>0) lmax = GUtil.str2int(smax);
      ent.setLengthRange(lmin,lmax);
      if (label.length()>0) ent.setLabelc(label);
      if (tip.length()>0) ent.setTipText(tip);
      // Any exception in building the entry is swallowed and null is returned.
      e.add(xoffset,yoffset,180,18,ent);
      Object fld[] = new Object[3]; // type,opts,item
      fld[0] = type;
      fld[1] = opts;
      fld[2] = ent;
      fields.addElement(fld);
      return fld;
    }
    catch (Exception e)
    {
      return null;
    }
  }
  private boolean checkEntry(GXItem item,String[] opts,Object[] fld)
  {
    boolean rc = false;
    // The required rule applies only to visible fields, so a hidden blank field never blocks the
    // check.
    if (opts[E_REQ].equals("Y")
    && item.isBlank()
    && item.isVisible())
    {
      e.error(item,GPanel.REQUIRED);
    }
    else rc = true;
    return rc;
  }
  private boolean updateEntry(GXItem item,String[] opts,Object[] fld)
  {
    String s = item.getText();
    boolean set = false;
    // Uppercasing here tests for "U", while createEntry tests the same option for "Y".
    if (opts[E_UPPER].equals("U")) { s = s.toUpperCase(); set = true; }
    String pad = opts[E_PADCODE];
    if (!pad.equals("N"))
    {
      try
      {
        // Pads to the entry's own length using the first character of the pad-char option; a pad
        // code of "N" skips this block.
        char c = opts[E_PAD_CHAR].charAt(0);
        int padlen = ((GXBaseEntry)item).getLength();
        set = true;
        // "L" pads left and "R" pads right; any other code resets set, so nothing is written back
        // even when the text was uppercased.
        if (pad.equals("L")) s = WCUtil.padLeft(s,padlen,c);
        else if (pad.equals("R")) s = WCUtil.padRight(s,padlen,c);
        else set = false;
      }
      catch (Exception e)
      {
      }
    }
    if (set) item.setText(s,false);
    return true;
  }
  private Object[] createMLine(GVector fields,String type,String[] opts,int xoffset,int yoffset,int index,int msg)
    throws Exception
  {
    try
    {
      String label = opts[M_LABEL];
      String tip = opts[M_TIPTEXT];
      GTextArea ta = new GTextArea(e.drExp.defineText(index));
      ta.setMessage(msg);
      if (opts[M_PROT].equals("Y")) ta.setProtect(true);
      String smax = opts[M_MAXLEN];
      if (smax.length()>0)
        ta.setMaxLength(GUtil.str2int(smax));
      if (label.length()>0) ta.setLabelc(label);
      if (tip.length()>0) ta.setTipText(tip);
      // Twice the height of a single-line entry.
      e.add(xoffset,yoffset,180,18*2,ta); 
      Object fld[] = new Object[3]; // type,opts,item
      fld[0] = type;
      fld[1] = opts;
      fld[2] = ta;
      fields.addElement(fld);
      return fld;
    }
    catch (Exception e)
    {
      return null;
    }
  }
  private boolean checkMLine(GXItem item,String[] opts,Object[] fld)
  {
    boolean rc = false;
    if (opts[M_REQ].equals("Y")
    && item.isBlank()
    && item.isVisible())
    {
      e.error(item,GPanel.REQUIRED);
    }
    else rc = true;
    return rc;
  }
  private Object[] createText(GVector fields,String type,String[] opts,int xoffset,int yoffset)
    throws Exception
  {
    try
    {
      // The text is never added to fields, so it is only reachable through htFlds_ and is skipped
      // by the display, update and check loops.
      GText txt = new GText();
      txt.setText(opts[T_VALUE]);
      int[] rgb = getColor(opts[T_FCOLOR]);
      if (rgb!=null) txt.setForeground(new Color(rgb[0],rgb[1],rgb[2]));
      rgb = getColor(opts[T_BCOLOR]);
      if (rgb!=null) txt.setBackground(new Color(rgb[0],rgb[1],rgb[2]));
      if (opts[T_BORDER].equals("Y"))
      {
        txt.setBorder(Color.black);
      }
      int w = GUtil.str2int(opts[T_WIDTH]);
      if (w==-1) w = 0;
      e.add(xoffset,yoffset,txt); 
      String align = opts[T_ALIGNCODE];
      // Codes R and C give justify values 3 and 4; any other code keeps 2.
      int al = 2;
      if (align.equals("R")) al = 3;
      else if (align.equals("C")) al = 4;
      txt.setJustify(al);
      if (opts[T_BOLD].equals("Y")) txt.setFont(G.FONT_BOLD);
      Object fld[] = new Object[3]; // type,opts,item
      fld[0] = type;
      fld[1] = opts;
      fld[2] = txt;
      return fld;
    }
    catch (Exception e)
    {
      return null;
    }
  }
  private int[] getColor(String s)
  {
    if (s.length()==0) return null;
    try
    {
      // Example: "0,0,255" gives {0,0,255}; fewer than three parts throw and yield null, and so
      // does an empty string.
      String[] parts = GUtil.getTokens(s,',');
      int[] rgb = new int[3];
      rgb[0] = GUtil.str2int(parts[0]);
      rgb[1] = GUtil.str2int(parts[1]);
      rgb[2] = GUtil.str2int(parts[2]);
      return rgb;
    }
    catch (Exception e)
    {
      return null;
    }
  }
  private Object[] createNumber(GVector fields,String type,String[] opts,int xoffset,int yoffset,int index,int msg,int keymsg)
    throws Exception
  {
    try
    {
      String label = opts[N_LABEL];
      String tip = opts[N_TIPTEXT];
      GNumber num;
      // A calc flag of "Y" chooses GNumCalc over a plain GNumber; both bind the same number slot.
      if (opts[N_CALC].equals("Y"))
        num = new GNumCalc(e.drExp.defineNumber(index));
      else
        num = new GNumber(e.drExp.defineNumber(index));
      num.setMessage(msg);
      num.setKeyMessage(keymsg);
      if (opts[N_DEF].length()>0) num.setNumber(GUtil.str2num(opts[N_DEF]));
      if (opts[N_PROT].equals("Y")) num.setProtect(true);
      // Decimals are set even when the option is empty, using whatever GUtil.str2int returns for
      // it.
      num.setDecimal(GUtil.str2int(opts[N_DECIMALS]));
      if (opts[N_POSITIVE].equals("Y"))
        num.setPositive(true);
      if (label.length()>0) num.setLabelc(label);
      if (tip.length()>0) num.setTipText(tip);
      e.add(xoffset,yoffset,120,18,num); 
      Object fld[] = new Object[3]; // type,opts,item
      fld[0] = type;
      fld[1] = opts;
      fld[2] = num;
      fields.addElement(fld);
      return fld;
    }
    catch (Exception e)
    {
    }
    return null;
  }
  private boolean checkNumber(GXItem item,String[] opts,Object[] fld)
  {
    boolean rc = false;
    GNumber num = (GNumber)item;
    String smin = opts[N_MINVALUE];
    String smax = opts[N_MAXVALUE];
    // -1 stands for no bound, so a configured bound of exactly -1 is also ignored.
    double lmin = -1;
    double lmax = -1;
    if (smin.length()>0) lmin = GUtil.str2num(smin);
    if (smax.length()>0) lmax = GUtil.str2num(smax);
    double d = num.getNumber();
    // Tested in order min, max, non-zero, and only the first failure is reported. Example: min
    // "10" with value 5 reports "Entry can not be less than 10.0" because lmin is a double.
    if (lmin!=-1 && d<lmin)
      e.error(num,"Entry can not be less than "+lmin);
    else
      if (lmax!=-1 && d>lmax)
      e.error(num,"Entry can not exceed "+lmax);
    else
      if (opts[N_NONZERO].equals("Y")&&d==0)
      e.error(num,GPanel.REQUIRED);
    else rc = true;
    return rc;
  }
  private Object[] createDate(GVector fields,String type,String[] opts,int xoffset,int yoffset,int index,int msg,int keymsg)
    throws Exception
  {
    try
    {
      String label = opts[D_LABEL];
      String tip = opts[D_TIPTEXT];
      GDate dte = new GDate(e.drExp.defineDate(index));
      dte.setMessage(msg);
      dte.setKeyMessage(keymsg);
      if (opts[D_PROT].equals("Y")) dte.setProtect(true);
      double today = G.today();
      String sbef = opts[D_BEFORETODAY];
      String saft = opts[D_AFTERTODAY];
      double f = -1;
      double t = -1;
      // Example: a before-today option of "30" sets the earliest allowed date to today minus 30
      // days, and after-today sets the latest the same way.
      if (sbef.length()>0)
      {
        f = today-GUtil.str2int(sbef);
      }
      if (saft.length()>0)
      {
        t = today+GUtil.str2int(saft);
      }
      dte.setDateRange(f,t);
      // The absolute dates are used only when neither relative option is set, and only if at least
      // one of them parses.
      if (f==-1 && t==-1)
      {
        f = extractDate(opts[D_MINDATE]);
        t = extractDate(opts[D_MAXDATE]);
        if (f!=-1 || t!=-1)
          dte.setDateRange(f,t);
      }
      if (label.length()>0) dte.setLabelc(label);
      if (tip.length()>0) dte.setTipText(tip);
      e.add(xoffset,yoffset,120,18,dte); 
      Object fld[] = new Object[3]; // type,opts,item
      fld[0] = type;
      fld[1] = opts;
      fld[2] = dte;
      fields.addElement(fld);
      return fld;
    }
    catch (Exception e)
    {
    }
    return null;
  }
  private boolean checkDate(GXItem item,String[] opts,Object[] fld)
  {
    boolean rc = false;
    if (opts[D_REQ].equals("Y")
    && item.isBlank()
    && item.isVisible())
    {
      e.error(item,GPanel.REQUIRED);
    }
    else rc = true;
    return rc;
  }
  private double extractDate(String dte) 
  {
    try
    {
      // Expects eight characters laid out as year, month and day; a shorter string throws and
      // yields -1, the same value as no bound.
      int y = GUtil.str2int(dte.substring(0,4));
      int m = GUtil.str2int(dte.substring(4,6));
      int d = GUtil.str2int(dte.substring(6,8));
      return new WCDate(y,m,d).getDate();
    }
    catch (Exception e)
    {
    }
    return -1;
  }
  //
  // Extended(special) fields/functions
  //
  private Object[] createAttendee(GVector fields,String type,String[] opts,int xoffset,int yoffset)
    throws Exception
  {
    try
    {
      GButton but = new GButton();
      but.setBorder(Color.black);
      // Message 20002 routes a click into the attendee case of onChange.
      but.setMessage(20002);
      fAttendees = but;
      Object[] fld = new Object[4]; // type,opts,item,elements
      fld[0] = type;
      fld[1] = opts;
      fld[2] = but;
      StringBuffer sb = new StringBuffer();
      sb.append(opts[A_EMPLOYEE]);
      sb.append('^');
      sb.append(opts[A_TITLE]);
      sb.append('^');
      sb.append(opts[A_COMPANY]);
      sb.append('^');
      sb.append(opts[A_ATTNUM]);
      fld[3] = new String(sb);
      fields.addElement(fld);
      // The button carries its field array so that onCheck and getAttTerm can read the options
      // back from it.
      but.setObject(fld);
      String s;
      but.setText(s=getAttTerm());
      // At least 120 pixels wide, otherwise the label width plus 10.
      int cxx = Math.max(120,e.stringWidth(but,s)+10);
      fPic = new GPicture("people2.gif");
      fPic.setResize(16);
      // The picture sits 40 pixels left of and 4 above the button.
      e.add(xoffset-40,yoffset-4,fPic);
      e.add(xoffset,yoffset,cxx,24,but); 
      return fld;
    }
    catch (Exception e)
    {
    }
    return null;
  }
  private Object[] createCombo(GVector fields,String type,String[] opts,int xoffset,int yoffset,int index,int msg,int keymsg)
    throws Exception
  {
    try
    {
      String label = opts[B_LABEL];
      String tip = opts[B_TIPTEXT];
      boolean allowEntry = opts[B_ALLOWENTRY].equals("Y");
      GCombo cb;
      // With free entry allowed, the combo's text is bound to the slot after index, while the list
      // code always stays in slot index.
      if (allowEntry)
      {
        cb = new GCombo(e.drExp.defineText(index+1));
      }
      else
      {
        cb = new GCombo();
      }
      cb.setMessage(msg);
      cb.setKeyMessage(keymsg);
      if (opts[B_PROT].equals("Y")) cb.setProtect(true);
      cb.setEntry(allowEntry);
      String lname = opts[B_LISTNAME];
      int w = 180;
      if (lname.length()>0)
      {
        // The named list is sorted on column 0, and that column's text fills the combo.
        GRow list = G.getList(lname);
        list.sort(0,true);
        int cnt = list.count();
        for (int i=0; i<cnt; i++)
        {
          GRow row = list.getRow(i);
          String s = row.getText(0);
          cb.add(s);
        }
        // A default code is applied only to a blank slot, and only when the looked-up text is not
        // the same String object as the code.
        if (e.drExp.isBlank(index))
        {
          String defcode = opts[B_LISTDEFCODE];
          if (defcode.length()>0)
          {
            String deftext = G.getListText(lname,defcode);
            if (deftext!=defcode)
            {
              cb.setText(deftext);
              e.drExp.setText(index,defcode);
            }
          }
        }
      }
      cb.setSearch(opts[B_SEARCH].equals("Y"));
      cb.setPopUp(opts[B_POPDIRCODE].equals("U"));
      // The popup row count is set even when the option is empty, using whatever GUtil.str2int
      // returns for it.
      cb.setRows(GUtil.str2int(opts[B_POPROWS]));
      if (opts[B_FORCE2TOP].equals("Y")) cb.forceTop();
      if (opts[B_PROMPT].equals("Y")) cb.setPrompt(true);
      if (label.length()>0) cb.setLabelc(label);
      if (tip.length()>0) cb.setTipText(tip);
      e.add(xoffset,yoffset,w,18,cb); 
      Object fld[] = new Object[4]; // type,opts,item,data index
      fld[0] = type;
      fld[1] = opts;
      fld[2] = cb;
      // Stored so that getComboCode, updateCombo and displayCombo can find the code slot.
      fld[3] = new Integer(index);
      fields.addElement(fld);
      return fld;
    }
    catch (Exception e)
    {
    }
    return null;
  }
  private boolean checkCombo(GXItem item,String[] opts,Object[] fld)
  {
    boolean rc = false;
    if (opts[B_REQ].equals("Y")
    && item.isBlank()
    && item.isVisible())
    {
      e.error(item,GPanel.REQUIRED);
    }
    else rc = true;
    return rc;
  }
  private boolean updateCombo(GXItem item,String[] opts,Object[] fld)
  {
    // Without a list name nothing is written back.
    String lname = opts[B_LISTNAME];
    if (lname.length()>0)
    {
      int index = ((Integer)fld[3]).intValue();
      String txt = item.getText();
      // Maps the shown text back to its code; when the tag comes back as the same String object as
      // the text, an empty code is stored.
      String code = G.getListTag(lname,txt);
      if (code==txt) code = "";
      e.drExp.setText(index,code);
    }
    return true;
  }
  private void displayCombo(GXItem item,String[] opts,Object[] fld)
  {
    String lname = opts[B_LISTNAME];
    if (lname.length()>0)
    {
      int index = ((Integer)fld[3]).intValue();
      // Maps the stored code to its list text. An empty code leaves the combo's current text, and
      // a code with no match shows blank.
      String code = e.drExp.getText(index);
      String txt = code;
      if (code.length()>0)
      {
        txt = G.getListText(lname,code);
        if (txt==code) txt = "";
        item.setText(txt,false);
      }
    }
  }
  private Object[] createYesNo(GVector fields,String type,String[] opts,int xoffset,int yoffset,int index,int msg)
    throws Exception
  {
    try
    {
      String label = opts[Y_LABEL];
      String tip = opts[Y_TIPTEXT];
      String s = opts[Y_DEFCODE];
      String def = "";
      // The default goes into defineText along with the slot, so a new row starts with it.
      if (s.equals("Y")) def = GUtil.YES;
      else if (s.equals("N")) def = GUtil.NO;
      GYesNo yn = new GYesNo(e.drExp.defineText(index,def));
      yn.setMessage(msg);
      if (opts[Y_PROT].equals("Y")) yn.setProtect(true);
      if (label.length()>0) yn.setLabelc(label);
      if (tip.length()>0) yn.setTipText(tip);
      // A fixed 57x18 box.
      e.add(xoffset,yoffset,57,18,yn);
      Object fld[] = new Object[3]; // type,opts,item
      fld[0] = type;
      fld[1] = opts;
      fld[2] = yn;
      fields.addElement(fld);
      return fld;
    }
    catch (Exception e)
    {
      return null;
    }
  }
  private boolean checkYesNo(GXItem item,String[] opts,Object[] fld)
  {
    boolean rc = false;
    if (opts[Y_REQ].equals("Y")
    && item.isBlank()
    && item.isVisible())
    {
      e.error(item,GPanel.REQUIRED);
    }
    else rc = true;
    return rc;
  }
  private Object[] createButton(GVector fields,String type,String[] opts,int xoffset,int yoffset,int msg)
    throws Exception
  {
    try
    {
      // The button label comes from the value option and its click sends the message option.
      GButton but = new GButton(opts[U_VALUE]);
      but.setMessage(msg);
      Object fld[] = new Object[3]; // type,opts,item
      fld[0] = type;
      fld[1] = opts;
      fld[2] = but;
      fields.addElement(fld);
      // The button carries its field array, so whoever handles its message can read the options
      // from the button.
      but.setObject(fld);
      String sw = opts[U_WIDTH];
      String sh = opts[U_HEIGHT];
      int w = 0;
      int h = 0;
      if (sw.length()>0) w = GUtil.str2int(sw);
      if (sh.length()>0) h = GUtil.str2int(sh);
      if (h == 0) h = 18;
      e.add(xoffset,yoffset,w,h,but);
      return fld;
    }
    catch (Exception e)
    {
      return null;
    }
  }
}
