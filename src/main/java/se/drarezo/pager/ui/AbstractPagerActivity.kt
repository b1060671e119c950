/*
 * Base activity that forwards Android lifecycle, input, menu, state and preference callbacks to
 * components held in an injected PausableComponentContainer. Each override hands
 * container.useComponents a lambda that checks the component's interface (IPagerComponent or
 * IMenuComponent) and forwards the call to it. For handler-style callbacks, a true result from the
 * container skips the superclass handler through the short-circuiting `||`. Preference changes
 * reach pager components through a listener registered in onCreate and removed in onDestroy.
 * Permission-gated work is stored by executeWithPermissions and run later from
 * onRequestPermissionsResult.
 */
package se.drarezo.pager.ui

import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.preference.PreferenceManager
import android.util.Log
import android.view.ContextMenu
import android.view.KeyEvent
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.Window
import android.view.WindowManager

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import javax.inject.Inject

import com.crashlytics.android.Crashlytics

import se.drarezo.pager.ui.impl.PausableComponentContainer
import se.drarezo.utils.logging.IBxoLog

@Suppress("SpellCheckingInspection")
abstract class AbstractPagerActivity : FullScreenModeConfiguringActivity() {
    /**
     * Both injected fields are lateinit, so injection must happen before the first callback that
     * touches them, or Kotlin throws UninitializedPropertyAccessException.
     */
    @Inject
    lateinit var bxoLog: IBxoLog

    @Inject
    lateinit var container: PausableComponentContainer

