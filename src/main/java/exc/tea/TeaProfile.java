/*
 * Builds and runs the profile panel: identification, account segment fields, phone, configurable
 * profile fields and company-car questions. onChange message 1000 runs before onStart. It loads
 * grBase and allforms_, builds the account fields (flds_, wrks_, acctdat_) and the profile fields,
 * and sizes the panel; onStart then lays those fields out. onOpen reloads the data, keeps a copy
 * of allforms_ for Cancel and splits the chart-of-accounts segment string into the account fields.
 * onClose validates, writes back and joins the fields into that string again. The car controls
 * share grCar_ (the single car being edited) and cars_ (the list of cars). onChange switches them
 * between single-car and several-car mode.
 */
package exc.tea;

import com.ms.security.PermissionID;
import com.ms.security.PolicyEngine;

import exc.com.GRow;
import exc.com.GUtil;
import exc.com.GVector;
import exc.com.WCDate;
import exc.com.WCUtil;
import exc.fe.FeProfile;
import exc.fe.FeProfileS;
import exc.gx.G;
import exc.gx.GButton;
import exc.gx.GCombo;
import exc.gx.GDate;
import exc.gx.GEntry;
import exc.gx.GNumber;
import exc.gx.GPanel;
import exc.gx.GText;
import exc.gx.GXBaseEntry;
import exc.gx.GXItem;
import exc.gx.GYesNo;

import java.awt.Color;
import java.net.URL;

import netscape.security.PrivilegeManager;

/**
 * The **P(profile, personal information) module entry display for TEA application.
 * @see FeProfile
 */
public class TeaProfile extends GPanel implements TccPrintInt{

  /** Accounts */
  public static final int ALLFORMS_ACCT =0;
  /** Car indicator */
  public static final int ALLFORMS_CAR_IND =1;
  /** Phone number */
  public static final int ALLFORMS_PHONE =2;
  /** Work location */
  public static final int ALLFORMS_WORKLOC = 3;
  /** Chart of accounts segments */
  public static final int ALLFORMS_COASEGS =4;
  /** Configurable fields */
  public static final int ALLFORMS_CFGFLDS =5;
  /** Accounting data */
  public static final int ALLFORMS_ACCTDAT =6;

  public static final int ALLFORMS_GRA = 11;
  public static final int ALLFORMS_STREAM = 12;
  public static final int ALLFORMS_BUNIT = 13;
  public static final int ALLFORMS_DPAY = 14;

  private String[][] mlg_ = null;
  /**
   * Default field width in pixels; also the upper limit for the computed width of configurable
   * profile fields.
   */
  private static final int CXFLD =200;
  private GEntry fEmpNo = null;
  private GEntry fPhone = null;
  private GYesNo fCCar = null;
  private GYesNo fDPay = null;
  private GCombo fType = null;
  private GEntry fPlate = null;
  private GDate fDate = null; 
  private GNumber fMiles = null;
  private GButton fTypeBut = null; 
  private GText fTypeText = null;
  private GText fDPayDoc_ = null;

  /**
   * Static, so it is shared by every instance; it is reloaded in message 1000 and read by the
   * static isApprover.
   */
  private static GRow grBase =null;
  private static final int CYLINE =18;

  /**
   * Vertical step between field rows; message 1000 also uses it to size the panel height.
   */
  private static final int YDELTA =21;

  private boolean fProfDe_;
  private boolean fDe_;
  private boolean fOnline_;

  /** Allforms.            */
  private static GRow allforms_ = null;
  /**
   * When false, onClose skips every required-field check but still saves.
   */
  public static boolean fCheck_ = true;

  /**
   * Copy of allforms_ taken in onOpen and loaded back when the panel closes with Cancel.
   */
  private GRow grSave =null;
  private TeaMCars tmc_ =null;
  // Cars information.
  private GRow cars_=null;
  /**
   * Row edited by the car controls: column 1 type, 2 plate, 3 date, 4 miles; column 6 is "Y" when
   * miles are already accumulated, which protects the miles field.
   */
  private GRow grCar_ =null;

  /**
   * Last yes/no value seen, so message 750 ignores a repeat of the same answer.
   */
  private String lastDPay_ =null;
  private String dpayurl =null;

  /** Profile info.        */
  public GText fProfInfo= null;

  private GVector prfflds_ = null;
  /**
   * Token arrays from the PRFFLD setting, at the same index as the entries in prfflds_.
   */
  private String[][] pfAttribs_ = null;
  // Account fields;
  private GVector flds_ = null;
  /**
   * Combos whose selected objects onClose writes into acctdat_.
   */
  private GVector wrks_ = null;

