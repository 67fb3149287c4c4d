/*
 * The given string goes to the StringSelection base and also names the flavor. Flavor checks and
 * data retrieval both compare against that single stored flavor, and losing clipboard ownership
 * does nothing.
 */
package exc.gx;

import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;

/* Clipboard content carrying an arbitrary object under a flavor built from
 * the object's class.
 */
public class GXClipItem extends StringSelection implements Transferable, ClipboardOwner {
   private DataFlavor[] flavors = { null } ;
   private Object data_ = null;

   public GXClipItem(Object data, String str) {
      super(str);
      data_ = data;
      // data must be non-null, since its class builds the flavor.
      flavors[0] = new DataFlavor(data.getClass(),str);
   }

   public synchronized DataFlavor[] getTransferDataFlavors() {
      return (flavors);
   }

   public boolean isDataFlavorSupported(DataFlavor flavor) {
      return (flavor.equals(flavors[0]));
   }

   public Object getData() {
      return (data_);
   }

   public synchronized  Object getTransferData(DataFlavor flavor)
      throws UnsupportedFlavorException {

      // Any other flavor, plain string included, raises UnsupportedFlavorException.
      if (flavor.equals(flavors[0])) {
         return (data_) ;
      }
      else {
         throw new UnsupportedFlavorException(flavor);
      }
   }

   public void lostOwnership(Clipboard clipboard, Transferable contents) {}
}
