package com.google.android.exoplayer2.trackselection;

/** Stand-in for the old ExoPlayer TrackSelector. */
public abstract class TrackSelector {
}
