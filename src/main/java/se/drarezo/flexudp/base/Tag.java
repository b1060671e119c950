/*
 * Holds a one-byte tag id and one value, which can be a boolean, byte, short, int, string or a
 * nested Tag array, so tags form a tree. writeToByteArray encodes each tag as an id byte, a type
 * byte, a length for array types only, and then the payload, recursing into child tags.
 * readFromByteArray decodes the same layout through PacketFormatter. getDataType maps the value's
 * Java class to a type code, and sizeOf/getSize count encoded bytes, which supply the length
 * written for array types. Lookups such as findTag search only when the value is a Tag array.
 */
package se.drarezo.flexudp.base;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import se.drarezo.flexudp.InvalidDataException;

/// <summary>
/// Ugly non-optimized mixed-type array data container.
/// </summary>
public class Tag {

	/**
	 * Type codes keep the base type in the high nibble, and 0x80 marks the types that carry a
	 * length; the low bits are left free for the 0x04 and 0x01 flags that writeToByteArray ORs in.
	 */
	public class DataTypes {
		// Bit types
		public static final int Bit /**/  = 0x00; // bit types (booleans)
		public static final int Byte /**/  = 0x10; // 8 bits
		public static final int Word /**/  = 0x20; // 16 bits
		public static final int Long /**/  = 0x30; // 32 bits
		public static final int Double /**/= 0x40; // 64 bits
		public static final int Res /**/   = 0x60; // 96
		public static final int Utf8 /**/  = 0x50; // 80
		public static final int Tag /**/   = 0x70; // 112

		public static final int ByteArray   = 0x80 | 0x10; //144;
		public static final int WordArray   = 0x80 | 0x20; //160;
		public static final int LongArray   = 0x80 | 0x30; //176;
		public static final int DoubleArray = 0x80 | 0x40; //192;

		public static final int ResArray  = 0x80 | 0x60; //224;
		public static final int String    = 0x80 | 0x50; //208;
		public static final int TagArray  = 0x80 | 0x70; //240;


		// Array bit
		public static final int Array = 0x80; // 128
	}

	/**
	 * Flag ORed into an array type byte to say whether its length follows as one byte or as a
	 * 32-bit int; writeToByteArray sets 0x04 once the length exceeds 0xFF.
	 */
	public class SizeLengths {
		public static final int Size8bit  = 0x00; // Lengths can be up to 0xFF
		public static final int Size32bit = 0x04; // Lengths can be up to 32bits
	}

	/**
	 * Typed empty array handed to ArrayList.toArray so decoded children come back as a Tag[].
	 */
	private static Tag[] emptyArray = new Tag[0];

	private byte tagId;
	private Object data;

	public Tag(byte id, Tag[] data) {
		this.tagId = id;
		this.data = data;
	}

	public Tag(byte id, Object data) {
		this.tagId = id;
		this.data = data;
	}

	public Tag() {
	}

	// For subclasses
	protected void copy(Tag t) {
		this.tagId = t.tagId;
		this.data = t.data;
	}

	/// <summary>
	/// Finds a tag, if we are a Tag[]
	/// </summary>
	/// <param name="tagId">Id of the tag to find</param>
	/// <returns>The tag  or null if not found</returns>
	public Tag findTag(byte tagId) {
		// Returns the first child with a matching id; a value that is not a Tag array, or no
		// match, yields null.
		if(data instanceof Tag[]) {
			Tag[] da = (Tag [])data;
			for(int i = 0; i < da.length; i++) {
				if(da[i].getTagId() == tagId) return da[i];
			}
		}
		return null;
	}

	/// <summary>
	/// Finds all tags with a specific tagId, if we are a Tag[]
	/// </summary>
	/// <param name="tagId">Id of the tag to find</param>
	/// <returns>The tags or an empty array - never null</returns>
	public Tag[] findTags(byte tagId) {
		// Counts matches first, then fills an array of exactly that length in child order.
		if(data instanceof Tag[]) {
			Tag[] da = (Tag [])data;
			int hits = 0;
			for(Tag tag : da) {
				if(tag.getTagId() == tagId) hits++;
			}
			Tag[] retTags = new Tag[hits];
			int n = 0;
			for(Tag tag : da) {
				if(tag.getTagId() == tagId) {
					retTags[n++] = tag;
				}
			}
			return retTags;
		}
		return new Tag[0];
	}

