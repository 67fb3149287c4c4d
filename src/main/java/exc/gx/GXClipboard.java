/*
 * Keeps one shared Transferable. setContents replaces it only when the offered contents carry some
 * flavor other than plain text and string, and getContents returns the stored value; both methods
 * are synchronized on the instance.
 */
package exc.gx;

import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;

/**
 * GXClipboard class for global clipboard.
 */
public class GXClipboard {

	//----------------------------------------------------------------------------
	// インスタンス変数
	private Transferable data_ = null;

	//----------------------------------------------------------------------------
	// public API
	public synchronized Transferable getContents(Object requestor) {
		return data_;
	}

	public synchronized void setContents(Transferable contents, ClipboardOwner owner) {
		DataFlavor[] dataFlavors = contents.getTransferDataFlavors();
		boolean flag = false;

		for (int i=0; i < dataFlavors.length; i++) {
			if (!dataFlavors[i].equals(DataFlavor.plainTextFlavor) && !dataFlavors[i].equals(DataFlavor.stringFlavor)) {
				flag = true;
				break;
			}
		}
		// Text-only or flavorless contents leave the earlier data in place.
		if (flag)	data_ = contents;
	}
}
