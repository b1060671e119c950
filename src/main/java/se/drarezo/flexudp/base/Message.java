/*
 * Wraps a Tag in a frame: a random four-byte value, the tag bytes, then a four-byte checksum built
 * with an Adler32 object. The reading constructor seeds the checksum with the device id and parses
 * the frame from a PacketFormatter. It keeps both the stored checksum and the computed one,
 * exposed through getChecksum and getCalculatedChecksum. writeToByteArray produces the same
 * layout.
 */
package se.drarezo.flexudp.base;

import java.io.UnsupportedEncodingException;
import java.util.Random;

import se.drarezo.flexudp.InvalidDataException;
import se.drarezo.utils.Adler32;
import se.drarezo.utils.Arrays;

public class Message {
    public class MessageTypes {
        public static final int Ping = 0;
        public static final int Data = 1;
        public static final int Sync = 2;
    }

    private int messageType = MessageTypes.Data;
    private int checksum = 0;
    private Adler32 calculatedChecksum = new Adler32();

    private Tag tags;

    public Message(int deviceId, PacketFormatter packetFormatter) throws InvalidDataException, UnsupportedEncodingException {
        // Feeds the device id into the checksum before any packet bytes are added.
        calculatedChecksum.update(deviceId);
        readFromByteArray(packetFormatter);
    }

    public Message(Tag tags) {
        this.tags = tags;
    }

    public Message(Tag tags, int messageType) {
        this.messageType = messageType;
        this.tags = tags;
    }

    public Adler32 getCalculatedChecksum() {
        return calculatedChecksum;
    }

    public int getMessageType() {
        return messageType;
    }

    public int getChecksum() {
        return checksum;
    }

    public Tag getTags() {
        return tags;
    }

    private void readFromByteArray(PacketFormatter packetFormatter) throws InvalidDataException, UnsupportedEncodingException {
        // Skip the random nonce that precedes the tags
        packetFormatter.readInt32();
        this.tags = new Tag();

        tags.readFromByteArray(packetFormatter);

        // Covers bytes from offset 4 up to the end of the tags, which are exactly the tag bytes
        // when the formatter started at index 0. It runs before the stored checksum is read, so
        // those last four bytes are left out.
        calculatedChecksum.update(packetFormatter.getBuffer(), 4, packetFormatter.getIndex() - 4);
        checksum = packetFormatter.readInt32();
    }

    public int getSize() {
        // The 8 is the four-byte random value plus the four-byte checksum. Tags add their own size
        // only when they hold data.
        int payloadSize = 8;
        if (tags != null && tags.getData() != null) {
            payloadSize += tags.getSize();
        }

        return payloadSize;
    }

    public void writeToByteArray(PacketFormatter packetFormatter) {
        Random random = new Random();
        packetFormatter.writeByteArray(Arrays.INSTANCE.intToByteArray(random.nextInt()));

        // Without tag data, only the random value and the checksum are written, and the checksum
        // is not updated first.
        if (tags.getData() != null) {
            tags.writeToByteArray(packetFormatter);
            calculatedChecksum.update(packetFormatter.getBuffer(), 4, packetFormatter.getIndex() - 4);
        }

        packetFormatter.writeInt32((int) calculatedChecksum.getValue());
    }
}
