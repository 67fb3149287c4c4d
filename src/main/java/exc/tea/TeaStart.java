/*
 * Builds and runs a tabbed startup form. Each tab is a section panel whose class, label, tip and
 * visibility come from the MAIN variables, and a menu bar plus an optional toolbar send numbered
 * commands into onChange. getMenuBar must run before onStart, because it sets frame_, view_ and
 * the static menu items that onStart and the static helpers use; onOpen then opens the naming
 * dialog once. secs_ and secso_ are parallel per-section arrays, and every tab carries its section
 * index as its object, so tab positions and section indices differ once a section is hidden.
 * Closing and saving go through confirmClose, message 600, message 601 and saveForm, which writes
 * a local draft file or sends the data to the host.
 */
package exc.tea;

import com.ms.security.PermissionID;
import com.ms.security.PolicyEngine;

import exc.client.GHost;
import exc.com.GField;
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
import java.awt.Color;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.MenuShortcut;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.ItemEvent;
import java.awt.event.KeyEvent;
import java.io.IOException;
import java.net.URL;

import netscape.security.PrivilegeManager;

/**
 * This is the form class for the tabbed-panel Startup form.
 */

public class TeaStart extends GPanel implements FeFormInt
{
   /**
    * Per-diem toolbar button. It is static so enablePerDiem can reach it, and it stays hidden
    * until that method turns it on.
    */
   private static GToolButton pdButton_ = null;
   
   /**
    * Label of the compress menu item; onStart reads it again before the menu is used.
    */
   protected 		static String 	COMPTAB          = G.gs("CE1");

   private static final int      		NONE             = 0;
   private static final int      		DISK             = 1;
   private static final int      		SERVER           = 2;

   private 			MenuItem 		meSave_          = null;
   /**
    * Static so enableCompress can reach it. getMenuBar creates it disabled, and it is null until
    * then.
    */
   private static 		MenuItem 		meCompress_      = null;

   /**
    * Back and Next entries of the View menu; setButtons enables them together with the toolbar
    * buttons.
    */
   private 			MenuItem 		meBack_          = null;
   private 			MenuItem 		meNext_          = null;
   
   /**
    * Receipt entry of the Edit menu. It is only created when FeList has a fax date below
    * Double.MAX_VALUE, and setButtons only touches it under that same test.
    */
   private 			MenuItem 		meRec_           = null;

   /**
    * Save mode that arrives with message 600 and is handed to saveForm: 0 normal, 1 save to a
    * local file, 2 save to the host.
    */
   private 			int      		save2disk_       = 0;

   //--------------------------------------------------
   // Give panel offsets
   //--------------------------------------------------
   private static final int      		XTAB             = G.isUI(G.UI_CLASSIC) ? 0 : 3;
   /**
    * XTAB is the left offset of the tab strip (0 in the classic UI, 3 otherwise); CXTAB is the
    * strip width used in the classic UI.
    */
   private static final int      		YTAB             = 0;
   private static final int      		CXTAB            = 630;

   /**
    * View-menu checkbox whose state mirrors field 3 of the user's OPTIONS row; it is only created
    * when the ELIST variable is non-empty.
    */
   protected            static CheckboxMenuItem fList            = null;

   //--------------------------------------------------
   //  Defines selected tab and its panel
   //--------------------------------------------------
   private          GTabs           theTabs_         = null;
   private          GPanel          lastOpen         = null;

   private          Menu            view_            = null;

   /**
    * One row per section: [0] the created panel, [1] the panel once it is added to this container
    * (null while hidden), [2] the Integer tab position, which is null for sections not shown as
    * tabs.
    */
   private          Object[][]      secso_           = null;

   /**
    * Set from ACCTMENU equal to Y; it adds the activity entry to the Edit menu.
    */
   private          boolean         fActMenu_        = false;

   /**
    * Unlock entry, created only for who value 32 with write access; message 906 disables it.
    */
   private          MenuItem        mbUnlock_        = null;
   /**
    * Section index, not tab position, of the shown panel. onStart opens on it when it is a tab,
    * and message 1333 sends it 2500.
    */
   private          int             lastShow_        = 0;
   /**
    * Tokens of each MAIN variable: [0] visibility key, [1] tab and menu label, [2] panel class
    * name, [3] tab tip text, [4] the optional value of D:MAIN.<key>:0.
    */
   private          String[][]      secs_            = null;
   private          FeForms         feForms_         = null;
   /**
    * Progress popup shown during a save or a receipt request; saveForm or message 709 closes it.
    */
   private          GMessage        apop_            = null;
   /**
    * Set once message 2000 has saved a draft and closed the frame; message 4000 reports it.
    */
   private          boolean         abort_           = false;
   /**
    * 'C' when closing started the save, so the window closes afterwards; 'S' for a plain save.
    */
   private          char            closetype_;
   /**
    * Panel popped by message 701.
    */
   private          TccSubP         subp_;

   private          String          label_;
   /**
    * Naming dialog, popped at start (1333), by RIF (301) and by the info button (703, then 704).
    * Its class comes from NAME_CLASS.
    */
   protected        GPanel          teaName_;


   /**
    * Toolbar Back and Next buttons. Both stay null without a toolbar, which the flash loop and
    * isPaused check for.
    */
   private GToolButton fBack     = null;
   private GToolButton fNext     = null;

   /**
    * Static advance button. The constructor clears it, and onStart sets it only when
    * TccBase.gotAdvMon is true.
    */
   private static GToolButton fAdvance_ = null;


   /**
    * Copy of TccBase.toolbar_ taken in the constructor. When it is false, no toolbar is built and
    * setButtons returns at once.
    */
   private boolean           tb;
   /**
    * Result of the naming dialog, stored by message 599 and read by message 1333.
    */
   private Object            o1_              = null;

   /**
    * Frame passed to getMenuBar. onStart reads its size, and the list checkbox uses it as its item
    * listener.
    */
   private GXFrame           frame_        = null;

   /**
    * True when onOpen must post 1333 so the naming dialog opens once.
    */
   private boolean           post_;
   /**
    * Toolbar list-switch button, only created when the list switch may be used.
    */
   private GToolButton       fSwitch_      = null;

   /**
    * Pool id taken from a close answer of the form "P:<id>"; it is empty for a normal save.
    */
   private String            poolid_       = "";
   /**
    * Full status text, kept when setStatus had to shorten it; message 777 shows it.
    */
   private String            statmsg_      = "";
   private GText             fStatus_;

   public static final int adj_      = 8;

   /**
    * flash_ keeps the Next-button flashing loop (message 889) running; Next and every tab
    * selection clear it. flashcnt_ counts flashes toward the limit of 100.
    */
   private boolean    flash_   = true;
   private int        flashcnt_ = 0;

   /**
   * Create the TeaStart form object.
   */
    public TeaStart()
    {
        setSize(0,0); // make invisible

        // Protection starts on. It is dropped only for a who value handled below, when the form is
        // not read-only and the user has U rights.
        boolean             prot             = true;

        boolean             fRead            = GUtil.isRead();

        String              s;

        //------------------------------------------------------
        //  Create the form support object
        //------------------------------------------------------
        feForms_ = (FeForms)G.createObject("exc.fe.FeForms");

        // Who values 4, 16 and 16384 first store the user's full name in WRK text 0 (text 1 for
        // 16384) and then fall through into case 1. Any other who value keeps the form protected.
        switch(GUtil.getWho())
        {
            case 4:
            case 16:
            case 16384:
                s = FeProfile.getFullName(G.data.getRow("USER"));
                G.data.getRow("WRK").setText(GUtil.getWho() == 16384 ? 1 : 0, s);
            case 1:
                // if not reading then unprotect
                prot = fRead;
                if (!prot)
                {
                    GRow        clm;

                    // set up wkfl
                    clm = G.data.getRow("CLM");
                    // A writable form records the form type and form name in CLM texts 1 and 2.
                    clm.setText(1, GUtil.getFormType());  // set form type
                    clm.setText(2, GUtil.getFormName());  // set form name
                }

                break;
        }
        // Without U rights the form is protected, whatever the who value.
        if (!G.hasRights("U"))
        {
            prot = true;
        }

        G.setProtect(prot);

        // set up rules
        setProtect(prot);
        TccBase.onStartEx();

        // Create listeners
        FeProfile.addListener(this);

        fActMenu_ = G.vars.getText("ACCTMENU").equals("Y"); // allow activity info

        s = G.vars.getText("NAME_CLASS");
        // An empty NAME_CLASS falls back to exc.tea.TeaName.
        teaName_ = G.createObject(s.length() == 0 ? "exc.tea.TeaName" : s);

        tb = TccBase.toolbar_;

        // fAdvance_ is static, so it is cleared here; only onStart sets it again, and only when
        // the advance monitor is on.
        fAdvance_ = null;
    }

