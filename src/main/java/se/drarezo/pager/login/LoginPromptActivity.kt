/*
 * Shows a login form and, on OK, hands the typed user name and password to PagerService as a LOGIN
 * menu command, then closes itself and reports the login. The reporting helper is built in
 * onCreate, before any click can use it. The toolbar's up arrow also closes the form.
 */
package se.drarezo.pager.login

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.widget.Button
import android.widget.EditText
import se.drarezo.pager.R
import se.drarezo.pager.analytics.EventReportingService
import se.drarezo.pager.client.PagerService
import se.drarezo.pager.ui.FullScreenModeConfiguringActivity

class LoginPromptActivity : FullScreenModeConfiguringActivity() {

    private lateinit var eventReportingService: EventReportingService

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        eventReportingService = EventReportingService(this)

        setContentView(R.layout.activity_login)
        setSupportActionBar(findViewById(R.id.toolbar))

        val buttonOk = findViewById<Button>(R.id.buttonOk)
        val textPassword = findViewById<EditText>(R.id.editTextPassword)
        val textUser = findViewById<EditText>(R.id.editTextUser)
        // Both fields are sent exactly as typed, even when empty. finish only asks for the
        // activity to close, so the report after it still runs within this click.
        buttonOk.setOnClickListener {
            val intent = Intent()
            intent.setClass(this@LoginPromptActivity, PagerService::class.java)
            intent.putExtra("command", PagerService.MENU_COMMAND)
            intent.putExtra("menuCommand", "LOGIN")
            intent.putExtra("user", textUser.text.toString())
            intent.putExtra("password", textPassword.text.toString())
            startService(intent)
            finish()

            eventReportingService.reportUserLogin(false)
        }

        supportActionBar?.setTitle(R.string.login_form_header)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Closes on the up arrow but still passes the item to the base class and returns its
        // answer.
        if (item.itemId == android.R.id.home) {
            finish()
        }
        return super.onOptionsItemSelected(item)
    }
}
