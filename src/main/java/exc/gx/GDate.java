/*
 * A date entry control that paints its own box and calendar button, and shows a text field over
 * the box for typing while it has focus; the date itself is kept as a number in its GXDDate field.
 * Typed text is parsed by checkData and checkVal into year_, month_ and date_, using the
 * language's separators and field order. Dates are checked against either a low/high range or an
 * exact list of allowed dates. Up, down, plus and minus step the date by one day. A press on the
 * button sets opencal_, and the next focused drawIt opens the popup calendar.
 */
package exc.gx;

import exc.com.GField;
import exc.com.GUtil;
import exc.com.GXDDate;
import exc.com.GXLang;
import exc.com.WCDate;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

public class GDate extends GXBaseEntry
	implements GXCalCtlInt {

	private GXDraw drawObj_ = G.getDrawObj();
	/**
	 * February allows 29 so a day can be checked before the year is known; leap years are checked
	 * later in checkVal, and only for two-digit years.
	 */
	private static final int month_days[] = { 31, 29, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31 };
	public static final int	vspace_ = 2, hspace_ = 1;

    public int cxButton_ = drawObj_.getEntButCX();

	/**
	 * These statics are shared by all instances, and each constructor overwrites them from the
	 * current language.
	 */
	private static boolean	fFullYear_ = false;
	private static String szMask_ , szPicture_;
	private static String dayName_[] = null;

	private boolean fInitDate_   = false; // if true, then selectAll when gaining focus

	private GXCalndr 	calndr_   = null;
	private GXTextField input_     = null;

	/**
	 * Parts from the last checkData parse; zero means the part was not entered.
	 */
	private int month_ = 0;
	private int date_  = 0;
	private int year_  = 0;

	private boolean fDefault_ = false;

	private boolean fPopUp_ = true;

	/**
	 * -1 disables a bound; when dates_ is non-null, only exact membership in that list counts.
	 */
	private double low_ = -1, high_ = -1;
	private double dates_[] = null;

	/**
	 * Set by a mouse press and consumed by the next drawIt, which opens the calendar only if the
	 * control is focused.
	 */
	private boolean opencal_ = false;


	public GDate() {

		this(null); // default field
	}

	public GDate(GField df) {

		super(102,df);

		backColor_  = G.isUI(G.UI_CLASSIC) ? Color.white : G.COLOR_ENTRY_BACK;
		colorBorder_= G.isUI(G.UI_CLASSIC) ? Color.black : G.COLOR_ENTRY_BORDER;

		calndr_ = new GXCalndr();
		calndr_.fPreSelect_ = false;
		dayName_= G.getDays();

		GXLang ln = GUtil.lang;
		szMask_   = ln.getDateMask();
		szPicture_= ln.getDatePic();
		setDateMask();

		setMaxCXRatio(1.2);
    }

	public final void itemAdded(GPanel op) {

		// Only a zero width or height is replaced by the default size; a nonzero value is kept.
		if(cx*cy == 0) {
			Dimension d = getDefaultSize();
			if(cx==0)
				cx = d.width;
			if(cy==0)
				cy = d.height;
		}

		input_ = getInput();

		Component c = op.getPanel();
		button_ = new GButton(c,op,"");
		button_.addImage(G.getImage("minical7.gif"),2);
		button_.setTracking(false);
		if(!G.isUI(G.UI_CLASSIC)) {
			button_.setBackground(G.COLOR_BUTTON);
			button_.setLineColor(G.COLOR_BUTTON);
			button_.setEntryButton();
		}
		fPostExit_ = fPreExit_ = true;

		// setBounds runs after the button exists so the button is placed with the box.
		setBounds(x,y,cx,cy);
		super.itemAdded(op);
	}

	public final void setPopUp(boolean b) {
		fPopUp_ = b;
	}

	/**
	 * The button is right-aligned inside the box, for example x1=10, cx=80, cxButton_=16 puts it
	 * at x=73, inset 2 pixels top and bottom.
	 */
	public final void setBounds(int x1,int y1,int cx1,int cy1) {

		super.setBounds(x1,y1,cx1,cy1);
		if(button_ != null)
			button_.setBounds(x1 + cx - cxButton_ - 1,y1+2,cxButton_,cy - 4);
	}

	protected final void setLocation(int x,int y) {

		super.setLocation(x,y);
		if(button_ != null)
			button_.setLocation(x + cx - cxButton_ - 1, y+2);
	}

	public final boolean setFocus(boolean fFocus) {

		if(fFocus != gotFocus_) {

			if(fFocus)
				fInitDate_ = true;

			// On leaving, an out-of-range date shows an error and returns false without calling
			// super.setFocus, so focus is refused.
			if(!fFocus) {
				// A day and month typed without a year take the current year.
				if(year_ == 0 && date_ > 0 && month_ > 0)
					setDate(WCDate.getDate(WCDate.getYear(G.today()),month_,date_));
				String s = checkDate(getDate());
				if(s != null) {
					G.error(getPanel(),this,0,s);
					return false;
				}
				input_.setVisible(false);
				if(calndr_.isVisible()) {
					setSubVisible(this,false);
					G.setTracking(false,calndr_);
				}
			}
			super.setFocus(fFocus);
		}
		return true;
	}

	/**
	 * Returns null when the date is accepted, otherwise message text listing either "low to high"
	 * or every allowed date.
	 */
	private String checkDate(double d) {

		String s = null;
		if(!isInRange(d)) {
			StringBuffer sb = new StringBuffer(80);
			if(dates_ == null) {
				sb.append(WCDate.getMDY(low_));
				sb.append(" to ");
				sb.append(WCDate.getMDY(high_));
				s = GTextMsg.getText(20,sb.toString());
			} else {
				for(int i = 0; i < dates_.length; i++) {
					sb.append(' ').append(
							  WCDate.getMDY(dates_[i]));
				}
				s = GTextMsg.getText(21,sb.toString());
			}
		}
		return s;
	}

	private final boolean isInRange(double d) {

		if(dates_ == null) {
			// A zero date skips the low bound but not the high one; with low_=100 and high_=200, 0
			// and 150 pass, while 50 and 250 fail.
			return !(d != 0 && low_ != -1 && low_ > d
					|| high_ != -1 && high_ < d);
		}

		for(int i = 0; i < dates_.length; i++) {
			if(dates_[i]==d)
				return true;
		}
		return false;
	}

	public final boolean handleKeyEvent(KeyEvent e) {

		boolean rc = true;

		if(e.getID() == KeyEvent.KEY_PRESSED) {
			int code = e.getKeyCode();

			switch(code) {
				// VK_ADD falls through as VK_UP, so it steps forward; VK_SUBTRACT keeps its own
				// code and so steps back like VK_DOWN.
				case KeyEvent.VK_ADD:      code = KeyEvent.VK_UP;
				case KeyEvent.VK_UP:
				case KeyEvent.VK_DOWN:
				case KeyEvent.VK_SUBTRACT:
					e.consume();
					if((e.getModifiers() & InputEvent.ALT_MASK)>0)
						openCalendar();
					else {
						double d = getDate();
						int inc = code == KeyEvent.VK_UP ? 1 : -1;
						if(isInRange(d + inc)) {
							setDate(WCDate.addDays(d,inc));
							// The change is reported with the new date and 0 as the old value.
							if(msg_ != -1)
								thePan_.onChange(msg_,new Double(getDate()),
																	new Double(0),getObject());
							input_.setText(getTextFull());
						} else
							GUtil.beep();
					}
					return true;
				default:
					return super.handleKeyEvent(e);
			}
		} else
			rc = super.handleKeyEvent(e);
		return rc;
	}

	/**
	 * The old number is kept in ov and put back when the field rejects the text or the parsed date
	 * is out of range; the error text, or null, is returned.
	 */
	protected String setTextChk(String s) {

		GXDDate f = (GXDDate)getDF();
		double ov = f.getNumber();
		String s1 = f.setTextChk(s.trim());
		if(s1 == null) {
				s1 = checkDate(getDate());
				if(s1 != null)
					f.setNumber(ov);
		} else
			f.setNumber(ov);

		if(thePan_ != null)
			repaint();
		return s1;
	}

	public final void setDateRange(double low, double high) {

		low_ = low;
		high_= high;
		calndr_.setDateRange(low,high);
	}

	public final void limitDates(double da[]) {

		dates_ = da;
		calndr_.limitDates(da);
		high_ = low_ = -1;
		// If reading either calendar bound throws, the bound stays -1 and is unchecked.
		try {
			low_  = calndr_.lowDate_.getDate();
			high_ = calndr_.highDate_.getDate();
		} catch(Exception e) {}
	}

	public final boolean controlSetText(Object o,boolean fEnable) {

		WCDate d = (WCDate)o;
		if(fEnable)
			input_.requestFocus();

		// A null date changes nothing; otherwise both new and old values are reported.
		if(d != null) {
			double old = getDate();
			double n = d.getDate();
			setDate(n);
			input_.setText(getTextFull());
			if(msg_ != -1)
				thePan_.onChange(msg_,new Double(n),
														 new Double(old),getObject());
		}
		return true;
	}

	public final boolean buttonContains(int x,int y) {

		return button_.contains(x,y);
	}

	public final boolean handleMouseEvent(Object o, MouseEvent event) {

		if(isProtected() || !enable_ || !visible_) {
			return false;
		}

		int id = event.getID(),
		 ex = event.getX(),
		 ey = event.getY();

		switch(id) {
			case MouseEvent.MOUSE_RELEASED :
				// A release is handled only on the button; other non-press events are taken
				// without action.
				if(button_.contains(ex,ey)) {
					getButton().handleMouseEvent(o,event);
					return true;
				}
				return false;
		}

		if(id != MouseEvent.MOUSE_PRESSED)
			return true;

		boolean bc = getButton().contains(ex,ey);

		if(!bc && (input_!=event.getSource() || !isProtected()))
			return false;

		// if a button was clicked...
		if(bc)
			getButton().handleMouseEvent(o,event);

		// A press that gets here is on the button: a closed calendar is opened later through
		// opencal_, while an open one is closed and the text selected.
		if(!calndr_.isVisible())
			opencal_ = true;
		else {
			setSubVisible(this,false);
			input_.selectAll();
			G.setTracking(false,calndr_);
		}
		return true;
	}

	public final void setSubVisible(Object o,boolean b) {

		if(b) {
			calndr_.setInit(this,thePan_);
			calndr_.setSelectMany(false);
			// With fPopUp_ the calendar sits 2 pixels above the box, otherwise 2 pixels below.
			calndr_.setLocation(x,fPopUp_ ? y - calndr_.cy - 2 : y + cy + 2);
		}

		calndr_.setVisible(b);

		if(!b)
			thePan_.repaint(x,y,cx+5,cy+5);
	}

	public final void setEnabled(boolean b) {

		if(enable_ != b) {
			enable_ = b;
			if(thePan_ != null)
				thePan_.repaint(x,y,cx,cy);
		}
	}

	public final String getValue() {

		return input_.getTextEx().trim();
	}

	public final String getDayName() {

		return dayName_[WCDate.getWeekDay(getDate())];
	}

	public final void setValue(String s) {

		input_.setTextEx(s);
	}

	public final void drawIt(Graphics g, boolean fFocus) {

		if(opencal_ && fFocus && !calndr_.isVisible()) {
			openCalendar();
		}
		opencal_ = false;

		g.setFont(font_);
		drawInputDummy(g);
		getButton().drawIt(g,false,false);
		super.drawIt(g,fFocus);
	}

	public final void setDate(double d) {

		getDF().setNumber(d);
		if(thePan_ != null)
			repaint();
	}

	public final double getDate() {

		return getDF().getNumber();
	}

	public final void setDefault(boolean b) { fDefault_ = b; }

	private final Dimension getDefaultSize() {

		// With cxButton_=16 the default size is 77 by 19.
		return new Dimension(51 + cxButton_ + 10,19);
	}

	protected final void setDateMask() {

		setMask(szMask_, szPicture_);
	}

	protected final int getCursor(int xx, int yy) {

		// The arrow cursor shows over the button strip or when frozen, the text cursor elsewhere.
		return isFrozen() || xx >= x + cx - cxButton_ ? Cursor.DEFAULT_CURSOR
				: Cursor.TEXT_CURSOR;
	}

	protected final boolean isValidPostExit(char szText[]) {

		GXLang lang = GUtil.lang;
		char szTemp[] = new char[szText.length];
		char seps[]   = lang.getDateSeps();

		System.arraycopy(szText,0,szTemp,0,szText.length);

		int cnt  = seps.length;
		int seplast = cnt - 1;
		int i;
		// Trailing separators are blanked from the copy right to left, matching seps from the last
		// one backwards; cnt ends as the index of the lowest one stripped, or seps.length if none.
		for(i = szTemp.length - 1; i >= 0; i--) {
			if(szTemp[i] != ' ') {
				if(seplast >= 0 && szTemp[i] == seps[seplast]) {
					szTemp[i] = ' ';
					cnt = seplast;
					--seplast;
				} else
					break;
			}
		}

		++i;
		String s = new String(szTemp,0,i);

		int caret = getInput().getCaretPosition();
		// Editing before the end of the text is accepted unchecked.
		if(caret < i) {
			return true;
		}
		boolean rc = checkData(s,false);
		int order[] = lang.getDateOrder();
		int start[] = lang.getDateStart();
		// Example with order {1,0,2}: "12/5/" strips one separator, cnt=1, so the day field is
		// adjusted in szText itself.
		if(rc && cnt < 2)
			adjust(order[cnt],szText,start[order[cnt]]);
		return rc;
	}

	private void adjust(int type, char szText[], int st) {

		switch(type) {
			case 0 :
				// Days up to 3 (up to 2 in February) and month 1 are left alone, since another
				// digit may follow; otherwise a single digit is padded, so "5 " becomes "05", and
				// for days the caret moves past field and separator.
				if(date_ <= 3 - (month_ == 2 ? 1 : 0))
					break;
				getInput().setCaretPosition(st + 3);
				if(szText[st] != ' ' && szText[st+1] == ' ') {
					szText[st+1] = szText[st];
					szText[st]   = '0';
				}
				break;
			case 1 :
				if(month_ <= 1)
					break;
				else {
					if(szText[st] != ' ' && szText[st+1] == ' ') {
						getInput().setCaretPosition(st + 3);
						szText[st+1] = szText[st];
						szText[st]   = '0';
					}
				}
				break;
		}
	}

	protected final boolean isValidPreExit(char szText[],char c,int min, int max) {

		char ch = (char)0;

		// A non-digit typed right after the same character is refused, which blocks doubled
		// separators.
		if(min > 0 && szText[min - 1] == c && !Character.isDigit(c))
			return false;

		for(int i = min; i < szText.length; i++) {
			ch = szText[i];
			if(ch != ' ')
				break;
		}

		// Typing the separator that already follows pads a lone digit, so "5 /" with '/' at min=1
		// becomes "05/".
		if(c == ch) {
			if(min > 0 && !Character.isDigit(szText[min - 1]))
				return false;
			if(min > 0 && szText[min] == ' ' && szText[min - 1] != ' ') {
				szText[min] = szText[min - 1];
				szText[min - 1] = '0';
				input_.setText_(new String(szText));
			}
		}

		return true;
	}

	private final void openCalendar() {

		String s;
		// Live text is used while focused, the formatted text otherwise; an unparsable or zero
		// date opens the calendar on today.
		if(gotFocus_)
			s = input_.getText();
		else
			s = getTextFull();

		boolean rc = checkData(s,true);
		double d = getDate();
		if(rc && d > 0)
			calndr_.selectDate(d,true);
		else
			calndr_.selectDate(G.today(),true);
		calndr_.setButtonsVisible(true,0);
		calndr_.setButtonsVisible(true,3);
		setSubVisible(this,true);
		input_.select(0,0);
		input_.requestFocus();
		G.setTracking(true,calndr_);
	}

	protected final boolean checkData(String s, boolean fullCheck) {

		boolean fError = false;

		s = s.trim();
		int sLen = s.length();
		// Empty text fails without touching year_, month_ or date_.
		if(sLen == 0)
			return false;

		year_ = date_ = month_ = 0;
		int  k = 0;
		char data[] = new char[sLen+1];
		int	 val = 0;
		int  i=0, sepcnt = 0;
		char c;
		char seps[] = GUtil.lang.getDateSeps();

		for(i=0; i < sLen; i++) {
			c = s.charAt(i);
			if(c >= '0' && c <= '9')
				data[k++] = c;
			else if(sepcnt < seps.length && c == seps[sepcnt]) {
				if(false == checkVal(new String(data,0,k),sepcnt,fullCheck)) {
					fError = true;
					break;
				}
				k = 0;
				++sepcnt;
			} else if(c != ' ') {
				fError = true;
				break;
			}
		}
		// The last field has no separator after it, so it is checked here.
		if (!fError && k > 0  && false == checkVal(new String(data,0,k),sepcnt,fullCheck))
			fError = true;

		if(!fError && fullCheck)
			setDate(WCDate.getDate(year_,month_,date_));

		return !fError;
	}

	private final boolean checkVal(String s, int slashes, boolean fullCheck) {

		int val = 0;
		int len = s.length();

		try {
			val = Integer.parseInt(s);
		} catch (NumberFormatException n) {
			return false;
		}

		int order[] = GUtil.lang.getDateOrder();

		// The order entry for this position picks the field: 0 day, 1 month, 2 year.
		switch(order[slashes]) {

		case 0 :
			// A single "0" is allowed while typing but "00" is not; a day over the known month's
			// maximum fails.
			if(val < 0
				|| (month_ > 0 && val > month_days[month_ - 1])
				|| val == 0 && len == 2 )
				return false;
			date_ = val;
			break;
		case 1 :
			if(val == 0) {
				if(len == 2)
					return false;
			} else if(val < 1 || val > 12)
				return false;
			// A month is refused if the day already entered is too large for it.
			if(date_ > 0 && val > 0 && date_ > month_days[val - 1])
				return false;
			month_ = val;
			break;
		case 2 :
			int ycnt = GUtil.lang.getDateNum()[2];
			// With four-digit years the first digit must be 1 or 2, and two or more digits must
			// start with 19 or 20.
			if(ycnt == 4) {
				if("12".indexOf(s.charAt(0))==-1)
					return false;
				if(s.length() > 1 && !s.startsWith("20") && !s.startsWith("19"))
					return false;
			}
			else if(val > 99)
				return false;
			year_ = val;
			// One digit is scaled by 10 and two digits map to 1951 to 2050: "5" gives 50, which
			// becomes 2050, and "51" gives 1951.
			if(len==1) {
				year_ *= 10;
				len = 2;
			}
			if(len==2) {
				year_ += 1900;
				if(year_ <= 1950)
					year_ += 100;
			}
			// For example, February 29 with year "99" gives 1999, which is not a leap year, so it
			// fails.
			if(len == 2 && month_ == 2 && !((year_ % 4 == 0 && year_ % 100 != 0)
										|| year_ % 400 == 0)
										&& date_ > 28)
				return false;
			break;
		}

		return true;
	}

	private final void drawInputDummy(Graphics g) {

		// Paints the box with the full formatted text, standing in for the hidden input field.
		drawObj_.dateDrawInput(g,x,y,cx,cy,enable_,backColor_,justify_,
												frontColor_,colorBorder_,isEditable(),getTextFull());
	}

	protected final void moveCursorExit() {

		GXTextField input = input_;
		input.setItem(this);
		input.setVisible(false);
		// The shared input covers the box minus the button strip and stays hidden until
		// resetCursorExit.
		input.setBounds(x,y,cx-cxButton_-1,cy+1);
		input.setFont(font_);
		getButton().setLocation(x + cx - cxButton_ - 1,y+2);
	}

	protected final void resetCursorExit() {

		input_.requestFocus();
		input_.setVisible(true);
		// Only the first showing after focus is gained fills an empty date with the last date
		// used, when fDefault_ is set, and selects all the text.
		if(fInitDate_ && G.isClear()) {
			if(getDate() == 0 && fDefault_)
				setDate(G.getLastDateUsed());
			input_.setText_(getTextFull());
			input_.selectAll();
		}
		fInitDate_ = false;
	}
}