    /**
     * Called by the framework immediately <b>before</b> adding the panel to the container.
     */
    public void onStart()
    {
       boolean           classic       = G.isUI(G.UI_CLASSIC);

       if (!classic)
       {
         setBackground(G.COLOR_DIALOG_BACKGROUND);
       }

       COMPTAB = G.gs("CE1");

       GText             st;
       st = fStatus_ = new GText();
       st.setVisible(true);
       st.setResize(2);
       st.setForeground(G.COLOR_SELECTED);

       // Needs frame_ from getMenuBar. When the panel would reach past the frame's width, it is
       // narrowed to fit and keeps its height cy.
       if ((x + cx) > (int)frame_.getSize().width) setSize((int)frame_.getSize().width - x,cy);
       add(4,39,cx - 8,8,st);

       theTabs_ = new GTabs();
       theTabs_.setTabable(false);

       // Strip placement depends on three flags. TccBase.hasInst moves the strip down by 8 px or
       // more, the classic UI uses the fixed width CXTAB, and tb leaves room for the toolbar.
       // Example: non-classic, toolbar, no inst gives y 56 and height cy - 58.
       if (!TccBase.hasInst())
       {
          if (classic)
          {
             if (tb)
             {
                add(XTAB, 40,CXTAB,cy - 31 - 10,theTabs_);
             }
             else
             {
                add(XTAB, 0,CXTAB,cy - 2,theTabs_);
             }
          }
          else
          {
             if (tb)
             {
                add(XTAB, 56,cx - 7,cy - 48 - 10,theTabs_);
             }
             else
             {
                add(XTAB, 0,cx - 7,cy - 20,theTabs_);
             }
          }
       }
       else
       {
          if (classic)
          {
             if (tb)
             {
                add(XTAB, 52,CXTAB,cy - 41 - 8,theTabs_);
             }
             else
             {
                add(XTAB, 8,CXTAB,cy - 2 - 8,theTabs_);
             }
          }
          else
          {
             if (tb)
             {
                add(XTAB, 70,cx - 7,cy - 59 - 8,theTabs_);
             }
             else
             {
                add(XTAB, 8,cx - 7,cy - 20 - 8,theTabs_);
             }
          }
       }

       GVar[]         sta;
       // Each MAIN variable is a '~'-separated token list. A non-empty D:MAIN.<key>:0 value
       // becomes token 4, and the array is padded to five entries first. Example:
       // "K~Label~exc.tea.TccX" has three tokens; it is copied into a five-slot array and the
       // value goes into slot 4.
       sta = G.vars.getVars("MAIN");
       secs_ = new String[sta.length][];

       String[]       sa;
       for (int i = 0; i < sta.length; i++)
       {
          secs_[i] = sa = GUtil.getTokens((String)sta[i].getValue(), '~');
          String s = G.vars.getText("D:MAIN."+sta[i].getKey()+":0");
          if (s.length() > 0)
          {
             if (sa.length < 5)
             {
                String[]  saa = new String[5];
                System.arraycopy(sa, 0, saa, 0, sa.length);
                secs_[i] = sa = saa;
             }
             sa[4] = s;
          }
       }

       secso_ = new Object[secs_.length][3];
       GPanel            q        = null;
       String            s;

       int first = -1;
       int tabno = 0;
       int tabs[] = new int[secs_.length];
       int tabCount = 0;
       int forceIndex = -1;
       GPanel            p;
       GXItem            it;
       String[]          sa2 = new String[2];
       // view_ comes from getMenuBar. The Back and Next entries go first, then one entry per tab.
       view_.add(meBack_ = FeList.mkMenu(G.gs("BCK") + "...", "BCK", 'B'));
       view_.add(meNext_ = FeList.mkMenu(G.gs("NXT") + "...", "NXT", 'N'));
       view_.addSeparator();

       int cyy = getOrigCY();
       for (int i = 0; i < secs_.length; i++)
       {
          // A panel is created for every section, hidden or not, and message 1000 asks it to fill
          // sa2. A first character P in sa2[0] makes it a tab; sa2[1] starting with Y marks a
          // forcing tab.
          p = (GPanel)G.createObject(secs_[i][2]);
          it = (GXItem)secso_[i][1];

          p.onChange(1000, null, null, sa2);

          if (Tea.isMainVisible(secs_[i][0]))
          {
             if (sa2[0].charAt(0) == 'P')
             {
                if (it == null)
                {
                   // A tab panel is added to this container using the same flag-dependent layout
                   // as the strip, placed just below the tab headings.
                   it = p;
                   p.setTabable(true);
                   if (!TccBase.hasInst())
                   {
                      if (classic)
                      {
                         if (tb)
                         {
                            add(XTAB + 2, 63,626,cyy - 56 - 10,p);
                         }
                         else
                         {
                            add(XTAB + 2, 23,626,cyy - 30,p);
                         }
                      }
                      else
                      {
                         if (tb)
                         {
                            add(XTAB + 3, 86,cx - 13,cyy - 80 - 10,p);
                         }
                         else
                         {
                            add(XTAB + 3, 28,cx - 13,cyy - 54,p);
                         }
                      }

                   }
                   else
                   {
                      if (classic)
                      {
                         if (tb)
                         {
                            add(XTAB + 2, 75,626,cyy - 66 - 8,p);
                         }
                         else
                         {
                            add(XTAB + 2, 31,626,cyy - 30 - 8,p);
                         }
                      }
                      else
                      {
                         if (tb)
                         {
                            add(XTAB + 3, 98,cx - 13,cyy - 90 - 8,p);
                         }
                         else
                         {
                            add(XTAB + 3, 36,cx - 13,cyy - 54 - 8,p);
                         }
                      }
                   }
                }
                if (first == -1)
                {
                   first = i;
                }
                // Only the first forcing tab counts. At tab position 0 it locks nothing and the
                // form starts on section 0; at a later position that position is kept, and every
                // later tab starts disabled.
                if (forceIndex == -1)
                {
                   if (sa2[1] != null && sa2[1].charAt(0) == 'Y')
                   {
                      if (tabCount > 0)
                      {
                         forceIndex = tabCount;
                      }
                      else
                      {
                         lastShow_ = 0;
                      }
                   }
                }
                // tabs maps a tab position to its section index, and secso_[i][2] maps back.
                tabs[tabCount] = i;
                secso_[i][2] = new Integer(tabCount);
                // The menu item's label is the section label, which AWT also uses as its action
                // command, so handleAction can match it against secs_[i][1].
                view_.add(secs_[i][1]);
                tabCount++;
             }
          }
          else
          {
             if (it != null)
             {
                remove(it);
                it = null;
             }
          }
          // A hidden section keeps its panel in secso_[i][0] but has no tab and no added item.
          secso_[i][0] = p;
          secso_[i][1] = it;
       }

       s = G.vars.getText("ELIST");
       int len = s.length();
       boolean canSw = false;
       if (len > 0)
       {
          // ELIST's first character gives the default list option (Y or N). A value such as "Y^N"
          // (length at least 3, ^ then N at positions 1 and 2) forces that default into OPTIONS
          // field 3 and hides the switch. Otherwise the default is written only when the field is
          // missing, and the switch appears in the View menu and the toolbar.
          boolean f = len >= 3 && s.charAt(1) == '^' && s.charAt(2) == 'N';
          GRow gr = FeProfile.getPart(G.data.getRow("USER"), 2).getRow("OPTIONS");
          GField gf = gr.field(6 - 3);
          if (gf == null || f)
          {
             gr.setText(6 - 3, s.charAt(0) == 'Y' ? "Y" : "N");
          }
          fList = new CheckboxMenuItem(G.gs("VEA"), gr.getText(6 - 3).equals("Y"));
          fList.setActionCommand("VEA");
          fList.setShortcut(new MenuShortcut( KeyEvent.VK_A ));
          fList.addItemListener(frame_);
          canSw = !f;
          if (canSw)
          {
             view_.addSeparator();
             view_.add(fList);
          }
       }

       // Tab headings are numbered from 1, e.g. "2. Label ". Each tab carries its section index,
       // sends 800 when selected and 801 for its tip, and gets slot 4 only in the classic UI.
       theTabs_.deleteAll();
       for (int i = 0; i < tabCount; i++)
       {
          int j = tabs[i];
          s = secs_[j].length < 5 ? null : secs_[j][4];
          theTabs_.add(String.valueOf(i + 1) + ". " + secs_[j][1] + " ", 800, 801, new Integer(j), classic ? s : null);
          // With a forcing tab at position 2, tabs 3 and later start disabled in both the strip
          // and the View menu. Message 800 later enables only the tab after the one selected.
          if (forceIndex >= 0 && i > forceIndex)
          {
             theTabs_.setEnabled(i, false);
             setMenuEnabled(i, false);
          }
       }

       // Without a forcing tab, the form opens on lastShow_ if that section is a tab, otherwise on
       // the first tab found. Example: sections 0 to 3 with section 1 hidden give tabs {0,2,3},
       // and lastShow_ 0 selects tab 0.
       if (forceIndex == -1)
       {
          for (int i = 0; i < tabCount; i++)
          {
             if (tabs[i] == lastShow_)
             {
                first = lastShow_;
                theTabs_.setTab(i);
                break;
             }
          }
       }

       q = (GPanel)secso_[first][0];

       // When TccCard.checkReapply is true, every tab after the TccCard section is disabled.
       if (TccCard.checkReapply())
       {
          enableAfter("exc.tea.TccCard", false);
       }
       Tea.onShow(q, true);
       showPanel(q, true);
       checkButtons(q, true);
       lastShow_ = first;

       post_ = false;
       // A creator whose CLM text 3 (form name) is empty gets a default name and description built
       // from the NAME_POP tokens. Token [0] is a flag, [1] the name template and [2] an optional
       // description template (else [1] again); each is filled with the profile's full name. A
       // flag starting with N stops the naming dialog that post_ would otherwise open in onOpen.
       if (GUtil.isCreator())
       {
          if (G.data.getRow("CLM").getText(3).length() == 0)
          {
             post_ = true;
             sa = GUtil.getTokens(G.vars.getText("NAME_POP"), '~');
             if (sa[0].length() > 0 && sa.length > 1)
             {
                String[] sa1 = new String[1];
                sa1[0] = FeProfile.getFullName(G.data.getRow("PROFILE"));
                G.data.getRow("CLM").setText(3, GUtil.parseText(sa[1], sa1));
                G.data.getRow("CLM").setText(4, GUtil.parseText(sa[sa.length > 2 ? 2 : 1], sa1));
                if (sa[0].charAt(0) == 'N')
                {
                   post_ = false;
                }
             }
          }
       }

       if (tb)
       {
          GToolbar       t;
          // Inside this block the local tb shadows the boolean field of the same name.
          GToolButton      tb;
          t = new GToolbar();
          // Each button sends its number to onChange: 100 Back, 200 Next, 705 save, 701, 888
          // advance list, 700 comments, 703 naming dialog, 706 and 707 list switch and its tip,
          // 708 receipt, 702 help, 900 per diem.
          tb = t.add(G.gs_("BCK"),  100,  G.gs("MBT"), null, "back3_.gif");
          fBack = tb;
          tb = t.add(G.gs_("NXT"),  200,  G.gs("MFT"), null, "next3_.gif");
          fNext = tb;

          if (classic)
          {
             t.addSeparator();
          }
          // The save button is left out when GUtil.de is set, the form is read-only, or the UWho
          // value is 64.
          if (!GUtil.de && !GUtil.isRead() && GUtil.getUWho() != 64)
          {
             tb = t.add(G.gs_("SAV"),  705, G.gs("SF1"), null, "save3_.gif");
          }
          tb = t.add(G.gs_("PRT"),  701, G.gs("PEE"), null, "print2_.gif");
          if (classic)
          {
             t.addSeparator();
          }
          if (TccBase.gotAdvMon)
          {
             tb = t.add(G.gs("ADV047"),  888, G.gs("ADV064"), null, "miniadv.gif");
             fAdvance_ = tb;
          }
          tb = t.add(G.gs_("NTS"),  700, G.gs("CNC"), null, "note2_.gif");
          tb = t.add(G.gs_("INF"),  703, G.gs("DRI"), null, "env2_.gif");

          if (canSw)
          {
             String vl = G.gs("VVL");
             String vg = G.gs("VVG");
             // The label is VVL while the checkbox is off and VVG while it is on. The width fits
             // the wider of the two labels plus 28 px.
             fSwitch_ = tb = t.add(!fList.getState() ? vl : vg,  706,  707, null, "sw2.gif");
             tb.setWidth(28 + Math.max(stringWidth(this, vl), stringWidth(this, vg)));
          }

          GRow clmRow = G.data.getRow("CLM");
          FeList fl = (FeList)G.getObject("exc.fe.FeList");
          // The receipt button needs a positive CLM number 31, a CLM date 36 at or after the fax
          // date, a known status, and a key not starting with drf. A draft status also needs a
          // non-blank WRK text 4.
          if (clmRow.getNumber(31) > 0 && clmRow.getDate(36) >= fl.getFaxDate() && GUtil.getStatus() != null && !clmRow.getText(0).startsWith("drf"))
          {
             if (!GUtil.getStatus().equals(GUtil.DRFT) ||
                ((GUtil.getStatus().equals(GUtil.DRFT) && G.data.getRow("WRK").getText(4).trim().length() > 0)))
             {
                tb = t.add(G.gs("RCT"),  708, G.gs("RTT"), null, "minirec.gif");
             }
          }

          if (classic)
          {
             t.addSeparator();
          }
          tb = t.add(G.gs_("HLP"),  702, G.gs("DHI"), null, "help2_.gif");

          // Hidden until enablePerDiem(true) is called.
          tb = t.add(G.gs_("PDM"),  900,  G.gs("SPD"), null, "perdiem_.gif");
          pdButton_ = tb;
          tb.setVisible(false);
          if (classic)
          {
             add(0, 5,cx - 4,0,t);
          }
          else
          {
             add(0, 0,cx,0,t);
          }
       }

       // Posting 889 starts the Next-button flashing loop once the form is built.
       postMessage(889);
    }