  private boolean fWrite_ = false;

  private static GRow acctdat_ =null;

  /**
   * Starts profile *2** panel.
   */
  @Override
public void onStart(){

    int x_ =0;
    int y_ =0;
    int dx_;

    // Mode 5 drops the "2. " prefix from the heading; mode 4 (fDe_) waives several required checks
    // in onClose.
    fProfDe_ = FeProfile.isMode(5);
    fDe_ = FeProfile.isMode(4);
    fOnline_ = FeProfile.fOnline_;
    // Offline, the whole panel is protected, so onClose returns before validation and before
    // anything is written back.
    if(!fOnline_){
      setProtect(true); // no edit
    }

    // Shared with TeaMCars in message 301 and replaced by the single edited car on close.
    cars_ = TccBase.car.getCars(grBase);

    // Identification info
    x_ =15;
    String s = G.gs("PAC");
    if(!fProfDe_){
      s = "2. "+s;
    }
    GText txt = new GText(s);

    txt.setFont(FeProfile.FONT2);
    if(G.isUI(G.UI_CLASSIC)){
      txt.setBackground(FeProfile.COLOR1);
      txt.setBorder(Color.gray);
    }else{
      setBackground(FeProfile.COLOR2);
      txt.setBorder(FeProfile.COLOR1);
      txt.setBackground(G.COLOR_DISABLED_BACK);
    }
    add(x_,y_,cx-30,20,txt);
    x_ = FeProfile.XFIELD;
    y_ += 21;
    fEmpNo = new GEntry(grBase.defineText(1));
    String mask = G.vars.getText("SYS@EMPNOMASK");

    if(mask.length()>0){
      fEmpNo.setMask(mask);
    } //End if

    fEmpNo.setLabelc(G.vars.getText("SYS@EMPNO"));

    add(x_,y_,CXFLD,CYLINE,fEmpNo);

    // dx_ now tracks the lowest row used by account fields, starting at the employee-number row,
    // so the phone field follows directly when no field is shown.
    dx_ = y_;
    y_ += 21;
    GRow gr=null;
    String lastFilter="";
    String currFilter="";
    boolean firstFilter=true;
    int yPosition=0;
    // yPosition counts the slot inside the current group; maxPos holds the lowest y placed so far.
    int saveOffset=y_;
    int yLine=y_;
    int cntf=flds_.size();
    int maxPos=yLine-21;
    for(int i=0;i<cntf;i++){
      GXItem it = (GXItem)flds_.elementAt(i);
      if(it!=null){
        if(it instanceof GCombo){
          gr=(GRow)((GCombo)it).getObject(-1);
        }
        else 
            gr=(GRow)it.getObject();
        // Column 0 of a field's config row is its group key. A new key restarts at slot 1, one row
        // below y_, so different groups are laid over the same rows.
        currFilter=gr.getText(0);
        // A field whose column 5 is "N" is protected and placed above the visible area. It stays
        // in flds_, so loadAct and saveAct still handle its segment.
        if(gr.getText(5).equals("N")){
          // Hidden field: placed off screen
          it.setProtect(true);
          add(0,-200,10,CYLINE,it);

          if(!currFilter.equals(lastFilter)){
           yPosition=1;
          }
          lastFilter=currFilter;
        }
        else {
          if (it instanceof GCombo){
            // A combo flagged "Y" in column 2 starts a new block one row below the lowest field.
            // Example: maxPos 63 gives y_ 84, the combo sits at 84 and the next field at 105.
            if(gr.getText(2).equals("Y")) {
              y_=maxPos+21;
              yPosition=0;
              maxPos=0;
            }
          }
          else if(!currFilter.equals(lastFilter)){
           yPosition=1;
          }
          lastFilter=currFilter;

          yLine=y_+(yPosition*YDELTA);
          dx_ = Math.max(dx_,yLine);
          add(x_,yLine,CXFLD,CYLINE,it);
          yPosition++;
          maxPos= Math.max(maxPos,yLine);
        }
      }
    }
    // Later rows continue below the lowest account field placed.
    y_=dx_;
    // Phone number
    y_ += 21;
    fPhone = new GEntry(allforms_.defineText(ALLFORMS_PHONE));
    fPhone.setLabelc(G.gs("PHO"));
    fPhone.setMaxLength(20);

    add(x_,y_,CXFLD,CYLINE,fPhone);
    cntf=prfflds_.size();
    // Width is 13 pixels per character, clamped to 30..200: length 8 gives 104, length 20 gives
    // 200 and length 2 gives 30.
    int lc=13;
    for(int i=0;i<cntf;i++){
      GXItem it = (GXItem)prfflds_.elementAt(i);
      if(it!=null){
        y_ += 21;
        int ln=CXFLD;
        if(it instanceof GXBaseEntry){
          ln=lc*((GXBaseEntry)it).getLength();
          ln=Math.min(ln,CXFLD);
          ln=Math.max(ln,30);
        }
        add(x_,y_,ln,CYLINE,it);
      }
    }
    // Cars.
    y_ += 21;
    // Defaults to NO; message 101 refreshes the car controls through setCars.
    fCCar = new GYesNo(allforms_.defineText(ALLFORMS_CAR_IND,NO));
    s=G.vars.getText("D:CARQUES");
    if(s.length()==0){
      s=G.gs("LCA");
    }
    fCCar.setLabelc(s);
    fCCar.setMessage(101);

    // Right-aligned with the end of the employee-number field.
    add(fEmpNo.right()-57,y_,57,0,fCCar);
    // Combo categories.

    y_ += 21;
    grCar_ = new GRow(); 

    fTypeBut = new GButton(G.gs("BP68")+"...");
    fTypeBut.setTip(500);
    fTypeBut.setMessage(301);
    // Message 301 opens the several-cars panel; setCars shows the button only when there is more
    // than one car.
    add(x_,y_+1,CXFLD,16,fTypeBut); // default for several cars
    fTypeBut.setVisible(false);
    fTypeText = new GText(G.gs("FMV"),2);
    fTypeText.setVisible(false);

    add(x_,y_,0,CYLINE,fTypeText);

    TeaCarMon car = TccBase.car;

    fType = new GCombo(grCar_.defineText(1));
    fType.setLabelc(G.gs("FMV"));
    fType.setMessage(800);
    fType.setEntry(false);
    fType.setRows(20);
    // Each entry is a String array: index 8 is the shown label, and the whole array becomes the
    // item object. The combo widens to the widest label plus 30, with 200 as the minimum.
    GVector vv = car.getProfileCars();
    cntf = vv.size();
    int maxw=200;
    int cntfld;
    String[] sa;
    for(int i=0;i<cntf;i++){
      sa = (String[])vv.elementAt(i);
      s=sa[8];
      fType.add(s,sa);
      cntfld=stringWidth(this,s);
      maxw=Math.max(maxw,30+cntfld);
    } 
    // With no cars offered, the car answer is forced to NO and the question is hidden.
    if(fType.count() == 0){
      fCCar.setText(NO);
      fCCar.setVisible(false);
    }
    else{
      // This item's object is a String, which message 800 recognises to open the several-cars
      // panel.
      fType.add(G.gs("MUL")+"...","MC");
    } //End if
    add(x_,y_,maxw,0,fType);

    y_ += 21;
    fPlate = new GEntry(grCar_.defineText(2));
    fPlate.setMessage(850);
    fPlate.setCase('U');
    fPlate.setLabelc(G.gs("MK1"));
    add(x_,y_,CXFLD,0,fPlate);

    y_ += 21;
    fDate = new GDate(grCar_.defineDate(3));
    fDate.setLabelc(G.gs("DOL"));
    fDate.setPopUp(true);
    // Allowed range: the past 10 years up to today
    double today=G.today();
    fDate.setDateRange(today-3650,today);
    
    fDate.setVisible(false);
    add(x_,y_,CXFLD,0,fDate);

    y_ += 21;
    fMiles = new GNumber(grCar_.defineNumber(4));
    // Label arguments are the distance unit and the formatted car since-date.
    String[] arr = new String[]{
      G.vars.getText("UDMEAS"),WCDate.getMDY(car.getSinceDate())
    };
    fMiles.setLabelc(G.gss("BP69",arr));
    fMiles.setDecimal(0);
    fMiles.setPositive(true);

    fMiles.setVisible(false);
    add(fDate.right()-120,y_,120,0,fMiles);

    // Computed here too because message 1000 has already used its own value.
    fWrite_ = isWriteAllowed();



  }

