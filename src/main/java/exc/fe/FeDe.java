/*
 * Dialog panel that takes an employee id, and optionally a company and country, looks the employee
 * up through the host, and loads their profile and prefill. The user can then review or complete
 * that profile in a FeProfile editor before accepting. onStart builds the controls, using rows
 * given earlier through setData for the company and country lists. onChange then routes button
 * clicks, key changes and popup results by message code. A lookup runs 500, then 502, then 503,
 * and 503 either accepts the profile or opens the editor via 301, whose answer returns through 504
 * and 501; infoComplete_ is the shared flag that gates OK and Profile.
 */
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
import exc.gx.GText;

public class FeDe extends GPanel
{
  //------------------------------------------------------------------------------
  // This class looks up an employee by id and loads the matching profile.
  //------------------------------------------------------------------------------

  private static final int TEXTLINES = 10;

  private GButtonGroup  butGrp_         = null;
  private GButton       fLookUp         = null;
  private GButton       fOk             = null;
  private GButton       fCancel         = null;
  private GButton       fProfile        = null;
  
  /**
   * True once a loaded profile is judged complete or accepted from the editor; any edit of the id
   * clears it.
   */
  private boolean       infoComplete_   = false;
  private GEntry        fEmpId          = null;
  private GCombo        fCountry        = null;
  private GCombo        fCompany        = null;
  private GHost         host            = null;
  private GMessage      apop_           = null;
  
  /**
   * Label for the id field, from SYS@DRF_EMPNO or, when that is empty, SYS@EMPNO; also used in the
   * not-found messages.
   */
  private String        ser_            = null; 
  private String        emp_            = null;
  /**
   * Profile row from the last lookup, replaced by the editor's data when it returns complete.
   */
  private GRow          profile_        = null;

  /**
   * Optional panel that supplies the info lines and the completeness verdict through message 1001.
   */
  private GPanel        pan_            = null;
  private GText[]       txt_            = null;
  private FeProfile     fe_             = null;
  /**
   * Set when SYS@REGFILL starts with Y; lookup can then fall back to the host proffill command,
   * and setInfoText starts from false.
   */
  private boolean       fUseFile_       = false;
  /**
   * True when the editor was opened by the Profile button; 501 then keeps infoComplete_ and waits
   * for OK instead of closing.
   */
  private boolean       fromButton_     = false;
  /**
   * Set from the first ~ token of SYS@DEPROF being Y; it makes the editor open after every lookup.
   */
  private boolean       force_          = false;
  /**
   * Set from the second token; when set, an id with no match yields an empty profile instead of an
   * error.
   */
  private boolean       unk_            = false;
  private String        ans_            = null;
  /**
   * Company rows: name in column 1 and a child row of countries in column 2.
   */
  private GRow          data_           = null;
  private FeList        feL             = null;

  public FeDe()
  {
    setSize(G.isUI(G.UI_CLASSIC) ? 400 : 490, 254);
  }

