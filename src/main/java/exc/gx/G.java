package exc.gx;

import com.ms.security.PermissionID;
import com.ms.security.PolicyEngine;

import exc.client.GHost;
import exc.com.GData;
import exc.com.GRow;
import exc.com.GUtil;
import exc.com.GVector;
import exc.com.GXDNumber;
import exc.com.GXLangText;
import exc.com.WCDate;
import exc.fe.FeProfile;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.SystemColor;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Stack;
import java.util.Vector;

import javax.swing.SwingUtilities;

import netscape.security.PrivilegeManager;

/**
 * Every member is static; extending GUtil lets callers reach GUtil helpers such as getTokens and
 * abort through G as well.
 */
public class G extends GUtil
{
	public final static boolean real = true;

	//
	//	the follow are for the Work array row
	public final static int WRK_PREPNAME = 0;
	public final static int WRK_SUBNAME  = 1;
	public final static int WRK_APPNAME  = 2;
	public final static int WRK_ROUTE = 3;
	public final static int WRK_ORIGRPTKEY = 4;

	public final static int RESIZE = 1;
	public final static int MOVE = 2;

	// references
	public final static String REJECT = "REJECT";
	public final static String PREPARERS = "PREP";
	public final static String USER = "USER";
	public final static String PROFILE = "PROFILE";
	public final static String PREFILL = "SYS@PREFILL";
	public final static String PDA = "SYS@PDALIST";
	public final static String OPTIONS = "OPTIONS";
	public final static String WORK = "WRK";
	public final static String WORKLIST = "WORKLIST";

	//
	//	buttons
	public final static int TOP = 0;
	public final static int BOTTOM = 1;
	public final static int LEFT = 2;
	public final static int RIGHT = 3;
	public final static int CENTER = 4;

	//
	//	Borders
	public final static int ETCHIN = 2;
	public final static int ETCHOUT = 3;
	public final static int RAISED = 4;
	public final static int INSET = 5;
	public final static int ROUND = 6;
	public final static int ETCHROUND = 7;

	//
	//	cybutton
	public static int CYBUTXP = 44;
	public static int CYBUTCLASSIC = 22;

	protected final static double MAX_NUMBER = 100000000000.;
	protected final static int ITEM_ENTRY = 0;
	protected final static int ITEM_NUMBER = 1;
	protected final static int ITEM_TEXTAREA = 2;
	protected final static int ITEM_TEXT = 3;
	protected final static int ITEM_LTEXT = 4;
	protected final static int ITEM_GROUPBOX = 5;
	protected final static int ITEM_CHOICE = 6;
	protected final static int ITEM_PICTURE = 7;
	public final static int ITEM_SPREAD = 8;
	protected final static int ITEM_PANEL = 9;
	protected final static int ITEM_CALCULATOR = 10;
	protected final static int ITEM_CALENDAR = 11;
	protected final static int ITEM_INTERNAL = 12;
	protected final static int ITEM_DRAW = 13;
	protected final static int ITEM_CUSTOM = 100;
	protected final static int ITEM_COMBO = 101;
	protected final static int ITEM_DATE = 102;
	protected final static int ITEM_NUMCALC = 103;
	protected final static int ITEM_CHECKBOX = 104;
	protected final static int ITEM_RADIOGROUP = 105;
	protected final static int ITEM_BUTTONGROUP = 106;
	protected final static int ITEM_BUTTON = 107;
	protected final static int ITEM_LIST = 108;
	protected final static int ITEM_TABS = 109;
	protected final static int ITEM_TOOLBAR = 110;

	//
	//	some useful contants
	protected final static int NA = 0;
	protected final static int ITEM_INPUT_CX = 50;
	protected final static int ITEM_INPUT_CY = 16;
	protected final static int ITEM_ALIGN_SPACER = 2;

	//
	//	some fonts and colors
	public static Font DEFAULT_FONT = null;
	public static Font INST_FONT = null;
	public static Font INST_FONT_BOLD = null;
	public static Font TIP_FONT = null;
	public static Font TOOL_FONT = null;
	public static Font FONT_BIG = null;
	public static Font FONT_BOLD = null;
	public static Font FONT_ITALIC = null;
	public static Font TIMES13 = null;

	public static Color COLOR_MAIN_BACKGROUND;
	public static Color COLOR_PANEL_BACKGROUND;
	public static Color COLOR_DIALOG_BACKGROUND;
	public static Color COLOR_HILITE_BACK;
	public static Color COLOR_HILITE_TEXT;
	public static Color COLOR_SELECTED;
	public static Color COLOR_SELECTED_BACK;
	public static Color COLOR_BUTTON;
	public static Color COLOR_BUTTON_HILITE;
	public static Color COLOR_BUTTON_BORDER;
	public static Color COLOR_DISABLED_BACK;
	public static Color COLOR_DISABLEDTEXT_BACK;
	public static Color COLOR_DISABLED;
	public static Color COLOR_SCROLLBAR;
	public static Color COLOR_MOUSEOVER;
	public static Color COLOR_LISTHEADER;
	public static Color COLOR_LISTHEADER_HILITE;
	public static Color COLOR_ENTRY_BACK;
	public static Color COLOR_ENTRY_TEXT;
	public static Color COLOR_ENTRY_BORDER;
	public static Color COLOR_CONTROL_TEXT;
	public static Color COLOR_TIP_BACK;
	public static Color COLOR_TIP_TEXT;
	public static Color COLOR_TOOLBAR;
	public static Color COLOR_TABS;
	public static Color COLOR_INST;

	public static final Color MS_GRAY = new Color(224, 224, 224);

	//
	//	lines for group boxes
	protected final static int GROUPBOX = 0;
	public final static int LINE = 1;
	//
	//	tab line style
	public final static int NOLINES = 0;
	public final static int YLINES = 1; // dont mess with these values!
	public final static int XLINES = 2; // dont mess with these values!

	/**
	 * Ring of the last five frames given to setFrame; frameIndex_ is the slot of the current one,
	 * and -1 means none is set or all were removed.
	 */
	private static final int framesToKeep_ = 5;
	private static int frameIndex_ = -1;
	private static Frame[] frames_ = new Frame[framesToKeep_];

	protected static Frame frame_ = null; // beware!
	protected static GPanel main_ = null; // beware!

	/**
	 * Host connection made by setHost; getNewHost builds a fresh one from sessionID_ and port_
	 * when a port was set, otherwise from http_ and cgi_.
	 */
	private static GHost session_ = null;
	private static String sessionID_ = null;
	private static int port_ = 0;
	private static String cgi_ = null;
	private static URL http_ = null;

	public final static int OS_UNKNOWN = 0;
	public final static int OS_WIN = 1;
	public final static int OS_MAC = 2;
	public final static int OS_SUN = 3;
	public final static int OS_AIX = 4;
	public final static int OS_LINUX = 5;

	public final static int VENDOR_UNKNOWN = 0;
	public final static int VENDOR_MS = 1;
	public final static int VENDOR_NC = 2;

	protected final static int tipMillis_ = 400;

	private final static boolean trace = false;

	public static GXVarMon vars = null;
	public static GXExrMon exr = null;

	/**
	 * Fonts cached by getFont under a key of family, style, '|' and size; fontBuffer_ is the
	 * single scratch buffer that builds that key.
	 */
	private static Hashtable fontHash_ = new Hashtable(50);
	private static StringBuffer fontBuffer_ = new StringBuffer(80);

	/**
	 * Evaluated once when the class loads, so until setLastDateUsed is called it holds the date of
	 * class loading.
	 */
	private static double lastDateUsed_ = today();

	/**
	 * One-shot flag: getBlockMouse returns it and resets it to false.
	 */
	private static boolean blockMouse_ = false;

	private static GCalc calc_ = null;
	private static GXFly fly_ = null;
	private static GXWatcher tip_ = null;
	private static Thread tipThread_ = null;
	private static Thread abortThread_ = null;
	private static GPanel panelFocus_ = null;

	/**
	 * Panels by name, filled by registerObject and reused by createObject; setProtect walks every
	 * entry and clearObjects removes groups of them.
	 */
	private static Hashtable objectHash_ = new Hashtable(200);
	private static Hashtable profileHash_ = new Hashtable(10);

	/**
	 * Open GXPop dialogs in the order they were shown; pop only restores focus when the closing
	 * dialog is the last element, and shutdown closes every entry.
	 */
	private static Vector pops_ = new Vector();

	protected static GXItem trackingObject_ = null;
	/**
	 * Stack of items that asked for tracking; setTracking keeps trackingObject_ equal to its top,
	 * or null when it is empty.
	 */
	private static Stack tracking_ = new Stack();
	public static GXClipboard clipboard = null;

	protected static Image butDown_ = null;
	protected static Image butUp_ = null;

	private static int vendor_ = VENDOR_UNKNOWN;
	private static int os_ = OS_UNKNOWN;

	public static GData data = null;
	/**
	 * Screen-sized offscreen image and its Graphics, created once by getGr and shared by every
	 * caller.
	 */
	private static Graphics gr_ = null;
	private static Image im_ = null;

	/**
	 * smartList holds each list's rows. smartListAttrs holds one row per list: column 0 is the
	 * edit flag Y or N, column 1 the full save type text such as "M^5", and column 2 the save
	 * count. smartListTags holds the tag/text pairs of tagged lists.
	 */
	private static GRow smartList = null;
	private static GRow smartListAttrs = null;
	private static Hashtable smartListTags = null;
	/**
	 * Part 2 of the open profile, holding the saved copy of each list by name; last_ is its LASTS
	 * row, where saveVar stores variable values and loadVar reads them back.
	 */
	private static GRow form1_ = null;
	private static GRow last_ = null;
	/**
	 * Set by openForm and init; reload returns it once and clears it.
	 */
	private static boolean nl_ = true;
	protected static GXItem lastMove_ = null;

	/**
	 * Package prefix put in front of class names by createObject, newObject and swizzle when a
	 * name does not already start with it.
	 */
	private static String qualifier_ = null;
	/**
	 * Shared buffer reused by every cl call.
	 */
	private static StringBuffer cl_ = new StringBuffer();

	/**
	 * Scratch buffers for varSub, created in init, so varSub needs init to have run whenever the
	 * text contains "L(".
	 */
	private static StringBuffer vsValue_ = null;
	private static StringBuffer vsName_ = null;

	/**
	 * Month and day names, split from the MNS and DYS strings on first use; init resets them so a
	 * new language is picked up.
	 */
	private static String[] days_ = null;
	private static String[] months_ = null;

	public static String NLSFORMC = "NLSFORMC";

	public static String NLSFORM  = "NLSFORM";
	public static String NLSBASE  = "NLSBASE";

	private static String prodid_ = "";
	public static String LANGPRO_DEF = "lang.pro";
	public static String LANGPRO = "";
	/**
	 * Language descriptor used when SYS@LANGSTART is empty; init registers it with
	 * GUtil.addLanguage and takes the text before the first '~' as the language id.
	 */
	private static final String NLSSTART =
		"en_US~English (USA)~mm/dd/yy^1~.^,^3^-^-1.1";
	private static String rfName_ = null;
	/**
	 * rc_ is the base table and rf_ the form table (form strings followed by form-common strings).
	 * rs_ is the table for the form chosen by setFormNLS, the same object as rf_ until another is
	 * chosen.
	 */
	private static GXLangText rc_ = null;
	private static GXLangText rf_ = null;
	private static GXLangText rs_ = null;
	private static String locale_ = null;
	private static String nlsform_ = null;
	private static GRow langPro_ = null;

	/**
	 * Equals letters2int("*"): 0x406f is 16495, the OR of the bits for E, A, P, C, X, U and S
	 * (1+2+4+8+32+64+16384), without D (16) or B (32768).
	 */
	public final static int WHODEF = 0x406f;
	public static GFilterInt filter_ = null;
	public static InputEvent event_ = null;
	private static String access_ = "";

	private static boolean useLangPro_ = true;
	/**
	 * When false, missing strings and language load failures no longer call GUtil.abort, and
	 * fetchLang carries on to its later steps instead of returning its error text.
	 */
	private static boolean fAbort_ = true;
	/**
	 * Prefix used by fncmp; setCompId replaces it.
	 */
	private static String cmpid_ = "CMP";

	public static boolean isJava2_ = false; // are we running on a Java 2 compliant Browser?
	/**
	 * Set in init when java.version starts with none of 1.1, 1.2 or 1.3; when true, init calls
	 * GXKeyEventDispatcher.reset.
	 */
	public static boolean isJava2Ex_ = false;

	/**
	 * Created on the first Java 2 pop call and reused for every later one.
	 */
	private static GXPopEx popit_ = null;

	private static GXDraw drawObj_ = null;

	public static int UI_CLASSIC = 0;
	public static int UI_XP = 1;
	/**
	 * Chosen in init from SYS@UI_XP; it decides the drawing object, the color defaults and the
	 * corner shape of group boxes.
	 */
	private static int ui_ = UI_CLASSIC; // default

