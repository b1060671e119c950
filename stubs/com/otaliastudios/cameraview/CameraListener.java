package com.otaliastudios.cameraview;

/** Stand-in for the cameraview 1.x CameraListener (2.7 hands a PictureResult instead). */
public abstract class CameraListener {
    public void onPictureTaken(byte[] jpeg) {
    }
}
