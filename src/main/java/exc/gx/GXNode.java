/*
 * Models a tree node that is either a var node holding values (isVar_ true) or a group node
 * listing entries. Value getters act only on a var node and use the first entry whose
 * applies(filter) is true; a group node gives false, 0 or null from them. getVars on a group
 * returns the filtered entries, ordered by a '^'-separated key list read from G.vars under
 * "S:"+group when that text is non-empty, else in stored order. getCurrency turns text values into
 * GXCurrency arrays on each call.
 */
package exc.gx;

import exc.com.GUtil;

public class GXNode {
    private boolean isVar_;
    private GVar data_[] = null;

    public GXNode(boolean isVar, GVar data[]) {
        this.isVar_ = isVar;
        this.data_ = data;
    }
    public GXNode(boolean isVar, GVar data) {
        this.isVar_ = isVar;
        this.data_ = new GVar[1];
        this.data_[0] = data;
    }
    protected String[] getArray(GVarFilter filter, String group) {
        GVar[] vs = getVars(filter, group);
        String[] ret = new String[vs.length];
        // Every selected value must be a String, since each one is cast and nothing here catches a
        // failed cast.
        for (int i = 0; i < ret.length; i++)
            ret[i] = (String) vs[i].value;
        return ret;
    }
    protected GVar[] getVars(GVarFilter filter, String group) {
        GVar[] ret;
        try {
            if (isVar_) {
                // A var node has no sub entries to list, so it yields an empty array.
                ret = new GVar[0]; 
            } else {
                String[] keys = null;
                String keys_str = G.vars.getText("S:"+group);
                if (keys_str.length() > 0) {
                    keys = GUtil.getTokens(keys_str,'^');
                }
                if (keys == null) {  
                    // Matches are packed at the front and the array trimmed, e.g. 5 entries with 3
                    // matching give a 3-element copy.
                    int count = data_.length;
                    ret = new GVar[count];
                    int i;
                    int len = 0;
                    for (i=0;i<count;i++) {
                        if (data_[i].applies(filter)) 
                            ret[len++] = data_[i];
                    }
                    if (len < count) {
                        GVar[] sret = new GVar[len];
                        System.arraycopy(ret,0,sret,0,len);
                        ret = sret;
                    };
                } else {
                    int count = data_.length;
                    ret = new GVar[keys.length];
                    int i;
                    int len = 0;
                    for (i=0;i<count;i++) {
                        if (data_[i].applies(filter)) {
                            // Each match goes into its key's slot, so output follows the key
                            // order; entries whose key is not listed are dropped, and a later
                            // entry with the same key overwrites an earlier one.
                            int index = GUtil.find(keys, data_[i].key);
                            if (index != -1) ret[index] = data_[i];//filter is per sub node
                        }
                    }
                    //first clearout nulls
                    len = ret.length;
                    // Keys with no match leave null slots, which are counted and then squeezed
                    // out, e.g. keys a^b^c with only a and c matched give [a, c].
                    for (i=0;i<ret.length;i++) {
                        if (ret[i] == null) {
                            len--;
                        }
                    }
                    if (len != ret.length) {
                        GVar[] sret = new GVar[len];
                        len = 0;
                        for (i=0;i<ret.length;i++) {
                            if (ret[i] != null) {
                                sret[len++] = ret[i];
                            }
                        }
                        ret = sret;
                    };
                }
            }
        } catch (Exception e) {
            // Any exception during lookup or filtering gives an empty result instead of
            // propagating.
            ret = new GVar[0];
        }
        return ret;
    }
    /**
     * Returns the stored array itself, unfiltered, for either kind of node.
     */
    protected GVar[] getVars() {
        return data_;
    }
    protected void setVars(GVar[] val) {
        this.data_ = val;
    }
    protected boolean exists(GVarFilter filter) {
        if (isVar_) {
            int i;
            for (i=0;i<data_.length;i++) {
                if (data_[i].applies(filter))
                    return true;
            }
            return false;
        } else
            return false;
    }
    protected double getNumber(GVarFilter filter) {
        if (isVar_) {
            int i;
            for (i=0;i<data_.length;i++) {
                if (data_[i].applies(filter)) {
                        Object v = data_[i].value;
                    // Only the first matching entry counts: text goes through GUtil.str2num, a
                    // Double is unboxed, and any other type gives 0.
                    if (v instanceof String)
                        return GUtil.str2num((String) v);
                    else if (v instanceof Double)
                        return (Double)(v);
                    else return 0;
                }
            }
        }
        return 0;
    }
    protected Object getVar(GVarFilter filter) {
        GVar gv = getGVar( filter);
        return gv != null ? gv.value : null;
    }
    protected GVar getGVar(GVarFilter filter) {
        if (isVar_) {
            int i;
            for (i=0;i<data_.length;i++) {
                if (data_[i].applies(filter))
                    return data_[i];
            }
        }
        return null;
    }
    protected String getText(GVarFilter filter) {
        try {
            Object v = getVar( filter);
            // A missing entry, or a non-String value whose cast fails, both give an empty string.
            return v != null ? (String)v : "";
        } catch (Exception e) {
            return "";
        }
    }
    
