package android.net.sip;

import android.content.Context;
import android.content.pm.PackageManager;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for android.net.sip.SipManager (not in android-all 35). Support follows the device
 * features android.software.sip / sip.voip; a call is placed with the peer played through
 * {@link SipAudioCall#lastCall}.
 */
public class SipManager {
    private final Set<String> openProfiles = new HashSet<>();

    private SipManager() {}

    public static SipManager newInstance(Context context) {
        return isApiSupported(context) ? new SipManager() : null;
    }

    public static boolean isApiSupported(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_SIP);
    }

    public static boolean isVoipSupported(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_SIP_VOIP);
    }

    public static boolean isSipWifiOnly(Context context) {
        return !context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
    }

    public void open(SipProfile localProfile) {
        openProfiles.add(localProfile.getUriString());
    }

    public void close(String localProfileUri) {
        openProfiles.remove(localProfileUri);
    }

    /** Places the call (onCalling at once); timeout is not applied. */
    public SipAudioCall makeAudioCall(SipProfile localProfile, SipProfile peerProfile,
            SipAudioCall.Listener listener, int timeout) {
        if (!openProfiles.contains(localProfile.getUriString())) {
            throw new IllegalStateException("Profile not opened: " + localProfile.getUriString());
        }
        SipAudioCall call = new SipAudioCall(peerProfile, listener);
        SipAudioCall.lastCall = call;
        listener.onCalling(call);
        return call;
    }
}
