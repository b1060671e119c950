/*
 * Main screen activity. On creation it injects its dependencies from the application component,
 * inflates the main layout, and wires a series of pausable components (battery meter, alarm
 * button, receivers, key handlers, options menu) around a shared ViewStateManager that handles
 * fragment switching. Preference changes are routed to configureUi. On each resume it re-arms the
 * foreground tag reader. Depending on whether registration has completed, it then asks
 * PagerService either to run discovery or to send a full update, and in the registered case
 * announces visibility by broadcast. The fragment listener callbacks delegate to ViewStateManager
 * or GlobalOptionsMenu.
 */
package se.drarezo.pager;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

import androidx.appcompat.widget.Toolbar;

import java.util.List;

import javax.inject.Inject;

import se.drarezo.pager.beacons.BeaconMonitor;
import se.drarezo.pager.client.AlarmListPopupHandler;
import se.drarezo.pager.client.PagerService;
import se.drarezo.pager.client.RpcClient;
import se.drarezo.pager.emb.PanicAlarmSender;
import se.drarezo.pager.models.MenuItemModel;
import se.drarezo.pager.tags.ForegroundTagReader;
import se.drarezo.pager.ui.AbstractPagerActivity;
import se.drarezo.pager.ui.alarmview.AlarmListFragment;
import se.drarezo.pager.ui.htmlview.HtmlViewFragment;
import se.drarezo.pager.ui.impl.AlarmButtonComponent;
import se.drarezo.pager.ui.impl.BackKeyHandler;
import se.drarezo.pager.ui.impl.BatteryMeterComponent;
import se.drarezo.pager.ui.impl.CallKeyHandler;
import se.drarezo.pager.ui.impl.DefaultRpcCallHandler;
import se.drarezo.pager.ui.impl.DisplayUpdateReceiver;
import se.drarezo.pager.ui.impl.GlobalOptionsMenu;
import se.drarezo.pager.ui.impl.KeygaurdDisablingPausableComponent;
import se.drarezo.pager.ui.impl.KeypadBlocker;
import se.drarezo.pager.ui.impl.ModuleManager;
import se.drarezo.pager.ui.impl.PagerMenuBuilder;
import se.drarezo.pager.ui.impl.PagerOnlineStatusReceiver;
import se.drarezo.pager.ui.impl.SimUnlockWait;
import se.drarezo.pager.ui.impl.SiteTextReceiver;
import se.drarezo.pager.ui.impl.StatusTextReceiver;
import se.drarezo.pager.ui.impl.TextMessageReceiver;
import se.drarezo.pager.ui.impl.TimeTrackingPanelManager;
import se.drarezo.pager.ui.impl.ViewStateManager;
import se.drarezo.pager.ui.optionsview.GlobalOptionFragment;
import se.drarezo.utils.logging.IBxoLog;

public class Pager extends AbstractPagerActivity implements AlarmListFragment.OnFragmentInteractionListener, HtmlViewFragment.OnFragmentInteractionListener, GlobalOptionFragment.OnListFragmentInteractionListener {
  /**
   * Broadcast on each resume that finds registration completed; it is not sent while the device is
   * still unregistered.
   */
  public static final String ACTION_PAGER_VISIBLE = "se.drarezo.pager.ACTION_PAGER_VISIBLE";
  private static final String TAG = "Pager";
  @Inject
  protected RpcClient rpcClient;
  /**
   * Kept in a field so the listener stays strongly reachable while the activity lives.
   * SharedPreferences holds registered listeners only weakly, so an anonymous listener passed
   * inline could be collected and stop firing.
   */
  private SharedPreferences.OnSharedPreferenceChangeListener preferenceListener =
      new SharedPreferences.OnSharedPreferenceChangeListener() {
        @Override
        public void onSharedPreferenceChanged(SharedPreferences
                                                  sharedPreferences, String key) {
          configureUi(sharedPreferences, key);
        }
      };
  private ImageView batteryImageView;
  private ImageView statusImageView;
  private LinearLayout statusBarArea;
  private LinearLayout linearLayoutAlarmButton;
  private ImageButton imageButtonAlarm;
  private ViewFlipper statusViewFlipper;
  @Inject
  protected ModuleManager moduleManager;
  @Inject
  protected BeaconMonitor beaconMonitor;
  @Inject
  protected PanicAlarmSender alarmSender;
  @Inject
  protected IBxoLog log;
  @Inject
  protected PagerMenuBuilder pagerMenuBuilder;
  @Inject
  protected AlarmListPopupHandler popupHandler;
  private GlobalOptionsMenu globalOptionsMenu;
  @Inject
  protected ForegroundTagReader tagReader;
  private ViewStateManager viewStateManager;
  private DefaultRpcCallHandler rpcHandler;

