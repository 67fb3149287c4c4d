package exc.gx;

import com.ms.security.PermissionID;
import com.ms.security.PolicyEngine;

import exc.com.GUtil;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Panel;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.text.DecimalFormatSymbols;
import java.text.ParsePosition;

import netscape.security.PrivilegeManager;

/**
 *   Light-weight component for text processing.
 */
public class GXTextComponent extends Panel implements KeyListener, MouseListener, MouseMotionListener
{
	private GXDraw drawObj_ = G.getDrawObj();
  protected int      minSels_    = -1;
  protected int      maxSels_    = -1;

  protected static final int FIELD   = 0;
  protected static final int AREA    = 1;
  
  private static Graphics buffer_graphics_ = null;
  private static Image buffer_image_       = null;
  private static int bcx = 0;
  private static int bcy = 0;
  private static boolean fRebuild_ = true;
  protected static Color color1_;

  protected final static int XADJUST = 5;

  protected String   text_       = null;
  protected int      caret_      = 0;
  protected int      anchor_     = 0;
  protected int      xstart_   	= 0;
	protected static       StringBuffer 		sb = null;

  protected int minSel_ = 0;
  protected int maxSel_ = 0;
  protected String displayed_ = "";
  
  protected FontMetrics fm_ = null;
	protected int[] widths_ = null;
  
  protected static Clipboard clipboard_ = null;
  
  protected int type_;
  protected int st_ = 0;
  
  protected boolean vVis_ 		= false;
  protected boolean hVis_     = true;
  protected boolean vScrOk_ 	= true;
  protected boolean hScrOk_   = true;

  protected int xadjust_;

  // true if the only allowed value in this field is a number
  private boolean fNumber_ = false;
  
  protected GXBaseEntry item_ = null;
  
  private boolean fPostExit_ = false;
  private boolean fPreExit_ = false;
  
  // mask info
  protected static char[] szMask;
  private static int maskLen = 0;
  private static char[] szPicture;
  
  //
  // The following variables ONLY apply to instances where the fNumber_ is set to 'true'
  //
  private static DecimalFormatSymbols decFormatSym_ = new DecimalFormatSymbols();
  private static ParsePosition        parsePosition_ = new ParsePosition(0);
  // dec_ contains the total number of decimals allowed
  private static int dec_ = -1;
  // integers_ contains the total number of integers allowed
  private static int integers_ = -1;
  // pad_ contains the leading blanks that the field ends up with
  // after the user keys in a correct value.
  private static String pad_;
  // padLength_ contains the total number of leading blanks that the
  // the user has added or removed so far
  private static int padLength_ = 0;

  // temporary reusable buffers
	private static char[] szText;
	private char keyChar;
	private static int keyCode;

  // size of the component
  protected int cx, cy;
  
  public GXTextComponent( String text )
  {
    text_ = text;
    // Shared state such as the buffer, colors and clipboard is set up only by the first instance.
    if( sb != null )
      return;
    sb = new StringBuffer();
    color1_ = G.isUI(G.UI_CLASSIC) ? (G.getVendor() == 1 ? G.MS_GRAY : Color.white) : G.COLOR_DIALOG_BACKGROUND;

    // Browser security must allow clipboard access. If it does not, clipboard_ stays null.
    try
    {
	    try
	    {
				if( GUtil.ie )
				{
          PolicyEngine.assertPermission(PermissionID.SYSTEM);
				}
        else if( GUtil.ns )
        {
          PrivilegeManager.enablePrivilege("UniversalSystemClipboardAccess");
        }
      }
      catch( Throwable e ){ return; }                             
      clipboard_ = Toolkit.getDefaultToolkit().getSystemClipboard();
    }
    catch( Exception e )
    {}
  }
  
  public void addNotify()
  {
  	super.addNotify();
            
    // execute a last check for disabled items
    if( item_ != null )
      setBackground( item_.isEnabled() && !item_.isProtected() ? item_.backColor_ : G.isUI(G.UI_CLASSIC) ? Color.lightGray : G.COLOR_DISABLEDTEXT_BACK );
  	Graphics g = getGraphics();
    
    fm_      = g.getFontMetrics();
		widths_  = fm_.getWidths();
    g.dispose();
  }
  
  /**
   * Updates the internal widths_ array each time the font is set.
   */
  public void setFont( Font f )
  {
  	// Metrics are reloaded only when the font actually changes, and only once the component has a
  	// graphics context.
  	if( f.equals( getFont() ) )
  		return;
  	super.setFont( f );
    
    Graphics g =  getGraphics();
    if( g != null )
    {
      fm_ = g.getFontMetrics();
	    widths_ = fm_.getWidths();
      g.dispose();
    }
  }
  
  protected void setXStart( int x )
  {
    xstart_ = x;
  }
  
  public void setSelectionStart( int t )
  {
    setMin( t );
  }
                             
  private void setMin( int t )
  {
    if( t < 0 ) t = 0;
    minSel_ = t ;
  }
                             
  /**
   * Sets the end of the selection and also moves the caret to it.
   */
  public void setSelectionEnd( int t )
  {
    maxSel_ = t;
    setC( t );
  }
  
  protected int setC( int t )
  {
    caret_ = t;
    return t;
  }
                
  /**
   * Sets the caret and collapses the selection to it.
   */
  public void setCaretPosition( int t )
  {
    maxSel_ = setC( t );
    setMin( t );
  }
                              
  protected void setText_( String text )
  {
    text_ = text;
  }
                              
  public void setText( String t )
  {
  	if( text_.equals( t ) )
  		return;
    text_ = t;
    setCaretPosition( 0 );
    setXStart( 0 );
    repaint();
  }
                             
  public int getSelectionStart()
  {
    return minSel_;
  }
                             
  public int getSelectionEnd()
  {
    return maxSel_;
  }
                             
  public String getText()
  {
    return text_;
  }
                              
  public void select( int start, int end )
  {
    setMin( start );
    maxSel_ = end;
    setC( end );
    repaint();
  }
                              
  public void selectAll()
  {
    // Number fields select only the value, not the padding around it.
    if( !fNumber_ )
    {
  		setMin( 0 );
      maxSel_ = text_.length();
			// A mask with no input selects nothing.
			if( szMask != null )
				// check to see if any text
				if( getTextRaw( text_, szMask ).trim().length() == 0 )
					// nothing typed, reset the selection range
					maxSel_ = 0;
    }
    else
    {
	    int start = 0, end = 0, i = 0;
	    char[] szText = text_.toCharArray();
	    // fwd past leading blanks
	    for( i = 0 ; i < szText.length && szText[ i ] == ' ' ; i++ );
	    start = i;
			setMin(start);
	    // fwd past non-blank region
	    for( ; i < szText.length && szText[ i ] != ' ' ; i++ );
	    end   = i;
	    maxSel_ = end;
    }
    setC(maxSel_);
    repaint();
  }

  public int getCaretPosition()
  {
    return caret_;
  }
  
	public void update( Graphics g )
	{
    // note that this creates a behavior that differs from normal AWT
    // behavior! In other words, AWT components always clear the background
    // first and then draw the foreground. Here, we don't do that. We rely
    // on the drawing implementation of the sub-classes
		paint( g );
	}

	public void paint( Graphics gg )
	{
    // fRebuild_ is true on startup
    if( fRebuild_ )
    {
      bcx = GUtil.getScreenSize().width;
      // The buffer is ten times the current height, so later, taller components can reuse it
      // without a rebuild. For example, cy 20 gives a 200 pixel tall buffer.
      bcy = cy * 10;

      // createImage returns null until the peer exists. In that case paint returns without setting
      // fRebuild_ to false, so the next paint tries again.
      buffer_image_ = createImage( bcx, bcy );
      if( buffer_image_ == null )
      	return;
      buffer_graphics_ = buffer_image_.getGraphics();  
      fRebuild_ = false;
    }
    drawIt( buffer_graphics_ );
		gg.drawImage( buffer_image_, 0, 0, null );
		gg.dispose();
	}
  
