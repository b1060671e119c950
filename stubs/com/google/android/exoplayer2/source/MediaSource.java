package com.google.android.exoplayer2.source;

/** Stand-in for the old ExoPlayer MediaSource: what SimpleExoPlayer needs of a source. */
public interface MediaSource {
    /** Blocks: opens and reads the media, running onFormatKnown once the container is recognised. */
    void load(Runnable onFormatKnown);

    /** Stops a load under way; no error is reported after it. */
    void release();
}
