/*
 * Drives the player fragment opened from results served by the test server. The tests check the
 * shown texts and video URL, the fullscreen toggle, back and swipe handling on the minimized
 * window, and the flags the close button resets. They also check the choice between a downloaded
 * file and the streamed URL. swipe sends a single down and up pair, then idles the main looper so
 * posted work is done before the next assertion. download inserts a video record and can write a
 * file of a given size.
 */
package com.beltator.prismmarathinatakvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.beltator.prismmarathinatakvideo.sections.FragmentSectionExo;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.HashMap;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

    @BeforeClass
    public static void server() throws Exception {
        AppRun.startServer();
    }

    /**
     * There are no move events: the gesture is a down at (200, 200) and an up 10 ms later, offset
     * by dx and dy. For example, swipe(cover, -300, 0) ends at (-100, 200).
     */
    static void swipe(View view, float dx, float dy) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 200, 200, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, 200 + dx, 200 + dy, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void tappedResultShowsItsTextsAndPlays() throws Exception {
        MainActivity activity = AppRun.startApp();
        // The loading overlay is shown first so that the wait on it further down proves the player
        // hides it.
        activity.rlLoading.setVisibility(View.VISIBLE);
        FragmentSectionExo player = AppRun.openPlayer(activity, "raga");
        View spinner = player.getView().findViewById(R.id.loaderPlayer);

        // The first three texts in the container must be the title, the subtitle and the
        // description. Here the description's line break appears as a real newline.
        assertEquals(Arrays.asList("Morning Raga", "Sung at sunrise", "A slow raga by the river.\nRecorded live."),
                AppRun.texts(player.getView().findViewById(R.id.ll_container)).subList(0, 3));
        // The URL is built from SERVER_IP and the served path; "raga" gives song.mp4, while
        // "bhajan" gives bhajan.mp3 in the later tests.
        assertEquals("http://" + MainActivity.SERVER_IP + "/v6/song.mp4", player.videoUrl);
        AppRun.waitUntil(() -> spinner.getVisibility() == View.GONE);
        AppRun.waitUntil(() -> activity.rlLoading.getVisibility() == View.GONE);
        AppRun.closePlayer(player);
    }

    @Test
    public void fullscreenButtonGoesLandscapeAndComesBack() throws Exception {
        MainActivity activity = AppRun.startApp();
        FragmentSectionExo player = AppRun.openPlayer(activity, "bhajan");
        ImageView button = player.getView().findViewById(R.id.iv_fullscreen);

        // The first click requests landscape, swaps the icon to evp_action_fullscreenend, and
        // widens the player view to SCREEN_HEIGHT, the long side of a portrait screen.
        button.performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        assertEquals(R.drawable.evp_action_fullscreenend, shadowOf(button.getDrawable()).getCreatedFromResId());
        assertEquals(MainActivity.SCREEN_HEIGHT, player.getView().findViewById(R.id.simpleexoplayerview).getLayoutParams().width);

        // Back while fullscreen must return to portrait. The two clicks after it enter fullscreen
        // and leave it again, so the end state is portrait with the normal icon and a height of
        // dpToPixels(300).
        activity.onBackPressed();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        button.performClick();
        button.performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        assertEquals(R.drawable.evp_action_fullscreen, shadowOf(button.getDrawable()).getCreatedFromResId());
        assertEquals(activity.dpToPixels(300), player.getView().findViewById(R.id.simpleexoplayerview).getLayoutParams().height);
        AppRun.closePlayer(player);
    }

    @Test
    public void backMinimizesAndSwipesMoveOrCloseTheWindow() throws Exception {
        MainActivity activity = AppRun.startApp();
        FragmentSectionExo player = AppRun.openPlayer(activity, "bhajan");
        View cover = player.getView().findViewById(R.id.viewPlayerCover);

        // Back while the player is open minimizes it. The flag is set, the window shrinks to half
        // the screen width, and the first item is at position 0.
        activity.onBackPressed();
        assertTrue(activity.IS_PLAYER_SMALL);
        assertEquals(0, player.positionVideo);
        assertEquals(MainActivity.SCREEN_WIDTH / 2, player.getView().findViewById(R.id.rlParent).getLayoutParams().width);

        // A 10-pixel downward move on the minimized window restores it to full size. The back
        // press after it minimizes it again for the swipes that follow.
        swipe(cover, 0, 10);
        assertFalse(activity.IS_PLAYER_SMALL);
        activity.onBackPressed();

        // A 300-pixel move left goes from position 0 to 1, and a 300-pixel move up goes on to 2. A
        // further left move must remove the fragment stored under SCREEN_SECTION_ITEM_PLAYER.
        swipe(cover, -300, 0);
        assertEquals(1, player.positionVideo);
        swipe(cover, 0, -300);
        assertEquals(2, player.positionVideo);
        swipe(cover, -300, 0);
        assertNull(activity.fragMgr.findFragmentByTag(MainActivity.SCREEN_SECTION_ITEM_PLAYER));
    }

    @Test
    public void closeButtonRemovesThePlayerAndSetsItsFlagsBack() throws Exception {
        MainActivity activity = AppRun.startApp();
        FragmentSectionExo player = AppRun.openPlayer(activity, "bhajan");
        // The application flag is set while the player is open and must be cleared by the close
        // button.
        assertTrue(activity.app.PREVENT_CLOSE_AND_SYNC);

        player.getView().findViewById(R.id.but_close).performClick();
        // The looper is idled so that the removal posted by the click is done before the fragment
        // lookup.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(activity.fragMgr.findFragmentByTag(MainActivity.SCREEN_SECTION_ITEM_PLAYER));
        assertTrue(activity.app.ENABLE_SYNC);
        assertFalse(activity.app.PREVENT_CLOSE_AND_SYNC);
        assertTrue(activity.BACK_FROM_PLAYER);
    }

    /**
     * Stores a video record whose percent is the given value and whose second and third extras are
     * "1" and "102", matching the file name 1_102_video.mp4 in STORAGE_PATH. A size of 0 or more
     * writes that many zero bytes, for example 10 for the first case. A negative size writes
     * nothing. The File is returned either way.
     */
    static File download(MainActivity activity, String percent, int size) throws Exception {
        HashMap<String, String> video = new HashMap<>();
        video.put(MainActivity.DB_COL_TYPE, MainActivity.DB_RECORD_TYPE_VIDEO);
        video.put(MainActivity.DB_COL_EXTRA_1, percent);
        video.put(MainActivity.DB_COL_EXTRA_2, "1");
        video.put(MainActivity.DB_COL_EXTRA_3, "102");
        video.put(MainActivity.DB_COL_EXTRA_4, "0");
        activity.app.conn.insertRecord(video);
        File file = new File(MainActivity.STORAGE_PATH + "1_102_video.mp4");
        if (size >= 0) {
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(new byte[size]);
            }
        }
        return file;
    }

    /**
     * Counts records of the video type, so it shows whether the player kept the download record or
     * removed it.
     */
    static int downloads(MainActivity activity) {
        return AppRun.count(activity.app.conn, MainActivity.DB_RECORD_TYPE_VIDEO);
    }

    @Test
    public void localDownloadPlaysWhenCompleteElseTheUrlPlaysAndTheDownloadGoes() throws Exception {
        MainActivity activity = AppRun.startApp();
        // A record at "100" with a 10-byte file must play from the local file, and its record must
        // be kept.
        File file = download(activity, "100", 10);
        FragmentSectionExo player = AppRun.openPlayer(activity, "bhajan");
        assertEquals("file://" + file.getPath(), player.videoUrl);
        assertEquals(1, downloads(activity));
        AppRun.closePlayer(player);
        activity.onBackPressed();

        // The record is removed here so that each later case starts with only its own record.
        activity.app.conn.deleteRecord(AppRun.ofType(MainActivity.DB_RECORD_TYPE_VIDEO));
        // The same path is rewritten with 9 bytes. The test expects the player to stream instead,
        // delete the file, and drop the record.
        download(activity, "100", 9);
        player = AppRun.openPlayer(activity, "bhajan");
        assertEquals("http://" + MainActivity.SERVER_IP + "/v6/bhajan.mp3", player.videoUrl);
        assertFalse(file.exists());
        assertEquals(0, downloads(activity));
        AppRun.closePlayer(player);
        activity.onBackPressed();

        // With percent "100" and no file, the player must stream and the record must be dropped.
        download(activity, "100", -1);
        player = AppRun.openPlayer(activity, "bhajan");
        assertEquals("http://" + MainActivity.SERVER_IP + "/v6/bhajan.mp3", player.videoUrl);
        assertEquals(0, downloads(activity));
        AppRun.closePlayer(player);
        activity.onBackPressed();

        // The literal string "null" as percent, with no file, must also stream; the record count
        // is not checked in this case.
        download(activity, "null", -1);
        player = AppRun.openPlayer(activity, "bhajan");
        assertEquals("http://" + MainActivity.SERVER_IP + "/v6/bhajan.mp3", player.videoUrl);
        AppRun.closePlayer(player);
    }
}