  /** Write rights, not barred by ACCTAPP=N for an approver (who 2), and never for user type 64. */
  private static boolean isWriteAllowed() {
    return GUtil.isWrite()&&
            (GUtil.getWho()!=2||
            !G.vars.getText("ACCTAPP").equals("N")
            )
            && GUtil.getUWho() != 64;
  }

  /**
   * Loads the profile data into the panel.
   * @return    boolean
   */
  @Override
  public boolean onOpen(){

    // grBase is refreshed on every open; the copy of allforms_ below must follow the load so that
    // Cancel restores the freshly loaded values.
    grBase.load(FeProfile.getData());
    grSave = (GRow)allforms_.copy();

    fProfDe_ = FeProfile.isMode(5);
    // Must run after the load, since it reads the car answer in allforms_.
    setCars();

    FeProfile.protectItems(getItems(), true);

    setCursorFirst();
    if(fDPay!=null) lastDPay_ =fDPay.getText();
    setDPay();
    // Runs last, after the profile data is loaded.
    loadAct();
    return true;
  }
  /**
   * Cuts the segment string into the account fields. The field whose config column 4 is n takes
   * the next slice at position n-2, as long as the field's length. Example: lengths 3 and 4 at
   * positions 0 and 1 with "ABC1234" give "ABC" and "1234". Fields flagged "Y" in column 2 take no
   * slice.
   */
  private void loadAct(){
    TeaAccount.setVisibleFields(flds_,wrks_,acctdat_);
    GVector flds=flds_;
    int cnt =flds.size();
    GRow grOut = new GRow();
    int i;
    for(i=0;i<cnt;i++){
      GXBaseEntry fld = (GXBaseEntry)flds.elementAt(i);
      if(fld!=null){
        GRow gr;
        if(fld instanceof GCombo) {
          gr=(GRow)((GCombo)fld).getObjectEx();
        }
        else
          gr=(GRow)fld.getObject();
        if(!gr.getText(2).equals("Y")){
          // saveAct uses the same position rule, so the two stay symmetric.
          int seq =(int)gr.getNumber(4)-2;
          int len = fld.getLength();
          GRow gra = new GRow();
          gra.setNumber(0,len);
          gra.setObject(1,fld);
          grOut.setRow(seq,gra);
        }
      }
    }

    cnt =grOut.count();
    int st=0;
    String coadata = allforms_.getText(ALLFORMS_COASEGS);
    String txt;
    for(i=0;i<cnt;i++){
      // A position with no field is skipped without using any characters.
      if(grOut.field(i)==null) continue;
      GRow gra = grOut.getRow(i);

      int len = (int)gra.getNumber(0);
      GXBaseEntry fld = (GXBaseEntry)gra.getObject(1);
      try{
        txt=coadata.substring(st,st+len);
      }catch(Exception e){
        txt ="";
      }
      fld.setText(txt);
      st+=len;  
    }
  }
  /**
   * Joins the account fields back into the segment string, in position order. Each value is padded
   * to the field length with the configured pad character, on the left when the pad setting is "L"
   * and otherwise on the right.
   */
  private void saveAct(){
    GVector flds=flds_;
    int cnt =flds.size();
    GRow grOut = new GRow();
    GRow cfg = TeaAccount.getCFGFields();
    String s ="";
    char c = ' ';
    for(int i=0;i<cnt;i++){
      GXBaseEntry fld = (GXBaseEntry)flds.elementAt(i);
      if(fld!=null){
        GRow gr;
        if(fld instanceof GCombo) {
          gr=(GRow)((GCombo)fld).getObjectEx();
        }
        else
          gr=(GRow)fld.getObject();
        if(!gr.getText(2).equals("Y")){
          // The config row is taken by the same index as flds_, so both lists must be in the same
          // order.
          GRow grb= cfg.getRow(i);
          String pad =grb.getText(10);
          if(pad.length()>0)
          try{
            if(grb.getText(11).length()>0)
              c = grb.getText(11).charAt(0);
            else c =' ';
          }
          catch(Exception e){
            c=' ';
          }
          int seq =(int)gr.getNumber(4)-2;
          int len = fld.getLength();
          GRow gra = new GRow();
          boolean v = fld.isVisible();
          gra.setNumber(0,len);
          // A hidden field contributes only padding, with no value.
          gra.setText(1,v?fld.getText():"");

          gra.setText(2,fld.isVisible()?"Y":"N");

          gra.setText(3,pad);
          gra.setText(4,""+String.valueOf(c));
          // The first field at a position is kept unless a later visible field takes that
          // position.
          if((v)||grOut.field(seq)==null){
            grOut.setRow(seq,gra);
          }
        }
      }
    }

    cnt =grOut.count();
    StringBuffer sb = new StringBuffer();
    for(int i=0;i<cnt;i++){
      if(grOut.field(i)==null) continue;
      GRow gra = grOut.getRow(i);
      int len = (int)gra.getNumber(0);
      // A blank pad setting pads with spaces.
      c=gra.getText(4).trim().equals("")?
        ' ':gra.getText(4).charAt(0);
      if(gra.getText(3).equals("L")) 
        s =WCUtil.padLeft(gra.getText(1),len,c);
      else 
        s = WCUtil.padRight(gra.getText(1),len,c);

      sb.append(s);
    }
    allforms_.setText(ALLFORMS_COASEGS,new String(sb));
    
  }
  private void setDPay(){
    if(fDPay==null) return;
    // The document text is shown only while the answer is YES.
    fDPayDoc_.setVisible(fDPay.getText().equals(YES));
    
  }


