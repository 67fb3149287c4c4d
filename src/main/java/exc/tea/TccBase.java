/*
 * Keeps the static state and helpers shared by the expense-claim screens in this package, and
 * prepares, checks and tidies claim rows around editing. onStartEx builds that state from the
 * PROFILE, CLM and EXP rows and from configuration texts. It loads the TeaCarMon, TeaVatMon,
 * TccExpMon and TccPDMon monitors and, when enabled, TccAdvMon, and it sets up the card table, the
 * accounting mode, date options and the working receipt list. While editing, general options are
 * single 'X' or blank characters in a 30-character CLM field, handled by accessGeneral. onCheckEx
 * and onExitEx validate and normalise the claim before passing control to Tea. Helpers such as
 * cardIndex, getExpDateList and setReceipt read fields that onStartEx sets, so it has to run
 * first.
 */
package exc.tea;

import exc.com.GField;
import exc.com.GRow;
import exc.com.GUtil;
import exc.com.GVector;
import exc.com.WCDate;
import exc.fe.FeList;
import exc.fe.FeProfile;
import exc.gx.G;
import exc.gx.GCombo;
import exc.gx.GPanel;
import exc.gx.GVar;
import exc.pd.TccPerDiem;

import java.awt.Image;

public class TccBase {
    /**
     * Set from the first '~' token of the TOOLBAR text in onStartEx; "Y" turns it on.
     */
    public static boolean toolbar_ = false;
    /**
     * Overwritten only when TOOLBAR has a second '~' token, which must be "Y" to keep it true.
     */
    public static boolean genpop_ = true;
    public static final int PREFILL = 0;
    public static final int ACCT = 1;
    public static final int ZCARD = 2;
    /**
     * onCheckEx and onExitEx switch on the raw numbers: onCheckEx runs its extra checks for 0, 4
     * and 5 (SUBMIT, SPREADFORW, SPREADBACK), and onExitEx handles 0, 1 and 2 (SUBMIT, SAVE,
     * APPROVE).
     */
    protected static final int SUBMIT = 0;
    protected static final int SAVE = 1;
    protected static final int APPROVE = 2;
    protected static final int REJECT = 3;
    protected static final int SPREADFORW = 4;
    protected static final int SPREADBACK = 5;
    public static final int FORM1_OPTIONS_DATEPROMPT = 1;
    protected static final int FORM1_OPTIONS_PRESET = 2;
    protected static final int FORM1_OPTIONS_LIST = 3;
    /**
     * Same length as the literal 30 used by ensureQuesSize; accessGeneral indexes into a string of
     * this length.
     */
    protected static final int QUES_SIZE = 30;
    protected static final String TEA_PACKAGE = "exc.tea.";
    protected static final String TCCEXPENSE = "exc.tea.TccExpense";
    protected static final int COL1 = 87;
    protected static final int CXCOL1 = 180;
    protected static final int COL2 = 356;
    protected static final int CXCOL2 = 180;
    /**
     * Set to the PROFILE row in onStartEx; storeEmpData copies fields 3 to 6 from it.
     */
    protected static GRow profile_ = null;
    /**
     * Holds TccGen entries rebuilt by loadGen; getGenIndex searches it by code.
     */
    protected static GVector genObjectsEx_ = new GVector(10);
    /**
     * OPTIONS row of part 2 of the USER row; getDatePrompt reads its field 1 when SHOWCAL does not
     * decide.
     */
    protected static GRow drOptions_ = null;
    /**
     * Not final, but TEA_EXPENSE_CY below is computed once when the class initialises, so a later
     * change to ROWS does not change it.
     */
    protected static int ROWS = 11;
    /**
     * With ROWS = 11 this is 6 + 209 - 1 = 214.
     */
    public static final int TEA_EXPENSE_CY = 6 + (19 * ROWS) - 1;
    protected static String[][] xtableExr = (String[][]) null;
    /**
     * Parallel to mlgRate: entry i is the effective date of rate i. Both are filled by loadMileage
     * and stay null until it runs.
     */
    private static double[] mlgDate = (double[]) null;
    private static double[] mlgRate = (double[]) null;
    protected static String[] tableCat = (String[]) null;
    protected static String[][] tableExe = (String[][]) null;
    protected static String[][] tableMea = (String[][]) null;
    /**
     * Cache of the two address tables built by getAddr: index 0 is from D:ADDRE and index 1 is
     * from D:ADDRC.
     */
    protected static String[][] tableRad = (String[][]) null;
    private static String[] tableAcc = (String[]) null;
    private static String[] tableAtt = (String[]) null;
    private static GRow tableAttG = null;
    protected static String[] vendorCar = (String[]) null;
    private static boolean fPurpose_ = false;
    protected static final String OFF = "OFF";
    protected static final String EXPENSE = "EXPENSE";
    protected static final String TOTAL = "TOTAL";
    /**
     * First '~' token of the ACCT text, or OFF when that token is empty; setAccounting uses it as
     * the mode when accounting is switched on.
     */
    protected static String acctDefType_;
    /**
     * CLM field 35 holding the current accounting mode, one of OFF, EXPENSE, TOTAL or
     * acctDefType_.
     */
    protected static GField acctInd_;
    /**
     * Working list of named receipt rows not tied to an expense. storeMiscReceipts and
     * loadMiscReceipts move it to and from CLM field 52.
     */
    private static GRow receipts_ = null;
    /**
     * isAdvance matches codes as substrings of this text, so both ADV and MANADV return true.
     */
    private static final String ADVANCE = "/ADV/MANADV/";
    private static final int S0 = 0;
    private static final int S1 = 1;
    private static final int S2 = 2;
    private static final int S3 = 3;
    private static final int S4 = 4;
    private static final int S5 = 5;
    private static final int S6 = 6;
    private static final int S7 = 7;
    private static final int S8 = 8;
    private static final int S9 = 9;
    private static final int S10 = 10;
    private static final int S11 = 11;
    /**
     * Slot indexes into the seven-element arrays returned by getAddr: a header, four address
     * lines, a second header and one line under it.
     */
    public static final int EXTHDR = 0;
    public static final int EADDR1 = 1;
    public static final int EADDR2 = 2;
    public static final int EADDR3 = 3;
    public static final int EADDR4 = 4;
    public static final int INTHDR = 5;
    public static final int IADDR1 = 6;
    /**
     * Key into the prefill_ and zcard_ rows, taken from PROFILE field 3 in onStartEx.
     */
    private static String userid_ = null;
    private static GRow prefill_ = null;
    private static GRow zcard_ = null;
    /**
     * ONEPERDAY text: a list of expense codes that getExpDateList searches for as "/code/".
     */
    private static String one_ = null;
    /**
     * Code in the first SYS_REIM row. Only expenses whose field 13 equals it count toward the
     * one-per-day check.
     */
    private static String reim_ = null;
    /**
     * 'U' means neither 'Y' nor 'N', so getDatePrompt falls back to the user option. onStartEx
     * replaces it with the first character of SHOWCAL when that text is set.
     */
    private static char optShowcal_ = 'U';
    public static String[] tableDom = (String[]) null;
    public static String[] tableFor = (String[]) null;
    protected static Image[] im4 = {G.getImage("ex2.gif"), G.getImage("ques4.gif")};
    protected static Image[] im5 = {G.getImage("card2.gif")};
    /**
     * Monitors created on first use by loadServices or loadExpAndVat and reused after that; each
     * load call refreshes them.
     */
    public static TeaVatMon vat = null;
    public static TccExpMon exp = null;
    public static TeaCarMon car = null;
    public static TccPDMon pd = null;
    public static TccAdvMon adv = null;
    /**
     * True until advMonActive builds adv. reloadAdvMon sets it back so that the next advMonActive
     * call builds a new monitor.
     */
    public static boolean notLoaded = true;
    public static boolean gotAdvMon = false;
    public static boolean gotAdvXfr = false;
    public static boolean gotAdvAbort = false;
    public static boolean convert = false;
    public static String advListFE = "TccAdvListFE";
    public static String advList = "TccAdvList";
    /**
     * Index in cards_ of the first entry whose code starts with XXX. cardIndex returns it when no
     * card matches.
     */
    private static int carddef_ = 0;
    /**
     * One row per CARDS token. Column 0 is compared with the first three characters of a card
     * code, and column 1 is the image name.
     */
    private static String[][] cards_ = (String[][]) null;
    /**
     * One image per cards_ row plus one extra image at the end, so its length is cardCount() + 1.
     */
    private static Image[] cardimg_ = (Image[]) null;
    /**
     * ACCT_SHOWDEF text when it is set. loadAct writes it into blank charge-to names and clearAct
     * blanks them again.
     */
    private static String showdef_ = null;
    private static String lastid_ = "";
    private static boolean hasinst_ = false;