    /**
     * Called by the framework when panel is about to be displayed.
     * @return true if panel can gain focus
     */
    public boolean onOpen()
    {
        updateTitle();
        setButtons();
        // post_ is cleared after the first post, so the naming dialog opens only once.
        if (post_)
        {
           postMessage(1333);
        }
        post_ = false;

        // For who value 32 with write access and a non-empty CLM text 34, message 906 is posted
        // with YES, which unlocks the form as if the user had confirmed.
        if (GUtil.getWho() == 32 && GUtil.isWrite() && G.data.getRow("CLM").getText(34).length() > 0)
        {
           postMessage(906, GPanel.YES, null, null);
        }

        return true;
    }

    /**
     * Called by the framework when the window is about to be closed.
     * @return false to prevent window from closing
     */
    public boolean onClose(Object o1)
    {
       // Always returns false. The window closes only through close(), once messages 600 and 601
       // have settled the save.
       confirmClose('C', 0);
       return false;
    }

    /**
     * Message handler for the form.
     * @param msg message id
     * @param o1 first message parameter
     * @param o2 second message parameter
     * @param o3 third message parameter
     * @return true if message handled successfully
     */
    public boolean onChange(int msg, Object o1, Object o2, Object o3)
    {
        String          text1;
        int             cnt;
        boolean         b;
        boolean         rc = true;

        int             i;
        int             index;
        GPanel          p;

        // rc is never set to false, so the method returns false only from its explicit early
        // returns: a panel vetoing a save or a tab change, or a failed save in 601.
        switch(msg)
        {
            case 100:
            {
               boolean             bb     = false;
               // Back: on the last tab the panel gets message 1100 first. If it returns true it
               // has handled Back itself, and the tab does not change.
               i = theTabs_.getSelectedIndex();
               cnt = theTabs_.count();
               if (i + 1 == cnt)
               {
                  index = (Integer)theTabs_.getObject(i);
                  p = (GPanel)secso_[index][0];
                  bb = p.onChange(1100);
               }
               if (i > 0 && !bb)
               {
                  theTabs_.setTab(i - 1, true);
               }
               setButtons();

               break;
            }
            case 200:
               // Next stops the flashing. On the last tab the panel receives 1200 instead of a tab
               // change.
               flash_ = false;
               i = theTabs_.getSelectedIndex();
               cnt = theTabs_.count();
               if (i + 1 < cnt)
               {
                  theTabs_.setTab(i + 1, true);
               }
               else
               {
                  index = (Integer)theTabs_.getObject(i);
                  p = (GPanel)secso_[index][0];
                  p.onChange(1200);
               }
               setButtons();

               break;
            case 301:
               updateTitle();
               break;
            case 599:
               // Stores the naming dialog's result for message 1333.
               o1_ = o1;
               break;
            case 600:
               // o1 is the close or save answer and o2 an optional Integer save mode. CANCEL stops
               // here, after the lists are already saved; YES or "P:<id>" saves; any other answer
               // closes only when the close type is 'C'. Example: "P:42" sets poolid_ to "42" and
               // saves by reassignment.
               save2disk_ = 0;
               if (o2 != null)
               {
                  save2disk_ = ((Integer)o2).intValue();
               }
               TccBase.saveLists();
               apop_ = null;
               text1 = GPanel.getText(o1);
               if (text1.equals(GPanel.CANCEL))
               {
                  break;
               }
               poolid_ = text1.startsWith("P:") ? text1.substring(2) : "";
               if (text1.equals(GPanel.YES) || poolid_.length() > 0)
               {
                  // Online, a progress popup is shown and 601 arrives as its callback. Offline,
                  // 601 runs directly.
                  if (GUtil.getOnline())
                  {
                     apop_ = new GMessage(GPanel.OMP, 4096);
                     apop_.setPopClose(false);
                     apop(apop_, G.gs("SFM"), 601);
                  }
                  else
                  {
                     onChange(601);
                  }
               }
               else
               {
                  if (closetype_ == 'C')
                  {
                      close();
                  }
               }
               break;
            case 601: // post close
               GRow              saveZCard = null;
               // For a close the Z card is saved first and restored if saveForm fails, so a failed
               // close leaves it as it was.
               if (closetype_ == 'C')
               {
                  saveZCard = TccSubm.saveZCard();
               }
               b = saveForm(apop_, save2disk_, closetype_);
               if (!b)
               {
                  if (closetype_ == 'C')
                  {
                     TccSubm.restoreZCard(saveZCard);
                  }
                  return false;
               }
               String           s = G.gs("YFH");
               // Save mode 1 without configured local saving selects the TYL text. In an applet a
               // property permission is requested first; if that throws, the form closes (for 'C')
               // without the info box.
               if (save2disk_ == 1 && !GUtil.getSaveLocal())
               {
                     // check property permission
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
                        catch (Throwable ex)
                        {
                           GUtil.sleep(300);
                           if (closetype_ == 'C')
                           {
                              close();
                           }
                           break;
                        }
                     }
                     s = G.gs("TYL");
               }

               infoBox(G.gs("FSV"),s);

               // For a helper a fresh FeHDNew dialog is popped, preloaded with a log row for this
               // form's key and name.
               if (isHelper())
               {
                  // Allow helper creation log entry
                  G.clearObjects("exc.fe.FeHDNew");
                  FeHDNew   hdNew  = (FeHDNew)G.createObject("exc.fe.FeHDNew");
                  GRow gr = FeHDLog.createNew(G.data.getRow("CLM").getText(0), G.data.getRow("CLM").getText(3));
                  hdNew.setData(gr);
                  pop(hdNew, "", -1);
               }

               // The 300 ms pause also comes before the close for a 'C' close.
               GUtil.sleep(300);
               if (closetype_ == 'C')
               {
                     close();
               }
               break;
            case 700:
            {
               // A read-only form with no comments only shows a notice. Otherwise the comments
               // dialog opens with a subject that the current panel may supply through message
               // 1800.
               if (GUtil.isRead() && G.data.getRow("CMT").count() == 0)
               {
                  infoBox("", G.gs("EA101"));
               }
               else
               {
                  TccComments             tc;
                  tc = (TccComments)G.createObject("exc.tea.TccComments");

                    p = (GPanel)secso_[((Integer)theTabs_.getObject(theTabs_.getSelectedIndex())).intValue()][0];

                    String[]            sa2 = new String[1];
                    p.onChange(1800, sa2, null, null);
                    if (sa2[0] != null)
                    {
                        tc.setSubject(sa2[0]);
                    }
                    pop(tc, G.gs(tb ? "NLF" : "CM1"));
               }
               break;
            }
            case 701:
               subp_ = (TccSubP)G.createObject("exc.tea.TccSubP");
               pop(subp_, "", -1);
               break;
            case 702:
            {
               // A non-null result from FeList.showHelp is an error text to show.
               s = FeList.showHelp();
               if (s != null)
               {
                  errorBox(s);
               }
               break;
            }
            case 703:
               pop(teaName_, "", 704);
               break;
            case 704:
               updateTitle();
               break;
            case 705:
            {
               // The current panel can veto the save through sendonClose(false). When local saving
               // is configured, save mode 1 is passed on.
               i = ((Integer)theTabs_.getSelectedObject()).intValue();
               p = (GPanel)secso_[i][0];
               if (p != null && false == p.sendonClose(new Boolean(false)))
               {
                     return false;
               }

               Integer ii = null;
               if (GUtil.getSaveLocal())
               {
                  ii = new Integer(1);
               }
               closetype_ = 'S';
               onChange(600, GPanel.YES, ii, null);

               break;
            }
            case 706:
               // make switch label change when sw list is pressed
               switchList(true);
               break;
            case 707:
               showTipText(G.gs(!fList.getState() ? "VEL" : "VEG"));
               break;
            case 708:
               // A popup is shown, and its callback 709 waits 4 s, closes it and opens the receipt
               // image. Any exception text is shown after the RRE prefix.
               apop_ = new GMessage(G.gs("RCM"), 4096);
               apop_.setPopClose(false);
               apop(apop_, G.gs("RRT") + "...", 709);
               break;
            case 709:
               GUtil.sleep(4000);
               apop_.close();
               try
               {
                  showImage();
               }
               catch (Exception e)
               {
                  errorBox(G.gs("RRE") + e.getMessage());
               }
               break;
            case 777:
               if (statmsg_.length() > 0)
               {
                  infoBox("Instructions", statmsg_);
               }
               break;
            case 889:
               // Blocks the handler thread. The inner loop waits, resetting the colour, until Next
               // is enabled and the user has been idle 4 seconds. It ends at once when there is no
               // Next button, and when the user moves. Each flash counts toward the limit of 100.
               while (flash_ && flashcnt_ < 100 && fNext != null)
               {
                  // A disabled Next, or recent user input, holds the loop here with Next reset to
                  // black.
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
            break;
            case 800:
            {
                // o1 is the new tab position and o3 its section index. The still-selected tab is
                // treated as the one being left; it may veto through sendonClose, which is told
                // whether the move goes forward (its section index below the new one).
                flash_ = false;
                index = ((Integer)o3).intValue();
                int tabno = ((Integer)o1).intValue();
                setButtons(tabno);

                GPanel q = (GPanel)secso_[index][0];
                int lastIndex = ((Integer)theTabs_.getSelectedObject()).intValue();
                GPanel lp = (GPanel)secso_[lastIndex][0];

                if (q != null)
                {
                   if (lp != null && lp != q)
                   {
                       boolean f = lastIndex < index;
                       if (false == lp.sendonClose(new Boolean(f)))
                       {
                           return false;
                       }
                   }

                   if (q != null)
                   {
                       Tea.onShow(q, true);
                       setStatus("");
                       showPanel(q, true);
                       checkButtons(q, true);
                       lastShow_ = index;
                       // Enabling the tab after the one shown, together with its View item, is how
                       // tabs locked behind a forcing tab are opened one by one.
                       theTabs_.setEnabled(tabno + 1, true);
                       setMenuEnabled(tabno + 1, true);
                       setCursor(q, false);
                   }
                   if (lp != null && lp != q)
                   {
                       Tea.onShow(lp, false);
                       showPanel(lp, false);
                       checkButtons(lp, false);
                   }
                }

                break;
            }
            case 801:
            {
               index = ((Integer)o3).intValue();
               // Shows token 3 of the section as the tab's tip.
               showTipText(secs_[index][3]);
               break;
            }
            case 888: // will never occur if we dont have enabled flags
            {
                pop(G.createObject("exc.tea." + TccBase.advList), "", -1);

                break;
            }
            case 900: // perdiem
            {
               // Only a started TccSpread receives 800.
               TccSpread sp = (TccSpread)G.getObject("exc.tea.TccSpread");

               if (sp != null && sp.isStarted())
               {
                  sp.onChange(800);
               }

               break;
            }
            case 905: // admin unlock
               // Asks for confirmation with callback 906.
               messageBox(G.gs("UFU"), G.gs("WTO"),   531, 906);
               break;
            case 906: // admin unlock
               // On YES the unlock item is disabled, protection is dropped, and lockChecks(true)
               // is called on TccGeneral when that object exists.
               if (GPanel.getText(o1).equals(GPanel.YES))
               {
                  TccGeneral     g;
                  mbUnlock_.setEnabled(false);
                  G.setProtect(false);
                  g = (TccGeneral)G.getObject("exc.tea.TccGeneral");
                  if (g != null)
                  {
                     g.lockChecks(true);
                  }
               }
               break;
            case 999:
               // 999 is the callback of saveForm's offer after a host failure. Only an answer
               // starting with Y falls through to 2000.
               if (GPanel.getText(o1).charAt(0) != 'Y')
               {
                  break;
               }
            case 2000:
            {
               // Save draft to disk
               String filename = TccSubm.saveDraft();
               // A null file name from the draft save shows an error. Success sets abort_ and
               // closes the frame.
               if (filename == null)
               {
                  errorBox(G.gs("ESD"), G.gss("CNS", filename));
               }
               else
               {
                  infoBox(G.gs("SDS"), G.gs("YE1"));
                  abort_ = true;
                  closeFrame();
               }
               break;
            }
            case 1001:
            {
               // Copies the CARS row from part 7, and texts 4 and 14 from part 1, of the USER row
               // into the PROFILE row, then returns at once.
               GRow              u1 = G.data.getRow("USER");
               GRow              p1 = G.data.getRow("PROFILE");

               GRow              gr = FeProfile.getPart(u1, 7).getRow("CARS");

               // transfer the cardswipe data
               FeProfile.getPart(p1, 7).setRow("CARS", gr);

               GRow              gru = FeProfile.getPart(u1, 1);
               GRow              grp = FeProfile.getPart(p1, 1);

               grp.setText(4, gru.getText(4));
               grp.setText(14, gru.getText(14));
               return true; // synchronous command
            }
            case 1002:
            {
               // o1 is a one-slot array that receives a new TccSubP.
               GPanel[] pa = (GPanel[])o1;
               pa[0] = (GPanel)G.createObject("exc.tea.TccSubP");
               break;
            }
            case 1333: // only on start
            {
               // Runs once, posted from onOpen. After 300 ms the naming dialog opens with callback
               // 599; any result other than OK closes the form, otherwise the shown panel gets
               // 2500.
               GUtil.sleep(300);
               pop(teaName_, "", 599);

               if (!GPanel.getText(o1_).equals(GPanel.OK))
               {
                  close();
                  break;
               }

               p = (GPanel)secso_[lastShow_][0];
               p.onChange(2500);

               // Since the formName may have been changed in the tea/dialog, update the form information
               updateTitle();

               break;
            }
            case 4000:
            {
               // Reports whether the form was aborted after a draft save.
               return abort_;
            }
            default: {
                rc = true;
                break;
            }
        }
        return rc;
    }

