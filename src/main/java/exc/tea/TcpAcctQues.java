/*
 * Shows a choice between "TOTAL" and "EXPENSE" as two radio buttons bound to column 35 of the
 * "CLM" row. onOpen saves that value in last_, and onClose compares it with the current value. If
 * the value moved away from "EXPENSE", onClose clears field 24 on every "EXP" row and on each row
 * nested under its column 46. onOpen must run before onClose, because last_ starts null.
 */
package exc.tea;

import exc.com.GField;
import exc.com.GRow;
import exc.com.GUtil;
import exc.gx.G;
import exc.gx.GPanel;
import exc.gx.GPicture;
import exc.gx.GRadioButtons;
import exc.gx.GText;
import exc.gx.GXItem;

import java.awt.Color;
import java.awt.Font;

public class TcpAcctQues extends GPanel
{
	private String last_ = null;

	public TcpAcctQues()
	{
		setResize(6);
		setBackground(G.COLOR_PANEL_BACKGROUND);
		if (G.isUI(G.UI_CLASSIC))
		{
			setBorder(Color.black);
		}
	}

	public void onStart()
	{
		// Picture
		add(15, 10, new GPicture("acct2.gif"));

		// Header
		int xOffset = 55;
		int yOffset = 20;
		GXItem instText = new GText(G.gs("HWY"));
		instText.setFont((G.isUI(G.UI_CLASSIC)) ? G.getFont("Helvetica", Font.BOLD|Font.ITALIC, 15) : G.INST_FONT_BOLD);
		add((G.isUI(G.UI_CLASSIC)) ? xOffset : xOffset - 10, yOffset, instText);

		xOffset += 25;
		yOffset += 30;
		
		// Text and State
		GField field = G.data.getRow("CLM").defineText(35);
		// A stored "OFF" is rewritten as "EXPENSE" before binding, so the value matches one of the
		// two button values.
		if (field.getText().equals("OFF")) field.setText("EXPENSE");
		GRadioButtons buttons = new GRadioButtons(G.data.getRow("CLM").defineText(35));
		buttons.add(xOffset, yOffset, 					G.gs("CBP"), "TOTAL", false);
		yOffset += 20;
		buttons.add(xOffset, yOffset, 					G.gs("CBI"), "EXPENSE", false);
		// The buttons stay protected unless write mode is on. In write mode they are editable
		// unless getWho() is 2 and ACCTAPP is "N".
		if (GUtil.isWrite() && (GUtil.getWho() != 2 || !G.vars.getText("ACCTAPP").equals("N")))
		{
			buttons.setProtectPanel(false);
		}
		add(buttons);
	}

	public boolean onOpen() // store current value so we know if it changes
	{
		last_ = G.data.getRow("CLM").getText(35);
		return true;
	}

	public boolean onChange(int msg, Object o1, Object o2, Object o3)
	{
		boolean rc = true;

		switch (msg)
		{
		case 1001:
			String[] tokens = GUtil.getTokens(G.vars.getText("ACCT"), '~' );
			// For example, "A~B~Y" gives true, "A~B~N" gives false, and "A~B" (fewer than three
			// tokens) gives true.
			rc = (tokens.length < 3 || tokens[2].equals("Y"));
			break;
		}
		return rc;
	}

	public boolean onClose(Object o1)
	{
		// switched away from EXPENSE: clear field 24 on every expense row and its detail rows
		if (last_.equals("EXPENSE") && !G.data.getRow("CLM").getText(35).equals("EXPENSE"))
		{
			GRow exp = G.data.getRow("EXP");
			int count = exp.count();
			
			for (int i=0; i < count; i++)
			{
				GRow gr = exp.getRow(i);
				gr.clear(24);
				for (int j=0; j < gr.getRow(46).count(); j++)
				{
					gr.getRow(46).getRow(j).clear(24);
				}
			}
			return true;
		}
		return true;
	}
}
