/*
 * Runs a multi-page user profile dialog and a set of static helpers for profile parts and payment
 * cards. The constructor builds the list of page class names, with FeProfileS first, the
 * SYS@PROFILE entries next and FeProfileE last. onStart then creates every page in one shared area
 * and adds the navigation and close buttons, and onOpen shows the first page and copies grBase
 * into grSave. onChange handles paging and the submit, save and cancel flow, and does the save as
 * a single host batch. grBase, grSave, mode_, callback_, listeners_ and the card fields are
 * static, so every instance and every static helper shares them. adjustCards fills the card state
 * that adjustPay, multiCard, getCardDesc and updateCardNo read.
 */
package exc.fe;

import exc.client.GHost;
import exc.com.GField;
import exc.com.GRow;
import exc.com.GUtil;
import exc.com.GVector;
import exc.gx.G;
import exc.gx.GButton;
import exc.gx.GButtonGroup;
import exc.gx.GGroupbox;
import exc.gx.GMessage;
import exc.gx.GPanel;
import exc.gx.GPicture;
import exc.gx.GText;
import exc.gx.GXBaseInput;
import exc.gx.GXDraw;
import exc.gx.GXItem;

import java.awt.Color;
import java.awt.Font;
import java.util.Hashtable;

/**
 * This panel manages the User Profile pages. The additional pages are
 * taken from the SYS@PROFILE variable. The pages FeProfileS and FeProfileE
 * are always placed first and last.
 *
 * @see GPanel
 */

public class FeProfile extends GPanel
{

	// drawing data
	private GXDraw drawObj_ = G.getDrawObj();

	/**
	 * Width used for the close, cancel and options buttons; it comes from the draw object when the
	 * instance is created.
	 */
	private int CXBUT = drawObj_.getProfCXBut();
	private static final int CYBUT       = 24;
	public static final int CYLINE       = 18;
	public static final int YDELTA = 19;
	
	/**
	 * Record index for email
	 */
	public static final int EMAIL = 0;
	/**
	 * Record index for employee number
	 */
	public static final int EMPNO = 1;
	/**
	 * Record index for employer id
	 */
	public static final int EMPID = 3;
	/**
	 * Record index for employee first name
	 */
	public static final int EMPFIRST = 4;
	/**
	 * Record index for employee middle name or initial
	 */
	public static final int EMPMIDDLE = 5;
	/**
	 * Record index for employee last name
	 */
	public static final int EMPLAST = 6;
	/**
	 * Record index for application id
	 */
	public static final int APPID = 7;
	/**
	 * Record index for application first name
	 */
	public static final int APPFIRST = 8;
	/**
	 * Record index for application middle name or initial
	 */
	public static final int APPMIDDLE = 9;
	/**
	 * Record index for application last name
	 */
	public static final int APPLAST = 10;
	/**
	 * Record index for locked indicator
	 */
	public static final int LOCKED = 11;
	/**
	 * Record index for roles 
	 */
	public static final int ROLES = 12;
	/**
	 * Record index for open
	 */
	public static final int OPEN = 13;
	
	/**
	 * Record index for User Id
	 */
	public static final int UID = 14;
	
	/**
	 * Record index for Profile currency code
	 */
	public static final int PCUR = 15;
	/**
	 * Record index for Additional Information
	 */
	public static final int UINFO = 16;
	/**
	 * Record index for Language Id
	 */
	public static final int LANG = 17;
	
	/**
	 * These indexes carry on the numbering of the user row; CUSTOM (20) is the same index that
	 * getPart and setPart use to reach the profile parts.
	 */
	public static final int CTYID = 18;
	public static final int ALTID = 19;
	public static final int CUSTOM = 20;
	public static final int ALTFIRST = 21;
	public static final int ALTMIDDLE = 22;
	public static final int ALTLAST = 23;
	
	/**
	 * In FORCE mode, bit 0 of USRFLAGS is cleared before the profile is saved.
	 */
	public static final int APPFLAGS = 24;
	public static final int USRFLAGS = 25;
	
	// Extern Page Indexes
	public static final int PREPARERS  = 0;
	public static final int PREPAREES  = 1;
	
	// profile global links
	protected	String[] parms_ = null;
	/**
	 * Holds one panel per parms_ entry, in the same order. Because the array is static, a new
	 * FeProfile replaces the pages of any earlier instance.
	 */
	protected	static GPanel[] pans_ = null;
	private boolean fCreatePanel_ = true;
	
	/**
	 * Index in pans_ of the page on screen, from 0 to panLength_-1; back and next move it by one.
	 */
	public int  pageNo_ = 0;
	public GButton fBack  = null;
	public GButton fNext   = null;

	// item colors for instructions and etc
	private static final Color INSTCOLOR = G.isUI( G.UI_CLASSIC ) ? Color.blue.darker() : G.COLOR_INST;
	/**
	 * Static initializers run once when the class loads, so the UI style must already be set by
	 * then for these fonts and colours to match it.
	 */
	public static final Font FONT1 = G.isUI( G.UI_CLASSIC ) ? G.getFont( "TimesRoman" , Font.BOLD | Font.ITALIC, 16 ) : G.FONT_BIG;
	public static final Font FONT2 = G.isUI( G.UI_CLASSIC ) ? G.getFont( "TimesRoman" , Font.BOLD , 16 ) : G.FONT_BIG;

