/*
 * Robolectric tests of the events download from a local events site built from the
 * stubs/events-site files. On first start the home screen asks for DataInput, which fills the four
 * event tables and parameters 6 and 5. A later day's check in mTask2 posts a notification only
 * when the site's number is ahead of the stored one. A reference that is no whole number is not
 * stored, and the update menu item reloads changed titles while a failed download keeps the old
 * rows. The helpers do the host's work of running the requested service and poll until its closing
 * log row appears.
 */
package org.veltelix.barber;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class EventsInputTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private EventsSite site;
    private ActivityController<MainActivity> home;

    @After
    public void tearDown() {
        if (home != null) {
            home.pause().stop().destroy();
        }
        if (site != null) {
            site.stop();
        }
    }

    private void startHome() {
        home = Robolectric.buildActivity(MainActivity.class).setup();
    }

    /** Does the host's part for the service start the screen asked for, and waits for the log row it ends with. */
    private void runRequestedService(int logRowsBefore) throws Exception {
        // getNextStartedService takes the intent off the shadow's queue, so each call sees the
        // next start request.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(DataInput.class.getName(), service.getComponent().getClassName());
        // Robolectric does not run started services on its own. startCommand hands the intent to
        // the IntentService, whose worker thread does the download.
        Robolectric.buildService(DataInput.class, service).create().startCommand(0, 1);
        // The service ends each run, success or failure, by writing a log row, so a count above
        // logRowsBefore means it has finished.
        waitFor(() -> count(DataContentProvider.LOG_CONTENT_URI) > logRowsBefore);
    }

    private static void waitFor(Callable<Boolean> done) throws Exception {
        // Up to 200 rounds of 50 ms, about ten seconds. Idling the main looper each round runs
        // tasks that background threads posted to it.
        for (int i = 0; i < 200 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // Fails the test if the condition still does not hold after the last round.
        assertTrue(done.call());
    }

    private int count(Uri uri) {
        Cursor c = app.getContentResolver().query(uri, null, null, null, null);
        int n = c.getCount();
        c.close();
        return n;
    }

    private String firstTitle() {
        Cursor c = app.getContentResolver().query(DataContentProvider.EVENT_CONTENT_URI, new String[] { "eventTitle" }, "eventId = ?",
                new String[] { "E001" }, null);
        c.moveToFirst();
        String title = c.getString(0);
        c.close();
        return title;
    }

    private static String today() {
        // Uses the same yyyy-MM-dd pattern as the service, so both strings are equal on the same
        // day.
        return new SimpleDateFormat("yyyy-MM-dd").format(Calendar.getInstance().getTime());
    }

    @Test
    public void firstStartFillsTheEventTablesFromTheSite() throws Exception {
        site = new EventsSite(0, "stubs/events-site").useAsProxy();
        startHome();
        // Waits until the log holds more than one row.
        runRequestedService(1);

        assertEquals(3, count(DataContentProvider.EVENT_CONTENT_URI));
        assertEquals(4, count(DataContentProvider.EVENT_DATES_CONTENT_URI));
        assertEquals(3, count(DataContentProvider.TICKET_CONTENT_URI));
        // Six image rows: two for each of the three events.
        assertEquals(6, count(DataContentProvider.IMAGES_CONTENT_URI));
        // "3" is the number in the site's reference file.
        assertEquals("3", MyImageMap.getParameter(6));
        assertEquals(today(), MyImageMap.getParameter(5));
    }

    @Test
    public void laterDayCheckNotifiesOnlyWhenTheSiteNumberChanged() throws Exception {
        site = new EventsSite(0, "stubs/events-site").useAsProxy();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        // The site's number (3) equals the stored one: the date moves on, nothing is posted.
        MyImageMap.updateParameter(6, "3");
        startHome();
        // mTask2 is the home screen's AsyncTask for the day check; waiting for FINISHED lets the
        // parameters be read afterwards.
        waitFor(() -> ((AsyncTask<?, ?, ?>) home.get().mTask2).getStatus() == AsyncTask.Status.FINISHED);
        assertEquals(today(), MyImageMap.getParameter(5));
        // No notification is posted because the site's number equals the stored one.
        assertEquals(0, shadowOf(notifications).size());
        home.pause().stop().destroy();

        // A day later the stored number is behind the site's: the notification is posted.
        MyImageMap.updateParameter(5, "2000-01-01");
        MyImageMap.updateParameter(6, "2");
        startHome();
        waitFor(() -> ((AsyncTask<?, ?, ?>) home.get().mTask2).getStatus() == AsyncTask.Status.FINISHED);
        assertEquals(1, shadowOf(notifications).size());
        assertEquals("3", MyImageMap.getParameter(6));
        assertEquals(today(), MyImageMap.getParameter(5));
        // The check posts the notification and stores the number but does not ask for the download
        // service.
        assertTrue(shadowOf(app).getNextStartedService() == null);
    }

    private static Path copySite() throws Exception {
        // Works on a temporary copy, so the tests can rewrite files without changing the stubs.
        Path folder = Files.createTempDirectory("events-site");
        Path source = Paths.get("stubs/events-site");
        // Files.copy does not create parent folders, so the images folder must exist before its
        // files are copied.
        Files.createDirectories(folder.resolve("images"));
        try (java.util.stream.Stream<Path> files = Files.walk(source)) {
            // Casting the stream's iterator method to Iterable allows a for-each loop, where
            // Files.copy may throw its checked IOException, which a forEach lambda could not.
            for (Path p : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
                Files.copy(p, folder.resolve(source.relativize(p).toString()));
            }
        }
        return folder;
    }

    @Test
    public void aSiteNumberThatIsNoWholeNumberIsNotStoredAndLaterStartsRun() throws Exception {
        Path folder = copySite();
        // Replaces the number with an HTML error page, as a failing server might return.
        Files.write(folder.resolve("last_event_ref.txt"), "<html>Server error</html>\n".getBytes("UTF-8"));
        site = new EventsSite(0, folder.toString()).useAsProxy();
        startHome();
        runRequestedService(1);
        // "0" is the seeded value, which stays because the parse failed.
        assertEquals("0", MyImageMap.getParameter(6));
        home.pause().stop().destroy();

        MyImageMap.updateParameter(6, "2");
        startHome();
        waitFor(() -> ((AsyncTask<?, ?, ?>) home.get().mTask2).getStatus() == AsyncTask.Status.FINISHED);
        // The day check also leaves the stored "2" in place when the site's number does not parse.
        assertEquals("2", MyImageMap.getParameter(6));
        home.pause().stop().destroy();
        // The date was not moved on, so the next start checks again.
        startHome();
        waitFor(() -> ((AsyncTask<?, ?, ?>) home.get().mTask2).getStatus() == AsyncTask.Status.FINISHED);
    }

    @Test
    public void updateEventsMenuStoresTheChangedTitleAndKeepsOldRowsWhenTheSiteIsDown() throws Exception {
        Path folder = copySite();
        site = new EventsSite(0, folder.toString()).useAsProxy();
        startHome();
        runRequestedService(1);
        assertEquals("Family Drawing Day", firstTitle());

        Path events = folder.resolve("barber_events.txt");
        // Changes E001's title in the copied events file before the next download.
        Files.write(events, new String(Files.readAllBytes(events), "UTF-8").replace("Family Drawing Day", "Family Painting Day").getBytes("UTF-8"));
        // This menu item asks for DataInput again; the test then runs that request.
        shadowOf(home.get()).clickMenuItem(R.id.action_update_events);
        runRequestedService(2);
        assertEquals("Family Painting Day", firstTitle());

        // The site stops: the update logs the error and the old rows stay.
        site.stop();
        site = null;
        shadowOf(home.get()).clickMenuItem(R.id.action_update_events);
        runRequestedService(3);
        // All three event rows are still present after the failed download.
        assertEquals(3, count(DataContentProvider.EVENT_CONTENT_URI));
        assertEquals("Family Painting Day", firstTitle());
        Cursor log = app.getContentResolver().query(DataContentProvider.LOG_CONTENT_URI, new String[] { "process", "message" }, null, null, null);
        log.moveToFirst();
        assertEquals("DataInput", log.getString(0));
        // Passing the logged text as the assertion message shows it if the check fails.
        assertTrue(log.getString(1), log.getString(1).startsWith("Error: "));
        log.close();
    }
}