    fun addPausableComponent(componentToAdd: IPausableComponent) {
        container.addPausableComponent(componentToAdd)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The lambda returns false for every component, and the container's result is discarded,
        // so this is a pure broadcast to pager components.
        container.useComponents({ component, _ ->
            when (component) {
                is IPagerComponent -> component.onActivityResult(requestCode, resultCode, data)
            }
            false
        }, null)
    }

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        // Non-pager components contribute false. If the container's combined result is true,
        // super.dispatchKeyEvent is never called.
        return (container.useComponents({ component, _ ->
            when (component) {
                is IPagerComponent -> component.dispatchKeyEvent(event)
                else -> false
            }
        }, null)
                || super.dispatchKeyEvent(event))
    }


    @Suppress("DEPRECATION")
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        Log.d("APA", "option item selected = " + item.itemId)
        return (container.useComponents({ component, _ ->
            when (component) {
                is IMenuComponent -> component.onOptionsItemSelected(item)
                else -> false
            }
        }, null)
                || super.onOptionsItemSelected(item))
    }

    override fun onContextItemSelected(item: MenuItem): Boolean {
        // Context menu selections go to the same onOptionsItemSelected handler as options menu
        // items, so components cannot tell the two menus apart.
        return (container.useComponents({ component, _ ->
            when (component) {
                is IMenuComponent -> component.onOptionsItemSelected(item)
                else -> false
            }
        }, null)
                || super.onContextItemSelected(item))
    }

    /**
     * Overridden without calling super, so no context menu entries are added here.
     */
    override fun onCreateContextMenu(menu: ContextMenu, v: View, menuInfo: ContextMenu.ContextMenuInfo?) {
        // nothing
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // The menu travels through the objects array as element 0 and is cast back inside the
        // lambda.
        return (container.useComponents({ component, objects ->
            when (component) {
                is IMenuComponent -> component.onCreateOptionsMenu(objects[0] as Menu)
                else -> false
            }
        }, arrayOf<Any>(menu))
                || super.onCreateOptionsMenu(menu))
    }

    override fun onPause() {
        super.onPause()
        // Components are paused after the activity's own onPause and resumed after its own
        // onResume.
        container.pause()
    }

    override fun onResume() {
        super.onResume()
        container.resume()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Component state is written into the same bundle as the superclass state, so component
        // keys must not clash with the framework's keys.
        container.saveState(outState)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        container.restoreState(savedInstanceState)
    }

    @Suppress("DEPRECATION")
    fun requestFullScreenPopup() {
        // requestWindowFeature only works before content is set, so this method has to run before
        // setContentView, for example from onCustomCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        // API 27 added setTurnScreenOn and setShowWhenLocked. On that branch FLAG_KEEP_SCREEN_ON
        // is not set, unlike in the older-API branch.
        if (Build.VERSION.SDK_INT >= 27) {
            setTurnScreenOn(true)
            setShowWhenLocked(true)
        } else {
            @Suppress("DEPRECATION")
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON or WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON,
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON or WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON)
            @Suppress("DEPRECATION")
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED,
                    WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED)
        }
        @Suppress("DEPRECATION")
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The subclass hook runs after super.onCreate but before the component loop, so components
        // it adds receive the onCreate calls below.
        onCustomCreate(savedInstanceState)

        val sp = PreferenceManager.getDefaultSharedPreferences(this)
        sp.registerOnSharedPreferenceChangeListener(preferenceListener)
        container.useComponents({ component, _ ->
            if (component is IMenuComponent) {
                try {
                    // A component that implements both interfaces gets onCreate first and then the
                    // initial onSettingChanged. Each call is wrapped separately, so one throwing
                    // does not stop the other.
                    component.onCreate(savedInstanceState)
                } catch (e: Exception) {
                    Log.e("CINIT", e.toString())
                    Crashlytics.log("Component onCreate failed for $component")
                    Crashlytics.logException(e)
                }
            }
            if (component is IPagerComponent) {
                try {
                    // A null key is passed here, unlike the real key the listener passes on later
                    // changes.
                    component.onSettingChanged(sp, null)
                } catch (e: Exception) {
                    Log.e("CINIT", e.toString())
                    Crashlytics.log("Component onCreate failed for $component")
                    Crashlytics.logException(e)
                }
            }
            false
        }, null)
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        container.useComponents({ component, _ ->
            if (component is IMenuComponent) {
                try {
                    component.onPostCreate(savedInstanceState)
                } catch (e: Exception) {
                    Crashlytics.log("Component onPostCreate failed for $component")
                    Crashlytics.logException(e)
                }
            }
            false
        }, null)
    }

    override fun onDestroy() {
        super.onDestroy()
        val sp = PreferenceManager.getDefaultSharedPreferences(this)
        sp.unregisterOnSharedPreferenceChangeListener(preferenceListener)
    }

    /**
     * Kept as a field because SharedPreferences holds its listeners weakly. Unlike in onCreate,
     * exceptions thrown by components here are not caught.
     */
    private val preferenceListener = SharedPreferences.OnSharedPreferenceChangeListener { sp, s ->
        container.useComponents({ component, _ ->
            if (component is IPagerComponent) {
                component.onSettingChanged(sp, s)
            }
            false
        }, null)
    }

    /**
     * No-op hook for subclasses.
     */
    protected open fun onCustomCreate(savedInstanceState: Bundle?) {}

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        if (requestCode == REQUEST_PERMISSIONS) {
            var allDone = true
            // The check runs over the full stored permission list rather than grantResults, so
            // permissions that were already granted count as well. If nothing was stored, the
            // method returns early and leaves the action untouched.
            for (it in requiredPermissions ?: return) {
                if (ContextCompat.checkSelfPermission(this, it) != PackageManager.PERMISSION_GRANTED)
                    allDone = false
            }

            if (allDone) {
                actionToRunWithPermissions?.run()
            }
            // The action is cleared whether or not it ran, so a denial drops it for good.
            actionToRunWithPermissions = null
        }
    }

    /**
     * Only missing permissions are requested. Example: [CAMERA, RECORD_AUDIO] with CAMERA already
     * granted asks for RECORD_AUDIO alone, and the action runs after it is granted. With nothing
     * missing, the action runs right away on the calling thread.
     */
    fun executeWithPermissions(permissions: Array<String>, actions: Runnable) {
        val neededPermissions = ArrayList<String>()
        for (it in permissions) {
            if (ContextCompat.checkSelfPermission(this, it) != PackageManager.PERMISSION_GRANTED)
                neededPermissions.add(it)
        }

        if (neededPermissions.size > 0) {
            actionToRunWithPermissions = actions
            requiredPermissions = permissions
            ActivityCompat.requestPermissions(this, neededPermissions.toTypedArray(), REQUEST_PERMISSIONS)
        } else {
            actions.run()
        }
    }

    /**
     * Only one pending action is held, so a second request made before the result arrives replaces
     * the first.
     */
    private var actionToRunWithPermissions: Runnable? = null
    private var requiredPermissions: Array<String>? = null

    /**
     * The request code matched in onRequestPermissionsResult. Results with any other code are
     * ignored.
     */
    private val REQUEST_PERMISSIONS = 100
}