  protected void drawIt( Graphics g )
  {}
  
  protected void drawBackground( Graphics g, int cx, int cy )
  {
  	g.setColor( item_.isEnabled() & item_.isEditable() ? item_.backColor_ : G.isUI(G.UI_CLASSIC) ? Color.lightGray : G.COLOR_DISABLEDTEXT_BACK );
    g.fillRect( 1, 1, cx - 2, cy - 2 );
  }
  
  protected void drawBorder( Graphics g, int cx, int cy )
  {
    drawObj_.tcDrawBorder( g, cx, cy, color1_ );
  }
  
  protected int charWidth( char c )
  {
  	// Widths are 0 until addNotify has loaded the font metrics.
  	if( widths_ == null )
  		return 0;
    
    // getWidths covers only the first 256 characters. Any character above that is measured one at
    // a time.
    if( c < 256 )
    {
	  	return widths_[ c ];
    }
  	char[] data = { c };
  	return fm_.charsWidth( data, 0, 1 );
  }
  
  private void consumePaint( KeyEvent e )
	{
    e.consume();
    repaint();
	}
                             
  public void keyPressed( KeyEvent event )
  {                
    G.event_ = event;
						
    // some items (read displayed panels) don't have an item, so no entry
    // will be available for the following call, so ignore it
    if( item_ == null )
      return;
    G.setFlyOff(false);
    G.startTip(false);
                                                            
    // keyCode is static and is set here on key press. keyTyped reads this value, so the press must
    // be processed before the matching typed event.
    keyCode = event.getKeyCode();

    // ignore events that were already consumed
    if( event.isConsumed() )
      return;
    
    // if an object is being tracked, pass event to it
    if( G.trackingObject_ != null )
    {
      boolean b = G.trackingObject_.handleKeyEvent(event);
      if( b )
      {
        event.consume();
        return;
      }
    }
    if( item_.thePan_.processCapture(event) )
    {
      event.consume();
      return;
    }

    boolean isControlDown = event.isControlDown();
    boolean isShiftDown   = event.isShiftDown();
    // control/shift handled below as necessary

    // alt combinations are not handled here
    if ( event.isAltDown() )
    	return;
    
    if ( szMask != null )
    	szText = text_.toCharArray();

    switch( keyCode )
    {
      //*************************************************************************
      // cursor movement is handled below
      case KeyEvent.VK_LEFT:
      case KeyEvent.VK_RIGHT:
        break;
      //*************************************************************************
      case KeyEvent.VK_UP:
        // not relevant to fields
        if( type_ == AREA )
        {
  	      // xx is the caret's column in the current line. The loops find the start of the previous
  	      // line and move up to xx characters into it, stopping at a line break.
  	      int xx = caret_ - st_;
  	      int len = text_.length();
  	      if( len == 0 )
  	      	return;

          int i = caret_;
  	      if( i >= len ) 
  	      	i = Math.max( 0, len - 1 );

  	      char ch = text_.charAt( i );
          // A caret on a line break belongs to the line that ends there, so it steps back first.
          if( i > 0 && (ch == '\n' || ch == '\r') )
          	i--;
            
          for( ; i > 0 ; i-- )
          {
            ch = text_.charAt( i );
            if( ch == '\n' || ch == '\r' )
              break;
          }
          if( i > 0 )
          	i--;
          for( ; i > 0 ; i-- )
          {
            ch = text_.charAt( i );
            if( ch == '\n' || ch == '\r' )
              break;
          }
          if( i > 0 )
          	i++;
  	      for( int k = 0 ; i < len && k < xx ; i++, k++ )
  	      {
            ch = text_.charAt( i );
  	        if( ch == '\n' || ch == '\r' )
  	          break;
  	      }
  	      setC( i > len ? len : i );
  	      setMin( maxSel_ = caret_ );
          consumePaint( event );
          return;
        }
        else	// Integer and Decimal only
        	if( ((GXItem)item_).type_ == 101 || ((GXItem)item_).type_ == 102 )
        		return;
        	else
            // other fields move like the left key
            break;
      //*************************************************************************
      case KeyEvent.VK_DOWN:
        // not relevant to fields
        if( type_ == AREA )
        {
  	      // The column is kept and the caret moves to the start of the next line. If there is no
  	      // later line break, nothing happens.
  	      int xx = caret_ - st_;
                        
  	      int i = caret_;

  	      int len = text_.length();
          if( len == 0 )
            return;
          for( ; i < len ; i++ )
          {
            char ch = text_.charAt( i );
            if( ch == '\n' || ch == '\r' )
              break;
          }
          if( i == len )
            return;
          i++;
  	      for( int k = 0 ; i < len && k < xx ; i++, k++ )
  	      {
    	      char ch = text_.charAt( i );
  	        if( ch == '\n' || ch == '\r' )
  	          break;
  	      }
  	      setC( i > len ? len : i );
  	      setMin( maxSel_ = caret_ );
          consumePaint( event );
          return;
        }
        else	// Integer and Decimal only
        	if( ((GXItem)item_).type_ == 101 || ((GXItem)item_).type_ == 102 )
        		return;
        	else
            // other fields move like the right key
            break;
			//*************************************************************************
      case KeyEvent.VK_BACK_SPACE:
				if ( minSel_ != maxSel_ )
          deleteSelected();
        else
        {
					// nothing to delete at the start
					if( caret_ == 0 )
			  		return;
			  	// Under a mask, Backspace removes the previous unprotected character and closes up
			  	// the gap, leaving protected positions in place.
			  	if( szMask != null )
			  	{
					  // extend the selection one position to the left
					  setMin( findLeftPosition( minSel_, true ) );
						// now force a delete
						deleteSelected();
			  	}
			  	else
			  	{
            setMin( findLeftPosition( caret_, true ) );
            setC( minSel_ );
            deleteSelected();
				    // If the caret scrolls out on the left, the view is moved back by 8
				    // characters, never below 0.
				    if( xstart_ >= caret_ )
				    {
				      setXStart( caret_ - 8 );
				      if( xstart_ < 0 )
				        setXStart( 0 );
				    }
					}
        }
        consumePaint( event );
        return;
      //*************************************************************************
	    // End      insert cursor at end of the line (text area) or of the field
      case KeyEvent.VK_END:
        if( type_ == AREA && !isControlDown )
        {
  	      int i = caret_;
          int len = text_.length();
  	      for( ; i < len ; i++ )
  	      {
  	        char ch = text_.charAt( i );
  	        if( ch == '\n' || ch == '\r' )
  	          break;
  	      }
        	setCaretPosition( i );
          if( isShiftDown )
					{
	          setMin( anchor_ );
					}
        	consumePaint( event );
        	return;
        }
				
				// With a mask, End goes to the end of the mask. The trailing protected positions
				// and blanks are then left out of the selection, or passed over by the caret.
				setC( szMask != null ? maskLen : text_.length() );
        
				// process any shift keys
        if( isShiftDown )
        {
          setMin( anchor_ );
          maxSel_ = caret_;
          if ( szMask != null )
          {
          	while ( maxSel_ > 0 && (szMask[maxSel_-1] == 'P' || szText[maxSel_-1] == ' ') )
							maxSel_--;
          }
        }
        // otherwise, if shift keys NOT pressed, then we must unselect
        else
				{
          setMin( maxSel_ = caret_ );
          if ( szMask != null )
          {
          	while ( minSel_ > 0 && (szMask[minSel_-1] == 'P' || szText[minSel_-1] == ' ') )
            {
            	setMin( minSel_ - 1);
							maxSel_--;
            }
          }
				}
        consumePaint( event );
        return;
      //*************************************************************************
	    // Home     insert cursor at start of the line (text area) or of the field
      case KeyEvent.VK_HOME:
        if( type_ == AREA && !isControlDown )
        {
  	      int xx = caret_ - st_;
          int i = caret_;
          int len = text_.length();
          if( len == 0 )
            return;
          if ( i >= len )
          	i = len - 1;
  	      char ch = text_.charAt( i );
          if ( i > 0 && (ch == '\n' || ch == '\r') )
          	i--;
          for( ; i > 0 ; i-- )
          {
            ch = text_.charAt( i );
            if( ch == '\n' || ch == '\r' )
              break;
          }
          if( i > 0 )
          	i++;
        	setCaretPosition( i );
          setXStart( 0);
          if( isShiftDown )
	          maxSel_ = anchor_;
        	consumePaint( event );
        	return;
        }

				setC( 0 );
        setXStart( 0 );
        
				// process any shift keys
        if( isShiftDown )
        {
          maxSel_ = anchor_;
          setMin( 0 );
          if ( szMask != null )
          {
          	// Shift+Home under a mask moves the start forward past protected positions and blanks.
          	while ( minSel_ < maxSel_ && (szMask[minSel_] == 'P' || szText[minSel_] == ' ') )
							setMin( minSel_ + 1);
          }
        }
        // otherwise, if shift keys NOT pressed, then we must unselect
        else
				{
          setMin( maxSel_ = caret_ );
          if ( szMask != null )
          {
          	// Home under a mask moves to the first unprotected position. Moving right from -1
          	// skips any leading protected positions.
          	maxSel_ = -1;
          	setMin( -1 );
          	setC( maxSel_ = findRightPosition( maxSel_ ) );
          }
				}
        consumePaint( event );
        return;

      case KeyEvent.VK_TAB:
				return;
      //*************************************************************************
      case KeyEvent.VK_ENTER:
        return;
      //*************************************************************************
      case KeyEvent.VK_CLEAR:
      case KeyEvent.VK_CONTROL:
      case KeyEvent.VK_ESCAPE:
      case KeyEvent.VK_INSERT:
        return;
      //*************************************************************************
      // remember where a shift selection starts
      case KeyEvent.VK_SHIFT:
        // Shift starts a selection anchored at the caret, which the shifted movement keys extend.
        anchor_ = caret_;
        return;
      //*************************************************************************
	    // Cut      delete characters selected and copy to internal (Windows?) clipboard
      case KeyEvent.VK_X:
	    // Copy     copy characters selected to internal (Windows?) clipboard
      case KeyEvent.VK_C:
      	if( !isControlDown )
      		return;

      	// *** fall thru ***
      //*************************************************************************
	    // Paste    insert characters in internal (Windows?) clipboard at cursor pos
      case KeyEvent.VK_V:
      	if( !isControlDown )
      		return;

        if( keyCode == KeyEvent.VK_C || keyCode == KeyEvent.VK_X )
        {
          // Password items never copy or cut. Each attempt beeps instead.
          if( item_ != null && item_.fPass_ )
          {
            GUtil.beep();
            return;
          }
          // copy the selected range to the clipboard
          try
          {
	    try
	    {
			if( GUtil.ie )
			{
			  PolicyEngine.assertPermission(PermissionID.SYSTEM);
			}
          else if( GUtil.ns )
            {
              PrivilegeManager.enablePrivilege("UniversalSystemClipboardAccess");
            }
          }
          catch( Throwable e ){ return; }                             
            String s = text_.substring( minSel_, maxSel_ );
            StringSelection ss = new StringSelection( s );
            clipboard_.setContents( ss, null );
          }
          catch( Exception e )
          {}

          if( keyCode == KeyEvent.VK_C )
            return;

					// Cut removes the selection only after it has been copied.
					deleteSelected();
          consumePaint( event );
        }
        else
        {
          if ( ! item_.allowPaste() )
            return;
                               
      		Transferable sel = null;
          try
          {
	    		try
    			{
					if( GUtil.ie )
					{
					  PolicyEngine.assertPermission(PermissionID.SYSTEM);
					}
                else if( GUtil.ns )
	            {
	              PrivilegeManager.enablePrivilege("UniversalSystemClipboardAccess");
	            }
	          }
	          catch( Throwable e ){ return; }                             
            sel = clipboard_.getContents( this );
          }
          catch( Exception e )
          {}
          
  				// If we don't have a String, do nothing
  				//
  				try
  				{
            String s = (String)sel.getTransferData( DataFlavor.stringFlavor );
            sb.setLength( 0 );
            sb.append( s );

            // replace any control character (new line, carriage return, ...) with a space
            int len = s.length();
            for( int i = 0 ; i < len ; i++ )
              if( Character.getType( sb.charAt( i ) ) == Character.CONTROL )
                sb.setCharAt( i, ' ' );
            
            s = new String( sb );
            sb.setLength( 0 );
            if( minSel_ > 0 )
              sb.append( text_.substring( 0, minSel_ ) );
            sb.append( s );
            sb.append( text_.substring( maxSel_ ) );
                                           
            // clip to the item's maximum length
            int m = item_.maxLength_;
            if( m > 0 && sb.length() > m )
			        sb.setLength( m );

            if( szMask != null )
            	for( int x = 0 ; x < Math.min( szMask.length, sb.length() ) ; x++ )
            		sb.setCharAt( x, modifyCase( sb.charAt( x ), szMask[ x ] ) );
    		
            s = new String( sb );
            // setText resets the caret and scroll position to 0, and does nothing if the text is
            // unchanged.
            setText( s );
            consumePaint( event );
          }
          catch( Exception e )
          {}
        }
        return;
			//*************************************************************************
      case KeyEvent.VK_ADD:
      // Plus and minus keys are handled by keyTyped, not here.
      case KeyEvent.VK_SUBTRACT:
        if( ((GXItem)item_).type_ == 102 )
          return;
        return;
      //*************************************************************************
      case KeyEvent.VK_DELETE:
        {
          int len = text_.length();
          // With nothing selected, Delete widens the selection by one so the character to the
          // right is removed.
          if ( minSel_ == maxSel_ )
				  {
        	  // nothing selected: delete the character to the right
        	  if( maxSel_ >= len )
          	  return;
            maxSel_++;
          }
          // delete all selected text
    		  deleteSelected();
				  repaint();
          return;
        }
      default:
        if( event.isActionKey() )
          return;
        return;
    }
              
    int pos, dif, len;
    // cursor movement; in fields, up moves like left and down like right
		switch ( keyCode )
		{
      //*************************************************************************
      case KeyEvent.VK_RIGHT:
      case KeyEvent.VK_DOWN:
				len = text_.length();
				// noop at end of string
				if ( caret_ == len )
					return;
        boolean done = false;
				// move right
				if( hVis_ )
				{
					char ch = text_.charAt( caret_ );
					if( ch == '\n' || ch == '\r' )
					{
						setXStart( 0 );
						setC( caret_ + 1 );
						done = true;
					}
				}
				if( !done ) setC( findRightPosition( caret_ ) );

				if( caret_ > len ) setC( len );
				
				// process any shift keys
				if( isShiftDown )
				{
					if( caret_ > anchor_ )
					{
						maxSel_ = caret_;
						setMin( anchor_ );
					}
					else
					{
						maxSel_ = anchor_;
						setMin( caret_ );
					}
				}
				// otherwise, if shift keys NOT pressed, then we must unselect
				else
				{
	        if ( isControlDown )
					{
	          // go to end of text
	          setCaretPosition( text_.length() );
	        }
					else
					{
						setMin( maxSel_ = caret_ );
					}
				}
				consumePaint( event );
				return;
      //*************************************************************************
      case KeyEvent.VK_LEFT:
      case KeyEvent.VK_UP:
        pos = findLeftPosition( caret_, true );
        dif = pos - caret_;
        setC( pos );

        if ( caret_ > 0 )
        {
          // When the caret moves left past the visible start, areas scroll by 8 characters and
          // fields scroll by the distance moved.
          if( caret_ <= (st_ + xstart_) )
          {
						// scroll left by 8 or by the distance moved
            setXStart( xstart_ - (hVis_ ? 8  : dif) );
          }
          if( xstart_ < 0 )
            setXStart( 0 );
        }

        // process any shift keys
        if( isShiftDown )
        {
          if( caret_ > anchor_ )
          {
            setMin( anchor_ );
            maxSel_ = caret_;
          }
          else
          {
            setMin( caret_ );
            maxSel_ = anchor_;
          }
        }
        // if neither shift key, must clear selection
        else
				{
        	if ( isControlDown )
        	{
          	setCaretPosition( 0 );
          	setXStart( 0 );
        	}
					else
					{
						setMin( maxSel_ = caret_ );
					}
				}
				consumePaint( event );
        return;
      default:
        break;
		}
  }

