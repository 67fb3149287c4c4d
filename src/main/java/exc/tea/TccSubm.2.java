/*
 * Lets a user submit, approve or reject a form, and save it as a draft when working offline.
 * onStart lays out the header, instruction lines, routing buttons, password entry and action
 * buttons from the user's who code and the ADDAPPR, SENDCOPY, PASS and SUBTEXT variables. onOpen
 * builds the routing rows and the next approver. onChange dispatches message codes: an action runs
 * a check, verifies the password and pops a progress message whose reply (201) batches the host
 * commands and reads results through the slots in res_. Z-card rows are snapshotted before
 * sending, restored when a later step fails and cleaned up after success, and static helpers
 * reconcile the card with the expense and unapplied lists.
 */
package exc.tea;

import exc.client.GHost;
import exc.client.WCVector;
import exc.client.WCWorker;
import exc.com.GRow;
import exc.com.GUtil;
import exc.com.GVector;
import exc.com.WCDate;
import exc.fe.FeAppName;
import exc.fe.FeList;
import exc.fe.FeLogon;
import exc.fe.FePDA;
import exc.fe.FeProfile;
import exc.gx.G;
import exc.gx.GButton;
import exc.gx.GButtonGroup;
import exc.gx.GEntry;
import exc.gx.GMessage;
import exc.gx.GPanel;
import exc.gx.GPicture;
import exc.gx.GText;
import exc.gx.GXItem;

import java.awt.Color;
import java.awt.Font;

public class TccSubm extends GPanel
{
   /**
    * Created in onStart; after a successful submit its hasReceipts result, together with the
    * receipt list, picks which follow-up panel is popped.
    */
   private TeaSum ts_ = null;
   /**
    * Progress message built once the password passes; the 201 handler closes it on its error paths
    * and again after success.
    */
   private GMessage msg_ = null;
   /**
    * Action code (200, 300 or 400) that started the current processing, kept because the later 201
    * call arrives with msgOp set to 201 and must still know which action it is finishing.
    */
   private int msgOp_ = 0;
   private boolean fByPass_ = false;

   /**
    * The "CLM" row. Text 0 is the form id, and an id starting with "drf" marks a temporary draft;
    * text 1 goes with the host request and text 29 decides delegation.
    */
   private GRow grGen_ = null;
   /**
    * The "PROFILE" row. Text 3 is the user's own id, used for the self-route check and the profile
    * save; a non-empty text 7 turns on the routing controls.
    */
   private GRow profile_ = null;
   private GHost host = null;
   /**
    * Password entry; always created, even when pass_ hides it, so the password comparison in
    * onChange can read its text.
    */
   private GEntry pass = null;
   /**
    * Routing rows rebuilt by onOpen. Column 0 is the worker id, column 4 the role sent to the
    * host, and column 6 equal to 2.0 marks the rows updateAppRoute and setAddTo treat as
    * approvers.
    */
   private GRow routing_ = null;
   /**
    * Next approver shown in fRouteTo, taken from getNext or from the approver picker; null hides
    * the label.
    */
   private GRow grNext = null;
   private FeAppName appPan_ = null;
   private GText fRouteTo = null;
   private GText fAddTo = null;
   private GText fCopyTo = null;
   private GButton fChange_ = null;
   private GButton fAdd_ = null;
   private GButton fCopy_ = null;
   private GButton enaBut_ = null;
   /**
    * Form id returned by the host after a successful request; empty until then.
    */
   private String formID_ = "";
   /**
    * Reply text of the last panel popped with code 402, stored by case 402 and read right after
    * the pop returns.
    */
   private String ans_ = null;
   /**
    * Four strings sent with host.sendStoredNote after an approval by who code 32; null when no
    * note was collected.
    */
   private String procnote_[] = null;

   // Audit variables
   private boolean aud_ = false;
   /**
    * Reason panel for an audit; its getMis result is passed to host.postAudit.
    */
   private TccAudRsn audpan_ = null;

   /**
    * Whether the password prompt is shown and checked; decided in onStart from PASS and
    * FeLogon.isSS().
    */
   private boolean pass_ = true;

   private boolean showChange_;
   /**
    * True when the picker was opened by the add button (610) rather than the change button (600);
    * case 701 uses it to decide whether the picked row becomes grAdd or grNext.
    */
   private boolean addFlag_ = false;
   /**
    * showAdd_ shows the add button, showAfter_ appends the added approver after the routed workers
    * instead of before the last, and showFilter_ limits the add picker to approvers.
    */
   private boolean showAdd_;
   private boolean showAfter_;
   private boolean showFilter_;
   private String addTerm_;
   private String copyTerm_;
   /**
    * Extra approver (role 2) and extra reviewer (role 8) appended to the worker list at send time;
    * null when none was picked.
    */
   private GRow grAdd = null;
   private GRow grCopy = null;

   private GRow grMgrCC = null;    // Previous approver, copied when the approver is changed
   private boolean carbon_;

   /**
    * "Deleted" card rows taken out by erasePrefill before sending; cleanupZCard puts them back so
    * their prefill rows are removed.
    */
   private GRow deleted_ = new GRow();

   /**
    * Label text that also serves as a state marker on fChange_: setRouteTo sets it for who code 2,
    * and cases 600 and 701 compare the button text against it.
    */
   private static final String NOAPPROVER = G.gs("RAP");

   // Indexes into res_ (batch result positions)
   private static final int PWC = 0;
   private static final int ACT = 1;
   private static final int SND = 2;
   private static final int PRF = 3;
   private static final int ACU = 4;
   /**
    * Static, so every instance shares it. Reset to -1 before each batch; each queued command takes
    * the next batch position. Example: no password check and account check on puts acctcheck at 0,
    * so res_[ACT] = 0 and the send request gets res_[SND] = 1.
    */
   private static int[] res_ = new int[5];

   /**
    * Set when the third ADDAPPR token is "Y"; updateAppRoute then keeps the replaced approver in
    * grMgrCC so that person is sent as a reviewer.
    */
   private boolean chgCopy_ = false;

   // Default constructor
   public TccSubm()
   {
      // Caches the profile row, the host and the CLM row once at construction; later methods use
      // these references instead of fetching them again.
      profile_ = G.data.getRow("PROFILE");
      host = G.getHost();
      grGen_ = G.data.getRow("CLM");
   }

