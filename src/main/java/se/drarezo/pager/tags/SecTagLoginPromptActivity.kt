/*
 * Runs a secure NFC tag login by rotating the tag's secret and then checking a password. The tag
 * and its stored data arrive in the launching intent. handleIntent calls useTag, which reports the
 * old and new secret to the server and then calls writeAndConfirm to write the new secret and read
 * it back. Once the server confirms the tag, the user can enter a password, and login sends the
 * password with the confirmed secret before opening role selection. All RPC replies are posted to
 * the main-looper handler, and UiState turns each outcome into view model flags and a message.
 */
package se.drarezo.pager.tags

import android.content.Intent
import android.nfc.NfcAdapter
import android.nfc.Tag
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Base64
import android.view.MenuItem
import android.widget.Button
import androidx.databinding.DataBindingUtil
import javax.inject.Inject
import org.json.JSONObject
import se.drarezo.pager.PagerApplication
import se.drarezo.pager.R
import se.drarezo.pager.analytics.EventReportingService
import se.drarezo.pager.client.RpcClient
import se.drarezo.pager.databinding.SecTagLoginPromptBinding
import se.drarezo.pager.login.RoleInfo
import se.drarezo.pager.login.RoleSelectionActivity
import se.drarezo.pager.ui.FullScreenModeConfiguringActivity
import se.drarezo.utils.bytesToHexString
import se.drarezo.utils.json.jsonObject

class SecTagLoginPromptActivity : FullScreenModeConfiguringActivity() {

	/**
	 * Set by writeAndConfirm when a read-back fails. The reader callback clears it before
	 * retrying, so each failure allows exactly one more attempt.
	 */
	private var doRetry: Boolean = false
	/**
	 * Bound to the main looper, so RPC replies and NFC discoveries run their callbacks on the UI
	 * thread.
	 */
	private val handler: Handler = Handler(Looper.getMainLooper())
	private lateinit var eventReportingService: EventReportingService
	lateinit var viewModel: SecTagLoginPromptViewModel
	private var rpcScope: RpcClient.RpcScope? = null
	@Inject
	lateinit var rpcClient: RpcClient
	@Inject
	lateinit var secTagCommunicator: SecTagCommunicator
	@Inject
	lateinit var tagReader: ForegroundTagReader

	private var loginButton: Button? = null

	/**
	 * Starts as the data from the intent and is replaced by the read-back data once the server
	 * confirms it. The login button sends this value.
	 */
	private var tagData: SecTagData? = null

	/**
	 * The data holding the new secret to write again when the next tag is discovered.
	 */
	private var retryTagData: SecTagData? = null
	/**
	 * The login serial is derived from this tag's id, which is converted with bytesToHexString.
	 */
	private var currentTag: Tag? = null
	/**
	 * Its methods write to viewModel, so they only work after onCreate has assigned it.
	 */
	internal var state: UiState = UiState()

	companion object {
		// Intent extra key for the parcelable SecTagData that handleIntent reads.
		val EXTRA_TAG_DATA = "se.drarezo.pager.tags.EXTRA_TAG_DATA"
	}

	override fun onCreate(b: Bundle?) {
		super.onCreate(b)
		(applicationContext as PagerApplication).component().inject(this)
		val binding: SecTagLoginPromptBinding = DataBindingUtil.setContentView(this, R.layout.activity_login_sectag)
		viewModel = SecTagLoginPromptViewModel()
		binding.lifecycleOwner = this
		binding.viewModel = viewModel
		eventReportingService = EventReportingService(this)
		setSupportActionBar(findViewById(R.id.toolbar))
		supportActionBar?.setDisplayHomeAsUpEnabled(true)
		supportActionBar?.setTitle(R.string.login_form_header)

		loginButton = findViewById(R.id.buttonOk)

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			tagReader.setReaderCallback(object : NfcAdapter.ReaderCallback {
				override fun onTagDiscovered(tag: Tag?) {
					// Discoveries are ignored unless a failed write is pending. The retry writes
					// the same new secret to the newly discovered tag.
					if (doRetry) {
						doRetry = false

						// Retry writing & confirming tag
						handler.post { writeAndConfirm(tag, retryTagData) }
					}
				}
			})
		} else {
			state.showTerminalError("Secure tag login is not possible on this device.")
		}

		// Relies on currentTag and tagData having been set by handleIntent and the confirm step.
		loginButton!!.setOnClickListener {
			val serial = currentTag!!.id.bytesToHexString()
			val tagData = this.tagData!!
			val password = viewModel.password.value!!

			// The callback receives (roles, active, title), while loggedInWithRoles takes (active,
			// roles, title), so the arguments are reordered here.
			login(serial, tagData, password, {
				roles: Array<RoleInfo?>, active: Array<String>, title: String ->

				eventReportingService.reportUserLogin(true)
				state.loggedInWithRoles(active, roles, title)
			}, {
				state.retryPasswordEntry("Login failed.")
			})
		}

