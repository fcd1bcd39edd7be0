/*
 * Holds the app's shared constants (database column and record-type names, server URLs, sizes and
 * timings) and runs the main screen. onCreate sets the layout and then runs the
 * ZCActivityLifecycle steps in a fixed order, so views are found before listeners and formatting
 * use them. A submitted search replaces the body with a results fragment on the back stack. Back
 * first deals with an open player before it pops that stack. Fragments reach the database and
 * other shared objects through the public fields filled in storeClassVariables.
 */
package com.beltator.prismmarathinatakvideo;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.beltator.prismmarathinatakvideo.interfaces.ZCActivityLifecycle;
import com.beltator.prismmarathinatakvideo.sections.FragmentSectionExo;
import com.beltator.prismmarathinatakvideo.sections.FragmentSectionsSearched;

/**
 * The app's main screen: header (title and search bar), body, footer, loading overlay and
 * R.id.ll_down, where the player opens over the body.
 */
public class MainActivity extends Activity implements ZCActivityLifecycle {

	// Database columns: one table holds every record type.
	public static final String DB_COL_ID = "_id";
	public static final String DB_COL_TYPE = "type";
	public static final String DB_COL_SRV_ID = "srv_id";
	public static final String DB_COL_FOREIGN_KEY = "foreign_key";
	public static final String DB_COL_NAME = "name";
	public static final String DB_COL_TITLE = "title";
	public static final String DB_COL_SUB = "subtitle";
	public static final String DB_COL_CONTENT = "content";
	public static final String DB_COL_URL = "url";
	public static final String DB_COL_CAPTION = "caption";
	public static final String DB_COL_TIMESTAMP = "timestamp";
	public static final String DB_COL_EXTRA_1 = "extra1";
	public static final String DB_COL_EXTRA_2 = "extra2";
	public static final String DB_COL_EXTRA_3 = "extra3";
	public static final String DB_COL_EXTRA_4 = "extra4";
	public static final String DB_COL_EXTRA_5 = "extra5";
	public static final String DB_COL_EXTRA_6 = "extra6";
	public static final String DB_COL_EXTRA_7 = "extra7";
	public static final String DB_COL_EXTRA_10 = "extra10";

	/**
	 * Values stored in the type column to tell the kinds of record apart within the single table.
	 */
	public static final String DB_RECORD_TYPE_STREAM = "stream";
	public static final String DB_RECORD_TYPE_ITEM = "item";
	public static final String DB_RECORD_TYPE_URL = "url";
	public static final String DB_RECORD_TYPE_VIDEO = "video";

	public static final String SCREEN_SECTION_CATEGORIES = "categories";
	public static final String SCREEN_SECTION_ITEM_PLAYER = "itemplayer";

	/**
	 * The content server, host and port. The system property "server.ip" sets it; without it the
	 * server runs on this machine.
	 */
	public static final String SERVER_IP = System.getProperty("server.ip", "127.0.0.1:8080");
	public static final String API_STREAMS = "http://" + SERVER_IP + "/api/streams";
	public static final String API_STREAMS_SEARCH = API_STREAMS + "/search";
	public static final String UPLOADS = "http://" + SERVER_IP + "/uploads";
	public static final String PID = "1";

	public static final int SPACING = 16;
	public static final int TEXT_SIZE_LARGE = 18;
	public static final int TEXT_SIZE_TITLE = 20;
	public static final int TEXT_SIZE_TILE = 12;
	public static final int BODY_TOP_MARGIN_DP = 56;
	public static final int BODY_BOTTOM_MARGIN_DP = 48;
	public static final int IMG_DETAIL_MAX_SIZE = 800;
	/**
	 * One hour in milliseconds: 60 × 60 × 1000 = 3,600,000.
	 */
	public static final long NOTIF_SLEEP_TIME = 60 * 60 * 1000;

	/**
	 * Display size in pixels, set in storeClassVariables; both stay zero until a MainActivity has
	 * been created.
	 */
	public static int SCREEN_WIDTH, SCREEN_HEIGHT;
	/**
	 * A writable folder, ending in "/".
	 */
	public static String STORAGE_PATH;

	public ZonConApplication app;
	public Context context;
	public FragmentManager fragMgr;
	public FirebaseAnalytics mFirebaseAnalytics;
	public Typeface tfNormal;
	public LinearLayout llSearch;
	public TextView tvHeadTitle;
	public RelativeLayout rlLoading;
	View llHeader, llFooter;
	EditText etSearch;

