package exc.client;

import com.ms.security.PermissionID;
import com.ms.security.PolicyEngine;

import exc.com.GUtil;
import exc.com.WCBufferException;
import exc.com.WCBufferedStream;
import exc.com.WCCreateObjectException;
import exc.com.WCObjectStream;
import exc.com.WCUtil;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.zip.DataFormatException;

import netscape.security.PrivilegeManager;

/*
 * The packet of data sent between the servlet and the client.
 * It holds a WCObjectStream instance and supporting data about the request
 * like the user who sent it, and the session id.
 */
 
public class WCMessagePacket {

    /**
     * Bitmask: HTTP communication.
     */
    public static final int HTTP = 1;
    /**
     * Bitmask: encrypted communication.
     */
    public static final int ENCRYPTED = 2;
    /**
     * Development debug messages.
     */
    private final static boolean debug = false;

    /**
     * The packet header attached to the header of all messages.
     */
    private static final byte[] HEADER = new byte[] {82, 80, 82, 67}; // "RPRC"
         
    /**
     * This is header to indicate the packet has been "tunneled" or Base64-encoded.
     */
    private static final byte[] TUNNELED = new byte[] {84, 85, 78, 61}; // "TUN="
    
    
    private boolean fZipData_;
    private boolean fHTTP_;
    
    protected int passwordAttempts_;
    protected int companyId_;
    protected int auth_;
    protected int packetSize_;
    protected long hash_;
    protected String userid_;
    protected String password_;
    protected String sessionId_;
    protected String client_;
    protected WCObjectStream object_;
    protected WCZip zip_;
    protected String logonAsUserid_;
    protected String langCode_ = "";

    /**
     * Construct a WCMessagePacket instance. When running as an applet, the
     * network permission is requested first; if that fails, the packet is
     * left uninitialized.
     */
    public WCMessagePacket() {
        
        if (GUtil.isApplet()) {
            try {
                if (GUtil.ie) {
                    PolicyEngine.assertPermission(PermissionID.NETIO);
                }
                else if (GUtil.ns) {
                    PrivilegeManager.enablePrivilege("UniversalConnect");
                }
            } catch (Throwable e) {
                // If the permission request throws, every field keeps its Java default: strings
                // stay null except langCode_, zipping is off and companyId_ is 0.
                return;
            }
        }
        
        this.fZipData_ = true;
        this.fHTTP_ = false;
        this.companyId_ = -1;
        this.auth_  = 0;
        this.hash_ = 0;
        this.packetSize_ = 0;
        this.userid_ = "";
        this.password_ = "";
        this.sessionId_ = "";
        this.logonAsUserid_ = "";
        this.object_ = null;
        
        try {
            // The client is identified by the local host's address, or an empty string if it
            // cannot be resolved.
            this.client_ = InetAddress.getLocalHost().getHostAddress();
        } catch (UnknownHostException e) {
            this.client_ = "";
        }
    }

    /**
     * Returns the "authorization value" that is read/written from the stream.
     */
    public int    getAuth() { return this.auth_; }

    /**
     * The client IP address.
     */
    public String getClient() { return this.client_; }
    
    /**
     * The object you are wrapping.
     */
    public WCObjectStream getObject() { return this.object_; }
    
    /**
     * The packet size.
     */
    public int getPacketSize() { return this.packetSize_; }
    
    /**
     * The current requesting language code.
     */
    public String getLangCode() { return this.langCode_; }
    
    /**
     * The password used to authenticate the client.
     */
    public String getPassword() { return this.password_; }
    
    /**
     * Unique identifier for the connected client.
     */
    public String getSessionId() { return this.sessionId_; }
    
    /**
     * If set, the userid to log on as.
     */
    public String getLogonAsUserid() { return this.logonAsUserid_; }
    
    /**
     * The userid for the current session.
     */
    public String getUserid() { return this.userid_; }
    
    /**
     * Returns number of bad password attempts.
     */
    public int getPasswordAttempts() { return this.passwordAttempts_; }

    /**
     * The company id.
     */
    public int getCompanyId() { return this.companyId_; }

    /**
     * Increment number of bad password attempts.
     */
    public void incrPasswordAttempts() { this.passwordAttempts_++; }

    
    /**
     * Sets the Auth value for the object/transaction.
     */
    public void setAuth(int value) { this.auth_ = value; }
    
