/*
 * Callback contract: receive change notices and report whether visible.
 */
package exc.com;

public interface GXRef
	{
	void changed();
	boolean isVisible();
	}
