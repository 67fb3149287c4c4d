/*
 * Builds a fixed-layout help panel with three headed sections of wrapped text, about new users,
 * passwords and user IDs, followed by one button that closes it. The constructor turns the texts
 * into line arrays and sizes the panel from their line counts. onStart then lays out labels with
 * the same spacing constants, so the two must stay in step. Password and user-ID lines come from
 * configured system texts split on '|', with built-in wrapped texts as fallback. onChange handles
 * the close message and messages 200 and 300, which open an FeHelpId panel.
 */
package exc.fe;

import exc.com.GUtil;
import exc.gx.G;
import exc.gx.GButton;
import exc.gx.GButtonGroup;
import exc.gx.GPanel;
import exc.gx.GText;

import java.awt.Color;
import java.awt.Font;

public class FeHelp extends GPanel
	{
	private GButtonGroup butGrp_ = null;  
	private GButton fCancel = null;
	/**
	 * Read once at class load; the classic flag then fixes row height, colours, fonts and body
	 * indent for every instance.
	 */
	private static boolean classic_ = G.isUI( G.UI_CLASSIC );
	private static final int cyCell = classic_ ? 15 : 17;
	private static final int yDelta = cyCell + 4;  // ht label & gap.
	private static final Color textBack = classic_ ? G.COLOR_PANEL_BACKGROUND : G.COLOR_DISABLED_BACK;
	private static final Font font2 = 
		classic_
			?
			G.getFont( "TimesRoman", Font.BOLD, 17 )
			:
			G.FONT_BIG;
	private static final Font font3 = G.getFont( "Helvetica", Font.PLAIN, 12 );
	private static final Color instColor = classic_
			? Color.blue.darker()
			: G.COLOR_INST;
	private static final int xSection = 15;
	private static final int xFields = classic_ ? 40 : 20;
	
	private String [] newuser = null;
	private String[] password,userid ;
	private String [] defpassword = null;
	private String [] defuserid = null;
	
	public FeHelp()
		{
		super( false );
		newuser = G.wordWrap( this, G.gs_( "HE1" ), 400 );
		this.defpassword = G.wordWrap( this, G.gs_( "HE2" ), 350 );
		this.defuserid = G.wordWrap( this, G.gs_( "HE3" ), 350 );
		// Each '|' separated token becomes one displayed line as is, with no word wrapping.
		this.password = GUtil.getTokens(G.vars.getText("SYS@PASSWTEXT"),'|');
		this.userid = GUtil.getTokens(G.vars.getText("SYS@USERIDTEXT"),'|');
		// An empty first token is treated as no configured text, so the wrapped default lines are
		// shown instead.
		if (this.password[0].equals("")) this.password = this.defpassword;
		if (this.userid[0].equals("")) this.userid = this.defuserid;
		// Mirrors the vertical steps in onStart: an 8 top margin, three headers each advancing
		// yDelta+5, gaps of 10, 10 and 15, and the button height, plus an extra 15. With classic
		// values (cyCell 15, yDelta 19) the fixed part is 8+15+72+35 = 130 plus CYBUTTON, before
		// adding 15 per text line.
		int d = 8 + ( cyCell + 5 - cyCell ) * 3 + ( yDelta + 5 ) * 3 + 10 + 10 + 15 
				+ CYBUTTON;
		d += newuser.length * cyCell 
				+ password.length * cyCell 
				+ userid.length * cyCell;
		setSize( 380, d );
		}
	public void onStart()
		{
		int yOffset = 8, xOffset = xSection;
		GText txt;
		txt = new GText( G.gs_( "AUN" ) );
		txt.setBorder( classic_ ? Color.gray : G.COLOR_ENTRY_BORDER );
		txt.setBackground( textBack );
		txt.setFont( font2 );
		add( xOffset, yOffset, 345, cyCell + 5, txt );
		// Body lines are indented to xFields and stacked cyCell apart.
		xOffset = xFields; yOffset += ( yDelta + 5 );
		for ( int i = 0; i < newuser.length; i++ )
			{
			txt = new GText( newuser[ i ] );
			txt.setFont( font3 );
			add( xOffset, yOffset, txt );
			yOffset += cyCell;
			}
		yOffset += 10;
		xOffset = xSection;
		String s = G.gs_( "FYP" );
		txt = new GText( s );
		txt.setBorder( classic_ ? Color.gray : G.COLOR_ENTRY_BORDER );
		txt.setBackground( textBack );
		txt.setFont( font2 );
		add( xOffset, yOffset, 345, cyCell + 5, txt );
		xOffset = xFields; yOffset += ( yDelta + 5 );
		for ( int i = 0; i < password.length; i++ )
			{
			txt = new GText( password[ i ] );
			txt.setFont( font3 );
			add( xOffset, yOffset, txt );
			yOffset += cyCell;
			}
		xOffset = xSection; yOffset += 10;
		s = G.gs_( "FYI" );
		txt = new GText( s ); 
		txt.setBorder( classic_ ? Color.gray : G.COLOR_ENTRY_BORDER );
		txt.setBackground( textBack );
		txt.setFont( font2 );
		add( xOffset, yOffset, 345, cyCell + 5, txt );
		yOffset += ( yDelta + 5 );
		xOffset = xFields;
		for ( int i = 0; i < userid.length; i++ )
			{
			txt = new GText( userid[ i ] );
			txt.setFont( font3 );
			add( xOffset, yOffset, txt );
			yOffset += cyCell;
			}
		// The line arrays are released once their labels exist, so onStart depends on the
		// constructor having filled them and cannot lay them out again.
		newuser = null;
		password = null;
		userid = null;
		yOffset += 15;
		int cxBut = 200;
		fCancel = new GButton( G.gs_( "RSI" ) );
		// Message 800 reaches onChange, which closes the panel.
		fCancel.setMessage( 800 );
		if ( classic_ )
			add( xSection, yOffset, 100, CYBUTTON, fCancel );
		else
			add( xSection, yOffset, fCancel );
		butGrp_ = new GButtonGroup();
		add( butGrp_ );
		butGrp_.add( fCancel );
		}
	public boolean onOpen()
		{
		setCursor( fCancel );
		return true;
		}
	public boolean onChange( int msg, Object value, Object extra, Object other )
		{
		switch ( msg )
			{
			case 200: // password
			case 300: 
				// Messages 200 and 300 share this path; msg selects the password or user-ID texts,
				// and 201 is the reply message given to pop.
				GPanel pan = G.createObject( "exc.fe.FeHelpId" );
				String request;
				request = (msg == 200) ? G.gs_("PWD") : G.gs_("UID");
				pan.setText(request);
				request = (msg==200) ? G.gs_("BAS23") : G.gs_("BAS24");
				pop(G.createObject("exc.fe.FeHelpId"), request, 201);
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
