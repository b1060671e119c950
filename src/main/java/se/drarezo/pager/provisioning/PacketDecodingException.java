/*
 * Checked exception thrown when a payload line has no key-value separator or its key is too short;
 * it offers the usual four Exception constructors.
 */
package se.drarezo.pager.provisioning;

public class PacketDecodingException extends Exception {
	private static final long serialVersionUID = 1L;

    public PacketDecodingException() {
        super();
    }

    public PacketDecodingException(String detailMessage) {
        super(detailMessage);
    }

    public PacketDecodingException(Throwable throwable) {
        super(throwable);
    }

    public PacketDecodingException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }
}
