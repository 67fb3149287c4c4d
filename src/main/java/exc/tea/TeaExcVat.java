/*
 * Edits up to four tax amounts for an expense. onStart builds four number fields, loadData fills
 * them from the applicable tax rows and hides the rest, and saveData writes each visible field
 * back into the row it holds. loadData sets vat_, so it must run before saveData.
 */
package exc.tea;

import exc.com.GRow;
import exc.com.GUtil;
import exc.gx.GNumber;
import exc.gx.GXItem;

public class TeaExcVat extends TccExcPBase
	{
	private GNumber[]	fAmt	= null;
	private GRow		vat_	= null;

	public void onStart()
		{
		super.onStart();

		fAmt = new GNumber[4];
		for (int i = 0; i < 4; i++)
			{
			GXItem x = fAmt[i] = new GNumber();
			x.setLabelc( "Tax " + i);
			add( col1, line[2 + i], 0,18, x);
			}
		}

	protected void onDisplay(GRow dr)
		{
		super.onDisplay(dr);
		}

	protected boolean onCheck(TccRule r, GRow dr, boolean fVerbose)
		{
		return true;
		}

	protected String getStatus(GRow dr, TccRule r)
		{
		return COMPLETE;
		}

	protected void saveData(GRow dr)
		{
		vat_.count();
		// Hidden fields hold no row object, so they are skipped.
		for (int i = 0; i < 4; i++)
			if (fAmt[i].isVisible())
				((GRow)fAmt[i].getObject()).setNumber(8,fAmt[i].getNumber());
		}

	protected void loadData(GRow dr)
		{
		vat_ = ((GRow) dr.getObject(7)).getRow(103);
		vat_.count();
		int n = 0;

		// Applicable rows are packed to the front: if only rows 1 and 3 apply, fields 0 and 1 show
		// them and fields 2 and 3 are hidden.
		for (int i = 0; i < 4; i++)
			{
			GRow drv = vat_.getRow(i);
			if (GUtil.str2num(drv.getText(6)) > 0) // 6 - Applicable
				{
				fAmt[n].setVisible(true);
				fAmt[n].setLabelc(drv.getText(1)); // taxrate
				fAmt[n].setNumber(drv.getNumber(8));// amount
				fAmt[n].setObject(drv);
				n++;
				}
			}
		while (n < 4)
			{
			fAmt[n].setVisible(false);
			fAmt[n].setObject(null);
			n++;
			}
		}
	}
