// Stand-in for ExoPlayer r2.0's MediaSource (no served version has these classes); see README.
package com.google.android.exoplayer2.source;

public interface MediaSource {
}
