/*
 * A dialog that collects a date range and retrieval type, asks the host for an archive list, and
 * keeps that list for its caller. The Retrieve button (800) checks the range and pops a progress
 * message whose completion sends 801. Step 801 builds a request row, runs the host's "archlist"
 * command, and closes with OK only when rows came back. The caller then gets the list by sending
 * message 1000 with a GRow array, which onChange fills. host is fetched in onOpen, so 801 depends
 * on the panel having been opened.
 */
package exc.fe;

import exc.client.GHost;
import exc.com.GRow;
import exc.gx.G;
import exc.gx.GButton;
import exc.gx.GButtonGroup;
import exc.gx.GCombo;
import exc.gx.GDate;
import exc.gx.GMessage;
import exc.gx.GPanel;
import exc.gx.GPicture;
import exc.gx.GText;

import java.awt.Color;
import java.awt.Font;

//----------------------------
// Archive retrieval panel: date range and retrieval type.
//-------------------------------------

public class FeArq extends GPanel
  {
    private GDate fFrom = null;
    private GDate fTo = null;

    private static final int CYADJUST = 22;
    private static final String TITLE = G.gs_ ("AR3");

    private GHost host = null;
	private GCombo cbType_ = null;
    private GRow arqlist_ = null;
    private GMessage apop_ = null;
    

    public FeArq ()
	  {
	    setSize (500, 209);
	  }


    public void onStart ()
	  {
        int xOffset = 5, yOffset = 3;

        apop_ = new GMessage (GPanel.OMP, 4096);
        
        GPicture fPic = new GPicture ("send2.gif");
        add (xOffset, yOffset, fPic);
        
        // Both dates are limited to the last ArqdateRange days through today; D:ARCHDAYS replaces
        // the 365-day default only when positive, so 90 allows today-90 to today.
        double ArqdateRange = 365; // 1 year default
        double override = G.vars.getNumber ("D:ARCHDAYS");
        if (override > 0) ArqdateRange = override;
   	    xOffset = 45;
 	    yOffset += 5;
        GText txt = new GText (G.gs_ ("RCF"));
        txt.setBorder (G.isUI (G.UI_CLASSIC) ? Color.gray : G.COLOR_ENTRY_BORDER);
        txt.setBackground (G.isUI (G.UI_CLASSIC) ? G.COLOR_PANEL_BACKGROUND : G.COLOR_DISABLED_BACK);
		txt.setFont (G.getFont ("TimesRoman", Font.BOLD, 17));
    	add (xOffset, yOffset, cx - 90, 20, txt);
        
 	    xOffset = 150;
 	    yOffset += 8;

        double today = G.today ();

        
        yOffset += 18;
        fFrom = new GDate ();
        fFrom.setPopUp (false);
	    fFrom.setMessage (100);
        fFrom.setLabel (G.gs_ ("DRF"));
        // Defaults to the range 30 days back through today.
        fFrom.setDate (today - 30);
        fFrom.setDateRange (today - ArqdateRange, today);
	    add (xOffset, yOffset, 0, 18, fFrom);

        yOffset += 22;
        fTo = new GDate ();
        fTo.setPopUp (false);
	    fTo.setMessage (200);
        fTo.setLabel (G.gs_ ("TOO"));
        fTo.setDate (today);
        fTo.setDateRange (today - ArqdateRange, today);
	    add (xOffset, yOffset, 0, 18, fTo);

        yOffset += 22;
        cbType_ = new GCombo ();
        cbType_.setEntry (false);
        cbType_.setSearch (true);
        cbType_.setLabelc (G.gs_ ("RTR"));
        String s = G.gs_ ("MOF");
        cbType_.setText (s);
        cbType_.add (s, "S");
        cbType_.add (G.gs_ ("FIA"), "A");
	    add (xOffset, yOffset, 200, 18, cbType_);

 	    xOffset = 100;
 	    yOffset += 22 + 80;

        GButtonGroup butGrp = new GButtonGroup ();
	    add (butGrp);

        GButton but = new GButton (G.gs_ ("RTR"));
		but.setMessage (800);
	    add (20, yOffset, 80, GPanel.CYBUTTON, but);
	    butGrp.add (but);
	    butGrp.setDefault (but);

        but = new GButton (GPanel.CANCEL);
		but.setMessage (900);
	    add (120, yOffset, 80, GPanel.CYBUTTON, but);
	    butGrp.add (but);
	  }


  	public boolean onOpen ()
  	  {
	    host = G.getHost ();

        setTitle (TITLE);

        setCursor (fFrom);
        
        return true;
  	  }
   
  
  	public boolean onChange (int msg, Object value, Object vHint, Object arq)
	  { 					
	    switch (msg)
	      {    
	        case 800 :  // retrieve
	
                // Equal dates are accepted; returning false keeps the panel open with the error on
                // the From field.
                if (fFrom.getDate () > fTo.getDate ())
	              {
	                error (fFrom, G.gs_ ("FDM"));
		            return false;
	              }
            
	            apop (apop_, GPanel.PRQ, 801);
	            break;

		    case 801 :  // send message to host

		        // Request columns: 0 empty, 1 the selected type code "S" or "A", 2 and 3 the
		        // range, 4 column 3 of the USER data row.
		        GRow gr = new GRow ();
                gr.setText (0, "");
                gr.setText (1, (String)cbType_.getSelectedObject ());
                gr.setDate (2, fFrom.getDate ());
                gr.setDate (3, fTo.getDate ());
                gr.setText (4, G.data.getRow ("USER").getText (3));
	        
                int rc = host.exec ("archlist", gr);
    			// The progress message is closed before rc is checked, so it disappears on both
    			// failure and success.
    			apop_.close ();

                if (rc != 0)
	              {
	                errorBox (G.gs_ ("AF1"), host.getText ());
                    break;
	              }
                
                arqlist_ = (GRow) host.getResult ();
                // An empty list shows a notice and leaves the panel open so the range can be
                // changed.
                if (arqlist_.count () == 0)
	              {
                    infoBox (G.gs_ ("AR1"), G.gs_ ("AR2"));
                    break;
	              }
            
                close (GPanel.OK);
    		    break;
            
       	    case 900 :  // cancel
	            close ();
		        break;

            case 1000 : // get arq list
                // Expects an array with at least one slot; the slot gets null if no retrieval has
                // succeeded.
                GRow[] gra = (GRow [])value;
                gra [0] = arqlist_ ;
                break;
	      }
	    
	    return true;
	  }
        
  }
