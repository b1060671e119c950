/*
 * Drives the app's navigation drawer menu. onCreate must run first, because it builds the drawer
 * toggle, the list adapter and the click handling that the later callbacks rely on. Menu contents
 * arrive by broadcast as MenuItemModel arrays. createMenu rebuilds the drawer list from a fixed
 * alarm-list entry, the received items, and an exit entry that the lockKeypad setting can
 * suppress. A click either opens a nested options fragment or passes the item's intent to
 * handleMenuIntent, which dispatches on its menuCommand extra to services, activities, dialogs or
 * view changes.
 */
package se.drarezo.pager.ui.impl

import android.app.AlertDialog
import android.content.Intent
import android.content.SharedPreferences
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.view.ContextMenu
import android.view.KeyEvent
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.Toast

import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import androidx.drawerlayout.widget.DrawerLayout

import se.drarezo.pager.R
import se.drarezo.pager.client.NoticeSendingService
import se.drarezo.pager.client.PagerService
import se.drarezo.pager.client.SessionTimeoutIntentService
import se.drarezo.pager.login.LoginPromptActivity
import se.drarezo.pager.login.LogoutPromptActivity
import se.drarezo.pager.login.RoleSelectionActivity
import se.drarezo.pager.models.MenuItemModel
import se.drarezo.pager.ui.AbstractPagerActivity
import se.drarezo.pager.ui.AbstractUserInterfaceUpdatingReceiver
import se.drarezo.pager.ui.IMenuComponent
import se.drarezo.pager.ui.IPagerComponent
import se.drarezo.pager.ui.IRpcCallHandler
import se.drarezo.pager.ui.drawer.NavDrawerItem
import se.drarezo.pager.ui.drawer.NavDrawerListAdapter
import se.drarezo.pager.ui.optionsview.GlobalOptionFragment
import se.drarezo.utils.android.AppLauncher
import se.drarezo.utils.logging.IBxoLog