  // deletes the selected range; under a mask the unprotected positions are blanked
	private void deleteSelected()
	{
    // Under a mask, positions are blanked rather than removed, and the text then closes up inside
    // the fixed width. Protected positions are never touched.
    if( szMask != null )
    {
      if ( szMask[minSel_] != 'P')
        szText[minSel_] = ' ';
            
      for( int i = minSel_ + 1 ; i < maxSel_ ; i++ )
        if( szMask[ i ] != 'P' )
      		szText[ i ] = ' ';
        
      shiftLeft();
      setCaretPosition( minSel_ );
      text_ = getString( szText );
    }
    else
    {
      sb.setLength( 0 );
      int ln = text_.length();
      // keep the selection within the string
      if( minSel_ > ln )
      {
      	maxSel_ = ln;
      	minSel_ = ln;
      }
      sb.append( text_.substring( 0, minSel_ ) );
      if( maxSel_ < text_.length() )
	      sb.append( text_.substring( maxSel_ ) );
      setCaretPosition( minSel_ );
    
	    if( xstart_ >= caret_ )
	    {
	      setXStart( caret_ - 8 );
	      if( xstart_ < 0 )
	        setXStart( 0 );
	    }
      
      text_ = new String( sb );
    }
	}

  public void keyReleased( KeyEvent e )
  {
  }
  
