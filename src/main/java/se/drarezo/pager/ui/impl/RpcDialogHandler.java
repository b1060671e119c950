/*
 * Shows and dismisses a progress dialog for RPC calls by posting messages to itself, so the dialog
 * work runs on the thread whose looper the handler was created on. Each show first closes any open
 * dialog, then opens an indeterminate, non-cancelable dialog. Its title tells whether the call is
 * waiting for a connection or for a reply, and its message is the "method" value.
 */
package se.drarezo.pager.ui.impl;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import se.drarezo.pager.R;

public class RpcDialogHandler extends Handler {

    private final Context context;
    /**
     * The one open dialog, or null; closeDialog clears it.
     */
    private ProgressDialog dialog;

    private final int MSG_SHOW = 1;
    private final int MSG_DISMISS = 2;

    public RpcDialogHandler(Context activityContext) {
        super();
        context = activityContext;
    }

    @Override
    public void handleMessage(Message msg) {

        if (msg.what == MSG_SHOW) {

            String text = msg.getData().getString("method");
            closeDialog();

            // An arg1 of 2 gives the connection title; any other value gives the reply title,
            // including 0 when both show flags were false.
            if (msg.arg1 == 2) {
                dialog = ProgressDialog.show(context, context.getString(R.string.rpc_call_waiting_for_connection), text, true, false);
            } else {
                dialog = ProgressDialog.show(context, context.getString(R.string.rpc_call_waiting_for_reply), text, true, false);
            }
        } else if (msg.what == MSG_DISMISS) {
            closeDialog();
        }
    }

    synchronized void closeDialog() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    public void dismiss() {
        Message msg = new Message();
        msg.what = MSG_DISMISS;
        msg.arg1 = 1;
        sendMessage(msg);
    }

    public void show(Intent intent, boolean showWhenConnecting, boolean showWhenAwaitingReply) {
        Bundle data = intent.getExtras();
        show(data, showWhenConnecting, showWhenAwaitingReply);
    }

    public void show(String method, boolean showWhenConnecting, boolean showWhenAwaitingReply) {
        Bundle data = new Bundle();
        data.putString("method", method);
        show(data, showWhenConnecting, showWhenAwaitingReply);
    }

    private void show(Bundle data, boolean showWhenConnecting, boolean showWhenAwaitingReply) {
        Message msg = new Message();
        msg.setData(data);
        msg.what = MSG_SHOW;
        // Connecting takes precedence: with both flags true, arg1 ends at 2.
        if (showWhenAwaitingReply) {
            msg.arg1 = 1;
        }
        if (showWhenConnecting) {
            msg.arg1 = 2;
        }
        sendMessage(msg);
    }

}