		// Must be created before handleIntent, because the tag flow immediately calls rpcScope!!.
		rpcScope = rpcClient.createScope()

		// Keeps password entry disabled until the server confirms the tag.
		state.busy()

		handleIntent(intent)
	}

	override fun onDestroy() {
		super.onDestroy()

		// Releases the scope created in onCreate.
		rpcScope!!.destroy()
	}

	private fun handleIntent(intent: Intent) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			// Both extras are required, since the !! below throws if either is absent.
			currentTag = intent.getParcelableExtra<Tag>(NfcAdapter.EXTRA_TAG)
			tagData = intent.getParcelableExtra<SecTagData>(EXTRA_TAG_DATA)
			viewModel.message.value = "Updating tag for ${tagData!!.username}..."
			useTag(currentTag!!, tagData!!)
		} else {
			state.showTerminalError("BXO SecTag not supported on this version of Android")
		}
	}

	override fun onNewIntent(intent: Intent) {
		super.onNewIntent(intent)
	}

	override fun onOptionsItemSelected(item: MenuItem): Boolean {
		if (item.getItemId() == android.R.id.home) {
			finish()
		}
		return super.onOptionsItemSelected(item)
	}

	/**
	 * The server receives the tag hardware id as "serial", while the new SecTagData keeps the
	 * serial number from the old data. The tag is only written after the server accepts the old
	 * secret.
	 */
	private fun useTag(tag: Tag, tagData: SecTagData) {
		val tagId: String = tag.id.bytesToHexString()
		val serial: String = tagData.serialNumber
		val user: String = tagData.username

		// Step 1: generate new secret
		val newSecret: ByteArray = secTagCommunicator.generateSecret()
		val newTagData = SecTagData(serial, user, newSecret)

		// Step 2: Report secret to server
		reportTagUseToServer(tagId, tagData, newSecret, {
			// Step 3: Write and confirm secret data to tag
			writeAndConfirm(tag, newTagData)
		}, {
			state.showTerminalError("Communication error, please try again.")
		}, {
			state.showTerminalError("Invalid tag.")
		})
	}

	/**
	 * A null or mismatching read-back means the write is unconfirmed. The tag and data are kept so the next
	 * discovered tag triggers one more write-and-confirm with the same new secret.
	 */
	private fun writeAndConfirm(tag: Tag?, newTagData: SecTagData?) {
		secTagCommunicator.writeTag(tag, newTagData)
		val confirmed: SecTagData? = secTagCommunicator.readTag(tag)
		// Arrays.equals compares the contents of the secrets, so a read-back counts only if it
		// holds the exact new secret.
		if (confirmed == null || !java.util.Arrays.equals(confirmed.secret, newTagData?.secret)) {
			this.currentTag = tag
			this.retryTagData = newTagData
			this.doRetry = true

			// Ask user to scan tag again in order to retry updating write secret and confirming.
			state.forceRetry()
		} else {
			// The server is sent the data as it was read back from the tag, not the data that was
			// written.
			confirmTagWritten(tag!!.id.bytesToHexString(), confirmed, {
				// Step 4: Server confirmed the tag, allow password entry
				tagData = confirmed
				state.enablePasswordEntry(tagData!!.username)
			}, {
				// Failed to confirm with server.
				state.showTerminalError("Failed to confirm tag use, please try again.")
			})
		}
	}

	/**
	 * Any reply whose "error" is 0 or missing counts as success. For example, {"error":2} leads to
	 * onVerificationFailure, and a transport error leads to onCommunicationFailure.
	 */
	private fun reportTagUseToServer(serial: String, secTagData: SecTagData, newSecret: ByteArray, onSuccess: () -> Unit, onCommunicationFailure: () -> Unit, onVerificationFailure: () -> Unit) {
		// Secrets are encoded with Base64 flag 0, which is Base64.DEFAULT.
		val serverCall = jsonObject {
			"user" to secTagData.username
			"serial" to serial
			"oldSecret" to Base64.encodeToString(secTagData.secret, 0)
			"newSecret" to Base64.encodeToString(newSecret, 0)
		}.toString()

		rpcScope!!.callRpc("SEC_USE_TAG", serverCall, object : RpcClient.RpcReplyListener {
			override fun statusUpdated(isWaitingForConnection: Boolean, isCallSent: Boolean) {
				// Ignore
			}
			override fun replyReceived(data: JSONObject) {
				if (data.optInt("error", 0) == 0) {
					// Success
					handler.post { onSuccess() }
				} else {
					// User should retry
					handler.post { onVerificationFailure() }
				}
			}
			override fun errorOccurred() {
				handler.post { onCommunicationFailure() }
			}
		})
	}

	/**
	 * Reply errors and transport errors both lead to onFailure.
	 */
	private fun confirmTagWritten(serial: String, secTagData: SecTagData, onSuccess: () -> Unit, onFailure: () -> Unit) {
		val serverCall = jsonObject {
			"serial" to serial
			"secret" to Base64.encodeToString(secTagData.secret, 0)
		}.toString()

		rpcScope!!.callRpc("SEC_CONFIRM_TAG", serverCall, object : RpcClient.RpcReplyListener {
			override fun statusUpdated(isWaitingForConnection: Boolean, isCallSent: Boolean) {
				// Ignore
			}
			override fun replyReceived(data: JSONObject) {
				if (data.optInt("error", 0) == 0) {
					// Success
					handler.post { onSuccess() }
				} else {
					// User should retry, fail for now
					handler.post { onFailure() }
				}
			}
			override fun errorOccurred() {
				// Fail, user should retry
				handler.post { onFailure() }
			}
		})
	}

	/**
	 * A successful reply is turned into role arrays on the RPC callback thread, and only the final
	 * callback is posted to the main thread.
	 */
	internal fun login(serial: String, secTagData: SecTagData, password: String, onSuccess: (Array<RoleInfo?>, Array<String>, String) -> Unit, onFailure: () -> Unit) {
		val serverCall = jsonObject {
			"user" to secTagData.username
			"serial" to serial
			"password" to password
			"secret" to Base64.encodeToString(secTagData.secret, 0)
		}.toString()

		rpcScope!!.callRpc("SEC_LOGIN", serverCall, object : RpcClient.RpcReplyListener {
			override fun statusUpdated(isWaitingForConnection: Boolean, isCallSent: Boolean) {
				// Ignore
			}
			override fun replyReceived(data: JSONObject) {
				if (data.optInt("error", 0) == 0) {
					// The title falls back to "" when missing. The two role arrays are read with
					// getJSONArray, which throws if either is absent.
					val title = data.optString("title", "")
					val availableRoles = data.getJSONArray("availableRoles")
					val activeRoles = data.getJSONArray("activeRoles")
					val availableRolesArray = arrayOfNulls<RoleInfo>(availableRoles.length())
					// The range 0..length-1 is empty when there are no roles. For example, three
					// roles fill indices 0, 1 and 2.
					for (i in 0..availableRoles.length() - 1) {
						val obj = availableRoles.getJSONObject(i)
						val id = obj.getString("id")
						val name = obj.getString("name")
						// A role without "users" gets 0.
						val users = obj.optInt("users", 0)
						availableRolesArray[i] = RoleInfo(id, name, users)
					}

					val activeRolesArray = Array(activeRoles.length()) {
						activeRoles.getString(it)
					}
					// Success
					handler.post { onSuccess(availableRolesArray, activeRolesArray, title) }
				} else {
					// User should retry, fail for now
					handler.post { onFailure() }
				}
			}
			override fun errorOccurred() {
				// Fail, user should retry
				handler.post { onFailure() }
			}
		})
	}

	override fun onResume() {
		super.onResume()
		// The reader activity is set before onResume so that the reader knows which activity to
		// use.
		tagReader.setReaderActivity(this)
		tagReader.onResume()
	}

	override fun onPause() {
		// The reader is paused before super.onPause.
		tagReader.onPause()
		super.onPause()
	}

	/**
	 * Each method sets a fixed combination of busy, failed and can-enter-password flags together
	 * with the message.
	 */
	inner class UiState() {
		fun busy() {
			viewModel.isBusy.value = true
			viewModel.canEnterPassword.value = false
		}

		fun enablePasswordEntry(username: String) {
			viewModel.isBusy.value = false
			viewModel.hasFailed.value = false
			viewModel.message.value = "Please enter password for ${username}"
			viewModel.canEnterPassword.value = true
		}

		/**
		 * Clears the typed password so the user has to enter it again.
		 */
		fun retryPasswordEntry(message: String) {
			viewModel.hasFailed.value = true
			viewModel.message.value = message
			viewModel.isBusy.value = false
			viewModel.password.value = ""
			viewModel.canEnterPassword.value = true
		}

		fun showTerminalError(message: String) {
			viewModel.hasFailed.value = true
			viewModel.message.value = message
			viewModel.isBusy.value = false
			viewModel.canEnterPassword.value = false
		}

		/**
		 * Remains busy while it waits for the next tag discovery to retry the write.
		 */
		fun forceRetry() {
			viewModel.isBusy.value = true
			viewModel.canEnterPassword.value = false
			viewModel.message.value = "Tag update failed! Please scan the tag again..."
		}

		fun loggedIn() {
			finish()
		}

		/**
		 * Closes this activity and starts RoleSelectionActivity. filterNotNull drops any empty
		 * role slots.
		 */
		fun loggedInWithRoles(activeRoles: Array<String>, roles: Array<RoleInfo?>, title: String) {
			finish()
			RoleSelectionActivity.start(this@SecTagLoginPromptActivity) {
				it.active = activeRoles.toCollection(ArrayList())
				it.roles = roles.filterNotNull().toCollection(ArrayList())
				it.title = title
			}
		}
	}
}
