/*
 * Drives the data-capture panel for one expense row, `drExp`, whose columns are read and written
 * by number. `buildPanel` takes an expense type definition and decides which fields to show from
 * its attribute slots. It refills the vendor, payment, category and reimbursement dropdowns only
 * when the list name changes from the cached one. It then fetches a per-type handler object,
 * lazily created and cached by `getExpenseObject`, and on that handler's first use lets it rebuild
 * the field layout. `populateFields` resets the row for a new expense, and `checkCtyCur` compares
 * the location's country with the home country in column 26.
 */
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

/**
 * Shares `drExp`, the field controls, the cached list names and the static spouse settings across
 * `buildPanel`, `populateFields` and `checkCtyCur`, so calls on one instance depend on what
 * earlier calls left behind.
 */
@SuppressWarnings("rawtypes")
public class TccExpense extends GPanel {
	/**
	 * Handler objects indexed by expense index; a null slot means that handler has not been
	 * created yet.
	 */
	private GVector expObjects_ = null;
	/* data-capture fields GUI */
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
	/* attributes */
	private TeaExpBase opexp = null;
	protected TccExp currExpense_ = null;
	protected int type_ = 0;
	protected boolean[] ExpSelect = null;
	private boolean fVendorChanged_ = false ;
	private GVector bottom_ = new GVector() ;

	/**
	 * Static, so shared by every panel: a list of codes wrapped in slashes, where a leading '!'
	 * inverts the match.
	 */
	private static String spouseExp_ = "";
	private static boolean spouseOn_ = false;
	private GRow pay_ ;
	private GRow reim_ ;
	/**
	 * Each cached list name lets `buildPanel` skip reloading a dropdown when the next expense uses
	 * the same list.
	 */
	private String venname_ = null;
	private String catname_ = null;
	private String rename_ = null;
	private String payname_ = null;
	private boolean fldvis_ = true;
	private GRow itemexp_ = null ;
	private boolean venCanSave_ ;
	/**
	 * Indexed by attribute slot; `buildPanel` deletes `FIELDS[i]` when slot `i` is hidden.
	 */
	private GXItem[] FIELDS = new GXItem[26];
	
	private boolean flagC_ = false ;
	private String namecat_ = null ;
	/**
	 * Codes wrapped in slashes whose rows skip the country check in `checkCtyCur`.
	 */
	private String byPassCC_ = "" ;

	/**
	 * Returns false, after an error box, when the location country differs from the home country
	 * in column 26; otherwise true. For type 2 under an advance parent, a foreign location sets
	 * the foreign flag and returns true with no error.
	 */
	@SuppressWarnings("unchecked")
	private boolean checkCtyCur()
	{
		boolean fr = true ;
		String home = G.exr.getCtyISO(drExp.getText(26)) ;
	    String cobj = TccBase.vat.parseLoc(drExp, true, fCity.getLocType(), false)[0] ;
	    if (type_ == 2) {
	      String adv = getParent().getText(0) ;
	      if (TccBase.isAdvance(adv) && !cobj.equals(home)) {
	        TccBase.setForeign(true) ;
	        ((TccGeneral)G.createObject("exc.tea.TccGeneral")).lockChecks(false);
	        return true ;
	      }
	    }
	    // Wrapping the code in slashes makes `indexOf` match whole codes only; for example, "AIRF"
	    // becomes "/AIRF/", which starts with "/AIR" and so skips the check.
	    String r = "/" + drExp.getText(0) + "/" ;
	    if (isVis(fCity, -1) && !r.startsWith("/AIR") &&
	        byPassCC_.indexOf(r) == -1) {
	      if (!cobj.equals(home)) {
	        beep();
	        String c = GUtil.getTokens(fCity.getLabel(), ':') [0] ;
	        String k = GUtil.getTokens(fCtry.getLabel(), ':') [0] ;
	        String[] plist = {fCity.getText(), c, fCtry.getText(), c, k} ;
	        errorBox(c + " / " + k + " " + G.gs("ERR"), G.gss("CCE", plist));
	        // The foreign flag is set only for non-card rows and only once, while the global flag
	        // is still false.
	        if (!isCard(drExp) && !TccBase.getForeign()) {
	          setForeign(true) ;
	          TccBase.setForeign(true) ;
	          ((TccGeneral)G.createObject("exc.tea.TccGeneral")).lockChecks(false);
	        }
	        fr = false ;
	      }
	    }
	    return fr ;
	}

