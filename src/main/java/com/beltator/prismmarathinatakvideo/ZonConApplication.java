package com.beltator.prismmarathinatakvideo;

import android.app.Application;
import android.content.Intent;

import com.beltator.prismmarathinatakvideo.db.DbConnection;
import com.beltator.prismmarathinatakvideo.push.NotificationService;

/**
 * The app: opens the database and starts the notification service once as it starts.
 */
public class ZonConApplication extends Application {
	public DbConnection conn;
	public Boolean ENABLE_SYNC = true;
	public Boolean PREVENT_CLOSE_AND_SYNC = false;
	public Boolean ISGOINGOUTOFAPP = false;

	@Override
	public void onCreate() {
		super.onCreate();
		conn = new DbConnection(this);
		startService(new Intent(this, NotificationService.class));
	}
}
