// Stand-in for ExoPlayer r2.0's ExtractorsFactory (no served version has these classes); see README.
package com.google.android.exoplayer2.extractor;

public interface ExtractorsFactory {
}