	public boolean[] getExpSelect()
	{
		return ExpSelect ;
	}

	/**
	 * A zero `n` or a protected date leaves the date as it is, but the day-name label is still
	 * refreshed.
	 */
	private void setDateData(double n)
	{
	  if (fDate == null) {
	    return;
	  }
	  if (n != 0 && !fDate.isProtected()) { 
	    fDate.setDate(n);
	  }
	  fDateText.setText(" " + fDate.getDayName());
	}

	/** Returns stored/cached Expense object */
	public Object getExpenseObject(int index)
	{
		// Lazily creates the handler: the class name is "exc.tea." plus the expense's object name,
		// the handler receives the expense data, and it is stored so later calls reuse it; the
		// result stays null when no expense exists at that index.
		TccExpBase obj = (TeaExpBase)expObjects_.elementAt(index) ;
		if (obj == null) {
			TccExp e = TccBase.exp.get(index) ;
			if (e != null) {
				String objectName = "exc.tea." + e.getObject() ;
				obj = (TeaExpBase)TccBase.loadObject(objectName) ;
				obj.setData(e) ;
				expObjects_.setElementAt(obj, index) ;
			}
		}
		return obj ;
	}

	/** Resets the expense row for the given expense; returns false when the item data was loaded */
	private boolean populateFields(TccExp e)
	{
	// For every type except 1, walks each column: the listed columns are kept, and the others are
	// cleared or nulled according to the case.
	int i, count ;
	String code = e.code_;

	if (type_ != 1) {
		count = drExp.count() ;
		for (i = 0; i < count; i++) {
			switch(i) {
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
				break ;
			case 3:
			case 4:
			case 85:
	        	// Columns 3, 4 and 85 survive the reset only while `flagC_` is set.
	        	if (!flagC_) {
	        		drExp.clear(i) ;
				}
	        break ;
			case 24:
			{
				TccExpAttr attr = getAttr(e);
				if (attr != null) {
					// Column 24 is cleared only when attribute slot 9 is hidden.
					if (!attr.isVis(9)) {
						drExp.clear(i) ;
				  	}
				}
			}
			break ;
			case 29:
				// The rate is kept when the country text is not the UNK prefix and either appears
				// exactly in the country list or the type is not 0; otherwise it is reset.
				if (!drExp.getText(26).
		  				startsWith(G.gs_("UNK")) &&
						(fCtry.findExact(drExp.getText(26)) >= 0 ||
						type_ != 0)) {
		  			break ;
				}
				resetRate();
			break ;
			case 30:
				if (fCity != null && TccExpBase.hasLocEx()) {
					fCity.setLocType(determineLocType(drExp));
				}
			break ;
			case 44:
			case 46:
			case 103:
			case 106:
				drExp.setRow(i, null) ;
			break ;
			case 91:
			case 92:
				// For type 2, columns 91 and 92 are kept; for other types the case falls through
				// to `default` and they are cleared.
				if (type_ == 2) {
		  			break ;
				}
				
			default:
				drExp.clear(i) ;
			break ;
			}
		}
	}
	// Saved data is restored for type 0, or for type 2 when the parent code is an advance or
	// "ADC".
	if (type_ == 0 || (type_ == 2 &&
		   (TccBase.isAdvance(getCode(getParent())) || getCode(getParent()).equals("ADC"))
		   )) {
      GRow drCur = restoreExpData(code);
      if (type_ == 0 && e != null) {
      	drExp.setText(20, e.paydef_) ;
      }
      if (type_ == 0) {
		setCatDef(e) ;
      }
      if (drCur != null) {
      	drExp.setText(22, drCur.getText(22)) ;
      } else {
        if (e == null) {
          return true ;
        }
        drExp.setText(22, G.vars.getText(e.venname_ + "_L")) ;
      }
	}
	if (type_ == 1) {
	  setCatDef(e) ;
	}
	if (!drExp.getText(15).startsWith(FePDA.pdaPref_)) {
	  drExp.setRow(43, null) ;
	}
	drExp.setRow(44, null) ;
	drExp.setRow(45, null) ;
	if (type_ != 1) {
		drExp.setRow(46, null) ;
	}
	setDefaultRec(e, true);
	drExp.setText(16, GPanel.YES) ;
	drExp.setText(41, "");
	drExp.setText(113, GPanel.NO);
	drExp.setText(114, "");
	drExp.setText(116, GPanel.NO);
	drExp.setText(117, "");
	// When the item row's expense uses the same handler object as `e`, columns 47–74 and 36 are
	// copied from it and false is returned; otherwise only column 90 is copied.
	if (type_ == 2) {
		if (TccBase.exp.get(getCode(itemexp_)).getObject().equals(e.getObject())) {
			drExp.load(itemexp_, 47, 74) ;
			drExp.load(itemexp_, 36, 36) ;
			return false ;
		}
		drExp.setText(90, itemexp_.getText(90)) ;
	}
    return true ;
 }

