// Stand-in for ExoPlayer r2.0's TrackSelectionArray (no served version has these classes); see README.
package com.google.android.exoplayer2.trackselection;

public final class TrackSelectionArray {
}
