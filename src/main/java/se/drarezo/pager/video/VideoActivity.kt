/*
 * Plays a camera video stream full screen on a TextureView, using a base URI and an optional
 * camera list taken from the launching intent's extras. onStart reads the extras, builds the
 * camera selector and custom action buttons, then calls loadCurrentCameraStream, which stops the
 * player and requests playback. requestPlayback and offerPlayback meet under lockObject, so
 * playback starts on whichever comes last: a URI request or an available surface. Player callbacks
 * switch the UI between progress, video and error, and the first stream start sends a VIDEO alarm
 * to PagerService. Menu buttons either finish the activity or call the ALARM RPC through a scope
 * that lives from onStart to onStop.
 */
package se.drarezo.pager.video

import android.content.Intent
import android.graphics.Paint
import android.graphics.SurfaceTexture
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.KeyEvent
import android.view.TextureView
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.ProgressBar
import android.widget.TextView

import com.github.clans.fab.FloatingActionButton
import com.github.clans.fab.FloatingActionMenu

import javax.inject.Inject

import org.json.JSONObject

import se.drarezo.pager.PagerApplication
import se.drarezo.pager.R
import se.drarezo.pager.client.NoticeSendingService
import se.drarezo.pager.client.PagerService
import se.drarezo.pager.client.RpcClient
import se.drarezo.pager.ui.AbstractPagerActivity
import se.drarezo.pager.ui.impl.CallKeyHandler
import se.drarezo.pager.ui.impl.KeypadBlocker
import se.drarezo.ui.FontIconDrawable

class VideoActivity : AbstractPagerActivity(), TextureView.SurfaceTextureListener {

    // Surface and playback request state is shared between threads and guarded by lockObject.
    private val lockObject = Object()
    /**
     * The URI most recently passed to requestPlayback; offerPlayback plays it when the surface
     * only arrives later.
     */
    private var currentUri: Uri? = null
    /**
     * Set when the texture becomes available and cleared when it is destroyed; non-null means a
     * request can play at once.
     */
    private var videoSurface: SurfaceTexture? = null
    /**
     * True when a URI was requested while no surface existed; offerPlayback clears it, so each
     * pending request starts the player once.
     */
    private var isWaitingForSurface = false
    /**
     * Set after the first VIDEO alarm and never cleared in this class, so VIDEO is sent once per
     * instance and every later onPause sends VIDEO_RESET.
     */
    internal var hasVideoAlarmBeenSent = false

    @Inject
    lateinit var rpcClient: RpcClient
    /**
     * Created in onStart and destroyed in onStop; executeAlarmRpc dereferences it with !!, so
     * alarm buttons rely on onStart having run.
     */
    private var rpcScope: RpcClient.RpcScope? = null

    private var alarmId: String? = null

    /**
     * Built in onStart from the extras; per-camera URIs append the encoded camera token to it as a
     * path segment.
     */
    private var baseUri: Uri? = null

    private var mainHandler: Handler? = null

    private var iconFont: Typeface? = null

    @Inject
    lateinit var player: FormatSelectingVideoPlayer

    /**
     * Filled only when all three camera arrays are present; when it is empty, index 0 is out of
     * range and the code falls back to baseUri and a format guessed from the URI.
     */
    private var cameras = ArrayList<CameraInfo>()

    /**
     * Set by the selector buttons and reset to 0 in onStart; any value not below cameras.size
     * takes the no-camera fallbacks.
     */
    private var currentCameraIndex = 0

    /**
     * Separates a resume after a pause, which must restart the stream, from the resume that
     * follows onStart, which has already loaded it.
     */
    private var isStreamStoppedByPause = false

    /**
     * Injection runs before super.onCreate and player.initialize because player is an injected
     * lateinit; requestWindowFeature must precede setContentView.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        val application = getApplication() as PagerApplication
        application.component().inject(this)

        super.onCreate(savedInstanceState)

        player.initialize(this)

        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        window.setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        iconFont = Typeface.createFromAsset(assets, "lasfont.ttf")

        setContentView(R.layout.activity_video)

        addPausableComponent(CallKeyHandler(this))
        addPausableComponent(KeypadBlocker())

        mainHandler = Handler()

        val videoSurfaceView = this.findViewById<TextureView>(R.id.videoTextureView)
        // From here on, surface availability reaches offerPlayback through
        // onSurfaceTextureAvailable.
        videoSurfaceView.surfaceTextureListener = this
    }

    /**
     * Hands the alarm to PagerService as a MENU_COMMAND intent, tagged with the alarmId taken from
     * the launching intent.
     */
    internal fun sendAlarm(alarmType: String) {
        val intent = Intent()
        intent.putExtra("menuCommand", "ALARM")
        intent.putExtra("alarmType", alarmType)
        intent.putExtra("alarmId", alarmId)
        intent.setClass(this, PagerService::class.java)
        intent.putExtra("command", PagerService.MENU_COMMAND)
        startService(intent)
    }

