// Stand-in for ExoPlayer r2.0's ExoPlaybackException (no served version has these classes); see README.
package com.google.android.exoplayer2;

public final class ExoPlaybackException extends Exception {
    public ExoPlaybackException(Throwable cause) {
        super(cause);
    }
}
