/*
 * Keeps a mutable copy of the current screen's drawable with each collection painted into its
 * pixels as a circle, and draws it through a scale-then-translate matrix read from
 * MyImageMap.mScreen. init builds the paints and does the first decode and paint; after that
 * restoreCanvas(true) sets mRedrawIcons so the next onDraw decodes and paints again, while
 * restoreCanvas(false) only redraws at the current pan and scale. Because the circles live in the
 * bitmap, they are scaled and panned with it. The matrix of each draw is kept in savedMatrix, and
 * clearImages frees the bitmap.
 */
package org.veltelix.barber;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import java.lang.ref.WeakReference;

/**
 * Draws the screen bitmap with its collection circles, panned and scaled from MyImageMap.mScreen,
 * and records the matrix it used.
 */
public abstract class MapViewDraw extends View {

    public static final String TAG = "MapViewDraw";

    private static final int CIRCLE_WIDTH = 3;
    private static final int HIGHLIGHT_WIDTH = 3;
    private static final int TEXT_SIZE = 16;

    /**
     * Mutable bitmap holding the screen image and its circles; null when decoding found no image
     * or after clearImages.
     */
    private Bitmap mScreen2;
    private WeakReference<Bitmap> myBitmapRef;
    /**
     * The plain paints fill a circle; the ones ending in C stroke a ring.
     */
    private Paint mColorBlue, mColorBlueC, mColorLightBlue, mColorLightBlueC, mColorOrange, mColorOrangeC, mColorRed, mColorRedC, mColorHighlightC, textPaint;
    private boolean mRedrawIcons = false, mReset = false, mScale = false;
    private int mTextSize;
    /**
     * The hosting activity, set by its SiteFrag.
     */
    protected EventCollectionCallBack mCallback;
    protected Matrix savedMatrix;

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float scaleFactor;
        // The stored scale is a percentage: 200 gives a factor of 2.
        scaleFactor = MyImageMap.mScreen.getScalef() / 100;
        float x = MyImageMap.mScreen.getXPoint();
        float y = MyImageMap.mScreen.getYPoint();

        Matrix matrix2 = new Matrix();

        // Scaling before translating keeps the offset in screen pixels, as MapView's panning and
        // MyImageMap.checkTouchScreen expect. With x = 10 and a scale of 2, the origin lands at 10.
        matrix2.setScale(scaleFactor,scaleFactor);
        matrix2.postTranslate(x, y);

        float[] m = new float[9];
        matrix2.getValues(m);


        // Painting happens before the bitmap is drawn, so a redraw asked for by
        // restoreCanvas(true) shows up in this same frame.
        if (mRedrawIcons) {
            drawIcons();
        }