   /** Event: OnStart - TccSubm
    */
   public void onStart()
   {
      int ii;
      boolean fPaid;  // approve / reject mode
      GXItem lab;
      GXItem fTxt;
      GButton nb;
      GButton nbReject;
      GButtonGroup gb;
      String fstr, buttonLab;

      Color colHead = TccSub.COLOR_HEAD;
      if (!G.isUI(G.UI_CLASSIC))
         backColor_ = G.COLOR_DIALOG_BACKGROUND;
      // The 0x40 bit of GUtil.getUWho() puts the panel in audit mode, which changes the header,
      // the text set, the buttons and the whole submit path.
      ts_ = (TeaSum) G.createObject("exc.tea.TeaSum");
      aud_ = (GUtil.getUWho() & 0x40) > 0;

      int yCur = 5;
      int yPos = yCur;

      // Offline, only a save button is laid out, with message 2000 so it runs saveDraft, and the
      // method returns before any routing, password or action control is created.
      if (GUtil.getOnline() == false)
      {
         int xBut = 210;
         int xLen = 35;
         int yBut = cy - 120;
         GButton bSave = new GButton(G.gs("SA2"));
         bSave.setObject(bSave);  // For chk in pick
         bSave.setPicture("save2.gif", 2);
         bSave.setMessage(2000);
         add(xBut, yBut, 0, xLen, bSave);

         gb = new GButtonGroup();
         add(gb);
         gb.add(bSave);
         gb.setDefault(bSave);
         return;
      }

      GPicture pic = new GPicture("mailslot.gif");
      add(5, yPos, pic);
      yPos += 3;

      // Approve/reject mode for anyone who is neither creator nor auditor; it only picks the
      // header text here, the buttons are decided again below.
      fPaid = GUtil.isCreator() == false && aud_ == false;
      fstr = fPaid ?
         new StringBuffer().append(G.gs("APP")).append(" / ").append(GPanel.REJECT).toString() : G.gs("SU2");
      fTxt = new GText(fstr);
      fTxt.setForeground(colHead);
      fTxt.setFont(TccSub.FONT_HEAD);
      add(TccSub.XHEAD, 8, fTxt);
      // Route, add and copy labels start just right of the header and stack 14 pixels apart as
      // each is added.
      int yRoute = yPos + 3;

      ii = fTxt.right() + 20;
      fRouteTo = new GText();
      Color fColor = G.isUI(G.UI_CLASSIC) ? colHead : Color.blue;
      fRouteTo.setForeground(fColor);
      add(ii, G.isUI(G.UI_CLASSIC) ? yRoute : yRoute + 2, fRouteTo);

      fAddTo = new GText();
      fAddTo.setForeground(fColor);
      fCopyTo = new GText();
      fCopyTo.setForeground(fColor);

      yCur = yPos; // Hold y-position following header
      Font eFont = G.getFont("Helvetica", Font.PLAIN, 12);

      int xTxt = TccSub.XBODY;
      int yTxt = 63;
      int yInc = 16;
      String vstr[];

      int x = GUtil.getWho();
      // Index into the "~" sections of SUBTEXT and PASS: 0 for the creator, 1 otherwise, 2 for who
      // code 32 and 3 for audit, with audit taking priority over who code 32.
      int txt_off = GUtil.isCreator() ? 0 : 1;
      if (aud_)
         txt_off = 3;
      else if (x == 32)
         txt_off = 2;

      vstr = GUtil.getTokens(G.vars.getText("D:SUBTEXT"), '~');
      // Math.min clamps the index so a variable with fewer sections reuses its last one; for
      // example three sections and txt_off 3 give min(3, 2) = 2. The section is then split on '|'
      // into lines drawn 16 pixels apart from y 63.
      vstr = GUtil.getTokens(vstr[Math.min(txt_off, vstr.length - 1)], '|');

      for (ii = 0; ii < vstr.length; ii++)
      {
         fstr = vstr[ii];
         lab = new GText(fstr);
         lab.setFont(eFont);
         add(xTxt, yTxt, lab);
         yTxt += yInc;
      }

      // yPrompt marks the bottom of the instruction text for the password row, and yTxt goes back
      // to the header so the right-hand button column starts at the top.
      int yPrompt = yTxt;
      yTxt = yCur;

      // Change Approver
      boolean isApprover = x == 1 || x == 16384;
      vstr = GUtil.getTokens(G.vars.getText("ADDAPPR"), '~');
      // ADDAPPR token 0 enables the change button for who codes 2 and 16384, token 1 holds the '^'
      // add-approver settings, and token 2 sets chgCopy_.
      showChange_ = (x == 2 || x == 16384) && vstr[0].equals("Y");
      chgCopy_ = vstr.length > 2 && vstr[2].equals("Y");
      boolean fRouting = profile_.getText(7).length() > 0;
      showAdd_ = false;
      showAfter_ = true;

      if (fRouting)
      {
         if (isApprover || showChange_)
         {
            buttonLab = G.gs(isApprover ? "CAP" : "AAP");
            fChange_ = new GButton(buttonLab);
            fChange_.setMessage(600);
            add(cx - 115, yTxt + 3, G.isUI(G.UI_CLASSIC) ? 100 : 110, CYBUTTON, fChange_);
         }
         
         // Advanced even when no change button was added, so the add and copy buttons keep the
         // same place.
         yTxt += CYBUTTON + 13;

         if (vstr.length > 1 && GUtil.isCreating() && (x == 1 || x == 16384))
            // Add Approver
         {
            // Add settings: show flag, "A" for after, filter flag and the term for the button; an
            // optional fifth token of "Y" or "N" overrides the show flag. fAdd_ and the fAddTo
            // label are created even when the button is hidden, so setAddTo can update them.
            vstr = GUtil.getTokens(vstr[1], '^');
            if (vstr.length > 3)
            {
               showAdd_ = vstr[0].equals("Y");
               showAfter_ = vstr[1].equals("A");
               showFilter_ = vstr[2].equals("Y");
               addTerm_ = vstr[3];

               // indexOf also matches an empty fifth token, which then sets showAdd_ to false.
               if (vstr.length > 4 && "YN".indexOf(vstr[4]) > -1)
               {
                  showAdd_ = vstr[4].equals("Y");
               }

               fstr = new StringBuffer().append(GPanel.ADD).append(" ").append(vstr[3]).toString();
               fAdd_ = new GButton(fstr);
               fAdd_.setMessage(610);
               yRoute += 14;
               add(fTxt.right() + 20, yRoute, fAddTo);
               if (showAdd_)
               {
                  add(cx - 115, yTxt, G.isUI(G.UI_CLASSIC) ? 100 : 110, CYBUTTON, fAdd_);
                  yTxt += CYBUTTON + 10;
               }
            }
         }
      }

      // Send copy
      vstr = GUtil.getTokens(G.vars.getText("SENDCOPY"), '~');

      // Token 0 is turned into a bit mask by G.letters2int and tested against the who code; token
      // 1 is the copy button label and the term restored by setCopyTo(null).
      if (vstr.length > 1 && (x & G.letters2int(vstr[0])) > 0)
      {
         yRoute += 14;
         add(fTxt.right() + 20, yRoute, fCopyTo);
         copyTerm_ = vstr[1];
         fCopy_ = new GButton(copyTerm_);
         fCopy_.setMessage(710);
         add(cx - 115, yTxt, G.isUI(G.UI_CLASSIC) ? 100 : 110, CYBUTTON, fCopy_);
      }

      yCur = yPrompt + 30;

      vstr = GUtil.getTokens(G.vars.getText("PASS"), '~');
      // "N" in this user's PASS section turns the prompt off, and FeLogon.isSS() turns it off as
      // well.
      pass_ = (vstr[Math.min(txt_off, vstr.length - 1)].equals("N")) ? false : true;
      pass_ &= (!FeLogon.isSS());

      int xPos = 200;

      GXItem prompt = new GText(G.gs("PWD"), 2);
      prompt.setFont(TccSub.FONT_HEAD);
      if (pass_)
         add(xPos + 15, yCur, 0, 18, prompt);
      // Created and unprotected whether or not it is shown, so its text can be read on every path.
      pass = new GEntry();
      pass.setPassword(true);
      if (pass_)
         add(xPos + 20, yCur, 0, 18, pass);
      pass.setProtectPanel(false);

      // Approve and reject buttons for users who are neither creator nor auditor, and always for
      // who code 32; everyone else gets one submit button that is made the default of its group.
      // Buttons shift right of the password field when it is shown.
      if (GUtil.isCreator() == false && aud_ == false || x == 32)
      {
         nb = new GButton(G.gs("APP"));
         nb.setObject(nb);
         nb.setPicture("yes1.gif", 2);

         Color approveFC = Color.green.darker().darker();
         nb.setForeground(approveFC);

         if (G.isUI(G.UI_CLASSIC))
            nb.setBorder(Color.black);

         nb.setMessage(300);
         add(pass_ ? xPos + 120 : xPos, yCur - 6, 130, 28, nb);

         nbReject = new GButton(GPanel.REJECT);
         nbReject.setObject(nbReject);
         nbReject.setPicture("no1.gif", 2);
         nbReject.setForeground(Color.red);
         if (G.isUI(G.UI_CLASSIC))
            nbReject.setBorder(Color.black);
         nbReject.setMessage(400);
         add(nb.right() + (G.isUI(G.UI_CLASSIC) ? 20 : 5), yCur - 6, 130, 28, nbReject);
      }
      else
      {
         nb = new GButton(G.gs("SUB"));
         nb.setObject(nb);
         nb.setMessage(200);
         add(pass_ ? xPos + 120 : xPos + 60, yCur - 3, 80, 24, nb);

         gb = new GButtonGroup();
         add(gb);
         gb.add(nb);
         gb.setDefault(nb);
      }

      if (pass_)
         setCursor(pass); // Start in password field after screen draws
   } // OnStart


