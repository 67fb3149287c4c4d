package exc.tea;

import exc.com.GRow;
import exc.com.GUtil;
import exc.com.GVector;
import exc.fe.FePDA;
import exc.gx.G;
import exc.gx.GButton;
import exc.gx.GCombo;
import exc.gx.GComboMenu;
import exc.gx.GDate;
import exc.gx.GEntry;
import exc.gx.GExr;
import exc.gx.GNumber;
import exc.gx.GPanel;
import exc.gx.GSpreadInt;
import exc.gx.GText;
import exc.gx.GXItem;

// expense handling panel

public class TccExpense extends GPanel {
    
    private GVector expObjects_ = null;
    protected GVector commonFieldsTL_ = null;
    protected GVector commonFieldsTR_ = null;
    protected GVector commonFieldsMR_ = null;
    protected GVector commonFieldsML_ = null;
    protected GVector commonFieldsBL_ = null;
    protected GVector commonFieldsBR_ = null;
    protected GVector commonFieldsMLX_ = null;
    protected GVector commonFieldsMRX_ = null;
    protected GRow drExp = null;
    protected GComboMenu fExp = null;
    protected GDate fDate = null;
    private GText fDateText = null;
    protected GText fUSAmt = null;
    protected GCombo fPay = null;
    protected GCombo fVen = null;
    protected TccCity fCity = null;
    private GNumber fSpouse = null;
    private GText fUSSpouse = null;
    protected GCombo fReim = null;
    protected GCombo fAcct = null;
    protected GCombo fCat = null;
    protected GEntry fPurpose = null;
    protected GCombo fCtry = null;
    protected GButton fEnter = null;


    protected GButton fAdd = null;
    private GSpreadInt spread = null;
    private TeaExpBase opexp = null;
    protected TccExp currExpense_ = null;
    protected int type_ = 0;
    protected boolean[] ExpSelect = null;
    private boolean fVendorChanged_ = false;    // indicate if vendor combo need to be changed
    private GVector bottom_ = new GVector();     // items on the bottom
    private static String spouseExp_ = "";
    private static boolean spouseOn_ = false;
    private GRow pay_;                          // for advance
    private GRow reim_;                         // for advance
    private String venname_ = null;
    private String catname_ = null;
    private String rename_ = null;
    private String payname_ = null;
    private boolean fldvis_ = true;
    private GRow itemexp_ = null;
    private boolean venCanSave_;

    private GXItem[] FIELDS = new GXItem[26];

    private boolean flagC_ = false;

    private String namecat_ = null;
    
    private String byPassCC_ = "";
    
    private boolean checkCtyCur() {
	// check advance country and currency
	boolean rc = true;
	String curCtyISO = G.exr.getCtyISO(drExp.getText(26));
	String[] sa = TccBase.vat.parseLoc(drExp, true, this.fCity.getLocType(), false);
	String cty = sa[0];

	// Advance items (type 2) whose parent is an advance skip the location check when the country
	// differs: the report is marked foreign, general checks are unlocked and true is returned
	// without an error box.
	if (type_ == 2) {
	    GRow grPar = getParent();
	    if (TccBase.isAdvance(grPar.getText(0)) &&
		(!cty.equals(curCtyISO))) {
		TccBase.setForeign(true);
		TccGeneral generalinfo = (TccGeneral)G.createObject("exc.tea.TccGeneral");
		generalinfo.lockChecks(false);
		return true;
	    }
	}

	String expCode = "/" + drExp.getText(0) + "/";
    // Codes are wrapped in slashes so byPassCC_ matches whole codes only; "/AIR" also skips every
    // code starting with AIR. The check runs only when the city field is visible.
    if (isVis(fCity, -1) && !expCode.startsWith("/AIR") && byPassCC_.indexOf(expCode) == -1 && !cty.equals(curCtyISO)) {
	    beep();
	    String[] loclab = GUtil.getTokens(fCity.getLabel(), ':');
	    String[] ctylab = GUtil.getTokens(fCtry.getLabel(), ':');
	    String[] se = {fCity.getText(), loclab[0], fCtry.getText(), loclab[0], ctylab[0]};
	    String errmsg = loclab[0] + " / " + ctylab[0] + " " + G.gs("ERR");
	    errorBox(errmsg, G.gss("CCE",se));
	    // Card expenses and reports already marked foreign get the error but no foreign switch, so
	    // the general panel is unlocked at most once.
	    if (!isCard(drExp) && ! TccBase.getForeign()) {
		setForeign(true);
		TccBase.setForeign(true);
		TccGeneral generalinfo = (TccGeneral)G.createObject("exc.tea.TccGeneral");
		generalinfo.lockChecks(false);
	    }
	    rc = false;
	}
	return rc;
    }