	public int searchFlag = 0;
	public String lastCreatedActivity = "";
	public Boolean IS_PLAYER_OPEN = false, IS_PLAYER_BIG = false, IS_PLAYER_SMALL = false;
	public Boolean IS_LIST = false, IS_AUDIO = false, IS_PLAYING = false, IS_CLICKED_PROGRESS = false;
	public Boolean FROM_INTER = false, BACK_FROM_PLAYER = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initUIHandles, or findViewById returns null for every
		// view.
		setContentView(R.layout.activity_main);
		storeContext();
		storeClassVariables();
		initUIHandles();
		initUIListeners();
		formatUI();
	}

	@Override
	public void storeContext() {
		context = this;
	}

	@Override
	public void storeClassVariables() {
		app = (ZonConApplication) getApplication();
		fragMgr = getFragmentManager();
		mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
		tfNormal = Typeface.DEFAULT;
		SCREEN_WIDTH = getResources().getDisplayMetrics().widthPixels;
		SCREEN_HEIGHT = getResources().getDisplayMetrics().heightPixels;
		// getFilesDir is the app's private files folder; the trailing slash lets callers append a
		// file name directly.
		STORAGE_PATH = getFilesDir().getAbsolutePath() + "/";
	}

	@Override
	public void initUIHandles() {
		llHeader = findViewById(R.id.llHeader);
		llFooter = findViewById(R.id.llFooter);
		llSearch = findViewById(R.id.llSearch);
		etSearch = findViewById(R.id.etSearch);
		tvHeadTitle = findViewById(R.id.tvHeadTitle);
		rlLoading = findViewById(R.id.rlLoading);
	}

	@Override
	public void initUIListeners() {
		etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView tv, int actionId, KeyEvent event) {
				// Trimmed so a term of only spaces counts as empty; returning false then leaves
				// the key event unhandled.
				String term = tv.getText().toString().trim();
				if (term.length() == 0) return false;
				FragmentSectionsSearched fragment = new FragmentSectionsSearched();
				fragment.searchString = term;
				// Replacing ll_body with addToBackStack lets Back, through popBackStackImmediate,
				// bring the previous body back. The fragment gets its term before it is added.
				fragMgr.beginTransaction().replace(R.id.ll_body, fragment).addToBackStack(null).commit();
				// The bar is emptied for the next search; the fragment keeps its own copy of the
				// term.
				tv.setText("");
				return true;
			}
		});
	}

	@Override
	public void formatUI() {
		setHeadMenu();
	}

	/**
	 * Back leaves fullscreen, or shrinks the inline player to the bottom-right corner. Without an
	 * open player, or with a small one, it closes the search results, else does what Back does.
	 */
	@Override
	public void onBackPressed() {
		// findFragmentByTag yields null when no player is attached, which sends Back straight to
		// the back-stack branch. The player flags are read here but never set in this class.
		FragmentSectionExo player = (FragmentSectionExo) fragMgr.findFragmentByTag(SCREEN_SECTION_ITEM_PLAYER);
		if (player != null && IS_PLAYER_BIG) {
			player.activateFullScreenButton(false);
		} else if (player != null && !IS_PLAYER_SMALL) {
			// A player that is neither big nor small is minimized rather than closed; once
			// IS_PLAYER_SMALL is true, Back falls through to the back stack instead.
			player.minimizeScreen(true, 0);
		} else if (!fragMgr.popBackStackImmediate()) {
			super.onBackPressed();
		}
	}

	public void showHeaderFooter() {
		llHeader.setVisibility(View.VISIBLE);
		llFooter.setVisibility(View.VISIBLE);
	}

	/**
	 * Puts the normal header back: the app's title and the search bar.
	 */
	public void setHeadMenu() {
		tvHeadTitle.setText(R.string.app_name);
		llSearch.setVisibility(View.VISIBLE);
	}

	public int dpToPixels(int dp) {
		// Multiplies by the screen density and rounds. At density 2.0, BODY_TOP_MARGIN_DP 56 gives
		// 112 px; at 1.5, 13 dp is 19.5 and rounds to 20.
		return Math.round(dp * getResources().getDisplayMetrics().density);
	}
}
