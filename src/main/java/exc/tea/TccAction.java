/*
 * Holds one action: its type, a condition string, an extra suffix and a text, and turns the type
 * into a command code. The type constants are single bits, so they can be combined into masks. RTG
 * (0xf6) is RX|RU|RA|RC|BA|U, and WFL (0xf0) is RA|RC|BA|U.
 */
package exc.tea;

class TccAction {
    public static final int STOP = 0x01;
    public static final int RX = 0x02;
    public static final int RU = 0x04;
    public static final int E = 0x08;
    public static final int RA = 0x10;
    public static final int RC = 0x20;
    public static final int BA = 0x40;
    public static final int U = 0x80;
    public static final int D = 0x100;

    public static final int RTG = 0xf6;
    public static final int WFL = 0xf0;

    protected int type;
    protected String cond = null;
    protected String extra = null;
    protected String wtext = null;

    /**
     * The arguments are taken out of order: x2 becomes extra, x3 becomes wtext.
     */
    public TccAction(int atype,String condition,String x2,String x3) {
        type = atype;
        cond = condition;
        wtext = x3;
        extra = x2;
    }

    /**
     * Only RA, RC, BA, U and D produce a code: the prefix plus extra, or the prefix alone when
     * extra is null. For example, type RC with extra "5" gives "RC5". STOP, RX, RU, E and combined
     * masks give "".
     */
    public String getCommand() {
        String suffix = "";
        String mcode = "";

        if ( extra != null ) suffix = extra;

        switch ( type ) {
        case TccAction.RA:
            mcode = "RA" + suffix;
            break;
        case TccAction.RC:
            mcode = "RC" + suffix;
            break;
        case TccAction.BA:
            mcode = "BA" + suffix;
            break;
        case TccAction.U:
            mcode = "U" + suffix;
            break;
        case TccAction.D:
            mcode = "D" + suffix;
            break;
        default:
            break;
        }
        return mcode;
    }
}