  /**
   * close profile panel.
   * @return    true if success
   * @param   o
   */
  @Override
  public boolean onClose(Object o){

    boolean v;

    // Cancel restores the snapshot, when one exists, and skips all checks.
    if(getText(o).equals(CANCEL)){
      if(isStarted())
      allforms_.load(grSave);
      return true;
    }

    // Date 0 is stamped with today unless it holds -1.
    if(acctdat_.getDate(0)!=-1)
      acctdat_.setDate(0,G.today());
    
    int work1= 23;
    int i2 = 0,i3=0;
    String fil;
    for(i2=0;i2<wrks_.size();i2++){
      if(wrks_.size()>0) {
        fil = (String)((GCombo)wrks_.elementAt(i2)).getSelectedObject();
        // The selections of the work combos go to columns 24, 26, 28 and so on of acctdat_, one
        // for each combo in order.
        acctdat_.setText(work1+i3+1,fil);
        i3+=2;
      }
    }

    // A protected panel closes here without validation, without writing grBase back and without
    // rebuilding the segment string.
    if(isProtected()){
      return true;
    }

    // Test if information is complete.
    if(fCheck_){
      if(fEmpNo.isBlank()){
        error(fEmpNo,REQUIRED);
        return false;
      }
      if(fPhone.isBlank()&&!fDe_){
        error(fPhone,REQUIRED);
        return false;
      }
      if(!TeaAccount.checkFields(flds_,this,'P'))
        return false;
      int cnt = prfflds_.size();
      for(int i=0;i<cnt;i++){
        GEntry fld = (GEntry)prfflds_.elementAt(i);
        // Token 4 equal to "Y" marks the profile field as required.
        String[] att= pfAttribs_[i];
        int len = att.length;
        if(len>4&&att[4].equals("Y")&&fld.isBlank()){ 
          // Required
          error(fld,REQUIRED);
          return false;
        }
      }
      if(!checkEmpNo())
        return false;
    }

    // Car checks apply only when the car answer is YES.
    v = fCCar.getText().equals(YES);
    if(v){
      if(fCheck_&&fType.isVisible()){
        if(fType.isBlank()&&!fDe_){
          error(fType,REQUIRED);
          return false;
        }
        if((fPlate.isVisible())&&(fPlate.isBlank()&&!fDe_)){
          error(fPlate,REQUIRED);
          return false;
        }
        String[] sa = (String[])fType.getObject();
        if((fDate.isVisible())&&(sa!=null)){
          if(sa[2].equals("Y")){
            if(fDate.isBlank()&&!fDe_){
              error(fDate,REQUIRED);
              return false;
            }
          }
        }
      }
      // In single-car mode the edited car replaces the whole list; in several-car mode cars_ keeps
      // what TeaMCars edited.
      if(fType.isVisible()){
        cars_.deleteAll();
        cars_.addRow((GRow)grCar_.copy());
      }
    }
    // The phone number is written into grBase column 16 before grBase is copied back to the
    // profile data.
    grBase.setText(16,fPhone.getText());
    FeProfile.getData().load(grBase);
    saveAct();
    return true;
  }
  /**
   * Builds one entry for each element of the PRFFLD setting, bound to column i of the
   * configurable-fields row. Tokens split on '~': 0 label, 1 tip, 2 default applied only when the
   * field is blank, 3 mask, 4 required (read by onClose), 5 upper case, 6 protect.
   */
  private void getProfFlds(){
    GRow cfgflds=FeProfile.getPart(FeProfile.getData(),1)
      .getRow(ALLFORMS_CFGFLDS);

    String[] sa = G.vars.getArray("PRFFLD");
    prfflds_ = new GVector(sa.length);
    pfAttribs_ = new String[sa.length][];
    String[] saa;
    int len;
    for(int i=0;i<sa.length;i++){
      pfAttribs_[i] = saa = GUtil.getTokens(sa[i],'~');
      len = saa.length;
      GEntry fld = new GEntry(cfgflds.defineText(i));
      prfflds_.addElement(fld);
      fld.setLabelc(saa[0]);
      if(len>1) fld.setTipText(saa[1]);
      if(len>2&&saa[2].length()>0&&
        fld.isBlank())
        fld.setText(saa[2]);
      if(len>3) fld.setMask(saa[3]);
      if(len>5&&saa[5].equals("Y"))
        fld.setCase('U');
      if(len>6) 
      fld.setProtect(saa[6].equals("Y"));
      
      // Column 1 holds the protect flag, which message 1002 uses to restore protection.
      GRow gr = new GRow();
      if(len>6){
        gr.setText(1,saa[6]);
      }
      fld.setObject(gr); // Protect flag read when setting protection
    }
  }
  /**
   * Handles onChange methods.
   * @return   Always true.
   * @param    message
   * @param   old
   * @param    obj
   * @param   refCtnr
   */
  @Override
public boolean onChange(int message,Object old,Object obj,Object refCtnr){

    String s;
    String[] sa;

    s = getText(old);
    switch(message){

    // Car question answered
    case 101:

      setCars();
      break;

    // Several cars: edit them in a separate panel
    case 301:
      // TeaMCars works on the same cars_ and grBase; setCars then redraws the controls from the
      // edited list.
      tmc_ = (TeaMCars)G.createObject("exc.tea.TeaMCars");

      tmc_.setData(cars_,grBase);
      tmc_.setProtect(isProtected());
      pop(tmc_);

      setCars();
      break;

    // Tooltip listing the cars
    case 500:
    {
      // Tip lists each car as "type / plate", plus " / date" when the date is non-zero, with '|'
      // between cars.
      GRow gr = cars_;
      int cnt = gr.count();
    	
      StringBuffer sb = new StringBuffer();

      for(int i=0;i<cnt;i++){
        GRow gra=gr.getRow(i);

        if(i>0) sb.append('|');
        sb.append(gra.getText(1));
        sb.append(" / ");
        sb.append(gra.getText(2));

        double d = gra.getDate(3);
        if(d!=0){
          sb.append(" / ");
        	sb.append(WCDate.getMDY(d));
        }
      }
      showTipText(new String(sb));
    	break;
    }

    case 600:
      // refCtnr carries the group key that decides which account fields are visible.
      TeaAccount.setVisibleFields(flds_,(String)refCtnr,true);
      break;

    case 750:
      s = (String)old;
      // The same answer again does nothing; a change to YES first runs message 751.
      if(s.equals(lastDPay_)) return true;
      if(s.equals(YES)) onChange(751);

      lastDPay_ = s;
      setDPay();
      break;
    case 751:
      // The document opens only after a YES in the confirmation box; any error text returned is
      // shown in a box.
      yesNoBox(G.gs("BP70"),G.gs("BP71"),-1);
      if(getClose().equals(YES)){

        s=showDocument(dpayurl);
        if(s!=null) errorBox(s);
      }
      break;

    // Car properties
    case 800:
      // new car selected
      if(refCtnr instanceof String){
        onChange(301);
        break;
      }

      s = getText(old);
      if(s.equals(getText(obj))) break;

      sa = (String[])refCtnr;
      fDate.clear();
      fMiles.clear();
      fPlate.clear();
    	// No break statement
    case 850:
    {
      // Loads the stored car matching the text, or clears column 6. Column 6 is then set from
      // whether miles were already accumulated, and the total found goes into column 4.
      GRow gr = TccBase.car.findCarFromPlate(TccBase.car.getCars(),getText(old));

      if(gr!=null){
        grCar_.load(gr);
        
      } else{

        grCar_.clear(6);
        
      }
      double[] da = new double[1];

      if(TccBase.car.getAccumMiles(grBase,da,getText(old))){
        grCar_.setText(6,"Y");
      }else{
        grCar_.setText(6,"N");
      }
      grCar_.setNumber(4,da[0]);
      

      try{
        // Failure to read the selected car counts as no selection.
        sa = (String[])fType.getObject();
      }
      catch(Exception e){
     		sa = null;
      }
      setCarFields(sa);
      if(sa!=null){
        grCar_.setText(0,sa[1]);
        grCar_.setText(7,sa[6]);
      } //End if

      break;
    }

    case 1000:
    {
      // old is an in/out size array: width 550, and height max(330, 250 + (account field count +
      // profile field count) * 21). Example: 4 and 2 fields give 376. The third value is 180.
      int[] cxcy = (int[])old;
      int cxx =550;
      cxcy[0] = cxx;
      int cyy =250;
      grBase = FeProfile.getData();
      Tea.loadServices(grBase);
      allforms_ =FeProfile.getPart(grBase,1);
      flds_ = new GVector();
      wrks_ = new GVector();
      acctdat_=allforms_.getRow(ALLFORMS_ACCTDAT);
      // Case 1000 runs before onStart, so the write right is taken here too.
      fWrite_ = isWriteAllowed();
      TeaAccount.getAcctFields
        (flds_,wrks_,acctdat_,2,23,27,fWrite_,600,-1);
      getProfFlds();
      cyy = (int)(cyy+(
        (TeaAccount.getFieldLength()+prfflds_.size())*YDELTA));

      cxcy[1] = Math.max(330,cyy);
      cxcy[2] = 180;
      break;
    }

    case 1001:
    {
      GRow gra =(GRow)old;
      String[][] saa = (String[][])obj;
      sa = new String[1];
      // Fills the first line of the given array with the name label built from gra.
      sa[0] = G.gs("NM1")+": "+FeProfile.getFullName(gra,4);
      saa[0]=sa;
      break;
    }

    case 1002:
    {
      GXItem it =(GXItem)obj;
      // Own controls and the language control are always unprotected. Account and profile fields
      // follow the protect flag in column 1 of their config row, and miles follows column 6. Any
      // other item is unprotected only when old is 0.
      if(it!=fPhone && it != fCCar && it != fDPay && it != fType && it != fPlate &&
        it !=fDate  && it != FeProfileS.getLangControl()) {
        if(flds_.indexOf(it)!=-1||prfflds_.indexOf(it)!=-1){
          GRow gr1;
          if(!(it instanceof GCombo))
            gr1=(GRow)it.getObject();
          else 
            gr1=(GRow)((GCombo)it).getObjectEx();
          if(gr1!=null) it.setProtect(gr1.getText(1).equals("Y"));
          break;
        }
        if(it == fMiles){
          it.setProtect(grCar_.getText(6).equals("Y"));
          break;
        }
        switch(((Integer)old).intValue()){
        case 0:
          ((GXItem)obj).setProtect(false);
          break; 
        default:
          break; 
        }
        break;
      }
      it.setProtect(false);
      break;
    }
    case 1003:
      try{
	      // Any exception is ignored, and the message still returns true.
	      TccBase.car.getAccumNew(grBase, (GRow)old);
      }catch(Exception e){}
      break;
    }
    return true;
  }

