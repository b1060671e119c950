/*
 * An immutable pair: a byte type tag and the untyped value it labels.
 */
package se.drarezo.flexudp.messages;

public class FieldContainer {

	private final byte type;
	private final Object value;

	public FieldContainer(byte type, Object value) {
		this.type = type;
		this.value = value;
	}

	public byte getType() {
		return type;
	}

	public Object getValue() {
		return value;
	}
}
