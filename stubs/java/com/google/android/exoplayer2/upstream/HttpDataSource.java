// Stand-in for ExoPlayer r2.0's HttpDataSource (no served version has these classes); see README.
package com.google.android.exoplayer2.upstream;

public interface HttpDataSource extends DataSource {
    interface Factory extends DataSource.Factory {
    }
}
