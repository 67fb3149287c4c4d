package exc.fe;

import exc.client.GHost;
import exc.com.GRow;
import exc.com.GUtil;
import exc.gx.G;
import exc.gx.GButton;
import exc.gx.GButtonGroup;
import exc.gx.GCombo;
import exc.gx.GEntry;
import exc.gx.GMessage;
import exc.gx.GPanel;
import exc.gx.GPicture;
import exc.gx.GTextMsg;

// -------------------------------------------------------------
// Purpose	: HD selection user select screen
// -------------------------------------------------------------

public class FeHDSelect extends GPanel
  {
  private static final String TITLE = G.gs_("BAS39");

  private GEntry        fUserID   = null;
  private GRow          drEntry_  = null;
  private GMessage      apop_   = null;
  private FeApp     appPan_ = null;
  private GRow          grBase_   = null;
  private GCombo        fFindby   = null;

  private static final String[] typeCode_ = { "0", "1", "2" };
  private              String[] typeText_ = { G.gs_("UID"),G.gs_("LNM"),G.gs_("EA27") };
  private static final String[] typeDir_  = { "userid", "lastname", "empno" };
  /**
   * Masks stay empty except the employee number entry, which the constructor may set from
   * SYS@EMPNOMASK; an empty mask removes masking.
   */
  private              String[] typeMask_ = { "",       "",          "" };
  private static final String   FIND      = G.gs_("BAS28");

  private FeList fe_ = null;
  private GRow      grResults_ = null;


  public
  FeHDSelect()
    {
    // get empno variables
    String s = (String)G.vars.getVar("SYS@EMPNO");
    // Only non-empty system values replace the defaults, so an unset variable keeps the stock
    // employee number label and no mask.
    if (s != null && s.length() > 0) typeText_[2] = s;
    s = (String)G.vars.getVar("SYS@EMPNOMASK");
    if (s != null && s.length() > 0) typeMask_[2] = s;

    setSize(410, 170);
    }



  public void
  onStart()
    {
    int cxCol1 = 180;   // first column width
    int x,y;

    drEntry_ = new GRow();

    boolean classic = G.isUI( G.UI_CLASSIC );
    GPicture fPic = new GPicture( classic? "prof4.gif" : "u-lookup" );
    add( classic? 3 : 10, 5, fPic );
    y = fPic.bottom() + 5;
    x = 130;

    fUserID = new GEntry( drEntry_.defineText(0) ); fUserID.setLabel(" ");
    add(x, y, cxCol1, 18, fUserID ); y+=20;

    fFindby   = new GCombo(); fFindby.setLabelc  ( FIND );
    fFindby.setMessage(100);
    fFindby.setPopUp(false);
    fFindby.add( typeText_[0], typeCode_[0] );
    fFindby.add( typeText_[1], typeCode_[1] );
    fFindby.add( typeText_[2], typeCode_[2] );
    add( x, y, cxCol1, 18, fFindby );


    // buttons on the bottom right of the panel
    GButtonGroup bg = new GButtonGroup();
    add( bg );
    GButton b1 = new GButton( OK );
    b1.setMessage( 600 );
    add( right()-140 , cy-21, 60, CYBUTTON, b1 ); bg.add( b1 );
    bg.setDefault(b1);

    b1 = new GButton( CANCEL );
    b1.setMessage( 800 );
    add( right()-70 , cy-21, 60, CYBUTTON, b1 ); bg.add( b1 );

    return;
    }



  public boolean
  onOpen()
    {
    fe_ = (FeList)G.getObject( "exc.fe.FeList" );

    setTitle( TITLE );

    grBase_ = null;

    fUserID.setText(" ");

    fFindby.setVisible(true);
    setCursor( fUserID );


    // prepare label to accept new string
    fFindby.setText( typeText_[1] );
    // Calling the change handler directly applies the last name label and mask, since setting the
    // combo text alone does not run it.
    onChange( 100, null, null, typeCode_[1] );

    return true;
    }



  public boolean
  onClose( Object obj )
    {
    return true;
    }


  public boolean
  onChange( int msg, Object p1, Object p2, Object p3 )
    {
    int typeIndex;
    GHost host  = null;
    int wrc;
    String mask, str, entry;

    switch( msg )
      {


      case 100:                                         // change combo control
        // p3 carries the combo code "0", "1" or "2", used directly as the index into typeText_ and
        // typeMask_; any other code would fall outside the arrays.
        typeIndex = (int)GUtil.str2num(getText(p3));
        entry = fUserID.getText();
        // The label is first overwritten with a wide blank string so a shorter new label leaves no
        // remnants of a longer old one.
        fUserID.setLabel( "                                                 " );
        fUserID.setLabelc( typeText_[typeIndex] );
        fUserID.setText(entry);     //reset text as it is lost as soon as you reset label

        // set entry mask based on the selected search type
        mask = typeMask_[typeIndex];
        if ( mask.length() > 0 )
          fUserID.setMask( mask );
        else
          fUserID.removeMask();
        setCursor( fUserID );
        break;


      case 600:                                         // get user
        if (fUserID.isBlank())
          {
          error( fUserID, GTextMsg.getText( 16 ) );
          return true;
          }

        // Searching for the user already loaded in FeList is refused before any directory call is
        // made.
        if (fUserID.getText().trim().
            equalsIgnoreCase( fe_.getUserID()))
          {
          error( fUserID, G.gs_("BAS40") );
          return true;
          }

        // set test message to avoid user input while searching directory
        apop_ = new GMessage( OMP, 4096 );
        // The wait message is popped first and the search runs in the 601 callback, so input is
        // blocked while the directory is queried.
        apop( apop_, PRQ, 601 );
        break;


      case 601:

        grBase_  = null;
        host = G.getHost();
        // x is not declared in this method, so it resolves to something outside it; it is read
        // back as an index into typeDir_ and typeText_, valid only for codes 0 to 2.
        x = (int)GUtil.str2num( (String)fFindby.getSelectedObject() );
        wrc = 0;

        // prepare fields to be returned if found
        wrc = host.dirSearch( typeDir_[x], getUserID(), 50,
          new String[] {
            "firstname", "middleinit", "lastname", "userid", "empno", "uinfo" }, "HLPR" );

        apop_.close();
        if( wrc == 0 )
          {
          GRow gr = (GRow)host.getResult( "rows" );
          // An empty result set reports not found and returns false, leaving grBase_ null so no
          // profile load starts.
          if( gr.count() == 0 )
            {
            str = G.gss_("BAS41", new String[] { typeText_[x], getUserID() });
            errorBox(GUtil.parseText( str , new String[] { typeText_[x], getUserID() }, '&'));
            setCursor( fUserID );
            return false;
            }


          // if we have more than one name to choose from, pop up a list
          if( gr.count() > 1 )
            {
            // The chooser panel is created once and reused; its choice comes back through message
            // 603, which sets grBase_.
            if( appPan_ == null ) appPan_ = new FeApp();
            appPan_.setRows( gr, true, 5 );   // must call setRows before calling pop
            pop( appPan_, G.gs_("SP1"), 603 );
            }
          else grBase_ = gr.getRow( 0 );

          // pop is modal and its 603 reply has run by the time it returns, so grBase_ here is the
          // single match or the row chosen from the list (null if the choice was cancelled).
          if( grBase_ != null )
            {
            // Column 3 is the userid, the fourth requested field; a match against the current user
            // is refused again after the search.
            if (grBase_.getText(3).equalsIgnoreCase(
                fe_.getUserID()))
              {
              error( fUserID, G.gs_("BAS40") );
              return true;
              }

            // set wait message before loading the profile data
            apop_ = new GMessage( OMP, 4096 );
            apop( apop_, PRQ, 602 );
            }
          }
        else errorBox("Error finding profile. Msg=" + host.getText());
        break;


      case 602:

        // get all profile info
        String empid = grBase_.getText( 3 );

        host = G.getHost();
        host.startBatch();
        host.getProfile( empid );
        host.getWorkList( empid );
        host.getPrefill( empid );
        host.getAccum( empid, null );

        // grBase_ is cleared before invoking the batch so a failed load does not leave a stale
        // selection.
        grBase_ = null;

        wrc = host.invokeBatch();
        apop_.close();

        if( wrc == 0 )
          {
          // Results are laid out as row 0 profile, row 1 work list, row 2 prefill keyed by the
          // user id, matching the order the batch was queued.
          grResults_ = new GRow();
          GRow grProfile = (GRow)host.getResult( 0 );
          grResults_.setRow( 0,  grProfile );
          grResults_.setRow( 1, (GRow)host.getResult(1) );
          GRow grPrefill = new GRow();
          grPrefill.setRow( empid, (GRow)host.getResult(2) );
          grResults_.setRow( 2, grPrefill );
          FeProfile.setAccum( grProfile, (GRow)host.getResult(3) );
          close( OK );
          }
        else close( host.getText() );
        break;


      case 603:
        if (getText(p1).equals(OK))
          grBase_ = appPan_.getProfile();
        else grBase_ = null;
        break;



      case 800:                                         // cancel
        close( CANCEL );
        break;
      }

    return true;
    }



  public String
  getUserID()
    {
    // Returns null when the entry is blank rather than an empty string.
    String str = null;
    if (!fUserID.isBlank())
      str = drEntry_.getText( 0 );
    return str;
    }

  // return requested data to callee
  public GRow
  getData()
    {
    return grResults_;
    }


  };  // end of class FeHDSelect