  public void onStart()
  {
    boolean     classic = G.isUI(G.UI_CLASSIC);
    int         cxBut   = 70;
    int         x       = 0;
    int         y       = 0;

    // Optional panel that supplies the info text lines for the profile.
    String []a= G.vars.getArray("SYS@PROFILE");
    // Only the first configured class name is used.
    if(a.length > 0)
    {
      pan_ = (GPanel) G.createObject(a[0]) ;
    }
    
    // Missing tokens leave force_ and unk_ false.
    String [] s= GUtil.getTokens(G.vars.getText("SYS@DEPROF"), '~');
    if(s.length > 0 )
    {
      force_=  s[0].equals("Y")? true:false;
    }
    if(s.length > 1)
    {
      unk_ = s[1].equals("Y")? true:false;
    }
    
    GPicture fPic = new GPicture( classic ? "prof4.gif" : "u-lookup" );
    add(classic ? 3 : 10, 5, fPic);

    int cs = (classic ? 140 : 190);
    int ys = (classic ? 25 : 40);

    fUseFile_ = (G.vars.getText("SYS@REGFILL").startsWith("Y"));

    ser_ = G.vars.getText("SYS@DRF_EMPNO");
    if (ser_.length() == 0)
      ser_ = G.vars.getText("SYS@EMPNO");

    emp_ = G.vars.getText("SYS@EMP");
    if (classic)
      add(35, 1, new GText(G.gss_("ETC", ser_)));
    else
      add(60, 5, new GText(G.gss_("ETC", ser_)));

    fEmpId = new GEntry();
    fEmpId.setKeyMessage(700);
    fEmpId.setLabelc(ser_);
    // The mask uses the same fallback as the label; no mask is set when both variables are empty.
    String on = G.vars.getText("SYS@DRF_EMPNOMASK");
    if (on.length() == 0)
      on = G.vars.getText("SYS@EMPNOMASK");
    if (on.length() > 0)
    {
      fEmpId.setMask(on);
    }
    add( cs, ys, 150, 18, fEmpId );

    GCombo country = null;
    // The selectors exist only when setData ran before onStart; otherwise fCompany and fCountry
    // stay null and the lookup uses CTYID.
    if (data_ != null)
    {
      GRow row     = null;  
      GCombo combo = fCompany = new GCombo();
      combo.setLabelc("Company");
      combo.setEntry(false);
      combo.setMessage(400);  
      GRow data = data_;
      int  count = data.count();
      int  max = 0;
      data.sort(1, true);
      for (int r = 0; r < count; r++)
      {
        row  = data.getRow(r);
        combo.add(row.getText(1), row);
        // max ends as the largest country count under any company, so the country combo shows only
        // if some company offers a choice.
        max = Math.max(max, row.getRow(2).count());
      }
      ys += 20;
      add( cs, ys, 150, 18, combo );
      combo.setVisible(count > 1);
      
      country = fCountry = new GCombo();
      country.setLabelc("Country");
      country.setEntry(false);
      country.setMessage(600);  
      // The country row moves down 20 only when the company combo is visible, that is, with more
      // than one company.
      if (count > 1)
        ys += 20;
      add( cs, ys, 150, 18, country );
      country.setVisible(max > 1);
      // A lone company is hidden, so it is selected here and message 400 fills its countries.
      if (count == 1)
      {
        row = data.getRow(0);
        on = row.getText(1);
        combo.setText(on);
        onChange(400, on, null, row);
      }
    }
    fLookUp = new GButton(G.gs_("LUP"));
    fLookUp.setMessage(500);
    add(fEmpId.right()+10, fEmpId.top(), 80, CYBUTTON, fLookUp );

    // Add the ok, cancel and profile buttons.

    butGrp_ = new GButtonGroup();
    add(butGrp_);
    
    // Add array of boxes for text.
    txt_ = new GText[TEXTLINES];
    // Here y is the column and x the row: with classic and no company data ys is 25, so x starts
    // at 28 and the lines sit at 46, 64, 82 and so on.
    y = 50;
    x = ys + 3;
    for (int l = 0; l < TEXTLINES; l++)
    {
      x = x + 18;
      txt_[l] = new GText();
      txt_[l].setForeground(G.COLOR_CONTROL_TEXT);
      add(y, x, 300, 18, txt_[l] );
    }

    x = classic ? 10 : right()-30-210;
    y = cy - 26;

    fOk = new GButton(OK);
    fOk.setMessage(100);
    add(x, y, cxBut, CYBUTTON, fOk);

    x = fOk.right() + (classic ? 20 : 10);
    fCancel = new GButton(CANCEL);
    fCancel.setMessage(200);
    add(x, y, cxBut, CYBUTTON, fCancel);
    butGrp_.add(fCancel);

    x = classic ? cx - cxBut - 10 : fCancel.right()+10;
    fProfile = new GButton(G.gs_("PRF"));
    fProfile.setMessage(300);
    add(x, y, cxBut, CYBUTTON, fProfile);
    butGrp_.add(fProfile);

    // Runs the id-change handling on the initial text so the lookup and default buttons match any
    // pre-filled id.
    onChange(700, fEmpId.getText(), null, null);

    setButtons();
  }

