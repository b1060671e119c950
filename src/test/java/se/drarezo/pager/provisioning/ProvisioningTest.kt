/*
 * Tests provisioning from the app's start. An unprovisioned pager asks a local discovery server
 * for a verification code and shows it. It refreshes the code on a timer and stores the result of
 * provisioning in preferences. A later test has the pager server send an install message. The app
 * must then download the update and offer it in the alarm list. The discovery server records each
 * decoded request as a map, and the tests compare those maps to what the client must have sent.
 */
package se.drarezo.pager.provisioning

import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.util.Base64
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import se.drarezo.flexudp.base.Tag
import se.drarezo.pager.R
import se.drarezo.pager.client.PagerService
import se.drarezo.pager.host.HostedTest
import se.drarezo.pager.host.PagerHost
import se.drarezo.pager.models.DisplayItemModel
import standin.DiscoveryServer
import standin.VideoServer
import java.time.Duration

/**
 * Provisioning from the app's start: an unprovisioned pager finds the stand-in discovery server and is provisioned;
 * the stand-in pager server has the app fetch an update.
 */
@RunWith(RobolectricTestRunner::class)
class ProvisioningTest : HostedTest() {
    private val discovery = DiscoveryServer()

    @After
    fun close() = discovery.close()

    /**
     * Moves only the main looper's clock, which is what the code refresh timer runs on.
     */
    private fun idle(seconds: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    private fun text(activity: RegistrationActivity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    /** Launches an unprovisioned pager whose discovery requests go to the stand-in; returns the registration screen. */
    private fun launch(): RegistrationActivity {
        host.prefs.edit().putString("discoveryServer", "127.0.0.1:${discovery.port}").commit()
        // Without a registration, Pager starts RegistrationActivity, which launchStarted then
        // builds.
        host.launch()
        return host.launchStarted(RegistrationActivity::class.java).get()
    }

    private fun shownCode(screen: RegistrationActivity): String {
        // Waits until the screen shows a 6-character code from the discovery server.
        assertTrue(host.pumpUntil { text(screen, R.id.textViewVerificationCode).length == 6 })
        return text(screen, R.id.textViewVerificationCode)
    }

    /**
     * VerificationCode is left out when code is null; the rest is the client id, the base64 key,
     * an empty server id and the server list.
     */
    private fun provisioning(code: String?) = listOfNotNull(code?.let { "VerificationCode" to it }).toMap() + mapOf(
        "CID" to "4d2", "KEY" to Base64.encodeToString(PagerHost.KEY, Base64.NO_WRAP), "SID" to "", "Servers" to "127.0.0.1:${server.port}")

    /** The client's ProvisioningResponse (sent as Type DiscoveryResponse) as the stand-in records it. */
    private fun response(code: String, result: String) = mapOf("Type" to "DiscoveryResponse", "VerificationCode" to code, "Result" to result)

    @Test
    fun discoveryShowsTheCodeTheServerGives() {
        val screen = launch()
        val code = shownCode(screen)
        // The first request carries only its Type, because the client has no code yet.
        assertEquals(mapOf("Type" to "DiscoveryRequest"), discovery.requests[0])
        assertEquals("127.0.0.1", text(screen, R.id.textViewServerIp))
        assertEquals(listOf(code, "127.0.0.1", discovery.port), listOf(host.prefs.getString("VerificationCode", ""),
            host.prefs.getString("DiscoveryServerIp", ""), host.prefs.getInt("DiscoveryServerPort", 0)))
        assertTrue(text(screen, R.id.textViewVerificationTime).isNotEmpty())
    }

    @Test
    fun provisioningWithTheShownCodeStartsThePager() {
        val screen = launch()
        val code = shownCode(screen)
        discovery.provision(provisioning(code))
        assertTrue(host.pumpUntil { screen.isFinishing && discovery.requests.contains(response(code, "OK")) })
        // CID "4d2" is stored as client id 0x4d2 (1234), so the value is read as hexadecimal.
        assertEquals(listOf(0x4d2, "127.0.0.1:${server.port}", 1), listOf(host.prefs.getInt("clientId", 0),
            host.prefs.getString("serverList", ""), host.prefs.getInt("RegistrationCompleted", 0)))
        // A sync on the pager server shows the client connected with the provisioned settings.
        assertTrue(host.pumpUntil { server.syncs > 0 })
        // PagerService was started by the app and must be running in the foreground with a
        // notification.
        assertTrue(shadowOf(host.services[PagerService::class.java]).lastForegroundNotification != null)
    }

    @Test
    fun provisioningNeedsTheShownCodeWhenItCarriesOne() {
        val screen = launch()
        val code = shownCode(screen)
        // A code other than the one shown is refused with FAIL, and registration stays incomplete.
        discovery.provision(provisioning("000000x"))
        assertTrue(host.pumpUntil { discovery.requests.contains(response(code, "FAIL")) })
        assertEquals(0, host.prefs.getInt("RegistrationCompleted", 0))
        discovery.provision(provisioning(null)) // no code: taken as is
        assertTrue(host.pumpUntil { screen.isFinishing })
        assertEquals(0x4d2, host.prefs.getInt("clientId", 0))
    }

    @Test
    fun codeIsRefreshedEveryTenSecondsAndARestartWithoutServersShowsNoConnectivity() {
        val screen = launch()
        val code = shownCode(screen)
        val time = host.prefs.getLong("VerificationCodeTimeStamp", 0)
        // A short real pause, so that a timestamp taken on the refresh can be larger than the one
        // read above.
        Thread.sleep(5)
        idle(10)
        assertTrue(host.pumpUntil { discovery.requests.size > 1 })
        // The refresh request sends the current code back, and the code on screen stays the same.
        assertEquals(mapOf("Type" to "DiscoveryRequest", "VerificationCode" to code), discovery.requests[1])
        assertTrue(host.pumpUntil { host.prefs.getLong("VerificationCodeTimeStamp", 0) > time })
        assertEquals(code, text(screen, R.id.textViewVerificationCode))

        screen.findViewById<ImageView>(R.id.imageViewRefreshCode).performClick()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.listView.performItemClick(null, 1, 1) // local network only: no proxies
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // With the local network choice and no servers to reach, the code is replaced by "######"
        // and the server line shows the no-connectivity text.
        assertTrue(host.pumpUntil { text(screen, R.id.textViewVerificationCode) == "######" })
        assertEquals(host.app.getString(R.string.provisioning_notification_no_connectivity), text(screen, R.id.textViewServerIp))
    }

    @Test
    fun storedCodeIsRefreshedByANewProcessBeforeAnyDiscovery() {
        // A code stored as if by an earlier process; the activity is built directly, with no
        // discovery run before it.
        host.prefs.edit().putString("VerificationCode", "424242").putString("DiscoveryServerIp", "127.0.0.1")
            .putInt("DiscoveryServerPort", discovery.port).commit()
        Robolectric.buildActivity(RegistrationActivity::class.java).setup()
        idle(10)
        assertTrue(host.pumpUntil { discovery.requests.isNotEmpty() })
        // The first request of the new activity already carries the stored code.
        assertEquals(mapOf("Type" to "DiscoveryRequest", "VerificationCode" to "424242"), discovery.requests[0])
    }

    @Test
    fun installMessageDownloadsTheUpdateAndOffersToInstallIt() {
        VideoServer().use { web ->
            web.file("/pager.apk", "application/vnd.android.package-archive", "PK-update".toByteArray())
            val pager = host.start()
            val list = pager.findViewById<ListView>(R.id.ActiveAlarmsList)
            server.send(Tag(150.toByte(), arrayOf(Tag(1, "http://127.0.0.1:${web.port}/missing.apk")))) // a failed download offers nothing
            host.pump(1000)
            // The missing file makes the download fail, so no item is added.
            assertEquals(0, list.adapter.count)
            server.send(Tag(150.toByte(), arrayOf(Tag(1, "http://127.0.0.1:${web.port}/pager.apk"))))
            assertTrue(host.pumpUntil { host.texts(list).contains("App update ready") })
            val option = (list.adapter.getItem(0) as DisplayItemModel).options.single()
            // The single option is an install-package intent.
            assertEquals("Install update" to Intent.ACTION_INSTALL_PACKAGE, option.text to option.intent.action)
            // The intent points at the FileProvider URI of the downloaded file, and reading it
            // back must give the served bytes.
            assertEquals("content://se.drarezo.pager.fileprovider/external/Download/install.apk", option.intent.data.toString())
            assertEquals("PK-update", host.app.contentResolver.openInputStream(option.intent.data!!)!!.reader().readText())
        }
    }
}
