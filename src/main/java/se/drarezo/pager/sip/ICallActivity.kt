/*
 * Callback that receives each call state with a header and message.
 */
package se.drarezo.pager.sip

interface ICallActivity {
    enum class CallState { Unknown, Calling, Failed, Connected, Disconnecting, Ended }

    fun setState(state: CallState, header: String, message: String)
}
