/*
 * Asks the user to confirm logging off. Log off sends a LOGOUT menu command to PagerService,
 * closes the screen and reports the logout, while Cancel just closes it without contacting the
 * service. The reporting helper is created in onCreate, before either button can be pressed.
 */
package se.drarezo.pager.login

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import se.drarezo.pager.R
import se.drarezo.pager.analytics.EventReportingService
import se.drarezo.pager.client.PagerService
import se.drarezo.pager.ui.FullScreenModeConfiguringActivity

class LogoutPromptActivity : FullScreenModeConfiguringActivity() {

    private lateinit var eventReportingService: EventReportingService

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        eventReportingService = EventReportingService(this)

        setContentView(R.layout.activity_logout)
        setSupportActionBar(findViewById(R.id.toolbar))

        val buttonCancel = findViewById<Button>(R.id.buttonCancel)
        val buttonLogOff = findViewById<Button>(R.id.buttonLogOff)

        // Unlike login, no credentials go with this command; only the command and menu command
        // extras are set.
        buttonLogOff.setOnClickListener {
            // Construct an intent to talk to the service
            val intent = Intent()
            intent.setClass(this@LogoutPromptActivity, PagerService::class.java)
            intent.putExtra("command", PagerService.MENU_COMMAND)
            intent.putExtra("menuCommand", "LOGOUT")
            startService(intent)
            finish()

            eventReportingService.reportUserLogout(false)
        }

        buttonCancel.setOnClickListener {
            finish()
        }

        supportActionBar?.setTitle(R.string.logout_form_header)
    }
}
