package se.drarezo.utils;

import java.util.Arrays;

public class MemoryStream {

  private static final int INITIAL_CAPACITY = 256; // Starting capacity of the internal buffer
  private byte[] buffer; // Internal buffer
  private int position; // Current position in the buffer


  public MemoryStream() {
    buffer = new byte[INITIAL_CAPACITY];
    position = 0;
  }

  public MemoryStream(int initialCapacity) {
    buffer = new byte[initialCapacity];
    position = 0;
  }

  public int getPosition() {
    return position;
  }

  public void rewind() {
    position = 0;
  }

  public void write(byte[] data, int offset, int length) {
    // Resize the buffer if necessary
    if (position + length > buffer.length) {
      int newCapacity = (position + length) * 2; // Twice the required capacity
      resizeBuffer(newCapacity);
    }

    // Copy the data into the buffer
    for (int i = 0; i < length; i++) {
      buffer[position++] = data[offset + i];
    }
  }

  private void resizeBuffer(int newCapacity) {
    byte[] newBuffer = new byte[newCapacity];
    System.arraycopy(buffer, 0, newBuffer, 0, buffer.length);
    buffer=null;
    System.gc();
    buffer = newBuffer;
  }

  public byte[] getBuffer() {
    return Arrays.copyOf(buffer, position);
  }

}
