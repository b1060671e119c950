package se.drarezo.pager.confirmlogin

/**
 * Receives notice that a pending login confirmation was cancelled.
 */
interface ILoginConfirmationCancellationListener {
    fun onCancel()
}
