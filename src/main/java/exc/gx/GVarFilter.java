/*
 * Describes the conditions under which a variable applies: a date range, a program name and
 * positional user strings. applies() checks this filter (the variable's requirement) against a
 * query filter f. A condition set on only one side passes unless either side has the exact flag
 * set. copy() returns an independent user array, so later setUserFilter calls on the copy leave
 * the original unchanged.
 */
package exc.gx;

import exc.com.GUtil;

public class GVarFilter {

    /**
     * Dates as returned by WCDate.getDate; 0 and Double.MAX_VALUE leave the range open.
     */
    private double sdate, edate;
    private String form = null; /* プログラム名(フォーム名)        */
    /**
     * Entries may be null, meaning no condition at that position, or hold '`'-separated
     * alternatives.
     */
    private String[] ufilter = null; /* 各種任意の指定 . null = no filter         */
    private boolean exact_ = false; /* enforce exact check */

    /**
     * コンストラクタ .
     * 
     */
    public GVarFilter() {
        // Open range; form and ufilter stay null, so no program or user condition applies.
        setDates(0.0, Double.MAX_VALUE);
    }

    /**
     * コンストラクタ .
     * 
     * @param sdate 日付
     * @param edate 日付
     * @param form プログラム名
     * @param uf 各種任意の指定
     * 
     */
    public GVarFilter(double sdate, double edate, String form, String uf[]) {
        this.sdate = sdate;
        this.edate = edate;
        this.form = form;
        this.ufilter = uf;
    }

    /**
     * 条件チェックの厳密化 .
     */
    public void setExact(boolean f) {
        exact_ = f;
    }

    /**
     * 条件チェックの厳密化 .
     */
    public boolean isExact() {
        return exact_;
    }

    /**
     * コピー .
     * 
     * @return フィルタ
     * 
     */
    public GVarFilter copy() {
        String[] uf = null;
        if (ufilter != null) {
            uf = new String[ufilter.length];
            // The strings themselves are shared, which is fine because Java strings cannot change.
            System.arraycopy(ufilter, 0, uf, 0, ufilter.length);
        }
        return new GVarFilter(sdate, edate, form, uf);
    }

    /**
     * 有効性チェック.
     * 
     * @param f フィルタ
     * @return 該当する場合は true
     * 
     */
    public boolean applies(GVarFilter f) {
        int i;
        /*
         * 厳密チェック時は、片側にだけ指定がある場合も不一致と判断する。
         */
        boolean exact = exact_ || f.exact_;
        /* 日付チェック */
        if ((sdate < f.sdate) && (edate < f.sdate))
            return false;
        if ((sdate > f.edate) && (edate > f.edate))
            return false;
        /* プログラム */
        boolean ff = (f.form != null);
        boolean tf = (form != null);
        if (ff && tf) {
            // The match works either way: "ABC" and "AB" pass because one contains the other.
            if ((f.form.indexOf(form) == -1) && (form.indexOf(f.form) == -1))
                return false; /* 部分一致 */
        } else if (exact && (ff != tf))
            return false;
        /* ユーザ */
        ff = (f.ufilter != null);
        tf = (ufilter != null);
        if (ff && tf) {
            String[] fuf = f.ufilter; /* 検索条件 */
            String[] tuf = ufilter; /* 変数要件 */
            // Only positions present in both arrays are compared; extra positions on either side
            // are ignored.
            int c = (fuf.length < tuf.length) ? fuf.length : tuf.length;
            for (i = 0; i < c; i++) {
                ff = (fuf[i] != null);
                tf = (tuf[i] != null);
                if (ff && tf) {
                    String fs = fuf[i];
                    String ts = tuf[i];
                    boolean match = false; /* 一致判定 */
                    // With "a`b" on this side and "b`c" in the query, the shared "b" is a match.
                    // Without an exact hit among the alternatives the filter fails, and no
                    // substring test is made.
                    if (ts.indexOf('`') != -1) { /* 変数が複数設定されたとき */
                        String[] vs = GUtil.getTokens(ts, '`');
                        for (int v = 0; v < vs.length; v++) {
                            ts = vs[v]; /* 変数要件分離 */
                            if (fs.indexOf('`') != -1) { /* 検索要件が分離している */
                                String[] fss = GUtil.getTokens(fs, '`');
                                for (int w = 0; w < fss.length; w++) {
                                    if (fss[w].equals(ts)) {
                                        match = true; /* 一致判定をON */
                                        break;
                                    }
                                }
                            } else if (fs.equals(ts)) {
                                match = true; /* 一致判定をON */
                                break;
                            }
                        }
                        if (!match)
                            return false;
                    } else if (!fs.equals(ts)) {
                        if (fs.indexOf(ts) == -1) {
                            return false; /* 部分一致 */
                        }
                    }
                } else if (exact && (ff != tf))
                    return false; /* 検索側も絞り */
            }
        } else if (exact && (ff != tf))
            return false; /* 検索側も絞り */
        return true;
    }

    /**
     * set dates .
     * 
     * @param sdate 開始日付
     * @param edate 終了日付
     * 
     */
    public void setDates(double sdate, double edate) {
        this.sdate = sdate;
        this.edate = edate;
    }

    /**
     * dates to 1 days .
     * 
     * @param edate 日付
     * 
     */
    public void setDate(double edate) {
        // Collapses the range to one day, so a query matches variables whose range contains that
        // date.
        this.sdate = this.edate = edate;
    }

    /**
     * プログラム名の登録 .
     * 
     * @param s プログラム名
     * 
     */
    public void setForm(String s) {
        this.form = s;
    }

    /**
     * 任意の文字列の登録 .
     * 
     * @param k 添字
     * @param s 文字列 ("`" 区切り可)
     * 
     */
    public void setUserFilter(int k, String s) {
        try {
            // An index out of range or a null array is ignored; the array is never created or
            // grown here.
            this.ufilter[k] = s;
        } catch (Exception e) {
        }
    }

    /**
     * 任意の文字列の取り出し .
     * 
     * @param k 添字
     * @return 文字列
     * 
     */
    public String getUserFilter(int k) {
        try {
            // Returns null both for an unset position and when the position or array does not
            // exist.
            return this.ufilter[k];
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * プログラム名の取り出し .
     * 
     * @return プログラム名
     * 
     */
    protected String getForm() {
        return form;
    }

    /**
     * 日付取り出し .
     * 
     * @return 日付
     * 
     */
    protected double[] getDates() {
        // Returns a new array, so changing it does not alter this filter.
        double[] ds = new double[2];
        ds[0] = sdate;
        ds[1] = edate;
        return ds;
    }

    /**
     * 任意の指定の登録 .
     * 
     * @param uf 各種任意の指定
     * 
     */
    public void setUserFilter(String uf[]) {
        // Keeps the caller's array itself, so later changes made through either reference are
        // shared.
        ufilter = uf;
    }

    /**
     * 任意の指定の取り出し .
     * 
     * @return 各種任意の指定
     * 
     */
    protected String[] getUserFilter() {
        return ufilter;
    }
}
