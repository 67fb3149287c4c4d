/*
 * Builds the panel where a form is submitted, approved, rejected or audited, and carries out that
 * action. onStart lays out text, approver and copy buttons, a password field and action buttons
 * from the role code and '~'-separated settings, and onOpen builds the routing list. onChange
 * handles every button and popup reply: 200, 300 and 400 check the form and the password, may ask
 * for a note, then arrive at 201. Case 201 builds the worker route list, queues host commands in
 * one batch, and reads each command's result through the positions kept in res_. The ZCard receipt
 * table is snapshotted before the send and restored on each failure path; on success, cleanupZCard
 * reconciles the prefill and PDA lists.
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

import java.awt.Color;
import java.awt.Font;

/**
	The submission panel
*/

public class TccSubm extends GPanel
{

	/**
	 * Created in onStart; after a successful submit its receipt check decides which follow-up
	 * panel is popped.
	 */
	private TeaSum ts_ = null;

	private GMessage msg_ = null;
	/**
	 * Records which of 200, 300 or 400 started the action, because the later 201 handler arrives
	 * under its own message number and must still pick the operation, the status text and the
	 * success path.
	 */
	private int msgOp_ = 0;
	private boolean fByPass_ = false;
	private GRow grGen_ = null;
	private GRow profile_ = null;
	private GHost host = null;	// so we can do batch commands
	private GEntry pass = null;
	/**
	 * Rebuilt on every onOpen. Rows hold a user id in text 0, name parts in texts 1 to 3 and a
	 * role number in number 4; case 201 turns each row into one WCWorker, and any row with an
	 * empty id aborts the send.
	 */
	private GRow routing_ = null;
	/**
	 * Next approver shown in the header. It comes from the first routing row when that row's role
	 * is 2, or from the picker reply 701, and message 600 clears it when the change button reads
	 * NOAPPROVER.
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
	private String formID_ = "";
	/**
	 * Holds the answer of the last popup that replied with message 402; the code reads it directly
	 * after each pop call that names 402.
	 */
	private String ans_ = null;
	private String [] procnote_ = null;			// a special note with summary info for processor
	/**
	 * Set in onStart from bit 0x40 of GUtil.getUWho(); when true, submit follows the audit path
	 * through TccAudRsn and host.postAudit instead of the batch.
	 */
	private boolean aud_ = false;
	private TccAudRsn audpan_ = null;
	/**
	 * True when the password row is shown and checked. It comes from the PASS setting for this
	 * role and is forced false when FeLogon.isSS() is true.
	 */
	private boolean pass_ = true;

	private boolean showChange_;		// true if the change approver button is shown
	/**
	 * Tells the shared picker reply 701 whether the pick came from the add button (610) or the
	 * change button (600).
	 */
	private boolean addFlag_ = false;

	private boolean showAdd_;			// show the add approver
	private boolean showAfter_;			// true if add approver shows after end of route list
	private boolean showFilter_;		// true if add approver uses filtered list
	private String addTerm_;			// label for additional approver
	private String copyTerm_;			// label for copying result
	private GRow grAdd = null;			// name of add
	private GRow grCopy = null;			// name of copy
	/**
	 * Filled only when chgCopy_ is set: it holds a copy of the approver replaced by
	 * updateAppRoute, so 201 can add them as a role-8 worker.
	 */
	private GRow grMgrCC = null;		// previous approver to cc
	private boolean carbon_;
	/**
	 * Filled by erasePrefill with the ZCard rows marked "Deleted"; cleanupZCard later returns
	 * non-PDA ones to the ZCard and removes PDA ones from the PDA list.
	 */
	private GRow deleted_ = new GRow();	// saved deleted entries
	private static final String NOAPPROVER = G.gs ("RAP");

	/**
	 * Check types passed to doCheck and TccBase.onExitEx; onChange maps message 200 to PWC, 300 to
	 * SND and 400 to PRF.
	 */
	private static final int PWC = 0;
	private static final int ACT = 1;
	private static final int SND = 2;
	private static final int PRF = 3;
	private static final int ACU = 4;

	/**
	 * Slot 0 is passcheck, 1 acctcheck, 2 sendRequest, 3 saveProfile and 4 setAccum. Each slot
	 * holds that command's position in the host batch, or -1 when it was not queued; with
	 * passcheck and sendRequest only, res_[0] is 0 and res_[2] is 1. The array is static, so it is
	 * shared by every instance.
	 */
	private static int [] res_ = new int [5];	// result bookkeeping

	/**
	 * True when the third field of ADDAPPR is "Y"; updateAppRoute then keeps the replaced approver
	 * so they get a role-8 copy.
	 */
	private boolean chgCopy_ = false;

