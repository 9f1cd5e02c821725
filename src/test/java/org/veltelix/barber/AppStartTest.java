/*
 * Robolectric tests of the app's start. The launcher intent brings up MainActivity on the seeded
 * database, MyImageMap holds the seeded screens, and the map view shows a decoded bitmap. Pausing
 * unregisters the orientation listener and makes a queued image cycle end at once; resuming
 * registers the listener again.
 */
package org.veltelix.barber;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherStartsOnTheSeededDatabase() {
        Application app = RuntimeEnvironment.getApplication();
        // Resolving the launch intent through the package manager checks that the manifest's
        // launcher entry leads to MainActivity.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class, launch).setup();

        // MyImageMap loaded the seeded screens: floor1 is a plain map, room2 a split one.
        assertEquals(0, MyImageMap.setScreenData("floor1"));
        // Selecting room2 also makes its screen the current one, whose name getScreenName returns.
        assertEquals(1, MyImageMap.setScreenData("room2"));
        assertEquals("map_room2", MyImageMap.getScreenName());

        ImageView image = home.get().findViewById(R.id.screenimage);
        // The screen image must be a BitmapDrawable holding a bitmap, not some other drawable.
        assertTrue(image.getDrawable() instanceof BitmapDrawable);
        assertNotNull(((BitmapDrawable) image.getDrawable()).getBitmap());
        home.pause().stop().destroy();
    }

    @Test
    public void pausingStopsTheOrientationListenerAndAnImageCycleNotYetStarted() throws Exception {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        // Adds an accelerometer to the shadow sensor manager so the activity has a sensor to
        // register a listener on.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        List<Runnable> tasks = new ArrayList<>();
        // Queued AsyncTasks are collected instead of run, so the test decides when the image cycle
        // starts.
        ShadowPausedAsyncTask.overrideExecutor(tasks::add);
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        assertFalse(shadowOf(sensors).getListeners().isEmpty());

        // The image cycle queued by onResume only starts after the pause: it ends at once.
        home.pause();
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
        // Runs the last queued task on a real thread. Making it a daemon means a hung task cannot
        // keep the test JVM alive, and join waits at most two seconds.
        Thread cycle = new Thread(tasks.get(tasks.size() - 1));
        cycle.setDaemon(true);
        cycle.start();
        cycle.join(2000);
        assertFalse(cycle.isAlive());

        home.resume();
        // Resuming must register the listener again.
        assertFalse(shadowOf(sensors).getListeners().isEmpty());
        home.pause().stop().destroy();
    }
}
