/*
 * Holds one named variable with an optional GVarFilter, a priority order and a sort sequence, and
 * orders variables for sorting through the WCComparableEx methods. The second constructor parses a
 * '^'-separated filter spec and splits a "name.key" name, and applies() lets a caller's filter
 * decide whether the variable is usable. compareFields sorts by name, then by priority, then by
 * sortSeq_. When the shared static crf_ table is set, it remaps priorities through the ordctl
 * array of the entry found for the name.
 */
package exc.gx;

import exc.com.GUtil;
import exc.com.WCComparable;
import exc.com.WCComparableEx;
import exc.com.WCDate;

import java.util.Hashtable;

public class GVar implements WCComparableEx {

    /**
     * Shared by every instance and read only in compareFields; while it is null, priorities are
     * compared as stored.
     */
    protected static Hashtable crf_ = null; /* クローズド画面で導入された :       */
    /* {タブ関連名,GXCrfItem}                      */
    protected String name = null; /* 変数名                          */
    private GVarFilter filter = null; /* フィルタ .                      */
    protected Object value = null; /* 値                               */
    protected String key = null; /* タブのキー項目名                */
    protected String profile = null; /* 由来                            */
    /**
     * -1 from the constructor becomes 9999, which compareFields never uses as an ordctl index.
     */
    private int order = 0; /* 優先度                          */
    /**
     * Tie-breaker used when priorities are equal; it is only set through setSeq.
     */
    private int sortSeq_ = 0; /* ソート時の順序                  */
    /**
     * Static scratch buffer shared by all instances; compareFields clears it before building a
     * wildcard key.
     */
    private static StringBuffer work_ = new StringBuffer(); /* sytem use only  */

    /**
     * コンストラクタ .
     * 
     */
    public GVar(String name, Object value) {
        this.name = name;
        this.value = value;
        // This constructor leaves filter null, so applies() accepts any query, and order stays 0.
        this.profile = ""; /* システム変数 */
    }

    /**
     * コンストラクタ .
     * 
     * @param name 変数名
     * @param filterSpec 各種フィルタ条件
     * @param valueSpec 値
     * 
     */
    public GVar(String prefix, String profile, String filterSpec, String name, String valueSpec, int order) {
        /*
         * filterSpec = pg^date1^date2^user1^user2^user3^...
         * name=<gc_id>.<var> string
         */
        double sdate = 0.0f;
        // 0 and Double.MAX_VALUE mean an open range; the check near the end compares against these
        // exact defaults to decide whether a filter is needed.
        double edate = Double.MAX_VALUE;
        String pg = null;
        String[] uf = null;
        int c;
        this.profile = profile;

        if (filterSpec != null) {
            // Field 0 is the program name, fields 1 and 2 are the start and end dates, and every
            // later field is a user filter; an empty field stays null.
            String[] tk = GUtil.getTokens(filterSpec, '^');
            c = tk.length;
            if (c > 0) {
                if (tk[0].length() > 0)
                    pg = tk[0];
            }
            if (c > 1)
                sdate = parseDate(tk[1], sdate);
            if (c > 2)
                edate = parseDate(tk[2], edate);
            // From here on c is the number of user-filter fields, so a spec with three or fewer
            // fields gives no user array.
            if ((c -= 3) > 0) {
                uf = new String[c];
                for (int u = 0; u < c; u++) {
                    if (tk[u + 3].length() > 0)
                        uf[u] = tk[u + 3];
                }
            }

        }
        int dot = name.indexOf('.');
        // "gc1.var" becomes name "gc1" with key "var"; a name starting with "D:" keeps its dots
        // because compareFields takes that form apart itself.
        if ((dot != -1) && (!name.startsWith("D:"))) {
            key = name.substring(dot + 1);
            name = name.substring(0, dot);
        }
        this.value = G.varSub(valueSpec);
        this.order = (order != -1) ? order : 9999; /* 無指定は最後 (9999) */

        // With nothing specified, filter stays null so applies() returns true for any query
        // filter.
        if ((sdate == 0.0) && (edate == Double.MAX_VALUE) && (pg == null) && (uf == null))
            this.filter = null;
        else
            this.filter = new GVarFilter(sdate, edate, pg, uf);
        this.name = name;
        // The prefix is added after the key split, so the key never contains it.
        if (prefix != null) {
            this.name = prefix + name;
        }
    }

    /**
     * 有効性判定.
     * 
     * @param f フィルタ
     * @return 該当する場合は true
     * 
     */
    protected boolean applies(GVarFilter f) {
        // A missing filter on either side means no restriction.
        if ((filter == null) || (f == null))
            return true;
        return filter.applies(f);
    }

    /**
     * 日付の取り出し .
     * 
     * @param s 日付文字列 (yyyyMMdd)
     * @param d 既定値
     * @return 日付 (双精度実数)
     * 
     */
    private double parseDate(String s, double d) {
        // A string shorter than eight characters throws in substring and falls into the catch, so
        // it is treated like an empty field.
        try {
            return WCDate.getDate(GUtil.str2int(s.substring(0, 4)),
                    /* 年 */
                    GUtil.str2int(s.substring(4, 6)),
                    /* 月 */
                    GUtil.str2int(s.substring(6, 8)));
            /* 日 */
        } catch (Exception e) {
            return d; /* フォーマットエラーは無指定と同じ扱い */
        }
    }

