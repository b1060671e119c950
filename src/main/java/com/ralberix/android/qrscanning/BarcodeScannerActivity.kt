/*
 * Lets the user capture a camera snapshot, scans it for QR codes, and hands the value of a single
 * URL code back to the calling activity. A tap shows the spinner and requests a snapshot. The
 * camera listener decodes the snapshot bytes to a Bitmap, puts it in the preview and passes it to
 * the detector. The detector's callbacks hide the spinner. They then either finish with the URL as
 * the result, or show a toast and hide the preview so the user can try again.
 */
package com.ralberix.android.qrscanning

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.Toast
import com.ralberix.android.R
import com.google.firebase.ml.vision.FirebaseVision
import com.google.firebase.ml.vision.barcode.FirebaseVisionBarcode
import com.google.firebase.ml.vision.barcode.FirebaseVisionBarcodeDetectorOptions
import com.google.firebase.ml.vision.common.FirebaseVisionImage
import com.otaliastudios.cameraview.Audio
import com.otaliastudios.cameraview.CameraListener
import com.otaliastudios.cameraview.CameraView

class BarcodeScannerActivity : BaseCameraActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val cameraView = findViewById<CameraView>(R.id.cameraView)
        cameraView.audio = Audio.OFF
        cameraView.setPlaySounds(false)

        cameraView.addCameraListener(object : CameraListener() {
            override fun onPictureTaken(bytes: ByteArray?) {
                // output image as Bitmap
                val image = bytes?.let {
                    BitmapFactory.decodeByteArray(it, 0, bytes.size)
                }

                // If the bytes are null or cannot be decoded, detection is skipped, but the
                // preview is still shown, with a null bitmap.
                if (image != null) {
                    detectBarcodes(image)
                }

                showPreview()
                findViewById<ImageView>(R.id.imagePreview).setImageBitmap(image)

            }
        })
    }

    private fun detectBarcodes(image: Bitmap) {

        // Run barcode detector on the input image
        FirebaseVision.getInstance().apply {

            val firebaseImage = FirebaseVisionImage.fromBitmap(image)

            // Restricting the detector to QR codes means other barcode formats are never reported,
            // so they count toward neither the one-barcode rule nor the URL check.
            val options = FirebaseVisionBarcodeDetectorOptions.Builder()
                .setBarcodeFormats(FirebaseVisionBarcode.FORMAT_QR_CODE)
                .build()

            getVisionBarcodeDetector(options).apply {

                // OnSuccessListener<List<FirebaseVisionBarcode>>
                detectInImage(firebaseImage).addOnSuccessListener {

                    // stop the spinner
                    findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE

                    // bring up the bottom sheet (expanded state)
                    sheetBehavior.setState(3)

                    // expect exactly one barcode
                    if (it.size == 1) {
                        val barcode = it[0]

                        // check for "URL" type
                        if (barcode.valueType == FirebaseVisionBarcode.TYPE_URL) {
                            val result = Intent().apply {
                                putExtra("result", barcode.displayValue)
                            }

                            // The caller reads the URL's display value from the extra named
                            // result, and finish() closes the scanner so control returns there.
                            setResult(RESULT_OK, result)
                            finish()
                        } else {
                            // A QR code whose value is text, contact data or any other non-URL
                            // type lands here and leaves the activity open for another try.
                            Toast.makeText(
                                baseContext,
                                "Couldn't read a QR code, please try again",
                                Toast.LENGTH_SHORT
                            ).show()

                            hidePreview()
                        }

                    } else {
                        // Reached for zero or several QR codes; for example, two codes in one
                        // snapshot give a list of size 2.
                        Toast.makeText(
                            baseContext,
                            "Couldn't read a QR code, please try again",
                            Toast.LENGTH_SHORT
                        ).show()

                        hidePreview()
                    }

                }.addOnFailureListener {
                    // Detection failed outright, as opposed to succeeding with no usable code, so
                    // the spinner and preview are cleared before the toast.
                    findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
                    hidePreview()

                    Toast.makeText(
                        baseContext,
                        "Couldn't read a QR code",
                        Toast.LENGTH_SHORT
                    ).show()

                }.addOnCompleteListener {

                    findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE

                    /*
                    Gets called after success and failure.
                     */
                }
            }
        }

    }

    override fun onClick(v: View) {
        // show a loading indicator while we wait for the image capture
        findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
        // The picture arrives asynchronously in onPictureTaken of the listener registered in
        // onCreate.
        findViewById<CameraView>(R.id.cameraView).captureSnapshot()
    }
}