  // Entry via key typed event (combination of key pressed, key typed and key released key events).
  // Not entered for an action key (cursor movement, others)
  public void keyTyped( KeyEvent event )
  {
    G.event_ = event;
						
  	keyChar = event.getKeyChar();
    if( item_ != null )
  		if( item_.case_ != ' ' )
  		{
  			switch( item_.case_ )
  			{
  				case 'U':
  					keyChar = Character.toUpperCase( keyChar );
  					break;
  				case 'L':
  					keyChar = Character.toLowerCase( keyChar );
  					break;
  			}
  		}

    boolean isControlDown = event.isControlDown();

    // keyCode here is the one saved by the previous keyPressed. Keys already handled there are
    // ignored, as are Ctrl+C, Ctrl+V and Ctrl+X.
    switch ( keyCode )
    {
	    case KeyEvent.VK_BACK_SPACE:
      case KeyEvent.VK_TAB:
			case KeyEvent.VK_ENTER:
      case KeyEvent.VK_ESCAPE:
			case KeyEvent.VK_ADD:
			case KeyEvent.VK_SUBTRACT:
	    case KeyEvent.VK_DELETE:
        return;
	    case KeyEvent.VK_C:
	    case KeyEvent.VK_V:
	    case KeyEvent.VK_X:
	      if( isControlDown )
          return;
        break;
    }

    if( isControlDown )
      return;
                              
    if( item_ == null )
      return;

    // if there is a mask defined, use it; entry forgoes delete as this is
    // handled under keyPressed
  	if( szMask != null )
    {
    	if( minSel_ >= maskLen )
    	{
  			int cnt = 0;
        for( int i = 0 ; i < maskLen ; i++ )
        	if( szMask[ i ] != 'P' )
        		cnt++;
  			showError( item_, this, minSel_, GTextMsg.getText( 13, GUtil.f( cnt ) ) );
		    event.consume();
    		return;
    	}

    	keyChar = modifyCase( keyChar, szMask[ minSel_ ] );
        // call preexit
        if( fPreExit_ && item_ != null && false == item_.isValidPreExit( szText, keyChar, minSel_, maxSel_ ) )
        {
          // discard event
          event.consume();
          return;
        }

  	  if( !validChar( keyChar, szMask[ minSel_ ] ) )
  	  {
  	  	boolean fError = true;
  	  	
		  	// typing the picture character that follows a blankable position skips over it
		  	if( isBlankable( szMask[ minSel_ ] ) )
		  	{
		  		int x = minSel_ + 1;
		  		int len = szPicture.length;
  	  		if( x < len && szPicture[ x ] == keyChar )
  	  		{
  	  			fError = false;

  	  			if( ++x < len )
  	  				setCaretPosition( x );
  	  		}
		  	}
  	  	event.consume();
        
  	  	if( fError )
  	  		showError( item_, this, minSel_, getValidCharText( szMask[ minSel_ ] ) );
    		else
  	  		repaint();
				return;
        }

  	  // overstrike, clear a range of characters to spaces... useful for
  	  // paste as we can drop spaces where they really belong
			if( maxSel_ - minSel_ > 0 )
        {
        	for( int i = minSel_ ; i < maxSel_ ; i++ )
        		if( szMask[ i ] != 'P' )
				        szText[ i ] = ' ';

          shiftLeft();
          maxSel_ = minSel_;
				  setC( minSel_ );
        }

			// the index of the last non-protected element
			int lastNonProtPos = maskLen - 1;
			// find the last character position that isn't protected
			while( lastNonProtPos != 0 && szMask[ lastNonProtPos ] == 'P' )
				lastNonProtPos--;

			boolean search = false;
      // if we're dealing with a combo item, find out if it's a searchable combo or not
      if( item_ instanceof GCombo )
      	search = ((GCombo)item_).getSearch();

  	  // disallow a character to overwrite text
			if( minSel_ > (maskLen - 1) || (szText[ lastNonProtPos ] != ' ' && !search) )
      {
      	int cnt = 0;
        for( int i = 0 ; i < maskLen ; i++ )
        	if( szMask[ i ] != 'P' )
        		cnt++;
  			showError( item_, this, minSel_, GTextMsg.getText( 13, GUtil.f( cnt ) ) );
		    event.consume();
    		return;
      }
  	
        // if current position is protected char, move caret to eligible char
      	if ( szMask[ minSel_ ] == 'P' )
      	{
	        setMin( minSel_ - 1 );
          maxSel_--;
          setCaretPosition( findRightPosition( minSel_ ) );
        }
                      
        keyChar = modifyCase( keyChar, szMask[ minSel_ ] );

    		if( !validChar( keyChar, szMask[ minSel_ ] ) )
    		{
          // beep and discard event
    			GUtil.beep();
		      event.consume();
    			return;
    		}
                              
				// insert the typed character, shifting the following characters right
				shiftRight();

        // when fields are restricted to search and the field is filled to the brim
        // the caret_ ends up 1 position beyond the length of the mask
        if( search && caret_ == szMask.length )
        	caret_--;
        int car = caret_;
        
	      setCaretPosition( findRightPosition( caret_ ) );
        // call exit
      	if( item_ != null && fPostExit_ && false == item_.isValidPostExit( szText ) )
        {
          // insert the old caret position
          setCaretPosition( car );
          GUtil.beep();
          event.consume();
          return;
        }
        
        // remove all right end spaces
        if( szMask == null )
					stripRight();

        text_ = getString( szText );
    }
	  else
	  {
      // Without a mask, a selection is deleted first, then the character is inserted at the caret.
      if( minSel_ != maxSel_ )
      {
      	deleteSelected();
      }
      sb.setLength( 0 );
    	try
    	{
        sb.append( text_.substring( 0, caret_ ) );
      }
      catch( Exception e )
      {
  	    // If the caret lies beyond the text, it is clamped to the end and the character is
  	    // appended.
  	    caret_ = text_.length();
  	    sb.append( text_ );
      }
      // insert the new character
      sb.append( keyChar );
      
      if( caret_ < text_.length() )
        sb.append( text_.substring( caret_ ) );

      String s = new String( sb );
      // Number fields hand the whole candidate string to checkAndSetValue, which both validates it
      // and pads it.
      if( fNumber_ )
      {
        checkAndSetValue( item_, this, s, caret_ );
      }
  	  else
  	  {
    		// check the item length
        if( item_ != null )
        {
          int l = item_.maxLength_;
          // A maxLength_ of -1 means there is no limit. A string one character over the limit is
          // rejected before it is stored.
          if( l != -1 && s.length() > l )
          {
            showError( item_, this, minSel_, GTextMsg.getText( 13, GUtil.f( l ) ) );
            event.consume();
            return;
          }
        }

      	text_ = s;
      	
        setCaretPosition( caret_ + 1 );
      }
    }
		consumePaint( event );
  }
           
