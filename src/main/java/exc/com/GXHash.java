/*
 * Maps string keys to GRow objects and writes them to a stream as the class name, the entry count
 * and then pairs of key and row bytes. fromStream reads them back in that order.
 */
package exc.com;

import java.util.Enumeration;
import java.util.Hashtable;

public class GXHash extends Hashtable implements WCObjectStream {
    public GXHash(WCBufferedStream ws) {
        super();
        try {
            fromStream(ws);
        } catch (Exception e) {
            throw new RuntimeException("Corrupted form data. msg=" + e.getMessage());
        }
    }
    public GXHash() {
        super();
    }

    public WCBufferedStream toStream() {
        Enumeration keys = (Enumeration) null;
        WCBufferedStream ws = new WCBufferedStream(1024);
        ws.bufferClassName(this);
        // keys() and elements() walk the Hashtable in the same order, so each key pairs with the
        // row taken beside it as long as the table is unchanged during the loop.
        keys = keys();
        ws.bufferInt(size());
        Enumeration elements = elements();
        while (elements.hasMoreElements()) {
            String k = (String) keys.nextElement();
            GRow r = (GRow) elements.nextElement();
            // Rows with no entries, or without the value 2 bit set in rowtype, are not written.
            if (r.count() <= 0 || (r.rowtype & 2) <= 0)
                continue;
            byte data[] = (byte[]) null;
            if ((data = r.toStream().toBytes()) != null) {
                ws.bufferString(k);
                ws.buffer(data);
            }
        }
        return ws;
    }
    public void fromStream(WCBufferedStream ws) throws WCBufferException {
        int total = 0;
        try {
            ws.unbufferClassName();
            total = ws.unbufferInt();
        } catch (WCBufferException e) {
            // keep the hash empty
        }
        // A failed header leaves total at zero. A failed entry stops the loop and keeps the rows
        // already put.
        try {
            for (int i = 0; i < total; i++)
                put(ws.unbufferString(), new GRow(ws));
        } catch (Exception e) {
        }
    }
}
