/*
 * Holds the static hooks for a claim form built on TccBase, covering start-up, button and question
 * visibility, submit checks, exit, review header layout and print summaries. Start-up totals the
 * reimbursable cash and card amounts across the EXP rows and stores them in lastCashTot_ and
 * lastCardTot_, and it sets the executive flags from tableExe. onCheck and onExit total the same
 * amounts again and compare them with the stored pair. When either total has moved and a card
 * adjust is present, they clear that adjust, then store the new pair as the baseline for the next
 * call. Other hooks gather accumulators, rebuild per-car mileage rows and fill the user fields of
 * print data from the CLM row.
 */
package exc.tea;

import exc.client.WCVector;
import exc.com.GRow;
import exc.com.GUtil;
import exc.com.WCDate;
import exc.fe.FeList;
import exc.fe.FePDA;
import exc.fe.FeProfile;
import exc.gx.G;
import exc.gx.GGroupbox;
import exc.gx.GPanel;
import exc.gx.GText;

import java.awt.Color;
import java.awt.Font;

/**
 * All members are static, so the totals and flags below are shared by every call on this form
 * rather than held per instance.
 */
public class Tea extends TccBase
{
/***************************************************************************
/* CONSTANTS
/**************************************************************************/
	protected static final int BYPASS   =0;
	protected static final int NOBYPASS =1;
	protected static final int CCOPY    =2;

/***************************************************************************
/* global version field
/**************************************************************************/
	protected static final int VERSION = 1;

/***************************************************************************
/* DATA
/**************************************************************************/
	private static boolean exec_ = false;
	/**
	 * Set only by onStart: true when the matching tableExe entry has "Y" in its second column;
	 * reset to false when no entry matches.
	 */
	private static boolean compcar_ = false;
	
	/**
	 * Filled by loadAcctDefs; null means TeaAccount returned nothing, and an error has already
	 * been set.
	 */
	protected static GRow acctdefs_ = null;

//These variables are used to force a clear of the advance card adjust
	protected static double lastCardTot_ = -1.0;
	/**
	 * A value of -1 marks "no baseline yet", which stops the clear-adjust tests in onCheck and
	 * onExit from firing. onCheck and onExit overwrite both totals on each call, so every
	 * comparison is against the previous call.
	 */
	protected static double lastCashTot_ = -1.0;

