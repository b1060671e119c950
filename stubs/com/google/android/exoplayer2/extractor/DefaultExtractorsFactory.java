package com.google.android.exoplayer2.extractor;

import java.io.IOException;

/** Stand-in for the old ExoPlayer DefaultExtractorsFactory: recognises MP4 and WebM/Matroska. */
public final class DefaultExtractorsFactory {
    /** Throws when no extractor reads a stream starting with these bytes. */
    public void sniff(byte[] head, int length) throws IOException {
        boolean mp4 = length >= 8 && head[4] == 'f' && head[5] == 't' && head[6] == 'y' && head[7] == 'p';
        boolean matroska = length >= 4 && (head[0] & 0xff) == 0x1a && (head[1] & 0xff) == 0x45
                && (head[2] & 0xff) == 0xdf && (head[3] & 0xff) == 0xa3;
        if (!mp4 && !matroska) {
            throw new IOException("None of the available extractors could read the stream.");
        }
    }
}
