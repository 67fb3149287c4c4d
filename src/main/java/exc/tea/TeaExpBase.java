package exc.tea;

import exc.com.GRow;
import exc.gx.GPanel;

class TeaExpBase extends TccExpBase
	{
	// empty (or does nothing)
	protected void onNew(GRow dr){}

	protected void onStart(GRow dr)
		{
		super.onStart(dr);
		}

	protected void onDisplay(GRow dr)
		{
		GRow drA = e.getParent();
		if (drA != null)
			{
			if (TccExpense.getCode(drA).equals("ADC")) // change reimbursement
				e.setReim("RE3");
			}
		}

	// enable or disable all fields in this view
	protected void protectData(boolean inc,boolean pay)
		{
		super.protectData(inc,pay);
		}

	protected boolean onChange(int msg, Object obj, Object obj2, Object obj3)
		{
		switch (msg)
			{
		case 10080: // refresh the city field's visibility
			setCityVis();
			break;
			}
		return true;
		}

	// check this fields
	protected boolean onCheck(GRow dr)
		{
		// The city is required only in a taxed country, and only when the city field is visible
		// and placed on the form.
		if (TccBase.vat.isTaxedCty(e.drExp.getText(32),e.drExp.getText(0)))
			if (e.fCity.isVisible()&&e.findItem(e.fCity) != -1 && e.fCity.isBlank())
				{
				e.error(e.fCity,GPanel.REQUIRED);
				return false;
				}
		return e.checkCommonFields(true, true);
		}

	protected boolean[] onCutCopyPaste(GRow dr)
		{
		// All five cut, copy and paste actions are allowed.
		boolean f[] = { true, true, true, true, true };
		return f;
		}

	// for the city field (8) in a taxed country, the field is shown
	// unless the expense attributes already make it visible
	protected boolean isVis(int fld,boolean fVis)
		{
		// no expense attached yet
		if (e == null)
			return fVis;

		switch (fld)
			{
		// In a taxed country, the city is forced visible unless the attribute shows field 8. In
		// that case the caller's fVis decides.
		case 8:
			if (TccBase.vat.isTaxedCty(e.drExp.getText(32),
							e.drExp.getText(0)))
				{
				boolean b = true;
				TccExp m = e.currExpense_;
				TccExpAttr attr = e.getAttr(m);
				if (attr != null)
					{
					// clear the object while querying the attribute
					attr.setObject(null);
					if (!attr.isVis(8))
						e.fCity.setVisible(b);
					else
						e.fCity.setVisible(b = fVis);
					attr.setObject(this); // restore the object
					}
				return b;
				}
			break;
		default:
			break;
			}
		return fVis;
		}

	protected void setCityVis()
		{
		boolean fVis = (TccBase.vat.isTaxedCty(e.drExp.getText(32),
					e.drExp.getText(0))) ? true : false;

		TccExp m = e.currExpense_;
		// A taxed country always shows the city. Otherwise it is hidden only if the attribute does
		// not show field 8.
		if (fVis)
			{
			e.fCity.setVisible(true);
			}
		else
			{
			// clear the object while querying the attribute
			TccExpAttr attr = e.getAttr(m);
			if (attr != null)
				{
				attr.setObject(null);
				// Without an attribute, the visibility is left unchanged.
				if (!attr.isVis(8))
					e.fCity.setVisible(false);
				attr.setObject(this); // restore the object
				}
			}
		}

	protected GRow getExpRow()
		{
		return super.getExpRow();
		}
	}
