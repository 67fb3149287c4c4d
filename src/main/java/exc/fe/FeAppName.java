/*
 * A dialog panel where the user types a last name, searches the host directory, picks a match in
 * an FeApp picker, and gets the chosen person's fields back in grBase. Control runs through
 * onChange message codes. Code 700 fires on each keystroke, resets the pick and enables lookup.
 * Code 500 starts a lookup, and 502 queries the host only when the name differs from the last
 * search, then pops the picker. Code 501 copies the picked profile back. OK is enabled only after
 * a pick, and setFilter clears lastLast_ so the next lookup always searches again.
 */
package exc.fe;

import exc.client.GHost;
import exc.com.GRow;
import exc.com.GUtil;
import exc.gx.G;
import exc.gx.GButton;
import exc.gx.GButtonGroup;
import exc.gx.GEntry;
import exc.gx.GMessage;
import exc.gx.GPanel;
import exc.gx.GPicture;
import exc.gx.GText;

//--------------------------------
// Last name lookup panel.
//--------------------------------------------

public class FeAppName extends GPanel
  {
// name row columns...

    public static final int EMPID		= 0;
    /**
     * Column indexes into the row returned by getName; column EMPID receives the directory userid
     * in case 501.
     */
    public static final int EMPFIRST	= 1;
    public static final int EMPMIDDLE	= 2;
    public static final int EMPLAST		= 3;

    static final int cyCell			= 18;

    private GButtonGroup butGrp_ = null;
    private GButton fLookUp = null;
    private GButton fOk = null;
    private GButton fCancel = null;

    /**
     * Set true only when a profile is picked in case 501; clearRecord and every keystroke (700)
     * reset it, and setButtons ties OK's enabled state to it.
     */
    private boolean fNameSet_ = false;

    private GEntry fAppLast = null;

    private String last_ = null;

    private FeApp appPan_ = null;
    /**
     * Last name most recently searched or picked; when a lookup's trimmed text equals it, the host
     * query is skipped and the picker is shown again with its earlier rows.
     */
    private String lastLast_ = "";
    private boolean search_ = false;

    private GHost host = null;
    private GMessage apop_ = null;

    private GRow grBase = new GRow();
    private GText fSelected = null;

    /**
     * filter_ and af_ are passed unchanged to host.dirSearch; "APPR" applies until setFilter
     * replaces it.
     */
    private String filter_ = "APPR";
    private GRow af_ = null;


  	/**
  	 * Column indexes into the profile row from FeApp, matching the order of the attribute list
  	 * requested in case 502: lastname, firstname, middleinit, userid, empno, uinfo.
  	 */
  	private int DIR_LAST    = 0;
	private int DIR_FIRST    = 1;
	private int DIR_MIDDLE		= 2;
	private int DIR_USERID		= 3;
	private int DIR_EMPNO		= 4;
	private int DIR_UINFO		= 5;


    public FeAppName ()
	  {
        boolean classic = G.isUI (G.UI_CLASSIC);


        String label = G.gs_ ("ELN");
        // Width is at least 350 (classic) or 440 and grows when the label plus 65 pixels of margin
        // is wider; for example, a 400-pixel label gives max(440, 465) = 465.
        int w = Math.max (classic ? 350 : 440, 35 + stringWidth (this, label) + 10 + 20);

	    setSize (w, classic ? 89 : 105);
	  }


    public void onStart ()
	  {
        boolean classic = G.isUI (G.UI_CLASSIC);
        int cxBut = 70, cyBut = GPanel.CYBUTTON;
        int xOffset = 0, yOffset = 0;

        GPicture fPic = new GPicture (classic ? "prof4.gif" : "u-lookup");
        add (classic ? 3 : 10, 5, fPic);

        xOffset = classic ? 110 : 140;
		yOffset = classic ? 25 : 40;
	    if (classic)
	        add (35, 1, new GText (G.gs_ ("ELN")));
	    else
	        add (60, 5, new GText (G.gs_ ("ELN")));

        fAppLast = new GEntry ();
		fAppLast.setMaxLength (40);
		fAppLast.setKeyMessage (700);
        fAppLast.setLabelc (G.gs_ ("LNM"));
	    add (xOffset, yOffset, 150, cyCell, fAppLast);
        
        if (GUtil.isWrite ())
            fAppLast.setProtectPanel (false);

        xOffset = fAppLast.right () + 10;
        fLookUp = new GButton (G.gs_ ("LUP"));
		fLookUp.setMessage (500);
	    add (xOffset, yOffset, 80, GPanel.CYBUTTON, fLookUp);

	    butGrp_ = new GButtonGroup ();
	    add (butGrp_);
	    butGrp_.add (fLookUp);

        xOffset = 90;
		yOffset += cyCell;
        fSelected = new GText ();
		fSelected.setForeground (G.COLOR_SELECTED);
	    add (xOffset, yOffset, 200, cyCell, fSelected);
        
        yOffset += 18 + 2;
        xOffset = 10;
        fOk = new GButton (GPanel.OK);
		fOk.setMessage (100);
        // OK is placed 155 pixels left of the panel's right edge (cx), and Cancel sits 10 pixels
        // to its right.
        xOffset = cx - 155;
	    add (xOffset, yOffset + 5, cxBut, cyBut, fOk);
	    butGrp_.add (fOk);

        xOffset = fOk.right () + 20;
        fCancel = new GButton (GPanel.CANCEL);
		fCancel.setMessage (200);
	    add (fOk.right () + 10, yOffset + 5, cxBut, cyBut, fCancel);
	    butGrp_.add (fCancel);

        // Runs the keystroke handler once so the lookup button's state matches whatever text the
        // entry starts with.
        onChange (700, fAppLast.getText (), null, null);
        setButtons ();
	  }


  	public boolean onOpen ()
  	  {
  	    // Each open starts with an empty entry and no pick, so OK stays disabled until a new
  	    // selection is made.
  	    clearRecord ();
	    setButtons ();

        setCursor (fAppLast);

        return true;
  	  }


    private void clearRecord ()
      {
	    fAppLast.setText ("");
        fSelected.setText ("");

		fNameSet_ = false;

		fLookUp.setEnabled (false);
      }


    private void setButtons ()
      {
		fOk.setEnabled (fNameSet_);
      }

  
  	public boolean onChange (int msg, Object value, Object vHint, Object arq)
	  { 					
        String text = getText (value), name = "";
	    
	    switch (msg)
	      {    
	        case 100 :
              close (GPanel.OK);
		      break;

	        case 200 :
              close ();
		      break;

            case 500 :  // last name lookup

	            // Trimming makes blank-only input count as empty, which beeps instead of
	            // searching.
	            last_ = fAppLast.getText ().trim ();
		        boolean b = last_.length () > 0;
	            
		        if (b == false)  // no input
			      {
 			        beep ();
			        break;
			      }

                // The picker is created once and kept, which lets an unchanged name reuse its
                // previous rows without asking the host.
                if (appPan_ == null)
	                appPan_ = new FeApp ();

		        search_ = !last_.equals (lastLast_);

                if (search_)
	              {
    		        // A new search shows a progress message and reaches 502 when it completes; a
    		        // repeated name goes to the 502 step immediately with no popup.
    		        apop_ = new GMessage (GPanel.OMP, 4096);
		            apop (apop_, GPanel.PRQ, 502);
	              }
                else
	                onChange (502);
                    
		        break;
    
	        case 501 : // profile completed
            {
              if (text.equals (GPanel.OK))
                  {
                      // set results...                
                  GRow grTemp = appPan_.getProfile ();

                  // Remaps directory columns into the name row: userid to 0, first to 1, middle to
                  // 2, last to 3.
                  grBase.setText (0, grTemp.getText (DIR_USERID));
	              grBase.setText (1, grTemp.getText (DIR_FIRST));
	              grBase.setText (2, grTemp.getText (DIR_MIDDLE));
	              grBase.setText (3, grTemp.getText (DIR_LAST));
                  
	              // set name...
		          name = grBase.getText (3);

			      fAppLast.setText (name);

			      // Recording the picked last name means looking it up again reuses the picker's
			      // rows instead of searching.
			      lastLast_ = name;
            
		          fOk.setEnabled (true);
                  fNameSet_ = true;

			      name = FeProfile.getFullName (grBase, 1);
			      fSelected.setText (name);

			      setCursor (fAppLast);
			      setButtons ();
            }

		    break;
            }     

            case 502 : // send host msg 

			GRow gr = null;
			// rc starts at 0 so a repeated name, which skips dirSearch, falls through to popping
			// the picker.
			int rc = 0;

	        if (search_)
	          {
		        host = G.getHost ();

                rc = host.dirSearch (
				    "lastname",
				    last_,
				    50,
				    new String[] { "lastname", "firstname", "middleinit", "userid", "empno", "uinfo"},
				    filter_, af_);
	          }
    
	        if (rc == 0)
	          {
		        if (search_)
		          {
		            apop_.close ();

		            gr = (GRow) host.getResult ("rows");
    
			        // With no matches the picker is not shown and lastLast_ is left unchanged, so
			        // the same name searches again next time.
			        if (gr.count () == 0)
			          {
			            errorBox (G.gss_ ("NNF", last_));
			            setCursor (fAppLast);
			            break;
			          }

			        // Set results...
      	            appPan_.setRows (gr, true, 5);
		          }

		        lastLast_ = last_;
                pop (appPan_, G.gs_ ("SP1"), 501);
	          }
	        else
	          {
		        if (search_)
		          {
			        apop_.close ();
		      	  }

     	        errorBox (host.getText ());
	          }
    
	        break;

            case 700 : // key stroke in last name box
	
    	        // Any edit invalidates the previous pick and makes Lookup the group's default
    	        // button.
    	        fNameSet_ = false;
	            boolean ena = text.trim ().length () > 0;
                
		        fLookUp.setEnabled (ena);
	            butGrp_.setDefault (fLookUp);
                
	            setButtons ();
		        fSelected.setText ("");
                
		        break;
	      }
	    
	    return true;
	  }


    /**
     * Returns the same row object every time; each pick refills it, and clearRecord does not empty
     * it.
     */
    public GRow getName ()
	  {
	    return grBase;
	  }

    public void setFilter (String filter)
	  {
	    setFilter (filter, null);
	  }

    public void setFilter (String filter, GRow af)
	  {
	    // Clearing lastLast_ forces the next lookup to query the host under the new filter.
	    filter_ = filter;
        af_ = af;
		lastLast_ = "";
	  }


    /**
     * Null until a lookup has created the picker.
     */
    public GRow getProfile ()
	  {
        GRow gr = null;
        if (appPan_ != null) gr = appPan_.getProfile ();
	    return gr;
	  }
  }