  public void mouseExited( MouseEvent e )
  {
    G.event_ = e;
    G.setTextWatcher( null );
  }
                              
  public void mouseEntered( MouseEvent e )
  {
    G.event_ = e;
		setCursor( Cursor.getPredefinedCursor( item_.isFrozen() ? Cursor.DEFAULT_CURSOR : Cursor.TEXT_CURSOR ) );
		item_.getGPanel().fBlockMouseMove_ = true;
		G.setTextWatcher( item_ );
  }
                              
  public void mousePressed( MouseEvent e )
  {
    G.event_ = e;

    if( item_.isFrozen() )
	    return;
    G.startTip( false );
    G.setFlyOff( true );

    if( e.getSource() != (Object)this )
      return;
                              
    if( fNumber_ )
      return;

    anchor_ = getMousePos( e, false );
    setCaretPosition( anchor_ );
    
    repaint();
    e.consume();
  }

  protected int getMousePos( MouseEvent e, boolean retneg )
  {
  	// displayed_ is set to null by setBounds and rebuilt here. Masked fields use the full picture
  	// form, so mouse columns match what is drawn.
  	if( displayed_ == null )
    {
      if( type_ == FIELD )
      {
        if( szMask != null )
          displayed_ = getTextFull( text_, szMask, szPicture, null );
        else
          displayed_ = text_;
      }
      else
        displayed_ = "";
      
    }
    int x = e.getX() - xadjust_;
    int w, i, adjust, result;
    char[] szText = displayed_.toCharArray();
    int len = szText.length;
      
    w = 0;
    i = 0;
    if( x < 0 )
    {
      result = xstart_;
      // With retneg set, a position left of the text returns xstart_ - 1. Dragging uses this to
      // scroll left.
      if( retneg )
        result--;
    }
    else
    {
      if( displayed_.trim().length() != 0 )
        for( i = 0 ; i < len ; i++ )
        {
          w += charWidth( szText[ i ] );
          // The click goes to the nearer side of a character: the hit test is shifted by half of
          // the next character's width.
          if( i + 1 < len )
            adjust = charWidth( szText[ i + 1 ] ) / 2;
          else
            adjust = 0;
          
          if( w >= x + adjust )
            break;
        }
      else
        i = 0;
    
      result = xstart_ + i;
    }
    return result;
  }

  public final void setLocation( int x, int y )
  {
    if( getLocation().x != x || getLocation().y != y )
	    setBounds( x, y, getSize().width, getSize().height ); 
  }

  public final void setSize( int cx, int cy )
  {
    if( getSize().width != cx || getSize().height != cy )
	    setBounds(getLocation().x, getLocation().y, cx, cy );
  }
  
	public final void setBounds( int x, int y, int cx, int cy )
  {
    int x1  = getLocation().x;
    int y1  = getLocation().y;
    int cx1 = getSize().width;
    int cy1 = getSize().height;

    if( x1  != x  || y1  != y ||
        cx1 != cx || cy1 != cy )
    {
      // Any move or resize resets the caret, anchor and selection, and marks the displayed text
      // for rebuilding.
      maxSels_ = -1;
      minSels_ = -1;
      anchor_  =  0;
      setCaretPosition (0 );
      displayed_ = null;

      super.setBounds( x, y, cx, cy );
      this.cx = cx;
      this.cy = cy;
      
      // The offscreen buffer is shared by every instance, so it is rebuilt only when this
      // component is larger than it in either dimension. It is never shrunk, and a pending
      // rebuild is kept until the next paint.
      fRebuild_ = fRebuild_ || ( ((bcx < cx) || (bcy < cy))  );
    }
	}

  // for selecting a word by double clicking
  public void mouseClicked( MouseEvent e )
  {
    if( item_.isFrozen() )
	    return;
    G.startTip( false );
    G.setFlyOff( false );

    if( e.getSource() != (Object)this )
      return;
                              
    if( e.getClickCount() > 1 )
    {
      selectWord( e );
      repaint();
      e.consume();
    }
  }
  
  private void selectWord( MouseEvent e )
  {
    int pos = getMousePos( e, false );
    int len = text_.length();

    if( len == 0 )
    	return;

    // A click past the end selects the last word.
    pos = Math.min( len - 1, pos );

    setMin( pos );
    
    char c = ' ';
    int i;

    // The selection start moves left until it reaches whitespace or a line break.
    for( i = pos ; i >= 0 ; i-- )
    {
      c = text_.charAt( i );
      if( c == ' ' || c == '\n' || c == '\r' )
        break;
      setMin( i );
    }
    // note that starting here enables us to "find" the word if the mouse
    // cursor is over white space
    maxSel_ = pos;
    for( i = pos ; i < len ; i++ )
    {
      c = text_.charAt( i );
      if( c == ' ' || c == '\n' || c == '\r' )
        break;
      maxSel_ = i;
    }
    // maxSel_ holds the last word character, so it is moved one past it to give an exclusive end.
    maxSel_++;
		anchor_ = minSel_;
		setC( minSel_ );                     
  }
  
  public void mouseReleased( MouseEvent e )
  {
    G.event_ = e;
  }

	protected int getAdjustedCaret()
  {
    return caret_;
  }

  protected int getLineLength()
  {
    return text_.length();
  }
    
  public void mouseDragged( MouseEvent e )
  {
    G.event_ = e;
    if( item_.isFrozen() )
	    return;
    G.startTip( false );
    G.setFlyOff( true );

    if( e.getSource() != (Object)this )
      return;
    // no dragging in number fields
    if( fNumber_ )
      return;
    // A drag that arrives before any layout is treated as a press.
    if( displayed_ == null )
    {
      mousePressed( e );
      return;
    }

    setC( getMousePos( e, true ) );
    
    // h scroll left?
    int car = getAdjustedCaret();
    
    if( type_ == FIELD || hVis_ )
    {
      if( car < xstart_ )
      {
        if( caret_ < 0 )
          setC( 0 );

        // Dragging past the left edge scrolls by 8 characters at a time, never below 0.
        setXStart(xstart_-=8);
        if( xstart_ < 0 )
          setXStart( 0 );
      }
      else
      {
        // scroll right when dragging past the visible text
        int len = displayed_.length();
        // Dragging scrolls right only while the caret is beyond the visible text and still inside
        // the line.
        if( len > 0 && car >= xstart_ + len &&
            car < getLineLength() )
        {
          setXStart(xstart_+=8);
        }
      }
    }
    
    if( caret_ < anchor_ )
    {
      setMin( caret_ );
      maxSel_ = anchor_;
    }
    else
    {
      setMin( anchor_ );
      maxSel_ = caret_;
    }
		repaint();
    e.consume();
  }

