/*
 * Builds the application component once, in onCreate, before any activity, service or receiver of
 * the process is created, and serves that same instance from component(). A call to component()
 * before onCreate would return null.
 */
package se.drarezo.pager;

import android.app.Application;
import android.util.Log;

public class PagerApplication extends Application {

  private final String TAG = "PagerApp";
  private ApplicationComponent applicationComponent;

  @Override
  public void onCreate() {
    super.onCreate();
    applicationComponent = DaggerApplicationComponent.builder()
        .pagerApplicationModule(new PagerApplicationModule(this))
        .build();
    Log.d(TAG, "Created.");
  }

  public ApplicationComponent component() {
    return applicationComponent;
  }
}
