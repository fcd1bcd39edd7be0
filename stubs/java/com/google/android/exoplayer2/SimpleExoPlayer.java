// Stand-in for ExoPlayer r2.0's SimpleExoPlayer (no served version has these classes); see README.
package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.upstream.DataSource;

import java.io.IOException;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Renders nothing: it opens the media through the source's data source and reads it through at a
 * steady pace while playWhenReady is set. Listeners hear each state on the main thread.
 */
public class SimpleExoPlayer implements ExoPlayer {
    /**
     * Media is read in steps of 1024 bytes every 200 ms, about 5 KB a second whatever the media's
     * bitrate. STATE_ENDED comes when the data source reports the end of its input. The library
     * instead plays by the media's own timing.
     */
    static final int CHUNK = 1024;
    static final long CHUNK_MILLIS = 200;

    private final CopyOnWriteArraySet<EventListener> listeners = new CopyOnWriteArraySet<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile boolean playWhenReady;
    private Thread playback;

    @Override
    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    @Override
    public synchronized void prepare(MediaSource mediaSource) {
        if (playback != null) playback.interrupt();
        // Only an ExtractorMediaSource is accepted here, and any other MediaSource throws
        // ClassCastException. The library prepares any MediaSource.
        final ExtractorMediaSource source = (ExtractorMediaSource) mediaSource;
        setState(STATE_BUFFERING);
        playback = new Thread("SimpleExoPlayer") {
            @Override
            public void run() {
                DataSource dataSource = source.dataSourceFactory.createDataSource();
                byte[] buffer = new byte[CHUNK];
                try {
                    dataSource.open(source.uri);
                    setState(STATE_READY);
                    while (!isInterrupted()) {
                        if (playWhenReady && dataSource.read(buffer, 0, CHUNK) == -1) {
                            setState(STATE_ENDED);
                            break;
                        }
                        Thread.sleep(CHUNK_MILLIS);
                    }
                } catch (IOException e) {
                    final ExoPlaybackException error = new ExoPlaybackException(e);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            for (EventListener listener : listeners) listener.onPlayerError(error);
                        }
                    });
                } catch (InterruptedException e) {
                    // released, or prepared again
                } finally {
                    dataSource.close();
                }
            }
        };
        playback.start();
    }

    private void setState(final int newState) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (EventListener listener : listeners) listener.onPlayerStateChanged(playWhenReady, newState);
            }
        });
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        this.playWhenReady = playWhenReady;
    }

    @Override
    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    @Override
    public synchronized void release() {
        if (playback != null) playback.interrupt();
        listeners.clear();
    }
}
