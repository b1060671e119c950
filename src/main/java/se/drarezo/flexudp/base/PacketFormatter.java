/*
 * Moves a cursor through a byte array owned by the caller, writing and reading big-endian integers
 * of 8, 16, 24 and 32 bits, raw byte runs and strings. Every operation advances the index by the
 * bytes it touched, so reads must follow the layout in the same order it was written. Going past
 * the end throws the array's own ArrayIndexOutOfBoundsException.
 */
package se.drarezo.flexudp.base;

import java.io.UnsupportedEncodingException;

public class PacketFormatter {

    private byte[] buffer;
    private int index;

    public PacketFormatter(byte[] buffer, int index) {
        this.buffer = buffer;
        this.index = index;
    }

    public int getIndex() {
        return index;
    }

    public byte[] getBuffer() {
        return buffer;
    }

    public void writeByte(byte b) {
        buffer[index++] = b;
    }

    public void writeInt16(short s) {
        buffer[index++] = (byte) (s >>> 8);
        buffer[index++] = (byte) s;
    }

    public void writeInt24(int i) {
        buffer[index++] = (byte) (i >>> 16);
        buffer[index++] = (byte) (i >>> 8);
        buffer[index++] = (byte) i;
    }

    public void writeInt32(int i) {
        buffer[index++] = (byte) (i >>> 24);
        buffer[index++] = (byte) (i >>> 16);
        buffer[index++] = (byte) (i >>> 8);
        buffer[index++] = (byte) i;
    }

    public void writeByteArray(byte[] b) {
        System.arraycopy(b, 0, buffer, index, b.length);
        index += b.length;
    }

    public void writeString(String str) {
        // getBytes() uses the platform default charset while readString decodes UTF-8, so
        // non-ASCII text only round-trips when the default is UTF-8.
        writeByteArray(str.getBytes());
    }

    public byte[] readByteArray(int len) {
        byte[] b = new byte[len];
        System.arraycopy(buffer, index, b, 0, len);
        index += len;
        return b;
    }

    public byte readByte() {
        return buffer[index++];
    }

    public int readInt16() {
        // Java evaluates operands left to right, so the high byte is taken first. The masks undo
        // sign extension, so bytes 0xFF, 0x10 give 0xFF10 (65296) rather than a negative value.
        return ((buffer[index++] << 8) & 0xff00) | (buffer[index++] & 0xff);
    }

    public int readInt24() {
        return ((buffer[index++] << 16) & 0x00ff0000) | ((buffer[index++] << 8) & 0x0000ff00) | (buffer[index++] & 0x000000ff);
    }

    public int readInt32() {
        // The result is a signed int, so a first byte of 0x80 or above gives a negative value.
        return ((buffer[index++] << 24) & 0xff000000) | ((buffer[index++] << 16) & 0x00ff0000) | ((buffer[index++] << 8) & 0x0000ff00) | (buffer[index++] & 0x000000ff);
    }

    public String readString(int len) throws UnsupportedEncodingException {
        String str = new String(buffer, index, len, "UTF-8");
        index += len;
        return str;
    }

    public void skipBytes(int len) {
        index += len;
    }
}
