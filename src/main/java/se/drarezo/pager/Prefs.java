package se.drarezo.pager;

/**
 * Holds only the key strings that preference values are stored under. Changing a string leaves any
 * value already saved under the old key unread. The string often differs from the constant name
 * (FONT_SIZE is "textSize", ENABLE_NFC_CHECK is "checkNfc"), so look up stored data by the string,
 * not the name.
 */
public class Prefs {

  /**
   * Preference value used to tell that we are logged in on the server.
   */
  public static final String STATUS_IS_LOGGED_IN = "isLoggedIn";

  /**
   * Alarm button countdown value.
   */
  public static final String BUTTON_COUNTDOWN = "alarmButtonCountdown";

  /**
   * Enables triggering an alarm with the power key.
   */
  public static final String ENABLE_POWER_KEY_ALARM = "enablePowerKeyAlarm";

  /**
   * Enables automatic alarms.
   */
  public static final String ENABLE_AUTO_ALARM = "enableAutoAlarm";

  /** Interval for location reports */
  public static final String LOCATION_REPORT_INTERVAL = "locationReportInterval";

  /**
   * Interval for polling the server for new messages.
   */
  public static final String POLLING_INTERVAL = "pollInterval";

  /**
   * Controls if we should display a popup for incoming messages.
   */
  public static final String ENABLE_POPUP = "popup";

  /**
   * Enables the fullscreen view.
   */
  public static final String ENABLE_FULLSCREEN = "fullscreen";

  /**
   * Timeout for the connectivity alarm.
   */
  public static final String CONNECTIVITY_ALARM_TIMEOUT = "connectivityAlarmTimeOut";

  /**
   * Automatically detected server.
   */
  public static final String CONFIG_SERVER_AUTODETECTED = "autoDetectedServer";

  /**
   * List of server addresses.
   */
  public static final String CONFIG_SERVER_ADDRESSES = "serverList";

  /** Text size */
  public static final String FONT_SIZE = "textSize";

  /** Transmission window size */
  public static final String TRANSMIT_WINDOW_SIZE = "transmitWindowSize";

  /**
   * Maximum packet size
   */
  public static final String MAX_PACKET_SIZE = "maxPacketSize";

  /**
   * Contains the details of the latest configured SIP profile.
   */
  public static final String CONFIG_SIP_PROFILE = "sipProfile";

  /**
   * The server ID.
   */
  public static final String CONFIG_SERVER_ID = "serverId";

  /**
   * Client ID
   */
  public static final String CONFIG_CLIENT_ID = "clientId";

  /**
   * Client key
   */
  public static final String CONFIG_CLIENT_KEY = "clientKey";

  /**
   * Inactivity timer value.
   */
  public static final String CONFIG_INACTIVITY_TIMER = "inactivityTimer";

  /**
   * Enables or disables the support for NFC scanners.
   */
  public static final String ENABLE_NFC_CHECK = "checkNfc";

  /**
   * Enables or disables the support for BlueTooth scanners.
   */
  public static final String ENABLE_BLE_CHECK = "enableBleCheck";

  /**
   *  Enables debug mode.
   */
  public static final String ENABLE_DEBUG_MODE = "enableDebugMode";

  /**
   * Enables and disables the keypad lock.
   */
  public static final String ENABLE_KEYPAD_LOCK = "lockKeypad";

  /**
   * Enables notifications.
   */
  public static final String ENABLE_NOTIFICATIONS = "enableNotifications";

  /**
   * Where the SMS relay messages should be sent to.
   */
  public static final String SMSRELAY_SERVER = "smsRelayServer";

  /** Whether the SMS relay service is enabled */
  public static final String SMSRELAY_ENABLED = "smsRelayEnabled";

  /**
   * Whether incoming messages are forwarded by the SMS relay.
   */
  public static final String SMSRELAY_FORWARD_INCOMING = "smsRelayForwardIncoming";

  /** Mute during calls */
  public static final String ENABLE_MUTE_DURING_CALL = "enableMuteDuringCall";

  /**
   * Key "ongoingActivities". The string has no time-tracking prefix, so searching by the constant
   * name will not find places that use the literal.
   */
  public static final String TIMETRACKING_ONGOINGACTIVITIES = "ongoingActivities";

  /** Audio stream to use */
  public static final String AUDIO_STREAM = "audioStream2";

  /** Ralberix authentication token */
  public static final String CONFIG_RALBERIX_TOKEN = "ralberixToken";

  /** Ralberix server address */
  public static final String CONFIG_RALBERIX_SERVER = "ralberixServer";

  /**
   * Key "videoServer". Like the Ralberix keys above, it is named with the CONFIG_ prefix.
   */
  public static final String CONFIG_VIDEO_SERVER = "videoServer";

  /**
   * Flag to indicate that registration has been completed.
   */
  public static final String PREF_REGISTRATION_COMPLETED = "RegistrationCompleted";

  /** Enables the BLE scanner */
  public static final String ENABLE_BLE_SCANNER = "enableBleScanner";

  /** BLE scan time */
  public static final String BLE_SCAN_TIME = "bleScanTime";

  /** How long do we wait between each BLE scan attempt? */
  public static final String BLE_SLEEP_TIME = "bleSleepTime";

  /** Enable automatic starting of app when phone boots up */
  public static final String ENABLE_AUTOSTART = "autostart";

  /** Hides the logo */
  public static final String HIDE_LOGO = "hideLogo";

  /** Disables the keyguard */
  public static final String DISABLE_KEYGUARD = "disableKeyGuard";

  /** Enables WiFi fallback */
  public static final String ENABLE_WIFI_FALLBACK = "enableWifiFallback";

  /** Disables flight mode */
  public static final String DISABLE_FLIGHT_MODE = "disableFlightMode";

  /**
   * Enables the WiFi lock
   */
  public static final String ENABLE_WIFI_LOCK = "lockWiFi";

  /** Enable or disable roaming assist functionality */
  public static final String ENABLE_WIFI_ROAM_ASSIST = "enableWifiRoamAssist";

  /** Enable or disable the alarm button */
  public static final String ENABLE_ALARM_BUTTON = "enableAlarmButton";

  /**
   * Enable or disable silent charging, allowing the devices battery to charge without making a
   * sound
   */
  public static final String ENABLE_SILENT_CHARGING = "enableSilentCharging";
}