	/**
	 * Points form1_ at part 2 of the profile and last_ at its LASTS row, and sets nl_ so the next
	 * reload call returns true.
	 */
	public static void openForm(GRow profile)
	{
		form1_ = FeProfile.getPart(profile, 2);
		last_ = form1_.getRow("LASTS");
		nl_ = true;
	}
	/**
	 * Rebuilds all list state from scratch. Each LIST entry is '~' separated: name, edit flag with
	 * optional '^' sort, save type with optional '^' count, source kind with '^' flags, then a
	 * table name or literal items. For example "CITY~Y^A~M^10~V~Paris~Rome" gives list CITY,
	 * editable, sorted ascending, save type M keeping 10, seeded with Paris and Rome. Needs init
	 * to have set vars; with no profile and no earlier form it saves into fresh empty rows.
	 */
	public static void loadLists(GRow profile)
	{
		smartList = new GRow();
		smartListAttrs = new GRow();
		smartListTags = new Hashtable();

		if (profile != null)
		{
			openForm(profile);
		}
		if (form1_ == null)
		{
			form1_ = new GRow();
			last_ = new GRow();
		}

		String sa[] = vars.getArray("LIST");
		for (int i = 0; i < sa.length; i++)
		{
			String sa1[] = GUtil.getTokens(sa[i], '~');
			String src[] = null;
			boolean tag = false;
			if (sa1.length > 3)
			{
				// Flags after the source kind: T makes a tagged list whose items are tag^text, and
				// R runs each table line through varSub.
				String sa2[] = GUtil.getTokens(sa1[3], '^');
				boolean trs = false;
				if (sa2.length > 1)
				{
					tag = (sa2[1].indexOf("T") != -1); // if true tag list
					trs = (sa2[1].indexOf("R") != -1); // if true varsub screen
				}
				// F takes the items from the named table and V takes every field after the fourth.
				// Any other kind, or an entry of three or fewer fields, leaves src null, so no
				// seed rows are added.
				if (sa2[0].equals("F"))
				{
					src = vars.getTable(sa1[4]);
					if (src.length > 0 && trs)
					{
						String sa3[] = new String[src.length];
						for (int j = 0; j < src.length; j ++)
						{
							sa3[j] = varSub(src[j], vsName_, vsValue_);
						}
						src = sa3;
					}
				}
				else if (sa2[0].equals("V"))
				{
					src = new String[sa1.length - 4];
					for (int j = 0; j < src.length; j ++)
					{
						src[j] = sa1[j+4];
					}
				}
			}
			// Save count defaults to 20 unless the save type carries '^' and a number, as in
			// "Y^5".
			int k = 20;
			int index = sa1[2].indexOf("^");
			if (index != -1)
			{
				k = (int) GUtil.str2num(sa1[2].substring(index+1));
			}
			String sort = null;
			boolean update;
			if (sa1[1].indexOf('^') != -1)
			{
				String sa2[] = GUtil.getTokens(sa1[1], '^');
				update = sa2[0].equals("Y");
				sort = sa2[1];
				// The sort code is kept only if it is a substring of "AD", such as "A" or "D";
				// anything else, for example "A2", turns sorting off.
				if ("AD".indexOf(sort) == -1)
				{
					sort = null;
				}
			}
			else
			{
				update = sa1[1].equals("Y");
			}
 			loadList(sa1[0], src, update, sort, sa1[2], k, tag);
		}
	}
	/**
	 * Writes every list back. A list whose save type text is exactly "N" or empty is not stored,
	 * and any other goes through saveList; every list's "_L" variable is stored in last_ with
	 * permission 0 either way.
	 */
	public static void saveLists()
	{
		String z = null;
		int count = smartList.count();
		for (int i = 0 ; i < count ; i ++)
		{
			GRow gr = smartList.getRow(i);
			GRow attrs = smartListAttrs.getRow(gr.getName());
			if (attrs.getText(1).equals("N") || attrs.getText(1).equals(""))
			{
				z = "Z";
			}
			else
			{
				saveList(gr.getName(), (int) attrs.getNumber(2));
			}
			saveVar(String.valueOf(gr.getName()).concat("_L"), 0);
		}
	}
	/**
	 * For save types Y and M, replaces the stored row with a copy that drops rows dated 0 and
	 * keeps at most max of the newest; any other type writes the same row back. An empty stored
	 * row returns early.
	 */
	protected static void trimList(String name, int max, char type)
	{
		GRow gr = form1_.getRow(name);
		int count = gr.count();
		if (gr.count() == 0)
		{
			return;
		}

		boolean save = "YM".indexOf(type) != -1;
		GRow temp = gr;
		if (save)
		{
			// Works on a copy and deletes from the end, so the indexes of rows still to be checked
			// in the copy match those in gr.
			temp = (GRow) gr.copy();
			for (int i = count - 1; i >= 0; i --)
			{
				if (gr.getRow(i).getDate(0) == 0)
				{
					temp.delete(i);
				}
			}
			temp = trimDated(temp, max);
		}
		form1_.setRow(name, temp);
	}
	/**
	 * Builds one list. With save type Y or M the saved rows are trimmed and reused, and every row
	 * carries a date in column 0 before its text columns; otherwise the list starts empty. Seed
	 * items are added on every load for M, and for other types only when the list is empty, which
	 * unsaved lists always are. Seed rows get date 0, so for M they are dropped again when the
	 * list is trimmed or saved, and only rows with a nonzero date persist.
	 */
	private static void loadList(String name, String init[], boolean update, String sort, String savetype, int savecount, boolean tag)
	{
		GRow grName = null;
		boolean date = true;
		// An empty save type counts as N.
		char cSave = savetype.length() > 0 ? savetype.charAt(0) : 'N';
		boolean save = "YM".indexOf(cSave) != -1;
		if (save)
		{
			trimList(name, savecount, cSave);
			grName = form1_.getRow(name);
		}
		else
		{
			grName = new GRow();
		}

		if (init != null)
		{
			if (cSave == 'M' || grName.count() == 0)
			{
				// The date given to seed rows is 0 in every branch.
				double d = 0;
				if (save)
				{
					if (cSave == 'M')
					{
						d = 0;
					}
				}

				if (tag)
				{
					init = saveTags(name, init);
				}
				int k;
				for (int i = 0; i < init.length; i ++)
				{
					GRow grRec = new GRow();
					k = 0;
					if (save)
					{
						grRec.setDate(k++, d);
					}
                    // An item containing '^' fills consecutive text columns, so "Paris^FR" gives
                    // two columns after the date.
                    if (init[i].indexOf('^') == -1)
                    {
	                    grRec.setText(k, init[i]);
                    }
                    else
                    {
	                    String sa[] = GUtil.getTokens(init[i], '^');
	                    for (int j = 0; j < sa.length ; j++)
	                    {
		                    grRec.setText(k++, sa[j]);
	                    }
                    }
					grName.addRow(grRec);
				}
				date = false;
			}
		}
		// The sort code's first letter picks ascending (A) or not, and any digits after it name
		// the field; for saved lists the field moves up by one because column 0 holds the date.
		// Parse or sort errors are ignored and the list keeps its order.
		if (sort != null)
		{
			try
			{
				int fld = 0;
				if (sort.length() > 1)
				{
					fld = (int) GUtil.str2num(sort.substring(1));
				}
				if (save)
				{
					fld++;
				}
				grName.sort(fld, sort.charAt(0) == 'A');
			}
			catch (Exception ezzz)
			{
			}
		}

		// Registers the list and its attributes, then restores the list's "_L" variable from
		// last_.
		smartList.setRow(name, grName);
		GRow gr = new GRow();
		gr.setText(0, update ? "Y" : "N");
		gr.setText(1, savetype);
		gr.setNumber(2, savecount);
		smartListAttrs.setRow(name, gr);

		loadVar(String.valueOf(name).concat("_L"));
	}
	/**
	 * Splits each "tag^text" item at its first '^', so "01^Open" gives tag "01" and text "Open",
	 * stores the pairs under the list name and returns only the texts. An item without '^' aborts
	 * and returns the input unchanged with no pairs stored.
	 */
	private static String[] saveTags(String name, String init[])
	{
		String sa[][] = new String[init.length][2];
		String init2[] = new String[init.length];
		for (int i=0 ; i < init.length ; i ++)
		{
			String s = init[i];
			int k = s.indexOf('^');
			if (k == -1)
			{
				G.abort("Tagged table(" + name + ") has incorrect format.");
				return init;
			}
			else
			{
				String val = s.substring(k + 1);
				sa[i][0] = s.substring(0, k);
				sa[i][1] = val;
				init2[i] = val;
			}
		}
		smartListTags.put(name, sa);
		return init2;
	}
	/**
	 * Scans from the end so the last duplicate text wins; an untagged list or unknown text comes
	 * back as the text itself.
	 */
	public static String getListTag(String list, String text)
	{
		String saa[][] = (String[][]) smartListTags.get(list);
		if (saa == null)
		{
			return text;
		}
		for (int i = saa.length - 1 ; i >= 0 ; i --)
		{
			if (saa[i][1].equals(text))
			{
				return saa[i][0];
			}
		}
		return text;
	}
	/**
	 * Reverse of getListTag with the same last-wins scan; an empty or null list name, an untagged
	 * list or an unknown tag returns the tag itself.
	 */
	public static String getListText(String list, String tag)
	{
		if (list == null || list.length() == 0)
		{
			return tag;
		}
		String saa[][] = (String[][]) smartListTags.get(list);
		if (saa == null)
		{
			return tag;
		}
		for (int i = saa.length - 1 ; i >= 0 ; i --)
		{
			if (saa[i][0].equals(tag))
			{
				return saa[i][1];
			}
		}
		return tag;
	}
	/**
	 * Fills the text column from the tag column. If the list name is empty, the tag is empty, or
	 * the lookup returns the tag unchanged (no match, or a text equal to its tag), the text column
	 * is cleared instead.
	 */
	public static void tag2text(String list, GRow gr, int tag, int text)
	{
		boolean ok = list != null && list.length() > 0;
		String s = null, s1 = null;
		if (ok)
		{
			s = gr.getText(tag);
			ok &= s.length() > 0;
		}
		if (ok)
		{
			s1 = getListText(list, s);
			ok &= !s1.equals(s);
		}
		if (ok)
		{
			gr.setText(text, s1);
		}
		else
		{
			gr.clear(text);
		}
	}
	public static void text2tag(String list, GRow gr, int tag, int text)
	{
		text2tag(list, gr, tag, text, "");
	}
	/**
	 * Writes def when the lookup gives back the text unchanged; list must not be null, since its
	 * length is read first.
	 */
	public static void text2tag(String list, GRow gr, int tag, int text, String def)
	{
		boolean ok = list.length() > 0;
		String s1 = null;
		String s = null;
		if (ok)
		{
			s = gr.getText(text);
			s1 = getListTag(list, s);
			ok &= !s1.equals(s);
		}
		if (ok)
		{
			gr.setText(tag, s1);
		}
		else
		{
			gr.setText(tag, def);
		}
	}
	/**
	 * The save type's first '^' token decides the work: M drops rows dated 0 from a copy, and Y
	 * and M are then trimmed to the max newest rows before being stored in the form with the "_L"
	 * variable.
	 */
	protected static void saveList(String name, int max)
	{
		GRow gr = smartList.getRow(name);
		int count = gr.count();
		if (gr.count() == 0)
		{
			return;
		}
		GRow attrs = smartListAttrs.getRow(name);
		String type = GUtil.getTokens(attrs.getText(1), '^')[0];
		GRow temp = gr;
		if (type.equals("M"))
		{
			temp = (GRow) gr.copy();
			for (int i = count - 1; i >= 0; i --)
			{
				if (gr.getRow(i).getDate(0) == 0)
				{
					temp.delete(i);
				}
			}
		}
		// For Y, temp is the live list itself, so trimDated sorts and shortens the list in memory
		// as well.
		if ("YM".indexOf(type) != -1)
		{
			temp = trimDated(temp, max);
		}
		form1_.setRow(name, temp);
		saveVar(String.valueOf(name).concat("_L"), 0);
	}
	/**
	 * Works on rows holding a date in column 0 and text in column 1. It first drops blank rows and
	 * collapses runs of adjacent rows with the same trimmed text, keeping the first of each run:
	 * texts ["a","a","","b","a"] become ["a","b","a"], since only neighbours are compared. If that
	 * leaves nothing, the original rows stay.
	 */
	public static void setDatedList(String name, String list[])
	{
		String s = "";
		String s2 = "";
		String s1 = "";
		GRow gr = getList(name);
		GRow gr1 = null, gr2 = null;
		GRow grTrim = new GRow(name);
		int count = gr.count();

		//
		//	first trim list of blanks and dup dates?
		int i = 0, j = 0;
		for (i = 0 ; i < count ; i ++)
		{
			gr1 = gr.getRow(i);
			s1 = gr1.getText(1).trim();
			if (s1.length() > 0)
			{
				//
				//	loop thru and skip dup dates
				for (j=i+1 ; j < count ; j ++)
				{
					gr2 = gr.getRow(j);
					s2 = gr2.getText(1).trim();
					if (!s2.equals(s1))
					{
						break;
					}
				}
				grTrim.add(gr1);
				// Resumes just before the first row that differed, since the loop's i++ then lands
				// on it.
				i = j - 1;
			}
		}
		if (grTrim.count() > 0)
		{
			setList(grTrim, name);
			gr = grTrim;
		}
		//
		//	main loop now add things if not present
		count = gr.count();
		// Texts are captured before any additions. Each nonblank entry of list not already present
		// gets a row dated today, and a text repeated within list is added once per occurrence.
		String sa[] = new String[count];
		for (i = 0; i < count; i++)
		{
			sa[i] = gr.getRow(i).getText(1).trim();
		}
		for (i = 0 ; i < list.length ; i ++)
		{
			s = list[i].trim();
			if (s.length() != 0)
			{
				for (j = 0; j < count && !sa[j].equals(s); j ++)
				{
				}
				if (j >= count)
				{
					GRow grNew = new GRow();
					grNew.setDate(0, G.today());
					grNew.setText(1, s);
					gr.add(grNew);
				}
			}
		}
	}
	public static GRow getList(String name)
	{
		return smartList.getRow(name);
	}
	public static void setList(GRow gr, String name)
	{
		smartList.setRow(name, gr);
	}
	/**
	 * Column 0 of the list's attributes holds Y when the list may be edited.
	 */
	public static boolean canEdit(String name)
	{
		return smartListAttrs.getRow(name).getText(0).equals("Y");
	}
	/**
	 * Compares the whole save type text, so only an exact "N" makes this false.
	 */
	public static boolean canSave(String name)
	{
		return !smartListAttrs.getRow(name).getText(1).equals("N");
	}
	public static void saveVar(String name)
	{
		saveVar(name, 1);
	}
	/**
	 * A non-empty variable is stored in last_ with its text in column 0 and perm in column 1 (1
	 * from the public saveVar, 0 for list variables); an empty one removes any stored row.
	 */
	private static void saveVar(String name, int perm)
	{
		String s = vars.getText(name);
		if (s.length() > 0)
		{
			GRow gr = last_.getRow(name);
			gr.setText(0, vars.getText(name));
			gr.setNumber(1, perm);
		}
		else
		{
			int i = last_.findByName(name);
			if (i != -1)
			{
				last_.delete(i);
			}
		}
	}
	public static void loadVar(String name)
	{
		vars.setVar(name, last_.getRow(name).getText(0));
	}
	/**
	 * When there are more than max rows, it sorts column 0 with the flag loadList uses for a non-A
	 * code, deletes everything past max, then sorts column 1 with the A flag. With 7 rows and max
	 * 5, the last 2 after the first sort go. The row is changed in place and returned; null stays
	 * null.
	 */
	private static GRow trimDated(GRow gr, int max)
	{
		if (gr == null)
		{
			return null;
		}
		int count = gr.count();
		if (count > max)
		{
			gr.sort(0, false);
			int i;
			for (i = count - 1; i >= max; i --)
			{
				gr.delete(i);
			}
			gr.sort(1, true);
		}
		return gr;
	}
	/**
	 * Returns true once after openForm or init, then false until one of them runs again.
	 */
	public static boolean reload()
	{
		boolean b = nl_;
		nl_ = false;
		return b;
	}
	public final static Image getImage(String s)
	{
		return getDrawObj().getImage(s);
	}
	//
	//	check the protect mode
	public static final boolean isProtected()
	{
		// Protection is stored inverted in GUtil.editableTemp_.
		return !GUtil.editableTemp_;
	}
	//
	//	protect all
	public final static void setProtect(boolean b)
	{
		// Records the mode globally, then pushes it to every registered panel; a panel that throws
		// is skipped so the rest still get it.
		GUtil.editableTemp_ = !b;
		Enumeration e = objectHash_.elements();
		while (e.hasMoreElements() )
		{
			GPanel p = (GPanel) e.nextElement();
			try
			{
				p.setProtect(b);
			}
			catch (Exception ezzz)
			{
			}
		}
	}

