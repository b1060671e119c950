/*
 * Lists users from the SEC_GET_USERS RPC and moves the wizard on when one is tapped. onCreateView
 * starts the download, builds a UserAdapter over the users list and wires it into the
 * RecyclerView. A reply clears and refills that same list, then calls notifyDataSetChanged. A tap
 * creates a SecTagScanTagFragment preset with the chosen name and passes it to the host's onNext.
 * The RPC scope lives from onCreate to onDestroy.
 */
package se.drarezo.pager.tags;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import javax.inject.Inject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import se.drarezo.pager.PagerApplication;
import se.drarezo.pager.R;
import se.drarezo.pager.client.RpcClient;
import se.drarezo.pager.ui.impl.RpcDialogHandler;
import se.drarezo.ui.WizardPageHost;

public class SecTagSelectUserFragment extends Fragment {

    public static final String TAG = "SecTagSelectUserFragment";

    @Inject
    protected SharedPreferences prefs;
    @Inject
    protected RpcClient rpcClient;

    private RpcDialogHandler dialogHandler;
    /**
     * The same instance is passed to UserAdapter; downloadUsers clears and refills it in place
     * rather than assigning a new list.
     */
    private ArrayList<String> users = new ArrayList<>();
    private RecyclerView usersList;
    private UserAdapter adapter;
    private RpcClient.RpcScope rpcScope;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        PagerApplication app = (PagerApplication) getContext().getApplicationContext();
        app.component().inject(this);

        // Injection above must finish first, since rpcClient is only set by the component.
        rpcScope = rpcClient.createScope();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        rpcScope.destroy();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_sectag_select_user, container, false);

        dialogHandler = new RpcDialogHandler(getContext());

        downloadUsers(() -> {
        });

        // The name is set before onNext, so the scan page shows it when its view is created; if
        // the activity is not a WizardPageHost, a tap does nothing.
        adapter = new UserAdapter(users, name -> {
            if (getActivity() instanceof WizardPageHost) {
                WizardPageHost wizardHost = (WizardPageHost) getActivity();
                SecTagScanTagFragment scanFragment = new SecTagScanTagFragment();
                scanFragment.setSelectedUser(name);
                wizardHost.onNext(scanFragment);
            }
        });

        usersList = rootView.findViewById(R.id.userList);
        usersList.setHasFixedSize(true);
        usersList.setAdapter(adapter);
        usersList.setLayoutManager(new LinearLayoutManager(getContext()));
        usersList.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));

        return rootView;
    }

    /**
     * A reply with error 0 and a "users" array replaces the list with each element's "name". With
     * error 0 and no array, the old list stays but is still re-notified. If an element lacks
     * "name", the JSONException stops the loop and the names already added remain. For example,
     * {"error":0,"users":[{"name":"u1"},{}]} leaves ["u1"] and then runs failure.
     */
    private void downloadUsers(Runnable failure) {
        rpcScope.callRpc("SEC_GET_USERS", "", new RpcClient.RpcReplyListener() {
            @Override
            public void replyReceived(JSONObject data) {
                dialogHandler.dismiss();

                // No error
                if (data.optInt("error", 0) == 0) {
                    try {
                        JSONArray usersArray = data.optJSONArray("users");
                        if (usersArray != null) {
                            // Remove all existing users
                            users.clear();
                            for (int i = 0; i < usersArray.length(); ++i) {
                                JSONObject userObject = usersArray.getJSONObject(i);
                                users.add(userObject.getString("name"));
                            }
                        }
                        adapter.notifyDataSetChanged();
                    } catch (JSONException e) {
                        // Notifies even on a parse error, because the list may already have been
                        // cleared and partly refilled.
                        adapter.notifyDataSetChanged();
                        if (failure != null) {
                            // failure runs directly on the listener's thread here; it is not
                            // posted to a handler.
                            failure.run();
                        }
                    }
                } else {
                    if (failure != null) {
                        failure.run();
                    }
                }
            }

            @Override
            public void errorOccurred() {
                dialogHandler.dismiss();

                if (failure != null) {
                    failure.run();
                }
            }

            @Override
            public void statusUpdated(boolean waitingForConnection, boolean waitingForReply) {
                // Keeps the progress dialog in step with the call's connection and reply flags
                // until a reply or error dismisses it.
                dialogHandler.show("Getting list of users", waitingForConnection, waitingForReply);
            }
        });
    }
}
