/*
 * Shows server search results for searchString as a list of tappable rows in a scroll view. When
 * its view is created, the fragment builds a JSON query and hands it to a worker thread through
 * the thread's name; that worker runs this fragment's own run method, posts the query to the
 * search API and passes the response body to queryHandler as a message. queryHandler parses the
 * response on its looper thread and rebuilds the rows, and each row opens a player fragment for
 * its item. RUN_FLAG is set when the view is created and cleared on detach; it is shared between
 * the UI and worker threads and decides whether a failed request is sent again.
 */
package com.beltator.prismmarathinatakvideo.sections;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.beltator.prismmarathinatakvideo.FragmentMeta;
import com.beltator.prismmarathinatakvideo.MainActivity;
import com.beltator.prismmarathinatakvideo.R;
import com.beltator.prismmarathinatakvideo.interfaces.ZCFragmentLifecycle;
import com.beltator.prismmarathinatakvideo.interfaces.ZCRunnable;
import com.beltator.prismmarathinatakvideo.loading.ThreadStreams;
import com.beltator.prismmarathinatakvideo.utilities.MLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as both the fragment and the Runnable for its worker threads, so run() tells from the
 * thread name which job it was started for; only the TH_SEARCHED tag is handled.
 */
public class FragmentSectionsSearched extends FragmentMeta implements ZCFragmentLifecycle, ZCRunnable {
    LinearLayout llContainer;
    ScrollView sc;

    int IV_ID_PREFIX = 4000;
    ArrayList<HashMap<String, String>> recordsBannerItems;

    public int FILTER = 0;
    /**
     * Set by the caller before the view is created; onCreateView reads it for the header title and
     * prepareQuery sends it, so an empty string is sent as an empty search.
     */
    public String searchString = "";
    public String ID = "";

    /**
     * Tag placed before the first ';' in a worker thread's name; run() compares the name's prefix
     * with it.
     */
    String TH_SEARCHED = "search";

    Thread thQuery, thPictDownload;
    /**
     * Written by setRunFlag on the calling thread and read by worker threads in retryQuery;
     * volatile makes a cleared flag visible to a worker that wakes from its sleep.
     */
    volatile Boolean RUN_FLAG = false;

    int offset = 0;

    /**
     * The no-argument Handler constructor binds it to the looper of the thread that constructs the
     * fragment; it puts the bitmap carried in msg.obj into the ImageView whose id is msg.what.
     */
    protected Handler threadHandler = new Handler() {

        @Override
        public void handleMessage(final Message msg) {
            MLog.log("Displaying = " + msg.what);
            try {
                // getResources() throws IllegalStateException once the fragment is detached, so a
                // late message is dropped; the outer catch logs the id when findViewById finds no
                // view and returns null.
                try {
                    final Bitmap bmp = (Bitmap) msg.obj;
                    if (bmp != null) {
                        // Ids above 8000 are looked up in the whole activity, others only in this
                        // fragment's view; for example what 8001 searches the activity, while 4001
                        // searches v.
                        if (msg.what > 8000){
                            ImageView iv = activity.findViewById(msg.what);
                            MLog.log("Displaying into = " + iv);

                            iv.setImageBitmap(bmp);
                        } else {
                            ImageView iv = v.findViewById(msg.what);
                            MLog.log("Displaying into = " + iv);

                            iv.setImageBitmap(bmp);
                        }
                    } else {
                        // A null bitmap puts the cover drawable into the fragment-view ImageView
                        // with that id, whatever range the id is in.
                        ImageView iv = v.findViewById(msg.what);
                        iv.setImageDrawable(getResources().getDrawable(R.drawable.cover));
                    }
                } catch (IllegalStateException e) {
                    //ignored
                }
            } catch (NullPointerException e) {
                MLog.log("Null pointer " + msg.what);
            }
        }
    };

    public FragmentSectionsSearched() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        v = inflater.inflate(R.layout.fragment_section_searched, container, false);
        activity.lastCreatedActivity = MainActivity.SCREEN_SECTION_CATEGORIES;
        activity.showHeaderFooter();
        activity.llSearch.setVisibility(View.GONE);

        activity.tvHeadTitle.setText("Search Results - '" + searchString + "'");

        // These callbacks run after v is inflated; initUIHandles must have run before any
        // queryHandler message arrives, because it sets llContainer.
        storeClassVariables();
        initUIHandles();
        initUIListeners();
        formatUI();

        // searchFlag is 1 while the search is shown; queryHandler changes it to 2 when the
        // response holds no items.
        activity.searchFlag = 1;