	private boolean spApplies(String e)
	{
        // For example, with "/A/B/", code "A" gives true and "C" gives false; with "!/A/", "A"
        // gives false and "C" gives true; an empty list gives true. When spouse handling is off,
        // the result is always false.
        if (spouseOn_) {//spouse expense
            String spe = spouseExp_;
            boolean fr = true;
            if (spe.length() > 0) {
                if (spe.indexOf("/" + e + "/") >= 0) {
                    if (spe.indexOf('!') == 0) {
                        fr = !fr;
                    }
                }
                else {
                    fr = spe.indexOf('!') == 0;
                }
            }
            return fr;
        }
        return false;
	}

	/** Builds the panel for the given expense. */
	@SuppressWarnings("unchecked")
	private void buildPanel(TccExp e, boolean full, int cursor, boolean newDisplay) {
  	
		// Order matters: visibility and dropdowns first, then the handler's layout init, then
		// cursor, currency and data loading, and finally the itemize and protect state.
		TccExpense.this.currExpense_ = e;
		// A null expense only saves the current state and returns.
		if (e == null) {
			saveExp(null);
			return;
		}
		setVis(true, true);
	  
		boolean advCreditCard = false ;
		String code = e.code_;
		boolean spuse = spApplies(code);
		fSpouse.setVisible(spuse);
		fUSSpouse.setVisible(spuse && fUSAmt.isVisible());
		TccExpAttr attrLayout = getAttr(e);
		// Attribute slots 8, 7, 6 and 5 gate the city, vendor, payment and purpose fields.
		fCity.setVisible(fldvis_ && findItem(fCity) >= 0
		&& (attrLayout == null || attrLayout.isVis(8))) ;
		boolean pv = e.venname_.length() != 0 ;
		if (attrLayout != null) {
		    pv &= attrLayout.isVis(7) ;
		}
		if (fldvis_) {
			fVen.setVisible(pv) ;
		}
		fPay.setVisible(fldvis_ && findItem(fPay) >= 0 
		&& (attrLayout == null || attrLayout.isVis(6))) ;
		fPurpose.setVisible(fldvis_ && findItem(fPurpose) >= 0 
		&& (attrLayout == null || attrLayout.isVis(5))) ;

		// get dropdown data
		if (type_ != 3) {
			// vendor list def.
			if (venname_ == null || !venname_.equals(e.venname_)) {
				if (pv) {
					fVen.removeAll() ;
					String vname = e.venname_ ;
					GRow il = G.getList(vname);
					int count = il.count();
					int index = 0;
					venCanSave_ = G.canSave(vname) ;
					// When the list can be saved, column 1 is shown instead of column 0, and the
					// field is always editable.
					if (venCanSave_) {
						index = 1;
					}
					for (int i = 0 ; i < count ; i++) {
						GRow r = il.getRow(i) ;
						fVen.add(r.getText(index)) ;
					}
					fVen.setEntry(index == 1 || G.canEdit(vname)) ;
				}
				fVendorChanged_ = false ;
			}
			// payment list def
			if (type_ != 2 && (payname_ == null || !payname_.equals(e.payname_) || 
			   (TccBase.gotAdvMon && TccBase.adv.gotAdv()))) {
				// The payment list is reloaded when its name changes or whenever advances exist.
				payname_ = e.payname_ ;
				pv = payname_.length() != 0 ;
				fPay.setVisible(pv) ;
				if (pv) {
				  if (TccBase.gotAdvMon) {
				    loadAdvPaylist(e) ;
				  }
				  else {
				    fPay.setChoices(e.paylist_) ;
				  }
					if (full && type_ != 1) {
						fPay.setText(e.paydef_) ;
					}
					if (full && TccBase.gotAdvMon && TccBase.adv.isAdvClrCrd(code)) {
					  fPay.setText("");
					}
				}
		  }
          if (TccBase.gotAdvMon && TccBase.adv.gotAdv() && type_ == 2 && full) {
            GRow r = getParent() ;
            advCreditCard = TccBase.adv.isAdvPayCode(r) ;
            // For an advance credit-card parent, the pay list is rebuilt from column 1 of the CASH
            // row of `pay_`.
            if (advCreditCard) {
              GRow r1 = pay_.findRow(0, "CASH") ;
              String clist = r1.getText(1) ;
              loadAdvPaylist(e, advCreditCard, clist) ;
              // fall back to the first choice when the current payment is not offered
              String exspay = fPay.getText();
              String[] paylist = fPay.getChoices();
              boolean fii= false;
              for (int i = 0; i < paylist.length; i++) {
                if (exspay.equals(paylist[i])) {
                  fii = true;
                  break;
                }
              }
              if (!fii) {
				   fPay.setText(paylist[0]) ;
              }
            }
          }
		}
		
		// initialize
		int index = (catname_ == null) ? 1 : 0 ;
		boolean proceed = false ;
		if (index == 0) {
			// `proceed` is true only when the category list name is unchanged and `namecat_`
			// equals the non-forced default; in that case the choices are not reloaded.
			proceed = catname_.equals(e.catname_) &
			(!e.catdeff_ && namecat_.equals(e.catdef_)) ;  // category def.
		}
		pv = e.catname_.length() > 0 ;
		
		// A CATEGORY setting of "N" hides the category field whatever the expense defines.
		if (G.vars.getText("CATEGORY").equals("N")) {
			pv = false ;
		} else if (index != 0 || !proceed || e.catdeff_) {
			catname_ = e.catname_ ;
			pv = catname_.length() != 0 ;
			if (pv) {
				String text = null ;
				if (!proceed) {
				  fCat.setChoices(e.catlist_) ;
				}
			    // category def.
			    if (full) {
			        // A full build always applies the default, a forced one or else `namecat_`; a
			        // partial build applies it only when the current text is no longer in the
			        // list.
			        text = (e.catdeff_ ? e.catdef_ : namecat_) ;
			    }
			    else if (GUtil.find(e.catlist_, fCat.getText()) == -1) {
			        text = e.catdeff_ ? e.catdef_ : namecat_;
			    }
			    if (text != null) {
			        // A default that is not among the choices falls back to `catdef_`, or to an
			        // empty string when that is null.
			        if (GUtil.find(e.catlist_, text) == -1) {
			            text = (e.catdef_ != null) ? e.catdef_ : "";
			        }
			        fCat.setText(text);
		        	G.text2tag(e.catname_, drExp, 104, 33) ;
			    }
			}
		}
		if (!full) {
			// A partial build copies the stored tag back into the displayed text instead of
			// storing it.
			G.tag2text(e.catname_, drExp, 104, 33) ;
		}
		fCat.setVisible(pv) ;
		// reim def.
		String[] relist = e.relist_ ;
		String redef = e.redef_ ;
		// With flag 'A', column 1 of `reim_` row 1 becomes the reimbursement default in column 12.
		if (hasFlag(drExp, 'A')) {
			GRow r = reim_.getRow(1);
			String text = r.getText(1);
			String[] data = {text};
			redef = data[0];
			drExp.setText(12, redef) ;
		}
		// `index` is reused as a flag: 1 when the reimbursement list name changed.
		index = (rename_ == null || !rename_.equals(e.rename_)) ? 1 : 0 ;
		if (index != 0) {
			rename_ = e.rename_ ;
		}
		pv = rename_.length() != 0 ;
		if (fldvis_) {
			fReim.setVisible(pv) ;
		}
		if (pv && index != 0) {
			fReim.setChoices(e.relist_) ;
		}
		if (full) {
			redef = e.redef_ ;
			if (type_ == 2) {
				fReim.setText(redef) ;
			} else {
				// Outside type 2, a blank default takes the first choice; for example, choices {X,
				// Y} with an empty default give X in column 12.
				if (redef.length() == 0 && e.relist_.length > 0) {
					redef = e.relist_[0] ;
				}
				drExp.setText(12, redef) ;
			}
		}
		// itemization rows
		GRow r = drExp.getRow(46) ;
		// Finds the last itemization row with a nonblank column 24; if, for example, all 3 rows
		// are blank, `index` ends at -1 and the accounts are initialised.
		index = -1 ;
		if (r.count() > 0) {
			for (index = r.count() - 1; index >= 0; index--) {
				if (!r.getRow(index).isBlank(24)) {
					break ;
				}
			}
		}
		
		if (index < 0) {	
			// blank itemizations - initialize
			TccBase.initAct("EXPENSE", fAcct) ;
		}
		opexp = (TeaExpBase)getExpenseObject(e.index) ;
		
	// First use of this handler: it receives the panel and the spread, rebuilds the middle
	// vectors, and the saved outer vectors are restored after `savePanelDef`, so the next expense
	// starts from the common layout.
	if (false == opexp.fInit_) {
		if (type_ == 1 && opexp instanceof TeaAdvCredit) {
		   fPay.setProtect(false);
		   fPay.setEntry(false);
		   fPay.setSearch(true);
		   fPay.setMessage(10030);
	   }
	   opexp.init(this, spread) ;
	   removeAll(false) ;
	   commonFieldsML_ = null ;
	   commonFieldsMR_ = null ;
	   commonFieldsMLX_ = null ;
	   commonFieldsMRX_ = null ;
	   
	   // save layout
	   GVector alienTL = (GVector)commonFieldsTL_.clone() ;
	   GVector alienBL = (GVector)commonFieldsBL_.clone() ;
	   GVector alienTR = (GVector)commonFieldsTR_.clone() ;
	   GVector alienBR = (GVector)commonFieldsBR_.clone() ;
	   
	   if (send2Child()) {
	     opexp.onStartEx(drExp) ;
	   }
	   if (attrLayout != null){
			int i, count = attrLayout.count();
			for (i = 0; i < count; i++) {
				// Slot 8 (city) is skipped because its visibility was set earlier; hiding slot 11
				// also resets the rate.
				if (!attrLayout.isVis(i) && i != 8) {
					delete(FIELDS[i]) ;
					if (i == 11) {
					  resetRate() ;
					}
			    }
			}
	   }
	   // Re-adds the groups in this fixed order: TL, ML, MLX and BL down the left, then TR, MR,
	   // MRX and BR down the right.
	   removeAll(false) ;
	   add(commonFieldsTL_);
	   add(commonFieldsML_);
	   add(commonFieldsMLX_);
	   add(commonFieldsBL_);
	   add(commonFieldsTR_);
	   add(commonFieldsMR_);
	   add(commonFieldsMRX_);
	   add(commonFieldsBR_);
	   if (!isVis(fCtry, 10) && type_ != 2 && 
		   type_ != 1 && !G.isProtected()) {
	     reset2Home() ;
	   }
       savePanelDef(e, getItems()) ;
       // restore layout
	   commonFieldsTL_ = alienTL ;
	   commonFieldsBL_ = alienBL ;
	   commonFieldsTR_ = alienTR ;
	   commonFieldsBR_ = alienBR ;
	   opexp.fInit_ = true ;
	}
	// Re-lays out and re-saves the definition whenever the panel's layout count differs from what
	// this handler last saw.
	if (opexp.layoutCount_ != layoutCount_) {
		GXItem p = getGPanel();
		layoutItem(p.cx, p.cy, p.getOrigCX(), p.getOrigCY());
		savePanelDef(e, getItems()) ;
		opexp.layoutCount_ = layoutCount_ ;
	}
	repaint() ;
	if (type_ != 3) {
		// A cursor value of 1 focuses the expense combo, 2 focuses the handler's chosen item, and
		// type 3 always focuses the Enter button.
		if (cursor == 1) {
			setCursor(fExp) ;
		} else if (cursor == 2) {
			setCursor(opexp.getCursorItem()) ;
		}
		if (!full) {
			fExp.showList(false) ;
		}
	} else {
		setCursor(fEnter) ;
	}
	if (fCtry != null && !GUtil.isBlank(drExp.getText(25))) {
	  setCurrency((GExr)fCtry.getSelectedObject(), drExp) ;
	}
	// `onNew` runs only for a full, newly displayed, non-card row when `send2Child()` allows it.
	if (full && newDisplay && send2Child() && !isCard(drExp)) {
		opexp.onNew(drExp) ;
	}
	// load data to screen controls
	expOnDisplay() ;
	setUSAmount() ;
	calcRec() ;
	setTaxView(true) ;
	setReceipt() ;
	updateChildTax(drExp);
	setEnterKey(full) ;
	boolean add = false ;
    // The itemize button is shown only for types other than 2: it is hidden for a protected row
    // with no itemizations; a handler `canItemize` of -1 defers to the global rule, and any other
    // value means allowed when above 0. ADVMOD and ADVCLR force it off and ADVCRD forces it on.
    if (type_ != 2) {
		boolean blank = drExp.isBlank(46) ;
		if (blank && G.isProtected()) {
			add = false ;
		} else {
			int canItem = opexp.canItemize(drExp) ;
			add = (canItem == -1) ?
			TccBase.exp.canItemize(code, isCard(drExp)) : (canItem > 0) ;
			add &= (type_ != 3 || !blank) ;
		}
		if (drExp.getText(0).equals("ADVMOD") || drExp.getText(0).equals("ADVCLR")) {
	    	add = false ;
	    }
		if (drExp.getText(0).equals("ADVCRD")) {
	        add = true ;
		}
	    fAdd.setVisible(add) ;

	    if (add) {
	    	setItemizeButton() ;
	    }
    }
    protectData() ;
    // For an advance credit card, the payment field becomes a searchable, non-typed selector.
    if(TccBase.gotAdvMon && TccBase.adv.gotAdv() && type_ == 2 && 
    				advCreditCard && full) {
      fPay.setProtect(false);
      fPay.setEntry(false);
      fPay.setSearch(true);
    }
    setAdvReim(getExp(), drExp) ;
	saveExp(null) ;
  }

