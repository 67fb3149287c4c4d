package exc.tea;

import exc.com.GRow;
import exc.com.GUtil;
import exc.com.GVector;
import exc.gx.G;

import java.util.Hashtable;

/**
  TeaVatMon: Handles VAT/tax rates, country names and the VAT of expense lines. <P>

  Country names come from table TEACTY (col 0 country id, e.g. "826", col 6 name),
  the rates from table TEAVAT, one rate per line, '^' separated:<BR>
  <CODE>countryId^expenseCode^taxId^rate^label^formula^recoverPct^location^vatRecAmt^flags</CODE>
  <UL>
  <LI>countryId: TEACTY country id, e.g. 826
  <LI>expenseCode: an expense code, or * for all codes; a line for the code wins over a * line
  <LI>taxId: e.g. VAT, GST, HST, PST, QST (the SHOWTAX id)
  <LI>rate: percent, e.g. 20 or 7.5; 0 = exempt; negative = no default rate (chosen from a list)
  <LI>label: shown name, blank = taxId
  <LI>formula: F = the amount is net, tax = amount * rate; otherwise (blank, A) the amount includes tax
  <LI>recoverPct: percent of the tax that may be claimed, blank = 100
  <LI>location: blank = whole country, else the region or city (from the expense location) it applies to;
      a line for the location wins over a whole country line
  <LI>vatRecAmt: amount from which a VAT receipt is asked, blank = the normal receipt amount
  <LI>flags: R = VAT receipt required, N = VAT number required
  </UL>
  Trailing columns may be left out. Example, 20% VAT on all expenses in the UK: <CODE>826^*^VAT^20^VAT</CODE>
  <P>
  Taxes are shown to the user as registered by showTax (variable SHOWTAX); with no registration
  every tax of TEAVAT is shown, calculated and protected.
  <P>
  doVat writes the line's columns 85 (tax), 118 (Y = tax changed by hand), 119 (calculated tax),
  120 (tax in home currency), 121 (rate text) and one row per tax in row 103:
  0 tax id, 1 rate label, 2 tax label, 3 country, 4 rate, 5 location, 6 applicable (recoverable percent,
  0 = not), 7 amount, 8 tax, 9 recoverable percent, 10 flags, 11 configured rate, 12 formula,
  13 Y = changed by hand, 14 calculated tax, 15 calculated tax in home currency, 16 rate text.
  **/
