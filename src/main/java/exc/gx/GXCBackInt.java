/*
 * Single-method callback that receives one arbitrary object.
 */
package exc.gx;

interface GXCBackInt {
	void callBack(Object obj);
}
