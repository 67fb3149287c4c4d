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

public class GXTextComponent extends Panel implements KeyListener, MouseListener, MouseMotionListener {

	/**
	 * Each instance holds its own draw helper; the buffer, mask and number state below are static
	 * and shared by every text component.
	 */
	private GXDraw					drawObj_ = G.getDrawObj();

	protected int					minSels_ = -1;

	protected int					maxSels_ = -1;

	static protected final int		FIELD = 0;
	static protected final int		AREA = 1;

	/**
	 * One shared off-screen image; paint() rebuilds it only when a component grows past bcx by
	 * bcy.
	 */
	private static Graphics			buffer_graphics_ = null;
	private static Image			buffer_image_ = null;
	private static int				bcx = 0;
	private static int				bcy = 0;
	private static boolean			fRebuild_ = true;
	protected static Color			color1_;

	protected static final int 		XADJUST = 5;

	/** Current text. */
	protected String text_ = null;

	/** Caret & Anchor offsets */
	protected int caret_ = 0;
	protected int anchor_ = 0;

	/** Index of the first visible character. */
	protected int xstart_ = 0;

	/**
	 * Shared scratch buffer; its creation also marks the static setup in the constructor as done.
	 */
	protected static StringBuffer	sb = null;

	/** Selected text range */
	protected int minSel_ = 0;
	protected int maxSel_ = 0;

	/** Text as displayed. */
	protected String displayed_ = "";

	/** FontMetrics */
	protected FontMetrics fm_ = null;
	protected int[] widths_ = null;

	/** System clipboard. */
	protected static Clipboard clipboard_ = null;

	/** Single line or multi line */
	protected int type_;

	/** Character Array start indexes.  GXTextArea. */
	protected int st_ = 0;

	/** Has Vert/Horiz scroller? */
	protected boolean vVis_ = false;
	protected boolean hVis_ = true;

	/*
	 * Can we use the scrollers?  We might have them, but they may be
	 * 'not scrollable' if there isn't enough data to use them.
	 */
	protected boolean vScrOk_ = true;
	protected boolean hScrOk_ = true;

	/** Space between the left/top edge and the first character. */
	protected int xadjust_;

	/** Is this a numeric field? */
	private boolean fNumber_ = false;

	/** My data item */
	protected GXBaseEntry item_ = null;

	/** Post edit validation - table wide. */
	private boolean fPostExit_ = false;
	private boolean fPreExit_  = false;

	/** Mask character array */
	static protected char[] szMask;
	/** Length of mask. */
	private static int maskLen = 0;
	/** Picture character array - display format. */
	private static char[] szPicture;


	/** This is the assumed decimal precision */
	private static int dec_ = -1;

	private static DecimalFormatSymbols decFormatSym_ = new DecimalFormatSymbols();
	private static ParsePosition parsePosition_ = new ParsePosition(0);
	private static int integers_ = -1;

	/** Pad text values - GXTextField */
	private static String pad_ = null;
	private static int padLength_ = 0;
	private static char[] szText;
	/** Last typed char, and the key code saved by keyPressed for keyTyped. */
	private char keyChar;
	/**
	 * Static so keyTyped() sees the code that keyPressed() saved for the same keystroke.
	 */
	private static int keyCode;


	protected int cx;
	protected int cy;

	/** JAVA2: KeyEventDispatcher */
    protected GXKeyEventDispatcher myKeyEventDispatcher = null;

    private static boolean isCalc_ = false;

	/**
	 * Constructor.
	 * @param s
	 */
	public GXTextComponent(String s) {
		super();

		text_ = s;

		// The shared buffer, colour and clipboard are set up once, by the first instance created.
		if (sb != null)   // Already done.
			return;
		sb = new StringBuffer();

		color1_ = G.isUI(G.UI_CLASSIC)
					? (G.getVendor() == 1 ? G.MS_GRAY : Color.white)
					: G.COLOR_DIALOG_BACKGROUND;

		// Clipboard access needs the browser privilege; if asserting it fails, clipboard_ stays
		// null.
		try {
			try {
				if (GUtil.ie) {
					PolicyEngine.assertPermission(PermissionID.SYSTEM);
				}
				else if (GUtil.ns) {
					PrivilegeManager.enablePrivilege("UniversalSystemClipboardAccess");
				}
			}
			catch (Throwable t) { return; }
			clipboard_ = Toolkit.getDefaultToolkit().getSystemClipboard();
		}
		catch (Exception ex) { }
	}

	/**
	 * Sets the background and caches the font metrics once the peer exists.
	 */
	public void addNotify() {
		super.addNotify();

		// Disabled or protected items get the disabled background.
		if (item_ != null) {
			setBackground(item_.isEnabled() && !item_.isProtected()
								? item_.backColor_ : G.isUI(G.UI_CLASSIC) ? Color.lightGray : G.COLOR_DISABLEDTEXT_BACK);
		}

		Graphics g = getGraphics();
		fm_ = g.getFontMetrics();
		widths_ = fm_.getWidths();
		g.dispose();
	}

	/**
	 * Here we have to reset the FontMetrics if it is changed.
	 */
	public void setFont(Font f) {
		// Skips equal fonts so the cached widths are not reloaded.
		if (f.equals(getFont())) return;
		super.setFont(f);
		Graphics g = getGraphics();
		// Before the peer exists there is no Graphics; addNotify() fills the metrics later.
		if (g != null) {
			fm_ = g.getFontMetrics();
			widths_ = fm_.getWidths();
			g.dispose();
		}
	}

	protected void setXStart(int xs) {
		xstart_ = xs;
	}

	public void setSelectionStart(int s) {
		setMin(s);
	}

	private void setMin(int X) {
		// Negative starts are clamped to 0; the end is not clamped.
		if (X < 0) X = 0;
		minSel_ = X;
	}

	public void setSelectionEnd(int m) {
		maxSel_ = m;
		setC(m);
	}

	protected int setC(int C) {
		caret_ = C;
		return C;
	}

	/**
	 * Collapses the selection to an empty range at C.
	 */
	public void setCaretPosition(int C) {
		this.maxSel_ = setC(C);
		this.setMin(C);
	}

	protected void setText_(String s) {
		text_ = s;
	}

	public void setText(String s) {
		// Unchanged text keeps the caret and scroll position.
		if (text_.equals(s)) return;
		text_ = s;
		setCaretPosition(0);
		setXStart(0);
		repaint();
	}

	public int getSelectionStart() {
		return minSel_;
	}

	public int getSelectionEnd() {
		return maxSel_;
	}

	public String getText() {
		return text_;
	}

	public void select(int s, int e) {
		setMin(s);
		maxSel_ = e;
		setC(e);
		repaint();
	}

	public void selectAll() {
		// Number fields select only the first run of non-blank characters, skipping the
		// right-align padding.
		if (!fNumber_) {
			setMin(0);
			maxSel_ = text_.length();

			/*
			 * If all the text is whitespace then return no selection.
			 */
			if (szMask != null) {
				// An all-blank masked field selects nothing.
				if (getTextRaw(text_, szMask).trim().length() == 0)
					maxSel_ = 0;
			}
		}
		else {
			int max = 0;
			char[] c = text_.toCharArray();

			/*
			 * Find first non-whitespace character.
			 */
			int i;
			for (i = 0; i < c.length; i++) {
				if (c[i] != ' ') break;
			}

			setMin(i);

			for (; i < c.length; i++) {
				if (c[i] == ' ') break;
			}

			max = i;
			maxSel_ = max;
		}

		setC(maxSel_);
		repaint();
	}

	public int getCaretPosition() {
		return caret_;
	}

	/**
	 * We don't wan't the applet to 'update' by clearing itself.
	 */
	public void update(Graphics g) {
		paint(g);
	}

