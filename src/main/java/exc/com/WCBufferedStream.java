package exc.com;

import exc.enc.WCEncryptedBufferedFileInputStream;
import exc.enc.WCEncryptedBufferedFileOutputStream;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;

/**
 * This class is used by the communications encoding package.
 */
public class WCBufferedStream {
    /**
     * Shared key for the encrypted file streams in writeFile and readFile; getKey hands out this
     * same array, so changing its contents changes the key for every caller.
     */
    private static final byte key_[] = "PLACEHOLDER_KEY_24_CHARS".getBytes();

    /**
     * Byte widths that valid() checks before each fixed-size read.
     */
    static final int ShortLen = 2;
    static final int IntLen = 4;
    static final int LongLen = 8;
    static final int FloatLen = 4;
    static final int DoubleLen = 8;

    /**
     * Bytes at index count and beyond are spare capacity and are never read or written out.
     */
    protected byte[] buf;
    /**
     * Static, so one qualifier applies to every stream in the process.
     */
    private static String qualifier_ = null;
    protected int count;
    /**
     * Read position for the unbuffer methods; writes append at count and never move it.
     */
    protected int offset;
    protected int markedOffset;

    public WCBufferedStream() {
        this(32);
    }

    public WCBufferedStream(int size) {
        buf = new byte[size];
    }

    /**
     * This Set the Buffer to the byte array passed in..
     */
    public void setBuffer(byte data[]) {
        // Takes the caller's array as is, so later writes to either one are seen by both; reading
        // restarts at 0.
        buf = data;
        count = data.length;
        offset = 0;
        markedOffset = 0;
    }

    /**
     * This appends the byte to the current buffer.
     */
    public void buffer(int b) {
        int newcount = count + 1;
        if (newcount > buf.length) {
            // Grows to the larger of double the capacity or the exact need, e.g. 32 -> 64 for one
            // byte, but 100 if 68 bytes are added to a full 32.
            byte newbuf[] = new byte[Math.max(buf.length << 1, newcount)];
            System.arraycopy(buf, 0, newbuf, 0, count);
            buf = newbuf;
        }
        buf[count] = (byte) b;
        count = newcount;
    }

    /**
     * This appends the bytes to the current buffer.
     */
    public void buffer(byte b[], int off, int len) {
        int newcount = count + len;
        if (newcount > buf.length) {
            byte newbuf[] = new byte[Math.max(buf.length << 1, newcount)];
            System.arraycopy(buf, 0, newbuf, 0, count);
            buf = newbuf;
        }
        System.arraycopy(b, off, buf, count, len);
        count = newcount;
    }

    /**
     * This appends the bytes to the current buffer.
     */
    public final void buffer(byte b[]) {
        buffer(b, 0, b.length);
    }

    /**
     * This appends the byte to the current buffer.
     */
    public final void bufferByte(int v) {
        buffer(v);
    }

    /**
     * This appends the boolean to the current buffer.
     */
    public final void bufferBoolean(boolean b) {
        buffer(b ? 1 : 0);
    }

    /**
     * This appends the short to the current buffer.
     */
    public final void bufferShort(int v) {
        // Big-endian: high byte first, e.g. 0x1234 -> 12 34.
        buffer((v >>> 8) & 0x00FF);
        buffer((v >>> 0) & 0x00FF);
    }

    /**
     * This appends the char to the current buffer.
     */
    public final void bufferChar(int v) {
        buffer((v >>> 8) & 0x00FF);
        buffer((v >>> 0) & 0x00FF);
    }

    /**
     * This appends the class name.
     */
    public final void bufferClassName(Object o) {
        String className = o.getClass().getName();
        // Drops the shared package prefix to shorten the stream; unbufferClassName adds it back.
        if (qualifier_ != null && className.startsWith(qualifier_)) {
            className = className.substring(qualifier_.length());
        }
        bufferString(className);
    }

    /**
     * This appends the integer to the current buffer.
     */
    public final void bufferInt(int v) {
        buffer((v >>> 24) & 0x00FF);
        buffer((v >>> 16) & 0x00FF);
        buffer((v >>> 8) & 0x00FF);
        buffer((v >>> 0) & 0x00FF);
    }

    /**
     * This appends the long to the current buffer.
     */
    public final void bufferLong(long v) {
        buffer((int) ((v >>> 56) & 255));
        buffer((int) ((v >>> 48) & 255));
        buffer((int) ((v >>> 40) & 255));
        buffer((int) ((v >>> 32) & 255));
        buffer((int) ((v >>> 24) & 255));
        buffer((int) ((v >>> 16) & 255));
        buffer((int) ((v >>> 8) & 255));
        buffer((int) ((v >>> 0) & 255));
    }