	public static final Font FONT3 = G.getFont( "Helvetica" , Font.PLAIN, 11 );
	public static final Font FONT4 = G.getFont( "Helvetica" , Font.BOLD, 11 );
	
	public static final int XSECTION = 15;
	
	/**
	 * onStart sets this to the larger of its current value and the width the first configured page
	 * asks for, so it can only grow.
	 */
	public static int XFIELD = 140;

	/**
	 * After a successful save, each panel in this vector gets onChange(1000) so it can reload its
	 * data.
	 */
	private static GVector listeners_ = new GVector();

	// add, update, delete flags
	public static final int ADD = 1;
	public static final int UPDATE = 2;
	public static final int DELETE = 3;
	
	// profile parts
	public static final int SYSTEM = 0;
	/**
	 * Indexes passed to getPart, which picks a row inside the profile's row 20; APPCOM holds the
	 * keyed rows ACCUM, PROFS and CARDS.
	 */
	public static final int ALLFORMS = 1;
	public static final int FORM1 = 2;
	public static final int FORM2 = 3;
	public static final int FORM3 = 4;
	public static final int FORM4 = 5;
	public static final int FORM5 = 6;
	public static final int APPCOM = 7;
	public static final int ALLFORMS_ACCT = 0;
	public static final int ALLFORMS_OPEN = 1;
	
	/**
	 * Set in onStart. When offline, every page is protected and the options button is left out.
	 */
	public static boolean fOnline_ = false;

	// item colors
	public static final Color COLOR1 = G.isUI( G.UI_CLASSIC ) ? G.COLOR_PANEL_BACKGROUND : G.COLOR_TABS.darker();
	public static final Color COLOR2 = G.COLOR_DIALOG_BACKGROUND;

	/**
	 * Created by the constructor with a size of 4096. The 603 save case closes it whether the
	 * batch fails or succeeds.
	 */
	public static GMessage apop_ = null;
	private GButtonGroup bg = null;

	/**
	 * grSave is copied from grBase in onOpen. Cancel (800) loads it back into grBase, and submit
	 * (602) compares the two to find out whether anything changed.
	 */
	protected static GRow grSave = null;
	protected static GRow grBase = null;
	protected GHost host = G.getHost();
	/**
	 * When this is 1 in ADMIN mode, the save registers grBase instead of calling saveDir and
	 * saveProfile.
	 */
	public static int adminState_ = -1;
	protected GButton fClose_ = null;
	/**
	 * Number of pages that can be reached. In DATAENTRY mode with GUtil.getUWho() equal to 16 it
	 * is one less than parms_.length, which drops the FeProfileE page.
	 */
	protected int panLength_;

	// mode flags
	public static final int PROFILE = 1;
	public static final int ADMIN = 2;
	public static final int DATAENTRY = 4;
	public static final int REG = 8;
	public static final int REGAPPROVER = 16;
	public static final int FORCE = 32;

	/**
	 * SYS@REGFILL is split on '^'. A first token of "Y" turns autofill on, and the first character
	 * of the second token is the fill control, with "A" given as the fallback. For example, "Y^B"
	 * gives autofill true and fill control 'B'.
	 */
	public FeProfile()
	{
		
		prefilled_ = false;
		String[] tmp = GUtil.getTokens( G.vars.getText( "SYS@REGFILL" ), '^' );
		autofill_ = tmp[0].equals( "Y" );
		fillctl_ = GUtil.getToken( 1, tmp, "A" ).charAt( 0 );
		
		// parms_ has two more slots than SYS@PROFILE has entries. For example, {"p.A","p.B"} gives
		// {FeProfileS, p.A, p.B, FeProfileE}; a null array gives only the first and last pages.
		String[] strs = G.vars.getArray("SYS@PROFILE");
		int len = 0;
		if( strs != null )
			len = strs.length;
		
		parms_ = new String[len+2];
		int i = 0;
		parms_[i++] = "exc.fe.FeProfileS";
		for( int k = 0 ; k < len ; k++ )
			parms_[i++] = strs[k];
		
		parms_[i] = "exc.fe.FeProfileE";

		// grBase and pans_ are static, so each construction throws away the row and pages of the
		// previous instance.
		grBase = new GRow();
		pans_ = new GPanel[parms_.length];

		apop_ = new GMessage( OMP, 4096 );
	}
	
	/**
	 * Loads prefilled values into the base profile row.
	 */
	public void setData( GRow data )
	{
		prefilled_ = true;
		grBase.load( data );
	}
	public static boolean isRegFill()
	{
		return prefilled_;
	}
	public static GRow getData()
	{
		return grBase;
	}

