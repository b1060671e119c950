/*
 * Sends a server call and acts on its reply. onResume opens an RpcScope and onPause closes any
 * open dialog and destroys that scope, so handleCall only works between the two. handleCall reads
 * the method and server context from the intent and calls the server. It shows a dialog on status
 * updates and dismisses it on a reply or an error. The reply's command field picks the action:
 * DIAL places a phone call, SIP and VIDEO inhibit the ViewStateManager and then start a call or
 * video screen with the reply's data, and INFO shows the reply's HTML.
 */
package se.drarezo.pager.ui.impl;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.preference.PreferenceManager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import se.drarezo.pager.client.RpcClient;
import se.drarezo.pager.sip.CallActivity;
import se.drarezo.pager.ui.AbstractPagerActivity;
import se.drarezo.pager.ui.IPausableComponent;
import se.drarezo.pager.ui.IRpcCallHandler;
import se.drarezo.pager.video.VideoActivity;
import se.drarezo.pager.video.VideoMenuItem;

/**
 * Handle calls from the server.
 * If it is a DIAL call, call the provided number.
 * If it is a SIP call start the CallActivity with options from server
 * If it is a VIDEO call start the VideoActivity with options from server
 * If it is an INFO page call, instruct the ViewStateManager to display the provided page.
 *
 */
public class DefaultRpcCallHandler implements IRpcCallHandler, IPausableComponent {

    private final ViewStateManager viewStateManager;
    private final RpcClient rpcClient;
    /**
     * Null until the first onResume, and replaced with a fresh scope on each resume.
     */
    private RpcClient.RpcScope rpcScope;
    private final Context context;
    private final SharedPreferences preferences;
    private RpcDialogHandler dialogHandler;

    public DefaultRpcCallHandler(Context context, RpcClient rpcClient, ViewStateManager viewStateManager) {
        this.context = context;
        this.rpcClient = rpcClient;
        this.dialogHandler = new RpcDialogHandler(context);
        this.viewStateManager = viewStateManager;

        this.preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    @Override
    public void onPause() {
        dialogHandler.closeDialog();
        rpcScope.destroy();
    }

    @Override
    public void onResume() {
        rpcScope = rpcClient.createScope();
    }

    @Override
    public void handleCall(final AbstractPagerActivity activity, final Intent intent) {

        String method = intent.getStringExtra("method");
        String serverContext = intent.getStringExtra("serverContext");

        // The reply comes back through this listener; the activity and intent are final so the
        // callbacks can still use them.
        rpcScope.callRpc(method, serverContext, new RpcClient.RpcReplyListener() {
            @Override
            public void replyReceived(JSONObject result) {

                // Dismissing first makes the dialog go away for every reply, including null or
                // unrecognised ones.
                dialogHandler.dismiss();

                // A null result, a result without "command", or an unknown command does nothing
                // beyond dismissing the dialog.
                if(result != null) {
                    try {
                        if (result.has("command")) {
                            String command = result.getString("command");

                            if (command.equals("DIAL")) {
                                Dialler.call(activity, result.getString("number"));
                            } else if (command.equals("SIP")) {
                                // SIP passes 99 and VIDEO passes 89, both alongside the same
                                // 600000 (10*60*1000) value.
                                viewStateManager.inhibit(10*60*1000, 99);
                                Intent nextScreen = new Intent(context, CallActivity.class);
                                nextScreen.putExtra("scheme", "sip");
                                nextScreen.putExtra("host", result.getString("host"));
                                // The port arrives as a string and is passed on as an int, so
                                // "5060" becomes 5060; VideoActivity receives its port as a string
                                // instead.
                                nextScreen.putExtra("port", Integer.parseInt(result.getString("port")));
                                nextScreen.putExtra("user", result.getString("user"));
                                nextScreen.putExtra("header", result.getString("header"));
                                nextScreen.putExtra("alarmId", result.getString("alarmId"));
                                context.startActivity(nextScreen);
                            } else if (command.equals("INFO")) {
                                viewStateManager.showHtml(result.getString("html"));
                            } else if (command.equals("VIDEO")) {
                                // An empty videoServer preference leaves videoServer null, so the
                                // VIDEO reply then starts nothing.
                                String serverName = preferences.getString("videoServer", "");
                                Uri videoServer = null;
                                if (serverName.length() > 0) {
                                    videoServer = Uri.parse(serverName);
                                }

                                if (videoServer != null) {
                                    viewStateManager.inhibit(10 * 60 * 1000, 89);

                                    Intent nextScreen = new Intent(context, VideoActivity.class);
                                    nextScreen.putExtra("scheme", videoServer.getScheme());
                                    nextScreen.putExtra("host", videoServer.getHost());
                                    // Without an explicit port the scheme's default is passed on.
                                    int port = videoServer.getPort() != -1 ? videoServer.getPort() : "https".equals(videoServer.getScheme()) ? 443 : 80;
                                    nextScreen.putExtra("port", Integer.toString(port));
                                    nextScreen.putExtra("title", result.getString("targetHeader"));
                                    nextScreen.putExtra("alarmId", result.getString("alarmId"));

                                    // The three lists are filled in step, so index i in names,
                                    // tokens and formats describes the same camera. A camera
                                    // without "format" gets "mp4".
                                    JSONArray cameras = result.getJSONArray("cameras");

                                    ArrayList<String> names = new ArrayList();
                                    ArrayList<String> tokens = new ArrayList();
                                    ArrayList<String> formats = new ArrayList();

                                    for (int ic = 0; ic < cameras.length(); ++ic) {
                                        JSONObject camera = cameras.getJSONObject(ic);
                                        names.add(camera.getString("name"));
                                        tokens.add(camera.getString("accessToken"));
                                        formats.add(camera.optString("format", "mp4"));
                                    }

                                    nextScreen.putExtra("cameraNames", names.toArray(new String[names.size()]));
                                    nextScreen.putExtra("cameraTokens", tokens.toArray(new String[tokens.size()]));
                                    nextScreen.putExtra("cameraFormats", formats.toArray(new String[formats.size()]));

                                    JSONArray options = result.getJSONArray("options");
                                    // Every option needs name, icon, type and action; one missing
                                    // key throws JSONException and the video screen is not
                                    // started.
                                    Parcelable[] videoMenuItems = new Parcelable[options.length()];
                                    for(int count = 0; count < options.length(); count++){
                                        JSONObject jsonObject = options.getJSONObject(count);
                                        VideoMenuItem videoMenuItem = new VideoMenuItem();
                                        videoMenuItem.setName(jsonObject.getString("name"));
                                        videoMenuItem.setIcon(jsonObject.getString("icon"));
                                        videoMenuItem.setType(jsonObject.getString("type"));
                                        videoMenuItem.setAction(jsonObject.getString("action"));
                                        videoMenuItems[count] = videoMenuItem;
                                    }
                                    nextScreen.putExtra("options", videoMenuItems);

                                    context.startActivity(nextScreen);
                                }
                            }
                        }
                    } catch (JSONException ex) {
                    }
                }
            }

            @Override
            public void errorOccurred() {
                dialogHandler.dismiss();
            }

            @Override
            public void statusUpdated(boolean hasNoConnection, boolean hasSentCall) {
                // Passes the connection and sent flags to the dialog handler together with the
                // original intent.
                dialogHandler.show(intent, hasNoConnection, hasSentCall);
            }
        });
    }

    /**
     * Nothing is saved or restored; the scope is rebuilt on each onResume instead.
     */
    @Override
    public void onRestoreState(Bundle inState) {
    }

    @Override
    public void onSaveState(Bundle outState) {
    }
}