public class TeaVatMon
	{
	public static final int TV_LABEL=0;
	public static final int TV_PCT=1;
	public static final int TV_UPD=2;
	public static final int TV_VATID=3;

	private static final int VAT_CTY=0;
	private static final int VAT_EXP=1;
	private static final int VAT_ID=2;
	private static final int VAT_RATE=3;
	private static final int VAT_LABEL=4;
	private static final int VAT_FORMULA=5;
	private static final int VAT_RECPCT=6;
	private static final int VAT_LOC=7;
	private static final int VAT_RECAMT=8;
	private static final int VAT_FLAGS=9;
	private static final int VAT_COLS=10;

	private static final int CTY_ID=0;
	private static final int CTY_NAME=6;

	private GVector vat_=new GVector();		// TEAVAT lines, String[VAT_COLS]
	private Hashtable names_=new Hashtable();	// country id -> name
	private Hashtable ids_=new Hashtable();		// upper case name -> country id
	private GVector shown_=new GVector();		// String[]{taxId, update, index} in index order
	private GRow view_=new GRow();
	private String userid_=null;

	/**
	  Load the country names and the VAT rates. The taxes registered by showTax are kept
	  while the user stays the same.
	  **/
	public void load()
		{
		Hashtable names=new Hashtable();
		Hashtable ids=new Hashtable();
		String[] table=G.vars.getTable("TEACTY");
		for(int i=0; i<table.length; i++)
			{
			String[] tokens=GUtil.getTokens(table[i],'^');
			if(tokens.length>CTY_NAME && tokens[CTY_ID].length()>0)
				{
				names.put(tokens[CTY_ID],tokens[CTY_NAME]);
				ids.put(tokens[CTY_NAME].toUpperCase(),tokens[CTY_ID]);
				}
			}

		table=G.vars.getTable("TEAVAT");
		GVector vv=new GVector(table.length);
		for(int i=0; i<table.length; i++)
			{
			String[] tokens=GUtil.getTokens(table[i],'^');
			// Lines with no rate column are skipped. Missing trailing columns become "", so every
			// kept line has VAT_COLS entries.
			if(tokens.length<=VAT_RATE)
				continue;
			String[] sa=new String[VAT_COLS];
			for(int j=0; j<VAT_COLS; j++)
				sa[j]=j<tokens.length ? tokens[j].trim() : "";
			vv.addElement(sa);
			}

		// The fields are swapped only after all tables are built.
		names_=names;
		ids_=ids;
		vat_=vv;
		// getTaxView stays empty until the next doVat.
		view_=new GRow();

		String id=G.data.getRow("PROFILE").getText(3);
		// Registrations survive a reload for the same PROFILE user (col 3) and are dropped when
		// the user changes.
		if(!id.equals(userid_))
			{
			userid_=id;
			shown_=new GVector();
			}
		}

	/**
	  Show tax taxId to the user, at position index. update: the tax may be changed; with
	  extra (rates separated by `) the rate is picked from that list.
	  **/
	public void showTax(String taxId, boolean update, int index, String extra)
		{
		// "N" means read-only, "Y" means editable, and "L:" plus the list means picked from that
		// list.
		String upd=!update ? "N" : (extra!=null && extra.length()>0) ? "L:"+extra : "Y";
		GVector vv=shown_;
		// Any earlier registration of taxId is removed, so each tax appears once.
		int i=vv.size()-1;
		for(; i>=0; i--)
			if(((String[])vv.elementAt(i))[0].equals(taxId))
				vv.removeElementAt(i);
		// Inserts after every entry whose index is <= this one, so equal indexes keep registration
		// order.
		for(i=0; i<vv.size() && GUtil.str2num(((String[])vv.elementAt(i))[2])<=index; i++)
			;
		vv.insertElementAt(new String[]{taxId,upd,String.valueOf(index)},i);
		}

	/**
	  The number of taxes shown that have a rate; &gt; 0 means VAT handling is on.
	  **/
	public int needVat()
		{
		GVector vv=getShown();
		int n=0;
		for(int i=0; i<vv.size(); i++)
			{
			String id=((String[])vv.elementAt(i))[0];
			for(int j=0; j<vat_.size(); j++)
				{
				String[] sa=(String[])vat_.elementAt(j);
				// A shown tax counts once if any TEAVAT line of it, in any country, has a nonzero
				// rate; negative rates count.
				if(sa[VAT_ID].equals(id) && GUtil.str2num(sa[VAT_RATE])!=0)
					{
					n++;
					break;
					}
				}
			}
		return n;
		}

	/**
	  One row per tax of the last doVat: TV_LABEL, TV_PCT, TV_UPD, TV_VATID.
	  **/
	public GRow getTaxView()
		{
		return view_;
		}

	/**
	  Is the expense code taxed anywhere in this country?
	  **/
	public boolean isTaxed(String ctyIso, String expCode)
		{
		return check(ctyIso,expCode,false);
		}

	/**
	  Does the tax of the expense code in this country depend on the location?
	  **/
	public boolean isTaxedCty(String ctyIso, String expCode)
		{
		return check(ctyIso,expCode,true);
		}

	/**
	  The country name of a country id (or of a country name), null if not a country.
	  **/
	public String getCty(String ctyId)
		{
		if(ctyId==null)
			return null;
		String s=(String)names_.get(ctyId);
		if(s==null)
			{
			// Falls back to treating ctyId as a country name, case-insensitively.
			String id=(String)ids_.get(ctyId.toUpperCase());
			if(id!=null)
				s=(String)names_.get(id);
			}
		return s;
		}

	/**
	  Split the location of the expense into {country id, region, city}.
	  **/
	public String[] parseLoc(GRow exp, boolean cityVisible, int locType, boolean regionPicked)
		{
		return parseLoc(exp.getText(32),exp.getText(30),cityVisible,locType,regionPicked);
		}

	/**
	  Split locText ("city", "region,city", "country,city" or "country,region,city") into
	  {country id, region, city}. The country defaults to the home country for a domestic
	  location (locType 0), else to ctyIso.
	  **/
	public String[] parseLoc(String ctyIso, String locText, boolean cityVisible, int locType, boolean regionPicked)
		{
		String cty=null;
		String region="";
		String city="";
		boolean dom=locType==0;
		String home=G.vars.getText("CTYID");

		// With the city hidden or the text blank, only ctyIso is used.
		if(cityVisible && locText.trim().length()>0)
			{
			String[] parts=GUtil.getTokens(locText,',');
			for(int i=0; i<parts.length; i++)
				parts[i]=parts[i].trim();
			int len=parts.length;
			// Parts past the third are ignored.
			if(len>=3)
				{
				cty=getCtyId(parts[0]);
				region=parts[1];
				city=parts[2];
				}
			else if(len==2)
				{
				// For a domestic location, the first part is always the region. Abroad it is the
				// region only when it is not a country; the country then falls back to ctyIso.
				cty=dom ? home : getCtyId(parts[0]);
				if(dom || cty==null)
					region=parts[0];
				city=parts[1];
				}
			else
				{
				cty=dom ? home : getCtyId(parts[0]);
				if(dom || cty==null)
					{
					// A single part that is not a country is a region or a city, as regionPicked
					// says.
					if(regionPicked)
						region=parts[0];
					else
						city=parts[0];
					}
				}
			}

		if(cty==null || cty.length()==0)
			cty=ctyIso;
		return new String[]{cty,region,city};
		}

	/**
	  Calculate the VAT of one expense line. otype 0 only builds the tax view, 1 calculates from
	  the entry panel, 2 recalculates the taxes already on the line (receipts, itemised lines).
	  vatAmt is the amount to tax, Double.MAX_VALUE = the line's amount. Returns true if taxed.
	  **/
	public boolean doVat(int otype, GRow exp, GRow parent, boolean card, String homeCur, boolean cityVisible,
		int locType, TccExpBase expObj, boolean regionPicked, double vatAmt)
		{
		String code=exp.getText(0);
		String hcty=G.vars.getText("CTYID");
		String[] loc;
		GVector lines=new GVector();
		// taxes is null for otype 0, which returns before it is used.
		GRow taxes=otype==0 ? null : exp.getRow(103);
		// Rebuilds TEAVAT-style lines from the taxes stored on the line (tax 0, label 2, country
		// 3, location 5, recoverable 9, flags 10, configured rate 11, formula 12). This reuses
		// their rates instead of a new lookup. vatRecAmt is left blank.
		if(otype==2 && taxes.count()>0)
			{
			for(int i=0; i<taxes.count(); i++)
				{
				GRow r=taxes.getRow(i);
				lines.addElement(new String[]{r.getText(3),code,r.getText(0),r.getText(11),r.getText(2),
					r.getText(12),r.getText(9),r.getText(5),"",r.getText(10)});
				}
			// The country and location come from the first tax row; the city is blank.
			loc=new String[]{taxes.getRow(0).getText(3),taxes.getRow(0).getText(5),""};
			}
		else
			{
			loc=parseLoc(exp,cityVisible,locType,regionPicked);
			if(expObj!=null)
				{
				// Up to three entries of key replace country, region and city; a null key keeps
				// loc.
				String[] key=expObj.adjustVatCty(exp,parent,hcty,loc[0],loc[1],loc[2],code);
				for(int i=0; key!=null && i<key.length && i<3; i++)
					loc[i]=key[i];
				}
			// When not visible, lines stay empty: the rows in 103 are deleted below and col 85
			// becomes 0.
			if(expObj==null || expObj.isVatVisible(exp,parent,card,hcty,loc[0],code))
				lines=getLines(loc,code);
			}

		int cnt=lines.size();
		GRow view=new GRow();
		for(int i=0; i<cnt; i++)
			{
			String[] sa=(String[])lines.elementAt(i);
			GRow gr=new GRow();
			gr.setText(TV_LABEL,sa[VAT_LABEL].length()>0 ? sa[VAT_LABEL] : sa[VAT_ID]);
			gr.setNumber(TV_PCT,GUtil.str2num(sa[VAT_RATE]));
			gr.setText(TV_UPD,getUpd(sa[VAT_ID]));
			gr.setText(TV_VATID,sa[VAT_ID]);
			view.addRow(gr);
			}
		view_=view;
		if(otype==0)
			return cnt>0;

		int dec=exp.number(3).getDecimal();
		int hdec=exp.number(4).getDecimal();
		// Double.MAX_VALUE means "use the line's amount" (col 3).
		double amt=vatAmt==Double.MAX_VALUE ? exp.getNumber(3) : vatAmt;
		double exrate=exp.getNumber(27);
		// Col 27 is inverted, so home-currency tax is tax * exrate. Example: a rate of 0.8 gives
		// 1.25. Home currency or a zero rate gives 1.
		exrate=(exp.getText(25).equals(homeCur) || exrate==0) ? 1 : 1/exrate;
		// no tax can be claimed when a receipt was asked for and not given
		boolean ok=!(exp.getText(16).equals(GUtil.YES) && exp.getText(17).equals(GUtil.NO))
			&& !(exp.getText(113).equals(GUtil.YES) && exp.getText(114).equals(GUtil.NO));
		// Only with exactly one tax does the line's own tax (col 85, rate text col 121) replace
		// the calculation.
		boolean hand1=cnt==1 && exp.getText(118).equals("Y");	// the single tax was changed by hand

		GRow[] rows=new GRow[cnt];
		for(int i=0; i<cnt; i++)
			{
			String[] sa=(String[])lines.elementAt(i);
			// Existing rows for a tax are reused, keeping their hand-set tax, col 13 and rate
			// text. This is why they are collected before deleteAll.
			GRow r=taxes.findRow(0,sa[VAT_ID]);
			rows[i]=r!=null ? r : new GRow();
			}
		taxes.deleteAll();

		double sum=0, calc=0;
		boolean manual=false;
		for(int i=0; i<cnt; i++)
			{
			String[] sa=(String[])lines.elementAt(i);
			GRow r=rows[i];
			double pct=GUtil.str2num(sa[VAT_RATE]);
			String recs=sa[VAT_RECPCT].length()>0 ? sa[VAT_RECPCT] : "100";
			double rec=GUtil.str2num(recs);
			String method=sa[VAT_FORMULA].length()>0 ? sa[VAT_FORMULA] : "A";
			double rate=Math.max(pct,0)/100;
			// Example: amount 120 at 20% gives 24 with formula F, and 120 - 120/1.2 = 20
			// otherwise. A negative rate taxes as 0.
			double tax=method.equals("F") ? amt*rate : amt-amt/(1+rate);
			// Only the recoverable part counts: 20 at 50% gives 10, and 0 when a receipt was
			// missing.
			tax=ok ? tax*rec/100 : 0;

			r.setText(0,sa[VAT_ID]);
			r.setText(2,sa[VAT_LABEL].length()>0 ? sa[VAT_LABEL] : sa[VAT_ID]);
			r.setText(3,loc[0]);
			r.setNumber(4,pct);
			r.setText(5,sa[VAT_LOC]);
			r.setText(6,ok ? recs : "0");
			r.defineNumber(7,dec).setNumber(amt);
			r.setText(9,recs);
			r.setText(10,sa[VAT_FLAGS]);
			r.setText(11,sa[VAT_RATE]);
			r.setText(12,method);
			r.defineNumber(14,dec).setNumber(GUtil.round(tax,dec));
			r.defineNumber(15,hdec).setNumber(GUtil.round(tax*exrate,hdec));
			if(expObj!=null)
				expObj.adjustVat(r,exp,parent,hcty,loc[0],loc[1],loc[2],code,dec,hdec,exrate,method,rec);

			// With several taxes, each row keeps its own hand flag; with one, col 118 of the line
			// decides.
			boolean byHand=hand1 || (cnt>1 && r.getText(13).equals("Y"));
			if(hand1)
				{
				r.defineNumber(8,dec).setNumber(exp.getNumber(85));
				r.setText(16,exp.getText(121));
				}
			else if(!byHand)
				{
				r.defineNumber(8,dec).setNumber(r.getNumber(14));
				// A negative (list) rate shows no rate text.
				r.setText(16,pct<0 ? "" : sa[VAT_RATE]);
				}
			r.setText(13,byHand ? "Y" : "N");
			r.setText(1,r.getText(16).length()>0 ? r.getText(16)+"%" : "");
			manual|=byHand;
			sum+=r.getNumber(8);
			calc+=r.getNumber(14);
			taxes.addRow(r);
			}

		// When the single tax was set by hand, col 85 already holds the user's value.
		if(!hand1)
			exp.defineNumber(85,dec).setNumber(GUtil.round(sum,dec));
		if(cnt==1 && !hand1)
			exp.setText(121,rows[0].getText(16));
		exp.setText(118,manual ? "Y" : "N");
		exp.defineNumber(119,dec).setNumber(GUtil.round(calc,dec));
		// Uses col 85, so taxes entered by hand are converted too.
		exp.defineNumber(120,hdec).setNumber(GUtil.round(exp.getNumber(85)*exrate,hdec));
		return cnt>0;
		}

	/**
	  The VAT receipt info of the line, null if not taxed: col 0 the amount from which a VAT
	  receipt is asked (at most amt), col 1 Y = VAT receipt required, col 2 Y = VAT number required.
	  **/
	public GRow getVATRecInfo(GRow exp, GRow parent, boolean cityVisible, int locType, boolean regionPicked, double amt)
		{
		GVector lines=getLines(parseLoc(exp,cityVisible,locType,regionPicked),exp.getText(0));
		if(lines.size()==0)
			return null;
		boolean rec=false, num=false;
		for(int i=0; i<lines.size(); i++)
			{
			String[] sa=(String[])lines.elementAt(i);
			if(sa[VAT_RECAMT].length()>0)
				amt=Math.min(amt,GUtil.str2num(sa[VAT_RECAMT]));
			rec|=sa[VAT_FLAGS].indexOf('R')!=-1;
			num|=sa[VAT_FLAGS].indexOf('N')!=-1;
			}
		GRow gr=new GRow();
		gr.setNumber(0,amt);
		gr.setText(1,rec ? "Y" : "N");
		gr.setText(2,num ? "Y" : "N");
		return gr;
		}

	/**
	  The taxes shown: String[]{taxId, update}; all taxes of TEAVAT if none registered.
	  **/
	private GVector getShown()
		{
		// The registered vector itself is returned; the default list is built anew each call, all
		// "N".
		if(shown_.size()>0)
			return shown_;
		GVector vv=new GVector();
		// Ids are kept as "/a/b/" so each tax id is listed once.
		String ids="/";
		for(int i=0; i<vat_.size(); i++)
			{
			String id=((String[])vat_.elementAt(i))[VAT_ID];
			if(ids.indexOf("/"+id+"/")==-1)
				{
				ids+=id+"/";
				vv.addElement(new String[]{id,"N"});
				}
			}
		return vv;
		}

	private String getUpd(String taxId)
		{
		GVector vv=getShown();
		for(int i=0; i<vv.size(); i++)
			{
			String[] sa=(String[])vv.elementAt(i);
			if(sa[0].equals(taxId))
				return sa[1];
			}
		return "N";
		}

	/**
	  The applicable line of each tax shown, for location {country, region, city}; exempt
	  (rate 0) taxes are left out.
	  **/
	private GVector getLines(String[] loc, String code)
		{
		GVector out=new GVector();
		// An empty expense code is never taxed.
		if(code.length()==0)
			return out;
		GVector vv=getShown();
		for(int i=0; i<vv.size(); i++)
			{
			String[] sa=find(loc[0],loc[1],loc[2],code,((String[])vv.elementAt(i))[0]);
			// Missing or exempt (rate 0) taxes are left out; negative rates stay.
			if(sa!=null && GUtil.str2num(sa[VAT_RATE])!=0)
				out.addElement(sa);
			}
		return out;
		}

	/**
	  The best TEAVAT line of a tax: a line for the code wins over *, then a line for the
	  region or city wins over a whole country line.
	  **/
	private String[] find(String cty, String region, String city, String code, String taxId)
		{
		String[] best=null;
		int score=-1;
		for(int i=0; i<vat_.size(); i++)
			{
			String[] sa=(String[])vat_.elementAt(i);
			if(!sa[VAT_CTY].equals(cty) || !sa[VAT_ID].equals(taxId))
				continue;
			boolean exact=sa[VAT_EXP].equals(code);
			if(!exact && !sa[VAT_EXP].equals("*"))
				continue;
			String l=sa[VAT_LOC];
			// A blank location matches anywhere; otherwise it must equal the region or the city,
			// ignoring case.
			if(l.length()>0 && !l.equalsIgnoreCase(region) && !l.equalsIgnoreCase(city))
				continue;
			// The code match weighs 2 and the location 1, so a code line for the whole country
			// beats a * line for the region. On a tie, the earlier line stays.
			int s=(exact ? 2 : 0)+(l.length()>0 ? 1 : 0);
			if(s>score)
				{
				best=sa;
				score=s;
				}
			}
		return best;
		}

	/**
	  Check every location of the country: fLoc false, is the code taxed at any of them;
	  fLoc true, does the tax differ from the whole country tax at any of them.
	  **/
	private boolean check(String cty, String code, boolean fLoc)
		{
		GVector vv=getShown();
		for(int i=0; i<vv.size(); i++)
			{
			String id=((String[])vv.elementAt(i))[0];
			// Blank region and city make only whole-country lines match.
			String[] all=find(cty,"","",code,id);
			if(!fLoc && all!=null && GUtil.str2num(all[VAT_RATE])!=0)
				return true;
			for(int j=0; j<vat_.size(); j++)
				{
				String[] sa=(String[])vat_.elementAt(j);
				if(sa[VAT_LOC].length()==0 || !sa[VAT_CTY].equals(cty) || !sa[VAT_ID].equals(id))
					continue;
				// Passing the line's location as the region lets that line compete against the
				// whole-country lines.
				String[] at=find(cty,sa[VAT_LOC],"",code,id);
				// Identity comparison: a different best line means the location changes the tax.
				if(fLoc ? at!=all : (at!=null && GUtil.str2num(at[VAT_RATE])!=0))
					return true;
				}
			}
		return false;
		}

	/**
	  The country id of a country id or name, null if not a country.
	  **/
	private String getCtyId(String s)
		{
		// A known id is returned as is; otherwise the name is looked up case-insensitively.
		if(names_.get(s)!=null)
			return s;
		return (String)ids_.get(s.toUpperCase());
		}
	}
