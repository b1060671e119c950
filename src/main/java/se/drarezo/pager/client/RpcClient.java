/*
 * Sends RPC calls over the FlexClient from clientProvider and matches replies that arrive as local
 * broadcasts. Callers get a scope from createScope, which also registers the reply receiver. Each
 * call is an AsyncCallInfo timed by the ISchedulerService: its callback sends again while offline
 * or fails the call once a sent call's wait runs out. A reply broadcast carries a callId;
 * handleReply offers it to each scope until one owns that id, cancels its timer and completes its
 * listener once. Destroying the last scope unregisters the receiver.
 */
package se.drarezo.pager.client;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import org.json.JSONException;
import org.json.JSONObject;

import se.drarezo.flexudp.FlexClient;
import se.drarezo.flexudp.base.IDeliveryCallback;
import se.drarezo.flexudp.messages.RpcCallMessage;
import se.drarezo.utils.scheduler.ISchedulerService;

public class RpcClient {
    static final String TAG = "RpcClient";

    private ISchedulerService scheduler;

    /**
     * Static, so ids such as rpc-1 and rpc-2 are unique across every scope, which lets handleReply
     * stop at the first scope that claims an id.
     */
    private static int callId = 1 , scopeIdCounter = 1;

    private Context context;

    private FlexClientProvider clientProvider;

    /**
     * Total wait of the blocking callRpc only.
     */
    private final long timeoutMs = 20000;
    /**
     * Live scopes, guarded by synchronizing on the list itself.
     */
    private final List<RpcScopeData> rpcScopes = new ArrayList<>();

    // Track if the reply receiver is registered.
    private volatile boolean isRegistered = false;

    private LocalBroadcastManager broadcastManager;

    @Inject
    public RpcClient(FlexClientProvider clientProvider, Application context, ISchedulerService scheduler) {
        this.clientProvider = clientProvider;
        this.context = context;
        this.scheduler = scheduler;
    }

