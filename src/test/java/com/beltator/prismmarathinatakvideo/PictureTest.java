/*
 * Checks the picture shown in the player fragment against content from the test server. The first
 * test opens the "raga" result and waits for the picture view to hold a served bitmap. A tap on it
 * must start ZoomImageActivity with the path of a stored file, and a double tap there must double
 * the fitted scale. The second test adds a URL record that cannot be fetched to the item with
 * server id 102 and expects the cover drawable in its place.
 */
package com.beltator.prismmarathinatakvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.beltator.prismmarathinatakvideo.sections.FragmentSectionExo;

import java.io.File;
import java.util.HashMap;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PictureTest {

    @BeforeClass
    public static void server() throws Exception {
        AppRun.startServer();
    }

    @Test
    public void servedPictureShowsAndATapOpensItZoomable() throws Exception {
        FragmentSectionExo player = AppRun.openPlayer(AppRun.startApp(), "raga");
        // The picture view is found by the literal id 4000, not by a resource id. The served
        // picture must decode to a bitmap 160 pixels wide.
        ImageView picture = player.getView().findViewById(4000);
        AppRun.waitUntil(() -> picture.getDrawable() instanceof BitmapDrawable);
        assertEquals(160, ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth());

        picture.performClick();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ZoomImageActivity.class.getName(), intent.getComponent().getClassName());
        // The extra must name a file that already exists, so the picture is written to disk before
        // ZoomImageActivity opens.
        assertTrue(new File(intent.getStringExtra(ZoomImageActivity.IMAGE_INTENT_KEY)).isFile());

        ZoomImageActivity zoom = Robolectric.buildActivity(ZoomImageActivity.class, intent).setup().get();
        assertNotNull(zoom.ivZoom.getDrawable());
        // This is the scale the activity fits the image to before any touch.
        float fitted = zoom.scale();
        long now = SystemClock.uptimeMillis();
        // Two down/up pairs at the same point form a double tap: the downs are 100 ms apart and
        // each up comes 50 ms after its down. The scale must then be twice the fitted one within
        // 0.01, so a fitted 0.5 must become 1.0.
        for (int i = 0; i < 2; i++) {
            zoom.ivZoom.dispatchTouchEvent(MotionEvent.obtain(now, now + 100 * i, MotionEvent.ACTION_DOWN, 100, 100, 0));
            zoom.ivZoom.dispatchTouchEvent(MotionEvent.obtain(now, now + 100 * i + 50, MotionEvent.ACTION_UP, 100, 100, 0));
        }
        assertEquals(2 * fitted, zoom.scale(), 0.01);
        AppRun.closePlayer(player);
    }

    @Test
    public void pictureThatCannotBeFetchedShowsTheCover() throws Exception {
        MainActivity activity = AppRun.startApp();
        HashMap<String, String> item = new HashMap<>();
        item.put(MainActivity.DB_COL_SRV_ID, "102");
        HashMap<String, String> picture = new HashMap<>();
        picture.put(MainActivity.DB_COL_TYPE, MainActivity.DB_RECORD_TYPE_URL);
        // The new record's parent is the local id of the item whose server id is 102. retrieveId
        // maps the server id to that local id.
        picture.put(MainActivity.DB_COL_FOREIGN_KEY, activity.app.conn.retrieveId(item));
        picture.put(MainActivity.DB_COL_URL, "content.example/missing.png");
        activity.app.conn.insertRecord(picture);

        FragmentSectionExo player = AppRun.openPlayer(activity, "bhajan");
        ImageView iv = player.getView().findViewById(4000);
        AppRun.waitUntil(() -> iv.getDrawable() != null);
        // The test expects the URL to fail, so the view must fall back to R.drawable.cover.
        assertEquals(R.drawable.cover, shadowOf(iv.getDrawable()).getCreatedFromResId());
        AppRun.closePlayer(player);
    }
}
