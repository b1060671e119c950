package com.google.android.exoplayer2.trackselection;

/** Stand-in for the old ExoPlayer DefaultTrackSelector: only constructed and passed on by the app. */
public final class DefaultTrackSelector extends TrackSelector {
    public DefaultTrackSelector(TrackSelection.Factory trackSelectionFactory) {
    }
}
