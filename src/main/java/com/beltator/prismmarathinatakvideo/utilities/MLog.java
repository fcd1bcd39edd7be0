/*
 * Writes debug messages to Logcat under the tag PrismVideo.
 */
package com.beltator.prismmarathinatakvideo.utilities;

import android.util.Log;

/**
 * The app's log.
 */
public class MLog {
	public static void log(String msg) {
		Log.d("PrismVideo", msg);
	}
}
