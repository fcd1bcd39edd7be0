// Stand-in for ExoPlayer r2.0's PlaybackControlView (no served version has these classes); see README.
package com.google.android.exoplayer2.ui;

public final class PlaybackControlView {
    public interface VisibilityListener {
        void onVisibilityChange(int visibility);
    }
}
