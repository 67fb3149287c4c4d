/*
 * Builds an about panel: onStart places two pictures, a title, an OK button and a column of text
 * lines at fixed pixel positions, moving yOffset down by cyCell for each line. In an applet,
 * onStart first asks the browser for permission to read system properties and stops adding lines
 * if that fails. onOpen sets the window title, and onChange closes the panel when the OK button
 * sends message 800.
 */
package exc.fe;

import com.ms.security.PermissionID;
import com.ms.security.PolicyEngine;

import exc.com.GUtil;
import exc.com.WCDate;
import exc.gx.G;
import exc.gx.GButton;
import exc.gx.GButtonGroup;
import exc.gx.GGroupbox;
import exc.gx.GPanel;
import exc.gx.GPicture;
import exc.gx.GText;
import exc.sys.Sys;

import netscape.security.PrivilegeManager;

public class FeAbout extends GPanel
{
  private static final int cyCell = 16;
  private static String TITLE = G.gs("IEF");
  /**
   * Each row pairs a system property name with a label key. The last row reads user.home in an
   * applet and user.dir otherwise, and that choice is made once, when the class loads.
   */
  private static final String prop[][] =
    {
      {"java.version" ,G.gs_("JV1")},
      {"java.vendor"  ,G.gs_("JV2")},
      {"os.name"      ,G.gs_("OS1")},
      {"os.version"   ,G.gs_("OS2")},
      {GUtil.isApplet()?"user.home":"user.dir", G.gs_("WDR")}
    };

  public FeAbout()
  {
    super(false);
    // Installer mode uses a wider, shorter 620 by 220 panel instead of 380 or 410 by 260.
    if (GUtil.ersInstaller())
      setSize(620,220);
    else
      setSize(G.isUI(G.UI_CLASSIC) ? 380 : 410 ,260);
  }

  public void onStart()
  {
    int xOffset = 5,yOffset = 5;
    GPicture fPic1 = new GPicture("ibmlogo2.gif");
    add(xOffset, yOffset, fPic1);

    // Setup 2nd picture (under logo)
    yOffset = 85;
    GPicture fPic2 = new GPicture("sum2.gif");
    add(xOffset+15, yOffset, fPic2);

    xOffset = 90;
    yOffset = 10;
    GText txt = new GText(TITLE);
    add(xOffset, yOffset, txt);

    //-----------------------------
    // OK Button (GButonGroup is used here to get default key)
    //-----------------------------
    GButtonGroup bg = new GButtonGroup();
    add(bg);
    GButton but = new GButton(OK);
    but.setMessage(800);
    // The button sits 4 pixels in from the right and 21 up from the bottom of the panel size cx by
    // cy. Making it the group default lets the default key press it.
    add(cx-75-4, cy-21, 75, CYBUTTON, but);
    bg.add(but);
    bg.setDefault(but);

    // Other text
    yOffset += cyCell;
    // yOffset was reset to 10 for the title, so this line lands at 26 and the next at 42.
    txt = new GText(G.gss_("CR1", f(WCDate.getYear(G.today()))));
    add(xOffset, yOffset, txt);

    yOffset += cyCell;
    txt = new GText(G.gs_("BAS22"));
    add(xOffset, yOffset, txt);

    // The groupbox rule is drawn at 42 + 25 = 67. Backing up 8 to 59 puts the first property line
    // at 75.
    yOffset += cyCell+9;
    GGroupbox grp = new GGroupbox();
    add(xOffset, yOffset, cx-xOffset-20, 2, grp);
    yOffset -= 8;
    // System props
    if (GUtil.isApplet())
    {
      try
      {
        if (GUtil.ie)
        {
          PolicyEngine.assertPermission(PermissionID.PROPERTY);
        }
        else if (GUtil.ns)
        {
          PrivilegeManager.enablePrivilege("UniversalPropertyRead");
        }
      }
      catch (Throwable t)
      {
        // On failure the property, server and version lines are all skipped, while the pictures,
        // title and OK button stay.
        return;
      }
    }
    for (int i=0; i < prop.length; i++)
    {
      yOffset += cyCell;
      String s;
      // In installer mode the user.home row shows only homedir_, with no label.
      if (GUtil.ersInstaller() && prop[i][0].equals("user.home"))
        s = GUtil.homedir_;
      else
        s = prop[i][1] + " = "+System.getProperty(prop[i][0]);
      txt = new GText(s);
      add(xOffset, yOffset, txt);
    }

    if (GUtil.getOnline())
    {
      yOffset += cyCell;
      txt = new GText(G.gs_("SVR")+" = "+G.getHost().getHost());
      add(xOffset, yOffset, txt);
    }

    yOffset += cyCell;
    txt = new GText(G.gss_("AV1", new String[]
                                          {
                                            Sys.getVersion()+","+Sys.getObfuscate(),
                                            G.gs_("PRD")
                                          }));
    add(xOffset, yOffset, txt);
  }

  //---------------------------------------------
  // Respond to window opening
  //---------------------------------------------
  public boolean onOpen()
  {
    setTitle(G.gs_("ABT")+" "+TITLE);
    return true;
  }

  //--------------------------------------------
  // Respond to events
  //--------------------------------------------
  public boolean onChange(int msg, Object o1, Object o2, Object o3)
  {
    switch (msg)
    {
      // Only message 800 closes the panel. Other messages are ignored but still return true.
      case 800 : close(); break;
    }
    return true;
  }
}