	/** build up paylist of a given expense from the advances */
	protected void loadAdvPaylist(TccExp exp)
	{
	  // Uses the plain advance list, with no card handling.
	  loadAdvPaylist(exp, false, "");
	}

	protected void loadAdvPaylist(TccExp exp, boolean advCDC, String caName)
	{
      String[] reList = exp.relist_;
      TccAdvMon eAdv = TccBase.adv ;
      // For codes other than ADVCRD and ADVCLR whose only reimbursement choice is the FNRE text,
      // the expense's own pay list is used unchanged.
      if ("/ADVCRD/ADVCLR/".
      			   indexOf(drExp.getText(0)) == -1 &&
          reList.length == 1 && reList[0].equals(G.gs("FNRE"))) {
        fPay.setChoices(exp.paylist_) ;
        return;
      }
	  String[][] payList = TccBase.adv.buildPayList(exp, pay_, advCDC, caName);
      fPay.removeAll();
      // Rows with an empty first column are skipped; each remaining row adds its first value as
      // the choice and its second as the paired value.
      for (int i = 0; i < payList.length; i++) {
        if (!payList[i][0].equals("")) {
          fPay.add(payList[i][0], payList[i][1]);
        }
      }
    }

	protected void delete(GXItem item) {
		// Takes focus off the item, then removes it from the first of the four outer vectors that
		// holds it; the middle vectors are not searched.
		item.focusOff() ;
		if (commonFieldsTL_.removeElement(item)) {
			;
		}
		else if (commonFieldsBL_.removeElement(item)) {
			;
		}
		else if (commonFieldsTR_.removeElement(item)) {
			;
		}
		else if (commonFieldsBR_.removeElement(item)) {
			;
		}
	}

	private void addBottom(GXItem item) {
		// Appends to `bottom_` in call order.
		bottom_.addElement(item) ;
	}
}
