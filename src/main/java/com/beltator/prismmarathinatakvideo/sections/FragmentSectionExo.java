/*
 * Shows one item of a stream: an ExoPlayer video at the top and, below it, the item's title,
 * subtitle, text and pictures, all read from the local database through dbC. onCreateView inflates
 * the layout and calls initialize, which finds the views, sets listeners, builds a player, binds
 * it to the view and runs loadLocal. loadLocal picks a finished download or the network URL for
 * each video attachment and calls preparePlayer, and starts a thread per picture whose run() posts
 * the bitmap to threadHandler on the fragment's looper. The player window is inline, minimized to
 * a screen corner that swipes move, or full screen, tracked by STATE and the activity's
 * IS_PLAYER_* flags. When playback ends, onPlayerStateChanged moves idItem to the next item of the
 * stream and calls initialize again.
 */
package com.beltator.prismmarathinatakvideo.sections;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.LoadControl;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.AdaptiveVideoTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.ui.PlaybackControlView;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.util.Util;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.beltator.prismmarathinatakvideo.FragmentMeta;
import com.beltator.prismmarathinatakvideo.MainActivity;
import com.beltator.prismmarathinatakvideo.R;
import com.beltator.prismmarathinatakvideo.ZoomImageActivity;
import com.beltator.prismmarathinatakvideo.interfaces.ZCFragmentLifecycle;
import com.beltator.prismmarathinatakvideo.interfaces.ZCRunnable;
import com.beltator.prismmarathinatakvideo.utilities.ImageProcessingFunctions;
import com.beltator.prismmarathinatakvideo.utilities.MLog;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implementing ZCRunnable lets loadLocal pass this fragment to new Thread(this), so every picture
 * thread runs run() and tells the pictures apart only by thread name. As an
 * ExoPlayer.EventListener, it gets the player's state changes after preparePlayer registers it.
 */
