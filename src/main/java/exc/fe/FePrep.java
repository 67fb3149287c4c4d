/*
 * Lets the user pick a record of one kind and loads its profile from the host. setPrep must be
 * called before onStart and onOpen, since both read prep_ and build their texts from it. onStart
 * lists the rows of the PREP data whose column 4 equals prep_; choosing one (500) stores it in
 * grBase. OK (600) pops a progress message that posts 601, which fetches the profile and the
 * prefill data for the id in column 0 in one batch. Afterwards, getProfile returns the loaded
 * profile, or null if nothing was loaded.
 */
package exc.fe;

import exc.client.GHost;
import exc.com.GRow;
import exc.gx.G;
import exc.gx.GButton;
import exc.gx.GButtonGroup;
import exc.gx.GList;
import exc.gx.GMessage;
import exc.gx.GPanel;
import exc.gx.GPicture;
import exc.gx.GText;
import exc.gx.GXItem;

import java.awt.Color;

public class FePrep extends GPanel
{
  private GRow		grBase=null;
  private GRow		grProf=null;
  private GButtonGroup	butGrp_=null;
  private GButton	fOk=null;
  private GButton       fCancel=null;
  private static final int cyCell=18;
  /**
   * Static, so every instance shares the title most recently set by onOpen.
   */
  private static String TITLE;
  private GList         lst=null;
  /**
   * Created once in onStart and reused; case 601 closes it after each load.
   */
  private GMessage      apop_=null;

  private String prep_;

  public FePrep()
  {
    // The classic UI uses a narrower dialog.
    setSize(G.isUI(G.UI_CLASSIC)?380 :420,174);
  }

public void onStart()
{
  boolean ui=G.isUI(G.UI_CLASSIC);

  apop_=new GMessage(OMP, 0x1000);
  GXItem item;
  int x0=ui?50 :60;
  int y=3;
  add(ui?15 :5,y,new GPicture("prep3.gif"));
  // Only the non-classic UI shows this instruction text.
  if (!ui)
  {
    item=new GText(G.gss("PTX",prep_.equals("P") ? G.gs_("PRE").toLowerCase() : G.gs_("SUB").toLowerCase()));
    item.setFont(G.INST_FONT);
    item.setForeground(G.COLOR_INST);
    add(x0,15,item);
  }

  y+=ui?30 :50;

  lst=new GList();
  lst.setMessage(500);
  lst.setBorder(Color.black);
  String s;
  if (prep_.equals("P"))
    s=G.gss_("PTS", G.gs_("PRE"));
  else
    s=G.gss_("PTS", G.gs_("SUB"));

  // The non-classic UI shows no column heading, because its instruction text is already above the
  // list.
  if (!ui)
    s="";
  lst.addColumn(278,s);
  add(x0,y,0,90,lst);

  GRow preps=G.data.getRow("PREP").getRow(1);
  GRow preprow=null;
  int cRow=preps.count();
  for (int i=0;i<cRow;i++)
  {
    preprow=preps.getRow(i);
        String disable = preprow.getText(4);
    // Keeps only rows whose column 4 equals prep_; each kept row is stored as the list item's
    // object.
    if (!preprow.getText(4).equals(prep_))
    {
      continue;
    }
    lst.add(FeProfile.getFullName(preprow,1),preprow);
  }
  // The buttons go below the list, 20 lower in the classic UI.
  y=lst.bottom()+(ui ?20 :0);

  x0=20;

  // OK Button
  fOk=new GButton(OK);
  fOk.setMessage(600);
  add(ui ? 245 : right() - 20 - 120, y + 10, 60, CYBUTTON, fOk);

  // Cancel Button
  fCancel=new GButton(CANCEL);
  fCancel.setMessage(800);
    add(ui ? 315 : fOk.right() + 10,  y + 10, 60, CYBUTTON, fCancel);
  x0+=90;

  butGrp_=new GButtonGroup();
  add(butGrp_);
  butGrp_.add(fOk);
  butGrp_.setDefault(fOk);
  butGrp_.add(fCancel);
}
//------------------------------------------------------------------
//	onOpen -
//------------------------------------------------------------------
public boolean onOpen()
{
  // Cleared on each open, so a cancelled or failed run leaves getProfile returning null.
  grProf=null;
  String s;
  if (prep_.equals("P"))
    s=G.gss_("SFR", G.gs_("PRE"));
  else
    s=G.gss_("SFR", G.gs_("SUB"));

  TITLE=s;
  setTitle(TITLE);
  if (lst!=null && lst.count()>0)
    lst.select(0);
  return true;
}
//------------------------------------------------------------------
//	onChange -
//------------------------------------------------------------------
	public boolean onChange(int what, Object src, Object item, Object notify)
	{
		switch (what)
		{
			case 500: // List
			{
				String s=lst.getSelectedItem();
				// The title becomes the base title plus the selected item.
				setTitle(TITLE+" "+s);
				grBase=(GRow)lst.getSelectedObject();
				break;
			}

			case 600: // Ok
			{
				// With nothing selected, OK closes without the OK result.
				if (grBase==null)
				{
					close();
					break;
				}
				if (grBase!=null)
				{
					apop(apop_,PRQ,601);
					break;
				}
				close(OK);
				break;
			}

			case 601: // load profile
			{
				GHost host=G.getHost();
				// Both requests are batched, so the results are indexed 0 for the profile and 1
				// for the prefill.
				host.startBatch();
				String id=grBase.getText(0);
				host.getProfile(id); // result 0
				host.getPrefill(id); // result 1
				int rc=host.invokeBatch();
				apop_.close();
				if (rc!=0) // Fail
				{
					errorBox(host.getText());
					close();
					break;
				}
				else
				{
					// The prefill row is stored in SYS@PREFILL under the same id used for the
					// request.
					grProf=(GRow)host.getResult(0);
					((GRow)G.vars.getVar("SYS@PREFILL")).setRow(id,(GRow)host.getResult(1));
				}
				// This runs only after a successful load; the failure path leaves after close().
				close(OK);
				break;
			}

			case 800: // Cancel
			{
				close();
				break;
			}
		}
		return true;
	}

	//------------------------------------------------------------------
	//	getProfile -
	//------------------------------------------------------------------
	protected GRow getProfile()
	{
		return grProf;
	}
	//------------------------------------------------------------------
	//	setData -
	//------------------------------------------------------------------
	public void setData(GRow row)
	{
		// The first call keeps the given row itself; later calls load the new row into the row
		// already held instead of replacing it.
		if (grBase==null)
			grBase=row;
		else
			grBase.load(row);
	}
	//------------------------------------------------------------------
	//	getData -
	//------------------------------------------------------------------
	public GRow getData()
	{
		return grBase;
	}
	//------------------------------------------------------------------
	//	setPrep -
	//------------------------------------------------------------------
	public void setPrep(String prep)
	{
		prep_=prep;
	}
}
