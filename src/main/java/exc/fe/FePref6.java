package exc.fe;

import exc.com.GRow;
import exc.com.GUtil;
import exc.gx.G;
import exc.gx.GCombo;
import exc.gx.GPanel;
import exc.gx.GText;

import java.awt.Font;

public class FePref6 extends GPanel
{
  private GCombo  fPDAApp= null;
  private GRow drSysOptions=null;
  private GRow drSysData=null;
  private String[] pdaList=null;

	public static int PDA_APP =0;		// index into pda/pim app table
	public static int PDA_APP_ID =1;	// pda/pim app unique id

//------------------------------------------------------------------
//	onStart -
//------------------------------------------------------------------
public void onStart()
{
  if (!G.isUI(G.UI_CLASSIC))
		setBackground(G.COLOR_DIALOG_BACKGROUND);

  GText text1 = new GText();
	text1.setText(G.gs("IMF"));	
  text1.setFont(G.isUI(G.UI_CLASSIC)?G.getFont("Helvetica",Font.BOLD,12) :G.INST_FONT_BOLD);
	text1.setForeground(G.isUI(G.UI_CLASSIC)?G.COLOR_SELECTED :G.COLOR_INST);
	add(20, 4, text1);

	int x0=100;
	int y=35;
	fPDAApp= new GCombo();
  	fPDAApp.setLabelc(G.gs("PAP"));  
  	fPDAApp.setEntry(false);
  	fPDAApp.setSearch(true);
  	add(x0, y,  250, 18,  fPDAApp);
  	// pdaList is filled by message 1000, so onStart assumes that check has already run; a null
  	// list would throw here.
  	for(int i=0; i<pdaList.length; i++)
  	{
	    // Each pda app entry is id~description
	    String[] data =  GUtil.getTokens(pdaList[i],'~');
	    // Tokens are id~description: the description is shown and the id is stored as the item's
	    // object. An entry without '~' would fail on data[1].
	    fPDAApp.add(data[1],data[0]); // place app name into the combo's list
  	}
  	// "XX" is the id of the "None" choice, also used in onOpen and onClose.
  	fPDAApp.add("None","XX");
}
//---------------------------------------------------
//	onOpen -
//---------------------------------------------------
public boolean onOpen()
{
	reloadData();

	// The "none" text is shown for the "XX" id; otherwise the stored app name is what
	// ends up shown.
	if (drSysData.getRow("PDAAPP").getText(PDA_APP_ID).equals("XX"))
		fPDAApp.setText("None");
	else
   	fPDAApp.setText(drSysData.getRow("PDAAPP").getText(PDA_APP));

	setCursor(fPDAApp);

	return true;
}
//---------------------------------------------------
//	onClose -
//	this stores the selected PDA/PIM application
//	in the profile data
//---------------------------------------------------
  public boolean onClose(Object notify)
  {
    //-get drSysData for PDA Option
    GRow drPDAAPP = drSysData.getRow("PDAAPP");

    // Choosing "None" stores an empty name and the id "XX"; any other choice stores the shown name
    // and its id.
    if (((String) fPDAApp.getObject()).equals("XX"))
	{
    	drPDAAPP.setText(PDA_APP,"");
    	drPDAAPP.setText(PDA_APP_ID,"XX");
	}
    else
	{
		drPDAAPP.setText(PDA_APP,fPDAApp.getText());

		drPDAAPP.setText(PDA_APP_ID,(String)fPDAApp.getObject());
	}

    return true;
  }
//------------------------------------------------------------------
//	onChange -
//------------------------------------------------------------------
public boolean onChange(int what, Object src, Object item, Object notify)
{
	GPanel.getText(src);

	switch ( what)
	{
		case 1000: // Should we do this routine
		{
			// All three conditions must hold: SYS@PDA is "Y", the PDAAPPS table is not empty, and
			// no bit in 0x70 of getUWho is set.
			boolean blocking = G.vars.getText("SYS@PDA").equals("Y");

			pdaList = G.vars.getTable("PDAAPPS");

            return blocking & ( pdaList != null && pdaList.length > 0 )&( (GUtil.getUWho() & 0x70 ) == 0 );
		}
	}		

	return true;
}
  // Reread the database, this might be changed
  private void reloadData()
  {
    // Reads the profile again on each open so that changes made elsewhere are picked up; the PDA
    // data is row 6 of part 0.
    FePref prefs= ((FePref) G.createObject("exc.fe.FePref"));
    drSysOptions = FeProfile.getPart(prefs.getData(),0);
    drSysData=drSysOptions.getRow(6);
  }
}
