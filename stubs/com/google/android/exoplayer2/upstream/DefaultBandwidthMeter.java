package com.google.android.exoplayer2.upstream;

/** Stand-in for the old ExoPlayer DefaultBandwidthMeter: only constructed and passed on by the app. */
public final class DefaultBandwidthMeter {
}