    /**
     * This appends the float to the current buffer.
     */
    public final void bufferFloat(float v) {
        bufferInt(Float.floatToIntBits(v));
    }

    /**
     * This appends the double to the current buffer.
     */
    public final void bufferDouble(double v) {
        bufferLong(Double.doubleToLongBits(v));
    }

    /**
     * This appends a string to the current buffer.
     */
    public final void bufferBytes(String s) {
        // Writes only the low byte of each char and no length header, so the reader must know the
        // length.
        int len = s.length();
        for (int i = 0; i < len; i++) {
            buffer((byte) s.charAt(i));
        }
    }

    /**
     * This appends a characters to the current buffer.
     */
    public final void bufferChars(String s) {
        int len = s.length();
        for (int i = 0; i < len; i++) {
            int v = s.charAt(i);

            buffer((v >>> 8) & 0x00FF);
            buffer((v >>> 0) & 0x00FF);
        }
    }

    /**
     * This appends a string to the current buffer.
     */
    public final void bufferString(String s) {
        if (s != null) {
            int len = s.length();
            // Header is the byte count with the high bit set to mark two-byte chars, e.g. "ab" ->
            // 80 00 00 04 00 61 00 62.
            bufferInt(0x80000000 | (len * 2));

            for (int i = 0; i < len; i++) {
                int ch = s.charAt(i);

                buffer((ch >>> 8) & 0x00FF);
                buffer((ch >>> 0) & 0x00FF);
            }
        } else {
            // A null string is written as a zero header, which unbufferString reads back as "" and
            // not as null.
            bufferInt(0);
        }
    }

    /**
     * This returns the buffer data.
     */
    public byte[] getBuf() {
        return buf;
    }

    /**
     * This resets the buffer.
     */
    public void reset() {
        // Only drops the written data; capacity, offset and mark stay as they were.
        count = 0;
    }

    /**
     * This marks the current position so that we can reset to this point.
     */
    public void markPosition() {
        markedOffset = offset;
    }

    /**
     * This determines if there are data left to be read.
     */
    public boolean more() {
        return (count - offset) > 0;
    }

    /**
     * This resets the current position.
     */
    public void resetPosition() {
        offset = markedOffset;
    }

    /**
     * This returns the buffer as a new byte array of the count size.
     */
    public byte[] toBytes() {
        byte newbuf[] = new byte[count];

        System.arraycopy(buf, 0, newbuf, 0, count);
        return newbuf;
    }

    /**
     * This returns the rest of the buffer as a byte array.
     */
    public byte[] restToBytes() throws WCBufferException {
        // Returns the unread bytes without moving offset.
        int len = count - offset;

        if (len > 0) {
            byte newbuf[] = new byte[len];

            System.arraycopy(buf, offset, newbuf, 0, len);
            return newbuf;
        }
        // Thrown whenever nothing is left, including when count equals offset.
        throw new WCBufferException("Count > Offset (" + count + ">" + offset + ")");
    }

    /**
     * This returns the size of the buffer.
     */
    public int size() {
        return count;
    }

    /**
     * This returns the buffer as a string.
     */
    public String toString() {
        // Decodes with the platform default charset.
        return new String(buf, 0, count);
    }

    private void valid(int len) throws WCBufferException {
        // Checked before any byte is consumed, so offset is unchanged when this throws.
        if (len + offset > count) {
            throw new WCBufferException("Network error. Please try again.");
        }
    }

    /**
     * This unbuffers the byte.
     */
    public byte unbuffer() throws WCBufferException {
        valid(1);
        return buf[offset++];
    }

    /**
     * This unbuffers the bytes of len size and returns as a new byte array.
     */
    public byte[] unbuffer(int len) throws WCBufferException {
        valid(len);

        byte data[] = new byte[len];

        System.arraycopy(buf, offset, data, 0, len);
        offset += len;
        return data;
    }

    /**
     * This unbuffers the short.
     */
    public short unbufferShort() throws WCBufferException {
        valid(ShortLen);

        // The cast keeps 16 bits, so a high byte of 0x80 or more gives a negative short.
        short v = (short) ((buf[offset++] & 0x00FF) << 8);

        v |= ((buf[offset++] & 0x00FF) << 0);
        return v;
    }

