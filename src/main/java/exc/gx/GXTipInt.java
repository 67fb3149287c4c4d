/*
 * Package-private interface whose only method, mouseCheck, takes and returns nothing.
 */
package exc.gx;

interface GXTipInt {
	public void mouseCheck();
}
