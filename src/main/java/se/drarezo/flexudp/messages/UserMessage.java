/*
 * Represents a user login or function request in both directions. The Tag constructor decodes the
 * username, function, password, active functions and nested FunctionMessage entries. The other
 * three constructors only pack outgoing fields into a tag tree. Messages built for sending leave
 * every decoded field null, so the getters return data only for received messages.
 */
package se.drarezo.flexudp.messages;

import se.drarezo.flexudp.base.Tag;

public class UserMessage extends FlexMessage {
	private static final byte TAG_USERNAME = 1;
	private static final byte TAG_FUNCTION = 2;
	private static final byte TAG_PASSWORD = 3;
	private static final byte TAG_ACTIVE_FUNCTION = 4;

	private Tag tags;
	
	private String username;
	private String function;
	private String password;
	private String[] activeFunctions;
    private FunctionMessage[] functions;


	public UserMessage(Tag tags, MessageFormatter formatter) throws MessageParsingException {
		super();
		this.tags = tags;

		username = (String)extractTag(tags, TAG_USERNAME, null);
		function = (String)extractTag(tags, TAG_FUNCTION, null);
		password = (String)extractTag(tags, TAG_PASSWORD, null);
		activeFunctions = extractStringArray(tags, TAG_ACTIVE_FUNCTION);
		// Nested function entries are located by the functions type ID, not by a local tag
		// constant.
		functions = extractArray(tags, (byte)MessageFormatter.TagID.INSTANCE.getFUNCTIONS(), formatter, new FunctionMessage[]{});
	}

	public UserMessage(String username, String password) {
		tags = packFields(new FieldContainer[]{
				new FieldContainer(TAG_USERNAME, username),
				new FieldContainer(TAG_PASSWORD, password),
		});
	}

	public UserMessage(String function) {
		tags = packFields(new FieldContainer[]{
				new FieldContainer(TAG_FUNCTION, function)
		});
	}

	/**
	 * Packs one function field per array entry, repeating the same tag. An empty array yields a
	 * tree with no fields, and a null array throws NullPointerException at functions.length.
	 */
	public UserMessage(String[] functions) {
		FieldContainer [] fields = new FieldContainer[functions.length];
		for (int i=0; i<fields.length; i++) {
			fields[i] = new FieldContainer(TAG_FUNCTION, functions[i]);
		}
		tags = packFields(fields);
	}




	@Override
	public int getType() {
		return MessageFormatter.TagID.INSTANCE.getUSER();
	}

	@Override
	public Tag getTags() {
		return tags;
	}

    public String getUser() {
    	return username;
    }
    
    public String getFunction() {
    	return function;
    }
    
    public String getPassword() {
    	return password;
    }
    
    public FunctionMessage[] getFunctions() {
    	return functions;
    }
    public String[] getActiveFunctions() {
    	return activeFunctions;
    }
}
