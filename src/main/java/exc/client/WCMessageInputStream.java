/*
 * Reads one framed message from the wrapped stream into a byte array, then serves it through the
 * inherited DataInputStream read methods. Call receive before any inherited read, because the
 * inherited source stays null until receive points it at the buffer. Each block header holds two
 * ints: the block length plus four, then the total message length.
 */
package exc.client;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/** 
 * DataInputSteam read message blocks written with the
 * #MessageOutputStream#
 */

public class WCMessageInputStream extends DataInputStream{
    
    protected InputStream i;
    protected DataInputStream dataI;
    private byte buffer[];
        

    public WCMessageInputStream(InputStream is) {
        // Passing null leaves the inherited stream unset until receive assigns it.
        super(null);
        i=is;
        dataI= new DataInputStream(i);
    }
    
    
    public byte[] getBuffer() {
        return buffer;
    }
    
    
    /**
     * Read complete message
     */
    public void receive() throws IOException {
        receive(null);
    }
    
    
    
    /** 
     * Read message. If argument is not null, call back progress()
     * method for every block read.
     */
    public void receive(GProgressInt notify) throws IOException {
        int len;

        len = dataI.readInt()-4;
        int reallen = dataI.readInt();

        if (reallen > 0) {
            // A block must be non-empty and no larger than the whole message, e.g. header 104 with
            // total 80 gives len 100 and fails.
            if (len <= 0 || len > reallen)
                throw new IOException("Invalid message block length");

            buffer = new byte [reallen];

            if (len == reallen) {
                dataI.readFully(buffer);
            } else {
                int pos=0;
                while (pos<reallen) {

                    dataI.readFully(buffer,pos,len);

                    pos = pos + len;

                    if (pos<reallen) {
                        len = dataI.readInt()-4;
                        // The repeated total length in later headers is read and discarded.
                        dataI.readInt();
                        // Bounded by the bytes still missing, e.g. total 250 at pos 200 allows at
                        // most 50.
                        if (len <= 0 || len > reallen - pos)
                            throw new IOException("Invalid message block length");
                    }

                    if (notify != null) {
                        // A false return from progress aborts with "CANCEL", leaving the buffer
                        // partly filled.
                        if (!notify.progress(reallen,pos))
                            throw new IOException("CANCEL");
                    }
                }
            }
        } else {
            // A total of zero or less yields an empty message and reads no block data.
            buffer = new byte[0];
        }
        in = new ByteArrayInputStream(buffer);
    }
}
