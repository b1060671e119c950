/*
 * Starts PagerService with the BACKGROUND_START command in its "command" extra whenever a
 * broadcast arrives and the "autostart" preference is true. Without that preference the receiver
 * does nothing.
 */
package se.drarezo.pager

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences

import javax.inject.Inject

import se.drarezo.pager.client.PagerService

class BootBroadcastReceiver : BroadcastReceiver() {

        @Inject lateinit var prefs : SharedPreferences

        override fun onReceive(context : Context, intent : Intent) {
                val application = context.applicationContext as PagerApplication
                // Injection must come first, because the lateinit prefs field throws if it is read
                // before it is set.
                application.component().inject(this)

                if (prefs.getBoolean("autostart", false)) {
                        context.startService(
                                Intent(context, PagerService::class.java)
                                        .putExtra("command",
                                                PagerService.BACKGROUND_START))
                }
        }
}