    private String getSaveTag()
    {
       // A draft key (prefix drf) offers saving to the host (S2S, which handleAction turns into
       // save mode 2); any other key offers saving to a local file (S2L, mode 1).
       return G.data.getRow("CLM").getText(0).startsWith("drf") ? "S2S" : "S2L";
    }

    /**
     * Change the title text.
     */
    protected void updateTitle()
    {
        StringBuffer    sb;
        GRow            gen;
        GRow            prof;

        // Builds "<profile full name> [<form name>]" and adds " - " plus the WF1 text inside the
        // brackets when offline. feForms_ looks up the name from CLM text 3 and the form type.
        sb = new StringBuffer();

        // Profile name
        prof = G.data.getRow("PROFILE");
        sb.append(FeProfile.getFullName(prof));

        gen = G.data.getRow("CLM");
        feForms_.setForm(gen.getText(3), GUtil.getFormType());

        // Form and status
        sb.append(" [" + feForms_.getName());
        if (!GUtil.getOnline())
        {
           sb.append(" - "+G.gs("WF1"));
        }
        sb.append("]");

        setTitle(sb.toString());
    }

    public MenuBar getMenuBar(GXFrame frame)
    {
        // Must run before onStart: it stores frame_ and creates view_, meCompress_ and mbUnlock_,
        // which later code uses.
        frame_ = frame;

        MenuBar         mb;

        Menu            m1; // file
        Menu            m2; // edit
        Menu            hm; // help

        mb = new MenuBar();

        m1 = new Menu(G.gs("FIL"),true);
        m1.addActionListener(frame);
        mb.add(m1);

        // Create Save if user
        if (!GUtil.isRead() &&
            GUtil.getWho() != 16 &&
            GUtil.getUWho() != 64)
        {
            // Save is offered unless the form is read-only, the who value is 16 or the UWho value
            // is 64. The extra S2S/S2L item also needs a creating, online session, local saving
            // not set to N, and either no status or a draft status.
            m1.add(FeList.mkMenu(G.gs("SAV")+"...", "SAV", 'S'));
            if (GUtil.isCreating() && GUtil.getOnline() && !GUtil.de &&
                !G.vars.getText("SYS@SAVELOCAL").equals("N") &&
               (GUtil.getStatus() == null || (GUtil.getStatus() != null && GUtil.DRFT.indexOf(GUtil.getStatus()) >= 0)))
            {
               String s;
               s = getSaveTag();
               m1.add(meSave_  = FeList.mkMenu(G.gs(s)+"...", s));
            }
            m1.addSeparator();
        }


        m1.add(FeList.mkMenu(G.gs("PRT")+"...", "PRT", 'P'));
        m1.addSeparator();
        m1.add(FeList.mkMenu(G.gs("CLO"), "CLO"));

        m2 = new Menu(G.gs("EDT"),true);
        m2.addActionListener(frame);

        m2.add(FeList.mkMenu(G.gs("RIF")+"...", "RIF"));

        String           s;
        s = tb ? "NLG" : "CM1";
        m2.add(FeList.mkMenu(G.gs(s)+"...", s));

        int who = GUtil.getWho();
        // Who value 1 sees the profile item only as a helper; who values 4 and 16384 also need
        // PREPPROF to be other than N.
        if (who != 1 || isHelper()) // normal users only as helper
        {
            boolean b = true; // prep profile
            if (who == 4 || who == 16384)
            {
                b = !G.vars.getText("PREPPROF").equals("N");
            }
            if (b)
            {
                m2.add(FeList.mkMenu(G.gs("PRF")+"...", "PRF"));
            }
        }

        if (fActMenu_)
        {
            m2.add(FeList.mkMenu(G.gs("AC4")+"...", "ACT"));
        }
        if (GUtil.getWho() == 32 && GUtil.isWrite())
        {
           m2.addSeparator();
           m2.add(mbUnlock_ = FeList.mkMenu(G.gs("UF1") + "...", "UF1"));
        }
        mb.add(m2);

        m2.addSeparator();
        // Starts disabled until enableCompress turns it on; handleAction sends 903 to TccSpread
        // when it is chosen.
        m2.add(meCompress_ = FeList.mkMenu(COMPTAB, "COMPTAB"));

        G.data.getRow("CLM");
        FeList fl = (FeList)G.getObject("exc.fe.FeList");
        if (fl.getFaxDate() < Double.MAX_VALUE)
        {
           m2.add(meRec_ = FeList.mkMenu(G.gs("CVR")+"...", "REC"));
        }

        enableCompress(false);

        // onStart fills this menu with Back, Next, the tab entries and the list checkbox.
        view_ = new Menu(G.gs("VIE"),true);
        view_.addActionListener(frame);
        mb.add(view_);

        hm = new Menu(G.gs("HLP"),true);
        hm.addActionListener(frame);
        mb.add(hm);

        hm.add(FeList.mkMenu(G.gs("HLT")+"...", "HLT"));
        hm.add(FeList.mkMenu(G.gs("AIE")+"...", "AIE"));

        mb.setHelpMenu(hm);

        // set icon
        frame.setIconImage(G.getImage("minical7.gif"));

        return mb;
    }

