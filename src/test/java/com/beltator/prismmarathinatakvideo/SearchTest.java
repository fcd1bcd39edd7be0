/*
 * Checks the search bar against content from the test server. A match lists items from every
 * stream, sets the header title and hides the search bar, and back restores both. A term with no
 * match shows "No Items Found" and sets searchFlag to 2. With the server unreachable, the query is
 * retried while the results show, and query threads must end once the results close. querying
 * finds those threads by the "search;" prefix of their names.
 */
package com.beltator.prismmarathinatakvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    /**
     * The server is started before each test, not once per class, because the last test leaves it
     * stopped and JUnit does not fix the order of the tests.
     */
    @Before
    public void server() throws Exception {
        AppRun.startServer();
    }

    @Test
    public void searchBarListsMatchingItemsOfEveryStreamAndBackRestoresTheHeader() throws Exception {
        MainActivity activity = AppRun.startApp();
        ViewGroup results = AppRun.search(activity, "RIVER");

        assertEquals("Search Results - 'RIVER'", activity.tvHeadTitle.getText().toString());
        assertEquals(View.GONE, activity.llSearch.getVisibility());
        // The list must hold two matching items plus one further child.
        assertEquals(2 + 1, results.getChildCount());
        assertEquals("Morning Raga", AppRun.texts(results.getChildAt(0)).get(0));
        // Here the description keeps its "<br />" markup as plain text, where the player shows a
        // newline.
        assertEquals("A slow raga by the river.<br />Recorded live.", AppRun.texts(results.getChildAt(0)).get(1));
        assertEquals("River Tale", AppRun.texts(results.getChildAt(1)).get(0));

        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.app_name), activity.tvHeadTitle.getText().toString());
        assertEquals(View.VISIBLE, activity.llSearch.getVisibility());
        // After back, the results scroll view must be gone from the activity.
        assertEquals(null, activity.findViewById(R.id.scrollView));
    }

    @Test
    public void termMatchingNothingShowsNoItemsFound() throws Exception {
        MainActivity activity = AppRun.startApp();
        ViewGroup results = AppRun.search(activity, "zebra");

        assertTrue(AppRun.texts(results).contains("No Items Found"));
        assertEquals(2, activity.searchFlag);
    }

    /**
     * Whether a search query thread is alive. A group lists a thread from its start, so a retry
     * started by a thread that then ends is never missed.
     */
    static boolean querying() {
        // Thread.enumerate drops threads that do not fit the array, and the live count can grow
        // between the two calls, so 50 slots of headroom are added. Only the filled part of the
        // array, as enumerate reports it, is searched.
        Thread[] threads = new Thread[Thread.activeCount() + 50];
        return Arrays.stream(threads, 0, Thread.enumerate(threads)).anyMatch(t -> t.getName().startsWith("search;"));
    }

    @Test
    public void unreachableServerIsAskedAgainWhileTheResultsShowAndNoLongerOnceTheyClose() throws Exception {
        MainActivity activity = AppRun.startApp();
        AppRun.stopServer();
        // The server comes back after 500 ms on another thread, so the first query attempt fails
        // and a later retry must find "Morning Raga".
        new Thread(() -> {
            try {
                Thread.sleep(500);
                AppRun.startServer();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }).start();
        assertEquals("Morning Raga", AppRun.texts(AppRun.search(activity, "raga").getChildAt(0)).get(0));
        activity.onBackPressed();

        AppRun.stopServer();
        // With the server stopped again, a query thread must be alive right after the search is
        // submitted. After back closes the results, every such thread must end.
        AppRun.submitSearch(activity, "raga");
        assertTrue(querying());
        activity.onBackPressed();
        AppRun.waitUntil(() -> !querying());
    }
}