public class FragmentSectionExo extends FragmentMeta implements ZCFragmentLifecycle,
        ZCRunnable, ExoPlayer.EventListener {
    File encryptedFile;
    File decryptedFile;
    File inputFile;
    static String savedEnryptedfilePath = "";
    static String savedDeryptedfilePath = "";

    private Handler mainHandler;
    private DataSource.Factory dataSourceFactory;
    private LoadControl loadControl;
    /**
     * Finger travel in pixels that the touch listener in initialize needs before a move counts as
     * a swipe. Horizontal travel is tested first, so a diagonal move past 150 on both axes counts
     * as horizontal.
     */
    static final int MIN_DISTANCE = 150;

    private SimpleExoPlayerView simpleExoPlayerView;
    private SimpleExoPlayer splayer;
    private Uri uri;
    private String userAgent;
    private MediaSource videoSource;
    private TrackSelector trackSelector;
    private TrackSelection.Factory videoTrackSelectionFactory;
    /**
     * One meter shared by every instance of the fragment; both the adaptive track selection in
     * createPlayer and the data sources in preparePlayer get it, so the selection works from the
     * transfers those sources report.
     */
    private static final DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
    // These All are the UI Elements.
    View viewPlayerCover;
    LinearLayout llContainer, llPlayerContainer;
    ScrollView sv;
    RelativeLayout rlParent, rlPlayerViewContainer;
    RelativeLayout rlPlayerBranding, rlPlayerNav;
    ImageView ivBg;
    ProgressBar progLoader;
    ArrayList<Long> interPause;
    /**
     * loadLocal calls videoUrl.length(), so videoUrl has to be non-null before the view is
     * created; an empty string lets the attachment link from the database be used.
     */
    public String streamName, videoUrl, attachmentUrl, Productitems_idProductitems, caption;
    public String videoCaption;
    /**
     * Server ids. idStream and idItem key the database lookups and also form the downloaded
     * video's file name in loadLocal.
     */
    public int idItem, idStream;
    /**
     * Values set here: 2 when minimized, 1 in full screen or after restoring from minimized, 0
     * after leaving full screen.
     */
    public int STATE = 0;
    /**
     * Touch-down and touch-up coordinates kept between the two events in the swipe listener.
     */
    private float x1, x2, y1, y2;
    // Variables
    int IV_ID_PREFIX = 4000;
    /**
     * Counts pictures across every item and every initialize call; nothing resets it, so ids keep
     * rising after an item change.
     */
    int picIndex = 0;
    int RL_ID_CONT = 6000;
    /**
     * Corner of the minimized window, with the numbering listed in minimizeScreen.
     */
    public int positionVideo = 0;
    ImageView butFullscreen;
    ImageView butClose;
    RelativeLayout rlLoading;
    int progressofvideo = 0;
    String keysss = "KEY_PLACEHOLDER";
    /**
     * Each new picture replaces this reference, so handlerProgress, which writes only here, moves
     * the bar of the most recently added picture.
     */
    ProgressBar progress;
    /**
     * loadLocal overwrites encryptedPath with the EXTRA_5 value of the last matching download row
     * for each video attachment.
     */
    public String encryptedPath, percentDownload;
    /**
     * Holds only the most recently started picture thread.
     */
    Thread thPictDownload;
    String zoomableStr = "";

    Button tvVideoText;


    Boolean OFFLINE = false;
    Boolean LANDSCAPE = false;

    /**
     * Stores the inflated layout in v, the view that initUIHandles and threadHandler search by id.
     * initialize runs here, before onResume, so splayer already exists when onResume calls
     * setPlayWhenReady on it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        v = inflater.inflate(R.layout.fragment_section_exo, container, false);
        simpleExoPlayerView = v.findViewById(R.id.simpleexoplayerview);
        // userAgent has to be set before initialize, because loadLocal calls preparePlayer, which
        // builds the HTTP data source with it.
        userAgent = Util.getUserAgent(activity.context, "SimpleDashExoPlayer");
        final Timer timer = new Timer();
        // A Timer thread must not touch views, so it only posts a message. loaderHandler then
        // hides the activity's loading overlay 500 ms after the view is created. The task runs
        // once, and then ends the Timer's thread.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // send message to handler to change UI
                loaderHandler.sendEmptyMessage(0);
                timer.cancel();
            }
        }, 500);
        initialize();
        return v;
    }

    /**
     * Order matters: view handles come before the listeners and loadLocal that use them, and
     * createPlayer comes before attachPlayerView and before loadLocal, which prepares splayer.
     * onPlayerStateChanged calls this again after an item ends, so every call builds a new player,
     * clears and refills the item list, and sets a new touch listener on the cover.
     */
    public void initialize() {
        storeClassVariables();
        initUIHandles();
        initUIListeners();
        formatUI();
        createPlayer();
        attachPlayerView();
        loadLocal();
        // Marks the player open and inline and stops sync while the fragment is shown; onDetach
        // turns these back.
        activity.IS_PLAYER_OPEN = true;
        activity.IS_PLAYER_BIG = false;
        activity.IS_PLAYER_SMALL = false;
        activity.app.ENABLE_SYNC =false;
        activity.app.PREVENT_CLOSE_AND_SYNC =true;
        // While minimized, a swipe moves the player to another corner or closes it
        viewPlayerCover.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                MLog.log("On Touch Swipe");
                // Only the minimized window reacts to swipes. Otherwise false is returned and the
                // touch goes on to other handlers.
                if (activity.IS_PLAYER_SMALL) {

                    // The fragment is found by its tag in the activity's manager so that a swipe
                    // can remove it.
                    FragmentSectionExo playerFragment = (FragmentSectionExo) activity.fragMgr.findFragmentByTag(MainActivity.SCREEN_SECTION_ITEM_PLAYER);
                    switch (event.getAction()) {
                        // A down event only records the start point; it breaks out of the switch
                        // and returns false.
                        case MotionEvent.ACTION_DOWN:
                            x1 = event.getX();
                            y1 = event.getY();
                            break;
                        case MotionEvent.ACTION_UP:
                            x2 = event.getX();
                            y2 = event.getY();
                            // Example: down at (100, 300) and up at (320, 310) gives deltaX 220,
                            // over 150, so an l2r swipe, and deltaY 10 is never looked at.
                            float deltaX = x2 - x1;
                            float deltaY = y2 - y1;

                            // Left to right: from 1 (bottom left) to 0 and from 2 (top left) to 3.
                            // From 0 or 3, already on the right, the fragment is removed, so a
                            // swipe toward the edge the window already sits on closes the player.
                            if (deltaX > MIN_DISTANCE) {
                                MLog.log("l2r swipe");
                                if (positionVideo == 0) {
                                    activity.fragMgr.beginTransaction().remove(playerFragment).commit();
                                } else if (positionVideo == 1) {
                                    minimizeScreen(true, 0);
                                } else if (positionVideo == 2) {
                                    minimizeScreen(true, 3);
                                } else {
                                    activity.fragMgr.beginTransaction().remove(playerFragment).commit();

                                }

                            } else if (deltaX < -MIN_DISTANCE) {
                                MLog.log("r2l swipe");
                                if (positionVideo == 0) {
                                    minimizeScreen(true, 1);
                                } else if (positionVideo == 1) {
                                    activity.fragMgr.beginTransaction().remove(playerFragment).commit();

                                } else if (positionVideo == 2) {
                                    activity.fragMgr.beginTransaction().remove(playerFragment).commit();

                                } else {
                                    minimizeScreen(true, 2);

                                }

                            } else if (deltaY > MIN_DISTANCE) {
                                MLog.log("t2b swipe");
                                if (positionVideo == 0) {
                                    activity.fragMgr.beginTransaction().remove(playerFragment).commit();
                                } else if (positionVideo == 1) {
                                    activity.fragMgr.beginTransaction().remove(playerFragment).commit();
                                } else if (positionVideo == 2) {
                                    minimizeScreen(true, 1);
                                } else {
                                    minimizeScreen(true, 0);
                                }

                            } else if (deltaY < -MIN_DISTANCE) {
                                MLog.log("b2t swipe");
                                if (positionVideo == 0) {
                                    minimizeScreen(true, 3);
                                } else if (positionVideo == 1) {
                                    minimizeScreen(true, 2);
                                } else if (positionVideo == 2) {
                                    activity.fragMgr.beginTransaction().remove(playerFragment).commit();
                                } else {
                                    activity.fragMgr.beginTransaction().remove(playerFragment).commit();

                                }
                            } else {
                                // Moves under MIN_DISTANCE on both axes leave the switch and
                                // return false, with no move.
                                break;
                            }
                            // Every up event that counted as a swipe is consumed.
                            return true;
                    }

                    return false;
                }
                return false;
            }
        });
    }

    /**
     * The address an attachment is opened from: http:// when the stored URL has no scheme, and
     * the content host served from SERVER_IP's /v6.
     */
    static String attachmentLink(String url) {
        if (!url.startsWith("http://") && !url.startsWith("https://"))
            url = "http://" + url;
        return url.replace("content.example", MainActivity.SERVER_IP + "/v6");
    }

    // Database Handlers.
    public void loadLocal() {

        // Three lookups in turn: the stream row by its server id, the stream's item rows narrowed
        // to idItem, and then for each item its URL rows. The stream's local row id from
        // retrieveId is the foreign key that ties items to the stream.
        ArrayList<HashMap<String, String>> records = null;
        HashMap<String, String> columns = new HashMap<>();
        columns.put(MainActivity.DB_COL_TYPE, MainActivity.DB_RECORD_TYPE_STREAM);
        columns.put(MainActivity.DB_COL_SRV_ID, String.valueOf(idStream));
        String _idStream = null;
        if (dbC != null && dbC.isOpen()) {
            dbC.isAvailable();
            _idStream = dbC.retrieveId(columns);
            records = dbC.retrieveRecords(columns);
        }

        // The stream row is used only for its name, which goes into the logs and the analytics
        // item name.
        HashMap<String, String> mapStream = records.get(0);
        streamName = mapStream.get(MainActivity.DB_COL_NAME);
        MLog.log("Streamname = " + streamName);
        HashMap<String, String> cols = new HashMap<>();
        cols.put(MainActivity.DB_COL_TYPE, MainActivity.DB_RECORD_TYPE_ITEM);
        cols.put(MainActivity.DB_COL_FOREIGN_KEY, _idStream);
        cols.put(MainActivity.DB_COL_SRV_ID, String.valueOf(idItem));
        records = null;
        if (dbC != null && dbC.isOpen()) {
            dbC.isAvailable();
            records = dbC.retrieveRecords(cols);
        }
        // Clearing first lets a second initialize after an item change replace the old text and
        // pictures instead of adding to them.
        llContainer.removeAllViews();
        for (int i = 0; i < records.size(); i++) {
            HashMap<String, String> map = records.get(i);
            String _id = map.get(MainActivity.DB_COL_ID);
            String title = map.get(MainActivity.DB_COL_TITLE);
            String subtitle = map.get(MainActivity.DB_COL_SUB);
            String content = map.get(MainActivity.DB_COL_CONTENT);
            String isLocked = map.get(MainActivity.DB_COL_EXTRA_10);
            // The timestamp column holds epoch milliseconds as text; Long.parseLong throws if it
            // is empty.
            Long temp = Long.parseLong(map.get(MainActivity.DB_COL_TIMESTAMP));
            Date dateTS = new Date(temp);
            SimpleDateFormat sdfNew = new SimpleDateFormat("dd-MMM-yyyy hh:mm a");
            String timeStamp = sdfNew.format(dateTS);
            MLog.log("Title = " + title);
            MLog.log("Ad Unit = " + isLocked);
            HashMap<String, String> colUrl = new HashMap<>();
            colUrl.put(MainActivity.DB_COL_TYPE, MainActivity.DB_RECORD_TYPE_URL);
            colUrl.put(MainActivity.DB_COL_FOREIGN_KEY, _id);
            ArrayList<HashMap<String, String>> recordsUrl = null;
            if (dbC != null && dbC.isOpen()) {
                dbC.isAvailable();
                recordsUrl = dbC.retrieveRecords(colUrl);
            }

            // Sizes for pictures. Example with 1080 x 1920: imgWidth 810, margin 33 (1080 / 32 =
            // 33 in integer division), llWidth 1014 and imgHeight 192, so each picture box is 1014
            // x 810 with a 192 px tall progress bar.
            int imgWidth = MainActivity.SCREEN_WIDTH * 3 / 4;
            int margin = MainActivity.SCREEN_WIDTH / 32;
            int llWidth = MainActivity.SCREEN_WIDTH - 2 * margin;
            int imgHeight = MainActivity.SCREEN_HEIGHT / 10;

            // One SELECT_CONTENT event per item row, named "Home > <stream> > <title>".
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, String.valueOf(idItem));
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Home > " + streamName +" > "+title );
            bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "item");
            activity.mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);

            TextView tv = new TextView(activity.context);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            tv.setLayoutParams(params);
            tv.setPadding(margin, margin, margin, 2 * MainActivity.SPACING);
            tv.setTextColor(getResources().getColor(R.color.cleanwhite));
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, MainActivity.TEXT_SIZE_TITLE);
            tv.setText(title);
            tv.setMaxLines(4);
            tv.setEllipsize(TextUtils.TruncateAt.END);
            llContainer.addView(tv);

            TextView tvsub = new TextView(activity.context);
            LinearLayout.LayoutParams paramsSub = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            tvsub.setLayoutParams(paramsSub);
            tvsub.setPadding(margin, MainActivity.SPACING, margin, 2 * MainActivity.SPACING);
            tvsub.setTextColor(getResources().getColor(R.color.cleanwhite));
            tvsub.setTextSize(TypedValue.COMPLEX_UNIT_SP, MainActivity.TEXT_SIZE_TITLE + 2);
            tvsub.setText(subtitle);
            tvsub.setMaxLines(4);
            tvsub.setEllipsize(TextUtils.TruncateAt.END);
            llContainer.addView(tvsub);


            // A text view is added only for non-empty content, with "<br />" tags turned into line
            // breaks.
            if (content.length() > 0) {
                TextView tvcontent = new TextView(activity.context);
                paramsSub = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                tvcontent.setLayoutParams(paramsSub);
                tvcontent.setPadding(margin, MainActivity.SPACING, margin, 2 * MainActivity.SPACING);
                tvcontent.setTextColor(getResources().getColor(R.color.cleanwhite));
                tvcontent.setTextSize(TypedValue.COMPLEX_UNIT_SP, MainActivity.TEXT_SIZE_TITLE + 2);
                tvcontent.setText(content.replace("<br />", "\n"));

                tvcontent.setEllipsize(TextUtils.TruncateAt.END);
                llContainer.addView(tvcontent);
            }
            MLog.log("Attachment Size : " + recordsUrl.size());
            for (int t = 0; t < recordsUrl.size(); t++) {
                HashMap<String, String> mapUrl = recordsUrl.get(t);
                String link = attachmentLink(mapUrl.get(MainActivity.DB_COL_URL));


                // Media are told apart only by the suffix, in lower or upper case; a mixed-case
                // "Mp4" matches neither branch.
                if (link.endsWith("mp4") || link.endsWith("MP4") ||
                        link.endsWith("mp3") || link.endsWith("MP3")) {
                    // Download rows are keyed by stream id, item id and the attachment's index t
                    // within the item.
                    HashMap<String, String> cols1 = new HashMap<>();
                    cols1.put(MainActivity.DB_COL_EXTRA_2, String.valueOf(idStream));
                    cols1.put(MainActivity.DB_COL_EXTRA_3, String.valueOf(idItem));
                    cols1.put(MainActivity.DB_COL_EXTRA_4, String.valueOf(t));
                    cols1.put(MainActivity.DB_COL_TYPE, MainActivity.DB_RECORD_TYPE_VIDEO);
                    ArrayList<HashMap<String, String>> records1 = null;
                    if (dbC != null && dbC.isOpen()) {
                        dbC.isAvailable();
                        records1 = dbC.retrieveRecords(cols1);
                    }
                    MLog.log("Local Records = " + records1.size());
                    String isDl = null;
                    encryptedPath = "";
                    // deleteVideoLocalRecord reads this field, so it has to hold this attachment's
                    // index before any delete below.
                    Productitems_idProductitems = String.valueOf(t);
                    MLog.log("Attachment Index : " + t + " " + mapUrl.get(MainActivity.DB_COL_CAPTION));

                    if (records1.size() > 0) {
                        // With several matching rows, the last row's values win.
                        for (int j = 0; j < records1.size(); j++) {
                            HashMap<String, String> map1 = records1.get(j);
                            isDl = map1.get(MainActivity.DB_COL_EXTRA_1);
                            encryptedPath = map1.get(MainActivity.DB_COL_EXTRA_5);
                        }

                        MLog.log("Is Downloaded : " + isDl);
                        int isDownloaded = 0;

                        if (isDl != null && !isDl.equals("null") && !isDl.trim().equals("")) {
                            isDownloaded = Integer.parseInt(isDl);
                        }
                        // Path of a downloaded video, e.g. stream 12 and item 34 give STORAGE_PATH
                        // + "12_34_video.mp4". The index t is not part of the name, so every video
                        // attachment of one item maps to the same file.
                        String route = MainActivity.STORAGE_PATH + Integer.toString(idStream) + "_" + idItem + "_video.mp4";
                        MLog.log("Video path : " + route);
                        MLog.log("Video URL : " + videoUrl);

                        // The download value is a percentage. 100 means complete, 1 to 99 means
                        // partial, and empty, "null" or "0" means no download, so the stream plays
                        // from the network.
                        if (isDl != null && !isDl.equals("") && !isDl.equals("0") && !isDl.equals("null")) {

                            // A complete download plays from the file only when the file exists
                            // and holds at least 10 bytes.
                            if (Integer.parseInt(isDl) == 100) {
                                File fDownloaded = new File(route);
                                MLog.log("File Path : " + fDownloaded.getAbsolutePath());
                                MLog.log("File Exists : " + fDownloaded.exists());

                                if (fDownloaded.exists()) {
                                    MLog.log("Local File Exists " + fDownloaded.length());
                                    // A file under 10 bytes counts as broken: playback streams
                                    // from the network, then the file and its record are deleted.
                                    if (fDownloaded.length() < 10) {
                                        // The link replaces videoUrl only when it is empty, so a
                                        // URL set earlier, such as the one onPlayerStateChanged
                                        // sets, wins in every branch except the local file branch.
                                        if (videoUrl.length() == 0) videoUrl = link;
                                        preparePlayer();
                                        fDownloaded.delete();
                                        deleteVideoLocalRecord();
                                    } else {
                                        MLog.log("Playing Local");
                                        videoUrl = "file://" + route;
                                        preparePlayer();
                                    }
                                } else {
                                    if (videoUrl.length() == 0) videoUrl = link;
                                    preparePlayer();
                                    deleteVideoLocalRecord();
                                }

                            } else if (Integer.parseInt(isDl) < 100 && Integer.parseInt(isDl) > 0) {
                                File file = new File(route);
                                if (!file.exists()) {
                                    deleteVideoLocalRecord();
                                } else {
                                    if (file.length() < 10) {
                                        file.delete();
                                        deleteVideoLocalRecord();
                                    }
                                }
                                if (videoUrl.length() == 0) videoUrl = link;
                                preparePlayer();
                            }
                        } else {
                            if (videoUrl.length() == 0) videoUrl = link;
                            preparePlayer();
                        }
                    } else {
                        if (videoUrl.length() == 0) videoUrl = link;
                        // Each video attachment prepares the player again, so with several of them
                        // the last one decides what plays.
                        preparePlayer();
                    }
                } else if (link.endsWith("jpg") || link.endsWith("jpeg") || link.endsWith("png")) {
                    // A picture gets its container, with its ImageView and download progress, and a
                    // thread named "<file name>;<ImageView id>" that fetches it.
                    RelativeLayout rlPicture = new RelativeLayout(activity.context);
                    // Container and ImageView ids follow the ranges given at IV_ID_PREFIX and
                    // RL_ID_CONT.
                    rlPicture.setId(RL_ID_CONT + picIndex);
                    LinearLayout.LayoutParams paramsPicture = new LinearLayout.LayoutParams(llWidth, imgWidth);
                    paramsPicture.setMargins(margin, 0, margin, 2 * MainActivity.SPACING);
                    rlPicture.setLayoutParams(paramsPicture);
                    ImageView ivPicture = new ImageView(activity.context);
                    ivPicture.setId(IV_ID_PREFIX + picIndex);
                    rlPicture.addView(ivPicture, new RelativeLayout.LayoutParams(llWidth, imgWidth));
                    // A horizontal bar over the top of the picture box that handlerProgress moves
                    // while the picture downloads.
                    progress = new ProgressBar(activity.context, null, android.R.attr.progressBarStyleHorizontal);
                    rlPicture.addView(progress, new RelativeLayout.LayoutParams(llWidth, imgHeight));
                    llContainer.addView(rlPicture);
                    thPictDownload = new Thread(this);
                    // Example: ".../pics/a.jpg" with picIndex 2 gives the thread name
                    // "a.jpg;4002". run() splits it at ";" and keeps only the file name, not the
                    // host.
                    thPictDownload.setName(link.substring(link.lastIndexOf("/") + 1) + ";" + (IV_ID_PREFIX + picIndex));
                    thPictDownload.start();
                    picIndex++;
                }
            }
        }
    }

    /**
     * Adaptive track selection uses the shared bandwidth meter, and DefaultLoadControl brings the
     * library's buffering defaults. Each initialize calls this, so the previous player has to be
     * released first, as onPlayerStateChanged does.
     */
    public void createPlayer() {
        mainHandler = new Handler();

        videoTrackSelectionFactory =
                new AdaptiveVideoTrackSelection.Factory(bandwidthMeter);
        trackSelector =
                new DefaultTrackSelector(videoTrackSelectionFactory);
        loadControl = new DefaultLoadControl();
        splayer =
                ExoPlayerFactory.newSimpleInstance(activity.context, trackSelector, loadControl);
    }

    /**
     * Binds the view to the current splayer; after a new createPlayer this moves the view to the
     * new instance.
     */
    public void attachPlayerView() {
        simpleExoPlayerView.setPlayer(splayer);
    }

    /**
     * videoUrl is read at call time through uriParse, so it has to be set first.
     * ExtractorMediaSource plays progressive files such as mp4 or mp3, and the null handler and
     * listener mean no load events come back. Play-when-ready is set before prepare, so playback
     * starts as soon as enough is buffered.
     */
    public void preparePlayer() {
        uriParse();
        dataSourceFactory = buildDataSourceFactory(bandwidthMeter);
        ExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
        videoSource =
                new ExtractorMediaSource(uri, dataSourceFactory, extractorsFactory, null, null);
        splayer.addListener(this);
        splayer.setPlayWhenReady(true);
        splayer.prepare(videoSource);
    }

    public  void uriParse(){
        MLog.log("Video Url = " + videoUrl);
        uri = Uri.parse(videoUrl);
    }

    /**
     * DefaultDataSourceFactory serves file, asset and content URIs itself and hands http and https
     * to the HTTP factory; both report transfers to the meter.
     */
    private DataSource.Factory buildDataSourceFactory(DefaultBandwidthMeter bandwidthMeter) {
        return new DefaultDataSourceFactory(activity.context, bandwidthMeter,
                buildHttpDataSourceFactory(bandwidthMeter));
    }

    private HttpDataSource.Factory buildHttpDataSourceFactory(DefaultBandwidthMeter bandwidthMeter) {
        return new DefaultHttpDataSourceFactory(userAgent, bandwidthMeter);
    }

    @Override
    public void onPause() {
        super.onPause();
        MLog.log("Paused");
        // Pausing keeps the player and its buffer; only onDetach releases it.
        splayer.setPlayWhenReady(false);

    }

    @Override
    public void onResume() {
        MLog.log("FROM_INTER : "+ activity.FROM_INTER);

        super.onResume();
        MLog.log("Resumed");
        splayer.setPlayWhenReady(true);
    }

    @Override
    public void storeClassVariables() {
        interPause = new ArrayList<>();
    }

    @Override
    public void initUIHandles() {
        sv = v.findViewById(R.id.scView);
        progLoader = v.findViewById(R.id.loaderPlayer);
        viewPlayerCover = v.findViewById(R.id.viewPlayerCover);
        rlPlayerNav = v.findViewById(R.id.rlPlayerNav);
        rlPlayerBranding = v.findViewById(R.id.rlPlayerBranding);
        llContainer = v.findViewById(R.id.ll_container);
        llPlayerContainer = v.findViewById(R.id.llPlayerContainer);
        rlPlayerViewContainer = v.findViewById(R.id.rlPlayerViewContainer);
        rlParent = v.findViewById(R.id.rlParent);
        butFullscreen = v.findViewById(R.id.iv_fullscreen);
        butClose = v.findViewById(R.id.but_close);


    }

    @Override
    public void initUIListeners() {

        // The first tap enters full screen. activateFullScreenButton then replaces this listener
        // each time, so the button toggles.
        butFullscreen.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                activateFullScreenButton(true);

            }
        });
        butClose.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // Removing the fragment leads to onDetach, which releases the player and turns the
                // activity flags back.
                FragmentSectionExo playerFragment = (FragmentSectionExo) activity.fragMgr.findFragmentByTag(MainActivity.SCREEN_SECTION_ITEM_PLAYER);
                if (playerFragment != null)
                    activity.fragMgr.beginTransaction().remove(playerFragment).commit();

            }
        });

    }


    /**
     * Uses the same keys as the lookup in loadLocal. Productitems_idProductitems has to hold the
     * attachment index, which loadLocal sets before any delete.
     */
    void deleteVideoLocalRecord() {
        HashMap<String, String> cols1 = new HashMap<>();
        cols1.put(MainActivity.DB_COL_EXTRA_2, "" + idStream);
        cols1.put(MainActivity.DB_COL_EXTRA_3, "" + idItem);
        cols1.put(MainActivity.DB_COL_EXTRA_4, Productitems_idProductitems);
        cols1.put(MainActivity.DB_COL_TYPE, MainActivity.DB_RECORD_TYPE_VIDEO);
        if (dbC != null && dbC.isOpen()) {
            dbC.isAvailable();
            dbC.deleteRecord(cols1);
        }
    }


    @Override
    public void formatUI() {
        activity.app.ENABLE_SYNC = false;
    }

    /**
     * When minimize is true, the player shrinks to a half-width 4:3 window in corner pos. When false,
     * it returns to its inline size and the position argument is not used.
     */
    public void minimizeScreen(Boolean minimize, int pos) {
        MLog.log("Minimized = " + minimize);
        // Does nothing until initUIHandles and onCreateView have set these views.
        if (llPlayerContainer != null && simpleExoPlayerView != null && rlPlayerNav != null) {
            LinearLayout.LayoutParams paramsViewCont;
            RelativeLayout.LayoutParams paramsLLCont;
            RelativeLayout.LayoutParams paramsPlayer;
            FrameLayout.LayoutParams paramsParent;



            if (minimize) {

                STATE =2;
                activity.IS_PLAYER_BIG= false;
                activity.IS_PLAYER_SMALL=true;
                this.positionVideo = pos;
                paramsLLCont = (RelativeLayout.LayoutParams) llPlayerContainer.getLayoutParams();

                // Integer math from left to right. Example with a width of 1080: width 540, height
                // 540 * 3 / 4 = 405.
                int height = MainActivity.SCREEN_WIDTH /2 * 3/4;
                int width = MainActivity.SCREEN_WIDTH /2;
                paramsLLCont.height = height;
                paramsLLCont.width = width;
                llPlayerContainer.setLayoutParams(paramsLLCont);

                llPlayerContainer.setOnClickListener(null);
                // Tapping the small container restores the inline layout. pos is passed on but
                // only the minimize branch uses it.
                llPlayerContainer.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        minimizeScreen(false, pos);
                    }
                });

                paramsParent = (FrameLayout.LayoutParams) rlParent.getLayoutParams();

                // pos: 0 bottom right, 1 bottom left, 2 top left, 3 top right
                if (pos == 0) {
                    // Example for corner 0 with 1080 x 1920: leftMargin = 1080 - 540 - spacing px,
                    // and topMargin = 1920 - 405 - bottom margin px - spacing px. A pos above 3
                    // leaves the margins as they were.
                    paramsParent.leftMargin = MainActivity.SCREEN_WIDTH -width- activity.dpToPixels(MainActivity.SPACING);
                    paramsParent.topMargin = MainActivity.SCREEN_HEIGHT - height - activity.dpToPixels(MainActivity.BODY_BOTTOM_MARGIN_DP) - activity.dpToPixels(MainActivity.SPACING);
                } else if (pos == 1) {

                    paramsParent.leftMargin = activity.dpToPixels(MainActivity.SPACING);
                    paramsParent.topMargin = MainActivity.SCREEN_HEIGHT - height - activity.dpToPixels(MainActivity.BODY_BOTTOM_MARGIN_DP) - activity.dpToPixels(MainActivity.SPACING);
                } else if (pos == 2) {

                    paramsParent.leftMargin = activity.dpToPixels(MainActivity.SPACING);
                    paramsParent.topMargin = activity.dpToPixels(MainActivity.BODY_TOP_MARGIN_DP) + activity.dpToPixels(MainActivity.SPACING);
                } else if (pos == 3) {

                    paramsParent.leftMargin = MainActivity.SCREEN_WIDTH - width - activity.dpToPixels(MainActivity.SPACING);
                    paramsParent.topMargin = activity.dpToPixels(MainActivity.BODY_TOP_MARGIN_DP)+ activity.dpToPixels(MainActivity.SPACING);
                }
                paramsParent.width = width;
                paramsParent.height = height;
                rlParent.setLayoutParams(paramsParent);

                 paramsViewCont = (LinearLayout.LayoutParams) rlPlayerViewContainer.getLayoutParams();
                paramsViewCont.height = height;
                paramsViewCont.width = width;
                // The video container is pulled up by 40 dp while small.
                paramsViewCont.topMargin=-activity.dpToPixels(40);
                rlPlayerViewContainer.setLayoutParams(paramsViewCont);

                paramsPlayer = (RelativeLayout.LayoutParams) simpleExoPlayerView.getLayoutParams();
                paramsPlayer.height = height;
                paramsPlayer.width = width;
                simpleExoPlayerView.hideController();
                simpleExoPlayerView.setLayoutParams(paramsPlayer);


                // While small, the controller hides itself whenever it appears, so taps reach the
                // cover and container instead of the playback controls.
                simpleExoPlayerView.setControllerVisibilityListener(new PlaybackControlView.VisibilityListener() {
                    @Override
                    public void onVisibilityChange(int visibility) {
                        if (visibility == View.VISIBLE) {
                            simpleExoPlayerView.hideController();
                        }
                    }
                });
                viewPlayerCover.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Always passes 0 here; when restoring, the position argument plays no
                        // part.
                        minimizeScreen(false, 0);
                    }
                });
                // The cover is shown so that touches land on the swipe listener set in initialize.
                rlPlayerNav.setVisibility(View.INVISIBLE);
                viewPlayerCover.setVisibility(View.VISIBLE);


            } else {

                // Restoring gives the container 400 dp and the player 300 dp at full width, as the
                // inline layout of activateFullScreenButton does. Clearing the controller listener
                // brings the playback controls back.
                STATE =1;
                activity.IS_PLAYER_BIG=false;
                activity.IS_PLAYER_SMALL=false;

                paramsLLCont = (RelativeLayout.LayoutParams) llPlayerContainer.getLayoutParams();
                paramsLLCont.height = activity.dpToPixels(400);
                paramsLLCont.width = MainActivity.SCREEN_WIDTH;
                llPlayerContainer.setLayoutParams(paramsLLCont);

                paramsParent=(FrameLayout.LayoutParams) rlParent.getLayoutParams();
                paramsParent.leftMargin=0;
                paramsParent.topMargin=0;
                paramsParent.width = MainActivity.SCREEN_WIDTH;
                paramsParent.height = MainActivity.SCREEN_HEIGHT - activity.dpToPixels(MainActivity.BODY_BOTTOM_MARGIN_DP);
                rlParent.setLayoutParams(paramsParent);

                paramsViewCont = (LinearLayout.LayoutParams) rlPlayerViewContainer.getLayoutParams();
                paramsViewCont.height = activity.dpToPixels(300);
                paramsViewCont.width = MainActivity.SCREEN_WIDTH;
                paramsViewCont.topMargin=0;
                rlPlayerViewContainer.setLayoutParams(paramsViewCont);

                paramsPlayer = (RelativeLayout.LayoutParams) simpleExoPlayerView.getLayoutParams();
                paramsPlayer.height = activity.dpToPixels(300);
                paramsPlayer.width = MainActivity.SCREEN_WIDTH;
                paramsPlayer.topMargin=0;
                simpleExoPlayerView.setLayoutParams(paramsPlayer);

                simpleExoPlayerView.setControllerVisibilityListener(null);
                simpleExoPlayerView.setOnClickListener(null);
                simpleExoPlayerView.setControllerVisibilityListener(null);
                rlPlayerNav.setVisibility(View.VISIBLE);
                viewPlayerCover.setVisibility(View.GONE);

            }
        }
    }

    /**
     * When fullScreen is true, orientation is forced to landscape and the player fills the screen. When
     * false, portrait and the inline layout come back. The SCREEN_* values are swapped for
     * landscape. With 1080 x 1920, the width becomes 1920 and the height 1080 minus the bottom
     * margin.
     */
    public void activateFullScreenButton(Boolean fullScreen) {
        RelativeLayout.LayoutParams paramsLLCont;
        RelativeLayout.LayoutParams paramsPlayer;
        FrameLayout.LayoutParams paramsParent;
        LinearLayout.LayoutParams paramsBranding;
        if (fullScreen) {
            STATE =1;
            activity.IS_PLAYER_BIG = true;
            activity.IS_PLAYER_SMALL= false;
            // Landscape is requested before the sizes are set, and the sizes use the portrait
            // SCREEN_* values swapped.
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);


            paramsParent = (FrameLayout.LayoutParams) rlParent.getLayoutParams();
            paramsParent.width = MainActivity.SCREEN_HEIGHT;
            paramsParent.height = MainActivity.SCREEN_WIDTH - activity.dpToPixels(MainActivity.BODY_BOTTOM_MARGIN_DP);
            rlParent.setLayoutParams(paramsParent);
            rlParent.setClickable(true);
            paramsLLCont = (RelativeLayout.LayoutParams) llPlayerContainer.getLayoutParams();
            paramsLLCont.width = MainActivity.SCREEN_HEIGHT;
            llPlayerContainer.setLayoutParams(paramsLLCont);

            LinearLayout.LayoutParams paramsViewCont = (LinearLayout.LayoutParams) rlPlayerViewContainer.getLayoutParams();
            paramsViewCont.height = MainActivity.SCREEN_WIDTH - activity.dpToPixels(MainActivity.BODY_BOTTOM_MARGIN_DP);
            paramsViewCont.width = MainActivity.SCREEN_HEIGHT;
            rlPlayerViewContainer.setLayoutParams(paramsViewCont);

            paramsPlayer = (RelativeLayout.LayoutParams) simpleExoPlayerView.getLayoutParams();
            paramsPlayer.height = MainActivity.SCREEN_WIDTH - activity.dpToPixels(MainActivity.BODY_BOTTOM_MARGIN_DP);
            paramsPlayer.width = MainActivity.SCREEN_HEIGHT;
            simpleExoPlayerView.setLayoutParams(paramsPlayer);

            paramsBranding = (LinearLayout.LayoutParams) rlPlayerBranding.getLayoutParams();
            // The branding row is pulled up by the bottom margin plus 10 dp; the inline branch
            // sets it back to 10 dp below.
            paramsBranding.topMargin = -activity.dpToPixels(MainActivity.BODY_BOTTOM_MARGIN_DP + 10);
            rlPlayerBranding.setLayoutParams(paramsBranding);

            butFullscreen.setImageDrawable(getResources().getDrawable(R.drawable.evp_action_fullscreenend));
            butFullscreen.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // The old listener is dropped and the new one leaves full screen, so the next tap goes
            // the other way.
            butFullscreen.setOnClickListener(null);
            butFullscreen.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    activateFullScreenButton(false);
                }
            });
            rlPlayerNav.setVisibility(View.GONE);

        } else {
            // Leaving full screen goes back to portrait, the 400 dp container and the 300 dp
            // player, and sets STATE to 0.
            STATE =0;
            activity.IS_PLAYER_BIG=false;
            activity.IS_PLAYER_SMALL=false;

            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            paramsParent = (FrameLayout.LayoutParams) rlParent.getLayoutParams();
            paramsParent.width = MainActivity.SCREEN_WIDTH;
            paramsParent.height = MainActivity.SCREEN_HEIGHT - activity.dpToPixels(MainActivity.BODY_BOTTOM_MARGIN_DP);
            rlParent.setLayoutParams(paramsParent);
            rlParent.setClickable(true);
            paramsLLCont = (RelativeLayout.LayoutParams) llPlayerContainer.getLayoutParams();
            paramsLLCont.height = activity.dpToPixels(400);
            paramsLLCont.width = MainActivity.SCREEN_WIDTH;
            llPlayerContainer.setLayoutParams(paramsLLCont);

            LinearLayout.LayoutParams paramsViewCont = (LinearLayout.LayoutParams) rlPlayerViewContainer.getLayoutParams();
            paramsViewCont.height = activity.dpToPixels(300);
            paramsViewCont.width = MainActivity.SCREEN_WIDTH;
            rlPlayerViewContainer.setLayoutParams(paramsViewCont);

            paramsPlayer = (RelativeLayout.LayoutParams) simpleExoPlayerView.getLayoutParams();
            paramsPlayer.height = activity.dpToPixels(300);

            paramsPlayer.width = MainActivity.SCREEN_WIDTH;
            simpleExoPlayerView.setLayoutParams(paramsPlayer);

            paramsBranding = (LinearLayout.LayoutParams) rlPlayerBranding.getLayoutParams();
            paramsBranding.topMargin = activity.dpToPixels(10);
            rlPlayerBranding.setLayoutParams(paramsBranding);


            butFullscreen.setImageDrawable(getResources().getDrawable(R.drawable.evp_action_fullscreen));
            butFullscreen.setScaleType(ImageView.ScaleType.FIT_CENTER);
            butFullscreen.setOnClickListener(null);
            butFullscreen.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    activateFullScreenButton(true);
                }
            });
            rlPlayerNav.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDetach() {
        // Marks the activity as coming back from the player, then releases the player. The
        // remaining lines undo the flags initialize set, so sync is allowed again.
        activity.BACK_FROM_PLAYER = true;
        super.onDetach();
        splayer.release();
        simpleExoPlayerView.removeAllViews();

        activity.IS_LIST = false;
        activity.IS_AUDIO = false;
        activity.IS_PLAYING = false;
        activity.app.ENABLE_SYNC = true;
        activity.app.PREVENT_CLOSE_AND_SYNC= false;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void run() {
        // Prepares a Looper for this worker thread; the thread never calls loop().
        Looper.prepare();
        Thread t = Thread.currentThread();
        // Thread name is "<image file>[;<ImageView id>]"
        String[] tname = t.getName().split(";");
        // Example: thread name "a.jpg;4002" gives the link UPLOADS + "/a.jpg" and later a message
        // with what 4002.
        String link = MainActivity.UPLOADS + "/" + tname[0];
        // The download reports its progress through handlerProgress, which moves the bar of the
        // newest picture.
        Bitmap bm = (new ImageProcessingFunctions(activity.context, handlerProgress)).decodeSampledBitmapFromStreamWithProgress(link, MainActivity.IMG_DETAIL_MAX_SIZE, MainActivity.IMG_DETAIL_MAX_SIZE);
        // A name without ";" sends what -1, which threadHandler ignores.
        if (tname.length > 1) {
            int index = Integer.parseInt(tname[1]);
            Message msg = new Message();
            msg.obj = bm;
            msg.what = index;
            MLog.log("Sending message to " + index);
            threadHandler.sendMessage(msg);
        } else {
            Message msg = new Message();
            msg.what = -1;
            MLog.log("Sending message to -1");
            threadHandler.sendMessage(msg);
        }
        // A copy is also saved under STORAGE_PATH by file name. The PNG format is lossless, so the
        // quality value 90 has no effect. A null bitmap throws inside the try and is only logged.
        String filePath = MainActivity.STORAGE_PATH + "/" + tname[0];
        File file = new File(filePath);
        if (file.exists()) file.delete();
        try (FileOutputStream out = new FileOutputStream(file.getAbsolutePath())) {
            bm.compress(Bitmap.CompressFormat.PNG, 90, out);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A Handler built without a looper binds to the looper of the thread that creates the
     * fragment, so handleMessage runs there and can touch views. what carries the ImageView id and
     * obj the bitmap.
     */
    protected Handler threadHandler = new Handler() {
        @Override
        public void handleMessage(Message inputMessage) {
            if (inputMessage.what != -1) {
                Bitmap bm = (Bitmap) inputMessage.obj;//get bitmap out of the message
                // The bitmap is written to STORAGE_PATH/tempimg, the path handed to
                // ZoomImageActivity when the picture is tapped.
                final String filePath = MainActivity.STORAGE_PATH + "/tempimg";
                File file = new File(filePath);
                if (file.exists()) file.delete();
                try (FileOutputStream out = new FileOutputStream(file.getAbsolutePath())) {
                    bm.compress(Bitmap.CompressFormat.PNG, 100, out);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                //got the bitmap, now update UI
                if (bm != null) {
                    // Finds the picture's ImageView by the id the thread carried in its name.
                    ImageView ivSet = v.findViewById(inputMessage.what);
                    ivSet.setImageBitmap(bm);
                    ivSet.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            activity.app.ISGOINGOUTOFAPP = true;
                            Intent intent = new Intent(activity, ZoomImageActivity.class);
                            intent.putExtra(ZoomImageActivity.IMAGE_INTENT_KEY, filePath);
                            intent.putExtra(ZoomImageActivity.IMAGE_INTENT_TRYOUT, false);
                            intent.putExtra(ZoomImageActivity.IMAGE_INTENT_ZOOMABLE, zoomableStr);
                            startActivity(intent);
                        }
                    });
                } else {
                    // With no bitmap the cover drawable is shown. getResources throws
                    // IllegalStateException once the fragment is detached, and that case is
                    // skipped.
                    ImageView ivSet = v.findViewById(inputMessage.what);
                    try {
                        ivSet.setImageDrawable(getResources().getDrawable(R.drawable.cover));
                        ivSet.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                activity.app.ISGOINGOUTOFAPP = true;
                                Intent intent = new Intent(activity, ZoomImageActivity.class);
                                intent.putExtra(ZoomImageActivity.IMAGE_INTENT_KEY, filePath);
                                intent.putExtra(ZoomImageActivity.IMAGE_INTENT_TRYOUT, false);
                                intent.putExtra(ZoomImageActivity.IMAGE_INTENT_ZOOMABLE, zoomableStr);
                                startActivity(intent);
                            }
                        });
                    } catch (IllegalStateException e) {
                        //This fragment is not attached to a context.
                    }
                }
                if (rlLoading != null)
                    rlLoading.setVisibility(View.GONE);
            }
        }
    };

    @Override
    public void setRunFlag(Boolean check) {

    }

    /**
     * Runs on the fragment's looper after the 500 ms timer fires; it hides the activity's loading
     * overlay and clears its progress click flag.
     */
    Handler loaderHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            activity.IS_CLICKED_PROGRESS = false;
            activity.rlLoading.setVisibility(View.GONE);
        }
    };

    /**
     * message.what carries the download percentage. Updates after detach throw
     * IllegalStateException, which is ignored.
     */
    Handler handlerProgress = new Handler() {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            try {
                progress.setProgress(message.what);
                MLog.log("Progress = " + message.what);
            } catch (IllegalStateException e) {
                //This fragment is not attached to a context.
            }

        }
    };

    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest) {

    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

    }

    @Override
    public void onLoadingChanged(boolean isLoading) {

    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        MLog.log("player state " + playbackState);
        // READY hides the spinner and BUFFERING shows it.
        if (ExoPlayer.STATE_READY == playbackState) {
            progLoader.setVisibility(View.GONE);
        } else if (ExoPlayer.STATE_BUFFERING == playbackState) {
            progLoader.setVisibility(View.VISIBLE);
        } else if (ExoPlayer.STATE_ENDED == playbackState) {
            // Playback finished: move on to the next item of the stream
            ArrayList<HashMap<String, String>> records = null;
            HashMap<String, String> columns = new HashMap<>();
            columns.put(MainActivity.DB_COL_TYPE, MainActivity.DB_RECORD_TYPE_STREAM);
            columns.put(MainActivity.DB_COL_SRV_ID, String.valueOf(idStream));
            String _idStream = null;
            // The same stream lookup as in loadLocal, to get the stream's local row id.
            if (dbC != null && dbC.isOpen()) {
                dbC.isAvailable();
                _idStream = dbC.retrieveId(columns);
                records = dbC.retrieveRecords(columns);
            }

            HashMap<String, String> mapStream = records.get(0);

            // This time all items of the stream are fetched, not only idItem, so the next one can
            // be found.
            HashMap<String, String> cols = new HashMap<>();
            cols.put(MainActivity.DB_COL_TYPE, MainActivity.DB_RECORD_TYPE_ITEM);
            cols.put(MainActivity.DB_COL_FOREIGN_KEY, _idStream);
            records = null;
            if (dbC != null && dbC.isOpen()) {
                dbC.isAvailable();
                records = dbC.retrieveRecords(cols);
            }
            // Picks the index after the current item and wraps to 0 after the last. Example with 3
            // items: current at index 0 gives 1, and at index 2 gives 0. If the current item is
            // not found, itemId stays 0.
            int itemId = 0;
            for (int i = 0; i < records.size(); i++) {
                HashMap<String, String> map = records.get(i);
                if((""+idItem).equals(map.get(MainActivity.DB_COL_SRV_ID))) {
                    if (i == records.size() - 1) {
                        itemId = 0;
                    } else {
                        itemId = i + 1;
                    }
                }
            }

            HashMap<String, String> map = records.get(itemId);
            String _id = map.get(MainActivity.DB_COL_ID);

            HashMap<String, String> colUrl = new HashMap<>();
            colUrl.put(MainActivity.DB_COL_TYPE, MainActivity.DB_RECORD_TYPE_URL);
            colUrl.put(MainActivity.DB_COL_FOREIGN_KEY, _id);
            if (dbC != null && dbC.isOpen()) {
                dbC.isAvailable();
                records = dbC.retrieveRecords(colUrl);
                // Only the first URL of the next item is used. An item without URLs leaves the
                // player in the ended state.
                if (records.size() > 0) {
                    HashMap<String, String> mapUrl = records.get(0);
                    String url = mapUrl.get(MainActivity.DB_COL_URL);
                    // idItem changes before initialize, so loadLocal shows and plays the new item.
                    // Its file branch can still replace videoUrl with a complete local download.
                    idItem = Integer.parseInt(map.get(MainActivity.DB_COL_SRV_ID));
                    videoUrl = attachmentLink(url);
                    // The old player is released first because initialize() builds a new player
                    // through createPlayer and binds it to the view. The whole item text list is
                    // rebuilt from the database as well. The window keeps its size, so it keeps
                    // its size flags, which initialize() clears.
                    Boolean big = activity.IS_PLAYER_BIG, small = activity.IS_PLAYER_SMALL;
                    splayer.release();
                    initialize();
                    activity.IS_PLAYER_BIG = big;
                    activity.IS_PLAYER_SMALL = small;

                }
            }


        }
    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {

    }

    @Override
    public void onPositionDiscontinuity() {

    }
}
