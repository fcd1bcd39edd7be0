// Stand-in for ExoPlayer r2.0's TrackSelector (no served version has these classes); see README.
package com.google.android.exoplayer2.trackselection;

public abstract class TrackSelector {
}
