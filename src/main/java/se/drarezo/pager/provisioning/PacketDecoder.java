/*
 * Turns received packet bytes into a map of keys and values: it drops the four-byte signature and
 * then parses lines of the form key:value.
 */
package se.drarezo.pager.provisioning;

import java.util.HashMap;

public class PacketDecoder {
    public static HashMap<String, String> DecodeKeyValuePairs(byte[] packetData, int packetLength) throws PacketDecodingException {
        // All messages are prefixed with a four-byte signature; skip this part.
        String payload = new String(packetData, 4, packetLength - 4);
        return DecodeKeyValuePairs(payload);
    }

    public static HashMap<String, String> DecodeKeyValuePairs(String payload) throws PacketDecodingException {
        HashMap<String, String> dict = new HashMap<>();
        String[] lines = payload.split("\n");
        for (String l : lines) {
            // The first empty line ends parsing, and any later lines are ignored.
            if (l.length() == 0) {
                break;
            }
            int i = l.indexOf(':');
            if (i == -1) {
                throw new PacketDecodingException("Key-Value separator not found");
            }
            // Keys shorter than three characters, such as "ab:x", are rejected and end the whole
            // decode.
            if (i < 3) {
                throw new PacketDecodingException("Key is too short");
            }
            dict.put(l.substring(0, i), l.substring(i + 1));
        }
        return dict;
    }
}
