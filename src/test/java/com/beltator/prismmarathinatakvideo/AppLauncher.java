package com.beltator.prismmarathinatakvideo;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Not a test: starts the app in the host as a user does, with the content server up (see README),
 * prints MainActivity's visible texts and what the database holds, and saves its screen to target/main-activity.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        MainActivity activity = AppRun.startApp();
        View screen = activity.getWindow().getDecorView();
        System.out.println("MainActivity shows: " + AppRun.texts(screen));
        for (String type : new String[]{MainActivity.DB_RECORD_TYPE_STREAM, MainActivity.DB_RECORD_TYPE_ITEM, MainActivity.DB_RECORD_TYPE_URL}) {
            System.out.println("Database holds " + AppRun.count(activity.app.conn, type) + " " + type + " records");
        }
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(new File("target", "main-activity.png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