    public static void loadServices(GRow profile) {
        // PROFILE field 3 is stored in lastid_ only after all the monitors have loaded.
        String id = profile.getText(3);
        // b is local and is never changed, so vat.load and exp.load run on every call.
        boolean b = true;
        try {
            // Each monitor is built only once and then reloaded. Failures of the car, vat and exp
            // steps are ignored, so a monitor can stay null if its constructor throws.
            if (car == null) {
                car = new TeaCarMon();
            }
            car.load(profile);
        } catch (Exception e) {
        }
        try {
            if (vat == null) {
                vat = new TeaVatMon();
            }
            if (b) {
                vat.load();
            }
        } catch (Exception e2) {
        }
        try {
            if (exp == null) {
                exp = new TccExpMon();
            }
            if (b) {
                exp.load();
            }
        } catch (Exception e3) {
        }
        try {
            if (pd == null) {
                pd = new TccPDMon();
            }
            // Unlike the steps above, a failure while loading per diem stops the run through
            // GUtil.abort with the exception message.
            pd.load(profile);
        } catch (Exception e4) {
            GUtil.abort(e4.getMessage());
        }
        // gotAdvMon is set by advMonActive. If that was never called, this block is skipped.
        if (gotAdvMon) {
            GRow advMod = null;
            boolean gotAdvMod = false;
            String[] dataNames = G.data.getNames();
            // advMod is fetched only when an ADVMOD name is present; otherwise getAdvRow gets
            // null.
            for (int i = 0; i < dataNames.length; i++) {
                if (dataNames[i].equals("ADVMOD")) {
                    gotAdvMod = true;
                    advMod = G.data.getRow("ADVMOD");
                    break;
                }
            }
            // ADVMOD is replaced only while GUtil.isCreating() is true; otherwise any existing row
            // is left as it is.
            if (GUtil.isCreating()) {
                G.data.setRow("ADVMOD", adv.getAdvRow(advMod)).setRowType(false, true, false);
            }
        }
        lastid_ = id;
    }

    public static boolean advMonActive() {
        return advMonActive(G.data.getRow("PROFILE"));
    }

    public static boolean advMonActive(GRow profile) {
        // convert is reset on every call, but only a call that actually builds the monitor sets it
        // again.
        convert = false;
        // ADVMON format is "flags~listFE~list", where flags is "Y^X^Y". For example,
        // "Y^X^N~~MyList" gives gotAdvMon and gotAdvXfr true, convert false, advListFE
        // "TccAdvListFE" (blank falls back) and advList "MyList".
        String[] advParms = GUtil.getTokens(G.vars.getText("ADVMON"), '~');
        gotAdvMon = advParms[0].startsWith("Y");
        // Once the monitor is built (notLoaded false), later calls only recompute gotAdvMon from
        // the first token and keep the existing list names and adv.
        if (notLoaded && gotAdvMon) {
            gotAdvMon = true;
            String[] subParms = GUtil.getTokens(advParms[0], '^');
            gotAdvXfr = subParms.length > 1 ? subParms[1].equals("X") : false;
            convert = subParms.length > 2 ? subParms[2].equals("Y") : false;
            advListFE = advParms.length > 1 ? advParms[1].equals("") ? "TccAdvListFE" : advParms[1] : "TccAdvListFE";
            advList = advParms.length > 2 ? advParms[2].equals("") ? "TccAdvList" : advParms[2] : "TccAdvList";
            try {
                if (gotAdvMon && notLoaded) {
                    adv = new TccAdvMon(convert, profile);
                    // After a successful new, adv cannot be null, so notLoaded becomes false and
                    // the monitor is not built again until reloadAdvMon.
                    notLoaded = adv == null;
                }
            } catch (Exception e) {
                System.out.println("Error loading Advance Module (TccAdvMon) - " + e.getMessage());
                gotAdvAbort = true;
                gotAdvMon = false;
            }
        }
        return gotAdvMon;
    }

    public static void reloadAdvMon() {
        notLoaded = true;
    }

    public static void onStartEx() {
        // The order below matters: monitors before tables (loadTablesEx calls exp.initItemize),
        // acctInd_ before loadAct, and receipts_ before loadMiscReceipts.
        hasinst_ = G.vars.getText("INST").startsWith("Y");
        FeProfile.adjustCards();
        loadServices(G.data.getRow("PROFILE"));
        Tea.loadServices(G.data.getRow("PROFILE"));
        // Walks every expense and its field-46 items as one flat list to refresh the display texts
        // in fields 1, 12 and 20.
        GRow gr = getExpenseAll(G.data.getRow("EXP"));
        int cnt = gr.count();
        GRow reim = G.getList("SYS_REIM");
        GRow pay = G.getList("SYS_NPAY");
        for (int i = 0; i < cnt; i++) {
            GRow gra = gr.getRow(i);
            // Field 1 is refreshed only when the expense monitor knows the code in field 0.
            TccExp te = exp.get(gra.getText(0));
            if (te != null) {
                gra.setText(1, te.getDescription());
            }
            String s = gra.getText(13);
            // Field 12 gets the SYS_REIM text for the code in field 13.
            gra.setText(12, reim.findRow(0, s).getText(1));
            s = gra.getText(21);
            // Field 20 gets the SYS_NPAY text for the code in field 21 and keeps any " (...)"
            // suffix of the old text. For example, an old "Cash (EUR)" with the new text "Check"
            // becomes "Check (EUR)".
            String s1 = pay.findRow(0, s).getText(1);
            String s2 = gra.getText(20);
            int k = s2.indexOf(" (");
            if (k != -1) {
                s1 = s1 + s2.substring(k);
            }
            // For advance pay codes, when the advance module is on, the old field-20 text is kept
            // unchanged.
            gra.setText(20, gotAdvMon && adv.isAdvPayCode(gra) ? s2 : s1);
        }
        TccPerDiem.init();
        // Fresh receipt list; loadMiscReceipts refills it from CLM field 52 further down.
        receipts_ = new GRow();
        String s3 = G.vars.getText("SHOWCAL");
        if (s3.length() > 0) {
            optShowcal_ = s3.charAt(0);
        }
        String s4 = G.vars.getText("TOOLBAR");
        if (s4.length() > 0) {
            String[] sa = GUtil.getTokens(s4, '~');
            toolbar_ = sa[0].equals("Y");
            if (sa.length > 1) {
                genpop_ = sa[1].equals("Y");
            }
        }
        int count = genObjectsEx_.size();
        // Clears the object cached on each existing TccGen entry before the tables are reloaded.
        for (int i2 = 0; i2 < count; i2++) {
            ((TccGen) genObjectsEx_.elementAt(i2)).object = null;
        }
        profile_ = G.data.getRow("PROFILE");
        userid_ = profile_.getText(3);
        Tea.loadVars();
        // loadGen, mileage and rules are reloaded only when G.reload() is true; TEAEXE is read
        // because firstTime is true.
        loadTablesEx(true, G.reload());
        fPurpose_ = G.vars.getText("PURPOSE").equals("Y");
        // A blank mode is set to OFF here, so acctInd_ is never blank after start-up.
        acctInd_ = G.data.getRow("CLM").defineText(35);
        String[] sa2 = GUtil.getTokens(G.vars.getText("ACCT"), '~');
        acctDefType_ = sa2[0];
        if (acctDefType_.length() == 0) {
            acctDefType_ = OFF;
        }
        if (acctInd_.isBlank()) {
            acctInd_.setText(OFF);
        }
        // Accounting is switched on at start only when ACCT has a second token containing
        // character 89.
        if (sa2.length > 1 && sa2[1].indexOf(89) != -1) {
            setAccounting(true);
        }
        loadMiscReceipts();
        // drOptions_ must be set before getDatePrompt is used with a SHOWCAL of neither 'Y' nor
        // 'N'.
        drOptions_ = FeProfile.getPart(G.data.getRow("USER"), 2).getRow("OPTIONS");
        Tea.onStart();
        if (G.vars.getText("FOREIGN").equals("Y")) {
            setForeign(true);
        }
        if (G.vars.getText("SPOUSEON").equals("Y")) {
            setSpouse(true);
        }
        // DATERANGE is "from,to", two numbers that getDateRange adds to today. A parse failure or
        // a missing second value leaves _DATERANGE unset, so the default range applies.
        String s5 = G.vars.getText("DATERANGE");
        if (s5.length() > 0) {
            String[] sa3 = GUtil.getTokens(s5, ',');
            double[] da = new double[2];
            try {
                da[0] = GUtil.str2num(sa3[0]);
                da[1] = GUtil.str2num(sa3[1]);
                G.vars.setVar("_DATERANGE", da);
            } catch (Exception e) {
            }
        }
        zcard_ = G.data.getRow("ZCARD");
        zcard_.setRowType(false, true, false);
        prefill_ = (GRow) G.vars.getVar("SYS@PREFILL");
        one_ = G.vars.getText("ONEPERDAY");
        reim_ = G.getList("SYS_REIM").getRow(0).getText(0);
        TccExpBase.init = false;
        TccRule.whoE_ = -1;
        // Finds the first CARDS token starting with XXX; i3 ends equal to the token count when
        // there is none.
        sa2 = GUtil.getTokens(G.vars.getText("CARDS"), '~');
        int i3 = 0;
        while (true) {
            if (i3 >= sa2.length) {
                break;
            } else if (sa2[i3].startsWith("XXX")) {
                break;
            } else {
                i3++;
            }
        }
        int ln = sa2.length;
        // no default card entry configured: append one
        if (i3 == ln) {
            String[] sa1 = new String[(ln + 1)];
            System.arraycopy(sa2, 0, sa1, 0, ln);
            sa1[ln] = "XXX^card5";
            sa2 = sa1;
        }
        carddef_ = i3;
        cards_ = GUtil.parseArray(sa2);
        String[][] saa = cards_;
        // The loop fills slots 0 to n-1 from column 1 of cards_, and the last slot gets a fixed
        // image.
        cardimg_ = new Image[(saa.length + 1)];
        for (int j = 0; j < saa.length; j++) {
            cardimg_[j] = G.getImage(cards_[j][1]);
        }
        cardimg_[cardimg_.length - 1] = G.getImage("minipda.gif");
        // Runs after acctInd_ is set, because loadAct reads its text.
        loadAct();
        String[] sta = null;
        // SHOWTAX is either a single text or an array of entries of the form
        // "name~letters~flag~extra".
        String s6 = G.vars.getText("SHOWTAX");
        if (s6.length() > 0) {
            sta = new String[1];
            sta[0] = s6;
        } else {
            sta = G.vars.getArray("SHOWTAX");
        }
        if (sta != null) {
            for (int j2 = 0; j2 < sta.length; j2++) {
                try {
                    String s7 = sta[j2];
                    sa2 = GUtil.getTokens(s7, '~');
                    // An entry applies only when GUtil.getWho() shares a bit with the mask from
                    // letters2int of its second token; an entry with fewer than two tokens throws
                    // and is skipped.
                    if ((GUtil.getWho() & G.letters2int(sa2[1])) > 0) {
                        boolean update = true;
                        // update stays true only when a third token exists and is not "N". Exactly
                        // two tokens, or a third token "N", turns it off.
                        if (sa2.length >= 2 && (sa2.length <= 2 || sa2[2].equals("N"))) {
                            update = false;
                        }
                        vat.showTax(sa2[0], update, j2, sa2.length > 3 ? sa2[3] : null);
                    }
                } catch (Exception e2) {
                }
            }
        }
    }

