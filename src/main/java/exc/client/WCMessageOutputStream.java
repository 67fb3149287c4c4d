/*
 * Collects bytes written through the inherited DataOutputStream methods in memory, and send writes
 * them to the wrapped stream behind two ints (payload length plus 4, then message length) and
 * clears the buffer.
 */
package exc.client;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Buffers a WC message in memory and sends it to the underlying stream,
 * prefixed with its length.
 */
public class WCMessageOutputStream extends DataOutputStream {
    
    protected OutputStream o;
    protected DataOutputStream dataO;
    protected ByteArrayOutputStream byteO;

    public WCMessageOutputStream(OutputStream o) {
        super(new ByteArrayOutputStream());
        this.o = o;
        this.dataO = new DataOutputStream(o);
        // Keeps the buffer handed to super typed, so send can size, copy and reset it.
        this.byteO = (ByteArrayOutputStream) out;
    }

    public void send() throws IOException {
        dataO.writeInt(byteO.size() + 4);
        dataO.writeInt(byteO.size());  
        byteO.writeTo(o);
        // Clears the buffer so the next message starts empty.
        byteO.reset();
        o.flush();
    }
    
    public void send(byte[] bytes, int packetSize) throws IOException {

        if (packetSize <= 0 || bytes.length == 0) {
          dataO.writeInt(bytes.length + 4);
          dataO.writeInt(bytes.length);
          dataO.write(bytes, 0, bytes.length);
          o.flush();
        } 
        else {                
          // 4 bytes used to represent packet size
          int rSize = bytes.length;
          int len = 0;
          for (int i = 0; i < rSize; i += len) {
            // The last chunk takes the remainder, so 10 bytes with packetSize 4 go out as 4, 4 and
            // 2.
            len = ((rSize - i) > packetSize) ? packetSize : rSize - i;
            dataO.writeInt(len + 4);
            // Every chunk repeats the whole message length, not its own.
            dataO.writeInt(bytes.length);  
            dataO.write(bytes, i, len);
            o.flush();
          }
        }

    }
}