  private boolean checkEmpNo(){
    return true;
  }

  /**
   * Index 4 of the car's settings shows the date, 6 the miles and 5 the plate. A hidden plate gets
   * the car label, index 8, or an empty text when no car is selected.
   */
  private void setCarFields(String[] sa){

    // Date field may be visible
    boolean v;

    fDate.setVisible(v = (sa!=null&&sa[4].equals("Y")));
    if(!v) fDate.clear();

    fMiles.setVisible(v = (sa!=null&&sa[6].equals("Y")));
    if(!v) fMiles.clear();
    // Miles already accumulated may not be edited.
    fMiles.setProtect(grCar_.getText(6).equals("Y"));

    fPlate.setVisible(v = (sa!=null&&sa[5].equals("Y")));
    if(!v) fPlate.setText(sa!=null?sa[8]:"");
  }

  /**
   * Shows the car combo for zero or one car, the button for several cars.
   */
  private void setCars(){

    // With the answer not YES, the edited car and the list are emptied. With one car, it is copied
    // into grCar_ and shown in the combo. With none, the combo is shown blank. With several, only
    // the button and its text show.
    boolean cc = allforms_.getText(ALLFORMS_CAR_IND).equals(YES);

    boolean vb;

    boolean vd;

    boolean v;

    String id=null;

    vb = vd = v = false;

    if(!cc){
      grCar_.clear();

      cars_.deleteAll();

    }else{
      int cnt = cars_.count();
      if(cnt==1){
        GRow gr=cars_.getRow(0);

        grCar_.setText(0,id=gr.getText(0));
        grCar_.setText(1,gr.getText(1));
        grCar_.setText(2,gr.getText(2));

        double d;

        grCar_.setDate(3,d=gr.getDate(3));
        grCar_.setNumber(4,gr.getNumber(4));
        grCar_.setText(6,gr.getText(6));
        grCar_.setText(7,gr.getText(7));
        vd = (d!=0);
        v = true;

      }
      if(cnt==0) {
        grCar_.clear();

        v = true;
      }
      if(cnt>1) {
        vb = true;
      }
    }
    fType.setVisible(v);
    // With no single car, the date, miles and plate fields are hidden.
    setCarFields(id==null?null:TccBase.car.getCar(id));

    fTypeBut.setVisible(vb);
    fTypeText.setVisible(vb);
  }
  /**
   * Returns an error message.
   * @return   null if success.
   * @param    url
   */
  public String showDocument(String url){

    String s_=null;
    url = url.trim();
    // A blank address is not an error and opens nothing.
    if(url.length()==0) return null;
    // Outside an applet nothing is opened and null is returned.
    if(GUtil.isApplet()){
// Request network permission from the browser.
      try{
        // Asks the browser for network permission; if that fails, the permission message is
        // returned.
        if(GUtil.ie)
          PolicyEngine.assertPermission(PermissionID.NETIO);
        else if(GUtil.ns)
          PrivilegeManager.enablePrivilege("UniversalConnect");
      }catch(Throwable e){
        s_="Permission denied.";

        return s_;
      }

      try{

        if(!GUtil.getOnline()){
          return G.gs_("HNA");
        }
        // The address is given without a scheme and is opened in a new window.
        URL u = new URL("http://"+url);

        GUtil.getAppletContext().showDocument(u,"_blank");

      }catch(Exception e){
        s_ = G.gs_("CNL");
      }

    }
    return s_;
  }
  
