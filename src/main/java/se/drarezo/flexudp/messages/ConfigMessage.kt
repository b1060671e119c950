/*
 * Represents the configuration message, which is exchanged in two directions. The tag-based
 * constructor wraps a received Tag tree and eagerly reads only the read flag and the option
 * children. The other constructor packs the device's product, version, poll time, site text and
 * identity fields for sending. All remaining settings stay inside tags and are pulled out by
 * getters on each access, with a fixed default when the tag is absent. FLAG_ constants are bit
 * masks applied to the flags value.
 */
package se.drarezo.flexudp.messages

import se.drarezo.flexudp.base.Tag

class ConfigMessage : FlexMessage {
    /**
     * These byte ids key the fields inside tags; each getter below maps one id to a typed value.
     */
    companion object {
        const val TAG_READ: Byte = 0
        const val TAG_PRODUCT: Byte = 1
        const val TAG_VERSION: Byte = 2
        const val TAG_POLLTIME: Byte = 3
        const val TAG_SMSSERVER: Byte = 4
        const val TAG_SITETEXT: Byte = 5
        const val TAG_SERVER_CLIENT_ID: Byte = 6
        const val TAG_FLAGS: Byte = 7
        const val TAG_SERVERS: Byte = 8
        const val TAG_FONTSIZE: Byte = 9
        const val TAG_MONITORING: Byte = 10
        const val TAG_FONTSIZE_DP: Byte = 11
        const val TAG_HARDWARE_ID: Byte = 12
        const val TAG_DEVICE_MODEL: Byte = 13
        const val TAG_OS_VERSION: Byte = 14
        const val TAG_SERVERS_EXT: Byte = 15
        const val TAG_VIDEO_SERVER: Byte = 16
        const val TAG_INACTIVITY_TIMER: Byte = 17
        const val TAG_BLE_SCAN_TIME: Byte = 18
        const val TAG_BLE_SLEEP_TIME: Byte = 19
        const val TAG_LOCATION_REPORTING: Byte = 20
        const val TAG_MAX_PACKET_SIZE: Byte = 21
        const val TAG_TRANSMIT_WINDOW_SIZE: Byte = 22
        const val TAG_AUDIO_CHANNEL : Byte = 23
        const val TAG_SIP_PROFILE : Byte = 24
        const val TAG_RALBERIX_SERVER : Byte = 25
        const val TAG_RALBERIX_TOKEN : Byte = 26

        /**
         * These are bit masks for flags; test a single option with a bitwise and against flags and
         * compare the result with zero.
         */
        const val FLAG_ONSCREEN_ALARM = 0x0001
        const val FLAG_POWERKEY_ALARM = 0x0002
        const val FLAG_AUTOSTART = 0x0008
        const val FLAG_FULLSCREEN = 0x0010
        const val FLAG_POPUP = 0x0020
        const val FLAG_DISABLE_KEYPAD = 0x0040
        const val FLAG_DISABLE_KEYGUARD = 0x0080
        const val FLAG_WIFI_LOCK = 0x0100
        const val FLAG_SMS_RELAY = 0x0200
        const val FLAG_DEBUG_MODE = 0x0400
        const val FLAG_NFC_CHECK = 0x0800
        const val FLAG_BLE_SCANNER = 0x1000
        const val FLAG_ENABLE_BLE_CHECK = 0x4000
        const val FLAG_WIFI_FALLBACK = 0x2000
        const val FLAG_SILENT_CHARGING = 0x8000
        const val FLAG_WIFI_ROAM_ASSIST = 0x10000
        const val FLAG_AUTO_ALARM = 0x20000
        const val FLAG_MUTE_DURING_CALL = 0x40000
        const val FLAG_USE_NOTIFICATIONS = 0x80000
        const val FLAG_IS_LOGGED_IN = 0x40000000
    }

    /**
     * Holds either the received tag tree or the one packed by the outgoing constructor; getters
     * read it every time, so nothing is cached.
     */
    private var tags: Tag
    var read: Boolean = false
    var options: Array<OptionMessage>? = null