	/**
	 * Paints through a shared off-screen buffer, rebuilt when it is too small.
	 */
	public void paint(Graphics g_) {

		// bcy is ten times this component's height so taller components can share the same image.
		if (fRebuild_) {
			bcx = GUtil.getScreenSize().width;
			bcy = cy * 10;
			buffer_image_ = createImage(bcx, bcy);
			// Without a peer createImage() returns null and nothing is painted.
			if (buffer_image_ == null) return;
			buffer_graphics_ = buffer_image_.getGraphics();
			fRebuild_ = false;
		}

		drawIt(buffer_graphics_);

		g_.drawImage(buffer_image_, 0, 0, null);

		g_.dispose();
	}

	/**
	 * Override this method to draw.
	 */
	protected void drawIt(Graphics g) {
	}


	protected void drawBackground(Graphics g, int cx, int cy) {
		g.setColor(item_.isEnabled() & item_.isEditable() ? item_.backColor_ : G.isUI(G.UI_CLASSIC) ? Color.lightGray : G.COLOR_DISABLEDTEXT_BACK);
		g.fillRect(1, 1, cx - 2, cy - 2);
	}

	protected void drawBorder(Graphics g, int cx, int cy) {
		drawObj_.tcDrawBorder(g, cx, cy, color1_);
	}

	protected int charWidth(char ch) {
		if (widths_ == null) {
			return 0;
		}
		// Latin-1 characters use the cached width table; others are measured each time.
		if (ch < 256)
			return widths_[ch];
		else
			return fm_.charsWidth(new char[] { ch }, 0, 1);
	}


	private void consumePaint(KeyEvent e) {
		e.consume();
		repaint();
	}

