/*
 * Background service that polls the app database and raises a system notification picked from
 * stored items. Each start spawns a CheckNotifications thread that wakes every NOTIF_SLEEP_TIME
 * milliseconds. It finds stream records whose name contains "otification", reads their child items
 * and parses a schedule from the first child's content. When the hour check passes, it posts a
 * random later child to notifHandler, which calls showNotification. RUN_FLAG and SHOW_NOTIF are
 * fields shared by the service and its threads.
 */
package com.beltator.prismmarathinatakvideo.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.beltator.prismmarathinatakvideo.MainActivity;
import com.beltator.prismmarathinatakvideo.R;
import com.beltator.prismmarathinatakvideo.ZonConApplication;
import com.beltator.prismmarathinatakvideo.db.DbConnection;
import com.beltator.prismmarathinatakvideo.loading.SplashActivity;
import com.beltator.prismmarathinatakvideo.utilities.MLog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Random;

public class NotificationService extends Service{

	public ZonConApplication app;
	DbConnection dbC;
	/**
	 * Fixed id, so each new notification replaces the one still shown instead of adding another.
	 */
	public static final int NOTIFICATION_ID = 0;
	NotificationManager mNotificationManager;
	Thread checkNotifThread;
	String previousNotifMsg = "";
	/**
	 * Read by the loop condition of every polling thread; onDestroy clears it, so the current
	 * thread stops after its next sleep.
	 */
	Boolean RUN_FLAG = true;
	/**
	 * Set by the hour check and cleared on send; as a field it keeps a true value across records
	 * and passes until used.
	 */
	Boolean SHOW_NOTIF = false;
	
	public void onCreate(){
		app = (ZonConApplication) getApplicationContext();
		dbC = app.conn;
	}
	
