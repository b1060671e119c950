/*
 * Switches the main fragment container between a single alarm list fragment and HTML view
 * fragments. It also keeps a time window in which lower-priority alarms do not pull the screen
 * back to the alarm list. showUrl and showHtml open that window, showActiveAlarms checks it before
 * switching, and each change is passed on to the popup handler. Every switch fires
 * onAlarmViewShown or onAlarmViewHidden.
 */
package se.drarezo.pager.ui.impl

import android.app.Activity
import android.os.Bundle
import android.os.SystemClock
import android.util.Log

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction

import se.drarezo.pager.R
import se.drarezo.pager.client.AlarmListPopupHandler
import se.drarezo.pager.ui.AbstractPausableComponent
import se.drarezo.pager.ui.IBackKeyListener
import se.drarezo.pager.ui.alarmview.AlarmListFragment
import se.drarezo.pager.ui.htmlview.HtmlViewFragment

class ViewStateManager(
    activity: Activity,
    private val fragmentManager: FragmentManager,
    savedInstanceState: Bundle?,
    private val popupHandler: AlarmListPopupHandler
) : AbstractPausableComponent(), IBackKeyListener {
    private val TAG = "ViewState"

    private var currentFragment: Fragment? = null
    var alarmListFragment: AlarmListFragment? = null
        private set

    /**
     * Alarms below this priority are held back until elapsedRealtime passes inhibitUntil, and
     * inhibitMilliseconds keeps the window length for onUserInteraction.
     */
    private var inhibitPriority: Int = 0
    private var inhibitUntil: Long = 0
    private var inhibitMilliseconds: Int = 0
    var onAlarmViewShown: () -> Unit = {}
    var onAlarmViewHidden: () -> Unit = {}

    init {
        restoreFragments(savedInstanceState)
    }

    override fun onSaveState(outState: Bundle) {
        outState.putInt("viewStateInhibitPriority", inhibitPriority)
        outState.putLong("viewStateInhibitUntil", inhibitUntil)
    }

    /**
     * With saved state the fragment manager still holds the fragments, so the shown one is found
     * by container id. The alarm list is found by the tag that switchToAlarmListFragment uses, and
     * a new one is made only if none exists.
     */
    private fun restoreFragments(savedInstanceState: Bundle?) {
        when (savedInstanceState) {
            null -> {
                Log.d(TAG, "Creating new AlarmListFragment")
                alarmListFragment = AlarmListFragment()
                switchToAlarmListFragment()
            }
            else -> {
                this.inhibitPriority = savedInstanceState.getInt("viewStateInhibitPriority")
                this.inhibitUntil = savedInstanceState.getLong("viewStateInhibitUntil")
                currentFragment = fragmentManager.findFragmentById(R.id.mainFragment)
                alarmListFragment =
                    fragmentManager.findFragmentByTag("AlarmListFragment") as AlarmListFragment?
                    ?: run {
                        Log.d(TAG, "Creating new AlarmListFragment")
                        AlarmListFragment()
                    }
            }
        }
    }

    /**
     * Throws if fragment is null. The callbacks fire on every call, including a repeat switch to
     * the fragment already shown.
     */
    fun switchFragments(fragment: Fragment?, tag: String) {
        val transaction = fragmentManager.beginTransaction()
        transaction.replace(R.id.mainFragment, fragment!!, tag)
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
        transaction.commit()
        currentFragment = fragment

        if (fragment == alarmListFragment) {
            onAlarmViewShown.invoke()
        } else {
            onAlarmViewHidden.invoke()
        }
    }

    fun switchToAlarmListFragment() {
        Log.d(TAG, "Switching to home fragment")
        switchFragments(alarmListFragment, "AlarmListFragment")
    }

    /**
     * Returns true when the press is handled here: an HTML view first steps back in its own
     * history, and otherwise any other screen returns to the alarm list. On the alarm list it
     * returns false for the caller.
     */
    override fun goBack(): Boolean {
        if (currentFragment != alarmListFragment) {
            Log.d(TAG, "Not in home fragment, checking if current fragment can go back")
            if (currentFragment is HtmlViewFragment && (currentFragment as HtmlViewFragment).goBack())
                return true

            switchToAlarmListFragment()
            return true
        }
        return false
    }

    internal fun showUrl(url: String) {
        inhibit(30000, 60)
        switchFragments(HtmlViewFragment.newInstance(url, null) as Fragment, "HtmlViewFragment")
    }

    fun showHtml(html: String) {
        inhibit(30000, 60)
        switchFragments(HtmlViewFragment.newInstance(null, html) as Fragment, "HtmlViewFragment")
    }

    fun showActiveAlarms(highestPriority: Int) {
        Log.d(TAG, "showActiveAlarms($highestPriority)")
        if (!isInhibited(highestPriority)) {
            switchToAlarmListFragment()
        } else {
            Log.d(TAG, "Not showing active alarms because alarms below prio=$inhibitPriority are currently inhibited.")
        }
    }

    /**
     * Example: after showUrl at time T, inhibitUntil is T+30000 with priority 60. At T+10000 a
     * priority-50 alarm is held back, while a priority-60 alarm is not, because 60 < 60 is false.
     */
    private fun isInhibited(priority: Int): Boolean {
        return SystemClock.elapsedRealtime() < inhibitUntil && priority < inhibitPriority
    }

    fun inhibit(milliseconds: Int, priority: Int) {
        this.inhibitMilliseconds = milliseconds
        this.inhibitPriority = priority
        this.inhibitUntil = SystemClock.elapsedRealtime() + milliseconds
        popupHandler.inhibit(milliseconds, priority)
    }

    /**
     * Restarts the window from now with its last length and priority. If inhibit has never run,
     * the length is 0, so the window ends at once.
     */
    fun onUserInteraction() {
        this.inhibitUntil = SystemClock.elapsedRealtime() + inhibitMilliseconds
        popupHandler.inhibit(inhibitMilliseconds, this.inhibitPriority)
    }
}