	/**
	 * The default size is 520x314 with XFIELD as the field column. When at least one configured
	 * page exists, that page (parms_[1]) becomes callback_ and is sent 1000 with a copy of the
	 * array so it can ask for more room. Each value is then the larger of the two; for example, a
	 * request of 600x300 gives 600x314.
	 */
	public void onStart()
	{
		int[] cxcy = new int[3];
		cxcy[0] = 520;
		cxcy[1] = 314;
		cxcy[2] = XFIELD;
		
		if( parms_.length > 2 )
		{
			int[] tcxcy = new int[3];
			System.arraycopy( cxcy, 0, tcxcy, 0, 3 );
			
			GPanel pan = (GPanel)G.createObject( parms_[1] );
			callback_ = pan;
			pan.onChange( 1000, (Object)tcxcy, null, null );
			
			cxcy[0] = Math.max( cxcy[0], tcxcy[0] );
			cxcy[1] = Math.max( cxcy[1], tcxcy[1] );
			cxcy[2] = Math.max( cxcy[2], tcxcy[2] );
		}
		
		setSize(cxcy[0], cxcy[1]);
		
		XFIELD = cxcy[2];
		fOnline_ = GUtil.getOnline();
		
		if( grBase == null )
			grBase = G.data.getRow("USER");

		int x, y;

		x = 2;
		y = 3;

		// In ADMIN mode (without REGAPPROVER), only a group box is placed below a 40-pixel band.
		// All other modes get a bordered box, a picture and, in the classic UI, a heading.
		if( isMode( ADMIN ) && false == isMode( REGAPPROVER ) )
		{
			GGroupbox gb = new GGroupbox();
			add( 1, 40, cx-4, cy-40, gb );
		}
		else
		{
			GGroupbox gb = new GGroupbox();
			gb.setBorderStyle( 5 );
			add( x, y, cx-6, cy-5, gb );

			y = y+4; x = x+13;
			
			if( !G.isUI( G.UI_CLASSIC) )
				y -= 5;
				
			add( x, y, new GPicture( "prof4.gif" ) );
			y += 3;
	
			if( G.isUI( G.UI_CLASSIC ) && isMode( ADMIN | REG ) )
			{
				GText txt = new GText( G.gs_( "SUP" ) );
				txt.setForeground( INSTCOLOR );
				txt.setFont( FONT1 );
				add( 60, y, txt );
			}
		}

		// Protect all pages when the profile is protected or offline.
		boolean f = isProtected() || !fOnline_;

		// Leaving out the last name in parms_ means FeProfileE is never created when this
		// condition holds.
		panLength_ = parms_.length - ((isMode( DATAENTRY ) && GUtil.getUWho() == 16) ? 1 : 0);
		
		// Every page goes into the same rectangle, so the pages overlap. showPanel decides which
		// one can be seen.
		for( int i = 0; i < panLength_; i++ )
		{	
			GPanel pan = (GPanel)G.createObject( parms_[i] );
			if( pan != null )
			{
				if( isMode( ADMIN ) && false == isMode( REGAPPROVER ) )
					add( 2, 44, cx-6, cy-76, pan );
				else
					add( 4, G.isUI( G.UI_CLASSIC ) ? 40:51, cx-8, G.isUI( G.UI_CLASSIC ) ? cy-70 : cy-82, pan );
				
				if( f )
					pan.setProtect( true );
				
				pans_[i] = pan;
				pan.setPrompt( false );
			}
		}
		
		int xS, xC, xB, xN;

		// buttons
		bg = new GButtonGroup();
		int cxx;
		add( bg );
		
		fBack = new GButton();
		fBack.setPicture( "back3_.gif", 2 );
		fBack.setText( G.gs_( "BCK") );
		fBack.setMessage( 1100 );
		
		fNext = new GButton();
		fNext.setPicture( "next3_.gif", 2 );
		fNext.setText( G.gs_( "NXT" ) );
		fNext.setMessage( 1200 );
		
		y = cy - 30;

		xS = xC = xB = xN = 0;

		// Buttons are laid out from right to left. cxx starts at the panel width, and space is
		// taken off for cancel (in PROFILE or DATAENTRY mode) and then for close, before next and
		// back are placed to the left with 10-pixel gaps.
		cxx = cx;

		String closetxt = null;
		if( false == isMode( ADMIN ) )
		{
			boolean asclose = isMode( PROFILE | DATAENTRY );
			if( asclose )
			{
				cxx -= 35 + stringWidth( fNext, CANCEL );
				xC = cxx;
			}

			closetxt = asclose ? CLOSE : CANCEL;
			
			cxx -= 45 + stringWidth( fNext, closetxt );
			xS = cxx;
		}
		
		// Padding added to the text width of back and next: 35 in the classic UI and 45 otherwise.
		int adj = 35;
		if( !G.isUI(G.UI_CLASSIC) )
			adj += 10;
		
		int cxNext =  stringWidth( fNext, fNext.getText() ) + adj;
		
		xN = cxx - cxNext - 10;

		int cxBack =  stringWidth( fBack, fBack.getText() ) + adj;

		xB = xN - cxBack - 10;

		add( xB, y, cxBack, CYBUT, fBack );
		add( xN, fBack.top(), cxNext, CYBUT, fNext );
	
		bg.add( fBack );
		bg.add( fNext );

		x = 20;

		if( false == isMode( ADMIN ) )
		{
			y = fBack.top();

			boolean asclose = isMode( PROFILE | DATAENTRY );

			// In PROFILE or DATAENTRY mode this button is labelled CLOSE and sends 602 (submit);
			// otherwise it is labelled CANCEL and sends 800. In ADMIN mode it is not created and
			// fClose_ stays null.
			fClose_ = new GButton( closetxt );
			fClose_.setMessage( asclose ? 602 : 800 );
			add( xS, y, CXBUT, CYBUT, fClose_ );
			bg.add( fClose_ );

			if( asclose )
			{
				GButton but = new GButton( CANCEL );
				but.setMessage( 800 );
				add( xC, y, CXBUT, CYBUT, but );
				bg.add( but );
				
				// The options button (801) is added only when the dialog is online, not protected
				// and not in DATAENTRY mode. The user also needs right "U", or right "*" together
				// with a non-empty SYS@PREPARE.
				if( !fOnline_ || isProtected()  || isMode( DATAENTRY ) )
					return;

				String prepare = G.vars.getText( "SYS@PREPARE" );
				if( !( G.hasRights("U") | ( G.hasRights("*") && prepare.length() > 0 )) )
					return;

				x = 10;

				but = new GButton( G.gs_("OPT") );
				but.setMessage( 801 );
				add( x, y, CXBUT, CYBUT, but );
				bg.add( but );

			}
		}

	}

