/*
 * Holds every exchange rate loaded from the TEAERATES, TEACTY and TEAECFG tables, filed under
 * three keys each: the international code, the local code and a country key of the form '@' +
 * country + '^' + international code. load() must run before lookups; setPCur() calls it, then
 * picks the payment rate that format(), dec() and parseText() fall back on. Country-keyed entries
 * feed the cached sorted list, primary-currency lookups and conversions, so each country/currency
 * pair is counted once there.
 */
package exc.gx;

import exc.com.GRow;
import exc.com.GUtil;
import exc.com.GVector;

import java.util.Enumeration;
import java.util.Hashtable;

//*************************************************************
//** Exchange Rate Monitor Class ***
//*************************************************************
public class GXExrMon extends Hashtable
{
	private GExr		pexr_ = null;				// payment currency exchange rate
	private GVector		contents_ = null;			// contents - vector of exchange rates
	/**
	 * Holds one row per currency name, each collecting the rates of every country that uses that
	 * currency.
	 */
	private GRow		multiCtyCur = null;
	private GRow 		multiCC = null;					// multi country currency
	private	Hashtable	ctyPrimCur_ = null;		// primary currency per country

	public GXExrMon(int size)
	{
		super(size);
		multiCtyCur = new GRow("MCC");
	}
	public void load() throws Exception
	{
		// Loads only into an empty table, so calling load() again is a no-op.
		if (size() == 0) {
			try {
				String[][] recs = GUtil.parseArray(G.vars.getTable("TEAERATES"));
				Hashtable rates = new Hashtable(recs.length);
				for (int i=0; i<recs.length; i++)
					rates.put(recs[i][0], recs[i]);
				String[][] ctys = GUtil.parseArray(G.vars.getTable("TEACTY"));
				String[] rec, cty;
				StringBuffer sb = new StringBuffer();
				boolean first;
				recs = GUtil.parseArray(G.vars.getTable("TEAECFG"));
				Hashtable cfgs = new Hashtable(Math.max(1, recs.length));
				for (int i=0; i<recs.length; i++)
					cfgs.put(recs[i][0], recs[i]);
				// A country's currency list comes from column 3 when set, otherwise column 0
				// alone, and is split on '/'; "A//B" gives an empty token that is skipped.
				for (int i=0; i<ctys.length; i++) {
					cty = ctys[i];
					String currs = cty[0];
					if (cty[3].length() > 0)
						currs = cty[3];
					String[] currL = GUtil.getTokens(currs, '/');
					// first is cleared only after a rate is built, so it is passed as true for the
					// first currency in the list that has both a config and a rate.
					first = true;
					for (int k=0; k<currL.length; k++) {
						String cur = currL[k];
						if (cur.length() == 0)
							continue;
						String[] config = (String[])cfgs.get(cur);
						if (config == null)	// if no config for this currency
							System.out.println("Loading TEACTY - No currency ("+cty[6]+"/"+cur+") found in TEAECFG");
						else {
							rec = (String[])rates.get(cur);
							if (rec == null)	// if no rate for this currency
								System.out.println("Loading TEACTY - No exchange rate ("+cty[6]+"/"+cur+") found in TEAERATES");
							else {
								GExr exr = new GExr(cty[0], config, rec, sb, cty[6], first);
								first = false;
								multiCC = multiCtyCur.getRow(cur);
								multiCC.setObject(-1, exr);
								String code = exr.getCode(true);		// key for international text
								String code1 = exr.getCode(false);	// key for local text
								put(code, exr);						// add to hashtable with key for international text
								put(code1, exr);					// add to hashtable with key for local text
								put(new StringBuffer().append('@').append(cty[0]).append('^').append(code).toString(), exr);	// add Country key
							}
						}
					}
				}
				cfgs.clear();
			}
			catch (Exception e) {
				// Any failure, including a short record row, is reported as this one generic
				// message.
				throw new Exception("Exchange rate load failed.");
			}
		}
	}
	public void setPCur() throws Exception		// set payment currency
	{
		StringBuffer sb = new StringBuffer(30);
		sb.append('@');
		String cty = G.vars.getText("CTYID");
		sb.append(cty);
		sb.append('^');
		String s = G.vars.getText("PCUR");
		sb.append(s);
		load();
		pexr_ = (GExr)get(new String(sb));
		// With both country and currency empty there is no payment rate to require, so pexr_ stays
		// null and no error is raised.
		if (cty.length() == 0 && s.length() == 0) {
			if (GUtil.getUWho() == 1)
				GUtil.setUWho(0);
			return;
		}
		if (pexr_ == null)
			throw new Exception("Payment currency("+s+") not found for country("+cty+")");
		G.vars.setCurrency(s);
		GUtil.setDecimal(pexr_.getDecimal());
		// ISO display is used unless POP_CUR is exactly "S".
		GExr.setISOType(!G.vars.getText("POP_CUR").equals("S"));
	}
	public GExr getPCurrency()					{ return pexr_; }
	/**
	 * Needs setPCur() to have found a payment rate first, or getPCurrency() returns null here.
	 */
	public int dec()							{ return getPCurrency().getDecimal(); }
	public GVector getContents()				// sort and return in name order
	{
		// Built once; rates added by a later load() are not reflected in the cached list.
		if (contents_ == null) {
			GVector v = new GVector(size());
			Enumeration keys = keys();
			// keys() and elements() walk the unchanged table in the same order, so each key
			// matches its element.
			Enumeration elements = elements();
			while (elements.hasMoreElements()) {
				String key = (String)keys.nextElement();
				GExr o = (GExr)elements.nextElement();
				// Only country keys are kept, because the two code keys point at the same rate.
				if (key.charAt(0) == '@')
					v.addElement(o);
			}
			GUtil.sortList(v, true, 0);
			contents_ = v;
		}
		return contents_;
	}
	public String format(double d, int dec, String code, boolean hcur)
	{
		StringBuffer sb = new StringBuffer();
		GExr exr;
		if (code == null)
			exr = getPCurrency();
		else
			exr = (GExr)get(code);
		sb.append(GUtil.format(d, dec));
		if (exr != null) {
			// The symbol is added after a space when asked for, or when a code is given that
			// differs from the payment code or there is no payment rate; a null code with hcur
			// false gives the bare number.
			if (hcur || (code != null && (getPCurrency() == null || !code.equals(getPCurrency().getCode())))) {
				sb.append(' ');
				sb.append(exr.getSymbol());
			}
		}
		return new String(sb);
	}
	public String parseText(String text, String key)
	{
		return parseText(text, key, null);
	}
	private String parseText(String text, String key, String code)
	{
		try {
			// vars[3] stays null; a missing rate throws here and yields "".
			String[] vars = new String[4];
			GExr exr;
			if (code == null)
				exr = getPCurrency();
			else
				exr = (GExr)get(code);
			vars[0] = key + " " + exr.getSymbol();
			vars[1] = exr.getCountry();
			vars[2] = exr.getCurrency();
			return GUtil.parseText(text, vars, '&');
		}
		catch (Exception e) {
		}
		return "";
	}
	public String getCurSymbol(String cty)
	{
		try {
			return ((GExr)get(cty)).getSymbol();
		}
		catch (Exception e) {
		}
		return "";
	}

