// Stand-in for ExoPlayer r2.0's DefaultTrackSelector (no served version has these classes); see README.
package com.google.android.exoplayer2.trackselection;

public class DefaultTrackSelector extends TrackSelector {
    public DefaultTrackSelector(TrackSelection.Factory adaptiveVideoTrackSelectionFactory) {
    }
}
