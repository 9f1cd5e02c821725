/*
 * Draws an animated grid on a custom Android view: a random point places two horizontal and two
 * vertical thick lines, and each of the nine cells they cut out is filled by a zigzag stroke path.
 * onScreenDraw picks the point, calculateCanvas builds the LineItem and SquareItem geometry and
 * colours, then a background animationCycle task keeps posting messages to mHandler. The handler
 * runs on the thread that built the view; it lengthens the visible part of one line or of every
 * square by 100 units and invalidates, so onDraw repaints the growing prefixes. Lines grow one
 * after another as mStage advances, squares grow together once all four lines are complete, and
 * the loop stops when every square is complete. The static fields mHandler, mAnimate and mStage
 * are the state shared between the view and the task, and setScreenSize must run before a point is
 * drawn.
 */
package org.veltelix.barber;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import java.util.Random;

public class BarberView extends View {
    /**
     * Static so the static animationCycle task can post to it; each new BarberView replaces it, so
     * the task always messages the most recently constructed view.
     */
    static Handler mHandler;
    private static final String TAG = "BarberView";
    /**
     * Values carried in Message.arg1 from the task; each selects what the handler advances: one of
     * the four lines, or all nine squares at once.
     */
    private static final int REFRESH_LINE_1=100,
                             REFRESH_LINE_2=101,
                             REFRESH_LINE_3=102,
                             REFRESH_LINE_4=103,
                             REFRESH_SQUARE=104;
    /**
     * Inset in pixels between a grid line's centre and the cells beside it; the 80-pixel line
     * stroke covers 40 of it, leaving 20 pixels to the centre of the cell's outer stroke.
     */
    private static final int MARGIN=60;
    private Paint myPaintWhite, myPaintBlue, myPaintRed, myPaintYellow, myPaintBlack;
    /**
     * Last random point chosen by onScreenDraw.
     */
    private float gXTouch,gYTouch;
    /**
     * Indices 0 and 1 are the horizontal lines and 2 and 3 the vertical ones, as built by
     * calculateCanvas; the nine squares are the grid cells in row order, top-left first. Both
     * arrays hold nulls until calculateCanvas first runs.
     */
    private LineItem[] mLineItem;
    private SquareItem[] mSquareItem;
    private animationCycle mTask1;
    /**
     * Static so animationCycle can read them; the screen size stays 0 until setScreenSize is
     * called. mStage is 1 plus the number of completed lines, so 5 means all four are drawn.
     */
    private static int mScreenWidth, mScreenHeight, mStage;
    /**
     * Set by the task when it starts and cleared by the handler when every square is complete or
     * by setAnimateOff; the task loops while it is true.
     */
    private static boolean mAnimate = false;
    /**
     * onDraw paints nothing until calculateCanvas sets this; restoreBlankCanvas clears it.
     */
    private boolean mDrawLines = false;


    public BarberView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        setupParameters();

        mLineItem = new LineItem[4];
        mSquareItem = new SquareItem[9];