	//
	//	draw utils
	public final static void Draw3DBox(Graphics g, int x, int y, int cx, int cy, Color c, int thick, boolean fUp)
	{
		Draw3DBox(g, x, y, cx, cy, c, thick, fUp, false);
	}
	/**
	 * Fills the inside, inset by thick on each side and with a gradient when asked, then draws
	 * thick nested edge lines: top and left brighter and bottom and right darker when fUp, swapped
	 * otherwise. For x=0, y=0, cx=10, cy=10, thick=2 the fill covers 2..7, the top lines sit at
	 * y=0 and y=1, and the bottom lines at y=9 and y=8.
	 */
	public final static void Draw3DBox(Graphics g, int x, int y, int cx, int cy, Color c, int thick, boolean fUp,
									   boolean gradient)
	{
		int i;
		Color brighter = c.brighter();
		Color darker = c.darker();

		if (gradient)
		{
			LinearGradientPainter gp = new LinearGradientPainter(c.brighter(), c);
			gp.paint(g, x+thick, y+thick, cx- 2 * thick, cy - 2 * thick, 90);
		}
		else
		{
			g.setColor(c);
			g.fillRect(x+thick, y+thick, cx- 2 * thick, cy - 2 * thick);
		}
		//
		//	do top left
		g.setColor(fUp ? brighter : darker);
		for (i=0 ; i < thick ; i ++)
		{
			g.drawLine(x+i, y+i, x+cx-(i+1), y+i);
			g.drawLine(x+i, y+i+1, x+i, y+cy-(i+1));
		}
		//
		//	do bottom right
		g.setColor(fUp ? darker : brighter);
		for (i=1 ; i <= thick ; i ++)
		{
			g.drawLine(x+i-1, y+cy-i, x+cx-i, y+cy-i);
			g.drawLine(x+cx-i, y+i-1, x+cx-i, y+cy-i);
		}
	}
	//
	//	this should work for most things
	public final static void DrawTextInBox(Graphics g, int x, int y, int cx, int cy, String text, Color textColor, int just, boolean fEnabled)
	{
		// Empty text returns at once; a just value other than LEFT, RIGHT or CENTER also draws
		// nothing.
		int rem = text.length();
		if (rem == 0)
		{
			return;
		}
		else
		{
			FontMetrics fm = g.getFontMetrics();

			// A single line uses the baseline y + cy/2 + ascent/2, which roughly centers it
			// vertically; for cy=20 and ascent 10 that is y+15.
			int yChar = fm.getAscent();
			int cc = 0;
			int rr = 0;
			int xx = 0;
			int yy = 0;
			int tt = 0;

			g.setColor(textColor);
			rr = text.indexOf("^", cc);
			Color cb = null, cf = null;
			cf = textColor;
			// Disabled text gets a shadow one pixel down and right, white in the classic UI, drawn
			// under COLOR_DISABLED text by drawStringEx.
			if (!fEnabled)
			{
				cb = ui_ == UI_CLASSIC ? Color.white : COLOR_DISABLEDTEXT_BACK;
				cf = COLOR_DISABLED;
			}

			switch (just)
			{
				case LEFT:
					xx = x + 2;
					yy = y + cy/2 + yChar/2;
					// Only LEFT shortens text that is too wide, cutting it at chopData's index;
					// RIGHT and CENTER draw it whole.
					if (fm.stringWidth(text) > cx)
					{
						text = text.substring(0, chopData(fm, text, cx));
					}
			   		drawStringEx(g, text, xx, yy, fEnabled, cf, cb);
					break;

				case RIGHT:
					xx = x + cx - fm.stringWidth(text) - 2;
					yy = y + cy/2 + yChar/2;
			   		drawStringEx(g, text, xx, yy, fEnabled, cf, cb);
					break;

			  	case CENTER:
					if (rr == -1)
					{
						xx = x + cx/2 - fm.stringWidth(text)/2;
						yy = y + cy/2 + yChar/2;
			   			drawStringEx(g, text, xx, yy, fEnabled, cf, cb);
					}
					else
					{
						// With '^' in the text, CENTER draws each piece on its own centered line,
						// line t at y + (2t+1)*(cy/4); for cy=40 the first two lines center at 10
						// and 30, and a third lands at 50, below the box.
						while (cc < rem)
						{
					  		if (rr == -1)
							{
								rr = rem - cc;
							}
							else
							{
								rr = rr - cc;
							}
					  		String s = text.substring(cc, cc + rr);
					  		xx = x + cx/2 - fm.stringWidth(s)/2;
							yy = y + (2*tt+1) * (cy/4) + yChar/2;
			   				drawStringEx(g, s, xx, yy, fEnabled, cf, cb);
					  		cc = cc + rr + 1;
							tt++;
							rr = text.indexOf("^", cc);
						}
					}
					break;

			  	default:
					break;
			}
		}
	}

	//
	//	actually create the dialog
	public final static boolean popFrame(String className, GPanel parent, int id)
	{
		return popFrame(className, parent, id, -1);
	}
	/**
	 * Asks for window permission through PolicyEngine when GUtil.ie or PrivilegeManager when
	 * GUtil.ns, returning false if that throws. The frame is then built by GXPopFrame on a new
	 * thread, so true only means the thread started.
	 */
	public final static boolean popFrame(String className, GPanel parent, int id, int popid)
	{
		try
		{
			//
			//	assert appropriate permissions
			if (GUtil.ie == true)
			{
				PolicyEngine.assertPermission(PermissionID.UI);
			}
			else if (GUtil.ns == true)
			{
				PrivilegeManager.enablePrivilege("UniversalTopLevelWindow");
			}
		}
		catch (Throwable ze)
		{
			 return false;
		}

		try
		{
			Thread t = new Thread(new GXPopFrame(className, parent, id, popid));
			t.start();
			return true;
		}
		catch (Exception ezz)
		{
			return false;
		}
	}

	/**
	 * Shows the dialog on its own GXAPop thread and posts msg to parent on another thread without
	 * waiting for the dialog.
	 */
	public final static void apop(GPanel parent, GPanel pop, String title, int msg, int x, int y)
	{
		Thread t = new Thread(new GXAPop(parent, pop, title));
		t.start();
		t.setName("GXAPop:" + title);
		postMessage(parent, msg, null, null, null);
	}

	/**
	 * Each call starts a new thread running GXPostMessage and returns it, so a caller can join it
	 * if it must wait.
	 */
	public static Thread postMessage(GPanel p, int msg, Object o1, Object o2, Object o3)
	{
		Thread t = new Thread(new GXPostMessage(p, msg, 100, o1, o2, o3));
		t.setName("GXPostMessage:" + p.toString() + ":" + msg);
		t.start();
		return t;
	}

