/*
 * Builds, fills and validates the air-fare entry panel for an expense row, on top of the shared
 * expense behaviour inherited from TeaExpBase. onStart lays out the left column (ticket number,
 * segments label, optional ticket-used and return-date fields) and the right column (optional
 * destination, service type), saving each column's items into e.commonFieldsML_ and
 * e.commonFieldsMR_. onNew and onDisplay set defaults, and protectData locks fields that are
 * already filled on card or itemized rows. onChange reacts to message ids 15102, 700 and 15101,
 * and onCheck validates the ticket number and the required fields. adjustVat clears or recomputes
 * the tax amounts by destination when both home and expense country are "124".
 */
package exc.tea;

import exc.com.GRow;
import exc.com.GUtil;
import exc.com.GVector;
import exc.gx.G;
import exc.gx.GCombo;
import exc.gx.GDate;
import exc.gx.GEntry;
import exc.gx.GPanel;
import exc.gx.GText;
import exc.gx.GYesNo;

import java.awt.Color;

/**
 * AirFare Entry.
 */
class TeaAir extends TeaExpBase {

	// Air specific field names
	public static final int AIRTIXTYPE = 65;	// Ticket Type
    public static final int AIRTIX = 66;		// Ticket number
	public static final int AIRSERVICE = 67;	// Service (Flight Type) description
	public static final int AIRREASON = 68;		// Flight reason
	public static final int AIRSVCCODE = 69;	// Flight Service code
	/**
	 * Also read by adjustVat, which parses the destination location from this field of the expense
	 * row.
	 */
	public static final int AIRDEST = 36;		// Destination
	private static final int RETURNDATE = 53;   // return date
	public static final int TICKETUSED = 71;	// Was this ticket used?
	private static final int TICKETUSEDREASON = 72; //Reason it wasn't used if not used

	/** Segments component*/
	private GText fSegs_ = null;

    /** Ticket Number component */
    private GEntry fTic = null;
    /** Service type component 'First','Coach' etc*/
    private GCombo fFare = null;
    /** Destination, TccCity component */
    private TccCity fDest = null;
	/** return date, if DB type 'D' **/
	private GDate fReturnDate = null;

	/** Was this ticket used */
	private GYesNo fUsed = null;
	/** If not used give a reason why */
	private GCombo fUsedReason = null;

	/** If this is card data then don't check the ticket number */
	private boolean skipCheck = false;

    /** list of air ticket types */
    private static String[] TktType = GUtil.getTokens(G.gs("TTY"),'|');