   /**
    * Returns the first routing row only when its column 4 is 2.0; an empty routing list or any
    * other first role gives null, so no approver label is shown.
    */
   private GRow getNext()
   {
      GRow grRet = null;
      double mod;
      if (routing_.count() > 0)
      {
         grRet = routing_.getRow(0);
         mod = grRet.getNumber(4);  // Status routing
         if (mod != 2.0)
            grRet = null;
      }
      return grRet;
   }


   /** Event: OnOpen
    */
   public boolean onOpen()
   {
      int who;
      G.data.getRow("EXP");
      who = GUtil.getWho();

      routing_ = new GRow();

      if (GUtil.isCreating() == true && who != 32 && who != 16)
      {
         GRow temp;
         GRow profile = profile_;
         if (who == 4)
         {
            temp = new GRow();
            temp.setText(0, profile.getText(3));
            temp.setText(1, profile.getText(4));
            temp.setText(2, profile.getText(5));
            temp.setText(3, profile.getText(6));
            temp.setNumber(4, 1.0);
            routing_.addRow(temp);
         }
         else if (who == 1 || who == 16384)
         {
            TccRule.sumRules();
            routing_ = TccRule.getRouting(profile);
         }

         grNext = getNext();
      }

      setRouteTo(grNext);
      procnote_ = null;
      Tea.setStatus(G.vars.getText("INST_SUB"));
      return true;
   }


   /**
    * Returns the id set after a successful host reply, or "" before any.
    */
   protected String getFormID()
   {
      return formID_;
   }


   /**
    * The label is shown only when there is a row, bypass is off, and both its id and its full name
    * are non-empty. The change button stays visible when showChange_ is set even without a row;
    * for who code 2 its text becomes NOAPPROVER, which case 600 uses to clear the choice.
    */
   private void setRouteTo(GRow grNext)
   {
      boolean fOn;
      String strTFW, name;

      fOn = grNext != null && !fByPass_;
      if (fChange_ != null)
         fChange_.setVisible(fOn || showChange_);

      if (fRouteTo != null)
      {
         name = "";
         if (fOn)
            name = grNext.getText(0);
         if (name.length() == 0)
            fOn = false;
         if (fOn)
         {
            name = FeProfile.getFullName(grNext, 1).trim();
         }
         if (name.length() == 0)
            fOn = false;
         strTFW = fOn ? G.gss("TFW", name) : "";
         fRouteTo.setText(strTFW);
         fRouteTo.setVisible(fOn);
         if (fOn && fChange_ != null && fChange_.isVisible())
         {
            int who = GUtil.getWho();
            if (who == 2)
               fChange_.setText(NOAPPROVER);
         }
      }
   }


   /**
    * Returns false, changing nothing, when the picked id already appears on a routing row whose
    * column 6 is 2.0. Otherwise the label gets a "then/after" style prefix only when grNext
    * exists, and the button text switches to the remove form, which case 610 detects by its
    * prefix. A null row clears the label and restores the add text.
    */
   private boolean setAddTo(GRow grAdd)
   {
      String label = "";
      String buttonLab;

      if (grAdd != null)
      {
         // Check for Duplicate
         GRow grRouting;

         for (int ii = routing_.count() - 1; ii >= 0; ii--)
         {
            grRouting = routing_.getRow(ii);
            if (grRouting.getNumber(6) == 2.0)
               if (grRouting.getText(0).equals(grAdd.getText(0)))
                  return false;
         }

         String prefix = "";

         if (grNext != null)
         {
            prefix = showAfter_ ? G.gs("THN") : G.gs("AFT");
            prefix += " ";
         }

         label = prefix + addTerm_.toLowerCase() + " " + FeProfile.getFullName(grAdd, 1);
         buttonLab = G.gs("REM") + " " + addTerm_;
      }
      else
      {
         buttonLab = GPanel.ADD + " " + addTerm_;
      }

      fAdd_.setText(buttonLab);
      fAddTo.setText(label);
      this.grAdd = grAdd;
      return true;
   }


   /**
    * Same pattern as setAddTo without a duplicate check: a row sets the label and a remove button
    * text, and null restores copyTerm_.
    */
   private void setCopyTo(GRow grCopy)
   {
      String label = "";
      String buttonLab;

      if (grCopy != null)
      {
         label = G.gss("EA69", FeProfile.getFullName(grCopy, 1));
         buttonLab = G.gs("REM");
      }
      else
         buttonLab = copyTerm_;

      fCopy_.setText(buttonLab);
      fCopyTo.setText(label);
      this.grCopy = grCopy;
   }


   
   /**
    * TccBase.onCheckEx returns null when all is well. A two-element result is {title, text} of
    * type 'E'; three elements put the type first. 'S' stops silently, 'W' shows a box with flag
    * 1024 and goes on, and any other type shows flag 256 and stops. Example: {"W", t, m} gives
    * msgOff 1, a box with t and m, and true.
    */
   private boolean doCheck(int type)
   {
      String sts[] = TccBase.onCheckEx(this, type);
      boolean fOK = true;
      int msgOff = 0;
      char msgType = 'E';

      if (sts != null)
      {
         if (sts.length == 3)
         {
            msgOff = 1;
            msgType = sts[0].charAt(0);
         }

         if (msgType != 'S')  // Suspend processing?
         {
            messageBox(sts[msgOff], sts[msgOff + 1],
                       0x18 | (msgType != 'W' ? 256 : 1024), -1, 0, 0, null);

            fOK = msgType == 'W';
         }
         else
            fOK = false;
      }

      return (fOK);
   } // doCheck


   // Send-Copy
   private void updateAppRoute(GRow grNext)
   {
      GRow grRouting;

      for (int ii = routing_.count() - 1; ii >= 0; ii--)
      {
         grRouting = routing_.getRow(ii);
         if (grRouting.getNumber(6) == 2.0)
         {
            if (chgCopy_)
            {
               GRow copy = (GRow) grRouting.copy();
               if (grMgrCC == null)
                  grMgrCC = copy;

               if (grMgrCC.getText(0).equals(grNext.getText(0)))
                  grMgrCC = null;
            }

            grRouting.setText(0, grNext.getText(0));
            grRouting.setText(1, grNext.getText(1));
            grRouting.setText(2, grNext.getText(2));
            grRouting.setText(3, grNext.getText(3));
         }
      }
   } // updateAppRoute

