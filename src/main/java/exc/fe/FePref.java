/*
 * Builds a tabbed options dialog from the option list in the SYS@OPT variable, creating one panel
 * per entry and stacking every panel in the same area below the tabs. rebuild runs on the first
 * onOpen; later opens reuse the panels and just show the one for the selected tab. onChange
 * switches panels when a tab is selected, shows a tip for messages 300 to 399 and closes the
 * dialog on message 400.
 */
package exc.fe;

import exc.com.GRow;
import exc.com.GUtil;
import exc.gx.G;
import exc.gx.GButton;
import exc.gx.GPanel;
import exc.gx.GPicture;
import exc.gx.GTabs;
import exc.gx.GText;

import java.awt.Color;
import java.awt.Font;

/**
 * Class FePref
 *
 *  Edit options
 */
public class FePref extends GPanel
{
	private static final int xTab=12, yTab=36, cxTab=576, cyTab=284;

	private GButton   fDone = null;

	private GPanel lastOpen_ = null;
	private GTabs  theTabs = null;
	/**
	 * Set true by the constructor and false at the end of rebuild, so the layout is built on the
	 * first open only.
	 */
	private boolean fCreatePanel_ = true;

	private GRow grBase = null;
	
	public FePref()
	{
		setSize(600, 350);

		fCreatePanel_ = true;
	}

	public void setData(GRow gr)
	{
		grBase = gr;
	}
	
	public GRow getData()
	{
		return (grBase);
	}

	/**
	 * Open the Pref
	 */
	public boolean onOpen()
	{
		boolean fNeedRebuild = fCreatePanel_;

		if (fNeedRebuild) rebuild();
		// Each tab carries a two-element array whose first element is its panel.
		showPanel((GPanel) ((Object []) theTabs.getSelectedObject())[0], true);

		return (true);
	}

	/**
	 * Rebuild the Options panel
	 * 
	 */
	private void rebuild()
	{
		lastOpen_ = null;

		//// LAYOUT //////
		removeAll();

		//
		// INSTRUCTIONS
		//
		add(1, 1, new GPicture("settings2.gif"));

		//
		// SELECT TAB WINDOW
		//
		theTabs = new GTabs();
		if (!G.isUI(G.UI_CLASSIC))
			setBackground(G.COLOR_DIALOG_BACKGROUND);

		String [] s = G.vars.getArray("SYS@OPT");
		GPanel 	  fx=null;

		for (int i = 0; i < s.length; ++i)
		{
			// Entries have the form name~label~tip: the name is passed to G.createObject, the
			// label titles the tab, and the tip is shown when that tab's tip message arrives.
			String [] sz = GUtil.getTokens(s[i], '~');
			G.clearObjects(sz[0]);

			if ((fx = (GPanel) G.createObject(sz[0])) != null)
			{
				// Only panels that return true for message 1000 get a tab.
				if (fx.onChange(1000))
				{
					if (lastOpen_ == null) lastOpen_ = fx;
					Object [] ox = new Object [2];
					ox[0] = fx;
					ox[1] = sz[2];
					if (G.isUI(G.UI_CLASSIC)) 
						add(xTab+3, yTab+25, cxTab-6, cyTab-28, fx);
					else
						add(xTab+2, yTab+25, cxTab-4, cyTab-27, fx);
					// Tab selection sends message 200, and the tab's tip uses message 300+i with
					// entry index i. Entries past index 99 therefore fall outside the tip range of
					// onChange.
					theTabs.add(sz[1], 200, 300+i, ox);
					if (G.isUI(G.UI_CLASSIC))
						fx.setBorder(Color.black);
					fx.setPrompt(false);
				}
			}
		}
		insert(xTab, yTab, cxTab, cyTab, theTabs, 0);
		theTabs.setTab(0);

		if (true)
		{
			GText t = new GText(G.gs("OPT"));
			t.setBorder(G.isUI(G.UI_CLASSIC) ? Color.gray : G.COLOR_ENTRY_BORDER);
			t.setBackground(G.isUI(G.UI_CLASSIC) ? G.COLOR_PANEL_BACKGROUND : G.COLOR_DISABLED_BACK);
			t.setFont(G.getFont("TimesRoman", Font.BOLD, 17));
			// The title bar sits 28 pixels above the tabs and spans from 33 pixels right of their
			// left edge to their right edge.
			add(xTab+33, yTab-28, theTabs.right()-xTab-33, 20, t);
		}

		//
		// DONE BUTTON
		//
		fDone = new GButton(CLOSE);
		if (G.isUI(G.UI_CLASSIC))
			fDone.setBorder(Color.gray);
		fDone.setMessage(400);
		add(cx - 65 , yTab+cyTab+7, 60, CYBUTTON, fDone);

		////////////////
		// FINISH UP ///
		////////////////
		if (lastOpen_ != null)
			showPanel(lastOpen_, true);
		fCreatePanel_ = false;
	}

	/**
	 * Message handler
	 * @param msg		message
	 * @param d1		first data element
	 * @param d2		2nd data element
	 * @param data		Object data
	 * @return TRUE if message has been handled
	 */
	public boolean onChange(int msg, Object d1, Object d2, Object data)
	{
		boolean fRet=true;

		//
		//  TIP TEXT 
		//
		if (msg>=300 && msg < 400)
			showTipText((String) ((Object [])data)[1]);
		else
		{
			switch (msg)
			{
			case 200: // A new Tab
			{
				GPanel 		fOld, fx;
				Object [] 	ox;

				// data is the newly selected tab's array; its panel is shown only after the old
				// panel has closed.
				fx = (GPanel) ((Object [])data)[0];

				ox = (Object []) theTabs.getSelectedObject();
				if (ox != null)
				{
					fOld = lastOpen_ = (GPanel) ox[0];
					// If the current panel refuses to close, the switch stops here and that panel
					// stays visible.
					if (!fOld.sendonClose())
						return(false);
					showPanel(fOld, false);
				}

				if (fx!=null)
				{
					showPanel(fx, true);
					setCursor(fx);
				}
				break;
			}
			// Done/close
			case 400:
				close("");
				break;
			}
		}
		return (fRet);
	}
}