	/**
	 * Caches the PROFILE and CLM rows and the host, which onStart and onOpen read before anything
	 * else runs.
	 */
	public TccSubm ()
	{
		profile_ = G.data.getRow ("PROFILE");
		host = G.getHost ();
		grGen_ = G.data.getRow ("CLM");
	}
	public void onStart ()
	{
		if (!G.isUI (G.UI_CLASSIC)) backColor_ = G.COLOR_DIALOG_BACKGROUND;
		ts_ = (TeaSum) G.createObject ("exc.tea.TeaSum");
		aud_ = (GUtil.getUWho() & 0x40) > 0;
		int yy = 5, xx = 20;
		// Offline layout: only the save-draft button is made, and its message 2000 matches the
		// draft-save case of onChange. The route, copy and password controls are never created, so
		// those fields stay null.
		if (!GUtil.getOnline())
		{
			yy = cy - 120;
			GButton but1 = new GButton (G.gs ("SA2"));
			but1.setObject (but1);
			but1.setPicture ("save2.gif", 2);
			but1.setMessage (2000);
			add (210, yy, 0, 35, but1);

			// set button group
			GButtonGroup bg = new GButtonGroup ();
			add (bg);
			bg.add (but1);
			bg.setDefault (but1);
			return;
		}

		GPicture fPic1 = new GPicture ("mailslot.gif");
		add (5, 5, fPic1);
		yy += 3;
		// The heading reads approve / reject for a reviewer who is neither the creator nor
		// auditing, and submit otherwise.
		GText fGenLabel1 = new GText (!GUtil.isCreator () && !aud_ ? G.gs ("APP") + " / " + REJECT : G.gs ("SU2"));
		fGenLabel1.setForeground (TccSub.COLOR_HEAD);
		fGenLabel1.setFont (TccSub.FONT_HEAD);
		add (TccSub.XHEAD, 8, fGenLabel1);

		int yOffset = yy + 3;
		fRouteTo = new GText ();
		Color gg = G.isUI (G.UI_CLASSIC) ? TccSub.COLOR_HEAD : Color.blue;
		fRouteTo.setForeground (gg);
		add (fGenLabel1.right () + 20, G.isUI (G.UI_CLASSIC) ? yOffset : yOffset + 2, fRouteTo);

		fAddTo = new GText ();
		fAddTo.setForeground (gg);
		fCopyTo = new GText ();
		fCopyTo.setForeground (gg);

		int ysave = yy;
		Font fontp_ = G.getFont ("Helvetica", 0,  12);
		xx = TccSub.XBODY;
		yy = 63;
		int aa = 16;

		int who = GUtil.getWho();
		// whoIndex selects which '~' part of D:SUBTEXT and PASS applies: 0 for the creator, 1 for
		// others, 2 for role code 32, 3 for audit. Audit wins over code 32.
		int whoIndex = GUtil.isCreator () ? 0 : 1;
		if (aud_)	whoIndex = 3;
		else if (who == 32) whoIndex = 2;

		String [] sa1 = GUtil.getTokens (G.vars.getText ("D:SUBTEXT"), '~');
		// Math.min clamps the index, so a setting with fewer parts reuses its last part. With two
		// parts and whoIndex 3, part 1 is used, then split on '|' into lines placed 16 pixels
		// apart.
		String [] sa = GUtil.getTokens (sa1 [Math.min (whoIndex, sa1.length - 1)], '|');
		for (int i =  0; i < sa.length; i ++)
		{
			GText txt = new GText (sa [i]);
			txt.setFont (fontp_);
			add (xx, yy, txt);
			yy += aa;
		}

		// Keeps the bottom of the instruction text so the password row goes 30 pixels below it,
		// while the button column restarts at the heading height.
		int ysave2 = yy;
		yy = ysave;
		// Role codes 1 and 16384 may change the approver. showChange_ also allows codes 2 and
		// 16384 when the first ADDAPPR field is "Y".
		boolean rc1 = who == 1 || who == 16384;
		sa = GUtil.getTokens (G.vars.getText ("ADDAPPR"), '~');
		showChange_ = (who == 2 || who == 16384) && sa [0].equals ("Y");
		chgCopy_ = sa.length > 2 && sa [2].equals ("Y");
		// Change and add buttons are offered only when profile text 7 is non-empty.
		boolean profapp = profile_.getText (7).length () > 0;
		showAdd_ = false;
		showAfter_ = true;
		if (profapp)
		{
			if (rc1 || showChange_)
			{
				fChange_ = new GButton (G.gs (rc1 ? "CAP" : "AAP"));
				fChange_.setMessage (600);
				add (cx - 115, yy + 3, G.isUI (G.UI_CLASSIC) ? 100 : 110, CYBUTTON, fChange_);
			}
			yy += CYBUTTON + 13;

			// The second ADDAPPR part splits on '^' into at least four fields: show flag, "A" for
			// adding after the list, filter flag and label. An optional fifth "Y" or "N" overrides
			// the show flag. For "Y^B^N^Reviewer^N", showAfter_ is false, showFilter_ false,
			// addTerm_ "Reviewer" and showAdd_ false. An empty fifth field also passes indexOf and
			// so clears showAdd_. fAdd_ is built even when hidden.
			if (sa.length > 1 && GUtil.isCreating () && (who == 1 || who == 16384))
			{
				sa1 = GUtil.getTokens (sa [1], '^');
				if (sa1.length > 3)
				{
					showAdd_ = sa1 [0].equals ("Y");
					showAfter_ = sa1 [1].equals ("A");
					showFilter_ = sa1 [2].equals ("Y");
					addTerm_ = sa1 [3];
					if (sa1.length > 4 && "YN".indexOf (sa1 [4]) > -1)
						showAdd_ = sa1 [4].equals ("Y");
					fAdd_ = new GButton (ADD + " " + sa1 [3]);
					fAdd_.setMessage (610);
					yOffset += 14;
					add (fGenLabel1.right () + 20, yOffset, fAddTo);
					if (showAdd_)
					{
						add (cx - 115, yy, G.isUI (G.UI_CLASSIC) ? 100 : 110, CYBUTTON, fAdd_);
						yy += CYBUTTON + 10;
					}
				}
			}
		}
		sa = GUtil.getTokens (G.vars.getText ("SENDCOPY"), '~');
		// The first SENDCOPY part goes through G.letters2int and is ANDed with the role code; any
		// shared bit adds the copy button, labelled by the second part, which is also stored in
		// copyTerm_.
		if (sa.length > 1 && (who & G.letters2int (sa [0])) > 0)
		{
			yOffset += 14;
			add (fGenLabel1.right () + 20, yOffset, fCopyTo);
			fCopy_ = new GButton (copyTerm_ = sa [1]);
			fCopy_.setMessage (710);
			add (cx - 115, yy, G.isUI (G.UI_CLASSIC) ? 100 : 110, CYBUTTON, fCopy_);
		}
		yy = ysave2 + 30;
		sa1 = GUtil.getTokens (G.vars.getText ("PASS"), '~');
		// "N" in the role's PASS part hides the password; any other value keeps it unless
		// FeLogon.isSS() clears it on the next line.
		pass_ = !sa1 [Math.min (whoIndex, sa1.length - 1)].equals ("N");
		pass_ &= !FeLogon.isSS();
		GText txt = new GText (G.gs ("PWD"), 2);
		txt.setFont (TccSub.FONT_HEAD);
		if (pass_) add (215, yy, 0, 18, txt);
		pass = new GEntry ();
		pass.setPassword (true);
		if (pass_) add (220, yy, 0, 18, pass);
		// The entry is created even when hidden, because the 200, 300 and 400 handling reads its
		// text.
		pass.setProtectPanel (false);
		// A reviewer who is not auditing, and role code 32 in any case, get approve (300) and
		// reject (400). Everyone else gets one submit button (200), set as the default button.
		if ((!GUtil.isCreator () && !aud_) || who == 32)
		{
			GButton but1 = new GButton (G.gs ("APP"));
			but1.setObject (but1);
			but1.setPicture ("yes1.gif", 2);
			but1.setForeground (Color.green.darker ().darker ());
			if (G.isUI (G.UI_CLASSIC))
				but1.setBorder (Color.black);
			but1.setMessage (300);
			add (pass_ ? 320 : 200, yy - 6, 130, 28, but1);

			GButton but2 = new GButton (REJECT);
			but2.setObject (but2);
			but2.setPicture ("no1.gif", 2);
			but2.setForeground (Color.red);
			if (G.isUI (G.UI_CLASSIC))
				but2.setBorder (Color.black);
			but2.setMessage (400);
			add (but1.right () + (G.isUI (G.UI_CLASSIC) ? 20 : 5), yy - 6, 130, 28, but2);
		}
		else
		{
			GButton but1 = new GButton (G.gs ("SUB"));
			but1.setObject (but1);
			but1.setMessage (200);
			add (pass_ ? 320 : 260, yy - 3, 80, 24, but1);

			// set button group
			GButtonGroup bg = new GButtonGroup ();
			add (bg);
			bg.add (but1);
			bg.setDefault (but1);
		}
		if (pass_) setCursor (pass);
	}
	/**
	 * Only the first routing row can be the next approver, and only when its number 4 is 2; a
	 * role-2 row further down still gives null.
	 */
	private GRow getNext ()
	{
		GRow grOut = null;
		if (routing_.count () > 0)
		{
			grOut = routing_.getRow (0);
			if (grOut.getNumber (4) != 2)
				grOut = null;
		}
		return grOut;
	}
	public boolean onOpen ()
	{
		GRow p, gra;
		G.data.getRow ("EXP");
		int who = GUtil.getWho ();
		routing_ = new GRow ();              		// zero out the route user list
		// The route is built only while creating and for role codes other than 32 and 16. Code 4
		// gets one role-1 row from profile texts 3 to 6, codes 1 and 16384 get the TccRule
		// routing, and any other code keeps the empty list. Outside this branch grNext keeps
		// whatever value it had.
		if (GUtil.isCreating () && who != 32 && who != 16)
		{
			p = profile_;
			if (who == 4)
			{
				// build a routing list from the profile
				gra = new GRow ();
				gra.setText (0, p.getText (3));
				gra.setText (1, p.getText (4));
				gra.setText (2, p.getText (5));
				gra.setText (3, p.getText (6));
				gra.setNumber (4, 1.0);
				routing_.addRow (gra);                 		// add to routing list
			}
			else if (who == 1 || who == 16384)
			{
				// Rules are summed before getRouting reads them for this profile.
				TccRule.sumRules ();
				routing_ = TccRule.getRouting (p);
			}
			grNext = getNext ();
		}

		setRouteTo (grNext);
		procnote_ = null;
		Tea.setStatus (G.vars.getText ("INST_SUB"));
		return true;
	}
	protected String getFormID () { return formID_; }
	private void setRouteTo (GRow gr)
	{
		// The header shows a route only when gr is present, has an id in text 0 and yields a
		// non-blank full name; each failing test hides it.
		boolean b = gr != null && !fByPass_;
		if (fChange_ != null)
			fChange_.setVisible (b || showChange_);
		if (fRouteTo != null)
		{
			String s = "";
			if (b) s = gr.getText (0);
			if (s.length () == 0) b = false;
			if (b) s = FeProfile.getFullName (gr, 1).trim ();
			if (s.length () == 0) b = false;
			fRouteTo.setText (b ? G.gss ("TFW", s) : "");
			fRouteTo.setVisible (b);
			// For role code 2 with a route, the change button is relabelled NOAPPROVER, so its
			// next press under 600 clears the route instead of opening the picker.
			if (b && fChange_ != null && fChange_.isVisible ()
				  && GUtil.getWho () == 2) fChange_.setText (NOAPPROVER);
		}
	}
	private boolean setAddTo (GRow gr)
	{
		String s = "", s1;
		if (gr != null)
		{
			// Returns false, without changing anything, when gr's id equals a routing row whose
			// number 6 is 2, so the same person is not added twice; case 701 then shows an error.
			for (int i = routing_.count () - 1; i >= 0; i --)
			{
				GRow gra = routing_.getRow (i);
				double n = gra.getNumber (6);
				if (n == 2 && gra.getText (0).equals (gr.getText (0)))
					return false;
			}
			// The then/after prefix appears only when a next approver is already shown. addTerm_
			// and fAdd_ exist only when the ADDAPPR add settings were parsed in onStart.
			if (grNext != null) s = (showAfter_ ? G.gs ("THN") : G.gs ("AFT")) + " ";
			s += addTerm_.toLowerCase () + " " + FeProfile.getFullName (gr, 1);
			s1 = G.gs ("REM") + " " + addTerm_;
		}
		else s1 = ADD + " " + addTerm_;
		fAdd_.setText (s1);
		fAddTo.setText (s);
		grAdd = gr;
		return true;
	}
	private void setCopyTo (GRow gr)
	{
		String s = "";
		String s1;
		if (gr != null)
		{
			s = G.gss ("EA69", FeProfile.getFullName (gr, 1));
			s1 = G.gs ("REM");
		}
		else s1 = copyTerm_;
		fCopy_.setText (s1);
		fCopyTo.setText (s);
		grCopy = gr;
	}
	private boolean doCheck (int type)
	{
		String [] sa = TccBase.onCheckEx (this, type);	// check for user errors
		boolean r = true;
		if (sa != null)
		{
			int i = 0;
			char t = 'E';
			// A result of two strings is a title and text treated as an error. Three strings put a
			// type in the first character of the first one: 'S' fails silently, 'W' shows a
			// warning and passes, and anything else shows an error and fails. For
			// {"W","Title","Text"} the box uses flags 0x18|1024 and true is returned.
			if (sa.length == 3)
			{
				t = sa [0].charAt (0);
				i = 1;
			}
			if (t == 'S') return false;
			messageBox (sa [i], sa [i + 1], 0x18 | (t != 'W' ? 256 : 1024),
						-1, 0, 0, null);
			r = t == 'W';
		}
		return r;
	}
	private void updateAppRoute (GRow gr)
	{
		for (int i = routing_.count () - 1; i >= 0; i --)
		{
			GRow gra = routing_.getRow (i);
			double n = gra.getNumber (6);
			if (n == 2)
			{
				if (chgCopy_) // copy current approver if changing them
				{
					GRow orig = (GRow) gra.copy ();
					// Only the first replaced approver is kept, since later rows find grMgrCC
					// already set.
					if (grMgrCC == null) grMgrCC = orig;
					// A copy is dropped when the new approver has the same id, so one person is
					// not both approver and role-8 copy.
					if (grMgrCC.getText (0).equals (gr.getText (0)))
						grMgrCC = null;
				}
				gra.setText (0, gr.getText (0));
				gra.setText (1, gr.getText (1));
				gra.setText (2, gr.getText (2));
				gra.setText (3, gr.getText (3));
			}
		}
	}
	public boolean onChange (int msg, Object o1, Object o2, Object o3)
	{
		// Messages: 200, 300 and 400 are the buttons; 201 performs the send; 399, 401 and 402 are
		// popup replies; 600, 610, 701, 710 and 702 pick approvers and copies; 1000 and 1800 fill
		// caller arrays; 2000 saves a draft.
		String text1 = GPanel.getText (o1);
		int type = -1;
		switch (msg)
		{
			case 200:
				type = PWC;
				break;
			case 300:
				type = SND;
				break;
			case 400:
				type = PRF;
				break;
		}
		// The check runs before the button is disabled, so a failed check leaves it usable.
		if (type != -1 && !doCheck (type)) return false;

		if (msg == 200 || msg == 300 || msg == 400)
		{
			// The pressed button arrives in o3 and is kept so every later exit of the action can
			// enable it again.
			enaBut_ = (GButton) o3;
			enaBut_.setEnabled (false);			// disable the button
		}

		switch (msg)
		{
			case 300:
			case 400:

				if (msg == 300								// if approving
					  && GUtil.getWho() == 32				// by processor
					  && !G.isProtected ())
				{
					// When role code 32 approves an unprotected form, a note is asked for first;
					// cancelling restores the button and stops. The note is sent only after the
					// approval succeeds.
					TccProcRsn tt = new TccProcRsn ();
					pop (tt, "", 402);								// get a note
					if (!ans_.equals (OK))							// if not continuing
					{
						enaBut_.setEnabled (true);					// re-enable the buttons
						return true;
					}
					// Four parts of the note: form name with CLM text 3 in brackets, formatted CLM
					// numbers 9 and 8, and CLM text 34.
					procnote_ = new String [4];
					procnote_ [0] = GUtil.getFormName () + "[" + grGen_.getText (3) + "]";
					procnote_ [1] = G.format (grGen_.getNumber (9));
					procnote_ [2] = G.format (grGen_.getNumber (8));
					procnote_ [3] = grGen_.getText (34);
				}

			// Cases 300 and 400 have no break, so after the note step they run this shared
			// password and progress path.
			case 200:					// it is subm
				// Only a plain submit saves the lists, and only role code 1 also rewrites
				// user.pro.
				if (msg == 200 && !aud_)
				{
					TccBase.saveLists ();
					if (GUtil.getWho () == 1)
						G.data.getRow ("PROFILE").saveFile ("user.pro");
				}
				FeLogon fe = (FeLogon) G.getObject ("exc.fe.FeLogon");
				String pass1 = pass.getText ();
				String pass2 = host.getPassword ();

				// regionMatches with the longer length fails whenever the lengths differ, so this
				// is an exact match that ignores case: "abc" matches "ABC", but "abc" against
				// "abcd" fails.
				if (pass_ && !pass1.regionMatches (true, 0, pass2, 0, Math.max (pass1.length (), pass2.length ())))
				{
					errorBox (G.gs ("IPP"));
					setCursor (pass);
					enaBut_.setEnabled (true);
				}
				else					// put up progress indicator
				{
					String text;
					if (msg == 200) text = G.gs ("EA70");
					else if (msg == 300) text = G.gs ("EA71");
					else text = REJECT;
					// The progress message replies with 201. Reject and audit first pop a note and
					// feed ans_ into 401 or 399, which then show it; a plain submit or approve
					// shows it at once.
					msg_ = new GMessage (text + "^" + OMP, 4096);
					msg_.setPopClose (false);
					msgOp_ = msg;
					if (msg == 400)
					{
						TccReject tt = new TccReject ();
						pop (tt, G.gss ("RJR", REJECT), 402);
						onChange (401, ans_, null, null); // process the reject note
					}
					else if (msg == 200 && aud_)
					{
						audpan_ = new TccAudRsn ();
						pop (audpan_, "", 402);
						onChange (399, ans_, null, null);
					}
					else apop (msg_, text, 201);
				}
				return true;

			case 201:						// actually fire off the request
			{
				// Enabled again here because every exit from the send ends the action.
				enaBut_.setEnabled (true);
				int rc = 0;
				boolean fAcct = false;
				boolean fPassCheck = false;
				GRow acct = null;
				String formid = grGen_.getText (0);
				String saveid = new String (formid);
				GRow pre = null;
				boolean fClean = false;
				GRow saveZCard = saveZCard ();	// save ZCard for restore in case of error

				WCVector routeList = new WCVector ();

				GRow desc = null;
				int op = 0;
				WCWorker worker = null;
				type = PWC;
				int who = GUtil.getWho ();
				// For role code 4, fSubmit is false and a submit is sent as op 6 instead of 0.
				boolean fSubmit = who != 4;

				GRow gr, grOut;
				int i, cnt;

				// Role code 16384 places its own profile id first in the list as a role-8 worker.
				if (who == 16384 && profile_.getText (3).length () > 0)
				{
					worker = new WCWorker (profile_.getText (3), 8);
					routeList.addElement (worker);
				}

				cnt = routing_.count ();
				for (i = 0; i < cnt; i ++)						// add my route list as worker list
				{
					gr = routing_.getRow (i);
					String s = gr.getText (0);
					// An empty id aborts before any ZCard change, so no restore is needed on this
					// path.
					if (s.length () == 0)
					{
						msg_.close ();
						errorBox (G.gs ("EA98"));
						return false;
					}
					worker = new WCWorker (gr.getText (0), (int) gr.getNumber (4));
					routeList.addElement (worker);
				}
				if (grAdd != null)
				{
					worker = new WCWorker (grAdd.getText (0), 2);
					// When showAfter_ is false, the added approver goes before the last entry: [A,
					// B, C] becomes [A, B, X, C], and an empty list gets X at position 0.
					if (showAfter_)
						routeList.addElement (worker);
					else
						routeList.insertElementAt (worker, Math.max (0, routeList.size () - 1));
				}
				if (grCopy != null)
				{
					worker = new WCWorker (grCopy.getText (0), 8);
					routeList.addElement (worker);
				}
				if	(grMgrCC != null)
				{
					worker = new WCWorker (grMgrCC.getText (0), 8);
					routeList.addElement (worker);
				}
				for (i = 0; i < routeList.size (); i ++)
				{
					worker = (WCWorker) routeList.elementAt (i);
					int r = worker.getRole ();
					switch (r)
					{
						case 1:
							String rr = "Employee";
							break;
						case 2:
							rr = "Approver";
							break;
						case 8:
							rr = "Reviewer";
							break;
						default:
							rr = "?" + r;
					}
				}
				switch (msgOp_)
				{
					case 200:
						if (!aud_)
						{
							// A formid starting "drf" is a draft name; it is replaced by the real
							// id that saveDraft kept in WRK text 4, so the request uses the form's
							// own id.
							op = !fSubmit ? 6 : 0;
							type = PWC;
							if (formid.startsWith ("drf"))
								formid = G.data.getRow ("WRK").getText (4).trim ();
						}
						break;
					case 300:
						op = 1;
						type = SND;
						break;
					case 400:
						op = 2;
						type = PRF;
						break;
				}
				if (msgOp_ == 200 && aud_)
				{
					fPassCheck = false;
					// In audit mode the password check runs alone, with the trimmed upper-cased
					// password and USER text 3. Code 1114 shows the host text and stops; any code
					// then gets replaced by the postAudit result.
					if (FeLogon.getSession ().length () > 0 && pass_)
					{
						gr = new GRow ();
						gr.setText (0, pass.getText ().trim ().toUpperCase ());
						gr.setText (1, G.data.getRow ("USER").getText (3));
						rc = host.exec ("passcheck", gr);
						fPassCheck = true;
						if (rc != 0)
						{
							restoreZCard (saveZCard);
							msg_.close ();
							if (fPassCheck && rc == 1114)
							{
								errorBox (host.getText ());
								return true;
							}
						}
					}
					rc = host.postAudit (formid, G.data, audpan_.getMis ());
				}
				else
				{
					int index = 0;
					// Runs before the blank-receipt checks and the batch. Each abort from here on
					// restores the ZCard snapshot and closes the progress message.
					TccBase.onExitEx (type);
					if (GUtil.isCreating ())
					{
						if (TccBase.checkBlankReceipts ())
						{
							restoreZCard (saveZCard);
							msg_.close ();
							errorBox (G.gs ("RCK"));
							return true;
						}
						TccBase.checkBlankExc ();
						TccBase.checkBlankCRD ();
					}
					if (type == PWC)
					{
						// Only a submit sets the routing list.
						Tea.onRoute (routeList);			// set the routing list
					}
					desc = ((TeaStart) G.createObject ("exc.tea.TeaStart")).getDesc ();
					for (i = 0; i < res_.length; i ++) res_ [i] = -1;		// reset the result indexes
					host.startBatch ();						// following commands are done as a batch
					// pack and send the request (batch mode)

					if (FeLogon.getSession ().length () > 0 && pass_)
					{
						// Queued as the first batch command when a session exists; unlike the
						// audit path, the password is not trimmed.
						gr = new GRow ();
						gr.setText (0, pass.getText ().toUpperCase ());
						host.exec ("passcheck", gr);
						res_ [0] = index ++;
						fPassCheck = true;
					}
					if (op == 0)
					{
						// An account check is queued only for op 0 and when TccBase.acctInd_ is
						// not "OFF". It sends the EMP row followed by the loaded accounts, and a
						// load exception aborts with its message.
						fAcct = !TccBase.acctInd_.getText ().equals ("OFF");
						if (fAcct)
						{
							gr = new GRow ();
							gr.addRow (G.data.getRow ("EMP"));
							try
							{
								acct = TeaAccount.loadAcctEx (null);
							}
							catch (Exception e)
							{
								restoreZCard (saveZCard);
								msg_.close ();
								errorBox (e.getMessage ());
								return true;
							}
							gr.addRow (acct);
							host.exec ("acctcheck", gr);
							res_ [1] = index ++;
						}
					}
					if (GUtil.isCreating ())
					{
						String st = TccBase.checkAcctNames ();		// check account codes
						if (st != null)
						{
							restoreZCard (saveZCard);
							msg_.close ();
							errorBox (st);
							return true;
						}
					}
					GRow zcard = null;
					if (GUtil.getWho () == 32)		// save the approve/locked receipt entries
					{
						// Role code 32 sends the saved unapply data. A creator sends the full
						// receipt data, and erasePrefill moves the deleted rows aside; fClean asks
						// for cleanupZCard after success.
						pre = getZCardData (1);
					}
					else if (GUtil.isCreating ())
					{
						pre = getZCardData (0);
						erasePrefill ();
						fClean = true;
					}
					String s = null;
					// When CLM text 29 is "S" or "D", the profile id is passed with the request.
					if (grGen_.getText (29).equals ("S") ||
						grGen_.getText (29).equals ("D"))
						s = G.data.getRow ("PROFILE").getText (3);
					// For a submit, WRK text 2 records the next approver's name, or else the added
					// approver's, for role codes 1 and 16384, and is emptied for the others.
					if (msgOp_ == 200 && !GUtil.de)
					{
						String appname = "";
						who = GUtil.getWho ();
						if (who == 1
							  || who == 16384)
							if (grNext != null || grAdd != null)
								appname = FeProfile.getFullName (grNext != null ? grNext : grAdd, 1);
						G.data.getRow ("WRK").setText (2, appname);
					}
					// Its result, at res_[2], holds the new form id on success and the card error
					// rows on code 3511.
					host.sendRequest (op, grGen_.getText (1), formid, desc,
									  G.data.getDataBytes (), routeList, s, pre);
					res_ [2] = index ++;
					if (op == 0)
					{
						// For op 0, the profile is saved when an id exists; role code 1 first
						// merges its profile into the USER row. Accumulations are sent whenever
						// any exist.
						String id = profile_.getText (3);
						if (!GUtil.de && id.length () > 0)
						{
							GRow u = profile_;
							if (who == 1)
							{
								u = G.data.getRow ("USER");
								FeList.updateUserData (u, profile_);
							}
							host.saveProfile (id, u);
							res_ [3] = index ++;
						}
						GRow accum = Tea.getAccum ();
						if (accum.count () > 0)
						{
							host.setAccum (id, accum);
							res_ [4] = index ++;
							FeList.setAccum ();
						}
					}
					rc = host.invokeBatch ();			// get it all in one shot
				}
				if (rc != 0)
				{
					// The ZCard is restored before any message, so the user returns to the state
					// from before the send.
					restoreZCard (saveZCard);
					msg_.close ();
					if (fPassCheck && rc == 1114)
					{
						errorBox (host.getText ());
						return true;
					}
					else if (rc == 3511)
					{
						// Code 3511 shows the rows returned by sendRequest in a TccCardErr panel,
						// if there are any.
						gr = (GRow) host.getResult (res_ [2]);
						if (gr.count () > 0)
						{
							TccCardErr p = (TccCardErr) G.createObject ("exc.tea.TccCardErr");
							p.setRows (gr);
							pop (p);
						}
						return true;
					}
					// Account errors are listed only when acctcheck was queued, since res_[1] is
					// set only then.
					if (fAcct)
					{
						grOut = new GRow ();
						if (rc == 5001)
						{
							GRow err = (GRow) host.getResult (res_ [1]); // get errors from acctcheck attempt
							int count = err.count ();
							for (i = 0; i < count; i++)
							{
								gr = err.getRow (i);
								GRow grNew = new GRow ();
								grNew.setText (0, G.gs ("IA1"));
								// Number 1 of each error row is an index into the loaded accounts,
								// and that account's text 1 is shown.
								grNew.setText (1, acct.getRow ((int) gr.getNumber (1)).getText (1));
								grOut.add (grNew);
							}
						}
						else if (rc == 5002)
						{
							// Each error row gives a kind in number 0 (3 or 2; others are
							// skipped), an EXP index in number 1 and an item index in number 2, or
							// -1. The row {2, 4, 1} reads item 1 in row 46 of EXP row 4, with the
							// EA75 title and the EA76 prefix.
							GRow exp = G.data.getRow ("EXP");
							gr = (GRow) host.getResult (res_ [1]); // get errors from acctcheck attempt
							int count = gr.count ();
							StringBuffer sb = new StringBuffer (100);
							for (i = 0; i < count; i++)
							{
								GRow gr1 = gr.getRow (i);
								type = (int) gr1.getNumber (0);
								sb.setLength (0);
								String s;
								if (type == 3)	// what kind of problem
									s = G.gs ("EA74");
								else if (type == 2)
								{
									s = G.gs ("EA75");
									sb.append (G.gs ("EA76"));
								}
								else continue;
								GRow grNew = new GRow ();
								grNew.setText (0, s);
								int expno = (int) gr1.getNumber (1);
								int itemno = (int) gr1.getNumber (2);
								GRow expline = exp.getRow (expno);
								if (itemno != -1)	// get the line for itemized expense
									expline = expline.getRow (46).getRow (itemno);
								sb.append (G.gs ("EA77") + ":");
								sb.append (expline.getText (24));
								sb.append ("  ");
								sb.append (expline.getText (1));
								sb.append (" - ");
								sb.append (G.formatC (expline.getNumber (4)));
								sb.append (' ');
								sb.append (G.gs ("EA78"));
								sb.append (' ');
								sb.append (WCDate.getMDY (expline.getDate (2)));
								grNew.setText (1, sb.toString ());
								grOut.add (grNew);
							}
						}
						// With no listable rows, control falls through to the generic host error.
						if (grOut.count () > 0)
						{
							TccAcctErr ae = (TccAcctErr) G.createObject ("exc.tea.TccAcctErr");
							ae.setRows (grOut);
							pop (ae);
							return true;
						}
					}

					errorBox (host.getText ());
					// ask to save the form as a draft
					if (msgOp_ == 200 && !aud_ && (rc < 5000 || (rc >= 10000 && rc < 15000)))
					{
						// A draft is offered only after a failed plain submit with code below 5000
						// or from 10000 to 14999; "Y" runs the draft save of case 2000.
						messageBox (G.gs ("SAD"), G.gs ("SFO"), 535, 402, "save2.gif");
						if (ans_.startsWith ("Y"))
						{
							onChange (2000);
							return true;
						}
					}
					return true;
				}
				// success
				FeList fe1 = (FeList) G.getObject ("exc.fe.FeList");
				// Cleanup runs only when erasePrefill moved rows during this send.
				if (fClean)
					cleanupZCard ();
				if (msgOp_ == 200)
				{
					if (aud_)
					{
						fe1.deleteOpen ();	// special mode for auditing
						msg_.close ();
						infoBox (G.gs ("EA79"), G.gs ("EA80"));
						closeFrame ();
						return true;
					}
					else if (saveid.startsWith ("drf"))			// delete the draft
					{
						fe1.deleteOpen ();
						// A draft that cannot be deleted shows an error, but the success steps
						// still run.
						if ((GUtil.deleteFile (saveid)) == -1)	// verify
						{
							msg_.close ();
							errorBox (G.gss ("NCN", saveid));
						}
					}
				}

				gr = (GRow) host.getResult (res_ [2]);			// get the request result
				String textx = null;							// option text
				String status = null;
				switch (msgOp_)									// set the message box text
				{
					case 200:
						textx = G.gs ("EA81");
						// Role code 4 gets status PREP and everyone else SUBM, which matches the
						// op 6 and op 0 chosen for the send.
						status = GUtil.getWho () != 4 ? "SUBM" : "PREP";
						break;
					case 300:
						textx = G.gs ("EA83");
						status = "APPR";
						if (procnote_ != null)
						{
							rc = host.sendStoredNote (profile_.getText (3), "UNLOCK", procnote_);
							msg_.close ();
							// A failed note send breaks out with the approved status already set.
							if (rc != 0)	// unlikely
							{
								errorBox (G.gss ("EA82", G.vars.getText ("SYS@EMP")), host.getText ());
								break;
							}
						}
						break;
					case 400:
						textx = G.gs ("EA120");
						status = "REJC";
						break;
				}
				// The result row takes the status and gives back the form id, which replaces CLM
				// text 0 before the row goes into the job list.
				gr.setText (4, status);
				formID_ = gr.getText (0);			// get the new formid if submitted forms
				grGen_.setText (0, formID_); 		// update our formid
				fe1.setNewFromWorkList (gr, false);	 			// put the new form into the job list
				msg_.close ();
				if (msgOp_ == 200 && !GUtil.de)						// modal prompt so we can prompt action
				{
					boolean r = ts_.hasReceipts () || TccBase.getReceipts ().count () > 0;
					pop (G.createObject ("exc.tea." + (r ? "TccSubRP" : "TccSubP")), G.gs ("EA84"), -1);
				}
				else
				{
					infoBox (G.gs ("EA85"), G.gss ("EA86", textx));
				}
				closeFrame ();
				return true;
			}
			case 401:
				// Reject note reply: on OK, a marked comment row with the user's full name and
				// REJECT text 0 is added to CMT, ZPREPARE is emptied, and role code 32 also clears
				// CLM text 34. The send then starts; on any other answer it stops.
				if (text1.equals (OK))
				{
					GRow gra = new GRow ();
					gra.setText (0, "**" + REJECT + "**");		// mark so we know rejection action
					gra.setText (1, FeProfile.getFullName (G.data.getRow ("USER")));
					gra.setText (2, G.data.getRow ("REJECT").getText (0));
					G.data.getRow ("CMT").addRow (gra);			// add a reject note entry
					G.data.setRow ("ZPREPARE", new GRow ());
					if (GUtil.getWho() == 32)
						G.data.getRow ("CLM").setText (34, null);
					apop (msg_, G.gs ("EA121"), 201);
				}
				enaBut_.setEnabled (true);
				return true;
			case 402:
				ans_ = text1;
				return true;
			case 399:
				if (text1.equals (OK))
					apop (msg_, G.gs ("EA70"), 201);
				enaBut_.setEnabled (true);
				return true;
			case 1000:
			{
				// The caller's array receives "P", "N" and, for role codes 32 and 2, the approve /
				// reject heading.
				String [] sa1 = (String[]) o3;
				sa1 [0] = "P";
				sa1 [1] = "N";

				int who = GUtil.getWho();
				if (who == 32
					  || who == 2)
					sa1 [2] = G.gs ("APP") + " / " + REJECT;
				FeList fel = (FeList) G.getObject ("exc.fe.FeList");
				// The panel is offered when the form is not read-only and the user is not a
				// helper; with advance monitoring on, it is also hidden once an old advance is
				// applied.
				boolean dispSubm = !GUtil.isRead () && !fel.isHelper ();
				if (TccBase.gotAdvMon && dispSubm)
					dispSubm = !TccBase.adv.isOldAdvApplied ();
				return dispSubm;
			}
			case 600:
			case 610:
			{
				addFlag_ = msg == 610;
				// The buttons work as toggles. A change button that reads NOAPPROVER clears the
				// route and the added approver, and a remove label on the add button resets the
				// add.
				if (!addFlag_ && fChange_.getText ().equals (NOAPPROVER))
				{
					fChange_.setText (G.gs ("AAP"));
					grNext = null;
					setRouteTo (null);
					grAdd = null;
					return true;
				}
				if (addFlag_ && fAdd_.getText ().startsWith (G.gs ("REM")))
				{
					fAdd_.setText (ADD + " " + addTerm_);
					setAddTo (null);
					return true;
				}
				if (appPan_ == null) appPan_ = new FeAppName ();
				String s = "APPR";
				GRow af = null;
				// Adding without the filter setting opens an unfiltered picker; otherwise the
				// picker uses "APPR" and the approver filter from the profile.
				if (addFlag_ && !showFilter_)
					s = null;
				else
				{
					s = "APPR";
					TeaProfile prof = (TeaProfile) G.createObject ("exc.tea.TeaProfile");
					af = prof.getApproverFilter (G.data.getRow ("PROFILE"));
				}
				appPan_.setFilter (s, af);
				pop (appPan_, G.gss ("SAT", addFlag_ ? addTerm_ : G.gs ("FRVI")), 701);
				return true;
			}
			case 710:
				if (fCopy_.getText ().startsWith (G.gs ("REM")))
				{
					fCopyTo.setText (copyTerm_);
					setCopyTo (null);
					return true;
				}
				if (appPan_ == null) appPan_ = new FeAppName ();
				appPan_.setFilter (null);
				pop (appPan_, G.gs ("SP1"), 702);
				return true;
			case 701:
				if (text1.equals (OK))
				{
					GRow gr = (GRow) appPan_.getName ().copy ();
					// Picking one's own profile id is refused.
					if (gr.getText (0).equalsIgnoreCase (profile_.getText (3)))
					{
						errorBox (G.gs ("YCN"));
						return true;
					}
					if (addFlag_)
					{
						if (!setAddTo (gr))
							errorBox (G.gs ("YCA"));
						return true;
					}
					grNext = gr;
					setRouteTo (grNext);
					updateAppRoute (grNext);
					// When the change button reads NOAPPROVER, the chosen person is also kept in
					// grAdd as role 2, so the send adds them as a worker.
					if (fChange_.getText ().equals (NOAPPROVER))
					{
						GRow gra = new GRow ();
						gra.setText (0, gr.getText (0));
						gra.setText (1, gr.getText (1));
						gra.setText (2, gr.getText (2));
						gra.setText (3, gr.getText (3));
						gra.setNumber (4, 2.0);
						grAdd = gra;
					}
				}
				return true;
			case 702:
				if (text1.equals (OK))
					setCopyTo ((GRow) appPan_.getName ().copy ());
				return true;

			case 2000:
			{
				// Saves a draft, then cleans up the ZCard and closes the frame.
				String filename = saveDraft ();
				if (filename == null)
				{
					errorBox (G.gs ("ESD"), G.gss ("CNS", filename));
					return true;
				}
				infoBox (G.gs ("SDS"), G.gs ("YE1"));
				cleanupZCard ();
				closeFrame ();
				return true;
			}
			case 1800:
			{
				String [] sa2 = (String[]) o1;
				sa2 [0] = G.gs ("SUB");
				return true;
			}
		}
		return true;
	}
	private GRow getZCardData (int op) // op: 0 when creating, 1 for the processor
	{
		// Returns null when there is nothing to report. Otherwise array 0 holds applied keys,
		// array 1 deleted keys, array 2 unapplied keys, and row 3 holds advance rows of key and
		// two rounded amounts.
		GRow gr = TccBase.getZCard ();
		int count = gr.count ();
		GRow grMain = null;
		GRow grAdv = new GRow ();
		GRow grPrepare = null;
		// fEmp is false only for role code 4, which writes the applied keys into ZPREPARE instead
		// of reading them from there.
		boolean fEmp = GUtil.getWho () != 4;

		if (op == 0)
		{
			GVector grAdd = new GVector ();
			GVector grDel = new GVector ();
			GVector grPrep = new GVector ();
			String del = "Deleted";
			String add = "Applied";
			double [] da = new double [2];
			for (int i = 0; i < count; i++)
			{
				GRow gra = gr.getRow (i);
				String s = gra.getText (0);
				boolean d = s.equals (del);
				boolean a = s.equals (add);
				if (a || d)
				{
					GRow dr;
					dr = gra.getRow (6);
					s = dr.getText (15);
					// Keys with the PDA prefix are skipped on both lists, so PDA receipts never go
					// into this data.
					if (!s.startsWith (FePDA.pdaPref_))
					{
						if (d) grDel.addElement (s);
						else
						{
							if (TccBase.isAdvance (dr.getText (0)))
							{
								GRow adv = new GRow ();
								adv.setText (0, s);
								da [0] = dr.getNumber (3);		// advance amount
								da [1] = dr.getNumber (4);
								// A non-CARRY advance adds its applied amounts: number 3 of 100
								// and number 55 of -40 give 60, rounded to number 3's decimals. A
								// CARRY advance keeps only numbers 3 and 4.
								if (!dr.getText (66).equals ("CARRY"))
								{
									da [0] += dr.getNumber (55);	// advance applied amount
									da [1] += dr.getNumber (56);
								}
								adv.setNumber (1, GUtil.round (da [0], dr.number (3).getDecimal ()));
								adv.setNumber (2, G.round (da [1]));
								grAdv.add (adv);
							}
							else
								grAdd.addElement (s);
							grPrep.addElement (s);
						}
					}
				}
			}
			GRow grExp = G.data.getRow ("EXP");		// check in EXP table also
			for (int i = 0; i < grExp.count (); i ++)
			{
				GRow exp = grExp.getRow (i);
				String s = exp.getText (15);
				// EXP keys already taken from the ZCard are skipped so a receipt is not listed
				// twice, advances included.
				if (s.trim ().length () != 0 && grPrep.indexOf (s) == -1)
				{
					// Keys already seen on the ZCard are skipped here, so each receipt is listed
					// once whichever list it came from.
					if (TccBase.isAdvance (exp.getText (0)))
					{
						GRow adv = new GRow ();
						adv.setText (0, s);
						da [0] = exp.getNumber (3);
						da [1] = exp.getNumber (4);
						if (!exp.getText (66).equals ("CARRY"))
						{
							da [0] += exp.getNumber (55);
							da [1] += exp.getNumber (56);
						}
						adv.setNumber (1, GUtil.round (da [0], exp.number (3).getDecimal ()));
						adv.setNumber (2, G.round (da [1]));
						grAdv.add (adv);
					}
					else
						grAdd.addElement (s);
					grPrep.addElement (s);
				}
			}
			if (grAdd.size () > 0 || grDel.size () > 0)
			{
				grMain = new GRow ();
				grMain.setArray (0, grAdd.toStringArray ());
				grMain.setArray (1, grDel.toStringArray ());
			}
			if (!fEmp && grPrep.size () > 0)
			{

				grPrepare = G.data.getRow ("ZPREPARE");
				grPrepare.setRowType (false, true, false);
				grPrepare.setArray (0, grPrep.toStringArray ());
			}
		}
		String [] sa;
		if (op == 1 || (op == 0 && fEmp))
		{

			// ZUNAPPLY keys are sent: all of them for op 1, but for op 0 only those listed in
			// ZPREPARE array 0, and none when that array is null.
			grPrepare = G.data.getRow ("ZPREPARE");
			sa = grPrepare.getArray (0);
			GRow grUn = G.data.getRow ("ZUNAPPLY");
			if (grUn != null)
			{
				if (grMain == null) grMain = new GRow ();
				count = grUn.count ();
				GVector un = new GVector ();
				for (int i = 0; i < count; i++)
				{
					String s = grUn.getText (i);
					if (op == 1 || (op == 0 && sa != null && GUtil.find (sa, s) != -1)) un.addElement (s);
				}
				if (un.size () > 0)
					grMain.setArray (2, un.toStringArray ());
			}
		}
		if (grAdv.count () > 0)
		{
			if (grMain == null) grMain = new GRow ();
			grMain.setRow (3, grAdv);
		}
		return grMain;
	}

/*
	Drops the deleted and applied receipts from the prefill and PDA lists
	and adds the ZUNAPPLY receipts back to the prefill.
*/
	private void cleanupZCard ()
	{
		// Rows from erasePrefill go back into the ZCard unless they are PDA receipts, which are
		// removed from the user's PDA expense list instead.
		GRow dr;
		int x;
		// The PDA list is keyed by USER text 3, and its expense row is the one changed and saved
		// at the end.
		GRow pdaMain = (GRow) G.vars.getVar ("SYS@PDALIST");
		GRow grPDA = pdaMain.getRow (G.data.getRow ("USER").getText (3))
					 .getRow (FePDA.PDA_EXP_ROW);
		GRow grZCard = TccBase.getZCard ();
		int count = deleted_.count ();
		for (int i = 0; i < count; i++) // the deleted ones
		{
			GRow gr = deleted_.getRow (i);
			String pk = gr.getRow (6).getText (15);
			if (!pk.startsWith (FePDA.pdaPref_)) // if non PDA item
				grZCard.addRow (deleted_.getRow (i));
			else
			{
				dr = grPDA.findRow (15, pk);
				if (dr != null)
				{
					x = grPDA.find (dr);
					if (x >= 0) grPDA.delete (x); // zap the PDA receipt entry
				}
			}
		}
		count = grZCard.count ();
		GRow pre = TccBase.getPrefill (0);
		if (count > 0)
		{
			String del = "Deleted";
			String add = "Applied";
			// Runs backward over Applied and Deleted rows; each one removes the first prefill row
			// with the same key. The exception is an applied CARRY advance with a non-zero number
			// 55, which keeps that prefill row and gives it the remaining amounts.
			for (int i = count - 1; i >= 0; i--)
			{
				GRow gra = grZCard.getRow (i);
				String s = gra.getText (0);
				if (s.equals (del) || s.equals (add))
				{
					GRow dr1 = gra.getRow (6);
					String key = gra.getRow (6).getText (15);
					int k, counta = pre.count ();
					for (k = 0; k < counta; k++)
					{
						if (!pre.getRow (k).getText (15).equals (key))
							continue;
						else if (s.equals (add) && TccBase.isAdvance (pre.getRow (k).getText (0))
								 && dr1.getNumber (55) != 0.0
								 && dr1.getText (66).equals ("CARRY"))
						{
							// use the amount left over from applying to a prior advance
							GRow adv = pre.getRow (k);
							adv.setNumber (3, G.round (dr1.getNumber (55)));
							adv.setNumber (4, G.round (dr1.getNumber (56)));
							adv.setText (47, "Y");
							adv.setRow (46, new GRow ());	// clear the items so no dups
						}
						else pre.delete (k);	// delete the prefill entry
						break;
					}
					// PDA keys are also removed from the PDA list; if no entry is found, nothing
					// changes.
					if (key.startsWith (FePDA.pdaPref_))
					{
						dr = grPDA.findRow (15, key);
						if (dr != null)
						{
							x = grPDA.find (dr);
							if (x >= 0) grPDA.delete (x);
						}
					}
				}
			}
		}
/*
	    Lastly, process the ZUNAPPLY receipts, go through each one
	    and add its ZCard entry to the prefill if it is not there yet
*/
		GRow grUn = G.data.getRow ("ZUNAPPLY");
		if (grUn != null)
		{
			count = grZCard.count ();
			int i, j, counta = grUn.count ();
			for (i = 0; i < counta; i++)
			{
				String s = grUn.getText (i);
				for (j = 0; j < count; j++)
				{
					GRow grb = grZCard.getRow (j).getRow (6);
					if (!grb.getText (15).equals (s)) continue;
					else
					{
						if (!checkPreExists (s, pre))	// if not already in the prefill
						{
							// A blank receipt name is filled from the ZCard row's texts 1 and 3
							// before that row goes into the prefill.
							if (grb.getText (0).trim ().equals (""))
							{
								GRow zc = grZCard.getRow (j);
								grb.setText (0, zc.getText (1));
								grb.setText (1, zc.getText (3));
							}
							pre.add (grb);	 // add to the prefill array
						}
						break;	// we found it so we are done
					}
				}
			}
		}
		TccBase.deleteZCard ();		// remove zcard
		TccBase.savePrefill ();
		FePDA.saveFile (pdaMain);	// save the PDA list
	}
	// Check to see if the unapplied is also in the prefill
	// This is to prevent duplicates