	public GRow getMCC(String cty)
	{
		// An unknown name gets a fresh empty row rather than null.
		GRow mcc = new GRow();
		int i = multiCtyCur.findByName(cty);
		if (i != -1)
			mcc = multiCtyCur.getRow(i);
		return mcc;
	}

	public String getCtyISO(String curText)
	{
		String curISO = "";
		GVector v = getContents();
		int count = v.size();
		for (int i=0; i<count; i++) {
			GExr exr = (GExr)v.elementAt(i);
			// Returns the first match in name order, or "" if none matches.
			if (exr.getText().trim().equals(curText.trim())) {
				curISO = exr.getCountryISO();
				break;
			}
		}
		return curISO;
	}

	// Check if this currency is primary for that destination
	public boolean isPrimary(String cty, String curr)
	{
		GExr gx=(GExr)get(new StringBuffer().append('@').append(cty).append('^').append(curr).toString());			
		if (gx!=null && gx.isPrimary())
			return true;
		return false;
	}

	// Like above function, checks if currency is valid for that destination
	public boolean curValid(String cty, String curr) {
		GExr gx=(GExr)get(new StringBuffer().append('@').append(cty).append('^').append(curr).toString());			
		if (gx!= null) 
			return true;
		return false;
	}

	// Convert amount from one country currency to another
	public double convert(String srcCty,String srcCur,double srcAmt,String targetCty,String targetCur) {
		GExr src=null,target=null;
		// A missing rate counts as 1. With srcRate 2, targetRate 3 and srcAmt 10, the result is
		// 15, rounded to the target's decimals only when the target rate exists.
		double srcRate=1,targetRate=1;
		src=(GExr)get(new StringBuffer().append('@').append(srcCty).append('^').append(srcCur).toString());			
		if (src!=null)
			srcRate=src.getRate();
		target=(GExr)get(new StringBuffer().append('@').append(targetCty).append('^').append(targetCur).toString());			
		if (target!=null)
			targetRate=target.getRate();
		double amt=(target!=null) ? GUtil.round(((targetRate/srcRate)*srcAmt),target.getDecimal()) : (targetRate/srcRate)*srcAmt;
		return amt;
	}
	// Find primary currency of a country
	public String getPrimaryCur(String cty)
	{
		// Built on first use and never refreshed; it maps a country ISO code to the international
		// code of its primary currency.
		if (ctyPrimCur_==null)
		{
			ctyPrimCur_=new Hashtable(100);
			Enumeration keys = keys();
			Enumeration elements = elements();
			while (elements.hasMoreElements()) {
				String key = (String)keys.nextElement();
				GExr o = (GExr)elements.nextElement();
				if (key.charAt(0) == '@')	{
					if (o.isPrimary())
						ctyPrimCur_.put(o.getCountryISO(),o.getCode(true));
				}
			}
		}
		return (String)ctyPrimCur_.get(cty);
	}
}