  public void mouseMoved( MouseEvent e )
  {
    G.event_ = e;
    G.mouseMoved( this, e );
    G.setFlyOff( true );

    int xx, yy;
                        
    xx = e.getX();
    yy = e.getY();
    if( type_ == AREA )
    {
      xx += item_.x;
      yy += item_.y;
    }                 
    item_.getGPanel().setMousePos( xx, yy );
  }
  
  protected int chopData( FontMetrics fm, String s, int cxx )
  {
    char[] szText = s.toCharArray();
    int w = 0;
    int i;
    for( i = 0 ; i < szText.length ; i++ )
    {
      w += charWidth( szText[ i ] );
      if( w > cxx )
        break;
    }
    return i;
  }

  protected int stringWidth( String s )
  {
    char[] szText = s.toCharArray();
    int w = 0;
    for( int i = szText.length - 1 ; i >= 0 ; i-- )
      w += charWidth( szText[ i ] );
    return w;
  }

  protected String[] getTokens( String str )
  {
    int currentPosition = 0;
    int maxPosition = str.length();

	// first, count the tokens
	int count = 1;      
    // Each '\n' or '\r' starts a new token, so "\r\n" counts as two breaks and leaves an empty
    // token between them.
    for( int i = 0 ; i < maxPosition ; i++ )
    {
	  char ch = str.charAt( i );
	  if ( ch == '\n' || ch == '\r' )
	    count++;
    }                   
    String[] sa = new String[ count ];

    int i = 0;
    int start; char ch;
    while( currentPosition < maxPosition )
    {
	  start = currentPosition;
      while( currentPosition < maxPosition )
      {
        ch = str.charAt( currentPosition );
        if( ch == '\n' || ch == '\r' )
          break;
        currentPosition++;
      }
      sa[ i++ ] = str.substring( start, currentPosition );
      // at this point, str[currentPosition] is the delimiter
      currentPosition++;
    }                             
    // the last token is missing when the string ends with a delimiter
    i = count - 1;
    // When the text ends with a delimiter, the last slot was never filled and becomes "". For
    // example, "a\n" gives {"a", ""}.
    if ( sa[i] == null )
      sa[i] = "";

    return sa;
  }

	public static boolean checkData( GXItem it, GPanel p, String s, int min, char[] szMask )
	{
    GXTextComponent tc = null;
    char[] szTemp = new char[ szMask.length ];
    char[] szSource = s.toCharArray();
    // Input shorter than the mask leaves NUL characters in the remaining positions.
    int len = Math.min( szMask.length, szSource.length );
    
    System.arraycopy( szSource, 0, szTemp, 0, len );
						
    // Every position must match its mask character. A blank counts as valid when everything after
    // it is blank and at least min characters were typed.
    for( int i = 0 ; i < szTemp.length ; i++ )
		{
    	if( !validChar( szTemp[ i ], szMask[ i ] ) )
    	{
      	String err = null;
        tc = p.input_;
        // if all the digits after a space are blanks, assume data is correct
        if( szTemp[ i ] == ' ' )
        {
        	int j;
        	for( j = i + 1 ; j < szTemp.length && szTemp[ j ] == ' ' ; j++ );
          if( j >= szTemp.length )
          {
          	// enough characters to satisfy the minimum
          	if( min != -1 && (i + 1) >= min )
          		return true;

          	// find the last position that may not be left blank
            for( j = szMask.length - 1; j >= 0 && isBlankable( szMask[ j ] ) ; j-- );
            
            int ct = 0;
            for( int k = 0 ; k <= j ; k++ )
            	if( szMask[ k ] != 'P' )
            		ct++;
          	err = GTextMsg.getText( j == (szMask.length - 1) ? 15 : 14, Integer.toString( ct ) );
						}
  	  		}
          if( err == null )
      			err = getValidCharText( szMask[ i ] );
        showError( it, tc, i, err );
        return false;
			}
    }
    return true;
  }
  
  public static int length( char[] szMask )
  {
		int cnt = 0;
    for( int i = 0 ; i < szMask.length ; i++ )
			switch( szMask[ i ] )
			{
        // Only these mask characters count as input positions. 'P' and any other character are not
        // counted.
        case 'A': case 'B':	case 'C':
        case 'M': case 'N': case 'U':
        case 'a': case 'b': case 'c':
        case 'd': case 'e':	case 'l':
        case 'm': case 'n':
            cnt++;
        
        default:
      }
		return cnt;
	}

	protected static final boolean validChar( char c, char cMask )
	{
		boolean fValidChar = true;
	
    // Unknown mask characters, including 'P', accept any character.
    switch( cMask )
    {
      case 'A': case 'a':
		    fValidChar = Character.isLetter( c );
        break;
      case 'B': case 'b':	case 'd':
		    fValidChar = Character.isLetter( c ) || c == ' ';
        break;
      case 'C': case 'c':
		    fValidChar = Character.isLetterOrDigit( c );
        break;
      case 'M': case 'e': case 'm':
		    fValidChar = Character.isLetterOrDigit( c ) || c == ' ';
        break;
      case 'N':
      	fValidChar = Character.isDigit( c );
        break;
      case 'n':
      	fValidChar = Character.isDigit( c ) || c == ' ';
        break;
      default: fValidChar = true; break;
    }
    return fValidChar;
  }
	
	protected static boolean isBlankable( char c )
	{
		switch( c )
			{
        case 'B': case 'M':	case 'd':
        case 'e': case 'm': case 'n':
        case 'b':
            return true;
        
        default:
            return false;
      }
	}
	

	protected static String getValidCharText( char c )
	{
    int i = -1;
    switch( c )
    {
      case 'A': case 'a':
		    i = 1;
        break;
      case 'B': case 'b':	case 'd':
		    i = 2;
        break;
      case 'C': case 'c':
		    i = 5;
        break;
      case 'M': case 'e': case 'm':
		    i = 6;
        break;
      case 'N':
      	i = 3;
        break;
      case 'n':
      	i = 4;
        break;
    }
    // Mask characters with no case here pass -1 to getText.
    return GTextMsg.getText( i );
  }
	
	
	
  private static void showError( GXItem it, GXTextComponent tc, int pos, String text )
  {
  	// text areas report the error at the left edge
  	if( tc instanceof GXTextArea )
  		pos = -1;
    Graphics g = tc.getGraphics();
    G.error( tc.getParent(), it , pos == -1 ? 0 : Math.min( g.getFontMetrics().stringWidth( tc.getText().substring( 0, pos ) ), it.getSize().width ), text );
    g.dispose();
	}

  protected static String getTextPart( String s, char[] szMask, char[] szPicture, int[] ia )
  {
  	return getTextPart( s, szMask, szPicture, ia, false );
  }
                                  
  protected static String getTextPart( String s, char[] szMask, char[] szPicture, int[] ia, boolean useAll )
  {
		int firstNonP = -1;
    char[] szText = s.toCharArray();
    char[] szTemp = new char[ szMask.length ];
		
    int j = 0;
    // Protected positions take the picture character, and the other positions take the next input
    // character. For example, "1234" with picture "..-.." and mask NNPNN gives "12-34".
    for( int i = 0 ; i < szTemp.length ; i++ )
    	if( szMask[ i ] == 'P' )
    		szTemp[ i ] = szPicture[ i ];
      else
      {
				if( j < szText.length )
        {
        	szTemp[ i ] = szText[ j ];
	        j++;
        }
        // if we've run out of text, assume blank
        // we're done when we run out of text
        else
        {
        	// Without useAll, the result ends where the input runs out. For example, "12" gives
        	// "12-".
        	if( !useAll )
        		return new String( szTemp, 0, i );
        	szTemp[ i ] = ' ';
        }
				
    		if( firstNonP == -1 )
    			firstNonP = i;
    	}
		
		if( ia != null )
			ia[ 0 ] = Math.max( 0, firstNonP );
		
    return new String( szTemp );
  }
  
