package se.drarezo.pager.schedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;

public class ScheduleDeserializerTest {
    private static final String ACTION = "{\"actionName\":\"Medicin\",\"assignedId\":4,\"category\":\"Vård\","
            + "\"color\":16711680,\"decidedId\":9,\"description\":\"d\",\"duration\":900,\"actionStartId\":0,"
            + "\"finishedTime\":0,\"startedTime\":1600000000000,\"targetId\":\"T1\",\"targetHeader\":\"Anna\","
            + "\"time\":1600000300000,\"user\":\"bo\",\"isReminderEnabled\":true,\"reminderDelay\":-300,"
            + "\"options\":[{\"text\":\"Ring\",\"icon\":\"i\",\"action\":\"ctx\",\"type\":\"rpc:DIAL\","
            + "\"options\":[{\"text\":\"Sub\",\"icon\":\"j\",\"action\":\"a2\",\"type\":\"x\"}]}]}";

    @Test
    public void actionOfGetActionsReplyIsRead() throws JSONException {
        ActionDto a = ScheduleDeserializer.deserializeActionArray(new JSONArray("[" + ACTION + "]"))[0];
        assertEquals("Anna", a.getTargetName());
        assertEquals(1600000300000L, a.getStartTime());
        assertEquals(1600000000000L, a.getStartedTime());
        assertEquals(900, a.getDuration());
        assertEquals(-300, a.getReminderDelay());
        assertTrue(a.isReminderEnabled());
        assertEquals("bo", a.getUser());
        ActionOptionDto option = a.getOptions()[0];
        assertEquals("rpc:DIAL", option.getType());
        assertEquals("ctx", option.getAction());
        assertEquals("Sub", option.getOptions()[0].getText());
        assertEquals(0, option.getOptions()[0].getOptions().length);
    }

    @Test(expected = JSONException.class)
    public void actionWithoutRequiredKeyIsRejected() throws JSONException {
        JSONObject o = new JSONObject(ACTION);
        o.remove("targetHeader");
        ScheduleDeserializer.deserializeAction(o);
    }
}