	public void keyPressed(KeyEvent e) {

        G.event_ = e;

		if (item_ == null) return;

		G.setFlyOff(false);
		G.startTip(false);

		// Saved before the consumed check so keyTyped() still sees the code of a consumed key.
		keyCode = e.getKeyCode();  // save for 'keyTyped'.

		if (e.isConsumed()) return;

		/*
		 * Let a tracking object handle the key first.
		 */
		if (G.trackingObject_ != null && G.trackingObject_.handleKeyEvent(e)) {
			e.consume();
			return;
		}

		/**
		 * Check for any overlay capture requests.
		 */
		if (item_.thePan_.processCapture(e)) {
			e.consume();
			return;
		}

		boolean ctl = e.isControlDown();
		boolean shift = e.isShiftDown();

		if (e.isAltDown()) return;

		/*
		 * Put this check before the keyCode switch().  It is done here so
		 * that it is only done once.
		 */
		if (szMask != null) {
			// Masked edits work on a char copy of the text, written back through getString().
			szText = text_.toCharArray();
		}

		switch (keyCode) {

		case KeyEvent.VK_BACK_SPACE:
			if (minSel_ != maxSel_) {
				deleteSelected();
			}
			else {
				/*
				 * Already at the start of the text.
				 */
				if (caret_ == 0) return;

				if (szMask != null) {
					// In a masked field backspace moves left over picture characters and blanks
					// the input position there.
					setMin(findLeftPosition(minSel_, true));
					deleteSelected();
				}
				else {
					setMin(findLeftPosition(caret_, true));
					setC(minSel_);
					deleteSelected();
					// Scrolls back eight characters when the caret moves before the first visible
					// one.
					if (xstart_ >= caret_) {
						setXStart(caret_ - 8);
						if (xstart_ < 0)
							setXStart(0);
					}
				}
			}

			consumePaint(e);
			return;

		case KeyEvent.VK_TAB:
			return;

		case KeyEvent.VK_ENTER:
			return;

		case KeyEvent.VK_CLEAR:
		case KeyEvent.VK_CONTROL:
		case KeyEvent.VK_ESCAPE:
		case KeyEvent.VK_INSERT:
			return;

		/*
		 * Remember where a shift selection starts.
		 */
		case KeyEvent.VK_SHIFT:
			// Shift pressed alone fixes the anchor for a later shifted move.
			anchor_ = caret_;
			return;

		case KeyEvent.VK_END:
			if (type_ != AREA || ctl) {
				setC(szMask != null ? maskLen : text_.length());
				if (shift) {
					setMin(anchor_);
					maxSel_ = caret_;

					/*
					 * Move selection end to the last non-mask character position.
					 */
					if (szMask != null) {
						// A shifted End selection stops before trailing picture or blank
						// positions.
						while (maxSel_ > 0) {
							if (szMask[maxSel_ - 1] == 'P' || szText[maxSel_ - 1] == ' ')
								maxSel_--;
							else
								break;
						}
					}
				}
				else {
					setMin(maxSel_ = caret_);
					if (szMask != null) {
						// Plain End leaves the caret after the last typed character instead of on
						// trailing blanks.
						while (minSel_ > 0) {
							if (szMask[minSel_ - 1] == 'P' || szText[minSel_ - 1] == ' ') {
								setMin(minSel_ - 1);
								maxSel_--;
							}
							else
								break;
						}
					}
				}
			}
			else {
				int c = caret_;
				int max = text_.length();

				/*
				 * Move to the end of the current line.
				 */
				for (; c < max; c++) {
					char ch = text_.charAt(c);
					if (ch == '\n' || ch == '\r')
						break;
				}
				setCaretPosition(c);
				if (shift)
					setMin(anchor_);
			}

			consumePaint(e);
			return;


		case KeyEvent.VK_HOME:
			if (type_ != AREA || ctl) {
				setC(0);
				setXStart(0);
				if (shift) {
					maxSel_ = anchor_;
					setMin(0);

					/*
					 * Move to first non-mask character position.
					 */
					if (szMask != null) {
						while (minSel_ < maxSel_) {
							// A shifted Home skips leading picture or blank positions.
							if (szMask[minSel_] == 'P' || szText[minSel_] == ' ')
								setMin(minSel_ + 1);
							else
								break;
						}
					}
				}
				else {
					setMin(maxSel_ = caret_);
					if (szMask != null) {
						// Starting from -1, findRightPosition() lands on the first input position.
						maxSel_ = -1;
						setMin(maxSel_);
						maxSel_ = findRightPosition(maxSel_);
						setC(maxSel_);
					}
				}
			}
			else {
				int c = caret_;
				int max = text_.length();

				/*
				 * On an new/empty line with just the EOL character.
				 */
				if (c >= max)
					c = Math.max(0, max - 1);

				/*
				 * Handle the case at the start of line.
				 * If char = '\n' then at the end of a line
				 * so go back one.
				 */
				if (c > 0) {
					char ch = text_.charAt(c);
					if (ch == '\n' || ch == '\r')
						c--;
				}
				for (; c > 0; c--) {
					char ch = text_.charAt(c);
					if (ch == '\n' || ch == '\r')
						break;
				}
				// Steps past the line break so the caret sits on the first character of the line.
				if (c > 0)
					c++;
				setCaretPosition(c);
				setXStart(0);
				if (shift)
					maxSel_ = anchor_;
			}

			consumePaint(e);
			return;

		case KeyEvent.VK_DELETE: {
			int max = text_.length();
			if (minSel_ == maxSel_) {
				if (maxSel_ >= max) {
					return;
				}
				++maxSel_;
			}
			deleteSelected();
			repaint();
			return;
		}

		case KeyEvent.VK_UP:
			if (type_ == AREA) {
				// The column is taken from st_, the start of the current line.
				int offset = caret_ - st_;
				int c = caret_;
				int max = text_.length();
				if (max == 0) return;
				if (c >= max)
					c = Math.max(0, max - 1);

				/*
				 * Back to the start of the current line,
				 * then to the start of the previous one.
				 */
				char ch = text_.charAt(c);
				if (c > 0 && (ch == '\n' || ch == '\r'))
					c--;
				for (; c > 0; c--) {
					ch = text_.charAt(c);
					if (ch == '\n' || ch == '\r')
						break;
				}
				if (c > 0)
					c--;
				for (; c > 0; c--) {
					ch = text_.charAt(c);
					if (ch == '\n' || ch == '\r')
						break;
				}
				if (c > 0)
					c++;

				/*
				 * Step forward by the offset, stopping at the line end.
				 */
				for (int k = 0; c < max && k < offset; c++, k++) {
					ch = text_.charAt(c);
					if (ch == '\n' || ch == '\r')
						break;
				}
				// The caret keeps its column on the previous line, or stops at that line's end if
				// it is shorter.
				setC(c > max ? max : c);
				setMin(maxSel_ = caret_);
				consumePaint(e);
				return;
			}
			if (((GXItem)item_).type_ == 101 || ((GXItem)item_).type_ == 102) {
				return;
			}
			// In a single line field up works like left.

		case KeyEvent.VK_LEFT:
			int ii = findLeftPosition(caret_, true);
			// Negative: how many positions the caret moves left.
			int jj = ii - caret_;  // Number of iterations to get here.
			setC(ii);

			if (caret_ > 0) {
				if (caret_ <= st_+ xstart_)
					setXStart(xstart_ - (hVis_ ? 8 : jj));
				if (xstart_ < 0) {
					setXStart(0);
				}
			}

			if (shift) {
				if (caret_ > anchor_) {
					setMin(anchor_);
					maxSel_ = caret_;
				}
				else {
					setMin(caret_);
					maxSel_ = anchor_;
				}
			}
			else
			if (ctl) {
				setCaretPosition(0);
				setXStart(0);
			}
			else {
				setMin(maxSel_ = caret_);
			}

			consumePaint(e);
			return;

		case KeyEvent.VK_DOWN:
			if (type_ == AREA) {
				int offset = caret_ - st_;
				int c = caret_;
				int max = text_.length();
				if (max == 0) return;

				/*
				 * Find the end of the current line.
				 */
				for (; c < max; c++) {
					char ch = text_.charAt(c);
					if (ch == '\n' || ch == '\r')
						break;
				}
				if (c == max) return;
				// Steps past the line break onto the next line; with no later break the caret
				// stays.
				c++;

				/*
				 * Step forward by the offset, stopping at the line end.
				 */
				for (int k = 0; c < max && k < offset; c++, k++) {
					char ch = text_.charAt(c);
					if (ch == '\n' || ch == '\r')
						break;
				}
				setC(c > max ? max : c);
				setMin(maxSel_ = caret_);
				consumePaint(e);
				return;
			}
			if (((GXItem)item_).type_ == 101 || ((GXItem)item_).type_ == 102) {
				return;
			}
			// In a single line field down works like right.

		case KeyEvent.VK_RIGHT:

			int n = text_.length();
			boolean fSetStart = false;

			if (caret_ == n) return;

			if (hVis_) {
				char ch = text_.charAt(caret_);
				// With a horizontal scroller, moving over a line break resets the scroll to the
				// line start.
				if (ch == '\n' || ch == '\r') {
					fSetStart = true;
					setXStart(0);
					setC(caret_ + 1);
				}
			}

			if (!fSetStart) {
				setC(findRightPosition(caret_));
			}

			if (caret_ > n) setC(n);

			if (shift) {
				if (caret_ > anchor_) {
					maxSel_ = caret_;
					setMin(anchor_);
				}
				else {
					maxSel_ = anchor_;
					setMin(caret_);
				}
			}
			else if (ctl) {
				setCaretPosition(text_.length());
			}
			else {
				setMin(maxSel_ = caret_);
			}

			consumePaint(e);
			return;


		/*
		 * The +/- keys are left to the key listeners.
		 */
		case KeyEvent.VK_ADD:
		case KeyEvent.VK_SUBTRACT:
			if (((GXItem)item_).type_ == 102) {
				return;
			}
			return;

		/*
		 *	Handle CTRL-key events.
		 */
		case KeyEvent.VK_X:
		case KeyEvent.VK_C:

			if (ctl) {
				// Password items refuse copy and cut.
				if (item_ != null && item_.fPass_) { GUtil.beep(); return; }
				try {
					if (GUtil.ie) {
						PolicyEngine.assertPermission(PermissionID.SYSTEM);
					}
					else if (GUtil.ns) {
						PrivilegeManager.enablePrivilege("UniversalSystemClipboardAccess");
					}
				}
				catch (Throwable t) { return; }

                try {
					StringSelection ss = new StringSelection(text_.substring(minSel_, maxSel_));
					clipboard_.setContents(ss, null);
				}
				catch(Exception ex) { }

				if (keyCode == KeyEvent.VK_X) {
					deleteSelected();
					consumePaint(e);
				}
				return;
			}

			return;

		case KeyEvent.VK_V:

			if (ctl) {

				if (!item_.allowPaste()) return;

				Transferable content = null;

				/*
				 * Clipboard access needs the browser privilege.
				 */
				try {
					if (GUtil.ie) {
						PolicyEngine.assertPermission(PermissionID.SYSTEM);
					}
					else if (GUtil.ns) {
						PrivilegeManager.enablePrivilege("UniversalSystemClipboardAccess");
					}
				}
				catch (Throwable t) { return; }

				try {
					content = clipboard_.getContents(this);
				}
				catch(Exception ex) { }

				try {
					String paste = (String)content.getTransferData(DataFlavor.stringFlavor);

					/*
					 * Get the clipped pad string, then create
					 * the new full string to pass to setText().
					 */
					sb.setLength(0);
					sb.append(paste);

					/*
					 *	Replace control characters with spaces.
					 */
					int len = paste.length();
					// Control characters, line breaks included, become spaces so a paste stays on
					// one line.
					for (int z = 0; z < len; z++) {
						int type = Character.getType(sb.charAt(z));
						if (type == Character.CONTROL) {
							sb.setCharAt(z, ' ');
						}
					}

					paste = new String(sb);

					/*
					 * Handle any selected text
					 */
					sb.setLength(0);
					if (minSel_ > 0) {
						sb.append(text_.substring(0, minSel_));
					}

					sb.append(paste);
					sb.append(text_.substring(maxSel_));

					/*
					 * Trim the string to max length.
					 */
					int i = item_.maxLength_;
					// A positive maxLength_ cuts off whatever goes past it.
					if (i > 0) {
						if (sb.length() > i) {
							sb.setLength(i);
						}
					}
					/*
					 * Handle mask case.
					 */
					if (szMask != null) {
						// Pasted text takes the case each mask position asks for.
						for (int k = 0; k < Math.min(szMask.length, sb.length()); k++) {
							sb.setCharAt(k, modifyCase(sb.charAt(k), szMask[k]));
						}
					}

					paste = new String(sb);
					setText(paste);

					consumePaint(e);
					return;
				}
				catch(Exception ex) { return; }
			}

			return;
		}

		/*
		 * Action keys are left to the browser.
		 */
		if (e.isActionKey()) {
			return;
		}
	}

	/**
	 * Helper function to delete the current selected range.
	 * Generally needs to be called after cut, backspace, delete or a type.
	 */
	private void deleteSelected() {
		if (szMask != null) {
			// Selected input positions are blanked and shifted out; picture positions are never
			// changed.
			if (szMask[minSel_] != 'P')
				szText[minSel_] = ' ';
			for (int x = minSel_ + 1; x < maxSel_; x++) {
				if (szMask[x] != 'P')
					szText[x] = ' ';
			}
			shiftLeft();
			setCaretPosition(minSel_);
			text_ = getString(szText);
		}
		else {
			sb.setLength(0);
			int max = text_.length();
			// A stale selection past the text end becomes an empty selection at the end.
			if (minSel_ > max) {
				maxSel_ = max;
				minSel_ = max;
			}
			sb.append(text_.substring(0, minSel_));
			if (maxSel_ < text_.length()) {
				sb.append(text_.substring(maxSel_));
			}
			setCaretPosition(minSel_);

			if (xstart_ >= caret_) {
				setXStart(caret_ - 8);
				if (xstart_ < 0)
					setXStart(0);
			}

			text_ = new String(sb);
		}
	}
	public void keyReleased(KeyEvent e) {
	}