    /**
     * Sets the client name.
     */
    protected void setClientName(String value) { this.client_ = value; }
    
    /**
     * Sets the object to be passed.
     */
    public void setObject(WCObjectStream value) { this.object_ = value; }

    /**
     * Sets the company id.
     */
    public void setCompanyId(int value) {
    	this.companyId_ = value; 
    }

    /**
     * Sets the current language code; null is ignored.
     */
    public void setLangCode(String value) {
        if (value != null) {
            this.langCode_ = value;
        }
    }
    
    /**
     * Sets the packet size; negative values are ignored.
     */
    protected void setPacketSize(int size) {
        if (size >= 0) {
            this.packetSize_ = size;
        }
    }
    
    /**
     * Sets the password that the client sends us.
     */
    protected void setPassword(String value) { 
        if (value != null) this.password_ = value; 
    }
    
    /**
     * Sets the number of bad password attempts.
     */
    protected void setPasswordAttempts(int value) { 
        this.passwordAttempts_ = value; 
    }
    
    /**
     * Unique identifier for the connected client.
     */
    public void setSessionId(String value) {
        if (value != null) this.sessionId_ = value; 
    }

    /**
     * Sets the userid to log on as.
     */
    public void setLogonAsUserid(String value) {
        if (value != null) this.logonAsUserid_ = value;
    }
    
    /**
     * Sets the userid for the current session.
     */
    public void setUserid(String value) {
        if (value != null) this.userid_ = value;
        
    }
    
    /**
     * URL communication uses Base64-tunneled packets.
     */
    protected void setCommMethod(WCCommunication value) {
        // This only ever turns tunneling on; no other communication type turns it back off.
        if (value instanceof WCUrlCommunication)
            this.fHTTP_ = true;
    }

    /**
     * Returns the zip utility instance.
     */
    private final WCZip getZip() {
        if (this.zip_ == null) this.zip_ = new WCZip();
        return this.zip_;
    }
    
    /**
     * Sees if a stream is zipped by comparing known header bytes.
     */
    private boolean isZipped(WCBufferedStream buffer) throws WCBufferException {
        boolean val;
        // Peeks at four bytes and restores the position. Anything other than HEADER counts as
        // zipped, because a zipped stream starts with its original size instead.
        buffer.markPosition();
        byte[] header = buffer.unbuffer(4);
        
        if (WCUtil.compare(header, WCMessagePacket.HEADER) == 0) {
            val = false; 
        } else val = true; // this indicates the data is zipped
        buffer.resetPosition();
        return val;
    }
    
    /**
     * This reads in the state of this data packet. Recall that the
     * packet can be sent as Base64-encoded data.
     */
    public void fromStream(WCBufferedStream buffer) throws WCBufferException {
        
        String className = "";
        
        try {
            buffer.markPosition();
            byte[] header = buffer.unbuffer(4);
            // A tunneled packet is "TUN=" followed by Base64. The buffer is replaced by the
            // decoded bytes. fHTTP_ is set here so that toBytes tunnels the reply as well.
            if (WCUtil.compare(header, WCMessagePacket.TUNNELED) == 0) {
                this.fHTTP_ = true;
                // decode with Base64, and reset the passed buffer to the decoded data stream.
                header = buffer.restToBytes();
                header = WCBase64.decode(header);
                buffer.setBuffer(header);
            }
            else buffer.resetPosition();
    
            // Zipped layout, as written by toStream: original size, compressed size, then the
            // compressed bytes.
            if (isZipped(buffer)) {
                // get original size
                int originalSize = buffer.unbufferInt();
                // now compressed stream size
                int compressedSize = buffer.unbufferInt();
                // now the rest is the compressed data
                byte[] bytes = buffer.unbuffer(compressedSize);
                
                byte[] b;
                try {
                    b = getZip().unzip(bytes, originalSize);
                } catch (DataFormatException x) {
                    throw new WCBufferException("Error inflating stream. Msg=" + x.getMessage());
                }
                // set to uncompressed bytes
                buffer.setBuffer(b);
            }

            // skip the packet header
            buffer.unbuffer(4);
        
            // These reads must stay in the same order and types as the writes in toStream.
            this.auth_ = buffer.unbufferInt();
            this.companyId_ = buffer.unbufferInt();
            this.packetSize_ = buffer.unbufferInt();
            this.passwordAttempts_ = buffer.unbufferInt();
            
            this.hash_ = buffer.unbufferLong();

            this.userid_ = buffer.unbufferString();
            this.password_ = buffer.unbufferString();
            this.sessionId_ = buffer.unbufferString();
            this.client_ = buffer.unbufferString();
            this.logonAsUserid_ = buffer.unbufferString();

            // the contained object stream may be anything; peek at its
            // class name to construct it properly.
            buffer.markPosition();
            // Only peeks at the class name. The position is reset so the object's own fromStream
            // reads it again.
            className = buffer.unbufferClassName();
            buffer.resetPosition();
            
            // The WCObjectStream class is looked up once and then cached.
            this.object_ = (WCObjectStream) WCUtil.newObject(
                className, objectStreamClass == null ? (objectStreamClass = WCMessagePacket.classForName("exc.com.WCObjectStream")) : objectStreamClass);
            this.object_.fromStream(buffer);
            // The language code is an optional trailing field; if it is absent, the current value
            // is kept.
            if (buffer.more()) {
                this.langCode_ = buffer.unbufferString();
            }
        } catch (WCBase64Exception e) {
            throw new WCBufferException(this.getClass().getName() + " error decoding data."
                    + " Error=" + e.getMessage());
        } catch (WCCreateObjectException e) {
            throw new WCBufferException(this.getClass().getName() + " error creating "
                    + className + " Error=" + e.getMessage());
        }
    }
    
