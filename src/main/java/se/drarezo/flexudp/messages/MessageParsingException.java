/*
 * Marks a parse failure with the message's tag id and keeps the original exception as the cause.
 * The message prints the id in hex, so 31 appears as "1f".
 */
package se.drarezo.flexudp.messages;

public class MessageParsingException extends Exception {
	private static final long serialVersionUID = 1L;
	private int messageTagId;

	public MessageParsingException(int messageTagId, Exception e) {
		initCause(e);
		this.messageTagId = messageTagId;
	}
	
	@Override
	public String getMessage() {
		return String.format("Failed to parse message with id %x", messageTagId);
	}
}
