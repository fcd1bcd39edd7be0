/*
 * Runs NotificationService against records the test stores in the application's database.
 * runService stores one stream record, one schedule item and two message items under it. It then
 * takes the service intent the application already started, runs the service once, and waits up to
 * about a second for a notification to be posted. The first two tests change only how many hours
 * ahead of now the schedule hour is, and check whether a notification appears and what tapping it
 * opens. The third test closes the database and checks the service's polling thread, both while it
 * runs and after a second start.
 */
package com.beltator.prismmarathinatakvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.beltator.prismmarathinatakvideo.db.DbConnection;
import com.beltator.prismmarathinatakvideo.loading.SplashActivity;
import com.beltator.prismmarathinatakvideo.push.NotificationService;

import java.util.Calendar;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest {

    /**
     * Builds one record from the given type, parent id, content and subtitle, with the fixed name
     * "Notification", and returns insertRecord's result as a string. Null arguments go into the
     * map as null values, as they do for the stream record, whose returned id then becomes the
     * items' foreign key.
     */
    static String insert(DbConnection db, String type, String foreignKey, String content, String subtitle) {
        HashMap<String, String> record = new HashMap<>();
        record.put(MainActivity.DB_COL_TYPE, type);
        record.put(MainActivity.DB_COL_FOREIGN_KEY, foreignKey);
        record.put(MainActivity.DB_COL_NAME, "Notification");
        record.put(MainActivity.DB_COL_CONTENT, content);
        record.put(MainActivity.DB_COL_SUB, subtitle);
        return String.valueOf(db.insertRecord(record));
    }

    /**
     * Stores a Notification stream whose schedule hour is hoursAhead of now, starts the service as
     * the app starts it and runs it through one pass.
     */
    static ShadowNotificationManager runService(int hoursAhead) throws Exception {
        ZonConApplication app = (ZonConApplication) RuntimeEnvironment.getApplication();
        String stream = insert(app.conn, MainActivity.DB_RECORD_TYPE_STREAM, null, null, null);
        // Calendar.HOUR is the 12-hour field. At 3:40 PM with hoursAhead 1 the schedule item reads
        // "interval:2;hour:4"; at 11 AM with hoursAhead 2 it reads "interval:2;hour:13".
        int hour = Calendar.getInstance().get(Calendar.HOUR) + hoursAhead;
        insert(app.conn, MainActivity.DB_RECORD_TYPE_ITEM, stream, "interval:2;hour:" + hour, "");
        // Two identical message items are stored, yet dueScheduleShowsAMessageItemThatOpensTheApp
        // expects exactly one notification.
        insert(app.conn, MainActivity.DB_RECORD_TYPE_ITEM, stream, "Concert tonight", "At eight");
        insert(app.conn, MainActivity.DB_RECORD_TYPE_ITEM, stream, "Concert tonight", "At eight");

        // The host plays the default notification sound as a device that has one.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Settings.System.DEFAULT_NOTIFICATION_URI), new ShadowMediaPlayer.MediaInfo());
        // This is the intent the application queued when it started, so the assertion checks that
        // application startup starts NotificationService, and the service is then run with that
        // same intent.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(NotificationService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(NotificationService.class, started).create().startCommand(0, 1);
        ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        // The wait is capped at about one second of wall-clock time. otherHourShowsNone depends on
        // this cap to finish, because no notification ever arrives in that test.
        long end = System.currentTimeMillis() + 1000;
        AppRun.waitUntil(() -> notifications.size() > 0 || System.currentTimeMillis() > end);
        return notifications;
    }

    @Test
    public void dueScheduleShowsAMessageItemThatOpensTheApp() throws Exception {
        ShadowNotificationManager notifications = runService(1);
        assertEquals(1, notifications.size());
        Notification notification = notifications.getAllNotifications().get(0);
        assertEquals("Concert tonight", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("At eight", notification.extras.getString(Notification.EXTRA_TEXT));
        // The saved Intent is read from the content intent's shadow to check which activity a tap
        // opens and that it carries the "new-message" extra.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), tap.getComponent().getClassName());
        assertTrue(tap.hasExtra("new-message"));
    }

    @Test
    public void otherHourShowsNone() throws Exception {
        assertEquals(0, runService(2).size());
    }

    @Test
    public void closedDatabaseKeepsThePollingThreadAndANewStartEndsTheOldOne() throws Exception {
        ((ZonConApplication) RuntimeEnvironment.getApplication()).conn.close();
        ServiceController<NotificationService> service = Robolectric.buildService(NotificationService.class).create().startCommand(0, 1);
        // The thread is read from the private field checkNotifThread by reflection, so renaming
        // that field breaks this test. The wait ends once the thread sleeps or dies, and the
        // thread must still be alive even though the database is closed.
        Thread first = ReflectionHelpers.getField(service.get(), "checkNotifThread");
        AppRun.waitUntil(() -> first.getState() == Thread.State.TIMED_WAITING || !first.isAlive());
        assertTrue(first.isAlive());

        // A second start command on the same service, with start id 2, must make the first thread
        // end within the five-second join.
        service.startCommand(0, 2);
        first.join(5000);
        assertFalse(first.isAlive());
    }
}
