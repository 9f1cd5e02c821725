/*
 * Shows one event as a set of swipeable pages. onCreate reads the event id, title and type from
 * the launching intent, loads that event's row through the content resolver, and keeps the
 * descriptions and page count in static fields. It then builds the pager, whose static adapter
 * reads those fields, so getEvent must run before the adapter is created. The static getters
 * expose the same shared values to other classes without needing a reference to the activity. The
 * options menu starts other screens, clears the log or the search marks, starts the update
 * service, or shows the version dialog.
 */
package org.veltelix.barber;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

public class NewEventDisplay extends AppCompatActivity implements EventVersionCallBack {

    // ===========================================================
    // Constants
    // ===========================================================
    public static final String TAG = "NewEventDisplay"; //identifies the application instance
    private static final int LOADER_ID = 1; //loader identifier
    //==================================================
    // Event Table
    //==================================================
    private static final String[] EVENT_PROJECTION = new String[] {

            "_id",
            "eventId",
            "eventTitle",
            "eventTextType",
            "eventDesc1",
            "eventDesc2",
            "eventDesc3",
            "eventDesc4",

    };
    // ===========================================================
    // Fields
    // ===========================================================
    ViewPager mPager;
    /**
     * Created in onCreate only after getEvent has set mTotalPages, because the pager asks the
     * adapter for its count as soon as the adapter is attached.
     */
    MyAdapter mAdapter;
    /**
     * These values are static so that the static getters and the static MyAdapter can read them.
     * Opening a second instance of this activity overwrites the values of the first for every
     * reader until the first resumes and sets them again.
     */
    private static String mEventId;
    private static String mTitle;
    private static String mEventType;

    /**
     * Filled from the eventDesc1 to eventDesc4 columns by getEvent, or set to empty strings when
     * no row matches the event id.
     */
    private static String mDesc1;
    private static String mDesc2;
    private static String mDesc3;
    private static String mDesc4;
    private static String mDesc5;

    /**
     * Set to 2 or 3 by getEvent when a row is found. When no row matches it keeps its earlier
     * value, which is 0 in a fresh process and gives the pager no pages.
     */
    private static int mTotalPages;
    /**
     * Taken from the application context in onCreate and used by getEvent and by anyone calling
     * getEventContentResolver.
     */
    private static ContentResolver mCr;
    /**
     * Holds the resumed activity instance itself rather than the application context; cleared
     * when that activity is destroyed.
     */
    private static Context mContext;
    DialogDisplayVersion versionDialog; //contains the app version text information

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // The resolver has to be assigned before getEvent, which queries through mCr.
        super.onCreate(savedInstanceState);
        mCr = getApplicationContext().getContentResolver();
        // Get the message from the intent
        Intent intent = getIntent();
        // The intent must carry the extras event, title and type. mEventType is later compared in
        // MyAdapter.getItem, so a missing type extra fails there.
        Bundle bundle = intent.getExtras();
        mEventId = bundle.getString("event");
        mTitle = bundle.getString("title");
        mEventType = bundle.getString("type"); //event type (1=concerts, 2=exhibitions, 0=events)
        mContext = this; //keep the activity context