	/**
	 * Hides whichever page was shown last and goes back to page 0. The copy into grSave becomes
	 * the base that later change checks and cancels use. In DATAENTRY mode close stays disabled
	 * until setButtons reaches the last page.
	 */
	public boolean onOpen()
	{
		// show first panel
		showPanel( pans_[pageNo_], false );
		pageNo_ = 0;
		showPanel( pans_[0], true );

		setButtons();
		
		grSave = (GRow)grBase.copy();
		
		if( isMode( DATAENTRY ) )
			fClose_.setEnabled( false );
		
		return true;
	}

	/**
	  set the static and navigation buttons for a page
	 */
	public void setButtons()
	{
		// set buttons
		boolean backen = true;
		boolean nexten = true;
		GButton but = null;
		if( pageNo_ == 0 ) backen = false;
		if( pageNo_ == panLength_-1 )
		{
			if( isMode( 4 ) )
			{
				but = fClose_;
				fClose_.setEnabled( true );
			}
			
			nexten = false;
		}

		fBack.setEnabled( backen );
		fNext.setEnabled( nexten );

		bg.setDefault( nexten ? fNext : but );
	}

	// ----------------------
	// All Events
	// ----------------------

	public boolean onChange( int msg, Object o1, Object o2, Object o3 )
	{
		switch( msg )
		{

		case 602: // submit profile
			{		
				// notify subpages that we're about to close
				if( !pans_[pageNo_].sendonClose() )
					return false;

				if( isMode( DATAENTRY ) )
				{
					close();
					break;
				}
				// In PROFILE mode, a protected dialog or a grBase equal to grSave goes through the
				// cancel path (800) instead of asking to save.
				if( isMode( PROFILE ) && ( isProtected() || grBase.isEqual( grSave ) ) )
				{
					onChange( 800 );
					break;
				}

				// The 603 case below does the save and closes apop_ when it finishes.
				apop( apop_, PRQ, 603 );
			}
			break;

		// Every host call is queued in one batch. res_ holds the position of each call's result,
		// or -1 if the call was not queued. For example, a profile save with accumulators and a
		// language change gives SDR 0, SPR 1, ACU 2 and LAN 3, with RGS left at -1.
		case 603: // save the profile
			{
				boolean shut = false;
				int index = 0;
				String saveid = grSave.getText(17);
				String newid = grBase.getText(17);
								
				// Store the profile (or register a new person).
	
				int RGS=0, SDR=1, SPR=2, LAN=3, ACU=4;
				int res_[] = new int[5];
				int i0;
				
				for( i0 = 0; i0 < res_.length; i0++ )
					res_[i0] = -1;
								
				boolean admin = isMode( ADMIN );
				boolean register = isMode( REG );
	
				host.startBatch();
					 
				if( register || ( admin && adminState_ == 1 ) )
				{
					host.register( grBase );
					res_[RGS] = index++;
				}
				else
				{
					// Clears only bit 0 of the user flags; for example, 5 becomes 4.
					if( isMode( FORCE ) )
					{
						int znflags = (int)grBase.getNumber( USRFLAGS );
						
						znflags &= ~1;
						
						grBase.setNumber( USRFLAGS, znflags );
					}
					
					host.saveDir( grBase ); // Do this before profile...
                    res_[SDR] = index++;
					   // Now save the profile
					host.saveProfile( grBase.getText( EMPID ), grBase );
					res_[SPR] = index++;
				}
	
				// Let the callback panel supply accumulators to save
	
				if( callback_ != null )
				{
					// The callback page fills an empty row through message 1003, and the
					// accumulators are queued only if the row has entries.
					GRow row = new GRow();
				
					callback_.onChange( 1003, row, null, null );

					if( row.count() > 0 )
					{
						host.setAccum( grBase.getText( EMPID ), row );
						res_[ACU] = index++;
					}
				}
				
				// If the language changed, load the new language tables.
				
				if( !admin && !saveid.equals( newid ) )
				{
					String prodid = G.getProduct();

					String tabid = prodid.length() == 0 ? 
							newid : prodid + "_" + newid;
					
					host.getTableList( tabid );
					res_[LAN] = index++;
					shut = true; // shut down after switching language
				}
				
				// A non-zero result means the batch failed. The popup is closed, the host text is
				// shown and false is returned, so the dialog stays open.
				if( host.invokeBatch() != 0 )
				{
					apop_.close();
					errorBox( host.getText() );
					return false;
				}

				if( shut )
				{
					// The result at res_[LAN] is the table list that setLangEx receives.
					GRow x = (GRow)host.getResult( res_[LAN] );
					G.setLangEx( x, newid );
					G.langReset();
				}
				
				apop_.close();
			
				// Signal success
				
				if( register || ( admin && adminState_ == 1 ) )
				{
					GRow gr = (GRow)host.getResult( res_[RGS] );
					if( gr != null )
					{
						String s = gr.getText( res_[RGS] );
						infoBox( G.gs_( "PNT" ), s );
					}
				}
				
				if( isMode( REG ) )
				{
					String s = grBase.getText( EMAIL ), s2;
					
					// FeLogon.isSS() selects the fixed RS3 text; otherwise RS2 is formatted with
					// the email.
					if( FeLogon.isSS() )
						s2 = G.gs_( "RS3" );
					else
						s2 = G.gss_( "RS2", s );
						
					infoBox( G.gs_( "RS1" ), s2 );
				}
				else
					infoBox( G.gs_( "US1" ), G.gs_( "YPH" ) );

				// After a language change the dialog closes with "SHUT" following a 500 ms pause
				// and a notice. This happens before USER is republished and before the listeners
				// are told.
				if( shut )
				{
					GUtil.sleep( 500 );
					infoBox( G.gs_( "LA1" ), G.gs_( "LA2" ) );
					close( "SHUT" );
					break;
				}

				// reset the user row and tell the subscribers to update their data 
				
				grBase.setRowType( true, false, false );
				// The saved row is published as USER, and then every listener is sent 1000.
				G.data.setRow( "USER", grBase );
				
				int max = listeners_.size();
				for( int i = 0; i < max; i++ )
				{
					GPanel pan = (GPanel)listeners_.elementAt(i);
					pan.onChange(1000);	
				}

				// A non-admin registration closes with "SHUT", and other non-admin modes close
				// with "Submit". ADMIN mode stays open, checks the current page again and clears
				// the first page so another entry can be made.
				if( isMode( REG ) && !isMode( ADMIN ) )
				{
					close( "SHUT" );
					break;
				}

				if( !isMode( ADMIN ) )
				{
					close( "Submit" );
					break;
				}
	
				// Test current page. If successful, clear profile data.
				
				if( false == pans_[pageNo_].sendonClose() )
					return false;
				
				FeProfileS fe = (FeProfileS)pans_[0];
				fe.clearProfile();
			}
			break;

		// Outside PROFILE and DATAENTRY modes, every reachable page also gets onClose(CANCEL)
		// before the dialog closes.
		case 800: // cancel profile
			// Restore the saved profile and close
			grBase.load( grSave );

			if( !isMode( PROFILE | DATAENTRY ) )
			{
				for( int i = 0 ; i < panLength_ ; i++ )
				{
					GPanel pan = pans_[i];
					pan.onClose( CANCEL );
				}
			}

			// Shut down on cancel when registering with SYS@ERSSSO set.
			
			String s = G.vars.getText( "SYS@ERSSSO" );
			 
			// SYS@ERSSSO set to "Y" makes a cancelled registration close with "SHUT" instead of
			// CANCEL.
			if( s.equals("Y") && isMode( REG ) )
				close( "SHUT" );
			else
				close( CANCEL );
			
			break;

		// Opens the preferences panel as a popup on the same grBase row, so its edits go into the
		// profile being edited.
		case 801:
			{
				FePref me = (FePref)G.createObject( "exc.fe.FePref" );
				me.setData( grBase );
				
				pop( me, G.gs_( "OPT" ), -1 );
				
			}
			break;

		// The page being left is closed with an empty string in DATAENTRY mode and with CANCEL
		// otherwise. The target page is shown before the current one is hidden, and then pageNo_
		// moves.
		case 1100: // back
			if( pageNo_ > 0 )
			{
				if( !pans_[pageNo_].sendonClose( isMode( DATAENTRY ) ? "" : CANCEL ) )
					return false;

				showPanel( pans_[pageNo_-1], true );
				showPanel( pans_[pageNo_], false );
				pageNo_--;
				setButtons();
			}
			break;
		case 1200: // next
			if( pageNo_ < panLength_ -1 )
			{
				if( !pans_[pageNo_].sendonClose() )
					return false;

				showPanel( pans_[pageNo_+1], true );
				showPanel( pans_[pageNo_], false );
				pageNo_++;
				setButtons();
			}
			break;
		}
		return true;
	}

