/*
 * Sends the user's accept or reject answer for a login token as a LoginConfirmationMessage,
 * through the client from FlexClientProvider.
 */
package se.drarezo.pager.confirmlogin

import javax.inject.Inject
import javax.inject.Singleton
import se.drarezo.flexudp.messages.LoginConfirmationMessage
import se.drarezo.pager.client.FlexClientProvider

@Singleton
class LoginConfirmationSender @Inject constructor(val clientProvider: FlexClientProvider) {
    fun sendConfirmation(token: String, isConfirmed: Boolean) {
        val client = clientProvider.client
        // With no client, or an offline one, the answer is dropped with no error and no retry.
        if (client != null && client.isOnline) {
            client.sendMessage(LoginConfirmationMessage(token, isConfirmed), null)
        }
    }
}
