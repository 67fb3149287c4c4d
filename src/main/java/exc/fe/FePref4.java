/*
 * Lets the user replace their password. onStart builds three masked fields and a default button
 * that sends message 100, and onOpen clears the fields and puts the cursor in the first. On 100,
 * onChange checks the current password against the host's, validates the new one, keeps it in
 * pass1 and pops a progress message that posts 101. On 101 it sends pass1 to the host and reports
 * the result, so 101 relies on pass1 and mm having been set by 100. Message 1000 answers whether
 * this panel may be used at all.
 */
package exc.fe;

import exc.client.GHost;
import exc.com.GUtil;
import exc.gx.G;
import exc.gx.GButton;
import exc.gx.GButtonGroup;
import exc.gx.GEntry;
import exc.gx.GMessage;
import exc.gx.GPanel;
import exc.gx.GPicture;
import exc.gx.GText;

import java.awt.Font;

//========================================================================
//	FePref4 - Change Password
//=======================================================================
public class FePref4 extends GPanel
{
	/**
	 * Shared by every instance and applied only to the OK button.
	 */
	private static final Font font4 = G.getFont("Helvetica", Font.BOLD, 11);

	private GEntry fPass0 = null;

	private GEntry fPass1 = null;
	private GEntry fPass2 = null;

	private GMessage mm = null;

	/**
	 * Set by message 100 after validation and read by message 101, which runs later.
	 */
	private String pass1 = null;

	public FePref4()
	{
		setSize(490, 237);
	}

	//------------------------------------------------------------------
	//	onStart -
	//------------------------------------------------------------------
	public void onStart()
	{
		if (!G.isUI(G.UI_CLASSIC))
			setBackground(G.COLOR_DIALOG_BACKGROUND);

		GText text = new GText();
		text.setText(G.gs("CYS"));
		text.setFont(G.isUI(G.UI_CLASSIC) ? G.getFont("Helvetica", Font.BOLD, 12) : G.INST_FONT_BOLD);
		text.setForeground(G.isUI(G.UI_CLASSIC) ? G.COLOR_SELECTED : G.COLOR_INST);

		add(20, 4, text);

		GPicture pic = new GPicture("pass2.gif");
		add(20, 30, pic);

		// The fields share the left edge x0; y grows by each row's height, with 23 after the hint
		// text.
		int x0 = 170;
		int y = 75;

		fPass0 = new GEntry();
		fPass0.setPassword(true);
		fPass0.setLabelc(G.gs("CPW"));
		add(x0, y, 150, 18, fPass0);

		y += 18;

		fPass1 = new GEntry();
		fPass1.setPassword(true);
		fPass1.setLabelc(G.gs("NPW"));
		add(x0, y, 150, 18, fPass1);

		y += 18;

		add(x0, y, new GText(G.gs("MOA")));

		y += 23;

		fPass2 = new GEntry();
		fPass2.setPassword(true);
		fPass2.setLabelc(G.gs("REP"));
		add(x0, y, 150, 18, fPass2);

		GButtonGroup group = new GButtonGroup();
		add(group);

		// OK Button
		y += 60;
		x0 = 110;

		GButton button = new GButton(G.gs("SPC"));
		button.setFont(font4);
		button.setMessage(100);
		add(x0, y, 250, GPanel.CYBUTTON, button);
		// Default button, so it also fires message 100.
		group.setDefault(button);
	}

	//--------------------------------------------------------------------
	//	onOpen -
	//--------------------------------------------------------------------
	public boolean onOpen()
	{
		// All three fields are emptied on every open so nothing typed earlier reappears.
		fPass0.setText("");
		fPass1.setText("");
		fPass2.setText("");
		setCursor(fPass0);

		return true;
	}
	//------------------------------------------------------------------
	//	onChange -
	//------------------------------------------------------------------
	public boolean onChange(int what, Object src, Object item, Object notify)
	{
		switch (what)
		{
			case 100: // Change Password Finish
			{
				//-verify password
				String cur_pass = G.getHost().getPassword();

				// Case-insensitive comparison, so "abc" matches a stored "ABC".
				if (!fPass0.getText().toUpperCase().equals(cur_pass.toUpperCase()))
				{
					error(fPass0, G.gs("IPP"));
					break;
				}

				pass1 = fPass1.getText();

				// Checks stop at the first failure: too long, then empty, then characters, then
				// repeat mismatch.
				if (pass1.length() > 14)
				{
					error(fPass1, G.gs("EEC"));
					break;
				}

				if (pass1.length() == 0)
				{
					error(fPass1, REQUIRED);
					break;
				}

				if (!GUtil.isLettersOrDigits(pass1))
				{
					error(fPass1, G.gs("PMB"));
					break;
				}

				if (!pass1.equals(fPass2.getText()))
				{
					error(fPass2, G.gs("EDN"));
					break;
				}

				// The popped message posts 101 while it is shown; 101 closes it.
				mm = new GMessage(OMP, 0x1000);
				apop(mm, PRQ, 101);
				break;
			}

			case 101: // Change password
			{
				int rc = 0;
				GHost host = null;

				host = G.getHost();
				rc = host.changePassword(pass1);
				mm.close();

				// A non-zero return code shows the host's text as the error.
				if (rc != 0)
				{
				 	errorBox(host.getText());
				}
				else
				{
					infoBox(G.gs("SUC"), G.gs("YPR"));
					// Closes only when the panel runs as a popup.
					if(isPop())
						close();
				}
				break;
			}

			// Can we change our password?
			case 1000:
			{
				// True only with right "U" and when SYS@ERSSSO is not "Y".
				return G.hasRights("U") && !G.vars.getText("SYS@ERSSSO").equals("Y");
			}
		}
		return true;
	}
}