    /**
     * Handle the server list switch mode.
     * @param e event object
     */
    public void handleItemChanged(ItemEvent e)
    {
        // The checkbox has already flipped its own state, so switchList is told not to toggle it
        // again.
        if (fList == e.getSource())
        {
            switchList(false);
        }
    }

    private void confirmClose(char type, int forceop)
    {
        boolean         b;

         // The current panel may veto the close or save before anything else happens.
         int lastIndex = ((Integer)theTabs_.getSelectedObject()).intValue();
         GPanel lp = (GPanel)secso_[lastIndex][0];
         if (lp != null && false == lp.sendonClose(new Boolean(false)))
         {
            return;
         }

         closetype_ = type;

         // Users who are not read-only, with a who value other than 16, are forced to save mode 1
         // when local saving is configured.
         b = !GUtil.isRead() && GUtil.getWho() != 16;

         // Force saving locally when configured
         if (b && forceop == 0 && GUtil.getSaveLocal())
         {
            forceop = 1;
         }

         Integer ii = new Integer(forceop);

         // Users who cannot save (read-only, who 16 or UWho 64) answer NO directly, which for 'C'
         // just closes. Others are asked by FeList.confirmClose, with mode 2 for helpers.
         String           s       = GPanel.NO;
         if (!GUtil.isRead() &&
             GUtil.getWho() != 16 &&
             GUtil.getUWho() != 64)
         {
             FeList fe = (FeList)G.getObject("exc.fe.FeList");
             s = fe.confirmClose(this, type, fe.isHelper() ? 2 : forceop);
         }

         onChange(600, s, ii, null);
    }


