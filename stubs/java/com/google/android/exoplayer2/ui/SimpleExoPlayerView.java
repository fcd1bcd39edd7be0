// Stand-in for ExoPlayer r2.0's SimpleExoPlayerView (no served version has these classes); see README.
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.exoplayer2.SimpleExoPlayer;

/**
 * Holds the player. A touch shows a small play/pause control; hideController() hides it.
 */
public class SimpleExoPlayerView extends FrameLayout {
    private final TextView controller;
    private SimpleExoPlayer player;
    private PlaybackControlView.VisibilityListener visibilityListener;

    public SimpleExoPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.DKGRAY);
        controller = new TextView(context);
        controller.setTextColor(Color.WHITE);
        controller.setBackgroundColor(Color.BLACK);
        controller.setPadding(24, 12, 24, 12);
        controller.setVisibility(GONE);
        controller.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                player.setPlayWhenReady(!player.getPlayWhenReady());
                showController();
            }
        });
        addView(controller, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public void setPlayer(SimpleExoPlayer player) {
        this.player = player;
    }

    public void setControllerVisibilityListener(PlaybackControlView.VisibilityListener listener) {
        visibilityListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A touch only shows the control and always returns true, even with no player. The
        // library's view toggles its control on each touch and hides it after a timeout.
        if (player != null && event.getAction() == MotionEvent.ACTION_DOWN) showController();
        return true;
    }

    void showController() {
        controller.setText(player.getPlayWhenReady() ? "Pause" : "Play");
        setControllerVisibility(VISIBLE);
    }

    public void hideController() {
        setControllerVisibility(GONE);
    }

    private void setControllerVisibility(int visibility) {
        controller.setVisibility(visibility);
        if (visibilityListener != null) visibilityListener.onVisibilityChange(visibility);
    }
}