	/**
	 * Before Java 2 it emulates modality: it asks for window permission, takes focus from parent,
	 * disables the owning frame, shows a GXPop, and once setVisible returns removes the dialog
	 * from pops_. Focus and enabling are restored only if no newer dialog was opened meanwhile. On
	 * Java 2 the work goes to the shared GXPopEx, directly on the event thread or through
	 * invokeAndWait from any other thread.
	 */
	public final static void pop(GPanel parent, GPanel pop, String title, int id, int x, int y)
	{
		//
		//	if Java 2 use new stuff
		if (isJava2() == false)
		{
			 try
			 {
				//
				//	assert appropriate permissions
				if (GUtil.ie == true)
				{
					PolicyEngine.assertPermission(PermissionID.UI);
				}
				else if (GUtil.ns == true)
				{
					PrivilegeManager.enablePrivilege("UniversalTopLevelWindow");
				}
			}
			catch (Throwable ze)
			{
				 return;
			}
			GXItem focusItem = parent.getFocusItem();
			parent.setFocus(false, false);
			Component c = parent.getPanel();
			Frame f = getFrame(c);
			Window w = getWindow(c);
			f.setEnabled(false);
			GXPop dDialog = new GXPop(f , parent, pop, id, title, 1);
			// The offset from the window's location is applied only when x + y is nonzero, so x=5,
			// y=-5 leaves the pop where it is.
			if ( (x + y) != 0)
			{
				Point pt = w.getLocation();
				pop.setLocation(pt.x+x, pt.y+y);
			}
			try
			{
				synchronized(pops_)
				{
					pops_.addElement(dDialog);
				}
				dDialog.setVisible(true);
			}
			catch (Exception eee)
			{
			}
			// When parent sits in a window other than its frame, waits up to ten 100 ms steps for
			// the frame to become enabled, then disables it again.
			if (w != f)
			{
				for (int i = 0 ; f.isEnabled() == false && i < 10 ; i ++)
				{
					GUtil.sleep(100);
				}
				f.setEnabled(false);
			}
			boolean b;
			synchronized (pops_)
			{
				// b is true when another dialog was added after this one; the newer dialog then
				// keeps control and nothing is re-enabled here.
				int k = pops_.indexOf(dDialog);
				b = (k != pops_.size()-1);
				pops_.removeElementAt(k);
				if (b == false)
				{
					// If parent's window is no longer visible, control goes to the newest
					// remaining dialog or, when none is left, to the frame.
					if (w.isVisible() == false)
					{
						if (pops_.size() > 0)
						{
							w = (Window) pops_.lastElement();
						}
						else
						{
							w = f;
							w.repaint();
						}
					}
					parent.setFocus(true);
					if (focusItem != null)
					{
						parent.switchFocus(focusItem);
					}
					w.setEnabled(true);
					w.toFront();
				}
			}
		}
		else
		{
			if (popit_ == null)
			{
				popit_ = new GXPopEx();
			}
			try
			{
				if (SwingUtilities.isEventDispatchThread())
				{
					popit_.pop(parent, pop, title, id, x, y, pops_);
				}
				else
				{
					popit_.popItForMe(parent, pop, title, id, x, y, pops_);
					// invokeAndWait runs popit_ on the event thread and blocks this thread until
					// it finishes; its errors are only printed.
					SwingUtilities.invokeAndWait(popit_);
				}
			}
			catch (Exception eeeee)
			{
				System.out.println("invokeAndWait error");
			}
		}
	}
	/**
	 * Registers under the panel's fully qualified class name, the key createObject looks up after
	 * adding qualifier_.
	 */
	public final static void registerObject(GPanel o)
	{
		registerObject(o.getClass().getName(), o);
	}
	public static void removeObject(String name)
	{
		objectHash_.remove(name);
	}
	public final static void registerObject(String name, GPanel o)
	{
		objectHash_.put(name, o);
	}
	public final static GPanel getObject(String name)
	{
		return (GPanel) objectHash_.get(name);
	}
	/**
	 * Frees every panel whose key starts with prefix, clearing panelFocus_ if it is one of them,
	 * and in a second pass collects other panels whose getPanel() is null. All collected keys are
	 * removed after both enumerations, so the table is not changed while being walked; sa is sized
	 * to the table, which fits every key.
	 */
	public final static void clearObjects(String prefix)
	{
		String sa[] = new String[objectHash_.size()];
		int i = 0;
		Enumeration e = objectHash_.keys();
		while (e.hasMoreElements() )
		{
			String s = (String) e.nextElement();
			if (s.startsWith(prefix))
			{
				sa[i++] = s;
				GPanel gp = getObject(s);
				gp.freeRes();
				if (gp == panelFocus_)
				{
					panelFocus_ = null;
				}
			}
		}
		e = objectHash_.keys();
		while (e.hasMoreElements() )
		{
			String s = (String) e.nextElement();
			if (s.startsWith(prefix) == false)
			{
				GPanel gp = getObject(s);
				if (gp.getPanel() == null)
				{
					sa[i++] = s;
				}
			}
		}
		for (int j = 0; j < i ; j ++)
		{
			objectHash_.remove(sa[j]);
		}
	}
	/**
	 * Creates an instance of any class through its no-argument constructor; a missing class or
	 * failed construction returns null.
	 */
	public static Object loadObject(String name)
	{
		Class cl;
		try
		{
			cl = Class.forName(name);
		}
		catch (Exception ezzz)
		{
			return null;
		}
		try
		{
			return cl.newInstance();
		}
		catch (Exception eeee)
		{
			return null;
		}
	}
	/**
	 * Returns the registered panel for the qualified name, or else a new one from newObject, which
	 * is not registered here.
	 */
	public final static GPanel createObject(String name)
	{
		if (qualifier_ != null && !name.startsWith(qualifier_))
		{
			name = qualifier_ + name;
		}
		GPanel o = getObject(name);
		if (o == null)
		{
			o = newObject(name);
		}

		return o;
	}
	/**
	 * Instantiates the class only if it is a GPanel subclass; a missing class, a non-panel class
	 * or a failed construction returns null.
	 */
	public final static GPanel newObject(String name)
	{
		GPanel o = null;
		if (qualifier_ != null && !name.startsWith(qualifier_))
		{
			name = qualifier_ + name;
		}
		try
		{
			Class cl = Class.forName(name);
			if (GPanel.class.isAssignableFrom(cl))
			{
				try
				{
					o = (GPanel) cl.newInstance();
				}
				catch (InstantiationException ezzzz)
				{
				}
				catch (IllegalAccessException ez)
				{
				}
			}
		}
		catch (ClassNotFoundException eee)
		{
		}
		return o;
	}
	public static void init()
	{
		init(null);
	}
	/**
	 * Boots the runtime; keep the order. vars and exr must exist before bootini.tbl is loaded into
	 * them, parameters must be in vars before the UI, colors and host are chosen, and ui_ must be
	 * set before initColors. A missing bootini.tbl, host setting or language returns early and
	 * skips the later steps.
	 */
	public static void init(String args[])
	{
		//
		//	figure out if we're on Java2 or Java 1.1 compatible
		String s = System.getProperty("java.version");
		// Any version not starting with 1.1 counts as Java 2.
		isJava2_ = !s.startsWith("1.1");
		isJava2Ex_ = !s.startsWith("1.1") && !s.startsWith("1.2") && !s.startsWith("1.3");

		if (G.isJava2Ex())
		{
			GXKeyEventDispatcher.reset();
		}

		// Drops panels registered earlier whose key starts with exc.gx.GCalc.
		clearObjects("exc.gx.GCalc");
		G.nl_ = true;
		data = new GData();
	  	vars = new GXVarMon(300);
	  	exr  = new GXExrMon(150);

	  	days_ = null;
	  	months_ = null;

    	GUtil.init(args);

		// LANGPRO gets the product id as a suffix, e.g. product "AB" gives "lang.pro_AB", so
		// setProduct must run before init.
		if (prodid_.length() > 0)
		{

			LANGPRO = LANGPRO_DEF + "_" + prodid_;
		}
		else
		{
			LANGPRO = LANGPRO_DEF;
		}

    	s = System.getProperty("java.vendor").toUpperCase();
    	if (s.startsWith("MICROSOFT"))
    	{
	    	vendor_ = VENDOR_MS;
    	}
    	else if (s.startsWith("NETSCAPE"))
    	{
	    	vendor_ = VENDOR_NC;
    	}

    	// Only the WINDOWS, SUN and LINUX name prefixes are recognized; a Linux name is stored as
    	// OS_SUN, so the isOS(OS_SUN) color choices apply there too.
    	s = System.getProperty("os.name").toUpperCase();

    	if (s.startsWith("WINDOWS"))
    	{
		    os_ = OS_WIN;
    	}
    	else if (s.startsWith("SUN"))
    	{
		    os_ = OS_SUN;
    	}
    	else if (s.startsWith("LINUX"))
    	{
		    os_ = OS_SUN;
    	}

		// xp is true only for a Windows OS name ending in XP, the condition SYS@UI_XP=Y needs.
		boolean xp = (os_ == OS_WIN && s.endsWith("XP"));

		fly_ = new GXFly();
		fly_.setVisible(false);
        clipboard = new GXClipboard();

  		// The tip watcher and abort handler run on their own threads, which shutdown later stops.
  		tip_ = new GXWatcher(null);
  		tipThread_ = new Thread(tip_);
  		tipThread_.setName("GXWatcher");
  		tipThread_.start();
		abortThread_ = new Thread(new GXAbort());
  		abortThread_.setName("GXAbort");
  		abortThread_.start();

		DEFAULT_FONT = getFont("Helvetica", Font.PLAIN, 12);
		INST_FONT = getFont("Helvetica", Font.PLAIN, 12);
		INST_FONT_BOLD = getFont("Helvetica", Font.BOLD, 12);
		TIP_FONT = getFont("Helvetica", Font.PLAIN, 11);
		TOOL_FONT = getFont("Helvetica", Font.PLAIN, 11);
		FONT_BIG = getFont("Helvetica", Font.BOLD, 17);
		FONT_BOLD = getFont("Helvetica", Font.BOLD, 12);
		FONT_ITALIC = getFont("Helvetica", Font.ITALIC, 12);
		TIMES13 = getFont("TimesRoman", Font.PLAIN, 13);

		vsValue_ = new StringBuffer();
		vsName_ = new StringBuffer();

		GRow gr;
		// A run that is neither an applet nor Web Start reads bootini.tbl from the file system;
		// the others read /exc/bootini.tbl from the classpath.
		if (GUtil.isApplet() == false && GUtil.isJavaWebStart_ == false)
		{
			gr = GUtil.loadFile2GRow("bootini.tbl");
		}
		else
		{
			gr = loadRes("/exc/bootini.tbl");
		}
		if (gr == null)
		{
			 GUtil.abort("bootini.tbl not found");
			 return;
		}
		// Each bootini line becomes a variable under the SYS@ prefix; the parameters and arguments
		// below are set after it.
		loadSysIni(gr);

    	if (GUtil.isJavaWebStart())
    	{
	     	parseArgs(args);
    	}
		else if (GUtil.isApplet())
		{
			// The applet's session id goes to ZSESS, while parseArgs stores the same argument
			// under SYS@SESSIONID.
			s = GUtil.app_.getParameter("SESSIONID");
			if (s != null)
			{
				vars.setVar("ZSESS", s); // set our session id
			}
			s = GUtil.app_.getParameter("WURL");
			if (s != null)
			{
				vars.setVar("SYS@WURL", s);
			}
			s = GUtil.app_.getParameter("URL");
			if (s != null)
			{
				vars.setVar("SYS@URL", s);
			}
			s = GUtil.app_.getParameter("PORT");
			if (s != null)
			{
				vars.setVar("SYS@PORT", s);
			}
			s = GUtil.app_.getParameter("HTTP");
			if (s != null)
			{
				vars.setVar("SYS@HTTP", s);
			}
			s = GUtil.app_.getParameter("WCGI");
			if (s != null)
			{
				vars.setVar("SYS@WCGI", s);
			}
			s = GUtil.app_.getParameter("HELPURL");
			if (s != null)
			{
				vars.setVar("SYS@HELPURL", s);
			}
			s = GUtil.app_.getParameter("HELPURLAPPEND");
			if (s != null)
			{
				vars.setVar("SYS@HELPURLAPPEND", s);
			}
			s = GUtil.app_.getParameter("ERSSSO");
			// ERSSSO is always set, defaulting to N when the parameter is absent.
			vars.setVar("SYS@ERSSSO", s != null ? s : "N");
			s = GUtil.app_.getParameter("WSVR");
			if (s != null)
			{
				vars.setVar("SYS@WSVR", s);
			}
			s = GUtil.app_.getParameter("ADMPORT");
			if (s != null)
			{
				vars.setVar("SYS@ADMPORT", s);
			}
			s = GUtil.app_.getParameter("FAXSERVLET");
			if (s != null)
			{
				vars.setVar("SYS@FAXSERVLET", s);
			}
			//
			//	customer params
			s = GUtil.app_.getParameter("TITLE");
			if (s != null)
			{
				vars.setVar("SYS@TITLE", s);
			}
			s = GUtil.app_.getParameter("SUB");
			if (s != null)
			{
				vars.setVar("SYS@SUB", s);
			}
			s = GUtil.app_.getParameter("LOGO");
			if (s != null)
			{
				vars.setVar("SYS@LOGO", s);
			}
		}

		//
		//	Parse UI value
		ui_ = UI_CLASSIC;
		// A value starting with A always selects the XP look, one starting with Y selects it only
		// on Windows XP, and anything else keeps the classic look.
		String ui = vars.getText("SYS@UI_XP");
		if (ui != null &&
			(
				(ui.startsWith("Y") && xp) ||
				(ui.startsWith("A"))
			)
			)
		{
			drawObj_ = new GXDrawXP();
			ui_ = UI_XP;
		}
		else
		{
			drawObj_ = new GXDrawClassic();
		}

		// initColors reads ui_, so it must follow the choice above.
		initColors();

		GUtil.drSysOptions = FeProfile.getPart(data.getRow(G.USER), 0);
		// A WURL selects the HTTP host and then requires WCGI; without it, URL and PORT select a
		// host by port.
		s = vars.getText("SYS@WURL");
		if (s.length() > 0)
		{
			String ses = s;
			s = vars.getText("SYS@WCGI");
			if (s.length() <= 0)
			{
				GUtil.abort("No WCGI parm in bootini.tbl");
				return;
			}
			String cgi = s;
			setHost(ses, cgi);
		}
		else
		{
			s = vars.getText("SYS@URL");
		   	if (s.length() <= 0)
			{
				GUtil.abort("Missing URL/WURL in bootini");
				return;
			}
			String ses = s;
			int port = 0;
			s = vars.getText("SYS@PORT");
		   	if (s.length() <= 0)
			{
				GUtil.abort("No PORT parm in bootini.tbl");
				return;
		   	}
			port = GUtil.str2int(s);
			setHost(ses, port);
		}
		// Language text comes from the LANGPRO file when it holds both base and form tables.
		// Otherwise the start language is registered and fetched, and any error ends init before
		// langReset, aborting first when fAbort_ is set.
		if (loadLangDisk() == false)
		{
			String lang = "";
			if (lang.length() == 0)
			{
				s = vars.getText("SYS@LANGSTART");
				if (s.length() == 0)
				{
					s = NLSSTART;
				}
				GUtil.addLanguage(s);
				// The language id is the text before the first '~'.
				lang = s.substring(0, s.indexOf('~'));
			}
			s = G.fetchLang(lang);
			if (s != null)
			{
				if (fAbort_)
				{
					GUtil.abort(s);
				}
				return;
			}
		}
		langReset();
	}
	/**
	 * Each color takes an "r,g,b" override from its SYS@ variable, such as "200,216,248", but only
	 * in the classic UI and only when there are exactly three parts; otherwise a system color or
	 * fixed default is used. An exception prints its message and leaves the remaining colors as
	 * they were.
	 */
	public static void initColors()
	{
		try
		{
			String[] sa;
			//
			//	init colors
			sa = GUtil.getTokens(vars.getText("SYS@MAINBACKCOLOR"), ',');
			COLOR_MAIN_BACKGROUND = sa.length == 3 && ui_ == UI_CLASSIC ? new Color(GUtil.str2int(sa[0]),
				GUtil.str2int(sa[1]),
				GUtil.str2int(sa[2])) : SystemColor.desktop;

			sa = GUtil.getTokens(vars.getText("SYS@PANELCOLOR"), ',');

			// Without an override, the classic UI uses 200,216,248 here, and the XP UI uses
			// controlLtHighlight on SUN and window elsewhere.
			COLOR_PANEL_BACKGROUND = sa.length == 3 && ui_ == UI_CLASSIC ? new Color(GUtil.str2int(sa[0]),
																						  GUtil.str2int(sa[1]),
																						  GUtil.str2int(sa[2])) :
										 (ui_ == UI_CLASSIC ? new Color(200, 216, 248) :
										 (isOS(OS_SUN) ? SystemColor.controlLtHighlight : SystemColor.window));

			sa = GUtil.getTokens(vars.getText("SYS@DIALOGCOLOR"), ',');
			COLOR_DIALOG_BACKGROUND = sa.length == 3 && ui_ == UI_CLASSIC ? new Color(GUtil.str2int(sa[0]),
				GUtil.str2int(sa[1]),
				GUtil.str2int(sa[2])) : SystemColor.control;

			sa = GUtil.getTokens(vars.getText("SYS@HILITEBACKCOLOR"), ',');
			COLOR_HILITE_BACK = sa.length == 3 && ui_ == UI_CLASSIC ? new Color(GUtil.str2int(sa[0]),
				GUtil.str2int(sa[1]),
				GUtil.str2int(sa[2])) : SystemColor.activeCaption;

			sa = GUtil.getTokens(vars.getText("SYS@HILITETEXTCOLOR"), ',');
			COLOR_HILITE_TEXT = sa.length == 3 && ui_ == UI_CLASSIC ? new Color(GUtil.str2int(sa[0]),
				GUtil.str2int(sa[1]),
				GUtil.str2int(sa[2])) : SystemColor.activeCaptionText;

			sa = GUtil.getTokens(vars.getText("SYS@SELECTEDBACKCOLOR"), ',');
			COLOR_SELECTED_BACK = sa.length == 3 && ui_ == UI_CLASSIC ? new Color(GUtil.str2int(sa[0]),
				GUtil.str2int(sa[1]),
				GUtil.str2int(sa[2])) : (isOS(OS_SUN) ? Color.blue : SystemColor.textHighlight);

			sa = GUtil.getTokens(vars.getText("SYS@SELECTEDTEXTCOLOR"), ',');
			COLOR_SELECTED = sa.length == 3 && ui_ == UI_CLASSIC ? new Color(GUtil.str2int(sa[0]),
				GUtil.str2int(sa[1]),
				GUtil.str2int(sa[2])) :
					(ui_ == UI_CLASSIC ? new Color(32, 32, 128) : SystemColor.textHighlightText);

			sa = GUtil.getTokens(vars.getText("SYS@BUTTONCOLOR"), ',');
			COLOR_BUTTON = sa.length == 3 && ui_ == UI_CLASSIC ? new Color(GUtil.str2int(sa[0]),
				GUtil.str2int(sa[1]),
				GUtil.str2int(sa[2])) : SystemColor.control;

			sa = GUtil.getTokens(vars.getText("SYS@BUTTONHILITECOLOR"), ',');
			COLOR_BUTTON_HILITE = sa.length == 3 && ui_ == UI_CLASSIC ? new Color(GUtil.str2int(sa[0]),
				GUtil.str2int(sa[1]),
				GUtil.str2int(sa[2])) : SystemColor.controlLtHighlight;

			sa = GUtil.getTokens(vars.getText("SYS@BUTTONBORDERCOLOR"), ',');
			COLOR_BUTTON_BORDER = sa.length == 3 && ui_ == UI_CLASSIC ? new Color(GUtil.str2int(sa[0]),
				GUtil.str2int(sa[1]),
				GUtil.str2int(sa[2])) : SystemColor.controlShadow;

			sa = GUtil.getTokens(vars.getText("SYS@DISABLEDBACKCOLOR"), ',');
			COLOR_DISABLED_BACK = sa.length == 3 && ui_ == UI_CLASSIC ? new Color(GUtil.str2int(sa[0]),
				GUtil.str2int(sa[1]),
				GUtil.str2int(sa[2])) : SystemColor.scrollbar;

			sa = GUtil.getTokens(vars.getText("SYS@BUTTONDISABLEDTEXTCOLOR"), ',');
			// COLOR_DISABLEDTEXT_BACK and COLOR_DISABLED both take their override from
			// SYS@BUTTONDISABLEDTEXTCOLOR, so one setting sets both.
			COLOR_DISABLEDTEXT_BACK = sa.length == 3 && ui_ == UI_CLASSIC ? new Color(GUtil.str2int(sa[0]),
				GUtil.str2int(sa[1]),
				GUtil.str2int(sa[2])) : SystemColor.controlLtHighlight;

			sa = GUtil.getTokens(vars.getText("SYS@BUTTONDISABLEDTEXTCOLOR"), ',');
			COLOR_DISABLED = sa.length == 3 && ui_ == UI_CLASSIC ? new Color(GUtil.str2int(sa[0]),
				GUtil.str2int(sa[1]),
				GUtil.str2int(sa[2])) :
				   (ui_ == UI_CLASSIC ? new Color(128, 128, 128) : SystemColor.textInactiveText);

			sa = GUtil.getTokens(vars.getText("SYS@SCROLLBARCOLOR"), ',');
			COLOR_SCROLLBAR = sa.length == 3 && ui_ == UI_CLASSIC ? new Color(GUtil.str2int(sa[0]),
				GUtil.str2int(sa[1]),
				GUtil.str2int(sa[2])) : SystemColor.scrollbar;

			sa = GUtil.getTokens(vars.getText("SYS@MOUSEOVERCOLOR"), ',');
			COLOR_MOUSEOVER = sa.length == 3 && ui_ == UI_CLASSIC ? new Color(GUtil.str2int(sa[0]),
				GUtil.str2int(sa[1]),
				GUtil.str2int(sa[2])) : new Color(255, 200, 60);

			sa = GUtil.getTokens(vars.getText("SYS@LISTHEADERCOLOR"), ',');
			COLOR_LISTHEADER = sa.length == 3 && ui_ == UI_CLASSIC ? new Color(GUtil.str2int(sa[0]),
				GUtil.str2int(sa[1]),
				GUtil.str2int(sa[2])) : SystemColor.control;

			sa = GUtil.getTokens(vars.getText("SYS@LISTHEADERHILITECOLOR"), ',');
			COLOR_LISTHEADER_HILITE = sa.length == 3 && ui_ == UI_CLASSIC ? new Color(GUtil.str2int(sa[0]),
				GUtil.str2int(sa[1]),
				GUtil.str2int(sa[2])) : SystemColor.controlLtHighlight;

			sa = GUtil.getTokens(vars.getText("SYS@ENTRYBACKCOLOR"), ',');
			COLOR_ENTRY_BACK = sa.length == 3 && ui_ == UI_CLASSIC ? new Color(GUtil.str2int(sa[0]),
				GUtil.str2int(sa[1]),
				GUtil.str2int(sa[2])) : (isOS(OS_SUN) ? SystemColor.controlLtHighlight : SystemColor.window);

			sa = GUtil.getTokens(vars.getText("SYS@ENTRYTEXTCOLOR"), ',');
			COLOR_ENTRY_TEXT = sa.length == 3 && ui_ == UI_CLASSIC ? new Color(GUtil.str2int(sa[0]),
				GUtil.str2int(sa[1]),
				GUtil.str2int(sa[2])) : SystemColor.windowText;

			sa = GUtil.getTokens(vars.getText("SYS@CONTROLTEXTCOLOR"), ',');
			// COLOR_ENTRY_BORDER and COLOR_CONTROL_TEXT share the SYS@CONTROLTEXTCOLOR override.
			COLOR_ENTRY_BORDER = sa.length == 3 && ui_ == UI_CLASSIC ? new Color(GUtil.str2int(sa[0]),
				GUtil.str2int(sa[1]),
				GUtil.str2int(sa[2])) : SystemColor.control.darker();

			sa = GUtil.getTokens(vars.getText("SYS@CONTROLTEXTCOLOR"), ',');
			COLOR_CONTROL_TEXT = sa.length == 3 && ui_ == UI_CLASSIC ? new Color(GUtil.str2int(sa[0]),
				GUtil.str2int(sa[1]),
				GUtil.str2int(sa[2])) : SystemColor.controlText;

			sa = GUtil.getTokens(vars.getText("SYS@TIPBACKCOLOR"), ',');
			COLOR_TIP_BACK = sa.length == 3 && ui_ == UI_CLASSIC ? new Color(GUtil.str2int(sa[0]),
				GUtil.str2int(sa[1]),
				GUtil.str2int(sa[2])) : SystemColor.info;

			sa = GUtil.getTokens(vars.getText("SYS@TIPTEXTCOLOR"), ',');
			COLOR_TIP_TEXT = sa.length == 3 && ui_ == UI_CLASSIC ? new Color(GUtil.str2int(sa[0]),
				GUtil.str2int(sa[1]),
				GUtil.str2int(sa[2])) : SystemColor.infoText;

			sa = GUtil.getTokens(vars.getText("SYS@TOOLBARCOLOR"), ',');
			COLOR_TOOLBAR = sa.length == 3 && ui_ == UI_CLASSIC ? new Color(GUtil.str2int(sa[0]),
				GUtil.str2int(sa[1]),
				GUtil.str2int(sa[2])) : SystemColor.control;

			sa = GUtil.getTokens(vars.getText("SYS@TABSCOLOR"), ',');
			COLOR_TABS = sa.length == 3 && ui_ == UI_CLASSIC ? new Color(GUtil.str2int(sa[0]),
				GUtil.str2int(sa[1]),
				GUtil.str2int(sa[2])) : (isOS(OS_SUN) ? SystemColor.controlLtHighlight : SystemColor.window);

			sa = GUtil.getTokens(vars.getText("SYS@INSTCOLOR"), ',');
			COLOR_INST = sa.length == 3 && ui_ == UI_CLASSIC ? new Color(GUtil.str2int(sa[0]),
				GUtil.str2int(sa[1]),
				GUtil.str2int(sa[2])) : SystemColor.windowText;
		}
		catch (Exception eee)
		{
			System.out.println(eee.getMessage());
		}
	}
	/**
	 * Re-reads the shared captions and status names through gs_q, which gives empty text for a
	 * missing key instead of aborting, and maps each four-letter status code to its new text in
	 * GUtil.codes_. It then lets GPanel, GMessage and GXCoreBase refresh their own text.
	 */
	public static void langReset()
	{
		GUtil.YESNLS = gs_q("YES");
		GUtil.NONLS = gs_q("NOX");
		GUtil.OK = gs_q("OKX");
		GUtil.REJTXT = gs_q("REJ");
		GUtil.CANCEL = gs_q("CAN");
		GUtil.CLOSE = gs_q("CLO");
		GUtil.DELETE = gs_q("DEL");
		GUtil.ACTV = gs_q("ACT");
		GUtil.APPR = gs_q("APR");
		GUtil.ARCH = gs_q("ARQ");
		GUtil.CANC = gs_q("CA1");
		GUtil.COMP = gs_q("COM");
		GUtil.PAID = gs_q("PAD");
		GUtil.DELT = gs_q("DE1");
		GUtil.DRFT = gs_q("DFT");
		GUtil.PREP = gs_q("PRP");
		GUtil.REJC = gs_q("RE1");
		GUtil.SUBM = gs_q("SB1");
		GUtil.AUDS = gs_q("AUD");
		GUtil.COPY = gs_q("CPY");
		GUtil.PEND = gs_q("PDG");
		GUtil.RECV = gs_q("RVD");
		GUtil.AWAI = gs_q("AWA");
		GUtil.REJING = gs_q("BAS15");
		GUtil.codes_.put("ACTV", GUtil.ACTV);
		GUtil.codes_.put("ARCH", GUtil.ARCH);
		GUtil.codes_.put("APPR", GUtil.APPR);
		GUtil.codes_.put("CANC", GUtil.CANC);
		GUtil.codes_.put("COMP", GUtil.COMP);
		GUtil.codes_.put("PAID", GUtil.PAID);
		GUtil.codes_.put("DELT", GUtil.DELT);
		GUtil.codes_.put("DRFT", GUtil.DRFT);
		GUtil.codes_.put("PREP", GUtil.PREP);
		GUtil.codes_.put("REJC", GUtil.REJC);
		GUtil.codes_.put("SUBM", GUtil.SUBM);
		GUtil.codes_.put("AUDS", GUtil.AUDS);
		GUtil.codes_.put("COPY", GUtil.COPY);
		GUtil.codes_.put("PEND", GUtil.PEND);
		GUtil.codes_.put("RECV", GUtil.RECV);
		GUtil.codes_.put("AWAI", GUtil.AWAI);
		GPanel.setVars();
		GMessage.langReset();
		GXCoreBase.langReset();
	}