	/**
	 * Five status codes joined into one string; isMainVisible matches the current status against
	 * it with indexOf, so this is a substring test.
	 */
	private static String NODECOMP = GUtil.APPR + GUtil.ARCH + GUtil.COMP + GUtil.PAID + GUtil.SUBM;

/***************************************************************************
/* loadServices: Add DataGroup definitions for this Application.
/**************************************************************************/
	public static void loadServices(GRow profile)
	{
		TccBase.loadServices(profile);
	}

/***************************************************************************
/* onStart
/**************************************************************************/
public static void onStart()
{
	// The reset comes first so that a claim with no expense rows keeps the -1 sentinel, and the
	// first check cannot clear an adjust.
	lastCashTot_ = -1;
	lastCardTot_ = -1;

	//Check the claim totals and apportion charges amongst
	//cash and cc (to determine if we need to clear an
	//advance or charge adjust)

	GRow theExp = G.data.getRow("EXP");
	// Example: one unitemized row with column 13 "REIM", column 21 "CASH" and amount 50 gives
	// lastCashTot_=50 and lastCardTot_=0.
	if (theExp.count() > 0)
	{
		lastCashTot_=0;
		lastCardTot_=0;

		for(int i=0; i<theExp.count(); i++)
		{
			GRow dr = theExp.getRow(i);
			// The rows held at column 46 are the itemized parts of an expense; when there are any,
			// only their amounts are summed and the parent's own amount is skipped.
			GRow drItems = dr.getRow(46);

			int count1 = drItems.count();
			if(count1>0)
			{
				 for(int q=0; q<count1; q++)
				 {
					GRow drItem = drItems.getRow(q);
					double d=drItem.getNumber(4);

					// Only "REIM" rows count. "CASH" goes to the cash total, and "CARD" and "CADV"
					// go to the card total, except CADV rows coded "ADVCLR". Any other payment
					// type adds nothing.
					if(drItem.getText(13).equals("REIM"))
					{
						if (drItem.getText(21).equals("CASH"))
						{
							lastCashTot_+=d;
						}
						else if (drItem.getText(21).equals("CARD"))
						{
							lastCardTot_+=d;
						}
						else if ((drItem.getText(21).equals("CADV")))
						{
							if (!drItem.getText(0).equals("ADVCLR"))
							{
								lastCardTot_+=d; //card advance is always counted in the card total
							}
						}
					}
				 }
			}
			else
			{
				// An expense with no items contributes its own amount under the same rules as an
				// item.
				double d=dr.getNumber(4);
				if(dr.getText(13).equals("REIM"))
				{
					if (dr.getText(21).equals("CASH"))
					{
						lastCashTot_+=d;
					}
					else if (dr.getText(21).equals("CARD"))
					{
						lastCardTot_+=d;
					}
					else if ((dr.getText(21).equals("CADV")))
					{
						if (!dr.getText(0).equals("ADVCLR"))
						{
							lastCardTot_+=d; //card advance is always counted in the card total
						}
					}
				}
			}
		}
	}

	// Linear search of tableExe by the profile's employee number; the first match sets both flags
	// and ends the loop.
	String empno = profile_.getText(1);
	exec_ = false;
	compcar_ = false;
	for (int i=0; i < tableExe.length; i++)
	{
		if (tableExe[i][0].equals(empno))
		{
			exec_ = true;
			compcar_ = tableExe[i][1].equals("Y");
			break;
		}
	}
	// The two flags from carInfo decide whether the MLC and COM expense types can be chosen.
	boolean ba[] = car.carInfo();
	exp.enable("MLC", ba[0]);
	exp.enable("COM", ba[1]);

	//if creating Form, set the userdate
	if ((GUtil.isCreating()) && (GUtil.getWho() != 32))
	{
		// Only a newly created form gets CLM column 36 set to today, and only when getWho() is not
		// 32.
		GRow clm = G.data.getRow("CLM");
		clm.setDate(36, G.today());
	}
}
/***************************************************************************
/* loadTables
/**************************************************************************/
public static void loadTables(boolean firstTime)
{
	// firstTime is ignored; the account definitions are reloaded on every call.
	loadAcctDefs();
}
/***************************************************************************
/* loadVars
/**************************************************************************/

protected static void loadVars()
{
}
/***************************************************************************
/* saveVars
/**************************************************************************/

protected static void saveVars()
{
}
/***************************************************************************
/* isMainVisible: Parameter is Function KeyID.  Return True if visible
/**************************************************************************/
protected static boolean isMainVisible(String code)
{
	// Any code not tested below stays visible.
	boolean rc = true;

	if (code.equals("REV"))
	{
		rc = !GUtil.isCreator();
	}
	else if (code.equals("GEN"))
	{
		//always visible
	}
	else if (code.equals("POP"))
	{
		// POP can only show while creating. It shows when the user's PDA list has expense rows, or
		// else when profile prefill rows exist, or else when any EXP row has a non-blank column
		// 15.
		rc = GUtil.isCreating();

		//prompt the 1st time in if pda info downloaded
		if (rc)
		{
			//Form editted on pda, poll for it
			if (((GRow)G.vars.getVar("SYS@PDALIST")).getRow(
				G.data.getRow("USER").getText(3)).getRow(FePDA.PDA_EXP_ROW).count() > 0)
			{
				// Returning here skips the prefill and accdate tests once the PDA data alone
				// justifies the prompt.
				return true;
			}
		}

		//Form created with Profile presets, poll for it
		if (rc)
		{
			rc = getPrefill(0).count() > 0;

			if (!rc)
			{
				GRow gr = G.data.getRow("EXP");
				int count = gr.count();
				// The !rc condition ends the scan at the first row with an accdate.
				for (int i=0; i < count && !rc; i++)
				{
					if (!gr.getRow(i).isBlank(15)) //accdate
					{
						rc = true;
					}
				}
			}
		}
	}
	else if (code.equals("SUB"))
	{
		// The null test on the status must come before the indexOf and equals calls, since both
		// use the status string.
		rc = true;
// only when claim field 29 is "D":
// hide if status ARCH,APPR,SUBM,COMP,PAID (currentstatus)
// hide if REJC and user has opened it. A new form has no status yet (null).
		if (G.data.getRow("CLM").getText(29).equals("D") && GUtil.getStatus() != null &&
			((NODECOMP.indexOf(GUtil.getStatus()) >= 0) ||
			(GUtil.getStatus().equals(GUtil.REJC) && GUtil.isRead())))
		{
			rc = false;
		}
	}
	return rc;
}

/***************************************************************************
/* getExec
/**************************************************************************/

public static boolean getExec()
{
	return exec_;
}
/***************************************************************************
/* getCompCar
/**************************************************************************/

public static boolean getCompCar()
{
	return compcar_;
}
/***************************************************************************
/* genChanged
/**************************************************************************/
public static void genChanged(String id, boolean inserting)
{
	TccBase.genChanged(id, inserting);
}

/***************************************************************************
/* isQuesVisible
/**************************************************************************/
protected static boolean isQuesVisible(String ques[][], boolean show[], String sa[])
{
	// Visibility is recomputed from scratch into newshow, and only the CRD question can be turned
	// on here, so every other question is hidden. The return value tells whether any question is
	// shown at all.
	GRow theExp_ = G.data.getRow("EXP");
	int count = theExp_.count();
	String crdexp = G.vars.getText("QUECRD");

	// oldshow is the same array as show. This still works because show[i] is written only after
	// oldshow[i] has been read in the same loop pass.
	boolean oldshow[] = show;
	boolean newshow[] = new boolean[show.length];

	String crdparm="";
	int crdindex=0;

	//Scan CRD expenses, set visibility and build the description parm
	//
	for (int i = 0; i < count; i++)
	{
		GRow dr = theExp_.getRow(i); 
		String code = dr.getText(0);
		// A substring test of the form type against "TEA/TEG".
		if ("TEA/TEG".indexOf(GUtil.getFormType()) != -1)
		{
			// QUECRD is a slash-delimited list of codes, so wrapping the code as "/MLC/" avoids
			// partial matches. Only expenses in that list that are not paid by "CARD" count.
			if (crdexp.indexOf("/" + code + "/") != -1 && !"CARD".equals(dr.getText(21)))
			{
				//card expense that is not paid by card
				crdindex = findQues(ques, "CRD");
				newshow[crdindex] = true;

				String desc = dr.getText(1);
				// Descriptions are deduplicated by substring. Example: Hotel, Taxi, Hotel builds
				// "Hotel/Taxi/".
				if (crdparm.indexOf(desc) == -1)
				{
					crdparm = crdparm + desc + "/";
				}
			}
		}
	}

	if (crdparm.length() > 0)
	{
		String sa1[] = new String[1];
		// The trailing slash is dropped, so "Hotel/Taxi" goes in as the single parameter
		// substituted into the question text in column 2.
		sa1[0] = crdparm.substring(0, crdparm.length()-1);
		ques[crdindex][2] = GUtil.parseText(ques[crdindex][2], sa1);
	}

	boolean rebuild = false;
	boolean fForce = false;
	for (int i=0; i < newshow.length; i++)
	{
		if (newshow[i])
		{
			// fForce records that a question has newly appeared; the caller receives it through
			// sa[1] as "Y" or "N", so sa needs at least two slots.
			fForce |= !oldshow[i];
			rebuild = true;
		}
		show[i] = newshow[i];
	}
	sa[1] = (fForce) ? "Y" : "N";
	return rebuild;
}
/***************************************************************************
/* onShow: Called when a Panel is shown
/**************************************************************************/
protected static void onShow(GPanel p, boolean show)
{
	//if forced SPOUSE pick up dependent, right here.
	//
	if (show)
	{
		// Only spread and card panels react, and only when they are being shown.
		if (p instanceof TccSpread || p instanceof TccCard)
		{
			boolean b = getSpouse();
			exp.enable("SPO", b);

			if (b)
			{
				String s = G.vars.getText("SPOUSE");
				// The value is split on '~'. Token 1 is passed to forceItemize, and token 2 is a
				// slash list of expense codes to force. Any exception, such as too few tokens,
				// ends the forcing with no message.
				if (s.startsWith("FORCE"))
				{
					try
					{
						String sa[] = GUtil.getTokens(s, '~');
						String saa[] = GUtil.getTokens(sa[2], '/');

						for (int i=0; i < saa.length; i++)
						{
							exp.forceItemize(saa[i], true, sa[1]);
						}
					}
					catch (Exception e)
					{
					}
				}
			}
			// BRD follows the GENOP1 general option each time these panels show, whether or not a
			// spouse is set.
			exp.enable("BRD", genOn("GENOP1"));
		}
	}
}
/***************************************************************************
/* validAcct
/**************************************************************************/
protected static boolean validAcct(GRow acct)
{
	return true;
}

/***************************************************************************
/* onCheck: validate the claim for the given check type
/**************************************************************************/
protected static String[] onCheck(GPanel p, int type)
{
	// Two phases: one pass over EXP builds the overall, cash and card totals and collects item and
	// advance errors. The switch then turns the first matching problem into a two- or
	// three-element message array, or returns null.
	GRow  theExp = G.data.getRow("EXP");
	int   count = theExp.count();
	String[] sa = null;
	double dTot = 0;
	double dCardTot = 0;
	double dCashTot = 0;

	boolean fInter = false;
	boolean fHasAmount = false;
	G.exr.getPCurrency().getCountryISO();
	// Column 8 is compared with the expense total below; column 28 is the card adjust that may be
	// cleared.
	double amtrpt_ = G.data.getRow("CLM").getNumber(8);
	double dCCard_ = G.data.getRow("CLM").getNumber(28);
	double dAmtP = 0;
	boolean itemErr = false;
	String itS = "";
	boolean advErr_ = false;
	String advErrExps_ = "";

	for (int i = 0; i < count; i++)
	{
		GRow dr = theExp.getRow(i);
		GRow drItems = dr.getRow(46);

		int count1 = drItems.count();
		// dAmtP collects one expense's item amounts so they can be compared with the parent
		// amount.
		dAmtP = 0;
		if(count1>0)
		{
			// For an itemized CADV or MADV parent with blank column 115, the parent is listed once
			// here and then once more per item below. Two items therefore add three entries to
			// advErrExps_.
			if(dr.getText(21).equals("CADV") || dr.getText(21).equals("MADV"))
			{
				//Chk for apdv
				if(dr.getText(115).equals(""))
				{
					advErr_ = true;
					advErrExps_ += dr.getText(1) + "(" + WCDate.getMDY(dr.getDate(2),true) + ")";
				}
			}
			for(int q=0; q<count1; q++)
			{
				GRow drItem = drItems.getRow(q);
				double d=drItem.getNumber(4);

				if(drItem.getText(13).equals("REIM"))
				{
					if (drItem.getText(21).equals("CASH"))
					{
						dCashTot+=d;
					}
					else if (drItem.getText(21).equals("CARD"))
					{
						dCardTot+=d;
					}
					else if ((drItem.getText(21).equals("CADV")))
					{
						if (!drItem.getText(0).equals("ADVCLR"))
						{
							dCardTot+=d; //card advance is always counted in the card total
						}
					}
				}

				if(dr.getText(21).equals("CADV") || dr.getText(21).equals("MADV"))
				{
					//Chk for apdv
					if(dr.getText(115).equals(""))
					{
						advErr_ = true;
						advErrExps_ += drItem.getText(1) + "(" + WCDate.getMDY(drItem.getDate(2),true) + ")";
					}
				}

				// dTot adds every amount, whether or not it is "REIM", unlike the cash and card
				// totals.
				dTot+=d;
				dAmtP+=d;
			}
			
			// Only while creating. Example: a parent of 100.00 with items of 60 and 30 rounds to
			// 90 against 100, so the expense is added to the comma-separated itS list.
			if (GUtil.isCreating() && G.round(dAmtP) != G.round(dr.getNumber(4)))
			{
				itemErr = true;
				if(!itS.equals("")) itS += ", ";
				itS += dr.getText(1) + "(" + WCDate.getMDY(dr.getDate(2),true) + ")";
			}
		}
		else
		{
			double d=dr.getNumber(4);
			if(dr.getText(13).equals("REIM"))
			{
				if (dr.getText(21).equals("CASH"))
				{
					dCashTot+=d;
				}
				else if (dr.getText(21).equals("CARD"))
				{
					dCardTot+=d;
				}
				else if ((dr.getText(21).equals("CADV")))
				{
					if (!dr.getText(0).equals("ADVCLR"))
					{
						dCardTot+=d; //card advance is always counted in the card total
					}
				}
			}
			dTot+=d;

			if(dr.getText(21).equals("CADV") || dr.getText(21).equals("MADV"))
			{
				//Chk for apdv
				if(dr.getText(115).equals(""))
				{
					advErr_ = true;
					advErrExps_ += dr.getText(1) + "(" + WCDate.getMDY(dr.getDate(2),true) + ")";
				}
			}
		}

		// Advance rows whose column 66 is "NORE" also add their column 56 amount to the overall
		// total.
		if (TccBase.isAdvance(dr.getText(0))  )
		{
			double dd = dr.getNumber(56);
			if (dr.getText(66).equals("NORE")  )
			{
				dTot+=dd;
			}
		}
		
		// Set by the mere presence of a row, whatever its amount.
		fHasAmount = true;
		// fInter turns true if any row's column 32 differs from the CTYID variable.
		fInter |= !dr.getText(32).equals(G.vars.getText("CTYID"));
	}
	dTot = G.round(dTot);
	amtrpt_ = G.round(amtrpt_);

	//If there is a reported amount and a card adjust, and total card expenses
	//or total cash differ from last time, clear the previous advance adjust amount.

	boolean fClearAdjust =  GUtil.isCreating() && amtrpt_ != 0 &&
		dCCard_ != 0 &&
		((dCardTot != lastCardTot_ && lastCardTot_ != -1) ||
		(dCashTot != lastCashTot_ && lastCashTot_ != -1));

	// The baseline is updated before the switch, so even a call that ends in an error becomes the
	// point the next call compares with. Example: onStart card total 200, one card item raised to
	// 250, so 250 differs from 200 and a nonzero adjust is cleared; lastCardTot_ becomes 250.
	lastCardTot_ = dCardTot;
	lastCashTot_ = dCashTot;

	// Only types 0, 4 and 5 do anything; any other type returns null. The else-if chain reports
	// only the first problem found.
	switch (type)
	{
		case BYPASS:
		case 4:
		case 5:
		if (type == 4)
		{
			// Type 4 runs the car checks first, and any message from them is returned at once.
			sa = car.checkCars("MLC");
			if (sa != null)
			{
				return sa;
			}
			sa = car.checkForPCar();
			if (sa != null)
			{
				return sa;
			}

		}

//If no expense item, error, warn
//

			if ((type == 4) && (!fHasAmount))
			{
				// Message arrays hold a heading in slot 0 and text in slot 1, both looked up with
				// G.gs.
				sa = new String[2];
				sa[0] = G.gs("NEX");
				sa[1] = G.gs("YEN");
			}

// On submit, confirm itemization 1 to 1 for each expense.

			else if ((type == 4) && itemErr)
			{
				sa = new String[2];
				sa[0] = G.gs("IZ1");
				if (type == BYPASS)
					sa[1] = G.gs("IZ2") + " " + itS;
				else
					sa[1] = G.gs("IZ3") + " " + itS;
			}

// On submit, verify that card and money advances have been applied
			else if ((type == 4) && advErr_)
			{
				sa = new String[2];
				sa[0] = "Advance Discrepancy";
				if (type == BYPASS)
				{
					sa[1] = "The system has detected a discrepancy your applied advance expenses.|Please return to the Expenses tab and reapply the advances for the following expenses:| " + advErrExps_;
				}
				else
				{
					sa[1] = "The system has detected a discrepancy in your applied advance expenses.|Please reapply the following advance expenses:| " + advErrExps_;
				}
				// The current data is written to "debug.pro" each time an advance error is
				// reported.
				G.data.save("debug.pro");
			}

// Advanceadjust may need to be removed ...

			else if ((type == 4 || type == 5)
					&& fClearAdjust)
			{
				// Clearing sets CLM column 28 to 0, clears column 2 of every CRD row, and
				// recomputes the total through TeaSum, while also returning a message.
				if (GUtil.isCreating())
				{
					TccBase.checkBlankItemized();
				}
				if (fClearAdjust &&
						(type == 4 || type == 5))
				{
					sa = new String[2];
					sa[0] = G.gs("ERH");
					sa[1] = G.gs("CC3");
					G.data.getRow("CLM").setNumber(28, 0);

					GRow crd = G.data.getRow("CRD");
					for (int i = crd.count()-1; i >= 0; i--)
					{
						crd.getRow(i).clear(2);
					}
					((TeaSum)G.createObject("exc.tea.TeaSum")).calcTotalExpense();
				}
			}

// Foreign without inter question being answered ...

			else if (type == 4 &&  GUtil.isCreating() &&
				getForeign() && !fInter && !GUtil.de && GUtil.getUWho() != 32)
			{
// ...beep and pop up question ...
				sa = new String[3];
				// The question uses a three-slot array. Answering no returns "S" in slot 0.
				// Answering yes unchecks and re-enables GENINT and returns null so the check goes
				// on.
				p.beep();
				p.yesNoBox(G.gs("NFC"), G.gs("F2"), -1);
// No, don't reselect ...

				if(p.getClose().equals(GUtil.NO))
				{
					sa[0]="S";
				}
				else	// Yes, clear the international flag ...
				{
					TccGeneral pg = (TccGeneral)G.getObject("exc.tea.TccGeneral");
					if (pg != null)
					{
						pg.setCheck("GENINT", false);
						pg.setEnabled("GENINT", true);
					}
					sa = null;
				}
			}

		// Bypass reconciliation: the rounded expense total must equal CLM column 8, and the card
		// total plus CLM column 28 must equal CLM column 13. Example: 150 against 150 and 100+20
		// against 120 passes.
		if (sa == null && type == BYPASS)
		{
			GRow clm = G.data.getRow("CLM");
			if(dTot != G.round(clm.getNumber(8)) ||
				G.round(G.round(dCardTot) + G.round(clm.getNumber(28))) !=
				G.round(clm.getNumber(13)))
			{
				sa=new String[2];
				sa[0]=G.gs("TK1");
				sa[1]=G.gs("TCK");
			}
		}
		break;
	}
	return sa;
}
/***************************************************************************
/* onExit: Called when the form closes
/**************************************************************************/
protected static String[] onExit(int type)
{
	String[] sa = null;

	// Only type 1 is handled, and only while creating; the totals are built the same way as in
	// onStart.
	switch (type)
	{
		case 1:
			//If there is a card adjust and total card expenses or total cash
			//differ from last time, clear the previous advance adjust amount.

			if (GUtil.isCreating())
			{
				boolean fClearAdjust;
				GRow theExp = G.data.getRow("EXP");
				double dCCard = G.data.getRow("CLM").getNumber(28);

				int count = theExp.count();
				double dCardTot = 0;
				double dCashTot = 0;
				double d = 0;

				for(int i=0; i<count; i++)
				{
					GRow dr=theExp.getRow(i);
					GRow drItems = dr.getRow(46);

					int count1 = drItems.count();
					if(count1>0)
					{
						 for(int q=0; q<count1; q++)
						 {
							GRow drItem = drItems.getRow(q);
							d=drItem.getNumber(4);

							if(drItem.getText(13).equals("REIM"))
							{
								if (drItem.getText(21).equals("CASH"))
								{
									dCashTot+=d;
								}
								else if (drItem.getText(21).equals("CARD"))
								{
									dCardTot+=d;
								}
								else if ((drItem.getText(21).equals("CADV")))
								{
									if (!drItem.getText(0).equals("ADVCLR"))
									{
										dCardTot+=d; //card advance is always counted in the card total
									}
								}
							}
						 }
					}
					else
					{
						d=dr.getNumber(4);
						if(dr.getText(13).equals("REIM"))
						{
							if (dr.getText(21).equals("CASH"))
							{
								dCashTot+=d;
							}
							else if (dr.getText(21).equals("CARD"))
							{
								dCardTot+=d;
							}
							else if ((dr.getText(21).equals("CADV")))
							{
								if (!dr.getText(0).equals("ADVCLR"))
								{
									dCardTot+=d; //card advance is always counted in the card total
								}
							}
						}
					}
				}
				// Unlike onCheck, a reported amount is not required here, and the total is not
				// recomputed after clearing.
				fClearAdjust = dCCard != 0 &&
					((dCardTot != lastCardTot_ && lastCardTot_ != -1) ||
					(dCashTot != lastCashTot_ && lastCashTot_ != -1));

				// The new totals become the baseline even when nothing is cleared.
				lastCardTot_ = dCardTot;
				lastCashTot_ = dCashTot;
				if (fClearAdjust )
				{
					sa = new String[2];
					sa[0] = G.gs("ERH");
					sa[1] = G.gs("CC3");
					G.data.getRow("CLM").setNumber(28, 0);

					GRow crd = G.data.getRow("CRD");
					for (int i = crd.count()-1; i >= 0; i--)
					{
						crd.getRow(i).clear(2);
					}
				}
			}
			break;
	}
	return sa;
}
/***************************************************************************
/* onRoute
/**************************************************************************/
protected static void onRoute(WCVector routelist)
{
}
/***************************************************************************
//getAccum
/**************************************************************************/
// Collects the car and advance accumulators

protected static GRow getAccum()
{
	// Car accumulator rows come first, then advance rows when the advance monitor is active.
	GRow allAccum = new GRow();
	GRow gr = car.getAccum();

	if (gr != null && gr.count() > 0)
	{
		loadAccum(allAccum, gr);
	}
	if (gotAdvMon)
	{
		gr = adv.loadAdvAccum();
		if (gr != null && gr.count() > 0)
		{
			loadAccum(allAccum, gr);
			// Added advance rows mark the list for refresh and queue a reload of the monitor.
			FeList.setRefresh(true);
			//Queue a reload of the advance monitor
			reloadAdvMon();
		}
	}
	return allAccum;
}

protected static void loadAccum(GRow allAccum, GRow grAccum)
{
	// Appends each row of grAccum to allAccum in order.
	for (int a=0; a < grAccum.count(); a++)
	{
		allAccum.addRow(grAccum.getRow(a));
	}
}

/***************************************************************************
/* storeEmpData: store user-based info
/**************************************************************************/
protected static GRow storeEmpData()
{
	GRow grEmp = TccBase.storeEmpData();
	GRow prof = G.data.getRow("PROFILE");
	// Columns 11 to 14 of profile part 1 go to employee columns 33, 34, 35 and 22.
	GRow allforms = FeProfile.getPart(prof, 1); //CrossForm info
	grEmp.setText(33, allforms.getText(11));
	grEmp.setText(34, allforms.getText(12));
	grEmp.setText(35, allforms.getText(13));
	grEmp.setText(22, allforms.getText(14));

	//loop through cars and total the mileage per plate

	GRow cars = car.getCars();
	int cnt = cars.count();
	GRow exps = G.data.getRow("EXP");
	int cnts = exps.count();
	GRow grC = G.data.getRow("CCR");
	// CCR is emptied first, so each call rebuilds the per-car rows completely.
	grC.deleteAll();
	for (int  i = 0; i < cnt; i++)
	{
		double permiles = 0;
		double busmiles = 0;
		double miles = 0;
		GRow gr = cars.getRow(i);
		String plate = gr.getText(2);
		for (int j = 0; j < cnts; j++)
		{
			GRow grb = exps.getRow(j);
			// Mileage rows are matched to a car by the plate in column 65.
			if ("/MLC/MLG/".indexOf(grb.getText(0)) != -1 && plate.equals(grb.getText(65)))
			{
				miles += grb.getNumber(55); //current
				busmiles += grb.getNumber(57); //business
				permiles += grb.getNumber(58); //personal
			}
		}
		// Only cars with nonzero current mileage get a CCR row. Example: two rows of 100 and 50
		// for a plate give 150.
		if (miles != 0)
		{
			GRow grEntry = new GRow();
			grEntry.setText(17, gr.getText(0));
			grEntry.setText(1, gr.getText(1));
			grEntry.setText(0, plate);
			grEntry.setDate(12, gr.getDate(3));
			grEntry.setNumber(6, miles);     //current mileage
			grEntry.setNumber(7, busmiles);
			grEntry.setNumber(8, permiles);
			grC.addRow(grEntry);
		}
	}
	return grEmp;
}
/***************************************************************************
/* filterForm: accepts every form
/**************************************************************************/
public static boolean filterForm(String[] sa)
{
	return true;
}
/***************************************************************************
/* getReviewInfo
/**************************************************************************/
public static int[] getReviewInfo(GPanel p, int[] pt, int cxList)
{
	// pt is both input and output: it gives the start position, and on return it holds the
	// position below the header.
	int xOffset = pt[0];
	int yOffset = pt[1];

	//****Header

	// Get the Owner's Profile details

	GRow grProfile = G.data.getRow("PROFILE");

	//Add the copy text lines

	GText txt = null;
	GGroupbox grp;

	// Copy text is shown only when getWho() is 8. It is split on '|' and laid out 13 pixels apart
	// from y 0, with an extra 8-pixel gap after it.
	if(GUtil.getWho()==8)
	{
		String s = G.vars.getText("D:COPYTEXT");
		if(s.length()>0)
		{
			String[] sa=GUtil.getTokens(s,'|');
			yOffset=0;
			for(int i=0; i<sa.length; i++)
			{
				txt = new GText(sa[i]);
				p.add(xOffset, yOffset, txt);
				yOffset += 13;
			}
			yOffset += 8;
		}
	}

// Place a grayed out group box
	
	grp = new GGroupbox();
	grp.setResize(2);
	grp.setBackground(G.isUI(G.UI_CLASSIC)?G.COLOR_PANEL_BACKGROUND:G.COLOR_DISABLED_BACK);
	// The first group box is added only in the classic UI.
	if(G.isUI(G.UI_CLASSIC))
	{
		p.add(xOffset, yOffset, cxList, 25, grp);
	}

	yOffset += 3;

// Now display the Employee's Fullname
	
	txt = new GText(FeProfile.getFullName(grProfile));
	txt.setFont(G.isUI(G.UI_CLASSIC) ?
		G.getFont("Helvetica",Font.BOLD,17):G.FONT_BIG);
	p.add(xOffset, G.isUI(G.UI_CLASSIC) ?yOffset:(yOffset-11), txt);

	//****Second Group Box

	yOffset += 20;
	grp = new GGroupbox();
	grp.setResize(2);
	grp.setBackground(G.isUI(G.UI_CLASSIC) ?
		Color.white:G.COLOR_DISABLED_BACK);
	if(G.isUI(G.UI_CLASSIC))
	{
		p.add(xOffset - 5, yOffset, cxList, 80, grp);
	}
	else
	{
		p.add(xOffset - 5, yOffset - 10, cxList, 90, grp);
	}

	// Values start 120 pixels right of the start, and labels sit 5 pixels right of it.
	xOffset += 120;
	int xOffset2 = xOffset - 115;

	txt = new GText(G.gs("TE0")+":");
	p.add(xOffset2, yOffset, txt);	
	GRow grTot = G.data.getRow("CLM");

	double d = grTot.getNumber(12);
	txt = new GText(G.formatC(d));
	p.add(xOffset, yOffset, 80, 0, txt);
	
	yOffset += 15;

	//EMP NO
	txt = new GText(G.vars.getText("SYS@EMPNO"));
	p.add(xOffset2, yOffset, txt);
		
 	txt = new GText(grProfile.getText(1));
	p.add(xOffset, yOffset, txt);	

 	yOffset += 15;

	//TRIP NAME
	txt = new GText(G.gs("RN1") + ":");
	p.add(xOffset2, yOffset, txt);	
	txt = new GText(grTot.getText(3));
	p.add(xOffset, yOffset, txt);
	
	//****Reset
	xOffset -= 125;
	yOffset = grp.bottom() + 2;
	pt[0] = xOffset;
	pt[1] = yOffset;
	return pt;
}
/***************************************************************************
/* loadAcctDefs
/**************************************************************************/

protected static void loadAcctDefs()
{
	// A null result sets the BP17 error, and acctdefs_ stays null.
	acctdefs_ = TeaAccount.loadAcctDefs();	
	if (acctdefs_ == null)
	{
		GUtil.setError(G.gs("BP17"));
	}
}
/***************************************************************************
/* getTransSum
/**************************************************************************/
protected static String[][] getTransSum(String transParms)
{
	String[][] printData = TccBase.getPrintDefaults(transParms);
	
	GRow claim_ = G.data.getRow("CLM");
	int count = printData.length;
	String temp1 = "";
	
	for (int i = 0; i < count; i++)
	{
		// Rows whose first column starts with "*U" are user fields numbered by the digits after
		// that prefix.
		if (printData[i][0].startsWith("*U"))
		{
			temp1 = printData[i][0].substring(2);
			double d = 0;
			switch (GUtil.str2int(temp1))
			{
			case 0:
				d = claim_.getNumber(23);
				// Field 0 is printed, as "1", only when CLM column 23 is nonzero; every other
				// field number is hidden with "0".
				printData[i][0] = ((d != 0) ? "1" : "0");
				printData[i][1] = G.gs("STO");
				printData[i][2] = G.format(d);
				break;
			default:
				printData[i][0] = "0";
				break;
			}
		}
	}
	return printData;
}
/***************************************************************************
/* getSummGen
/**************************************************************************/
protected static String[][] getSummGen(String summParms)
{
	String[][] printData = TccBase.getPrintDefaults(summParms);
	
	GRow claim_ = G.data.getRow("CLM");

	int count = printData.length;
	String temp1 = "", spInd = "";
	boolean gotSp = false;
	
	for (int i = 0; i < count; i++)
	{
		if (printData[i][0].startsWith("*U"))
		{
			temp1 = printData[i][0].substring(2);
			switch (GUtil.str2int(temp1))
			{
			case 0:
				//Spouse/Dependent on Expenses
				spInd = ensureQuesSize(claim_.getText(32));
				gotSp = ('X' == spInd.charAt(findGenIndex("GENSPO")));
				if (gotSp)
				{
					printData[i][0] = "1";
					printData[i][1] = G.gs("STO");
					printData[i][2] = claim_.getText(23);
				}
				else
				{
					printData[i][0] = "0";
				}
				break;
			default:
				printData[i][0] = "0";
				break;
			}
		}
	}
	return printData;
}
/***************************************************************************
/* setStatus
/**************************************************************************/
public static void setStatus(String s)
{
	((TeaStart)G.createObject("exc.tea.TeaStart")).setStatus(s);
}
}
