/*
 * Runs on its own thread. It posts the project id to the streams API, reads the whole JSON
 * response and, when the result is success, rewrites the stream, item and url records from its
 * value array. Rows are linked by local ids: each item's foreign_key is its stream's _id, and each
 * attachment's is its item's. Any exception is logged and the handler still gets message 0, so the
 * caller moves on.
 */
package com.beltator.prismmarathinatakvideo.loading;

import android.os.Handler;

import com.beltator.prismmarathinatakvideo.MainActivity;
import com.beltator.prismmarathinatakvideo.db.DbConnection;
import com.beltator.prismmarathinatakvideo.utilities.MLog;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The sync: asks the content server for the project's streams and stores each stream, its items
 * and their attachments in the database, then tells the handler. Downloaded video records stay.
 */
public class ThreadStreams extends Thread {
	/**
	 * In milliseconds: 5 s to connect and 10 s of silence while reading, after which the request
	 * throws and the sync ends.
	 */
	public static int CONN_TIMEOUT = 5000;
	public static int SOCK_TIMEOUT = 10000;

	DbConnection dbC;
	Handler doneHandler;

	public ThreadStreams(DbConnection dbC, Handler doneHandler) {
		this.dbC = dbC;
		this.doneHandler = doneHandler;
	}

	@Override
	public void run() {
		try {
			HttpParams httpParameters = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParameters, CONN_TIMEOUT);
			HttpConnectionParams.setSoTimeout(httpParameters, SOCK_TIMEOUT);
			HttpClient httpclient = new DefaultHttpClient(httpParameters);
			HttpPost httppost = new HttpPost(MainActivity.API_STREAMS);
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
			// The form field params carries a JSON array with one object: with PID 1 it is
			// [{"idProject": "1"}].
			nameValuePairs.add(new BasicNameValuePair("params", "[{\"idProject\": \"" + MainActivity.PID + "\"}]"));
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
			HttpResponse response = httpclient.execute(httppost);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			response.getEntity().writeTo(out);
			// The body is buffered whole and read as UTF-8 before parsing.
			JSONObject jsonObj = new JSONObject(out.toString("UTF-8"));
			// Any other result leaves the database as it was, since only store deletes.
			if (jsonObj.getString("result").equals("success")) {
				store(new JSONArray(jsonObj.getString("value")));
			}
		} catch (Exception e) {
			// Network, HTTP and JSON errors land here and are only logged. The handler below is
			// still told, so the launcher opens MainActivity on the data already stored.
			MLog.log("Sync failed: " + e);
		}
		doneHandler.sendEmptyMessage(0);
	}

	/**
	 * Replaces the stored streams, items and attachments with the served ones.
	 */
	void store(JSONArray jsonArr) throws Exception {
		// Old rows are cleared only after a success response has arrived; video rows are not in
		// this list. A missing JSON key further on throws and ends the store, keeping the rows
		// written so far.
		for (String type : new String[]{MainActivity.DB_RECORD_TYPE_STREAM, MainActivity.DB_RECORD_TYPE_ITEM, MainActivity.DB_RECORD_TYPE_URL}) {
			HashMap<String, String> byType = new HashMap<>();
			byType.put(MainActivity.DB_COL_TYPE, type);
			dbC.deleteRecord(byType);
		}
		for (int i = 0; i < jsonArr.length(); i++) {
			JSONObject jsonObjStream = jsonArr.getJSONObject(i).getJSONObject("productstream");
			JSONArray jsonArrItems = jsonArr.getJSONObject(i).getJSONArray("productitems");
			HashMap<String, String> stream = new HashMap<>();
			stream.put(MainActivity.DB_COL_TYPE, MainActivity.DB_RECORD_TYPE_STREAM);
			stream.put(MainActivity.DB_COL_SRV_ID, jsonObjStream.getString("idProductstreamContainer"));
			stream.put(MainActivity.DB_COL_NAME, jsonObjStream.getString("name"));
			// The stream's new local _id, for example 7, becomes the foreign_key "7" of each of
			// its items; a failed insert gives "-1".
			String _idStream = String.valueOf(dbC.insertRecord(stream));
			for (int j = 0; j < jsonArrItems.length(); j++) {
				JSONObject jsonObjItem = jsonArrItems.getJSONObject(j);
				HashMap<String, String> item = new HashMap<>();
				item.put(MainActivity.DB_COL_TYPE, MainActivity.DB_RECORD_TYPE_ITEM);
				item.put(MainActivity.DB_COL_FOREIGN_KEY, _idStream);
				item.put(MainActivity.DB_COL_SRV_ID, jsonObjItem.getString("idItem"));
				item.put(MainActivity.DB_COL_TITLE, jsonObjItem.getString("title"));
				item.put(MainActivity.DB_COL_SUB, jsonObjItem.getString("subtitle"));
				item.put(MainActivity.DB_COL_CONTENT, jsonObjItem.getString("content"));
				item.put(MainActivity.DB_COL_TIMESTAMP, jsonObjItem.getString("timestamp"));
				// Likewise, each attachment points at its item's local _id, not at the server's
				// idItem.
				String _idItem = String.valueOf(dbC.insertRecord(item));
				JSONArray jsonArrAttachments = jsonObjItem.getJSONArray("attachments");
				for (int k = 0; k < jsonArrAttachments.length(); k++) {
					HashMap<String, String> attachment = new HashMap<>();
					attachment.put(MainActivity.DB_COL_TYPE, MainActivity.DB_RECORD_TYPE_URL);
					attachment.put(MainActivity.DB_COL_FOREIGN_KEY, _idItem);
					attachment.put(MainActivity.DB_COL_URL, jsonArrAttachments.getJSONObject(k).getString("url"));
					attachment.put(MainActivity.DB_COL_CAPTION, jsonArrAttachments.getJSONObject(k).getString("caption"));
					dbC.insertRecord(attachment);
				}
			}
		}
	}
}
