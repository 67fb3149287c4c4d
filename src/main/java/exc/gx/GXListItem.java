/*
 * Represents a list row that holds one or more column strings, a selection flag and an optional
 * attached object, and compares rows by column index for sorting. When the static sortn flag is
 * set and both rows carry an object, the comparison is handed to those objects. Otherwise the rows
 * compare the column strings at index subKey and break ties by the sequence numbers that setSeq
 * assigns.
 */
package exc.gx;

import exc.com.GUtil;
import exc.com.WCComparable;
import exc.com.WCComparableEx;

import java.awt.Color;

class GXListItem implements WCComparableEx {
	/**
	 * Shared by all items: when true, any two rows that both carry an object compare through those
	 * objects instead of their texts.
	 */
	public static boolean sortn=true;
    /**
     * Column texts; subKey indexes this array, so it must be in range for both items being
     * compared.
     */
    protected String s_[];
    protected Color fc_[];
    protected Color bc_[];
        
    public GXListItem(String a_, boolean select, Object obj) {
      this.s_ = new String[] { a_ };
      select_ = select;
      obj_ = obj;
    }
    public GXListItem(String a[], boolean select, Object obj) {
      this.s_ = a;
      select_ = select;
      obj_ = obj;
    }
    protected boolean select_;
    protected Color frontcolor_ = null, backcolor_ = null;
    Object obj_;
	public final boolean isLessThan(WCComparable t, int subKey) {
		if (this == t) return false;
		GXListItem lt = (GXListItem) t;		
		if (lt.obj_ instanceof GList) return false;

		// Delegation casts obj_ to WCComparable, so with sortn on, any non-null attached object
		// must implement it.
		if (sortn&&obj_!=null&&lt.obj_!=null) {
			return ((WCComparable) obj_).isLessThan((WCComparable) lt.obj_, subKey);
		}
		// Equal texts fall back to the sequence difference, e.g. seqs 3 and 5 give -2, so the
		// lower sequence counts as less.
		int ret = GUtil.compareTo(s_[subKey], lt.s_[subKey]);
		if (ret == 0)
			ret = this.getSeq() - ((WCComparableEx) t).getSeq();
		return ret < 0;

	}
	public final boolean isGreaterThan(WCComparable t, int subKey) {
		if (this == t) return false;
		GXListItem lt = (GXListItem) t;		
		if (lt.obj_ instanceof GList) return false;

		if (sortn&&obj_!=null&&lt.obj_!=null) {
			return ((WCComparable) obj_).isGreaterThan((WCComparable) lt.obj_, subKey);
		}
		int ret = GUtil.compareTo(s_[subKey], lt.s_[subKey]);
		if (ret == 0)
			ret = this.getSeq() - ((WCComparableEx) t).getSeq();
		return ret > 0;
	}
	public final  boolean isEqualTo(WCComparable t, int subKey) {
		return true;
	}

	private int sortSeq_;
	public int getSeq() {
		return sortSeq_;
	}

	public void setSeq(int f) {
		sortSeq_ = f;
		// Keeps an attached WCComparableEx in step, so delegated comparisons see the same
		// sequence.
		Object obj = obj_;
		if (obj != null && obj instanceof WCComparableEx) {
			((WCComparableEx) obj).setSeq(f);
		}
	}
}