	/**
	   Build the user's full name
	 */
	public static String getFullName( GRow gr )
	{
		return getFullName( gr, 4 );
	}

	/**
	 * Joins the texts at start, start+1 and start+2 with single spaces. The default start of 4
	 * gives first, middle and last name, and an empty middle name leaves two spaces.
	 */
	public static String getFullName( GRow gr, int start )
	{
		StringBuffer sb = new StringBuffer(80);
		sb.append( gr.getText( start++ ) ).append( ' ' );
		sb.append( gr.getText( start++ ) ).append( ' ' );
		sb.append( gr.getText( start ) );
		return sb.toString();
	}

	/**
	 * Puts the texts in the order start+1, start+2, start. For example, start 8 gives the
	 * APPMIDDLE, APPLAST and APPFIRST texts.
	 */
	public static String getFullName( GRow grin, int start, boolean flip )
	{
		StringBuffer sb = new StringBuffer(80);
		sb.append( grin.getText( start+1 ) ).append( ' ' );
		sb.append( grin.getText( start+2 ) ).append( ' ' );
		sb.append( grin.getText( start ) );
		return sb.toString();
	}

	/**
	 * Get the profile pages
	 */
	public GPanel[] getProfilePanels()
	{
		return pans_;
	}

	/**
	 * Add profile listener
	 */
	public static void addListener( GPanel pan )
	{
                // The indexOf check keeps a panel from being added twice, so each panel gets one
                // refresh per save.
                if( -1 == listeners_.indexOf( pan ) )
			listeners_.addElement( pan );
	}
	/**
	 * Remove profile listener
	 */
	public static void removeListener( GPanel pan )
	{
		listeners_.removeElement( pan );
	}

