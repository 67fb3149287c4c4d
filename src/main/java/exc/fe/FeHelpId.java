/*
 * Dialog that looks up a user by last name in the host directory, lets the user pick one match
 * from a list panel, and then asks the host to send that user a notice. Control runs through
 * onChange: key messages reset the selection, and Look Up shows a progress message and runs the
 * directory search. The list panel's close delivers the chosen row, and OK shows progress again
 * before the send. Shared fields carry state between these steps: last_ and lastLast_ decide
 * whether a new search is needed, grBase holds the chosen row, and request_ holds the panel text
 * used to word the messages.
 */
package exc.fe;

import exc.client.GHost;
import exc.com.GRow;
import exc.gx.G;
import exc.gx.GButton;
import exc.gx.GButtonGroup;
import exc.gx.GEntry;
import exc.gx.GMessage;
import exc.gx.GPanel;
import exc.gx.GPicture;
import exc.gx.GText;

import java.awt.Color;

public class FeHelpId extends GPanel
	{
	private GButton fLookUp = null;
	private GEntry fAppLast = null;
	private GRow grBase = null, grSave = null;
	private FeApp appPan_ = null;
	private GButtonGroup butGrp_ = null;
	private GMessage apop_ = null;
	private GText fSelected = null;
	private GButton fOk = null;
	private GButton fCancel = null; 
	private static final int cyCell = 18;
	private static final Color instColor = Color.blue.darker();
	private String lastLast_ = "", last_ ;
	private boolean search_ = false;
	private GHost host = G.getHost();
	private boolean fNameSet_ = false;
	private String request_ = null;
		
	public FeHelpId()
		{
		String s = G.gs_( "ELN" );
		// Width is at least 440 and grows to fit the prompt plus margins, 55 + text width + 10.
		int w = Math.max( 440, 55 + stringWidth( this, s ) + 10 );
		setSize( w, 106 );
		}

	public void onStart()
		{
		int xOffset = 140, yOffset = 3;
		GText txt;
		GPicture fPic = new GPicture( "prep3.gif" );
		add( 15, yOffset, fPic );
		txt = new GText( G.gs_( "ELN" ) );
		if ( G.isUI( G.UI_CLASSIC ) )
			{
			txt.setForeground( G.COLOR_INST );
			txt.setFont( G.INST_FONT );
			}
		add( 60, 5, txt );
		yOffset += 30;
		fAppLast = new GEntry();
		fAppLast.setProtectPanel( false );
		fAppLast.setMaxLength( 30 );
		fAppLast.setKeyMessage( 700 );
		fAppLast.setLabelc( G.gs_( "LNM" ) );
		add( xOffset, yOffset, 120, cyCell, fAppLast );
		int cxBut = 200;
		xOffset = fAppLast.right() + 10;
		fLookUp = new GButton( G.gs_( "LUP" ) );
		fLookUp.setMessage( 500 );
		add( xOffset, yOffset, 80, CYBUTTON, fLookUp );
		yOffset += ( 18 + 5 );
		xOffset = 10;
		fSelected = new GText();
		fSelected.setForeground( instColor );
		add( xOffset, yOffset, 200, cyCell, fSelected );
		yOffset += 18 + 7;
		fOk = new GButton( OK );
		fOk.setMessage( 600 );
		// Places OK and Cancel at the right: OK starts 180 left of cx, so for a width of 440 OK
		// spans 260 to 340 and Cancel spans 350 to 430.
		xOffset = cx - 80 - 80 - 10 - 10;
		add( xOffset, yOffset, 80, CYBUTTON, fOk );
		fCancel = new GButton( CANCEL );
		fCancel.setMessage( 800 );
		add( fOk.right() + 10, yOffset, 80, CYBUTTON, fCancel );
		butGrp_ = new GButtonGroup();
		add( butGrp_ );
		butGrp_.add( fOk );
		butGrp_.add( fCancel );
		butGrp_.setDefault( fOk );
		// Runs the key-message step once so the buttons start in the empty-entry state, with Look
		// Up disabled and OK off.
		onChange( 700, fAppLast.getText(), null, null );
		}

	public boolean onOpen()
		{
		lastLast_ = "";
		last_ = "";
		fAppLast.setText( "" );
		fSelected.setText( "" );
		fOk.setEnabled( false );
		setCursor( fAppLast );
		// The request word comes from the text set on this panel before it opens and prefixes the
		// selection and result messages.
		this.request_ = this.getText();
		return true;
		}
	
	public boolean onChange( int msg, Object value, Object extra, Object other )
		{
		switch ( msg )
			{
			case 500: // Look Up button
				{
				boolean b;
				last_ = fAppLast.getText().trim();
				// A blank or all-space name only beeps and does nothing else.
				b = last_.length() > 0;
				if ( ! b )
					{
					beep();
					break;
					}
				if ( appPan_ == null )
					appPan_ = new FeApp();
				// A repeat of the last searched or chosen name, for example "smith" again, skips
				// the query and reopens the previous list; any other name, such as "smyth",
				// searches anew.
				search_ = ! last_.equals( lastLast_ );
				if ( search_ )
					{
					// The progress message is shown first, and its reply 502 runs the search while
					// it is visible.
					apop_ = new GMessage( GPanel.OMP, 4096 );
					apop( apop_, GPanel.PRQ, 502 );
					break;
					}
				onChange( 502 );  // Do the search
				}
				break;
			case 501: // appPanel closing
				if ( getText( value ).equals( GPanel.OK ) )
					{
					// Column 0 is the last name, and column 3 is the user ID used when sending,
					// following the column order requested in dirSearch.
					grBase = appPan_.listRow_;
					String s = grBase.getText( 0 );
					fAppLast.setText( s );
					lastLast_ = s;
					fOk.setEnabled( true );
					butGrp_.setDefault( fOk );
					setCursor( fOk );
					fNameSet_ = true;
					s = FeProfile.getFullName( grBase, 0, true );
					fSelected.setText(this.request_ + " " + G.gs_("IWB")+" " + s);
					}
				break;
			case 502: // The search itself
				int rc = 0;
				if (search_) 
					{
					this.host = G.getHost();
					// Asks for at most 50 rows matching the last name, with the five columns whose
					// order sets grBase's column indexes.
					rc = this.host.dirSearch("lastname",last_,50,new String[]{"lastname","firstname","middleinit","userid","uinfo"});
					}
				if ( rc == 0 )
					{
					if ( search_ )
						{
						apop_.close();
						GRow gr = (GRow)(this.host.getResult("rows"));
						// No matches shows an error and returns focus to the entry without opening
						// the list.
						if ( gr.count() == 0 )
							{
							errorBox( G.gs_( "LOE" ), G.gss_( "NNF", last_ ) );
							setCursor( fAppLast );
							break;
							}
						appPan_.setRows( gr, true, 4 );
						}
					// Remembering the searched name lets an unchanged Look Up reuse these rows.
					lastLast_ = last_;
					pop( appPan_, G.gs_( "SP1" ), 501 );
					}
				else
					{
					
					if ( search_ ) 
						apop_.close();
					// A nonzero rc closes any progress message and shows the host's error text.
					errorBox( G.gs_("LOE"), this.host.getText() );
					}
				break;
			case 600: // Ok button - who to send to & request
				apop_ = new GMessage( GPanel.OMP, 4096 );
				apop( apop_, GPanel.PRQ, 601 );
				break;
			case 601: // Send a notification to user
			{
				GHost host = G.getHost();
				// Sends using the user ID of the row chosen in step 501; OK is enabled only after
				// a row is chosen.
				rc = host.sendIdPassword( grBase.getText( 3 ) );
				apop_.close();
				if ( rc != 0 )
					{
					errorBox( this.host.getText() );
					break;
					}
				infoBox( this.request_ +  " " + G.gs_("RSU"),
						this.request_ + " "+ G.gss_( "RSW", this.request_.toLowerCase() ) );
				// A successful send reports success and closes this panel with OK.
				close( GPanel.OK );
			}
				break;
			case 700: // key message from lastname
				{
				boolean ena;
				// Any keystroke clears the chosen row and disables OK, so a new lookup is needed
				// before sending.
				fNameSet_ = false;
				ena = getText( value ).trim().length() > 0;
				fLookUp.setEnabled( ena );
				fOk.setEnabled( false );
				butGrp_.setDefault( fLookUp );
				fSelected.setText( "" );
				}
				break;
			case 800:
				close();
				break;
			default:
				break;
			}
		return true;
		}
		
	}
