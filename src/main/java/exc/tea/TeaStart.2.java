/*
 * Drives a tabbed form editor. The constructor fixes the read-only state and header fields,
 * getMenuBar builds four menus and keeps the frame, and onStart then lays out a status line, a tab
 * strip, one sub-panel per visible section read from the MAIN variables, and an optional toolbar.
 * onStart dereferences frame_ and view_, which only getMenuBar assigns, so getMenuBar must run
 * first. Menu commands, toolbar buttons and tab events all arrive in onChange as numeric codes,
 * and some cases post or call further codes (600 to 601, 708 to 709, 999 to 2000). Saving runs
 * through confirmClose, onChange 600/601 and saveForm, which writes a local draft or sends the
 * data to the host, while secs_ and secso_ map tab positions to sections for the navigation, menu
 * and save code.
 */
package exc.tea;

import com.ms.security.PermissionID;
import com.ms.security.PolicyEngine;

import exc.client.GHost;
import exc.com.GRow;
import exc.com.GUtil;
import exc.fe.FeFormInt;
import exc.fe.FeForms;
import exc.fe.FeHDLog;
import exc.fe.FeHDNew;
import exc.fe.FeList;
import exc.fe.FeProfile;
import exc.gx.G;
import exc.gx.GMessage;
import exc.gx.GPanel;
import exc.gx.GTabs;
import exc.gx.GText;
import exc.gx.GToolButton;
import exc.gx.GToolbar;
import exc.gx.GVar;
import exc.gx.GXFrame;
import exc.gx.GXItem;

import java.awt.CheckboxMenuItem;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.MenuShortcut;
import java.awt.event.InputEvent;

import netscape.security.PrivilegeManager;

/**
 * Implements FeFormInt by reading and writing the form key (CLM column 0) and name (CLM column 3);
 * the name and status setters store nothing.
 */