    /**
     * This unbuffers the integer.
     */
    public int unbufferInt() throws WCBufferException {
        valid(IntLen);

        int v = (buf[offset++] & 0x00FF) << 24;

        v |= (buf[offset++] & 0x00FF) << 16;
        v |= (buf[offset++] & 0x00FF) << 8;
        v |= (buf[offset++] & 0x00FF) << 0;
        return v;
    }

    /**
     * This unbuffers the long.
     */
    public long unbufferLong() throws WCBufferException {
        // Checks all 8 bytes first so a short buffer does not consume the high half.
        valid(LongLen);

        long v;

        int high = unbufferInt();
        int low = unbufferInt();

        // Masks low so its sign does not carry into the high word, e.g. high 0 and low -1 give
        // 0xFFFFFFFF.
        v = (((long) high) << 32) + (low & 0XFFFFFFFFL);
        return v;
    }

    /**
     * This unbuffers the float.
     */
    public float unbufferFloat() throws WCBufferException {
        float v = Float.intBitsToFloat(unbufferInt());

        return v;
    }

    /**
     * This unbuffers the double.
     */
    public double unbufferDouble() throws WCBufferException {
        double v = Double.longBitsToDouble(unbufferLong());

        return v;
    }

    /**
     * This unbuffers a string.
     */
    public String unbufferString() throws WCBufferException {
        int len = unbufferInt();
        // The high bit from bufferString selects two-byte decoding; the rest is the byte count.
        boolean doubleByte = (len & 0X80000000) != 0;
        char chars[];

        len &= 0x7FFFFFFF;
        valid(len);

        byte bytes[] = unbuffer(len);

        if (!doubleByte) {
            chars = new char[len];

            for (int i = 0; i < chars.length; i++) {
                chars[i] = (char) bytes[i];
            }
        } else {
            int offset = 0;

            // Byte count is halved into chars, e.g. 4 bytes give 2 chars.
            chars = new char[len / 2];
            for (int i = 0; i < chars.length; i++) {
                // Casting to char keeps only 16 bits, so the sign of the high byte drops out; the
                // low byte is masked.
                char ch = (char) (bytes[offset] << 8);

                chars[i] = (char) (ch | (bytes[offset + 1] & 0x00FF));
                offset += 2;
            }
        }

        String v = new String(chars);

        return v;
    }

    /**
     * This unbuffers a classname.
     */
    public String unbufferClassName() throws WCBufferException {
        String v = unbufferString();
        // Adds the qualifier only when it is missing, so full names still read correctly.
        if (qualifier_ != null && !v.startsWith(qualifier_)) {
            v = qualifier_ + v;
        }
        return v;
    }

    /**
     * This sets the class name qualifier.
     */
    public static void setQualifier(String q) {
        qualifier_ = q;
    }

    /**
     * This unbuffers a boolean.
     */
    public boolean unbufferBoolean() throws WCBufferException {
        byte b = unbuffer();
        // Only the value 1 is true, as bufferBoolean writes it.
        boolean v = b == 1;

        return v;
    }

    /**
     * Writes an encrypted file by default.
     */
    public void writeFile(String name) throws Exception {
        writeFile(name, true);
    }

    public void writeFile(String name, boolean enc) throws Exception {
        if (enc) {
            WCEncryptedBufferedFileOutputStream out = new WCEncryptedBufferedFileOutputStream(
                    name, key_);

            // Writes only the first count bytes, not the spare capacity.
            out.write(getBuf(), 0, size());
            out.flush();
            out.close();
        } else {
            FileOutputStream fileOut = new FileOutputStream(name);
            BufferedOutputStream out = new BufferedOutputStream(fileOut);

            out.write(getBuf(), 0, size());
            out.flush();
            out.close();
        }
    }

    public static byte[] getKey() {
        return key_;
    }

    /**
     * This loads the buffer from the encrypted file.
     */
    public void readFile(String name) throws Exception {
        WCEncryptedBufferedFileInputStream in = new WCEncryptedBufferedFileInputStream(
                name, key_);
        // Sizes the read by available(), which this code treats as the whole file length.
        int size = in.available();
        byte data[] = new byte[size];
        int rb = 0;
        int chunk = 0;
        while ((size - rb) > 0) {
            chunk = in.read(data, rb, size - rb);

            // On early end of stream the array keeps its full size, with zeros after the bytes
            // read.
            if (chunk == -1) {
                break;
            } else {
                rb += chunk;
            }
        }
        setBuffer(data);
        in.close();
    }
}
