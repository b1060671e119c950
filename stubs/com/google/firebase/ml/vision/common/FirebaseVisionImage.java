/*
 * Wraps only a Bitmap; Firebase's class also builds images from media images, bytes and buffers.
 */
package com.google.firebase.ml.vision.common;

import android.graphics.Bitmap;

/** Stand-in for firebase-ml-vision's FirebaseVisionImage (not served): wraps a Bitmap. */
public final class FirebaseVisionImage {
    private final Bitmap bitmap;

    private FirebaseVisionImage(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public static FirebaseVisionImage fromBitmap(Bitmap bitmap) {
        return new FirebaseVisionImage(bitmap);
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