	/**
	 * Each start launches a new polling thread and interrupts the one before it, which then ends.
	 * RUN_FLAG is one field shared by every CheckNotifications thread.
	 */
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		if(checkNotifThread != null){
			if(checkNotifThread.isAlive()){
				RUN_FLAG = false;
				checkNotifThread.interrupt();
			}
		}
		// Set back to true at once, so an older thread ends through the interrupt reaching its
		// sleep, not through the flag.
		RUN_FLAG = true;
		checkNotifThread = new Thread(new CheckNotifications());
		checkNotifThread.start();
		// START_STICKY asks the system to recreate the service after it is killed, and the new
		// start creates a fresh thread.
		return Service.START_STICKY;
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}
	
	public void onDestroy(){
		RUN_FLAG = false;
	}

	private class CheckNotifications implements Runnable{

		@Override
		public void run() {
			
			while(RUN_FLAG){
				
				HashMap<String, String> tempHashMap = new HashMap<String, String>();
				MLog.log("Running Notification Thread");
				tempHashMap.put(MainActivity.DB_COL_TYPE, MainActivity.DB_RECORD_TYPE_STREAM);
				ArrayList<HashMap<String, String>> mapRecords = new ArrayList<HashMap<String, String>>();
				if(dbC.isOpen()){
					dbC.isAvailable();
					mapRecords = dbC.retrieveRecords(tempHashMap);
				}
				
				Long interval = 0L;
				for(int i=0; i<mapRecords.size(); i++){
					HashMap<String, String> record = mapRecords.get(i);
					if(record.get(MainActivity.DB_COL_NAME).contains("otification")){
						String idStreamNotif = record.get(MainActivity.DB_COL_ID);
						HashMap<String, String> notifQuery = new HashMap<String, String>();
						notifQuery.put(MainActivity.DB_COL_TYPE, MainActivity.DB_RECORD_TYPE_ITEM);
						notifQuery.put(MainActivity.DB_COL_FOREIGN_KEY, idStreamNotif);
						ArrayList<HashMap<String, String>> recordNotif = new ArrayList<HashMap<String, String>>();
						if(dbC.isOpen()){
							dbC.isAvailable();
							recordNotif = dbC.retrieveRecords(notifQuery);
						}
						
						if(recordNotif.size() > 0){
							int index;
							HashMap<String, String> firstNotif = recordNotif.get(0);
							String contentDuration = firstNotif.get(MainActivity.DB_COL_CONTENT);
							// Content is read as key:value parts joined by ';'. For "a:5;b:3",
							// intervalDb is "5", interval is 180000 and hrs is "3". At hour 2 the
							// difference is 1, so SHOW_NOTIF becomes true.
							String[] duration = contentDuration.split(";");
							String intervalDb;
							if(duration.length > 0){
								intervalDb = duration[0].split(":")[1];
								interval = Long.parseLong(intervalDb) * 36000;
								Long currTime = Long.parseLong(intervalDb);
								MLog.log("Record Time : " + currTime);
								if(duration.length > 1){
									String hrs = duration[1].split(":")[1];
									Calendar now = Calendar.getInstance();
									// Calendar.HOUR is the 12-hour clock hour, 0 to 11, so the
									// check matches when the stored hour is the next hour on that
									// clock.
									int hr = now.get(Calendar.HOUR);
									
									MLog.log("Hour : " + hrs + " Hour Comparator : " + hr);
									
									if(Integer.parseInt(hrs) - hr == 1){
										SHOW_NOTIF = true;
									}
									
								}
							}
							
							MLog.log("Interval : " + interval);
							
							if(recordNotif.size() > 1){
								for(int j=1; j<recordNotif.size(); j++){
									
									Random r = new Random(System.currentTimeMillis());
									
									// random index among the records after the first one
									index = 1 + r.nextInt(recordNotif.size() - 1);
									
									HashMap<String, String> randomRecord = recordNotif.get(index);
									// Only the first iteration that sees the flag sends, because
									// it clears the flag. Later j iterations send nothing, so at
									// most one message goes out per matching stream.
									if (SHOW_NOTIF) {
										SHOW_NOTIF = false;
										notifHandler.sendMessage(notifHandler.obtainMessage(0, randomRecord));
									}
									
								}
							}
							
							
						}
					}
				}
				try {
					// Pause between passes. An interrupt comes from a newer start, and ends this
					// thread.
					Thread.sleep(MainActivity.NOTIF_SLEEP_TIME);
				} catch (InterruptedException e) {
					e.printStackTrace();
					return;
				}
			}
			
		}
		
	}
	
	/**
	 * Built with the no-argument constructor, so it runs messages on the looper of the thread that
	 * constructs the service. This lets the polling thread hand work to it.
	 */
	public Handler notifHandler = new Handler(){
		
		@SuppressWarnings("unchecked")
		public void handleMessage(android.os.Message msg) {
			
		MLog.log("Showing Notification");
		
			HashMap<String, String> map = (HashMap<String, String>) msg.obj;
			String title = map.get(MainActivity.DB_COL_CONTENT);
			showNotification(title,map);
			
		};
	};
	
	public void showNotification(String msg,HashMap<String, String>map) {
		
		mNotificationManager = (NotificationManager) this
				.getSystemService(Context.NOTIFICATION_SERVICE);

		Intent newIntent = new Intent(this, SplashActivity.class);
		newIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// The whole record map travels to SplashActivity as the "new-message" extra.
		newIntent.putExtra("new-message", map);
		// With FLAG_UPDATE_CURRENT and request code 0, each notification replaces the extras of
		// the earlier pending intent.
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
				newIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
				this)
				.setSmallIcon(R.drawable.ic_launcher)
				.setContentTitle(msg)
				.setDefaults(Notification.DEFAULT_ALL)
				.setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
				.setContentText(map.get(MainActivity.DB_COL_SUB));

		mBuilder.setContentIntent(contentIntent);
		mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
		
		// play the default notification tone
		Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), notification);
		r.play();
	}
 
}
