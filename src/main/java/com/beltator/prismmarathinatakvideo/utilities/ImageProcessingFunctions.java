/*
 * Downloads a picture into memory over HttpURLConnection, sending the percent received to the
 * handler as it goes. It then decodes the picture twice: first only its size, then at a
 * power-of-two sample size.
 */
package com.beltator.prismmarathinatakvideo.utilities;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Picture downloads: the handler hears the percent done (msg.what), and the picture is decoded
 * scaled down to fit the size asked for.
 */
public class ImageProcessingFunctions {
	Context context;
	Handler progressHandler;

	public ImageProcessingFunctions(Context context, Handler progressHandler) {
		this.context = context;
		this.progressHandler = progressHandler;
	}

	/**
	 * Returns null when the download fails.
	 */
	public Bitmap decodeSampledBitmapFromStreamWithProgress(String link, int reqWidth, int reqHeight) {
		byte[] data;
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(link).openConnection();
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) return null;
			int length = conn.getContentLength();
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) != -1; ) {
				out.write(buf, 0, n);
				// Progress is sent only when the server gives a Content-Length; 2048 bytes
				// received out of 4096 sends 50.
				if (length > 0) progressHandler.sendEmptyMessage(out.size() * 100 / length);
			}
			in.close();
			data = out.toByteArray();
		} catch (Exception e) {
			MLog.log("Picture download failed: " + e);
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, options);
		options.inSampleSize = 1;
		// Doubles the sample size while halving once more still meets the request. A 4000×3000
		// picture asked for at 800×800 stops at 4, which decodes to 1000×750.
		while (options.outWidth / (options.inSampleSize * 2) >= reqWidth || options.outHeight / (options.inSampleSize * 2) >= reqHeight) {
			options.inSampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeByteArray(data, 0, data.length, options);
	}
}