  /**
   * Returns a complete text representation of the input. That is, the returned text will always be equal to the length of the mask.
   */
  protected static String getTextFull( String s, char[] szMask, char[] szPicture, int[] ia )
  {
  	return getTextPart( s, szMask, szPicture, ia, true );
  }
  
  protected static String getTextRaw( String s, char[] szMask )
  {
    int j = 0;
    char[] szText = s.toCharArray();
    char[] szTemp = null;
    
    try
    {
      szTemp = new char[ szMask.length ];
    }
    catch( Exception e )
    {
      System.out.println( "GXTextComponent" );
    }
    
    int count = Math.min( szMask.length, szText.length );
    
    // This is the reverse of getTextPart: it keeps only the characters at unprotected positions.
    // For example, "12-34" gives "1234".
    for( int i = 0 ; i < count ; i++ )
    	if( szMask[ i ] != 'P' )
      {
				if( j >= szText.length )
        	break;

        szTemp[ j ] = szText[ i ];
        j++;
      }
    return new String( szTemp, 0, j );
  }
  
  protected void setItem( GXBaseEntry it )
  {
  	if( it != item_ )
    {
	    anchor_  =  0;
			setCaretPosition( 0 );
    }

    item_ = it;
		// The mask, picture and mask length are static, so the item most recently passed to
		// setItem decides masking for every instance. If the new item has no mask, the old picture
		// and maskLen stay as they were.
		szMask = it.szMask_;
    // Number mode applies only when the item type is 1. The decimal limit it sets is also static.
    fNumber_ = it.type_ == 1;
    if( fNumber_ )
		{
      setDecimal( it.getDF().getDecimal() );
		}
    
    fPostExit_ = it.fPostExit_;
    fPreExit_  = it.fPreExit_;
    
    if ( szMask == null )
    {
	    return;
    }
  	
    maskLen = szMask.length;
    szPicture = it.szPicture_;
  }

  protected static void setDecimal( int dec )
  {
  	dec_ = dec;
  }
  
  protected static boolean checkAndSetValue( GXItem it, GXTextComponent tc, String s, int caretPos )
  {
    String errText = null;
    	
    char decsep = GUtil.lang.getDecSym();
	double d = 0.0;
	boolean fCheck = true;
    boolean loop = true;
    // remove all the leading and trailing blanks producing a pure
    // numeric string
    int sLen = s.length();
    
    // Only the first run of non-blanks is kept. For example, "  12 " becomes "12" with the caret
    // shifted left by 2.
    if( sLen > 0 )
    {
		char[] szText = s.toCharArray();
		int start = 0, end = 0, i = 0;
			
		// fwd past leading blanks
		for( i = 0 ; i < sLen && szText[ i ] == ' ' ; i++ );
		start = i;
		// fwd past non-blank region
		for( ; i < sLen && szText[ i ] != ' ' ; i++ );
		end   = i;
		s = new String( szText, start, end - start );
		sLen = end - start;
        caretPos -= start;
        if( caretPos > sLen )
        	caretPos = sLen;
    }
    
    // check to see if the end char is a decimal sep or a sign
    if( sLen > 0 )
    {
    	char c = s.charAt( sLen - 1 );
      // a trailing decimal separator is accepted without checking the value
	    if( c == decsep && dec_ != 0 && s.indexOf( decsep ) == (sLen - 1) )
      {
        fCheck = false;
      }
      else if( c == GUtil.lang.getMinus() && s.trim().length() == 1 )
  		{
    		// check for sign and retain only if necc
    		if( !isPositive( it ) )
      		fCheck = false;
    		else
      	{
        	errText = GTextMsg.getText( 10 );
        	loop = false;
      	}
      }
    }

    if( loop )
    	{
      	int firstDigitIndex = 0;
      if( sLen > 0 )
      {
        // reject more decimals than allowed
        if( fCheck && dec_ != -1 )
        {
          int i = s.indexOf( decsep );
      		// The decimal limit check: with dec_ 2, "1.234" gives 5 - 1 = 4, which is more than 3,
      		// so it is rejected.
      		if( i >= 0 && (sLen - i) > (dec_ + 1) )
          {
					  errText = GTextMsg.getText( 7, GUtil.f( dec_ ) );
						showError( it, tc, s.length() / 2, errText );
						return false;
          }
        }
	char[] value = s.toCharArray();
	for( ; (firstDigitIndex < sLen) && value[firstDigitIndex] == ' '; firstDigitIndex++ );
            
        
        if( fCheck )
        {
          // check the integer constraint
          if( integers_ != -1 )
          {
      			// the integers will be the part before the dec separator and the decimals
            // the part after the dec separator
		        int i = s.indexOf( decsep );
            if( i == -1 )
              i = sLen;          
            // The integer digits are the characters before the separator. For example, integers_ 3
            // rejects "1234.5".
            if( (i - firstDigitIndex) > integers_ )
      			{
    					errText = GTextMsg.getText( 8, GUtil.f( integers_ ) );
						  showError( it, tc, s.length() / 2, errText );
    					return false;
    				}
          }
          try
          {
            d = GUtil.lang.parseNum( s, firstDigitIndex, false );
          }
       	  catch(Exception e)
  		  {
    			errText = GTextMsg.getText( 9 );
				  showError( it, tc, s.length() / 2, errText );
    			return false;
    		  }
		  
          if( isPositive( it ) && d < 0 )
    		  {
    			errText = GTextMsg.getText( 10 );
					showError( it, tc, s.length() / 2, errText );
    			return false;
    		  }
        }
      }
      // pad the number on the left so it is right aligned in the field
      caretPos -= firstDigitIndex;
      String news = s.substring( firstDigitIndex );
			Graphics g = tc.getGraphics();      
			FontMetrics fm = g.getFontMetrics();
			g.dispose();
      int ws = fm.stringWidth(news);
      int wb = fm.stringWidth(" ");
			// The space left is measured in blank widths, less a margin of 7 blanks, or 5 on OS 3.
			// For example, width 100, blank width 5 and text width 20 give (65 - 20) / 5 = 9
			// blanks of padding.
			int w = tc.getSize().width - 7 * wb;
			if ( G.isOS( 3 ) )
				w = tc.getSize().width - 5 * wb;
      int count = (w - ws)/wb;
      
      // A value wider than the field, or larger than 1E11, is rejected.
      if( count < 0 || d > 1E11 )
      {
      	errText = GTextMsg.getText( 12 );
				showError( it, tc, s.length() / 2, errText );
				return false;
      }
    
      // The shared blank string only ever grows, so substring(0, count) is always in range.
      ensurePadWidth( count );

      String newpad = pad_.substring(0, count);
	    s = new StringBuffer().append(newpad).append(s.substring(firstDigitIndex)).toString();
      padLength_ = newpad.length();


      tc.setText( s );
      // move the caret past the added padding
      tc.setCaretPosition( caretPos + padLength_ + 1 );
      return true;
	    }
    	showError( it, tc, s.length() / 2, errText );
      return false;
  	}

  protected static boolean isPositive( GXItem it )
  {
    try
    {
	  	return ((GNumber)it).isPositive();
    }
		catch( Exception e )
		{}
    
    return false;
  }

  private static void ensurePadWidth( int w )
  {
  	// A new blank string is built only when it is missing or too short.
  	if( pad_ == null || pad_.length() < w )
    {
      char[] c = new char[w];
      GUtil.charFill(c, ' ');
      pad_ = String.copyValueOf(c);
    }
  }
                           
