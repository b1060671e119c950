/*
 * Checks the Message wire format. write seeds the checksum with the device id, sizes a buffer by
 * getSize and writes the tag tree. Reading the bytes with the same device id recomputes the
 * checksum, which equals the stored one for intact bytes and differs after one bit is flipped.
 */
package se.drarezo.flexudp.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

public class MessageTest {
    private static final int DEVICE_ID = 0x1234;

    // As MessageSerializer does: the checksum covers the device id, then the tags.
    private static byte[] write(Message message) {
        // The reader is given the same DEVICE_ID, so both checksums start from the same value.
        message.getCalculatedChecksum().update(DEVICE_ID);
        byte[] buffer = new byte[message.getSize()];
        message.writeToByteArray(new PacketFormatter(buffer, 0));
        return buffer;
    }

    private static Message tree() {
        // The tree covers a nested tag, an int, a non-ASCII string, a boolean, a short and a byte.
        Tag inner = new Tag((byte) 7, new Tag[]{new Tag((byte) 1, 1234567), new Tag((byte) 2, "åäö text")});
        return new Message(new Tag((byte) 0, new Tag[]{inner, new Tag((byte) 3, true), new Tag((byte) 4, (short) 500),
                new Tag((byte) 5, (byte) 9)}));
    }

    @Test
    public void messageRoundTripsWithItsChecksum() throws Exception {
        byte[] wire = write(tree());

        Message read = new Message(DEVICE_ID, new PacketFormatter(wire, 0));

        // The computed value is cast to int to compare with the stored checksum.
        assertEquals((int) read.getCalculatedChecksum().getValue(), read.getChecksum());
        Tag inner = read.getTags().findTag((byte) 7);
        assertEquals(1234567, inner.findTagValue((byte) 1, null));
        assertEquals("åäö text", inner.findTagValue((byte) 2, null));
        assertEquals(true, read.getTags().findTagValue((byte) 3, null));
        assertEquals((short) 500, read.getTags().findTagValue((byte) 4, null));
        assertEquals((byte) 9, read.getTags().findTagValue((byte) 5, null));
    }

    @Test
    public void corruptedPayloadFailsTheChecksum() throws Exception {
        byte[] wire = write(tree());
        wire[wire.length - 6] ^= 0x01;

        Message read = new Message(DEVICE_ID, new PacketFormatter(wire, 0));

        assertNotEquals((int) read.getCalculatedChecksum().getValue(), read.getChecksum());
    }
}