	/**
	 * Get the next level down
	 */
	public static GRow getPart(int target)
	{
		return getPart(G.data.getRow("PROFILE"), target);
	}

	/**
	 * Get the next level down
	 */
	public static GRow getPart(GRow prof, int target)
	{
		// Goes through row 20 (CUSTOM) of the profile and then to the target part; setPart
		// replaces that same entry.
		return prof.getRow(20).getRow(target);
	}
	public static void setPart(GRow prof, int target, GRow grdata)
	{
		prof.getRow(20).setRow(target, grdata);
	}
	
	/**
	 * Writes the number at index 12, which is ROLES.
	 */
	public void setRoles(int i)
	{
		grBase.setNumber(12, i);
	}



	/**
	  Conditional Properties
	 */

	private static int mode_ = 0;

	private static boolean autofill_ = false;

	public static void setMode( int flag )
	{
		mode_ = flag;
	}
	/**
	 * For example, with mode_ = PROFILE | FORCE (33), isMode(ADMIN | PROFILE) is true because 33 &
	 * 3 = 1.
	 */
	public static boolean isMode( int flag )
	{
		return ((mode_ & flag ) > 0);
	}
	public static boolean isAutoFill()
	{
		return autofill_;
	}
	public static char getFillCtl()
	{
		return fillctl_;
	}


	public static void protectItems( GVector vctTabs, boolean p )
	{
		protectItems( vctTabs, p, false );
	}
	
	/**
	 * Looks only at GXBaseInput items. An item is protected or unprotected only if it has text or
	 * f is true. Every input item, changed or not, is reported to callback_ with message 1002 and
	 * its field's index in grBase, or -1 when it has no connected field.
	 */
	public static void protectItems( GVector vctTabs, boolean p, boolean f )
	{
		int max = vctTabs.size();

		for( int len = 0; len < max; len++ )
		{
			GXItem xbi = (GXItem)vctTabs.elementAt( len );
			if( xbi instanceof GXBaseInput)
			{
				if( xbi.getText_().trim().length() > 0 || f )
					xbi.setProtect( p );
				
				GField gf = xbi.getConnect();
				int i = -1;
				if( gf != null )
					i = grBase.find( gf );

				if( callback_ != null )
					callback_.onChange( 1002, new Integer( i ), xbi, null );
			}
		}
	}
	
	/**
	 * Key handling is passed to the page on screen.
	 */
	public boolean onKey(int key)
	{
		return pans_[pageNo_].onKey(key);
	}

	// callback panel
	protected static GPanel callback_ = null;

	public static boolean multiCard()
	{
		return cards_ != null;
	}
	public static String getCardText()
	{
		return cardtext_;
	}
	/**
	 * Returns 0 when there is no multi-card list and -1 when the number does not match column 1 of
	 * any card row.
	 */
	public static int cardIndexOf( String cardno )
	{
		if( cards_ == null )
			return 0;

		GRow gr = cards_;
		int max = gr.count();
		for( int i = 0 ; i < max ; i++ )
		{
			if( gr.getRow( i ).getText(1).equals( cardno ) )
				return i;
		}
	
		return -1;
	}
	
	/**
	 * A known number gives its description from column 0. Otherwise the result is the plain card
	 * text, and when f is true the last FeList.getCardDigits() digits are added in parentheses;
	 * for example, with 4 digits, "9876543210" adds " (3210)".
	 */
	public static String getCardDesc( String cardno, boolean f )
	{
		if( cards_ == null )
			return cardtext_;

		int i = cardIndexOf( cardno );
		if( i != -1 )
		{
			return cards_.getRow(i).getText(0);
		}

		String s = cardtext_;
		if( f )
		{
			s += " (" +
				cardno.substring( Math.max( 0, cardno.length() - FeList.getCardDigits() ) )
				+ ")";
		}

		return s;
	}

	/**
	 * With several cards, the number comes from the description. A blank lookup keeps a non-empty
	 * existing field, or else falls back to the first card. With one card, cardno_ is written.
	 * With no cards, the field is left as it is.
	 */
	public static void updateCardNo( GRow gr, int index, String desc )
	{
		String no = null;

		if( cards_ != null )
		{
			no = getCardNo( desc );

			if( no.trim().equals( "" ) )
			{
				if( !gr.getText( index ).trim().equals( "" ) )
					no = null;
				else
					no = cards_.getRow(0).getText(1);
			}
		}

		else if( cardno_ != null )
			no = cardno_;

		if( no != null )
			gr.setText( index, no );
	}

	/**
	 * Any exception in the lookup, including a description that is not found, gives "".
	 */
	public static String getCardNo( String desc )
	{
		try
		{
			return cards_.findRow( 0, desc ).getText(1);
		}
		catch( Exception e )
		{
		}
		return "";
	}

	/**
	 * Caches, per list name, a pair: [0] is the position of the CARD entry (or the list size) and
	 * [1] is how far later indexes move. adjustCards creates the table, and until then adjustPay
	 * returns parms unchanged.
	 */
	private static Hashtable hashPay_ = null;
	
