/*
 * Converts option trees from config messages into JSON strings. Each option becomes an object with
 * its text, an actions array and an icon. An option with children also gets type "subItems" and
 * nested objects, built by recursion. Each action is labelled by its field type and carries a
 * matching payload, and the alarm, user and rpc payloads come from overloaded serialize methods.
 * Both public methods return null when JSON building throws.
 */
package se.drarezo.pager.client;

import com.crashlytics.android.Crashlytics;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import se.drarezo.flexudp.messages.AlarmMessage;
import se.drarezo.flexudp.messages.ConfigMessage;
import se.drarezo.flexudp.messages.FieldContainer;
import se.drarezo.flexudp.messages.FunctionMessage;
import se.drarezo.flexudp.messages.MessageFormatter;
import se.drarezo.flexudp.messages.OptionMessage;
import se.drarezo.flexudp.messages.RpcCallMessage;
import se.drarezo.flexudp.messages.UserMessage;

public class OptionsJsonWriter {

    /**
     * Returns a JSON array with one object per top-level option, so a config with no options gives
     * "[]". On a JSONException the stack trace is printed and null is returned.
     */
    public static String serializeOptionsFromConfigMessage(ConfigMessage msg) {
        try {
            JSONArray entries = new JSONArray();
            for (OptionMessage option : msg.getOptions()) {
                entries.put(serialize(option));
            }
            return entries.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Serializes a single option tree. Failures are reported with Crashlytics.logException, and
     * the method then returns null.
     */
    public static String serializeOption(OptionMessage option) {
        try {
            return serialize(option).toString();
        } catch (JSONException e) {
            Crashlytics.logException(e);
        }
        return null;
    }

    private static JSONObject serialize(OptionMessage option) throws JSONException {
        JSONObject jsonObj = new JSONObject();
        jsonObj.put("text", option.getText());
        // Sets the fallback icon. It starts empty and becomes a fixed code when the option has
        // children. Each recognised action then overwrites it, so the last recognised action sets
        // it.
        String icon = "";

        if (option.getOptions().length > 0) {
            icon = "\ue5d2";
        }

        JSONArray actions = new JSONArray();
        for (FieldContainer action : option.getActions()) {
            JSONObject jsonAction = new JSONObject();

            // Each branch casts getValue to the payload type that goes with its tag. A value of
            // the wrong type throws ClassCastException, which is not a JSONException and so is not
            // caught by either public method.
            if (action.getType() == (byte) MessageFormatter.TagID.INSTANCE.getALARM()) {
                AlarmMessage msg = (AlarmMessage) action.getValue();

                jsonAction.put("type", "alarm");
                jsonAction.put("alarmData", serialize(msg));

                icon = "\ue002";

            } else if (action.getType() == (byte) MessageFormatter.TagID.INSTANCE.getUSER()) {
                UserMessage msg = (UserMessage) action.getValue();

                jsonAction.put("type", "user");
                jsonAction.put("userData", serialize(msg));

                icon = "\ue7fd";

            } else if (action.getType() == (byte) MessageFormatter.TagID.INSTANCE.getRPC_CALL()) {
                RpcCallMessage msg = (RpcCallMessage) action.getValue();

                jsonAction.put("type", "rpc");
                jsonAction.put("rpcData", serialize(msg));

                icon = "\ue8b8";

            } else if (action.getType() == OptionMessage.TAG_CALLBACK) {
                jsonAction.put("type", "callback");
                jsonAction.put("callbackData", (String) action.getValue());
                icon = "\ue0b1";

            } else if (action.getType() == OptionMessage.TAG_INFOTEXT) {
                jsonAction.put("type", "infotext");
                jsonAction.put("infotextData", (String) action.getValue());
                icon = "\ue88e";

            } else if (action.getType() == OptionMessage.TAG_WEB) {
                jsonAction.put("type", "showurl");
                jsonAction.put("showurlData", (String) action.getValue());
                icon = "\ue80b";

            } else if (action.getType() == OptionMessage.TAG_MODULE) {
                jsonAction.put("type", "showmodule");
                jsonAction.put("showmoduleData", (String) action.getValue());
                icon = "\ue87b";

            } else if (action.getType() == OptionMessage.TAG_APP) {
                jsonAction.put("type", "launchapp");
                // Only the launchapp payload is trimmed. Module and app actions share the same
                // icon code.
                jsonAction.put("launchappData", ((String) action.getValue()).trim());
                icon = "\ue87b";
            }

            // An action with an unrecognised type is still added, as an empty object, so the
            // actions array keeps one entry per action.
            actions.put(jsonAction);
        }

        jsonObj.put("actions", actions);
        // An explicit icon wins when it is non-null. For example, an option with children, one
        // user action and no icon gets the user icon code, not the sub-items code.
        jsonObj.put("icon", (option.getIcon() != null) ? option.getIcon() : icon);

        JSONArray subItems = new JSONArray();
        for (OptionMessage suboption : option.getOptions()) {
            subItems.put(serialize(suboption));
        }

        // A leaf option has no "type" key, only text, actions and icon.
        if (subItems.length() > 0) {
            jsonObj.put("type", "subItems");
            jsonObj.put("subItems", subItems);
        }

        return jsonObj;
    }

    private static JSONObject serialize(AlarmMessage msg) throws JSONException {
        JSONObject alarmData = new JSONObject();
        alarmData.put("alarmId", msg.getId());
        alarmData.put("alarmType", msg.getAlarmType());
        return alarmData;
    }

    /**
     * "user" is left out when null. "activeFunctions" is always written, as an empty array when
     * there are none.
     */
    private static JSONObject serialize(UserMessage msg) throws JSONException {
        JSONObject userData = new JSONObject();

        if (msg.getUser() != null) {
            userData.put("user", msg.getUser());
        }

        JSONArray activeFunctions = new JSONArray(Arrays.asList(msg.getActiveFunctions()));
        userData.put("activeFunctions", activeFunctions);

        if (msg.getFunctions() != null) {
            JSONArray functions = new JSONArray();
            for (FunctionMessage function : msg.getFunctions()) {
                JSONObject jsonFunction = new JSONObject();

                jsonFunction.put("name", function.getDisplayName());
                jsonFunction.put("id", function.getFunctionId());
                jsonFunction.put("users", function.getNumberOfUsers());

                functions.put(jsonFunction);
            }

            // "availableFunctions" appears only when there is at least one function. A null or
            // empty functions array leaves the key out.
            if (functions.length() > 0) {
                userData.put("availableFunctions", functions);
            }
        }

        return userData;
    }

    /**
     * The four RPC fields are copied unchanged under their own names.
     */
    private static JSONObject serialize(RpcCallMessage msg) throws JSONException {
        JSONObject rpcData = new JSONObject();
        rpcData.put("serverClientId", msg.getServerClientId());
        rpcData.put("clientTimeout", msg.getClientTimeout());
        rpcData.put("method", msg.getMethod());
        rpcData.put("serverContext", msg.getServerContext());
        return rpcData;
    }
}
