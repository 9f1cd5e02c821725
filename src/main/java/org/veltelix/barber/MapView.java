/*
 * Turns touch events into changes of the shared screen state in MyImageMap and into navigation
 * requests on mCallback, then asks MapViewDraw to redraw. Each event goes first to a
 * ScaleGestureDetector, whose listener multiplies the stored scale; the switch then handles
 * one-finger panning in raw screen coordinates and, on release, a long press, a tap or nothing.
 * gDragged links both paths: a move past the touch slop or any pinch sets it, so the release that
 * ends the gesture selects nothing. mCallback is called on pinch, move and tap, so it has to be
 * set through setCallback first.
 */
package org.veltelix.barber;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewConfiguration;

import java.util.concurrent.TimeUnit;

/**
 * Adds pinch zoom, drag panning and tap selection to the map drawn by MapViewDraw. Touches are
 * read in view coordinates; MyImageMap.checkTouchScreen takes the pan and scale off.
 */
public class MapView extends MapViewDraw {

    private static final String TAG = "MapView";
    private float mScaleFactor = 1.0f;
    private float[] gLastEvent = null;
    private ScaleGestureDetector mScaleDetector;
    /**
     * Raw position of the previous event, moved forward on every ACTION_MOVE so each move pans
     * only by its own step.
     */
    private float gStartRawX, gStartRawY;
    // The down point, and whether the finger has since moved further than the touch slop or pinched.
    private float gDownRawX, gDownRawY;
    private boolean gDragged;
    /**
     * Distance in pixels, scaled for the display, that a finger may wander before the gesture
     * counts as a drag.
     */
    private final int gTouchSlop;

    public MapView(final Context context, AttributeSet attrs) {
        super(context, attrs);

        mScaleDetector = new ScaleGestureDetector(context, new ScaleListener());
        gTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {

            // The stored scale is a percentage, so it is read back and multiplied rather than
            // compounded in mScaleFactor: a stored 150 gives 1.5, and a detector factor of 1.2
            // sends 1.8 to setScale.
            mScaleFactor = MyImageMap.mScreen.getScale() / 100.0f;

            mScaleFactor *= detector.getScaleFactor();
            mCallback.setScale(mScaleFactor);
            scaleScreen();
            // A pinch must not end as a tap, even if the first finger never passed the touch slop.
            gDragged = true;

            invalidate();
            return true;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {


        // The detector sees every event, including those the switch below also handles.
        mScaleDetector.onTouchEvent(event);
        switch (event.getAction() & MotionEvent.ACTION_MASK) {

                case MotionEvent.ACTION_DOWN:
                    // Resets the drag state for a new gesture; both the down point and the
                    // previous point start at the finger.
                    mScaleFactor = MyImageMap.mScreen.getScale() / 100;
                    gStartRawX = event.getRawX();
                    gStartRawY = event.getRawY();
                    gDownRawX = gStartRawX;
                    gDownRawY = gStartRawY;
                    gDragged = false;
                    break;

                case MotionEvent.ACTION_MOVE:
                    float rawX = event.getRawX();
                    float rawY = event.getRawY();
                    // Distance is measured from the down point, not from the previous move, so
                    // many small moves still add up to a drag.
                    if (Math.hypot(rawX - gDownRawX, rawY - gDownRawY) > gTouchSlop) {
                        gDragged = true;
                    }

                    // The delta runs from the previous event: a finger going from 100 to 112 adds
                    // 12 to the stored x offset, and the next move starts from 112.
                    float dX = rawX - gStartRawX;
                    float dY = rawY - gStartRawY;

                    float x = MyImageMap.mScreen.getXPoint() + dX;
                    float y = MyImageMap.mScreen.getYPoint() + dY;
                    mCallback.updateScreenData(x, y);

                    gStartRawX = rawX;
                    gStartRawY = rawY;
                    // False only invalidates, so the view is drawn again at the new offset without
                    // decoding the bitmap again.
                    restoreCanvas(false);


                    break;
                case MotionEvent.ACTION_UP:

                    // The press time is cut to whole seconds: 999 ms gives 0 and counts as a tap,
                    // 1000 ms gives 1.
                    long lpduration = TimeUnit.MILLISECONDS.toSeconds(
                            event.getEventTime() - event.getDownTime()
                    );
                    // A long press clears the selection; the release of a drag or a pinch is no tap.
                    if (lpduration >= 1) {
                        MyImageMap.clearCollectionSelected();
                    } else if (!gDragged) {
                        // View-relative coordinates, unlike the raw ones used for panning, since
                        // the hit test works in the view's own space.
                        float xLocation = event.getX();
                        float yLocation = event.getY();

                        gStartRawX = event.getRawX();
                        gStartRawY = event.getRawY();

                        // Returns the index of the hit collection, or -1 when the tap hits none.
                        int itemSelected = MyImageMap.checkTouchScreen(xLocation, yLocation);

                        if (itemSelected > -1) {
                            MyImageMap.Collections selectedCollection = MyImageMap.getCollectionSelected(itemSelected);
                            int collectionType = selectedCollection.getCollectionType();
                            String collectionId = selectedCollection.getCollectionId();
                            switch (collectionType) {
                                // Type 0 is a collection that reacts to no tap; type 1 opens
                                // another site map, and every other type opens its details.
                                case 0:
                                    break;
                                case 1:
                                    /*Sub screen*/
                                    MyImageMap.addScreenId(collectionId, false);

                                    mCallback.callSiteMap(collectionId);
                                    break;
                                default:
                                    /*Detail screen*/
                                    MyImageMap.setCollectionSelectedById(itemSelected);

                                    mCallback.callDetailScreen(
                                            collectionId,
                                            selectedCollection.getCollectionName(),
                                            selectedCollection.getArtistId(),
                                            selectedCollection.getArtistName(),
                                            selectedCollection.getScreenId()
                                    );
                                    break;
                            }

                        }

                    }

                    // Runs on every release, so the next draw decodes the bitmap again and shows
                    // the cleared or changed selection.
                    restoreCanvas(true);


            }


        // Consuming every event, ACTION_DOWN included, is what keeps the later MOVE and UP events
        // coming to this view.
        return true;

    }

}