   /** Event: OnChange
    */
   public boolean onChange(int msgOp, Object oData, Object oEntity, Object oControl)
   {
      FeList feList;
      GRow grZ, grUser, vRow;
      int who, ii, cnt;
      int check = -1;
      String str1;
      String wrkName;
      String subTxt = GPanel.getText(oData);

      // Maps submit, approve and reject to check types 0, 2 and 3; a failed check returns before
      // the button is disabled.
      switch (msgOp)
      {
      case 200:
         check = 0;
         break;
      case 300:
         check = 2;
         break;
      case 400:
         check = 3;
         break;
      }

      if (check != -1)
      {
         if (!doCheck(check))
            return false;
      }

      // Disables the pressed button against repeat clicks; it is enabled again on cancel, on a bad
      // password, or when the 201 step begins.
      if (msgOp == 200 || msgOp == 300 || msgOp == 400)
      {
         enaBut_ = (GButton) oControl;
         enaBut_.setEnabled(false);
      }

      switch (msgOp)
      {
      // Lists, and for who code 1 the profile file, are saved before the password step; audit
      // submits skip this.
      case 200:
         if (aud_ == false)
         {
            TccBase.saveLists();
            if (GUtil.getWho() == 1)
            {
               grZ = G.data.getRow("PROFILE");
               grZ.saveFile("user.pro");
            }
         }
         break;

      // Who code 32 on an unprotected form must give a reason; a cancel enables the button again
      // and stops. Otherwise the note is built from the form name with CLM text 3 in brackets, CLM
      // numbers 9 and 8, and text 34.
      case 300:
         if (GUtil.getWho() == 32 && !G.isProtected())
         {
            pop(new TccProcRsn(), "", 402);
            if (ans_.equals(GPanel.OK) == false)
            {
               enaBut_.setEnabled(true);
               return true;
            }

            ii = 4;
            procnote_ = new String[ii];
            procnote_[0] = (new StringBuffer().append(GUtil.getFormName()).append("[")).append(
                  grGen_.getText(3)).append("]").toString();
            procnote_[1] = G.format(grGen_.getNumber(9));
            procnote_[2] = G.format(grGen_.getNumber(8));
            procnote_[3] = grGen_.getText(34);
         }
         break;

      case 400:
         break;

      // Reached when the progress message is popped with code 201; does the real host work for
      // whichever action msgOp_ holds.
      case 201:
         GRow grResult;

         enaBut_.setEnabled(true);
         boolean fPwd = false;   // password check was sent
         boolean fAcct = false;  // account check was sent
         GRow acctRow = null;

         GRow grZCard = null;
         boolean fZCard = false;

         String id = grGen_.getText(0);
         String file_id = new String(id);

         // Prepare/Save Z-Card Info
         GRow prefill = saveZCard();       // Save ZCard row for restore in case of error

         WCVector workers = new WCVector();
         int what = 0;
         int exitType = 0;

         who = GUtil.getWho();
         boolean notPrep = who != 4;

         // Who code 16384 first lists its own id with role 8.
         if (who == 16384 && profile_.getText(3).length() > 0)
            workers.addElement(new WCWorker(profile_.getText(3), 8));

         // Build the list of workers for routing
         cnt = routing_.count();
         // Each routing row becomes a worker with its column 4 role; an empty id aborts before any
         // host call.
         for (int i = 0; i < cnt; i++)
         {
            vRow = routing_.getRow(i);
            if (vRow.getText(0).length() == 0)
            {
               msg_.close();
               errorBox(G.gs("EA98"));
               return false;
            }
            workers.addElement(new WCWorker(vRow.getText(0), (int) vRow.getNumber(4)));
         }

         // The added approver goes last, or just before the last worker; Math.max keeps the index
         // at 0 for an empty list. Example: [A, R] with showAfter_ false becomes [A, X, R].
         if (grAdd != null)
         {
            WCWorker toAdd = new WCWorker(grAdd.getText(0), 2);
            if (showAfter_)
               workers.addElement(toAdd);
            else
               workers.insertElementAt(toAdd, Math.max(0, workers.size() - 1));
         }

         // The chosen reviewer and the previous approver follow with role 8.
         if (grCopy != null)
            workers.addElement(new WCWorker(grCopy.getText(0), 8));
         if (grMgrCC != null)
            workers.addElement(new WCWorker(grMgrCC.getText(0), 8));

         for (int ii_ = 0; ii_ < workers.size(); ii_++)
         {
            ii = ((WCWorker) workers.elementAt(ii_)).getRole();
            switch (ii)
            {
            case 1:
               wrkName = "Employee";
               break;
            case 2:
               wrkName = "Approver";
               break;
            case 8:
               wrkName = "Reviewer";
               break;
            default:
               wrkName = "?" + ii;
               break;
            }
         }

         // Request type and exit type: submit sends 0 and 0 (6 for who code 4), approve 1 and 2,
         // reject 2 and 3; an audit submit leaves both at 0. A temporary draft sends the saved
         // file name that saveDraft stored in WRK text 4.
         switch (msgOp_)
         {
         case 200:
            if (aud_ == false)
            {
               what = notPrep ? 0 : 6;
               exitType = 0;
               if (id.startsWith("drf"))
               {
                  GRow table = G.data.getRow("WRK");
                  file_id = table.getText(4).trim();
               }
            }
            break;

         case 300:
            what = 1;
            exitType = 2;
            break;

         case 400:
            what = 2;
            exitType = 3;
            break;
         }

         int rc;

         // An audit submit sends the password check directly, without batching, and then posts the
         // audit; rc 1114 from the check ends with the host's message.
         if (msgOp_ == 200 && aud_)
         {
            if (FeLogon.getSession().length() > 0 && pass_)
            {
               vRow = new GRow();
               vRow.setText(0, pass.getText().trim().toUpperCase());
               vRow.setText(1, G.data.getRow("USER").getText(3));
               rc = host.exec("passcheck", vRow); // sent directly without batching
               fPwd = true;

               if (rc != 0)
               {
                  restoreZCard(prefill);
                  msg_.close();
                  if (fPwd && rc == 1114)
                  {
                     errorBox(host.getText()); // BAD PASSWORD!
                     return true;
                  }
               }
            }

            rc = host.postAudit(file_id, G.data, audpan_.getMis());
         }

         else
         {
            // Everything else goes through one host batch, after TccBase.onExitEx and, when
            // creating, the receipt and blank-line checks.
            int resCur = 0;
            TccBase.onExitEx(exitType);

            // Check that all receipts have been completed
            if (GUtil.isCreating())
            {
               if (TccBase.checkBlankReceipts())
               {
                  restoreZCard(prefill);
                  msg_.close();
                  errorBox(G.gs("RCK"));
                  return true;
               }

               TccBase.checkBlankExc(); // Check for un-submitted blank expense lines
               TccBase.checkBlankCRD();
            }

            if (exitType == 0)
            {
               Tea.onRoute(workers);
            }

            // Send to Host

            TeaStart st = (TeaStart) G.createObject("exc.tea.TeaStart");
            GRow proc = st.getDesc(); // Send along the TeaStart desc

            // Every slot is reset before the batch, so a slot left at -1 marks a command that was
            // not queued.
            for (int i = 0; i < res_.length; i++)
               res_[i] = -1;

            host.startBatch();

            // Add commands to batch

            if (FeLogon.getSession().length() > 0 && pass_)
            {
               vRow = new GRow();
               vRow.setText(0, pass.getText().toUpperCase());
               host.exec("passcheck", vRow);

               res_[0] = resCur++;
               fPwd = true;
            }

            // Account Scan
            if (what == 0)
            {
               fAcct = !TccBase.acctInd_.getText().equals("OFF");
               if (fAcct)
               {
                  vRow = new GRow();
                  vRow.addRow(G.data.getRow("EMP"));
                  try
                  {
                     acctRow = TeaAccount.loadAcctEx(null);
                  }
                  catch (Exception eImp)
                  {
                     restoreZCard(prefill);
                     msg_.close();
                     errorBox(eImp.getMessage());
                     return true;
                  }
                  vRow.addRow(acctRow);

                  host.exec("acctcheck", vRow);
                  res_[1] = resCur++;
               }
            }

            // Name errors return before invokeBatch, after restoring the card.
            if (GUtil.isCreating())
            {
               String acctNameError = TccBase.checkAcctNames();
               if (acctNameError != null)
               {
                  restoreZCard(prefill);
                  msg_.close();
                  errorBox(acctNameError);
                  return true;
               }
            }

            // Who code 32 sends only the unapplied keys (type 1). A creator sends the full card
            // data (type 0), then erasePrefill moves the "Deleted" rows into deleted_, and fZCard
            // makes cleanupZCard run after success.
            GRow pre = null;
            if (GUtil.getWho() == 32)
               pre = getZCardData(1);
            else if (GUtil.isCreating())
            {
               pre = getZCardData(0);
               erasePrefill();
               fZCard = true;
            }

            // CLM text 29 of "S" or "D" sends the profile id as delegate.
            String delegtUID = null;
            str1 = grGen_.getText(29);
            if (str1.equals("S") || str1.equals("D"))
            {
               delegtUID = G.data.getRow("PROFILE").getText(3);
            }

            // WRK text 2 gets the next approver's name, or the added approver's when there is
            // none, for who codes 1 and 16384, and is blank for others.
            if (msgOp_ == 200 && !GUtil.de)
            {
               wrkName = "";
               who = GUtil.getWho();

               if ((who == 1 || who == 16384) && (grNext != null || grAdd != null))
                  wrkName = FeProfile.getFullName(grNext != null ? grNext : grAdd, 1);
               grUser = G.data.getRow("WRK");
               grUser.setText(2, wrkName);
            }

            host.sendRequest(what, grGen_.getText(1), file_id, proc, G.data.getDataBytes(), workers, delegtUID,
                        pre);

            // Always set on this branch; the result at this position supplies the card errors for
            // rc 3511 and the returned form row after success.
            res_[2] = resCur++;

            // Save profile updates
            if (what == 0)
            {
               String email_ = profile_.getText(3);
               if (GUtil.de == false && email_.length() > 0)
               {
                  vRow = profile_;
                  if (who == 1)
                  {
                     vRow = G.data.getRow("USER");
                     FeList.updateUserData(vRow, profile_);
                  }
                  host.saveProfile(email_, vRow);
                  res_[3] = resCur++;
               }

               // Save auto-accumulator for location
               vRow = Tea.getAccum();
               if (vRow.count() > 0)
               {
                  host.setAccum(email_, vRow);
                  res_[4] = resCur++;

                  FeList.setAccum();
               }
            }
            rc = host.invokeBatch(); // Submit batch
         }

         // Any failure restores the card and closes the progress message first; the checks that
         // follow choose which message to show.
         if (rc != 0)
         {
            restoreZCard(prefill);
            msg_.close();
            if (fPwd && rc == 1114)
            {
               errorBox(host.getText()); // BAD PASSWORD!
               return true;
            }

            // rc 3511 shows the rows returned for the send request in a card error panel; with no
            // rows it returns without any message.
            if (rc == 3511)
            {
               GRow grResult1 = (GRow) host.getResult(res_[2]);
               cnt = grResult1.count();

               if (cnt > 0)
               {
                  TccCardErr cardErr = (TccCardErr) G.createObject("exc.tea.TccCardErr");
                  cardErr.setRows(grResult1);
                  pop(cardErr);
               }

               return true;
            }

            // For account scans, rc 5001 lists invalid accounts by mapping result column 1 to an
            // acctRow row. rc 5002 rows hold an edit code (3 or 2, others skipped), an expense
            // index and an itemization index (-1 for none). Example: (2, 4, -1) reports EXP row 4
            // itself.
            if (fAcct)
            {
               GRow grErrors = new GRow();
               GRow grRow;
               if (rc == 5001)
               {
                  grResult = (GRow) host.getResult(res_[1]);
                  cnt = grResult.count();
                  for (int i = 0; i < cnt; i++)
                  {
                     grRow = grResult.getRow(i);
                     vRow = new GRow();
                     vRow.setText(0, G.gs("IA1"));
                     vRow.setText(1, acctRow.getRow((int) grRow.getNumber(1)).getText(1));
                     grErrors.add(vRow);
                  }
               }
               else if (rc == 5002)
               {
                  GRow grThis;
                  GRow grExpList = G.data.getRow("EXP");
                  grResult = (GRow) host.getResult(res_[1]);
                  cnt = grResult.count();

                  StringBuffer ttlMsg = new StringBuffer(100);

                  for (int i = 0; i < cnt; i++)
                  {
                     grRow = grResult.getRow(i);
                     int edit = (int) grRow.getNumber(0);
                     ttlMsg.setLength(0);
                     String title;
                     if (edit == 3)
                     {
                        title = G.gs("EA74");
                     }
                     else if (edit == 2)
                     {
                        title = G.gs("EA75");
                        ttlMsg.append(G.gs("EA76"));

                     }
                     else
                        continue;
                     vRow = new GRow();
                     vRow.setText(0, title);

                     int eix = (int) grRow.getNumber(1);
                     int iix = (int) grRow.getNumber(2);
                     grThis = grExpList.getRow(eix);
                     if (iix != -1)
                     {
                        grThis = grThis.getRow(46).getRow(iix);
                     }

                     ttlMsg.append(G.gs("EA77")).append(":");
                     ttlMsg.append(grThis.getText(24));
                     ttlMsg.append("  ");
                     ttlMsg.append(grThis.getText(1));
                     ttlMsg.append(" - ");
                     ttlMsg.append(G.formatC(grThis.getNumber(4)));
                     ttlMsg.append(' ');
                     ttlMsg.append(G.gs("EA78"));
                     ttlMsg.append(' ');
                     ttlMsg.append(WCDate.getMDY(grThis.getDate(2)));

                     vRow.setText(1, ttlMsg.toString());
                     grErrors.add(vRow);
                  }
               }

               cnt = grErrors.count();
               if (cnt > 0)
               {
                  TccAcctErr acctErr = (TccAcctErr) G.createObject("exc.tea.TccAcctErr");
                  acctErr.setRows(grErrors);
                  pop(acctErr);

                  return true;
               }
            }

            errorBox(host.getText());

            // After a generic error, a non-audit submit with rc below 5000 or from 10000 to 14999
            // offers a draft save: rc 12000 qualifies, 5003 does not. A reply starting with "Y"
            // runs case 2000.
            if (msgOp_ == 200
                  && aud_ == false
                  && (rc < 5000 || rc >= 10000 && rc < 15000))
            {
               boolean yeahDoIt;

               messageBox(G.gs("SAD"), G.gs("SFO"), 535, 402, "save2.gif");

               yeahDoIt = ans_.startsWith("Y");
               if (yeahDoIt)
               {
                  onChange(2000);
                  return true;
               }
            }
            return true;
         } // Server failure

         feList = (FeList) G.getObject("exc.fe.FeList");

         // Only a creator's successful submit removed deleted rows from the card, so only then is
         // it cleaned up.
         if (fZCard)
         {
            cleanupZCard();
         }

         // An audit removes the open entry and closes. A temporary draft's open entry and file are
         // deleted, since the form now lives on the host.
         if (msgOp_ == 200)
         {
            if (aud_)
            {
               feList.deleteOpen();
               msg_.close();
               infoBox(G.gs("EA79"), G.gs("EA80")); // Audited
               closeFrame();
               return true;
            }

            if (id.startsWith("drf"))
            {
               feList.deleteOpen();

               if (GUtil.deleteFile(id) == -1)
               {
                  msg_.close();
                  errorBox(G.gss("NCN", id)); // Cannot Delete
               }
            }
         }

         // Status text 4 of the returned row is overwritten with the action's status, and its new
         // id replaces the CLM id.
         GRow grForm = (GRow) host.getResult(res_[2]);

         String what_str = null, status = null;
         switch (msgOp_)
         {
         case 200:
            what_str = G.gs("EA81"); //Submitted
            status = GUtil.getWho() != 4 ? "SUBM" : "PREP";
            break;

         case 300:
            what_str = G.gs("EA83"); // Approved
            status = "APPR";
            // The stored note is sent only after the host accepted the approval, so a failed save
            // shows a message but the status stays APPR.
            if (procnote_ != null)
            {
               who = host.sendStoredNote(profile_.getText(3), "UNLOCK", procnote_);
               msg_.close();
               if (who != 0)
               {
                  errorBox(G.gss("EA82", G.vars.getText("SYS@EMP")), host.getText()); // Save failed!
                  // The approved status is already set, so the form still shows the approval.
                  break;
               }
            }
            break;

         case 400:
            what_str = G.gs("EA120"); // Rejected
            status = "REJC";
            break;
         }

         grForm.setText(4, status);
         formID_ = grForm.getText(0);
         grGen_.setText(0, formID_);

         feList.setNewFromWorkList(grForm, false);
         msg_.close();

         if (msgOp_ == 200 && !GUtil.de)
         {
            // Picks the receipt follow-up panel when either receipt source has entries.
            who = ts_.hasReceipts() || TccBase.getReceipts().count() > 0 ? 1 : 0;
            pop(G.createObject("exc.tea." + (who != 0 ? "TccSubRP" : "TccSubP")), G.gs("EA84"), -1);
         }
         else
         {
            infoBox(G.gs("EA85"), G.gss("EA86", what_str));
         }
         closeFrame();
         return true;
         // End submit processing

      case 399:
         if (subTxt.equals(GPanel.OK))
            apop(msg_, G.gs("EA70"), 201);
         enaBut_.setEnabled(true);
         return true;

      // Reply of the reject panel. On OK a comment row is added with the marker, the user's full
      // name and REJECT text 0, ZPREPARE is emptied, who code 32 clears CLM text 34, and
      // processing starts.
      case 401:
         if (subTxt.equals(GPanel.OK))
         {
            grZ = new GRow();
            grZ.setText(0, new StringBuffer().append("**").append(GPanel.REJECT).append("**").toString());
            grUser = G.data.getRow("USER");
            grZ.setText(1, FeProfile.getFullName(grUser));
            grZ.setText(2, G.data.getRow("REJECT").getText(0));
            G.data.getRow("CMT").addRow(grZ);
            G.data.setRow("ZPREPARE", new GRow());
            if (GUtil.getWho() == 32)
            {
               G.data.getRow("CLM").setText(34, null);
            }
            apop(msg_, G.gs("EA121"), 201);
         }
         enaBut_.setEnabled(true);
         return true;

      case 402:
         ans_ = subTxt;
         return true;

      // The change button showing NOAPPROVER switches back and clears both grNext and grAdd; an
      // add button showing the remove text clears the add. Otherwise the picker opens limited to
      // approvers through the TeaProfile filter, except for adds when showFilter_ is off.
      case 600:
      case 610:
         addFlag_ = msgOp == 610;

         if (addFlag_ == false && fChange_.getText().equals(NOAPPROVER))
         {
            fChange_.setText(G.gs("AAP"));

            grNext = null;
            setRouteTo(null);
            grAdd = null;
            return true;
         }

         if (addFlag_ && fAdd_.getText().startsWith(G.gs("REM")))
         {
            fAdd_.setText(GPanel.ADD + " " + addTerm_);
            setAddTo(null);
            return true;
         }

         if (appPan_ == null)
            appPan_ = new FeAppName();

         String filter = "APPR";
         GRow grTarget = null;
         if (addFlag_ && !showFilter_)
         {
            filter = null;
         }
         else
         {
            TeaProfile teaProfile = (TeaProfile) G.createObject("exc.tea.TeaProfile");
            grTarget = teaProfile.getApproverFilter(G.data.getRow("PROFILE"));
         }

         appPan_.setFilter(filter, grTarget);

         str1 = G.gss("SAT", addFlag_ ? addTerm_ : G.gs("FRVI"));
         
         pop(appPan_, str1, 701);
         return true;

      // A remove text clears the copy; otherwise an unfiltered picker opens and replies with 702.
      case 710:
         if (fCopy_.getText().startsWith(G.gs("REM")))
         {
            fCopyTo.setText(copyTerm_);
            setCopyTo(null);
            return true;
         }

         if (appPan_ == null)
            appPan_ = new FeAppName();

         appPan_.setFilter(null);
         str1 = G.gs("SP1");
         pop(appPan_, str1, 702);
         return true;

      // Picking oneself is refused by a case-insensitive id compare. For who code 2, onOpen leaves
      // routing_ empty and setRouteTo has set NOAPPROVER, so the picked person is also stored as
      // grAdd, role 2, which is what puts them in the worker list.
      case 701:
         if (subTxt.equals(GPanel.OK))
         {
            GRow grNewNext = (GRow) appPan_.getName().copy();

            if (grNewNext.getText(0).equalsIgnoreCase(profile_.getText(3)))
            {
               errorBox(G.gs("YCN"));   // Can't Route to Self
               return true;
            }
            if (addFlag_)
            {
               if (!setAddTo(grNewNext))
                  errorBox(G.gs("YCA"));// Cannot Add
               return true;
            }

            grNext = grNewNext;
            setRouteTo(grNext);
            updateAppRoute(grNext);

            String changeText = fChange_.getText();
            if (changeText.equals(NOAPPROVER))
            {     // Add approver no one
               GRow grAdd = new GRow();
               grAdd.setText(0, grNewNext.getText(0));
               grAdd.setText(1, grNewNext.getText(1));
               grAdd.setText(2, grNewNext.getText(2));
               grAdd.setText(3, grNewNext.getText(3));
               grAdd.setNumber(4, 2.0);
               this.grAdd = grAdd;
            }

         }
         return true;

      case 702:
         if (subTxt.equals(GPanel.OK))
         {
            setCopyTo((GRow) appPan_.getName().copy());
         }
         return true;

      // Fills the caller's array and returns whether the panel is usable: not read-only, not a
      // helper, and no old advance applied when advance monitoring is on.
      case 1000:
         String lastdate[] = (String[]) oControl;
         lastdate[0] = "P";
         lastdate[1] = "N";
         who = GUtil.getWho();
         if (who == 32 || who == 2)
            lastdate[2] = G.gs("APP") + " / " + GPanel.REJECT;

         feList = (FeList) G.getObject("exc.fe.FeList");
         boolean fEnable = !GUtil.isRead() && !feList.isHelper();
         if (TccBase.gotAdvMon && fEnable)
            fEnable = !TccBase.adv.isOldAdvApplied();
         return (fEnable);

      case 1800:
         ((String[]) oData)[0] = G.gs("SUB");
         return true;

      // A null draft name means the profile or data save failed; on success the card is cleaned up
      // and the frame closed.
      case 2000:
         subTxt = saveDraft();
         if (subTxt == null)
         {
            errorBox(G.gs("ESD"), G.gss("CNS", subTxt));
            return true;
         }

         infoBox(G.gs("SDS"), G.gs("YE1")); // Saved Draft
         cleanupZCard();
         closeFrame();
         return true;

      default:
         return true;
      }

      // Submit, approve or reject: verify the password and start processing
      FeLogon feLogon = (FeLogon) G.getObject("exc.fe.FeLogon");

      String hstrp, inPwd, buttonLab;
      
      inPwd = pass.getText();
      hstrp = host.getPassword();
      
      // regionMatches over the longer length fails whenever that length runs past either string,
      // so this is a case-insensitive full-equality test: "abc" matches "ABC", "ab" does not match
      // "abc".
      if (pass_ && !inPwd.regionMatches(true, 0, hstrp, 0,
            Math.max(inPwd.length(), hstrp.length())))
      {
         errorBox(G.gs("IPP")); // Invalid Password
         setCursor(pass);
         enaBut_.setEnabled(true);
      }
      else
      {
         if (msgOp == 200)
            buttonLab = G.gs("EA70"); //Submitting
         else if (msgOp == 300)
            buttonLab = G.gs("EA71"); // Approving
         else
            buttonLab = GPanel.REJECT;

         msg_ = new GMessage((new StringBuffer().append(buttonLab).append("^").append(GPanel.OMP)).toString(),
               4096);
         msg_.setPopClose(false);

         // Saved before any pop, because the follow-up calls arrive with codes 201, 399 or 401.
         msgOp_ = msgOp;

         // Reject collects a reason and feeds the reply to 401, and an audit submit collects a
         // reason for 399; both depend on ans_ being set by the time pop returns. Other actions
         // pop the progress message straight away.
         if (msgOp == 400)
         {
            pop(new TccReject(), G.gss("RJR", GPanel.REJECT), 402);
            onChange(401, ans_, null, null);
         }
         else if (msgOp == 200 && aud_)
         {
            audpan_ = new TccAudRsn();
            pop(audpan_, "", 402);
            onChange(399, ans_, null, null);
         }
         else
         {
            apop(msg_, buttonLab, 201);
         }
      }
      return true;
   } // OnChange