    private void switchList(boolean sw)
    {
        // sw is true when the toolbar or a menu action started the switch, and false from the item
        // event. The resulting state updates the switch label, a started TccSpread and OPTIONS
        // field 3.
        if (sw) fList.setState(!fList.getState());
        boolean         b;
        b = fList.getState();
        if (fSwitch_ != null) fSwitch_.setText(G.gs(!b ? "VVL" : "VVG"));

        TccSpread sp = (TccSpread)G.getObject("exc.tea.TccSpread");

        if (sp != null && sp.isStarted())
        {
           sp.switchList(b);
        }
        FeProfile.getPart(G.data.getRow("USER"), 2).getRow("OPTIONS").setText(6-3, b ? "Y" : "N");
    }
    /**
     * Handle the menu choices.
     * @param e event object
     */
    public void handleAction(ActionEvent e)
    {
        int             i;
        String          s;

        // Labels are checked in order; the first match runs and returns. S2S uses save mode 2 and
        // S2L uses save mode 1.
        String         label = e.getActionCommand();

        if (label.equals("VEA"))
        {
           // make switch label change when sw list is pressed
           switchList(true);
           return;
        }

        if (label.equals("CLO"))
        {
            confirmClose('C', 0);
            return;
        }

        if (label.equals("HLT"))
        {
            onChange(702);
            return;
        }

        if (label.equals("SAV"))
        {
            confirmClose('S', 0);
            return;
        }

        if (label.equals("BCK"))
        {
            onChange(100);
            return;
        }

        if (label.equals("NXT"))
        {
            onChange(200);
            return;
        }

        if (label.equals("S2S"))
        {
            confirmClose('S', 2);
            return;
        }

        if (label.equals("S2L"))
        {
            confirmClose('S', 1);
            return;
        }

        if (label.equals("UF1"))
        {
           onChange(905);
           return;
        }

        if (label.equals("REC"))
        {
           onChange(708);
           return;
        }

        // Every label other than CM1 or NLG goes through this branch; those two open the comments
        // dialog through message 700.
        if (!(label.equals("CM1") || label.equals("NLG")) == true)
        {
            if (label.equals("COMPTAB"))
            {
                TccSpread sp = (TccSpread)G.getObject("exc.tea.TccSpread");

                sp.onChange(903);
            }

            if (label.equals("ACT"))
            {
                pop(G.createObject("exc.tea.TeaAccount"));

                return;
            }
            else if (label.equals("PRF"))
            {
                // The object is cleared first so a new FeProfile is created, then set to mode 1,
                // protected and loaded with the PROFILE row.
                G.clearObjects("exc.fe.FeProfile");
                FeProfile       fe;
                fe = (FeProfile)G.createObject("exc.fe.FeProfile");

                FeProfile.setMode(1);
                fe.setProtect(true);

                fe.setData(G.data.getRow("PROFILE"));
                pop(fe, G.gs("PRI"));
            }
            else if (label.equals("RIF"))
            {
               pop(teaName_, "", 301);
            }
            else if (label.equals("AIE"))
            {
                pop(G.createObject("exc.fe.FeAbout"),"");
            }
            else if (label.equals("PRT"))
            {
               onChange(701);
            }
            else
            {
               // A remaining label that equals a section label selects that section's tab.
               for (i = secs_.length - 1; i >= 0; i--)
               {
                  s = e.getActionCommand();
                  if (s.equals(secs_[i][1]))
                  {
                     theTabs_.setTab(((Integer)secso_[i][2]).intValue(), true);
                  }
               }
            }
        }
        else
        {
           onChange(700);
        }
    }