    /**
     * Builds the panel in two passes from layout row 3. After each column is built its items are
     * copied and removeAll(false) empties the panel, so the right column does not pick up the left
     * column's items.
     */
    protected void onStart(GRow drExp) {
        super.onStart(drExp);
        // Index into TccExpense.line; each optional row advances it so later rows stack without
        // gaps.
        int ln = 3;

        // Ticket number
        fTic = new GEntry(drExp.defineText(AIRTIX, ""));
        fTic.setLabelc(G.gs("TNO"));
        // The mask has 15 N positions, matching the 15-character length that onCheck requires for
        // tickets that are not type "C"; type "C" tickets are free text of up to 15 characters.
        if (!type("C")) {
            fTic.setTipText(G.gs("ETF"));
            fTic.setMask("NPNNNPNNNNNNNNNNPN");
        } else {
            fTic.setTipText(G.gs("NTF"));
            fTic.setMaxLength(15);
        }
        e.add(TccExpense.col1,TccExpense.line[ln],120,18,fTic);
        // The 700 in the label text is the message id that onChange handles to pop up the segment
        // data; onDisplay shows this label only when row field 82 is filled.
        fSegs_ = new GText("<L>700/"+G.gs("SEG")+"</L>");
        fSegs_.setForeground(Color.blue.darker());
        fSegs_.setTipText(G.gs("DFG"));
        e.add(fTic.right()+2,TccExpense.line[ln]-2,fSegs_);
		
		ln++;
		
		// Was this ticket used?
		if (type("E")) {
			// Changing this field sends message 15102, and onChange then shows fUsedReason only
			// when the answer is NO.
			fUsed = new GYesNo(drExp.defineText(TICKETUSED));
			fUsed.setLabelc(G.gs("EA136"));
			fUsed.setMessage(15102);
			e.add(TccExpense.col1,TccExpense.line[ln],57,18,fUsed);
			
			// If not used give a reason
			fUsedReason = new GCombo(drExp.defineText(TICKETUSEDREASON));
			fUsedReason.setEntry(true);
			fUsedReason.setMaxLength(20);

			fUsedReason.setLabelc(G.gs("WHY"));
			// The reason choices come from column 0 of the "TCKT" list.
			GRow whyReasons = G.getList("TCKT");
			for (int index=0; index<whyReasons.count();index++)
				fUsedReason.add(whyReasons.getRow(index).getText(0));
			// Stays hidden until onDisplay or onChange sees a NO answer.
			fUsedReason.setVisible(false);
			e.add(fUsed.right()+30,TccExpense.line[ln],120-20,18,fUsedReason);
			
			ln++;
		}
		// Return date, only for type 'D'
		if (type("D")) {
			fReturnDate = new GDate(drExp.defineDate(RETURNDATE));
			fReturnDate.setLabelc(G.gs("EA135"));
			e.add(TccExpense.col1,TccExpense.line[ln],120,18,fReturnDate);
			// Allows G.today()+1 through G.today()+365.
			fReturnDate.setDateRange(G.today()+1, G.today()+365);
			
			ln++;
		}
		
        e.commonFieldsML_ = e.getItems().copy();
        e.removeAll(false);
        // Resets the row so the right column starts level with the left one.
        ln=3;

        // destination city name
        if (type("B")) {
            fDest = new TccCity(drExp.defineText(AIRDEST));
            fDest.setLabelc(G.gs("DST"));
            fDest.setTipText(G.gs("BP78"));
            fDest.setMessage(15101);
            fDest.setPopUp(true);
            fDest.setRows(40);

            e.add(TccExpense.col2,TccExpense.line[ln++],180,18,fDest);
        }
        // service type: first, coach, business, etc
        fFare = new GCombo(drExp.defineText(AIRSERVICE,G.getListText("SEAT","C")));
        fFare.setLabelc(G.gs("FB1"));
        fFare.setTipText(G.gs("SYS"));
        fFare.setEntry(false);
        fFare.setMessage(15100);
        // load service types (skip over service codes)
        GRow grList = G.getList("SEAT");
        int count = grList.count();
        for ( int i=0; i<count; i++ ) {
            GRow gr = grList.getRow(i);
            fFare.add(gr.getText(0));
        }
        e.add(TccExpense.col2,TccExpense.line[ln],180,18,fFare);

        // clone & clear right col items
        e.commonFieldsMR_ = (GVector)e.getItems().clone();
        e.removeAll(false);
    }

    /**
     * Keeps the destination's location type in step with e.fCity after the superclass has applied
     * the change.
     */
    protected void setForeign(boolean b) {
        super.setForeign(b);
        if ( fDest != null ) {
            fDest.setLocType(e.fCity.getLocType());
        }
    }

    protected void setCity(int locType, GRow gr, boolean clear) {
        // The null test below uses e.savLocs_ as it stood before super.setCity, while the else
        // branch reads the field again after the call.
        GVector[] savLocs = e.savLocs_;
        super.setCity(locType,gr,clear);
        if ( fDest == null ) {
            return;
        }
        // Nothing to do without location extensions, or when fDest already has this location type.
        if ( !TccExpBase.hasLocEx() ||
                 locType == fDest.getLocType() ) {
            return;
        }
        // Clears the destination only when clearing was asked for, a location type (not -1) was
        // already set, and the row is not card data.
        if ( clear && fDest.getLocType() != -1 && !e.isCard(gr) ) {
            fDest.clear();
        }
        // setup sub-expense location data
        if ( savLocs == null ) {
            fDest.setChoicesEx(e.fCity.getChoicesEx());
        } else {
            fDest.setChoicesEx(e.savLocs_[locType]);
        }
        fDest.setSave(false);
        fDest.setEntry(!TccExpBase.locProtect_[locType]);
        fDest.setLocType(locType);
    }

    /**
     * When s equals one of the first two LOCPROMPTS, switches fDest to that location type and
     * returns false. For example, s equal to LOCPROMPTS[1] sets type 1, loads e.savLocs_[1], sets
     * entry from locProtect_[1] and clears the field. Any other text returns true.
     */
    private boolean ncityChanged(String s) {
        for ( int i=0; i < 2; i++ ) {
            if ( s.equals(TccExpBase.LOCPROMPTS[i]) ) {
                // change location type
                TccCity c = fDest;
                c.setLocType(i);
                // Hides the list while its choices are swapped, then shows it again.
                c.showList(false);
                c.setChoicesEx(e.savLocs_[i]);
                c.setEntry(!TccExpBase.locProtect_[i]);
                c.clear();
                c.showList(true);
                return false;
            }
        }
        return true;
    }