    public boolean[] getExpSelect() {
	return ExpSelect;
    }


    private void setDateData(double colid) {
    if (fDate == null) {
	    return;
	}
    // A zero colid leaves the date as it is, and a protected date is never overwritten, but the
    // day name is refreshed either way.
    if (colid != 0 && !fDate.isProtected()) {
        fDate.setDate(colid);
        }
    fDateText.setText(" " + fDate.getDayName());
    }

    public Object getExpenseObject(int i) {

	// load the expense object
	TeaExpBase o = (TeaExpBase)expObjects_.elementAt(i);
	// Expense objects are created lazily per index and cached in expObjects_; a null entry with no
	// matching TccExp stays null and is returned as is.
	if (o == null) {
	    TccExp te = TccBase.exp.get(i);
	    if (te != null) {
		String s = te.getObject();
		o = (TeaExpBase)TccBase.loadObject("exc.tea." + s);
		o.setData(te);
		expObjects_.setElementAt(o, i);
	    }
	}
	return o;
    }

    private boolean populateFields(TccExp te) {

	// set fields
	String code = te.code_;
	if (type_ != 1) {
		int count = drExp.count();
		for (int i = 0; i < count; i++) {
		    // Listed columns survive switching to another expense type; every column not handled
		    // below falls to default and is cleared.
		    switch (i) {
		    // columns kept as they are
		    case 0:
		    case 1:
		    case 2:
		    case 12:
		    case 20:
		    case 22:
		    case 23:
		    case 25:
		    case 26:
		    case 27:
		    case 28:
		    case 31:
		    case 32:
		    case 33:
		    case 34:
		    case 104:
			    continue;
	    case 3:
		case 4:
		case 85:
		    // Columns 3, 4 and 85 are kept only while flagC_ is set.
		    if (!flagC_) drExp.clear(i);
		    continue;
		
		case 24:
		    TccExpAttr a = getAttr(te);
		    if (a != null && !a.isVis(9)) 
			drExp.clear(i);
		    continue;
		    
		case 29:
			// The rate is reset only when the currency is unknown, or is not in the country list
			// on a plain expense (type 0).
			if (!drExp.getText(26).startsWith(G.gs_("UNK")) &&
				(fCtry.findExact(drExp.getText(26)) >= 0 ||
				type_ != 0))
			{
				continue;
			}

			resetRate();
			break;
		case 30:
		    if (this.fCity != null && TccExpBase.hasLocEx())
			this.fCity.setLocType(determineLocType(drExp));
		    break;                
		case 44: 
		case 46:
		case 103: 
		case 106:
		    drExp.setRow(i, null);
		    continue;
		
		case 91:
		case 92:
		    // Columns 91 and 92 are kept for itemized lines (type 2); otherwise they fall through
		    // to default and are cleared.
		    if (type_ == 2) continue;
		default:
			drExp.clear(i);
			break;
		}
	    }
	}

	// && binds tighter than ||, so this is type 0, or type 2 under an advance or ADC parent.
	if (type_ == 0 || type_ == 2 &&
		(TccBase.isAdvance(getCode(getParent())) || getCode(getParent()).equals("ADC")))
	{
	    // see if there's previous saved expense
	    GRow dr1 = restoreExpData(code);
	    
	    if (type_ == 0 && te != null) {
		drExp.setText(20, te.paydef_);
	    }

	    if (type_ == 0) setCatDef(te); 
	    
	    if (dr1 != null) {
		drExp.setText(22, dr1.getText(22));
	    } else {
		// With no saved row and no expense definition, the rest of the field setup is skipped and
		// true is returned.
		if (te == null) return true;
		drExp.setText(22, G.vars.getText(te.venname_ + "_L"));
	    }
	}
 
	if (type_ == 1) setCatDef(te); 

	// Row 43 is kept only when column 15 carries the PDA prefix.
	if (!drExp.getText(15).startsWith(FePDA.pdaPref_))
	    drExp.setRow(43, null);
	drExp.setRow(44, null);
	drExp.setRow(45, null);
	if (type_ != 1)
	    drExp.setRow(46, null);

	setDefaultRec(te, true);

	// generic exception
	drExp.setText(16, YES);
	drExp.setText(41, "");
	drExp.setText(113, NO);
	drExp.setText(114, "");
	drExp.setText(116, NO);
	drExp.setText(117, "");      

	if (type_ == 2) {
	    TccExp te1 = TccBase.exp.get(getCode(itemexp_));
	    // When the item has the same object class as its parent line, columns 47 to 74 and 36 are
	    // copied from the parent and false is returned.
	    if (te1.getObject().equals(te.getObject())) {
			drExp.load(itemexp_, 47, 74);
			drExp.load(itemexp_, 36, 36);
			return false;
	    }
	    drExp.setText(90, itemexp_.getText(90));
	}

	return true;
    }