	/// <summary>
	/// Finds the first tag matching tagId and returns the data section.
	/// </summary>
	public Object findTagValue(byte tagId, Object defaultValue) {
		Tag tag = findTag(tagId);
		if(tag != null) {
			return tag.getData();
		}
		return defaultValue;
	}

	public int getSize() {
		int size = 0;
		byte dataType = getDataType();
		int dataSize = sizeOf(this.data);
		size += sizeOf(this.tagId);
		// Encoded size is the id byte plus the type byte plus the payload, with a length field
		// only for array types. For example, an Integer tag is 1+1+4 = 6 bytes, and a Tag array
		// holding it is 1+1+1+6 = 9, since 6 fits a one-byte length. The 0xFF threshold is the
		// same one writeToByteArray uses.
		if(typeIsArray(dataType)) {
			/// dataSize is always a byte or int
			if (dataSize > 0xFF)
				size += 4 + dataSize + 1; // 1 = type; 4 = data length
			else
				size += 1 + dataSize + 1; // 1 = type; 1 = data length
		} else {
			// sizeOf(dataType) boxes the byte and counts 1 for the type byte; a Boolean then adds
			// 0 bytes of payload.
			size += sizeOf(dataType);
			size += sizeOf(this.data);
		}
		return size;
	}

	public Tag[] getAllTags() {
		if(data instanceof Tag[])
			return (Tag[])data;
		return null;
	}

	public Object getData() {
		return data;
	}

	public void setData(Object o) {
		this.data = o;
	}

	public byte getTagId() {
		return this.tagId;
	}
	
	/**
	 * Unlike the static overload, this names the tag id in the exception when the value is null.
	 */
	public byte getDataType() {
		Object o = this.data;
		if(o == null)
			throw new IllegalArgumentException("Tag value is null for tag " + tagId);
		return (byte)Tag.getDataType(o);
	}

	public void writeToByteArray(PacketFormatter pf) {
		int size = 0;
		pf.writeByte(this.tagId);
		byte dataType;
		dataType = (byte)Tag.getDataType(this.data);
		size = sizeOf(this.data);

		// A boolean has no payload: its value rides in bit 0 of the type byte, so true is written
		// as 0x01.
		if (this.data instanceof Boolean) {
			boolean b = (Boolean)this.data;
			byte typeByte = dataType;
			if (b)
				typeByte |= 0x01;
			pf.writeByte(typeByte);
		} else if (Tag.typeIsArray(dataType)) {
			// A length over 0xFF sets flag 0x04 and follows as a 32-bit int, otherwise as a single
			// byte; e.g. a 300-byte string writes type 0xD4 and then 300 in four bytes.
			if (size > 0xFF) {
				byte typeByte = (byte) (dataType | 0x04);
				pf.writeByte(typeByte);
				pf.writeInt32(size);
			} else {
				byte typeByte = (byte) (dataType | 0x00);
				pf.writeByte(typeByte);
				pf.writeByte((byte) size);
			}
		} else {
			pf.writeByte(dataType);
		}
		// The payload follows the header: 4 bytes for Integer, 2 for Short, 1 for Byte, the string
		// through writeString, or each child tag encoded in turn.
		if (this.data instanceof Integer)
			pf.writeInt32((Integer)this.data);
		if (this.data instanceof Short)
			pf.writeInt16((Short)this.data);
		
		if (this.data instanceof Byte)
			pf.writeByte((Byte)this.data);
		else
			if (this.data instanceof String)
				pf.writeString((String)this.data);
			else
				if (this.data instanceof Tag[]) {
					for (Tag t : (Tag[])this.data)
						t.writeToByteArray(pf);
				}
	}