    /**
     * Returns true only for a back key press and never calls super, so no key event gets default
     * handling or reaches the views.
     */
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        return event.keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_DOWN
    }

    override fun onStart() {
        super.onStart()

        rpcScope = rpcClient.createScope()

        val intent = intent
        // The activity must be started with extras; without them the !! throws.
        val extras = intent.extras!!
        val scheme = extras.getString("scheme")
        val host = extras.getString("host")
        val port = extras.getString("port")
        val title = extras.getString("title")
        val path = extras.getString("path")
        alarmId = extras.getString("alarmId")

        baseUri = Uri.parse(scheme + "://" + host + ":" + port + "/" + (path ?: ""))

        findViewById<FloatingActionMenu>(R.id.cameraSelectorMenu).visibility = View.GONE

        val cameraNames = extras.getStringArray("cameraNames")
        val cameraTokens = extras.getStringArray("cameraTokens")
        val cameraFormats = extras.getStringArray("cameraFormats")
        // Indices come from cameraNames, so cameraTokens and cameraFormats must be at least as
        // long, or the array access throws.
        if (cameraNames != null && cameraTokens != null && cameraFormats != null) {
            findViewById<FloatingActionMenu>(R.id.cameraSelectorMenu).removeAllMenuButtons()
            cameras.clear()

            for (i in cameraNames.indices) {
                val cameraInfo = CameraInfo(cameraNames[i], cameraTokens[i], cameraFormats[i])

                val button = FloatingActionButton(this)
                button.labelText = cameraNames[i]
                button.setColorNormalResId(R.color.colorCameraSelectorButtonNormal)
                button.setColorPressedResId(R.color.colorCameraSelectorButtonPressed)
                // Each listener captures its own loop index i and reloads the stream for that
                // camera.
                button.setOnClickListener {
                    currentCameraIndex = i
                    loadCurrentCameraStream()
                }
                cameraInfo.button = button
                findViewById<FloatingActionMenu>(R.id.cameraSelectorMenu).addMenuButton(button)

                cameras.add(cameraInfo)
            }

            // Shown only with two or more cameras, since one camera leaves nothing to switch to.
            findViewById<FloatingActionMenu>(R.id.cameraSelectorMenu).visibility = if (cameras.size > 1) View.VISIBLE else View.GONE
        }

        // Every start reloads from the first camera and clears the pause flag, so the onResume
        // that follows does not load the stream a second time.
        currentCameraIndex = 0
        isStreamStoppedByPause = false
        loadCurrentCameraStream()

        // With no options passed, the menu gets a single Close button of type Finish.
        var options = extras.getParcelableArray("options")
        if (options == null) {
            val defaultOption = VideoMenuItem()
            defaultOption.icon = "\uea0f"
            defaultOption.name = "Close"
            defaultOption.type = "Finish"
            options = arrayOf(defaultOption)
        }

        findViewById<FloatingActionMenu>(R.id.customMenu).removeAllMenuButtons()

        for (o in options) {
            val item = o as VideoMenuItem
            val button = FloatingActionButton(this)
            // The icon string is a glyph drawn with the icon font loaded in onCreate.
            if (item.icon != null && item.icon!!.isNotEmpty()) {
                button.setImageDrawable(makeIcon(item.icon!!))
            }
            button.labelText = item.name
            button.setOnClickListener { onMenuButtonClicked(button, item) }
            findViewById<FloatingActionMenu>(R.id.customMenu).addMenuButton(button)
        }

        setTitle(title)
    }

    override fun onStop() {
        if (rpcScope != null) {
            rpcScope!!.destroy()
        }

        super.onStop()
    }

    /**
     * On a reply, onSuccess runs and then onCompletion, both on the UI thread; on an error only
     * onCompletion runs; status updates are ignored.
     */
    private fun executeAlarmRpc(serverContext: String, onSuccess: Runnable?, onCompletion: Runnable?) {

        rpcScope!!.callRpc("ALARM", serverContext, object : RpcClient.RpcReplyListener {
            override fun replyReceived(data: JSONObject) {
                Log.d(TAG, "Received reply")
                if (onSuccess != null) {
                    runOnUiThread(onSuccess)
                }
                if (onCompletion != null) {
                    runOnUiThread(onCompletion)
                }
            }

            override fun errorOccurred() {
                Log.d(TAG, "Error")
                if (onCompletion != null) {
                    runOnUiThread(onCompletion)
                }
            }

            override fun statusUpdated(isWaitingForConnection: Boolean, isCallSent: Boolean) {
            }
        })
    }

    /**
     * AlarmAndFinish finishes only on a successful reply, so after an error its button stays
     * disabled and spinning; Alarm re-enables its button on either outcome. Both need a non-null
     * action, and unknown types do nothing.
     */
    private fun onMenuButtonClicked(button: FloatingActionButton, item: VideoMenuItem) {
        when (item.type) {
            "Finish" -> finish()
            "AlarmAndFinish" -> {
                button.isEnabled = false
                button.setIndeterminate(true)
                executeAlarmRpc(item.action!!, Runnable { finish() }, null)
            }
            "Alarm" -> {
                button.isEnabled = false
                button.setIndeterminate(true)
                executeAlarmRpc(item.action!!, null, Runnable {
                    button.isEnabled = true
                    button.setIndeterminate(false)
                })
            }
        }
    }

    private fun makeIcon(iconFontCharacter: String): Drawable {
        val d = FontIconDrawable(this, iconFontCharacter, iconFont)
        d.setStyle(Paint.Style.FILL)
        d.actionBarSize()

        return d
    }

    /**
     * Shows the progress bar and stops the current playback before requesting the new URI, so only
     * one stream plays at a time.
     */
    private fun loadCurrentCameraStream() {
        setVideoInvisible()
        cleanup()
        updateCameraName()

        if (currentCameraIndex < cameras.size) {
            val uri = Uri.withAppendedPath(baseUri, Uri.encode(cameras[currentCameraIndex].token))
            requestPlayback(uri)
        } else {
            requestPlayback(baseUri!!)
        }
    }

    private fun cleanup() {
        player.stop()
    }

    /**
     * VIDEO_RESET is sent before the stream is stopped, and the flag makes onResume restart the
     * same camera.
     */
    override fun onPause() {
        if (hasVideoAlarmBeenSent) {
            sendAlarm("VIDEO_RESET")
        }
        super.onPause()
        cleanup()
        isStreamStoppedByPause = true
    }

    override fun onResume() {
        super.onResume()
        if (isStreamStoppedByPause) {
            isStreamStoppedByPause = false
            loadCurrentCameraStream()
        }
    }

    /**
     * The surface check and the waiting flag change together under the lock, and the player is
     * started outside it.
     */
    private fun requestPlayback(uri: Uri) {
        val shouldPlay: Boolean
        synchronized(lockObject) {
            currentUri = uri
            shouldPlay = videoSurface != null
            if (!shouldPlay) {
                isWaitingForSurface = true
            }
        }
        if (shouldPlay) {
            playUri(currentUri!!)
        }
    }

    /**
     * Plays only if a request is pending, so a surface that appears again without a new request
     * does not restart the stream.
     */
    private fun offerPlayback(surfaceTexture: SurfaceTexture) {
        val shouldPlay: Boolean
        synchronized(lockObject) {
            videoSurface = surfaceTexture
            shouldPlay = isWaitingForSurface
            if (shouldPlay) {
                isWaitingForSurface = false
            }
        }
        if (shouldPlay) {
            playUri(currentUri!!)
        }
    }

    /**
     * Example: last segment "stream.mjpeg" gives "mjpeg"; "stream", ".hidden" and "stream." all
     * give "".
     */
    private fun getFormatFromUri(uri: Uri): String {
        val path = uri.lastPathSegment

        if (path != null) {
            val dotPos = path.lastIndexOf('.')
            if (dotPos > 0 && dotPos < path.length - 1) {
                return path.substring(dotPos + 1)
            }
        }
        return ""
    }

    private fun playUri(uri: Uri) {
        // A configured camera's format wins; only without a camera is the format taken from the
        // URI's extension.
        val format = if (currentCameraIndex < cameras.size) cameras[currentCameraIndex].format else getFormatFromUri(uri)

        // Both callbacks post their work with runOnUiThread, so the player may call them from any
        // thread.
        player.play(format, currentUri, videoSurface, object : IVideoPlayer.Callback {
            override fun onError(message: String) {
                runOnUiThread {
                    NoticeSendingService.sendWarning(this@VideoActivity, "Failed to load video stream", "" + uri + "\n" + message)
                    showError(R.string.video_failed_to_load)
                }
            }

            override fun onStreamingStarted() {
                runOnUiThread {
                    setVideoVisible()
                    if (!hasVideoAlarmBeenSent) {
                        sendAlarm("VIDEO")
                        hasVideoAlarmBeenSent = true
                    }
                }
            }
        })
    }

    override fun onSurfaceTextureAvailable(surfaceTexture: SurfaceTexture, width: Int, height: Int) {
        Log.d(TAG, "SurfaceTextureAvailable")
        offerPlayback(surfaceTexture)
    }

    override fun onSurfaceTextureSizeChanged(surfaceTexture: SurfaceTexture, width: Int, height: Int) {
        Log.d(TAG, "SurfaceSizeChanged")
    }

    /**
     * Returning true lets the TextureView release the texture; clearing videoSurface makes later
     * requests wait for a new surface.
     */
    override fun onSurfaceTextureDestroyed(surfaceTexture: SurfaceTexture): Boolean {
        Log.d(TAG, "SurfaceDestroyed")
        synchronized(lockObject) {
            videoSurface = null
        }
        return true
    }

    override fun onSurfaceTextureUpdated(surfaceTexture: SurfaceTexture) {
    }

    private fun updateCameraName() {
        val textView = findViewById<TextView>(R.id.cameraNameTextView)
        if (currentCameraIndex < cameras.size) {
            textView.text = cameras[currentCameraIndex].name
        } else {
            textView.text = ""
        }
    }

    /**
     * Hides the button for the camera on screen, so the menu offers only the other cameras.
     */
    private fun updateCameraButtonVisibility() {
        for (i in cameras.indices) {
            val button = cameras[i].button
            button?.visibility = if (i == currentCameraIndex) View.GONE else View.VISIBLE
        }
    }

    internal fun setVideoVisible() {
        val videoSurfaceView = findViewById<TextureView>(R.id.videoTextureView)
        videoSurfaceView.visibility = View.VISIBLE
        val videoProgressBar = findViewById<ProgressBar>(R.id.videoProgressBar)
        videoProgressBar.visibility = View.INVISIBLE
        val errorMessageText = findViewById<TextView>(R.id.errorMessageTextView)
        errorMessageText.visibility = View.INVISIBLE
        updateCameraButtonVisibility()
    }

    private fun setVideoInvisible() {
        val videoProgressBar = findViewById<ProgressBar>(R.id.videoProgressBar)
        videoProgressBar.visibility = View.VISIBLE
        val errorMessageText = findViewById<TextView>(R.id.errorMessageTextView)
        errorMessageText.visibility = View.INVISIBLE
        updateCameraButtonVisibility()
    }

    /**
     * Takes a string resource id and shows only the error text, hiding both the video and the
     * progress bar.
     */
    internal fun showError(id: Int) {
        val videoSurfaceView = findViewById<TextureView>(R.id.videoTextureView)
        videoSurfaceView.visibility = View.INVISIBLE
        val videoProgressBar = findViewById<ProgressBar>(R.id.videoProgressBar)
        videoProgressBar.visibility = View.INVISIBLE
        val errorMessageText = findViewById<TextView>(R.id.errorMessageTextView)
        errorMessageText.visibility = View.VISIBLE
        findViewById<TextView>(R.id.errorMessageTextView).setText(id)
        updateCameraButtonVisibility()
    }

    private fun setTitle(title: String?) {
        val titleTextView = findViewById<TextView>(R.id.videoTitleTextView)
        titleTextView.text = title
    }

    /**
     * The button is kept so updateCameraButtonVisibility can hide the entry for the camera being
     * shown.
     */
    class CameraInfo constructor(val name: String, val token: String, val format: String) {
        var button: FloatingActionButton? = null
    }

    companion object {

        private val TAG = "Video"
    }
}
