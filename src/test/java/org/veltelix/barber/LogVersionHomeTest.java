/*
 * Robolectric tests for menu actions shared across the app's screens. They cover the log screen
 * listing rows from DataContentProvider's log URI, clearing the log from another screen, and the
 * version dialog on several screens, including after the activity is recreated. They also check
 * the home-screen menu item. Each test builds its activities from Intents, clicks menu items
 * through the shadow, and follows navigation by reading the next started Intent. The helpers run
 * main-looper work by hand, because posted tasks and fragment transactions only happen when the
 * looper is idled.
 */
package org.veltelix.barber;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LogVersionHomeTest {

    /**
     * Runs every task already queued on the main looper, so posted UI work such as committing a
     * dialog fragment is done before the next lookup or assertion.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Polls until the loader has put count rows into the list. */
    private static void waitForRows(ListView list, int count) throws InterruptedException {
        // Gives up after 100 tries of about 20 ms each, roughly two seconds, and then the
        // assertion reports the count actually reached. Idling between sleeps lets results posted
        // to the main thread reach the adapter.
        for (int i = 0; i < 100 && list.getAdapter().getCount() != count; i++) {
            idle();
            Thread.sleep(20);
        }
        assertEquals(count, list.getAdapter().getCount());
    }

    /**
     * Asks the adapter for a fresh row view (null convertView) and reads one TextView by id, so
     * this checks what the adapter binds for that position.
     */
    private static String rowText(ListView list, int position, int id) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    /**
     * The menu click only records an Intent in Robolectric, so MainLog is then built from that
     * Intent, which exercises the target and extras the source screen puts in it.
     */
    private static MainLog openLogFrom(Activity activity) {
        shadowOf(activity).clickMenuItem(R.id.action_display_log);
        Intent next = shadowOf(activity).getNextStartedActivity();
        return Robolectric.buildActivity(MainLog.class, next).setup().get();
    }

    /**
     * The MainActivity instance only serves as a Context for the Intent and is never set up; the
     * extras are the artist and collection values DetailDisplay is started with here.
     */
    private static DetailDisplay openItem() {
        Intent item = new Intent(Robolectric.buildActivity(MainActivity.class).get(), DetailDisplay.class);
        item.putExtra("artistId", "A01");
        item.putExtra("artistName", "Anna Brown");
        item.putExtra("collectionId", "FP001");
        item.putExtra("collectionName", "Harbour at Dawn");
        item.putExtra("screenId", "floor1");
        return Robolectric.buildActivity(DetailDisplay.class, item).setup().get();
    }

    /**
     * Opens the version dialog from the given activity's menu, finds it by its versionDialog tag
     * once idle has committed the fragment, checks its text equals version_text, then closes it.
     */
    private static void assertVersionDialogClosesByItsButton(Activity activity) {
        shadowOf(activity).clickMenuItem(R.id.action_version);
        idle();
        DialogFragment dialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag("versionDialog");
        // The dialog's custom view is expected to be one TextView; any other view type fails this
        // cast.
        TextView text = (TextView) shadowOf((AlertDialog) dialog.getDialog()).getView();
        assertEquals(activity.getString(R.string.version_text), text.getText().toString());
        closeVersionDialog(activity);
    }

    /** Return closes the dialog and leaves no back stack entry behind, so Back leaves the screen. */
    private static void closeVersionDialog(Activity activity) {
        DialogFragment dialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag("versionDialog");
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertNull(activity.getFragmentManager().findFragmentByTag("versionDialog"));
        assertEquals(0, activity.getFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void aVersionDialogRestoredAfterARotationClosesByItsButton() {
        // recreate destroys and rebuilds the activity as a rotation does, so the dialog found
        // afterwards is the instance the fragment manager restored, and its button must still
        // close it cleanly.
        ActivityController<MainLog> log = Robolectric.buildActivity(MainLog.class).setup();
        shadowOf(log.get()).clickMenuItem(R.id.action_version);
        idle();
        log.recreate();
        idle();
        closeVersionDialog(log.get());
    }

    @Test
    public void displayLogListsTheAppsLogRowsNewestFirst() throws Exception {
        // The inserted row is dated far earlier than the seed row, so with newest-first order it
        // lands second; waitForRows expects exactly these two rows.
        Activity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        ContentValues older = new ContentValues();
        older.put("process", "Earlier");
        older.put("message", "an older row");
        older.put("dateCreated", "2000-01-01 00:00");
        home.getContentResolver().insert(DataContentProvider.LOG_CONTENT_URI, older);

        MainLog log = openLogFrom(home);
        ListView list = log.getListView();
        waitForRows(list, 2);
        // The seed count row DataContentProvider wrote when the database was made comes first.
        assertEquals("DataContentProvider", rowText(list, 0, R.id.process));
        assertTrue(rowText(list, 0, R.id.message).startsWith("Database created: "));
        assertEquals("2000-01-01 00:00", rowText(list, 1, R.id.dateCreated));
        // On the log screen itself, the menu item that opens the log is disabled.
        assertFalse(shadowOf(log).getOptionsMenu().findItem(R.id.action_display_log).isEnabled());
    }

    @Test
    public void clearLogShowsTheCountDeletedAndEmptiesTheOpenLog() throws Exception {
        // The clear is sent from DetailDisplay, not from MainLog, so the open log list has to
        // empty on its own after the delete.
        DetailDisplay item = openItem();
        MainLog log = Robolectric.buildActivity(MainLog.class).setup().get();
        // The starting count is read straight from the provider, so the test holds whatever rows
        // earlier setup wrote.
        Cursor rows = log.getContentResolver().query(DataContentProvider.LOG_CONTENT_URI, null, null, null, null);
        int count = rows.getCount();
        rows.close();
        waitForRows(log.getListView(), count);

        shadowOf(item).clickMenuItem(R.id.action_clear_log);
        // The toast is message11 formatted with the number of rows deleted; e.g. with one seed row
        // the argument is 1.
        assertEquals(item.getString(R.string.message11, count), ShadowToast.getTextOfLatestToast());
        waitForRows(log.getListView(), 0);
    }

    @Test
    public void versionDialogClosesByItsButtonOnSender1Screens() {
        // DisplayEvents is reached through the home menu so it gets the Intent MainActivity
        // builds; DisplayArtist is started directly with its id and artist extras.
        Activity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(home).clickMenuItem(R.id.action_event);
        Activity events = Robolectric.buildActivity(DisplayEvents.class, shadowOf(home).getNextStartedActivity()).setup().get();
        assertVersionDialogClosesByItsButton(events);

        Intent artist = new Intent(home, DisplayArtist.class);
        artist.putExtra("id", "A01");
        artist.putExtra("artist", "Anna Brown");
        assertVersionDialogClosesByItsButton(Robolectric.buildActivity(DisplayArtist.class, artist).setup().get());
    }

    @Test
    public void versionDialogClosesByItsButtonOnTheMap() {
        // floor1 is pushed onto MyImageMap's screen stack as a new start before SiteMaps is built
        // with the matching screenId extra.
        MyImageMap.addScreenId("floor1", true);
        Intent map = new Intent(Robolectric.buildActivity(MainActivity.class).get(), SiteMaps.class);
        map.putExtra("screenId", "floor1");
        assertVersionDialogClosesByItsButton(Robolectric.buildActivity(SiteMaps.class, map).setup().get());
    }

    @Test
    public void homeScreenOpensMainActivity() {
        DetailDisplay item = openItem();
        // Only the started Intent's target class is checked; nothing is built from it.
        shadowOf(item).clickMenuItem(R.id.homeScreen);
        Intent next = shadowOf(item).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }
}