    /**
     * 「より小」判定 .
     * 
     * @param cp 比較対象要素
     * @return 「cp より小」の場合は true
     * 
     */
    public boolean isLessThan(WCComparable cp, int rule) {
        // rule is ignored; the same fixed ordering is used.
        return (compareFields(cp) < 0);
    }

    /**
     * 「より大」判定 .
     * 
     * @param cp 比較対象要素
     * @return 「cp より大」の場合は true
     * 
     */
    public boolean isGreaterThan(WCComparable cp, int rule) {
        return (compareFields(cp) > 0);
    }

    /**
     * 「に等しい」判定 .
     * 
     * @param cp 比較対象要素
     * @return 「cp に等しい」の場合は true
     * 
     */
    public boolean isEqualTo(WCComparable cp, int rule) {
        // Returns true for any argument; compareFields itself gives 0 only for the same object.
        return true; /* 同じ変数は存在し得ない */
    }

    /**
     * フィールド比較実行 .
     * 
     * @param cp 比較対象要素
     * @return -1 : this < cp, 0 : this == cp, 1: this > cp
     * 
     */
    private int compareFields(WCComparable cp) {
        if (this == cp)
            return 0; /* any time */
        // Assumes cp is a GVar; any other type throws ClassCastException.
        GVar p2 = (GVar) cp;
        /* 名前 */
        int r = GUtil.compareTo(name, p2.name);
        if (r != 0) // if name is different
            return r;
        int o1 = order; // compare in order
        int o2 = p2.order;
        /* 優先レベル = クローズドの指定があれば有効 */
        if (crf_ != null) {
            GXCrfItem c1 = null;
            // [ 1 ] このキーのCRF画面項目情報統合 の検索
            if (name.startsWith("D:")) {
                // For "D:F.G:K" the lookups go "D:F.G:K", then "D:F.*:K", then "D:F.G", then
                // "D:F", and stop at the first hit.
                c1 = (GXCrfItem) crf_.get(name); //全体完全一致

                if (c1 == null){ //フレーム完全一致?
            		int dot = name.lastIndexOf(':');
                	if (dot != -1) {
                		int p = name.lastIndexOf('.');
                	 	if (p != -1) {
                    		StringBuffer sb = work_;
                    		sb.setLength(0);
                        	sb.append(name.substring(0,p + 1));
                        	sb.append('*');
                        	sb.append(name.substring(dot));
                        	c1 = (GXCrfItem) crf_.get(sb.toString());
                		}                       	// ワイルドカード項目 ?
                    	if (c1 == null) {
                         	String gc = name.substring(0,dot);
                        	c1 = (GXCrfItem) crf_.get(gc);
                        	if (c1 == null) {
                            	dot = gc.lastIndexOf('.');
                            	if (dot != -1) {
                            		gc = gc.substring(0,dot);
                            		c1 = (GXCrfItem) crf_.get(gc);
                            	}
                         	}
                		}                        
                	}                      	
            	} /* D:フレーム.グリッド:キー値ID */
            }                        
            else if ((key != null) && (key.length() > 0) && (key.equals(p2.key))) {
                /* キータブから追加された項目群で、キー項目の場合 */
                c1 = (GXCrfItem) crf_.get(name + '.' + key); // キータブ用完全一致
                if (c1 == null)
                    c1 = (GXCrfItem) crf_.get(name); // すべて完全一致
            } else
                c1 = (GXCrfItem) crf_.get(name); /* すべて完全一致 */
            	// [ 2 ] CRF画面項目情報から　モデルID での　優先順位に変換する 
            if (c1 != null) {
                // Both orders go through the entry found for this name, which is also p2's name by
                // this point. A stored order other than 9999 must be a valid index into ordctl.
                int[] ordctl = ((GXCrfItem) c1).ordctl;
                if (this.order != 9999)
                    o1 = ordctl[this.order];
                if (p2.order != 9999)
                    o2 = ordctl[p2.order];
            }
        }
        if (o1 == o2) {
            /* 優先レベルが等しければ ソート時の順序で */
            o1 = getSeq();
            o2 = p2.getSeq();
        }
        // Never returns 0 here, so distinct variables with the same name always rank one before
        // the other; equal sequences give 1.
        return (o1 < o2) ? -1 : 1;
    }

    public int getSeq() {
        return sortSeq_;
    }

    public void setSeq(int seq) {
        sortSeq_ = seq;
    }

    /**
     * 値の取得 .
     * 
     */
    public Object getValue() {
        return value;

    }

    /**
     * キーの取得 .
     * 
     */
    public String getKey() {
        return key;
    }

    /**
     * フィルタの取得 .
     * 
     */
    public GVarFilter getFilter() {
        return filter;
    }

    /**
     * 名前の取得 .
     * 
     */
    public String getName() {
        return name;
    }

    /**
     * 値の設定 .
     * 
     */
    protected void setValue(Object value) {
        this.value = value;
    }

    /**
     * フィルタの設定 .
     * 
     */
    protected void setFilter(GVarFilter filter) {
        this.filter = filter;
    }
}