	public void keyTyped(KeyEvent e) {

		G.event_ = e;

		keyChar = e.getKeyChar();

		if (item_ != null && item_.case_ != ' ') {
			char c = item_.case_;
			if (c == 'U') {
				keyChar = Character.toUpperCase(keyChar);
			}
			else if (c == 'L') {
				keyChar = Character.toLowerCase(keyChar);
			}
		}

		/*
		 * Keep a flag here that we can check for ctrl-keys to be single stepped.
		 */
		boolean ctl = e.isControlDown();

		switch (keyCode) {
		case KeyEvent.VK_BACK_SPACE:
		case KeyEvent.VK_TAB:
		case KeyEvent.VK_ENTER:
		case KeyEvent.VK_ESCAPE:
		case KeyEvent.VK_ADD:
		case KeyEvent.VK_SUBTRACT:
		case KeyEvent.VK_DELETE:
			return;

		case KeyEvent.VK_X:
		case KeyEvent.VK_V:
		case KeyEvent.VK_C:
			if (ctl) return;
		}

		if (ctl) return;

		if (item_ == null) return;

		if (szMask != null) {

			// Typing past the last mask position shows the field-length error.
			if (minSel_ >= maskLen) {
				int x = 0;
				for (int j = 0; j < maskLen; j++) {
					if (szMask[j] != 'P') x++;
				}
				showError(item_, this, minSel_, (GTextMsg.getText(13, GUtil.f(x))));
				e.consume();
				return;
			}

			keyChar = modifyCase(keyChar, szMask[minSel_]);

			/*
			 * Run pre-exit validation
			 */
			if (fPreExit_) {
				if (item_ != null && false == item_.isValidPreExit(szText, keyChar, minSel_, maxSel_)) {
					e.consume();
					return;
				}
			}

			/*
			 * Is this character valid for the mask position?
			 */
			if (!validChar(keyChar, szMask[minSel_])) {

				boolean fError = true;

				/*
				 * Is this position blankable?
				 *
				 * If so and the key matches the next picture character,
				 * the key is not an error; the cursor skips past that
				 * picture character instead.
				 */
				if (isBlankable(szMask[minSel_])) {

					/*
					 * Get the next character in the picture - if its the same
					 * character then place cursor on the next position.
					 */
					int k = minSel_ + 1;
					// On a blankable position, a key equal to the next picture character jumps the
					// caret past it without an error.
					int l = szPicture.length;
					if (k < l) {
						if (szPicture[k] == keyChar) {
							fError = false;
							k++;
							if (k < l)
								setCaretPosition(k);
						}
					}
				}

				e.consume();
				if (fError)
					showError(item_, this, minSel_, getValidCharText(szMask[minSel_]));
				else
					repaint();
				return;
			}

			/*
			 * Allow the user to type over a character - That is
			 * - If one char is selected - type over it and shift
			 * - If multiple chars are selected - type first and shift
			 *   - Smart shift will ignore mask positions.
			 */
			if (maxSel_ - minSel_ > 0) {
				// Replaces a selection: its input positions are blanked and the text is closed up
				// before the key is inserted.
				for (int l = minSel_; l < maxSel_; l++) {
					if (szMask[l] != 'P')
						szText[l] = ' ';
				}
				shiftLeft();
				maxSel_ = minSel_;
				setC(minSel_);
			}

			// The last non-picture mask position; if it already holds a non-blank character the
			// field is full and another insert would push data off the end.
			int c = maskLen - 1;
			while (c != 0 && szMask[c] == 'P') c--;

			/*
			 * Allow us to type greater than data when it's a search on large key.
			 */
			boolean fmax = false;
			if (item_  instanceof GCombo) {
				GCombo cbo = (GCombo)item_;
				fmax = cbo.getSearch();
			}

			if (minSel_ > maskLen - 1 || (szText[c] != ' ' && !fmax)) {
				int x = 0;
				for (int j = 0; j < maskLen; j++) {
					if (szMask[j] != 'P') x++;
				}
				showError(item_, this, minSel_, GTextMsg.getText(13, GUtil.f(x)));
				e.consume();
				return;
			}

			/*
			 * If we are currently 'on' a picture character
			 * we will put our character in the field.  Skip and look
			 * for the next mask position that allows the character.
			 */
			if (szMask[minSel_] == 'P') {
				/*
				 * Position cursor on this postion - findRightPosition() will
				 * do the real work.
				 */
				setMin(minSel_ - 1);
				maxSel_--;
				setCaretPosition(findRightPosition(minSel_));
			}

			keyChar = modifyCase(keyChar, szMask[minSel_]);

			if (!validChar(keyChar, szMask[minSel_])) {
				GUtil.beep();
				e.consume();
				return;
			}

			shiftRight();

			/*
			 * If the search is allowed on this item (CBO).
			 * And we current caret position is at the end, then
			 * back one.
			 */
			if (fmax && caret_ == szMask.length)
				caret_--;

			/*
			 * We want to break the caret setting and the string creation
			 * into separate steps.  That is if we get the post-exit
			 * validation failing, we need to put the caret at the position
			 * we entered the data - not at the next position.
			 */
			int newcaret = caret_;
			setCaretPosition(findRightPosition(caret_));

			/*
			 * Run post-exit validation
			 */
			if (item_ != null && fPostExit_) {
				if (false == item_.isValidPostExit(szText)) {
					// If post-exit validation fails, the caret goes back to where the key was
					// typed.
					setCaretPosition(newcaret);
					GUtil.beep();
					e.consume();
					return;
				}
			}

			if (szMask == null) stripRight();

			text_ = getString(szText);

		}
		else {
			if (minSel_ != maxSel_) {
				deleteSelected();
			}

			sb.setLength(0);
			try {
				sb.append(text_.substring(0, caret_));
			}
			catch (Exception ex) {
				// A caret past the text end is moved to the end, so the key is appended.
				caret_ = text_.length();
				sb.append(text_);
			}
			sb.append(keyChar);
			if (caret_ < text_.length())
				sb.append(text_.substring(caret_));

			String s = new String(sb);

			if (fNumber_) {
				checkAndSetValue(item_, this, s, caret_);
			}
			else {

				if (item_ != null) {
					int maxl = item_.maxLength_;
					// A maxLength_ of -1 means no limit.
					if (maxl != -1 && s.length() > maxl) {
						showError(item_, this, minSel_, GTextMsg.getText(13, GUtil.f(maxl)));
						e.consume();
						return;
					}
				}

				text_ = s;
				setCaretPosition(caret_ + 1);
			}
		}

		consumePaint(e);
	}

	public void mouseExited(MouseEvent e) {
		G.event_ = e;
		G.setTextWatcher(null);
	}

	public void mouseEntered(MouseEvent e) {
		G.event_ = e;
        setCursor(Cursor.getPredefinedCursor(item_.isFrozen() ? Cursor.DEFAULT_CURSOR : Cursor.TEXT_CURSOR));
		item_.getGPanel().fBlockMouseMove_ = true;
		G.setTextWatcher(item_);
	}

	public void mousePressed(MouseEvent e) {
        G.event_ = e;

		if (item_.isFrozen()) return;

		G.startTip(false);
		G.setFlyOff(true);

		if (e.getSource() != this)	return;

		/*
		 * Number fields keep their caret.
		 */
		if (fNumber_) return;

		anchor_ = getMousePos(e, false);
		setCaretPosition(anchor_);
		repaint();
		e.consume();
	}