    protected void enableAfter(String name, boolean ena)
    {
       // Finds the tab whose section class name equals name and sets every later tab, and its View
       // item, to ena. Nothing changes when no tab matches.
       int count = theTabs_.count();
       for (int i = 0; i < count; i++)
       {
          int index = ((Integer)theTabs_.getObject(i)).intValue();
          if (secs_[index][2].equals(name))
          {
             for (int j = i + 1; j < count; j++)
             {
                theTabs_.setEnabled(j, ena);
                setMenuEnabled(j, ena);
             }

             break;
          }
       }
    }

    private void setMenuEnabled(int tabno, boolean ena)
    {
       // View items are found by label, so only the first item carrying the section's label
       // changes.
       if (theTabs_ != null && theTabs_.getObject(tabno) != null)
       {
          int     index  = ((Integer)theTabs_.getObject(tabno)).intValue();

          int     cnt    = view_.getItemCount();

          for (int x = 0; x < cnt; x++)
          {
             if (view_.getItem(x).getLabel().equals(secs_[index][1]))
             {
                view_.getItem(x).setEnabled(ena);

                break;
             }
          }
       }
    }

    /**
     *
     * @return true if all ok
     */
    private boolean saveForm(GMessage apop, int forceop, char type)
    {
       boolean         b;
       boolean         drf;
       boolean         pool;

       GRow            gen;

       String[]        sa;
       String          s;
       String          rkey;

       int             req;
       int             rc;

       // Returns false when the draft file can't be written or the host call fails. Save modes 1
       // and 2 ask FeList to refresh.
       if (forceop != 0)
       {
          FeList.setRefresh(true);
       }

       GHost h = G.getHost();

       // onExitEx may return a title and text pair, which is shown before saving; a close passes
       // true.
       sa = TccBase.onExitEx(1, type == 'C');

       if (sa != null)
       {
          messageBox(sa[0], sa[1], 1048, -1, 0, 0, null);
       }

       gen = G.data.getRow("CLM");

       // mark the form as unlocked
       if (GUtil.getWho() == 32 && !G.isProtected() && gen.getText(34).length() == 0)
       {
            // For who value 32 with the form unprotected and CLM text 34 empty, the unlock marker
            // is written there.
            gen.setText(34, "*@UNLOCK@*");
       }

       String savekey = rkey = gen.getText(0);

       drf = rkey.startsWith("drf");
       pool = poolid_.length() > 0;

       // Chooses between the file and the host. Offline or mode 1 always writes the file; online,
       // a drf key writes the file unless mode 2 forces the host. Example: online, key "drf7",
       // mode 0 writes the file; the same key in mode 2 goes to the host; key "A12" in mode 0 goes
       // to the host.
       if (!GUtil.getOnline() || forceop == 1)
       {
          b = true;
       }
       else
       {
          b = drf;
          if (forceop == 2) // save2host
          {
             b = false;
          }
       }

       if (b)
       {
           String filename = TccSubm.saveDraft();

                   // save to offline file
           if (filename == null)
           {
              if (apop != null) apop.close();
              errorBox(G.gs("ESD"), G.gs("CNF"));

              return false;
           }


           // Moving a host form to disk sends request 5 with its key. A non-zero reply shows FHB,
           // but the save still counts as done.
           if (forceop == 1) // move from srv to desk
           {
              if (!drf && rkey.length() > 0)
              {
                rc = h.sendRequest(5, null, rkey, null, null, null);
                if (rc != 0)
                {
                   if (apop != null) apop.close();
                   errorBox(G.gs("FHB"));
                }
              }
           }
           if (apop != null) apop.close();
       }
       else
       {
           // A draft sent to the host uses WRK text 4 as its key.
           if (drf) rkey = G.data.getRow("WRK").getText(4).trim();

           // Request code by who value: 4 gives 8, 16384 gives 9, anything else gives 3.
           switch (GUtil.getWho())
           {
              case 4:
                 req = 8;
                 break;
              case 16384:
                 req = 9;
                 break;
              default:
                 req = 3;
                 break;
           }

           // Either reassigning an existing case OR save to host
           if (pool)
           {
              rc = h.reassign(G.data.getRow("USER").getText(3), poolid_, rkey, G.data.getDataBytes());
           }
           else
           {
              rc = h.sendRequest(req, gen.getText(1), rkey, getDesc(), G.data.getDataBytes(), null);
           }

           // On failure the host's text is shown. A pool reassignment just fails; for other codes
           // below 5000, or from 10000 to 14999, the user is offered a message with callback 999,
           // which can save a draft through message 2000.
           if (rc != 0)
           {
              if (apop != null) apop_.close();

              errorBox(h.getText());
              if (poolid_.length() > 0)
              {
                 return false;
              }

              if (rc < 5000 || (rc >= 10000 && rc < 15000))
              {
                 messageBox(G.gs("SAD"), G.gs("SFO"), 535, 999, "save2.gif");
              }

              return false;
           }
           if (!pool) // not pool reassignment
           {
              FeList fe = (FeList)G.getObject("exc.fe.FeList");
              GRow gr2 = (GRow)h.getResult();

              // The host's result row supplies the new key, which replaces CLM text 0, and the
              // work list is updated from it.
              gen.setText(0, gr2.getText(0));
              fe.setNewFromWorkList(gr2, true);
           }

           if (apop != null) apop.close();

           if (drf)
           {
              // Once a draft is on the host, its local file, named by the old key, is deleted.
              if (GUtil.deleteFile(savekey) == -1)
              {
                 errorBox(G.gss("NCN", savekey));
              }
           }
       }

       // The key may have lost its drf prefix, so the save item is relabelled from getSaveTag.
       // Example: "drf7" saved to the host gets a new key, and the item switches from S2S to S2L.
       if (meSave_ != null)
       {
          s = getSaveTag();
          meSave_.setLabel(G.gs(s)+"...");
          meSave_.setActionCommand(s);
       }

       return true;
    }

    private void setButtons()
    {
       setButtons(-1);
    }

    private void setButtons(int tabno)
    {
       if (!tb)
       {
          return;
       }

       boolean backen = true;
       boolean nexten = true;
       GPanel p;
       // tabno -1 means the selected tab; message 800 passes the tab being entered.
       int i = tabno != -1 ? tabno : theTabs_.getSelectedIndex();
       int cnt = theTabs_.count();
       // Back is off on the first tab. Next stays on except on the last tab, where the panel
       // decides through message 1201.
       if (i + 1 == cnt)
       {
          int index = ((Integer)theTabs_.getObject(i)).intValue();
          p = (GPanel)secso_[index][0];
          nexten = p.onChange(1201);
       }
       if (i == 0)
       {
          backen = false;
       }
       fBack.setEnabled(backen);
       fNext.setEnabled(nexten);

       meBack_.setEnabled(backen);
       meNext_.setEnabled(nexten);

       if(TccBase.gotAdvMon)
       {
          setAdvButton();
       }

       // Enable the receipt item under the 'Edit' menu
       FeList fl = (FeList)G.getObject("exc.fe.FeList");
       // The receipt item follows the toolbar's receipt rule, without its date test.
       if (fl.getFaxDate() < Double.MAX_VALUE)
       {

          GRow clmRow = G.data.getRow("CLM");
          if (clmRow.getNumber(31) > 0 && GUtil.getStatus() != null && !G.data.getRow("CLM").getText(0).startsWith("drf"))
          {
             if (!GUtil.getStatus().equals(GUtil.DRFT) ||
                   ((GUtil.getStatus().equals(GUtil.DRFT) && G.data.getRow("WRK").getText(4).trim().length() > 0)))
             {
                meRec_.setEnabled(true);
             }
             else
             {
                meRec_.setEnabled(false);
             }
          }
          else
          {
             meRec_.setEnabled(false);
          }
       }
    }

