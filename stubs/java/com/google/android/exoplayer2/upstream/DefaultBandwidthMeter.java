// Stand-in for ExoPlayer r2.0's DefaultBandwidthMeter (no served version has these classes); see README.
package com.google.android.exoplayer2.upstream;

public final class DefaultBandwidthMeter {
}
