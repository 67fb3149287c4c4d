/*
 * Shows a modal message box whose text, optional icon, optional progress picture and buttons are
 * chosen by the style bit flags. The constructor splits the text into lines with setText, then
 * sizes the panel from the line count, widest line, icon and button count. onStart later lays out
 * the icon, one text item per line and the right-aligned buttons. Every button reports message 100
 * to onChange, which closes the box with a YES/NO-normalised result. Button labels are static and
 * shared by all instances, filled by langReset.
 */
package exc.gx;

import exc.com.GUtil;

import java.awt.Font;
import java.awt.FontMetrics;

public class GMessage extends GPanel
{
    /**
     * Bit flags that can be OR-ed together: the low four bits pick buttons, the 0x0f00 bits pick
     * an icon.
     */
    public static final int
        YES    = 1, NO = 2, YESNO = 3,
        CANCEL = 4,
        YESNOCANCEL = 7, OKAY = 8, OKAYCANCEL = 12,
        BUTTONS     = 15,
        BEEP    = 16,
        ICONSTOP = 0x0100, ICONQUESTION = 0x0200, ICONINFORMATION = 0x0400,
        ICONEXCLAMATION = 0x0800,
        PROGRESS = 0x1000;

    private static final int
        ICON = 0x0f00,
        xIcon = 10,
        cxIcon = 32, cyIcon = 32, yIcon = 5,
        cxSpacer = 10,
        cxButton = 60, cyButton = CYBUTTON,
        cyProgress = 20;

    private static final Font
        DEFAULT_FONT = G.getFont("Helvetica", Font.PLAIN, 13);

    private static final int[] butType_ = {YES, NO, OKAY, CANCEL};

    /**
     * Labels indexed in the same order as butType_; shared by every instance and refilled by
     * langReset.
     */
    private static String[]
       butText_ = new String[4];

    private int
        style_ = OKAY, cyCell_ = 0;
    private GButton
        but[] = new GButton[3];
    private String[]
        textArray_ = null;
    private String
        pics_ = null;
    private int
        defButton_ = 0;

    /**
     * Each label comes from G.gs_q with a key and a fallback text; calling this again refreshes
     * the labels for boxes built afterwards.
     */
    public static void langReset()
    {
        butText_[0] = G.gs_q("YES", "Yes");
        butText_[1] = G.gs_q("NOX", "No");
        butText_[2] = G.gs_q("OKX", "Ok");
        butText_[3] = G.gs_q("CAN", "Cancel");
    }

    public GMessage(String text, int style)
    {
        this(text, style, null);
    }
    public GMessage(String text, int style, String pic)
    {
        this(text, style, pic, 0);
    }

    public GMessage(String text, int style, String pic, int defButton)
    {
        super(false);

        defButton_ = defButton;
        pics_ = pic;

        // Labels are loaded lazily the first time any box is built.
        if (butText_[0] == null)
            langReset();

        style_ = style;

        setText(text);
        FontMetrics fm = GUtil.getFontMetrics(DEFAULT_FONT);
        cyCell_ = fm.getHeight();
        // One button per butType_ entry whose bit is set, e.g. YESNOCANCEL (7) gives 3 and a
        // minimum width of max(20+3*70, 200) = 230.
        int butNo = 0;
        for (int i = 0; i < butType_.length; i++)
        {
            if ((butType_[i] & style_) != 0)
                butNo++;
        }
        int mincx = Math.max(20 + butNo*(cxButton+10), 200);

        int max = 0;
        for (int i = 0; i < textArray_.length; i++)
            max = Math.max(max, fm.stringWidth(textArray_[i]));
        max += 20;
        int cx, cy;

        // Height base: 59 with buttons, 29 with only an icon, 19 otherwise; a progress picture
        // adds 25 and each text line adds one font height.
        if ((BUTTONS & style) > 0)
            cy = 59;
        else if ((ICON & style) > 0)
            cy = cyIcon-3;
        else
            cy = 19;
        if ((PROGRESS & style) > 0)
            cy += 25;

        cy += cyCell_*textArray_.length;

        cx = 20+max;
        if ((style_ & ICON) != 0)
            cx += cxIcon+10;

        setSize(Math.max(cx, mincx), cy);
    }