    private boolean spApplies(String code) {

	// With no list every code applies. A list such as "!/A/B/" excludes A and B, while "/A/B/"
	// allows only them.
	if (!spouseOn_) return false;

	String s = spouseExp_;
	boolean v = true;
	if (s.length() <= 0) return v;

	if (s.indexOf("/" + code + "/") >= 0)
	    v = true;
	else
	    v = false;
	// a leading '!' turns the list into an exclusion list
	if (s.indexOf('!') == 0)
	    v = !v;

	return v;
    }


    private void buildPanel(TccExp te, boolean fNewRow, int cursorOnExp, boolean newOk) {

	// rebuild and layout panel from TccExp
	currExpense_ = te;
	if (te == null) {
	    saveExp(null);
	    return;
	}

	setVis(true, true);
	GRow par = null;
	boolean advItemz = false;

	// spouse
	String code = te.code_;
	// The US spouse amount is shown only when both the spouse field and the US amount are visible.
	boolean v = spApplies(code);
	fSpouse.setVisible(v);
	fUSSpouse.setVisible(v && fUSAmt.isVisible());

	TccExpAttr a = getAttr(te);

	// city
	this.fCity.setVisible(fldvis_ && findItem(this.fCity) >= 0 &&
	    (a == null || a.isVis(8)));

	// vendor
	v = te.venname_.length() != 0;
	if (a != null) v &= a.isVis(7);
	if (fldvis_) fVen.setVisible(v);

	// payment type
	fPay.setVisible(fldvis_ && findItem(fPay) >= 0 &&
			(a == null || a.isVis(6)));

	// purpose
	fPurpose.setVisible(fldvis_ && findItem(fPurpose) >= 0 &&
	    (a == null || a.isVis(5)));

	if (type_ != 3) {
	    // The vendor list is reloaded only when the vendor list name changes. When the list can be
	    // saved, column 1 is shown instead of column 0.
	    if (venname_ == null || !(venname_.equals(te.venname_))) {
		if (v) {
		    fVen.removeAll();
		    String s = te.venname_;
		    GRow ven = G.getList(s);
		    int count = ven.count();
		    int j, k = 0;
		    venCanSave_ = G.canSave(s);
		    if (venCanSave_) k = 1;
		    for(j=0; j < count; j++) {
			GRow gr = ven.getRow(j);
			fVen.add(gr.getText(k));
		    }
		    fVen.setEntry(k == 1 ||
				  G.canEdit(s));
                }
		fVendorChanged_ = false;
	    }
            // With advance money present the pay list is rebuilt on every call, because it depends
            // on the current advances, not only on the list name.
            if (type_ != 2 &&
                (payname_ == null ||
                 (!payname_.equals(te.payname_)) ||
                 (TccBase.gotAdvMon && TccBase.adv.gotAdv()))) {
                payname_ = te.payname_;
                v = payname_.length() != 0;
                fPay.setVisible(v);
                if (v) {
                    if (TccBase.gotAdvMon){
                        loadAdvPaylist(te); 
                    }
                    else fPay.setChoices(te.paylist_);
                    if (fNewRow && type_ != 1)
                        fPay.setText(te.paydef_);
                    if (fNewRow && TccBase.gotAdvMon && TccBase.adv.isAdvClrCrd(code))
                        fPay.setText("");
                }
            }
            if (TccBase.gotAdvMon && TccBase.adv.gotAdv() && type_ == 2 && fNewRow) {
                par = getParent(); // advances and / or credits
                advItemz = TccBase.adv.isAdvPayCode(par);
                if (advItemz) {
                    GRow grPay = pay_.findRow(0, "CASH");
                    String cashText = grPay.getText(1);
                    loadAdvPaylist(te, advItemz, cashText);
                    String payText = fPay.getText();
                    String[] pList = fPay.getChoices();
                    String pText = "";
                    boolean gotPay = false;
                    // When the current payment is not among the rebuilt choices, the first choice
                    // is taken; this relies on pList not being empty.
                    for (int p=0;p<pList.length;p++) {
                        if (payText.equals(pList[p])) {
                            gotPay = true;
                            break;
                        }
                    }
                    if (!gotPay) fPay.setText(pList[0]);
                }
            }
		}

	// category
	boolean c1 = catname_ == null;
	boolean c2 = false;
	if (!c1) {
	    c2 = catname_.equals(te.catname_);
	    // The category list is kept only when the name matches, no forced default is set and the
	    // remembered default equals te.catdef_. namecat_ must then be non-null.
	    c2 &= !te.catdeff_ && namecat_.equals(te.catdef_);
	}

	v = te.catname_.length() > 0;
	if (G.vars.getText("CATEGORY").equals("N"))
		v = false;
	else if (c1 || !c2 || te.catdeff_)
	{
	    catname_ = te.catname_;
	    v = catname_.length() != 0;
	    if (v)
	    {
		String s = null;
		if (!c2) fCat.setChoices(te.catlist_);
		if (fNewRow)
		{
		    if (te.catdeff_)
			s = te.catdef_;
		    else
			s = namecat_;
		}
		else
		{
		    if (GUtil.find(te.catlist_, fCat.getText()) == -1)
		    {
			if (te.catdeff_)
			    s = te.catdef_;
			else
			    s = namecat_;
		    }
		}
		if (s != null) {
			// A default that is not in the list falls back to catdef_, or to an empty string.
			if (GUtil.find(te.catlist_, s) == -1){
				if (te.catdef_ != null) s = te.catdef_;
				else s = "";
			}
		    fCat.setText(s);
		    G.text2tag(te.catname_, drExp, 104, 33);
		}
	    }
	}
	if (!fNewRow) G.tag2text(te.catname_, drExp, 104, 33);
	fCat.setVisible(v);

	// reimbursment
	String[] relist = te.relist_;
	String redef = te.redef_;
	// Flag A forces a single reimbursement choice taken from row 1 of reim_.
	if (hasFlag(drExp, 'A')) {
	    redef = reim_.getRow(1).getText(1);
	    relist = new String[] { redef };
	    drExp.setText(12, redef);
	}
	boolean b = rename_ == null || !rename_.equals(te.rename_);
	if (b) rename_ = te.rename_;
	v = rename_.length() != 0;
	if (fldvis_) fReim.setVisible(v);
	if (v && b) fReim.setChoices(te.relist_);

	if (fNewRow) {
	    String s = te.redef_;
	    if (type_ == 2) {
		fReim.setText(s);
	    } else {
		if (s.length() == 0 && te.relist_.length > 0) s = te.relist_[0];
		drExp.setText(12, s);
	    }
	}

	// checking for last non blank account row
	GRow gra = drExp.getRow(46);
	// i stays -1 when no account row has column 24 filled, and then a default EXPENSE account is
	// set.
	int i = -1;
	if (gra.count() > 0) {
	    for(i=gra.count()-1;i>=0;i--)
		if (!gra.getRow(i).isBlank(24)) break;
	}
	// see if we need to set a default account row
	if (i < 0) TccBase.initAct("EXPENSE", fAcct);

	opexp = (TeaExpBase)getExpenseObject(te.index);

	// The layout is built once per expense object. The common field vectors are cloned first,
	// because delete() and the child's onStartEx change them for this layout only; the originals
	// are restored afterwards.
	if (false == opexp.fInit_) {
	    if (type_ == 1 && opexp instanceof TeaAdvCredit) {
                fPay.setProtect(false);
                fPay.setEntry(false);
                fPay.setSearch(true);
                fPay.setMessage(10030);
            }

	    opexp.init(this, spread);

	    // we are going to build panel

	    removeAll(false);
	    commonFieldsML_ = null;
	    commonFieldsMR_ = null;
	    commonFieldsMLX_ = null;
	    commonFieldsMRX_ = null;

	    GVector TL_ = (GVector)commonFieldsTL_.clone();
	    GVector BL_ = (GVector)commonFieldsBL_.clone();
	    GVector TR_ = (GVector)commonFieldsTR_.clone();
	    GVector BR_ = (GVector)commonFieldsBR_.clone();

            if (send2Child()) opexp.onStartEx(drExp);

	    if (a != null) {
		int cnt = a.count();
		for(int j=0;j<cnt;j++) {
		    // Index 8 (city) is never removed here because its visibility is set above. Hiding
		    // field 11 also resets the rate.
		    if (!a.isVis(j) && j != 8) {
			delete( FIELDS[j] );
			if (j == 11)
			    resetRate();
		    }
		}
	    }

	    removeAll(false);
	    add(commonFieldsTL_);
	    add(commonFieldsML_);
	    add(commonFieldsMLX_);
	    add(commonFieldsBL_);
	    add(commonFieldsTR_); 
	    add(commonFieldsMR_);
	    add(commonFieldsMRX_);
	    add(commonFieldsBR_);

	    if (false == this.isVis(fCtry, 10) && type_ != 2 && type_ != 1 && G.isProtected() == false)  
            reset2Home();      
	    savePanelDef(te, getItems()); // save panel definition

	    commonFieldsTL_ = TL_;
	    commonFieldsBL_ = BL_;
	    commonFieldsTR_ = TR_;
	    commonFieldsBR_ = BR_;

	    opexp.fInit_ = true;
	}

	// The object is laid out again only when the panel layout count has moved on since its last
	// layout.
	if (opexp.layoutCount_ != layoutCount_) {
	    GPanel pan = getGPanel();
	    layoutItem(pan.cx, pan.cy, pan.getOrigCX(), pan.getOrigCY());
	    savePanelDef(te, getItems()); // save panel definition
	    opexp.layoutCount_ = layoutCount_;
	}

	repaint();

	if (type_ != 3) {
	    if (cursorOnExp == 1)
		setCursor(fExp);
	    else if (cursorOnExp == 2)
		setCursor(opexp.getCursorItem());
	    if (!fNewRow) fExp.showList(false);
	} else
	    setCursor(fEnter);

	if (fCtry != null && !GUtil.isBlank(drExp.getText(25))) {
	    GExr exr = (GExr)fCtry.getSelectedObject();
	    setCurrency(exr, drExp);
	}

	// for new expenses call method onNew()
	if (fNewRow && newOk && send2Child() && !isCard(drExp)) {
            opexp.onNew(drExp);
        }
	expOnDisplay();

	setUSAmount();
    calcRec();
	setTaxView(true);
	setReceipt();

	updateChildTax(drExp);
	setEnterKey(fNewRow);

	// itemize button availablity
	if (type_ != 2) {
	    // Itemizing is off on a protected report without items. Otherwise the object decides, and
	    // -1 hands the decision to the expense table. ADVMOD and ADVCLR never itemize, while
	    // ADVCRD always can.
	    boolean bl = drExp.isBlank(46);
	    if (bl && G.isProtected()) {
		v = false;
	    } else {
		int xx = opexp.canItemize(drExp);
		if (xx == -1) {
		    v = TccBase.exp.canItemize(code, isCard(drExp));
		} else {
		    v = xx > 0;
		}
		v &= type_ != 3 || !bl;
	    }
	    if (drExp.getText(0).equals("ADVMOD") || drExp.getText(0).equals("ADVCLR"))
	        v = false;
        if (drExp.getText(0).equals("ADVCRD"))
            v = true;
	    fAdd.setVisible(v);
	    if (v) setItemizeButton();
	}

	protectData();
	// Pay protection is undone after protectData so that itemized advance lines can still pick a
	// payment by search only.
	if (TccBase.gotAdvMon && TccBase.adv.gotAdv() && type_ == 2 && advItemz && fNewRow) {
        fPay.setProtect(false);
        fPay.setEntry(false);
        fPay.setSearch(true);
    }
    setAdvReim(getExp(), drExp);
	saveExp(null);
    }
    protected void loadAdvPaylist(TccExp te) {
        loadAdvPaylist(te, false, "");
    }
    protected void loadAdvPaylist(TccExp te, boolean itemz, String cashText) {
        String[] reimL = te.relist_;
        // When the only reimbursement is FNRE and the code is not ADVCRD or ADVCLR, the plain pay
        // list is used instead of the advance-built list.
        if ("/ADVCRD/ADVCLR/".indexOf(drExp.getText(0)) == -1 && reimL.length == 1 && reimL[0].equals(G.gs("FNRE"))) {
            fPay.setChoices(te.paylist_);
            return;
        }
        String [][] payChoices = TccBase.adv.buildPayList(te, pay_, itemz, cashText);
        fPay.removeAll();
        for(int p=0;p<payChoices.length;p++) {
            // Choices with an empty label are left out.
            if (!payChoices[p][0].equals("")) 
                fPay.add(payChoices[p][0], payChoices[p][1]);
        }
    }
    protected void delete(GXItem it) {
	it.focusOff();
	// An item is removed from the first common vector that holds it only; the middle vectors are
	// not searched.
	if (commonFieldsTL_.removeElement(it)) return;
	if (commonFieldsBL_.removeElement(it)) return;
	if (commonFieldsTR_.removeElement(it)) return;
	if (commonFieldsBR_.removeElement(it)) return;
    }

    
    private void addBottom(GXItem it) {
	bottom_.addElement(it);
    }
    
}
