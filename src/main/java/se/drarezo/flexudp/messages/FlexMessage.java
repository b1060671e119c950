/*
 * Base class for the message types. Each subclass reports its type id and its Tag tree. The
 * helpers either read fields out of a parsed Tag (single values by tag id with defaults, repeated
 * children as typed or string arrays) or pack field containers into a new Tag whose id is the
 * subclass's type.
 */
package se.drarezo.flexudp.messages;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import se.drarezo.flexudp.base.Tag;

public abstract class FlexMessage {
	public static final int ID = 4;
	/**
	 * At -1, packFields packs as many tags as there are non-null containers. Any other value fixes
	 * how many tags are packed.
	 */
	protected int numFields = -1;

	public abstract int getType();
	public abstract Tag getTags();

	/**
	 * Returns the default both when the tag is not found and when the tag's data is null.
	 */
	protected Object extractTag(Tag rootTag, byte tagId, Object defaultValue) {
		Tag tag = rootTag.findTag(tagId);
		if(tag != null) {
			Object val = tag.getData();
			if(val != null) return val;
		}
		return defaultValue;
	}

	@SuppressWarnings("unchecked")
	protected <T> T[] extractArray(Tag rootTag, byte tagId, MessageFormatter mf, T[] defaultValue) throws MessageParsingException {
		Object[] tags = (Object[]) rootTag.getData();
		if(tags == null) return defaultValue;

		int tagCount = 0;
		for (Object o : tags) {
			Tag t = (Tag)o;
			if(t.getTagId() != tagId) continue;
			tagCount++;
		}
		if(tagCount == 0) return defaultValue;

		T[] retList = (T[]) Array.newInstance(defaultValue.getClass().getComponentType(), tagCount);
		int insertedCount = 0;

		for (Object object : tags) {
			Tag tag = (Tag)object;
			if(tag.getTagId() != tagId) continue;
			T readDataFromTags = (T)mf.readDataFromTags(tag.getTagId(), tag);
			retList[insertedCount] = readDataFromTags;
			insertedCount++;
		}

		return retList;
	}

	/**
	 * Never returns null: no children gives an empty array. Each match's data is cast to String.
	 */
	protected String[] extractStringArray(Tag rootTag, byte tagId) {
		Object[] tags = (Object[]) rootTag.getData();

		int tagCount = 0;
		if(tags != null) {
			for (int i = 0; i < tags.length; i++) {
				Tag t = (Tag) tags[i];
				if(t.getTagId() != tagId) continue;
				tagCount++;
			}
		}

		String[] retList = new String[tagCount];
		int insertedCount = 0;

		if(tags != null) {
			for (int i = 0; i < tags.length; i++) {
				if(((Tag) tags[i]).getTagId() != tagId) continue;
				retList[insertedCount] = (String) ((Tag) tags[i]).getData();
				insertedCount++;
			}
		}

		return retList;
	}
	
	/**
	 * Collects the direct children whose tag id has the high bit (0x80) set. For example, an id of
	 * 0x81 is included and an id of 0x01 is not.
	 */
	protected List<Tag> extractOptionalFields(Tag rootTag) {
		Object[] tags = (Object[]) rootTag.getData();
		List<Tag> optFields = new ArrayList<Tag>();
		for (int i = 0; i < tags.length; i++) {
			Tag t = (Tag) tags[i];
			if((t.getTagId() & (1<<7)) != 0) {
				optFields.add(t);
			}
		}
		return optFields;
	}
	
	/**
	 * Null containers are removed first, so optional fields can be passed as null. For example,
	 * three containers with one null give a Tag with two children. With zero fields, the child
	 * array is null.
	 */
	protected Tag packFields(FieldContainer[] fields) {
		fields = Arrays.stream(fields).filter(Objects::nonNull).toArray(FieldContainer[]::new);
		int numFields2 = numFields != -1 ? numFields : fields.length;
		Tag[] tags = numFields2 > 0 ? new Tag[numFields2] : null;
		Tag packedTag = new Tag((byte)getType(), tags);
		
		for (int i = 0; i < numFields2; i++) {
			tags[i] = new Tag(fields[i].getType(), fields[i].getValue());
		}
		
		return packedTag;
	}
}