	/**
	 * Returns name followed by ':', so "GCalc" gives "GCalc:".
	 */
	public static String cl(String name)
	{
		cl_.setLength(0);
		cl_.append(name);
	  	cl_.append(":");
		return new String(cl_);
	}
	public static void setOptions(GRow gr)
	{
		GUtil.drSysOptions = gr;
	}

	/**
	 * Reads a resource as lines split on '\r', skipping empty lines and lines starting with '#'.
	 * The lines are stored as the array in column 0. The i++ after each line steps over the '\n'
	 * that follows the '\r'. On Java 1.1 the resource is looked up through the application's class.
	 * Any failure returns null.
	 */
	/** Reads a stream to its end; a resource's available() may count less than all of it. */
	static byte[] readAll(InputStream in) throws java.io.IOException
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int c;
		while ((c = in.read()) >= 0)
			baos.write(c);
		return baos.toByteArray();
	}

	/**
	 * Only '\r' separates lines, so a resource using bare '\n' comes back as one line. For
	 * "A\r\nB" the first pass stops at index 1 and skips the '\n' at index 2, and the last line
	 * "B" is taken up to the end without needing a trailing '\r'.
	 */
	public static GRow loadRes(String name)
	{
		BufferedReader code = null;
		GVector v = new GVector();
		try
	  	{
		  	Class cl = isJava2() ? G.class : GUtil.app_.getClass();
		  	InputStream in = cl.getResourceAsStream(name);
			if (in == null)
			{
				return null;
			}
			byte[] buffer = readAll(in);
			//
			//	convert bytes to chars until end
			char ca[] = new String(buffer).toCharArray();
			String s;
			int st = 0;
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < ca.length; i ++)
			{
				for (; i < ca.length && ca[i] != '\r'; i ++);
				s = new String(ca, st, i - st);
				if (s.length() > 0 && s.charAt(0) != '#')
				{
					v.addElement(s);
				}
				i++;
				st = i + 1;
			}
			GRow g = new GRow();
			g.setArray(0, v.toStringArray());

			return g;
		}
		catch (Exception eeee)
	  	{
		  	return null;
	  	}
	}
	/**
	 * Port-based host: keeps ses and port so getNewHost can build more connections of the same
	 * kind.
	 */
	public final static void setHost(String ses, int port)
	{
		sessionID_ = ses;
		port_ = port;
		session_ = new GHost(ses, port);
	}
	/**
	 * URL-based host: a malformed URL aborts and leaves session_ as it was. sessionID_ is not
	 * cleared, so after an earlier port-based setHost, getNewHost still builds port-based hosts.
	 */
	public final static void setHost(String ses, String cgi)
	{
		cgi_ = cgi;
		try
		{
			http_ = new URL(ses);
		}
		catch (MalformedURLException eee)
		{
			GUtil.abort("WURL=" + ses + " can not be created.");
			return;
		}
		session_ = new GHost(http_, cgi);
	}
	public final static GHost getHost()
	{
		return session_;
	}
	/**
	 * Returns a fresh GHost on each call instead of the shared session_; fetchLang and setFormNLS
	 * use it for table requests.
	 */
	public final static GHost getNewHost()
	{
		if (sessionID_ != null)
		{
			return new GHost(sessionID_, port_);
		}
		else
		{
			return new GHost(http_, cgi_);
		}
	}
	/**
	 * Loads the butDown_ and butUp_ images through the drawing object, so it must run after init
	 * set drawObj_.
	 */
	protected final static void init2(Frame f)
	{
		butDown_ = G.getImage("minidsort.gif");
		butUp_ = G.getImage("miniusort.gif");
	}
	/**
	 * The key is the upper-cased class name, '.', and name: for class a.B and name cols it is
	 * "A.B.COLS".
	 */
	public static void deleteListCtl(Object o, String name)
	{
		setListCtl(prefixClass(o, name), null);
	}
	protected static String prefixClass(Object o, String name)
	{
		StringBuffer sb = new StringBuffer(128);
		sb.append(o.getClass().getName());
		sb.append('.');
		sb.append(name);
		return new String(sb).toUpperCase();
	}
	/**
	 * Control bytes live in row 3 of part 0 of the USER profile. Storing first deletes older
	 * matches, then keeps the bytes in column 0 of the named row. A null ba deletes every row
	 * whose upper-cased name contains name, so "A.B.COL" also removes "A.B.COLS".
	 */
	protected static void setListCtl(String name, byte[] ba)
	{
		if (name == null)
		{
			return;
		}
		GRow gr = FeProfile.getPart(data.getRow(G.USER), 0).getRow(3);
		int i;
		if (ba != null)
		{
			setListCtl(name, null);
			gr.getRow(name).setBytes(0, ba);
		}
		else
		{
			name = name.toUpperCase();
			for (i = gr.count() -1; i >= 0 ; i --)
			{
				GRow gra = gr.getRow(i);
				if (gra.getName().toUpperCase().indexOf(name) != -1)
				{
					gr.delete(i);
				}
			}
		}
	}
	/**
	 * Reads column 0 of the named row in the same profile row that setListCtl writes.
	 */
	protected static byte[] getListCtl(String name)
	{
		GRow gr = FeProfile.getPart(data.getRow(G.USER), 0);

		return gr.getRow(3).getRow(name).getBytes(0);
	}

	public final static int getVendor()
	{
		return vendor_;
	}
	public final static boolean isOS(int os)
	{
		return os == os_;
	}
	public final static int getOS()
	{
		return os_;
	}

	/**
	 * True while the shared fly is hidden.
	 */
	protected final static boolean isClear()
	{
		return !fly_.isVisible();
	}
	protected final static void setPanelFocus(GPanel p)
	{
		panelFocus_ = p;
	}
	public final static GPanel getActivePanel()
	{
		return panelFocus_;
	}
	protected final static GPanel	getPanelFocus()
	{
		return panelFocus_;
	}
	protected final static void setTipWatcher(GPanel p)
	{
		tip_.setTipWatcher(p);
	}
	protected final static void setTextWatcher(GXTipInt p)
	{
		tip_.setTextWatcher(p);
	}
	protected final static void startTip(boolean b)
	{
		tip_.startTip(b);
	}
	/**
	 * Created on first use and reused after that.
	 */
	protected final static GCalc getCalculator()
	{
		if (calc_ == null)
		{
			calc_ = new GCalc();
		}

		return calc_;
	}
	protected final static GXFly getFly()
	{
		return fly_;
	}
	protected final static void setLastDateUsed(double d)
	{
		lastDateUsed_ = d;
	}
	protected final static double getLastDateUsed()
	{
		return lastDateUsed_;
	}
	public final static void setBlockMouse(boolean b)
	{
		blockMouse_ = b;
	}
	public final static boolean getBlockMouse()
	{
		boolean b = blockMouse_;
		blockMouse_ = false;
		return b;
	}
	/**
	 * True only for the item on top of the tracking stack.
	 */
	public final static boolean isTracking(GXItem o)
	{
		return (tracking_.size() != 0 && o == tracking_.peek());
	}
	/**
	 * Turning on pushes o and makes it the tracking object. Turning off pops the top when o is
	 * null or is the top; if o lies deeper it is only removed and the tracking object stays. With
	 * stack [a, b] and b on top, turning off a leaves [b] with b still tracked.
	 */
	public final static void setTracking(boolean fOn, GXItem o)
	{
		if (fOn)
		{
			tracking_.push(o);
			trackingObject_ = o;
		}
		else
		{
			int i = tracking_.size();
			if (i > 0)
			{
				if (o != null)
				{
					Object po = tracking_.peek();
					if (o != po)
					{
						int index = tracking_.indexOf(o);
						if (index != -1)
						{
							tracking_.removeElementAt(index);
						}
						return;
					}
				}
				tracking_.pop();
				if (i > 1)
				{
					trackingObject_ = (GXItem) tracking_.peek();
				}
				else
				{
					trackingObject_ = null;
				}
			}
		}
	}
	public final static double today()
	{
		return WCDate.today();
	}

	/**
	 * Shows text in red in the shared fly just below the item, shifted by xOffset, and beeps.
	 */
	protected final static void error(Container c, GXItem it, int xOffset , String text)
	{
		displayFly(c, it.x + xOffset, it.y + it.cy, it.cy, 0, text, Color.red, true, false);
	}

	/**
	 * Draws a white line from x1+1 to x2-1, then two-pixel dashes every three pixels in the
	 * caller's color, plus the last pixel. For x1=0, x2=10 the dashes cover 1-2, 4-5 and 7-8, and
	 * pixel 9 is drawn.
	 */
	private final static void drawLineDotH(Graphics g, int x1, int y, int x2)
	{
		Color c = g.getColor();
	  	g.setColor(Color.white);
		x1++;
		x2--;
	  	g.drawLine(x1, y, x2, y);
	  	g.setColor(c);
	  	for ( ; x1 < x2 ; x1 += 3)
	  	{
			g.drawLine(x1, y, x1 + 1, y);
	  	}
		g.drawLine(x2, y, x2, y);
	}
	/**
	 * Vertical counterpart of drawLineDotH with the same white base and dash spacing.
	 */
	private final static void drawLineDotV(Graphics g, int x, int y1, int y2)
	{
		Color c = g.getColor();
	  	g.setColor(Color.white);
		y1++;
		y2--;
	  	g.drawLine(x, y1, x, y2);
	  	g.setColor(c);
	  	for ( ; y1 < y2 ; y1 += 3)
	  	{
		  	g.drawLine(x, y1, x, y1 + 1);
	  	}
		g.drawLine(x, y2, x, y2);
	}
	protected final static void drawRectDot(Graphics g, int x, int y, int cx, int cy)
	{
  		drawLineDotH(g, x, y, x + cx);
  		drawLineDotH(g, x, y + cy, x + cx);
  		drawLineDotV(g, x, y, y + cy);
  		drawLineDotV(g, x + cx, y, y + cy);
	}
	/**
	 * Reuses the one shared fly: it is added to c at index 0, which puts it above c's other
	 * children, then placed at y + yOffset, colored and shown, with a beep when alarm is set.
	 * fMouseMove decides whether a later mouse-driven setFlyOff may hide it.
	 */
	protected final static void displayFly(Container c, int x, int y, int cy, int yOffset, String text,
										   Color color, boolean alarm, boolean fMouseMove)
	{
	   	GXFly theFly = getFly();
		c.add(theFly, 0);
		theFly.setFly(c, x, y + yOffset, cy, text, false, null);
		theFly.setForeground(color);
		theFly.setVisible(true);
		theFly.setMouseMove(fMouseMove);
	   	if(alarm)
	   	{
		  	beep();
	   	}
	}
	/**
	 * When the mouse moves over an object other than the last hovered item's panel, that item gets
	 * mouseExited and is forgotten.
	 */
	public static void mouseMoved(Object o, MouseEvent e)
	{
		if (lastMove_ != null)
		{
			if (lastMove_.thePan_ != o)
			{
				lastMove_.mouseExited();
				lastMove_ = null;
			}
		}
	}
	/**
	 * Sends mouseExited to the previous item and mouseEntered to the new one only when the hovered
	 * item changes; null means nothing is hovered.
	 */
	public static void checkMove(GXItem it)
	{
		if (it != lastMove_)
		{
			if (lastMove_ != null)
			{
				lastMove_.mouseExited();
			}
			if (it != null)
			{
				it.mouseEntered();
			}
		}
		lastMove_ = it;
	}
	protected final static void setFlyOff()
	{
    	setFlyOff(false);
	}
	/**
	 * Hides the fly and detaches it from its parent. A mouse-driven call does nothing if the fly
	 * was shown with fMouseMove false; other calls hide it and reset that flag to true.
	 */
	protected final static void setFlyOff(boolean fMouseOperation)
	{
	   	GXFly theFly = getFly();
	   	if (theFly.isVisible())
	   	{
		  	if (fMouseOperation && false == theFly.getMouseMove())
		  	{
			  	return;
		  	}
		  	else
		  	{
			  	theFly.setMouseMove(true);
		  	}
		  	theFly.setVisible(false);
		  	Container p = theFly.getParent();
		  	if (p != null)
		  	{
		     	p.remove(theFly);
			}
	   	}
	}
	public static Image getGri()
	{
		return im_;
	}
	/**
	 * Creates one screen-sized image from c on the first call and returns its Graphics to every
	 * later caller, whatever c is; if creation fails the result is null and the next call tries
	 * again.
	 */
	public static Graphics getGr(Component c)
	{
		if (gr_ == null)
		{
			try
			{
				Dimension d = GUtil.getScreenSize();
				im_ = c.createImage(d.width, d.height);
				gr_ = im_.getGraphics();
			}
				catch (Exception e)
			{
			}
		}
		return gr_;
	}
	/**
	 * Maps TimesRoman to serif, Arial and Helvetica to sansserif, and every other name to serif,
	 * then returns a cached Font; getFont("Helvetica", Font.BOLD, 12) uses the key
	 * "sansserif1|12".
	 */
	public final static Font getFont(String type, int style, int size)
	{

		if (type.equalsIgnoreCase("TimesRoman"))
		{
			type = "serif";
		}
		else if (type.equalsIgnoreCase("Arial"))
		{
			type = "sansserif";
		}

		else if (type.equalsIgnoreCase("Helvetica"))
		{
			type = "sansserif";
		}

		else
		{
			type = "serif";
		}

		fontBuffer_.setLength(0);
		fontBuffer_.append(type);
		fontBuffer_.append(style);
		fontBuffer_.append('|');
		fontBuffer_.append(size);
		String s = fontBuffer_.toString();
		Font f = (Font) fontHash_.get(s);
		if (f == null)
		{
			f = new Font(type, style, size);
			fontHash_.put(s, f);
		}
		return f;
	}
	/**
	 * Counts down from length-1 until the leading characters fit in cxx, so the returned substring
	 * end always drops at least the last character.
	 */
	protected final static int chopData(FontMetrics fm, String s, int cxx)
	{
		char[] szText = s.toCharArray();
	  	int end = szText.length - 1;
	  	for (; fm.charsWidth(szText, 0, end) > cxx; end--);
		return end;
	}
	/**
	 * Disabled text first draws a copy one pixel down and right in b, then the text in f; enabled
	 * text ignores b.
	 */
	protected final static void drawStringEx(Graphics g, String text, int x, int y,
											 boolean fEnabled, Color f, Color b)
	{
		if (!fEnabled)
		{
			g.setColor(b);
			g.drawString(text, x + 1, y + 1);
		}
		g.setColor(f);
	   	g.drawString(text, x, y);
	}
	protected final static void drawBorder(int style, Graphics g, int x, int y, int cx, int cy,
										   Color color, int thickness)
	{
		drawBorder(style, g, x, y, cx, cy, color, thickness, false);
	}
	/**
	 * Dispatches by style and shifts every shape one pixel left; in the XP UI a null color becomes
	 * COLOR_ENTRY_BORDER. The etched, raised, inset and etched-round styles always use gray and
	 * ignore color; an unknown style draws nothing.
	 */
	protected final static void drawBorder(int style, Graphics g, int x, int y, int cx, int cy,
										   Color color, int thickness, boolean gradient)
	{
		if (!isUI(UI_CLASSIC) && color == null)
		{
			color = COLOR_ENTRY_BORDER;
		}
		switch (style)
		{
			case GROUPBOX:
				paintGroup(g, x - 1, y, cx+1, cy - 1, color, thickness);
				break;
			case LINE:
				paintFlat(g, x - 1, y, cx+2, cy, color, thickness, gradient);
				break;
			case ETCHIN: // on top
				paintEtched(true, g, x - 1, y, cx+2, cy, Color.gray, thickness);
				break;
			case ETCHOUT: // on top
				paintEtched(false, g, x - 1, y, cx+2, cy, Color.gray, thickness);
				break;
			case RAISED:
				paintPop(false, g, x - 1, y, cx+2, cy, Color.gray, thickness);
				break;
			case INSET:
				paintPop(true, g, x - 1, y, cx+2, cy, Color.gray, thickness);
				break;
			case ROUND:
				paintRound(g, x - 1, y, cx+1, cy - 1, color, thickness, gradient);
				break;
			case ETCHROUND:
				paintEtchedRound(true, g, x - 1, y, cx+2, cy, Color.gray, thickness);
				break;
			default:
				break;
		}
	}
	/**
	 * Draws thick nested rectangles, each one pixel further in; with thick 2 on a 10x10 area they
	 * span 10x10 at x and 8x8 at x+1, since drawRect covers width+1 pixels. A gradient fills the
	 * inside inset by 3, and the outline then uses the darker color.
	 */
	protected final static void paintFlat(Graphics g, int x, int y, int cx, int cy, Color color, int thick,
										  boolean gradient)
	{
		if (gradient)
		{
			LinearGradientPainter gp = new LinearGradientPainter(color.brighter(), color);
			gp.paint(g, x+3, y+3, cx- 6, cy - 6, 90);
			g.setColor(color.darker());
		}
		else
		{
			g.setColor(color);
		}
		for (int i = 0 ; i < thick ; i ++)
		{
		 	g.drawRect(x + i, y + i, cx - i * 2 - 1, cy - i * 2 - 1);
		}
	}
	/**
	 * Same as paintFlat with corners rounded by 10-pixel arcs.
	 */
	protected final static void paintRound(Graphics g, int x, int y, int cx, int cy, Color color, int thick,
										   boolean gradient)
	{
		if (gradient)
		{
			LinearGradientPainter gp = new LinearGradientPainter(color.brighter(), color);
			gp.paint(g, x+3, y+3, cx- 6, cy - 6, 90);
			g.setColor(color.darker());
		}
		else
		{
			g.setColor(color);
		}
		for (int i = 0 ; i < thick ; i ++)
		{
		 	g.drawRoundRect(x + i, y + i, cx - i * 2 - 1, cy - i * 2 - 1, 10, 10);
		}
	}
	/**
	 * Draws thickness/2 rectangles in the top-left color, then as many shifted by thickness/2 in
	 * the bottom-right color; fIn puts color at the top-left and white below, or the reverse. A
	 * thickness of 1 gives 1/2 = 0 and draws nothing.
	 */
	protected final static void paintEtched(boolean fIn, Graphics g, int x, int y, int cx, int cy,
											Color color, int thickness)
	{
		Color topLeft = fIn ? color : Color.white;
		Color bottomRight = fIn ? Color.white : color;
		int i;
		g.setColor(topLeft);
		cx -= thickness;
		cy -= thickness;
	  	for (i = 0; i < thickness / 2 ; i ++)
	  	{
		  	g.drawRect(x + i, y + i, cx, cy);
	  	}
		g.setColor(bottomRight);
	  	for (i = 0; i < thickness / 2 ; i ++)
	  	{
		  	g.drawRect(x + thickness/2 + i, y + thickness/2 + i, cx, cy);
	  	}
	}
	/**
	 * Draws a fixed two-pixel bevel whatever thickness is: gray then black along the top and left,
	 * white then light gray along the bottom and right.
	 */
	protected final static void paintPop(boolean fIn, Graphics g, int x, int y, int cx, int cy,
										 Color color, int thickness)
	{
		Color topLeft = fIn ? color : Color.white;
		Color bottomRight = fIn ? Color.white : color;
		g.setColor(Color.gray);
		g.drawLine(x, y, x + cx, y);
		g.drawLine(x, y, x, y + cy);
		g.setColor(Color.black);
	  	g.drawLine(x + 1, y + 1, x + cx - 2, y + 1);
		g.drawLine(x + 1, y + 1, x + 1, y + cy - 2);
		g.setColor(Color.white);
	  	g.drawLine(x, y + cy, x + cx, y + cy);
		g.drawLine(x + cx, y + cy, x + cx, y);
		g.setColor(Color.lightGray);
	  	g.drawLine(x + 1, y + cy - 1, x + cx - 2, y + cy - 1);
		g.drawLine(x + cx - 1, y + cy - 1, x + cx - 1, y + 1);
	}
	/**
	 * Draws a white outline one pixel down and right, then the frame in color; the classic UI uses
	 * square corners, the XP UI 10-pixel rounded ones.
	 */
	protected final static void paintGroup(Graphics g, int x, int y, int cx, int cy,
											Color color, int thickness)
	{
		g.setColor(Color.white);
		if (ui_ == UI_CLASSIC)
		{
			g.drawRect(x+1, y+1, cx, cy - 1);
		}
		else
		{
			g.drawRoundRect(x+1, y+1, cx, cy - 1, 10, 10);
		}
		g.setColor(color);
		if (ui_ == UI_CLASSIC)
		{
			g.drawRect(x, y, cx, cy - 1);
		}
		else
		{
			g.drawRoundRect(x+1, y+1, cx, cy - 1, 10, 10);
		}
	}
	/**
	 * Rounded form of paintEtched with thickness fixed at 2, giving one rounded rectangle in each
	 * color.
	 */
	protected final static void paintEtchedRound(boolean fIn, Graphics g, int x, int y, int cx, int cy,
											Color color, int thickness)
	{
		thickness = 2; // override
		Color topLeft = fIn ? color : Color.white;
		Color bottomRight = fIn ? Color.white : color;

		int i;
		g.setColor(topLeft);
		cx -= thickness;
		cy -= thickness;
	  	for (i = 0; i < thickness / 2 ; i ++)
	  	{
		  	g.drawRoundRect(x + i, y + i, cx, cy, 10, 10);
	  	}
		g.setColor(bottomRight);
	  	for (i = 0; i < thickness / 2 ; i ++)
	  	{
		  	g.drawRoundRect(x + thickness/2 + i, y + thickness/2 + i, cx, cy, 10, 10);
	  	}
	}
	/**
	 * Stops the tip thread and the abort thread, skipping the latter when called from it, since
	 * stopping the current thread would end this method early. It closes every open dialog with
	 * CANCEL, then either disposes the current frame and exits the JVM or, in an applet, waits 500
	 * ms, hides up to five recorded frames and clears the status line.
	 */
	public final static void shutdown()
	{
	  	tipThread_.stop();
		if (Thread.currentThread() != abortThread_)
		{
			abortThread_.stop();
		}
		Enumeration e = pops_.elements();
		while (e.hasMoreElements())
		{
			 ((GXPop) e.nextElement()).close(GPanel.CANCEL);
		}
	  	if (GUtil.isApplet() == false)
	  	{
			getFrame().dispose();
			System.exit(0);
	  	}
	  	else
		{
			GUtil.sleep(500);
			int i = 0;
			boolean b = true;
			while (b && i < framesToKeep_)
			{
				b = removeFrame();
				i ++;
			}
		 	GUtil.app_.showStatus("");
		}
	}
	public final static Frame getFrame(Component theComponent)
	{
		return (Frame) getFrame(true, theComponent);
	}
	public final static Window getWindow(Component theComponent)
	{
		return getFrame(false, theComponent);
	}
	/**
	 * Walks up the parent chain and returns the first Frame when f is true, or the first Window of
	 * any kind when f is false; null if there is none.
	 */
	private static Window getFrame(boolean f, Component theComponent)
	{
		Window item = null;
		Component currParent = theComponent;
		while (currParent != null)
		{
			if (f && currParent instanceof Frame)
			{
				item = (Window) currParent;
				break;
			}
			else if (! f && currParent instanceof Window)
			{
				item = (Window) currParent;
				break;
			}
			currParent = currParent.getParent();
		}
		return item;
	}
	/**
	 * Passes the lines in column 0 to vars.loadIniEx under the SYS@ prefix.
	 */
	public static void loadSysIni(GRow gr)
	{
		vars.loadIniEx(gr.getArray(0), "SYS@");
	}
	public static String[] getMonths()
	{
		if (months_ == null)
		{
			months_ = GUtil.getTokens(gs_("MNS"), '|');
		}
		return months_;
	}
	public static String[] getDays()
	{
		if (days_ == null)
		{
			days_ = GUtil.getTokens(gs_("DYS"), '|');
		}
		return days_;
	}
	public static String varSub(String text)
	{
		return varSub(text, vsName_, vsValue_);
	}
	public static void setVarEx(String name, Object value)
	{
		vars.put(name, value);
	}
	/**
	 * Replaces each "L(name)" with gs(name) and copies other text as is, so "Total L(TOT) due"
	 * becomes "Total " + gs("TOT") + " due". In "L(name^...)" everything after '^' up to the
	 * matching ')' is skipped, counting nested parentheses, so "L(N^x(y))z" gives gs(N) + "z". An
	 * empty name aborts; an unclosed "L(name" at the end is written back unchanged.
	 */
	private static String varSub(String text, StringBuffer varname, StringBuffer after)
	{
		// Text without "L(" is returned as is, without touching the shared buffers.
		if (text.indexOf("L(") == -1)
		{
			return text;
		}
		after.setLength(0);
		varname.setLength(0);
		char ca[] = text.toCharArray();
		boolean inName = false;

		for (int i = 0; i < ca.length; i ++)
		{
			if (ca[i] == 'L' && !inName && i < ca.length-1 && ca[i+1] == '(')
			{
				i++;
				inName = true;
			}
			else if ((ca[i] == ')' || ca[i] == '^') && inName)
			{
				if (varname.length() > 0)
				{
					after.append(gs(varname.toString()));
				}
				else
				{
					G.abort("G.varSub problem line=" + text);
				}
				varname.setLength(0);
				inName = false;
				if (ca[i] == '^')
				{
					int pc = 0;
					for ( ; i < ca.length ; i ++)
					{
						char c = ca[i];
						if (c == '(')
						{
							pc++;
						}
						else if (c == ')')
						{
							if (pc == 0)
							{
								break;
							}
							pc--;
						}
					}
				}
			}
			else
			{
				if (!inName)
				{
					after.append(ca[i]);
				}
				else
				{
					varname.append(ca[i]);
				}
			}
		}
		if (varname.length() > 0)
		{
			after.append("L(");
			after.append(varname.toString());
		}
		return new String(after);
	}
	/**
	 * Returns the first name prefix0, prefix1, ... that does not yet exist in the chosen
	 * directory: the installer home or user.home for applets, user.dir otherwise. Only the name is
	 * returned, not the path; a refused applet permission returns null.
	 */
	public static String getNewFileName(String prefix)
	{
		if (GUtil.isApplet())
		{
			try
			{
				if (GUtil.ie == true)
				{
					PolicyEngine.assertPermission(PermissionID.FILEIO);
					PolicyEngine.assertPermission(PermissionID.PROPERTY);
				}
				else if (GUtil.ns == true)
				{
					PrivilegeManager.enablePrivilege("UniversalFileAccess");
					PrivilegeManager.enablePrivilege("UniversalPropertyRead");
				}
			}
			catch (Throwable ze)
			{
				 return null;
			}
		}

		File dir;

		if (GUtil.isApplet())
		{
			if (GUtil.ersInstaller())
			{
				String s = GUtil.homedir_;
				dir = new File(s);
			}
			else
			{
				String s = "user.home";
				dir = new File(System.getProperty(s));
			}
		}
		else
		{
			String s = "user.dir";
			dir = new File(System.getProperty(s));
		}

		File f = null;
		int i = 0;
		String s = null;
		while (true)
		{
			s = String.valueOf(prefix).concat(String.valueOf(i));
			f = new File(dir, s);
			if (f.exists() == false)
			{
				return s;
			}
			i ++;
		}
	}
	/**
	 * Lists the names in the same directory as getNewFileName that start with prefix, in the order
	 * File.list gives them; a refused applet permission returns null.
	 */
	public static String[] listFiles(String prefix)
	{
		if (GUtil.isApplet())
		{
			try
			{
				if (GUtil.ie == true)
				{
					PolicyEngine.assertPermission(PermissionID.FILEIO);
					PolicyEngine.assertPermission(PermissionID.PROPERTY);
				}
				else if (GUtil.ns == true)
				{
					PrivilegeManager.enablePrivilege("UniversalFileAccess");
					PrivilegeManager.enablePrivilege("UniversalPropertyRead");
				}
			}
			catch (Throwable ze)
			{
				 return null;
			}
		}

		File dir;

		if (GUtil.isApplet())
		{
			if (GUtil.ersInstaller())
			{
				String s = GUtil.homedir_;
				dir = new File(s);
			}
			else
			{
				String s = "user.home";
				dir = new File(System.getProperty(s));
			}
		}
		else
		{
			String s = "user.dir";
			dir = new File(System.getProperty(s));
		}

		String sa[] = dir.list();

		String sb[] = new String[sa.length];
		String sc[];
		int j = 0;
		for (int i = 0; i < sa.length ; i ++)
		{
			if (sa[i].startsWith(prefix))
			{
				sb[j++] = sa[i];
			}
		}
		sc = new String[j];
		for (int i = 0; i < j; i ++)
		{
			sc[i] = sb[i];
		}

		return sc;
	}
	public static String getLanguage()
	{
		return locale_;
	}
	//
	//	load sub tables
	public static String fetchLang(String id)
	{
		// Returns null on success or an error text. Tables are requested from the host under
		// tabid, the id with the product prefix, e.g. "AB_en_US". If that fails and fAbort_ is
		// false, they are read from NLSBASE_<id>.tbl, NLSFORM_<tabid>.tbl and NLSFORMC_<tabid>.tbl
		// instead, the last being optional. With fAbort_ set, an unknown language or host failure
		// returns its message at once.
		boolean gotlang = true;
		String s;
		String tabid = (prodid_.length()== 0) ? id : prodid_+"_"+id;

		if (GUtil.getLangInf(id) == null)
		{
			 gotlang = false;
			 if (fAbort_)
			 {
		  		return "Language(" + id + ") not defined";
			}
		}
		gotlang = true;
		GRow x = null;
		if (gotlang)
		{
			//
			//	fetch the language tables from the host
			GHost host = getNewHost();
			host.setCompanyId(0);
			if (host.getTableList(tabid) != 0)
		   	{
				gotlang = false;
		    	if (fAbort_)
		    	{
			  		return "Can not load language(" + tabid + ")~" + host.getText();
				}
			}
			if (gotlang)
			{
				langPro_ = x = (GRow) host.getResult();
			}
		}
		if (gotlang == false)
		{
			//
			//	load base table, form table, form common
			langPro_ = x = new GRow();
			String names[] = new String[]{NLSBASE, NLSFORM, NLSFORMC};
			for (int i = 0; i < 3; i ++)
			{
				if (i == 0)
				{
					s = names[0] + "_" + id;
				}
				else
				{
					s = names[i] + "_" + tabid;
				}
				String fn = String.valueOf(s).concat(".tbl");
				String sa[];
				// A run that is neither an applet nor Web Start reads the table files from disk;
				// the others read them under /exc/ on the classpath.
				if (GUtil.isApplet() == false &&
					GUtil.isJavaWebStart_ == false)
				{
					sa = GUtil.loadFile2String(fn);
				}
				else
				{
                    sa = null;
                    GRow gr = loadRes("/exc/" + fn);
                    if (gr != null)
                    {
                        sa = gr.getArray(0);
                    }
				}
				// A missing base or form file fails the load; a missing form-common file just ends
				// the loop.
				if (sa == null)
				{
					if (i != 2)
					{
						return "Can not load language file(" + fn + ")";
					}
					else
					{
						break;
					}
				}
				GRow gra = new GRow(s);
				gra.setArray(0, sa);
				x.addRow(gra);
			}
		}
		setLangEx(x, id);
		return null;
	}
	/**
	 * Installs base strings into rc_, form strings followed by form-common strings into rf_ and
	 * rs_, and the upper-cased id as locale_. It saves x to LANGPRO, with a LANG row of known
	 * languages, before compressLP strips the NLS tables, so the file keeps them for loadLangDisk
	 * while x in memory does not.
	 */
	public static void setLangEx(GRow x, String id)
	{
		String tabid = (prodid_.length() == 0) ? id : prodid_ + "_" + id;
		String sabase[] = x.getRow(NLSBASE + "_" + id).getArray(0);
		String saform[] = x.getRow(NLSFORM + "_" + tabid).getArray(0);
		String sa[] = x.getRow(NLSFORMC + "_" + tabid).getArray(0);
		int saln = sa.length;
		if (saln > 0)
		{
			String san[] = new String[saform.length+saln];
			System.arraycopy(saform, 0, san, 0, saform.length);
			System.arraycopy(sa, 0, san, saform.length, saln);
			sa = null;
			saform = san;
		}
		locale_ = id.toUpperCase();
		rc_ =  new GXLangText(sabase);
		rs_ = rf_ = new GXLangText(saform);
		// nlsform_ is the name setFormNLS compares against, e.g. "NLSFORM_EN_US" for id en_US with
		// no product.
		nlsform_ = NLSFORM + "_" + tabid.toUpperCase();

		GUtil.setLanguage(locale_);
		GRow gra = new GRow();
		gra.setArray(0, GUtil.getLanguages().toStringArray());
		x.setRow("LANG", gra);
		x.saveFile(LANGPRO, false);
		//
		//	drop the language tables from the cached row
		compressLP(x);
	}
	/**
	 * Restores language state from the LANGPRO file, returning true only if it holds both an
	 * NLSBASE row and an NLSFORM row. The locale is the text after the first '_' of the base row's
	 * name, so "NLSBASE_en_US" gives EN_US. The listed languages are re-registered, then the NLS
	 * tables are dropped from the kept row.
	 */
	private static boolean loadLangDisk()
	{
		GRow gr = GRow.loadFile(LANGPRO);
		boolean rc = false;
		if (gr != null)
		{
			String s = null, nameBase = null, nameForm = null, localeBase = null;
			String[] saform;
			int cnt = gr.count(), i;
			GRow grBase = null, grForm = null, grFormC = null, gra = null;
			for (i = 0; i < cnt; i ++)
			{
				gra = gr.getRow(i);
				s = gra.getName();
				if (s.startsWith(NLSBASE))
				{
					grBase = gra;
					nameBase = s;
				}
				else if (s.startsWith(NLSFORMC))
				{
					grFormC = gra;
				}
				else if (s.startsWith(NLSFORM))
				{
					grForm = gra;
					nameForm = s;
				}
			}
			if (nameBase != null)
			{
				localeBase = nameBase.substring(nameBase.indexOf('_')+1);
				if (grBase != null)
				{
					rc_ = new GXLangText(grBase.getArray(0));
					if (grForm != null)
					{
						nlsform_ = nameForm;
						saform = grForm.getArray(0);
						if (grFormC != null)
						{
							saform = combineArrays(saform, grFormC.getArray(0));
						}
						rs_ = rf_ = new GXLangText(saform);
						locale_ = localeBase.toUpperCase();
						String sa[] = gr.getRow("LANG").getArray(0);
						for (i = 0 ; i < sa.length ; i ++)
						{
							GUtil.addLanguage(sa[i]);
						}
						GUtil.setLanguage(locale_);
						langPro_ = gr;
						//
						//	shrink things
						compressLP(gr);
						rc = true;
					}
				}
			}
		}
		return rc;
	}

	private static String[] combineArrays(String[] sa1, String[] sa2)
	{
		String[] out = new String[sa1.length + sa2.length];
		System.arraycopy(sa1, 0, out, 0, sa1.length);
		System.arraycopy(sa2, 0, out, sa1.length, sa2.length);
		return out;
	}
	/**
	 * Deletes from the end so the remaining indexes stay valid; the NLSFORM test also matches
	 * NLSFORMC rows.
	 */
	private static void compressLP(GRow gr)
	{
		String s;
		for (int i = gr.count() - 1; i >= 0 ; i --)
		{
			s = gr.getRow(i).getName();
			if (s.startsWith(NLSBASE) || s.startsWith(NLSFORM))
			{
				gr.delete(i);
			}
		}
	}
	/**
	 * Selects the string table for form name in the current locale, e.g. "NLSFORM" becomes
	 * "NLSFORM_EN_US". Asking again for the current table does nothing, the main form table maps
	 * back to rf_, and any other comes from langPro_ or, when online, from a fresh host. On
	 * failure it returns an error text, rs_ is null so gs yields empty text, and rfName_ is
	 * unchanged so the next call tries again.
	 */
	public static String setFormNLS(String name)
	{
		String s = null;
		name += "_" + locale_;
		//
		//	have we changed it?
		if (!name.equals(rfName_))
		{
			if (name.equals(nlsform_))
			{
				rs_ = rf_;
			} else
			{
				rs_ = null;
				String[] data = null;
				int k = langPro_.findByName(name);
				if (k != -1)
				{
					data = langPro_.getRow(name).getArray(0);
				}
				else if (GUtil.getOnline() == true)
				{
					GHost host = getNewHost();
					if (host.getTable(name) == 0)
					{
						data = ( (GRow) host.getResult()).getArray(0);
					}
				}
				if (data != null)
				{
					rs_ = new GXLangText(data);
				}
			}

			if (rs_ == null)
			{
				s = "Language file(" + name + ") not found";
			}
			else
			{
				rfName_ = name;
			}
		}
		return s;
	}
	/**
	 * Returns def when neither the base nor the form table has text for name; it never aborts.
	 */
	public static String gs_q(String name, String def)
	{
		String s = gs_(name, false);
		if (s.length() == 0)
		{
			s = def;
		}
		return s;
	}
	public static String gs_q(String name)
	{
		return gs_(name, false);
	}
	public static String gs_(String name)
	{
		return gs_(name, true);
	}
	/**
	 * Looks in the base table, then the form table. It returns empty text before any language is
	 * loaded or when the key is missing, and aborts on a missing key only when both b and fAbort_
	 * are set.
	 */
	public static String gs_(String name, boolean b)
	{
		if (rc_ == null)
		{
			return "";
		}
		String s = (String) rc_.getObject(name);
		if (s == null)
		{
			s = (String) rf_.getObject(name);
		}
		if (s == null)
		{
			s = "";
			if (b && fAbort_)
			{
				GUtil.abort("Can not find BASE string=" + name);
			}
		}
		return s;
	}
	/**
	 * Unlike gs_, a missing key returns null after the optional abort, so callers such as varSub
	 * may receive null.
	 */
	public static String gs(String name)
	{
		String s = gsp(name);
		if (s == null && fAbort_)
		{
			GUtil.abort("Can not find FORM string=" + name);
		}
		return s;
	}
	/**
	 * Search order: the current form table, then the main form table if it is a different one
	 * (otherwise the base table), then the base table; with no current form table the result is
	 * empty text.
	 */
	private static String gsp(String name)
	{
		if (rs_ == null)
		{
			return "";
		}
		String s = (String) rs_.getObject(name);
		if (s == null)
		{
			if (rs_ != rf_)
			{
				s = (String) rf_.getObject(name);
			}
			else
			{
				s = (String) rc_.getObject(name);
			}
		}
		if (s == null)
		{
			s = (String) rc_.getObject(name);
		}
		return s;
	}
	public static String gss_(String name, String s)
	{
		return gss_(name, new String[]
					 {s});
	}
	/**
	 * Fills the base-table text for name with sa through GUtil.parseText, using '&' as its marker.
	 */
	public static String gss_(String name, String[] sa)
	{
		return GUtil.parseText(gs_(name), sa, '&');
	}

	public static String gss(String name, String s)
	{
		return gss(name, new String[]
					 {s});
	}
	public static String gss(String name, String[] sa)
	{
		return GUtil.parseText(gs(name), sa, '&');
	}
	/**
	 * ORs one bit per recognized letter and ignores other characters and repeats; "AP" gives 2|4 =
	 * 6 and "*" gives 16495, the value of WHODEF.
	 */
	public static int letters2int(String who)
	{
		char ca[] = who.toCharArray();
		int k;
		int iwho = 0;
		for (int i = 0; i < ca.length; i ++)
		{
			k = 0;
			switch (ca[i])
			{

				case 'E':
					k = 1;
					break;

				case 'S':
					k = 16384;
					break;

				case 'U':
					k = 64;
					break;

				case 'B':
					k = 32768;
					break;

				case 'X':
					k = 32;
					break;

				case 'D':
					k = 16;
					break;

				case 'A':
					k = 2;
					break;

				case 'P':
					k = 4;
					break;

				case 'C':
					k = 8;
					break;

				case '*':
					k = 16495;
					break;

				default:
					break;
			}
			iwho|= k;
		}
		return iwho;
	}
	public static void setQualifier(String s)
	{
		qualifier_ = s;
	}
	public static String getQualifier()
	{
		return qualifier_;
	}
	/**
	 * Adds qualifier_ in front of sc unless sc already starts with it, the same rule createObject
	 * uses.
	 */
	public static String swizzle(String sc)
	{
		return qualifier_ != null && sc.startsWith(qualifier_) == false ? qualifier_ + sc : sc;
	}
	public static void setRights(String s)
	{
		access_ = s;
	}
	public static void addRights(String s)
	{
		access_ = access_ + s;
	}
	/**
	 * True only if every character of s appears somewhere in access_, and always true for empty s;
	 * with access_ "ABC", "CA" passes and "AD" fails.
	 */
	public static boolean hasRights(String s)
	{
		char ca[] = s.toCharArray();
		int i;
		boolean b = true;
		for (i = 0; i < ca.length && b; i ++)
		{
			b &= access_.indexOf(ca[i]) != -1;
		}
		return b;
	}
	protected static FontMetrics getFontMetrics(GXItem it)
	{
		return Toolkit.getDefaultToolkit().getFontMetrics(it.font_);
	}
	public static String[] wordWrap(GXItem it, String text, int cxMax)
	{
		return G.wordWrap(text, G.getFontMetrics(it), cxMax, null);
	}
	/**
	 * Breaks text into lines no wider than cxMax, measuring each word with one trailing blank. A
	 * '|' forces a break because the text is rewritten so each '|' is its own token. A run from a
	 * word starting with "<L>" through the word containing "</L>" is joined into one unsplittable
	 * token, but only when the closing word exists. If cxa is given, cxa[0] receives the widest
	 * line width.
	 */
	public static String[] wordWrap(String text, FontMetrics fm, int cxMax, int[] cxa)
	{
		GVector v = new GVector();
		int cxToken = 0;
		int cxBlank = fm.stringWidth(" ");
		int k = text.indexOf('|');
		boolean hasNL = (k != -1);

		//
		//	first add suffix to force carriage returns to lines
		if (hasNL)
		{
			String[] sa = GUtil.getTokens(text, '|');
			StringBuffer sb = new StringBuffer(text.length() + 50);
			for (k = 0; k < sa.length; k ++)
			{
				if (k > 0)
				{
					sb.append(" | ");
				}
				sb.append(sa[k]);
				cxToken = fm.stringWidth(sa[k])+cxBlank;
			}
			text = new String(sb);
		}
		String sa[] = GUtil.getTokens(text, ' ');
		StringBuffer sb = new StringBuffer(cxMax);
		int cxLine = 0;
		int cx = 0;
		boolean nl = false;
		for (int i = 0; i < sa.length; i++)
		{
			//
			//	try to handle word wrap of <L> areas
			if (sa[i].startsWith("<L>"))
			{
				//
				// loop and squeech it and concatenate it to this one
				StringBuffer lb = new StringBuffer();
				lb.append(sa[i]);
				lb.append(' ');
				int index;
				for (index = i+1 ; index < sa.length ; index ++)
				{
					lb.append(sa[index]);
					lb.append(' ');
					if (sa[index].indexOf("</L>") != -1)
					{
						break;
					}
				}
				if (index < sa.length)
				{
					i = index;
					sa[i] = lb.toString();
				}
			}
			cxToken = fm.stringWidth(sa[i]) + cxBlank;
			nl = sa[i].equals("|");
			// A word that would pass cxMax, or a '|' token, ends the current line: with 35-pixel
			// words and cxMax 100 the third word starts a new line, since 70+35 > 100. A too-wide
			// word on an empty line first emits an empty line.
			if (cxLine + cxToken > cxMax || nl)
			{
				v.addElement(new String(sb));
				if (cx < cxLine)
				{
					cx = cxLine;
				}
				sb = new StringBuffer(cxMax);
				cxLine = 0;
				// The '|' token itself is not added to the new line.
				if (nl)
				{
					continue;
				}
			}
			sb.append(sa[i]);
			sb.append(" ");
			cxLine = cxLine + cxToken;
		}
		// The last partial line is kept only if it holds something.
		if (cxLine > 0)
		{
			v.addElement(new String(sb));
			if (cx < cxLine)
			{
				cx = cxLine;
			}
		}

		if (cxa != null)
		{
			cxa[0] = cx;
		}

		return v.toStringArray();
	}
	public static InputEvent getEvent()
	{
		return event_;
	}

	public static String formatC(double d, String code)
	{
		return formatC(d, code, false);
	}

	/**
	 * Uses the decimals of the currency code's entry, or of the primary currency when the code has
	 * no entry.
	 */
	public static String formatC(double d, String code, boolean hcur)
	{
		 GExr e = (GExr) exr.get(code);
		 int dec;
		 if (e != null)
		 {
			  dec = e.getDecimal();
		 }
		 else
		 {
			  dec = exr.getPCurrency().getDecimal();
		 }

		 return exr.format(d, dec, code, hcur);
	}
	//
	//	end format using currency exchange stuff
	public static String formatC(double d)
	{
		return exr.format(d, exr.dec(), null, true);
	}
	public static String formatC(double d, int dec)
	{
		return exr.format(d, dec, null, true);
	}

	public static String formatC(double d, int dec, String code)
	{
		return exr.format(d, dec, code, true);
	}
	public static String format(GNumber f)
	{
		return GUtil.format(f.getNumber(), f.getDecimal());
	}
	public static String format(GXDNumber f)
	{
		return GUtil.format(f.getNumber(), f.getDecimal());
	}
	public static double round(double d)
	{
		return GUtil.round(d, exr.dec());
	}
	public static String format(double d)
	{
		return GUtil.format(d, exr.dec());
	}
	public static String getCurSymbol(String code)
	{
		return exr.getCurSymbol(code);
	}
	public static void useLangPro(boolean b)
	{
		useLangPro_ = b;
	}
	public static void setAbort(boolean b)
	{
		fAbort_ = b;
	}
	public static String fnsys(String name)
	{
		return fnprefix(name, "sys");
	}
	public static String fncmp(String name)
	{
		String fn = fnprefix(name, cmpid_);

		return fn;

	}
	/**
	 * Joins prefix, '_' and name, so fnsys("a.tbl") gives "sys_a.tbl" and fncmp with the default
	 * id gives "CMP_a.tbl".
	 */
	private static String fnprefix(String name, String prefix)
	{
		StringBuffer sb = new StringBuffer(name.length()+10);
		sb.append(prefix);
		sb.append('_');
		sb.append(name);

		return new String(sb);
	}
	/**
	 * A null or empty id is ignored and the previous prefix stays.
	 */
	public static void setCompId(String id)
	{
		if (id == null || id.length() == 0)
		{
			return;
		}
		cmpid_ = id;
	}

	/**
	 * Returns the frame in the current ring slot, or null when the ring is empty.
	 */
	public static Frame getFrame()
	{
		if (frameIndex_ < 0)
		{
			return null;
		}

		return frames_[frameIndex_];
	}

	/**
	 * Advances the slot modulo 5 and stores f there, so the sixth call overwrites the first frame
	 * stored.
	 */
	public static void setFrame(Frame f)
	{
		frameIndex_ ++;
		frameIndex_ %= framesToKeep_;
		frames_[frameIndex_] = f;
	}

	/**
	 * Hides the current frame if visible and steps back one slot; false only when the ring was
	 * already empty. Java's % keeps the sign, so stepping back from slot 0 gives -1, which marks
	 * the ring empty even if other slots still hold frames.
	 */
	public static boolean removeFrame()
	{
		if (frameIndex_ < 0)
		{
			return false;
		}

		Frame f = frames_[frameIndex_];

		if (f != null && f.isVisible())
		{
			f.setVisible(false);
		}

		frameIndex_ --;
		frameIndex_ %= framesToKeep_;

		return true;
	}
	/**
	 * The trimmed product id feeds LANGPRO in init and the table ids in fetchLang and setLangEx,
	 * so set it before init.
	 */
	public static void setProduct(String prodid)
	{
		prodid_ = prodid.trim();
	}
	public static String getProduct()
	{
		return prodid_;
	}
	public static GRow getLangPro()
	{
		return langPro_;
	}
	public static boolean isJava2()
	{
		return isJava2_;
	}
	public static boolean isJava2Ex()
	{
		return isJava2Ex_;
	}
	/**
	 * Clears the GXDraw image cache, but only once init has created a drawing object.
	 */
	public static void clearImageHash()
	{
		if (drawObj_ != null)
		{
			GXDraw.clearImageHash();
		}
	}
	/**
	 * Web Start mode is reset to false, then turned on only when a JAVAWEBSTART argument's value
	 * starts with Y.
	 */
	public static void setJavaWebStart(String[] args)
	{
		GUtil.isJavaWebStart_ = false;
		String s = getArgValue(args, "JAVAWEBSTART");
		if (s != null && s.length() > 0)
		{
			GUtil.isJavaWebStart_ = s.startsWith("Y");
		}
	}
	/**
	 * Finds the first name=value argument whose upper-cased name equals name, so name must be
	 * given in upper case: "port=80" matches "PORT" and returns "80". Arguments without '=' are
	 * skipped; no match gives null.
	 */
	public static String getArgValue(String[] args, String name)
	{
		String argValue = null;
		String argName = null;
		int x;
		for (int i = 0; i < args.length; i ++)
		{
			String s = args[i];
			x = s.indexOf("=");
			if (x == -1)
			{
				continue;
			}
			argName = s.substring(0, x).toUpperCase();
			argValue = s.substring(x + 1);
			if (argName.equals(name))
			{
				return argValue;
			}
		}
		return null;
	}
	/**
	 * Copies recognized name=value arguments into SYS@ variables, matching names
	 * case-insensitively; unknown names and arguments without '=' are ignored.
	 */
	public static void parseArgs(String[] args)
	{
		String value;
		int x;
		for (int i = 0; i < args.length; i ++)
		{
			String s = args[i];
			x = s.indexOf("=");
			if (x == -1)
			{
				continue;
			}
			String name = s.substring(0, x).toUpperCase();
			value = s.substring(x + 1);

			if (name.equals("SESSIONID")) // we have an id to connect to
			{
				vars.setVar("SYS@SESSIONID", value);
			}
			else if (name.equals("WURL"))
			{
				vars.setVar("SYS@WURL", value);
			}
			else if (name.equals("URL"))
			{
				vars.setVar("SYS@URL", value);
			}
			else if (name.equals("PORT"))
			{
				vars.setVar("SYS@PORT", value);
			}
			else if (name.equals("HTTP"))
			{
				vars.setVar("SYS@HTTP", value);
			}
			else if (name.equals("WCGI"))
			{
				vars.setVar("SYS@WCGI", value);
			}
			else if (name.equals("HELPURL"))
			{
				vars.setVar("SYS@HELPURL", value);
			}
			else if (name.equals("HELPURLAPPEND"))
			{
				vars.setVar("SYS@HELPURLAPPEND", value);
			}
			else if (name.equals("ERSSSO"))
			{
				vars.setVar("SYS@ERSSSO", value != null ? value : "N");
			}
			else if (name.equals("WSVR"))
			{
				vars.setVar("SYS@WSVR", value);
			}
			else if (name.equals("ADMPORT"))
			{
				vars.setVar("SYS@ADMPORT", value);
			}
			else if (name.equals("ERS_NAME"))
			{
				vars.setVar("SYS@ERS_NAME", value);
			}
			else if (name.equals("ERS_SHARED"))
			{
				vars.setVar("SYS@ERS_SHARED", value);
			}
			else if (name.equals("CODEBASE"))
			{
				vars.setVar("SYS@CODEBASE", value);
			}
		}
	}
	public static GXDraw getDrawObj()
	{
		return drawObj_;
	}
	public static boolean isUI(int style)
	{
		return ui_ == style;
	}

}