	/**
   * Shifts the unprotected characters after the selection left over the
   * selected range (minSel_ to maxSel_) and blank-fills the freed positions.
   */
  private final void shiftLeft()
  {
    // copy at most maskLen characters into the work buffer
    int ln = Math.min( maskLen, szText.length );
    
    char[] szTemp = new char[ maskLen ];
    
    System.arraycopy( szText, 0, szTemp, 0, ln );
    // If the selection is empty, the character to the right of it is the one removed. For example,
    // min 2 and max 2 gives source 3, which overwrites position 2.
    int source      = maxSel_ + (maxSel_ - minSel_ == 0 ? 1 : 0);
    int destination = minSel_;
    while( source < maskLen )
    {
    	// Protected positions are skipped on both sides, so picture characters keep their place
    	// while the typed characters slide past them.
    	for( ; source < maskLen && szMask[ source ] == 'P' ; source++ );
      
      if( source < maskLen )
      {
    		for( ; szMask[ destination ] == 'P' ; destination++ )
      		szTemp[ destination ] = szText[ destination ];
      
        szTemp[ destination ] = szText[ source ];
      }
      else
      {
        // dont write to destination ... terminating
        source--;
        destination--;
      }
      source++;
      destination++;
	  }
	
  	// fill the rest of the display with blanks
		for( ; destination < maskLen ; destination++ )
		  	if( szMask[ destination ] != 'P' )
      		szTemp[ destination ] = ' ';
		
    // relocate back to the original
    System.arraycopy( szTemp, 0, szText, 0, maskLen );
  }

  /**
   * Inserts keyChar at minSel_ and shifts the following unprotected
   * characters one position to the right.
   */
  private final void shiftRight()
	{
    int source, destination;
    char[] szTemp = new char[ maskLen ];
		
    System.arraycopy( szText, 0, szTemp, 0, maskLen );
   	// The typed character goes in at minSel_, and the old text from minSel_ onward moves one
   	// unprotected slot to the right. The last unprotected character drops off. For example, mask
   	// NNPNN with text 12-34 and '9' at 0 gives 91-23.
   	szTemp[ minSel_ ] = keyChar;
			
   	source      = minSel_;
   	destination = minSel_ + 1;
    
    int m = maskLen - 1;
   	// Both indexes advance together. The inner loops skip protected positions and copy their
   	// picture characters unchanged.
   	for( ; source <= m && destination <= m ; source++, destination++ )
   	{
    	for( ; source <= m && szMask[ source ] == 'P' ; source++ );
      
      for( ; destination <= m && szMask[ destination ] == 'P' ; destination++ )
      	szTemp[ destination ] = szText[ destination ];
      
      if( source <= m && destination <= m )
        szTemp[ destination ] = szText[ source ];
    }
    // relocate
    System.arraycopy( szTemp, 0, szText, 0, maskLen );
  }
	
	/**
	 * Returns the text with trailing null characters removed; leading and trailing blanks are kept.
	 */
	private String getString( char[] szText )
	{
        int i;
        // Only trailing NUL characters are dropped, such as those written by stripRight. Blanks
        // stay, so a masked string keeps its full width.
        for( i = szText.length - 1; i >= 0 && szText[i] == 0; i-- );
        return new String( szText, 0, i + 1 );
    }

  private final int findLeftPosition( int sel, boolean fAdjust )
  {
    if( szMask != null )
    {
      int save = sel;
      // Under a mask, the caret steps left over any run of protected positions. For example, mask
      // NNPNN with sel 3 skips position 2 and ends at 1.
      for( ; sel > 0 && szMask[ sel - 1 ] == 'P' ; sel-- );
      // cursor just at left edge -- no movement
      if( sel == 0 && szMask[ 0 ] == 'P' )
        sel = save;
      else if( sel > -1 )
        sel--;

      if( fAdjust )
        sel = sel < 0 ? 0 : sel;
    }
    else if ( sel > 0 )
      sel--;
    
    return sel;
  }

  public int findRightPosition( int sel )
  {
    if( szMask != null )
    {
      int save = sel;
      // skip over protected positions
      for( ; sel < maskLen - 1 && szMask[ sel + 1 ] == 'P' ; sel++ );			
                              
      // maskLen is the array length, so this test never matches.
      if( sel == maskLen && szMask[ maskLen ] == 'P' )
        sel = save;
      else
        sel++;
      sel = sel > maskLen ? maskLen : sel;
    }
    else
      if( sel < text_.length() )
        sel++;
    return sel;
  }

	// change upper/lower case per mask
	private char modifyCase( char c, char cMask )
	{
		char modified = c;
		switch( cMask )
		{
			case 'd':
			case 'e':
			case 'l':
				modified = Character.toLowerCase( c );
				break;
			case 'A':
			case 'B':
			case 'C':
			case 'M':
			case 'U':
				modified = Character.toUpperCase( c );
				break;
		}
		return modified;
	}

  private void stripRight()
  {
    if( keyChar == ' ' )
      return;

    // Trailing blanks become NUL, which getString then cuts off. Nothing is stripped when the
    // typed character is itself a space.
    int count = szText.length - 1;
    while( count >= 0 )
    {
      if( szText[ count ] == ' ' )
        szText[ count-- ] = 0;
      else
        return;
    }
  }
                              
  public boolean setFocus( boolean b )
  {
	  if( item_ != null )
    {
      // Focus gained from the keyboard starts at position 0. Focus from a mouse click keeps the
      // click position.
      Object o = item_.getGPanel().lastE_;
    	if( o instanceof KeyEvent )
      	setCaretPosition( 0 );
      repaint();
    }
    return true;
  }
  
  
  public 
  void setVisible( boolean v )
  {
  	if( isVisible() != v )
  		super.setVisible( v );
  }


  // make sure we don't participate in building keyboard focus
  // area by overriding this method
  public final boolean isFocusTraversable() { return false; }

  /**
   *  Installs a key event dispatcher for this component when running under Java 2.
   */
  protected void addKeyboard()
  {
  	if(G.isJava2Ex())
  	{
     myKeyEventDispatcher = new GXKeyEventDispatcher(this);
    }
  }

  
private static boolean isCalc_ = false;
  protected GXKeyEventDispatcher myKeyEventDispatcher = null;
  public boolean dispatchKeyEvent(KeyEvent ke)
  {
     GPanel p = G.getPanelFocus();

    if(p instanceof GCalc)
    {
        isCalc_ = true;
        GCalc calc = (GCalc)p;
        if( ke.getID() == KeyEvent.KEY_PRESSED )
        {
            calc.handleKeyEvent(ke);
        }
    }
    else
    {
        // The first event after the calculator loses focus is swallowed, so a key meant for the
        // calculator does not reach the field.
        if(isCalc_)
        {
            isCalc_ = false;
            return true;
        }
        GXItem it = p.getFocusItem();

        if( it == null )
            return true;
        // The item may handle the key first. If it does not, the panel's input component processes
        // it.
        if( !it.processKey(ke))
          p.input_.processKey(ke);

        
    }

    // Every key is reported as handled, so the normal focus-based delivery never sees it.
    return true;
}

  public boolean processKey(KeyEvent ke) 
  {

    // After the component's own handler runs, the focused panel's listener gets the same event.
    if( ke.getID() == KeyEvent.KEY_PRESSED )
    {
        keyPressed(ke);
        G.getPanelFocus().myKeyListener.keyPressed(ke);
    }
    else if( ke.getID() == KeyEvent.KEY_TYPED )
    {
        keyTyped(ke);
        G.getPanelFocus().myKeyListener.keyTyped(ke);
    }
    else if( ke.getID() == KeyEvent.KEY_RELEASED )
    {
        keyReleased(ke);
        G.getPanelFocus().myKeyListener.keyReleased(ke);
    }

    return true;
}
}
