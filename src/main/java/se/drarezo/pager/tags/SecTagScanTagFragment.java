/*
 * Programs an NFC tag for a user picked on the previous wizard page. Once the view exists, each
 * tag reported by the injected ForegroundTagReader goes to programTag. programTag reads the tag
 * through SecTagCommunicator and asks for confirmation if the tag already holds data. Otherwise it
 * writes the tag ID, the user and a new random 16-byte secret, then registers the same values with
 * the server through the SEC_ADD_TAG RPC. All view changes go through UiState, which posts them to
 * a main-looper handler, and the host's onFinish ends the page after success or failure.
 */
package se.drarezo.pager.tags;

import android.content.SharedPreferences;
import android.nfc.Tag;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import java.security.SecureRandom;

import javax.inject.Inject;

import org.json.JSONObject;

import se.drarezo.pager.PagerApplication;
import se.drarezo.pager.R;
import se.drarezo.pager.client.RpcClient;
import se.drarezo.pager.ui.impl.RpcDialogHandler;
import se.drarezo.ui.WizardPageHost;
import se.drarezo.utils.StringsKt;

public class SecTagScanTagFragment extends Fragment {

    public static final String TAG = "SecTagScanTagFragment";

    @Inject
    protected SharedPreferences prefs;
    @Inject
    protected ForegroundTagReader tagReader;
    @Inject
    protected SecTagCommunicator secTagCommunicator;
    @Inject
    protected RpcClient rpcClient;

    /**
     * Bound to the main looper; UiState updates, the overwrite dialog and the RPC success and
     * failure runnables are all posted here, so views are only touched on the main thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Created in onCreate and destroyed in onDestroy; every SEC_ADD_TAG call made by
     * addTagToServer goes through this scope.
     */
    private RpcClient.RpcScope rpcScope;
    private RpcDialogHandler dialogHandler;

    private ProgressBar progressBar;
    private TextView messageView;
    private TextView iconView;

    /**
     * Written into the tag and sent to the server; the previous page sets it with setSelectedUser
     * before showing this fragment, and onSaveInstanceState keeps it across recreation.
     */
    private String selectedUser;
    /**
     * Stays null until Yes is pressed in confirmOverwrite; after that, a programmed tag whose read
     * serial equals this value is rewritten without asking again.
     */
    private String overwriteTagSerial;

    public String getSelectedUser() {
        return selectedUser;
    }

