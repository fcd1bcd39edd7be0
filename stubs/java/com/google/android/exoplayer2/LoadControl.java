// Stand-in for ExoPlayer r2.0's LoadControl (no served version has these classes); see README.
package com.google.android.exoplayer2;

public interface LoadControl {
}
