/*
 * Runs the registration dialog, which collects an employee number and last name, plus company and
 * country when company data was supplied. setData must run before onStart, because onStart builds
 * the two combos only when data_ is non-null. OK (100) checks required fields, then opens a
 * message popup with 101; case 101 sends the row to host "proffill". On success it calls
 * FeLogon.fe.launchItReg with the returned results, and 102 closes the dialog with OK. Picking a
 * company (300) refills the country combo from that company's nested rows.
 */
package exc.fe;

import exc.client.GHost;
import exc.com.GRow;
import exc.gx.G;
import exc.gx.GButton;
import exc.gx.GButtonGroup;
import exc.gx.GCombo;
import exc.gx.GEntry;
import exc.gx.GMessage;
import exc.gx.GPanel;
import exc.gx.GPicture;
import exc.gx.GText;

public class FeReg extends GPanel
{
  private GButtonGroup butGrp_ = null;
  private GButton fOk = null;
  private GButton fCancel = null;
  private GEntry fEmpId = null;
  private GEntry fEmpLast = null;
  private GCombo fCountry = null;
  private GCombo fCompany = null;
  private GHost host = null;
  private GMessage apop_ = null; 
  private String ser_ = null;
  private String inf_ = null;
  private String emp_ = null;
  private GRow profile_ = null;
  private GRow data_ = null;
 
  /**
   * Read once at construction; it picks the panel height and field offsets for the classic or the
   * newer UI.
   */
  private boolean classic_ = G.isUI(G.UI_CLASSIC);

  public FeReg()
  {
    setSize(340,classic_ ? 140 : 185);
  }

  public void onStart()
  {
    GPicture fPic = new GPicture("prof4.gif");
    add(3,5,fPic);

    int cxBut = 70;
    int xOffset = classic_ ? 140 : 170;
    int yOffset = classic_ ? 25 : 35;

    // The registration-specific employee-number label is used when set, with SYS@EMPNO as the
    // fallback; the mask below follows the same order.
    ser_  = G.vars.getText("SYS@RF_EMPNO");
    inf_ = G.vars.getText("SYS@REGINFO");
    if ( ser_.length() == 0 )
      ser_ = G.vars.getText("SYS@EMPNO");
    emp_ = G.vars.getText("SYS@EMP");
  
    if ( classic_ )
      add(35,1,new GText(G.gss_("EYS",inf_)));
    else
    {
      GText txt = new GText(G.gss_("EYS",inf_));
      txt.setFont(G.INST_FONT);
      txt.setForeground(G.COLOR_INST);
      add(50,7,txt);
    }

    fEmpId = new GEntry();
    fEmpId.setKeyMessage(700);
    fEmpId.setLabelc(ser_);
    String s = G.vars.getText("SYS@RF_EMPNOMASK");
    if ( s.length() == 0 )
      s = G.vars.getText("SYS@EMPNOMASK");
    if ( s.length() > 0 )
      fEmpId.setMask(s);
    add(xOffset,yOffset,150,18,fEmpId);
    yOffset += 20;

    fEmpLast = new GEntry();
    fEmpLast.setLabelc(G.gs_("LN1"));
    add(xOffset,yOffset,150,18,fEmpLast);

    // If there is no company data, we do not need these.
    if ( data_ != null )
    {
      GRow gra = null;
      GCombo cb;
      fCompany = cb = new GCombo();
      cb.setLabelc("Company");
      cb.setEntry(false);
      cb.setMessage(300);

      // Each data row holds a display name in column 1 and a nested row of countries in column 2;
      // maxcty records the largest country count across all companies.
      GRow gr = data_;
      int cnt = gr.count();
      int maxcty = 0;

   		gr.sort(1,true);
      for ( int i = 0; i < cnt; i++ )
      {
        gra = gr.getRow(i);
        cb.add(gra.getText(1),gra);
		    maxcty = Math.max(maxcty,gra.getRow(2).count());
      }
      yOffset += 20;
      add(xOffset,yOffset,150,18,cb);
      // With only one company the combo is hidden, and the country combo takes its slot because
      // yOffset is not advanced a second time.
      cb.setVisible(cnt > 1);

      fCountry = cb = new GCombo();
      cb.setLabelc("Country");
      cb.setEntry(false);
      cb.setMessage(400);
      if ( cnt > 1 )
        yOffset += 20;
      add(xOffset,yOffset,150,18,cb);
      // The country combo is hidden unless some company has more than one country.
      cb.setVisible(maxcty > 1);
      if ( !classic_ )
        cb.setRows(4);

      // A single company is preselected, and case 300 is called directly so its countries are
      // filled without user action.
      if ( cnt == 1)
      {
        gra = gr.getRow(0);
        s = gra.getText(1);
        fCompany.setText(s);
        onChange(300,s,null,gra);
      }
    }

    butGrp_ = new GButtonGroup();
    add(butGrp_);

    xOffset = 10;
    yOffset = cy - 26;

    fOk = new GButton(OK);
    fOk.setMessage(100);
    add(xOffset,yOffset,cxBut,CYBUTTON,fOk);
    butGrp_.add(fOk);
    butGrp_.setDefault(fOk);

    xOffset = fOk.right() + 20;

    fCancel = new GButton(CANCEL);
    fCancel.setMessage(200);
    add(xOffset,yOffset,cxBut,CYBUTTON,fCancel);
    butGrp_.add(fCancel);
  }