	public static final int CARD_TYPE = 0;
	public static final int CARD_NUMBER = 1;

	/**
	 * Possibly modify list parms to fit the card entries
	 */
	public static String adjustPay( String parms )
	{
		if( hashPay_ == null )
			return parms;
		int index = -1;
		boolean f = cards_ != null || cardno_ != null;
		if( !gotCards_ )
			f = false;

		String[] strs = GUtil.getTokens( parms, '^' );
		if( strs.length > 1 )
			index = GUtil.str2int( strs[1] );
		
		int[] res = (int[])hashPay_.get(strs[0]);
		if( res == null )
		{
			GRow list = G.getList( strs[0] );

			// Cut out CARD and anything beyond
			int max = list.count();
			String text = cardtext_;
			int i;
			GRow drsave = new GRow();
			for( i = 0; i < max; i++ )
			{
				GRow gr = list.getRow(i);
				if( gr.getText( 0 ).equals( text ) )
					break;
				drsave.addRow(gr);
			}
			
			res = new int[2];
			
			// Insert as appropriate
			if( cards_ != null && f )
			{
				int len = cards_.count();
				res = new int[2];
				res[0] = i;
				res[1] = len-1;
				
				if( i < max )
				{			
					for( int j = 0 ; j < len ; j++ )
					{
						GRow gr = new GRow();
						gr.setText( 0, cards_.getRow(j).getText(0) );
						drsave.addRow(gr);
					}
					
					for( i++ ; i < max ; i++ )
						drsave.addRow( list.getRow(i) );
					
					G.setList( drsave, strs[0] );
				}
			}
			else
			{
				res[0] = i;
				// Blind the credit card option
				if( !f )
				{
					res[1] = -1;
					i++;
				}
				else
				{
					res[1] = 0;
				}
				for( ; i < max ; i++ )
				{
					drsave.addRow(list.getRow(i));
				}					
				G.setList( drsave, strs[0] );
			}		
			hashPay_.put( strs[0], res );
		}

		// check if index is worthy of an adjustment
		if( index == -1 || res[0] >= index )
			return parms;
		
		// Shift the index by the number of expanded entries
		strs[1] = "" + (index + res[1]); 
		// Puts the tokens back together with '^', keeping any tokens after the index.
		StringBuffer sb = new StringBuffer();
		for( int i = 0 ; i < strs.length; i++ )
		{
			sb.append(strs[i]);
			if( i+1 < strs.length )
				sb.append( '^' );				
		}
		
		return new String(sb);
	}

	/**
	 * The accumulators are transferred as a row using a special tag.
	 */
	public static void setAccum( GRow profile, GRow accum )
	{
		setAppCom( profile, "ACCUM", accum );
	}

	public static GRow getAccum( GRow profile )
	{
		return getAppCom( profile, "ACCUM" );
	}
	public static void setInstances( GRow profile )
	{
		setAppCom( profile, "PROFS", G.vars.getInstances() );
	}
	public static void setInstances( GRow profile, GRow instance )
	{
		setAppCom( profile, "PROFS", instance );
	}

	public static GRow getInstances( GRow profile )
	{
		return getAppCom( profile, "PROFS" );
	}
	private static GRow getAppCom( GRow profile, String key )
	{
		return getPart(profile, APPCOM).getRow( key );
	}
	private static void setAppCom( GRow profile, String key, GRow data )
	{
		getPart(profile, APPCOM).setRow(key, data);
	}
	
	// ------------------------
	// SetRegional
	// ------------------------

	// Apply custom date format and decimal symbol from the user profile.
	
	public static void setRegionals()
	{
		GRow gr = getPart(G.data.getRow("USER"), 0);
		GRow regs = gr.getRow( 6 );
	
		String fmt = regs.getRow( "DTEFMT" ).getText( 0 );
		if( fmt.length() > 0 )
				GUtil.lang.setDateFormat( fmt );
	
		fmt = regs.getRow( "DECSYM" ).getText( 0 );
		if( fmt.length() > 0 )
				GUtil.lang.setDecSym( fmt.charAt( 0 ) );
	}

	// ------------------------
	// AdjustCards
	// ------------------------
	
	// Rebuild list of credit cards.
	private static boolean gotCards_ = false;
	private static GRow cards_ = null;
	private static String cardno_ = null;
	private static String cardtext_ = null;
	
	private static char fillctl_;
	private static boolean prefilled_ = false;

	private static GRow wrk_vars_;

