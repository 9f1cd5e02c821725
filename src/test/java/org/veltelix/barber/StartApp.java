package org.veltelix.barber;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (not a test): mvn -B test -Dtest=StartApp. Starts the events-site stand-in and
 * launches the app's launcher activity in Robolectric, lets the home cycle step, writes
 * target/home.png and prints the log rows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        EventsSite site = new EventsSite(0, "stubs/events-site").useAsProxy();
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class, launch).setup();

        // The host's part for a service start the activity asked for.
        Intent service = shadowOf(app).getNextStartedService();
        if (service != null) {
            Robolectric.buildService(DataInput.class, service).create().startCommand(0, 1);
        }
        // START_CYCLE comes at once, RUN_ANIMATOR 6 s later; the main looper's clock follows real time.
        long end = System.currentTimeMillis() + 12000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }

        View window = home.get().getWindow().getDecorView();
        Bitmap png = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(png));
        try (FileOutputStream out = new FileOutputStream("target/home.png")) {
            png.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Window written to target/home.png");

        Cursor log = app.getContentResolver().query(DataContentProvider.LOG_CONTENT_URI, null, null, null, null);
        while (log.moveToNext()) {
            System.out.println(log.getString(log.getColumnIndex("dateCreated")) + "  " + log.getString(log.getColumnIndex("process"))
                    + "  " + log.getString(log.getColumnIndex("message")));
        }
        log.close();
        home.pause().stop();
        site.stop();
    }
}