	public void readFromByteArray(PacketFormatter pf) throws InvalidDataException, UnsupportedEncodingException {
		this.tagId = pf.readByte();
		byte dataType = pf.readByte();
		boolean lengthIs32bit = false;
		int size = 0;
		// Only array types carry a length; scalar types go straight to their payload.
		if(Tag.typeIsArray(dataType)) {
			lengthIs32bit = Tag.lengthIs32bit(dataType);
			if(lengthIs32bit)
				size = pf.readInt32();
			else
				size = (int)pf.readByte() & 0xFF;
		}
			
		// getTypePart strips the 0x04 length flag and the boolean bit, so 0xD4 and 0xD0 both
		// select the string case, and 0x01 still selects Bit.
		switch(Tag.getTypePart(dataType)) {
		case Tag.DataTypes.Bit:
			this.data = (dataType & 0x01) == 0x01;
			break;
		case Tag.DataTypes.Byte:
			this.data = new java.lang.Byte(pf.readByte());
			break;
		case Tag.DataTypes.Word:
			this.data = new java.lang.Short((short)pf.readInt16());
			break;
		case Tag.DataTypes.Long:
			this.data = pf.readInt32();
			break;
		// The cast folds 0xD0 into byte range so it equals the signed result of getTypePart; the
		// TagArray case below relies on the same cast.
		case (byte) Tag.DataTypes.String: {
			/// Sanity check on the string length
			if(size < 0 || size > 1000000)throw new InvalidDataException(pf.getBuffer(), pf.getIndex());
			this.data = pf.readString(size);
		} break;
		case (byte) Tag.DataTypes.TagArray: {
			ArrayList<Tag> list = new ArrayList<Tag>();
			int startIndex = pf.getIndex();
			// The length counts the bytes of the encoded children, so children are read until the
			// buffer index reaches startIndex plus size; a length of 0 gives an empty array.
			if(size > 0)
				do {
					Tag tag = new Tag();
					tag.readFromByteArray(pf);
					list.add(tag);
				} while(pf.getIndex() < (startIndex + size));
			this.data = list.toArray(emptyArray);
		} break;
		// Any type without a case here leaves the value null.
		default:
			this.data = null;
		}
	}
	       
		
	/**
	 * Maps a value's Java class to its type code; null fails every instanceof test and falls
	 * through to its own message at the end.
	 */
	public static int getDataType(Object o) {
		if(o instanceof Boolean) return DataTypes.Bit;
		if(o instanceof Byte) return DataTypes.Byte;
		if(o instanceof Short) return DataTypes.Word;
		if(o instanceof Integer) return DataTypes.Long;
		if(o instanceof Double) return DataTypes.Double;
		if(o instanceof Character) return DataTypes.Utf8;

		if(o instanceof Byte[]) return DataTypes.ByteArray;
		if(o instanceof Short[]) return DataTypes.WordArray;
		if(o instanceof Integer[]) return DataTypes.LongArray;
		if(o instanceof Double[]) return DataTypes.DoubleArray;

		if(o instanceof String) return DataTypes.String;

		if(o instanceof Tag[]) return DataTypes.TagArray;

		if(o == null) throw new IllegalArgumentException("Tag data is null");
		throw new IllegalArgumentException("Can't convert this type: " + o.getClass().getName());
	}

	/**
	 * Returns number of bytes required to store a specific type or an array of a type.
	 */
	public static int sizeOf(Object o) {
		if(o instanceof Integer) return 4;
		if(o instanceof Short) return 2;
		if(o instanceof Byte) return 1;

		if(o instanceof Boolean) return 0; // this is written directly to the type

		// Counts the string's bytes in the platform default charset.
		if(o instanceof String) return ((String)o).getBytes().length;

		// Sums the children's full encoded sizes, which gives the byte count used as a Tag array's
		// length prefix.
		if(o instanceof Tag[]) {
			int size = 0;
			for(Tag t : (Tag[])o) {
				size += t.getSize();
			}
			return size;
		}
		// Any other class, including null, counts as 0 bytes.
		return 0;
	}


	/**
	 * Keeps only the high nibble, e.g. 0xD4 becomes 0xD0; the result is a signed byte, so codes
	 * from 0x80 up are negative.
	 */
	public static byte getTypePart(byte dataType) {
		return (byte)(dataType & 0xF0);
	}

	public static boolean lengthIs32bit(byte dataType) {
		return (dataType & Tag.SizeLengths.Size32bit) != 0;
	}

	/**
	 * True for any type byte with bit 0x80 set, that is, the string code and the array codes.
	 */
	public static boolean typeIsArray(byte dataType) {
		return (dataType & Tag.DataTypes.Array) != 0;
	}

}