    /**
     * Every message goes on to super.onChange, except a 15101 whose text was a location prompt,
     * which returns false.
     */
    public boolean onChange(int msg, Object o1, Object o2, Object o3) {
        boolean v = false;
        switch ( msg ) {
            case 15102:
					if (type("E")) {
						String yesNo = fUsed.getText();
						if (yesNo.equals(GUtil.NO)) {
							fUsedReason.setVisible(true);
							e.setCursor(fUsedReason);
						} else
							fUsedReason.setVisible(false);
					}
					break;
            case 700:
                 {
                    // Builds a TccSeg from row 82 of the expense data and shows it in a pop-up
                    // titled with the "FSG" string.
                    GRow gr = e.drExp.getRow(82);
                    TccSeg seg = (TccSeg)G.createObject("exc.tea.TccSeg");
                    seg.setData(gr);
                    G.pop(e,seg,G.gs("FSG"),-1,0,0);
                 }
                 break;
            case 15101:
                if ( !ncityChanged(TccExpBase.getText(o1)) ) {
                    return false;
                }
                break;
        }

        return super.onChange(msg,o1,o2,o3);
    }

    protected void protectData(boolean fCard, boolean fItemize) {
        super.protectData(fCard,fItemize);
        // Fields are locked for card or itemized rows, but only when they already hold a value, so
        // blank ones stay editable. The fare also stays open when e.fAdvance_ is set.
        boolean p = (fCard || fItemize);
        fTic.setProtect(p && !fTic.isBlank());
        fFare.setProtect(p && !fFare.isBlank() && !e.fAdvance_);
        // Card rows relax the digit and check-digit tests in onCheck.
        skipCheck = fCard;
        if ( fDest != null ) {
            fDest.setProtect(p && !fDest.isBlank());
        }
    }

    protected void onNew(GRow drExp) {
        super.onNew(drExp);

        // Also writes the matching service code, so a new row has description and code in step.
        if ( fFare.isBlank() ) {
            fFare.setText(G.getListText("SEAT","C"));
            drExp.setText(AIRSVCCODE,"C");
        }
        if ( fTic != null ) {
            fTic.setText("");
        }
		
        if (fTic != null && drExp.getText(AIRTIX).length()==0)
            fTic.setText("");
    }

    protected void onDisplay(GRow drExp) {
        super.onDisplay(drExp);

        // Resends the current fare text as message 15100; this class has no case for it, so it
        // reaches super.onChange.
        onChange(15100,fFare.getText(),"",null);

        // A type_ of 1 or a card row counts as card data, and a type_ of 2 counts as itemized.
        protectData ( e.type_==1 || e.isCard(drExp), e.type_==2 );

        fSegs_.setVisible(!drExp.isBlank(82));
		
		// A blank answer is shown as YES, with the reason hidden.
		if (type("E")) {
			String s = fUsed.getText();
			if ( s.equals(GUtil.YES) ) {
				fUsedReason.setVisible(false);
			} else if ( s.equals(GUtil.NO) ) {
				fUsedReason.setVisible(true);
			} else {
				fUsed.setText(GUtil.YES);
				fUsedReason.setVisible(false);
			}
		}
    }