    /**
     * This writes this data packet as a byte array.
     * For HTTP the data is sent Base64-encoded.
     */
    public byte[] toBytes() {
        WCBufferedStream buffer = toStream();
        
        byte[] bytes;
        if (this.fHTTP_) {
            // result will be in Base64.
            byte[] b = WCBase64.encode(buffer.toBytes());
            // The Base64 text is built from the stream after any zipping, so fromStream decodes
            // first and unzips second.
            bytes = new byte[b.length + 4];
            bytes[0] = WCMessagePacket.TUNNELED[0];
            bytes[1] = WCMessagePacket.TUNNELED[1];
            bytes[2] = WCMessagePacket.TUNNELED[2];
            bytes[3] = WCMessagePacket.TUNNELED[3];
            System.arraycopy(b, 0, bytes, 4, b.length);
        }
        else {
            bytes = buffer.toBytes();
        }

        return bytes;
    }

    /**
     * Turn on/off zipping. This setting overrides the one turned on in the
     * constructor.
     */
    public void setZip(boolean value) {
        // Set this before toStream; it replaces the default of true set in the constructor.
        this.fZipData_ = value;
    }
    
    /**
     * This writes this data packet to a buffered stream, zipped if enabled.
     */
    public WCBufferedStream toStream() {
        // 32 KB is the initial capacity.
        WCBufferedStream b = new WCBufferedStream(32 * 1024);
        b.buffer(HEADER);
        // Field order must match the reads in fromStream.
        b.bufferInt(this.auth_);
        b.bufferInt(this.companyId_);
        b.bufferInt(this.packetSize_);
        b.bufferInt(this.passwordAttempts_);
        

        // write hash code
        b.bufferLong(this.hash_);
        
        b.bufferString(this.userid_);
        b.bufferString(this.password_);
        b.bufferString(this.sessionId_);
        b.bufferString(this.client_);
        b.bufferString(this.logonAsUserid_);
        // object_ must be set before this call, or it throws a NullPointerException.
        WCBufferedStream os = this.object_.toStream();
        b.buffer(os.toBytes());
        b.bufferString(this.langCode_);

        if (fZipData_) {
            int buffStreamSize = b.size();
            // The whole buffer is compressed, HEADER included. For example, 200 bytes compressed
            // to 90 are rewritten as 200, 90, then 90 bytes, for 98 bytes in all.
            byte[] bytes = getZip().zip(b.getBuf(), 0, buffStreamSize);
            b.reset();
            b.bufferInt(buffStreamSize);
            b.bufferInt(bytes.length);
            b.buffer(bytes);
        }

        return b;
    }

    protected void dbg(String text) {}
    
    static Class objectStreamClass;
    
    static Class classForName(String clName) {
        try {
            return Class.forName(clName);
        } catch (ClassNotFoundException e) {
            // Turns the checked exception into an Error, so a missing class fails at the call site
            // without any declared exception.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

}
