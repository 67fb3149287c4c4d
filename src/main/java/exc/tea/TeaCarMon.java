package exc.tea;

import exc.com.GRow;
import exc.com.GUtil;
import exc.com.GVector;
import exc.com.WCDate;
import exc.fe.FeProfile;
import exc.gx.G;

/**
  TeaCarMon: Handles monitoring of car mileage. <P>
  **/
public class TeaCarMon
	{
	protected static final int CAR_ID=0;
	protected static final int CAR_DESC=1;
	protected static final int CAR_PLATE=2;
	protected static final int CAR_DATE=3;
	protected static final int CAR_SMILES=4;
	protected static final int CAR_EDATE=5;
	protected static final int CAR_EXISTS=6;
	protected static final int CAR_TRACK=7;
	protected static final int CAR_OBJECT=8;

	protected static final int CARID_CTY=0;
	protected static final int CARID_ID=1;
	protected static final int CARID_TYPE=2;
	protected static final int CARID_INPROF=3;
	protected static final int CARID_DATE=4;
	protected static final int CARID_PLATE=5;
	protected static final int CARID_TRACK=6;
	protected static final int CARID_EXP=7;
	protected static final int CARID_DESC=8;

	protected static final int CARMLG_ID=0;
	protected static final int CARMLG_DATE=1;
	protected static final int CARMLG_LOW=2;
	protected static final int CARMLG_HIGH=3;
	protected static final int CARMLG_RATE=4;
	protected static final int CARMLG_PERALLOW=5;
	protected static final int CARMLG_RATE2=6;

	protected static final int CARREL_ID=0;
	protected static final int CARREL_IDTO=1;

	protected static final int PLATE=0;
	protected static final int DATE=1;
	protected static final int MILES=2;

	protected static final int OUT_DATE=0;
	protected static final int OUT_MILES=1;
	protected static final int OUT_MLGRATE=2;
	protected static final int OUT_PASSRATE=3;
	protected static final int OUT_AMT=4;
	protected static final int OUT_PMILES=5;
	protected static final int OUT_PMLGRATE=6;
	protected static final int OUT_PPASSRATE=7;
	protected static final int OUT_PAMT=8;

	protected static final int EXP_MILES=55;

	protected static final int EXP_PLATE=65;

	private GVector carmlg_=null;
	private GVector carids_=null;
	private GVector carrel_=null;
	private GRow pcars_=null;
	private double[] anndate_=new double[2];
	private GRow grStarts_=null;

	public void load(GRow profile)
		{
		String cty=G.vars.getText("CTYID");
		String[] table=G.vars.getTable("TEACARID");
		GVector vv=new GVector(table.length);
		GRow pcars=new GRow();
		String ids="";
		for(int i=0; i<table.length; i++)
			{
			String[] tokens=GUtil.getTokens(table[i],'^');
			if(tokens[0].equals(cty))
				{
				ids+="/"+tokens[1];
				vv.addElement(tokens);

				if(tokens[3].equals("N"))
					{
					GRow grc=new GRow();
					grc.setText(0,tokens[1]);
					grc.setText(CAR_DESC,tokens[8]);
					grc.setText(CAR_PLATE,"("+tokens[8]+")");
					grc.setDate(CAR_DATE,0);
					grc.setNumber(CAR_SMILES,0);
					pcars.addRow(grc);
					}
				}
			}

		carids_=vv;
		pcars_=pcars;

		// only add any mileages for existing car ids...
		String[] mlgTable=G.vars.getTable("TEACARMLG");
		GVector mlgVv=new GVector(mlgTable.length);
		for(int i=0; i<mlgTable.length; i++)
			{
			String[] tokens=GUtil.getTokens(mlgTable[i],'^');
			// This is a substring test on the "/id/id" list, so an id that is part of a longer id
			// also matches.
			if(ids.indexOf(tokens[0])!=-1)
				mlgVv.addElement(tokens);
			}

		carmlg_=mlgVv;

		String[] relTable=G.vars.getTable("TEACARREL");
		GVector relVv=new GVector(relTable.length);
		for(int i=0; i<relTable.length; i++)
			{
			String[] tokens=GUtil.getTokens(relTable[i],'^');
			relVv.addElement(tokens);
			}

		carrel_=relVv;

		// car mileage start dates
		String taxDate=G.vars.getText("TAXDATE"); // 8 digits yyyymmdd
		if(taxDate.length()!=8)
			taxDate="20000101";
		double today=G.today();
		int year=WCDate.getYear(today);
		int mm=GUtil.str2int(taxDate.substring(4,6));
		int dd=GUtil.str2int(taxDate.substring(6));
		double annDate=WCDate.getDate(year,mm,dd);
		// Steps forward to the first anniversary on or after today. The two starts saved are the
		// one and two years before that anniversary. With today 2024-06-15 and a tax date of April
		// 6, annDate is 2025-04-06 and the starts are 2023-04-06 and 2024-04-06.
		while(today>annDate)
			{
			year++;
			annDate=WCDate.getDate(year,mm,dd);
			}
		anndate_[0]=WCDate.getDate(year-2,mm,dd); // save previous 2 starts
		anndate_[1]=WCDate.getDate(year-1,mm,dd);

		//
		// we have cars, and mileage rates; now build the start miles per car,
		// one row per car for each tax year start
		//
		GRow cars=getCars(profile);
		int cnt=cars.count();
		GRow grOut=new GRow();
		int cntj=anndate_.length;
		for(int i=0; i<cnt; i++)
			{
			GRow gra=cars.getRow(i);
			for(int j=0; j<cntj; j++)
				{
				// One copy of each car is made per tax year start. A copy covers from its start up
				// to the next start, and the last copy has no end date.
				GRow grb=(GRow)gra.copy();
				grb.setDate(CAR_DATE,anndate_[j]);
				double d;
				if(j+1<cntj)
					d=anndate_[j+1];
				else
					d=Double.MAX_VALUE;
				grb.setDate(CAR_EDATE,d);

				grb.setText(CAR_PLATE,grb.getText(CAR_PLATE));

				// Only the last, most recent copy links back to the car, so the car's own start
				// miles and exists flag come from the latest tax year.
				if(j+1==cntj)
					grb.setObject(CAR_OBJECT,gra);

				grOut.addRow(grb);
				}
			}
		FeProfile.getAccum(profile).count();
		int cntOut=grOut.count();
		double[] da=new double[1];
		for(int i=0; i<cntOut; i++)
			{
			GRow gra=grOut.getRow(i);
			String plate=gra.getText(CAR_PLATE);
			double date=gra.getDate(CAR_DATE);
			double edate=gra.getDate(CAR_EDATE);
			boolean exists=getAccumMiles(profile,da,plate,date,edate);
			// if row data is in another row, just copy it for convenience now...
			gra.setNumber(CAR_SMILES,da[0]);
			GRow cgr=(GRow)gra.getObject(CAR_OBJECT);
			if(cgr!=null)
				{
				cgr.setNumber(CAR_SMILES,da[0]);
				cgr.setText(CAR_EXISTS,exists?"Y":"N");
				}
			}

		grStarts_=grOut;
		}

	protected boolean getAccumMiles(GRow profile, double[] da, String plate)
		{
		return getAccumMiles(profile,da,plate,getSinceDate(),Double.MAX_VALUE);
		}

	private boolean getAccumMiles(GRow profile, double[] da, String plate,
		double date, double edate)
		{
		boolean exists=false;
		GRow accum=FeProfile.getAccum(profile);
		int cntj=accum.count();
		double sum=0;
		for(int j=0; j<cntj; j++)
			{
			GRow grb=accum.getRow(j);
			if(grb.getText(0).equals("CAR") && grb.getText(1).equals(plate))
				{
				// A car counts as existing if any accum row has its plate, even when no row falls
				// in the date window.
				exists=true; // since accum exists
				double adate=grb.getDate(2);
				if(adate>=date && adate<edate)
					sum+=grb.getNumber(3);
				}
			}

		da[0]=sum;

		return exists;
		}

	/**
	  Return the earliest since date, that contributed to most recent annual start.
	  **/
	protected double getSinceDate()
		{
		return anndate_[1];
		}

	protected GVector getProfileCars()
		{
		GVector vv=carids_;
		int cnt=vv.size();
		GVector out=new GVector(cnt);

		for(int i=0; i<cnt; i++)
			{
			String[] sa=(String[])vv.elementAt(i);
			if(sa[CARID_INPROF].equals("Y"))
				out.addElement(sa);
			}
		
		return out;
		}

	/**
	  The car type of the car id: P primary or C company
	  **/
	protected String getCarType(String id)
		{
		String type="";
		String[] sa=getCar(id);
		if(sa!=null)
			type=sa[CARID_TYPE];
		return type;
		}

	private int indexOf(String id)
		{
		GVector vv=carids_;
		int cnt=vv.size();
		for(int i=0; i<cnt; i++)
			{
			String[] sa=(String[])vv.elementAt(i);
			if(sa[1].equals(id))
				return i;
			}
		return -1;
		}

	protected String[] getCar(String id)
		{
		String[] sa=null;
		int i=indexOf(id);
		if(i!=-1)
			sa=(String[])carids_.elementAt(i);
		return sa;
		}

	protected GRow getCarsAll()
		{
		// company cars plus primary cars
		GRow gr=(GRow)getCars().copy();
		int cnt=pcars_.count();
		for(int i=0; i<cnt; i++)
			gr.addRow(pcars_.getRow(i));
		return gr;
		}

	public GRow getCars()
		{
		return getCars(G.data.getRow("PROFILE"));
		}
		
	public GRow getCars(GRow profile)
		{
		return FeProfile.getPart(profile,7).getRow("CARS");
		}
		
	protected GRow getCars(String type)
		{
		GRow gr=getCarsAll();
		int cnt=gr.count();
		GRow out=new GRow();
		for(int i=0; i<cnt; i++)
			{
			GRow gra=gr.getRow(i);
			if(type.equals(getCarType(gra.getText(0))))
				out.addRow(gra);
			}
		return out;
		}

	private double[][] findRates(GRow cars, String plate) throws Exception
		{
		return findRates(findCarFromPlate(cars,plate).getText(0));
		}

	/**
	  Find the car for this plate, use cars accordingly to find rate.
	  **/
	protected GRow findCarFromPlate(GRow cars, String plate)
		{
		cars.count();
		// This scans from the end, so when plates repeat the last matching car wins.
		for(int i=cars.count()-1; i>=0; i--)
			{
			GRow gr=cars.getRow(i);
			if(gr.getText(2).equals(plate))
				return gr;
			}
		return null;
		}

	/**
	  Given the car ID, locate the mileage rates
	  **/
	protected double[][] findRates(String id) throws Exception
		{
		GVector vv=carmlg_;
		int num=0;
		int cnt=vv.size();
		for(int i=0; i<cnt; i++)
			{
			String[] sa=(String[])vv.elementAt(i);
			if(sa[CARMLG_ID].equals(id))
				num++;
			}

		double[][] daa=new double[num][6];
		int k=0;
		for(int i=0; i<cnt; i++)
			{
			String[] sa=(String[])vv.elementAt(i);
			if(sa[CARMLG_ID].equals(id))
				{
				String s=sa[CARMLG_DATE];
				int yy=GUtil.str2int(s.substring(0,4));
				int mm=GUtil.str2int(s.substring(4,6));
				int dd=GUtil.str2int(s.substring(6));
				daa[k][0]=WCDate.getDate(yy,mm,dd);
				daa[k][1]=GUtil.str2num(sa[CARMLG_LOW]);
				double d=GUtil.str2num(sa[CARMLG_HIGH]);
				if(d==0)
					d=Double.MAX_VALUE;
				daa[k][2]=d;
				daa[k][3]=GUtil.str2num(sa[CARMLG_RATE]);
				if(sa.length>CARMLG_PERALLOW)
					daa[k][4]=GUtil.str2num(sa[CARMLG_PERALLOW]);
				if(sa.length>CARMLG_RATE2)
					daa[k][5]=GUtil.str2num(sa[CARMLG_RATE2]);
				k++;
				}
			}
		// This throws only when the whole mileage table is empty. An id with no rows returns an
		// empty array, and calcCar then takes the single-rate branch.
		if(cnt==0)
			throw new Exception("Car ID("+id+") not found in car mileage table");
		return daa;
		}

	/**
	  Returns null, or an error message if no primary cars coded, but personal miles exist.
	  **/
	protected String[] checkForPCar()
		{
		GRow cars=getCars("P");

		if(cars.count()>0)
			return null;

		//
		// no primary car coded,
		// so look for a personal mileage expense
		//
		GRow exps=G.data.getRow("EXP");
		GRow grb=exps.findRow(0,"MLG");
		if(grb!=null)
			{
			String[] sa=new String[2];
			sa[0]=G.gs("EA87");

			String sstr=G.gss("EA100",new String[]{G.format(grb.number(3)),WCDate.getMDY(grb.getDate(2))});

			sa[1]=sstr;

			return sa;
			}

		return null;
		}

	/**
	  All cars used by expenses with this code must be in the TEACARID variable,
	  for the current city. <P>
	  **/
	protected String[] checkCars(String code)
		{
		GRow cars=getCars();
		String cty=G.vars.getText("CTYID");
		int cnt=cars.count();
		GRow exps=G.data.getRow("EXP");
		int cnts=exps.count();
		GVector vv=carids_;
		int cntv=vv.size();
		for(int i=0; i<cnts; i++)
			{
			GRow grb=exps.getRow(i);
			if(grb.getText(0).equals(code))
				{
				String plate=grb.getText(EXP_PLATE);
				boolean ok=false;
				for(int j=0; j<cnt; j++)
					{
					GRow gra=cars.getRow(j);
					if(gra.getText(CAR_PLATE).equals(plate))
						{
						// found a doc id with this plate
						String id=gra.getText(0);
						for(int k=0; k<cntv; k++)
							{
							String[] sa=(String[])vv.elementAt(k);
							// ok if found in the correct city
							if(sa[CARID_ID].equals(id) &&
								sa[CARID_CTY].equals(cty))
								{
								ok=true;
								break;
								}
							}
						break;
						}
					}
				if(!ok)
					{
					// some mileage expense for car not in TEACARID
					String[] sa=new String[2];
					sa[0]=G.gs("EA87");
					sa[1]=G.gss("EA88",new String[]{G.format(grb.number(3)),WCDate.getMDY(grb.getDate(2)),plate});
					return sa;
					}
				}
			}
		return null;
		}

	/**
	  Returned booleans:
		0=true if any of the cars are company cars
		1=true if any of the cars are coded Y in the expense column
	  **/
	protected boolean[] carInfo()
		{
		GRow cars=getCars();
		int cnt=cars.count();
		GVector vv=carids_;
		int cntv=vv.size();
		boolean[] b=new boolean[2];
		b[0]=b[1]=false;

		// for each car in doc
		for(int i=0; i<cnt; i++)
			{
			GRow gra=cars.getRow(i);
			// look for that car in car vector
			String id=gra.getText(0);
			for(int j=0; j<cntv; j++)
				{
				String[] sa=(String[])vv.elementAt(j);
				// if found..
				if(sa[CARID_ID].equals(id))
					{
					b[0]|=sa[CARID_TYPE].equals("C");
					b[1]|=sa[CARID_EXP].equals("Y");
					break;
					}
				}
			}
		return b;
		}

	// normal call when no personal miles are captured
	protected double calcCar(Object[] rates, GRow out, boolean ccar,
		GRow exp, GRow drExp, String code, GRow car,
		double date, double miles) throws Exception
		{
		return calcCar(rates,out,ccar,exp,drExp,code,car,date,miles,0,0);
		}

	protected double calcCar(Object[] rates, GRow out, boolean ccar,
		GRow exp, GRow drExp, String code, GRow car,
		double date, double business, double personal,
		double passengers) throws Exception
		{
		double miles=business+personal;
		GRow cars;
		if(ccar)
			cars=getCars();
		else
			cars=getCarsAll();
		int cnt=cars.count();
		double amt=0;
		double stmiles=0;

		boolean found=false;
		String plate=car.getText(CAR_PLATE);
		int index=0;
		while(index<cnt)
			{
			GRow gra=cars.getRow(index);
			String grap=gra.getText(CAR_PLATE);
			if(!grap.equals(plate))
				{
				index++;
				continue; // not our car doc, try next car
				}
			found=true;
			String ida=gra.getText(0);
			double[][] daa;
			rates[0]=daa=findRates(ida);
			// With more than one rate row, every expense with this code on a related car is
			// replayed in date order. This is needed because each leg's rate band depends on the
			// miles driven before it.
			if(daa.length>1)
				{
				// first find ids that can take car miles
				String ids=getRelatedIds(ida);
				// now find this car doc's associates
				GRow exps=G.data.getRow("EXP");
				int cnts=exps.count();
				GRow grTemp=new GRow(); // experiences that use this car
				for(int j=0; j<cnts; j++)
					{
					GRow grb=exps.getRow(j);
					// Compared by reference, so the expense being edited is left out and drExp is
					// added in its place.
					if(grb.getText(0).equals(code) && grb!=exp)
						{
						// found an experience with this code that is not this exp
						String plateb=grb.getText(EXP_PLATE);
						for(int n=0; n<cnt; n++)
							{
							GRow grc=cars.getRow(n);
							// if this row is the plate of that exp row
							if(plateb.equals(grc.getText(CAR_PLATE)))
								{
								if((ids+"/").indexOf("/"+grc.getText(0)+"/")!=-1)
									grTemp.addRow(grb);
								break;
								}
							}
						}
					}

				// drExp is added after the filter, so it is always part of the replay even if its
				// plate is not related.
				grTemp.addRow(drExp);
				cnts=grTemp.count();
				// now we have all the miles on methods that use this types of cars
				// we need to figure out the order it happens in
				// then it will be linear to use this; also pickup starting miles of this car
				grTemp.sort(2,true); // make sure sorted by chronological order
				double stmilesSave=-1;
				double stmilesTest=-1;
				for(int j=0; j<cnts; j++)
					{
					GRow grb=grTemp.getRow(j);

					// calc starting miles for this version of carDoc
					double startMiles=getStartMiles(gra,grb.getDate(2));
					// The start miles are reset only when the tax year start changes between legs.
					// Within one year the miles carry on.
					if(stmilesSave!=startMiles)
						{
						stmilesSave=startMiles;
						stmiles=startMiles;

						// save off previous experiences, for personal miles start displays
						GRow gr=new GRow();
						gr.setText(0,"PREVIOUS");
						gr.setNumber(1,stmiles);
						gr.setNumber(2,passengers);
						out.add(gr);
						}
					double mls,bmls,pmls; // miles to use at proportionate rate
					
					if(grb!=drExp)
						{
						// An MLC expense has separate business and personal miles in columns 57
						// and 58. Any other code treats all of its miles as business.
						if(grb.getText(0).indexOf("MLC")!=-1)
							{
							mls=grb.getNumber(EXP_MILES);
							bmls=grb.getNumber(57);
							pmls=grb.getNumber(58);
							}
						else
							{
							bmls=mls=grb.getNumber(EXP_MILES);
							pmls=0;
							}
						}
					else
						{
						mls=miles;
						bmls=business;
						pmls=personal;
						}
						
					// when the expense is on a related car, use that car's rates
					daa=(double[][])rates[0];
					String plateb=grb.getText(EXP_PLATE);
					if(!plateb.equals(plate))
						{
						// get the rates of the related cars
						daa=findRates(cars,plateb);
						}
						
					// max out previous experiences that take up some of the total miles
					double legAmt=calcCarAmt(out,0,daa,bmls,pmls,grb.getDate(2),stmiles,passengers);
					// Each replayed expense gets its recomputed amount written into columns 3 and
					// 4. The result returned is the amount the replay wrote into drExp.
					grb.setNumber(3,legAmt);
					grb.setNumber(4,legAmt);

					// The running start miles advance by the leg's total miles, business plus
					// personal.
					stmiles+=mls;
					}
				amt=drExp.getNumber(3);
				}
			else
				{
				double startMiles=getStartMiles(gra,date);
				stmiles=startMiles;
				// save off previous experiences, for personal miles start displays
				GRow gr=new GRow();
				gr.setText(0,"NONE");
				gr.setNumber(1,stmiles);
				gr.setNumber(2,passengers);
				out.add(gr);
				amt=calcCarAmt(out,0,daa,business,personal,date,stmiles,passengers);
				}
			break;
			}
		if(!found)
			throw new Exception("Car plate("+plate+") not found in profile.");
		return amt;
		}

	private double calcCarAmt(GRow out,double amt,double[][] daa,
		double business,double personal,double date,double stmiles, double passengers)
		throws Exception
		{
		double lastd=0;
		double lastdp=0;
		double passRate=0;
		double miles=business+personal;

		// find last row satisfying high and low after prev row
		int index=-1;
		double[] da=null;
		double[] da1=null;
		double[] da2=null; // personal
		// The lower bound is tested against stmiles+1, the first mile this leg will drive, so a
		// range whose high equals stmiles is already used up.
		double sm=stmiles+1;
		for(int i=0; i<daa.length; i++)
			{
			da=daa[i];
			// Of the rows dated on or before the leg and covering the start mile, the one with the
			// latest date wins; a later row with an equal date replaces an earlier one.
			if(date>=da[0] && da[0]>=lastd && // date is on or later, and most likely date we had before
				sm>=da[1] && sm<=da[2]) // starting miles within this rate's range
				{
				da1=da;
				lastd=da[0];
				}
			// must have a personal rate for this car
			if(date>=da[0] && da[0]>=lastd && // date is on or later, and most likely date we had before
				sm>=da[1] && sm<=da[2] &&
				da[5]!=0)
				{
				da2=da;
				lastdp=da[0];
				}
			}

		if(da1==null && da2==null)
			{
			throw new Exception(G.gs("EA89"));
			}
		// This dereferences da1 whenever only da2 was found. A passenger rate of -1 counts as
		// zero.
		passRate=da1[4]==-1?0:da1[4];

		double mi=0,mi2=0; // miles to use at proportionate rate
		double amt0=0;
		double amt1=0;
		GRow gr=new GRow();
		if(da1!=null)
			{
			// Business miles are capped at what is left in the chosen range. With stmiles 9500,
			// high 10000 and 800 business miles, 500 are used here and 300 are passed to the next
			// call.
			mi=Math.min(business,da1[2]-stmiles);

			// The per-mile passenger amount is rounded before it is added to the rate, and the
			// product is rounded again.
			amt0=G.round(mi * (da1[3] + G.round(passRate*passengers)));

			// save details of calc on mileage exps
			gr.setDate(0,date);
			gr.setNumber(1,mi);
			gr.setNumber(2,da1[3]);
			gr.setNumber(3,da1[4]);
			gr.setNumber(4,amt0);
			}
		else
			mi=business;
		if(da2!=null)
			{
			// Personal miles are measured from stmiles plus the business miles just used.
			mi2=Math.min(personal,Math.max(0,da2[2]-stmiles-mi));
			amt1=G.round(mi2 * (da2[5] + G.round(passRate*passengers)));
			gr.setNumber(5,mi2);
			gr.setNumber(6,da2[5]);
			gr.setNumber(7,da2[4]);
			// amt removed for personal miles
			gr.setNumber(8,amt1);
			}
		else
			mi2=personal;
		// The personal amount is subtracted from the running total, so personal miles reduce the
		// result.
		amt+=amt0-amt1;

		out.addRow(gr);

		double rembus=0;
		double rempers=0;
		rembus=business-mi; // miles left over for the next rate range
		rempers=personal-mi2;
		// Leftover miles call this method again with the start moved past the miles just used. One
		// detail row is added to out per call. The recursion ends only when a range absorbs the
		// remainder; a high of 0 is read as unlimited in findRates.
		if(rembus>0 || rempers>0)
			return calcCarAmt(out,amt,daa,rembus,rempers,date,stmiles+mi+mi2,passengers);

		return amt;
		}

	private String getRelatedIds(String id)
		{
		GVector vv=carrel_;
		StringBuffer sb=new StringBuffer();
		sb.append('/');
		sb.append(id);
		// Returns "/id" followed by "/idto" for each relation from id. Callers test membership
		// by searching for the id between slashes.
		for(int i=vv.size()-1; i>=0; i--)
			{
			String[] sa=(String[])vv.elementAt(i);
			if(sa[CARREL_ID].equals(id))
				{
				sb.append('/');
				sb.append(sa[CARREL_IDTO]);
				}
			}
		return new String(sb);
		}

	private double getStartMiles(GRow gra, double dte)
		{
		double st=0;

		GRow cars=getCars();

		int cntc=cars.count();
		String id=gra.getText(0);
		String ids=getRelatedIds(id);
		// The start miles of every profile car whose id is in the related list are summed,
		// including the car itself.
		for(int j=0; j<cntc; j++)
			{
			gra=cars.getRow(j);
			id=gra.getText(0);
			if((ids+"/").indexOf("/"+id+"/")!=-1)
				{
				st+=getMiles(gra.getText(2),dte);
				}
			}

		return st;
		}

	protected double getMiles(String plate, double dte)
		{
		GRow gr=grStarts_;
		int cnt=gr.count();
		for(int i=0; i<cnt; i++)
			{
			GRow gra=gr.getRow(i);
			// Uses the start rows built by load: plate in column 2, window from column 3 up to but
			// not including column 5, and start miles in column 4. It gives 0 if no window holds
			// dte.
			if(plate.equals(gra.getText(CAR_PLATE)) &&
				dte>=gra.getDate(CAR_DATE) && dte<gra.getDate(CAR_EDATE))
				return gra.getNumber(CAR_SMILES);
			}
		return 0;
		}

	/**
	  Returned GRow is sorted by per plate, per date miles.
	**/
	protected GRow getAccum()
		{
		GRow grOut=new GRow();

		GRow exps=G.data.getRow("EXP");
		int cnt=exps.count();
		GRow cars=getCars();
		for(int i=0; i<cnt; i++)
			{
			GRow gr=exps.getRow(i);
			String code=gr.getText(0);
			if("/MLC/MLG/".indexOf(code)!=-1) // only account for MLC or MLG
				{
				String plate=gr.getText(EXP_PLATE);
				GRow grCar=findCarFromPlate(cars,plate);
				if(grCar!=null && grCar.getText(CAR_TRACK).equals("Y"))
					{
					GRow gra=new GRow();
					gra.setText(0,gr.getText(EXP_PLATE));
					gra.setNumber(2,gr.getNumber(EXP_MILES));
					double dte=gr.getDate(2); // date in EXP rec
					int j=0;
					// Each expense is put in the latest of the two saved starts that it falls on
					// or after. Expenses before the earlier start are dropped.
					for(; j<2; j++)
						{
						if(dte<anndate_[j])
							break;
						}
					j--;
					if(j>=0)
						{
						gra.setDate(1,anndate_[j]);
						grOut.addRow(gra);
						}
					}
				}
			}

		// now accumulate total car miles per year
		grOut.sort(1,true);
		grOut.sort(0,true);

		GRow grRes=new GRow();
		String lastp="";
		double lastd=-1;
		int cnt1=grOut.count();
		GRow grc=null;
		for(int i=0; i<cnt1; i++)
			{
			GRow gra=grOut.getRow(i);
			String p=gra.getText(0);
			double d=gra.getDate(1);
			double m=gra.getNumber(2);
			// Rows with the same plate and tax start next to each other are summed into one "CAR"
			// row. This relies on the sort above.
			if(!p.equals(lastp) || d!=lastd) // when p and d same, accum
				{
				if(grc!=null)
					grRes.addRow(grc);
				grc=new GRow();
				grc.setText(0,"CAR");
				grc.setText(1,p);
				grc.setDate(2,d);
				lastp=p;
				lastd=d;
				}
			grc.setNumber(3,grc.getNumber(3)+m);
			}
		if(grc!=null)
			grRes.addRow(grc);

		return grRes;
		}

	protected void getAccumNew(GRow grBase, GRow gr)
		{
		GRow cars=getCars(grBase);
		int cnt=cars.count();
		for(int i=0; i<cnt; i++)
			{
			GRow gra=cars.getRow(i);
			// if car not pre-existing, and miles positive
			if(!gra.getText(CAR_EXISTS).equals("Y"))
				{
				double d=gra.getNumber(CAR_SMILES);
				if(d>0)
					{
					GRow grb=new GRow();
					grb.setText(0,"CAR");
					grb.setText(1,gra.getText(CAR_PLATE)); // plate
					// New cars are recorded against the most recent tax year start only.
					grb.setDate(2,anndate_[anndate_.length-1]); // most recent anns
					grb.setNumber(3,d);
					gr.addRow(grb);
					}
				}
			}
		}
		
	}
