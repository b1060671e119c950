package com.google.android.exoplayer2.trackselection;

/** Stand-in for the old ExoPlayer TrackSelection: the stand-in player plays the one stream it reads. */
public interface TrackSelection {
    interface Factory {
    }
}