        //bundle is used to send data to firebase server to get the analytics
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Home > Search >" + searchString);
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "search");
        //This is used to create the event into the firebase server
        activity.mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);

        offset = 0;

        try {
            // The flag is set before the first request so that a failure of that very request can
            // already be retried.
            setRunFlag(true);
            prepareQuery();
        } catch (IllegalStateException  ex) {
            //no need to handle this exception
        }

        return v;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // No failed query is sent again once the results are gone.
        setRunFlag(false);
        activity.setHeadMenu();
    }

    void prepareQuery() {
        // Example: with searchString "live\nnews", the newline becomes a space and
        // JSONObject.quote yields "live news", escaping any quotes or backslashes, giving
        // [{"idProject": "<PID>", "searchString": "live news"}]; the PID is inserted without
        // escaping.
        String query = "[{\"idProject\": \"" + MainActivity.PID + "\", \"searchString\": " + JSONObject.quote(searchString.replace("\n"," ")) + "}]";

        thQuery = new Thread(this);
        // The query travels to run() in the thread name after the "search;" tag. Each call starts
        // a new thread and overwrites thQuery.
        thQuery.setName(TH_SEARCHED + ";" + query);
        thQuery.start();
    }

    /**
     * A failed query is sent again after CONN_TIMEOUT, while the results are still shown.
     */
    void retryQuery() {
        try {
            // Runs on the worker thread whose request failed, so only that thread waits
            // CONN_TIMEOUT milliseconds; an interrupt during the wait ends the retry chain.
            Thread.sleep(ThreadStreams.CONN_TIMEOUT);
        } catch (InterruptedException e) {
            return;
        }
        // The flag is read after the wait, so a fragment detached during the pause sends no
        // further request; otherwise a new thread repeats the whole request.
        if (RUN_FLAG) prepareQuery();
    }

    /**
     * Receives the raw response body in msg.obj from run(). Like threadHandler it is bound to the
     * looper of the thread that constructs the fragment, and since it builds views that thread
     * must be the UI thread.
     */
    Handler queryHandler = new Handler() {

        @Override
        public void handleMessage(final Message msg) {
            super.handleMessage(msg);

            // The outer catch drops the message when the fragment is detached, since
            // getResources() then throws IllegalStateException.
            try {
                TextView tvHead = new TextView(activity.context);
                LinearLayout.LayoutParams lParamsTvHead = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                tvHead.setLayoutParams(lParamsTvHead);
                tvHead.setPadding(0, MainActivity.SPACING / 2, 0, MainActivity.SPACING / 2);
                tvHead.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                tvHead.setTypeface(activity.tfNormal);
                tvHead.setText("Search Results - '" + searchString + "'");
                tvHead.setBackgroundColor(getResources().getColor(R.color.black));
                tvHead.setTextColor(getResources().getColor(R.color.black));
                tvHead.setTextSize(MainActivity.TEXT_SIZE_LARGE);

                String response = (String) msg.obj;
                JSONObject jsonObj;
                try {
                    jsonObj = new JSONObject(response);

                    // Any other result leaves the list as it was, because the container is cleared
                    // only inside this branch; a missing result key throws JSONException, caught
                    // below.
                    if (jsonObj.getString("result").equals("success")) {

                        // The value entry is read as text and parsed into an array; each element
                        // is one stream holding a productstream object and a productitems list.
                        String value = jsonObj.getString("value");
                        MLog.log("Value = " + value);

                        JSONArray jsonArr = new JSONArray(value);

                        // Clearing only after the response parses keeps the old rows on screen
                        // until a new list is ready; a JSONException later in the loop leaves a
                        // partly built list.
                        llContainer.removeAllViews();
                        // foundFlag turns 1 at the first item of any stream, so a response whose
                        // streams all have empty productitems counts as no result.
                        int foundFlag = 0;
                        for (int i = 0; i < jsonArr.length(); i++) {
                            JSONObject jsonObjRow = jsonArr.getJSONObject(i);

                            JSONObject jsonObjStream = jsonObjRow.getJSONObject("productstream");
                            JSONArray jsonArrItems = jsonObjRow.getJSONArray("productitems");
                            for (int j = 0; j < jsonArrItems.length(); j++) {

                                // Read inside the item loop, so a stream with no items never needs
                                // idProductstreamContainer; every item of one stream gets the same
                                // idStream.
                                final String idStream = jsonObjStream.getString("idProductstreamContainer");
                                final JSONObject jsonObjItem = jsonArrItems.getJSONObject(j);
                                final String idItem = jsonObjItem.getString("idItem");
                                final String title = jsonObjItem.getString("title");
                                // foundString becomes the description shown under the title.
                                String content = jsonObjItem.getString("foundString");

                                MLog.log("Title = " + title);
                                MLog.log("Foundstring = " + content);

                                foundFlag = 1;

                                LinearLayout llRowC = new LinearLayout(activity.context);
                                llRowC.setOrientation(LinearLayout.HORIZONTAL);
                                llRowC.setBackgroundColor(getResources().getColor(R.color.translucent));
                                LinearLayout.LayoutParams paramsLL = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                paramsLL.setMargins(MainActivity.SPACING / 2, MainActivity.SPACING / 2, MainActivity.SPACING / 2, 0);
                                llRowC.setLayoutParams(paramsLL);

                                llContainer.addView(llRowC);

                                llRowC.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Replace any open player with one for the selected item
                                        FragmentSectionExo fragment = (FragmentSectionExo) activity.fragMgr.findFragmentByTag(MainActivity.SCREEN_SECTION_ITEM_PLAYER);
                                        if (fragment != null) {
                                            activity.fragMgr.beginTransaction().remove(fragment).commit();
                                        }
                                        //Create FragmentExo
                                        MLog.log("Commiting Fragment Transaction");
                                        FragmentSectionExo fragment1 = new FragmentSectionExo();
                                        // Both ids must be decimal integer strings, for example
                                        // "42" gives 42; otherwise parseInt throws
                                        // NumberFormatException inside the click.
                                        fragment1.idItem = Integer.parseInt(idItem);
                                        fragment1.idStream = Integer.parseInt(idStream);
                                        fragment1.videoUrl = "";
                                        // The player is added into R.id.ll_down under the same tag
                                        // the removal above looks up, so the next tap finds and
                                        // removes it; removal and addition are separate commits.
                                        activity.fragMgr.beginTransaction().add(R.id.ll_down, fragment1, MainActivity.SCREEN_SECTION_ITEM_PLAYER).commit();
                                    }
                                });

                                LinearLayout llText = new LinearLayout(activity.context);
                                // With width 0 the weight sets the width; as the only child of
                                // llRowC the text column takes the whole row.
                                LinearLayout.LayoutParams lParamsText = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
                                lParamsText.weight = 5;
                                llText.setLayoutParams(lParamsText);
                                llText.setOrientation(LinearLayout.VERTICAL);
                                llText.setPadding(MainActivity.SPACING, MainActivity.SPACING / 2, MainActivity.SPACING, MainActivity.SPACING / 2);
                                llRowC.addView(llText);

                                TextView tvTitle = new TextView(activity.context);
                                LinearLayout.LayoutParams lParamsTvTitle = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                tvTitle.setLayoutParams(lParamsTvTitle);
                                tvTitle.setPadding(0, 0, 0, MainActivity.SPACING / 4);
                                tvTitle.setGravity(Gravity.LEFT);
                                tvTitle.setTypeface(activity.tfNormal);
                                tvTitle.setText(title);
                                tvTitle.setTextColor(getResources().getColor(R.color.cleanwhite));
                                tvTitle.setTextSize(MainActivity.TEXT_SIZE_LARGE);
                                llText.addView(tvTitle);

                                TextView tvDesc = new TextView(activity.context);
                                LinearLayout.LayoutParams lParamsTvDesc = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                tvDesc.setLayoutParams(lParamsTvDesc);
                                tvDesc.setGravity(Gravity.LEFT);
                                tvDesc.setTypeface(activity.tfNormal);
                                tvDesc.setText(content);
                                tvDesc.setLineSpacing(0, 1.2f);
                                // The description block is exactly three lines tall regardless of
                                // how long foundString is.
                                tvDesc.setLines(3);
                                tvDesc.setTextColor(getResources().getColor(R.color.light_gray));
                                tvDesc.setTextSize(MainActivity.TEXT_SIZE_TILE + 2);
                                llText.addView(tvDesc);
                            }
                        }

                        //for adding spacing after view
                        View spacing = new View(activity.context);
                        // The spacing view is added after the rows on every successful response,
                        // and also ahead of the empty-result message.
                        LinearLayout.LayoutParams spacingParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, MainActivity.SPACING / 2);
                        spacing.setLayoutParams(spacingParams);
                        llContainer.addView(spacing);

                        // Example: a value of "[]", or streams with empty productitems, leave
                        // foundFlag at 0, so only the spacing view and this message remain.
                        if (foundFlag == 0) {
                            activity.searchFlag = 2;
                            TextView tvTitle = new TextView(activity.context);
                            LinearLayout.LayoutParams lParamsTvTitle = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                            tvTitle.setLayoutParams(lParamsTvTitle);
                            tvTitle.setPadding(MainActivity.SPACING, MainActivity.SPACING, MainActivity.SPACING, MainActivity.SPACING);
                            tvTitle.setGravity(Gravity.LEFT);
                            tvTitle.setTypeface(activity.tfNormal);
                            tvTitle.setText("No Items Found");
                            tvTitle.setTextColor(getResources().getColor(R.color.light_black));
                            tvTitle.setTextSize(MainActivity.TEXT_SIZE_LARGE);
                            llContainer.addView(tvTitle);
                        }
                    }
                } catch (JSONException e) {
                    // A malformed body is only printed; the container keeps whatever it already
                    // held.
                    e.printStackTrace();
                }
            } catch (IllegalStateException e) {
                //ignore
            }

        }
    };

    @Override
    public void initUIHandles() {
        // Must run after v is inflated; queryHandler adds every row to llContainer.
        llContainer = v.findViewById(R.id.ll_container);
        sc = v.findViewById(R.id.scrollView);
    }

    @Override
    public void formatUI() {
        // Sets the application's ENABLE_SYNC flag each time this view is created.
        activity.app.ENABLE_SYNC = true;
    }

    @Override
    public void storeClassVariables() {

    }

    @Override
    public void initUIListeners() {

    }

    @Override
    public void run() {
        // Gives the worker thread its own Looper; loop() is never called, so nothing is processed
        // on it, and a new thread per request keeps prepare from being called twice on one thread.
        Looper.prepare();

        Thread t = Thread.currentThread();
        String tName = t.getName();
        final Message msg = new Message();
        // Thread name is "<tag>;<query>"; the query itself may contain ';'
        final String[] strArr = tName.split(";", 2);

        // Any other tag ends the thread without sending a request.
        if (strArr[0].equals(TH_SEARCHED)) {

            String query = strArr[1];

            HttpParams httpParameters = new BasicHttpParams();
            // Both timeouts are twice the shared ThreadStreams values, in milliseconds as
            // HttpConnectionParams expects, while retryQuery waits a single CONN_TIMEOUT.
            int timeoutConnection = ThreadStreams.CONN_TIMEOUT * 2;
            HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
            int timeoutSocket = ThreadStreams.SOCK_TIMEOUT * 2;
            HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

            HttpClient httpclient = new DefaultHttpClient(httpParameters);
            HttpPost httppost = new HttpPost(MainActivity.API_STREAMS_SEARCH);

            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
            // The whole JSON query goes as one form field named params, URL-encoded as UTF-8.
            nameValuePairs.add(new BasicNameValuePair("params", query));

            MLog.log("SEARCH URL=" + MainActivity.API_STREAMS_SEARCH);
            MLog.log("SEARCH API=" + query);

            String responseString = null;
            // UnsupportedEncodingException and ClientProtocolException are both IOException
            // subclasses, so they must be caught before IOException; all three paths retry alike.
            try {
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));

                // Execute HTTP Post Request
                HttpResponse response = httpclient.execute(httppost);

                ByteArrayOutputStream out = new ByteArrayOutputStream();
                // The full body is buffered and decoded with the platform default charset; any
                // HTTP status yields a string here, and queryHandler judges it only by its result
                // field.
                response.getEntity().writeTo(out);
                out.close();
                responseString = out.toString();

                MLog.log(responseString);

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                // Each failure sends the same searchString again from a new thread after a pause,
                // until the results close, and this thread sends nothing.
                retryQuery();
            } catch (ClientProtocolException e) {
                e.printStackTrace();
                retryQuery();
            } catch (IOException e) {
                e.printStackTrace();
                retryQuery();
            }

            // responseString stays null after any caught failure, including one while reading the
            // body after execute succeeded, so only a complete body reaches queryHandler.
            if (responseString != null) {
                msg.obj = responseString;
                // queryHandler does not read what; 1 only marks this as a search response.
                msg.what = 1;
                queryHandler.sendMessage(msg);
            }
        }
    }

    @Override
    public void setRunFlag(Boolean value) {
        // Only stores the flag; a worker already sending its request finishes and still posts its
        // result to queryHandler.
        RUN_FLAG = value;
    }
}