	private boolean checkPreExists (String key, GRow pre)
	{
		int j, counta = pre.count ();
		for (j = 0; j < counta; j ++)
		{
			if (pre.getRow (j).getText (15).equals (key))
				return true;
		}
		return false;
	}
	protected static String saveDraft ()
	{
		// Returns the draft file name, or null when the profile rewrite or the data save fails. It
		// is static, so it runs without a panel instance.
		String filename = null;
		TccBase.saveLists ();
		GRow grGen = G.data.getRow ("CLM");
		filename = grGen.getText (0);			// supposing drfnnnn
		if (!filename.startsWith ("drf"))               		// if not a draft, make a new draft name
		{
			G.data.getRow ("WRK").setText (4, filename); 	// keep track of the actual formid
			filename = G.getNewFileName ("drf");			// cook up new filename
			grGen.setText (0, filename);				// add to grGen
		}
		boolean r = true;
		if (GUtil.getWho () == 1)			// rewrite profile for user
			r = G.data.getRow ("PROFILE").saveFile ("user.pro");
		TccBase.storeMiscReceipts ();
		FeList fe = (FeList) G.getObject ("exc.fe.FeList");
		// The control row is stored first and is added to the draft list only after the data file
		// is written.
		GRow ctl = fe.storeControl (filename);
		if (r) r = G.data.save (filename);	 					// actually write file now
		if (r) fe.addDraft (filename, ctl);
		return r ? filename : null;
	}
	private void erasePrefill ()
	{
		// Moves every "Deleted" row from the ZCard into deleted_, going backward so each removal
		// leaves the unvisited indexes valid; deleted_ ends up in reverse ZCard order.
		GRow zCard = TccBase.getZCard ();
		int z, zcount = zCard.count ();
		deleted_.deleteAll ();
		for (z = zcount - 1; z >= 0; z--)
		{
			GRow gr = zCard.getRow (z);
			if (gr.getText (0).equals ("Deleted"))
			{
				deleted_.addRow (gr);
				zCard.delete (z);
			}
		}
	}
	public static GRow saveZCard ()
	{
		// Returns a new row holding the current ZCard entries in order; restoreZCard puts them
		// back after a failed send.
		GRow zCard = TccBase.getZCard ();
		GRow save = new GRow ();
		for (int i = 0; i < zCard.count (); i++)
			save.addRow (zCard.getRow (i));
		return save;
	}
	public static void restoreZCard (GRow saveZCard)
	{
		// Clears the live ZCard and re-adds the saved entries before handing it back to TccBase.
		GRow zcard = TccBase.getZCard ();
		zcard.deleteAll ();
		for (int i = 0; i < saveZCard.count (); i++)
			zcard.addRow (saveZCard.getRow (i));
		TccBase.setZCard (zcard);
	}
	protected static void compressZCard (int type, boolean fclose)
	{
		// Type 0 first links the ZCard to EXP through patchZCard. When fclose is false, nothing
		// else changes.
		if (type == 0)
			patchZCard ();
		GRow grUn = G.data.getRow ("ZUNAPPLY");
		int i, countu = grUn != null ? grUn.count () : 0;
		GRow grExp = G.data.getRow ("EXP");
		int z, count = grExp.count ();
		GRow zCard = TccBase.getZCard ();
		int zcount = zCard.count ();
		for (z = zcount - 1; z >= 0; z--)
		{
			GRow gr = zCard.getRow (z);
			String s = gr.getText (0);
			// When fclose is set, rows with an empty status are removed unless their key is in
			// ZUNAPPLY.
			if (s.length () == 0)
			{
				boolean del = true;
				if (grUn != null)
				{
					String s1 = gr.getRow (6).getText (15);
					for (i = 0; i < countu; i++)
					{
						if (grUn.getText (i).equals (s1))
						{
							del = false;
							break;
						}
					}
				}
				if (fclose && del) zCard.delete (z);
			}
			else if (type == 1 && s.equals ("Applied")) // if applied but not in EXP
			{
				GRow ref = gr.getRow (6);
				String refkey = ref.getText (15);
				boolean ok = false;
				for (int j = 0; j < count; j ++)
				{
					GRow gra = grExp.getRow (j);
					String pre = gra.getText (15);
					if (pre.length () >= 0 && pre.equals (refkey))
					{
						ok = true;
						break;
					}
				}
				// For type 1, an Applied row whose key is not in EXP becomes "ReApply" when fclose
				// is set.
				if (!ok && fclose) gr.setText (0, "ReApply");
			}
		}
	}
	public static void patchZCard ()
	{
		int i;
		int u;
		int z;
		// Expects the ZUNAPPLY row to exist, since its count is read without a null test.
		GRow grExp = G.data.getRow ("EXP");
		GRow grUn = G.data.getRow ("ZUNAPPLY");
		GRow zCard = TccBase.getZCard ();
		int count = grExp.count ();
		int ucount = grUn.count ();
		int zcount = zCard.count ();
		TccCard tc = (TccCard) G.getObject ("exc.tea.TccCard");
		for (i = 0; i < count; i++)		// go thru each receipt in exp
		{
			GRow ref = grExp.getRow (i);
			String refkey = ref.getText (15);
			if (refkey.trim ().length () != 0)
			{
// if is a PDA receipt make sure it isn't unapplied
				for (u = ucount - 1; u >= 0; u --)
				{
					// An EXP key cannot stay unapplied, so each of its ZUNAPPLY entries is
					// removed, going backward to keep indexes valid.
					if (grUn.getText (u).equals (refkey))
						grUn.delete (u);
				}
// search the ZCard entry
				for (z = zcount - 1; z >= 0; z --)
				{
					// Only the last ZCard entry with the key is marked Applied and linked to the
					// EXP row, taking EXP text 1 into its text 3.
					GRow gr = zCard.getRow (z);
					String s = gr.getRow (6).getText (15);
					if (s.equals (refkey))
					{
						s = gr.getText (0);
						if (!s.equals ("Applied"))
						{
							gr.setText (0, "Applied");
							gr.setText (3, ref.getText (1));
							gr.setRow (6, ref);
						}
						break;
					}
				}
			}
		}
		// Scans backward for an Applied entry whose key is no longer in EXP.
		for (z = zcount - 1; z >= 0; z --)
		{
			GRow gr = zCard.getRow (z);
			String refkey = gr.getRow (6).getText (15);
			String s = gr.getText (0);
			if (s.equals ("Applied"))
			{
				boolean found = false;
				for (i = 0; i < count && !found; i++)
				{
					GRow ref = grExp.getRow (i);
					s = ref.getText (15);
					if (s.trim ().length () != 0 && s.equals (refkey))
						found = true;
				}
// update old style entry
				if (!found)
				{
					// The break means that only the last such entry is reset per call, with its
					// status cleared and text 3 taken from text 9.
					tc.clearStatus (gr);
					gr.setText (3, gr.getText (9));
					break;
				}
			}
		}
	}
}
