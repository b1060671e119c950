/*
 * Keeps two running 16-bit sums over the bytes fed in and packs them into one checksum value.
 */
package se.drarezo.utils;

public class Adler32 {
  private int sumA = 0;
  private int sumB = 1;

  public long getValue() {
  // Combined as an int, so the result is sign-extended when widened to long
  return ((sumA << 16) | (sumB & 0xFFFF)) & 0xFFFFFFFF;
  }

  public void update(int b)
  {
    // Splits the int most significant byte first, so 0x01020304 is fed as 1, 2, 3, 4.
    var b4 = (byte) ((b & 0xFF000000) >>> 24);
    var b3 = (byte) ((b & 0x00FF0000) >>> 16);
    var b2 = (byte) ((b & 0x0000FF00) >>> 8);
    var b1 = (byte) (b & 0x000000FF);

    update(b4);
    update(b3);
    update(b2);
    update(b1);
  }

  public void update(byte b) {
    // Each byte is added unsigned; both sums are masked to 16 bits after every step.
    sumA = (sumA + (b & 0xFF)) & 0xFFFF;
    sumB = (sumB + sumA) & 0xFFFF;
  }

  public void update(byte[] b) {
    for (int i = 0; i < b.length; i++) {
      sumA = (sumA + (b[i] & 0xFF)) & 0xFFFF;
      sumB = (sumB + sumA) & 0xFFFF;
    }
  }

  public void update(byte[] b, int offset, int length) {
    for (int i = 0; i < length; i++) {
      // Covers b[offset] through b[offset + length - 1]; a length of zero leaves the sums
      // unchanged.
      sumA = (sumA + (b[i + offset] & 0xFF)) & 0xFFFF;
      sumB = (sumB + sumA) & 0xFFFF;
    }
  }
}