    public final void setText(String text)
    {
        // The first '~', '^' or newline found becomes the line separator; with none, '|' is used
        // if present.
        char c = '|';
        char[] ca = text.toCharArray();
        for (int i = 0; i < ca.length; i++)
        {
            char c1 = ca[i];
            if (c1 == '~' || c1 == '^' || c1 == '\n')
            {
                c = c1;
                break;
            }
        }
        int k = text.indexOf(c);
        if (k != -1)
        {
            textArray_ = GUtil.getTokens(text, c);
        }
        else
        {
            // With no separator present the text is word-wrapped to at most 800 pixels, or the
            // screen width minus 200 if that is smaller.
            textArray_ = G.wordWrap(this, text, Math.min(800, GUtil.getScreenSize().width-200));
        }
    }

    public void onStart()
    {
        GButtonGroup bg = new GButtonGroup();
        add(bg);

        int xOffset = xIcon, yOffset = 5;
        // An explicit picture wins; otherwise the icon bits pick one, and a later check overrides
        // an earlier one when several bits are set.
        if (pics_ == null && (style_ & ICON) != 0)
        {
            String pics = null;
            if ((style_ & ICONSTOP) != 0)
                 pics_ = "stop2.gif";
            if ((style_ & ICONQUESTION) != 0)
                 pics_ = "ques2.gif";
            if ((style_ & ICONINFORMATION) != 0)
                 pics_ = "info2.gif";
            if ((style_ & ICONEXCLAMATION) != 0)
                 pics_ = "exclaim2.gif";
        }
        if (pics_ != null)
        {
            GPicture pic = new GPicture(pics_);
            add(xIcon, yOffset, pic);
            xOffset += cxIcon + 10;
        }

        // Moves the text down by a third of the gap between icon and line height, e.g. (32-16)/3 =
        // 5 for a 16-pixel font.
        yOffset += (cyIcon-cyCell_)/3;

        for (int i = 0; i < textArray_.length; i++)
        {
            GText txt = new GText(textArray_[i]);
            txt.setFont(DEFAULT_FONT);
            add(xOffset+8, yOffset, txt);
            yOffset += cyCell_;
        }

        if ((style_ & PROGRESS) > 0)
            add(xIcon+28, yOffset+15, new GPicture("qt4.gif"));

        int butCnt = 0;
        for (int i = 0; i < butType_.length; i++)
        {
            if ((butType_[i] & style_) != 0)
                butCnt++;
        }

        // Buttons are right-aligned: each takes 60 pixels plus a 10-pixel gap, in the order Yes,
        // No, Ok, Cancel.
        xOffset = getOrigCX()-butCnt*(cxButton+10);
        yOffset = cy-cyButton-2;

        int index = 0;
        for (int i = 0; i < butType_.length; i++)
        {
            if ((butType_[i] & style_) != 0)
            {
                but[index] = new GButton(findText(butType_[i]));
                but[index].setMessage(100);
                but[index].setObject(but[index]);
                add(xOffset, yOffset, cxButton, cyButton, but[index]);
                bg.add(but[index]);
                // The button matching the requested default type becomes the group default and
                // receives the cursor.
                if (butType_[i] == defButton_)
                {
                    bg.setDefault(but[index]);
                    setCursor(but[index]);
                }

                index++;
                xOffset += (cxButton+10);
            }
        }

        if ((BEEP & style_) != 0)
            GUtil.beep();
    }

    public final boolean onChange(int msg, Object obj1, Object obj2, Object obj3)
    {
        if (msg == 100)
        {
            // A null source counts as Yes; localised Yes/No labels are mapped to the fixed GUtil
            // values so callers compare against those, while Ok and Cancel close with their label
            // text.
            String s = obj3 == null ? GUtil.YES : ((GXItem)obj3).getText();
            if (s.equals(GUtil.YESNLS))
               s = GUtil.YES;
            else if (s.equals(GUtil.NONLS))
               s = GUtil.NO;

            close(s);
        }
        return true;
    }

    /**
     * Returns the shared label for a button type, or an empty string for a type not in butType_.
     */
    private final String findText(int type)
    {
        String s = "";
        for (int i = 0; i < butType_.length; i++)
        {
            if (butType_[i] == type)
            {
                s = butText_[i];
                break;
            }
        }
        return s;
    }
}