   /**
    * Type 0 builds array 0 from applied non-advance keys plus expense keys not yet seen, array 1
    * from deleted keys, and row 3 from advance amounts; keys with the PDA prefix are skipped. Type
    * 1 builds only the unapplied array. Returns null when nothing was collected.
    */
   private GRow getZCardData(int type_)
   {
      GRow grZCard = TccBase.getZCard();
      int cnt = grZCard.count();
      GRow grRet = null;
      GRow advRows = new GRow(); // Advance from ZCARD
      GRow grTmp;

      boolean fApplyChange = GUtil.getWho() != 4;

      if (type_ == 0)
      {
         String alla = "Deleted";       // To be deleted on exit
         String allb = "Applied";
         GVector deleted = new GVector();
         GVector vector = new GVector();
         GVector all = new GVector();

         double amts[] = new double[2];

         // Prepare/Save Z-Card Info
         for (int ii = 0; ii < cnt; ii++)
         {
            grTmp = grZCard.getRow(ii);
            String rsn = grTmp.getText(0);
            boolean fDeleted = rsn.equals(alla);

            if (rsn.equals(allb) || fDeleted)
            {    // (alla or allb) -> add to a list
               GRow grExp = grTmp.getRow(6);
               String zKey = grExp.getText(15);

               if (zKey.startsWith(FePDA.pdaPref_))
                  continue;

               if (fDeleted == true)
               {
                  deleted.addElement(zKey);
               }
               else
               {
                  if (TccBase.isAdvance(grExp.getText(0)))
                  {
                     grTmp = new GRow();
                     grTmp.setText(0, zKey);
                     amts[0] = grExp.getNumber(3);
                     amts[1] = grExp.getNumber(4);
                     // Amounts add deductions 55 and 56 unless text 66 is "CARRY"; for example 100
                     // with a 20 deduction sends 120. The first is rounded to field 3's decimals.
                     if (grExp.getText(66).equals("CARRY") == false)
                     {
                        // If carryforward, deductions got subtracted out already.
                        amts[0] += grExp.getNumber(55);
                        amts[1] += grExp.getNumber(56);
                     }
                     grTmp.setNumber(1, GUtil.round(amts[0], grExp.number(3).getDecimal()));
                     grTmp.setNumber(2, G.round(amts[1]));
                     advRows.add(grTmp);
                  }
                  else
                     vector.addElement(zKey);
                  all.addElement(zKey);
               }
            }
         } // for z card
         // Add expense items not already listed
         GRow grExp = G.data.getRow("EXP");

         for (int ii = 0; ii < grExp.count(); ii++)
         {
            GRow grRow = grExp.getRow(ii);
            String zKey = grRow.getText(15);
            if (zKey.trim().length() == 0)
               continue;
            // Expense lines whose key is already in all are skipped, so an advance that was
            // already handled on the card is not added to advRows a second time here.
            if (all.indexOf(zKey) == -1)
            {
               if (TccBase.isAdvance(grRow.getText(0)))
               {
                  grTmp = new GRow();
                  grTmp.setText(0, zKey);
                  amts[0] = grRow.getNumber(3);
                  amts[1] = grRow.getNumber(4);
                  if (grRow.getText(66).equals("CARRY") == false)
                  {
                     // If carryforward, deductions got subtracted out already.
                     amts[0] += grRow.getNumber(55);
                     amts[1] += grRow.getNumber(56);
                  }
                  grTmp.setNumber(1, GUtil.round(amts[0], grRow.number(3).getDecimal()));
                  grTmp.setNumber(2, G.round(amts[1]));
                  advRows.add(grTmp);
               }
               else
               {
                  vector.addElement(zKey);
               }
               all.addElement(zKey);
            }
         }

         if (vector.size() > 0 || deleted.size() > 0)
         {
            grRet = new GRow();
            grRet.setArray(0, vector.toStringArray());
            grRet.setArray(1, deleted.toStringArray());
         }

         // Who code 4 does not apply changes; every key is stored in ZPREPARE array 0 instead.
         if (fApplyChange == false && all.size() > 0)
         {
            grTmp = G.data.getRow("ZPREPARE");
            grTmp.setRowType(false, true, false);
            grTmp.setArray(0, all.toStringArray());
         }
      } // type_ = 0

      // Array 2 lists the unapplied keys: all of ZUNAPPLY for type 1, but for type 0 only those
      // also in ZPREPARE. Example: {k1, k2} against {k2} gives {k2}. Once ZUNAPPLY exists, the
      // result is non-null even when no key matched.
      if (type_ == 1 || type_ == 0 && fApplyChange)
      {
         String pre[] = G.data.getRow("ZPREPARE").getArray(0);
         grTmp = G.data.getRow("ZUNAPPLY");
         if (grTmp != null)
         {
            if (grRet == null)
               grRet = new GRow();
            int cur = grTmp.count();
            GVector vector = new GVector();
            String zKey;
            for (int ii = 0; ii < cur; ii++)
            {
               zKey = grTmp.getText(ii);
               if (type_ == 1 || type_ == 0 && pre != null && GUtil.find(pre, zKey) != -1)
                  vector.addElement(zKey);
            }

            if (vector.size() > 0)
               grRet.setArray(2, vector.toStringArray());
         }
      }

      if (advRows.count() > 0)
      {
         if (grRet == null)
            grRet = new GRow();
         grRet.setRow(3, advRows);
      }
      return grRet;
   } // getZCardData


