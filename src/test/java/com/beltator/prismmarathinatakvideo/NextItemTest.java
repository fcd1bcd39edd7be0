/*
 * Checks, through the real launcher and the stub server, the player opened on the first result for
 * raga. As each item ends, playback moves to the next item of its stream, and after the last it
 * wraps back to the first.
 */
package com.beltator.prismmarathinatakvideo;

import static org.junit.Assert.assertEquals;

import com.beltator.prismmarathinatakvideo.sections.FragmentSectionExo;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NextItemTest {

    @BeforeClass
    public static void server() throws Exception {
        // Starts the stub server once for the class, unless one already answers on the port.
        AppRun.startServer();
    }

    @Test
    public void endedItemPlaysTheNextOfItsStreamAndTheLastWrapsToTheFirst() throws Exception {
        FragmentSectionExo player = AppRun.openPlayer(AppRun.startApp(), "raga");
        assertEquals(101, player.idItem);

        // Each waitUntil runs the main looper for up to 15 s, so each item must advance within
        // that time.
        AppRun.waitUntil(() -> player.idItem == 102);
        assertEquals("Evening Bhajan", AppRun.texts(player.getView().findViewById(R.id.ll_container)).get(0));
        assertEquals("http://" + MainActivity.SERVER_IP + "/v6/bhajan.mp3", player.videoUrl);

        AppRun.waitUntil(() -> player.idItem == 103);
        AppRun.waitUntil(() -> player.idItem == 101);
        assertEquals("Morning Raga", AppRun.texts(player.getView().findViewById(R.id.ll_container)).get(0));
        assertEquals("http://" + MainActivity.SERVER_IP + "/v6/song.mp4", player.videoUrl);
        AppRun.closePlayer(player);
    }
}
