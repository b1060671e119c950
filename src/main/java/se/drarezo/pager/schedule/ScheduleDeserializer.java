/*
 * Turns JSON objects into action and action option DTOs. deserializeActionArray maps each element
 * through deserializeAction. An action's options, and each option's nested options, go recursively
 * through deserializeActionOptionArray and deserializeActionOption, building option trees of any
 * depth. Every field except options is required: getString, getInt, getLong and getBoolean throw
 * JSONException when a key is missing or cannot be converted, which aborts the whole array.
 */
package se.drarezo.pager.schedule;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScheduleDeserializer
{
    public static ActionDto deserializeAction(JSONObject o) throws JSONException
    {
        ActionDto action = new ActionDto();
        action.setActionName(o.getString("actionName"));
        action.setAssignedId(o.getInt("assignedId"));
        action.setCategory(o.getString("category"));
        action.setColor(o.getInt("color"));
        action.setDecidedId(o.getInt("decidedId"));
        action.setDescription(o.getString("description"));
        action.setDuration(o.getInt("duration"));
        action.setActionStartId(o.getInt("actionStartId"));
        action.setFinishedTime(o.getLong("finishedTime"));
        action.setStartedTime(o.getLong("startedTime"));
        action.setTargetId(o.getString("targetId"));
        // The JSON names differ from the setters here: targetHeader fills the target name, and
        // time fills the start time.
        action.setTargetName(o.getString("targetHeader"));
        action.setStartTime(o.getLong("time"));
        action.setUser(o.getString("user"));
        action.setReminderEnabled(o.getBoolean("isReminderEnabled"));
        action.setReminderDelay(o.getInt("reminderDelay"));
        // optJSONArray gives null when options is absent or not an array, and that null becomes an
        // empty array below.
        action.setOptions(deserializeActionOptionArray(o.optJSONArray("options")));
        return action;
    }

    public static ActionOptionDto deserializeActionOption(JSONObject o) throws JSONException
    {
        ActionOptionDto option = new ActionOptionDto();
        option.setText(o.getString("text"));
        option.setIcon(o.getString("icon"));
        option.setAction(o.getString("action"));
        option.setType(o.getString("type"));
        option.setOptions(deserializeActionOptionArray(o.optJSONArray("options")));
        return option;
    }

    public static ActionOptionDto[] deserializeActionOptionArray(JSONArray a) throws JSONException
    {
        // A null array maps to an empty array, so callers never receive null; a non-object element
        // makes getJSONObject throw.
        if(a == null)
            return new ActionOptionDto[0];
        ActionOptionDto[] options = new ActionOptionDto[a.length()];
        for(int i = 0; i < a.length(); i++)
        {
            options[i] = deserializeActionOption(a.getJSONObject(i));
        }
        return options;
    }

    public static ActionDto[] deserializeActionArray(JSONArray a) throws JSONException
    {
        if(a == null)
            return new ActionDto[0];
        ActionDto[] actions = new ActionDto[a.length()];
        for(int i = 0; i < a.length(); i++)
        {
            actions[i] = deserializeAction(a.getJSONObject(i));
        }
        return actions;
    }
}
