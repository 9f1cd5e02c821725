/*
 * Robolectric tests of the floor-map screens, run with native graphics so drawn pixels can be read
 * back. The finger helper sends a one-pointer down, moves and up with a chosen hold time, pinchOut
 * sends a two-pointer spread, and pixel renders a view to check the colour at a point. Navigation
 * is followed by asserting the Intent each screen starts and building that activity from it.
 * Several tests call MyImageMap's static methods and read its static mScreen, so screen data,
 * scale and offsets are shared state left by whichever call ran last.
 */
package org.veltelix.barber;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Floor maps: SiteMaps and SiteMapSplit with MapView, CollectionList and MyImageMap's rules. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapsTest {

    /**
     * Advances the main looper's clock by 50 ms and runs what falls due, so tasks posted with a
     * short delay also run.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /**
     * Fails unless the last started Intent targets cls and carries value under extra, which pins
     * both the destination and what it will show.
     */
    private static Intent next(Activity from, Class<?> cls, String extra, String value) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), next.getComponent().getClassName());
        assertEquals(value, next.getStringExtra(extra));
        return next;
    }

    /**
     * Builds and sets up the screen the previous activity asked for, then idles so its first
     * layout and drawing are done.
     */
    private static <T extends Activity> T follow(Activity from, Class<T> cls, String extra, String value) {
        T activity = Robolectric.buildActivity(cls, next(from, cls, extra, value)).setup().get();
        idle();
        return activity;
    }

    /** Home, menu floor_first, the floor1 map laid out. */
    private static SiteMaps openFloor1() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(home).clickMenuItem(R.id.floor_first);
        return follow(home, SiteMaps.class, "screenId", "floor1");
    }

    /** One finger: down, moves to each point, up after holdMs; x, y pairs in the view. */
    private static void finger(View v, long holdMs, float... xy) {
        // All events share downTime d. Moves are stamped 20 ms apart because i steps by 2, so the
        // third point at i = 4 gets d + 40. The up is stamped d + holdMs, so holdMs is the press
        // length the view sees: e.g. 100 for a tap, 1200 for a long press.
        long d = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(d, d, MotionEvent.ACTION_DOWN, xy[0], xy[1], 0));
        for (int i = 2; i < xy.length; i += 2) {
            v.dispatchTouchEvent(MotionEvent.obtain(d, d + 10 * i, MotionEvent.ACTION_MOVE, xy[i], xy[i + 1], 0));
        }
        // The finger lifts at the last x, y pair; with a single pair, the up lands on the down
        // point, which makes a tap.
        int n = xy.length;
        v.dispatchTouchEvent(MotionEvent.obtain(d, d + holdMs, MotionEvent.ACTION_UP, xy[n - 2], xy[n - 1], 0));
        idle();
    }

    /** Two fingers on y = 300 spreading from x 60/260 to 0/400, lifted after a second. */
    private static void pinchOut(View v) {
        long d = SystemClock.uptimeMillis();
        // Each step holds the x of pointer 0 and pointer 1: pointer 0 goes from 60 to 0 and
        // pointer 1 from 260 to 400, so the gap grows from 200 to 400.
        float[][] steps = {{60, 260}, {40, 280}, {30, 310}, {20, 340}, {10, 370}, {0, 400}};
        MotionEvent.PointerProperties[] pp = new MotionEvent.PointerProperties[2];
        for (int j = 0; j < 2; j++) {
            pp[j] = new MotionEvent.PointerProperties();
            pp[j].id = j;
        }
        // Pointer 0 goes down alone at 60,300 before the two-pointer events.
        v.dispatchTouchEvent(MotionEvent.obtain(d, d, MotionEvent.ACTION_DOWN, 60, 300, 0));
        // Pointer index 1 shifted into the action's index bits marks pointer 1 as the one going
        // down or up.
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        // k runs one past the last step: k = 0 puts pointer 1 down at the first step's x, k = 1 to
        // 5 are moves, and k = 6 lifts pointer 1, reusing the last step through Math.min.
        for (int k = 0; k <= steps.length; k++) {
            MotionEvent.PointerCoords[] pc = new MotionEvent.PointerCoords[2];
            for (int j = 0; j < 2; j++) {
                pc[j] = new MotionEvent.PointerCoords();
                pc[j].x = steps[Math.min(k, steps.length - 1)][j];
                pc[j].y = 300;
            }
            int action = k == 0 ? MotionEvent.ACTION_POINTER_DOWN | second
                    : k == steps.length ? MotionEvent.ACTION_POINTER_UP | second : MotionEvent.ACTION_MOVE;
            // Two pointers with x, y precision 1. The moves are stamped 20 ms apart, and the
            // pointer-up comes at d + 1500.
            v.dispatchTouchEvent(MotionEvent.obtain(d, d + (k == steps.length ? 1500 : 20 * k), action, 2, pp, pc, 0, 0, 1, 1, 0, 0, 0, 0));
        }
        // Pointer 0 lifts last, at 0,300, where its final step left it.
        v.dispatchTouchEvent(MotionEvent.obtain(d, d + 1500, MotionEvent.ACTION_UP, 0, 300, 0));
        idle();
    }

    /**
     * Draws the whole view into a bitmap of its own size and returns the packed ARGB colour at the
     * truncated point; getPixel throws for a point outside the view.
     */
    private static int pixel(View v, float x, float y) {
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        return b.getPixel((int) x, (int) y);
    }

    @Test
    public void floorMapFollowsTheFingerAndTapsOpenItemsAndRooms() {
        SiteMaps floor1 = openFloor1();
        MapView map = floor1.findViewById(R.id.sitebackscreen1);
        int orange = floor1.getResources().getColor(R.color.colorOrange);
        int lightBlue = floor1.getResources().getColor(R.color.colorLightBlue);

        // Drag FP001 (type 2, orange, at 180,240) by (-40, -100): it follows the finger to 140,140,
        // and the release opens nothing.
        assertEquals(orange, pixel(map, 180, 240));
        finger(map, 200, 180, 240, 160, 190, 140, 140);
        assertNull(shadowOf(floor1).getNextStartedActivity());
        assertEquals(orange, pixel(map, 140, 140));
        assertNull(MyImageMap.getCollectionSelectedByCollectionId("R1P01"));
        // A 100 ms tap on the item's new place opens DetailDisplay for FP001 and redraws it blue,
        // as the selected item.
        finger(map, 100, 140, 140);
        next(floor1, DetailDisplay.class, "collectionId", "FP001");
        assertEquals(floor1.getResources().getColor(R.color.colorBlue), pixel(map, 140, 140));
        // A long press clears the selection.
        finger(map, 1200, 10, 10);
        assertEquals(orange, pixel(map, 140, 140));

        // A pinch zooms; the door room1 (type 1, at 120,160) is drawn and tapped where it now is.
        pinchOut(map);
        // mScreen keeps the scale as a percentage, where 100 means 1x, so the pinch must have
        // zoomed past 1.5x.
        float s = MyImageMap.mScreen.getScale() / 100f;
        assertTrue(s > 1.5f);
        // The drawn position is offset plus map coordinate times scale; e.g. at scale 2 with
        // offset 0, the door at 120,160 is drawn at 240,320.
        float x = MyImageMap.mScreen.getXPoint() + 120 * s;
        float y = MyImageMap.mScreen.getYPoint() + 160 * s;
        assertEquals(lightBlue, pixel(map, x, y));
        finger(map, 100, x, y);
        SiteMaps room1 = follow(floor1, SiteMaps.class, "screenId", "room1");

        // Back on the sub-screen opens its parent; the reset menu item brings the map back.
        room1.onBackPressed();
        floor1 = follow(room1, SiteMaps.class, "screenId", "floor1");
        // Reset puts the scale back to 100 and both offsets to 0.
        shadowOf(floor1).clickMenuItem(R.id.action_reset_screen);
        assertEquals(100, MyImageMap.mScreen.getScale());
        assertEquals(0, MyImageMap.mScreen.getXPoint());
        assertEquals(0, MyImageMap.mScreen.getYPoint());
    }

    @Test
    @Config(qualifiers = "w100dp")
    public void splitScreenStripHighlightsSelectsAndOpensItems() throws Exception {
        // The thumbnails come from the simages table, filled by a task when the database is made.
        SiteMaps floor1 = openFloor1();
        // Waits up to 100 × 100 ms for at least two rows in the thumbnail table, since the strip
        // needs them.
        for (int i = 0; i < 100 && count(floor1, DataContentProvider.SMALL_IMAGES_URI) < 2; i++) {
            Thread.sleep(100);
        }
        // The door room2 (iconInd 1, at 240,160) is dragged 180 left into the narrow view and tapped.
        MapView map = floor1.findViewById(R.id.sitebackscreen1);
        finger(map, 200, 90, 100, 30, 100, -90, 100);
        finger(map, 100, 60, 160);
        // room2 opens in SiteMapSplit, the screen with the collection strip, and not in SiteMaps.
        SiteMapSplit room2 = follow(floor1, SiteMapSplit.class, "screenId", "room2");

        RecyclerView strip = room2.findViewById(R.id.collection_list);
        // With the narrow w100dp layout, the strip shows one thumbnail at a time.
        assertEquals(1, strip.getChildCount());
        ImageView icon = (ImageView) strip.getChildAt(0);
        assertNotNull(((BitmapDrawable) icon.getDrawable()).getBitmap());
        // When the screen opens, the strip's first item is marked highlighted (value 1) before any
        // touch.
        assertEquals(1, MyImageMap.getCollectionSelectedByCollectionId("R2P01").getHighlighted());
        // A tap selects R2P01 (at 140,240, radius 16); its highlight ring then reaches past the
        // fill. The map is reset and dragged 100 left to show it.
        strip.getChildAt(0).performClick();
        MapView map2 = room2.findViewById(R.id.sitebackscreen1);
        shadowOf(room2).clickMenuItem(R.id.action_reset_screen);
        finger(map2, 200, 90, 100, 40, 100, -10, 100);
        // Unlike the floor1 test, density enters the transform here: screen = offset + map ×
        // density × scale / 100. x 156 is 140 plus the 16 radius, the fill's right edge at the
        // same y; e.g. density 1, scale 100 and x offset -100 would put it at 56,240.
        float s = MyImageMap.getDensity() * MyImageMap.mScreen.getScale() / 100f;
        float ringX = MyImageMap.mScreen.getXPoint() + 156 * s;
        float ringY = MyImageMap.mScreen.getYPoint() + 240 * s;
        int grey = room2.getResources().getColor(R.color.greyhighlight);
        assertEquals(grey, pixel(map2, ringX, ringY));

        // Scrolling highlights the first visible item, and R2P01's ring goes; a tap selects it, a
        // long press opens it.
        strip.scrollBy(100, 0);
        idle();
        assertEquals(1, MyImageMap.getCollectionSelectedByCollectionId("R2P02").getHighlighted());
        assertEquals(0, MyImageMap.getCollectionSelectedByCollectionId("R2P01").getHighlighted());
        assertNotEquals(grey, pixel(map2, ringX, ringY));
        // On a strip item, a plain click only marks the selection, while a long click starts
        // DetailDisplay.
        strip.getChildAt(0).performClick();
        assertEquals(1, MyImageMap.getCollectionSelectedByCollectionId("R2P02").getSelected());
        strip.getChildAt(0).performLongClick();
        next(room2, DetailDisplay.class, "collectionId", "R2P02");

        // Back on the split screen also goes to floor1 through a new SiteMaps start.
        room2.onBackPressed();
        follow(room2, SiteMaps.class, "screenId", "floor1");
    }

    /**
     * Counts the rows of a full query on uri and closes the cursor before returning.
     */
    private static int count(Activity a, android.net.Uri uri) {
        Cursor c = a.getContentResolver().query(uri, null, null, null, null);
        int n = c.getCount();
        c.close();
        return n;
    }

    @Test
    public void checkTouchScreenTakesPanAndScaleOffAndPicksTheNearestHit() {
        // Loads room2's screen and collection data fresh, so the positions changed next start from
        // the stored ones.
        MyImageMap.setScreenData("room2");
        MyImageMap.clearCollectionData();
        MyImageMap.getCollectionDatas();
        // R2P01 at 140,240 and R2P02 moved to 180,240: both hit boxes (40 each way) hold x 170.
        MyImageMap.getCollection(1).setXPointInt(180);
        // With offset 30,-20 and scale 2, each touch below is built as offset plus 2 × map point,
        // so checkTouchScreen must take both off. Map 170,250 is 10,10 from R2P02 but 30,10 from
        // R2P01, so R2P02 wins. 150,230 is nearer R2P01. 140,290 is 50 below both and outside the
        // 40 box, giving -1.
        MyImageMap.setScreenXYPoints(30, -20);
        MyImageMap.setScreenScale(2f);
        int r2p01 = MyImageMap.getCollection(0).getId();
        int r2p02 = MyImageMap.getCollection(1).getId();

        assertEquals(r2p02, MyImageMap.checkTouchScreen(30 + 2 * 170, -20 + 2 * 250));
        assertEquals(r2p01, MyImageMap.checkTouchScreen(30 + 2 * 150, -20 + 2 * 230));
        assertEquals(-1, MyImageMap.checkTouchScreen(30 + 2 * 140, -20 + 2 * 290));
    }

    @Test
    public void setScreenScaleClampsToFiftyTwoHundredAndStoresIt() {
        MyImageMap.setScreenData("room1");
        // Factors are stored as whole percentages and clamped: 2.5 gives 200 at the top, 0.3 gives
        // 50 at the bottom, and 1.234 gives 123.
        MyImageMap.setScreenScale(2.5f);
        assertEquals(200, MyImageMap.mScreen.getScale());
        MyImageMap.setScreenScale(0.3f);
        assertEquals(50, MyImageMap.mScreen.getScale());
        MyImageMap.setScreenScale(1.234f);
        assertEquals(123, MyImageMap.mScreen.getScale());

        // The last scale is also written to the screen row for room1, read back here through the
        // provider.
        Cursor c = org.robolectric.RuntimeEnvironment.getApplication().getContentResolver().query(
                DataContentProvider.SCREEN_CONTENT_URI, new String[] {"scale"}, "screenId = ?", new String[] {"room1"}, null);
        assertTrue(c.moveToFirst());
        assertEquals(123, c.getInt(0));
        c.close();
    }

    @Test
    public void screenStackWalksBackToTheParentsThenHome() {
        // A true flag starts a new stack and false pushes; getScreenId pops to the screen below,
        // so after floor1, room1 and room3, back gives room1 and then floor1.
        MyImageMap.addScreenId("floor1", true);
        MyImageMap.addScreenId("room1", false);
        MyImageMap.addScreenId("room3", false);
        assertEquals("room1", MyImageMap.getScreenId());
        assertEquals("floor1", MyImageMap.getScreenId());
        // The first screen stays: back again still gives it.
        assertEquals("floor1", MyImageMap.getScreenId());
        // A new start clears the stack.
        MyImageMap.addScreenId("floor1", true);
        MyImageMap.addScreenId("room2", false);
        assertEquals("floor1", MyImageMap.getScreenId());

        SiteMaps floor1 = openFloor1();
        // Back on the top floor map starts MainActivity.
        floor1.onBackPressed();
        assertEquals(MainActivity.class.getName(), shadowOf(floor1).getNextStartedActivity().getComponent().getClassName());
    }
}
