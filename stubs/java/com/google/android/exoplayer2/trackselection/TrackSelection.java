// Stand-in for ExoPlayer r2.0's TrackSelection (no served version has these classes); see README.
package com.google.android.exoplayer2.trackselection;

public interface TrackSelection {
    interface Factory {
    }
}
