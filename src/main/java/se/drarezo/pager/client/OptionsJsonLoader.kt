/*
 * Turns a JSON menu description into MenuItemModel trees, attaching to each item an Intent that
 * tells the app what the item does. The two public entry points parse text into JSONArray or
 * JSONObject and hand each object to the recursive deserialize, which reads text, icon, actions
 * and subItems. Each action type picks one of the create*Intent helpers, which mark the intent
 * with a "menuCommand" extra plus that command's data. Missing optional keys fall back to defaults
 * through the two private get overloads. Any JSONException thrown deeper up ends in a null result
 * at the entry point instead of a partial menu.
 */
package se.drarezo.pager.client

import android.app.Application
import android.content.Intent
import android.net.Uri
import android.os.Bundle

import com.crashlytics.android.Crashlytics

import dagger.Reusable

import javax.inject.Inject

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

import se.drarezo.pager.login.RoleInfo
import se.drarezo.pager.models.MenuItemModel

/**
 * This class deserializes a menu item to a MenuItemModel, including its sub items.
 */
@Reusable
class OptionsJsonLoader @Inject constructor(private val context: Application){
    /**
     * Builds one model per array element in order. A single malformed element makes the
     * JSONException escape the loop, so the whole result is null rather than an array with gaps.
     */
    fun deserializeMenuItemArray(jsonArray: String?): Array<MenuItemModel?>? {
        return try {
            val jsonJsonArray = JSONArray(jsonArray)
            val options = arrayOfNulls<MenuItemModel>(jsonJsonArray.length())
            for (i in 0 until jsonJsonArray.length()) {
                val listItem = jsonJsonArray.getJSONObject(i)
                options[i] = deserialize(listItem)
            }
            options
        } catch (e: JSONException) {
            // Unlike deserializeOption, this failure is only printed to the stack trace and is not
            // reported to Crashlytics.
            e.printStackTrace()
            null
        }
    }

    fun deserializeOption(json: String): MenuItemModel? {
        return try {
            val jsonObject = JSONObject(json)
            deserialize(jsonObject)
        } catch (e: JSONException) {
            // The parse error is reported to Crashlytics and the caller gets null.
            Crashlytics.logException(e)
            null
        }
    }

    /**
     * Throws when "text" or "actions" is missing, or when a typed sub-object such as alarmData,
     * rpcData or userData is missing, so callers must handle JSONException.
     */
    @Throws(JSONException::class)
    private fun deserialize(jsonObject: JSONObject): MenuItemModel {
        val item = MenuItemModel()
        item.text = jsonObject.getString("text")
        item.icon = jsonObject.optString("icon", "")
        val actions = jsonObject.getJSONArray("actions")
        // Every action assigns item.intent, so when several actions are listed the last recognised
        // one wins; an unknown type leaves the intent as it was.
        for (i in 0 until actions.length()) {
            val actionNo = actions.getJSONObject(i)
            val type = actionNo.getString("type")
            if (type == "alarm") {
                val alarmData = actionNo.getJSONObject("alarmData")
                // A missing alarmId or alarmType becomes an empty string rather than an error.
                item.intent = createAlarmIntent(
                    get(alarmData, "alarmId", ""),
                    get(alarmData, "alarmType", "")
                )
            } else if (type == "callback") {
                item.intent = createCallIntent(get(actionNo, "callbackData", ""))
            } else if (type == "infotext") {
                item.intent = createShowInfoIntent(get(actionNo, "infotextData", ""))
            } else if (type == "showurl") {
                item.intent = createShowUrlIntent(get(actionNo, "showurlData", ""))
            } else if (type == "showmodule") {
                item.intent =
                    createShowModuleIntent(get(actionNo, "showmoduleData", ""))
            } else if (type == "launchapp") {
                item.intent =
                    createLaunchAppIntent(get(actionNo, "launchappData", ""))
            } else if (type == "rpc") {
                val rpcData = actionNo.getJSONObject("rpcData")
                // Defaults when keys are absent: serverClientId 0, method and serverContext empty,
                // clientTimeout 10.
                item.intent = createRpcIntent(
                    get(rpcData, "serverClientId", 0),
                    get(rpcData, "method", ""),
                    get(rpcData, "serverContext", ""),
                    get(rpcData, "clientTimeout", 10)
                )
            } else if (type == "user") {
                val userData = actionNo.getJSONObject("userData")
                // If there is a user object, we are not logged in
                if (userData.has("user")) {
                    item.intent = createLoginIntent()
                } else if (!userData.has("availableFunctions")) {
                    item.intent = createLogoutIntent()
                } else {
                    val functionsObject: JSONArray = userData.getJSONArray("availableFunctions")
                    // Once availableFunctions is present, activeFunctions is required; its absence
                    // throws and fails the whole parse.
                    val activeObject: JSONArray = userData.getJSONArray("activeFunctions")
                    item.intent = createRoleSelectionIntent(functionsObject, activeObject)
                }
            }
        }
        // Sub items go through the same deserialize, so a menu of any depth is built. An error at
        // any level aborts the whole tree.
        if (jsonObject.has("subItems")) {
            val items = jsonObject.getJSONArray("subItems")
            for (i in 0 until items.length()) {
                val subItem = items.getJSONObject(i)
                // call this method recursively
                item.addOption(deserialize(subItem))
            }
        }
        return item
    }