	/**
	 * Return the caret position according to the mouse event coords
	 * passed in.
	 */
	protected int getMousePos(MouseEvent e, boolean fFinal) {
		if (displayed_ == null) {
			if (type_ == FIELD) {
				if (szMask != null)
					displayed_ = getTextFull(text_, szMask, szPicture, null);
				else
					displayed_ = text_;
			}
			else
				displayed_ = "";
		}

		int x = e.getX() - xadjust_;
		int ii = 0;
		int pixelPos = 0;
		char[] cc = displayed_.toCharArray();
		int cs = cc.length;

		/*
		 * Calc the caret position.
		 */
		if (x < 0) {
			// Left of the text area the caret goes to the first visible character, one less while
			// dragging so the view scrolls.
			ii = xstart_;
			if (fFinal == true) ii--;
		}
		else {
			if (displayed_.trim().length() != 0) {
				for (ii = 0; ii < cs; ii++) {
					pixelPos += charWidth(cc[ii]);
					/*
					 * Check for next position using the charWidth of the
					 * next position / 2.
					 */
					int jj = 0;
					if ((ii + 1) < cs) {
						// A click counts for the next character once it passes half that
						// character's width.
						jj = (charWidth(cc[ii + 1]) / 2);
					}
					if (pixelPos >= x + jj) break;
				}
			}

			/*
			 * If we're scrolling - add to base pos.
			 */
			ii += xstart_;
		}
		return ii;
	}

	public final void setLocation(int x, int y) {
		if (getLocation().x != x || getLocation().y != y)
			setBounds(x, y, getSize().width, getSize().height);
	}

	public final void setSize(int x, int y) {
		if (getSize().width != x || getSize().height != y)
			setBounds(getLocation().x, getLocation().y, x, y);
	}

	public final void setBounds(int x, int y, int w, int h) {
		int cx = getLocation().x;
		int cy = getLocation().y;
		int cw = getSize().width;
		int ch = getSize().height;

		/*
		 * Ignore calls that don't change our bounds.
		 */
		if (cx != x || cy != y || cw != w || ch != h) {
			// Any change to the bounds resets caret, selection and the cached displayed text.
			maxSels_ = -1;
			minSels_ = -1;

			/*
			 * Reset our caret and displayed text
			 */
			anchor_ = 0;
			setCaretPosition(0);
			displayed_ = null;

			/*
			 * Set our new bounds
			 */
			super.setBounds(x, y, w, h);
			this.cx = w;
			this.cy = h;

			/*
			 * When we grow past the paint buffer it has to be recreated.
			 */
			fRebuild_ = fRebuild_ || bcx < w || bcy < h;
		}
	}

	/**
	 * We can ignore the click if we're frozen.
	 */
	public void mouseClicked(MouseEvent e) {

		if (item_.isFrozen()) return;

		G.startTip(false);
		G.setFlyOff(false);

		if (e.getSource() != this)	return;

		//
		// We want to ignore all clicks except doubles.
		if (e.getClickCount() > 1) {
			selectWord(e);
			repaint();
			e.consume();
		}
	}

	private void selectWord(MouseEvent e) {

		/*
		 * Get the char.
		 */
		int pos = getMousePos(e, false);
		String s = text_;

		/*
		 * Catch the new line case.
		 */
		int max = s.length();
		if (max == 0) return;
		max--;
		int start = pos;
		if (start > max) start = max;

		setMin(start);
		// Widens left and right from the clicked character to the nearest space or line break.
		for (int i = start; i >= 0; i--) {
			char ch = s.charAt(i);
			if (ch == ' ' || ch == '\n' || ch == '\r') break;
			setMin(i);
		}

		maxSel_ = start;
		for (int i = start; i < s.length(); i++) {
			char ch = s.charAt(i);
			if (ch == ' ' || ch == '\n' || ch == '\r') break;
			maxSel_ = i;
		}

		// maxSel_ was the last word character; one more makes it an exclusive end.
		maxSel_++;  // for substring end index
		anchor_ = minSel_;
		setC(minSel_);
	}

	public void mouseReleased(MouseEvent e) {
        G.event_ = e;
	}

	protected int getAdjustedCaret() {
		return caret_;
	}

	protected int getLineLength() {
		return text_.length();
	}

	/**
	 * Process any mouse drag events for highlighting.
	 */
	public void mouseDragged(MouseEvent e) {

        G.event_ = e;

		if (item_.isFrozen()) return;

		G.startTip(false);
		G.setFlyOff(true);

		if (e.getSource() != this)	return;

		if (fNumber_) return;    // Don't handle.
		if (displayed_ == null) { mousePressed(e); return; }

		setC(getMousePos(e, true));
		int adjcaret = getAdjustedCaret();

		/*
		 * Check for extensions.
		 */
		if (type_ == FIELD || hVis_) {
			if (adjcaret < xstart_) {   // Will be the same for type_=FIELD.
				if (caret_ < 0) {
					setC(0);
				}
				// Dragging past either edge scrolls eight characters.
				setXStart(xstart_ -= 8);
				if (xstart_ < 0) {
					setXStart(0);
				}
			}
			else {
				int len = displayed_.length();	// account for a caret on
												// the next line.
				if (len > 0 && adjcaret >= xstart_ + len && adjcaret < getLineLength()) {
					setXStart(xstart_ += 8);
				}
			}
		}

		if (caret_ < anchor_) {
			setMin(caret_);
			maxSel_ = anchor_;
		}
		else {
			setMin(anchor_);
			maxSel_ = caret_;
		}

		repaint();
		e.consume();
	}

	public void mouseMoved(MouseEvent e) {

        G.event_ = e;

		G.mouseMoved(this, e);

		G.setFlyOff(true);

		/*
		 * Save the mouseMove positions on the panel.
		 */
		int x = e.getX();
		int y = e.getY();

		/**
		 * get mouse pos relative to parent.
		 */
		if (this.type_ == GXTextComponent.AREA) {
			x += item_.x;
			y += item_.y;
		}

		item_.getGPanel().setMousePos(x, y);
	}

	protected int chopData(FontMetrics fm, String s, int target) {
		int w = 0;
		char[] cc = s.toCharArray();
		int ii;

		for (ii = 0; ii < cc.length; ii++) {
			w += charWidth(cc[ii]);
			if (w > target)
				break;
		}

		return ii;  // index.
	}

	protected int stringWidth(String s) {
		char[] cc = s.toCharArray();
		int w = 0;

		for (int i = cc.length - 1; i >= 0; i--) {
			w += charWidth(cc[i]);
		}
		return w;
	}

	protected String[] getTokens(String s) {
		int startpos = 0;
		int cs = s.length();

		// find the # of tokens
		int tokens = 1;
		for (int x = 0; x < cs; x++) {
			char ch = s.charAt(x);
			if (ch == '\n' || ch == '\r')
				tokens++;
		}

		String[] ss = new String[tokens];

		// fill the array, skipping each line break
		int tokenpos = 0;
		// Each line break ends a token and is skipped, so "\r\n" gives an empty token between.
		for (; startpos < cs; startpos++) {
			int st = startpos;
			for (; startpos < cs; startpos++) {
				char ch = s.charAt(startpos);
				if (ch == '\n' || ch == '\r')
					break;
			}
			ss[tokenpos++] = s.substring(st, startpos);
		}

		/*
		 * Partial lines (at end) are sometimes returned as null.
		 * Fix this to blank.
		 */
		int l = tokens;
		// Text ending in a line break leaves the last slot unfilled, so it is set to "".
		if (ss[l - 1] == null) ss[l - 1] = "";
		return ss;
	}