   /**
    * Runs after a successful creator submit or a draft save. It puts the deleted_ rows back on the
    * card, removing PDA-prefixed ones from the user's PDA expense list instead, then drops the
    * prefill rows of applied and deleted items, re-adds unapplied items to prefill, and saves
    * prefill and the PDA list.
    */
   private void cleanupZCard()
   {
      int i, z1;

      // If we are a PDA user, then remove our Expenses from the exp list.
      GRow grPDAList = (GRow) G.vars.getVar("SYS@PDALIST");
      GRow grUser = G.data.getRow("USER");
      String uid = grUser.getText(3);
      GRow grProf = grPDAList.getRow(uid);
      GRow grExp = grProf.getRow(FePDA.PDA_EXP_ROW);

      GRow grZCard = TccBase.getZCard();
      int cur = deleted_.count();

      GRow grZ, grExpTmp, grPre, grUnApp;
      String zKey;

      GRow grPref;

      // Cleanup Z-card
      for (i = 0; i < cur; i++)
      {
         grZ = deleted_.getRow(i);
         grExpTmp = grZ.getRow(6);
         zKey = grExpTmp.getText(15);
         // Re-added so the loop below also removes their prefill rows.
         if (zKey.startsWith(FePDA.pdaPref_) == false)
            grZCard.addRow(grZ);
         else
         {
            GRow grResult = grExp.findRow(15, zKey);
            if (grResult != null)
            {
               x = grExp.find(grResult);
               if (x >= 0)
                  grExp.delete(x);
            }
         }
      }

      // Delete applied items and pre-prepared items
      int z_cur = grZCard.count();
      grPref = TccBase.getPrefill(0);

      if (z_cur > 0)
      {
         String alla = "Deleted";
         String allb = "Applied";
         for (z1 = z_cur - 1; z1 >= 0; z1--)
         {
            grZ = grZCard.getRow(z1);
            String rsn = grZ.getText(0);
            if (rsn.equals(alla) || rsn.equals(allb)) // (alla or allb) -> delete
            {
               grExpTmp = grZ.getRow(6);
               zKey = grZ.getRow(6).getText(15);

               for (i = 0, cur = grPref.count(); i < cur; i++)
                  if (grPref.getRow(i).getText(15).equals(zKey))
                  {
                     // An applied advance with a carried deduction stays in prefill reduced to its
                     // amounts 55 and 56, marked "Y" in text 47 with its itemization emptied; any
                     // other match is deleted.
                     if (rsn.equals(allb) &&
                           TccBase.isAdvance(grPref.getRow(i).getText(0)) &&
                           grExpTmp.getNumber(55) != 0 &&
                           grExpTmp.getText(66).equals("CARRY"))
                     {
                        // Partial Itemization
                        grPre = grPref.getRow(i);
                        grPre.setNumber(3, G.round(grExpTmp.getNumber(55)));
                        grPre.setNumber(4, G.round(grExpTmp.getNumber(56)));
                        grPre.setText(47, "Y");
                        grPre.setRow(46, new GRow());
                     }
                     else
                        grPref.delete(i);
                     break;
                  }

               if (zKey.startsWith(FePDA.pdaPref_))
               {
                  GRow grResult = grExp.findRow(15, zKey);
                  if (grResult != null)
                  {
                     x = grExp.find(grResult);
                     if (x >= 0)
                        grExp.delete(x);
                  }
               }
            }
         }
      }

      // Add any un-applied right back into Prefill
      grUnApp = G.data.getRow("ZUNAPPLY");
      // Each unapplied key found on the card and not already in prefill adds that card's expense
      // row back; a blank text 0 is filled from card text 1 and text 1 from card text 3.
      if (grUnApp != null)
      {
         int zc_cur = grZCard.count();
         int x_cur = grUnApp.count();
         for (i = 0; i < x_cur; i++)
         {
            zKey = grUnApp.getText(i);

            for (z1 = 0; z1 < zc_cur; z1++)
            {
               grExpTmp = grZCard.getRow(z1).getRow(6);
               if (grExpTmp.getText(15).equals(zKey))
               {
                  if (checkPreExists(zKey, grPref) == false)
                  {
                     if (grExpTmp.getText(0).trim().equals(""))
                     {
                        grZ = grZCard.getRow(z1);
                        grExpTmp.setText(0, grZ.getText(1));
                        grExpTmp.setText(1, grZ.getText(3));
                     }
                     grPref.add(grExpTmp);
                  }
                  break;
               }
            }
         }
      }

      TccBase.deleteZCard();
      TccBase.savePrefill();

      // Save PDA
      FePDA.saveFile(grPDAList);

   } // cleanupZCard