    /**
     * Matches on the first three characters of the code against column 0 of cards_. Codes shorter
     * than three characters, or with no match, get the default card index.
     */
    protected static int cardIndex(String code) {
        if (code.length() < 3) {
            return carddef_;
        }
        String s = code.substring(0, 3);
        String[][] saa = cards_;
        for (int i = 0; i < saa.length; i++) {
            if (saa[i][0].equals(s)) {
                return i;
            }
        }
        return carddef_;
    }

    protected static int cardCount() {
        return cards_.length;
    }

    protected static Image[] getCards() {
        return cardimg_;
    }

    /**
     * Gives the image name (column 1) of the card chosen by cardIndex, for example the default
     * card's image for a code with no match.
     */
    protected static String code2card(String code) {
        String s;
        int i = cardIndex(code);
        String[][] saa = cards_;
        if (i != -1) {
            s = saa[i][1];
        } else {
            s = saa[carddef_][1];
        }
        return s;
    }

    /**
     * Fills blank charge-to names of the current mode with the ACCT_SHOWDEF default and remembers
     * that default for clearAct.
     */
    private static void loadAct() {
        String s = G.vars.getText("ACCT_SHOWDEF");
        if (s.length() > 0) {
            String text = acctInd_.getText();
            showdef_ = s;
            changeAct(text, "", s);
        }
    }

    /**
     * Reverses loadAct: names equal to the default go back to blank, so the default is not kept
     * when the claim is handed to Tea.onExit.
     */
    private static void clearAct() {
        if (showdef_ != null) {
            changeAct(acctInd_.getText(), showdef_, "");
        }
    }

    /**
     * Puts the default into an empty combo only for the mode that is currently active.
     */
    protected static void initAct(String type, GCombo cb) {
        if (showdef_ != null && cb.isBlank() && type.equals(acctInd_.getText())) {
            cb.setText(showdef_);
        }
    }

    /**
     * In EXPENSE mode, charge-to names (field 24) are renamed on every expense and field-46 item.
     * In TOTAL mode, the name column of the AAL rows is renamed. Other modes change nothing.
     */
    private static void changeAct(String act, String from, String to) {
        if (act.equals(EXPENSE)) {
            GRow exp = G.data.getRow("EXP");
            for (int i = exp.count() - 1; i >= 0; i--) {
                GRow gr2 = exp.getRow(i);
                GRow expi = gr2.getRow(46);
                boolean bb = true;
                // Example: from "" to "Def" with items "" and "Proj" gives items "Def" and "Proj".
                // bb is false, so a parent with "" stays blank. An expense with no items leaves bb
                // true, so the parent is renamed.
                for (int j = expi.count() - 1; j >= 0; j--) {
                    GRow gri = expi.getRow(j);
                    boolean b = gri.getText(24).equals(from);
                    if (b) {
                        gri.setText(24, to);
                    }
                    if (gri.getText(24).equals(to)) {
                        b = true;
                    }
                    bb &= b;
                }
                // the parent follows only when all its items were moved
                if (bb && gr2.getText(24).equals(from)) {
                    gr2.setText(24, to);
                }
            }
        }
        if (act.equals(TOTAL)) {
            GRow exp2 = G.data.getRow("AAL");
            for (int i2 = exp2.count() - 1; i2 >= 0; i2--) {
                GRow gr3 = exp2.getRow(i2);
                if (gr3.getText(T.AAL_ACTNAME).equals(from)) {
                    gr3.setText(T.AAL_ACTNAME, to);
                }
            }
        }
    }

    /**
     * Builds the EMP row from PROFILE, part 1 of PROFILE and configuration texts, and returns that
     * row. Fields 1 and 4 to 6 come from profile_, so onStartEx must have run.
     */
    protected static GRow storeEmpData() {
        GRow prof = G.data.getRow("PROFILE");
        GRow allforms = FeProfile.getPart(prof, 1);
        GRow grEmp = G.data.getRow("EMP");
        grEmp.setText(0, prof.getText(0));
        grEmp.setText(2, prof.getText(1));
        grEmp.setText(1, profile_.getText(3));
        grEmp.setText(4, profile_.getText(4));
        grEmp.setText(5, profile_.getText(5));
        grEmp.setText(6, profile_.getText(6));
        grEmp.setText(12, allforms.getText(1));
        grEmp.setText(7, allforms.getText(2));
        grEmp.setText(42, allforms.getText(3));
        grEmp.setText(41, allforms.getText(4));
        grEmp.setText(32, G.vars.getText("ORGID"));
        grEmp.setText(38, G.vars.getText("CTYID"));
        grEmp.setText(31, G.vars.getText("PCUR"));
        grEmp.setText(40, G.vars.getText("COA"));
        grEmp.setText(39, G.vars.getText("PAYID"));
        // Each entry of row 5 of part 1 goes to EMP fields 45 onward; for example, three entries
        // fill fields 45, 46 and 47.
        GRow gr = allforms.getRow(5);
        int count = gr.count();
        for (int i = 0; i < count; i++) {
            grEmp.setText(45 + i, gr.getText(i));
        }
        return grEmp;
    }