	/**
	  Gets the cards of the profile's APPCOM CARDS row, merged with the
	  cards found in SYS@PREFILL and ZCARD for the user.
	 */
	public static GRow adjustCardInfo()
	{		
		boolean found = false;
		String id = G.data.getRow( "PROFILE" ).getText( EMPID );
		GRow gr = getAppCom( G.data.getRow( "PROFILE" ), "CARDS" );
	
		GRow grPfs = (GRow)G.vars.getVar( "SYS@PREFILL" );
		G.data.getRow( "EXP" );
			
		wrk_vars_ = G.data.getRow( "WKR_VARS" );
		
		if( !wrk_vars_.getText(0).equals("") )
			gotCards_ = wrk_vars_.getText(0).equals("Y");
		else
			gotCards_ = gr.count() != 0;
			
		GRow grEdits = grPfs.getRow( id ).getRow( 0 );
	
		// Merge credit cards from the prefill entries for this user.
	
		int len = grEdits.count();
		for( int i = 0; i < len; i++ )
		{
			found = false;
	
			GRow grPdt = grEdits.getRow(i);
				
			String inst = grPdt.getText( 15 );
			String finum = grPdt.getText( 83 );
	
			int max = gr.count();
			for( int k = 0; k < max; k++ )
			{
				if( finum.equals( gr.getRow(k).getText(1) ) )
				{
					found = true;
					break;
				}
			}
			if( found || finum.equals("") )
				continue;
			
			// allocate a completely new record
			GRow grn = new GRow();
	
            grn.setText( 0, inst.substring( 0, 3 ) );
            grn.setText( 1, finum );
            
			gr.addRow( grn );
		}

		// Merge credit cards from the ZCARD entries for this user.
		grEdits = G.data.getRow( "ZCARD" ).getRow( id );
	
		len = grEdits.count();
		for( int i = 0; i < len; i++ )
		{
			found = false;
	
			GRow gs = grEdits.getRow(i);
			GRow grPdt = gs.getRow(6);
	
			String inst = grPdt.getText( 15 );
			String finum = grPdt.getText( 83 );
	
			int max = gr.count();
			for( int k = 0; k < max; k++ )
			{
				if( finum.equals( gr.getRow(k).getText(1) ) )
				{
					found = true;
					break;
				}
			}
			if( found )
				continue;
			
			// allocate a completely new record
			GRow grn = new GRow();
	
            grn.setText( 0, inst.substring( 0, 3 ) );
            grn.setText( 1, finum );
            
			gr.addRow( grn );
		}
		
		// Strip rows missing a card number
		for( int i = gr.count()-1; i >= 0; i-- )
			if( gr.getRow(i).getText(1).trim().equals("") )
				gr.delete(i);
				
		return gr;
	}

	/**
	 * Resets the card state and the pay cache. cardtext_ is column 1 of the SYS_PAY row whose
	 * column 0 is "CARD". The copy is stored as SYS_NPAY, and card rows are appended to that copy
	 * afterwards.
	 */
	public static void adjustCards()
	{
		GRow cards = adjustCardInfo();
		cards_ = null;
		cardno_ = null;
		
		hashPay_ = new Hashtable<String, int[]>();
		
		GRow grPay = (GRow)G.getList("SYS_PAY").copy();
		String card = cardtext_ = grPay.findRow( 0, "CARD" ).getText(1);

		G.setList( grPay, "SYS_NPAY" );
		
		// Remember whether cards were found
		wrk_vars_.setText( 0, gotCards_ ? "Y" : "N" );
		
		// With a single card, keep its number
		
		int len = cards.count();
	
		// With zero or one card, cards_ stays null; one card also sets cardno_. With two or more,
		// each card is added to both cards_ and grPay.
		if( len < 2 )
		{
			if( len == 1 )
				cardno_ = cards.getRow(0).getText(1);
			return; // no multiple
		}
	
		len = cards.count();	
		cards_ = new GRow();
	
		for( int i = 0; i < len; i++ )
		{
			GRow mcard = cards.getRow(i);
	
			GRow gr = new GRow();
			gr.setText( 0, "CARD" );
			String finum = mcard.getText(1);
			
			String lastDigits = finum.substring( Math.max( 0, finum.length() - FeList.getCardDigits() ) );
			// For example, card text "Card", type "ABC" and a number ending in 4321 with 4 digits
			// give "Card (ABC4321)".
			String cdesc = card + " ("+mcard.getText( 0 ) + lastDigits + ")";
			
			GRow grn = new GRow();
            grn.setText( 0, cdesc );
            grn.setText( 1, finum );
            
			cards_.addRow( grn );
			
            gr.setText( 1, cdesc );
            gr.setText( 2, finum );
            
			grPay.addRow( gr );
		}
	}

	/**
	 * Recreate the configured profile pages
	 */
	public GPanel[] resetProfilePanels()
	{
		String[] strs = G.vars.getArray( "SYS@PROFILE" );
		if( strs == null )
			return pans_;
		
		for( int i = 0; i < strs.length ; i++ )
		{
			G.clearObjects( strs[i] );
			GPanel pan = (GPanel)G.createObject( strs[i] );
			if( pan != null )
			{
				add( 2, 44, cx-6, cy-76, pan );

				pans_[i+1] = pan;
				pan.setPrompt( false );
			}
		}
		
		int[] cxcy = new int[3];
		cxcy[0] = 520;
		cxcy[1] = 314;
		cxcy[2] = XFIELD;
		
		if( strs.length > 0 )
		{
			int[] tcxcy = new int[3];
			System.arraycopy( cxcy, 0, tcxcy, 0, 3 );
			
			GPanel pan = (GPanel)G.createObject( strs[0] );
			callback_ = pan;
			pan.onChange( 1000, (Object)tcxcy, null, null );
			
			cxcy[0] = Math.max( cxcy[0], tcxcy[0] );
			cxcy[1] = Math.max( cxcy[1], tcxcy[1] );
			cxcy[2] = Math.max( cxcy[2], tcxcy[2] );
		}
		
		return pans_;
	}

	public static boolean gotCards()
	{
		return gotCards_;
	}

	public void setCallback( GPanel pan )
	{
		callback_ = pan;
	}

	/**
	 * True for either a single card or a list of cards, whereas multiCard is true only for a list.
	 */
	public static boolean cardsFound()
	{
		return cards_ != null || cardno_ != null;
	}
}