    protected double getCurrency(GVarFilter filter, String key_cidx) {
        if (isVar_) {
            try {
                int i;
                Object v = null;
                for (i=0;i<data_.length;i++) {
                    if (data_[i].applies(filter)) {
                        v = data_[i].value;
                        break;
                    }
                }
                if (v != null) {
                    // The text is parsed on each call and stays in the GVar, so getText and
                    // getArray still read it, and a bare amount takes each caller's key.
                    if (v instanceof String)
                        v = parseCurrency( (String)v, key_cidx);
                    // After parsing, the value must be a GXCurrency array; anything else fails the
                    // cast and the catch returns 0.
                    GXCurrency[] curr = (GXCurrency[]) v;
                    double ret = 0;
                    // A null key_cidx takes the first pair; otherwise the first pair whose
                    // currency equals it, else 0. E.g. {A=5,B=3} with key B gives 3.
                    for (i=0;i<curr.length;i++) {
                        if (key_cidx == null || curr[i].cur.equals(key_cidx))
                            return curr[i].amt;
                    }
                    return ret;
                } else 
                    return 0;
            } catch (Exception e) {
                return 0;
            }

        } else 
            return 0;
    }
    private GXCurrency[] parseCurrency(String  str, String key_cidx) {
        // Expects a bare amount or braces holding key=amount pairs split by commas.
        int count = str.length();
        if (count == 0)
            return new GXCurrency[0];
        int i;
        int balences = 0;
        for (i=count-1;i>=0;i--) {
            if (str.charAt(i) == ',')
                balences++;
        }
        // One slot per pair: the comma count plus one.
        balences++;
        GXCurrency[] ret = new GXCurrency[balences];
        int ret_index = 0;
        int start = 0;
        // Text not starting with '{' is a bare amount filed under the caller's key, e.g. "12" with
        // key K gives one pair (K, GUtil.str2num("12")).
        if (str.charAt(0) != '{') {
            ret[0] = new GXCurrency(key_cidx, GUtil.str2num(str));
            return ret;
        }
        String key = null;
        double amt = 0;
        for (i=0;i<count;i++) {
            // For {A=5,B=3}: '{' sets start, '=' cuts key A, ',' converts 5 and stores (A,5), then
            // B and '}' store (B,3); start always moves past the delimiter just read.
            switch (str.charAt(i))
            {
                case '{' : 
                    start = i+1;
                    break;
                case '=' : 
                    key = str.substring(start,i);
                    amt = 0;
                    start = i+1;
                    break;
                case ',' : 
                case '}' : 
                    amt = GUtil.str2num(str.substring(start, i));
                    ret[ret_index] = new GXCurrency(key,amt);
                    start = i+1;
                    ret_index++;
                    break;
            }
        }
        return ret;
    }
}
