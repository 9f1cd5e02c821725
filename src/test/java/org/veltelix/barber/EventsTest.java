/*
 * Robolectric tests of the event lists and event pages. Before each test, the home screen starts
 * with a local events site serving the stub files, and DataInput runs once; the test waits until
 * the six image rows exist. Each test clicks a home menu item, builds the DisplayEvents list it
 * starts, taps a row and builds the NewEventDisplay, whose ViewPager holds one fragment per page.
 * Helpers pass each started intent to Robolectric by hand and idle the main looper for 500 ms so
 * lists load and pages settle. The checks cover row text and images, page counts and page kinds by
 * eventTextType, date and time formats, cursors across back navigation, and the sort order of date
 * queries.
 */
package org.veltelix.barber;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.View;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Event lists (DisplayEvents) and event pages (NewEventDisplay) on the events downloaded from the
 * stand-in site: E001 free event with two dates, E002 charged concert, E003 exhibition with a
 * date range.
 */
@RunWith(RobolectricTestRunner.class)
public class EventsTest {
    private EventsSite site;
    private Activity home;

    @Before
    public void startAndDownload() throws Exception {
        site = new EventsSite(0, "stubs/events-site").useAsProxy();
        Application app = RuntimeEnvironment.getApplication();
        // Starts home through the launcher intent, as a device would.
        home = Robolectric.buildActivity(MainActivity.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
        // No intent is given; DataInput does not read its intent.
        Robolectric.buildService(DataInput.class).create().startCommand(0, 1);
        // The images are the last rows the service writes.
        for (int i = 0; i < 200 && imageRows() < 6; i++) {
            Thread.sleep(50);
        }
        assertEquals(6, imageRows());
    }

    @After
    public void stopSite() {
        site.stop();
    }

    private static int imageRows() {
        Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(DataContentProvider.IMAGES_CONTENT_URI, null, null, null, null);
        int n = c.getCount();
        c.close();
        return n;
    }

    private static void idle() {
        // Advances the main looper clock by 500 ms and runs every task due in that time, delayed
        // ones included.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private static String text(View v, int id) {
        // String.valueOf turns a null text into "null" instead of throwing.
        return String.valueOf(((TextView) v.findViewById(id)).getText());
    }

    /** Picks an event menu item on the home screen and builds the list it starts. */
    private DisplayEvents list(int item) {
        return list(home, item);
    }

    private static DisplayEvents list(Activity from, int item) {
        // The click goes through the activity's menu handling. Robolectric only records the
        // started activity, so the list is built from the recorded intent.
        shadowOf(from).clickMenuItem(item);
        DisplayEvents list = Robolectric.buildActivity(DisplayEvents.class, shadowOf(from).getNextStartedActivity()).setup().get();
        idle();
        return list;
    }

    /** Taps the first row of the list of that menu item and builds the event pages it starts. */
    private NewEventDisplay open(int item) {
        return open(list(item)).get();
    }

    private static ActivityController<NewEventDisplay> open(DisplayEvents list) {
        ListView rows = list.getListView();
        // Calls the list's item-click listener with the first row, position 0 and the adapter's id
        // for that row.
        rows.performItemClick(rows.getChildAt(0), 0, rows.getItemIdAtPosition(0));
        ActivityController<NewEventDisplay> event = Robolectric.buildActivity(NewEventDisplay.class, shadowOf(list).getNextStartedActivity()).setup();
        idle();
        return event;
    }

    /** Swipes to page p (from 0) and returns the fragment shown there. */
    private static Fragment page(NewEventDisplay event, int p) {
        ((ViewPager) event.findViewById(R.id.pager)).setCurrentItem(p);
        idle();
        for (Fragment f : event.getSupportFragmentManager().getFragments()) {
            // Page fragments carry a 1-based "num" argument, so page p has num p + 1. A fragment
            // without a view is one the pager has taken off screen, and it is passed over.
            if (f.getArguments().getInt("num") == p + 1 && f.getView() != null) {
                return f;
            }
        }
        throw new AssertionError("no page " + p);
    }

    private static int pageCount(NewEventDisplay event) {
        return ((ViewPager) event.findViewById(R.id.pager)).getAdapter().getCount();
    }

    private static View row(Fragment f, int i) {
        // getChildAt indexes the laid-out rows; these lists hold at most two rows, so all of them
        // are laid out.
        return ((ListFragment) f).getListView().getChildAt(i);
    }

    @Test
    public void concertsMenuListsTheDownloadedConcerts() {
        DisplayEvents list = list(R.id.action_concert);

        // The header names the list the menu item picked.
        assertEquals("Concerts", text(list.getWindow().getDecorView(), R.id.screenHeader));
        ListView rows = list.getListView();
        assertEquals(1, rows.getCount());
        View row = rows.getChildAt(0);
        assertEquals("String Quartet Evening", text(row, R.id.eventTitle));
        // The date is shown as dd/MM/yyyy, while the stored form is yyyyMMdd, as in 20270313
        // below.
        assertEquals("20/03/2027", text(row, R.id.eventDate));
        // The concert is charged, so its row shows ticket_2; the free event shows ticket_1.
        assertEquals(list.getString(R.string.ticket_2), text(row, R.id.eventTicket));
        assertNotNull(((ImageView) row.findViewById(R.id.eventImage)).getDrawable());
        Menu menu = shadowOf(list).getOptionsMenu();
        // The menu item for the list already shown is disabled, and the other two stay enabled.
        assertFalse(menu.findItem(R.id.action_concert).isEnabled());
        assertTrue(menu.findItem(R.id.action_event).isEnabled());
        assertTrue(menu.findItem(R.id.action_exhibition).isEnabled());
    }

    @Test
    public void tappingAConcertOpensItsPages() {
        NewEventDisplay event = open(R.id.action_concert);

        // Three pages: details, dates and tickets.
        assertEquals(3, pageCount(event));
        View p1 = page(event, 0).getView();
        assertNotNull(((ImageView) p1.findViewById(R.id.eventimage)).getDrawable());
        assertEquals("String Quartet Evening", text(p1, R.id.screenTitle));
        assertEquals("Haydn and Britten in the Print Room.", text(p1, R.id.textdesc1));
        assertEquals("Doors open at 19:00.", text(p1, R.id.textdesc2));
        // Each page is labelled "page/total".
        assertEquals("1/3", text(p1, R.id.screenPage));
        Fragment p2 = page(event, 1);
        assertTrue(p2 instanceof EventFrag2);
        assertEquals("20/03/2027 19:30 21:30", text(row(p2, 0), R.id.eventDate) + " " + text(row(p2, 0), R.id.eventTimeStart) + " "
                + text(row(p2, 0), R.id.eventTimeEnd));
        assertEquals("2/3", text(p2.getView(), R.id.screenPage));
        Fragment p3 = page(event, 2);
        assertTrue(p3 instanceof EventFrag3);
        assertEquals(2, ((ListFragment) p3).getListView().getCount());
        // Description and cost of the first ticket row, joined with a space.
        assertEquals("Adult £12.50", text(row(p3, 0), R.id.ticketDesc) + " " + text(row(p3, 0), R.id.ticketCost));
        assertEquals("Student £6.00", text(row(p3, 1), R.id.ticketDesc) + " " + text(row(p3, 1), R.id.ticketCost));
        assertEquals("3/3", text(p3.getView(), R.id.screenPage));
    }

    @Test
    public void freeEventHasTwoPagesAndExhibitionShowsItsRangeBeforeTickets() {
        // eventTextType "0": free admission note and only the first two pages.
        DisplayEvents events = list(R.id.action_event);
        assertEquals(events.getString(R.string.ticket_1), text(events.getListView().getChildAt(0), R.id.eventTicket));
        NewEventDisplay free = open(R.id.action_event);
        // The free event has no ticket page, so two pages.
        assertEquals(2, pageCount(free));
        assertTrue(page(free, 1) instanceof EventFrag2);
        assertEquals("2/2", text(page(free, 1).getView(), R.id.screenPage));

        // Type "2": the exhibition's second page is EventFrag5, then the tickets.
        NewEventDisplay exhibition = open(R.id.action_exhibition);
        // The exhibition has three pages: details, the date range, then tickets.
        assertEquals(3, pageCount(exhibition));
        assertTrue(page(exhibition, 1) instanceof EventFrag5);
        assertTrue(page(exhibition, 2) instanceof EventFrag3);
        assertEquals("Adult £8.00", text(row(page(exhibition, 2), 0), R.id.ticketDesc) + " " + text(row(page(exhibition, 2), 0), R.id.ticketCost));
    }

    @Test
    public void datesShowAsDayMonthYearAndTimesAsHoursMinutes() {
        // The list shows the earliest of the event's two dates.
        assertEquals("06/03/2027", text(list(R.id.action_event).getListView().getChildAt(0), R.id.eventDate));
        Fragment dates = page(open(R.id.action_event), 1);
        assertEquals(2, ((ListFragment) dates).getListView().getCount());
        for (int i = 0; i < 2; i++) {
            View r = row(dates, i);
            // Picks the expected date for row i; both dates share the same times.
            assertEquals(new String[] { "06/03/2027", "13/03/2027" }[i] + " 10:00 16:00",
                    text(r, R.id.eventDate) + " " + text(r, R.id.eventTimeStart) + " " + text(r, R.id.eventTimeEnd));
        }

        // An exhibition shows its start and end dates.
        View range = row(page(open(R.id.action_exhibition), 1), 0);
        assertEquals("01/02/2027 30/04/2027", text(range, R.id.eventDate) + " " + text(range, R.id.eventDateEnd));
    }

    @Test
    public void backFromAnEventTheListStillShowsAndOpensIt() {
        // Opens the concert list and taps its row, then stops the list while the event page is
        // shown, as on a device.
        shadowOf(home).clickMenuItem(R.id.action_concert);
        ActivityController<DisplayEvents> list = Robolectric.buildActivity(DisplayEvents.class, shadowOf(home).getNextStartedActivity()).setup();
        idle();
        ListView rows = list.get().getListView();
        rows.performItemClick(rows.getChildAt(0), 0, rows.getItemIdAtPosition(0));
        list.pause().stop();
        Robolectric.buildActivity(NewEventDisplay.class, shadowOf(list.get()).getNextStartedActivity()).setup().pause().stop().destroy();
        // Returning to the list restarts and resumes it.
        list.restart().resume();
        idle();

        // On a device a closed cursor's rows are gone; the list binds from an open one.
        assertFalse(((CursorAdapter) rows.getAdapter()).getCursor().isClosed());
        assertEquals(1, rows.getCount());
        assertEquals("String Quartet Evening", text(rows.getChildAt(0), R.id.eventTitle));
        rows.performItemClick(rows.getChildAt(0), 0, rows.getItemIdAtPosition(0));
        // The "event" extra carries the eventId of the tapped row.
        assertEquals("E002", shadowOf(list.get()).getNextStartedActivity().getStringExtra("event"));
    }

    @Test
    public void aRowReusedForAnEventWithoutImageShowsNoImage() {
        // Adds an event E004 with event and date rows only, and no image rows.
        ContentValues event = new ContentValues();
        event.put("eventId", "E004");
        // The test expects eventType "1" to put it in the concerts list beside E002.
        event.put("eventType", "1");
        event.put("eventTextType", "2");
        event.put("eventTitle", "Organ Recital");
        RuntimeEnvironment.getApplication().getContentResolver().insert(DataContentProvider.EVENT_CONTENT_URI, event);
        ContentValues date = new ContentValues();
        date.put("eventId", "E004");
        date.put("eventDate", "20270401");
        RuntimeEnvironment.getApplication().getContentResolver().insert(DataContentProvider.EVENT_DATES_CONTENT_URI, date);

        ListView rows = list(R.id.action_concert).getListView();
        // A null convertView makes the adapter inflate a new row, which gets E002's image.
        View row = rows.getAdapter().getView(0, null, rows);
        assertNotNull(((ImageView) row.findViewById(R.id.eventImage)).getDrawable());
        // Passing that row back as convertView makes the adapter rebind a view that already holds
        // an image; E004's binding must clear it.
        row = rows.getAdapter().getView(1, row, rows);
        assertEquals("Organ Recital", text(row, R.id.eventTitle));
        assertNull(((ImageView) row.findViewById(R.id.eventImage)).getDrawable());
    }

    @Test
    public void backToAConcertAfterOpeningAFreeEventFromItsMenuKeepsItsPages() {
        ActivityController<NewEventDisplay> concert = open(list(R.id.action_concert));
        // Opens the free event from the concert page's own menu, so a second NewEventDisplay sits
        // over the first.
        ActivityController<NewEventDisplay> free = open(list(concert.get(), R.id.action_event));
        // The concert page is stopped while the free event is shown, then brought back once the
        // free event is destroyed.
        concert.pause().stop();
        assertEquals(2, pageCount(free.get()));
        free.pause().stop().destroy();
        concert.restart().resume();
        idle();

        Fragment tickets = page(concert.get(), 2);
        assertEquals("3/3", text(tickets.getView(), R.id.screenPage));
        // The restored tickets page still shows the concert's title and tickets, not the free
        // event's.
        assertEquals("String Quartet Evening", text(tickets.getView(), R.id.screenTitle));
        assertEquals("Adult £12.50", text(row(tickets, 0), R.id.ticketDesc) + " " + text(row(tickets, 0), R.id.ticketCost));
    }

    @Test
    public void leavingEventPagesClosesTheirDateAndTicketCursors() {
        ActivityController<NewEventDisplay> concert = open(list(R.id.action_concert));
        ActivityController<NewEventDisplay> exhibition = open(list(R.id.action_exhibition));
        // Takes the adapter cursors of the concert's dates and tickets pages and of the
        // exhibition's range page before both activities are destroyed.
        Cursor[] cursors = { listCursor(page(concert.get(), 1)), listCursor(page(concert.get(), 2)), listCursor(page(exhibition.get(), 1)) };
        concert.pause().stop().destroy();
        exhibition.pause().stop().destroy();
        for (Cursor c : cursors) {
            assertTrue(c.isClosed());
        }
    }

    private static Cursor listCursor(Fragment f) {
        // The page lists here are CursorAdapters, so their cursor can be read back.
        return ((CursorAdapter) ((ListFragment) f).getListAdapter()).getCursor();
    }

    @Test
    public void eventDatesComeInTheCallersSortOrder() {
        // Queries the provider directly with "eventDate DESC"; the provider must pass the caller's
        // order through, which puts 20270313 before 20270306.
        Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(DataContentProvider.EVENT_DATES_CONTENT_URI,
                new String[] { "eventDate" }, "eventId = ? ", new String[] { "E001" }, "eventDate DESC");
        c.moveToFirst();
        assertEquals("20270313", c.getString(0));
        c.close();
    }
}
