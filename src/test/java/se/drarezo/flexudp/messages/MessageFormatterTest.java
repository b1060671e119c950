/*
 * Tests MessageFormatter on tags that have gone through the wire format. overTheWire writes them
 * as a Message and reads them back, and parse collects every message the formatter yields. The
 * first test sends a group holding a display-add with a nested option, a sensor message and an RPC
 * call, and checks each field that comes back. The second shows that a field of the wrong type
 * makes parsing throw.
 */
package se.drarezo.flexudp.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import se.drarezo.flexudp.base.Message;
import se.drarezo.flexudp.base.PacketFormatter;
import se.drarezo.flexudp.base.Tag;

// Robolectric for android.util.Log on the error path.
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MessageFormatterTest {
    private static final int DEVICE_ID = 0x1234;

    // Through the tag encoding, as the deserializer hands a message's tags to the formatter.
    private static Tag overTheWire(Tag tags) throws Exception {
        Message message = new Message(tags);
        message.getCalculatedChecksum().update(DEVICE_ID);
        byte[] buffer = new byte[message.getSize()];
        message.writeToByteArray(new PacketFormatter(buffer, 0));
        // The same steps as writing a Message in MessageTest; only the decoded tags are handed on.
        return new Message(DEVICE_ID, new PacketFormatter(buffer, 0)).getTags();
    }

    private static List<FlexMessage> parse(Tag tags) {
        List<FlexMessage> messages = new ArrayList<>();
        for (Iterator<FlexMessage> it = new MessageFormatter().getMessages(tags).iterator(); it.hasNext(); ) {
            messages.add(it.next());
        }
        return messages;
    }

    @Test
    public void groupOfDisplayAddAndPackedMessagesIsParsed() throws Exception {
        // The option's actions are tag 2 with 555 and an alarm's tags; they come back in that
        // order as action types 2 and 129, the second with an AlarmMessage as its value.
        Tag option = new Tag((byte) 132, new Tag[]{new Tag((byte) 1, "Acknowledge"), new Tag((byte) 7, "\ue002"),
                new Tag((byte) 2, "555"), new AlarmMessage("A1", "BUTTON", 7).getTags()});
        // Fields: 1 id, 2 background colour, 6 top text, 10 priority given as a short, 11 sending
        // client; no left text is given, so getTextLeft is null.
        Tag displayAdd = new Tag((byte) 134, new Tag[]{new Tag((byte) 1, 42), new Tag((byte) 2, 0xFF0000),
                new Tag((byte) 6, "Fire"), new Tag((byte) 10, (short) 50), new Tag((byte) 11, 3), option});
        Tag group = new Tag((byte) 128, new Tag[]{displayAdd, new SensorMessage("bat0pct", 80).getTags(),
                new RpcCallMessage(5, "AL_PANIC_ALARM", "{}", "c1").getTags()});

        List<FlexMessage> messages = parse(overTheWire(group));

        // SENSOR has no parser, so it is dropped.
        assertEquals(2, messages.size());
        DisplayAddMessage add = (DisplayAddMessage) messages.get(0);
        assertEquals(42, add.getId());
        assertEquals(0xFF0000, add.getBackgroundColor());
        assertEquals("Fire", add.getTextTop());
        assertNull(add.getTextLeft());
        assertEquals(50, add.getPriority());
        assertEquals(3, add.getSendingClient());
        OptionMessage parsed = add.getOptions()[0];
        assertEquals("Acknowledge", parsed.getText());
        assertEquals("\ue002", parsed.getIcon());
        List<FieldContainer> actions = parsed.getActions();
        assertEquals(2, actions.get(0).getType());
        assertEquals("555", actions.get(0).getValue());
        assertEquals((byte) 129, actions.get(1).getType());
        AlarmMessage alarm = (AlarmMessage) actions.get(1).getValue();
        assertEquals("A1", alarm.getId());
        assertEquals("BUTTON", alarm.getAlarmType());
        assertEquals(7, alarm.getItem());
        // The RPC call comes second, right after the display-add, since the sensor message between
        // them was dropped.
        RpcCallMessage call = (RpcCallMessage) messages.get(1);
        assertEquals(5, call.getServerClientId());
        assertEquals("AL_PANIC_ALARM", call.getMethod());
        assertEquals("{}", call.getServerContext());
        assertEquals("c1", call.getCallId());
    }

    @Test
    public void wronglyTypedFieldFailsTheMessage() throws Exception {
        // Priority must be a Word; a Long does not parse.
        Tag displayAdd = new Tag((byte) 134, new Tag[]{new Tag((byte) 1, 42), new Tag((byte) 10, 50)});
        try {
            parse(overTheWire(displayAdd));
            // fail is reached only if parsing returns normally.
            fail();
        } catch (MessageParsingException expected) {
        }
    }
}
