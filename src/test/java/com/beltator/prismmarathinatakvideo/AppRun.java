package com.beltator.prismmarathinatakvideo;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.view.inputmethod.EditorInfo;

import com.beltator.prismmarathinatakvideo.db.DbConnection;
import com.beltator.prismmarathinatakvideo.loading.SplashActivity;
import com.beltator.prismmarathinatakvideo.sections.FragmentSectionExo;

import java.io.IOException;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

/**
 * Test helper: the content server of stubs/ on the port of "server.ip", and the app run as a user
 * starts it, from its launcher.
 */
public final class AppRun {
    static Process server;

    static int port() {
        return Integer.parseInt(System.getProperty("server.ip").split(":")[1]);
    }

    static boolean serverUp() {
        try (Socket socket = new Socket("127.0.0.1", port())) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public static void startServer() throws Exception {
        if (serverUp()) return;
        server = new ProcessBuilder("python3", System.getProperty("stubs.dir") + "/server.py", "" + port())
                .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
        for (int i = 0; i < 100 && !serverUp(); i++) Thread.sleep(50);
    }

    public static void stopServer() throws Exception {
        server.destroy();
        server.waitFor();
    }

    public static HashMap<String, String> ofType(String type) {
        HashMap<String, String> byType = new HashMap<>();
        byType.put(MainActivity.DB_COL_TYPE, type);
        return byType;
    }

    public static int count(DbConnection db, String type) {
        return db.retrieveRecords(ofType(type)).size();
    }

    /**
     * Runs the main looper until the condition holds, for 15 s at most.
     */
    public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
        }
        fail("timed out");
    }

    /**
     * Starts the launcher and runs it until it opens MainActivity.
     */
    public static MainActivity startApp() throws InterruptedException {
        Robolectric.buildActivity(SplashActivity.class).setup();
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        waitUntil(() -> app.peekNextStartedActivity() != null);
        Intent intent = app.getNextStartedActivity();
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    /**
     * Submits the term in the search bar, as a user does.
     */
    public static void submitSearch(MainActivity activity, String term) {
        EditText etSearch = activity.findViewById(R.id.etSearch);
        etSearch.setText(term);
        etSearch.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Submits the term in the search bar and waits for the results.
     */
    public static ViewGroup search(MainActivity activity, String term) throws InterruptedException {
        submitSearch(activity, term);
        ViewGroup results = activity.findViewById(R.id.ll_container);
        waitUntil(() -> results.getChildCount() > 0);
        return results;
    }

    /**
     * Searches the term and taps its first result, as a user opens the player.
     */
    public static FragmentSectionExo openPlayer(MainActivity activity, String term) throws InterruptedException {
        search(activity, term).getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return (FragmentSectionExo) activity.fragMgr.findFragmentByTag(MainActivity.SCREEN_SECTION_ITEM_PLAYER);
    }

    /**
     * Taps the player's Close button and runs the removal, so that its playback ends with the test.
     */
    public static void closePlayer(FragmentSectionExo player) {
        player.getView().findViewById(R.id.but_close).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The texts of the visible TextViews under the view.
     */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) return texts;
        if (view instanceof TextView) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }
}