public class TeaStart extends GPanel
  implements FeFormInt
{
  /**
   * Static so enablePerDiem can reach it; it stays hidden until enablePerDiem(true) is called.
   */
  private static GToolButton pdButton_ = null;
  
  /**
   * Label of the compress item in the Edit menu; read again in onStart.
   */
  protected static String COMPTAB = G.gs("CE1");
  private MenuItem meSave_ = null,
                   meBack_ = null, meNext_ = null, meRec_ = null;
  /**
   * Static so enableCompress works without an instance; getMenuBar creates it, so enableCompress
   * needs getMenuBar to have run.
   */
  private static MenuItem meCompress_ = null;
  /**
   * Save target of the pending save, one of NONE, DISK or SERVER; set by case 600 and read by case
   * 601.
   */
  private int save2disk_ = 0;
  /**
   * DISK writes a local draft, SERVER sends an existing draft to the host, and NONE leaves the
   * choice to saveForm's online and draft checks.
   */
  private static final int NONE = 0, DISK = 1, SERVER = 2;

  /**
   * Left edge of the tab strip and sub-panels: 0 in the classic UI, 3 otherwise.
   */
  private static final int XTAB = G.isUI(G.UI_CLASSIC) ? 0 : 3;
  private static final int YTAB = 0;
  /**
   * Fixed tab strip width in the classic UI; other UIs use the panel width cx instead.
   */
  private static final int CXTAB = 630;
  
  /**
   * View-menu checkbox for the list option, created in onStart only when ELIST is set; its state
   * is stored as option 3 of the user profile.
   */
  protected static CheckboxMenuItem fList = null;
  
  private GTabs theTabs_ = null;
  private GPanel lastOpen = null;
  private Menu view_ = null;
  /**
   * One row per section: [0] the created section object, [1] the same object once added as a child
   * component, [2] its tab position as an Integer, set only for sections that became tabs.
   */
  private Object[][] secso_ = null;
  private boolean fActMenu_ = false;
  
  private MenuItem mbUnlock_ = null;
  /**
   * Section index, not tab position, of the section last shown.
   */
  private int lastShow_= 0;

  /**
   * Tokens of each MAIN variable split on '~': [0] key tested by Tea.isMainVisible, [1] tab and
   * View-menu label, [2] class to create, [3] tab tip text, [4] optional extra info.
   */
  private String[][] secs_ = null;

  private FeForms feForms_ = null;
  /**
   * Progress message shown during a save or receipt request; closed by saveForm or case 709.
   */
  private GMessage apop_ = null;
  /**
   * Set once case 2000 has saved a draft and closed the frame; case 4000 returns it.
   */
  private boolean abort_ = false;
  /**
   * 'C' when the save ends by closing the form, 'S' when the form stays open.
   */
  private char closetype_;
  private TccSubP subp_;
  private String label_;
  protected GPanel teaName_;
  
  private GToolButton fBack = null;
  private GToolButton fNext = null;
  private static GToolButton fAdvance_ = null;
  private boolean tb;
  /**
   * Answer of the start dialog, stored by case 599 and tested by case 1333.
   */
  private Object o1_ = null;
  private GXFrame frame_ = null;
  /**
   * True when onOpen should launch the start dialog through case 1333.
   */
  private boolean post_;
  
  private GToolButton fSwitch_ = null;
  /**
   * Pool id taken from a "P:<id>" save answer; non-empty means saveForm reassigns the form to that
   * pool instead of sending it.
   */
  private String poolid_ = "";
  /**
   * Full status text when setStatus had to shorten it; shown by the more link in case 777.
   */
  private String statmsg_ = "";
  private GText fStatus_;
  /**
   * Height of the status line.
   */
  public static final int adj_ = 8;

  // Flashing of the Next button
  private boolean flash_ = true;
  /**
   * Colour toggles made so far; case 889 stops at 100.
   */
  private int flashcnt_ = 0;

  public TeaStart()
  {
    setSize(0, 0);
      
    boolean ro = true;
    boolean read = GUtil.isRead();

    feForms_ = (FeForms)G.createObject("exc.fe.FeForms");

    int who = GUtil.getWho();

    // Codes 4, 16 and 16384 first write the user's full name into the WRK row (column 1 for 16384,
    // column 0 otherwise) and then fall through to case 1, sharing its read-only and header
    // handling; any other code leaves ro true and the form protected.
    switch(who)
    {
      case 4:
      case 16:
      case 16384:
        String wname = FeProfile.getFullName(G.data.getRow("USER"));
        G.data.getRow("WRK").setText(who != 16384 ? 0 : 1, wname);

      case 1:
          ro = read;

          //Set some fields for the header
          if (!ro)
          {
            GRow clmrow = G.data.getRow("CLM");
            clmrow.setText(1, GUtil.getFormType());
            clmrow.setText(2, GUtil.getFormName());
          }
          break;
      
    }

    // Without the U right the form is protected whatever the role allows.
    if (!G.hasRights("U"))
      ro = true;

    G.setProtect(ro);
    setProtect(ro);

// ** System init
    TccBase.onStartEx();

// ** Add profile listener
    FeProfile.addListener(this);

// ** Init stuff
    fActMenu_ = G.vars.getText("ACCTMENU").equals("Y");
    
    String nc = G.vars.getText("NAME_CLASS");
    
    // An empty NAME_CLASS selects the default name dialog class.
    if (nc.length() == 0)
      nc = "exc.tea.TeaName";
    
    teaName_ = (GPanel)G.createObject(nc);
        
    // Toolbar presence is copied once here; onStart, setButtons and the notes labels test this
    // copy.
    tb = TccBase.toolbar_;
    // Reset since the field is static; setAdvButton then does nothing until onStart creates a new
    // Advance button.
    fAdvance_ = null;
  }

  public void onStart()
  {
    boolean ui = G.isUI(G.UI_CLASSIC);

    if (!ui)
      setBackground(G.COLOR_DIALOG_BACKGROUND);

    COMPTAB = G.gs("CE1");

    GXItem comp;

      comp = fStatus_ = new GText();
      comp.setVisible(true);
      comp.setResize(2);
      
      comp.setForeground(G.COLOR_SELECTED);
      
      // A panel reaching past the frame's right edge is narrowed to fit; e.g. x 10 and cx 640 in a
      // 600-wide frame give width 590.
      int pcx = frame_.getSize().width;

      if (x + cx > pcx)
        setSize(pcx - x, cy);

      add(4, 39, cx - 8, adj_,  comp);
  
    theTabs_ = new GTabs(); 

// ** Non-tabable for several reasons: we use onChange(), we
// ** switch sub-panels, etc.
    theTabs_.setTabable(false);
    
// ** Vertical offset used when an installation is present
int gmcy = 8;

    // The tab strip moves down when a toolbar is shown (40 or 56 px, classic or other UI) or an
    // installation is present (52 or 70 px with a toolbar, gmcy without), and loses height to
    // match.
    if (!TccBase.hasInst())
    {
      if (ui)
      {
        if (tb)
          add(XTAB, 40 + YTAB, CXTAB, cy - 31 - 10, theTabs_);
        else
          add(XTAB, YTAB, CXTAB, cy - 2, theTabs_);
      }
      else
      {
        if (tb)
          add(XTAB, 56 + YTAB, cx - 7, cy - 48 - 10, theTabs_);
        else
          add(XTAB, YTAB, cx - 7, cy - 20, theTabs_);
      }
    }

    else if (ui)
    {
      if (tb)
        add(XTAB, 52 + YTAB, CXTAB, cy - 41 - gmcy, theTabs_);  
      else
        add(XTAB, YTAB + gmcy, CXTAB, cy - 2 - gmcy, theTabs_);  
    }

    else    
    {
      if (tb)
        add(XTAB, 70 + YTAB, cx - 7, cy - 59 - gmcy, theTabs_);  
      else
        add(XTAB, YTAB + gmcy, cx - 7, cy - 20 - gmcy, theTabs_);  
    }
  
    // Each MAIN variable gives one section.
    GVar[] vs = G.vars.getVars("MAIN");
  
    secs_ = new String[vs.length][];
    
    for (int i = 0; i < vs.length; i++)
    {
      secs_[i] = GUtil.getTokens((String)vs[i].getValue(), '~');

      // A non-empty D:MAIN.<key>:0 variable becomes slot 4, growing the token array to five
      // entries if shorter; e.g. "A~Tab~cls" has 3 tokens, so the array becomes {A, Tab, cls,
      // null, text}.
      String nt = G.vars.getText("D:MAIN." + vs[i].getKey() + ":0");
      
      if (nt.length() > 0)
      {
        String[] ts = secs_[i];

        if (ts.length < 5)
        {
          ts = new String[5];
          System.arraycopy(secs_[i], 0, ts, 0, secs_[i].length);
        }

        ts[4] = nt;
        
        secs_[i] = ts;
      }
    }
    
    secso_ = new Object[secs_.length][3];

    // path is the section index to show first, vpath the number of tabs so far, vi maps tab
    // position to section index, and ttip is the tab position of the first section flagged through
    // alvt[1].
    int path = -1, vpath = 0;
    int[] vi = new int[secs_.length];
    int ttip = -1;
    String[] alvt = new String[2];

    // Back and Next head the View menu; section labels follow below the separator.
    view_.add(meBack_ = FeList.mkMenu(G.gs("BCK") + "...", "BCK", 'B'));
    view_.add(meNext_ = FeList.mkMenu(G.gs("NXT") + "...", "NXT", 'N'));

    view_.addSeparator();

  int cy_ = getOrigCY();

  for (int j = 0; j < secs_.length; j++)  // Main
  {
    // Each section class is created and asked with code 1000 to fill alvt: alvt[0] starting with
    // 'P' makes it a tab and child panel, alvt[1] starting with 'Y' flags it for ttip.
    GXItem format = (GXItem)G.createObject(secs_[j][2]);
    GXItem panel = (GXItem)secso_[j][1];
    format.onChange(1000, null, null, alvt); 

    if (Tea.isMainVisible(secs_[j][0]))
    {
      // Visible sections whose alvt[0] doesn't start with 'P' get no tab, no View item and no tab
      // position.
      if (alvt[0].charAt(0) == 'P')
      {
        if (panel == null)    
        {
          panel = format;
          format.setTabable(true);

          // Sub-panels follow the tab strip's placement but sit below the tab headers and 2 or 3
          // px inside it; their height comes from getOrigCY rather than cy.
          if (!TccBase.hasInst())
          {
            if (ui)
            {
              if (tb)
                add(XTAB + 2, 63 + YTAB, CXTAB - 4, cy_ - (56 + 10), format);
              else
                add(XTAB + 2, YTAB + 23, CXTAB - 4, cy_ - 30, format);
            }
            else
            {
              if (tb)
                add(XTAB + 3, 86 + YTAB, cx - 13, cy_ - (80 + 10), format);
              else
                add(XTAB + 3, YTAB + 28, cx - 13, cy_ - 54, format);
            }
          }

          else if (ui)
          {
            if (tb)
              add(XTAB + 2, 75 + YTAB, CXTAB - 4, cy_ - (66 + gmcy), format);  
            else
              add(XTAB + 2, gmcy + YTAB + 23, CXTAB - 4, cy_ - 30 - gmcy, format);
          }
          else
          {
            if (tb)
              add(XTAB + 3, 98 + YTAB, cx - 13, cy_ - (90 + gmcy), format);  
            else
              add(XTAB + 3, gmcy + YTAB + 28, cx - 13, cy_ - 54 - gmcy, format);
          }
        }
      
        // The first tab's section is the default to show.
        if (path == -1)
          path = j;

        // Only the first flagged section counts. Flagged on a later tab, its position becomes ttip
        // and every later tab is disabled below; flagged on the first tab, nothing is disabled and
        // lastShow_ is set to 0.
        if (ttip == -1 && alvt[1] != null && alvt[1].charAt(0) == 'Y')
        {
          if (vpath > 0)
            ttip = vpath;
          
          else
            lastShow_ = 0;
        }

        // Tab position and section index are linked both ways: vi maps forward, secso_[j][2] maps
        // back.
        vi[vpath] = j;
        secso_[j][2] = new Integer(vpath);
    
        // The label also serves as the View item's action command, which handleAction matches
        // against secs_[i][1].
        view_.add(secs_[j][1]);

        vpath++;
      }
    }

    else if (panel != null)
    {
      remove(panel);
      panel = null;
    }
    
    secso_[j][0] = format;

      secso_[j][1] = panel;
  }

  // ELIST's first char gives the list default, which is written only when the profile lacks option
  // 3 unless the ^N form forces it. E.g. "Y^N" always sets "Y" and hides the switch; "N" sets "N"
  // only when option 3 is missing and shows the switch.
  String elist = G.vars.getText("ELIST");
  int nu = elist.length();
  boolean hsw = false, hfe = false;
  
  if (nu > 0)
  {
// ** A "^N" suffix forces the list option from ELIST
    if (nu >= 3 && elist.charAt(1) == '^' && elist.charAt(2) == 'N')
      hfe = true;

    GRow opts = FeProfile.getPart(G.data.getRow("USER"), 2).
      getRow("OPTIONS");

    if (opts.field(3) == null || hfe)
      opts.setText(3, (elist.charAt(0) == 'Y') ? "Y" : "N");

    hsw = !hfe;
    fList = new CheckboxMenuItem(G.gs("VEA"), opts.getText(3).equals("Y"));
    fList.setActionCommand("VEA");
    fList.setShortcut(new MenuShortcut((int)'A'));
    fList.addItemListener(frame_);
    
    if (hsw)
    { 
      view_.addSeparator();
      view_.add(fList);
    }
  }

  // Tabs are rebuilt from vi; each carries its section index, code 800 for selection and 801 for
  // tips, and the info text only in the classic UI.
  theTabs_.deleteAll();

  for (int j = 0; j < vpath; j++)
  {
    int q = vi[j];
  
    String info = secs_[q].length < 5 ? null : secs_[q][4];

    theTabs_.add((j + 1) + ". " + secs_[q][1] + " ", 
      800, 801, new Integer(q), ui ? info : null);
    
    // Tabs after ttip start disabled; case 800 enables the next tab each time the user reaches the
    // one before it.
    if (ttip >= 0 && j > ttip)
    {
      theTabs_.setEnabled(j, false);
      setMenuEnabled(j, false);    
    }
  }

  // With no flagged tab, the tab of section lastShow_ is selected if there is one; otherwise path
  // keeps the first tab's section.
  if (ttip == -1)
  {
    for (int j = 0; j < vpath; j++)
    {
      if (vi[j] == lastShow_)
      {
        path = lastShow_;
        theTabs_.setTab(j);
        break;
      }
    }
  }

  GPanel pp = (GPanel)secso_[path][0];
  
  // When TccCard asks for reapplying, every tab after the TccCard tab is disabled.
  if (TccCard.checkReapply())
    enableAfter("exc.tea.TccCard", false);

  Tea.onShow(pp, true);

  showPanel(pp, true);

  checkButtons(pp, true);

  lastShow_ = path;

  post_ = false;

  // A creator opening a form with an empty CLM column 3 gets the start dialog on open. NAME_POP
  // parts are [0] a flag, [1] the template for CLM 3, [2] the one for CLM 4 (reusing [1] if
  // absent), each filled with the profile's full name; a flag starting with 'N' fills the names
  // but skips the dialog.
  if (GUtil.isCreator())
  {
    String ctxt = G.data.getRow("CLM").getText(3);
    
    if (ctxt.length() == 0)
    {
      post_ = true;
      String pop = G.vars.getText("NAME_POP");
      String[] pops = GUtil.getTokens(pop, '~');
      
      if (pops[0].length() > 0 && pops.length > 1)
      {
        String[] propt = new String[1];
        propt[0] = FeProfile.getFullName(G.data.getRow("PROFILE"));

        G.data.getRow("CLM").setText(3, GUtil.parseText(pops[1], propt));
        G.data.getRow("CLM").setText(4, GUtil.parseText(pops[(pops.length > 2) ? 2 : 1], propt));

        if (pops[0].charAt(0) == 'N')
          post_ = false;
      }
    }
  }

  // Button codes match the onChange cases: 100 Back, 200 Next, 705 Save, 701 Print, 888 Advance,
  // 700 Notes, 703 Info, 706/707 list switch, 708 Receipt, 702 Help and 900 Per diem.
  if (tb)
  {
    GToolbar toolbar = new GToolbar();

    fBack = toolbar.add(G.gs_("BCK"), 100, G.gs("MBT"), null, "back3_.gif");
    fNext = toolbar.add(G.gs_("NXT"), 200, G.gs("MFT"), null, "next3_.gif");

    if (ui)
      toolbar.addSeparator();

    // Save is left out when GUtil.de is set, the form is read-only or the uwho code is 64.
    if (!GUtil.de && !GUtil.isRead() && GUtil.getUWho() != 64)
      toolbar.add(G.gs_("SAV"), 705, G.gs("SF1"), null, "save3_.gif");

    toolbar.add(G.gs_("PRT"), 701, G.gs("PEE"), null, "print2_.gif");

    if (ui)
      toolbar.addSeparator();

    if (TccBase.gotAdvMon)
      fAdvance_ = toolbar.add(G.gs("ADV047"), 888, G.gs("ADV064"), null, "miniadv.gif");

    toolbar.add(G.gs_("NTS"), 700, G.gs("CNC"), null, "note2_.gif");
    toolbar.add(G.gs_("INF"), 703, G.gs("DRI"), null, "env2_.gif");

    if (hsw)
    { 
      String ac = G.gs("VVL");
      String dc = G.gs("VVG");
      fSwitch_ = toolbar.add(fList.getState() ? dc : ac, 706, 707, null, "sw2.gif");
      // Width fits the wider of the two labels plus 28 px, so the text can switch without
      // resizing.
      fSwitch_.setWidth(28 + java.lang.Math.max(stringWidth(this, ac),
        stringWidth(this, dc)));
    }

    GRow clm = G.data.getRow("CLM");
    FeList fl = (FeList)G.getObject("exc.fe.FeList");

    // Receipt needs a positive CLM number 31, a CLM date 36 not before FeList's fax date, a known
    // status, a key not starting with "drf", and, for a draft status, a non-blank WRK column 4.
    if (clm.getNumber(31) > 0 && clm.getDate(36) >= fl.getFaxDate() && 
      GUtil.getStatus() != null && 
      !clm.getText(0).startsWith("drf") &&
      (
      (!GUtil.getStatus().equals(GUtil.DRFT)) || 
      (
      GUtil.getStatus().equals(GUtil.DRFT) && G.data.getRow("WRK").getText(4).trim().length() > 0
      ))
      )  
      toolbar.add(G.gs("RCT"), 708, G.gs("RTT"), null, "minirec.gif");

    if (ui)
      toolbar.addSeparator();
    
    toolbar.add(G.gs_("HLP"), 702, G.gs("DHI"), null, "help2_.gif");

    // This local tb shadows the toolbar flag; the button stays hidden until enablePerDiem(true).
    GToolButton tb = toolbar.add(G.gs_("PDM"), 900, G.gs("SPD"), null, "perdiem_.gif"); 
    pdButton_ = tb;
    pdButton_.setVisible(false);

    if (ui)
      add(0, 5, cx - 4, 0, toolbar);  
    else
      add(0, 0, cx, 0, toolbar);
  }

  // Starts the Next-button flashing of case 889.
  postMessage(889);
}

  /**
   * post_ is cleared here, so the start dialog (1333) is posted only on the first open. A who-32
   * writer whose CLM column 34 is set gets case 906 with a YES answer, which unlocks the form
   * without asking.
   */
  public boolean onOpen()
  { 
    updateTitle();

    setButtons();

    if (post_) 
      postMessage(1333);

    post_ = false;

    if (GUtil.getWho() == 32 && GUtil.isWrite() && 
      G.data.getRow("CLM").getText(34).length() > 0)
      postMessage(906, GPanel.YES, null, null);

    return true;
  }


  /** GPanel methods **/
  /** GPanel methods **/
  /** GPanel methods **/

  public boolean onClose(Object object)
  {
    // Closing goes through confirmClose, whose save flow calls close() itself when closetype_ is
    // 'C'; this method returns false in every case.
    confirmClose('C', 0);
    return false;
  }

  public boolean onChange(int function, Object object, Object object2, Object object3)
  {
    switch (function)
    {
      // On the last tab the section may take Back itself: code 1100 returning true keeps the tab;
      // otherwise the tab moves back one unless already on the first.
      case 100:  // Back
      { 
        boolean reply = false;
        int tab = theTabs_.getSelectedIndex();

        if ((tab + 1) == theTabs_.count())
        {
          int secs = ((Integer)theTabs_.getObject(tab)).intValue();

          GPanel vo = (GPanel)secso_[secs][0];
          reply = vo.onChange(1100);
        }
        
        if (tab > 0 && !reply)
        {
          tab--;
          theTabs_.setTab(tab,  true);
        }
      
        setButtons();
      }
      break;

      // Any Next press stops the flashing. On the last tab the section gets code 1200 instead, as
      // there is no further tab.
      case 200:  // Next
      {
        flash_ = false;
        
        int tab = theTabs_.getSelectedIndex();

        if ((tab + 1)  < theTabs_.count())
        { 
          tab++;
          theTabs_.setTab(tab, true);
        }

        else
        {
          int secs = ((Integer)theTabs_.getObject(tab)).intValue();
          GPanel panel = (GPanel)secso_[secs][0];
          panel.onChange(1200);
        }
      
        setButtons();
      }
      break;

      case 801:  // Tab tip
      {
        int secs = ((Integer) object3).intValue();
        showTipText(secs_[secs][3]);
      }
      break;

      // object is the answer text: CANCEL stops, YES saves, "P:<id>" saves by reassigning to that
      // pool, and any other answer only closes when closetype_ is 'C'. object2 carries the save
      // target. Online, a progress message is shown with case 601 as its callback; offline 601 is
      // called directly.
      case 600:  // Save
      {
        save2disk_ = 0;
        
        if (object2 != null)
          save2disk_ = ((Integer)object2).intValue();

        TccBase.saveLists();
      
        apop_ = null;
        String str = GPanel.getText(object);

        if (str.equals(GPanel.CANCEL))
          break;
      
        poolid_ = str.startsWith("P:") ? str.substring(2) : "";
        
        if (str.equals(GPanel.YES) || poolid_.length() > 0)
        {
          if (GUtil.getOnline())
          {
            apop_ = new GMessage(GPanel.OMP, 4096);
            apop_.setPopClose(false);
            apop(apop_, G.gs("SFM"), 601);
          }
  
          else
            onChange(601);          
        }
      
        else if (closetype_ == 'C')
          close();
      }
      break;
    
      case 601:  // Save, after the progress message is shown
      {    
        // On close, the ZCard row is taken first and handed to TccSubm.restoreZCard if saveForm
        // fails.
        GRow zcard = null;
        
        if (closetype_ == 'C')
          zcard = TccSubm.saveZCard();
      
        if (!saveForm(apop_, save2disk_, closetype_))
        {
          if (closetype_ == 'C')
            TccSubm.restoreZCard(zcard);

          return false;
        }
      
        String msg = G.gs("YFH");

        // A disk save without save-local ends with the TYL message; in an applet, property-read
        // permission is requested first through the browser's security API, and if that throws,
        // the form closes for 'C' with no message at all.
        if (save2disk_ == DISK && !GUtil.getSaveLocal())
        {
          if (GUtil.isApplet())
          {
            try
            {
              if (GUtil.ie)
                PolicyEngine.assertPermission(PermissionID.PROPERTY);
      
              else if (GUtil.ns)
                PrivilegeManager.enablePrivilege("UniversalPropertyRead");
            }
      
            catch (Throwable gobbled)
            {
              GUtil.sleep(300);

              if (closetype_ == 'C')
                close();

              break;
            }
          }
          
          msg = G.gs("TYL");
        }
      
        infoBox(G.gs("FSV"), msg);
        
        // A helper also gets a new FeHDNew log dialog for the saved key and name; earlier FeHDNew
        // objects are cleared so a new one is created.
        if (isHelper())
        {
          G.clearObjects("exc.fe.FeHDNew");
          FeHDNew latest = (FeHDNew)G.createObject("exc.fe.FeHDNew");
          latest.setData(FeHDLog.createNew(G.data.getRow("CLM").getText(0),
            G.data.getRow("CLM").getText(3)));
          pop(latest, "", -1);
        }
      
        GUtil.sleep(300);
        
        if (closetype_ == 'C')
          close();
      }
      break;

      case 700:  // Notes
      {
        // Read-only forms with no CMT rows show EA101 instead of the notes dialog.
        if (GUtil.isRead() && G.data.getRow("CMT").count() == 0)
        { 
          infoBox("", G.gs("EA101"));
          break;
        }
        
        TccComments notes = (TccComments)G.createObject("exc.tea.TccComments");

        int secs = ((Integer)theTabs_.getObject(
          theTabs_.getSelectedIndex())).intValue();

        GXItem panel = (GPanel)secso_[secs][0];
      
        // The current section may fill subj[0] through code 1800 to preset the note's subject;
        // null leaves it unset.
        String[] subj = new String[1];
        panel.onChange(1800, subj, null, null);
      
        if (subj[0] != null)
          notes.setSubject(subj[0]);
      
        pop(notes, G.gs(tb ? "NLF" : "CM1"));
      }
      break;

      case 701:  // Print
      {
        subp_ = (TccSubP)G.createObject("exc.tea.TccSubP");
        pop(subp_, "", -1);
      }
      break;

      case 702:  // Help
      {
        String tdoc = FeList.showHelp();
        
        if (tdoc != null)
          errorBox(tdoc); 
      }
      break;

      case 301:  // After the info dialog from the menu
        updateTitle();
        break;

      case  703:  // Info
      {
        pop(teaName_, "", 704);
      }
      break;

      case  704:  // After the info dialog
      {
        updateTitle();
      }
      break;
      
      case 705:  // Save button
      {
        // The current section can veto through sendonClose(false); the save then runs with a YES
        // answer, skipping the confirmClose query, and targets DISK when save-local is on, else
        // NONE.
        int secs = ((Integer)theTabs_.getSelectedObject()).intValue();

        GPanel oldpanel = (GPanel)secso_[secs][0];

        if (oldpanel != null && false == oldpanel.sendonClose(new Boolean(false)))
          return false;
    
        Integer sl = null;
      
        if (GUtil.getSaveLocal())
          sl = new Integer(DISK);
      
        closetype_ = 'S';
        onChange(600, GPanel.YES, sl, null);
      }
      break;

      case 706:  // Switch list
      {
        switchList(true);
        break;
      }
      
      case 707:  // Switch list tip
        showTipText(G.gs(fList.getState() ? "VEG" : "VEL"));
        break;

      case 708:  // Receipt
      {
        apop_ = new GMessage(G.gs("RCM"), 4096);
        apop_.setPopClose(false);
        apop(apop_, G.gs("RRT") + "...", 709);
      }
      break;
    
      // Waits 4 s, closes the progress message, then opens the receipt image; any exception from
      // showImage is shown after RRE.
      case 709:  // Receipt, after the progress message is shown
      {
        GUtil.sleep(4000);
        apop_.close();
        
        try
        {
          showImage();
        }

        catch (Exception x)
        {
          errorBox(G.gs("RRE") + x.getMessage());
        }
      }
      break;

      case 777:  // "more" link of the status line
      {
        if (statmsg_.length() > 0)
          infoBox("Instructions", statmsg_);
      }
      break;

      // While flash_ is set, fewer than 100 toggles were made and Next exists, it waits in 250 ms
      // steps until Next is enabled and isPaused reports 4 s without input, then toggles Next's
      // colour and waits 400 ms; 100 toggles make 50 flashes. Cases 200 and 800 clear flash_ to
      // stop it, and Next ends black.
      case 889:  // Flash the Next button while the user is idle
      do
      {
        while (flash_ && flashcnt_ < 100 && fNext != null)
        {
          while (flash_ && (!fNext.isEnabled() || !isPaused()))
          {
            resetNext();
            GUtil.sleep(250);
          }
        
          if (flash_)
          {
            flashcnt_++;
            flashNext();
            GUtil.sleep(400);
          }
        }

        resetNext();
      } while (false);
      break;
    
      // object is the new tab position, object3 its section index. The old section may veto
      // through sendonClose, whose Boolean is true when moving to a higher section index. The new
      // section is shown before the old one is hidden, and the tab after it plus its View item are
      // enabled, so tabs disabled after ttip open one at a time.
      case 800:  // Tab change
      { 
        flash_ = false;

        int secs = ((Integer)object3).intValue();
        
        int tab = ((Integer)object).intValue();
        setButtons(tab);
        
        GPanel pp = (GPanel)secso_[secs][0];
        int prev = ((Integer)theTabs_.getSelectedObject()).intValue();
        GPanel previousPanel = (GPanel)secso_[prev][0];

        if (pp != null)
        {
          if (previousPanel != null  && previousPanel != pp)
            if (false == previousPanel.sendonClose(new Boolean(prev < secs)))
              return false;

          if (pp != null)
          {  
            Tea.onShow(pp, true);
            setStatus("");
            showPanel(pp, true);
            checkButtons(pp, true);
            
            lastShow_ = secs;
            theTabs_.setEnabled(tab + 1, true);
            setMenuEnabled(tab + 1, true);
            setCursor(pp, false);
          }
      
          if (previousPanel != null && previousPanel != pp)
          {
            Tea.onShow(previousPanel, false);
            showPanel(previousPanel, false);
            checkButtons(previousPanel, false);
          }
        }
      }
      break;

      case 905:  // Unlock query
        messageBox(G.gs("UFU"), G.gs("WTO"), 531,
          906);
        break;

      // A YES answer unprotects the form, disables the Unlock item, and calls lockChecks(true) on
      // TccGeneral when that object exists.
      case 906:  // Unlock
      {
        if (GPanel.getText(object).equals(GPanel.YES))
        {
          mbUnlock_.setEnabled(false);
          G.setProtect(false);

        
          TccGeneral tg = (TccGeneral)G.getObject("exc.tea.TccGeneral");
        
          if (tg != null)
            tg.lockChecks(true);
        }
      }
      break;

      // Falls through to case 2000 when the answer starts with 'Y'; other answers stop here.
      case 999:  // Answer to the save-as-draft query
        if (GPanel.getText(object).charAt(0) != 'Y')
          break;

      case 2000:  // Save as draft
      {
        // A null draft result is an error; otherwise abort_ is set so case 4000 reports it, and
        // the frame is closed.
        String hold = TccSubm.saveDraft();

        if (hold == null)
        {
          errorBox(G.gs("ESD"), G.gss("CNS", hold));
        }

        else
        {
          infoBox(G.gs("SDS"), G.gs("YE1"));
          abort_ = true;
          closeFrame();
        }
      }
      break;

      // TccBase.advList names the class inside the exc.tea package.
      case 888:  // Advance
        pop(G.createObject("exc.tea." + TccBase.advList), "", -1);
        break;

      case 900:  // Per diem
      {
        TccSpread spread = (TccSpread)G.getObject("exc.tea.TccSpread");

        if (spread != null && spread.isStarted())
          spread.onChange(800);
      }
      break;

      // Copies the user's CARS row (part 7) and fields 4 and 14 of part 1 into the matching parts
      // of the PROFILE row, returning true at once.
      case 1001:  // Copy client profile
        GRow user = G.data.getRow("USER");
        GRow prof = G.data.getRow("PROFILE");
        GRow card = FeProfile.getPart(user, 7).getRow("CARS");
        FeProfile.getPart(prof, 7).setRow("CARS", card);
      
        GRow edit = FeProfile.getPart(user, 1);
        GRow pedit = FeProfile.getPart(prof, 1);

        pedit.setText(4, edit.getText(4));
        pedit.setText(14, edit.getText(14));
      
        return true;

      // Shows the name dialog with callback 599, which stores its answer in o1_; the test right
      // after the pop needs that answer stored by then. Anything but OK closes the form; OK lets
      // the shown section react to code 2500 and refreshes the title.
      case 1333:  // Launch
      {
        GUtil.sleep(300);
        pop(teaName_, "", 599);

        if (!GPanel.getText(o1_).equals(GPanel.OK))
        {
          close();
          break;
        }

        GPanel panel = (GPanel)secso_[lastShow_][0];
        panel.onChange(2500);      
        updateTitle();
      }
      break;

      case 599:  // Result of the start dialog
      o1_ = object;
        break;

      // Fills the caller's one-element array with a new print panel.
      case 1002:  // Print panel
      ((GPanel[])object)[0] = (GPanel)G.createObject("exc.tea.TccSubP");
        break;
      
      // Tells the caller whether a draft save has already ended the form.
      case 4000:  // Abort query
        return abort_;
    }
  
    return true;
  }


  /**
   * Command of the extra File item: S2S for a draft, whose key starts with "drf", otherwise S2L;
   * handleAction maps these to the SERVER and DISK targets.
   */
  private String getSaveTag()
  {
    String fn = G.data.getRow("CLM").getText(0);

    return fn.startsWith("drf") ? "S2S" : "S2L";
  }

  protected void updateTitle()
  {
    // Title is the profile's full name followed by the form name in brackets, with the WF1 text
    // added when offline.
    StringBuffer title = new StringBuffer();
    title.append(FeProfile.getFullName(G.data.getRow("PROFILE")));
    GRow clm = G.data.getRow("CLM");
    
    // feForms_ resolves the display name from CLM column 3 and the form type.
    feForms_.setForm(clm.getText(3), GUtil.getFormType());
    title.append(" [" + feForms_.getName());
    
    if (!GUtil.getOnline())
      title.append(" - " + G.gs("WF1"));
    
    title.append("]");
    setTitle(title.toString());
  }

/**
* Method from GXPanel.  We create the menu bar.
*/ 

  public MenuBar getMenuBar(GXFrame frame)
  {
    // Stores the frame and creates view_, both used by onStart; the View menu is left empty here
    // and onStart fills it with Back, Next and the section labels.
    frame_ = frame;

    MenuBar mb = new MenuBar();
  
  
    Menu mf = new Menu(G.gs("FIL"), true);
    mf.addActionListener(frame);
    mb.add(mf);

    // Save is withheld from read-only forms, who 16 and uwho 64, the same test confirmClose uses
    // before asking to save.
    if (!GUtil.isRead() && GUtil.getWho() != 16 && GUtil.getUWho() != 64)
    {
      mf.add(FeList.mkMenu(G.gs("SAV") + "...", "SAV", 'S')); 
    
      // The extra save item appears only while creating online, with SYS@SAVELOCAL not "N", and
      // with no status or a status contained in GUtil.DRFT; saveForm relabels it after each save.
      if (GUtil.isCreating() && GUtil.getOnline() && !GUtil.de &&
        !G.vars.getText("SYS@SAVELOCAL").equals("N") &&
        (GUtil.getStatus() == null || (GUtil.getStatus() != null &&
         GUtil.DRFT.indexOf(GUtil.getStatus()) >= 0)))
      {
        String saveable = getSaveTag();
        mf.add(meSave_ = FeList.mkMenu(G.gs(saveable) + "...", saveable));
      }

      mf.addSeparator();
    }
  
    mf.add(FeList.mkMenu(G.gs("PRT") + "...", "PRT", 'P'));
    mf.addSeparator();
    mf.add(FeList.mkMenu(G.gs("CLO"), "CLO"));

    Menu me = new Menu(G.gs("EDT"), true);
    me.addActionListener(frame);
    me.add(FeList.mkMenu(G.gs("RIF") + "...", "RIF"));

    String prof = tb ? "NLG" : "CM1";  
    me.add(FeList.mkMenu(G.gs(prof) + "...", prof));
  
    int who = GUtil.getWho();
  
    // The profile item shows for who codes other than 1, and for helpers; for who 4 or 16384,
    // PREPPROF "N" hides it.
    if (who != 1 || isHelper())
    {
      boolean ok = true;
      
      if (who == 4 || who == 16384)
        ok = !G.vars.getText("PREPPROF").equals("N");
    
      if (ok)
        me.add(FeList.mkMenu(G.gs("PRF") + "...", "PRF"));
    }

    if (fActMenu_)
      me.add(FeList.mkMenu(G.gs("AC4") + "...", "ACT"));
    
    if (GUtil.getWho() == 32 && GUtil.isWrite())
    {
      me.addSeparator();
      me.add(mbUnlock_ = FeList.mkMenu(G.gs("UF1") + "...", "UF1"));
    }
  
    mb.add(me);
  
    me.addSeparator();
    me.add(meCompress_ = FeList.mkMenu(COMPTAB, "COMPTAB"));

    GRow clm = G.data.getRow("CLM");
    FeList fl = (FeList)G.getObject("exc.fe.FeList");

    // The receipt item exists only with a fax date below Double.MAX_VALUE; setButtons tests the
    // same condition before touching meRec_.
    if (fl.getFaxDate() < Double.MAX_VALUE)
  		me.add(meRec_ = FeList.mkMenu(G.gs("CVR") + "...", "REC"));  
    
    // Compress starts disabled until enableCompress(true).
    enableCompress(false);
  
    view_ = new Menu(G.gs("VIE"), true);
    view_.addActionListener(frame);

    mb.add(view_);
  
    Menu mh = new Menu(G.gs("HLP"), true);
    mh.addActionListener(frame);
    mb.add(mh);
  
    mh.add(FeList.mkMenu(G.gs("HLT") + "...", "HLT"));
    mh.add(FeList.mkMenu(G.gs("AIE") + "...", "AIE"));
  
    mb.setHelpMenu(mh);

    frame.setIconImage(G.getImage("minical7.gif"));

    return mb;
  }

  public void handleItemChanged(java.awt.event.ItemEvent event)
  {
    // AWT has already changed the checkbox state when this arrives, so switchList is told not to
    // flip it again.
    if (fList == event.getSource())
      switchList(false);
  }

  private void confirmClose(char ct, int save2disk)
  {
    // The current section can veto through sendonClose(false). For a writable form with save-local
    // on, an unset target becomes DISK. Only users allowed to save are asked by
    // FeList.confirmClose (target 2 for helpers); others get NO, which in case 600 closes for 'C'
    // and does nothing for 'S'.
    int tab = ((Integer)theTabs_.getSelectedObject()).intValue();
    GPanel oldpanel = (GPanel)secso_[tab][0];

    if (oldpanel != null && false == oldpanel.sendonClose(new Boolean(false)))
      return;
      
    closetype_ = ct;
    
    if ((!GUtil.isRead() && GUtil.getWho() != 16) && 
      save2disk == NONE && GUtil.getSaveLocal())
    {
      save2disk = DISK;
    }
    
    Integer sl = new Integer(save2disk);
    String dosave = GPanel.NO;
    
    if (!GUtil.isRead() && GUtil.getWho() != 16 && GUtil.getUWho() != 64)
    { 
        FeList fl = (FeList)G.getObject("exc.fe.FeList");
        dosave = fl.confirmClose(this, ct, (fl.isHelper() ? 2 : save2disk));
    }

  onChange(600, dosave, sl, null);
  }
  
  private void switchList(boolean mi)
  {
    // mi is true for menu and toolbar actions, where the state must be flipped here; the button
    // text, a started TccSpread and profile option 3 then follow the new state.
    if (mi)
      fList.setState(!fList.getState());

    boolean state = fList.getState();

    if (fSwitch_ != null)
      fSwitch_.setText(G.gs(state ? "VVG" : "VVL"));

    TccSpread tss = (TccSpread)G.getObject("exc.tea.TccSpread");
  
    if (tss != null && tss.isStarted())
    {
      tss.switchList(state);
    }

    GRow prow = FeProfile.getPart(G.data.getRow("USER"), 2);
    prow.getRow("OPTIONS").setText(3, state ? "Y" : "N");
  }

  public void handleAction(java.awt.event.ActionEvent event)
  {
    // Action commands map to confirmClose, onChange codes or dialogs; a command matching none of
    // the fixed names is taken as a section label from the View menu.
    String action = event.getActionCommand();
  
    if (action.equals("VEA"))
    {
      switchList(true);
      return;
    }
    
    if (action.equals("CLO"))
    {
      confirmClose('C', 0);
      return;
    }
    
    if (action.equals("HLT"))
    {
      onChange(702);
      return;
    }
    
    if (action.equals("SAV"))
    {
      confirmClose('S', 0);
      return;
    }

    if (action.equals("BCK"))
    {
      onChange(100);
      return;
    }

    if (action.equals("NXT"))
    {
      onChange(200);
      return;
    }

    // S2S and S2L save and keep the form open, with target 2 (SERVER) and 1 (DISK).
    if (action.equals("S2S"))
    {
      confirmClose('S', 2);
      return;
    }

    if (action.equals("S2L"))
    {
      confirmClose('S', 1);
      return;
    }

    if (action.equals("UF1"))
    {
      onChange(905);
      return;
    }

    if (action.equals("REC"))
    {
      onChange(708);
      return;
    }

    if (action.equals("CM1") || action.equals("NLG"))
    {
      onChange(700);
      return;
    }

    if (action.equals("COMPTAB"))
    {
      ((TccSpread)G.getObject("exc.tea.TccSpread")).onChange(903);
    }

    if (action.equals("ACT"))
    {
      pop(G.createObject("exc.tea.TeaAccount"));
      return;
    }

    if (action.equals("PRF"))
    {
      // Earlier profile objects are cleared so a fresh protected profile dialog in mode 1 shows
      // the PROFILE row.
      G.clearObjects("exc.fe.FeProfile");
      FeProfile prof = (FeProfile)G.createObject("exc.fe.FeProfile");
      FeProfile.setMode(1);
      prof.setProtect(true);

      prof.setData(G.data.getRow("PROFILE"));
      pop(prof, G.gs("PRI"));
      return;
    }

    if (action.equals("RIF"))
    {
      pop(teaName_, "", 301);
      return;
    }
  
    if (action.equals("AIE"))
    {
      pop(G.createObject("exc.fe.FeAbout"), "");
      return;
    }
  
    if (action.equals("PRT"))
    {
      onChange(701);
      return;
    }

    // A section label selects its tab through the stored tab position; the scan runs backward
    // without stopping, so with duplicate labels the lowest matching section wins.
    for (int i = secs_.length - 1; i >= 0; i--)  // Main
    { 
      if (!event.getActionCommand().equals(secs_[i][1]))
        continue;

        theTabs_.setTab(((Integer)secso_[i][2]).intValue(), true);
    }
  }

  protected void enableAfter(String classname, boolean set)
  {
    // Finds the first tab whose section class equals classname and sets every later tab and its
    // View item; that tab and earlier ones are untouched, and no match changes nothing.
    int count = theTabs_.count();

    for (int i = 0; i < count; i++)
    {
      int tno = ((Integer)theTabs_.getObject(i)).intValue();

      if (secs_[tno][2].equals(classname))
      {
        for (int j = i + 1; j < count; j++)
        {
          theTabs_.setEnabled(j, set);
          setMenuEnabled(j, set);
        }

        return;
      }
    }
  }

  private void setMenuEnabled(int path, boolean set)
  {
    // path is a tab position; it maps to the section label, and the first View item with that
    // label is set. Returns early when the tab has no object.
    if (theTabs_ == null || theTabs_.getObject(path) == null)
      return;

    int sel = ((Integer)theTabs_.getObject(path)).intValue();

    int mcount = view_.getItemCount();

    for (int i = 0; i < mcount; i++)
    {
      if (view_.getItem(i).getLabel().equals(secs_[sel][1]))
      {
        view_.getItem(i).setEnabled(set); 
        break;
      }
    }
  }

  private boolean saveForm(GMessage abc, int save2disk, char closetype)
  {
    // Returns false when nothing was saved. Chooses a local draft or a host request, then relabels
    // the save item, since the key may have changed.
    if (save2disk != NONE)
      FeList.setRefresh(true);

    GHost exc = G.getHost();
    // Errors from the exit checks are shown but don't stop the save.
    String[] load_error = TccBase.onExitEx(1, closetype == 'C');
  
    if (load_error != null)
    {
      messageBox(load_error[0], load_error[1], 1048,
        -1, 0, 0, null);
    }

  GRow clm = G.data.getRow("CLM");
  
  // For who 32 with an unprotected form, an empty CLM column 34 gets a marker; onOpen treats a
  // non-empty column 34 as a request to unlock.
  if (GUtil.getWho() == 32 && !G.isProtected() && clm.getText(34).length() == 0)
  	clm.setText(34, "*@UNLOCK@*");

  String fullname = clm.getText(0);
  boolean isdraft = fullname.startsWith("drf");

  boolean pooled = poolid_.length() > 0;

// ** Save as draft when offline or saving to disk; an existing draft is
// ** saved as draft again unless saving to the server was requested.
    boolean makedraft = (!GUtil.getOnline() || save2disk == DISK);
    
    // E.g. online with NONE: a "drf" key is saved as draft again and any other key goes to the
    // host; online with SERVER, a draft goes to the host.
    if (!makedraft)
    {
      makedraft = isdraft;

      if (makedraft && save2disk == SERVER)
        makedraft = false;
    }
    
    int resp = 0;
  
    if (makedraft)
    {
      String data = TccSubm.saveDraft();

      if (data == null)
      {
        if (abc != null)
          abc.close();
      
        errorBox(G.gs("ESD"), G.gs("CNF"));
        return false;
      }
    
      else
      { 
        // Saving a form that has a host key to disk also sends request 5 for that key; its failure
        // shows FHB but the save still returns true.
        if (save2disk == DISK && !isdraft && fullname.length() > 0)
        {
          resp = exc.sendRequest(5, null, fullname, null, null, null);

          if (resp != 0)
          {
            if (abc != null)
              abc.close();
        
            errorBox(G.gs("FHB"));
          }
        }
          
        if (abc != null)
          abc.close();
      }
    }
    
    else
    {
      String name = fullname;

      // A draft is sent under the name kept in WRK column 4.
      if (isdraft)
        name = G.data.getRow("WRK").getText(4).trim();
    
      int who = GUtil.getWho();
      int mode;

      // Request mode follows the who code: 8 for 4, 9 for 16384, 3 otherwise.
      if (who == 4)
        mode = 8;
        
      else if (who == 16384)
        mode = 9;

      else
        mode = 3;
      
      if (pooled)
        resp = exc.reassign(G.data.getRow("USER").getText(3),
          poolid_, name, G.data.getDataBytes());

      else
        resp = exc.sendRequest(mode, clm.getText(1), 
          name, getDesc(), G.data.getDataBytes(), null);

      // On failure a pooled save just returns false. Others with a code below 5000 or from 10000
      // to 14999 are offered a draft save, answered in case 999; e.g. 12000 asks, 7000 doesn't.
      if (resp != 0)
      {
        if (abc != null)
          apop_.close();

        errorBox(exc.getText());

        if (poolid_.length() > 0)
          return false;

        if (resp < 5000 || resp >= 10000 && resp < 15000)
        {
          messageBox(G.gs("SAD"), G.gs("SFO"), 535,
            999, "save2.gif");
        }
        
        return false;
      }

      // After a normal send, the host's result row gives the new key in column 0 and updates the
      // work list.
      if (pooled == false)
      {
        FeList fl = (FeList)G.getObject("exc.fe.FeList");
        GRow result = (GRow)exc.getResult();
    
        clm.setText(0, result.getText(0));
        fl.setNewFromWorkList(result, true);
      }

      if (abc != null)
        abc.close();
    
      // The draft file is deleted once its data reached the host.
      if (isdraft)
        if (GUtil.deleteFile(fullname) == -1)
          errorBox(G.gss("NCN", fullname));
    }
    
    if (meSave_ != null)
    {
      String saveable = getSaveTag();
      meSave_.setLabel(G.gs(saveable) + "...");
      meSave_.setActionCommand(saveable);
    }
    
    return true;
  }
  
  private void setButtons() { setButtons(-1); }

  private void setButtons(int tab)
  {
    // Only runs with a toolbar. tab -1 means the selected tab. Next on the last tab depends on the
    // section answering code 1201 with true; Back is off on the first tab. The receipt item
    // follows the toolbar's receipt rule without the date check.
    if (!tb)
      return;

    boolean back = true;
    boolean next = true; 

    int currentTab = tab != -1 ? tab : theTabs_.getSelectedIndex();

    if ((currentTab + 1) == theTabs_.count())
    {
      int selIndex = ((Integer)theTabs_.getObject(currentTab)).intValue();
      GPanel vo = (GPanel)secso_[selIndex][0];
      next = vo.onChange(1201);
    }
    
    if (currentTab == 0)
      back = false;

    fBack.setEnabled(back);
    fNext.setEnabled(next);
    
    meBack_.setEnabled(back);
    meNext_.setEnabled(next);
  
    if (TccBase.gotAdvMon)
      setAdvButton();
    
  FeList fl = (FeList)G.getObject("exc.fe.FeList");

  if (fl.getFaxDate() < Double.MAX_VALUE)
  {
      GRow clm = G.data.getRow("CLM");
      
      if (clm.getNumber(31) > 0 &&  
          GUtil.getStatus() != null && 
          !clm.getText(0).startsWith("drf") &&
          (
          (!GUtil.getStatus().equals(GUtil.DRFT)) || 
          (
          GUtil.getStatus().equals(GUtil.DRFT) && G.data.getRow("WRK").getText(4).trim().length() > 0
          ))
          )  
        meRec_.setEnabled(true);
    
    else
      meRec_.setEnabled(false);
    }
  }

  protected static void setAdvButton()
  {
    GRow mdata = G.data.getRow("ADVMOD");

    // Advance is enabled only when the ADVMOD row has entries.
    if (fAdvance_ != null)
      fAdvance_.setEnabled(TccBase.gotAdvMon && mdata != null && mdata.count() > 0);
  }

  protected void setNext(boolean set)
  {
    // Lets a section set Next directly; Back is recomputed from the selected tab.
    fBack.setEnabled(theTabs_.getSelectedIndex() > 0);
    fNext.setEnabled(set);
  }

  protected int tabCount()
  { 
    return theTabs_.count();
  }

  protected void freeRes()
  {
    // Undoes the listener registration made in the constructor.
    FeProfile.removeListener(this);
    TccRule.freeRes();
    super.freeRes();
  }

  protected static void enableCompress(boolean set)
  {
    meCompress_.setEnabled(set);
  }

  protected static void enablePerDiem(boolean set)
  {
    // Shows and enables the button together; without a toolbar there is no button and nothing
    // happens.
    if (pdButton_ != null)
    {
      pdButton_.setEnabled(set);
      pdButton_.setVisible(set);
    }
  }

  public void setFormName(String greename)
  {

  }

  public String getFormName()
  {
    return G.data.getRow("CLM").getText(3);
  }

  public void setFormStatus(String status)
  {
  
  }

  public String getFormStatus()
  {
    return null;
  }

  public void setFormKey(String form_name)
  {
    G.data.getRow("CLM").setText(0, form_name);
  }
  
  public String getFormKey()
  {
    return G.data.getRow("CLM").getText(0);
  }

  public GRow getDesc()
  { 
    GRow desc = new GRow();
  
    desc.setText(0, getFormName());
    desc.setNumber(1, TccRule.getWhoE());
    // Description sent with a host save: [0] form name, [1] TccRule.getWhoE(), [2] "0" when
    // comments exist, else empty.
    desc.setText(2, (G.data.getRow("CMT").count() > 0) ? "0" : "");
    return desc;
  }

  private void checkButtons(GPanel pp, boolean visible)
  {
    // The list switch is usable only while a TccSpread section is shown.
    if (fSwitch_ != null && pp instanceof TccSpread)
      fSwitch_.setEnabled(visible);
  }

// ** Long messages are cut and get a "more" link
  public void setStatus(String msg)
  {
    // The tip always holds the full text. Text wider than cx - 10 is kept in statmsg_ and cut one
    // char at a time until it fits cx - 55, leaving room for the link markup that calls case 777.
    fStatus_.setTipText(msg);
  
    statmsg_ = "";
    
    if (stringWidth(fStatus_, msg) > (cx - 10))
    {
      statmsg_ = msg;

      while (stringWidth(fStatus_, msg) > (cx - 55))
        msg = msg.substring(0, msg.length() - 1);

      msg += "...  [<L>777/more</L>]";
    }
    fStatus_.setText(msg);
  }

// ** True if Next is enabled and there was no input for 4 seconds
  private boolean isPaused()
  {
    try
    {
      if (!G.getFrame(getPanel()).isEnabled())
        return false;

      if (fNext == null)
        return false;

      if (!fNext.isEnabled())
        return false;
    }
    catch (Exception x)
    {
    }

    // No input event yet counts as paused; otherwise more than 4000 ms must have passed since the
    // last one.
    InputEvent in = G.getEvent();

    if (in == null)
      return true;

    return (System.currentTimeMillis() - in.getWhen() > 4000);
  }
  
  private void resetNext()
  {
      if (fNext == null)
        return;

      // Called every 250 ms while waiting; the colour changes only when Next isn't already black.
      if (!fNext.getForeground().equals(java.awt.Color.black))
        fNext.setForeground(java.awt.Color.black);
  }

  private void flashNext()
  {
  // Toggles Next between black and white; two calls make one flash.
  fNext.setForeground(fNext.getForeground().equals(java.awt.Color.black) ? java.awt.Color.white : java.awt.Color.black);
  }

  public void showImage() throws Exception
  {
  // Asks the host (imageauth, GET of IMAGE_RECEIPT for the form key) for a query string, then
  // opens faxSrv?query&LANG=<user column 17>: in an applet through showDocument after requesting
  // connect permission, otherwise by running an OS command. A host failure shows RIE with the host
  // text.
  GRow iauthrow = new GRow();
  iauthrow.setText(1, "IMAGE_RECEIPT");
  iauthrow.setText(2, "GET");
  iauthrow.setText(4, G.data.getRow("CLM").getText(0));

  GHost host  = G.getHost();

  int status = host.exec("imageauth", iauthrow);
  
  if (status == 0)
  {
    String query = (String)host.getResult();
    String fileref = null;
    String faxSrv = G.vars.getText("SYS@FAXSERVLET").trim();

    if (GUtil.isApplet())
    {
        try
        {
    if (GUtil.ie)
      PolicyEngine.assertPermission(PermissionID.NETIO);
        
    else if (GUtil.ns)
      PrivilegeManager.enablePrivilege("UniversalConnect");

        }
    catch (Throwable tx)
    {
      throw new Exception(G.gs("PDN"));   
    }

      java.net.URL url = new java.net.URL(faxSrv + "?" + query + "&LANG=" + 
        G.data.getRow("USER").getText(17));
      
      GUtil.getAppletContext().showDocument(url, "_blank");
    }
  
    else
    {
      String[] jplug_args = null;
      boolean nt = false;
      int attempt = 0;
      String OS = System.getProperty("os.name");

      // Windows NT uses rundll32's URL handler; other systems use start.
      nt = OS.toUpperCase().equals("WINDOWS NT");

      if (nt == true)
      {
        jplug_args = new String[] {"rundll32", "url.dll,FileProtocolHandler"};
      }
      else
      {
        jplug_args = new String[] {"start"};
      }

      fileref = faxSrv + "?" + query + "&LANG=" +
        java.net.URLEncoder.encode(G.data.getRow("USER").getText(17));

      String[] usr_cmd = new String[jplug_args.length + 1];
      System.arraycopy(jplug_args, 0, usr_cmd, 0, jplug_args.length);
      usr_cmd[jplug_args.length] = fileref;

// Exit value -1 means the command never ran, as p stays null; any other value, zero or not, ends
// the loop. On NT the first -1 throws USB; elsewhere the first retry appends "l" to the last
// argument, the second switches to the rundll32 form, and a third -1 throws UWB.
Next:
      while (true)
      {
        Process p = null;

        try
        {
          p = Runtime.getRuntime().exec(usr_cmd);
          p.waitFor();
        }
      
        catch (InterruptedException e)
        {
      
        }
        catch (java.io.IOException e) {}
      
        int exval = p == null ? -1 : p.exitValue();

        switch (exval)
        {
          default:
            break Next;

          case -1:
            if (nt == true)
            {
              throw new Exception(G.gs("USB"));
            }

            if (attempt == 0)
            {
              attempt = 1;
              usr_cmd[usr_cmd.length - 1] += "l";
            }
            else if (attempt == 1)
            {
              attempt = 2;
              usr_cmd = new String[] {"rundll32", "url.dll,FileProtocolHandler", fileref};
            }
            else
              throw new Exception(G.gs("UWB"));
              break;
        }
      }
    }
  }
  else
  {
    errorBox(G.gs("RIM"), G.gs("RIE") + host.getText());
    }
  }

  private boolean isHelper()
  {
   // True when FeList reports helper mode; case 601, getMenuBar and the Back rules for profiles
   // rely on it.
   FeList fl = (FeList)G.getObject("exc.fe.FeList");
   return fl.isHelper();
  }
}
