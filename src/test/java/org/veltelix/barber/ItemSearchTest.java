/*
 * Robolectric tests of the item pages, spoken notes and artist search on the seeded collection
 * data. DetailDisplay is built from an intent naming the item, artist and screen; its ViewPager
 * shows the details, the non-empty notes and the artist note, each labelled "n/total". Sound taps
 * drive a TextToSpeech whose shadow here reports speaking from speak() until stop(), so the menu
 * icon can be seen switching between ic_sound5 and ic_sound4. The search screens mark an artist's
 * items and the doors leading to them through searchItem, and the clear item resets every mark.
 * Helpers build each started activity by hand and step or poll the main looper until background
 * loads land.
 */
package org.veltelix.barber;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

/**
 * Installs SpeakingTts in place of the default TextToSpeech shadow for every test in this class.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ItemSearchTest.SpeakingTts.class)
public class ItemSearchTest {

    /** The engine speaks from speak() until stop(); Robolectric's shadow never says it is speaking. */
    @Implements(TextToSpeech.class)
    public static class SpeakingTts extends ShadowTextToSpeech {
        /**
         * True once some text was spoken and stop has not been called since; after speak and then
         * stop it returns false.
         */
        @Implementation
        protected boolean isSpeaking() {
            return getLastSpokenText() != null && !isStopped();
        }
    }

    @Test
    public void itemPagesShowDetailsNotesAndArtistNote() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The first-floor item opens SiteMaps, and displayDetails on it then starts DetailDisplay
        // for FP001.
        shadowOf(home).clickMenuItem(R.id.floor_first);
        SiteMaps map = Robolectric.buildActivity(SiteMaps.class, next(home)).setup().get();
        map.displayDetails("FP001");
        DetailDisplay item = Robolectric.buildActivity(DetailDisplay.class, next(map)).setup().get();

        View page1 = page(item, 1);
        assertEquals("1/4", text(page1, R.id.screenPage));
        assertTrue(((ImageView) page1.findViewById(R.id.screenimage)).getDrawable() instanceof BitmapDrawable);
        // Joining eight fields with "|" compares them in one assertion.
        assertEquals("Harbour at Dawn|Anna Brown|East wall|1998|Painting|Oil on canvas|60 x 90 cm|First Floor",
                text(page1, R.id.screenHeader) + "|" + text(page1, R.id.artist) + "|" + text(page1, R.id.location) + "|"
                        + text(page1, R.id.objectdate) + "|" + text(page1, R.id.objecttype) + "|" + text(page1, R.id.objectmedium)
                        + "|" + text(page1, R.id.objectsize) + "|" + text(page1, R.id.gallery));
        assertEquals("2/4 Painted from the harbour wall at first light.", text(page(item, 2), R.id.screenPage) + " " + text(page(item, 2), R.id.screentext1));
        assertEquals("3/4 The red sail was added in a later session.", text(page(item, 3), R.id.screenPage) + " " + text(page(item, 3), R.id.screentext1));
        View page4 = page(item, 4);
        // The fourth page shows the artist's name as header and the artist note as text.
        assertEquals("4/4 Anna Brown Anna Brown paints harbours and estuaries in thin layers of oil.",
                text(page4, R.id.screenPage) + " " + text(page4, R.id.screenHeader) + " " + text(page4, R.id.screentext1));

        // The log opens from an item page through the action the manifest declares.
        item.onOptionsItemSelected(menuItem(item, R.id.action_display_log));
        assertNotNull(RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(next(item), 0));
    }

    @Test
    public void soundSpeaksTheNoteAndASecondTapStopsIt() {
        DetailDisplay item = Robolectric.buildActivity(DetailDisplay.class, itemIntent("R1P01", "Estuary in Winter", "room1")).setup().get();
        MenuItem sound = menuItem(item, R.id.play_sound);
        item.onOptionsItemSelected(sound);
        ShadowTextToSpeech engine = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        // The test delivers init success to the listener itself; the note is spoken after that.
        engine.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals("Ice on the mud flats, seen from the sea wall.", engine.getLastSpokenText());
        // stepUntil runs one looper task at a time, so the speaking icon can be seen before the
        // utterance's done callback resets it.
        stepUntil(() -> icon(sound) == R.drawable.ic_sound5); // the engine starts the utterance

        // A second tap while speaking stops the engine and restores ic_sound4 at once.
        item.onOptionsItemSelected(sound);
        assertTrue(engine.isStopped());
        assertEquals(R.drawable.ic_sound4, icon(sound));
        // Runs the tasks left from the stopped utterance before the next tap.
        idle();

        // A third tap speaks again, so the engine has two spoken texts.
        item.onOptionsItemSelected(sound);
        assertEquals(2, engine.getSpokenTextList().size());
        stepUntil(() -> icon(sound) == R.drawable.ic_sound5);
        idle(); // the engine is done
        assertEquals(R.drawable.ic_sound4, icon(sound));
    }

    @Test
    public void anItemPageSpeaksAgainAfterComingBack() {
        ActivityController<DetailDisplay> page = Robolectric.buildActivity(DetailDisplay.class, itemIntent("R1P01", "Estuary in Winter", "room1")).setup();
        // Takes the page through a full stop and restart; afterwards the sound item must still
        // speak.
        page.pause().stop().restart().start().resume();
        page.get().onOptionsItemSelected(menuItem(page.get(), R.id.play_sound));
        ShadowTextToSpeech engine = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        engine.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals("Ice on the mud flats, seen from the sea wall.", engine.getLastSpokenText());
    }

    @Test
    public void soundReadsTheNoteOfThePageShownAndAnItemWithoutNotesStillPlays() {
        DetailDisplay item = Robolectric.buildActivity(DetailDisplay.class, itemIntent("FP001", "Harbour at Dawn", "floor1")).setup().get();
        // On page 4 the spoken text is the artist note, so speech follows the page shown.
        page(item, 4);
        assertEquals("Anna Brown paints harbours and estuaries in thin layers of oil.", spoken(item));

        // A note whose description is null gets no page, as an empty one.
        ContentValues note = new ContentValues();
        note.put("collectionId", "R2P02");
        note.put("pageNo", 2);
        resolver().insert(DataContentProvider.COLLECTION_NOTES, note);
        // Still 2, as before the insert: the details and R2P02's existing note.
        assertEquals(2, item.getCollectionNotesData("R2P02", "A03"));

        // With R2P02's notes deleted and no artist note for A03, the spoken text is the error
        // message.
        resolver().delete(DataContentProvider.COLLECTION_NOTES, "collectionId = ?", new String[] {"R2P02"});
        Intent blueJug = itemIntent("R2P02", "Blue Jug", "room2").putExtra("artistId", "A03").putExtra("artistName", "Cora Cole");
        assertEquals("Error, item description not found.", spoken(Robolectric.buildActivity(DetailDisplay.class, blueJug).setup().get()));
    }

    private static String spoken(DetailDisplay item) {
        item.onOptionsItemSelected(menuItem(item, R.id.play_sound));
        ShadowTextToSpeech engine = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        engine.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        return engine.getLastSpokenText();
    }

    @Test
    public void resetFromAnItemPageBringsTheMapBackToFullSize() {
        MyImageMap.setScreenData("room1");
        MyImageMap.setScreenScale(1.5f);
        DetailDisplay item = Robolectric.buildActivity(DetailDisplay.class, itemIntent("R1P01", "Estuary in Winter", "room1")).setup().get();
        item.onOptionsItemSelected(menuItem(item, R.id.action_reset_screen));
        // After the reset the scale reads 100, whatever it was set to before.
        assertEquals(100, MyImageMap.mScreen.getScale());
    }

    @Test
    public void searchMarksAnArtistsItemsAndListsThem() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(home).clickMenuItem(R.id.action_search);
        Search1 letters = Robolectric.buildActivity(Search1.class, next(home)).setup().get();
        ListView letterList = loaded(letters.getListView());
        // One row for each letter.
        assertEquals(26, letterList.getCount());
        // Position 1 is the letter under which "Brown, Anna" is listed.
        letterList.performItemClick(null, 1, 1);
        Search2 artists = Robolectric.buildActivity(Search2.class, next(letters)).setup().get();
        ListView artistList = loaded(artists.getListView());
        assertEquals(1, artistList.getCount());
        artistList.performItemClick(null, 0, 0);
        // Her four items are marked 1; R1S01 belongs to another artist and stays 0.
        assertEquals("1 1 1 1 0", mark("FP001") + " " + mark("R1P01") + " " + mark("R2P01") + " " + mark("ND001") + " " + mark("R1S01"));

        DisplayArtist works = Robolectric.buildActivity(DisplayArtist.class, next(artists)).setup().get();
        ListView workList = works.getListView();
        // Gives the list time to load and bind before its rows are read.
        idleFor(200);
        assertEquals("Brown, Anna", text(works.getWindow().getDecorView(), R.id.screenHeader));
        assertEquals(4, workList.getCount());
        View row = workList.getChildAt(3);
        assertEquals("Boats in Fog", text(row, R.id.collectionName));
        assertTrue(((ImageView) row.findViewById(R.id.collectionImage)).getDrawable() instanceof BitmapDrawable);
        workList.performItemClick(row, 3, 3);
        DetailDisplay item = Robolectric.buildActivity(DetailDisplay.class, next(works)).setup().get();
        // Boats in Fog is not on display, which its details page states.
        assertEquals("Boats in Fog Not On Display", text(page(item, 1), R.id.screenHeader) + " " + text(page(item, 1), R.id.gallery));
    }

    @Test
    public void clearTakesEveryMarkAway() {
        ContentValues values = new ContentValues();
        values.put("searchItem", 1);
        // A null selection marks every row of the table.
        resolver().update(DataContentProvider.CONTENT_URI, values, null, null);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(home).clickMenuItem(R.id.action_clear);
        // Counts any row whose mark is not 0.
        Cursor marked = resolver().query(DataContentProvider.COLLECTION_DATA_URI, new String[] {"_id"}, "searchItem != 0", null, null);
        assertEquals(0, marked.getCount());
        marked.close();
        assertEquals(home.getString(R.string.message14), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pageNumbersSkipEmptyNotesAndEmptyArtistNotes() {
        DetailDisplay item = Robolectric.buildActivity(DetailDisplay.class, itemIntent("FP001", "Harbour at Dawn", "floor1")).setup().get();
        // FP001: details, notes 1 and 2 (note 3 is empty), the artist note.
        assertEquals(4, item.getCollectionNotesData("FP001", "A01"));
        // R2P02: details and its note; Cora Cole has no artist note.
        assertEquals(2, item.getCollectionNotesData("R2P02", "A03"));
    }

    @Test
    public void marksReachTheDoorsUpTheScreenChain() {
        // Starts Search2 directly with the letter C, skipping the letter list.
        Intent letter = new Intent(RuntimeEnvironment.getApplication(), Search2.class).putExtra("char", "C");
        Search2 artists = Robolectric.buildActivity(Search2.class, letter).setup().get();
        ListView artistList = loaded(artists.getListView());
        assertEquals(2, artistList.getCount());
        artistList.performItemClick(null, 0, 0);
        // R3S01 in room3: door room3 on room1, door room1 on floor1; room2 holds none of A02's items.
        poll(() -> mark("room1") == 1 && mark("room3") == 1);
        // room2 holds none of the artist's items, so it stays unmarked.
        assertEquals("1 1 0", mark("R1S01") + " " + mark("R3S01") + " " + mark("room2"));
    }

    @Test
    public void aLetterWithoutArtistsListsNone() {
        Intent letter = new Intent(RuntimeEnvironment.getApplication(), Search2.class).putExtra("char", "Z");
        Search2 artists = Robolectric.buildActivity(Search2.class, letter).setup().get();
        assertEquals(0, loaded(artists.getListView()).getCount());
    }

    private static Intent itemIntent(String id, String name, String screen) {
        // Sets artist A01, Anna Brown, by default; tests that need another artist override it with
        // putExtra.
        return new Intent(RuntimeEnvironment.getApplication(), DetailDisplay.class).putExtra("collectionId", id)
                .putExtra("collectionName", name).putExtra("artistId", "A01").putExtra("artistName", "Anna Brown").putExtra("screenId", screen);
    }

    private static Intent next(Activity activity) {
        // Taking the started intent removes it from the shadow's queue; the null check makes a
        // missing start fail here.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull(intent);
        return intent;
    }

    private static View page(DetailDisplay item, int n) {
        ViewPager pager = item.findViewById(R.id.pager);
        // Switches without smooth scroll. The pager's children do not follow page order, so the
        // page is found by its "n/" label; "1/" does not match "11/".
        pager.setCurrentItem(n - 1, false);
        idleFor(100);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            if (text(child, R.id.screenPage).startsWith(n + "/")) return child;
        }
        throw new AssertionError("no page " + n);
    }

    private static MenuItem menuItem(DetailDisplay item, int id) {
        idleFor(100);
        // The menu sits on the appcompat action_bar toolbar; idling first lets it be inflated.
        Toolbar bar = item.findViewById(android.support.v7.appcompat.R.id.action_bar);
        return bar.getMenu().findItem(id);
    }

    private static int icon(MenuItem item) {
        // Returns the resource id the icon drawable was created from, so icons compare as ids.
        return shadowOf(item.getIcon()).getCreatedFromResId();
    }

    private static ListView loaded(ListView list) {
        // The adapter's cursor is set once the background load finishes; after that, idling lets
        // the rows bind.
        poll(() -> ((android.widget.CursorAdapter) list.getAdapter()).getCursor() != null);
        idleFor(100);
        return list;
    }

    private static String text(View root, int id) {
        CharSequence text = ((TextView) root.findViewById(id)).getText();
        // A null text reads as "" so the string joins above stay comparable.
        return text == null ? "" : text.toString();
    }

    private static int mark(String collectionId) {
        Cursor c = resolver().query(DataContentProvider.COLLECTION_DATA_URI, new String[] {"searchItem"}, "collectionId = ?",
                new String[] {collectionId}, null);
        // Expects a row for the id; an unknown id makes getInt throw.
        c.moveToFirst();
        int value = c.getInt(0);
        c.close();
        return value;
    }

    private static ContentResolver resolver() {
        return RuntimeEnvironment.getApplication().getContentResolver();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static void stepUntil(BooleanSupplier done) {
        // Runs at most 20 tasks, stopping once the condition holds or the looper has nothing
        // queued, then asserts the condition.
        for (int i = 0; i < 20 && !done.getAsBoolean() && !shadowOf(Looper.getMainLooper()).isIdle(); i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        assertTrue(done.getAsBoolean());
    }

    private static void poll(BooleanSupplier done) {
        // Up to 100 rounds of 50 ms, about five seconds, idling the main looper each round.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            idle();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // An interrupted sleep fails the test instead of going unnoticed.
                throw new AssertionError(e);
            }
        }
        assertTrue(done.getAsBoolean());
    }
}
