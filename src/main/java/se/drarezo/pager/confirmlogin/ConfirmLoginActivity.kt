/*
 * Shows a yes/no prompt for the login confirmation request whose token arrives in the starting
 * intent, and sends the answer through the LoginConfirmationSender. While resumed, it listens to
 * the LoginConfirmationHandler so that a cancellation from the server closes the prompt.
 */
package se.drarezo.pager.confirmlogin

import android.os.Bundle
import android.util.Log
import android.widget.Button

import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.lifecycleScope

import javax.inject.Inject

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import se.drarezo.pager.PagerApplication
import se.drarezo.pager.R
import se.drarezo.pager.databinding.ConfirmLoginBinding

class ConfirmLoginActivity : AppCompatActivity(), ILoginConfirmationCancellationListener {

    @Inject
    lateinit var confirmationHandler: LoginConfirmationHandler

    @Inject
    lateinit var confirmationSender: LoginConfirmationSender

    lateinit var viewModel: ConfirmLoginViewModel
    private val TAG = "ConfirmLogin"

    /**
     * Called by the confirmation handler, possibly off the main thread, so finish is posted to the
     * UI thread.
     */
    override fun onCancel() {
        Log.d(TAG, "Cancelling $this")
        runOnUiThread { finish() }
        Log.d(TAG, "Cancelled $this")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        (applicationContext as PagerApplication).component().inject(this)
        val binding = DataBindingUtil.setContentView<ConfirmLoginBinding>(this, R.layout.activity_confirm_login)
        viewModel = ConfirmLoginViewModel()
        binding.lifecycleOwner = this
        binding.viewModel = viewModel

        // A missing token extra throws NullPointerException and the activity fails to start.
        val token = intent?.getStringExtra("token") ?: throw NullPointerException()
        findViewById<Button>(R.id.yesButton).setOnClickListener {
            // The answer is sent on the IO dispatcher and the activity finishes at once, without
            // waiting for the send.
            lifecycleScope.launch(Dispatchers.IO) { confirmationSender.sendConfirmation(token, true) }
            finish()
        }
        findViewById<Button>(R.id.noButton).setOnClickListener {
            lifecycleScope.launch(Dispatchers.IO) { confirmationSender.sendConfirmation(token, false) }
            finish()
        }
    }

    override fun onResume() {
        super.onResume()
        // Registered only while resumed, so a cancellation arriving while paused does not reach
        // this activity.
        confirmationHandler.addListener(this)
    }

    override fun onPause() {
        super.onPause()
        confirmationHandler.removeListener(this)
    }

}