    /**
     * Returns the first problem found as a message array. For types 0, 4 and 5 it checks
     * one-per-day duplicates and per-diem locations before Tea.onCheck; other types go straight to
     * Tea.onCheck.
     */
    protected static String[] onCheckEx(GPanel p, int type) {
        String[] sa;
        switch (type) {
            case 0:
            case 4:
            case 5:
                // The duplicate check runs only when ONEPERDAY is non-empty; one_ is set in
                // onStartEx.
                if (one_.length() > 0 && (sa = isExpDup(G.data.getRow("EXP"))) != null) {
                    return sa;
                }
                if (TccPerDiem.on_ && (sa = TccPerDiem.checkLocations()) != null) {
                    return sa;
                }
                break;
        }
        return Tea.onCheck(p, type);
    }

    /**
     * Collects the expenses covered by one-per-day and sorts them by their code-plus-date key, so
     * any duplicate lands next to its twin. Returns a message naming the first duplicate's field 1
     * and date, or null when there is none.
     */
    private static String[] isExpDup(GRow theExp) {
        int count = theExp.count();
        GRow main = new GRow();
        getExpDateList(main, theExp, -1);
        main.sort(0, true);
        int count2 = main.count();
        for (int i = 0; i < count2 - 1; i++) {
            GRow dr = main.getRow(i);
            GRow dr2 = main.getRow(i + 1);
            if (dr.getText(0).equals(dr2.getText(0))) {
                GRow dr3 = dr.getRow(1);
                return new String[]{G.gs("OOP"), G.gss("YHM", new String[]{dr3.getText(1), WCDate.getMDY(dr3.getDate(2))})};
            }
        }
        return null;
    }

    /**
     * Adds one row per leaf expense whose code is in one_ and whose field 13 equals reim_. Each
     * row holds the key, the source row, its index and the parent index (-1 at the top level).
     * Expenses with field-46 items are not added themselves; the method recurses into their items.
     */
    public static double getExpDateList(GRow main, GRow theExp, int par) {
        int count = theExp.count();
        double lastDate = 0.0d;
        for (int i = 0; i < count; i++) {
            GRow dr = theExp.getRow(i);
            double ddate = dr.getDate(2);
            // lastDate covers only this level; the value returned by the recursive call is
            // discarded.
            if (ddate > lastDate) {
                lastDate = ddate;
            }
            GField gra = dr.field(46);
            if (gra == null || ((GRow) gra).count() == 0) {
                String code = dr.getText(0);
                if (one_.indexOf("/" + code + "/") != -1 && dr.getText(13).equals(reim_)) {
                    GRow row = new GRow();
                    // The key is the code followed by the date formatted with no decimals and
                    // fitted to 10 characters. Equal keys mean the same code on the same date.
                    row.setText(0, code + GUtil.left(GUtil.format(ddate, 0), 10, ' '));
                    row.setRow(1, dr);
                    row.setNumber(2, (double) i);
                    row.setNumber(3, (double) par);
                    main.addRow(row);
                }
            } else {
                getExpDateList(main, (GRow) gra, i);
            }
        }
        return lastDate;
    }

    /**
     * Variant that closes the ZCARD work for SAVE and ignores the messages from Tea.onExit.
     */
    protected static void onExitEx(int type) {
        onExitEx(type, true);
    }

    /**
     * Tidies claim rows by type, then, for every type, removes zero advances, blanks default
     * charge-to names and returns the result of Tea.onExit.
     */
    protected static String[] onExitEx(int type, boolean fclose) {
        String[] sa = null;
        switch (type) {
            case 0: {
                TccSubm.compressZCard(0, true);
                GRow grClm = G.data.getRow("CLM");
                // CLM field 7 is set to 1 only on type 0 (SUBMIT).
                grClm.setNumber(7, 1.0d);
                Tea.storeEmpData();
                GRow exp = G.data.getRow("EXP");
                int count = exp.count();
                // Outside EXPENSE mode, the charge-to name (24) and field 19 are cleared on every
                // expense and item. In EXPENSE mode, the AAL allocations are deleted and only
                // field 19 is cleared.
                if (!acctInd_.getText().equals(EXPENSE)) {
                    for (int i = 0; i < count; i++) {
                        GRow gr = exp.getRow(i);
                        gr.clear(24);
                        gr.clear(19);
                        for (int j = 0; j < gr.getRow(46).count(); j++) {
                            GRow grr = gr.getRow(46).getRow(j);
                            grr.clear(24);
                            grr.clear(19);
                        }
                    }
                } else {
                    G.data.getRow("AAL").deleteAll();
                    for (int i2 = 0; i2 < count; i2++) {
                        GRow gr2 = exp.getRow(i2);
                        gr2.clear(19);
                        for (int j2 = 0; j2 < gr2.getRow(46).count(); j2++) {
                            GRow grr2 = gr2.getRow(46).getRow(j2);
                            grr2.clear(19);
                        }
                    }
                }
                // Receipts are written into CLM field 52 before setMisSingle("CLM", 52) below, so
                // the entries just written are included in the MIS naming.
                storeMiscReceipts();
                nameExpGRows();
                setMisMulti("ADV", 11);
                setMisMulti("CMT", 7);
                setMisSingle("EMP", 30);
                setMisSingle("CLM", 52);
                setMisSingle("CCR", 20);
                GRow gr3 = G.data.getRow("ACT");
                // When the claim has no ACT rows, a copy of row 0 of profile part 1 is used, but
                // only if that row has entries.
                if (gr3.count() == 0) {
                    GRow profAcct = FeProfile.getPart(G.data.getRow("PROFILE"), 1).getRow(0);
                    if (profAcct.count() > 0) {
                        G.data.setRow("ACT", (GRow) profAcct.copy());
                    }
                }
                break;
            }
            case 1:
                storeMiscReceipts();
                TccSubm.compressZCard(1, fclose);
                break;
            case 2:
                storeMiscReceipts();
                nameExpGRows();
                setMisSingle("CLM", 52);
                break;
        }
        compressAdvances();
        clearAct();
        sa = Tea.onExit(type);
        return sa;
    }

    /**
     * Marks each receipt that is required (flag YES) but has a blank or "???" description with
     * "???", and returns true if any were found. Because "???" counts as blank, a later call still
     * reports those receipts until they are edited.
     */
    public static boolean checkBlankReceipts() {
        boolean rc = false;
        GRow exp = G.data.getRow("EXP");
        for (int i = 0; i < exp.count(); i++) {
            GRow gr = exp.getRow(i);
            // Expenses and items keep the flag in field 16 and the text in field 17. Receipt rows
            // under field 106, and the misc receipts, use field 2 and field 1.
            if (gr.getText(16).equals(GUtil.YES) && (gr.getText(17).trim().equals("") || gr.getText(17).trim().equals("???"))) {
                gr.setText(17, "???");
                rc = true;
            }
            GRow itms = gr.getRow(46);
            for (int x = 0; x < itms.count(); x++) {
                GRow gra = itms.getRow(x);
                if (gra.getText(16).equals(GUtil.YES) && (gra.getText(17).trim().equals("") || gra.getText(17).trim().equals("???"))) {
                    gra.setText(17, "???");
                    rc = true;
                }
            }
            GRow expRec = gr.getRow(106);
            for (int j = 0; j < expRec.count(); j++) {
                GRow eRec = expRec.getRow(j);
                if (eRec.getText(2).equals(GUtil.YES) && (eRec.getText(1).trim().equals("") || eRec.getText(1).trim().equals("???"))) {
                    eRec.setText(1, "???");
                    rc = true;
                }
            }
            for (int y = 0; y < itms.count(); y++) {
                GRow itmRec = itms.getRow(y);
                GRow iRecs = itmRec.getRow(106);
                for (int index2 = 0; index2 < iRecs.count(); index2++) {
                    GRow iRec = iRecs.getRow(index2);
                    if (iRec.getText(2).equals(GUtil.YES) && (iRec.getText(1).trim().equals("") || iRec.getText(1).trim().equals("???"))) {
                        iRec.setText(1, "???");
                        rc = true;
                    }
                }
            }
        }
        GRow miscRecs = getReceipts();
        for (int k = 0; k < miscRecs.count(); k++) {
            GRow mRec = miscRecs.getRow(k);
            if (mRec.getText(2).equals(GUtil.YES) && (mRec.getText(1).trim().equals("") || mRec.getText(1).trim().equals("???"))) {
                mRec.setText(1, "???");
                rc = true;
            }
        }
        return rc;
    }