   /**
    * Linear search by key text 15; an empty prefill gives false.
    */
   private boolean checkPreExists(String zKey, GRow grPref)
   {
      boolean fRet = false;
      GRow grRow;
      int cur = grPref.count();
      for (int i = 0; i < cur; i++)
      {
         grRow = grPref.getRow(i);
         if (grRow.getText(15).equals(zKey))
         {
            fRet = true;
            break;
         }
      }
      return fRet;
   } // checkPreExists


   // Save the draft file
   protected static String saveDraft()
   {
      String draftName;
      boolean fRet;

      TccBase.saveLists(); // Save any temp lists.

      GRow grGen = G.data.getRow("CLM");
      draftName = grGen.getText(0);
      if (!draftName.startsWith("drf"))
      {
         // Go from a saved draft to a temp draft
         G.data.getRow("WRK").setText(4, draftName);
         draftName = G.getNewFileName("drf");
         grGen.setText(0, draftName);
      }

      fRet = true;

      // Save the user profile so last settings will be restored.
      if (GUtil.getWho() == 1)
      {
         GRow grUser = G.data.getRow("PROFILE");
         fRet = grUser.saveFile("user.pro");
      }

      TccBase.storeMiscReceipts(); // update Misc Rec for un-ided ones
      FeList feList = (FeList) G.getObject("exc.fe.FeList");
      GRow grControl = feList.storeControl(draftName);

      if (fRet)
         fRet = G.data.save(draftName);

      if (fRet)
         feList.addDraft(draftName, grControl);

      return fRet ? draftName : null;

   } // saveDraft


