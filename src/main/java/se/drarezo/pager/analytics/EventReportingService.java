/*
 * Sends app events and one user property to Firebase Analytics. Each report method builds a Bundle
 * of string parameters and logs one event through the instance fetched in the constructor.
 * setServerId is static and fetches its own instance from the given Context, so it needs no
 * EventReportingService object.
 */
package se.drarezo.pager.analytics;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public class EventReportingService {
  private FirebaseAnalytics fbAnalytics;

  public EventReportingService(Context parent) {
    fbAnalytics = FirebaseAnalytics.getInstance(parent);
  }

  public void reportUserLogin(boolean viaTag) {
    Bundle analyticsParams = new Bundle();
    // Booleans are sent as the strings "1" or "0" rather than as true or false.
    analyticsParams.putString("via_tag", viaTag ? "1" : "0");
    fbAnalytics.logEvent(FirebaseAnalytics.Event.LOGIN, analyticsParams);
  }

  public void reportUserLogout(boolean automatic) {
    Bundle analyticsParams = new Bundle();
    analyticsParams.putString("automatic", automatic ? "1" : "0");
    fbAnalytics.logEvent("logout", analyticsParams);
  }

  public void reportTagScanned(String actionType, String scanMethod) {
    Bundle analyticsParams = new Bundle();
    analyticsParams.putString("action_type", actionType);
    analyticsParams.putString("scan_method", scanMethod);
    fbAnalytics.logEvent("bxo_tag_scanned", analyticsParams);
  }

  public static void setServerId(Context context, String serverId) {
    FirebaseAnalytics fbAnalytics = FirebaseAnalytics.getInstance(context);
    fbAnalytics.setUserProperty("server_id", serverId);
  }
}
