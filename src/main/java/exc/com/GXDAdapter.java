/*
 * Supplies do-nothing defaults for the GField methods, together with a list of GXRef objects to
 * notify. setRef adds each ref only once. After a subclass changes its value, it calls checkRef,
 * which calls changed() on every visible ref.
 */
package exc.com;

public class GXDAdapter {

	private GXRef[] ref_ = null;
	
	/**
	 * Duplicates are found by identity (==). A new ref is added by copying the array into one that
	 * is one slot longer, so order of registration is kept.
	 */
	public void setRef(GXRef ref) {
		if (ref_ != null) {
			int orig = ref_.length;
			for (int i = ref_.length - 1; i >= 0 ; i--) {
				if (ref_[i] == ref) return; // already existing
			}
			
			GXRef[] temp = new GXRef[orig + 1];
			for (int i = ref_.length - 1; i >= 0 ; i--) {
				temp[i] = ref_[i];
			}
			temp[orig] = ref;
			ref_ = temp;
		} else {
			ref_ = new GXRef[1];
			ref_[0] = ref;
		}
	}

	public GXRef[] getRef() {
		return ref_;	
	}
	
	/**
	 * Refs that are not visible are skipped, not removed, so they are notified again once they
	 * report visible.
	 */
	protected void checkRef() {
		if (ref_ != null) {
			for (int i = ref_.length - 1; i >= 0 ; i--) {
				if (ref_[i].isVisible()) ref_[i].changed();
			}
		}
	}


	/**
	 * Defaults: getters return an empty string, zero or null; setters ignore their input; isBlank
	 * is false; isEqual is true. The text and dbo overloads all pass through to setText(String)
	 * and getText().
	 */
	public void	setDecimal(int i) {}
	public int	getDecimal() { return 0;}
	public String getText() { return "";}					
	public String getText(Object dbo) { return getText(); }
	public String setTextChk(String s) { setText(s); return null;}
	public void setText(String s, Object dbo) { setText(s); }	
	public void setText(String s) {}

	public void	setNumber(double d) {}
	public double  getNumber() { return 0;}
			
	public Object getDataAsObject(Object dbo) {return null;}
			
	public double getDate() {return 0;}
	public void setDate(double d) {}
	
	public boolean isBlank() { return false;}
	public void  clear() {};
	public GField copy() { return null;}
	public void load(GField g) { }
	public boolean isEqual(GField g) { return true;}
	
	public void setTrans(GXTrans trans) {};

}
