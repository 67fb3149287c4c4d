/*
 * Stores a panel, a second panel and a title, and passes them to G.pop with the fixed arguments
 * -1, 0, 0 when run.
 */
package exc.gx;

/**
 * G.pop を別スレッドから実行するための Runnable .
 */
class GXAPop implements Runnable {

    GPanel p_ = null;
    GPanel mm_ = null;
    String title_ = null;

    /**
     * コンストラクタ .
     * 
     */
    public GXAPop(GPanel p, GPanel mm, String title) {
        p_ = p;
        mm_ = mm;
        title_ = title;
    }

    /**
     * 実行 .
     */
    public void run() {
        G.pop(p_, mm_, title_, -1, 0, 0);
    }
}
