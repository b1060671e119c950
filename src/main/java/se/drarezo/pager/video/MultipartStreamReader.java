/*
 * Splits a multipart byte stream into part bodies and hands each body to a callback. Two
 * SequenceScanner objects take turns in the shared current field: the header scanner runs until a
 * blank line, then the body scanner, given partStream, runs until the boundary, passes the
 * collected bytes to onPart, clears them and hands back. Each read() feeds one chunk through
 * whichever scanner is current.
 */
package se.drarezo.pager.video;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.Charset;

public class MultipartStreamReader {
  private static String TAG  = "VideoStream";
  private final Charset asciiCharset = Charset.forName("ASCII");
  private final InputStream stream;
  private SequenceScanner current;
  private byte[] readBuffer = new byte[8192];


  public interface ICallback {
    void onPart(byte[]buffer, int offset, int length);
  }

  public MultipartStreamReader(InputStream stream, String contentType, ICallback callback)
      throws Exception {
    this.stream = stream;
    // The delimiter includes the CRLF before the dashes, so that line break is not counted in the
    // body.
    String boundary = "\r\n--" + parseBoundary(contentType);

    // Initialize scanners and set up callback chain
    final ByteArrayOutputStream partStream = new ByteArrayOutputStream();


    SequenceScanner headerScanner = new SequenceScanner("\r\n\r\n", asciiCharset);

    SequenceScanner bodyScanner =
        new SequenceScanner(boundary, asciiCharset, partStream, (s) -> {
          var data = partStream.toByteArray();
          callback.onPart(data, 0, data.length);
          partStream.reset();
          current = headerScanner;
        });

    headerScanner.setCallback((s) -> {
      current = bodyScanner;
    });

    current = headerScanner;
  }

  private String parseBoundary(String contentType) throws Exception {
    String boundaryParam = "boundary=";

    // Find the start of the boundary parameter
    int start = contentType.indexOf(boundaryParam);
    if (start == -1) {
      throw new Exception("Boundary not found in Content-Type header");
    }

    // Extract the boundary value (up to the end of the string)
    start += boundaryParam.length();
    // Everything after boundary= is taken; for boundary="frame" the quote check then drops the
    // first and last characters, giving frame.
    String boundary = contentType.substring(start);

    // Strip surrounding quotes, if any
    if (boundary.startsWith("\""))
      return boundary.substring(1, boundary.length() - 1);

    return boundary;
  }

  public int read() throws Exception {
    int read = stream.read(readBuffer);
    if (read == -1) {
      throw new Exception("Stream ended");
    }

    var offset = 0;
    while (offset < read) {
      // scan returns where it stopped, which can be mid-chunk after a scanner switch, so the loop
      // gives the rest to the new current scanner.
      offset = current.scan(readBuffer, offset, read);
    }

    return read;
  }
}
