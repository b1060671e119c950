/*
 * Keeps one pending login-confirmation token, opens ConfirmLoginActivity for it with a matching
 * security notification, and tells registered listeners when that request is replaced or
 * cancelled. requestConfirmation and cancelRequest both reach cancel, which calls onCancel on
 * every listener while holding the listeners lock. The same lock also guards currentRequest.
 */
package se.drarezo.pager.confirmlogin

import android.app.Application
import android.content.Intent
import android.util.Log
import javax.inject.Inject
import javax.inject.Singleton
import se.drarezo.pager.client.NotificationBarHandler

@Singleton
class LoginConfirmationHandler @Inject constructor(
    private val context: Application,
    private val notificationBarHandler: NotificationBarHandler,
) {
    private val TAG: String = "ConfirmLogin"
    /**
     * Holds the token of the latest request so cancelRequest can compare against it. It is only
     * ever overwritten and is never set back to null.
     */
    private var currentRequest: String? = null
    private val listeners: ArrayList<ILoginConfirmationCancellationListener> = ArrayList()

    fun requestConfirmation(token: String) {
        synchronized(listeners) {
            // Listeners of the earlier request get onCancel before the new token replaces it.
            cancel()
            currentRequest = token
        }

        val intent = Intent(context, ConfirmLoginActivity::class.java)
        // NEW_TASK is needed because the context is the Application and not an Activity.
        // NO_HISTORY keeps the screen out of the back stack.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_NO_HISTORY
        intent.putExtra("token", token)
        context.startActivity(intent)

        notificationBarHandler.createSecurityNotification(intent)
    }

    fun cancelRequest(token: String) {
        // The notification is cleared even when the token check below returns early.
        notificationBarHandler.clearSecurityNotification()

        synchronized(listeners) {
            if (currentRequest != null) {
                // A non-matching token returns here, so a cancel for an older token cannot dismiss
                // a newer request. When the current token is null, nothing is cancelled.
                if (!currentRequest.equals(token)) {
                    return
                }

                cancel()
            }
        }
    }

    private fun cancel() {
        Log.d(TAG, "Cancelling")
        // The JVM lock is reentrant, so taking it again inside the callers' lock is allowed.
        // onCancel runs while the lock is held.
        synchronized(listeners) {
            for (listener in listeners) {
                listener.onCancel()
            }
        }
        Log.d(TAG, "Cancelled all")
    }

    fun addListener(listener: ILoginConfirmationCancellationListener) {
        synchronized(listeners) {
            listeners.add(listener)
            Log.d(TAG, "Added listener $listener")
        }
    }

    fun removeListener(listener: ILoginConfirmationCancellationListener) {
        synchronized(listeners) {
            listeners.remove(listener)
            Log.d(TAG, "Removed listener $listener")
        }

        notificationBarHandler.clearSecurityNotification()
    }
}