	/**
	 * This method will check a string for validity against a passed mask.
	 */
	static public boolean checkData(GXItem f, GPanel p, String fieldData, int col, char[] mask)
	{
		String errorMsg = null;

		char[] data = new char[mask.length];
		char[] cc = fieldData.toCharArray();
		// Data shorter than the mask leaves '\0' in the rest of the array, which fails any mask
		// position that checks the character.
		System.arraycopy(cc, 0, data, 0, Math.min(mask.length, cc.length));

		for (int x = 0; x < data.length; x++) {
			boolean ret = validChar(data[x], mask[x]);
			if (ret == false) {

				GXTextField field = p.input_;
				/*
				 * If we get an error due to a space char, then
				 * we could be smart and see if the rest of the string is
				 * blank!  That is, if our mask is UU.UUUU; and we have
				 * a string 'DT.__.__' then we should say that the field is
				 * not the length required (too short).  This checking is only
				 * done for a blank char.
				 */
				if (data[x] == ' ') {

					// Looks for a blank tail: if everything from x on is blank the error reports
					// the required length rather than a bad character.
					int j;
					for (j = x + 1; j < data.length; j++) {
						if (data[j] != ' ') break;
					}

					/*
					 * If we used all the data with blank chars, then
					 * we check to see if the length is invalid.
					 * Special case:  If the blanks start at or past the
					 * given column, the data is accepted.
					 */
					if (j >= data.length) {

						if (col != -1) {
							// With a column given, blanks that start at or beyond that column are
							// accepted as a short but complete entry.
							if (x + 1 >= col)  {
								return true;
							}
						}

						// Finds the last position that cannot be blank; message 15 is used when
						// that is the final mask position, 14 otherwise.
						for (j = mask.length - 1; j >= 0; j --) {
							if (!isBlankable(mask[j])) break;
						}

						/*
						 * Count the mask chars for the ERROR message.
						 */
						int count = 0;
						// The count skips picture positions, so it is the number of characters the
						// user has to type.
						for (int j2 = 0; j2 <= j; j2++) {
							if (mask[j2] != 'P')
								count++;
						}

						errorMsg = GTextMsg.getText((j == mask.length - 1 ? 15 : 14), Integer.toString(count));
					}
				}

				if (errorMsg == null) {
					errorMsg = getValidCharText(mask[x]);		// default
				}
				showError(f, field, x, errorMsg);
				return false;
			}
		}
		return true;
	}

	/**
	 * Return the count of characters for a GXItem key.
	 */
	static public int length(char[] szMask) {
		int c = 0;
		for (int cc = 0; cc < szMask.length; cc++) {
			switch (szMask[cc]) {
			case 'N':
			case 'n':
				c++;
				break;

			case 'a':
			case 'A':
				c++;
				break;

			case 'U':  /* uppercase */
				c++;
				break;

			case 'l':  /* lowercase */
				c++;
				break;

			case 'd':  /* lowercase with blanks */
				c++;
				break;

			case 'm':  /* alphanumericc with blanks */
				c++;
				break;

			case 'e':  /* lowercase alphanumeric with blanks */
			case 'c':  /* alphanumeric */
			case 'C':  /* Upper alphanumericc */
				c++;
				break;

			case 'M':  /* Upper alphanumericc with blanks */
				c++;
				break;

			case 'b':  /* alpha with blanks */
			case 'B':
				c++;
				break;

			default:   /* picture (don't care) */
				break;

			}
		}

		return c;
	}

	/**
	 * Check the given char for the correctness of the curent mask position.
	 * Ensure that if we're Letters, we don't have any digits.
	 * Ensure that if we're Digits, we have digits.
	 * Ensure that if we're Alphanumeric, we have alphanumeric.
	 *
	 *	N - digits
	 *	A - letters
	 *	C - letters or digits
	 *	B, M, n, m, d and e also allow blanks.
	 *
	 */
	protected final static boolean validChar(char ch, char m) {

		boolean ok = true;

		switch (m) {

		case 'N':
			ok = Character.isDigit(ch);
			break;

		case 'n':
			ok = Character.isDigit(ch) || ch == ' ';
			break;

		case 'a':
		case 'A':
			ok = Character.isLetter(ch);
			break;

		case 'b':  // Alpha with blanks
		case 'B':
			ok = Character.isLetter(ch) || ch == ' ';
			break;

		case 'c':
		case 'C':
			ok = Character.isLetterOrDigit(ch);
			break;

		case 'M':  /* upper alphanumeric with blanks */
		case 'm':  /* alphanumeric with blanks */
		case 'e':  /* lowercase alphanumeric with blanks */
			ok = Character.isLetterOrDigit(ch) || ch == ' ';
			break;

		case 'U':  /* uppercase */
			break;

		case 'd':  /* lowercase with blanks */
			ok = Character.isLetter(ch) || ch == ' ';
			break;

		case 'l':  /* lowercase */
			break;

		default:   /* picture (don't care) */
			break;
		}


		return ok;
	}

	/**
	 * Return true if the mask at this position can be blank.
	 */
	protected static boolean isBlankable(char m) {

		switch (m) {

		case 'N':
			return false;

		case 'n':
			return true;

		case 'm':
		case 'e':
			return true;

		case 'a':
		case 'A':
			return false;

		case 'b':  // Alpha with blanks
		case 'B':
			return true;

		case 'c':
		case 'C':
			return false;

		case 'M':  /* upper alphanumeric with blanks */
			return true;

		case 'U':  /* uppercase */
			return false;

		case 'd':  /* lowercase with blanks */
			return true;

		case 'l':  /* lowercase */
			return false;

		default:   /* picture (don't care) */
			return false;
		}
	}

	/**
	 * Returns the text description for the particular mask position.
	 * This text can be used in error messages, etc.
	 */
	static protected String getValidCharText(char m) {
		int errorNum = -1;
		switch (m) {

		case 'A':
		case 'a': // alpha
			errorNum = 1; // "<Alpha Only>";
			break;

		case 'B':
		case 'b':
		case 'd': // Alpha + Blanks
			errorNum = 2; // "<Alpha + Blanks Only>";
			break;

		case 'N':
			errorNum = 3; // "<Numeric>";
			break;

		case 'n': // Blank + Numeric
			errorNum = 4; // "<Numeric + Blanks>";
			break;

		case 'C': // Alphanumeric
		case 'c':
			errorNum = 5; // "<Alpha Numeric>";
			break;

		case 'M': // alphanumeric + blanks
		case 'm':
		case 'e':
			errorNum = 6; // "<Alpha Numeric + Blanks>";
			break;

		default:
			;
		}
		return GTextMsg.getText(errorNum);
	}


	/**
	 * Show an error message under the given column of the field.
	 * A text area always uses the left edge.
	 */
	private static void showError(GXItem f, GXTextComponent field, int col, String s) {
		// Text areas show the error at the left edge.
		if (field instanceof GXTextArea) {
			col = -1;
		}
		Graphics g = field.getGraphics();
		G.error(field.getParent(), f, col == -1
                ? 0
                : Math.min(g.getFontMetrics().stringWidth(field.getText().substring(0, col)),
                           f.getSize().width), s);
        g.dispose();
      }


    /**
      * Merge the text into the mask: picture positions take the picture
      * character, the other positions take the next text character.
      * Without bAddSpaces the result ends where the text runs out,
      * otherwise the rest is filled with spaces.
      * If caret is given, caret[0] receives the first input position.
      */
	static protected String getTextPart(String text, char[] mask, char[] szPic, int[] caret) {
		return getTextPart(text, mask, szPic, caret, false);
	}

	static protected String getTextPart(String text, char[] mask, char[] szPic, int[] caret, boolean bAddSpaces) {

		int x = -1;
		char[] cc = text.toCharArray();
		char[] dd = new char[mask.length];

		int jj = 0;

	    // Walks the mask; picture positions take szPic and input positions consume the next text
	    // character in order.
	    for (int ii = 0; ii < dd.length; ii++) {
			if (mask[ii] != 'P') {
				if (jj < cc.length)
					dd[ii] = cc[jj++];
				else {
					/*
					 * We allow the user to "take focus", and then exit the field,
					 * if there is at least one character in the field.
					 * If we want to fill SPACES, we ignore the EOS.
					 */
					if (bAddSpaces == false) {
						// Without bAddSpaces the result stops at the first input position with no
						// text left, so partial entries display short.
						return new String(dd, 0, ii);
					}
					else {
						dd[ii] = ' ';
					}
				}

				// Records the first input position for the caret.
				if (x == -1) x = ii;
			}
			else
				dd[ii] = szPic[ii];
		}

		/*
		 * Only set the caret if we get a reference.
		 */
		if (caret != null)
			caret[0] = Math.max(0, x);

		return new String(dd);
	}

	static protected String getTextFull(String text, char[] mask, char[] szPicture, int[] caret) {
		return getTextPart(text, mask, szPicture, caret, true);
	}