        // Built without a Looper argument, so it binds to the looper of the thread constructing
        // the view and handleMessage runs there, not on the task's worker thread.
        mHandler = new Handler()
        {
            @Override
            public void handleMessage(Message message) {
                super.handleMessage(message);

                // Each case advances one item by 100 units of path length; a null entry, as before
                // calculateCanvas has run, is skipped.
                int tCount=message.arg1;
                switch (tCount) {
                    case REFRESH_LINE_1:
                        if (mLineItem[0] != null) {
                            mLineItem[0].setNewPath();
                            restoreCanvas();
                        }
                        break;
                    case REFRESH_LINE_2:
                        if (mLineItem[1]!=null) {
                            mLineItem[1].setNewPath();
                            restoreCanvas();
                        }
                        break;
                    case REFRESH_LINE_3:
                        if (mLineItem[2]!=null) {
                            mLineItem[2].setNewPath();
                            restoreCanvas();
                        }
                        break;
                    case REFRESH_LINE_4:
                        if (mLineItem[3]!=null) {
                            mLineItem[3].setNewPath();
                            restoreCanvas();
                        }
                        break;
                    case REFRESH_SQUARE:
                        for (int s=0;s<9;s++) {
                            if (mSquareItem[s]!=null) {
                                mSquareItem[s].setNewPath();
                            }
                        }
                        restoreCanvas();
                        break;

                    default:
                        break;
                }
                // Check if lines have completed
                int lineCount=1;
                for (int lCount=0;lCount<4;lCount++) {
                    if (mLineItem[lCount] != null) {
                        if (mLineItem[lCount].getCompleted()) {
                            lineCount++;
                        }
                    } else {
                        lineCount++;
                    }
                }
                mStage=lineCount;

                // Stays 1 unless some existing square is still incomplete; with all nine done, or
                // none created, clearing mAnimate ends the task's loop.
                int zComplete=1;
                for (int zCount=0;zCount<9;zCount++) {
                    if (mSquareItem[zCount]!=null) {
                        if (!mSquareItem[zCount].getCompleted()) {
                            zComplete=0;
                        }
                    }
                }
                if (zComplete==1) {
                    mAnimate=false;
                }

            }
        };

    }

    /**
     * Picks a random point at least a sixth of the usable width and height from each edge, usable
     * height being tScreenY minus MyImageMap.getActionBarHeight(). For tScreenX 1080, marginX is
     * 180 and nextInt(720) gives x from 180 to 899. nextInt throws IllegalArgumentException when
     * its bound is not positive, such as for a width of 0. Then rebuilds the grid, clears
     * completion flags and starts a new animationCycle; always returns false.
     */
    public boolean onScreenDraw(int tScreenX,int tScreenY) {
            int tScreenYC=(tScreenY-MyImageMap.getActionBarHeight());
            int marginX=tScreenX/6, marginY=tScreenYC/6;
            int xRandom = marginX+new Random().nextInt(tScreenX-(marginX*2));
            int yRandom = marginY+new Random().nextInt(tScreenYC-(marginY*2));
            gXTouch=xRandom;
            gYTouch=yRandom;
            calculateCanvas(xRandom,yRandom);
            // reset flags
            for (int lCount=0;lCount<4;lCount++) {
                mLineItem[lCount].setCompleted();
            }
            for (int lCount=0;lCount<9;lCount++) {
                mSquareItem[lCount].setCompleted();
            }
            // Start animation task
            mTask1=new animationCycle();
            // Runs on the thread pool executor rather than the default serial one; a task from an
            // earlier call keeps looping while mAnimate is true, and both post to the same
            // handler.
            mTask1.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,new String[0]);

            return false;
    }

    /**
     * True from the task's start until every square completes or setAnimateOff is called.
     */
    public boolean checkAnimation() {
        return mAnimate;
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (mDrawLines) {
            canvas.drawPath(mLineItem[0].getNewPath(), myPaintRed);
            canvas.drawPath(mLineItem[2].getNewPath(), myPaintRed);
            canvas.drawPath(mLineItem[1].getNewPath(), myPaintBlue);
            canvas.drawPath(mLineItem[3].getNewPath(), myPaintBlue);
            for (int s = 0; s < 9; s++) {
                Path tPath = mSquareItem[s].getNewPath();
                // Apply colour assigned to the square
                switch (mSquareItem[s].getColor()) {
                    case 1:
                        canvas.drawPath(tPath, myPaintWhite);
                        break;
                    case 2:
                        canvas.drawPath(tPath, myPaintYellow);
                        break;
                    case 3:
                        canvas.drawPath(tPath, myPaintYellow);
                        break;
                    default:
                        canvas.drawPath(tPath, myPaintYellow);
                        break;
                }

            }
        }

    }

    /**
     * Lines use 80-pixel strokes and the square zigzags 8-pixel strokes; every paint is STROKE
     * style, so paths are outlined and never filled.
     */
    private void setupParameters() {

        myPaintYellow = new Paint();
        myPaintYellow.setAntiAlias(true);
        myPaintYellow.setColor(Color.YELLOW);
        myPaintYellow.setStrokeWidth(8);
        myPaintYellow.setStyle(Paint.Style.STROKE);
        myPaintYellow.setStrokeJoin(Paint.Join.ROUND);
        myPaintYellow.setStrokeCap(Paint.Cap.SQUARE);

        myPaintBlue = new Paint();
        myPaintBlue.setAntiAlias(true);
        myPaintBlue.setColor(Color.BLUE);
        myPaintBlue.setStrokeWidth(80);
        myPaintBlue.setStyle(Paint.Style.STROKE);
        myPaintBlue.setStrokeJoin(Paint.Join.ROUND);
        myPaintBlue.setStrokeCap(Paint.Cap.SQUARE);

        myPaintRed = new Paint();
        myPaintRed.setAntiAlias(true);
        myPaintRed.setColor(Color.RED);
        myPaintRed.setStrokeWidth(80);
        myPaintRed.setStyle(Paint.Style.STROKE);
        myPaintRed.setStrokeJoin(Paint.Join.MITER);
        myPaintRed.setStrokeCap(Paint.Cap.SQUARE);

        myPaintBlack = new Paint();
        myPaintBlack.setAntiAlias(true);
        myPaintBlack.setColor(Color.BLACK);
        myPaintBlack.setStrokeWidth(80);
        myPaintBlack.setStyle(Paint.Style.STROKE);
        myPaintBlack.setStrokeJoin(Paint.Join.ROUND);

        myPaintWhite = new Paint();
        myPaintWhite.setAntiAlias(true);
        myPaintWhite.setColor(Color.WHITE);
        myPaintWhite.setStrokeWidth(8);
        myPaintWhite.setStyle(Paint.Style.STROKE);
        myPaintWhite.setStrokeJoin(Paint.Join.MITER);
        myPaintWhite.setStrokeCap(Paint.Cap.SQUARE);
    }
    /**
     * Requires setScreenSize first, since every coordinate is measured against mScreenWidth and
     * mScreenHeight.
     */
    public void calculateCanvas(int xRandom,int yRandom) {
        int w0lA,w1lA;

        // Create Points
        if (yRandom<(MyImageMap.getActionBarHeight()+(mScreenHeight-MyImageMap.getActionBarHeight())/2)) {
            w0lA=yRandom;
            w1lA=w0lA+((mScreenHeight-yRandom-MyImageMap.getActionBarHeight())/2);
            mLineItem[0] = new LineItem(new Point(0,w0lA),new Point(mScreenWidth,w0lA));
            mLineItem[1] = new LineItem(new Point(0,w1lA),new Point(mScreenWidth,w1lA));
        } else {
            w0lA=(MyImageMap.getActionBarHeight()+(yRandom)/2);
            w1lA=yRandom;
            mLineItem[0] = new LineItem(new Point(0,w0lA),new Point(mScreenWidth,w0lA));
            mLineItem[1] = new LineItem(new Point(0,w1lA),new Point(mScreenWidth,w1lA));
        }

        // Create Points
        if (xRandom<(mScreenWidth/2)) {
            w0lA=xRandom;
            w1lA=w0lA+((mScreenWidth-xRandom)/2);
            mLineItem[2] = new LineItem(new Point(w0lA,0),new Point(w0lA,mScreenHeight));
            mLineItem[3] = new LineItem(new Point(w1lA,0),new Point(w1lA,mScreenHeight));

        } else {
            w0lA=xRandom/2;
            w1lA=xRandom;
            mLineItem[2] = new LineItem(new Point(w0lA,0),new Point(w0lA,mScreenHeight));
            mLineItem[3] = new LineItem(new Point(w1lA,0),new Point(w1lA,mScreenHeight));
        }
        // Point co-ords
        Point pTopLeft = new Point(mLineItem[2].getPointA().x,mLineItem[0].getPointA().y);
        Point pTopRight = new Point(mLineItem[3].getPointA().x,mLineItem[0].getPointA().y);
        Point pBottomLeft = new Point(mLineItem[2].getPointA().x,mLineItem[1].getPointA().y);
        Point pBottomRight = new Point(mLineItem[3].getPointA().x,mLineItem[1].getPointA().y);

        // Each cell is inset by MARGIN from the grid lines that bound it but runs to the screen
        // edge on outer sides; corners go A top-left, B top-right, C bottom-right, D bottom-left.
        // If two parallel lines are less than 2 * MARGIN apart, the cell between them has its
        // right edge left of its left edge.
        Point w0pA = new Point(0,0);
        Point w0pB = new Point(pTopLeft.x-MARGIN,0);
        Point w0pC = new Point(pTopLeft.x-MARGIN,pTopLeft.y-MARGIN);
        Point w0pD = new Point(0,pTopLeft.y-MARGIN);
        mSquareItem[0] = new SquareItem(w0pA,w0pB,w0pC,w0pD);

        Point w1pA = new Point(pTopLeft.x+MARGIN,0);
        Point w1pB = new Point(pTopRight.x-MARGIN,0);
        Point w1pC = new Point(pTopRight.x-MARGIN,pTopRight.y-MARGIN);
        Point w1pD = new Point(pTopLeft.x+MARGIN,pTopRight.y-MARGIN);
        mSquareItem[1] = new SquareItem(w1pA,w1pB,w1pC,w1pD);

        Point w2pA = new Point(pTopRight.x+MARGIN,0);
        Point w2pB = new Point(mScreenWidth,0);
        Point w2pC = new Point(mScreenWidth,pTopRight.y-MARGIN);
        Point w2pD = new Point(pTopRight.x+MARGIN,pTopRight.y-MARGIN);
        mSquareItem[2] = new SquareItem(w2pA,w2pB,w2pC,w2pD);

        Point w3pA = new Point(0,pTopLeft.y+MARGIN);
        Point w3pB = new Point(pTopLeft.x-MARGIN,pTopLeft.y+MARGIN);
        Point w3pC = new Point(pBottomLeft.x-MARGIN,pBottomLeft.y-MARGIN);
        Point w3pD = new Point(0,pBottomLeft.y-MARGIN);
        mSquareItem[3] = new SquareItem(w3pA,w3pB,w3pC,w3pD);

        Point w4pA = new Point(pTopLeft.x+MARGIN,pTopLeft.y+MARGIN);
        Point w4pB = new Point(pTopRight.x-MARGIN,pTopRight.y+MARGIN);
        Point w4pC = new Point(pBottomRight.x-MARGIN,pBottomRight.y-MARGIN);
        Point w4pD = new Point(pBottomLeft.x+MARGIN,pBottomLeft.y-MARGIN);
        mSquareItem[4] = new SquareItem(w4pA,w4pB,w4pC,w4pD);

        Point w5pA = new Point(pTopRight.x+MARGIN,pTopRight.y+MARGIN);
        Point w5pB = new Point(mScreenWidth,pTopRight.y+MARGIN);
        Point w5pC = new Point(mScreenWidth,pBottomRight.y-MARGIN);
        Point w5pD = new Point(pBottomRight.x+MARGIN,pBottomRight.y-MARGIN);
        mSquareItem[5] = new SquareItem(w5pA,w5pB,w5pC,w5pD);

        Point w6pA = new Point(0,pBottomLeft.y+MARGIN);
        Point w6pB = new Point(pBottomLeft.x-MARGIN,pBottomLeft.y+MARGIN);
        Point w6pC = new Point(pBottomLeft.x-MARGIN,mScreenHeight);
        Point w6pD = new Point(0,mScreenHeight);
        mSquareItem[6] = new SquareItem(w6pA,w6pB,w6pC,w6pD);

        Point w7pA = new Point(pBottomLeft.x+MARGIN,pBottomLeft.y+MARGIN);
        Point w7pB = new Point(pBottomRight.x-MARGIN,pBottomRight.y+MARGIN);
        Point w7pC = new Point(pBottomRight.x-MARGIN,mScreenHeight);
        Point w7pD = new Point(pBottomLeft.x+MARGIN,mScreenHeight);
        mSquareItem[7] = new SquareItem(w7pA,w7pB,w7pC,w7pD);

        Point w8pA = new Point(pBottomRight.x+MARGIN,pBottomRight.y+MARGIN);
        Point w8pB = new Point(mScreenWidth,pBottomRight.y+MARGIN);
        Point w8pC = new Point(mScreenWidth,mScreenHeight);
        Point w8pD = new Point(pBottomRight.x+MARGIN,mScreenHeight);
        mSquareItem[8] = new SquareItem(w8pA,w8pB,w8pC,w8pD);


        // setPath gives each cell its zigzag and resets its revealed prefix to nothing.
        for (int mArrayCount=0;mArrayCount<9;mArrayCount++) {
            mSquareItem[mArrayCount].setPath(createPath(mSquareItem[mArrayCount]));
        }

        // Randomly assign colours to each square
        boolean tRunning=true;
        // Draws indices until three different uncoloured cells receive 1, 2 and 3; picking an
        // already coloured cell is simply retried. This ends only because the freshly built
        // squares all start at colour 0.
        int colourNumber=1;
        while (tRunning) {
            int iRandom = new Random().nextInt(9);
            if (mSquareItem[iRandom].getColor()==0) {
                mSquareItem[iRandom].setColor(colourNumber);
                if (colourNumber==3) {
                    tRunning=false;
                } else {
                    colourNumber++;
                }
            }
        }

        // Enables drawing once every line and square exists, since onDraw dereferences all
        // thirteen entries.
        mDrawLines=true;
        invalidate();
    }

    /**
     * Fills a cell with a serpentine stroke: horizontal runs between A.x and B.x, stepping down 20
     * pixels at alternating ends, from A.y until the next row would pass C.y. Only A.x, B.x, A.y
     * and C.y are used. With A.y 0 and C.y 50, rows are drawn at 0, 20 and 40; if C.y is above A.y
     * only the first row is drawn. The path is one contour, so PathMeasure measures its full
     * length.
     */
    private Path createPath(SquareItem v) {
        int pY1=v.getPointA().y,pdY1=20;
        boolean more=true;

        Path zPath = new Path();
        zPath.moveTo(v.getPointA().x,pY1);
        while (more) {
            zPath.lineTo(v.getPointB().x,pY1);
            pY1+=pdY1;
            if (pY1>v.getPointC().y) {
                more = false;
            } else {
                zPath.lineTo(v.getPointB().x, pY1);
                zPath.lineTo(v.getPointA().x,pY1);
                pY1+=pdY1;
                if (pY1>v.getPointC().y) {
                    more = false;
                } else {
                    zPath.lineTo(v.getPointA().x, pY1);
                }
            }
        }
        return zPath;
    }

    /**
     * Only invalidates; the handler calls it after each path step so onDraw repaints.
     */
    public void restoreCanvas() {
        invalidate();
    }
    /**
     * Hides the grid without touching the animation state or the stored paths.
     */
    public void restoreBlankCanvas() {
        mDrawLines=false;
        invalidate();
    }

    /**
     * Static, so it applies to every instance; call it before calculateCanvas.
     */
    public static void setScreenSize (int tScreenWidth, int tScreenHeight) {
        mScreenWidth=tScreenWidth;
        mScreenHeight=tScreenHeight;
    }

    /**
     * Ends the task's loop at its next check, leaving paths at their current lengths.
     */
    public static void setAnimateOff() {
        mAnimate = false;
    }


    /**
     * A straight line from pointA to pointB whose visible part, newPath, grows from the start by
     * 100 units per setNewPath.
     */
    class LineItem {
        Point pointA, pointB;
        Path path, newPath;
        boolean completed;
        float stopPoint;
        PathMeasure pathMeasure;

        protected LineItem(Point pA, Point pB) {
            pointA = pA; // x1,y1
            pointB = pB; // x2, y2
            path = new Path();
            newPath = new Path();
            path.moveTo(pointA.x, pointA.y);
            path.lineTo(pointB.x, pointB.y);
            pathMeasure = new PathMeasure(path, false);
            stopPoint = 0.0F;
            completed=false;
        }

        protected Point getPointA() { return pointA; }

        protected Point getPointB() { return pointB; }

        /**
         * Clamps at the full length and marks the line complete on the step that reaches past it:
         * a 1080-long line completes on the eleventh call, when 1100 is cut back to 1080.
         * getSegment with startWithMoveTo true rebuilds the prefix from the start each time.
         */
        protected void setNewPath() {
            stopPoint += 100.0f;
            if (stopPoint>pathMeasure.getLength()) {
                stopPoint=pathMeasure.getLength();
                completed=true;
            }
            newPath.reset();
            pathMeasure.getSegment(0.0F, stopPoint, newPath, true);
        }

        protected Path getNewPath() { return newPath; }

        protected boolean getCompleted() { return completed; }

        /**
         * Sets completed back to false; stopPoint and newPath keep their values.
         */
        protected void setCompleted() { completed = false; }

    }
    /**
     * One grid cell whose drawing path comes later from setPath; pathMeasure stays null until
     * then, so setNewPath must not run first. colorA 0 means no colour assigned.
     */
    class SquareItem {
        Point pointA, pointB, pointC, pointD;
        Path path, newPath;
        PathMeasure pathMeasure;
        float stopPoint;
        boolean completed;
        int colorA;

        protected SquareItem(Point pA,Point pB,Point pC,Point pD) {
            pointA = pA; // x1,y1
            pointB = pB; // x2, y2
            pointC = pC; //x3,y3
            pointD = pD; //x4,y4
            colorA = 0;
            stopPoint = 0.0F;
            completed = false;
            path = new Path();
            newPath = new Path();
        }

        protected Point getPointA() { return pointA; }

        protected Point getPointB() { return pointB; }

        protected Point getPointC() { return pointC; }

        protected Point getPointD() { return pointD; }

        protected void setColor (int i) { colorA=i; }

        protected int getColor() { return colorA; }

        /**
         * Replaces the path and restarts the reveal from zero; completed is left unchanged.
         */
        protected void setPath (Path p) {
            path=p;
            pathMeasure = new PathMeasure(path,false);
            newPath.reset();
            stopPoint = 0;
        }

        /**
         * Grows like LineItem.setNewPath, 100 units per call, so longer zigzags take more ticks;
         * all squares advance together on each REFRESH_SQUARE.
         */
        protected void setNewPath() {
            stopPoint += 100.0f;
            if (stopPoint>pathMeasure.getLength()) {
                stopPoint=pathMeasure.getLength();
                completed=true;
            }
            newPath.reset();
            pathMeasure.getSegment(0.0F, stopPoint, newPath, true);
        }

        protected Path getNewPath() { return newPath; }

        protected void setCompleted() { completed = false; }

        protected boolean getCompleted() { return completed; }

    }
    /**
     * Static, so it reaches the view only through the static fields mAnimate, mStage and mHandler.
     */
    private static class animationCycle extends AsyncTask<String, Void, String> {
        String inputKey="animationCycle";

        @Override
        protected void onPreExecute() {
        }

        /**
         * Loops until mAnimate is cleared, each pass sleeping and then posting a message chosen by
         * mStage: a line step every 50 ms in the order 0, 2, 1, 3, then all squares every 100 ms.
         * Only the handler updates mStage, so a step may be posted again before the stage moves
         * on; extra steps on a completed item just keep it clamped.
         */
        @Override
        protected String doInBackground(String... params) {
            // mStage restarts at 1 here, and the handler recomputes it from line completion on
            // every message.
            mAnimate=true;
            mStage=1;
            while (mAnimate) {
                if (mStage == 1) {
                    try {
                        Thread.sleep(50);
                        Message msg1 = new Message();
                        msg1.arg1 = REFRESH_LINE_1;
                        mHandler.sendMessage(msg1);
                    } catch (InterruptedException ex) {
                        String errorMsg=ex.getMessage();
                        MainActivity.outputLogEntry(inputKey,errorMsg);
                    }
                }
                if (mStage == 2) {
                    try {
                        Thread.sleep(50);
                        Message msg1 = new Message();
                        msg1.arg1 = REFRESH_LINE_3;
                        mHandler.sendMessage(msg1);
                    } catch (InterruptedException ex) {
                        String errorMsg=ex.getMessage();
                        MainActivity.outputLogEntry(inputKey,errorMsg);
                    }
                }
                if (mStage == 3) {
                    try {
                        Thread.sleep(50);
                        Message msg1 = new Message();
                        msg1.arg1 = REFRESH_LINE_2;
                        mHandler.sendMessage(msg1);
                    } catch (InterruptedException ex) {
                        String errorMsg=ex.getMessage();
                        MainActivity.outputLogEntry(inputKey,errorMsg);
                    }
                }
                if (mStage == 4) {
                    try {
                        Thread.sleep(50);
                        Message msg1 = new Message();
                        msg1.arg1 = REFRESH_LINE_4;
                        mHandler.sendMessage(msg1);
                    } catch (InterruptedException ex) {
                        String errorMsg=ex.getMessage();
                        MainActivity.outputLogEntry(inputKey,errorMsg);
                    }
                }
                if (mStage>4) {
                    try {
                        Thread.sleep(100);
                        Message msg1 = new Message();
                        msg1.arg1 = REFRESH_SQUARE;
                        mHandler.sendMessage(msg1);
                    } catch (InterruptedException ex) {
                        String errorMsg=ex.getMessage();
                        MainActivity.outputLogEntry(inputKey,errorMsg);
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
        }

    }
}
