package com.ralberix.android.qrscanning

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.otaliastudios.cameraview.CameraView
import com.ralberix.android.R

/**
 * Camera screen with a capture button and a bottom sheet. The camera runs while the activity is
 * resumed; subclasses handle the button in onClick and show the captured picture with
 * showPreview until hidePreview returns to the live camera.
 */
abstract class BaseCameraActivity : AppCompatActivity(), View.OnClickListener {
    lateinit var sheetBehavior: BottomSheetBehavior<View>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_qr_camera)
        sheetBehavior = BottomSheetBehavior.from(findViewById<View>(R.id.cameraBottomSheet))
        findViewById<View>(R.id.cameraCaptureButton).setOnClickListener(this)
    }

    // Starting again after a permission request also happens here, as the activity resumes.
    override fun onResume() {
        super.onResume()
        findViewById<CameraView>(R.id.cameraView).start()
    }

    override fun onPause() {
        findViewById<CameraView>(R.id.cameraView).stop()
        super.onPause()
    }

    protected fun showPreview() {
        findViewById<ImageView>(R.id.imagePreview).visibility = View.VISIBLE
        findViewById<CameraView>(R.id.cameraView).visibility = View.INVISIBLE
    }

    /**
     * Back to the live camera with the sheet collapsed.
     */
    protected fun hidePreview() {
        findViewById<ImageView>(R.id.imagePreview).visibility = View.GONE
        findViewById<CameraView>(R.id.cameraView).visibility = View.VISIBLE
        sheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED
    }
}
