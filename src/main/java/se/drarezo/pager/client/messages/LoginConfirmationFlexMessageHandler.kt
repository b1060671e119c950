/*
 * Passes login confirmation messages from the server to the LoginConfirmationHandler, keyed by the
 * message token.
 */
package se.drarezo.pager.client.messages

import android.util.Log

import javax.inject.Inject

import se.drarezo.flexudp.messages.FlexMessage
import se.drarezo.flexudp.messages.LoginConfirmationMessage
import se.drarezo.pager.client.PagerStateProvider
import se.drarezo.pager.confirmlogin.LoginConfirmationHandler
import se.drarezo.utils.logging.IBxoLog

class LoginConfirmationFlexMessageHandler @Inject constructor(
    stateProvider: PagerStateProvider,
    private val confirmationHandler: LoginConfirmationHandler,
    private val bxoLog: IBxoLog
) : AbstractFlexMessageHandler(stateProvider) {

    private val TAG = "ConfirmLogin"

    override fun handleMessage(message: FlexMessage) {
        // A message of any other type throws ClassCastException.
        val confirmationMessage = message as LoginConfirmationMessage

        // A pending message starts a confirmation request for the token; any other message cancels
        // the request with that token.
        if (confirmationMessage.isPending) {
            bxoLog.log(Log.DEBUG, TAG, "Received login confirmation request.")
            confirmationHandler.requestConfirmation(confirmationMessage.token)
        } else {
            bxoLog.log(Log.DEBUG, TAG, "Received login confirmation request cancellation.")
            confirmationHandler.cancelRequest(confirmationMessage.token)
        }
    }

}
