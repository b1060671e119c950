/*
 * Checks that XXTEA decryption in place undoes encryption with the same 16-byte key, and that a
 * key of another length is refused.
 */
package se.drarezo.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.Test;

public class XXTEATest {
    private static final byte[] KEY = "0123456789abcdef".getBytes(StandardCharsets.US_ASCII);

    @Test
    public void decryptRestoresWhatEncryptScrambled() {
        // 29 bytes, not a multiple of four. decrypt is given the full length.
        byte[] plain = "a pager packet of some length".getBytes(StandardCharsets.US_ASCII);
        byte[] data = plain.clone();

        XXTEA.encrypt(data, KEY);
        assertFalse(Arrays.equals(plain, data));
        XXTEA.decrypt(data, KEY, data.length);

        assertArrayEquals(plain, data);
    }

    @Test(expected = IllegalArgumentException.class)
    public void keyMustBeSixteenBytes() {
        XXTEA.encrypt(new byte[8], new byte[15]);
    }
}
