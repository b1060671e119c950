/*
 * Tells whether NFC is on and builds the intent that opens the system NFC settings.
 */
package se.drarezo.utils.android

import android.content.Context
import android.content.Intent
import android.nfc.NfcAdapter
import android.provider.Settings

object NfcSettingsHelper {
    /**
     * False also on devices without NFC.
     */
    fun isNfcEnabled(context: Context): Boolean = NfcAdapter.getDefaultAdapter(context)?.isEnabled == true

    /**
     * The context is unused, and NEW_TASK lets the intent be started from a context that is not an
     * activity.
     */
    @Suppress("UNUSED_PARAMETER")
    fun getNfcSettingsIntent(context: Context): Intent =
        Intent(Settings.ACTION_NFC_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
}
