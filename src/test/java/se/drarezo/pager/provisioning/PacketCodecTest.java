/*
 * Tests the provisioning packet codec: an encoded discovery request must decode back to its Type
 * and code, and the decoder must reject malformed text.
 */
package se.drarezo.pager.provisioning;

import static org.junit.Assert.assertEquals;

import java.util.Map;

import org.junit.Test;

public class PacketCodecTest {
    @Test
    public void discoveryRequestCarriesTheCodeAfterTheSignature() throws Exception {
        byte[] packet = PacketEncoder.getDiscoveryRequest("123456");

        // The packet starts with a 0xff byte, and the key/value text follows it.
        assertEquals((byte) 0xff, packet[0]);
        Map<String, String> pairs = PacketDecoder.DecodeKeyValuePairs(packet, packet.length);
        assertEquals("DiscoveryRequest", pairs.get("Type"));
        assertEquals("123456", pairs.get("VerificationCode"));
    }

    @Test(expected = PacketDecodingException.class)
    public void lineWithoutSeparatorIsRejected() throws Exception {
        // The second line has no ':' separator, so decoding must throw.
        PacketDecoder.DecodeKeyValuePairs("Type:DiscoveryResponse\nbroken");
    }

    @Test(expected = PacketDecodingException.class)
    public void shortKeyIsRejected() throws Exception {
        // "ab" counts as too short for a key, so it is rejected even though the separator is
        // there.
        PacketDecoder.DecodeKeyValuePairs("ab:value");
    }
}