  /**
   * True only when grBase column 24 contains at least one digit; false before grBase is loaded.
   */
  public static boolean isApprover(){
    if(grBase==null) return false;
    
    char[] ca;

    boolean v = false;

    ca = grBase.getText(24).toCharArray();
    for(int i=0;i<ca.length;i++){

      if(Character.isDigit(ca[i])){
        v = true;
        break;
      }
    }
    return v;
  }
  
  /**
   * Returns label/value rows for printing the cars of kinds "P" and "C". It returns null when
   * there are no cars, or when the expense data has neither an MLG nor an MLC row. Each kind is
   * printed only when its matching row exists.
   */
  public String[][] getPrintData(){
    GRow carsp = TccBase.car.getCars("P");
    GRow carsc = TccBase.car.getCars("C");
    int cntp = carsp.count();
    int cntc = carsc.count();
    if(cntp+cntc==0) return null; 
    
    GRow exp = G.data.getRow("EXP");
    
    boolean hasMlg= exp.findRow(0,"MLG")!=null;
    boolean hasMlc= exp.findRow(0,"MLC")!=null;
    if(!hasMlg&&!hasMlc) return null;
    
    GVector v = new GVector();
    
    if(hasMlg&&cntp>0){
      printCars(v,carsp);
    }
    if(hasMlc&&cntc>0){
      printCars(v,carsc);
    }

    int cnt  = v.size();
    String[][] saa = new String[cnt][];
    for(int i=0;i<cnt;i++){
      saa[i] = (String[])v.elementAt(i);
    }
    return saa;
      
  }
    