    private fun createAlarmIntent(alarmId: String, alarmType: String): Intent {
        // Unlike the other helpers, this one is an explicit intent: it names the ACTION_SEND_ALARM
        // action and targets AlarmSendingService with the application context.
        val ai = Intent(
            "se.drarezo.pager.AlarmSendingService.ACTION_SEND_ALARM",
            null,
            context,
            AlarmSendingService::class.java
        )
        ai.putExtra("handling", "startService")
        ai.putExtra("menuCommand", "ALARM")
        ai.putExtra("alarmType", alarmType)
        ai.putExtra("alarmId", alarmId)
        return ai
    }

    companion object {
        /**
         * Used as get(obj, key, default). It returns the default only when the key is absent. A
         * key that is present is read with getString, so its errors still propagate.
         */
        private operator fun get(`object`: JSONObject, key: String, def: String): String {
            return if (`object`.has(key)) {
                `object`.getString(key)
            } else def
        }

        /**
         * Int variant: a present value that is not numeric makes getInt throw JSONException
         * instead of returning the default.
         */
        private operator fun get(`object`: JSONObject, key: String, def: Int): Int {
            return if (`object`.has(key)) {
                `object`.getInt(key)
            } else def
        }

        private fun createRpcIntent(
            serverClientId: Int,
            method: String,
            serverContext: String,
            clientTimeout: Int
        ): Intent {
            val intent = Intent()
            intent.putExtra("menuCommand", "RPC")
            intent.putExtra("serverClientId", serverClientId)
            intent.putExtra("method", method)
            intent.putExtra("serverContext", serverContext)
            intent.putExtra("clientTimeout", clientTimeout)
            return intent
        }

        private fun createShowInfoIntent(infoText: String): Intent {
            val intent = Intent()
            intent.putExtra("menuCommand", "INFO")
            intent.putExtra("infoText", infoText)
            return intent
        }

        private fun createShowModuleIntent(module: String): Intent {
            val intent = Intent()
            intent.putExtra(
                "menuCommand",
                "showmodule"
            )
            intent.putExtra("showmoduleData", module)
            return intent
        }

        private fun createLaunchAppIntent(pkg: String): Intent {
            val intent = Intent()
            intent.putExtra(
                "menuCommand",
                "launchapp"
            )
            intent.putExtra("launchappData", pkg)
            return intent
        }

        private fun createShowUrlIntent(url: String): Intent {
            // ACTION_VIEW with the parsed Uri allows the intent to open the link directly, while
            // the raw string stays available as the "url" extra.
            val intent = Intent(Intent.ACTION_VIEW)
            try {
                intent.data = Uri.parse(url)
            } catch (t: Throwable) {
                // Ignore, the url is still passed as an extra
            }
            intent.putExtra(
                "menuCommand",
                "URL"
            )
            intent.putExtra("url", url)
            return intent
        }

        private fun createCallIntent(number: String): Intent {
            // An empty number yields a "DIAL" command; e.g. callbackData "" gives DIAL and "112"
            // gives CALL. Both variants carry the number extra.
            return if (number.isEmpty()) { // Open call menu
                val intent = Intent()
                intent.putExtra(
                    "menuCommand",
                    "DIAL"
                )
                intent.putExtra("number", number)
                intent
            } else { // Set up a call
                val intent = Intent()
                intent.putExtra(
                    "menuCommand",
                    "CALL"
                )
                intent.putExtra("number", number)
                intent
            }
        }

        private fun createLoginIntent(): Intent {
            val intent = Intent()
            intent.putExtra(
                "menuCommand",
                "LOGIN"
            )
            return intent

        }

        /**
         * Each function entry needs "id" and "name", and "users" defaults to 0. Active functions
         * are read as plain string ids.
         */
        private fun createRoleSelectionIntent(functionsObject: JSONArray, activeObject: JSONArray): Intent {
            val intent = Intent()
            val extras = Bundle()
            extras.putString(
                "menuCommand",
                "ROLE"
            )
            val functions = ArrayList<RoleInfo>()
            for (i in 0 until functionsObject.length()) {
                val item = functionsObject.getJSONObject(i)
                val id = item.getString("id")
                val name = item.getString("name")
                val users = item.optInt("users", 0)
                functions.add(RoleInfo(id, name, users))
            }
            extras.putParcelableArrayList("roles", functions)
            val active = ArrayList<String>()
            for (i in 0 until activeObject.length()) {
                active.add(activeObject.getString(i))
            }
            // Restore currently selected functions
            extras.putStringArrayList("active", active)
            // replaceExtras swaps in the whole bundle, which is why menuCommand is put into the
            // bundle rather than directly on the intent.
            intent.replaceExtras(extras)
            return intent

        }

        private fun createLogoutIntent(): Intent {
            val intent = Intent()
            intent.putExtra(
                "menuCommand",
                "LOGOUT"
            )
            return intent
        }
    }
}