    protected static void setAdvButton()
    {
       GRow advRow = G.data.getRow("ADVMOD");
       if (fAdvance_ != null)
       {
          // Enabled only while the advance monitor is on and ADVMOD has at least one row.
          fAdvance_.setEnabled(TccBase.gotAdvMon && advRow != null && advRow.count() > 0);
       }
    }
    /**
     * Lets a panel set Next while Back follows the selection; it uses the toolbar buttons, which
     * exist only when tb is true.
     */
    protected void setNext(boolean b)
    {
       fBack.setEnabled(theTabs_.getSelectedIndex() > 0);
       fNext.setEnabled(b);
    }

    protected int tabCount()
    {
       return theTabs_.count();
    }
    protected void freeRes()
    {
        // remove listeners
        FeProfile.removeListener(this);
        TccRule.freeRes();
        super.freeRes();
    }

    protected static void enableCompress(boolean b)
    {
       // Needs meCompress_, which getMenuBar creates.
       meCompress_.setEnabled(b);
    }

    protected static void enablePerDiem(boolean b)
    {
       if (pdButton_ != null)
       {
         pdButton_.setEnabled(b);
         pdButton_.setVisible(b);
       }
    }

    /**
     * The form-name and form-status setters do nothing. The name lives in CLM text 3 and the key
     * in CLM text 0.
     */
    public void setFormName(String s)
    {
    }
    public String getFormName()
    {
        return G.data.getRow("CLM").getText(3);
    }
    public void setFormStatus(String s)
    {
    }
    public String getFormStatus()
    {
       return null;
    }
    public void setFormKey(String s)
    {
        G.data.getRow("CLM").setText(0, s);
    }

    public String getFormKey()
    {
       return G.data.getRow("CLM").getText(0);
    }
    public GRow getDesc()
    {
        // Row sent with a host save: [0] form name, [1] the number from TccRule.getWhoE, [2] "0"
        // when any comment rows exist, else empty.
        GRow d;
        d = new GRow();

        d.setText(0, getFormName());
        d.setNumber(1, TccRule.getWhoE());
        d.setText(2, G.data.getRow("CMT").count() > 0 ? "0" : "");

        return d;
    }

    private void checkButtons(GPanel p, boolean b)
    {
       if (fSwitch_ != null)
       {
          // The switch button is enabled only while a TccSpread panel is shown; other panels leave
          // it as it is.
          if (p instanceof TccSpread)
          {
             fSwitch_.setEnabled(b);
          }
       }
    }

    public void setStatus(String s)
    {
       fStatus_.setTipText(s);
       statmsg_ = "";
       // Example: with cx 600, text wider than 590 px is kept whole in statmsg_, cut one character
       // at a time until it is at most 545 px wide, then given "..." and a link tagged 777, the
       // message that shows the full text.
       if (stringWidth(fStatus_, s) > cx - 10)
       {
          statmsg_ = s;
          while (stringWidth(fStatus_, s) > cx - 55)
          {
             s = s.substring(0, s.length() - 1);
          }
          s = s + "...  [<L>777/more</L>]";
       }
       fStatus_.setText(s);
    }

    private boolean isPaused()
    {
       // Errors from the frame checks are ignored, and the idle test still runs.
       try
       {
          if (!G.getFrame(getPanel()).isEnabled())
          {
             return false;
          }
          if (fNext == null)
          {
             return false;
          }
          if (!fNext.isEnabled())
          {
             return false;
          }
       }
       catch (Exception e)
       {
       }
       // Paused means no input event is recorded, or the last one is more than 4000 ms old.
       InputEvent eee = G.getEvent();
       if (eee == null)
       {
          return true;
       }
       return System.currentTimeMillis() - eee.getWhen() > 4000;
    }

    private void resetNext()
    {
       if (fNext == null)
       {
          return;
       }
       if (!fNext.getForeground().equals(Color.black))
       {
          fNext.setForeground(Color.black);
       }
    }
    private void flashNext()
    {
       // Alternates Next's foreground between black and white; resetNext restores black.
       fNext.setForeground(fNext.getForeground().equals(Color.black) ? Color.white : Color.black);
    }


    public void showImage() throws Exception
    {
       String authkey = null;

       GRow parm = new GRow();

       // Asks the host service imageauth to GET IMAGE_RECEIPT for this form key. The returned
       // string becomes the query on SYS@FAXSERVLET, with LANG taken from USER text 17.
       parm.setText(1, "IMAGE_RECEIPT");
       parm.setText(2, "GET");
       parm.setText(4, G.data.getRow("CLM").getText(0));

       GHost h = G.getHost();

       int rc = h.exec("imageauth", parm);

       if (rc == 0)
       {
          authkey = (String)h.getResult();

          String       s1 = null;

          String           faxServlet = G.vars.getText("SYS@FAXSERVLET").trim();

          // In an applet, the network permission is requested and the applet context opens the URL
          // in a new window. A permission failure becomes an exception carrying the PDN text.
          if (GUtil.isApplet())
          {
             try
             {
                if (GUtil.ie)
                {
                   PolicyEngine.assertPermission(PermissionID.NETIO);
                }
                else if (GUtil.ns)
                {
                  PrivilegeManager.enablePrivilege("UniversalConnect");
                }
             }
             catch (Throwable e)
             {
                throw new Exception(G.gs("PDN"));
             }

             URL u = new URL(faxServlet+"?"+authkey+"&LANG="+G.data.getRow("USER").getText(17));
             GUtil.getAppletContext().showDocument(u, "_blank");
             return;
          }

          Process p = null;
          boolean isNT;
          int             k;
          String          os;
          String          s;
          os = System.getProperty("os.name").toUpperCase();
          k = 0;
          isNT = os.equals("WINDOWS NT");
          if (isNT)
          {
              s = "rundll32 url.dll,FileProtocolHandler ";
          }
          else
          {
              s = "start ";
          }

          String url = faxServlet+"?"+authkey+"&LANG="+G.data.getRow("USER").getText(17);

          s += url;
          // Outside an applet, an OS command opens the URL, and each run that exits with -1 or
          // cannot be started tries the next form. NT has one attempt, using rundll32. Other
          // systems try "start", then the
          // same command with "l" added at the end, then rundll32, and fail after that.
          while (true)
          {
             try
             {
                p = Runtime.getRuntime().exec(s);
                p.waitFor();
             }
             catch (InterruptedException e) {}
             catch (IOException e)
             {
                p = null;
             }

             // A run counts as success unless it could not start or exited with -1.
             if (p != null && p.exitValue() != -1)
             {
                return;
             }

             if (isNT)
             {
                 throw new Exception(G.gs("USB"));
             }
             if (k == 0)
             {
                 k++;
                 s += "l";
             }
             else if (k == 1)
             {
                 k++;
                 s = "rundll32 url.dll,FileProtocolHandler "+url;
             }
             else
             {
                 throw new Exception(G.gs("UWB"));
             }
          }
       }
       else
       {
          // A non-zero rc shows the host's error text instead of opening anything.
          errorBox(G.gs("RIM"), G.gs("RIE")+h.getText());
       }
    }

    private boolean isHelper()
    {
       FeList fl = (FeList)G.getObject("exc.fe.FeList");

       return fl.isHelper();
    }
}
