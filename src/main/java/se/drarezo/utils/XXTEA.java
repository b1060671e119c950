/*
 * Encrypts or decrypts a byte array in place with a 16-byte key, mixing each byte with its left
 * and right neighbours over several rounds; the last byte's right neighbour wraps around to the
 * first.
 */
package se.drarezo.utils;

// XXTEA variant that works on single bytes instead of 32-bit words

public class XXTEA {
  public static long DELTA=0x9e3779b9;



  // Mixing function; only the low byte of the result is used
  static long MX(long sumI, long yI, long zI, long keyI) {
  return (((zI & 0xff) >>> 5) ^ (yI << 2)) + (((yI & 0xff) >>> 3) ^ (zI << 4)) ^ (sumI ^ yI) + (keyI ^ zI);
  }


  public static void encrypt(byte[] v, byte[] key)
  {
     long y, z, sum;
     long e;

     long n = v.length - 1;
     z = v[(int)(n)] & 0xff;
     y = 0;
    sum=0;

     long q;
     if (key.length !=16) {
       throw new IllegalArgumentException("Key must be 128 bits (16 bytes) long.");
     }

     // Round count shrinks as data grows: 8 bytes give n + 1 = 8 and 6 + 52 / 8 = 12 rounds.
     q = 6 + 52/(n+1);
     while (q-- > 0) {
        sum += DELTA;
        // Bits 2 and 3 of the running sum pick which key byte each position uses in this round.
        e = (sum >>> 2) & 3;
        int p;
        for (p=0; p<n; p++) {
           y = v[p+1] & 0xff;
           // z becomes the byte just updated, so each position mixes in its freshly changed left
           // neighbour.
           z = v[p] += (byte)MX(sum, y, z, key[(int)((p & 3) ^ e)] & 0xff);
        }
        y = v[0] & 0xff;
        z = v[(int)(n)] += (byte)MX(sum, y, z, key[(int)((p & 3) ^ e)] & 0xff);
     }

  }

  public static void decrypt(byte[] v, byte[] key, int inputLength)
  {
    long y, z, sum;
    long e;

    long n = inputLength;
    y = v[0] & 0xff;

    long q;
    if (key.length !=16) {
      throw new IllegalArgumentException("Key must be 128 bits (16 bytes) long.");
    }


    // inputLength must be the encrypted length so the same round count is derived; 8 gives 12
    // rounds.
    q = 6 + 52/(n);
    // Starts from the sum encrypt ends with and steps it back by DELTA, masked to 32 bits, until
    // it reaches zero.
    sum = q*DELTA & 0xFFFFFFFFL;
    while (sum != 0) {
      e = (sum >> 2) & 3;
      int p;
      // Walks positions from last to first, subtracting where encrypt added, with v[0] handled
      // after the loop using the last byte as its left neighbour.
      for (p=(int)n-1; p > 0; p--) {
        z = v[p-1] & 0xff;
        y = v[p] -= (byte)(MX(sum, y, z, key[(int)((p & 3) ^ e)]& 0xff));
      }
      z = v[(int)(n-1)] & 0xff;
      y = v[0] -= (byte)MX(sum, y,  z, key[(int)((p & 3) ^ e)]& 0xff);
      sum = (sum - DELTA) & 0xFFFFFFFFL;
    }

  }
}