	/**
	 * Return a raw string from the passed mask string.
	 * That is, remove all P's from the string.
	 */
	static protected String getTextRaw(String text, char[] szMask) {
		int jj = 0;
		char[] cc = text.toCharArray();
		char[] dd = null;
		try {
			dd = new char[szMask.length];
		}
		catch (Exception ex) {
			System.out.println("GXTextComponent");
		}

		// Reads only positions shorter than both mask and text, and drops picture positions, so
		// the result holds only typed characters.
		int min = Math.min(szMask.length, cc.length);

	    for (int ii = 0; ii < min; ii++) {
			if (szMask[ii] != 'P') {
				if (jj >= cc.length) break;
				dd[jj++] = cc[ii];
			}
		}

		return new String(dd, 0, jj);
	}

	/**
	 * Set the item (data) for a client GXItem.
	 */
	protected void setItem(GXBaseEntry item_p) {

		/*
		 * If this is a different item then reset the anchor & caret position.
		 */
		if (item_p != item_) {
			anchor_ = 0;
			setCaretPosition(0);
		}

		item_ = item_p;

		szMask = item_p.szMask_;

		// Item type 1 is treated as a number field.
		fNumber_ = item_p.type_ == 1;

		/*
		 * Is this item a number, set number characteristics.
		 */
		if (fNumber_) {
			int df = item_p.getDF().getDecimal();
			setDecimal(df);
		}

		fPostExit_ = item_p.fPostExit_;  // table wide
		fPreExit_  = item_p.fPreExit_;

		if (szMask == null) return;
		maskLen = szMask.length;
		szPicture = item_p.szPicture_;
	}

	protected static void setDecimal(int i) {
		dec_ = i;
	}

	/**
	 * Check and set a value typed in a NUMBER field.  The value is
	 * right aligned with leading pad spaces and the caret is placed
	 * after the typed character.
	 */
	protected static boolean checkAndSetValue(GXItem item, GXTextComponent f, String s, int caret) {
		String emsg = null;
		char dc = GUtil.lang.getDecSym();
		boolean dp = true;  /* ok for DecSym */
		double nn = 0;
		boolean ok = true;

		int ss = s.length();

		/*
		 * Strip the leading padding and everything from the first
		 * space after the data.
		 */
		if (ss > 0) {
			char[] cc = s.toCharArray();
			/*
			 * Find first non-whitespace character.
			 */
			int i;
			for (i = 0; i < cc.length; i++) {
				if (cc[i] != ' ') break;
			}

			int min = i;  // Number of 'padding' leading characters

			for (; i < cc.length; i++) {
				if (cc[i] == ' ') break;
			}

			int max = i;  // End of the data

			int ipad = min;
			// Only the first run of non-space characters is kept; anything after a later space is
			// dropped.
			int ts = max;

			s = new String(cc, ipad, max - ipad);
			ss = ts - ipad;
			// Keeps the caret on the same character after leading padding is removed, clamped to
			// the end of the data.
			caret -= ipad;
			if (caret > ss)
				caret = ss;
		}

		// A lone trailing decimal symbol or a lone minus sign is an incomplete number that is
		// accepted as typed without parsing (dp false).
		if (ss > 0) {
			char dec = s.charAt(ss - 1);
			if (dec == dc && dec_ != 0) {   // Special single '.'.
				/*
				 * A trailing decimal symbol is accepted without parsing
				 * if it is the only one in the string.
				 */
				if (s.indexOf(dc) != ss - 1) {
					dp = true;
				}
				else {
					dp = false;
				}
			}
			else {
				/*
				 * Check/handle dec sym and turning field negative "-"
				 */
				if (dec == GUtil.lang.getMinus() && s.trim().length() == 1) {
					if (isPositive(item)) {
						ok = false;
						dp = false;
						emsg = GTextMsg.getText(10);
					}
					else
						dp = false;    // allow '-' character.
				}
			}
		}

		int sl = 0;  /* start at zero */

		/*
		 * Actual data - is a valid amount?
		 */
		if (ok) {
			if (ss > 0) {
				if (dp) {
					/*
					 * Test to see if dec accuray is correct
					 */
					if (dec_ != -1) {
						int di = s.indexOf(dc);
						if (di >= 0) {
							// Digits after the decimal symbol must not exceed dec_. Example: dec_
							// 2, "12.345": ss 6, di 2, 6 - 2 = 4 > 3, rejected.
							if (ss - di > dec_ + 1) {
								emsg = GTextMsg.getText(7, GUtil.f(dec_));
								int i = s.length() / 2;
								showError(item, f, i, emsg);
								return false;
							}
						}
					}
				}

				char[] cc = s.toCharArray();

				/*
				 * Find first non-whitespace character.
				 */
				int i;
				for (i = 0; i < cc.length; i++) {
					if (cc[i] != ' ') break;
				}

				sl = i;  // Number of 'padding' leading characters

				if (dp) {
					/*
					 * Test to see if integer's are correct
					 */
					if (integers_ != -1) {
						int di = s.indexOf(dc);
						if (di == -1)
							di = ss;
						// Digits before the decimal symbol, or all of them if there is none, must
						// not exceed integers_.
						if (di - sl > integers_) {
							emsg = GTextMsg.getText(8, GUtil.f(integers_));
							int z = s.length() / 2;
							showError(item, f, z, emsg);
							return false;
						}
					}

					/*
					 * Check string now for validity.
					 */
					try {
						nn = GUtil.lang.parseNum(s, sl, false);
					}
					catch(Exception e) {
						emsg = GTextMsg.getText(9);
						int z = s.length() / 2;
						showError(item, f, z, emsg);
						return false;
					}

					/*
					 * If > 0 as we do not want -0.00 reported as invalid.
					 */
					if (isPositive(item) && nn < 0) {
						emsg = GTextMsg.getText(10);
						int z = s.length() / 2;
						showError(item, f, z, emsg);
						return false;
					}
				}

			}
		}
		else {
			showError(item, f, s.length() / 2, emsg);
			return false;
		}

		/*
		 * Set the padding row.
		 * Calc the text width, to align the cursor in the correct place.
		 */
		caret -= sl;
		String data = s.substring(sl);

		Graphics g = f.getGraphics();
		FontMetrics fm = g.getFontMetrics();
		g.dispose();

		int m = fm.stringWidth(data);			/* the content */
		int wd = fm.stringWidth(" ");			/* the padding char */

		// Room for this many space widths is reserved on the right; the remaining width is filled
		// with leading spaces to right-align the number.
		int twd = 7;			// Number 0's
		if (G.isOS(3))
			twd = 5;
		// Example: width 100, space width 4, content width 20: (100 - 28 - 20) / 4 = 13 pad
		// spaces.
		int n = f.getSize().width - (twd * wd);
		n = (n - m);  /* The width - the width of the content */
		n /= wd;      /* The pad characters only */
		// A negative pad count means the content does not fit in the field.
		if (n < 0 || nn > 100000000000.0) {  // Number too large for pad, end
			emsg = GTextMsg.getText(12);
			showError(item, f, s.length() / 2, emsg);
			return false;
		}
		else {
			ensurePadWidth(n);
			String pad = pad_.substring(0, n);

			/*
			 * Construct the full string.
			 * Handle the PAD.
			 */
			String str = new StringBuffer().append(pad).append(s.substring(sl)).toString();

			padLength_ = pad.length();

			f.setText(str);
			// The caret goes after the typed character in the padded text; caret was made relative
			// to the data start above.
			f.setCaretPosition(caret + padLength_ + 1);
		}
		return true;
	}

	/*
	 * True for number items that don't allow negative values.
	 */
	protected static boolean isPositive(GXItem item) {
		// Items that are not GNumber count as allowing negatives.
		try {
			return ((GNumber)item).isPositive();
		}
		catch (Exception ex) { return false; }
	}

	/*
	 * Helper method.  Fill a string with pad characters.
	 */
	private static void ensurePadWidth(int n) {
		// The shared pad string only grows, so substring(0, n) is always in range after this.
		if (pad_ == null || pad_.length() < n) {
			char[] cc = new char[n];
			GUtil.charFill(cc, ' ');
			pad_ = String.copyValueOf(cc);
		}
	}

