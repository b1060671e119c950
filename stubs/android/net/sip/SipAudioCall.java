package android.net.sip;

import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for android.net.sip.SipAudioCall (not in android-all 35). There is no SIP network:
 * the run or a test plays the peer with peerAnswers/peerBusy/peerHangsUp/peerFails on
 * {@link #lastCall}; each reports to the call's listener on the calling thread.
 */
public class SipAudioCall {
    /** The call most recently placed by any SipManager. */
    public static volatile SipAudioCall lastCall;

    public final SipProfile peerProfile;
    private Listener listener;
    private boolean inCall;
    private boolean audioStarted;

    SipAudioCall(SipProfile peerProfile, Listener listener) {
        this.peerProfile = peerProfile;
        this.listener = listener;
    }

    public boolean isInCall() {
        return inCall;
    }

    public boolean isAudioStarted() {
        return audioStarted;
    }

    public void startAudio() {
        if (!inCall) throw new IllegalStateException("Call not established");
        audioStarted = true;
    }

    /** Hangs up; the listener hears onCallEnded afterwards, posted to the main looper. */
    public void endCall() {
        new Handler(Looper.getMainLooper()).post(this::ended);
    }

    /** Releases the call; no further events reach the listener. */
    public void close() {
        inCall = audioStarted = false;
        listener = null;
    }

    public void peerAnswers() {
        inCall = true;
        if (listener != null) listener.onCallEstablished(this);
    }

    public void peerBusy() {
        if (listener != null) listener.onCallBusy(this);
    }

    public void peerHangsUp() {
        ended();
    }

    public void peerFails(int errorCode, String errorMessage) {
        inCall = audioStarted = false;
        if (listener != null) listener.onError(this, errorCode, errorMessage);
    }

    private void ended() {
        inCall = audioStarted = false;
        if (listener != null) listener.onCallEnded(this);
    }

    public static class Listener {
        public void onCalling(SipAudioCall call) {}
        public void onCallEstablished(SipAudioCall call) {}
        public void onCallBusy(SipAudioCall call) {}
        public void onCallEnded(SipAudioCall call) {}
        public void onError(SipAudioCall call, int errorCode, String errorMessage) {}
    }
}
