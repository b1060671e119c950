/*
 * Supplies the process-wide bindings for ApplicationComponent: the Application itself, Android
 * system services looked up through getSystemService, the default SharedPreferences, the logging
 * pair and a scheduler service. Every provides method is @Singleton, so each runs at most once per
 * component and its result is reused by all injected classes. Creation is chained: Dagger first
 * builds the log configuration from the Application binding, then passes both to bxoLog(), and
 * schedulerService() in turn takes that logger.
 */
package se.drarezo.pager;

import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.SensorManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.nfc.NfcManager;
import android.os.BatteryManager;
import android.os.PowerManager;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import dagger.Module;
import dagger.Provides;

import javax.inject.Singleton;

import se.drarezo.pager.client.AndroidSchedulerService;
import se.drarezo.pager.logging.BxoLogConfiguration;
import se.drarezo.utils.logging.BxoLog;
import se.drarezo.utils.logging.IBxoLog;
import se.drarezo.utils.logging.IBxoLogConfiguration;
import se.drarezo.utils.scheduler.ISchedulerService;

@Module
public class PagerApplicationModule {
  /**
   * The application passed in by PagerApplication; every system-service lookup goes through this
   * context.
   */
  private final Application application;

  public PagerApplicationModule(Application application) {
    this.application = application;
  }

  @Provides
  @Singleton
  Application application() {
    return application;
  }

  @Provides
  @Singleton
  ConnectivityManager provideConnectivityManager() {
    // getSystemService returns Object, hence the cast. The service name constant and the cast type
    // must agree, or the cast throws ClassCastException.
    return (ConnectivityManager) application.getSystemService(Context.CONNECTIVITY_SERVICE);
  }

  @Provides
  @Singleton
  LocationManager provideLocationManager() {
    return (LocationManager) application.getSystemService(Context.LOCATION_SERVICE);
  }

  @Provides
  @Singleton
  BatteryManager provideBatteryManager() {
    return (BatteryManager) application.getSystemService(Context.BATTERY_SERVICE);
  }

  @Provides
  @Singleton
  TelephonyManager provideTelephonyManager() {
    return (TelephonyManager) application.getSystemService(Context.TELEPHONY_SERVICE);
  }

  @Provides
  @Singleton
  NotificationManager provideNotificationManager() {
    return (NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE);
  }

  @Provides
  @Singleton
  PowerManager providePowerManager() {
    return (PowerManager) application.getSystemService(Context.POWER_SERVICE);
  }

  @Provides
  @Singleton
  SensorManager provideSensorManager() {
    return (SensorManager) application.getSystemService(Context.SENSOR_SERVICE);
  }

  @Provides
  @Singleton
  AlarmManager provideAlarmManager() {
    return (AlarmManager) application.getSystemService(Context.ALARM_SERVICE);
  }

  @Provides
  @Singleton
  Vibrator provideVibrator() {
    return (Vibrator) application.getSystemService(Context.VIBRATOR_SERVICE);
  }

  @Provides
  @Singleton
  WifiManager provideWifiManager() {
    return (WifiManager) application.getSystemService(Context.WIFI_SERVICE);
  }

  @Provides
  @Singleton
  NfcManager provideNfcManager() {
    return (NfcManager) application.getSystemService(Context.NFC_SERVICE);
  }

  @Provides
  @Singleton
  ISchedulerService schedulerService(IBxoLog bxoLog) {
    // Fetches AlarmManager and PowerManager from the application itself rather than taking the
    // bindings above as parameters; only the logger comes from Dagger.
    return new AndroidSchedulerService(application, (AlarmManager) application.getSystemService(Context.ALARM_SERVICE), (PowerManager) application.getSystemService(Context.POWER_SERVICE), bxoLog);
  }

  @Provides
  @Singleton
  SharedPreferences sharedPreferences() {
    // This single instance is what BootBroadcastReceiver_MembersInjector assigns to the receiver's
    // prefs field.
    return PreferenceManager.getDefaultSharedPreferences(application);
  }

  @Provides
  @Singleton
  IBxoLogConfiguration bxoLogConfiguration(Application application) {
    return new BxoLogConfiguration(application);
  }

  @Provides
  @Singleton
  IBxoLog bxoLog(Application application, IBxoLogConfiguration iBxoLogConfiguration) {
    // Needs the configuration binding, so Dagger creates bxoLogConfiguration() first.
    return new BxoLog(application, iBxoLogConfiguration);
  }

  @Provides
  @Singleton
  BluetoothManager provideBluetoothManager() {
    return (BluetoothManager) application.getSystemService(Context.BLUETOOTH_SERVICE);
  }
}