	/*
	 * MASK input processing.
	 */

	/**
	 * Shift the text after the selection left over the selection,
	 * skipping picture positions, and blank the freed positions.
	 */
	private final void shiftLeft() {

		// A text shorter than the mask leaves the tail of tt as '\0' for getString() to drop.
		int mins = Math.min(maskLen, szText.length);
		char[] tt = new char[maskLen];
		System.arraycopy(szText, 0, tt, 0, mins);

		/*
		 * Ensure at least ONE char shift in start/max case.
		 */
		int startb = maxSel_  + (maxSel_ - minSel_ == 0 ? 1 : 0);
		int endb   = minSel_;

		while (startb < maskLen) {
			while (startb < maskLen && szMask[startb] == 'P')
				startb++;

			if (startb < maskLen) {
				// Picture positions on the destination side keep their own character and are
				// stepped over, so data only lands on input positions.
				while (szMask[endb] == 'P') {
					tt[endb] = szText[endb];
					endb++;
				}
				tt[endb] = szText[startb];
			}
			else {
				/*
				 * We've finished copying the normal
				 * text from the mask; we now have to check
				 * to see if we've moved past any picture
				 * characters which could counteracted the
				 * extra SPACE we allowed in the above.
				 * Just reset and ++ as normal.
				 */
				startb--;
				endb--;
			}
			startb++;
			endb++;
		}

		// Every input position after the moved data is blanked; picture positions keep their
		// picture character.
		while (endb < maskLen) {
			if (szMask[endb] != 'P')
				tt[endb] = ' ';
			endb++;
		}

		System.arraycopy(tt, 0, szText, 0, maskLen);
	}

	/**
	 * Handle mask shift right.
	 */
	private final void shiftRight() {

		char[] tt = new char[maskLen];
		System.arraycopy(szText, 0, tt, 0, maskLen);
		// The typed key goes at the selection start; each following input character then moves one
		// input position to the right, and the last one falls off.
		tt[minSel_] = keyChar;

		int x1 = maskLen - 1;  /* max position */

		int endb   = minSel_;
		int startb = minSel_ + 1;

		// Runs while both cursors are inside the mask; endb trails startb, so tt is filled from
		// the unmodified szText and no char is copied twice.
		while (endb <= x1 && startb <= x1) {

			while (szMask[endb] == 'P') { endb++; }

			while (startb <= x1 && szMask[startb] == 'P') {
				tt[startb] = szText[startb];
				startb++;
			}

			if (startb > x1) break;

			tt[startb] = szText[endb];

			endb++;
			startb++;
		}

		System.arraycopy(tt, 0, szText, 0, maskLen);
	}

	/**
	 * Return a String ignoring any null '\0' entries from the
	 * tail end.
	 */
	private String getString(char[] cc) {
		int p = cc.length - 1;
		for (; p >= 0; p--) {
			// Stops at the last non-'\0' character; stripRight() turns trailing spaces into '\0'
			// so they are dropped here.
			if (cc[p] != 0) break;
		}
		p++;
		return new String(cc, 0, p);
	}

	/**
	 * Return the position to the left disregarding any mask characters.
	 */
	private final int findLeftPosition(int pos, boolean preset) {
		if (szMask != null) {
			int p = pos;

			// Steps back over picture characters directly left of pos, then one more to land on an
			// input position.
			while (p > 0) {
				if (szMask[p - 1] == 'P')
					p--;
				else
					break;
			}

			// If everything left of pos is picture, the caret stays where it was rather than
			// landing on a picture character.
			if (p == 0 && szMask[0] == 'P')
				p = pos;
			else if (p > -1) {
				p--;
			}
			if (preset)
				pos = p < 0 ? 0 : p;
			else
				pos = p;  // -1 if @ 0
		}
		else {
			if (pos > 0)
				pos--;
		}
		return pos;
	}

	/**
	 * Return the position to the right disregarding any mask characters.
	 */
	public int findRightPosition(int pos) {
		if (szMask != null) {
			int p = pos;
			// Steps forward over picture characters that follow pos, then one more; the result is
			// capped at maskLen, the end of the field.
			while (p < maskLen - 1) {
				if (szMask[p + 1] == 'P')
					p++;
				else
					break;
			}
			// p never exceeds maskLen - 1 after the loop, so this branch is not taken and the else
			// always runs.
			if (p == maskLen && szMask[maskLen] == 'P')
				p = pos;
			else
				p++;
			pos = p > maskLen ? maskLen : p;
		}
		else {
			if (pos < text_.length())
				pos++;
		}
		return pos;
	}

	/**
	 * Modify case of the passed char.
	 */
	private char modifyCase(char kc, char m) {

		char p = kc;

		switch (m) {

		case 'A':
		case 'B':
			p = Character.toUpperCase(kc);
			break;

		case 'C':
		case 'M':
			p = Character.toUpperCase(kc);
			break;

		case 'U':  /* uppercase */
			p = Character.toUpperCase(kc);
			break;

		case 'd':  /* lowercase with blanks */
		case 'e':
		case 'l':  /* lowercase */
			p = Character.toLowerCase(kc);
			break;
		}
		return p;
	}

	/**
	 * Strip ALL trailing spaces.
	 */
	private void stripRight() {
		// Trailing spaces are kept when the key typed was a space.
		if (keyChar != ' ') {
			for (int i = szText.length - 1; i >= 0; i--) {
				if (szText[i] == ' ')
					szText[i] = 0;
				else
					break;
			}
		}
	}

	public boolean setFocus(boolean fFocus) {
		if (item_ != null) {
			if (item_.getGPanel().lastE_ instanceof KeyEvent) {
				setCaretPosition(0);
			}

			repaint();
		}
		return true;  /* all items just processed true/false */
	}

	public void setVisible(boolean bVisible) {
		if (isVisible() != bVisible) super.setVisible(bVisible);
	}

	public final boolean isFocusTraversable() {
		return false;
	}

	/**
	 * JAVA2: KeyEventDispatcher
	 */
	protected void addKeyboard() {
    	if (G.isJava2Ex())
    		myKeyEventDispatcher = new GXKeyEventDispatcher(this);
   	}

   	public boolean dispatchKeyEvent(KeyEvent e) {

   		GPanel gpanel = G.getPanelFocus();

   		// While a GCalc panel has focus its key presses go to it and everything else is swallowed.
   		if (gpanel instanceof GCalc) {
   			isCalc_ = true;
   			GCalc gcalc = (GCalc)gpanel;
   			if (e.getID() == KeyEvent.KEY_PRESSED) {
   				gcalc.handleKeyEvent(e);
   			}
   			return true;
   		}

   		// The first event after leaving the calculator is swallowed too.
   		if (isCalc_) {
   			isCalc_ = false;
   			return true;
   		}

   		GXItem focus = gpanel.getFocusItem();
   		if (focus == null) return true;

   		if (true == focus.processKey(e))
			return true;

    	// Keys the focused item leaves unhandled go to the panel's input field.
    	gpanel.input_.processKey(e);
    	return true;
   	}

	/**
	 * JAVA2: KeyEventDispatcher
	 */
    public boolean processKey(KeyEvent e) {

    	if (e.getID() == KeyEvent.KEY_PRESSED) {
    		keyPressed(e);
			// The panel's listener sees each key after this component has handled it.
			G.getPanelFocus().myKeyListener.keyPressed(e);  // preprocessor.
    	}
    	else
    	if (e.getID() == KeyEvent.KEY_TYPED) {
    		keyTyped(e);
			G.getPanelFocus().myKeyListener.keyTyped(e);  // preprocessor.
    	}
    	else
    	if (e.getID() == KeyEvent.KEY_RELEASED) {
    		keyReleased(e);
			G.getPanelFocus().myKeyListener.keyReleased(e);  // preprocessor.
    	}

    	return true;
    }
}