  public boolean onOpen()
  {
    String title = G.gss_("DES", emp_);
    // The user type picks the title: 16384 gives SES, 4 gives PES, and any other gives DES, each
    // filled with emp_.
    if (GUtil.getUWho() == 16384)
      title = G.gss_("SES", emp_);
    else
    if (GUtil.getUWho() == 4)
      title = G.gss_("PES", emp_);

    setTitle(title);

    setButtons();
    setCursor(fEmpId);
    return true;
  }

  private void setButtons()
  {
    //---------------------------------
    // Set the enabled / disabled state
    // for the various buttons.
    //---------------------------------
    fOk.setEnabled( infoComplete_ );
    fProfile.setEnabled( infoComplete_ );
  }

  /**
   * me is the message code; oo carries the sender's text, om the mode flag for 301 and oi the
   * chosen company row for 400. The method returns true in every case.
   */
  public boolean onChange(int me, Object oo, Object om, Object oi)
  {
    boolean ok = true;

    String  so = getText(oo);

    switch( me )
    {
      //======================================================== Click ===
      case 100:
        close(OK);
        break;

      //======================================================== Click ===
      case 200:
        close();
        break;

      //======================================================== Click ===
      case 300:
      {
        fromButton_ = true;
        // The list's form settings get the current profile before the editor opens.
        feL = (FeList) G.getObject("exc.fe.FeList");
        if (feL != null)
          feL.reloadFormIni(profile_);
        onChange( 301, G.gs_("PRI"), null, null);
        break;
      }
      //======================================================== Click ===
      case 301:
      {        
        // Protection is turned off and any earlier FeProfile object is cleared before a new one
        // gets the data.
        G.setProtect(false);
        G.clearObjects("exc.fe.FeProfile");
        fe_ = (FeProfile) G.createObject("exc.fe.FeProfile");
        fe_.setData(profile_);
        // Mode is 1 when om reads P and 4 otherwise; the lookup path passes D.
        FeProfile.setMode(getText(om).equals("P") ? 1 : 4);

        // The editor's closing button arrives as message 504 and is stored in ans_, which 501 then
        // receives as the button pressed.
        pop(fe_, so, 504 );
        onChange( 501, ans_, null, null );
        break;
      }
      // Company selected: fill the country list.
      case 400:
      {
        GCombo country = fCountry;
        country.removeAll();
        GRow item = null;
        // The chosen company's countries are sorted by name and each is added with its row as the
        // item.
        GRow items = ((GRow) oi).getRow(2);
        int  count = items.count();
        items.sort(1, true);
        for (int r = 0; r < count; r++)
        {
          item  = items.getRow(r);
          country.add(item.getText(1), item);
        }
        // A single country is preselected; with several or none the text is cleared, so 500
        // reports it as required.
        if (count == 1)
        {
          country.setText(item.getText(1));
        }
        else
          country.setText("");
        break;
      }
      //======================================================== Click ===
      case 500:
      {
        // The checks run in the order id, company, country, and only the first blank one is
        // reported.
        if (fEmpId.isBlank())
        {
          error(fEmpId, REQUIRED);
        }
        else
        if (fCompany != null && fCompany.isBlank())
        {
          error(fCompany, REQUIRED);
        }
        else      
        if (fCountry != null && fCountry.isBlank())
        {
          error(fCountry, REQUIRED);
        }
        else
        {
          // A progress message is shown and the actual lookup is deferred to message 502.
          apop_ = new GMessage( OMP, 4096 );
          apop(apop_, PRQ, 502);
        }
        break;      
      }

      //======================================================== Click ===
      case 502:
      {
        int    rc = 0;
        String empno = fEmpId.getText().trim();
        host = G.getHost();
        String id  = null;
        // The country defaults to the user's own CTYID; with a country combo, column 0 of the
        // selected row is used instead.
        String cty = G.vars.getText("CTYID");
        if (fCountry != null)
          cty = ((GRow)fCountry.getSelectedObject()).getText(0).trim();

        // Don't allow a lookup for themselves
        if (G.data.getRow("USER").getText(1).equalsIgnoreCase(empno) &&
            cty.equals(G.vars.getText("CTYID")))
        {
          // The user's own id in their own country is refused; the same id in another country is
          // allowed.
          apop_.close();
          errorBox(G.gs_("COF"));
        }
        // Check if employee exists
        else
        {
          // The search on empno returns at most 50 rows with the attributes in the order
          // requested, so column 3 holds userid and column 4 holds ctyid.
          rc = host.dirSearch("empno", empno, 50, new String[]
          { "lastname", "firstname", "middleinit", "userid", "ctyid" } );
          if (rc == 0)
          {
            GRow result = (GRow) host.getResult("rows");
            int cnt = result.count();
            if (cnt > 0)
            {
              // Walking backwards keeps the unvisited indices valid as rows are deleted; for
              // example, countries A, B, A with cty A keep index 2, delete 1, keep 0.
              for (int i = cnt-1; i >= 0; i--)
              {
                if (!result.getRow(i).getText(4).equals(cty))
                  result.delete(i);
              }
              cnt = result.count();
            }
            if (cnt == 0)
            {
              // Without the prefill file a lookup with no match ends here, either with an empty
              // profile and a beep or with an error.
              if (!fUseFile_)
              {
                apop_.close();
                if (unk_)
                {
                  profile_ = new GRow();
                  beep();
                  onChange(503);
                  // This break leaves the switch, so the block below runs only when unk_ is false.
                  break;
                }
                {
                  // Employee does not exist, so display an error and prompt
                  // for another id.
                  String[] args =
                  { emp_, ser_, empno};
                  errorBox(G.gss_("NEF", args));
                  setCursor(fEmpId);
                  break;
                }
              }
              else
              if (GUtil.getUWho() == 4)
              {
                // With the prefill file, user type 4 still gets an error, while other users go on
                // with id null to proffill.
                apop_.close();
                String[] args =
                { emp_, ser_, empno};
                errorBox(G.gss_("NRF", args));
                setCursor(fEmpId);
                break;
              }
            }
            else
              id = result.getRow(0).getText(3);

            // One batch fetches result 0 as the profile and result 1 as the prefill, which is
            // stored in SYS@PREFILL under id.
            if (!fUseFile_)
            {
              host.startBatch();
              host.getProfile(id);
              host.getPrefill(id);
              rc = host.invokeBatch();
              apop_.close();
              if (rc != 0)
              {
                errorBox(host.getText());
                break;
              }
              profile_ = (GRow)host.getResult(0);
              GRow prefill = (GRow)G.vars.getVar("SYS@PREFILL");
              prefill.setRow(id, (GRow)host.getResult(1));
              onChange(503);
              break;
            }
            else
            {
              // Process Prefill File
              host.startBatch();
              if (id != null)
              {
                host.getProfile(id);
                host.getPrefill(id);
              }
              else
              {
                // proffill receives the typed id, an empty column 1, the company or empty, the
                // country and the profile control row.
                GRow row = new GRow();
                row.setText(0, fEmpId.getText().trim());
                row.setText(1, "");
                row.setText(2, fCompany != null ? ((GRow)fCompany.getSelectedObject()).getText(0).trim() : "");
                row.setText(3, cty);
                row.setRow(4, G.vars.getProfileCtl());
                host.exec("proffill", row);
              }
              rc = host.invokeBatch();
              apop_.close();
              if (rc == 0)
              {
                profile_ = (GRow)host.getResult(0);
                GRow prefill = (GRow)G.vars.getVar("SYS@PREFILL");
                if (id != null)
                  prefill.setRow(id, (GRow)host.getResult(1));
                else
                {
                  // Clearing column 3 keeps 503 from treating a proffill profile as complete, so
                  // the editor opens; column 17 takes the returned language.
                  profile_.setText(3, "");
                  GRow config = (GRow)host.getResult(0, "config");
                  GRow profileList = (GRow)host.getResult(0, "profiles");
                  String lang = (String)host.getResult(0, "lang");
                  profile_.setText(17, lang);
                  FeProfile.setInstances(profile_, profileList);
                }
                onChange(503);
                break;
              }
              // Error 5004 with unk_ set is treated like no match; any other failure falls through
              // to the host's error text.
              if (rc == 5004 && unk_)
              {
                profile_ = new GRow();
                beep();
                onChange(503);
                break;
              }
            }
            // Reached only on the prefill-file path after a failed batch.
            errorBox(host.getText());
          }
          else
          {
            apop_.close();
            errorBox(host.getText());
            break;
          }
        }
        break;
      }
      //======================================================== Click ===
      case 503:
        //--------------------------------------------------------
        // Pass the profile data to the form ini.
        //--------------------------------------------------------
        feL = (FeList) G.getObject("exc.fe.FeList");
        if (feL != null)
            feL.reloadFormIni(profile_);
        
        // setButtons below resets OK from infoComplete_.
        fOk.setEnabled(true);
        // A complete profile needs the panel's approval, force_ off and a non-empty column 3.
        infoComplete_ = setInfoText() && !force_ &&  profile_.getText(3).length() > 0;
        
        setCursor(fEmpId);
        setButtons();

        // With fromButton_ false, 501 closes the dialog with OK unless the editor ended with
        // Cancel.
        if( ! infoComplete_ )
        {
          fromButton_ = false;
          onChange(301, G.gs_("CIP"), "D", null);
        }
        else
        {
          fLookUp.setEnabled(false);
          butGrp_.setDefault(fOk);
        }
        break;

      //======================================================== Click ===
      case 501:     // Returned from interactive update.
      {
        // After the Profile button the earlier completeness stands; only the automatic path takes
        // it from the editor's button.
        if( ! fromButton_ )
        {
          infoComplete_ = (! so.equals( CANCEL ));  // Done unless Cancel button.
        }
        if( infoComplete_ )
        {
          profile_ = FeProfile.getData();  // Get the edited profile data.
          if( ! fromButton_ )
          {
            // We know all fields are set.
            close( OK );
          }
          else
          {
            // If activated by Profile button, the user needs to hit OK.
            fLookUp.setEnabled(false);
            butGrp_.setDefault(fOk);
          }
        }
        setButtons();
        break;
      }

      case 504:
        ans_ = so;  // Save the button pressed.
        break;
      
      case 700:
      {
        // Any id change invalidates the loaded profile until a new lookup runs.
        infoComplete_ = false;
        
        // With a blank id OK becomes the default even though it stays disabled.
        boolean bef = (so.trim().length() > 0);
        fLookUp.setEnabled(bef);
        if (bef)
          butGrp_.setDefault(fLookUp);
        else
          butGrp_.setDefault(fOk);

        setButtons();
        break;
      }

    }
    return ( ok );
  }

  public GRow getProfile()
  {
    return profile_;
  }

  //------------------------------------------------------------------------------
  // Show the profile summary lines and return whether the info is complete.
  //------------------------------------------------------------------------------
  private boolean setInfoText()
  {
    // Without a panel the result is true unless the prefill file is in use.
    boolean ok = (!fUseFile_);
    
    // One-slot holder through which the panel returns its lines.
    String[][] s = new String[1][];
    s[0] = null;
    String[] ss = null;
    if (pan_ != null)
    {
      ok = pan_.onChange(1001, profile_, s, null);
      ss = s[0];
    }
    // With no lines from a panel, a single line shows getFullName with argument 4.
    if (ss == null)
    {
      ss = new String[1];
      ss[0] = FeProfile.getFullName(profile_, 4);
    }
    // Lines beyond those given keep their earlier text.
    int len = Math.min(TEXTLINES,  ss.length);
    for (int l = 0; l < len; l++)
      txt_[l].setText(ss[l]);
    return ok;
  }

  /**
   * Must be called before onStart, which reads data_ to build the combos.
   */
  public void setData(GRow deF)
  {
    data_ = deF;
  }
}
