/*
 * Message type codes 0 to 3 for file info requests and responses, block status and blocks. Each
 * code is paired with a four-byte signature made of the shared prefix 0xFF, 0x03, 0 followed by
 * that code.
 */
package se.drarezo.flexudp.filetransfer;

public class FileTransferConstants {
	public static final byte FileInfoRequest = 0;
	public static final byte FileInfoResponse = 1;
	public static final byte FileBlockStatus = 2;
	public static final byte FileBlock = 3;

	public static final byte[] FileInfoRequestSignature = new byte[] { (byte)0xFF, 0x03, 0, FileInfoRequest };
	public static final byte[] FileInfoResponseSignature = new byte[] { (byte)0xFF, 0x03, 0, FileInfoResponse };
	public static final byte[] FileBlockStatusSignature = new byte[] { (byte)0xFF, 0x03, 0, FileBlockStatus };
	public static final byte[] FileBlockSignature = new byte[] { (byte)0xFF, 0x03, 0, FileBlock };

}
