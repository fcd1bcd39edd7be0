/*
 * Checks what the launcher sync stores in the application's database. The first sync must store 3
 * streams, 8 items and 6 URLs. It must also link the item with server id 201 under the stream with
 * server id 2 to its URL record. A second launch must keep those counts and an existing video
 * record. A launch with the server stopped must still open MainActivity with an open database and
 * no streams.
 */
package com.beltator.prismmarathinatakvideo;

import static com.beltator.prismmarathinatakvideo.AppRun.count;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.beltator.prismmarathinatakvideo.db.DbConnection;

import java.util.HashMap;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @BeforeClass
    public static void server() throws Exception {
        AppRun.startServer();
    }

    @Test
    public void launcherSyncsTheServedContentAndOpensMainActivity() throws Exception {
        MainActivity activity = AppRun.startApp();
        assertEquals(View.VISIBLE, activity.llSearch.getVisibility());
        assertEquals(activity.getString(R.string.app_name), activity.tvHeadTitle.getText().toString());

        DbConnection db = activity.app.conn;
        assertEquals(3, count(db, MainActivity.DB_RECORD_TYPE_STREAM));
        assertEquals(8, count(db, MainActivity.DB_RECORD_TYPE_ITEM));
        assertEquals(6, count(db, MainActivity.DB_RECORD_TYPE_URL));
        // The stream's server id 2 is mapped to its local id by retrieveId. That id and server id
        // 201 select the item, and the item's local id then selects its URL record.
        HashMap<String, String> stream = new HashMap<>();
        stream.put(MainActivity.DB_COL_TYPE, MainActivity.DB_RECORD_TYPE_STREAM);
        stream.put(MainActivity.DB_COL_SRV_ID, "2");
        HashMap<String, String> items = new HashMap<>();
        items.put(MainActivity.DB_COL_FOREIGN_KEY, db.retrieveId(stream));
        items.put(MainActivity.DB_COL_SRV_ID, "201");
        HashMap<String, String> item = db.retrieveRecords(items).get(0);
        assertEquals("River Tale", item.get(MainActivity.DB_COL_TITLE));
        HashMap<String, String> urls = new HashMap<>();
        urls.put(MainActivity.DB_COL_FOREIGN_KEY, item.get(MainActivity.DB_COL_ID));
        assertEquals("content.example/tale.mp4", db.retrieveRecords(urls).get(0).get(MainActivity.DB_COL_URL));
    }

    @Test
    public void secondSyncLeavesNoDuplicatesAndKeepsDownloads() throws Exception {
        MainActivity activity = AppRun.startApp();
        // This video record holds only a type and the percent "100". After the second launch, its
        // count must still be 1.
        HashMap<String, String> video = new HashMap<>();
        video.put(MainActivity.DB_COL_TYPE, MainActivity.DB_RECORD_TYPE_VIDEO);
        video.put(MainActivity.DB_COL_EXTRA_1, "100");
        activity.app.conn.insertRecord(video);

        // A second launch syncs again, and the counts must equal those of the first sync.
        AppRun.startApp();
        assertEquals(3, count(activity.app.conn, MainActivity.DB_RECORD_TYPE_STREAM));
        assertEquals(8, count(activity.app.conn, MainActivity.DB_RECORD_TYPE_ITEM));
        assertEquals(6, count(activity.app.conn, MainActivity.DB_RECORD_TYPE_URL));
        assertEquals(1, count(activity.app.conn, MainActivity.DB_RECORD_TYPE_VIDEO));
    }

    @Test
    public void launcherOpensMainActivityWithTheServerStopped() throws Exception {
        // The server is restarted in the finally block because @BeforeClass starts it only once
        // for the whole class.
        AppRun.stopServer();
        try {
            MainActivity activity = AppRun.startApp();
            assertTrue(activity.app.conn.isOpen());
            assertEquals(0, count(activity.app.conn, MainActivity.DB_RECORD_TYPE_STREAM));
        } finally {
            AppRun.startServer();
        }
    }
}