    // The receiver for RPC replies broadcast locally.
    private BroadcastReceiver responseReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String callId = intent.getStringExtra("callId");
            if(callId != null) {
                Log.d(TAG, "Received reply to RPC call: " + callId);
                handleReply(callId, intent.getStringArrayExtra("commands"));
            }
        }
    };

    private void handleReply(String callId, String[] commands) {
        // Holding rpcScopes keeps createScope and removeScope from changing the list during the
        // walk; listener callbacks run inside this lock.
        synchronized(rpcScopes) {
            for(RpcScopeData scope : rpcScopes) {
                if (scope.handle(callId, commands))
                    break;
            }
        }
    }

    // Registers the reply receiver if it is not registered yet.
    public synchronized void ensureHasRegistration() {
        // Fetched on first registration; unregister depends on it because isRegistered only
        // becomes true after this.
        if(this.broadcastManager == null) {
            this.broadcastManager = LocalBroadcastManager.getInstance(this.context);
        }

        if(!this.isRegistered) {
            broadcastManager.registerReceiver(this.responseReceiver,
                    new IntentFilter("se.drarezo.pager.client.PagerService.RPC_REPLY"));
            Log.d(TAG, "Registered receiver");
            this.isRegistered = true;
        }
    }

    /**
     * Called by removeScope when no scope is left; a later createScope registers again.
     */
    private synchronized void unregister() {
        if (this.isRegistered) {
            this.isRegistered = false;
            broadcastManager.unregisterReceiver(this.responseReceiver);
            Log.d(TAG, "Unregistered receiver");
        }
    }

    private synchronized String getCallId() {
        return "rpc-" + callId++;
    }

    interface ICallPerformer
    {
        /*
         * Performs the call and returns the amount of milliseconds to wait before the scheduler callback.
         * The return value when the call was sent is 10000 ms.
         * The return value when waiting for the connection is 2000 ms.
         */
        long performCall();
    }

    /**
     * The RPC scope allows any client to do an RPC call in a safe fashion.
     */
    public interface RpcScope {
        JSONObject callRpc(String method, String parameter) throws InterruptedException, JSONException;

        void callRpc(String method, String parameter, RpcReplyListener listener);

        // Aborts all pending calls and removes the scope.
        void destroy();
    }

    public interface RpcReplyListener {
        void replyReceived(JSONObject replyJson);

        void errorOccurred();

        void statusUpdated(boolean hasNoConnection, boolean hasSentCall);
    }

    /**
     * Bridges the async listener to the blocking callRpc: both completions set done and notify the
     * shared signal under its lock, so the waiter cannot miss the wake-up. response stays null on
     * error.
     */
    class ResponseCapturingRpcReplyListener implements RpcReplyListener {

        public ResponseCapturingRpcReplyListener(Object signal) {
            this.signal = signal;
        }

        private volatile JSONObject response = null;
        private boolean done = false;
        private final Object signal;

        @Override
        public void replyReceived(JSONObject replyJson) {
            synchronized (this.signal) {
                this.response = replyJson;
                this.done = true;
                this.signal.notify();
            }
        }

        @Override
        public void errorOccurred() {
            synchronized (this.signal) {
                this.done = true;
                this.signal.notify();
            }
        }

        // Read while holding the signal lock.
        boolean isDone() {
            return this.done;
        }

        @Override
        public void statusUpdated(boolean hasNoConnection, boolean hasSentCall) {

        }

        public JSONObject getResponse() {
            return this.response;
        }
    }

    /**
     * One call in flight, which is also its own scheduler callback and is tagged with its call id.
     * isTerminated ensures the listener gets at most one of replyReceived or errorOccurred.
     */
    class AsyncCallInfo implements ISchedulerService.Callback {
        private String callId;
        private RpcReplyListener listener;
        private int retries;
        private ICallPerformer callPerformer;
        private boolean isTerminated = false, isWaitingForConnection = false;
        private int connectionWaitingCounter;
        private final Object syncObject = new Object();

        public void setCallPerformer(ICallPerformer callPerformer) {
            this.callPerformer = callPerformer;
        }

        public boolean hasRetriesLeft() {
            // True only before any retry, so an undelivered send is retried once and a second loss
            // fails the call.
            return retries == 0;
        }

        public String getCallId() {
            return callId;
        }

        public void setCallId(String callId) {
            this.callId = callId;
        }

        public RpcReplyListener getListener() {
            return listener;
        }

        public void setListener(RpcReplyListener listener) {
            this.listener = listener;
        }

        /**
         * statusUpdated(true, false) is reported only on entering the waiting state. The counter
         * fails the call on its 16th wait, which at 2000 ms per check is about 30 seconds offline.
         */
        public void onWaitingForConnection() {
            if (!this.isWaitingForConnection) {
                this.isWaitingForConnection = true;
                if (this.listener != null) {
                    this.listener.statusUpdated(true, false);
                }
            }

            if (++this.connectionWaitingCounter > 15)
                onError();
        }

        public void onCallSent() {
            this.isWaitingForConnection = false;
            if (this.listener != null) {
                this.listener.statusUpdated(false, true);
            }
        }

        public void onError() {
            // Checked and set under syncObject so that a reply, a timeout and abortAll racing each
            // other notify the listener only once. The listener itself is called outside the lock.
            synchronized (syncObject) {
                if (this.isTerminated)
                    return;

                this.isTerminated = true;
            }

            if (this.listener != null)
                this.listener.errorOccurred();
        }

        public void onResponse(JSONObject response) {
            synchronized (syncObject) {
                if (this.isTerminated)
                    return;
                this.isTerminated = true;
            }

            if (this.listener != null)
                this.listener.replyReceived(response);
        }

        /**
         * Resets the offline counter so the new send gets a fresh 16 waits, then returns the delay
         * for the next timer.
         */
        public long retry() {
            this.connectionWaitingCounter = 0;
            this.retries++;
            return this.performCall();
        }

        public long performCall() {
            return this.callPerformer.performCall();
        }

	    /**
	     * Fires after the delay the last performCall returned. While waiting for a connection it
	     * tries to send again. For a sent call it means the 10000 ms passed without a reply,
	     * because handle cancels the timer when one arrives, so the call fails.
	     */
	    @Override
        public long schedulerCallback() {
            Log.d(TAG, "Callback " + this.callId);
            if (this.isTerminated)
                return 0;

            if (this.isWaitingForConnection)
                return performCall();

            onError();
            return 0;
        }

        @Override
        public String getTag() {
            return this.callId;
        }
    }

    class RpcScopeData implements RpcScope {
        private final List<AsyncCallInfo> asyncCalls = new ArrayList<>();
        private final int scopeId;

        public RpcScopeData(int scopeId) {
            this.scopeId = scopeId;
            Log.d(TAG, scopeId + ": Created scope");
        }

        @Override
        public JSONObject callRpc(String method, String parameter) throws InterruptedException, JSONException {
            // Waits up to timeoutMs for the async listener, recomputing the remaining time because
            // wait can return early. Returns null on error or after 20000 ms with no reply.
            Object signal = new Object();
            ResponseCapturingRpcReplyListener listener = new ResponseCapturingRpcReplyListener(signal);
            callRpc(method, parameter, listener);
            synchronized (signal) {
                long deadline = System.currentTimeMillis() + timeoutMs;
                long remaining = timeoutMs;
                while (!listener.isDone() && remaining > 0) {
                    signal.wait(remaining);
                    remaining = deadline - System.currentTimeMillis();
                }
            }
            return listener.getResponse();
        }

        @Override
        public void callRpc(final String method, final String parameter, RpcReplyListener listener) {
            final AsyncCallInfo rpcCall = new AsyncCallInfo();
            rpcCall.setCallId(getCallId());
            rpcCall.setListener(listener);
            rpcCall.setCallPerformer(new ICallPerformer() {
                @Override
                public long performCall() {
                    // Send a new message to the PagerService.
                    FlexClient flexClient = clientProvider.getClient();

                    // Nothing is sent; returning 2000 makes schedulerCallback try again.
                    if(flexClient == null || !flexClient.isOnline()) {
                        Log.d(TAG, scopeId + ": RPC call waiting for connection. Id = " + rpcCall.getCallId() + ", Method = " + method);
                        rpcCall.onWaitingForConnection();

                        // Check again in 2 seconds.
                        return 2000;
                    }
                    else {
                        Log.d(TAG, scopeId + ": Performing RPC call. Id = " + rpcCall.getCallId() + ", Method = " + method);

                        rpcCall.onCallSent();

                        RpcCallMessage rpc = new RpcCallMessage(1, method, parameter, rpcCall.getCallId());
                        // A delivered message now waits for the reply broadcast; only a failed
                        // delivery is handled here.
                        flexClient.sendMessage(rpc, new IDeliveryCallback() {
                            @Override
                            public void onRemovedFromQueue(boolean delivered) {
                                if (!delivered) {
                                    if (rpcCall.hasRetriesLeft())
                                        scheduler.scheduleAsync(rpcCall, rpcCall.retry());
                                    else
                                        rpcCall.onError();
                                }
                            }
                        });

                        // Abort call after the timeout.
                        return 10000;
                    }
                }
            });
            // Listed before the first send, so even an immediate reply is found by handle.
            synchronized (this.asyncCalls) {
                this.asyncCalls.add(rpcCall);
            }
            // The first send runs on the caller's thread, and its return value sets the first
            // timer.
            scheduler.scheduleAsync(rpcCall, rpcCall.performCall());
        }

        @Override
        public void destroy() {
            abortAll();
            // Remove ourselves from list of scopes
            removeScope(this);
            Log.d(TAG, scopeId + ": Destroyed scope");
        }

        /**
         * Takes one call per pass under the lock and fails it outside, so listener code never runs
         * while asyncCalls is held. Timers stay scheduled, and their callback returns 0 because
         * the call is terminated.
         */
        private void abortAll() {
            AsyncCallInfo rpcCall;
            do {
                rpcCall = null;
                synchronized (this.asyncCalls) {
                    if (!this.asyncCalls.isEmpty())
                        rpcCall = this.asyncCalls.remove(0);
                }
                if (rpcCall != null)
                    rpcCall.onError();
            } while (rpcCall != null);
        }

        /**
         * Returns true only if this scope owned callId. The call leaves the list and its timer is
         * cancelled before the listener hears of it. An empty commands array yields a null reply;
         * malformed JSON or a bad DIAL entry fails the call.
         */
        public boolean handle(String callId, String[] commands) {
            AsyncCallInfo rpcCall = getCallInfo(callId);
            if (rpcCall != null) {
                scheduler.unschedule(rpcCall);
                Log.d(TAG, scopeId + ": Handling response to call " + callId);
                try {
                    if (commands.length == 0) {
                        rpcCall.onResponse(null);
                    }
                    else if (commands[0].startsWith("DIAL")) {
                        // Example: "DIAL 5551234" drops DIAL and one separator, giving
                        // {"command":"DIAL","number":"5551234"}. A bare "DIAL" throws
                        // StringIndexOutOfBoundsException and fails the call.
                        rpcCall.onResponse(new JSONObject("{'command':'DIAL','number':" + JSONObject.quote(commands[0].substring("DIAL".length()+1)) + "}"));
                    }
                    else {
                        rpcCall.onResponse(new JSONObject(commands[0]));
                    }
                } catch (JSONException | StringIndexOutOfBoundsException e) {
                    rpcCall.onError();
                }
                return true;
            }
            else
            {
                return false;
            }
        }

        /**
         * The loop returns right after remove, so iteration never continues over the changed list.
         */
        private AsyncCallInfo getCallInfo(String callId) {
            synchronized (this.asyncCalls) {
                for(AsyncCallInfo call : this.asyncCalls) {
                    if (call.getCallId().equals(callId)) {
                        this.asyncCalls.remove(call);
                        return call;
                    }
                }
            }

            return null;
        }
    }

    public RpcClient () {

    }

    private void removeScope(RpcScopeData scope) {
        synchronized (this.rpcScopes) {
            this.rpcScopes.remove(scope);
            if (this.rpcScopes.size() == 0)
                unregister();
        }
    }

    /**
     * The scope is listed before the receiver is registered.
     */
    public RpcScope createScope() {
        RpcScopeData scope = new RpcScopeData(scopeIdCounter++);
        synchronized (this.rpcScopes) {
            this.rpcScopes.add(scope);
        }
        ensureHasRegistration();
        return scope;
    }
}