    /**
     * Deletes items with a blank code whose field 4 and field 3 both round to zero (field 3 at its
     * own decimals). The loop runs backwards so deletions do not skip rows.
     */
    public static void checkBlankItemized() {
        GRow exp = G.data.getRow("EXP");
        for (int i = 0; i < exp.count(); i++) {
            GRow gr2 = exp.getRow(i);
            GRow itms = gr2.getRow(46);
            for (int x = itms.count() - 1; x >= 0; x--) {
                GRow gra = itms.getRow(x);
                if (gra.getText(0).trim().equals("") && G.round(gra.getNumber(4)) == 0.0d && GUtil.round(gra.getNumber(3), gra.number(3).getDecimal()) == 0.0d) {
                    itms.delete(x);
                }
            }
        }
    }

    /**
     * Items with a blank pay code (field 21) take fields 21 and 83 from their parent expense.
     */
    public static void checkBlankPaycode() {
        GRow exp = G.data.getRow("EXP");
        for (int i = 0; i < exp.count(); i++) {
            GRow gr2 = exp.getRow(i);
            GRow itms = gr2.getRow(46);
            for (int x = itms.count() - 1; x >= 0; x--) {
                GRow gra = itms.getRow(x);
                if (gra.getText(21).trim().equals("")) {
                    gra.setText(21, gr2.getText(21));
                    gra.setText(83, gr2.getText(83));
                }
            }
        }
    }

    /**
     * Removes EXC rows with a blank first field at claim level, in each expense's field 44 and in
     * each item's field 44.
     */
    public static void checkBlankExc() {
        GRow excs = G.data.getRow("EXC");
        for (int x = excs.count() - 1; x >= 0; x--) {
            GRow gra = excs.getRow(x);
            if (gra.getText(0).trim().equals("")) {
                excs.delete(x);
            }
        }
        GRow exp = G.data.getRow("EXP");
        for (int i = 0; i < exp.count(); i++) {
            GRow gr = exp.getRow(i);
            GRow excs2 = gr.getRow(44);
            for (int x2 = excs2.count() - 1; x2 >= 0; x2--) {
                GRow gra2 = excs2.getRow(x2);
                if (gra2.getText(0).trim().equals("")) {
                    excs2.delete(x2);
                }
            }
            GRow itms = gr.getRow(46);
            for (int y = 0; y < itms.count(); y++) {
                GRow excs3 = itms.getRow(y).getRow(44);
                for (int x3 = excs3.count() - 1; x3 >= 0; x3--) {
                    GRow gra3 = excs3.getRow(x3);
                    if (gra3.getText(0).trim().equals("")) {
                        excs3.delete(x3);
                    }
                }
            }
        }
    }

    /**
     * Returns the first message about a charge-to name that has no entry in column 1 of ACT, or
     * null when every AAL, expense and item name is defined or blank.
     */
    public static String checkAcctNames() {
        String actname = "";
        GRow aal = G.data.getRow("AAL");
        GRow act = G.data.getRow("ACT");
        GRow exp = G.data.getRow("EXP");
        // Null ACT entries are removed before any lookup, going backwards so indexes stay valid.
        for (int i = act.count() - 1; i >= 0; i--) {
            if (act.field(i) == null) {
                act.delete(i);
            }
        }
        for (int i2 = 0; i2 < aal.count(); i2++) {
            actname = aal.getRow(i2).getText(T.AAL_ACTNAME);
            if (!actname.trim().equals("") && act.findRow(1, actname) == null) {
                return "A problem has been encountered while reviewing your accounting allocations.\nPlease return to the Accounting tab and verify your charge to information.";
            }
        }
        for (int i3 = 0; i3 < exp.count(); i3++) {
            GRow row = exp.getRow(i3);
            actname = row.getText(24);
            if (!actname.trim().equals("")) {
                if (act.findRow(1, actname) == null) {
                    return "Accounting 'Charge to' name (" + actname + ") not defined. Please correct.";
                }
            }
                // Item charge-to names are checked also when the parent row has none of its own.
                GRow itms = row.getRow(46);
                for (int j = 0; j < itms.count(); j++) {
                    GRow row2 = itms.getRow(j);
                    actname = row2.getText(24);
                    if (!actname.trim().equals("") && act.findRow(1, actname) == null) {
                        return "Accounting 'Charge to' name (" + actname + ") not defined. Please correct.";
                    }
                }
        }
        return null;
    }

    /**
     * Deletes card rows with a blank code whose fields 1 and 2 both round to zero.
     */
    public static void checkBlankCRD() {
        GRow crd = G.data.getRow("CRD");
        GRow gr = null;
        for (int i = crd.count() - 1; i >= 0; i--) {
            gr = crd.getRow(i);
            if (gr.getText(0).trim().equals("") && G.round(gr.getNumber(1)) == 0.0d && G.round(gr.getNumber(2)) == 0.0d) {
                crd.delete(i);
            }
        }
    }

    /**
     * Drops advances whose field 1 is zero. When none remain, the GENADV flag is switched off;
     * accessGeneral does nothing if GENADV is not a known code.
     */
    private static void compressAdvances() {
        GRow drAdv = G.data.getRow("ADV");
        int count = drAdv.count();
        for (int i = count - 1; i >= 0; i--) {
            if (drAdv.getRow(i).getNumber(1) == 0.0d) {
                drAdv.delete(i);
            }
        }
        if (drAdv.count() == 0) {
            accessGeneral("GENADV", true, false);
        }
    }

    /**
     * For each expense and each of its items, empty sub-lists are replaced with null and non-empty
     * ones get the names EXP, CMT, ATT and EXC. Fields 75 and 37 are named MIS.
     */
    private static void nameExpGRows() {
        GRow drExp = G.data.getRow("EXP");
        int count = drExp.count();
        for (int i = count - 1; i >= 0; i--) {
            GRow gr = drExp.getRow(i);
            setGRowName(gr, "EXP", 46);
            setGRowName(gr, "CMT", 45);
            setGRowName(gr, "ATT", 43);
            setGRowName(gr, "EXC", 44);
            setMisSingle(gr, 75);
            setMisSingle(gr, 37);
            GRow grb = gr.getRow(46);
            for (int j = grb.count() - 1; j >= 0; j--) {
                GRow grc = grb.getRow(j);
                setGRowName(grc, "EXP", 46);
                setGRowName(grc, "CMT", 45);
                setGRowName(grc, "ATT", 43);
                setGRowName(grc, "EXC", 44);
                setMisSingle(grc, 75);
                setMisSingle(grc, 37);
            }
        }
    }

    /**
     * A missing field is left alone; an empty sub-list is replaced with null rather than named.
     */
    private static void setGRowName(GRow gr, String name, int index) {
        GRow gra = (GRow) gr.field(index);
        if (gra != null) {
            if (gra.count() == 0) {
                gr.setRow(index, null);
            } else {
                gra.setName(name);
            }
        }
    }

    /**
     * Names the sub-row at field mis of every line of the named row MIS, skipping lines without
     * that field.
     */
    private static void setMisMulti(String name, int mis) {
        GRow drM = G.data.getRow(name);
        for (int i = drM.count() - 1; i >= 0; i--) {
            GRow line = drM.getRow(i);
            GRow gra = line.hasField(mis) ? (GRow) line.field(mis) : null;
            if (gra != null) {
                gra.setName("MIS");
            }
        }
    }

    private static void setMisSingle(String name, int mis) {
        setMisSingle(G.data.getRow(name), mis);
    }

    private static void setMisSingle(GRow gr, int mis) {
        if (gr.hasField(mis)) {
            GRow gra = (GRow) gr.field(mis);
            if (gra != null) {
                gra.setName("MIS");
            }
        }
    }

    /**
     * firstTime controls only the TEAEXE table. all reloads mileage, TccGen entries, rules and
     * locations. Item setup and Tea.loadTables run in every case, so exp must already exist.
     */
    private static void loadTablesEx(boolean firstTime, boolean all) {
        if (all) {
            String[] sa = null;
            String[] sa1 = null;
            if (firstTime) {
                tableExe = GUtil.parseArray(G.vars.getTable("TEAEXE"));
            }
            loadMileage();
            loadGen();
            TccRule.loadRules();
            TccExpBase.loadLocEx();
        }
        exp.initItemize();
        Tea.loadTables(firstTime);
    }

