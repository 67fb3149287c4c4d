package exc.gx;

/**
 * GXCurrency class for currency data.
 */
public class GXCurrency {
	
	/**
	 * Currency code kept with the amount it applies to.
	 */
	protected String cur; 
	protected double amt;

	public GXCurrency(String cur, double amt) {
		this.cur = cur;
		this.amt = amt;
	}
}
