/*
 * Empty interface with no methods, used only as a type.
 */
package exc.com;

public interface GXTrans 
	{
	}
