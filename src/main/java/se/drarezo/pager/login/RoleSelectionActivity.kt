/*
 * Shows a checkable list of roles passed in the starting intent and sends the ids the user ticks
 * to PagerService as a ROLE menu command. The intent must carry both the roles list and the active
 * id list, and entries whose id appears in the active list start ticked. OK refuses to send an
 * empty selection and keeps the screen open with a toast, while Cancel or the up arrow simply
 * close it.
 */
package se.drarezo.pager.login

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.widget.Button
import android.widget.ListView
import android.widget.Toast
import me.eugeniomarletti.extras.ActivityCompanion
import se.drarezo.pager.R
import se.drarezo.pager.client.PagerService
import se.drarezo.pager.ui.FullScreenModeConfiguringActivity
import se.drarezo.ui.CheckBoxifiedText
import se.drarezo.ui.CheckBoxifiedTextListAdapter

class RoleSelectionActivity : FullScreenModeConfiguringActivity() {
    private val TAG = "ROLE"

    // Intent extras; null values are not written
    object IntentOptions  {
        var Intent.active: ArrayList<String>?
            get() = getStringArrayListExtra("active")
            set(value) {
                if (value != null) putStringArrayListExtra("active", value)
            }
        var Intent.roles: ArrayList<RoleInfo>?
            get() = getParcelableArrayListExtra("roles")
            set(value) {
                if (value != null) putParcelableArrayListExtra("roles", value)
            }
        /**
         * Reads back as an empty string when absent, which onCreate treats as keeping the default
         * header.
         */
        var Intent.title: String
            get() = getStringExtra("title") ?: ""
            set(value) {
                putExtra("title", value)
            }
    }
    companion object: ActivityCompanion<IntentOptions>(IntentOptions, RoleSelectionActivity::class)

    override fun onCreate(icicle: Bundle?) {
        super.onCreate(icicle)

        setContentView(R.layout.activity_roleselection)

        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.setTitle(R.string.role_selection_form_header)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        val adapter = CheckBoxifiedTextListAdapter(this)

        val intentOptions = RoleSelectionActivity.intentOptions
        with(intentOptions) {
            if (intent.title != "") {
                supportActionBar?.setTitle(intent.title)
            }

            // Both extras are asserted non-null, so starting this screen without roles or active
            // ids throws here. Each role is checked against every active id, and one match is
            // enough to tick it.
            intent.roles!!.forEach { role ->
                var active = false
                intent.active!!.forEach { activeRole ->
                    if (activeRole == role.id) {
                        active = true
                    }
                }
                // A role with 3 users gets the annotation "(3)"; zero or fewer users give no
                // annotation.
                val annotation = if (role.users > 0) "(" + role.users + ")"
                                 else null

                adapter.addItem(CheckBoxifiedText(role.id, role.name,
                                        annotation, active))
            }
        }

        val listView = findViewById<ListView>(R.id.rolesListView)
        listView.setAdapter(adapter)

        val buttonOk = findViewById<Button>(R.id.buttonOk)
        val buttonCancel = findViewById<Button>(R.id.buttonCancel)

        buttonOk.setOnClickListener {
            val intent = Intent()
            intent.setClass(this@RoleSelectionActivity, PagerService::class.java)
            intent.putExtra("command",
                    PagerService.MENU_COMMAND)
            intent.putExtra("menuCommand", "ROLE")

            val selectedIdList = ArrayList<String>()
            // Only the ids of ticked items are collected, in the adapter's order, and they are
            // sent as a String array rather than a list.
            adapter.getSelected().forEach { selected -> selectedIdList.add(selected.id) }
            if (selectedIdList.size > 0) {
                intent.putExtra("selectedRoles", selectedIdList.toTypedArray())
                startService(intent)
                finish()
            }
            else {
                val toast = Toast.makeText(this@RoleSelectionActivity, "Please select at least one role", Toast.LENGTH_LONG)
                toast.show()
            }
        }

        buttonCancel.setOnClickListener {
            finish()
        }
    }

    /**
     * The up arrow closes the screen, then the base class decides the return value.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
        }
        return super.onOptionsItemSelected(item)
    }
}