    /**
     * Position of code in T.genCodes_, or -1. The same position is the character index used in the
     * CLM question string by accessGeneral.
     */
    public static int findGenIndex(String code) {
        int count = T.genCodes_.length;
        for (int i = 0; i < count; i++) {
            if (T.genCodes_[i].equals(code)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Sends a general-option change to its setter. GENINT also updates each TccExpense object
     * found under the names in TccExpMon.exp_; unknown codes do nothing.
     */
    public static void genChanged(String code, boolean b) {
        if (code.equals("GENDIE")) {
            setPerDiem(b);
        } else if (code.equals("GENCHG")) {
            setAccounting(b);
        } else if (code.equals("GENINT")) {
            setForeign(b);
            String[] sa = TccExpMon.exp_;
            for (int i = 0; i < sa.length; i++) {
                TccExpense e = (TccExpense) G.getObject(sa[i]);
                if (e != null) {
                    e.setForeign(b);
                }
            }
        } else if (code.equals("GENSPO")) {
            setSpouse(b);
        }
    }

    /**
     * Switching on keeps any mode other than OFF and replaces OFF with acctDefType_. For example,
     * with acctDefType_ "TOTAL" and the indicator "OFF", the indicator becomes "TOTAL".
     */
    public static void setAccounting(boolean v) {
        if (!v) {
            acctInd_.setText(OFF);
        } else if (acctInd_.getText().equals(OFF)) {
            acctInd_.setText(acctDefType_);
        }
        accessGeneral("GENCHG", true, v);
    }

    public static void setPerDiem(boolean v) {
        accessGeneral("GENDIE", true, v);
        TccPerDiem.set(v);
    }

    public static boolean getPerDiem() {
        return accessGeneral("GENDIE", false, false);
    }

    public static void setSpouse(boolean v) {
        accessGeneral("GENSPO", true, v);
    }

    public static void setForeign(boolean v) {
        accessGeneral("GENINT", true, v);
    }

    /**
     * SHOWCAL 'N' or 'Y' decides the result outright; any other first character defers to the
     * user's OPTIONS field 1 being "X".
     */
    public static boolean getDatePrompt() {
        boolean b;
        switch (optShowcal_) {
            case 'N':
                b = false;
                break;
            case 'Y':
                b = true;
                break;
            default:
                b = drOptions_.getText(1).equals("X");
                break;
        }
        return b;
    }

    public static void setPurpose(boolean v) {
    }

    public static boolean getPurpose() {
        return fPurpose_;
    }

    /**
     * Returns the rate with the latest effective date on or before d, or 0 when there is none. The
     * order of the list does not matter. For example, dates d1 < d2 with rates 0.5 and 0.6 give
     * 0.6 for any d at or after d2 and 0 before d1. Dates of 0 or below are never chosen because
     * last starts at 0.
     */
    public static double getMileage(double d) {
        double last = 0.0d;
        double amt = 0.0d;
        double[] md = mlgDate;
        for (int i = 0; i < md.length; i++) {
            if (md[i] <= d && md[i] > last) {
                amt = mlgRate[i];
                last = md[i];
            }
        }
        return amt;
    }

    /**
     * Searches the loaded TccGen objects, unlike findGenIndex, which searches the code table.
     */
    protected static int getGenIndex(String code) {
        int count = genObjectsEx_.size();
        for (int i = 0; i < count; i++) {
            if (((TccGen) genObjectsEx_.elementAt(i)).code.equals(code)) {
                return i;
            }
        }
        return -1;
    }

    protected static TccGen getGen(String code) {
        TccGen te = null;
        int i = getGenIndex(code);
        if (i != -1) {
            te = (TccGen) genObjectsEx_.elementAt(i);
        }
        return te;
    }

    protected static boolean genExists(String code) {
        if (getGen(code) != null) {
            return true;
        }
        return false;
    }

    public static boolean getSpouse() {
        return accessGeneral("GENSPO", false, false);
    }

    public static boolean getOP1() {
        return accessGeneral("GENOP1", false, false);
    }

    public static boolean getOP2() {
        return accessGeneral("GENOP2", false, false);
    }

    public static boolean getOP3() {
        return accessGeneral("GENOP3", false, false);
    }

    public static boolean getOP4() {
        return accessGeneral("GENOP4", false, false);
    }

    public static boolean getOP5() {
        return accessGeneral("GENOP5", false, false);
    }

    /**
     * True when the mode equals type and, if a GENCHG entry was loaded, its flag is also on.
     */
    public static boolean getAccounting(String type) {
        boolean rc = acctInd_.getText().equals(type);
        if (genExists("GENCHG")) {
            rc &= accessGeneral("GENCHG", false, false);
        }
        return rc;
    }

    public static boolean isAccounting(String type) {
        return acctInd_.getText().equals(type);
    }

    public static boolean getForeign() {
        return accessGeneral("GENINT", false, false);
    }

    /**
     * A string of any other length is replaced completely by 30 blanks, so every flag in it then
     * reads as off.
     */
    public static String ensureQuesSize(String s) {
        if (s.length() != 30) {
            char[] ca = new char[30];
            GUtil.charFill(ca, ' ');
            s = new String(ca);
        }
        return s;
    }

    public static boolean genOn(String code) {
        return accessGeneral(code, false, false);
    }

    // each general option is one 'X'/' ' flag in the claim's question field
    public static boolean accessGeneral(String code, boolean fSet, boolean fOn) {
        boolean rc = false;
        GRow dr = G.data.getRow("CLM");
        // findGenIndex must return an index below 30, because both the read and the write index
        // into the 30-character string.
        String s = ensureQuesSize(dr.getText(32));
        int index = findGenIndex(code);
        // Unknown codes read as false and are never written.
        if (index == -1) {
            return false;
        }
        char[] ca = s.toCharArray();
        if (fSet) {
            char c = 'X';
            if (!fOn) {
                c = ' ';
            }
            ca[index] = c;
            dr.setText(32, new String(ca));
            // After writing, the TccGeneral object refreshes from the claim, if it exists, and the
            // open TccExpense gets the new foreign or spouse setting.
            TccGeneral p = (TccGeneral) G.getObject("exc.tea.TccGeneral");
            if (p != null) {
                p.gen2work();
            }
            TccExpense t = (TccExpense) G.getObject("exc.tea.TccExpense");
            if (t != null) {
                if (code.equals("GENINT")) {
                    t.setForeign(fOn);
                } else if (code.equals("GENSPO")) {
                    t.setSpouse(fOn);
                }
            }
        } else {
            rc = s.charAt(index) == 'X';
        }
        return rc;
    }

    protected static void saveLists() {
        Tea.saveVars();
        G.saveLists();
    }

    protected static String[] getAddr(char c) {
        // The cache is dropped on every call unless GUtil.getWho() is 1, so other values rebuild
        // the tables each time. 'C' selects the D:ADDRC table and any other character selects
        // D:ADDRE.
        if (GUtil.getWho() != 1) {
            tableRad = (String[][]) null;
        }
        if (tableRad == null) {
            String[][] saa = new String[2][];
            saa[0] = formatAddr(G.vars.getText("D:ADDRE"));
            saa[1] = formatAddr(G.vars.getText("D:ADDRC"));
            tableRad = saa;
        }
        return tableRad[c == 'C' ? 1 : 0];
    }

    /**
     * Example: "A^B~C" gives [POA header, "A", "B", "", "", POB header, "C"]. Up to four '^'
     * pieces fill slots 1 to 4, and only the first piece after '~' is used.
     */
    private static String[] formatAddr(String s) {
        String[] out = new String[7];
        int k = 0;
        while (k < out.length) {
            out[k] = "";
            k++;
        }
        String[] sa = GUtil.getTokens(s, '~');
        String[] saa = GUtil.getTokens(sa[0], '^');
        int cnt = Math.min(4, saa.length);
        out[0] = G.gs("POA");
        for (int k2 = 0; k2 < cnt; k2++) {
            out[k2 + 1] = saa[k2];
        }
        // The part after the '~' is optional; without it no line is added at index 6.
        String[] saa2 = sa.length > 1 ? GUtil.getTokens(sa[1], '^') : new String[0];
        int cnt2 = Math.min(1, saa2.length);
        if (cnt2 > 0) {
            out[5] = G.gs("POB");
            for (int k3 = 0; k3 < cnt2; k3++) {
                out[k3 + 6] = saa2[k3];
            }
        }
        return out;
    }

    /**
     * Each MLG row has a date text in field 0, read as four year digits, two month digits and the
     * rest as the day, and a rate in field 1. The arrays are rebuilt at the list's size.
     */
    protected static void loadMileage() {
        GRow grList = G.getList("MLG");
        int count = grList.count();
        mlgDate = new double[count];
        mlgRate = new double[count];
        for (int i = 0; i < count; i++) {
            GRow gr = grList.getRow(i);
            String s = gr.getText(0);
            mlgRate[i] = GUtil.str2num(gr.getText(1));
            mlgDate[i] = WCDate.getDate((int) GUtil.str2num(s.substring(0, 4)), (int) GUtil.str2num(s.substring(4, 6)), (int) GUtil.str2num(s.substring(6)));
        }
    }

    /**
     * A null exp targets the misc receipt list; otherwise the expense's receipts in field 106 are
     * used.
     */
    protected static void deleteReceipt(String name, GRow exp) {
        GRow rec;
        if (exp == null) {
            rec = receipts_;
        } else {
            rec = exp.getRow(106);
        }
        rec.delete(rec.findByName(name));
    }

    /**
     * Adds or replaces the receipt row with this name. An existing row keeps its description
     * (field 1) and field 8; a new one gets "???". Nothing happens when GUtil.getWho() is 16. desc
     * must hold the text at 0 and the amount at 1.
     */
    protected static void setReceipt(String name, String[] desc, boolean stop, GRow exp) {
        if (GUtil.getWho() != 16) {
            String s = "???";
            GRow gr = new GRow();
            GRow rec = receipts_;
            if (exp != null) {
                rec = exp.getRow(106);
                rec.setName("REC");
            }
            GRow gra2 = null;
            int i = rec.findByName(name);
            if (i != -1) {
                gra2 = rec.getRow(i);
                s = gra2.getText(1);
                gr.setText(8, gra2.getText(8));
            }
            gr.setText(1, s);
            gr.setText(2, GUtil.YES);
            gr.setDate(3, G.today());
            gr.setNumber(4, GUtil.str2num(desc[1]));
            gr.setText(5, G.exr.getPCurrency().getCode(true));
            gr.setText(6, desc[0]);
            if (stop) {
                // stop writes the marker "%^%" into field 7.
                gr.setText(7, "%^%");
            }
            gr.setName(name);
            // An existing row is updated in place through load; otherwise the new row is appended.
            if (gra2 == null) {
                rec.addRow(gr);
            } else {
                gra2.load(gr);
            }
        }
    }

    /**
     * Replaces every CLM field-52 entry whose code starts with REC with one entry per working
     * receipt, named "REC" plus the receipt's name. The field mapping is the reverse of
     * loadMiscReceipts, except that the currency (field 5) is not stored.
     */
    protected static void storeMiscReceipts() {
        GRow misc = G.data.getRow("CLM").getRow(52);
        int miscCount = misc.count();
        GRow rec = getReceipts();
        int recCount = rec.count();
        for (int j = miscCount - 1; j >= 0; j--) {
            if (misc.getRow(j).getText(0).startsWith("REC")) {
                misc.delete(j);
            }
        }
        for (int i = 0; i < recCount; i++) {
            GRow grRecWork = rec.getRow(i);
            String s = "REC" + grRecWork.getName();
            GRow grEntry = new GRow();
            grEntry.setText(0, s);
            grEntry.setNumber(1, 1.0d);
            grEntry.setText(8, grRecWork.getText(6));
            grEntry.setText(9, grRecWork.getText(1));
            grEntry.setText(10, grRecWork.getText(2));
            grEntry.setText(11, grRecWork.getText(8));
            grEntry.setText(12, grRecWork.getText(7));
            grEntry.setDate(3, grRecWork.getDate(3));
            grEntry.setNumber(5, grRecWork.getNumber(4));
            misc.addRow(grEntry);
        }
    }

    /**
     * Rebuilds receipts_ from the REC entries of CLM field 52, stripping the prefix for the row
     * name and keeping it in field 0. Currency is set to the primary currency code, because
     * storeMiscReceipts does not keep it.
     */
    private static void loadMiscReceipts() {
        GRow misc = G.data.getRow("CLM").getRow(52);
        int miscCount = misc.count();
        GRow rec = getReceipts();
        rec.deleteAll();
        for (int i = 0; i < miscCount; i++) {
            GRow grMisWork = misc.getRow(i);
            String s = grMisWork.getText(0);
            if (s.startsWith("REC")) {
                GRow grRecWork = new GRow(s.substring(3));
                grRecWork.setText(0, s);
                grRecWork.setText(6, grMisWork.getText(8));
                grRecWork.setText(1, grMisWork.getText(9));
                grRecWork.setText(2, grMisWork.getText(10));
                grRecWork.setText(8, grMisWork.getText(11));
                grRecWork.setText(7, grMisWork.getText(12));
                grRecWork.setDate(3, grMisWork.getDate(3));
                grRecWork.setNumber(4, grMisWork.getNumber(5));
                grRecWork.setText(5, G.exr.getPCurrency().getCode(true));
                receipts_.addRow(grRecWork);
            }
        }
    }

    protected static GRow getReceipts() {
        return receipts_;
    }

    /**
     * Rebuilds the TccGen list from the GEN entries. Each value is '~'-split with the code first,
     * and entries whose code findGenIndex does not know are dropped.
     */
    protected static void loadGen() {
        genObjectsEx_.removeAllElements();
        GVar[] sta = G.vars.getVars("GEN");
        genObjectsEx_.setSize(0);
        for (int i = 0; i < sta.length; i++) {
            String[] a = GUtil.getTokens((String) sta[i].getValue(), '~');
            int index = findGenIndex(a[0]);
            if (index != -1) {
                genObjectsEx_.addElement(new TccGen(sta[i].getKey(), index, a));
            }
        }
    }

    /**
     * Index of the first row whose column 0 equals code, or -1 when there is none.
     */
    protected static int findQues(String[][] q, String code) {
        for (int i = 0; i < q.length; i++) {
            if (q[i][0].equals(code)) {
                return i;
            }
        }
        return -1;
    }

    protected static void loadRules() {
        TccRule.loadRules();
    }

    public static GRow tab2GRow(String[] list) {
        return tab2GRow(list, true);
    }

    /**
     * Splits each string at character 9 into one row. With fDate, the first piece is parsed as a
     * number into date slot 0. Without it, slot 0 gets 0 and the pieces shift to slots 1, 2 and so
     * on. For example, "a", character 9, "b" with fDate false gives date 0, "a", "b". An empty
     * string gives an empty row.
     */
    public static GRow tab2GRow(String[] list, boolean fDate) {
        GRow v = new GRow();
        for (int i = 0; i < list.length; i++) {
            String s = list[i];
            int start = 0;
            GRow v1 = new GRow();
            int j = 0;
            int len = s.length();
            while (start < len) {
                int end = s.indexOf(9, start);
                if (end == -1) {
                    end = s.length();
                }
                String s1 = s.substring(start, end);
                if (j == 0) {
                    if (fDate) {
                        v1.setDate(j, GUtil.str2num(s1));
                    } else {
                        v1.setDate(j, 0.0d);
                        j++;
                        v1.setText(j, s1);
                    }
                } else {
                    v1.setText(j, s1);
                }
                start = end + 1;
                j++;
            }
            v.add(v1);
        }
        return v;
    }

    /**
     * Creates an instance by class name through reflection. Any failure, in finding the class or
     * in building it, returns null, and building needs an accessible no-argument constructor.
     */
    public static Object loadObject(String name) {
        Class cl;
        try {
            cl = Class.forName(name);
        } catch (Exception e) {
            return null;
        }
        try {
            return cl.newInstance();
        } catch (Exception e2) {
            return null;
        }
    }

    private static void expSelectAll(boolean[] ExpSelect) {
    }

    /**
     * Uses the prefill row for the current user id and returns its sub-row number type.
     */
    public static GRow getPrefill(int type) {
        return prefill_.getRow(userid_).getRow(type);
    }

    protected static void savePrefill() {
        prefill_.saveFile("prefill.pro");
    }

    public static GRow getZCard() {
        return zcard_.getRow(userid_);
    }

    protected static void setZCard(GRow gr1) {
        zcard_.setRow(userid_, gr1);
    }

    protected static void deleteZCard() {
        zcard_.getRow(userid_).deleteAll();
    }

    /**
     * Without _DATERANGE the range is today - 365 to today. Otherwise both stored offsets are
     * added to today.
     */
    public static double[] getDateRange() {
        double today = G.today();
        double f = -365.0d;
        double t = 0.0d;
        double[] da = (double[]) G.vars.getVar("_DATERANGE");
        if (da != null) {
            f = da[0];
            t = da[1];
        }
        return new double[]{f + today, t + today};
    }

    /**
     * Builds the lines to print from a '~'-separated list such as "S0~S12^Cards~X". "Sn" picks
     * entry n of labels, an optional "^text" replaces that entry's label, and any other entry or
     * an out-of-range n gives a "*entry" placeholder with "0".
     */
    protected static String[][] getPrintDefaults(String prtParms) {
        // Reads PROFILE again; this local hides the static profile_.
        GRow profile_ = G.data.getRow("PROFILE");
        GRow claim_ = G.data.getRow("CLM");
        GRow card_ = G.data.getRow("CRD");
        String dueAmtP = "";
        String dueAmt = "";
        String dueDesc = "";
        String rptName = "";
        String rptPurp = "";
        String cardLit = G.gs("CRD");
        int crdCount = card_.count();
        // When CLM field 16 is zero, the due amount is field 15 and the description names the
        // employee side; otherwise it is field 16 for the company side. A negative field 15
        // overrides both with its negation, at 2 decimals, and the EA05 text.
        boolean amtToEmp = claim_.getNumber(16) == 0.0d;
        boolean amtToPay = claim_.getNumber(15) < 0.0d;
        String[] labs_ = GUtil.getTokens(G.gs("TRP"), '|');
        rptName = labs_[0];
        rptPurp = labs_[1];
        dueAmtP = GUtil.format(claim_.getNumber(15) * -1.0d, 2);
        double d;
        if (amtToEmp) {
            d = claim_.getNumber(15);
        } else {
            d = claim_.getNumber(16);
        }
        dueAmt = G.formatC(d);
        if (amtToPay) {
            dueAmt = dueAmtP;
        }
        dueDesc = amtToEmp ? G.gs("EMP") : G.gs("CMP");
        if (amtToPay) {
            dueDesc = G.gs("EA05");
        } else {
            dueDesc = G.gss("EA30", dueDesc);
        }
        double adjAmt = G.round(claim_.getNumber(8) - claim_.getNumber(12));
        String[][] labels = {new String[]{"1", G.gs("NM1"), FeProfile.getFullName(profile_)}, new String[]{"1", G.gs("EA27"), profile_.getText(1)}, new String[]{"1", G.gs("EA28"), WCDate.getMDY(claim_.getDate(5)) + "-" + WCDate.getMDY(claim_.getDate(6))}, new String[]{"1", G.gs("TE0"), G.formatC(claim_.getNumber(8))}, new String[]{"1", G.gs("EA04"), G.formatC(claim_.getNumber(13))}, new String[]{"1", dueDesc, dueAmt}, new String[]{"1", G.gs("EA31"), claim_.getText(0)}, new String[]{"1", G.gs("FRVI"), G.data.getRow("WRK").getText(2)}, new String[]{"1", G.gs("RP1"), G.formatC(claim_.getNumber(8))}, new String[]{"1", G.gs("EA02"), G.formatC(adjAmt)}, new String[]{"1", G.gs("EA03"), G.formatC(claim_.getNumber(12))}, new String[]{"1", G.gs("EA04"), G.formatC(claim_.getNumber(13))}, new String[]{"1", cardLit, ""}, new String[]{"1", rptName, claim_.getText(3)}, new String[]{"1", rptPurp, claim_.getText(4)}};
        String cards = "";
        String cardAmt = "";
        GRow card = null;
        int numCards = 0;
        boolean cardDetail = false;
        String[][] cardLabels = (String[][]) null;
        String[] sParms = GUtil.getTokens(prtParms, '~');
        String[] cParms = null;
        String[] cData = null;
        int prmCount = sParms.length;
        int s12 = 0;
        int i = 0;
        // Only the first entry starting with S12 is treated as the card entry; s12 stays 0 when
        // there is none.
        while (true) {
            if (i >= prmCount) {
                break;
            } else if (sParms[i].startsWith("S12")) {
                s12 = i;
                cardDetail = true;
                break;
            } else {
                i++;
            }
        }
        // S12 expands into one line per card when more than one card is present
        if (crdCount <= 1 || !cardDetail) {
            numCards = cardDetail ? -1 : 0;
        } else {
            for (int c = 0; c < crdCount; c++) {
                card = card_.getRow(c);
                // A card is listed only when field 1 is non-zero and its code has at least four
                // characters. The label ends with the last FeList.getCardDigits() characters of
                // the code.
                if (card.getNumber(1) != 0.0d && card.getText(0).length() >= 4) {
                    numCards++;
                    String cardNum = cardLit + " (" + card.getText(0).substring(card.getText(0).length() - FeList.getCardDigits()) + ")";
                    cardAmt = card.getText(1);
                    cards += cards.equals("") ? cardNum + "^" + cardAmt : "~" + cardNum + "^" + cardAmt;
                }
            }
            if (numCards > 0) {
                sParms[s12] = "CARDS";
                // The S12 entry is replaced by the card lines. For example, "S0~S12~S5" with two
                // listed cards gives 3 - 1 + 2 = 4 lines: labels 0, card 1, card 2, labels 5.
                prmCount--;
                cardLabels = new String[numCards][3];
                cParms = GUtil.getTokens(cards, '~');
                for (int c2 = 0; c2 < cParms.length; c2++) {
                    cData = GUtil.getTokens(cParms[c2], '^');
                    cardLabels[c2][0] = "1";
                    cardLabels[c2][1] = cData[0];
                    cardLabels[c2][2] = cData[1];
                }
            } else {
                // Several card rows but none listed: S12 is dropped like the single-card case.
                numCards = -1;
            }
        }
        String[][] prtArr = new String[(prmCount + numCards)][];
        String temp1 = "";
        int z = 0;
        int p = 0;
        for (int i2 = 0; i2 < prtArr.length; i2++) {
            // p walks the parameters while i2 walks the output, so skipping the S12 slot keeps
            // them aligned.
            if (p == s12 && numCards == -1) {
                p++;
            }
            if (sParms[p].startsWith("S")) {
                z = sParms[p].indexOf("^");
                temp1 = sParms[p].substring(1, z != -1 ? z : sParms[p].length());
                int k = GUtil.str2int(temp1);
                if (k < labels.length) {
                    if (sParms[p].indexOf("^") != -1) {
                        labels[k][1] = GUtil.getTokens(sParms[p], '^')[1];
                    }
                    prtArr[i2] = labels[k];
                } else {
                    prtArr[i2] = new String[]{"*" + sParms[p], "0", null};
                }
            } else if (sParms[p].equals("CARDS")) {
                int c3 = 0;
                while (true) {
                    if (c3 >= cardLabels.length) {
                        break;
                    }
                    prtArr[i2] = cardLabels[c3];
                    i2++;
                    c3++;
                }
                // The card loop leaves i2 one past its last card line; stepping back lets the
                // outer loop's increment land on the next slot.
                i2--;
            } else {
                prtArr[i2] = new String[]{"*" + sParms[p], "0", null};
            }
            p++;
        }
        return prtArr;
    }

    public static boolean hasInst() {
        return hasinst_;
    }

    public static boolean isAdvance(String code) {
        if (ADVANCE.indexOf(code) != -1) {
            return true;
        }
        return false;
    }

    /**
     * Returns each expense followed by its field-46 items, one level deep, in one flat row.
     */
    public static GRow getExpenseAll(GRow exp) {
        GRow out = new GRow();
        int cnti = exp.count();
        for (int i = 0; i < cnti; i++) {
            GRow gra = exp.getRow(i);
            out.addRow(gra);
            GRow grb = gra.getRow(46);
            int cntj = grb.count();
            for (int j = 0; j < cntj; j++) {
                out.addRow(grb.getRow(j));
            }
        }
        return out;
    }

    /**
     * Same lazy creation and reload as the vat and exp steps of loadServices, with failures
     * ignored.
     */
    public static void loadExpAndVat() {
        try {
            if (vat == null) {
                vat = new TeaVatMon();
            }
            vat.load();
        } catch (Exception e) {
        }
        try {
            if (exp == null) {
                exp = new TccExpMon();
            }
            exp.load();
        } catch (Exception e2) {
        }
    }
}
