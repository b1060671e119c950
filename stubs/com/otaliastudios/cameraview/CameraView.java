package com.otaliastudios.cameraview;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.AttributeSet;
import android.view.SoundEffectConstants;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the cameraview 1.x CameraView (the served 2.7 differs). There is no camera: what
 * the camera sees is the JPEG given to {@link #setPicture}; a snapshot of a started view hands
 * those bytes to the listeners on the main thread. start() needs the CAMERA permission (and
 * RECORD_AUDIO with Audio.ON) and asks the activity for what is missing, as the library does.
 */
public class CameraView extends FrameLayout {
    private static volatile byte[] picture;
    private final List<CameraListener> listeners = new ArrayList<>();
    private Audio audio = Audio.ON;
    private boolean playSounds = true;
    private boolean started;

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Sets the JPEG bytes every CameraView captures from now on (null: nothing in view). */
    public static void setPicture(byte[] jpeg) {
        picture = jpeg;
    }

    public Audio getAudio() {
        return audio;
    }

    public void setAudio(Audio audio) {
        this.audio = audio;
    }

    public void setPlaySounds(boolean playSounds) {
        this.playSounds = playSounds;
    }

    public void addCameraListener(CameraListener listener) {
        listeners.add(listener);
    }


    public void start() {
        List<String> missing = new ArrayList<>();
        if (getContext().checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            missing.add(Manifest.permission.CAMERA);
        }
        if (audio == Audio.ON && getContext().checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            missing.add(Manifest.permission.RECORD_AUDIO);
        }
        if (missing.isEmpty()) {
            started = true;
        } else if (getContext() instanceof Activity) {
            ((Activity) getContext()).requestPermissions(missing.toArray(new String[0]), 16);
        }
    }

    public void stop() {
        started = false;
    }

    /** Ignored unless started, like the library. */
    public void captureSnapshot() {
        if (!started) return;
        final byte[] jpeg = picture;
        if (playSounds) playSoundEffect(SoundEffectConstants.CLICK);
        post(() -> {
            for (CameraListener listener : new ArrayList<>(listeners)) listener.onPictureTaken(jpeg);
        });
    }
}