  @Override
  protected void onCustomCreate(Bundle savedInstanceState) {
    // Injection must come first, because rpcClient, popupHandler, alarmSender, log and
    // moduleManager are all read later in this method.
    ApplicationComponent component = ((PagerApplication) getApplication()).component();
    component.inject(this);

    setContentView(R.layout.main);

    Toolbar myToolbar = findViewById(R.id.toolbar);
    setSupportActionBar(myToolbar);

    batteryImageView = findViewById(R.id.BatteryImageView);
    statusImageView = findViewById(R.id.StatusImageView);
    statusViewFlipper = findViewById(R.id.StatusViewFlipper);
    statusBarArea = findViewById(R.id.statusbar);
    linearLayoutAlarmButton = findViewById(R.id.linearLayoutAlarmButton);
    imageButtonAlarm = findViewById(R.id.imageButtonAlarm);
    addPausableComponent(new BatteryMeterComponent(this, batteryImageView));
    // Built before every component that takes it; the alarm list fragment handed to
    // DisplayUpdateReceiver below comes from it.
    viewStateManager = new ViewStateManager(this, getSupportFragmentManager(), savedInstanceState, popupHandler);
    addPausableComponent(new AlarmButtonComponent(this, imageButtonAlarm, linearLayoutAlarmButton, alarmSender, viewStateManager));
    AlarmListFragment alarmListFragment = viewStateManager.getAlarmListFragment();

    // Built before GlobalOptionsMenu, which receives it as a constructor argument.
    rpcHandler = new DefaultRpcCallHandler(this, rpcClient, viewStateManager);

    addPausableComponent(viewStateManager);
    addPausableComponent(new PagerOnlineStatusReceiver(this, viewStateManager, statusImageView));
    addPausableComponent(new StatusTextReceiver(this, statusViewFlipper));
    addPausableComponent(new SiteTextReceiver(this));
    addPausableComponent(new TextMessageReceiver(this));
    addPausableComponent(new DisplayUpdateReceiver(this, alarmListFragment, viewStateManager, log));
    addPausableComponent(rpcHandler);
    addPausableComponent(new BackKeyHandler(this, viewStateManager));
    addPausableComponent(new CallKeyHandler(this));
    addPausableComponent(new KeypadBlocker());
    globalOptionsMenu = new GlobalOptionsMenu(this, rpcHandler, log, moduleManager, viewStateManager);
    addPausableComponent(globalOptionsMenu);
    addPausableComponent(new TimeTrackingPanelManager(this));
    addPausableComponent(new KeygaurdDisablingPausableComponent(this, bxoLog));

    // A long press on the status bar opens a context menu, whose items onCreateContextMenu takes
    // from globalOptionsMenu.
    registerForContextMenu(statusBarArea);

    Preferences.registerOnSharedPreferenceChangeListener(preferenceListener);

    // Initial pass with a null key, logged as "all", before any change notification arrives.
    configureUi(Preferences, null);

    // getSupportActionBar is non-null here because setSupportActionBar was called above with the
    // toolbar.
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    getSupportActionBar().setHomeButtonEnabled(true);
  }

  private void configureUi(SharedPreferences sharedPrefs, String key) {
    Log.d(TAG, "Setting changed: " + (key == null ? "all" : key));
    if (key != null) {
      if (key.equals("hideLogo")) {
      }
    }
  }

  public void onStart() {
    Log.d(TAG, "onStart");
    super.onStart();
  }

  public void onStop() {
    Log.d(TAG, "onStop");
    super.onStop();
  }

  public void onRestart() {
    Log.d(TAG, "onRestart");
    super.onRestart();
  }

  public void onPause() {
    Log.d(TAG, "Begin pause");
    super.onPause();
    // The tag reader is paused after the superclass pause and bound to this activity again on each
    // resume.
    tagReader.onPause();
    Log.d(TAG, "End pause");
  }

  public void onResume() {
    Log.d(TAG, "Begin resume");
    super.onResume();
    // The activity is set before onResume so the reader is attached to the current instance, which
    // changes when the activity is recreated.
    tagReader.setReaderActivity(this);
    tagReader.onResume();
    // A missing key reads as 0, so a fresh install takes the discovery branch; only the exact
    // value 1 counts as registered.
    if (Preferences.getInt("RegistrationCompleted", 0) != 1) {
      startService(new Intent(this, PagerService.class).setAction("se.drarezo.pager.client.PagerService.ACTION_PERFORM_DISCOVERY"));
    } else {
      startService(new Intent(this, PagerService.class)
          .putExtra(
              "command",
              PagerService.SEND_FULL_UPDATE
          ));
      SimUnlockWait.waitForUnlock(this);

      Intent pagerVisibleIntent = new Intent(ACTION_PAGER_VISIBLE);
      sendBroadcast(pagerVisibleIntent);
    }
    Log.d(TAG, "End resume");
  }

  @Override
  public void onCreateContextMenu(ContextMenu menu, View v,
                                  ContextMenu.ContextMenuInfo menuInfo) {
    super.onCreateContextMenu(menu, v, menuInfo);
    // Views other than the status bar get only what the superclass adds.
    if (v == statusBarArea) {
      globalOptionsMenu.onCreateOptionsMenu(menu);
    }
  }

  @Override
  public void onGoToHomeFragment() {
    viewStateManager.switchToAlarmListFragment();
  }

  @Override
  public void onInhibitPopup(int priority, int seconds) {
    // Converts seconds to milliseconds in int arithmetic. For example, 30 seconds becomes 30000,
    // and values above 2147483 seconds overflow.
    viewStateManager.inhibit(seconds * 1000, priority);
  }

  @Override
  public void onGlobalOptionSelected(Intent intent) {
    // Menu selections from the options fragment and from the alarm list both go through the same
    // handleMenuIntent path.
    globalOptionsMenu.handleMenuIntent(intent);
  }

  @Override
  public void onGlobalOptionsSubMenuSelected(String name, List<? extends MenuItemModel> items) {
    // Replaces the current fragment with a new options list for the submenu items, registered
    // under the tag "menu".
    viewStateManager.switchFragments(GlobalOptionFragment.newInstance(items, 2), "menu");
  }

  @Override
  public void onAlarmMenuItemClicked(Intent intent) {
    globalOptionsMenu.handleMenuIntent(intent);
  }
}