    /**
     * Each getter casts extractTag's result directly, so a tag holding a different type than the
     * default throws ClassCastException when read; an absent tag yields the default shown.
     */
    val poll: Int get() = super.extractTag(tags, TAG_POLLTIME, -1) as Int

    val smsServer: Int get() = super.extractTag(tags, TAG_SMSSERVER, 0) as Int

    val siteText: String get() = super.extractTag(tags, TAG_SITETEXT, "Pager") as String

    val serverClientId: Int get() = super.extractTag(tags, TAG_SERVER_CLIENT_ID, -1) as Int

    /**
     * When the tag is missing, the result is -1, in which every bit is set, so every FLAG_ test
     * against it is non-zero.
     */
    val flags: Int get() = super.extractTag(tags, TAG_FLAGS, -1) as Int

    val servers: String get() = super.extractTag(tags, TAG_SERVERS, "") as String

    val serversExt: String get() = super.extractTag(tags, TAG_SERVERS_EXT, "") as String

    val videoServer: String get() = super.extractTag(tags, TAG_VIDEO_SERVER, "") as String

    val monitoring: Int get() = super.extractTag(tags, TAG_MONITORING, -1) as Int

    /**
     * The property is declared nullable, but the cast is to non-null Byte, so this getter never
     * returns null.
     */
    val fontSize: Byte? get() = super.extractTag(tags, TAG_FONTSIZE, 0.toByte()) as Byte

    val fontSizeDp: Byte? get() = super.extractTag(tags, TAG_FONTSIZE_DP, 0.toByte()) as Byte

    val inactivityTimer: Int get() = super.extractTag(tags, TAG_INACTIVITY_TIMER, 0) as Int

    val bleScanTime: Int get() = super.extractTag(tags, TAG_BLE_SCAN_TIME, 1000) as Int

    val bleSleepTime: Int get() = super.extractTag(tags, TAG_BLE_SLEEP_TIME, 4000) as Int

    val locationReportInterval: Int get() = super.extractTag(tags, TAG_LOCATION_REPORTING, 60) as Int

    val transmitWindowSize: Int get() = super.extractTag(tags, TAG_TRANSMIT_WINDOW_SIZE, 1) as Int

    val maxPacketSize: Int get() = super.extractTag(tags, TAG_MAX_PACKET_SIZE, 1024) as Int

    val audioChannel: Int get() = super.extractTag(tags, TAG_AUDIO_CHANNEL, 0) as Int

    val sipProfile: String get() = super.extractTag(tags, TAG_SIP_PROFILE, "") as String

    val ralberixServer: String get() = super.extractTag(tags, TAG_RALBERIX_SERVER, "") as String

    val ralberixToken: String get() = super.extractTag(tags, TAG_RALBERIX_TOKEN, "") as String

    @Throws(MessageParsingException::class)
    constructor(tags: Tag, formatter: MessageFormatter) : super() {
        this.tags = tags
        read = super.extractTag(tags, TAG_READ, false) as Boolean
        // Option children are decoded with the supplied formatter; when there are none, an empty
        // array is stored rather than null.
        options = super.extractArray(tags, MessageFormatter.TagID.OPTION.toByte(), formatter, arrayOf<OptionMessage>())
    }

    /**
     * On the outgoing path only these seven fields are packed; read stays false, options stays
     * null, and getters for other tags return their defaults, for example 1024 for maxPacketSize.
     */
    constructor(product: String, version: String, poll: Int, currentSiteText: String,
                hardwareId : String, deviceModel : String, osVersion : String) : super() {
        this.tags = super.packFields(arrayOf(
            FieldContainer(TAG_PRODUCT, product),
            FieldContainer(TAG_VERSION, version),
            FieldContainer(TAG_POLLTIME, poll),
            FieldContainer(TAG_SITETEXT, currentSiteText),
            FieldContainer(TAG_HARDWARE_ID, hardwareId),
            FieldContainer(TAG_DEVICE_MODEL, deviceModel),
            FieldContainer(TAG_OS_VERSION, osVersion)
        ))
    }

    override fun getType(): Int {
        return MessageFormatter.TagID.CONFIG
    }

    override fun getTags(): Tag {
        return tags
    }
}