    public void setSelectedUser(String user) {
        selectedUser = user;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Injection has to run before the next line, because rpcClient is null until the component
        // fills it.
        PagerApplication app = (PagerApplication) getContext().getApplicationContext();
        app.component().inject(this);

        rpcScope = rpcClient.createScope();

        if (savedInstanceState != null) {
            // The empty string is only the fallback when the key is absent; overwriteTagSerial is
            // not saved, so a confirmed overwrite must be confirmed again after recreation.
            selectedUser = savedInstanceState.getString("selectedUser", "");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        rpcScope.destroy();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_sectag_scan, container, false);

        dialogHandler = new RpcDialogHandler(getContext());

        progressBar = rootView.findViewById(R.id.progressBarSecTagScan);
        messageView = rootView.findViewById(R.id.textViewSecTagScanMessage);
        iconView = rootView.findViewById(R.id.fontIconTextView);

        TextView usernameView = rootView.findViewById(R.id.textViewUsername);
        // The name is read here, so setSelectedUser must be called before the view is created for
        // it to appear.
        usernameView.setText(selectedUser);

        // The reader callback is installed only on API 19 or newer; on older versions no tag ever
        // reaches programTag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            tagReader.setReaderCallback(tag -> {
                Log.d(TAG, "Tag found.");
                state.busy("Checking tag: " + StringsKt.bytesToHexString(tag.getId()));
                programTag(tag);
            });

            state.busy("Scan the tag you want to program now...");
        }

        return rootView;
    }

    /**
     * A plain cast: if the hosting activity does not implement WizardPageHost, the UiState end
     * states throw ClassCastException.
     */
    private WizardPageHost getWizardPageHost() {
        return (WizardPageHost) getActivity();
    }

    /**
     * Reads, checks, writes and registers one tag, in that order, so the existing contents are
     * inspected before the write replaces them. If readTag returns null, the tag is written
     * straight away. If it returns data with no confirmed serial, or with a different serial, the
     * dialog is shown instead. A second scan of the confirmed tag goes on to the write.
     */
    private void programTag(Tag tag) {
        state.busy("Reading tag...");
        // Try to read tag first
        SecTagData readData = secTagCommunicator.readTag(tag);
        if (readData != null && ((overwriteTagSerial == null) || !overwriteTagSerial.equals(readData.getSerialNumber()))) {
            // The dialog is built on the main thread via the handler; nothing is written on this
            // pass, so the user has to scan again after answering.
            handler.post(() -> {
                SecTagScanTagFragment.this.confirmOverwrite("This tag is already programmed for: '" +
                        readData.getUsername() + "'. Do you want to overwrite it?", readData.getSerialNumber());
            });
            return;
        }

        state.busy("Writing tag...");
        // The same 16 random bytes go into the tag and, Base64-encoded, into the server request,
        // so both sides end up holding an identical secret.
        SecureRandom r = new SecureRandom();
        byte[] secret = new byte[16];
        r.nextBytes(secret);

        // The serial is the hex form of the tag's ID, formatted the same way as in the "Checking
        // tag" message.
        SecTagData id = new SecTagData(StringsKt.bytesToHexString(tag.getId()), selectedUser, secret);
        secTagCommunicator.writeTag(tag, id);

        state.busy("Adding tag to server...");
        // Both outcomes end the page through UiState; failure covers a JSON build error, a nonzero
        // server error code and a transport error alike.
        addTagToServer(id, () -> {
            state.completed();
        }, () -> {
            state.failed("Failed to add tag");
        });
    }

    /**
     * Yes records the serial and keeps the progress bar spinning for a rescan; No leaves
     * overwriteTagSerial untouched and stops the spinner, so scanning that tag again shows the
     * same question.
     */
    private void confirmOverwrite(String msg, String overwriteSerial) {
        new AlertDialog.Builder(getContext())
                .setTitle("Confirm Overwrite")
                .setMessage(msg)
                .setPositiveButton("Yes", (dialog, which) -> {
                    // Remembering only this serial means a different already-programmed tag still
                    // triggers the dialog.
                    overwriteTagSerial = overwriteSerial;
                    messageView.setText("Scan tag again to overwrite");
                    progressBar.setIndeterminate(true);
                    dialog.cancel();
                })
                .setNegativeButton("No", (dialog, which) -> {
                    messageView.setText("Scan another tag");
                    progressBar.setIndeterminate(false);
                    dialog.cancel();
                })
                .setIcon(R.drawable.baseline_warning_black_24)
                .show();
    }

    /**
     * Builds the request object with user, serial and Base64 secret and sends it as SEC_ADD_TAG.
     * success and failure may be null, and when present they are always posted to the handler,
     * never run on the listener's thread.
     */
    private void addTagToServer(SecTagData id, Runnable success, Runnable failure) {
        String serverId;
        try {
            JSONObject params = new JSONObject();
            params.put("user", id.getUsername());
            params.put("serial", id.getSerialNumber());
            params.put("secret", Base64.encodeToString(id.getSecret(), Base64.DEFAULT));

            // serverId carries the whole JSON request text, which is the RPC's single string
            // argument.
            serverId = params.toString();
        } catch (Exception e) {
            // JSON error, report failure
            if (failure != null) {
                SecTagScanTagFragment.this.handler.post(failure);
            }
            return;
        }

        rpcScope.callRpc("SEC_ADD_TAG", serverId, new RpcClient.RpcReplyListener() {
            @Override
            public void replyReceived(JSONObject data) {
                // Closes the progress dialog opened by statusUpdated before the outcome is
                // decided; a reply without an "error" field counts as 0, i.e. success, while for
                // example error 2 takes the failure branch.
                dialogHandler.dismiss();

                // No error
                if (data.optInt("error", 0) == 0) {
                    if (success != null) {
                        SecTagScanTagFragment.this.handler.post(success);
                    }
                } else {
                    // Error while adding tag
                    if (failure != null) {
                        SecTagScanTagFragment.this.handler.post(failure);
                    }
                }
            }

            @Override
            public void errorOccurred() {
                dialogHandler.dismiss();

                if (failure != null) {
                    SecTagScanTagFragment.this.handler.post(failure);
                }
            }

            @Override
            public void statusUpdated(boolean waitingForConnection, boolean waitingForReply) {
                // Reopens or updates the progress dialog with the current connection and reply
                // flags each time the call's state changes.
                dialogHandler.show("Adding tag to server", waitingForConnection, waitingForReply);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The reader gets the current activity before it is resumed, and onPause disables it
        // first, so tags are handled only while this page is in the foreground.
        tagReader.setReaderActivity(getActivity());
        tagReader.onResume();
    }

    @Override
    public void onPause() {
        tagReader.onPause();
        super.onPause();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the user is saved; it is restored in onCreate.
        outState.putString("selectedUser", selectedUser);
    }

    /**
     * Shared by the reader callback and the RPC runnables; each method posts its work, so callers
     * on any thread can use it.
     */
    UiState state = new UiState();

    class UiState {
        void busy(String msg) {
            // Shows the message and spinner and hides the result icon; it does not end the page.
            handler.post(() -> {
                messageView.setText(msg);
                iconView.setVisibility(View.INVISIBLE);
                progressBar.setVisibility(View.VISIBLE);
            });
        }

        /**
         * Shows the message with a fixed icon-font glyph, hides the spinner and ends the wizard
         * page at once through the host's onFinish.
         */
        void failed(String msg) {
            handler.post(() -> {
                messageView.setText(msg);
                iconView.setText("\uea0f");
                iconView.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.INVISIBLE);

                getWizardPageHost().onFinish();
            });
        }

        /**
         * Same steps as failed but with a fixed success text and a different glyph.
         */
        void completed() {
            handler.post(() -> {
                messageView.setText("Tag written successfully!");
                iconView.setText("\ue876");
                iconView.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.INVISIBLE);


                getWizardPageHost().onFinish();
            });
        }
    }
}