  public boolean onOpen()
  {
    setTitle(G.gss_("NRS",emp_));

    setCursor(fEmpId);

    return true;
  }

  @Override
  public boolean onChange(int msg, Object o1, Object o2, Object o3)
  {
    getText(o1);

    switch( msg )
    {
      case 100:  // ok
        if ( fEmpId.isBlank() )
          error(fEmpId,REQUIRED);
        else if ( fEmpLast.isBlank() )
          error(fEmpLast,REQUIRED);
        else if ( fCompany != null && fCompany.isVisible() && fCompany.isBlank() )
          error(fCompany,REQUIRED);
        else if ( fCountry != null && fCountry.isVisible() && fCountry.isBlank() )
          error(fCountry,REQUIRED);
        else
        {
          // The message number 101 passed to apop is the case that performs the host request.
          apop_ = new GMessage(OMP,4096);
          apop(apop_,PRQ,101);
        }
        break;

      case 101:
        {
          int rc = 0;

          host = G.getHost();
          GRow gra = new GRow();
          // Row layout sent to the host: 0 employee id, 1 last name, 2 company code, 3 country
          // code, 4 profile control row.
          gra.setText(0,fEmpId.getText().trim());
          gra.setText(1,fEmpLast.getText().trim());
          // Company and country are sent only when company data was set; with no data these
          // combos are null.
          if ( fCompany != null && fCountry != null )
          {
            // Each cast assumes the selected object is the GRow that was stored with the combo
            // entry; column 0 of that row is the code that gets sent.
            gra.setText(2,((GRow)fCompany.getSelectedObject()).getText(0).trim());
            gra.setText(3,((GRow)fCountry.getSelectedObject()).getText(0).trim());
          }
          gra.setRow(4,G.vars.getProfileCtl());
          rc = host.exec("proffill",gra);
          // The popup is closed before rc is checked, so both the success and the error paths
          // dismiss it.
          apop_.close();

          if ( rc == 0 )
          {
            profile_ = (GRow)host.getResult();
            try
            {
              GRow cfg = (GRow)host.getResult("config");
              GRow cfgp = (GRow)host.getResult("profiles");
              String cfgl = (String)host.getResult("lang");

              FeLogon.fe.launchItReg(cfg,cfgp,cfgl,profile_);
            }
            catch ( Exception e )
            {
              // An exception from the result casts or from launchItReg is shown, and the break
              // skips 102, so the dialog stays open.
              errorBox(e.getMessage());
              break;
            }

            onChange(102);
          }
          else
            errorBox(host.getText());
        }
        break;

      case 102:
        close(OK);
        break;

      case 200:  // cancel
        close();
        break;

      case 300: // company
      {
        // Clearing first keeps countries from a previously selected company out of the list; o3 is
        // that company's GRow.
        GCombo cb = fCountry;
        cb.removeAll();
        GRow gr;
        GRow gra = null;
        gr = ((GRow)o3).getRow(2);
        int cnt = gr.count();
  	    gr.sort(1,true);
        for ( int i = 0; i < cnt; i++ )
        {
          gra = gr.getRow(i);
          cb.add(gra.getText(1),gra);
        }
        // A lone country is auto-selected; otherwise the text is cleared, so case 100 reports it
        // as required when visible.
        if ( cnt == 1 )
          cb.setText(gra.getText(1));
        else
          cb.setText("");
      }
      break;

      default:
        break;
    }
    return true;
  }

  /**
   * Stays null until case 101 completes a successful host request.
   */
  public GRow getProfile()
  {
    return profile_;
  }

  /**
   * Must be called before onStart; when data_ is null, the company and country combos are never
   * created or sent.
   */
  public void setData(GRow gr)
  {
    data_ = gr;
  }
}
