/*
 * Keeps one app-wide in-memory list of action tags and answers lookups by tag ID. download fetches
 * the list with the AT_GET_DATABASE RPC, but only when the given version is newer than the loaded
 * one. load parses the reply into CheckInTagData, PresenceTagData or UserTagData objects. It swaps
 * the whole list in under stateLock only if the reply's version is higher, and findTag and getAll
 * read under the same lock.
 */
package se.drarezo.pager.tags;

import android.util.Log;

import com.crashlytics.android.Crashlytics;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import se.drarezo.pager.client.RpcClient;
import se.drarezo.utils.logging.IBxoLog;

@Singleton
public class TagDatabase {
    private static final String TAG = "ActionTags";

    /**
     * Guards tags and currentVersion together, so a reader sees either the old list or the
     * complete new one.
     */
    private Object stateLock = new Object();
    private List<TagData> tags = new ArrayList<>();
    private RpcClient client;
    private IBxoLog log;
    /**
     * Starts at 0, so the first download needs a version above 0; only load raises it.
     */
    private int currentVersion = 0;

    @Inject
    public TagDatabase(RpcClient client, IBxoLog log) {
        this.client = client;
        this.log = log;
    }

    /**
     * Builds the complete new list before touching shared state, so a JSONException on any item or
     * field discards the whole reply. Items with an actionType other than CHECKIN, PRESENCE or
     * USER are skipped without a log. For example, items typed CHECKIN, OTHER and USER give two
     * entries.
     */
    private void load(JSONObject data) {
        try {
            List<TagData> newTags = new ArrayList<>();
            JSONArray tagList = data.getJSONArray("tags");
            for (int i = 0; i < tagList.length(); ++i) {
                JSONObject tagItem = tagList.getJSONObject(i);

                String actionType = tagItem.getString("actionType");
                if (actionType.equals("CHECKIN")) {
                    CheckInTagData tagData = new CheckInTagData();
                    tagData.setId(tagItem.getString("id"));
                    tagData.setActionType(actionType);

                    JSONObject actionData = tagItem.getJSONObject("action");
                    tagData.setTargetId(actionData.getString("targetId"));
                    tagData.setTargetHeader(actionData.getString("targetHeader"));

                    newTags.add(tagData);
                } else if (actionType.equals("PRESENCE")) {
                    PresenceTagData tagData = new PresenceTagData();
                    tagData.setId(tagItem.getString("id"));
                    tagData.setActionType(actionType);

                    JSONObject actionData = tagItem.getJSONObject("action");
                    tagData.setFieldIdValue(actionData.getString("fieldIdValue"));

                    newTags.add(tagData);
                } else if (actionType.equals("USER")) {
                    UserTagData tagData = new UserTagData();
                    tagData.setId(tagItem.getString("id"));
                    tagData.setActionType(actionType);

                    JSONObject actionData = tagItem.getJSONObject("action");
                    tagData.setUsername(actionData.getString("username"));
                    tagData.setPassword(actionData.getString("password"));

                    newTags.add(tagData);
                }
            }

            // Read after the items, so a reply lacking "version" also throws and is dropped whole.
            int tagDatabaseVersion = data.getInt("version");

            synchronized (stateLock) {
                // Strictly greater: with currentVersion 5, a reply at 5 or 4 is logged and
                // ignored, while 6 replaces the list.
                if (tagDatabaseVersion > currentVersion) {
                    // Accept the new tag database
                    currentVersion = tagDatabaseVersion;
                    tags = newTags;
                } else {
                    log.log(Log.INFO, TAG, "Received a tag database with an older version number than the current one");
                }
            }
        } catch (JSONException e) {
            log.log(Log.WARN, TAG, "Exception while decoding tag database.");

            Crashlytics.log("Exception while decoding tag database.");
            Crashlytics.logException(e);
        }
    }

    /**
     * Linear search with exact string match on the ID; returns the first match, or null when
     * nothing matches or the list is empty.
     */
    public TagData findTag(String serial) {
        synchronized (stateLock) {
            for (TagData tag : tags) {
                if (tag.getId().equals(serial)) {
                    return tag;
                }
            }
        }
        return null;
    }

    /**
     * With currentVersion 3, a latestVersion of -1, 2 or 3 returns at once, while 4 starts a call.
     * Each call gets its own scope, destroyed on reply or error. If two downloads overlap, the
     * version check in load keeps the newer list.
     */
    public void download(int latestVersion) {
        log.log(Log.VERBOSE, TAG, "Latest tag db version is: " + latestVersion + ", current version is: " + currentVersion);

        if (latestVersion == -1 || latestVersion <= currentVersion) {
            // Nothing to download.
            return;
        }

        RpcClient.RpcScope scope = client.createScope();
        scope.callRpc("AT_GET_DATABASE", "", new RpcClient.RpcReplyListener() {
            @Override
            public void replyReceived(JSONObject data) {
                // The scope is released before parsing; a failed parse leaves it released as well.
                scope.destroy();
                load(data);
            }

            @Override
            public void errorOccurred() {
                log.log(Log.WARN, TAG, "Error downloading tag database");

                scope.destroy();
            }

            @Override
            public void statusUpdated(boolean isWaitingForConnection, boolean isCallSent) {
                log.log(Log.VERBOSE, TAG, "Tag download status updated. isWaitingForConnection = " + isWaitingForConnection + ", isCallSent = " + isCallSent);
            }
        });
    }


    /**
     * The caller gets its own list to iterate or change without holding the lock, but the TagData
     * elements are the same objects.
     */
    public ArrayList<TagData> getAll() {
        ArrayList<TagData> all = new ArrayList<>();
        synchronized (stateLock) {
            // Shallow copy
            all.addAll(tags);
        }
        return all;
    }
}
