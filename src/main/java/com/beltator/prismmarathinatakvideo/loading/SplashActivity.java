/*
 * Shows the app name while a ThreadStreams sync runs against app.conn, then hands over to
 * MainActivity once the sync's handler is called.
 */
package com.beltator.prismmarathinatakvideo.loading;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import com.beltator.prismmarathinatakvideo.MainActivity;
import com.beltator.prismmarathinatakvideo.R;
import com.beltator.prismmarathinatakvideo.ZonConApplication;
import com.beltator.prismmarathinatakvideo.interfaces.ZCActivityLifecycle;

/**
 * The launcher: syncs the content from the server, then opens MainActivity on what the database
 * holds, whether the sync reached the server or not.
 */
public class SplashActivity extends Activity implements ZCActivityLifecycle {
	Context context;
	ZonConApplication app;
	TextView tvTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		storeContext();
		storeClassVariables();
		initUIHandles();
		initUIListeners();
		formatUI();
		// Started last, after the view is set; it reports to syncHandler whether it succeeded or
		// failed.
		new ThreadStreams(app.conn, syncHandler).start();
	}

	/**
	 * Created with the activity on the main thread, so handleMessage runs there and may start
	 * activities. finish keeps Back in MainActivity from returning to this screen.
	 */
	Handler syncHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			startActivity(new Intent(context, MainActivity.class));
			finish();
		}
	};

	@Override
	public void storeContext() {
		context = this;
	}

	@Override
	public void storeClassVariables() {
		app = (ZonConApplication) getApplication();
	}

	@Override
	public void initUIHandles() {
		tvTitle = new TextView(context);
		setContentView(tvTitle);
	}

	@Override
	public void initUIListeners() {
	}

	@Override
	public void formatUI() {
		tvTitle.setText(R.string.app_name);
		tvTitle.setTextSize(24);
		// These padding values are raw pixels, not dp.
		tvTitle.setPadding(48, 200, 48, 0);
	}
}