    /**
     * Returns true only when the superclass check passes and every check here passes. Each failure
     * reports one error on its field and returns false.
     */
    protected boolean onCheck(GRow drExp) {
        boolean rc = false;
        if ( super.onCheck(drExp) ) {
            // Ticket number
            if ( fTic != null && fTic.isVisible() ) {
                // A blank ticket is an error only for type "C", and only while GUtil.de is false.
                if ( fTic.isBlank() && !GUtil.de && type("C") ) {
                    e.error(fTic,GPanel.REQUIRED);
                    return rc;
                }

                // Non-"C" tickets must be exactly 15 characters, and must be all digits unless
                // skipCheck is set.
                if ( !fTic.isBlank() || !GUtil.de ) {
                    if ( !type("C") ) {
                        // validate air ticket number of 15 digits & check-digit
                        String s = fTic.getText();

                        if ( s.length() != 15 ||
                            (!GUtil.isDigits(s) && !skipCheck) ) {
                            e.error(fTic,G.gs("TNM"));
                            return rc;
                        } else if ( !e.isCard(drExp) && !s.equals("111111111111111") && s.length() == 15 && !skipCheck && !type("A")) {
							// The first 14 digits mod 7 must equal the 15th. Example:
							// 12345678901234 is exactly 7 × 1763668414462, so "123456789012340"
							// passes. The test is skipped for card rows, the all-ones number,
							// skipCheck and type "A".
							long n = (long) GUtil.str2num(s.substring(0,14));
							boolean b = (int)(n % 7) == (int)GUtil.str2num(s.substring(14));
							if ( !b ) {
								e.error(fTic,G.gs("ITN"));
								return rc;
							}
                        }
                    }
                }
            }

            // destination city name is required
            if ( fDest != null && fDest.isBlank() ) {
                e.error(fDest,GPanel.REQUIRED);
            } else if ( fFare.isBlank() ) {
                e.error(fFare,GPanel.REQUIRED);
            } else {
                if ( !fFare.isProtected() ) {
                    // Refreshes the service code from the "SEAT" tag of the chosen description; a
                    // protected fare keeps the code it already has.
                    drExp.setText(AIRSVCCODE,G.getListTag("SEAT",drExp.getText(AIRSERVICE)));
                }
				
				if (type("E")) {
					if (fUsed.isBlank()) {
						e.error(fUsed,GPanel.REQUIRED);
						return false;
					} else if (fUsed.getText().equals(GUtil.NO)) {
						if (fUsedReason.isBlank()) {
							e.error(fUsedReason,GPanel.REQUIRED);
							return false;
						}
					}
				}
				
				
				// Return date required for type 'D'
				if (type("D") && fReturnDate.isBlank()) {
					e.error(fReturnDate,GPanel.REQUIRED);
					return false;
				}

                rc = true;
            }
        }

        return rc;
    }

   	/**
   	 * Runs the superclass adjustment both before and after the destination rule applied here.
   	 */
   	public void adjustVat(GRow vat,
                          GRow exp,
                          GRow parent,
                          String hcty,
                          String expcty,
                          String expreg,
                          String expcity,
                          String code,
                          int amtdec,
                          int amtdecusd,
                          double exrate,
                          String method,
                          double pctReduce) {

        super.adjustVat(vat,exp,parent,hcty,expcty,expreg,expcity,code,amtdec,amtdecusd,exrate,method,pctReduce);

        String s = G.vars.getText("OPT"+code);
        String[] ctl = null;
        if ( s.length() > 0 ) {
            ctl = GUtil.getTokens(s,'~');
        }
        boolean b = false;
        if ( ctl != null ) {
            // The flag is set when the first '~' token of option "OPT"+code is "" or "B" (a
            // substring of "B"), or when it contains "B".
            b = "B".indexOf(ctl[0]) != -1;
            if ( !b ) {
                b = ctl[0].indexOf("B") != -1;
            }
        }

        if ( hcty.equals("124") && b && expcty.equals("124") ) {
            String cur = exp.getText(32);
            String loc = exp.getText(AIRDEST);
            int[] ltreg = TccExpense.determineLocTypeReg(exp,AIRDEST);
            // parseLoc returns the destination country code in sa[0].
            String sa[] = TccBase.vat.parseLoc(cur,loc,true,ltreg[0],ltreg[1] == 1);
            String dest = sa[0];
            if ( dest.equals("840") ) {
                // only code with 'GST' or 'HST' in it can be used in the US
                // outbound/inbound
                if ( "/GST/HST/".indexOf(vat.getText(0)) == -1 ) {
                    vat.clear(14);
                    vat.clear(15);
                } else if ( method.equals("A") ) {
                    double expamt = exp.getNumber(3);
                    double pct = vat.getNumber(4);
                    // Backs the tax out of a tax-inclusive amount. Example: expamt 113 with pct 13
                    // gives base 100 and tax 13; a pctReduce of 50 gives 6.5 rounded to amtdec,
                    // and field 15 gets that times exrate.
                    double baseamt = expamt / (1 + pct / 100);
                    double taxamt = baseamt * (pct / 100);
                    taxamt = GUtil.round(taxamt * (pctReduce / 100),amtdec);
                    vat.setNumber(14,taxamt);
                    vat.setNumber(15,GUtil.round(taxamt * exrate,amtdec));
                }
            } else if ( !dest.equals("124") ) {
                // destinations outside Canada and the US get no tax
                vat.clear(14);
                vat.clear(15);
            }
        }
        super.adjustVat(vat,exp,parent,hcty,expcty,expreg,expcity,code,amtdec,amtdecusd,exrate,method,pctReduce);
    }
}
