/*
 * Lets the user attach a position to a beacon id and register the pair through an RPC. onCreate
 * binds a view model to the layout and opens an RpcScope, and onDestroy destroys that scope.
 * onResume copies the beacon id from the launching intent into the view model. The add menu item
 * sends BE_ADD_BEACON with both values. A progress dialog follows the call's status. A reply with
 * error 0 closes the activity, and any other outcome shows a snackbar.
 */
package se.drarezo.pager.beacons

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.google.android.material.snackbar.Snackbar

import javax.inject.Inject

import org.json.JSONException
import org.json.JSONObject

import se.drarezo.pager.PagerApplication
import se.drarezo.pager.R
import se.drarezo.pager.client.RpcClient
import se.drarezo.pager.databinding.BeaconAddingBinding
import se.drarezo.pager.ui.impl.RpcDialogHandler
import se.drarezo.utils.json.jsonObject
import se.drarezo.utils.logging.IBxoLog

class BeaconAddingActivity : AppCompatActivity() {

    /**
     * Both fields are bound to the layout. position starts as an empty string, while beaconId
     * stays null until onResume sets it.
     */
    class BeaconAddingViewModel : ViewModel() {
        val position = MutableLiveData<String>("")
        val beaconId = MutableLiveData<String>()
    }

    companion object {
        val EXTRA_BEACON_ID = "se.drarezo.pager.tags.EXTRA_BEACON_ID"
    }

    private val TAG = "BeaconAdder"

    private var rpcScope : RpcClient.RpcScope? = null
    private var dialogHandler : RpcDialogHandler? = null
    private var beaconId : String? = null;

    private lateinit var viewModel : BeaconAddingViewModel
    @Inject             lateinit var rpcClient : RpcClient
    @Inject             lateinit var log : IBxoLog

    override fun onCreate(savedInstanceState: Bundle?) {
        val app = application as PagerApplication
        // The fields have to be injected before rpcClient is used to create the scope below.
        app.component().inject(this)
        super.onCreate(savedInstanceState)
        val binding = DataBindingUtil.setContentView<BeaconAddingBinding>(this, R.layout.activity_beacon_adding)
        // A new instance is built on every onCreate instead of coming from a provider, so its
        // values last only as long as this activity instance.
        viewModel = BeaconAddingViewModel()
        // Without a lifecycle owner, changes to the LiveData fields would not reach the bound
        // views.
        binding.setLifecycleOwner(this)
        binding.setViewModel(viewModel)
        val toolbar: Toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)
        val actionBar = supportActionBar
        actionBar?.setDisplayHomeAsUpEnabled(true)
        rpcScope = rpcClient.createScope()
        dialogHandler = RpcDialogHandler(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        rpcScope!!.destroy()
    }

    override fun onCreateOptionsMenu(menu: Menu) : Boolean {
        menuInflater.inflate(R.menu.beacon_adding_menu, menu)
        return true
    }

    override fun onResume(){
        super.onResume()
        val intent: Intent = getIntent()
        // Each resume overwrites the id with the extra, which is null if the intent lacks
        // EXTRA_BEACON_ID.
        viewModel.beaconId.value = intent.getStringExtra(EXTRA_BEACON_ID)
    }

    override fun onOptionsItemSelected(item : MenuItem) : Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                finish()
            }

            R.id.beacon_adding_add_item -> {
                // Requires the beacon id to hold a value when the add item is chosen; the position
                // starts empty.
                addBeacon(viewModel.beaconId.value!!, viewModel.position.value!!, {finish()}, {
                    Snackbar.make(findViewById(R.id.textViewBeaconId), "Failed to add beacon", Snackbar.LENGTH_LONG)
                            .setAction("Action", null).show()})
            }

            else -> {
                return super.onOptionsItemSelected(item)
            }
        }

        // Returning true marks both the home and the add item as handled.
        return true
    }

    /**
     * Sends id and position as JSON and reports the result through exactly one of the two
     * callbacks. If building the JSON throws a JSONException, it is only logged and neither
     * callback runs.
     */
    private fun addBeacon(id : String?, position : String, onSuccess : () -> Unit, onFailure : () -> Unit) {
        try {
            val json = jsonObject {
                "beaconId" to id
                "position" to position
            }.toString()

            rpcScope!!.callRpc("BE_ADD_BEACON", json, object : RpcClient.RpcReplyListener {
                override fun replyReceived(data : JSONObject) {
                    dialogHandler!!.dismiss()
                    // A reply without an "error" key reads as -1 and so counts as a failure. For
                    // example, {"error":0} calls onSuccess, while {"error":3} logs and calls
                    // onFailure.
                    val error = data.optInt("error", -1)

                    if (error == 0) {
                        onSuccess()
                    } else {
                        log.log(4, TAG, "Failed to add beacon. Id = " + id + ", error = " + error)
                        onFailure()
                    }
                }

                override fun errorOccurred () {
                    dialogHandler!!.dismiss()
                    log.log(4, TAG, "Failed to add beacon. Id = " + id!!)
                    onFailure()
                }

                // The dialog is shown again on each status change with the current waiting and
                // sent flags. The reply and error paths both dismiss it.
                override fun statusUpdated(waitingForConnection : Boolean, callSent : Boolean) {
                    dialogHandler!!.show("ADD BEACON", waitingForConnection, callSent)
                }
            })
        } catch (e : JSONException) {
            log.log(5, TAG, "JSON exception while adding beacon: " + e)
        }
    }
}