        //loads the event descriptions and the number of pages
        getEvent(mEventId);
        //layout contains the view pager
        setContentView(R.layout.activity_events);
        //key to the fragments and number of pages
        mAdapter = new MyAdapter(getSupportFragmentManager());
        // The layout must contain a ViewPager with the id pager.
        mPager = (ViewPager) findViewById(R.id.pager);
        mPager.setAdapter(mAdapter);
        // Starts on the first page, which getItem always fills with EventFrag1.
        mPager.setCurrentItem(0); //start at page one
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Another event opened meanwhile overwrote the shared fields: this screen's event, its
        // pages and context are set again before the pager counts or builds pages.
        Bundle bundle = getIntent().getExtras();
        mEventId = bundle.getString("event");
        mTitle = bundle.getString("title");
        mEventType = bundle.getString("type");
        mContext = this;
        getEvent(mEventId);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases this activity if it is still the one held for the pages.
        if (mContext == this) {
            mContext = null;
        }
    }

    // ===========================================================
    // Methods
    // ===========================================================

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true makes the inflated menu visible.
        super.onCreateOptionsMenu(menu);
        // Inflate menu from XML resource
        getMenuInflater().inflate(R.menu.menu_events, menu);

       return true;
    }

    /**
     * Every branch, including unknown ids, returns true, so no item selection reaches the
     * superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // User chose the "Concerts" item
            case R.id.action_concert:
                // The digit is passed on as the eventType extra: "1" for concerts, "2" for
                // exhibitions and "0" for events.
                callEvent(DataContentProvider.P_CONCERT);
                break;
            // User chose the "Exhibitions" item
            case R.id.action_exhibition:
                callEvent(DataContentProvider.P_EXHIBITION);
                break;
            // User chose the "Events" item
            case R.id.action_event:
                callEvent(DataContentProvider.P_EVENT);
                break;
            // The remaining items open other screens or run maintenance actions.
            case R.id.action_version:
                displayVersionDialog();
                break;
            case R.id.action_clear_log:
                clearLog();
                break;
            case R.id.action_display_log:
                displayLog();
                break;
            case R.id.homeScreen:
                displayHomePage();
                break;
            case R.id.action_update_events:
                updateEvents();
                break;
            // The floor_first item always opens the site map at screen floor1.
            case R.id.floor_first:
                callSiteMap();
                break;
            case R.id.action_search:
                callSearch();
                break;
            case R.id.action_clear:
                clearSearch();
                break;
            default:
                // Unrecognized items are ignored.
                break;
        }
        return true;
    }
    /*===========================================================*
     * Display image of first floor site map
     *===========================================================*/
    private void callSiteMap(){

        /******************************************************
         * Register the first floor screen and pass its
         * identifier to the site map
         *******************************************************/
        String screenId= "floor1";
        // Records floor1 with MyImageMap, passing true, before SiteMaps starts, and then passes
        // the same id in the screenId extra.
        MyImageMap.addScreenId(screenId, true);
        Intent intent = new Intent(this, SiteMaps.class);
        Bundle bundle = new Bundle();
        bundle.putString("screenId", screenId);
        intent.putExtras(bundle);
        startActivity(intent);

    }
    /*===================================================================
     * Home Screen display recreates the Host Screen Activity
     *===================================================================*/
    private void displayHomePage(){
        // No intent flags are set, so a new MainActivity is placed on top of the current back
        // stack.
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);

    }
    /*===================================================================
     * Display the search page called search1
     *===================================================================*/
    private void callSearch(){
        Intent intent = new Intent(this, Search1.class);
        startActivity(intent);
    }
    /**
     * Sets searchItem to 0 on every row of CONTENT_URI, because the selection is null. This undoes
     * the marks that Search2 sets to 1, and then confirms with a toast.
     */
    private void clearSearch(){
        ContentValues values = new ContentValues();
        values.put("searchItem",0);
        this.getApplicationContext().getContentResolver().update(DataContentProvider.CONTENT_URI, values, null, null);
        String format = this.getApplicationContext().getResources().getString(R.string.message14);
        // The resource string is passed through String.format with no arguments, so it must not
        // contain placeholders that need a value.
        String message = String.format(format);
        Toast toast = Toast.makeText(this.getApplicationContext(), message, Toast.LENGTH_LONG);
        toast.show();
    }

    /*=========================================================
     * Call an event (Events, Concerts or Exhibitions)
     *=========================================================*/
    private void callEvent(String menuItem){
        // DisplayEvents receives the chosen category in the eventType extra.
        Intent intent = new Intent(this, DisplayEvents.class);
        Bundle bundle = new Bundle();
        bundle.putString("eventType", menuItem);
        intent.putExtras(bundle);
        startActivity(intent);

    }
    /*===================================================================
 * Display the log
 *===================================================================*/
    private void displayLog(){
        Intent intent = new Intent(this, MainLog.class);
        startActivity(intent);
    }
    /*==================================================================
 * Start the service that updates the events
 *===================================================================*/
    private void updateEvents(){
        // DataInput is started as a service, so the update runs apart from this screen and the
        // call returns at once.
        Intent intent = new Intent(this, DataInput.class);
        startService(intent);
    }
    /*===================================================================
                     * Remove all log records
                     *===================================================================*/
    private void clearLog(){
        /* Perform the deletion */
        int nbr = getContentResolver().delete(DataContentProvider.LOG_CONTENT_URI, null, null);
        // Let the user know how many records were deleted.
        String format = this.getApplicationContext().getResources().getString(R.string.message11);
        // message11 receives the number of deleted log rows as its single argument. For example,
        // deleting 12 rows formats the string with 12.
        String message = String.format(format, nbr);

        Toast toast = Toast.makeText(this.getApplicationContext(), message, Toast.LENGTH_LONG);
        toast.show();
    }

    /*===========================================================*
     * Display the version dialog
     *===========================================================*/
    private void displayVersionDialog(){
        // dialogVersionFinished finds the dialog again by its tag to dismiss it.
        versionDialog = DialogDisplayVersion.newInstance(1);
        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.addToBackStack(null);
        //displays the version dialog fragment
        versionDialog.show(ft, "versionDialog");
    }
    @Override
    public void dialogVersionFinished() {
        // Called through EventVersionCallBack. The dialog is found by its tag, also after a
        // restart.
        versionDialog = (DialogDisplayVersion) getFragmentManager().findFragmentByTag("versionDialog");
        versionDialog.dismiss();
    }

    /*=====================================================================
     * Load the event descriptions; the text type decides the page count
     *=====================================================================*/
    private void getEvent(String eventId){

        // The event id is bound through the placeholder instead of being joined into the SQL text.
        String selection = "eventId = ? ";
        String[] selectionArgs = {eventId};

        Cursor cv = mCr.query(DataContentProvider.EVENT_CONTENT_URI, EVENT_PROJECTION, selection, selectionArgs, null);
        // Only the first row that matches is read; any further rows are ignored.
        if (cv!=null && cv.moveToFirst()) {
            String textType = cv.getString(cv.getColumnIndex("eventTextType"));
            // The first character of eventTextType picks the page count: "0" gives 2 pages, and
            // any other character, such as "1", gives 3. The column must hold at least one
            // character, because substring(0, 1) throws on an empty value.
            if (textType.substring(0, 1).equals("0")) {
                mTotalPages = 2;
            } else {
                mTotalPages = 3;
            }
            // The column indexes are looked up by name, so the order of EVENT_PROJECTION does not
            // matter here.
            mDesc1 = cv.getString(cv.getColumnIndex("eventDesc1"));
            mDesc2 = cv.getString(cv.getColumnIndex("eventDesc2"));
            mDesc3 = cv.getString(cv.getColumnIndex("eventDesc3"));
            mDesc4 = cv.getString(cv.getColumnIndex("eventDesc4"));

        } else {
            // No matching row, or a null cursor, leaves empty descriptions. The page count is not
            // touched in this branch.
            mDesc1 = "";
            mDesc2 = "";
            mDesc3 = "";
            mDesc4 = "";
        }
        // The cursor is closed after both branches, because everything needed has been copied into
        // the static fields.
        if (cv != null) {
            cv.close();
        }
    }

    /**
     * Returns the resolver stored by the most recent onCreate, or null if this activity has never
     * been created in this process.
     */
    public static ContentResolver getEventContentResolver() {
        return mCr;
    }

    /**
     * Returns the activity instance itself, not the application context.
     */
    public static Context getEventContext() {
        return mContext;
    }

    /**
     * Holds the event extra from the latest launch of this activity.
     */
    public static String getEventId() {
        return mEventId;
    }

    /**
     * Holds the title extra from the latest launch.
     */
    public static String getEventTitle() {
        return mTitle;
    }

    /**
     * Returns 2 or 3 after a successful getEvent. The adapter reports this number as the page
     * count.
     */
    public static int getTotalPages(){
        return mTotalPages;
    }

    /**
     * Maps 1 to 5 onto mDesc1 to mDesc5. Any other number falls through the switch and returns
     * null.
     */
    public static String getEventDesc(int desc) {
        String info = null;

        switch(desc){
            case 1:
                info = mDesc1;
                break;
            case 2:
                info = mDesc2;
                break;
            case 3:
                info = mDesc3;

                break;
            case 4:
                info = mDesc4;
                break;
            case 5:
                info = mDesc5;
                break;

        }
        return info;
    }
    /**=======================================================
     * The FragmentStatePagerAdapter class is passed into the ViewPager.
     * Uses a collection and position in a collection as parameters.
     */

    public static class MyAdapter extends FragmentStatePagerAdapter{

        /**
         * The constructor is private, so only the enclosing activity can create the adapter.
         */
        private MyAdapter(android.support.v4.app.FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // Read each time the pager asks, so the value set by the latest getEvent decides how
            // many pages exist.
            return mTotalPages;
        }

        /**
         * Position 0 always gives EventFrag1 and position 2 gives EventFrag3. Position 1 depends
         * on the event type. For example, type "2" with text type "1" gives three pages:
         * EventFrag1, EventFrag5 and EventFrag3. Type "1" with text type "0" gives two pages:
         * EventFrag1 and EventFrag2.
         */
        @Override
        public Fragment getItem(int position) {

            Fragment selectedFragment = null;

            switch(position){
                case 0:
                    selectedFragment = EventFrag1.newInstance(position);
                    break;
                case 1:
                    // The literal comes first in this comparison only if the order is swapped; as
                    // written, mEventType must be non-null here.
                    if(mEventType.equals("2")) {
                        selectedFragment = EventFrag5.newInstance(position);
                    }
                    else{
                        selectedFragment = EventFrag2.newInstance(position);
                    }
                    break;
                case 2:
                    selectedFragment = EventFrag3.newInstance(position);
                    break;
            }
            return selectedFragment;
        }

    }
}