class GlobalOptionsMenu(
        private val activity: AbstractPagerActivity,
        private val rpcCallHandler: IRpcCallHandler,
        private val log: IBxoLog,
        private val moduleManager: ModuleManager,
        private val viewStateManager: ViewStateManager
) : AbstractUserInterfaceUpdatingReceiver(activity, "se.drarezo.pager.client.PagerService.UPDATE_GLOBAL_SETTINGS"), IMenuComponent, IPagerComponent {

    private val TAG = "GlobalMenu"
    private val options = ArrayList<MenuItemModel>()
    /**
     * Controls whether createMenu adds the exit entry; a change applies only at the next rebuild.
     */
    private var hasAppMenuItems = true

    /**
     * Backing list shared with the adapter; createMenu clears and refills it, then notifies the
     * adapter.
     */
    private val drawerItems: ArrayList<NavDrawerItem> = ArrayList()

    private lateinit var adapter: NavDrawerListAdapter
    private lateinit var drawerToggle: ActionBarDrawerToggle

    override fun onCreate(savedInstanceState: Bundle?) {
        val drawerLayout: DrawerLayout = activity.findViewById(R.id.drawerLayout)
        val toolbar : Toolbar = activity.findViewById(R.id.toolbar)
        
        drawerToggle = ActionBarDrawerToggle(
                activity,
                drawerLayout,
                toolbar,
                R.string.open_navigation_drawer_description,
                R.string.close_navigation_drawer_description
        )
        
        drawerLayout.addDrawerListener(drawerToggle)

        // While the alarm view is shown the drawer indicator is on. When the view is hidden the
        // indicator is off, and the toolbar navigation button then runs the listener set below,
        // which goes back.
        viewStateManager.onAlarmViewShown = {
            drawerToggle.isDrawerIndicatorEnabled = true
        }
        viewStateManager.onAlarmViewHidden = {
            drawerToggle.isDrawerIndicatorEnabled = false
        }

        val ctx = activity.applicationContext
        adapter = NavDrawerListAdapter(ctx, drawerItems)

        val drawer = activity.findViewById<RelativeLayout>(R.id.left_drawer)
        val nav = activity.findViewById<ListView>(R.id.drawer_list)
        nav.setAdapter(adapter)
        // Items carrying options open a GlobalOptionFragment under the "menu" tag; all others have
        // their intent handled, which does nothing when the intent is null.
        nav.setOnItemClickListener { parent, _, position, _ ->
            val config = parent.getItemAtPosition(position) as NavDrawerItem
            drawerLayout.closeDrawer(drawer)
            if (config.options != null) {
                viewStateManager.switchFragments(GlobalOptionFragment.newInstance(config.options!!, 2), "menu")
            } else {
                handleMenuIntent(config.intent)
            }
        }

        drawerToggle.setToolbarNavigationClickListener {
            viewStateManager.goBack()
        }
    }

    /**
     * Asks SessionTimeoutIntentService to reset its inactivity timer; this runs for every non-null
     * menu intent.
     */
    private fun resetUserInactivityTimer() {
        val intent = Intent(activity, SessionTimeoutIntentService::class.java)
        intent.action = "se.drarezo.pager.client.ACTION_RESET_INACTIVITY_TIMER"
        activity.startService(intent)
    }

    /**
     * Syncs the indicator with the drawer's restored open or closed state; this needs the
     * drawerToggle built in onCreate.
     */
    override fun onPostCreate(savedInstanceState: Bundle?) {
        drawerToggle.syncState()
    }

    override fun onSettingChanged(prefs: SharedPreferences, setting: String?) {
        if (setting == null ||
                setting == "lockKeypad") {
            // The exit entry is shown only when the keypad is not locked; a null key re-reads it
            // along with all other settings.
            hasAppMenuItems = !prefs.getBoolean("lockKeypad", false)
        }
    }

    override fun onUpdateUserInterface(intent: Intent) {
        // The broadcast must carry a menuItems array. The size check only decides whether to log,
        // and the stored options are always replaced and the drawer rebuilt.
        val menuItems = intent.getParcelableArrayExtra("menuItems")
        if (menuItems!!.size != options.size) {
            log.log(2, TAG, "Received menu updated with " + menuItems.size + " items")
        }
        options.clear()
        for (item in menuItems) {
            options.add(item as MenuItemModel)
        }

        createMenu()
    }

    /**
     * Every non-null intent resets the inactivity timer and returns true, whatever the command
     * turns out to be; only null returns false. Command intents are reused, so their extras travel
     * on when setClass retargets them to a service or activity.
     */
    fun handleMenuIntent(intent: Intent?): Boolean {
        if (intent != null) {
            resetUserInactivityTimer()
            // Lets extras that hold this app's parcelable classes be unmarshalled when they are
            // read.
            intent.setExtrasClassLoader(javaClass.classLoader)

            val command = intent.getStringExtra("menuCommand")
            if ("ALARM" == command) {
                intent.setClass(activity, PagerService::class.java)
                intent.putExtra("command", PagerService.MENU_COMMAND)
                activity.startService(intent)
                return true
            } else if ("RPC" == command) {
                rpcCallHandler.handleCall(activity, intent)
                return true
            } else if ("INFO" == command) {
                val infoText = intent.getStringExtra("infoText")
                // Text wrapped in both <html> and </html> goes to the HTML view. Anything else,
                // such as "<b>Hi</b>", is rendered as styled text in a dialog with only an OK
                // button.
                if (infoText!!.contains("<html>") && infoText.contains("</html>")) {
                    viewStateManager.showHtml(infoText)
                } else {
                    val builder = AlertDialog.Builder(activity)
                    // Above API 23 the flag form of fromHtml is used, in compact mode with list
                    // items separated by line breaks.
                    if (Build.VERSION.SDK_INT > 23) {
                        builder.setMessage(Html.fromHtml(infoText, Html.FROM_HTML_MODE_COMPACT or Html.FROM_HTML_SEPARATOR_LINE_BREAK_LIST_ITEM))
                    } else {
                        builder.setMessage(Html.fromHtml(infoText))
                    }
                    builder.setPositiveButton("OK", null)
                    builder.show()
                }
                return true
            } else if ("startService" == command) {
                activity.startService(intent)
                return true
            } else if ("showmodule" == command) {
                moduleManager.show(activity, viewStateManager, intent.getStringExtra("showmoduleData"))
                return true
            } else if ("launchapp" == command) {
                val appName = intent.getStringExtra("launchappData")
                // A failed launch is logged, reported as a warning notice and shown as a toast;
                // the command still counts as handled.
                if (!AppLauncher.openApp(activity, appName)) {
                    log.log(4, TAG, "Failed to launch app: '$appName'")
                    NoticeSendingService.sendWarning(activity, "Could not launch app", appName)
                    Toast.makeText(activity, R.string.launch_app_not_found, Toast.LENGTH_LONG).show()
                }
                return true
            } else if ("DIAL" == command) {
                Dialler.showDialler(activity, intent.getStringExtra("number"))
                return true
            } else if ("CALL" == command) {
                Dialler.call(activity, intent.getStringExtra("number"))
                return true
            } else if ("ROLE" == command) {
                intent.setClass(activity, RoleSelectionActivity::class.java)
                activity.startActivity(intent)
                return true
            } else if ("LOGIN" == command) {
                intent.setClass(activity, LoginPromptActivity::class.java)
                activity.startActivity(intent)
                return true
            } else if ("LOGOUT" == command) {
                intent.setClass(activity, LogoutPromptActivity::class.java)
                activity.startActivity(intent)
                return true
            } else if ("EXIT" == command) {
                // Exit closes the activity and stops PagerService as well.
                activity.finish()
                activity.stopService(Intent(activity, PagerService::class.java))
                return true
            } else if ("URL" == command) {
                viewStateManager.showUrl(intent.getStringExtra("url")!!)
                return true
            } else if ("ACTIVEALARMS" == command) {
                viewStateManager.switchToAlarmListFragment()
                return true
            } else if ("requestpermissions" == command) {
                // Asks for the permission names in the permissions extra, using request code 1.
                ActivityCompat.requestPermissions(activity, intent.getStringArrayExtra("permissions"), 1)
                return true
            } else {
                // Any other or missing command starts the intent as an activity.
                activity.startActivity(intent)
                return true
            }
        }
        return false
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        log.log(1, TAG, "GlobalOptionsMenu.onCreateOptionsMenu")
        // Rebuilds the drawer whenever the activity creates its options menu; the menu passed in
        // is left untouched.
        createMenu()
        return true
    }

    /**
     * With two received items and the keypad unlocked, the drawer shows four entries: the alarm
     * list, both items and exit. With the keypad locked it shows three.
     */
    private fun createMenu() {
        drawerItems.clear()
        addSimpleMenuCommand(R.string.alarm_menu_item, "ACTIVEALARMS", "\ue002")
        addMenuOptions(options)
        if (hasAppMenuItems) {
            addSimpleMenuCommand(R.string.exit_menu_item, "EXIT", "\ue879")
        }
        adapter.notifyDataSetChanged()
    }

    private fun addMenuOptions(options: List<MenuItemModel>) {
        for (model in options) {
            // Models with sub-options become submenu entries; the others keep only their intent
            // for handleMenuIntent.
            if (model.getOptions().size > 0) {
                val item = NavDrawerItem(model.text, model.getIcon())
                item.options = model.getOptions()
                drawerItems.add(item)
            } else {
                val item = NavDrawerItem(model.text, model.getIcon())
                item.intent = model.intent
                drawerItems.add(item)
            }
        }
    }

    private fun addSimpleMenuCommand(textId: Int, menuCommand: String, menuIcon: String) {
        val item = NavDrawerItem(activity.getString(textId), menuIcon)
        // The intent has no target, only a menuCommand extra, so handleMenuIntent resolves it
        // through its ACTIVEALARMS or EXIT branch.
        val intent = Intent()
        intent.putExtra("menuCommand", menuCommand)
        item.intent = intent
        drawerItems.add(item)
    }

    /**
     * Returning false leaves option items and key events unconsumed for other handlers.
     */
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        return false
    }

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        return false
    }

    /**
     * Context menus and activity results need nothing from this component.
     */
    override fun onCreateContextMenu(menu: ContextMenu, v: View, menuInfo: ContextMenu.ContextMenuInfo) {
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent) {
    }
}
