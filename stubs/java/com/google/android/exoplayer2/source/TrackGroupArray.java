// Stand-in for ExoPlayer r2.0's TrackGroupArray (no served version has these classes); see README.
package com.google.android.exoplayer2.source;

public final class TrackGroupArray {
}
