package exc.gx;

import exc.com.GField;

import java.awt.Font;
import java.awt.Graphics;
import java.awt.event.KeyEvent;

/**
 * Multi-line text entry item backed by an embedded GXTextArea.
 */
public class GTextArea extends GXBaseEntry
{

	/**
	 * want both horizontal and vertical scroll bars
	 */
	public final static int SCROLLBARS_BOTH = 0;
	/**
	 * want only vertical scroll bar
	 */
	public final static int SCROLLBARS_VERTICAL_ONLY = 1;
	/**
	 * want only horizontal scroll bar
	 */
	public final static int SCROLLBARS_HORIZONTAL_ONLY = 2;
	/**
	 * don't want any scroll bars
	 */
	public final static int SCROLLBARS_NONE = 3;

	/**
	 * Native text area placed over the item; while focused it holds the live edited value.
	 */
	private GXTextArea area_ = null;
	
	/**
	 * allocate an instance (defaults to scrollbars on none)
	 */
	public GTextArea() { this(null, SCROLLBARS_NONE); }
	/**
	 * allocate an instance with a specific scrollbar scheme
	 * @param scrollbars one of the SCROLLBAR_xxx constants
	 */
	public GTextArea(int scrollbars) { this(null, scrollbars); }
	/**
	 * allocate a text area bound to a field
	 *
	 * @param fld the field to be bound.
	 **/
	public GTextArea(GField fld) { this(fld, SCROLLBARS_NONE); }
    /**
     * allocate a text area bound to a field with specific scrolling
     *
     * @param fld the field to be bound.
     * @param scrollbars one of the SCROLLBAR_xxx constants
     **/
	public GTextArea(GField fld, int scrollbars)
    {   super(2, fld);
    	
    	area_ = new GXTextArea(this, scrollbars);
    	area_.setFont(G.DEFAULT_FONT);
 
	}
	
	public final void setFont(Font font)
	{	area_.setFont(font);
		super.setFont(font);
	}
    public final void itemAdded(GPanel c)
    {	getPanel().add(area_, 0);
    	area_.setBounds(x, y, cx, cy);
    	// Reuses the panel's key and mouse listeners so events in the area are handled like panel
    	// events.
    	area_.addKeyListener(thePan_.getKeyListener());
    	area_.addMouseListener(thePan_.getMouseListener());
       	super.itemAdded( c );
  	}

    
	protected void setEditableTemp(boolean update)
    {	super.setEditableTemp(update);
    	// The area is enabled only while the item is not protected.
    	setEnabled(!isProtected());
    }
	
	public final void drawIt(Graphics g, boolean fFocus)
	{
		super.drawIt(g,fFocus);
		String s = getText();
		// only update the text area when its text differs
		if(false == s.equals(area_.getText())) 
		{
			area_.setText(s);
		}
		area_.repaint();
	}	
	
	 /**
 	 * return the field's current value in a valid Java String.
 	 * @return value
 	 */
 	public final String getValue()
 	{	return(area_.getText());
 	}
 	/**
 	 * gets the text of the current field.  Since this component edits it 
 	 * in place, the text_ of the field is not edited while it has focus,
 	 * and the new value is collected from the text area.
 	 * @see #getValue
 	 *
 	 * @return text
 	 */
 	public String getText() { return(gotFocus_ ? getValue() : getText_()); }
 	/**
 	 * update the display with new text
 	 * @param s new string
 	 * @see #setValue
 	 */
 	public final void setValue( String s)
 	{	area_.setText(s);
	}
 	

    
    public boolean setFocus(boolean focus)
    {
    	// When the base class refuses the focus change, the area is left as it is.
    	if(!super.setFocus(focus)) { return(false); }
    	if(focus) 
    	{ 	area_.setItem(this); 
    		// The shared input item is hidden while this area edits in place, so only one editor
    		// shows.
    		getInput().setVisible(false);
    	}
    	area_.setFocus(focus);
    	area_.allowFocus(focus);
      	return(true);
    }
    
	public void setBounds(int x,int y,int cx,int cy)
   	{
   		// Base item and area are moved together to stay aligned.
   		super.setBounds(x,y,cx,cy);
   		area_.setBounds(x,y,cx,cy);
	}
	protected void setLocation(int x,int y)
   	{
   		super.setLocation(x,y);
   		area_.setLocation(x,y);
	}
    public void setVisible(boolean f)
    { 	area_.setVisible(f);
     	super.setVisible(f);
    }
    protected final void setPeerVisible(boolean vis)
    	{ area_.setVisible(vis); }

    
    protected final void resetCursorExit()
    {
    	// Restores keyboard focus to the area when the cursor exits.
    	area_.requestFocus();
    	area_.setVisible(true);
    }
     
    

    
	/********************************************************************************
	 * key event call backs
	 */		
	public boolean processKey(KeyEvent be) { return(area_.processKey(be)); }

}