   /**
    * Walks backwards so deleting does not shift rows not yet visited; deleted_ ends up in reverse
    * card order.
    */
   private void erasePrefill()
   {
      GRow grZCard = TccBase.getZCard();
      int cur = grZCard.count();

      deleted_.deleteAll();
      for (int i = cur - 1; i >= 0; i--)
      {
         GRow grTmp = grZCard.getRow(i);
         if (grTmp.getText(0).equals("Deleted"))
         {
            deleted_.addRow(grTmp);
            grZCard.delete(i);
         }
      }
   } // erasePrefill


   /**
    * A new row list holding the card's current rows, for restoreZCard.
    */
   public static GRow saveZCard()
   {
      GRow grZ = TccBase.getZCard();
      GRow prefill_ = new GRow();

      for (int i = 0; i < grZ.count(); i++)
         prefill_.addRow(grZ.getRow(i));
      return prefill_;
   } // saveZCard


   /**
    * Empties the live card and re-adds the snapshot rows, so rows removed by erasePrefill come
    * back and rows added since are gone.
    */
   public static void restoreZCard(GRow grZCard)
   {
      GRow grZ = TccBase.getZCard();

      grZ.deleteAll();
      for (int i = 0; i < grZCard.count(); i++)
         grZ.addRow(grZCard.getRow(i));
      TccBase.setZCard(grZ);
   } // restoreZCard


   // Compress Z-Card Array
   // cmd 0 patches the card first.
   // Items with no status that are not un-applied are removed when fWrk is set.
   // With cmd 1, "Applied" items no longer on the expense list are marked "ReApply" when fWrk is set.

   protected static void compressZCard(int cmd, boolean fWrk)
   {
      // Walks the card backwards. A row with blank status counts as in use unless its key appears
      // in ZUNAPPLY; with no ZUNAPPLY, cur is 0 and every blank row is in use.
      if (cmd == 0)
         patchZCard();

      GRow grTmp = G.data.getRow("ZUNAPPLY");
      GRow card;
      int cur = grTmp != null ? grTmp.count() : 0;

      GRow grExp = G.data.getRow("EXP");
      int cur2 = grExp.count();

      GRow grZCard = TccBase.getZCard();
      boolean fInUse;

      for (int i = grZCard.count() - 1; i >= 0; i--)
      {
         card = grZCard.getRow(i);
         String str1 = card.getText(0); // res

         if (str1.length() == 0)
         {
            fInUse = true;
            if (grTmp != null)
            {
               String zKey = card.getRow(6).getText(15);
               for (int x = 0; x < cur; x++)
                  if (grTmp.getText(x).equals(zKey))
                  {
                     fInUse = false;
                     break;
                  }
            }

            if (fWrk && fInUse)
               grZCard.delete(i);
         }

         else if (cmd == 1 && str1.equals("Applied"))
         {
            String zKey = card.getRow(6).getText(15);
            fInUse = false;
            for (int x = 0; x < cur2; x++)
            {
               String zKey2 = grExp.getRow(x).getText(15);
               if (zKey2.length() >= 0 && zKey2.equals(zKey))
               {
                  fInUse = true;
                  break;
               }
            }

            if (fInUse == false)
            {
               if (fWrk)
                  card.setText(0, "ReApply");
            }
         }
      }
   } // compressZCard


   // Check the zCard's applied items against the unapplied list and the current exp card

   public static void patchZCard()
   {
      // First pass: each expense key is removed from ZUNAPPLY, and the first card row with that
      // key is marked "Applied", taking expense text 1 into its text 3 and the expense row into
      // row 6. Second pass: the last "Applied" row whose key is not on the expense list is cleared
      // through TccCard, with text 3 restored from text 9.
      GRow grExp = G.data.getRow("EXP");
      GRow grTmp = G.data.getRow("ZUNAPPLY");
      GRow grZCard = TccBase.getZCard();

      int exp_cur = grExp.count();
      int unapp_cur = grTmp.count();
      int zCard_cur = grZCard.count();
      GRow grExpTmp, grZ;

      TccCard card = (TccCard) G.getObject("exc.tea.TccCard");

      // Go through Exp card and mark any applied. Remove from the Unapplied list
      for (int x = 0; x < exp_cur; x++)
      {
         grExpTmp = grExp.getRow(x);
         String zKey = grExpTmp.getText(15);
         if (zKey.trim().length() == 0)
            continue;

         for (int y = unapp_cur - 1; y >= 0; y--)
            if (grTmp.getText(y).equals(zKey))
               grTmp.delete(y);

         for (int z = zCard_cur - 1; z >= 0; z--)
         {
            grZ = grZCard.getRow(z);
            if (grZ.getRow(6).getText(15).equals(zKey))
            {
               if (grZ.getText(0).equals("Applied") == false)
               {
                  grZ.setText(0, "Applied");
                  grZ.setText(3, grExpTmp.getText(1));
                  grZ.setRow(6, grExpTmp);
               }
               break;
            }
         }
      }

      // Now, if any "Applied" in the zCard are not on the exp, clear it.
      for (int z = zCard_cur - 1; z >= 0; z--)
      {
         grZ = grZCard.getRow(z);
         String zKey = grZ.getRow(6).getText(15);

         if (grZ.getText(0).equals("Applied") == false)
            continue;
         boolean fApplied = false;
         for (int x = 0; x < exp_cur; x++)
         {
            grExpTmp = grExp.getRow(x);
            String zKey2 = grExpTmp.getText(15);
            if (zKey2.trim().length() == 0)
               continue;
            if (zKey2.equals(zKey))
            {
               fApplied = true;
               break;
            }
         }

         if (fApplied == false)
         {
            card.clearStatus(grZ);
            grZ.setText(3, grZ.getText(9));
            break; // One at a time...
         }
      }
   } // patchZCard


} // TccSubm
