/*
 * Shows one record fetched over RPC as a list of name/value rows. onCreate binds the ListView to
 * an adapter that reads the same recordFields list this activity fills. Each onStart opens a fresh
 * RPC scope and requests the record named by the "targetId" extra. The reply is applied on the UI
 * thread: it sets the title, rebuilds recordFields and notifies the adapter. onStop destroys the
 * scope, so every stop/start pair issues a new request.
 */
package se.drarezo.pager.records

import android.os.Bundle
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.widget.ListView
import androidx.appcompat.app.ActionBar
import androidx.appcompat.widget.Toolbar
import com.crashlytics.android.Crashlytics
import javax.inject.Inject
import org.json.JSONException
import org.json.JSONObject
import se.drarezo.pager.PagerApplication
import se.drarezo.pager.R
import se.drarezo.pager.client.RpcClient
import se.drarezo.pager.ui.FullScreenModeConfiguringActivity
import se.drarezo.utils.logging.IBxoLog

class RecordBrowserActivity : FullScreenModeConfiguringActivity() {
    /**
     * Created in onCreate around recordFields itself, so changing that list and calling
     * notifyDataSetChanged is how rows refresh.
     */
    private lateinit var adapter: RecordFieldListAdapter
    @Inject
    lateinit var log: IBxoLog
    @Inject lateinit var rpcClient: RpcClient
    /**
     * Holds the scope made in onStart until onStop destroys it; it is null before the first start.
     */
    private var rpcScope: RpcClient.RpcScope? = null
    /**
     * Shared with the adapter by reference, and changed only inside the runOnUiThread block below,
     * where the ListView also reads it.
     */
    val recordFields = mutableListOf<RecordField>()

    val TAG = "RecordBrowser"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        (application as PagerApplication).component().inject(this)

        setContentView(R.layout.activity_record_browser)

        val toolbar = findViewById<View>(R.id.toolbar) as Toolbar
        setSupportActionBar(toolbar)

        val listView = findViewById<View>(R.id.listViewRecordFields) as ListView
        adapter = RecordFieldListAdapter(this, recordFields)
        listView.adapter = adapter
        listView.setDivider(null)

        // The !! relies on setSupportActionBar having installed the toolbar above; called earlier,
        // supportActionBar would be null and this would throw.
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                // The up arrow closes this screen instead of navigating to a parent.
                finish()

                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onStart() {
        val scope = rpcClient.createScope()
        rpcScope = scope

        val startIntent = intent
        // Starting without extras throws here.
        val extras = startIntent.extras!!
        val targetId = extras.getString("targetId")

        // Placeholder until a reply supplies the record header; it stays if the call fails.
        supportActionBar!!.title = "Loading..."

        log.log(Log.DEBUG, TAG, "Requesting record: ${targetId}.")
        // Build the request through JSONObject so the id is escaped properly.
        val request = JSONObject().put("recordId", targetId.toString()).toString()
        // Expected reply shape: {"header": text, "fields": [{"header": text, "values": [text,
        // ...]}, ...]}.
        scope.callRpc("OR_GET_RECORD", request, object: RpcClient.RpcReplyListener {
            override fun replyReceived(data: JSONObject) {
                log.log(Log.VERBOSE, TAG, "Received reply for record: ${targetId}.")

                // List changes and the adapter notification run on the UI thread, where the
                // ListView reads recordFields.
                runOnUiThread {
                    try {
                        val actionBar: ActionBar? = supportActionBar
                        actionBar!!.title = data.getString("header")

                        // Clearing first makes a later reply replace the rows instead of appending
                        // to them.
                        recordFields.clear()

                        val fields = data.getJSONArray("fields")
                        for (i in 0 until fields.length()) {
                            val field = fields.getJSONObject(i)
                            val name = field.getString("header")

                            // Values are joined with a space after each one, so ["a", "b"] gives
                            // "a b " and an empty array gives "".
                            val valueBuilder = StringBuilder()
                            val values = field.getJSONArray("values")
                            for (j in 0 until values.length()) {
                                valueBuilder.append(values.getString(j))
                                valueBuilder.append(" ")
                            }

                            val value = valueBuilder.toString()
                            recordFields.add(RecordField(name, value))
                        }

                        adapter.notifyDataSetChanged()
                    } catch (e: JSONException) {
                        // Fields added before the malformed entry stay in the list and are shown,
                        // and the title may already be updated.
                        adapter.notifyDataSetChanged()
                        Crashlytics.logException(e)
                    }
                }
            }

            // Only logged; the list keeps its previous rows and the title keeps "Loading...".
            override fun errorOccurred() {
                log.log(Log.INFO, TAG, "Failed to load record: ${targetId}.")
            }

            override fun statusUpdated(isWaitingForConnection: Boolean, isCallSent: Boolean) {

            }
        })

        super.onStart()
    }

    override fun onStop() {
        // The ?. skips this when onStart never created a scope.
        rpcScope?.destroy()

        super.onStop()
    }

    /**
     * Only delegates, so nothing about the record is kept; it is requested again on the next
     * onStart.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
    }
}