  /**
   * Every car gets a type row. Plate and, when the date is above 0, date rows follow only when the
   * plate, with surrounding parentheses removed, differs from the type ignoring case. Example:
   * plate "(Van)" with type "Van" prints only the type row.
   */
  private void printCars(GVector v,GRow cars){
    GRow car=null;
    int cnt = cars.count();
    for(int i=0;i<cnt;i++){
      car = cars.getRow(i);
      if(car==null) continue;
        String[] sa = new String[2];
        sa[0] = G.gs("FMV");
        sa[1]= car.getText(1);
        v.addElement(sa);
        String plate = car.getText(2).trim();
        String desc = car.getText(1).trim();
        int ln = plate.length();
        if(ln>1&&plate.charAt(0)=='('&&plate.charAt(ln-1)==')'){
          // Strip surrounding parentheses
          plate = plate.substring(1,ln-1);
        }
        if(!plate.equalsIgnoreCase(desc)){
          sa = new String[2];
          sa[0] = G.gs("MK1");
          sa[1]= car.getText(2);
          v.addElement(sa);
          double d = car.getDate(3);
          if(d>0){
            sa = new String[2];
            sa[0] = G.gs("DRG");
            sa[1]= WCDate.getMDY(d);
            v.addElement(sa);
          }
        }
    }
  }
  
  /**
   * Uses the parameter, not the static grBase: column 0 of the result is text 11 of part 1.
   */
  public GRow getApproverFilter(GRow grBase){
    GRow gr = new GRow();
    gr.setText(0,FeProfile.getPart(grBase,1).getText(11));
    return gr;
  }

}  // end class
