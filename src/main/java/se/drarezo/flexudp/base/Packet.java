/*
 * Encodes and decodes a packet header: one type byte of bit flags, a 24-bit device id and, when
 * the Control flag is set, 16-bit send and ack counters, followed by optional data.
 * readFromByteArray and writeToByteArray both work through a PacketFormatter placed at the given
 * offset, and both return the absolute index just after what they handled. getSize gives the
 * encoded length for sizing a buffer. isOfType, isSyncPacket and isLastPacket all test the same
 * type byte.
 */
package se.drarezo.flexudp.base;

public class Packet {

    /**
     * Values are bit flags combined with OR. KeepAlive, 24, has the same bits as Start and End
     * together. Ignore, 128, is negative once stored as a byte, but type & 128 still matches
     * because the byte sign-extends to an int with bit 7 set.
     */
    public class PacketTypes {
        public static final int Control = 1;
        public static final int Sync = 2;
        public static final int Start = 8;
        public static final int Data = 4;
        public static final int End = 16;
        public static final int Ignore = 128;
        public static final int KeepAlive = 24;
    }

    /**
     * Type, device id, send and ack: 1 + 3 + 2 + 2 bytes.
     */
    private static final int maximumHeaderSize = 8;

    private int deviceId;
    private byte type;
    private int send;
    private int ack;
    private byte[] data;

    /**
     * The type is truncated to a byte; send and ack start at 0.
     */
    public Packet(int type, int deviceId, byte[] data) {
        this.type = (byte) type;
        this.deviceId = deviceId;
        this.data = data;
    }

    public Packet() {
    }

    public int getDeviceID() {
        return deviceId;
    }

    public byte[] getData() {
        return data;
    }

    public int getAck() {
        return ack;
    }

    public void setAck(int ack) {
        this.ack = ack;
    }

    public int getSend() {
        return send;
    }

    public void setSend(int send) {
        this.send = send;
    }

    public byte getType() {
        return type;
    }

    public int readFromByteArray(byte[] buffer, int offset) {
        PacketFormatter packetFormatter = new PacketFormatter(buffer, offset);
        type = packetFormatter.readByte();
        deviceId = packetFormatter.readInt24();

        // Send and ack are present only when the Control bit is set.
        if (0 != (type & PacketTypes.Control)) {
            send = packetFormatter.readInt16();
            ack = packetFormatter.readInt16();
        }

        int read = packetFormatter.getIndex();
        if (0 != (type & PacketTypes.Data)) {
            // There is no length field. Every byte from the header end to the end of the array
            // becomes data, so any trailing bytes in the buffer are taken as data.
            data = new byte[buffer.length - read];
            System.arraycopy(buffer, read, data, 0, data.length);
        }

        // Returns the absolute index where the data starts, not the total length read.
        return read;
    }

    public int getSize() {
        // The 4 covers the type byte and the 24-bit device id; Control adds 4 for send and ack.
        int size = 4;

        if (0 != (type & PacketTypes.Control)) {
            size += 4;
        }

        if (data != null) {
            size += data.length;
        }

        return size;
    }

    public int writeToByteArray(byte[] buffer, int offset) {
        PacketFormatter packetFormatter = new PacketFormatter(buffer, offset);
        packetFormatter.writeByte(type);
        // Only the low 24 bits are kept: 0x01ABCDEF is written as 0xABCDEF.
        packetFormatter.writeInt24(deviceId);

        if (0 != (type & PacketTypes.Control)) {
            // Counters are cut to 16 bits, so send 70000 goes out as 4464 and reads back as 4464.
            packetFormatter.writeInt16((short) (send & 0xffff));
            packetFormatter.writeInt16((short) (ack & 0xffff));
        }

        // Data is written whenever it is non-null, whereas readFromByteArray reads data only when
        // the Data bit is set.
        if (data != null) {
            packetFormatter.writeByteArray(data);
        }

        return packetFormatter.getIndex();
    }

    public boolean isOfType(int type) {
        // The parameter hides the field, so getType() is needed to read the packet's own type. The
        // result is true if any bit of the argument is set, so isOfType(KeepAlive) also holds for
        // a packet with only Start.
        return (type & getType()) != 0;
    }

    public boolean isSyncPacket() {
        return isOfType(PacketTypes.Control) && isOfType(PacketTypes.Sync);
    }

    public boolean isLastPacket() {
        return isOfType(PacketTypes.End);
    }

    @Override
    public String toString() {
        StringBuilder string = new StringBuilder();
        string.append("type=");

        // Only the exact KeepAlive value prints as KEEPALIVE. Type 25, which adds Control, prints
        // CTRL|START|END.
        if (type == PacketTypes.KeepAlive) {
            string.append("KEEPALIVE");
        } else {
            boolean isSet = false;

            if (0 != (type & PacketTypes.Sync)) {
                string.append("SYNC");
                isSet = true;
            }

            if (0 != (type & PacketTypes.Control)) {
                if (isSet)
                    string.append("|");

                string.append("CTRL");
                isSet = true;
            }

            if (0 != (type & PacketTypes.Start)) {
                if (isSet)
                    string.append("|");

                string.append("START");
                isSet = true;
            }

            if (0 != (type & PacketTypes.Data)) {
                if (isSet)
                    string.append("|");

                string.append("DATA");
                isSet = true;
            }

            if (0 != (type & PacketTypes.End)) {
                if (isSet)
                    string.append("|");

                string.append("END");
                isSet = true;
            }

            if (0 != (type & PacketTypes.Ignore)) {
                if (isSet)
                    string.append("|");

                string.append("**IGNORE**");
            }
        }

        string.append(", send=");
        string.append(this.send);
        string.append(", ack=");
        string.append(this.ack);
        return string.toString();
    }

    public static int getMaximumHeaderSize() {
        return maximumHeaderSize;
    }
}