        if (mScreen2 != null) {
            canvas.drawBitmap(mScreen2, matrix2, null);
        }
        // The matrix of the last draw
        savedMatrix = new Matrix(matrix2);

    }

    public MapViewDraw(Context context, AttributeSet attrs) {
        super(context, attrs);
        // drawIcons, reached through init, clears this flag again, so the first onDraw does not
        // decode a second time.
        mRedrawIcons = true;
        init();
    }


    /**
     * Decodes the bitmap again and paints the circles into it, so rings taken away since the last
     * draw are gone.
     */
    private void drawIcons() {
        if (mRedrawIcons) {
            mRedrawIcons = false;
        }

        String imgResName = MyImageMap.getScreenName();
        int imgID = getResources().getIdentifier(imgResName, "drawable", getContext().getPackageName());
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inMutable = true;

        if (MyImageMap.getAvailableMemory().lowMemory) {
            // Only a hint to the collector, asked for before a fresh full-size bitmap is decoded.
            System.gc();
        }

        // The bitmap is loaded again before a canvas is made on it; a failed load draws nothing.
        getBitmap();
        if (mScreen2 == null) {
            return;
        }


        final Canvas c = new Canvas(mScreen2);
        for (int i = 0; i < MyImageMap.getCollectionsCount(); i++) {
            MyImageMap.Collections mCollection = MyImageMap.getCollection(i);
            // Collection points and radii are in density units: a point at 50 with a density of 2
            // is painted at pixel 100, and a radius of 10 at 20 pixels.
            int x = mCollection.getXPointInt() * MyImageMap.getDensity();
            int y = mCollection.getYPointInt() * MyImageMap.getDensity();

            int radius = mCollection.getRadius();

            // A selected collection is filled blue whatever its type; a highlight then adds a grey
            // ring of the same radius.
            if (mCollection.getSelected() == 1) {
                c.drawCircle(x, y, radius * MyImageMap.getDensity(), mColorBlue);
                if (mCollection.getHighlighted() == 1) {
                    c.drawCircle(x, y, radius * MyImageMap.getDensity(), mColorHighlightC);
                }
            } else {

                // Unselected fills go by type: 1 light blue, 2 orange, any other red.
                if (mCollection.getCollectionType() == 1) {
                    c.drawCircle(x, y, radius * MyImageMap.getDensity(), mColorLightBlue);
                } else if (mCollection.getCollectionType() == 2) {
                    c.drawCircle(x, y, radius * MyImageMap.getDensity(), mColorOrange);
                } else {
                    c.drawCircle(x, y, radius * MyImageMap.getDensity(), mColorRed);
                }
                if (mCollection.getHighlighted() == 1) {
                    // The highlight ring sits one density unit inside the edge: radius 10 at
                    // density 2 gives an 18 pixel ring.
                    c.drawCircle(x, y, (radius - 1) * MyImageMap.getDensity(), mColorHighlightC);
                }

            }
            // Search hits get an outer ring six units beyond the edge, so radius 10 at density 2
            // gives 32 pixels; types 2 and 3 share orange, and other types outside 1 to 3 get no
            // ring.
            if (mCollection.getSearchItem() == 1) {
                if (mCollection.getCollectionType() == 1) {
                    c.drawCircle(x, y, (radius + 6) * MyImageMap.getDensity(), mColorLightBlueC);
                }
                if (mCollection.getCollectionType() == 2) {
                    c.drawCircle(x, y, (radius + 6) * MyImageMap.getDensity(), mColorOrangeC);
                }
                if (mCollection.getCollectionType() == 3) {
                    c.drawCircle(x, y, (radius + 6) * MyImageMap.getDensity(), mColorOrangeC);
                }
            }
        }

    }

    public void init() {
        mColorBlue = new Paint(Paint.ANTI_ALIAS_FLAG);
        mColorBlue.setColor(getResources().getColor(R.color.colorBlue));
        mColorBlueC = new Paint(Paint.ANTI_ALIAS_FLAG);
        mColorBlueC.setColor(getResources().getColor(R.color.colorBlue));
        mColorBlueC.setStyle(Paint.Style.STROKE);
        // Stroke widths grow with density: a width of 3 at density 2 draws 6 pixels.
        mColorBlueC.setStrokeWidth(CIRCLE_WIDTH * MyImageMap.getDensity());

        mColorRed = new Paint(Paint.ANTI_ALIAS_FLAG);
        mColorRed.setColor(getResources().getColor(R.color.colorRed));
        mColorRedC = new Paint(Paint.ANTI_ALIAS_FLAG);
        mColorRedC.setColor(getResources().getColor(R.color.colorRed));
        mColorRedC.setStyle(Paint.Style.STROKE);
        mColorRedC.setStrokeWidth(CIRCLE_WIDTH * MyImageMap.getDensity());

        mColorOrange = new Paint(Paint.ANTI_ALIAS_FLAG);
        mColorOrange.setColor(getResources().getColor(R.color.colorOrange));
        mColorOrangeC = new Paint(Paint.ANTI_ALIAS_FLAG);
        mColorOrangeC.setColor(getResources().getColor(R.color.colorOrange));
        mColorOrangeC.setStyle(Paint.Style.STROKE);
        mColorOrangeC.setStrokeWidth(CIRCLE_WIDTH * MyImageMap.getDensity());

        mColorLightBlue = new Paint(Paint.ANTI_ALIAS_FLAG);
        mColorLightBlue.setColor(getResources().getColor(R.color.colorLightBlue));
        mColorLightBlueC = new Paint(Paint.ANTI_ALIAS_FLAG);
        mColorLightBlueC.setColor(getResources().getColor(R.color.colorLightBlue));
        mColorLightBlueC.setStyle(Paint.Style.STROKE);
        mColorLightBlueC.setStrokeWidth(CIRCLE_WIDTH * MyImageMap.getDensity());

        mColorHighlightC = new Paint(Paint.ANTI_ALIAS_FLAG);
        mColorHighlightC.setColor(getResources().getColor(R.color.greyhighlight));
        mColorHighlightC.setStyle(Paint.Style.STROKE);
        mColorHighlightC.setStrokeWidth(HIGHLIGHT_WIDTH * MyImageMap.getDensity());
        double density = getResources().getDisplayMetrics().density;
        // With a display density of 2, the size is 16 × 2.5 = 40 pixels.
        mTextSize = (int) (TEXT_SIZE * (density + 0.5));
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.BLACK);
        // text size in pixels
        textPaint.setTextSize(mTextSize);

        textPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        getBitmap();

        drawIcons();


    }

    private void getBitmap() {
        String imgResName = MyImageMap.getScreenName();
        int imgID = getResources().getIdentifier(imgResName, "drawable", getContext().getPackageName());
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A mutable bitmap is needed because drawIcons builds a Canvas on it, which Android
        // refuses for an immutable bitmap.
        options.inMutable = true;

        try {
            mScreen2 = BitmapFactory.decodeResource(getResources(), imgID, options);
        }catch(OutOfMemoryError e) {

            // On OutOfMemoryError the assignment never happens, so mScreen2 keeps whatever bitmap
            // it held before.
            mCallback.exitToHomeScreen(0);

        }
    }

    public void restoreCanvas(boolean redraw) {
        // True makes the next onDraw decode the image again and repaint every circle; false
        // redraws at the current pan and scale only.
        mRedrawIcons = redraw;
        invalidate();
    }


    public void scaleScreen() {
        mScale = true;
    }


    // Sets the callback used to reach the hosting activity
    protected void setCallback(EventCollectionCallBack eventListener) {
        mCallback = eventListener;
    }

    protected void clearImages() {

        // The guard makes a second call do nothing; setting null makes onDraw skip drawing rather
        // than touch a recycled bitmap.
        if (mScreen2 != null && !mScreen2.isRecycled()) {
            mScreen2.recycle();
            mScreen2 = null;
        }
    }



}
