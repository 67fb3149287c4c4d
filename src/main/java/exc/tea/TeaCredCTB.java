package exc.tea;

import exc.com.GRow;
import exc.gx.G;

class TeaCredCTB extends TeaExpBase
	{
	// handle deleting this expense rows
	protected boolean onDelete(GRow dr)
		{
		TccCard c = (TccCard)G.createObject("exc.tea.TccCard");
		GRow drEx = c.getExpense(dr.getText(66)); // CardTransNo
		// Deletion is handled against the expense row found by the row's card transaction number.
		TeaAdvance.onDeleteEx(drEx,e);
		return false;
		}

	// reject the expense unless it is a card expense
	protected boolean onCheck(GRow dr)
		{
		// Only card expenses pass this check; the error box explains why.
		if (!e.isCard(dr))
			{
			e.errorBox(G.gs("EOEC"));
			return false;
			}
		return true;
		}
	}
